/*
 * Runs one round of an order-serving game as static state shared with the canvas. init lays out
 * the fixed node positions once. startLevel or loadLevel then resets the round through resetGame
 * and builds lanes, stations and tool buttons. After that, tick feeds update each frame and draw
 * paints the result. handleKey moves the order cursor, picks up or serves orders, or writes target
 * nodes into commandQueue; advanceQueue and queueMove turn each command into walk steps in
 * moveQueue, and processQueue walks the cook along them and acts at the end node. update runs the
 * timers, spawns orders, drains patience and ends the round through endRound, while showMessage
 * drives the tutorial text and the key filter in handleKey.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLevel {
    /**
     * When set, addScore does not add to pendingUpgrades on reaching a timed target; startLevel
     * clears it.
     */
    public static boolean hintShown;
    public static byte interruptedCookers;
    /**
     * Milliseconds spent with an empty order queue after allServed. update ends the round at
     * 10000, and any occupied lane resets it to 0.
     */
    public static int idleTime;
    /**
     * X of the spot just right of the tray, used instead of node 7's own x when a tutorial arrow
     * points at node 7.
     */
    public static int ticketX;
    public static int trayX;
    public static int bestScore;
    /**
     * Tutorial phase 0, 1 or 2, which picks the set of texts showMessage uses; update moves it
     * from 0 to 1 and from 1 to 2 when eventTimer runs out.
     */
    public static byte tutorialStep;
    /**
     * Sub-step of tutorial phase 1. While it is non-zero, handleKey accepts only the keys the step
     * allows and update holds some lane timers fixed each frame.
     */
    public static byte eventStep;
    /**
     * Lane index (0 or 1) the tutorial asks to serve into, copied from selectedStation by tutorial
     * event 13.
     */
    public static byte targetLane;
    /**
     * Height of the order row along the bottom of the screen, computed in resetGame from two image
     * heights plus fixed margins.
     */
    public static int bottomBarHeight;
    public static int loadedTheme = -1;
    /** Set to 4 by the level picker before a level is loaded. */
    public static byte switchModeSeq;
    public static byte switchModeSeqAlt;
    public static int frameCounter = 0;
    public static long lastFrameTime = 0L;
    public static byte hintStage = 0;
    public static boolean wasTicked;
    /**
     * Per visible order slot, milliseconds left of its alarm sprite, 0 meaning none; update and
     * tickTimers set it to 500.
     */
    public static int[] slotTimers;
    /**
     * Which alarm sprite the order slots show: 1 after tickTimers, 2 after a patience loss or on a
     * last patience point. At 2, draw also swaps the plate image.
     */
    public static byte alarmLevel;
    /**
     * Per node, [0] is the milliseconds left of a floating text (-1 for none) and [1] its style;
     * bubbleTexts holds the two lines of that text.
     */
    public static int[][] bubbleTimers;
    public static String[][] bubbleTexts;
    /**
     * Number of visible order slots. Orders beyond it stay queued but are neither drawn nor
     * drained of patience until earlier ones leave.
     */
    public static byte maxSlots;
    /**
     * Count of lanes that got pieces in startLevel; resetCombo subtracts it from the combo in
     * timed mode.
     */
    public static byte activeCookers;
    /**
     * Selects the mode with random orders, lives and a target that keeps rising in addScore;
     * otherwise orders come from the level file in loadLevel.
     */
    public static boolean isTimed = false;
    /**
     * Timed targets reached while hintShown is false. While it is non-zero, the cursor frames are
     * hidden and select returns 20 in timed mode.
     */
    public static int pendingUpgrades = 0;
    /**
     * Milliseconds to the next random order in timed mode, refilled from column 1 of the current
     * levelStats row.
     */
    public static int spawnTimer;
    public static int scoreOffset = 0;
    public static byte roundTimer;
    /**
     * Lives cap for timed mode; draw shows maxLives - 1 life icons.
     */
    public static byte maxLives;
    public static byte lives;
    /**
     * While set, key 0 queues nothing; advanceQueue and resetGame clear it.
     */
    public static boolean blocked;
    /**
     * Filled height of the score bar in pixels, 0 to 45, computed by addScore.
     */
    public static int progress;
    /**
     * Tutorial message timer. A positive value counts down in update, -1 keeps the current message
     * until showMessage replaces it, and 0 hides it. The end-of-round and allServed checks wait
     * for 0.
     */
    public static int eventTimer;
    public static byte[] eventTargets;
    public static String message;
    public static int baseImageId;
    public static int backgroundImageId;
    public static int slotImageId;
    public static int slotBackImageId;
    public static int plateImageId;
    public static int ingredientImageId;
    public static int ingredientImageId2;
    public static int bunImageId;
    public static int[] cookerImageIds;
    public static int[] cookerFrameIds;
    /**
     * Frame indices loaded for both cookerFrameIds images; set for each theme in resetGame.
     */
    public static int[] itemTypeIndices;
    public static int overlayImageId;
    /**
     * Milliseconds until a hand-over step (-2) is queued after a tray press on key 3. Any other
     * queued key writes the hand-over at once instead.
     */
    public static int serveCooldown = 0;
    public static boolean needsRepaint = true;
    /**
     * Pixels walked since the cook last stood still; paintCook turns it into a walk frame.
     */
    public static int animationTick;
    /**
     * Set when key 2 or 5 hits an end of the order row; releaseKey then wraps the cursor to the
     * other end.
     */
    public static boolean atEdge;
    public static int lastDelta = 0;
    /**
     * The last scoring event, with comboCount counting how often it repeated in a row; onServe
     * pays points times comboCount + 1.
     */
    public static byte lastEvent;
    public static byte comboCount;
    /**
     * Level flags read from the level file. hasCoffee, hasBurger and hasFries enable tool buttons
     * 2, 1 and 4 in resetSlots; hasFries also gates key 0 and indexes settingTriples.
     */
    public static int hasCoffee;
    public static int hasBurger;
    public static int hasFries;
    /**
     * Index into GameTables.growPercents from which walkSpeed is derived.
     */
    public static int tierIndex;
    /**
     * Index into GameTables.timeLimits that sets a lane's cooking time in startCooking.
     */
    public static int customerCount;
    /**
     * Index into GameTables.shrinkPercents that scales patience drain in update. When positive, it
     * also draws a sprite and shifts the order row right.
     */
    public static int bonusLevel;
    public static int pickupCount;
    public static int walkSpeed;
    public static boolean wideLayout;
    public static int targetScore;
    public static int bonusGoal;
    public static int score;
    /**
     * Score that fills the 45-pixel bar. The markers are pixel heights on that bar, and -1 hides
     * the bonus marker.
     */
    public static int scoreRange;
    public static int scoreMarkerY;
    public static int bonusMarkerY;
    public static boolean gameActive = false;
    /**
     * Set by the menu command; the next update returns 13.
     */
    public static boolean quitRequested = false;
    public static GameView canvas;
    /**
     * Set together with quitRequested. The next key or update clears it and starts the 65-tick
     * menu button animation in flashTicks.
     */
    public static boolean introPending;
    public static int cursorX;
    public static int cursorY;
    public static byte cursorDirection;
    public static long lastTickMillis;
    /**
     * Last node the cook fully reached. The -1 step acts on it, and onServe places its floating
     * text there.
     */
    public static byte targetNode;
    /**
     * Node the cook will stand at once all queued steps finish; queueMove plans new walks from it,
     * not from the cook's current pixel position.
     */
    public static byte cursorNode;
    /**
     * Ring of walk steps read by processQueue: node numbers, aisle numbers past
     * slotPositions.length, -1 (act at the reached node) and -2 (hand over). queueHead is the next
     * cell to read and queueTail the next free cell. Equal means empty, so the ring holds at most
     * 49 steps.
     */
    public static byte[] moveQueue = new byte[50];
    public static byte queueHead;
    public static byte queueTail;
    /**
     * Ring of target nodes from key presses, or -2 for a tray hand-over. queueAction writes at
     * queueWrite and advanceQueue reads at queueRead; one cell stays free, so it holds up to 19.
     */
    public static int[] commandQueue;
    public static byte queueWrite;
    public static byte queueRead;
    /**
     * Cycles between 1 and 2 on each toggleFrame call.
     */
    public static byte frameToggle;
    public static int flashTimer;
    public static int pulseTimer;
    public static final byte[] laneTypeMap = {1, -1, -1, -1, -1, 2, 33, 3, 4, 5, 6, 7, 8, 9, -1, 0};
    /**
     * Busy flags by node: 0 and 7 for carried actions 1 and 4, and 8 + lane index for a lane
     * claimed by a station or receiving a carried item.
     */
    public static boolean[] slotBusy;
    public static short SLIDER_RANGE;
    public static byte menuLabelWidth;
    public static byte okLabelWidth;
    /**
     * Frames left of the menu button animation; during the last 15 the button slides by up to
     * SLIDER_RANGE.
     */
    public static short flashTicks;
    /**
     * Together with lastKeyTime, tells a repeated press of the same key within 1000 ms.
     */
    public static int lastKey = 0;
    public static long lastKeyTime;
    /**
     * Repeated presses of key 2 or 5 since the last release. More than 1 stops releaseKey from
     * wrapping the cursor.
     */
    public static int missedKeys;
    /**
     * Milliseconds left after a serve during which pressing the same lane key rotates that lane.
     * When it expires, or a different key is pressed, lanes[selectedStation] is released.
     */
    public static int actionCooldown;
    /**
     * Lane index of the last serve, used by the actionCooldown window; -1 when none.
     */
    public static byte selectedStation;
    /**
     * Order slot picked up with the select key, or -1. While it is set, lane keys serve that order
     * instead of queuing walks.
     */
    public static int selectedSlot;
    /**
     * Highlighted order slot, or -1 when none. It is moved by keys 2 and 5 and clamped whenever
     * orders leave.
     */
    public static int cursorSlot;
    /**
     * Orders waiting in arrival order; slot numbers in the order row are positions in this queue.
     */
    public static TicketQueue orderQueue = new TicketQueue(null);
    /**
     * Scripted orders from the level file not yet released. Each entry is set to null once moved
     * into orderQueue, and nextOrderIndex points at the next one.
     */
    public static Ticket[] pendingOrders;
    public static int nextOrderIndex;
    /**
     * Reused as orderTimers by startLevel, which refills it from levelStats.
     */
    public static int[] timeLimits = new int[9];
    /**
     * Delay before each scripted order. Only the entry at nextOrderIndex counts down, so each
     * delay starts when the previous order appears.
     */
    public static int[] orderTimers;
    /**
     * Nodes of lanes whose cooking timer ran out, added by update.
     */
    public static TicketQueue readyLaneNodes = new TicketQueue(null);
    /**
     * Four slots at nodes 1 to 4, made once in init. Their reservedSlot links each one to a lane
     * node.
     */
    public static PlayerSlot[] stations;
    public static int stationCount;
    /**
     * Per lane, whether resolveStationFrame has already sent the cook to the station that reserved
     * it. All entries are cleared when an action fails.
     */
    public static boolean[] stationAssigned;
    /**
     * Height of image 89; draw uses it as a lane's height when deciding where the cook is layered.
     */
    public static int itemHeight;
    public static int rowHeight;
    public static int itemWidth;
    public static int[] aisleX;
    /**
     * Penalties indexed by (boardIndex - 1) / 10, used for itemTable rows whose column 5 is -1.
     * The five entries cover boardIndex 1 to 50.
     */
    public static final int[] categoryPenalties = {500, 500, 750, 1000, 2000};
    /**
     * One row per Ticket.type. Here column 1 and column 2 are read by getTimeFor, and column 5 is
     * the expiry penalty (-1 takes categoryPenalties). Column 8 is the patience step time, and
     * columns 9 to 14 are the pairs setItemTimers loads for phases 2, 3 and 6. Timed orders use
     * rows 10 to 15.
     */
    public static final int[][] itemTable = {
            {0, 14000, 14000, 10, 10, 4000, 3, 1, 10000, 4000, 10000, 6000, 11000, 4000, 10000, 8000, 10000},
            {1, 14000, 14000, 10, 10, -1, 3, 1, 10000, 4000, 10000, 6000, 11000, 4000, 10000, 8000, 10000},
            {1, 1000, 1000, 15, 10, -1, 3, 1, 10000, 4000, 10000, 6000, 11000, 4000, 10000, 8000, 10000},
            {1, 5000, 5000, 10, 10, -1, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {3, 17000, 18000, 10, 10, -1, 3, 1, 7000, 4000, 10000, 8000, 11000, 4000, 10000, 10000, 13000},
            {4, 14000, 14000, 15, 10, -1, 3, 1, 6000, 2400, 6000, 3600, 6600, 2400, 6000, 4800, 6000},
            {4, 1000, 1000, 15, 10, -1, 3, 1, 6000, 3000, 6000, 4000, 6500, 3000, 6000, 8000, 10000},
            {5, 9000, 10000, 10, 10, -1, 3, 1, 15000, 4000, 8000, 6000, 9000, 4000, 8000, 6000, 8000},
            {5, 1000, 1000, 15, 10, -1, 3, 1, 15000, 4000, 8000, 6000, 9000, 4000, 8000, 8000, 10000},
            {2, 21000, 21000, 5, 10, -1, 3, 1, 15000, 6000, 15000, 9000, 16500, 6000, 15000, 12000, 15000},
            {0, 1200, 12000, 10, 10, 1000, 3, 1, 6000, 2400, 6000, 3600, 6600, 2400, 6000, 4800, 6000},
            {1, 10000, 10000, 10, 10, 500, 3, 1, 10000, 4000, 10000, 6000, 11000, 4000, 10000, 8000, 10000},
            {2, 16500, 16500, 5, 10, 500, 3, 1, 15000, 6000, 15000, 9000, 16500, 6000, 15000, 12000, 15000},
            {3, 10000, 10000, 5, 10, 200, 3, 1, 15000, 2800, 15000, 4200, 16500, 2800, 15000, 5600, 15000},
            {4, 14000, 14000, 20, 3, 500, 3, 1, 7000, 2800, 10000, 4200, 11000, 2800, 10000, 5600, 10000},
            {5, 10000, 10000, 10, 10, 500, 3, 1, 10000, 4000, 10000, 6000, 11000, 4000, 10000, 8000, 10000}};
    /**
     * Screen x and y of every node. Nodes 0 to 5 form the top row (tool buttons at 0 and 5,
     * stations at 1 to 4) and 6 and 7 share the tray. Nodes 8 to 13 are the two lane rows, 14 and
     * 15 lie on the left, and 16 to 21 are the order slots along the bottom.
     */
    public static int[][] slotPositions;
    public static byte laneCount;
    /**
     * Six lanes at nodes 8 to 13, rebuilt every round; keys 4 to 9 address lanes 0 to 5.
     */
    public static PlayerSlot[] lanes;
    public static int[] laneTimers;
    /**
     * Five buttons at nodes 0, 6, 5, 7 and 15, rebuilt by resetSlots.
     */
    public static PlayerSlot[] toolButtons;
    /**
     * What each of the cook's two hands carries (0 for empty) and, in pendingActionArg, its
     * argument; action 3 carries a lane node.
     */
    public static byte[] pendingAction;
    public static byte[] pendingActionArg;
    /**
     * Per node, milliseconds left of a press highlight: -1 once it has ended, 0 when cleared.
     * itemCharges counts the pending visits to that node.
     */
    public static int[] itemFlash;
    public static byte[] itemCharges;
    public static boolean allServed;
    /**
     * Milliseconds since the round was reset; it drives the cooking animation frame in draw.
     */
    public static long elapsedTicks;
    public static boolean timersFrozen = false;
    public static Hashtable textCache;
    public static int fryHeight;
    public static int grillWidth;
    public static int grillHeight;
    public static int buttonHeight;
    public static int cupHeight;
    public static int burgerHeight;
    public static int burgerWidth;
    public static int buttonX;
    public static int buttonY;
    public static int cookerOffset;
    public static int trayOffset;
    public static int stackOffset;
    public static byte[] laneOrder = {1, 4, 3, 5, 2};
    public static boolean targetHintShown = false;
    public static boolean bonusHintShown = false;
    public static int hintTimer = 0;

    /**
     * Maps a size from the 176 by 205 reference layout to the screen, using integer division. On a
     * 240-pixel-wide screen, scaleSize(58, false) is 58 * 240 / 176 = 79.
     */
    public static int scaleSize(int value, boolean vertical) {
        if (vertical) {
            return value * GameView.displayHeight / 205;
        } else {
            return value * GameView.width / 176;
        }
    }

    /**
     * Preloads image frames into ImageCache, and returns at once if one of those frames is already
     * cached. Each laneOrder value picks the frame indices used for the same twenty images, and
     * System.gc runs after each set.
     */
    public static void loadImages() {
        if (ImageCache.isCached(125, 26)) {
            return;
        }

        int frame = 0;
        getImageFrame(-1, frame);
        getImageFrame(-1, frame);
        getImageFrame(-1, frame);
        getImageFrame(-1, frame);
        getImageFrame(-1, frame);
        getImageFrame(-1, frame);
        getImageFrame(-1, frame);
        getImageFrame(-1, frame);
        getImageFrame(-1, frame);
        getImageFrame(-1, frame);
        getImageFrame(-1, frame);
        getImageFrame(-1, frame);
        getImageFrame(163, frame);
        getImageFrame(164, frame);
        getImageFrame(165, frame);
        getImageFrame(166, frame);
        getImageFrame(169, frame);
        getImageFrame(170, frame);
        getImageFrame(171, frame);
        getImageFrame(172, frame);
        getImageFrame(167, frame);
        getImageFrame(168, frame);
        getImageFrame(173, frame);
        getImageFrame(174, frame);

        for (int index = 0; index < 1; ++index) {
            if (index < laneOrder.length) {
                switch (laneOrder[index]) {
                    case 1:
                        getImageFrame(125, 0);
                        getImageFrame(126, 0);
                        getImageFrame(46, 0);
                        getImageFrame(47, 0);
                        getImageFrame(127, 0);
                        getImageFrame(128, 0);
                        getImageFrame(48, 0);
                        getImageFrame(49, 0);
                        getImageFrame(131, 0);
                        getImageFrame(132, 0);
                        getImageFrame(52, 0);
                        getImageFrame(53, 0);
                        getImageFrame(135, 0);
                        getImageFrame(136, 0);
                        getImageFrame(56, 0);
                        getImageFrame(57, 0);
                        getImageFrame(133, 0);
                        getImageFrame(134, 0);
                        getImageFrame(54, 0);
                        getImageFrame(55, 0);
                        break;
                    case 2:
                        getImageFrame(125, 29);
                        getImageFrame(126, 29);
                        getImageFrame(46, 29);
                        getImageFrame(47, 29);
                        getImageFrame(127, 37);
                        getImageFrame(128, 37);
                        getImageFrame(48, 37);
                        getImageFrame(49, 37);
                        getImageFrame(131, 33);
                        getImageFrame(132, 33);
                        getImageFrame(52, 33);
                        getImageFrame(53, 33);
                        getImageFrame(135, 45);
                        getImageFrame(136, 45);
                        getImageFrame(56, 45);
                        getImageFrame(57, 45);
                        getImageFrame(133, 41);
                        getImageFrame(134, 41);
                        getImageFrame(54, 41);
                        getImageFrame(55, 41);
                        break;
                    case 3:
                        getImageFrame(125, 27);
                        getImageFrame(126, 27);
                        getImageFrame(46, 27);
                        getImageFrame(47, 27);
                        getImageFrame(127, 35);
                        getImageFrame(128, 35);
                        getImageFrame(48, 35);
                        getImageFrame(49, 35);
                        getImageFrame(131, 31);
                        getImageFrame(132, 31);
                        getImageFrame(52, 31);
                        getImageFrame(53, 31);
                        getImageFrame(135, 43);
                        getImageFrame(136, 43);
                        getImageFrame(56, 43);
                        getImageFrame(57, 43);
                        getImageFrame(133, 39);
                        getImageFrame(134, 39);
                        getImageFrame(54, 39);
                        getImageFrame(55, 39);
                        break;
                    case 4:
                        getImageFrame(125, 26);
                        getImageFrame(126, 26);
                        getImageFrame(46, 26);
                        getImageFrame(47, 26);
                        getImageFrame(127, 34);
                        getImageFrame(128, 34);
                        getImageFrame(48, 34);
                        getImageFrame(49, 34);
                        getImageFrame(131, 30);
                        getImageFrame(132, 30);
                        getImageFrame(52, 30);
                        getImageFrame(53, 30);
                        getImageFrame(135, 42);
                        getImageFrame(136, 42);
                        getImageFrame(56, 42);
                        getImageFrame(57, 42);
                        getImageFrame(133, 38);
                        getImageFrame(134, 38);
                        getImageFrame(54, 38);
                        getImageFrame(55, 38);
                        break;
                    case 5:
                        getImageFrame(125, 28);
                        getImageFrame(126, 28);
                        getImageFrame(46, 28);
                        getImageFrame(47, 28);
                        getImageFrame(127, 36);
                        getImageFrame(128, 36);
                        getImageFrame(48, 36);
                        getImageFrame(49, 36);
                        getImageFrame(131, 32);
                        getImageFrame(132, 32);
                        getImageFrame(52, 32);
                        getImageFrame(53, 32);
                        getImageFrame(135, 44);
                        getImageFrame(136, 44);
                        getImageFrame(56, 44);
                        getImageFrame(57, 44);
                        getImageFrame(133, 40);
                        getImageFrame(134, 40);
                        getImageFrame(54, 40);
                        getImageFrame(55, 40);
                        break;
                    default:
                        break;
                }

                System.gc();
            }
        }
    }

    /**
     * Must run once before any round starts. It allocates the arrays that resetGame, startLevel
     * and loadLevel index, and it fixes the node positions that never change. Several sizes come
     * from image dimensions, so those images must load here.
     */
    public static void init(GameView view) {
        gameActive = true;
        textCache = new Hashtable(15);
        itemHeight = getImage(89).getHeight();
        rowHeight = getImage(65).getHeight() + getImage(69).getHeight();
        itemWidth = getImage(69).getWidth();
        itemFlash = new int[16];
        itemCharges = new byte[16];
        slotPositions = new int[22][2];
        bubbleTimers = new int[22][2];
        bubbleTexts = new String[22][2];
        buttonX = scaleSize(153, false);
        buttonY = scaleSize(180, true);
        cookerOffset = scaleSize(9, true);
        trayOffset = scaleSize(12, true);
        stackOffset = scaleSize(7, true);
        // The start x of 20 and the y of 50 are not scaled. On a 176-pixel-wide screen, the top
        // row falls at x 20, 45, 65, 85, 105 and 117, trayX at 137, ticketX at 154 and the tray
        // centre at 145.
        int x = 20;
        int y = 50;
        slotPositions[0][0] = x;
        x += scaleSize(25, false);
        slotPositions[1][0] = x;
        x += scaleSize(20, false);
        slotPositions[2][0] = x;
        x += scaleSize(20, false);
        slotPositions[3][0] = x;
        x += scaleSize(20, false);
        slotPositions[4][0] = x;
        x += scaleSize(12, false);
        slotPositions[5][0] = x;
        x += scaleSize(20, false);
        trayX = x;
        ticketX = x + scaleSize(17, false);
        // Nodes 6 and 7 share the tray's centre x. paintPressMarks shifts their marks half the tray
        // width left and right.
        int trayCenter = x + (scaleSize(17, false) >> 1);
        slotPositions[6][0] = trayCenter;
        slotPositions[7][0] = trayCenter;

        for (int slot = 0; slot < 8; ++slot) {
            slotPositions[slot][1] = y;
        }

        // Node 14 sits at the lower lane row's y plus the item height, less 7.
        int rowY = scaleSize(68, true) + scaleSize(48, true);
        layoutCustomers(false);
        int counterY = rowY + (itemHeight - 7);
        slotPositions[14][0] = scaleSize(18, false);
        slotPositions[14][1] = counterY;
        slotPositions[15][0] = scaleSize(18, false);
        slotPositions[15][1] = scaleSize(180, true);
        slotPositions[16][0] = slotPositions[15][0] + 25;
        slotPositions[16][1] = slotPositions[15][1] - 5;
        // Order slots 17 to 21 follow slot 16 at one ticket width plus 4 pixels each. The += acts
        // as plain assignment only because the array was just allocated and holds zeros.
        int ticketSpacing = 4 + getImage(63).getWidth();

        for (int slot = 16; slot < 21; ++slot) {
            slotPositions[slot + 1][0] += slotPositions[slot][0] + ticketSpacing;
            slotPositions[slot + 1][1] += slotPositions[slot][1];
        }

        canvas = view;
        pendingAction = new byte[2];
        pendingActionArg = new byte[2];
        commandQueue = new int[20];
        slotBusy = new boolean[14];
        itemTypeIndices = new int[6];
        cookerImageIds = new int[3];
        cookerFrameIds = new int[2];
        burgerHeight = getImage(115).getHeight();
        burgerWidth = getImage(115).getWidth();
        grillWidth = getImage(91).getWidth();
        grillHeight = getImage(91).getHeight();
        buttonHeight = getImage(90).getHeight();
        cupHeight = getImage(89).getHeight();
        fryHeight = getImage(34).getHeight();
        eventTargets = new byte[10];
        maxSlots = 6;
        slotTimers = new int[maxSlots];

        for (int slot = 0; slot < maxSlots; ++slot) {
            slotTimers[slot] = 0;
        }

        laneCount = 6;
        stationCount = 4;
        stations = new PlayerSlot[stationCount];

        for (int station = 0; station < stationCount; ++station) {
            // Stations take nodes 1 to 4, the middle of the top row.
            stations[station] = new PlayerSlot((byte) (station + 1), (byte) 5);
        }
    }

    /**
     * Lays out the two rows of three customer nodes, 58 pixels apart in the reference layout.
     * aisleX holds the aisle x values between columns: three for the wide layout, two for
     * the narrow one.
     */
    public static void layoutCustomers(boolean wide) {
        // On a 176-pixel-wide screen, the narrow columns sit at x 31, 89 and 147 with aisles at 60
        // and 118. The wide ones sit at 59, 117 and 175 with aisles at 30, 88 and 146. At height
        // 205 the rows are at y 68 and 116.
        if (wide) {
            int x = scaleSize(59, false);
            int y = scaleSize(68, true);
            slotPositions[8][0] = x;
            x += scaleSize(58, false);
            slotPositions[9][0] = x;
            x += scaleSize(58, false);
            slotPositions[10][0] = x;

            for (int slot = 8; slot < 11; ++slot) {
                slotPositions[slot][1] = y;
            }

            x = scaleSize(59, false);
            y += scaleSize(48, true);
            slotPositions[11][0] = x;
            x += scaleSize(58, false);
            slotPositions[12][0] = x;
            x += scaleSize(58, false);
            slotPositions[13][0] = x;

            for (int slot = 11; slot < 14; ++slot) {
                slotPositions[slot][1] = y;
            }

            aisleX = new int[]{slotPositions[8][0] - (scaleSize(58, false) >> 1),
                    slotPositions[8][0] + (scaleSize(58, false) >> 1),
                    slotPositions[9][0] + (scaleSize(58, false) >> 1)};
        } else {
            int x = scaleSize(31, false);
            int y = scaleSize(68, true);
            slotPositions[8][0] = x;
            x += scaleSize(58, false);
            slotPositions[9][0] = x;
            x += scaleSize(58, false);
            slotPositions[10][0] = x;

            for (int slot = 8; slot < 11; ++slot) {
                slotPositions[slot][1] = y;
            }

            x = scaleSize(31, false);
            y += scaleSize(48, true);
            slotPositions[11][0] = x;
            x += scaleSize(58, false);
            slotPositions[12][0] = x;
            x += scaleSize(58, false);
            slotPositions[13][0] = x;

            for (int slot = 11; slot < 14; ++slot) {
                slotPositions[slot][1] = y;
            }

            aisleX = new int[]{slotPositions[8][0] + (scaleSize(58, false) >> 1),
                    slotPositions[9][0] + (scaleSize(58, false) >> 1)};
        }
    }

    /**
     * Starts a round whose layout and targets come from GameTables rather than a level file. Every
     * lane gets only zero pieces, and a lane with none gets the same two-argument slot loadLevel
     * uses for an empty lane. maxLives is 5 minus stageIndex, so stage 0 gives 5.
     */
    public static void startLevel(byte level) {
        GameView.levelLoading = true;
        canvas.setState((byte) 24);
        canvas.repaint();
        hintShown = false;
        resetGame(level);
        spawnTimer = 0;
        hasBurger = 0;
        hasFries = 0;
        tierIndex = 0;
        // walkSpeed is 10 times the tier's scale factor, in percent. It sets the walking speed
        // in processQueue.
        walkSpeed = 10 * GameTables.growPercents[tierIndex] / 100;
        customerCount = 0;
        bonusLevel = 0;
        pickupCount = 0;
        hasCoffee = 0;
        roundTimer = 60;
        wideLayout = false;
        layoutCustomers(wideLayout);
        // The bar is full at the target: scoreRange equals targetScore, a marker height of 46 puts
        // the target at the top, and bonusMarkerY -1 hides the bonus marker.
        targetScore = GameTables.levelStats[GameView.stageIndex][GameView.boardIndex - 1][0];
        bonusGoal = -1;
        scoreRange = targetScore;
        scoreMarkerY = 46;
        bonusMarkerY = -1;
        maxLives = (byte) (5 - GameView.stageIndex);
        lives = maxLives;
        activeCookers = 0;

        for (int lane = 0; lane < lanes.length; ++lane) {
            // Piece counts come from GameTables.layouts. The loop bound is 6, but only the first
            // pieceCount entries are written, and those are already 0.
            int pieceCount = GameTables.layouts[level][GameView.stageIndex][lane];
            byte[] pieces = new byte[pieceCount];
            byte[] pieceStates = new byte[pieceCount];

            for (int piece = 0; piece < 6; ++piece) {
                if (piece < pieceCount) {
                    pieces[piece] = 0;
                    pieceStates[piece] = 0;
                }
            }

            if (pieceCount <= 0) {
                lanes[lane] = new PlayerSlot((byte) (lane + 8), (byte) 7);
            } else {
                lanes[lane] = new PlayerSlot((byte) (lane + 8), pieces, pieceStates);
                ++activeCookers;
            }

            laneTimers[lane] = 0;
        }

        pendingOrders = null;
        // orderTimers becomes the same array as timeLimits, not a copy, and all nine entries are
        // refilled from column 1 of levelStats.
        orderTimers = timeLimits;

        for (int order = 0; order < orderTimers.length; ++order) {
            orderTimers[order] = GameTables.levelStats[GameView.stageIndex][order][1];
        }

        // resetSlots reads hasBurger, hasCoffee and hasFries, so it must come after they are set
        // above.
        resetSlots();
        lastTickMillis = -1L;
        needsRepaint = true;
        GameView.levelLoading = false;
    }

    /**
     * Loads the current theme's images and the shared frames; resetGame calls it only after the
     * theme's id fields are set. Each cookerFrameIds image is loaded at every frame index listed
     * in itemTypeIndices.
     */
    public static void loadCommonImages() {
        getImageFrame(plateImageId, 0);
        getImageFrame(bunImageId, 0);
        getImageFrame(overlayImageId, 0);
        getImageFrame(baseImageId, 0);
        getImageFrame(slotImageId, 0);
        getImageFrame(slotBackImageId, 0);
        getImageFrame(ingredientImageId, 0);
        getImageFrame(ingredientImageId2, 0);

        for (int cooker = 0; cooker < cookerFrameIds.length; ++cooker) {
            for (int type = 0; type < itemTypeIndices.length; ++type) {
                getImageFrame(cookerFrameIds[cooker], itemTypeIndices[type]);
            }
        }

        getImageFrame(6, 0);
        getImageFrame(7, 0);
        getImageFrame(26, 0);
        getImageFrame(27, 0);
        getImageFrame(101, 0);
        getImageFrame(148, 0);
        getImageFrame(149, 0);
        getImageFrame(162, 0);
        getImageFrame(33, 0);
        getImageFrame(34, 0);
        getImageFrame(35, 0);
        getImageFrame(63, 0);
        getImageFrame(64, 0);
        getImageFrame(102, 0);
        getImageFrame(43, 0);
        getImageFrame(44, 0);
        getImageFrame(45, 0);
        getImageFrame(58, 0);
        getImageFrame(59, 0);
        getImageFrame(60, 0);
        getImageFrame(61, 0);
        getImageFrame(62, 0);
        getImageFrame(65, 0);
        getImageFrame(66, 0);
        getImageFrame(67, 0);
        getImageFrame(68, 0);
        getImageFrame(69, 0);
        getImageFrame(70, 0);
        getImageFrame(71, 0);
        getImageFrame(72, 0);
        getImageFrame(73, 0);
        getImageFrame(74, 0);
        getImageFrame(75, 0);
        getImageFrame(76, 0);
        getImageFrame(77, 0);
        getImageFrame(78, 0);
        getImageFrame(79, 0);
        getImageFrame(80, 0);
        getImageFrame(81, 0);
        getImageFrame(82, 0);
        getImageFrame(83, 0);
        getImageFrame(103, 0);
        getImageFrame(104, 0);
        getImageFrame(105, 0);
        getImageFrame(106, 0);
        getImageFrame(107, 0);
        getImageFrame(108, 0);
        getImageFrame(109, 0);
        getImageFrame(110, 0);
        getImageFrame(111, 0);
        getImageFrame(112, 0);
        getImageFrame(113, 0);
        getImageFrame(114, 0);
        getImageFrame(123, 0);
        getImageFrame(124, 0);
        getImageFrame(139, 0);
        getImageFrame(140, 0);
        getImageFrame(141, 0);
        getImageFrame(142, 0);
        getImageFrame(143, 0);
        getImageFrame(144, 0);
        getImageFrame(156, 0);
        getImageFrame(157, 0);
        getImageFrame(158, 0);
        getImageFrame(162, 0);
    }

    /**
     * Clears the per-round state. The theme's image ids are changed and their images loaded only
     * when the theme differs from the last one. loadedTheme starts at -1, so the first call always
     * loads.
     */
    public static void resetGame(int theme) {
        SoundPlayer.stopPlayer();
        GameView.prevBestWasExpert = false;
        idleTime = 0;
        pendingUpgrades = 0;
        interruptedCookers = 0;
        maxSlots = 6;
        // The bottom bar fits image 46 and image 63 plus 22 pixels of margins.
        bottomBarHeight = 4 + (getImage(46).getHeight() + 10 + getImage(63).getHeight() + 8);
        tutorialStep = 0;
        eventStep = 0;
        targetLane = 0;

        // -1 marks every node as having no floating text.
        for (int slot = 0; slot < slotPositions.length; ++slot) {
            bubbleTimers[slot][0] = -1;
        }

        cursorDirection = 0;
        elapsedTicks = 0L;
        atEdge = false;
        lastEvent = -1;
        comboCount = 0;
        missedKeys = 0;
        allServed = false;
        animationTick = 0;
        // Lanes, their timers and the tool buttons are new arrays each round; startLevel,
        // loadLevel and resetSlots fill them.
        lanes = new PlayerSlot[laneCount];
        laneTimers = new int[laneCount];
        toolButtons = new PlayerSlot[5];

        for (int item = 0; item < itemFlash.length; ++item) {
            itemFlash[item] = 0;
            itemCharges[item] = 0;
        }

        orderQueue.clear();
        pendingAction[0] = 0;
        pendingAction[1] = 0;
        pendingActionArg[0] = -1;
        pendingActionArg[1] = -1;
        // The cook starts on node 0, with no target and nothing carried.
        cursorX = slotPositions[0][0];
        cursorY = slotPositions[0][1];
        targetNode = 0;
        cursorNode = 0;
        readyLaneNodes.clear();
        stationAssigned = new boolean[laneCount];

        for (int lane = 0; lane < stationAssigned.length; ++lane) {
            stationAssigned[lane] = false;
        }

        nextOrderIndex = 0;
        actionCooldown = 0;
        selectedStation = -1;
        selectedSlot = -1;
        cursorSlot = -1;
        // Both rings are emptied by making their read and write indices equal.
        queueWrite = 0;
        queueRead = 0;
        queueHead = 0;
        queueTail = 0;
        score = 0;
        targetHintShown = false;
        bonusHintShown = false;
        hintTimer = 0;
        frameToggle = 1;
        flashTimer = 0;
        pulseTimer = 0;

        for (int slot = 0; slot < slotBusy.length; ++slot) {
            slotBusy[slot] = false;
        }

        if (loadedTheme != theme) {
            loadedTheme = theme;
            switch (theme) {
                case 0:
                    baseImageId = 29;
                    backgroundImageId = 2;
                    slotImageId = 20;
                    slotBackImageId = 21;
                    plateImageId = 40;
                    ingredientImageId = 12;
                    ingredientImageId2 = 13;
                    bunImageId = 36;
                    cookerImageIds[0] = 91;
                    cookerImageIds[1] = 90;
                    cookerImageIds[2] = 89;
                    cookerFrameIds[0] = 115;
                    cookerFrameIds[1] = 116;
                    itemTypeIndices[0] = 0;
                    itemTypeIndices[1] = 1;
                    itemTypeIndices[2] = 5;
                    itemTypeIndices[3] = 3;
                    itemTypeIndices[4] = 2;
                    itemTypeIndices[5] = 4;
                    overlayImageId = 8;
                    break;
                case 1:
                    baseImageId = 30;
                    backgroundImageId = 3;
                    slotImageId = 20;
                    slotBackImageId = 21;
                    plateImageId = 40;
                    ingredientImageId = 14;
                    ingredientImageId2 = 15;
                    bunImageId = 37;
                    cookerImageIds[0] = 94;
                    cookerImageIds[1] = 93;
                    cookerImageIds[2] = 92;
                    cookerFrameIds[0] = 117;
                    cookerFrameIds[1] = 118;
                    itemTypeIndices[0] = 0;
                    itemTypeIndices[1] = 6;
                    itemTypeIndices[2] = 10;
                    itemTypeIndices[3] = 8;
                    itemTypeIndices[4] = 7;
                    itemTypeIndices[5] = 9;
                    overlayImageId = 9;
                    break;
                case 2:
                    baseImageId = 31;
                    backgroundImageId = 4;
                    slotImageId = 22;
                    slotBackImageId = 23;
                    plateImageId = 41;
                    ingredientImageId = 16;
                    ingredientImageId2 = 17;
                    bunImageId = 38;
                    cookerImageIds[0] = 97;
                    cookerImageIds[1] = 96;
                    cookerImageIds[2] = 95;
                    cookerFrameIds[0] = 119;
                    cookerFrameIds[1] = 120;
                    itemTypeIndices[0] = 0;
                    itemTypeIndices[1] = 11;
                    itemTypeIndices[2] = 15;
                    itemTypeIndices[3] = 13;
                    itemTypeIndices[4] = 12;
                    itemTypeIndices[5] = 14;
                    overlayImageId = 10;
                    break;
                case 3:
                    baseImageId = 32;
                    backgroundImageId = 5;
                    slotImageId = 24;
                    slotBackImageId = 25;
                    plateImageId = 42;
                    ingredientImageId = 18;
                    ingredientImageId2 = 19;
                    bunImageId = 39;
                    cookerImageIds[0] = 100;
                    cookerImageIds[1] = 99;
                    cookerImageIds[2] = 98;
                    cookerFrameIds[0] = 121;
                    cookerFrameIds[1] = 122;
                    itemTypeIndices[0] = 0;
                    itemTypeIndices[1] = 16;
                    itemTypeIndices[2] = 20;
                    itemTypeIndices[3] = 18;
                    itemTypeIndices[4] = 17;
                    itemTypeIndices[5] = 19;
                    overlayImageId = 11;
                    break;
                default:
                    baseImageId = 29;
                    backgroundImageId = 2;
                    slotImageId = 20;
                    slotBackImageId = 21;
                    plateImageId = 40;
                    ingredientImageId = 12;
                    ingredientImageId2 = 13;
                    bunImageId = 36;
                    cookerImageIds[0] = 91;
                    cookerImageIds[1] = 90;
                    cookerImageIds[2] = 89;
                    cookerFrameIds[0] = 115;
                    cookerFrameIds[1] = 116;
                    itemTypeIndices[0] = 0;
                    itemTypeIndices[1] = 1;
                    itemTypeIndices[2] = 5;
                    itemTypeIndices[3] = 3;
                    itemTypeIndices[4] = 2;
                    itemTypeIndices[5] = 4;
                    overlayImageId = 8;
                    break;
            }

            loadCommonImages();
        }

        progress = 0;
        blocked = false;
        eventTimer = 0;
    }

    /**
     * Reads one level from resource group 5, entry level, as a stream in this order: seven ints of
     * settings, the layout flag, the target and bonus scores, six records per lane (a count
     * followed by six piece values) and then the scripted orders. Levels 1 to 10 use theme 0, 11
     * to 20 theme 1, and so on. A read failure is printed and the level keeps whatever was read.
     */
    public static void loadLevel(byte level) {
        GameView.levelLoading = true;
        canvas.setState((byte) 24);
        canvas.repaint();
        resetGame((level - 1) / 10);
        roundTimer = 100;
        DataInputStream stream = ResourceManager.openStream(5, 1 + (level - 1));

        try {
            hasBurger = stream.readInt();
            hasFries = stream.readInt();
            tierIndex = stream.readInt();
            walkSpeed = GameTables.growPercents[tierIndex] * 10 / 100;
            customerCount = stream.readInt();
            bonusLevel = stream.readInt();
            pickupCount = stream.readInt();
            hasCoffee = stream.readInt();
            wideLayout = stream.readInt() == 1;
            layoutCustomers(wideLayout);
            targetScore = stream.readInt();
            bonusGoal = stream.readInt();
            // scoreRange puts bonusGoal at nine tenths of the bar. bonusGoal 9000 gives a range of
            // 10000 and a bonus marker at 9000 * 45 / 10000 = 40; a target of 6000 then gets a
            // marker at 27.
            scoreRange = bonusGoal * 10 / 9;
            scoreMarkerY = targetScore * 45 / scoreRange;
            bonusMarkerY = bonusGoal * 45 / scoreRange;
            PlayerSlot.cooldownTimer = 0;

            for (int lane = 0; lane < lanes.length; ++lane) {
                int pieceCount = stream.readInt();
                byte[] pieces = new byte[pieceCount];
                byte[] pieceStates = new byte[pieceCount];

                for (int piece = 0; piece < 6; ++piece) {
                    // Each lane record always holds six values. A value of -1 leaves the piece at
                    // 0, and a non-zero piece starts in state 1.
                    byte value = (byte) stream.readInt();
                    if (piece < pieceCount && value != -1) {
                        pieces[piece] = value;
                        if (pieces[piece] == 0) {
                            pieceStates[piece] = 0;
                        } else {
                            pieceStates[piece] = 1;
                        }
                    }
                }

                if (pieceCount <= 0) {
                    lanes[lane] = new PlayerSlot((byte) (lane + 8), (byte) 7);
                } else {
                    lanes[lane] = new PlayerSlot((byte) (lane + 8), pieces, pieceStates);
                }

                laneTimers[lane] = 0;
            }

            int orderCount = stream.readInt();
            pendingOrders = new Ticket[orderCount];
            orderTimers = new int[orderCount];

            // Each order is a short delay, a type byte, a payload byte, an item count and six item
            // bytes, where -1 means no item.
            for (int order = 0; order < pendingOrders.length; ++order) {
                orderTimers[order] = stream.readShort();
                byte type = stream.readByte();
                byte payload = stream.readByte();
                byte[] items = new byte[stream.readByte()];

                for (int item = 0; item < 6; ++item) {
                    byte value = stream.readByte();
                    if (value != -1) {
                        items[item] = value;
                    }
                }

                pendingOrders[order] = new Ticket(type, payload, items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }

        resetSlots();
        lastTickMillis = -1L;
        needsRepaint = true;
        GameView.levelLoading = false;
    }

    /**
     * Clears the stations' queue timers and reservations and rebuilds the five tool buttons.
     * Buttons 1, 2 and 4 get their working type only when hasBurger, hasCoffee or hasFries is
     * positive; otherwise they get type 7.
     */
    public static void resetSlots() {
        for (int station = 0; station < stationCount; ++station) {
            stations[station].queueTimer = 0;
            stations[station].reservedSlot = -1;
        }

        toolButtons[0] = new PlayerSlot((byte) 0, (byte) 6);
        if (hasBurger > 0) {
            toolButtons[1] = new PlayerSlot((byte) 6, (byte) 4);
        } else {
            toolButtons[1] = new PlayerSlot((byte) 6, (byte) 7);
        }

        if (hasCoffee > 0) {
            toolButtons[2] = new PlayerSlot((byte) 5, (byte) 2);
        } else {
            toolButtons[2] = new PlayerSlot((byte) 5, (byte) 7);
        }

        toolButtons[3] = new PlayerSlot((byte) 7, (byte) 3);
        if (hasFries > 0) {
            toolButtons[4] = new PlayerSlot((byte) 15, (byte) 1);
        } else {
            toolButtons[4] = new PlayerSlot((byte) 15, (byte) 7);
        }
    }

    /**
     * Adds one order to orderQueue. In timed mode it draws a kind by weighted chance and builds
     * random items; otherwise it releases the next scripted order, or sets allServed when none
     * remain.
     */
    public static void spawnCustomer() {
        if (isTimed) {
            // The size check lets one order beyond maxSlots wait unseen.
            if (orderQueue.size > maxSlots) {
                return;
            }

            int totalWeight = 0;
            int kind = 0;

            for (int type = 0; type < 6; ++type) {
                totalWeight += GameTables.levelStats[GameView.stageIndex][GameView.boardIndex - 1][2 + type];
            }

            // The weights are levelStats columns 2 to 7, and the roll is reduced by each weight
            // until it goes negative. With weights 5, 0, 3, 0, 2, 0 and a roll of 6, the steps
            // give 1, 1 and -2, so the kind is 2.
            int roll = GameView.randomInt(totalWeight);

            for (int type = 0; type < 6; ++type) {
                roll -= GameTables.levelStats[GameView.stageIndex][GameView.boardIndex - 1][2 + type];
                if (roll < 0) {
                    kind = type;
                    break;
                }
            }

            if (roll >= 0) {
                return;
            }

            byte[] items;
            // Kind 0 gets the single item 0. Other kinds get 1 to 4 items, each from 1 to 5. The
            // ticket type is 10 + kind, which selects itemTable rows 10 to 15.
            if (kind == 0) {
                items = new byte[]{0};
            } else {
                items = new byte[GameView.randomInt(4) + 1];

                for (int item = 0; item < items.length; ++item) {
                    items[item] = (byte) (GameView.randomInt(5) + 1);
                }
            }

            Ticket ticket = new Ticket((byte) (10 + kind), (byte) 0, items);
            setItemTimers(ticket, (byte) 0);
            orderQueue.add(ticket);
            // The cursor lands on slot 0 when the first order arrives while nothing is
            // highlighted.
            if (orderQueue.size == 1 && cursorSlot == -1) {
                cursorSlot = 0;
            }

            if (((Ticket) orderQueue.get(orderQueue.size - 1)).tutorialFlag != 0) {
                showMessage((byte) 0, (byte) (orderQueue.size - 1), ((Ticket) orderQueue.get(orderQueue.size - 1)).tutorialFlag);
            }
            return;
        }

        if (nextOrderIndex < pendingOrders.length) {
            setItemTimers(pendingOrders[nextOrderIndex], (byte) 0);
            orderQueue.add(pendingOrders[nextOrderIndex]);
            // The released entry is set to null, so each scripted order is handed out only once.
            pendingOrders[nextOrderIndex] = null;
            ++nextOrderIndex;
            if (orderQueue.size == 1 && cursorSlot == -1) {
                cursorSlot = 0;
            }

            if (((Ticket) orderQueue.get(orderQueue.size - 1)).tutorialFlag != 0) {
                showMessage((byte) 0, (byte) (orderQueue.size - 1), ((Ticket) orderQueue.get(orderQueue.size - 1)).tutorialFlag);
            }
        } else {
            allServed = true;
        }

        System.gc();
    }

    /**
     * Loads a phase's patience timers from itemTable. Phase 0 sets only stepTimer, from column 8.
     * Phases 2, 3 and 6 set quickServiceTime and stepTimer from columns 9 and 10, 11 and 12, or 13
     * and 14. Any other phase leaves both at 0. A type-10 order at phase 0 gets stepTimer 6000.
     */
    public static void setItemTimers(Ticket ticket, byte phase) {
        ticket.quickServiceTime = 0;
        ticket.stepTimer = 0;
        switch (phase) {
            case 0:
                ticket.quickServiceTime = 0;
                ticket.stepTimer = itemTable[ticket.type][8];
                break;
            case 2:
                ticket.quickServiceTime = itemTable[ticket.type][9];
                ticket.stepTimer = itemTable[ticket.type][10];
                break;
            case 3:
                ticket.quickServiceTime = itemTable[ticket.type][11];
                ticket.stepTimer = itemTable[ticket.type][12];
                break;
            case 6:
                ticket.quickServiceTime = itemTable[ticket.type][13];
                ticket.stepTimer = itemTable[ticket.type][14];
                break;
            default:
                break;
        }
    }

    /**
     * Hands the order in slot to the lane; if accept refuses it, nothing changes. On success the
     * order leaves the queue, the pickup ends and the cursor is pulled back inside the shorter
     * queue. A 1000 ms window then opens in which the same lane key rotates that lane through
     * selectStation.
     */
    public static void serve(int slot, int lane) {
        if (lanes[lane].accept((Ticket) orderQueue.get(slot))) {
            slotTimers[slot] = 0;
            orderQueue.removeAt(slot);
            selectedSlot = -1;
            if (cursorSlot >= orderQueue.size) {
                cursorSlot = orderQueue.size - 1;
            }

            actionCooldown = 1000;
            selectedStation = (byte) lane;
            if (eventTimer != 0) {
                showMessage((byte) 13, lanes[lane].occupant.tutorialFlag, (byte) 0);
            }
        }
    }

    /**
     * An empty lane either takes the picked-up order or becomes a walk target. A repeated press
     * inside the window turns the lane's items one place around.
     */
    public static void selectStation(int lane, boolean repeated) {
        if (lanes[lane].occupant == null) {
            if (selectedSlot != -1) {
                serve(selectedSlot, lane);
            } else {
                queueMove(lanes[lane].position);
            }
        } else if (actionCooldown > 0 && repeated) {
            lanes[lane].rotateSlots();
            actionCooldown = 1000;
        }
    }

    /**
     * Finds where the cook must walk for a lane. A lane in state 3 claimed by a station sends the
     * cook to that station. The first claim marks stationAssigned and busies slotBusy[8 + index],
     * so it only happens once.
     */
    public static byte resolveStationFrame(int lane) {
        if (lanes[lane].mode != 0) {
            return lanes[lane].position;
        }

        if (lanes[lane].state == 3 && !stationAssigned[lane]) {
            for (int station = 0; station < stationCount; ++station) {
                if (lanes[lane].position == stations[station].reservedSlot) {
                    stationAssigned[lane] = true;
                    slotBusy[8 + findLaneIndex(lanes[lane].position)] = true;
                    return stations[station].position;
                }
            }
        }

        return lanes[lane].position;
    }

    /**
     * Paints a full frame back to front: the background, the top row, stations and buttons, the
     * pickup highlight, lanes with the cook, the order row, the score panel, tutorial arrows and
     * text, floating texts and the menu button. Besides drawing, it advances the hint timers and
     * clears needsRepaint.
     */
    public static void draw(Graphics g) {
        g.setColor(15257761);
        g.fillRect(0, 0, GameView.width, GameView.displayHeight);
        boolean cooking = false;

        // The animation at the top centre runs while any lane's cooking timer is counting; its
        // frame steps every 166 ms of elapsedTicks.
        for (int lane = 0; lane < laneTimers.length; ++lane) {
            if (laneTimers[lane] > 0) {
                cooking = true;
                break;
            }
        }

        g.drawImage(getImage(backgroundImageId), 0, 0, 20);
        g.drawImage(getImageFrame(baseImageId, 0), 0, 62, 36);
        toolButtons[3].draw(g);
        if (cooking) {
            drawSprite(getImage(28), GameView.centerX, 29, (int) (elapsedTicks % 500L / 166L), 3, 33, true, g);
        }

        g.setColor(0);
        g.setColor(15257761);

        for (int station = 0; station < stations.length; ++station) {
            stations[station].draw(g);
        }

        toolButtons[0].draw(g);
        toolButtons[1].draw(g);
        toolButtons[2].draw(g);
        // While an order is picked up, the lane area gets a highlight. In the wide layout it spans
        // from the first column's left aisle to the second column's right aisle; in the narrow
        // layout it spans nearly the full width.
        if (selectedSlot != -1) {
            g.setColor(16774894);
            int left;
            int right;
            if (wideLayout) {
                left = slotPositions[8][0] - (scaleSize(58, false) >> 1);
                right = slotPositions[9][0] + (scaleSize(58, false) >> 1);
            } else {
                left = 4;
                right = GameView.width - 4;
            }

            g.fillRect(left + 1, 62, right - left - 2, GameView.displayHeight - bottomBarHeight - 62 - 2);
            g.drawRect(left, 63, right - left - 1, GameView.displayHeight - bottomBarHeight - 62 - 5);
        }

        // The cook is drawn between the lanes so that lanes below him overlap him
        boolean cookDrawn = false;

        for (int lane = 0; lane < laneCount; ++lane) {
            // A lane counts as below the cook when its bottom passes the middle of his height.
            // Lanes go in node order, so the cook is drawn just before the first such lane.
            if (slotPositions[lanes[lane].position][1] + itemHeight > cursorY + (rowHeight >> 1) && !cookDrawn) {
                paintCook(g);
                cookDrawn = true;
            }

            lanes[lane].draw(g);
        }

        if (!cookDrawn) {
            paintCook(g);
        }

        toolButtons[4].draw(g);
        paintPressMarks(g);
        // This marker appears once allServed is set and every queued order fits in the visible
        // row.
        if (allServed && orderQueue.size <= maxSlots) {
            g.drawImage(getImage(35), GameView.width - 2, buttonY, 10);
        }

        // The order row starts at x 46, or at 69 when the bonus sprite takes that place, and each
        // order takes 19 pixels.
        int slotX = 46;
        if (bonusLevel > 0) {
            slotX += 23;
        }

        int slotY = GameView.displayHeight - bottomBarHeight;
        int slotWidth = 4 + getImage(63).getWidth();

        for (int slot = 0; slot < orderQueue.size && slot < maxSlots; ++slot) {
            Ticket ticket = (Ticket) orderQueue.get(slot);
            if (ticket != null) {
                if (slot == cursorSlot && pendingUpgrades == 0) {
                    g.setColor(16774894);
                    // The cursor and the picked-up order get a frame. Both are hidden while
                    // pendingUpgrades is non-zero.
                    g.fillRect(slotX - (slotWidth >> 1) + 1, slotY - 2, slotWidth - 2, bottomBarHeight + 1);
                    g.drawRect(slotX - (slotWidth >> 1), slotY - 1, slotWidth - 1, bottomBarHeight - 2);
                }

                if (slot == selectedSlot && pendingUpgrades == 0) {
                    g.setColor(16774894);
                    g.fillRect(slotX - (slotWidth >> 1) + 1, slotY - 2, slotWidth - 2, bottomBarHeight + 1);
                    g.drawRect(slotX - (slotWidth >> 1), slotY - 2, slotWidth - 1, bottomBarHeight - 1);
                    g.drawLine(slotX - (slotWidth >> 1) - 1, slotY - 2, slotX + (slotWidth >> 1), slotY - 2);
                }

                g.setColor(0, 0, 0);
                // Items fill a ring of six places from a start column given by getFirstColumn,
                // wrapping at 6. Three items start at 5, so they land at places 5, 0 and 1.
                int column = getFirstColumn((byte) 6, ticket.length);

                for (int item = 0; item < ticket.length; ++item) {
                    int itemX = slotX + column / 3 * 5 - (getImage(58).getWidth() + 5 >> 1);
                    // Places 0 to 2 run up the left side and 3 to 5 down the right. |2c - 5| gives
                    // 5, 3, 1, 1, 3 and 5, so the items sit 10, 5, 0, 0, 5 and 10 pixels below
                    // slotY, and places 3 to 5 are 5 pixels further right.
                    int itemY = slotY + ((GameView.absoluteValue((column << 1) - 5) + 1 >> 1) - 1) * 5;
                    switch (ticket.items[item]) {
                        case 1:
                            g.drawImage(getImage(59), itemX, itemY, 20);
                            break;
                        case 2:
                            g.drawImage(getImage(62), itemX, itemY, 20);
                            break;
                        case 3:
                            g.drawImage(getImage(61), itemX, itemY, 20);
                            break;
                        case 4:
                            g.drawImage(getImage(58), itemX, itemY, 20);
                            break;
                        case 5:
                            g.drawImage(getImage(60), itemX, itemY, 20);
                            break;
                        default:
                            break;
                    }

                    if (++column >= 6) {
                        column = 0;
                    }
                }

                int plateY = GameView.displayHeight - (2 + getImage(63).getHeight() + 4);
                int plateX = slotX;
                // The plate frame comes from imageIndices for the middle item, for example index 5
                // >> 1 = 2 of a five-item order. Items 0 and 1 keep frame 0.
                int middle = ticket.items.length >> 1;
                int plateFrame = 0;
                if (ticket.items[middle] != 1 && ticket.items[middle] != 0) {
                    plateFrame = ticket.imageIndices[ticket.items[middle]];
                }

                // The plate image depends on the order's kind. When the slot's alarm is showing at
                // alarmLevel 2, the second image of each pair is used.
                switch (ticket.kind) {
                    case 0:
                        if (slotTimers[slot] != 0 && alarmLevel == 2) {
                            g.drawImage(getImage(51), plateX, plateY, 33);
                        } else {
                            g.drawImage(getImage(50), plateX, plateY, 33);
                        }
                        break;
                    case 1:
                        if (slotTimers[slot] != 0 && alarmLevel == 2) {
                            g.drawImage(getImageFrame(47, plateFrame), plateX, plateY, 33);
                        } else {
                            g.drawImage(getImageFrame(46, plateFrame), plateX, plateY, 33);
                        }
                        break;
                    case 2:
                        if (slotTimers[slot] != 0 && alarmLevel == 2) {
                            g.drawImage(getImageFrame(49, plateFrame), plateX, plateY, 33);
                        } else {
                            g.drawImage(getImageFrame(48, plateFrame), plateX, plateY, 33);
                        }
                        break;
                    case 3:
                        if (slotTimers[slot] != 0 && alarmLevel == 2) {
                            g.drawImage(getImageFrame(53, plateFrame), plateX, plateY, 33);
                        } else {
                            g.drawImage(getImageFrame(52, plateFrame), plateX, plateY, 33);
                        }
                        break;
                    case 4:
                        if (slotTimers[slot] != 0 && alarmLevel == 2) {
                            g.drawImage(getImageFrame(57, plateFrame), plateX, plateY, 33);
                        } else {
                            g.drawImage(getImageFrame(56, plateFrame), plateX, plateY, 33);
                        }
                        break;
                    case 5:
                        if (slotTimers[slot] != 0 && alarmLevel == 2) {
                            g.drawImage(getImageFrame(55, plateFrame), plateX, plateY, 33);
                        } else {
                            g.drawImage(getImageFrame(54, plateFrame), plateX, plateY, 33);
                        }
                        break;
                    default:
                        break;
                }

                // (500 - slotTimers) / 250 selects frame 0 for the first 250 ms and frame 1 after
                // that; 300 ms left gives 0 and 100 ms left gives 1.
                if (slotTimers[slot] != 0) {
                    int alarmFrame;
                    switch (alarmLevel) {
                        case 1:
                            alarmFrame = (500 - slotTimers[slot]) / 250;
                            drawSprite(getImage(112), plateX, plateY - 25, alarmFrame, 2, 33, true, g);
                            break;
                        case 2:
                            alarmFrame = (500 - slotTimers[slot]) / 250;
                            drawSprite(getImage(114), plateX, plateY - 25, alarmFrame, 2, 33, true, g);
                            break;
                        default:
                            break;
                    }
                }

                int barY = plateY + (2 + (getImage(63).getHeight() >> 1));
                g.drawImage(getImage(63), plateX, barY, 3);
                // patience runs 0-10. The bar is revealed from its right edge by patience tenths
                // of its width.
                int barFill = ticket.patience * getImage(64).getWidth() / 10;
                int barX = plateX - (getImage(64).getWidth() >> 1);
                g.setClip(barX + getImage(64).getWidth() - barFill, 0, barFill, GameView.displayHeight);
                g.drawImage(getImage(64), barX, barY, 6);
                g.setClip(0, 0, GameView.width, GameView.displayHeight);
                slotX += 19;
            }
        }

        if (bonusLevel > 0) {
            int bonusX = 46;
            int bonusFrame = (int) (System.currentTimeMillis() % 600L) / 150;
            drawSprite(getImage(162), bonusX, GameView.displayHeight, bonusFrame, 4, 33, true, g);
        }

        // Five-digit scores widen the score box by 5 pixels, since drawNumber advances 4 pixels
        // per digit.
        int scoreShift = score >= 10000 ? 5 : 0;
        g.setColor(0, 0, 0);
        g.drawRect(GameView.width - (40 + scoreShift), 1, 36, 8);
        g.drawRect(GameView.width - 7, 2, 5, 46);
        g.fillRect(GameView.width - 6, 3, 4, 47);
        g.setColor(8169433);
        g.fillRect(GameView.width - (39 + scoreShift), 2, 33, 7);
        g.drawRect(GameView.width - 6, 2, 3, 46);
        g.setColor(16708967);
        // The bar fills upward from y 48. Markers sit at 48 minus their height, so a marker height
        // of 46 is at the very top.
        g.fillRect(GameView.width - 5, 48 - progress, 2, progress);
        g.setColor(8169433);
        if (bonusMarkerY != -1) {
            g.drawLine(GameView.width - 5, 48 - bonusMarkerY, GameView.width - 4, 48 - bonusMarkerY);
            g.drawImage(getImage(141), GameView.width - 7, 48 - bonusMarkerY, 3);
        }

        g.drawLine(GameView.width - 5, 48 - scoreMarkerY, GameView.width - 4, 48 - scoreMarkerY);
        g.drawImage(getImage(142), GameView.width - 7, 48 - scoreMarkerY, 3);
        if (isTimed) {
            int levelX = GameView.width - (38 + scoreShift + getImageFrame(196, 0).getWidth() + 8);
            g.setColor(0);
            g.drawRect(levelX - 2, 1, getImageFrame(196, 0).getWidth() + 15, 8);
            g.setColor(8169433);
            g.fillRect(levelX - 1, 2, getImageFrame(196, 0).getWidth() + 14, 7);
            g.drawImage(getImageFrame(196, 0), levelX, 3, 20);
            int digitX = levelX + (getImageFrame(196, 0).getWidth() + 1);
            drawNumber(Integer.toString(GameView.timedLevelNumber), digitX, 3, g);
        }

        drawNumber(Integer.toString(score), 7 + GameView.width - (37 + scoreShift), 3, g);
        if (isTimed) {
            g.setColor(0);
            // One icon is drawn for each life from 1 to maxLives - 1, full while the index is
            // below lives. With maxLives 5 and lives 3, icons 1 and 2 are full and 3 and 4 are
            // empty.
            int livesWidth = (maxLives - 1) * getImage(143).getWidth();
            int lifeX = 2;
            g.fillRect(lifeX, 2, livesWidth, getImage(143).getHeight());

            for (int life = 1; life < maxLives; ++life) {
                if (life < lives) {
                    g.drawImage(getImage(143), lifeX, 2, 20);
                } else {
                    g.drawImage(getImage(144), lifeX, 2, 20);
                }

                lifeX += getImage(143).getWidth();
            }
        } else {
            int hintX = GameView.width >> 1;
            int hintY = 10;
            // Each hint shows once per round for 40 draws, since hintTimer rises 50 per draw up to
            // 2000. The bonus hint and the target hint share hintTimer.
            if (!bonusHintShown && score >= bonusGoal) {
                if (hintTimer < 2000) {
                    GameView.drawCenteredTextColor(LanguageLoader.getString(50), hintX, hintY, 3, g, false, 0);
                    hintTimer += 50;
                } else if (hintTimer >= 2000) {
                    bonusHintShown = true;
                    hintTimer = 0;
                }
            }

            if (!targetHintShown && score >= targetScore) {
                if (hintTimer < 2000) {
                    GameView.drawCenteredTextColor(LanguageLoader.getString(49), hintX, hintY, 3, g, false, 0);
                    hintTimer += 50;
                } else if (hintTimer >= 2000) {
                    targetHintShown = true;
                    hintTimer = 0;
                }
            }
        }

        needsRepaint = false;
        if (eventTimer != 0) {
            int arrowOffset = 0;

            // Top-row nodes get a sideways arrow: frame 1 for stations 1 to 4, or frame 2 lowered
            // 5 pixels for the others, with node 7's arrow placed at ticketX. Other nodes get
            // frame 0 anchored above them.
            for (int target = 0; target < eventTargets.length && eventTargets[target] != -1; ++target) {
                int arrowFrame = 0;
                int arrowX = slotPositions[eventTargets[target]][0];
                if (eventTargets[target] <= 7) {
                    int pointingFrame;
                    if (eventTargets[target] >= 1 && eventTargets[target] <= 4) {
                        pointingFrame = 1;
                    } else {
                        pointingFrame = 2;
                        arrowOffset = 5;
                    }

                    if (eventTargets[target] == 7) {
                        arrowX = ticketX;
                    }

                    drawSprite(getImage(139), arrowX, slotPositions[eventTargets[target]][1] + arrowOffset, pointingFrame, 4, 17, true, g);
                } else {
                    drawSprite(getImage(139), arrowX, slotPositions[eventTargets[target]][1] + arrowOffset, arrowFrame, 4, 33, true, g);
                }
            }

            g.setColor(0);
            int textY = (GameView.displayHeight >> 1) + 5;
            int textWidth = GameView.width;
            GameMIDletDINER.drawWrappedText(g, message, 0, textY, textWidth, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0);

        for (int bubble = 0; bubble < bubbleTimers.length; ++bubble) {
            if (bubbleTimers[bubble][0] != -1) {
                // A floating text rises 20 pixels over its 1000 ms; with 400 ms left it has risen
                // 600 * 20 / 1000 = 12 pixels.
                int rise = (1000 - bubbleTimers[bubble][0]) * 20 / 1000;
                GameView.drawTextColor(bubbleTexts[bubble][0], slotPositions[bubble][0], slotPositions[bubble][1] - rise, GameView.width, 17, g, false, 0);
                GameView.drawTextColor(bubbleTexts[bubble][1], slotPositions[bubble][0], slotPositions[bubble][1] + GameView.linestep - rise, GameView.width, 17, g, false, 0);
            }
        }

        if (pendingUpgrades > 0) {
            g.drawImage(getImageFrame(194, 0), GameView.centerX, GameView.displayHeight - 4 - (getImageFrame(194, 0).getHeight() >> 1), 3);
        }

        if (flashTicks > 0) {
            // The button stays put until the last 15 ticks, then moves by a growing share of
            // SLIDER_RANGE; with flashTicks at 5 it has moved 10/15 of it.
            int slide = flashTicks > 15 ? 0 : (15 - flashTicks) * SLIDER_RANGE / 15;
            GameView.drawButton(g, GameView.menuCmd.getPriority() == 1000, LanguageLoader.getString(1), GameView.footerY + slide, menuLabelWidth, true);
        }
    }

    /**
     * Draws one or two marks for each node that has pending visits. The marks go 6 pixels above
     * top-row nodes, below lanes (lower for lanes with more slots) and unshifted elsewhere. The
     * tray's nodes 6 and 7 are pulled apart to its two halves.
     */
    public static void paintPressMarks(Graphics g) {
        for (int item = 0; item < itemFlash.length; ++item) {
            if (itemFlash[item] != 0) {
                int offsetY;
                if (item >= 8 && item <= 13) {
                    offsetY = stackOffset + (lanes[item - 8].slotCount >> 1) * (stackOffset >> 1);
                } else if (item <= 7) {
                    offsetY = -6;
                } else {
                    offsetY = 0;
                }

                int markY = slotPositions[item][1] + offsetY;

                // At most two marks are drawn, placed side by side one mark width apart.
                for (int charge = 0; charge < itemCharges[item] && charge < 2; ++charge) {
                    int markX = slotPositions[item][0] + charge * getImage(88).getWidth();
                    if (item == 6) {
                        markX -= scaleSize(17, false) >> 1;
                    } else if (item == 7) {
                        markX += scaleSize(17, false) >> 1;
                    }

                    g.drawImage(getImage(88), markX, markY, 3);
                }
            }

            if (itemFlash[item] > 0) {
                byte laneType = laneTypeMap[item];
                // Nodes mapped to -1 take their type from the station at item - 1, using its
                // reservedSlot.
                if (laneType == -1) {
                    laneType = laneTypeMap[stations[item - 1].reservedSlot];
                }

                GameView.mapKeyCode(laneType);
            }
        }
    }

    /**
     * Draws the cook at cursorX, cursorY facing cursorDirection, each hand either an empty arm
     * sprite or raised with the image of its pendingAction. The layer order differs for each
     * facing. For action 3, a box above the item shows the lane node minus 4, which is that lane's
     * key digit (node 8 gives 4), passed through GameView.mapKeyCode.
     */
    public static void paintCook(Graphics g) {
        int leftNumber = 0;
        int rightNumber = 0;
        int leftImage = -1;
        int rightImage = -1;
        // The number box sits 20 pixels above the carried item.
        int lift = 20;
        switch (pendingAction[0]) {
            case 1:
                leftImage = 43;
                break;
            case 2:
                leftImage = plateImageId;
                break;
            case 3:
                leftImage = overlayImageId;
                leftNumber = pendingActionArg[0] - 4;
                break;
            case 4:
                leftImage = 44;
                break;
            case 5:
                leftImage = bunImageId;
                break;
            default:
                break;
        }

        switch (pendingAction[1]) {
            case 1:
                rightImage = 43;
                break;
            case 2:
                rightImage = plateImageId;
                break;
            case 3:
                rightImage = overlayImageId;
                rightNumber = pendingActionArg[1] - 4;
                break;
            case 4:
                rightImage = 44;
                break;
            case 5:
                rightImage = bunImageId;
                break;
            default:
                break;
        }

        int frame;
        // Frames go 0, 1, 2, 3, 2 and repeat every 40 pixels walked, advancing every 8. An
        // animationTick of 35 gives 35 % 40 / 8 = 4, which shows frame 2.
        if (animationTick % 40 / 8 == 4) {
            frame = 2;
        } else {
            frame = animationTick % 40 / 8;
        }

        switch (cursorDirection) {
            case 0:
                g.drawImage(getImage(69), cursorX - 1, cursorY, 17);
                g.drawImage(getImage(65), cursorX, cursorY, 33);
                if (leftImage == -1) {
                    g.drawImage(getImage(74), cursorX - 3, cursorY - 12, 24);
                } else {
                    g.drawImage(getImage(75), cursorX - 3, cursorY - 15, 24);
                    g.drawImage(getImage(leftImage), cursorX - 10, cursorY - 12, 33);
                }

                if (rightImage == -1) {
                    g.drawImage(getImage(76), cursorX + 2, cursorY - 12, 20);
                } else {
                    g.drawImage(getImage(77), cursorX + 2, cursorY - 15, 20);
                    g.drawImage(getImage(rightImage), cursorX + 10, cursorY - 12, 33);
                }
                break;
            case 1:
                drawSprite(getImage(70), cursorX - 1, cursorY, frame, 4, 17, true, g);
                g.drawImage(getImage(65), cursorX, cursorY, 33);
                if (leftImage == -1) {
                    drawSprite(getImage(78), cursorX - 3, cursorY - 12, frame, 4, 24, true, g);
                } else {
                    g.drawImage(getImage(75), cursorX - 3, cursorY - 15, 24);
                    g.drawImage(getImage(leftImage), cursorX - 10, cursorY - 12, 33);
                }

                if (rightImage == -1) {
                    drawSprite(getImage(79), cursorX + 2, cursorY - 12, frame, 4, 20, true, g);
                } else {
                    g.drawImage(getImage(77), cursorX + 2, cursorY - 15, 20);
                    g.drawImage(getImage(rightImage), cursorX + 10, cursorY - 12, 33);
                }
                break;
            case 2:
                drawSprite(getImage(71), cursorX, cursorY, frame, 4, 17, true, g);
                if (leftImage == -1) {
                    drawSprite(getImage(80), cursorX, cursorY - 12, frame, 4, 17, true, g);
                } else {
                    g.drawImage(getImage(75), cursorX - 3, cursorY - 15, 24);
                    g.drawImage(getImage(leftImage), cursorX - 10, cursorY - 12, 33);
                }

                g.drawImage(getImage(66), cursorX, cursorY, 33);
                if (rightImage == -1) {
                    drawSprite(getImage(81), cursorX, cursorY - 12, frame, 4, 17, true, g);
                } else {
                    g.drawImage(getImage(77), cursorX + 2, cursorY - 15, 20);
                    g.drawImage(getImage(rightImage), cursorX + 10, cursorY - 12, 33);
                }
                break;
            // For this facing, the right hand's item is drawn on the left side and the left hand's
            // on the right, and image 67 is drawn last over both.
            case 3:
                drawSprite(getImage(72), cursorX, cursorY, frame, 4, 17, true, g);
                if (rightImage == -1) {
                    drawSprite(getImage(78), cursorX - 3, cursorY - 12, frame, 4, 24, true, g);
                } else {
                    g.drawImage(getImage(75), cursorX - 3, cursorY - 15, 24);
                    g.drawImage(getImage(rightImage), cursorX - 10, cursorY - 12, 33);
                }

                if (leftImage == -1) {
                    drawSprite(getImage(79), cursorX + 2, cursorY - 12, frame, 4, 20, true, g);
                } else {
                    g.drawImage(getImage(77), cursorX + 2, cursorY - 15, 20);
                    g.drawImage(getImage(leftImage), cursorX + 10, cursorY - 12, 33);
                }

                g.drawImage(getImage(67), cursorX, cursorY, 33);
                break;
            case 4:
                drawSprite(getImage(73), cursorX, cursorY, frame, 4, 17, true, g);
                if (rightImage == -1) {
                    drawSprite(getImage(83), cursorX, cursorY - 12, frame, 4, 17, true, g);
                } else {
                    g.drawImage(getImage(77), cursorX + 2, cursorY - 15, 20);
                    g.drawImage(getImage(rightImage), cursorX + 10, cursorY - 12, 33);
                }

                g.drawImage(getImage(68), cursorX, cursorY, 33);
                if (leftImage == -1) {
                    drawSprite(getImage(82), cursorX, cursorY - 12, frame, 4, 17, true, g);
                } else {
                    g.drawImage(getImage(75), cursorX - 3, cursorY - 15, 24);
                    g.drawImage(getImage(leftImage), cursorX - 10, cursorY - 12, 33);
                }
                break;
            default:
                break;
        }

        if (leftNumber != 0) {
            g.setColor(16777215);
            g.fillRect(cursorX - 10 - 4, cursorY - 12 - lift - 5, 8, 10);
            g.setColor(0);
            g.drawRect(cursorX - 10 - 4, cursorY - 12 - lift - 5, 8, 10);
            drawNumber(Integer.toString(GameView.mapKeyCode(leftNumber)), cursorX - 10 - 1, cursorY - 12 - lift - 1, g);
        }

        if (rightNumber != 0) {
            g.setColor(16777215);
            g.fillRect(cursorX + 10 - 4, cursorY - 12 - lift - 5, 8, 10);
            g.setColor(0);
            g.drawRect(cursorX + 10 - 4, cursorY - 12 - lift - 5, 8, 10);
            drawNumber(Integer.toString(GameView.mapKeyCode(rightNumber)), cursorX + 10 - 1, cursorY - 12 - lift - 1, g);
        }
    }

    /**
     * Wraps the cursor when a left or right press has hit an end of the row: releasing 5 jumps to
     * slot 0, and releasing 2 jumps to the last visible slot. A picked-up order follows the
     * cursor. More than one repeated press since the last release skips the wrap, and missedKeys
     * is cleared either way.
     */
    public static void releaseKey(int key) {
        try {
            if (missedKeys <= 1 && atEdge) {
                if (key == 5) {
                    cursorSlot = 0;
                    if (selectedSlot != -1) {
                        selectedSlot = 0;
                    }
                } else if (key == 2) {
                    cursorSlot = orderQueue.size - 1;
                    if (cursorSlot >= maxSlots) {
                        cursorSlot = maxSlots - 1;
                    }

                    if (selectedSlot != -1) {
                        selectedSlot = cursorSlot;
                    }
                }
            }

            missedKeys = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Applies one key press. It returns 13 after the menu command, 15 when # or * ends the round
     * with CHEATS_ON set, 20 for select while timed upgrades are pending, and 2 otherwise. Keys 2
     * and 5 move the order cursor, 8 picks up or puts down the order under it, 0 to 3 queue walks
     * to tool buttons, and 4 to 9 serve to or walk to lanes 0 to 5.
     */
    public static byte handleKey(int key, Command command) {
        if (command == GameView.menuCmd) {
            System.out.println("stop");
            quitRequested = true;
            introPending = true;
            GameView.menuPause.selected = 0;
            SoundPlayer.stopPlayer();
            return 13;
        }

        if (introPending) {
            introPending = false;
            flashTicks = 65;
        }

        boolean repeated = lastKey == key && System.currentTimeMillis() - lastKeyTime <= 1000L;
        idleTime = 0;
        // A different key ends the post-serve window at once and releases the lane it was for.
        if (!repeated && actionCooldown > 0) {
            actionCooldown = 0;
            lanes[selectedStation].release();
            selectedStation = -1;
        }

        // During the tutorial only the key the current step asks for is accepted
        if (eventStep != 0) {
            // During the tutorial, every key is ignored while the cook still has walk steps
            // queued.
            if (queueHead != queueTail) {
                return 2;
            }

            if (tutorialStep == 1 && eventStep == 2 && eventTimer >= 0) {
                return 2;
            }

            // Step 15 accepts only the key of targetLane: 4 for lane 0, 5 for lane 1.
            if (eventStep == 15) {
                if (targetLane == 0 && key != Canvas.KEY_NUM4) {
                    return 2;
                }

                if (targetLane == 1 && key != Canvas.KEY_NUM5) {
                    return 2;
                }
            } else if (eventStep != 7 && eventStep != 9) {
                // Step 8 accepts only the key of the lane node, 8 or 9, reserved by station 0, or
                // by station 1 when station 0 holds none.
                if (eventStep == 8) {
                    if (stations[0].reservedSlot != -1) {
                        if ((key != Canvas.KEY_NUM4 || stations[0].reservedSlot != 8) && (key != Canvas.KEY_NUM5 || stations[0].reservedSlot != 9)) {
                            return 2;
                        }
                    } else if (stations[1].reservedSlot != -1 && (key != Canvas.KEY_NUM4 || stations[1].reservedSlot != 8) && (key != Canvas.KEY_NUM5 || stations[1].reservedSlot != 9)) {
                        return 2;
                    }
                } else if (eventStep == 10) {
                    if (lanes[0].state == 5) {
                        if (key != Canvas.KEY_NUM5) {
                            return 2;
                        }
                    } else if (lanes[1].state == 5 && key != Canvas.KEY_NUM4) {
                        return 2;
                    }
                } else if (eventStep == 12) {
                    if (lanes[0].state == 7) {
                        if (key != Canvas.KEY_NUM5) {
                            return 2;
                        }
                    } else if (lanes[1].state == 7 && key != Canvas.KEY_NUM4) {
                        return 2;
                    }
                }
            } else if (key != Canvas.KEY_NUM4 && key != Canvas.KEY_NUM5) {
                return 2;
            }
        }

        switch (key) {
            case 2:
                // With no cursor, left starts at the last visible order.
                if (cursorSlot == -1) {
                    cursorSlot = orderQueue.size - 1;
                    if (cursorSlot >= maxSlots) {
                        cursorSlot = maxSlots - 1;
                    }
                } else if (cursorSlot > 0) {
                    --cursorSlot;
                    atEdge = false;
                } else {
                    atEdge = true;
                }

                if (selectedSlot != -1) {
                    selectedSlot = cursorSlot;
                }

                if (repeated) {
                    ++missedKeys;
                }
                break;
            case 5:
                if (cursorSlot == -1) {
                    if (orderQueue.size > 0) {
                        cursorSlot = 0;
                    }
                } else if (cursorSlot < orderQueue.size - 1 && cursorSlot < maxSlots - 1) {
                    ++cursorSlot;
                    atEdge = false;
                } else {
                    atEdge = true;
                }

                if (selectedSlot != -1) {
                    selectedSlot = cursorSlot;
                }

                if (repeated) {
                    ++missedKeys;
                }
                break;
            case 8:
                if (isTimed && pendingUpgrades > 0) {
                    return 20;
                }

                // Pressing select on the order already picked up puts it down again.
                if (selectedSlot == cursorSlot) {
                    selectedSlot = -1;
                    break;
                }

                selectedSlot = cursorSlot;
                if (eventTimer != 0) {
                    showMessage((byte) 1, (byte) 15, (byte) 1);
                }
                break;
            case Canvas.KEY_POUND:
                if (!GameMIDletDINER.CHEATS_ON) {
                    break;
                }

                score = targetScore;
                endRound(true);
                return 15;
            case Canvas.KEY_STAR:
                if (!GameMIDletDINER.CHEATS_ON) {
                    break;
                }

                score = 0;
                endRound(true);
                return 15;
            case Canvas.KEY_NUM0:
                // Key 0 walks to button 4 only when nothing is picked up, hasFries is set and
                // blocked is clear.
                if (selectedSlot == -1 && hasFries != 0 && !blocked) {
                    queueAction(key, repeated);
                }
                break;
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
                if (selectedSlot != -1) {
                    break;
                }

                queueAction(key, repeated);
                break;
            case Canvas.KEY_NUM4:
                // While an order is picked up, a lane key serves it to that lane; otherwise the
                // key queues a walk. Lanes whose mode is 7 ignore their key.
                if (eventStep == 1 && targetLane != 0 && selectedSlot != -1 || lanes[0].mode == 7) {
                    break;
                }

                if (selectedSlot == -1 && actionCooldown <= 0) {
                    queueAction(key, repeated);
                    break;
                }

                selectStation(0, repeated);
                break;
            case Canvas.KEY_NUM5:
                // Same rule as key 4: during tutorial step 1 with an order picked up, only
                // targetLane's key can serve.
                if (eventStep == 1 && targetLane != 1 && selectedSlot != -1 || lanes[1].mode == 7) {
                    break;
                }

                if (selectedSlot == -1 && actionCooldown <= 0) {
                    queueAction(key, repeated);
                    break;
                }

                selectStation(1, repeated);
                break;
            case Canvas.KEY_NUM6:
                if (lanes[2].mode != 7) {
                    if (selectedSlot == -1 && actionCooldown <= 0) {
                        queueAction(key, repeated);
                        break;
                    }

                    selectStation(2, repeated);
                }
                break;
            case Canvas.KEY_NUM7:
                if (lanes[3].mode != 7) {
                    if (selectedSlot == -1 && actionCooldown <= 0) {
                        queueAction(key, repeated);
                        break;
                    }

                    selectStation(3, repeated);
                }
                break;
            case Canvas.KEY_NUM8:
                if (lanes[4].mode != 7) {
                    if (selectedSlot == -1 && actionCooldown <= 0) {
                        queueAction(key, repeated);
                        break;
                    }

                    selectStation(4, repeated);
                }
                break;
            case Canvas.KEY_NUM9:
                if (lanes[5].mode != 7) {
                    if (selectedSlot == -1 && actionCooldown <= 0) {
                        queueAction(key, repeated);
                        break;
                    }

                    selectStation(5, repeated);
                }
                break;
            default:
                break;
        }

        // After a second key-3 press, lastKey is cleared, so a third press starts a new pair
        // instead of counting as a repeat.
        if (repeated && key == Canvas.KEY_NUM3) {
            lastKey = -1;
        } else {
            lastKey = key;
        }

        lastKeyTime = System.currentTimeMillis();
        return 2;
    }

    /**
     * Turns a digit key into a target node in commandQueue and gives that node an 800 ms highlight
     * and one pending visit. Nothing is queued when the ring is full or the key maps to no node,
     * such as key 2 without hasCoffee.
     */
    public static void queueAction(int key, boolean repeated) {
        int next = queueWrite + 1;
        if (next >= commandQueue.length) {
            next = 0;
        }

        byte target = -2;
        if (next != queueRead) {
            // A pending tray hand-over is written first, so it comes before the new target. The
            // slot check below then confirms the new target still fits.
            if (serveCooldown != 0 && key != Canvas.KEY_NUM3) {
                commandQueue[queueWrite] = -2;
                queueWrite = (byte) next;
                ++next;
                if (next >= commandQueue.length) {
                    next = 0;
                }
            }

            serveCooldown = 0;
            if (next == queueRead) {
                return;
            }

            switch (key) {
                case Canvas.KEY_NUM0:
                    target = toolButtons[4].position;
                    break;
                case Canvas.KEY_NUM1:
                    target = toolButtons[0].position;
                    break;
                case Canvas.KEY_NUM2:
                    if (hasCoffee > 0) {
                        target = toolButtons[2].position;
                    }
                    break;
                case Canvas.KEY_NUM3:
                    // A second key-3 press within the window drops the tray's pending visit and
                    // goes to button 1 instead. serveCooldown was already cleared above, so no
                    // hand-over follows.
                    if (repeated && hasBurger > 0) {
                        itemCharges[toolButtons[3].position]--;
                        if (itemCharges[toolButtons[3].position] <= 0) {
                            itemCharges[toolButtons[3].position] = 0;
                            itemFlash[toolButtons[3].position] = 0;
                        }

                        target = toolButtons[1].position;
                        break;
                    }

                    // A single press goes to the tray. With hasBurger set, update queues a
                    // hand-over 1000 ms later unless another key writes it first.
                    target = toolButtons[3].position;
                    if (hasBurger != 0) {
                        serveCooldown = 1000;
                    }
                    break;
                case Canvas.KEY_NUM4:
                    target = resolveStationFrame(0);
                    break;
                case Canvas.KEY_NUM5:
                    target = resolveStationFrame(1);
                    break;
                case Canvas.KEY_NUM6:
                    target = resolveStationFrame(2);
                    break;
                case Canvas.KEY_NUM7:
                    target = resolveStationFrame(3);
                    break;
                case Canvas.KEY_NUM8:
                    target = resolveStationFrame(4);
                    break;
                case Canvas.KEY_NUM9:
                    target = resolveStationFrame(5);
                    break;
                default:
                    break;
            }

            if (target != -2) {
                // This method raises a node's pending visits to at most 1.
                if (itemCharges[target] < 1) {
                    itemCharges[target]++;
                }

                itemFlash[target] = 800;
                commandQueue[queueWrite] = target;
                queueWrite = (byte) next;
            }
        }
    }

    /**
     * Starts the next queued command once the walk queue has emptied. With none left, the cook
     * stands still and his walk animation resets.
     */
    public static void advanceQueue() {
        if (queueRead == queueWrite) {
            cursorDirection = 0;
            animationTick = 0;
            return;
        }

        blocked = false;
        PlayerSlot.chargeTimer = 0;
        queueMove(commandQueue[queueRead]);
        ++queueRead;
        if (queueRead >= commandQueue.length) {
            queueRead = 0;
        }
    }

    /**
     * Picks the customer column from the cursor's x against the aisle x values. The wide layout
     * returns 0 between aisles 0 and 1, 1 elsewhere left of aisle 2 and -1 right of it. The narrow
     * layout returns 0, 1 or 2.
     */
    public static int getLane(int node) {
        int lane;
        if (wideLayout) {
            if (slotPositions[cursorNode][0] > aisleX[0] && slotPositions[cursorNode][0] < aisleX[1]) {
                lane = 0;
            } else if (slotPositions[cursorNode][0] < aisleX[2]) {
                lane = 1;
            } else {
                lane = -1;
            }
        } else if (slotPositions[cursorNode][0] < aisleX[0]) {
            lane = 0;
        } else if (slotPositions[cursorNode][0] < aisleX[1]) {
            lane = 1;
        } else {
            lane = 2;
        }

        return lane;
    }

    /**
     * True when the lane at column lane and row (0 upper, 1 lower) exists and is in mode 0; column
     * -1 and empty nodes give false. Column 1, row 1 is node 8 + 1 + 3 = 12.
     */
    public static boolean canUse(int lane, int row) {
        if (lane == -1) {
            return false;
        }

        int station = findLaneIndex((byte) (8 + lane + 3 * row));
        if (station == -1) {
            return false;
        }

        return lanes[station].mode == 0;
    }

    /**
     * Plans a walk from cursorNode to node, ending with a -1 step that acts on arrival; -2 becomes
     * a walk to tray node 7 followed by a hand-over. Same-row nodes are reached directly.
     * processQueue moves vertically before horizontally, and row changes go through the nearest
     * aisle or node 14 depending on which lanes canUse reports.
     */
    public static void queueMove(int node) {
        if (node == -2) {
            enqueueSteps(new int[]{7, -2});
            return;
        }

        if (slotPositions[node][1] == slotPositions[cursorNode][1]) {
            enqueueSteps(new int[]{node, -1});
        } else {
            // Rows are changed through the aisle that gives the shortest walk
            int shortest = GameView.width;
            int aisle = 0;

            for (int index = 0; index < aisleX.length; ++index) {
                // Only a strictly shorter path replaces the current choice, so ties keep the lower
                // aisle. In the narrow layout at width 176, going from x 31 to x 147 costs 116
                // through either aisle, so aisle 0 is kept.
                int distance = GameView.absoluteValue(slotPositions[cursorNode][0] - aisleX[index])
                        + GameView.absoluteValue(aisleX[index] - slotPositions[node][0]);
                if (distance < shortest) {
                    shortest = distance;
                    aisle = index;
                }
            }

            // Aisle nodes are numbered past the end of slotPositions; processQueue reads them back
            // from aisleX.
            int aisleNode = aisle + slotPositions.length;
            // From the upper area (nodes up to 10), a lower lane is reached through the aisle only
            // when canUse reports the upper lane in the cook's column. Nodes past 13 are reached
            // through node 14.
            if (cursorNode <= 10) {
                if (node <= 10) {
                    enqueueSteps(new int[]{node, -1});
                } else if (node > 10 && node <= 13) {
                    if (canUse(getLane(cursorNode), 0)) {
                        enqueueSteps(new int[]{aisleNode, node, -1});
                    } else {
                        enqueueSteps(new int[]{node, -1});
                    }
                } else {
                    int lane = getLane(cursorNode);
                    if (!canUse(lane, 0) && !canUse(lane, 1)) {
                        enqueueSteps(new int[]{14, node, -1});
                    } else {
                        enqueueSteps(new int[]{aisleNode, 14, node, -1});
                    }
                }
            } else if (cursorNode > 10 && cursorNode <= 13) {
                if (node <= 10) {
                    if (canUse(getLane(cursorNode), 0)) {
                        enqueueSteps(new int[]{aisleNode, node, -1});
                    } else {
                        enqueueSteps(new int[]{node, -1});
                    }
                } else if (node > 10 && node <= 13) {
                    enqueueSteps(new int[]{node, -1});
                } else {
                    enqueueSteps(new int[]{aisleNode, 14, node, -1});
                }
            } else if (cursorNode == 15) {
                if (wideLayout) {
                    enqueueSteps(new int[]{node, -1});
                } else if (node <= 10) {
                    if (!canUse(0, 0) && !canUse(0, 1)) {
                        enqueueSteps(new int[]{node, -1});
                    } else {
                        enqueueSteps(new int[]{14, aisleNode, node, -1});
                    }
                } else if (canUse(0, 1)) {
                    enqueueSteps(new int[]{14, aisleNode, node, -1});
                } else {
                    enqueueSteps(new int[]{node, -1});
                }
            }
        }
    }

    /**
     * Adds a whole walk or none of it: the first loop confirms that every step fits before
     * queueHead, so the queue never holds half a path. With queueHead 0 and queueTail 48, a
     * three-step path would need cell 0 and is dropped. cursorNode becomes the second-to-last
     * step, the destination before the -1 or -2 marker.
     */
    public static void enqueueSteps(int[] steps) {
        int position = queueTail;

        for (int step = 0; step < steps.length; ++step) {
            ++position;
            if (position >= moveQueue.length) {
                position = 0;
            }

            if (position == queueHead) {
                return;
            }
        }

        cursorNode = (byte) steps[steps.length - 2];

        for (int step = 0; step < steps.length; ++step) {
            enqueueCommand(steps[step]);
        }
    }

    /**
     * Runs one frame using the real time since the last frame. A -1 timestamp (set by startLevel
     * and loadLevel) restarts timing, so the first frame after loading gets a delta of 1.
     */
    public static byte tick() {
        if (lastTickMillis == -1L) {
            lastTickMillis = System.currentTimeMillis();
        }

        long now = System.currentTimeMillis() + 1L;
        int delta = (int) (now - lastTickMillis);
        // A gap over 1500 ms counts as 1 ms, so timers do not jump, and the canvas's hideNotify is
        // called.
        if (delta > 1500) {
            delta = 1;
            canvas.hideNotify();
        }

        byte result = update(delta);
        lastTickMillis = now;
        return result;
    }

    /**
     * Advances the round by delta milliseconds and returns 13 to leave for the menu, 15 when the
     * round ended, and 2 otherwise. The steps run in order: end checks, the tutorial timer,
     * walking, lanes, display timers, stations and buttons, order spawning, the post-serve window,
     * and finally the patience of visible orders, which can remove them.
     */
    public static byte update(int delta) {
        lastDelta = delta;
        wasTicked = false;
        if (quitRequested) {
            SoundPlayer.stopPlayer();
            GameView.menuPause.selected = 0;
            return 13;
        }

        if (introPending) {
            introPending = false;
            flashTicks = 65;
        }

        if (flashTicks > 0) {
            --flashTicks;
        }

        // Timed rounds end as soon as lives reach 0, and endRound is called with true.
        if (isTimed) {
            if (lives == 0) {
                endRound(true);
                return 15;
            }
        } else if (allServed) {
            // Once all scripted orders are out, the round ends when nothing is left: no queued
            // orders, empty hands, no occupied lane and every lane state 0. It also ends after 10
            // s with no queued orders and no occupied lane, even if lane states are non-zero. Both
            // exits wait for eventTimer to be 0.
            boolean finished = true;
            boolean idle = true;
            if (orderQueue.size > 0) {
                finished = false;
                idle = false;
            } else {
                idleTime += delta;
            }

            if (finished) {
                for (int hand = 0; hand < pendingAction.length; ++hand) {
                    if (pendingAction[hand] != 0) {
                        finished = false;
                        break;
                    }
                }
            }

            if (finished || idle) {
                for (int lane = 0; lane < lanes.length; ++lane) {
                    if (lanes[lane].occupant != null) {
                        idle = false;
                        finished = false;
                        idleTime = 0;
                        break;
                    }

                    // A lane with a non-zero state stops the "finished" exit but not the 10 s idle
                    // exit.
                    if (lanes[lane].state != 0) {
                        finished = false;
                    }
                }
            }

            if (finished && eventTimer == 0 || idle && idleTime >= 10000 && eventTimer == 0) {
                endRound(score >= targetScore);
                return 15;
            }
        }

        if (eventTimer > 0) {
            eventTimer -= delta;
            if (eventTimer <= 0) {
                // The first tutorial timeout adds two fixed type-3 orders with one and two items,
                // puts the cursor on the first, and shows the first text of phase 1.
                if (tutorialStep == 0) {
                    tutorialStep = 1;
                    Ticket first = new Ticket((byte) 3, (byte) 1, new byte[]{1});
                    setItemTimers(first, (byte) 0);
                    orderQueue.add(first);
                    Ticket second = new Ticket((byte) 3, (byte) 2, new byte[]{1, 1});
                    setItemTimers(second, (byte) 0);
                    orderQueue.add(second);
                    cursorSlot = 0;
                    showMessage((byte) 0, (byte) 0, (byte) 1);
                    eventTimer = -1;
                } else if (tutorialStep == 1) {
                    if (eventStep == 2) {
                        showMessage((byte) 2, (byte) 15, (byte) 1);
                        eventTimer = -1;
                    } else {
                        tutorialStep = 2;
                        showMessage((byte) 0, (byte) 0, (byte) 0);
                    }
                } else {
                    eventTimer = 0;
                }
            }
        }

        elapsedTicks += delta;
        processQueue(delta);

        // Tutorial steps hold timers fixed every frame. Step 3 keeps targetLane's actionTimer at
        // 2000 and step 4 does the same for the other lanes. Step 5 pins any running cooking timer
        // at 5000, and steps 9 and 10 keep lanes 0 and 1 from dropping below 1000.
        for (int lane = 0; lane < laneCount; ++lane) {
            if (eventStep != 0) {
                if (eventStep == 3) {
                    if (lane == targetLane) {
                        lanes[lane].actionTimer = 2000;
                    }
                } else if (eventStep == 4) {
                    if (lane != targetLane) {
                        lanes[lane].actionTimer = 2000;
                    }
                } else if (eventStep == 5) {
                    if (laneTimers[lane] != 0) {
                        laneTimers[lane] = 5000;
                    }
                } else if (eventStep == 9 || eventStep == 10) {
                    if (lanes[0].actionTimer < 1000) {
                        lanes[0].actionTimer = 2000;
                    }

                    if (lanes[1].actionTimer < 1000) {
                        lanes[1].actionTimer = 2000;
                    }
                }
            }

            lanes[lane].update(delta);
            if (laneTimers[lane] != 0) {
                // When a lane timer runs out, the lane's node is reported to readyLaneNodes once
                // and the timer stays at 0.
                if (delta >= laneTimers[lane]) {
                    laneTimers[lane] = 0;
                    readyLaneNodes.add(new Integer(lanes[lane].position));
                } else {
                    laneTimers[lane] -= delta;
                }
            }
        }

        for (int bubble = 0; bubble < bubbleTimers.length; ++bubble) {
            if (bubbleTimers[bubble][0] > 0) {
                if (delta >= bubbleTimers[bubble][0]) {
                    bubbleTimers[bubble][0] = -1;
                } else {
                    bubbleTimers[bubble][0] -= delta;
                }
            }
        }

        for (int item = 0; item < itemFlash.length; ++item) {
            // -1 marks a flash that has ended, so it is not counted down again. paintPressMarks
            // still draws the press marks for it.
            if (itemFlash[item] != 0 && itemFlash[item] != -1) {
                if (delta >= itemFlash[item]) {
                    itemFlash[item] = -1;
                } else {
                    itemFlash[item] -= delta;
                }
            }
        }

        // When the tray window ends, the hand-over is queued. If the command ring is full, it
        // retries after 5 ms.
        if (serveCooldown != 0) {
            if (delta >= serveCooldown) {
                serveCooldown = 0;
                int next = queueWrite + 1;
                if (next >= commandQueue.length) {
                    next = 0;
                }

                if (next == queueRead) {
                    serveCooldown = 5;
                } else {
                    commandQueue[queueWrite] = -2;
                    queueWrite = (byte) next;
                }
            } else {
                serveCooldown -= delta;
            }
        }

        if (flashTimer != 0) {
            if (delta > flashTimer) {
                flashTimer = 0;
            } else {
                flashTimer -= delta;
            }
        }

        if (pulseTimer != 0) {
            if (delta > pulseTimer) {
                pulseTimer = 0;
            } else {
                pulseTimer -= delta;
            }
        }

        for (int station = 0; station < stationCount; ++station) {
            stations[station].update(delta);
        }

        for (int button = 0; button < toolButtons.length; ++button) {
            toolButtons[button].update(delta);
        }

        // When the bonus timer runs out, chargeTimer is taken from settingTriples at index hasFries *
        // 3 + 1.
        if (PlayerSlot.cooldownTimer != 0) {
            PlayerSlot.cooldownTimer -= delta;
            if (PlayerSlot.cooldownTimer <= 0) {
                PlayerSlot.cooldownTimer = 0;
                PlayerSlot.chargeTimer = GameTables.settingTriples[hasFries * 3 + 1];
            }
        }

        // Timed mode spawns on a fixed period from levelStats column 1.
        if (isTimed) {
            if (spawnTimer <= 0) {
                spawnTimer = GameTables.levelStats[GameView.stageIndex][GameView.boardIndex - 1][1];
                spawnCustomer();
            } else {
                spawnTimer -= delta;
            }
        } else if (nextOrderIndex < orderTimers.length) {
            orderTimers[nextOrderIndex] -= delta;
            if (orderTimers[nextOrderIndex] <= 0) {
                spawnCustomer();
            }
        } else if (eventTimer == 0) {
            allServed = true;
        }

        if (actionCooldown > 0) {
            if (delta >= actionCooldown) {
                actionCooldown = 0;
                lanes[selectedStation].release();
                selectedStation = -1;
            } else {
                actionCooldown -= delta;
            }
        }

        // Patience drains at a percentage of real time; delta 50 with a shrink percent of 80 gives
        // 40. The step is at least 1, so patience keeps draining even for tiny deltas.
        int patienceStep = delta * GameTables.shrinkPercents[bonusLevel] / 100;
        if (patienceStep == 0) {
            patienceStep = 1;
        }

        for (int slot = 0; slot < orderQueue.size && slot < maxSlots; ++slot) {
            Ticket ticket = (Ticket) orderQueue.get(slot);
            if (ticket.stepTimer != 0) {
                ticket.stepTimer -= patienceStep;
                // A stepTimer of 0 means no timer, so a countdown that lands exactly on 0 becomes
                // -1 and still counts as expired.
                if (ticket.stepTimer == 0) {
                    ticket.stepTimer = -1;
                }
            }

            if (slotTimers[slot] > 0) {
                if (slotTimers[slot] <= delta) {
                    slotTimers[slot] = 0;
                } else {
                    slotTimers[slot] -= delta;
                }
            }

            // An order on its last patience point keeps its level-2 alarm running, restarting it
            // each time it lapses.
            if (ticket.patience == 1 && slotTimers[slot] == 0) {
                slotTimers[slot] = 500;
                alarmLevel = 2;
            }

            if (ticket.stepTimer < 0) {
                // On expiry the ticket loses one patience point. This is skipped when timersFrozen
                // is set, or when the ticket is on its last point and currently picked up. The
                // timer then restarts from itemTable column 8.
                if (!timersFrozen && (ticket.patience != 1 || slot != selectedSlot)) {
                    ticket.losePatience(1);
                }

                slotTimers[slot] = 500;
                alarmLevel = 2;
                ticket.stepTimer = itemTable[ticket.type][8];
            }

            // A picked-up order is kept even at 0 patience until it is put down or served.
            if (ticket.patience <= 0 && selectedSlot != slot) {
                removeTicket(slot);
            }
        }

        return 2;
    }

    /**
     * Drops an expired order. The penalty comes from itemTable column 5, or for -1 from
     * categoryPenalties by level group of ten. For example, level 23 uses (23 - 1) / 10 = 2, a
     * penalty of 750. Timed mode also costs a life.
     */
    public static void removeTicket(int slot) {
        int penalty;
        if (itemTable[((Ticket) orderQueue.get(slot)).type][5] == -1) {
            penalty = -categoryPenalties[(GameView.boardIndex - 1) / 10];
        } else {
            penalty = -itemTable[((Ticket) orderQueue.get(slot)).type][5];
        }

        addScore(penalty);
        if (isTimed) {
            decreaseLives();
        }

        // Slots after the removed one shift down by one, so a later picked-up order and the cursor
        // move with it. A cursor left past the end is cleared.
        if (selectedSlot == slot) {
            selectedSlot = -1;
        } else if (selectedSlot > slot) {
            --selectedSlot;
            --cursorSlot;
        }

        slotTimers[slot] = 0;
        orderQueue.removeAt(slot);
        if (cursorSlot >= orderQueue.size) {
            cursorSlot = -1;
        }

        // Order slot n shows its floating text at node 16 + n, its place in the order row.
        showFloatingText((byte) (16 + slot), Integer.toString(penalty), "", (byte) 1);
        System.gc();
    }

    /**
     * Moves the cook along the walk queue using a pixel budget for this frame. The budget is about
     * walkSpeed * delta / 100; for example, walkSpeed 10 and delta 50 give 500 << 5 = 16000, /
     * 100 = 160, >> 5 = 5 pixels. One frame can pass through several queued nodes while budget is
     * left.
     */
    public static void processQueue(int delta) {
        if (queueHead != queueTail) {
            int budget = (walkSpeed * delta << 5) / 100 >> 5;
            do {
                // The step at queueHead is read without removing it, so a partial move resumes on
                // the next frame.
                byte node = moveQueue[queueHead];
                // -2 hands over what is carried, -1 uses the item at the reached node
                if (node == -2) {
                    cursorDirection = 0;
                    animationTick = 0;
                    boolean delivered = false;

                    // Hands holding action 0 or 1 keep their item; any other item is handed over,
                    // and action 3 first starts the cooking timer of the lane stored in its
                    // argument.
                    for (int hand = 0; hand < 2; ++hand) {
                        if (pendingAction[hand] != 1 && pendingAction[hand] != 0) {
                            if (pendingAction[hand] == 3) {
                                startCooking(pendingActionArg[hand]);
                            }

                            releaseStation(hand);
                            delivered = true;
                            if (eventTimer != 0) {
                                showMessage((byte) 12, (byte) 0, (byte) 1);
                            }
                        }
                    }

                    if (delivered) {
                        toggleFrame();
                    }

                    // The tray's pending visit from the key-3 press is used up here.
                    itemCharges[toolButtons[3].position]--;
                    if (itemCharges[toolButtons[3].position] <= 0) {
                        itemCharges[toolButtons[3].position] = 0;
                        itemFlash[toolButtons[3].position] = 0;
                    }

                    dequeueCommand();
                    advanceQueue();
                } else {
                    // -1 means "use the item at targetNode". Lanes are searched first, then
                    // stations, then tool buttons, and the first position match wins.
                    if (node == -1) {
                        cursorDirection = 0;
                        animationTick = 0;
                        boolean found = false;
                        int lane = 0;

                        while (lane < lanes.length) {
                            if (lanes[lane].position != targetNode) {
                                ++lane;
                                continue;
                            }

                            // A failed action drops every plan: marks, station claims, the tray
                            // window, the walk queue and the command queue are all emptied.
                            if (!lanes[lane].tryAction()) {
                                for (int item = 0; item < itemFlash.length; ++item) {
                                    itemFlash[item] = 0;
                                    itemCharges[item] = 0;
                                }

                                for (int assigned = 0; assigned < stationAssigned.length; ++assigned) {
                                    stationAssigned[assigned] = false;
                                }

                                serveCooldown = 0;
                                queueHead = queueTail;
                                queueWrite = queueRead;
                                return;
                            }

                            found = true;
                            break;
                        }

                        if (!found) {
                            for (int station = 0; station < stations.length; ++station) {
                                if (stations[station].position == targetNode) {
                                    if (!stations[station].tryAction()) {
                                        for (int item = 0; item < itemFlash.length; ++item) {
                                            itemFlash[item] = 0;
                                            itemCharges[item] = 0;
                                        }

                                        for (int assigned = 0; assigned < stationAssigned.length; ++assigned) {
                                            stationAssigned[assigned] = false;
                                        }

                                        serveCooldown = 0;
                                        queueHead = queueTail;
                                        queueWrite = queueRead;
                                        return;
                                    }

                                    found = true;
                                    break;
                                }
                            }
                        }

                        if (!found) {
                            for (int button = 0; button < toolButtons.length; ++button) {
                                if (toolButtons[button].position == targetNode) {
                                    if (!toolButtons[button].tryAction()) {
                                        for (int item = 0; item < itemFlash.length; ++item) {
                                            itemFlash[item] = 0;
                                            itemCharges[item] = 0;
                                        }

                                        for (int assigned = 0; assigned < stationAssigned.length; ++assigned) {
                                            stationAssigned[assigned] = false;
                                        }

                                        serveCooldown = 0;
                                        queueHead = queueTail;
                                        queueWrite = queueRead;
                                        return;
                                    }

                                    found = true;
                                    break;
                                }
                            }
                        }

                        if (found) {
                            // The tray's visits are used up by the -2 step instead, so they are
                            // skipped here.
                            if (targetNode != toolButtons[3].position) {
                                itemCharges[targetNode]--;
                                if (itemCharges[targetNode] <= 0) {
                                    itemCharges[targetNode] = 0;
                                    itemFlash[targetNode] = 0;
                                }
                            }

                            dequeueCommand();
                            advanceQueue();
                            return;
                        }

                        continue;
                    }

                    int dy;
                    int dx;
                    // Node numbers at or past slotPositions.length are aisles. Aisle n is at x
                    // aisleX[n - slotPositions.length], and walking to it changes only x.
                    if (node >= slotPositions.length) {
                        dy = 0;
                        dx = aisleX[node - slotPositions.length] - cursorX;
                    } else {
                        dx = slotPositions[node][0] - cursorX;
                        dy = slotPositions[node][1] - cursorY;
                        // A target that differs in both x and y is walked vertically first. A node
                        // leaves the queue only once x matches too, so the horizontal leg follows
                        // on the same node.
                        if (dx != 0 && dy != 0) {
                            dx = 0;
                        }
                    }

                    // Direction codes: 4 = right, 2 = left, 1 = down, 3 = up, 0 = standing.
                    // paintCook picks sprites by these values.
                    if (dx > 0) {
                        cursorDirection = 4;
                        animationTick += budget;
                    } else if (dx < 0) {
                        cursorDirection = 2;
                        animationTick += budget;
                    } else if (dy > 0) {
                        cursorDirection = 1;
                        animationTick += budget;
                    } else if (dy < 0) {
                        cursorDirection = 3;
                        animationTick += budget;
                    }

                    // Reaching the step spends part of the budget and lets the loop continue to
                    // the next step in the same frame.
                    if (budget >= GameView.absoluteValue(dx) + GameView.absoluteValue(dy)) {
                        cursorX += dx;
                        cursorY += dy;
                        targetNode = moveQueue[queueHead];
                        budget -= GameView.absoluteValue(dx) + GameView.absoluteValue(dy);
                        if (node >= slotPositions.length || slotPositions[node][0] - cursorX == 0) {
                            dequeueCommand();
                        }
                    } else {
                        if (dx < 0) {
                            cursorX -= budget;
                        } else if (dx > 0) {
                            cursorX += budget;
                        }

                        if (dy < 0) {
                            cursorY -= budget;
                        } else if (dy > 0) {
                            cursorY += budget;
                        }

                        budget = 0;
                    }
                }
            } while (budget > 0 && queueHead != queueTail);
            return;
        }

        advanceQueue();
    }

    /**
     * Puts an item in the first empty hand, and returns false when both hands are full. Actions 1
     * and 4 also mark nodes 0 and 7 busy until releaseStation clears them.
     */
    public static boolean claimStation(byte action, byte argument) {
        if (pendingAction[0] != 0 && pendingAction[1] != 0) {
            return false;
        }

        switch (action) {
            case 1:
                slotBusy[0] = true;
                break;
            case 4:
                slotBusy[7] = true;
                break;
            default:
                break;
        }

        if (pendingAction[0] == 0) {
            pendingAction[0] = action;
            pendingActionArg[0] = argument;
        } else if (pendingAction[1] == 0) {
            pendingAction[1] = action;
            pendingActionArg[1] = argument;
        }

        return true;
    }

    /**
     * Empties one hand and frees the node its action held busy; action 3 frees the busy flag of
     * the lane stored in its argument.
     */
    public static void releaseStation(int hand) {
        switch (pendingAction[hand]) {
            case 1:
                slotBusy[0] = false;
                break;
            case 3:
                if (findLaneIndex(pendingActionArg[hand]) != -1) {
                    slotBusy[8 + findLaneIndex(pendingActionArg[hand])] = false;
                }
                break;
            case 4:
                slotBusy[7] = false;
                break;
            default:
                break;
        }

        pendingAction[hand] = 0;
        pendingActionArg[hand] = -1;
    }

    /**
     * Starts the cooking timer of the lane at node, taking the time from GameTables.timeLimits at
     * customerCount. The node must belong to a lane that has an occupant, because the occupant's
     * tutorialFlag is read.
     */
    public static void startCooking(byte node) {
        int lane = findLaneIndex(node);
        laneTimers[lane] = GameTables.timeLimits[customerCount];
        if (lanes[lane].occupant.tutorialFlag != 0) {
            showMessage((byte) 5, (byte) -1, lanes[lane].occupant.tutorialFlag);
        }
    }

    /**
     * Appends one step. When the ring is full the step is dropped without notice, which is why
     * enqueueSteps checks for room first.
     */
    public static void enqueueCommand(int node) {
        int next = queueTail + 1;
        if (next == moveQueue.length) {
            next = 0;
        }

        if (next != queueHead) {
            moveQueue[queueTail] = (byte) node;
            queueTail = (byte) next;
        }
    }

    /**
     * Removes and returns the head step without checking for empty; the only caller runs while
     * queueHead != queueTail.
     */
    public static byte dequeueCommand() {
        byte node = moveQueue[queueHead];
        queueHead++;
        if (queueHead == moveQueue.length) {
            queueHead = 0;
        }
        return node;
    }

    /**
     * Returns itemTable column 1 for kind 1, column 2 for kind 5, and 0 for any other kind.
     */
    public static int getTimeFor(byte kind, byte type) {
        switch (kind) {
            case 1:
                return itemTable[type][1];
            case 5:
                return itemTable[type][2];
            default:
                return 0;
        }
    }

    /**
     * Searches the lanes by node and returns -1 when no lane sits there, for example at a station
     * node.
     */
    public static int findLaneIndex(byte node) {
        int index = -1;

        for (int lane = 0; lane < laneCount; ++lane) {
            if (node == lanes[lane].position) {
                index = lane;
                break;
            }
        }

        return index;
    }

    /**
     * Returns the start place of count items in a ring of columns places, from which the items
     * wrap around. It returns -1 when count exceeds columns, is 0, or is above 6. In a ring of 6,
     * one item starts at 0, two or three at 5, four or five at 4, and six at 3.
     */
    public static byte getFirstColumn(byte columns, byte count) {
        if (columns < count) {
            return -1;
        }

        switch (count) {
            case 1:
                return 0;
            case 2:
            case 3:
                return (byte) (columns - 1);
            case 4:
            case 5:
                return (byte) (columns - 2);
            case 6:
                return (byte) (columns - 3);
            default:
                return -1;
        }
    }

    public static void unloadImage(int imageId, int frame) {
        ImageCache.unloadImage(imageId, frame);
    }

    /**
     * Takes the frame from the upper 16 bits and the image id from the lower 16; (3 << 16) | 145
     * means image 145, frame 3.
     */
    public static Image getImage(int imageId) {
        return getImageFrame(imageId & 0xffff, imageId >> 16);
    }

    public static Image getImageFrame(int imageId, int frame) {
        return ImageCache.getImage(imageId, frame);
    }

    /**
     * Draws one frame of a strip image. The clip is set to one frame at the anchored position,
     * then the image is shifted so the wanted frame lies under it. Of the Graphics anchors,
     * HCENTER (1), RIGHT (8), VCENTER (2) and BOTTOM (32) are honoured. In a 4-frame vertical
     * strip 64 pixels high, frame 2 is drawn 32 pixels up. The clip is then reset to the full
     * screen.
     */
    public static void drawSprite(Image image, int x, int y, int frame, int frameCount, int anchor, boolean vertical, Graphics g) {
        int frameHeight;
        int frameWidth;
        if (vertical) {
            frameHeight = image.getHeight() / frameCount;
            frameWidth = image.getWidth();
        } else {
            frameHeight = image.getHeight();
            frameWidth = image.getWidth() / frameCount;
        }

        int drawX = x;
        int drawY = y;
        if ((anchor & 8) == 8) {
            drawX -= frameWidth;
        } else if ((anchor & 1) == 1) {
            drawX -= frameWidth >> 1;
        }

        if ((anchor & 32) == 32) {
            drawY -= frameHeight;
        } else if ((anchor & 2) == 2) {
            drawY -= frameHeight >> 1;
        }

        g.setClip(drawX, drawY, frameWidth, frameHeight);
        if (vertical) {
            drawY -= frame * frameHeight;
        } else {
            drawX -= frame * frameWidth;
        }

        g.drawImage(image, drawX, drawY, 20);
        g.setClip(0, 0, GameView.width, GameView.displayHeight);
    }

    /**
     * Draws a decimal string with the 10-frame digit strip in image 145, spacing digits 4 pixels
     * apart.
     */
    public static void drawNumber(String text, int x, int y, Graphics g) {
        int digitX = x;

        for (int index = 0; index < text.length(); ++index) {
            int digit = Character.digit(text.charAt(index), 10);
            drawSprite(getImage(145), digitX, y, digit, 10, 20, true, g);
            digitX += 4;
        }
    }

    /**
     * Saves the result. The other mode keeps the best score per level and marks the level solved
     * once bonusGoal is reached. textFits is set when the old best had already reached the bonus
     * goal. Timed mode only keeps a higher score per selected level.
     */
    public static void endRound(boolean won) {
        System.gc();
        if (!isTimed) {
            // bestScore keeps the previous best for this level before the update below can
            // overwrite it.
            bestScore = GameView.levelBestScores[GameView.boardIndex - 1];
            if (score >= bonusGoal) {
                GameView.expertReached[GameView.boardIndex - 1] = true;
            }

            if (score > GameView.levelBestScores[GameView.boardIndex - 1]) {
                if (GameView.levelBestScores[GameView.boardIndex - 1] >= bonusGoal) {
                    GameView.prevBestWasExpert = true;
                } else {
                    GameView.prevBestWasExpert = false;
                }

                GameView.levelBestScores[GameView.boardIndex - 1] = score;
            }

            GameMIDletDINER.saveSaveData();
        } else if (score >= GameView.timedBestScores[GameView.selectedLevel]) {
            GameView.timedBestScores[GameView.selectedLevel] = score;
            GameMIDletDINER.saveSaveData();
        }
    }

    /**
     * Adds points without letting score go below 0, then recomputes the bar. In timed mode,
     * reaching the target raises it by the next level's target, with boardIndex capped at 9, and
     * counts a pending upgrade unless hintShown. progress is (score - scoreOffset) * 45 /
     * scoreRange, at most 45: a score of 1200 in a range of 3000 gives 18.
     */
    public static void addScore(int points) {
        if (score + points < 0) {
            score = 0;
        } else {
            score += points;
        }

        if (isTimed && score >= targetScore) {
            if (GameView.boardIndex < 9) {
                ++GameView.boardIndex;
            }

            ++GameView.timedLevelNumber;
            targetScore += GameTables.levelStats[GameView.stageIndex][GameView.boardIndex - 1][0];
            scoreRange = targetScore - scoreOffset;
            if (!hintShown) {
                ++pendingUpgrades;
            }
        }

        progress = (score - scoreOffset) * 45 / scoreRange;
        if (progress > 45) {
            progress = 45;
        }

        needsRepaint = true;
    }

    /**
     * Scores one event. A repeat of the last event raises the combo; a new event, or event 5
     * outside timed mode, resets it. Timed mode pays two fifths of the table value. A base of 50
     * in timed mode becomes 20, and at combo 2 the floating text reads "+60" with the combo name
     * and " x3".
     */
    public static void onServe(byte event) {
        if (!isTimed && event == 5 || lastEvent != event) {
            lastEvent = event;
            resetCombo();
        } else {
            ++comboCount;
        }

        int points = GameTables.pointsByEvent[event];
        if (points == 0) {
            return;
        }

        if (isTimed) {
            points = points * 2 / 5;
        }

        String pointsText = new StringBuffer().append("+").append(Integer.toString(points + comboCount * points)).toString();
        String comboText;
        if (comboCount == 0) {
            comboText = " ";
        } else {
            String comboName = " ";
            switch (lastEvent) {
                case 0:
                    comboName = LanguageLoader.getString(95);
                    break;
                case 2:
                    comboName = LanguageLoader.getString(93);
                    break;
                case 3:
                    comboName = LanguageLoader.getString(92);
                    break;
                case 4:
                    comboName = LanguageLoader.getString(94);
                    break;
                default:
                    break;
            }
            comboText = new StringBuffer().append(comboName).append(" x").append(Integer.toString(comboCount + 1)).toString();
        }

        showFloatingText(targetNode, pointsText, comboText, (byte) 0);
        addScore(points + comboCount * points);
    }

    /**
     * Timed mode lowers the combo by activeCookers - 2, at least 1, without going below 0: with 4
     * cookers, a combo of 3 drops to 1. Otherwise the combo returns to 0.
     */
    public static void resetCombo() {
        if (isTimed) {
            int drop = activeCookers - 2;
            if (drop <= 0) {
                drop = 1;
            }

            comboCount -= drop;
            if (comboCount < 0) {
                comboCount = 0;
            }
        } else {
            comboCount = 0;
        }
    }

    /**
     * Alternates frameToggle between 1 and 2 and starts an 800 ms flashTimer.
     */
    public static void toggleFrame() {
        ++frameToggle;
        if (frameToggle >= 3) {
            frameToggle = 1;
        }

        flashTimer = 800;
    }

    /**
     * Sets the tutorial text for an event and advances the tutorial. eventTimer is set to -1
     * first, so even events that return early leave the message frozen, and some events then set a
     * positive timer for update to count down. In phase 0 each event has its own text and arrows.
     * In phase 1 an event acts only at its matching eventStep; events 2 and 13 share the tail.
     * Later phases show one closing text for 3 s.
     */
    public static void showMessage(byte event, byte target, byte flag) {
        String text;
        eventTimer = -1;
        resolved:
        {
            if (tutorialStep == 0) {
                switch (event) {
                    case 0:
                        text = LanguageLoader.getString(99);
                        // eventTargets lists the nodes to point an arrow at, ending with -1. draw
                        // stops at the first -1.
                        eventTargets[0] = -1;
                        break;
                    case 1:
                        text = LanguageLoader.getString(100);
                        eventTargets[0] = 8;
                        eventTargets[1] = 9;
                        eventTargets[2] = -1;
                        break;
                    case 2:
                        text = LanguageLoader.getString(101);
                        eventTargets[0] = -1;
                        break;
                    case 3:
                        text = LanguageLoader.getString(103);
                        eventTargets[0] = target;
                        eventTargets[1] = -1;
                        break;
                    case 4:
                        text = LanguageLoader.getString(102);
                        eventTargets[0] = target;
                        eventTargets[1] = -1;
                        break;
                    case 5:
                        text = LanguageLoader.getString(104);
                        eventTargets[0] = -1;
                        break;
                    case 6:
                        text = LanguageLoader.getString(105);
                        eventTargets[0] = -1;
                        break;
                    case 7:
                        text = LanguageLoader.getString(106);
                        eventStep = 15;
                        eventTargets[0] = -1;
                        break;
                    case 8:
                        text = LanguageLoader.getString(107);
                        eventStep = 0;
                        eventTargets[0] = -1;
                        break;
                    case 9:
                        text = LanguageLoader.getString(108);
                        eventTargets[0] = -1;
                        break;
                    case 10:
                        text = LanguageLoader.getString(110);
                        eventTargets[0] = -1;
                        break;
                    case 11:
                        text = LanguageLoader.getString(111);
                        eventTargets[0] = target;
                        eventTargets[1] = -1;
                        break;
                    case 12:
                        text = LanguageLoader.getString(112);
                        eventTargets[0] = -1;
                        eventTimer = 3000;
                        break;
                    case 13:
                        // Event 13 only records the lane just served into, with no new text.
                        targetLane = selectedStation;
                        return;
                    default:
                        text = "error";
                        break;
                }
            } else if (tutorialStep == 1) {
                switch (event) {
                    case 0:
                        text = LanguageLoader.getString(113);
                        eventTargets[0] = -1;
                        allServed = true;
                        break resolved;
                    case 1:
                        if (eventStep == 0) {
                            text = LanguageLoader.getString(114);
                            eventTargets[0] = -1;
                            eventStep = 1;
                            break resolved;
                        }
                        return;
                    case 2:
                        break;
                    case 3:
                        if (eventStep == 4) {
                            return;
                        }
                        if (eventStep == 5) {
                            text = LanguageLoader.getString(120);
                            eventTargets[0] = -1;
                            break resolved;
                        }
                        return;
                    case 4:
                        if (eventStep == 4) {
                            text = LanguageLoader.getString(118);
                        } else {
                            if (eventStep != 5) {
                                return;
                            }
                            text = LanguageLoader.getString(119);
                        }
                        eventTargets[0] = -1;
                        break resolved;
                    case 5:
                        if (eventStep == 4) {
                            lanes[0].actionTimer = 0;
                            lanes[1].actionTimer = 0;
                            eventStep = 5;
                        } else if (eventStep == 5) {
                            eventStep = 6;
                        }
                        return;
                    case 6:
                        if (eventStep == 6) {
                            eventStep = 7;
                            text = LanguageLoader.getString(121);
                            eventTargets[0] = -1;
                            break resolved;
                        }
                        return;
                    case 7:
                        if (eventStep == 7) {
                            eventStep = 8;
                            return;
                        }
                        if (eventStep == 8) {
                            eventStep = 9;
                            text = LanguageLoader.getString(122);
                            eventTargets[0] = -1;
                            break resolved;
                        }
                        return;
                    case 8:
                        if (eventStep == 9) {
                            eventStep = 10;
                            return;
                        }
                        if (eventStep == 10) {
                            text = LanguageLoader.getString(123);
                            lanes[0].actionTimer = 3000;
                            lanes[1].actionTimer = 3000;
                            eventStep = 11;
                            eventTargets[0] = -1;
                            break resolved;
                        }
                        return;
                    case 9:
                        if (eventStep == 11) {
                            text = LanguageLoader.getString(124);
                            eventTargets[1] = -1;
                            break resolved;
                        }
                        return;
                    case 10:
                        if (eventStep == 11) {
                            eventStep = 12;
                            return;
                        }
                        if (eventStep == 12) {
                            eventStep = 13;
                            text = LanguageLoader.getString(125);
                            eventTargets[0] = -1;
                            break resolved;
                        }
                        return;
                    case 11:
                        return;
                    case 12:
                        if (eventStep == 13) {
                            eventStep = 14;
                            return;
                        }
                        if (eventStep == 14) {
                            text = LanguageLoader.getString(126);
                            eventTargets[0] = -1;
                            eventTimer = 3000;
                            break resolved;
                        }
                        return;
                    case 13:
                        if (flag == 1) {
                            LanguageLoader.getString(115);
                            eventTargets[0] = -1;
                            break;
                        }
                        return;
                    default:
                        text = "";
                        break resolved;
                }

                // The shared tail moves step 1 to 2 with a 2500 ms text, step 2 to 3, and step 3
                // to 4, clearing targetLane's actionTimer.
                if (eventStep == 1) {
                    text = LanguageLoader.getString(116);
                    eventTimer = 2500;
                    eventTargets[0] = -1;
                    eventStep = 2;
                } else {
                    if (eventStep != 2) {
                        if (eventStep == 3) {
                            lanes[targetLane].actionTimer = 0;
                            eventStep = 4;
                        }
                        return;
                    }

                    text = LanguageLoader.getString(117);
                    eventTargets[0] = -1;
                    eventStep = 3;
                }
                eventTargets[0] = -1;
            } else {
                text = LanguageLoader.getString(127);
                eventTargets[0] = -1;
                eventTimer = 3000;
            }
        }

        message = text;
    }

    public static void increaseLives() {
        if (lives < maxLives) {
            ++lives;
        }
    }

    public static void decreaseLives() {
        if (lives > 0) {
            --lives;
        }
    }

    /**
     * With a positive amount, every visible order shows the level-1 alarm for 500 ms. Then each
     * visible order's update receives amount.
     */
    public static void tickTimers(int amount) {
        if (amount > 0) {
            for (int slot = 0; slot < orderQueue.size && slot < maxSlots; ++slot) {
                slotTimers[slot] = 500;
                alarmLevel = 1;
            }
        }

        for (int slot = 0; slot < orderQueue.size && slot < maxSlots; ++slot) {
            ((Ticket) orderQueue.get(slot)).update(amount);
        }
    }

    /**
     * slot is a node number whose position places the text, for example 16 + order slot. The text
     * lasts 1000 ms and rises 20 pixels as draw renders it.
     */
    public static void showFloatingText(byte slot, String line1, String line2, byte style) {
        bubbleTimers[slot][0] = 1000;
        bubbleTimers[slot][1] = style;
        bubbleTexts[slot][0] = line1;
        bubbleTexts[slot][1] = line2;
    }
}
