import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Swing at the pitch, put the ball in play, the play runs to the next at-bat. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattingTest {
    static boolean in(int... states) {
        int gs = MatchPlay.gs();
        return Arrays.stream(states).anyMatch(s -> s == gs);
    }

    @BeforeClass
    public static void quickMatch() throws Exception {
        MatchPlay.toMainMenu(true);
        MatchPlay.quickMatch();
    }

    /** Swings at the next pitch and waits up to 2.5 s for the bat to meet the ball. */
    static boolean swingAndHit() throws Exception {
        MatchPlay.swing();
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            // Game states reached once the bat meets the ball.
            if (in(13, 4, 5)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for the ball in play on the field, then for the end of the play: next batter or side out. */
    static void playToItsEnd() throws Exception {
        MatchPlay.until("live play", () -> in(5), 5000);
        MatchPlay.until("the end of the play", () -> in(6, 20, 14, 8, 15), 40000);
    }

    /** The stats row of the batter now up. */
    static short[] batter() {
        return ((short[][]) GameRunner.get("playerStats"))[MatchPlay.actor(10, "dataIndex")];
    }

    @Test
    public void a_swingPutsTheBallInPlay() throws Exception {
        short[] batter = null;
        int atBats = 0;
        // a foul is played too, but records no at-bat: swing again
        for (int i = 0; i < 15 && (batter == null || batter[19] == atBats); i++) {
            MatchPlay.toAtBat();
            if (swingAndHit()) {
                batter = batter();
                atBats = batter[19];
                playToItsEnd();
            }
        }
        assertTrue("no fair ball in 15 swings", batter != null && batter[19] > atBats);
        // a third out, an out, a runner, or a home run's run
        assertTrue(in(14, 8) || GameRunner.num("outCount") > 0 || ((Object[]) GameRunner.get("players"))[12] != null
                || ((short[]) GameRunner.get("teamRuns"))[0] > 0);
    }

    /** With a run already in the half-inning, a fair ball on which nobody scores drives in no run. */
    @Test
    public void b_theBatterDrivesInOnlyTheRunsOfHisPlay() throws Exception {
        byte[] lineScore = (byte[]) GameRunner.get("lineScore");
        int rbi = -1;
        for (int i = 0; i < 15 && rbi < 0; i++) {
            MatchPlay.toAtBat();
            MatchPlay.pause();
            // The run put on the board first lets a play on which nobody scores be told apart by
            // an unchanged line score.
            GameRunner.press(42); // debug *: a run for the batting side
            GameRunner.press(GameRunner.BACK);
            if (swingAndHit()) {
                int half = (Integer) GameRunner.game.getMethod("currentHalfInningIndex").invoke(null);
                short[] batter = batter();
                int atBats = batter[19], driven = batter[25], score = lineScore[half];
                playToItsEnd();
                // Only a counted at-bat with no new run is judged; stat 25 is runs batted in.
                if (batter[19] > atBats && lineScore[half] == score) {
                    rbi = batter[25] - driven;
                }
            }
        }
        assertEquals("the RBI of a fair ball on which nobody scored", 0, rbi);
    }
}
