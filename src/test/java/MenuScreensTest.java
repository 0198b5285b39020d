/*
 * Walks the main-menu screens (options, help and exit) and checks the loading skip performed at
 * startup, reading statics of GameView and GameMIDletDINER. Tests run in name order, so z_exit,
 * which destroys the MIDlet, runs last. Every other test ends on the main menu through the @After
 * hook. The sound setting is checked both in configValues and in record 1 of the "config" store.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1b, 5, 6 and 10 from the main menu; each test starts and ends on the main menu (3). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {
    /**
     * OK and BACK are the left and right soft keys. The exit dialog confirms on OK.
     */
    static final int OK = GameDriver.SOFT_LEFT, BACK = GameDriver.SOFT_RIGHT;

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.startToMenu("src/main/jad/diner.jad"); // key pressed on the loading screen (23)
    }

    @After
    public void backToMainMenu() {
        GameDriver.toMainMenu();
    }

    @Test
    public void a_keyWhileLoadingSkipsIntro() {
        // startToMenu pressed a key on the loading screen, so the intro never ran and its start
        // time and elapsed counter stay 0.
        assertEquals(3, GameView.savedState);
        assertEquals("intro (state 1) was entered", 0L, GameView.introStartTime);
        assertEquals(0, IntroAnimation.elapsed);
        assertFalse(GameMIDletDINER.firstStart);
    }

    @Test
    public void b_optionsToggleSoundAndKeepItInConfigStore() throws Exception {
        GameDriver.choose(2);
        GameDriver.waitState(9, 2000);
        // Label 32 is followed by string 44 before the switch and by string 45 once the value is
        // 0.
        assertTrue(GameDriver.screenText().contains(LanguageLoader.getString(32) + LanguageLoader.getString(44)));
        GameDriver.choose(1); // the "switch" item
        GameDriver.waitState(3, 2000);
        assertEquals(0, GameMIDletDINER.configValues[0]);
        assertEquals(0, storedSound());

        // Putting 1 in memory and then reloading shows that the stored 0 replaces it.
        GameMIDletDINER.configValues[0] = 1; // a restart reads the store again
        GameMIDletDINER.loadConfig();
        assertEquals(0, GameMIDletDINER.configValues[0]);
        GameDriver.choose(2);
        assertTrue(GameDriver.screenText().contains(LanguageLoader.getString(32) + LanguageLoader.getString(45)));
        // choose(0) keeps the current value, so the stored int stays 0.
        GameDriver.choose(0); // "keep" leaves it off
        GameDriver.waitState(3, 2000);
        assertEquals(0, storedSound());

        // Switching again sets 1 both in memory and in the store.
        GameDriver.choose(2);
        GameDriver.choose(1);
        GameDriver.waitState(3, 2000);
        assertEquals(1, GameMIDletDINER.configValues[0]);
        assertEquals(1, storedSound());

        // currentPlayer is private, so reflection reads the Player that the switch sound started.
        java.lang.reflect.Field current = SoundPlayer.class.getDeclaredField("currentPlayer");
        current.setAccessible(true);
        Player first = (Player) current.get(null);
        assertNotNull("the switch sound plays", first);
        // Starting another sound must close the earlier Player and leave it in the CLOSED state.
        SoundPlayer.play(0x20002);
        assertEquals("the sound played before is released", Player.CLOSED, first.getState());
    }

    /**
     * Reads the first int of record 1 in "config", where the sound flag is kept.
     */
    static int storedSound() throws Exception {
        byte[] record = RmsStore.readRecord("config", 1);
        assertNotNull("no config record", record);
        return new DataInputStream(new java.io.ByteArrayInputStream(record)).readInt();
    }

    @Test
    public void c_helpPagesScroll() {
        GameDriver.choose(3);
        GameDriver.waitState(4, 2000);
        // Help items 0 to 3 open states 5, 11, 6 and 7, in that order.
        int[] pages = {5, 11, 6, 7};
        for (int i = 0; i < pages.length; i++) {
            GameDriver.choose(i);
            GameDriver.waitState(pages[i], 2000);
            int last = -1;
            // Presses DOWN until the scroll value stops changing, at most 40 times, so last ends
            // up holding the maximum scroll.
            for (int k = 0; k < 40 && last != helpScroll(); k++) {
                last = helpScroll();
                GameDriver.press(GameDriver.DOWN); // scrolls until the end of the text is shown
            }
            assertTrue("page " + pages[i] + " did not scroll", last > 0);
            assertEquals("page " + pages[i] + " scrolled past its end", last, helpScroll());
            GameDriver.press(GameDriver.UP);
            // One UP must step back exactly one from the end.
            assertEquals("page " + pages[i], last - 1, helpScroll());
            GameDriver.press(BACK);
            GameDriver.waitState(4, 2000);
        }
        GameDriver.press(BACK);
        GameDriver.waitState(3, 2000);
    }

    /**
     * Maps each help page's state to its scroll field. State 11 falls through to controlsScroll.
     */
    static int helpScroll() {
        switch (GameView.savedState) {
            case 5: return GameView.overviewScroll;
            case 6: return GameView.levelModeScroll;
            case 7: return GameView.timedModeScroll;
            default: return GameView.controlsScroll;
        }
    }

    @Test
    public void z_exitAsksThenDestroysTheMidlet() {
        GameDriver.choose(5);
        GameDriver.waitState(10, 2000);
        GameDriver.press(BACK);
        GameDriver.waitState(3, 2000);
        GameDriver.choose(5);
        GameDriver.waitState(10, 2000);
        // The context exists before confirming, so a later null shows that the exit destroyed it.
        assertNotNull(MIDletBridge.getMIDletContext(GameMIDletDINER.instance));
        GameDriver.press(OK);
        // Headless (without --quit) does not call System.exit: it destroys the MIDlet's context
        // and starts its launcher MIDlet in its place.
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(GameMIDletDINER.instance) == null;
            }
        }, 3000);
        assertNotSame(GameMIDletDINER.instance, MIDletBridge.getCurrentMIDlet());
    }
}
