/*
 * Loads all 40 level data files (pack 5) through the game's own loader, one after another in a
 * single running game. It checks that the parsed values are consistent and that each file's size
 * matches the orders read. A second test loads a file that does not exist and checks that the game
 * keeps handling keys afterwards.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The 40 shipped level files, read as the game reads them (GameLevel.loadLevel). */
public class LevelFilesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.startToMenu("src/main/jad/diner.jad");
    }

    /**
     * Counts the bytes left in the stream up to its end, then closes it.
     */
    private static int byteCount(DataInputStream in) throws Exception {
        int n = 0;
        while (in.read() != -1) {
            n++;
        }
        in.close();
        return n;
    }

    /** Loads a level as the result screen and the picker do; the loading screen then moves on to the briefing. */
    private static void load(int boardIndex, int level) {
        // boardIndex is set first, as the result screen and picker do before they call loadLevel.
        GameView.boardIndex = (byte) boardIndex;
        GameLevel.loadLevel((byte) level);
        assertFalse("level " + level + ": loading screen left up", GameView.levelLoading);
        GameDriver.waitState(16, 2000);
        // Goes back to state 3 so that the next load starts from the main menu.
        GameMIDletDINER.gameScreen.setState((byte) 3);
    }

    @Test
    public void everyLevelLoadsCompletely() throws Exception {
        boolean tutorial = false;
        for (int level = 1; level <= 40; level++) {
            String at = "level " + level + ": ";
            // Cleared so that a level which reads no orders cannot pass with the previous level's
            // orders.
            GameLevel.pendingOrders = null;
            load(level, level);
            assertTrue(at + "bonusGoal", GameLevel.bonusGoal >= 1);
            assertTrue(at + "targetScore", GameLevel.targetScore > 0);
            assertTrue(at + "target marker off the bar", GameLevel.targetScore <= GameLevel.scoreRange);

            int widest = 0;
            for (int lane = 0; lane < 6; lane++) {
                PlayerSlot slot = GameLevel.lanes[lane];
                assertNotNull(at + "lane " + lane, slot);
                int seats = slot.slotCount;
                assertTrue(at + "seats " + seats, seats == 0 || seats == 2 || seats == 4 || seats == 6);
                // A lane with no seats must be in mode 7, and a lane with seats in mode 0.
                assertEquals(at + "lane " + lane + " mode", seats == 0 ? 7 : 0, slot.mode);
                widest = Math.max(widest, seats);
            }
            assertTrue(at + "no cooker", widest > 0);

            Ticket[] orders = GameLevel.pendingOrders;
            assertNotNull(at + "no orders read", orders);
            assertTrue(at + "no orders", orders.length >= 1);
            for (int i = 0; i < orders.length; i++) {
                assertNotNull(at + "order " + i, orders[i]);
                assertTrue(at + "order " + i + " size", orders[i].length >= 1 && orders[i].length <= widest);
                assertTrue(at + "order " + i + " delay", GameLevel.orderTimers[i] >= 1);
                tutorial |= level == 1 && orders[i].tutorialFlag != 0;
            }
            // Each file is 212 fixed bytes plus 11 bytes per order, so a level with 5 orders must
            // be 267 bytes long.
            assertEquals(at + "file size", 212 + 11 * orders.length, byteCount(ResourceManager.openStream(5, level)));
        }
        assertTrue("level 1 runs the tutorial", tutorial);
    }

    @Test
    public void aMissingLevelFileLeavesTheGameRunning() {
        // Level 0 has no file. Loading level 2 next must still fill the orders, and a DOWN press
        // must still move the main menu.
        load(1, 0); // there is no /5_0.dat
        load(2, 2);
        assertNotNull(GameLevel.pendingOrders[0]);
        int selected = GameView.menuMain.selected;
        GameDriver.press(GameDriver.DOWN);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return GameView.menuMain.selected != selected;
            }
        }, 2000);
    }
}
