import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Before the pitch, the keys on the runners' badges, #, 0 and *, steal (batting) and pick off (pitching); the computer's runners lead off and steal. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PickOffTest {
    /**
     * One match serves every test, and they run in name order. b makes the player pitch; c and d
     * then reuse his runner on first, and e puts a new one there after d's pick-off.
     */
    @BeforeClass
    public static void quickMatch() throws Exception {
        MatchPlay.toMainMenu(true);
        MatchPlay.quickMatch();
    }

    /** At the at-bat set-up, a runner of the batting side on first, built as a resumed match builds one. */
    static void runnerOnFirst() throws Exception {
        // This accepts either the at-bat set-up (20) or the matchup card (21), whichever is
        // showing when the wait begins.
        GameRunner.waitFor("the at-bat set-up", () -> MatchPlay.gs() == 20 || MatchPlay.gs() == 21, 30000);
        Class<?> actor = GameRunner.game.getClassLoader().loadClass("Actor");
        // Actor is loaded through the game's class loader, and its id goes into runnerOn[0], the
        // slot for first base.
        Object r = actor.getConstructor(int.class, int.class, int.class, int.class, int.class, boolean.class, boolean.class)
                .newInstance(12, 0, 0, 1, 0, true, true);
        actor.getMethod("setSpeedFromRating", short.class).invoke(r, (short) 10);
        actor.getField("flags").setInt(r, 4);
        actor.getField("state").setInt(r, 3);
        ((byte[]) GameRunner.get("runnerOn"))[0] = (byte) actor.getField("id").getInt(r);
    }

    /**
     * Batting order position of the side at bat, balls, strikes. Comparing these before and after
     * shows the at-bat went on unchanged.
     */
    static int[] atBat() {
        return new int[] {GameRunner.num("battingOrderPos", GameRunner.num("battingSide")), GameRunner.num("ballCount"),
            GameRunner.num("strikeCount")};
    }

    /** The call on the field: 1 OUT!, 0 SAFE!, -1 none; queued (10) until the next frame shows it (9). */
    static int call() {
        if (!(Boolean) GameRunner.get("umpireCallShowing")) {
            return -1;
        }
        // A negative queued value means nothing is queued, so the call already shown (index 9) is
        // returned instead.
        int queued = GameRunner.num("cooldowns", 10);
        return queued >= 0 ? queued : GameRunner.num("cooldowns", 9);
    }

    @Test
    public void a_runnerWhoStealsEarlyIsThrownAt() throws Exception {
        runnerOnFirst();
        int[] atBat = atBat();
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        GameRunner.waitFor("the at-bat", () -> MatchPlay.gs() == 16 || MatchPlay.gs() == 7 && GameRunner.num("animTick") > 1, 20000);
        if (MatchPlay.gs() == 16) { // the hint on runners
            // 53 is the code of '5'. It stays held until the at-bat shows, so the press is not
            // lost while the hint closes.
            d.keyPressed(53);
            GameRunner.waitFor("the at-bat", () -> MatchPlay.gs() == 7, 5000);
            d.keyReleased(53);
        }
        // 35 is the code of '#'. It stays held until the throw starts.
        d.keyPressed(35); // while the pitcher is still set
        MatchPlay.until("the throw", () -> MatchPlay.gs() == 5, 5000);
        d.keyReleased(35);
        assertEquals(1, MatchPlay.actor(1, "targetBase"));
        MatchPlay.until("the at-bat again", () -> MatchPlay.gs() == 20, 30000);
        assertEquals(atBat[0], atBat()[0]);
        // The same batter is up, and the runner was either thrown out or reached second
        // (runnerOn[1]).
        assertTrue(GameRunner.num("outCount") == 1 || GameRunner.num("runnerOn", 1) != 0);
    }

    @Test
    public void b_poundThrowsToFirstAndTheAtBatGoesOn() throws Exception {
        MatchPlay.pause();
        GameRunner.press(55); // debug 7: the player pitches
        runnerOnFirst();
        MatchPlay.toGs(22);
        Thread.sleep(500); // the hint on holding runners
        // The pitch choice is awaited again after the hint.
        MatchPlay.toGs(22);
        int outs = GameRunner.num("outCount");
        int[] atBat = atBat();
        GameRunner.press(35);
        MatchPlay.until("the throw", () -> MatchPlay.gs() == 5, 5000);
        assertEquals(1, MatchPlay.actor(1, "targetBase"));
        MatchPlay.until("the pitch choice again", () -> MatchPlay.gs() == 22, 30000);
        // the runner stood on the base: safe, and the same batter has the same count
        assertEquals(outs, GameRunner.num("outCount"));
        assertTrue(GameRunner.num("runnerOn", 0) != 0);
        // int[] equals compares identity, so the arrays are compared by their string forms.
        assertEquals(java.util.Arrays.toString(atBat), java.util.Arrays.toString(atBat()));
    }

    /** The computer's runner on first leads off; a throw as he leaves finds him back on the base, and the call is SAFE!. */
    @Test
    public void c_aRunnerBackBeforeTheThrowIsSafe() throws Exception {
        MatchPlay.fixRandom(0); // he leads off at once
        int runner = GameRunner.num("runnerOn", 0);
        // The lead has begun once his posX leaves 77440.
        MatchPlay.until("his lead", () -> MatchPlay.gs() == 22 && MatchPlay.actor(runner, "posX") != 77440, 20000);
        int outs = GameRunner.num("outCount");
        GameRunner.press(35);
        MatchPlay.until("the call", () -> call() >= 0, 10000);
        assertEquals(0, call());
        MatchPlay.until("the pitch choice again", () -> MatchPlay.gs() == 22, 30000);
        // The random source is freed before the assertion, so a failed check does not leave it
        // fixed for later tests.
        MatchPlay.fixRandom(null);
        assertEquals(outs, GameRunner.num("outCount"));
    }

    /** From his full lead a throw beats him back: out, and no SAFE! call. */
    @Test
    public void d_aLeadingRunnerIsPickedOff() throws Exception {
        MatchPlay.fixRandom(0); // he leads off at once
        int runner = GameRunner.num("runnerOn", 0);
        // a quarter of the way to second
        MatchPlay.until("his full lead", () -> MatchPlay.gs() == 22 && GameRunner.num("runnerOn", 0) == runner
                && MatchPlay.actor(runner, "posX") == 72864, 20000);
        int outs = GameRunner.num("outCount");
        GameRunner.press(35);
        // A one-element array lets the lambda record a SAFE! seen on any poll, even if it shows
        // only briefly before the out is counted.
        boolean[] safe = {false};
        MatchPlay.until("the pick-off", () -> {
            safe[0] |= call() == 0;
            return GameRunner.num("outCount") == outs + 1;
        }, 10000);
        MatchPlay.fixRandom(null);
        assertFalse(safe[0]);
    }

    /** The computer's runner leading off first goes with the pitch, and the player's catcher has the ball to throw. */
    @Test
    public void e_aRunnerWhoGoesWithThePitchDrawsTheCatchersThrow() throws Exception {
        // d picked the runner off, so first base has to be filled again.
        runnerOnFirst();
        // he leads off at once and goes at the wind-up; the batter swings over the ball
        MatchPlay.fixRandom(0);
        MatchPlay.pitch();
        MatchPlay.until("the catcher with the ball", () -> MatchPlay.gs() == 5 && GameRunner.num("statusHintId") == 0x380001, 20000);
        assertEquals(2, MatchPlay.actor(GameRunner.num("runnerOn", 0), "targetBase"));
        GameRunner.press(GameRunner.UP); // the key of second base
        MatchPlay.until("the throw to second", () -> MatchPlay.actor(2, "targetBase") == 2 && MatchPlay.actor(2, "state") != 0, 5000);
        MatchPlay.fixRandom(null);
    }
}
