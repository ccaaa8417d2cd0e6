import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class BaseballCanvas extends FullCanvas implements Runnable {

    public static int pendingAction;
    public static Object[] resources;
    private static int musicVolume;
    private static int songVolume;
    public static int currentPlayerIndex = -1;
    public static int currentSongId = -1;
    private static Player[] players = new Player[17];
    public static int spriteFrame = 0;
    public static int spriteLayer = 0;
    public static int activeSpriteCount = 0;
    public static int frameTimer = 0;
    public static int spriteCount = 0;
    public static int outs;
    public static int ballCount = 0;
    public static int strikeCount;
    public static int inning;
    public static int cursorY;
    public static Graphics bufferGraphics;
    public static int animTick;
    public static int gameState;
    public static int[] menuCursor = new int[2];
    public static int gameMode;
    public static boolean needsRedraw;
    public static byte[] chainOffsets = new byte[2];
    public static byte[] activeSpriteDims;
    public static byte[][] batterData;
    public static byte[][] pitcherData;
    public static byte[] lineupData;
    public static int dataIndex;
    public static int awaySide;
    public static byte[] matchTeams = {4, 22};
    public static int hitPoints;
    public static int cardGroup;
    public static int scrollX;
    public static int scrollY;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static int cursorX;
    public static int cursorY2;
    public static int messageTimer;
    public static boolean soundEnabled = true;
    public static int gridWidth;
    public static int cellCount;
    public static int consumedKeys;
    public static boolean autoBattle;
    public static int prevKeys;
    public static int pressedKeys;
    public static int[] highlightPixels;
    public static byte[] frameTimes;
    private static int confirmTimer;
    public static int endIndex;
    public static boolean isEventRunning;
    public static String[] menuLabels2;
    public static String[][] menuLabels;
    public static String statusText;
    public static byte[] menuSelections;
    public static int ballsPerInning;
    public static byte[] headerBytes;
    public static byte[] cursorRow;
    public static short[] scrollOffset;
    public static short[] columnScores;
    public static boolean gameInProgress;
    public static boolean inMatch;
    public static Graphics screenGraphics;
    public static DirectGraphics directGraphics;
    public static int frameCount;
    public static Random random;
    public static byte backKey;
    public static byte screenState;
    public static short[] backgroundPixels;

    // Slides in a popup naming the song that is currently playing.
    public static final void drawPendingMessage() {
        if (songVolume > 0
            && (currentSongId == 118 || currentSongId == 116 || currentSongId == 109)) {
            // The popup runs only while the player is in the MMAPI STARTED state (400). If the
            // song has stopped, or the popup has slid fully back out (gridWidth below 0), the song
            // id is cleared and nothing is drawn.
            if (currentPlayerIndex == -1 || players[currentPlayerIndex] == null
                || players[currentPlayerIndex].getState() != 400 || gridWidth < 0) {
                currentSongId = -1;
                needsRedraw = false;
                return;
            }

            String text = "";
            switch (currentSongId) {
                case 118:
                    text = lookupString(3014674);
                    break;
                case 116:
                    text = lookupString(3014675);
                    break;
                case 109:
                    text = lookupString(3014676);
                    break;
                default:
                    break;
            }

            setFontMetrics(1, 2, 11);
            int msgW = measureText(text) + 7;

            // While messageTimer is positive the popup rises 3 px a frame and clamps at its full
            // 29 px height, which takes 10 frames from 0. Only then does messageTimer count down
            // by frameCount each frame. After that the popup sinks 3 px a frame.
            if (messageTimer > 0) {
                gridWidth += 3;
                if (gridWidth > 29) {
                    messageTimer -= frameCount;
                    gridWidth = 29;
                }
            } else {
                // When sinking, the strip under the popup (y 179 to 208) is repainted first.
                // Otherwise the previous, higher frame of the box would stay on screen.
                screenGraphics.setClip(0, 179, msgW + 1, 29);
                if (screenState == 0) {
                    drawTitleScreen();
                } else {
                    drawField(false, 208);
                }
                gridWidth -= 3;
            }
            // The box top is 209 - gridWidth, so at the full height of 29 it sits at y 180 against
            // the 208 px bottom edge.
            drawDialogBox(0, 209 - gridWidth, msgW, 29, 0x3399, 0, false, 0, false,
                    null);

            drawWrappedText(text, msgW >> 1, 214 - gridWidth, 2, 1, false);
            resetFontMetrics();
        }
    }

    public static final void clearMenuLabels() {
        menuLabels2 = null;
    }

    public static final void initMenuData() {
        int i;
        menuLabels2 = new String[8];
        for (i = 0; i <= 7; i++) {
            menuLabels2[i] = lookupString(3014656 + i);
        }
        batterData = null;
        pitcherData = null;
        headerBytes = null;

        // Both teams are marked unset with -1.
        matchTeams[0] = (byte) -1;
        matchTeams[1] = (byte) -1;

        hitPoints = 0;
        cellCount = 3;
        dataIndex = 1;

        ballsPerInning = 29;
        // Restores the cursor stored by drawSlotMenu on the last selection. columnScores[0] holds
        // the item count, here 8.
        menuCursor[0] = frameTimes[0];
        columnScores[0] = (short) menuLabels2.length;
        scrollOffset[0] = (short) frameTimes[1];
        cursorRow[0] = frameTimes[2];

        needsRedraw = false;

        screenState = 2;
    }

    public final void drawSlotMenu(int slots) {
        int colorMain;

        // The full background and the reveal are drawn only while needsRedraw is false.
        // animateMenuItems sets it once every box is shown, and the blinking text and arrows below
        // run only after that.
        if (!needsRedraw) {
            drawSkyGradient(screenGraphics, 0, -30, 90);
            drawField(true, 208);
            if (screenState == 2) {
                drawSoftKeys(131072, false);
            } else {
                drawSoftKeys(131073, false);
            }
            screenGraphics.setClip(0, 0, 176, 208);
            directGraphics.drawPixels(backgroundPixels, true, 0, 129, 24, 11, 129, 75,
                    0, 4444);
            animateMenuItems();
        }
        drawPendingMessage();
        checkCheatCode();
        if (needsRedraw) {
            drawCenteredText(lookupString(3014667), 88, 169, true);
            // The arrow bob offset runs 0,0,1,1,2,2 and then 3,3,2,2,1,1, a 12-tick cycle.
            colorMain = animTick % 6 >> 1;
            if ((animTick / 6 & 1) != 0) {
                colorMain = 3 - colorMain;
            }
            // Only the two arrow areas are repainted, which erases the previous bob frame before
            // the arrows are redrawn.
            screenGraphics.setClip(84, 89, 9, 8);
            drawField(false, 208);
            screenGraphics.setClip(84, 98 + slots * 15 + 2, 9, 8);
            drawField(false, 208);
            drawScrollArrows(88, 96 - colorMain, 98 + slots * 15 + 2 + colorMain, 0, slots, true);
            // pressedKeys & ~prevKeys keeps only keys newly pressed this frame, so holding a key
            // moves the cursor once. The menu keeps menuCursor == scrollOffset + cursorRow, with
            // cursorRow in 0..slots-1.
            if ((pressedKeys & 786472 & ~prevKeys) != 0) {
                cursorRow[0]--;
                if (cursorRow[0] < 0) {
                    if (menuCursor[0] > 0) {
                        scrollOffset[0]--;
                    }
                    cursorRow[0] = 0;
                }
                menuCursor[0]--;
                if (menuCursor[0] < 0) {
                    // Wrapping from the first item to the last shows the final page. With 8 items
                    // and 4 slots, scrollOffset becomes 4 and cursorRow 3.
                    menuCursor[0] = columnScores[0] - 1;
                    cursorRow[0] = (byte) (slots - 1);
                    scrollOffset[0] = (short) Math.max(0, columnScores[0]
                                                     - slots);
                }
                needsRedraw = false;
            } else if ((pressedKeys & 3146368 & ~prevKeys) != 0) {
                cursorRow[0]++;
                if (cursorRow[0] >= slots) {
                    // The list scrolls only while items remain below the last visible row;
                    // otherwise the row is pulled back.
                    if (scrollOffset[0] < columnScores[0] - slots) {
                        scrollOffset[0]++;
                    }
                    cursorRow[0]--;
                }
                menuCursor[0]++;
                // Moving past the last item wraps to the first and resets the view to the top.
                if (menuCursor[0] >= columnScores[0]) {
                    menuCursor[0] = 0;
                    scrollOffset[0] = 0;
                    cursorRow[0] = 0;
                }
                needsRedraw = false;
            } else if ((pressedKeys & 4259904 & ~prevKeys) != 0) {
                playSound(5, false);

                // These four states are the two-item prompt set up by initConfirmMenu, so
                // menuCursor here indexes that prompt, not the main menu.
                if (screenState == 10 || screenState == 6
                    || screenState == 55 || screenState == 8) {
                    confirmTimer = 0;
                    switch (menuCursor[0]) {
                        case 0:
                            if (screenState == 8
                                || screenState == 10) {
                                animTick = 0;
                                setState(3, 13, -1);
                            } else {
                                setState(3, 23, -1);
                            }
                            break;
                        case 1:
                            needsRedraw = false;
                            confirmTimer = 0;
                            if (screenState == 8) {
                                screenState = 14;
                            } else if (screenState == 6) {
                                screenState = 12;
                            } else if (screenState == 55) {
                                screenState = 56;
                            } else {
                                // From state 10 there is no further confirmation state; item 1
                                // starts a new game directly.
                                startNewGame(12);
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning here stops the main-menu handling below from also acting on the
                    // prompt's cursor.
                    return;
                }

                // The cursor position is stored in frameTimes so initMenuData can restore it when
                // the menu is rebuilt.
                frameTimes[0] = (byte) menuCursor[0];
                frameTimes[1] = (byte) scrollOffset[0];
                frameTimes[2] = cursorRow[0];
                // statusText keeps the chosen label, and confirmLoadSave builds its question from
                // it.
                statusText = menuLabels2[menuCursor[0]];
                switch (menuCursor[0]) {
                    case 0:
                        gameMode = 0;
                        inMatch = true;
                        startNewGame(12);
                        break;
                    case 1:
                        gameMode = 0;
                        inMatch = false;
                        if (hasSaveSlot(4)) {
                            screenState = 7;
                        } else {
                            setState(3, 7, -1);
                        }
                        break;
                    case 2:
                        gameMode = 1;
                        inMatch = false;
                        if (hasSaveSlot(6)) {
                            screenState = 5;
                        } else {
                            setState(3, 17, -1);
                        }
                        break;
                    case 3:
                        gameMode = 3;
                        inMatch = false;
                        if (hasSaveSlot(12)) {
                            screenState = 54;
                        } else {
                            setState(3, 17, -1);
                        }
                        break;
                    case 4:
                        screenState = 3;
                        break;
                    case 5:
                        setState(2, 17, -1);
                        break;
                    case 6:
                        setState(2, 15, -1);
                        break;
                    case 7:
                        confirmTimer = 0;
                        needsRedraw = false;
                        screenState = 68;
                        break;
                    default:
                        break;
                }
            } else if ((pressedKeys & 32768 & ~prevKeys) != 0
                       && (screenState == 10 || screenState == 6
                           || screenState == 55 || screenState == 8)) {

                playSound(6, false);
                needsRedraw = false;
                screenState = 1;
            }
        }
    }

    public static final void showBatteryFailureWarning() {
        if (!needsRedraw) {
            drawField(true, 208);
            showMenu(
                "^WARNING",
                "PHONE BATTERY FAILURE OCCURED DURING THE PREVIOUS SAVE PROCESS. THE DEREK JETER PRO BASEBALL 2005 SAVE FILE HAS BEEN CORRUPTED. ALL DATA HAS BEEN ERASED. NEW SAVES CAN NOW BE PERFORMED.",
                94, false, false);
        }
        advanceSave(true);
    }

    public static final void confirmReset() {
        int option;
        if (!needsRedraw) {
            drawSkyGradient(screenGraphics, 0, -30, 90);
            drawField(true, 208);
        }
        // -1 backs out to main-menu state 2; 1 stops the sound and clears gameInProgress.
        if ((option = showMenu(lookupString(3080212), lookupString(3080206)
                                                     + lookupString(3080212) + "?", 104, false, true)) == -1) {
            needsRedraw = false;

            screenState = 2;
        } else if (option == 1) {
            stopSound();
            gameInProgress = false;
        }
    }

    public static final void confirmLoadSave() {
        if (!needsRedraw) {
            drawSkyGradient(screenGraphics, 0, -30, 90);
            drawField(true, 208);
        }
        switch (showMenu(lookupString(3014668), lookupString(3014669)
                                                + statusText + lookupString(3014671), 104, false, true)) {
            // Result 0 leaves the screen as it is for another frame.
            case 0:
                break;
            case 1:
                // Each prompt state clears its own save range: state 12 clears 5 to 9, state 56
                // clears 12 to 15, and any other state clears slot 4.
                if (screenState == 12) {
                    clearSaveRange(5, 9);
                    setState(3, 17, -1);
                } else if (screenState == 56) {
                    clearSaveRange(12, 15);
                    setState(3, 17, -1);
                } else {
                    clearSaveRange(4, 4);
                    setState(3, 7, -1);
                }
                break;
            default:
                // Any other result, such as -1, returns to the state that leads back to the
                // prompt.
                if (screenState == 12) {
                    screenState = 5;
                } else if (screenState == 56) {
                    screenState = 54;
                } else {
                    screenState = 7;
                }
                break;
        }
    }

    public static final void drawDialogBox(int x, int y, int w, int h,
                                           int bkgColor, int colorDark, boolean drawTitle, int titleHeight,
                                           boolean shadow, String title) {
        screenGraphics.setClip(0, 0, 176, 208);
        screenGraphics.setColor(0);
        // The order of drawing is black outline and fill, then the body colour inset by 2 px, then
        // a light bevel on the top and left edges and a dark one on the bottom and right.
        screenGraphics.drawRoundRect(x, y, w, h, 2, 2);
        screenGraphics.fillRect(x + 1, y + 1, w - 1, h - 1);
        if (shadow) {
            screenGraphics.drawLine(x + 2, y + h + 1, x + 2 + (w - 3), y
                                                                       + h + 1);
            screenGraphics.drawLine(x + w + 1, y + 2, x + w + 1, y + 2
                                                                 + (h - 3));
        }
        screenGraphics.setColor(bkgColor);
        screenGraphics.fillRect(x + 2, y + 2, w - 3, h - 3);
        screenGraphics.setColor(0xCCCCCC);
        screenGraphics.drawLine(x + 1, y + 2, x + 1, y + 2 + (h - 4));
        screenGraphics.drawLine(x + 2, y + 1, x + 2 + (w - 4), y + 1);
        if (drawTitle) {
            screenGraphics.drawLine(x + 2, y + titleHeight + 2, x + 2
                                                                + (w - 4), y + titleHeight + 2);
            screenGraphics.setColor(0x349A);
            screenGraphics.fillRect(x + 2, y + 2, w - 3, titleHeight);
        }
        screenGraphics.setColor(0x666666);
        screenGraphics.drawLine(x + 2, y + h - 1, x + 2 + (w - 4), y + h - 1);
        screenGraphics.drawLine(x + w - 1, y + 2, x + w - 1, y + 2
                                                             + (h - 4));
        if (drawTitle) {
            if (title != null) {
                // The title is centred at x 88, the middle of the 176 px screen, whatever x is.
                // Its 9 px line is centred vertically within titleHeight.
                drawText(title, 88, y + 2 + (titleHeight - 9) / 2, 2, 1,
                         screenGraphics);
            }
        }
    }

    public static final void drawHighlightBar(int x, int y, int w, int h) {
        x++;
        y++;
        w -= 3;
        screenGraphics.setClip(0, 0, 176, 208);
        y++;
        for (int colorDark = 0; colorDark <= w; colorDark++) {
            // The bar is built from 1 px columns of highlightPixels, 10 rows high. For w 63 that
            // is 61 columns, starting 1 px right of and 2 px below (x, y).
            directGraphics.drawPixels(highlightPixels, false, 0, 1, x + colorDark, y, 1,
                                      10, 0, 8888);
        }
    }

    public static final void drawSelectionBar(int x, int y, int w, int h) {
        x++;
        y++;
        w -= 3;
        screenGraphics.setClip(0, 0, 176, 208);
        y++;
        for (int colorDark = 0; colorDark <= w; colorDark++) {
            // Same as drawHighlightBar, but 11 rows high.
            directGraphics.drawPixels(highlightPixels, false, 0, 1, x + colorDark, y, 1,
                                      11, 0, 8888);
        }
    }

    public final void drawMenuItems() {
        setFontMetrics(0, 2, 9);
        int yPos = 98;
        // At most four items are shown, starting at scrollOffset, so scrollOffset must leave that
        // many items after it. Each box is 13 px tall with a 2 px gap, hence the 15 px step.
        for (int colorDark = scrollOffset[0]; colorDark < scrollOffset[0]
                                            + Math.min(4, menuLabels2.length); colorDark++) {
            drawDialogBox(56, yPos, 64, 13, 0x3399, 0, false, 0, true, null);
            if (colorDark == menuCursor[0]) {
                drawHighlightBar(56 + 1, yPos, 63, 13);
            }
            drawText(menuLabels2[colorDark], 88, yPos + 3, 2, 1,
                     screenGraphics);
            yPos += 15;
        }
    }

    // Reveals the menu one box per frame before drawing it in full.
    public final void animateMenuItems() {
        if (animTick < 4) {
            setFontMetrics(0, 2, 9);
            int yPos = 98;
            for (int colorMain = 0; colorMain <= animTick; colorMain++) {
                drawDialogBox(56, yPos, 64, 13, 0x3399, 0, false, 0, true,
                              null);
                if (colorMain > 0) {
                    // Each label is drawn one frame after its box, into the box above it (yPos -
                    // 15). Only labels 0 to 2 appear before the full redraw.
                    drawText(menuLabels2[colorMain - 1], 88,
                             yPos + 3 - 15, 2, 1, screenGraphics);
                }
                yPos += 15;
            }
            animTick++;
        } else {
            drawMenuItems();
            // Marks the reveal complete so drawSlotMenu stops repainting the background.
            needsRedraw = true;
        }
    }

    private void resetIntroScreen() {
        resetFontMetrics();
        // confirmTimer holds the string id of the current page, from 3211264 to 3211272.
        confirmTimer = 3211264;
        needsRedraw = false;
        animTick = 0;
        screenState = 16;
    }

    private void returnToMainMenu() {
        setState(2, 1, -1);
    }

    private void updateVersionScreen() {
        // A page advances after 150 ticks or on a select key, and the back key goes to the
        // previous page. Leaving either end returns to the main menu.
        if (++animTick <= 150 && (pressedKeys & ~prevKeys & 0x410040) == 0) {
            if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
                if (--confirmTimer < 3211264) {
                    returnToMainMenu();
                    return;
                }
                needsRedraw = false;
                animTick = 0;
            }
        } else {
            if (++confirmTimer > 3211272) {
                returnToMainMenu();
                return;
            }
            needsRedraw = false;
            animTick = 0;
        }
        if (!needsRedraw) {
            beginScreen(0, 27);
            setMenuPalette(3211264, 3211272);
            String text = lookupString(confirmTimer);
            if (confirmTimer == 3211264) {
                // The first page gets the MIDlet-Version property from the application descriptor
                // appended.
                text = text + GameloftBaseball2005.instance.getAppProperty("MIDlet-Version");
            }
            // The height is 11 px per line plus 8, counted from the page text before the version
            // is appended.
            int height = 8 + 11 * countLines(lookupString(confirmTimer));
            // Subtraction binds before the shift, so this is (230 - height) / 2. Three lines
            // (height 41) give y 94.
            int yPos = 230 - height >> 1;
            drawPanel(
                confirmTimer == 3211268 ? 11 + 2 : 11 + 12,
                yPos, confirmTimer == 3211268 ? ((88 << 1) - 26) : ((88 << 1) - 46), height);
            drawWrappedText(text, 88, yPos + ((height >> 1) + 1 + 0), 2, 1, true);
            needsRedraw = true;
        }
    }

    private void showIntroCredits() {
        Sprite.load((byte[]) resources[0], 63, -1);
        resetFontMetrics();
        animTick = 0;
        confirmTimer = 0;
        needsRedraw = false;
        screenState = 18;
    }

    private void finishCreditsScreen() {
        Sprite.unload(7);
        setState(2, 1, -1);
    }

    private void drawCreditsPage() {
        // This uses a post-increment where updateVersionScreen uses a pre-increment, so a page
        // here lasts one tick longer (151 against 150).
        if (animTick++ <= 150 && (pressedKeys & ~prevKeys & 0x410040) == 0) {
            if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
                if (--confirmTimer < 0) {
                    finishCreditsScreen();
                    return;
                }
                animTick = 0;
                needsRedraw = false;
            }
        } else {
            // There are nine pages, 0 to 8, taken from resources[165] to resources[173].
            if (++confirmTimer >= 9) {
                finishCreditsScreen();
                return;
            }
            animTick = 0;
            needsRedraw = false;
        }
        if (!needsRedraw) {
            beginScreen(0, 27);
            setMenuPalette(0, 8);
            int index = confirmTimer + 165;
            String[] lines = (String[]) resources[index];
            int height = lines.length * 11 + 8;
            // This is (208 - height + 22) / 2. With 3 lines (height 41) y is 94, and page 3 sits 2
            // px lower.
            int yPos = 208 - height + 22 >> 1;
            if (confirmTimer == 3) {
                yPos += 2;
            }
            if (confirmTimer == 0) {
                yPos += 0;
            }

            drawPanel(18, yPos, (88 << 1) - 37, height);
            yPos += 5;
            drawText(lines[0], 88, yPos, 2, 1,
                     screenGraphics);
            yPos += 11;
            for (int colorDark = 1; colorDark < lines.length; colorDark++) {
                drawText(lines[colorDark], 88, yPos, 2, 1, screenGraphics);
                yPos += 11;
            }
            needsRedraw = true;
        }
        drawPitchMenu(22, confirmTimer + 165);
    }

    private void initOptionsMenu() {
        int i = 0;
        statusText = lookupString(3080192);
        // When backKey is 2 the card group row is left out and every later row moves up by one.
        // updateOptionsMenu relies on the same layout.
        if (backKey != 2) {
            menuLabels2 = new String[4 + 1];
            menuLabels = new String[4 + 1][];
            menuSelections = new byte[4 + 1];
            menuLabels2[i] = lookupString(3145740);
            menuLabels[i] = new String[3];
            for (int colorMain = 0; colorMain < menuLabels[i].length; colorMain++) {
                menuLabels[i][colorMain] = lookupString(3145741 + colorMain);
            }
            menuSelections[i++] = (byte) cardGroup;
        } else {
            menuLabels2 = new String[3 + 1];
            menuLabels = new String[3 + 1][];
            menuSelections = new byte[3 + 1];
        }
        menuLabels2[i] = lookupString(3080202);
        menuLabels[i] = new String[] {lookupString(3080214),
                                      lookupString(3080213)};
        menuSelections[i++] = (byte) (autoBattle ? 1 : 0);
        menuLabels2[i] = lookupString(3080211);
        // The sound row shares the on/off label array of the row above.
        menuLabels[i] = menuLabels[i - 1];
        menuSelections[i++] = (byte) (soundEnabled ? 1 : 0);
        menuLabels2[i] = lookupString(3080203) + " "
                         + lookupString(3080216);
        // Volume choices go in steps of 10, and a stored volume maps to index volume / 10, so 70
        // becomes 7.
        menuLabels[i] = new String[] {"0", "10", "20", "30", "40", "50",
                                      "60", "70", "80", "90", "100"};
        menuSelections[i++] = (byte) (musicVolume / 10);
        menuLabels2[i] = lookupString(3080204) + " "
                         + lookupString(3080216);
        menuLabels[i] = menuLabels[i - 1];
        menuSelections[i] = (byte) (songVolume / 10);
        needsRedraw = false;
        menuCursor[0] = 0;
        animTick = 0;
        if (screenState == 3) {
            screenState = 4;
        }
    }

    private void updateOptionsMenu() {
        if (!needsRedraw) {
            if (backKey == 2) {
                beginScreen(1, 27);
            } else {
                drawField(true, 208);
                drawSoftKeys(1, true);
            }
        }
        if (backKey == 2) {
            drawChoiceMenu(18, 104, (88 << 1) - 36, 11, true, true,
                           null);
        } else {
            drawChoiceMenu(18, 104, (88 << 1) - 36, 11, true, false,
                           statusText);
        }
        // adjustOptionValue runs first, so the checks below see the selection already changed this
        // frame.
        adjustOptionValue();
        if ((pressedKeys & 1573024 & ~prevKeys) != 0) {
            // The music volume row is 2 without the card group row and 3 with it, and the song
            // volume is the next row. Volumes take effect as soon as they change, which is why the
            // commit below does not read them.
            int pos = (backKey == 2 ? 2 : 3);
            if (menuCursor[0] == pos) {
                // The volume is parsed back from its label, so the label array must stay numeric.
                musicVolume = Integer.parseInt(menuLabels[pos][menuSelections[pos]]);
                playSound(0, true);
            }
            if (menuCursor[0] == ++pos) {
                songVolume = Integer.parseInt(menuLabels[pos][menuSelections[pos]]);
                if (songVolume == 0) {
                    stopSound();
                } else {
                    playSound(11, true);
                }
            }
        } else if ((pressedKeys & 32768 & ~prevKeys) != 0) {
            int pos = 0;
            if (backKey != 2) {
                cardGroup = menuSelections[pos++];
            }
            if (menuSelections[pos] == 0) {
                autoBattle = false;
            } else {
                // Switching autoBattle from off to on resets consumedKeys.
                if (autoBattle == false) {
                    consumedKeys = 0;
                }
                autoBattle = true;
            }
            // Rows are read in the order initOptionsMenu built them.
            soundEnabled = menuSelections[++pos] == 1;
            saveSettings();
            menuLabels2 = null;
            menuLabels = null;
            menuSelections = null;
            if (backKey == 2) {
                playSound(6, false);
                setState(2, 1, -1);
            } else {
                menuCursor[0] = 0;
                gameState = 29;
            }
        }
    }

    private void initConfirmMenu() {
        menuLabels2 = new String[2];
        menuLabels2[0] = lookupString(3014665);
        menuLabels2[1] = lookupString(3014664);
        menuCursor[0] = 0;
        scrollOffset[0] = 0;
        cursorRow[0] = 0;
        // The prompt has two items. The states set below are the ones drawSlotMenu handles as this
        // prompt.
        columnScores[0] = 2;
        needsRedraw = false;
        if (screenState == 7) {
            screenState = 8;
        } else if (screenState == 54) {
            screenState = 55;
        } else if (screenState == 5) {
            screenState = 6;
        } else {
            screenState = 10;
        }
    }

    private void setMenuPalette(int minValue, int maxValue) {
        // The soft keys differ on the first page, the last page and the pages in between.
        if (confirmTimer == minValue) {
            drawSoftKeys(65537, false);
        } else if (confirmTimer == maxValue) {
            drawSoftKeys(524292, false);
        } else {
            drawSoftKeys(4 | 65536, false);
        }
    }

    public static final void drawCenteredText(String text, int x, int y,
                                              boolean animate) {
        if (animate) {
            animTick++;
        }
        int width = measureText(text);
        screenGraphics.setClip(x - (width >> 1), y, width, 9);
        if (screenState == 0) {
            drawTitleScreen();
        } else {
            drawField(false, 208);
        }
        // The text is visible for 8 ticks out of every 16. The clip limited to the text lets the
        // background repaint erase it.
        if ((animTick & 0xF) < 8) {
            drawText(text, x, y, 2, 1, screenGraphics);
        }
    }

    // Picks two different random teams and starts the match setup.
    public static final void startNewGame(int nextState) {
        // nextInt() % 30 lies in -29..29, so the absolute value gives a team in 0..29. The loop
        // redraws the second team until it differs from the first.
        matchTeams[0] = (byte) Math.abs(random.nextInt() % 30);
        do {
            matchTeams[1] = (byte) Math.abs(random.nextInt() % 30);
        } while (matchTeams[1] == matchTeams[0]);
        dataIndex = 1;
        awaySide = 0;
        chainOffsets[0] = activeSpriteDims[matchTeams[0]];
        // The second side's offset is one past its table entry.
        chainOffsets[1] = (byte) (activeSpriteDims[matchTeams[1]] + 1);
        cellCount = 3;
        cardGroup = 1;
        clearMenuLabels();
        animTick = 0;
        menuCursor[0] = 0;
        setState(3, nextState, -1);
    }

    // Tracks a fixed key sequence entered twice; completing it unlocks the cheat.
    public static final void checkCheatCode() {
        // Only newly pressed keys count, so a held key neither advances nor resets the sequence.
        // endIndex runs from 0 to 8, and the four keys must come twice in a row; any other new key
        // starts over. After completion the next press resets endIndex to 0 but leaves
        // isEventRunning set.
        if ((pressedKeys & ~prevKeys) != 0) {
            if (((endIndex == 0) || (endIndex == 4))
                && ((pressedKeys & ~prevKeys & 4) != 0)) {
                endIndex++;
            } else if (((endIndex == 1) || (endIndex == 5))
                       && ((pressedKeys & ~prevKeys & 1024) != 0)) {
                endIndex++;
            } else if (((endIndex == 2) || (endIndex == 6))
                       && ((pressedKeys & ~prevKeys & 256) != 0)) {
                endIndex++;
            } else if (((endIndex == 3) || (endIndex == 7))
                       && ((pressedKeys & ~prevKeys & 16) != 0)) {
                if (endIndex++ == 7) {
                    isEventRunning = true;
                    playSound(5, false);
                }
            } else {
                endIndex = 0;
            }
        }
    }

    public static final void loadMenuLabels(int index, int textId,
                                            int firstOpt, int lastOpt) {
        menuLabels2[index] = lookupString(textId);
        // Options run from firstOpt to lastOpt inclusive.
        menuLabels[index] = new String[(lastOpt - firstOpt) + 1];
        int optionIdx = 0;
        for (int i = firstOpt; i <= lastOpt; i++) {
            menuLabels[index][optionIdx] = lookupString(i);
            // For this label every option gets a suffix, and option 3342346 gets a different one.
            if (textId == 3342344) {
                if (i == 3342344 + 2) {
                    menuLabels[index][optionIdx] += " " + lookupString(3407879);
                } else {
                    menuLabels[index][optionIdx] += " "
                                                    + lookupString(3342337);
                }
            }
            optionIdx++;
        }
    }

    public static final void moveMenuCursor(int vKeyMask, int hKeyMask) {
        // hKeyMask steps forward and vKeyMask steps back, both wrapping around the length of
        // menuLabels2.
        if (((pressedKeys & ~prevKeys & hKeyMask) != 0)) {
            menuCursor[0]++;
            if (menuCursor[0] >= menuLabels2.length) {
                menuCursor[0] = 0;
            }
            needsRedraw = false;
        } else if (((pressedKeys & ~prevKeys & vKeyMask) != 0)) {
            menuCursor[0]--;
            if (menuCursor[0] < 0) {
                menuCursor[0] = menuLabels2.length - 1;
            }
            needsRedraw = false;
        }
    }

    public static final void adjustOptionValue() {
        if (((pressedKeys & ~prevKeys & 524320) != 0)) {
            // The selection wraps at both ends of the current row's option list.
            if (--menuSelections[menuCursor[0]] < 0) {
                menuSelections[menuCursor[0]] = (byte) (menuLabels[menuCursor[0]].length - 1);
            }
            needsRedraw = false;
        } else if (((pressedKeys & ~prevKeys & 1048704) != 0)) {
            if (++menuSelections[menuCursor[0]] >= menuLabels[menuCursor[0]].length) {
                menuSelections[menuCursor[0]] = 0;
            }
            needsRedraw = false;
        }
        moveMenuCursor(262152, 2097664);
    }
}
