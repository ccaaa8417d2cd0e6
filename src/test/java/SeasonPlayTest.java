/*
 * Starts a new season and picks PLAY at the hub. It checks that the matchup screen puts the
 * player's team on side 0 and today's scheduled opponent on side 1, and that SELECT then starts
 * the match at screen 12 or 16.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Playing today's season game from the hub: the matchup screen, then the match starts. */
public class SeasonPlayTest {
    @Test
    public void playStartsTodaysGameAgainstTheScheduledOpponent() throws Exception {
        GameRunner.toMainMenu(true);
        SeasonSteps.startNew(2);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 20);
        GameRunner.press(GameRunner.SELECT);
        SeasonSteps.hubRow("PLAY");
        GameRunner.waitState(3, 35);
        int team = GameRunner.num("userTeam");
        int opponent = -1;
        // Each of day 0's games holds two team ids, and the game naming the player's team gives
        // the opponent; if several did, the last one would win.
        for (byte[] game : ((byte[][][]) GameRunner.get("seasonSchedule"))[0])
            if (game[0] == team || game[1] == team)
                opponent = game[0] == team ? game[1] : game[0];
        assertEquals(team, GameRunner.num("sideTeams", 0));
        assertEquals(opponent, GameRunner.num("sideTeams", 1));
        GameRunner.press(GameRunner.SELECT);
        // Waiting for any state other than 35 within group 3 shows that SELECT left the matchup
        // screen.
        GameRunner.waitFor("the match", () -> GameRunner.num("screenGroup") == 3 && GameRunner.num("screenState") != 35, 5000);
        assertTrue(GameRunner.in(3, 12) || GameRunner.in(3, 16));
    }
}
