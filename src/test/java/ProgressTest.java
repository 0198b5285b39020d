/*
 * Checks scoring in GameLevel, the pass or fail outcome of the result screen, and the progress
 * kept in RmsStore record stores. Each test sets GameLevel and GameView statics directly, calls
 * the method under test and reads back fields or stored bytes. readSave decodes the save record so
 * that what saveSaveData wrote can be compared with memory. All tests share the started game, its
 * statics and its stores, so flags such as isTimed are restored in finally blocks.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Arrays;


import org.junit.BeforeClass;
import org.junit.Test;

/** Scoring, the result screen's unlocking, and the record stores that keep the progress. */
public class ProgressTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.startToMenu("src/main/jad/diner.jad");
    }

    /** The "save" record 2 as written by saveSaveData: 40 x (int, boolean), then 12 ints. */
    static final class Save {
        /**
         * scores holds the level bests, with -1 for a locked level. limits holds the timed-mode
         * bests.
         */
        int[] scores = new int[40];
        boolean[] expert = new boolean[40];
        int[] limits = new int[12];
    }

    static Save readSave() throws Exception {
        byte[] record = RmsStore.readRecord("save", 2);
        assertNotNull("no save record", record);
        // Each of the 40 levels takes an int (4 bytes) and a boolean (1 byte), followed by 12
        // ints: 200 + 48 = 248 bytes.
        assertEquals(40 * 5 + 12 * 4, record.length);
        DataInputStream in = RmsStore.openInputStream("save", 2);
        Save s = new Save();
        for (int i = 0; i < 40; i++) {
            s.scores[i] = in.readInt();
            s.expert[i] = in.readBoolean();
        }
        for (int i = 0; i < 12; i++) {
            s.limits[i] = in.readInt();
        }
        return s;
    }

    @Test
    public void addScoreFloorsAtZeroFillsTheBarAndStepsTheTimedTarget() {
        GameLevel.isTimed = false;
        GameLevel.scoreOffset = 0;
        GameLevel.scoreRange = 1000;
        GameLevel.score = 100;
        // The score does not drop below 0: 100 - 500 gives 0.
        GameLevel.addScore(-500);
        assertEquals(0, GameLevel.score);
        GameLevel.addScore(300);
        assertEquals(300, GameLevel.score);
        // progress is score * 45 / scoreRange, so 300 * 45 / 1000 = 13. A score far past the range
        // gives 45.
        assertEquals(300 * 45 / 1000, GameLevel.progress);
        GameLevel.addScore(5000);
        assertEquals(45, GameLevel.progress);

        byte board = GameView.boardIndex;
        try {
            // In timed mode, passing targetScore moves boardIndex from 1 to 2, raises the target
            // by levelStats[0][1][0] and queues one upgrade.
            GameLevel.isTimed = true;
            GameLevel.hintShown = false;
            GameLevel.pendingUpgrades = 0;
            GameView.stageIndex = 0;
            GameView.boardIndex = 1;
            GameLevel.score = 0;
            GameLevel.targetScore = 100;
            GameLevel.addScore(150);
            assertEquals(2, GameView.boardIndex);
            assertEquals(100 + GameTables.levelStats[0][1][0], GameLevel.targetScore);
            assertEquals(1, GameLevel.pendingUpgrades);
        } finally {
            // Restores timed mode, upgrades and board so that later tests start in level mode.
            GameLevel.isTimed = false;
            GameLevel.pendingUpgrades = 0;
            GameView.boardIndex = board;
        }
    }

    @Test
    public void onServeBuildsCombosOnRepeatsAndResetComboDropsThem() {
        GameLevel.isTimed = false;
        GameLevel.scoreRange = 100000;
        GameLevel.score = 0;
        GameLevel.lastEvent = -1;
        GameLevel.comboCount = 0;
        // Each event scores its entry in pointsByEvent, and a repeat of the previous event adds a
        // combo bonus.
        int r2 = GameTables.pointsByEvent[2], r3 = GameTables.pointsByEvent[3], r5 = GameTables.pointsByEvent[5];
        GameLevel.onServe((byte) 2);
        GameLevel.onServe((byte) 2);
        assertEquals(1, GameLevel.comboCount);
        // The second event 2 in a row raises comboCount to 1 and scores double, giving r2 + 2 *
        // r2.
        assertEquals(r2 + 2 * r2, GameLevel.score);
        GameLevel.onServe((byte) 3);
        // A different event drops the combo back to 0.
        assertEquals(0, GameLevel.comboCount);
        GameLevel.onServe((byte) 5);
        GameLevel.onServe((byte) 5);
        assertEquals("event 5 never combos in level mode", 0, GameLevel.comboCount);
        // The total is 3 * r2 + r3 + 2 * r5, since event 5 earns no combo in level mode.
        assertEquals(3 * r2 + r3 + 2 * r5, GameLevel.score);

        GameLevel.isTimed = true;
        // A target of MAX_VALUE keeps addScore from moving the board on during this part.
        GameLevel.targetScore = Integer.MAX_VALUE;
        try {
            GameLevel.score = 0;
            GameLevel.lastEvent = -1;
            GameLevel.onServe((byte) 5);
            GameLevel.onServe((byte) 5);
            assertEquals(1, GameLevel.comboCount);
            // In timed mode two 5s in a row give r5 * 2 / 5 * 3, with integer division applied
            // left to right.
            assertEquals(r5 * 2 / 5 * 3, GameLevel.score);
            GameLevel.comboCount = 5;
            GameLevel.activeCookers = 4;
            // With 4 active cookers the combo drops from 5 to 3, with 1 cooker from 3 to 2, and 0
            // stays 0.
            GameLevel.resetCombo();
            assertEquals(3, GameLevel.comboCount);
            GameLevel.activeCookers = 1;
            GameLevel.resetCombo();
            assertEquals(2, GameLevel.comboCount);
            GameLevel.comboCount = 0;
            GameLevel.resetCombo();
            assertEquals(0, GameLevel.comboCount);
        } finally {
            GameLevel.isTimed = false;
        }
    }

    @Test
    public void endRoundKeepsTheBestScoreMarksExpertAndSaves() throws Exception {
        GameLevel.isTimed = false;
        GameView.boardIndex = 5;
        GameView.levelBestScores[4] = 300;
        GameView.expertReached[4] = false;
        GameLevel.targetScore = 500;
        GameLevel.bonusGoal = 1000;

        GameLevel.score = 200;
        // A worse score keeps the stored best, and bestScore reports that best.
        GameLevel.endRound(false);
        assertEquals(300, GameView.levelBestScores[4]);
        assertEquals(300, GameLevel.bestScore);
        assertFalse(GameView.expertReached[4]);

        GameLevel.score = 800;
        // 800 passes the 500 target and becomes the best, but it is under bonusGoal 1000, so no
        // expert mark is set.
        GameLevel.endRound(true);
        assertEquals(800, GameView.levelBestScores[4]);
        assertFalse(GameView.expertReached[4]);
        assertFalse(GameView.prevBestWasExpert);

        GameLevel.score = 1000;
        // Reaching bonusGoal exactly sets the expert mark, and the save record holds it.
        GameLevel.endRound(true);
        assertTrue(GameView.expertReached[4]);
        Save saved = readSave();
        assertEquals(1000, saved.scores[4]);
        assertTrue(saved.expert[4]);

        GameLevel.score = 1200;
        GameLevel.endRound(true);
        // prevBestWasExpert is true here because the best before this round, 1000, had reached the
        // bonus goal.
        assertTrue("old best had reached the bonus goal", GameView.prevBestWasExpert);
        GameLevel.score = 100;
        // A later low score keeps both the expert mark and the saved 1200.
        GameLevel.endRound(false);
        assertTrue(GameView.expertReached[4]);
        assertEquals(1200, readSave().scores[4]);

        GameLevel.isTimed = true;
        try {
            // In timed mode the best goes to timedBestScores at selectedLevel and is saved in
            // limits. 400 leaves 500 in place, and 700 replaces it.
            GameView.selectedLevel = 4;
            GameView.timedBestScores[4] = 500;
            GameLevel.score = 400;
            GameLevel.endRound(false);
            assertEquals(500, GameView.timedBestScores[4]);
            GameLevel.score = 700;
            GameLevel.endRound(false);
            assertEquals(700, readSave().limits[4]);
        } finally {
            GameLevel.isTimed = false;
        }
    }

    /** Ends level 5 with the given score, waits for the dialog and presses FIRE, as a player does. */
    private static void finishLevelFive(int score) {
        GameLevel.isTimed = false;
        GameView.boardIndex = 5;
        GameLevel.loadLevel((byte) 5);
        GameDriver.waitState(16, 2000);
        GameLevel.targetScore = 500;
        GameLevel.score = score;
        // Index 5 is reset to locked and saved, so every run starts from a locked level 6 on disk.
        GameView.levelBestScores[5] = -1;
        assertTrue(GameMIDletDINER.saveSaveData());
        GameMIDletDINER.gameScreen.setState((byte) 15);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return GameView.dialogDelay == 0;
            }
        }, 5000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(16, 10000);
    }

    @Test
    public void resultScreenUnlocksTheNextLevelOnPassOnly() throws Exception {
        // 499 is one below the 500 target. The fail keeps board 5 and leaves index 5 locked in
        // memory and in the save.
        finishLevelFive(499);
        assertEquals("fail replays the level", 5, GameView.boardIndex);
        assertEquals(-1, GameView.levelBestScores[5]);
        assertEquals(-1, readSave().scores[5]);

        // 500 meets the target exactly. The pass opens index 5 with best 0 and moves on to board
        // 6.
        finishLevelFive(500);
        assertEquals(6, GameView.boardIndex);
        assertEquals(0, GameView.levelBestScores[5]);
        assertEquals(0, readSave().scores[5]);
        // Returns to state 3, the main menu, for later tests.
        GameMIDletDINER.gameScreen.setState((byte) 3);
    }

    @Test
    public void rmsStoreAddsPlaceholdersUpToTheRecordAndRoundTrips() throws Exception {
        // Starts from a missing store, where both reads give null.
        RmsStore.deleteStore("t");
        assertNull(RmsStore.readRecord("t", 1));
        assertNull(RmsStore.openInputStream("t", 1));

        // Writing record 3 into an empty store first adds records 1 and 2, each holding one zero
        // byte.
        assertTrue(RmsStore.writeRecord("t", 3, new byte[]{7, 8}));
        assertArrayEquals(new byte[]{0}, RmsStore.readRecord("t", 1));
        assertArrayEquals(new byte[]{0}, RmsStore.readRecord("t", 2));
        assertArrayEquals(new byte[]{7, 8}, RmsStore.readRecord("t", 3));
        // Overwriting a placeholder replaces its contents.
        assertTrue(RmsStore.writeRecord("t", 2, new byte[]{9}));
        assertArrayEquals(new byte[]{9}, RmsStore.readRecord("t", 2));
        assertEquals(7, RmsStore.openInputStream("t", 3).readByte());

        // Record ids start at 1, so writing record 0 returns false.
        assertFalse("record 0 does not exist", RmsStore.writeRecord("t", 0, new byte[]{1}));
    }

    @Test
    public void saveDataRoundTripsAndBadOrMissingSavesFallBack() throws Exception {
        for (int i = 0; i < 40; i++) {
            // Every index gets a distinct value, starting with -1 at index 0, so any shift in
            // order shows up.
            GameView.levelBestScores[i] = i * 7 - 1;
            GameView.expertReached[i] = i % 3 == 0;
        }
        for (int i = 0; i < 12; i++) {
            GameView.timedBestScores[i] = i * 100;
        }
        assertTrue(GameMIDletDINER.saveSaveData());
        int[] scores = GameView.levelBestScores.clone();
        boolean[] expert = GameView.expertReached.clone();
        int[] limits = GameView.timedBestScores.clone();
        // Overwrites memory so that only a successful load brings the saved arrays back.
        Arrays.fill(GameView.levelBestScores, 5);
        Arrays.fill(GameView.expertReached, false);
        Arrays.fill(GameView.timedBestScores, 5);
        GameMIDletDINER.loadSaveData();
        assertArrayEquals(scores, GameView.levelBestScores);
        assertArrayEquals(expert, GameView.expertReached);
        assertArrayEquals(limits, GameView.timedBestScores);

        // Without a save store, loading falls back to defaults (index 0 open, the rest locked, no
        // expert marks) and writes them back.
        RmsStore.deleteStore("save");
        GameMIDletDINER.loadSaveData();
        assertEquals("only level 1 open", 0, GameView.levelBestScores[0]);
        for (int i = 1; i < 40; i++) {
            assertEquals(-1, GameView.levelBestScores[i]);
            assertFalse(GameView.expertReached[i]);
        }
        Save saved = readSave();
        assertArrayEquals(GameView.levelBestScores, saved.scores);
        assertArrayEquals(GameView.timedBestScores, saved.limits);
        // The default timed best for the last slot is -1.
        assertEquals(-1, saved.limits[11]);

        // A 10-byte record is far short of the 248 bytes expected, so loading rejects it and saves
        // the defaults in its place.
        assertTrue(RmsStore.writeRecord("save", 2, new byte[10]));
        GameMIDletDINER.loadSaveData();
        assertEquals("a short save opens no level", -1, GameView.levelBestScores[1]);
        assertArrayEquals("a short save gives way to the defaults", GameView.levelBestScores, readSave().scores);
    }

    @Test
    public void configRoundTripsTheSoundFlag() {
        try {
            GameMIDletDINER.configValues[0] = 0;
            assertTrue(GameMIDletDINER.saveConfig());
            GameMIDletDINER.configValues[0] = 1;
            GameMIDletDINER.loadConfig();
            assertEquals(0, GameMIDletDINER.configValues[0]);

            // A missing config store gets defaults written as a single 4-byte int.
            RmsStore.deleteStore("config");
            GameMIDletDINER.configValues[0] = 1;
            GameMIDletDINER.loadConfig();
            assertNotNull("defaults saved", RmsStore.readRecord("config", 1));
            assertEquals(4, RmsStore.readRecord("config", 1).length);
        } finally {
            // Leaves the sound on, both in memory and in the store, for later tests.
            GameMIDletDINER.configValues[0] = 1;
            GameMIDletDINER.saveConfig();
        }
    }
}
