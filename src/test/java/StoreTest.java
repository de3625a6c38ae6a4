/*
 * Opens the store, scores, info and offers screens from the main menu and reads their MenuPanel
 * pages by reflection to check what they show. The first test plays one shot beforehand, so the
 * total of best scores is 500.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The store, scores, info and promotion screens opened from the main menu. */
public class StoreTest {

    @Test
    public void storeAndScoresShowTheTotalOfBestScoresAndTheAwardPoints() throws Exception {
        Phone.toMainMenu();
        Phone.playFirstShotAndReturn();
        Phone.choose(2);
        Phone.waitFor(110);
        final String store = Phone.text((MenuPanel) Phone.field(Store.class, Phone.gameField("store"), "page"));
        assertTrue(store, store.indexOf("Total score: 500") >= 0);
        // The award line must appear, which Store only does when option 3 is set, and its value
        // must not be 0.
        assertTrue(store, store.indexOf("Award points: 0") < 0 && store.indexOf("Award points: ") >= 0);
        Phone.press(Phone.RIGHT_SOFTKEY);
        Phone.waitFor(3);
        Phone.choose(5);
        Phone.waitFor(112);
        // ScoresScreen keeps its page in a static field, so null is passed as the owner.
        final String scores = Phone.text((MenuPanel) Phone.field(ScoresScreen.class, null, "page"));
        assertTrue(scores, scores.indexOf("Total score: 500") >= 0);
        Phone.press(Phone.RIGHT_SOFTKEY);
        Phone.waitFor(3);
    }

    @Test
    public void infoScrollsAndTheOffersStandInReturnsOnAnyKey() throws Exception {
        Phone.toMainMenu();
        Phone.choose(4);
        Phone.waitFor(111);
        final MenuPanel page = (MenuPanel) Phone.field(InfoScreen.class, null, "page");
        Phone.press(Phone.DOWN);
        // A single press of Down must move the info page's scroll offset above 0.
        assertTrue(((Integer) Phone.field(MenuPanel.class, page, "scroll")).intValue() > 0);
        Phone.press(Phone.RIGHT_SOFTKEY);
        Phone.waitFor(3);
        Phone.choose(0);
        Phone.waitFor(113);
        // On screen 113 any key leads back to the main menu; '1' is the key used here.
        Phone.press('1');
        Phone.waitFor(3);
    }
}
