import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartAsksLanguageAndSoundThenShowsTheMenu() throws Exception {
        Phone.start();
        assertEquals(1, Phone.screen());
        assertEquals("Select", Phone.softkey(0));
        Phone.press(Phone.DOWN);
        assertEquals("Auswählen", Phone.softkey(0));
        Phone.press(Phone.LEFT_SOFTKEY);
        Phone.waitFor(2);
        assertEquals("Ja", Phone.softkey(0));
        Phone.press(Phone.LEFT_SOFTKEY);
        Phone.waitFor(20);
        Phone.waitFor(21);
        Phone.waitFor(3);
        assertEquals("Beenden", Phone.softkey(1));
        assertNotNull(f.a("DCGSet"));
        assertTrue(f.b() == 1);
    }
}
