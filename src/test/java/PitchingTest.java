/*
 * Starts a quick match and uses the pause menu's debug key 7 so the player pitches. It then picks,
 * aims and throws a pitch and checks that the match moves on to one of the states a pitch can end
 * in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** On defence, pick a pitch type, aim it and throw it with 5. */
public class PitchingTest {
    @Test
    public void pitchIsChosenAimedAndThrown() throws Exception {
        MatchPlay.toMainMenu(true);
        MatchPlay.quickMatch();
        MatchPlay.pause();
        GameRunner.press(55); // debug 7: swap offence and defence
        MatchPlay.toGs(22);
        byte[] enabled = (byte[]) GameRunner.get("pitchWeights");
        // The keys 2, 6, 4 and 8 stand for pitch types 0 to 3, and the first type with a nonzero
        // weight is used; if only the third is enabled, k is 2 and key 52 is pressed.
        int[] keys = {50, 54, 52, 56};
        int k = 0;
        while (enabled[k] == 0) {
            k++;
        }
        GameRunner.press(keys[k]);
        MatchPlay.toGs(25);
        // Actor 0's state is expected to hold the chosen index plus one, so k of 2 gives state 3.
        assertEquals(k + 1, MatchPlay.actor(0, "state"));
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(53);
        MatchPlay.until("the pitch", () -> MatchPlay.gs() == 1, 5000);
        MatchPlay.until("the pitch's result", () -> MatchPlay.gs() != 1, 15000);
        assertTrue(MatchPlay.gs() == 26 || MatchPlay.gs() == 13 || MatchPlay.gs() == 4 || MatchPlay.gs() == 5
                || MatchPlay.gs() == 21 || MatchPlay.gs() == 22);
    }
}
