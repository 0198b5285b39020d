import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 12 and 7 with app properties that differ from the defaults (src/test/resources/diner-props.jad). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppPropertiesTest {
    // JAD_SK_PLACEMENT 1: OK/Menu on the right soft key, Back on the left
    static final int OK = GameDriver.SOFT_RIGHT, BACK = GameDriver.SOFT_LEFT;

    /**
     * The game is started once per class, so the tests share one running game and run in name
     * order.
     */
    @BeforeClass
    public static void start() throws Exception {
        GameDriver.startToMenu("src/test/resources/diner-props.jad");
    }

    @After
    public void backToMainMenu() {
        GameDriver.toMainMenu();
    }

    @Test
    public void a_propertiesAreRead() {
        // These values come from diner-props.jad, where they differ from the defaults.
        assertEquals(321, GameMIDletDINER.deviceId);
        assertEquals(7, GameMIDletDINER.carrierId);
        assertEquals("XYZ", GameMIDletDINER.carrierDeviceId);
        assertEquals("9.9.9", GameMIDletDINER.versionInfo[0]);
        assertFalse(GameMIDletDINER.CHEATS_ON);
        assertTrue(GameMIDletDINER.placementEnabled); // corner icons on the swapped side
        assertEquals(2000, GameView.placementOkPriority);
        assertEquals(2000, GameView.menuCmd.getPriority()); // in-level Menu on the right
        assertEquals(1000, GameView.backCmd.getPriority());
    }

    @Test
    public void b_softKeysAreSwapped() {
        GameDriver.press(BACK); // the main menu has no Back
        assertEquals(3, GameView.savedState);
        // OK on the first main-menu item must reach state 12, and BACK must return to state 3.
        GameDriver.press(OK);
        GameDriver.waitState(12, 2000);
        GameDriver.press(BACK);
        GameDriver.waitState(3, 2000);
    }

    @Test
    public void c_aboutShowsTheMidletVersion() {
        GameDriver.choose(4);
        GameDriver.waitState(8, 2000);
        // Lines are separated by '|', so they are joined with spaces before text that may wrap is
        // searched.
        String text = GameDriver.screenText().replace("|", " ");
        assertTrue(text, text.contains("Version 9.9.9."));
        assertTrue(text, text.contains("114"));
        GameDriver.press(BACK);
        GameDriver.waitState(3, 2000);
    }
}
