import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Drives a match with keys, as a player would: main menu, quick match, pause, swing. */
final class MatchPlay {
    /**
     * These are the char codes of the debug code, typed at the main menu.
     */
    static final int[] CHEAT = {49, 57, 55, 51, 49, 57, 55, 51};

    static void toMainMenu(boolean cheat) throws Exception {
        // Sound is always answered yes here; the flag only decides whether the debug code is
        // typed.
        GameRunner.toMainMenu(true);
        if (cheat) {
            for (int k : CHEAT) {
                GameRunner.press(k);
            }
        }
    }

    /** From the exhibition setup (3,8): default teams, kits and lineup, to the player's first at-bat past its hint. */
    static void exhibitionToFirstAtBat() throws Exception {
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 10);
        // One SELECT for each team picker.
        GameRunner.press(GameRunner.SELECT);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 73);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 70);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 16);
        // The first hint here shows as gameState 43, not as the gs 16 pop-up that until() closes.
        GameRunner.waitFor("the first hint", () -> GameRunner.num("gameState") == 43, 20000);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitFor("the player's at-bat", () -> GameRunner.num("gameState") == 7, 20000);
    }

    /** Starts a quick match (main menu item 0) and waits for the match to run. */
    static void quickMatch() throws Exception {
        // This starts main menu item 0, so the cursor must already be on it.
        Thread.sleep(300);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 12);
        GameRunner.waitState(3, 16);
    }

    static int gs() {
        return GameRunner.num("gameState");
    }

    /** Waits for game state gs, closing any hint pop-up (gs 16) with 5 on the way. */
    static void toGs(int gs) throws Exception {
        until("gs " + gs, () -> gs() == gs, 40000);
    }

    /** Waits for a condition, closing any hint pop-up (gs 16) with 5 on the way. */
    static void until(String what, BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + ", at gs " + gs());
            }
            // Because every hint is closed here, a condition that waits for gs 16 itself can never
            // be seen through this method.
            if (gs() == 16) {
                GameRunner.press(53);
            }
            Thread.sleep(20);
        }
    }

    /** Opens the pause menu with MENU from the at-bat (gs 7). */
    static void pause() throws Exception {
        toGs(7);
        // past the at-bat's first frames, where a hint may still pop up
        Thread.sleep(500);
        // The second wait catches a return to gs 7 after a hint that popped up during the pause.
        toGs(7);
        GameRunner.press(GameRunner.MENU);
        GameRunner.waitFor("pause menu", () -> gs() == 30, 5000);
    }

    /** Debug 7 in the pause menu, before the next pitch: the player changes from batting to pitching or back. */
    static void swapSides() throws Exception {
        // From the at-bat, only the window 1 < animTick < 10 is taken, before the pitch comes.
        until("the next pitch", () -> gs() == 22
                || gs() == 7 && GameRunner.num("animTick") > 1 && GameRunner.num("animTick") < 10, 30000);
        if (gs() == 22) {
            Thread.sleep(500); // past a hint on pitching
            toGs(22);
        }
        GameRunner.press(GameRunner.MENU);
        GameRunner.waitFor("pause menu", () -> gs() == 30, 5000);
        // 55 is '7', the debug key that swaps sides.
        GameRunner.press(55);
    }

    /** To the player's next at-bat (gs 7): if he is to pitch instead, debug 7 makes him the batting side. */
    static void toAtBat() throws Exception {
        until("the next pitch", () -> gs() == 22 || gs() == 7, 60000);
        if (gs() == 22) {
            swapSides();
        }
        toGs(7);
    }

    /** From the pause menu (gs 30): MAIN MENU, yes, to the main menu; the match is saved. */
    static void leaveToMainMenu() throws Exception {
        // Starting on row 0, length - 2 DOWNs reach the last row but one; with 5 rows, 3 presses
        // land on row 3.
        for (int i = ((Object[]) GameRunner.get("menuRowLabels")).length - 2; i > 0; i--) {
            GameRunner.press(GameRunner.DOWN); // the main-menu row is the last but one
        }
        GameRunner.press(GameRunner.SELECT);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT); // yes
        GameRunner.waitState(2, 2);
    }

    /** From the pitch choice (gs 22): the pitcher's first pitch, aimed at the middle of the zone, thrown. */
    static void pitch() throws Exception {
        toGs(22);
        Thread.sleep(500); // past a hint on pitching
        toGs(22);
        // k is the first pitch with a nonzero weight, and it must be one of the first four, since
        // only four keys follow.
        byte[] enabled = (byte[]) GameRunner.get("pitchWeights");
        int k = 0;
        while (enabled[k] == 0) {
            k++;
        }
        // These are the char codes of '2', '6', '4' and '8'.
        GameRunner.press(new int[] {50, 54, 52, 56}[k]);
        toGs(25);
        Thread.sleep(500); // past the hint on pitch types
        toGs(25);
        // '5' throws the pitch.
        GameRunner.press(53);
        toGs(1);
    }

    /** Makes every random draw of the game k, or random again with null, so that a test can count on them. */
    static void fixRandom(Integer k) throws Exception {
        // Only nextInt() is overridden; nextInt(bound) and the other Random methods still draw
        // from the seed.
        GameRunner.game.getField("random").set(null, k == null ? new java.util.Random() : new java.util.Random() {
            @Override
            public int nextInt() {
                return k;
            }
        });
    }

    static int actor(int slot, String field) {
        Object a = ((Object[]) GameRunner.get("players"))[slot];
        try {
            // An empty slot reads as -1.
            return a == null ? -1 : ((Number) a.getClass().getField(field).get(a)).intValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(field, e);
        }
    }

    static boolean ballInFlight() throws Exception {
        Object a = ((Object[]) GameRunner.get("players"))[0];
        return a.getClass().getField("updating").getBoolean(a);
    }

    /**
     * Waits for the next pitch and swings (5) as it reaches the plate, holding the direction
     * that moves the bat toward the ball.
     */
    static void swing() throws Exception {
        Field pitchMph = GameRunner.game.getClassLoader().loadClass("Actor").getField("pitchMph");
        long end = System.currentTimeMillis() + 30000;
        int state;
        // the ball flies (updating) from the release on; its state is set at the wind-up
        while (gs() != 7 || !ballInFlight() || (state = actor(0, "state")) < 1 || state > 4
                || actor(0, "timer") < 2600 / Math.max(1, pitchMph.getInt(null)) - 3) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for a pitch, at gs " + gs());
            }
            if (gs() == 16) {
                GameRunner.press(53);
            }
            Thread.sleep(10);
        }
        // the bat moves 12 px sideways with 4/6 and 13 px up or down with 2/8
        int dx = (actor(0, "targetX") - 11584) >> 7;
        int dy = (actor(0, "targetY") - 19328) >> 7;
        // There is a dead zone of ±6: the bat is moved only for offsets beyond it.
        int[] keys = {dx > 6 ? 54 : dx < -6 ? 52 : 0, dy > 6 ? 56 : dy < -6 ? 50 : 0};
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int k : keys) {
            if (k != 0) {
                // The direction keys are pressed before 5, so they are already held when the swing
                // starts.
                d.keyPressed(k);
            }
        }
        d.keyPressed(53);
        Thread.sleep(100);
        d.keyReleased(53);
        // The direction keys are released only after 5, so they stay held for the whole swing.
        for (int k : keys) {
            if (k != 0) {
                d.keyReleased(k);
            }
        }
    }
}
