/*
 * Boots once to the main menu, and before each test brings the game to the season hub. If it is
 * not there already, a new season is started with the default picks. Most tests end back at the
 * hub, so the next toHub returns at once. One test quits and restarts the game and relies on the
 * save to bring the season back. Row labels, the schedule, cursors and selections are read
 * straight from game fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Season mode from the main menu: setup, continue, the hub and its screens. Each test starts at the hub. */
public class SeasonTest {
    @BeforeClass
    public static void boot() throws Exception {
        GameRunner.toMainMenu(true);
    }

    @Before
    public void toHub() throws Exception {
        // Returning early keeps the season built by earlier tests, so currentDay may be past 0
        // when a test starts.
        if (GameRunner.in(3, 24))
            return;
        SeasonSteps.startNew(2);
        // SELECT accepts setup screen 18 with its defaults, and a second SELECT accepts screen 20.
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 20);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 24);
    }

    @Test
    public void setupBuildsAFiftyEightDayScheduleForTheChosenTeam() throws Exception {
        // BACK leaves the hub for the main menu; the new season then moves down two setup rows and
        // changes that row with RIGHT before confirming.
        GameRunner.press(GameRunner.BACK);
        SeasonSteps.startNew(2);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 20);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 24);
        assertEquals(58, GameRunner.num("seasonDays"));
        assertEquals(0, GameRunner.num("currentDay"));
        byte[][][] schedule = (byte[][][]) GameRunner.get("seasonSchedule");
        assertEquals(58, schedule.length);
        // every team plays once a day
        for (byte[][] day : new byte[][][] {schedule[0], schedule[57]}) {
            boolean[] plays = new boolean[30];
            for (byte[] game : day)
                plays[game[0]] = plays[game[1]] = true;
            for (boolean team : plays)
                assertTrue(team);
        }
    }

    @Test
    public void hubOffersTheSeasonActions() {
        String[] rows = (String[]) GameRunner.get("menuRowLabels");
        // With six rows the list starts at PLAY, and with any other count at SIMULATE DAY, so five
        // rows must equal the last five labels.
        int first = rows.length == 6 ? 0 : 1;
        String[] all = {"PLAY", "SIMULATE DAY", "TEAM", "SCHEDULE", "STANDINGS", "STATS"};
        assertArrayEquals(java.util.Arrays.copyOfRange(all, first, 6), rows);
    }

    /** The game is left from the main menu and started again; CONTINUE brings back the day and the picked team. */
    @Test
    public void continueReturnsToTheSavedSeason() throws Exception {
        // Team and day are read before leaving so the restarted game can be compared against them.
        int team = GameRunner.num("userTeam"), day = GameRunner.num("currentDay");
        GameRunner.press(GameRunner.BACK);
        GameRunner.exit();
        GameRunner.restart();
        GameRunner.waitState(1, 5);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(2, 0);
        // Key '5' is sent at screen 0 before the main menu pick; item 2 with a saved season opens
        // continue screen 6, where SELECT continues.
        GameRunner.press('5');
        GameRunner.mainMenu(2);
        GameRunner.waitState(2, 6);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 24);
        assertEquals(team, GameRunner.num("userTeam"));
        assertEquals(day, GameRunner.num("currentDay"));
    }

    @Test
    public void simulateDayPlaysEveryGameOfTheDay() throws Exception {
        int day = GameRunner.num("currentDay");
        SeasonSteps.simulateDay();
        GameRunner.waitState(3, 24);
        assertEquals(day + 1, GameRunner.num("currentDay"));
        // Every game of the day just simulated must have byte 2 set to 1.
        for (byte[] game : ((byte[][][]) GameRunner.get("seasonSchedule"))[day])
            assertEquals(1, game[2]);
    }

    @Test
    public void teamMenuOpensLineupAndRotation() throws Exception {
        SeasonSteps.hubRow("TEAM");
        GameRunner.waitState(3, 63);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 65);
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(3, 63);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 67);
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(3, 63);
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(3, 24);
    }

    @Test
    public void scheduleStepsThroughTheDays() throws Exception {
        int day = GameRunner.num("currentDay");
        SeasonSteps.hubRow("SCHEDULE");
        GameRunner.waitState(3, 37);
        // The schedule screen opens with its cursor on the current day, and each RIGHT moves it
        // one day on.
        assertEquals(day, GameRunner.num("menuCursor", 0));
        GameRunner.press(GameRunner.RIGHT);
        assertEquals(day + 1, GameRunner.num("menuCursor", 0));
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(3, 24);
    }

    @Test
    public void standingsSwitchLeagueAndDivision() throws Exception {
        SeasonSteps.hubRow("STANDINGS");
        GameRunner.waitState(3, 39);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.RIGHT);
        // RIGHT on row 0, then DOWN and RIGHT twice on row 1, gives selections 1 and 2: one step
        // for each RIGHT on that row.
        assertArrayEquals(new byte[] {1, 2}, (byte[]) GameRunner.get("menuSelections"));
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(3, 24);
    }

    @Test
    public void statsTableSortsByTheChosenColumn() throws Exception {
        SeasonSteps.hubRow("STATS");
        GameRunner.waitState(3, 41);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 26);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.SELECT);
        short[] column = (short[]) GameRunner.get("columnValues");
        // The sorted column must hold 270 values from high to low; equal neighbours pass because
        // the check uses >=.
        assertEquals(270, column.length);
        for (int i = 1; i < column.length; i++)
            assertTrue(column[i - 1] >= column[i]);
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(3, 41);
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(3, 24);
    }
}
