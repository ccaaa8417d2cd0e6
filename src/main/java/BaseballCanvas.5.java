import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class BaseballCanvas extends FullCanvas implements Runnable {

    public static int gameTimer;
    public static Object[] resources;
    private static byte[] data2;
    private static int[] colorTable;
    public static int selectedIndex = -1;
    public static int pendingAction = -1;
    // audio players, 17 slots
    private static Player[] players2 = new Player[17];
    public static int scrollOffset = 0;
    public static int blinkTimer = 0;
    public static int fadeLevel = 0;
    public static int delayTimer = 0;
    public static int bargraphTimer = 0;
    public static int[][] animTables = new int[15][];
    public static int menuIndex;
    public static int cursorY = 0;
    public static int hintCount = 0;
    public static int ballCount = 0;
    public static int fadeTarget = 0;
    public static int startTime;
    public static int renderOffset;
    public static int cam2Target;
    public static Image menuImage;
    public static Image iconImage;
    public static int camX;
    public static int camX2;
    public static int cam2X;
    public static int cam2Y;
    public static int score3 = 0;
    public static int bonus3 = 0;
    public static int comboCount = 0;
    public static int ambientTimer = 0;
    public static boolean isMenuOpen = false;
    public static int animTick;
    public static int gameState;
    public static int bonusScore;
    public static int[] menuCursor = new int[2];
    public static boolean hasSaved;
    public static int gameMode;
    public static int idleTicks;
    public static boolean inBattle;
    public static boolean shouldExit;
    public static boolean needsRedraw;
    public static boolean isLocked;
    public static boolean activeFlag;
    public static boolean isLoading;
    public static Actor playerSprite;
    public static int camState;
    public static int camState2;
    public static int cam2State;
    public static short[][] playerStats;
    public static byte[] chainOffsets = new byte[2];
    public static byte[][] benchOrder;
    public static byte[][] batterData;
    public static int activePlayer;
    public static byte[] keyMap = {4, 22};
    public static int batterCount;
    public static int animBase;
    public static int[][] levelTables;
    public static boolean useSoftKeys = false;
    public static int dirtyFlags = 0;
    public static short[][] itemLayout;
    public static short[][] appData;
    public static int buildCount;
    public static int gridHeight;
    public static int ballsShown;
    public static int attackCount;
    public static int cellOffsetY;
    public static short[] cardPool;
    public static byte[] batterFlags;
    public static byte[] groupLeaders;
    public static Actor activePanel;
    public static int loadedBytes;
    public static int batterSlot;
    public static int[] runnerMarker;
    public static int[] animData;
    public static boolean enemyAlive;
    public static int prevKeys;
    public static int pressedKeys;
    private static int confirmTimer;
    public static boolean isEventRunning;
    public static String[] menuLabels2;
    public static String[][] menuLabels;
    public static String statusText;
    public static int bonusPoints;
    public static byte aiFlag;
    public static boolean confirmed;
    public static byte[] headerBytes;
    public static short[] shortBuffer;
    public static boolean finishedFlag;
    public static boolean confirmPending;
    public static boolean inMatch;
    public static Graphics screenGraphics2;
    public static DirectGraphics directGraphics2;
    public static int frameCount;
    public static boolean saveDisabled;
    public static Actor[] players;
    public static byte screenState;

    public final void drawOverlay() {
        switch (gameState) {
            case 1:
                drawCatcher();
                break;
            case 7:
                drawCatcher();
                if (players[11].state != 2) {
                    // The box is hidden while actor 11 is in state 2.
                    drawSelectBox(3, 124, 52, 69, true);
                }
                break;
            case 15:
                // The label is skipped when bit 4 is set or the low seven bits of progress reach
                // 64.
                if ((activePanel.flags & 4) != 0) break;
                int n = activePanel.progress & 0x7F;
                if (n >= 64) break;
                if (finishedFlag) {
                    drawLabelBox(new StringBuffer().append("^").append(lookupString(3473413)).toString(), 88, 104);
                    break;
                }
                drawLabelBox(new StringBuffer().append("^").append(lookupString(3473412)).toString(), 88, 104);
                break;
            case 20:
            case 38:
            case 39:
                drawStaminaPanel(53, 40);
                animBase -= frameCount;
                // pressedKeys & ~prevKeys keeps only keys newly pressed this frame. The wait ends
                // when the countdown runs out or a new key is pressed, but a press that includes
                // bit 65536 does not cut it short.
                if (animBase > 0 && ((pressedKeys & ~prevKeys) == 0 || (pressedKeys & ~prevKeys & (65536)) != 0)) break;
                // Reloads the countdown for state 21, which subtracts frameCount each frame in the
                // same way.
                animBase = 5000;
                animTick = 0;
                needsRedraw = false;
                activeFlag = true;
                setState(21);
                break;
            case 21:
                if (animTick > 0) {
                    // hasSaved guards drawing that should happen once per state. Every exit path
                    // clears it again, so the next state starts by drawing.
                    if (!hasSaved) {
                        drawCatcher();
                        hasSaved = true;
                    }
                    if (players[10].category == 0) {
                        drawBatterCard(104, 133);
                    } else {
                        drawBatterCard(2, 133);
                    }
                }
                animBase -= frameCount;
                if (animTick > 2) {
                    hasSaved = false;
                    players[11].aiActive = true;
                    players[11].state = 4;
                    // The countdown is checked only once animTick passes 2, so the first three
                    // ticks of state 21 cannot be skipped by a key press.
                    if (animBase > 0 && (pressedKeys & ~prevKeys) == 0) break;
                    armInputFlags();
                    animTick = 0;
                    needsRedraw = false;
                    activeFlag = true;
                    if (inBattle) {
                        setState(7);
                        break;
                    }
                    setState(22);
                    break;
                }
                break;
            case 22:
                if (!hasSaved) {
                    drawCatcher();
                    drawBaseRunners(players[10].category == 0 ? 116 : 25, 100, false);
                    hasSaved = true;
                    break;
                }
                break;
            case 23:
                if (!hasSaved) {
                    drawBaseRunners(players[10].category == 0 ? 116 : 25, 100, false);
                    hasSaved = true;
                } else {
                    drawBaseRunners(players[10].category == 0 ? 116 : 25, 100, true);
                }
                // Post-increment, so counting from zero the state changes on the sixth pass, when
                // animTick reads 5.
                if (animTick++ > 4) {
                    players[11].state = 4;
                    players[11].awake = true;
                    players[10].awake = true;
                    animTick = 0;
                    activeFlag = true;
                    hasSaved = false;
                    setState(25);
                    break;
                }
                break;
            case 25:
                drawCatcher();
                if (!hasSaved) {
                    drawSelectBox(3, 143, 44, 36, false);
                    drawScene(screenGraphics2);
                    hasSaved = true;
                    break;
                }
                break;
            case 26:
                drawCatcher();
                break;
        }
    }

    public static final void endRound() {
        if (gameMode >= 1) {
            // A tie in cardPool goes to the second branch, so index 1 is recorded first.
            if (cardPool[0] > cardPool[1]) {
                recordPitchStats(0, 1);
            } else {
                recordPitchStats(1, 0);
            }
            resetCounts();
            advanceCycleCounters();
            saveHeader();
            recordDeal();
            // Cleared after both saveHeader and recordDeal have run. The header is rebuilt by the
            // later saveHeader on the winning path.
            headerBytes = null;
            boolean hasWon;
            if (gameMode >= 2) {
                if (gameMode == 3) {
                    clearSaveRange(15, 15);
                } else {
                    clearSaveRange(9, 9);
                }
                loadProgress();
                saveBoardRecords();
                hasWon = isRosterReady();
            } else {
                clearSaveRange(9, 9);
                saveLevelData();
                saveMapRecords();
                updateSideCounts();
                hasWon = isRoundFilled();
            }
            clearBoard();
            if (hasWon) {
                saveHeader();
                screenState = 23;
            } else {
                startRound();
                screenState = 42;
            }
        } else {
            if (gameMode == 0) {
                clearSaveRange(4, 4);
            }
            clearBoard();
            changeScreen(2, 1, -1);
        }
        // Runs on every path, including the branch where gameMode is below 1.
        rebuildSaveStore();
    }

    public static final void clearBoard() {
        levelTables = null;
        // levelTables is released before clearLevelData runs.
        clearLevelData(true);
    }

    public static final void clearBorders() {
        // The screen is 176x208. The top and bottom 24 rows are blacked out, then the clip is
        // narrowed to the 160-row band between them.
        screenGraphics2.setClip(0, 0, 176, 208);
        screenGraphics2.setColor(0);
        screenGraphics2.fillRect(0, 0, 176, 24);
        screenGraphics2.fillRect(0, 184, 176, 24);
        screenGraphics2.setClip(0, 24, 176, 160);
    }

    public final void renderFrame() {
        screenGraphics2.setClip(0, 0, 176, 208);
        drawFrame();
        if (gameState != 5) drawPitchTrail();
        drawOverlay();
        drawScene(screenGraphics2);
        // A pending target state is applied only once buildCount has dropped to zero. A value of
        // zero or less means nothing is pending.
        if (loadedBytes > 0 && buildCount == 0) setState(loadedBytes);
        int drawbomb = 1;
        if (isLocked) {
            // The sound is chosen from animData[9], only when animData[11] is 2 and animData[8] is
            // 0. Any other value in animData[9] plays nothing.
            if (animData[11] == 2 && animData[8] == 0) {
                if (animData[9] == 2) {
                    playSound(1, false);
                } else if (animData[9] == 1) {
                    playSound(4, false);
                } else if (animData[9] == 0) {
                    playSound(0, false);
                }
            }
            needsRedraw = false;
            drawSprite(animData, screenGraphics2, directGraphics2);
            if (isAnimationAtEnd(animData)) {
                drawbomb = 0;
                // For selections 0, 1 and 4, the lock outlives the animation and is released below
                // only once their player has stopped.
                if (selectedIndex != 1 && selectedIndex != 4 && selectedIndex != 0) isLocked = false;
            }
            // 400 is Player.STARTED: release the lock once the sound has stopped
            if (isLocked && (selectedIndex == -1 || players2[selectedIndex] == null || players2[selectedIndex].getState() != 400) && drawbomb == 0) {
                isLocked = false;
                try { Thread.sleep(100L); } catch (Exception e) {}
            }
        }
        if (gameState == 5 && !inBattle) {
            if (!enemyAlive) {
                drawStatusBar(false);
            }
        }
        switch (gameState) {
            default:
                break;
            case 5:
                if (inBattle) {
                    if (activePanel != null && activePanel.lane == 1 && !enemyAlive)
                        queueInput(173, 128, 11337728, 11337738);
                } else if (countActiveRunners() > 0) {
                    if (findPlayer() != null) {
                        queueInput(168, 16, 11010048, 11010060);
                    } else {
                        queueInput(169, 4, 11075584, 11075592);
                    }
                } else if (isLoading) {
                    queueInput(167, 8, 10944512, 10944519);
                }
                break;
            case 7:
                if (animTick == 1) {
                    if (Actor.pendingCount > 0) {
                        queueInput(166, 64, 10878976, 10878983);
                    } else {
                        queueInput(165, 32, 10813440, 10813451);
                    }
                }
                break;
            case 25:
                if (animTick > 1) {
                    drawPitcherSprite();
                }
                queueInput(171, 256, 11206656, 11206659);
                break;
            case 22:
                if (Actor.pendingCount > 0) {
                    queueInput(172, 2, 11272192, 11272199);
                } else {
                    queueInput(170, 1, 11141120, 11141123);
                }
                break;
        }
    }

    public final void processPauseMenu() {
        if (!needsRedraw) {
            drawSkyGradient(screenGraphics2, 0, -30, 90);
            drawField(true, 208);
            drawSoftKeys(131073, true);
        }
        if (!confirmed) {
            drawChoiceMenu(18, 104, 140, 11, false, false, "PAUSE MENU");
            needsRedraw = true;
        }
        // skip the entries that are unavailable in the current state
        int item3 = menuCursor[0];
        if (inBattle) {
            if (item3 >= 1 && !isActionBlocked(false)) item3++;
            if (item3 >= 2 && !isActionBlocked(true)) item3++;
        } else {
            if (item3 >= 1 && !isInPlayPhase()) item3++;
            // Outside battle, action 2 is never offered, so any cursor at 2 or above always moves
            // up by one.
            if (item3 >= 2) item3++;
        }
        if (confirmed) {
            String s1 = "^";
            String s2 = lookupString(3145728);
            String title;
            String prompt;
            if (item3 == 4) {
                title = new StringBuffer().append(s1).append(lookupString(3145729)).toString();
                prompt = new StringBuffer().append(s2).append(lookupString(3145729)).toString();
            } else {
                title = new StringBuffer().append(s1).append(lookupString(3080212)).toString();
                prompt = new StringBuffer().append(s2).append(lookupString(3080212)).toString();
            }
            String message = new StringBuffer().append(prompt).append("? ").toString();
            if (!saveDisabled && gameMode >= 0 && !inMatch) {
                String withSave = new StringBuffer().append(message).append(lookupString(3145730)).toString();
                // Only these return states offer a save. The same test decides below whether
                // saveGame runs before leaving.
                if (bonusScore >= 20 && bonusScore <= 26 || bonusScore == 7 || bonusScore == 1) {
                    message = new StringBuffer().append(withSave).append(lookupString(3145732)).toString();
                } else {
                    message = new StringBuffer().append(withSave).append(lookupString(3145731)).toString();
                }
            }
            int choice;
            // showMenu returning 0 means no answer yet, so the dialog stays open next frame. Only
            // 1 confirms; any other value just closes it.
            if ((choice = showMenu(title, message, 104, false, true)) != 0) {
                if (choice == 1) {
                    if (bonusScore >= 20 && bonusScore <= 26 || bonusScore == 7 || bonusScore == 1) saveGame();
                    returnToMainMenu();
                    stopSound();
                    if (item3 == 4) {
                        clearLevelData(true);
                        changeScreen(2, 1, -1);
                    } else {
                        confirmPending = false;
                    }
                }
                confirmed = false;
                needsRedraw = false;
                return;
            }
        } else {
            navigateMenu(786472, 3146368);
            if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
                switch (item3) {
                    case 0:
                        returnToMainMenu();
                        break;
                    case 1:
                        if (bonusScore != 8 && bonusScore != 19) {
                            resetInputState();
                            if (inBattle) {
                                statusText = lookupString(3407875);
                                // The length is cut to a byte before widening, so lengths above
                                // 127 come out negative.
                                if (benchOrder[0] != null) shortBuffer[1] = (short) (byte) benchOrder[0].length;
                                gameState = 31;
                                break;
                            }
                            statusText = lookupString(3407874);
                            if (batterData[0] != null) shortBuffer[1] = (short) (byte) batterData[0].length;
                            gameState = 32;
                        }
                        break;
                    case 2:
                        resetInputState();
                        statusText = lookupString(3473427);
                        if (benchOrder[0] != null) shortBuffer[1] = (short) (byte) benchOrder[0].length;
                        gameState = 33;
                        break;
                    case 3:
                        gameState = 34;
                        break;
                    case 4:
                    case 5:
                        confirmTimer = 0;
                        confirmed = true;
                        needsRedraw = false;
                        break;
                    default:
                        break;
                }
            } else if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
                returnToMainMenu();
            }
            if (isEventRunning) {
                if ((pressedKeys & ~prevKeys & (4)) != 0) {
                    if (enemyAlive) {
                        enemyAlive = false;
                    }
                    // The chosen side is set one run ahead of the other, so the next score
                    // comparison is never a tie.
                    cardPool[0] = (short)(cardPool[1] + 1);
                    resetScreen(41);
                    return;
                }
                if ((pressedKeys & ~prevKeys & (16)) != 0) {
                    cardPool[1] = (short)(cardPool[0] + 1);
                    resetScreen(42);
                    return;
                }
                if ((pressedKeys & ~prevKeys & (256)) != 0) {
                    // swap offense and defense
                    if (inBattle) {
                        setState(0);
                    } else {
                        setState(6);
                    }
                    gridHeight = 0;
                    ballsShown = 0;
                    // Swapping the two keyMap entries goes together with flipping inBattle, so
                    // input follows the side that is now batting.
                    byte state21tmp = keyMap[0];
                    keyMap[0] = keyMap[1];
                    keyMap[1] = state21tmp;
                    animTick = 0;
                    inBattle = !inBattle;
                    refreshPlayer();
                    return;
                }
                if ((pressedKeys & ~prevKeys & (1024)) != 0) {
                    ballsShown = 0;
                    gridHeight = 0;
                    return;
                }
                if ((pressedKeys & ~prevKeys & 0x1000) != 0) {
                    batterFlags[currentBatterIndex()]++;
                    cardPool[activePlayer]++;
                    return;
                }
                if ((pressedKeys & 0x800) != 0) {
                    // debug panel while the key is held
                    screenGraphics2.setClip(0, 0, 176, 208);
                    screenGraphics2.setColor(255);
                    screenGraphics2.fillRect(0, 0, 176, 208);
                    drawText(new StringBuffer().append("_ballPower: ").append(players[0].progress).toString(), 2, 2, 2, 0, screenGraphics2);
                    drawText(new StringBuffer().append("VertAngle: ").append(Actor.forwardOffset).toString(), 2, 13, 2, 0, screenGraphics2);
                    drawText(new StringBuffer().append("HorzAngle: ").append(Actor.lateralOffset).toString(), 2, 24, 2, 0, screenGraphics2);
                    drawText(new StringBuffer().append("runnerCnt: ").append(Actor.pendingCount).toString(), 2, 35, 2, 0, screenGraphics2);
                    drawText(new StringBuffer().append("ball state: ").append(players[0].state).append(" ").append(players[0].flags).toString(), 2, 46, 2, 0, screenGraphics2);
                    drawText(new StringBuffer().append("ball steps: ").append(players[0].timer).toString(), 2, 57, 2, 0, screenGraphics2);
                    drawText(new StringBuffer().append("_offense: ").append(inBattle).toString(), 2, 68, 2, 0, screenGraphics2);
                    drawText(new StringBuffer().append("_inning: ").append(cellOffsetY).toString(), 2, 79, 2, 0, screenGraphics2);
                    drawText(new StringBuffer().append("_outCnt: ").append(attackCount).toString(), 2, 90, 2, 0, screenGraphics2);
                    for (int i = 0; i < groupLeaders.length; i++) {
                        drawText(new StringBuffer().append("runner: ").append(i).append(" ").append(groupLeaders[i]).toString(), 88, 2 + (9 + i) * 11, 2, 0, screenGraphics2);
                    }
                    for (int oid = 1; oid <= 9; oid++) {
                        drawText(new StringBuffer().append("").append(players[oid].state).append(" ").append(players[oid].flags).toString(), 88, 2 + (oid - 1) * 11, 2, 0, screenGraphics2);
                    }
                    return;
                }
                // Reached only when the key is not held, so a change in bit 0x800 means it was
                // just released and the whole screen must be redrawn.
                if (((pressedKeys ^ prevKeys) & 0x800) != 0) {
                    needsRedraw = false;
                    return;
                }
                if ((pressedKeys & ~prevKeys & (1)) != 0 && gameState != 8 && gameState != 19) {
                    setState(14);
                }
            }
        }
    }

    public static final void returnToMainMenu() {
        armInputFlags();
        menuLabels2 = null;
        statusText = null;
        menuLabels = null;
        activeFlag = true;
        menuCursor[0] = 0;
        needsRedraw = false;
        // bonusScore holds the state to go back to when the menu closes.
        setState(bonusScore);
    }

    public final void drawPlayers() {
        if (gameState == 5 || gameState == 15) {
            // move the minimap to the other side when the player walks over it
            if (playerSprite.sprite[7] > 131) {
                if (batterCount == 10) {
                    if (playerSprite.sprite[6] < 69) {
                        batterCount = 129;
                    }
                } else if (playerSprite.sprite[6] > 119) {
                    batterCount = 10;
                }
            }
            screenGraphics2.setClip(0, 0, 176, 208);
            // Anchor 20 is TOP|LEFT; the map is drawn five pixels left of batterCount.
            screenGraphics2.drawImage((Image)resources[67], batterCount - 5, 141, 20);
            for (int optSeg = 12; optSeg < 16; optSeg++) {
                if (players[optSeg] == null || !(players[optSeg].awake)) continue;
                screenGraphics2.setClip(0, 0, 176, 208);
                // field coordinates scaled onto the minimap
                int px = batterCount + ((players[optSeg].posX - 40576) * 34 >> 15);
                int py = 146 + ((players[optSeg].posY - 71552) * 35 >> 15);
                int frame = 0;
                switch (players[optSeg].lane) {
                    case 1: frame = players[optSeg].targetLane == 1 ? 3 : 1; break;
                    case 2: frame = players[optSeg].targetLane == 2 ? 0 : 2; break;
                    case 3: frame = players[optSeg].targetLane == 3 ? 1 : 3; break;
                }
                // The marker frame depends on whether the runner's lane matches its target lane.
                setSpritePosition(runnerMarker, px, py);
                drawSpriteFrame(runnerMarker, frame, screenGraphics2, directGraphics2);
                int ang;
                switch (players[optSeg].keyMask) {
                    case 2: ang = 0; break;
                    case 4: ang = 1; break;
                    // A keyMask of 0 draws no arrow, and any value other than 0, 2 or 4 uses frame
                    // 2.
                    case 0: ang = -1; break;
                    default: ang = 2; break;
                }
                if (ang != -1) {
                    Sprite.drawFrame(8, ang, px - 1, py - 2, 0, null, screenGraphics2, directGraphics2);
                }
            }
            // base labels; the selected base blinks
            if (!inBattle) {
                // The label blinks five ticks on and five off only while findPlayer returns a
                // value; otherwise dtick is always 1 and the label stays drawn.
                int dtick = animTick % 10 >= 5 && findPlayer() != null ? 0 : 1;
                // A label is hidden only on the off ticks of the blink, and only when idleTicks
                // selects it.
                if (idleTicks != 3 || idleTicks == 3 && dtick != 0) drawText("4", batterCount - 3, 161, 2, 0, screenGraphics2);
                if (idleTicks != 2 || idleTicks == 2 && dtick != 0) drawText("2", batterCount + 17, 142, 2, 0, screenGraphics2);
                if (idleTicks != 1 || idleTicks == 1 && dtick != 0) drawText("6", batterCount + 36, 161, 2, 0, screenGraphics2);
                if (idleTicks != 4 || (idleTicks == 4 && dtick != 0)) drawText("8", batterCount + 17, 179, 2, 0, screenGraphics2);
            }
        }
    }

    // frees the actor's slot
    public static final void removeActor(Actor sp) {
        // sp.id must index into players. The slot is cleared whatever it holds.
        players[sp.id] = null;
    }

    // stores the actor in its slot
    public static final void addActor(Actor sp) {
        // Any actor already in slot sp.id is replaced.
        players[sp.id] = sp;
    }

    public final void tickActors() {
        if (Actor.pendingCount > 0 && !enemyAlive) {
            // If lanes 1 to 3 hold more than one runner while pending runners exist, the countdown
            // is shortened to 2000.
            for (int i = 1; i < 4; i++) {
                if (getRunnerCount(i, true) <= 1) {
                    continue;
                }
                animBase = 2000;
                break;
            }
        }
        // Only the first 16 slots are stepped, and empty or inactive slots are skipped.
        for (int i = 0; i < 16; i++) {
            if (players[i] == null || !(players[i]).aiActive) {
                continue;
            }
            players[i].updatePhysics();
        }
    }

    public static final void drawPulseRing(int x, int y) {
        // The palette flips on every fourth call, because the counter runs 0 to 3 before the
        // toggle and then resets.
        if (dirtyFlags++ == 3) {
            useSoftKeys = !useSoftKeys;
            dirtyFlags = 0;
        }
        int[] colors = new int[2];
        colors[0] = useSoftKeys ? 0xffff00 : 0xffffff;
        colors[1] = useSoftKeys ? 0xff9a00 : 0xffff00;
        // Four nested ellipses from 28x16 out to 34x22, each centred on (x, y), with the two
        // colours alternating from ring to ring.
        for (int i = 3; i >= 0; i--) {
            screenGraphics2.setColor(colors[1 - i % 2]);
            screenGraphics2.drawArc(x - 17 + i, y - 11 + i, 34 - 2 * i, 22 - 2 * i, 0, 360);
            // Ring 1 is drawn twice more, shifted one pixel left and right, to thicken it
            // sideways.
            if (i == 1) {
                screenGraphics2.drawArc(x - 17 + i - 1, y - 11 + i, 34 - 2 * i, 22 - 2 * i, 0, 360);
                screenGraphics2.drawArc(x - 17 + i + 1, y - 11 + i, 34 - 2 * i, 22 - 2 * i, 0, 360);
            }
        }
    }

}
