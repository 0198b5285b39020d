/**
 * Tile flag tables, shared by GameTables.tileFlags and tileFlagBytes.
 */
public class TileFlags {
    /**
     * Both start empty, so any index into them throws until an array is assigned.
     */
    public static int[] flags = new int[0];
    public static byte[] flagBytes = new byte[0];
}
