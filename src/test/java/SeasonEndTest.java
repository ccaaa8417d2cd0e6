/*
 * Starts a new season and simulates days until end screen 45 appears; this must take no more than
 * 29 days, and currentDay must then read 29. Once bestPitcher is set, it steps through screens 47
 * and 49 to the hub in mode 2. There it simulates the post-season to round 3 within 19 days and
 * opens the bracket screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A 29-day season simulated to its end: summary, pitcher and batter awards, then the post-season played out to its bracket. */
public class SeasonEndTest {
    @Test
    public void seasonEndShowsSummaryAndAwardsThenThePostSeasonIsPlayedOut() throws Exception {
        GameRunner.toMainMenu(true);
        SeasonSteps.startNew(2);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 20);
        GameRunner.press(GameRunner.SELECT);
        // The screen is tested before each day, so reaching 45 after the 29th simulated day ends
        // the loop with day at 29 and passes the bound.
        for (int day = 0; !GameRunner.in(3, 45); day++) {
            assertTrue(day < 29);
            SeasonSteps.simulateDay();
        }
        assertEquals(29, GameRunner.num("currentDay"));
        GameRunner.waitFor("the awards", () -> GameRunner.num("bestPitcher") >= 0, 5000);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 47);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 49);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 24);
        assertEquals(2, GameRunner.num("gameMode"));
        for (int day = 0; SeasonSteps.hubHas("SIMULATE DAY"); day++) {
            assertTrue(day < 19);
            SeasonSteps.simulateDay();
        }
        assertEquals(3, GameRunner.num("playoffRound"));
        SeasonSteps.hubRow("PLAYOFFS BRACKET");
        GameRunner.waitState(3, 51);
    }
}
