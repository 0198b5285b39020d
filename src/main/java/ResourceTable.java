/**
 * One flag word per image id 0..197. Flag 0x20 marks an image that ImageCache keeps once loaded,
 * per id and colour.
 */
public class ResourceTable {
    public static final int[] flags = new int[198];

    static {
        // Every id gets only flag 0x20, so every image is kept once loaded.
        for (int id = 0; id < flags.length; id++) {
            flags[id] = 0x20;
        }
    }
}
