import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites live in a static table indexed by the id in the first byte of their data, and the static
 * accessors take that id as their first argument.
 */
public final class Sprite
{
    public byte[][] frameData;
    public byte[] frameHeaders;
    public byte[][] animData;
    public byte[] moduleSizes;
    public byte[] modulePositions;
    public short frameCount;
    public short tableIndex;
    public short animCount;
    public short moduleCount;
    public Image image;
    public int index;
    public static Sprite[] sprites;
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
     * Loads with retained set to true and returns the cached instance if this id was loaded
     * before.
     */
    public static final Sprite load(final byte[] array, final int n, final int n2) {
        return loadCached(array, n, n2, true);
    }
    
    /**
     * The table grows to at least double its size, so ids past the initial 23 slots still fit.
     */
    public static final Sprite loadCached(final byte[] array, final int n, final int n2, final boolean retained) {
        final int sprite_HEADER_ID = array[0] & 0xFF;
        if (sprite_HEADER_ID >= Sprite.sprites.length) {
            int length = Sprite.sprites.length << 1;
            if (length <= sprite_HEADER_ID) {
                length = sprite_HEADER_ID + 1;
            }
            final Sprite[] sprites = new Sprite[length];
            System.arraycopy(Sprite.sprites, 0, sprites, 0, Sprite.sprites.length);
            Sprite.sprites = sprites;
        }
        // A second load of the same id returns the existing sprite without parsing again, so a
        // later retained flag or image index is ignored.
        if (Sprite.sprites[sprite_HEADER_ID] == null) {
            Sprite.sprites[sprite_HEADER_ID] = new Sprite();
            Sprite.sprites[sprite_HEADER_ID].retained = retained;
            Sprite.sprites[sprite_HEADER_ID].parse(array, n);
        }
        return Sprite.sprites[sprite_HEADER_ID];
    }
    
    private void bindImage(final int n) {
        // An index of -1 leaves the sprite with no image until setImage binds one.
        if (n != -1) {
            this.image = (Image)BaseballCanvas.resources[n];
        }
    }
    
    public static final void setAllFrameDurations(final int n, int groupFlag) {
        final int frames = getFrameCount(n);
        // Flags of zero or less become 1, so every group keeps a nonzero flag.
        if (groupFlag <= 0) {
            groupFlag = 1;
        }
        for (int i = 0; i < frames; ++i) {
            setFrameDuration(n, i, groupFlag);
        }
    }
    
    /**
     * Draws one module clipped to its own rectangle. The results go into the static width, height
     * and offset fields, which later calls overwrite.
     */
    public static final void drawModule(final int n, int n2, int n3, int n4, int flags, final int[] array, final Graphics graphics, final DirectGraphics directGraphics) {
        Sprite.offsetX = getOffsetX(n, n2);
        Sprite.offsetY = getOffsetY(n, n2);
        Sprite.width = getWidth(n, n2);
        Sprite.height = getHeight(n, n2);
        // A negative x trims the part left of the screen. For example, at x = -5 with width 20, 15
        // pixels stay and the source offset moves 5 to the right.
        if (n3 < 0) {
            Sprite.width += n3;
            if (Sprite.width <= 0) {
                return;
            }
            // 0x2000: horizontal flip
            if ((flags & 0x2000) == 0x0) {
                Sprite.offsetX -= n3;
            }
            n3 = 0;
        }
        if (n4 < 0) {
            Sprite.height += n4;
            if (Sprite.height <= 0) {
                return;
            }
            // 0x4000: vertical flip
            if ((flags & 0x4000) == 0x0) {
                Sprite.offsetY -= n4;
            }
            n4 = 0;
        }
        final Sprite sprite2 = Sprite.sprites[n];
        // Mirrors the source offset within the image. For example, in an image 100 wide, offset 10
        // and width 20 become 70.
        if ((flags & 0x2000) != 0x0) {
            Sprite.offsetX = sprite2.image.getWidth() - Sprite.offsetX - Sprite.width;
        }
        if ((flags & 0x4000) != 0x0) {
            Sprite.offsetY = sprite2.image.getHeight() - Sprite.offsetY - Sprite.height;
        }
        graphics.setClip(n3, n4, Sprite.width, Sprite.height);
        // A limit rectangle is first narrowed to the 176x208 screen, then to x, y, width and
        // height.
        if (array != null) {
            graphics.clipRect(0, 0, 176, 208);
            graphics.clipRect(array[0], array[1], array[2], array[3]);
        }
        // The anchor TOP|LEFT places the image so that only the source rectangle shows through the
        // clip.
        directGraphics.drawImage(sprite2.image, n3 - Sprite.offsetX, n4 - Sprite.offsetY, 16 | 0x4, flags);
    }
    
