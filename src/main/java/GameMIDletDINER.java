import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Main class for the game.
 * 
 */
public class GameMIDletDINER extends MIDlet implements Runnable {
	
	/** Flag to activate cheats, set from the ENABLE_CHEATS app property. */
	public static boolean CHEATS_ON = false;

	/** The reference to the MIDlet instance. */
	public static GameMIDletDINER instance;

	public boolean suspended = false;

	/** Set on platforms 7600, SX1 and 3650. */
	public static boolean specialDevice = false;

	/** Display object used to set active Displayable. */
	public static Display display;

	/** The only screen used for the game. */
	public static GameView gameScreen;

	/** Carrier id loaded from the SWP-Carrier-Id app property. */
	public static byte carrierId;
	
	/** Id of the device where game is run. It is read from the SWP-Device-Id
	 * app property if available, otherwise the default value is taken. */
	public static int deviceId;
	
	/** Placement flag, loaded from the JAD_SK_PLACEMENT app property. */
	public static boolean placementEnabled;

	/** Text prefix that identifies the carrier network, loaded from the
	 * "CarrierDeviceID" app property. */
	public static String carrierDeviceId;
	
	public static boolean started = false;
	
	/** Version information: [0] = midlet version, [1]-[4] = build constants. */
	public static String[] versionInfo;
	
	/** The current GUI screen at the time the midlet was paused. The display is 
	 * switched back to it when the midlet resumes. */
	private static Displayable savedDisplayable;
	/** A counter used to calculate when to send a game event notification. */
	private static int progressCalls = 0;
	
	/** Indicates whether game loading is still in progress. */
	public static boolean firstStart = true;
	
	/** Indicates whether the game is in a paused state. Corresponds to pauseApp
	 * midlet phase. */
	public static boolean paused;
	
	public static boolean flagG = false;

	/** Lock shared by the pause (hideNotify) and the resume ('*' key) of the game screen. */
	public static final Object syncLock = new Object();
	
	/**
	 * Basic constructor initializing the MIDlet instance.
	 */
	public GameMIDletDINER() {
		instance = this;
	}

	/**
	 * Start application. Called either once after MIDlet has been started, or 
	 * after pauseApp was called.
	 */
	public void startApp() {
		suspended = false;
		//check if game is just starting, or it has been paused
		if (display == null) {
			display = Display.getDisplay(this);
			//load midlet properties
			readAppProperties();
				
			// load language-specific strings
			try {
				DataInputStream stream = new DataInputStream(
						getClass().getResourceAsStream("/lang.dat"));
				LanguageLoader.load(stream);
				stream.close();
				stream = null;
			} catch (Exception ex) {
			}
			
			GameView.updatePlacementPriorities();
			
			versionInfo = new String[5];
			versionInfo[0] = getVersion();
			versionInfo[1] = "" + 114;
			versionInfo[2] = "$Name:  $";
			versionInfo[3] = "20070529";
			versionInfo[4] = "0932";
			// ResourceManager is initialised after the language data and version info are set up,
			// and before the GameView is created.
			ResourceManager.init(this);

			//create the single GameView screen object
			gameScreen = new GameView(this);
			
			gameScreen.initCommands();
			
			// load the language-specific level texts
			GameTables.loadLevelTexts();
			
			// initialise the display
			display.setCurrent(gameScreen);
			
			//finish background resources loading
			new Thread(instance).start();
		}
		else {
			// Before initGame has run, resuming only needs to unpause the background resource
			// loading; the saved screen is only restored after loading is done.
			if (firstStart) {
				ResourceManager.setPaused(false);
			} else if (paused) {
				// savedDisplayable was captured in pauseApp, so this puts back whatever screen was
				// showing when the midlet was paused.
				display.setCurrent(savedDisplayable);
				paused = false;
			}
		}
	}

	/**
	 * Implements Runnable.run().
	 */
	public void run() {
		ResourceManager.loadResources();
	}
	
	/**
	 * Passes the loading progress to the game screen. Only acts once the
	 * counter has gone past 10 calls, then starts counting again.
	 */
	public static final void notifyGameEvent(int loaded, int total) {
		// The counter starts at 0 and is reset to 0 after a notification, then counted up again,
		// so the first notification comes on the 12th call and then every 11th call after that.
		if (progressCalls > 10) {
				GameView.progressValue = loaded;
				GameView.progressMax = total;
				// State 23 is set on every notification so the screen redraws with the new
				// progress values.
				gameScreen.setState((byte) 23);
				progressCalls = 0;
		}
		++progressCalls;
	}

