import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas holding the game state in static fields; players[0] is the ball, 1 to 9 the
 * fielders, 10 and 11 fixed actors and 12 to 15 optional extras.
 */
public final class BaseballCanvas extends FullCanvas implements Runnable {
    public static int tickCount;
    public static boolean paused = false;
    public static Object[] resources;
    private static byte[] data;
    public static int selectedIndex = -1;
    public static int selectedIndex2 = -1;
    public static int flashTimer = 0;
    public static int frameTimer = 0;
    public static int delayCounter = 0;
    public static int cursorRow2 = 0;
    public static int cursorY2 = 0;
    public static int colCursor = 0;
    public static int cachedColumn = 0;
    public static int[][] levelTables = new int[15][];
    public static int cachedRow;
    public static int pageIndex = 0;
    public static int ballCount = 0;
    public static int ballCount2;
    public static int coinCount;
    public static int coinCount2;
    public static int exitCode;
    public static int spriteCount;
    public static Image backgroundImage;
    public static int dialogIndex;
    public static int hintCount;
    public static int cachedState = -1;
    public static Image menuImage;
    public static Image iconImage;
    public static int costValue;
    public static int columnPos;
    public static int lives;
    public static int camX;
    public static int camY;
    public static int attempts = 0;
    public static int errorCount = 0;
    public static int bonusPoints = 0;
    public static int comboCount2 = 0;
    public static int lastAction = 0;
    public static int statusCode = 0;
    public static int bonus = 0;
    public static boolean canContinue = false;
    public static int animTick;
    public static int gameState;
    public static int bonusScore;
    public static boolean hasSaved;
    public static int gameMode;
    public static int idleTicks;
    public static boolean inBattle;
    public static boolean fireReady;
    public static boolean badgeDirty;
    public static boolean isGameOver;
    public static boolean needsRedraw;
    public static boolean bullpenShown;
    public static boolean activeFlag;
    public static boolean isLoading;
    public static boolean bonusRound;
    public static int animFrame;
    public static Actor playerSprite;
    public static boolean isBusy;
    public static int camX2;
    public static int animTick2;
    public static int camSteps;
    public static int camStepX;
    public static int animationTick;
    public static short[][] playerStats;
    public static short[][] cardSuits;
    public static String[] playerNames;
    public static short[] messageIds;
    public static String[] labels;
    public static String[] helpTexts;
    public static byte[][] lineupOrder;
    public static byte[][] benchOrder;
    public static byte[][] batterData;
    public static byte[] activeUnits;
    public static int activeFielder;
    public static Image[] portraits;
    public static byte[] animationData;
    public static byte[] keyMap = {4, 22};
    public static int batterCount;
    public static int ballSpeed;
    public static int enemyAttackAt;
    public static boolean hasCamera;
    public static int animBase;
    public static Image bannerImage;
    public static short[][] animFrames;
    public static short[][] batterOrder;
    public static int buildCount;
    public static int attackCount;
    public static Actor activePanel;
    public static boolean hudDirty;
    public static boolean centerBadgeDirty;
    public static boolean fireDirty;
    public static int comboCount3;
    public static int[] cooldowns;
    public static int[] enemyVy;
    public static boolean enemyAlive;
    public static int prevKeys;
    public static int pressedKeys;
    public static int batterSlot;
    public static byte[] benchOrder2;
    public static byte[] delayTable;
    public static byte[] cycleCounters;
    public static Graphics g2;
    public static DirectGraphics dg;
    public static Actor[] players;
    public static byte screenState;

