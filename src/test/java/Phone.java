import java.lang.reflect.Field;

import org.microemu.app.Headless;

/** Test helper: runs the MIDlet in MicroEmulator without a window and presses its keys. */
final class Phone {

    static final int LEFT_SOFTKEY = -6;
    static final int RIGHT_SOFTKEY = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;

    private Phone() {
    }

    /** Starts the MIDlet as the emulator does and waits for its first screen after loading. */
    static DCGretzky start() throws Exception {
        f.canvas = null;
        final Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
                        "--propertiesjad", "src/main/jad/game.jad", "GameMIDlet"});
            }
        });
        host.setDaemon(true);
        host.start();
        final long end = System.currentTimeMillis() + 20000;
        while (f.canvas == null || screen() == 120) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not start");
            }
            Thread.sleep(20);
        }
        return game();
    }

    static DCGretzky game() {
        return (DCGretzky) f.canvas;
    }

    static int screen() throws Exception {
        return intField("screenId");
    }

    static int intField(final String name) throws Exception {
        final Field field = DCGretzky.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(field.getType().isPrimitive() && java.lang.reflect.Modifier.isStatic(field.getModifiers())
                ? null : game());
    }

    /** Presses and releases a key, then lets the game run two ticks. */
    static void press(final int key) throws Exception {
        game().keyPressed(key);
        Thread.sleep(60);
        game().keyReleased(key);
        Thread.sleep(120);
    }

    static void hold(final int key, final int ms) throws Exception {
        game().keyPressed(key);
        Thread.sleep(ms);
        game().keyReleased(key);
        Thread.sleep(60);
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
        Thread.sleep(100);
    }

    /** The text of the softkey on side 0 (left) or 1 (right). */
    static String softkey(final int side) throws Exception {
        final int cmd = f.softkeyCommand(side);
        if (cmd < 0) {
            return null;
        }
        final Field labels = f.class.getDeclaredField("commandLabels");
        labels.setAccessible(true);
        return ((String[]) labels.get(null))[cmd];
    }
}
