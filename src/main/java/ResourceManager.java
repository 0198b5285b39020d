import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Loads the game's resources from the jar: images /ID.png, sounds /N.mid (played by SoundPlayer)
 * and data packs /PACK_INDEX.dat (pack 5 holds the levels). The loader thread reads every image
 * up front, reporting its progress to the loading screen.
 */
public class ResourceManager {
    private static MIDlet midlet;
    private static Image[] images = new Image[ResourceTable.flags.length];
    private static boolean paused = false;

    public static void init(MIDlet m) {
        midlet = m;
    }

    public static void setPaused(boolean p) {
        paused = p;
    }

    /**
     * Runs on the loader thread: reads the images in 64-byte blocks, reporting progress after each
     * block and waiting while paused, then starts the game.
     */
    public static void loadResources() {
        // Ids 0 and 1 are not read here, so progress counts only the ids from 2 on.
        int total = images.length - 2;
        for (int id = 2; id < images.length; id++) {
            try {
                InputStream in = midlet.getClass().getResourceAsStream("/" + id + ".png");
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] block = new byte[64];
                int n;
                while ((n = in.read(block)) > 0) {
                    data.write(block, 0, n);
                    // Progress is the index of the image being read, reported again for each
                    // block, so the screen advances once per image.
                    GameMIDletDINER.notifyGameEvent(id - 2, total);
                    // Waiting between blocks holds the loader without losing the bytes already
                    // read.
                    while (paused) {
                        Thread.sleep(50);
                    }
                }
                in.close();
                images[id] = Image.createImage(data.toByteArray(), 0, data.size());
            } catch (Exception e) {
                // A missing or unreadable image stays null, and loadImage tries the jar again each
                // time it is asked for.
                System.out.println("image " + id + " not loaded");
            }
        }
        // Full progress is reported before the game is started.
        GameMIDletDINER.notifyGameEvent(total, total);
        GameMIDletDINER.initGame(0, "/");
    }

    /**
     * The image with the given id; the placeholder art has no colour variants, so color is not
     * used.
     */
    public static Image loadImage(int id, int color) {
        if (images[id] != null) {
            return images[id];
        }
        try {
            return Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /** Sounds are played from their own files, so there is nothing to keep for them. */
    public static void registerSound(int pack, int index) {
    }

    /** Data packs are read when opened, so there is nothing to queue ahead. */
    public static void enqueue(int pack, int index) {
    }

    public static DataInputStream openStream(int pack, int index) {
        // Pack 5, index 3 opens /5_3.dat.
        return new DataInputStream(midlet.getClass().getResourceAsStream("/" + pack + "_" + index + ".dat"));
    }
}