	public static final void onTick(int arg0) {
	}

	public static final void initGame(int arg0, String imagePath) {
		// Clearing firstStart here switches pauseApp and startApp from pausing the loader to
		// saving and restoring the screen.
		firstStart = false;
		if (arg0 == 0) {

			//preload sounds
			for (int i = 5; i > 0; --i) {
				SoundPlayer.preload(0x20000 | i);
			}

			//wait while the app is suspended
			while (instance.suspended) {
				System.out.println("Dummy");
				try {
					Thread.sleep(50);
				} catch (Exception ex) {
				}
			}

			//initialise the game level class
			GameLevel.init(gameScreen);

			//initialise the game view class
			GameView.linestep = GameView.textFont.getHeight();
			GameView.initMenus();
			GameView.computeLayout();

			//load level scores from persistent storage
			loadSaveData();

			//short pause before starting the game
			try {
				Thread.sleep(500);
			} catch (Exception ex) {
			}

			//START GAME!
			gameScreen.startGame();
		}
	}

	/**
	 * Pause game. While loading, the resource loading is paused; otherwise
	 * the current screen is saved and the music player is stopped.
	 */
	public void pauseApp() {
		
		// Set before the branches so initGame's wait loop holds off whenever the midlet is paused,
		// even during loading.
		suspended = true;
		
		if (firstStart) {
			ResourceManager.setPaused(true);
		} else if (!paused) {
			savedDisplayable = display.getCurrent();
			paused = true;
			
			//stop the music player
			SoundPlayer.stopPlayer();
			
			if (GameMIDletDINER.gameScreen != null) {
				GameMIDletDINER.gameScreen.hideNotify();
			}
		}
	}

	/**
	 * Terminate the midlet.
	 */
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
	
	/**
	 * Reads the application properties (device id, placement, carrier id,
	 * carrier device id, cheats) and checks the platform name.
	 * 
	 */
	public static final void readAppProperties() {
		//set default value for device id
		deviceId = 114; 
		
		//read device id from properties
		String sValue = instance.getAppProperty("SWP-Device-Id");
		if (sValue != null)
		{
			// A non-numeric value throws NumberFormatException here, and readAppProperties does
			// not catch it.
			int dIdTmp = Integer.parseInt(sValue.trim());
			// Zero or negative ids are ignored, and the default of 114 is kept.
			if (dIdTmp > 0)
			{
				//use app property as deviceId
				deviceId = dIdTmp;
			}
		}
		
		// Load Placement status from JAD_SK_PLACEMENT app prop found in JAD
		sValue = instance.getAppProperty("JAD_SK_PLACEMENT");
		if (sValue != null && sValue.trim().equals("1"))
		{
			placementEnabled = true;
		}
		else
		{
			placementEnabled = false;
		}
		
		//set default value for carrier network id
		carrierId = 5; 
		
		sValue = instance.getAppProperty("SWP-Carrier-Id");
		if (sValue != null)
		{
			// Values outside -128..127 or non-numeric values throw from Byte.parseByte; values at
			// or below 0 keep the default of 5.
			byte cIdTmp = Byte.parseByte(sValue.trim());
			if (cIdTmp > 0)
			{
				//use app property as carrierId
				carrierId = cIdTmp;
			}
		}
		
		//read carrier device id from properties
		carrierDeviceId = "";
		
		sValue = instance.getAppProperty("CarrierDeviceID");
		if (sValue != null)
		{
			carrierDeviceId = sValue.trim();
		}
		
		sValue = instance.getAppProperty("ENABLE_CHEATS");
		if (sValue != null && sValue.trim().equals("true"))
		{
			GameMIDletDINER.CHEATS_ON = true;
		}
		
		String platform = System.getProperty("microedition.platform");

		// indexOf(...) > 0 only matches when the name is not at the very start of the platform
		// string. A match at index 0 does not set specialDevice.
		if (platform.indexOf("7600") > 0 || platform.indexOf("SX1") > 0 || platform.indexOf("3650") > 0 ) {
			GameMIDletDINER.specialDevice = true;
		}
		
		
	}
	
	/**
	 * Reads and returns version of the midlet.
	 */
	public static String getVersion() {
		String ver = instance.getAppProperty("MIDlet-Version");
		if (ver != null)
		{
			ver = ver.trim();
		}
		else
		{
			ver = "1.0.2";
		}
		
		return ver;
	}

