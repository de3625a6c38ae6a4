/*
 * Checks the start, pausing and exit by driving the MIDlet in the headless emulator. The first
 * test uses start(true) and then start(false) to show that the language picked on the first start
 * is saved and the language list is skipped afterwards. The others reach play or the main menu and
 * use MicroEmulator's MIDletBridge to pause the MIDlet or to see that it has ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the locale and sound questions, pausing and exit. */
public class StartTest {

    @Test
    public void firstStartAsksLanguageAndSoundAndTheLanguageIsKept() throws Exception {
        Phone.start(true);
        // A phone with no records opens on the language list, screen 1, with English labels.
        assertEquals(1, Phone.screen());
        assertEquals("Select", Phone.softkey(0));
        Phone.press(Phone.DOWN);
        // Moving the highlight to the second language already switches the softkey label, before
        // anything is selected.
        assertEquals("Auswählen", Phone.softkey(0));
        Phone.press(Phone.LEFT_SOFTKEY);
        Phone.waitFor(2);
        assertEquals("Ja", Phone.softkey(0));
        Phone.press(Phone.LEFT_SOFTKEY);
        // No key is pressed while waiting for 20, 21 and then 3, so these screens must pass on
        // their own.
        Phone.waitFor(20);
        Phone.waitFor(21);
        Phone.waitFor(3);
        assertEquals("Beenden", Phone.softkey(1));

        Phone.start(false);
        // After the restart the language list is skipped: the game opens on the sound question,
        // still in German.
        assertEquals(2, Phone.screen());
        assertEquals("Ja", Phone.softkey(0));
    }

    @Test
    public void hidingOrPausingDuringPlayOpensTheInGameMenu() throws Exception {
        Phone.toMainMenu();
        Phone.toFirstShot();
        // Pausing the MIDlet the way the platform would sends the game to screen 0; Fire there
        // resumes play on screen 36.
        MIDletBridge.getMIDletAccess(Framework.midlet).pauseApp();
        Phone.waitFor(0);
        Phone.press(Phone.FIRE);
        Phone.waitFor(36);
        assertEquals("Menu", Phone.softkey(0));
        Phone.press(Phone.LEFT_SOFTKEY);
        Phone.waitFor(0);
        assertEquals("Quit", Phone.softkey(1));
        // Quit in the in-game menu leads back to the main menu, not out of the MIDlet.
        Phone.press(Phone.RIGHT_SOFTKEY);
        Phone.waitFor(3);
    }

    @Test
    public void exitConfirmedWithYesEndsTheMidlet() throws Exception {
        final DCGretzky game = Phone.toMainMenu();
        // The right softkey on the main menu opens screen 19; the right softkey there returns to
        // the main menu, and the left one ends the game.
        Phone.press(Phone.RIGHT_SOFTKEY);
        Phone.waitFor(19);
        Phone.press(Phone.RIGHT_SOFTKEY);
        Phone.waitFor(3);
        Phone.press(Phone.RIGHT_SOFTKEY);
        Phone.waitFor(19);
        Phone.press(Phone.LEFT_SOFTKEY);
        assertTrue(game.exitRequested);
        // The pause gives the MIDlet time to end, after which the emulator's current MIDlet is no
        // longer this one.
        Thread.sleep(500);
        assertTrue(MIDletBridge.getCurrentMIDlet() != Framework.midlet);
    }
}
