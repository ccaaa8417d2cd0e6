import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The match is saved to record 4 when a half-inning ends (gs 19, step 10). */
public class HalfInningSaveTest {

    @Test
    public void endOfHalfInningSavesTheMatch() throws Exception {
        GameRunner.toMainMenu(false);
        // The debug code is typed at the main menu, before the match starts.
        for (int key : new int[] {49, 57, 55, 51, 49, 57, 55, 51}) {
            GameRunner.press(key); // the debug keys, for "0 = end half-inning" in the pause menu
        }
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 8);
        MatchPlay.exhibitionToFirstAtBat();
        GameRunner.press(GameRunner.MENU);
        GameRunner.waitFor("the pause menu", () -> GameRunner.num("gameState") == 30, 5000);
        // 48 is '0', which ends the half-inning.
        GameRunner.press(48);
        GameRunner.waitFor("the inning summary", () -> GameRunner.num("gameState") == 19, 20000);
        // Leaving gs 19 means the half-inning's save has been written.
        GameRunner.waitFor("the next half-inning", () -> GameRunner.num("gameState") != 19, 20000);

        assertTrue((Boolean) GameRunner.game.getMethod("hasSaveSlot", int.class).invoke(null, 4));
        byte[] saved = (byte[]) GameRunner.game.getMethod("readRecord", int.class).invoke(null, 4);
        // the match state follows sideTeams and sideUniforms: runners, inning, outs, balls, strikes,
        // then the fielding and batting side
        assertEquals(2, saved[4 + 3]);
        // Runners take offsets 4+0 to 4+2, so 4+3 is the inning (2 after the first half) and 4+4
        // is the outs (back to 0).
        assertEquals(0, saved[4 + 4]);
        assertEquals(GameRunner.num("fieldingSide"), saved[4 + 7]);
        assertEquals(GameRunner.num("battingSide"), saved[4 + 8]);
        assertTrue((Boolean) GameRunner.game.getMethod("verifySaveData").invoke(null));
    }
}
