/*
 * Loads and plays MIDI sounds whose int id packs a pack number in its high 16 bits and a resource
 * number in its low 16 bits. preload creates one player per id and keeps it in the players table
 * after registering the pair with ResourceManager. playLoop does not read that table: it stops the
 * current player and creates a fresh one. One static instance is the listener for every player,
 * and the enabled flag is checked only in playLoop.
 */
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer implements PlayerListener {

    public static void setEnabled(boolean b) {
    	enabled = b;
    }
    
    private SoundPlayer() {
        ownerClass = this.getClass();
        instance = this;
    }

    private static int lowWord(int num) {
        return num & 0xffff;
    }

    /**
     * Uses a signed shift, so an id with its top bit set yields a negative pack number; for
     * example 0x20003 splits into pack 2 and resource 3.
     */
    private static int highWord(int num) {
        return num >> 16;
    }

    public static void preload(int id) {
        if (id == -1) {
            return;
        }

        Player player = null;

        int resourceIdx = lowWord(id);
        int packIdx = highWord(id);

        Integer key = new Integer(id);
        // The table is created lazily on the first preload, and each id gets at most one cached
        // player.
        if (players == null) {
            players = new Hashtable();
        }
        player = (Player) players.get(key);
        if (player == null) {
            player = createPlayer(packIdx, resourceIdx);
            if (player != null) {
                ResourceManager.registerSound(packIdx, resourceIdx);
                players.put(key, player);
            }
        }

        player = null;
    }

    /**
     * Only soundNumber picks the file, so id 0x20003 loads "/3.mid"; packageNumber is just
     * printed. If creation fails, realize throws on the null player, the second catch swallows it,
     * and null is returned.
     */
    private static Player createPlayer(int packageNumber, int soundNumber) {
        System.out.println("createPlayer(" + packageNumber + "," + soundNumber + ")");
        Player player = null;

        try {
            if (instance == null) {
                instance = new SoundPlayer();
            }
            player = Manager.createPlayer(instance.getClass().getResourceAsStream("/" + soundNumber + ".mid"), "audio/midi"); 
            player.addPlayerListener(instance); 
        }
        catch (Exception e) { 
        	player = null; 
        }

        try {
            player.realize();
            VolumeControl volumeControl = 
            	(VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null) {
            	volumeControl.setLevel(70);
            }
        } catch (Exception ignored) {
        }
        return player;
    }

    public static void play(int id) {
    	playLoop(id, 0);
	}

    public static void playLoop(int id, int numLoops) {

        if (!enabled || id == -1) {
            return;
        }

        Player player = null;

        // Stopping first means at most one started player is tracked in currentPlayer at a time.
        stopPlayer();

        int resourceIdx = lowWord(id);
        int packIdx = highWord(id);

        if (player == null) {
            player = createPlayer(packIdx, resourceIdx);
        }

        try {
            if (player != null) {
                // A count of 0 keeps the player's default of a single playback; any other value is
                // passed to setLoopCount.
                if (numLoops != 0) {
                	player.setLoopCount(numLoops);
                }
                player.prefetch();
                player.setMediaTime(0); 
                player.start();
                currentPlayer = player;
            }
        } catch (Exception e) {
            currentPlayer = null;
        }

        player = null;
    }

    public void playerUpdate(Player p, String type, Object data) {
        // player events are not handled
    }

    public static void stopPlayer() {
        if (currentPlayer != null) {
            try {
                currentPlayer.removePlayerListener(instance);
                currentPlayer.stop();
                currentPlayer.close();
            }
            catch (Exception ignored) { }
            // The field is cleared even when stop or close throws, so a repeated call does
            // nothing.
            currentPlayer = null;
        }
    }

    private static Hashtable players;
    private static Class ownerClass;
    private static Player currentPlayer;
    private static SoundPlayer instance;
    private static boolean enabled = true;
    private static boolean ifAudioBusy = true;
}
