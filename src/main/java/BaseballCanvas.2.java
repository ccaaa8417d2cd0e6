import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BaseballCanvas extends FullCanvas implements Runnable {
    public static int pendingAction;

    public static boolean paused = false;

    public static Object[] resources;

    private static byte[] data;

    public static int selectedIndex2 = -1;

    public static int cursorRow2 = 0;

    public static int ballCount = 0;

    public static int exitCode = 0;

    public static int[][] levelTables = new int[15][];

    public static int spriteCount;

    public static int savedFrame = 0;

    public static int ammoCount = 0;

    public static int pageIndex = 0;

    public static int cursorRow3 = 0;

    public static int coinCount2 = 0;

    public static short[][] ditherMasks = null;

    public static int frameTimer;

    public static int bonusPoints;

    public static int animFrame2;

    public static int attempts;

    public static int errorCount;

    private static int fontBank;

    public static Graphics screenGraphics;

    public static DirectGraphics directGraphics;

    public static Image backgroundImage;

    public static int dialogStep;

    public static int delayCounter;

    public static int cachedState = -1;

    public static byte[][][] levelTiles;

    public static Image menuImage;

    public static Image iconImage;

    public static int cachedX;

    public static int bonus;

    public static int cachedColumn;

    public static int cachedRow;

    public static int camX;

    public static int camY;

    public static int cursorRow;

    public static int fadeLevel = 0;

    public static int dialogIndex = 0;

    public static int hitCount = 0;

    public static int hintCount = 0;

    public static int hudAlpha = 0;

    public static int bossPhase = 0;

    public static int bossHp = 0;

    public static int bonus2 = 0;

    public static int coinCount = 0;

    public static int comboCount = 0;

    public static int tileRowOffset = 0;

    public static int colCursor = 0;

    public static int pauseTicks = 0;

    public static int speedValue = 0;

    public static int costValue = 0;

    public static int columnPos = 0;

    public static int lives = 0;

    public static int levelXp = 0;

    public static int gameState;

    public static int animationTick;

    public static byte[] animationData;

    public static boolean soundEnabled = true;

    public static int[] damageTable;

    public static Graphics screenGraphics2;

    // Builds checkerboard masks of 4x4, 6x6 and 8x8 pixels; the last row of each stays 0.
    public static final void initDitherMasks() {
        ditherMasks = new short[3][];
        ditherMasks[0] = new short[16];
        ditherMasks[1] = new short[36];
        ditherMasks[2] = new short[64];
        for (int layer = 0; layer < 3; layer++) {
            // Sizes are 4, 6 and 8. Cells where row and column parity match get 0, the others -1.
            int size = 4 + (layer << 1);
            for (int row = 0; row < size - 1; row++)
                for (int col = 0; col < size; col++)
                    ditherMasks[layer][row * size + col] = ((row % 2) == (col % 2)) ? ((short) 0) : ((short) -1);

        }
    }

    public static final void drawSprites(Graphics graphics, DirectGraphics direct) {
        for (int index = 0; index < spriteCount; index++) {
            // With no Graphics, sprites are only updated, not drawn.
            if (graphics == null) {
                updateSprite(levelTables[index]);
            } else {
                if (levelTables[index][5] == 5 && soundEnabled && gameState != 5 && Match.activePlay.phase >= 1
                        && Match.activePlay.phase <= 4) {
                    // Draws the recorded trail (size, x, y triples) with the sprite's state swapped out, then restores it.
                    cursorRow3 = levelTables[index][6];
                    pageIndex = levelTables[index][7];
                    ammoCount = levelTables[index][9];
                    savedFrame = levelTables[index][11];
                    int pos;
                    int steps;
                    // Until the trail has wrapped once, draw from its start, one triple per 4
                    // ticks. After that, draw 7 triples starting at trailTick modulo the length.
                    if (Match.trailTick < Match.trail.length) {
                        pos = 0;
                        steps = Match.trailTick >> 2;
                    } else {
                        pos = Match.trailTick % Match.trail.length;
                        steps = 7;
                    }
                    coinCount2 = 0;
                    for (; steps > 0; steps--) {
                        // Wrapping is checked only at triple starts, so the trail length must be a
                        // multiple of 3.
                        if (pos == Match.trail.length)
                            pos = 0;

                        coinCount2 = Match.trail[pos++];
                        // Each point is centred on the recorded position and made screen-relative.
                        // For example, size 8 at (100, 50) with the camera at 0,0 is drawn at (96,
                        // 46).
                        levelTables[index][6] = (short) (Match.trail[pos++] - camX - (coinCount2 >> 1));
                        levelTables[index][7] = (short) (Match.trail[pos++] - camY - (coinCount2 >> 1));
                        levelTables[index][11] = 0;
                        if (levelTables[index][9] == 0) {
                            drawAnimation(levelTables[index], Sprite.getRectValue(levelTables[index][5], levelTables[index][9], levelTables[index][11]), graphics, direct);
                        } else {
                            // Sizes above 8 use the 8 px mask, sizes above 6 use the 6 px mask,
                            // and the rest use 4 px. (size - 4) / 2 selects mask 0, 1 or 2.
                            int size = 4;
                            if (coinCount2 > 8)
                                size = 8;
                            else
                                if (coinCount2 > 6)
                                    size = 6;

                            graphics.setClip(0, 0, 176, 208);
                            // In 4444 ARGB format, mask value 0 is fully transparent and -1 is
                            // opaque white, which gives a dithered square.
                            direct.drawPixels(ditherMasks[(size - 4) / 2], true, 0, size, levelTables[index][6], levelTables[index][7], size, size, 0, 4444);
                        }
                    }
                    // Restore the real position and animation so the normal draw below is
                    // unaffected by the trail.
                    levelTables[index][6] = cursorRow3;
                    levelTables[index][7] = pageIndex;
                    levelTables[index][9] = ammoCount;
                    levelTables[index][11] = savedFrame;
                }
                drawAnimation(levelTables[index], Sprite.getRectValue(levelTables[index][5], levelTables[index][9], levelTables[index][11]), graphics, direct);
                // The outline follows the camera vertically only; x is fixed on screen.
                if (levelTables[index][5] == 0 && gameState != 21) {
                    graphics.setClip(0, 0, 176, 208);
                    graphics.setColor(0);
                    graphics.drawRoundRect(70, 125 - camY, 41, 52, 5, 5);
                }
            }
        }
    }

    public static final void updateAndDrawSprite(int[] sprite, Graphics graphics, DirectGraphics direct) {
        updateSprite(sprite);
        drawAnimation(sprite, Sprite.getRectValue(sprite[5], sprite[9], sprite[11]), graphics, direct);
    }

    public static final void drawSpriteState(int[] sprite, Graphics graphics, DirectGraphics direct) {
        drawAnimation(sprite, Sprite.getRectValue(sprite[5], sprite[9], sprite[11]), graphics, direct);
    }

    public static final void setSpriteBounds(int[] sprite, int v0, int v1, int v2, int v3) {
        sprite[0] = v0;
        sprite[1] = v1;
        sprite[2] = v2;
        sprite[3] = v3;
    }

    public static final void releaseSprite(int[] sprite) {
        if (sprite != null)
            Sprite.unload(sprite[5]);

    }

    // Maps a character to its frame in the bitmap font; 99 means no glyph.
    public static final int charToFontIndex(int ch) {
        if (ch >= 'A' && ch <= 'Z')
            return ch - 'A';

        if (ch >= 'a' && ch <= 'z')
            return ch - 'a';

        if (ch >= '0' && ch <= '9')
            return ch - '0' + 26;

        if (ch == '\'')
            return 43;

        if (ch == '.')
            return 39;

        if (ch == '-')
            return 44;

        if (ch == ':')
            return 47;

        if (ch == '?')
            return 49;

        if (ch == '@')
            return 51;

        if (ch == '!')
            return 50;

        if (ch == '#')
            return 54;

        if (ch == '*')
            return 55;

        if (ch == '\"')
            return 42;

        if (ch == '$')
            return 36;

        if (ch == '&')
            return 52;

        if (ch == '+')
            return 45;

        if (ch == ',')
            return 40;

        if (ch == '/')
            return 41;

        if (ch == ':')
            return 48;

        if (ch == '<')
            return 56;

        if (ch == '=')
            return 46;

        if (ch == '(')
            return 37;

        if (ch == ')')
            return 38;

        return 99;
    }

    public final void loadCommonResources() {
        // Resources 6, 43, 7 and 44 are marked only around the sprite load and animation setup.
        // Afterwards they are unmarked and loadAllResources runs again.
        markResourceUsed(6);
        markResourceUsed(43);
        markResourceUsed(7);
        markResourceUsed(44);
        loadAllResources();
        Sprite.load((byte[]) resources[6], 43, -1);
        damageTable = createLoopingAnimState(7, 44);
        markResourceUnused(43);
        markResourceUnused(6);
        markResourceUnused(44);
        markResourceUnused(7);
        loadAllResources();
        // Leaves the text metrics at their defaults: spacing 0, blank width 2, line height 11.
        resetFontMetrics();
    }

    // Returns the next '|'-separated token of text, or null when done; the scan position is kept in static fields.
    public static final String nextToken(String text) {
        // attempts == 0 restarts the scan. errorCount holds the start of the next token, or -1
        // after the last one.
        if (attempts == 0)
            errorCount = 0;

        if (errorCount == -1)
            return null;

        boolean hasDelim = false;
        // Byte positions are used as String indices, so text must encode to one byte per
        // character.
        byte[] bytes = text.getBytes();
        for (attempts = errorCount; attempts < bytes.length; attempts++) {
            if (bytes[attempts] == '|') {
                hasDelim = true;
                break;
            }
        }
        String token;
        if (hasDelim) {
            // A '|' at position 0 yields an empty token with attempts still 0. The increment keeps
            // the next call from treating attempts == 0 as a restart and looping on the same
            // token.
            if (attempts - errorCount == 0) {
                token = "";
                errorCount = attempts + 1;
                attempts++;
            } else {
                token = text.substring(errorCount, attempts);
                errorCount = attempts + 1;
            }
        } else {
            token = text.substring(errorCount, bytes.length);
            errorCount = -1;
        }
        return token;
    }

    public static final int countTokens(String text) {
        // Separators plus one, so text without '|' counts as one line.
        int tokens = 1;
        for (int i = text.length() - 1; i >= 0; i--) {
            if (text.charAt(i) == '|')
                tokens++;

        }
        return tokens;
    }

    public static final int drawWrappedText(String text, int x, int y, int font, int align, boolean centered) {
        if (text == "")
            return 0;

        int lines = 0;
        // Resets nextToken's static scan state for this text.
        attempts = 0;
        String token;
        if (centered)
            y -= (countTokens(text) * animFrame2) >> 1;

        while ((token = nextToken(text)) != null) {
            drawText(token, x, y, font, align, screenGraphics2);
            y += animFrame2;
            lines++;
        } 
        return lines;
    }

    // '^' and '~' switch the font bank, '|' starts a new line.
    public static final void drawText(String text, int x, int y, int font, int align, Graphics graphics) {
        if (text == "")
            return;

        int penX = 0;
        int penY = 0;
        byte[] bytes = text.getBytes();
        // Set before measureText, because measureText starts from fontBank. A '~' or '^' switch
        // stays in effect after the call.
        fontBank = font;
        // align 1 centres the text on x, 2 right-aligns it, any other value left-aligns it.
        if (align == 1)
            x -= measureText(text) >> 1;
        else
            if (align == 2)
                x -= measureText(text);


        for (int index = 0; index < bytes.length; index++)
            switch (bytes[index]) {
                case '|' :
                    penX = 0;
                    penY += animFrame2;
                    break;
                
                case '~' :
                    fontBank = 2;
                    break;
                
                case '^' :
                    fontBank = 19;
                    break;
                
                default :
                    int i = charToFontIndex(bytes[index]);
                    if (i != 99) {
                        graphics.setClip(x + penX, y + penY + 0, Sprite.getWidth(fontBank, i), Sprite.getHeight(fontBank, i));
                        graphics.drawImage(Sprite.sprites[fontBank].image, x + penX - Sprite.getOffsetX(fontBank, i), y + penY + 0 - Sprite.getOffsetY(fontBank, i), Graphics.LEFT | Graphics.TOP);
                        // Each glyph advances by its width plus spacing (frameTimer). Characters
                        // with no glyph advance by the blank width (bonusPoints).
                        penX = (penX + Sprite.getWidth(fontBank, i)) + frameTimer;
                    } else
                        penX += bonusPoints;

                    break;
            }

        screenGraphics2.setClip(0, 0, 176, 208);
    }

    public static final int measureText(String text) {
        int width = 0;
        int maxWidth = 0;
        int font = fontBank;
        byte[] bytes = text.getBytes();
        for (int index = 0; index < bytes.length; index++)
            switch (bytes[index]) {
                case '~' :
                    font = 2;
                    break;
                
                case '^' :
                    font = 19;
                    break;
                
                case '|' :
                    if (width > maxWidth)
                        maxWidth = width;

                    width = 0;
                    break;
                
                default :
                    int i = charToFontIndex(bytes[index]);
                    if (i != 99) {
                        width += Sprite.getWidth(font, i);
                        // Unlike drawText, spacing is not added after the last byte. The result is
                        // the widest '|'-separated line.
                        if (index < bytes.length - 1)
                            width += frameTimer;

                    } else
                        width += bonusPoints;

                    break;
            }

        if (width > maxWidth)
            maxWidth = width;

        return maxWidth;
    }

    // Word-wraps text into justified lines; '\' forces a line break. Lines before linesPerPage are skipped.
    private static int layoutWrappedText(String text, int x, int y, int maxWidth, int height, int linesPerPage, boolean centered) {
        String lineText = "";
        String flat;
        int alignX;
        int bottom = y + height;
        int lineCount = 0;
        int lineWidth = 0;
        int breaks = 0;
        int wordsInLine = 0;
        int markers = 0;
        if (text.length() == 0)
            return 0;

        byte[] bytes = text.getBytes();
        // Count an upper bound on spans. Each space or '|' ends at most one word, and a '\' can
        // end a word and add a break. '|' becomes a plain space here, not a line break.
        for (int i = bytes.length - 1; i >= 0; i--)
            if (bytes[i] == '|') {
                bytes[i] = ' ';
                markers++;
            } else
                if (bytes[i] == ' ')
                    markers++;
                else
                    if (bytes[i] == '\\')
                        markers += 2;



        if (bytes[bytes.length - 1] != ' ')
            markers++;

        flat = new String(bytes);
        if (markers == 0)
            return 0;

        // Each span holds start, end and pixel width; a start of -1 marks a forced break.
        int[] spans = new int[markers * 3];
        boolean inWord = false;
        int idx = 0;
        int spanCount = 0;
        for (int pos = 0; pos < bytes.length; pos++)
            if ((bytes[pos] == ' ') || (bytes[pos] == '\\')) {
                if (inWord) {
                    spans[idx + 1] = pos - 1;
                    idx += 3;
                    spanCount++;
                    inWord = false;
                }
                if (bytes[pos] == '\\') {
                    spans[idx] = -1;
                    idx += 3;
                    spanCount++;
                }
            } else
                if (!inWord) {
                    spans[idx] = pos;
                    inWord = true;
                }


        if (inWord) {
            spans[idx + 1] = bytes.length - 1;
            spanCount++;
        }
        for (int k = 0; k < spanCount; k++) {
            int base = k * 3;
            int width = 0;
            if (spans[base] != -1) {
                for (int p = spans[base]; p <= spans[base + 1]; p++)
                    switch (bytes[p]) {
                        case '~' :
                            fontBank = 2;
                            break;
                        
                        case '^' :
                            fontBank = 19;
                            break;
                        
                        default :
                            int i = charToFontIndex(bytes[p]);
                            if (i != 99) {
                                width += Sprite.getWidth(fontBank, i);
                                width += 0;
                            } else
                                width += 0;

                            break;
                    }

            }
            spans[base + 2] = width;
        }
        for (int k = 0; k < spanCount; k++) {
            int base = k * 3;
            if (spans[base] == -1) {
                breaks++;
                // Setting the width past maxWidth makes the next word fail the fit test, which
                // flushes the line. breaks counts consecutive forced breaks so the extra ones
                // become blank lines.
                lineWidth = maxWidth + 1;
            } else {
                // Two pixels are reserved per word gap. Word widths are glyph widths only, and
                // unknown characters count as 0.
                if (((lineWidth + ((wordsInLine + 1) << 1)) + spans[base + 2]) < maxWidth) {
                    lineWidth += spans[base + 2];
                    String separated;
                    if (wordsInLine > 0)
                        separated = new StringBuffer().append(lineText).append(" ").toString();
                    else
                        separated = "";

                    lineText = new StringBuffer().append(separated).append(flat.substring(spans[base], spans[base + 1] + 1)).toString();
                    wordsInLine++;
                } else {
                    // Lines before linesPerPage are counted but not drawn, and y does not advance
                    // for them. Drawing happens only when centered is true; otherwise lines are
                    // just counted.
                    if (lineCount >= linesPerPage) {
                        // A line with no words drawn: the current word is drawn alone with default
                        // metrics and is consumed.
                        if (wordsInLine == 0) {
                            resetFontMetrics();
                            if (centered)
                                drawText(flat.substring(spans[base], spans[base + 1] + 1), x, y, 2, 0, screenGraphics2);

                        } else {
                            alignX = 2;
                            if (wordsInLine > 1) {
                                // Justify by widening the blank width. For example, 4 words
                                // totalling 120 px with maxWidth 150 give gaps of 10. A line ended
                                // by a forced break has lineWidth above maxWidth, so its gap falls
                                // to the minimum of 2.
                                alignX = (maxWidth - lineWidth) / (wordsInLine - 1);
                                if (alignX < 2)
                                    alignX = 2;

                            }
                            setFontMetrics(0, alignX, 11);
                            if (centered)
                                drawText(lineText, x, y, 2, 0, screenGraphics2);

                            // Retry the word that did not fit as the first word of the next line.
                            k--;
                        }
                        for (; breaks > 1; breaks--)
                            y += 11;

                        y += 11;
                        // Stop once the next line, taken as 9 px tall, would reach bottom. The
                        // return value counts the lines laid out so far.
                        if ((y + 9) >= bottom) {
                            resetFontMetrics();
                            return lineCount + 1;
                        }
                    } else
                        k--;

                    breaks = 0;
                    lineWidth = 0;
                    wordsInLine = 0;
                    lineCount++;
                }
            }
        }
        // The last line is not justified; it is drawn with default metrics.
        if (lineWidth > 0) {
            resetFontMetrics();
            if (centered)
                drawText(lineText, x, y, 2, 0, screenGraphics2);

        }
        return lineCount + 1;
    }

    public static final void setFontMetrics(int spacing, int blankWidth, int lineHeight) {
        frameTimer = spacing;
        bonusPoints = blankWidth;
        animFrame2 = lineHeight;
    }

    public static final void resetFontMetrics() {
        frameTimer = 0;
        bonusPoints = 2;
        animFrame2 = 11;
    }

    // Reads a nested byte or short array; the lengths of each level come from a shared header block.
    public static final Object readArray(InputStream stream, char type, int dims, byte[] buf, int offset) {
        try {
            byte[] raw;
            Object result = null;
            // The header is a count byte followed by count 2-byte lengths. It is read only at the
            // top call. Nested calls reuse it, and any level whose offset passes its end reads a
            // fresh header from the stream.
            if ((buf == null) || (offset >= buf.length)) {
                int count = stream.read();
                buf = new byte[2 * count];
                stream.read(buf, 0, 2 * count);
                offset = 0;
            }
            int length = readUnsignedShort(buf, offset);
            if (dims > 1) {
                Object[] objs;
                if (type == 'B')
                    if (dims == 3)
                        objs = ((byte[][][]) (new byte[length][][]));
                    else
                        objs = ((byte[][]) (new byte[length][]));



                else
                    objs = ((short[][]) (new short[length][]));

                for (int i = 0; i < length; i++)
                    objs[i] = readArray(stream, type, dims - 1, buf, offset + 2);

                return objs;
            }
            raw = new byte[length];
            stream.read(raw);
            switch (type) {
                case 'B' :
                    result = raw;
                    break;
                
                case 'S' :
                    // For 'S' the stored length is in bytes, so it must be even. Each pair of
                    // bytes becomes one short.
                    short[] shorts = new short[length >> 1];
                    for (int i = 0; i < length; i += 2)
                        shorts[i >> 1] = ((short) (readUnsignedShort(raw, i)));

                    result = shorts;
                    break;
            }
            return result;
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves through rethrow.
            throw rethrow(thrown);
        }
    }

    private static void loadTerrain() {
        InputStream stream = ((Object) (GameloftBaseball2005.game)).getClass().getResourceAsStream("/terrain.mda");
        try {
            levelTiles = ((byte[][][]) (readArray(stream, 'B', 3, null, 0)));
            stream.close();
        } catch (IOException e) {
        }
        loadTileImages();
    }

    private static void clampScroll(int newX, int newY) {
        camX = Math.max(newX, 0);
        camY = Math.max(newY, 0);
        // The camera stays within the 924 x 1020 px map minus the 176 x 208 screen, so the
        // maximums are 748 and 812.
        camX = Math.min(camX, 77 * 12 - 176);
        camY = Math.min(camY, 85 * 12 - 208);
    }

    public static final int getTerrainTile(int layer, int col, int row) {
        // Outside the 77 x 85 tile map the result is 255. Layer 1 keeps all 8 bits. Other layers
        // drop bit 7, the mirror flag.
        if ((col < 0) || (row < 0) || (col >= (77)) || (row >= (85)))
            return 255;

        if (layer == 1)
            return levelTiles[layer][row][col] & 255;

        return levelTiles[layer][row][col] & 127;
    }

    // The map is cached in a wrapping off-screen buffer; only newly exposed tile rows and columns are redrawn.
    private static void drawScrollingMap(Graphics graphics, DirectGraphics direct, int width, int height) {
        // Snap the camera to tile boundaries. For example, camX 30 gives 24. The cached window
        // then covers 16 columns (24 to 204, 192 px) and 19 rows (228 px), which is the span of
        // the wrapping buffer.
        fadeLevel = camX / 12 * 12;
        dialogIndex = camY / 12 * 12;
        hitCount = (fadeLevel + dialogStep) - 12 - 12;
        hintCount = (dialogIndex + delayCounter) - 12 - 12;
        // Near the right or bottom map edge the last cached tile would lie past the map, so the
        // window moves back one tile. For example, camX 748 snaps to 744, and 744 + 180 = 924
        // reaches 77 * 12, so the window uses 732..912.
        if (hitCount >= (77 * 12)) {
            fadeLevel -= 12;
            hitCount -= 12;
        }
        if (hintCount >= (85 * 12)) {
            dialogIndex -= 12;
            hintCount -= 12;
        }
        // Redraw the whole window when the cache is invalid (cachedX is -1 after loadTileImages,
        // or cachedState is nonzero). Also redraw it when the window jumped further than the
        // buffer span, because then no cached tile can be reused.
        if ((cachedState != 0) || (cachedX < 0) || (Math.abs(fadeLevel - cachedX) > (dialogStep - 12)) || (Math.abs(dialogIndex - bonus) > (delayCounter - 12))) {
            drawTileRange(fadeLevel, dialogIndex, hitCount, hintCount);
            cachedX = fadeLevel;
            bonus = dialogIndex;
            cachedColumn = hitCount;
            cachedRow = hintCount;
            cachedState = 0;
        } else {
            // Columns are updated before rows, and only the newly exposed columns are drawn.
            // Moving right draws from the old last column + 12 to the new last column. Moving left
            // draws from the new first column to the old first column - 12. Both use the new row
            // range.
            if (cachedX != fadeLevel) {
                if (cachedX < fadeLevel) {
                    hudAlpha = cachedColumn + 12;
                    bossPhase = hitCount;
                } else {
                    hudAlpha = fadeLevel;
                    bossPhase = cachedX - 12;
                }
                drawTileRange(hudAlpha, dialogIndex, bossPhase, hintCount);
                cachedX = fadeLevel;
                cachedColumn = hitCount;
            }
            // This uses the column range already updated above, so any corner exposed by a
            // diagonal move is drawn here.
            if (bonus != dialogIndex) {
                if (bonus < dialogIndex) {
                    hudAlpha = cachedRow + 12;
                    bossPhase = hintCount;
                } else {
                    hudAlpha = dialogIndex;
                    bossPhase = bonus - 12;
                }
                drawTileRange(fadeLevel, hudAlpha, hitCount, bossPhase);
                bonus = dialogIndex;
                cachedRow = hintCount;
            }
        }
        // Find where the screen's edges fall inside the wrapping buffer. When the right edge's
        // position is not past the left edge's, the view wraps and must be split. This only works
        // while width <= 192 and height <= 228.
        bossHp = camX % (dialogStep - 12);
        bonus2 = camY % (delayCounter - 12);
        coinCount = (camX + width) % (dialogStep - 12);
        comboCount = (camY + height) % (delayCounter - 12);
        // Draw one, two or four pieces depending on which axes wrap. A wrapped piece of size 0
        // (edge exactly on 192 or 228) just draws nothing.
        if (coinCount > bossHp) {
            if (comboCount > bonus2)
                drawMapRegion(graphics, bossHp, bonus2, width, height, 0, 0);
            else {
                drawMapRegion(graphics, bossHp, bonus2, width, height - comboCount, 0, 0);
                drawMapRegion(graphics, bossHp, 0, width, comboCount, 0, height - comboCount);
            }
        } else
            if (comboCount > bonus2) {
                drawMapRegion(graphics, bossHp, bonus2, width - coinCount, height, 0, 0);
                drawMapRegion(graphics, 0, bonus2, coinCount, height, width - coinCount, 0);
            } else {
                drawMapRegion(graphics, bossHp, bonus2, width - coinCount, height - comboCount, 0, 0);
                drawMapRegion(graphics, bossHp, 0, width - coinCount, comboCount, 0, height - comboCount);
                drawMapRegion(graphics, 0, bonus2, coinCount, height - comboCount, width - coinCount, 0);
                drawMapRegion(graphics, 0, 0, coinCount, comboCount, width - coinCount, height - comboCount);
            }

        screenGraphics2.setClip(0, 0, 176, 208);
    }

    private static void drawMapRegion(Graphics graphics, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        graphics.setClip(dstX, dstY, w, h);
        // In game state 8 the map is drawn only into the lower half of the screen.
        if (gameState == 8)
            graphics.clipRect(0, 208 / 2, 176, 208 / 2);

        graphics.drawImage(backgroundImage, dstX - srcX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
    }

    private static void drawTileRange(int startX, int startY, int endX, int endY) {
        // The buffer position is the map pixel modulo the wrap span, and it wraps back to 0 at 192
        // horizontally and 228 vertically. Map tile indexes advance without wrapping. Both ends of
        // the range are inclusive.
        tileRowOffset = startY % (delayCounter - 12);
        pauseTicks = startX % (dialogStep - 12);
        colCursor = 0;
        speedValue = 0;
        costValue = startY / 12;
        for (lives = startY; lives <= endY; lives += 12) {
            colCursor = pauseTicks;
            speedValue = startX / 12;
            columnPos = startX;
            while (columnPos <= endX) {
                drawTile(speedValue++, costValue, screenGraphics, colCursor, tileRowOffset);
                colCursor += 12;
                if (colCursor >= (dialogStep - 12))
                    colCursor = 0;

                columnPos += 12;
            } 
            costValue++;
            tileRowOffset += 12;
            if (tileRowOffset >= (delayCounter - 12))
                tileRowOffset = 0;

        }
    }

    // Bit 7 of a tile selects the mirrored tile strip.
    private static void drawTile(int col, int row, Graphics graphics, int x, int y) {
        levelXp = levelTiles[0][row][col] & 127;
        graphics.setClip(x, y, 12, 12);
        // The low 7 bits are the tile index. In the mirrored strip, tile n sits at column
        // cursorRow - 1 - n. For example, with 20 tiles, tile 3 is at column 16.
        if (((levelTiles[0][row][col] & 128) >> 7) != 0)
            graphics.drawImage(iconImage, x - ((cursorRow - 1) - levelXp) * 12, y, Graphics.LEFT | Graphics.TOP);
        else
            graphics.drawImage(menuImage, x - (levelXp * 12), y, Graphics.LEFT | Graphics.TOP);

    }

    private static void loadTileImages() {
        try {
            menuImage = Image.createImage("/99");
            iconImage = Image.createImage(menuImage.getWidth(), menuImage.getHeight());
            DirectGraphics g = DirectUtils.getDirectGraphics(iconImage.getGraphics());
            // 8192 is DirectGraphics.FLIP_HORIZONTAL, so iconImage holds the tile strip mirrored
            // as a whole.
            g.drawImage(menuImage, 0, 0, 0, 8192);
            // Number of 12 px tiles in the strip. This is needed to locate tiles in the mirrored
            // copy.
            cursorRow = menuImage.getWidth() / 12;
        } catch (Exception e) {
        }
        // The buffer is one tile larger (204 x 240) than the 192 x 228 span that drawTileRange and
        // drawScrollingMap wrap on.
        dialogStep = 192;
        delayCounter = 228;
        dialogStep += 12;
        delayCounter += 12;
        backgroundImage = Image.createImage(dialogStep, delayCounter);
        screenGraphics = backgroundImage.getGraphics();
        directGraphics = DirectUtils.getDirectGraphics(screenGraphics);
        // -1 forces a full redraw on the next drawScrollingMap.
        cachedX = -1;
        bonus = -1;
    }

    public final void applySpriteData(int index, int first, int second) {
        Sprite.load((byte[]) resources[index], first, second);
    }

}
