import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The match ends (debug 1: the player's side wins), shows the result, back to the menu. */
public class GameOverTest {
    @Test
    public void winEndsTheMatchAndReturnsToTheMainMenu() throws Exception {
        MatchPlay.toMainMenu(true);
        MatchPlay.quickMatch();
        MatchPlay.pause();
        // 49 is '1', the pause menu's debug key for a win by the player's side.
        GameRunner.press(49);
        GameRunner.waitFor("the win scene", () -> MatchPlay.gs() == 17, 10000);
        assertTrue(GameRunner.num("teamRuns", 0) > GameRunner.num("teamRuns", 1));
        Thread.sleep(1000);
        GameRunner.press(53);
        GameRunner.waitState(2, 2);
        // a second match starts cleanly
        MatchPlay.quickMatch();
        MatchPlay.toGs(7);
    }
}
