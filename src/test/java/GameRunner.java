import java.lang.reflect.Array;
import java.util.function.BooleanSupplier;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs the game's jar the way MicroEmulator runs it, headless, presses keys through the canvas
 * and reads the game's static fields. The game's classes must be read through the MIDlet's
 * class loader: only there do they find the jar's data files.
 */
final class GameRunner {
    /**
     * These are MicroEmulator's codes for the soft and arrow keys; digits are pressed as their
     * char codes, such as 53 for '5'.
     */
    static final int SELECT = -5, BACK = -6, MENU = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static Class<?> game;
    static Object midlet;

    static void start() throws Exception {
        // Headless.main doesn't return while the game runs, so it gets its own thread, and
        // attach() waits for the MIDlet.
        new Thread(() -> org.microemu.app.Headless.main(new String[] {"target/baseball.jar"})).start();
        attach();
    }

    /**
     * Starts the game and plays the start-up to the main menu: the sound prompt (off: no player
     * here ever reports that it has finished), the title, a key.
     */
    static void toMainMenu(boolean sound) throws Exception {
        start();
        waitState(1, 5);
        if (!sound) {
            // DOWN selects no; SELECT on the default is yes.
            press(DOWN);
        }
        press(SELECT);
        waitState(2, 0);
        press('5');
        waitState(2, 2);
    }

    /** Moves the main menu's cursor to the item and selects it. */
    static void mainMenu(int item) throws Exception {
        waitState(2, 2);
        // The menu wraps, so any item from 0 to 7 is reached; any other value would loop for ever.
        while (num("menuCursor", 0) != item) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** From the main menu: EXIT, yes, and the MIDlet is destroyed. */
    static void exit() throws Exception {
        mainMenu(7);
        waitState(2, 68);
        press(DOWN);
        press(SELECT);
        // The game is gone once the current MIDlet is no longer the one attached.
        waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet, 10000);
    }

    /** Starts the game again in the same emulator, which keeps its record stores. */
    static void restart() throws Exception {
        org.microemu.app.Common.openMIDletUrlSafe(new java.io.File("target/baseball.jar").toURI().toString());
        // MicroEmulator lists the jar's MIDlets; select starts the game
        waitFor("the launcher", () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent()
                instanceof javax.microedition.lcdui.List, 20000);
        press(SELECT);
        attach();
    }

    private static void attach() throws Exception {
        // MicroEmulator's own launcher is a MIDlet too; its class is in org.microemu and is
        // skipped.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
                && !MIDletBridge.getCurrentMIDlet().getClass().getName().startsWith("org.microemu"), 20000);
        midlet = MIDletBridge.getCurrentMIDlet();
        // Loaded by the test's class loader, this would be a separate class with its own, unused
        // statics.
        game = midlet.getClass().getClassLoader().loadClass("BaseballCanvas");
    }

    static Object get(String field) {
        try {
            // The field must be declared on BaseballCanvas itself; setAccessible lets private
            // statics be read as well.
            java.lang.reflect.Field f = game.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(field, e);
        }
    }

    static int num(String field) {
        return ((Number) get(field)).intValue();
    }

    /**
     * Array.get boxes any primitive element, so byte, short and int arrays all work.
     */
    static int num(String field, int index) {
        return ((Number) Array.get(get(field), index)).intValue();
    }

    static boolean in(int screenGroup, int screenState) {
        return num("screenGroup") == screenGroup && num("screenState") == screenState;
    }

    static void waitState(int screenGroup, int screenState) {
        waitFor("state (" + screenGroup + "," + screenState + ")", () -> in(screenGroup, screenState), 20000);
    }

    static void press(int key) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        // The pauses give the game loop time to see the key down before it is released, and
        // released before the next press.
        Thread.sleep(150);
        display.keyReleased(key);
        Thread.sleep(150);
    }

    static void waitFor(String what, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that is already true returns at
        // once; it is polled every 20 ms.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
