/*
 * Plays an exhibition to the player's first at-bat, writes a match position straight into the
 * game's static fields, quits through the pause menu, continues the saved match from the main menu
 * and checks that each value came back. Values that the game could overwrite are copied before the
 * quit, so that the checks compare against the old values and not against the same live arrays
 * read back. copy and runnerRow are the helpers for that snapshot.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import org.junit.Test;

/** A match quit from the pause menu is saved and continued from the main menu. */
public class ExhibitionResumeTest {

    /**
     * Builds a new array of the same component type and length, e.g. a byte[][] gives a new
     * byte[][]; System.arraycopy copies only the top level, so the rows stay shared, which is why
     * each lineup row is cloned below.
     */
    static Object copy(String field) {
        Object value = GameRunner.get(field);
        Object out = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
        System.arraycopy(value, 0, out, 0, Array.getLength(value));
        return out;
    }

    /**
     * runnerOn holds a slot in players, not a player; the actor in that slot gives dataIndex, so
     * comparing this row across the resume checks that the same player is on base, whichever slot
     * he gets.
     */
    static int runnerRow(int base) throws Exception {
        Object actor = Array.get(GameRunner.get("players"), GameRunner.num("runnerOn", base));
        return actor.getClass().getField("dataIndex").getInt(actor);
    }

    @Test
    public void quitMatchIsContinuedWithScoreCountInningOutsRunnersAndLineups() throws Exception {
        GameRunner.toMainMenu(false);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 8); // no saved match: straight to the setup
        MatchPlay.exhibitionToFirstAtBat();

        // The match so far: score, count, outs, a runner on second.
        Class<?> game = GameRunner.game;
        game.getField("teamRuns").set(null, new short[] {3, 1});
        game.getField("outCount").setInt(null, 2);
        game.getField("ballCount").setInt(null, 2);
        game.getField("strikeCount").setInt(null, 1);
        ((byte[]) GameRunner.get("runnerOn"))[1] = 10;
        int runner = runnerRow(1);
        int inning = GameRunner.num("inning");
        Object lineups = copy("lineupOrder");
        byte[] home = ((byte[][]) lineups)[0].clone(), away = ((byte[][]) lineups)[1].clone();

        GameRunner.press(GameRunner.MENU);
        GameRunner.waitFor("the pause menu", () -> GameRunner.num("gameState") == 30, 5000);
        MatchPlay.leaveToMainMenu();

        GameRunner.press(GameRunner.SELECT); // exhibition again: a saved match asks continue or new
        GameRunner.waitState(2, 8);
        GameRunner.press(GameRunner.SELECT);
        // Screen (3,16) is the running match, reached only after the continue is chosen.
        GameRunner.waitFor("the resumed match", () -> GameRunner.in(3, 16), 30000);

        assertArrayEquals(new short[] {3, 1}, (short[]) GameRunner.get("teamRuns"));
        assertEquals(inning, GameRunner.num("inning"));
        assertEquals(2, GameRunner.num("outCount"));
        assertEquals(2, GameRunner.num("ballCount"));
        assertEquals(1, GameRunner.num("strikeCount"));
        assertTrue(GameRunner.num("runnerOn", 1) != 0);
        assertEquals(runner, runnerRow(1));
        // First base must still be empty, so the save also kept which bases are unoccupied.
        assertEquals(0, GameRunner.num("runnerOn", 0));
        assertArrayEquals(home, ((byte[][]) GameRunner.get("lineupOrder"))[0]);
        assertArrayEquals(away, ((byte[][]) GameRunner.get("lineupOrder"))[1]);
    }
}
