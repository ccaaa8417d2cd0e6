import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every screen here is static state ticked once per frame. It redraws while needsRedraw is false,
 * reacts only to keys newly pressed this frame, and moves on by setting screenState.
 */
public final class BaseballCanvas extends FullCanvas implements Runnable {
    public static int tickCount;
    public static Object[] resources;
    private static int repeatTimer;
    private static int repeatDelay;
    public static int selectedIndex = -1;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int waitTicks = 0;
    public static int blinkTimer = 0;
    public static int viewMode;
    public static int pageIndex = 0;
    public static int pageCount = 0;
    public static int animFrame;
    public static int cursorCol;
    public static int cursorRow;
    private static int holdCount;
    public static int posX;
    public static int posY;
    public static Image backgroundImage;
    public static int promptStep;
    public static int[] menuCursor = new int[2];
    public static int gameMode;
    public static boolean pausedFlag;
    public static boolean needsRedraw;
    public static GameEngine engine;
    // rows of 9 pitchers per team
    public static short[][] pitcherGameStats;
    public static short[] batterScores;
    public static byte[][] lineups;
    public static byte[] currentPitcher;
    // [0] home team, [1] away team, [2] played flag, [3] home score, [4] away score
    public static byte[] currentGame;
    public static byte[] matchTeams = {4, 22};
    public static int scheduleLength;
    public static short[] standingsOrder;
    public static short[][] batterStats;
    public static short[][] pitcherStats;
    public static short[][] teamRecords;
    public static short[] divisionOrder;
    public static int loadProgress;
    public static int simulationStep;
    public static int seasonLengthSetting;
    public static short[] teamRuns;
    public static byte[] lineupSlots;
    public static Image overlayImage;
    public static int prevKeys;
    public static int pressedKeys;
    private static int dialogSelection;
    public static String[] menuItems;
    public static String[][] filterOptions;
    public static String screenTitle;
    public static byte[] filterSelection;
    public static int playerTeam;
    public static int currentDay;
    public static int gameIndex;
    public static byte[] rosterData;
    public static byte seasonOutcome;
    public static byte[] teamStatus;
    public static int seasonGames;
    public static byte[][][] schedule;
    public static byte[][][][] playoffBracket;
    public static int playoffRound;
    public static int currentSeries;
    public static int seriesGame;
    private static final byte[] teamDivision;
    public static byte[] winPitcher;
    public static byte[] lossPitcher;
    public static boolean dialogActive;
    public static byte[] teamFlags;
    public static byte[] rotationIndex;
    public static int bestPitcher;
    public static int bestBatter;
    public static int bonusPoints;
    public static byte[] pendingSeries;
    public static int listTop;
    public static int listSize;
    public static Graphics screenGraphics;
    public static int scrollPosition;
    public static byte screenState;
    public static int labelWidth;
    public static int labelHeight;

