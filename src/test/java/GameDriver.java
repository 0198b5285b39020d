import org.microemu.app.Headless;

/**
 * Starts the game as the phone does, through MicroEmulator's in-process Headless launcher with
 * the system class loader (so the test sees the game's static state), and presses keys on the
 * game screen as a player would. Each test class runs in its own JVM (see the pom).
 */
public class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts the MIDlet with the app properties of the given JAD. */
    public static void start(String jad) throws Exception {
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
                "GameMIDletDINER", "--propertiesjad", jad});
        waitFor(new Condition() {
            public boolean holds() {
                return GameMIDletDINER.gameScreen != null;
            }
        }, 10000);
    }

    /** Starts the game and goes on to the main menu, skipping the intro with a key if it can. */
    public static void startToMenu(String jad) throws Exception {
        start(jad);
        press('1');
        waitState(3, 30000);
    }

    public static void press(int key) {
        GameMIDletDINER.gameScreen.keyPressed(key);
        GameMIDletDINER.gameScreen.keyReleased(key);
        sleep(120);
    }

    public static void pressAll(int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
    }

    public static void waitState(final int state, long ms) {
        waitFor(new Condition() {
            public boolean holds() {
                return GameView.savedState == state;
            }
        }, ms);
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(Condition c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + GameView.savedState);
            }
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
