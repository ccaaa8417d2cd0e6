import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BaseballCanvas extends FullCanvas implements Runnable
{
	public static int canvasMode;
	public static Object[] images;
	public static int pendingState = -1;
	public static int scrollOffset = 0;
	public static int frameTimer = 0;
	public static int menuIndex = 0;
	public static int menuTop = 0;
	public static int listOffset = 0;
	public static int keyRepeat;
	public static int soundId = 0;
	public static int textWidth;
	public static int textHeight;
	public static byte[][][] spriteFrames;
	public static Image backgroundImage;
	public static Image logoImage;
	public static int cameraX;
	public static int cameraY;
	public static int cameraSpeed;
	public static int fadeLevel = 0;
	public static int flashTimer = 0;
	public static int shakeTimer = 0;
	public static int blinkTimer = 0;
	public static int roundCount = 0;
	public static int turnCount = 0;
	public static int waitTicks = 0;
	public static boolean soundEnabled = false;
	public static int subState;
	public static int gameState;
	public static int returnState;
	public static int[] menuItems = new int[2];
	public static int inningStage;
	public static boolean isOffense;
	public static boolean fireReady;
	public static boolean nextStateFlag;
	public static boolean isGameOver;
	public static boolean needsRedraw;
	public static boolean isLoading;
	public static Actor pitcher;
	public static boolean isBusy;
	public static int camX2;
	public static int animTick2;
	public static int camSteps;
	public static int batterSlot;
	public static int animationTick;
	public static short[][] playerStats;
	public static short[][] cardSuits;
	public static String[] playerNames;
	public static short[] messageIds;
	public static String[] labels;
	public static String[] helpTexts;
	public static byte[][] lineupOrder;
	public static byte[][] benchOrder;
	public static byte[][] batterData;
	public static byte[] activeUnits;
	public static int activeSide;
	public static int activePlayer;
	public static int dataIndex;
	public static int awaySide;
	public static Image[] portraits;
	public static byte[] animationData;
	public static int fieldMode;
	public static int stateTimer;
	public static int animSpan;
	public static int[][] pathSegments;
	public static boolean hasChanged;
	public static boolean isAttacking = false;
	public static int[] enemyIds;
	public static int[] bannerData;
	public static Image bannerImage;
	public static int lastScroll;
	public static short[][] batterAltStats;
	public static int replayTimer;
	public static int dragX;
	public static int dragY;
	public static int outCount;
	public static int inning;
	public static short[] cardPool;
	public static byte[] tally;
	public static int baseGold;
	public static byte[] runnerOn;
	public static byte[] runnerDest;
	public static Actor batter;
	public static int pendingDelay;
	public static int menuCursor;
	public static int[] cooldowns;
	public static int[] menuSprite;
	public static int[] enemyVy;
	public static boolean isDelayed;
	public static int[] inningScores = new int[5];
	public static int consumedKeys;
	public static boolean autoBattle;
	public static int previousKeys;
	public static int keyState;
	private static int menuIndexTwo;
	public static String statusText;
	public static int activeBranch;
	private static long[] timestamps;
	public static byte[] leftChoice;
	public static byte[] packedIndex;
	public static boolean isPauseMenuOpen;
	public static byte[] tempBuffer;
	public static byte[] actionQueue;
	public static short[] menuScores;
	public static short[] shortBuffer;
	public static int bonusScore2;
	public static int aimAngle;
	public static int endFlag;
	public static boolean isHomeTeamUp;
	public static byte[] skillsReady;
	public static Graphics g;
	public static DirectGraphics directGraphics;
	public static Actor[] actors;
	public static Random random;
	public static byte backKey;

	//=========================================================================
	// Drawing, Input and State Handling
	//=========================================================================
	
	/**
	 * Main in-game input handler.
	 */
	public static final void processInput()
	{
		if(isOffense)
		{
			// keyState & ~previousKeys keeps only keys that went down this frame, so holding a key
			// fires selectAction once and not every frame.
			if((keyState & ~previousKeys & 0x100) != 0)
			{
				selectAction(1);
				return;
			}
			if((keyState & ~previousKeys & 0x400) != 0)
			{
				selectAction(2);
				return;
			}
		}
		else
		{
			if(currentSlotIndex() == 0 && (actors[0].flags & 0x100) != 0 && (keyState & ~previousKeys) != 0)
			{
				if(fieldMode == 0 && activeBranch != 0)
					actors[activeBranch].ready = true;
				else if(fieldMode != 1 || fieldMode == 1 && (actors[0].flags & 0x100) == 0)
					advanceRound();
			}
			
			drawPlayerTip(0);
		}
	}
	
	public static final void drawSparkles(int intensity)
	{
		// intensity must not be zero, or the remainder throws ArithmeticException. The count runs
		// from 1 to |intensity|; for 5 it is 1 to 5.
		int count = 1 + Math.abs(random.nextInt() % intensity);
		g.setColor(0xFFFFFF);
		for(int i = 0; i < count; i++)
		{
			// The remainder has a magnitude below the divisor, so x spans 2..173 and y spans
			// 72..99 in world space before the camera shift.
			int x = 2 + Math.abs(random.nextInt() % 172) - cameraX;
			int y = 72 + Math.abs(random.nextInt() % 28) - cameraY;
			
			// Sparkle drawing
			g.drawLine(x, y - 1, x, y + 1);
			g.drawLine(x - 1, y, x + 1, y);
		}
	}
	
	public static final void resetScreen(int fxType)
	{
		setState(fxType);
		subState = 0;
		needsRedraw = false;
	}
	
	/**
	 * Draws an arrow at the screen edge pointing towards an actor that is off screen.
	 */
	public static final void drawPlayerTip(int arraySlot)
	{
		// isLoading stays false when the actor is on screen and becomes true only after an arrow
		// is drawn.
		isLoading = false;
		if(actors[arraySlot].isOnScreen())
			return;
		
		boolean left = false, top = false, bottom = false, right = false;
		int x, y, idx = 4;
		if(arraySlot == 0 && (actors[arraySlot].flags & 1) != 0)
		{
			// Use the aim position instead of the actor position
			x = Actor.aimX >> 7;
			y = Actor.aimY >> 7;
		}
		else
		{
			x = actors[arraySlot].posX >> 7;
			y = actors[arraySlot].posY >> 7;
		}
		
		if((x - cameraX) > (176 - 5))
			right = true;
		else if((x - cameraX) < 5)
			left = true;
		
		if((y - cameraY) > 187)
			bottom = true;
		else if((y - cameraY) < 5)
			top = true;
		
		if(top)
		{
			y = 5;
			if(right)
			{
				x = 176 - Sprite.getWidth(7, 3) - 5;
				idx = 3;
			}
			else if(left)
			{
				x = 5;
				idx = 7;
			}
			else
			{
				// Centres the arrow horizontally on the actor's screen x.
				x -= cameraX + (Sprite.getWidth(7, 0) >> 1);
				idx = 4;
			}
		}
		else if(bottom)
		{
			if(right)
			{
				x = 176 - Sprite.getWidth(7, 2) - 5;
				y = 208 - Sprite.getHeight(7, 2) - 5 - 11;
				idx = 6;
			}
			else if(left)
			{
				x = 5;
				y = 208 - Sprite.getHeight(7, 2) - 5 - 11;
				idx = 2;
			}
			else
			{
				x -= cameraX + (Sprite.getWidth(7, 0) >> 1);
				y = 208 - Sprite.getHeight(7, 0) - 5 - 11;
				idx = 0;
			}
		}
		else if(right)
		{
			x = 176 - Sprite.getWidth(7, 1) - 5;
			y -= cameraY + (Sprite.getHeight(7, 1) >> 1);
			idx = 5;
		}
		else if(left)
		{
			x = 5;
			y -= cameraY + (Sprite.getHeight(7, 1) >> 1);
			idx = 1;
		}
		
		// Eight directions share four frames. idx 0..3 are drawn as they are. idx 4 reuses frame 0
		// with DirectGraphics.FLIP_VERTICAL (16384), and idx 5..7 reuse frames 1..3 with
		// FLIP_HORIZONTAL (8192).
		Sprite.drawFrame(7, idx % 4, x, y, (idx > 3 ? (idx == 4 ? 16384 : 8192) : 0),
				null, g, directGraphics);
		isLoading = true;
	}
	
	public static final void drawHelpDialog(int id)
	{
		Image icon = (Image)images[id];
		int iconHeight = icon.getHeight();
		
		int maxPts = 0, chosen = 0, points;
		g.setClip(0, 0, 176, 208);
		g.drawImage(icon, 176 >> 1, 32 + 8, Graphics.TOP | Graphics.HCENTER);
		setFontMetrics(0, 2, 10);
		
		// Find the batter with the highest score
		for(int i = 0; i < 40; i++)
			if(((points = (playerStats[i][21] + playerStats[i][22] + playerStats[i][23] 
			                + playerStats[i][24] + playerStats[i][20] + playerStats[i][25]) << 1) > maxPts))
			{
				chosen = i;
				maxPts = points;
			}
		
		// A pitcher may score higher still
		for(int i = 0; i < 18; i++)
			if(((points = cardSuits[i][16] + (cardSuits[i][19] << 1) - (cardSuits[i][17] << 1)) > maxPts))
			{
				chosen = 40 + i;
				maxPts = points;
			}
		
		String text = lookupString(3538945);
		if(chosen < 40) // Batters
		{
			int type = chosen / 20; 
			int s = playerStats[chosen][21] + playerStats[chosen][22] + playerStats[chosen][23] + playerStats[chosen][24];
			text += playerNames[chosen] + ", " + labels[type] + "|" + s + "/"
					+ playerStats[chosen][19] + " " + playerStats[chosen][24] + lookupString(3538946) 
					+ " " + playerStats[chosen][25] + lookupString(3538947) + " " + playerStats[chosen][20] + lookupString(3538948)
					+ " " + playerStats[chosen][28] + lookupString(3538949);
		}
		else // Pitchers
		{
			// Map the pitcher index to its entry in the name table
			chosen -= 40;
			// Pitcher entries come nine per team. Their names sit after the eleven batters of each
			// 20-entry team block. Pitcher 12 is team 1, name index 20 + 11 + 3 = 34.
			int type = chosen / 9;
			int card = chosen / 9 * 20 + 11 + (chosen % 9);
			text += playerNames[card] + ", " + labels[type] + "|" + cardSuits[chosen][16] + " " + lookupString(3538950) 
					+ " " + cardSuits[chosen][19] + " " + lookupString(3538951) + " " + cardSuits[chosen][17] + " " + lookupString(3538948);
		}
		drawWrappedText(text, (176 >> 1), 60 + iconHeight + 0, 2, 1, false);
		needsRedraw = true;
	}
	
	//=========================================================================
	// Save, Load and Destroy Methods
	//=========================================================================

	/**
	 * Resets the state of a new game.
	 */
	private static void initState()
	{
		activeSide = dataIndex;
		activePlayer = awaySide;
		isOffense = (activePlayer == 0);
		
		leftChoice = new byte[] { -1, -1 };
		packedIndex = new byte[] { -1, -1 };
		portraits = new Image[2];
		animationData = new byte[2];
		cardPool = new short[2];
		tally = new byte[100];
		batter = null;
		outCount = dragY = dragX = 0;
		inning = 1;
		camX2 = animTick2 = camSteps = batterSlot = animationTick = 0;
		nextStateFlag = isBusy = fireReady = isHomeTeamUp = isDelayed = isGameOver = hasChanged = isAttacking = false;
		skillsReady = new byte[2];
		pendingDelay = 0;
		animSpan = lastScroll = -1;
		Actor.pendingCount = 0;
		runnerOn = new byte[3];
		runnerDest = new byte[3];
		replayTimer = 0;
	}

	public static final void clearLevelData(boolean partial)
	{
		for(int i = 1; i < 16; i++)
			if(actors[i] != null)
			{
				releaseSprite(actors[i].sprite);
				actors[i] = null;
			}
		if(pathSegments != null)
		{
			for(int i = 0; i < pathSegments.length; i++)
				releaseSprite(pathSegments[i]);
			pathSegments = null;
		}
		
		releaseSprite(enemyIds);
		releaseSprite(bannerData);
		enemyIds = null;
		bannerData = null;
		bannerImage = null;
		
		releaseSprite(menuSprite);
		menuSprite = null;
		releaseSprite(cooldowns);
		cooldowns = null;
		releaseSprite(enemyVy);
		enemyVy = null;
		
		pitcher = null;
		playerStats = null;
		cardSuits = null;
		playerNames = null;
		messageIds = null;
		labels = null;
		helpTexts = null;
		if(partial)
		{
			lineupOrder = null;
			activeUnits = null;
			benchOrder = null;
			batterData = null;
		}
		
		menuCursor = 0;
		portraits = null;
		gameState = 0;
		Sprite.unload(7);
	}
	
	public static final void setCameraTarget(int goalX, int goalY, Actor center, boolean animate)
	{
		// Picks one of nine fixed screen points from the direction (goalX, goalY)
		int x2, y2;
		if(goalX == 0 && goalY == 0)
		{
			x2 = 88;
			y2 = 104;
		}
		else if(goalX == 0)
		{
			// A positive goal direction selects the point on the opposite side of the screen:
			// positive y gives the top row (41), positive x the left column (35).
			if(goalY > 0)
			{
				x2 = 88;
				y2 = 41;
			}
			else
			{
				x2 = 88;
				y2 = 167;
			}
		}
		else if(goalY == 0)
		{
			if (goalX > 0)
			{
				x2 = 35;
				y2 = 104;
			}
			else
			{
				x2 = 141;
				y2 = 104;
			}
		}
		else
		{
			// The slope is |goalY / goalX| in 1/128 units. Above 256 (steeper than 2:1) the point
			// is straight up or down. Above 64 (steeper than 1:2) it is diagonal. Otherwise it is
			// straight sideways.
			int slope = Math.abs((goalY << 7) / goalX);
			if(goalY > 0)
			{				
				if(goalX > 0)
				{
					if(slope > 256)
					{
						x2 = 88;
						y2 = 41;
					}
					else if(slope > 64)
					{
						x2 = 35;
						y2 = 41;
					}
					else
					{
						x2 = 35;
						y2 = 104;
					}
				}
				else
				{
					if(slope > 256)
					{
						x2 = 88;
						y2 = 41;
					}
					else if(slope > 64)
					{
						x2 = 141;
						y2 = 41;
					}
					else
					{
						x2 = 141;
						y2 = 104;
					}
				}
			}
			else
			{
				if (goalX > 0)
				{
					if(slope > 256)
					{
						x2 = 88;
						y2 = 167;
					}
					else if(slope > 64)
					{
						x2 = 35;
						y2 = 167;
					}
					else
					{
						x2 = 35;
						y2 = 104;
					}
				}
				else
				{
					if(slope > 256)
					{
						x2 = 88;
						y2 = 167;
					}
					else if(slope > 64)
					{
						x2 = 141;
						y2 = 167;
					}
					else
					{
						x2 = 141;
						y2 = 104;
					}
				}
			}
		}
		
		// Set new camera position. If animated, set target
		if(animate)
		{
			camSteps = 15;
			// Per-step deltas are truncated. Going from 88 to 35 gives (35 - 88) / 15 = -3, so 15
			// steps cover 45 pixels, not 53. When animating, camX2 and animTick2 are not set here.
			batterSlot = (x2 - camX2) / camSteps;
			animationTick = (y2 - animTick2) / camSteps;
		}
		else
		{
			camX2 = x2;
			animTick2 = y2;
		}

		if(center != pitcher)
			pitcher = center;
	}
	
	/**
	 * Lets the computer side substitute a player when needed.
	 */
	public static final boolean tryAutoPlace()
	{
		boolean executed = false;
		if(!isOffense)
		{
			if (playerStats[lineupOrder[1][animationData[1]]][10] == 1 && activeUnits[1] != -1)
			{
				// This works out to twice cardSuits[..][6]; the * 5 and / 5 cancel.
				int originalStamina = (cardSuits[activeUnits[1]][6] * 5 << 1) / 5;
				if ((inning >= 14) && ((Math.abs(cardPool[0] - cardPool[1]) <= 4) || cardSuits[activeUnits[1]][21] < originalStamina))
				{
					if (benchOrder != null && benchOrder[1] != null && batterData[1] != null)
					{
						// Pick the bench player with the best rating
						int best = 0, score, cur = 0;
						// cur stays 0 when no rating is above zero, so the first bench entry is
						// still used.
						for(int i = 0; i < benchOrder[1].length; i++)
							if(((score = (playerStats[benchOrder[1][i]][12] + playerStats[benchOrder[1][i]][11]) >> 1) > best))
							{
								best = score;
								cur = i;
							}
						
						lineupOrder[1][animationData[1]] = benchOrder[1][cur];
						playerStats[lineupOrder[1][animationData[1]]][10] = 1;
						playerStats[lineupOrder[1][animationData[1]]][18]++;
						commitLineup();
						
						benchOrder[1] = removeEntry(benchOrder, 1, cur);
						updateTeamRecord(1, 0);
						activeUnits[1] = -1;
						
						setState(39);
						executed = true;
					}
				}
			}
		}
		else
		{
			final int enemyUnitIndex = 9 + activeUnits[1];
			// The -1 test comes first, so cardSuits is not indexed for an empty slot. The ratio is
			// remaining against 5 * max in 1/128 units, and 38 is about 30 percent.
			if(activeUnits[1] == -1 || cardSuits[enemyUnitIndex][17] > 5 || (cardSuits[enemyUnitIndex][21] << 7) / (cardSuits[enemyUnitIndex][6] * 5) < 38)
			{
				if (batterData != null && batterData[1] != null)
				{
					// Pick the replacement with the best rating
					int best = 0, score;
					byte cur = 0;
					for(byte i = 0; i < batterData[1].length; i++)
					{
						boolean good = true;
						if(inningStage != 0)
							if(batterAltStats[9 + (batterData[1][i] - 11)][8] < 70)
								good = false;
						// With inningStage nonzero, entries whose batterAltStats[..][8] is below
						// 70 are skipped. If all are skipped, entry 0 is still chosen.
						if(good)
							if(((score = (cardSuits[batterData[1][i] - 11][7] + cardSuits[batterData[1][i] - 11][8] + cardSuits[batterData[1][i] - 11][10] + cardSuits[batterData[1][i] - 11][9]) >> 2) > best))
							{
								best = score;
								cur = i;
							}
					}
					if(activeUnits[1] != -1)
						updateTeamRecord(1, 0);					
					lineupOrder[1][indexOfLookup(1, activeSide)] = batterData[1][cur];
					activeUnits[1] = (byte)(batterData[1][cur] - 11);
					playerStats[20 + batterData[1][cur]][18]++;
					skillsReady[1] = 0;
					resetPlayerTurn();
					batterData[1] = removeEntry(batterData, 1, cur);
					actors[1].loadUnitData(1);
					setState(38);
					executed = true;
				}
			}
		}
		// Either substitution restarts the sub-step counter and gives the new state a 3000 timer.
		if(executed)
		{
			subState = 0;
			stateTimer = 3000;
		}
		return executed;
	}

	public static final void updateEndScreen()
	{	
		// Nothing but the score shows until subState reaches 90.
		if(subState >= 90)
		{
			if(inningStage >= 2)
			{
				// Bit 1 of bonusScore2 pairs with side 0 leading and bit 2 with side 1 leading. A
				// match jumps straight to state 44.
				if(((bonusScore2 & 1) != 0 && cardPool[0] > cardPool[1])
					|| (((bonusScore2 & 2) != 0 && cardPool[1] > cardPool[0])))
				{
					resetScreen(44);
					return;
				}
			}
			
			if(gameState == 17)
				drawHelpDialog(176);
			else if(gameState == 18)
				drawHelpDialog(175);

			// Blink the prompt
			if((subState & 3) < 2)
				drawText(lookupString(3473445), (176 >> 1), 125, 2, 1, g);
			
			// Leave after a timeout or on a key press
			if(subState > 180 || (keyState & ~previousKeys) != 0)
			{
				// With inningStage of 1 or more, the first exit request only prints an extra line
				// and sets subState to 182. The next pass then exits, because 182 is above 181.
				if(inningStage < 1 || subState > 181)
				{
					exitSubState();
					return;
				}
				setFontMetrics(0, 2, 9);
				drawText(lookupString(3407872), (176 >> 1), 195, 2, 1, g);
				subState = 182;
			}
		}
		drawFinalScore();
	}
	
	public static final void resetInputState()
	{
		needsRedraw = false;
		
		aimAngle = -1;
		menuItems[0] = menuItems[1] = 0;
		actionQueue[0] = actionQueue[1] = 0;
		menuScores[0] = menuScores[1] = 0;
		shortBuffer[0] = 0x0001;
		endFlag = 0;
	}
	
	public static final void updateUnitMenu(final int teamIndex)
	{
		// needsRedraw is set only while no confirmation is open, so the list repaints every pass
		// while the confirmation is shown.
		if(!needsRedraw)
		{
			int TeamY = 0;
			if(teamIndex != -1)
			{
				drawBackground(false);
				drawDialogBox(1, 13, 172, 167, 0x999999, 0, true, 11, true, statusText);
				drawSoftKeys(131073, true);
			}
			else
			{
				beginScreen(1, 27);
				TeamY = 15;
			}
			
			byte[] warnUsed = null;
			if(teamIndex == 31)
				drawPlayerCard(17, 106, 140, Math.max(drawPlayerList(4, 38, 80, 
						new byte[] { lineupOrder[0][animationData[0]] }, lookupString(3080224), false),
						drawSubstituteList(92, 38, 78, benchOrder[0], 0)), false);
			else if(teamIndex == 32 || teamIndex == -1)
			{
				drawPlayerCard(17, 84 + (TeamY - 1), 140, Math.max(drawPlayerList(4, 38 + TeamY, 80,  
						new byte[] { activeUnits[0] }, lookupString(3080223), true),
						drawSubstituteList(92, 38 + TeamY, 78, batterData[0], 0)), true);
			}
			else
			{
				if(Actor.pendingCount > 0)
				{
					// Collect the players of the actors in slots 12 to 15
					short count = 0;
					warnUsed = new byte[Actor.pendingCount];
					for(byte i = 12; i < 16; i++)
						if(actors[i] != null)
							warnUsed[count++] = (byte)actors[i].dataIndex;
					shortBuffer[0] = count;
				}
				drawPlayerCard(17, 106, 140, Math.max(drawPlayerList(4, 38, 80, warnUsed, lookupString(3080225), false),
						drawSubstituteList(92, 38, 80, benchOrder[0], 0)), false);
			}
			drawActionLabel(169 + (TeamY - 1) + 0);
			if(!isPauseMenuOpen)
				needsRedraw = true;
		}
		
		if(isPauseMenuOpen)
		{
			int select;
			if((select = showMenu(lookupString(3080205),
					lookupString(3080206) + lookupString(3080207), 104, false, true)) != 0)
			{
				if(select == 1)
				{
					if(teamIndex == 31)
					{
						short slot;
						// Entries from 9 up in tempBuffer hold a per-slot value next to the player
						// ids in 0..8. It is read before the swap and written back after
						// commitLineup.
						if((slot = (short)tempBuffer[animationData[0] + 9]) == 1)
						{
							updateTeamRecord(0, 1);
							activeUnits[0] = -1;
						}
						lineupOrder[0][animationData[0]] = benchOrder[0][menuItems[1]];
						tempBuffer[animationData[0]] = benchOrder[0][menuItems[1]];
						commitLineup();
						tempBuffer[animationData[0] + 9] = (byte)slot;
						playerStats[lineupOrder[0][animationData[0]]][18]++;
						benchOrder[0] = removeEntry(benchOrder, 0, menuItems[1]);
						if(benchOrder[0] != null)
							shortBuffer[1] = (short)(byte)benchOrder[0].length;
						hasChanged = true;
					}
					else if(teamIndex != 32 && teamIndex != -1)
					{
						// i and j advance together, so menuItems[0] is an offset from slot 12 that
						// must land on a non-null actor.
						int i = 12;
						
						// Find the actor that the cursor points at
						for(int j = 0; i < 16 && (actors[i] == null || j != menuItems[0]); j++, i++)
						{
						}
						
						boolean perform = true;
						// Entries of 11 and above are not bench players, so the swap also needs a
						// batter from batterData.
						if(actors[i].dataIndex >= 11)
						{
							// Needs a batter to take the place
							if(batterData == null || batterData[0] == null)
								perform = false;
							else
							{
								updateTeamRecord(0, 1);
								activeUnits[0] = -1;
							}
						}
						if(perform)
						{
							lineupOrder[0][actors[i].targetUnitIndex] = benchOrder[0][menuItems[1]];
							tempBuffer[animationData[0]] = benchOrder[0][menuItems[1]];
							actors[i].dataIndex = benchOrder[0][menuItems[1]];
							actors[i].setBaseSpeedFromLevel(playerStats[actors[i].dataIndex][13]);
							playerStats[actors[i].dataIndex][18]++;
							benchOrder[0] = removeEntry(benchOrder, 0, menuItems[1]);
							if(benchOrder[0] != null)
								shortBuffer[1] = (short)(byte)benchOrder[0].length;
						}
						isAttacking = true;
					}
					else
					{
						int slotIndex;
						if((slotIndex = indexOfLookup(1, activeSide)) >= 0)
						{
							lineupOrder[0][slotIndex] = batterData[0][menuItems[1]];
							tempBuffer[slotIndex] = batterData[0][menuItems[1]];
						}
						if(teamIndex != -1)
						{
							updateTeamRecord(0, 1);
							playerStats[batterData[0][menuItems[1]]][18]++;
						}
						byte oldUnit = activeUnits[0];
						activeUnits[0] = (byte)(batterData[0][menuItems[1]] - 11);
						if(teamIndex != -1)
						{
							skillsReady[0] = 0;
							resetPlayerTurn();
							batterData[0] = removeEntry(batterData, 0, menuItems[1]);
							if(batterData[0] != null)
								shortBuffer[1] = (short)(byte)batterData[0].length;
							actors[1].loadUnitData(1);
						}
						else
							// Swap the old player back into the list
							batterData[0][menuItems[1]] = (byte)(11 + oldUnit);
						hasChanged = true;
					}
				}
				else
				{
					if(teamIndex == 32 && activeUnits[0] == -1)
					{
						isPauseMenuOpen = false;
						needsRedraw = false;
						return;
					}
				}
				
				// Reset cursor data
				endFlag = 0;
				menuItems[0] = 0;
				menuItems[1] = -1;
				actionQueue[0] = 0;
				actionQueue[1] = -1;
				menuScores[1] = 0;
				aimAngle = -1;
				isPauseMenuOpen = false;
				needsRedraw = false;
				return;
			}
		}
		else
		{
			handleCursorMove(false);
	
			// Handle other keys
			if((keyState & ~previousKeys & 0x410040) != 0)
			{
				final byte[][] refer = (teamIndex == 32 || teamIndex == -1 ? batterData : benchOrder);
				if(refer[0] != null)
				{
					if(endFlag == 1)
					{
						// Ask for confirmation
						menuIndexTwo = 0;
						isPauseMenuOpen = true;
					}
					else if(aimAngle == -1)
					{
						endFlag = 1;
						menuItems[1] = 0;
						actionQueue[1] = 0;
						aimAngle = menuItems[0];
					}
					else aimAngle = -1;

					needsRedraw = false;
					return;
				}
			}
			else if((keyState & ~previousKeys & 0x8000) != 0)
			{
				if(teamIndex == -1)
				{
					returnToState(backKey, 0x45, -1);
					return;
				}

				// After a change, the return goes to 39 on offense or 38 on defence, the same
				// states tryAutoPlace sets after its own substitution.
				if(hasChanged)
				{
					hasChanged = false;
					actors[10].awake = false;
					if(isOffense)
						returnState = 39;
					else
						returnState = 38;
				}
				menuItems[0] = 0;
				needsRedraw = false;
				gameState = 29;
			}
		}
	}
	
	/** 
	 * Queues a key action while autoBattle is on.
	 */
	public static final void queueInput(int keyEvent, int mask, int focus, int time)
	{
		// A key is queued only while autoBattle is on and none of its mask bits are in
		// consumedKeys. The five values are kept so state 43 can restore the key, mask, focus,
		// time and the state it came from.
		if (autoBattle && (consumedKeys & mask) <= 0)
		{
			if(gameState == 22 || gameState == 25)
				hideSpeedReadout();
			inningScores[0] = keyEvent;
			inningScores[1] = mask;
			inningScores[2] = focus;
			inningScores[3] = time;
			inningScores[4] = gameState;
			setState(43);
		}
	}

	//=========================================================================
	// Other Methods
	//=========================================================================	
	
	public static final void clearTiles()
	{
		releaseSprite(bannerData);
		bannerData = null;
	}
	
	public static final void commitUnitStats()
	{
		if(batter != null)
		{
			final int index = batter.dataIndex;
			switch(batter.lane)
			{
			case 0x01:
				playerStats[index][21]++;
				break;
			case 0x02:
				playerStats[index][22]++;
				break;
			case 0x03:
				playerStats[index][23]++;
				break;
			case 0x04:
				// A lane 4 result counts only when targetLane is also 4. In that case it raises
				// both [24] and [20].
				if(batter.targetLane == 0x04)
				{
					playerStats[index][24]++;
					playerStats[index][20]++;
				}
				break;
			default:
				break;
			}
			playerStats[index][19]++;
			// Adds the tally gained since baseGold was taken.
			playerStats[index][25] += tally[currentTallyIndex()] - baseGold;
			// Clearing batter makes a second call do nothing, so the same plate result is not
			// counted twice.
			batter = null;
		}
	}
	
	public static final void finishTurn()
	{
		// batter must be set. Unlike commitUnitStats, batter is not cleared here.
		final int index = batter.dataIndex;
		playerStats[index][19]++;
		playerStats[index][25] += Actor.pendingCount;
		playerStats[index][24]++;
		for(int i = 12; i < 16; i++)
			if(actors[i] != null)
				syncActor(actors[i], false, true);
	}
}
