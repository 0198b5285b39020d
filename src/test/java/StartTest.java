import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the start, from startApp through loading and the intro to the main menu. */
public class StartTest {

    @Test
    public void loadsThenPlaysIntroThenShowsMainMenu() throws Exception {
        GameDriver.start("src/main/jad/diner.jad");
        // Reaching the intro (1) needs loading to have run, so firstStart is cleared and the
        // progress bar has moved.
        GameDriver.waitState(1, 30000);
        assertFalse(GameMIDletDINER.firstStart);
        assertTrue(GameView.progressValue > 0);
        GameDriver.waitState(3, 15000);
        // The intro runs at least 3250 ms and releases its image before the main menu.
        assertTrue(IntroAnimation.elapsed >= 3250);
        assertNull(IntroAnimation.image);
        assertEquals(0, GameView.menuMain.selected);
    }
}
