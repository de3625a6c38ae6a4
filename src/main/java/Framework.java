/*
 * Static helpers that the game, the canvas and the menu panels share: screen size, the softkey
 * bar, key mapping, locale texts, packed resource ids, one-record stores, MIDI music and
 * application properties. BaseCanvas stores itself in canvas when it is constructed, and
 * GameMIDlet stores itself in midlet, so screen, key and option calls need those to have run
 * first. The softkeys array links the parts: MenuPanel and componentShown fill it, BaseCanvas
 * turns softkey presses into command events through softkeySide and softkeyCommand, and
 * drawSoftkeys paints the matching labels. Texts are read lazily from the current locale's file
 * and cached until the locale changes.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The framework: screen and softkey bar, key mapping, texts and locales, resources, record
 * stores, music, application options and the components. All static.
 */
public final class Framework {

    /**
     * Every screen method, mapKey and drawNow dereference this, so they fail until a BaseCanvas
     * has been constructed.
     */
    static BaseCanvas canvas;
    /**
     * GameMIDlet sets this in startApp before it creates the game; option() reads through it.
     */
    static MIDlet midlet;

    /**
     * Only these two codes count as softkeys in softkeySide; any other code reaches the game as an
     * ordinary key event.
     */
    private static final int LEFT_SOFTKEY = -6;
    private static final int RIGHT_SOFTKEY = -7;
    /**
     * The bar height is derived from this font, so the layouts in MenuPanel and GameView move with
     * the device's font size.
     */
    private static final Font BAR_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Locale text files, /lang/{code}.txt. */
    private static final String[] LOCALE_FILES = {"en", "de"};
    /** Text ids of a locale's own name and of its word for select. */
    private static final int LOCALE_NAME = 157;
    private static final int SELECT_WORD = 3;

    /**
     * Indexed by command number; the 17 slots match MenuPanel's COMMANDS, and a command with a
     * null label draws nothing on its side.
     */
    private static final String[] commandLabels = new String[17];
    /**
     * Command number per side, left then right, with -1 for none; keyPressed posts nothing for a
     * softkey whose side holds -1, so the press is dropped.
     */
    private static final int[] softkeys = {-1, -1};

    /**
     * Index into LOCALE_FILES; it stays 0 until setLocale is given a valid index.
     */
    private static int locale;
    private static Hashtable texts;
    private static String[][] locales;

    /**
     * The one player in use; playMusic closes it before making another.
     */
    private static Player player;
    /**
     * Starts at 3, so music plays until setMusicLevel(0); the shown code only distinguishes 0 from
     * any other level.
     */
    private static int musicLevel = 3;

    private Framework() {
    }

    // --- Screen ---

    public static int screenHeight() {
        return canvas.getHeight();
    }

    public static int screenWidth() {
        return canvas.getWidth();
    }

    /** Height of the softkey bar at the bottom of the screen. */
    public static int softkeyBarHeight() {
        // For example, a font 16 pixels high gives a 20-pixel bar: 2 pixels above the labels,
        // which are drawn at y + 2, and 2 below.
        return BAR_FONT.getHeight() + 4;
    }

    /** Draws a frame now. */
    public static void drawNow() {
        // Runs the game's draw, the softkey bar and the flush on the calling thread.
        canvas.render();
    }

