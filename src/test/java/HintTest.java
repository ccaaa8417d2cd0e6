import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The first at-bat shows its hint once; 5 closes it and play goes on. */
public class HintTest {
    @Test
    public void firstAtBatHintClosesWithFive() throws Exception {
        MatchPlay.toMainMenu(false);
        MatchPlay.quickMatch();
        // waitFor is used rather than MatchPlay.until, because until would close the hint before
        // it could be seen.
        GameRunner.waitFor("the hint", () -> MatchPlay.gs() == 16, 30000);
        assertEquals(7, GameRunner.num("hintParams", 4));
        GameRunner.press(53);
        GameRunner.waitFor("the at-bat", () -> MatchPlay.gs() == 7, 5000);
        // shown once: the at-bat goes on without it
        Thread.sleep(3000);
        assertEquals(7, MatchPlay.gs());
    }
}
