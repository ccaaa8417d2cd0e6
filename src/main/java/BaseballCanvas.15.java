import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BaseballCanvas extends FullCanvas implements Runnable {

	public static int pendingAction;
	public static int selectedIndex2 = -1;
	public static int ballCount = 0;
	public static int ballCount3 = 0;
	public static int cursorY2 = 0;
	public static int spriteCount;
	public static int bonusPoints;
	public static int animFrame2;
	public static int errorCount;
	public static int cachedColumn;
	public static int gameState;
	public static int[] menuCursor = new int[2];
	public static int gameMode;
	public static boolean needsRedraw;
	public static short[][] playerStats;
	public static short[][] cardSuits;
	public static String[] playerNames;
	public static byte[][] lineupOrder;
	public static byte[][] benchOrder;
	public static byte[] activeUnits;
	public static int activeSide;
	public static byte[] animationData;
	public static Image bannerImage;
	public static short[][] batterAltStats;
	public static Image backgroundImage2;
	public static int prevKeys;
	public static int pressedKeys;
	public static String[] menuLabels2;
	public static String[][] menuLabels;
	public static String statusText;
	public static byte[] menuSelections;
	private static long[] crcTable;
	public static int batterY;
	public static int currentRound;
	public static byte[] benchOrder2;
	public static int ballsPerInning;
	public static byte[][][] animFrames;
	public static byte[][][][] animGroups;
	public static int animGroupCount;
	public static int animGroupSpeed;
	public static byte[] headerBytes;
	public static int bestPitcher;
	public static int bestBatter;
	public static byte[] actionQueue;
	public static short[] menuScores;
	public static short[] columnScores;
	public static int bonusScore2;
	public static int aimAngle;
	public static int endFlag;
	public static boolean finishedFlag;
	public static int currentIndex;
	public static Graphics screenGraphics2;
	public static DirectGraphics directGraphics2;
	public static byte backKey;
	public static byte screenState;
	public static short[] backgroundPixels2;

	public static final void handleLineupInput(boolean rotationMode) {
		if (!needsRedraw) {
			if (gameMode != 0) {
				beginScreen(1, 0x1b);
			} else {
				beginScreen(131073, 0x1b);
			}

			if (rotationMode) {
				drawPlayerCard(17, 93, 140, Math.max(
						drawPlayerList(4, 53, 80, benchOrder2, "ROTATION", true),
						drawSubstituteList(92, 53, 80, getUnassignedPlayers(), 11)), true);
			} else {
				drawPlayerCard(28, 106, 120, Math.max(
						drawPlayerList(4, 58, 80, headerBytes, "LINEUP", false),
						drawSubstituteList(92, 58, 80, benchOrder[0], 0)), false);
			}

			drawActionLabel(0xb3);
			needsRedraw = true;
		}

		handleCursorMove(rotationMode);
		// Only keys newly pressed this frame count (down now, not down last frame), so holding a
		// key fires once.
		if ((pressedKeys & ~prevKeys & 4259904) != 0) {
			byte[] unassigned = null;
			if (rotationMode) {
				unassigned = getUnassignedPlayers();
			}

			if (endFlag == 1) {
				if (rotationMode) {
					// Rotation swap: the chosen unassigned player takes the marked rotation slot;
					// the slot's former occupant is written into the freshly built array only.
					byte incoming = unassigned[menuCursor[1]];
					unassigned[menuCursor[1]] = benchOrder2[aimAngle];
					benchOrder2[aimAngle] = incoming;
					int slot;
					// If the active side has a lineup entry for this role, it is pointed at the
					// incoming pitcher; pitcher ids are offset by 11 into the shared name table.
					if ((slot = indexOfLookup(1, activeSide)) >= 0) {
						lineupOrder[0][slot] = (byte) (11 + incoming);
						headerBytes[slot] = lineupOrder[0][slot];
					}
				} else {
					// headerBytes[9 + slot] holds the position of batting slot slot. If the
					// outgoing player's stat 10 is 0 and either player's is 1, the position
					// becomes 1; if the outgoing one's is not 0 and either is 1, it becomes 0;
					// otherwise it is kept.
					boolean status2 = false;
					boolean status = false;
					if (playerStats[headerBytes[aimAngle]][10] == 1) {
						status2 = true;
					} else if (playerStats[headerBytes[aimAngle]][10] == 0) {
						status = true;
					}

					byte incoming = benchOrder[0][menuCursor[1]];
					if (playerStats[incoming][10] == 1) {
						status2 = true;
					}

					benchOrder[0][menuCursor[1]] = headerBytes[aimAngle];
					headerBytes[aimAngle] = incoming;
					if (status) {
						if (status2) {
							headerBytes[9 + aimAngle] = 1;
						}
					} else if (status2) {
						headerBytes[aimAngle + 9] = 0;
					}
				}

				// After a substitution the substitute column returns to its top and the lineup
				// cursor jumps to the marked slot. The scroll moves only if that slot lies outside
				// the three visible rows: slot 7 of 9 with scroll 0 gives scroll min(7, 6) = 6 and
				// window row 1.
				menuScores[1] = 0;
				actionQueue[1] = 0;
				menuCursor[1] = 0;
				menuCursor[0] = aimAngle;
				if (aimAngle < menuScores[0] || aimAngle >= menuScores[0]
						+ Math.min(columnScores[0], 3)) {
					menuScores[0] = (short) Math.min(aimAngle,
							columnScores[0] - 3);
				}

				actionQueue[0] = (byte) (menuCursor[0] - menuScores[0]);
				aimAngle = -1;
				endFlag = 0;
			} else {
				// The first press marks the cursor row; a second press in the same column swaps
				// the marked row with the cursor row. Swapping a row with itself just clears the
				// mark.
				if (aimAngle != -1) {
					if (rotationMode) {
						byte swapped = benchOrder2[aimAngle];
						benchOrder2[aimAngle] = benchOrder2[menuCursor[0]];
						benchOrder2[menuCursor[0]] = swapped;
					} else {
						byte swapped = headerBytes[aimAngle];
						headerBytes[aimAngle] = headerBytes[menuCursor[0]];
						headerBytes[menuCursor[0]] = swapped;
						// Positions at offset 9 swap along with the players, so each player keeps
						// his position.
						byte swappedPosition = headerBytes[aimAngle + 9];
						headerBytes[aimAngle + 9] = headerBytes[menuCursor[0] + 9];
						headerBytes[menuCursor[0] + 9] = swappedPosition;
					}

					aimAngle = -1;
				} else {
					aimAngle = menuCursor[0];
				}
			}

			needsRedraw = false;
		} else if (gameMode != 0
				&& (pressedKeys & ~prevKeys & 32768) != 0) {
			playSound(6, false);
			saveHeader();
			needsRedraw = false;
			menuCursor[0] = 0;
			screenState = 62;
		} else {
			if ((pressedKeys & ~prevKeys & 32768) != 0) {
				playSound(6, false);
				setState(backKey, 69, -1);
			}

		}
	}

	// Collects the indices 0-8 that are not among the first five rotation slots.
	public static final byte[] getUnassignedPlayers() {
		// Assumes the first five rotation entries are distinct values 0-8. Then exactly four
		// indices remain; duplicates or out-of-range values leave more than four and overflow this
		// array.
		byte[] unassigned = new byte[4];
		int count = 0;

		for (int player = 0; player < 9; ++player) {
			int slot;
			for (slot = 0; slot < 5 && benchOrder2[slot] != player; ++slot) {
			}

			if (slot >= 5) {
				unassigned[count++] = (byte) player;
			}
		}

		return unassigned;
	}

	public static final void handleCursorMove(boolean rotationMode) {
		// Per column, actionQueue is the row inside the three-row window, menuScores the window's
		// first entry and menuCursor the absolute entry. The window scrolls only when the row
		// would leave it, and never above entry 0.
		if ((pressedKeys & ~prevKeys & 262152) != 0) {
			if (--actionQueue[endFlag] < 0) {
				if (menuCursor[endFlag] > 0) {
					--menuScores[endFlag];
				}

				actionQueue[endFlag] = 0;
			}

			if (--menuCursor[endFlag] < 0) {
				menuCursor[endFlag] = 0;
			}

			needsRedraw = false;
		} else if ((pressedKeys & ~prevKeys & 2097664) != 0) {
			// Example with 9 entries: at window row 2 and scroll 0, moving down gives scroll 1,
			// row 2 and cursor 3. With fewer than 3 entries the window never scrolls.
			int visible = Math.min(columnScores[endFlag], 3);
			if (++actionQueue[endFlag] >= visible) {
				if (menuScores[endFlag] < columnScores[endFlag] - visible) {
					++menuScores[endFlag];
				}

				--actionQueue[endFlag];
			}

			if (++menuCursor[endFlag] >= columnScores[endFlag]) {
				--menuCursor[endFlag];
			}

			needsRedraw = false;
		} else if ((pressedKeys & ~prevKeys & 1573024) != 0 && aimAngle != -1) {
			boolean canSwitch = true;
			if (!rotationMode) {
				canSwitch = playerStats[headerBytes[aimAngle]][10] != 1;
			}

			if (canSwitch) {
				if (endFlag == 0) {
					endFlag = 1;
				} else {endFlag = 0;}

				needsRedraw = false;
			}

		}
	}

	public static final int drawPlayerList(int x,
			int y,
			int width,
			byte[] playerLookup,
			String title,
			boolean showNames) {
		String nameText = "";
		String markText = "";
		String numberText = "";
		int selectedId = -1;
		int count = 1;
		if (playerLookup != null) {
			if ((count = playerLookup.length) > 3) {
				count = 3;
			}

			// Shows at most three rows from the scroll offset. Row texts are joined with '|' so
			// each becomes its own line.
			for (int row = menuScores[0]; row < menuScores[0] + count; ++row) {
				numberText = numberText + (row + 1) + ".|";
				if (showNames) {
					if (gameState != 32
							|| activeUnits[0] != -1) {
						String playerName = playerNames[11 + playerLookup[row]];
						nameText = nameText + playerName;
						markText = markText + "P" + '|';
						if (menuCursor[0] == row) {
							selectedId = 11 + playerLookup[row];
						}
					}
				} else {
					String stat;
					if (gameState == 31) {
						stat = markText + positionName(headerBytes[animationData[0] + 9]);
					} else if (gameState == 33) {
						stat = markText + '(' + findSlot(playerLookup[row]).lane + 'B' + ')';
					} else {
						stat = markText + positionName(playerLookup[row + 9]);
					}

					markText = stat + '|';
					String playerName = playerNames[playerLookup[row]];
					nameText = nameText + playerName;
					if (menuCursor[0] == row) {
						selectedId = playerLookup[row];
					}
				}

				nameText = nameText + '|';
			}
		} else {
			nameText = lookupString(3407876);
		}

		// Rows are 11 px high; a null list still gets one row for its message.
		drawDialogBox(x, y, width, 11 * count + 3, 13466, 0, false, 0, true, null);
		if (endFlag == 0) {
			drawSelectionBar(x + 1, y + 11 * actionQueue[0], width - 1, 11);
		}

		int cursorRow;
		if (aimAngle >= 0 && (cursorRow = aimAngle - menuScores[0]) >= 0 && cursorRow < count) {
			screenGraphics2.setColor(15777792);
			screenGraphics2.fillRect(x + 2, y + 2 + 11 * cursorRow, width - 3, 11);
		}

		setFontMetrics(0, 2, 11);

		if (gameState == 33) {
			drawText(nameText, x + 2, y + 3, 2, 0, screenGraphics2);
		} else {
			drawText(numberText, 6, y + 3, 2, 0, screenGraphics2);
			drawText(nameText, 15, y + 3, 2, 0, screenGraphics2);
		}

		drawText(markText, x + width - 2, y + 3, 2, 2, screenGraphics2);
		drawText(title, x + width / 2, y - 9 - 1, 2, 1, screenGraphics2);
		drawScrollArrows(x + width - 4, y - 3, y + count * 11 + 7, 0, 3, false);
		// Returns the highlighted id only while this column is active, so the caller's Math.max
		// picks the id from the active list. That call evaluates this list first, and the
		// substitute list may then reset endFlag.
		if (endFlag == 0) {
			return selectedId;
		} else {
			return -1;
		}
	}

	public static final int drawSubstituteList(int x,
			int y,
			int width,
			byte[] lookupIndices,
			int nameOffset) {
		String text = lookupString(3407877);
		int count = 1;
		int selectedId = -1;
		if (lookupIndices != null) {
			text = "";
			if ((count = lookupIndices.length) > 3) {
				count = 3;
			}
			int row = menuScores[1];
			while (row < menuScores[1] + count) {
				String name = playerNames[nameOffset + lookupIndices[row]];
				text = text + name + "|";
				row++;
			}
		}

		drawDialogBox(x, y, width, 11 * count + 3,
				13466, 0, false, 0, true, null);
		if (lookupIndices != null && endFlag == 1) {
			selectedId = nameOffset + lookupIndices[menuCursor[1]];
			drawSelectionBar(x + 1, y + 11 * actionQueue[1], width - 1, 11);
		} else {
			// An empty or inactive substitute list forces focus back to the left column.
			endFlag = 0;
		}

		drawText(text, x + 3, y + 3, 2, 0, screenGraphics2);
		drawText(lookupString(3407878), x + width / 2, y - 9 - 1, 2, 1, screenGraphics2);
		drawScrollArrows(x + width - 5, y - 3, y + count * 11 + 7, 1, 3, false);
		return selectedId;
	}

	public static final void drawScrollArrows(int x,
			int top,
			int bottom,
			int index,
			int visible,
			boolean forceDraw) {
		// Resets the clip, since earlier drawing may have narrowed it. An up arrow appears when
		// entries are hidden above, a down arrow when more than visible entries lie below.
		screenGraphics2.setClip(0, 0, 176, 208);
		screenGraphics2.setColor(16777215);
		if (forceDraw || menuScores[index] > 0) {
			drawTriangle(screenGraphics2, x, top - 4, x + 4, top, x - 4, top);
		}

		if (forceDraw || menuScores[index] < columnScores[index] - visible) {
			drawTriangle(screenGraphics2, x, bottom + 4, x + 4, bottom, x - 4, bottom);
		}

	}

	public static final void drawPlayerCard(int x,
			int y,
			int width,
			int playerIndex,
			boolean isPitcher) {

		if (isPitcher) {
			String playerName = playerNames[playerIndex];
			// Pitcher ids start at 11 in the name table, but cardSuits is indexed from 0, hence
			// the subtraction.
			short hand = cardSuits[playerIndex - 11][11];
			drawDialogBox(x, y, width, 82, 10066329, 0, true, 11, true, playerName + " ("
					+ (hand == 0 ? "RH" : "LH") + ")");
			y += 16;
			playerIndex -= 11;
			int value;
			if (gameState == 32
					&& activeUnits[0] == playerIndex) {
				value = cardSuits[currentIndex][21];
			} else if (gameMode == 0) {
				value = 5 * cardSuits[playerIndex][6];
			} else {
				value = batterAltStats[playerIndex][8];
			}

			// Row 0's value is already on the 5x display scale, so value * 2 / 5 gives the same
			// pixel width as stat << 1: value 100 draws 40 px in the 41 px box.
			int barWidth = (value << 1) / 5;
			drawPitcherLine(playerIndex, 88, y);
			y += 11;

			int barX = x + 54;
			int row = 0;

			for (; row < 5; row++) {
				drawText(lookupString(3407881 + row), x + 3, y, 2, 0, screenGraphics2);
				if (row == 0) {
					drawBorderedBox(barX, y, 41, 8, barWidth);
					String valueText = "" + value + " / ";
					drawText(valueText + 5 * cardSuits[playerIndex][6 + row], barX + 41 + 3, y, 2, 0, screenGraphics2);
				} else {
					int stat = cardSuits[playerIndex][6 + row];
					// Other rows show stat * 5 as text and stat * 2 as bar width: stat 20 shows
					// 100 and fills 40 px.
					drawBorderedBox(barX, y, 41, 8, stat << 1);
					drawText(5 * stat + "", barX + 41 + 3, y, 2, 0, screenGraphics2);
				}

				y += 11;
			}

		} else {
			String playerName = playerNames[playerIndex];
			short hand = playerStats[playerIndex][15];
			drawDialogBox(x, y, width, 60, 10066329, 0, true, 12, true, playerName + " ("
					+ (hand == 0 ? "RH" : "LH") + ")");
			y += 15;

			int row = 0;

			for (; row < 4; row++) {
				drawBorderedBox(x + 54, y, 41, 8, playerStats[playerIndex][11 + row] << 1);
				drawText(lookupString(3080219 + row), x + 3, y, 2, 0, screenGraphics2);
				drawText(5 * playerStats[playerIndex][11 + row] + "", x + 54 + 41 + 3, y, 2, 0, screenGraphics2);
				y += 11;
			}
		}
	}

	public static final void drawActionLabel(int y) {
		if (endFlag == 0) {
			if (screenState != 65
					&& screenState != 67 || aimAngle < 0) {
				drawText(lookupString(3080208), 88, y, 2, 1, screenGraphics2);
			} else {
				drawText(lookupString(3080209), 88, y, 2, 1, screenGraphics2);
			}
		} else {
			drawText(lookupString(3080210), 88, y, 2, 1, screenGraphics2);
		}
	}

	public static final void initLineupScreen() {
		statusText = lookupString(3735554);
		menuScores[0] = 0;
		// Once every round has been played, the cursor starts at the first entry.
		if (currentRound >= ballsPerInning) {
			menuCursor[0] = 0;
		} else {
			menuCursor[0] = currentRound;
		}

		columnScores[0] = 15;
		needsRedraw = false;
		screenState = 37;
	}

	public static final void updateRosterScreen() {
		if (!needsRedraw) {
			beginScreen(1, 27);
			drawFormationPanel();
			needsRedraw = true;
		}

		drawCenteredTitle(88, 48, menuCursor[0] + 1, true);
		if ((pressedKeys & ~prevKeys & 524320) != 0) {
			if (--menuCursor[0] < 0) {
				menuCursor[0] = ballsPerInning - 1;
			} else {
				menuScores[0] = 0;
			}

			needsRedraw = false;
		} else if ((pressedKeys & ~prevKeys & 1048704) != 0) {
			if (++menuCursor[0] >= ballsPerInning) {
				menuCursor[0] = 0;
			} else {
				menuScores[0] = 0;
			}

			needsRedraw = false;
		} else if ((pressedKeys & ~prevKeys & 2097664) != 0) {
			// The scroll stops at 5 because the panel shows 10 rows. animFrames[cursor] must
			// therefore hold at least 15 entries.
			if (++menuScores[0] > 5) {
				--menuScores[0];
			}

			needsRedraw = false;
		} else if ((pressedKeys & ~prevKeys & 262152) != 0) {
			if (--menuScores[0] < 0) {
				menuScores[0] = 0;
			}

			needsRedraw = false;
		} else if ((pressedKeys & ~prevKeys & 32768) != 0) {
			playSound(6, false);
			needsRedraw = false;
			menuCursor[0] = 0;
			screenState = 23;
		}

	}

	public static final void drawCenteredTitle(int x,
			int y,
			int index,
			boolean drawShadow) {
		String text = formatRosterSlot(index);
		// Redrawn every frame. The 9 px strip is cleared by repainting the saved background
		// (DirectGraphics 4444 ARGB pixels) before the text is drawn, so the text never piles up.
		screenGraphics2.setClip(0, y, 176, 9);
		directGraphics2.drawPixels(backgroundPixels2, false, 0, 176, 0, 0, 176, 208, 0, 4444);
		drawText(text, x, y, 2, 1, screenGraphics2);
		if (drawShadow) {
			drawScrollingText(text, x, y + 1, 4, 4, 16777215, -1, true, false, true);
		}
	}

	public static final void drawFormationPanel() {
		String[] lines = {"", "", ""};
		for (int i = menuScores[0]; i < menuScores[0] + 10; i++) {
			byte[] formation = animFrames[menuCursor[0]][i];
			lines = formatPlayerInfo(formation, lines);
		}

		screenGraphics2.setClip(0, 0, 176, 208);
		drawPanel(18, 70, 140, 112);
		resetFontMetrics();
		// The middle column is centred at 88. The left column is right-aligned and the right
		// column left-aligned, each half the middle width plus 4 px away. A 20 px middle gives
		// offset 14, with edges at 74 and 102.
		int offset = measureText(lines[1]) >> 1;
		offset += 4;
		drawWrappedText(lines[1], 88, 72, 2, 1, false);
		drawWrappedText(lines[0], 88 - offset, 72, 2, 2, false);
		drawWrappedText(lines[2], 88 + offset, 72, 2, 0, false);
		drawScrollArrows(88, 67, 183, 0, 10, false);
	}

	public static final void enterSettingsScreen() {
		statusText = lookupString(3735597);
		menuLabels2 = new String[3];
		menuLabels2[0] = lookupString(3735560);
		menuLabels2[1] = lookupString(3735561);
		menuLabels2[2] = lookupString(3735562);
		menuCursor[0] = 0;
		needsRedraw = false;
		screenState = 53;
	}

	public static final void drawGridBox(int x,
			int y,
			int width,
			int height,
			int columns) {
		screenGraphics2.setColor(16777215);
		screenGraphics2.setClip(0, 0, 176, 208);
		screenGraphics2.drawRect(x, y, width, height);
		// Integer division: any remainder is left inside the last cell. Width 84 with 7 columns
		// gives 12 px cells.
		int cellWidth = width / columns;
		int halfHeight = height >> 1;
		int offset = 0;

		for (int col = 1; col < columns; col++) {
			offset += cellWidth;
			screenGraphics2.drawLine(x + offset, y, x + offset, y + height);
		}

		screenGraphics2.drawLine(x, y + halfHeight, x + width, y + halfHeight);
	}

	public static final void updateFormationScreen() {
		int length;
		int group;
		if (!needsRedraw) {
			beginScreen(1, 27);
			drawText(menuLabels2[menuCursor[0]], 88, 54, 2, 1,
					screenGraphics2);
			drawScrollingText(menuLabels2[menuCursor[0]], 88, 55, 4, 4,
					16777215, -1, true, false, true);
			setFontMetrics(0, 2, 12);
			int colStep = 0;
			int rowStep = 0;
			int gridX = 25;
			int columnCount = 7;
			if (menuCursor[0] == 0) {
				colStep = 87;
				rowStep = 60;
				gridX = 5;
				columnCount = 5;
			} else if (menuCursor[0] == 1) {
				colStep = 88;
				rowStep = 60;
			}

			if (menuCursor[0] < 2) {
				drawText(lookupString(3276804) + " " + lookupString(3276806), 88, 72,
						2, 1, screenGraphics2);
				drawText(lookupString(3276805) + " " + lookupString(3276806), 88, 72 + rowStep,
						2, 1, screenGraphics2);
			}

			if (menuCursor[0] == 2) {
				drawText(lookupString(3735562), 88, 72, 2, 1, screenGraphics2);
			}

			length = animGroups[menuCursor[0]].length;

			for (group = 0; group < length; ++group) {
				int offsetX = 0;
				// Menu 0 lays groups out two per row (bit 0 picks the column, the rest the row).
				// Other menus stack odd groups one rowStep lower.
				int offsetY = (group & 1) * rowStep;
				if (menuCursor[0] == 0) {
					offsetX = (group & 1) * colStep;
					offsetY = (group >> 1) * rowStep;
				}

				drawGridBox(gridX + 20 + offsetX, 84 + offsetY, columnCount * 12, 24, columnCount);
				byte first = animGroups[menuCursor[0]][group][0][0];
				byte second = animGroups[menuCursor[0]][group][0][1];
				int textX = offsetX;

				for (int sub = 0; sub < animGroups[menuCursor[0]][group].length; ++sub) {
					// Only entries with flag 1 and a nonzero score are printed, one 12 px cell
					// each. The two scores are ordered so the group's first side is always on top.
					if (animGroups[menuCursor[0]][group][sub][2] == 1
							&& (animGroups[menuCursor[0]][group][sub][3] != 0 || animGroups[menuCursor[0]][group][sub][4] != 0)) {
						if (first == animGroups[menuCursor[0]][group][sub][0]) {
							drawWrappedText(animGroups[menuCursor[0]][group][sub][3] + "|"
									+ animGroups[menuCursor[0]][group][sub][4], gridX + 26 + offsetX, 86 + offsetY, 2, 1, false);
						} else {
							drawWrappedText(animGroups[menuCursor[0]][group][sub][4] + "|"
									+ animGroups[menuCursor[0]][group][sub][3], gridX + 26 + offsetX, 86 + offsetY, 2, 1, false);
						}

						offsetX += 12;
					}
				}

				String label;
				// A group whose first entry has both ids 0 gets a "?|?" label. A '^' marks the
				// side equal to batterY.
				if (animGroups[menuCursor[0]][group][0][0] == 0
						&& animGroups[menuCursor[0]][group][0][1] == 0) {
					label = "?|?";
				} else {
					String prefix = "";
					if (first == batterY) {
						prefix = "^";
					}

					label = prefix + lookupString(3866654 + first) + '|';
					if (second == batterY) {
						label = label + '^';
					}

					label = label + lookupString(3866654 + second);
				}

				drawWrappedText(label, gridX + 18 + textX, 86 + offsetY, 2, 2, false);
			}

			resetFontMetrics();
			needsRedraw = true;
		}

		moveMenuCursor(786472, 3146368);
		// Any navigation key that moveMenuCursor may have acted on forces a full redraw.
		if ((pressedKeys & ~prevKeys & 3932840) != 0) {
			needsRedraw = false;
		}

		if ((pressedKeys & ~prevKeys & 32768) != 0) {
			playSound(6, false);
			menuCursor[0] = 0;
			needsRedraw = false;
			screenState = 23;
		}

	}

	public static final String[] formatPlayerInfo(byte[] formation,
			String[] lines) {
		byte first = formation[0];
		byte second = formation[1];
		// Each call appends one line to all three columns, so the columns stay row-aligned. The
		// prefix is '^' when either side is batterY.
		if (first != batterY && second != batterY) {
			lines[0] = lines[0] + '~';
			lines[1] = lines[1] + '~';
			lines[2] = lines[2] + '~';
		} else {
			lines[0] = lines[0] + '^';
			lines[1] = lines[1] + '^';
			lines[2] = lines[2] + '^';
		}

		lines[0] = lines[0] + lookupString(3866654 + first);
		if (formation[2] == 1) {
			lines[0] = lines[0] + " (" + formation[3] + ")";
		}

		lines[1] = lines[1] + lookupString(3407880);
		lines[2] = lines[2] + lookupString(3866654 + second);
		if (formation[2] == 1) {
			lines[2] = lines[2] + " (" + formation[4] + ")";
		}

		lines[0] = lines[0] + '|';
		lines[1] = lines[1] + '|';
		lines[2] = lines[2] + '|';
		return lines;
	}

	public static final void enterTeamSetupScreen() {
		statusText = lookupString(3735570);
		if (gameMode == 2) {
			statusText = lookupString(3735592) + ' ' + statusText;
		}

		menuSelections = new byte[2];
		menuLabels = new String[2][];
		menuLabels[0] = new String[2];
		menuLabels[1] = new String[3];
		menuLabels[0][0] = lookupString(3276804) + ' ' + lookupString(3276806);
		menuLabels[0][1] = lookupString(3276805) + ' ' + lookupString(3276806);

		for (int labelId = 3276801; labelId < 3276804; ++labelId) {
			menuLabels[1][labelId - 3276801] = lookupString(labelId) + ' '
					+ lookupString(3276800);
		}

		// finishedFlag is true only for the duration of prepareMenu.
		finishedFlag = true;
		prepareMenu(3);
		finishedFlag = false;
		menuCursor[0] = 0;
		needsRedraw = false;
		screenState = 39;
	}
}
