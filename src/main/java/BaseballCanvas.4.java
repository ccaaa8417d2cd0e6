import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Game canvas. All state is static, and tick() advances one frame of the state machine held in
 * gameState, with subState as a per-state frame counter.
 */
public final class BaseballCanvas extends FullCanvas implements Runnable {

	public static int tickCount;
	public static boolean initialized = false;
	public static Object[] resources;
	private static byte[] dataBuffer;
	private static int[] dataOffsets;
	public static int currentSoundId = -1;
	public static int pendingSoundId = -1;
	private static Player[] soundPlayers = new Player[17];
	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int shakeX = 0;
	public static int shakeY = 0;
	public static int shakeTimer = 0;
	public static int flashTimer = 0;
	public static int flashColor = 0;
	public static int messageTimer = 0;
	public static int[][] animStates = new int[15][];
	public static int menuIndex;
	public static int menuOffset = 0;
	public static int menuTop = 0;
	public static int menuCount = 0;
	public static int menuSelection = 0;
	public static int textX;
	public static int textY;
	public static int textWidth;
	public static int textHeight;
	public static int textLines;
	public static int selectedItem = -1;
	public static byte[][][] mapData;
	public static Image backBuffer;
	public static Image fieldImage;
	public static int mapWidth;
	public static int mapHeight;
	public static int tileSize;
	public static int viewX;
	public static int viewY;
	public static int loadProgress = 0;
	public static int loadStep = 0;
	public static int keyRepeat = 0;
	public static int resultCode = 0;
	public static int soundVolume = 0;
	public static int textSpeed = 0;
	public static int vibrationTimer = 0;
	public static boolean soundEnabled = false;
	public static int subState;
	public static int gameState;
	public static int previousState;
	public static int[] menuCursor = new int[2];
	public static boolean stateEntered;
	public static int inningStage;
	public static int difficulty;
	public static boolean isOffense;
	public static boolean fireReady;
	public static boolean nextStateFlag;
	public static boolean timerHeld;
	public static boolean needsRedraw;
	public static boolean running;
	public static boolean transitionPending;
	public static boolean bonusRound;
	public static int selectedDirection;
	public static Actor pitcher;
	public static int hintTimer;
	public static int hintIndex;
	public static int hintCount;
	public static String[] playerNames;
	public static String[] labels;
	public static byte[] sideSelect = new byte[2];
	public static byte[][] lineupOrder;
	public static byte[][] batterData;
	public static byte[] activeUnits;
	public static int activeSide;
	public static int opposingSide;
	public static int homeSide;
	public static Image[] portraits;
	public static int throwCount;
	public static int autoActionDelay;
	public static int fieldPosition;
	public static int attempts;
	public static int cursorX;
	public static int cursorY;
	public static int stateTimer;
	public static int aimOriginX;
	public static int aimOriginY;
	public static int[][] crowdAnims;
	public static boolean showAimLine;
	public static boolean canContinue = false;
	public static boolean singleRunner;
	public static int[] runnerAnim;
	public static int[] bannerAnim;
	public static Image bannerImage;
	public static String currentText;
	public static int replayTimer;
	public static int[] pitchAnim;
	public static int ballSpeed;
	public static int ballCount;
	public static int strikeCount;
	public static int outCount;
	public static int inning;
	public static int inningCount;
	public static short[] baseScores;
	public static byte[] tally;
	public static byte[] runnerFlags;
	public static Actor batter;
	public static boolean firstBadge;
	public static boolean secondBadge;
	public static boolean thirdBadge;
	public static boolean replayMode;
	public static int[] infoParams = new int[5];
	public static int unlockFlags;
	public static int previousKeys;
	public static int pressedKeys;
	public static String[] titles;
	public static String statusText;
	private static long[] timestamps;
	public static byte languageIndex;
	public static boolean isHomeTeamUp;
	public static byte[] actionQueue;
	public static short[] menuScores;
	public static short[] columnScores;
	public static int bonusScore2;
	public static int aimAngle;
	public static int endFlag;
	public static boolean replayPending;
	public static byte[] directionEnabled;
	public static byte[] sideFlags;
	public static boolean isDemo;
	public static Graphics screenGraphics2;
	public static DirectGraphics directGraphics2;
	public static int frameTime;
	public static boolean isAutoPlay;
	public static Actor[] actors;
	public static Random random;