    public final void drawFrame()  {
        if( gameState == 5 && !inBattle && hasCamera) {
        	panCamera(( Actor.focusX >> 7) - camX,  (Actor.focusY >> 7) - camY);
        }
        for( int i = 0; i < 16; i++)  {
            if( players[i] != null && players[i].awake) {
                players[i].draw(g2);
            }
        }
        drawSprites( null, null);
        drawSprites(g2, dg);
        if( !enemyAlive && ( players[0].flags & 1024) == 0) {
        	updatePlayerStatus();
        }
        if( gameState == 5) {
            if( !inBattle) {
                int slot;
                // Only the first fielder meeting a condition gets the marker; if none does, slot
                // ends at 10 and that is passed to drawPlayerTip.
                for( slot = 1; slot <= 9; slot ++)  {
                    if( players[slot].ready || players[slot] == playerSprite || players[slot].state == 5 || ( players[0].flags & 256) != 0 && batterSlot == players[slot].kind &&  currentLaneIndex() == 0) {
                    	AnimationBank.drawAnimFrame(7, 0, players[slot].sprite[6] - 7, players[slot].sprite[7] - 36, 0, null, g2, dg);
                        break;
                    }
                }
                if( !isLoading) {
                    drawPlayerTip( slot);
                }
            }
            else if( activePanel != null) {
            	AnimationBank.drawAnimFrame( 7, 0, activePanel.sprite[6] - 7, activePanel.sprite[7] - 38, 0, null, g2, dg);
            }
        }
        if( isGameOver) {
            // The overlay clears itself when its animation ends or when the state leaves 5.
            if( gameState == 5) {
                if( isAnimationAtEnd( cooldowns))  {
                    isGameOver = false;
                }
                else {
                    // Resets the clip to the whole 176x208 screen before drawing the overlay; 88
                    // is half that width.
                    g2.setClip( 0, 0, 176, 208);
                    g2.setColor( 16777215);
                    g2.drawRoundRect( cooldowns[6] - 18, cooldowns[7] - 34, 34, 34, 2, 2);
                    drawStripedBar( cooldowns[6] - 18, cooldowns[7] - 34, 33, 33);
                    drawSprite(cooldowns, g2, dg);
                    if( cooldowns[9] == 1) {
                    	drawLabelBox(new StringBuffer()
                    		      .append("^")
                    		      .append(lookupString(3473410))
                    		      .toString(), 88, cooldowns[7] + 3);
                    }
                    else {
                    	drawLabelBox(new StringBuffer()
                      		      .append("^")
                      		      .append(lookupString(3473411))
                      		      .toString(), 88, cooldowns[7] + 3);
                    }
                }
            }
            else {
                isGameOver = false;
            }
        }
        if( enemyAlive) {
        	animBase = 2000;
            // Once the enemyVy animation finishes, the info panel closes and the game moves to
            // state 36 instead of drawing.
            if( isAnimationAtEnd( enemyVy)) {
                enemyAlive = false;
                buildCount = 0;
                animTick = 0;
                setState(36);
            }
            else
            {
                // (462, 845) is the pixel point 59136 >> 7, 108160 >> 7 where startPitch places
                // the ball holder; the shown distance is halved.
                int dx = ( players[0].targetX >> 7) - 462;
                int dy = ( players[0].targetY >> 7) - 845;
                int dist = Actor.integerSqrt( dx * dx + dy * dy);
                int dataIndex = activePanel.dataIndex;
                short baseStat = playerStats[dataIndex][24];
                int min;
                // The stat shown comes from playerStats in mode 0 and from animFrames otherwise,
                // both added to playerStats[24].
                if( gameMode == 0) {
                	min = baseStat + playerStats[dataIndex][0];
                }
                else
                {
                	min = baseStat + animFrames[dataIndex][6];
                }
                String prefix = "^";
                String statusPart;
				switch( Actor.pendingCount)  {
                case 1:statusPart = new StringBuffer()
                	      .append(prefix)
                	      .append(lookupString(3473437))
                	      .toString();break;
                case 2:statusPart = new StringBuffer()
                	      .append(prefix)
                	      .append(lookupString(3473438))
                	      .toString();break;
                case 3:statusPart = new StringBuffer()
                	      .append(prefix)
                	      .append(lookupString(3473439))
                	      .toString();break;
                default:statusPart = new StringBuffer()
                	      .append(prefix)
                	      .append(lookupString(3473440))
                	      .toString();break;

                }
                String infoText = new StringBuffer()
                	      .append(statusPart)
                	      .append("|")
                	      .append("~")
                	      .append(playerNames[dataIndex])
                	      .append("|")
                	      .append(min)
                	      .append(ordinalSuffix( min))
                	      .append(" ")
                	      .append(lookupString(3473436))
                	      .append("|")
                	      .append(dist >> 1)
                	      .append(" ")
                	      .append(lookupString(3473442))
                	      .toString();
                prepareOverlay();
                drawDoubleFrame( 32, 141, 113, 47, 0xffffff, 7143424, 13209);
                g2.drawImage( portraits[activeFielder],  35, 144, 20);
                drawWrappedText( infoText,  109, 144, 2, 1, false);
                setAnimPosition( enemyVy, 98, 102);
                drawSprite( enemyVy, g2,dg);
            }
        }
    }


