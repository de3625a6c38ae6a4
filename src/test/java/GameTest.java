/*
 * Plays whole flows on the emulated phone through Phone, moving between screens by their ids and
 * reading the game's private fields by reflection. It covers a career shot and its saved progress,
 * two players, a random level and a typed cheat. Every test begins with a fresh start to the main
 * menu, so none depends on records left by another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The three play modes and the cheat, played through the started game. */
public class GameTest {

    /**
     * The tests read index 0 of cellScore after playing the first shot.
     */
    private static short[] bestScores() throws Exception {
        return (short[]) Phone.gameField("cellScore");
    }

    private static int unlocked() throws Exception {
        return ((Integer) Phone.gameField("unlocked")).intValue();
    }

    @Test
    public void careerShotOpensTheNextShotAndTheProgressSurvivesARestart() throws Exception {
        Phone.toMainMenu();
        Phone.toFirstShot();
        Phone.shoot();
        Phone.waitFor(37);
        Phone.press(Phone.LEFT_SOFTKEY);
        Phone.waitFor(14);
        assertEquals(1, unlocked());
        // A straight goal with the first shot stores 500 as that shot's best score.
        assertEquals(500, bestScores()[0]);
        // Back on screen 14, panel 14 has its highlight on slot 1.
        assertEquals(1, ((MenuPanel[]) Phone.gameField("panels"))[14].selected);

        // start(false) keeps the record files, so unlocked and the best score must come back from
        // storage after the restart.
        Phone.start(false);
        assertEquals(1, unlocked());
        assertEquals(500, bestScores()[0]);
    }

    @Test
    public void twoPlayersEachPlayTheShotThenTheStandingsAreShown() throws Exception {
        Phone.toMainMenu();
        Phone.choose(1);
        Phone.waitFor(11);
        Phone.choose(1);
        Phone.waitFor(13);
        Phone.choose(0);
        // Each pass first checks that round names the current player, 0 and then 1, before that
        // player shoots.
        for (int player = 0; player < 2; player++) {
            Phone.waitFor(33);
            assertEquals(player, ((Integer) Phone.gameField("round")).intValue());
            Phone.press(Phone.LEFT_SOFTKEY);
            Phone.waitFor(36);
            Phone.shoot();
        }
        Phone.waitFor(37);
        final int[] totals = (int[]) Phone.gameField("totalScore");
        // Both players scored the straight goal, so each total is 500.
        assertEquals(500, totals[0]);
        assertEquals(500, totals[1]);
        Phone.press(Phone.LEFT_SOFTKEY);
        Phone.waitFor(33);
        assertEquals(1, ((Integer) Phone.gameField("selCol")).intValue());
    }

    @Test
    public void aRandomLevelIsPlayedAndLeadsBackToTheModeMenu() throws Exception {
        Phone.toMainMenu();
        Phone.choose(1);
        Phone.waitFor(11);
        // Slot 3 of the mode menu leads straight to screen 33, without the team, rink and shot
        // choices that career goes through.
        Phone.choose(3);
        Phone.waitFor(33);
        Phone.press(Phone.LEFT_SOFTKEY);
        Phone.waitFor(36);
        Phone.shoot();
        Phone.waitFor(37);
        Phone.press(Phone.LEFT_SOFTKEY);
        Phone.waitFor(11);
    }

    @Test
    public void theCheatOpensEveryLevelAndHashEndsALevelWithoutSaving() throws Exception {
        Phone.toMainMenu();
        Phone.toFirstShot();
        // Typing these digits opens screen 115, after which unlocked reads 99.
        Phone.type("6236377");
        Phone.waitFor(115);
        assertEquals(99, unlocked());
        Phone.press(Phone.LEFT_SOFTKEY);
        Phone.waitFor(36);
        // Pressing '#' during play ends the level at once: screen 34 shows with 1000 in state slot
        // 30, yet no DCGGmS record exists on the fresh phone.
        Phone.press('#');
        Phone.waitFor(34);
        assertEquals(1000, GameView.state[30]);
        assertNull(Framework.readRecord("DCGGmS"));
    }
}
