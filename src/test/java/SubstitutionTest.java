import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A pinch hitter or a pinch runner from the pause menu takes his man's place in the lineup. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SubstitutionTest {
    /**
     * Tests run in name order and share one match: this one starts it, the next continues it, and
     * the last backs out of the next one's menus.
     */
    @Test
    public void pinchHitterReplacesTheBatter() throws Exception {
        GameRunner.toMainMenu(false); // no sound: here a started sound never ends, and the next match's intro waits for it
        MatchPlay.quickMatch();
        // at the at-bat set-up, with the count still 0-0
        GameRunner.waitFor("the at-bat set-up", () -> MatchPlay.gs() == 20, 10000);
        GameRunner.press(GameRunner.MENU);
        GameRunner.waitFor("the pause menu", () -> MatchPlay.gs() == 30, 5000);
        int slot = GameRunner.num("battingOrderPos", 0);
        // Kept so the last check can show that the bench player is someone new.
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
        // The substitute must also leave the bench list.
        assertNotEquals(bench, ((byte[][]) GameRunner.get("benchOrder"))[0][0]);
        // One BACK returns to the pause menu, and the second resumes play.
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitFor("the pause menu", () -> MatchPlay.gs() == 30, 5000);
        GameRunner.press(GameRunner.BACK);
        // the new batter is announced, then the at-bat starts again
        GameRunner.waitFor("the notice", () -> MatchPlay.gs() == 39, 5000);
        GameRunner.press(53);
        MatchPlay.toGs(7);
        assertEquals(bench, (byte) (MatchPlay.actor(10, "dataIndex")));
        // If these were equal, the check above would pass without any swap.
        assertNotEquals(batter, bench);
    }

    /** The runner listed first, on second base with slot 12 empty, is replaced in his own batting slot. */
    @Test
    public void runnerListedFirstIsReplacedInHisBattingSlot() throws Exception {
        MatchPlay.toGs(7);
        Class<?> actor = GameRunner.game.getClassLoader().loadClass("Actor");
        java.lang.reflect.Constructor<?> runner = actor.getConstructor(int.class, int.class, int.class, int.class, int.class,
                boolean.class, boolean.class);
        runner.newInstance(12, 0, 0, 1, 0, true, true); // slot 12, which is then left empty
        Object second = runner.newInstance(12, 0, 0, 2, 0, true, true); // slot 13
        ((Object[]) GameRunner.get("players"))[12] = null;
        // One runner, to match what is left on the field.
        actor.getField("runnersOnField").setInt(null, 1);
        int batterSlot = GameRunner.num("battingOrderPos", 0);
        // Three slots after the batter, wrapping at 9 (slot 7 gives 1), so never the batter's own
        // slot.
        int slot = (batterSlot + 3) % 9;
        actor.getField("battingSlot").setInt(second, slot);
        // The runner becomes the player already listed in that slot.
        actor.getField("dataIndex").setInt(second, ((byte[][]) GameRunner.get("lineupOrder"))[0][slot]);
        byte batter = ((byte[]) GameRunner.get("lineupCard"))[batterSlot];
        byte bench = ((byte[][]) GameRunner.get("benchOrder"))[0][0];
        MatchPlay.pause();
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitFor("the pinch-runner list", () -> MatchPlay.gs() == 33, 5000);
        GameRunner.press(GameRunner.SELECT); // the runner on second
        GameRunner.press(GameRunner.SELECT); // the first bench player
        GameRunner.press(GameRunner.DOWN); // "yes"
        GameRunner.press(GameRunner.SELECT);
        assertEquals(bench, ((byte[][]) GameRunner.get("lineupOrder"))[0][slot]);
        assertEquals(bench, ((byte[]) GameRunner.get("lineupCard"))[slot]);
        assertEquals(batter, ((byte[]) GameRunner.get("lineupCard"))[batterSlot]);
        assertEquals(bench, actor.getField("dataIndex").getInt(second));
    }

    /** A new match from the main menu: after a called ball the count is no longer 0-0, and no pinch hitter is offered. */
    @Test
    public void theCountAfterACalledBallOffersNoPinchHitter() throws Exception {
        // Backs out of whatever the previous test left open, up to the pause menu.
        while (MatchPlay.gs() != 30) {
            GameRunner.press(GameRunner.BACK);
        }
        MatchPlay.leaveToMainMenu();
        MatchPlay.quickMatch();
        MatchPlay.fixRandom(0); // the computer's pitch goes low and outside
        MatchPlay.until("a called ball", () -> GameRunner.num("ballCount") == 1, 30000);
        MatchPlay.fixRandom(null);
        MatchPlay.pause();
        assertFalse(java.util.Arrays.asList((String[]) GameRunner.get("menuRowLabels")).contains("PINCH HITTER"));
    }
}
