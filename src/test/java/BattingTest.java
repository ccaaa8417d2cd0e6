import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** Swing at the pitch, put the ball in play, the play runs to the next at-bat. */
public class BattingTest {
    static boolean in(int... states) {
        int gs = MatchPlay.gs();
        return Arrays.stream(states).anyMatch(s -> s == gs);
    }

    @Test
    public void swingPutsTheBallInPlay() throws Exception {
        MatchPlay.toMainMenu(false);
        MatchPlay.quickMatch();
        boolean hit = false;
        for (int i = 0; i < 15 && !hit; i++) {
            MatchPlay.toGs(7);
            MatchPlay.swing();
            long end = System.currentTimeMillis() + 2500;
            while (!hit && System.currentTimeMillis() < end) {
                hit = in(13, 4, 5);
                Thread.sleep(20);
            }
        }
        assertTrue("no contact in 15 swings", hit);
        // the ball is in play on the field, then the play ends: next batter or side out
        MatchPlay.until("live play", () -> in(5), 5000);
        MatchPlay.until("the end of the play", () -> in(6, 20, 14, 8, 15), 40000);
        // a third out, an out, a runner, or a home run's run
        assertTrue(in(14, 8) || GameRunner.num("outCount") > 0 || ((Object[]) GameRunner.get("players"))[12] != null
                || ((short[]) GameRunner.get("teamRuns"))[0] > 0);
    }
}
