/*
 * Unlocks the debug keys, starts a quick match, pauses and presses '0' (48) to end the half-inning
 * at once. Key 5 then steps past the line score and the next screen, and the test checks that the
 * computer now bats with no outs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The debug code, then pause key 0 ends the half-inning: line score, next side. */
public class HalfInningTest {
    @Test
    public void debugZeroEndsTheHalfInning() throws Exception {
        MatchPlay.toMainMenu(true);
        assertTrue((Boolean) GameRunner.get("debugUnlocked"));
        MatchPlay.quickMatch();
        MatchPlay.pause();
        GameRunner.press(48);
        GameRunner.waitFor("the line score", () -> MatchPlay.gs() == 8, 10000);
        assertEquals(2, GameRunner.num("inning"));
        GameRunner.press(53);
        GameRunner.waitFor("coming up", () -> MatchPlay.gs() == 19, 10000);
        GameRunner.press(53);
        MatchPlay.until("the computer's at-bat", () -> MatchPlay.gs() == 22, 30000);
        assertFalse((Boolean) GameRunner.get("isOffense"));
        assertEquals(0, GameRunner.num("outCount"));
    }
}
