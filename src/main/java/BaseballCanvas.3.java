import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class BaseballCanvas extends FullCanvas implements Runnable {
    public static int gameState;
    public static Object[] images;
    private static byte[] resourceBytes;
    public static int currentSoundId = -1;
    public static int pendingSoundId = -1;
    private static Player[] soundPlayers = new Player[17];
    public static int musicState = 0;
    public static int flashTimer = 0;
    public static int menuCursor = 0;
    public static int tickCounter = 0;
    public static int tickCount = 0;
    public static int langIndex = 0;
    public static int mode;
    public static int gameType = 0;
    public static int pauseTicks = 0;
    public static int subState;
    public static boolean isOffense;
    public static boolean redrawNeeded;
    public static int variant;
    public static short[][] playerStats;
    public static String[] labels;
    public static byte[] sideSelect = new byte[2];
    public static byte[][] lineupOrder;
    public static byte[][] benchOrder;
    public static byte[][] awayRosters;
    public static int activeSide;
    public static int activeFielder;
    public static int awaySide;
    public static int homeSide;
    public static Image[] portraits;
    public static int cardGroup;
    public static int[] enemyIds;
    public static byte[] runnerOn;
    public static int[] cooldowns;
    public static int[] playerStates;
    public static int[] enemyVy;
    public static int keyState;
    public static int previousKeys;
    public static int fadeTimer;
    public static int frameCounter;
    public static int endIndex;
    public static byte[] tempBuffer;
    public static Graphics graphics;
    public static Random random;
    public static byte nextState;

    public final void playIntro() {
        if (subState == 0) {
            clearLevelData(false);
            clearMenuLabels();
            initState();
            // When nextState is 13, saved data is loaded instead of tables, and initLevel and the
            // runner rebuild in step 10 depend on the same check.
            if (nextState == (byte) 13) {
                loadGame();
            } else {
                // Passes true only when both benchOrder and awayRosters are still null.
                loadTables(benchOrder == null && awayRosters == null);
            }
            if (tempBuffer == null) {
                buildTurnOrder();
            }

            // Both tempBuffer and lineupOrder[0] must hold at least 9 entries, or arraycopy
            // throws.
            System.arraycopy(tempBuffer, 0, lineupOrder[0], 0, 9);
            if (nextState != (byte) 13) {
                initLevel();
            }
            portraits[0] = loadImage(150, 16 + sideSelect[0], 0, false);
            portraits[1] = loadImage(150, 16 + sideSelect[1], 0, true);
            // wait until sound 5 has finished playing
            while (currentSoundId != -1 && soundPlayers[currentSoundId] != null
                    && soundPlayers[currentSoundId].getState() == 400 && currentSoundId == 5) {
                // Busy-waits while sound 5 is current and its player reports 400 (Player.STARTED).
                // This keeps sound 9 from cutting it off.
                try {
                    Thread.yield();
                } catch (Exception ignored) {
                }
            }
            playSound(9, true);
            redrawNeeded = false;
        }
        // Frames 1 to 15 animate and return early. Frame 16 draws once more because redrawNeeded
        // is still false, then sets it and falls into the switch with n2 = -1. Each later call
        // runs one loading step, with n2 from 0 to 10.
        if (++subState < 16 || !redrawNeeded) {
            drawSkyGradient(graphics, 0, 24, 60);
            drawField(true, 232);
            if (subState >= 15) {
                drawPanel(3, 34, 170, 134);
            }
            drawTitleFrame();
            drawText(lookupString(3473408), 88, 36, 2, 1, graphics);
            if (subState > 4) {
                drawText(lookupString(3473409), 88, 47, 2, 1, graphics);
            }
            if (subState >= 7) {
                if (subState >= 11) {
                    drawText(new StringBuffer().append("^").append(labels[homeSide]).toString(), 159, 77, 2, 2,
                            graphics);
                    graphics.setClip(0, 0, 176, 208);
                    graphics.drawImage((Image) images[62], 88, 104, 17);
                    graphics.drawImage(portraits[homeSide], 17, 60, 20);
                } else {
                    // Home label slides in from the left. At subState 7 x = 159 - 159*4/4 = 0, at
                    // 10 x = 159 - 39 = 120, and from 11 on it stays at 159.
                    drawText(new StringBuffer().append("^").append(labels[homeSide]).toString(),
                            159 - 159 * (11 - subState) / 4, 77, 2, 2, graphics);
                }
            }
            if (subState >= 11) {
                if (subState >= 15) {
                    drawText(new StringBuffer().append("^").append(labels[awaySide]).toString(), 17, 139, 2, 0,
                            graphics);
                    graphics.setClip(0, 0, 176, 208);
                    graphics.drawImage(portraits[awaySide], 159, 122, 24);
                } else {
                    // Away label slides in from the right edge. At subState 11 x = 17 + 159 = 176,
                    // at 14 x = 17 + 39 = 56, and from 15 on it stays at 17.
                    drawText(new StringBuffer().append("^").append(labels[awaySide]).toString(),
                            17 + 159 * (15 - subState) / 4, 139, 2, 0, graphics);
                }
            }
            if (subState <= 15) {
                return;
            }
            redrawNeeded = true;
        }
        // after the intro animation, one loading step runs per frame
        int n2;
        // subState 17 maps to step 0 and subState 27 to step 10. Step 10 then resets subState to
        // 0, so the sequence cannot run past it.
        switch (n2 = subState - 15 - 2) {
            case 0:
                applySpriteData(2, -1, -1);
                break;
            case 1:
                new Actor(10, 2816, 23424, 0, 0, false, false);
                showImage(37, 16 + sideSelect[activeFielder], 1);
                break;
            case 2:
                resetTimers();
                applySpriteData(4, -1, -1);
                break;
            case 3:
                showImage(38, 27 + sideSelect[activeSide], 3);
                break;
            case 4:
                applySpriteData(12, -1, -1);
                break;
            case 5:
                showImage(39, 68 + sideSelect[activeSide], 0);
                break;
            case 6:
                applySpriteData(14, -1, -1);
                break;
            case 7:
                showImage(40, 27 + sideSelect[activeFielder], 4);
                break;
            case 8:
                Sprite.load((byte[]) images[0], 63, -1);
                playerStates = createLoopingAnimState(3, 64);
                cooldowns = createLoopingAnimState(15, 66);
                break;
            case 9:
                new Actor(1, 59136, 89728, 0, 3200, false, false);
                new Actor(2, 59136, 112640, 0, 3200, false, false);
                new Actor(3, 76032, 84224, 0, 3200, false, false);
                new Actor(4, 69120, 73728, 0, 3200, false, false);
                new Actor(5, 41984, 86400, 0, 3200, false, false);
                new Actor(6, 49280, 73728, 0, 3200, false, false);
                new Actor(7, 29056, 47872, 0, 3200, false, false);
                new Actor(8, 59136, 36992, 0, 3200, false, false);
                new Actor(9, 89216, 47872, 0, 3200, false, false);
                new Actor(11, 12288, 18816, 0, 0, false, false);
                enemyIds = createLoopingAnimState(10, -1);
                showImage(151, 27 + sideSelect[activeFielder], 20);
                break;
            case 10:
                enemyVy = createLoopingAnimState(9, 65);
                if (nextState == (byte) 13) {
                    // Turns runner slots from stat indices into actor ids. An empty slot (-1)
                    // becomes 0, so afterwards runnerOn never holds -1.
                    for (int n = 0; n < 3; n++) {
                        if (runnerOn[n] != -1) {
                            final Actor b5 = new Actor(12, 0, 0, n + 1, 0, true, true);
                            b5.dataIndex = runnerOn[n];
                            b5.setBaseSpeedFromLevel(playerStats[runnerOn[n]][13]);
                            b5.flags = 4;
                            b5.state = 3;
                            runnerOn[n] = (byte) b5.id;
                        } else {
                            runnerOn[n] = 0;
                        }
                    }
                }
                if (isOffense) {
                    setState(6);
                } else {
                    setState(0);
                }
                resetTimers();
                // Records the frame at which play starts for later fade timing.
                fadeTimer = frameCounter;
                keyState = previousKeys = 0;
                redrawNeeded = false;
                subState = 0;
                // subState is cleared so the next state begins its own sequence from 0.
                nextState = 16;
                break;
            default:
                break;
        }

        // Earlier drawing may have narrowed the clip, so the meter is drawn with the full 176x208
        // screen.
        graphics.setClip(0, 0, 176, 208);
        drawMeter(195, 10, lookupString(3407872), n2);

        // Each loading step waits 300 ms, so the 11 steps add at least 3.3 seconds.
        try {
            Thread.sleep(300L);
        } catch (Exception ignored) {
        }
    }

}
