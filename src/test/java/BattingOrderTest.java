import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Each at-bat brings up the next batter in the order, and what he does is his own. */
public class BattingOrderTest {
    @Test
    public void afterThreeStrikeoutsTheFourthBatterLeadsOff() throws Exception {
        MatchPlay.toMainMenu(true);
        MatchPlay.quickMatch();
        // a swing as the pitch leaves the hand always misses: three strikeouts in a row
        while (MatchPlay.gs() != 22) {
            if (MatchPlay.gs() == 7 && MatchPlay.ballInFlight()) {
                // 53 is the key code of '5', the swing; a swing this early is far older than 3
                // frames at the plate and cannot make contact.
                GameRunner.press(53);
                MatchPlay.until("the pitch's result", () -> MatchPlay.gs() != 7, 20000);
            }
            MatchPlay.until("the pitch or the other half", () -> MatchPlay.gs() == 7 || MatchPlay.gs() == 22, 40000);
        }
        short[][] stats = (short[][]) GameRunner.get("playerStats");
        byte[] order = ((byte[][]) GameRunner.get("lineupOrder"))[0];
        for (int i = 0; i < 3; i++) {
            // Side 0 rows start at 0, so the lineup entry is the row; stat 27 counts strikeouts.
            assertEquals("strikeouts of batter " + (i + 1), 1, stats[order[i]][27]);
        }
        // the computer's lead-off batter is up, then its half ends at once (debug 0)
        Thread.sleep(500);
        MatchPlay.toGs(22);
        // The computer's batter is side 1, whose rows start at 20.
        assertEquals(20 + ((byte[][]) GameRunner.get("lineupOrder"))[1][0], MatchPlay.actor(10, "dataIndex"));
        GameRunner.press(GameRunner.MENU);
        GameRunner.waitFor("the pause menu", () -> MatchPlay.gs() == 30, 5000);
        GameRunner.press(48);
        MatchPlay.toGs(7); // the fourth batter leads off
        // battingSlot is 0-based, so 3 is the fourth batter.
        assertEquals(3, MatchPlay.actor(10, "battingSlot"));
        assertEquals(order[3], MatchPlay.actor(10, "dataIndex"));
    }
}
