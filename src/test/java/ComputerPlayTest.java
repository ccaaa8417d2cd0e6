import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The computer's side of a match: its pitcher's mix, its batting by the difficulty; and on the player's defence, who picks his fielder. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComputerPlayTest {
    /**
     * One match serves all four tests. They run in name order, and each one starts from the match
     * state the previous one left.
     */
    @BeforeClass
    public static void quickMatch() throws Exception {
        MatchPlay.toMainMenu(true);
        MatchPlay.quickMatch();
    }

    @Test
    public void a_theComputerThrowsNoPitchHisCardRates0() throws Exception {
        MatchPlay.toGs(7);
        // the computer's pitcher throws change-ups only, taken into his mix at the next at-bat set-up
        short[] pitcher = ((short[][]) GameRunner.get("pitcherRecords"))[GameRunner.num("pitcherRow")];
        // Of card entries 7 to 10, only 10 stays nonzero, so the mix built from this card can hold
        // one pitch only.
        pitcher[7] = pitcher[8] = pitcher[9] = 0;
        pitcher[10] = 10;
        ((byte[]) GameRunner.get("pitchMixLoaded"))[GameRunner.num("fieldingSide")] = 0;
        // Two swaps bring the player back to his side and pass through a fresh at-bat set-up on
        // the way.
        MatchPlay.swapSides();
        MatchPlay.swapSides();
        // Every draw returns 0 while the pitch is chosen, so a roll of 1 + rnd(4) is ruled out.
        MatchPlay.fixRandom(0); // a pick of 1 + rnd(4) would be a fastball
        MatchPlay.until("the pitch", () -> MatchPlay.gs() == 7 && MatchPlay.actor(11, "state") == 2, 30000);
        // Real randomness is restored, so later waits don't repeat one draw for ever.
        MatchPlay.fixRandom(null);
        assertEquals(4, MatchPlay.actor(0, "state"));
    }

    /** The same pitch and the same draws: on EASY the computer's swing is early and misses, on EXPERT it connects. */
    @Test
    public void b_theComputerBatsByTheDifficulty() throws Exception {
        // The player moves to the pitching side, so the computer bats.
        MatchPlay.swapSides();
        GameRunner.game.getField("difficultyLevel").setInt(null, 0);
        // The draws are fixed to 12 for both pitches, so only the difficulty differs between the
        // two swings.
        MatchPlay.fixRandom(12);
        int strikes = GameRunner.num("strikeCount");
        MatchPlay.pitch();
        MatchPlay.until("the next pitch choice", () -> MatchPlay.gs() == 22 || MatchPlay.gs() == 13, 15000);
        // Back at the pitch choice with one more strike means a miss; gs 13 would have been
        // contact.
        assertEquals(22, MatchPlay.gs());
        assertEquals(strikes + 1, GameRunner.num("strikeCount"));

        GameRunner.game.getField("difficultyLevel").setInt(null, 3);
        MatchPlay.pitch();
        MatchPlay.until("the contact", () -> MatchPlay.gs() != 1, 15000);
        MatchPlay.fixRandom(null);
        assertEquals(13, MatchPlay.gs());
    }

    /** The fielder picked, 1 to 9, or 0. */
    static int picked() throws Exception {
        // The game's own method is used, so this reads the same value a key press would change.
        return ((Number) GameRunner.game.getMethod("selectedFielderIndex").invoke(null)).intValue();
    }

    /** The fielder row: at its EASY value the game picks the player's fielder at contact; at EXPERT none until a key picks one. */
    @Test
    public void c_theFielderRowSaysWhoPicksTheFielder() throws Exception {
        // Each pass begins at the next pitch choice, after the play of the pass before has ended.
        for (int row : new int[] {1, 2}) {
            MatchPlay.until("the pitch choice", () -> MatchPlay.gs() == 22, 60000);
            GameRunner.game.getField("fieldingAssist").setInt(null, row);
            MatchPlay.fixRandom(12); // the same contact as on EXPERT above
            MatchPlay.pitch();
            MatchPlay.until("the play", () -> MatchPlay.gs() == 5, 15000);
            GameRunner.game.getField("autoActionDelay").setInt(null, 1000); // the pick that state 5 makes by itself waits
            MatchPlay.fixRandom(null);
            Class<?> actor = GameRunner.game.getClassLoader().loadClass("Actor");
            // Ball frame 9 is where a re-pick can happen, so both rows are checked only after it.
            MatchPlay.until("the re-pick at the ninth frame", () -> {
                try {
                    return actor.getField("ballInPlayFrames").getInt(null) > 9;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }, 5000);
            if (row == 1) {
                assertTrue(picked() != 0);
            } else {
                assertEquals(0, picked());
                // 53 is the char code of '5'.
                GameRunner.press(53);
                assertTrue(picked() != 0);
            }
        }
    }

    /** With no pitcher left in the game, the computer brings in the reliever that his own pitcher records rate best. */
    @Test
    public void d_theComputerBringsInHisBestRatedReliever() throws Exception {
        MatchPlay.toAtBat();
        short[][] cards = (short[][]) GameRunner.get("pitcherRecords");
        byte[] relievers = ((byte[][]) GameRunner.get("bullpen"))[1];
        for (byte id : relievers) {
            for (int k = 7; k <= 10; k++) {
                // Reliever ids sit 11 above their record row, and the computer's rows follow the
                // player's nine.
                cards[id - 11][k] = 0; // the player's pitcher of the same number
                cards[9 + id - 11][k] = (short) (id == relievers[relievers.length - 1] ? 31 : 0);
            }
        }
        ((byte[]) GameRunner.get("currentPitchers"))[1] = -1;
        GameRunner.game.getField("strikeCount").setInt(null, 2); // the next pitch ends the at-bat either way
        GameRunner.game.getField("ballCount").setInt(null, 3);
        MatchPlay.until("the new pitcher", () -> MatchPlay.gs() == 38, 30000);
        // With every other reliever rated 0 on all four entries, the one rated 31 is the only best
        // choice.
        assertEquals(relievers[relievers.length - 1] - 11, GameRunner.num("currentPitchers", 1));
    }
}