    /**
     * Reads the header counts, then, in order: points of 3 bytes plus 4 offset bytes each, frames
     * with a 2-byte header and 4 bytes per entry, and length-prefixed rects. The read order must
     * match the data layout.
     */
    public final void parse(final byte[] array, final int index) {
        this.index = index;
        this.bindImage(index);
        this.tableIndex = (short)(array[0] & 0xFF);
        this.moduleCount = (short)(array[2] & 0xFF);
        this.frameCount = (short)(array[3] & 0xFF);
        this.animCount = (short)(array[4] & 0xFF);
        this.moduleSizes = new byte[this.moduleCount * 3];
        this.modulePositions = new byte[this.moduleCount << 2];
        int source = 5;
        for (int i = 0; i < this.moduleCount; ++i) {
            final int n = i * 3;
            this.moduleSizes[n] = array[source++];
            this.moduleSizes[n + 1] = array[source++];
            this.moduleSizes[n + 2] = array[source++];
            System.arraycopy(array, source, this.modulePositions, i << 2, 4);
            source += 4;
        }
        this.frameData = new byte[this.frameCount][];
        this.frameHeaders = new byte[this.frameCount << 1];
        for (int j = 0; j < this.frameCount; ++j) {
            final int n2 = array[source];
            final int n3 = j << 1;
            this.frameHeaders[n3] = array[source++];
            this.frameHeaders[n3 + 1] = array[source++];
            // When the high bit of the frame flag byte is set, 4 extra bytes are skipped.
            if ((n2 & 0x80) != 0x0) {
                source += 4;
            }
            this.frameData[j] = new byte[getFramePartCount(this.tableIndex, j) << 2];
            for (int n4 = this.frameHeaders[n3 + 1], k = 0; k < n4; ++k) {
                System.arraycopy(array, source, this.frameData[j], k << 2, 4);
                source += 4;
            }
        }
        this.animData = new byte[this.animCount][];
        for (int l = 0; l < this.animCount; ++l) {
            // The first byte holds the rect length, and the copy keeps that byte so that
            // getAnimFrame indexes from 1.
            final int n5 = (array[source] & 0xFF) + 1;
            this.animData[l] = new byte[n5];
            System.arraycopy(array, source, this.animData[l], 0, n5);
            source += n5;
        }
    }
    
    public static final int getOffsetX(final int n, final int n2) {
        // The offsets are stored as two 16-bit values per point, x at byte 0 and y at byte 2.
        return BaseballCanvas.readShortLE(Sprite.sprites[n].modulePositions, n2 << 2);
    }
    
    public static final int getOffsetY(final int n, final int n2) {
        return BaseballCanvas.readShortLE(Sprite.sprites[n].modulePositions, (n2 << 2) + 2);
    }
    
    public static final int getWidth(final int n, final int n2) {
        return Sprite.sprites[n].moduleSizes[n2 * 3 + 1] & 0xFF;
    }
    
    public static final int getHeight(final int n, final int n2) {
        return Sprite.sprites[n].moduleSizes[n2 * 3 + 2] & 0xFF;
    }
    
    public static final int getFrameDuration(final int n, final int n2) {
        // The high bit is masked off because parse uses it as the extra-bytes marker.
        return Sprite.sprites[n].frameHeaders[n2 << 1] & 0x7F;
    }
    
    public static final void setFrameDuration(final int n, final int n2, int groupFlag) {
        Sprite.sprites[n].frameHeaders[n2 << 1] = (byte)groupFlag;
    }
    
    public static final int getFramePartCount(final int n, final int n2) {
        return Sprite.sprites[n].frameHeaders[(n2 << 1) + 1] & 0xFF;
    }
    
    public static final int getFrameDx(final int n, final int n2, final int n3) {
        return Sprite.sprites[n].frameData[n2][(n3 << 2) + 0];
    }
    
    public static final int getFrameDy(final int n, final int n2, final int n3) {
        return Sprite.sprites[n].frameData[n2][(n3 << 2) + 1];
    }
    
    public static final int getPartModule(final int n, final int n2, final int n3) {
        return Sprite.sprites[n].frameData[n2][(n3 << 2) + 2] & 0xFF;
    }
    
    public static final int getPartFlags(final int n, final int n2, final int n3) {
        return Sprite.sprites[n].frameData[n2][(n3 << 2) + 3];
    }
    
    public static final int getFrameCount(final int n) {
        return Sprite.sprites[n].frameCount;
    }
    
    public static final int getAnimLength(final int n, final int n2) {
        return Sprite.sprites[n].animData[n2][0] & 0xFF;
    }
    
    public static final int getAnimFrame(final int n, final int n2, final int n3) {
        return Sprite.sprites[n].animData[n2][1 + n3] & 0xFF;
    }
    
    public static final void setImage(final int n, final Image image) {
        final Sprite sprite = Sprite.sprites[n];
        // The old image reference is cleared before the new one is assigned.
        sprite.image = null;
        sprite.image = image;
    }
    
    public static final void unload(final int n) {
        Sprite.sprites[n] = null;
    }
    
    public static final void releaseImage(final int n) {
        final Sprite sprite = Sprite.sprites[n];
        if (sprite != null) {
            sprite.image = null;
        }
    }
}