    public static final void tickStandings() {
        if (!needsRedraw) {
            drawBackground(1, 27);
            drawStandings();
            needsRedraw = true;
        }
        // The selector is drawn every frame, at the same 14-pixel row pitch as the rows in
        // drawStandings.
        drawOptionSelector(filterOptions[menuCursor[0]][filterSelection[menuCursor[0]]], 88, 55 + menuCursor[0] * 14, 4, 4, 16777215, 10486273, true, false, true);
        // keys pressed since the previous frame
        if ((pressedKeys & ~prevKeys & 0x80020) != 0) {
            // Option choices wrap in both directions.
            if (--filterSelection[menuCursor[0]] < 0) {
                filterSelection[menuCursor[0]] = (byte) (filterOptions[menuCursor[0]].length - 1);
            }
            // A change forces a full redraw on the next frame.
            needsRedraw = false;
            return;
        }
        if ((pressedKeys & ~prevKeys & 0x100080) != 0) {
            if (++filterSelection[menuCursor[0]] >= filterOptions[menuCursor[0]].length) {
                filterSelection[menuCursor[0]] = 0;
            }
            needsRedraw = false;
            return;
        }
        if ((pressedKeys & ~prevKeys & 0x40008) != 0) {
            // The cursor moves between filter rows with wraparound.
            if (--menuCursor[0] < 0) {
                menuCursor[0] = filterOptions.length - 1;
            }
            needsRedraw = false;
            return;
        }
        if ((pressedKeys & ~prevKeys & 0x200200) != 0) {
            if (++menuCursor[0] >= filterOptions.length) {
                menuCursor[0] = 0;
            }
            needsRedraw = false;
            return;
        }
        if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
            // These arrays are dropped before System.gc so that it can reclaim them. The standings
            // screen must rebuild them before it is shown again, because drawStandings reads all
            // of them.
            filterSelection = null;
            filterOptions = null;
            teamRecords = null;
            standingsOrder = null;
            divisionOrder = null;
            System.gc();
            try {
                Thread.sleep(50L);
            } catch (Exception e) {}
            playSound(6, false);
            menuCursor[0] = 0;
            needsRedraw = false;
            screenState = 23;
        }
    }

    public static final void drawStandings() {
        drawPanel(18, 49, 140, 33);
        for (int row = 0; row < filterOptions.length; row++) {
            if (row == menuCursor[0]) {
                drawHighlight(18, 51 + row * 14, 140, 11);
            }
            drawText(filterOptions[row][filterSelection[row]], 88, 54 + row * 14 + 0, 2, 1, screenGraphics);
        }
        String ranks = "|~";
        String names = "|";
        String wins = new StringBuffer().append(" ").append(lookupString(3735609)).append("|").toString();
        String losses = new StringBuffer().append(" ").append(lookupString(3735610)).append("|").toString();
        String pcts = new StringBuffer().append(" ").append(lookupString(3735611)).append("|").toString();
        String gamesBehind = new StringBuffer().append(" ").append(lookupString(3735612)).append("|").toString();
        int count = 0;
        for (int i = 0; i < 30; i++) {
            // only teams of the chosen league and division
            if (filterSelection[0] * 3 + filterSelection[1] == teamDivision[standingsOrder[i]]) {
                String behindText;
                if (teamRecords[standingsOrder[i]][3] == 0) {
                    behindText = new StringBuffer().append(gamesBehind).append("-").toString();
                } else {
                    // Games behind is packed as whole games in the bits above bit 6, and any
                    // nonzero low 7 bits add a half game. For example 385 (3·128 + 1) prints as
                    // "3.5" and 384 as "3.0"; zero prints "-".
                    behindText = new StringBuffer().append(gamesBehind).append(teamRecords[standingsOrder[i]][3] >> 7).append(".")
                            .append((teamRecords[standingsOrder[i]][3] & 0x7f) != 0 ? 5 : 0).toString();
                }
                gamesBehind = new StringBuffer().append(behindText).append("|").toString();
                String marked;
                // "^" marks the player's team, and "~" marks every other team.
                if (standingsOrder[i] == playerTeam) {
                    marked = new StringBuffer().append(names).append("^").toString();
                } else {
                    marked = new StringBuffer().append(names).append("~").toString();
                }
                // Ranks restart at 1 for each division, and count also sets the number of row
                // lines.
                ranks = new StringBuffer().append(ranks).append(++count).append(".|").toString();
                names = new StringBuffer().append(marked).append(lookupString(3866654 + standingsOrder[i])).append("|").toString();
                wins = new StringBuffer().append(wins).append(teamRecords[standingsOrder[i]][0]).append("|").toString();
                losses = new StringBuffer().append(losses).append(teamRecords[standingsOrder[i]][1]).append("|").toString();
                pcts = new StringBuffer().append(pcts).append(".").append(teamRecords[standingsOrder[i]][2]).append("|").toString();
            }
        }
        drawRowLines(18, 96, 140, 11, count);
        drawText(ranks, 22, 87, 2, 0, screenGraphics);
        drawText(names, 36, 87, 2, 0, screenGraphics);
        drawLabel(wins, 67, 87, 2, 1, false);
        drawLabel(losses, 85, 87, 2, 1, false);
        drawText(pcts, 100, 87, 2, 0, screenGraphics);
        drawText(gamesBehind, 130, 87, 2, 0, screenGraphics);
    }

    public static final void openSeasonMenu() {
        // Mode 2 lists four strings from 3735572, mode 3 lists two from 3735574, and other modes
        // list two from 3735572.
        int firstItem = 3735572;
        if (gameMode == 2) {
            menuItems = new String[4];
        } else {
            menuItems = new String[2];
            if (gameMode == 3) {
                firstItem = 3735574;
            }
        }
        screenTitle = lookupString(3735571);
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = lookupString(firstItem + i);
        }
        menuCursor[0] = 0;
        needsRedraw = false;
        screenState = 41;
    }

    public static final void tickSeasonMenu() {
        drawBackground(65537, 27);
        drawMenuList(18, 104, 140, 12, false, true, null);
        drawSoftKeys(786472, 3146368);
        if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
            playSound(5, false);
            int choice = menuCursor[0];
            if (gameMode == 3) {
                // In mode 3 the two items are the third and fourth strings, so the choice shifts
                // by 2 to reach the same cases.
                choice += 2;
            }
            switch (choice) {
                case 0:
                    screenState = 25;
                    break;
                case 1:
                    screenState = 28;
                    break;
                case 2:
                    screenState = 32;
                    break;
                case 3:
                    screenState = 30;
                    break;
                default:
                    break;
            }
            needsRedraw = false;
            promptStep = 1;
            return;
        }
        if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
            playSound(6, false);
            needsRedraw = false;
            menuCursor[0] = 0;
            screenState = 23;
        }
    }

    public static final void prepareDay() {
        // In playoff modes rounds run 0..2, and past the final the day does nothing. In the
        // regular season every day holds 15 games.
        if (gameMode >= 2) {
            if (playoffRound > 2) {
                needsRedraw = false;
                screenState = 23;
                return;
            }
            collectPendingSeries();
        } else {
            scheduleLength = 15;
        }
        gameIndex = 0;
        currentSeries = 0;
        needsRedraw = false;
        // This is cleared so the player's game on this day prompts again.
        GameEngine.playConfirmed = false;
        screenState = 43;
    }

    public static final void drawDaySchedule() {
        drawBackground(0, 27);
        drawDayHeader(88, 53, currentDay + 1, false);
        String[] columns = {"", "", ""};
        int line = 0;
        // only the last 8 finished games fit on screen
        if (gameIndex > 8) {
            // For example, with gameIndex 11 the list shows games 3..10.
            line = gameIndex - 8;
        }
        for (; line < gameIndex; line++) {
            if (gameMode >= 2) {
                columns = appendGameResult(playoffBracket[playoffRound][pendingSeries[line]][seriesGame], columns);
            } else {
                columns = appendGameResult(schedule[currentDay][line], columns);
            }
        }
        // At most 8 game rows are drawn, plus one row for the footer.
        drawRowLines(18, 68, 140, 11, (scheduleLength < 8 ? scheduleLength : 8) + 1);
        // The side columns sit 4 pixels beyond half the width of the centre column.
        int halfWidth = (stringWidth(columns[1]) >> 1) + 4;
        drawLabel(columns[1], 88, 70, 2, 1, false);
        drawLabel(columns[0], 88 - halfWidth, 70, 2, 2, false);
        drawLabel(columns[2], 88 + halfWidth, 70, 2, 0, false);
        int footer = 3735590;
        // After the loop, line equals gameIndex, so the finished footer shows only once every game
        // of the day is done.
        if (line == scheduleLength) {
            footer = 3735589;
        }
        drawLabel(lookupString(footer), 88, 70 + Math.min(8, line) * 11, 2, 1, false);
        needsRedraw = true;
    }

    public static final void tickDaySchedule() {
        boolean alreadyDrawn = true;
        if (!needsRedraw) {
            drawDaySchedule();
            alreadyDrawn = false;
        }
        // A game is handled only on a frame after the list was already drawn, so each result
        // appears before the next game starts. Only one game is handled per frame.
        if (alreadyDrawn && gameIndex < scheduleLength) {
            if (gameMode >= 2) {
                currentSeries = pendingSeries[gameIndex];
                currentGame = playoffBracket[playoffRound][pendingSeries[gameIndex]][seriesGame];
            } else {
                currentGame = schedule[currentDay][gameIndex];
            }
            matchTeams[0] = currentGame[0];
            matchTeams[1] = currentGame[1];
            // The player's own game stops for the yes/no prompt unless it was already confirmed. A
            // game already flagged as played is just skipped.
            if (!GameEngine.playConfirmed && (matchTeams[0] == playerTeam || matchTeams[1] == playerTeam)) {
                if (currentGame[2] != 1) {
                    dialogSelection = 0;
                    screenState = 57;
                } else {
                    gameIndex++;
                }
            } else {
                // This is cleared so the player's next game prompts again.
                GameEngine.playConfirmed = false;
                if (currentGame[2] == 0) {
                    startMatch(false);
                    screenState = 58;
                } else {
                    gameIndex++;
                }
            }
            needsRedraw = false;
            return;
        }
        // Once all games are done, any newly pressed key saves and returns. The phase advances
        // only when the season or playoffs are complete.
        if (gameIndex >= scheduleLength && (pressedKeys & ~prevKeys) != 0) {
            saveProgress(true);
            playSound(5, false);
            if (gameMode >= 2) {
                if (isPlayoffComplete()) {
                    advancePhase();
                }
            } else if (isSeasonComplete()) {
                advancePhase();
            }
            needsRedraw = false;
            screenState = 23;
        }
    }

    public static final void tickPlayPrompt() {
        drawBackground(0, 27);
        dialogActive = true;
        String question;
        // State 57 is entered only when the flag is not 1, so this longer question covers any flag
        // other than 0 and 1.
        if (currentGame[2] == 0) {
            question = lookupString(3735580);
        } else {
            question = new StringBuffer().append(lookupString(3735580)).append(lookupString(3735581)).toString();
        }
        String prompt = new StringBuffer().append(question).append("?").toString();
        int answer;
        // The dialog returns a positive value for yes, a negative one for no, and 0 while it is
        // still open. On 0 nothing changes and the prompt repeats next frame.
        if ((answer = showYesNoDialog(lookupString(3735567), prompt, 104, false, true)) > 0) {
            if (gameMode == 3) {
                setupMatch(15, 15);
            } else {
                setupMatch(9, 9);
            }
            GameEngine.playConfirmed = true;
            needsRedraw = false;
            // This draws the list now, which sets needsRedraw. The next state-43 frame then treats
            // the list as drawn and, with playConfirmed set, starts this game at once.
            drawDaySchedule();
            screenState = 43;
            return;
        }
        if (answer < 0) {
            gameIndex++;
            needsRedraw = false;
            screenState = 43;
        }
    }

    public static final void tickSimulation(boolean instant) {
        drawBackground(0, 27);
        drawSimulationPanel(30, 96);
        if (instant) {
            // The first instant call, with promptStep 0, only shows the message. The next call
            // simulates the game and returns to the schedule. State 59 is entered with promptStep
            // reset to 0 for this.
            if (promptStep++ != 0) {
                simulateGame();
                gameIndex++;
                screenState = 43;
            } else {
                drawText(lookupString(3407872), 88, 156, 2, 1, screenGraphics);
            }
        } else if (isSimulationDone()) {
            promptStep = 0;
            screenState = 59;
        }
        needsRedraw = false;
    }

    /**
     * Series that are already decided get their current game flagged as played, so they are
     * skipped. Undecided series indexes are gathered in bracket order, and their count becomes
     * scheduleLength.
     */
    public static final void collectPendingSeries() {
        scheduleLength = 0;
        for (byte series = 0; series < playoffBracket[playoffRound].length; series++) {
            if (isSeriesDecided(playoffBracket[playoffRound][series])) {
                playoffBracket[playoffRound][series][seriesGame][2] = 1;
            } else {
                pendingSeries[scheduleLength++] = series;
            }
        }
    }

    public static final void openSeasonSummary() {
        needsRedraw = false;
        screenTitle = lookupString(3735598);
        screenState = 45;
    }

    /**
     * This gives the player's 1-based rank among teams of the same division, after sorting
     * standings with mode 2.
     */
    public static final int divisionRank() {
        int rank = 0;
        sortStandings(2);
        for (int i = 0; i < 30; i++) {
            if (teamDivision[standingsOrder[i]] == teamDivision[playerTeam]) {
                rank++;
                if (standingsOrder[i] == playerTeam) {
                    return rank;
                }
            }
        }
        return rank;
    }

    public static final void tickSeasonSummary() {
        if (!needsRedraw) {
            drawBackground(65536, 27);
            if (seasonOutcome == 1) {
                drawText(lookupString(3735599), 88, 54, 2, 1, screenGraphics);
                drawLabel(lookupString(3735604), 88, 131, 2, 1, false);
            } else {
                drawText(lookupString(3735600), 88, 54, 2, 1, screenGraphics);
                drawText(lookupString(3735603), 88, 131, 2, 1, screenGraphics);
            }
            int rank = divisionRank();
            drawLabel(new StringBuffer().append(lookupString(3735601)).append(" ").append(rank).append(ordinalSuffix(rank)).append("|")
                    .append(lookupString(3735602)).toString(), 88, 87, 2, 1, false);
            needsRedraw = true;
            return;
        }
        // Awards are computed on the frame after the summary is drawn. A bestPitcher of -1 means
        // they are not yet computed.
        if (bestPitcher == -1) {
            computeAwards();
        }
        if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
            screenState = 46;
        }
    }

    public static final void computeAwards() {
        loadPlayerStats(false);
        int bestScore = -9999;
        bestBatter = 0;
        for (int i = 0; i < 600; i++) {
            int score;
            // qualifying batters with a high enough average
            if (batterStats[i][0] >= seasonGames >> 1 && (batterStats[i][1] << 7) / batterStats[i][0] >= 45
                    && (score = batterScores[i] / 10 + (batterStats[i][6] << 2) + batterStats[i][7]) > bestScore) {
                bestScore = score;
                bestBatter = i;
            }
        }
        // The innings threshold is a per-setting multiple of seasonGames/29. With seasonGames 58
        // the unit is 2, so setting 9 needs 52 innings. Any other setting lets no pitcher qualify.
        int inningUnit = seasonGames / 29;
        int bestPitchScore = -9999;
        // If nobody qualifies, the result stays at index 0, never -1. The -1 checks on the award
        // screen therefore only catch the reset sentinel.
        bestPitcher = 0;
        for (int i = 0; i < 270; i++) {
            short innings = pitcherStats[i][3];
            int score;
            if ((seasonLengthSetting == 1 && innings >= 9 * inningUnit || seasonLengthSetting == 3 && innings >= 14 * inningUnit
                    || seasonLengthSetting == 6 && innings >= 18 * inningUnit
                    || seasonLengthSetting == 9 && innings >= 26 * inningUnit)
                    && (score = pitcherStats[i][3] + pitcherStats[i][6] + (pitcherStats[i][0] - pitcherStats[i][1]) * 15 - (pitcherStats[i][4] << 1)) > bestPitchScore) {
                bestPitchScore = score;
                bestPitcher = i;
            }
        }
        // The stats are freed right after use. openAwardScreen loads them again, because the award
        // screens read batterStats and pitcherStats.
        batterScores = null;
        batterStats = null;
        pitcherStats = null;
    }

    public static final void openAwardScreen(boolean batterAward) {
        if (batterAward) {
            screenState = 49;
        } else {
            screenState = 47;
        }
        loadPlayerStats(false);
        screenTitle = lookupString(3735595);
        needsRedraw = false;
    }

    public static final void tickAwardScreen(boolean batterAward) {
        if (!needsRedraw) {
            if (gameMode == 2) {
                drawBackground(65537, 27);
            } else {
                drawBackground(65536, 27);
            }
            screenGraphics.setClip(0, 0, 176, 208);
            if (batterAward) {
                screenGraphics.drawImage((Image) resources[163], 88, 112, 3);
                drawText(new StringBuffer().append("^").append(lookupString(3735606)).toString(), 88, 54, 2, 1, screenGraphics);
                if (bestBatter != -1) {
                    // Each team holds 20 batter slots, and name strings use id ((team + 78) << 16)
                    // + slot. For example, batter 45 is team 2, slot 5.
                    int team = bestBatter / 20;
                    drawLabel(new StringBuffer().append(lookupString(bestBatter % 20 + (team + 78 << 16))).append(", ").append(lookupString(3866624 + team))
                            .append("|").append(battingAverageText(bestBatter)).append(" ").append(batterStats[bestBatter][6]).append(" HR ")
                            .append(batterStats[bestBatter][7]).append(" RBI").toString(), 88, 164, 2, 1, false);
                }
            } else {
                screenGraphics.drawImage((Image) resources[164], 88, 104, 3);
                drawText(new StringBuffer().append("^").append(lookupString(3735605)).toString(), 88, 54, 2, 1, screenGraphics);
                if (bestPitcher != -1) {
                    // pitchers occupy roster slots 11..19 of each 20-player team
                    int rosterSlot;
                    // For example, pitcher 20 is team 2, index 2, which is roster slot 53 and
                    // in-team slot 13.
                    int team = (rosterSlot = 20 * (bestPitcher / 9) + 11 + bestPitcher % 9) / 20;
                    drawLabel(new StringBuffer().append(lookupString(rosterSlot % 20 + (team + 78 << 16))).append(", ").append(lookupString(3866624 + team))
                            .append("|").append(pitcherStats[bestPitcher][0]).append("-").append(pitcherStats[bestPitcher][1]).append(" ")
                            .append(formatDecimal(pitcherStats[bestPitcher][2], true)).append(" ERA|").append(pitcherStats[bestPitcher][3]).append(" IP ")
                            .append(pitcherStats[bestPitcher][6]).append(" K").toString(), 88, 144, 2, 1, false);
                }
            }
            needsRedraw = true;
        }
        if (gameMode == 2) {
            // In mode 2, back on the pitcher screen or confirm on the batter screen leaves.
            // Confirm on the pitcher screen pages forward, and back on the batter screen pages
            // back.
            if (!batterAward && (pressedKeys & ~prevKeys & 0x8000) != 0 || batterAward && (pressedKeys & ~prevKeys & 0x410040) != 0) {
                freeAwardData();
                screenState = 23;
                return;
            }
            if (batterAward && (pressedKeys & ~prevKeys & 0x8000) != 0) {
                playSound(6, false);
                screenState = 46;
                return;
            }
            if (!batterAward && (pressedKeys & ~prevKeys & 0x410040) != 0) {
                playSound(5, false);
                screenState = 48;
                return;
            }
        } else if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
            freeAwardData();
            // Outside mode 2, confirming the batter award switches to mode 2 and advances the
            // phase.
            if (batterAward) {
                gameMode = 2;
                advancePhase();
                screenState = 23;
                return;
            }
            screenState = 48;
        }
    }

    public static final void freeAwardData() {
        playSound(5, false);
        batterScores = null;
        batterStats = null;
        pitcherStats = null;
    }

    public static final void openBracket() {
        needsRedraw = false;
        screenState = 51;
    }

    public static final void tickBracket() {
        if (!needsRedraw) {
            drawBackground(1, 27);
            drawBracketLines(10, 55, 30, 18, 8);
            drawBracket();
            needsRedraw = true;
        }
        if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
            playSound(6, false);
            screenState = 23;
        }
    }

    public static final void drawBracket() {
        int top = 44;
        int spacing = 18;
        // top grows by round*9, giving 44, 53, 71 and 98. Spacing doubles before each round's
        // rows, so rounds 0..2 use 36, 72 and 144.
        for (int round = 0; round <= 3; round++) {
            top += round * 9;
            int x = 14 + round * 30;
            if (round != 3) {
                drawBracketHeader(0, 2, spacing);
                spacing += spacing;
                for (int series = 0; series < playoffBracket[round].length; series++) {
                    // Rounds later than playoffRound are left empty, and the champion row appears
                    // only when playoffRound is 3.
                    if (round <= playoffRound) {
                        String homeMark = "";
                        if (playoffBracket[round][series][0][0] == playerTeam) {
                            homeMark = "^";
                        }
                        String homeName = new StringBuffer().append(lookupString(3866654 + playoffBracket[round][series][0][0])).append("|")
                                .toString();
                        String homeWins = new StringBuffer().append(homeMark).append(seriesWins(playoffBracket[round][series], 0)).append("|").toString();
                        String awayMarked;
                        if (playoffBracket[round][series][0][1] == playerTeam) {
                            awayMarked = new StringBuffer().append(homeWins).append("^").toString();
                        } else {
                            awayMarked = new StringBuffer().append(homeWins).append("~").toString();
                        }
                        String names = new StringBuffer().append(homeName).append(lookupString(3866654 + playoffBracket[round][series][0][1])).toString();
                        String wins = new StringBuffer().append(awayMarked).append(seriesWins(playoffBracket[round][series], 1)).toString();
                        drawText(names, x, top + spacing * series, 2, 0, screenGraphics);
                        drawText(wins, x + 24, top + spacing * series, 2, 2, screenGraphics);
                    }
                }
            } else if (round == playoffRound) {
                // the side that won 4 games of the final is the champion
                byte champion;
                // The home side of the final's first game is checked. Any other count credits the
                // away side.
                if (seriesWins(playoffBracket[2][0], 0) == 4) {
                    champion = playoffBracket[2][0][0][0];
                } else {
                    champion = playoffBracket[2][0][0][1];
                }
                String mark = "";
                if (champion == playerTeam) {
                    mark = "^";
                }
                drawText(new StringBuffer().append(mark).append(lookupString(3866654 + champion)).toString(), x, top + 9, 2, 0, screenGraphics);
                screenGraphics.setClip(0, 0, 176, 208);
                // Anchor 10 is RIGHT|VCENTER, so the image's right edge sits at x 172.
                screenGraphics.drawImage((Image) resources[162], 172, top + 9 + 11, 10);
            }
        }
        flushScreen();
    }

    /**
     * Each call draws count rows and joins each pair with a vertical line at the right edge. It
     * then recurses with the pairs, so 8 rows give 8, 4, 2, 1 and stop at 0. With an odd count,
     * the last row gets no connector.
     */
    public static final void drawBracketLines(int x, int y, int width, int rowHeight, int count) {
        screenGraphics.setClip(0, 0, 176, 208);
        screenGraphics.setColor(16777215);
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                screenGraphics.drawLine(x, y + i * rowHeight, x + width, y + i * rowHeight);
            }
            int pairs = count >> 1;
            for (int i = 0; i < pairs; i++) {
                screenGraphics.drawLine(x + width, y + (i << 1) * rowHeight, x + width, y + ((i << 1) + 1) * rowHeight);
            }
            // next round: half as many rows, twice as far apart
            drawBracketLines(x + width, y + (rowHeight >> 1), width, rowHeight + rowHeight, pairs);
        }
    }

    public static final int seriesWins(byte[][] games, int side) {
        int wins = 0;
        byte team = games[0][side];
        // Only the leading run of played games is counted, stopping at the first unplayed one. The
        // team is taken from game 0, and a tied game counts for neither side.
        for (int i = 0; i < games.length && games[i][2] == 1; i++) {
            if (games[i][0] == team) {
                if (games[i][3] > games[i][4]) {
                    wins++;
                }
            } else if (games[i][1] == team && games[i][4] > games[i][3]) {
                wins++;
            }
        }
        return wins;
    }

    public static final String dateText(int day) {
        String date;
        // The day bands have lengths 31, 30, 31, 31 and 30, then the rest. For example, day 40
        // gives the second prefix with 9, and day 154 gives the last prefix with 1.
        if (day < 32) {
            date = new StringBuffer().append(lookupString(3735582)).append(day).toString();
        } else if (day < 62) {
            date = new StringBuffer().append(lookupString(3735583)).append(day - 31).toString();
        } else if (day < 93) {
            date = new StringBuffer().append(lookupString(3735584)).append(day - 61).toString();
        } else if (day < 124) {
            date = new StringBuffer().append(lookupString(3735585)).append(day - 92).toString();
        } else if (day < 154) {
            date = new StringBuffer().append(lookupString(3735586)).append(day - 123).toString();
        } else {
            date = new StringBuffer().append(lookupString(3735587)).append(day - 153).toString();
        }
        return new StringBuffer().append(date).append(lookupString(3735588)).toString();
    }

    public static final void releaseSeasonData(boolean releaseAll) {
        if (releaseAll) {
            rotationIndex = null;
            teamFlags = null;
            rosterData = null;
            teamStatus = null;
        }
        // schedule and playoffBracket are always dropped before the reset and save. releaseAll
        // also drops the per-team arrays.
        schedule = null;
        playoffBracket = null;
        resetSeasonState();
        saveProgress(true);
    }

    public static final void advanceRotation() {
        for (int i = 0; i < 2; i++) {
            // Each team in the match steps through rotation slots 0..4.
            if (++rotationIndex[matchTeams[i]] > 4) {
                rotationIndex[matchTeams[i]] = 0;
            }
        }
    }

    public static final void updatePitchersOfRecord(int team, int opponent) {
        // While a team leads, the first pitcher who held the lead keeps the win and the loss is
        // cleared. While it trails, the first pitcher who fell behind keeps the loss. A tie sets
        // both to the pitcher in the game at that moment.
        if (teamRuns[team] > teamRuns[opponent]) {
            if (winPitcher[team] == -1) {
                winPitcher[team] = currentPitcher[team];
            }
            lossPitcher[team] = -1;
            return;
        }
        if (teamRuns[team] < teamRuns[opponent]) {
            if (lossPitcher[team] == -1) {
                lossPitcher[team] = currentPitcher[team];
            }
            winPitcher[team] = -1;
            return;
        }
        winPitcher[team] = currentPitcher[team];
        lossPitcher[team] = currentPitcher[team];
    }

    /**
     * Rows are team*9 + pitcher. Column 13 counts wins and column 14 counts losses. When a win
     * pitcher is recorded, the pitcher still in at the end also gets column 20.
     */
    public static final void creditPitchers(int winner, int loser) {
        if (winPitcher[winner] == -1) {
            if (currentPitcher[winner] != -1) {
                pitcherGameStats[winner * 9 + currentPitcher[winner]][13]++;
            }
        } else {
            pitcherGameStats[winner * 9 + winPitcher[winner]][13]++;
            if (currentPitcher[winner] != -1) {
                pitcherGameStats[winner * 9 + currentPitcher[winner]][20]++;
            }
        }
        if (lossPitcher[loser] == -1) {
            if (currentPitcher[loser] != -1) {
                pitcherGameStats[loser * 9 + currentPitcher[loser]][14]++;
            }
        } else {
            pitcherGameStats[loser * 9 + lossPitcher[loser]][14]++;
        }
    }
}
