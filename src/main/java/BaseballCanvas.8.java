import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BaseballCanvas extends FullCanvas implements Runnable {
    public static int frameCounter;
    private static byte[] soundData;
    private static boolean isLoaded;
    public static int currentSoundId = -1;
    public static int pendingSoundId = -1;
    public static int cursorRow2 = 0;
    public static int musicState = 0;
    public static int tickCount = 0;
    public static int lastInput = 0;
    public static int keyRepeat = 0;
    public static int frameTicks = 0;
    public static int pitchCount;
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int scrollY = 0;
    public static Image scoreboardImage;
    public static Image fieldImage;
    public static int hitBase;
    public static int tileOriginX;
    public static int tileOriginY;
    public static int hitCount = 0;
    public static int runnerCount = 0;
    public static int bossPhase = 0;
    public static int horzAngle = 0;
    public static int vertAngle = 0;
    public static int coinCount = 0;
    public static int comboCount = 0;
    public static int resultCode = 0;
    public static int colCursor = 0;
    public static int pauseTicks = 0;
    public static int speedValue = 0;
    public static int costValue = 0;
    public static int columnPos = 0;
    public static int lives = 0;
    public static int levelXp = 0;
    public static boolean isPaused = false;
    public static int subState;
    public static int gameState;
    public static int bonusScore;
    public static int[] menuItems = new int[2];
    public static boolean stateEntered;
    public static int inningStage;
    public static boolean isOffense;
    public static boolean nextStateFlag;
    public static boolean needsRedraw;
    public static boolean bonusRound;
    public static Actor pitcher;
    public static int camX2;
    public static int fieldingTeam;
    public static int battingTeam;
    public static short[][] runnerPositions;
    public static short[][] cardSuits;
    public static String[] playerNames;
    public static short[] messageIds;
    public static String[] labels;
    public static String[] helpTexts;
    public static byte[] sideSelect = new byte[2];
    public static byte[][] lineupOrder;
    public static byte[] activeUnits;
    public static int activeSide;
    public static int activeFielder;
    public static Image[] portraits;
    public static byte[] animationData;
    public static int fieldPosition;
    public static boolean hasCamera;
    public static int animSpan;
    public static int[] enemyIds;
    public static int lastScroll;
    public static short[] batterOrder;
    public static short[][] animFrames2;
    public static short[][] shortTableOne;
    public static short[][] shortTableTwo;
    public static short[] columnValues;
    public static String lastMessage;
    public static int replayTimer;
    public static int comboCount2;
    public static int comboTimer;
    public static boolean isCombo;
    public static int dragX;
    public static int dragY;
    public static int outCount;
    public static int inning;
    public static short[] baseScores;
    public static byte[] tally;
    public static byte[] runnerOn;
    public static byte[] groupMembers;
    public static Actor batter;
    public static int selectedMenuIndex;
    public static int[] enemyVy;
    public static boolean isDelayed;
    public static int dealerScore;
    public static int ballsPerInning;
    public static byte[][][] animFrames;
    private static final byte[] keyTable;
    public static int currentIndex;
    public static int batterStance;
    public static byte[] skillsReady;
    public static Actor[] actors;
    public static byte nextState;

    public static final void loadRecordTables() {
        byte[] byte0;
        if (inningStage == 3) byte0 = readRecord(13);
        else byte0 = readRecord(8);
        initTables();
        copyPageData(byte0, false);
    }

    public static final void loadAnimFrames() {
        if (hasSaveSlot(5)) {
            byte[] byte0 = readRecord(5);
            int i = 0;
            // Record 5 must hold ballsPerInning × 75 bytes, read in order. Example: 3 needs 225.
            animFrames = new byte[ballsPerInning][15][5];
            for (int j = 0; j < ballsPerInning; j++)
                for (int k = 0; k < 15; k++)
                    for (int l = 0; l < 5; l++)
                        animFrames[j][k][l] = byte0[i++];

            return;
        }
    }

    // Builds a per-mille ratio for each row, then, for each group in keyTable,
    // each row's distance from the group's best row.
    public static final void loadShortTables() {
        if (hasSaveSlot(6)) {
            byte[] byte0 = readRecord(6);
            shortTableTwo = new short[30][4];
            int i = 0;
            for (int j = 0; j < 30; j++) {
                for (int k = 0; k < 2; k++)
                    shortTableTwo[j][k] = byte0[i++];

                int l = 0;
                // Column 2 = col0 × 1000 / (col0 + col1), with both read as unsigned bytes.
                // Example: 3 and 1 give 750. A zero sum stores 0 rather than dividing by zero.
                if ((l = (shortTableTwo[j][0] & 0xff) + (shortTableTwo[j][1] & 0xff)) == 0) shortTableTwo[j][2] = 0;
                else shortTableTwo[j][2] = (short) (((shortTableTwo[j][0] & 0xff) * 1000) / l);
            }
            // Holds the row indices of one group, so no group in keyTable may have more than 6
            // rows. Group numbers run 0 to 5.
            byte[] abyte1 = new byte[6];
            for (int i1 = 0; i1 < 6; i1++) {
                short word0 = 0;
                short word1 = 0;
                int k2 = 0;
                short word2 = 0;
                int j3 = 0;
                for (int k3 = 0; k3 < 30; k3++)
                    if (keyTable[k3] == i1) {
                        abyte1[k2++] = (byte) k3;
                        if (shortTableTwo[k3][0] > 0) j3 = 1;
                        // The best row has the highest per-mille ratio. On a tie, the row with the
                        // larger col0 wins.
                        if (shortTableTwo[k3][2] > word2 || shortTableTwo[k3][2] == word2 && shortTableTwo[k3][0] > word0) {
                            word0 = shortTableTwo[k3][0];
                            word1 = shortTableTwo[k3][1];
                            word2 = shortTableTwo[k3][2];
                        }
                    }

                // If no row in the group has col0 above 0, the best row is instead the one with
                // the smallest col1. word2 is reused as the running minimum and starts at 9999.
                if (j3 == 0) {
                    word2 = 9999;
                    for (int l3 = 0; l3 < k2; l3++)
                        if (shortTableTwo[abyte1[l3]][1] < word2) {
                            word2 = shortTableTwo[abyte1[l3]][1];
                            word0 = shortTableTwo[abyte1[l3]][0];
                            word1 = shortTableTwo[abyte1[l3]][1];
                        }

                }
                // Column 3 is the distance from the group's best row, times 64 (the << 6): (best
                // col0 − row col0) + (row col1 − best col1). Example: best 10/5 and row 8/7 give
                // (2 + 2) × 64 = 256. The best row itself gets 0.
                for (int i4 = 0; i4 < k2; i4++)
                    shortTableTwo[abyte1[i4]][3] = (short) (((word0 - shortTableTwo[abyte1[i4]][0]) + (shortTableTwo[abyte1[i4]][1] - word1)) << 6);

            }

            return;
        }
    }


    public static final void initLevelTables(boolean flag) {
        // 600 rows hold 30 blocks of 20, and 270 rows hold their 9 extra rows each.
        messageIds = new short[600];
        animFrames2 = new short[600][11];
        shortTableOne = new short[270][9];
        if (flag) {
            if (inningStage == 3) loadTileRows(14, 0, 8, 0, 0, -1);
            else loadTileRows(11, 0, 8, 0, 0, -1);
        } else loadTileRows(10, 0, 30, 0, 0, -1);
    }

    // Each 602-byte block holds 20 rows of 11 little-endian shorts; rows 11 to 19 carry 9 more shorts each.
    public static final int loadTileRows(int resourceId, int blockStart, int blockLimit, int blockStride, int skipBase, int containerIdx) {
        if (hasSaveSlot(resourceId)) {
            byte[] frames = readRecord(resourceId);
            if (frames == null) return -1;
            int pos = 0;
            for (int blockIdx = blockStart; blockIdx < blockLimit; blockIdx++) {
                // The read position restarts at each block's own 602-byte offset. skipBase grows
                // by one per block, so blocks are read back to back.
                pos = skipBase * 602;
                for (int localRide = 0; localRide < 20; localRide++) {
                    int actorIdx = blockStride + localRide;
                    for (int property = 0; property < 11; property++) {
                        animFrames2[actorIdx][property] =
                                (short) ((frames[pos] & 0xFF) + ((frames[pos + 1] & 0xFF) << 8));
                        pos += 2;
                    }
                    // Per-mille of fields 3 to 6 over field 1. Example: a sum of 30 over 100
                    // stores 300. A zero field 1 stores 0.
                    if (animFrames2[actorIdx][1] == 0) messageIds[blockStride + localRide] = 0;
                    else messageIds[blockStride + localRide] =
                            (short) ((animFrames2[actorIdx][3] + animFrames2[actorIdx][4] +
                                    animFrames2[actorIdx][5] + animFrames2[actorIdx][6]) *
                                    1000 / animFrames2[actorIdx][1]);
                    if (localRide >= 11) {
                        // Maps rows 11 to 19 of each 20-row block onto 9 consecutive shortTableOne
                        // rows. Example: actorIdx 31 gives 1 × 9 + 11 − 11 = 9. This relies on
                        // blockStride being a multiple of 20.
                        int secIdx = actorIdx / 20 * 9 + actorIdx % 20 - 11;
                        for (int cardIdx = 0; cardIdx < 9; cardIdx++) {
                            shortTableOne[secIdx][cardIdx] =
                                    (short) ((frames[pos] & 0xFF) + ((frames[pos + 1] & 0xFF) << 8));
                            // Only when a container is given, the ninth extra value is also copied
                            // into column 21 of that container's cardSuits row.
                            if (containerIdx >= 0 && cardIdx == 8)
                                cardSuits[containerIdx * 9 + localRide - 11][21] = shortTableOne[secIdx][cardIdx];
                            pos += 2;
                        }
                    }
                }
                skipBase++;
                blockStride += 20;
            }
            // Returns the next free row index, 20 past the start for each block loaded. With no
            // save slot it comes back unchanged. An unreadable record gives −1.
            return blockStride;
        }
        return blockStride;
    }

    public static final void initBatterOrder(int i) {
        batterOrder = new short[i];
        for (int j = 0; j < i; j++) batterOrder[j] = (short) j;
    }

    public static final void refreshColumns(int n) {
        // Requests a collection and pauses 50 ms before the tables are reallocated. An interrupt
        // is ignored.
        System.gc();
        try {
            Thread.sleep(50L);
        } catch (Exception _ex) {
        }
        loadShortTables();
        initBatterOrder(30);
        fillColumnValues(n);
        sortPairs(columnValues);
    }

    public static final void fillColumnValues(int colIdx) {
        columnValues = new short[30];
        for (int i = 0; i < 30; i++) columnValues[i] = shortTableTwo[batterOrder[i]][colIdx];
    }

    public static final void fillColumnFromAnim(int colIdx, int rows, boolean isNames) {
        columnValues = new short[rows];
        if (isNames) for (int i = 0; i < rows; i++) {
            // Inverse of the row mapping in loadTileRows: entry n points to row (n / 9) × 20 + 11
            // + n % 9. Example: 10 gives 20 + 12 = 32.
            int j = (batterOrder[i] / 9) * 20;
            int k = 11 + batterOrder[i] % 9;
            columnValues[i] = animFrames2[j + k][0];
        }
        else {
            // Column numbers from 13 upward select shortTableOne columns from 0 upward.
            int i = colIdx - 13;
            for (int j = 0; j < rows; j++) columnValues[j] = shortTableOne[batterOrder[j]][i];
        }
    }

    public static final void fillScoreColumn(int colIdx, int rows, boolean isAvg) {
        columnValues = new short[rows];
        if (isAvg) for (int i = 0; i < rows; i++) columnValues[i] = messageIds[batterOrder[i]];
        else {
            // Column numbers from 18 upward select animFrames2 fields from 0 upward.
            int i = colIdx - 18;
            for (int j = 0; j < rows; j++) columnValues[j] = animFrames2[batterOrder[j]][i];
        }
    }

    public static final void countLineupSlots() {
        // Side rows are 20 apart, so lineupOrder entries must be below 20.
        for (int i = 0; i < 2; i++) for (int j = 0; j < 9; j++)
            runnerPositions[i * 20 + lineupOrder[i][j]][18]++;
    }

    public static final void boostCardSuits() {
        for (int i = 0; i < cardSuits.length; i++) {
            cardSuits[i][21] += 25;
            // Adds 25, capped at five times column 6. Example: column 6 of 10 caps it at 50.
            if (cardSuits[i][21] > cardSuits[i][6] * 5) cardSuits[i][21] = (short) (cardSuits[i][6] * 5);
        }
    }

    /**
     * Shows a per-mille value as an average. Example: 300 gives ".300", 45 gives ".045", and 1000
     * gives "1.00".
     */
    public static final String formatAverage(int index) {
        if (messageIds[index] == 1000) return "1.00";
        String s;
        String s2 = (new StringBuffer()).append("").append(messageIds[index]).toString();
        if (s2.length() == 2) s = (new StringBuffer()).append(".0").append(s2).toString();
        else if (s2.length() == 1) s = (new StringBuffer()).append(".00").append(s2).toString();
        else s = (new StringBuffer()).append(".").append(s2).toString();
        return s;
    }

    public static final String formatStat(int value, boolean flag) {
        // flag divides by 100 for two decimals. Otherwise the value divides by 10 and a "0" is
        // appended. Example: 345 gives "3.45", 7 gives "0.07", and 34 without flag gives "3.40".
        int i = flag ? 100 : 10;
        String s = (new StringBuffer()).append("").append(value / i).append(".").toString();
        String s2 = (new StringBuffer()).append("").append(value % i).toString();
        if (i == 10) s2 = (new StringBuffer()).append(s2).append("0").toString();
        else if (s2.length() == 1) s2 = (new StringBuffer()).append("0").append(s2).toString();
        // In states 26 and 27, a two-digit whole part keeps one decimal. Example: 1234 with flag
        // set gives "12.3".
        if ((nextState == 26 || nextState == 27) && s.length() == 3) s2 = s2.substring(0, 1);
        return (new StringBuffer()).append(s).append(s2).toString();
    }

    public static final void setMessage(String s, int i, int j, int k, boolean flag) {
        lastMessage = s;
        comboCount2 = i;
        comboTimer = j;
        replayTimer = k;
        isCombo = flag;
    }

    public final void drawMessage(Graphics g) {
        resetFontMetrics();
        if (replayTimer != 0) {
            // A combo message blinks, shown for 5 ticks and hidden for 5. Reaching zero also
            // resets subState.
            if (!isCombo || (isCombo && replayTimer % 10 < 5)) drawLabelBox(lastMessage, comboCount2, comboTimer);
            replayTimer--;
            if (replayTimer == 0) subState = 0;
        }
    }

    public static final void handleOut(Actor actor) {
        // The fourth increment closes the at-bat. Before that, fieldPosition follows dragY from 1
        // to 3.
        if (++dragY > 3) {
            runnerPositions[actors[10].dataIndex][26]++;
            cardSuits[activeSide * 9 + activeUnits[activeSide]][18]++;
            startNewBatter();
            if (actor == null || actor.lanePressure() > 0) setState(40);
        } else {
            showBullpen(2);
            fieldPosition = dragY;
        }
        needsRedraw = false;
        subState = 0;
    }

    public static final void advanceBase() {
        subState = 0;
        // The third increment records an out. Before that, fieldPosition is 4 or 5.
        if (++dragX > 2) {
            dragX = 0;
            showBullpen(0);
            needsRedraw = false;
            bonusRound = true;
            recordOut(true);
            // After the out, fieldPosition is 6 or 7. At three outs it is left as it was.
            if (outCount < 3) fieldPosition = 5 + outCount;
        } else {
            needsRedraw = false;
            fieldPosition = 3 + dragX;
            showBullpen(1);
        }
    }

    public static final void recordOut(boolean flag) {
        outCount++;
        if (flag) {
            runnerPositions[actors[10].dataIndex][19]++;
            runnerPositions[actors[10].dataIndex][27]++;
            cardSuits[activeSide * 9 + activeUnits[activeSide]][19]++;
        } else {
            showLineup(1);
        }
        // Three outs clear all pending group members.
        if (outCount == 3) {
            groupMembers[0] = 0;
            groupMembers[1] = 0;
            groupMembers[2] = 0;
        }
        subState = 0;
    }

    public static final void startNewBatter() {
        batter = new Actor(12, 59136, 108160, 0, 0, true, true);
        for (int i = 12; i < 16; i++) if (actors[i] != null && actors[i].lanePressure() > 0) {
            actors[i].state = 1;
            actors[i].flags = 4097;
        }

        resetCount();
        actors[10].awake = false;
    }

    public static final void updateBatterSprite() {
        currentIndex = activeSide * 9 + activeUnits[activeSide];
        if (skillsReady[activeSide] == 0) updatePlayerStats();
        if (batterStance == 0) {
            actors[11].sprite[12] &= ~1;
            // Positions are fixed point with 7 fractional bits: 12288 is 96 and 10496 is 82.
            actors[11].posX = 12288;
        } else {
            actors[11].sprite[12] |= 1;
            actors[11].posX = 10496;
        }
        setAnimPosition(actors[11].sprite, (actors[11].posX >> 7) - tileOriginX, (actors[11].posY >> 7) - tileOriginY);
    }

    public static final void resetCount() {
        dragY = 0;
        dragX = 0;
        // Cycles 0 to 8. Reaching 9 wraps to 0.
        if (++animationData[activeFielder] > 8) animationData[activeFielder] = 0;
        Actor.historyIndex = 0;
    }

    public static final void updatePitcherSprite() {
        actors[10].assignRandomUnit();
        // The image is reshown only when the fielder or rarity changed since the last call.
        if (animSpan != activeFielder || lastScroll != actors[10].rarity) {
            lastScroll = actors[10].rarity;
            showImage(37, 16 + sideSelect[activeFielder], 1);
        }
        if (actors[10].category == 1) {
            actors[10].sprite[12] &= ~1;
            // 20480 is 160 and 2816 is 22 in whole units.
            actors[10].posX = 20480;
        } else {
            actors[10].sprite[12] |= 1;
            actors[10].posX = 2816;
        }
        setAnimPosition(actors[10].sprite, actors[10].posX >> 7, 183);
        queueLoopingAnimation(actors[10].sprite, 1);
        animSpan = activeFielder;
    }

    /**
     * flag1 bypasses every check and the double-play test. flag also removes the runner, keeping
     * pendingCount at or above 0.
     */
    public static final void recordRunnerAdvance(Actor actor, boolean flag, boolean flag1) {
        if (!flag1) {
            if (!Actor.alertPlayed) return;
            // A runner already listed in groupMembers is never counted twice.
            for (int i = 2; i >= 0; i--) if (groupMembers[i] == actor.id) return;
            int j = 0;
            for (int i = 12; i < 16; i++) if (actors[i] != null && actors[i] != actor && actors[i].lanePressure() != 0) j++;

            // When the other runners with nonzero lanePressure plus outCount reach 3 (for outCount
            // below 3), the advance is not counted.
            if (j >= 1 && outCount == 2 || j >= 2 && outCount == 1 || j == 3 && outCount == 0) return;
        }
        runnerPositions[actor.dataIndex][20]++;
        cardSuits[activeSide * 9 + activeUnits[activeSide]][17]++;
        baseScores[activeFielder]++;
        tally[currentSlotIndex()]++;
        if (flag) {
            if (Actor.pendingCount > 0) Actor.pendingCount--;
            removeRunner(actor);
        }
        setMessage((new StringBuffer()).append(helpTexts[0]).append("  ^").append(baseScores[0]).append(" ~- ").append(helpTexts[1]).append("  ^").append(baseScores[1]).toString(), 88, 104, 30, false);
        if (!flag1) checkDoublePlay(false);
    }

    public static final int currentSlotIndex() {
        int i;
        // Past the last tally slot, innings alternate between the final two slots by parity.
        // Example: with 10 slots, inning 11 uses 8 and inning 12 uses 9.
        if (inning <= tally.length) i = inning - 1;
        else i = (tally.length - 2) + ((inning - 1) & 1);
        return i;
    }

    public static final void startHalfInning() {
        Actor.alertPlayed = true;
        runnerPositions[batter.dataIndex][19]++;
        resetCount();
        recordOut(false);
        clearBatter();
        // Only with fewer than three outs, runners not standing exactly at their base's progress
        // (128, 256, 384 for bases 1 to 3) are recorded in groupMembers.
        if (outCount < 3) for (int i = 0; i < 3; i++) if (runnerOn[i] != 0 && ((i == 0 && actors[runnerOn[i]].progress != 128) || (i == 1 && actors[runnerOn[i]].progress != 256) || (i == 2 && actors[runnerOn[i]].progress != 384)))
            groupMembers[i] = runnerOn[i];

    }

    public static final Actor findNearestRunner(int x, int y) {
        Actor actor = null;
        int i = 0x7fffffff;
        for (int i1 = 12; i1 < 16; i1++) {
            int j;
            // Squared distance in whole units (coordinates shifted right by 7), so no square root
            // is needed. Returns null when slots 12 to 15 are all empty.
            if (actors[i1] != null && (j = ((x >> 7) - (actors[i1].posX >> 7)) * ((x >> 7) - (actors[i1].posX >> 7)) + ((y >> 7) - (actors[i1].posY >> 7)) * ((y >> 7) - (actors[i1].posY >> 7))) < i) {
                actor = actors[i1];
                i = j;
            }
        }
        return actor;
    }

    public static final Actor findNearestInRange(int x, int y, int slotStart, int slotEnd) {
        int dist = 0x7fffffff;
        int bestSlot = slotStart;
        // Every slot in the range must be non-null. On equal distances the lower slot wins.
        for (int s = slotStart; s <= slotEnd; s++) {
            int d = ((x >> 7) - (actors[s].posX >> 7)) * ((x >> 7) - (actors[s].posX >> 7))
                    + ((y >> 7) - (actors[s].posY >> 7)) * ((y >> 7) - (actors[s].posY >> 7));
            if (d < dist) {
                dist = d;
                bestSlot = s;
            }
        }
        return actors[bestSlot];
    }

    public static final void clearOffenseFlags() {
        for (int i = 1; i <= 9; i++) actors[i].ready = false;

    }

    public static final void setRunnerFlags(boolean flag, boolean flag1) {
        for (int i = 12; i < 16; i++) if (actors[i] != null) {
            if (flag) {
                if (flag1) actors[i].state = 3;
                actors[i].ready = true;
            } else if (actors[i].state == 3) actors[i].ready = false;
        }
    }

    public static final int findFlaggedIndex() {
        for (int i = 1; i <= 9; i++) if (actors[i].ready) return i;
        return 0;
    }

    public static final void notifyRunners(int value) {
        for (int i = 12; i < 16; i++) if (actors[i] != null && actors[i].keyMask > 0) {
            actors[i].tryTurnOnLane(value);
            actors[i].ready = true;
        }
    }

    public static final void chooseDefender() {
        selectedMenuIndex = 0;
        Actor actor;
        // With flag bit 1, the defender nearest the aim point is picked. Otherwise the one nearest
        // actors[0] is picked.
        if ((actors[0].flags & 1) != 0) actor = findNearestInRange(Actor.aimX, Actor.aimY, 1, 9);
        else actor = findNearestInRange(actors[0].posX, actors[0].posY, 1, 9);
        // pitcher changes only while flag bit 256 is clear.
        if ((actors[0].flags & 256) == 0) pitcher = actor;
        clearOffenseFlags();
        actor.ready = true;
        actor.moveCounter = 1;
    }

    public static final int countRunnersAt(int value, boolean flag) {
        int i = 0;
        for (int j = 12; j < 16; j++) if (actors[j] != null && ((flag && actors[j].zoneType() == value) || (!flag && actors[j].lane == value))) i++;

        return i;
    }

    public static final Actor findLeadRunner() {
        Actor actor = null;
        int i = 0;
        for (int j = 12; j < 16; j++) if (actors[j] != null && (actors[j].flags & 4) == 0 && actors[j].targetLane > i) {
            i = actors[j].lane;
            actor = actors[j];
        }

        return actor;
    }

    public static final Actor findActiveFielder() {
        for (int i = 1; i <= 9; i++) if (actors[i].controlled) return actors[i];
        return null;
    }

    public static final int maxRunnerBase() {
        int max = 1;
        for (int i = 12; i < 16; i++) {
            int base;
            // Base is lane & 3 plus 1, with a floor of 1. While a lead runner exists, runners with
            // flag bit 4 are ignored.
            if (actors[i] != null && (base = (actors[i].lane & 0x3) + 1) > max)
                if (findLeadRunner() != null) {
                    if ((actors[i].flags & 4) == 0) max = base;
                } else max = base;
        }
        return max;
    }

    public static final int findFielderByValue(int byteVal) {
        if (byteVal > 0) {
            for (int i = 1; i <= 9; i++) if (actors[i].currentLane() == byteVal) return i;
            return 0;
        }
        return 0;
    }

    public static final boolean hasBaserunnerAt(int positionId) {
        for (int i = 1; i <= 9; i++) if ((actors[i].flags & 256) != 0 && actors[i].targetLane == positionId) return true;
        return false;
    }

    public static final Actor findMostAdvanced() {
        int position = 0;
        Actor actor = null;
        for (int i = 12; i < 16; i++) if (actors[i] != null && actors[i].progress > position) {
            position = actors[i].progress;
            actor = actors[i];
        }
        return actor;
    }

    public static final void rebuildRunnerGroups() {
        for (int i = 2; i >= 0; i--) {
            runnerOn[i] = 0;
            groupMembers[i] = 0;
        }

        // A runner in slots 12 to 15 with lane below 4 must have lane 1 to 3, or the index falls
        // outside runnerOn.
        for (int i1 = 12; i1 < 16; i1++) if (actors[i1] != null && actors[i1].lane < 4) runnerOn[actors[i1].lane - 1] = (byte) actors[i1].id;

    }

    public static final void assignGroupLeaders() {
        for (int i = 0; i < 3; i++) if (runnerOn[i] != 0 && actors[runnerOn[i]] != null) {
            actors[runnerOn[i]].placeAtLane(i + 1);
            actors[runnerOn[i]].flags = 4;
            actors[runnerOn[i]].selectLaneSprite();
        }

        clearBatter();
    }

    public static final int countAhead(Actor actor) {
        int i = 0;
        // The else binds to the inner progress test. It counts runners with lower progress, plus
        // other runners level with the given one.
        for (int j = 12; j < 16; j++) if (actors[j] != null) if (actors[j].progress < actor.progress) i++;
        else if (actors[j] != actor && actors[j].progress == actor.progress) i++;
        return i;
    }

    public static final void advanceCount(boolean flag) {
        // Once dragX is 2, it only advances while the pitcher's sprite[9] is 2, so the count
        // cannot pass 2 otherwise.
        if (dragX < 2 || actors[10].sprite[9] == 2) dragX++;
        setSpritesEnabled(false);
        assignGroupLeaders();
        actors[0].flags |= 1024;
        if (flag) {
            actors[0].aiActive = false;
            actors[0].awake = false;
        }
        hasCamera = false;
        for (int i = 1; i <= 9; i++) actors[i].state = 0;

        // A third step resets the count and records an out without the stat updates.
        if (dragX > 2) {
            resetCount();
            recordOut(false);
        } else {
            showBullpen(3);
        }
    }

    public static final void restartBattle() {
        System.gc();
        try {
            Thread.sleep(50L);
        } catch (Exception _ex) {
        }
        stopSound();
        playSound(8, true);
        isDelayed = true;
        subState = 0;
        queueLoopingAnimation(enemyVy, 0);
        resetAnimation(enemyVy);
        finishTurn();
        actors[0].aiActive = false;
        actors[0].awake = false;
        hasCamera = false;
        releaseNearby(true, findFlaggedIndex());
        resetCount();
    }

    public static final void clearBatter() {
        if (batter != null) {
            // The batter is cleared only if it still occupies a runner slot.
            for (int i = 12; i < 16; i++) if (actors[i] == batter) {
                if (Actor.pendingCount > 0) Actor.pendingCount--;
                batter = null;
                actors[i] = null;
                return;
            }

        }
    }

    public static final void clearEngaged() {
        for (int i = 1; i <= 9; i++) actors[i].controlled = false;

    }

    public static final void releaseNearby(boolean flag, int keepIndex) {
        for (int i = 1; i <= 9; i++) if (keepIndex != i && (actors[i].flags & 1166) != 0) {
            actors[i].state = 3;
            actors[i].flags = 16;
            if (flag) actors[i].flags |= 0x8000;
        }

    }

}
