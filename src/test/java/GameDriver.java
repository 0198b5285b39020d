import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game as the phone does, through MicroEmulator's in-process Headless launcher with
 * the system class loader (so the test sees the game's static state), and presses keys on the
 * game screen as a player would. Each test class runs in its own JVM (see the pom).
 */
public class GameDriver {
    /**
     * Raw key codes passed straight to keyPressed and keyReleased.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts the MIDlet with the app properties of the given JAD. */
    public static void start(String jad) throws Exception {
        // The system class loader lets the test read the game's static fields; "--rms memory"
        // keeps record stores in memory.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
                "GameMIDletDINER", "--propertiesjad", jad});
        // Waits until the MIDlet has created its game screen.
        waitFor(new Condition() {
            public boolean holds() {
                return GameMIDletDINER.gameScreen != null;
            }
        }, 10000);
    }

    /**
     * Starts the game and goes on to the main menu, skipping the intro with a key pressed on the
     * loading screen (state 23; the first screen, state 0, takes no keys).
     */
    public static void startToMenu(String jad) throws Exception {
        start(jad);
        // Loading every image can take a while, hence the long waits.
        waitState(23, 30000);
        press('1');
        waitState(3, 30000);
    }

    /** Moves a menu cursor down n times from its first item, then selects (FIRE). */
    public static void choose(int n) {
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Leaves a running level (2) for the main menu through the in-level menu (JAD_SK_PLACEMENT 0). */
    public static void quitLevel() {
        press(SOFT_LEFT);
        waitState(13, 2000);
        choose(3);
        waitState(21, 2000);
        press(SOFT_LEFT);
        waitState(3, 2000);
    }

    /** Goes back to the main menu from wherever a failed test left the game. */
    public static void toMainMenu() {
        GameView v = GameMIDletDINER.gameScreen;
        if (org.microemu.MIDletBridge.getMIDletContext(GameMIDletDINER.instance) == null) {
            return; // destroyed (exit test)
        }
        // '*' leaves the pause before any other key is sent.
        if (GameMIDletDINER.paused) {
            press('*');
        }
        // At most ten steps of 1.2 s each, so a screen that never leads back cannot hang the
        // teardown.
        for (int i = 0; i < 10 && GameView.savedState != 3; i++) {
            int s = GameView.savedState;
            // Panels take FIRE, play opens its menu, the pause menu's item 3 quits, 21 confirms
            // with OK, options leaves through item 0, and anything else goes back.
            if (s == 15 || s == 16 || s == 20 || s == 22) {
                press(FIRE);
            } else if (s == 2) {
                v.commandAction(GameView.menuCmd, v);
            } else if (s == 13) {
                select(GameView.menuPause, 3);
            } else if (s == 21) {
                v.commandAction(GameView.okCmd, v);
            } else if (s == 9) {
                select(GameView.menuOptions, 0);
            } else {
                v.commandAction(GameView.backCmd, v);
            }
            sleep(1200);
        }
    }

    /** Moves a menu's cursor down to the given item, wherever it starts, then selects it. */
    public static void select(MenuList menu, int index) {
        // Capped at ten presses, so a menu that never reaches index still ends.
        for (int i = 0; i < 10 && menu.selected != index; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Waits until a result (15) or briefing (16) panel has slid in; returns its text. */
    public static String panelText() {
        waitFor(new Condition() {
            public boolean holds() {
                // dialogDelay 0 means the panel has finished sliding in.
                return GameView.dialogDelay == 0;
            }
        }, 5000);
        return screenText();
    }

    /** Presses FIRE on a result (15) or briefing (16) panel once it has slid in. */
    public static void confirmPanel() {
        panelText();
        press(FIRE);
    }

    /** The text lines the current screen draws, each followed by '|'. */
    public static String screenText() {
        String text = "";
        // Paints up to ten times while the screen has no text to draw yet.
        for (int i = 0; i < 10 && text.length() == 0; i++) {
            TextRecorder g = new TextRecorder();
            // Forces a full repaint, so text kept from an earlier frame is drawn and recorded
            // again.
            GameView.redraw = true;
            GameView.redrawPanel = true;
            GameMIDletDINER.gameScreen.paint(g);
            text = g.text.toString();
        }
        return text;
    }

    /** A Graphics that records drawn strings and ignores the rest. */
    static class TextRecorder extends Graphics {
        final StringBuffer text = new StringBuffer();
        /**
         * The clip starts at 1000 by 1000, so nothing is clipped away.
         */
        int cx, cy, cw = 1000, ch = 1000, color;
        Font font = Font.getDefaultFont();

        public void drawString(String s, int x, int y, int a) { text.append(s).append('|'); }
        public void setClip(int x, int y, int w, int h) { cx = x; cy = y; cw = w; ch = h; }
        public void clipRect(int x, int y, int w, int h) { }
        public int getClipX() { return cx; }
        public int getClipY() { return cy; }
        public int getClipWidth() { return cw; }
        public int getClipHeight() { return ch; }
        public void setColor(int c) { color = c; }
        /**
         * Packs the colour as 0xRRGGBB: 255, 128, 0 gives 0xFF8000.
         */
        public void setColor(int r, int g, int b) { color = (r << 16) | (g << 8) | b; }
        public int getColor() { return color; }
        public void setFont(Font f) { font = f; }
        public Font getFont() { return font; }
        public void translate(int x, int y) { }
        public void drawImage(Image i, int x, int y, int a) { }
        public void drawRegion(Image i, int a, int b, int c, int d, int e, int f, int h, int k) { }
        public void drawRGB(int[] r, int a, int b, int c, int d, int e, int f, boolean p) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void drawLine(int a, int b, int c, int d) { }
        public void fillRoundRect(int x, int y, int w, int h, int a, int b) { }
        public void drawRoundRect(int x, int y, int w, int h, int a, int b) { }
        public void fillArc(int x, int y, int w, int h, int a, int b) { }
        public void drawArc(int x, int y, int w, int h, int a, int b) { }
        public void fillTriangle(int a, int b, int c, int d, int e, int f) { }
    }

    public static void press(int key) {
        GameMIDletDINER.gameScreen.keyPressed(key);
        // The release follows at once; the 120 ms pause lets the game handle the key.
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
                // The message gives the state reached, to show where the game stopped.
                throw new AssertionError("timed out; state " + GameView.savedState);
            }
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so callers need not declare it.
            throw new RuntimeException(e);
        }
    }
}