    /**
     * Called by render after the game's draw, so the bar paints over the bottom of the frame; the
     * clip is replaced by the bar's rectangle.
     */
    static void drawSoftkeys(final Graphics g) {
        final int w = screenWidth();
        final int barH = softkeyBarHeight();
        final int y = screenHeight() - barH;
        g.setClip(0, y, w, barH);
        g.setColor(0x102040);
        g.fillRect(0, y, w, barH);
        g.setFont(BAR_FONT);
        g.setColor(0xFFFFFF);
        // A side shows a label only when a command is on it and that command has a label defined.
        if (softkeys[0] >= 0 && commandLabels[softkeys[0]] != null) {
            g.drawString(commandLabels[softkeys[0]], 3, y + 2, Graphics.TOP | Graphics.LEFT);
        }
        if (softkeys[1] >= 0 && commandLabels[softkeys[1]] != null) {
            g.drawString(commandLabels[softkeys[1]], w - 3, y + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }

    // --- Keys ---

    /** Maps a device key code to '0'..'9', '#' or '*'; the direction keys and fire to 2 8 4 6 5. */
    public static int mapKey(final int key) {
        // Keypad digits, '#' and '*' are returned unchanged before any game-action lookup, so
        // keypad 2 stays '2' even where the device also maps it to UP.
        if ((key >= '0' && key <= '9') || key == '#' || key == '*') {
            return key;
        }
        // getGameAction throws IllegalArgumentException for a code that is not a valid key code;
        // the catch lets such a code fall through and be returned as it is.
        try {
            switch (canvas.getGameAction(key)) {
                case Canvas.UP:
                    return '2';
                case Canvas.DOWN:
                    return '8';
                case Canvas.LEFT:
                    return '4';
                case Canvas.RIGHT:
                    return '6';
                case Canvas.FIRE:
                    return '5';
                default:
                    break;
            }
        } catch (IllegalArgumentException ignored) {
        }
        // A code with no game action comes back unchanged, so callers that switch on '2', '4',
        // '5', '6' or '8' simply ignore it.
        return key;
    }

    // --- Softkey commands ---

    /** Defines command cmd with the label text textId. The icon and kind are not drawn. */
    public static void defineCommand(final int cmd, final int textId, final Image icon, final int kind) {
        // The label is read from the current locale when the command is defined; a later setLocale
        // does not change it.
        commandLabels[cmd] = text(textId);
    }

    public static void setCommandLabel(final int cmd, final String label) {
        commandLabels[cmd] = label;
    }

    /** Puts command cmd on side 0 (left) or 1 (right). */
    public static void setSoftkey(final int cmd, final int side) {
        // side must be 0 or 1; any other index throws.
        softkeys[side] = cmd;
    }

    public static void clearSoftkeys() {
        softkeys[0] = -1;
        softkeys[1] = -1;
    }

    /** A full-screen component takes the screen: it is left with Back on the right softkey. */
    public static void componentShown() {
        // Command 5 is the one MenuPanel.leftWithBack treats as leaving a page.
        clearSoftkeys();
        setSoftkey(5, 1);
    }

    /** The menu takes the screen back and puts up its own softkeys. */
    public static void menuShown() {
        // Only clears; the menu panel's activate() then puts up its own left and right commands.
        clearSoftkeys();
    }

    /**
     * 0 for the left softkey, 1 for the right and -1 for any other code.
     */
    static int softkeySide(final int keyCode) {
        if (keyCode == LEFT_SOFTKEY) {
            return 0;
        }
        return keyCode == RIGHT_SOFTKEY ? 1 : -1;
    }

    static int softkeyCommand(final int side) {
        return softkeys[side];
    }

    // --- Texts and locales ---

    public static String[][] getLocales() {
        // Built on the first call by loading each locale file in full and keeping two texts from
        // each; an id missing from a file leaves null in its entry.
        if (locales == null) {
            locales = new String[LOCALE_FILES.length][];
            for (int i = 0; i < LOCALE_FILES.length; i++) {
                final Hashtable localeTexts = loadTexts(i);
                // The keys are Integer objects, which compare by value, so they find the entries
                // that loadTexts stored with Integer.valueOf.
                locales[i] = new String[]{(String) localeTexts.get(new Integer(LOCALE_NAME)),
                        (String) localeTexts.get(new Integer(SELECT_WORD))};
            }
        }
        return locales;
    }

    public static int getLocale() {
        return locale;
    }

    public static void setLocale(final int newLocale) {
        // An out-of-range index is ignored, so the current locale and its texts stay in place.
        if (newLocale >= 0 && newLocale < LOCALE_FILES.length) {
            locale = newLocale;
            texts = loadTexts(newLocale);
        }
    }

    public static String text(final int id) {
        // A call made before any setLocale loads locale 0's texts.
        if (texts == null) {
            texts = loadTexts(locale);
        }
        final String text = (String) texts.get(new Integer(id));
        // A missing id gives "" rather than null, so callers can draw or concatenate the result
        // directly.
        return text == null ? "" : text;
    }

    /** Fills {0}, {1} ... in pattern with args. */
    public static String format(final String pattern, final String[] args) {
        final StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < pattern.length()) {
            final int close = pattern.indexOf('}', i);
            // For "{1} of {0}" with args {"a", "b"}: at i = 0 close is 2, "1" parses, "b" is
            // appended and i jumps to 3; the literal " of " follows, then "{0}" gives "a", for "b
            // of a". "{}" fails close > i + 1 and is copied as text.
            if (pattern.charAt(i) == '{' && close > i + 1) {
                // A non-numeric index such as "{x}" throws NumberFormatException and an index past
                // args throws ArrayIndexOutOfBoundsException; both are RuntimeExceptions, so the
                // '{' is copied literally and scanning goes on.
                try {
                    out.append(args[Integer.parseInt(pattern.substring(i + 1, close))]);
                    i = close + 1;
                    continue;
                } catch (RuntimeException notAPlaceholder) {
                }
            }
            out.append(pattern.charAt(i));
            i++;
        }
        return out.toString();
    }

    /** Reads a locale file: one "id=text" a line. */
    private static Hashtable loadTexts(final int index) {
        // A missing file yields an empty table, so text() then returns "" for every id.
        final Hashtable table = new Hashtable();
        final byte[] data = read("/lang/" + LOCALE_FILES[index] + ".txt");
        if (data == null) {
            return table;
        }
        String all;
        try {
            // Falls back to the platform's default encoding if UTF-8 is not supported.
            all = new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            all = new String(data);
        }
        int start = 0;
        while (start < all.length()) {
            // The last line needs no trailing newline; trim removes a '\r' left by CRLF line ends
            // as well as surrounding spaces.
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            final String line = all.substring(start, end).trim();
            final int eq = line.indexOf('=');
            // eq > 0 skips lines with no '=' or an empty id; only the first '=' splits, so a text
            // may contain '='. The id must be exactly digits: "5 =x" throws in Integer.valueOf and
            // the line is skipped. With a duplicate id the later line wins, because put replaces
            // the earlier entry.
            if (eq > 0) {
                try {
                    table.put(Integer.valueOf(line.substring(0, eq)), line.substring(eq + 1));
                } catch (NumberFormatException ignored) {
                }
            }
            start = end + 1;
        }
        return table;
    }

    // --- Resources: an id is (file << 16) | entry, stored as /{file}/{entry}.{type} ---

    private static String path(final int id, final String type) {
        // For example, file 2 and entry 5 give id 0x20005, and with ".png" the name is "/2/5.png".
        return "/" + (id >> 16) + "/" + (id & 0xFFFF) + type;
    }

    public static Image image(final int id) {
        try {
            // Any failure, a missing resource included, gives null instead of an exception.
            return Image.createImage(path(id, ".png"));
        } catch (Exception absent) {
            return null;
        }
    }

    public static byte[] data(final int id) {
        // Read raw as bytes; GameView loads its level text through this.
        return read(path(id, ".txt"));
    }

    private static byte[] read(final String name) {
        final InputStream in = Framework.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            final byte[] buffer = new byte[512];
            int n;
            // Reads in 512-byte chunks until read reports no more data; the output stream grows as
            // needed.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    // --- Records ---

    public static byte[] readRecord(final String name) {
        // The store is opened without being created, so a missing store throws and gives null.
        try {
            final RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // Only record 1 is used; the first record added to a new store gets id 1, which
                // writeRecord relies on too.
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                // Closed in finally, so the store is closed even when getRecord throws.
                store.closeRecordStore();
            }
        } catch (Exception none) {
            return null;
        }
    }

    public static void writeRecord(final String name, final byte[] data) {
        try {
            // Creates the store if it is missing; the first write adds a record, and later writes
            // overwrite record 1, so each store holds one value. Any failure is silently dropped.
            final RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
    }

    public static void writeRecord(final String name, final byte[] data, final int unused) {
        writeRecord(name, data);
    }

    // --- Music ---

    /** Plays a music resource, loops times (-1 for ever), while music is on. */
    public static void playMusic(final int id, final int loops) {
        // Any current music is stopped first, even when music is off, so at most one player
        // exists.
        stopMusic();
        if (musicLevel == 0) {
            return;
        }
        try {
            // Any failure to create or start the player, an absent resource included, leaves no
            // player and silence.
            player = Manager.createPlayer(Framework.class.getResourceAsStream(path(id, ".mid")), "audio/midi");
            player.setLoopCount(loops);
            player.start();
        } catch (Throwable noSound) {
            player = null;
        }
    }

    public static void stopMusic() {
        if (player != null) {
            try {
                // Errors from close are ignored so that player is always cleared.
                player.close();
            } catch (Throwable ignored) {
            }
            player = null;
        }
    }

    /** Music level, 0 (off) to 3. */
    public static void setMusicLevel(final int level) {
        // Setting 0 stops the current music; raising the level again does not restart it, the next
        // playMusic does.
        musicLevel = level;
        if (level == 0) {
            stopMusic();
        }
    }

    /** Sound effect level, 0 (off) to 3. This build has no sound effects, so it sets nothing. */
    public static void setSoundLevel(final int level) {
    }

    // --- Options and components ---

    /** Application property "Option-n" from the JAD or manifest, or null. */
    public static String option(final int n) {
        // For example, n = 1 reads the property "Option-1".
        return midlet.getAppProperty("Option-" + n);
    }

    public static Store createStore() {
        return new Store();
    }

    public static Promotion createPromotion() {
        return new Promotion();
    }
}
