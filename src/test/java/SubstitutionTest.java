import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Job 21: a pinch hitter from the pause menu takes the batter's place in the lineup. */
public class SubstitutionTest {
    @Test
    public void pinchHitterReplacesTheBatter() throws Exception {
        MatchPlay.toMainMenu(false);
        MatchPlay.quickMatch();
        // at the at-bat set-up, with the count still 0-0
        GameRunner.waitFor("the at-bat set-up", () -> MatchPlay.gs() == 20, 10000);
        GameRunner.press(GameRunner.MENU);
        GameRunner.waitFor("the pause menu", () -> MatchPlay.gs() == 30, 5000);
        int slot = GameRunner.num("animationData", 0);
        byte batter = ((byte[][]) GameRunner.get("lineupOrder"))[0][slot];
        byte bench = ((byte[][]) GameRunner.get("benchOrder"))[0][0];
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitFor("the pinch-hitter list", () -> MatchPlay.gs() == 31, 5000);
        GameRunner.press(GameRunner.SELECT); // the batter
        GameRunner.press(GameRunner.SELECT); // the first bench player
        GameRunner.press(GameRunner.DOWN); // "yes"
        GameRunner.press(GameRunner.SELECT);
        assertEquals(bench, ((byte[][]) GameRunner.get("lineupOrder"))[0][slot]);
        assertNotEquals(bench, ((byte[][]) GameRunner.get("benchOrder"))[0][0]);
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitFor("the pause menu", () -> MatchPlay.gs() == 30, 5000);
        GameRunner.press(GameRunner.BACK);
        // the new batter is announced, then the at-bat starts again
        GameRunner.waitFor("the notice", () -> MatchPlay.gs() == 39, 5000);
        GameRunner.press(53);
        MatchPlay.toGs(7);
        assertEquals(bench, (byte) (MatchPlay.actor(10, "dataIndex")));
        assertNotEquals(batter, bench);
    }
}
