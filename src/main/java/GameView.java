/*
 * Runs every screen of the game on one full-screen canvas as a state machine keyed by savedState,
 * which also picks the row of the 25-row stateCommands table. Digit-pad keys, game actions and the
 * two soft keys (turned into the sentinels Integer.MIN_VALUE and Integer.MIN_VALUE + 1) go into a
 * six-slot ring buffer. The game thread in run() takes at most one key per pass, lets
 * mapKeyToAction choose the next state, lets updateAndGetState advance timers and slides, then
 * paints synchronously through flush. setState clears the queue, swaps the soft-key commands and
 * calls enterState to prepare the new screen. Most data is static and shared with GameLevel,
 * GameMIDletDINER and the menus, and drawing relies on initCommands, initMenus and computeLayout
 * having filled strings, commands, menus and clip heights.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView extends FullCanvas implements CommandListener, Runnable {
    /**
     * While true, commandAction and keyPressed drop input before it is queued and state 24 shows
     * the loading text; once it turns false, drawing state 24 switches straight to the briefing,
     * state 16.
     */
    public static boolean levelLoading = false;
    /**
     * Picks the medal drawn on the result screen when the score reached bonusGoal: image 158 when
     * true, 157 when false.
     */
    public static boolean prevBestWasExpert = false;
    /**
     * Asks drawState for a full repaint of the current screen, header and backdrop included; paint
     * clears it and redrawPanel after each frame in every state except 2, where the game draws
     * regardless of the flags.
     */
    public static boolean redraw = true;
    /**
     * Asks for a repaint of only the changing part of a screen, such as a list, scrolled text or
     * cursor, without redoing the header; most states skip drawing when both flags are false.
     */
    public static boolean redrawPanel = true;
    /**
     * Top of the list area as returned by drawHeader on the last full redraw; the list states
     * reuse it when only redrawPanel is set, because the header is not drawn again then.
     */
    public static short listStartY;
    /**
     * Indexed like levelBestScores; a true entry selects a different cell icon in the level picker
     * and shows the string-50 line under it.
     */
    public static boolean[] expertReached;
    /**
     * Shared generator behind randomInt, which picks the upgrade offers in enterState for state
     * 20.
     */
    public static Random random;
    /**
     * Best score per level, indexed 0 to 39 as boardIndex - 1, ten levels per world: -1 marks a
     * locked level, 0 an unlocked one, and the pickers print the score only when it is above 0,
     * showing placeholder string 55 otherwise.
     */
    public static int[] levelBestScores;
    /**
     * Best timed-mode scores indexed by subBoard, 0 to 11; a value of 0 or less shows the same
     * placeholder as an unscored level.
     */
    public static int[] timedBestScores;
    /**
     * World of the chosen level, 0 to 3; set to cursor / 10 in the level picker and to subBoard /
     * 3 in the timed picker, and used with stageIndex to index GameTables.layouts.
     */
    public static byte worldIndex;
    /**
     * Column chosen in the timed picker, subBoard % 3; state 20 reads
     * GameTables.layouts[worldIndex][stageIndex] with it.
     */
    public static byte stageIndex;
    /**
     * Level number counted from 1, so boardIndex - 1 indexes levelBestScores, levelWinTexts and
     * levelBriefings; after a won level the result screen raises it by one on FIRE, so it already
     * names the next level while that screen slides out.
     */
    public static byte boardIndex;
    /**
     * Copied from boardIndex whenever a level or timed round is picked.
     */
    public static byte timedLevelNumber;
    /**
     * Timed-mode choice as 3 · worldIndex + stageIndex, the same number as subBoard: subBoard 7
     * gives world 2, column 1 and 7 again.
     */
    public static byte selectedLevel;
    /**
     * Optional picture that fillBackground centres over the plain colour fill; null draws only the
     * colour.
     */
    public static Image bgImage = null;
    /**
     * Milliseconds of slide left on the result and briefing panels: it counts down from 1000 to 0
     * while the panel slides in, and after FIRE counts back up to 1000 before the next state is
     * chosen; keys are read only at 0.
     */
    public static int dialogDelay;
    /**
     * True while a panel slides in or waits for input; FIRE in state 15 or 16 clears it so
     * updateAndGetState runs the slide out.
     */
    public static boolean dialogSlidingIn;
    /**
     * Current screen, 0 to 24, used as the row of stateCommands; it is changed through setState so
     * the commands, the key queue and enterState stay in step.
     */
    public static byte savedState;
    /**
     * The MIDlet, used for the JAD property lookup in initCommands and for destroyApp on the exit
     * screen.
     */
    private GameMIDletDINER external;
    /**
     * Copies the value present when GameView is first loaded; a later change to
     * GameMIDletDINER.textFont is not seen here, while paint reads that field directly.
     */
    public static Font textFont = GameMIDletDINER.textFont;
    /**
     * Height of one text line in pixels; clip heights, scroll steps and text offsets are multiples
     * of it, and computeLayout divides by it, so it must be non-zero before that runs.
     */
    public static int linestep;
    /**
     * Six-slot ring buffer; keyQueueHead is the read position and keyQueueTail the write
     * position, and the queue is empty when they are equal.
     */
    private static int[] keyQueue;
    private static int keyQueueHead;
    private static int keyQueueTail;
    /**
     * Set only by updatePlacementPriorities; the soft-key commands themselves are built with
     * okPriority and backPriority.
     */
    public static int placementOkPriority;
    public static int placementBackPriority;
    /**
     * Divisor of the loading-bar fill in drawBar, so it starts at 1 and must stay non-zero.
     */
    public static int progressMax = 1;
    /**
     * Amount done on the loading bar; drawBar fills progressValue / progressMax of its length.
     */
    public static int progressValue;
    /**
     * Optional second line under the loading bar; null draws nothing there.
     */
    public static String loadingLabel = null;
    public static int pageCount = 2;
    /**
     * Canvas width in pixels, read once in the constructor; every layout position derives from it
     * and displayHeight.
     */
    public static int width;
    public static int displayHeight;
    /**
     * Half the width: the x of every centred title and of a world picture at rest.
     */
    public static int centerX;
    /**
     * Inner width of the menu panels, 22 px less than the screen; drawPanel adds a 1 px edge on
     * each side, which leaves 10 px of screen on either side.
     */
    public static int menuPanelWidth;
    /**
     * Height of the menu content panel; drawHeader places that panel at y 75, so on a 208 px
     * screen the 119 px panel ends at 194.
     */
    public static int menuPanelHeight;
    public static int panelWidth;
    /**
     * Height of the result, briefing and upgrade-text panels, 26 px more than menuPanelHeight.
     */
    public static int panelHeight;
    /**
     * View built most recently, set in the constructor.
     */
    public static GameView instance;
    /**
     * Game thread started by startGame; it runs run() at minimum priority.
     */
    public static Thread mThread;
    /**
     * Size of frame 0 of image 193, read in computeLayout; state 20 spaces its three offer icons
     * and sizes the highlight box with these two values.
     */
    private static int iconHeight;
    private static int iconWidth;
    /**
     * Raw code of the most recent press, stored before any remapping.
     */
    private int lastKeyCode = 0;
    /**
     * Set by a key on the splash, state 23; startGame then goes straight to the main menu instead
     * of the intro.
     */
    public boolean skipIntro;
    /**
     * Time of the previous updateAndGetState call; each call measures elapsed milliseconds from
     * it, and startGame sets it so the first measurement is small.
     */
    public static long lastFrameMs;
    /**
     * 0 until the intro starts, then its start time; while the game is paused in state 1 it holds
     * the elapsed intro time instead, as set by hideNotify and undone by keyPressed.
     */
    public static long introStartTime;
    /**
     * The main, help, options and pause lists are built in initMenus and reset to their first
     * entry by enterState whenever their state is entered.
     */
    public static MenuList menuMain;
    public static MenuList menuHelp;
    /**
     * Entries of the help list, filled in initCommands; state 4 compares the list's result with
     * these same strings by reference.
     */
    public static String[] helpItems = new String[4];
    /**
     * State that Back leaves help for: 3 when opened from the main menu, 13 from the pause menu.
     */
    public static byte helpReturnState;
    /**
     * Each scrolled text screen keeps four values: the window height rounded down to whole lines,
     * the wrapped text height, the largest scroll in lines, and the current scroll in lines. This
     * group serves the text of state 5.
     */
    public static short overviewClipHeight;
    public static short overviewTextHeight;
    public static short overviewSteps;
    public static short overviewScroll;
    /**
     * Same four values for the text of state 6.
     */
    public static short levelModeClipHeight;
    public static short levelModeTextHeight;
    public static short levelModeSteps;
    public static short levelModeScroll;
    /**
     * Same four values for the text of state 7.
     */
    public static short timedModeClipHeight;
    public static short timedModeTextHeight;
    public static short timedModeSteps;
    public static short timedModeScroll;
    /**
     * Back from state 8 returns here; within this class only the main menu sets it, to 3.
     */
    public static byte aboutReturnState;
    /**
     * Scroll values for the text of state 8.
     */
    public static short aboutClipHeight;
    public static short aboutTextHeight;
    public static short aboutSteps;
    public static short aboutScroll;
    public static MenuList menuOptions;
    /**
     * The two options entries; their strings depend on configValues[0] and are swapped as a pair
     * by initMenus, updateSoundLabels and toggleOption, because state 9 tells the entries apart by
     * which string instance the list returns.
     */
    public static String[] soundOptionItems = new String[2];
    /**
     * Screen that the options leave for: 3 when opened from the main menu, 13 from the pause menu.
     */
    public static byte optionsReturnState;
    /**
     * Scroll values for the text of state 11.
     */
    public static short controlsClipHeight;
    public static short controlsTextHeight;
    public static short controlsSteps;
    public static short controlsScroll;
    /**
     * Selected level in the level picker and the unlock screen, 0 to 39; cursor / 10 is its world
     * and cursor % 10 its cell in the row of ten.
     */
    public static byte cursor;
    /**
     * X centre of the world picture; it rests at centerX and, when the chosen world changes,
     * slides off one edge and in from the other.
     */
    public static int worldImageX;
    /**
     * Left edge at which the wide background image 179 is drawn, moved in updateAndGetState as a
     * parallax of worldImageX.
     */
    public static int backgroundX;
    /**
     * World whose picture is on screen, 0 to 3; it follows the chosen world one step per slide.
     */
    public static byte shownWorld;
    public static MenuList menuPause;
    public static MenuList menuCheat;
    /**
     * Time of the previous state-15 update, set on entry; the slide in and out is timed from it
     * rather than from lastFrameMs.
     */
    public static long resultFrameTime;
    /**
     * Same as resultFrameTime, for the briefing of state 16.
     */
    public static long briefingFrameTime;
    /**
     * Scroll values for the result and briefing text, shared by states 15 and 16 and rebuilt by
     * enterState on each entry.
     */
    public static short panelScroll;
    public static short panelSteps;
    public static short panelClipHeight;
    public static short panelTextHeight;
    /**
     * Selected entry in the timed picker, 0 to 11: subBoard / 3 is the world and subBoard % 3 the
     * column of three.
     */
    public static byte subBoard;
    /**
     * Scroll values for the offer description in state 20; upgradeTextHeight and upgradeSteps are
     * recomputed every time that text is drawn.
     */
    public static short upgradeClipHeight;
    public static short upgradeTextHeight;
    public static short upgradeSteps;
    public static short upgradeScroll;
    /**
     * The three offers: 0 to 5 index upgradeAvailable, 6 is the lane offer taken from the level
     * layout, and 7 marks an empty slot the cursor cannot reach.
     */
    public static byte[] upgradeChoices;
    /**
     * Slot under the highlight in state 20, 0 to 2.
     */
    public static byte upgradeCursor;
    /**
     * Milliseconds spent in state 22, which times the move to the new world after 3000, the rise
     * of its picture between 4000 and 6000 and the move to the briefing after 10000.
     */
    public static int unlockTime;
    public static byte unlockedWorld;

    /**
     * Soft-key commands per state: column 0 holds the Back-side command and column 1 the OK-side
     * one, and setState shows a blank placeholder for a null entry. commandAction turns a press of
     * column 0 into Integer.MIN_VALUE and of column 1 into Integer.MIN_VALUE + 1, and getCommand
     * turns them back.
     */
    public static final Command[][] stateCommands = new Command[25][2];
    /**
     * 1000 or 2000, chosen by initCommands from the JAD property; addCommand treats priority 1000
     * as the left soft key and 2000 as the right one.
     */
    public static int okPriority;
    public static int backPriority;
    public static Command menuCmd;
    public static Command backCmd;
    public static Command okCmd;
    public static Command cancelCmd;
    public static Command exit;
    /**
     * Untitled OK-side command of the text screens; the soft key still sends it, but none of those
     * states reacts to it.
     */
    public static Command emptyCmd;
    /**
     * Placeholders with a blank label for a side with no command; addCommand never stores them as
     * the current left or right command, so that soft key sends nothing.
     */
    public static Command blankLeftCmd;
    public static Command blankRightCmd;
    /**
     * Alias of the blank placeholder on the Back side, chosen in initCommands to match
     * backPriority.
     */
    public static Command blankBackCmd;
    public static Command blankOkCmd;
    /**
     * Scratch flags used while filling upgradeChoices in enterState; the index matches the offer
     * numbers 0 to 5.
     */
    public static boolean[] upgradeAvailable = new boolean[6];
    /**
     * Command the left soft key (key codes -6 and 6) sends; kept by addCommand and removeCommand
     * instead of the platform's command handling.
     */
    private Command currentLeftCmd = null;
    /**
     * Command the right soft key (key codes -7 and 7) sends.
     */
    private Command currentRightCmd = null;
    /**
     * Height of the soft-key row, one text line; drawButton fills this height.
     */
    public static short softKeyBarHeight;
    /**
     * Top of the soft-key row, one line above the bottom of the screen.
     */
    public static short footerY;
    /**
     * Set once the first intro logo has been drawn; the second logo is drawn only after that.
     */
    private static boolean isLoadLogo = false;

    /**
     * Picture of the loading screen, loaded from resource 195 on first use.
     */
    private Image loadingImage = null;
    /**
     * Splash image, loaded on the first negative splashFrame and drawn on later ones.
     */
    private Image logo = null;
    /**
     * Counts paint calls on the splash: the 40 negative values show the logo, then from 0 the
     * loading screen is redrawn on every tenth call; a key on state 23 resets it to 0.
     */
    public int splashFrame = -40;
    public static boolean GAME = false;
    /**
     * While vecStrings is set, keys 3 and 9 step messageIndex back and forth through it; stepping
     * onto the last entry clears messagePending and calls showMessage.
     */
    private static int messageIndex;
    private static boolean messagePending;
    private static Vector vecStrings;

    /**
     * Both values are always either 1000 or 2000, and they swap when placementEnabled is set.
     */
    public static void updatePlacementPriorities() {
        placementOkPriority = GameMIDletDINER.placementEnabled ? 2000 : 1000;
        placementBackPriority = GameMIDletDINER.placementEnabled ? 1000 : 2000;
    }

    /**
     * Layout values depend on the canvas size, so they are worked out once here; a 176 x 208
     * screen gives centerX 88, menuPanelWidth 154, menuPanelHeight 119 and panelHeight 145.
     */
    public GameView(GameMIDletDINER start) {
        // Keeps the MIDlet for the JAD lookup and for shutdown.
        this.external = start;
        // The key queue is static, so building a view also discards any keys still queued.
        keyQueue = new int[6];
        keyQueueHead = 0;
        keyQueueTail = 0;
        // Width and height are read once; every layout value below derives from them, so a later
        // size change is not followed.
        width = getWidth();
        displayHeight = getHeight();
        centerX = width >> 1;
        menuPanelWidth = width - 22;
        menuPanelHeight = displayHeight - 89;
        panelWidth = menuPanelWidth;
        panelHeight = displayHeight - 63;
        random = new Random();
        instance = this;
        // setCommandListener is overridden below with an empty body, so this registers nothing;
        // soft-key presses reach commandAction through keyPressed instead.
        setCommandListener(this);
    }

    /**
     * serviceRepaints waits until the queued paint has finished, so each pass of the game thread
     * draws its frame before it sleeps.
     */
    public void flush() {
        repaint();
        serviceRepaints();
    }

    public void paint(Graphics g) {
        // Any exception while drawing is swallowed and the rest of that frame is skipped.
        try {
            g.setFont(GameMIDletDINER.textFont);
            drawState(g);
            // Resets the clip because several states leave a smaller one set.
            g.setClip(0, 0, width, displayHeight);
            // Outside the game state both flags are cleared after one frame, so a screen draws
            // again only when input or updateAndGetState sets a flag; in state 2 they are left as
            // they are.
            if (savedState != 2 && (redraw || redrawPanel))
            {
                drawStateAlt(g);
            }
            if (savedState != 2) {
                redraw = false;
                redrawPanel = false;
            }
            // The pause overlay covers the frame just painted; the (*) hint matches keyPressed,
            // where the star key ends the pause.
            if (GameMIDletDINER.paused) {
                g.setColor(0x000000);
                g.setClip(0, 0, width, displayHeight);
                g.fillRect(0, 0, width, displayHeight);
                g.setColor(0xffffff);
                g.drawString(LanguageLoader.getString(1) + " (*)", width >> 1, displayHeight >> 1, Graphics.HCENTER | Graphics.TOP);
                return;
            }
            drawIdleState(g);
        } catch (Exception e) {
        }
    }

    public void drawStateAlt(Graphics g) {
    }

    public void commandAction(Command c, Displayable d) {
        // Soft keys are ignored while a level loads and on the splash.
        if (levelLoading || savedState == 23)
        {
            return;
        }
        int key = -1;
        // The command is matched against the current state's row; a command from any other row
        // maps to nothing and is dropped.
        if (stateCommands[savedState][0] == c) {
            key = Integer.MIN_VALUE;
        } else if (stateCommands[savedState][1] == c) {
            key = Integer.MIN_VALUE + 1;
        }
        if (key == -1) {
            return;
        }
        // Soft keys go through the same queue as other keys, so they are handled on the game
        // thread in press order.
        enqueueKey(key);
    }


    public void run() {
        // The loop has no exit of its own; an exception escaping a pass ends the thread.
        try {
            Thread.currentThread();
            // Each pass handles at most one queued key, advances the current state, then paints
            // and waits for that paint.
            do {
                processKeyQueue();
                updateState();
                flush();
                try {
                    // A 20 ms pause per pass, so the loop runs at most about 50 times a second.
                    Thread.sleep(20L);
                } catch (Exception _ex) {
                }
            } while (true);
        } catch (Exception _ex) {
        }
    }

    public void startGame() {
        // Paints the current state once before the game thread starts.
        flush();
        mThread = new Thread(this);
        mThread.setPriority(Thread.MIN_PRIORITY);
        mThread.start();
        // lastFrameMs is set here so the first elapsed time measured by updateAndGetState is
        // small.
        GameLevel.flashTicks = 65;
        lastFrameMs = System.currentTimeMillis();
        // If the intro state is already current, no new state is chosen here.
        if (savedState == 1) {
            return;
        }
        // Waits while another screen is in front, which hideNotify reports by setting suspended.
        while (GameMIDletDINER.instance.suspended) {
            try {
                Thread.sleep(50L);
            } catch (Exception _ex) {
            }
        }
        // A key on the splash set skipIntro, so the intro is skipped and sound 0x20002 starts as
        // it does when the intro ends in updateAndGetState.
        if (skipIntro) {
            SoundPlayer.stopPlayer();
            SoundPlayer.play(0x20002);
            setState((byte) 3);
        } else {
            setState((byte) 1);
        }
    }

    public void keyPressed(int keyCode) {
        try {
            // Any key on the splash restarts its frame counter at 0 and marks the intro to be
            // skipped.
            if (savedState == 23) {
                splashFrame = 0;
                skipIntro = true;
            }
            lastKeyCode = keyCode;
            // The star key only ends a pause; pausing comes from hideNotify. After that the star
            // code is still queued below like any other keypad key.
            if (keyCode == Canvas.KEY_STAR)
            {
                synchronized (GameMIDletDINER.syncLock) {
                    if (GameMIDletDINER.paused) {
                        GameMIDletDINER.paused = false;
                        ResourceManager.setPaused(false);
                        if (savedState == 1) {
                            // While paused, introStartTime held the elapsed intro time (hideNotify
                            // set it); subtracting it from the current time moves the intro start
                            // forward by the length of the pause.
                            introStartTime = System.currentTimeMillis() - introStartTime;
                            setState((byte) 1);
                        }
                        // Resuming on the main menu restarts sound 0x20002, because hideNotify
                        // stopped the player.
                        if (savedState == 3) {
                            SoundPlayer.stopPlayer();
                            SoundPlayer.play(0x20002);
                        }
                    }
                    redraw = true;
                }
            }
            // Nothing else is handled while the game stays paused.
            if (GameMIDletDINER.paused) {
                return;
            }
            // The message stepping runs before the loading and splash checks, so it works on every
            // screen.
            if (vecStrings != null) {
                if (keyCode == Canvas.KEY_NUM3 && messageIndex > 0) {
                    messageIndex--;
                    messagePending = true;
                }

                if (keyCode == Canvas.KEY_NUM9 && messageIndex < vecStrings.size() - 1) {
                    messageIndex++;
                    messagePending = true;
                    if (messageIndex == vecStrings.size() - 1) {
                        messagePending = false;
                        showMessage("end", false);
                    }
                }
            }
            // Keys pressed during loading or on the splash go no further.
            if (levelLoading) {
                return;
            }
            if (savedState == 23) {
                return;
            }
            Command c = null;
            // A soft key is sent to commandAction as the command currently on that side; with no
            // command there the key falls through to the conversion below.
            if (keyCode == -6 || keyCode == 6) {
                if (this.currentLeftCmd != null) {
                    c = this.currentLeftCmd;
                }
            } else if (keyCode == -7 || keyCode == 7) {
                if (this.currentRightCmd != null) {
                    c = this.currentRightCmd;
                }
            }
            if (c != null) {
                commandAction(c, this);
                return;
            }
            // On the alternate keypad the digit is remapped first, so the direction mapping in
            // mapKeyToAction sees the remapped digit.
            if (GameMIDletDINER.specialDevice) {
                keyCode = swapKeyCode(keyCode);
            }
            // Digits, # and * are queued as raw key codes (48 to 57, 35 and 42); any other key
            // becomes a game action such as UP or FIRE, whose small values never clash with those
            // codes.
            if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
                    || keyCode == Canvas.KEY_POUND
                    || keyCode == Canvas.KEY_STAR) {
            }
            else {
                keyCode = getGameAction(keyCode);
            }
            // getGameAction gives 0 for a key with no game action, and such keys are not queued.
            if (keyCode != 0) {
                enqueueKey(keyCode);
            }
        } catch (Exception _ex) {
        }
    }

    // Remaps number keys for the alternate keypad layout.
    private int swapKeyCode(int keyCode) {
        if (GameMIDletDINER.specialDevice) {
            // The table is not a plain swap: 0 and 2 trade places, 4 and 8 trade places, and 3, 7,
            // 5 and 9 rotate (3 to 7, 7 to 5, 5 to 9, 9 to 3); 1, 6, # and * pass through, so
            // pressing 5 yields KEY_NUM9.
            switch (keyCode) {
                case Canvas.KEY_NUM0:
                    keyCode = Canvas.KEY_NUM2;
                    break;

                case Canvas.KEY_NUM2:
                    keyCode = Canvas.KEY_NUM0;
                    break;

                case Canvas.KEY_NUM4:
                    keyCode = Canvas.KEY_NUM8;
                    break;

                case Canvas.KEY_NUM3:
                    keyCode = Canvas.KEY_NUM7;
                    break;

                case Canvas.KEY_NUM5:
                    keyCode = Canvas.KEY_NUM9;
                    break;

                case Canvas.KEY_NUM7:
                    keyCode = Canvas.KEY_NUM5;
                    break;

                case Canvas.KEY_NUM8:
                    keyCode = Canvas.KEY_NUM4;
                    break;

                case Canvas.KEY_NUM9:
                    keyCode = Canvas.KEY_NUM3;
                    break;

                default:
                    break;
            }
        }
        return keyCode;
    }

    /**
     * Works on small key numbers rather than Canvas key codes; for 3, 4, 5, 7, 8 and 9 it reverses
     * swapKeyCode (swapKeyCode turns 9 into 3 and this turns 3 back into 9), 0 becomes 2 as in
     * swapKeyCode, 33 becomes 99, and any other value, or any value with specialDevice off, comes
     * back unchanged.
     */
    public static int mapKeyCode(int keyCode) {
        if (GameMIDletDINER.specialDevice) {
            switch (keyCode) {
                case 0:
                    keyCode = 2;
                    break;

                case 3:
                    keyCode = 9;
                    break;

                case 4:
                    keyCode = 8;
                    break;

                case 5:
                    keyCode = 7;
                    break;

                case 7:
                    keyCode = 3;
                    break;

                case 8:
                    keyCode = 4;
                    break;

                case 9:
                    keyCode = 5;
                    break;

                case 33:
                    keyCode = 99;
                    break;

                default:
                    break;
            }
        }
        return keyCode;
    }

    public void keyReleased(int keyCode) {
        // Releases skip the queue and go straight to GameLevel on the event thread, and only while
        // a round is active in state 2; they get the same swap and game-action conversion as
        // presses so both ends of a press match.
        try {
            if (GameMIDletDINER.specialDevice) {
                keyCode = swapKeyCode(keyCode);
            }
            if (savedState == 2 && GameLevel.gameActive) {
                if ((keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) && keyCode != Canvas.KEY_POUND && keyCode != Canvas.KEY_STAR) {
                    keyCode = getGameAction(keyCode);
                }
                GameLevel.releaseKey(keyCode);
            }
        } catch (Exception _ex) {
        }
    }

    public void keyRepeated(int keyCode) {
        // Auto-repeat counts as fresh presses, so holding a key can fill the queue, after which
        // further repeats are dropped.
        keyPressed(keyCode);
    }

    // Ring buffer of six entries; the key is dropped when the buffer is full.
    private synchronized void enqueueKey(int keyCode) {
        // One slot always stays free so that full can be told from empty: with head 0 and tail 5,
        // (5 + 1) % 6 equals head and the key is dropped, so at most five keys wait.
        if ((keyQueueTail + 1) % keyQueue.length != keyQueueHead) {
            keyQueue[keyQueueTail] = keyCode;
            keyQueueTail = (keyQueueTail + 1) % keyQueue.length;
        }
    }

    /**
     * Called when the canvas is hidden: it pauses the game and sound once, and in state 1 it saves
     * the elapsed intro time in introStartTime so that keyPressed can restore it.
     */
    public void hideNotify() {
        // startGame waits while this flag is set, so it is raised before the lock is taken.
        GameMIDletDINER.instance.suspended = true;
        synchronized (GameMIDletDINER.syncLock) {
            // An active round is asked to quit.
            if (savedState == 2 && GameLevel.gameActive)
            {
                GameLevel.quitRequested = true;
            }
            if (!GameMIDletDINER.paused) {
                GameMIDletDINER.paused = true;
                ResourceManager.setPaused(true);
                SoundPlayer.stopPlayer();
                if (savedState == 1) {
                    introStartTime = System.currentTimeMillis() - introStartTime;
                    // enterState restarts the intro only when introStartTime is 0, so with the
                    // elapsed time stored just above the intro is not reset.
                    setState((byte) 1);
                }
            }
        }
    }

    public void showNotify() {
    }

    /**
     * Needs textFont, linestep, menuPanelWidth and menuPanelHeight already set; it also loads the
     * config so the sound option label matches the stored value.
     */
    public static void initMenus() {
        // The soft-key row is one line high at the bottom, so on a 208 px screen with 12 px lines
        // footerY is 196 and SLIDER_RANGE equals 12.
        softKeyBarHeight = (short) linestep;
        footerY = (short) (displayHeight - (softKeyBarHeight));
        GameLevel.SLIDER_RANGE = (short) (displayHeight - footerY);
        // Label widths plus 3 px are stored as bytes, which holds widths up to 124 px unchanged.
        GameLevel.menuLabelWidth = (byte) (textFont.stringWidth(LanguageLoader.getString(1)) + 3);
        GameLevel.okLabelWidth = (byte) (textFont.stringWidth(LanguageLoader.getString(3)) + 3);
        menuMain = new MenuList(11, menuPanelWidth - 2, menuPanelHeight - 8, textFont);
        menuHelp = new MenuList(11, menuPanelWidth - 2, menuPanelHeight, textFont);
        menuOptions = new MenuList(11, menuPanelWidth, menuPanelHeight - 8, textFont);
        menuPause = new MenuList(11, menuPanelWidth, linestep * 5, textFont);
        menuCheat = new MenuList(10, menuPanelWidth - 1, menuPanelHeight - 8, textFont);
        // State 3 maps each of these six strings to a screen by reference comparison, so it relies
        // on getString giving back the instances used here.
        menuMain.setItems(new String[]{LanguageLoader.getString(19),
            LanguageLoader.getString(20),
            LanguageLoader.getString(21),
            LanguageLoader.getString(22),
            LanguageLoader.getString(23),
            LanguageLoader.getString(6)});
        menuHelp.setItems(helpItems);
        // Loads the stored config so configValues[0] is current before the sound entries are
        // chosen.
        GameMIDletDINER.loadConfig();
        // The first entry, 33 or 34, leaves the options unchanged and the second, 35 or 36,
        // toggles the sound; which pair is shown follows configValues[0].
        if (GameMIDletDINER.configValues[0] == 1) {
            soundOptionItems[0] = LanguageLoader.getString(33);
            soundOptionItems[1] = LanguageLoader.getString(36);
        } else {
            soundOptionItems[0] = LanguageLoader.getString(34);
            soundOptionItems[1] = LanguageLoader.getString(35);
        }
        // With CHEATS_ON the pause list gets a fifth entry that leads to the cheat list, state 14.
        if (GameMIDletDINER.CHEATS_ON) {
            menuOptions.setItems(soundOptionItems);

            menuPause.setItems(new String[]{
                LanguageLoader.getString(27),
                LanguageLoader.getString(22),
                LanguageLoader.getString(21),
                LanguageLoader.getString(26),
                LanguageLoader.getString(28)});
        } else {
            menuOptions.setItems(soundOptionItems);

            menuPause.setItems(new String[]{
                LanguageLoader.getString(27),
                LanguageLoader.getString(22),
                LanguageLoader.getString(21),
                LanguageLoader.getString(26)});
        }
        if (GameMIDletDINER.CHEATS_ON) {
            // The third entry is a literal and state 14 compares with the same literal; equal
            // string literals are the same interned instance in Java, so the reference test can
            // match when the list returns the item it was given.
            menuCheat.setItems(new String[]{LanguageLoader.getString(29), LanguageLoader.getString(30), "Unlock all levels"});
        }
    }

    public void initCommands() {

        // Blank placeholders pinned to the left (1000) and right (2000) positions that addCommand
        // uses.
        blankLeftCmd = new Command(" ", Command.SCREEN, 1000);
        blankRightCmd = new Command(" ", Command.SCREEN, 2000);

        // JAD_SK_PLACEMENT picks the soft-key layout; a missing property counts as 0.
        String jad = external.getAppProperty("JAD_SK_PLACEMENT");
        if (jad == null) {
            jad = "0";
        }
        String key = jad.trim().toLowerCase();
        // A value of 0 after trimming puts OK on the left and Back on the right; any other value
        // swaps them, and the blank placeholders follow the same sides.
        if (key.equals("0"))
        {
            okPriority = 1000;
            backPriority = 2000;
            blankBackCmd = blankLeftCmd;
            blankOkCmd = blankRightCmd;
        } else {
            okPriority = 2000;
            backPriority = 1000;
            blankBackCmd = blankRightCmd;
            blankOkCmd = blankLeftCmd;
        }


        // Every OK-side command shares okPriority and every Back-side one backPriority, which is
        // how addCommand decides which soft key fires it.
        menuCmd = new Command(LanguageLoader.getString(1), Command.SCREEN, okPriority);
        backCmd = new Command(LanguageLoader.getString(2), Command.SCREEN, backPriority);
        okCmd = new Command(LanguageLoader.getString(3), Command.SCREEN, okPriority);
        cancelCmd = new Command(LanguageLoader.getString(4), Command.SCREEN, backPriority);
        exit = new Command(LanguageLoader.getString(5), Command.SCREEN, backPriority);
        emptyCmd = new Command("", Command.SCREEN, okPriority);

        // States without entries keep null in both columns and show blank placeholders; the game
        // state has only the menu command on the OK side.
        stateCommands[2][1] = menuCmd;
        stateCommands[3][1] = okCmd;
        stateCommands[4][1] = okCmd;
        stateCommands[4][0] = backCmd;
        // initMenus passes this array to menuHelp.setItems, and state 4 compares the list's
        // results with these same strings.
        helpItems[0] = LanguageLoader.getString(38);
        helpItems[1] = LanguageLoader.getString(18);
        helpItems[2] = LanguageLoader.getString(19);
        helpItems[3] = LanguageLoader.getString(20);
        // The text screens 5 to 8 and 11 get Back plus the untitled emptyCmd on the OK side.
        stateCommands[5][1] = emptyCmd;
        stateCommands[5][0] = backCmd;
        stateCommands[6][1] = emptyCmd;
        stateCommands[6][0] = backCmd;
        stateCommands[7][1] = emptyCmd;
        stateCommands[7][0] = backCmd;
        stateCommands[8][1] = emptyCmd;
        stateCommands[8][0] = backCmd;
        stateCommands[9][1] = okCmd;
        stateCommands[10][1] = okCmd;
        stateCommands[10][0] = backCmd;
        stateCommands[21][1] = okCmd;
        stateCommands[21][0] = backCmd;
        stateCommands[11][1] = emptyCmd;
        stateCommands[11][0] = backCmd;
        stateCommands[12][1] = okCmd;
        stateCommands[12][0] = backCmd;
        stateCommands[13][1] = okCmd;
        stateCommands[13][0] = backCmd;
        stateCommands[15][1] = okCmd;
        stateCommands[16][1] = okCmd;
        stateCommands[17][1] = okCmd;
        stateCommands[17][0] = backCmd;
        stateCommands[20][1] = okCmd;
        stateCommands[20][0] = backCmd;
        // The cheat list gets soft keys only when CHEATS_ON is set.
        if (GameMIDletDINER.CHEATS_ON) {
            stateCommands[14][1] = okCmd;
            stateCommands[14][0] = backCmd;
        }
    }

    /**
     * Turns the two soft-key sentinels back into the command of that column for the given state
     * and gives null for any ordinary key, so mapKeyToAction can check both in one step; each
     * sentinel lookup is also printed to standard output.
     */
    public static Command getCommand(int s, byte state) {
        if (s == Integer.MIN_VALUE) {
            System.out.println("getCommand 1 " + state);
            return stateCommands[state][0];
        }
        if (s == Integer.MIN_VALUE + 1) {
            System.out.println("getCommand 2 " + state);
            return stateCommands[state][1];
        }

        return null;
    }

    public void setState(byte state) {
        // Clears the queue under the same monitor that enqueueKey holds, so keys pressed for the
        // old screen are not applied to the new one.
        synchronized (this) {
            keyQueueHead = 0;
            keyQueueTail = 0;
        }
        // The old row's commands, or the placeholders that stood in for them, are removed before
        // savedState changes, since the row is found through savedState.
        Command c = stateCommands[savedState][0];
        if (c != null) {
            removeCommand(c);
        } else
            removeCommand(blankBackCmd);
        Command c2 = stateCommands[savedState][1];
        if (c2 != null) {
            removeCommand(c2);
        } else
            removeCommand(blankOkCmd);
        savedState = state;
        // A null slot gets the blank placeholder for that side, so each side always has something
        // registered.
        c = stateCommands[savedState][0];
        if (c != null) {
            addCommand(c);
        } else {
            addCommand(blankBackCmd);
        }
        c2 = stateCommands[savedState][1];
        if (c2 != null) {
            addCommand(c2);
        } else {
            addCommand(blankOkCmd);
        }
        // enterState runs after the commands are in place and before the synchronous paint, so the
        // first frame of the new screen sees its prepared values.
        enterState();
        flush();
        // Set after the paint so the next pass of the game thread draws the new screen in full
        // once more.
        redraw = true;
    }

    private void enterState() {
        System.out.println("mDelegate = " + savedState);
        switch (savedState) {
            case 1:
                // An introStartTime of 0 means the intro has not started yet, so returning to
                // state 1 after a pause does not restart it.
                if (introStartTime == 0L) {
                    // The game thread already runs state 1, so the intro start time is set first.
                    introStartTime = System.currentTimeMillis();
                    IntroAnimation.reset();
                    GameMIDletDINER.loadConfig();
                    SoundPlayer.setEnabled(GameMIDletDINER.configValues[0] != 0);
                    SoundPlayer.play(0x20001);
                    IntroAnimation.start(3250);
                }
                break;
            case 2:
                // Entering the game restarts the flash counter, clears any quit request left by
                // hideNotify, and puts lastTickMillis 1 ms in the past so the first tick sees time
                // pass.
                GameLevel.flashTicks = 65;
                GameLevel.quitRequested = false;
                GameLevel.lastTickMillis = System.currentTimeMillis() - 1L;
                // Image 197, drawn above the result and briefing panels, is released while
                // playing.
                GameLevel.unloadImage(197, 0);
                System.gc();
                break;
            case 3:
                // Each list opens on its first entry, scrolled to the top.
                menuMain.selected = 0;
                menuMain.top = 0;
                break;

            case 4:
                menuHelp.selected = 0;
                menuHelp.top = 0;
                break;

            case 9:
                menuOptions.selected = 0;
                menuOptions.top = 0;
                break;


            case 12:
                // The cursor starts on the last level of the unbroken run of unlocked levels from
                // level 0: with entries 5, 0, -1 it stops at 1, and with every level unlocked at
                // 39.
                cursor = 0;
                while (cursor < 39 && levelBestScores[cursor + 1] != -1) {
                    cursor++;
                }
                // The picture starts centred for the cursor's world; backgroundX starts at 0 and
                // the first update moves it to that world's parallax offset.
                worldImageX = centerX;
                backgroundX = 0;
                shownWorld = (byte) (cursor / 10);
                break;

            case 13:
                menuPause.selected = 0;
                menuPause.top = 0;
                break;

            case 15: {
                SoundPlayer.stopPlayer();
                // The result panel starts off screen, with dialogDelay 1000 and sliding in.
                panelScroll = 0;
                dialogDelay = 1000;
                dialogSlidingIn = true;
                resultFrameTime = System.currentTimeMillis();
                String text;
                // The text measured here is the one state 15 draws, win text or string 211, so
                // panelSteps matches its scroll range.
                if (GameLevel.score >= GameLevel.targetScore) {
                    text = GameTables.levelWinTexts[boardIndex - 1];
                } else {
                    text = LanguageLoader.getString(211);
                }
                // Steps are whole lines beyond the window, rounded down: 10 lines of 12 px in an
                // 84 px window give (120 - 84) / 12 = 3.
                panelTextHeight = (short) (GameMIDletDINER.wrapText(text, panelWidth - 5 - 8).length * linestep);
                panelSteps = (short) ((panelTextHeight - panelClipHeight) / linestep);
                // A short text gives a negative value, which becomes 0 so DOWN cannot scroll.
                if (panelSteps < 0) {
                    panelSteps = 0;
                }
                break;
            }
            case 16: {
                panelScroll = 0;
                dialogDelay = 1000;
                dialogSlidingIn = true;
                // GameLevel.loadImages runs here, before the briefing is first drawn.
                GameLevel.loadImages();
                briefingFrameTime = System.currentTimeMillis();
                // Timed mode shows its own text in a taller clip, as the briefing's drawing does.
                String briefing = GameLevel.isTimed ? LanguageLoader.getString(128) : GameTables.levelBriefings[boardIndex - 1];
                int clip = GameLevel.isTimed ? (panelHeight - 25) / linestep * linestep : panelClipHeight;
                panelTextHeight = (short) (GameMIDletDINER.wrapText(briefing, panelWidth - 8).length * linestep);
                panelSteps = (short) ((panelTextHeight - clip) / linestep);
                // Here a partial last line counts as one more step: a 125 px text in an 84 px
                // window gives 41 / 12 = 3 with 5 px left over, so 4.
                if ((panelTextHeight - clip) % linestep > 0) {
                    panelSteps++;
                }
                if (panelSteps < 0) {
                    panelSteps = 0;
                }
                SoundPlayer.stopPlayer();
                break;
            }
            case 17:
                // The timed picker always opens on its first entry with world 0 shown.
                subBoard = 0;
                worldImageX = centerX;
                backgroundX = 0;
                shownWorld = 0;
                break;

            case 20: {
                // Builds the three offers that state 20 shows and applies.
                upgradeCursor = 0;
                if (upgradeChoices == null) {
                    upgradeChoices = new byte[3];
                }
                for (int idx = 0; idx < upgradeAvailable.length; idx++) {
                    upgradeAvailable[idx] = false;
                }
                int chosen = 0;
                int pending = 0;
                // Layout entries 7 to 11 list lane slots and end at -1; the first lane in mode 7
                // fills slot 0 with offer 6, and pending becomes layout entry 6 less that lane's
                // position counted from 1.
                for (int idx = 0; idx < 5; idx++) {
                    int slot = GameTables.layouts[worldIndex][stageIndex][7 + idx];
                    if (slot == -1) {
                        break;
                    }
                    if (GameLevel.lanes[slot].mode == 7) {
                        upgradeChoices[0] = 6;
                        chosen = 1;
                        pending = GameTables.layouts[worldIndex][stageIndex][6] - (idx + 1);
                        break;
                    }
                }
                // An upgrade is offered while its current level is below the last index of its
                // table.
                int available = 0;
                if (GameLevel.customerCount < GameTables.timeLimits.length - 1) {
                    upgradeAvailable[0] = true;
                    available++;
                }
                if (GameLevel.tierIndex < GameTables.growPercents.length - 1) {
                    upgradeAvailable[1] = true;
                    available++;
                }
                if (GameLevel.pickupCount < GameTables.mildShrinkPercents.length - 1) {
                    upgradeAvailable[2] = true;
                    available++;
                }
                // The hasFries table has three values per tier and the hasBurger table two, so their
                // highest tier is worked out differently from the others.
                if (GameLevel.hasFries < GameTables.settingTriples.length / 3 - 2) {
                    upgradeAvailable[3] = true;
                    available++;
                }
                if (GameLevel.hasBurger < GameTables.thresholdPairs.length / 2 - 1) {
                    upgradeAvailable[4] = true;
                    available++;
                }
                if (GameLevel.bonusLevel < GameTables.shrinkPercents.length - 1) {
                    upgradeAvailable[5] = true;
                    available++;
                }
                // Pick random distinct upgrades until the choice slots are filled.
                while (available > 0 && chosen < upgradeChoices.length) {
                    int pick = randomInt(upgradeAvailable.length);
                    if (upgradeAvailable[pick]) {
                        upgradeChoices[chosen] = (byte) pick;
                        upgradeAvailable[pick] = false;
                        chosen++;
                        available--;
                    }
                }
                // When exactly one choice is left in total, hintShown is set and pendingUpgrades is
                // limited to 1.
                if (chosen + pending == 1) {
                    GameLevel.hintShown = true;
                    if (GameLevel.pendingUpgrades > 1) {
                        GameLevel.pendingUpgrades = 1;
                    }
                }
                // Unused slots get 7, which draws nothing and stops the cursor in mapKeyToAction.
                for (; chosen < upgradeChoices.length; chosen++) {
                    upgradeChoices[chosen] = 7;
                }
                break;
            }

            case 22:
                // boardIndex was already raised past the cleared level in state 15, so boardIndex
                // - 2 is that level's index: clearing level 10 raises boardIndex to 11, the cursor
                // lands on 9 in world 0 and unlockedWorld becomes 1.
                cursor = (byte) (boardIndex - 2);
                worldImageX = centerX;
                backgroundX = 0;
                shownWorld = (byte) ((boardIndex - 2) / 10);
                // unlockedWorld is one past the current world; state 22 compares it with
                // shownWorld to know when the next world's animation should play.
                unlockedWorld = (byte) (shownWorld + 1);
                // unlockTime drives the whole unlock sequence in updateAndGetState.
                unlockTime = 0;
                break;

            case 23:
                repaint();
                break;

            default:
                break;
        }
    }

    public void processKeyQueue() {
        // Takes at most one key per pass; the rest wait for later passes.
        if (keyQueueHead != keyQueueTail) {
            int keyCode = keyQueue[keyQueueHead];
            keyQueueHead = (keyQueueHead + 1) % keyQueue.length;
            // mapKeyToAction may change screen data as it runs; it returns the wanted state, and
            // -1 or the current state means no switch.
            byte nextState = mapKeyToAction(keyCode);
            if (nextState != -1 && nextState != savedState) {
                setState(nextState);
            }
        }
    }

    public void updateState() {
        // Runs on every pass whether or not a key came in; a different result switches the screen.
        byte nextState = updateAndGetState();
        if (nextState != savedState) {
            setState(nextState);
        }
    }

    public void addCommand(Command cmd) {
        // Overrides Canvas.addCommand without calling it, so commands are tracked only in these
        // two fields; priority 1000 is the left soft key and 2000 the right one, and other
        // priorities are ignored.
        if (cmd != null) {
            int p = cmd.getPriority();
            if (p == 1000 && cmd != blankLeftCmd) {
                this.currentLeftCmd = cmd;
            } else if (p == 2000 && cmd != blankRightCmd) {
                this.currentRightCmd = cmd;
            }
            repaint();
        }
    }

    public void removeCommand(Command c) {
        // A side is cleared only if it currently holds this command, so removing one command
        // leaves the other side untouched.
        if (this.currentLeftCmd == c) {
            this.currentLeftCmd = null;
        }
        if (this.currentRightCmd == c) {
            this.currentRightCmd = null;
        }
        repaint();
    }

    /**
     * Overrides the platform method with an empty body, so no listener is registered; keyPressed
     * forwards soft keys to commandAction itself.
     */
    public void setCommandListener(CommandListener c) {
    }

    public static void drawButton(Graphics g, boolean atLeft, String text, int row, int textWidth, boolean isBig) {
        // Two extra pixels of width keep the text off the edges: a 30 px label on the right of a
        // 176 px screen gives a 32 px button at x 143.
        int buttonWidth = textWidth + 2;
        // atLeft puts the button at the left edge; otherwise its right edge sits one pixel from the
        // screen edge.
        int x = atLeft ? 1 : width - (1 + buttonWidth);
        if (isBig) {
            GameMIDletDINER.fillGradient(g, true, x, row, buttonWidth, softKeyBarHeight, 0xFF8953, 0xFF8953, 0, 1, 0);
        }
        g.setColor(0x000000);
        drawCenteredText(text, x + buttonWidth / 2, row, Graphics.HCENTER | Graphics.TOP, g, false);
    }

    public void drawBar(Graphics g, int x, int y, int length, int height) {
        // The corner arc equals the bar height.
        int h = height;
        g.setColor(0x222299);
        g.fillRoundRect(x - 1, y - 1, length + 2, height + 2, h, h);
        // The fill is progressValue / progressMax of the bar: 3 of 10 over 156 px gives 46 px, and
        // both rectangles stick out 1 px on each side.
        int l = progressValue * length / progressMax;
        g.setColor(0xF2B700);
        g.fillRoundRect(x - 1, y - 1, l + 2, height + 2, h, h);
        // The caption sits 5 px under the bar and the optional label one font height below that.
        g.drawString(LanguageLoader.getString(98), width / 2, y + height + 5, Graphics.HCENTER | Graphics.TOP);

        if (loadingLabel != null) {
            g.drawString(loadingLabel, width >> 1, y + height + g.getFont().getHeight() + 5, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Draws the screen for savedState; most cases repaint only when redraw or redrawPanel asks,
     * leaving the previous frame on screen otherwise.
     */
    private void drawState(Graphics g) {
        switch (savedState) {
            case 0:
            case 23:
                // Negative frames show the logo; the first such frame only loads it, so it appears
                // from the next frame on.
                if (splashFrame < 0) {
                    if (logo == null) {
                        try {
                            logo = Image.createImage("/cmcc_60.png");
                        } catch (Exception e) {
                        }
                    } else {
                        g.drawImage(logo, width / 2, displayHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    }
                } else if (splashFrame % 10 == 0) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, width, displayHeight);
                    if (loadingImage == null) {
                        loadingImage = ResourceManager.loadImage(195, 0);
                    }
                    if (loadingImage != null) {
                        // The bar lies 10 px below the point half the screen plus half the image
                        // down, and the image is centred in the space above it: with a 208 px
                        // screen and a 60 px image the bar is at 144 and the image top at 42.
                        int barY = (displayHeight + loadingImage.getHeight() >> 1) + 10;
                        g.drawImage(loadingImage, width >> 1, barY - loadingImage.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
                        drawBar(g, 10, barY, width - 20, 10);
                    }
                }
                // The counter advances on every paint, drawn or not.
                splashFrame++;
                return;

            case 1:
                // The intro animation comes first; without it the first logo shows for 2.5 s after
                // introStartTime and then the second, which appears only if the first was drawn.
                g.setColor(0x000000);
                g.fillRect(0, 0, width, displayHeight);
                if (IntroAnimation.image != null) {
                    IntroAnimation.draw(g);
                    break;
                }
                if (System.currentTimeMillis() - introStartTime < 2500L) {
                    g.drawImage(GameLevel.getImageFrame(159, 0), centerX, displayHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    isLoadLogo = true;
                    break;
                }
                if (isLoadLogo) {
                    g.drawImage(GameLevel.getImageFrame(160, 0), centerX, displayHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;

            case 2:
                // The game draws itself every frame, and the corner icon goes on top.
                GameLevel.draw(g);
                drawCornerIconLeft(g, width - 1, 1, displayHeight - 1);
                break;

            case 3: {
                // The header and panel are drawn only on a full redraw, the list on either flag.
                if (redraw) {
                    listStartY = (short) drawHeader(g);
                }
                if (!redraw && !redrawPanel) {
                    break;
                }
                int y = listStartY;
                // A list that fits gets a background as tall as its rows; a longer one gets its
                // full height plus a scroll bar whose range is the last item index.
                if (menuMain.visibleRows ==
                        menuMain.items.length) {
                    fillClippedRect(g, menuMain.left, y, menuMain.maxWidth,
                            menuMain.visibleHeight(), 0x08656B);
                } else {
                    fillClippedRect(g, menuMain.left, y, menuMain.maxWidth,
                            menuMain.height, 0x08656B);
                }
                menuMain.draw(g, y);
                if (menuMain.visibleRows < menuMain.items.length)
                {
                    drawScrollBar(menuMain.left + menuMain.maxWidth - 2,
                            y, menuMain.selected,
                            menuMain.items.length - 1, menuMain.height, g);
                }
                break;
            }

            case 4: {
                if (redraw) {
                    listStartY = (short) drawHeader(g);
                }
                if (!redraw && !redrawPanel) {
                    break;
                }
                short v7 = listStartY;
                if (menuHelp.visibleRows == menuHelp.items.length) {
                    fillClippedRect(g, menuHelp.left, v7, menuHelp.maxWidth,
                            menuHelp.visibleHeight(), 0x08656B);
                } else {
                    fillClippedRect(g, menuHelp.left, v7, menuHelp.maxWidth,
                            menuHelp.height, 0x08656B);
                }
                menuHelp.draw(g, v7);
                if (menuHelp.visibleRows < menuHelp.items.length) {
                    drawScrollBar(menuHelp.left + menuHelp.maxWidth - 2,
                            v7, menuHelp.selected,
                            menuHelp.items.length - 1, menuHelp.height,
                            g);
                }
                break;
            }

            case 5: {
                if (!redraw && !redrawPanel) {
                    break;
                }
                int y0 = drawHeader(g);
                // Title, then the text window one line plus 4 px below it.
                drawCenteredText(LanguageLoader.getString(38), centerX, y0, Graphics.HCENTER | Graphics.TOP, g, true);
                y0 = y0 + (linestep + 4);
                // The clip keeps the text inside its window while the translate moves it up by
                // whole lines; the translate is undone afterwards because Graphics translations
                // add up within a paint.
                g.setClip(0, y0, width, overviewClipHeight);
                g.translate(0, -(overviewScroll * linestep));
                g.setColor(0xffffff);
                GameMIDletDINER.drawWrappedText(g, LanguageLoader.getString(39), 15, y0, menuPanelWidth - 8, Graphics.TOP | Graphics.LEFT);
                g.translate(0, overviewScroll * linestep);
                g.setClip(0, 0, width, displayHeight);
                // computeLayout sets overviewSteps to at least 1, so the bar is drawn for this
                // text.
                if (overviewSteps > 0) {
                    drawScrollBar(11 + menuPanelWidth - 2 - 2, y0, overviewScroll, overviewSteps, overviewClipHeight, g);
                }
                break;
            }

            case 6: {
                if (!redraw && !redrawPanel) {
                    break;
                }
                int y1 = drawHeader(g);
                // Same layout as state 5, with title 19 and text 40.
                drawCenteredText(LanguageLoader.getString(19), centerX, y1, Graphics.HCENTER | Graphics.TOP, g, true);
                y1 = y1 + (linestep + 4);
                g.setClip(0, y1, width, levelModeClipHeight);
                g.translate(0, -(levelModeScroll * linestep));
                g.setColor(0xffffff);
                GameMIDletDINER.drawWrappedText(g, LanguageLoader.getString(40), 15, y1, menuPanelWidth - 8, Graphics.TOP | Graphics.LEFT);
                g.translate(0, levelModeScroll * linestep);
                g.setClip(0, 0, width, displayHeight);
                if (levelModeSteps > 0) {
                    drawScrollBar(11 + menuPanelWidth - 2 - 2, y1, levelModeScroll, levelModeSteps, levelModeClipHeight, g);
                }
                break;
            }

            case 7: {
                if (!redraw && !redrawPanel) {
                    break;
                }
                int y2 = drawHeader(g);
                drawCenteredText(LanguageLoader.getString(20), centerX, y2, Graphics.HCENTER | Graphics.TOP, g, true);
                y2 = y2 + (linestep + 4);
                g.setClip(0, y2, width, timedModeClipHeight);
                g.translate(0, -(timedModeScroll * linestep));
                g.setColor(0xffffff);
                GameMIDletDINER.drawWrappedText(g, LanguageLoader.getString(41), 15, y2, menuPanelWidth - 8, Graphics.TOP | Graphics.LEFT);
                g.translate(0, timedModeScroll * linestep);
                g.setClip(0, 0, width, displayHeight);
                if (timedModeSteps > 0) {
                    drawScrollBar(11 + menuPanelWidth - 2 - 2, y2, timedModeScroll, timedModeSteps, timedModeClipHeight, g);
                }
                break;
            }

            case 8: {
                if (!redraw && !redrawPanel) {
                    break;
                }
                int y3 = drawHeader(g);
                drawCenteredText(LanguageLoader.getString(23), centerX, y3, Graphics.HCENTER | Graphics.TOP, g, true);
                y3 = y3 + (linestep + 4);
                g.setClip(0, y3, width, aboutClipHeight);
                g.translate(0, -(aboutScroll * linestep));
                g.setColor(0xffffff);
                // The about text passes versionInfo as an argument to string 43.
                GameMIDletDINER.drawWrappedText(g, LanguageLoader.getString(43, GameMIDletDINER.versionInfo), 15, y3, menuPanelWidth - 8, Graphics.TOP | Graphics.LEFT);
                g.translate(0, aboutScroll * linestep);
                g.setClip(0, 0, width, displayHeight);
                if (aboutSteps > 0) {
                    drawScrollBar(11 + menuPanelWidth - 2 - 2, y3, aboutScroll, aboutSteps, aboutClipHeight, g);
                }
                break;
            }

            case 9: {
                // The title and the sound status line are right-aligned 10 px plus the width of
                // image 146 left of the list's right edge, and the list starts two lines below the
                // status.
                int y4 = 0;
                if (redraw || redrawPanel) {
                    y4 = drawHeader(g);
                }
                if (redraw || redrawPanel) {
                    int t = y4;
                    drawCenteredText(LanguageLoader.getString(21), menuOptions.left
                                    + menuOptions.maxWidth
                                    - GameLevel.getImage(146).getWidth() - 10,
                            t, Graphics.RIGHT | Graphics.TOP, g, true);
                    t = t + (linestep + 2);

                    int i = menuOptions.left + menuOptions.maxWidth - GameLevel.getImage(146).getWidth() - 10;
                    // Status text 44 goes with configValues[0] equal to 1 and 45 with any other
                    // value.
                    if (GameMIDletDINER.configValues[0] == 1) {
                        drawCenteredText(LanguageLoader.getString(32)
                                        + LanguageLoader.getString(44),
                                i,
                                t, Graphics.RIGHT | Graphics.TOP, g, false);
                    } else {
                        drawCenteredText(LanguageLoader.getString(32)
                                        + LanguageLoader.getString(45),
                                i,
                                t, Graphics.RIGHT | Graphics.TOP, g, false);
                    }
                    t = t + (linestep << 1);
                    menuOptions.draw(g, t);
                }
                break;
            }

            case 10: {
                if (!redraw && !redrawPanel) {
                    break;
                }
                // Title, then text 7 started halfway down the rest of the panel: (119 - 12) >> 1 =
                // 53 px below the title for a 119 px panel and 12 px lines.
                int y5 = drawHeader(g);
                drawCenteredText(LanguageLoader.getString(5), centerX, y5, Graphics.HCENTER | Graphics.TOP, g, true);
                int t = y5 + (menuPanelHeight - linestep >> 1);
                GameMIDletDINER.drawWrappedText(g, LanguageLoader.getString(7),
                        centerX, t,
                        menuPanelWidth - 8,
                        Graphics.HCENTER | Graphics.TOP);
                break;
            }

            case 11: {
                if (!redraw && !redrawPanel) {
                    break;
                }
                int y6 = drawHeader(g);
                drawCenteredText(LanguageLoader.getString(18), centerX, y6, Graphics.HCENTER | Graphics.TOP, g, true);
                y6 = y6 + (linestep + 4);
                g.setClip(0, y6, width, controlsClipHeight);
                g.translate(0, -(controlsScroll * linestep));
                g.setColor(0xffffff);
                // On the alternate keypad the controls text is string 220 instead of 42.
                if (GameMIDletDINER.specialDevice) {
                    GameMIDletDINER.drawWrappedText(g, LanguageLoader.getString(220), 15, y6, menuPanelWidth - 8, Graphics.TOP | Graphics.LEFT);
                } else {
                    GameMIDletDINER.drawWrappedText(g, LanguageLoader.getString(42), 15, y6, menuPanelWidth - 8, Graphics.TOP | Graphics.LEFT);
                }

                g.translate(0, controlsScroll * linestep);
                g.setClip(0, 0, width, displayHeight);
                if (controlsSteps > 0) {
                    drawScrollBar(11 + menuPanelWidth - 2 - 2, y6, controlsScroll, controlsSteps, controlsClipHeight, g);
                }
                break;
            }

            case 12:
                {
                    // Level picker: the world backdrop redraws only on a full redraw, the cell row
                    // and texts on either flag, and the corner icons every frame.
                    int l = width;
                    int y7;
                    if (redraw) {
                        g.setColor(0x549E6C);
                        g.fillRect(0, 0, width, displayHeight);
                        g.drawImage(GameLevel.getImageFrame(179, 0), backgroundX, 0, Graphics.TOP | Graphics.LEFT);
                        // World pictures stand on a line at 5/8 of the height less 3 px, 127 px on
                        // a 208 px screen.
                        y7 = (displayHeight >> 1) + (displayHeight >> 3) - 3;
                        switch (shownWorld) {
                            case 0:
                                g.drawImage(GameLevel.getImage(175), worldImageX, y7, Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 1:
                                g.drawImage(GameLevel.getImage(176), worldImageX, y7, Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 2:
                                g.drawImage(GameLevel.getImage(177), worldImageX, y7, Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 3:
                                g.drawImage(GameLevel.getImage(178), worldImageX, y7, Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            default:
                                break;
                        }
                        // A left arrow appears when an earlier world exists, a right arrow only
                        // when the next world's first level, index (shownWorld + 1) · 10, is
                        // unlocked.
                        if (shownWorld > 0) {
                            g.drawImage(GameLevel.getImage(185), 0, (displayHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                        }
                        if (shownWorld < 3 && levelBestScores[(shownWorld + 1) * 10] != -1) {
                            g.drawImage(GameLevel.getImage(186), width, (displayHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
                        }
                        g.setColor(0x08656B);
                        // The bottom quarter of the screen and the eighth above it are filled as
                        // two bands.
                        int h = (displayHeight >> 1) + (displayHeight >> 2);
                        g.fillRect(0, h, width, (displayHeight >> 2) + 1);
                        g.setColor(0xFEBF53);
                        g.fillRect(0, h - (displayHeight >> 3), width, (displayHeight >> 3));
                    }
                    int i;
                    int r;
                    if (redraw || redrawPanel) {
                        // The row of ten cells sits at 11/16 of the height plus 1 px and follows
                        // cursor / 10, so it switches to the new world at once while the picture
                        // is still sliding.
                        y7 = (displayHeight >> 1) + (displayHeight >> 3) + (displayHeight >> 4) + 1;
                        i = cursor % 10;
                        g.setColor(0x63635A);
                        g.drawLine(0, y7, width, y7);
                        for (r = 0; r < 10; r++) {
                            if (levelBestScores[(cursor / 10) * 10 + r] == -1) {
                                // Cell centres are width / 20 + r · width / 10 in integer steps,
                                // 8, 25, 43 and so on to 166 on a 176 px screen; a locked cell
                                // shows image 180, an expert one 182, any other 181.
                                g.drawImage(GameLevel.getImage(180), (l >> 1) / 10 + r * l / 10, y7, Graphics.VCENTER | Graphics.HCENTER);
                            } else if (expertReached[(cursor / 10) * 10 + r]) {
                                g.drawImage(GameLevel.getImage(182), (l >> 1) / 10 + r * l / 10, y7, Graphics.VCENTER | Graphics.HCENTER);
                            } else {
                                g.drawImage(GameLevel.getImage(181), (l >> 1) / 10 + r * l / 10, y7, Graphics.VCENTER | Graphics.HCENTER);
                            }
                        }
                        // The cursor marker, image 183, goes over the cell image.
                        g.drawImage(GameLevel.getImage(183), (l >> 1) / 10 + i * l / 10, y7, Graphics.VCENTER | Graphics.HCENTER);
                        g.setColor(0x000000);
                        // Text lines stack upward from 7/8 of the height: an optional expert line
                        // at the very bottom, then the best score or placeholder 55, then the
                        // world and level label.
                        y7 = (displayHeight >> 1) + (displayHeight >> 2) + (displayHeight >> 3);
                        if (expertReached[cursor]) {
                            y7 = y7 + (displayHeight >> 3) - linestep;
                            drawCenteredText(LanguageLoader.getString(50), centerX, y7, Graphics.HCENTER | Graphics.TOP, g, false);
                            y7 = y7 - linestep;
                        }
                        if (levelBestScores[cursor] > 0) {
                            drawCenteredText(LanguageLoader.getString(54,
                                            new String[]{Integer.toString(levelBestScores[cursor])}),
                                    centerX,
                                    y7, Graphics.HCENTER | Graphics.TOP, g, false);
                        } else {
                            drawCenteredText(LanguageLoader.getString(54,
                                            new String[]{LanguageLoader.getString(55)}),
                                    centerX,
                                    y7, Graphics.HCENTER | Graphics.TOP, g, false);
                        }
                        y7 = y7 - (linestep);
                        // The label joins the world name, strings 12 to 15 for worlds 0 to 3, with
                        // the level inside the world counted from 1: cursor 13 reads world string
                        // 13 and level 4.
                        switch (cursor / 10) {
                            case 0:
                                drawCenteredText(LanguageLoader.getString(12)
                                                + LanguageLoader.getString(16,
                                                new String[]{Integer.toString((cursor % 10) + 1)}),
                                        centerX,
                                        y7,
                                        Graphics.HCENTER | Graphics.TOP,
                                        g,
                                        false);
                                break;
                            case 1:
                                drawCenteredText(LanguageLoader.getString(13)
                                                + LanguageLoader.getString(16,
                                                new String[]{Integer.toString((cursor % 10) + 1)}),
                                        centerX,
                                        y7,
                                        Graphics.HCENTER | Graphics.TOP,
                                        g,
                                        false);
                                break;
                            case 2:
                                drawCenteredText(LanguageLoader.getString(14)
                                                + LanguageLoader.getString(16,
                                                new String[]{Integer.toString((cursor % 10) + 1)}),
                                        centerX,
                                        y7,
                                        Graphics.HCENTER | Graphics.TOP,
                                        g,
                                        false);
                                break;
                            case 3:
                                drawCenteredText(LanguageLoader.getString(15)
                                                + LanguageLoader.getString(16,
                                                new String[]{Integer.toString((cursor % 10) + 1)}),
                                        centerX,
                                        y7,
                                        Graphics.HCENTER | Graphics.TOP,
                                        g,
                                        false);
                                break;
                            default:
                                break;
                        }
                    }

                    // Both corner icons are drawn on every frame, outside the redraw checks.
                    drawCornerIconLeft(g, width - 1, 1, displayHeight - 1);
                    drawCornerIconRight(g, 1, width - 1, displayHeight - 1);

                    break;
                }

            case 13: {
                // Title right-aligned as on the options screen, then the pause list one line plus
                // 4 px below it.
                if (redraw) {
                    listStartY = (short) drawHeader(g);
                }
                if (!redraw && !redrawPanel) {
                    break;
                }
                short y8 = listStartY;
                drawCenteredText(LanguageLoader.getString(37),
                        menuOptions.left + menuOptions.maxWidth
                                - GameLevel.getImage(146).getWidth() - 10,
                        y8, Graphics.RIGHT | Graphics.TOP, g, true);
                int t = y8 + (linestep + 4);
                if (menuPause.visibleRows ==
                        menuPause.items.length) {
                    fillClippedRect(g, menuPause.left, t,
                            menuPause.maxWidth,
                            menuPause.visibleHeight(), 0x08656B);
                } else {
                    fillClippedRect(g, menuPause.left, t,
                            menuPause.maxWidth, menuPause.height,
                            0x08656B);
                }
                menuPause.draw(g, t);
                // Here the range passed is the item count and the bar is 5 px shorter than the
                // list.
                if (menuPause.visibleRows < menuPause.items.length)
                {
                    drawScrollBar(menuPause.left + menuPause.maxWidth - 2,
                            t, menuPause.selected,
                            menuPause.items.length, menuPause.height - 5,
                            g);
                }
                break;
            }

            case 14: {
                // The game frame and panel behind the cheat list are drawn only on a full redraw;
                // the list sits a quarter of the way down.
                if (redraw) {
                    GameLevel.draw(g);
                    drawPanel(9, 8, menuPanelWidth, menuPanelHeight, g);
                }
                if (!redraw && !redrawPanel) {
                    break;
                }
                int y9 = displayHeight >> 2;
                menuCheat.draw(g, y9);
                break;
            }

            case 15: {
                if (!redraw && !redrawPanel) {
                    break;
                }
                // The game frame is drawn again under the panel on each redraw.
                GameLevel.draw(g);
                // Slides the dialog in from above as dialogDelay counts down from 1000 to 0; its
                // top goes from -displayHeight + 8 to 8, plus the header image height.
                int diff = (1000 - dialogDelay) * displayHeight / 1000 - (displayHeight >> 1);
                g.setColor(0x000000);
                int windowHeight = diff - (displayHeight >> 1);
                windowHeight = windowHeight + 8;
                // The panel top is lowered by the height of image 197, which is drawn centred with
                // its bottom 5 px above that top.
                int borderHeight = windowHeight + GameLevel.getImage(197).getHeight();
                drawPanel(11, borderHeight, panelWidth, panelHeight, g);
                g.drawImage(GameLevel.getImage(197), centerX, borderHeight - 5, Graphics.HCENTER | Graphics.BOTTOM);
                int medalY = borderHeight;
                int y10 = borderHeight + 5;
                g.setColor(0xffffff);
                // Text and medal appear only once the slide in has finished.
                if (dialogDelay == 0)
                {
                    // Timed rounds show a fixed title and text with the final score instead of the
                    // scrolled level text.
                    if (GameLevel.isTimed) {
                        drawCenteredText(LanguageLoader.getString(129), centerX, y10,
                                Graphics.HCENTER | Graphics.TOP, g, true);
                        int textY = y10 + (linestep + 4);
                        GameMIDletDINER.drawWrappedText(g,
                                LanguageLoader.getString(130), 15,
                                textY,
                                panelWidth - 8, Graphics.TOP | Graphics.LEFT);
                        textY = textY + linestep;
                        drawCenteredText(LanguageLoader.getString(48) + GameLevel.score,
                                centerX, textY,
                                Graphics.HCENTER | Graphics.BOTTOM, g, false);
                        break;
                    }

                    // The title is the level number within its world: boardIndex 13 gives 3.
                    drawCenteredText(LanguageLoader.getString(16,
                                    new String[]{Integer.toString(((boardIndex - 1) % 10) + 1)}),
                            centerX, y10, Graphics.HCENTER | Graphics.TOP, g, true);
                    int textY = y10 + (linestep + 4);
                    g.setClip(0, textY,
                            width, panelClipHeight);
                    g.translate(0, -(panelScroll * linestep));
                    g.setColor(0xffffff);
                    if (GameLevel.score >= GameLevel.targetScore) {
                        GameMIDletDINER.drawWrappedText(g, GameTables.levelWinTexts[boardIndex - 1], 15, textY, panelWidth - 8, Graphics.TOP | Graphics.LEFT);
                    } else {
                        GameMIDletDINER.drawWrappedText(g, LanguageLoader.getString(211), 15, textY, panelWidth - 8, Graphics.TOP | Graphics.LEFT);
                    }
                    g.translate(0, panelScroll * linestep);
                    g.setClip(0, 0, width, displayHeight);
                    if (panelSteps > 0) {
                        drawScrollBar(
                                11 + panelWidth - 2 - 2, textY,
                                panelScroll, panelSteps, panelClipHeight,
                                g);
                    }
                    // Below the text window come the rating line and the score line, each anchored
                    // by its bottom.
                    int infoY = textY + (linestep + 4 + panelClipHeight);
                    // A bestScore of 0 or less means there was no score before.
                    if (GameLevel.score >= GameLevel.bonusGoal
                            && (GameLevel.score <= GameLevel.bestScore || GameLevel.bestScore <= 0)) {
                        drawCenteredText(LanguageLoader.getString(50), centerX, infoY, Graphics.HCENTER | Graphics.BOTTOM, g, false);
                    } else if (GameLevel.score > GameLevel.bestScore) {
                        drawCenteredText(LanguageLoader.getString(51), centerX, infoY, Graphics.HCENTER | Graphics.BOTTOM, g, false);
                    }
                    infoY = infoY + linestep;
                    drawCenteredText(LanguageLoader.getString(48) + GameLevel.score, centerX, infoY,
                            Graphics.HCENTER | Graphics.BOTTOM, g, false);
                    // Medal: 156 for a pass, and above bonusGoal either 157 or 158 depending on
                    // prevBestWasExpert.
                    if (GameLevel.score >= GameLevel.targetScore) {
                        if (GameLevel.score >= GameLevel.bonusGoal) {
                            if (prevBestWasExpert) {
                                g.drawImage(GameLevel.getImageFrame(158, 0), width, medalY, Graphics.VCENTER | Graphics.RIGHT);
                            } else {
                                g.drawImage(GameLevel.getImageFrame(157, 0), width, medalY, Graphics.VCENTER | Graphics.RIGHT);
                            }
                        } else {
                            g.drawImage(GameLevel.getImageFrame(156, 0), width, medalY, Graphics.VCENTER | Graphics.RIGHT);
                        }
                    }
                }
                break;
            }

            // Briefing panel: the same slide as the result screen, then the level text, target and
            // bonus goal.
            case 16: {
                if (!redraw && !redrawPanel) {
                    break;
                }
                GameLevel.draw(g);
                int diff1 = (1000 - dialogDelay) * displayHeight / 1000 - (displayHeight >> 1);
                g.setColor(0x000000);
                int windowHeight1 = diff1 - (displayHeight >> 1);
                windowHeight1 = windowHeight1 + 8;
                int borderHeight1 = windowHeight1 + GameLevel.getImage(197).getHeight();
                drawPanel(11, borderHeight1, panelWidth, panelHeight, g);
                g.drawImage(GameLevel.getImage(197), centerX, borderHeight1 - 5, Graphics.HCENTER | Graphics.BOTTOM);
                int y11 = borderHeight1 + 5;
                g.setColor(0xffffff);
                if (dialogDelay == 0) {
                    // Timed briefings use a taller window, the panel height less 25 rounded down
                    // to whole lines (120 px for 145 with 12 px lines), as enterState did when
                    // counting steps.
                    if (GameLevel.isTimed) {
                        drawCenteredText(LanguageLoader.getString(31), centerX, y11,
                                Graphics.HCENTER | Graphics.TOP, g, true);
                        int textY = y11 + (linestep + 4);
                        int limit = (panelHeight - 25) / linestep * linestep;
                        g.setClip(0, textY,
                                width, limit);
                        g.translate(0, -(panelScroll * linestep));
                        g.setColor(0xffffff);
                        GameMIDletDINER.drawWrappedText(g, LanguageLoader.getString(128), 15, textY, panelWidth - 8, Graphics.TOP | Graphics.LEFT);
                        g.translate(0, panelScroll * linestep);
                        g.setClip(0, 0, width, displayHeight);
                        if (panelSteps > 0) {
                            drawScrollBar(
                                    11 + panelWidth - 2 - 2, textY,
                                    panelScroll, panelSteps, panelClipHeight + 25,
                                    g);
                        }
                        break;
                    }
                    drawCenteredText(LanguageLoader.getString(16,
                                    new String[]{Integer.toString(((boardIndex - 1) % 10) + 1)}),
                            centerX, y11, Graphics.HCENTER | Graphics.TOP, g, true);
                    int textY = y11 + (linestep + 4);
                    g.setClip(0, textY,
                            width, panelClipHeight);
                    g.translate(0, -(panelScroll * linestep));
                    g.setColor(0xffffff);
                    // On the alternate keypad the stored briefing of level 5 has each '3' replaced
                    // by '9', and the result is written back into the table, so later draws find
                    // no '3' left to change.
                    if (boardIndex == 5 && GameMIDletDINER.specialDevice) {
                        String text = GameTables.levelBriefings[4];
                        GameTables.levelBriefings[4] = text.replace('3', '9');
                    }
                    GameMIDletDINER.drawWrappedText(g, GameTables.levelBriefings[boardIndex - 1], 15, textY, panelWidth - 8, Graphics.TOP | Graphics.LEFT);
                    g.translate(0, panelScroll * linestep);
                    g.setClip(0, 0, width, displayHeight);
                    if (panelSteps > 0) {
                        drawScrollBar(
                                11 + panelWidth - 2 - 2, textY,
                                panelScroll, panelSteps, panelClipHeight,
                                g);
                    }
                    // Target score and bonus goal are listed under the text window.
                    int infoY = textY + (linestep + 4 + panelClipHeight);
                    drawCenteredText(LanguageLoader.getString(46)
                                    + GameLevel.targetScore,
                            centerX, infoY, Graphics.HCENTER | Graphics.BOTTOM,
                            g, false);
                    infoY = infoY + linestep;
                    drawCenteredText(LanguageLoader.getString(47)
                                    + GameLevel.bonusGoal,
                            centerX, infoY, Graphics.HCENTER | Graphics.BOTTOM,
                            g, false);
                }
                break;
            }
            case 17:

            {
                // The timed picker redraws everything on every frame: the same world backdrop as
                // state 12, then three columns labelled by strings 9 to 11.
                int columnWidth = width / 3;
                g.setColor(0x549E6C);
                g.fillRect(0, 0, width, displayHeight);
                g.drawImage(GameLevel.getImageFrame(179, 0), backgroundX, 0, Graphics.TOP | Graphics.LEFT);
                int h = (displayHeight >> 1) + (displayHeight >> 3) - 3;
                switch (shownWorld) {
                    case 0:
                        g.drawImage(GameLevel.getImage(175), worldImageX, h, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 1:
                        g.drawImage(GameLevel.getImage(176), worldImageX, h, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 2:
                        g.drawImage(GameLevel.getImage(177), worldImageX, h, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 3:
                        g.drawImage(GameLevel.getImage(178), worldImageX, h, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }
                if (shownWorld > 0) {
                    g.drawImage(GameLevel.getImage(185), 0, (displayHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                }
                if (shownWorld < 3 && levelBestScores[(shownWorld + 1) * 10] != -1) {
                    g.drawImage(GameLevel.getImage(186), width, (displayHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
                }
                g.setColor(0x08656B);
                h = (displayHeight >> 1) + (displayHeight >> 2);
                g.fillRect(0, h, width, (displayHeight >> 2) + 1);

                g.setColor(0xFEBF53);
                g.fillRect(0, h - (displayHeight >> 3), width, (displayHeight >> 3));
                h = (displayHeight >> 1) + (displayHeight >> 3) + (displayHeight >> 4) + 1;
                g.setColor(0xBD8129);
                // The highlight box sits on column subBoard % 3 and is 8 px wider than that
                // column's label; on a 176 px screen the columns are 58 px wide with centres 29,
                // 87 and 145.
                int c = subBoard % 3;
                int w = 0;
                switch (subBoard % 3) {
                    case 0:
                        w = textFont.stringWidth(LanguageLoader.getString(9));
                        break;

                    case 1:
                        w = textFont.stringWidth(LanguageLoader.getString(10));
                        break;

                    case 2:
                        w = textFont.stringWidth(LanguageLoader.getString(11));
                        break;

                    default:
                        break;
                }
                w = w + 8;
                // The box is one line plus 6 px high, with a frame drawn about 2 px outside the
                // fill.
                int r = linestep + 6;
                g.fillRect((columnWidth >> 1) + columnWidth * c - (w >> 1), h - (r >> 1) + 2 - 2, w, r - 3 + 1);
                g.drawRect((columnWidth >> 1) + columnWidth * c - (w >> 1) - 2, h - (r >> 1) - 2, w + 3, r + 1);
                drawCenteredText(LanguageLoader.getString(9),
                        columnWidth >> 1, h, Graphics.VCENTER | Graphics.HCENTER, g, false);
                drawCenteredText(LanguageLoader.getString(10),
                        (columnWidth >> 1) + columnWidth, h, Graphics.VCENTER
                                | Graphics.HCENTER, g, false);
                drawCenteredText(
                        LanguageLoader.getString(11),
                        (columnWidth >> 1)
                                + (columnWidth << 1), h,
                        Graphics.VCENTER | Graphics.HCENTER, g, false);
                g.setColor(0x000000);
                h = (displayHeight >> 1) + (displayHeight >> 2) + (displayHeight >> 3);
                if (timedBestScores[subBoard] > 0) {
                    drawCenteredText(LanguageLoader.getString(54,
                                    new String[]{Integer.toString(timedBestScores[subBoard])}),
                            centerX, h, Graphics.HCENTER | Graphics.TOP, g, false);
                } else {
                    drawCenteredText(LanguageLoader.getString(54,
                                    new String[]{LanguageLoader.getString(55)}),
                            centerX, h, Graphics.HCENTER | Graphics.TOP, g, false);
                }
                h = h - linestep;
                // The world label uses subBoard / 3 with string 17 appended.
                switch (subBoard / 3) {
                    case 0:
                        drawCenteredText(LanguageLoader.getString(12)
                                        + LanguageLoader.getString(17),
                                centerX, h,
                                Graphics.HCENTER | Graphics.TOP, g, false);
                        break;

                    case 1:
                        drawCenteredText(LanguageLoader.getString(13)
                                        + LanguageLoader.getString(17),
                                centerX, h,
                                Graphics.HCENTER | Graphics.TOP, g, false);
                        break;

                    case 2:
                        drawCenteredText(LanguageLoader.getString(14)
                                        + LanguageLoader.getString(17),
                                centerX, h,
                                Graphics.HCENTER | Graphics.TOP, g, false);
                        break;

                    case 3:
                        drawCenteredText(LanguageLoader.getString(15)
                                        + LanguageLoader.getString(17),
                                centerX, h,
                                Graphics.HCENTER | Graphics.TOP, g, false);
                        break;

                    default:
                        break;
                }
                drawCornerIconLeft(g, width - 1, 1, displayHeight - 1);
                drawCornerIconRight(g, 1, width - 1, displayHeight - 1);
                break;
            }

            case 20:
                {
                    // The game frame, panel, title and the three icons with their levels are
                    // redrawn only when a flag is set.
                    if (redraw || redrawPanel) {
                        GameLevel.draw(g);
                        drawPanel(13, 13, width - 22,
                                displayHeight - 26, g);
                        int delta = 13;
                        g.setColor(0xffffff);
                        drawCenteredText(
                                LanguageLoader.getString(56),
                                centerX, delta, Graphics.HCENTER | Graphics.TOP, g, true);
                        int iconY = delta + (linestep + 2);
                        iconY = iconY + 2;
                        iconY = iconY + 2;
                        // Icons stand on a base line iconHeight below the title area, with their
                        // level text just under it; centres are centerX - iconWidth, centerX and
                        // centerX + iconWidth.
                        int y10 = iconY + iconHeight;
                        int x3 = centerX - iconWidth;
                        for (int idx = 0; idx < upgradeChoices.length; idx++) {
                            switch (upgradeChoices[idx]) {
                                case 0:
                                    g.drawImage(GameLevel.getImageFrame(189, 0), x3, y10, Graphics.BOTTOM | Graphics.HCENTER);
                                    // The number shown is the current value of that upgrade plus
                                    // 1.
                                    drawCenteredText(LanguageLoader.getString(57,
                                                    new String[]{Integer.toString(GameLevel.customerCount + 1)}), x3,
                                            y10, Graphics.HCENTER | Graphics.TOP, g, false);
                                    break;
                                case 1:
                                    g.drawImage(GameLevel.getImageFrame(191, 0), x3, y10, Graphics.BOTTOM | Graphics.HCENTER);
                                    drawCenteredText(LanguageLoader.getString(57,
                                                    new String[]{Integer.toString(GameLevel.tierIndex + 1)}), x3,
                                            y10, Graphics.HCENTER | Graphics.TOP, g, false);
                                    break;
                                case 2:
                                    g.drawImage(GameLevel.getImageFrame(192, 0), x3, y10, Graphics.BOTTOM | Graphics.HCENTER);
                                    drawCenteredText(LanguageLoader.getString(57,
                                                    new String[]{Integer.toString(GameLevel.pickupCount + 1)}), x3,
                                            y10, Graphics.HCENTER | Graphics.TOP, g, false);
                                    break;
                                case 3:
                                    g.drawImage(GameLevel.getImageFrame(190, 0), x3, y10, Graphics.BOTTOM | Graphics.HCENTER);
                                    drawCenteredText(LanguageLoader.getString(57,
                                                    new String[]{Integer.toString(GameLevel.hasFries + 1)}), x3,
                                            y10, Graphics.HCENTER | Graphics.TOP, g, false);
                                    break;
                                case 4:
                                    g.drawImage(GameLevel.getImageFrame(187, 0), x3, y10, Graphics.BOTTOM | Graphics.HCENTER);
                                    drawCenteredText(LanguageLoader.getString(57,
                                                    new String[]{Integer.toString(GameLevel.hasBurger + 1)}), x3,
                                            y10, Graphics.HCENTER | Graphics.TOP, g, false);
                                    break;
                                case 5:
                                    g.drawImage(GameLevel.getImageFrame(188, 0), x3, y10, Graphics.BOTTOM | Graphics.HCENTER);
                                    drawCenteredText(LanguageLoader.getString(57,
                                                    new String[]{Integer.toString(GameLevel.bonusLevel + 1)}), x3,
                                            y10, Graphics.HCENTER | Graphics.TOP, g, false);
                                    break;
                                // The lane offer, 6, has an icon but no number, and an empty slot,
                                // 7, draws nothing.
                                case 6:
                                    g.drawImage(GameLevel.getImageFrame(193, 0), x3, y10, Graphics.BOTTOM | Graphics.HCENTER);
                                    break;
                                default:
                                    break;
                            }
                            x3 = x3 + iconWidth;
                        }
                        int l5 = y10 + linestep;
                        l5 = l5 + 2;
                        g.drawLine(9, l5, menuPanelWidth, l5);
                    }

                    if (!redraw) {
                        if (!redrawPanel) {
                            break;
                        }
                    }
                    int width4rect = iconWidth;
                    int height = iconHeight;
                    // Three icons centred on centerX; the highlight box for slot n starts at
                    // centerX - 1.5·iconWidth + n·iconWidth.
                    int x11 = centerX - iconWidth * 3 / 2;
                    int y12 = ((13 + linestep) + 2) + 2;
                    int x12 = x11 + upgradeCursor * width4rect;
                    g.setColor(0xFEF567);
                    g.drawRect(x12 + 1, y12 + 2, width4rect - 2, height);
                    g.drawRect(x12, y12 + 3, width4rect, height - 2);
                    byte b2 = upgradeChoices[upgradeCursor];
                    int x13 = 16;
                    // The description window starts three lines plus iconHeight plus 16 px from
                    // the top.
                    int y13 = 8 + linestep + linestep + linestep + (iconHeight + 8);
                    g.setColor(0xffffff);
                    g.setClip(0, y13,
                            width, upgradeClipHeight);
                    g.translate(0, -(upgradeScroll * linestep));
                    String s2 = "";
                    // The description depends on the offer and its current level; a level outside
                    // the listed cases leaves the text empty.
                    switch (b2) {

                        case 0:
                            switch (GameLevel.customerCount) {
                                case 0:
                                    s2 = LanguageLoader.getString(82);
                                    break;

                                case 1:
                                    s2 = LanguageLoader.getString(83);
                                    break;

                                case 2:
                                    s2 = LanguageLoader.getString(84);
                                    break;

                                default:
                                    break;
                            }
                            break;

                        case 1:
                            switch (GameLevel.tierIndex) {
                                case 0:
                                    s2 = LanguageLoader.getString(79);
                                    break;

                                case 1:
                                    s2 = LanguageLoader.getString(80);
                                    break;

                                case 2:
                                    s2 = LanguageLoader.getString(81);
                                    break;

                                default:
                                    break;
                            }
                            break;

                        case 2:
                            switch (GameLevel.pickupCount) {
                                case 0:
                                    s2 = LanguageLoader.getString(88);
                                    break;

                                case 1:
                                    s2 = LanguageLoader.getString(89);
                                    break;

                                case 2:
                                    s2 = LanguageLoader.getString(90);
                                    break;

                                default:
                                    break;
                            }
                            break;

                        case 3:
                            switch (GameLevel.hasFries) {
                                case 0:
                                    s2 = LanguageLoader.getString(75);
                                    break;

                                case 1:
                                    s2 = LanguageLoader.getString(76);
                                    break;

                                case 2:
                                    s2 = LanguageLoader.getString(77);
                                    break;

                                case 3:
                                    s2 = LanguageLoader.getString(78);
                                    break;

                                default:
                                    break;
                            }
                            break;

                        case 4:
                            switch (GameLevel.hasBurger) {
                                case 0:
                                    s2 = LanguageLoader.getString(72);
                                    break;

                                case 1:
                                    s2 = LanguageLoader.getString(73);
                                    break;

                                case 2:
                                    s2 = LanguageLoader.getString(74);
                                    break;

                                default:
                                    break;
                            }
                            break;

                        case 5:
                            switch (GameLevel.bonusLevel) {
                                case 0:
                                    s2 = LanguageLoader.getString(85);
                                    break;

                                case 1:
                                    s2 = LanguageLoader.getString(86);
                                    break;

                                case 2:
                                    s2 = LanguageLoader.getString(87);
                                    break;

                                default:
                                    break;
                            }
                            break;

                        case 6:
                            s2 = LanguageLoader.getString(91);
                            break;

                        default:
                            break;
                    }

                    GameMIDletDINER.drawWrappedText(g, s2, x13, y13, menuPanelWidth - 8, Graphics.TOP | Graphics.LEFT);
                    g.translate(0, upgradeScroll * linestep);
                    g.setClip(0, 0, width, displayHeight);


                    // The scroll range is recomputed on every draw from the text now shown, so
                    // moving the highlight updates it; like the result text it rounds partial
                    // lines down.
                    upgradeTextHeight = (short) (GameMIDletDINER.wrapText(s2, menuPanelWidth - 5 - 8).length * linestep);
                    upgradeSteps = (short) ((upgradeTextHeight - upgradeClipHeight) / linestep);
                    if (upgradeSteps <= 0) {
                        upgradeSteps = 0;
                    }

                    if (upgradeSteps > 0) {
                        drawScrollBar(11 + menuPanelWidth - 2 - 2, y13, upgradeScroll, upgradeSteps, upgradeClipHeight, g);
                    }

                    break;
                }

            case 21: {
                if (!redraw && !redrawPanel) {
                    break;
                }
                // Same layout as state 10, with title 24 and text 25.
                int y15 = drawHeader(g);
                drawCenteredText(LanguageLoader.getString(24), centerX, y15, Graphics.HCENTER | Graphics.TOP, g, true);
                int l2 = y15 + (menuPanelHeight - linestep >> 1);
                GameMIDletDINER.drawWrappedText(g, LanguageLoader.getString(25),
                        centerX, l2,
                        menuPanelWidth - 8,
                        Graphics.HCENTER | Graphics.TOP);
                break;
            }

            case 22:
            {
                // Unlock screen: drawn like the level picker, except that while the newly unlocked
                // world is shown its picture rises into place.
                int l = width;
                if (redraw) {
                    g.setColor(0x549E6C);
                    int h = (displayHeight >> 1) + (displayHeight >> 3) - 3;
                    g.fillRect(0, 0, width, displayHeight);
                    g.drawImage(GameLevel.getImageFrame(179, 0), backgroundX, 0,
                            Graphics.TOP | Graphics.LEFT);
                    // An unlockedWorld different from shownWorld means the new world is not on
                    // screen yet, so the image is drawn normally.
                    if (unlockedWorld != shownWorld) {
                        switch (shownWorld) {
                            case 0:
                                g.drawImage(GameLevel.getImage(175), worldImageX,
                                        (displayHeight >> 1) + (displayHeight >> 3) - 3,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                                break;

                            case 1:
                                g.drawImage(GameLevel.getImage(176), worldImageX,
                                        (displayHeight >> 1) + (displayHeight >> 3) - 3,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                                break;

                            case 2:
                                g.drawImage(GameLevel.getImage(177), worldImageX,
                                        (displayHeight >> 1) + (displayHeight >> 3) - 3,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                                break;

                            case 3:
                                g.drawImage(GameLevel.getImage(178), worldImageX,
                                        (displayHeight >> 1) + (displayHeight >> 3) - 3,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                                break;

                            default:
                                break;
                        }
                    } else {
                        // The newly unlocked world rises in between 4 and 6 seconds.
                        int h9 = h * 2;
                        // unlockTime counts milliseconds; between 4000 and 6000 the offset
                        // goes linearly from twice the resting line h down to 0, then stays at 0.
                        if (unlockTime >= 4000) {
                            if (unlockTime < 6000) {
                                h9 = h9 - ((unlockTime - 4000) * h9 / 2000);
                            } else {
                                h9 = 0;
                            }
                        }

                        // The clip stops at the resting line h, so the picture shows only above
                        // the bands as it rises: on a 208 px screen h is 127, the offset starts at
                        // 254, is 127 at 5000 ms and 0 from 6000 ms.
                        g.setClip(0, 0, width, h);
                        switch (shownWorld) {
                            case 0:
                                g.drawImage(
                                        GameLevel.getImage(175),
                                        worldImageX,
                                        h + h9,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                                break;

                            case 1:
                                g.drawImage(
                                        GameLevel.getImage(176),
                                        worldImageX,
                                        h + h9,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                                break;

                            case 2:
                                g.drawImage(
                                        GameLevel.getImage(177),
                                        worldImageX,
                                        h + h9,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                                break;

                            case 3:
                                g.drawImage(
                                        GameLevel.getImage(178),
                                        worldImageX,
                                        h + h9,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                                break;

                            default:
                                break;
                        }

                        g.setClip(0, 0, width, displayHeight);
                    }
                    if (shownWorld > 0) {
                        g.drawImage(GameLevel.getImage(185), 0,
                                (displayHeight >> 1),
                                Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (shownWorld < 3
                            && levelBestScores[(shownWorld + 1) * 10] != -1) {
                        g.drawImage(GameLevel.getImage(186), width,
                                (displayHeight >> 1),
                                Graphics.VCENTER | Graphics.RIGHT);
                    }
                    g.setColor(0x08656B);
                    int h14 = (displayHeight >> 1) + (displayHeight >> 2);
                    g.fillRect(0, h14, width,
                            (displayHeight >> 2) + 1);

                    g.setColor(0xFEBF53);
                    g.fillRect(0,
                            h14
                                    - (displayHeight >> 3),
                            width,
                            (displayHeight >> 3));
                }

                if (!redraw && !redrawPanel) {
                    break;
                }
                // The cell row and texts below are laid out as in state 12.
                int y7 = (displayHeight >> 1) + (displayHeight >> 3) + (displayHeight >> 4) + 1;
                int i = cursor % 10;
                g.setColor(0x63635A);

                g.drawLine(0, y7, width, y7);

                for (int r = 0; r < 10; r++) {
                    if (levelBestScores[(cursor / 10) * 10 + r] == -1) {
                        g.drawImage(GameLevel.getImage(180), (l >> 1) / 10 + r * l / 10, y7, Graphics.VCENTER | Graphics.HCENTER);
                    } else if (expertReached[(cursor / 10) * 10 + r]) {
                        g.drawImage(GameLevel.getImage(182), (l >> 1) / 10 + r * l / 10, y7, Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        g.drawImage(GameLevel.getImage(181), (l >> 1) / 10 + r * l / 10, y7, Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                g.drawImage(GameLevel.getImage(183), (l >> 1) / 10 + i * l / 10, y7,
                        Graphics.VCENTER | Graphics.HCENTER);

                g.setColor(0x000000);
                y7 = (displayHeight >> 1) + (displayHeight >> 2) + (displayHeight >> 3) +
                        0;
                if (expertReached[cursor]) {
                    y7 = y7 + (displayHeight >> 3) - linestep;
                    drawCenteredText(LanguageLoader.getString(50), centerX, y7,
                            Graphics.HCENTER | Graphics.TOP, g, false);
                    y7 = y7 - linestep;
                }
                if (levelBestScores[cursor] > 0) {
                    drawCenteredText(
                            LanguageLoader.getString(54,
                                    new String[]{Integer
                                            .toString(levelBestScores[cursor])}),
                            centerX,
                            y7, Graphics.HCENTER | Graphics.TOP, g,
                            false);
                } else {
                    drawCenteredText(
                            LanguageLoader.getString(54,
                                    new String[]{LanguageLoader.getString(55)}),
                            centerX,
                            y7, Graphics.HCENTER | Graphics.TOP, g,
                            false);
                }

                y7 = y7 - linestep;
                switch (cursor / 10) {
                    case 0:
                        drawCenteredText(LanguageLoader.getString(12)
                                        + LanguageLoader.getString(16,
                                        new String[]{Integer.toString((cursor % 10) + 1)}),
                                centerX,
                                y7,
                                Graphics.HCENTER | Graphics.TOP,
                                g,
                                false);
                        break;

                    case 1:
                        drawCenteredText(LanguageLoader.getString(13)
                                        + LanguageLoader.getString(16,
                                        new String[]{Integer.toString((cursor % 10) + 1)}),
                                centerX,
                                y7,
                                Graphics.HCENTER | Graphics.TOP,
                                g,
                                false);
                        break;

                    case 2:
                        drawCenteredText(LanguageLoader.getString(14)
                                        + LanguageLoader.getString(16,
                                        new String[]{Integer.toString((cursor % 10) + 1)}),
                                centerX,
                                y7,
                                Graphics.HCENTER | Graphics.TOP,
                                g,
                                false);
                        break;

                    case 3:
                        drawCenteredText(LanguageLoader.getString(15)
                                        + LanguageLoader.getString(16,
                                        new String[]{Integer.toString((cursor % 10) + 1)}),
                                centerX,
                                y7,
                                Graphics.HCENTER | Graphics.TOP,
                                g,
                                false);
                        break;

                    default:
                        break;
                }
                break;
            }
            case 24:
                // While loading, only the loading text is shown on black.
                if (levelLoading) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, width, displayHeight);
                    g.setColor(0xffffff);
                    drawCenteredText(LanguageLoader.getString(98),
                            width >> 1,
                            displayHeight >> 1,
                            Graphics.HCENTER | Graphics.TOP,
                            g,
                            false);
                } else {
                    // Once levelLoading is cleared, drawing this state moves straight to the
                    // briefing, so this paint call triggers a state change.
                    setState((byte) 16);
                }
                return;

            default:
                // States without a screen of their own, such as 18 and 19, are cleared to black.
                g.setColor(0x000000);
                g.fillRect(0, 0, width, displayHeight);
                break;
        }
    }

    /**
     * placementEnabled swaps which edge the icon goes to: x is used for the right anchor, y for the
     * left.
     */
    public static void drawCornerIconLeft(Graphics g, int x, int y, int height) {
        if (GameMIDletDINER.placementEnabled) {
            g.drawImage(GameLevel.getImage(146), x, height,
                    Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            g.drawImage(GameLevel.getImage(146), y, height,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Mirror of drawCornerIconLeft for image 147: with placementEnabled it is anchored by its left
     * edge at x, otherwise by its right edge at y. The pickers pass 1 and width - 1, so the two
     * icons trade corners when placementEnabled changes.
     */
    public static void drawCornerIconRight(Graphics g, int x, int y, int height) {
        if (GameMIDletDINER.placementEnabled) {
            g.drawImage(GameLevel.getImage(147), x, height,
                    Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawImage(GameLevel.getImage(147), y, height,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Paints the shared menu backdrop, an 80 px band, the content panel from y 75 and image 161 at
     * the top centre, and returns 80, the y where content starts, whatever the screen size.
     */
    private int drawHeader(Graphics g) {
        fillBackground(g, 0xDBF5FF);
        drawBackgroundBand(g, 0xB9D8F3, 0xDBF5FF, 80);
        drawPanel(11, 75, menuPanelWidth, menuPanelHeight, g);
        g.drawImage(GameLevel.getImage(161), centerX,
                0, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xffffff);
        int y = 76;
        y = y + 4;
        return y;
    }

    private byte mapKeyToAction(int keyCode) {
        // A soft-key sentinel becomes its command; any other code gives null.
        Command c = getCommand(keyCode, savedState);
        // The OK command acts as FIRE, so list and dialog code checks FIRE for both.
        if (c == okCmd) {
            keyCode = Canvas.FIRE;
        }
        // Outside the game the digits 2, 4, 5, 6 and 8 act as the four directions and FIRE; the
        // game state gets the codes unchanged.
        if (savedState != 2) {
            if (keyCode == Canvas.KEY_NUM5) {
                keyCode = Canvas.FIRE;
            } else if (keyCode == Canvas.KEY_NUM2) {
                keyCode = Canvas.UP;
            } else if (keyCode == Canvas.KEY_NUM8) {
                keyCode = Canvas.DOWN;
            } else if (keyCode == Canvas.KEY_NUM4) {
                keyCode = Canvas.LEFT;
            } else if (keyCode == Canvas.KEY_NUM6) {
                keyCode = Canvas.RIGHT;
            }
        }
        switch (savedState) {
            case 2:
                // In the game the key and command go to GameLevel, which returns the next state.
                return GameLevel.handleKey(keyCode, c);

            case 3: {
                // Exit leads to state 10, whose FIRE closes the app.
                if (c == exit) {
                    return 10;
                }
                String s = menuMain.handleKey(keyCode);
                // The item strings are compared by reference, so handleKey has to return the same
                // String instances that were passed to setItems.
                if (s == "") {
                    // An empty result redraws only the list.
                    redrawPanel = true;
                }
                // Each entry leads to its screen and records where Back returns; the first two
                // also choose level mode or timed mode through GameLevel.isTimed.
                if (s == LanguageLoader.getString(19)) {
                    GameLevel.isTimed = false;
                    return 12;
                }
                if (s == LanguageLoader.getString(20)) {
                    GameLevel.isTimed = true;
                    return 17;
                }
                if (s == LanguageLoader.getString(21)) {
                    optionsReturnState = 3;
                    return 9;
                }
                if (s == LanguageLoader.getString(22)) {
                    helpReturnState = 3;
                    return 4;
                }
                if (s == LanguageLoader.getString(23)) {
                    aboutReturnState = 3;
                    aboutScroll = 0;
                    return 8;
                }
                if (s == LanguageLoader.getString(6)) {
                    return 10;
                }
                break;
            }

            case 4: {
                // Back returns to whichever menu opened help.
                if (c == backCmd) {
                    return helpReturnState;
                }
                String s = menuHelp.handleKey(keyCode);
                if (s == "") {
                    redrawPanel = true;
                }
                // Each topic resets its scroll to the top before opening.
                if (s == LanguageLoader.getString(38)) {
                    overviewScroll = 0;
                    return 5;
                }
                if (s == LanguageLoader.getString(19)) {
                    levelModeScroll = 0;
                    return 6;
                }
                if (s == LanguageLoader.getString(18)) {
                    controlsScroll = 0;
                    return 11;
                }
                if (s == LanguageLoader.getString(20)) {
                    timedModeScroll = 0;
                    return 7;
                }
                break;
            }

            case 5:
                if (c == backCmd) {
                    return 4;
                }
                // Scrolling down stops only because of GameMIDletDINER.textFits; the scroll counter itself has
                // no upper bound here.
                if (keyCode == Canvas.DOWN && !GameMIDletDINER.textFits) {
                    overviewScroll++;
                    redrawPanel = true;
                } else if (keyCode == Canvas.UP && overviewScroll != 0) {
                    overviewScroll--;
                    redrawPanel = true;
                }
                break;

            case 6:
                if (c == backCmd) {
                    return 4;
                }
                if (keyCode == Canvas.DOWN && !GameMIDletDINER.textFits) {
                    levelModeScroll++;
                    redrawPanel = true;
                } else if (keyCode == Canvas.UP && levelModeScroll != 0) {
                    levelModeScroll--;
                    redrawPanel = true;
                }
                break;

            case 7:
                if (c == backCmd) {
                    return 4;
                }
                if (keyCode == Canvas.DOWN && !GameMIDletDINER.textFits) {
                    timedModeScroll++;
                    redrawPanel = true;
                } else if (keyCode == Canvas.UP && timedModeScroll != 0) {
                    timedModeScroll--;
                    redrawPanel = true;
                }
                break;

            case 8:
                if (c == backCmd) {
                    return aboutReturnState;
                }
                if (keyCode == Canvas.DOWN && !GameMIDletDINER.textFits) {
                    aboutScroll++;
                    redrawPanel = true;
                } else if (keyCode == Canvas.UP && aboutScroll != 0) {
                    aboutScroll--;
                    redrawPanel = true;
                }
                break;

            case 9: {
                // Back reloads the stored config and rebuilds the sound entries, then returns to
                // the opener; with optionsReturnState -1 the key falls through to the list.
                if (c == backCmd) {
                    GameMIDletDINER.loadConfig();
                    updateSoundLabels();
                    if (optionsReturnState != -1) {
                        return optionsReturnState;
                    }
                }
                String s = menuOptions.handleKey(keyCode);


                // The first entry, 33 or 34, leaves without change; the second, 35 or 36, flips
                // the sound setting, saves it and leaves.
                if (s == LanguageLoader.getString(33) || s == LanguageLoader.getString(34)) {
                    return optionsReturnState;
                } else {
                    if (s == LanguageLoader.getString(35) || s == LanguageLoader.getString(36)) {
                        toggleOption(0, true);
                        GameMIDletDINER.saveConfig();
                        return optionsReturnState;
                    }
                }
                if (s == "") {
                    redrawPanel = true;
                }
                break;
            }

            case 10:
                // OK or FIRE hands shutdown to the MIDlet through destroyApp(true); Back returns
                // to the main menu.
                if (c == okCmd || keyCode == Canvas.FIRE) {
                    external.destroyApp(true);
                } else if (c == backCmd) {
                    return 3;
                }
                break;

            case 11:
                if (c == backCmd) {
                    return 4;
                }
                if (keyCode == Canvas.DOWN && !GameMIDletDINER.textFits) {
                    controlsScroll++;
                    redrawPanel = true;
                } else if (keyCode == Canvas.UP && controlsScroll != 0) {
                    controlsScroll--;
                    redrawPanel = true;
                }
                break;

            case 12:
                // Back returns to the main menu.
                if (c == backCmd) {
                    return 3;
                }
                // FIRE in level mode loads level cursor + 1 and opens its briefing; in timed mode
                // it only sets worldIndex and stays.
                if (keyCode == Canvas.FIRE) {
                    worldIndex = (byte) (cursor / 10);
                    if (GameLevel.isTimed) {
                        break;
                    }
                    boardIndex = (byte) (cursor + 1);
                    timedLevelNumber = boardIndex;
                    GameLevel.switchModeSeq = 4;
                    GameLevel.switchModeSeqAlt = 4;
                    GameLevel.loadLevel(boardIndex);
                    return 16;
                } else if (keyCode == Canvas.RIGHT) {
                    if (cursor < 39 && levelBestScores[cursor + 1] != -1) {
                        cursor++;
                    }
                    redraw = true;
                } else if (keyCode == Canvas.LEFT) {
                    if (cursor > 0) {
                        cursor--;
                    }
                    redraw = true;
                } else if (keyCode == Canvas.UP) {
                    // UP goes back ten levels, stopping at 0.
                    cursor = (byte) (cursor - 10);
                    if (cursor < 0) {
                        cursor = 0;
                    }
                    redraw = true;
                } else if (keyCode == Canvas.DOWN) {
                    // DOWN advances up to ten levels but stops before the first locked one: from 5
                    // with levels up to 12 unlocked it lands on 12.
                    int i = cursor;
                    while (i < 39 && i - cursor < 10
                            && levelBestScores[i + 1] != -1) {
                        i++;
                    }
                    cursor = (byte) i;
                    redraw = true;
                }
                break;
            case 13: {
                // Back and the first entry both resume the game with the looping sound 0x20004
                // restarted.
                if (c == backCmd) {
                    SoundPlayer.stopPlayer();
                    SoundPlayer.playLoop(0x20004, 100);
                    return 2;
                }
                String s = menuPause.handleKey(keyCode);
                if (s == "") {
                    redrawPanel = true;
                }
                if (s == LanguageLoader.getString(27)) {
                    SoundPlayer.stopPlayer();
                    SoundPlayer.playLoop(0x20004, 100);
                    return 2;
                }
                if (s == LanguageLoader.getString(21)) {
                    optionsReturnState = 13;
                    return 9;
                }
                if (s == LanguageLoader.getString(22)) {
                    helpReturnState = 13;
                    return 4;
                }
                // Entry 26 opens state 21, whose OK returns to the main menu.
                if (s == LanguageLoader.getString(26)) {
                    return 21;
                }
                if (GameMIDletDINER.CHEATS_ON && s == LanguageLoader.getString(28)) {
                    return 14;
                }
                break;
            }

            case 14: {
                // Without CHEATS_ON this state ignores every key.
                if (!GameMIDletDINER.CHEATS_ON) {
                    break;
                }
                if (c == backCmd) {
                    return 13;
                }
                String s = menuCheat.handleKey(keyCode);
                if (s == "") {
                    redrawPanel = true;
                }
                // The entries toggle timersFrozen, raise the score to the target, or set every
                // locked level to 0 in memory.
                if (s == LanguageLoader.getString(29)) {
                    GameLevel.timersFrozen = !GameLevel.timersFrozen;
                } else if (s == LanguageLoader.getString(30)) {
                    // In level mode the round ends as won and the result screen opens; in timed
                    // mode the missing points are added instead.
                    if (!GameLevel.isTimed) {
                        GameLevel.score = GameLevel.targetScore;
                        GameLevel.endRound(true);
                        return 15;
                    }
                    GameLevel.addScore(GameLevel.targetScore - GameLevel.score);
                } else if (s == "Unlock all levels") {
                    for (int idx = 0; idx < 40; idx++) {
                        if (levelBestScores[idx] == -1) {
                            levelBestScores[idx] = 0;
                        }
                    }
                }
                redraw = true;
                break;
            }

            case 15:
            case 16:
                // Keys count only after the slide in has ended.
                if (dialogDelay == 0)
                {
                    if (keyCode == Canvas.FIRE) {
                        // FIRE starts the slide out; updateAndGetState picks the next state once
                        // it ends.
                        dialogSlidingIn = false;
                        // A won level unlocks the next one, whose index is boardIndex, saves in
                        // level mode, and raises boardIndex: winning level 7 sets
                        // levelBestScores[7] from -1 to 0 and boardIndex to 8. After level 40,
                        // FIRE returns to the main menu at once.
                        if (savedState == 15 && GameLevel.score >= GameLevel.targetScore) {
                            if (boardIndex < 40) {
                                if (levelBestScores[boardIndex] == -1)
                                {
                                    if (!GameLevel.isTimed) {
                                        levelBestScores[boardIndex] = 0;
                                    }
                                    GameMIDletDINER.saveSaveData();
                                }
                                boardIndex++;
                            } else {
                                return 3;
                            }
                        }
                        break;
                    } else if (keyCode == Canvas.DOWN
                            && panelScroll != panelSteps) {
                        panelScroll++;
                        redrawPanel = true;
                    } else if (keyCode == Canvas.UP && panelScroll != 0) {
                        panelScroll--;
                        redrawPanel = true;
                    }
                }
                break;

            case 17:
                if (c == backCmd) {
                    return 3;
                }
                if (keyCode == Canvas.FIRE) {
                    // FIRE starts the timed round for the chosen world and column at boardIndex 1.
                    worldIndex = (byte) (subBoard / 3);
                    shownWorld = worldIndex;
                    stageIndex = (byte) (subBoard % 3);
                    boardIndex = 1;
                    timedLevelNumber = boardIndex;
                    selectedLevel = (byte) (3 * worldIndex + stageIndex);
                    GameLevel.startLevel(worldIndex);
                    return 16;
                } else if (keyCode == Canvas.RIGHT) {

                    // RIGHT from the last column enters the next world only when the current
                    // world's last level, index (world + 1) · 10 - 1, is unlocked: from 2 it needs
                    // levelBestScores[9].
                    if (subBoard < 11) {
                        if (subBoard % 3 == 2) {
                            if (levelBestScores[(subBoard / 3 + 1) * 10 - 1] != -1) {
                                subBoard++;
                            }
                        } else {
                            subBoard++;
                        }
                    }
                    redrawPanel = true;
                } else if (keyCode == Canvas.LEFT) {
                    if (subBoard > 0) {
                        subBoard--;
                    }
                    redrawPanel = true;
                } else if (keyCode == Canvas.UP) {
                    // UP goes three entries back, stopping at 0.
                    subBoard = (byte) (subBoard - 3);
                    if (subBoard < 0) {
                        subBoard = 0;
                    }
                    redraw = true;
                } else if (keyCode == Canvas.DOWN) {
                    // DOWN from 9 or later jumps to 11; otherwise it moves three on only when the
                    // current world's last level is unlocked.
                    if (subBoard + 3 >= 12) {
                        subBoard = 11;
                    } else {
                        if (levelBestScores[(subBoard / 3 + 1) * 10 - 1] != -1) {
                            subBoard = (byte) (subBoard + 3);
                        }
                    }
                    redraw = true;
                }
                break;

            case 20:
                // FIRE applies the highlighted offer and returns to the game.
                if (keyCode == Canvas.FIRE) {
                    upgradeScroll = 0;
                    switch (upgradeChoices[upgradeCursor]) {
                        case 0:
                            GameLevel.customerCount++;
                            break;

                        case 1:
                            GameLevel.tierIndex++;
                            // walkSpeed becomes a tenth of the new tier's percentage: 150 gives
                            // 15.
                            GameLevel.walkSpeed = 10 * GameTables.growPercents[GameLevel.tierIndex] / 100;
                            break;

                        case 2:
                            GameLevel.pickupCount++;
                            break;

                        case 3:
                            // The first purchase of this upgrade puts a new tool button in slot 4.
                            if (GameLevel.hasFries == 0) {
                                GameLevel.toolButtons[4] = new PlayerSlot(
                                        (byte) 15, (byte) 1);
                            }
                            // When the tier is already at its highest, the state stays 20 and
                            // pendingUpgrades is not decreased.
                            if (GameLevel.hasFries < GameTables.settingTriples.length / 3 - 2) {
                                GameLevel.hasFries++;
                                break;
                            }
                            return 20;

                        case 4:
                            // The first purchase of this upgrade puts a new tool button in slot 1.
                            if (GameLevel.hasBurger == 0) {
                                GameLevel.toolButtons[1] = new PlayerSlot(
                                        (byte) 6, (byte) 4);
                            }
                            if (GameLevel.hasBurger < GameTables.thresholdPairs.length / 2 - 1) {
                                GameLevel.hasBurger++;
                                break;
                            }
                            return 20;

                        case 5:
                            if (GameLevel.bonusLevel == 0) {
                                // The first bonusLevel upgrade lowers maxSlots by one.
                                GameLevel.maxSlots--;
                            }
                            GameLevel.bonusLevel++;
                            break;

                        // Offer 6 replaces the first layout lane in mode 7 with a new PlayerSlot
                        // numbered slot + 8, its arrays sized by layout entry 12 plus the lane's
                        // position, and adds one active cooker; with no such lane nothing changes.
                        case 6: {
                            int j = -1;
                            for (int idx = 0; idx < 5; idx++) {
                                int slot = GameTables.layouts[worldIndex][stageIndex][7 + idx];
                                if (slot != -1 && GameLevel.lanes[slot].mode == 7) {
                                    j = idx;
                                    break;
                                }
                            }
                            if (j == -1) {
                                break;
                            }
                            int len = GameTables.layouts[worldIndex][stageIndex][12 + j];
                            byte[] arrayA = new byte[len];
                            byte[] arrayB = new byte[len];
                            for (int idx = 0; idx < 6; idx++) {
                                if (idx < len) {
                                    arrayA[idx] = 0;
                                    arrayB[idx] = 0;
                                }
                            }
                            int slot = GameTables.layouts[worldIndex][stageIndex][7 + j];
                            GameLevel.lanes[slot] = new PlayerSlot((byte) (slot + 8), arrayA, arrayB);
                            GameLevel.activeCookers++;
                            break;
                        }

                        default:
                            break;
                    }

                    // Each accepted upgrade uses up one pendingUpgrades step before going back to
                    // the level.
                    GameLevel.pendingUpgrades--;

                    return 2;
                } else if (keyCode == Canvas.LEFT) {
                    // LEFT and RIGHT move the highlight and reset the description scroll; RIGHT
                    // stops before an empty slot.
                    upgradeScroll = 0;
                    if (upgradeCursor > 0) {
                        upgradeCursor = (byte) (upgradeCursor - 1);
                    }
                    redrawPanel = true;
                } else if (keyCode == Canvas.RIGHT) {
                    upgradeScroll = 0;
                    if (upgradeCursor < upgradeChoices.length - 1
                            && upgradeChoices[upgradeCursor + 1] != 7) {
                        upgradeCursor = (byte) (upgradeCursor + 1);
                    }
                    redrawPanel = true;
                } else if (keyCode == Canvas.DOWN && upgradeScroll != upgradeSteps) {
                    upgradeScroll++;
                    redrawPanel = true;
                } else if (keyCode == Canvas.UP && upgradeScroll != 0) {
                    upgradeScroll--;
                    redrawPanel = true;
                }

                // Every key here other than FIRE also unloads image 194 and asks for garbage
                // collection.
                GameLevel.unloadImage(194, 0);
                System.gc();
                break;

            case 21:
                // OK or FIRE leaves the round for the main menu, restarting sound 0x20002; Back
                // returns to the pause menu.
                if (c == okCmd || keyCode == Canvas.FIRE) {
                    SoundPlayer.stopPlayer();
                    SoundPlayer.play(0x20002);
                    return 3;
                } else if (c == backCmd) {
                    return 13;
                }
                break;
            case 22:
                // FIRE skips the rest of the unlock sequence and opens the next briefing.
                if (keyCode == Canvas.FIRE) {
                    GameLevel.loadLevel(boardIndex);
                    return 16;
                }
                break;

            default:
                break;
        }
        // Keys that match nothing keep the current state.
        return savedState;
    }

    private byte updateAndGetState() {
        // Elapsed milliseconds since the last pass drive the intro, the unlock timer and the world
        // slides below.
        long time = System.currentTimeMillis();
        int elapsedTime = (int) (time - lastFrameMs);
        lastFrameMs = time;
        switch (savedState) {
            case 1:
                if (!GameMIDletDINER.paused) {
                    // While the intro animation exists it runs for 3250 ms, then introStartTime is
                    // reset so the logo stage below is timed from that moment.
                    if (IntroAnimation.image != null) {
                        IntroAnimation.update(elapsedTime);
                        if (IntroAnimation.elapsed >= 3250) {
                            IntroAnimation.finish();
                            introStartTime = System.currentTimeMillis();
                        }
                        break;
                    }
                    // The logo stage paints on every pass and ends 5000 ms after introStartTime by
                    // freeing both logos and moving to the main menu.
                    flush();
                    if (System.currentTimeMillis() - introStartTime > 5000L) {
                        GameLevel.unloadImage(159, 0);
                        GameLevel.unloadImage(160, 0);
                        System.gc();
                        SoundPlayer.stopPlayer();
                        SoundPlayer.play(0x20002);
                        return 3;
                    }
                }
                break;

            case 2:
                return GameLevel.tick();

            case 22:
                // After 3000 ms the cursor moves to the new level, boardIndex - 1, whose world is
                // one further on, so the slide below starts; after 10000 ms the level loads and
                // the briefing opens.
                if (unlockTime > 3000) {
                    cursor = (byte) (boardIndex - 1);
                    redraw = true;
                    if (unlockTime > 10000) {
                        GameLevel.loadLevel(boardIndex);
                        return 16;
                    }
                }
                unlockTime += elapsedTime;
                // falls through to the world scrolling below
            case 12:
            case 17: {
                // A slide covers one screen width in about 600 ms: 20 ms on a 176 px screen gives
                // 5 px, and at least 1 px is moved.
                int steps = elapsedTime * width / 600;
                boolean movingRight = false;
                if (steps == 0) {
                    steps = 1;
                }
                int targetWorld;
                // The target world comes from the level cursor in states 12 and 22 and from
                // subBoard in state 17.
                if (savedState == 12 || savedState == 22) {
                    targetWorld = cursor / 10;
                } else if (savedState == 17) {
                    targetWorld = subBoard / 3;
                } else {
                    targetWorld = 0;
                }
                // Same world: the image eases back to the centre. Otherwise it leaves by one edge,
                // its image is unloaded, shownWorld moves one world and the next image comes in from
                // the other edge, 90 px off screen.
                if (targetWorld == shownWorld) {
                    if (worldImageX != centerX) {
                        if (steps > absoluteValue(centerX - worldImageX)) {
                            worldImageX = centerX;
                        } else if (worldImageX > centerX) {
                            worldImageX = worldImageX - steps;
                            movingRight = false;
                        } else {
                            worldImageX = worldImageX + steps;
                            movingRight = true;
                        }
                        redraw = true;
                    }
                } else {
                    if (targetWorld > shownWorld) {
                        worldImageX = worldImageX - steps;
                        if (worldImageX < -90) {
                            switch (shownWorld) {
                                case 0:
                                    GameLevel.unloadImage(175, 0);
                                    break;

                                case 1:
                                    GameLevel.unloadImage(176, 0);
                                    break;

                                case 2:
                                    GameLevel.unloadImage(177, 0);
                                    break;

                                case 3:
                                    GameLevel.unloadImage(178, 0);
                                    break;

                                default:
                                    break;
                            }
                            worldImageX = width + 90;
                            shownWorld = (byte) (shownWorld + 1);
                        }
                        movingRight = false;
                    } else {
                        worldImageX = worldImageX + steps;
                        if (worldImageX > width + 90) {
                            switch (shownWorld) {
                                case 0:
                                    GameLevel.unloadImage(175, 0);
                                    break;

                                case 1:
                                    GameLevel.unloadImage(176, 0);
                                    break;

                                case 2:
                                    GameLevel.unloadImage(177, 0);
                                    break;

                                case 3:
                                    GameLevel.unloadImage(178, 0);
                                    break;

                                default:
                                    break;
                            }
                            worldImageX = -90;
                            shownWorld = (byte) (shownWorld - 1);
                        }
                        movingRight = true;
                    }
                    redraw = true;
                }
                // Parallax: the background moves a quarter of its width per world, or a third of
                // its overflow when the screen is wider than that quarter; within a world it moves
                // along with worldImageX over 360 px.
                int x = GameLevel.getImageFrame(179, 0).getWidth() >> 2;
                if (width > x) {
                    x = (GameLevel.getImageFrame(179, 0).getWidth() - width) / 3;
                }
                // World 1 with the picture 36 px left of centre gives -74 + (-36 · 74 / 360) = -74
                // - 7 = -81.
                int newOffsetX = -(shownWorld * x) + (worldImageX - centerX) * x / 360;
                // backgroundX moves only in the direction of travel, so it never jumps back in the
                // middle of a move.
                if (movingRight) {
                    if (newOffsetX > backgroundX) {
                        backgroundX = newOffsetX;
                    }
                } else {
                    if (newOffsetX < backgroundX) {
                        backgroundX = newOffsetX;
                    }
                }
                break;
            }

            case 15: {
                // Uses its own frame time rather than elapsedTime.
                long lastTime = System.currentTimeMillis();
                int timeSlice = (int) (lastTime - resultFrameTime);
                resultFrameTime = lastTime;
                // Sliding in, dialogDelay falls to 0 and then waits for FIRE; sliding out, it
                // climbs back to 1000.
                if (dialogSlidingIn) {
                    if (dialogDelay > 0) {
                        if (timeSlice >= dialogDelay) {
                            dialogDelay = 0;
                        } else {
                            dialogDelay = dialogDelay - timeSlice;
                        }
                        redraw = true;
                    }
                    break;
                }
                if (dialogDelay < 1000) {
                    dialogDelay = dialogDelay + timeSlice;
                    redraw = true;
                    break;
                }
                // When the slide out ends, timed rounds go to the main menu, a win that opens a
                // new world (boardIndex 11, 21 or 31 after the raise) goes to the unlock screen,
                // and anything else, a loss included, loads boardIndex and opens its briefing.
                if (GameLevel.isTimed) {
                    return 3;
                }

                if (boardIndex > 40) {
                    return 3;
                }
                if (GameLevel.score >= GameLevel.targetScore
                        && (boardIndex - 1) % 10 == 0) {
                    return 22;
                }
                if (boardIndex > 1) {
                    // Queues the data file of the level that was just cleared; boardIndex 3 gives
                    // slot 2.
                    ResourceManager.enqueue(5, 1 + (boardIndex - 2));
                }
                GameLevel.loadLevel(boardIndex);
                return 16;
            }
            case 16: {
                // After its slide out the briefing starts the looping sound 0x20004 and enters the
                // game.
                long lastTime = System.currentTimeMillis();
                int timeSlice = (int) (lastTime - briefingFrameTime);
                briefingFrameTime = lastTime;
                if (dialogSlidingIn) {
                    if (dialogDelay > 0) {
                        if (timeSlice >= dialogDelay) {
                            dialogDelay = 0;
                        } else {
                            dialogDelay = dialogDelay - timeSlice;
                        }
                        redraw = true;
                    }
                    break;
                }
                if (dialogDelay < 1000) {
                    dialogDelay = dialogDelay + timeSlice;
                    redraw = true;
                    break;
                }
                SoundPlayer.stopPlayer();
                SoundPlayer.playLoop(0x20004, 100);
                return 2;
            }

            default:
                break;
        }
        return savedState;
    }

    /**
     * Wraps at the full screen width.
     */
    public static void drawCenteredText(String text, int x, int y, int anchor, Graphics g, boolean br) {
        drawText(text, x, y, width, anchor, g, br);
    }

    public static void drawCenteredTextColor(String text, int x, int y, int anchor, Graphics g, boolean br, int color) {
        drawTextColor(text, x, y, width, anchor, g, br, color);
    }


    /**
     * Draws in white.
     */
    public static void drawText(String s, int x, int y, int maxWidth, int anchor, Graphics g, boolean w) {
        drawTextColor(s, x, y, maxWidth, anchor, g, w, 0xffffff);
    }

    public static void drawTextColor(String s, int x, int y, int maxWidth, int anchor, Graphics g, boolean w, int color2) {
        // drawWrappedText is always called with TOP | LEFT, so the anchor becomes a top-left
        // corner here from the unwrapped width: a 40 px string centred at 88 starts at 68; VCENTER
        // and BOTTOM use linestep rather than the font height.
        g.setColor(color2);
        int pW = textFont.stringWidth(s);
        int tX = x;
        int tY = y;
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            tX = x - (pW >> 1);
        }
        else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            tX = x - pW;
        }
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            tY = y - (linestep >> 1);
        }
        else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            tY = y - linestep;
        }
        GameMIDletDINER.drawWrappedText(g, s, tX, tY, maxWidth, Graphics.TOP | Graphics.LEFT);
        // The underline is one white pixel row one line below the top, whatever the text colour,
        // as wide as the unwrapped string.
        if (w) {
            g.setColor(0xffffff);
            g.fillRect(tX, tY + linestep, pW, 1);
        }
    }

    public static void fillClippedRect(Graphics g, int x, int y, int w, int h, int color) {
        // fillBackground covers the whole screen, so the clip limits it to the rectangle; the clip
        // is then reset to the full screen, not to the one set before.
        g.setClip(x, y, w, h);
        fillBackground(g, color);
        g.setClip(0, 0, width, displayHeight);
    }

    public static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, width, displayHeight);


        if (bgImage != null) {
            g.drawImage(bgImage, width / 2, displayHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public static void drawBackgroundBand(Graphics g, int leftColor, int rightColor, int height) {
        // Fills the top height pixels across the full width by handing both colours to
        // GameMIDletDINER.fillGradient.
        GameMIDletDINER.fillGradient(g, true, 0x00, 0x00, width, height, rightColor, leftColor, 0x00, 1, 0x00);
    }

    public static void updateSoundLabels() {
        // Called after configValues[0] changes so the entries match what state 9 compares against.
        if (GameMIDletDINER.configValues[0] == 1) {
            soundOptionItems[0] = LanguageLoader.getString(33);
            soundOptionItems[1] = LanguageLoader.getString(36);
        } else {
            soundOptionItems[0] = LanguageLoader.getString(34);
            soundOptionItems[1] = LanguageLoader.getString(35);
        }
        if (menuOptions != null) {
            menuOptions.setItems(soundOptionItems);
        }
    }

    public static boolean toggleOption(int type, boolean state) {
        // Flips the setting between 0 and 1.
        GameMIDletDINER.configValues[type] = (GameMIDletDINER.configValues[type] + 1) % 2;
        // For the sound setting the player is enabled to match; turning it off stops playback, and
        // turning it on plays sound 0x20005 when state is true.
        if (type == 0) {
            SoundPlayer.setEnabled(GameMIDletDINER.configValues[type] != 0);
            if (GameMIDletDINER.configValues[type] == 0) {
                SoundPlayer.stopPlayer();
            } else if (state) {
                SoundPlayer.play(0x20005);
            }
        }
        switch (type) {
            case 0:
                if (GameMIDletDINER.configValues[type] == 1) {
                    soundOptionItems[0] = LanguageLoader.getString(33);
                    soundOptionItems[1] = LanguageLoader.getString(36);
                } else {
                    soundOptionItems[0] = LanguageLoader.getString(34);
                    soundOptionItems[1] = LanguageLoader.getString(35);
                }
                break;

            default:
                break;
        }
        if (menuOptions != null) {
            menuOptions.setItems(soundOptionItems);
        }
        // Always returns true.
        return true;
    }

    public static int randomInt(int max) {
        // Java's remainder keeps the sign of nextInt, so the absolute value maps it into 0 to max
        // - 1: -7 % 6 is -1, giving 1.
        return absoluteValue(random.nextInt() % max);
    }

    public static int absoluteValue(int v) {
        if (v < 0) {
            return -v;
        }
        return v;
    }

    // Draws a panel centred horizontally; the x argument is recomputed from the width.
    public static void drawPanel(int x, int y, int width1, int height1, Graphics g) {
        // The caller's colour is restored at the end.
        int oldColor = g.getColor();
        byte edgeSize = 1;
        // On a 176 px screen a 154 px panel gives x = (176 - 154) / 2 - 1 = 10 and width1 = 156.
        x = (width - width1 >> 1) - edgeSize;
        width1 = width1 + (2 * edgeSize);
        g.setColor(0x08656B);
        g.fillRect(x, y, width1, height1);
        // Corner images 150 to 153 sit just outside the four corners.
        g.drawImage(GameLevel.getImage(152), x + edgeSize, y,
                Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(GameLevel.getImage(153), (x + width1)
                - edgeSize, y, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(GameLevel.getImage(150), x + edgeSize,
                y + height1, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(GameLevel.getImage(151), (x + width1)
                - edgeSize, y + height1, Graphics.TOP
                | Graphics.LEFT);
        int iWidth = GameLevel.getImage(154).getWidth();
        int eHeight = GameLevel.getImage(155).getHeight();
        // Edge image 154 is tiled along top and bottom with one extra copy, clipped to the panel
        // width, and image 155 down both sides, clipped to the panel height.
        int hSteps = width1 / iWidth;
        int hClip = x;
        g.setClip(hClip, 0, width1, displayHeight);
        for (; hSteps >= 0; hSteps--) {
            g.drawImage(GameLevel.getImage(154), hClip, y, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(GameLevel.getImage(154), hClip,
                    y + height1, Graphics.TOP
                            | Graphics.LEFT);
            hClip += iWidth;
        }
        int vSteps = height1 / eHeight;
        int vClip = y;
        g.setClip(0, vClip, width, height1);
        for (; vSteps >= 0; vSteps--) {
            g.drawImage(GameLevel.getImage(155), x, vClip,
                    Graphics.TOP | Graphics.RIGHT);
            g.drawImage(GameLevel.getImage(155),
                    x + width1, vClip, Graphics.TOP
                            | Graphics.LEFT);
            vClip += eHeight;
        }
        g.setColor(oldColor);
        g.setClip(0, 0, width, displayHeight);
        // The right corner icon is left out on the briefing, result, upgrade, options and main
        // menu screens; on the help text screens a second right icon is drawn in place of the left
        // one.
        if (savedState != 16 && savedState != 15 && savedState != 20 && savedState != 9 && savedState != 3)
        {
            drawCornerIconRight(g, x, x + width1,
                    y + height1);
        }
        if (savedState != 8 && savedState != 5 && savedState != 6 && savedState != 7
                && savedState != 11) {
            drawCornerIconLeft(g, x + width1, x,
                    y + height1);
        } else {
            drawCornerIconRight(g, x, x + width1,
                    y + height1);
        }
    }

    /**
     * Works out clip heights and scroll ranges once per layout; each clip is rounded down to whole
     * lines, so a menuPanelHeight of 119 with 12 px lines gives (119 - 24) / 12 · 12 = 84.
     */
    public static void computeLayout() {
        int y0 = linestep;
        // The about, overview, level-mode, timed-mode and controls windows all take two lines off
        // the menu panel height.
        aboutClipHeight = (short) ((menuPanelHeight - y0 * 2) / y0 * y0);
        aboutTextHeight = (short) (GameMIDletDINER.wrapText(LanguageLoader.getString(43), menuPanelWidth - 8).length * y0);
        aboutSteps = (short) ((aboutTextHeight - aboutClipHeight) / y0);
        // A text that fits still gets 1 step, so its screen shows a scroll bar and DOWN scrolling
        // is held back by GameMIDletDINER.textFits.
        if (aboutSteps <= 0) {
            aboutSteps = 1;
        }
        // The result and briefing window takes four lines off panelHeight: 145 with 12 px lines
        // gives 96.
        panelClipHeight = (short) ((panelHeight - y0 * 4) / y0 * y0);
        overviewClipHeight = (short) ((menuPanelHeight - y0 * 2) / y0 * y0);
        overviewTextHeight = (short) (GameMIDletDINER.wrapText(LanguageLoader.getString(39), menuPanelWidth - 8).length * y0);
        overviewSteps = (short) ((overviewTextHeight - overviewClipHeight) / y0);
        if (overviewSteps <= 0) {
            overviewSteps = 1;
        }
        levelModeClipHeight = (short) ((menuPanelHeight - y0 * 2) / y0 * y0);
        levelModeTextHeight = (short) (GameMIDletDINER.wrapText(LanguageLoader.getString(40), menuPanelWidth - 8).length * y0);
        levelModeSteps = (short) ((levelModeTextHeight - levelModeClipHeight) / y0);
        if (levelModeSteps <= 0) {
            levelModeSteps = 1;
        }
        // Image 193 sets the icon size used by the upgrade screen.
        iconHeight = GameLevel.getImageFrame(193, 0).getHeight();
        iconWidth = GameLevel.getImageFrame(193, 0).getWidth();
        // The upgrade window takes only the icon height off the menu panel.
        upgradeClipHeight = (short) ((menuPanelHeight - iconHeight - y0 * 0) / y0 * y0);
        timedModeClipHeight = (short) ((menuPanelHeight - y0 * 2) / y0 * y0);
        timedModeTextHeight = (short) (GameMIDletDINER.wrapText(LanguageLoader.getString(41), menuPanelWidth - 8).length * y0);
        timedModeSteps = (short) ((timedModeTextHeight - timedModeClipHeight) / y0);
        if (timedModeSteps <= 0) {
            timedModeSteps = 1;
        }
        controlsClipHeight = (short) ((menuPanelHeight - y0 * 2) / y0 * y0);
        controlsTextHeight = (short) (GameMIDletDINER.wrapText(LanguageLoader.getString(42), menuPanelWidth - 8).length * y0);
        controlsSteps = (short) ((controlsTextHeight - controlsClipHeight) / y0);
        if (controlsSteps <= 0) {
            controlsSteps = 1;
        }
    }

    public static void drawScrollBar(int x, int y, int listAmount, int seekRadiusFactor, int seekBoxSize, Graphics g) {
        // A 2 px black track as tall as the window.
        g.setColor(0x000000);
        g.fillRect(x, y, 2, seekBoxSize);
        g.setColor(0xffffff);
        // When GameMIDletDINER.cachedLines holds more than one line and the range is above 1, the
        // range is taken again as those lines less the lines that fit in the window.
        if (GameMIDletDINER.cachedLines != null && seekRadiusFactor > 1 && GameMIDletDINER.cachedLines.length > 1) {
            seekRadiusFactor = GameMIDletDINER.cachedLines.length - seekBoxSize
                    / linestep;
        }
        int seekLen;
        int seekPos;
        // The thumb is window / range long and its top moves over the rest: an 84 px window, range
        // 4 and scroll 2 give a 21 px thumb at 31 px.
        if (seekRadiusFactor > 1) {
            seekLen = seekBoxSize / seekRadiusFactor;
            seekPos = listAmount * (seekBoxSize - seekLen)
                    / seekRadiusFactor;
        } else {
            // With a range of 0 or 1 the thumb is half the window, at the top when not scrolled
            // and in the lower half otherwise.
            seekLen = seekBoxSize / 2;
            if (listAmount == 0) {
                seekPos = 0;
            } else {
                seekPos = seekBoxSize / 2;
            }
        }
        // At least 1 px of thumb is drawn.
        if (seekLen <= 1) {
            seekLen = 1;
        }
        g.fillRect(x, y + seekPos, 2, seekLen);
    }

    public static void drawIdleState(Graphics g) {
    }

    public static void showMessage(String message, boolean isError) {
    }
}
