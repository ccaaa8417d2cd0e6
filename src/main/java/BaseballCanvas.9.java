import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BaseballCanvas extends FullCanvas implements Runnable {
	public static int pendingAction;
	private static byte[] data;
	private static int[] intTable;
	public static int selectedIndex2 = -1;
	public static int cursorRow2 = 0;
	public static int ballCount = 0;
	public static int flashTimer = 0;
	public static int ballCount2 = 0;
	public static int cursorY2 = 0;
	private static int fontBank;
	public static Image menuImage;
	public static int animTick;
	public static int previousState;
	public static int gameMode;
	public static int idleTicks;
	public static boolean fireReady;
	public static boolean badgeDirty;
	public static boolean needsRedraw;
	public static int attackType;
	public static Actor playerSprite;
	public static int camX2;
	public static int animTick2;
	public static int camSteps;
	public static short[][] playerStats;
	public static short[][] cardSuits;
	public static String[] playerNames;
	public static String[] helpTexts;
	public static byte[] cardValues;
	public static byte[][] lineupOrder;
	public static byte[][] rosterBytes;
	public static byte[][] batterData;
	public static byte[] activeUnits;
	public static int activeSide;
	public static int dataIndex;
	public static int awaySide;
	public static byte[] animationData;
	public static byte[] keyMap = { 4, 22 };
	public static int[][] pathSegments;
	public static boolean isAttacking = false;
	public static int[] valueList;
	public static short[][] animFrames2;
	public static short[][] batterAltStats;
	public static int gridHeight;
	public static int ballsShown;
	public static int attackCount;
	public static int cellOffsetY;
	public static int cellCount;
	public static short[] cardPool;
	public static byte[] batterFlags;
	public static int loadedBytes;
	public static String[][] menuLabels;
	private static long[] crcTable;
	public static int batterY;
	public static byte aiFlag;
	public static byte[][][][] animGroups;
	public static byte[] headerBytes;
	public static byte[] alphaBytes;
	public static Graphics screenGraphics2;
	public static DirectGraphics directGraphics2;
	public static Actor[] players;
	public static byte screenState;

	public static final void clearHighlightFlags() {
		for (int i = 1; i <= 9; i++) {
			players[i].flags &= ~0x8000;
		}
	}

	/**
	 * Looks only at slots 12 to 15 that are active and in state 2, and returns the one with the
	 * highest lane. Ties keep the lower slot. A lane of 0 never counts, so the result is null when
	 * no lane exceeds 0. Index 0 works as the "none" marker because the loop starts at 12.
	 */
	public static final Actor findLeadingSlot() {
		int highest = 0;
		int idx = 0;
		for (int i = 12; i < 16; i++) {
			if (players[i] == null)
				continue;
			if (!players[i].active)
				continue;
			if (players[i].state == 2) {
				if (players[i].lane > highest) {
					highest = players[i].lane;
					idx = i;
				}
			}
		}
		return idx == 0 ? null : players[idx];
	}

	/**
	 * Unlike findLeadingSlot, this ignores active and state, and returns the first slot from 12
	 * upward whose lane matches.
	 */
	public static final Actor findSlotByValue(int value) {
		for (int i = 12; i < 16; i++) {
			if (players[i] == null)
				continue;
			if (players[i].lane == value) {
				return players[i];
			}
		}
		return null;
	}

	public static final boolean isSlotFlagSet(int value) {
		Actor s;
		if ((s = findSlotByValue(value)) != null) {
			if ((s.flags & 0x4) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same filter as findLeadingSlot and returns 0 when no slot qualifies.
	 */
	public static final int maxActiveSlotValue() {
		int max = 0;
		for (int i = 12; i < 16; i++) {
			if (players[i] == null)
				continue;
			if (!players[i].active)
				continue;
			if (players[i].state != 2)
				continue;
			if (players[i].lane > max) {
				max = players[i].lane;
			}
		}
		return max;
	}

	/**
	 * players[2] is positioned only in doubles mode; otherwise it keeps its current position.
	 */
	public static final void setSlotPositions(boolean doubles) {
		players[3].posX = 77440;
		players[3].posY = 89856;
		players[4].posX = 59136;
		players[4].posY = 71552;
		players[5].posX = 40576;
		players[5].posY = 89856;
		players[6].posX = 49280;
		players[6].posY = 73728;
		if (doubles) {
			players[2].posX = 59136;
			players[2].posY = 108160;
		}
	}

	/**
	 * Searches headerBytes[9..17] and returns the offset, 0 to 8, of the first match, or -1 when
	 * there is none.
	 */
	public static final int indexOfLookup(int code, int reserved) {
		int ret = -1;
		for (int i = 0; i < 9; i++) {
			if (headerBytes[i + 9] == code) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Slots on lane 4 are left alone. Every other slot is sent to the next lane and put in state
	 * 1.
	 */
	public static final void prepareSlotsForNext() {
		for (int i = 12; i < 16; i++) {
			if (players[i] == null)
				continue;
			if (players[i].lane != 4) {
				players[i].targetLane = players[i].lane + 1;
				players[i].state = 1;
			}
		}
	}

	/**
	 * Removes entry idx by moving the row's last entry into its place and returning a copy one
	 * shorter, so order is not kept. For example, [a,b,c] with idx 0 gives [c,b]. grid[row] itself
	 * keeps its length and gets the overwrite, so the caller must store the result. A one-entry
	 * row yields null.
	 */
	public static final byte[] removeEntry(byte[][] grid, int row, int idx) {
		if (grid[row].length - 1 == 0) {
			return null;
		}

		byte[] result = new byte[(grid[row].length - 1)];
		// This must happen before the copy: the slot being dropped is the last one, so the moved
		// value survives only if it is written first.
		grid[row][idx] = grid[row][(grid[row].length - 1)];
		System.arraycopy(grid[row], 0, result, 0, result.length);
		return result;
	}

	public static final Actor findSlotByAf(int dataIdx) {
		for (int i = 12; i < 16; i++) {
			if (players[i] == null)
				continue;
			if (players[i].dataIndex == dataIdx) {
				return players[i];
			}
		}
		return null;
	}

	/**
	 * The outer test picks the states that can block. Inside it, when checkFlag is true the result
	 * is true only if Actor.pendingCount > 0. When checkFlag is false, it needs zero gridHeight
	 * and ballsShown, plus either the batter's stat 10 not equal to 1 or a pending batterData[0].
	 */
	public static final boolean isActionBlocked(boolean checkFlag) {
		if ((previousState == 20 || previousState == 21)
				|| (!isAttacking && previousState == 39 && checkFlag)
				|| (previousState == 7 && players[11].state != 2)) {
			if ((gridHeight == 0 && ballsShown == 0 && (playerStats[lineupOrder[0][animationData[0]]][10] != 1
					|| batterData[0] != null)) || checkFlag) {
				if (Actor.pendingCount > 0 || !checkFlag) {
					return true;
				}
			}
		}
		return false;
	}

	public static final boolean isInPlayPhase() {
		if (previousState >= 20 && previousState <= 25) {
			return true;
		}
		return false;
	}

	/**
	 * A code is produced only when cellOffsetY has reached 2 * cellCount, is even, and the team at
	 * dataIndex is ahead on cardPool. The code is 41 when dataIndex is 0 and 42 otherwise. With
	 * triggerNow the screen switches at once; otherwise the code is parked in loadedBytes.
	 */
	public static final boolean checkDoublePlay(boolean triggerNow) {
		int code = 0;
		if (cellOffsetY >= cellCount << 1 && (cellOffsetY & 1) == 0) {
			if (cardPool[dataIndex] > cardPool[awaySide]) {
				if (dataIndex == 0) {
					code = 41;
				} else {
					code = 42;
				}
			}
		}
		if (code > 0) {
			if (triggerNow) {
				resetScreen(code);
			} else {
				loadedBytes = code;
			}
		}
		if (code > 0) {
			return true;
		}
		return false;
	}

	public static final String ordinalSuffix(int n) {
		switch (ordinalSuffixIndex(n)) {
			case 3:
				return "ST";
			case 4:
				return "ND";
			case 5:
				return "RD";
			case 6:
				return "TH";
		}
		return "TH";
	}

	/**
	 * Returns 3 for ST, 4 for ND, 5 for RD and 6 for TH. Only 11 to 13 are special-cased, so 1
	 * gives 3, 12 gives 6, 22 gives 4 and 23 gives 5.
	 */
	public static final int ordinalSuffixIndex(int n) {
		if (n >= 11 && n <= 13)
			return 6;
		if (n % 10 > 0 && n % 10 < 4) {
			switch (n % 10) {
				case 1:
					return 3;
				case 2:
					return 4;
				default:
					return 5;
			}
		}
		return 6;
	}

	/**
	 * inn is (cellOffsetY + 1) >> 1, so cellOffsetY 3 and 4 both give inning 2. The parity of
	 * cellOffsetY picks which label pair is used.
	 */
	public static final void drawInningLabel(int x, int y, boolean isAway) {
		int inn = cellOffsetY + 1 >> 1;
		resetFontMetrics();
		String s = new StringBuffer().append(" ").append(lookupString(3473418)).append(" ").append(inn)
				.append(ordinalSuffix(inn)).append(" ").append(lookupString(3407879)).toString();
		if ((cellOffsetY & 1) == 0) {
			if (isAway) {
				drawText(new StringBuffer().append(lookupString(3473414)).append(" ").append(inn).toString(), x, y, 2,
						0, screenGraphics2);
				int width = measureText(new StringBuffer().append(lookupString(3473414)).append(" ").append(inn).toString());
				// ordinalSuffixIndex doubles as the frame number in sprite set 8, so its values 3
				// to 6 must stay in step with both the sprite and ordinalSuffix.
				Sprite.drawFrame(8, ordinalSuffixIndex(inn), x + width + 1, y, 0, null, screenGraphics2,
						directGraphics2);
			} else {
				drawText(new StringBuffer().append(lookupString(3473416)).append(s).toString(), x, y, 2, 1,
						screenGraphics2);
			}
		} else if (isAway) {
			drawText(new StringBuffer().append(lookupString(3473415)).append(" ").append(inn).toString(), x, y, 2, 0,
					screenGraphics2);
			int width = measureText(new StringBuffer().append(lookupString(3473415)).append(" ").append(inn).toString());
			Sprite.drawFrame(8, ordinalSuffixIndex(inn), x + width + 1, y, 0, null, screenGraphics2, directGraphics2);
		} else {
			drawText(new StringBuffer().append(lookupString(3473417)).append(s).toString(), x, y, 2, 1, screenGraphics2);
		}
	}

	public static final void drawScoreboard() {
		drawDoubleFrame(1, 1, 173, 16, 10066329, 16777215, 255);
		screenGraphics2.setClip(0, 0, 176, 208);
		screenGraphics2.setColor(170);
		screenGraphics2.fillRect(3, 9, 170, 7);
		screenGraphics2.setColor(16737894);
		screenGraphics2.fillRect(44, 3, 64, 6);
		screenGraphics2.setColor(12255232);
		screenGraphics2.fillRect(44, 9, 64, 7);
		screenGraphics2.setColor(16777215);
		screenGraphics2.fillRect(42, 3, 2, 13);
		screenGraphics2.fillRect(108, 3, 2, 13);
		// The circles fill white for each counted item (gridHeight, attackCount, ballsShown) and
		// grey for the rest.
		for (int i = 0; i < 2; i++) {
			screenGraphics2.setColor(i < gridHeight ? 0xFFFFFF : 0x777777);
			screenGraphics2.fillArc(142 + 6 * i, 7, 5, 5, 0, 360);
			screenGraphics2.setColor(i < attackCount ? 0xFFFFFF : 0x777777);
			screenGraphics2.fillArc(160 + 6 * i, 7, 5, 5, 0, 360);
		}
		for (int i = 0; i < 3; i++) {
			screenGraphics2.setColor(i < ballsShown ? 0xFFFFFF : 0x777777);
			screenGraphics2.fillArc(118 + 6 * i, 7, 5, 5, 0, 360);
		}
		drawText(lookupString(3473421), 112, 5, 2, 0, screenGraphics2);
		drawText(lookupString(3473422), 136, 5, 2, 0, screenGraphics2);
		drawText(lookupString(3473423), 154, 5, 2, 0, screenGraphics2);
		drawInningLabel(5, 5, true);
		drawText(new StringBuffer().append(helpTexts[0]).append(" ").append(cardPool[0]).toString(), 47, 5, 2, 0,
				screenGraphics2);
		drawText(new StringBuffer().append(helpTexts[1]).append(" ").append(cardPool[1]).toString(), 80, 5, 2, 0,
				screenGraphics2);
	}

	public final void drawStaminaPanel(int x, int y) {
		drawText("STAMINA", 88, y + 37, 2, 1, screenGraphics2);
		drawFramedRect(x, y, 72, 60, 0xFFFFFF, 13209, true, 24);
		drawText(new StringBuffer().append("^").append(lookupString(3407873)).append(":").toString(), x + 1 + 2,
				y + 3, 2, 0, screenGraphics2);
		drawPlayerName(activeSide, x + 1 + 2, y + 13, 0);
		setFontMetrics(0, 2, 11);
		drawPitcherLine(activeUnits[activeSide], x + 36, y + 27);
		resetFontMetrics();
		drawStaminaBar(x + 1 + 2, y + 47, 65, 10);
	}

	public static final void drawPitcherLine(int index, int x, int y) {
		String hand;
		short wins;
		short losses;
		if (gameMode != 0) {
			hand = describeSlot(batterAltStats[index][2], true);
			wins = batterAltStats[index][0];
			losses = batterAltStats[index][1];
		} else {
			hand = describeSlot(cardSuits[index][4], false);
			wins = cardSuits[index][2];
			losses = cardSuits[index][3];
		}
		drawText(new StringBuffer().append("").append(wins).append("-").append(losses).append(" ").append(hand)
				.append(" ").append(lookupString(3407900)).toString(), x, y, 2, 1, screenGraphics2);
	}

	public final void drawStaminaBar(int x, int y, int w, int h) {
		screenGraphics2.setClip(0, 0, 176, 208);
		screenGraphics2.setColor(20480);
		screenGraphics2.drawRect(x, y, w, h);
		screenGraphics2.drawRect(x + 1, y + 1, w - 2, h - 2);
		// Stats rows are laid out nine per side, so side 1's unit 2 is row 11.
		int row = activeSide * 9 + activeUnits[activeSide];
		screenGraphics2.setColor(53048);
		// The fill is scaled into w - 3 pixels. For example, w 65, value 30 and cardSuits[row][6]
		// of 12 give 30 * 62 / 60 = 31 pixels.
		screenGraphics2.fillRect(x + 2, y + 2, cardSuits[row][21] * (w - 3) / (cardSuits[row][6] * 5), h - 3);
	}

	public static final void drawPlayerName(int side, int x, int y, int alignMode) {
		// Names for each side start at side * 20 + 11, indexed by the active unit.
		drawText(playerNames[side * 20 + 11 + activeUnits[side]], x, y, 2, alignMode, screenGraphics2);
	}

	public static final void drawLabelBox(String label, int cx, int y) {
		int width = 15 + measureText(label);
		screenGraphics2.setClip(0, 0, 176, 208);
		screenGraphics2.setColor(0xFFFFFF);
		// (width + 1) >> 1 centres the box on cx, with odd widths rounding left.
		screenGraphics2.drawRoundRect(cx - (width + 1 >> 1), y, width, 15, 2, 2);
		drawStripedBar(cx - (width + 1 >> 1), y, width - 1, 14);
		drawText(label, cx, y + 3, 2, 1, screenGraphics2);
	}

	public static final void drawArrow(int x, int y, int size, int direction, int earColor, int bodyColor) {
		screenGraphics2.setClip(0, 0, 176, 208);

		int x1;
		int y1;
		int x2;
		int y2;
		int x3;
		int y3;
		switch (direction) {
			case 0: // up
				x1 = x - size;
				y1 = y;
				x2 = x;
				y2 = y - size;
				x3 = x + size;
				y3 = y;
				break;
			case 1: // right
				x1 = x;
				y1 = y - size;
				x2 = x + size;
				y2 = y;
				x3 = x;
				y3 = y + size;
				break;
			case 2: // down
				x1 = x + size;
				y1 = y;
				x2 = x;
				y2 = y + size;
				x3 = x - size;
				y3 = y;
				break;
			default: // left
				x1 = x;
				y1 = y + size;
				x2 = x - size;
				y2 = y;
				x3 = x;
				y3 = y - size;
				break;
		}

		// The outline is drawn first, then a triangle inset by a pixel or two is filled over it,
		// so the outline colour stays visible at the edges.
		screenGraphics2.setColor(earColor);
		screenGraphics2.drawLine(x1, y1, x2, y2);
		screenGraphics2.drawLine(x2, y2, x3, y3);
		screenGraphics2.drawLine(x1, y1, x3, y3);

		// Slightly inset triangle for body fill
		switch (direction) {
			case 0: // up
				x1 += 2;
				y1 -= 1;
				y2 += 1;
				x3 -= 2;
				y3 -= 1;
				break;
			case 1: // right
				x1 += 1;
				y1 += 2;
				x2 -= 1;
				x3 += 1;
				y3 -= 2;
				break;
			case 2: // down
				x1 -= 2;
				y1 += 1;
				y2 -= 1;
				x3 += 2;
				y3 += 1;
				break;
			default: // left
				x1 -= 1;
				y1 -= 2;
				x2 += 1;
				x3 -= 1;
				y3 += 2;
				break;
		}

		screenGraphics2.setColor(bodyColor);
		drawTriangle(screenGraphics2, x1, y1, x2, y2, x3, y3);
	}

	public final void drawBaseRunners(int x, int y, boolean isHitState) {
		drawFramedRect(x, y, 35, 24, 0xFFFFFF, 13209, false, 0);
		resetFontMetrics();
		int runnerHighlight = -1;
		int arrowOffset = 0;
		if (isHitState) {
			runnerHighlight = players[0].state;
			// A bounce that rises then falls: animTick 0, 1, 2, 3, 4 gives 0, 1, 2, 1, 0. Only the
			// arrow whose number matches players[0].state moves.
			arrowOffset = animTick > 2 ? 2 - (animTick - 2) : animTick;
		}
		if (alphaBytes[0] != 0) {
			drawArrow(x + 18, y - 9 - 3 - (runnerHighlight == 1 ? arrowOffset : 0), 6, 0, 0, 0xFFFFFF);
			drawText(lookupString(3473429), x + 18, y - 9 - 3 - -2, 2, 1, screenGraphics2);
		}
		if (alphaBytes[2] != 0) {
			drawArrow(x - 11 - 2 - (runnerHighlight == 3 ? arrowOffset : 0), y + 0 + 12, 6, 3, 0, 0xFFFFFF);
			drawWrappedText(lookupString(3473430), x - 11 - 2 - -2, y + 1 + 12, 2, 0, true);
		}
		if (alphaBytes[1] != 0) {
			drawArrow(x - 11 - 2 - 0 + 35 + 22 + 4 + (runnerHighlight == 2 ? arrowOffset : 0), y + 0 + 12, 6, 1, 0,
					0xFFFFFF);
			drawWrappedText(lookupString(3473431), x - 11 - 2 - 0 + 35 + 22 + 4 - 1, y + 1 + 12, 2, 2, true);
		}
		if (alphaBytes[3] != 0) {
			drawArrow(x + 18, y - 9 - 3 - 0 + 24 + 18 + 6 + (runnerHighlight == 4 ? arrowOffset : 0), 6, 2, 0,
					0xFFFFFF);
			drawText(lookupString(3473432), x + 18, y - 9 - 3 - 0 + 24 + 18 + 6 - 10, 2, 1, screenGraphics2);
		}
		setFontMetrics(0, 2, 10);
		drawWrappedText(lookupString(3473428), x + 18, y + 1 + 2, 2, 1, false);
	}

	public final void drawCountBox(int x, int y) {
		// For category 0 the box is mirrored across the 176-pixel screen. 132 is 176 minus the box
		// width of 44.
		if (players[10].category == 0) {
			x = 132 - x;
		}
		drawFramedRect(x, y, 44, 24, 0xFFFFFF, 13209, false, 0);
		String prefix = "~";
		String s;
		switch (players[0].state) {
			case 2:
				s = new StringBuffer().append(prefix).append(lookupString(3407883)).toString();
				break;
			case 3:
				s = new StringBuffer().append(prefix).append(lookupString(3407884).replace(' ', '|')).toString();
				break;
			case 4:
				s = new StringBuffer().append(prefix).append(lookupString(3407885).replace(' ', '|')).toString();
				break;
			default:
				s = new StringBuffer().append(prefix).append(lookupString(3407882)).toString();
				break;
		}
		setFontMetrics(0, 2, 10);
		drawWrappedText(s, x + 22, y + 13, 2, 1, true);
	}

	public final void drawSelectBox(int x, int y, int w, int h, boolean bold_mode) {
		// Mirrors the box across the 176-pixel width, the same way drawCountBox does.
		if (players[10].category == 0) {
			x = 175 - x - w;
		}
		screenGraphics2.setClip(0, 0, 176, 208);
		screenGraphics2.setColor(0xFFFFFF);
		drawFramedRect(x, y, w, h, 0xFFFFFF, 13209, false, 0);
		resetFontMetrics();
		if (bold_mode) {
			x += 3;
			String str = "^5:|4:|6:|2:|8:|1  :";
			drawText(str, x, y + 1 + 2, 2, 0, screenGraphics2);
			drawText(lookupString(3473433), x + 12, y + 1 + 2, 2, 0, screenGraphics2);
		} else {
			drawWrappedText("SELECT|LOCATION|^5~: PITCH", x + (w + 1 >> 1), y + 1 + 2, 2, 1, false);
		}
	}

	public final void drawBatterCard(int x, int y) {
		drawFramedRect(x, y, 70, 45, 0xFFFFFF, 13209, true, 22);
		drawText(new StringBuffer().append("^").append(lookupString(3473424)).append(":").toString(), x + 1 + 1, y + 2,
				2, 0, screenGraphics2);
		setFontMetrics(0, 2, 10);
		int idx = players[10].dataIndex;
		drawText(
				new StringBuffer().append("").append(players[10].variant + 1).append(". ").append(playerNames[idx])
						.toString(),
				x + 1 + 1, y + 12, 2, 0, screenGraphics2);
		String role;
		short avg;
		int avgVar2;
		short op2;
		if (gameMode != 0) {
			role = playerLabel(idx);
			avg = animFrames2[idx][6];
			avgVar2 = animFrames2[idx][7];
			op2 = animFrames2[idx][10];
		} else {
			role = playerLabel(idx);
			avg = playerStats[idx][0];
			// The mask keeps the value in 0 to 255 even when the short's high bits are set.
			avgVar2 = playerStats[idx][1] & 255;
			op2 = playerStats[idx][5];
		}

		drawText(
				new StringBuffer().append(role).append(" ").append(lookupString(3407886)).append("   ").append(avg)
						.append(" ").append(lookupString(3407887)).append("|").append(avgVar2).append(" ")
						.append(lookupString(3407888)).append("   ").append(op2).append(" ")
						.append(lookupString(3407889)).toString(),
				x + 1 + 1, y + 24, 2, 0, screenGraphics2);
	}

	public static final void drawFramedRect(int x, int y, int w, int h, int borderCol, int layerCol, boolean bold_mode,
			int dividerY) {
		screenGraphics2.setClip(0, 0, 176, 208);
		screenGraphics2.setColor(borderCol);
		screenGraphics2.drawRoundRect(x, y, w, h, 2, 2);
		// In bold mode a divider is drawn at dividerY, and only the part above it is filled.
		if (bold_mode) {
			screenGraphics2.drawLine(x, y + dividerY, x + w, y + dividerY);
			h = dividerY;
		}
		screenGraphics2.setColor(layerCol);
		screenGraphics2.fillRect(x + 1, y + 1, w - 1, h - 1);
	}

	public static final void drawDoubleFrame(int x, int y, int w, int h, int fbCol, int gbCol, int flCol) {
		screenGraphics2.setClip(0, 0, 176, 208);
		screenGraphics2.setColor(fbCol);
		screenGraphics2.drawRoundRect(x, y, w, h, 2, 2);
		screenGraphics2.setColor(gbCol);
		screenGraphics2.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 2, 2);
		screenGraphics2.setColor(flCol);
		screenGraphics2.fillRect(x + 2, y + 2, w - 3, h - 3);
	}

	/**
	 * Draws the line score: one column per inning, with the away value in batterFlags[2i] and the
	 * home value in batterFlags[2i+1]. Columns past index 9 are folded into column 9, which is
	 * labelled with the current inning.
	 */
	public static final void drawInningBar(int x, int y) {
		screenGraphics2.setColor(0xFFFFFF);
		fontBank = 2;
		// Zero-based current inning, (cellOffsetY - 2) >> 1. For example, cellOffsetY 5 gives
		// inning 1, so columns 0 and 1 are drawn.
		int inning = cellOffsetY - 1 - 1 >> 1;
		int lastColumn = Math.min(inning, 9);
		int firstColumn = lastColumn + 1;
		int neededWidth = 0;
		// walk back from the current inning while the columns still fit into 120 pixels
		while (firstColumn > 0) {
			int w = measureText(new StringBuffer().append("").append(batterFlags[firstColumn - 1 << 1]).toString());
			int w2 = measureText(
					new StringBuffer().append("").append(batterFlags[(firstColumn - 1 << 1) + 1]).toString());
			// Each column is at least 12 pixels wide, or wider when a value's text needs it.
			int cellW = Math.max(2 + Math.max(w, w2) + 1, 12);
			if (neededWidth + cellW > 120) {
				break;
			}
			firstColumn--;
			neededWidth += cellW;
		}
		// When every played inning fits, the spare width is filled with empty 12-pixel columns.
		// For example, 36 pixels used gives (120-36)/12 = 7 more. If cellCount is not 9, the extra
		// columns stop at cellCount.
		if (firstColumn == 0) {
			int stretch = (120 - neededWidth) / 12;
			if (cellCount != 9) {
				stretch = Math.min(stretch, Math.max(0, cellCount - inning - 1));
			}
			lastColumn += stretch;
			neededWidth += stretch * 12;
		}
		// Centres the drawn columns inside the 120-pixel area that starts at x.
		int baseX = x + (120 - neededWidth >> 1);
		int i = firstColumn;
		int j = firstColumn << 1;
		int drawX = baseX;
		int drawW = 0;
		for (; i <= lastColumn; i++, j += 2) {
			int w = measureText(new StringBuffer().append("").append(batterFlags[i << 1]).toString());
			int w2 = measureText(new StringBuffer().append("").append(batterFlags[(i << 1) + 1]).toString());
			int cellW = Math.max(2 + Math.max(w, w2) + 1, 12);
			drawW += cellW;
			int centerX = drawX + 1 + (cellW - 1 >> 1);
			String inniLabel;
			if (i == Math.min(inning, 9)) {
				inniLabel = new StringBuffer().append("^").append(inning + 1).toString();
			} else if (i < 9) {
				inniLabel = new StringBuffer().append("~").append(i + 1).toString();
			} else {
				inniLabel = "";
			}
			drawText(inniLabel, centerX, y - 9 - 1, 2, 1, screenGraphics2);
			// Only half-innings already reached (index below cellOffsetY - 1) show a value, so the
			// home cell of the current inning stays blank while the away side is still on.
			if (j < cellOffsetY - 1 && j < batterFlags.length) {
				drawText(new StringBuffer().append("").append(batterFlags[j]).toString(), centerX, y + 2, 2, 1,
						screenGraphics2);
				if (j + 1 < cellOffsetY - 1) {
					drawText(new StringBuffer().append("").append(batterFlags[j + 1]).toString(), centerX, y + 12 + 2,
							2, 1, screenGraphics2);
				}
			}
			screenGraphics2.setClip(0, 0, 176, 208);
			screenGraphics2.drawRect(drawX, y, cellW, 24);
			drawX += cellW;
		}
		screenGraphics2.drawLine(baseX, y + 12, baseX + drawW, y + 12);
		String awayName = helpTexts[awaySide];
		String homeName = helpTexts[dataIndex];
		// Outside screens 58 and 59, team 0's name is marked. On those screens, the side whose
		// keyMap entry equals batterY is marked instead.
		if (screenState != 58 && screenState != 59) {
			if (awaySide == 0) {
				awayName = new StringBuffer().append("^").append(awayName).toString();
			} else {
				homeName = new StringBuffer().append("^").append(homeName).toString();
			}
		} else if (keyMap[awaySide] == batterY) {
			awayName = new StringBuffer().append("^").append(awayName).toString();
		} else if (keyMap[dataIndex] == batterY) {
			homeName = new StringBuffer().append("^").append(homeName).toString();
		}
		drawText(awayName, baseX - 2, y + 2, 2, 2, screenGraphics2);
		drawText(homeName, baseX - 2, y + 12 + 2, 2, 2, screenGraphics2);
		drawText("T", baseX + drawW + 6, y - 9 - 1, 2, 1, screenGraphics2);
		drawText(new StringBuffer().append("").append(cardPool[awaySide]).toString(), baseX + drawW + 6, y + 2, 2, 1,
				screenGraphics2);
		drawText(new StringBuffer().append("").append(cardPool[dataIndex]).toString(), baseX + drawW + 6, y + 12 + 2,
				2, 1, screenGraphics2);
	}

	public static final void drawInningSummary(int phase) {
		screenGraphics2.setClip(0, 0, 176, 208);
		screenGraphics2.setColor(13209);
		screenGraphics2.fillRect(0, 0, 176, 103);
		screenGraphics2.setColor(0xFFFFFF);
		screenGraphics2.drawRect(0, 0, 175, 103);
		screenGraphics2.drawRect(2, 2, 171, 12);
		screenGraphics2.setColor(15073280);
		screenGraphics2.fillRect(3, 3, 170, 11);
		if (phase == 0) {
			showNextGame();
		} else {
			drawInningBar(30, 40);
			drawText("END OF INNING", 88, 4, 2, 1, screenGraphics2);
		}
		// Set after drawing so the next frame repaints.
		needsRedraw = true;
	}
}
