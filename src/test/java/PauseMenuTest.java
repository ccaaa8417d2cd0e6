/*
 * Checks the pause menu by driving a quick match with key presses. The match is paused and resumed
 * with BACK, then paused again. The cursor is moved to the second-to-last row and selected, and
 * the following prompt is confirmed, which must lead to main menu screen 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** MENU pauses the match; BACK resumes; MAIN MENU with yes leaves the match. */
public class PauseMenuTest {
    @Test
    public void pauseMenuResumesAndQuitsToMainMenu() throws Exception {
        MatchPlay.toMainMenu(false);
        MatchPlay.quickMatch();
        MatchPlay.pause();
        String[] rows = (String[]) GameRunner.get("menuRowLabels");
        assertTrue(rows.length >= 4);
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitFor("resume", () -> MatchPlay.gs() == 7, 5000);

        MatchPlay.pause();
        // The main menu row is taken as the second to last, so with five rows the cursor goes down
        // three times from row 0.
        int mainMenuRow = ((String[]) GameRunner.get("menuRowLabels")).length - 2;
        for (int i = 0; i < mainMenuRow; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        assertEquals(mainMenuRow, GameRunner.num("menuCursor", 0));
        GameRunner.press(GameRunner.SELECT);
        // DOWN then SELECT picks the second answer of the confirmation prompt.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(2, 2);
    }
}
