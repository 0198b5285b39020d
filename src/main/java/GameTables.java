/**
 * Holds the game's fixed number tables as static fields: scores, per-level stats, layouts,
 * percentage scales, paired and tripled settings, time limits and tile flags shared with
 * TileFlags. The level briefing and win texts are the only parts filled at run time;
 * loadLevelTexts builds them from LanguageLoader. Every table is read by index, so callers must
 * keep indexes within each array's length.
 */
public class GameTables {
    /**
     * This points at the same array object as TileFlags.flags, so writes through either name show
     * in both. The link is made once when GameTables initializes, so a later reassignment of
     * TileFlags.flags is not seen here.
     */
    public static int[] tileFlags = TileFlags.flags;
    public static byte[] tileFlagBytes = TileFlags.flagBytes;
    /**
     * Six scores for indexes 0 to 5; index 1 scores zero.
     */
    public static final int[] pointsByEvent = {20, 0, 40, 30, 50, 75};
    /**
     * Indexed as [group 0-2][row 0-8][column 0-7]. Within each group the first column rises row by
     * row (group 0: 400 up to 8500), and in group 0 the second column falls (15000 down to 7500).
     * For example, levelStats[1][4] is {8000, 9000, 2, 10, 10, 10, 15, 10}.
     */
    public static final int[][][] levelStats = {
            {{400, 15000, 0, 0, 30, 0, 0, 0}, {800, 13000, 0, 0, 20, 0, 0, 0}, {1500, 12000, 0, 0, 30, 0, 0, 0}, {2000, 11000, 0, 0, 30, 0, 0, 0}, {3500, 10000, 3, 10, 10, 0, 0, 10}, {5000, 9500, 3, 5, 10, 5, 10, 5}, {6000, 9000, 3, 6, 10, 6, 10, 6}, {7500, 8500, 3, 6, 10, 6, 40, 6}, {8500, 7500, 3, 6, 10, 6, 40, 6}},
            {{2000, 9500, 0, 20, 0, 15, 10, 15}, {3000, 10000, 0, 10, 15, 10, 15, 10}, {6000, 10000, 0, 10, 10, 10, 15, 10}, {7000, 9000, 0, 10, 10, 10, 15, 10}, {8000, 9000, 2, 10, 10, 10, 15, 10}, {10000, 8500, 2, 7, 10, 7, 20, 7}, {11000, 7500, 2, 7, 10, 7, 20, 7}, {12000, 7000, 2, 5, 10, 5, 25, 5}, {13000, 6500, 2, 5, 10, 5, 25, 5}},
            {{2000, 9500, 0, 7, 30, 7, 10, 7}, {3000, 8500, 0, 7, 20, 7, 15, 7}, {6000, 8000, 0, 7, 30, 7, 15, 7}, {7000, 7500, 0, 7, 20, 7, 15, 7}, {8000, 7000, 1, 7, 10, 7, 10, 7}, {10000, 6000, 1, 5, 10, 5, 15, 5}, {11000, 5000, 1, 5, 10, 5, 15, 5}, {12000, 4000, 1, 4, 10, 4, 20, 4}, {13000, 4000, 1, 4, 5, 4, 25, 4}}
    };
    /**
     * Indexed as [0-3][0-2][0-16]. In every row the first six entries are each 0 or 4, and slots
     * 10, 11, 15 and 16 are always -1. Each of the runs at 6-11 and 12-16 ends in -1 padding.
     */
    public static final int[][][] layouts = {
            {{0, 4, 0, 4, 0, 4, 3, 0, 2, 4, -1, -1, 4, 4, 2, -1, -1}, {4, 0, 0, 4, 4, 4, 2, 2, 1, -1, -1, -1, 4, 2, -1, -1, -1}, {4, 0, 4, 0, 4, 0, 3, 1, 3, 5, -1, -1, 4, 2, 2, -1, -1}},
            {{0, 4, 4, 0, 4, 4, 2, 0, 3, -1, -1, -1, 2, 2, -1, -1, -1}, {0, 4, 4, 0, 4, 4, 2, 0, 3, -1, -1, -1, 2, 2, -1, -1, -1}, {4, 0, 0, 4, 4, 4, 2, 2, 1, -1, -1, -1, 2, 2, -1, -1, -1}},
            {{4, 0, 4, 4, 0, 4, 1, 1, -1, -1, -1, -1, 4, -1, -1, -1, -1}, {4, 0, 4, 4, 0, 4, 1, 4, -1, -1, -1, -1, 2, -1, -1, -1, -1}, {4, 0, 4, 0, 4, 0, 2, 3, 5, -1, -1, -1, 4, 4, -1, -1, -1}},
            {{4, 0, 4, 4, 0, 0, 3, 5, 1, 4, -1, -1, 4, 4, 2, -1, -1}, {4, 0, 0, 4, 0, 4, 3, 2, 1, 4, -1, -1, 4, 2, 4, -1, -1}, {0, 4, 0, 4, 4, 0, 2, 0, 2, -1, -1, -1, 4, 4, -1, -1, -1}}
    };
    /**
     * Four entries, and entry 0 is 100, so index 0 leaves a value unchanged when read as a
     * percentage.
     */
    public static final int[] shrinkPercents = {100, 91, 77, 67};
    /**
     * Entries fall less steeply than shrinkPercents, ending at 77 rather than 67.
     */
    public static final int[] mildShrinkPercents = {100, 91, 83, 77};
    /**
     * Read as four pairs: pair k sits at indexes 2k and 2k+1. Pair 0 is all zeros, and pair 3 is
     * (5000, 5).
     */
    public static final int[] thresholdPairs = {0, 0, 10000, 3, 5000, 3, 5000, 5};
    public static final int[] growPercents = {100, 111, 133, 167};
    /**
     * Read as six triples at indexes 3k to 3k+2. Triple 0 is all zeros, and triple 5 is (8000,
     * 8000, 3).
     */
    public static final int[] settingTriples = {0, 0, 0, 7000, 8000, 2, 7000, 5500, 3, 7000, 4000, 3, 7000, 4000, 4, 8000, 8000, 3};
    /**
     * Four limits, each 1000 below the one before.
     */
    public static final int[] timeLimits = {5000, 4000, 3000, 2000};
    /**
     * Stays null until loadLevelTexts runs; not final because it is assigned there.
     */
    public static String[] levelBriefings;
    /**
     * Like levelBriefings, this stays null until loadLevelTexts assigns it.
     */
    public static String[] levelWinTexts;

