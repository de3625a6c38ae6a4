/*
 * Walks from the main menu into options, help and about, pressing keys through Phone and checking
 * fields, the locale and softkey labels afterwards. The options test first plays one shot so that
 * the progress reset has a best score and an opened shot to clear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's sub-screens: options, help and about. */
public class MenuTest {

    @Test
    public void optionsToggleSoundSwitchLanguageAndResetProgress() throws Exception {
        Phone.toMainMenu();
        Phone.playFirstShotAndReturn();
        Phone.choose(3);
        Phone.waitFor(4);
        // toMainMenu answered the sound question with the right softkey, sound off, so one press
        // on slot 3 of screen 4 turns sound on.
        Phone.choose(3);
        assertTrue(((Boolean) Phone.gameField("soundOn")).booleanValue());

        Phone.choose(0);
        // The reset passes screens 18 and 114, each confirmed with the left softkey, before
        // returning to options.
        Phone.waitFor(18);
        Phone.press(Phone.LEFT_SOFTKEY);
        Phone.waitFor(114);
        Phone.press(Phone.LEFT_SOFTKEY);
        Phone.waitFor(4);
        // After the reset, unlocked and the first shot's best score are both back at 0.
        assertEquals(0, ((Integer) Phone.gameField("unlocked")).intValue());
        assertEquals(0, ((short[]) Phone.gameField("cellScore"))[0]);

        Phone.choose(2);
        Phone.waitFor(6);
        // Slot 1 of screen 6 picks locale 1, checked below through the right softkey's German
        // label.
        Phone.choose(1);
        Phone.waitFor(4);
        assertEquals(1, Framework.getLocale());
        assertEquals("Zurück", Phone.softkey(1));
    }

    @Test
    public void helpTopicsAndAboutOpenTheirPagesAndBackReturns() throws Exception {
        Phone.toMainMenu();
        Phone.choose(6);
        Phone.waitFor(5);
        Phone.choose(1);
        Phone.waitFor(8);
        // Phone.text joins the page's lines with spaces, so the phrase is found even when it wraps
        // across two lines.
        assertTrue(Phone.text(((MenuPanel[]) Phone.gameField("panels"))[8]).indexOf("Fire or 5: shoot") >= 0);
        Phone.press(Phone.RIGHT_SOFTKEY);
        Phone.waitFor(5);
        Phone.press(Phone.RIGHT_SOFTKEY);
        Phone.waitFor(3);
        Phone.choose(7);
        Phone.waitFor(10);
        Phone.press(Phone.RIGHT_SOFTKEY);
        Phone.waitFor(3);
    }
}
