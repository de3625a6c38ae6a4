/*
 * Drives GameView directly, without the emulator, through small levels of file 40 and checks the
 * rules of a shot by reading the shared static GameView.state array once play ends. Each test
 * loads one level, feeds input masks in 20 ms steps and expects play to return 11 when the level
 * ends. Slot 23 is then compared with the number of shots taken and slot 30 with the points.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of a shot, on small rinks from the test resources (file 40). */
public class GameRulesTest {

    private static final int FIRE = 0x400;
    private static final int LESS_POWER = 0x20;

    private final GameView game = new GameView(0, 0, 176, 220);

    private void load(final int entry) {
        // (40 << 16) | entry puts file 40 in the upper half and the level entry in the low 16
        // bits, so entry 1 gives 0x280001.
        game.setLevel(0, 1, 0, (40 << 16) | entry, 0);
        // loadNext is called until it reports 11, so the level is fully loaded before any step is
        // played.
        while (game.loadNext() < 11) {
            continue;
        }
    }

    /** Plays up to steps steps of 20 ms; 11 when the level ended. */
    private int play(final int inputMask, final int steps) {
        for (int i = 0; i < steps; i++) {
            // Returns as soon as a step ends the level, so no step runs on a finished level; 0
            // means the level was still going after every step.
            if (game.play(inputMask, 20) == 11) {
                return 11;
            }
        }
        return 0;
    }

    @Test
    public void aGoalWithTheFirstShotScoresTheFullRating() {
        load(0);
        // One step with FIRE takes the shot; the 1000 following steps are 20 s of game time for
        // the puck to score or stop.
        play(FIRE, 1);
        assertEquals(11, play(0, 1000));
        assertEquals(1, GameView.state[23]);
        // One shot earns 300, the full rating, and slot 48 must hold the same 300.
        assertEquals(300, GameView.state[30]);
        assertEquals(300, GameView.state[48]);
    }

    @Test
    public void eachFurtherShotCostsPoints() {
        load(0);
        // Holding LESS_POWER for 23 steps lowers the power, so this first shot falls short and
        // play still returns 0 after 1000 steps.
        play(LESS_POWER, 23);
        play(FIRE, 1);
        assertEquals(0, play(0, 1000));
        play(FIRE, 1);
        assertEquals(11, play(0, 1000));
        assertEquals(2, GameView.state[23]);
        // With two shots the points fall from the 300 of a first-shot goal to 200, so the extra
        // shot cost 100.
        assertEquals(200, GameView.state[30]);
    }

    @Test
    public void thePuckBouncesOffTheBoardsIntoAGoalBehindIt() {
        load(1);
        play(FIRE, 1);
        assertEquals(11, play(0, 1000));
        assertEquals(1, GameView.state[23]);
    }

    @Test
    public void theLevelEndsWithoutPointsWhenTheLastAllowedShotComesToRest() {
        load(2);
        play(FIRE, 1);
        assertEquals(0, play(0, 1000));
        play(FIRE, 1);
        assertEquals(11, play(0, 1000));
        assertEquals(2, GameView.state[23]);
        // The second shot is the last one allowed here; it stops short, so the level ends with 0
        // in slot 30.
        assertEquals(0, GameView.state[30]);
    }
}
