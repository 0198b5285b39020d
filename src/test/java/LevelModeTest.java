/*
 * Drives the game through level mode without cheats, using GameDriver key presses and direct
 * writes to GameView and GameLevel statics, and asserts on the view's state number, cursor and
 * screen text. The MIDlet is started once for the class and brought back to the main menu after
 * every test, so each test starts there with choose(0) or choose(1). Tests run in name order and
 * share the game's static state, so progress written by one test stays for the next. Tests c and d
 * enter level 2 through playLevel2.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Without cheats, in this order: jobs 2, 3 (play, fail), 8, 9 (no cheat item) and the timed picker (4). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelModeTest {
    /**
     * MENU opens the in-level menu and BACK leaves a screen; both are soft keys.
     */
    static final int MENU = GameDriver.SOFT_LEFT, BACK = GameDriver.SOFT_RIGHT;

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.startToMenu("src/main/jad/diner.jad");
    }

    @After
    public void backToMainMenu() {
        // Runs whether the test passed or failed, so the next test still starts from the main
        // menu.
        GameDriver.toMainMenu();
    }

    static void waitFor(GameDriver.Condition c, long ms) {
        GameDriver.waitFor(c, ms);
    }

    @Test
    public void a_pickerStartsOnLastOpenLevelAndShowsBestAndExpert() {
        // A non-negative best marks a level as open and -1 marks it locked. With index 0 at 650
        // and index 1 at 0, the picker should open with its cursor on index 1, the last open
        // level.
        GameView.levelBestScores[0] = 650; // level 1 passed with an expert mark, level 2 open
        GameView.expertReached[0] = true;
        GameView.levelBestScores[1] = 0;
        GameDriver.choose(0);
        GameDriver.waitState(12, 2000);
        assertEquals(1, GameView.cursor);
        // For the level under the cursor, whose best is 0, the screen shows string 54 with "-" as
        // its argument.
        assertTrue(GameDriver.screenText().contains(LanguageLoader.getString(54, new String[]{"-"})));
        GameDriver.press(GameDriver.LEFT);
        assertEquals(0, GameView.cursor);
        String text = GameDriver.screenText();
        assertTrue(text, text.contains("Best: 650|") && text.contains(LanguageLoader.getString(50)));
        // The cursor does not move onto a locked level, so RIGHT, RIGHT, DOWN from index 0 stops
        // at 1.
        GameDriver.pressAll(new int[]{GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.DOWN});
        assertEquals("moved onto a locked level", 1, GameView.cursor);
        GameDriver.press(BACK);
        GameDriver.waitState(3, 2000);
    }

    @Test
    public void b_playLevelTakeSeatAndServeAnOrder() {
        GameDriver.choose(0);
        GameDriver.waitState(12, 2000);
        GameDriver.press(GameDriver.FIRE); // level 2
        // State 16 holds the briefing panel read through panelText. confirmPanel then leads into
        // the running level, state 2.
        GameDriver.waitState(16, 5000);
        assertEquals(2, GameView.boardIndex);
        String briefing = GameDriver.panelText();
        assertTrue(briefing, briefing.contains("Goal: 700") && briefing.contains("Expert: 1100"));
        GameDriver.confirmPanel();
        GameDriver.waitState(2, 3000);

        // Waits for the first order to reach the queue before picking it up.
        waitFor(() -> GameLevel.orderQueue.size == 1, 5000);
        GameDriver.press(GameDriver.FIRE); // pick the order up
        // FIRE selects queue slot 0. The digit that follows names the table, and '4' seats the
        // order in lane 0.
        assertEquals(0, GameLevel.selectedSlot);
        GameDriver.press('4'); // seat it at table 1
        assertEquals(0, GameLevel.orderQueue.size);
        assertNotNull(GameLevel.lanes[0].occupant);
        waitFor(() -> GameLevel.lanes[0].state == 1, 2000); // choosing from the menu
        // The lane moves through states 1 and 2 by itself. The 20 s wait covers the customer
        // choosing from the menu.
        waitFor(() -> GameLevel.lanes[0].state == 2, 20000); // ready to order
        GameDriver.press('4'); // walk there and take the order
        waitFor(() -> GameLevel.lanes[0].state == 3 && GameLevel.pendingAction[0] == 1, 5000);
        // Taking the order adds 20 points to a score that started at 0.
        assertEquals(20, GameLevel.score);
        GameDriver.press('1'); // hand it in at the pass
        // The pass clears the pending action and starts the lane timer. State 2 shows the level is
        // still running.
        waitFor(() -> GameLevel.pendingAction[0] == 0 && GameLevel.laneTimers[0] > 0, 5000);
        assertEquals(2, GameView.savedState);
    }

    @Test
    public void c_inLevelMenuAndPause() {
        playLevel2();
        GameDriver.press(MENU);
        GameDriver.waitState(13, 2000);
        // String 28 is the cheat item, and it must be absent from the pause menu when cheats are
        // off.
        assertFalse("cheat item without cheats",
                Arrays.asList(GameView.menuPause.items).contains(LanguageLoader.getString(28)));
        assertLevelStopped();
        GameDriver.choose(0); // continue
        GameDriver.waitState(2, 2000);
        assertLevelRuns();

        GameDriver.press(MENU);
        GameDriver.choose(1); // help
        GameDriver.waitState(4, 2000);
        GameDriver.press(BACK);
        GameDriver.waitState(13, 2000);
        GameDriver.choose(2); // options, keep the setting
        GameDriver.waitState(9, 2000);
        GameDriver.choose(0);
        GameDriver.waitState(13, 2000);
        GameDriver.choose(0);
        GameDriver.waitState(2, 2000);

        // Calling hideNotify directly acts like the canvas losing the screen. The game should set
        // paused, switch to state 13 and stop the level clock.
        GameMIDletDINER.gameScreen.hideNotify(); // the canvas is hidden
        assertTrue(GameMIDletDINER.paused);
        GameDriver.waitState(13, 2000);
        assertLevelStopped();
        assertTrue(GameDriver.screenText().endsWith(LanguageLoader.getString(1) + " (*)|")); // pause overlay
        // While paused, FIRE is ignored and the state stays 13. Only '*' clears the pause.
        GameDriver.press(GameDriver.FIRE); // ignored while paused
        assertEquals(13, GameView.savedState);
        GameDriver.press('*');
        assertFalse(GameMIDletDINER.paused);
        GameDriver.choose(0);
        GameDriver.waitState(2, 2000);
        assertLevelRuns();

        GameDriver.press(MENU);
        // Quitting asks first in state 21. BACK returns to the in-level menu, and the level is
        // resumed and then left through quitLevel.
        GameDriver.choose(3); // quit level
        GameDriver.waitState(21, 2000);
        GameDriver.press(BACK);
        GameDriver.waitState(13, 2000);
        GameDriver.choose(0);
        GameDriver.waitState(2, 2000);
        GameDriver.quitLevel();
    }

    /**
     * Opens level 2 from the main menu. FIRE starts the level under the picker's starting cursor,
     * which is level 2 only while test a's progress is still in place.
     */
    static void playLevel2() {
        GameDriver.choose(0);
        GameDriver.waitState(12, 2000);
        GameDriver.press(GameDriver.FIRE); // level 2
        GameDriver.waitState(16, 5000);
        GameDriver.confirmPanel();
        GameDriver.waitState(2, 3000);
    }

    /**
     * Samples elapsedTicks, sleeps 300 ms and expects no change. A level that keeps ticking fails
     * the equality.
     */
    static void assertLevelStopped() {
        long t = GameLevel.elapsedTicks;
        GameDriver.sleep(300);
        assertEquals(t, GameLevel.elapsedTicks);
    }

    static void assertLevelRuns() {
        final long t = GameLevel.elapsedTicks;
        // Passes once more than 200 ticks beyond the sample have elapsed within 2 s.
        waitFor(() -> GameLevel.elapsedTicks > t + 200, 2000);
    }

    @Test
    public void d_failedLevelOffersTheSameLevelAgain() {
        playLevel2();
        // Fast-forward: every order arrives now and has one patience point left.
        waitFor(() -> {
            // Every order that has not arrived yet gets timer 1, so all of them arrive on the next
            // ticks.
            for (int i = GameLevel.nextOrderIndex; i < GameLevel.orderTimers.length; i++) {
                GameLevel.orderTimers[i] = 1;
            }
            // The game thread changes the queue while this loop reads it, so an out-of-bounds read
            // just makes the condition try again.
            try {
                for (int i = 0; i < GameLevel.orderQueue.size; i++) {
                    Ticket t = (Ticket) GameLevel.orderQueue.get(i);
                    t.patience = 1;
                    t.stepTimer = 1;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                return false; // the game thread took an order meanwhile; try again
            }
            // Holds once every order has arrived and none are waiting, which means all ran out of
            // patience.
            return GameLevel.nextOrderIndex == GameLevel.orderTimers.length && GameLevel.orderQueue.size == 0;
        }, 5000);
        GameDriver.waitState(15, 13000); // ends 10 s after the kitchen went idle
        assertTrue(GameLevel.score < GameLevel.targetScore);
        assertTrue(GameDriver.panelText().contains(LanguageLoader.getString(211).substring(0, 10)));
        GameDriver.confirmPanel();
        GameDriver.waitState(16, 5000);
        assertEquals(2, GameView.boardIndex);
        // A failed level leaves index 2 locked at -1 and restarts the level from its first order.
        assertEquals(-1, GameView.levelBestScores[2]);
        assertEquals(0, GameLevel.nextOrderIndex);
    }

    @Test
    public void e_timedPickerOpensTheNextWorldWithTheLastLevelOfThisOne() {
        // Indexes 0 to 8 get 0 (open) and 9 to 39 get -1 (locked).
        for (int i = 0; i < 40; i++) {
            GameView.levelBestScores[i] = i < 9 ? 0 : -1; // levels 1-9 open, level 10 locked
        }
        GameDriver.choose(1);
        GameDriver.waitState(17, 2000);
        // Three RIGHTs and a DOWN would cross into world 2, but subBoard stays 2 because level 10
        // is locked.
        GameDriver.pressAll(new int[]{GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.DOWN});
        assertEquals("world 2 stays closed", 2, GameView.subBoard);
        // Opening index 9 lets a single RIGHT move on to subBoard 3.
        GameView.levelBestScores[9] = 0;
        GameDriver.press(GameDriver.RIGHT);
        assertEquals("level 10 opens world 2", 3, GameView.subBoard);
        GameDriver.press(BACK);
        GameDriver.waitState(3, 2000);
    }
}
