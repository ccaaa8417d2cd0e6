import java.util.Arrays;

/** Key sequences shared by the season and playoff tests: pick menu rows, simulate a day. */
final class SeasonSteps {
    /** Picks a main menu item (2 season, 3 playoffs) and, if a saved one is offered, starts anew. */
    static void startNew(int item) throws Exception {
        GameRunner.mainMenu(item);
        // The continue prompt is state 6 for a season and 55 for playoffs. With no saved one,
        // setup (3, 18) shows at once.
        GameRunner.waitFor("setup or continue prompt", () -> GameRunner.in(3, 18) || GameRunner.num("screenState") == (item == 2 ? 6 : 55), 10000);
        if (GameRunner.in(3, 18))
            return;
        // The first DOWN, SELECT picks a new game; the second answers the prompt about losing the
        // saved one.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 18);
    }

    /** Selects the hub row with this label and waits until the hub has been left. */
    static void hubRow(String label) throws Exception {
        GameRunner.waitState(3, 24);
        int row = Arrays.asList((String[]) GameRunner.get("menuRowLabels")).indexOf(label);
        if (row < 0)
            throw new AssertionError("no hub row " + label);
        // Each DOWN moves the cursor one row.
        while (GameRunner.num("menuCursor", 0) != row)
            GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitFor("leaving the hub", () -> !GameRunner.in(3, 24), 5000);
    }

    static boolean hubHas(String label) {
        return Arrays.asList((String[]) GameRunner.get("menuRowLabels")).contains(label);
    }

    /** SIMULATE DAY, answering yes when asked to simulate the player's own game, then any key. */
    static void simulateDay() throws Exception {
        hubRow("SIMULATE DAY");
        GameRunner.waitFor("the day's games", () -> {
            try {
                // The question about the player's own game (3, 57) may come on any poll. DOWN then
                // SELECT answers yes.
                if (GameRunner.in(3, 57)) {
                    GameRunner.press(GameRunner.DOWN);
                    GameRunner.press(GameRunner.SELECT);
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The day is done when the results screen (3, 43) has gameIndex up to batterCount.
            return GameRunner.in(3, 43) && GameRunner.num("gameIndex") >= GameRunner.num("batterCount");
        }, 60000);
        GameRunner.press(GameRunner.SELECT);
        // After the last day the season's end (3, 45) shows instead of the hub.
        GameRunner.waitFor("the hub or the season's end", () -> GameRunner.in(3, 24) || GameRunner.in(3, 45), 20000);
    }
}
