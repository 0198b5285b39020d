/**
 * One customer order: its type (a row of GameLevel.itemTable), its items, its patience and the
 * timers that run it down.
 */
public class Ticket {
    /** Per kind (itemTable column 0): the left occupant sprite; the right one is the next id. */
    private static final int[] SPRITES = {129, 125, 127, 131, 135, 133};
    /** Per kind: the palette frame of item values 2, 3, 4 and 5; kind 0 has none. */
    private static final int[][] FRAMES = {{0, 0, 0, 0}, {29, 27, 26, 28}, {37, 35, 34, 36},
            {33, 31, 30, 32}, {45, 43, 42, 44}, {41, 39, 38, 40}};

    public byte type;
    /** Tutorial flag passed on to GameLevel.showMessage; 0 for a plain order. */
    public byte tutorialFlag;
    public byte length;
    public byte[] items;
    /**
     * [0]/[1] left and right occupant sprites, [2..5] palette frame per item value, [8]/[9] the
     * left and right nine-frame strips.
     */
    public int[] imageIndices = new int[10];
    public int kind;
    /** Patience, 10 when the order comes in; the order is lost at 0. */
    public int patience = 10;
    /** Time left until the next patience point is lost; 0 means no timer. */
    public int stepTimer;
    /** Time left in which quick service may please the customer. */
    public int quickServiceTime;

    public Ticket(byte type, byte tutorialFlag, byte[] items) {
        this.type = type;
        this.tutorialFlag = tutorialFlag;
        this.items = items;
        this.length = (byte) items.length;
        // kind indexes SPRITES and FRAMES, so itemTable column 0 must be 0 to 5.
        this.kind = GameLevel.itemTable[type][0];
        imageIndices[0] = SPRITES[kind];
        // The right occupant directly follows the left: kind 0 gives 129 and 130.
        imageIndices[1] = SPRITES[kind] + 1;
        for (int value = 2; value <= 5; value++) {
            // Value 2 reads FRAMES[kind][0]; for kind 1 that is frame 29.
            imageIndices[value] = FRAMES[kind][value - 2];
        }
        // The strips lie 38 ids after the occupants: kind 0 gives 167 and 168.
        imageIndices[8] = imageIndices[0] + 38;
        imageIndices[9] = imageIndices[1] + 38;
    }

    /**
     * Takes n patience points, down to 0; true if any were left to take. A type with no timers in
     * itemTable (0 there means no timer) loses none.
     */
    public boolean losePatience(int n) {
        if (patience <= 0 || GameLevel.itemTable[type][8] == 0) {
            return false;
        }
        // Patience never goes below 0: patience 3 with n 5 gives 0, not -2.
        patience = Math.max(0, patience - n);
        return true;
    }

    /** Gives back amount patience points, up to 10. */
    public void update(int amount) {
        // Patience 9 plus 3 gives 10.
        patience = Math.min(10, patience + amount);
    }

    /** Rolls a chance of chance in 10; on success the customer gains a patience point. */
    public boolean rollChance(int chance) {
        if (GameView.randomInt(10) < chance) {
            update(1);
            return true;
        }
        return false;
    }
}