	/**
	 * <P>Function to fill a region with gradient and
	 * reversed gradient.
	 * 
	 * @param g Graphics context object
	 * @param isVertical true fills row by row, false fills column by column
	 */
	public static void fillGradient(Graphics g, boolean isVertical, int x, int y, 
							  int lineLongLength, int lineShortLength,
							   int i0, int i1, int i2, int i3, int i4) 
	{
		// Pulls out the 8-bit red, green and blue parts of 0xRRGGBB. For 0x336699: R=0x33, G=0x66,
		// B=0x99. Any top byte is discarded.
		int i0R = (i0 << 8) >>> 24;
		int i0G = (i0 << 16) >>> 24;
		int i0B = (i0 << 24) >>> 24;
		int i1R = (i1 << 8) >>> 24;
		int i1G = (i1 << 16) >>> 24;
		int i1B = (i1 << 24) >>> 24;
		int jR = 0;
		int jG = 0;
		int jB = 0;
		int j = 0;
		if (isVertical) {            //draw top to bottom, row by row
			j = lineShortLength;
		}
		else {
			j = lineLongLength;
		}
		int k = 0; 
		if (isVertical) {
			k = lineLongLength;
		}
		else {
			k = lineShortLength;
		}

		for ( int a = 0; a < j; a++) {    //j = # of iterations
			if (j > 0) {                  //guard for div by zero;
				if (j == 1) {
					jR = i0R;
					jG = i0G;
					jB = i0B;
				}
				else {
					// Interpolates in a straight line so row 0 gets i0 and row j-1 gets i1
					// exactly. For example, with j=3 and R going from 0 to 100, the rows get 0,
					// 50, 100.
					jR = (i0R + (a * (i1R - i0R) / (j - 1) ));
					jG = (i0G + (a * (i1G - i0G) / (j - 1) ));
					jB = (i0B + (a * (i1B - i0B) / (j - 1) ));
				}
				int jRGB = 0;
				jRGB |= jR << 16;
				jRGB |= jG << 8;
				jRGB |= jB;
				g.setColor( jRGB );

				//first rectangle
				if (isVertical) {
					g.fillRect( x + (a * i2),                             //x
						        y + (a * i3),                             //y
						       (k - (2 * (1 - i4) * (a * i2))),           //width
						       1 );                                       //height
				}
				else {
					g.fillRect( x + (a * i3),                            //x
						        y + (a * i2),                            //y
						        1,                                       //width
						        (k - (2 * (1 - i4) * (a * i2)) ));         //height
				}
			}
		}
	}

	/**
	 * Description: draw wrapped text with given width, at x, y,
	 *	              return at what y the text finished
	 *
	 * @param anchor anchor position as defined in Graphics for top-left 
	 * reference of the text block.
	 * 
	 * @return the y value, where the text finished (y of first line after
	 * the text ends, or the first y at or below the clip bottom).
	 */
	public static short drawWrappedText (Graphics g, String s, int x, int y, 
										 int width, int anchor) {
		// Leaves a 5-pixel margin on the wrap width.
		width -= 5;

		String[] wrappedText = null;

		//cache wrapped text - check if last wrapped text is the same as 
		// what's supposed to be now wrapped
		if (cachedLines == null || !cachedText.equals(s))
		{
			wrappedText = wrapText(s, width);
			cachedLines = wrappedText;
			cachedText = s;
		}
		else
		{
			wrappedText = cachedLines;
		}

		//check, if text fits on the screen
		int clipBottomY = g.getClipY() + g.getClipHeight();
		
		int i = 0;
		// Goes one step past the last line so the final break happens after y has moved below the
		// last drawn line.
		for (i = 0; i <= wrappedText.length; i++) {
			
			if (i < wrappedText.length)
			{
				String lineText = wrappedText[i].trim();
				g.drawString(lineText, x, y, anchor);
			}

			//do not output beyond clip area
			if (y >= clipBottomY || (i == wrappedText.length)) 
			{
				break;
			}
			
			y += GameView.linestep;
		}

		//determine the flag based on text fitting on the screen
		if (i == wrappedText.length)
		{
			textFits = true;
		}
		else
		{
			textFits = false;
		}
		
		return (short)(y);
	}
	
