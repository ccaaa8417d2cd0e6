import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class BaseballCanvas extends FullCanvas implements Runnable {

	public static int loadProgress;
	public static boolean demoMode = false;
	public static Object[] resources;
	private static int[] colorTable;
	private static int musicVolume;
	private static int awayScore;
	public static int selectedSlot = -1;
	public static int scrollOffset = 0;
	public static int cursorX = 0;
	public static int cursorY = 0;
	public static int textOffset = 0;
	public static int textLine = 0;
	public static int blinkTimer = 0;
	public static int[][] animStates = new int[15][];
	public static int spriteCount;
	public static int inningNumber = 0;
	public static int outsCount = 0;
	public static int ballX;
	public static int ballY;
	public static int ballZ;
	public static int ballSpeedX;
	public static int ballSpeedY;
	public static int ballSpeedZ;
	public static int ballHeight;
	public static int strikeCount = 0;
	public static int ballCount = 0;
	public static boolean canContinue = false;
	public static int animTick;
	public static int gameState;
	public static int[] menuCursor = new int[2];
	public static boolean needsRedraw;
	public static boolean activeFlag;
	public static int pitchType;
	public static short[][] cardSuits;
	public static byte[] cardValues;
	public static byte[] saveBuffer;
	public static int activeSide;
	public static int pitchSpeed;
	public static int cardGroup;
	public static int swingTimer;
	public static int swingPower;
	public static int batAngle;
	public static int hitDirection;
	public static int fielderIndex;
	public static int runnerIndex;
	public static int homeScore;
	public static int inningScore;
	public static boolean soundEnabled = true;
	public static int messageTimer;
	public static short[] batterOrder;
	public static short[][] rosterStats;
	public static int lineupIndex;
	public static int uniformIndex;
	public static int gridWidth;
	public static int textColor;
	public static byte[] batterFlags;
	public static int recordSize;
	public static Image fontImage;
	public static int[] cooldowns;
	public static int[] enemyY;
	public static int teamIndex;
	public static boolean autoBattle;
	public static int opponentIndex;
	public static int prevKeys;
	public static int pressedKeys;
	public static int fadeTimer;
	public static int frameCounter;
	private static int menuIndexTwo;
	public static String[] menuLabels2;
	public static int selectedPlayer;
	public static int pitchCount;
	public static int currentRound;
	public static int atBatIndex;
	public static byte[] benchOrder2;
	public static int hitCount;
	public static int runCount;
	public static byte aiFlag;
	public static byte[] delayTable;
	public static int ballsPerInning;
	public static int animGroupIndex;
	public static int animGroupCount;
	public static int animGroupSpeed;
	public static byte[] cycleCounters;
	public static int errorCount;
	public static int menuTop;
	public static int menuHeight;
	public static int menuItemCount;
	public static boolean finishedFlag;
	public static byte[] alphaBytes;
	public static byte[] rankOrder;
	public static byte[] percentages;
	public static int currentIndex;
	public static int batterStance;
	public static byte[] skillsReady;
	public static boolean confirmPending;
	public static boolean needsResume;
	public static boolean loadFromSave;
	public static boolean inMatch;
	public static Graphics screenGraphics2;
	public static DirectGraphics directGraphics2;
	public volatile boolean painting;
	public long lastFrameTime;
	public long frameTimeMs;
	public static int frameCount;
	public static Actor[] players;
	public static Random random;
	public static byte backKey;
	public static byte screenState;
	public static short[] menuMap;
	public static short[] backgroundPixels;
	public static short[] backgroundPixels2;
	public static short[] crowdLayer;
	public static int baseSpeed;
	public static int currentSpeed;

	// Runs one step of the loading sequence per frame; animTick selects the step.
	public static final void loadStep() {
		screenGraphics2.setClip(0, 0, 176, 208);
		directGraphics2.drawPixels(backgroundPixels2, false, 0, 176, 0, 0, 176, 208, 0, 4444);
		showMeter(104, 14, lookupString(3342363));
		switch (animTick) {
		case 0:
			benchOrder2 = new byte[] { 0, 1, 2, 3, 4 };
			cycleCounters = new byte[30];
			break;
		case 1:
			resetCounters();
			ballsPerInning = 0;
			aiFlag = 1;
			saveHeader();
			break;
		case 2:
			dealRound();
			initRound();
			batterFlags = new byte[4816];
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			// Steps 4–11 map to slots 0–7, so delayTable needs at least 8 entries.
			int slot = animTick - 4;
			drawCardFace(batterFlags, slot, delayTable[slot]);
			break;
		case 12:
			writeRecord(14, batterFlags, batterFlags.length);
			rebuildSaveStore();
			break;
		case 13:
			saveHeader();
			break;
		case 14:
			batterFlags = null;
			screenState = 23;
			break;
		default:
		}
		animTick++;
	}

	public static final void resetCounters() {
		currentRound = 0;
		atBatIndex = 0;
		animGroupIndex = 0;
		animGroupSpeed = 0;
		animGroupCount = 0;
	}

	/**
	 * Insertion sort on values that moves batterOrder entries in step, so batterOrder must be at
	 * least as long as values. finishedFlag true sorts ascending, false sorts descending. The
	 * strict comparison keeps equal keys in their original order.
	 */
	public static final void sortPairs(short[] values) {
		if (isSorted(values))
			return;
		for (int pass = 1; pass < values.length; pass++) {
			short key = values[pass];
			short keyTag = batterOrder[pass];

			int pos = pass;
			while (pos > 0 && (finishedFlag ? key - values[pos - 1] : values[pos - 1] - key) < 0) {
				values[pos] = values[pos - 1];
				batterOrder[pos] = batterOrder[pos - 1];
				pos--;
			}

			values[pos] = key;
			batterOrder[pos] = keyTag;
		}
	}

	/**
	 * Uses the same comparison as sortPairs. Equal neighbours count as ordered.
	 */
	private static boolean isSorted(short[] values) {
		for (int idx = 1; idx < values.length; idx++) {
			if ((finishedFlag ? values[idx] - values[idx - 1] : values[idx - 1] - values[idx]) < 0)
				return false;
		}
		return true;
	}

	public static final void updatePlayerStats() {
		batterStance = cardSuits[currentIndex][11];
		cardSuits[currentIndex][16]++;
		alphaBytes[0] = (byte) cardSuits[currentIndex][7];
		alphaBytes[1] = (byte) cardSuits[currentIndex][8];
		alphaBytes[2] = (byte) cardSuits[currentIndex][9];
		alphaBytes[3] = (byte) cardSuits[currentIndex][10];
		// The four weights at indices 7–10 must not sum to zero, or the divisions throw
		// ArithmeticException. Percentages truncate: weights 3, 3, 3, 1 give 30, 30, 30, 10.
		// Weights 1, 1, 1 and 0 give 33, 33, 33 and 0, which total 99.
		int stat = alphaBytes[0] + alphaBytes[1] + alphaBytes[2] + alphaBytes[3];
		percentages[0] = (byte) (alphaBytes[0] * 100 / stat);
		percentages[1] = (byte) (alphaBytes[1] * 100 / stat);
		percentages[2] = (byte) (alphaBytes[2] * 100 / stat);
		percentages[3] = (byte) (alphaBytes[3] * 100 / stat);
		rankWeights();
		skillsReady[activeSide] = 1;
	}

	/**
	 * Ranks only weights 1–3, and weight 0 is left out. Because of >=, ties go to the lower index.
	 */
	public static final void rankWeights() {
		if (alphaBytes[1] >= alphaBytes[2] && alphaBytes[1] >= alphaBytes[3]) {
			rankOrder[0] = 1;
			orderPair(2, 3);
		} else if (alphaBytes[2] >= alphaBytes[1] && alphaBytes[2] >= alphaBytes[3]) {
			rankOrder[0] = 2;
			orderPair(1, 3);
		} else {
			rankOrder[0] = 3;
			orderPair(1, 2);
		}
	}

	public static final void orderPair(int first, int second) {
		if (alphaBytes[first] >= alphaBytes[second]) {
			rankOrder[1] = (byte) first;
			rankOrder[2] = (byte) second;
		} else {
			rankOrder[1] = (byte) second;
			rankOrder[2] = (byte) first;
		}
	}

	/**
	 * Stamina drops by one per call and stops at zero. The result is stamina * 128 / (5 * field
	 * 6). Stamina 50 with field 6 at 20 gives 6400 / 100 = 64. Field 6 must be nonzero.
	 */
	public static final int getStaminaRatio() {
		if (--cardSuits[currentIndex][21] < 0)
			cardSuits[currentIndex][21] = 0;
		return (cardSuits[currentIndex][21] << 7) / (5 * cardSuits[currentIndex][6]);
	}

	public BaseballCanvas() {
		// The thread starts last, so run sees resources and state already set.
		random = new Random(System.currentTimeMillis());
		initResources();
		setState(1, 0, -1);
		Display.getDisplay(GameloftBaseball2005.instance).setCurrent(this);
		new Thread(this).start();
	}

	public final void resumeGame() {
		if (GameloftBaseball2005.paused)
			Display.getDisplay(GameloftBaseball2005.instance).setCurrent(this);
		GameloftBaseball2005.paused = false;
		needsResume = true;
		repaint();
	}

	/**
	 * Only requests a repaint while no frame is in progress and the game is not paused. Forces a
	 * GC when free heap drops below 51200 bytes. When the loop ends, the MIDlet is destroyed.
	 */
	public final void run() {
		initCrcTable();
		while (confirmPending && GameloftBaseball2005.instance != null) {
			if (!painting) {
				if (!GameloftBaseball2005.paused) {
					repaint();
					serviceRepaints();
				}
				if (Runtime.getRuntime().freeMemory() < 51200L)
					System.gc();
			}
		}
		if (GameloftBaseball2005.instance != null)
			GameloftBaseball2005.instance.destroyApp(true);
	}

	public final void paint(Graphics graphics1) {
		// The painting flag blocks re-entry while a frame is still being built.
		if (painting)
			return;
		if (GameloftBaseball2005.paused)
			return;
		screenGraphics2 = graphics1;
		directGraphics2 = DirectUtils.getDirectGraphics(screenGraphics2);
		painting = true;
		try {
			frameTimeMs = lastFrameTime;
			lastFrameTime = System.currentTimeMillis();
			// Elapsed milliseconds since the previous frame.
			frameCount = (int) (lastFrameTime - frameTimeMs);
			updateFrame();
			// Holds each frame to at least 40 ms, about 25 fps, unless canContinue is set.
			// Exceptions, including interrupts, are swallowed so that painting is always cleared
			// afterwards.
			while (System.currentTimeMillis() - lastFrameTime < 40L && !canContinue) {
				Thread.sleep(2L);
			}
		} catch (Exception ex) {
		}
		painting = false;
	}

	public final void updateFrame() {
		// Input is processed before state dispatch, so every handler sees this frame's keys.
		spriteCount = 0;
		processInputQueue(true);
		switch (backKey) {
		case 1:
			runMenuState();
			return;
		case 2:
			runPlayState();
			return;
		case 3:
			runResultState();
			return;
		}
	}

	/**
	 * saveSlot is ignored.
	 */
	public static final void setState(int mode, int state, int saveSlot) {
		backKey = (byte) mode;
		screenState = (byte) state;
	}

	/**
	 * Reads a palette image: byte 0 is the palette size n, then n little-endian shorts, then width
	 * and height as shorts, then one palette index byte per pixel. With n = 3 the palette fills
	 * bytes 1–6, width is at 7, height at 9, and pixel indices start at 11.
	 */
	public static final short[] loadShortArray(int size, String fileName) {
		byte[] data = new byte[size];
		try {
			// Read failures are swallowed, so any bytes not read stay zero.
			InputStream stream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
			for (int index = 0; index < size; index++)
				data[index] = (byte) stream.read();
		} catch (Exception ex) {
		}
		int offset = 1 + (data[0] << 1);
		short width = readShort(offset, data);
		offset += 2;
		short height = readShort(offset, data);
		offset += 2;
		short[] result = new short[width * height];
		for (int idx = 0; idx < result.length; idx++)
			result[idx] = readShort(1 + (data[offset + idx] << 1), data);
		return result;
	}

	/**
	 * Little-endian: bytes 0x34, 0x12 give 0x1234. The 255 masks stop sign extension of the low
	 * byte.
	 */
	public static final short readShort(int offset, byte[] array) {
		return (short) (array[offset] & 255 | (array[offset + 1] & 255) << 8);
	}

	public final void loadAssets() {
		// Resources must be marked before loadAllResources, which loads them. Index 41 is then
		// read as MIDI bytes.
		markResourceUsed(42);
		markResourceUsed(1);
		markResourceUsed(8);
		markResourceUsed(45);
		markResourceUsed(41);
		loadAllResources();
		try {
			// The player is realized and prefetched, then released at once, and nothing is played.
			// Failures are ignored.
			byte[] midiData = (byte[]) resources[41];
			Player mediaPlayer;
			(mediaPlayer = Manager.createPlayer(new ByteArrayInputStream(midiData), "audio/midi")).realize();
			mediaPlayer.prefetch();
			mediaPlayer.deallocate();
			mediaPlayer.close();
		} catch (Exception ex) {
		}
		System.gc();
		backgroundPixels = loadShortArray(9716, "98");
		backgroundPixels2 = loadShortArray(36685, "97");
		menuMap = loadShortArray(36727, "96");
		crowdLayer = loadShortArray(33001, "95");
		cooldowns = createAnimState(8, 45, true);
		setAnimPosition(cooldowns, 88, 104);
		players = new Actor[16];
		Actor.player = new Actor(0, 11648, 19072, 512, 512, true, true);
		initDitherMasks();
		initResources2();
	}

	public static final void drawTitleScreen() {
		directGraphics2.drawPixels(menuMap, false, 0, 176, 0, 0, 176, 208, 0, 4444);
		directGraphics2.drawPixels(backgroundPixels, true, 0, 129, 24, 119, 129, 75, 0, 4444);
	}

	public final void runMenuState() {
		switch (screenState) {
		case 0:
			// The post-increment means loadAssets runs only on the first frame of this state.
			if (animTick++ == 0) {
				loadAssets();
				if (!canOpenStore())
					currentSpeed = baseSpeed + 15;
			}
			screenGraphics2.setClip(0, 0, 176, 208);
			fillScreen(0);
			drawSprite(cooldowns, screenGraphics2, directGraphics2);
			if (isAnimationAtEnd(cooldowns)) {
				screenState = 1;
				animTick = 0;
				return;
			}

			break;
		case 1:
			drawSpriteState(cooldowns, screenGraphics2, directGraphics2);
			showMeter(195, currentSpeed, "LOADING");
			// Steps 0–20 load one resource group each. Players are realized on the two steps
			// before baseSpeed.
			if (animTick >= 0 && animTick < 21)
				loadResourceGroup(animTick);
			if (animTick == baseSpeed - 2)
				realizePlayers();
			if (animTick == baseSpeed - 1)
				realizePlayers();
			if (animTick == baseSpeed) {
				loadTerrain();
				buildBadges();
				cardValues = (byte[]) resources[61];
				enemyY = createLoopingAnimState(11, 156);
			}
			// Leaves without incrementing animTick, so the final step runs once.
			if (animTick == baseSpeed) {
				System.gc();
				screenState = 3;
				return;
			}

			animTick++;
			break;
		case 3:
			needsRedraw = false;
			if (canOpenStore()) {
				needsRedraw = false;
				screenState = 5;
			} else {
				animTick = 0;
				screenState = 74;
			}
			break;
		case 5:
			if (!needsRedraw) {
				fillScreen(0);
				drawSelectionBar(0, 101 + (menuCursor[0] + 1) * 22, 176, 11);
				setFontMetrics(0, 2, 22);
				drawWrappedText(
						new StringBuffer().append("^").append(lookupString(3014672)).append("|~").append(lookupString(3080213)).append("|")
								.append(lookupString(3080214)).toString(),
						88, 104, 2, 1, false);
				drawSoftKeys(0x20000, false);
				needsRedraw = true;
			}
			// pressedKeys & ~prevKeys picks only keys newly pressed this frame. The cursor wraps
			// from 0 to 1 because the menu has two entries.
			if ((pressedKeys & ~prevKeys & 0x3c02a8) != 0) {
				if (--menuCursor[0] < 0)
					menuCursor[0] = 1;
				needsRedraw = false;
				return;
			}

			if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
				if (menuCursor[0] == 0)
					loadFromSave = true;
				needsRedraw = false;
				screenState = 6;
				return;
			}

			break;
		case 6:
			if (hasSaveSlot(3)) {
				byte[] data;
				// Record 3 holds music volume, away score, autoBattle, cardGroup and soundEnabled
				// in bytes 0–4. The first two are read only when loading from the save.
				if ((data = readRecord(3)) != null) {
					if (loadFromSave) {
						musicVolume = data[0];
						awayScore = data[1];
					}
					if (musicVolume == 0)
						musicVolume = 30;
					if (awayScore == 0)
						awayScore = 30;
					autoBattle = data[2] == 1;
					cardGroup = data[3];
					soundEnabled = data[4] == 1;
				}
			} else {
				if (loadFromSave) {
					musicVolume = 30;
					awayScore = 30;
				}
				autoBattle = true;
			}
			// Without a loaded save both values end at zero, overriding the defaults of 30 above.
			if (!loadFromSave) {
				musicVolume = 0;
				awayScore = 0;
			}
			playRandomSound(7, 9);
			setSkyColors(-1);
			drawTitleScreen();
			animTick = 0;
			gridWidth = 0;
			setState(2, 0, -1);
			break;
		case 74:
			fillScreen(0);
			drawSpriteState(cooldowns, screenGraphics2, directGraphics2);
			drawMeter(195, currentSpeed, lookupString(3407872), animTick + baseSpeed);
			advanceSave(false);
			break;
		default:
		}
	}

	public final void runPlayState() {
		switch (screenState) {
		case 0:
			updateAttract();
			break;
		case 1:
			initMenuData();
			break;
		case 2:
			drawSlotMenu(4);
			break;
		case 3:
			initOptionsMenu();
			break;
		case 4:
			updateOptionsMenu();
			break;
		case 5:
		case 7:
		case 54:
			initConfirmMenu();
			break;
		case 6:
		case 8:
		case 55:
			inMatch = false;
			drawSlotMenu(2);
			break;
		case 10:
			inMatch = true;
			startNewGame(12);
			break;
		case 12:
		case 14:
		case 56:
		case 61:
			confirmLoadSave();
			break;
		case 15:
			resetIntroScreen();
			break;
		case 16:
			updateVersionScreen();
			break;
		case 17:
			showIntroCredits();
			break;
		case 18:
			drawCreditsPage();
			break;
		case 19:
			showBatteryFailureWarning();
			break;
		case 68:
			confirmReset();
			break;
		}
	}

	public final void runResultState() {
		switch (screenState) {
		case 7:
			initOptions();
			break;
		case 8:
			handleMenuInput();
			break;
		case 9:
			loadUniformScreen();
			break;
		case 10:
			updateUniformPicker();
			break;
		case 12:
		case 13:
			playIntro();
			break;
		case 16:
			tick();
			break;
		case 17:
			initMenu();
			break;
		case 18:
			handleMainInput();
			break;
		case 19:
			openOptions();
			break;
		case 20:
			openHelp();
			break;
		case 21:
			openSettings();
			break;
		case 22:
			drawBoard();
			break;
		case 23:
			startRound();
			break;
		case 24:
			handleRoundMenu();
			break;
		case 25:
			stepMenu(false, false);
			break;
		case 26:
			handleInput(false);
			break;
		case 27:
			handleInput(true);
			break;
		case 28:
			stepMenu(true, false);
			break;
		case 30:
			stepMenu(true, true);
			break;
		case 32:
			stepMenu(false, true);
			break;
		case 34:
			playCard();
			break;
		case 35:
			showBidDialog();
			break;
		case 36:
			initLineupScreen();
			break;
		case 37:
			updateRosterScreen();
			break;
		case 38:
			enterTeamSetupScreen();
			break;
		case 39:
			updateTeamSelectScreen();
			break;
		case 40:
			initNameList();
			break;
		case 41:
			updateModeSelect();
			break;
		case 42:
			prepareMatch();
			break;
		case 43:
			updateAtBat();
			break;
		case 44:
			showResultText();
			break;
		case 45:
			updateFinalScreen();
			break;
		case 46:
			setNextScreen(false);
			break;
		case 47:
			updatePitcherInfo(false);
			break;
		case 48:
			setNextScreen(true);
			break;
		case 49:
			updatePitcherInfo(true);
			break;
		case 50:
			finishStatScreen();
			break;
		case 51:
			updateBattingOrder();
			break;
		case 52:
			enterSettingsScreen();
			break;
		case 53:
			updateFormationScreen();
			break;
		case 57:
			confirmSubstitution();
			break;
		case 58:
			updateYesNoDialog(false);
			break;
		case 59:
			updateYesNoDialog(true);
			break;
		case 60:
			drawLoading();
			break;
		case 62:
			initRoundMenu();
			break;
		case 63:
			handleConfirm();
			break;
		case 64:
			startGame(false);
			break;
		case 65:
			handleLineupInput(false);
			break;
		case 66:
			startGame(true);
			break;
		case 67:
			handleLineupInput(true);
			break;
		case 69:
			initUniformData();
			break;
		case 70:
			updateLineupScreen();
			break;
		case 71:
			updateUnitMenu(-1);
			break;
		case 72:
			loadStep();
			break;
		case 73:
			updateChangeUniform();
			break;
		}
	}

	public final void hideNotify() {
		armInputFlags();
		stopSound();
		needsRedraw = false;
		activeFlag = true;
		if (backKey == 2 && screenState == 68 || backKey == 2 && screenState == 13 || backKey == 2 && screenState == 14 || backKey == 2 && screenState == 12
				|| backKey == 2 && screenState == 56 || backKey == 3 && screenState == 16 && gameState == 30 && menuCursor[0] >= menuLabels2.length - 2)
			menuIndexTwo = 0;
		if (gameState < 29 || gameState > 35)
			if (gameState != 16 && gameState != 17 && gameState != 18 && gameState != 19)
				setState(29);
		GameloftBaseball2005.paused = true;
		System.gc();
	}

	public final void showNotify() {
		if (needsResume) {
			System.gc();
			Thread.yield();
			try {
				Thread.sleep(200L);
			} catch (Exception ex) {
			}
			fadeTimer = frameCounter;
			// Clearing both masks stops keys held across the pause from reading as new presses.
			// Resetting lastFrameTime keeps the paused time out of frameCount.
			pressedKeys = prevKeys = 0;
			GameloftBaseball2005.paused = false;
			lastFrameTime = System.currentTimeMillis();
		}
		needsRedraw = false;
		activeFlag = true;
		// In these game states the game resumes with activeFlag cleared.
		if (backKey == 3 && screenState == 16 && (gameState == 31 || gameState == 33 || gameState == 32))
			activeFlag = false;
	}

	public final void keyPressed(int keyCode1) {
		// Keys are queued as 1 for press and 0 for release, then applied at the start of the next
		// updateFrame.
		queueInput(keyToMask(keyCode1), 1);
	}

	public final void keyReleased(int keyCode) {
		queueInput(keyToMask(keyCode), 0);
	}

}
