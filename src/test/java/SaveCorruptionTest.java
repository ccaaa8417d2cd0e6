/*
 * Boots the game to the main menu and writes a saved match into slot 4. It then bumps one byte of
 * the checksum table read from slot 2 so that the two disagree. Pressing 5 must lead to warning
 * screen 19, and once the store is rebuilt the saved match must be gone and the checksums must
 * verify again.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A checksum that no longer matches is caught at the next start. */
public class SaveCorruptionTest {

    @Test
    public void changedRecordWipesTheStoreAndWarns() throws Exception {
        GameRunner.start();
        GameRunner.waitState(1, 5);
        GameRunner.press(GameRunner.SELECT);
        GameRunner.waitState(2, 0);
        java.lang.reflect.Method write = GameRunner.game.getMethod("writeRecord", int.class, byte[].class, int.class);
        write.invoke(null, 4, new byte[1316], 1316); // a saved match
        byte[] sums = (byte[]) GameRunner.game.getMethod("readRecord", int.class).invoke(null, 2);
        // At four bytes per slot, slot 4's sum starts at byte 16, and adding one to that byte is
        // enough to break the match.
        sums[4 * 4]++; // the checksum of record 5 no longer matches it
        write.invoke(null, 2, sums, sums.length);
        GameRunner.press(53);
        GameRunner.waitState(2, 19);
        // animTick above 15 is taken as the point where the rebuild is done and the screen accepts
        // the key.
        GameRunner.waitFor("the rebuilt store", () -> GameRunner.num("animTick") > 15, 20000);
        GameRunner.press(53);
        GameRunner.waitState(2, 2);
        assertFalse((Boolean) GameRunner.game.getMethod("hasSaveSlot", int.class).invoke(null, 4));
        assertTrue((Boolean) GameRunner.game.getMethod("verifySaveData").invoke(null));
    }
}