    /**
     * Fills the briefing and win text arrays from string ids 131 to 170 and 171 to 210, 40 entries each and in
     * id order. Until this runs, both arrays are null, so it must be called after LanguageLoader
     * can serve strings and before either array is read.
     */
    public static final void loadLevelTexts() {
        // Index i holds string id 131 + i, so index 0 is 131 and index 39 is 170. Each call builds
        // a new array and replaces the reference, so code holding an earlier array keeps the old
        // texts.
        levelBriefings = new String[]{LanguageLoader.getString(131), LanguageLoader.getString(132), LanguageLoader.getString(133), LanguageLoader.getString(134), LanguageLoader.getString(135), LanguageLoader.getString(136), LanguageLoader.getString(137), LanguageLoader.getString(138), LanguageLoader.getString(139), LanguageLoader.getString(140), LanguageLoader.getString(141), LanguageLoader.getString(142), LanguageLoader.getString(143), LanguageLoader.getString(144), LanguageLoader.getString(145), LanguageLoader.getString(146), LanguageLoader.getString(147), LanguageLoader.getString(148), LanguageLoader.getString(149), LanguageLoader.getString(150), LanguageLoader.getString(151), LanguageLoader.getString(152), LanguageLoader.getString(153), LanguageLoader.getString(154), LanguageLoader.getString(155), LanguageLoader.getString(156), LanguageLoader.getString(157), LanguageLoader.getString(158), LanguageLoader.getString(159), LanguageLoader.getString(160), LanguageLoader.getString(161), LanguageLoader.getString(162), LanguageLoader.getString(163), LanguageLoader.getString(164), LanguageLoader.getString(165), LanguageLoader.getString(166), LanguageLoader.getString(167), LanguageLoader.getString(168), LanguageLoader.getString(169), LanguageLoader.getString(170)};
        // Index i holds string id 171 + i, which is 40 above the briefing at the same index, so
        // briefing i and win text i belong to the same level slot.
        levelWinTexts = new String[]{LanguageLoader.getString(171), LanguageLoader.getString(172), LanguageLoader.getString(173), LanguageLoader.getString(174), LanguageLoader.getString(175), LanguageLoader.getString(176), LanguageLoader.getString(177), LanguageLoader.getString(178), LanguageLoader.getString(179), LanguageLoader.getString(180), LanguageLoader.getString(181), LanguageLoader.getString(182), LanguageLoader.getString(183), LanguageLoader.getString(184), LanguageLoader.getString(185), LanguageLoader.getString(186), LanguageLoader.getString(187), LanguageLoader.getString(188), LanguageLoader.getString(189), LanguageLoader.getString(190), LanguageLoader.getString(191), LanguageLoader.getString(192), LanguageLoader.getString(193), LanguageLoader.getString(194), LanguageLoader.getString(195), LanguageLoader.getString(196), LanguageLoader.getString(197), LanguageLoader.getString(198), LanguageLoader.getString(199), LanguageLoader.getString(200), LanguageLoader.getString(201), LanguageLoader.getString(202), LanguageLoader.getString(203), LanguageLoader.getString(204), LanguageLoader.getString(205), LanguageLoader.getString(206), LanguageLoader.getString(207), LanguageLoader.getString(208), LanguageLoader.getString(209), LanguageLoader.getString(210)};
    }
}
