/*
 * Cheat-menu tests that run on one emulator start with the cheat build's JAD. The tests run in
 * name order and share the game's static state and its in-memory record store: a level unlocked or
 * a best score saved in one test is still there in the next. Helpers start the chosen level
 * through its briefing panel, open the cheat menu from a running level, and read ints back from
 * the saved record. Each test checks both the live fields and what reached the "save" store.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * With ENABLE_CHEATS: job 9, the pass side of job 3 (the cheats end levels at once), job 4 and
 * job 11. The tests run in this order and build on each other's progress.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatsTest {
    /**
     * The default soft-key placement puts the menu on the left soft key and Back on the right, the
     * reverse of the swapped layout.
     */
    static final int MENU = GameDriver.SOFT_LEFT, BACK = GameDriver.SOFT_RIGHT;

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.startToMenu("src/main/jad/diner-cheats.jad");
    }

    @After
    public void backToMainMenu() {
        GameDriver.toMainMenu();
    }

    /**
     * Expects the level picker or the mode picker to be showing. FIRE on it leads to the briefing
     * panel (16); confirming that panel starts the level (2).
     */
    static void playChosenLevel() {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(16, 5000);
        GameDriver.confirmPanel();
        GameDriver.waitState(2, 3000);
    }

    /**
     * Works only from a running level: the left soft key opens the in-level menu (13), and its
     * fifth item leads to state 14, where the cheat menu takes keys.
     */
    static void openCheats() {
        GameDriver.press(MENU);
        GameDriver.waitState(13, 2000);
        GameDriver.choose(4);
        GameDriver.waitState(14, 2000);
    }

    /**
     * Reads record 2 of the "save" store as big-endian ints after skipping offset bytes. The tests
     * read 5 for level 2's best score and 200 for the first timed best score.
     */
    static int[] savedInts(int offset, int count) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(RmsStore.readRecord("save", 2)));
        in.skipBytes(offset);
        int[] v = new int[count];
        for (int i = 0; i < count; i++) {
            v[i] = in.readInt();
        }
        return v;
    }

    @Test
    public void a_freezeTimersThenWinLevelUnlocksAndSavesTheNext() throws Exception {
        GameDriver.choose(0);
        GameDriver.waitState(12, 2000);
        playChosenLevel(); // level 1
        openCheats();
        // Item 0 toggles the freeze: this press turns it on, and the press in the second block
        // turns it off again.
        GameDriver.select(GameView.menuCheat, 0); // freeze timers
        assertTrue(GameLevel.timersFrozen);
        GameDriver.press(BACK);
        GameDriver.choose(0);
        GameDriver.waitState(2, 2000);
        // Orders arrive on the game's own timer, so the test polls for the first one instead of
        // pressing anything.
        GameDriver.waitFor(() -> GameLevel.orderQueue.size > 0, 5000);
        Ticket t = (Ticket) GameLevel.orderQueue.get(0);
        // A stepTimer of 1 would make the next tick cost a patience point. Patience still at 10
        // after 300 ms shows that the frozen timers skipped that step.
        t.stepTimer = 1; // its next patience step is due
        GameDriver.sleep(300);
        assertEquals("patience ran down while frozen", 10, t.patience);

        openCheats();
        GameDriver.select(GameView.menuCheat, 0);
        assertFalse(GameLevel.timersFrozen);
        GameDriver.select(GameView.menuCheat, 1); // win level
        GameDriver.waitState(15, 2000);
        // The win cheat sets the score to exactly the target, and that value becomes level 1's
        // best.
        assertEquals(GameLevel.targetScore, GameLevel.score);
        assertEquals(GameLevel.targetScore, GameView.levelBestScores[0]);
        GameDriver.confirmPanel();
        GameDriver.waitState(16, 5000);
        assertEquals(2, GameView.boardIndex);
        // A best score of 0 marks an unlocked level that has not been won yet, and savedInts(5, 1)
        // finds the same 0 in the store.
        assertEquals(0, GameView.levelBestScores[1]);
        assertArrayEquals(new int[]{0}, savedInts(5, 1)); // level 2 open in the "save" store
        GameDriver.confirmPanel();
        GameDriver.waitState(2, 3000);
        GameDriver.quitLevel();
    }

    @Test
    public void b_starFailsHashWinsUnlockAllAndWorldComplete() {
        GameDriver.choose(0);
        GameDriver.waitState(12, 2000);
        playChosenLevel(); // level 2
        GameDriver.press('*');
        GameDriver.waitState(15, 2000);
        assertEquals(0, GameLevel.score);
        GameDriver.confirmPanel();
        GameDriver.waitState(16, 5000);
        assertEquals("a failed level is offered again", 2, GameView.boardIndex);
        GameDriver.confirmPanel();
        GameDriver.waitState(2, 3000);

        openCheats();
        GameDriver.select(GameView.menuCheat, 2); // unlock all levels
        for (int i = 0; i < 40; i++) {
            // A best score of -1 marks a locked level, so every entry must be at least 0 once all
            // levels are unlocked.
            assertTrue("level " + (i + 1), GameView.levelBestScores[i] >= 0);
        }
        GameDriver.press(BACK);
        GameDriver.waitState(13, 2000);
        GameDriver.choose(0);
        GameDriver.quitLevel();
        GameDriver.choose(0);
        GameDriver.waitState(12, 2000);
        // The picker now opens on the last of the 40 levels, and three UP presses from there reach
        // level 10, as the check after playChosenLevel shows.
        assertEquals(39, GameView.cursor);
        GameDriver.pressAll(new int[]{GameDriver.UP, GameDriver.UP, GameDriver.UP});
        playChosenLevel(); // level 10
        assertEquals(10, GameView.boardIndex);
        GameDriver.press('#');
        GameDriver.waitState(15, 2000);
        assertEquals(GameLevel.targetScore, GameLevel.score);
        GameDriver.confirmPanel();
        // Winning level 10 shows the world-complete screen (22) before the briefing of level 11.
        GameDriver.waitState(22, 5000); // world complete
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(16, 5000);
        assertEquals(11, GameView.boardIndex);
        GameDriver.confirmPanel();
        GameDriver.waitState(2, 3000);
        GameDriver.quitLevel();
    }

    @Test
    public void c_timedModeUpgradeThenLivesRunOutAndBestIsSaved() throws Exception {
        GameDriver.choose(1);
        GameDriver.waitState(17, 2000);
        assertEquals(0, GameView.subBoard);
        // No timed best score exists yet, so the picker shows string 54 with "-" filled in.
        assertTrue(GameDriver.screenText().contains(LanguageLoader.getString(54, new String[]{"-"})));
        playChosenLevel(); // world 1, easy
        assertTrue(GameLevel.isTimed);
        assertEquals(5, GameLevel.lives);

        openCheats();
        GameDriver.select(GameView.menuCheat, 1); // reach the target
        // In timed mode the target cheat grants an upgrade and moves on to the next board instead
        // of ending the level.
        assertEquals(1, GameLevel.pendingUpgrades);
        assertEquals(2, GameView.boardIndex);
        GameDriver.press(BACK);
        GameDriver.choose(0);
        GameDriver.waitState(2, 2000);
        int tiers = tierSum();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(20, 2000);
        GameDriver.press(GameDriver.FIRE); // take the first upgrade
        GameDriver.waitState(2, 2000);
        assertEquals(0, GameLevel.pendingUpgrades);
        // Each upgrade raises one of the summed tier fields by one, so the sum after taking one is
        // exactly one higher.
        assertEquals(tiers + 1, tierSum());

        openCheats();
        GameDriver.select(GameView.menuCheat, 1); // the next target, for a score that is worth saving
        GameDriver.press(BACK);
        GameDriver.choose(0);
        GameDriver.waitState(2, 2000);
        // With one life left and an order at 1 patience whose step is due, losing that order ends
        // the run and shows the result panel.
        GameLevel.lives = 1; // fast-forward: the last life, and an order about to be lost
        GameDriver.waitFor(() -> GameLevel.orderQueue.size > 0, 16000);
        Ticket t = (Ticket) GameLevel.orderQueue.get(0);
        t.patience = 1;
        t.stepTimer = 1;
        GameDriver.waitState(15, 3000);
        assertEquals(0, GameLevel.lives);
        assertTrue(GameLevel.score > 0);
        assertEquals(GameLevel.score, GameView.timedBestScores[0]);
        // The run's score must be both the in-memory timed best and the int stored at offset 200.
        assertEquals(GameLevel.score, savedInts(200, 1)[0]);
        GameDriver.confirmPanel();
        GameDriver.waitState(3, 5000);
        GameDriver.choose(1);
        GameDriver.waitState(17, 2000);
        assertTrue(GameDriver.screenText().contains("Best: " + GameLevel.score + "|"));
        GameDriver.press(BACK);
        GameDriver.waitState(3, 2000);
    }

    /**
     * The upgrade tiers as one number, used only to detect that exactly one upgrade was applied.
     */
    static int tierSum() {
        return GameLevel.customerCount + GameLevel.tierIndex + GameLevel.pickupCount + GameLevel.hasFries
                + GameLevel.hasBurger + GameLevel.bonusLevel + GameLevel.activeCookers;
    }

    @Test
    public void d_progressSurvivesARestart() {
        GameView.expertReached[3] = true; // an expert mark, as endRound sets it
        GameMIDletDINER.saveSaveData();
        // Snapshots are taken before loading, so the comparison does not depend on whether loading
        // reuses these arrays.
        int[] scores = GameView.levelBestScores.clone();
        boolean[] expert = GameView.expertReached.clone();
        int[] timed = GameView.timedBestScores.clone();
        GameView.levelBestScores = null; // what a new start has
        GameMIDletDINER.loadSaveData();
        assertArrayEquals(scores, GameView.levelBestScores);
        assertTrue(Arrays.equals(expert, GameView.expertReached));
        assertArrayEquals(timed, GameView.timedBestScores);
    }

    /**
     * Must run last, because it deletes the save that the earlier tests built up.
     */
    @Test
    public void e_withoutSaveOnlyLevelOneIsOpen() {
        RmsStore.deleteStore("save");
        GameView.levelBestScores = null;
        GameMIDletDINER.loadSaveData();
        int[] locked = new int[40];
        Arrays.fill(locked, -1);
        locked[0] = 0;
        assertArrayEquals(locked, GameView.levelBestScores);
        GameDriver.choose(0);
        GameDriver.waitState(12, 2000);
        // Level 2 is locked now, so RIGHT leaves the picker cursor on level 1.
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(0, GameView.cursor);
    }
}
