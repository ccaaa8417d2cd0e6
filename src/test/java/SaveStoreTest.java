/*
 * Tests the save helpers by calling the game class's static methods through reflection, and in one
 * test uses the record store directly. Every test shares one store, booted once, so slots written
 * in one test stay for later ones. The menu test also starts and ends at the main menu. The
 * rebuild test puts back every record it took away before it returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The save rules: records, their checksums in record 2 and the marks in record 1. */
public class SaveStoreTest {

    /**
     * Invokes the first public method found with this name and argument count as static, so
     * overloads with the same count are not told apart; no match fails the test with the name.
     */
    static Object call(String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : GameRunner.game.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(null, args);
            }
        }
        throw new AssertionError(name);
    }

    @BeforeClass
    public static void boot() throws Exception {
        GameRunner.toMainMenu(true);
    }

    @Test
    public void writtenRecordIsReadBackAndKeepsItsChecksum() throws Exception {
        // Setting the first and last bytes makes a read that drops or shifts a byte fail the array
        // comparison.
        byte[] data = new byte[205];
        data[0] = 7;
        data[204] = -3;
        call("writeRecord", 8, data, 205);
        assertArrayEquals(data, (byte[]) call("readRecord", 8));
        assertTrue((Boolean) call("hasSaveSlot", 8));
        assertTrue((Boolean) call("verifySaveData"));
    }

    @Test
    public void clearedRangeReadsAsEmpty() throws Exception {
        call("writeRecord", 12, new byte[50], 50);
        call("writeRecord", 13, new byte[205], 205);
        // The range includes both ends, since slots 12 and 13 must both read as absent afterwards.
        call("clearSaveRange", 12, 13);
        assertFalse((Boolean) call("hasSaveSlot", 12));
        assertFalse((Boolean) call("hasSaveSlot", 13));
        // The mark at byte 15 of slot 1 must still read 15 after the clear.
        assertEquals(15, ((byte[]) call("readRecord", 1))[15]);
    }

    @Test
    public void newExhibitionOverASavedMatchAsksAndClearsIt() throws Exception {
        // A saved match in slot 4 makes the exhibition entry ask whether to continue. Choosing new
        // asks whether to lose it, and the second answer clears the slot before setup screen 8
        // opens.
        call("writeRecord", 4, new byte[1316], 1316);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT); // exhibition
        GameRunner.waitState(2, 8); // continue or new
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(2, 14); // the saved match will be lost?
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(3, 8);
        assertFalse((Boolean) call("hasSaveSlot", 4));
        GameRunner.press(GameRunner.BACK);
        GameRunner.waitState(2, 2);
    }

    /** A record that can't be read stops the rebuild: the store is not emptied and keeps its mark. */
    @Test
    public void rebuildWithAMissingRecordLeavesTheStoreAsItIs() throws Exception {
        // The raw store is expected to hold records with ids 1 to 15, and each one is copied so
        // the full store can be put back after id 15 is deleted.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("GLBBSave", false);
        byte[][] records = new byte[15][];
        for (int i = 0; i < 15; i++) {
            records[i] = store.getRecord(i + 1);
        }
        store.deleteRecord(15);
        store.closeRecordStore();
        call("rebuildSaveStore");
        assertFalse((Boolean) GameRunner.get("saveStoreFailed"));
        assertArrayEquals(records[7], (byte[]) call("readRecord", 8));
        assertEquals(15, ((byte[]) call("readRecord", 1))[15]);
        // the whole store again, for the other cases
        javax.microedition.rms.RecordStore.deleteRecordStore("GLBBSave");
        store = javax.microedition.rms.RecordStore.openRecordStore("GLBBSave", true);
        for (byte[] r : records) {
            store.addRecord(r, 0, r.length);
        }
        store.closeRecordStore();
    }
}