    public static final void centerCamera( int w, int h) {
        int posX;
        int posY;
        if( !inBattle && gameState == 5 && (( players[0].flags & 256) == 0 ||  playerSprite.isSpecialType()))  {
            // The post-decrement still runs at zero, so camSteps goes negative after the pan ends;
            // only positive values add a step.
            if( camSteps -- > 0) {
            	camX2 += camStepX;
            	animTick2 += animationTick;
            }
            posX =  (playerSprite.posX >> 7) -  camX2;
            posY =  (playerSprite.posY >> 7) -  animTick2;
            // Keep the view inside the field bounds while the sprite is within them
            if( playerSprite.posX >> 7 > 295 &&  playerSprite.posX >> 7 < 625 &&  playerSprite.posY >> 7 > 515 &&  playerSprite.posY >> 7 < 876) {
                if( posX < 295)  {
                    posX = 295;
                }
                else if( posX + 176 > 625) {
                    posX = 449;
                }
                if( posY < 515) {
                    posY = 515;
                }
                else if( posY + 208 > 876)  {
                    posY = 668;
                }
            }
        }
        else
        {
            if( !inBattle && ( players[0].flags & 256) != 0) {
            	w =  camX2;
            	h =  animTick2;
            }
            posX =  (playerSprite.posX >> 7) - w;
            posY =  (playerSprite.posY >> 7) - h;
        }
        BaseballCanvas.clampScroll( posX, posY);
        drawScrollingMap(g2, dg, 176, 208);
    }

    public static final void setSpritesVisible( boolean visible) {
        // Only slots 12 to 15 may be null, so each is checked; slots 0 to 11 are used here without
        // checks.
        for( int i = 12; i < 16; i++)  {
            if( players[i] != null) {
            	players[i].awake = visible;
            }
        }
    }

    public static final void setSpritesEnabled( boolean enabled) {
        for( int i = 12; i < 16; i++) {
            if( players[i] != null) {
            	players[i].aiActive = enabled;
            }
        }
    }


    /**
     * Slots 12 to 15 are the only optional entries; clearing them also drops the panel and resets
     * the pending count used by drawFrame.
     */
    public static final void clearSprites() {
        for( int i = 12; i < 16; i++)  {
        	players[i] = null;
        }
        activePanel = null;
        Actor.pendingCount = 0;
    }


    public final void restartGame()
    {
    	resetFrameState();
    	setPlayersActive(true, true);

    	setSpritesEnabled(true);



    	bullpenShown = false;
    	hasCamera = false;
    	isBusy = false;
    	armInputFlags();
    	queueLoopingAnimation(players[11].sprite, 1);


    	refreshPlayer();
    }

