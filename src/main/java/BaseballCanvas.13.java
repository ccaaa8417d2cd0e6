import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class BaseballCanvas extends FullCanvas implements Runnable {
    public static int pendingAction;
    private static int[] colorTable;
    public static int ballCount;
    public static int tickCount;
    public static int exitCode;
    public static int spriteCount;
    public static int pageIndex;
    public static int cursorRow3;
    public static int coinCount2;
    public static int frameTimer;
    public static Image menuImage;
    public static int animTick;
    public static int[] menuCursor = new int[2];
    public static int inningStage;
    public static boolean needsRedraw;
    public static Actor playerSprite;
    public static short[][] playerStats;
    public static short[][] cardSuits;
    public static short[] messageIds;
    public static byte[] activeUnits;
    public static byte[] keyMap = {4, 22};
    public static int hitPoints;
    public static short[] batterOrder;
    public static short[][] animFrames2;
    public static short[][] batterAltStats;
    public static short[] columnValues;
    public static int[] damageTable;
    public static int cellCount;
    public static short[] cardPool;
    public static int baseGold;
    public static int loadedBytes;
    public static int previousKeys;
    public static int pressedKeys;
    public static int subStateCount;
    public static int currentRound;
    public static int atBatIndex;
    public static byte[] benchOrder2;
    public static byte[] cursorIndex;
    public static byte[] levelBytes;
    public static byte[] maxCursor;
    public static int targetX;
    public static int targetY;
    public static byte aiFlag;
    public static byte[] playerPositions;
    public static int ballsPerInning;
    public static byte[][][] animFrames;
    public static byte[][][][] animGroups;
    public static int animGroupIndex;
    public static int animGroupCount;
    public static int animGroupSpeed;
    public static boolean confirmed;
    public static byte[] cycleCounters;
    public static int bestPitcher;
    public static int bestBatter;
    public static byte[] actionQueue;
    public static short[] menuColumns;
    public static short[] menuScores;
    public static boolean finishedFlag;
    public static Graphics screenGraphics2;
    public static boolean isLocked;
    public static byte screenState;

    /**
     * Writes 60 zero bytes only when record 6 is missing, so existing counters survive.
     */
    private static void initCountersRecord() {
        if (!hasSaveSlot(6)) {
            byte[] data = new byte[60];
            writeRecord(6, data, data.length);
        }
    }

    private static void loadProgress() {
        byte[] data = new byte[205];
        copyPageData(data, true);
        if (inningStage == 3) {
            writeRecord(13, data, data.length);
            readRecord(13);
            return;
        }
        writeRecord(8, data, data.length);
    }

    /**
     * With flag true, animGroups is copied into data at five bytes per cell, groups 0..2 in row
     * and column order. With flag false it is read back in the same order. The 205-byte buffers
     * fit 41 cells in all.
     */
    public static final void copyPageData(byte[] data, boolean flag) {
        int dataIndex = 0;
        int group = 0;
        while (true) {
            if (group >= 3) {
                if (!flag) {
                    playerPositions = new byte[8];
                    batterOrder = new short[8];
                    short[] scores = new short[8];
                    // k advances twice per pass, so scores holds bytes 0 and 1 of the first cell
                    // of rows 0..3 of group 0, at indices 0..7.
                    for (int k = 0; k < 8; k++) {
                        scores[k++] = (short) animGroups[0][k >> 1][0][0];
                        scores[k] = (short) animGroups[0][k >> 1][0][1];
                    }
                    // finishedFlag is set only around this sort, so it never carries into a later
                    // sortPairs call.
                    finishedFlag = true;
                    sortPairs(scores);
                    finishedFlag = false;
                    for (int k = 0; k < 8; k++) {
                        playerPositions[k] = (byte) scores[k];
                    }
                    // batterOrder exists only for the duration of the sort.
                    batterOrder = null;
                    return;
                }
                return;
            }
            for (int row = 0; row < animGroups[group].length; row++) {
                for (int col = 0; col < animGroups[group][row].length; col++) {
                    for (int k = 0; k < 5; k++) {
                        if (flag) {
                            data[dataIndex++] = animGroups[group][row][col][k];
                        } else {
                            animGroups[group][row][col][k] = data[dataIndex++];
                        }
                    }
                }
            }
            group++;
        }
    }

    /**
     * Layout of the 50 bytes: 0..10 single bytes, 11..14 two little-endian shorts, 15..19
     * benchOrder2, 20..49 cycleCounters. Values above 127 come back negative from loadHeader,
     * because bytes are signed. benchOrder2 needs at least 5 entries and cycleCounters at least
     * 30.
     */
    private static void saveHeader() {
        byte[] data = new byte[50];
        data[0] = (byte) ballsPerInning;
        data[1] = (byte) hitPoints;
        data[2] = (byte) cellCount;
        data[3] = (byte) currentRound;
        data[4] = (byte) atBatIndex;
        data[5] = (byte) subStateCount;
        data[6] = (byte) inningStage;
        data[7] = (byte) animGroupIndex;
        data[8] = (byte) animGroupCount;
        data[9] = (byte) animGroupSpeed;
        data[10] = aiFlag;
        writeShort(data, 11, bestPitcher);
        writeShort(data, 13, bestBatter);
        System.arraycopy(benchOrder2, 0, data, 15, 5);
        System.arraycopy(cycleCounters, 0, data, 20, 30);
        if (inningStage == 3) {
            writeRecord(12, data, data.length);
            return;
        }
        writeRecord(7, data, data.length);
    }

    /**
     * The slot is chosen from inningStage before the record overwrites it. Nothing changes when
     * the record is absent.
     */
    public static final void loadHeader() {
        int slot = 7;
        if (inningStage == 3) {
            slot = 12;
        }
        if (hasSaveSlot(slot)) {
            byte[] data = readRecord(slot);
            ballsPerInning = data[0];
            hitPoints = data[1];
            cellCount = data[2];
            currentRound = data[3];
            atBatIndex = data[4];
            subStateCount = data[5];
            inningStage = data[6];
            animGroupIndex = data[7];
            animGroupCount = data[8];
            animGroupSpeed = data[9];
            aiFlag = data[10];
            // The low byte is unsigned and the high byte signed: 0x2C, 0x01 gives 300, while a
            // high byte of 0xFF gives a negative value.
            bestPitcher = (data[11] & 0xff) + (data[12] << 8);
            bestBatter = (data[13] & 0xff) + (data[14] << 8);
            benchOrder2 = new byte[5];
            System.arraycopy(data, 15, benchOrder2, 0, 5);
            cycleCounters = new byte[30];
            System.arraycopy(data, 20, cycleCounters, 0, 30);
        }
    }

    /**
     * 4350 bytes hold ballsPerInning × 15 × 5, so at most 58 entries fit (58 × 75 = 4350). The
     * unfilled tail stays zero.
     */
    private static void saveLevelData() {
        byte[] data = new byte[4350];
        int index = 0;
        for (int i = 0; i < ballsPerInning; i++) {
            for (int j = 0; j < 15; j++) {
                for (int k = 0; k < 5; k++) {
                    data[index++] = animFrames[i][j][k];
                }
            }
        }
        writeRecord(5, data, data.length);
    }

    /**
     * Record 10 holds 30 blocks of 602 bytes, and each side's stats are added into block
     * keyMap[i]. The record is read again on each pass, so the second side adds onto what the
     * first side wrote.
     */
    private static void saveMapRecords() {
        for (int i = 0; i < 2; i++) {
            byte[] data = readRecord(10);
            fillRecordRows(i * 20, i * 9, keyMap[i] * 602, data);
            writeRecord(10, data, data.length);
        }
    }

    // Adds the current stats onto the little-endian shorts stored in the record block.
    public static final void fillRecordRows(int row, int col, int offset, byte[] data) {
        // One block is 602 bytes: 20 rows × 11 shorts (440) plus 9 rows × 9 shorts (162). It reads
        // playerStats rows row..row+19 and cardSuits rows col..col+8, so callers pass row = side ×
        // 20 and col = side × 9.
        for (int r = 0; r < 20; r++) {
            for (int c = 18; c < 29; c++) {
                // Stored totals are read as unsigned 16-bit little-endian.
                writeShort(data, offset, (data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8) + playerStats[row + r][c]);
                offset += 2;
            }
            if (r >= 11) {
                for (int c = 13; c < 22; c++) {
                    // The column-15 short is not accumulated; it is overwritten below with the
                    // ratio.
                    if (c != 15) {
                        int value;
                        // Column 21 replaces the stored value instead of adding to it.
                        if (c == 21) {
                            value = cardSuits[col + (r - 11)][c];
                        } else {
                            value = (data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8) + cardSuits[col + (r - 11)][c];
                        }
                        writeShort(data, offset, value);
                    }
                    offset += 2;
                }
                // offset now points past the nine shorts, so offset-10 is column 17, offset-12 is
                // column 16 and offset-14 is column 15.
                int first = (data[offset - 10] & 0xff) + ((data[offset - 10 + 1] & 0xff) << 8);
                int second;
                int ratio;
                // A zero column-16 total gives 0 instead of a division by zero. Example: cellCount
                // 3, column-17 total 10, column-16 total 40 → 3 × 10 × 100 / 40 = 75.
                if ((second = (data[offset - 12] & 0xff) + ((data[offset - 12 + 1] & 0xff) << 8)) == 0) {
                    ratio = 0;
                } else {
                    ratio = cellCount * first * 100 / second;
                }
                writeShort(data, offset - 14, ratio);
            }
        }
    }

    /**
     * Uses record 14 when inningStage is 3, else 11; 4816 bytes hold 8 blocks, one per
     * playerPositions index. A side whose keyMap value appears nowhere in playerPositions adds
     * nothing, and a missing record is left alone.
     */
    private static void saveBoardRecords() {
        int slot;
        if (inningStage == 3) {
            slot = 14;
        } else {
            slot = 11;
        }
        if (hasSaveSlot(slot)) {
            byte[] data = readRecord(slot);
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 8; j++) {
                    if (playerPositions[j] == keyMap[i]) {
                        fillRecordRows(i * 20, i * 9, j * 602, data);
                        break;
                    }
                }
            }
            writeRecord(slot, data, data.length);
            return;
        }
    }

    /**
     * Record 6 holds two byte counters per key, at 2k and 2k+1. A tie is counted as if cardPool[1]
     * were ahead. Byte counters wrap from 127 to -128.
     */
    private static void updateSideCounts() {
        if (hasSaveSlot(6)) {
            byte[] data = readRecord(6);
            if (cardPool[0] > cardPool[1]) {
                data[(keyMap[0] << 1) + 0]++;
                data[(keyMap[1] << 1) + 1]++;
            } else {
                data[(keyMap[1] << 1) + 0]++;
                data[(keyMap[0] << 1) + 1]++;
            }
            writeRecord(6, data, data.length);
        }
    }

    /**
     * Starts from all ones, inverts the result and returns the four bytes low byte first.
     */
    private static byte[] crcBytes(byte[] data, int offset, int length) {
        int crc = (int) (updateCrc(4294967295L, data, offset, length) ^ 0xffffffffL);
        byte[] out = new byte[4];
        out[0] = (byte) (crc << 24 >> 24);
        out[1] = (byte) (crc << 16 >> 24);
        out[2] = (byte) (crc << 8 >> 24);
        out[3] = (byte) (crc >> 24);
        return out;
    }

    /**
     * True when a matches b from offset on. An index past the end of b counts as a mismatch
     * instead of throwing.
     */
    private static boolean matchesAt(byte[] a, byte[] b, int offset) {
        try {
            for (int i = 0; i < a.length; i++) {
                if (a[i] != b[offset + i]) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The checksum of record slot goes at byte (slot - 1) × 4, so records 4..15 fill bytes 12..59
     * of the 60-byte record 2 and bytes 0..11 stay zero. verifySaveData compares against these
     * bytes, so they must match the current contents of records 4..15.
     */
    public static final void saveAllRecords() {
        byte[] data = new byte[60];
        for (int slot = 4; slot <= 15; slot++) {
            byte[] source;
            // Records 4..15 must all exist here, since each one is read before its checksum is
            // taken.
            byte[] crc = crcBytes(source = readRecord(slot), 0, source.length);
            for (int i = 0; i < crc.length; i++) {
                data[(slot - 1 << 2) + i] = crc[i];
            }
        }
        writeRecord(2, data, data.length);
    }

    // Record 2 holds a checksum for each of records 4..15; any mismatch wipes the store.
    public static final boolean verifySaveData() {
        byte[] first;
        // The store counts as complete only when record 1 exists and its last byte is 15.
        // Otherwise the store is deleted, errors from the delete are ignored, and the result is
        // false.
        if ((first = readRecord(1)) != null && first[first.length - 1] == 15) {
            byte[] check;
            if ((check = readRecord(2)) == null) {
                try {
                    RecordStore.deleteRecordStore("GLBBSave");
                } catch (Exception ex) {
                }
                return false;
            }
            for (int slot = 4; slot <= 15; slot++) {
                byte[] record;
                if ((record = readRecord(slot)) == null) {
                    try {
                        RecordStore.deleteRecordStore("GLBBSave");
                    } catch (Exception ex) {
                    }
                    return false;
                }
                if (!matchesAt(crcBytes(record, 0, record.length), check, slot - 1 << 2)) {
                    try {
                        RecordStore.deleteRecordStore("GLBBSave");
                    } catch (Exception ex) {
                    }
                    return false;
                }
            }
            return true;
        }
        try {
            RecordStore.deleteRecordStore("GLBBSave");
        } catch (Exception ex) {
        }
        return false;
    }

    // Creates one empty record per call; the fifteenth call completes the store.
    public static final void advanceSave(boolean flag) {
        RecordStore store = null;
        // animTick counts created records. In a store that starts empty the ids come out 1..15 in
        // call order, so each case sets the size of that record id.
        if (++animTick <= 15) {
            if (flag) {
                showMeter(169, 15, "ERASING");
            }
            int size = 0;
            try {
                store = RecordStore.openRecordStore("GLBBSave", true);
                // Sizes must match the buffers the save routines write: 2 and 6 take 60, 5 takes
                // 4350, 7 and 12 take 50, 8 and 13 take 205, 10 takes 18060 (30 × 602), 11 and 14
                // take 4816 (8 × 602).
                switch (animTick) {
                    case 1:
                        size = 16;
                        break;
                    case 2:
                        size = 60;
                        break;
                    case 3:
                        size = 5;
                        break;
                    case 4:
                        size = 1316;
                        break;
                    case 5:
                        size = 4350;
                        break;
                    case 6:
                        size = 60;
                        break;
                    case 7:
                    case 12:
                        size = 50;
                        break;
                    case 8:
                    case 13:
                        size = 205;
                        break;
                    case 9:
                    case 15:
                        size = 1316;
                        break;
                    case 10:
                        size = 18060;
                        break;
                    case 11:
                    case 14:
                        size = 4816;
                        break;
                    default:
                        break;
                }
                store.addRecord(new byte[size], 0, size);
                store.closeRecordStore();
                store = null;
                // Record 1 gets its completion marker only after all fifteen records exist. An
                // interrupted creation therefore leaves an unmarked store, which verifySaveData
                // deletes. Checksums are stored last.
                if (animTick == 15) {
                    store = RecordStore.openRecordStore("GLBBSave", true);
                    byte[] data = new byte[16];
                    byte[] copy = data;
                    data[data.length - 1] = 15;
                    store.setRecord(1, copy, 0, copy.length);
                    store.closeRecordStore();
                    store = null;
                    needsRedraw = false;
                }
                if (animTick == 15) {
                    saveAllRecords();
                }
                return;
            } catch (RecordStoreFullException ex) {
                try {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore("GLBBSave");
                } catch (Exception ex2) {
                }
                isLocked = true;
                return;
            } catch (Exception ex) {
                return;
            }
        }
        if (isLocked) {
            fillScreen(0);
            drawWrappedText(lookupString(3014677), 88, 104, 2, 1, true);

            // pressedKeys & ~previousKeys is the set of keys newly pressed this frame.
            if ((pressedKeys & ~previousKeys) != 0) {
                needsRedraw = false;
                screenState = 5;
                return;
            }
        } else {
            // Without flag the screen moves on to state 5 at once, without waiting for a key.
            if (!flag) {
                needsRedraw = false;
                screenState = 5;
                return;
            }
            drawCenteredText("PRESS ANY KEY", 88, 169, false);
            if ((pressedKeys & ~previousKeys) != 0) {
                needsRedraw = false;
                screenState = 1;
            }
        }
    }

    /**
     * Copies all 15 records, recreates the store and adds them back in order, so the ids stay
     * 1..15.
     */
    public static final void rebuildSaveStore() {
        int ok = 1;
        byte[][] records = new byte[15][];
        try {
            RecordStore store = RecordStore.openRecordStore("GLBBSave", false);
            for (int i = 0; i < 15; i++) {
                records[i] = store.getRecord(i + 1);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The copy of record 1 is written without its completion marker. If adding the records
        // back fails part way, the store fails verifySaveData; the marker is restored only after
        // all 15 are added.
        records[0][records[0].length - 1] = 0;
        try {
            RecordStore.deleteRecordStore("GLBBSave");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            RecordStore store = RecordStore.openRecordStore("GLBBSave", true);
            for (int i = 0; i < 15; i++) {
                store.addRecord(records[i], 0, records[i].length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ok = 0;
            isLocked = true;
            ex.printStackTrace();
        }
        if (ok != 0) {
            byte[] first = readRecord(1);
            byte[] copy = first;
            first[first.length - 1] = 15;
            writeRecord(1, copy, copy.length);
        }
        for (int i = 0; i < 15; i++) {
            records[i] = null;
        }
        System.gc();
        try {
            Thread.sleep(100L);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Runs one step per call, driven by animTick, so the work is spread over several frames while
     * the meter shows.
     */
    public static final void stepMenu(boolean flag, boolean flag2) {
        if (!needsRedraw) {
            beginScreen(0, 27);
            needsRedraw = true;
        }
        showMeter(180, 5, lookupString(3407872));

        switch (animTick++) {
            case 1:
            case 2:
                return;
            case 3:
                confirmed = flag;
                // targetY is the first column id: 13 when confirmed and 18 otherwise. targetX is
                // passed to showRosterPage.
                if (confirmed) {
                    maxCursor[0] = 5;
                    cursorIndex[0] = -1;
                    if (flag2) {
                        targetX = 72;
                    } else {
                        targetX = 270;
                    }
                    targetY = 13;
                } else {
                    maxCursor[0] = 8;
                    cursorIndex[0] = -1;
                    if (flag2) {
                        targetX = 160;
                    } else {
                        targetX = 600;
                    }
                    targetY = 18;
                }
                // This is the largest row scroll for a 10-row window; for example, targetX 72
                // allows scrolling to at most 62.
                menuScores[0] = (short) (targetX - 10);
                levelBytes[0] = cursorIndex[0];
                return;
            case 4:
                showRosterPage(targetX);
                applyDifficultyChoice(flag2);
                return;
            case 5:
                actionQueue[0] = 0;
                menuColumns[0] = 0;
                needsRedraw = false;
                if (flag2) {
                    screenState = 27;
                    return;
                }
                screenState = 26;
                break;
            default:
                break;
        }
    }

    /**
     * cursorIndex[0] is the leftmost of three visible columns, from levelBytes[0] up to
     * maxCursor[0], and actionQueue[0] is the highlight within them (0..2). The selected column is
     * their sum, and -1 is the name column.
     */
    public static final void handleInput(boolean flag) {
        if (!needsRedraw) {
            beginScreen(1, 27);
            drawMenuPanel(flag);
            needsRedraw = true;
        }
        if ((pressedKeys & ~previousKeys & 0x80020) != 0) {
            if (actionQueue[0] == 0) {
                // Moving left shifts the highlight first and then the window.
                if (--cursorIndex[0] < levelBytes[0]) {
                    cursorIndex[0] = levelBytes[0];
                }
            } else {
                actionQueue[0]--;
            }
            needsRedraw = false;
            return;
        } else if ((pressedKeys & ~previousKeys & 0x100080) != 0) {
            // Moving right shifts the window first; once the window is at maxCursor the highlight
            // moves, up to slot 2.
            if (++cursorIndex[0] > maxCursor[0]) {
                if (++actionQueue[0] >= 3) {
                    actionQueue[0] = 2;
                }
                cursorIndex[0] = maxCursor[0];
            }
            needsRedraw = false;
            return;
        } else if ((pressedKeys & ~previousKeys & 0x40008) != 0) {
            // Rows scroll in steps of 5 within 0..menuScores[0].
            menuColumns[0] -= 5;
            if (menuColumns[0] < 0) {
                menuColumns[0] = 0;
            }
            needsRedraw = false;
            return;
        } else if ((pressedKeys & ~previousKeys & 0x200200) != 0) {
            menuColumns[0] += 5;
            if (menuColumns[0] > menuScores[0]) {
                menuColumns[0] = menuScores[0];
            }
            needsRedraw = false;
            return;
        } else if ((pressedKeys & ~previousKeys & 0x410040) != 0) {
            if (cursorIndex[0] + actionQueue[0] == -1) {
                if (confirmed) {
                    applyMenuEntry(-1, targetX, true);
                } else {
                    confirmMenuEntry(-1, targetX, true);
                }
            } else {
                // This is the same id drawItemList uses for the column title.
                int index = targetY + cursorIndex[0] + actionQueue[0];
                // finishedFlag is true only while sorting confirmed column 15, the column drawn
                // with formatStat.
                if (confirmed && index == 15) {
                    finishedFlag = true;
                } else {
                    finishedFlag = false;
                }
                if (confirmed) {
                    applyMenuEntry(index, targetX, false);
                } else {
                    confirmMenuEntry(index, targetX, false);
                }
            }
            sortPairs(columnValues);
            finishedFlag = false;
            menuColumns[0] = 0;
            needsRedraw = false;
            return;
        }else if ((pressedKeys & ~previousKeys & 0x8000) != 0) {
            animFrames2 = null;
            batterAltStats = null;
            columnValues = null;
            batterOrder = null;
            messageIds = null;
            animFrames2 = null;
            batterAltStats = null;
            menuCursor[0] = 0;
            needsRedraw = false;
            setState(3, 41, -1);
        }
    }

    public static final void drawMenuPanel(boolean flag) {
        drawRowBackground(2, 67, 172, 11, 10);
        drawScrollArrows(88, 52, 181, 0, 0, false);

        for (int i = 0; i <= 3; i++) {
            screenGraphics2.drawLine(78 + 24 * i, 67, 78 + 24 * i, 177);
        }
        // The right arrow shows while the highlight can still move right, and the left arrow while
        // the window is not at its leftmost.
        if (actionQueue[0] != 2) {
            drawTriangle(screenGraphics2, 168, 47, 172, 51, 168, 55);
        }
        if (cursorIndex[0] != levelBytes[0]) {
            drawTriangle(screenGraphics2, 106, 47, 106, 55, 102, 51);
        }
        drawText(lookupString(3801105), 39, 58, 2, 1, screenGraphics2);
        drawText(lookupString(3801106), 90, 58, 2, 1, screenGraphics2);
        drawText(lookupString(3735613), 137, 47, 2, 1, screenGraphics2);

        String names = "";
        String values = "";
        String extras = "";

        // batterOrder entries are group × divisor + index, with 9 per group when confirmed and 20
        // otherwise. For example, 47 with divisor 20 is group 2, index 7.
        int divisor = 20;
        int offset = 0;
        if (confirmed) {
            divisor = 9;
            offset = 11;
        }

        for (int i = 0; i < 10; i++) {
            names = new StringBuffer().append(names).append(i + menuColumns[0] + 1).append(".|").toString();

            int base = 3866654;
            int group;
            if (flag) {
                group = playerPositions[batterOrder[i + menuColumns[0]] / divisor];
            } else {
                group = batterOrder[i + menuColumns[0]] / divisor;
            }
            int extra = base + group;

            // The string id carries group + 78 in its upper 16 bits and offset plus the index in
            // its lower bits.
            values = new StringBuffer().append(values).append(lookupString(offset + batterOrder[i + menuColumns[0]] % divisor % 20 + (group + 78 << 16))).append("|")
                    .toString();

            extras = new StringBuffer().append(extras).append(lookupString(extra)).append("|").toString();
        }

        drawText(names, 3, 69, 2, 0, screenGraphics2);
        drawText(values, 22, 69, 2, 0, screenGraphics2);
        drawText(extras, 81, 69, 2, 0, screenGraphics2);

        drawItemList(105, 58);
    }

    /**
     * Draws three columns at a 24-pixel pitch, starting from cursorIndex[0]. The highlighted
     * column gets "^" before its title.
     */
    public static final void drawItemList(int x, int y) {
        int row = cursorIndex[0];

        for (int r = 0; r < 3; r++) {
            int id = targetY + row;
            String marker;
            if (row == cursorIndex[0] + actionQueue[0]) {
                marker = "^";
            } else {
                marker = "";
            }
            String title;
            if (confirmed) {
                switch (id) {
                    case 13:
                        title = new StringBuffer().append(marker).append(lookupString(3801088)).toString();
                        break;
                    case 14:
                        title = new StringBuffer().append(marker).append(lookupString(3801089)).toString();
                        break;
                    case 15:
                        title = new StringBuffer().append(marker).append(lookupString(3801090)).toString();
                        break;
                    case 16:
                        title = new StringBuffer().append(marker).append(lookupString(3801091)).toString();
                        break;
                    case 17:
                        title = new StringBuffer().append(marker).append(lookupString(3801092)).toString();
                        break;
                    case 18:
                        title = new StringBuffer().append(marker).append(lookupString(3801093)).toString();
                        break;
                    case 19:
                        title = new StringBuffer().append(marker).append(lookupString(3801094)).toString();
                        break;
                    case 20:
                        title = new StringBuffer().append(marker).append(lookupString(3801104)).toString();
                        break;
                    default:
                        title = new StringBuffer().append(marker).append(lookupString(3801095)).toString();
                        break;
                }
            } else {
                switch (id) {
                    case 18:
                        title = new StringBuffer().append(marker).append(lookupString(3801095)).toString();
                        break;
                    case 19:
                        title = new StringBuffer().append(marker).append(lookupString(3801096)).toString();
                        break;
                    case 20:
                        title = new StringBuffer().append(marker).append(lookupString(3801092)).toString();
                        break;
                    case 21:
                        title = new StringBuffer().append(marker).append(lookupString(3801097)).toString();
                        break;
                    case 22:
                        title = new StringBuffer().append(marker).append(lookupString(3801098)).toString();
                        break;
                    case 23:
                        title = new StringBuffer().append(marker).append(lookupString(3801099)).toString();
                        break;
                    case 24:
                        title = new StringBuffer().append(marker).append(lookupString(3801100)).toString();
                        break;
                    case 25:
                        title = new StringBuffer().append(marker).append(lookupString(3801101)).toString();
                        break;
                    case 26:
                        title = new StringBuffer().append(marker).append(lookupString(3801093)).toString();
                        break;
                    case 27:
                        title = new StringBuffer().append(marker).append(lookupString(3801094)).toString();
                        break;
                    case 28:
                        title = new StringBuffer().append(marker).append(lookupString(3801102)).toString();
                        break;
                    default:
                        title = new StringBuffer().append(marker).append(lookupString(3801103)).toString();
                        break;
                }
            }
            drawText(title, x + r * 24 + 12 - 2, y, 2, 1, screenGraphics2);
            String line = "";

            for (int c = 0; c < 10; c++) {
                String cell;
                if (row == -1) {
                    if (confirmed) {
                        // A 9-per-group entry maps to animFrames2 row 20 × group + 11 + index. For
                        // example, 12 → group 1, index 3 → row 34.
                        int index = 20 * (batterOrder[c + menuColumns[0]] / 9);
                        int sub = 11 + batterOrder[c + menuColumns[0]] % 9;
                        cell = new StringBuffer().append(line).append(animFrames2[index + sub][0]).toString();
                    } else {
                        cell = new StringBuffer().append(line).append(batterName(batterOrder[c + menuColumns[0]])).toString();
                    }
                } else if (confirmed) {
                    if (id == 15) {
                        cell = new StringBuffer().append(line).append(formatStat(batterAltStats[batterOrder[c + menuColumns[0]]][row], true)).toString();
                    } else {
                        cell = new StringBuffer().append(line).append(batterAltStats[batterOrder[c + menuColumns[0]]][row]).toString();
                    }
                } else {
                    cell = new StringBuffer().append(line).append(animFrames2[batterOrder[c + menuColumns[0]]][row]).toString();
                }
                line = new StringBuffer().append(cell).append("|").toString();
            }

            drawText(line, x + r * 24, y + 11, 2, 0, screenGraphics2);
            row++;
        }
    }

}
