/*
 * Runs a game's whole screen flow as one state machine keyed by the static screenId. update, draw,
 * input, processQueue and updateMusic each branch on it, and setScreen is the usual way to change
 * it, running per-range setup for menus (0-21), the level flow (22-40) and system and loading
 * screens (108-132). Key events are queued by input and drained once per update into the current
 * screen's handler, while held keys build inputMask for the fixed-step play loop. Menu panels
 * return int arrays that dispatchAction routes through handleAction, handleNavAction and
 * handleExtraAction, whose last default opens screens 0-19 directly. Loading is spread across
 * frames, one loadImages step or one game view step per update, and finishLoading picks the next
 * screen once loadStep becomes -1. Per-cell scores for an 11 by 9 level grid and the unlock
 * frontier are kept in memory and written to the DCGGmS record after each finished level.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DCGretzky extends BaseCanvas {

    /**
     * Shared static instance created in hostEvent event 2; finishLoading and action 104 ask it
     * whether it has something to show, buildPanels takes the optional first main-menu item from
     * it, and screen 113 forwards update, draw and input to it.
     */
    private static Promotion promotion;
    /**
     * Chooses where screen 113 goes when the promotion finishes: the sound prompt (screen 2) when
     * set, otherwise the main menu (screen 3); it is cleared after each exit.
     */
    private static boolean soundPromptNext;

    /**
     * Created in hostEvent event 2; record slot 0 receives the grid score total, slot -1 receives
     * play awards, and screen 110 forwards update, draw and input to it.
     */
    private Store store;

    /**
     * Locale table from Framework.getLocales, filled only when panel 1 is built: column 0 titles
     * the picker items and column 1 becomes the label of command 0 when the highlight moves.
     */
    private String[][] saveSlots;
    private boolean soundOn;
    /**
     * Set by every call to input and cleared only in the loading block of update, so the first
     * update on a loading screen after any key press drops held keys and queued events and skips
     * one draw instead of progressing.
     */
    private boolean skipTransition;
    private int lastTab;
    /**
     * True when a settings record exists or option 7 is set; finishLoading then skips the
     * first-run locale picker.
     */
    private boolean hasSaveData;
    /**
     * Set once the cheat code is entered; from then on updateTotal, saveElapsed and saveGame
     * return without storing, and the key mapped to 35 produces the 0x1000 bit that ends a level.
     */
    private boolean disabled = false;
    /**
     * Four-bit shift register of pressed key codes; update compares only its low 28 bits, which
     * hold the last seven presses.
     */
    private int cheatCode;
    /**
     * Locale index chosen on panel 6 and reapplied by screen 131.
     */
    private int selectedLevel;
    /**
     * Back targets indexed by menu screen id 0-19, written by setScreen when saveCurrent is true
     * and read by panel result 5 and command 195.
     */
    private int[] savedScreens = new int[20];
    /**
     * Set after a locale change; the next update's loading block clears it and goes to settings
     * screen 4.
     */
    private boolean needsReload;
    /**
     * Makes the next draw call do nothing; draw clears it again.
     */
    private boolean skipDraw;
    /**
     * Makes screen 132 last two updates: setup clears it, the first update sets it, and the second
     * moves to screen 28, so draw can show the 1% bar in between.
     */
    private boolean seenEnd;
    /**
     * On screens 120, 121 and 130 counts loadImages steps 0-27, with -1 meaning finished; on
     * screen 123 and the play screens it holds the last gameView.loadNext result, with 10 turned
     * into -1.
     */
    private int loadStep;
    /**
     * True while reloadResources runs; draw then shows only the progress bar and otherwise
     * nothing.
     */
    private boolean loading;
    private int screenW;
    private int screenH;
    /**
     * Milliseconds left on splash screen 20 (3000) or 21 (5000), set by setupMenuScreen and
     * counted down by update.
     */
    private int splashTimer;
    /**
     * Linear congruential state for nextRandom, seeded from the system clock at start-up.
     */
    private int rng;
    /**
     * Indexed by screen id, so entry i is the panel for menu screen i; entries for screens that
     * buildPanels does not create stay null.
     */
    private MenuPanel[] panels;
    private MenuPanel messageBox;
    /**
     * Message overlay rectangle computed by showMessage and re-anchored by hostEvent event 4.
     */
    private int msgX;
    private int msgY;
    private int msgW;
    private int msgH;
    /**
     * While positive, update counts it down by dt and withholds update and input from the message
     * panel.
     */
    private int msgShrink;
    /**
     * Set to 2000 for each new message and lowered by tickMessage.
     */
    private int msgLife;
    /**
     * Full-screen panel created by showDialog for the results screen 37 and the reset screen 114;
     * drawRows also reads its padding and contentEnd for layout.
     */
    private MenuPanel dialog;

    /**
     * Current screen id: 0-19 menu panels, 20-21 splash, 22-40 level flow, and higher ids for
     * overlays, store, info, scores, promotion and loading.
     */
    private static int screenId;
    /**
     * Screen entered by finishLoading when game view loading on screen 123 completes;
     * setupGameScreen sets it to 33.
     */
    private static int nextScreen;
    /**
     * Screen saved when the cheat message interrupts play, restored by command 191.
     */
    private static int savedScreen;
    /**
     * Screen that was active when resetToMenu opened the in-game menu; action 102 returns to it.
     */
    private static int returnScreen;
    /**
     * Screen entered by finishLoading once loading screen 121 or 130 completes.
     */
    private static int levelResult;

    /**
     * Index 0 is the playing music track or -1, index 1 the play loop's simulated time in ms,
     * index 2 the selected grid row that picks the in-game track.
     */
    public static int[] playState = new int[4];
    public static int activePanel;
    /**
     * Shared image table, allocated with 127 entries at loading step 1 and filled by loadImages;
     * clearPanels nulls the menu-only entries before a level.
     */
    public static Image[] images;

    /**
     * One entry per grid cell, indexed row * 9 + column (99 entries for 11 rows of 9);
     * setupGameScreen reads the sign bit as the completed flag and passes the remaining 31 bits to
     * gameView.setLevel.
     */
    private static final int[] cellFlags = {393225, 393226, 393227, 393228, 393229, 393230, 393231, 393232,
            393233, 393234, 393235, 393236, 458752, 458753, 458754, 458755, 458756, 458757, 458758, 458759, 458760,
            458761, 458762, 458763, 458764, 458765, 458766, 458767, 458768, 458769, 458770, 458771, 458772, 458773,
            458774, 458775, 524288, 524289, 524290, 524291, 524292, 524293, 524294, 524295, 524296, 524297, 524298,
            524299, 524300, 524301, 524302, 524303, 524304, 524305, 524306, 524307, 524308, 524309, 589824, 589825,
            589826, 589827, 589828, 589829, 589830, 589831, 589832, 589833, 589834, 589835, 589836, 589837, 589838,
            589839, 589840, 589841, 589842, 589843, 655360, 655361, 655362, 655363, 655364, 655365, 655366, 655367,
            655368, 655369, 655370, 655371, 655372, 655373, 655374, 655375, 655376, 655377, 655378, 655379, 655380};
    /**
     * Sign bit of a cellFlags entry; masking with Integer.MAX_VALUE removes it.
     */
    private static final int COMPLETION_FLAG = Integer.MIN_VALUE;
    /**
     * Best score per cell, replaced only when a finished grid level beats it; stored as a short,
     * so the cast keeps only the low 16 bits of the game's score.
     */
    private short[] cellScore = new short[cellFlags.length];
    /**
     * Per-cell value copied from GameView.state[48] after each grid level; star ratings are 5 *
     * score / this value, capped at 5, and 0 while this is 0.
     */
    private short[] cellRating = new short[cellFlags.length];
    /**
     * Last value returned by store.record for the grid total.
     */
    private int scoreTotal;
    /**
     * Frontier cell index: every cell whose index is at most this is playable, so 0 opens only the
     * first cell and 99, set by the cheat, opens all of them.
     */
    private int unlocked;
    /**
     * Set by checkUnlock when a level opened the next cell; it decides the results flow and the
     * grid highlight, and setupMenuScreen clears it after use.
     */
    private boolean justUnlocked;
    /**
     * Last chosen cell index, saved and restored as the grid cursor; checkUnlock advances it
     * together with the frontier, never past 98, the last cell.
     */
    private int currentCell;
    /**
     * Play mode: 4 for grid levels, 5 for a random unlocked level, 1 for the multi-round flow in
     * which two totals are compared (set by actions 107 and 113).
     */
    private int mode;
    /**
     * Rounds per level pick: 2 after action 107, 1 for grid and random play; advanceRound stops at
     * this count, and more than one makes a row pick skip the column grid.
     */
    private int stageCount;
    /**
     * Shown as subIndex + 1 in the stage selection title; action 114 also uses it to pick the
     * stageNum slot it fills.
     */
    private int subIndex;
    /**
     * Stage number per round passed to gameView.setLevel; drawRow also uses stageNum[0] to index
     * iconImages, and every assignment keeps it at 1 or 2.
     */
    private int[] stageNum = new int[3];
    /**
     * Per-round level score and running totals, both indexed by round; mode 1 compares
     * totalScore[0] with totalScore[1].
     */
    private int[] roundScore = new int[3];
    private int[] totalScore = new int[3];
    /**
     * Row highlighted on screen 13, read from the panel when leaving it and restored from
     * currentCell by loadGame.
     */
    private int cursorRow;
    /**
     * Current round index into roundScore and totalScore.
     */
    private int round;
    /**
     * Selected grid row and column; row * 9 + column is the cell that is played, scored and
     * checked for unlocking.
     */
    private int selRow;
    private int selCol;
    private static GameView gameView;
    /**
     * Milliseconds added each update once loading and messages are out of the way; drives the
     * fixed-step play loop and the award time cap.
     */
    private int clock;

    /**
     * Makes updateMusic leave the track unchanged once; set when InfoScreen returns 1.
     */
    private boolean skipMusicUpdate = false;

    /**
     * Fixed queue of up to 16 key events per frame, key code and event type side by side.
     */
    private int[] queuedCmds = new int[16];
    private int[] queuedArgs = new int[16];
    private int queued;

    /**
     * Bitmask of held keys, kept by input only on play and splash screens; prevInputMask is set to
     * it at the start of each update's input stage.
     */
    private static int inputMask;
    private static int prevInputMask;
    /**
     * Side (1 or 2) with the higher total in mode 1, ties going to 1; when it differs from
     * prevLeader, the results screen slides the rows into the new order.
     */
    private int leader = 1;
    private int prevLeader = 1;
    /**
     * Highlighted column per grid row on screen 14, kept across visits to that screen.
     */
    private int[] shotCursor = new int[11];
    /**
     * Saved as 0 when true and 1 when false; they default to true and are reset to true on a read
     * failure or a progress reset.
     */
    private boolean recordA;
    private boolean recordB;

    /**
     * Text ids for the 11 grid rows and the 9 columns, indexed by row and column.
     */
    public final int[] rinkTextIds = {102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112};
    public final int[] shotTextIds = {113, 114, 115, 116, 117, 118, 119, 120, 121};

    /**
     * Three slots loaded at step 25 with slots 1 and 2 filled; drawRow indexes it with stage
     * numbers and drawRows sizes rows from slot 2's height.
     */
    private Image[] iconImages;
    /**
     * modeNames is indexed by stage number 1 or 2, stageLabels by stage number minus 1.
     */
    private String[] modeNames;
    private String[] stageLabels;

    /**
     * Both fonts are the same medium system font, handed to the bitmap text renderers.
     */
    public static final Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Glyph images and bitmap text renderers made by loadLabels; textLabel draws message and
     * text-page bodies.
     */
    private Image itemGlyphs;
    private Image textGlyphs;
    private Image titleGlyphs;
    private TextLabel itemLabel;
    private TextLabel textLabel;
    private TextLabel titleLabel;

    /**
     * Built on the first showAbout call and reused afterwards.
     */
    private static Image[] menuImages;

    /**
     * Track ids for updateMusic: slot 0 for menus, slots 1-4 for play rows; updateMusic never
     * picks the -1 slots.
     */
    private int[] musicTracks;

    // Progress value shown by the loading bar
    public static int progress;
    public static boolean a_22 = false;

    // Deferred flags
    public static boolean awardPending = false;
    /**
     * Each flag is consumed by one loadImages step and then cleared: the award at step 4, the
     * total at step 9, the save at step 22.
     */
    public static boolean totalPending = false;
    public static boolean savePending = false;
    /**
     * clock value at the last award; saveElapsed credits the time since then, capped at 48 hours.
     */
    public static int lastAwardClock;
    /**
     * Message set by queueMessage and turned into the overlay by the next update; while it is set,
     * draw renders nothing for the screen.
     */
    public String pendingMessage;
    public int pendingExitLink;
    /**
     * Set by host event 0 or by the pause key on play screens; the next update sends most screens
     * above 19 to the in-game menu and clears it, and updateMusic plays no track while it is set.
     */
    public boolean paused;
    /**
     * Screen 131 waits while this is negative, raising it by one per update before reloading.
     */
    private int holdCounter = 0;
    /**
     * Remaining milliseconds of the 1500 ms row swap on the results screen.
     */
    private int countdown;

    /**
     * Clamps the value to 1-100 and repaints at once, so even 0 shows a 1% bar, since progress 0
     * means no bar; draw clears progress after one frame unless reloadResources is running and the
     * value is below 100. Always returns true.
     */
    public static boolean showProgress(int percent) {
        if (percent == 0) {
            percent = 1;
        }
        if (percent > 100) {
            percent = 100;
        }
        DCGretzky.progress = percent;
        Framework.drawNow();
        return true;
    }

    /**
     * Sums every cell's best score across the 11 by 9 grid and sends the sum as a one-element
     * array to store slot 0; the returned value is cached in scoreTotal, a failing store leaves
     * the old value, and -1 comes back while the cheat is active.
     */
    private int updateTotal() {
        if (disabled) {
            return -1;
        }
        int total = 0;
        for (int r = 0; r < 11; r++) {
            for (int c = 0; c < 9; c++) {
                total += cellScore[r * 9 + c];
            }
        }
        try {
            scoreTotal = store.record(0, new int[]{total}, null);
        } catch (Exception ignored) {
        }
        return scoreTotal;
    }

    /**
     * Credits store slot -1 with an amount derived from the value passed, the finished level's
     * GameView.state[30], plus the time since the last award; it runs only when option 3 is set
     * and the value is not negative, and lastAwardClock moves only when the store call succeeds.
     */
    private void saveElapsed(final int elapsedMs) {
        if (disabled) {
            return;
        }
        try {
            final long elapsed = elapsedMs;
            if (Framework.option(3) != null && elapsed >= 0L) {
                long cap = clock - lastAwardClock;
                if (cap > 172800000L) {
                    cap = 172800000L;
                }
                // Example: a value of 40000 gives 40000 * 5950 / 40000 = 5950, and one hour since
                // the last award (3600000 ms) adds 50, for 6000 in total; the 48-hour cap limits
                // the time part to 2400. The long arithmetic avoids int overflow before the final
                // cast.
                final int amount =
                        (int) (elapsed * 5950L / 40000L + cap * 50L / 3600000L);
                store.record(-1, new int[]{amount}, null);
                lastAwardClock = clock;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens in-game menu panel 0 without going through setScreen, so no setup runs and no back
     * target is stored; the previous screen goes to returnScreen for action 102, and toggle item 2
     * is synced with soundOn before the music is updated.
     */
    private void resetToMenu() {
        inputMask = 0;
        returnScreen = screenId;
        activePanel = 0;
        panels[activePanel].activate();
        screenId = 0;
        if (soundOn) {
            panels[0].setValue(2, 1);
        } else {
            panels[0].setValue(2, 0);
        }
        updateMusic();
    }

    /**
     * Leaves the level: unloads the game view and passes through loading screen 121, whose
     * finishLoading then opens the main menu, screen 3, after step 27 has rebuilt the panels freed
     * for play.
     */
    private void startLevel() {
        GameView.unload();
        levelResult = 3;
        setScreen(121, false);
    }

    /**
     * Picks the screen after a round: in mode 1 the round counter rises and play continues on
     * screen 28 until it reaches stageCount, then results screen 37 opens; modes 4 and 5 go
     * straight to 37 and any other mode to settings screen 4. Example: with stageCount 2, round 0
     * becomes 1 and screen 28 replays; the next call makes it 2 and shows 37.
     */
    private void advanceRound() {
        int next = 4;
        if (mode == 1) {
            round++;
            next = round >= stageCount ? 37 : 28;
        }
        if (mode == 4 || mode == 5) {
            next = 37;
        }
        if (next == 11) {
            GameView.unload();
            levelResult = next;
            setScreen(121, false);
        } else {
            setScreen(next, false);
        }
    }

    /**
     * Reads the DCGSet record; the locale int is read only when several locales exist, matching
     * saveSettings. Any stored record, even one that fails to parse, or option 7 sets hasSaveData
     * so finishLoading skips the locale picker.
     */
    private void loadSettings() {
        byte[] data = Framework.readRecord("DCGSet");
        if (data != null) {
            try {
                final ByteArrayInputStream bais = new ByteArrayInputStream(data);
                final DataInputStream dis = new DataInputStream(bais);
                if (Framework.getLocales().length > 1) {
                    Framework.setLocale(dis.readInt());
                }
            } catch (Exception ignored) {
            }
            hasSaveData = true;
        }
        if (Framework.option(7) != null) {
            hasSaveData = true;
        }
    }

    /**
     * Writes the locale index to DCGSet when several locales exist, otherwise an empty record; a
     * stream error is ignored and whatever bytes were gathered are still written.
     */
    private static void saveSettings() {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try {
            if (Framework.getLocales().length > 1) {
                dos.writeInt(Framework.getLocale());
            }
        } catch (Exception ignored) {
        }
        Framework.writeRecord("DCGSet", baos.toByteArray(), 1);
    }

    /**
     * Restores grid progress from DCGGmS. Both flags default to true first, so a missing record
     * leaves them true; an exception resets them to true but keeps any fields read before it. A
     * complete record is 412 bytes: three ints, 198 shorts, then currentCell.
     */
    private void loadGame() {
        recordA = true;
        recordB = true;
        try {
            byte[] data = Framework.readRecord("DCGGmS");
            if (data != null) {
                final ByteArrayInputStream bais = new ByteArrayInputStream(data);
                final DataInputStream dis = new DataInputStream(bais);
                final int a = dis.readInt();
                final int b = dis.readInt();
                // Field order must match saveGame exactly: two flags, unlocked, both short arrays,
                // then currentCell.
                recordA = a == 0;
                recordB = b == 0;
                unlocked = dis.readInt();
                for (int i = 0; i < cellScore.length; i++) {
                    cellScore[i] = dis.readShort();
                }
                for (int i = 0; i < cellRating.length; i++) {
                    cellRating[i] = dis.readShort();
                }
                currentCell = dis.readInt();
                // currentCell stores a cell index as row * 9 + column. For example, 23 restores row 2
                // with column 5 highlighted.
                cursorRow = currentCell / 9;
                shotCursor[cursorRow] = currentCell % 9;
            }
        } catch (Exception ignored) {
            recordA = true;
            recordB = true;
        }
    }

    /**
     * Writes grid progress in the order loadGame reads it, with the flags inverted to 0 for true;
     * nothing is written while the cheat is active, and an exception drops the save silently.
     */
    private void saveGame() {
        if (disabled) {
            return;
        }
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(recordA ? 0 : 1);
            dos.writeInt(recordB ? 0 : 1);
            dos.writeInt(unlocked);
            for (int i = 0; i < cellScore.length; i++) {
                dos.writeShort(cellScore[i]);
            }
            for (int i = 0; i < cellRating.length; i++) {
                dos.writeShort(cellRating[i]);
            }
            dos.writeInt(currentCell);
            byte[] data = baos.toByteArray();
            dos.close();
            baos.close();
            Framework.writeRecord("DCGGmS", data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only stores the text and command code; the next update turns them into the overlay through
     * showMessage, and until then update, draw and drawMessage treat the message as not yet shown.
     */
    public final void queueMessage(final String title, final int exitLink) {
        pendingMessage = title;
        pendingExitLink = exitLink;
    }

    /**
     * Builds the bottom message overlay: width is the screen minus a 5% margin per side, height
     * half the screen but at least four text lines plus 6 and at most the space above the softkey
     * bar, where the box sits. Example: 240 by 320, a 15 px font and a 20 px bar give pad 12, msgW
     * 216, msgH 160 and msgY 140. Softkey command 1 maps to exitLink.
     */
    private void showMessage(final String text, final int exitLink) {
        final int sw = Framework.screenWidth();
        final int sh = Framework.screenHeight();
        final int pad = sw * 5 / 100;
        final int lineH = bodyFont.getHeight() + 1;
        final int minH = (lineH << 2) + 6;
        msgW = sw - pad * 2;
        msgH = sh >> 1;
        if (msgH < minH) {
            msgH = minH;
        }
        // The box never extends into the softkey bar at the bottom.
        if (msgH > sh - Framework.softkeyBarHeight()) {
            msgH = sh - Framework.softkeyBarHeight();
        }
        msgX = pad;
        msgY = sh - msgH - Framework.softkeyBarHeight();
        messageBox = new MenuPanel();
        messageBox.setUp(2, 1, 1);
        messageBox.setItem(0, 1, text, null, -1);
        messageBox.setColours(0xFFFFFF, 0xFFFFFF);
        messageBox.gap = 0;
        messageBox.setFont(textLabel);
        messageBox.setSize(msgW, msgH);
        messageBox.setSoftkey(1, 0);
        messageBox.activate();
        messageBox.mapCommand(1, exitLink);
        msgShrink = 0;
        msgLife = 2000;
    }

    /**
     * Moves the unlock frontier when the finished cell is the frontier itself. Example: unlocked 5
     * and cell 5 (row 0, column 5) give unlocked 6 and move currentCell forward by one; replaying
     * cell 3 changes nothing and clears justUnlocked.
     */
    private void checkUnlock() {
        final int currentIndex = selRow * 9 + selCol;
        if (currentIndex == unlocked) {
            unlocked++;
            if (currentCell < 98) {
                currentCell++;
            }
            justUnlocked = true;
        } else {
            justUnlocked = false;
        }
    }

    /**
     * Creates a full-screen, title-only panel; with a negative exitLink softkey 0 gets -1 instead
     * of command 1, otherwise command 1 maps to exitLink.
     */
    private void showDialog(final String text, final int exitLink) {
        dialog = new MenuPanel();
        dialog.setUp(1, 0, 1);
        dialog.setTitle(text, null);
        dialog.setFont(textLabel);
        dialog.setSize(Framework.screenWidth(), Framework.screenHeight());
        dialog.setSoftkey(-1, 1);
        if (exitLink >= 0) {
            dialog.setSoftkey(1, 0);
            dialog.mapCommand(1, exitLink);
        } else {
            dialog.setSoftkey(-1, 0);
        }
        dialog.activate();
    }

    /**
     * Per-screen setup for menu and splash ids, called from setScreen after the panel has been
     * activated.
     */
    private void setupMenuScreen() {
        switch (screenId) {
            case 4:
                // Syncs toggle item 3 with the current sound setting before layout.
                panels[4].setValue(3, soundOn ? 1 : 0);
                panels[4].layOut();
                break;
            case 13:
                // Row icons: the rating is 5 * (row score sum) / (row rating sum), capped at 5,
                // choosing images 121-126. Example: scores 30 and ratings 40 give 150 / 40 = 3, so
                // images[124]. A row opens when its first cell is at or below the frontier, so
                // unlocked 9 opens rows 0 and 1.
                for (int r = 0; r < 11; r++) {
                    int sum = 0;
                    int localSum1 = 0;
                    for (int c = 0; c < 9; c++) {
                        final int idx = r * 9 + c;
                        sum += cellScore[idx];
                        localSum1 += cellRating[idx];
                    }
                    int rating = 0;
                    if (localSum1 > 0) {
                        rating = 5 * sum / localSum1;
                        if (rating > 5) {
                            rating = 5;
                        }
                    }
                    if (unlocked >= r * 9) {
                        final Image[] iconImgs = {images[121 + rating],
                                images[121 + rating],
                                images[15]};
                        panels[13].setItem(r, 0,
                                Framework.text(rinkTextIds[r]), iconImgs, 111);
                        panels[13].setLocked(r, 0);
                        // highlight is called once for each open row: after a fresh unlock with
                        // that row's index, ending with the highest open row, otherwise each time
                        // with the saved cursorRow.
                        if (justUnlocked) {
                            panels[13].highlight(r);
                        } else {
                            panels[13].highlight(cursorRow);
                        }
                    } else {
                        panels[13].setLocked(r, 1);
                    }
                }
                panels[13].layOut();
                justUnlocked = false;
                break;
            case 14:
                // Column icons for the selected row use the cell's own rating, capped at 5, with
                // images 3-8; a cell opens when its index is at or below the frontier. Example:
                // row 2 with unlocked 20 opens columns 0-2, cells 18-20.
                for (int c = 0; c < 9; c++) {
                    final int idx = selRow * 9 + c;
                    int rating = 0;
                    if (cellRating[idx] > 0) {
                        rating = 5 * cellScore[idx] / cellRating[idx];
                        if (rating > 5) {
                            rating = 5;
                        }
                    }
                    if (unlocked >= idx) {
                        final Image[] iconImgs = {images[3 + rating],
                                images[3 + rating],
                                images[15]};
                        panels[14].setItem(c, 0, Framework.text(shotTextIds[c]),
                                iconImgs, 112);
                        panels[14].setLocked(c, 0);
                        if (justUnlocked) {
                            panels[14].highlight(c);
                        } else {
                            panels[14].highlight(shotCursor[selRow]);
                        }
                    } else {
                        panels[14].setLocked(c, 1);
                    }
                }
                panels[14].layOut();
                justUnlocked = false;
                break;
            // The stage selection title shows subIndex + 1 formatted into text 101.
            case 15: {
                final String label = Framework
                        .format(Framework.text(101), new String[]{"" + (subIndex + 1)});
                panels[15].setTitle(label, null);
                panels[15].layOut();
                break;
            }
            // Splash screens clear held keys and softkeys; update then counts splashTimer down and
            // moves on.
            case 20:
            case 21:
                splashTimer = screenId == 20 ? 3000 : 5000;
                inputMask = 0;
                Framework.clearSoftkeys();
                break;
            default:
                break;
        }
    }

    /**
     * Per-screen setup for the level flow, ids 22-40, called from setScreen; several cases chain
     * straight into another setScreen call.
     */
    private void setupGameScreen() {
        switch (screenId) {
            // Prepares the selected cell: frees menu panels and images, sets the completion flag
            // and level bits from cellFlags, zeroes the round scores and GameView.state[30] (the
            // value later recorded as the score), stores the row for music, then loads the game
            // view on screen 123, after which finishLoading moves to screen 33.
            case 28: {
                final int level = selRow * 9 + selCol;
                clearPanels();
                Framework.clearSoftkeys();
                gameView.completed = (cellFlags[level] & COMPLETION_FLAG) != 0;
                gameView.setLevel(level, stageNum[round], 0,
                        cellFlags[level] & Integer.MAX_VALUE, 0);
                progress = 1;
                roundScore[0] = 0;
                roundScore[1] = 0;
                roundScore[2] = 0;
                GameView.state[30] = 0;
                playState[2] = selRow;
                nextScreen = 33;
                setScreen(123, false);
                break;
            }
            // Shows the intro message for the mode, each mapped to command 119, which starts play
            // on screen 36. In mode 4 only the frontier cell in column 0 gets one, text 122 on row
            // 0 and otherwise text 128 plus the row name; other cells start play at once.
            case 33:
                if (mode == 5) {
                    queueMessage(Framework.text(123), 119);
                }
                if (mode == 4) {
                    final int idx = selRow * 9 + selCol;
                    if (selCol == 0 && idx == unlocked) {
                        queueMessage(selRow == 0 ? Framework.text(122)
                                : Framework.text(128) + " " + Framework.text(rinkTextIds[selRow]), 119);
                    } else {
                        setScreen(36, false);
                    }
                }
                if (mode == 1) {
                    final String s = Framework.format(Framework.text(145),
                            new String[]{"" + (round + 1)});
                    queueMessage(s, 119);
                }
                break;
            // Result message after a level: text 137 when GameView.state[23] is 1, otherwise text
            // 139 formatted with state[23] and state[30]; command 121 then opens screen 40.
            case 34: {
                if (GameView.state[23] == 1) {
                    queueMessage(Framework.text(137), 121);
                    break;
                }
                final String[] args = {"" + GameView.state[23], "" + GameView.state[30]};
                queueMessage(Framework.format(Framework.text(139), args), 121);
                break;
            }
            // Play screen entry: sets GameView.state[9] to 9 and leaves softkey 9 as the only
            // command.
            case 36:
                GameView.state[9] = 9;
                Framework.clearSoftkeys();
                Framework.setSoftkey(9, 0);
                break;
            // Results dialog: a leader change since the last column starts the 1500 ms row swap
            // drawn by drawRows; command 122 continues from here.
            case 37: {
                if (leader != prevLeader) {
                    countdown = 1500;
                }
                String resultTitle = Framework.text(142);
                if (mode == 1) {
                    resultTitle = Framework.text(143);
                }
                showDialog(resultTitle, 122);
                break;
            }
            // Decides whether a closing message comes before advanceRound: mode 4 finishing column
            // 8 with a fresh unlock shows text 124, or text 127 on row 10; mode 1 finishing column
            // 8 in round 1 shows a draw (text 138) or the winning side, e.g. totals 500 and 420
            // name side 1. Otherwise advanceRound runs at once; a message reaches it through
            // command 125.
            case 40: {
                String resultMessage = null;
                if (mode == 4 && selCol + 1 == 9 && justUnlocked) {
                    resultMessage = selRow == 10 ? Framework.text(127) : Framework.text(124);
                } else if (mode == 1 && selCol + 1 == 9 && round == 1) {
                    if (totalScore[0] == totalScore[1]) {
                        resultMessage = Framework.text(138);
                    } else {
                        final int winner = totalScore[0] > totalScore[1] ? 1 : 2;
                        resultMessage = Framework.format(Framework.text(141),
                                new String[]{Integer.toString(winner)});
                    }
                }
                if (resultMessage != null) {
                    queueMessage(resultMessage, 125);
                    break;
                }
                advanceRound();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Setup for system screens 108-132.
     */
    private void setupSystemScreen() {
        switch (screenId) {
            // Clears all progress and saves it, then shows the reset dialog with a message whose
            // command 189 returns to settings screen 4.
            case 114:
                leader = 1;
                prevLeader = leader;
                recordA = true;
                recordB = true;
                unlocked = 0;
                justUnlocked = false;
                for (int i = 0; i < cellScore.length; i++) {
                    cellScore[i] = 0;
                }
                for (int i = 0; i < cellRating.length; i++) {
                    cellRating[i] = 0;
                }
                currentCell = 0;
                cursorRow = 0;
                for (int i = 0; i < shotCursor.length; i++) {
                    shotCursor[i] = 0;
                }
                saveGame();
                showDialog(Framework.text(79), -1);
                queueMessage(Framework.text(83), 189);
                break;
            // Deliberate fall-through: 120, 121 and 130 restart loading, and together with 132
            // clear seenEnd. All four plus 131 then call Framework.clearSoftkeys().
            case 120:
            case 121:
            case 130:
                loadStep = 0;
            case 132:
                seenEnd = false;
            case 131:
                Framework.clearSoftkeys();
                break;
            case 128:
                break;
            default:
                break;
        }
    }

    /**
     * Switches screens in a fixed order: clear held keys and queued events, save the grid cursors
     * from the screen being left, record the back target and activate the panel for menu ids, run
     * the range setup, then update the music. Setup may call setScreen again, so on return
     * screenId can already be a later screen, and each nested call updates the music too.
     */
    private void setScreen(final int newScreen, final boolean saveCurrent) {
        final int oldScreen = screenId;
        inputMask = 0;
        queued = 0;
        screenId = newScreen;
        // Cursor positions are read from the panels before the new panel is activated; the column
        // cursor is kept only in mode 4.
        if (oldScreen == 13) {
            cursorRow = panels[13].selected;
        }
        if (oldScreen == 14 && mode == 4) {
            shotCursor[selRow] = panels[14].selected;
        }
        // Entering a menu id requires panels[id] to have been built, since activate is called on
        // it.
        if (screenId >= 0 && screenId <= 19) {
            if (saveCurrent) {
                savedScreens[screenId - 0] = oldScreen;
            }
            final int idx = screenId - 0;
            panels[idx].activate();
        }
        if (screenId <= 21) {
            setupMenuScreen();
        } else if (screenId >= 22 && screenId <= 40) {
            setupGameScreen();
        } else if (screenId >= 108 && screenId <= 132) {
            setupSystemScreen();
        }
        updateMusic();
    }

    /**
     * Draws one results row: a framed box, an optional stage icon, then a title and a
     * right-aligned text, and in modes other than 5 and 6 a divider and a second line. In mode 1
     * the first line shows the stage name and stage label and the second text 125 with that
     * stage's total; in other modes the first line shows text 125 with roundScore[0] and the
     * second text 126 with the cell's best score. rowType 0 marks the highlighted row, drawn with
     * the other divider colour.
     */
    private void drawRow(final Graphics g, final int rowType,
                         final int stageIndex, final int x, final int y, final int w, final int height) {
        final int roundIdx = stageIndex;
        final int value = mode == 1
                ? totalScore[stageIndex - 1]
                : roundScore[0];
        final int currentIdx = selRow * 9 + selCol;
        final short currentRated = cellScore[currentIdx];
        final boolean selected = rowType == 0;
        MenuPanel.drawBox(g, x, y, w, height, selected, false);
        final int pad = 6;
        final int contentX = x + pad;
        final int textY = y + pad;
        int iconW = 0;
        // iconImages slot 0 is never filled, so only stage indices 1 and 2 get an icon; the index
        // must stay within 0-2.
        if (iconImages[roundIdx] != null) {
            iconW = iconImages[roundIdx].getWidth();
            final int iconH = iconImages[roundIdx].getHeight();
            g.drawRect(contentX - 1, textY - 1, iconW + 1, iconH + 1);
            g.drawImage(iconImages[roundIdx], contentX, textY, Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(bodyFont);
        g.setColor(0);
        final String prefix = "";
        itemLabel.draw(g, prefix, contentX + iconW + 3, textY, Graphics.TOP | Graphics.LEFT);
        final int labelX = contentX + iconW + 3 + itemLabel.width(prefix) + 1;
        String titleText = Framework.text(125);
        if (mode == 1) {
            titleText = modeNames[roundIdx];
        }
        itemLabel.draw(g, titleText, labelX, textY, Graphics.TOP | Graphics.LEFT);
        final int rightX = x + w - pad;
        String scoreText = Integer.toString(value);
        if (mode == 1) {
            scoreText = stageLabels[roundIdx - 1];
        }
        itemLabel.draw(g, scoreText, rightX, textY, Graphics.TOP | Graphics.RIGHT);
        final int row1H = itemLabel.height();
        final int textRowY = textY + row1H;
        if (mode == 6) {
            return;
        }
        if (mode == 5) {
            return;
        }
        String subText = Framework.text(126);
        if (mode == 1) {
            subText = Framework.text(125);
        }
        itemLabel.draw(g, subText, labelX, textRowY + 3, Graphics.TOP | Graphics.LEFT);
        String subScoreText = Integer.toString(currentRated);
        if (mode == 1) {
            subScoreText = Integer.toString(value);
        }
        itemLabel.draw(g, subScoreText, rightX, textRowY + 3, Graphics.TOP | Graphics.RIGHT);
        final int lineY = textRowY;
        final int lineStartX = contentX + iconW + 3;
        final int lineEndX = rightX;
        g.setColor(selected ? 12932916 : 4295070);
        g.fillRect(lineStartX, lineY, lineEndX - lineStartX, 1);
    }

    /**
     * Lays out the results rows above the dialog's content end: 5% side margins, a row height that
     * is the larger of icon height + 12 and two text lines + 12, and a gap of 1/20 of the screen
     * height. Modes 4, 5 and 6 draw one row for stageNum[0]; mode 1 draws two, the leader on top.
     */
    private void drawRows(final Graphics g) {
        final int sw = screenW;
        final int sh = screenH;
        g.setClip(0, 0, screenW, screenH);
        final int spacing = sw / 20;
        final int vgap = sh / 20;
        final int topIdx;
        final int botIdx;
        if (countdown > 0) {
            topIdx = prevLeader == 1 ? 1 : 2;
            botIdx = prevLeader == 1 ? 2 : 1;
        } else {
            topIdx = leader == 1 ? 1 : 2;
            botIdx = leader == 1 ? 2 : 1;
        }
        final int pad = dialog.padding;
        final int pad2 = pad >> 1;
        int iconH = 0;
        if (iconImages[2] != null) {
            iconH = iconImages[2].getHeight() + 12;
        }
        final int rowH =
                Math.max(iconH, (bodyFont.getHeight() << 1) + 12);
        final int rowW = sw - (spacing << 1);
        final int rowX = spacing;
        final int rowY = dialog.contentEnd + pad2 - (rowH + (vgap >> 1));
        if (mode == 4 || mode == 6 || mode == 5) {
            drawRow(g, 1, stageNum[0], spacing, rowY, rowW, rowH);
        }
        if (mode == 1) {
            // During the swap the rows keep the old order and slide by offset, which grows
            // linearly from 0 to one full slot (rowH + vgap) as countdown falls from 1500 to 0; at
            // the end each row sits where the other began, matching the new order drawn once
            // countdown reaches 0. Example: rowH 40, vgap 16 and countdown 750 give offset 28.
            if (countdown > 0) {
                // Slide the two rows past each other when the leader changes
                final int offset = (rowH + vgap) * (1500 - countdown) / 1500;
                final int y1 = rowY + offset;
                final int y2 = rowY + rowH + vgap - offset;
                drawRow(g, 0, topIdx, rowX, y1, rowW, rowH);
                drawRow(g, 1, botIdx, rowX, y2, rowW, rowH);
            } else {
                drawRow(g, 0, topIdx, rowX, rowY, rowW, rowH);
                drawRow(g, 1, botIdx, rowX, rowY + (rowH + vgap), rowW,
                        rowH);
            }
        }
    }

    /**
     * Draws the message overlay over the current screen at the rectangle from showMessage; nothing
     * is drawn while a message is still queued, because messageBox is rebuilt only when update
     * shows the queued text.
     */
    private void drawMessage(final Graphics g) {
        if (pendingMessage != null) {
            return;
        }
        if (msgShrink > 0) {
            final int total = 0;
            final int shrinkW = msgW * (total - msgShrink) / total;
            final int shrinkH = msgH * (total - msgShrink) / total;
            final int sx = msgX + (msgW >> 1) - (shrinkW >> 1);
            final int sy = msgY + (msgH >> 1) - (shrinkH >> 1);
            if (screenId == 33 || screenId == 100) {
                a_22 = true;
            } else {
                a_22 = false;
            }
            MenuPanel.drawBox(g, sx, sy, shrinkW, shrinkH, false, false);
        } else {
            messageBox.draw(g, msgX, msgY);
        }
    }

    /**
     * Counts msgLife down by the elapsed milliseconds while it is positive, so it can end slightly
     * below zero.
     */
    private void tickMessage(final int dt) {
        if (msgLife > 0) {
            msgLife -= dt;
        }
    }

    /**
     * Draws a full-screen loading bar centred horizontally just below mid-height. Example: 240 by
     * 320 gives barX 45, barW 150, barH 13 and barY 170, and 50% fills 75 px. dark true selects
     * the white variant with a black frame and fill; false draws the coloured bar with three
     * frames.
     */
    private void drawProgress(final Graphics g, final int percent,
                              final boolean dark) {

        // Progress bar geometry
        final int barX = (screenW >> 3) + (screenW >> 4);
        final int barY = (screenH >> 1) + (screenH >> 6) + 3 + 2;
        final int barW = screenW - (barX << 1);
        final int barH = (barW >> 4) + (barW >> 5);
        final int fillW = percent * barW / 100;

        if (!dark) {
            // Background and bar frame
            g.setColor(2915737);
            g.fillRect(0, 0, screenW, screenH);
            g.setColor(1313804);
            g.fillRect(barX - 3 + 1, barY - 3 + 1, barW + 6,
                    barH + 6);

            // Filled portion
            g.setColor(16735813);
            g.fillRect(barX, barY, fillW, barH);
            g.setColor(15408896);
            g.fillRect(barX, barY + 2, fillW, barH - 3);

            // Border lines
            g.setColor(2892378);
            g.drawRect(barX - 3, barY - 3, barW + 6 - 1,
                    barH + 6 - 1);
            g.setColor(10944511);
            g.drawRect(barX - 3 + 1, barY - 3 + 1,
                    barW + 6 - 3, barH + 6 - 3);
            g.setColor(8389636);
            g.drawRect(barX - 3 + 2, barY - 3 + 2,
                    barW + 6 - 5, barH + 6 - 5);
        } else {
            // White background
            g.setColor(16777215);
            g.fillRect(0, 0, screenW, screenH);

            // Black border
            g.setColor(0);
            g.drawRect(barX - 2, barY - 2, barW + 4 - 1,
                    barH + 4 - 1);

            // Black filled portion
            g.fillRect(barX, barY, fillW, barH);
        }
    }

    /**
     * Draws the current screen with early exits in priority order: a skipped frame, the fixed 1%
     * bar on screen 132, any pending progress bar, then nothing at all while reloading, on screen
     * 123 or with a message still queued; only then the per-screen drawing.
     */
    public final void draw(final Graphics g) {
        if (skipDraw) {
            skipDraw = false;
            return;
        }
        if (screenId == 132) {
            drawProgress(g, 1, false);
            return;
        }
        // A bar requested through progress is drawn once and then cleared, except during
        // reloadResources where it stays until 100; the locale picker, screen 1, uses the white
        // variant.
        if (progress > 0) {
            if (screenId == 1) {
                drawProgress(g, progress, true);
            } else {
                drawProgress(g, progress, false);
            }
            if (!loading || progress == 100) {
                progress = 0;
            }
            return;
        }
        if (loading) {
            return;
        }
        if (screenId == 123) {
            return;
        }
        if (pendingMessage != null) {
            return;
        }
        switch (screenId) {
            case 20:
                g.setColor(16777215);
                g.fillRect(0, 0, screenW, screenH);
                g.drawImage(images[0], screenW >> 1, screenH >> 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 21:
                g.setColor(16777215);
                g.fillRect(0, 0, screenW, screenH);
                g.drawImage(images[2], screenW >> 1, screenH >> 1, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(images[43], screenW >> 1, screenH - images[43].getHeight() * 6 / 5,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            case 32:
            case 35:
            case 38:
            case 114:
                dialog.draw(g, 0, 0);
                drawMessage(g);
                break;
            case 33:
            case 34:
            case 40:
            case 100:
            case 101:
            case 103:
            case 105:
            case 107:
            case 115:
                gameView.draw(g);
                drawMessage(g);
                break;
            case 36:
            case 102:
            case 104:
            case 106:
                gameView.draw(g);
                break;
            case 37:
                dialog.draw(g, 0, 0);
                drawRows(g);
                break;
            case 110:
                store.draw(g);
                break;
            case 111:
                if (Framework.option(5) == null) {
                    break;
                }
                MenuPanel.fillBackground(g, 0, 0, Framework.screenWidth(), Framework.screenHeight(), 16769400);
                InfoScreen.draw(g);
                break;
            case 112:
                if (Framework.option(6) == null) {
                    break;
                }
                ScoresScreen.draw(g);
                break;
            case 113:
                promotion.draw(g);
                break;
            case 120: {
                // Loading screens map the 28 loadImages steps onto 0-100, so step 14 draws 50%; -1
                // means finished and draws 100%.
                int percent = loadStep * 100 / 28;
                if (loadStep == -1) {
                    percent = 100;
                }
                drawProgress(g, percent, true);
                break;
            }
            case 121:
            case 130: {
                int percent2 = loadStep * 100 / 28;
                if (loadStep == -1) {
                    percent2 = 100;
                }
                drawProgress(g, percent2, false);
                break;
            }
            case 123: {
                int percent3 = loadStep * 10;
                if (loadStep == -1) {
                    percent3 = 100;
                }
                drawProgress(g, percent3, false);
                break;
            }
            default:
                // Menu screens draw their panel over the full screen.
                if (screenId >= 0 && screenId <= 19) {
                    final int idx = screenId - 0;
                    panels[idx].draw(g, 0, 0);
                }
                break;
        }
    }

    /**
     * Hands each key event queued this frame, in arrival order, to the current screen's handler:
     * message screens feed messageBox, the results screen feeds dialog, play screens only watch
     * for key code 9 with event type 3, which sets paused, and menu ids feed their panel. A
     * handler that changes screens through setScreen zeroes queued, which also ends this loop.
     */
    private void processQueue() {
        for (int i = 0; i < queued; i++) {
            final int cmd = queuedCmds[i];
            final int val = queuedArgs[i];
            switch (screenId) {
                case 32:
                case 33:
                case 34:
                case 35:
                case 38:
                case 40:
                case 100:
                case 101:
                case 103:
                case 105:
                case 107:
                case 114:
                case 115:
                    messageBox.input(cmd, val);
                    break;
                case 36:
                case 102:
                case 104:
                case 106:
                    if (val == 3 && cmd == 9) {
                        paused = true;
                    }
                    break;
                case 37:
                    dialog.input(cmd, val);
                    break;
                case 110:
                    store.input(cmd, val);
                    break;
                case 111:
                    if (Framework.option(5) != null) {
                        InfoScreen.input(cmd, val);
                    }
                    break;
                case 112:
                    if (Framework.option(6) != null) {
                        ScoresScreen.input(cmd, val);
                    }
                    break;
                case 113:
                    promotion.input(cmd, val);
                    break;
                default:
                    if (screenId >= 0 && screenId <= 19) {
                        final int idx = screenId - 0;
                        panels[idx].input(cmd, val);
                    }
                    break;
            }

            // In cheat mode, pressing '#' ends the level with a fixed score
            if (val == 0 && cmd == 35 && disabled && gameView != null) {
                GameView.state[30] = 1000;
                GameView.end(9);
            }
        }
    }

    /**
     * Advances one frame. Loading screens and a pending message return before clock, input and
     * screen logic run; after that, queued input is processed, a pause is applied, and the current
     * screen's logic runs.
     */
    public final void update(final int dt) {
        // Requests a garbage collection on every update.
        System.gc();
        // Screen 132 holds for one extra update before setting up the level on screen 28.
        if (screenId == 132) {
            if (seenEnd) {
                setScreen(28, false);
            }
            seenEnd = true;
        }
        // Loading block: runs on the four loading screens and on the update after a locale change.
        if (screenId == 123 || screenId == 120 || screenId == 121 || screenId == 130 || needsReload) {
            // A key pressed since the last such check, on any screen, costs one loading frame:
            // held keys and the queue are dropped and the next draw is skipped.
            if (skipTransition) {
                inputMask = 0;
                queued = 0;
                skipTransition = false;
                skipDraw = true;
                return;
            }
            if (needsReload) {
                needsReload = false;
                setScreen(4, false);
                return;
            }
            // loadStep -1 marks a finished load, set by loadImages after step 27 or below for
            // screen 123; finishLoading then changes screen.
            if (loadStep == -1) {
                finishLoading();
            }
        }
        switch (screenId) {
            case 36:
            case 102:
            case 104:
            case 106:
            case 123:
                // The game view loads in steps; values below 11 are still loading
                loadStep = gameView.loadNext();
                if (loadStep < 11) {
                    // Music stops when the game view reports its first step, and playState[0] -1
                    // lets updateMusic start the right track afterwards.
                    if (loadStep == 1) {
                        Framework.stopMusic();
                        playState[0] = -1;
                    }
                    // Progress is 1..101 while loading, never 0, because progress = 0 means no bar is
                    // drawn.
                    progress = loadStep * 10 + 1;
                    inputMask = 0;
                    // Step 10 is the last; turning it into -1 makes the next update's loading
                    // block call finishLoading on screen 123.
                    if (loadStep == 10) {
                        loadStep = -1;
                    }
                    return;
                }
                break;
            default:
                break;
        }
        // A queued message becomes the overlay here and this update does nothing else, so the
        // overlay's first frame takes no input.
        if (pendingMessage != null) {
            showMessage(pendingMessage, pendingExitLink);
            pendingMessage = null;
            return;
        }

        // clock advances only past the early exits, so the play loop does not try to catch up on
        // loading time.
        clock += dt;

        // Snapshot input state
        prevInputMask = inputMask;

        screenW = Framework.screenWidth();
        screenH = Framework.screenHeight();

        // Process queued commands for current screen
        if (queued > 0) {
            // Events are handled against the screen current now, and the queue is emptied
            // afterwards.
            processQueue();
            queued = 0;
        }

        // paused, set by a pause event, sends gameplay screens back to the in-game menu. Menus, loading
        // and system screens stay where they are.
        if (paused && screenId != 20 && screenId != 21) {
            updateMusic();
            if (screenId > 19 && screenId != 110 && screenId != 112
                    && screenId != 114 && screenId != 120 && screenId != 121
                    && screenId != 130 && screenId != 20 && screenId != 21 && screenId != 111
                    && screenId != 113) {
                resetToMenu();
            }
            paused = false;
        }

        switch (screenId) {
            case 20:
            case 21:
                // Splash screens advance when the timer runs out or the 0x400 bit, from the key
                // mapped to 53, is held; 20 leads to 21 and 21 to the main menu.
                if (splashTimer > 0 && (inputMask & 0x400) == 0) {
                    splashTimer -= dt;
                    return;
                }
                setScreen(screenId == 20 ? 21 : 3, false);
                return;
            case 32:
            case 35:
            case 38:
            // Dialog and message screens: the dialog always updates, while the message panel gets
            // its update, its countdown and action dispatch only after msgShrink has run out.
            case 114: {
                dialog.update(dt);
                if (msgShrink > 0) {
                    msgShrink -= dt;
                    return;
                }
                final int[] action = messageBox.update(dt);
                tickMessage(dt);
                dispatchAction(action);
                return;
            }
            case 33:
            case 34:
            case 40:
            case 100:
            case 101:
            case 103:
            case 105:
            case 107:
            case 115: {
                // While a message covers play, the game view is called with no keys and a zero
                // time step.
                gameView.play(0, 0);
                if (msgShrink > 0) {
                    msgShrink -= dt;
                    return;
                }
                final int[] action = messageBox.update(dt);
                tickMessage(dt);
                dispatchAction(action);
                return;
            }
            // Fixed 20 ms steps catch the simulated time up to clock. It is first clamped to at
            // most 140 ms behind and 20 ms ahead, so one update runs at most 7 steps and none when
            // it is ahead. Example: clock 1000 and playState[1] 700 are raised to 860, giving 7
            // steps.
            case 36:
                if (playState[1] < clock - 140) {
                    playState[1] = clock - 140;
                }
                if (playState[1] > clock + 20) {
                    playState[1] = clock + 20;
                }
                while (playState[1] < clock) {
                    playState[1] += 20;
                    // The level ends when the game reports 11 or, in cheat mode, '#' is held
                    if (gameView.play(inputMask, 20) != 11 && (inputMask & 0x1000) == 0) {
                        continue;
                    }
                    inputMask = 0;
                    // If the screen is no longer 36, the loop keeps stepping the game without
                    // recording a result.
                    if (screenId != 36) {
                        continue;
                    }
                    // Records the finished level: the award first, then in mode 4 the cell's
                    // rating, a better best score with a new total, and the unlock check.
                    saveElapsed(GameView.state[30]);
                    final int cell = selRow * 9 + selCol;
                    if (mode == 4) {
                        cellRating[cell] = (short) GameView.state[48];
                        if (cellScore[cell] < GameView.state[30]) {
                            cellScore[cell] = (short) GameView.state[30];
                            updateTotal();
                        }
                        if (mode == 4) {
                            checkUnlock();
                        }
                    }
                    // Round scores accumulate per round index; in mode 1 the leader is recomputed,
                    // so totals of 300 and 300 keep side 1 on top.
                    roundScore[round] = GameView.state[30];
                    totalScore[round] += roundScore[round];
                    if (mode == 1) {
                        leader = totalScore[0] >= totalScore[1] ? 1 : 2;
                        // In column 0 the previous leader is synced, so the first results screen
                        // starts no swap animation.
                        if (selCol == 0) {
                            prevLeader = leader;
                        }
                    }
                    // Progress is saved after every finished level, before the result message on
                    // screen 34.
                    saveGame();
                    setScreen(34, false);
                    break;
                }
                // Entering the cheat code unlocks every level and stops saving results
                if (screenId == 36 && (cheatCode & 0xFFFFFFF) == 102982519) {
                    cheatCode = 0;
                    disabled = true;
                    unlocked = 99;
                    // The message screen is entered by assigning screenId instead of calling
                    // setScreen, so no setup runs, and command 191 later restores screen 36 the
                    // same way, leaving the level as it was.
                    savedScreen = screenId;
                    screenId = 115;
                    queueMessage(Framework.text(156), 191);
                    return;
                }
                break;
            case 37: {
                final int[] action = dialog.update(dt);
                // The results dialog counts the swap animation down and dispatches its actions.
                if (countdown > 0) {
                    countdown -= dt;
                }
                dispatchAction(action);
                return;
            }
            // These play screens do nothing past the loading step above.
            case 102:
            case 104:
            case 106:
                return;
            // Store status 1 returns to the main menu; other statuses keep the store open.
            case 110: {
                int status = store.update(dt);
                if (status == 1) {
                    Framework.menuShown();
                    setScreen(3, false);
                    return;
                }
                break;
            }
            // Info screen: result 0 keeps it open, any other result returns to the main menu.
            case 111: {
                if (Framework.option(5) == null) {
                    break;
                }
                switch (InfoScreen.update(dt)) {
                    case 0:
                        break;
                    case 1:
                        skipMusicUpdate = true;
                    // Result 1 deliberately falls through into the exit path after suppressing the
                    // next music update.
                    default:
                        Framework.menuShown();
                        setScreen(3, false);
                        return;
                }
                break;
            }
            case 112: {
                if (Framework.option(6) == null) {
                    break;
                }
                switch (ScoresScreen.update(dt)) {
                    case 0:
                        break;
                    default:
                        Framework.menuShown();
                        setScreen(3, false);
                        return;
                }
                break;
            }
            case 113: {
                int status = promotion.update(dt);
                // Promotion statuses 0 and 3 keep it on screen; any other leaves to the sound
                // prompt on first run or to the main menu.
                if (status == 0 || status == 3) {
                    break;
                }
                if (soundPromptNext) {
                    setScreen(2, false);
                } else {
                    setScreen(3, false);
                }
                soundPromptNext = false;
                return;
            }
            case 120:
            case 121:
            case 130:
                // One loading step per update, so the bar moves one step each frame.
                loadImages();
                break;
            case 131:
                // Screen 131 reloads the saved locale once holdCounter reaches 0, then, like
                // action 105, saves settings and returns to settings on the next update.
                if (holdCounter < 0) {
                    holdCounter++;
                    return;
                }
                reloadResources(selectedLevel);
                holdCounter = 0;
                saveSettings();
                needsReload = true;
                skipDraw = true;
                return;
            default:
                if (screenId >= 0 && screenId <= 19) {
                    final int idx = screenId - 0;
                    dispatchAction(panels[idx].update(dt));

                    // On the locale picker, moving the highlight relabels command 0 with the
                    // highlighted locale's second string, and the update ends early when it
                    // changes.
                    if (screenId == 1) {
                        int tab = panels[1].selected;
                        if (lastTab != tab) {
                            lastTab = tab;
                            Framework.setCommandLabel(0, saveSlots[lastTab][1]);
                            return;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Leaves a finished loading screen. loadStep is set after setScreen to 28 or 11, neither of
     * them -1, so the loading block does not finish again; entering 120, 121 or 130 resets it to 0
     * through setupSystemScreen.
     */
    private void finishLoading() {
        if (screenId == 120) {
            // With several locales and no stored choice, the locale picker comes first. Otherwise
            // the promotion screen comes first when it has something to show, then the sound prompt.
            if (Framework.getLocales().length > 1 && !hasSaveData) {
                setScreen(1, false);
                loadStep = 28;
            } else if (promotion.open(2)) {
                setScreen(113, false);
                soundPromptNext = true;
                loadStep = 28;
            } else {
                setScreen(2, false);
                loadStep = 28;
            }
            return;
        }
        // Level and menu reloads go to the target chosen before loading, held in levelResult.
        if (screenId == 121 || screenId == 130) {
            setScreen(levelResult, false);
            loadStep = 28;
            return;
        }
        // Game view loading ends on the screen stored in nextScreen, after the music has been
        // updated.
        if (screenId == 123) {
            updateMusic();
            setScreen(nextScreen, false);
            loadStep = 11;
        }
    }

    /**
     * Translates a key event: the mapped key picks a bitmask that is held in inputMask only on
     * play and splash screens, the raw key and event type are queued for processQueue, and presses
     * feed the cheat register. Every call also sets skipTransition.
     */
    public final void input(final int key, final int eventType) {
        skipTransition = true;

        // Map key to bitmask
        final int gameKey = Framework.mapKey(key);
        int mask = 0;

        switch (gameKey) {
            // The 0x1000 bit, which ends a level in the play loop, is produced only once the cheat
            // is active.
            case 35:
                if (disabled) {
                    mask = 4096;
                }
                break;
            case 48:
                mask = 2048;
                break;
            case 49:
                mask = 1;
                break;
            // Some keys set two bits at once: 272 is 0x10 | 0x100 and 544 is 0x20 | 0x200.
            case 50:
                mask = 272;
                break;
            case 51:
                mask = 2;
                break;
            case 52:
                mask = 0x40 | 0x400000;
                break;
            case 53:
                mask = 1024;
                break;
            case 54:
                mask = 0x80 | 0x800000;
                break;
            case 55:
                mask = 4;
                break;
            case 56:
                mask = 544;
                break;
            case 57:
                mask = 8;
                break;
            default:
                break;
        }

        switch (gameKey) {
            case 50:
                mask |= 0x10 | 0x100;
                break;
            case 52:
                mask |= 0x40 | 0x400000;
                break;
            case 53:
                mask |= 0x400;
                break;
            case 54:
                mask |= 0x80 | 0x800000;
                break;
            case 56:
                mask |= 0x20 | 0x200;
                break;
            default:
                break;
        }

        // Held keys are only tracked on the gameplay and splash screens
        if (screenId == 36 || screenId == 102 || screenId == 104
                || screenId == 106 || screenId == 20 || screenId == 21) {
            // Event type 0 adds the bits to both masks, type 1 removes them from inputMask only,
            // and other types leave the masks alone.
            switch (eventType) {
                case 0:
                    inputMask |= mask;
                    prevInputMask |= mask;
                    break;
                case 1:
                    inputMask &= ~mask;
                    break;
                default:
                    break;
            }
        }

        // At most 16 events are queued between updates; later ones are dropped.
        if (queued < 16) {
            queuedCmds[queued] = key;
            queuedArgs[queued] = eventType;
            queued++;
        }

        // Pressed key codes feed the cheat code register
        if (eventType == 0) {
            // Each press shifts in the low four bits of its key code, so after seven presses the
            // low 28 bits hold exactly those seven values.
            cheatCode <<= 4;
            cheatCode |= key & 0xF;
        }
    }

    /**
     * Linear congruential step whose result is shifted right by 16 and kept as the new state; the
     * low 16 bits, 0-65535, are returned. Example: state 0 becomes 1013904223, shifted to 15470,
     * which is returned.
     */
    public final int nextRandom() {
        rng = rng * 1664525 + 1013904223;
        rng >>= 16;
        return rng & 0xFFFF;
    }

    /**
     * Registers 17 commands, 0-16, each with a text id and a position; only command 9 carries an
     * image. It runs at loading step 0 and again in reloadResources.
     */
    private static void loadIcons() {
        Framework.defineCommand(0, 3, null, 0);
        Framework.defineCommand(1, 2, null, 0);
        Framework.defineCommand(2, 4, null, 0);
        Framework.defineCommand(3, 5, null, 1);
        Framework.defineCommand(4, 6, null, 1);
        Framework.defineCommand(5, 7, null, 2);
        Framework.defineCommand(6, 8, null, 3);
        Framework.defineCommand(7, 9, null, 2);
        Framework.defineCommand(8, 10, null, 4);
        Framework.defineCommand(9, 11, Framework.image(720899), 2);
        Framework.defineCommand(10, 12, null, 0);
        Framework.defineCommand(11, 13, null, 2);
        Framework.defineCommand(12, 15, null, 0);
        Framework.defineCommand(13, 16, null, 2);
        Framework.defineCommand(14, 17, null, 0);
        Framework.defineCommand(15, 18, null, 0);
        Framework.defineCommand(16, 19, null, 0);
    }

    /**
     * Builds the three bitmap text renderers from glyph images and data and makes them MenuPanel's
     * defaults; it must run before buildPanels, which hands textLabel to the panels. The old
     * renderers are dropped first.
     */
    private void loadLabels() {
        itemLabel = null;
        textLabel = null;
        titleLabel = null;
        itemGlyphs = Framework.image(0x140000);
        itemLabel = new TextLabel(itemGlyphs, Framework.data(0xB0000), bodyFont);
        textGlyphs = Framework.image(0x140001);
        textLabel = new TextLabel(textGlyphs, Framework.data(0xB0001), bodyFont);
        titleGlyphs = Framework.image(0x150000);
        titleLabel = new TextLabel(titleGlyphs, Framework.data(0xB0002), titleFont);
        MenuPanel.setDefaultFonts(titleLabel, textLabel, itemLabel);
    }

    /**
     * Reapplies everything that depends on the locale: sound is muted during the work and restored
     * after, loading suppresses normal drawing, and each showProgress call repaints the bar at
     * once. Labels, the title image, all panels, store and promotion texts, and commands are
     * rebuilt in that order.
     */
    private void reloadResources(final int locale) {
        boolean soundWasOn = false;
        if (panels[4].getValue(3) != 0) {
            soundWasOn = true;
            setSoundOn(false);
        }
        loading = true;
        Framework.clearSoftkeys();
        showProgress(10);
        Framework.setLocale(locale);
        showProgress(30);
        TextLabel.reset(true);
        loadLabels();
        showProgress(40);
        // The title image is reloaded first because buildPanels uses it for the main menu title
        // when present.
        images[43] = Framework.image(0x120004);
        showProgress(60);
        buildPanels();
        showProgress(70);
        if (store != null) {
            store.reloadTexts();
        }
        if (DCGretzky.promotion != null) {
            DCGretzky.promotion.reloadTexts();
        }
        showProgress(80);
        loadIcons();
        showProgress(100);
        if (soundWasOn) {
            setSoundOn(true);
        }
        loading = false;
    }

    /**
     * Creates the menu panels, each stored at its screen id, from images loaded at steps 1-9 and
     * the labels from loadLabels. Items carry action codes handled by handleAction and its chain;
     * codes 0-19 simply open that screen, so main menu item 3 (code 4) opens settings and item 6
     * (code 5) opens panel 5.
     */
    private void buildPanels() {
        // Button images
        final Image[] icons1 = {images[1]};
        final Image[] icons16 = {images[16], images[16]};
        final Image[] icons17 = {images[17], images[17]};
        final Image[] icons18 = {images[18], images[18]};
        final Image[] icons19 = {images[19], images[19]};
        final Image[] icons20 = {images[20], images[20]};
        final Image[] icons21 = {images[21], images[21]};
        final Image[] icons22 = {images[22], images[22]};
        final Image[] icons25 = {images[25], images[25]};
        final Image[] icons26 = {images[26], images[26]};
        final Image[] icons33 = {images[33], images[33]};
        final Image[] icons34 = {images[34], images[34]};
        final Image[] icons35 = {images[35], images[35]};
        final Image[] icons37 = {images[37], images[37]};
        final Image[] icons38 = {images[38], images[38]};
        final Image[] icons40 = {images[40], images[40], images[15]};
        final Image[] icons41 = {images[41], images[41], images[15]};
        final Image[] levelIcons = {images[3], images[3], images[15]};
        final Image[] icons120 = {images[120]};

        // Sound toggle button text list (shared by multiple panels)
        String[] soundToggleText = {Framework.text(148),
                Framework.text(147)};

        // Allocate panel array
        panels = null;
        panels = new MenuPanel[21];

        // --- Panel 1: slot list ---
        if (Framework.getLocales().length > 1 && Framework.option(7) == null) {
            // First-run locale picker, built only with several locales and option 7 unset; each
            // item sends action 104.
            saveSlots = Framework.getLocales();
            final int slotCount = saveSlots.length;
            panels[1] = new MenuPanel();
            panels[1].setUp(0, slotCount, 3);
            for (int i = 0; i < slotCount; i++) {
                final String title = saveSlots[i][0];
                panels[1].setItem(i, 0, title, null, 104);
            }
            panels[1].setColours(0xFFFFFF, 0xFFFFFF);
            panels[1].gap = 0;
            panels[1].showTitle = false;
            panels[1].showIcons = false;
            panels[1].setSize(Framework.screenWidth(), Framework.screenHeight());
            panels[1].setSoftkey(0, 0);
            panels[1].setSoftkey(-1, 1);
        }

        // --- Panel 2: sound on/off prompt ---
        panels[2] = new MenuPanel();
        // Sound prompt: command 2 answers with action 181 (on) and command 7 with 182 (off).
        panels[2].setUp(1, 2, 3);
        panels[2].setItem(0, 1, null, icons1, -1);
        panels[2].setItem(1, 1, Framework.text(75), null, -1);
        panels[2].setColours(0xFFFFFF, 0xFFFFFF);
        panels[2].gap = 0;
        panels[2].showTitle = false;
        panels[2].showIcons = false;
        panels[2].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[2].setSoftkey(2, 0);
        panels[2].setSoftkey(7, 1);
        panels[2].mapCommand(2, 181);
        panels[2].mapCommand(7, 182);

        // --- Panel 3: Main Menu ---
        panels[3] = new MenuPanel();
        panels[3].setUp(0, 9, 0);
        // Item 0 appears only when the promotion supplies a label; it sends action 212.
        final String soundHint = promotion.menuLabel();
        if (soundHint != null) {
            panels[3].setItem(0, 0, soundHint, icons19, 212);
        }
        panels[3].setItem(1, 0, Framework.text(76), icons26, 11);
        // Item 2 opens the store through action 183, with one of two texts depending on option 3.
        if (Framework.option(3) != null) {
            panels[3].setItem(2, 0,
                    Framework.text(30), icons20, 183);
        } else {
            panels[3].setItem(2, 0,
                    Framework.text(57), icons20, 183);
        }
        panels[3].setItem(3, 0,
                Framework.text(77), icons33, 4);
        if (Framework.option(5) != null) {
            panels[3].setItem(4, 0,
                    Framework.text(22), icons19, 184);
        }
        if (Framework.option(6) != null) {
            panels[3].setItem(5, 0,
                    Framework.text(25), icons37, 185);
        }
        panels[3].setItem(6, 0,
                Framework.text(78), icons21, 5);
        panels[3].setItem(7, 0, Framework.text(87), icons16,
                10);
        if (images[43] != null) {
            panels[3].setTitle(null, images[43]);
        } else {
            panels[3].setTitle(Framework.text(72), null);
        }
        panels[3].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[3].setSoftkey(0, 0);
        panels[3].setSoftkey(6, 1);

        // --- Panel 4 ---
        panels[4] = new MenuPanel();
        // Settings: item 0 asks to reset progress (action 198 opens screen 18), item 2 changes
        // locale when several exist, and toggle item 3 sets sound through action 180; the toggle
        // shares soundToggleText with panel 0.
        panels[4].setUp(0, 4, 0);
        panels[4].setItem(0, 0, Framework.text(79),
                icons38, 198);
        if (Framework.getLocales().length > 1) {
            panels[4].setItem(2, 0, Framework.text(81), icons22,
                    6);
        }
        panels[4].setToggle(3, Framework.text(80),
                icons35, soundToggleText, null, 180);
        panels[4].setTitle(Framework.text(77), null);
        panels[4].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[4].setSoftkey(0, 0);
        panels[4].setSoftkey(5, 1);

        // --- Panel 6: slot picker ---
        if (Framework.getLocales().length > 1) {
            // Locale choice in settings; action 105 reloads with the selected index.
            final String[][] slots = Framework.getLocales();
            final int slotCount = slots.length;
            panels[6] = new MenuPanel();
            panels[6].setUp(0, slotCount, 0);
            for (int i = 0; i < slotCount; i++) {
                final String title = slots[i][0];
                panels[6].setItem(i, 0, title, null, 105);
            }
            panels[6].setTitle(Framework.text(81), null);
            panels[6].showIcons = false;
            panels[6].setSize(Framework.screenWidth(), Framework.screenHeight());
            panels[6].setSoftkey(0, 0);
            panels[6].setSoftkey(5, 1);
        }

        // --- Panel 18: progress reset confirmation ---
        panels[18] = new MenuPanel();
        // Reset confirmation: command 1 sends action 187, which runs the reset on screen 114.
        panels[18].setUp(1, 1, 3);
        panels[18].setItem(0, 1, Framework.text(82), null, -1);
        panels[18].setTitle(Framework.text(79), null);
        panels[18].setFont(textLabel);
        panels[18].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[18].setSoftkey(1, 0);
        panels[18].setSoftkey(5, 1);
        panels[18].mapCommand(1, 187);
        panels[18].gap = 0;

        // --- Panel 5 ---
        panels[5] = new MenuPanel();
        panels[5].setUp(0, 4, 0);
        panels[5].setItem(0, 0, Framework.text(84), icons21,
                7);
        panels[5].setItem(1, 0, Framework.text(85), icons21,
                8);
        panels[5].setItem(2, 0, Framework.text(86), icons21,
                9);
        panels[5].setTitle(Framework.text(78), null);
        panels[5].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[5].setSoftkey(0, 0);
        panels[5].setSoftkey(5, 1);

        // --- Panels 7, 8, 9: text pages ---
        panels[7] = new MenuPanel();
        // Three text pages, each a single text item left with back softkey 5.
        panels[7].setUp(1, 4, 0);
        panels[7].setItem(0, 1, Framework.text(90), null, -1);
        panels[7].setTitle(Framework.text(84), null);
        panels[7].setFont(textLabel);
        panels[7].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[7].setSoftkey(5, 1);
        panels[7].gap = 0;

        panels[8] = new MenuPanel();
        panels[8].setUp(1, 4, 0);
        panels[8].setItem(0, 1, Framework.text(91), null, -1);
        panels[8].setTitle(Framework.text(85), null);
        panels[8].setFont(textLabel);
        panels[8].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[8].setSoftkey(5, 1);
        panels[8].gap = 0;

        panels[9] = new MenuPanel();
        panels[9].setUp(1, 4, 0);
        panels[9].setItem(0, 1, Framework.text(92), null, -1);
        panels[9].setTitle(Framework.text(86), null);
        panels[9].setFont(textLabel);
        panels[9].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[9].setSoftkey(5, 1);
        panels[9].gap = 0;

        // --- Panel 10 ---
        panels[10] = new MenuPanel();
        // Item 0's text depends on option 10; item 1 is an image item with action 2, which opens
        // the sound prompt screen 2.
        panels[10].setUp(1, 4, 0);
        if (Framework.option(10) == null) {
            panels[10].setItem(0, 1, Framework.text(93), null, -1);
        } else {
            panels[10].setItem(0, 1, Framework.text(94), null, -1);
        }
        panels[10].setItem(1, 1, null, icons120, 2);
        panels[10].setItem(2, 1,
                Framework.text(95), null, -1);
        panels[10].setTitle(Framework.text(87), null);
        panels[10].setFont(textLabel);
        panels[10].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[10].setSoftkey(5, 1);
        panels[10].gap = 0;

        // --- Panel 11: game mode menu ---
        panels[11] = new MenuPanel();
        // Mode menu: item 0 starts grid play (199), item 1 the mode 1 flow (107), item 3 a random
        // unlocked level (200).
        panels[11].setUp(0, 6, 0);
        panels[11].setItem(0, 0, Framework.text(129),
                icons34, 199);
        panels[11].setItem(1, 0, Framework.text(130), icons25,
                107);
        panels[11].setItem(3, 0, Framework.text(131),
                icons17, 200);
        panels[11].setTitle(Framework.text(96), null);
        panels[11].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[11].setSoftkey(0, 0);
        panels[11].setSoftkey(5, 1);

        // --- Panel 13: Level Grid ---
        panels[13] = new MenuPanel();
        // Row grid, one item per row; icons and lock state are replaced on entry by
        // setupMenuScreen.
        panels[13].setUp(0, 12, 0);
        panels[13].setItem(0, 0, Framework.text(102),
                levelIcons, 111);
        panels[13].setItem(1, 0, Framework.text(103),
                levelIcons, 111);
        panels[13].setItem(2, 0, Framework.text(104),
                levelIcons, 111);
        panels[13].setItem(3, 0, Framework.text(105),
                levelIcons, 111);
        panels[13].setItem(4, 0, Framework.text(106),
                levelIcons, 111);
        panels[13].setItem(5, 0, Framework.text(107),
                levelIcons, 111);
        panels[13].setItem(6, 0, Framework.text(108),
                levelIcons, 111);
        panels[13].setItem(7, 0, Framework.text(109),
                levelIcons, 111);
        panels[13].setItem(8, 0, Framework.text(110),
                levelIcons, 111);
        panels[13].setItem(9, 0, Framework.text(111),
                levelIcons, 111);
        panels[13].setItem(10, 0,
                Framework.text(112), levelIcons, 111);
        panels[13].setTitle(Framework.text(99), null);
        panels[13].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[13].setSoftkey(0, 0);
        panels[13].setSoftkey(5, 1);

        // --- Panel 14: Course Grid ---
        panels[14] = new MenuPanel();
        // Column grid, one item per column, refreshed on entry by setupMenuScreen.
        panels[14].setUp(0, 11, 0);
        panels[14].setItem(0, 0, Framework.text(113),
                levelIcons, 112);
        panels[14].setItem(1, 0, Framework.text(114),
                levelIcons, 112);
        panels[14].setItem(2, 0, Framework.text(115),
                levelIcons, 112);
        panels[14].setItem(3, 0, Framework.text(116),
                levelIcons, 112);
        panels[14].setItem(4, 0, Framework.text(117),
                levelIcons, 112);
        panels[14].setItem(5, 0, Framework.text(118),
                levelIcons, 112);
        panels[14].setItem(6, 0, Framework.text(119),
                levelIcons, 112);
        panels[14].setItem(7, 0, Framework.text(120),
                levelIcons, 112);
        panels[14].setItem(8, 0, Framework.text(121),
                levelIcons, 112);
        panels[14].setTitle(Framework.text(100), null);
        panels[14].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[14].setSoftkey(0, 0);
        panels[14].setSoftkey(5, 1);

        // --- Panel 15: Stage Selection ---
        panels[15] = new MenuPanel();
        // Stage choice: both items send action 114, and the selected index + 1 becomes
        // stageNum[0].
        panels[15].setUp(0, 4, 0);
        panels[15].setItem(0, 0, Framework.text(132),
                icons40, 114);
        panels[15].setItem(1, 0, Framework.text(133),
                icons41, 114);
        panels[15].setTitle(Framework.text(101), null);
        panels[15].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[15].setSoftkey(0, 0);
        panels[15].setSoftkey(5, 1);

        // --- Panel 19: exit confirmation ---
        panels[19] = new MenuPanel();
        // Exit confirmation: command 2 sends 194, which sets exitRequested, and command 7 sends
        // 195, which goes back.
        panels[19].setUp(1, 1, 3);
        panels[19].setItem(0, 1, Framework.text(74), null, -1);
        panels[19].setTitle(Framework.text(73), null);
        panels[19].setFont(textLabel);
        panels[19].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[19].setSoftkey(2, 0);
        panels[19].setSoftkey(7, 1);
        panels[19].mapCommand(2, 194);
        panels[19].mapCommand(7, 195);
        panels[19].gap = 0;

        // --- Panel 0: in-game menu ---
        panels[0] = new MenuPanel();
        // In-game menu: item 0 resumes (102), toggle 2 sets sound (196), and command 13 sends 103,
        // which leaves the level.
        panels[0].setUp(0, 4, 0);
        panels[0].setItem(0, 0, Framework.text(135),
                icons18, 102);
        panels[0].setToggle(2, Framework.text(80),
                icons35, soundToggleText, null, 196);
        panels[0].setTitle(Framework.text(134), null);
        panels[0].setSize(Framework.screenWidth(), Framework.screenHeight());
        panels[0].setSoftkey(0, 0);
        panels[0].setSoftkey(13, 1);
        panels[0].mapCommand(13, 103);

        // Precompute text labels
        modeNames = new String[3];
        // modeNames slots 1 and 2 and stageLabels slots 0 and 1 match the stage numbers 1 and 2
        // that drawRow receives.
        modeNames[1] = Framework.text(132);
        modeNames[2] = Framework.text(133);
        stageLabels = new String[2];
        for (int i = 0; i < 2; i++) {
            final String k = "" + (i + 1);
            stageLabels[i] = Framework.format(Framework.text(144), new String[]{k});
        }
    }

    /**
     * Frees most menu panels and menu-only images before a level; panels 0, 6 and 14 stay, as do
     * the rating icons, images 3-8 and 121-126. Going back through loading screen 121 reloads
     * images at steps 1-9 and rebuilds panels at step 27, and while images[43] is null buildPanels
     * gives the main menu a text title.
     */
    private void clearPanels() {
        panels[1] = null;
        panels[2] = null;
        panels[3] = null;
        panels[4] = null;
        panels[5] = null;
        panels[7] = null;
        panels[8] = null;
        panels[9] = null;
        panels[10] = null;
        panels[11] = null;
        panels[13] = null;
        panels[12] = null;
        panels[15] = null;
        panels[16] = null;
        panels[20] = null;
        panels[19] = null;
        panels[18] = null;
        images[0] = null;
        images[2] = null;
        images[1] = null;
        images[16] = null;
        images[17] = null;
        images[19] = null;
        images[20] = null;
        images[21] = null;
        images[22] = null;
        images[24] = null;
        images[25] = null;
        images[26] = null;
        images[31] = null;
        images[33] = null;
        images[34] = null;
        images[35] = null;
        images[36] = null;
        images[37] = null;
        images[38] = null;
        images[43] = null;
    }

    /**
     * Runs one loading step per call and advances loadStep, turning 28 into -1. Screen 130 skips
     * menu-only images, the game view and the panel rebuild. Steps 10-21, 23 and 26 load nothing
     * but still count, pacing the bar, and deferred work runs at steps 4, 9 and 22.
     */
    private void loadImages() {
        switch (loadStep) {
            case 0:
                loadIcons();
                loadLabels();
                break;
            case 1:
                GameView.unload();
                // The table is allocated once with 127 slots; 126 is the highest index filled.
                if (images == null) {
                    images = new Image[127];
                }
                if (screenId != 130) {
                    images[0] = Framework.image(0xB0005);
                    images[2] = Framework.image(0x130000);
                    images[0x78] = Framework.image(0xB0006);
                    images[1] =
                            Framework.image(0xB0007);
                    images[3] = Framework.image(0xC0001);
                    images[4] = Framework.image(0xC0002);
                }
                break;
            case 2:
                if (screenId != 130) {
                    images[5] = Framework.image(0xD0000);
                    images[6] = Framework.image(0xD0001);
                    images[7] = Framework.image(0xE0000);
                    images[8] = Framework.image(0xE0001);
                }
                break;
            case 3:
                images[0xF] = Framework.image(0x110002);
                break;
            case 4:
                if (awardPending) {
                    saveElapsed(GameView.state[30]);
                    awardPending = false;
                }
                if (screenId != 130) {
                    images[0x10] = Framework.image(0x110003);
                    images[0x11] = Framework.image(0x110004);
                    images[0x12] = Framework.image(0x110005);
                    images[0x13] = Framework.image(0x110006);
                }
                break;
            case 5:
                if (screenId != 130) {
                    images[0x14] = Framework.image(0x110007);
                    images[0x15] = Framework.image(0x110008);
                    images[0x16] = Framework.image(0x110009);
                    images[0x17] = Framework.image(0x11000A);
                    images[0x18] = Framework.image(0x11000B);
                }
                break;
            case 6:
                if (screenId != 130) {
                    images[0x19] = Framework.image(0x11000C);
                    images[0x1A] = Framework.image(0x11000D);
                }
                break;
            case 7:
                if (screenId != 130) {
                    images[0x1F] = Framework.image(0x11000E);
                    images[0x20] = Framework.image(0x11000F);
                    images[0x21] = Framework.image(0x110010);
                    images[0x22] = Framework.image(0x110011);
                    images[0x23] = Framework.image(0x110012);
                    images[0x24] = Framework.image(0x110013);
                }
                break;
            case 8:
                if (screenId != 130) {
                    images[0x25] = Framework.image(0x120000);
                    images[0x26] = Framework.image(0x120001);
                }
                images[0x28] = Framework.image(0x120002);
                images[0x29] = Framework.image(0x120003);
                break;
            case 9:
                if (totalPending) {
                    updateTotal();
                    totalPending = false;
                }
                if (screenId != 130) {
                    images[0x2B] = Framework.image(0x120004);
                }
                images[0x79] = Framework.image(0xF0000);
                images[0x7A] = Framework.image(0xF0001);
                images[0x7B] = Framework.image(0x100000);
                images[0x7C] = Framework.image(0x100001);
                images[0x7D] = Framework.image(0x110000);
                images[0x7E] = Framework.image(0x110001);
                break;
            case 22:
                if (savePending) {
                    saveGame();
                    savePending = false;
                }
                break;
            case 24:
                // A new game view sized to the screen is created on each full load.
                if (screenId != 130) {
                    gameView = new GameView(0, 0, Framework.screenWidth(), Framework.screenHeight());
                }
                break;
            case 25:
                iconImages = new Image[3];
                iconImages[1] = Framework.image(0xB0008);
                iconImages[2] = Framework.image(
                        0xC0000);
                break;
            // Panels are built last, after the labels from step 0 and the images they use.
            case 27:
                if (screenId != 130) {
                    buildPanels();
                }
                break;
            default:
                break;
        }
        loadStep += 1;
        if (loadStep >= 28) {
            loadStep = -1;
        }
    }

    /**
     * Five real tracks; slots 5-11 hold -1.
     */
    private void initMusicTracks() {
        musicTracks = new int[12];
        musicTracks[0] = 0x180004;
        musicTracks[1] = 0x190000;
        musicTracks[2] = 0x190001;
        musicTracks[3] = 0x1A0000;
        musicTracks[4] = 0x1B0000;
        musicTracks[5] = -1;
        musicTracks[6] = -1;
        musicTracks[7] = -1;
        musicTracks[8] = -1;
        musicTracks[9] = -1;
        musicTracks[10] = -1;
        musicTracks[11] = -1;
    }

    /**
     * Handles host events: 4 resizes panels, dialog and message and sends play screens to the
     * in-game menu; 2 initialises settings, progress, the random seed, store and promotion and
     * starts loading on screen 120; 0 clears keys and pauses; 1 clears keys; 5 opens the promotion
     * while remembering the current screen.
     */
    public final void hostEvent(final int event) {
        if (event == 4) {
            screenH = Framework.screenHeight();
            if (panels != null) {
                for (int i = 0; i <= 19; i++) {
                    if (panels[i] != null) {
                        panels[i].setSize(Framework.screenWidth(), screenH);
                    }
                }
            }
            if (dialog != null) {
                dialog.setSize(Framework.screenWidth(), screenH);
            }
            // The message height becomes half the new screen height and is re-anchored above the
            // softkey bar; the width is kept.
            if (messageBox != null) {
                msgH = screenH >> 1;
                messageBox.setSize(msgW, msgH);
                msgY = screenH - msgH - Framework.softkeyBarHeight();
            }
            // Screens above 19 outside this list call gameView.loadNext once and open the in-game
            // menu; menu screens reactivate their panel.
            if (screenId > 19 && screenId != 110 && screenId != 112
                    && screenId != 114
                    && screenId != 120 && screenId != 121
                    && screenId != 130
                    && screenId != 20 && screenId != 21 && screenId != 111) {
                gameView.loadNext();
                resetToMenu();
            } else if (screenId >= 0 && screenId <= 19 && panels != null
                    && panels[screenId - 0] != null) {
                panels[screenId - 0].activate();
            }
        }
        if (event == 2) {
            initMusicTracks();
            // Order matters here: track ids before any updateMusic call, settings and progress
            // before loading starts, and store and promotion before buildPanels asks the promotion
            // for its label.
            loadSettings();
            loadGame();
            rng = (int) System.currentTimeMillis();
            store = Framework.createStore();
            DCGretzky.promotion = Framework.createPromotion();
            setScreen(120, false);
        }
        if (event == 0) {
            inputMask = 0;
            paused = true;
        }
        if (event == 1) {
            inputMask = 0;
            return;
        }
        if (event == 5) {
            setScreen(113, true);
        }
    }

    public final String[][] a_4() {
        return new String[][]{{Framework.text(88),
                Framework.text(89)}};
    }

    public final String a(final int v) {
        return "" + v;
    }

    /**
     * Routes a panel result; null means nothing happened. Type 1 carries an action code for
     * handleAction; otherwise code 5 goes back to the screen saved for the current menu id and
     * code 6 opens the exit confirmation, saving this screen as its back target.
     */
    private void dispatchAction(final int[] action) {
        if (action == null) {
            return;
        }
        if (action[0] == 1) {
            handleAction(action);
            return;
        }
        switch (action[1]) {
            case 5:
                setScreen(savedScreens[screenId - 0], false);
                break;
            case 6:
                setScreen(19, true);
                break;
            default:
                break;
        }
    }

    /**
     * First handler in a chain: unknown codes fall to handleNavAction, then handleExtraAction,
     * whose default opens screens 0-19.
     */
    private void handleAction(final int[] action) {
        switch (action[1]) {
            // Locale chosen on first run: reload, save, then the promotion or the sound prompt.
            case 104:
                reloadResources(panels[1].selected);
                saveSettings();
                if (DCGretzky.promotion.open(2)) {
                    setScreen(113, false);
                    DCGretzky.soundPromptNext = true;
                } else {
                    setScreen(2, false);
                }
                break;
            // Locale changed in settings: needsReload sends the next update to settings screen 4,
            // and the next draw is skipped.
            case 105:
                selectedLevel = panels[6].selected;
                reloadResources(selectedLevel);
                saveSettings();
                needsReload = true;
                skipDraw = true;
                break;
            // Sound toggle on settings item 3; any nonzero value means on.
            case 180:
                if (panels[4].getValue(3) != 0) {
                    setSoundOn(true);
                } else {
                    setSoundOn(false);
                }
                break;
            // Sound prompt answers: set sound, start the first splash screen, then save settings.
            case 181:
                setSoundOn(true);
                setScreen(20, false);
                saveSettings();
                break;
            case 182:
                setSoundOn(false);
                setScreen(20, false);
                saveSettings();
                break;
            case 187:
                setScreen(114, false);
                break;
            case 189:
                setScreen(4, false);
                break;
            case 198:
                setScreen(18, true);
                break;
            default:
                handleNavAction(action);
                break;
        }
    }

    /**
     * Level-flow actions; unknown codes fall to handleExtraAction.
     */
    private void handleNavAction(final int[] action) {
        switch (action[1]) {
            // Resuming play on screen 36 assigns screenId directly, without setScreen, so held
            // keys, the queue and the level setup are left as they are and the pause softkey is
            // restored here; other return screens go through setScreen.
            case 102:
                Framework.clearSoftkeys();
                switch (returnScreen) {
                    case 36:
                        Framework.setSoftkey(9, 0);
                        screenId = returnScreen;
                        if (GameView.state[4] == 1) {
                            GameView.state[4] = 0;
                        }
                        break;
                    default:
                        setScreen(returnScreen, false);
                        break;
                }
                updateMusic();
                break;
            case 103:
                startLevel();
                break;
            // Starts mode 1: two rounds with stages 1 and 2, all scores reset, column 0; once a
            // row is picked on screen 13, action 111 goes straight to play.
            case 107:
                stageNum[0] = 1;
                stageNum[1] = 2;
                roundScore[0] = 0;
                roundScore[1] = 0;
                roundScore[2] = 0;
                totalScore[0] = 0;
                totalScore[1] = 0;
                totalScore[2] = 0;
                stageCount = 2;
                subIndex = 2;
                mode = 1;
                selCol = 0;
                round = 0;
                setScreen(13, true);
                break;
            // With more than one round the row pick plays column selCol directly; otherwise the
            // column grid opens.
            case 111:
                selRow = panels[13].selected;
                if (stageCount > 1) {
                    setScreen(28, false);
                } else {
                    setScreen(14, true);
                }
                break;
            case 112:
                selCol = panels[14].selected;
                currentCell = selRow * 9 + selCol;
                setScreen(28, false);
                break;
            case 113:
                stageCount = panels[12].selected + 1;
                subIndex = 0;
                mode = 1;
                setScreen(15, true);
                break;
            // A stage was picked: a single round at that stage; selRow set here is replaced when a
            // row is picked on screen 13.
            case 114:
                subIndex = 1;
                stageCount = 1;
                selRow = 1;
                selCol = 0;
                round = 0;
                stageNum[subIndex - 1] = panels[15].selected + 1;
                setScreen(13, true);
                break;
            case 117:
                startLevel();
                break;
            case 118:
                setScreen(28, false);
                break;
            // Commands from messages: 119 starts play, 120 opens screen 132, 121 opens the
            // post-result screen 40, and 125 advances the round.
            case 119:
                setScreen(36, false);
                break;
            case 120:
                setScreen(132, false);
                break;
            case 121:
                setScreen(40, false);
                break;
            case 123:
                startLevel();
                break;
            case 125:
                advanceRound();
                break;
            case 197:
                setScreen(15, true);
                break;
            // Starts grid mode 4 with cleared scores, going to stage selection first.
            case 199:
                roundScore[0] = 0;
                roundScore[1] = 0;
                roundScore[2] = 0;
                totalScore[0] = 0;
                totalScore[1] = 0;
                totalScore[2] = 0;
                stageCount = 1;
                subIndex = 0;
                selCol = 0;
                round = 0;
                mode = 4;
                setScreen(15, true);
                break;
            // Random level among the unlocked cells. Example: unlocked 20 gives nextRandom() % 21,
            // say 13, so row 1, column 4. The min with 98 keeps the index inside cellFlags when
            // the cheat has set unlocked to 99.
            case 200: {
                stageNum[0] = nextRandom() % 1 + 1;
                roundScore[0] = 0;
                roundScore[1] = 0;
                roundScore[2] = 0;
                totalScore[0] = 0;
                totalScore[1] = 0;
                totalScore[2] = 0;
                stageCount = 1;
                subIndex = 0;
                round = 0;
                // Pick one of the unlocked levels
                final int randIdx = nextRandom() % (Math.min(unlocked, cellFlags.length - 1) + 1);
                selRow = randIdx / 9;
                selCol = randIdx % 9;
                mode = 5;
                setScreen(28, false);
                break;
            }
            case 201:
                break;
            default:
                handleExtraAction(action);
                break;
        }
    }

    /**
     * Remaining actions; codes 0-19 not handled earlier open that screen with a back target.
     */
    private void handleExtraAction(final int[] action) {
        switch (action[1]) {
            // Leaving the results dialog: mode 4 returns to the row grid after a fresh unlock in
            // the last column, otherwise to the column grid; mode 5 returns to the mode menu; mode
            // 1 moves to the next column and plays it, or returns to the mode menu after column 8.
            // Menu targets pass through loading screen 121 so the panels freed for play are
            // rebuilt.
            case 122: {
                int resultTarget = -1;
                if (mode == 4) {
                    if (selCol + 1 == 9) {
                        if (justUnlocked) {
                            resultTarget = 13;
                        } else {
                            resultTarget = 14;
                        }
                    } else {
                        resultTarget = 14;
                    }
                } else if (mode == 5) {
                    resultTarget = 11;
                } else if (mode == 1) {
                    round = 0;
                    selCol++;
                    prevLeader = leader;
                    if (selCol >= 9) {
                        resultTarget = 11;
                    } else {
                        setScreen(28, false);
                    }
                }
                if (resultTarget != -1) {
                    GameView.unload();
                    levelResult = resultTarget;
                    setScreen(121, false);
                }
                break;
            }
            case 170:
                break;
            case 171:
                break;
            case 172:
                break;
            case 173:
                break;
            case 174:
                break;
            // Store, info and scores screens each notify Framework and record a back target; info
            // and scores require options 5 and 6.
            case 183:
                Framework.componentShown();
                store.open(0);
                setScreen(110, true);
                break;
            case 184:
                if (Framework.option(5) == null) {
                    break;
                }
                Framework.componentShown();
                showAbout();
                setScreen(111, true);
                break;
            case 185: {
                if (Framework.option(6) == null) {
                    break;
                }
                // The scores text shows the first value store.read returns for slot 0, formatted
                // into text 155.
                final int[] scores = store.read(0, 1);
                String result = Integer.toString(scores[0]);
                String[] args = {result};
                result = Framework.format(Framework.text(155), args);
                ScoresScreen.show(result);
                Framework.componentShown();
                setScreen(112, true);
                break;
            }
            // Returns from the cheat message to the saved play screen by assigning screenId,
            // restoring the pause softkey, so the level is not set up again.
            case 191:
                inputMask = 0;
                screenId = savedScreen;
                Framework.clearSoftkeys();
                Framework.setSoftkey(9, 0);
                break;
            case 194:
                exitRequested = true;
                break;
            case 195:
                setScreen(savedScreens[screenId - 0], false);
                break;
            case 196:
                if (panels[0].getValue(2) != 0) {
                    setSoundOn(true);
                } else {
                    setSoundOn(false);
                }
                break;
            // Opens the promotion with open(4) and records a back target.
            case 212:
                DCGretzky.promotion.open(4);
                setScreen(113, true);
                break;
            default:
                if (action[1] >= 0 && action[1] <= 19) {
                    setScreen(action[1], true);
                }
                break;
        }
    }

    /**
     * Sets both music and sound levels to 3 or 0 and refreshes the track.
     */
    private void setSoundOn(final boolean on) {
        soundOn = on;
        if (on) {
            Framework.setMusicLevel(3);
            Framework.setSoundLevel(3);
        } else {
            Framework.setMusicLevel(0);
            Framework.setSoundLevel(0);
        }
        updateMusic();
    }

    /**
     * Chooses a track from the current screen: menu screens use slot 0, play and results screens a
     * slot picked by the played row (row 6 plays musicTracks[3]), and every other screen, muted
     * sound or a pause gives -1, which stops the music.
     */
    public final void updateMusic() {
        int track = -1;
        if (soundOn && !paused) {
            switch (screenId) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18:
                    track = musicTracks[0];
                    break;
                case 28:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 40:
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                    // In-game the track depends on the selected row, playState[2]. Rows outside 0..10
                    // get no track.
                    switch (playState[2]) {
                        case 0:
                        case 3:
                        case 7:
                            track = musicTracks[2];
                            break;
                        case 1:
                        case 5:
                        case 9:
                            track = musicTracks[1];
                            break;
                        case 2:
                        case 6:
                        case 10:
                            track = musicTracks[3];
                            break;
                        case 4:
                        case 8:
                            track = musicTracks[4];
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // The track is only replaced when it changes. skipMusicUpdate skips exactly one update and
        // is then cleared.
        if (track != playState[0]) {
            if (!skipMusicUpdate) {
                if (track == -1) {
                    Framework.stopMusic();
                    playState[0] = -1;
                } else {
                    Framework.stopMusic();
                    Framework.stopMusic();
                    Framework.playMusic(track, -1);
                    playState[0] = track;
                }
            }
        }
        skipMusicUpdate = false;
    }

    /**
     * Fills the info screen with four key and value texts and three images, loaded on the first
     * call and cached in menuImages; the fourth image slot is null.
     */
    private static void showAbout() {
        final String[] infoKeys =
                {Framework.text(65),
                        Framework.text(66), Framework.text(67), Framework.text(22)};
        final String[] infoValues =
                {Framework.text(68),
                        Framework.text(69), Framework.text(70), Framework.text(20)};
        if (DCGretzky.menuImages == null) {
            DCGretzky.menuImages = new Image[]{Framework.image(0x160000),
                    Framework.image(0x170000), Framework.image(0x180000),
                    null};
        }
        InfoScreen.show(infoKeys, null, infoValues, DCGretzky.menuImages);
    }

}
