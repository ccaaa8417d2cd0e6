import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Exhibition setup, team select, uniform, lineup screen and batting order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExhibitionTest {
    /**
     * The tests run in name order (a_, b_, setUp..., the...), and the last one plays the match the
     * one before it set up.
     */
    @BeforeClass
    public static void boot() throws Exception {
        GameRunner.toMainMenu(false);
    }

    static byte[] bytes(String field) {
        return ((byte[]) GameRunner.get(field)).clone();
    }

    /**
     * This returns the label shown for the current choice in the home-team row.
     */
    static String homeTeam() {
        return ((String[][]) GameRunner.get("optionLabels"))[0][GameRunner.num("menuSelections", 0)];
    }

    /**
     * HOME TEAM: CPU makes side 0, the player's, the away side, which bats first (initState). The
     * setup reopens on the sky chosen, here DAY.
     */
    @Test
    public void a_homeTeamCpuLetsThePlayerBatFirst() throws Exception {
        GameRunner.mainMenu(1);
        GameRunner.waitState(3, 8);
        // One RIGHT switches the row when it has two choices; the assert checks that the row
        // really ended on CPU.
        if (!homeTeam().equals("CPU")) {
            GameRunner.press(GameRunner.RIGHT);
        }
        assertEquals("CPU", homeTeam());
        // Three DOWNs move to the fourth row, time of day, whose selection is menuSelections[3].
        for (int row = 0; row < 3; row++) {
            GameRunner.press(GameRunner.DOWN);
        }
        while (GameRunner.num("menuSelections", 3) != 0) {
            GameRunner.press(GameRunner.LEFT);
        }
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 10);
        assertEquals(0, GameRunner.num("awaySide"));
        // Going back must reopen the setup with the sky it had when it was left.
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(3, 8);
        assertEquals(0, GameRunner.num("menuSelections", 3));
        // The test ends on the main menu, which the next test expects.
        GameRunner.press(GameRunner.BACK); // to the main menu
    }

    /** The sprite table grows to take any id, here one twice its length, as the team pickers' second sprite takes id 18. */
    @Test
    public void b_aSpriteIdTwiceTheTableLengthFits() throws Exception {
        Class<?> sprite = GameRunner.game.getClassLoader().loadClass("Sprite");
        // With length n, id 2n is past any slot the table has, so it must grow to hold it.
        int id = ((Object[]) sprite.getField("sprites").get(null)).length * 2;
        // The resource is cloned so the shared original isn't changed; its first byte carries the
        // sprite id.
        byte[] data = ((byte[]) ((Object[]) GameRunner.get("resources"))[13]).clone();
        data[0] = (byte) id;
        Object loaded = sprite.getMethod("loadCached", byte[].class, int.class, int.class, boolean.class).invoke(null, data, -1, -1, true);
        assertEquals(loaded, ((Object[]) sprite.getField("sprites").get(null))[id]);
    }

    @Test
    public void setUpTeamsUniformBattingOrderAndPitcherThenPlay() throws Exception {
        GameRunner.mainMenu(1);
        GameRunner.waitState(3, 8);

        // rows home team, difficulty, innings, time of day: you, normal, 6 innings
        GameRunner.press(GameRunner.RIGHT);
        // DOWN then RIGHT, twice, moves through difficulty and innings one step each.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 10);
        assertEquals(0, GameRunner.num("homeSide"));
        assertEquals(1, GameRunner.num("awaySide"));
        assertEquals(1, GameRunner.num("difficultyLevel"));
        assertEquals(6, GameRunner.num("inningsPerGame"));

        // The pickers' teams are captured before the moves, to compare against after them.
        byte[] teams = bytes("menuSelections");
        GameRunner.press(GameRunner.RIGHT); // next team in the first picker
        GameRunner.press(GameRunner.SELECT);
        GameRunner.press(GameRunner.LEFT); // previous team in the second
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 73);
        // Each picker moves one team, so the defaults must not be on the last team (first picker)
        // or the first team (second picker).
        assertArrayEquals(new byte[] {(byte) (teams[0] + 1), (byte) (teams[1] - 1)}, bytes("sideTeams"));

        byte[] kits = bytes("sideUniforms");
        GameRunner.press(GameRunner.RIGHT);
        // Arrays are compared as strings because bytes() returns a new array each time, and
        // assertNotEquals on arrays would only compare identity.
        assertNotEquals(Arrays.toString(kits), Arrays.toString(bytes("sideUniforms")));
        kits = bytes("sideUniforms");
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 70);

        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 65);
        // The card is captured before the edits, so the swap and the bench exchange can be checked
        // after.
        byte[] order = bytes("lineupCard");
        byte bench = ((byte[][]) GameRunner.get("benchOrder"))[0][0];
        GameRunner.press(GameRunner.SELECT); // mark the first batter
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT); // and swap him with the second
        GameRunner.press(GameRunner.SELECT); // mark the second slot
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.SELECT); // the first bench player takes it
        byte[] edited = bytes("lineupCard");
        // The first two batters swapped, then the bench player took slot 1 and the replaced batter
        // went to the bench.
        assertEquals(order[1], edited[0]);
        assertEquals(bench, edited[1]);
        assertEquals(order[0], ((byte[][]) GameRunner.get("benchOrder"))[0][0]);
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(3, 70);

        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 71);
        // The first reliever is the next pitcher row, pitcher + 1.
        int pitcher = GameRunner.num("currentPitchers", 0);
        GameRunner.press(GameRunner.SELECT); // the starting pitcher
        GameRunner.press(GameRunner.SELECT); // swapped for the first reliever
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT); // yes
        assertEquals(pitcher + 1, GameRunner.num("currentPitchers", 0));
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(3, 70);

        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 16);
        // The match keeps only the first nine entries of the card as the batting order.
        assertArrayEquals(Arrays.copyOf(bytes("lineupCard"), 9), ((byte[][]) GameRunner.get("lineupOrder"))[0]);
        assertEquals(edited[1], ((byte[][]) GameRunner.get("lineupOrder"))[0][1]);
        assertArrayEquals(kits, bytes("sideUniforms"));
        assertEquals(pitcher + 1, GameRunner.num("currentPitchers", 0));
    }

    /**
     * The match set up above, as a player starts it: he fields first, with the fielder row at NORMAL
     * (no fielder picked at contact). The first ball in play flies and is fielded; after the
     * fielder's throw no one is picked until a key picks the next fielder; the play ends.
     */
    @Test
    public void theFirstBallInPlayPlaysOnWhenThePlayerFieldsFirst() throws Exception {
        // 0 is the NORMAL fielder row, left unchanged from the test above.
        assertEquals(0, GameRunner.num("fieldingAssist"));
        MatchPlay.fixRandom(4); // the computer swings on time at NORMAL
        MatchPlay.pitch();
        MatchPlay.until("the play", () -> MatchPlay.gs() == 5, 15000);
        // The ball's position is recorded so the next wait can tell when it starts to move.
        int x = MatchPlay.actor(0, "posX");
        int y = MatchPlay.actor(0, "posY");
        MatchPlay.until("the ball to move", () -> MatchPlay.actor(0, "posX") != x || MatchPlay.actor(0, "posY") != y, 5000);
        MatchPlay.until("a fielder with the ball", () -> MatchPlay.actor(0, "flags") == 260, 20000);
        Class<?> actor = GameRunner.game.getClassLoader().loadClass("Actor");
        actor.getField("throwSpeedPercent").setInt(null, 10); // a slow throw, for the key below
        // 56 is the char code of '8'.
        GameRunner.press(56); // the throw home
        // Bit 2 of the ball's flags is set once the throw has been made.
        MatchPlay.until("the throw", () -> (MatchPlay.actor(0, "flags") & 2) != 0, 5000);
        assertEquals(0, ComputerPlayTest.picked());
        GameRunner.press(53);
        assertTrue(ComputerPlayTest.picked() != 0);
        // Real randomness is restored only after the play, because the fixed draws must last
        // through it.
        MatchPlay.until("the end of the play", () -> MatchPlay.gs() != 5, 60000);
        MatchPlay.fixRandom(null);
    }
}
