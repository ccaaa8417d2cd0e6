import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quick match from the main menu, intro and loading, the first at-bat. */
public class QuickMatchTest {
    @Test
    public void quickMatchLoadsAndReachesTheFirstPitch() throws Exception {
        MatchPlay.toMainMenu(false);
        assertEquals(0, GameRunner.num("menuCursor", 0));
        MatchPlay.quickMatch();
        // The two sides must be different teams.
        assertNotEquals(GameRunner.num("sideTeams", 0), GameRunner.num("sideTeams", 1));
        // the player is away and bats first: batter set-up, stamina panel, matchup card
        GameRunner.waitFor("the at-bat set-up", () -> MatchPlay.gs() == 20, 10000);
        GameRunner.waitFor("the matchup card", () -> MatchPlay.gs() == 21, 10000);
        MatchPlay.toGs(7);
        assertTrue((Boolean) GameRunner.get("isOffense"));
        assertEquals(1, GameRunner.num("inning"));
        assertEquals(0, GameRunner.num("outCount"));
        // the computer pitches: the ball is in flight in the close-up
        MatchPlay.until("the pitch", () -> {
            // Any exception while reading the actor fails the test as an AssertionError. States 1
            // to 4 count as the ball in flight.
            try {
                return MatchPlay.actor(0, "state") > 0 && MatchPlay.actor(0, "state") < 5;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20000);
    }
}
