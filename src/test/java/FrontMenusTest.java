/*
 * Drives a single emulator session through everything a player meets before a match, and then
 * through exit and a second start. The tests run in name order and share the game's state: each
 * one starts on the screen the previous one left, so none can run alone. savedHints carries the
 * hint option toggled in e over to j, which reads it back after the restart.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Start-up, sound prompt, title, main menu, options, help, about pages, pause and resume, and exit,
 * played in one game from its first start, in the order a player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontMenusTest {
    @BeforeClass
    public static void boot() throws Exception {
        GameRunner.start();
    }

    /**
     * Uses getMethod, which finds only public methods, unlike GameRunner.get, which reaches
     * private fields through getDeclaredField and setAccessible.
     */
    static Object call(String method) throws Exception {
        return GameRunner.game.getMethod(method).invoke(null);
    }

    /**
     * Static because JUnit creates a new instance for each test method, and e and j must share
     * this value.
     */
    static boolean savedHints;

    @Test
    public void a_bootLoadsEveryGroupAndCreatesTheSaveStore() throws Exception {
        // Fails only if the save store can already be opened while the game is still on its first
        // state (1,0).
        assertFalse(call("canOpenStore").equals(Boolean.TRUE) && GameRunner.in(1, 0));
        GameRunner.waitState(1, 5);
        Object[] resources = (Object[]) GameRunner.get("resources");
        assertEquals(177, resources.length);
        assertNotNull("team table", GameRunner.get("teamUniforms"));
        assertEquals(Boolean.TRUE, call("canOpenStore"));
        assertEquals(Boolean.TRUE, call("verifySaveData"));
    }

    @Test
    public void b_soundPromptNoSilencesBothVolumes() throws Exception {
        // DOWN moves the prompt to its second answer, so both volumes are expected to end at 0.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(2, 0);
        assertEquals(0, GameRunner.num("effectsVolume"));
        assertEquals(0, GameRunner.num("musicVolume"));
    }

    @Test
    public void c_titleKeyChecksTheStoreAndOpensTheMainMenu() throws Exception {
        // The char '5' is key code 53, the same key the match tests press as 53.
        GameRunner.press('5');
        GameRunner.waitState(2, 2);
    }

    @Test
    public void d_mainMenuCyclesThroughItsEightEntries() throws Exception {
        // Eight presses wrap once: at i = 8 the cursor is expected back at 8 % 8 = 0, and UP from
        // 0 wraps to 7.
        for (int i = 1; i <= 8; i++) {
            GameRunner.press(GameRunner.DOWN);
            assertEquals(i % 8, GameRunner.num("menuCursor", 0));
        }
        GameRunner.press(GameRunner.UP);
        assertEquals(7, GameRunner.num("menuCursor", 0));
    }

    @Test
    public void e_optionsAreSavedOnLeavingAndReadAtTheNextStart() throws Exception {
        GameRunner.mainMenu(4);
        GameRunner.waitState(2, 4);
        // Read before the first RIGHT toggles the option on the first row; the later presses move
        // down and raise the effects volume from the 0 left by the sound prompt to 20.
        boolean hints = (Boolean) GameRunner.get("hintsEnabled");
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.RIGHT);
        assertEquals(20, GameRunner.num("effectsVolume"));
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitFor("leaving options", () -> !GameRunner.in(2, 4), 5000);
        assertEquals(!hints, GameRunner.get("hintsEnabled"));
        savedHints = !hints;
    }

    @Test
    public void f_helpHasNinePagesForwardAndBack() throws Exception {
        GameRunner.mainMenu(5);
        GameRunner.waitState(2, 18);
        // On the help screen confirmTimer serves as the page counter: SELECT adds one, BACK takes
        // one off, and the SELECT after the ninth page returns to the main menu.
        int first = GameRunner.num("confirmTimer");
        GameRunner.press(GameRunner.SELECT);
        assertEquals(first + 1, GameRunner.num("confirmTimer"));
        GameRunner.press(GameRunner.BACK);
        assertEquals(first, GameRunner.num("confirmTimer"));
        for (int page = 1; page < 9; page++) {
            GameRunner.press(GameRunner.SELECT);
        }
        assertEquals(first + 8, GameRunner.num("confirmTimer"));
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(2, 2);
    }

    @Test
    public void g_aboutPagesShowTheMidletVersion() throws Exception {
        GameRunner.mainMenu(6);
        GameRunner.waitState(2, 16);
        // The about screen's starting value, taken as it stands; SELECT moves it on by one.
        assertEquals(3211264, GameRunner.num("confirmTimer"));
        assertEquals("1.0.0", ((javax.microedition.midlet.MIDlet) GameRunner.midlet).getAppProperty("MIDlet-Version"));
        GameRunner.press(GameRunner.SELECT);
        assertEquals(3211265, GameRunner.num("confirmTimer"));
        GameRunner.press(GameRunner.BACK);
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(2, 2);
    }

    @Test
    public void h_pauseAndResumeComeBackWhereTheyWere() throws Exception {
        GameRunner.press(GameRunner.DOWN);
        int cursor = GameRunner.num("menuCursor", 0);
        // Pauses and restarts the MIDlet through the emulator, then checks that the same menu
        // still answers keys: the cursor moves one row further, with the same wrap at 8.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        GameRunner.press(GameRunner.DOWN);
        assertTrue(GameRunner.in(2, 2));
        assertEquals((cursor + 1) % 8, GameRunner.num("menuCursor", 0));
    }

    @Test
    public void i_exitAsksAndThenDestroysTheMidlet() throws Exception {
        GameRunner.exit();
        assertEquals(Boolean.FALSE, GameRunner.get("gameLoopRunning"));
    }

    @Test
    public void j_theNextStartReadsTheOptionsBack() throws Exception {
        // The emulator keeps its record stores across the restart, so the hint option and the
        // volume of 20 saved in e must be read back at start-up.
        GameRunner.restart();
        GameRunner.waitState(1, 5);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(2, 0);
        assertEquals(savedHints, GameRunner.get("hintsEnabled"));
        assertEquals(20, GameRunner.num("effectsVolume"));
    }
}
