import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;

public final class BaseballCanvas
    extends FullCanvas
    implements Runnable
{

    /**
     * Side effect: when all 15 pairings of the round are flagged, currentRound advances before
     * true is returned.
     */
    public static final boolean isRoundFilled()
    {
        for (byte b = 0; b < 15; b++)
            if (animFrames[currentRound][b][2] != 1)
                return false;

        currentRound++;
        return true;
    }

    /**
     * False means some table still has an unplayed game at animGroupSpeed. True means the round
     * was consumed, whether or not the stage also ended.
     */
    public static final boolean advancePhase()
    {
        for (byte b = 0; b < animGroups[animGroupIndex].length; b++)
            if (animGroups[animGroupIndex][b][animGroupSpeed][2] != 1)
                return false;

        currentRound++;
        animGroupSpeed++;
        // Only when every table of the current stage has a side at the win threshold are the
        // winners carried forward; otherwise the round counters still advance and true is
        // returned.
        if (allTablesFilled())
        {
            animGroupSpeed = 0;
            byte winThreshold;
            if (animGroupIndex > 0)
                winThreshold = 4;
            else
                winThreshold = 3;
            byte suits[] = new byte[2];
            // Winners of each pair of tables meet at one table of the next stage
            for (byte b2 = 0; b2 < animGroups[animGroupIndex].length; b2 += 2)
            {
                // A table whose first side reaches the threshold sends the participant stored at
                // [0][0] forward; any other table sends [0][1].
                for (byte b3 = 0; b3 < 2; b3++)
                    if (countMatchedWins(animGroups[animGroupIndex][b2 + b3], 0) >= winThreshold)
                        suits[b3] = animGroups[animGroupIndex][b2 + b3][0][0];
                    else
                        suits[b3] = animGroups[animGroupIndex][b2 + b3][0][1];

                byte b4 = (byte)(b2 >> 1);
                // Next-stage table b2 >> 1 receives the winners of tables b2 and b2 + 1. Its 7
                // games alternate sides as 0,0,1,1,1,0,0, so games 2 to 4 swap columns.
                for (byte b5 = 0; b5 < animGroups[animGroupIndex + 1][b4].length; b5 = (byte)(b5 + 1))
                    if (b5 >= 2 && b5 <= 4)
                    {
                        animGroups[animGroupIndex + 1][b4][b5][0] = suits[1];
                        animGroups[animGroupIndex + 1][b4][b5][1] = suits[0];
                    } else
                    {
                        animGroups[animGroupIndex + 1][b4][b5][0] = suits[0];
                        animGroups[animGroupIndex + 1][b4][b5][1] = suits[1];
                    }

            }

            animGroupIndex++;
            loadProgress();
            return true;
        }
        return true;
    }

    /**
     * The match is exact: a count above the threshold does not qualify here, while advancePhase
     * uses >=.
     */
    public static final boolean hasWinningCard(byte warTable[][])
    {
        byte winThreshold;
        if (animGroupIndex > 0)
            winThreshold = 4;
        else
            winThreshold = 3;
        if (countMatchedWins(warTable, 0) == winThreshold || countMatchedWins(warTable, 1) == winThreshold)
            return true;
        return false;
    }

    public static final boolean allTablesFilled()
    {
        for (byte b = 0; b < animGroups[animGroupIndex].length; b++)
            if (!hasWinningCard(animGroups[animGroupIndex][b]))
                return false;

        // Side effect: once the final stage (index 2) is decided, the index moves to 3 and false
        // is returned. advancePhase then never builds animGroups[3], which does not exist, and an
        // index above 2 is what marks the tournament as finished.
        if (animGroupIndex == 2)
        {
            animGroupIndex++;
            return false;
        } else
        {
            return true;
        }
    }

    public static final void recordDeal()
    {
        // Modes 2 and up record into the tournament tables and lower modes into the league
        // schedule; each is allocated on first use.
        if (gameMode >= 2)
        {
            if (animGroups == null)
                initBatterGroups();
            // Column [3] receives the value for the column-[0] participant and column [4] the
            // value for column [1]. The byte casts wrap any value above 127.
            animGroups[animGroupIndex][animGroupCount][animGroupSpeed][3] = (byte)(int)cardPool[awaySide];
            animGroups[animGroupIndex][animGroupCount][animGroupSpeed][4] = (byte)(int)cardPool[dataIndex];
            // Flag [2] = 1 marks the pairing as played; isRoundFilled, advancePhase and holdsTrump
            // test exactly this value.
            animGroups[animGroupIndex][animGroupCount][animGroupSpeed][2] = 1;
        } else
        {
            if (animFrames == null)
                initRoundFrames();
            animFrames[currentRound][atBatIndex][3] = (byte)(int)cardPool[awaySide];
            animFrames[currentRound][atBatIndex][4] = (byte)(int)cardPool[dataIndex];
            animFrames[currentRound][atBatIndex][2] = 1;
        }
    }

    public static final void initMenu()
    {
        byte rosterSize = 3;
        if (gameMode == 3)
        {
            rosterSize = 2;
            statusText = lookupString(3735608);
        } else
        {
            statusText = lookupString(3735553);
        }
        menuLabels2 = new String[rosterSize];
        menuLabels = new String[rosterSize][];
        menuSelections = new byte[rosterSize];
        loadMenuLabels(0, 3080193, 3080194, 3080197);
        loadMenuLabels(1, 3342344, 3342345, 3342348);
        if (gameMode != 3)
        {
            loadMenuLabels(2, 3735557, 3735558, 3735559);
            // 58 is the two-round schedule length, so it preselects the second option.
            if (ballsPerInning == 58)
                menuSelections[2] = 1;
        }
        menuSelections[0] = (byte)hitPoints;
        applyTeamDefault(1);
        menuCursor[0] = 0;
        animTick = 0;
        needsRedraw = false;
        screenState = 18;
    }

    public static final void handleMainInput()
    {
        beginScreen(0x10001, 27);
        drawChoiceMenu(18, 104, 140, 12, true, true, null);
        adjustOptionValue();
        if ((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            playSound(5, false);
            if (gameMode != 3)
                ballsPerInning = Integer.parseInt(menuLabels[2][menuSelections[2]]);
            hitPoints = menuSelections[0];
            // Values outside 0 to 3 leave cardGroup unchanged.
            switch (hitPoints)
            {
            case 0: // '\0'
                cardGroup = 1;
                break;

            case 1: // '\001'
            case 2: // '\002'
                cardGroup = 0;
                break;

            case 3: // '\003'
                cardGroup = 2;
                break;
            }
            // Only the first character is parsed, so the roster label must start with a single
            // digit.
            cellCount = Integer.parseInt(menuLabels[1][menuSelections[1]].substring(0, 1));
            needsRedraw = false;
            screenState = 19;
        } else
        if ((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            resetRoster(true);
            setState(2, 1, -1);
        }
    }

    public static final void openOptions()
    {
        loadUniformScreen();
        screenState = 20;
    }

    public static final void openHelp()
    {
        updateUniformPicker();
    }

    public static final void openSettings()
    {
        animTick = -2;
        screenState = 22;
    }

    // Shuffles the first len entries in place
    public static final void shuffleBytes(byte buf[], int len)
    {
        for (int i = 0; i < len; i++)
        {
            // nextInt() % (i + 1) lies in -i..i; Math.abs folds it to 0..i, so each entry swaps
            // with itself or an earlier one. len must not exceed buf.length.
            int idx = Math.abs(random.nextInt() % (i + 1));
            byte temp = buf[i];
            buf[i] = buf[idx];
            buf[idx] = temp;
        }

    }

    public static final void shuffleShorts(short buf[], int len)
    {
        for (int i = 0; i < len; i++)
        {
            int idx = Math.abs(random.nextInt() % (i + 1));
            short temp = buf[i];
            buf[i] = buf[idx];
            buf[idx] = temp;
        }

    }

    public static final void drawBoard()
    {
        graphics.setClip(0, 0, 176, 208);
        directGraphics2.drawPixels(backgroundPixels2, false, 0, 176, 0, 0, 176, 208, 0, 4444);
        showMeter(104, 35, lookupString(3342363));
        if (animTick == -1)
        {
            benchOrder2 = (new byte[] {
                0, 1, 2, 3, 4
            });
            cycleCounters = new byte[30];
            // 18060 = 30 × 602 bytes, one block per card face drawn at ticks 0 to 29.
            batterFlags = new byte[18060];
        } else
        if (animTick >= 0)
            if (animTick < 30)
            {
                drawCardFace(batterFlags, animTick, animTick);
            } else
            {
                // Tick 31 does nothing, and tick 35 ends the sequence by moving to state 23. Each
                // step runs in its own frame, so the meter is redrawn between them.
                switch (animTick)
                {
                case 30: // '\036'
                    writeRecord(10, batterFlags, batterFlags.length);
                    break;

                case 32: // ' '
                    initCountersRecord();
                    break;

                case 33: // '!'
                    // Rows are written for round * 29 + pick, so ballsPerInning must cover rounds
                    // × 29. The value 58 is 2 × 29, the two-round schedule.
                    animFrames = new byte[ballsPerInning][15][5];
                    byte deck1[] = new byte[30];
                    byte deck2[] = new byte[15];
                    for (byte i = 0; i < 30; i++)
                        deck1[i] = i;

                    for (byte i = 0; i < 15; i++)
                        deck2[i] = i;

                    byte rounds = 1;
                    if (ballsPerInning == 58)
                        rounds = 2;
                    // Round-robin pairing: entry 0 stays fixed, the other 29 rotate each round
                    for (byte round = 0; round < rounds; round++)
                    {
                        shuffleBytes(deck1, 30);
                        shuffleBytes(deck2, 15);
                        for (byte pick = 0; pick < 29; pick++)
                        {
                            for (byte slot = 0; slot < 15; slot++)
                            {
                                // Worked example for pick 0: slot 0 pairs deck1[0] with deck1[29],
                                // slot 1 pairs deck1[1] with deck1[28], and slot 14 pairs
                                // deck1[14] with deck1[15], so all 30 entries appear once in the
                                // 15 slots. Over 29 picks every one of the 435 possible pairs
                                // occurs exactly once, and deck2 scatters those pairs across the
                                // 15 slot positions.
                                animFrames[round * 29 + pick][deck2[slot]][0] = deck1[slot != 0 ? ((pick + slot) - 1) % 29 + 1 : 0];
                                animFrames[round * 29 + pick][deck2[slot]][1] = deck1[(28 - slot + pick) % 29 + 1];
                            }

                        }

                    }

                    break;

                case 34: // '"'
                    resetCounters();
                    aiFlag = 0;
                    bestPitcher = -1;
                    bestBatter = -1;
                    saveHeader();
                    break;

                case 35: // '#'
                    saveLevelData();
                    batterFlags = null;
                    screenState = 23;
                    break;
                }
            }
        animTick++;
    }

    private static void drawCardFace(byte dst[], int dstSlot, int idx)
    {
        loadLevelData(false, idx, 0, false);
        int row = 0;
        // Each slot is a 602-byte block. For slot 0 the nine shorts go at offsets 280, 320, … 600,
        // so the last one ends exactly at byte 602, the block boundary.
        int pos = dstSlot * 602 + 242;
        for (int i = 0; i < 9; i++)
        {
            pos += 38;
            writeShort(dst, pos, cardSuits[row++][6] * 5);
            pos += 2;
        }

    }

    public static final void buildTurnOrder()
    {
        headerBytes = new byte[18];
        for (byte i = 0; i < 9; i++)
        {
            headerBytes[i] = i;
            headerBytes[i + 9] = (byte)playerStats[i][10];
        }

        // Entries 8 and 17 are overwritten after the loop. In modes 1 and up, benchOrder2 and
        // cycleCounters must already be set.
        headerBytes[8] = 11;
        headerBytes[17] = 1;
        if (gameMode >= 1)
            headerBytes[8] += benchOrder2[cycleCounters[batterY]];
    }

    public static final void dealRound()
    {
        byte batterTypes[] = {
            -1, -1, -1, -1, -1, -1
        };
        initSaveSlot();
        if (gameMode == 3)
        {
            fillOrder(30);
            shuffleShorts(batterOrder, 30);
        } else
        {
            fillOrderAlt(2);
        }
        byte warCards[][] = {
            {
                -1, -1, -1, -1
            }, {
                -1, -1, -1, -1
            }
        };
        byte warSlots[] = {
            0, 0
        };
        // Types 0 to 2 feed group 0 and types 3 to 5 feed group 1. Positions 0 to 2 take the first
        // entry seen of each type, and position 3 takes the first repeat. Any position with no
        // match stays -1.
        for (byte b3 = 0; b3 < 30; b3++)
            if (batterTypes[keyTable[batterOrder[b3]]] == -1)
            {
                batterTypes[keyTable[batterOrder[b3]]] = (byte)batterOrder[b3];
                if (keyTable[batterOrder[b3]] < 3)
                {
                    if (warCards[0][warSlots[0]] == -1)
                    {
                        warCards[0][warSlots[0]] = (byte)batterOrder[b3];
                        warSlots[0]++;
                        // The cap keeps the index in range; position 3 is filled only by the
                        // repeat branch.
                        if (warSlots[0] > 2)
                            warSlots[0] = 2;
                    }
                } else
                if (warCards[1][warSlots[1]] == -1)
                {
                    warCards[1][warSlots[1]] = (byte)batterOrder[b3];
                    warSlots[1]++;
                    if (warSlots[1] > 2)
                        warSlots[1] = 2;
                }
            } else
            if (keyTable[batterOrder[b3]] < 3)
            {
                if (warCards[0][3] == -1)
                    warCards[0][3] = (byte)batterOrder[b3];
            } else
            if (warCards[1][3] == -1)
                warCards[1][3] = (byte)batterOrder[b3];

        if (gameMode == 3)
            if (keyTable[batterY] < 3)
                insertTrump(warCards[0]);
            else
                insertTrump(warCards[1]);
        initTables();
        for (int table = 0; table < animGroups[0].length; table++)
        {
            // Tables 0 and 1 draw from group 0 and tables 2 and 3 from group 1. Table 0 pairs
            // entries 0 and 3, and table 1 pairs entries 1 and 2.
            byte b4 = warCards[table >> 1][table & 1];
            byte b5 = warCards[table >> 1][3 - (table & 1)];
            if (b4 == batterY || b5 == batterY)
                aiFlag = 1;
            // Stage-0 games alternate columns as b5,b5,b4,b4,b5.
            for (byte b7 = 0; b7 < animGroups[0][table].length; b7 = (byte)(b7 + 1))
                if (b7 < 2 || b7 == 4)
                {
                    animGroups[0][table][b7][0] = b5;
                    animGroups[0][table][b7][1] = b4;
                } else
                {
                    animGroups[0][table][b7][0] = b4;
                    animGroups[0][table][b7][1] = b5;
                }

        }

        loadProgress();
        initBatterGroups();
        // animGroups is kept only when the screen state is 72; otherwise it is rebuilt later
        // through initBatterGroups.
        if (screenState != 72)
            animGroups = null;
        itemLayout = null;
        batterOrder = null;
        columnValues = null;
    }

    public static final void insertTrump(byte warCards[])
    {
        boolean hasTrump = false;
        for (int i = 0; i < warCards.length; i++)
            if (warCards[i] == batterY)
            {
                hasTrump = true;
                break;
            }

        if (!hasTrump)
            warCards[Math.abs(random.nextInt() & 3)] = (byte)batterY;
    }

    public static final void initTables()
    {
        // Each stage holds tables × games × 5 bytes: two participants, a played flag and two
        // values. Stage 0 plays 5 games per table (win threshold 3); stages 1 and 2 play 7
        // (threshold 4).
        animGroups = new byte[3][][][];
        animGroups[0] = new byte[4][5][5];
        animGroups[1] = new byte[2][7][5];
        animGroups[2] = new byte[1][7][5];
    }

    public static final void startRound()
    {
        loadHeader();
        keyMap[1] = 0;
        if (gameMode != 3)
        {
            statusText = lookupString(3735564);
            initRoundFrames();
        } else
        {
            statusText = lookupString(3735607);
        }
        byte i = 0;
        byte menuIdx = 0;
        if (currentRound < ballsPerInning)
        {
            byte offset = 0;
            // After the player's pairing for this round has been played, the first action is
            // dropped and labels shift by one. handleRoundMenu adds the same one back.
            if (holdsTrump())
            {
                menuLabels2 = new String[5];
                offset = 1;
            } else
            {
                menuLabels2 = new String[6];
                if (hasSaveSlot(9))
                {
                    menuLabels2[0] = lookupString(3735565);
                    i = 1;
                }
            }
            for (; i < menuLabels2.length; i++)
                menuLabels2[i] = lookupString(3735566 + i + offset);

        } else
        {
            menuIdx = 0;
            byte totalCount;
            if (gameMode == 3)
                totalCount = 6;
            else
                totalCount = 9;
            bonusFlag = 0;
            if (gameMode >= 2)
            {
                aiFlag = 0;
                initBatterGroups();
                if (animGroupIndex <= 2)
                {
                    buildValidBatters();
                    for (byte b3 = 0; b3 < batterCount; b3++)
                    {
                        if (animGroups[animGroupIndex][colorBytes[b3]][0][0] != batterY && animGroups[animGroupIndex][colorBytes[b3]][0][1] != batterY)
                            continue;
                        if (animGroups[animGroupIndex][colorBytes[b3]][animGroupSpeed][2] == 1)
                            bonusFlag = 1;
                        aiFlag = 1;
                        break;
                    }

                }
            }
            // Past the final, the first three actions are hidden from the menu.
            if (animGroupIndex > 2)
            {
                menuLabels2 = new String[totalCount - 3];
            } else
            {
                byte offset = 0;
                int maxIdx = 3;
                if (aiFlag != 0)
                {
                    if (gameMode >= 2 && bonusFlag == 1)
                    {
                        menuLabels2 = new String[totalCount - 1];
                        offset = 1;
                        maxIdx = 2;
                    } else
                    {
                        menuLabels2 = new String[totalCount];
                        byte sizeKey = 9;
                        if (gameMode == 3)
                            sizeKey = 15;
                        if (hasSaveSlot(sizeKey))
                        {
                            menuLabels2[menuIdx++] = lookupString(3735565);
                            i = 1;
                        }
                    }
                    for (; i < maxIdx; i++)
                        menuLabels2[menuIdx++] = lookupString(3735566 + i + offset);

                } else
                {
                    menuLabels2 = new String[totalCount - 2];
                    menuLabels2[menuIdx++] = lookupString(3735567);
                }
            }
            menuLabels2[menuIdx++] = (new StringBuffer()).append(lookupString(3735593)).append(" ").append(lookupString(3735594)).toString();
            menuLabels2[menuIdx++] = lookupString(3735597);
            menuLabels2[menuIdx++] = lookupString(3735571);
            if (gameMode != 3)
            {
                menuLabels2[menuIdx++] = lookupString(3735595);
                menuLabels2[menuIdx++] = (new StringBuffer()).append(lookupString(3735592)).append(" ").append(lookupString(3735570)).toString();
                menuLabels2[menuIdx] = lookupString(3735596);
                if (gameMode != 2)
                {
                    // In modes below 2, the end of the league deals the tournament tables and
                    // leaves this menu for state 60.
                    dealRound();
                    animGroups = null;
                    needsRedraw = false;
                    animTick = -2;
                    screenState = 60;
                    return;
                }
                initBatterGroups();
            }
        }
        if (gameMode >= 2 && animGroups == null)
            initBatterGroups();
        menuCursor[0] = 0;
        needsRedraw = false;
        screenState = 24;
    }

    public static final void drawLoading()
    {
        graphics.setClip(0, 0, 176, 208);
        directGraphics2.drawPixels(backgroundPixels2, false, 0, 176, 0, 0, 176, 208, 0, 4444);
        showMeter(104, 8, lookupString(3342363));
        System.gc();
        if (animTick >= 0)
        {
            // Tick 0 reads record 11 and also draws face 0. Ticks 1 to 7 draw the faces chosen by
            // delayTable, tick 8 writes the record back, and tick 9 frees the buffer.
            if (animTick == 0)
                batterFlags = readRecord(11);
            else
            if (animTick == 8)
            {
                writeRecord(11, batterFlags, batterFlags.length);
                // The early return skips the shared increment below, so this keeps the tick
                // sequence moving.
                animTick++;
                return;
            } else
            if (animTick == 9)
            {
                batterFlags = null;
                screenState = 44;
                return;
            }
            drawCardFace(batterFlags, animTick, delayTable[animTick]);
        }
        animTick++;
    }

    /**
     * True only if batterY's pairing in the current round is already flagged as played.
     */
    public static final boolean holdsTrump()
    {
        for (byte i = 0; i < 15; i++)
            if (animFrames[currentRound][i][2] == 1 && (animFrames[currentRound][i][0] == batterY || animFrames[currentRound][i][1] == batterY))
                return true;

        return false;
    }

    public static final void handleRoundMenu()
    {
        beginScreen(0x10001, 27);
        drawChoiceMenu(18, 104, 140, 12, false, true, null);
        moveMenuCursor(786472, 3146368);
        if ((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            playSound(5, false);
            if (gameMode == 1)
            {
                int choice = menuCursor[0];
                if (holdsTrump())
                    choice++;
                switch (choice)
                {
                case 0: // '\0'
                    screenState = 34;
                    break;

                case 1: // '\001'
                    screenState = 42;
                    break;

                case 2: // '\002'
                    screenState = 62;
                    break;

                case 3: // '\003'
                    screenState = 36;
                    break;

                case 4: // '\004'
                    screenState = 38;
                    break;

                case 5: // '\005'
                    screenState = 40;
                    break;
                }
            } else
            {
                // Map the visible entry back to its action, skipping hidden entries
                int choice = menuCursor[0];
                if (gameMode >= 2)
                    if (animGroupIndex > 2)
                        choice += 3;
                    else
                    if (aiFlag == 0)
                    {
                        // Worked example: with aiFlag 0 only the entry for action 1 is visible
                        // before the shared tail. Cursor 0 maps to action 1, and cursor 1 maps to
                        // 2, then to 3, skipping the hidden action 2.
                        choice++;
                        if (choice >= 2)
                            choice++;
                    } else
                    if (bonusFlag == 1)
                        choice++;
                switch (choice)
                {
                case 0: // '\0'
                    screenState = 34;
                    break;

                case 1: // '\001'
                    screenState = 42;
                    break;

                case 2: // '\002'
                    screenState = 62;
                    break;

                case 3: // '\003'
                    screenState = 50;
                    break;

                case 4: // '\004'
                    screenState = 52;
                    break;

                case 5: // '\005'
                    screenState = 40;
                    break;

                case 6: // '\006'
                    screenState = 46;
                    break;

                case 7: // '\007'
                    screenState = 38;
                    break;

                case 8: // '\b'
                    screenState = 36;
                    break;
                }
            }
        } else
        if ((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            resetRoster(true);
            setState(2, 1, -1);
        }
    }

    public static final void playCard()
    {
        statusText = lookupString(3735591);
        keyMap[0] = (byte)batterY;
        byte b = 0;
        if (gameMode == 1)
        {
            do
            {
                // If batterY has no pairing, b stops at 15 and keyMap[1] keeps its previous value.
                if (b >= 15)
                    break;
                if (animFrames[currentRound][b][0] == batterY)
                {
                    keyMap[1] = animFrames[currentRound][b][1];
                    inBattle = true;
                    dataIndex = 1;
                    break;
                }
                if (animFrames[currentRound][b][1] == batterY)
                {
                    keyMap[1] = animFrames[currentRound][b][0];
                    inBattle = false;
                    dataIndex = 0;
                    break;
                }
                b++;
            } while (true);
        } else
        {
            buildValidBatters();
            bonusScore2 = 0;
            // Set only in the final stage; earlier stages leave it 0.
            if (animGroupIndex == 2)
                bonusScore2 = countTrumpSuits(animGroups[2][0]);
            for (b = 0; b < batterCount; b++)
            {
                if (animGroups[animGroupIndex][colorBytes[b]][animGroupSpeed][0] == batterY)
                {
                    keyMap[1] = animGroups[animGroupIndex][colorBytes[b]][animGroupSpeed][1];
                    inBattle = true;
                    dataIndex = 1;
                    break;
                }
                if (animGroups[animGroupIndex][colorBytes[b]][animGroupSpeed][1] == batterY)
                {
                    keyMap[1] = animGroups[animGroupIndex][colorBytes[b]][animGroupSpeed][0];
                    inBattle = false;
                    dataIndex = 0;
                    break;
                }
            }

            animGroupCount = colorBytes[b];
        }
        chainOffsets[0] = cardValues[batterY];
        chainOffsets[1] = cardValues[keyMap[1]];
        // Whichever participant sits in column [1] of the pairing gets one added to its offset.
        // When dataIndex is 0, that participant is batterY.
        if (dataIndex == 0)
            chainOffsets[0]++;
        else
            chainOffsets[1]++;
        atBatIndex = b;
        // awaySide is always the opposite of dataIndex. Together with playCard's keyMap setup,
        // keyMap[awaySide] is always the participant in column [0] of the pairing, and
        // keyMap[dataIndex] is the one in column [1].
        awaySide = dataIndex != 1 ? 1 : 0;
        activeSide = dataIndex;
        activePlayer = awaySide;
        needsRedraw = false;
        screenState = 35;
    }

    /**
     * Bit 1 is set when the count for batterY's column is 3, and bit 2 when the other column's
     * count is 3, one below the final-stage threshold of 4. Example: both at 3 gives 3.
     */
    public static final int countTrumpSuits(byte warCard[][])
    {
        int trumps = 0;
        if (warCard[0][1] == batterY)
        {
            if (countMatchedWins(warCard, 1) == 3)
                trumps = 1;
            if (countMatchedWins(warCard, 0) == 3)
                trumps |= 2;
        } else
        {
            if (countMatchedWins(warCard, 0) == 3)
                trumps = 1;
            if (countMatchedWins(warCard, 1) == 3)
                trumps |= 2;
        }
        return trumps;
    }

    public static final void showBidDialog()
    {
        if (!needsRedraw)
        {
            beginScreen(0x10001, 27);
            drawWrappedText((new StringBuffer()).append(lookupString(3866624 + keyMap[awaySide])).append("|VS|").append(lookupString(3866624 + keyMap[dataIndex])).toString(), 88, 104, 2, 1, true);
            needsRedraw = true;
        }
        if ((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            resetRoster(false);
            animTick = 0;
            setSkyColors(-1);
            // Modes 1 and 2 check save slot 9 and mode 3 checks slot 15; a match picks state 13,
            // otherwise 12.
            if ((gameMode != 1 && gameMode != 2 || !hasSaveSlot(9)) && (gameMode != 3 || !hasSaveSlot(15)))
                screenState = 12;
            else
                screenState = 13;
        } else
        if ((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            needsRedraw = false;
            menuCursor[0] = 0;
            screenState = 23;
        }
    }

    public static final void initRoundMenu()
    {
        menuLabels2 = new String[2];
        statusText = lookupString(3735576);
        for (byte b = 0; b < menuLabels2.length; b++)
            menuLabels2[b] = lookupString(3735577 + b);

        menuCursor[0] = 0;
        needsRedraw = false;
        screenState = 63;
    }

    public static final void handleConfirm()
    {
        beginScreen(0x10001, 27);
        drawChoiceMenu(18, 104, 140, 12, false, true, null);
        moveMenuCursor(786472, 3146368);
        if ((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            playSound(5, false);
            keyMap[0] = (byte)batterY;
            if (menuCursor[0] == 0)
                screenState = 64;
            else
                screenState = 66;
        } else
        if ((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            needsRedraw = false;
            menuCursor[0] = 0;
            screenState = 23;
        }
    }

    public static final void startGame(boolean resume)
    {
        // True is passed only when neither benchOrder nor batterData is loaded yet.
        loadTables(benchOrder == null && batterData == null);
        if (headerBytes == null)
            buildTurnOrder();
        statusText = lookupString(3735576);
        resetInputState();
        // Resuming uses scores 5 and 4 with state 67; a fresh start uses 9 and 3 with state 65.
        if (resume)
        {
            columnScores[0] = 5;
            columnScores[1] = 4;
            screenState = 67;
        } else
        {
            columnScores[0] = 9;
            columnScores[1] = 3;
            screenState = 65;
        }
    }

    public static int ballCount;
    public static short batterOrder[];
    public static byte bonusFlag;
    public static int atBatIndex;
    public static short itemLayout[][];
    public static int awaySide;
    public static byte benchOrder2[];
    public static int cellCount;
    public static int batterY;
    public static int activeBranch = 0;
    public static byte cycleCounters[];
    public static byte aiFlag;
    public static byte batterData[][];
    public static byte benchOrder[][];
    public static int ballsPerInning;
    public static int endIndex = 0;
    public static int cardGroup;
    public static String menuLabels[][];
    public static byte keyMap[] = {
        4, 22
    };
    public static String menuLabels2[];
    public static int activeSide;
    public static int gameMode;
    public static int pendingAction = 0;
    public static int cursorRow = 0;
    public static int hitPoints;
    public static short cardPool[];
    public static int lastInput = 0;
    public static int frameTimer;
    public static int ballY = 0;
    public static int ballX;
    public static int currentRound;
    private static boolean isLoaded;
    public static DirectGraphics directGraphics2;
    public static byte colorBytes[];
    public static short cardSuits[][];
    public static int ballCount3;
    public static short backgroundPixels2[];
    public static int cursorRow3;
    public static int fadeTimer;
    public static int attempts = 0;
    public static byte chainOffsets[] = new byte[2];
    public static int dealerScore;
    public static int animGroupIndex;
    public static Graphics graphics;
    public static byte screenState;
    public static int bestPitcher;
    public static short columnScores[];
    public static int delayCounter;
    private static int fontBank;
    public static byte menuSelections[];
    public static int cursorY;
    public static int prevKeys;
    public static Random random;
    public static byte batterFlags[];
    public static int flashTimer;
    public static int animGroupCount;
    public static int animTiming;
    public static short playerStats[][];
    public static int dataIndex;
    public static int bestBatter;
    public static int animLoops;
    public static byte delayTable[];
    public static byte headerBytes[];
    public static int frameCounter;
    public static int hintCount;
    public static int activePlayer;
    public static int batterCount;
    public static byte animFrames[][][];
    public static int cursorY2;
    public static int comboCount3;
    public static int consumedKeys;
    public static boolean inBattle;
    public static int animGroupSpeed;
    public static byte batterFlags2[];
    public static int spriteCount;
    public static int animSpan;
    public static byte animGroups[][][][];
    public static int bonusScore2;
    public static byte groupLeaders[];
    public static boolean needsRedraw;
    public static short batterAltStats[][];
    public static byte cardValues[];
    public static int pressedKeys;
    public static int animTick;
    public static short columnValues[];
    public static int menuCursor[] = new int[2];
    public static String statusText;
    private static final byte keyTable[];

}