	/**
	 * Description: Wrap text so that words are preserved on each line and 
	 * all text fits under width provided
	 *
	 */
	public static String[] wrapText(String text, int width) {
		// This second cache is also keyed only on the text, so a different width returns the lines
		// from the earlier call.
		if (cachedWrapText.equals(text))
		{
			return cachedWrapLines;
		}
		
		cachedWrapText = text;
		
		Vector wrappedLines = new Vector();
		Font textFont = GameMIDletDINER.textFont;
		String[] textWords = splitWords(text); 

		String[] wText = null;

		wrappedLines.removeAllElements();

		StringBuffer curLine = new StringBuffer();
		int cur = 0; //current dimension in line
		int dimWord; //word
		
		//form text block piece by piece (word by word)
		for (int i = 0; i < textWords.length; i++)
		{
			String textWord = textWords[i];
			//in case of inserted linefeed character (forced line break)
			if (textWord.equals("\n"))
			{
				if (curLine.length() > 0)
				{
					wrappedLines.addElement(curLine.toString());
					curLine.delete(0, curLine.length());
				}
				else
				{
					wrappedLines.addElement("");
				}
				cur = 0;
			}
			else
			{
				dimWord = textFont.stringWidth(textWord);
				
				if (cur + dimWord <= width) { 	//if it fits, add it to the current line
					if (curLine.length() > 0) 
					{
						curLine.append(' ');
					}
					
					curLine.append(textWord);
					
					// cur counts one space of width after each word, which the next fit check
					// includes.
					cur+= dimWord + textFont.charWidth(' ');
				}
				else 
				{ 	//otherwise start a new line with the word
					// If the first word is already wider than width, an empty line is added before
					// it, and an overlong word stays on a single line of its own.
					wrappedLines.addElement(curLine.toString());
					curLine.delete(0, curLine.length());

					curLine.append(textWord);
					cur = dimWord;
				}
			}
		}
		if (curLine.length() > 0)
		{
			wrappedLines.addElement(curLine.toString());
		}

		//return the wrapped lines inside the vector
		int vecSize = wrappedLines.size();
		wText = new String[vecSize];
		
		for (int i = 0; i < vecSize; i++) 
		{
			wText[i] = (String)wrappedLines.elementAt(i);
		}
		
		//cache wrapped text
		cachedWrapLines = wText;
		
		return wText;
	}

    /**
     * Split a string into individual words, and return the words
     * and their linebreak characters (if any) in an array as
     * individual elements
     */
    public static String[] splitWords(String sourceText) 
    {
        //return array of words
        String textWords[] = null;
        Vector vSplitText = new Vector();
        char curChar;
        StringBuffer curWordBuf;
		char space = ' ';
		char underscore = 95;
		char newline = '\n';
        
        vSplitText.removeAllElements();
        curWordBuf = new StringBuffer();

		//for each character of text, store each word into the vector
		for (int i = 0; i < sourceText.length(); i++) 
		{
			curChar = sourceText.charAt(i);
			
            if (curChar != space) 
            {
				//if linefeed encountered, write the previous word to later on write the linefeed, too (as one word)
				if (curChar == newline && curWordBuf.length() > 0)
				{
					vSplitText.addElement(curWordBuf.toString());
					curWordBuf.delete(0, curWordBuf.length());
				}
				
                curWordBuf.append(curChar);

				//if linefeed encountered, forcefully create a word containing just the line feed
				if (curChar == newline) 
				{
					vSplitText.addElement(curWordBuf.toString());
					curWordBuf.delete(0, curWordBuf.length());
				}
            }

            // The underscore also ends a word but is kept as part of that word, for example "a_b"
            // becomes "a_" and "b".
            if (curChar == space || curChar == underscore || i == (sourceText.length()-1) ) { 
                if (curWordBuf.length() > 0) {
                    vSplitText.addElement(curWordBuf.toString());
					curWordBuf.delete(0, curWordBuf.length());

                }
            }
		}

        //convert vector to string array

        textWords = new String[vSplitText.size()];
        
        for (int i = 0; i < vSplitText.size(); i++) {
            textWords[i] = (String)vSplitText.elementAt(i);
        }

        return textWords;
    }	
	
