/*
 * Starts playoffs-only mode and checks that the first round of the bracket holds eight different
 * teams, the player's among them. It simulates days until the hub no longer offers SIMULATE DAY,
 * then visits the bracket and series screens. Finally it leaves to the main menu and continues,
 * checking that the round is kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Playoffs-only mode: setup, the 8-team bracket played out day by day, bracket and series screens, continue. */
public class PlayoffsTest {
    @Test
    public void playoffsArePlayedOutAndShownInBracketAndSeries() throws Exception {
        GameRunner.toMainMenu(true);
        SeasonSteps.startNew(3);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 20);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 24);
        assertEquals(3, GameRunner.num("gameMode"));
        byte[][][][] bracket = (byte[][][][]) GameRunner.get("playoffBracket");
        // Each first-round series keeps its two team ids in series[0][0] and series[0][1]; seen
        // has one slot per team id, so each team is counted once and four series give 8.
        boolean[] seen = new boolean[30];
        int teams = 0;
        for (byte[][] series : bracket[0])
            for (int side = 0; side < 2; side++)
                if (!seen[series[0][side]]) {
                    seen[series[0][side]] = true;
                    teams++;
                }
        assertEquals(8, teams);
        assertTrue(seen[GameRunner.num("userTeam")]);
        // Needing more than 19 days fails the test instead of letting the loop run on.
        for (int day = 0; SeasonSteps.hubHas("SIMULATE DAY"); day++) {
            assertTrue(day < 19);
            SeasonSteps.simulateDay();
        }
        assertEquals(3, GameRunner.num("playoffRound"));
        SeasonSteps.hubRow("PLAYOFFS BRACKET");
        GameRunner.waitState(3, 51);
        GameRunner.press(GameRunner.BACK);
        SeasonSteps.hubRow("SERIES");
        GameRunner.waitState(3, 53);
        GameRunner.press(GameRunner.RIGHT);
        // RIGHT on the series screen moves its first cursor from 0 to 1.
        assertEquals(1, GameRunner.num("menuCursor", 0));
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(3, 24);
        GameRunner.press(GameRunner.BACK);
        // Main menu item 3 with a playoff under way opens screen 55, where SELECT continues back
        // at the hub.
        GameRunner.mainMenu(3);
        GameRunner.waitState(2, 55);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 24);
        assertEquals(3, GameRunner.num("playoffRound"));
    }
}
