import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The intro of state 1: its picture rises from the bottom of the screen to the middle. image is
 * set only while it runs.
 */
public class IntroAnimation {
    public static Image image;
    public static int elapsed;
    private static int duration;

    public static void reset() {
        image = null;
        elapsed = 0;
    }

    public static void start(int ms) {
        duration = ms;
        elapsed = 0;
        try {
            image = Image.createImage("/intro.png");
        } catch (Exception e) {
            image = null;
        }
    }

    public static void update(int dt) {
        elapsed += dt;
    }

    public static void draw(Graphics g) {
        // Rises half the screen height over duration ms, then stays. With displayHeight 320 and
        // duration 1000, elapsed 500 gives rise 80, so the centre is drawn at y 240.
        int rise = Math.min(elapsed, duration) * (GameView.displayHeight >> 1) / duration;
        g.drawImage(image, GameView.centerX, GameView.displayHeight - rise, Graphics.VCENTER | Graphics.HCENTER);
    }

    public static void finish() {
        image = null;
    }
}
