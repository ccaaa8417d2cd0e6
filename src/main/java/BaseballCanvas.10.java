import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class BaseballCanvas extends FullCanvas implements Runnable {

    public static int mode;
    public static Object[] resources;
    private static byte[] byteData;
    private static int[] intData;

    public static int selectedIndex = -1;
    public static int selectedIndex2 = -1;

    private static Player[] players2 = new Player[17];
    public static int ballCount = 0;

    public static int ballCount2 = 0;
    public static int tickCount = 0;
    public static int exitCode = 0;
    public static int ballCount3 = 0;
    public static int spriteCount;
    public static int ammoCount = 0;
    public static int pageIndex = 0;
    public static int cursorRow3 = 0;

    public static int coinCount2 = 0;

    public static int frameTimer;

    public static Graphics screenGraphics;
    public static DirectGraphics directGraphics;

    public static Image backgroundImage;
    public static int cachedState = -1;
    public static int camX;
    public static int camY;
    public static int bossPhase = 0;
    public static boolean canContinue = false;
    public static int animTick;
    public static int gameState;
    public static int bonusScore;
    public static boolean inBattle;

    public static boolean fireReady;
    public static boolean badgeDirty;

    public static boolean isGameOver;

    public static boolean needsRedraw;
    public static boolean bullpenShown;
    public static int attackType;
    public static int camX2;
    public static int animTick2;

    public static int camSteps;
    public static int batterSlot;

    public static int animationTick;

    public static short[][] playerStats;
    public static String[] playerNames;

    public static String[] labels;
    public static String[] helpTexts;
    public static byte[][] lineupOrder;

    public static int activeSide;
    public static int activePlayer;
    public static int dataIndex;
    public static int awaySide;
    public static Image[] portraits;
    public static byte[] animationData;

    public static int activeFielder;
    public static int activeBatter;
    public static int catcherX;

    public static int ballPosX;
    public static int ballPosY;
    public static int ballColor;
    public static int animFrame;

    public static int animSpeed;

    public static int animLoops;
    public static int animMaxFrames;
    public static int stateTimer;
    public static Image bannerImage;
    public static short[][] animFrames2;
    public static int[] damageTable;

    public static int gridWidth;
    public static short[] cardPool;

    public static Image backgroundImage2;
    public static Image centerBadge;
    public static Image buttonImage;
    public static boolean hudDirty;
    public static boolean centerBadgeDirty;
    public static boolean fireDirty;

    public static Image cursorImage;
    public static Graphics overlayGraphics;

    public static int comboCount3;
    public static int[] cooldowns;
    public static int[] bonusIds;
    public static int[] inningScores = new int[5];

    public static int cursorY;
    public static short[] collisionMap = new short[22 * 64];
    public static int prevKeys;
    public static int pressedKeys;
    public static int fadeTimer;
    public static int frameCounter;
    public static int[] inputQueue;
    private static int confirmTimer;

    public static String[][] menuLabels;
    public static int batterStance;
    public static Graphics screenGraphics2;
    public static DirectGraphics directGraphics2;

    public long lastFrameTime;

    public static boolean isUpdating;

    public static Actor[] players;

    public static byte screenState;

    public static short[] menuMap;

    public static short[] crowdLayer;

    public static final void showNextGame() {
        drawInningLabel(88, 4, false);
        drawComingUp(88, 45);
    }

    public static final void drawComingUp(int x, int y) {
        setFontMetrics(0, 2, 13);
        screenGraphics2.setClip(0, 0, 176, 208);
        screenGraphics2.drawImage(portraits[activePlayer], 6, 40, 20);

        String text = "COMING UP FOR " + labels[activePlayer];
        for (int i = 0; i < 3; i++) {
            int base;
            // The batting order has 9 slots, 0 to 8. Looking ahead wraps past slot 8 back to the
            // top. A negative index is clamped to 0.
            if ((base = animationData[activePlayer] + i) > 8) {
                base -= 9;
            } else if (base < 0) {
                base = 0;
            }

            int slot;
            // Each team owns 20 consecutive rows of playerStats and playerNames. The lineup index
            // picks one of them.
            text = text + "|" + playerNames[slot = activePlayer * 20 + lineupOrder[activePlayer][base]] + " ";

            if (playerStats[slot][19] > 0) {
                // Columns 21 to 24 are summed and shown over column 19, only when column 19 is
                // positive. Column 24 is shown as HR, 25 as RBI and 20 as R.
                base = playerStats[slot][21] + playerStats[slot][22] + playerStats[slot][23] + playerStats[slot][24];
                text = text + (base) + "" + "/" + playerStats[slot][19] + " ";
            }

            if (playerStats[slot][24] > 0) {
                text = text + "^" + playerStats[slot][24] + " " + "~HR" + " ";
            }

            if (playerStats[slot][25] > 0) {
                text = text + "^" + playerStats[slot][25] + " " + "~RBI" + " ";
            }

            if (playerStats[slot][20] > 0) {
                text = text + "^" + playerStats[slot][20] + " " + "~R";
            }
        }

        drawWrappedText(text, x + 20, y - 10, 2, 1, false);
    }

    /**
     * Positions use scorekeeping numbers 1 to 9. Any other value is shown as DH.
     */
    public static final String positionName(int some) {
        switch (some) {
            case 1:
                return "P";
            case 2:
                return "C";
            case 3:
                return "1B";
            case 4:
                return "2B";
            case 5:
                return "3B";
            case 6:
                return "SS";
            case 7:
                return "LF";
            case 8:
                return "CF";
            case 9:
                return "RF";
            default:
                return "DH";
        }
    }

    public static final void buildBadges() {
        backgroundImage2 = buildBadge(48, 56);
        centerBadge = buildBadge(36, 45);
        buttonImage = buildBadge(26, 58);
    }

    public static final Image buildBadge(int tileX, int tileY) {
        Image image;
        // A 3x3 grid of 12 px tiles is drawn into a 36x35 image. Anchor 20 is TOP|LEFT.
        Graphics graphics = (image = Image.createImage(36, 35)).getGraphics();
        for (int row = 0; row < 3; row++) {
            int y = 12 * row;
            for (int column = 0; column < 3; column++) {
                drawTile(tileX + column, tileY + row, graphics, 12 * column, y);
            }
        }
        return image;
    }

    public final void drawPendingBadges() {
        if (hudDirty) {
            drawBadge(backgroundImage2, 1, 122, 20, 48, 56);
            hudDirty = false;
        }
        if (centerBadgeDirty) {
            drawBadge(centerBadge, 2, 68, 20, 36, 45);
            centerBadgeDirty = false;
        }
        if (fireDirty) {
            drawBadge(buttonImage, 3, 14, 20, 26, 58);
            fireDirty = false;
        }
    }

    public final void drawBadge(Image image, int badgeId, int x, int y, int tileX, int tileY) {
        // Nothing is drawn unless the actor with this id exists. A missing image is built once
        // here and kept in the matching field.
        if (findSlotByValue(badgeId) != null) {
            if (image == null) {
                image = buildBadge(tileX, tileY);

                if (badgeId == 1) {
                    backgroundImage2 = image;
                } else if (badgeId == 2) {
                    centerBadge = image;
                } else {
                    buttonImage = image;
                }
            }
            badgeDirty = true;

            int oldXClip = screenGraphics2.getClipX();
            int oldYClip = screenGraphics2.getClipY();
            int oldWidthClip = screenGraphics2.getClipWidth();
            int oldHeightClip = screenGraphics2.getClipHeight();

            // The clip is limited to the badge while the sprite and label are drawn, then restored
            // below.
            screenGraphics2.setClip(x - 1, y - 1, 42, 42);
            screenGraphics2.drawImage(image, x + 1, y, 20);
            screenGraphics2.setColor(0xffffff);
            screenGraphics2.drawRect(x, y - 1, 36 + 1, 36);

            if (badgeId == 1) {
                drawPlayerSprite(badgeId, 77440, 89856, 18560, 5888, 122, 20);
            } else if (badgeId == 2) {
                drawPlayerSprite(badgeId, 59136, 71552, 11392, 5632, 68, 20);
            } else if (badgeId == 3) {
                drawPlayerSprite(badgeId, 40576, 89856, 3200, 5376, 14, 20);
            }

            y -= 2;
            if (gameState != 1) {
                resetFontMetrics();

                String buttonName = "^";

                if (badgeId == 1) {
                    buttonName += "#";
                } else if (badgeId == 2) {
                    buttonName += "0";
                } else {
                    buttonName += "*";
                }

                if (inBattle) {
                    drawText(lookupString(0x35001A) + buttonName, x + 19, y + 36 - 9, 2, 1, screenGraphics2);
                } else {
                    drawText(lookupString(0x35001B) + " " + buttonName, x + 18, y + 36 - 9, 2, 1, screenGraphics2);
                }
            }

            screenGraphics2.setClip(oldXClip, oldYClip, oldWidthClip, oldHeightClip);
        }
    }

    public static final void drawPlayerSprite(int playerIndex, int ax, int ay, int bx, int by, int destX, int destY) {
        Actor player = findSlotByValue(playerIndex);

        // Positions are in 1/128 px, shifted by >> 7 before drawing.
        int rx = player.posX - (ax - bx);
        int ry = player.posY - (ay - by);

        player.sprite[16] = 0;
        setSpriteBounds(player.sprite,
                destX - camX + 1, destY - camY, 36, 35);

        if (player.state == 0x3) {
            player.selectLaneSprite();
        }

        setAnimPosition(player.sprite, rx >> 7, ry >> 7);
        drawSprite(player.sprite, screenGraphics2, directGraphics2);
    }

    public static final void showLineup(int index) {
        if (index == 0) {
            playSound(3, false);
        } else {
            playSound(0, false);
        }

        queueAnimation(cooldowns, index, false);
        // 104 is half the 208 px screen height. The animation is placed in the half away from
        // player 0's sprite.
        if (players[0].sprite[7] > 104) {
            setAnimPosition(cooldowns, 88, 44);
        } else {
            setAnimPosition(cooldowns, 88, 174);
        }
        resetAnimation(cooldowns);

        isGameOver = true;
    }

    public static final void showBullpen(int index) {
        setAnimPosition(bonusIds, 88, 104);
        queueAnimation(bonusIds, index, false);
        resetAnimation(bonusIds);

        bullpenShown = true;
    }

    public static final void drawStatusBar(boolean clearOnly) {
        resetFontMetrics();

        screenGraphics2.setClip(0, 0, 176, 208);

        screenGraphics2.setColor(0xffffff);
        screenGraphics2.drawLine(0, 194, 176, 194);
        screenGraphics2.setColor(0x6D0000);
        screenGraphics2.drawLine(0, 195, 176, 195);

        if (clearOnly) {
            screenGraphics2.setColor(0x3399);
            screenGraphics2.fillRect(0, 196, 176, 12);
            return;
        }

        if (cursorImage == null) {
            cursorImage = Image.createImage(176, 12);
            overlayGraphics = cursorImage.getGraphics();
            // Forces the first render into the new image.
            comboCount3 = 0;
        }

        // comboCount3 caches the string id shown in the strip. 0 means rebuild it. In battle it
        // stays 0, so the strip is cleared on every call.
        if (comboCount3 == 0) {
            overlayGraphics.setColor(0x3399);
            overlayGraphics.setClip(0, 0, 176, 12);
            overlayGraphics.fillRect(0, 0, 176, 12);

            Actor player = activeActor();

            if (!inBattle) {
                if (player != null) {
                    if (player.moveCounter == 2) {
                        comboCount3 = 0x380001;
                    } else {
                        comboCount3 = 0x380000;
                    }
                } else {
                    comboCount3 = 0x380002;
                }
            }

            if (comboCount3 != 0) {
                drawText(lookupString(comboCount3), 83, 1, 0, 1, overlayGraphics);
            }
        }

        screenGraphics2.drawImage(cursorImage, 0, 196, 20);
    }

    public static final void drawPitcherSprite() {
        if (players[0].sprite[9] != 3) {
            queueLoopingAnimation(
                    players[0].sprite, 3);
        }

        screenGraphics2.setColor(0);
        screenGraphics2.setClip(0, 0, 176, 208);
        // This draws an 8x4 shadow centred under the pitcher at the bottom of the screen.
        screenGraphics2.fillArc((animFrame >> 7) - 4, 194, 8, 4, 0, 360);

        setAnimPosition(players[0].sprite,
                animFrame >> 7,
                animSpeed >> 7);
        drawSprite(players[0].sprite, screenGraphics2, directGraphics2);
    }

    public static final void drawPitchTrail() {
        if (fireReady) {
            screenGraphics2.setColor(ballColor);
            screenGraphics2.setClip(0, 0, 176, 208);
            // Subtracting 4 << 7 centres the 8 px ball on its 1/128 px position.
            screenGraphics2.fillArc((ballPosX - (4 << 7)) >> 7, (ballPosY - (4 << 7)) >> 7, 8, 8, 0, 360);
            drawSpeedReadout(0);
        }
    }

    public static final void drawScoreboard2() {
        if (bonusScore == 5) {
            drawScrollingMap(screenGraphics2, directGraphics2, 176, 208);
        } else {
            drawSkyGradient(screenGraphics2, 0, -30, 90);
            drawBackground(false);
            drawScoreboard();
        }

        // The rows are the string ids from inningScores[2] to inningScores[3], plus one blank row
        // and a closing line. For example, ids 10 to 12 give 11 * 5 + 9 = 64 px, centred at y =
        // 72.
        int height = 11 * (inningScores[3] - inningScores[2] + 3) + 8 + 1;
        int y = 104 - (height >> 1);

        drawDoubleFrame(10 + 8, y, 140, height, 0xffffff, 0x6D0000, 0x3399);

        y += 6;

        resetFontMetrics();

        drawText(lookupString(inningScores[2]), 88, y, 2, 1, screenGraphics2);

        int i = 1;
        for (int j = inningScores[2] + 1; j <= inningScores[3]; j++) {
            drawText(lookupString(j), 88, y + i * 11, 2, 1, screenGraphics2);
            i++;
        }

        drawText(lookupString(0x350023), 88, y + (i + 1) * 11 - 0, 2, 1, screenGraphics2);
    }

    public static final void drawPitchMenu(int adj, int index) {
        int y = 104 + adj;
        if (index == 169) {
            drawOverlay(88, y);
            return;
        }

        if (index == 167) {
            Sprite.drawFrame(7, 0, 80, y - 32, 0, null, screenGraphics2, directGraphics2);
        } else if (index == 168) {
            screenGraphics2.setClip(0, 0, 176, 208);
            screenGraphics2.drawImage((Image) resources[67], 88, y - 64, 17);

            drawText("^2", 88, y - 64 + 2, 2, 1, screenGraphics2);
            drawText("^8", 88, y - 64 + 38, 2, 1, screenGraphics2);
            drawText("^4", 88 - 19, y - 64 + 20, 2, 1, screenGraphics2);
            drawText("^6", 88 + 19, y - 64 + 20, 2, 1, screenGraphics2);
        }
    }

    public static final int showMenuChoice(int titleId, int messageId, int centerY, boolean animateFrame, boolean wait) {
        return showMenu(lookupString(titleId), lookupString(messageId), centerY, animateFrame, wait);
    }

    public static final int showMenu(String title, String message, int centerY, boolean animateFrame, boolean wait) {
        resetFontMetrics();

        // The box is at least 139 px wide and centred on the 176 px screen. For example, width 139
        // gives x = 18.
        int width = Math.max(140, measureText(title) + 2 * 3) - 1;
        int x = (176 - width) >> 1;

        // The frame, title and message are drawn only once per menu. A caller must clear
        // needsRedraw to show a new menu or force a repaint.
        if (!needsRedraw) {
            // Measure the wrapped message first to size the frame.
            int s = layoutWrappedText("~" + message,
                    x + 3, 0,
                    width - 2 * 3 - 1,
                    208,
                    0,
                    false) + 2;

            // Each text line takes 11 px, plus 5. With wait, 41 more pixels leave room for the two
            // choice rows. For example, s = 3 gives 38 without wait and 79 with it.
            int y, height = 11 * s + 5;
            if (wait) {
                height += 4 + 37 + 0;
            } else {
                height += 4;
            }

            y = centerY - (height >> 1);

            // The choice rows sit 27 px above the bottom inner edge of the frame.
            cursorY = y - 0 + height - 4 - 27;

            drawDoubleFrame(x, y, width, height, 0xffffff, 0x6D0000, 0x3399);

            y += 6;

            drawText("^" + title, 88, y, 2, 1, screenGraphics2);

            layoutWrappedText("~" + message,
                    x + 4, y - 0 + 22,
                    width - 3 * 2 - 1,
                    height,
                    0,
                    true);

            if (wait) {
                drawSoftKeys(0x20000 | 0x1, true);
            }

            needsRedraw = true;
        }

        int n = 0;
        if (wait) {
            // 0x3c02a8 is the 2, 4, 6 and 8 keys plus codes -1 to -4. Any of them flips
            // confirmTimer between rows 0 and 1.
            if ((pressedKeys & ~prevKeys & 0x3c02a8) != 0) {
                if (++confirmTimer > 1) {
                    confirmTimer = 0;
                }
            } else if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
                if (confirmTimer == 0) {
                    n = -1;
                } else {
                    n = 1;
                }
            } else if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
                n = -1;
            }

            for (int i = 0; i < 2; i++) {
                if (i == confirmTimer) {
                    drawSelectionBar(x + 1, cursorY - 3 + (i * 11),
                            width - 1, 11);
                } else {
                    screenGraphics2.setColor(0x3399);
                    screenGraphics2.setClip(0, 0, 176, 208);
                    screenGraphics2.fillRect(x + 2, cursorY - 1 + i * 11, width - 2 - 1, 11);
                }
            }
            drawWrappedText(lookupString(0x2F0016) + "|" + lookupString(0x2F0015),
                    88, cursorY, 2, 1, false);
        }

        // Returns 0 while no choice has been made. Without wait it always returns 0.
        return n;
    }

    public static final void drawField(boolean clip, int offsetY) {
        if (clip) {
            screenGraphics2.setClip(0, 0, 176, 208);
        }

        if (cachedState != 1) {
            drawSkyBackdrop();
        }

        // offsetY 208 puts the image top at y 0, and smaller values slide it up.
        screenGraphics2.drawImage(backgroundImage, 0, offsetY - 208, 20);
    }

    public static final void setSkyColors(int mode) {
        switch (mode) {
            case 0://daytime
                animLoops = 9879290;
                animMaxFrames = 15133942;
                break;
            case 1://dawn and dusk
                animLoops = 10903636;
                animMaxFrames = 15661207;
                break;
            case 2://night
                animLoops = 13158;
                animMaxFrames = 155834;
                break;
            default:
                try {
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR);
                    int ampm = calendar.get(Calendar.AM_PM);

                    // Calendar.HOUR runs 0 to 11. Hours 6 to 9, AM or PM, give dawn/dusk. 10 to 11
                    // AM and noon to 5 PM give daytime. 0 to 5 AM and 10 to 11 PM fall through to
                    // night.
                    if ((ampm == Calendar.AM && hour >= 6 && hour <= 9) ||
                            (ampm == Calendar.PM && hour >= 6 && hour <= 9)) {
                        setSkyColors(1);//dawn and dusk
                    } else if ((ampm == Calendar.AM && hour > 9) ||
                            (ampm == Calendar.PM && (hour < 6))) {
                        setSkyColors(0);//daytime
                    } else {
                        setSkyColors(2);//night
                    }
                } catch (Exception e) {
                    setSkyColors(1);
                }
                break;
        }
        drawSkyBackdrop();
    }

    public static final void drawSkyBackdrop() {
        // Marks the sky as painted, so drawField does not repaint it.
        cachedState = 1;

        screenGraphics.setClip(0, 0, 176, 208);
        drawSkyGradient(screenGraphics, 0, -30, 90);
        // crowdLayer is read with a 176 scan length for 187 rows from y 21, so it needs at least
        // 176 * 187 entries.
        directGraphics.drawPixels(crowdLayer, true, 0, 176,
                0, 21, 176, (208 - 21), 0,
                DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    /**
     * Each channel is held in 1/128 units so the per-line step keeps a fraction. The + 64 rounds
     * to the nearest level. For example, going from 100 to 200 over 90 lines is 12800 to 25600, a
     * step of 142, or about 1.1 levels per line. height must not be 0.
     */
    public static final void drawSkyGradient(Graphics graphics, int x, int y, int height) {
        int startRed = (animLoops & 0xFF0000) >> 16 << 7;
        int startGreen = (animLoops & 0xFF00) >> 8 << 7;
        int startBlue = (animLoops & 0xFF) << 7;
        int endRed = (animMaxFrames & 0xFF0000) >> 16 << 7;
        int endGreen = (animMaxFrames & 0xFF00) >> 8 << 7;
        int endBlue = (animMaxFrames & 0xFF) << 7;
        int redStep = (endRed - startRed) / height;
        int greenStep = (endGreen - startGreen) / height;
        int blueStep = (endBlue - startBlue) / height;

        for (int i = 0; i < height; i++) {
            graphics.setColor(
                    (((startRed + 64) >> 7) << 16) +
                            (((startGreen + 64) >> 7) << 8) +
                            ((startBlue + 64) >> 7));
            graphics.drawLine(x, y + i, 176, y + i);
            startRed += redStep;
            startGreen += greenStep;
            startBlue += blueStep;
        }
    }

    public static final void drawTeamRow(int team, int y) {
        drawText("^" + cardPool[team], 176 - 30, y, 2, 1, screenGraphics2);
        drawText("^" + labels[team], 88, y, 2, 1, screenGraphics2);

        screenGraphics2.setClip(0, 0, 176, 208);
        screenGraphics2.drawImage(portraits[team], 4, y - 7, 20);
    }

    public static final void drawFinalScore() {
        // Only the heading shows for ticks 0 to 29. The away row appears at 30 and the other
        // team's row at 60. Nothing is drawn from tick 90 on.
        if (animTick < 90) {
            drawText("FINAL SCORE",
                    88, 34, 2, 1, screenGraphics2);

            if (animTick >= 30) {
                drawTeamRow(awaySide, 64);
            }
            if (animTick >= 60) {
                drawTeamRow(dataIndex, 135);
            }
        }
    }

    public static final void drawSpeedReadout(int offsetY) {
        if (findSlotByValue(2) == null || fireReady) {
            // The caller's clip is saved here and restored at the end, because this repaints only
            // a 50x22 box.
            int oldXClip = screenGraphics2.getClipX();
            int oldYClip = screenGraphics2.getClipY();
            int oldWidthClip = screenGraphics2.getClipWidth();
            int oldHeightClip = screenGraphics2.getClipHeight();

            final int width = 50;
            final int height = 22;
            final int x = 64;
            final int y = 38 + offsetY;

            screenGraphics2.setClip(x, y, width, height);

            drawSkyGradient(screenGraphics2, 0, -30, 90);
            drawField(false, 208 + offsetY);
            setFontMetrics(-1, 1, 9);

            final int y2 = y + 6;

            if (fireReady) {
                drawText("^" + Actor.maxSpeed + " MPH",
                        88, y2, 2, 1, screenGraphics2);
            } else {
                setAnimPosition(damageTable, 86, 60 + offsetY);

                // selectedIndex -1 or an empty player slot is checked before getState is called.
                if (selectedIndex2 == 111 &&
                        (selectedIndex == -1 || players2[selectedIndex] == null ||
                                players2[selectedIndex].getState() != 400)) {
                    if (damageTable[9] != 1) {
                        queueLoopingAnimation(damageTable, 1);
                    }

                    drawSprite(damageTable, screenGraphics2, directGraphics2);
                } else if (attackType == 1) {
                    drawSprite(damageTable, screenGraphics2, directGraphics2);
                } else if (attackType == 2) {
                    // gridWidth counts down once per call. From 30 to 39 it shows the team name,
                    // and at 21 to 29 or 40 and above it shows GO. From 0 to 20 nothing is shown.
                    // Below 0 it restarts at 50.
                    if (--gridWidth > 20) {
                        if (gridWidth >= 2 * 15 && gridWidth < 2 * 20) {
                            String text = "^";
                            // Names longer than 8 characters are replaced by the helpTexts entry
                            // so they fit the 50 px box.
                            if (labels[dataIndex].length() > 8) {
                                text += helpTexts[dataIndex];
                            } else {
                                text += labels[dataIndex];
                            }

                            drawText(text, 88, y2, 2, 1, screenGraphics2);
                        } else {
                            drawText("^GO", 88, y2, 2, 1, screenGraphics2);
                        }
                    } else if (gridWidth < 0) {
                        gridWidth = 2 * 25;
                    }
                }
            }

            screenGraphics2.setClip(oldXClip, oldYClip, oldWidthClip, oldHeightClip);
        }

        resetFontMetrics();
    }

    public static final void hideSpeedReadout() {
        if (findSlotByValue(2) == null) {
            final int width = 50;
            final int height = 22;
            final int x = 64;
            final int y = 38;

            screenGraphics2.setClip(x, y, width, height);
            drawField(false, 208);
        }
    }

    public static final void drawCatcher() {
        int xAdj = 12, yAdj = 53;
        int index = 11;

        if (inBattle) {
            index = 10;
            xAdj = 35;
            yAdj = 100;

            if (players[index].category == 0) {
                xAdj = -20;
            }
        } else if (batterStance == 1) {
            xAdj = 3;
        }

        Sprite.drawFrame(7, 0,
                players[index].sprite[6] - xAdj,
                players[index].sprite[7] - yAdj,
                0, null, screenGraphics2, directGraphics2);
    }

    public static final void drawPanel(int x, int y, int width, int height) {
        screenGraphics2.setClip(0, 0, 176, 208);

        // collisionMap holds exactly 176 * 8 entries, so the panel is filled in 8-row strips. The
        // last call fills the 0 to 7 rows left over. For example, height 20 gives two strips and
        // then 4 rows. width must not exceed 176.
        int i = y;
        for (; i <= y + height - 8; i += 8) {
            directGraphics2.drawPixels(collisionMap, true, 0, 176,
                    x, i, width, 8, 0,
                    DirectGraphics.TYPE_USHORT_4444_ARGB);
        }

        directGraphics2.drawPixels(collisionMap, true, 0, 176,
                x, i, width, y + height - i, 0,
                DirectGraphics.TYPE_USHORT_4444_ARGB);

        screenGraphics2.setColor(0xFFC8C8C8);
        screenGraphics2.drawRect(x, y, width, height);
    }

    public static final void fillScreen(int color) {
        screenGraphics2.setColor(color);
        screenGraphics2.setClip(0, 0, 176, 208);
        screenGraphics2.fillRect(0, 0, 176, 208);
    }

    // Each queue entry holds the key mask in its low 25 bits and the press flag above them.
    public static final void queueInput(int flags, int pressed) {
        if (frameCounter != fadeTimer - 1 && flags != 0) {
            inputQueue[frameCounter] = (pressed << 25) | flags;
            frameCounter = (frameCounter + 1) & 15;
        }
    }

    /**
     * Drains the 16-slot ring that queueInput fills. fadeTimer is the read index and frameCounter
     * the write index, so the queue is empty when they are equal.
     */
    public static final void processInputQueue(boolean flag) {
        int etched = 0, flags = 0, loop = 0;

        while (fadeTimer != frameCounter && loop == 0) {
            int pressed = inputQueue[fadeTimer] >>> 25;
            flags = inputQueue[fadeTimer] & ((1 << 25) - 1);

            // A key already toggled in this pass waits for the next one.
            if ((etched & flags) != 0 && !flag) {
                loop = 1;
                continue;
            }

            // & binds tighter than ^. The test is true when the current bits for this entry, with
            // this pass's toggles applied, differ from the wanted state: all set for a press, all
            // clear for a release. Toggling them then brings them into line, and a repeated press
            // or release changes nothing.
            if (((pressedKeys ^ etched) & flags ^ (pressed != 0 ? flags : 0)) != 0) {
                etched ^= flags;
            }

            fadeTimer = (fadeTimer + 1) & 15;
        }

        // prevKeys is taken before the toggles, so callers can use pressedKeys & ~prevKeys to find
        // keys newly pressed this frame.
        prevKeys = pressedKeys;
        pressedKeys ^= etched;
    }

    /**
     * Maps a key code to one bit of the pressed-key mask, and returns 0 for any unlisted code.
     * Bits 1, 14 and 17 are never produced. The masks tested in showMenu are built from these
     * bits.
     */
    public static final int keyToMask(int keyCode) {
        int val = 0;
        switch (keyCode) {
            case KEY_NUM0:
                val = (1 << 0);
                break;
            case KEY_NUM1:
                val = (1 << 2);
                break;
            case KEY_NUM2:
                val = (1 << 3);
                break;
            case KEY_NUM3:
                val = (1 << 4);
                break;
            case KEY_NUM4:
                val = (1 << 5);
                break;
            case KEY_NUM5:
                val = (1 << 6);
                break;
            case KEY_NUM6:
                val = (1 << 7);
                break;
            case KEY_NUM7:
                val = (1 << 8);
                break;
            case KEY_NUM8:
                val = (1 << 9);
                break;
            case KEY_NUM9:
                val = (1 << 10);
                break;

            case KEY_POUND:
                val = (1 << 11);
                break;
            case KEY_STAR:
                val = (1 << 12);
                break;
            case 63499:
                val = (1 << 13);
                break;

            case -6:
                val = (1 << 15);
                break;
            case -7:
                val = (1 << 16);
                break;

            case -1:
                val = (1 << 18);
                break;
            case -3:
                val = (1 << 19);
                break;
            case -4:
                val = (1 << 20);
                break;
            case -2:
                val = (1 << 21);
                break;
            case -5:
                val = (1 << 22);
                break;
            default:
                return 0;
        }
        return val;
    }

    public static final void showMeter(int y, int value, String label) {
        drawMeter(y, value, label, animTick);
    }

    public static final void drawMeter(int y, int value, String label, int decider) {
        if (decider <= value) {
            screenGraphics2.setClip(0, 0, 176, 208);

            screenGraphics2.setColor(0xffffff);
            screenGraphics2.drawRect(40 + 7, y, 81, 9);

            setFontMetrics(0, 2, 9);
            drawText(label, 88, y - 10 - 1, 2, 1, screenGraphics2);

            // value must be positive. The bar holds 10 segments of 8 px inside the 81 px box. For
            // example, value 90 and decider 45 draw 5 segments. decider % 4 cycles the segment
            // frame.
            for (int i = 0; i < decider * 10 / value; i++) {
                Sprite.drawFrame(5, 12 + decider % 4, 40 + 8 + (i << 3), y + 0 + 1,
                        0, null, screenGraphics2, directGraphics2);
            }
        }
    }

    public final void updateAttract() {
        if (!needsRedraw) {
            drawTitleScreen();
        }

        // Tick 0 only sets the 3000 timer and forces the title to repaint on the next call.
        switch (animTick++) {
            case 0:
                stateTimer = 1000 * 3;
                needsRedraw = false;
                break;
            default:
                if (!needsRedraw) {
                    screenGraphics2.setClip(0, 0, 176, 208);
                    drawTitleScreen();
                    needsRedraw = true;
                }
                drawPendingMessage();

                drawCenteredText("PRESS ANY KEY", 88, 104, false);

                if ((pressedKeys & ~prevKeys) != 0) {
                    menuMap = null;

                    animTick = 0;

                    // Save data is checked only on the first key press. If the check fails, the
                    // state switches and screenState stays unchanged.
                    if (!isUpdating) {
                        isUpdating = true;
                        if (!verifySaveData()) {
                            needsRedraw = false;
                            animTick = 0;
                            setState(2, 19, -1);
                            break;
                        }
                    }

                    screenState = 1;
                }
                break;
        }
    }

}
