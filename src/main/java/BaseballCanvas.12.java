import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class BaseballCanvas extends FullCanvas implements Runnable {

    public static int status;
    public static Object[] resources;
    public static int pendingIndex = -1;
    private static Player[] players = new Player[17];
    public static int tally = 0;
    public static int phase = 0;
    public static int stage = 0;
    public static int step = 0;
    public static int cycle = 0;
    public static int total;
    public static int amount = 0;
    public static int marker = 0;
    public static int level;
    public static int depth;
    public static boolean canContinue = false;
    public static int animTick;
    public static int[] menuCursor = new int[2];
    public static int gameMode;
    public static boolean needsRedraw;
    public static byte[] sideSelect = new byte[2];
    public static byte[] cardValues;
    public static byte[][] lineupOrder;
    public static byte[][] batterData;
    public static byte[][] benchOrder;
    public static byte[] activeUnits;
    public static int dataIndex;
    public static int awaySide;
    public static byte[] keyMap = {4, 22};
    public static int hitPoints;
    public static int cardGroup;
    public static int animSpan;
    public static int origin;
    public static int target;
    public static int range;
    public static int limit;
    public static int span;
    public static int[][] pathSegments;
    public static int weight;
    public static int count = 0;
    public static int position;
    public static int extent;
    public static int threshold;
    public static int cellCount;
    public static int prevKeys;
    public static int pressedKeys;
    public static int[] shadePixels;
    public static int measure;
    public static String[] menuLabels2;
    public static String[][] menuLabels;
    public static String statusText;
    public static byte[] menuSelections;
    public static byte[][] eventFrames;
    public static boolean isEventSkipped;
    public static Image[] eventImages;
    public static int dealerScore;
    public static int[] eventX;
    public static int batterY;
    public static byte[] headerBytes;
    public static short[] columnScores;
    public static Graphics screenGraphics2;
    public static DirectGraphics directGraphics2;
    public static Random random;
    public static byte backKey;
    public static byte screenState;
    public static short[] backgroundPixels2;

    /**
     * Builds the four option rows. The stored settings are mapped back to the row indexes so the
     * menu opens on the current values.
     */
    public final void initOptions()
    {
        menuLabels2 = new String[4];
        menuLabels = new String[4][];
        menuSelections = new byte[4];
        statusText = lookupString(3342338);
        loadMenuLabels(0, 3342339, 3342340, 3342341);
        menuSelections[0] = (byte)dataIndex;
        loadMenuLabels(1, 3080193, 3080194, 3080197);
        menuSelections[1] = (byte)hitPoints;
        loadMenuLabels(2, 3342344, 3342345, 3342348);
        applyTeamDefault(2);
        loadMenuLabels(3, 3342349, 3342350, 3342353);
        // Only these two animSpan values restore choices 0 and 1. Any other value, including an
        // unset one, shows choice 2.
        if(animSpan == 9879290)
        {
            menuSelections[3] = 0;
        } else
        if(animSpan == 10903636)
        {
            menuSelections[3] = 1;
        } else
        {
            menuSelections[3] = 2;
        }
        // Clearing needsRedraw makes the next frame repaint the whole screen. Every screen change
        // in this class relies on this.
        needsRedraw = false;
        menuCursor[0] = 0;
        screenState = 8;
    }

    public final void handleMenuInput()
    {
        if(!needsRedraw)
        {
            beginScreen(0x10001, 27);
        }
        drawChoiceMenu(18, 104, 140, 12, true, true, null);
        adjustOptionValue();
        // Masking with ~prevKeys makes this fire only on the frame a key goes down, not while it
        // is held.
        if((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            playSound(5, false);
            applyOptions();
            return;
        }
        if((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            // Frees the menu strings before leaving, so this screen must be rebuilt by initOptions
            // before it is shown again.
            releaseResources();
            setState(2, 1, -1);
        }
    }

    public final void applyOptions()
    {
        dataIndex = menuSelections[0];
        // awaySide is always the opposite side: dataIndex 1 gives 0, and any other value gives 1.
        awaySide = dataIndex == 1 ? 0 : 1;
        hitPoints = menuSelections[1];
        // hitPoints 1 and 2 share cardGroup 0. A value outside 0 to 3 leaves cardGroup unchanged.
        switch(hitPoints)
        {
        case 0:
            cardGroup = 1;
            break;

        case 1:
        case 2:
            cardGroup = 0;
            break;

        case 3:
            cardGroup = 2;
            break;

        default:
            break;
        }
        // Only the first character of the chosen label is parsed. The label must start with a
        // digit or parseInt throws, and a label starting "12" yields 1.
        cellCount = Integer.parseInt(menuLabels[2][menuSelections[2]].substring(0, 1));
        // Choices 0 to 2 are passed through unchanged. Anything higher becomes -1.
        if(menuSelections[3] <= 2)
        {
            setSkyColors(menuSelections[3]);
        } else
        {
            setSkyColors(-1);
        }
        needsRedraw = false;
        screenState = 9;
    }

    public static final void loadUniformScreen()
    {
        // Each of the 30 teams takes 5 consecutive bytes from resources[60], so that entry must
        // hold at least 150 bytes.
        int frameIndex = 0;
        eventFrames = new byte[30][5];
        byte[] frameData = (byte[])resources[60];
        statusText = lookupString(3342355);
        // State 19 picks one team only; every other state picks two.
        if(screenState == 19)
        {
            menuSelections = new byte[1];
        } else
        {
            menuSelections = new byte[2];
        }
        menuLabels2 = new String[] {
            "^" + lookupString(3342340), "^" + lookupString(3342341)
        };
        menuLabels = new String[1][30];
        for(byte team = 0; team < 30; team++)
        {
            menuLabels[0][team] = lookupString(3866624 + team);
            for(int k = 0; k < 5; k++)
            {
                eventFrames[team][k] = frameData[frameIndex++];
            }
        }

        // A keyMap entry of -1 means nothing is stored, so the pick falls back to team 4 (or 22
        // for the second side below).
        if(keyMap[0] == -1)
        {
            menuSelections[0] = 4;
        } else
        {
            menuSelections[0] = keyMap[0];
        }
        sideSelect[0] = cardValues[menuSelections[0]];
        if(gameMode == 0)
        {
            if(keyMap[1] == -1)
            {
                menuSelections[1] = 22;
            } else
            {
                menuSelections[1] = keyMap[1];
            }
            sideSelect[1] = cardValues[menuSelections[1]];
            // The side matching dataIndex gets +1. An odd uniform index is shown as HOME in
            // updateChangeUniform.
            if(dataIndex == 0)
            {
                sideSelect[0]++;
            } else
            {
                sideSelect[1]++;
            }
        }
        pathSegments = new int[2][];
        pathSegments[0] = createAnimState(13, -1, false);
        byte[] spriteData = (byte[])resources[13];
        // the shared sprite header is temporarily switched to load the second team's copy
        spriteData[0] = 18;
        Sprite.loadCached(spriteData, -1, -1, true);
        spriteData[0] = 17;
        pathSegments[1] = newAnimState();
        setAnimationId(pathSegments[1], 18);
        pathSegments[1][12] |= 1;
        // A single picker is centred at x 88, half of the 176-pixel screen. Two pickers sit at 43
        // and 131.
        setAnimPosition(pathSegments[0], menuSelections.length == 1 ? 88 : 43, 100);
        setAnimPosition(pathSegments[1], 131, 100);
        eventX = new int[2];
        // Both scroll offsets start at 216 and cycle through 216 to 228 in the picker.
        eventX[0] = 0xd8;
        eventX[1] = eventX[0];
        menuCursor[0] = 0;
        needsRedraw = false;
        // When the images were loaded on an earlier visit, the loader in updateUniformPicker is
        // skipped, so sprites 17 and 18 are rebound here.
        if(isEventSkipped)
        {
            showImage(152, 27 + sideSelect[0], 17);
            showImage(152, 27 + sideSelect[1], 18);
        }
        screenState = 10;
    }

    public static final void updateUniformPicker()
    {
        // dealerScore counts the 10 loaded images, 0 to 9, one per call. The picker itself only
        // runs once all 10 are in eventImages.
        if(!isEventSkipped)
        {
            // load the uniform images one per frame while showing a progress meter
            canContinue = true;
            beginScreen(-1, 27);
            drawMeter(104, 10, lookupString(3407872), dealerScore);
            if(dealerScore == 0)
            {
                eventImages = new Image[10];
                showImage(152, 27 + sideSelect[0], 17);
                showImage(152, 27 + sideSelect[1], 18);
            }
            eventImages[dealerScore] = loadImage(152, 27 + dealerScore, 0, false);
            try
            {
                // The short sleep between loads yields the thread. An interrupt is ignored.
                Thread.sleep(3L);
            }
            catch(Exception exception) { }
            if(++dealerScore < 10)
            {
                return;
            }
            canContinue = false;
            // Setting isEventSkipped keeps later visits from reloading the images.
            isEventSkipped = true;
            dealerScore = 0;
        }
        if(!needsRedraw)
        {
            beginScreen(0x10001, 27);
            // Two pickers put their text at x 44 and 132, 88 apart. Only the left one draws its
            // bar after the value.
            for(int i = 0; i < menuSelections.length; i++)
            {
                setFontMetrics(0, 2, 11);
                int textX;
                int statX;
                if(menuSelections.length == 1)
                {
                    textX = 88;
                    statX = 42;
                } else
                {
                    textX = 44;
                    statX = 10;
                }
                if(i > 0)
                {
                    textX += 88;
                    statX = 111;
                    drawText("VS", 88, 47, 2, 1, screenGraphics2);
                }
                drawText(menuLabels2[i], textX, 47, 2, 1, screenGraphics2);
                drawStatRows(statX, 128, i, i == 0);
            }

            setFontMetrics(0, 2, 12);
            if(menuSelections.length == 1)
            {
                drawWrappedText(new StringBuffer()
                    .append(lookupString(3342359))
                    .append("|")
                    .append(lookupString(3080219))
                    .append("|")
                    .append(lookupString(3342362))
                    .append("|")
                    .append(lookupString(3080220))
                    .append("|")
                    .append(lookupString(3407873))
                    .append("|")
                    .toString(), 134, 129, 2, 2, false);
            } else
            {
                drawWrappedText(new StringBuffer()
                    .append(lookupString(3342359))
                    .append("|")
                    .append(lookupString(3080219))
                    .append("|")
                    .append(lookupString(3342362))
                    .append("|")
                    .append(lookupString(3080220))
                    .append("|")
                    .append(lookupString(3407873))
                    .append("|")
                    .toString(), 88, 129, 2, 1, false);
            }
            needsRedraw = true;
        }
        // xpos 49 centres a 78-wide map on x 88. With two pickers the maps start at 5 and 93.
        int xpos = menuSelections.length == 1 ? 49 : 5;
        int k = 0;
        while(k < menuSelections.length)
        {
            screenGraphics2.setClip(0, 0, 176, 208);
            if(menuCursor[0] == k)
            {
                // Only the focused picker scrolls. The offset steps 216, 218, … 228, then wraps to
                // 216.
                eventX[k] += 2;
                if(eventX[k] > 228)
                {
                    eventX[k] = 0xd8;
                }
            }
            if(k == 0)
            {
                clampScroll(eventX[k], eventX[k]);
            } else
            {
                // The second map scrolls mirrored, so 216 + (228 - x) runs from 228 down to 216 as
                // x rises.
                clampScroll(0xd8 + (228 - eventX[k]), eventX[k]);
            }
            screenGraphics2.translate(xpos, 59);
            drawScrollingMap(screenGraphics2, directGraphics2, 78, 66);
            // Subtracting the current translation returns to the origin whatever drawScrollingMap
            // left behind.
            screenGraphics2.translate(-screenGraphics2.getTranslateX(), -screenGraphics2.getTranslateY());
            if(menuCursor[0] == k)
            {
                // Math.abs keeps the blink working while animTick is negative, as after it is set
                // to -2. The colour flips every 10 ticks.
                if(Math.abs(animTick % 20) < 10)
                {
                    screenGraphics2.setColor(0xbd0801);
                } else
                {
                    screenGraphics2.setColor(0xc8c8c8);
                }
                drawSprite(pathSegments[k], screenGraphics2, directGraphics2);
            } else
            {
                screenGraphics2.setColor(0xc8c8c8);
                drawAnimation(pathSegments[k], 5, screenGraphics2, directGraphics2);
            }
            screenGraphics2.setClip(0, 0, 176, 208);
            screenGraphics2.drawRect(xpos - 1, 58, 79, 67);
            drawText(menuLabels[0][menuSelections[k]], menuSelections.length == 1 ? 88 : 44 + k * 88, 114, 2, 1, screenGraphics2);
            k++;
            xpos += 88;
        }

        drawScrollingText(menuLabels[0][menuSelections[menuCursor[0]]], menuSelections.length == 1 ? 88 : 44 + menuCursor[0] * 88, 115, 3, 4, 0xffffff, 0xa00201, false, true, true);
        boolean nextPressed = (pressedKeys & ~prevKeys & 0x300280) != 0;
        boolean prevPressed = (pressedKeys & ~prevKeys & 0xc0028) != 0;
        if(nextPressed || prevPressed)
        {
            if(nextPressed)
            {
                // Team choice wraps both ways across all 30 labels, so 29 + 1 gives 0 and 0 - 1
                // gives 29.
                if(++menuSelections[menuCursor[0]] >= menuLabels[0].length)
                {
                    menuSelections[menuCursor[0]] = 0;
                }
            } else
            if(--menuSelections[menuCursor[0]] < 0)
            {
                menuSelections[menuCursor[0]] = (byte)(menuLabels[0].length - 1);
            }
            // The side's uniform is recomputed from the new team, and the home side is re-marked
            // with +1. The sprite is then pointed at the matching loaded image.
            sideSelect[menuCursor[0]] = cardValues[menuSelections[menuCursor[0]]];
            if(dataIndex == menuCursor[0])
            {
                sideSelect[menuCursor[0]]++;
            }
            if(menuCursor[0] == 0)
            {
                Sprite.setImage(17, eventImages[sideSelect[menuCursor[0]]]);
            } else
            {
                Sprite.setImage(18, eventImages[sideSelect[menuCursor[0]]]);
            }
            needsRedraw = false;
            return;
        }
        // In state 20 one confirm finishes, and saveSelection stores only keyMap[0]. Otherwise the
        // first confirm moves to the second picker and the second confirm moves on.
        if((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            playSound(5, false);
            saveSelection();
            if(screenState == 20)
            {
                batterY = keyMap[0];
                if(gameMode == 3)
                {
                    animTick = -2;
                    screenState = 72;
                } else
                {
                    screenState = 21;
                }
            } else
            if(menuCursor[0] == 0)
            {
                menuCursor[0] = 1;
            } else
            {
                gameMode = 0;
                screenState = 73;
            }
            needsRedraw = false;
            return;
        }
        // Back from the second picker only returns focus to the first one. Back from the first
        // saves and leaves.
        if((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            if(menuCursor[0] == 0)
            {
                playSound(6, false);
                saveSelection();
                if(screenState == 20)
                {
                    screenState = 17;
                } else
                {
                    screenState = 7;
                }
            } else
            {
                menuCursor[0] = 0;
            }
            needsRedraw = false;
        }
    }

    public static final void updateChangeUniform()
    {
        if(!needsRedraw)
        {
            beginScreen(0x10001, 27);
            for(int i = 0; i < 2; i++)
            {
                drawText(menuLabels2[i], 43 + i * 88, 47, 2, 1, screenGraphics2);
                drawText(sideSelect[i] % 2 == 0 ? "AWAY" : "HOME", 43 + i * 88, 128, 2, 1, screenGraphics2);
            }
            Sprite.setImage(17, eventImages[sideSelect[0]]);
            Sprite.setImage(18, eventImages[sideSelect[1]]);
            needsRedraw = true;
        }
        // On this screen the right map's offset cycles through 204 to 216.
        eventX[1] += 2;
        if(eventX[1] > 0xd8)
        {
            eventX[1] = 204;
        }
        int i = 0;
        int j = 0;
        while(j < 2)
        {
            screenGraphics2.setClip(0, 0, 176, 208);
            if(j == 0)
            {
                clampScroll(eventX[1], eventX[1]);
            } else
            {
                clampScroll(0xd8 + (228 - eventX[1]), eventX[1]);
            }
            screenGraphics2.translate(5 + i, 59);
            drawScrollingMap(screenGraphics2, directGraphics2, 78, 66);
            screenGraphics2.translate(-screenGraphics2.getTranslateX(), -screenGraphics2.getTranslateY());
            drawSprite(pathSegments[j], screenGraphics2, directGraphics2);
            drawText(menuLabels[0][menuSelections[j]], i + 43, 114, 2, 1, screenGraphics2);
            screenGraphics2.setColor(0xc8c8c8);
            screenGraphics2.setClip(0, 0, 176, 208);
            screenGraphics2.drawRect(4 + i, 58, 79, 67);
            j++;
            i += 88;
        }
        drawText("VS", 88, 47, 2, 1, screenGraphics2);
        drawScrollingText("CHANGE UNIFORM", 88, 159, 4, 4, 0xffffff, 0xa00201, true, true, true);
        drawText("CHANGE UNIFORM", 88, 158, 2, 1, screenGraphics2);
        // This key steps through away/home pairs (side 0, side 1): (A,H), (H,A), (H,H), (A,A),
        // then back to (A,H). The key below walks the same cycle in reverse. Each index only
        // toggles its low bit, so it stays within its team's even/odd pair.
        if((pressedKeys & ~prevKeys & 0x80020) != 0)
        {
            int parity = sideSelect[0] & 1;
            if((sideSelect[1] & 1) == parity)
            {
                if(parity == 0)
                {
                    sideSelect[1]++;
                } else
                {
                    sideSelect[0]--;
                    sideSelect[1]--;
                }
            } else
            if(parity == 0)
            {
                sideSelect[0]++;
                sideSelect[1]--;
            } else
            {
                sideSelect[1]++;
            }
            needsRedraw = false;
            return;
        }
        if((pressedKeys & ~prevKeys & 0x100080) != 0)
        {
            int parity = sideSelect[0] & 1;
            if((sideSelect[1] & 1) == parity)
            {
                if(parity == 0)
                {
                    sideSelect[0]++;
                    sideSelect[1]++;
                } else
                {
                    sideSelect[1]--;
                }
            } else
            if(parity == 0)
            {
                sideSelect[1]--;
            } else
            {
                sideSelect[0]--;
                sideSelect[1]++;
            }
            needsRedraw = false;
            return;
        }
        if((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            playSound(5, false);
            gameMode = 0;
            animTick = 0;
            menuCursor[0] = 0;
            needsRedraw = false;
            screenState = 69;
            return;
        }
        if((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            needsRedraw = false;
            screenState = 10;
            // For non-negative values this clears bit 0, so 7 becomes 6.
            cardValues[0] = (byte)(cardValues[0] / 2 << 1);
            cardValues[1] = (byte)(cardValues[1] / 2 << 1);
        }
    }

    public static final void saveSelection()
    {
        // keyMap keeps the team picks across visits, so loadUniformScreen can restore them.
        keyMap[0] = menuSelections[0];
        if(screenState != 20)
        {
            keyMap[1] = menuSelections[1];
        }
    }

    public static final void drawStatRows(int x, int y, int side, boolean barAfterValue)
    {
        int row = 0;
        // Every team row holds 5 stats, so the row count is the same whatever menuCursor[0] is.
        while(row < eventFrames[menuCursor[0]].length)
        {
            if(barAfterValue)
            {
                drawText(new StringBuffer()
                    .append("")
                    .append(eventFrames[menuSelections[side]][row])
                    .toString(), x, y, 2, 0, screenGraphics2);
                // Fill width is value / 5 * 2, in 2-pixel steps. For example, 73 gives 28. Values
                // 0 to 100 fill 0 to 40, the box's inner width.
                drawBorderedBox(x + 12, y, 41, 8, eventFrames[menuSelections[side]][row] / 5 << 1);
            } else
            {
                drawBorderedBox(x, y, 41, 8, eventFrames[menuSelections[side]][row] / 5 << 1);
                drawText(new StringBuffer()
                    .append("")
                    .append(eventFrames[menuSelections[side]][row])
                    .toString(), x + 41 + 2, y, 2, 0, screenGraphics2);
            }
            row++;
            y += 12;
        }
    }

    public static final void drawBorderedBox(int x, int y, int width, int height, int fillWidth)
    {
        screenGraphics2.setClip(0, 0, 176, 208);
        screenGraphics2.setColor(0xffffff);
        screenGraphics2.drawRect(x, y, width, height);
        // drawRect covers height + 1 rows, so the inner area below the top edge is height - 1 rows
        // tall.
        height--;
        screenGraphics2.setColor(0x666666);
        screenGraphics2.fillRect(x + 1, y + 1, width - 1, height);
        drawStripedBar(x, y, fillWidth, height);
    }

    public static final void drawStripedBar(int x, int y, int width, int height)
    {
        x++;
        y++;
        screenGraphics2.setColor(255);
        // An odd height gives its extra row to the lower stripe. Height 7 splits as 3 over 4.
        screenGraphics2.fillRect(x, y, width, height >> 1);
        screenGraphics2.setColor(0x3399);
        screenGraphics2.fillRect(x, y + (height >> 1), width, (height >> 1) + (height & 1));
    }

    public static final void drawChoiceMenu(int x, int centerY, int width, int rowHeight, boolean showValues, boolean plainPanel, String title)
    {
        // Rows plus 11 pixels of frame. A title adds one more row plus 4, and moves the panel up
        // half a row to keep it centred on centerY.
        int height = menuLabels2.length * rowHeight + 11;
        int top = centerY - (height >> 1);
        if(!needsRedraw)
        {
            String labels = "";
            String values = "";
            for(int k = 0; k < menuLabels2.length; k++)
            {
                if(showValues)
                {
                    values = new StringBuffer()
                        .append(values)
                        .append(menuLabels[k][menuSelections[k]])
                        .append("|")
                        .toString();
                }
                labels = new StringBuffer()
                    .append(labels)
                    .append(menuLabels2[k])
                    .append("|")
                    .toString();
            }

            if(title != null)
            {
                height += rowHeight + 4;
                top -= rowHeight >> 1;
            }
            setFontMetrics(0, 2, rowHeight);
            if(plainPanel)
            {
                drawPanel(x, top, width, height);
            } else
            {
                drawFramedPanel(x, top, width, height, 0x999999, 0, true, rowHeight + 2, true, title);
            }
            if(title != null)
            {
                top += rowHeight + 3;
            }
            top += 4;
            drawSelectionBar(x, top + menuCursor[0] * rowHeight, width, rowHeight + 1);
            if(showValues)
            {
                drawText(labels, x + 4, top + 3, 2, 0, screenGraphics2);
                // Screen state 4 uses a wider label column, placing values at x + 103 instead of x
                // + 83.
                drawText(values, x + 3 + (screenState == 4 ? 100 : 80), top + 3, 2, 0, screenGraphics2);
            } else
            {
                drawWrappedText(labels, 88, top + 3, 2, 1, false);
            }
            needsRedraw = true;
        } else
        if(showValues && title != null)
        {
            top += (rowHeight >> 1) + 8;
        } else
        {
            top += 4;
        }
        if(showValues)
        {
            drawScrollingText(menuLabels[menuCursor[0]][menuSelections[menuCursor[0]]], x + 3 + (screenState == 4 ? 100 : 80), top + 4 + menuCursor[0] * rowHeight, 4, 4, 0xffffff, 0xa00201, true, false, false);
        }
    }

    public static final void drawListBackground(int x, int y, int width, int rowHeight, int rows)
    {
        setFontMetrics(0, 2, rowHeight);
        screenGraphics2.setClip(0, 0, 176, 208);
        screenGraphics2.setColor(0xffffff);
        screenGraphics2.drawRoundRect(x, y, width, rows * rowHeight + 1, 2, 2);
        for(int row = 0; row < rows; row++)
        {
            int color;
            // Even rows and odd rows alternate between two fills, starting from the top row.
            if((row & 1) == 0)
            {
                color = 0x3399;
            } else
            {
                color = 0x274fb2;
            }
            screenGraphics2.setColor(color);
            screenGraphics2.fillRect(x + 1, y + 1 + rowHeight * row, width - 1, rowHeight);
        }
    }

    public static final void drawScrollingText(String text, int x, int y, int padding, int arrowSize, int arrowColor, int shadeColor, boolean highlight, boolean clearBackground, boolean centered)
    {
        // Repaints only the band the arrows occupy, so the previous frame's arrows are erased
        // without a full redraw.
        if(highlight && clearBackground)
        {
            screenGraphics2.setClip(0, y - 1, 176, (arrowSize << 1) + 1);
            directGraphics2.drawPixels(backgroundPixels2, false, 0, 176, 0, 0, 176, 208, 0, 4444);
        }
        screenGraphics2.setClip(0, 0, 176, 208);
        int textWidth = getTextWidth(text);
        // arrows swing in and out by up to 4 pixels over a 16-frame cycle
        int swing = animTick % 8 >> 1;
        // Over 16 ticks the swing runs 0,0,1,1,2,2,3,3,4,4,3,3,2,2,1,1.
        if((animTick >> 3 & 1) != 0)
        {
            swing = 4 - swing;
        }
        int halfPadding = padding >> 1;
        if(centered)
        {
            x -= textWidth >> 1;
        }
        int left = x - halfPadding;
        if(shadeColor != -1 && !clearBackground && highlight)
        {
            for(int k = 0; k < arrowSize + 5; k++)
            {
                directGraphics2.drawPixels(shadePixels, false, 0, 1, left - arrowSize - 5 + k, y - 2, 1, 11, 0, 8888);
                directGraphics2.drawPixels(shadePixels, false, 0, 1, left + textWidth + (halfPadding << 1) + k, y - 2, 1, 11, 0, 8888);
            }
        }
        int leftArrow = left - swing;
        screenGraphics2.setColor(arrowColor);
        fillTriangle(screenGraphics2, leftArrow - arrowSize - 1, y + 3, leftArrow - 1, y - 1, leftArrow - 1, y + 7);
        // Widening by twice the swing moves the right arrow outward as far as the left one.
        int rightArrow = leftArrow + (textWidth + (halfPadding << 1) + (swing << 1));
        fillTriangle(screenGraphics2, rightArrow + arrowSize, y + 3, rightArrow, y - 1, rightArrow, y + 7);
        // Every call advances the shared animTick, which also drives the picker blink. A second
        // call per frame doubles the speed.
        animTick++;
    }

    public static final void beginScreen(int softKeys, int unused)
    {
        // Repaints the background, title and soft keys only when a full redraw is pending. Passing
        // -1 skips the soft keys.
        if(!needsRedraw)
        {
            resetFontMetrics();
            screenGraphics2.setClip(0, 0, 176, 208);
            directGraphics2.drawPixels(backgroundPixels2, false, 0, 176, 0, 0, 176, 208, 0, 4444);
            drawText(statusText, 173, 32, 2, 2, screenGraphics2);
            if(softKeys != -1)
            {
                drawSoftKeys(softKeys, false);
            }
        }
    }

    public static final void drawSoftKeys(int softKeys, boolean drawBar)
    {
        if(drawBar)
        {
            screenGraphics2.setClip(0, 0, 176, 208);
            screenGraphics2.setColor(0x3399);
            screenGraphics2.fillRect(0, 197, 176, 11);
            screenGraphics2.setColor(0xbe1a00);
            screenGraphics2.fillRect(0, 195, 176, 2);
            screenGraphics2.setColor(0xffffff);
            screenGraphics2.drawLine(0, 194, 176, 194);
        }
        String rightLabel = "";
        String leftLabel = "";
        // low bits choose the left label, bits 16-19 the right one
        if((softKeys & 1) != 0)
        {
            leftLabel = lookupString(3080200);
        } else
        if((softKeys & 2) != 0)
        {
            leftLabel = lookupString(3080214);
        } else
        if((softKeys & 4) != 0)
        {
            leftLabel = lookupString(3080198);
        } else
        if((softKeys & 8) != 0)
        {
            leftLabel = lookupString(3080215);
        }
        if((softKeys & 0x10000) != 0)
        {
            rightLabel = lookupString(3080199);
        } else
        if((softKeys & 0x20000) != 0)
        {
            rightLabel = lookupString(3080201);
        } else
        if((softKeys & 0x40000) != 0)
        {
            rightLabel = lookupString(3080213);
        } else
        if((softKeys & 0x80000) != 0)
        {
            rightLabel = lookupString(3080215);
        }
        drawText(leftLabel, 2, 198, 2, 0, screenGraphics2);
        drawText(rightLabel, 174, 198, 2, 2, screenGraphics2);
    }

    public static final void releaseResources()
    {
        menuLabels2 = null;
        menuLabels = null;
        menuSelections = null;
        statusText = null;
        // The null check lets this run when no picker sprites were created, or after they were
        // already freed.
        if(pathSegments != null)
        {
            freeAnimState(pathSegments[0]);
            freeAnimState(pathSegments[1]);
            pathSegments = null;
        }
        eventFrames = null;
    }

    public static final void applyTeamDefault(int index)
    {
        if(cellCount == 1)
        {
            menuSelections[index] = 1;
            return;
        }
        if(cellCount == 3)
        {
            menuSelections[index] = 2;
            return;
        }
        if(cellCount == 6)
        {
            menuSelections[index] = 3;
        }
    }

    public static final void initUniformData()
    {
        resetFontMetrics();
        // Tables are loaded only on the first visit. Later visits restore the first 9 lineup slots
        // from headerBytes.
        if(headerBytes == null)
        {
            loadTables(batterData == null && benchOrder == null);
            buildTurnOrder();
        } else
        {
            System.arraycopy(headerBytes, 0, lineupOrder[0], 0, 9);
        }
        statusText = lookupString(3342361);
        menuLabels2 = new String[] {
            statusText, lookupString(3342358), lookupString(3407874)
        };
        needsRedraw = false;
        menuCursor[0] = 0;
        screenState = 70;
    }

    public static final void updateLineupScreen()
    {
        if(!needsRedraw)
        {
            beginScreen(0x20001, 27);
            drawPanel(13, 60, 150, 57);
            drawText(lookupString(3342360), 88, 65, 2, 1, screenGraphics2);
            drawText(lookupString(3407880), 88, 90, 2, 1, screenGraphics2);
            drawPlayerName(awaySide, 45, 84, 1);
            // The pitcher row index is side * 9 plus that side's active slot. Side 1 with slot 3
            // gives 12.
            drawPitcherLine(awaySide * 9 + activeUnits[awaySide], 45, 95);
            drawPlayerName(dataIndex, 129, 84, 1);
            drawPitcherLine(dataIndex * 9 + activeUnits[dataIndex], 129, 95);
            // Clears the strip under the panel so the menu drawn below starts from the background.
            screenGraphics2.setClip(0, 127, 176, 40);
            directGraphics2.drawPixels(backgroundPixels2, false, 0, 176, 0, 0, 176, 208, 0, 4444);
        }
        drawChoiceMenu(13, 147, 150, 12, false, true, null);
        moveMenuCursor(0xc0028, 0x300280);
        if((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            screenState = 9;
            return;
        }
        if((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            switch(menuCursor[0])
            {
            case 0:
                // The picker data is dropped and a collection is requested before the next state.
                // The 200 ms pause gives it time, and an interrupt is ignored.
                releaseResources();
                System.gc();
                try
                {
                    Thread.sleep(200L);
                }
                catch(Exception exception) { }
                screenState = 12;
                return;

            case 1:
                setState(backKey, 64, -1);
                return;

            case 2:
                resetInputState();
                statusText = "CHANGE PITCHER";
                // The length passes through a byte cast, so a bench longer than 127 would wrap.
                columnScores[1] = (short)(byte)benchOrder[0].length;
                setState(backKey, 71, -1);
                break;

            default:
                break;
            }
        }
    }
}
