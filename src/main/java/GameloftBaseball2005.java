/*
 * MIDlet entry point that creates one BaseballCanvas in its constructor and publishes itself and
 * the canvas through static fields; startApp resumes the canvas, pauseApp raises the shared paused
 * flag, and destroyApp clears the display before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameloftBaseball2005 extends MIDlet
{
    public static GameloftBaseball2005 instance;
    public static BaseballCanvas game;
    /**
     * Starts true and is set again by pauseApp; volatile so a write from one thread is visible to
     * the others.
     */
    public static volatile boolean paused;
    
    static {
        GameloftBaseball2005.paused = true;
    }
    
    public GameloftBaseball2005() {
        GameloftBaseball2005.instance = this;
        GameloftBaseball2005.game = new BaseballCanvas();
    }
    
    public final void startApp() {
        // Spins until the constructor has assigned the canvas, yielding the CPU on each pass.
        while (GameloftBaseball2005.game == null) {
            Thread.yield();
        }
        GameloftBaseball2005.game.resumeGame();
    }
    
    public final void pauseApp() {
        this.notifyPaused();
        GameloftBaseball2005.paused = true;
    }
    
    public final void destroyApp(final boolean b) {
        // Clears the current screen before notifyDestroyed ends the MIDlet.
        if (Display.getDisplay(this) != null) {
            Display.getDisplay(this).setCurrent(null);
        }
        this.notifyDestroyed();
    }
}