	/**
	 * Loads the level and timed best scores from the "save" record store.
	 *
	 */
	public static void loadSaveData() {

		//initialise score arrays
		if (GameView.levelBestScores == null) 
		{
			GameView.levelBestScores = new int[40];
			GameView.expertReached = new boolean[40];
			GameView.timedBestScores = new int[12];
		}

		// open the save, and restore levels scores
		try {
			DataInputStream dataInputStream = RmsStore.openInputStream("save", 2);
			// A single byte is what RmsStore writes as its placeholder record, so it counts as no
			// save data.
			if (dataInputStream != null && dataInputStream.available() != 1) 
			{
				//read level scores
				for (int i = 0; i < GameView.levelBestScores.length; i++) {
					// The reading order must match saveSaveData exactly: 40 pairs of int and
					// boolean, then 12 ints.
					GameView.levelBestScores[i] = dataInputStream.readInt();
					GameView.expertReached[i] = dataInputStream.readBoolean();
				}

				//read timed best scores
				for (int i = 0; i < GameView.timedBestScores.length; i++) {
					GameView.timedBestScores[i] = dataInputStream.readInt();
				}

				dataInputStream.close();
			} 
			else 
			{
				//level 0 always unlocked, remaining locked
				for (int i = 0; i < GameView.levelBestScores.length; i++) {
					GameView.levelBestScores[i] = -1;
					GameView.expertReached[i] = false;
				}
				
				//set default value for the first level, and save it
				GameView.levelBestScores[0] = 0;

				//set default timed best scores
				for (int i = 0; i < GameView.timedBestScores.length; i++) {
					GameView.timedBestScores[i] = -1;
				}

				saveSaveData();
			}
		}
		catch (Exception ex) {
			// If the data is corrupt or too short, the store is deleted and the defaults of a
			// first start are loaded and saved in its place.
			RmsStore.deleteStore("save");
			loadSaveData();
		}
	}

	/**
	 * Writes the level and timed best scores into the "save" record store.
	 *
	 */
	public static boolean saveSaveData() 
	{
		boolean saved = false;
		
		// save the level scores
		try 
		{
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
			
			//write level scores
			for (int i = 0; i < GameView.levelBestScores.length; i++) {
				dataOutputStream.writeInt(GameView.levelBestScores[i]);
				dataOutputStream.writeBoolean(GameView.expertReached[i]);
			}
			
			//write timed best scores
			for (int i = 0; i < GameView.timedBestScores.length; i++) {
				dataOutputStream.writeInt(GameView.timedBestScores[i]);
			}
			saved = RmsStore.writeRecord("save", 2, byteOutputStream.toByteArray());
			
			if (!saved) {
				RmsStore.deleteStore("save");
			}

			dataOutputStream.close();
			byteOutputStream.close();
		} 
		catch (Exception ex) { }

		return saved;
	}

	/**
	 * Applies the sound setting and writes the config values into the
	 * "config" record store.
	 *
	 */
	public static boolean saveConfig() {
	
		// configValues[0] is the sound flag; 0 means off and stops any sound that is playing.
		if (configValues[0] == 0)
		{
			SoundPlayer.stopPlayer();
		}
		SoundPlayer.setEnabled(configValues[0] != 0);
		
		boolean saved = false;

		// save configuration data
		try {
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
			for (int i = 0; i < configValues.length; i++)
			{
				dataOutputStream.writeInt(configValues[i]);
			}
			saved = RmsStore.writeRecord("config", 1, byteOutputStream.toByteArray());
			
			if (!saved) {
				RmsStore.deleteStore("config");
			}
			dataOutputStream.close();
			byteOutputStream.close();
		} 
		catch (Exception ex) { }

		return saved;
	}

	/**
	 * Loads the configuration values (sound) into the <code>
	 * configValues</code> variable
	 *
	 */
	public static void loadConfig() {
		
		//open the config store, and restore config values
		try {
			DataInputStream dataInputStream = RmsStore.openInputStream("config", 1);
			// On a read failure the store is deleted, and configValues keeps the values read up to
			// that point or the defaults.
			if (dataInputStream != null && dataInputStream.available() != 1) 
			{
				//read config data
				for (int i = 0; i < configValues.length; i++)
				{
					configValues[i] = dataInputStream.readInt();
				}
					
				dataInputStream.close();
			} 
			else
			{
				//set default values
				saveConfig();
			}
		}
		catch (Exception ex) {
			RmsStore.deleteStore("config");
		}

		//update menu items which should reflect newly loaded values
		GameView.updateSoundLabels();

		SoundPlayer.setEnabled(configValues[0] != 0);
	}

    // {{{ VARIABLES

	/** Array containing the config values (sound on/off) */
	public static int[] configValues = {
			1, //sound
		}; 

	// static variables for drawWrappedText(), wrapText()
	public static boolean textFits = false;
	public static String[] cachedLines = null;
	public static String cachedText = "";
	public static String[] cachedWrapLines = null;
	public static String cachedWrapText = "";

    /** Font used for measuring wrapped text */
	public static Font textFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// }}}

}
