// Stands in for the Nokia UI API (which no registry serves): a small replacement built on MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            // Rotation bits are ignored here, while Nokia's applies them.
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // Horizontal flip is TRANS_MIRROR, vertical flip is TRANS_MIRROR_ROT180 and both
                // together are TRANS_ROT180.
                int transform = Sprite.TRANS_NONE;
                if ((manipulation & FLIP_HORIZONTAL) != 0) {
                    transform = Sprite.TRANS_MIRROR;
                }
                if ((manipulation & FLIP_VERTICAL) != 0) {
                    transform = transform == Sprite.TRANS_MIRROR ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR_ROT180;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }

            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format) {
                int[] argb = new int[width * height];
                for (int j = 0; j < height; j++) {
                    for (int i = 0; i < width; i++) {
                        // Each 4-bit channel n becomes the 8-bit n * 17, so 0xF gives 0xFF.
                        int p = pixels[offset + j * scanlength + i];
                        argb[j * width + i] = ((p & 0xF000) << 12 | (p & 0xF00) << 8 | (p & 0xF0) << 4 | p & 0xF) * 17;
                    }
                }
                drawPixels(argb, transparency, 0, width, x, y, width, height, manipulation, TYPE_INT_8888_ARGB);
            }

            // Manipulation and format are ignored, unlike Nokia's, which flips the pixels.
            public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format) {
                // An RGB image is drawn rather than using drawRGB, which the emulator writes
                // straight into the target, ignoring alpha and the clip. drawPanel can pass 0 rows.
                if (height > 0) {
                    int[] argb = new int[width * height];
                    for (int j = 0; j < height; j++) {
                        System.arraycopy(pixels, offset + j * scanlength, argb, j * width, width);
                    }
                    g.drawImage(Image.createRGBImage(argb, width, height, transparency), x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        };
    }
}