	/**
	 * Runs one frame for the current gameState. Several cases fall through so a state's first
	 * frame also draws. Cases that return skip the shared world, HUD and menu-key handling at the
	 * end.
	 */
	public final void tick() {
		// Every frame starts from the full 176 x 208 clip, because many states narrow it.
		screenGraphics2.setClip( 0, 0, 176, 208 );

		switch ( gameState ) {

			case 0: {
				prepareRoute();
				actors[11].hasControl = false;
				actors[11].drawable = true;
				actors[11].controllable = true;
				actors[10].hasControl = false;
				actors[10].drawable = false;
				actors[0].hasControl = false;
				actors[0].drawable = false;
				transitionPending = true;
				refreshPlayer();
				// The cursor starts at 0x2d40, 0x4b80, which is 90.5 and 151 pixels with 7
				// fraction bits.
				cursorX = 0x2d40;
				cursorY = 0x4b80;
				resetPositions( false );
				subState = 0;
				stateTimer = 3000;
				setState( 20 );
				return;
			}

			case 1: {
				if ( needsRedraw ) {
					// Once the first frame is drawn, only the area below y = 0x38 (56) is
					// repainted.
					screenGraphics2.setClip( 0, 0x38, 176, 0xd0 );
				}
				subState++;
				drawBackground( false );

				if ( !nextStateFlag ) {
					drawPendingBadges();
				}

				// Three outs end the half-inning, but only after running stops.
				if ( outCount != 3 ) {
					if ( subState == 1 ) {
						actors[11].state = 1;
					}
				} else if ( !running ) {
					setState( 14 );
				}
				needsRedraw = true;
				break;
			}

			case 4: {
				enterLevel( true );
				autoActionDelay = 10;
				if ( actors[10].sprite[9] == 2 ) {
					autoActionDelay = 0;
				}
				if ( isOffense && outCount == 2 ) {
					prepareSlotsForNext();
				}
				setState( 5 );
			}
			// falls through: the play runs in state 5
			case 5: {
				// While runners are pending and any runner flag is set, the timer is pinned at
				// 2000, so the play cannot end mid-run.
				if ( Actor.pendingCount > 0 && ( runnerFlags[0] != 0 || runnerFlags[1] != 0 || runnerFlags[2] != 0 ) ) {
					stateTimer = 2000;
				} else {
					stateTimer -= frameTime;
				}
				if ( stateTimer <= 0 && !timerHeld ) {
					if ( outCount > 2 ) {
						endPlay();
						setState( 14 );
						return;
					}
					endPlay();
					restartGame();
					if ( isOffense ) {
						setState( 6 );
						return;
					}
					setState( 0 );
					return;
				}
				// Post-decrement means the auto action fires once, on the frame the count reaches
				// zero. The count then goes negative and stays there until state 4 sets it again.
				// A delay of 0 fires on the first frame.
				if ( autoActionDelay-- == 0 ) {
					runAutoPlay();
				}
				subState++;
				// Refocuses on the pitcher only every 10 frames, and only while actors[0] has flag
				// 0x100.
				if ( !isOffense && subState % 10 == 0 && ( actors[0].flags & 0x100 ) != 0 ) {
					if ( ( actors[0].flags & 1 ) != 0 ) {
						if ( pitcher.baseIndex < 1 || pitcher.baseIndex > 9 || pitcher.state != 5 ) {
							focusOn( Actor.ballX - pitcher.worldX, Actor.ballY - pitcher.worldY, pitcher, true );
						}
					} else {
						focusOn( actors[0].worldX - pitcher.worldX, actors[0].worldY - pitcher.worldY, pitcher, true );
					}
				}
				centerCamera( 88, 104 );
				if ( showAimLine && !isOffense && ( actors[0].flags & 0x101 ) != 0 ) {
					screenGraphics2.setClip( 0, 0, 176, 208 );
					screenGraphics2.setColor( 0xffffff );
					// Ball coordinates carry 7 fraction bits; >> 7 turns them into pixels before
					// the view offset is removed.
					screenGraphics2.drawLine( aimOriginX - viewX,
						aimOriginY - viewY,
						( Actor.ballX >> 7 ) - viewX,
						( Actor.ballY >> 7 ) - viewY );
				}
				drawActors();
				break;
			}

			case 6: {
				prepareRoute();
				resetField( false );
				actors[11].drawable = true;
				resetPositions( false );
				actors[0].resetPose();
				actors[11].controllable = true;
				stateTimer = 3000;
				subState = 0;
				setState( 20 );
				return;
			}

			case 13: {

				++subState;

				if ( subState == 1 && !isAnyPlayerActive() ) {
					playSound( 2, false );
				}

				// After five frames the saved values are restored and a new game starts.
				if ( subState > 5 ) {
					actors[0].posX = Actor.savedVelocityX;
					actors[0].posY = Actor.savedVelocityY;
					Actor.verticalSpeed = Actor.savedVelocityZ;
					startNewGame();
					return;
				}
				transitionPending = true;
				needsRedraw = false;
				drawBackground( true );

				// random.nextInt() & 3 is already 0..3, so sparkles appear on about one frame in
				// four.
				if ( Math.abs( random.nextInt() & 3 ) == 0 ) {
					drawSparkles( 5 );
				}

				// This runs on the first frame only. The vertical speed is saved here so it can be
				// put back when the state ends.
				if ( actors[0].state != 7 ) {
					setSpritesVisible( false );
					setSpritesEnabled( false );
					Actor.savedVelocityZ = Actor.verticalSpeed;
					actors[0].state = 7;
					actors[0].hasControl = true;
					actors[0].sprite[17] = 1;
					actors[10].sprite[17] = 1;
				}
				break;
			}

			case 7: {
				if ( !transitionPending ) {
					if ( actors[11].state == 2 || !needsRedraw ) {
						screenGraphics2.setClip( 0, 0x38, 176, 0xd0 );
					} else {
						// With a nonzero category the clip starts at x = 56; otherwise it spans x
						// 0 to 120.
						int n3 = 0;
						int n4 = 0x78;
						if ( actors[10].category != 0 ) {
							n3 = 0x38;
							n4 = 0xb0;
						}
						if ( needsRedraw ) {
							screenGraphics2.setClip( n3, 0x38, n4, 0xd0 );
						}
					}
				} else {
					stateEntered = false;
				}
				drawBackground( false );
				subState++;

				if ( outCount != 3 ) {
					if ( subState == 1 ) {
						actors[10].hasControl = true;
						// attempts falls in 15..30; the modulo is taken before Math.abs, so the
						// value cannot leave that range.
						attempts = 15 + Math.abs( random.nextInt() % 16 );
					} else if ( subState == 2 ) {
						firstBadge = true;
						secondBadge = true;
						thirdBadge = true;
					}
					if ( actors[11].state != 2 ) {
						if ( subState > attempts ) {
							actors[11].state = 1;
							fireReady = false;
							needsRedraw = false;
						} else {
							if ( actors[11].sprite[9] != 3 ||
									isAnimationAtEnd( actors[11].sprite ) ) {
								// Each time the idle animation ends or changes, there is a 5%
								// chance of animation 3; otherwise animation 1 plays.
								if ( Math.abs( random.nextInt() % 100 ) < 5 ) {
									queueAnimation( actors[11].sprite, 3, false );
								} else {
									queueAnimation( actors[11].sprite, 1, false );
								}
							}
							needsRedraw = true;
						}
					} else {
						needsRedraw = true;
					}
					if ( firstBadge || secondBadge || thirdBadge ) {
						drawPendingBadges();
					}
					break;
				}
				if ( !running ) {
					setState( 14 );
				}
				break;
			}

			case 20:
			case 38:
			case 39: {
				canContinue = false;
				queueLoopingAnimation( actors[11].sprite, 1 );
				if ( needsRedraw ) {
					screenGraphics2.setClip( 0, 0x38, 176, 0xd0 );
				}
				// State 20 repaints the background every frame; states 38 and 39 paint it once and
				// then keep the dialog on screen.
				if ( gameState != 20 ) {
					if ( !needsRedraw ) {
						drawBackground( false );
					}
				} else {
					drawBackground( false );
				}

				// Side 1 with no active unit is placed automatically; side 0 opens the unit menu
				// instead (state 32).
				if ( activeSide == 1 ) {
					if ( activeUnits[1] == -1 ) {
						tryAutoPlace();
						return;
					}
				} else if ( activeUnits[0] == -1 ) {
					aimAngle = -1;
					menuCursor[0] = -1;
					menuCursor[1] = 0;
					actionQueue[0] = -1;
					actionQueue[1] = 0;
					menuScores[1] = 0;
					columnScores[0] = 1;
					endFlag = 1;
					if ( batterData[0] != null ) {
						// The length passes through a byte cast, so only lengths up to 127 come
						// through unchanged.
						columnScores[1] = (short) (byte) batterData[0].length;
					}
					statusText = lookupString( 3407874 );
					setState( 32 );
					break;
				}
				updateBatterSlot();
				if ( gameState != 20 ) {
					replayTimer = 0;
					if ( !needsRedraw ) {
						drawBox( 26,
							76,
							123,
							56,
							0xffffff,
							0x3399,
							false,
							0 );

						if ( gameState == 39 ) {
							screenGraphics2.drawImage( portraits[opposingSide],
								29,
								79,
								20 );
							drawWrappedText( lookupString( 3473426 ) + playerNames[actors[10].dataIndex],
								71,
								79,
								2,
								0,
								false );

							transitionPending = true;
							actors[10].drawable = true;
						} else {
							screenGraphics2.drawImage( portraits[activeSide],
								29,
								79,
								20 );
							drawWrappedText( lookupString( 3473425 ) +
								playerNames[( activeSide * 20 ) +
								lineupOrder[activeSide][indexOfLookup( 1, activeSide )]],
								71,
								79,
								2,
								0,
								false );

							transitionPending = true;
							actors[11].drawable = true;
						}
						drawText( lookupString( 3473445 ),
							88,
							121,
							2,
							1,
							screenGraphics2 );

						Sprite.drawFrame( 8,
							7,
							( 175 - Sprite.getWidth( 8, 7 ) ),
							( 207 - Sprite.getHeight( 8, 7 ) ),
							0,
							null,
							screenGraphics2,
							directGraphics2 );

						needsRedraw = true;
					}
					// Any new key press closes the dialog and returns to state 20 with a fresh
					// timer.
					if ( ( pressedKeys & ~previousKeys ) != 0 ) {
						stateTimer = 3000;
						setState( 20 );
						needsRedraw = false;
					}
					return;
				}
				if ( Math.abs( random.nextInt() % 20 ) == 0 ) {
					drawSparkles( 3 );
				}
				needsRedraw = true;
				break;
			}

			case 43: {
				needsRedraw = false;
				// Sets gameState to 16 so later frames skip this setup.
				gameState = 16;
			}
			// falls through to the info screen
			case 16: {
				if ( !needsRedraw ) {
					drawInfoScreen();
					needsRedraw = true;
				}
				drawInfoPage( 0, infoParams[0] );
				Sprite.drawFrame( 8,
					7,
					( 175 - Sprite.getWidth( 8, 7 ) ),
					( 207 - Sprite.getHeight( 8, 7 ) ),
					0,
					null,
					screenGraphics2,
					directGraphics2 );

				// pressedKeys & ~previousKeys keeps only keys newly pressed this frame.
				if ( ( pressedKeys & ~previousKeys & 0x10000 ) != 0 ) {
					setState( 29 );
					return;
				}
				if ( ( pressedKeys & ~previousKeys & 0x400040 ) != 0 ) {
					// infoParams[1] holds the bits to unlock, and infoParams[4] is the state to
					// return to.
					unlockFlags |= infoParams[1];
					needsRedraw = false;
					transitionPending = true;
					clearKeys();
					setState( infoParams[4] );
				}
				return;
			}

			case 40: {
				enterLevel( true );
				resetPositions( true );
				Actor actor;
				if ( ( actor = findBatterCandidate() ) != null ) {
					// The batter is replaced only by a lane-3 candidate with a distance rank above
					// 2; otherwise the current batter stays.
					if ( actor.lane == 3 ) {
						if ( distanceRank( actor ) > 2 ) {
							batter = actor;
						}
					}
				}
				focusOn( 0, 0, batter, false );
				Actor.followBatter = true;
				subState = 0;
				batter.drawable = true;
				setState( 15 );
			}
			// falls through: follow the batter in state 15
			case 15: {

				centerCamera( 88, 104 );

				// Ends once the batter has flag 4, at least 10 frames have passed and any replay
				// is finished.
				if ( ( batter.flags & 4 ) != 0 && ++subState >= 10 && replayTimer <= 0 ) {
					replayPending = false;
					batter = null;
					stateTimer = 5000;
					subState = 0;
					if ( isOffense ) {
						setState( 6 );
					} else {
						setState( 0 );
					}
				}
				break;
			}

			case 36:
			case 44: {
				if ( gameState == 44 ) {
					// The banner shows (fieldPosition 4) only when bit 0 of bonusScore2 is set and
					// side 0 leads. Otherwise subState starts at 30, which skips the slide-in, and
					// the banner stays hidden.
					if ( ( ( bonusScore2 & 1 ) == 0 ) || baseScores[0] <= baseScores[1] ) {
						subState = 30;
						fieldPosition = 0;
					} else {
						fieldPosition = 4;
					}
				} else {

					playSound( 8, false );
				}
				bannerAnim = createLoopingAnimState( 5, -1 );
				setAnimPosition( bannerAnim, 88, 104 );
				bannerAnim[11] = 8;
				bannerAnim[15] = 0;
				// Picks one of three banner images, resources 0x99 to 0x9b.
				bannerImage = (Image) resources[0x99 + Math.abs( random.nextInt() % 3 )];

				if ( gameState == 36 ) {
					resetPositions( false );
					queueAnimation( actors[11].sprite, 4, false );
					fieldPosition = 1;
					selectedDirection = 1;
					queueLoopingAnimation( pitchAnim, 3 + Math.abs( random.nextInt() % 2 ) );
					gameState = 37;
				} else {
					bannerAnim[15] = 1;
					gameState = 45;
				}
				needsRedraw = false;
				transitionPending = false;
			}
			case 37:
			case 45: {

				int n8;

				// The slide offset n8 grows by 1 per frame and holds at 30. Once it has settled
				// and been painted, only the top 104 rows are redrawn.
				if ( ++subState > 30 ) {
					n8 = 30;
					if ( needsRedraw ) {
						screenGraphics2.setClip( 0, 0, 176, 104 );
					}
				} else {
					n8 = subState;
					screenGraphics2.setClip( 0, 0, 176, 208 );
				}

				drawSkyGradient( screenGraphics2, 0, -30 + n8, 90 );
				drawField( false, 208 + n8 );

				if ( gameState == 37 ) {
					drawStatusBar( n8 );
					// The runner moves 3 pixels per frame from x = 176. At subState 60 it is at
					// -4, just off the left edge, which is when the state ends.
					setAnimPosition( runnerAnim, 176 - ( subState * 3 ), 140 + n8 );
					drawSprite( runnerAnim, screenGraphics2, directGraphics2 );
					actors[11].sprite[7] = (short)( 147 + n8 );
					drawSprite( actors[11].sprite, screenGraphics2, directGraphics2 );
				}
				if ( fieldPosition > 0 ) {
					Sprite.setImage( 21, bannerImage );
					drawSprite( bannerAnim, screenGraphics2, directGraphics2 );
				}

				if ( gameState == 37 ) {
					if ( subState > 60 ) {
						endAtBat();
						gameState = 27;
					}
					break;
				}

				if ( gameState == 45 && subState > 30 ) {
					int n5 = 1;
					if ( ( ( bonusScore2 & 1 ) != 0 ) && baseScores[0] > baseScores[1] ) {
						n5 = 0;
					}
					if ( !needsRedraw ) {
						drawPanel( 18, 104, 140, 100 );
						screenGraphics2.drawImage( (Image) resources[0xa2],
							88,
							143,
							17 );

						resetFontMetrics();
						if ( n5 != 1 || fieldPosition != 0 || subState <= 120 ) {
							drawWrappedText( lookupString( 3538952 ) + labels[n5],
								88,
								108,
								2,
								1,
								false );
						}
						needsRedraw = true;
					}
					// After 120 frames with no banner, the result image shows, and any new key
					// press ends the at-bat.
					if ( fieldPosition == 0 && subState > 120 ) {
						if ( n5 == 0 ) {
							screenGraphics2.drawImage( (Image) resources[0xae],
								88,
								4,
								17 );
						} else {
							screenGraphics2.setClip( 0, 0, 176, 208 );
							screenGraphics2.drawImage( (Image) resources[0xaf],
								88,
								4,
								17 );

							needsRedraw = false;
						}
						drawText( lookupString( 3473445 ),
							88,
							192,
							2,
							1,
							screenGraphics2 );

						if ( ( pressedKeys & ~previousKeys ) != 0 ) {
							endAtBat();
							recordStat();
						}
					}
				}
				return;
			}

			case 19: {
				if ( !needsRedraw ) {
					centerCamera( 88, 156 );
					drawFramedRect( 3604480, 3604481 + Math.abs( random.nextInt() % 7 ), 146, false, false );

					drawInningSummary( 0 );
				}

				// Heavy work is spread across frames, one step per subState value, so the summary
				// stays on screen while images load. Each image slot released in step 2 (1, 3, 0,
				// 4, 20) is reloaded by one of steps 4 to 9.
				switch ( ++subState ) {

					case 2: {
						for ( int n4 = 12; n4 < 16; ++n4 ) {
							actors[n4] = null;
						}
						Sprite.releaseImage( 1 );
						Sprite.releaseImage( 3 );
						Sprite.releaseImage( 0 );
						Sprite.releaseImage( 4 );
						Sprite.releaseImage( 20 );
						return;
					}

					case 4: {
						showImage( 0x25, 0x10 + sideSelect[opposingSide], 1 );
						return;
					}

					case 6: {
						showImage( 0x26, 0x1b + sideSelect[activeSide], 3 );
						return;
					}

					case 7: {
						showImage( 0x27, 0x44 + sideSelect[activeSide], 0 );
						return;
					}

					case 8: {
						showImage( 0x28, 0x1b + sideSelect[opposingSide], 4 );
						return;
					}

					case 9: {
						showImage( 0x97, 0x1b + sideSelect[opposingSide], 20 );
						return;
					}

					case 12: {
						if ( !isDemo ) {
							drawText( lookupString( 3473444 ),
								88,
								198,
								2,
								1,
								screenGraphics2 );
						}
						return;
					}

					// Step 10 set needsRedraw, which stops the per-frame summary above, so step 11
					// draws it once more.
					case 11: {
						drawInningSummary( 0 );
						return;
					}

					case 70: {
						subState = 0;
						transitionPending = true;
						needsRedraw = false;
						if ( !isOffense ) {
							setState( 0 );
						} else {
							setState( 6 );
						}
						return;
					}

					// Sides turn over here: the offense flag flips and fielders 1 to 9 reset their
					// frames before the game is saved.
					case 10: {
						Actor.pendingCount = 0;
						restartGame();
						subState = 10;
						isOffense = !isOffense;
						needsRedraw = true;
						for ( int n4 = 1; n4 <= 9; ++n4 ) {
							actors[n4].setSpriteFrame( n4 );
						}
						sideFlags[activeSide] = 0;
						saveGame();
						return;
					}
				}
				return;
			}

			case 14: {
				ballCount = 0;
				strikeCount = 0;
				outCount = 0;
				bonusRound = false;
				inning++;

				if ( checkDoublePlay( true ) ) {
					return;
				}
				// inning counts half-innings, so inningCount << 1 is the full count (for example,
				// 9 gives 18). The check runs only on odd values, and it compares activeSide
				// before the swap below.
				if ( inning >= ( inningCount << 1 ) &&
						( inning & 1 ) != 0 &&
						baseScores[activeSide] > baseScores[opposingSide] ) {

					if ( activeSide == 0 ) {
						resetScreen( 41 );
						return;
					}
					resetScreen( 42 );
					return;
				}
				queueInput( 7, 8 );

				if ( previousState != 5 ) {
					enterLevel( true );
					actors[0].hasControl = false;
				}
				completeInning();

				resetLineup();
				for ( int n10 = 1; n10 <= 9; ++n10 ) {
					actors[n10].frameCounter = 0;
					if ( activeSide == 0 ) {
						// Fielders walk to one of two spots, chosen by the side that was active
						// before the swap.
						actors[n10].moveTo( 0x12480, 0x1c100 );
					} else {
						actors[n10].moveTo( 0xa980, 0x1c100 );
					}
				}

				// the teams swap sides
				int n3 = activeSide;
				activeSide = opposingSide;
				opposingSide = n3;

				pitcher = actors[1];
				needsRedraw = false;
				actors[0].hasControl = false;
				setState( 8 );
			}
			// falls through: the changeover screen runs in state 8
			case 8: {
				centerCamera( 88, 156 );

				if ( !needsRedraw ) {
					drawInningSummary( 1 );
				}

				// subState only advances while replayTimer is 0. The screen continues on its own
				// after 200 frames; a new key press skips it after 30.
				if ( replayTimer == 0 && ( subState++ > 200 || ( subState > 30 && ( pressedKeys & ~previousKeys ) != 0 ) ) ) {
					needsRedraw = false;
					subState = 0;
					tally[tallySlot()] = 0;
					setState( 19 );
					return;
				}
				break;
			}

			case 26: {
				if ( !transitionPending ) {
					screenGraphics2.setClip( 0, 0x4d, 176, 208 );
				}
				drawBackground( false );
				screenGraphics2.setClip( 0, 0, 176, 208 );
				// The marker blinks: 5 frames white, then 5 frames grey.
				screenGraphics2.setColor( subState++ % 10 < 5 ? 0xffffff : 0x777777 );

				// Dots sit 6 pixels apart in three groups: positions 1 to 3 start at x = 118, 4
				// and 5 at 142, and 6 and up at 160. For example, position 5 gives 148.
				if ( fieldPosition > 5 ) {
					screenGraphics2.fillArc( 0xa0 + ( 6 * ( fieldPosition - 6 ) ), 7, 5, 5, 0, 360 );
				} else if ( fieldPosition > 3 ) {
					screenGraphics2.fillArc( 0x8e + ( 6 * ( fieldPosition - 4 ) ), 7, 5, 5, 0, 360 );
				} else {
					screenGraphics2.fillArc( 0x76 + ( 6 * ( fieldPosition - 1 ) ), 7, 5, 5, 0, 360 );
				}
				if ( actors[11].controllable ) {
					transitionPending = true;
					needsRedraw = false;
					queueLoopingAnimation( actors[11].sprite, 1 );
					queueLoopingAnimation( actors[10].sprite, 1 );
					Actor.chainCount = 0;
					fireReady = false;

					if ( bonusRound ) {
						beginPitch();
						stateTimer = 5000;
						subState = 0;
						bonusRound = false;
						setState( 21 );
					} else if ( isOffense ) {
						setState( 7 );
					} else {
						setState( 22 );
					}
				}
				break;
			}

			case 21: {

				int n8;

				if ( ++subState == 1 ) {
					actors[10].drawable = false;
					// If auto placement takes the turn, subState goes back to 0 so this setup runs
					// again next frame.
					if ( tryAutoPlace() ) {
						subState = 0;
						return;
					}

					// Pitch choice over 0..99. Below 10 plays anim 2 (10%). Below 30 plays anim 0
					// (20%). Below 50 sets speed 50 and direction 2 (20%). Below 70 plays anim 5
					// (20%). Below 80 depends on whether the active side is homeSide (10%). The
					// rest queue input 10, 14 (20%).
					n8 = Math.abs( random.nextInt() % 100 );
					fireReady = false;
					selectedDirection = 1;

					if ( n8 < 10 ) {
						queueLoopingAnimation( pitchAnim, 2 );
					} else {
						if ( n8 < 30 ) {
							queueLoopingAnimation( pitchAnim, 0 );
						} else if ( n8 < 50 ) {
							ballSpeed = 50;
							selectedDirection = 2;
							playSound( 14, false );
						} else if ( n8 < 70 ) {
							queueLoopingAnimation( pitchAnim, 5 );
							playSound( 14, false );

						} else {
							selectedDirection = 0;

							if ( n8 < 80 ) {
								if ( activeSide == homeSide ) {
									selectedDirection = 1;
									queueLoopingAnimation( pitchAnim, 5 );
									playSound( 14, false );
								}
							} else {
								queueInput( 10, 14 );
							}
						}
					}
					updateDifficulty();
					stateTimer = 5000;
					needsRedraw = false;
					actors[10].drawable = true;
				}
				transitionPending = true;
				drawBackground( false );

				if ( Math.abs( random.nextInt() % 20 ) == 0 ) {
					drawSparkles( 3 );
				}
				break;
			}

			case 22: {
				// Actors 10 and 11 are made drawable only on the frame the background is painted;
				// on later frames they are hidden.
				if ( !needsRedraw ) {
					stateEntered = false;
					drawBackground( false );

					actors[10].drawable = true;
					actors[11].drawable = true;
					needsRedraw = true;
				} else {
					actors[10].drawable = false;
					actors[11].drawable = false;
				}
				if ( !nextStateFlag ) {
					drawPendingBadges();
				}

				int n11 = 0;
				// Only new presses count, and at most one direction is taken per frame. A
				// direction whose directionEnabled slot is 0 is ignored. Slot 0 goes with 0x40008,
				// 3 with 0x200200, 2 with 0x80020, and 1 with 0x100080.
				if ( ( pressedKeys & ~previousKeys & 0x40008 ) != 0 &&
						( directionEnabled[0] != 0 ) ) {

					actors[0].state = 1;
					n11 = 1;
				} else if ( ( pressedKeys & ~previousKeys & 0x200200 ) != 0 &&
						( directionEnabled[3] != 0 ) ) {

					actors[0].state = 4;
					n11 = 1;
				} else if ( ( pressedKeys & ~previousKeys & 0x80020 ) != 0 &&
						( directionEnabled[2] != 0 ) ) {

					actors[0].state = 3;
					n11 = 1;
				} else if ( ( pressedKeys & ~previousKeys & 0x100080 ) != 0 &&
						( directionEnabled[1] != 0 ) ) {

					actors[0].state = 2;
					n11 = 1;
				}

				if ( n11 != 0 ) {
					needsRedraw = false;
					clearKeys();
					subState = 0;
					setState( 23 );
				}
				break;
			}

			case 23: {
				if ( subState == 0 ) {
					stateEntered = false;
				}

				if ( subState <= 5 ) {
					// Each case clips to the small marker for the chosen direction, with the left
					// edge based on 116 or 25 by category. With 116: directions 1 and 4 give 116 +
					// 12 = 128, direction 2 gives 116 + 48 = 164, and direction 3 gives 116 - 21 =
					// 95.
					switch ( actors[0].state ) {

						case 1: {
							screenGraphics2.setClip( ( actors[10].category == 0 ? 0x74 : 0x19 ) + 0x12 - 6,
								80,
								13,
								9 );

							break;
						}

						case 2: {
							screenGraphics2.setClip( ( actors[10].category == 0 ? 0x74 : 0x19 ) -
								11 -
								2 -
								0 +
								35 +
								22 +
								4 +
								0,
								106,
								8,
								13 );

							break;
						}

						case 3: {
							screenGraphics2.setClip( ( actors[10].category == 0 ? 0x74 : 0x19 ) -
								11 -
								2 -
								0 -
								6 -
								2,
								106,
								9,
								13 );

							break;
						}

						case 4: {
							screenGraphics2.setClip( ( actors[10].category == 0 ? 0x74 : 0x19 ) + 0x12 - 6,
								0x88,
								13,
								9 );

							break;
						}
					}
					drawBackground( false );
				} else {
					transitionPending = true;
				}
				screenGraphics2.setClip( 0, 0x38, 176, 0xd0 );
				drawCatcher();
				break;
			}

			case 25: {

				int n8 = ( actors[10].category == 0 ) ? 0x1300 : 0x1d00;
				int n12 = ( actors[10].category == 0 ) ? 0x3d80 : 0x4780;

				if ( needsRedraw ) {
					// Clips to the cursor's x range plus 0x200 (4 pixels) on each side. For
					// category 0 the left edge is (0x1300 - 0x200) >> 7 = 34 and the width is
					// (0x3d80 - 0x1300 + 0x400) >> 7 = 93.
					screenGraphics2.setClip( ( n8 - 0x200 ) >> 7,
						113,
						( n12 - n8 + 0x400 ) >> 7,
						95 );

				}
				drawBackground( false );

				if ( Math.abs( random.nextInt() % 20 ) == 0 ) {
					drawSparkles( 3 );
				}

				if ( !nextStateFlag ) {
					drawPendingBadges();
				}
				if ( !needsRedraw ) {
					stateEntered = false;
					drawSparkleBurst( 3, 100 );
					needsRedraw = true;
				}
				subState++;

				// This reads held keys, not new presses, so the cursor keeps moving while a key is
				// down. The else-chain takes one direction per frame, in this order. Each mask
				// covers two key bits for the same direction.
				if ( ( pressedKeys & 0x40008 ) != 0 ) {
					cursorY -= 0x140;
				} else if ( ( pressedKeys & 0x80020 ) != 0 ) {
					cursorX -= 0x140;
				} else if ( ( pressedKeys & 0x100080 ) != 0 ) {
					cursorX += 0x140;
				} else if ( ( pressedKeys & 0x200200 ) != 0 ) {
					cursorY += 0x140;
				} else if ( ( pressedKeys & 4 ) != 0 ) {
					// Diagonal steps use 226, about 0x140 / 1.414 (320 / √2), so diagonal speed
					// matches the straight 320 units per frame.
					cursorY -= 226;
					cursorX -= 226;
				} else if ( ( pressedKeys & 0x10 ) != 0 ) {
					cursorY -= 226;
					cursorX += 226;
				} else if ( ( pressedKeys & 0x100 ) != 0 ) {
					cursorY += 226;
					cursorX -= 226;
				} else if ( ( pressedKeys & 0x400 ) != 0 ) {
					cursorY += 226;
					cursorX += 226;
				}

				// Clamps the cursor to the area the clip above repaints; the x limits depend on
				// actors[10].category.
				if ( cursorX < n8 ) {
					cursorX = n8;
				} else if ( cursorX > n12 ) {
					cursorX = n12;
				}

				if ( cursorY < 0x3a80 ) {
					cursorY = 0x3a80;
				} else if ( cursorY > 0x5d00 ) {
					cursorY = 0x5d00;
				}

				if ( ( pressedKeys & ~previousKeys & 0x400040 ) != 0 ) {
					actors[0].setSpeedLevel( 2 );
					actors[0].targetX = cursorX;
					actors[0].targetY = cursorY;
					actors[10].hasControl = true;
					subState = 0;
					transitionPending = true;
					needsRedraw = false;
					fireReady = false;
					clearKeys();
					setState( 1 );
				}
				break;
			}

			case 27: {
				batter.worldX = 49856;
				batter.worldY = 99008;
				batter.lane = 3;
				batter.row = 4;
				batter.refreshFrame();
				batter.state = 4;
				focusOn( 0, 0, batter, false );
				if ( Actor.pendingCount != 1 ) {
					singleRunner = false;
					int n3 = 0;
					// Up to three runners other than the batter get poses 13, 14 and 15. The
					// second and third are shifted by 1664 (13 pixels at >> 7) so they don't
					// overlap.
					for ( int n4 = 12; n4 < 16; n4++ ) {
						if ( actors[n4] != null && actors[n4] != batter ) {
							queueLoopingAnimation( actors[n4].sprite, 13 + n3 );
							actors[n4].worldX = 60160 + ( n3 > 0 ? 1664 : 0 );
							actors[n4].worldY = 110720 - ( n3 > 1 ? 1664 : 0 );
							actors[n4].state = 5;
							actors[n4].drawable = true;
							n3++;
						}
					}
				} else {
					singleRunner = true;
					Actor runner = new Actor( 12, 60160, 110720, 0, 0, true, true );
					runner.state = 5;
					queueLoopingAnimation( runner.sprite, 13 );
				}
				stateTimer = 2000;
				resetPositions( true );
				actors[2].worldY = 115968;
				// Falls through so the first frame of state 28 runs now.
				gameState = 28;
			}
			case 28: {
				centerCamera( 88, 104 );
				stateTimer -= frameTime;
				if ( stateTimer <= 0 ) {
					replayMode = false;
					clearPlay();
					restartGame();
					replayTimer = 0;
					if ( checkDoublePlay( true ) ) {
						return;
					}
					if ( isOffense ) {
						setState( 6 );
					} else {
						setState( 0 );
					}
				}
				break;
			}

			case 33:
			case 32:
			case 31: {
				updateUnitMenu( gameState );
				return;
			}

			case 34: {
				initOptionsMenu();
				gameState = 35;
			}
			case 35: {
				updateOptionsMenu();
				return;
			}

			case 29: {

				// The title array is sized here and filled below under the same conditions. The
				// two must stay in step, or the fill runs past the end or leaves a null slot. Four
				// entries are fixed; for example, offense with both actions blocked gives 6.
				int n8 = 4;
				if ( isOffense ) {

					if ( isActionBlocked( false ) ) {
						++n8;
					}
					if ( isActionBlocked( true ) ) {
						++n8;
					}

				} else if ( isInPlayPhase() ) {
					++n8;
				}

				titles = new String[n8];
				int n5 = 0;
				( titles )[n5++] = lookupString( 3145733 );

				if ( isOffense ) {
					if ( isActionBlocked( false ) ) {
						( titles )[n5++] = lookupString( 3145734 );
					}
					if ( isActionBlocked( true ) ) {
						( titles )[n5++] = lookupString( 3145735 );
					}
				} else if ( isInPlayPhase() ) {
					( titles )[n5++] = lookupString( 3145739 );
				}

				( titles )[n5++] = lookupString( 3080192 );
				( titles )[n5++] = lookupString( 3145736 );

				// The last slot is written without advancing n5, since it is always the final
				// entry.
				if ( !isAutoPlay && inningStage >= 0 && ( ( previousState >= 20 && previousState <= 26 ) || previousState == 7 || previousState == 1 ) ) {
					if ( !isDemo ) {
						( titles )[n5] = lookupString( 3145738 );
					} else {
						( titles )[n5] = lookupString( 3145737 );
					}
				} else {
					( titles )[n5] = lookupString( 3145737 );
				}

				isHomeTeamUp = false;
				needsRedraw = false;
				gameState = 30;
			}
			case 30:
				refreshMenu();
				return;

			case 41:
			case 42: {
				enterLevel( true );
				actors[0].hasControl = false;
				completeInning();
				resetLineup();
				if ( isOffense && gameState == 42 || !isOffense && gameState == 41 ) {
					scrollTo( 374, 597 );
					resetPositions( true );
					for ( int n4 = 2; n4 <= 9; n4++ ) {
						actors[n4].frameCounter = 0;
					}
					actors[2].moveTo( 59136, 92288 );
					actors[3].moveTo( 61696, 89728 );
					actors[4].moveTo( 60928, 91520 );
					actors[5].moveTo( 56576, 89728 );
					actors[6].moveTo( 57344, 91520 );
					actors[7].moveTo( 57344, 87936 );
					actors[8].moveTo( 59136, 87168 );
					actors[9].moveTo( 60928, 87936 );
					actors[1].heading = 0;
					actors[1].resetPath();
					for ( int n4 = 2; n4 <= 9; n4++ ) {
						actors[n4].flags = 131072;
					}
				} else {
					scrollTo( 374, 741 );
					resetPositions( false );
					crowdAnims = new int[8][];
					int x = 430;
					int y = 845;
					int n4 = 0;
					// Builds a V shape. Members 1 to 3 step 8 right and 8 down; members 4 to 7
					// step 8 right and 8 up. The line runs from (438,845) down to (462,869) and
					// back to (486,845), and member 0 goes separately at (462,845). Positions are
					// turned into screen coordinates using the view as it stands here.
					while ( n4 < 8 ) {
						crowdAnims[n4] = createAnimState();
						setAnimLayer( crowdAnims[n4], 4 );
						if ( n4 > 0 ) {
							setAnimPosition( crowdAnims[n4], x - viewX, y - viewY );
							if ( n4 < 4 ) {
								y += 8;
								queueAnimation( crowdAnims[n4], 13, false );
							} else {
								y -= 8;
								queueAnimation( crowdAnims[n4], 14, false );
							}
						}
						n4++;
						x += 8;
					}
					setAnimPosition( crowdAnims[0], 462 - viewX, 845 - viewY );
					queueAnimation( crowdAnims[0], 16, false );
				}
				subState = 0;
				// actors[10] and actors[11] are released and nulled here, so states 17 and 18 must
				// not use them.
				releaseAnim( actors[10].sprite );
				actors[10] = null;
				releaseAnim( actors[11].sprite );
				actors[11] = null;
				if ( gameState == 41 ) {
					playSound( 16, true );
					gameState = 17;
				} else {
					playSound( 15, true );
					gameState = 18;
				}
			}
			// falls through to the end-of-game scene
			case 17:
			case 18: {
				drawCrowdBackground( screenGraphics2, directGraphics2, 176, 208 );
				subState++;
				if ( isOffense && gameState == 18 || !isOffense && gameState == 17 ) {
					drawWorld();
					drawCelebration();
					updateIndicators();
					flushScreen();
					return;
				}
				if ( gameState == 29 && crowdAnims == null ) {
					return;
				}
				// An idle crowd member has a 15% chance each frame to start a new animation.
				// Member 0 picks 16 for rolls 0 to 6 and 19 for rolls 7 to 14.
				for ( int n4 = 0; n4 < 8; n4++ ) {
					int roll;
					if ( isAnimationAtEnd( crowdAnims[n4] ) && ( roll = Math.abs( random.nextInt() % 100 ) ) < 15 ) {
						if ( n4 == 0 ) {
							queueAnimation( crowdAnims[n4], roll < 7 ? 16 : 19, false );
						} else if ( n4 < 4 ) {
							queueAnimation( crowdAnims[n4], 17, false );
						} else {
							queueAnimation( crowdAnims[n4], 18, false );
						}
					}
					drawSprite( crowdAnims[n4], screenGraphics2, directGraphics2 );
				}
				updateIndicators();
				flushScreen();
				return;
			}

			default:
				break;
		}
		drawWorld();
		drawHud();
		if ( gameState == 8 ) {
			drawText( "Skip",
				174,
				198,
				2,
				2,
				screenGraphics2 );

		} else {
			// Draws the frame flush with the bottom-right corner, at pixels 175 and 207.
			Sprite.drawFrame( 8,
				7,
				( 175 - Sprite.getWidth( 8, 7 ) ),
				( 207 - Sprite.getHeight( 8, 7 ) ),
				0,
				null,
				screenGraphics2,
				directGraphics2 );

		}
		// The menu key opens the pause menu (state 29) everywhere except the menu itself and the
		// changeover screen.
		if ( ( pressedKeys & ~previousKeys & 0x10000 ) != 0 &&
				gameState != 29 &&
				gameState != 30 &&
				gameState != 8 ) {
			setState( 29 );
		}
	}
}
