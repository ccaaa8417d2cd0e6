/*
 * Parses packed sprite data into a static table indexed by the id in the data's first byte, and
 * draws single modules cut from a shared image. load and loadCached parse an id only while its
 * slot is empty, and later loads of that id return the cached object. Static getters then read
 * module sizes and offsets, frame headers and parts, and animation steps by id, so every getter
 * needs the id to be loaded first. drawModule trims a module against the top and left edges,
 * mirrors its source offset for the flip flags and draws it through DirectGraphics. It leaves its
 * results in the static width, height and offset fields, which hold the values of the last call.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    /**
     * One array per frame, four bytes per part: signed dx, signed dy, module index and flags.
     */
    public byte[][] frameData;
    /**
     * Two bytes per frame: the first holds the duration in its low 7 bits, with bit 0x80 marking
     * four extra bytes that parse skips; the second holds the part count.
     */
    public byte[] frameHeaders;
    /**
     * Each animation keeps its length byte at index 0, followed by one frame index per step.
     */
    public byte[][] animData;
    /**
     * Three bytes per module; bytes 1 and 2 are the unsigned width and height.
     */
    public byte[] moduleSizes;
    /**
     * Four bytes per module, read as two 16-bit values: the x offset, then the y offset into the
     * image.
     */
    public byte[] modulePositions;
    public short frameCount;
    public short tableIndex;
    public short animCount;
    public short moduleCount;
    public Image image;
    public int index;
    /**
     * Grown on demand by loadCached; a slot is null until its id is loaded or after unload.
     */
    public static Sprite[] sprites;
    /**
     * Scratch outputs of drawModule, overwritten on every call.
     */
    public static int width;
    public static int height;
    public static int offsetX;
    public static int offsetY;
    public boolean retained;
    
    static {
        Sprite.sprites = new Sprite[23];
        Sprite.width = 0;
        Sprite.height = 0;
        Sprite.offsetX = 0;
        Sprite.offsetY = 0;
    }
    
    private Sprite() {
        this.retained = true;
    }
    
    /**
     * Always loads with retained set to true.
     */
    public static final Sprite load(final byte[] array, final int imageIndex, final int n2) {
        return loadCached(array, imageIndex, n2, true);
    }
    
    public static final Sprite loadCached(final byte[] array, final int imageIndex, final int n2, final boolean retained) {
        // The unsigned first byte gives an id in 0..255.
        final int id = array[0] & 0xFF;
        if (id >= Sprite.sprites.length) {
            // Doubles the table, or grows it to id + 1 if doubling is not enough: 23 slots with id
            // 30 gives 46, and with id 100 gives 101.
            int length = Sprite.sprites.length << 1;
            if (length <= id) {
                length = id + 1;
            }
            final Sprite[] sprites = new Sprite[length];
            System.arraycopy(Sprite.sprites, 0, sprites, 0, Sprite.sprites.length);
            Sprite.sprites = sprites;
        }
        // A second array with an id already loaded is ignored and the cached sprite is returned.
        if (Sprite.sprites[id] == null) {
            Sprite.sprites[id] = new Sprite();
            // The sprite must be stored in its slot before parse, because parse reads part counts
            // back through the static table by id.
            Sprite.sprites[id].retained = retained;
            Sprite.sprites[id].parse(array, imageIndex);
        }
        return Sprite.sprites[id];
    }
    
    private void bindImage(final int imageIndex) {
        // An index of -1 leaves the image unset until setImage is called.
        if (imageIndex != -1) {
            this.image = (Image)BaseballCanvas.resources[imageIndex];
        }
    }
    
    public static final void setAllFrameDurations(final int id, int duration) {
        final int frames = getFrameCount(id);
        // Durations of zero or less become 1, so every frame keeps a nonzero duration.
        if (duration <= 0) {
            duration = 1;
        }
        for (int i = 0; i < frames; ++i) {
            setFrameDuration(id, i, duration);
        }
    }
    
    public static final void drawModule(final int id, int module, int x, int y, int flags, final int[] limit, final Graphics graphics, final DirectGraphics directGraphics) {
        Sprite.offsetX = getOffsetX(id, module);
        Sprite.offsetY = getOffsetY(id, module);
        Sprite.width = getWidth(id, module);
        Sprite.height = getHeight(id, module);
        if (x < 0) {
            Sprite.width += x;
            // A module lying wholly left of the origin is skipped without drawing.
            if (Sprite.width <= 0) {
                return;
            }
            // 0x2000: horizontal flip
            if ((flags & 0x2000) == 0x0) {
                Sprite.offsetX -= x;
            }
            x = 0;
        }
        if (y < 0) {
            Sprite.height += y;
            if (Sprite.height <= 0) {
                return;
            }
            // 0x4000: vertical flip
            if ((flags & 0x4000) == 0x0) {
                Sprite.offsetY -= y;
            }
            y = 0;
        }
        final Sprite sprite = Sprite.sprites[id];
        if ((flags & 0x2000) != 0x0) {
            // Maps the module to its place in the mirrored image: an image 100 wide with offset 10
            // and width 20 gives 100 - 10 - 20 = 70.
            Sprite.offsetX = sprite.image.getWidth() - Sprite.offsetX - Sprite.width;
        }
        if ((flags & 0x4000) != 0x0) {
            Sprite.offsetY = sprite.image.getHeight() - Sprite.offsetY - Sprite.height;
        }
        // The clip shows only this module's rectangle of the whole sheet, which is drawn shifted
        // so that the module lands at x, y.
        graphics.setClip(x, y, Sprite.width, Sprite.height);
        if (limit != null) {
            // The limit array holds x, y, width and height, intersected with a fixed 176 by 208
            // area.
            graphics.clipRect(0, 0, 176, 208);
            graphics.clipRect(limit[0], limit[1], limit[2], limit[3]);
        }
        // 16 | 4 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner is the anchor.
        directGraphics.drawImage(sprite.image, x - Sprite.offsetX, y - Sprite.offsetY, 16 | 0x4, flags);
    }
    
    /**
     * Reads the header counts, then, in order: modules of 3 bytes plus 4 offset bytes each, frames
     * with a 2-byte header and 4 bytes per part, and length-prefixed animations. The read order must
     * match the data layout.
     */
    public final void parse(final byte[] array, final int index) {
        this.index = index;
        this.bindImage(index);
        // Byte 1 is skipped; the id doubles as the table slot.
        this.tableIndex = (short)(array[0] & 0xFF);
        this.moduleCount = (short)(array[2] & 0xFF);
        this.frameCount = (short)(array[3] & 0xFF);
        this.animCount = (short)(array[4] & 0xFF);
        this.moduleSizes = new byte[this.moduleCount * 3];
        this.modulePositions = new byte[this.moduleCount << 2];
        int source = 5;
        for (int i = 0; i < this.moduleCount; ++i) {
            final int sizePos = i * 3;
            this.moduleSizes[sizePos] = array[source++];
            this.moduleSizes[sizePos + 1] = array[source++];
            this.moduleSizes[sizePos + 2] = array[source++];
            System.arraycopy(array, source, this.modulePositions, i << 2, 4);
            source += 4;
        }
        this.frameData = new byte[this.frameCount][];
        this.frameHeaders = new byte[this.frameCount << 1];
        for (int j = 0; j < this.frameCount; ++j) {
            // The flag byte is read before the copy so its 0x80 bit can be tested afterwards.
            final int flagByte = array[source];
            final int headerPos = j << 1;
            this.frameHeaders[headerPos] = array[source++];
            this.frameHeaders[headerPos + 1] = array[source++];
            if ((flagByte & 0x80) != 0x0) {
                source += 4;
            }
            // Reads the part count just stored in frameHeaders through the static table, which
            // only works if sprites[tableIndex] is this object.
            this.frameData[j] = new byte[getFramePartCount(this.tableIndex, j) << 2];
            for (int partCount = this.frameHeaders[headerPos + 1], k = 0; k < partCount; ++k) {
                System.arraycopy(array, source, this.frameData[j], k << 2, 4);
                source += 4;
            }
        }
        this.animData = new byte[this.animCount][];
        for (int l = 0; l < this.animCount; ++l) {
            // The first byte holds the animation length, and the copy keeps that byte so that
            // getAnimFrame indexes from 1.
            final int animLength = (array[source] & 0xFF) + 1;
            this.animData[l] = new byte[animLength];
            System.arraycopy(array, source, this.animData[l], 0, animLength);
            source += animLength;
        }
    }
    
    public static final int getOffsetX(final int id, final int module) {
        // The offsets are stored as two 16-bit values per module, x at byte 0 and y at byte 2.
        return BaseballCanvas.readShortLE(Sprite.sprites[id].modulePositions, module << 2);
    }
    
    public static final int getOffsetY(final int id, final int module) {
        return BaseballCanvas.readShortLE(Sprite.sprites[id].modulePositions, (module << 2) + 2);
    }
    
    public static final int getWidth(final int id, final int module) {
        return Sprite.sprites[id].moduleSizes[module * 3 + 1] & 0xFF;
    }
    
    public static final int getHeight(final int id, final int module) {
        return Sprite.sprites[id].moduleSizes[module * 3 + 2] & 0xFF;
    }
    
    public static final int getFrameDuration(final int id, final int frame) {
        // The high bit is masked off because it marks the extra header bytes.
        return Sprite.sprites[id].frameHeaders[frame << 1] & 0x7F;
    }
    
    public static final void setFrameDuration(final int id, final int frame, int duration) {
        // Writes the whole byte, so the 0x80 bit takes the value of bit 7 of the new duration.
        Sprite.sprites[id].frameHeaders[frame << 1] = (byte)duration;
    }
    
    public static final int getFramePartCount(final int id, final int frame) {
        return Sprite.sprites[id].frameHeaders[(frame << 1) + 1] & 0xFF;
    }
    
    public static final int getFrameDx(final int id, final int frame, final int part) {
        // dx and dy are signed bytes in the range -128..127.
        return Sprite.sprites[id].frameData[frame][(part << 2) + 0];
    }
    
    public static final int getFrameDy(final int id, final int frame, final int part) {
        return Sprite.sprites[id].frameData[frame][(part << 2) + 1];
    }
    
    public static final int getPartModule(final int id, final int frame, final int part) {
        return Sprite.sprites[id].frameData[frame][(part << 2) + 2] & 0xFF;
    }
    
    public static final int getPartFlags(final int id, final int frame, final int part) {
        return Sprite.sprites[id].frameData[frame][(part << 2) + 3];
    }
    
    public static final int getFrameCount(final int id) {
        return Sprite.sprites[id].frameCount;
    }
    
    public static final int getAnimLength(final int id, final int anim) {
        return Sprite.sprites[id].animData[anim][0] & 0xFF;
    }
    
    public static final int getAnimFrame(final int id, final int anim, final int step) {
        // Step 0 is at index 1 because index 0 holds the length.
        return Sprite.sprites[id].animData[anim][1 + step] & 0xFF;
    }
    
    public static final void setImage(final int id, final Image image) {
        final Sprite sprite = Sprite.sprites[id];
        sprite.image = null;
        sprite.image = image;
    }
    
    public static final void unload(final int id) {
        // Empties the slot so that the next loadCached for this id parses again.
        Sprite.sprites[id] = null;
    }
    
    public static final void releaseImage(final int id) {
        final Sprite sprite = Sprite.sprites[id];
        // Keeps the parsed data and only drops the image; ids that are not loaded are ignored.
        if (sprite != null) {
            sprite.image = null;
        }
    }
}