    public static final void refreshPlayer()  {
        players[0].reset();
        animTick = 0;
        if( gameState != 5) {
            if( players[11] != null) {
            	queueLoopingAnimation( players[11].sprite, 1);
            }
            if( players[10] != null) {
            	queueLoopingAnimation( players[10].sprite, 1);
            }
        }
    }


    public static final void drawBackground( boolean useCamY)  {
        int offsetY = 0;
        if( useCamY)  {
            // 13312 is 104 pixels in fixed point. Above it the backdrop shifts by a fifth of the
            // height past 52; altitude 19200 gives (150 - 104 + 52) / 5 = 19 and camY = -15.
            if( Actor.altitude > 13312)  {
                offsetY += ( Actor.altitude >> 7) - 104 + 52;
                offsetY /= 5;
                camY = 4 - offsetY;
            }
            else
            {
                // Below that height the view shakes by 4 pixels on ticks 0, 2 and 4.
                if( animTick < 6 && animTick % 2 == 0)  {
                    camY = -4;
                    offsetY += 4;
                }
                else {
                    camY = 0;
                }
            }
        }
        if( activeFlag) {

        	drawSkyGradient( g2, 0, -30 + offsetY, 90);
        }
        if(  cachedState != 1)  {
        	drawSkyBackdrop();
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g2.drawImage(  backgroundImage, 0, offsetY, 20);
        if( players[11].state == 4)  {
            drawSpeedReadout( offsetY);
        }
        // activeFlag is one-shot: the sky gradient and scoreboard draw on a single frame, then it
        // is cleared until prepareRoute or resolveBattle sets it again.
        if( activeFlag) {
            if( !useCamY) {
            	drawScoreboard();
            }
            activeFlag = false;
        }
    }

    public static final void prepareRoute()
    {
    	needsRedraw = false;
    	activeFlag = true;
    	setAnimPosition( players[11].sprite, players[11].posX >> 7, players[11].posY >> 7);
    	camX = 0;
    	camY = 0;
    }


    public static final void setPlayerVisible( boolean visible)  {
        players[11].awake = visible;
        players[11].aiActive = visible;
        players[11].state = 4;
        players[10].awake = visible;
        players[10].aiActive = visible;
        badgeDirty = false;
    }


    public static final void resetPositions( boolean active) {
        // Positions are in 1/128 pixel; 59136 is x 462.
        players[1].posX = 59136;
        players[1].posY = 89728;
        players[2].posX = 59136;
        players[2].posY = 112640;
        if( gameState == 4 && players[0].velocityY < 0) {

            // 2304 is 18 pixels; player 2 starts higher while state 4 is moving upward.
            players[2].posY -= 2304;
        }
        players[3].posX = 76032;
        players[3].posY = 84224;
        players[4].posX = 69120;
        players[4].posY = 73728;
        players[6].posX = 49280;
        players[6].posY = 73728;
        players[5].posX = 41984;
        players[5].posY = 86400;
        players[7].posX = 29056;
        players[7].posY = 47872;
        players[8].posX = 59136;
        players[8].posY = 36992;
        players[9].posX = 89216;
        players[9].posY = 47872;
        for( int slot = 1; slot <= 9; slot++)  {
        	players[slot].aiActive = active;
        	players[slot].awake = active;
        	players[slot].state = 0;
        	players[slot].flags = 16;
        }
        resetBattleState();
    }

    public static final void startPitch()
    {
    	setPlayerVisible(false);
    	// The panel and player 0 start at the same point, 462, 845 in pixels.
    	activePanel = new Actor(12, 59136, 108160, 0, 0, true, true);
    	players[0].setSpeedLevel(4);
    	players[0].state = 5;
    	players[0].posX = 59136;
    	players[0].posY = 108160;
    	// 1920 is 15 pixels of altitude.
    	Actor.altitude = 1920;
    	players[0].aiActive = true;
    	players[0].startMotion();
    	players[0].sprite[  17] = 1;
    	players[10].sprite[  17] = 1;
    	setPlayersActive(false, false);
    	setSpritesEnabled(true);
    	setState(4);
    }

    public static final void restartLevel()
    {
    	players[10].sprite[  17] = 2;
    	players[0].sprite[  17] = 2;
    	players[0].aiActive = false;
    	fillScreen( 16777215);
    	animTick = 0;

    	setState(13);
    }

    public final static void loadLevelData(boolean needsTree, int levelIndex, int team, boolean isMainRoster) {
        final int numPlayers = 20;

        // Arrays are sized for two teams of 20 and allocated once, so a second load overwrites the
        // same rows; team 1 starts at row 20.
        if (playerStats == null) playerStats = new short[2 * numPlayers][0x1D];
        if (messageIds == null) messageIds = new short[2 * numPlayers];
        if (playerNames == null) playerNames = new String[2 * numPlayers];
        if (cardSuits == null) cardSuits = new short[18][0x16];
        if (labels == null) labels = new String[2];
        if (helpTexts == null) helpTexts = new String[2];
        if (lineupOrder == null) lineupOrder = new byte[2][9];
        if (activeUnits == null) activeUnits = new byte[2];

        if (isMainRoster) {
            labels[team] = lookupString(3866624 + levelIndex);
            helpTexts[team] = lookupString(3866654 + levelIndex);
        }

        // Every player record is 12 bytes and players 11 to 19 carry 9 more, so one team reads
        // 11*12 + 9*21 = 321 bytes from this resource.
        final byte[] buf = (byte[]) resources[120 + levelIndex];
        final int offset = team * numPlayers;
        int benchIdx = 0;
        int pos = 0;

        for (int i = 0; i < numPlayers; i++) {
            int ptr = offset + i;

            if (isMainRoster) {
                // The shift binds after the addition, so the string id is i plus ((levelIndex +
                // 78) << 16); ptr % 20 always equals i here.
                playerNames[ptr] = lookupString(ptr % 20 + (levelIndex + 78 << 16));
            }

            // Each record packs the player's stats into bit fields
            int packed1 = readIntBE(buf, pos);
            pos += 4;
            // Bit 31 goes to [15], bits 26-30 to [11], 21-25 to [12], 16-20 to [14], 11-15 to
            // [13], 7-10 to [10] and bits 0-6 to [0].
            playerStats[ptr][15] = (short) ((packed1 & 0x80000000) >>> 31);
            playerStats[ptr][11] = (short) ((packed1 & 0x7c000000) >>> 26);
            playerStats[ptr][12] = (short) ((packed1 & 0x3e00000) >>> 21);
            playerStats[ptr][14] = (short) ((packed1 & 0x1f0000) >>> 16);
            playerStats[ptr][13] = (short) ((packed1 & 0xf800) >>> 11);
            playerStats[ptr][10] = (short) ((packed1 & 0x780) >>> 7);
            playerStats[ptr][0] = (short) (packed1 & 0x7f);

            int packed2 = readIntBE(buf, pos);
            pos += 4;
            // Bits 25-31 go to [4], 19-24 to [5], 9-18 to [2] and bits 0-8 to [6].
            playerStats[ptr][4] = (short) ((packed2 & 0xfe000000) >>> 25);
            playerStats[ptr][5] = (short) ((packed2 & 0x1f80000) >>> 19);
            playerStats[ptr][2] = (short) ((packed2 & 0x7fe00) >>> 9);
            playerStats[ptr][6] = (short) (packed2 & 0x1ff);
            // Ratio of [6] to [2] scaled by 1000, truncated; [6]=150 and [2]=500 give 300.
            messageIds[ptr] = (short) (playerStats[ptr][6] * 1000 / playerStats[ptr][2]);

            int packedByte = buf[pos++] & 0xff;
            playerStats[ptr][8] = (short) ((packedByte & 0xfc) >>> 2);
            playerStats[ptr][16] = (short) (packedByte & 3);
            playerStats[ptr][9] = (short) (buf[pos++] & 0xff);
            playerStats[ptr][1] = (short) (buf[pos++] & 0xff);
            playerStats[ptr][3] = (short) (buf[pos++] & 0xff);

            // [7] is what remains of [6] after [8], [9] and [0]; with 150, 40, 20 and 30 it is 60.
            playerStats[ptr][7] = (short)
                    (playerStats[ptr][6]
                            - playerStats[ptr][8]
                            - playerStats[ptr][9]
                            - playerStats[ptr][0]);

            // The ninth lineup entry takes player 11 in mode 0, otherwise the player picked
            // through benchOrder2; every other player from 11 up goes to batterData, eight in all
            // per team in mode 0.
            if (i >= 11) {
                if (gameMode == 0) {
                    if (i == 11) {
                        lineupOrder[team][8] = (byte) i;
                    } else if (needsTree) {
                        batterData[team][benchIdx++] = (byte) i;
                    }
                } else if (i == 11 + benchOrder2[cycleCounters[levelIndex]]) {
                    activeUnits[team] = (byte) (i - 11);
                    lineupOrder[team][8] = (byte) i;
                } else if (needsTree) {
                    batterData[team][benchIdx++] = (byte) i;
                }

                // Players 11 to 19 map to rows team*9 + 0..8, so the 18 cardSuits rows hold both
                // teams without overlap.
                int plR = team * 9 + (i - 11);

                int packed3 = readIntBE(buf, pos);
                pos += 4;
                // Bits 25-31 go to [0], 17-24 to [1], 12-16 to [2], 7-11 to [3] and bits 0-6 to
                // [4].
                cardSuits[plR][0] = (short) ((packed3 & 0xfe000000) >>> 25);
                cardSuits[plR][1] = (short) ((packed3 & 0x1fe0000) >>> 17);
                cardSuits[plR][2] = (short) ((packed3 & 0x1f000) >>> 12);
                cardSuits[plR][3] = (short) ((packed3 & 0xf80) >>> 7);
                cardSuits[plR][4] = (short) (packed3 & 0x7f);

                int packed4 = readIntBE(buf, pos);
                pos += 4;
                // Bits 26-31 of this word are not read; [21] is always five times [6].
                cardSuits[plR][6] = (short) ((packed4 & 0x3e00000) >>> 21);
                cardSuits[plR][21] = (short) (cardSuits[plR][6] * 5);
                cardSuits[plR][7] = (short) ((packed4 & 0x1f0000) >>> 16);
                cardSuits[plR][8] = (short) ((packed4 & 0xf800) >>> 11);
                cardSuits[plR][9] = (short) ((packed4 & 0x7c0) >>> 6);
                cardSuits[plR][10] = (short) ((packed4 & 0x3e) >>> 1);
                cardSuits[plR][11] = (short) (packed4 & 1);
                cardSuits[plR][5] = (short) (buf[pos++] & 0xff);
                cardSuits[plR][12] = (short) i;
            }

            // lineupOrder[team][0..7] always holds 0..7; players 8 to 10 go to benchOrder only
            // when the tree tables exist.
            if (i < 8) {
                lineupOrder[team][i] = (byte) i;
            } else if (i < 11 && needsTree) {
                benchOrder[team][i - 8] = (byte) i;
            }
        }
    }

    public final static void loadTables(boolean needsTree) {
        // benchOrder and batterData are allocated only here, and loadLevelData writes them only
        // under the same needsTree flag, so the two calls must agree.
        if (needsTree) {
            benchOrder = new byte[2][3];
            batterData = new byte[2][8];
        }
        loadLevelData(needsTree, keyMap[0], 0, true);
        loadLevelData(needsTree, keyMap[1], 1, true);
        initLevelTables();
    }

    public final static void initLevelTables() {
        if(gameMode != 0) {
            animFrames = new short[40][11];
            batterOrder = new short[18][9];
            short[]pl = null;
            // On these screens messageIds is copied first and the copy is put back at the end, so
            // any change made to it by loadSlotGroup is discarded.
            if(screenState == 43 || screenState == 57) {
                pl = new short[40];
                System.arraycopy(messageIds, 0, pl, 0, pl.length);
            }
            if(gameMode == 3) {
                if(screenState != 72) {
                    for(int i = 0; i < 8; i++)
                        if (delayTable[i] == keyMap[0]) loadSlotGroup(14, delayTable[i], delayTable[i] + 1, 0, i, 0);
                        else if(delayTable[i] == keyMap[1]) loadSlotGroup(14, delayTable[i], delayTable[i] + 1, 20, i, 1);
                }
            } else {
                int slot = 0, nSlot = 11, c = 0;
                if(gameMode == 1) nSlot = 10;
                for(int lv = 0; lv < 2; lv ++) {
                    // Outside mode 1 the group index is where the team's key sits in delayTable;
                    // in mode 1 the key itself is used.
                    if(gameMode != 1)
                        for(int i = 0; i < 8; i++) {
                            if (delayTable[i] == keyMap[lv]) {
                                c = i;
                                break;
                            }
                        }
                    else c = keyMap[lv];
                    // The returned slot is passed into the next call, so team 1's entries follow
                    // team 0's instead of overwriting them.
                    slot = loadSlotGroup(nSlot, keyMap[lv], keyMap[lv] + 1, slot, c, lv);
                }
            }
            if(screenState == 43 || screenState == 57) messageIds = pl;
        }
    }

    public final static void activateEnemies() {
        for(int i = 1; i <= 9; i ++ ) {
            if(players[i].state == 0) {
                players[i].flags = 16;
                players[i].state = 3;
                players[i].moveCounter = 1;
                setAnimPosition( players[i].sprite, (players[i].posX >> 7) - camX, (players[i].posY >> 7) - camY);
                resetAnimation( players[i].sprite);
                players[i].sprite[  9] = 8;
                players[i].action = 5;
            }
        }
    }

    public static final void enterLevel( boolean warmUp) {
        players[11].aiActive = false;
        players[11].awake = false;
        players[10].aiActive = false;
        players[10].awake = false;
        players[0].setSpeedLevel(4);
        resetPositions( true);
        setSpritesVisible( true);
        fireReady = false;
        animTick = 0;
        badgeDirty = false;
        needsRedraw = false;
        comboCount3 = 0;
        animBase = 2000;
        // 129 is kept; any other value is reset to 10.
        if( batterCount != 129)  {
            batterCount = 10;
        }
        Actor.respawnTimer = 0;
        if( warmUp) {
            initGameTimers();
        }
        idleTicks = 0;
    }

    public final static void hidePlayers() {
        players[10].aiActive = false;
        players[11].aiActive = false;
        players[0].aiActive = false;
        players[0].awake = false;
    }

    public static final void armInputFlags() {
        badgeDirty = false;
        hudDirty = true;
        centerBadgeDirty = true;
        fireDirty = true;
    }


    /**
     * Returns 0 whenever it moves to state 5 or ends early; 1 only when no leading slot is found,
     * leaving state 26.
     */
    public static final int resolveBattle()  {
    	armInputFlags();
    	activeFlag = true;
    	fireReady = true;
    	players[10].aiActive = true;
    	Actor batterActor = findLeadingSlot();
    	if( players[10].sprite[11] <= 0 && Actor.phase != 1) {
    		applyBatterOutcome( batterActor);
    		if( gameState == 40) {
    			hidePlayers();
    			return 0;
    		}
    	}
    	else {
    		handleRunnerOut();
    		if( attackCount == 3) {
    			clearRunnerSlots();
    			hidePlayers();
    			return 0;
    		}
    	}
    	if( inBattle) {
    		animTick = 0;
    		queueLoopingAnimation( players[11].sprite, 1);
    	}
    	setState(26);
    	if( batterActor != null) {
    		if( bonusRound) {
    			bonusRound = false;
    			clearRunnerSlots();
    		}
    		enterLevel( false);
    		players[2].controlled = true;
    		setSlotPositions( false);
    		if( batterActor.targetLane != 4)  {
    			if( batterActor.targetLane == 2)  {
    				players[4].flags = 32;
    				if( !inBattle) {
    					players[4].state = 0;
    				}
    			}
    			else if( batterActor.targetLane == 3)  {
    				players[5].flags = 32;
    				if( !inBattle) {
    					players[5].state = 0;
    				}
    			}
    		}
    		if( inBattle) {
    			if( batterActor.targetLane != 4) {
    				players[2].claimLane( batterActor.targetLane);
    			}
    			else {
    				players[2].moveToLane( 4, false);
    			}
    			setCameraTarget( 0, 0, players[0], false);
    			setPlayersActive( true, false);
    		}
    		else {
    			resetFrameState();
    			players[2].ready = true;
    			players[2].moveCounter = 2;
    			players[2].posX = 59136;
    			players[2].posY = 108160;
    			setCameraTarget( 0, 0, players[2], false);
    		}
    		players[0].posX = players[2].posX;
    		players[0].posY = players[2].posY;
    		Actor.alertPlayed = true;
    		players[11].aiActive = false;
    		players[11].awake = false;
    		players[10].aiActive = false;
    		players[10].awake = false;
    		players[0].aiActive = false;
    		players[0].awake = false;
    		Actor.altitude = 2560;
    		ballSpeed = -1;
    		setState(5);
    		return 0;
    	}
    	return 1;
    }

    public static final void selectDestination()  {
        int destination;
        if(( destination = maxActiveSlotValue()) != 0)  {
            enterLevel( false);
            players[1].controlled = true;
            players[0].posX = players[1].posX;
            players[0].posY = players[1].posY;
            activateEnemies();
            setSlotPositions( true);
            players[1].claimLane( destination);
            playerSprite = players[0];
            ballSpeed = -1;
            setState(5);
        }
    }

    public static final void checkMenuInput()  {
        if( inBattle)  {
            if( enemyAttackAt - animTick > 10)  {
                selectDestination();
            }
        }
        else  {
            // Keys held now but not last frame, masked to 2048, 1 and 4096; 2048 wins over 1, and
            // the remaining case sends the runner to lane 3.
            if(( pressedKeys & ~ prevKeys & 6145) !=  0)  {
                enterLevel( false);
                setSlotPositions( true);
                resetBattleState();
                players[1].controlled = true;
                players[0].posX = 59136;
                players[0].posY = 89728;
                players[0].aiActive = true;
            	Actor.speedScale = 120;
                if(( pressedKeys & ~ prevKeys & 2048) != 0)
                {
                    players[1].claimLane( 1);
                }
                else if(( pressedKeys & ~ prevKeys & 1) != 0)
                {
                    players[1].claimLane( 2);
                }
                else
                {
                    players[1].claimLane( 3);
                }
                for( int slot = 12; slot < 16; slot++) {
                    // Extras with flag 8 or 16 set also get flag 2048.
                    if( players[slot] != null && ( players[slot].flags & 24) != 0) {
                        players[slot].flags |= 2048;
                    }
                }
                ballSpeed = -1;
                setCameraTarget( 0, 0, players[0], false);
                camSteps = 0;
                // 88 and 104 are half the screen size, so the player sprite is centred.
                centerCamera(  88, 104);
                setState(5);
            }
        }
    }

    /**
     * The previous state is always kept in bonusScore before the switch.
     */
    public static final void setState( int state) {
    	bonusScore = gameState;
    	gameState = state;
    }
}
