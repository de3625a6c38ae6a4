import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.Headless;

/** Test helper: runs the MIDlet in MicroEmulator without a window and presses its keys. */
final class Phone {

    /**
     * Key codes as the canvas receives them. Digits and '#' are passed as their char values.
     */
    static final int LEFT_SOFTKEY = -6;
    static final int RIGHT_SOFTKEY = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;

    /** The emulator keeps its record stores under user.home; the tests keep theirs in target/. */
    private static final File HOME = new File("target/phone-home");

    static {
        // Runs before any emulator class opens a record store, so every store lands under target/.
        System.setProperty("user.home", HOME.getAbsolutePath());
    }

    private Phone() {
    }

    /**
     * Starts the MIDlet as the emulator does, ending the one before, and waits until loading is
     * done: the language list (1) or the sound question (2). A fresh phone has no records and
     * starts in the first locale.
     */
    static DCGretzky start(final boolean fresh) throws Exception {
        // Asks the running instance to exit and gives it 300 ms to stop before the next one
        // starts.
        if (Framework.canvas != null) {
            game().exitRequested = true;
            Thread.sleep(300);
        }
        if (fresh) {
            delete(HOME);
        }
        // Clearing canvas makes the wait below see only the new instance's canvas, not the old
        // one.
        Framework.setLocale(0);
        Framework.canvas = null;
        final Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[]{"--usesystemclassloader", "--rms", "file",
                        "--propertiesjad", "src/main/jad/game.jad", "GameMIDlet"});
            }
        });
        // A daemon thread, so the emulator does not keep the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        final long end = System.currentTimeMillis() + 20000;
        while (Framework.canvas == null || (screen() != 1 && screen() != 2)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not start");
            }
            Thread.sleep(20);
        }
        // Lets the first screen finish setting up before keys arrive.
        Thread.sleep(100);
        return game();
    }

    /** A fresh start in English with sound off, past the splash screens to the main menu. */
    static DCGretzky toMainMenu() throws Exception {
        start(true);
        // Left selects the first language; right then answers no to sound, and holding 5 passes
        // screens 20 and 21.
        press(LEFT_SOFTKEY);
        waitFor(2);
        press(RIGHT_SOFTKEY);
        waitFor(20);
        hold('5', 300);
        waitFor(21);
        hold('5', 300);
        waitFor(3);
        return game();
    }

    /** From the main menu: Play, Career, home team, rink 1, shot 1, past the welcome. */
    static void toFirstShot() throws Exception {
        choose(1);
        waitFor(11);
        choose(0);
        waitFor(15);
        choose(0);
        waitFor(13);
        choose(0);
        waitFor(14);
        choose(0);
        waitFor(33);
        press(LEFT_SOFTKEY);
        waitFor(36);
    }

    /** Shoots straight ahead, waits for the goal message and closes it. */
    static void shoot() throws Exception {
        press(FIRE);
        waitFor(34);
        press(LEFT_SOFTKEY);
    }

    /** Shoots the first shot straight into the goal and follows the result back to the menu. */
    static void playFirstShotAndReturn() throws Exception {
        toFirstShot();
        shoot();
        waitFor(37);
        press(LEFT_SOFTKEY);
        waitFor(14);
        // Backs out until the main menu (3) shows, with no time limit.
        while (screen() != 3) {
            press(RIGHT_SOFTKEY);
        }
    }

    /** Moves the highlight of the current menu panel to slot and selects it. */
    static void choose(final int slot) throws Exception {
        final MenuPanel panel = ((MenuPanel[]) gameField("panels"))[screen()];
        // Presses DOWN at most 12 times. If slot is never reached, FIRE selects whatever is
        // highlighted then.
        for (int i = 0; i < 12 && panel.selected != slot; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    private static void delete(final File file) {
        final File[] children = file.listFiles();
        // children is null when file is missing or not a directory, so plain files are just
        // deleted.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    static DCGretzky game() {
        return (DCGretzky) Framework.canvas;
    }

    static int screen() throws Exception {
        return ((Integer) field(DCGretzky.class, null, "screenId")).intValue();
    }

    /** A private field of the object (or class, when owner is null), read as the tests' window. */
    static Object field(final Class type, final Object owner, final String name) throws Exception {
        final Field field = type.getDeclaredField(name);
        // Needed because the fields are private. owner null reads a static field.
        field.setAccessible(true);
        return field.get(owner);
    }

    static Object gameField(final String name) throws Exception {
        return field(DCGretzky.class, game(), name);
    }

    /** The lines a text page shows, joined by spaces. */
    static String text(final MenuPanel page) throws Exception {
        final Vector lines = (Vector) field(MenuPanel.class, page, "lines");
        final StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            all.append(lines.elementAt(i)).append(' ');
        }
        return all.toString();
    }

    /** Presses and releases a key, then lets the game run a few ticks. */
    static void press(final int key) throws Exception {
        hold(key, 60);
    }

    static void hold(final int key, final int ms) throws Exception {
        game().keyPressed(key);
        Thread.sleep(ms);
        game().keyReleased(key);
        // The 150 ms after release lets the game loop handle the key before the next one.
        Thread.sleep(150);
    }

    static void type(final String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    /** Waits until the game shows screen id, failing after 20 s. */
    static void waitFor(final int id) throws Exception {
        final long end = System.currentTimeMillis() + 20000;
        while (screen() != id) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected screen " + id + " but it is " + screen());
            }
            Thread.sleep(20);
        }
        // Lets the screen finish setting up before the test goes on.
        Thread.sleep(150);
    }

    /** The label of the softkey on side 0 (left) or 1 (right), or null. */
    static String softkey(final int side) throws Exception {
        final int cmd = Framework.softkeyCommand(side);
        // A negative command means nothing is shown on that side.
        return cmd < 0 ? null : ((String[]) field(Framework.class, null, "commandLabels"))[cmd];
    }
}
