// Stands in for the Nokia UI API (which no registry serves): a small replacement built on MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's adds rotations and polygon drawing.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int TYPE_USHORT_4444_ARGB = 4444;
    int TYPE_INT_8888_ARGB = 8888;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format);

    void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format);
}
