import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BaseballCanvas extends FullCanvas implements Runnable {
    public static int   pendingAction;
    public static Object[] resources;
    // per-resource flags: bit 0 requested, bit 1 loaded
    private static byte[]   data;
    // 0..20: resources per group, 21..41: pending loads, 42..62: pending unloads
    private static int[]  colorTable;
    public static int     resourceCursor = 0;
    public static boolean paused          = false;
    private static boolean isLoaded;
    private static int     musicVolume;
    private static int     awayScore;
    public static int   selectedIndex  = -1;
    public static int  selectedIndex2 = -1;

    private static Player[] players2 = new Player[17];
    public static int cursorRow2 = 0;
    public static int ballCount;
    public static int flashTimer;

    public static int ballCount2 = 0;
    public static int tickCount = 0;
    public static int exitCode = 0;
    public static int ballCount3 = 0;
    public static int cursorY2 = 0;
    public static int[][] levelTables = new int[15][];
    public static int spriteCount;
    public static int frameCounter = 0;
    public static int stateTimer = 0;
    public static int subState = 0;
    public static int menuSelection = 0;
    public static int menuScroll = 0;
    public static short[][] layoutTable = null;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static int gameState;
    private static int keyRepeatDelay;
    public static Graphics bufferGraphics;
    public static DirectGraphics bufferDirectGraphics;
    public static Image bufferImage;
    public static int cameraX;
    public static int cameraY;
    public static int nextState = -1;
    public static byte[][][] frameData;
    public static Image backgroundImage;
    public static Image fontImage;
    public static int batterX;
    public static int batterY;
    public static int pitcherX;
    public static int pitcherY;
    public static int ballX;
    public static int ballY;
    public static int ballZ;
    public static int homeScore = 0;
    public static int visitorScore = 0;
    public static int inning = 0;
    public static int outs = 0;
    public static int strikes = 0;
    public static int ballsCalled = 0;
    public static int runsScored = 0;
    public static int hitCount = 0;
    public static int errorCount = 0;
    public static int halfInning = 0;
    public static int batterIndex = 0;
    public static int pitchCount = 0;
    public static int pitchType = 0;
    public static int pitchSpeed = 0;
    public static int swingTimer = 0;
    public static int hitDirection = 0;
    public static int hitPower = 0;
    public static int fielderIndex = 0;
    public static boolean gameOver = false;
    public static int runnerMask;
    public static int runnerTimer;
    public static int runnerStep;
    public static int[] teamIds = new int[2];
    public static boolean swingPressed;
    public static int aimX;
    public static int aimY;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyFire;
    public static boolean keySoftLeft;
    public static boolean keySoftRight;
    public static boolean keyStar;
    public static boolean keyPound;
    public static int lastKeyCode;
    public static GameObject activeObject;
    public static boolean objectActive;
    public static int menuX;
    public static int menuY;
    public static int menuWidth;
    public static int menuHeight;
    public static int menuItemCount;
    public static short[][] pitchTables;
    public static short[][] swingTables;
    public static String[] menuItems;
    public static short[] menuItemIds;
    public static String[] teamNames;
    public static String[] playerNames;
    public static byte[] teamSelection = new byte[2];
    public static byte[] lineup;
    public static byte[][] teamStats;
    public static byte[][] battingStats;
    public static byte[][] pitchingStats;
    public static byte[] statBuffer;
    public static int scrollX;
    public static int scrollY;
    public static int scrollTargetX;
    public static int scrollTargetY;
    public static Image[] images;
    public static byte[] fieldingOrder;
    public static byte[] startPositions = {4, 22};
    public static int animFrame;
    public static int animTimer;
    public static int blinkTimer;
    public static int messageTimer;
    public static int messageId;
    public static int replayFrame;
    public static int replayLength;
    public static int shakeTimer;
    public static int transitionStep;
    public static boolean transitionActive;
    public static int trajectoryX;
    public static int trajectoryY;
    public static int trajectoryZ;
    public static int velocityX;
    public static int velocityY;
    public static int velocityZ;
    public static int bounceCount;
    public static int landingTime;
    public static int[][] trajectoryPoints;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled;
    public static boolean demoMode;
    public static boolean replayMode = false;
    public static boolean saveLoaded;
    public static int[] scoreboardTop;
    public static int[] scoreboardBottom;
    public static Image scoreboardImage;
    public static int loadingProgress;
    public static boolean loadingDone = false;
    public static int loadingStep = 0;
    public static short[] fielderPositions;
    public static short[][] fielderPaths;
    public static short[][] runnerPaths;
    public static short[][] throwPaths;
    public static short[] basePositions;
    public static String messageText;
    public static int messageX;
    public static int messageY;
    public static int messageWidth;
    public static boolean messageVisible;
    public static int[] messageLines;
    public static int cursorX;
    public static int cursorY;
    public static int cursorTargetX;
    public static int cursorTargetY;
    public static int strikeZoneX;
    public static int strikeZoneY;
    public static short[] strikeZone;
    public static byte[] pitchSequence;
    public static int pitchIndex;
    public static byte[] homeLineup;
    public static byte[] visitorLineup;
    public static GameObject ballObject;
    public static int ballShadowY;
    public static Image ballImage;
    public static Image shadowImage;
    public static Image batImage;
    public static boolean homeRun;
    public static boolean foulBall;
    public static boolean caughtFly;
    public static Image fieldImage;
    public static Graphics fieldGraphics;
    public static int fieldScrollY;
    public static int[] runnerX;
    public static int[] runnerY;
    public static int[] runnerTargetBase;
    public static int[] runnerState;
    public static boolean runnersMoving;
    public static int[] scoreDigits = new int[5];
    public static int bestScore;
    public static boolean newRecord;
    public static int recordIndex;
    public static short[] tileMap = new short[1408];
    public static int tileCols;
    public static int tileRows;
    public static int tileOffsetX;
    public static int tileOffsetY;
    public static int[] paletteColors;
    public static int[] gradientColors;
    public static byte[] softKeyIds;
    private static int idleTimer;
    public static int languageIndex;
    public static boolean languageSelected;
    public static String[] helpLines;
    public static String[][] helpPages;
    public static String titleText;
    public static byte[] settings;
    public static byte[][] savedRecords;
    public static int recordCount;
    public static boolean recordsDirty;
    public static Image[] digitImages;
    public static int digitWidth;
    public static int[] crowdX;
    public static int[] crowdY;
    private static long[] timers;
    public static int[][] fieldColors;
    public static byte[] difficultySteps;
    public static int difficulty;
    public static int skillLevel;
    public static int aiLevel;
    public static byte[] aiPattern;
    public static byte[] homeTeamFlags;
    public static byte[] visitorTeamFlags;
    public static byte[] teamColors;
    public static int seasonGame;
    public static int seasonLength;
    public static byte homeTeam;
    public static byte visitorTeam;
    public static byte[] standings;
    public static int standingsCount;
    public static byte[][][] schedule;
    public static byte[][][][] rosterData;
    public static int rosterTeam;
    public static int rosterPage;
    public static int rosterCursor;
    private static final byte[] pitchOrder;
    public static byte[] homeBench;
    public static byte[] visitorBench;
    public static boolean substitutionMade;
    public static byte[] homeFatigue;
    public static byte[] visitorFatigue;
    public static int fatigueTimer;
    public static int fatigueLevel;
    public static byte[] timeoutsLeft;
    public static short[] totalHits;
    public static short[] totalRuns;
    public static int highlightIndex;
    public static int highlightTimer;
    public static int highlightCount;
    public static byte[] bonusFlags;
    public static boolean bonusActive;
    public static byte[] unlockFlags;
    public static byte[] awardFlags;
    public static byte[] cheatSequence;
    public static int cheatIndex;
    public static int cheatTimer;
    public static byte[] optionValues;
    public static boolean firstRun;
    public static boolean needsRepaint;
    public static boolean menuLocked;
    public static boolean inputLocked;
    public static Graphics screenGraphics;
    public static DirectGraphics screenDirectGraphics;
    public volatile boolean running;
    public long frameStart;
    public long frameTime;
    public static int frameDelay;
    public static boolean suspended;
    public static boolean resumePending;
    public static GameObject[] gameObjects;
    public static Random random;
    public static byte homeColor;
    public static byte visitorColor;
    public static short[] homeBatting;
    public static short[] visitorBatting;
    public static short[] homePitching;
    public static short[] visitorPitching;
    public static int targetFps;
    public static int currentFps;

    static
    {
        for ( int i = 0; i < 1408; i++ )
        {
            tileMap[ i ] = -32727;
        }
        paletteColors = new int[ 16 ];
        gradientColors = new int[]{ -7208960, -4063232, -4063232, -5701632, -5701632, -7208960, -8912896, -10027008, -10027008,
                -10027008, -13172736 };
        softKeyIds = new byte[ 4 ];
        recordsDirty = false;
        digitImages = null;
        digitWidth = 0;
        fieldColors = new int[][]{ { 4197632, 10971462, 8472101, 5446912, 9721653, 7156756 },
                { 7421473, 14195319, 11695958, 8670767, 12945510, 10380613 } };
        difficultySteps = new byte[]{ 9, 18, 21, 27, 30, 36 };
        homeTeamFlags = new byte[ 2 ];
        visitorTeamFlags = new byte[ 2 ];
        teamColors = new byte[ 2 ];
        pitchOrder = new byte[]{ 5, 2, 0, 3, 3, 0, 4, 1, 4, 2, 4, 0, 1, 4, 2, 1, 4, 1, 3, 5, 0, 1, 1, 2, 2, 5, 3, 5, 3, 0 };
        timeoutsLeft = new byte[ 2 ];
        totalHits = new short[ 2 ];
        totalRuns = new short[ 2 ];
        bonusFlags = new byte[ 4 ];
        unlockFlags = new byte[ 4 ];
        awardFlags = new byte[ 3 ];
        cheatSequence = new byte[ 4 ];
        firstRun = true;
        menuLocked = false;
        inputLocked = false;
        resumePending = false;
        targetFps = 23;
        currentFps = targetFps;
    }

    /**
     * Sorts the vertices so that y1 <= y2 <= y3. It then fills one horizontal line per row,
     * interpolating between the short edge (1-2, then 2-3) and the long edge 1-3.
     */
    public static final void fillTriangle( Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3 )
    {
        int swap;
        int k;
        if ( ( y2 <= y1 ) && ( y2 <= y3 ) )
        {
            swap = x1;
            x1 = x2;
            x2 = swap;
            swap = y1;
            y1 = y2;
            y2 = swap;
        }
        else
        {
            if ( ( y3 <= y1 ) && ( y3 <= y2 ) )
            {
                swap = x1;
                x1 = x3;
                x3 = swap;
                swap = y1;
                y1 = y3;
                y3 = swap;
            }
        }
        // After the topmost vertex is moved to slot 1, only vertices 2 and 3 can still be out of
        // order.
        if ( y3 < y2 )
        {
            swap = x2;
            x2 = x3;
            x3 = swap;
            swap = y2;
            y2 = y3;
            y3 = swap;
        }
        k = y1;
        int dx = x3 - x1;
        int dy = y3 - y1;
        int startX;
        int endX;
        // Guards the division by y2 - y1, so a flat top goes straight to the lower half. Both
        // halves are skipped only when all three y values are equal, so dy is never zero where it
        // is divided by.
        if ( y2 > y1 )
        {
            while ( k <= y2 )
            {
                startX = x1 + ( ( x2 - x1 ) * ( k - y1 ) ) / ( y2 - y1 );
                endX = x1 + ( ( dx * ( k - y1 ) ) / dy );
                graphics.drawLine( startX, k, endX, k );
                ++k;
            }
        }
        // the lower half continues from the row after the upper half
        if ( y3 > y2 )
        {
            while ( k <= y3 )
            {
                startX = x2 + ( ( x3 - x2 ) * ( k - y2 ) ) / ( y3 - y2 );
                endX = x1 + ( ( dx * ( k - y1 ) ) / dy );
                graphics.drawLine( startX, k, endX, k );
                ++k;
            }
        }
    }

    /**
     * The argument packs the resource index in the high 16 bits and the entry within that string
     * table in the low 16. For example, (12<<16)|5 reads entry 5 of resources[12], which must hold
     * a String[] (type 3).
     */
    public static final String lookupString( int i )
    {
        return ( (String[]) resources[i >>> 16] )[ ( i & 65535 ) ];
    }

    /**
     * Maps a global resource index to its group by subtracting the group sizes in order. With
     * sizes 16, 11, ..., index 20 gives 20-16=4, then 4-11<0, so group 1. The index must be below
     * 177, the sum of all group sizes.
     */
    private static int findResourceGroup( int i )
    {
        int j = -1;
        while ( (i -= colorTable[ ++j ]) >= 0 ) {}
        return j;
    }

    // reads a variable-length integer, 7 bits per byte, high bit set on all but the last byte
    private static int readVarInt( DataInputStream stream )
    {
        int         value;
        int         byteData;
        
        value       = 0;
        byteData    = 0;
        try
        {
            do
            {
                // Example: bytes 0x81 0x05 give (1<<7)|5 = 133. byteData is a signed byte, so a
                // set high bit reads as negative and keeps the loop going. On a read failure the
                // bits gathered so far are returned, 0 at end of stream.
                value       = value<<7 | ((byteData) = stream.readByte()) & 127;
            } while(byteData < 0);
        }
        catch(Exception e)
        {
            
        }
        return value;
    }

    public static final void initResources()
    {
        // Entry counts of the 21 resource groups, in file order. They add up to 177, the length of
        // resources and data, and must match the entries in each group file.
        int[] boundArray = new int[21];
        boundArray[ 0 ] = 16;
        boundArray[ 1 ] = 11;
        boundArray[ 2 ] = 10;
        boundArray[ 3 ] = 1;
        boundArray[ 4 ] = 1;
        boundArray[ 5 ] = 1;
        boundArray[ 6 ] = 1;
        boundArray[ 7 ] = 5;
        boundArray[ 8 ] = 3;
        boundArray[ 9 ] = 13;
        boundArray[ 10 ] = 6;
        boundArray[ 11 ] = 10;
        boundArray[ 12 ] = 31;
        boundArray[ 13 ] = 11;
        boundArray[ 14 ] = 30;
        boundArray[ 15 ] = 3;
        boundArray[ 16 ] = 4;
        boundArray[ 17 ] = 5;
        boundArray[ 18 ] = 3;
        boundArray[ 19 ] = 9;
        boundArray[ 20 ] = 3;
        pendingAction = 1;
        resources = new Object[177];
        data = new byte[ 177 ];
        // Slots 21 to 62 start at zero: nothing pending to load or unload.
        colorTable = new int[63];
        System.arraycopy( boundArray, 0, colorTable, 0, boundArray.length );
    }

    /**
     * Requests a resource; a repeat request, or any request while paused, is ignored. An entry not
     * yet loaded adds one pending load to its group. An entry still loaded but waiting to be
     * unloaded cancels that pending unload instead, so the counters only count real work.
     */
    public static final void markResourceUsed( int j )
    {
        if ( paused || ( ( data[ j ] & 1 ) != 0 ) )
        {
            return;
        }
        data[ j ] |= 1;

        int i = findResourceGroup( j );

        if ( ( data[ j ] & 2 ) == 0 )
        {
            ++colorTable[ i + 21 ];
        }
        else
        {
            --colorTable[ i + 42 ];
        }
        // Moves pendingAction from 1 to 2 only; while an unload (3) or load (4) pass runs it is
        // left as is.
        if ( pendingAction == 1 )
        {
            pendingAction = 2;
        }
    }

    /**
     * Reverse of markResourceUsed. A loaded entry gets a pending unload, and an entry not yet
     * loaded cancels its pending load.
     */
    public static final void markResourceUnused( int j )
    {
        if ( paused || ( ( data[ j ] & 1 ) == 0 ) )
        {
            return;
        }
        // Clears only bit 0 (requested); bit 1 stays set until the unload pass frees the object.
        data[ j ] &= -2;

        int i = findResourceGroup( j );

        if ( ( data[ j ] & 2 ) != 0 )
        {
            ++colorTable[ i + 42 ];
        }
        else
        {
            --colorTable[ i + 21 ];
        }
        if ( pendingAction == 1 )
        {
            pendingAction = 2;
        }
    }

    /**
     * Type 3 is a string table: a varint count, then for each string a varint length and its
     * bytes, decoded with the platform default encoding. Type 4 decodes k bytes as an image; any
     * other type keeps the k bytes raw. On an IOException resources[j] keeps its old value.
     */
    public static final void loadResource( DataInputStream stream, int j, int i, int k )
    {
        try
        {
            switch ( i )
            {
                case 3:
                    int l = readVarInt( stream );
                    String[] strings = new String[l];
                    for ( int n = 0; n < strings.length; ++n )
                    {
                        byte[] stringBytes = new byte[ readVarInt( stream ) ];
                        stream.read( stringBytes );
                        strings[ n ] = new String( stringBytes );
                    }
                    resources[ j ] = strings;
                    break;
                case 4:
                    byte[] imageBytes = new byte[ k ];
                    stream.read( imageBytes );
                    resources[ j ] = Image.createImage( imageBytes, 0, k );
                    break;
                default:
                    byte[] rawBytes = new byte[ k ];
                    stream.read( rawBytes );
                    resources[ j ] = rawBytes;
                    break;
            }

        }
        catch( IOException e )
        {
        }
    }

    /**
     * Applies the pending counters in two passes. The first frees entries whose flags read "loaded
     * but not requested". The second reads group files "/0" to "/20" for entries that are
     * "requested but not loaded". Unloading first frees memory before new data is allocated.
     * pendingAction reads 3 while unloading, 4 while loading and 1 when done.
     */
    public static final void loadAllResources()
    {
        if ( paused )
        {
            return;
        }
        int l = 0;
        pendingAction = 3;
        for ( int i = 0; i < 21; i++ )
        {
            int j = colorTable[ i ];

            while ( colorTable[ i + 42 ] > 0 )
            {
                if ( ( data[ l ] & 3 ) == 2 )
                {
                    resources[ l ] = null;
                    data[ l ] &= -3;

                    colorTable[ i + 42 ]--;
                }
                l++;
                j--;
            }
            // Adds the entries of this group not visited, so l points at the first entry of the
            // next group; group boundaries come only from the sizes in colorTable[0..20].
            l += j;
        }
        l = 0;

        pendingAction = 4;

        for ( int k = 0; k < 21; k++ )
        {
            int remaining = colorTable[ k ];

            if ( colorTable[ k + 21 ] > 0 )
            {
                try
                {
                    DataInputStream dataInputStream = new DataInputStream( ( new Object()).getClass().getResourceAsStream(
                        "/" + k
                    ) );

                    // Each entry in a group file is a varint size followed by that many bytes, the
                    // first being the type byte. Entries are stored in index order, so one
                    // sequential read serves every pending load of the group.
                    while ( colorTable[ k + 21 ] > 0 )
                    {
                        int entrySize = readVarInt( dataInputStream );

                        if ( ( data[ l ] & 3 ) != 1 )
                        {
                            // The size includes the type byte, so this skips the whole entry.
                            dataInputStream.skip( entrySize );
                        }
                        else
                        {
                            // The type byte is read here, so the payload length is the entry size
                            // minus one.
                            loadResource( dataInputStream, l, dataInputStream.readUnsignedByte(), entrySize - 1 );

                            data[ l ] |= 6;

                            colorTable[ k + 21 ]--;

                            Thread.yield();
                        }
                        l++;
                        remaining--;
                    }
                    dataInputStream.close();
                }
                catch ( Exception e )
                {
                }
            }
            // Also runs after an exception, so a failed group file still leaves l aligned with the
            // next group.
            l += remaining;
        }
        pendingAction = 1;
    }

    /**
     * Loads every entry of group i, in order, into slots starting at resourceCursor, ignoring the
     * request flags; resourceCursor must already hold the group's first index. Afterwards paused
     * is set, which makes markResourceUsed, markResourceUnused and loadAllResources return at
     * once.
     */
    public static final void loadResourceGroup( int i )
    {
        pendingAction = 4;

        int j = colorTable[ i ];
        try
        {
            DataInputStream dataInputStream = new DataInputStream( ( new Object() ).getClass().getResourceAsStream( "/" + i ) );
            while ( j > 0 )
            {
                int k = readVarInt( dataInputStream );
                loadResource( dataInputStream, resourceCursor, dataInputStream.readUnsignedByte(), k - 1 );
                data[ resourceCursor ] |= 6;
                colorTable[ i + 21 ]--;
                Thread.yield();
                j--;
                resourceCursor++;
            }
            dataInputStream.close();
        }
        catch ( Exception e )
        {
        }
        // Adds the entries not read, so the cursor ends at the next group's first index even when
        // reading stops early.
        resourceCursor += j;
        pendingAction = 1;
        paused = true;
    }

    /**
     * 400 is Player.STARTED.
     */
    private static boolean isAnyPlayerActive()
    {
        for ( int i = 0; i < 17; i++ )
        {
            if ( players2[ i ] != null && players2[ i ].getState() == 400 )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The raw bytes are dropped from resources once the player is built, so a player can be built
     * from each sound resource only once.
     */
    private static Player createPlayer( int i, String s )
    {
        Player player;
        player = null;
        try
        {
            byte[] soundBytes = (byte[]) resources[ i ];
            ByteArrayInputStream byteStream;
            player = Manager.createPlayer( byteStream = new ByteArrayInputStream( soundBytes ), s );
            byteStream.close();
            resources[ i ] = null;
        }
        catch ( Exception e )
        {
        }
        return player;
    }

    /**
     * Spread over two calls. The first stops before slot 11 and records it in cursorRow2; the
     * second resumes there and creates slots 11 to 16. Slots 0 to 4 are built as WAV, the rest as
     * MIDI.
     */
    public static final void realizePlayers()
    {
        for ( int i = cursorRow2; i < 17; i++ )
        {
            if ( i == 11 && cursorRow2 == 0 )
            {
                cursorRow2 = i;
                return;
            }

            int j = -1;

            if ( ( j = getSoundResourceId( i ) ) != -1 )
            {
                try
                {
                    if ( i < 5 )
                    {
                        players2[ i ] = createPlayer( j, "audio/x-wav" );
                    }
                    else
                    {
                        players2[ i ] = createPlayer( j, "audio/midi" );
                    }
                    players2[ i ].realize();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Slots 7 and above play at level awayScore, lower slots at musicVolume. A level of 0 returns
     * before anything is stopped, so a sound already playing continues.
     */
    public static final void playSound( int index , boolean stopFirst )
    {
        if ( index == -1 ) return;
        if (index >= 7 ){
            if (awayScore == 0) return;
        } else {
            if (musicVolume == 0) return;
        }
        
        int index2;
        index2 = -1;
        if ( selectedIndex != - 1 && players2[selectedIndex] != null )
        {
            index2 = selectedIndex;
        }
        if ( index2 != -1 && players2[index2] != null )
        {
            if ( index2 == -1 || players2[index2] == null || players2[index2].getState() != 400 || index2 != getSoundResourceId( index ) )
            {
                // Without stopFirst, a sound still flagged by isLoaded and in the started state
                // keeps playing and the new request is dropped; a finished one only clears the
                // flag.
                if ( !stopFirst )
                {
                    if ( isLoaded )
                    {
                        if ( index2 == -1 || players2[index2] == null || players2[index2].getState() != 400 )
                        {
                            isLoaded = false;
                        }
                        else
                        {
                            return;
                        }
                    }
                }
                else
                {
                    stopSound();
                }
            }
            else return;
        }
        try
        {
            // Only one player sounds at a time: the previous one is stopped and rewound before
            // this one starts.
            stopSound();

            if ( players2[index] != null )
            {
                VolumeControl volume;
                volume = (VolumeControl) players2[index].getControl( "VolumeControl" );
                // VolumeControl levels run from 0 to 100.
                volume.setMute( false );
                if (index >= 7 ){
                    volume.setLevel(awayScore);
                } else {
                    volume.setLevel(musicVolume);
                }
                players2[ index ].start();
                isLoaded = true;
                // selectedIndex holds the player slot, selectedIndex2 the resource index that slot
                // was built from.
                selectedIndex = index;
                selectedIndex2 = getSoundResourceId(index);
            }
        }
        catch ( Exception ex )
        {
        }
    }

    private static void stopSound()
    {
        try
        {
            int index2;
            index2 = -1;
            if ( selectedIndex != - 1 && players2[selectedIndex] != null )
            {
                index2 = selectedIndex;
            }
            if ( index2 != -1 && players2[index2] != null )
            {
                players2[index2].stop();
                // Rewinding makes the next start play from the beginning instead of resuming.
                players2[index2].setMediaTime( 0L );
            }
            isLoaded = false;
            selectedIndex = -1;
            selectedIndex2 = -1;
        }
        catch ( Exception e4 )
        {
        }
    }

    /**
     * Maps player slots 0 to 16 to resource indices; any other slot gives -1, which realizePlayers
     * skips.
     */
    private static int getSoundResourceId( int soundIndex )
    {
        int j = -1;
        switch ( soundIndex )
        {
        case  0: j = 159; break;
        case  1: j = 157; break;
        case  2: j = 158; break;
        case  3: j = 160; break;
        case  4: j = 161; break;
        case  5: j =  41; break;
        case  6: j = 119; break;
        case  7: j = 116; break;
        case  8: j = 118; break;
        case  9: j = 109; break;
        case 10: j = 110; break;
        case 11: j = 111; break;
        case 12: j = 112; break;
        case 13: j = 113; break;
        case 14: j = 114; break;
        case 15: j = 115; break;
        case 16: j = 117; break;
        default: break;
        }
        return j;
    }

    public final void playRandomSound( int min, int max )
    {
        // The result lies in [min, max]. With min 7 and max 9, nextInt() % 3 is -2..2, abs makes
        // it 0..2, giving 7..9. max must be at least min; a range size of 0 throws
        // ArithmeticException.
        int k = min + Math.abs( random.nextInt() % ( ( max - min ) + 1 ) );
        playSound( k , false );
    }

    /**
     * Unsigned 16-bit little-endian, range 0 to 65535: bytes 0x34, 0x12 give 0x1234 = 4660.
     */
    public static final int readShortLE( byte[] bytes, int i )
    {
        return (
            bytes[ i + 0 ] & 255 )
            << 0 | ( bytes[ i + 1 ] & 255 )
            << 8;
    }

    /**
     * Signed 32-bit big-endian: bytes 0, 0, 1, 2 give 258.
     */
    public static final int readIntBE( byte[] bytes, int i )
    {
        return ( bytes[ i + 0 ] & 255 )
            << 24 | ( bytes[ i + 1 ] & 255 )
            << 16 | ( bytes[ i + 2 ] & 255 )
            << 8 | (
            bytes[ i + 3 ] & 255 )
            << 0;
    }

    public static final int[] createAnimState( int i, int j, boolean flag)
    {
        int[] state = newAnimState();
        // The groupCount from Sprite.loadCached becomes the slot-5 handle that every Sprite call
        // below takes as its first argument.
        state[ 5 ] = Sprite.loadCached( (byte[]) resources[ i ], j, -1, flag ).groupCount;
        return state;
    }

    public static final int[] createLoopingAnimState( int i, int j )
    {
        return createAnimState( i, j, true );
    }

    /**
     * State layout as used here: [4] depth for addSortedSprite, [5] handle passed to Sprite,
     * [6]/[7] position, [8] ticks spent in the current frame, [9] current animation, [10] queued
     * animation or -1, [11] frame index, [12] flip bits, [13] current frame duration, [15] loop
     * flag, [16] drawFrame gets the state only when zero, [17] updates run only when 1.
     */
    public static final int[] newAnimState()
    {
        int[] state = new int[ 18 ];
        state[ 10 ] = -1;
        state[ 13 ] = 1;
        state[ 15 ] = 1;
        state[ 16 ] = 1;
        state[ 17 ] = 1;
        return state;
    }

    public static final void setAnimationId( int[] state, int resourceId )
    {
        state[ 5 ] = resourceId;
    }

    public static final void updateAnimation( int[] state )
    {
        if ( state[ 17 ] == 1 )
        {
            state[ 8 ]++;
            // A queued animation replaces the current one on this update, starting at frame 0 with
            // a fresh tick count.
            if ( state[ 10 ] != -1 )
            {
                state[ 9 ] = state[ 10 ];
                state[ 11 ] = 0;
                state[ 8 ] = 0;
                state[ 10 ] = -1;
            }
            else if ( state[ 8 ] >= state[ 13 ] )
            {
                state[ 11 ]++;
                if ( state[ 11 ] >= Sprite.getRectLength( state[ 5 ], state[ 9 ] ) )
                {
                    if ( state[ 15 ] != 0 )
                    {
                        state[ 8 ] = 0;
                        state[ 11 ] = 0;
                    }
                    else
                    {
                        // A non-looping animation holds its last frame with the tick count one
                        // short of the duration, which is exactly what isAnimationAtEnd tests. The
                        // byte cast keeps this correct only for durations up to 128.
                        state[ 8 ] = (byte)(state[ 13 ] - 1);
                        state[ 11 ]--;
                    }
                }
                else
                {
                    state[ 8 ] = 0;
                }
            }
            // The duration is re-read from the current frame on every update, so frames can last
            // different numbers of ticks.
            state[ 13 ] = Sprite.getGroupFlag( state[ 5 ], Sprite.getRectValue( state[ 5 ], state[ 9 ], state[ 11 ] ) );
        }

    }

    /**
     * The animation switch waits for the next updateAnimation, but the loop flag changes now and
     * applies to the animation still playing until then.
     */
    public static final void queueAnimation( int[] state, int j, boolean flag )
    {
        state[ 10 ] = j;
        state[ 15 ] = flag ? 1 : 0;
    }

    public static final void queueLoopingAnimation( int[] state, int j )
    {
        queueAnimation( state, j, true );
    }

    public static final void setAnimPosition( int[] array, int x, int y )
    {
        array[ 6 ] = x;
        array[ 7 ] = y;
    }

    /**
     * For a looping animation this is true for only one tick before it wraps to frame 0.
     */
    public static final boolean isAnimationAtEnd( int[] state )
    {
        if ( state[ 11 ] == Sprite.getRectLength( state[ 5 ], state[ 9 ] ) - 1 && state[ 8 ] == state[ 13 ] - 1 )
        {
            return true;
        }
        return false;
    }

    public static final void resetAnimation( int[] state )
    {
        state[ 11 ] = 0;
        // Setting the tick count to the duration makes the next update advance at once, to frame
        // 1.
        state[ 8 ] = state[ 13 ];
    }

    /**
     * Draws every part of group j of the sprite. The static fields are reused as per-part scratch,
     * so after the call they hold the last part's values.
     */
    public static final void drawAnimation( int[] array, int j, Graphics graphics, DirectGraphics directGraphics )
    {
        int k  = Sprite.getGroupFrameCount( array[ 5 ], j );
        for ( int l = 0; l < k; l++ )
        {
            ballCount3 = 0;
            cursorY2 = 0;
            exitCode = 0;
            ballCount = Sprite.getFrameDx( array[ 5 ], j, l );
            flashTimer = Sprite.getFrameDy( array[ 5 ], j, l );
            ballCount2 = Sprite.getFrameSrcX( array[ 5 ], j, l );
            tickCount = Sprite.getFrameSrcY( array[ 5 ], j, l );
            if ( ( array[ 12 ] & 1 ) != 0 )
            {
                // When bit 0 of slot 12 is set, the part's x offset is mirrored about slot 6. The
                // flag 8192 (DirectGraphics.FLIP_HORIZONTAL) is set only when the part's own bit 0
                // differs from the sprite's flip, so a flipped part on a flipped sprite draws
                // unflipped.
                ballCount3 = ( array[ 6 ] - ballCount - Sprite.getWidth( array[ 5 ], ballCount2 ) )   ;
                if ( ( tickCount & 1 ) == 0 )
                {
                    exitCode |= 8192;
                }
            }
            else
            {
                ballCount3 = ( array[ 6 ] + ballCount ) ;
                if ( ( tickCount & 1 ) != 0 )
                {
                    exitCode |= 8192;
                }
            }
            if ( ( array[ 12 ] & 2 ) != 0 )
            {
                // The same rule applies vertically with bit 1 and 16384
                // (DirectGraphics.FLIP_VERTICAL).
                cursorY2 = ( array[ 7 ] - flashTimer - Sprite.getHeight( array[ 5 ], ballCount2 ) )   ;
                if ( ( tickCount & 2 ) == 0 )
                {
                    exitCode |= 16384;
                }
            }
            else
            {
                cursorY2 = ( array[ 7 ] + flashTimer )    ;
                if ( ( tickCount & 2 ) != 0 )
                {
                    exitCode |= 16384;
                }
            }
            // Bits 2, 3 and 4 of the part flags add 90, 180 and 270 degree rotations.
            if ( ( tickCount & 4 ) != 0 )
            {
                exitCode |= 90;
            }
            if ( ( tickCount & 8 ) != 0 )
            {
                exitCode |= 180;
            }
            if ( ( tickCount & 16 ) != 0 )
            {
                exitCode |= 270;
            }
            if ( array[ 16 ] != 0 )
            {
                Sprite.drawFrame( array[ 5 ], ballCount2, ballCount3, cursorY2, exitCode, (int[])null, graphics, directGraphics );
                continue;
            }
            Sprite.drawFrame( array[ 5 ], ballCount2, ballCount3, cursorY2, exitCode, array, graphics, directGraphics );
        }

    }

    /**
     * Inserts the state into levelTables sorted by slot 4 ascending. The strict less-than keeps
     * equal depths in insertion order. spriteCount must be below 15 before the call, and a null
     * state is ignored.
     */
    public static final void addSortedSprite( int[] array, int j )
    {
        if ( array == null )
        {
            return;
        }
        array[ 4 ] = j;
        int i;
        for ( i = spriteCount; i > 0 && j < levelTables[i - 1][4]; i-- )
        {
            levelTables[i] = levelTables[i - 1];
        }
        levelTables[i] = array;
        spriteCount++;
    }

}
