import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class BaseballCanvas extends FullCanvas implements Runnable {
    public static int   resourceLoaderState;
    public static Object[] resources;
    // per-resource flags: bit 0 requested, bit 1 loaded
    private static byte[]   resourceFlags;
    // 0..20: resources per group, 21..41: pending loads, 42..62: pending unloads
    private static int[]  resourceGroupCounts;
    public static int     resourceCursor = 0;
    public static boolean resourcesLocked          = false;
    private static boolean soundStarted;
    private static int     effectsVolume;
    private static int     musicVolume;
    public static int   playingSoundSlot  = -1;
    public static int  playingSoundResource = -1;

    private static Player[] soundPlayers = new Player[17];
    public static int realizeResumeSlot = 0;
    public static int partOffsetX;
    public static int partOffsetY;

    public static int partModule = 0;
    public static int partFlags = 0;
    public static int partTransform = 0;
    public static int partDrawX = 0;
    public static int partDrawY = 0;
    public static int[][] sortedSprites = new int[15][];
    public static int spriteCount;
    public static int inputWriteIndex = 0;
    public static int stateTimer = 0;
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
    public static int userTeam;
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
    public static int mapWindowRight = 0;
    public static int tokenStart = 0;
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
    public static Actor activeObject;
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
    public static boolean ballTrailEnabled = true;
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
    public static Actor ballObject;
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
    public static short[] panelFillPixels = new short[1408];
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
    private static final byte[] teamDivisions;
    public static byte[] homeBench;
    public static byte[] visitorBench;
    public static boolean substitutionMade;
    public static byte[] homeFatigue;
    public static byte[] visitorFatigue;
    public static int fatigueTimer;
    public static int fatigueLevel;
    public static byte[] actionQueue;
    public static short[] menuScores;
    public static short[] listItemCount;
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
    public static Graphics backgroundGraphics;
    public static DirectGraphics screenDirectGraphics;
    public volatile boolean running;
    public long frameStart;
    public long frameTime;
    public static int frameDelay;
    public static boolean suspended;
    public static boolean resumePending;
    public static Actor[] gameObjects;
    public static Random random;
    public static byte homeColor;
    public static byte visitorColor;
    public static short[] homeBatting;
    public static short[] visitorBatting;
    public static short[] homePitching;
    public static short[] visitorPitching;
    public static int loadStepCount;
    public static int loadMeterTotal;

    static
    {
        for ( int i = 0; i < 1408; i++ )
        {
            panelFillPixels[ i ] = -32727;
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
        teamDivisions = new byte[]{ 5, 2, 0, 3, 3, 0, 4, 1, 4, 2, 4, 0, 1, 4, 2, 1, 4, 1, 3, 5, 0, 1, 1, 2, 2, 5, 3, 5, 3, 0 };
        actionQueue = new byte[ 2 ];
        menuScores = new short[ 2 ];
        listItemCount = new short[ 2 ];
        bonusFlags = new byte[ 4 ];
        unlockFlags = new byte[ 4 ];
        awardFlags = new byte[ 3 ];
        cheatSequence = new byte[ 4 ];
        firstRun = true;
        menuLocked = false;
        inputLocked = false;
        resumePending = false;
        loadStepCount = 23;
        loadMeterTotal = loadStepCount;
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
        while ( (i -= resourceGroupCounts[ ++j ]) >= 0 ) {}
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
        // resources and resourceFlags, and must match the entries in each group file.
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
        resourceLoaderState = 1;
        resources = new Object[177];
        resourceFlags = new byte[ 177 ];
        // Slots 21 to 62 start at zero: nothing pending to load or unload.
        resourceGroupCounts = new int[63];
        System.arraycopy( boundArray, 0, resourceGroupCounts, 0, boundArray.length );
    }

    /**
     * Requests a resource; a repeat request, or any request while resources are locked, is ignored. An entry not
     * yet loaded adds one pending load to its group. An entry still loaded but waiting to be
     * unloaded cancels that pending unload instead, so the counters only count real work.
     */
    public static final void markResourceUsed( int j )
    {
        if ( resourcesLocked || ( ( resourceFlags[ j ] & 1 ) != 0 ) )
        {
            return;
        }
        resourceFlags[ j ] |= 1;

        int i = findResourceGroup( j );

        if ( ( resourceFlags[ j ] & 2 ) == 0 )
        {
            ++resourceGroupCounts[ i + 21 ];
        }
        else
        {
            --resourceGroupCounts[ i + 42 ];
        }
        // Moves resourceLoaderState from 1 to 2 only; while an unload (3) or load (4) pass runs it is
        // left as is.
        if ( resourceLoaderState == 1 )
        {
            resourceLoaderState = 2;
        }
    }

    /**
     * Reverse of markResourceUsed. A loaded entry gets a pending unload, and an entry not yet
     * loaded cancels its pending load.
     */
    public static final void markResourceUnused( int j )
    {
        if ( resourcesLocked || ( ( resourceFlags[ j ] & 1 ) == 0 ) )
        {
            return;
        }
        // Clears only bit 0 (requested); bit 1 stays set until the unload pass frees the object.
        resourceFlags[ j ] &= -2;

        int i = findResourceGroup( j );

        if ( ( resourceFlags[ j ] & 2 ) != 0 )
        {
            ++resourceGroupCounts[ i + 42 ];
        }
        else
        {
            --resourceGroupCounts[ i + 21 ];
        }
        if ( resourceLoaderState == 1 )
        {
            resourceLoaderState = 2;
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
                        stream.readFully( stringBytes );
                        strings[ n ] = new String( stringBytes );
                    }
                    resources[ j ] = strings;
                    break;
                case 4:
                    byte[] imageBytes = new byte[ k ];
                    stream.readFully( imageBytes );
                    resources[ j ] = Image.createImage( imageBytes, 0, k );
                    break;
                default:
                    byte[] rawBytes = new byte[ k ];
                    stream.readFully( rawBytes );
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
     * "requested but not loaded". Unloading first frees memory before new resource data is allocated.
     * resourceLoaderState reads 3 while unloading, 4 while loading and 1 when done.
     */
    public static final void loadAllResources()
    {
        if ( resourcesLocked )
        {
            return;
        }
        int l = 0;
        resourceLoaderState = 3;
        for ( int i = 0; i < 21; i++ )
        {
            int j = resourceGroupCounts[ i ];

            while ( resourceGroupCounts[ i + 42 ] > 0 )
            {
                if ( ( resourceFlags[ l ] & 3 ) == 2 )
                {
                    resources[ l ] = null;
                    resourceFlags[ l ] &= -3;

                    resourceGroupCounts[ i + 42 ]--;
                }
                l++;
                j--;
            }
            // Adds the entries of this group not visited, so l points at the first entry of the
            // next group; group boundaries come only from the sizes in resourceGroupCounts[0..20].
            l += j;
        }
        l = 0;

        resourceLoaderState = 4;

        for ( int k = 0; k < 21; k++ )
        {
            int remaining = resourceGroupCounts[ k ];

            if ( resourceGroupCounts[ k + 21 ] > 0 )
            {
                DataInputStream dataInputStream = null;
                try
                {
                    dataInputStream = new DataInputStream( ( new Object()).getClass().getResourceAsStream(
                        "/" + k
                    ) );

                    // Each entry in a group file is a varint size followed by that many bytes, the
                    // first being the type byte. Entries are stored in index order, so one
                    // sequential read serves every pending load of the group.
                    while ( resourceGroupCounts[ k + 21 ] > 0 )
                    {
                        int entrySize = readVarInt( dataInputStream );

                        if ( ( resourceFlags[ l ] & 3 ) != 1 )
                        {
                            // The size includes the type byte, so this skips the whole entry. skip may
                            // pass fewer bytes: each shortfall reads one, which throws at the end.
                            for ( long left = entrySize - dataInputStream.skip( entrySize ); left > 0; left -= dataInputStream.skip( left ) )
                            {
                                dataInputStream.readUnsignedByte();
                                left--;
                            }
                        }
                        else
                        {
                            // The type byte is read here, so the payload length is the entry size
                            // minus one.
                            loadResource( dataInputStream, l, dataInputStream.readUnsignedByte(), entrySize - 1 );

                            resourceFlags[ l ] |= 6;

                            resourceGroupCounts[ k + 21 ]--;

                            Thread.yield();
                        }
                        l++;
                        remaining--;
                    }
                    dataInputStream.close();
                }
                catch ( Exception e )
                {
                    try
                    {
                        dataInputStream.close();
                    }
                    catch ( Exception e2 )
                    {
                    }
                }
            }
            // Also runs after an exception, so a failed group file still leaves l aligned with the
            // next group.
            l += remaining;
        }
        resourceLoaderState = 1;
    }

    /**
     * Loads every entry of group i, in order, into slots starting at resourceCursor, ignoring the
     * request flags; resourceCursor must already hold the group's first index. Afterwards resourcesLocked
     * is set, which makes markResourceUsed, markResourceUnused and loadAllResources return at
     * once.
     */
    public static final void loadResourceGroup( int i )
    {
        resourceLoaderState = 4;

        int j = resourceGroupCounts[ i ];
        DataInputStream dataInputStream = null;
        try
        {
            dataInputStream = new DataInputStream( ( new Object() ).getClass().getResourceAsStream( "/" + i ) );
            while ( j > 0 )
            {
                int k = readVarInt( dataInputStream );
                loadResource( dataInputStream, resourceCursor, dataInputStream.readUnsignedByte(), k - 1 );
                resourceFlags[ resourceCursor ] |= 6;
                resourceGroupCounts[ i + 21 ]--;
                Thread.yield();
                j--;
                resourceCursor++;
            }
            dataInputStream.close();
        }
        catch ( Exception e )
        {
            try
            {
                dataInputStream.close();
            }
            catch ( Exception e2 )
            {
            }
        }
        // Adds the entries not read, so the cursor ends at the next group's first index even when
        // reading stops early.
        resourceCursor += j;
        resourceLoaderState = 1;
        resourcesLocked = true;
    }

    /**
     * 400 is Player.STARTED.
     */
    private static boolean isAnySoundPlaying()
    {
        for ( int i = 0; i < 17; i++ )
        {
            if ( soundPlayers[ i ] != null && soundPlayers[ i ].getState() == 400 )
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
    private static Player createSoundPlayer( int i, String s )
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
     * Spread over two calls. The first stops before slot 11 and records it in realizeResumeSlot; the
     * second resumes there and creates slots 11 to 16. Slots 0 to 4 are built as WAV, the rest as
     * MIDI.
     */
    public static final void realizeSoundPlayers()
    {
        for ( int i = realizeResumeSlot; i < 17; i++ )
        {
            if ( i == 11 && realizeResumeSlot == 0 )
            {
                realizeResumeSlot = i;
                return;
            }

            int j = -1;

            if ( ( j = getSoundResourceId( i ) ) != -1 )
            {
                try
                {
                    if ( i < 5 )
                    {
                        soundPlayers[ i ] = createSoundPlayer( j, "audio/x-wav" );
                    }
                    else
                    {
                        soundPlayers[ i ] = createSoundPlayer( j, "audio/midi" );
                    }
                    soundPlayers[ i ].realize();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Slots 7 and above play at level musicVolume, lower slots at effectsVolume. A level of 0 returns
     * before anything is stopped, so a sound already playing continues.
     */
    public static final void playSound( int index , boolean stopFirst )
    {
        if ( index == -1 ) return;
        if (index >= 7 ){
            if (musicVolume == 0) return;
        } else {
            if (effectsVolume == 0) return;
        }
        
        int index2;
        index2 = -1;
        if ( playingSoundSlot != - 1 && soundPlayers[playingSoundSlot] != null )
        {
            index2 = playingSoundSlot;
        }
        if ( index2 != -1 && soundPlayers[index2] != null )
        {
            if ( index2 == -1 || soundPlayers[index2] == null || soundPlayers[index2].getState() != 400 || index2 != index )
            {
                // Without stopFirst, a sound still flagged by soundStarted and in the started state
                // keeps playing and the new request is dropped; a finished one only clears the
                // flag.
                if ( !stopFirst )
                {
                    if ( soundStarted )
                    {
                        if ( index2 == -1 || soundPlayers[index2] == null || soundPlayers[index2].getState() != 400 )
                        {
                            soundStarted = false;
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

            if ( soundPlayers[index] != null )
            {
                VolumeControl volume;
                volume = (VolumeControl) soundPlayers[index].getControl( "VolumeControl" );
                // VolumeControl levels run from 0 to 100.
                volume.setMute( false );
                if (index >= 7 ){
                    volume.setLevel(musicVolume);
                } else {
                    volume.setLevel(effectsVolume);
                }
                soundPlayers[ index ].start();
                soundStarted = true;
                // playingSoundSlot holds the player slot, playingSoundResource the resource index that slot
                // was built from.
                playingSoundSlot = index;
                playingSoundResource = getSoundResourceId(index);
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
            if ( playingSoundSlot != - 1 && soundPlayers[playingSoundSlot] != null )
            {
                index2 = playingSoundSlot;
            }
            if ( index2 != -1 && soundPlayers[index2] != null )
            {
                soundPlayers[index2].stop();
                // Rewinding makes the next start play from the beginning instead of resuming.
                soundPlayers[index2].setMediaTime( 0L );
            }
            soundStarted = false;
            playingSoundSlot = -1;
            playingSoundResource = -1;
        }
        catch ( Exception e4 )
        {
        }
    }

    /**
     * Maps player slots 0 to 16 to resource indices; any other slot gives -1, which realizeSoundPlayers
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

    /**
     * Builds a team-coloured image. The image resource (37-40, 150-152) holds width and height
     * as little-endian shorts, then one colour number per pixel, row by row. The palette resource
     * (16-36, 68-77) holds ARGB colours as big-endian ints. Pixel value v takes colour
     * colorOffset + v, so one palette resource can carry several colour sets (every caller passes
     * 0). mirror flips the image left to right, so the second intro portrait faces the first.
     */
    public static final Image loadImage( int imageRes, int paletteRes, int colorOffset, boolean mirror )
    {
        byte[] pixels = (byte[]) resources[ imageRes ];
        byte[] palette = (byte[]) resources[ paletteRes ];
        int width = readShortLE( pixels, 0 );
        int[] rgb = new int[ width * readShortLE( pixels, 2 ) ];
        for ( int i = 0; i < rgb.length; i++ )
        {
            // Mirrored, pixel x of a row reads pixel width - 1 - x of the same row.
            int source = mirror ? i + width - 1 - 2 * ( i % width ) : i;
            rgb[ i ] = readIntBE( palette, ( colorOffset + ( pixels[ 4 + source ] & 255 ) ) << 2 );
        }
        return Image.createRGBImage( rgb, width, rgb.length / width, true );
    }

    /**
     * Binds a team-coloured sheet to a sprite whose data carries no image of its own.
     */
    public static final void loadSpriteImage( int imageRes, int paletteRes, int spriteId )
    {
        Sprite.setImage( spriteId, loadImage( imageRes, paletteRes, 0, false ) );
    }

    public static final int[] createAnimState( int i, int j, boolean retained)
    {
        int[] state = newAnimState();
        // The tableIndex from Sprite.loadCached becomes the slot-5 handle that every Sprite call
        // below takes as its first argument.
        state[ 5 ] = Sprite.loadCached( (byte[]) resources[ i ], j, -1, retained ).tableIndex;
        return state;
    }

    public static final int[] createRetainedAnimState( int i, int j )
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

    public static final void setSpriteHandle( int[] state, int resourceId )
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
                if ( state[ 11 ] >= Sprite.getAnimLength( state[ 5 ], state[ 9 ] ) )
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
            state[ 13 ] = Sprite.getFrameDuration( state[ 5 ], Sprite.getAnimFrame( state[ 5 ], state[ 9 ], state[ 11 ] ) );
        }

    }

    /**
     * The animation switch waits for the next updateAnimation, but the loop flag changes now and
     * applies to the animation still playing until then.
     */
    public static final void queueAnimation( int[] state, int j, boolean looping )
    {
        state[ 10 ] = j;
        state[ 15 ] = looping ? 1 : 0;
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
        if ( state[ 11 ] == Sprite.getAnimLength( state[ 5 ], state[ 9 ] ) - 1 && state[ 8 ] == state[ 13 ] - 1 )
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
        int k  = Sprite.getFramePartCount( array[ 5 ], j );
        for ( int l = 0; l < k; l++ )
        {
            partDrawX = 0;
            partDrawY = 0;
            partTransform = 0;
            partOffsetX = Sprite.getFrameDx( array[ 5 ], j, l );
            partOffsetY = Sprite.getFrameDy( array[ 5 ], j, l );
            partModule = Sprite.getPartModule( array[ 5 ], j, l );
            partFlags = Sprite.getPartFlags( array[ 5 ], j, l );
            if ( ( array[ 12 ] & 1 ) != 0 )
            {
                // When bit 0 of slot 12 is set, the part's x offset is mirrored about slot 6. The
                // flag 8192 (DirectGraphics.FLIP_HORIZONTAL) is set only when the part's own bit 0
                // differs from the sprite's flip, so a flipped part on a flipped sprite draws
                // unflipped.
                partDrawX = ( array[ 6 ] - partOffsetX - Sprite.getWidth( array[ 5 ], partModule ) )   ;
                if ( ( partFlags & 1 ) == 0 )
                {
                    partTransform |= 8192;
                }
            }
            else
            {
                partDrawX = ( array[ 6 ] + partOffsetX ) ;
                if ( ( partFlags & 1 ) != 0 )
                {
                    partTransform |= 8192;
                }
            }
            if ( ( array[ 12 ] & 2 ) != 0 )
            {
                // The same rule applies vertically with bit 1 and 16384
                // (DirectGraphics.FLIP_VERTICAL).
                partDrawY = ( array[ 7 ] - partOffsetY - Sprite.getHeight( array[ 5 ], partModule ) )   ;
                if ( ( partFlags & 2 ) == 0 )
                {
                    partTransform |= 16384;
                }
            }
            else
            {
                partDrawY = ( array[ 7 ] + partOffsetY )    ;
                if ( ( partFlags & 2 ) != 0 )
                {
                    partTransform |= 16384;
                }
            }
            // Bits 2, 3 and 4 of the part flags add 90, 180 and 270 degree rotations.
            if ( ( partFlags & 4 ) != 0 )
            {
                partTransform |= 90;
            }
            if ( ( partFlags & 8 ) != 0 )
            {
                partTransform |= 180;
            }
            if ( ( partFlags & 16 ) != 0 )
            {
                partTransform |= 270;
            }
            if ( array[ 16 ] != 0 )
            {
                Sprite.drawModule( array[ 5 ], partModule, partDrawX, partDrawY, partTransform, null, graphics, directGraphics );
                continue;
            }
            Sprite.drawModule( array[ 5 ], partModule, partDrawX, partDrawY, partTransform, array, graphics, directGraphics );
        }

    }

    /**
     * Inserts the state into sortedSprites sorted by slot 4 ascending. The strict less-than keeps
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
        for ( i = spriteCount; i > 0 && j < sortedSprites[i - 1][4]; i-- )
        {
            sortedSprites[i] = sortedSprites[i - 1];
        }
        sortedSprites[i] = array;
        spriteCount++;
    }



    public static int savedFrame = 0;

    public static int savedAnimation = 0;

    public static int savedSpriteY = 0;

    public static int savedSpriteX = 0;

    public static int trailDotSize = 0;

    public static short[][] ditherMasks = null;

    public static int letterSpacing;

    public static int spaceWidth;

    public static int textLineHeight;

    public static int tokenEnd;

    private static int fontBank;

    public static DirectGraphics backgroundDirectGraphics;

    public static int mapBufferWidth;

    public static int mapBufferHeight;

    public static int backgroundContent = -1;

    public static byte[][][] terrainTiles;

    public static Image tileStripImage;

    public static Image mirroredTileStrip;

    public static int cachedX;

    public static int cachedY;

    public static int cachedRight;

    public static int cachedBottom;

    public static int camX;

    public static int camY;

    public static int tileStripLength;

    public static int mapWindowLeft = 0;

    public static int mapWindowTop = 0;

    public static int mapWindowBottom = 0;

    public static int exposedStart = 0;

    public static int exposedEnd = 0;

    public static int bufferLeft = 0;

    public static int bufferTop = 0;

    public static int bufferRight = 0;

    public static int bufferBottom = 0;

    public static int tileRowOffset = 0;

    public static int colCursor = 0;

    public static int bufferStartX = 0;

    public static int tileCol = 0;

    public static int tileRow = 0;

    public static int columnPos = 0;

    public static int rowPos = 0;

    public static int tileIndex = 0;

    public static int camStepY;

    public static byte[] battingOrderPos;

    public static int[] speedBoxAnim;

    public static Graphics paintGraphics;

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
                updateAnimation(sortedSprites[index]);
            } else {
                if (sortedSprites[index][5] == 5 && ballTrailEnabled && gameState != 5 && players[0].state >= 1
                        && players[0].state <= 4) {
                    // Draws the recorded trail (size, x, y triples) with the sprite's state swapped out, then restores it.
                    savedSpriteX = sortedSprites[index][6];
                    savedSpriteY = sortedSprites[index][7];
                    savedAnimation = sortedSprites[index][9];
                    savedFrame = sortedSprites[index][11];
                    int pos;
                    int steps;
                    // Until the trail has wrapped once, draw from its start, one triple per 4
                    // ticks. After that, draw 7 triples starting at Actor.trailIndex modulo the length.
                    if (Actor.trailIndex < Actor.trail.length) {
                        pos = 0;
                        steps = Actor.trailIndex >> 2;
                    } else {
                        pos = Actor.trailIndex % Actor.trail.length;
                        steps = 7;
                    }
                    trailDotSize = 0;
                    for (; steps > 0; steps--) {
                        // Wrapping is checked only at triple starts, so the trail length must be a
                        // multiple of 3.
                        if (pos == Actor.trail.length)
                            pos = 0;

                        trailDotSize = Actor.trail[pos++];
                        // Each point is centred on the recorded position and made screen-relative.
                        // For example, size 8 at (100, 50) with the camera at 0,0 is drawn at (96,
                        // 46).
                        sortedSprites[index][6] = (short) (Actor.trail[pos++] - camX - (trailDotSize >> 1));
                        sortedSprites[index][7] = (short) (Actor.trail[pos++] - camY - (trailDotSize >> 1));
                        sortedSprites[index][11] = 0;
                        if (sortedSprites[index][9] == 0) {
                            drawAnimation(sortedSprites[index], Sprite.getAnimFrame(sortedSprites[index][5], sortedSprites[index][9], sortedSprites[index][11]), graphics, direct);
                        } else {
                            // Sizes above 8 use the 8 px mask, sizes above 6 use the 6 px mask,
                            // and the rest use 4 px. (size - 4) / 2 selects mask 0, 1 or 2.
                            int size = 4;
                            if (trailDotSize > 8)
                                size = 8;
                            else
                                if (trailDotSize > 6)
                                    size = 6;

                            graphics.setClip(0, 0, 176, 208);
                            // In 4444 ARGB format, mask value 0 is fully transparent and -1 is
                            // opaque white, which gives a dithered square.
                            direct.drawPixels(ditherMasks[(size - 4) / 2], true, 0, size, sortedSprites[index][6], sortedSprites[index][7], size, size, 0, 4444);
                        }
                    }
                    // Restore the real position and animation so the normal draw below is
                    // unaffected by the trail.
                    sortedSprites[index][6] = savedSpriteX;
                    sortedSprites[index][7] = savedSpriteY;
                    sortedSprites[index][9] = savedAnimation;
                    sortedSprites[index][11] = savedFrame;
                }
                drawAnimation(sortedSprites[index], Sprite.getAnimFrame(sortedSprites[index][5], sortedSprites[index][9], sortedSprites[index][11]), graphics, direct);
                // The outline follows the camera vertically only; x is fixed on screen.
                if (sortedSprites[index][5] == 0 && gameState != 21) {
                    graphics.setClip(0, 0, 176, 208);
                    graphics.setColor(0);
                    graphics.drawRoundRect(70, 125 - camY, 41, 52, 5, 5);
                }
            }
        }
    }

    public static final void updateAndDrawSprite(int[] sprite, Graphics graphics, DirectGraphics direct) {
        updateAnimation(sprite);
        drawAnimation(sprite, Sprite.getAnimFrame(sprite[5], sprite[9], sprite[11]), graphics, direct);
    }

    public static final void drawSpriteState(int[] sprite, Graphics graphics, DirectGraphics direct) {
        drawAnimation(sprite, Sprite.getAnimFrame(sprite[5], sprite[9], sprite[11]), graphics, direct);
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
        speedBoxAnim = createRetainedAnimState(7, 44);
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
        // tokenEnd == 0 restarts the scan. tokenStart holds the start of the next token, or -1
        // after the last one.
        if (tokenEnd == 0)
            tokenStart = 0;

        if (tokenStart == -1)
            return null;

        boolean hasDelim = false;
        // Byte positions are used as String indices, so text must encode to one byte per
        // character.
        byte[] bytes = text.getBytes();
        for (tokenEnd = tokenStart; tokenEnd < bytes.length; tokenEnd++) {
            if (bytes[tokenEnd] == '|') {
                hasDelim = true;
                break;
            }
        }
        String token;
        if (hasDelim) {
            // A '|' at position 0 yields an empty token with tokenEnd still 0. The increment keeps
            // the next call from treating tokenEnd == 0 as a restart and looping on the same
            // token.
            if (tokenEnd - tokenStart == 0) {
                token = "";
                tokenStart = tokenEnd + 1;
                tokenEnd++;
            } else {
                token = text.substring(tokenStart, tokenEnd);
                tokenStart = tokenEnd + 1;
            }
        } else {
            token = text.substring(tokenStart, bytes.length);
            tokenStart = -1;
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
        tokenEnd = 0;
        String token;
        if (centered)
            y -= (countTokens(text) * textLineHeight) >> 1;

        while ((token = nextToken(text)) != null) {
            drawText(token, x, y, font, align, paintGraphics);
            y += textLineHeight;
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
                    penY += textLineHeight;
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
                        // Each glyph advances by its width plus spacing (letterSpacing). Characters
                        // with no glyph advance by the blank width (spaceWidth).
                        penX = (penX + Sprite.getWidth(fontBank, i)) + letterSpacing;
                    } else
                        penX += spaceWidth;

                    break;
            }

        paintGraphics.setClip(0, 0, 176, 208);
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
                            width += letterSpacing;

                    } else
                        width += spaceWidth;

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
                                drawText(flat.substring(spans[base], spans[base + 1] + 1), x, y, 2, 0, paintGraphics);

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
                                drawText(lineText, x, y, 2, 0, paintGraphics);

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
                drawText(lineText, x, y, 2, 0, paintGraphics);

        }
        return lineCount + 1;
    }

    public static final void setFontMetrics(int spacing, int blankWidth, int lineHeight) {
        letterSpacing = spacing;
        spaceWidth = blankWidth;
        textLineHeight = lineHeight;
    }

    public static final void resetFontMetrics() {
        letterSpacing = 0;
        spaceWidth = 2;
        textLineHeight = 11;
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
                new DataInputStream(stream).readFully(buf, 0, 2 * count);
                offset = 0;
            }
            int length = readShortLE(buf, offset);
            if (dims > 1) {
                Object[] objs;
                if (type == 'B')
                    if (dims == 3)
                        objs = new byte[length][][];
                    else
                        objs = new byte[length][];
                else
                    objs = new short[length][];

                for (int i = 0; i < length; i++)
                    objs[i] = readArray(stream, type, dims - 1, buf, offset + 2);

                return objs;
            }
            raw = new byte[length];
            new DataInputStream(stream).readFully(raw);
            switch (type) {
                case 'B' :
                    result = raw;
                    break;
                
                case 'S' :
                    // For 'S' the stored length is in bytes, so it must be even. Each pair of
                    // bytes becomes one short.
                    short[] shorts = new short[length >> 1];
                    for (int i = 0; i < length; i += 2)
                        shorts[i >> 1] = ((short) (readShortLE(raw, i)));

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
        InputStream stream = GameloftBaseball2005.game.getClass().getResourceAsStream("/terrain.mda");
        try {
            terrainTiles = ((byte[][][]) (readArray(stream, 'B', 3, null, 0)));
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
            return terrainTiles[layer][row][col] & 255;

        return terrainTiles[layer][row][col] & 127;
    }

    // The map is cached in a wrapping off-screen buffer; only newly exposed tile rows and columns are redrawn.
    private static void drawScrollingMap(Graphics graphics, DirectGraphics direct, int width, int height) {
        // Snap the camera to tile boundaries. For example, camX 30 gives 24. The cached window
        // then covers 16 columns (24 to 204, 192 px) and 19 rows (228 px), which is the span of
        // the wrapping buffer.
        mapWindowLeft = camX / 12 * 12;
        mapWindowTop = camY / 12 * 12;
        mapWindowRight = (mapWindowLeft + mapBufferWidth) - 12 - 12;
        mapWindowBottom = (mapWindowTop + mapBufferHeight) - 12 - 12;
        // Near the right or bottom map edge the last cached tile would lie past the map, so the
        // window moves back one tile. For example, camX 748 snaps to 744, and 744 + 180 = 924
        // reaches 77 * 12, so the window uses 732..912.
        if (mapWindowRight >= (77 * 12)) {
            mapWindowLeft -= 12;
            mapWindowRight -= 12;
        }
        if (mapWindowBottom >= (85 * 12)) {
            mapWindowTop -= 12;
            mapWindowBottom -= 12;
        }
        // Redraw the whole window when the cache is invalid (cachedX is -1 after loadTileImages,
        // or backgroundContent is nonzero). Also redraw it when the window jumped further than the
        // buffer span, because then no cached tile can be reused.
        if ((backgroundContent != 0) || (cachedX < 0) || (Math.abs(mapWindowLeft - cachedX) > (mapBufferWidth - 12)) || (Math.abs(mapWindowTop - cachedY) > (mapBufferHeight - 12))) {
            drawTileRange(mapWindowLeft, mapWindowTop, mapWindowRight, mapWindowBottom);
            cachedX = mapWindowLeft;
            cachedY = mapWindowTop;
            cachedRight = mapWindowRight;
            cachedBottom = mapWindowBottom;
            backgroundContent = 0;
        } else {
            // Columns are updated before rows, and only the newly exposed columns are drawn.
            // Moving right draws from the old last column + 12 to the new last column. Moving left
            // draws from the new first column to the old first column - 12. Both use the new row
            // range.
            if (cachedX != mapWindowLeft) {
                if (cachedX < mapWindowLeft) {
                    exposedStart = cachedRight + 12;
                    exposedEnd = mapWindowRight;
                } else {
                    exposedStart = mapWindowLeft;
                    exposedEnd = cachedX - 12;
                }
                drawTileRange(exposedStart, mapWindowTop, exposedEnd, mapWindowBottom);
                cachedX = mapWindowLeft;
                cachedRight = mapWindowRight;
            }
            // This uses the column range already updated above, so any corner exposed by a
            // diagonal move is drawn here.
            if (cachedY != mapWindowTop) {
                if (cachedY < mapWindowTop) {
                    exposedStart = cachedBottom + 12;
                    exposedEnd = mapWindowBottom;
                } else {
                    exposedStart = mapWindowTop;
                    exposedEnd = cachedY - 12;
                }
                drawTileRange(mapWindowLeft, exposedStart, mapWindowRight, exposedEnd);
                cachedY = mapWindowTop;
                cachedBottom = mapWindowBottom;
            }
        }
        // Find where the screen's edges fall inside the wrapping buffer. When the right edge's
        // position is not past the left edge's, the view wraps and must be split. This only works
        // while width <= 192 and height <= 228.
        bufferLeft = camX % (mapBufferWidth - 12);
        bufferTop = camY % (mapBufferHeight - 12);
        bufferRight = (camX + width) % (mapBufferWidth - 12);
        bufferBottom = (camY + height) % (mapBufferHeight - 12);
        // Draw one, two or four pieces depending on which axes wrap. A wrapped piece of size 0
        // (edge exactly on 192 or 228) just draws nothing.
        if (bufferRight > bufferLeft) {
            if (bufferBottom > bufferTop)
                drawMapRegion(graphics, bufferLeft, bufferTop, width, height, 0, 0);
            else {
                drawMapRegion(graphics, bufferLeft, bufferTop, width, height - bufferBottom, 0, 0);
                drawMapRegion(graphics, bufferLeft, 0, width, bufferBottom, 0, height - bufferBottom);
            }
        } else
            if (bufferBottom > bufferTop) {
                drawMapRegion(graphics, bufferLeft, bufferTop, width - bufferRight, height, 0, 0);
                drawMapRegion(graphics, 0, bufferTop, bufferRight, height, width - bufferRight, 0);
            } else {
                drawMapRegion(graphics, bufferLeft, bufferTop, width - bufferRight, height - bufferBottom, 0, 0);
                drawMapRegion(graphics, bufferLeft, 0, width - bufferRight, bufferBottom, 0, height - bufferBottom);
                drawMapRegion(graphics, 0, bufferTop, bufferRight, height - bufferBottom, width - bufferRight, 0);
                drawMapRegion(graphics, 0, 0, bufferRight, bufferBottom, width - bufferRight, height - bufferBottom);
            }

        paintGraphics.setClip(0, 0, 176, 208);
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
        tileRowOffset = startY % (mapBufferHeight - 12);
        bufferStartX = startX % (mapBufferWidth - 12);
        colCursor = 0;
        tileCol = 0;
        tileRow = startY / 12;
        for (rowPos = startY; rowPos <= endY; rowPos += 12) {
            colCursor = bufferStartX;
            tileCol = startX / 12;
            columnPos = startX;
            while (columnPos <= endX) {
                drawTile(tileCol++, tileRow, backgroundGraphics, colCursor, tileRowOffset);
                colCursor += 12;
                if (colCursor >= (mapBufferWidth - 12))
                    colCursor = 0;

                columnPos += 12;
            } 
            tileRow++;
            tileRowOffset += 12;
            if (tileRowOffset >= (mapBufferHeight - 12))
                tileRowOffset = 0;

        }
    }

    // Bit 7 of a tile selects the mirrored tile strip.
    private static void drawTile(int col, int row, Graphics graphics, int x, int y) {
        tileIndex = terrainTiles[0][row][col] & 127;
        graphics.setClip(x, y, 12, 12);
        // The low 7 bits are the tile index. In the mirrored strip, tile n sits at column
        // tileStripLength - 1 - n. For example, with 20 tiles, tile 3 is at column 16.
        if (((terrainTiles[0][row][col] & 128) >> 7) != 0)
            graphics.drawImage(mirroredTileStrip, x - ((tileStripLength - 1) - tileIndex) * 12, y, Graphics.LEFT | Graphics.TOP);
        else
            graphics.drawImage(tileStripImage, x - (tileIndex * 12), y, Graphics.LEFT | Graphics.TOP);

    }

    private static void loadTileImages() {
        try {
            tileStripImage = Image.createImage("/99");
            mirroredTileStrip = Image.createImage(tileStripImage.getWidth(), tileStripImage.getHeight());
            DirectGraphics g = DirectUtils.getDirectGraphics(mirroredTileStrip.getGraphics());
            // 8192 is DirectGraphics.FLIP_HORIZONTAL, so mirroredTileStrip holds the tile strip mirrored
            // as a whole.
            g.drawImage(tileStripImage, 0, 0, 0, 8192);
            // Number of 12 px tiles in the strip. This is needed to locate tiles in the mirrored
            // copy.
            tileStripLength = tileStripImage.getWidth() / 12;
        } catch (Exception e) {
        }
        // The buffer is one tile larger (204 x 240) than the 192 x 228 span that drawTileRange and
        // drawScrollingMap wrap on.
        mapBufferWidth = 192;
        mapBufferHeight = 228;
        mapBufferWidth += 12;
        mapBufferHeight += 12;
        backgroundImage = Image.createImage(mapBufferWidth, mapBufferHeight);
        backgroundGraphics = backgroundImage.getGraphics();
        backgroundDirectGraphics = DirectUtils.getDirectGraphics(backgroundGraphics);
        // -1 forces a full redraw on the next drawScrollingMap.
        cachedX = -1;
        cachedY = -1;
    }

    public final void loadSpriteResource(int index, int first, int second) {
        Sprite.load((byte[]) resources[index], first, second);
    }


    private static byte[] resourceBytes;
    public static int pendingSoundId = -1;
    public static int musicState = 0;
    public static int tickCounter = 0;
    public static int langIndex = 0;
    public static int mode;
    public static int gameType = 0;
    public static boolean isOffense;
    public static boolean introFinished;
    public static int variant;
    public static short[][] playerStats;
    public static String[] sideTeamNames;
    public static byte[] sideUniforms = new byte[2];
    public static byte[][] lineupOrder;
    public static byte[][] benchOrder;
    public static byte[][] bullpen;
    public static int fieldingSide;
    public static int battingSide;
    public static int awaySide;
    public static int homeSide;
    public static Image[] portraits;
    public static int fieldingAssist;
    public static int[] homeRunTrotAnim;
    public static byte[] runnerOn;
    public static int[] cooldowns;
    public static int[] runnerMarkerAnim;
    public static int[] homeRunAnim;
    public static int inputReadIndex;
    public static int cheatProgress;
    public static byte[] lineupCard;
    public static byte screenState;

    public final void playIntro() {
        if (animTick == 0) {
            freeMatchResources(false);
            clearMenuLabels();
            initState();
            // When screenState is 13, saved data is loaded instead of tables, and countGamesPlayed and the
            // runner rebuild in step 10 depend on the same check.
            if (screenState == (byte) 13) {
                loadGame();
            } else {
                // Passes true only when both benchOrder and bullpen are still null.
                loadMatchRosters(benchOrder == null && bullpen == null);
            }
            if (lineupCard == null) {
                buildDefaultLineup();
            }

            // Both lineupCard and lineupOrder[0] must hold at least 9 entries, or arraycopy
            // throws.
            System.arraycopy(lineupCard, 0, lineupOrder[0], 0, 9);
            if (screenState != (byte) 13) {
                countGamesPlayed();
            }
            portraits[0] = loadImage(150, 16 + sideUniforms[0], 0, false);
            portraits[1] = loadImage(150, 16 + sideUniforms[1], 0, true);
            // wait until sound 5 has finished playing
            while (playingSoundSlot != -1 && soundPlayers[playingSoundSlot] != null
                    && soundPlayers[playingSoundSlot].getState() == 400 && playingSoundSlot == 5) {
                // Busy-waits while sound 5 is current and its player reports 400 (Player.STARTED).
                // This keeps sound 9 from cutting it off.
                try {
                    Thread.yield();
                } catch (Exception ignored) {
                }
            }
            playSound(9, true);
            introFinished = false;
        }
        // Frames 1 to 15 animate and return early. Frame 16 draws once more because introFinished
        // is still false, then sets it and falls into the switch with introStep = -1. Each later call
        // runs one loading step, with introStep from 0 to 10.
        if (++animTick < 16 || !introFinished) {
            drawSkyGradient(paintGraphics, 0, 24, 60);
            drawField(true, 232);
            if (animTick >= 15) {
                drawPanel(3, 34, 170, 134);
            }
            clearBorders();
            drawText(lookupString(3473408), 88, 36, 2, 1, paintGraphics);
            if (animTick > 4) {
                drawText(lookupString(3473409), 88, 47, 2, 1, paintGraphics);
            }
            if (animTick >= 7) {
                if (animTick >= 11) {
                    drawText(new StringBuffer().append("^").append(sideTeamNames[homeSide]).toString(), 159, 77, 2, 2,
                            paintGraphics);
                    paintGraphics.setClip(0, 0, 176, 208);
                    paintGraphics.drawImage((Image) resources[62], 88, 104, 17);
                    paintGraphics.drawImage(portraits[homeSide], 17, 60, 20);
                } else {
                    // Home label slides in from the left. At animTick 7 x = 159 - 159*4/4 = 0, at
                    // 10 x = 159 - 39 = 120, and from 11 on it stays at 159.
                    drawText(new StringBuffer().append("^").append(sideTeamNames[homeSide]).toString(),
                            159 - 159 * (11 - animTick) / 4, 77, 2, 2, paintGraphics);
                }
            }
            if (animTick >= 11) {
                if (animTick >= 15) {
                    drawText(new StringBuffer().append("^").append(sideTeamNames[awaySide]).toString(), 17, 139, 2, 0,
                            paintGraphics);
                    paintGraphics.setClip(0, 0, 176, 208);
                    paintGraphics.drawImage(portraits[awaySide], 159, 122, 24);
                } else {
                    // Away label slides in from the right edge. At animTick 11 x = 17 + 159 = 176,
                    // at 14 x = 17 + 39 = 56, and from 15 on it stays at 17.
                    drawText(new StringBuffer().append("^").append(sideTeamNames[awaySide]).toString(),
                            17 + 159 * (15 - animTick) / 4, 139, 2, 0, paintGraphics);
                }
            }
            if (animTick <= 15) {
                return;
            }
            introFinished = true;
        }
        // after the intro animation, one loading step runs per frame
        int introStep;
        // animTick 17 maps to step 0 and animTick 27 to step 10. Step 10 then resets animTick to
        // 0, so the sequence cannot run past it.
        switch (introStep = animTick - 15 - 2) {
            case 0:
                loadSpriteResource(2, -1, -1);
                break;
            case 1:
                new Actor(10, 2816, 23424, 0, 0, false, false);
                loadSpriteImage(37, 16 + sideUniforms[battingSide], 1);
                break;
            case 2:
                resetTimers();
                loadSpriteResource(4, -1, -1);
                break;
            case 3:
                loadSpriteImage(38, 27 + sideUniforms[fieldingSide], 3);
                break;
            case 4:
                loadSpriteResource(12, -1, -1);
                break;
            case 5:
                loadSpriteImage(39, 68 + sideUniforms[fieldingSide], 0);
                break;
            case 6:
                loadSpriteResource(14, -1, -1);
                break;
            case 7:
                loadSpriteImage(40, 27 + sideUniforms[battingSide], 4);
                break;
            case 8:
                Sprite.load((byte[]) resources[0], 63, -1);
                runnerMarkerAnim = createRetainedAnimState(3, 64);
                cooldowns = createRetainedAnimState(15, 66);
                countCallAnim = createRetainedAnimState(15, 66);
                break;
            case 9:
                new Actor(1, 59136, 89728, 0, 3200, false, false);
                new Actor(2, 59136, 112640, 0, 3200, false, false);
                new Actor(3, 76032, 84224, 0, 3200, false, false);
                new Actor(4, 69120, 73728, 0, 3200, false, false);
                new Actor(5, 41984, 86400, 0, 3200, false, false);
                new Actor(6, 49280, 73728, 0, 3200, false, false);
                new Actor(7, 29056, 47872, 0, 3200, false, false);
                new Actor(8, 59136, 36992, 0, 3200, false, false);
                new Actor(9, 89216, 47872, 0, 3200, false, false);
                new Actor(11, 12288, 18816, 0, 0, false, false);
                homeRunTrotAnim = createRetainedAnimState(10, -1);
                loadSpriteImage(151, 27 + sideUniforms[battingSide], 20);
                break;
            case 10:
                homeRunAnim = createRetainedAnimState(9, 65);
                if (screenState == (byte) 13) {
                    // Turns runner slots from stat indices into actor ids. An empty slot (-1)
                    // becomes 0, so afterwards runnerOn never holds -1.
                    for (int n = 0; n < 3; n++) {
                        if (runnerOn[n] != -1) {
                            final Actor runner = new Actor(12, 0, 0, n + 1, 0, true, true);
                            runner.dataIndex = runnerOn[n];
                            runner.setSpeedFromRating(playerStats[runnerOn[n]][13]);
                            runner.flags = 4;
                            runner.state = 3;
                            runnerOn[n] = (byte) runner.id;
                        } else {
                            runnerOn[n] = 0;
                        }
                    }
                }
                if (isOffense) {
                    setState(6);
                } else {
                    setState(0);
                }
                resetTimers();
                // Empties the input queue as play starts.
                inputReadIndex = inputWriteIndex;
                pressedKeys = prevKeys = 0;
                introFinished = false;
                animTick = 0;
                // animTick is cleared so the next state begins its own sequence from 0.
                screenState = 16;
                break;
            default:
                break;
        }

        // Earlier drawing may have narrowed the clip, so the meter is drawn with the full 176x208
        // screen.
        paintGraphics.setClip(0, 0, 176, 208);
        drawMeter(195, 10, lookupString(3407872), introStep);

        // Each loading step waits 300 ms, so the 11 steps add at least 3.3 seconds.
        try {
            Thread.sleep(300L);
        } catch (Exception ignored) {
        }
    }


	public static boolean initialized = false;
	private static byte[] dataBuffer;
	private static int[] dataOffsets;
	public static int currentSoundId = -1;
	public static int shakeX = 0;
	public static int shakeY = 0;
	public static int flashColor = 0;
	public static int menuIndex;
	public static int menuOffset = 0;
	public static int menuTop = 0;
	public static int menuCount = 0;
	public static int textX;
	public static int textY;
	public static int textWidth;
	public static int textHeight;
	public static int textLines;
	public static int selectedItem = -1;
	public static byte[][][] mapData;
	public static Image backBuffer;
	public static int mapWidth;
	public static int mapHeight;
	public static int tileSize;
	public static int loadProgress = 0;
	public static int loadStep = 0;
	public static int keyRepeat = 0;
	public static int resultCode = 0;
	public static int soundVolume = 0;
	public static int textSpeed = 0;
	public static int vibrationTimer = 0;
	public static int previousState;
	public static int[] menuCursor = new int[2];
	public static boolean stateEntered;
	public static boolean pitchReleased;
	public static boolean nextStateFlag;
	public static boolean timerHeld;
	public static boolean screenDrawn;
	public static boolean transitionPending;
	public static boolean strikeoutPending;
	public static int selectedDirection;
	public static Actor cameraActor;
	public static int hintTimer;
	public static int hintIndex;
	public static byte[] currentPitchers;
	public static int throwCount;
	public static int autoActionDelay;
	public static int fieldPosition;
	public static int aimOriginX;
	public static int aimOriginY;
	public static int[][] crowdAnims;
	public static boolean showAimLine;
	public static boolean skipFrameWait = false;
	public static boolean singleRunner;
	public static int[] bannerAnim;
	public static Image bannerImage;
	public static String currentText;
	public static int messageTicks;
	public static int ballSpeed;
	public static int outCount;
	public static int inningsPerGame;
	public static short[] teamRuns;
	public static byte[] lineScore;
	public static Actor batterRunner;
	public static boolean firstBadge;
	public static boolean secondBadge;
	public static boolean thirdBadge;
	public static int[] hintParams = new int[5];
	public static int shownHints;
	public static int pressedKeys;
	public static String statusText;
	private static long[] timestamps;
	public static boolean isHomeTeamUp;
	public static int finalClinchMask;
	public static int markedRow;
	public static int activeColumn;
	public static boolean replayPending;
	public static byte[] sideFlags;
	public static boolean isDemo;
	public static DirectGraphics paintDirectGraphics;
	public static int frameMillis;
	public static boolean isAutoPlay;
	public static Actor[] players;

	/**
	 * Runs one frame for the current gameState. Several cases fall through so a state's first
	 * frame also draws. Cases that return skip the shared world, HUD and menu-key handling at the
	 * end.
	 */
	public final void tick() {
		// Every frame starts from the full 176 x 208 clip, because many states narrow it.
		paintGraphics.setClip( 0, 0, 176, 208 );

		switch ( gameState ) {

			case 0: {
				resetPitchView();
				players[11].updating = false;
				players[11].shown = true;
				players[11].nextPitchDue = true;
				players[10].updating = false;
				players[10].shown = false;
				players[0].updating = false;
				players[0].shown = false;
				transitionPending = true;
				resetBall();
				// The cursor starts at 0x2d40, 0x4b80, which is 90.5 and 151 pixels with 7
				// fraction bits.
				cursorX = 0x2d40;
				cursorY = 0x4b80;
				resetFielders( false );
				animTick = 0;
				stateTimer = 3000;
				setState( 20 );
				return;
			}

			case 1: {
				if ( screenDrawn ) {
					// Once the first frame is drawn, only the area below y = 0x38 (56) is
					// repainted.
					paintGraphics.setClip( 0, 0x38, 176, 0xd0 );
				}
				animTick++;
				drawBackground( false );

				if ( !nextStateFlag ) {
					drawPendingBadges();
				}

				// Three outs end the half-inning, but only after running stops.
				if ( outCount != 3 ) {
					if ( animTick == 1 ) {
						players[11].state = 1;
					}
				} else if ( !running ) {
					setState( 14 );
				}
				screenDrawn = true;
				break;
			}

			case 4: {
				resetFieldForPlay( true );
				autoActionDelay = 10;
				if ( players[10].sprite[9] == 2 ) {
					autoActionDelay = 0;
				}
				if ( isOffense && outCount == 2 ) {
					startAllRunners();
				}
				setState( 5 );
			}
			// falls through: the play runs in state 5
			case 5: {
				// While runners are pending and any runner flag is set, the timer is pinned at
				// 2000, so the play cannot end mid-run.
				if ( Actor.runnersOnField > 0 && ( tagUpRunners[0] != 0 || tagUpRunners[1] != 0 || tagUpRunners[2] != 0 ) ) {
					stateTimer = 2000;
				} else {
					stateTimer -= frameMillis;
				}
				if ( stateTimer <= 0 && !timerHeld ) {
					if ( outCount > 2 ) {
						recordAtBatResult();
						setState( 14 );
						return;
					}
					recordAtBatResult();
					resetAfterPlay();
					if ( isOffense ) {
						setState( 6 );
						return;
					}
					setState( 0 );
					return;
				}
				// Post-decrement means the auto action fires once, on the frame the count reaches
				// zero. The count then goes negative and stays there until state 4 sets it again.
				// A delay of 0 fires on the first frame.
				if ( autoActionDelay-- == 0 ) {
					chooseDefender();
				}
				animTick++;
				// Refocuses on the pitcher only every 10 frames, and only while players[0] has flag
				// 0x100.
				if ( !isOffense && animTick % 10 == 0 && ( players[0].flags & 0x100 ) != 0 ) {
					if ( ( players[0].flags & 1 ) != 0 ) {
						if ( cameraActor.id < 1 || cameraActor.id > 9 || cameraActor.state != 5 ) {
							setCameraTarget( Actor.aimX - cameraActor.posX, Actor.aimY - cameraActor.posY, cameraActor, true );
						}
					} else {
						setCameraTarget( players[0].posX - cameraActor.posX, players[0].posY - cameraActor.posY, cameraActor, true );
					}
				}
				centerCamera( 88, 104 );
				if ( showAimLine && !isOffense && ( players[0].flags & 0x101 ) != 0 ) {
					paintGraphics.setClip( 0, 0, 176, 208 );
					paintGraphics.setColor( 0xffffff );
					// Ball coordinates carry 7 fraction bits; >> 7 turns them into pixels before
					// the view offset is removed.
					paintGraphics.drawLine( aimOriginX - camX,
						aimOriginY - camY,
						( Actor.aimX >> 7 ) - camX,
						( Actor.aimY >> 7 ) - camY );
				}
				processInput();
				break;
			}

			case 6: {
				resetPitchView();
				setPitcherAndBatterVisible( false );
				players[11].shown = true;
				resetFielders( false );
				players[0].reset();
				players[11].nextPitchDue = true;
				stateTimer = 3000;
				animTick = 0;
				setState( 20 );
				return;
			}

			case 13: {

				++animTick;

				if ( animTick == 1 && !isAnySoundPlaying() ) {
					playSound( 2, false );
				}

				// After five frames the saved values are restored and a new game starts.
				if ( animTick > 5 ) {
					players[0].velocityX = Actor.savedVelocityX;
					players[0].velocityY = Actor.savedVelocityY;
					Actor.verticalSpeed = Actor.savedVelocityZ;
					startBallInPlay();
					return;
				}
				transitionPending = true;
				screenDrawn = false;
				drawBackground( true );

				// random.nextInt() & 3 is already 0..3, so sparkles appear on about one frame in
				// four.
				if ( Math.abs( random.nextInt() & 3 ) == 0 ) {
					drawSparkles( 5 );
				}

				// This runs on the first frame only. The vertical speed is saved here so it can be
				// put back when the state ends.
				if ( players[0].state != 7 ) {
					setRunnersVisible( false );
					setRunnersActive( false );
					Actor.savedVelocityZ = Actor.verticalSpeed;
					players[0].state = 7;
					players[0].updating = true;
					players[0].sprite[17] = 1;
					players[10].sprite[17] = 1;
				}
				break;
			}

			case 7: {
				if ( !transitionPending ) {
					if ( players[11].state == 2 || !screenDrawn ) {
						paintGraphics.setClip( 0, 0x38, 176, 0xd0 );
					} else {
						// With a nonzero battingHand the clip starts at x = 56; otherwise it spans x
						// 0 to 120.
						int clipX = 0;
						int clipWidth = 0x78;
						if ( players[10].battingHand != 0 ) {
							clipX = 0x38;
							clipWidth = 0xb0;
						}
						if ( screenDrawn ) {
							paintGraphics.setClip( clipX, 0x38, clipWidth, 0xd0 );
						}
					}
				} else {
					stateEntered = false;
				}
				drawBackground( false );
				animTick++;

				if ( outCount != 3 ) {
					if ( animTick == 1 ) {
						players[10].updating = true;
						// windupTick falls in 15..30; the modulo is taken before Math.abs, so
						// the value cannot leave that range.
						windupTick = 15 + Math.abs( random.nextInt() % 16 );
					} else if ( animTick == 2 ) {
						firstBadge = true;
						secondBadge = true;
						thirdBadge = true;
					}
					if ( players[11].state != 2 ) {
						if ( animTick > windupTick ) {
							players[11].state = 1;
							pitchReleased = false;
							screenDrawn = false;
						} else {
							if ( players[11].sprite[9] != 3 ||
									isAnimationAtEnd( players[11].sprite ) ) {
								// Each time the idle animation ends or changes, there is a 5%
								// chance of animation 3; otherwise animation 1 plays.
								if ( Math.abs( random.nextInt() % 100 ) < 5 ) {
									queueAnimation( players[11].sprite, 3, false );
								} else {
									queueAnimation( players[11].sprite, 1, false );
								}
							}
							screenDrawn = true;
						}
					} else {
						screenDrawn = true;
					}
					if ( firstBadge || secondBadge || thirdBadge ) {
						drawPendingBadges();
					}
					handlePickoff();
					break;
				}
				if ( !running ) {
					setState( 14 );
				}
				break;
			}

			case 20:
			case 38:
			case 39: {
				skipFrameWait = false;
				queueLoopingAnimation( players[11].sprite, 1 );
				if ( screenDrawn ) {
					paintGraphics.setClip( 0, 0x38, 176, 0xd0 );
				}
				// State 20 repaints the background every frame; states 38 and 39 paint it once and
				// then keep the dialog on screen.
				if ( gameState != 20 ) {
					if ( !screenDrawn ) {
						drawBackground( false );
					}
				} else {
					drawBackground( false );
				}

				// Side 1 with no active unit is placed automatically; side 0 opens the unit menu
				// instead (state 32).
				if ( fieldingSide == 1 ) {
					if ( currentPitchers[1] == -1 ) {
						tryComputerSubstitution();
						return;
					}
				} else if ( currentPitchers[0] == -1 ) {
					markedRow = -1;
					menuCursor[0] = -1;
					menuCursor[1] = 0;
					actionQueue[0] = -1;
					actionQueue[1] = 0;
					menuScores[1] = 0;
					listItemCount[0] = 1;
					activeColumn = 1;
					if ( bullpen[0] != null ) {
						// The length passes through a byte cast, so only lengths up to 127 come
						// through unchanged.
						listItemCount[1] = (byte) bullpen[0].length;
					}
					statusText = lookupString( 3407874 );
					setState( 32 );
					break;
				}
				preparePitcher();
				if ( gameState != 20 ) {
					messageTicks = 0;
					if ( !screenDrawn ) {
						drawFramedRect( 26,
							76,
							123,
							56,
							0xffffff,
							0x3399,
							false,
							0 );

						if ( gameState == 39 ) {
							paintGraphics.drawImage( portraits[battingSide],
								29,
								79,
								20 );
							drawWrappedText( lookupString( 3473426 ) + playerNames[players[10].dataIndex],
								71,
								79,
								2,
								0,
								false );

							transitionPending = true;
							players[10].shown = true;
						} else {
							paintGraphics.drawImage( portraits[fieldingSide],
								29,
								79,
								20 );
							drawWrappedText( lookupString( 3473425 ) +
								playerNames[( fieldingSide * 20 ) +
								lineupOrder[fieldingSide][findLineupSlotByPosition( 1, fieldingSide )]],
								71,
								79,
								2,
								0,
								false );

							transitionPending = true;
							players[11].shown = true;
						}
						drawText( lookupString( 3473445 ),
							88,
							121,
							2,
							1,
							paintGraphics );

						Sprite.drawModule( 8,
							7,
							( 175 - Sprite.getWidth( 8, 7 ) ),
							( 207 - Sprite.getHeight( 8, 7 ) ),
							0,
							null,
							paintGraphics,
							paintDirectGraphics );

						screenDrawn = true;
					}
					// Any new key press closes the dialog and returns to state 20 with a fresh
					// timer.
					if ( ( pressedKeys & ~prevKeys ) != 0 ) {
						stateTimer = 3000;
						setState( 20 );
						screenDrawn = false;
					}
					return;
				}
				if ( Math.abs( random.nextInt() % 20 ) == 0 ) {
					drawSparkles( 3 );
				}
				screenDrawn = true;
				break;
			}

			case 43: {
				screenDrawn = false;
				// Sets gameState to 16 so later frames skip this setup.
				gameState = 16;
			}
			// falls through to the info screen
			case 16: {
				if ( !screenDrawn ) {
					drawHintScreen();
					screenDrawn = true;
				}
				drawHelpPicture( 0, hintParams[0] );
				Sprite.drawModule( 8,
					7,
					( 175 - Sprite.getWidth( 8, 7 ) ),
					( 207 - Sprite.getHeight( 8, 7 ) ),
					0,
					null,
					paintGraphics,
					paintDirectGraphics );

				// pressedKeys & ~prevKeys keeps only keys newly pressed this frame.
				if ( ( pressedKeys & ~prevKeys & 0x10000 ) != 0 ) {
					setState( 29 );
					return;
				}
				if ( ( pressedKeys & ~prevKeys & 0x400040 ) != 0 ) {
					// hintParams[1] holds the bits to unlock, and hintParams[4] is the state to
					// return to.
					shownHints |= hintParams[1];
					screenDrawn = false;
					transitionPending = true;
					clearKeys();
					setState( hintParams[4] );
				}
				return;
			}

			case 40: {
				resetFieldForPlay( true );
				resetFielders( true );
				Actor actor;
				if ( ( actor = findMostAdvanced() ) != null ) {
					// The batter is replaced only by a lastBase-3 candidate with a distance rank above
					// 2; otherwise the current batter stays.
					if ( actor.lastBase == 3 ) {
						if ( countRunnersBehind( actor ) > 2 ) {
							batterRunner = actor;
						}
					}
				}
				setCameraTarget( 0, 0, batterRunner, false );
				Actor.walkInProgress = true;
				animTick = 0;
				batterRunner.shown = true;
				setState( 15 );
			}
			// falls through: follow the batter in state 15
			case 15: {

				centerCamera( 88, 104 );

				// Ends once the batter has flag 4, at least 10 frames have passed and any replay
				// is finished.
				if ( ( batterRunner.flags & 4 ) != 0 && ++animTick >= 10 && messageTicks <= 0 ) {
					replayPending = false;
					batterRunner = null;
					stateTimer = 5000;
					animTick = 0;
					if ( isOffense ) {
						setState( 6 );
					} else {
						setState( 0 );
					}
				}
				break;
			}

			case 36:
			case 44: {
				if ( gameState == 44 ) {
					// The banner shows (fieldPosition 4) only when bit 0 of finalClinchMask is set and
					// side 0 leads. Otherwise animTick starts at 30, which skips the slide-in, and
					// the banner stays hidden.
					if ( ( ( finalClinchMask & 1 ) == 0 ) || teamRuns[0] <= teamRuns[1] ) {
						animTick = 30;
						fieldPosition = 0;
					} else {
						fieldPosition = 4;
					}
				} else {

					playSound( 8, false );
				}
				bannerAnim = createRetainedAnimState( 5, -1 );
				setAnimPosition( bannerAnim, 88, 104 );
				bannerAnim[11] = 8;
				bannerAnim[15] = 0;
				// Picks one of three banner images, resources 0x99 to 0x9b.
				bannerImage = (Image) resources[0x99 + Math.abs( random.nextInt() % 3 )];

				if ( gameState == 36 ) {
					resetFielders( false );
					queueAnimation( players[11].sprite, 4, false );
					fieldPosition = 1;
					selectedDirection = 1;
					queueLoopingAnimation( homeRunTrotAnim, 3 + Math.abs( random.nextInt() % 2 ) );
					gameState = 37;
				} else {
					bannerAnim[15] = 1;
					gameState = 45;
				}
				screenDrawn = false;
				transitionPending = false;
			}
			case 37:
			case 45: {

				int slideOffset;

				// The slide offset slideOffset grows by 1 per frame and holds at 30. Once it has settled
				// and been painted, only the top 104 rows are redrawn.
				if ( ++animTick > 30 ) {
					slideOffset = 30;
					if ( screenDrawn ) {
						paintGraphics.setClip( 0, 0, 176, 104 );
					}
				} else {
					slideOffset = animTick;
					paintGraphics.setClip( 0, 0, 176, 208 );
				}

				drawSkyGradient( paintGraphics, 0, -30 + slideOffset, 90 );
				drawField( false, 208 + slideOffset );

				if ( gameState == 37 ) {
					drawSpeedReadout( slideOffset );
					// The runner moves 3 pixels per frame from x = 176. At animTick 60 it is at
					// -4, just off the left edge, which is when the state ends.
					setAnimPosition( homeRunTrotAnim, 176 - ( animTick * 3 ), 140 + slideOffset );
					updateAndDrawSprite( homeRunTrotAnim, paintGraphics, paintDirectGraphics );
					players[11].sprite[7] = (short)( 147 + slideOffset );
					updateAndDrawSprite( players[11].sprite, paintGraphics, paintDirectGraphics );
				}
				if ( fieldPosition > 0 ) {
					Sprite.setImage( 21, bannerImage );
					updateAndDrawSprite( bannerAnim, paintGraphics, paintDirectGraphics );
				}

				if ( gameState == 37 ) {
					if ( animTick > 60 ) {
						clearTiles();
						gameState = 27;
					}
					break;
				}

				if ( gameState == 45 && animTick > 30 ) {
					int winnerSide = 1;
					if ( ( ( finalClinchMask & 1 ) != 0 ) && teamRuns[0] > teamRuns[1] ) {
						winnerSide = 0;
					}
					if ( !screenDrawn ) {
						drawPanel( 18, 104, 140, 100 );
						paintGraphics.drawImage( (Image) resources[0xa2],
							88,
							143,
							17 );

						resetFontMetrics();
						if ( winnerSide != 1 || fieldPosition != 0 || animTick <= 120 ) {
							drawWrappedText( lookupString( 3538952 ) + sideTeamNames[winnerSide],
								88,
								108,
								2,
								1,
								false );
						}
						screenDrawn = true;
					}
					// After 120 frames with no banner, the result image shows, and any new key
					// press ends the at-bat.
					if ( fieldPosition == 0 && animTick > 120 ) {
						if ( winnerSide == 0 ) {
							paintGraphics.drawImage( (Image) resources[0xae],
								88,
								4,
								17 );
						} else {
							paintGraphics.setClip( 0, 0, 176, 208 );
							paintGraphics.drawImage( (Image) resources[0xaf],
								88,
								4,
								17 );

							screenDrawn = false;
						}
						drawText( lookupString( 3473445 ),
							88,
							192,
							2,
							1,
							paintGraphics );

						if ( ( pressedKeys & ~prevKeys ) != 0 ) {
							clearTiles();
							finishMatch();
						}
					}
				}
				return;
			}

			case 19: {
				if ( !screenDrawn ) {
					centerCamera( 88, 156 );
					showDialogById( 3604480, 3604481 + Math.abs( random.nextInt() % 7 ), 146, false, false );

					drawInningSummary( 0 );
				}

				// Heavy work is spread across frames, one step per animTick value, so the summary
				// stays on screen while images load. Each image slot released in step 2 (1, 3, 0,
				// 4, 20) is reloaded by one of steps 4 to 9.
				switch ( ++animTick ) {

					case 2: {
						for ( int runnerSlot = 12; runnerSlot < 16; ++runnerSlot ) {
							players[runnerSlot] = null;
						}
						Sprite.releaseImage( 1 );
						Sprite.releaseImage( 3 );
						Sprite.releaseImage( 0 );
						Sprite.releaseImage( 4 );
						Sprite.releaseImage( 20 );
						return;
					}

					case 4: {
						loadSpriteImage( 0x25, 0x10 + sideUniforms[battingSide], 1 );
						return;
					}

					case 6: {
						loadSpriteImage( 0x26, 0x1b + sideUniforms[fieldingSide], 3 );
						return;
					}

					case 7: {
						loadSpriteImage( 0x27, 0x44 + sideUniforms[fieldingSide], 0 );
						return;
					}

					case 8: {
						loadSpriteImage( 0x28, 0x1b + sideUniforms[battingSide], 4 );
						return;
					}

					case 9: {
						loadSpriteImage( 0x97, 0x1b + sideUniforms[battingSide], 20 );
						return;
					}

					case 12: {
						if ( !isDemo ) {
							drawText( lookupString( 3473444 ),
								88,
								198,
								2,
								1,
								paintGraphics );
						}
						return;
					}

					// Step 10 set screenDrawn, which stops the per-frame summary above, so step 11
					// draws it once more.
					case 11: {
						drawInningSummary( 0 );
						return;
					}

					case 70: {
						animTick = 0;
						transitionPending = true;
						screenDrawn = false;
						if ( !isOffense ) {
							setState( 0 );
						} else {
							setState( 6 );
						}
						return;
					}

					// Sides turn over here: the offense flag flips and fielders 1 to 9 reset their
					// frames before the game is saved.
					case 10: {
						Actor.runnersOnField = 0;
						resetAfterPlay();
						animTick = 10;
						isOffense = !isOffense;
						screenDrawn = true;
						for ( int fielder = 1; fielder <= 9; ++fielder ) {
							players[fielder].reloadFielder( fielder );
						}
						pitchMixLoaded[fieldingSide] = 0;
						saveGame();
						return;
					}
				}
				return;
			}

			case 14: {
				ballCount = 0;
				strikeCount = 0;
				outCount = 0;
				strikeoutPending = false;
				inning++;

				if ( checkHomeTeamWin( true ) ) {
					return;
				}
				// inning counts half-innings, so inningsPerGame << 1 is the full count (for example,
				// 9 gives 18). The check runs only on odd values, and it compares fieldingSide
				// before the swap below.
				if ( inning >= ( inningsPerGame << 1 ) &&
						( inning & 1 ) != 0 &&
						teamRuns[fieldingSide] > teamRuns[battingSide] ) {

					if ( fieldingSide == 0 ) {
						resetScreen( 41 );
						return;
					}
					resetScreen( 42 );
					return;
				}
				playRandomSound( 7, 8 );

				if ( previousState != 5 ) {
					resetFieldForPlay( true );
					players[0].updating = false;
				}
				clearRunners();

				rebuildBaseRunners();
				for ( int fielder = 1; fielder <= 9; ++fielder ) {
					players[fielder].moveCounter = 0;
					if ( fieldingSide == 0 ) {
						// Fielders walk to one of two spots, chosen by the side that was active
						// before the swap.
						players[fielder].moveTo( 0x12480, 0x1c100 );
					} else {
						players[fielder].moveTo( 0xa980, 0x1c100 );
					}
				}

				// the teams swap sides
				int oldActiveSide = fieldingSide;
				fieldingSide = battingSide;
				battingSide = oldActiveSide;

				cameraActor = players[1];
				screenDrawn = false;
				players[0].updating = false;
				// the third out leaves the ball dead, which keeps drawFrame from moving the fielders
				players[0].flags = 0;
				setState( 8 );
			}
			// falls through: the changeover screen runs in state 8
			case 8: {
				centerCamera( 88, 156 );

				if ( !screenDrawn ) {
					drawInningSummary( 1 );
				}

				// animTick only advances while messageTicks is 0. The screen continues on its own
				// after 200 frames; a new key press skips it after 30.
				if ( messageTicks == 0 && ( animTick++ > 200 || ( animTick > 30 && ( pressedKeys & ~prevKeys ) != 0 ) ) ) {
					screenDrawn = false;
					animTick = 0;
					lineScore[currentHalfInningIndex()] = 0;
					setState( 19 );
					return;
				}
				break;
			}

			case 26: {
				if ( !transitionPending ) {
					paintGraphics.setClip( 0, 0x4d, 176, 208 );
				}
				drawBackground( false );
				paintGraphics.setClip( 0, 0, 176, 208 );
				// The marker blinks: 5 frames white, then 5 frames grey.
				paintGraphics.setColor( animTick++ % 10 < 5 ? 0xffffff : 0x777777 );

				// Dots sit 6 pixels apart in three groups: positions 1 to 3 start at x = 118, 4
				// and 5 at 142, and 6 and up at 160. For example, position 5 gives 148.
				if ( fieldPosition > 5 ) {
					paintGraphics.fillArc( 0xa0 + ( 6 * ( fieldPosition - 6 ) ), 7, 5, 5, 0, 360 );
				} else if ( fieldPosition > 3 ) {
					paintGraphics.fillArc( 0x8e + ( 6 * ( fieldPosition - 4 ) ), 7, 5, 5, 0, 360 );
				} else {
					paintGraphics.fillArc( 0x76 + ( 6 * ( fieldPosition - 1 ) ), 7, 5, 5, 0, 360 );
				}
				if ( players[11].nextPitchDue ) {
					transitionPending = true;
					screenDrawn = false;
					queueLoopingAnimation( players[11].sprite, 1 );
					queueLoopingAnimation( players[10].sprite, 1 );
					Actor.throwsThisPlay = 0;
					pitchReleased = false;

					if ( strikeoutPending ) {
						endAtBat();
						stateTimer = 5000;
						animTick = 0;
						strikeoutPending = false;
						setState( 21 );
					} else if ( isOffense ) {
						setState( 7 );
					} else {
						setState( 22 );
					}
				}
				break;
			}

			case 21: {

				int chanceRoll;

				if ( ++animTick == 1 ) {
					players[10].shown = false;
					// If auto placement takes the turn, animTick goes back to 0 so this setup runs
					// again next frame.
					if ( tryComputerSubstitution() ) {
						animTick = 0;
						return;
					}

					// Pitch choice over 0..99. Below 10 plays anim 2 (10%). Below 30 plays anim 0
					// (20%). Below 50 sets speed 50 and direction 2 (20%). Below 70 plays anim 5
					// (20%). Below 80 depends on whether the active side is homeSide (10%). The
					// rest queue input 10, 14 (20%).
					chanceRoll = Math.abs( random.nextInt() % 100 );
					pitchReleased = false;
					selectedDirection = 1;

					if ( chanceRoll < 10 ) {
						queueLoopingAnimation( homeRunTrotAnim, 2 );
					} else {
						if ( chanceRoll < 30 ) {
							queueLoopingAnimation( homeRunTrotAnim, 0 );
						} else if ( chanceRoll < 50 ) {
							ballSpeed = 50;
							selectedDirection = 2;
							playSound( 14, false );
						} else if ( chanceRoll < 70 ) {
							queueLoopingAnimation( homeRunTrotAnim, 5 );
							playSound( 14, false );

						} else {
							selectedDirection = 0;

							if ( chanceRoll < 80 ) {
								if ( fieldingSide == homeSide ) {
									selectedDirection = 1;
									queueLoopingAnimation( homeRunTrotAnim, 5 );
									playSound( 14, false );
								}
							} else {
								playRandomSound( 10, 14 );
							}
						}
					}
					prepareBatter();
					getStaminaRatio();
					stateTimer = 5000;
					screenDrawn = false;
					players[10].shown = true;
				}
				transitionPending = true;
				drawBackground( false );

				if ( Math.abs( random.nextInt() % 20 ) == 0 ) {
					drawSparkles( 3 );
				}
				break;
			}

			case 22: {
				// Actors 10 and 11 are made drawable only on the frame the background is painted;
				// on later frames they are hidden.
				if ( !screenDrawn ) {
					stateEntered = false;
					drawBackground( false );

					players[10].shown = true;
					players[11].shown = true;
					screenDrawn = true;
				} else {
					players[10].shown = false;
					players[11].shown = false;
				}
				if ( !nextStateFlag ) {
					drawPendingBadges();
				}

				int directionChosen = 0;
				// Only new presses count, and at most one direction is taken per frame. A
				// direction whose pitchWeights slot is 0 is ignored. Slot 0 goes with 0x40008,
				// 3 with 0x200200, 2 with 0x80020, and 1 with 0x100080.
				if ( ( pressedKeys & ~prevKeys & 0x40008 ) != 0 &&
						( pitchWeights[0] != 0 ) ) {

					players[0].state = 1;
					directionChosen = 1;
				} else if ( ( pressedKeys & ~prevKeys & 0x200200 ) != 0 &&
						( pitchWeights[3] != 0 ) ) {

					players[0].state = 4;
					directionChosen = 1;
				} else if ( ( pressedKeys & ~prevKeys & 0x80020 ) != 0 &&
						( pitchWeights[2] != 0 ) ) {

					players[0].state = 3;
					directionChosen = 1;
				} else if ( ( pressedKeys & ~prevKeys & 0x100080 ) != 0 &&
						( pitchWeights[1] != 0 ) ) {

					players[0].state = 2;
					directionChosen = 1;
				}

				if ( directionChosen != 0 ) {
					screenDrawn = false;
					clearKeys();
					animTick = 0;
					setState( 23 );
				}
				handlePickoff();
				break;
			}

			case 23: {
				if ( animTick == 0 ) {
					stateEntered = false;
				}

				if ( animTick <= 5 ) {
					// Each case clips to the small marker for the chosen direction, with the left
					// edge based on 116 or 25 by battingHand. With 116: directions 1 and 4 give 116 +
					// 12 = 128, direction 2 gives 116 + 48 = 164, and direction 3 gives 116 - 21 =
					// 95.
					switch ( players[0].state ) {

						case 1: {
							paintGraphics.setClip( ( players[10].battingHand == 0 ? 0x74 : 0x19 ) + 0x12 - 6,
								80,
								13,
								9 );

							break;
						}

						case 2: {
							paintGraphics.setClip( ( players[10].battingHand == 0 ? 0x74 : 0x19 ) -
								11 -
								2 -
								0 +
								35 +
								22 +
								4 +
								0,
								106,
								8,
								13 );

							break;
						}

						case 3: {
							paintGraphics.setClip( ( players[10].battingHand == 0 ? 0x74 : 0x19 ) -
								11 -
								2 -
								0 -
								6 -
								2,
								106,
								9,
								13 );

							break;
						}

						case 4: {
							paintGraphics.setClip( ( players[10].battingHand == 0 ? 0x74 : 0x19 ) + 0x12 - 6,
								0x88,
								13,
								9 );

							break;
						}
					}
					drawBackground( false );
				} else {
					transitionPending = true;
				}
				paintGraphics.setClip( 0, 0x38, 176, 0xd0 );
				drawControlArrow();
				break;
			}

			case 25: {

				int cursorMinX = ( players[10].battingHand == 0 ) ? 0x1300 : 0x1d00;
				int cursorMaxX = ( players[10].battingHand == 0 ) ? 0x3d80 : 0x4780;

				if ( screenDrawn ) {
					// Clips to the cursor's x range plus 0x200 (4 pixels) on each side. For
					// battingHand 0 the left edge is (0x1300 - 0x200) >> 7 = 34 and the width is
					// (0x3d80 - 0x1300 + 0x400) >> 7 = 93.
					paintGraphics.setClip( ( cursorMinX - 0x200 ) >> 7,
						113,
						( cursorMaxX - cursorMinX + 0x400 ) >> 7,
						95 );

				}
				drawBackground( false );

				if ( Math.abs( random.nextInt() % 20 ) == 0 ) {
					drawSparkles( 3 );
				}

				if ( !nextStateFlag ) {
					drawPendingBadges();
				}
				if ( !screenDrawn ) {
					stateEntered = false;
					drawChosenPitch( 3, 100 );
					screenDrawn = true;
				}
				animTick++;

				// This reads held keys, not new presses, so the cursor keeps moving while a key is
				// down. The else-chain takes one direction per frame, in this order. Each mask
				// covers two key bits for the same direction.
				if ( ( pressedKeys & 0x40008 ) != 0 ) {
					cursorY -= 0x140;
				} else if ( ( pressedKeys & 0x80020 ) != 0 ) {
					cursorX -= 0x140;
				} else if ( ( pressedKeys & 0x100080 ) != 0 ) {
					cursorX += 0x140;
				} else if ( ( pressedKeys & 0x200200 ) != 0 ) {
					cursorY += 0x140;
				} else if ( ( pressedKeys & 4 ) != 0 ) {
					// Diagonal steps use 226, about 0x140 / 1.414 (320 / √2), so diagonal speed
					// matches the straight 320 units per frame.
					cursorY -= 226;
					cursorX -= 226;
				} else if ( ( pressedKeys & 0x10 ) != 0 ) {
					cursorY -= 226;
					cursorX += 226;
				} else if ( ( pressedKeys & 0x100 ) != 0 ) {
					cursorY += 226;
					cursorX -= 226;
				} else if ( ( pressedKeys & 0x400 ) != 0 ) {
					cursorY += 226;
					cursorX += 226;
				}

				// Clamps the cursor to the area the clip above repaints; the x limits depend on
				// players[10].battingHand.
				if ( cursorX < cursorMinX ) {
					cursorX = cursorMinX;
				} else if ( cursorX > cursorMaxX ) {
					cursorX = cursorMaxX;
				}

				if ( cursorY < 0x3a80 ) {
					cursorY = 0x3a80;
				} else if ( cursorY > 0x5d00 ) {
					cursorY = 0x5d00;
				}

				if ( ( pressedKeys & ~prevKeys & 0x400040 ) != 0 ) {
					players[0].setSpeedLevel( 2 );
					players[0].targetX = cursorX;
					players[0].targetY = cursorY;
					players[10].updating = true;
					animTick = 0;
					transitionPending = true;
					screenDrawn = false;
					pitchReleased = false;
					clearKeys();
					setState( 1 );
				}
				break;
			}

			case 27: {
				batterRunner.posX = 49856;
				batterRunner.posY = 99008;
				batterRunner.lastBase = 3;
				batterRunner.targetBase = 4;
				batterRunner.setRunnerStance();
				batterRunner.state = 4;
				setCameraTarget( 0, 0, batterRunner, false );
				if ( Actor.runnersOnField != 1 ) {
					singleRunner = false;
					int runnersPlaced = 0;
					// Up to three runners other than the batter get poses 13, 14 and 15. The
					// second and third are shifted by 1664 (13 pixels at >> 7) so they don't
					// overlap.
					for ( int runnerSlot = 12; runnerSlot < 16; runnerSlot++ ) {
						if ( players[runnerSlot] != null && players[runnerSlot] != batterRunner ) {
							queueLoopingAnimation( players[runnerSlot].sprite, 13 + runnersPlaced );
							players[runnerSlot].posX = 60160 + ( runnersPlaced > 0 ? 1664 : 0 );
							players[runnerSlot].posY = 110720 - ( runnersPlaced > 1 ? 1664 : 0 );
							players[runnerSlot].state = 5;
							players[runnerSlot].shown = true;
							runnersPlaced++;
						}
					}
				} else {
					singleRunner = true;
					Actor runner = new Actor( 12, 60160, 110720, 0, 0, true, true );
					runner.state = 5;
					queueLoopingAnimation( runner.sprite, 13 );
				}
				stateTimer = 2000;
				resetFielders( true );
				players[2].posY = 115968;
				// Falls through so the first frame of state 28 runs now.
				gameState = 28;
			}
			case 28: {
				centerCamera( 88, 104 );
				stateTimer -= frameMillis;
				if ( stateTimer <= 0 ) {
					replayMode = false;
					clearRunners();
					resetAfterPlay();
					messageTicks = 0;
					if ( checkHomeTeamWin( true ) ) {
						return;
					}
					if ( isOffense ) {
						setState( 6 );
					} else {
						setState( 0 );
					}
				}
				break;
			}

			case 33:
			case 32:
			case 31: {
				tickSubstitutionScreen( gameState );
				return;
			}

			case 34: {
				initOptionsMenu();
				gameState = 35;
			}
			case 35: {
				updateOptionsMenu();
				return;
			}

			case 29: {

				// The title array is sized here and filled below under the same conditions. The
				// two must stay in step, or the fill runs past the end or leaves a null slot. Four
				// entries are fixed; for example, offense with both actions blocked gives 6.
				int itemCount = 4;
				if ( isOffense ) {

					if ( canPinchSubstitute( false ) ) {
						++itemCount;
					}
					if ( canPinchSubstitute( true ) ) {
						++itemCount;
					}

				} else if ( canChangePitcher() ) {
					++itemCount;
				}

				menuRowLabels = new String[itemCount];
				int itemIndex = 0;
				menuRowLabels[itemIndex++] = lookupString( 3145733 );

				if ( isOffense ) {
					if ( canPinchSubstitute( false ) ) {
						menuRowLabels[itemIndex++] = lookupString( 3145734 );
					}
					if ( canPinchSubstitute( true ) ) {
						menuRowLabels[itemIndex++] = lookupString( 3145735 );
					}
				} else if ( canChangePitcher() ) {
					menuRowLabels[itemIndex++] = lookupString( 3145739 );
				}

				menuRowLabels[itemIndex++] = lookupString( 3080192 );
				menuRowLabels[itemIndex++] = lookupString( 3145736 );

				// The last slot is written without advancing itemIndex, since it is always the final
				// entry.
				if ( !isAutoPlay && gameMode >= 0 && ( ( previousState >= 20 && previousState <= 26 ) || previousState == 7 || previousState == 1 ) ) {
					if ( !isDemo ) {
						menuRowLabels[itemIndex] = lookupString( 3145738 );
					} else {
						menuRowLabels[itemIndex] = lookupString( 3145737 );
					}
				} else {
					menuRowLabels[itemIndex] = lookupString( 3145737 );
				}

				isHomeTeamUp = false;
				screenDrawn = false;
				gameState = 30;
			}
			case 30:
				processPauseMenu();
				return;

			case 41:
			case 42: {
				resetFieldForPlay( true );
				players[0].updating = false;
				// the ball is dead, so drawFrame leaves the celebration's actors to the one tick below
				players[0].flags |= 1024;
				clearRunners();
				rebuildBaseRunners();
				if ( isOffense && gameState == 42 || !isOffense && gameState == 41 ) {
					clampScroll( 374, 597 );
					resetFielders( true );
					for ( int fielder = 2; fielder <= 9; fielder++ ) {
						players[fielder].moveCounter = 0;
					}
					players[2].moveTo( 59136, 92288 );
					players[3].moveTo( 61696, 89728 );
					players[4].moveTo( 60928, 91520 );
					players[5].moveTo( 56576, 89728 );
					players[6].moveTo( 57344, 91520 );
					players[7].moveTo( 57344, 87936 );
					players[8].moveTo( 59136, 87168 );
					players[9].moveTo( 60928, 87936 );
					players[1].heading = 0;
					players[1].resetPath();
					for ( int fielder = 2; fielder <= 9; fielder++ ) {
						players[fielder].flags = 131072;
					}
				} else {
					clampScroll( 374, 741 );
					resetFielders( false );
					crowdAnims = new int[8][];
					int x = 430;
					int y = 845;
					int member = 0;
					// Builds a V shape. Members 1 to 3 step 8 right and 8 down; members 4 to 7
					// step 8 right and 8 up. The line runs from (438,845) down to (462,869) and
					// back to (486,845), and member 0 goes separately at (462,845). Positions are
					// turned into screen coordinates using the view as it stands here.
					while ( member < 8 ) {
						crowdAnims[member] = newAnimState();
						setSpriteHandle( crowdAnims[member], 4 );
						if ( member > 0 ) {
							setAnimPosition( crowdAnims[member], x - camX, y - camY );
							if ( member < 4 ) {
								y += 8;
								queueAnimation( crowdAnims[member], 13, false );
							} else {
								y -= 8;
								queueAnimation( crowdAnims[member], 14, false );
							}
						}
						member++;
						x += 8;
					}
					setAnimPosition( crowdAnims[0], 462 - camX, 845 - camY );
					queueAnimation( crowdAnims[0], 16, false );
				}
				animTick = 0;
				// players[10] and players[11] are released and nulled here, so states 17 and 18 must
				// not use them.
				releaseSprite( players[10].sprite );
				players[10] = null;
				releaseSprite( players[11].sprite );
				players[11] = null;
				if ( gameState == 41 ) {
					playSound( 16, true );
					gameState = 17;
				} else {
					playSound( 15, true );
					gameState = 18;
				}
			}
			// falls through to the end-of-game scene
			case 17:
			case 18: {
				drawScrollingMap( paintGraphics, paintDirectGraphics, 176, 208 );
				animTick++;
				if ( isOffense && gameState == 18 || !isOffense && gameState == 17 ) {
					renderFrame();
					tickActors();
					updateEndScreen();
					resetFontMetrics();
					return;
				}
				if ( gameState == 29 && crowdAnims == null ) {
					return;
				}
				// An idle crowd member has a 15% chance each frame to start a new animation.
				// Member 0 picks 16 for rolls 0 to 6 and 19 for rolls 7 to 14.
				for ( int member = 0; member < 8; member++ ) {
					int roll;
					if ( isAnimationAtEnd( crowdAnims[member] ) && ( roll = Math.abs( random.nextInt() % 100 ) ) < 15 ) {
						if ( member == 0 ) {
							queueAnimation( crowdAnims[member], roll < 7 ? 16 : 19, false );
						} else if ( member < 4 ) {
							queueAnimation( crowdAnims[member], 17, false );
						} else {
							queueAnimation( crowdAnims[member], 18, false );
						}
					}
					updateAndDrawSprite( crowdAnims[member], paintGraphics, paintDirectGraphics );
				}
				updateEndScreen();
				resetFontMetrics();
				return;
			}

			default:
				break;
		}
		renderFrame();
		drawMinimap();
		if ( gameState == 8 ) {
			drawText( "Skip",
				174,
				198,
				2,
				2,
				paintGraphics );

		} else {
			// Draws the frame flush with the bottom-right corner, at pixels 175 and 207.
			Sprite.drawModule( 8,
				7,
				( 175 - Sprite.getWidth( 8, 7 ) ),
				( 207 - Sprite.getHeight( 8, 7 ) ),
				0,
				null,
				paintGraphics,
				paintDirectGraphics );

		}
		// The menu key opens the pause menu (state 29) everywhere except the menu itself and the
		// changeover screen.
		if ( ( pressedKeys & ~prevKeys & 0x10000 ) != 0 &&
				gameState != 29 &&
				gameState != 30 &&
				gameState != 8 ) {
			setState( 29 );
		}
	}


    public static int gameTimer;
    private static byte[] data2;
    public static int scrollOffset = 0;
    public static int delayTimer = 0;
    public static int bargraphTimer = 0;
    public static int fadeTarget = 0;
    public static int startTime;
    public static int renderOffset;
    public static int cam2Target;
    public static int camAnchorX;
    public static int cam2X;
    public static int cam2Y;
    public static int score3 = 0;
    public static int bonus3 = 0;
    public static int ambientTimer = 0;
    public static boolean isMenuOpen = false;
    public static int animTick;
    public static boolean overlayDrawn;
    public static int gameMode;
    public static int throwTargetBase;
    public static boolean shouldExit;
    public static boolean saveStoreFailed;
    public static boolean skyAndScoreboardDirty;
    public static boolean offscreenArrowShown;
    public static int camState;
    public static int camState2;
    public static int cam2State;
    public static byte[] sideTeams = {4, 22};
    public static int batterCount;
    public static int infoPanelTimer;
    public static boolean pulseRingAltColors = false;
    public static int pulseRingTicks = 0;
    public static short[][] itemLayout;
    public static short[][] appData;
    public static int buildCount;
    public static int gridHeight;
    public static int ballsShown;
    public static byte[] statBlockBuffer;
    public static int pendingGameEndState;
    public static int batterSlot;
    public static boolean homeRunShowing;
    public static int prevKeys;
    private static int confirmTimer;
    public static boolean debugUnlocked;
    public static String[] menuRowLabels;
    public static String[][] optionLabels;
    public static byte playerInPlayoffs;
    public static boolean confirmed;
    public static boolean finishedFlag;
    public static boolean gameLoopRunning;
    public static boolean isQuickGame;
    public static boolean saveDisabled;

    public final void drawOverlay() {
        switch (gameState) {
            case 1:
                drawControlArrow();
                break;
            case 7:
                drawControlArrow();
                if (players[11].state != 2) {
                    // The box is hidden while actor 11 is in state 2.
                    drawControlsBox(3, 124, 52, 69, true);
                }
                break;
            case 15:
                // The label is skipped when bit 4 is set or the low seven bits of progress reach
                // 64.
                if ((batterRunner.flags & 4) != 0) break;
                int n = batterRunner.progress & 0x7F;
                if (n >= 64) break;
                if (finishedFlag) {
                    drawLabelBox(new StringBuffer().append("^").append(lookupString(3473413)).toString(), 88, 104);
                    break;
                }
                drawLabelBox(new StringBuffer().append("^").append(lookupString(3473412)).toString(), 88, 104);
                break;
            case 20:
            case 38:
            case 39:
                drawStaminaPanel(53, 40);
                infoPanelTimer -= frameMillis;
                // pressedKeys & ~prevKeys keeps only keys newly pressed this frame. The wait ends
                // when the countdown runs out or a new key is pressed, but a press that includes
                // bit 65536 does not cut it short.
                if (infoPanelTimer > 0 && ((pressedKeys & ~prevKeys) == 0 || (pressedKeys & ~prevKeys & (65536)) != 0)) break;
                // Reloads the countdown for state 21, which subtracts frameMillis each frame in the
                // same way.
                infoPanelTimer = 5000;
                animTick = 0;
                screenDrawn = false;
                skyAndScoreboardDirty = true;
                setState(21);
                break;
            case 21:
                if (animTick > 0) {
                    // overlayDrawn guards drawing that should happen once per state. Every exit path
                    // clears it again, so the next state starts by drawing.
                    if (!overlayDrawn) {
                        drawControlArrow();
                        overlayDrawn = true;
                    }
                    if (players[10].battingHand == 0) {
                        drawBatterCard(104, 133);
                    } else {
                        drawBatterCard(2, 133);
                    }
                }
                infoPanelTimer -= frameMillis;
                if (animTick > 2) {
                    overlayDrawn = false;
                    players[11].updating = true;
                    players[11].state = 4;
                    // The countdown is checked only once animTick passes 2, so the first three
                    // ticks of state 21 cannot be skipped by a key press.
                    if (infoPanelTimer > 0 && (pressedKeys & ~prevKeys) == 0) break;
                    markBaseBadgesDirty();
                    animTick = 0;
                    screenDrawn = false;
                    skyAndScoreboardDirty = true;
                    if (isOffense) {
                        setState(7);
                        break;
                    }
                    setState(22);
                    break;
                }
                break;
            case 22:
                if (!overlayDrawn) {
                    drawControlArrow();
                    drawPitchChoices(players[10].battingHand == 0 ? 116 : 25, 100, false);
                    overlayDrawn = true;
                    break;
                }
                break;
            case 23:
                if (!overlayDrawn) {
                    drawPitchChoices(players[10].battingHand == 0 ? 116 : 25, 100, false);
                    overlayDrawn = true;
                } else {
                    drawPitchChoices(players[10].battingHand == 0 ? 116 : 25, 100, true);
                }
                // Post-increment, so counting from zero the state changes on the sixth pass, when
                // animTick reads 5.
                if (animTick++ > 4) {
                    players[11].state = 4;
                    players[11].shown = true;
                    players[10].shown = true;
                    animTick = 0;
                    skyAndScoreboardDirty = true;
                    overlayDrawn = false;
                    setState(25);
                    break;
                }
                break;
            case 25:
                drawControlArrow();
                if (!overlayDrawn) {
                    drawControlsBox(3, 143, 44, 36, false);
                    drawMessage(paintGraphics);
                    overlayDrawn = true;
                    break;
                }
                break;
            case 26:
                drawControlArrow();
                break;
        }
    }

    public static final void finishMatch() {
        if (gameMode >= 1) {
            // A tie in teamRuns goes to the second branch, so index 1 is recorded first.
            if (teamRuns[0] > teamRuns[1]) {
                creditPitchers(0, 1);
            } else {
                creditPitchers(1, 0);
            }
            recoverPitcherStamina();
            advanceRotation();
            saveHeader();
            recordGameResult();
            // Cleared after both saveHeader and recordGameResult have run. The header is rebuilt by the
            // later saveHeader on the winning path.
            lineupCard = null;
            boolean hasWon;
            if (gameMode >= 2) {
                if (gameMode == 3) {
                    clearSaveRange(15, 15);
                } else {
                    clearSaveRange(9, 9);
                }
                saveBracket();
                savePlayoffStats();
                hasWon = advancePlayoffDay();
            } else {
                clearSaveRange(9, 9);
                saveSchedule();
                saveSeasonStats();
                recordWinLoss();
                hasWon = advanceSeasonDay();
            }
            releaseMatchData();
            if (hasWon) {
                saveHeader();
                screenState = 23;
            } else {
                openSeasonHub();
                screenState = 42;
            }
        } else {
            if (gameMode == 0) {
                clearSaveRange(4, 4);
            }
            releaseMatchData();
            setScreen(2, 1, -1);
        }
        // Runs on every path, including the branch where gameMode is below 1.
        rebuildSaveStore();
    }

    public static final void releaseMatchData() {
        crowdAnims = null;
        // crowdAnims is released before freeMatchResources runs.
        freeMatchResources(true);
    }

    public static final void clearBorders() {
        // The screen is 176x208. The top and bottom 24 rows are blacked out, then the clip is
        // narrowed to the 160-row band between them.
        paintGraphics.setClip(0, 0, 176, 208);
        paintGraphics.setColor(0);
        paintGraphics.fillRect(0, 0, 176, 24);
        paintGraphics.fillRect(0, 184, 176, 24);
        paintGraphics.setClip(0, 24, 176, 160);
    }

    public final void renderFrame() {
        paintGraphics.setClip(0, 0, 176, 208);
        drawFrame();
        if (gameState != 5) drawPitchTrail();
        drawOverlay();
        drawMessage(paintGraphics);
        // A pending target state is applied only once buildCount has dropped to zero. A value of
        // zero or less means nothing is pending.
        if (pendingGameEndState > 0 && buildCount == 0) setState(pendingGameEndState);
        int drawbomb = 1;
        if (countCallShowing) {
            // The sound is chosen from countCallAnim[9], only when countCallAnim[11] is 2 and countCallAnim[8] is
            // 0. Any other value in countCallAnim[9] plays nothing.
            if (countCallAnim[11] == 2 && countCallAnim[8] == 0) {
                if (countCallAnim[9] == 2) {
                    playSound(1, false);
                } else if (countCallAnim[9] == 1) {
                    playSound(4, false);
                } else if (countCallAnim[9] == 0) {
                    playSound(0, false);
                }
            }
            screenDrawn = false;
            updateAndDrawSprite(countCallAnim, paintGraphics, paintDirectGraphics);
            if (isAnimationAtEnd(countCallAnim)) {
                drawbomb = 0;
                // For selections 0, 1 and 4, the lock outlives the animation and is released below
                // only once their player has stopped.
                if (playingSoundSlot != 1 && playingSoundSlot != 4 && playingSoundSlot != 0) countCallShowing = false;
            }
            // 400 is Player.STARTED: release the lock once the sound has stopped
            if (countCallShowing && (playingSoundSlot == -1 || soundPlayers[playingSoundSlot] == null || soundPlayers[playingSoundSlot].getState() != 400) && drawbomb == 0) {
                countCallShowing = false;
                try { Thread.sleep(100L); } catch (Exception e) {}
            }
        }
        if (gameState == 5 && !isOffense) {
            if (!homeRunShowing) {
                drawStatusBar(false);
            }
        }
        switch (gameState) {
            default:
                break;
            case 5:
                if (isOffense) {
                    if (batterRunner != null && batterRunner.lastBase == 1 && !homeRunShowing)
                        showHint(173, 128, 11337728, 11337738);
                } else if (leadStealerBase() > 0) {
                    if (findFielderWithBall() != null) {
                        showHint(168, 16, 11010048, 11010060);
                    } else {
                        showHint(169, 4, 11075584, 11075592);
                    }
                } else if (offscreenArrowShown) {
                    showHint(167, 8, 10944512, 10944519);
                }
                break;
            case 7:
                if (animTick == 1) {
                    if (Actor.runnersOnField > 0) {
                        showHint(166, 64, 10878976, 10878983);
                    } else {
                        showHint(165, 32, 10813440, 10813451);
                    }
                }
                break;
            case 25:
                if (animTick > 1) {
                    drawBallSprite();
                }
                showHint(171, 256, 11206656, 11206659);
                break;
            case 22:
                if (Actor.runnersOnField > 0) {
                    showHint(172, 2, 11272192, 11272199);
                } else {
                    showHint(170, 1, 11141120, 11141123);
                }
                break;
        }
    }

    public final void processPauseMenu() {
        if (!screenDrawn) {
            drawSkyGradient(paintGraphics, 0, -30, 90);
            drawField(true, 208);
            drawSoftKeys(131073, true);
        }
        if (!confirmed) {
            drawChoiceMenu(18, 104, 140, 11, false, false, "PAUSE MENU");
            screenDrawn = true;
        }
        // skip the entries that are unavailable in the current state
        int item3 = menuCursor[0];
        if (isOffense) {
            if (item3 >= 1 && !canPinchSubstitute(false)) item3++;
            if (item3 >= 2 && !canPinchSubstitute(true)) item3++;
        } else {
            if (item3 >= 1 && !canChangePitcher()) item3++;
            // Outside battle, action 2 is never offered, so any cursor at 2 or above always moves
            // up by one.
            if (item3 >= 2) item3++;
        }
        if (confirmed) {
            String titlePrefix = "^";
            String promptPrefix = lookupString(3145728);
            String title;
            String prompt;
            if (item3 == 4) {
                title = new StringBuffer().append(titlePrefix).append(lookupString(3145729)).toString();
                prompt = new StringBuffer().append(promptPrefix).append(lookupString(3145729)).toString();
            } else {
                title = new StringBuffer().append(titlePrefix).append(lookupString(3080212)).toString();
                prompt = new StringBuffer().append(promptPrefix).append(lookupString(3080212)).toString();
            }
            String message = new StringBuffer().append(prompt).append("? ").toString();
            if (!saveDisabled && gameMode >= 0 && !isQuickGame) {
                String withSave = new StringBuffer().append(message).append(lookupString(3145730)).toString();
                // Only these return states offer a save. The same test decides below whether
                // saveGame runs before leaving.
                if (previousState >= 20 && previousState <= 26 || previousState == 7 || previousState == 1) {
                    message = new StringBuffer().append(withSave).append(lookupString(3145732)).toString();
                } else {
                    message = new StringBuffer().append(withSave).append(lookupString(3145731)).toString();
                }
            }
            int choice;
            // showDialog returning 0 means no answer yet, so the dialog stays open next frame. Only
            // 1 confirms; any other value just closes it.
            if ((choice = showDialog(title, message, 104, false, true)) != 0) {
                if (choice == 1) {
                    if (previousState >= 20 && previousState <= 26 || previousState == 7 || previousState == 1) saveGame();
                    resumeFromPause();
                    stopSound();
                    if (item3 == 4) {
                        freeMatchResources(true);
                        setScreen(2, 1, -1);
                    } else {
                        gameLoopRunning = false;
                    }
                }
                confirmed = false;
                screenDrawn = false;
                return;
            }
        } else {
            moveMenuCursor(786472, 3146368);
            if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
                switch (item3) {
                    case 0:
                        resumeFromPause();
                        break;
                    case 1:
                        if (previousState != 8 && previousState != 19) {
                            resetInputState();
                            if (isOffense) {
                                statusText = lookupString(3407875);
                                // The length is cut to a byte before widening, so lengths above
                                // 127 come out negative.
                                if (benchOrder[0] != null) listItemCount[1] = (byte) benchOrder[0].length;
                                gameState = 31;
                                break;
                            }
                            statusText = lookupString(3407874);
                            if (bullpen[0] != null) listItemCount[1] = (byte) bullpen[0].length;
                            gameState = 32;
                        }
                        break;
                    case 2:
                        resetInputState();
                        statusText = lookupString(3473427);
                        if (benchOrder[0] != null) listItemCount[1] = (byte) benchOrder[0].length;
                        gameState = 33;
                        break;
                    case 3:
                        gameState = 34;
                        break;
                    case 4:
                    case 5:
                        confirmTimer = 0;
                        confirmed = true;
                        screenDrawn = false;
                        break;
                    default:
                        break;
                }
            } else if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
                resumeFromPause();
            }
            if (debugUnlocked) {
                if ((pressedKeys & ~prevKeys & (4)) != 0) {
                    if (homeRunShowing) {
                        homeRunShowing = false;
                    }
                    // The chosen side is set one run ahead of the other, so the next score
                    // comparison is never a tie.
                    teamRuns[0] = (short)(teamRuns[1] + 1);
                    resetScreen(41);
                    return;
                }
                if ((pressedKeys & ~prevKeys & (16)) != 0) {
                    teamRuns[1] = (short)(teamRuns[0] + 1);
                    resetScreen(42);
                    return;
                }
                if ((pressedKeys & ~prevKeys & (256)) != 0) {
                    // swap offense and defense
                    if (isOffense) {
                        setState(0);
                    } else {
                        setState(6);
                    }
                    strikeCount = 0;
                    ballCount = 0;
                    // Swapping the two sideTeams entries goes together with flipping isOffense, so
                    // input follows the side that is now batting.
                    byte state21tmp = sideTeams[0];
                    sideTeams[0] = sideTeams[1];
                    sideTeams[1] = state21tmp;
                    animTick = 0;
                    isOffense = !isOffense;
                    resetBall();
                    return;
                }
                if ((pressedKeys & ~prevKeys & (1024)) != 0) {
                    ballCount = 0;
                    strikeCount = 0;
                    return;
                }
                if ((pressedKeys & ~prevKeys & 0x1000) != 0) {
                    lineScore[currentHalfInningIndex()]++;
                    teamRuns[battingSide]++;
                    return;
                }
                if ((pressedKeys & 0x800) != 0) {
                    // debug panel while the key is held
                    paintGraphics.setClip(0, 0, 176, 208);
                    paintGraphics.setColor(255);
                    paintGraphics.fillRect(0, 0, 176, 208);
                    drawText(new StringBuffer().append("_ballPower: ").append(players[0].progress).toString(), 2, 2, 2, 0, paintGraphics);
                    drawText(new StringBuffer().append("VertAngle: ").append(Actor.launchAngle).toString(), 2, 13, 2, 0, paintGraphics);
                    drawText(new StringBuffer().append("HorzAngle: ").append(Actor.sprayAngle).toString(), 2, 24, 2, 0, paintGraphics);
                    drawText(new StringBuffer().append("runnerCnt: ").append(Actor.runnersOnField).toString(), 2, 35, 2, 0, paintGraphics);
                    drawText(new StringBuffer().append("ball state: ").append(players[0].state).append(" ").append(players[0].flags).toString(), 2, 46, 2, 0, paintGraphics);
                    drawText(new StringBuffer().append("ball steps: ").append(players[0].timer).toString(), 2, 57, 2, 0, paintGraphics);
                    drawText(new StringBuffer().append("_offense: ").append(isOffense).toString(), 2, 68, 2, 0, paintGraphics);
                    drawText(new StringBuffer().append("_inning: ").append(inning).toString(), 2, 79, 2, 0, paintGraphics);
                    drawText(new StringBuffer().append("_outCnt: ").append(outCount).toString(), 2, 90, 2, 0, paintGraphics);
                    for (int i = 0; i < runnerOn.length; i++) {
                        drawText(new StringBuffer().append("runner: ").append(i).append(" ").append(runnerOn[i]).toString(), 88, 2 + (9 + i) * 11, 2, 0, paintGraphics);
                    }
                    for (int oid = 1; oid <= 9; oid++) {
                        drawText(new StringBuffer().append("").append(players[oid].state).append(" ").append(players[oid].flags).toString(), 88, 2 + (oid - 1) * 11, 2, 0, paintGraphics);
                    }
                    return;
                }
                // Reached only when the key is not held, so a change in bit 0x800 means it was
                // just released and the whole screen must be redrawn.
                if (((pressedKeys ^ prevKeys) & 0x800) != 0) {
                    screenDrawn = false;
                    return;
                }
                if ((pressedKeys & ~prevKeys & (1)) != 0 && gameState != 8 && gameState != 19) {
                    setState(14);
                }
            }
        }
    }

    public static final void resumeFromPause() {
        markBaseBadgesDirty();
        menuRowLabels = null;
        statusText = null;
        optionLabels = null;
        skyAndScoreboardDirty = true;
        menuCursor[0] = 0;
        screenDrawn = false;
        // previousState holds the state to go back to when the menu closes.
        setState(previousState);
    }

    public final void drawMinimap() {
        if (gameState == 5 || gameState == 15) {
            // move the minimap to the other side when the player walks over it
            if (cameraActor.sprite[7] > 131) {
                if (batterCount == 10) {
                    if (cameraActor.sprite[6] < 69) {
                        batterCount = 129;
                    }
                } else if (cameraActor.sprite[6] > 119) {
                    batterCount = 10;
                }
            }
            paintGraphics.setClip(0, 0, 176, 208);
            // Anchor 20 is TOP|LEFT; the map is drawn five pixels left of batterCount.
            paintGraphics.drawImage((Image)resources[67], batterCount - 5, 141, 20);
            for (int optSeg = 12; optSeg < 16; optSeg++) {
                if (players[optSeg] == null || !(players[optSeg].shown)) continue;
                paintGraphics.setClip(0, 0, 176, 208);
                // field coordinates scaled onto the minimap
                int px = batterCount + ((players[optSeg].posX - 40576) * 34 >> 15);
                int py = 146 + ((players[optSeg].posY - 71552) * 35 >> 15);
                int frame = 0;
                switch (players[optSeg].lastBase) {
                    case 1: frame = players[optSeg].targetBase == 1 ? 3 : 1; break;
                    case 2: frame = players[optSeg].targetBase == 2 ? 0 : 2; break;
                    case 3: frame = players[optSeg].targetBase == 3 ? 1 : 3; break;
                }
                // The marker frame depends on whether the runner's lastBase matches its targetBase.
                setAnimPosition(runnerMarkerAnim, px, py);
                drawAnimation(runnerMarkerAnim, frame, paintGraphics, paintDirectGraphics);
                int ang;
                switch (players[optSeg].runDirection) {
                    case 2: ang = 0; break;
                    case 4: ang = 1; break;
                    // A runDirection of 0 draws no arrow, and any value other than 0, 2 or 4 uses frame
                    // 2.
                    case 0: ang = -1; break;
                    default: ang = 2; break;
                }
                if (ang != -1) {
                    Sprite.drawModule(8, ang, px - 1, py - 2, 0, null, paintGraphics, paintDirectGraphics);
                }
            }
            // base labels; the selected base blinks
            if (!isOffense) {
                // The label blinks five ticks on and five off only while findFielderWithBall returns a
                // value; otherwise dtick is always 1 and the label stays drawn.
                int dtick = animTick % 10 >= 5 && findFielderWithBall() != null ? 0 : 1;
                // A label is hidden only on the off ticks of the blink, and only when throwTargetBase
                // selects it.
                if (throwTargetBase != 3 || throwTargetBase == 3 && dtick != 0) drawText("4", batterCount - 3, 161, 2, 0, paintGraphics);
                if (throwTargetBase != 2 || throwTargetBase == 2 && dtick != 0) drawText("2", batterCount + 17, 142, 2, 0, paintGraphics);
                if (throwTargetBase != 1 || throwTargetBase == 1 && dtick != 0) drawText("6", batterCount + 36, 161, 2, 0, paintGraphics);
                if (throwTargetBase != 4 || (throwTargetBase == 4 && dtick != 0)) drawText("8", batterCount + 17, 179, 2, 0, paintGraphics);
            }
        }
    }

    // frees the actor's slot
    public static final void removeActor(Actor sp) {
        // sp.id must index into players. The slot is cleared whatever it holds.
        players[sp.id] = null;
    }

    // stores the actor in its slot
    public static final void addActor(Actor sp) {
        // Any actor already in slot sp.id is replaced.
        players[sp.id] = sp;
    }

    public final void tickActors() {
        if (Actor.runnersOnField > 0 && !homeRunShowing) {
            // If lanes 1 to 3 hold more than one runner while pending runners exist, the countdown
            // is shortened to 2000.
            for (int i = 1; i < 4; i++) {
                if (countRunnersAt(i, true) <= 1) {
                    continue;
                }
                infoPanelTimer = 2000;
                break;
            }
        }
        // Only the first 16 slots are stepped, and empty or inactive slots are skipped.
        for (int i = 0; i < 16; i++) {
            if (players[i] == null || !(players[i]).updating) {
                continue;
            }
            players[i].updatePhysics();
        }
    }

    public static final void drawPulseRing(int x, int y) {
        // The palette flips on every fourth call, because the counter runs 0 to 3 before the
        // toggle and then resets.
        if (pulseRingTicks++ == 3) {
            pulseRingAltColors = !pulseRingAltColors;
            pulseRingTicks = 0;
        }
        int[] colors = new int[2];
        colors[0] = pulseRingAltColors ? 0xffff00 : 0xffffff;
        colors[1] = pulseRingAltColors ? 0xff9a00 : 0xffff00;
        // Four nested ellipses from 28x16 out to 34x22, each centred on (x, y), with the two
        // colours alternating from ring to ring.
        for (int i = 3; i >= 0; i--) {
            paintGraphics.setColor(colors[1 - i % 2]);
            paintGraphics.drawArc(x - 17 + i, y - 11 + i, 34 - 2 * i, 22 - 2 * i, 0, 360);
            // Ring 1 is drawn twice more, shifted one pixel left and right, to thicken it
            // sideways.
            if (i == 1) {
                paintGraphics.drawArc(x - 17 + i - 1, y - 11 + i, 34 - 2 * i, 22 - 2 * i, 0, 360);
                paintGraphics.drawArc(x - 17 + i + 1, y - 11 + i, 34 - 2 * i, 22 - 2 * i, 0, 360);
            }
        }
    }


    public static int messageCenterX = 0;
    public static int lastAction = 0;
    public static int statusCode = 0;
    public static boolean badgeDirty;
    public static boolean umpireCallShowing;
    public static boolean countCallShowing;
    public static boolean isBusy;
    public static int camAnchorY;
    public static int camSteps;
    public static int camStepX;
    public static short[][] pitcherRecords;
    public static short[] battingAverages;
    public static String[] teamAbbreviations;
    public static int windupTick;
    public static boolean ballMarkerShown;
    public static short[][] seasonBattingStats;
    public static short[][] seasonPitchingStats;
    public static boolean firstBaseBadgeDirty;
    public static boolean secondBaseBadgeDirty;
    public static boolean thirdBaseBadgeDirty;
    public static int statusHintId;
    public static byte[] pitchingRotation;
    public static byte[] rotationSlots;

    public final void drawFrame()  {
        if( gameState == 5 && !isOffense && ballMarkerShown) {
        	drawPulseRing(( Actor.focusX >> 7) - camX,  (Actor.focusY >> 7) - camY);
        }
        for( int i = 0; i < 16; i++)  {
            if( players[i] != null && players[i].shown) {
                players[i].draw(paintGraphics);
            }
        }
        drawSprites( null, null);
        drawSprites(paintGraphics, paintDirectGraphics);
        if( !homeRunShowing && ( players[0].flags & 1024) == 0) {
        	tickActors();
        }
        if( gameState == 5) {
            if( !isOffense) {
                int slot;
                // Only the first fielder meeting a condition gets the marker; if none does, slot
                // ends at 10 and that is passed to drawOffscreenArrow.
                for( slot = 1; slot <= 9; slot ++)  {
                    if( players[slot].selected || players[slot] == cameraActor || players[slot].state == 5 || ( players[0].flags & 256) != 0 && batterSlot == players[slot].kind &&  selectedFielderIndex() == 0) {
                    	Sprite.drawModule(7, 0, players[slot].sprite[6] - 7, players[slot].sprite[7] - 36, 0, null, paintGraphics, paintDirectGraphics);
                        break;
                    }
                }
                if( !offscreenArrowShown) {
                    drawOffscreenArrow( slot);
                }
            }
            else if( batterRunner != null) {
            	Sprite.drawModule( 7, 0, batterRunner.sprite[6] - 7, batterRunner.sprite[7] - 38, 0, null, paintGraphics, paintDirectGraphics);
            }
        }
        if( umpireCallShowing) {
            // The overlay clears itself when its animation ends or when the state leaves 5.
            if( gameState == 5) {
                if( isAnimationAtEnd( cooldowns))  {
                    umpireCallShowing = false;
                }
                else {
                    // Resets the clip to the whole 176x208 screen before drawing the overlay; 88
                    // is half that width.
                    paintGraphics.setClip( 0, 0, 176, 208);
                    paintGraphics.setColor( 16777215);
                    paintGraphics.drawRoundRect( cooldowns[6] - 18, cooldowns[7] - 34, 34, 34, 2, 2);
                    drawStripedBar( cooldowns[6] - 18, cooldowns[7] - 34, 33, 33);
                    updateAndDrawSprite(cooldowns, paintGraphics, paintDirectGraphics);
                    if( cooldowns[9] == 1) {
                    	drawLabelBox(new StringBuffer()
                    		      .append("^")
                    		      .append(lookupString(3473410))
                    		      .toString(), 88, cooldowns[7] + 3);
                    }
                    else {
                    	drawLabelBox(new StringBuffer()
                      		      .append("^")
                      		      .append(lookupString(3473411))
                      		      .toString(), 88, cooldowns[7] + 3);
                    }
                }
            }
            else {
                umpireCallShowing = false;
            }
        }
        if( homeRunShowing) {
        	infoPanelTimer = 2000;
            // Once the homeRunAnim animation finishes, the info panel closes and the game moves to
            // state 36 instead of drawing.
            if( isAnimationAtEnd( homeRunAnim)) {
                homeRunShowing = false;
                buildCount = 0;
                animTick = 0;
                setState(36);
            }
            else
            {
                // (462, 845) is the pixel point 59136 >> 7, 108160 >> 7 where startBallInPlay places
                // the ball holder; the shown distance is halved.
                int dx = ( players[0].targetX >> 7) - 462;
                int dy = ( players[0].targetY >> 7) - 845;
                int dist = Actor.integerSqrt( dx * dx + dy * dy);
                int dataIndex = batterRunner.dataIndex;
                short baseStat = playerStats[dataIndex][24];
                int min;
                // The stat shown comes from playerStats in mode 0 and from seasonBattingStats otherwise,
                // both added to playerStats[24].
                if( gameMode == 0) {
                	min = baseStat + playerStats[dataIndex][0];
                }
                else
                {
                	min = baseStat + seasonBattingStats[dataIndex][6];
                }
                String prefix = "^";
                String statusPart;
				switch( Actor.runnersOnField)  {
                case 1:statusPart = new StringBuffer()
                	      .append(prefix)
                	      .append(lookupString(3473437))
                	      .toString();break;
                case 2:statusPart = new StringBuffer()
                	      .append(prefix)
                	      .append(lookupString(3473438))
                	      .toString();break;
                case 3:statusPart = new StringBuffer()
                	      .append(prefix)
                	      .append(lookupString(3473439))
                	      .toString();break;
                default:statusPart = new StringBuffer()
                	      .append(prefix)
                	      .append(lookupString(3473440))
                	      .toString();break;

                }
                String infoText = new StringBuffer()
                	      .append(statusPart)
                	      .append("|")
                	      .append("~")
                	      .append(playerNames[dataIndex])
                	      .append("|")
                	      .append(min)
                	      .append(ordinalSuffix( min))
                	      .append(" ")
                	      .append(lookupString(3473436))
                	      .append("|")
                	      .append(dist >> 1)
                	      .append(" ")
                	      .append(lookupString(3473442))
                	      .toString();
                resetFontMetrics();
                drawDoubleFrame( 32, 141, 113, 47, 0xffffff, 7143424, 13209);
                paintGraphics.drawImage( portraits[battingSide],  35, 144, 20);
                drawWrappedText( infoText,  109, 144, 2, 1, false);
                setAnimPosition( homeRunAnim, 98, 102);
                updateAndDrawSprite( homeRunAnim, paintGraphics,paintDirectGraphics);
            }
        }
    }


    public static final void centerCamera( int w, int h) {
        int posX;
        int posY;
        if( !isOffense && gameState == 5 && (( players[0].flags & 256) == 0 ||  cameraActor.isBallOrRunner()))  {
            // The post-decrement still runs at zero, so camSteps goes negative after the pan ends;
            // only positive values add a step.
            if( camSteps -- > 0) {
            	camAnchorX += camStepX;
            	camAnchorY += camStepY;
            }
            posX =  (cameraActor.posX >> 7) -  camAnchorX;
            posY =  (cameraActor.posY >> 7) -  camAnchorY;
            // Keep the view inside the field bounds while the sprite is within them
            if( cameraActor.posX >> 7 > 295 &&  cameraActor.posX >> 7 < 625 &&  cameraActor.posY >> 7 > 515 &&  cameraActor.posY >> 7 < 876) {
                if( posX < 295)  {
                    posX = 295;
                }
                else if( posX + 176 > 625) {
                    posX = 449;
                }
                if( posY < 515) {
                    posY = 515;
                }
                else if( posY + 208 > 876)  {
                    posY = 668;
                }
            }
        }
        else
        {
            if( !isOffense && ( players[0].flags & 256) != 0) {
            	w =  camAnchorX;
            	h =  camAnchorY;
            }
            posX =  (cameraActor.posX >> 7) - w;
            posY =  (cameraActor.posY >> 7) - h;
        }
        BaseballCanvas.clampScroll( posX, posY);
        drawScrollingMap(paintGraphics, paintDirectGraphics, 176, 208);
    }

    public static final void setRunnersVisible( boolean visible) {
        // Only slots 12 to 15 may be null, so each is checked; slots 0 to 11 are used here without
        // checks.
        for( int i = 12; i < 16; i++)  {
            if( players[i] != null) {
            	players[i].shown = visible;
            }
        }
    }

    public static final void setRunnersActive( boolean enabled) {
        for( int i = 12; i < 16; i++) {
            if( players[i] != null) {
            	players[i].updating = enabled;
            }
        }
    }


    /**
     * Slots 12 to 15 are the only optional entries; clearing them also drops the panel and resets
     * the pending count used by drawFrame.
     */
    public static final void clearRunners() {
        for( int i = 12; i < 16; i++)  {
        	players[i] = null;
        }
        batterRunner = null;
        Actor.runnersOnField = 0;
    }


    public final void resetAfterPlay()
    {
    	rebuildBaseRunners();
    	clearFielderSelection();
    	setRunnerFlags(true, true);

    	setRunnersActive(true);



    	countCallShowing = false;
    	ballMarkerShown = false;
    	isBusy = false;
    	markBaseBadgesDirty();
    	queueLoopingAnimation(players[11].sprite, 1);


    	resetBall();
    }

    public static final void resetBall()  {
        players[0].reset();
        animTick = 0;
        if( gameState != 5) {
            if( players[11] != null) {
            	queueLoopingAnimation( players[11].sprite, 1);
            }
            if( players[10] != null) {
            	queueLoopingAnimation( players[10].sprite, 1);
            }
        }
    }


    public static final void drawBackground( boolean useCamY)  {
        int offsetY = 0;
        if( useCamY)  {
            // 13312 is 104 pixels in fixed point. Above it the backdrop shifts by a fifth of the
            // height past 52; altitude 19200 gives (150 - 104 + 52) / 5 = 19 and camY = -15.
            if( Actor.altitude > 13312)  {
                offsetY += ( Actor.altitude >> 7) - 104 + 52;
                offsetY /= 5;
                camY = 4 - offsetY;
            }
            else
            {
                // Below that height the view shakes by 4 pixels on ticks 0, 2 and 4.
                if( animTick < 6 && animTick % 2 == 0)  {
                    camY = -4;
                    offsetY += 4;
                }
                else {
                    camY = 0;
                }
            }
        }
        if( skyAndScoreboardDirty) {

        	drawSkyGradient( paintGraphics, 0, -30 + offsetY, 90);
        }
        if(  backgroundContent != 1)  {
        	drawSkyBackdrop();
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        paintGraphics.drawImage(  backgroundImage, 0, offsetY, 20);
        if( players[11].state == 4)  {
            drawSpeedReadout( offsetY);
        }
        // skyAndScoreboardDirty is one-shot: the sky gradient and scoreboard draw on a single frame, then it
        // is cleared until resetPitchView or callPitch sets it again.
        if( skyAndScoreboardDirty) {
            if( !useCamY) {
            	drawScoreboard();
            }
            skyAndScoreboardDirty = false;
        }
    }

    public static final void resetPitchView()
    {
    	screenDrawn = false;
    	skyAndScoreboardDirty = true;
    	setAnimPosition( players[11].sprite, players[11].posX >> 7, players[11].posY >> 7);
    	camX = 0;
    	camY = 0;
    }


    public static final void setPitcherAndBatterVisible( boolean visible)  {
        players[11].shown = visible;
        players[11].updating = visible;
        players[11].state = 4;
        players[10].shown = visible;
        players[10].updating = visible;
        badgeDirty = false;
    }


    public static final void resetFielders( boolean active) {
        // Positions are in 1/128 pixel; 59136 is x 462.
        players[1].posX = 59136;
        players[1].posY = 89728;
        players[2].posX = 59136;
        players[2].posY = 112640;
        if( gameState == 4 && players[0].velocityY < 0) {

            // 2304 is 18 pixels; player 2 starts higher while state 4 is moving upward.
            players[2].posY -= 2304;
        }
        players[3].posX = 76032;
        players[3].posY = 84224;
        players[4].posX = 69120;
        players[4].posY = 73728;
        players[6].posX = 49280;
        players[6].posY = 73728;
        players[5].posX = 41984;
        players[5].posY = 86400;
        players[7].posX = 29056;
        players[7].posY = 47872;
        players[8].posX = 59136;
        players[8].posY = 36992;
        players[9].posX = 89216;
        players[9].posY = 47872;
        for( int slot = 1; slot <= 9; slot++)  {
        	players[slot].updating = active;
        	players[slot].shown = active;
        	players[slot].state = 0;
        	players[slot].flags = 16;
        }
        clearBallHolders();
    }

    public static final void startBallInPlay()
    {
    	setPitcherAndBatterVisible(false);
    	// The panel and player 0 start at the same point, 462, 845 in pixels.
    	batterRunner = new Actor(12, 59136, 108160, 0, 0, true, true);
    	// The half-inning's runs so far, so that recordAtBatResult credits only the runs of this play.
    	baseGold = lineScore[currentHalfInningIndex()];
    	players[0].setSpeedLevel(4);
    	players[0].state = 5;
    	players[0].posX = 59136;
    	players[0].posY = 108160;
    	// 1920 is 15 pixels of altitude.
    	Actor.altitude = 1920;
    	players[0].updating = true;
    	players[0].putInPlay();
    	players[0].sprite[  17] = 1;
    	players[10].sprite[  17] = 1;
    	setRunnerFlags(false, false);
    	setRunnersActive(true);
    	setState(4);
    }

    public static final void startContactFlash()
    {
    	players[10].sprite[  17] = 2;
    	players[0].sprite[  17] = 2;
    	players[0].updating = false;
    	fillScreen( 16777215);
    	animTick = 0;

    	setState(13);
    }

    public final static void loadTeamRoster(boolean needsTree, int levelIndex, int team, boolean isMainRoster) {
        final int numPlayers = 20;

        // Arrays are sized for two teams of 20 and allocated once, so a second load overwrites the
        // same rows; team 1 starts at row 20.
        if (playerStats == null) playerStats = new short[2 * numPlayers][0x1D];
        if (battingAverages == null) battingAverages = new short[2 * numPlayers];
        if (playerNames == null) playerNames = new String[2 * numPlayers];
        if (pitcherRecords == null) pitcherRecords = new short[18][0x16];
        if (sideTeamNames == null) sideTeamNames = new String[2];
        if (teamAbbreviations == null) teamAbbreviations = new String[2];
        if (lineupOrder == null) lineupOrder = new byte[2][9];
        if (currentPitchers == null) currentPitchers = new byte[2];

        if (isMainRoster) {
            sideTeamNames[team] = lookupString(3866624 + levelIndex);
            teamAbbreviations[team] = lookupString(3866654 + levelIndex);
        }

        // Every player record is 12 bytes and players 11 to 19 carry 9 more, so one team reads
        // 11*12 + 9*21 = 321 bytes from this resource.
        final byte[] buf = (byte[]) resources[120 + levelIndex];
        final int offset = team * numPlayers;
        int benchIdx = 0;
        int pos = 0;

        for (int i = 0; i < numPlayers; i++) {
            int ptr = offset + i;

            if (isMainRoster) {
                // The shift binds after the addition, so the string id is i plus ((levelIndex +
                // 78) << 16); ptr % 20 always equals i here.
                playerNames[ptr] = lookupString(ptr % 20 + (levelIndex + 78 << 16));
            }

            // Each record packs the player's stats into bit fields
            int packed1 = readIntBE(buf, pos);
            pos += 4;
            // Bit 31 goes to [15], bits 26-30 to [11], 21-25 to [12], 16-20 to [14], 11-15 to
            // [13], 7-10 to [10] and bits 0-6 to [0].
            playerStats[ptr][15] = (short) ((packed1 & 0x80000000) >>> 31);
            playerStats[ptr][11] = (short) ((packed1 & 0x7c000000) >>> 26);
            playerStats[ptr][12] = (short) ((packed1 & 0x3e00000) >>> 21);
            playerStats[ptr][14] = (short) ((packed1 & 0x1f0000) >>> 16);
            playerStats[ptr][13] = (short) ((packed1 & 0xf800) >>> 11);
            playerStats[ptr][10] = (short) ((packed1 & 0x780) >>> 7);
            playerStats[ptr][0] = (short) (packed1 & 0x7f);

            int packed2 = readIntBE(buf, pos);
            pos += 4;
            // Bits 25-31 go to [4], 19-24 to [5], 9-18 to [2] and bits 0-8 to [6].
            playerStats[ptr][4] = (short) ((packed2 & 0xfe000000) >>> 25);
            playerStats[ptr][5] = (short) ((packed2 & 0x1f80000) >>> 19);
            playerStats[ptr][2] = (short) ((packed2 & 0x7fe00) >>> 9);
            playerStats[ptr][6] = (short) (packed2 & 0x1ff);
            // Ratio of [6] to [2] scaled by 1000, truncated; [6]=150 and [2]=500 give 300.
            battingAverages[ptr] = (short) (playerStats[ptr][6] * 1000 / playerStats[ptr][2]);

            int packedByte = buf[pos++] & 0xff;
            playerStats[ptr][8] = (short) ((packedByte & 0xfc) >>> 2);
            playerStats[ptr][16] = (short) (packedByte & 3);
            playerStats[ptr][9] = (short) (buf[pos++] & 0xff);
            playerStats[ptr][1] = (short) (buf[pos++] & 0xff);
            playerStats[ptr][3] = (short) (buf[pos++] & 0xff);

            // [7] is what remains of [6] after [8], [9] and [0]; with 150, 40, 20 and 30 it is 60.
            playerStats[ptr][7] = (short)
                    (playerStats[ptr][6]
                            - playerStats[ptr][8]
                            - playerStats[ptr][9]
                            - playerStats[ptr][0]);

            // The ninth lineup entry takes player 11 in mode 0, otherwise the player picked
            // through pitchingRotation; every other player from 11 up goes to bullpen, eight in all
            // per team in mode 0.
            if (i >= 11) {
                if (gameMode == 0) {
                    if (i == 11) {
                        lineupOrder[team][8] = (byte) i;
                    } else if (needsTree) {
                        bullpen[team][benchIdx++] = (byte) i;
                    }
                } else if (i == 11 + pitchingRotation[rotationSlots[levelIndex]]) {
                    currentPitchers[team] = (byte) (i - 11);
                    lineupOrder[team][8] = (byte) i;
                } else if (needsTree) {
                    bullpen[team][benchIdx++] = (byte) i;
                }

                // Players 11 to 19 map to rows team*9 + 0..8, so the 18 pitcherRecords rows hold both
                // teams without overlap.
                int plR = team * 9 + (i - 11);

                int packed3 = readIntBE(buf, pos);
                pos += 4;
                // Bits 25-31 go to [0], 17-24 to [1], 12-16 to [2], 7-11 to [3] and bits 0-6 to
                // [4].
                pitcherRecords[plR][0] = (short) ((packed3 & 0xfe000000) >>> 25);
                pitcherRecords[plR][1] = (short) ((packed3 & 0x1fe0000) >>> 17);
                pitcherRecords[plR][2] = (short) ((packed3 & 0x1f000) >>> 12);
                pitcherRecords[plR][3] = (short) ((packed3 & 0xf80) >>> 7);
                pitcherRecords[plR][4] = (short) (packed3 & 0x7f);

                int packed4 = readIntBE(buf, pos);
                pos += 4;
                // Bits 26-31 of this word are not read; [21] is always five times [6].
                pitcherRecords[plR][6] = (short) ((packed4 & 0x3e00000) >>> 21);
                pitcherRecords[plR][21] = (short) (pitcherRecords[plR][6] * 5);
                pitcherRecords[plR][7] = (short) ((packed4 & 0x1f0000) >>> 16);
                pitcherRecords[plR][8] = (short) ((packed4 & 0xf800) >>> 11);
                pitcherRecords[plR][9] = (short) ((packed4 & 0x7c0) >>> 6);
                pitcherRecords[plR][10] = (short) ((packed4 & 0x3e) >>> 1);
                pitcherRecords[plR][11] = (short) (packed4 & 1);
                pitcherRecords[plR][5] = (short) (buf[pos++] & 0xff);
                pitcherRecords[plR][12] = (short) i;
            }

            // lineupOrder[team][0..7] always holds 0..7; players 8 to 10 go to benchOrder only
            // when the tree tables exist.
            if (i < 8) {
                lineupOrder[team][i] = (byte) i;
            } else if (i < 11 && needsTree) {
                benchOrder[team][i - 8] = (byte) i;
            }
        }
    }

    public final static void loadMatchRosters(boolean needsTree) {
        // benchOrder and bullpen are allocated only here, and loadTeamRoster writes them only
        // under the same needsTree flag, so the two calls must agree.
        if (needsTree) {
            benchOrder = new byte[2][3];
            bullpen = new byte[2][8];
        }
        loadTeamRoster(needsTree, sideTeams[0], 0, true);
        loadTeamRoster(needsTree, sideTeams[1], 1, true);
        loadMatchTeamStats();
    }

    public final static void loadMatchTeamStats() {
        if(gameMode != 0) {
            seasonBattingStats = new short[40][11];
            seasonPitchingStats = new short[18][9];
            short[]pl = null;
            // On these screens battingAverages is copied first and the copy is put back at the end, so
            // any change made to it by loadSeasonStatBlocks is discarded.
            if(screenState == 43 || screenState == 57) {
                pl = new short[40];
                System.arraycopy(battingAverages, 0, pl, 0, pl.length);
            }
            if(gameMode == 3) {
                if(screenState != 72) {
                    for(int i = 0; i < 8; i++)
                        if (playoffTeams[i] == sideTeams[0]) loadSeasonStatBlocks(14, playoffTeams[i], playoffTeams[i] + 1, 0, i, 0);
                        else if(playoffTeams[i] == sideTeams[1]) loadSeasonStatBlocks(14, playoffTeams[i], playoffTeams[i] + 1, 20, i, 1);
                }
            } else {
                int slot = 0, nSlot = 11, c = 0;
                if(gameMode == 1) nSlot = 10;
                for(int lv = 0; lv < 2; lv ++) {
                    // Outside mode 1 the group index is where the team's key sits in playoffTeams;
                    // in mode 1 the key itself is used.
                    if(gameMode != 1)
                        for(int i = 0; i < 8; i++) {
                            if (playoffTeams[i] == sideTeams[lv]) {
                                c = i;
                                break;
                            }
                        }
                    else c = sideTeams[lv];
                    // The returned slot is passed into the next call, so team 1's entries follow
                    // team 0's instead of overwriting them.
                    slot = loadSeasonStatBlocks(nSlot, sideTeams[lv], sideTeams[lv] + 1, slot, c, lv);
                }
            }
            if(screenState == 43 || screenState == 57) battingAverages = pl;
        }
    }

    public final static void sendIdleFieldersAfterBall() {
        for(int i = 1; i <= 9; i ++ ) {
            if(players[i].state == 0) {
                players[i].flags = 16;
                players[i].state = 3;
                players[i].moveCounter = 1;
                setAnimPosition( players[i].sprite, (players[i].posX >> 7) - camX, (players[i].posY >> 7) - camY);
                resetAnimation( players[i].sprite);
                players[i].sprite[  9] = 8;
                players[i].action = 5;
            }
        }
    }

    public static final void resetFieldForPlay( boolean warmUp) {
        players[11].updating = false;
        players[11].shown = false;
        players[10].updating = false;
        players[10].shown = false;
        players[0].setSpeedLevel(4);
        resetFielders( true);
        setRunnersVisible( true);
        pitchReleased = false;
        animTick = 0;
        badgeDirty = false;
        screenDrawn = false;
        statusHintId = 0;
        infoPanelTimer = 2000;
        // 129 is kept; any other value is reset to 10.
        if( batterCount != 129)  {
            batterCount = 10;
        }
        Actor.ballInPlayFrames = 0;
        if( warmUp) {
            clearParkedStateCode();
        }
        throwTargetBase = 0;
    }

    public final static void hidePlayers() {
        players[10].updating = false;
        players[11].updating = false;
        players[0].updating = false;
        players[0].shown = false;
    }

    public static final void markBaseBadgesDirty() {
        badgeDirty = false;
        firstBaseBadgeDirty = true;
        secondBaseBadgeDirty = true;
        thirdBaseBadgeDirty = true;
    }


    /**
     * Returns 0 whenever it moves to state 5 or ends early; 1 only when no leading slot is found,
     * leaving state 26.
     */
    public static final int callPitch()  {
    	markBaseBadgesDirty();
    	skyAndScoreboardDirty = true;
    	pitchReleased = true;
    	players[10].updating = true;
    	Actor batterActor = findLeadStealer();
    	if( players[10].sprite[11] <= 0 && Actor.pitchInZone != 1) {
    		countBall( batterActor);
    		if( gameState == 40) {
    			hidePlayers();
    			return 0;
    		}
    	}
    	else {
    		countStrike();
    		if( outCount == 3) {
    			endAtBat();
    			hidePlayers();
    			return 0;
    		}
    	}
    	if( isOffense) {
    		animTick = 0;
    		queueLoopingAnimation( players[11].sprite, 1);
    	}
    	setState(26);
    	if( batterActor != null) {
    		if( strikeoutPending) {
    			strikeoutPending = false;
    			endAtBat();
    		}
    		resetFieldForPlay( false);
    		players[2].hasBall = true;
    		moveInfieldersToBases( false);
    		if( batterActor.targetBase != 4)  {
    			if( batterActor.targetBase == 2)  {
    				players[4].flags = 32;
    				if( !isOffense) {
    					players[4].state = 0;
    				}
    			}
    			else if( batterActor.targetBase == 3)  {
    				players[5].flags = 32;
    				if( !isOffense) {
    					players[5].state = 0;
    				}
    			}
    		}
    		if( isOffense) {
    			if( batterActor.targetBase != 4) {
    				players[2].startThrowTo( batterActor.targetBase);
    			}
    			else {
    				players[2].coverBase( 4, false);
    			}
    			setCameraTarget( 0, 0, players[0], false);
    			setRunnerFlags( true, false);
    		}
    		else {
    			clearFielderSelection();
    			players[2].selected = true;
    			players[2].moveCounter = 2;
    			players[2].posX = 59136;
    			players[2].posY = 108160;
    			setCameraTarget( 0, 0, players[2], false);
    		}
    		players[0].posX = players[2].posX;
    		players[0].posY = players[2].posY;
    		Actor.runsCanScore = true;
    		players[11].updating = false;
    		players[11].shown = false;
    		players[10].updating = false;
    		players[10].shown = false;
    		players[0].updating = false;
    		players[0].shown = false;
    		Actor.altitude = 2560;
    		ballSpeed = -1;
    		setState(5);
    		return 0;
    	}
    	return 1;
    }

    public static final void pickOffLeadStealer()  {
        int destination;
        if(( destination = leadStealerBase()) != 0)  {
            resetFieldForPlay( false);
            players[1].hasBall = true;
            players[0].posX = players[1].posX;
            players[0].posY = players[1].posY;
            sendIdleFieldersAfterBall();
            moveInfieldersToBases( true);
            players[1].startThrowTo( destination);
            cameraActor = players[0];
            ballSpeed = -1;
            setState(5);
        }
    }

    public static final void handlePickoff()  {
        if( isOffense)  {
            if( windupTick - animTick > 10)  {
                pickOffLeadStealer();
            }
        }
        else  {
            // Keys held now but not last frame, masked to 2048, 1 and 4096; 2048 wins over 1, and
            // the remaining case sends the runner to base 3.
            if(( pressedKeys & ~ prevKeys & 6145) !=  0)  {
                resetFieldForPlay( false);
                moveInfieldersToBases( true);
                clearBallHolders();
                players[1].hasBall = true;
                players[0].posX = 59136;
                players[0].posY = 89728;
                players[0].updating = true;
            	Actor.throwSpeedPercent = 120;
                if(( pressedKeys & ~ prevKeys & 2048) != 0)
                {
                    players[1].startThrowTo( 1);
                }
                else if(( pressedKeys & ~ prevKeys & 1) != 0)
                {
                    players[1].startThrowTo( 2);
                }
                else
                {
                    players[1].startThrowTo( 3);
                }
                for( int slot = 12; slot < 16; slot++) {
                    // Extras with flag 8 or 16 set also get flag 2048.
                    if( players[slot] != null && ( players[slot].flags & 24) != 0) {
                        players[slot].flags |= 2048;
                    }
                }
                ballSpeed = -1;
                setCameraTarget( 0, 0, players[0], false);
                camSteps = 0;
                // 88 and 104 are half the screen size, so the player sprite is centred.
                centerCamera(  88, 104);
                setState(5);
            }
        }
    }

    /**
     * The previous state is always kept in previousState before the switch.
     */
    public static final void setState( int state) {
    	previousState = gameState;
    	gameState = state;
    }

	public static int canvasMode;
	public static int pendingState = -1;
	public static int listOffset = 0;
	public static int soundId = 0;
	public static byte[][][] spriteFrames;
	public static Image logoImage;
	public static int cameraSpeed;
	public static int roundCount = 0;
	public static int turnCount = 0;
	public static int waitTicks = 0;
	public static int fieldMode;
	public static int animSpan;
	public static int[][] teamPickerSprites;
	public static boolean lineupChanged;
	public static boolean pinchRunnerUsed = false;
	public static int[] bannerData;
	public static int lastScroll;
	public static int strikeCount;
	public static int ballCount;
	public static int baseGold;
	public static byte[] tagUpRunners;
	public static int pendingDelay;
	public static int levelMenuCursor;
	public static int[] menuSprite;
	public static boolean hintsEnabled;
	public static int activeBranch;
	public static byte[] winningPitcher;
	public static byte[] losingPitcher;
	public static boolean substituteConfirmOpen;
	public static byte[] pitchMixLoaded;
	public static byte screenGroup;

	//=========================================================================
	// Drawing, Input and State Handling
	//=========================================================================
	
	/**
	 * Main in-game input handler.
	 */
	public static final void processInput()
	{
		if(isOffense)
		{
			// pressedKeys & ~prevKeys keeps only keys that went down this frame, so holding a key
			// fires notifyRunners once and not every frame.
			if((pressedKeys & ~prevKeys & 0x100) != 0)
			{
				notifyRunners(1);
				return;
			}
			if((pressedKeys & ~prevKeys & 0x400) != 0)
			{
				notifyRunners(2);
				return;
			}
		}
		else
		{
			if(selectedFielderIndex() == 0 && (players[0].flags & 0x100) != 0 && (pressedKeys & ~prevKeys) != 0)
			{
				if(fieldingAssist == 0 && activeBranch != 0)
					players[activeBranch].selected = true;
				else if(fieldingAssist != 1 || fieldingAssist == 1 && (players[0].flags & 0x100) == 0)
					chooseDefender();
			}
			
			drawOffscreenArrow(0);
		}
	}
	
	public static final void drawSparkles(int intensity)
	{
		// intensity must not be zero, or the remainder throws ArithmeticException. The count runs
		// from 1 to |intensity|; for 5 it is 1 to 5.
		int count = 1 + Math.abs(random.nextInt() % intensity);
		paintGraphics.setColor(0xFFFFFF);
		for(int i = 0; i < count; i++)
		{
			// The remainder has a magnitude below the divisor, so x spans 2..173 and y spans
			// 72..99 in world space before the camera shift.
			int x = 2 + Math.abs(random.nextInt() % 172) - camX;
			int y = 72 + Math.abs(random.nextInt() % 28) - camY;
			
			// Sparkle drawing
			paintGraphics.drawLine(x, y - 1, x, y + 1);
			paintGraphics.drawLine(x - 1, y, x + 1, y);
		}
	}
	
	public static final void resetScreen(int fxType)
	{
		setState(fxType);
		animTick = 0;
		screenDrawn = false;
	}
	
	/**
	 * Draws an arrow at the screen edge pointing towards an actor that is off screen.
	 */
	public static final void drawOffscreenArrow(int arraySlot)
	{
		// offscreenArrowShown stays false when the actor is on screen and becomes true only after an arrow
		// is drawn.
		offscreenArrowShown = false;
		if(players[arraySlot].isOnScreen())
			return;
		
		boolean left = false, top = false, bottom = false, right = false;
		int x, y, idx = 4;
		if(arraySlot == 0 && (players[arraySlot].flags & 1) != 0)
		{
			// Use the aim position instead of the actor position
			x = Actor.aimX >> 7;
			y = Actor.aimY >> 7;
		}
		else
		{
			x = players[arraySlot].posX >> 7;
			y = players[arraySlot].posY >> 7;
		}
		
		if((x - camX) > (176 - 5))
			right = true;
		else if((x - camX) < 5)
			left = true;
		
		if((y - camY) > 187)
			bottom = true;
		else if((y - camY) < 5)
			top = true;
		
		if(top)
		{
			y = 5;
			if(right)
			{
				x = 176 - Sprite.getWidth(7, 3) - 5;
				idx = 3;
			}
			else if(left)
			{
				x = 5;
				idx = 7;
			}
			else
			{
				// Centres the arrow horizontally on the actor's screen x.
				x -= camX + (Sprite.getWidth(7, 0) >> 1);
				idx = 4;
			}
		}
		else if(bottom)
		{
			if(right)
			{
				x = 176 - Sprite.getWidth(7, 2) - 5;
				y = 208 - Sprite.getHeight(7, 2) - 5 - 11;
				idx = 6;
			}
			else if(left)
			{
				x = 5;
				y = 208 - Sprite.getHeight(7, 2) - 5 - 11;
				idx = 2;
			}
			else
			{
				x -= camX + (Sprite.getWidth(7, 0) >> 1);
				y = 208 - Sprite.getHeight(7, 0) - 5 - 11;
				idx = 0;
			}
		}
		else if(right)
		{
			x = 176 - Sprite.getWidth(7, 1) - 5;
			y -= camY + (Sprite.getHeight(7, 1) >> 1);
			idx = 5;
		}
		else if(left)
		{
			x = 5;
			y -= camY + (Sprite.getHeight(7, 1) >> 1);
			idx = 1;
		}
		
		// Eight directions share four frames. idx 0..3 are drawn as they are. idx 4 reuses frame 0
		// with DirectGraphics.FLIP_VERTICAL (16384), and idx 5..7 reuse frames 1..3 with
		// FLIP_HORIZONTAL (8192).
		Sprite.drawModule(7, idx % 4, x, y, (idx > 3 ? (idx == 4 ? 16384 : 8192) : 0),
				null, paintGraphics, paintDirectGraphics);
		offscreenArrowShown = true;
	}
	
	public static final void drawPlayerOfGame(int id)
	{
		Image icon = (Image)resources[id];
		int iconHeight = icon.getHeight();
		
		int maxPts = 0, chosen = 0, points;
		paintGraphics.setClip(0, 0, 176, 208);
		paintGraphics.drawImage(icon, 176 >> 1, 32 + 8, Graphics.TOP | Graphics.HCENTER);
		setFontMetrics(0, 2, 10);
		
		// Find the batter with the highest score
		for(int i = 0; i < 40; i++)
			if(((points = (playerStats[i][21] + playerStats[i][22] + playerStats[i][23] 
			                + playerStats[i][24] + playerStats[i][20] + playerStats[i][25]) << 1) > maxPts))
			{
				chosen = i;
				maxPts = points;
			}
		
		// A pitcher may score higher still
		for(int i = 0; i < 18; i++)
			if(((points = pitcherRecords[i][16] + (pitcherRecords[i][19] << 1) - (pitcherRecords[i][17] << 1)) > maxPts))
			{
				chosen = 40 + i;
				maxPts = points;
			}
		
		String text = lookupString(3538945);
		if(chosen < 40) // Batters
		{
			int type = chosen / 20; 
			int s = playerStats[chosen][21] + playerStats[chosen][22] + playerStats[chosen][23] + playerStats[chosen][24];
			text += playerNames[chosen] + ", " + sideTeamNames[type] + "|" + s + "/"
					+ playerStats[chosen][19] + " " + playerStats[chosen][24] + lookupString(3538946) 
					+ " " + playerStats[chosen][25] + lookupString(3538947) + " " + playerStats[chosen][20] + lookupString(3538948)
					+ " " + playerStats[chosen][28] + lookupString(3538949);
		}
		else // Pitchers
		{
			// Map the pitcher index to its entry in the name table
			chosen -= 40;
			// Pitcher entries come nine per team. Their names sit after the eleven batters of each
			// 20-entry team block. Pitcher 12 is team 1, name index 20 + 11 + 3 = 34.
			int type = chosen / 9;
			int nameIndex = chosen / 9 * 20 + 11 + (chosen % 9);
			text += playerNames[nameIndex] + ", " + sideTeamNames[type] + "|" + pitcherRecords[chosen][16] + " " + lookupString(3538950) 
					+ " " + pitcherRecords[chosen][19] + " " + lookupString(3538951) + " " + pitcherRecords[chosen][17] + " " + lookupString(3538948);
		}
		drawWrappedText(text, (176 >> 1), 60 + iconHeight + 0, 2, 1, false);
		screenDrawn = true;
	}
	
	//=========================================================================
	// Save, Load and Destroy Methods
	//=========================================================================

	/**
	 * Resets the state of a new game.
	 */
	private static void initState()
	{
		fieldingSide = homeSide;
		battingSide = awaySide;
		isOffense = (battingSide == 0);
		
		winningPitcher = new byte[] { -1, -1 };
		losingPitcher = new byte[] { -1, -1 };
		portraits = new Image[2];
		battingOrderPos = new byte[2];
		teamRuns = new short[2];
		lineScore = new byte[100];
		batterRunner = null;
		outCount = ballCount = strikeCount = 0;
		inning = 1;
		camAnchorX = camAnchorY = camSteps = camStepX = camStepY = 0;
		nextStateFlag = isBusy = pitchReleased = isHomeTeamUp = homeRunShowing = umpireCallShowing = lineupChanged = pinchRunnerUsed = false;
		pitchMixLoaded = new byte[2];
		pendingDelay = 0;
		animSpan = lastScroll = -1;
		Actor.runnersOnField = 0;
		runnerOn = new byte[3];
		tagUpRunners = new byte[3];
		messageTicks = 0;
	}

	public static final void freeMatchResources(boolean partial)
	{
		for(int i = 1; i < 16; i++)
			if(players[i] != null)
			{
				releaseSprite(players[i].sprite);
				players[i] = null;
			}
		if(teamPickerSprites != null)
		{
			for(int i = 0; i < teamPickerSprites.length; i++)
				releaseSprite(teamPickerSprites[i]);
			teamPickerSprites = null;
		}
		
		releaseSprite(homeRunTrotAnim);
		releaseSprite(bannerData);
		homeRunTrotAnim = null;
		bannerData = null;
		bannerImage = null;
		
		releaseSprite(menuSprite);
		menuSprite = null;
		releaseSprite(cooldowns);
		cooldowns = null;
		releaseSprite(homeRunAnim);
		homeRunAnim = null;
		
		cameraActor = null;
		playerStats = null;
		pitcherRecords = null;
		playerNames = null;
		battingAverages = null;
		sideTeamNames = null;
		teamAbbreviations = null;
		if(partial)
		{
			lineupOrder = null;
			currentPitchers = null;
			benchOrder = null;
			bullpen = null;
		}
		
		levelMenuCursor = 0;
		portraits = null;
		gameState = 0;
		Sprite.unload(7);
	}
	
	public static final void setCameraTarget(int goalX, int goalY, Actor center, boolean animate)
	{
		// Picks one of nine fixed screen points from the direction (goalX, goalY)
		int x2, y2;
		if(goalX == 0 && goalY == 0)
		{
			x2 = 88;
			y2 = 104;
		}
		else if(goalX == 0)
		{
			// A positive goal direction selects the point on the opposite side of the screen:
			// positive y gives the top row (41), positive x the left column (35).
			if(goalY > 0)
			{
				x2 = 88;
				y2 = 41;
			}
			else
			{
				x2 = 88;
				y2 = 167;
			}
		}
		else if(goalY == 0)
		{
			if (goalX > 0)
			{
				x2 = 35;
				y2 = 104;
			}
			else
			{
				x2 = 141;
				y2 = 104;
			}
		}
		else
		{
			// The slope is |goalY / goalX| in 1/128 units. Above 256 (steeper than 2:1) the point
			// is straight up or down. Above 64 (steeper than 1:2) it is diagonal. Otherwise it is
			// straight sideways.
			int slope = Math.abs((goalY << 7) / goalX);
			if(goalY > 0)
			{				
				if(goalX > 0)
				{
					if(slope > 256)
					{
						x2 = 88;
						y2 = 41;
					}
					else if(slope > 64)
					{
						x2 = 35;
						y2 = 41;
					}
					else
					{
						x2 = 35;
						y2 = 104;
					}
				}
				else
				{
					if(slope > 256)
					{
						x2 = 88;
						y2 = 41;
					}
					else if(slope > 64)
					{
						x2 = 141;
						y2 = 41;
					}
					else
					{
						x2 = 141;
						y2 = 104;
					}
				}
			}
			else
			{
				if (goalX > 0)
				{
					if(slope > 256)
					{
						x2 = 88;
						y2 = 167;
					}
					else if(slope > 64)
					{
						x2 = 35;
						y2 = 167;
					}
					else
					{
						x2 = 35;
						y2 = 104;
					}
				}
				else
				{
					if(slope > 256)
					{
						x2 = 88;
						y2 = 167;
					}
					else if(slope > 64)
					{
						x2 = 141;
						y2 = 167;
					}
					else
					{
						x2 = 141;
						y2 = 104;
					}
				}
			}
		}
		
		// Set new camera position. If animated, set target
		if(animate)
		{
			camSteps = 15;
			// Per-step deltas are truncated. Going from 88 to 35 gives (35 - 88) / 15 = -3, so 15
			// steps cover 45 pixels, not 53. When animating, camAnchorX and camAnchorY are not set here.
			camStepX = (x2 - camAnchorX) / camSteps;
			camStepY = (y2 - camAnchorY) / camSteps;
		}
		else
		{
			camAnchorX = x2;
			camAnchorY = y2;
		}

		if(center != cameraActor)
			cameraActor = center;
	}
	
	/**
	 * Lets the computer side substitute a player when needed.
	 */
	public static final boolean tryComputerSubstitution()
	{
		boolean executed = false;
		if(!isOffense)
		{
			if (playerStats[lineupOrder[1][battingOrderPos[1]]][10] == 1 && currentPitchers[1] != -1)
			{
				// This works out to twice pitcherRecords[..][6]; the * 5 and / 5 cancel.
				int originalStamina = (pitcherRecords[9 + currentPitchers[1]][6] * 5 << 1) / 5;
				if ((inning >= 14) && ((Math.abs(teamRuns[0] - teamRuns[1]) <= 4) || pitcherRecords[9 + currentPitchers[1]][21] < originalStamina))
				{
					if (benchOrder != null && benchOrder[1] != null && bullpen[1] != null)
					{
						// Pick the bench player with the best rating
						int best = 0, score, cur = 0;
						// cur stays 0 when no rating is above zero, so the first bench entry is
						// still used.
						for(int i = 0; i < benchOrder[1].length; i++)
							if(((score = (playerStats[benchOrder[1][i]][12] + playerStats[benchOrder[1][i]][11]) >> 1) > best))
							{
								best = score;
								cur = i;
							}
						
						lineupOrder[1][battingOrderPos[1]] = benchOrder[1][cur];
						playerStats[lineupOrder[1][battingOrderPos[1]]][10] = 1;
						playerStats[lineupOrder[1][battingOrderPos[1]]][18]++;
						prepareBatter();
						
						benchOrder[1] = removeEntry(benchOrder, 1, cur);
						updatePitchersOfRecord(1, 0);
						currentPitchers[1] = -1;
						
						setState(39);
						executed = true;
					}
				}
			}
		}
		else
		{
			final int enemyUnitIndex = 9 + currentPitchers[1];
			// The -1 test comes first, so pitcherRecords is not indexed for an empty slot. The ratio is
			// remaining against 5 * max in 1/128 units, and 38 is about 30 percent.
			if(currentPitchers[1] == -1 || pitcherRecords[enemyUnitIndex][17] > 5 || (pitcherRecords[enemyUnitIndex][21] << 7) / (pitcherRecords[enemyUnitIndex][6] * 5) < 38)
			{
				if (bullpen != null && bullpen[1] != null)
				{
					// Pick the replacement with the best rating
					int best = 0, score;
					byte cur = 0;
					for(byte i = 0; i < bullpen[1].length; i++)
					{
						boolean good = true;
						if(gameMode != 0)
							if(seasonPitchingStats[9 + (bullpen[1][i] - 11)][8] < 70)
								good = false;
						// With gameMode nonzero, entries whose seasonPitchingStats[..][8] is below
						// 70 are skipped. If all are skipped, entry 0 is still chosen.
						if(good)
							if(((score = (pitcherRecords[9 + (bullpen[1][i] - 11)][7] + pitcherRecords[9 + (bullpen[1][i] - 11)][8] + pitcherRecords[9 + (bullpen[1][i] - 11)][10] + pitcherRecords[9 + (bullpen[1][i] - 11)][9]) >> 2) > best))
							{
								best = score;
								cur = i;
							}
					}
					if(currentPitchers[1] != -1)
						updatePitchersOfRecord(1, 0);					
					lineupOrder[1][findLineupSlotByPosition(1, fieldingSide)] = bullpen[1][cur];
					currentPitchers[1] = (byte)(bullpen[1][cur] - 11);
					playerStats[20 + bullpen[1][cur]][18]++;
					pitchMixLoaded[1] = 0;
					preparePitcher();
					bullpen[1] = removeEntry(bullpen, 1, cur);
					players[1].loadFielder(1);
					setState(38);
					executed = true;
				}
			}
		}
		// Either substitution restarts the sub-step counter and gives the new state a 3000 timer.
		if(executed)
		{
			animTick = 0;
			stateTimer = 3000;
		}
		return executed;
	}

	public static final void updateEndScreen()
	{	
		// Nothing but the score shows until animTick reaches 90.
		if(animTick >= 90)
		{
			if(gameMode >= 2)
			{
				// Bit 1 of finalClinchMask pairs with side 0 leading and bit 2 with side 1 leading. A
				// match jumps straight to state 44.
				if(((finalClinchMask & 1) != 0 && teamRuns[0] > teamRuns[1])
					|| (((finalClinchMask & 2) != 0 && teamRuns[1] > teamRuns[0])))
				{
					resetScreen(44);
					return;
				}
			}
			
			if(gameState == 17)
				drawPlayerOfGame(176);
			else if(gameState == 18)
				drawPlayerOfGame(175);

			// Blink the prompt
			if((animTick & 3) < 2)
				drawText(lookupString(3473445), (176 >> 1), 125, 2, 1, paintGraphics);
			
			// Leave after a timeout or on a key press
			if(animTick > 180 || (pressedKeys & ~prevKeys) != 0)
			{
				// With gameMode of 1 or more, the first exit request only prints an extra line
				// and sets animTick to 182. The next pass then exits, because 182 is above 181.
				if(gameMode < 1 || animTick > 181)
				{
					finishMatch();
					return;
				}
				setFontMetrics(0, 2, 9);
				drawText(lookupString(3407872), (176 >> 1), 195, 2, 1, paintGraphics);
				animTick = 182;
			}
		}
		drawFinalScore();
	}
	
	public static final void resetInputState()
	{
		screenDrawn = false;
		
		markedRow = -1;
		menuCursor[0] = menuCursor[1] = 0;
		actionQueue[0] = actionQueue[1] = 0;
		menuScores[0] = menuScores[1] = 0;
		listItemCount[0] = 0x0001;
		activeColumn = 0;
	}
	
	public static final void tickSubstitutionScreen(final int teamIndex)
	{
		// screenDrawn is set only while no confirmation is open, so the list repaints every pass
		// while the confirmation is shown.
		if(!screenDrawn)
		{
			int TeamY = 0;
			if(teamIndex != -1)
			{
				drawBackground(false);
				drawDialogBox(1, 13, 172, 167, 0x999999, 0, true, 11, true, statusText);
				drawSoftKeys(131073, true);
			}
			else
			{
				beginScreen(1, 27);
				TeamY = 15;
			}
			
			byte[] warnUsed = null;
			if(teamIndex == 31)
				drawPlayerCard(17, 106, 140, Math.max(drawPlayerList(4, 38, 80, 
						new byte[] { lineupOrder[0][battingOrderPos[0]] }, lookupString(3080224), false),
						drawSubstituteList(92, 38, 78, benchOrder[0], 0)), false);
			else if(teamIndex == 32 || teamIndex == -1)
			{
				drawPlayerCard(17, 84 + (TeamY - 1), 140, Math.max(drawPlayerList(4, 38 + TeamY, 80,  
						new byte[] { currentPitchers[0] }, lookupString(3080223), true),
						drawSubstituteList(92, 38 + TeamY, 78, bullpen[0], 0)), true);
			}
			else
			{
				if(Actor.runnersOnField > 0)
				{
					// Collect the players of the actors in slots 12 to 15
					short count = 0;
					warnUsed = new byte[Actor.runnersOnField];
					for(byte i = 12; i < 16; i++)
						if(players[i] != null)
							warnUsed[count++] = (byte)players[i].dataIndex;
					listItemCount[0] = count;
				}
				drawPlayerCard(17, 106, 140, Math.max(drawPlayerList(4, 38, 80, warnUsed, lookupString(3080225), false),
						drawSubstituteList(92, 38, 80, benchOrder[0], 0)), false);
			}
			drawActionLabel(169 + (TeamY - 1) + 0);
			if(!substituteConfirmOpen)
				screenDrawn = true;
		}
		
		if(substituteConfirmOpen)
		{
			int select;
			if((select = showDialog(lookupString(3080205),
					lookupString(3080206) + lookupString(3080207), 104, false, true)) != 0)
			{
				if(select == 1)
				{
					if(teamIndex == 31)
					{
						short slot;
						// Entries from 9 up in lineupCard hold a per-slot value next to the player
						// ids in 0..8. It is read before the swap and written back after
						// prepareBatter.
						if((slot = lineupCard[battingOrderPos[0] + 9]) == 1)
						{
							updatePitchersOfRecord(0, 1);
							currentPitchers[0] = -1;
						}
						lineupOrder[0][battingOrderPos[0]] = benchOrder[0][menuCursor[1]];
						lineupCard[battingOrderPos[0]] = benchOrder[0][menuCursor[1]];
						prepareBatter();
						lineupCard[battingOrderPos[0] + 9] = (byte)slot;
						playerStats[lineupOrder[0][battingOrderPos[0]]][18]++;
						benchOrder[0] = removeEntry(benchOrder, 0, menuCursor[1]);
						if(benchOrder[0] != null)
							listItemCount[1] = (byte)benchOrder[0].length;
						lineupChanged = true;
					}
					else if(teamIndex != 32 && teamIndex != -1)
					{
						// j counts only the non-null actors, as the list shows them, so menuCursor[0]
						// picks the listed runner.
						int i = 12;
						
						// Find the actor that the cursor points at
						for(int j = 0; i < 16 && (players[i] == null || j != menuCursor[0]); j += players[i] == null ? 0 : 1, i++)
						{
						}
						
						boolean perform = true;
						// Entries of 11 and above are not bench players, so the swap also needs a
						// batter from bullpen.
						if(players[i].dataIndex >= 11)
						{
							// Needs a batter to take the place
							if(bullpen == null || bullpen[0] == null)
								perform = false;
							else
							{
								updatePitchersOfRecord(0, 1);
								currentPitchers[0] = -1;
							}
						}
						if(perform)
						{
							lineupOrder[0][players[i].battingSlot] = benchOrder[0][menuCursor[1]];
							lineupCard[players[i].battingSlot] = benchOrder[0][menuCursor[1]];
							players[i].dataIndex = benchOrder[0][menuCursor[1]];
							players[i].setSpeedFromRating(playerStats[players[i].dataIndex][13]);
							playerStats[players[i].dataIndex][18]++;
							benchOrder[0] = removeEntry(benchOrder, 0, menuCursor[1]);
							if(benchOrder[0] != null)
								listItemCount[1] = (byte)benchOrder[0].length;
						}
						pinchRunnerUsed = true;
					}
					else
					{
						int slotIndex;
						if((slotIndex = findLineupSlotByPosition(1, fieldingSide)) >= 0)
						{
							lineupOrder[0][slotIndex] = bullpen[0][menuCursor[1]];
							lineupCard[slotIndex] = bullpen[0][menuCursor[1]];
						}
						if(teamIndex != -1)
						{
							updatePitchersOfRecord(0, 1);
							playerStats[bullpen[0][menuCursor[1]]][18]++;
						}
						byte oldUnit = currentPitchers[0];
						currentPitchers[0] = (byte)(bullpen[0][menuCursor[1]] - 11);
						if(teamIndex != -1)
						{
							pitchMixLoaded[0] = 0;
							preparePitcher();
							bullpen[0] = removeEntry(bullpen, 0, menuCursor[1]);
							if(bullpen[0] != null)
								listItemCount[1] = (byte)bullpen[0].length;
							players[1].loadFielder(1);
						}
						else
							// Swap the old player back into the list
							bullpen[0][menuCursor[1]] = (byte)(11 + oldUnit);
						lineupChanged = true;
					}
				}
				else
				{
					if(teamIndex == 32 && currentPitchers[0] == -1)
					{
						substituteConfirmOpen = false;
						screenDrawn = false;
						return;
					}
				}
				
				// Reset cursor data
				activeColumn = 0;
				menuCursor[0] = 0;
				menuCursor[1] = -1;
				actionQueue[0] = 0;
				actionQueue[1] = -1;
				menuScores[1] = 0;
				markedRow = -1;
				substituteConfirmOpen = false;
				screenDrawn = false;
				return;
			}
		}
		else
		{
			handleCursorMove(false);
	
			// Handle other keys
			if((pressedKeys & ~prevKeys & 0x410040) != 0)
			{
				final byte[][] substitutes = (teamIndex == 32 || teamIndex == -1 ? bullpen : benchOrder);
				if(substitutes[0] != null)
				{
					if(activeColumn == 1)
					{
						// Ask for confirmation
						confirmTimer = 0;
						substituteConfirmOpen = true;
					}
					else if(markedRow == -1)
					{
						activeColumn = 1;
						menuCursor[1] = 0;
						actionQueue[1] = 0;
						markedRow = menuCursor[0];
					}
					else markedRow = -1;

					screenDrawn = false;
					return;
				}
			}
			else if((pressedKeys & ~prevKeys & 0x8000) != 0)
			{
				if(teamIndex == -1)
				{
					setScreen(screenGroup, 0x45, -1);
					return;
				}

				// After a change, the return goes to 39 on offense or 38 on defence, the same
				// states tryComputerSubstitution sets after its own substitution.
				if(lineupChanged)
				{
					lineupChanged = false;
					players[10].shown = false;
					if(isOffense)
						previousState = 39;
					else
						previousState = 38;
				}
				menuCursor[0] = 0;
				screenDrawn = false;
				gameState = 29;
			}
		}
	}
	
	/** 
	 * Queues a key action while hintsEnabled is on.
	 */
	public static final void showHint(int keyEvent, int mask, int focus, int time)
	{
		// A key is queued only while hintsEnabled is on and none of its mask bits are in
		// shownHints. The five values are kept so state 43 can restore the key, mask, focus,
		// time and the state it came from.
		if (hintsEnabled && (shownHints & mask) <= 0)
		{
			if(gameState == 22 || gameState == 25)
				hideSpeedReadout();
			hintParams[0] = keyEvent;
			hintParams[1] = mask;
			hintParams[2] = focus;
			hintParams[3] = time;
			hintParams[4] = gameState;
			setState(43);
		}
	}

	//=========================================================================
	// Other Methods
	//=========================================================================	
	
	public static final void clearTiles()
	{
		releaseSprite(bannerData);
		bannerData = null;
	}
	
	public static final void recordAtBatResult()
	{
		if(batterRunner != null)
		{
			final int index = batterRunner.dataIndex;
			switch(batterRunner.lastBase)
			{
			case 0x01:
				playerStats[index][21]++;
				break;
			case 0x02:
				playerStats[index][22]++;
				break;
			case 0x03:
				playerStats[index][23]++;
				break;
			case 0x04:
				// A lastBase 4 result counts only when targetBase is also 4. In that case it raises
				// both [24] and [20].
				if(batterRunner.targetBase == 0x04)
				{
					playerStats[index][24]++;
					playerStats[index][20]++;
				}
				break;
			default:
				break;
			}
			playerStats[index][19]++;
			// Adds the runs gained since baseGold was taken.
			playerStats[index][25] += lineScore[currentHalfInningIndex()] - baseGold;
			// Clearing batter makes a second call do nothing, so the same plate result is not
			// counted twice.
			batterRunner = null;
		}
	}
	
	public static final void recordHomeRunStats()
	{
		// batter must be set. Unlike recordAtBatResult, batter is not cleared here.
		final int index = batterRunner.dataIndex;
		playerStats[index][19]++;
		playerStats[index][25] += Actor.runnersOnField;
		playerStats[index][24]++;
		for(int i = 12; i < 16; i++)
			if(players[i] != null)
				recordRunScored(players[i], false, true);
	}

    private static byte[] soundData;
    public static int lastInput = 0;
    public static int frameTicks = 0;
    public static int hitBase;
    public static int runnerCount = 0;
    public static int horzAngle = 0;
    public static int vertAngle = 0;
    public static boolean isPaused = false;
    public static int fieldingTeam;
    public static int battingTeam;
    public static short[] sortOrder;
    public static short[][] teamStandings;
    public static short[] columnValues;
    public static String lastMessage;
    public static int messageTop;
    public static boolean messageBlinks;
    public static int selectedMenuIndex;
    public static int loadedImageCount;
    public static int seasonDays;
    public static byte[][][] seasonSchedule;
    public static int pitcherRow;
    public static int pitcherHand;

    public static final void loadPlayoffBracket() {
        byte[] record;
        if (gameMode == 3) record = readRecord(13);
        else record = readRecord(8);
        createPlayoffBracket();
        copyBracketData(record, false);
    }

    public static final void loadSeasonSchedule() {
        if (hasSaveSlot(5)) {
            byte[] record = readRecord(5);
            int i = 0;
            // Record 5 must hold seasonDays × 75 bytes, read in order. Example: 3 needs 225.
            seasonSchedule = new byte[seasonDays][15][5];
            for (int j = 0; j < seasonDays; j++)
                for (int k = 0; k < 15; k++)
                    for (int l = 0; l < 5; l++)
                        seasonSchedule[j][k][l] = record[i++];

            return;
        }
    }

    // Builds a per-mille ratio for each row, then, for each group in teamDivisions,
    // each row's distance from the group's best row.
    public static final void loadTeamStandings() {
        if (hasSaveSlot(6)) {
            byte[] record = readRecord(6);
            teamStandings = new short[30][4];
            int i = 0;
            for (int j = 0; j < 30; j++) {
                for (int k = 0; k < 2; k++)
                    teamStandings[j][k] = record[i++];

                int l = 0;
                // Column 2 = col0 × 1000 / (col0 + col1), with both read as unsigned bytes.
                // Example: 3 and 1 give 750. A zero sum stores 0 rather than dividing by zero.
                if ((l = (teamStandings[j][0] & 0xff) + (teamStandings[j][1] & 0xff)) == 0) teamStandings[j][2] = 0;
                else teamStandings[j][2] = (short) (((teamStandings[j][0] & 0xff) * 1000) / l);
            }
            // Holds the row indices of one group, so no group in teamDivisions may have more than 6
            // rows. Group numbers run 0 to 5.
            byte[] groupTeams = new byte[6];
            for (int group = 0; group < 6; group++) {
                short leaderWins = 0;
                short leaderLosses = 0;
                int groupSize = 0;
                short bestValue = 0;
                int anyWins = 0;
                for (int team = 0; team < 30; team++)
                    if (teamDivisions[team] == group) {
                        groupTeams[groupSize++] = (byte) team;
                        if (teamStandings[team][0] > 0) anyWins = 1;
                        // The best row has the highest per-mille ratio. On a tie, the row with the
                        // larger col0 wins.
                        if (teamStandings[team][2] > bestValue || teamStandings[team][2] == bestValue && teamStandings[team][0] > leaderWins) {
                            leaderWins = teamStandings[team][0];
                            leaderLosses = teamStandings[team][1];
                            bestValue = teamStandings[team][2];
                        }
                    }

                // If no row in the group has col0 above 0, the best row is instead the one with
                // the smallest col1. bestValue is reused as the running minimum and starts at 9999.
                if (anyWins == 0) {
                    bestValue = 9999;
                    for (int member = 0; member < groupSize; member++)
                        if (teamStandings[groupTeams[member]][1] < bestValue) {
                            bestValue = teamStandings[groupTeams[member]][1];
                            leaderWins = teamStandings[groupTeams[member]][0];
                            leaderLosses = teamStandings[groupTeams[member]][1];
                        }

                }
                // Column 3 is the distance from the group's best row, times 64 (the << 6): (best
                // col0 − row col0) + (row col1 − best col1). Example: best 10/5 and row 8/7 give
                // (2 + 2) × 64 = 256. The best row itself gets 0.
                for (int member = 0; member < groupSize; member++)
                    teamStandings[groupTeams[member]][3] = (short) (((leaderWins - teamStandings[groupTeams[member]][0]) + (teamStandings[groupTeams[member]][1] - leaderLosses)) << 6);

            }

            return;
        }
    }


    public static final void loadLeagueStats(boolean playoffs) {
        // 600 rows hold 30 blocks of 20, and 270 rows hold their 9 extra rows each.
        battingAverages = new short[600];
        seasonBattingStats = new short[600][11];
        seasonPitchingStats = new short[270][9];
        if (playoffs) {
            if (gameMode == 3) loadSeasonStatBlocks(14, 0, 8, 0, 0, -1);
            else loadSeasonStatBlocks(11, 0, 8, 0, 0, -1);
        } else loadSeasonStatBlocks(10, 0, 30, 0, 0, -1);
    }

    // Each 602-byte block holds 20 rows of 11 little-endian shorts; rows 11 to 19 carry 9 more shorts each.
    public static final int loadSeasonStatBlocks(int resourceId, int blockStart, int blockLimit, int blockStride, int skipBase, int containerIdx) {
        if (hasSaveSlot(resourceId)) {
            byte[] frames = readRecord(resourceId);
            if (frames == null) return -1;
            int pos = 0;
            for (int blockIdx = blockStart; blockIdx < blockLimit; blockIdx++) {
                // The read position restarts at each block's own 602-byte offset. skipBase grows
                // by one per block, so blocks are read back to back.
                pos = skipBase * 602;
                for (int localRide = 0; localRide < 20; localRide++) {
                    int actorIdx = blockStride + localRide;
                    for (int property = 0; property < 11; property++) {
                        seasonBattingStats[actorIdx][property] =
                                (short) ((frames[pos] & 0xFF) + ((frames[pos + 1] & 0xFF) << 8));
                        pos += 2;
                    }
                    // Per-mille of fields 3 to 6 over field 1. Example: a sum of 30 over 100
                    // stores 300. A zero field 1 stores 0.
                    if (seasonBattingStats[actorIdx][1] == 0) battingAverages[blockStride + localRide] = 0;
                    else battingAverages[blockStride + localRide] =
                            (short) ((seasonBattingStats[actorIdx][3] + seasonBattingStats[actorIdx][4] +
                                    seasonBattingStats[actorIdx][5] + seasonBattingStats[actorIdx][6]) *
                                    1000 / seasonBattingStats[actorIdx][1]);
                    if (localRide >= 11) {
                        // Maps rows 11 to 19 of each 20-row block onto 9 consecutive seasonPitchingStats
                        // rows. Example: actorIdx 31 gives 1 × 9 + 11 − 11 = 9. This relies on
                        // blockStride being a multiple of 20.
                        int secIdx = actorIdx / 20 * 9 + actorIdx % 20 - 11;
                        for (int cardIdx = 0; cardIdx < 9; cardIdx++) {
                            seasonPitchingStats[secIdx][cardIdx] =
                                    (short) ((frames[pos] & 0xFF) + ((frames[pos + 1] & 0xFF) << 8));
                            // Only when a container is given, the ninth extra value is also copied
                            // into column 21 of that container's pitcherRecords row.
                            if (containerIdx >= 0 && cardIdx == 8)
                                pitcherRecords[containerIdx * 9 + localRide - 11][21] = seasonPitchingStats[secIdx][cardIdx];
                            pos += 2;
                        }
                    }
                }
                skipBase++;
                blockStride += 20;
            }
            // Returns the next free row index, 20 past the start for each block loaded. With no
            // save slot it comes back unchanged. An unreadable record gives −1.
            return blockStride;
        }
        return blockStride;
    }

    public static final void initSortOrder(int i) {
        sortOrder = new short[i];
        for (int j = 0; j < i; j++) sortOrder[j] = (short) j;
    }

    public static final void sortStandings(int n) {
        // Requests a collection and pauses 50 ms before the tables are reallocated. An interrupt
        // is ignored.
        System.gc();
        try {
            Thread.sleep(50L);
        } catch (Exception _ex) {
        }
        loadTeamStandings();
        initSortOrder(30);
        fillStandingsColumn(n);
        sortPairs(columnValues);
    }

    public static final void fillStandingsColumn(int colIdx) {
        columnValues = new short[30];
        for (int i = 0; i < 30; i++) columnValues[i] = teamStandings[sortOrder[i]][colIdx];
    }

    public static final void fillPitcherColumn(int colIdx, int rows, boolean isNames) {
        columnValues = new short[rows];
        if (isNames) for (int i = 0; i < rows; i++) {
            // Inverse of the row mapping in loadSeasonStatBlocks: entry n points to row (n / 9) × 20 + 11
            // + n % 9. Example: 10 gives 20 + 12 = 32.
            int j = (sortOrder[i] / 9) * 20;
            int k = 11 + sortOrder[i] % 9;
            columnValues[i] = seasonBattingStats[j + k][0];
        }
        else {
            // Column numbers from 13 upward select seasonPitchingStats columns from 0 upward.
            int i = colIdx - 13;
            for (int j = 0; j < rows; j++) columnValues[j] = seasonPitchingStats[sortOrder[j]][i];
        }
    }

    public static final void fillBatterColumn(int colIdx, int rows, boolean isAvg) {
        columnValues = new short[rows];
        if (isAvg) for (int i = 0; i < rows; i++) columnValues[i] = battingAverages[sortOrder[i]];
        else {
            // Column numbers from 18 upward select seasonBattingStats fields from 0 upward.
            int i = colIdx - 18;
            for (int j = 0; j < rows; j++) columnValues[j] = seasonBattingStats[sortOrder[j]][i];
        }
    }

    public static final void countGamesPlayed() {
        // Side rows are 20 apart, so lineupOrder entries must be below 20.
        for (int i = 0; i < 2; i++) for (int j = 0; j < 9; j++)
            playerStats[i * 20 + lineupOrder[i][j]][18]++;
    }

    public static final void recoverPitcherStamina() {
        for (int i = 0; i < pitcherRecords.length; i++) {
            pitcherRecords[i][21] += 25;
            // Adds 25, capped at five times column 6. Example: column 6 of 10 caps it at 50.
            if (pitcherRecords[i][21] > pitcherRecords[i][6] * 5) pitcherRecords[i][21] = (short) (pitcherRecords[i][6] * 5);
        }
    }

    /**
     * Shows a per-mille value as an average. Example: 300 gives ".300", 45 gives ".045", and 1000
     * gives "1.00".
     */
    public static final String formatAverage(int index) {
        if (battingAverages[index] == 1000) return "1.00";
        String digits = (new StringBuffer()).append("").append(battingAverages[index]).toString();
        if (digits.length() == 2) return (new StringBuffer()).append(".0").append(digits).toString();
        else if (digits.length() == 1) return (new StringBuffer()).append(".00").append(digits).toString();
        else return (new StringBuffer()).append(".").append(digits).toString();
    }

    public static final String formatStat(int value, boolean twoDecimals) {
        // twoDecimals divides by 100 for two decimals. Otherwise the value divides by 10 and a "0" is
        // appended. Example: 345 gives "3.45", 7 gives "0.07", and 34 without twoDecimals gives "3.40".
        int i = twoDecimals ? 100 : 10;
        String s = (new StringBuffer()).append("").append(value / i).append(".").toString();
        String decimals = (new StringBuffer()).append("").append(value % i).toString();
        if (i == 10) decimals = (new StringBuffer()).append(decimals).append("0").toString();
        else if (decimals.length() == 1) decimals = (new StringBuffer()).append("0").append(decimals).toString();
        // In states 26 and 27, a two-digit whole part keeps one decimal. Example: 1234 with twoDecimals
        // set gives "12.3".
        if ((screenState == 26 || screenState == 27) && s.length() == 3) decimals = decimals.substring(0, 1);
        return (new StringBuffer()).append(s).append(decimals).toString();
    }

    public static final void setMessage(String s, int i, int j, int k, boolean blinks) {
        lastMessage = s;
        messageCenterX = i;
        messageTop = j;
        messageTicks = k;
        messageBlinks = blinks;
    }

    public final void drawMessage(Graphics g) {
        resetFontMetrics();
        if (messageTicks != 0) {
            // A combo message blinks, shown for 5 ticks and hidden for 5. Reaching zero also
            // resets animTick.
            if (!messageBlinks || (messageBlinks && messageTicks % 10 < 5)) drawLabelBox(lastMessage, messageCenterX, messageTop);
            messageTicks--;
            if (messageTicks == 0) animTick = 0;
        }
    }

    public static final void countBall(Actor actor) {
        // The fourth increment closes the at-bat. Before that, fieldPosition follows ballCount from 1
        // to 3.
        if (++ballCount > 3) {
            playerStats[players[10].dataIndex][26]++;
            pitcherRecords[fieldingSide * 9 + currentPitchers[fieldingSide]][18]++;
            awardWalk();
            if (actor == null || actor.forcedFlag() > 0) setState(40);
        } else {
            showCountCall(2);
            fieldPosition = ballCount;
        }
        screenDrawn = false;
        animTick = 0;
    }

    public static final void countStrike() {
        animTick = 0;
        // The third increment records an out. Before that, fieldPosition is 4 or 5.
        if (++strikeCount > 2) {
            strikeCount = 0;
            showCountCall(0);
            screenDrawn = false;
            strikeoutPending = true;
            recordOut(true);
            // After the out, fieldPosition is 6 or 7. At three outs it is left as it was.
            if (outCount < 3) fieldPosition = 5 + outCount;
        } else {
            screenDrawn = false;
            fieldPosition = 3 + strikeCount;
            showCountCall(1);
        }
    }

    public static final void recordOut(boolean strikeout) {
        outCount++;
        if (strikeout) {
            playerStats[players[10].dataIndex][19]++;
            playerStats[players[10].dataIndex][27]++;
            pitcherRecords[fieldingSide * 9 + currentPitchers[fieldingSide]][19]++;
        } else {
            showUmpireCall(1);
        }
        // Three outs clear all pending group members.
        if (outCount == 3) {
            tagUpRunners[0] = 0;
            tagUpRunners[1] = 0;
            tagUpRunners[2] = 0;
        }
        animTick = 0;
    }

    public static final void awardWalk() {
        batterRunner = new Actor(12, 59136, 108160, 0, 0, true, true);
        baseGold = lineScore[currentHalfInningIndex()];
        for (int i = 12; i < 16; i++) if (players[i] != null && players[i].forcedFlag() > 0) {
            players[i].state = 1;
            players[i].flags = 4097;
        }

        endAtBat();
        players[10].shown = false;
    }

    public static final void preparePitcher() {
        pitcherRow = fieldingSide * 9 + currentPitchers[fieldingSide];
        if (pitchMixLoaded[fieldingSide] == 0) updatePlayerStats();
        if (pitcherHand == 0) {
            players[11].sprite[12] &= ~1;
            // Positions are fixed point with 7 fractional bits: 12288 is 96 and 10496 is 82.
            players[11].posX = 12288;
        } else {
            players[11].sprite[12] |= 1;
            players[11].posX = 10496;
        }
        setAnimPosition(players[11].sprite, (players[11].posX >> 7) - camX, (players[11].posY >> 7) - camY);
    }

    public static final void endAtBat() {
        ballCount = 0;
        strikeCount = 0;
        // Cycles 0 to 8. Reaching 9 wraps to 0.
        if (++battingOrderPos[battingSide] > 8) battingOrderPos[battingSide] = 0;
        Actor.trailIndex = 0;
    }

    public static final void prepareBatter() {
        players[10].loadBatter();
        // The image is reshown only when the fielder or rarity changed since the last call.
        if (animSpan != battingSide || lastScroll != players[10].rarity) {
            lastScroll = players[10].rarity;
            loadSpriteImage(37, 16 + sideUniforms[battingSide], 1);
        }
        if (players[10].battingHand == 1) {
            players[10].sprite[12] &= ~1;
            // 20480 is 160 and 2816 is 22 in whole units.
            players[10].posX = 20480;
        } else {
            players[10].sprite[12] |= 1;
            players[10].posX = 2816;
        }
        setAnimPosition(players[10].sprite, players[10].posX >> 7, 183);
        queueLoopingAnimation(players[10].sprite, 1);
        animSpan = battingSide;
    }

    /**
     * skipChecks bypasses every check and the double-play test. removeRunner also removes the runner, keeping
     * runnersOnField at or above 0.
     */
    public static final void recordRunScored(Actor actor, boolean removeRunner, boolean skipChecks) {
        if (!skipChecks) {
            if (!Actor.runsCanScore) return;
            // A runner already listed in tagUpRunners is never counted twice.
            for (int i = 2; i >= 0; i--) if (tagUpRunners[i] == actor.id) return;
            int j = 0;
            for (int i = 12; i < 16; i++) if (players[i] != null && players[i] != actor && players[i].forcedFlag() != 0) j++;

            // When the other runners with nonzero forcedFlag plus outCount reach 3 (for outCount
            // below 3), the advance is not counted.
            if (j >= 1 && outCount == 2 || j >= 2 && outCount == 1 || j == 3 && outCount == 0) return;
        }
        playerStats[actor.dataIndex][20]++;
        pitcherRecords[fieldingSide * 9 + currentPitchers[fieldingSide]][17]++;
        teamRuns[battingSide]++;
        lineScore[currentHalfInningIndex()]++;
        if (removeRunner) {
            if (Actor.runnersOnField > 0) Actor.runnersOnField--;
            removeActor(actor);
        }
        setMessage((new StringBuffer()).append(teamAbbreviations[0]).append("  ^").append(teamRuns[0]).append(" ~- ").append(teamAbbreviations[1]).append("  ^").append(teamRuns[1]).toString(), 88, 104, 30, false);
        if (!skipChecks) checkHomeTeamWin(false);
    }

    public static final int currentHalfInningIndex() {
        // Past the last lineScore slot, innings alternate between the final two slots by parity.
        // Example: with 10 slots, inning 11 uses 8 and inning 12 uses 9.
        if (inning <= lineScore.length) return inning - 1;
        else return (lineScore.length - 2) + ((inning - 1) & 1);
    }

    public static final void recordFlyOut() {
        Actor.runsCanScore = true;
        playerStats[batterRunner.dataIndex][19]++;
        endAtBat();
        recordOut(false);
        clearBatter();
        // Only with fewer than three outs, runners not standing exactly at their base's progress
        // (128, 256, 384 for bases 1 to 3) are recorded in tagUpRunners.
        if (outCount < 3) for (int i = 0; i < 3; i++) if (runnerOn[i] != 0 && ((i == 0 && players[runnerOn[i]].progress != 128) || (i == 1 && players[runnerOn[i]].progress != 256) || (i == 2 && players[runnerOn[i]].progress != 384)))
            tagUpRunners[i] = runnerOn[i];

    }

    public static final Actor findNearestRunner(int x, int y) {
        Actor actor = null;
        int i = 0x7fffffff;
        for (int runnerSlot = 12; runnerSlot < 16; runnerSlot++) {
            int j;
            // Squared distance in whole units (coordinates shifted right by 7), so no square root
            // is needed. Returns null when slots 12 to 15 are all empty.
            if (players[runnerSlot] != null && (j = ((x >> 7) - (players[runnerSlot].posX >> 7)) * ((x >> 7) - (players[runnerSlot].posX >> 7)) + ((y >> 7) - (players[runnerSlot].posY >> 7)) * ((y >> 7) - (players[runnerSlot].posY >> 7))) < i) {
                actor = players[runnerSlot];
                i = j;
            }
        }
        return actor;
    }

    public static final Actor findNearestInRange(int x, int y, int slotStart, int slotEnd) {
        int dist = 0x7fffffff;
        int bestSlot = slotStart;
        // Every slot in the range must be non-null. On equal distances the lower slot wins.
        for (int s = slotStart; s <= slotEnd; s++) {
            int d = ((x >> 7) - (players[s].posX >> 7)) * ((x >> 7) - (players[s].posX >> 7))
                    + ((y >> 7) - (players[s].posY >> 7)) * ((y >> 7) - (players[s].posY >> 7));
            if (d < dist) {
                dist = d;
                bestSlot = s;
            }
        }
        return players[bestSlot];
    }

    public static final void clearFielderSelection() {
        for (int i = 1; i <= 9; i++) players[i].selected = false;

    }

    public static final void setRunnerFlags(boolean select, boolean standOnBase) {
        for (int i = 12; i < 16; i++) if (players[i] != null) {
            if (select) {
                if (standOnBase) players[i].state = 3;
                players[i].selected = true;
            } else if (players[i].state == 3) players[i].selected = false;
        }
    }

    public static final int selectedFielderIndex() {
        for (int i = 1; i <= 9; i++) if (players[i].selected) return i;
        return 0;
    }

    public static final void notifyRunners(int value) {
        for (int i = 12; i < 16; i++) if (players[i] != null && players[i].runDirection > 0) {
            players[i].orderRunner(value);
            players[i].selected = true;
        }
    }

    public static final void chooseDefender() {
        selectedMenuIndex = 0;
        Actor actor;
        // With flag bit 1, the defender nearest the aim point is picked. Otherwise the one nearest
        // players[0] is picked.
        if ((players[0].flags & 1) != 0) actor = findNearestInRange(Actor.aimX, Actor.aimY, 1, 9);
        else actor = findNearestInRange(players[0].posX, players[0].posY, 1, 9);
        // pitcher changes only while flag bit 256 is clear.
        if ((players[0].flags & 256) == 0) cameraActor = actor;
        clearFielderSelection();
        actor.selected = true;
        actor.moveCounter = 1;
    }

    public static final int countRunnersAt(int value, boolean byNearestBase) {
        int i = 0;
        for (int j = 12; j < 16; j++) if (players[j] != null && ((byNearestBase && players[j].nearestBase() == value) || (!byNearestBase && players[j].lastBase == value))) i++;

        return i;
    }

    public static final Actor findLeadRunner() {
        Actor actor = null;
        int i = 0;
        for (int j = 12; j < 16; j++) if (players[j] != null && (players[j].flags & 4) == 0 && players[j].targetBase > i) {
            i = players[j].targetBase;
            actor = players[j];
        }

        return actor;
    }

    public static final Actor findFielderWithBall() {
        for (int i = 1; i <= 9; i++) if (players[i].hasBall) return players[i];
        return null;
    }

    public static final int maxRunnerBase() {
        int max = 1;
        for (int i = 12; i < 16; i++) {
            int base;
            // Base is lastBase & 3 plus 1, with a floor of 1. While a lead runner exists, runners with
            // flag bit 4 are ignored.
            if (players[i] != null && (base = (players[i].lastBase & 0x3) + 1) > max)
                if (findLeadRunner() != null) {
                    if ((players[i].flags & 4) == 0) max = base;
                } else max = base;
        }
        return max;
    }

    public static final int findFielderCoveringBase(int byteVal) {
        if (byteVal > 0) {
            for (int i = 1; i <= 9; i++) if (players[i].coveredBase() == byteVal) return i;
            return 0;
        }
        return 0;
    }

    public static final boolean hasBaserunnerAt(int positionId) {
        for (int i = 1; i <= 9; i++) if ((players[i].flags & 256) != 0 && players[i].targetBase == positionId) return true;
        return false;
    }

    public static final Actor findMostAdvanced() {
        int position = 0;
        Actor actor = null;
        for (int i = 12; i < 16; i++) if (players[i] != null && players[i].progress > position) {
            position = players[i].progress;
            actor = players[i];
        }
        return actor;
    }

    public static final void rebuildBaseRunners() {
        for (int i = 2; i >= 0; i--) {
            runnerOn[i] = 0;
            tagUpRunners[i] = 0;
        }

        // A runner in slots 12 to 15 with lastBase below 4 must have lastBase 1 to 3, or the index falls
        // outside runnerOn.
        for (int runnerSlot = 12; runnerSlot < 16; runnerSlot++) if (players[runnerSlot] != null && players[runnerSlot].lastBase < 4) runnerOn[players[runnerSlot].lastBase - 1] = (byte) players[runnerSlot].id;

    }

    public static final void returnRunnersToBases() {
        for (int i = 0; i < 3; i++) if (runnerOn[i] != 0 && players[runnerOn[i]] != null) {
            players[runnerOn[i]].placeOnBase(i + 1);
            players[runnerOn[i]].flags = 4;
            players[runnerOn[i]].setRunnerStance();
        }

        clearBatter();
    }

    public static final int countRunnersBehind(Actor actor) {
        int i = 0;
        // The else binds to the inner progress test. It counts runners with lower progress, plus
        // other runners level with the given one.
        for (int j = 12; j < 16; j++) if (players[j] != null) if (players[j].progress < actor.progress) i++;
        else if (players[j] != actor && players[j].progress == actor.progress) i++;
        return i;
    }

    public static final void callFoulBall(boolean hideBall) {
        // Once strikeCount is 2, it only advances while the pitcher's sprite[9] is 2, so the count
        // cannot pass 2 otherwise.
        if (strikeCount < 2 || players[10].sprite[9] == 2) strikeCount++;
        setRunnersActive(false);
        returnRunnersToBases();
        players[0].flags |= 1024;
        if (hideBall) {
            players[0].updating = false;
            players[0].shown = false;
        }
        ballMarkerShown = false;
        for (int i = 1; i <= 9; i++) players[i].state = 0;

        // A third step resets the count and records an out without the stat updates.
        if (strikeCount > 2) {
            endAtBat();
            recordOut(false);
        } else {
            showCountCall(3);
        }
    }

    public static final void startHomeRun() {
        System.gc();
        try {
            Thread.sleep(50L);
        } catch (Exception _ex) {
        }
        stopSound();
        playSound(8, true);
        homeRunShowing = true;
        animTick = 0;
        queueLoopingAnimation(homeRunAnim, 0);
        resetAnimation(homeRunAnim);
        recordHomeRunStats();
        players[0].updating = false;
        players[0].shown = false;
        ballMarkerShown = false;
        releaseNearby(true, selectedFielderIndex());
        endAtBat();
    }

    public static final void clearBatter() {
        if (batterRunner != null) {
            // The batter is cleared only if it still occupies a runner slot.
            for (int i = 12; i < 16; i++) if (players[i] == batterRunner) {
                if (Actor.runnersOnField > 0) Actor.runnersOnField--;
                batterRunner = null;
                players[i] = null;
                return;
            }

        }
    }

    public static final void clearBallHolders() {
        for (int i = 1; i <= 9; i++) players[i].hasBall = false;

    }

    public static final void releaseNearby(boolean highlight, int keepIndex) {
        for (int i = 1; i <= 9; i++) if (keepIndex != i && (players[i].flags & 1166) != 0) {
            players[i].state = 3;
            players[i].flags = 16;
            if (highlight) players[i].flags |= 0x8000;
        }

    }


	private static int[] intTable;
	public static int attackType;
	public static byte[] teamUniforms;
	public static byte[][] rosterBytes;
	public static int[] valueList;
	private static long[] crcTable;
	public static byte[][][][] playoffBracket;
	public static byte[] pitchWeights = new byte[4];

	public static final void clearHighlightFlags() {
		for (int i = 1; i <= 9; i++) {
			players[i].flags &= ~0x8000;
		}
	}

	/**
	 * Looks only at slots 12 to 15 that are active and in state 2, and returns the one with the
	 * highest lastBase. Ties keep the lower slot. A lastBase of 0 never counts, so the result is null when
	 * no lastBase exceeds 0. Index 0 works as the "none" marker because the loop starts at 12.
	 */
	public static final Actor findLeadStealer() {
		int highest = 0;
		int idx = 0;
		for (int i = 12; i < 16; i++) {
			if (players[i] == null)
				continue;
			if (!players[i].updating)
				continue;
			if (players[i].state == 2) {
				if (players[i].lastBase > highest) {
					highest = players[i].lastBase;
					idx = i;
				}
			}
		}
		return idx == 0 ? null : players[idx];
	}

	/**
	 * Unlike findLeadStealer, this ignores active and state, and returns the first slot from 12
	 * upward whose lastBase matches.
	 */
	public static final Actor findRunnerOnBase(int value) {
		for (int i = 12; i < 16; i++) {
			if (players[i] == null)
				continue;
			if (players[i].lastBase == value) {
				return players[i];
			}
		}
		return null;
	}

	public static final boolean isSlotFlagSet(int value) {
		Actor s;
		if ((s = findRunnerOnBase(value)) != null) {
			if ((s.flags & 0x4) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same filter as findLeadStealer and returns 0 when no slot qualifies.
	 */
	public static final int leadStealerBase() {
		int max = 0;
		for (int i = 12; i < 16; i++) {
			if (players[i] == null)
				continue;
			if (!players[i].updating)
				continue;
			if (players[i].state != 2)
				continue;
			if (players[i].lastBase > max) {
				max = players[i].lastBase;
			}
		}
		return max;
	}

	/**
	 * players[2] is positioned only in doubles mode; otherwise it keeps its current position.
	 */
	public static final void moveInfieldersToBases(boolean doubles) {
		players[3].posX = 77440;
		players[3].posY = 89856;
		players[4].posX = 59136;
		players[4].posY = 71552;
		players[5].posX = 40576;
		players[5].posY = 89856;
		players[6].posX = 49280;
		players[6].posY = 73728;
		if (doubles) {
			players[2].posX = 59136;
			players[2].posY = 108160;
		}
	}

	/**
	 * Searches lineupCard[9..17] and returns the offset, 0 to 8, of the first match, or -1 when
	 * there is none.
	 */
	public static final int findLineupSlotByPosition(int code, int reserved) {
		int ret = -1;
		for (int i = 0; i < 9; i++) {
			if (lineupCard[i + 9] == code) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Slots on lastBase 4 are left alone. Every other slot is sent to the next base and put in state
	 * 1.
	 */
	public static final void startAllRunners() {
		for (int i = 12; i < 16; i++) {
			if (players[i] == null)
				continue;
			if (players[i].lastBase != 4) {
				players[i].targetBase = players[i].lastBase + 1;
				players[i].state = 1;
			}
		}
	}

	/**
	 * Removes entry idx by moving the row's last entry into its place and returning a copy one
	 * shorter, so order is not kept. For example, [a,b,c] with idx 0 gives [c,b]. grid[row] itself
	 * keeps its length and gets the overwrite, so the caller must store the result. A one-entry
	 * row yields null.
	 */
	public static final byte[] removeEntry(byte[][] grid, int row, int idx) {
		if (grid[row].length - 1 == 0) {
			return null;
		}

		byte[] result = new byte[(grid[row].length - 1)];
		// This must happen before the copy: the slot being dropped is the last one, so the moved
		// value survives only if it is written first.
		grid[row][idx] = grid[row][(grid[row].length - 1)];
		System.arraycopy(grid[row], 0, result, 0, result.length);
		return result;
	}

	public static final Actor findRunnerForPlayer(int dataIdx) {
		for (int i = 12; i < 16; i++) {
			if (players[i] == null)
				continue;
			if (players[i].dataIndex == dataIdx) {
				return players[i];
			}
		}
		return null;
	}

	/**
	 * The outer test picks the states that can block. Inside it, when checkFlag is true the result
	 * is true only if Actor.runnersOnField > 0. When checkFlag is false, it needs zero strikeCount
	 * and ballCount, plus either the batter's stat 10 not equal to 1 or a pending bullpen[0].
	 */
	public static final boolean canPinchSubstitute(boolean checkFlag) {
		if ((previousState == 20 || previousState == 21)
				|| (!pinchRunnerUsed && previousState == 39 && checkFlag)
				|| (previousState == 7 && players[11].state != 2)) {
			if ((strikeCount == 0 && ballCount == 0 && (playerStats[lineupOrder[0][battingOrderPos[0]]][10] != 1
					|| bullpen[0] != null)) || checkFlag) {
				if (Actor.runnersOnField > 0 || !checkFlag) {
					return true;
				}
			}
		}
		return false;
	}

	public static final boolean canChangePitcher() {
		if (previousState >= 20 && previousState <= 25) {
			return true;
		}
		return false;
	}

	/**
	 * A code is produced only when inning has reached 2 * inningsPerGame, is even, and the team at
	 * homeSide is ahead on teamRuns. The code is 41 when homeSide is 0 and 42 otherwise. With
	 * triggerNow the screen switches at once; otherwise the code is parked in pendingGameEndState.
	 */
	public static final boolean checkHomeTeamWin(boolean triggerNow) {
		int code = 0;
		if (inning >= inningsPerGame << 1 && (inning & 1) == 0) {
			if (teamRuns[homeSide] > teamRuns[awaySide]) {
				if (homeSide == 0) {
					code = 41;
				} else {
					code = 42;
				}
			}
		}
		if (code > 0) {
			if (triggerNow) {
				resetScreen(code);
			} else {
				pendingGameEndState = code;
			}
		}
		if (code > 0) {
			return true;
		}
		return false;
	}

	public static final String ordinalSuffix(int n) {
		switch (ordinalSuffixIndex(n)) {
			case 3:
				return "ST";
			case 4:
				return "ND";
			case 5:
				return "RD";
			case 6:
				return "TH";
		}
		return "TH";
	}

	/**
	 * Returns 3 for ST, 4 for ND, 5 for RD and 6 for TH. Only 11 to 13 are special-cased, so 1
	 * gives 3, 12 gives 6, 22 gives 4 and 23 gives 5.
	 */
	public static final int ordinalSuffixIndex(int n) {
		if (n >= 11 && n <= 13)
			return 6;
		if (n % 10 > 0 && n % 10 < 4) {
			switch (n % 10) {
				case 1:
					return 3;
				case 2:
					return 4;
				default:
					return 5;
			}
		}
		return 6;
	}

	/**
	 * inn is (inning + 1) >> 1, so inning 3 and 4 both give inning 2. The parity of
	 * inning picks which label pair is used.
	 */
	public static final void drawInningLabel(int x, int y, boolean isAway) {
		int inn = inning + 1 >> 1;
		resetFontMetrics();
		String s = new StringBuffer().append(" ").append(lookupString(3473418)).append(" ").append(inn)
				.append(ordinalSuffix(inn)).append(" ").append(lookupString(3407879)).toString();
		if ((inning & 1) == 0) {
			if (isAway) {
				drawText(new StringBuffer().append(lookupString(3473414)).append(" ").append(inn).toString(), x, y, 2,
						0, paintGraphics);
				int width = measureText(new StringBuffer().append(lookupString(3473414)).append(" ").append(inn).toString());
				// ordinalSuffixIndex doubles as the frame number in sprite set 8, so its values 3
				// to 6 must stay in step with both the sprite and ordinalSuffix.
				Sprite.drawModule(8, ordinalSuffixIndex(inn), x + width + 1, y, 0, null, paintGraphics,
						paintDirectGraphics);
			} else {
				drawText(new StringBuffer().append(lookupString(3473416)).append(s).toString(), x, y, 2, 1,
						paintGraphics);
			}
		} else if (isAway) {
			drawText(new StringBuffer().append(lookupString(3473415)).append(" ").append(inn).toString(), x, y, 2, 0,
					paintGraphics);
			int width = measureText(new StringBuffer().append(lookupString(3473415)).append(" ").append(inn).toString());
			Sprite.drawModule(8, ordinalSuffixIndex(inn), x + width + 1, y, 0, null, paintGraphics, paintDirectGraphics);
		} else {
			drawText(new StringBuffer().append(lookupString(3473417)).append(s).toString(), x, y, 2, 1, paintGraphics);
		}
	}

	public static final void drawScoreboard() {
		drawDoubleFrame(1, 1, 173, 16, 10066329, 16777215, 255);
		paintGraphics.setClip(0, 0, 176, 208);
		paintGraphics.setColor(170);
		paintGraphics.fillRect(3, 9, 170, 7);
		paintGraphics.setColor(16737894);
		paintGraphics.fillRect(44, 3, 64, 6);
		paintGraphics.setColor(12255232);
		paintGraphics.fillRect(44, 9, 64, 7);
		paintGraphics.setColor(16777215);
		paintGraphics.fillRect(42, 3, 2, 13);
		paintGraphics.fillRect(108, 3, 2, 13);
		// The circles fill white for each counted item (strikeCount, outCount, ballCount) and
		// grey for the rest.
		for (int i = 0; i < 2; i++) {
			paintGraphics.setColor(i < strikeCount ? 0xFFFFFF : 0x777777);
			paintGraphics.fillArc(142 + 6 * i, 7, 5, 5, 0, 360);
			paintGraphics.setColor(i < outCount ? 0xFFFFFF : 0x777777);
			paintGraphics.fillArc(160 + 6 * i, 7, 5, 5, 0, 360);
		}
		for (int i = 0; i < 3; i++) {
			paintGraphics.setColor(i < ballCount ? 0xFFFFFF : 0x777777);
			paintGraphics.fillArc(118 + 6 * i, 7, 5, 5, 0, 360);
		}
		drawText(lookupString(3473421), 112, 5, 2, 0, paintGraphics);
		drawText(lookupString(3473422), 136, 5, 2, 0, paintGraphics);
		drawText(lookupString(3473423), 154, 5, 2, 0, paintGraphics);
		drawInningLabel(5, 5, true);
		drawText(new StringBuffer().append(teamAbbreviations[0]).append(" ").append(teamRuns[0]).toString(), 47, 5, 2, 0,
				paintGraphics);
		drawText(new StringBuffer().append(teamAbbreviations[1]).append(" ").append(teamRuns[1]).toString(), 80, 5, 2, 0,
				paintGraphics);
	}

	public final void drawStaminaPanel(int x, int y) {
		drawText("STAMINA", 88, y + 37, 2, 1, paintGraphics);
		drawFramedRect(x, y, 72, 60, 0xFFFFFF, 13209, true, 24);
		drawText(new StringBuffer().append("^").append(lookupString(3407873)).append(":").toString(), x + 1 + 2,
				y + 3, 2, 0, paintGraphics);
		drawPitcherName(fieldingSide, x + 1 + 2, y + 13, 0);
		setFontMetrics(0, 2, 11);
		drawPitcherLine(currentPitchers[fieldingSide], x + 36, y + 27);
		resetFontMetrics();
		drawStaminaBar(x + 1 + 2, y + 47, 65, 10);
	}

	public static final void drawPitcherLine(int index, int x, int y) {
		String hand;
		short wins;
		short losses;
		if (gameMode != 0) {
			hand = formatStat(seasonPitchingStats[index][2], true);
			wins = seasonPitchingStats[index][0];
			losses = seasonPitchingStats[index][1];
		} else {
			hand = formatStat(pitcherRecords[index][4], false);
			wins = pitcherRecords[index][2];
			losses = pitcherRecords[index][3];
		}
		drawText(new StringBuffer().append("").append(wins).append("-").append(losses).append(" ").append(hand)
				.append(" ").append(lookupString(3407900)).toString(), x, y, 2, 1, paintGraphics);
	}

	public final void drawStaminaBar(int x, int y, int w, int h) {
		paintGraphics.setClip(0, 0, 176, 208);
		paintGraphics.setColor(20480);
		paintGraphics.drawRect(x, y, w, h);
		paintGraphics.drawRect(x + 1, y + 1, w - 2, h - 2);
		// Stats rows are laid out nine per side, so side 1's unit 2 is row 11.
		int row = fieldingSide * 9 + currentPitchers[fieldingSide];
		paintGraphics.setColor(53048);
		// The fill is scaled into w - 3 pixels. For example, w 65, value 30 and pitcherRecords[row][6]
		// of 12 give 30 * 62 / 60 = 31 pixels.
		paintGraphics.fillRect(x + 2, y + 2, pitcherRecords[row][21] * (w - 3) / (pitcherRecords[row][6] * 5), h - 3);
	}

	public static final void drawPitcherName(int side, int x, int y, int alignMode) {
		// Names for each side start at side * 20 + 11, indexed by the active unit.
		drawText(playerNames[side * 20 + 11 + currentPitchers[side]], x, y, 2, alignMode, paintGraphics);
	}

	public static final void drawLabelBox(String label, int cx, int y) {
		int width = 15 + measureText(label);
		paintGraphics.setClip(0, 0, 176, 208);
		paintGraphics.setColor(0xFFFFFF);
		// (width + 1) >> 1 centres the box on cx, with odd widths rounding left.
		paintGraphics.drawRoundRect(cx - (width + 1 >> 1), y, width, 15, 2, 2);
		drawStripedBar(cx - (width + 1 >> 1), y, width - 1, 14);
		drawText(label, cx, y + 3, 2, 1, paintGraphics);
	}

	public static final void drawArrow(int x, int y, int size, int direction, int earColor, int bodyColor) {
		paintGraphics.setClip(0, 0, 176, 208);

		int x1;
		int y1;
		int x2;
		int y2;
		int x3;
		int y3;
		switch (direction) {
			case 0: // up
				x1 = x - size;
				y1 = y;
				x2 = x;
				y2 = y - size;
				x3 = x + size;
				y3 = y;
				break;
			case 1: // right
				x1 = x;
				y1 = y - size;
				x2 = x + size;
				y2 = y;
				x3 = x;
				y3 = y + size;
				break;
			case 2: // down
				x1 = x + size;
				y1 = y;
				x2 = x;
				y2 = y + size;
				x3 = x - size;
				y3 = y;
				break;
			default: // left
				x1 = x;
				y1 = y + size;
				x2 = x - size;
				y2 = y;
				x3 = x;
				y3 = y - size;
				break;
		}

		// The outline is drawn first, then a triangle inset by a pixel or two is filled over it,
		// so the outline colour stays visible at the edges.
		paintGraphics.setColor(earColor);
		paintGraphics.drawLine(x1, y1, x2, y2);
		paintGraphics.drawLine(x2, y2, x3, y3);
		paintGraphics.drawLine(x1, y1, x3, y3);

		// Slightly inset triangle for body fill
		switch (direction) {
			case 0: // up
				x1 += 2;
				y1 -= 1;
				y2 += 1;
				x3 -= 2;
				y3 -= 1;
				break;
			case 1: // right
				x1 += 1;
				y1 += 2;
				x2 -= 1;
				x3 += 1;
				y3 -= 2;
				break;
			case 2: // down
				x1 -= 2;
				y1 += 1;
				y2 -= 1;
				x3 += 2;
				y3 += 1;
				break;
			default: // left
				x1 -= 1;
				y1 -= 2;
				x2 += 1;
				x3 -= 1;
				y3 += 2;
				break;
		}

		paintGraphics.setColor(bodyColor);
		fillTriangle(paintGraphics, x1, y1, x2, y2, x3, y3);
	}

	public final void drawPitchChoices(int x, int y, boolean isHitState) {
		drawFramedRect(x, y, 35, 24, 0xFFFFFF, 13209, false, 0);
		resetFontMetrics();
		int runnerHighlight = -1;
		int arrowOffset = 0;
		if (isHitState) {
			runnerHighlight = players[0].state;
			// A bounce that rises then falls: animTick 0, 1, 2, 3, 4 gives 0, 1, 2, 1, 0. Only the
			// arrow whose number matches players[0].state moves.
			arrowOffset = animTick > 2 ? 2 - (animTick - 2) : animTick;
		}
		if (pitchWeights[0] != 0) {
			drawArrow(x + 18, y - 9 - 3 - (runnerHighlight == 1 ? arrowOffset : 0), 6, 0, 0, 0xFFFFFF);
			drawText(lookupString(3473429), x + 18, y - 9 - 3 - -2, 2, 1, paintGraphics);
		}
		if (pitchWeights[2] != 0) {
			drawArrow(x - 11 - 2 - (runnerHighlight == 3 ? arrowOffset : 0), y + 0 + 12, 6, 3, 0, 0xFFFFFF);
			drawWrappedText(lookupString(3473430), x - 11 - 2 - -2, y + 1 + 12, 2, 0, true);
		}
		if (pitchWeights[1] != 0) {
			drawArrow(x - 11 - 2 - 0 + 35 + 22 + 4 + (runnerHighlight == 2 ? arrowOffset : 0), y + 0 + 12, 6, 1, 0,
					0xFFFFFF);
			drawWrappedText(lookupString(3473431), x - 11 - 2 - 0 + 35 + 22 + 4 - 1, y + 1 + 12, 2, 2, true);
		}
		if (pitchWeights[3] != 0) {
			drawArrow(x + 18, y - 9 - 3 - 0 + 24 + 18 + 6 + (runnerHighlight == 4 ? arrowOffset : 0), 6, 2, 0,
					0xFFFFFF);
			drawText(lookupString(3473432), x + 18, y - 9 - 3 - 0 + 24 + 18 + 6 - 10, 2, 1, paintGraphics);
		}
		setFontMetrics(0, 2, 10);
		drawWrappedText(lookupString(3473428), x + 18, y + 1 + 2, 2, 1, false);
	}

	public final void drawChosenPitch(int x, int y) {
		// For battingHand 0 the box is mirrored across the 176-pixel screen. 132 is 176 minus the box
		// width of 44.
		if (players[10].battingHand == 0) {
			x = 132 - x;
		}
		drawFramedRect(x, y, 44, 24, 0xFFFFFF, 13209, false, 0);
		String prefix = "~";
		String s;
		switch (players[0].state) {
			case 2:
				s = new StringBuffer().append(prefix).append(lookupString(3407883)).toString();
				break;
			case 3:
				s = new StringBuffer().append(prefix).append(lookupString(3407884).replace(' ', '|')).toString();
				break;
			case 4:
				s = new StringBuffer().append(prefix).append(lookupString(3407885).replace(' ', '|')).toString();
				break;
			default:
				s = new StringBuffer().append(prefix).append(lookupString(3407882)).toString();
				break;
		}
		setFontMetrics(0, 2, 10);
		drawWrappedText(s, x + 22, y + 13, 2, 1, true);
	}

	public final void drawControlsBox(int x, int y, int w, int h, boolean bold_mode) {
		// Mirrors the box across the 176-pixel width, the same way drawChosenPitch does.
		if (players[10].battingHand == 0) {
			x = 175 - x - w;
		}
		paintGraphics.setClip(0, 0, 176, 208);
		paintGraphics.setColor(0xFFFFFF);
		drawFramedRect(x, y, w, h, 0xFFFFFF, 13209, false, 0);
		resetFontMetrics();
		if (bold_mode) {
			x += 3;
			String str = "^5:|4:|6:|2:|8:|1  :";
			drawText(str, x, y + 1 + 2, 2, 0, paintGraphics);
			drawText(lookupString(3473433), x + 12, y + 1 + 2, 2, 0, paintGraphics);
		} else {
			drawWrappedText("SELECT|LOCATION|^5~: PITCH", x + (w + 1 >> 1), y + 1 + 2, 2, 1, false);
		}
	}

	public final void drawBatterCard(int x, int y) {
		drawFramedRect(x, y, 70, 45, 0xFFFFFF, 13209, true, 22);
		drawText(new StringBuffer().append("^").append(lookupString(3473424)).append(":").toString(), x + 1 + 1, y + 2,
				2, 0, paintGraphics);
		setFontMetrics(0, 2, 10);
		int idx = players[10].dataIndex;
		drawText(
				new StringBuffer().append("").append(players[10].battingSlot + 1).append(". ").append(playerNames[idx])
						.toString(),
				x + 1 + 1, y + 12, 2, 0, paintGraphics);
		String role;
		short avg;
		int avgVar2;
		short op2;
		if (gameMode != 0) {
			role = formatAverage(idx);
			avg = seasonBattingStats[idx][6];
			avgVar2 = seasonBattingStats[idx][7];
			op2 = seasonBattingStats[idx][10];
		} else {
			role = formatAverage(idx);
			avg = playerStats[idx][0];
			// The mask keeps the value in 0 to 255 even when the short's high bits are set.
			avgVar2 = playerStats[idx][1] & 255;
			op2 = playerStats[idx][5];
		}

		drawText(
				new StringBuffer().append(role).append(" ").append(lookupString(3407886)).append("   ").append(avg)
						.append(" ").append(lookupString(3407887)).append("|").append(avgVar2).append(" ")
						.append(lookupString(3407888)).append("   ").append(op2).append(" ")
						.append(lookupString(3407889)).toString(),
				x + 1 + 1, y + 24, 2, 0, paintGraphics);
	}

	public static final void drawFramedRect(int x, int y, int w, int h, int borderCol, int layerCol, boolean bold_mode,
			int dividerY) {
		paintGraphics.setClip(0, 0, 176, 208);
		paintGraphics.setColor(borderCol);
		paintGraphics.drawRoundRect(x, y, w, h, 2, 2);
		// In bold mode a divider is drawn at dividerY, and only the part above it is filled.
		if (bold_mode) {
			paintGraphics.drawLine(x, y + dividerY, x + w, y + dividerY);
			h = dividerY;
		}
		paintGraphics.setColor(layerCol);
		paintGraphics.fillRect(x + 1, y + 1, w - 1, h - 1);
	}

	public static final void drawDoubleFrame(int x, int y, int w, int h, int fbCol, int gbCol, int flCol) {
		paintGraphics.setClip(0, 0, 176, 208);
		paintGraphics.setColor(fbCol);
		paintGraphics.drawRoundRect(x, y, w, h, 2, 2);
		paintGraphics.setColor(gbCol);
		paintGraphics.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 2, 2);
		paintGraphics.setColor(flCol);
		paintGraphics.fillRect(x + 2, y + 2, w - 3, h - 3);
	}

	/**
	 * Draws the line score: one column per inning, with the away value in lineScore[2i] and the
	 * home value in lineScore[2i+1]. Columns past index 9 are folded into column 9, which is
	 * labelled with the current inning.
	 */
	public static final void drawInningBar(int x, int y) {
		paintGraphics.setColor(0xFFFFFF);
		fontBank = 2;
		// Zero-based current inning, (inning - 2) >> 1. For example, inning 5 gives
		// inning 1, so columns 0 and 1 are drawn.
		int currentInning = inning - 1 - 1 >> 1;
		int lastColumn = Math.min(currentInning, 9);
		int firstColumn = lastColumn + 1;
		int neededWidth = 0;
		// walk back from the current inning while the columns still fit into 120 pixels
		while (firstColumn > 0) {
			int w = measureText(new StringBuffer().append("").append(lineScore[firstColumn - 1 << 1]).toString());
			int w2 = measureText(
					new StringBuffer().append("").append(lineScore[(firstColumn - 1 << 1) + 1]).toString());
			// Each column is at least 12 pixels wide, or wider when a value's text needs it.
			int cellW = Math.max(2 + Math.max(w, w2) + 1, 12);
			if (neededWidth + cellW > 120) {
				break;
			}
			firstColumn--;
			neededWidth += cellW;
		}
		// When every played inning fits, the spare width is filled with empty 12-pixel columns.
		// For example, 36 pixels used gives (120-36)/12 = 7 more. If inningsPerGame is not 9, the extra
		// columns stop at inningsPerGame.
		if (firstColumn == 0) {
			int stretch = (120 - neededWidth) / 12;
			if (inningsPerGame != 9) {
				stretch = Math.min(stretch, Math.max(0, inningsPerGame - currentInning - 1));
			}
			lastColumn += stretch;
			neededWidth += stretch * 12;
		}
		// Centres the drawn columns inside the 120-pixel area that starts at x.
		int baseX = x + (120 - neededWidth >> 1);
		int i = firstColumn;
		int j = firstColumn << 1;
		int drawX = baseX;
		int drawW = 0;
		for (; i <= lastColumn; i++, j += 2) {
			int w = measureText(new StringBuffer().append("").append(lineScore[i << 1]).toString());
			int w2 = measureText(new StringBuffer().append("").append(lineScore[(i << 1) + 1]).toString());
			int cellW = Math.max(2 + Math.max(w, w2) + 1, 12);
			drawW += cellW;
			int centerX = drawX + 1 + (cellW - 1 >> 1);
			String inniLabel;
			if (i == Math.min(currentInning, 9)) {
				inniLabel = new StringBuffer().append("^").append(currentInning + 1).toString();
			} else if (i < 9) {
				inniLabel = new StringBuffer().append("~").append(i + 1).toString();
			} else {
				inniLabel = "";
			}
			drawText(inniLabel, centerX, y - 9 - 1, 2, 1, paintGraphics);
			// Only half-innings already reached (index below inning - 1) show a value, so the
			// home cell of the current inning stays blank while the away side is still on.
			if (j < inning - 1 && j < lineScore.length) {
				drawText(new StringBuffer().append("").append(lineScore[j]).toString(), centerX, y + 2, 2, 1,
						paintGraphics);
				if (j + 1 < inning - 1) {
					drawText(new StringBuffer().append("").append(lineScore[j + 1]).toString(), centerX, y + 12 + 2,
							2, 1, paintGraphics);
				}
			}
			paintGraphics.setClip(0, 0, 176, 208);
			paintGraphics.drawRect(drawX, y, cellW, 24);
			drawX += cellW;
		}
		paintGraphics.drawLine(baseX, y + 12, baseX + drawW, y + 12);
		String awayName = teamAbbreviations[awaySide];
		String homeName = teamAbbreviations[homeSide];
		// Outside screens 58 and 59, team 0's name is marked. On those screens, the side whose
		// sideTeams entry equals userTeam is marked instead.
		if (screenState != 58 && screenState != 59) {
			if (awaySide == 0) {
				awayName = new StringBuffer().append("^").append(awayName).toString();
			} else {
				homeName = new StringBuffer().append("^").append(homeName).toString();
			}
		} else if (sideTeams[awaySide] == userTeam) {
			awayName = new StringBuffer().append("^").append(awayName).toString();
		} else if (sideTeams[homeSide] == userTeam) {
			homeName = new StringBuffer().append("^").append(homeName).toString();
		}
		drawText(awayName, baseX - 2, y + 2, 2, 2, paintGraphics);
		drawText(homeName, baseX - 2, y + 12 + 2, 2, 2, paintGraphics);
		drawText("T", baseX + drawW + 6, y - 9 - 1, 2, 1, paintGraphics);
		drawText(new StringBuffer().append("").append(teamRuns[awaySide]).toString(), baseX + drawW + 6, y + 2, 2, 1,
				paintGraphics);
		drawText(new StringBuffer().append("").append(teamRuns[homeSide]).toString(), baseX + drawW + 6, y + 12 + 2,
				2, 1, paintGraphics);
	}

	public static final void drawInningSummary(int phase) {
		paintGraphics.setClip(0, 0, 176, 208);
		paintGraphics.setColor(13209);
		paintGraphics.fillRect(0, 0, 176, 103);
		paintGraphics.setColor(0xFFFFFF);
		paintGraphics.drawRect(0, 0, 175, 103);
		paintGraphics.drawRect(2, 2, 171, 12);
		paintGraphics.setColor(15073280);
		paintGraphics.fillRect(3, 3, 170, 11);
		if (phase == 0) {
			drawInningPreview();
		} else {
			drawInningBar(30, 40);
			drawText("END OF INNING", 88, 4, 2, 1, paintGraphics);
		}
		// Set after drawing so the next frame repaints.
		screenDrawn = true;
	}

    private static byte[] byteData;
    private static int[] intData;
    public static int activeBatter;
    public static int catcherX;

    public static int ballPosX;
    public static int ballPosY;
    public static int ballColor;

    public static int animSpeed;

    public static int skyTopColor;
    public static int skyBottomColor;

    public static int gridWidth;

    public static Image firstBaseBadge;
    public static Image secondBaseBadge;
    public static Image thirdBaseBadge;

    public static Image statusBarImage;
    public static Graphics statusBarGraphics;
    public static int[] countCallAnim;
    public static int[] inputQueue = new int[16];

    public long lastFrameTime;

    public static boolean saveDataChecked;

    public static short[] titleBackdropPixels;

    public static short[] crowdLayer;

    public static final void drawInningPreview() {
        drawInningLabel(88, 4, false);
        drawComingUp(88, 45);
    }

    public static final void drawComingUp(int x, int y) {
        setFontMetrics(0, 2, 13);
        paintGraphics.setClip(0, 0, 176, 208);
        paintGraphics.drawImage(portraits[battingSide], 6, 40, 20);

        String text = "COMING UP FOR " + sideTeamNames[battingSide];
        for (int i = 0; i < 3; i++) {
            int base;
            // The batting order has 9 slots, 0 to 8. Looking ahead wraps past slot 8 back to the
            // top. A negative index is clamped to 0.
            if ((base = battingOrderPos[battingSide] + i) > 8) {
                base -= 9;
            } else if (base < 0) {
                base = 0;
            }

            int slot;
            // Each team owns 20 consecutive rows of playerStats and playerNames. The lineup index
            // picks one of them.
            text = text + "|" + playerNames[slot = battingSide * 20 + lineupOrder[battingSide][base]] + " ";

            if (playerStats[slot][19] > 0) {
                // Columns 21 to 24 are summed and shown over column 19, only when column 19 is
                // positive. Column 24 is shown as HR, 25 as RBI and 20 as R.
                base = playerStats[slot][21] + playerStats[slot][22] + playerStats[slot][23] + playerStats[slot][24];
                text = text + (base) + "" + "/" + playerStats[slot][19] + " ";
            }

            if (playerStats[slot][24] > 0) {
                text = text + "^" + playerStats[slot][24] + " " + "~HR" + " ";
            }

            if (playerStats[slot][25] > 0) {
                text = text + "^" + playerStats[slot][25] + " " + "~RBI" + " ";
            }

            if (playerStats[slot][20] > 0) {
                text = text + "^" + playerStats[slot][20] + " " + "~R";
            }
        }

        drawWrappedText(text, x + 20, y - 10, 2, 1, false);
    }

    /**
     * Positions use scorekeeping numbers 1 to 9. Any other value is shown as DH.
     */
    public static final String positionName(int some) {
        switch (some) {
            case 1:
                return "P";
            case 2:
                return "C";
            case 3:
                return "1B";
            case 4:
                return "2B";
            case 5:
                return "3B";
            case 6:
                return "SS";
            case 7:
                return "LF";
            case 8:
                return "CF";
            case 9:
                return "RF";
            default:
                return "DH";
        }
    }

    public static final void buildBadges() {
        firstBaseBadge = buildBadge(48, 56);
        secondBaseBadge = buildBadge(36, 45);
        thirdBaseBadge = buildBadge(26, 58);
    }

    public static final Image buildBadge(int tileX, int tileY) {
        Image image;
        // A 3x3 grid of 12 px tiles is drawn into a 36x35 image. Anchor 20 is TOP|LEFT.
        Graphics graphics = (image = Image.createImage(36, 35)).getGraphics();
        for (int row = 0; row < 3; row++) {
            int y = 12 * row;
            for (int column = 0; column < 3; column++) {
                drawTile(tileX + column, tileY + row, graphics, 12 * column, y);
            }
        }
        return image;
    }

    public final void drawPendingBadges() {
        if (firstBaseBadgeDirty) {
            drawBadge(firstBaseBadge, 1, 122, 20, 48, 56);
            firstBaseBadgeDirty = false;
        }
        if (secondBaseBadgeDirty) {
            drawBadge(secondBaseBadge, 2, 68, 20, 36, 45);
            secondBaseBadgeDirty = false;
        }
        if (thirdBaseBadgeDirty) {
            drawBadge(thirdBaseBadge, 3, 14, 20, 26, 58);
            thirdBaseBadgeDirty = false;
        }
    }

    public final void drawBadge(Image image, int badgeId, int x, int y, int tileX, int tileY) {
        // Nothing is drawn unless the actor with this id exists. A missing image is built once
        // here and kept in the matching field.
        if (findRunnerOnBase(badgeId) != null) {
            if (image == null) {
                image = buildBadge(tileX, tileY);

                if (badgeId == 1) {
                    firstBaseBadge = image;
                } else if (badgeId == 2) {
                    secondBaseBadge = image;
                } else {
                    thirdBaseBadge = image;
                }
            }
            badgeDirty = true;

            int oldXClip = paintGraphics.getClipX();
            int oldYClip = paintGraphics.getClipY();
            int oldWidthClip = paintGraphics.getClipWidth();
            int oldHeightClip = paintGraphics.getClipHeight();

            // The clip is limited to the badge while the sprite and label are drawn, then restored
            // below.
            paintGraphics.setClip(x - 1, y - 1, 42, 42);
            paintGraphics.drawImage(image, x + 1, y, 20);
            paintGraphics.setColor(0xffffff);
            paintGraphics.drawRect(x, y - 1, 36 + 1, 36);

            if (badgeId == 1) {
                drawBadgeRunner(badgeId, 77440, 89856, 18560, 5888, 122, 20);
            } else if (badgeId == 2) {
                drawBadgeRunner(badgeId, 59136, 71552, 11392, 5632, 68, 20);
            } else if (badgeId == 3) {
                drawBadgeRunner(badgeId, 40576, 89856, 3200, 5376, 14, 20);
            }

            y -= 2;
            if (gameState != 1) {
                resetFontMetrics();

                String buttonName = "^";

                if (badgeId == 1) {
                    buttonName += "#";
                } else if (badgeId == 2) {
                    buttonName += "0";
                } else {
                    buttonName += "*";
                }

                if (isOffense) {
                    drawText(lookupString(0x35001A) + buttonName, x + 19, y + 36 - 9, 2, 1, paintGraphics);
                } else {
                    drawText(lookupString(0x35001B) + " " + buttonName, x + 18, y + 36 - 9, 2, 1, paintGraphics);
                }
            }

            paintGraphics.setClip(oldXClip, oldYClip, oldWidthClip, oldHeightClip);
        }
    }

    public static final void drawBadgeRunner(int playerIndex, int ax, int ay, int bx, int by, int destX, int destY) {
        Actor player = findRunnerOnBase(playerIndex);

        // Positions are in 1/128 px, shifted by >> 7 before drawing.
        int rx = player.posX - (ax - bx);
        int ry = player.posY - (ay - by);

        player.sprite[16] = 0;
        setSpriteBounds(player.sprite,
                destX - camX + 1, destY - camY, 36, 35);

        if (player.state == 0x3) {
            player.setRunnerStance();
        }

        setAnimPosition(player.sprite, rx >> 7, ry >> 7);
        updateAndDrawSprite(player.sprite, paintGraphics, paintDirectGraphics);
    }

    public static final void showUmpireCall(int index) {
        if (index == 0) {
            playSound(3, false);
        } else {
            playSound(0, false);
        }

        queueAnimation(cooldowns, index, false);
        // 104 is half the 208 px screen height. The animation is placed in the half away from
        // player 0's sprite.
        if (players[0].sprite[7] > 104) {
            setAnimPosition(cooldowns, 88, 44);
        } else {
            setAnimPosition(cooldowns, 88, 174);
        }
        resetAnimation(cooldowns);

        umpireCallShowing = true;
    }

    public static final void showCountCall(int index) {
        setAnimPosition(countCallAnim, 88, 104);
        queueAnimation(countCallAnim, index, false);
        resetAnimation(countCallAnim);

        countCallShowing = true;
    }

    public static final void drawStatusBar(boolean clearOnly) {
        resetFontMetrics();

        paintGraphics.setClip(0, 0, 176, 208);

        paintGraphics.setColor(0xffffff);
        paintGraphics.drawLine(0, 194, 176, 194);
        paintGraphics.setColor(0x6D0000);
        paintGraphics.drawLine(0, 195, 176, 195);

        if (clearOnly) {
            paintGraphics.setColor(0x3399);
            paintGraphics.fillRect(0, 196, 176, 12);
            return;
        }

        if (statusBarImage == null) {
            statusBarImage = Image.createImage(176, 12);
            statusBarGraphics = statusBarImage.getGraphics();
            // Forces the first render into the new image.
            statusHintId = 0;
        }

        // statusHintId caches the string id shown in the strip. 0 means rebuild it. In battle it
        // stays 0, so the strip is cleared on every call.
        if (statusHintId == 0) {
            statusBarGraphics.setColor(0x3399);
            statusBarGraphics.setClip(0, 0, 176, 12);
            statusBarGraphics.fillRect(0, 0, 176, 12);

            Actor player = findFielderWithBall();

            if (!isOffense) {
                if (player != null) {
                    if (player.moveCounter == 2) {
                        statusHintId = 0x380001;
                    } else {
                        statusHintId = 0x380000;
                    }
                } else {
                    statusHintId = 0x380002;
                }
            }

            if (statusHintId != 0) {
                drawText(lookupString(statusHintId), 83, 1, 2, 1, statusBarGraphics);
            }
        }

        paintGraphics.drawImage(statusBarImage, 0, 196, 20);
    }

    public static final void drawBallSprite() {
        if (players[0].sprite[9] != 3) {
            queueLoopingAnimation(
                    players[0].sprite, 3);
        }

        paintGraphics.setColor(0);
        paintGraphics.setClip(0, 0, 176, 208);
        // This draws an 8x4 shadow centred under the ball at the bottom of the screen.
        paintGraphics.fillArc((animFrame >> 7) - 4, 194, 8, 4, 0, 360);

        setAnimPosition(players[0].sprite,
                animFrame >> 7,
                animSpeed >> 7);
        updateAndDrawSprite(players[0].sprite, paintGraphics, paintDirectGraphics);
    }

    public static final void drawPitchTrail() {
        if (pitchReleased) {
            paintGraphics.setColor(ballColor);
            paintGraphics.setClip(0, 0, 176, 208);
            // Subtracting 4 << 7 centres the 8 px ball on its 1/128 px position.
            paintGraphics.fillArc((ballPosX - (4 << 7)) >> 7, (ballPosY - (4 << 7)) >> 7, 8, 8, 0, 360);
            drawSpeedReadout(0);
        }
    }

    public static final void drawHintScreen() {
        if (previousState == 5) {
            drawScrollingMap(paintGraphics, paintDirectGraphics, 176, 208);
        } else {
            drawSkyGradient(paintGraphics, 0, -30, 90);
            drawBackground(false);
            drawScoreboard();
        }

        // The rows are the string ids from hintParams[2] to hintParams[3], plus one blank row
        // and a closing line. For example, ids 10 to 12 give 11 * 5 + 9 = 64 px, centred at y =
        // 72.
        int height = 11 * (hintParams[3] - hintParams[2] + 3) + 8 + 1;
        int y = 104 - (height >> 1);

        drawDoubleFrame(10 + 8, y, 140, height, 0xffffff, 0x6D0000, 0x3399);

        y += 6;

        resetFontMetrics();

        drawText(lookupString(hintParams[2]), 88, y, 2, 1, paintGraphics);

        int i = 1;
        for (int j = hintParams[2] + 1; j <= hintParams[3]; j++) {
            drawText(lookupString(j), 88, y + i * 11, 2, 1, paintGraphics);
            i++;
        }

        drawText(lookupString(0x350023), 88, y + (i + 1) * 11 - 0, 2, 1, paintGraphics);
    }

    public static final void drawHelpPicture(int adj, int index) {
        int y = 104 + adj;
        if (index == 169) {
            drawPulseRing(88, y);
            return;
        }

        if (index == 167) {
            Sprite.drawModule(7, 0, 80, y - 32, 0, null, paintGraphics, paintDirectGraphics);
        } else if (index == 168) {
            paintGraphics.setClip(0, 0, 176, 208);
            paintGraphics.drawImage((Image) resources[67], 88, y - 64, 17);

            drawText("^2", 88, y - 64 + 2, 2, 1, paintGraphics);
            drawText("^8", 88, y - 64 + 38, 2, 1, paintGraphics);
            drawText("^4", 88 - 19, y - 64 + 20, 2, 1, paintGraphics);
            drawText("^6", 88 + 19, y - 64 + 20, 2, 1, paintGraphics);
        }
    }

    public static final int showDialogById(int titleId, int messageId, int centerY, boolean animateFrame, boolean wait) {
        return showDialog(lookupString(titleId), lookupString(messageId), centerY, animateFrame, wait);
    }

    public static final int showDialog(String title, String message, int centerY, boolean animateFrame, boolean wait) {
        resetFontMetrics();

        // The box is at least 139 px wide and centred on the 176 px screen. For example, width 139
        // gives x = 18.
        int width = Math.max(140, measureText(title) + 2 * 3) - 1;
        int x = (176 - width) >> 1;

        // The frame, title and message are drawn only once per menu. A caller must clear
        // screenDrawn to show a new menu or force a repaint.
        if (!screenDrawn) {
            // Measure the wrapped message first to size the frame.
            int s = layoutWrappedText("~" + message,
                    x + 3, 0,
                    width - 2 * 3 - 1,
                    208,
                    0,
                    false) + 2;

            // Each text line takes 11 px, plus 5. With wait, 41 more pixels leave room for the two
            // choice rows. For example, s = 3 gives 38 without wait and 79 with it.
            int y, height = 11 * s + 5;
            if (wait) {
                height += 4 + 37 + 0;
            } else {
                height += 4;
            }

            y = centerY - (height >> 1);

            // The choice rows sit 27 px above the bottom inner edge of the frame.
            cursorY = y - 0 + height - 4 - 27;

            drawDoubleFrame(x, y, width, height, 0xffffff, 0x6D0000, 0x3399);

            y += 6;

            drawText("^" + title, 88, y, 2, 1, paintGraphics);

            layoutWrappedText("~" + message,
                    x + 4, y - 0 + 22,
                    width - 3 * 2 - 1,
                    height,
                    0,
                    true);

            if (wait) {
                drawSoftKeys(0x20000 | 0x1, true);
            }

            screenDrawn = true;
        }

        int n = 0;
        if (wait) {
            // 0x3c02a8 is the 2, 4, 6 and 8 keys plus codes -1 to -4. Any of them flips
            // confirmTimer between rows 0 and 1.
            if ((pressedKeys & ~prevKeys & 0x3c02a8) != 0) {
                if (++confirmTimer > 1) {
                    confirmTimer = 0;
                }
            } else if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
                if (confirmTimer == 0) {
                    n = -1;
                } else {
                    n = 1;
                }
            } else if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
                n = -1;
            }

            for (int i = 0; i < 2; i++) {
                if (i == confirmTimer) {
                    drawSelectionBar(x + 1, cursorY - 3 + (i * 11),
                            width - 1, 11);
                } else {
                    paintGraphics.setColor(0x3399);
                    paintGraphics.setClip(0, 0, 176, 208);
                    paintGraphics.fillRect(x + 2, cursorY - 1 + i * 11, width - 2 - 1, 11);
                }
            }
            drawWrappedText(lookupString(0x2F0016) + "|" + lookupString(0x2F0015),
                    88, cursorY, 2, 1, false);
        }

        // Returns 0 while no choice has been made. Without wait it always returns 0.
        return n;
    }

    public static final void drawField(boolean clip, int offsetY) {
        if (clip) {
            paintGraphics.setClip(0, 0, 176, 208);
        }

        if (backgroundContent != 1) {
            drawSkyBackdrop();
        }

        // offsetY 208 puts the image top at y 0, and smaller values slide it up.
        paintGraphics.drawImage(backgroundImage, 0, offsetY - 208, 20);
    }

    public static final void setSkyColors(int mode) {
        switch (mode) {
            case 0://daytime
                skyTopColor = 9879290;
                skyBottomColor = 15133942;
                break;
            case 1://dawn and dusk
                skyTopColor = 10903636;
                skyBottomColor = 15661207;
                break;
            case 2://night
                skyTopColor = 13158;
                skyBottomColor = 155834;
                break;
            default:
                try {
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR);
                    int ampm = calendar.get(Calendar.AM_PM);

                    // Calendar.HOUR runs 0 to 11. Hours 6 to 9, AM or PM, give dawn/dusk. 10 to 11
                    // AM and noon to 5 PM give daytime. 0 to 5 AM and 10 to 11 PM fall through to
                    // night.
                    if ((ampm == Calendar.AM && hour >= 6 && hour <= 9) ||
                            (ampm == Calendar.PM && hour >= 6 && hour <= 9)) {
                        setSkyColors(1);//dawn and dusk
                    } else if ((ampm == Calendar.AM && hour > 9) ||
                            (ampm == Calendar.PM && (hour < 6))) {
                        setSkyColors(0);//daytime
                    } else {
                        setSkyColors(2);//night
                    }
                } catch (Exception e) {
                    setSkyColors(1);
                }
                break;
        }
        drawSkyBackdrop();
    }

    public static final void drawSkyBackdrop() {
        // Marks the sky as painted, so drawField does not repaint it.
        backgroundContent = 1;

        backgroundGraphics.setClip(0, 0, 176, 208);
        drawSkyGradient(backgroundGraphics, 0, -30, 90);
        // crowdLayer is read with a 176 scan length for 187 rows from y 21, so it needs at least
        // 176 * 187 entries.
        backgroundDirectGraphics.drawPixels(crowdLayer, true, 0, 176,
                0, 21, 176, (208 - 21), 0,
                DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    /**
     * Each channel is held in 1/128 units so the per-line step keeps a fraction. The + 64 rounds
     * to the nearest level. For example, going from 100 to 200 over 90 lines is 12800 to 25600, a
     * step of 142, or about 1.1 levels per line. height must not be 0.
     */
    public static final void drawSkyGradient(Graphics graphics, int x, int y, int height) {
        int startRed = (skyTopColor & 0xFF0000) >> 16 << 7;
        int startGreen = (skyTopColor & 0xFF00) >> 8 << 7;
        int startBlue = (skyTopColor & 0xFF) << 7;
        int endRed = (skyBottomColor & 0xFF0000) >> 16 << 7;
        int endGreen = (skyBottomColor & 0xFF00) >> 8 << 7;
        int endBlue = (skyBottomColor & 0xFF) << 7;
        int redStep = (endRed - startRed) / height;
        int greenStep = (endGreen - startGreen) / height;
        int blueStep = (endBlue - startBlue) / height;

        for (int i = 0; i < height; i++) {
            graphics.setColor(
                    (((startRed + 64) >> 7) << 16) +
                            (((startGreen + 64) >> 7) << 8) +
                            ((startBlue + 64) >> 7));
            graphics.drawLine(x, y + i, 176, y + i);
            startRed += redStep;
            startGreen += greenStep;
            startBlue += blueStep;
        }
    }

    public static final void drawTeamRow(int team, int y) {
        drawText("^" + teamRuns[team], 176 - 30, y, 2, 1, paintGraphics);
        drawText("^" + sideTeamNames[team], 88, y, 2, 1, paintGraphics);

        paintGraphics.setClip(0, 0, 176, 208);
        paintGraphics.drawImage(portraits[team], 4, y - 7, 20);
    }

    public static final void drawFinalScore() {
        // Only the heading shows for ticks 0 to 29. The away row appears at 30 and the other
        // team's row at 60. Nothing is drawn from tick 90 on.
        if (animTick < 90) {
            drawText("FINAL SCORE",
                    88, 34, 2, 1, paintGraphics);

            if (animTick >= 30) {
                drawTeamRow(awaySide, 64);
            }
            if (animTick >= 60) {
                drawTeamRow(homeSide, 135);
            }
        }
    }

    public static final void drawSpeedReadout(int offsetY) {
        if (findRunnerOnBase(2) == null || pitchReleased) {
            // The caller's clip is saved here and restored at the end, because this repaints only
            // a 50x22 box.
            int oldXClip = paintGraphics.getClipX();
            int oldYClip = paintGraphics.getClipY();
            int oldWidthClip = paintGraphics.getClipWidth();
            int oldHeightClip = paintGraphics.getClipHeight();

            final int width = 50;
            final int height = 22;
            final int x = 64;
            final int y = 38 + offsetY;

            paintGraphics.setClip(x, y, width, height);

            drawSkyGradient(paintGraphics, 0, -30, 90);
            drawField(false, 208 + offsetY);
            setFontMetrics(-1, 1, 9);

            final int y2 = y + 6;

            if (pitchReleased) {
                drawText("^" + Actor.pitchMph + " MPH",
                        88, y2, 2, 1, paintGraphics);
            } else {
                setAnimPosition(speedBoxAnim, 86, 60 + offsetY);

                // playingSoundSlot -1 or an empty player slot is checked before getState is called.
                if (playingSoundResource == 111 &&
                        (playingSoundSlot == -1 || soundPlayers[playingSoundSlot] == null ||
                                soundPlayers[playingSoundSlot].getState() != 400)) {
                    if (speedBoxAnim[9] != 1) {
                        queueLoopingAnimation(speedBoxAnim, 1);
                    }

                    updateAndDrawSprite(speedBoxAnim, paintGraphics, paintDirectGraphics);
                } else if (attackType == 1) {
                    updateAndDrawSprite(speedBoxAnim, paintGraphics, paintDirectGraphics);
                } else if (attackType == 2) {
                    // gridWidth counts down once per call. From 30 to 39 it shows the team name,
                    // and at 21 to 29 or 40 and above it shows GO. From 0 to 20 nothing is shown.
                    // Below 0 it restarts at 50.
                    if (--gridWidth > 20) {
                        if (gridWidth >= 2 * 15 && gridWidth < 2 * 20) {
                            String text = "^";
                            // Names longer than 8 characters are replaced by the teamAbbreviations entry
                            // so they fit the 50 px box.
                            if (sideTeamNames[homeSide].length() > 8) {
                                text += teamAbbreviations[homeSide];
                            } else {
                                text += sideTeamNames[homeSide];
                            }

                            drawText(text, 88, y2, 2, 1, paintGraphics);
                        } else {
                            drawText("^GO", 88, y2, 2, 1, paintGraphics);
                        }
                    } else if (gridWidth < 0) {
                        gridWidth = 2 * 25;
                    }
                }
            }

            paintGraphics.setClip(oldXClip, oldYClip, oldWidthClip, oldHeightClip);
        }

        resetFontMetrics();
    }

    public static final void hideSpeedReadout() {
        if (findRunnerOnBase(2) == null) {
            final int width = 50;
            final int height = 22;
            final int x = 64;
            final int y = 38;

            paintGraphics.setClip(x, y, width, height);
            drawField(false, 208);
        }
    }

    public static final void drawControlArrow() {
        int xAdj = 12, yAdj = 53;
        int index = 11;

        if (isOffense) {
            index = 10;
            xAdj = 35;
            yAdj = 100;

            if (players[index].battingHand == 0) {
                xAdj = -20;
            }
        } else if (pitcherHand == 1) {
            xAdj = 3;
        }

        Sprite.drawModule(7, 0,
                players[index].sprite[6] - xAdj,
                players[index].sprite[7] - yAdj,
                0, null, paintGraphics, paintDirectGraphics);
    }

    public static final void drawPanel(int x, int y, int width, int height) {
        paintGraphics.setClip(0, 0, 176, 208);

        // panelFillPixels holds exactly 176 * 8 entries, so the panel is filled in 8-row strips. The
        // last call fills the 0 to 7 rows left over. For example, height 20 gives two strips and
        // then 4 rows. width must not exceed 176.
        int i = y;
        for (; i <= y + height - 8; i += 8) {
            paintDirectGraphics.drawPixels(panelFillPixels, true, 0, 176,
                    x, i, width, 8, 0,
                    DirectGraphics.TYPE_USHORT_4444_ARGB);
        }

        paintDirectGraphics.drawPixels(panelFillPixels, true, 0, 176,
                x, i, width, y + height - i, 0,
                DirectGraphics.TYPE_USHORT_4444_ARGB);

        paintGraphics.setColor(0xFFC8C8C8);
        paintGraphics.drawRect(x, y, width, height);
    }

    public static final void fillScreen(int color) {
        paintGraphics.setColor(color);
        paintGraphics.setClip(0, 0, 176, 208);
        paintGraphics.fillRect(0, 0, 176, 208);
    }

    // Each queue entry holds the key mask in its low 25 bits and the press flag above them.
    public static final void queueKeyEvent(int flags, int pressed) {
        if ((inputWriteIndex + 1 & 15) != inputReadIndex && flags != 0) {
            inputQueue[inputWriteIndex] = (pressed << 25) | flags;
            inputWriteIndex = (inputWriteIndex + 1) & 15;
        }
    }

    /**
     * Drains the 16-slot ring that queueKeyEvent fills. inputReadIndex is the read index and inputWriteIndex
     * the write index, so the queue is empty when they are equal.
     */
    public static final void processInputQueue(boolean drainAll) {
        int etched = 0, flags = 0, loop = 0;

        while (inputReadIndex != inputWriteIndex && loop == 0) {
            int pressed = inputQueue[inputReadIndex] >>> 25;
            flags = inputQueue[inputReadIndex] & ((1 << 25) - 1);

            // A key already toggled in this pass waits for the next one.
            if ((etched & flags) != 0 && !drainAll) {
                loop = 1;
                continue;
            }

            // & binds tighter than ^. The test is true when the current bits for this entry, with
            // this pass's toggles applied, differ from the wanted state: all set for a press, all
            // clear for a release. Toggling them then brings them into line, and a repeated press
            // or release changes nothing.
            if (((pressedKeys ^ etched) & flags ^ (pressed != 0 ? flags : 0)) != 0) {
                etched ^= flags;
            }

            inputReadIndex = (inputReadIndex + 1) & 15;
        }

        // prevKeys is taken before the toggles, so callers can use pressedKeys & ~prevKeys to find
        // keys newly pressed this frame.
        prevKeys = pressedKeys;
        pressedKeys ^= etched;
    }

    /**
     * Maps a key code to one bit of the pressed-key mask, and returns 0 for any unlisted code.
     * Bits 1, 14 and 17 are never produced. The masks tested in showDialog are built from these
     * bits.
     */
    public static final int keyToMask(int keyCode) {
        int val = 0;
        switch (keyCode) {
            case KEY_NUM0:
                val = (1 << 0);
                break;
            case KEY_NUM1:
                val = (1 << 2);
                break;
            case KEY_NUM2:
                val = (1 << 3);
                break;
            case KEY_NUM3:
                val = (1 << 4);
                break;
            case KEY_NUM4:
                val = (1 << 5);
                break;
            case KEY_NUM5:
                val = (1 << 6);
                break;
            case KEY_NUM6:
                val = (1 << 7);
                break;
            case KEY_NUM7:
                val = (1 << 8);
                break;
            case KEY_NUM8:
                val = (1 << 9);
                break;
            case KEY_NUM9:
                val = (1 << 10);
                break;

            case KEY_POUND:
                val = (1 << 11);
                break;
            case KEY_STAR:
                val = (1 << 12);
                break;
            case 63499:
                val = (1 << 13);
                break;

            case -6:
                val = (1 << 15);
                break;
            case -7:
                val = (1 << 16);
                break;

            case -1:
                val = (1 << 18);
                break;
            case -3:
                val = (1 << 19);
                break;
            case -4:
                val = (1 << 20);
                break;
            case -2:
                val = (1 << 21);
                break;
            case -5:
                val = (1 << 22);
                break;
            default:
                return 0;
        }
        return val;
    }

    public static final void showMeter(int y, int value, String label) {
        drawMeter(y, value, label, animTick);
    }

    public static final void drawMeter(int y, int value, String label, int decider) {
        if (decider <= value) {
            paintGraphics.setClip(0, 0, 176, 208);

            paintGraphics.setColor(0xffffff);
            paintGraphics.drawRect(40 + 7, y, 81, 9);

            setFontMetrics(0, 2, 9);
            drawText(label, 88, y - 10 - 1, 2, 1, paintGraphics);

            // value must be positive. The bar holds 10 segments of 8 px inside the 81 px box. For
            // example, value 90 and decider 45 draw 5 segments. decider % 4 cycles the segment
            // frame.
            for (int i = 0; i < decider * 10 / value; i++) {
                Sprite.drawModule(5, 12 + decider % 4, 40 + 8 + (i << 3), y + 0 + 1,
                        0, null, paintGraphics, paintDirectGraphics);
            }
        }
    }

    public final void updateTitleScreen() {
        if (!screenDrawn) {
            drawTitleScreen();
        }

        // Tick 0 only sets the 3000 timer and forces the title to repaint on the next call.
        switch (animTick++) {
            case 0:
                stateTimer = 1000 * 3;
                screenDrawn = false;
                break;
            default:
                if (!screenDrawn) {
                    paintGraphics.setClip(0, 0, 176, 208);
                    drawTitleScreen();
                    screenDrawn = true;
                }
                drawSongPopup();

                drawBlinkingText("PRESS ANY KEY", 88, 104, false);

                if ((pressedKeys & ~prevKeys) != 0) {
                    titleBackdropPixels = null;

                    animTick = 0;

                    // Save data is checked only on the first key press. If the check fails, the
                    // state switches and screenState stays unchanged.
                    if (!saveDataChecked) {
                        saveDataChecked = true;
                        if (!verifySaveData()) {
                            screenDrawn = false;
                            animTick = 0;
                            setScreen(2, 19, -1);
                            break;
                        }
                    }

                    screenState = 1;
                }
                break;
        }
    }


    public static int currentSongId = -1;
    public static int spriteFrame = 0;
    public static int spriteLayer = 0;
    public static int activeSpriteCount = 0;
    public static byte[][] pitcherData;
    public static byte[] lineupData;
    public static int difficultyLevel;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static byte[] savedMenuPosition = new byte[3];
    public static byte[] menuSelections;
    public static short[] logoPixels;

    // Slides in a popup naming the song that is currently playing.
    public static final void drawSongPopup() {
        if (musicVolume > 0
            && (currentSongId == 118 || currentSongId == 116 || currentSongId == 109)) {
            // The popup runs only while the player is in the MMAPI STARTED state (400). If the
            // song has stopped, or the popup has slid fully back out (gridWidth below 0), the song
            // id is cleared and nothing is drawn.
            if (playingSoundSlot == -1 || soundPlayers[playingSoundSlot] == null
                || soundPlayers[playingSoundSlot].getState() != 400 || gridWidth < 0) {
                currentSongId = -1;
                screenDrawn = false;
                return;
            }

            String text = "";
            switch (currentSongId) {
                case 118:
                    text = lookupString(3014674);
                    break;
                case 116:
                    text = lookupString(3014675);
                    break;
                case 109:
                    text = lookupString(3014676);
                    break;
                default:
                    break;
            }

            setFontMetrics(1, 2, 11);
            int msgW = measureText(text) + 7;

            // While messageTimer is positive the popup rises 3 px a frame and clamps at its full
            // 29 px height, which takes 10 frames from 0. Only then does messageTimer count down
            // by frameMillis each frame. After that the popup sinks 3 px a frame.
            if (messageTimer > 0) {
                gridWidth += 3;
                if (gridWidth > 29) {
                    messageTimer -= frameMillis;
                    gridWidth = 29;
                }
            } else {
                // When sinking, the strip under the popup (y 179 to 208) is repainted first.
                // Otherwise the previous, higher frame of the box would stay on screen.
                paintGraphics.setClip(0, 179, msgW + 1, 29);
                if (screenState == 0) {
                    drawTitleScreen();
                } else {
                    drawField(false, 208);
                }
                gridWidth -= 3;
            }
            // The box top is 209 - gridWidth, so at the full height of 29 it sits at y 180 against
            // the 208 px bottom edge.
            drawDialogBox(0, 209 - gridWidth, msgW, 29, 0x3399, 0, false, 0, false,
                    null);

            drawWrappedText(text, msgW >> 1, 214 - gridWidth, 2, 1, false);
            resetFontMetrics();
        }
    }

    public static final void clearMenuLabels() {
        menuRowLabels = null;
    }

    public static final void initMainMenu() {
        int i;
        menuRowLabels = new String[8];
        for (i = 0; i <= 7; i++) {
            menuRowLabels[i] = lookupString(3014656 + i);
        }
        bullpen = null;
        pitcherData = null;
        lineupCard = null;

        // Both teams are marked unset with -1.
        sideTeams[0] = (byte) -1;
        sideTeams[1] = (byte) -1;

        difficultyLevel = 0;
        inningsPerGame = 3;
        homeSide = 1;

        seasonDays = 29;
        // Restores the cursor stored by updateMainMenu on the last selection. listItemCount[0] holds
        // the item count, here 8.
        menuCursor[0] = savedMenuPosition[0];
        listItemCount[0] = (short) menuRowLabels.length;
        menuScores[0] = savedMenuPosition[1];
        actionQueue[0] = savedMenuPosition[2];

        screenDrawn = false;

        screenState = 2;
    }

    public final void updateMainMenu(int slots) {
        int colorMain;

        // The full background and the reveal are drawn only while screenDrawn is false.
        // animateMenuItems sets it once every box is shown, and the blinking text and arrows below
        // run only after that.
        if (!screenDrawn) {
            drawSkyGradient(paintGraphics, 0, -30, 90);
            drawField(true, 208);
            if (screenState == 2) {
                drawSoftKeys(131072, false);
            } else {
                drawSoftKeys(131073, false);
            }
            paintGraphics.setClip(0, 0, 176, 208);
            paintDirectGraphics.drawPixels(logoPixels, true, 0, 129, 24, 11, 129, 75,
                    0, 4444);
            animateMenuItems();
        }
        drawSongPopup();
        checkCheatCode();
        if (screenDrawn) {
            drawBlinkingText(lookupString(3014667), 88, 169, true);
            // The arrow bob offset runs 0,0,1,1,2,2 and then 3,3,2,2,1,1, a 12-tick cycle.
            colorMain = animTick % 6 >> 1;
            if ((animTick / 6 & 1) != 0) {
                colorMain = 3 - colorMain;
            }
            // Only the two arrow areas are repainted, which erases the previous bob frame before
            // the arrows are redrawn.
            paintGraphics.setClip(84, 89, 9, 8);
            drawField(false, 208);
            paintGraphics.setClip(84, 98 + slots * 15 + 2, 9, 8);
            drawField(false, 208);
            drawScrollArrows(88, 96 - colorMain, 98 + slots * 15 + 2 + colorMain, 0, slots, true);
            // pressedKeys & ~prevKeys keeps only keys newly pressed this frame, so holding a key
            // moves the cursor once. The menu keeps menuCursor == scrollOffset + cursorRow, with
            // cursorRow in 0..slots-1.
            if ((pressedKeys & 786472 & ~prevKeys) != 0) {
                actionQueue[0]--;
                if (actionQueue[0] < 0) {
                    if (menuCursor[0] > 0) {
                        menuScores[0]--;
                    }
                    actionQueue[0] = 0;
                }
                menuCursor[0]--;
                if (menuCursor[0] < 0) {
                    // Wrapping from the first item to the last shows the final page. With 8 items
                    // and 4 slots, scrollOffset becomes 4 and cursorRow 3.
                    menuCursor[0] = listItemCount[0] - 1;
                    actionQueue[0] = (byte) (slots - 1);
                    menuScores[0] = (short) Math.max(0, listItemCount[0]
                                                     - slots);
                }
                screenDrawn = false;
            } else if ((pressedKeys & 3146368 & ~prevKeys) != 0) {
                actionQueue[0]++;
                if (actionQueue[0] >= slots) {
                    // The list scrolls only while items remain below the last visible row;
                    // otherwise the row is pulled back.
                    if (menuScores[0] < listItemCount[0] - slots) {
                        menuScores[0]++;
                    }
                    actionQueue[0]--;
                }
                menuCursor[0]++;
                // Moving past the last item wraps to the first and resets the view to the top.
                if (menuCursor[0] >= listItemCount[0]) {
                    menuCursor[0] = 0;
                    menuScores[0] = 0;
                    actionQueue[0] = 0;
                }
                screenDrawn = false;
            } else if ((pressedKeys & 4259904 & ~prevKeys) != 0) {
                playSound(5, false);

                // These four states are the two-item prompt set up by initConfirmMenu, so
                // menuCursor here indexes that prompt, not the main menu.
                if (screenState == 10 || screenState == 6
                    || screenState == 55 || screenState == 8) {
                    confirmTimer = 0;
                    switch (menuCursor[0]) {
                        case 0:
                            if (screenState == 8
                                || screenState == 10) {
                                animTick = 0;
                                setScreen(3, 13, -1);
                            } else {
                                setScreen(3, 23, -1);
                            }
                            break;
                        case 1:
                            screenDrawn = false;
                            confirmTimer = 0;
                            if (screenState == 8) {
                                screenState = 14;
                            } else if (screenState == 6) {
                                screenState = 12;
                            } else if (screenState == 55) {
                                screenState = 56;
                            } else {
                                // From state 10 there is no further confirmation state; item 1
                                // starts a new game directly.
                                startQuickGame(12);
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning here stops the main-menu handling below from also acting on the
                    // prompt's cursor.
                    return;
                }

                // The cursor position is stored in savedMenuPosition so initMainMenu can restore it when
                // the menu is rebuilt.
                savedMenuPosition[0] = (byte) menuCursor[0];
                savedMenuPosition[1] = (byte) menuScores[0];
                savedMenuPosition[2] = actionQueue[0];
                // statusText keeps the chosen label, and confirmOverwriteSave builds its question from
                // it.
                statusText = menuRowLabels[menuCursor[0]];
                switch (menuCursor[0]) {
                    case 0:
                        gameMode = 0;
                        isQuickGame = true;
                        startQuickGame(12);
                        break;
                    case 1:
                        gameMode = 0;
                        isQuickGame = false;
                        if (hasSaveSlot(4)) {
                            screenState = 7;
                        } else {
                            setScreen(3, 7, -1);
                        }
                        break;
                    case 2:
                        gameMode = 1;
                        isQuickGame = false;
                        if (hasSaveSlot(6)) {
                            screenState = 5;
                        } else {
                            setScreen(3, 17, -1);
                        }
                        break;
                    case 3:
                        gameMode = 3;
                        isQuickGame = false;
                        if (hasSaveSlot(12)) {
                            screenState = 54;
                        } else {
                            setScreen(3, 17, -1);
                        }
                        break;
                    case 4:
                        screenState = 3;
                        break;
                    case 5:
                        setScreen(2, 17, -1);
                        break;
                    case 6:
                        setScreen(2, 15, -1);
                        break;
                    case 7:
                        confirmTimer = 0;
                        screenDrawn = false;
                        screenState = 68;
                        break;
                    default:
                        break;
                }
            } else if ((pressedKeys & 32768 & ~prevKeys) != 0
                       && (screenState == 10 || screenState == 6
                           || screenState == 55 || screenState == 8)) {

                playSound(6, false);
                screenDrawn = false;
                screenState = 1;
            }
        }
    }

    public static final void showBatteryFailureWarning() {
        if (!screenDrawn) {
            drawField(true, 208);
            showDialog(
                "^WARNING",
                "PHONE BATTERY FAILURE OCCURED DURING THE PREVIOUS SAVE PROCESS. THE DEREK JETER PRO BASEBALL 2005 SAVE FILE HAS BEEN CORRUPTED. ALL DATA HAS BEEN ERASED. NEW SAVES CAN NOW BE PERFORMED.",
                94, false, false);
        }
        stepCreateSaveStore(true);
    }

    public static final void confirmExit() {
        int option;
        if (!screenDrawn) {
            drawSkyGradient(paintGraphics, 0, -30, 90);
            drawField(true, 208);
        }
        // -1 backs out to main-menu state 2; 1 stops the sound and clears gameLoopRunning.
        if ((option = showDialog(lookupString(3080212), lookupString(3080206)
                                                     + lookupString(3080212) + "?", 104, false, true)) == -1) {
            screenDrawn = false;

            screenState = 2;
        } else if (option == 1) {
            stopSound();
            gameLoopRunning = false;
        }
    }

    public static final void confirmOverwriteSave() {
        if (!screenDrawn) {
            drawSkyGradient(paintGraphics, 0, -30, 90);
            drawField(true, 208);
        }
        switch (showDialog(lookupString(3014668), lookupString(3014669)
                                                + statusText + lookupString(3014671), 104, false, true)) {
            // Result 0 leaves the screen as it is for another frame.
            case 0:
                break;
            case 1:
                // Each prompt state clears its own save range: state 12 clears 5 to 9, state 56
                // clears 12 to 15, and any other state clears slot 4.
                if (screenState == 12) {
                    clearSaveRange(5, 9);
                    setScreen(3, 17, -1);
                } else if (screenState == 56) {
                    clearSaveRange(12, 15);
                    setScreen(3, 17, -1);
                } else {
                    clearSaveRange(4, 4);
                    setScreen(3, 7, -1);
                }
                break;
            default:
                // Any other result, such as -1, returns to the state that leads back to the
                // prompt.
                if (screenState == 12) {
                    screenState = 5;
                } else if (screenState == 56) {
                    screenState = 54;
                } else {
                    screenState = 7;
                }
                break;
        }
    }

    public static final void drawDialogBox(int x, int y, int w, int h,
                                           int bkgColor, int colorDark, boolean drawTitle, int titleHeight,
                                           boolean shadow, String title) {
        paintGraphics.setClip(0, 0, 176, 208);
        paintGraphics.setColor(0);
        // The order of drawing is black outline and fill, then the body colour inset by 2 px, then
        // a light bevel on the top and left edges and a dark one on the bottom and right.
        paintGraphics.drawRoundRect(x, y, w, h, 2, 2);
        paintGraphics.fillRect(x + 1, y + 1, w - 1, h - 1);
        if (shadow) {
            paintGraphics.drawLine(x + 2, y + h + 1, x + 2 + (w - 3), y
                                                                       + h + 1);
            paintGraphics.drawLine(x + w + 1, y + 2, x + w + 1, y + 2
                                                                 + (h - 3));
        }
        paintGraphics.setColor(bkgColor);
        paintGraphics.fillRect(x + 2, y + 2, w - 3, h - 3);
        paintGraphics.setColor(0xCCCCCC);
        paintGraphics.drawLine(x + 1, y + 2, x + 1, y + 2 + (h - 4));
        paintGraphics.drawLine(x + 2, y + 1, x + 2 + (w - 4), y + 1);
        if (drawTitle) {
            paintGraphics.drawLine(x + 2, y + titleHeight + 2, x + 2
                                                                + (w - 4), y + titleHeight + 2);
            paintGraphics.setColor(0x349A);
            paintGraphics.fillRect(x + 2, y + 2, w - 3, titleHeight);
        }
        paintGraphics.setColor(0x666666);
        paintGraphics.drawLine(x + 2, y + h - 1, x + 2 + (w - 4), y + h - 1);
        paintGraphics.drawLine(x + w - 1, y + 2, x + w - 1, y + 2
                                                             + (h - 4));
        if (drawTitle) {
            if (title != null) {
                // The title is centred at x 88, the middle of the 176 px screen, whatever x is.
                // Its 9 px line is centred vertically within titleHeight.
                drawText(title, 88, y + 2 + (titleHeight - 9) / 2, 2, 1,
                         paintGraphics);
            }
        }
    }

    public static final void drawHighlightBar(int x, int y, int w, int h) {
        x++;
        y++;
        w -= 3;
        paintGraphics.setClip(0, 0, 176, 208);
        y++;
        for (int colorDark = 0; colorDark <= w; colorDark++) {
            // The bar is built from 1 px columns of gradientColors, 10 rows high. For w 63 that
            // is 61 columns, starting 1 px right of and 2 px below (x, y).
            paintDirectGraphics.drawPixels(gradientColors, false, 0, 1, x + colorDark, y, 1,
                                      10, 0, 8888);
        }
    }

    public static final void drawSelectionBar(int x, int y, int w, int h) {
        x++;
        y++;
        w -= 3;
        paintGraphics.setClip(0, 0, 176, 208);
        y++;
        for (int colorDark = 0; colorDark <= w; colorDark++) {
            // Same as drawHighlightBar, but 11 rows high.
            paintDirectGraphics.drawPixels(gradientColors, false, 0, 1, x + colorDark, y, 1,
                                      11, 0, 8888);
        }
    }

    public final void drawMenuItems() {
        setFontMetrics(0, 2, 9);
        int yPos = 98;
        // At most four items are shown, starting at scrollOffset, so scrollOffset must leave that
        // many items after it. Each box is 13 px tall with a 2 px gap, hence the 15 px step.
        for (int colorDark = menuScores[0]; colorDark < menuScores[0]
                                            + Math.min(4, menuRowLabels.length); colorDark++) {
            drawDialogBox(56, yPos, 64, 13, 0x3399, 0, false, 0, true, null);
            if (colorDark == menuCursor[0]) {
                drawHighlightBar(56 + 1, yPos, 63, 13);
            }
            drawText(menuRowLabels[colorDark], 88, yPos + 3, 2, 1,
                     paintGraphics);
            yPos += 15;
        }
    }

    // Reveals the menu one box per frame before drawing it in full.
    public final void animateMenuItems() {
        if (animTick < 4) {
            setFontMetrics(0, 2, 9);
            int yPos = 98;
            for (int colorMain = 0; colorMain <= animTick; colorMain++) {
                drawDialogBox(56, yPos, 64, 13, 0x3399, 0, false, 0, true,
                              null);
                if (colorMain > 0) {
                    // Each label is drawn one frame after its box, into the box above it (yPos -
                    // 15). Only labels 0 to 2 appear before the full redraw.
                    drawText(menuRowLabels[colorMain - 1], 88,
                             yPos + 3 - 15, 2, 1, paintGraphics);
                }
                yPos += 15;
            }
            animTick++;
        } else {
            drawMenuItems();
            // Marks the reveal complete so updateMainMenu stops repainting the background.
            screenDrawn = true;
        }
    }

    private void openAboutPages() {
        resetFontMetrics();
        // confirmTimer holds the string id of the current page, from 3211264 to 3211272.
        confirmTimer = 3211264;
        screenDrawn = false;
        animTick = 0;
        screenState = 16;
    }

    private void returnToMainMenu() {
        setScreen(2, 1, -1);
    }

    private void updateAboutPages() {
        // A page advances after 150 ticks or on a select key, and the back key goes to the
        // previous page. Leaving either end returns to the main menu.
        if (++animTick <= 150 && (pressedKeys & ~prevKeys & 0x410040) == 0) {
            if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
                if (--confirmTimer < 3211264) {
                    returnToMainMenu();
                    return;
                }
                screenDrawn = false;
                animTick = 0;
            }
        } else {
            if (++confirmTimer > 3211272) {
                returnToMainMenu();
                return;
            }
            screenDrawn = false;
            animTick = 0;
        }
        if (!screenDrawn) {
            beginScreen(0, 27);
            drawPageSoftKeys(3211264, 3211272);
            String text = lookupString(confirmTimer);
            if (confirmTimer == 3211264) {
                // The first page gets the MIDlet-Version property from the application descriptor
                // appended.
                text = text + GameloftBaseball2005.instance.getAppProperty("MIDlet-Version");
            }
            // The height is 11 px per line plus 8, counted from the page text before the version
            // is appended.
            int height = 8 + 11 * countTokens(lookupString(confirmTimer));
            // Subtraction binds before the shift, so this is (230 - height) / 2. Three lines
            // (height 41) give y 94.
            int yPos = 230 - height >> 1;
            drawPanel(
                confirmTimer == 3211268 ? 11 + 2 : 11 + 12,
                yPos, confirmTimer == 3211268 ? ((88 << 1) - 26) : ((88 << 1) - 46), height);
            drawWrappedText(text, 88, yPos + ((height >> 1) + 1 + 0), 2, 1, true);
            screenDrawn = true;
        }
    }

    private void openHelpPages() {
        Sprite.load((byte[]) resources[0], 63, -1);
        resetFontMetrics();
        animTick = 0;
        confirmTimer = 0;
        screenDrawn = false;
        screenState = 18;
    }

    private void closeHelpPages() {
        Sprite.unload(7);
        setScreen(2, 1, -1);
    }

    private void updateHelpPages() {
        // This uses a post-increment where updateAboutPages uses a pre-increment, so a page
        // here lasts one tick longer (151 against 150).
        if (animTick++ <= 150 && (pressedKeys & ~prevKeys & 0x410040) == 0) {
            if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
                if (--confirmTimer < 0) {
                    closeHelpPages();
                    return;
                }
                animTick = 0;
                screenDrawn = false;
            }
        } else {
            // There are nine pages, 0 to 8, taken from resources[165] to resources[173].
            if (++confirmTimer >= 9) {
                closeHelpPages();
                return;
            }
            animTick = 0;
            screenDrawn = false;
        }
        if (!screenDrawn) {
            beginScreen(0, 27);
            drawPageSoftKeys(0, 8);
            int index = confirmTimer + 165;
            String[] lines = (String[]) resources[index];
            int height = lines.length * 11 + 8;
            // This is (208 - height + 22) / 2. With 3 lines (height 41) y is 94, and page 3 sits 2
            // px lower.
            int yPos = 208 - height + 22 >> 1;
            if (confirmTimer == 3) {
                yPos += 2;
            }
            if (confirmTimer == 0) {
                yPos += 0;
            }

            drawPanel(18, yPos, (88 << 1) - 37, height);
            yPos += 5;
            drawText(lines[0], 88, yPos, 2, 1,
                     paintGraphics);
            yPos += 11;
            for (int colorDark = 1; colorDark < lines.length; colorDark++) {
                drawText(lines[colorDark], 88, yPos, 2, 1, paintGraphics);
                yPos += 11;
            }
            screenDrawn = true;
        }
        drawHelpPicture(22, confirmTimer + 165);
    }

    private void initOptionsMenu() {
        int i = 0;
        statusText = lookupString(3080192);
        // When screenGroup is 2 the fielding row is left out and every later row moves up by one.
        // updateOptionsMenu relies on the same layout.
        if (screenGroup != 2) {
            menuRowLabels = new String[4 + 1];
            optionLabels = new String[4 + 1][];
            menuSelections = new byte[4 + 1];
            menuRowLabels[i] = lookupString(3145740);
            optionLabels[i] = new String[3];
            for (int colorMain = 0; colorMain < optionLabels[i].length; colorMain++) {
                optionLabels[i][colorMain] = lookupString(3145741 + colorMain);
            }
            menuSelections[i++] = (byte) fieldingAssist;
        } else {
            menuRowLabels = new String[3 + 1];
            optionLabels = new String[3 + 1][];
            menuSelections = new byte[3 + 1];
        }
        menuRowLabels[i] = lookupString(3080202);
        optionLabels[i] = new String[] {lookupString(3080214),
                                      lookupString(3080213)};
        menuSelections[i++] = (byte) (hintsEnabled ? 1 : 0);
        menuRowLabels[i] = lookupString(3080211);
        // The sound row shares the on/off label array of the row above.
        optionLabels[i] = optionLabels[i - 1];
        menuSelections[i++] = (byte) (ballTrailEnabled ? 1 : 0);
        menuRowLabels[i] = lookupString(3080203) + " "
                         + lookupString(3080216);
        // Volume choices go in steps of 10, and a stored volume maps to index volume / 10, so 70
        // becomes 7.
        optionLabels[i] = new String[] {"0", "10", "20", "30", "40", "50",
                                      "60", "70", "80", "90", "100"};
        menuSelections[i++] = (byte) (effectsVolume / 10);
        menuRowLabels[i] = lookupString(3080204) + " "
                         + lookupString(3080216);
        optionLabels[i] = optionLabels[i - 1];
        menuSelections[i] = (byte) (musicVolume / 10);
        screenDrawn = false;
        menuCursor[0] = 0;
        animTick = 0;
        if (screenState == 3) {
            screenState = 4;
        }
    }

    private void updateOptionsMenu() {
        if (!screenDrawn) {
            if (screenGroup == 2) {
                beginScreen(1, 27);
            } else {
                drawField(true, 208);
                drawSoftKeys(1, true);
            }
        }
        if (screenGroup == 2) {
            drawChoiceMenu(18, 104, (88 << 1) - 36, 11, true, true,
                           null);
        } else {
            drawChoiceMenu(18, 104, (88 << 1) - 36, 11, true, false,
                           statusText);
        }
        // adjustOptionValue runs first, so the checks below see the selection already changed this
        // frame.
        adjustOptionValue();
        if ((pressedKeys & 1573024 & ~prevKeys) != 0) {
            // The music volume row is 2 without the fielding row and 3 with it, and the song
            // volume is the next row. Volumes take effect as soon as they change, which is why the
            // commit below does not read them.
            int pos = (screenGroup == 2 ? 2 : 3);
            if (menuCursor[0] == pos) {
                // The volume is parsed back from its label, so the label array must stay numeric.
                effectsVolume = Integer.parseInt(optionLabels[pos][menuSelections[pos]]);
                playSound(0, true);
            }
            if (menuCursor[0] == ++pos) {
                musicVolume = Integer.parseInt(optionLabels[pos][menuSelections[pos]]);
                if (musicVolume == 0) {
                    stopSound();
                } else {
                    playSound(11, true);
                }
            }
        } else if ((pressedKeys & 32768 & ~prevKeys) != 0) {
            int pos = 0;
            if (screenGroup != 2) {
                fieldingAssist = menuSelections[pos++];
            }
            if (menuSelections[pos] == 0) {
                hintsEnabled = false;
            } else {
                // Switching hintsEnabled from off to on resets shownHints.
                if (hintsEnabled == false) {
                    shownHints = 0;
                }
                hintsEnabled = true;
            }
            // Rows are read in the order initOptionsMenu built them.
            ballTrailEnabled = menuSelections[++pos] == 1;
            saveSettings();
            menuRowLabels = null;
            optionLabels = null;
            menuSelections = null;
            if (screenGroup == 2) {
                playSound(6, false);
                setScreen(2, 1, -1);
            } else {
                menuCursor[0] = 0;
                gameState = 29;
            }
        }
    }

    private void initConfirmMenu() {
        menuRowLabels = new String[2];
        menuRowLabels[0] = lookupString(3014665);
        menuRowLabels[1] = lookupString(3014664);
        menuCursor[0] = 0;
        menuScores[0] = 0;
        actionQueue[0] = 0;
        // The prompt has two items. The states set below are the ones updateMainMenu handles as this
        // prompt.
        listItemCount[0] = 2;
        screenDrawn = false;
        if (screenState == 7) {
            screenState = 8;
        } else if (screenState == 54) {
            screenState = 55;
        } else if (screenState == 5) {
            screenState = 6;
        } else {
            screenState = 10;
        }
    }

    private void drawPageSoftKeys(int minValue, int maxValue) {
        // The soft keys differ on the first page, the last page and the pages in between.
        if (confirmTimer == minValue) {
            drawSoftKeys(65537, false);
        } else if (confirmTimer == maxValue) {
            drawSoftKeys(524292, false);
        } else {
            drawSoftKeys(4 | 65536, false);
        }
    }

    public static final void drawBlinkingText(String text, int x, int y,
                                              boolean animate) {
        if (animate) {
            animTick++;
        }
        int width = measureText(text);
        paintGraphics.setClip(x - (width >> 1), y, width, 9);
        if (screenState == 0) {
            drawTitleScreen();
        } else {
            drawField(false, 208);
        }
        // The text is visible for 8 ticks out of every 16. The clip limited to the text lets the
        // background repaint erase it.
        if ((animTick & 0xF) < 8) {
            drawText(text, x, y, 2, 1, paintGraphics);
        }
    }

    // Picks two different random teams and starts the match setup.
    public static final void startQuickGame(int nextState) {
        // nextInt() % 30 lies in -29..29, so the absolute value gives a team in 0..29. The loop
        // redraws the second team until it differs from the first.
        sideTeams[0] = (byte) Math.abs(random.nextInt() % 30);
        do {
            sideTeams[1] = (byte) Math.abs(random.nextInt() % 30);
        } while (sideTeams[1] == sideTeams[0]);
        homeSide = 1;
        awaySide = 0;
        sideUniforms[0] = teamUniforms[sideTeams[0]];
        // The second side's offset is one past its table entry.
        sideUniforms[1] = (byte) (teamUniforms[sideTeams[1]] + 1);
        inningsPerGame = 3;
        fieldingAssist = 1;
        clearMenuLabels();
        animTick = 0;
        menuCursor[0] = 0;
        setScreen(3, nextState, -1);
    }

    // Tracks a fixed key sequence entered twice; completing it unlocks the cheat.
    public static final void checkCheatCode() {
        // Only newly pressed keys count, so a held key neither advances nor resets the sequence.
        // cheatProgress runs from 0 to 8, and the four keys must come twice in a row; any other new key
        // starts over. After completion the next press resets cheatProgress to 0 but leaves
        // debugUnlocked set.
        if ((pressedKeys & ~prevKeys) != 0) {
            if (((cheatProgress == 0) || (cheatProgress == 4))
                && ((pressedKeys & ~prevKeys & 4) != 0)) {
                cheatProgress++;
            } else if (((cheatProgress == 1) || (cheatProgress == 5))
                       && ((pressedKeys & ~prevKeys & 1024) != 0)) {
                cheatProgress++;
            } else if (((cheatProgress == 2) || (cheatProgress == 6))
                       && ((pressedKeys & ~prevKeys & 256) != 0)) {
                cheatProgress++;
            } else if (((cheatProgress == 3) || (cheatProgress == 7))
                       && ((pressedKeys & ~prevKeys & 16) != 0)) {
                if (cheatProgress++ == 7) {
                    debugUnlocked = true;
                    playSound(5, false);
                }
            } else {
                cheatProgress = 0;
            }
        }
    }

    public static final void loadMenuLabels(int index, int textId,
                                            int firstOpt, int lastOpt) {
        menuRowLabels[index] = lookupString(textId);
        // Options run from firstOpt to lastOpt inclusive.
        optionLabels[index] = new String[(lastOpt - firstOpt) + 1];
        int optionIdx = 0;
        for (int i = firstOpt; i <= lastOpt; i++) {
            optionLabels[index][optionIdx] = lookupString(i);
            // For this label every option gets a suffix, and option 3342346 gets a different one.
            if (textId == 3342344) {
                if (i == 3342344 + 2) {
                    optionLabels[index][optionIdx] += " " + lookupString(3407879);
                } else {
                    optionLabels[index][optionIdx] += " "
                                                    + lookupString(3342337);
                }
            }
            optionIdx++;
        }
    }

    public static final void moveMenuCursor(int vKeyMask, int hKeyMask) {
        // hKeyMask steps forward and vKeyMask steps back, both wrapping around the length of
        // menuRowLabels.
        if (((pressedKeys & ~prevKeys & hKeyMask) != 0)) {
            menuCursor[0]++;
            if (menuCursor[0] >= menuRowLabels.length) {
                menuCursor[0] = 0;
            }
            screenDrawn = false;
        } else if (((pressedKeys & ~prevKeys & vKeyMask) != 0)) {
            menuCursor[0]--;
            if (menuCursor[0] < 0) {
                menuCursor[0] = menuRowLabels.length - 1;
            }
            screenDrawn = false;
        }
    }

    public static final void adjustOptionValue() {
        if (((pressedKeys & ~prevKeys & 524320) != 0)) {
            // The selection wraps at both ends of the current row's option list.
            if (--menuSelections[menuCursor[0]] < 0) {
                menuSelections[menuCursor[0]] = (byte) (optionLabels[menuCursor[0]].length - 1);
            }
            screenDrawn = false;
        } else if (((pressedKeys & ~prevKeys & 1048704) != 0)) {
            if (++menuSelections[menuCursor[0]] >= optionLabels[menuCursor[0]].length) {
                menuSelections[menuCursor[0]] = 0;
            }
            screenDrawn = false;
        }
        moveMenuCursor(262152, 2097664);
    }


    public static int status;
    public static int pendingIndex = -1;
    public static int phase = 0;
    public static int stage = 0;
    public static int step = 0;
    public static int cycle = 0;
    public static int total;
    public static int amount = 0;
    public static int marker = 0;
    public static int level;
    public static int depth;
    public static int origin;
    public static int target;
    public static int range;
    public static int limit;
    public static int span;
    public static int weight;
    public static int count = 0;
    public static int position;
    public static int extent;
    public static int threshold;
    public static int measure;
    public static byte[][] teamRatings;
    public static boolean uniformImagesLoaded;
    public static Image[] uniformImages;
    public static int[] pickerScroll;
    public static short[] menuBackdropPixels;

    /**
     * Builds the four option rows. The stored settings are mapped back to the row indexes so the
     * menu opens on the current values.
     */
    public final void initExhibitionSetup()
    {
        menuRowLabels = new String[4];
        optionLabels = new String[4][];
        menuSelections = new byte[4];
        statusText = lookupString(3342338);
        loadMenuLabels(0, 3342339, 3342340, 3342341);
        menuSelections[0] = (byte)homeSide;
        loadMenuLabels(1, 3080193, 3080194, 3080197);
        menuSelections[1] = (byte)difficultyLevel;
        loadMenuLabels(2, 3342344, 3342345, 3342348);
        presetInningsOption(2);
        loadMenuLabels(3, 3342349, 3342350, 3342353);
        // Only the day and dawn/dusk colours restore choices 0 and 1. Any other value, including
        // an unset one, shows choice 2.
        if(skyTopColor == 9879290)
        {
            menuSelections[3] = 0;
        } else
        if(skyTopColor == 10903636)
        {
            menuSelections[3] = 1;
        } else
        {
            menuSelections[3] = 2;
        }
        // Clearing screenDrawn makes the next frame repaint the whole screen. Every screen change
        // in this class relies on this.
        screenDrawn = false;
        menuCursor[0] = 0;
        screenState = 8;
    }

    public final void updateExhibitionSetup()
    {
        if(!screenDrawn)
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
            applyExhibitionSetup();
            return;
        }
        if((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            // Frees the menu strings before leaving, so this screen must be rebuilt by initExhibitionSetup
            // before it is shown again.
            releaseMenuData();
            setScreen(2, 1, -1);
        }
    }

    public final void applyExhibitionSetup()
    {
        homeSide = menuSelections[0];
        // awaySide is always the opposite side: homeSide 1 gives 0, and any other value gives 1.
        awaySide = homeSide == 1 ? 0 : 1;
        difficultyLevel = menuSelections[1];
        // difficultyLevel 1 and 2 share fieldingAssist 0. A value outside 0 to 3 leaves fieldingAssist unchanged.
        switch(difficultyLevel)
        {
        case 0:
            fieldingAssist = 1;
            break;

        case 1:
        case 2:
            fieldingAssist = 0;
            break;

        case 3:
            fieldingAssist = 2;
            break;

        default:
            break;
        }
        // Only the first character of the chosen label is parsed. The label must start with a
        // digit or parseInt throws, and a label starting "12" yields 1.
        inningsPerGame = Integer.parseInt(optionLabels[2][menuSelections[2]].substring(0, 1));
        // Choices 0 to 2 are passed through unchanged. Anything higher becomes -1.
        if(menuSelections[3] <= 2)
        {
            setSkyColors(menuSelections[3]);
        } else
        {
            setSkyColors(-1);
        }
        screenDrawn = false;
        screenState = 9;
    }

    public static final void initTeamSelect()
    {
        // Each of the 30 teams takes 5 consecutive bytes from resources[60], so that entry must
        // hold at least 150 bytes.
        int frameIndex = 0;
        teamRatings = new byte[30][5];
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
        menuRowLabels = new String[] {
            "^" + lookupString(3342340), "^" + lookupString(3342341)
        };
        optionLabels = new String[1][30];
        for(byte team = 0; team < 30; team++)
        {
            optionLabels[0][team] = lookupString(3866624 + team);
            for(int k = 0; k < 5; k++)
            {
                teamRatings[team][k] = frameData[frameIndex++];
            }
        }

        // A sideTeams entry of -1 means nothing is stored, so the pick falls back to team 4 (or 22
        // for the second side below).
        if(sideTeams[0] == -1)
        {
            menuSelections[0] = 4;
        } else
        {
            menuSelections[0] = sideTeams[0];
        }
        sideUniforms[0] = teamUniforms[menuSelections[0]];
        if(gameMode == 0)
        {
            if(sideTeams[1] == -1)
            {
                menuSelections[1] = 22;
            } else
            {
                menuSelections[1] = sideTeams[1];
            }
            sideUniforms[1] = teamUniforms[menuSelections[1]];
            // The side matching homeSide gets +1. An odd uniform index is shown as HOME in
            // updateChangeUniform.
            if(homeSide == 0)
            {
                sideUniforms[0]++;
            } else
            {
                sideUniforms[1]++;
            }
        }
        teamPickerSprites = new int[2][];
        teamPickerSprites[0] = createAnimState(13, -1, false);
        byte[] spriteData = (byte[])resources[13];
        // the shared sprite header is temporarily switched to load the second team's copy
        spriteData[0] = 18;
        Sprite.loadCached(spriteData, -1, -1, true);
        spriteData[0] = 17;
        teamPickerSprites[1] = newAnimState();
        setSpriteHandle(teamPickerSprites[1], 18);
        teamPickerSprites[1][12] |= 1;
        // A single picker is centred at x 88, half of the 176-pixel screen. Two pickers sit at 43
        // and 131.
        setAnimPosition(teamPickerSprites[0], menuSelections.length == 1 ? 88 : 43, 100);
        setAnimPosition(teamPickerSprites[1], 131, 100);
        pickerScroll = new int[2];
        // Both scroll offsets start at 216 and cycle through 216 to 228 in the picker.
        pickerScroll[0] = 0xd8;
        pickerScroll[1] = pickerScroll[0];
        menuCursor[0] = 0;
        screenDrawn = false;
        // When the images were loaded on an earlier visit, the loader in updateTeamSelect is
        // skipped, so sprites 17 and 18 are rebound here.
        if(uniformImagesLoaded)
        {
            loadSpriteImage(152, 27 + sideUniforms[0], 17);
            loadSpriteImage(152, 27 + sideUniforms[1], 18);
        }
        screenState = 10;
    }

    public static final void updateTeamSelect()
    {
        // loadedImageCount counts the 10 loaded images, 0 to 9, one per call. The picker itself only
        // runs once all 10 are in uniformImages.
        if(!uniformImagesLoaded)
        {
            // load the uniform images one per frame while showing a progress meter
            skipFrameWait = true;
            beginScreen(-1, 27);
            drawMeter(104, 10, lookupString(3407872), loadedImageCount);
            if(loadedImageCount == 0)
            {
                uniformImages = new Image[10];
                loadSpriteImage(152, 27 + sideUniforms[0], 17);
                loadSpriteImage(152, 27 + sideUniforms[1], 18);
            }
            uniformImages[loadedImageCount] = loadImage(152, 27 + loadedImageCount, 0, false);
            try
            {
                // The short sleep between loads yields the thread. An interrupt is ignored.
                Thread.sleep(3L);
            }
            catch(Exception exception) { }
            if(++loadedImageCount < 10)
            {
                return;
            }
            skipFrameWait = false;
            // Setting uniformImagesLoaded keeps later visits from reloading the images.
            uniformImagesLoaded = true;
            loadedImageCount = 0;
        }
        if(!screenDrawn)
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
                    drawText("VS", 88, 47, 2, 1, paintGraphics);
                }
                drawText(menuRowLabels[i], textX, 47, 2, 1, paintGraphics);
                drawTeamRatings(statX, 128, i, i == 0);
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
            screenDrawn = true;
        }
        // xpos 49 centres a 78-wide map on x 88. With two pickers the maps start at 5 and 93.
        int xpos = menuSelections.length == 1 ? 49 : 5;
        int k = 0;
        while(k < menuSelections.length)
        {
            paintGraphics.setClip(0, 0, 176, 208);
            if(menuCursor[0] == k)
            {
                // Only the focused picker scrolls. The offset steps 216, 218, … 228, then wraps to
                // 216.
                pickerScroll[k] += 2;
                if(pickerScroll[k] > 228)
                {
                    pickerScroll[k] = 0xd8;
                }
            }
            if(k == 0)
            {
                clampScroll(pickerScroll[k], pickerScroll[k]);
            } else
            {
                // The second map scrolls mirrored, so 216 + (228 - x) runs from 228 down to 216 as
                // x rises.
                clampScroll(0xd8 + (228 - pickerScroll[k]), pickerScroll[k]);
            }
            paintGraphics.translate(xpos, 59);
            drawScrollingMap(paintGraphics, paintDirectGraphics, 78, 66);
            // Subtracting the current translation returns to the origin whatever drawScrollingMap
            // left behind.
            paintGraphics.translate(-paintGraphics.getTranslateX(), -paintGraphics.getTranslateY());
            if(menuCursor[0] == k)
            {
                // Math.abs keeps the blink working while animTick is negative, as after it is set
                // to -2. The colour flips every 10 ticks.
                if(Math.abs(animTick % 20) < 10)
                {
                    paintGraphics.setColor(0xbd0801);
                } else
                {
                    paintGraphics.setColor(0xc8c8c8);
                }
                updateAndDrawSprite(teamPickerSprites[k], paintGraphics, paintDirectGraphics);
            } else
            {
                paintGraphics.setColor(0xc8c8c8);
                drawAnimation(teamPickerSprites[k], 5, paintGraphics, paintDirectGraphics);
            }
            paintGraphics.setClip(0, 0, 176, 208);
            paintGraphics.drawRect(xpos - 1, 58, 79, 67);
            drawText(optionLabels[0][menuSelections[k]], menuSelections.length == 1 ? 88 : 44 + k * 88, 114, 2, 1, paintGraphics);
            k++;
            xpos += 88;
        }

        drawSelectorArrows(optionLabels[0][menuSelections[menuCursor[0]]], menuSelections.length == 1 ? 88 : 44 + menuCursor[0] * 88, 115, 3, 4, 0xffffff, 0xa00201, false, true, true);
        boolean nextPressed = (pressedKeys & ~prevKeys & 0x300280) != 0;
        boolean prevPressed = (pressedKeys & ~prevKeys & 0xc0028) != 0;
        if(nextPressed || prevPressed)
        {
            if(nextPressed)
            {
                // Team choice wraps both ways across all 30 labels, so 29 + 1 gives 0 and 0 - 1
                // gives 29.
                if(++menuSelections[menuCursor[0]] >= optionLabels[0].length)
                {
                    menuSelections[menuCursor[0]] = 0;
                }
            } else
            if(--menuSelections[menuCursor[0]] < 0)
            {
                menuSelections[menuCursor[0]] = (byte)(optionLabels[0].length - 1);
            }
            // The side's uniform is recomputed from the new team, and the home side is re-marked
            // with +1. The sprite is then pointed at the matching loaded image.
            sideUniforms[menuCursor[0]] = teamUniforms[menuSelections[menuCursor[0]]];
            if(homeSide == menuCursor[0])
            {
                sideUniforms[menuCursor[0]]++;
            }
            if(menuCursor[0] == 0)
            {
                Sprite.setImage(17, uniformImages[sideUniforms[menuCursor[0]]]);
            } else
            {
                Sprite.setImage(18, uniformImages[sideUniforms[menuCursor[0]]]);
            }
            screenDrawn = false;
            return;
        }
        // In state 20 one confirm finishes, and storeTeamPicks stores only sideTeams[0]. Otherwise the
        // first confirm moves to the second picker and the second confirm moves on.
        if((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            playSound(5, false);
            storeTeamPicks();
            if(screenState == 20)
            {
                userTeam = sideTeams[0];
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
            screenDrawn = false;
            return;
        }
        // Back from the second picker only returns focus to the first one. Back from the first
        // saves and leaves.
        if((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            if(menuCursor[0] == 0)
            {
                playSound(6, false);
                storeTeamPicks();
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
            screenDrawn = false;
        }
    }

    public static final void updateChangeUniform()
    {
        if(!screenDrawn)
        {
            beginScreen(0x10001, 27);
            for(int i = 0; i < 2; i++)
            {
                drawText(menuRowLabels[i], 43 + i * 88, 47, 2, 1, paintGraphics);
                drawText(sideUniforms[i] % 2 == 0 ? "AWAY" : "HOME", 43 + i * 88, 128, 2, 1, paintGraphics);
            }
            Sprite.setImage(17, uniformImages[sideUniforms[0]]);
            Sprite.setImage(18, uniformImages[sideUniforms[1]]);
            screenDrawn = true;
        }
        // On this screen the right map's offset cycles through 204 to 216.
        pickerScroll[1] += 2;
        if(pickerScroll[1] > 0xd8)
        {
            pickerScroll[1] = 204;
        }
        int i = 0;
        int j = 0;
        while(j < 2)
        {
            paintGraphics.setClip(0, 0, 176, 208);
            if(j == 0)
            {
                clampScroll(pickerScroll[1], pickerScroll[1]);
            } else
            {
                clampScroll(0xd8 + (228 - pickerScroll[1]), pickerScroll[1]);
            }
            paintGraphics.translate(5 + i, 59);
            drawScrollingMap(paintGraphics, paintDirectGraphics, 78, 66);
            paintGraphics.translate(-paintGraphics.getTranslateX(), -paintGraphics.getTranslateY());
            updateAndDrawSprite(teamPickerSprites[j], paintGraphics, paintDirectGraphics);
            drawText(optionLabels[0][menuSelections[j]], i + 43, 114, 2, 1, paintGraphics);
            paintGraphics.setColor(0xc8c8c8);
            paintGraphics.setClip(0, 0, 176, 208);
            paintGraphics.drawRect(4 + i, 58, 79, 67);
            j++;
            i += 88;
        }
        drawText("VS", 88, 47, 2, 1, paintGraphics);
        drawSelectorArrows("CHANGE UNIFORM", 88, 159, 4, 4, 0xffffff, 0xa00201, true, true, true);
        drawText("CHANGE UNIFORM", 88, 158, 2, 1, paintGraphics);
        // This key steps through away/home pairs (side 0, side 1): (A,H), (H,A), (H,H), (A,A),
        // then back to (A,H). The key below walks the same cycle in reverse. Each index only
        // toggles its low bit, so it stays within its team's even/odd pair.
        if((pressedKeys & ~prevKeys & 0x80020) != 0)
        {
            int parity = sideUniforms[0] & 1;
            if((sideUniforms[1] & 1) == parity)
            {
                if(parity == 0)
                {
                    sideUniforms[1]++;
                } else
                {
                    sideUniforms[0]--;
                    sideUniforms[1]--;
                }
            } else
            if(parity == 0)
            {
                sideUniforms[0]++;
                sideUniforms[1]--;
            } else
            {
                sideUniforms[1]++;
            }
            screenDrawn = false;
            return;
        }
        if((pressedKeys & ~prevKeys & 0x100080) != 0)
        {
            int parity = sideUniforms[0] & 1;
            if((sideUniforms[1] & 1) == parity)
            {
                if(parity == 0)
                {
                    sideUniforms[0]++;
                    sideUniforms[1]++;
                } else
                {
                    sideUniforms[1]--;
                }
            } else
            if(parity == 0)
            {
                sideUniforms[1]--;
            } else
            {
                sideUniforms[0]--;
                sideUniforms[1]++;
            }
            screenDrawn = false;
            return;
        }
        if((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            playSound(5, false);
            gameMode = 0;
            animTick = 0;
            menuCursor[0] = 0;
            screenDrawn = false;
            screenState = 69;
            return;
        }
        if((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            screenDrawn = false;
            screenState = 10;
            // For non-negative values this clears bit 0, so 7 becomes 6.
            teamUniforms[0] = (byte)(teamUniforms[0] / 2 << 1);
            teamUniforms[1] = (byte)(teamUniforms[1] / 2 << 1);
        }
    }

    public static final void storeTeamPicks()
    {
        // sideTeams keeps the team picks across visits, so initTeamSelect can restore them.
        sideTeams[0] = menuSelections[0];
        if(screenState != 20)
        {
            sideTeams[1] = menuSelections[1];
        }
    }

    public static final void drawTeamRatings(int x, int y, int side, boolean barAfterValue)
    {
        int row = 0;
        // Every team row holds 5 stats, so the row count is the same whatever menuCursor[0] is.
        while(row < teamRatings[menuCursor[0]].length)
        {
            if(barAfterValue)
            {
                drawText(new StringBuffer()
                    .append("")
                    .append(teamRatings[menuSelections[side]][row])
                    .toString(), x, y, 2, 0, paintGraphics);
                // Fill width is value / 5 * 2, in 2-pixel steps. For example, 73 gives 28. Values
                // 0 to 100 fill 0 to 40, the box's inner width.
                drawRatingBar(x + 12, y, 41, 8, teamRatings[menuSelections[side]][row] / 5 << 1);
            } else
            {
                drawRatingBar(x, y, 41, 8, teamRatings[menuSelections[side]][row] / 5 << 1);
                drawText(new StringBuffer()
                    .append("")
                    .append(teamRatings[menuSelections[side]][row])
                    .toString(), x + 41 + 2, y, 2, 0, paintGraphics);
            }
            row++;
            y += 12;
        }
    }

    public static final void drawRatingBar(int x, int y, int width, int height, int fillWidth)
    {
        paintGraphics.setClip(0, 0, 176, 208);
        paintGraphics.setColor(0xffffff);
        paintGraphics.drawRect(x, y, width, height);
        // drawRect covers height + 1 rows, so the inner area below the top edge is height - 1 rows
        // tall.
        height--;
        paintGraphics.setColor(0x666666);
        paintGraphics.fillRect(x + 1, y + 1, width - 1, height);
        drawStripedBar(x, y, fillWidth, height);
    }

    public static final void drawStripedBar(int x, int y, int width, int height)
    {
        x++;
        y++;
        paintGraphics.setColor(255);
        // An odd height gives its extra row to the lower stripe. Height 7 splits as 3 over 4.
        paintGraphics.fillRect(x, y, width, height >> 1);
        paintGraphics.setColor(0x3399);
        paintGraphics.fillRect(x, y + (height >> 1), width, (height >> 1) + (height & 1));
    }

    public static final void drawChoiceMenu(int x, int centerY, int width, int rowHeight, boolean showValues, boolean plainPanel, String title)
    {
        // Rows plus 11 pixels of frame. A title adds one more row plus 4, and moves the panel up
        // half a row to keep it centred on centerY.
        int height = menuRowLabels.length * rowHeight + 11;
        int top = centerY - (height >> 1);
        if(!screenDrawn)
        {
            String labels = "";
            String values = "";
            for(int k = 0; k < menuRowLabels.length; k++)
            {
                if(showValues)
                {
                    values = new StringBuffer()
                        .append(values)
                        .append(optionLabels[k][menuSelections[k]])
                        .append("|")
                        .toString();
                }
                labels = new StringBuffer()
                    .append(labels)
                    .append(menuRowLabels[k])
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
                drawDialogBox(x, top, width, height, 0x999999, 0, true, rowHeight + 2, true, title);
            }
            if(title != null)
            {
                top += rowHeight + 3;
            }
            top += 4;
            drawSelectionBar(x, top + menuCursor[0] * rowHeight, width, rowHeight + 1);
            if(showValues)
            {
                drawText(labels, x + 4, top + 3, 2, 0, paintGraphics);
                // Screen state 4 uses a wider label column, placing values at x + 103 instead of x
                // + 83.
                drawText(values, x + 3 + (screenState == 4 ? 100 : 80), top + 3, 2, 0, paintGraphics);
            } else
            {
                drawWrappedText(labels, 88, top + 3, 2, 1, false);
            }
            screenDrawn = true;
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
            drawSelectorArrows(optionLabels[menuCursor[0]][menuSelections[menuCursor[0]]], x + 3 + (screenState == 4 ? 100 : 80), top + 4 + menuCursor[0] * rowHeight, 4, 4, 0xffffff, 0xa00201, true, false, false);
        }
    }

    public static final void drawListBackground(int x, int y, int width, int rowHeight, int rows)
    {
        setFontMetrics(0, 2, rowHeight);
        paintGraphics.setClip(0, 0, 176, 208);
        paintGraphics.setColor(0xffffff);
        paintGraphics.drawRoundRect(x, y, width, rows * rowHeight + 1, 2, 2);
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
            paintGraphics.setColor(color);
            paintGraphics.fillRect(x + 1, y + 1 + rowHeight * row, width - 1, rowHeight);
        }
    }

    public static final void drawSelectorArrows(String text, int x, int y, int padding, int arrowSize, int arrowColor, int shadeColor, boolean highlight, boolean clearBackground, boolean centered)
    {
        // Repaints only the band the arrows occupy, so the previous frame's arrows are erased
        // without a full redraw.
        if(highlight && clearBackground)
        {
            paintGraphics.setClip(0, y - 1, 176, (arrowSize << 1) + 1);
            paintDirectGraphics.drawPixels(menuBackdropPixels, false, 0, 176, 0, 0, 176, 208, 0, 4444);
        }
        paintGraphics.setClip(0, 0, 176, 208);
        int textWidth = measureText(text);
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
                paintDirectGraphics.drawPixels(gradientColors, false, 0, 1, left - arrowSize - 5 + k, y - 2, 1, 11, 0, 8888);
                paintDirectGraphics.drawPixels(gradientColors, false, 0, 1, left + textWidth + (halfPadding << 1) + k, y - 2, 1, 11, 0, 8888);
            }
        }
        int leftArrow = left - swing;
        paintGraphics.setColor(arrowColor);
        fillTriangle(paintGraphics, leftArrow - arrowSize - 1, y + 3, leftArrow - 1, y - 1, leftArrow - 1, y + 7);
        // Widening by twice the swing moves the right arrow outward as far as the left one.
        int rightArrow = leftArrow + (textWidth + (halfPadding << 1) + (swing << 1));
        fillTriangle(paintGraphics, rightArrow + arrowSize, y + 3, rightArrow, y - 1, rightArrow, y + 7);
        // Every call advances the shared animTick, which also drives the picker blink. A second
        // call per frame doubles the speed.
        animTick++;
    }

    public static final void beginScreen(int softKeys, int unused)
    {
        // Repaints the background, title and soft keys only when a full redraw is pending. Passing
        // -1 skips the soft keys.
        if(!screenDrawn)
        {
            resetFontMetrics();
            paintGraphics.setClip(0, 0, 176, 208);
            paintDirectGraphics.drawPixels(menuBackdropPixels, false, 0, 176, 0, 0, 176, 208, 0, 4444);
            drawText(statusText, 173, 32, 2, 2, paintGraphics);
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
            paintGraphics.setClip(0, 0, 176, 208);
            paintGraphics.setColor(0x3399);
            paintGraphics.fillRect(0, 197, 176, 11);
            paintGraphics.setColor(0xbe1a00);
            paintGraphics.fillRect(0, 195, 176, 2);
            paintGraphics.setColor(0xffffff);
            paintGraphics.drawLine(0, 194, 176, 194);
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
        drawText(leftLabel, 2, 198, 2, 0, paintGraphics);
        drawText(rightLabel, 174, 198, 2, 2, paintGraphics);
    }

    public static final void releaseMenuData()
    {
        menuRowLabels = null;
        optionLabels = null;
        menuSelections = null;
        statusText = null;
        // The null check lets this run when no picker sprites were created, or after they were
        // already freed.
        if(teamPickerSprites != null)
        {
            releaseSprite(teamPickerSprites[0]);
            releaseSprite(teamPickerSprites[1]);
            teamPickerSprites = null;
        }
        teamRatings = null;
    }

    public static final void presetInningsOption(int index)
    {
        if(inningsPerGame == 1)
        {
            menuSelections[index] = 1;
            return;
        }
        if(inningsPerGame == 3)
        {
            menuSelections[index] = 2;
            return;
        }
        if(inningsPerGame == 6)
        {
            menuSelections[index] = 3;
        }
    }

    public static final void openPregameMenu()
    {
        resetFontMetrics();
        // Tables are loaded only on the first visit. Later visits restore the first 9 lineup slots
        // from lineupCard.
        if(lineupCard == null)
        {
            loadMatchRosters(bullpen == null && benchOrder == null);
            buildDefaultLineup();
        } else
        {
            System.arraycopy(lineupCard, 0, lineupOrder[0], 0, 9);
        }
        statusText = lookupString(3342361);
        menuRowLabels = new String[] {
            statusText, lookupString(3342358), lookupString(3407874)
        };
        screenDrawn = false;
        menuCursor[0] = 0;
        screenState = 70;
    }

    public static final void tickPregameMenu()
    {
        if(!screenDrawn)
        {
            beginScreen(0x20001, 27);
            drawPanel(13, 60, 150, 57);
            drawText(lookupString(3342360), 88, 65, 2, 1, paintGraphics);
            drawText(lookupString(3407880), 88, 90, 2, 1, paintGraphics);
            drawPitcherName(awaySide, 45, 84, 1);
            // The pitcher row index is side * 9 plus that side's active slot. Side 1 with slot 3
            // gives 12.
            drawPitcherLine(awaySide * 9 + currentPitchers[awaySide], 45, 95);
            drawPitcherName(homeSide, 129, 84, 1);
            drawPitcherLine(homeSide * 9 + currentPitchers[homeSide], 129, 95);
            // Clears the strip under the panel so the menu drawn below starts from the background.
            paintGraphics.setClip(0, 127, 176, 40);
            paintDirectGraphics.drawPixels(menuBackdropPixels, false, 0, 176, 0, 0, 176, 208, 0, 4444);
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
                releaseMenuData();
                System.gc();
                try
                {
                    Thread.sleep(200L);
                }
                catch(Exception exception) { }
                screenState = 12;
                return;

            case 1:
                setScreen(screenGroup, 64, -1);
                return;

            case 2:
                resetInputState();
                statusText = "CHANGE PITCHER";
                // The length passes through a byte cast, so a bench longer than 127 would wrap.
                listItemCount[1] = (byte)benchOrder[0].length;
                setScreen(screenGroup, 71, -1);
                break;

            default:
                break;
            }
        }
    }

    public static int subStateCount;
    public static int currentDay;
    public static int matchSlot;
    public static byte[] statFirstColumn = new byte[1];
    public static byte[] statMinColumn = new byte[1];
    public static byte[] statMaxColumn = new byte[1];
    public static int statRowCount;
    public static int statBaseColumn;
    public static byte[] playoffTeams;
    public static int playoffRound;
    public static int matchSeries;
    public static int seriesGame;
    public static int bestPitcher;
    public static int bestBatter;
    public static short[] statRowScroll = new short[1];

    /**
     * Writes 60 zero bytes only when record 6 is missing, so existing counters survive.
     */
    private static void initStandingsRecord() {
        if (!hasSaveSlot(6)) {
            byte[] data = new byte[60];
            writeRecord(6, data, data.length);
        }
    }

    private static void saveBracket() {
        byte[] data = new byte[205];
        copyBracketData(data, true);
        if (gameMode == 3) {
            writeRecord(13, data, data.length);
            readRecord(13);
            return;
        }
        writeRecord(8, data, data.length);
    }

    /**
     * With save true, playoffBracket is copied into data at five bytes per cell, groups 0..2 in row
     * and column order. With save false it is read back in the same order. The 205-byte buffers
     * fit 41 cells in all.
     */
    public static final void copyBracketData(byte[] data, boolean save) {
        int dataIndex = 0;
        int group = 0;
        while (true) {
            if (group >= 3) {
                if (!save) {
                    playoffTeams = new byte[8];
                    sortOrder = new short[8];
                    short[] scores = new short[8];
                    // k advances twice per pass, so scores holds bytes 0 and 1 of the first cell
                    // of rows 0..3 of group 0, at indices 0..7.
                    for (int k = 0; k < 8; k++) {
                        scores[k++] = playoffBracket[0][k >> 1][0][0];
                        scores[k] = playoffBracket[0][k >> 1][0][1];
                    }
                    // finishedFlag is set only around this sort, so it never carries into a later
                    // sortPairs call.
                    finishedFlag = true;
                    sortPairs(scores);
                    finishedFlag = false;
                    for (int k = 0; k < 8; k++) {
                        playoffTeams[k] = (byte) scores[k];
                    }
                    // sortOrder exists only for the duration of the sort.
                    sortOrder = null;
                    return;
                }
                return;
            }
            for (int row = 0; row < playoffBracket[group].length; row++) {
                for (int col = 0; col < playoffBracket[group][row].length; col++) {
                    for (int k = 0; k < 5; k++) {
                        if (save) {
                            data[dataIndex++] = playoffBracket[group][row][col][k];
                        } else {
                            playoffBracket[group][row][col][k] = data[dataIndex++];
                        }
                    }
                }
            }
            group++;
        }
    }

    /**
     * Layout of the 50 bytes: 0..10 single bytes, 11..14 two little-endian shorts, 15..19
     * pitchingRotation, 20..49 rotationSlots. Values above 127 come back negative from loadHeader,
     * because bytes are signed. pitchingRotation needs at least 5 entries and rotationSlots at least
     * 30.
     */
    private static void saveHeader() {
        byte[] data = new byte[50];
        data[0] = (byte) seasonDays;
        data[1] = (byte) difficultyLevel;
        data[2] = (byte) inningsPerGame;
        data[3] = (byte) currentDay;
        data[4] = (byte) matchSlot;
        data[5] = (byte) userTeam;
        data[6] = (byte) gameMode;
        data[7] = (byte) playoffRound;
        data[8] = (byte) matchSeries;
        data[9] = (byte) seriesGame;
        data[10] = playerInPlayoffs;
        writeShort(data, 11, bestPitcher);
        writeShort(data, 13, bestBatter);
        System.arraycopy(pitchingRotation, 0, data, 15, 5);
        System.arraycopy(rotationSlots, 0, data, 20, 30);
        if (gameMode == 3) {
            writeRecord(12, data, data.length);
            return;
        }
        writeRecord(7, data, data.length);
    }

    /**
     * The slot is chosen from gameMode before the record overwrites it. Nothing changes when
     * the record is absent.
     */
    public static final void loadHeader() {
        int slot = 7;
        if (gameMode == 3) {
            slot = 12;
        }
        if (hasSaveSlot(slot)) {
            byte[] data = readRecord(slot);
            seasonDays = data[0];
            difficultyLevel = data[1];
            inningsPerGame = data[2];
            currentDay = data[3];
            matchSlot = data[4];
            userTeam = data[5];
            gameMode = data[6];
            playoffRound = data[7];
            matchSeries = data[8];
            seriesGame = data[9];
            playerInPlayoffs = data[10];
            // The low byte is unsigned and the high byte signed: 0x2C, 0x01 gives 300, while a
            // high byte of 0xFF gives a negative value.
            bestPitcher = (data[11] & 0xff) + (data[12] << 8);
            bestBatter = (data[13] & 0xff) + (data[14] << 8);
            pitchingRotation = new byte[5];
            System.arraycopy(data, 15, pitchingRotation, 0, 5);
            rotationSlots = new byte[30];
            System.arraycopy(data, 20, rotationSlots, 0, 30);
        }
    }

    /**
     * 4350 bytes hold seasonDays × 15 × 5, so at most 58 entries fit (58 × 75 = 4350). The
     * unfilled tail stays zero.
     */
    private static void saveSchedule() {
        byte[] data = new byte[4350];
        int index = 0;
        for (int i = 0; i < seasonDays; i++) {
            for (int j = 0; j < 15; j++) {
                for (int k = 0; k < 5; k++) {
                    data[index++] = seasonSchedule[i][j][k];
                }
            }
        }
        writeRecord(5, data, data.length);
    }

    /**
     * Record 10 holds 30 blocks of 602 bytes, and each side's stats are added into block
     * sideTeams[i]. The record is read again on each pass, so the second side adds onto what the
     * first side wrote.
     */
    private static void saveSeasonStats() {
        for (int i = 0; i < 2; i++) {
            byte[] data = readRecord(10);
            addStatsToBlock(i * 20, i * 9, sideTeams[i] * 602, data);
            writeRecord(10, data, data.length);
        }
    }

    // Adds the current stats onto the little-endian shorts stored in the record block.
    public static final void addStatsToBlock(int row, int col, int offset, byte[] data) {
        // One block is 602 bytes: 20 rows × 11 shorts (440) plus 9 rows × 9 shorts (162). It reads
        // playerStats rows row..row+19 and pitcherRecords rows col..col+8, so callers pass row = side ×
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
                            value = pitcherRecords[col + (r - 11)][c];
                        } else {
                            value = (data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8) + pitcherRecords[col + (r - 11)][c];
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
                // A zero column-16 total gives 0 instead of a division by zero. Example: inningsPerGame
                // 3, column-17 total 10, column-16 total 40 → 3 × 10 × 100 / 40 = 75.
                if ((second = (data[offset - 12] & 0xff) + ((data[offset - 12 + 1] & 0xff) << 8)) == 0) {
                    ratio = 0;
                } else {
                    ratio = inningsPerGame * first * 100 / second;
                }
                writeShort(data, offset - 14, ratio);
            }
        }
    }

    /**
     * Uses record 14 when gameMode is 3, else 11; 4816 bytes hold 8 blocks, one per
     * playoffTeams index. A side whose sideTeams value appears nowhere in playoffTeams adds
     * nothing, and a missing record is left alone.
     */
    private static void savePlayoffStats() {
        int slot;
        if (gameMode == 3) {
            slot = 14;
        } else {
            slot = 11;
        }
        if (hasSaveSlot(slot)) {
            byte[] data = readRecord(slot);
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 8; j++) {
                    if (playoffTeams[j] == sideTeams[i]) {
                        addStatsToBlock(i * 20, i * 9, j * 602, data);
                        break;
                    }
                }
            }
            writeRecord(slot, data, data.length);
            return;
        }
    }

    /**
     * Record 6 holds two byte counters per key, at 2k and 2k+1. A tie is counted as if teamRuns[1]
     * were ahead. Byte counters wrap from 127 to -128.
     */
    private static void recordWinLoss() {
        if (hasSaveSlot(6)) {
            byte[] data = readRecord(6);
            if (teamRuns[0] > teamRuns[1]) {
                data[(sideTeams[0] << 1) + 0]++;
                data[(sideTeams[1] << 1) + 1]++;
            } else {
                data[(sideTeams[1] << 1) + 0]++;
                data[(sideTeams[0] << 1) + 1]++;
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
     * Returns null when the store or the record cannot be read.
     */
    public static final byte[] readRecord(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("GLBBSave", false);
            byte[] data = store.getRecord(slot);
            store.closeRecordStore();
            return data;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Writes the data, then its checksum into record 2 for records 4..15, then the record's
     * "holds data" byte in record 1 for records 3..15. A power loss between the steps leaves a
     * checksum that verifySaveData catches. Records 1 and 2 are written as they are.
     */
    public static final void writeRecord(int slot, byte[] data, int length) {
        try {
            RecordStore store = RecordStore.openRecordStore("GLBBSave", false);
            store.setRecord(slot, data, 0, length);
            if (slot >= 4) {
                byte[] sums = store.getRecord(2);
                System.arraycopy(crcBytes(data, 0, length), 0, sums, slot - 1 << 2, 4);
                store.setRecord(2, sums, 0, sums.length);
            }
            if (slot >= 3) {
                byte[] flags = store.getRecord(1);
                flags[slot - 1] = 1;
                store.setRecord(1, flags, 0, flags.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    // Little-endian, low byte first, as the record readers take it.
    public static final void writeShort(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    /**
     * Every record exists from the start, so byte slot - 1 of record 1 marks whether it holds
     * data. Byte 15 is the completion marker.
     */
    public static final boolean hasSaveSlot(int slot) {
        byte[] flags = readRecord(1);
        return flags != null && flags[slot - 1] != 0;
    }

    // The records keep their bytes; only their marks in record 1 are cleared.
    public static final void clearSaveRange(int from, int to) {
        byte[] flags = readRecord(1);
        for (int slot = from; slot <= to; slot++) {
            flags[slot - 1] = 0;
        }
        writeRecord(1, flags, flags.length);
    }

    // Opens the store without creating it.
    public static final boolean canOpenStore() {
        return readRecord(1) != null;
    }

    // Reflected CRC-32 table, polynomial 0xEDB88320.
    public static final void initCrcTable() {
        crcTable = new long[256];
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xedb88320L ^ (c >>> 1) : c >>> 1;
            }
            crcTable[n] = c;
        }
    }

    // The caller supplies the start value and the final inversion.
    public static final long updateCrc(long crc, byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            crc = crcTable[(int) ((crc ^ data[i]) & 0xff)] ^ (crc >>> 8);
        }
        return crc;
    }

    // Record 3, in the order the loader in runStartupState reads it.
    public static final void saveSettings() {
        byte[] data = {(byte) effectsVolume, (byte) musicVolume, (byte) (hintsEnabled ? 1 : 0), (byte) fieldingAssist, (byte) (ballTrailEnabled ? 1 : 0)};
        writeRecord(3, data, data.length);
    }

    /**
     * The match in progress goes to record 4 (exhibition), 9 (season) or 15 (playoffs-only
     * mode). Runners are kept as playerStats rows, -1 for an empty base; playIntro turns them
     * back into actors.
     */
    public static final void saveGame() {
        byte[] state = new byte[14];
        for (int i = 0; i < 3; i++) {
            state[i] = runnerOn[i] == 0 ? -1 : (byte) players[runnerOn[i]].dataIndex;
        }
        int[] values = {inning, outCount, ballCount, strikeCount, fieldingSide, battingSide, homeSide, awaySide, inningsPerGame, difficultyLevel, fieldingAssist};
        for (int i = 0; i < values.length; i++) {
            state[3 + i] = (byte) values[i];
        }
        byte[] data = new byte[1316];
        copyGameData(data, state, true);
        writeRecord(gameMode == 0 ? 4 : gameMode == 3 ? 15 : 9, data, data.length);
    }

    /**
     * The teams come first, because loadMatchRosters(true) loads their rosters as for a new match;
     * the saved match is then put over them. initState has already made the per-match arrays.
     */
    public static final void loadGame() {
        byte[] data = readRecord(gameMode == 0 ? 4 : gameMode == 3 ? 15 : 9);
        System.arraycopy(data, 0, sideTeams, 0, 2);
        loadMatchRosters(true);
        lineupCard = new byte[18];
        byte[] state = new byte[14];
        copyGameData(data, state, false);
        System.arraycopy(state, 0, runnerOn, 0, 3);
        inning = state[3] & 0xff;
        outCount = state[4];
        ballCount = state[5];
        strikeCount = state[6];
        fieldingSide = state[7];
        battingSide = state[8];
        homeSide = state[9];
        awaySide = state[10];
        inningsPerGame = state[11];
        difficultyLevel = state[12];
        fieldingAssist = state[13];
        isOffense = battingSide == 0;
    }

    /**
     * With save true the match is copied into data, with false it is read back in the same
     * order: the byte tables (sideTeams first), then one byte per stat for playerStats columns
     * 10..28 of the 40 rows and pitcherRecords columns 13..21 of the 18 rows, then teamRuns. That is
     * 1108 of the record's 1316 bytes.
     */
    private static void copyGameData(byte[] data, byte[] state, boolean save) {
        byte[][] parts = {sideTeams, sideUniforms, state, lineupCard, lineScore, battingOrderPos, currentPitchers, winningPitcher, losingPitcher,
                lineupOrder[0], lineupOrder[1], benchOrder[0], benchOrder[1], bullpen[0], bullpen[1]};
        int pos = 0;
        for (int i = 0; i < parts.length; i++) {
            if (save) {
                System.arraycopy(parts[i], 0, data, pos, parts[i].length);
            } else {
                System.arraycopy(data, pos, parts[i], 0, parts[i].length);
            }
            pos += parts[i].length;
        }
        for (int row = 0; row < 40; row++) {
            pos = copyShorts(playerStats[row], 10, 29, data, pos, save);
        }
        for (int row = 0; row < 18; row++) {
            pos = copyShorts(pitcherRecords[row], 13, 22, data, pos, save);
        }
        copyShorts(teamRuns, 0, 2, data, pos, save);
    }

    // One unsigned byte per value, enough for the totals of a single match.
    private static int copyShorts(short[] values, int from, int to, byte[] data, int pos, boolean save) {
        for (int c = from; c < to; c++, pos++) {
            if (save) {
                data[pos] = (byte) values[c];
            } else {
                values[c] = (short) (data[pos] & 0xff);
            }
        }
        return pos;
    }

    /**
     * Runs after a day of games and on leaving the season screens, when the schedule and bracket
     * may already be dropped. Every record is written as it changes, so what is left is to
     * compact the store, as finishMatch does after each match.
     */
    public static final void compactSaveStore(boolean flag) {
        rebuildSaveStore();
    }

    /**
     * A new playoff starts its stats from zero. tickPlayoffStatsSetup adds the stamina values onto
     * record 11 and addStatsToBlock adds onto the stored totals, so last season's would carry over.
     */
    public static final void clearPlayoffStats() {
        writeRecord(gameMode == 3 ? 14 : 11, new byte[4816], 4816);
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
    public static final void storeChecksums() {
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
    public static final void stepCreateSaveStore(boolean erasing) {
        RecordStore store = null;
        // animTick counts created records. In a store that starts empty the ids come out 1..15 in
        // call order, so each case sets the size of that record id.
        if (++animTick <= 15) {
            if (erasing) {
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
                    screenDrawn = false;
                }
                if (animTick == 15) {
                    storeChecksums();
                }
                return;
            } catch (Exception ex) {
                // A full store, or any other failure to add a record, leaves no store to save in.
                try {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore("GLBBSave");
                } catch (Exception ex2) {
                }
                saveStoreFailed = true;
                return;
            }
        }
        if (saveStoreFailed) {
            fillScreen(0);
            drawWrappedText(lookupString(3014677), 88, 104, 2, 1, true);

            // pressedKeys & ~prevKeys is the set of keys newly pressed this frame.
            if ((pressedKeys & ~prevKeys) != 0) {
                screenDrawn = false;
                screenState = 5;
                return;
            }
        } else {
            // Without erasing the screen moves on to state 5 at once, without waiting for a key.
            if (!erasing) {
                screenDrawn = false;
                screenState = 5;
                return;
            }
            drawBlinkingText("PRESS ANY KEY", 88, 169, false);
            if ((pressedKeys & ~prevKeys) != 0) {
                screenDrawn = false;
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
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("GLBBSave", false);
            for (int i = 0; i < 15; i++) {
                records[i] = store.getRecord(i + 1);
            }
            store.closeRecordStore();
            store = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            // without a whole copy the store is left as it is
            try {
                store.closeRecordStore();
            } catch (Exception ex2) {
            }
            return;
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
            store = RecordStore.openRecordStore("GLBBSave", true);
            for (int i = 0; i < 15; i++) {
                store.addRecord(records[i], 0, records[i].length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ok = 0;
            saveStoreFailed = true;
            ex.printStackTrace();
            try {
                store.closeRecordStore();
            } catch (Exception ex2) {
            }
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
    public static final void prepareStatsScreen(boolean pitching, boolean playoffs) {
        if (!screenDrawn) {
            beginScreen(0, 27);
            screenDrawn = true;
        }
        showMeter(180, 5, lookupString(3407872));

        switch (animTick++) {
            case 1:
            case 2:
                return;
            case 3:
                confirmed = pitching;
                // statBaseColumn is the first column id: 13 when confirmed and 18 otherwise. statRowCount is
                // passed to initSortOrder.
                if (confirmed) {
                    statMaxColumn[0] = 5;
                    statFirstColumn[0] = -1;
                    if (playoffs) {
                        statRowCount = 72;
                    } else {
                        statRowCount = 270;
                    }
                    statBaseColumn = 13;
                } else {
                    statMaxColumn[0] = 8;
                    statFirstColumn[0] = -1;
                    if (playoffs) {
                        statRowCount = 160;
                    } else {
                        statRowCount = 600;
                    }
                    statBaseColumn = 18;
                }
                // This is the largest row scroll for a 10-row window; for example, statRowCount 72
                // allows scrolling to at most 62.
                menuScores[0] = (short) (statRowCount - 10);
                statMinColumn[0] = statFirstColumn[0];
                return;
            case 4:
                initSortOrder(statRowCount);
                loadLeagueStats(playoffs);
                return;
            case 5:
                actionQueue[0] = 0;
                statRowScroll[0] = 0;
                screenDrawn = false;
                if (playoffs) {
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
     * statFirstColumn[0] is the leftmost of three visible columns, from statMinColumn[0] up to
     * statMaxColumn[0], and actionQueue[0] is the highlight within them (0..2). The selected column is
     * their sum, and -1 is the name column.
     */
    public static final void tickStatsScreen(boolean playoffs) {
        if (!screenDrawn) {
            beginScreen(1, 27);
            drawStatsScreen(playoffs);
            screenDrawn = true;
        }
        if ((pressedKeys & ~prevKeys & 0x80020) != 0) {
            if (actionQueue[0] == 0) {
                // Moving left shifts the highlight first and then the window.
                if (--statFirstColumn[0] < statMinColumn[0]) {
                    statFirstColumn[0] = statMinColumn[0];
                }
            } else {
                actionQueue[0]--;
            }
            screenDrawn = false;
            return;
        } else if ((pressedKeys & ~prevKeys & 0x100080) != 0) {
            // Moving right shifts the window first; once the window is at statMaxColumn the highlight
            // moves, up to slot 2.
            if (++statFirstColumn[0] > statMaxColumn[0]) {
                if (++actionQueue[0] >= 3) {
                    actionQueue[0] = 2;
                }
                statFirstColumn[0] = statMaxColumn[0];
            }
            screenDrawn = false;
            return;
        } else if ((pressedKeys & ~prevKeys & 0x40008) != 0) {
            // Rows scroll in steps of 5 within 0..menuScores[0].
            statRowScroll[0] -= 5;
            if (statRowScroll[0] < 0) {
                statRowScroll[0] = 0;
            }
            screenDrawn = false;
            return;
        } else if ((pressedKeys & ~prevKeys & 0x200200) != 0) {
            statRowScroll[0] += 5;
            if (statRowScroll[0] > menuScores[0]) {
                statRowScroll[0] = menuScores[0];
            }
            screenDrawn = false;
            return;
        } else if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
            if (statFirstColumn[0] + actionQueue[0] == -1) {
                if (confirmed) {
                    fillPitcherColumn(-1, statRowCount, true);
                } else {
                    fillBatterColumn(-1, statRowCount, true);
                }
            } else {
                // This is the same id drawStatColumns uses for the column title.
                int index = statBaseColumn + statFirstColumn[0] + actionQueue[0];
                // finishedFlag is true only while sorting confirmed column 15, the column drawn
                // with formatStat.
                if (confirmed && index == 15) {
                    finishedFlag = true;
                } else {
                    finishedFlag = false;
                }
                if (confirmed) {
                    fillPitcherColumn(index, statRowCount, false);
                } else {
                    fillBatterColumn(index, statRowCount, false);
                }
            }
            sortPairs(columnValues);
            finishedFlag = false;
            statRowScroll[0] = 0;
            screenDrawn = false;
            return;
        }else if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
            seasonBattingStats = null;
            seasonPitchingStats = null;
            columnValues = null;
            sortOrder = null;
            battingAverages = null;
            seasonBattingStats = null;
            seasonPitchingStats = null;
            menuCursor[0] = 0;
            screenDrawn = false;
            setScreen(3, 41, -1);
        }
    }

    public static final void drawStatsScreen(boolean playoffs) {
        drawListBackground(2, 67, 172, 11, 10);
        drawScrollArrows(88, 52, 181, 0, 0, false);

        for (int i = 0; i <= 3; i++) {
            paintGraphics.drawLine(78 + 24 * i, 67, 78 + 24 * i, 177);
        }
        // The right arrow shows while the highlight can still move right, and the left arrow while
        // the window is not at its leftmost.
        if (actionQueue[0] != 2) {
            fillTriangle(paintGraphics, 168, 47, 172, 51, 168, 55);
        }
        if (statFirstColumn[0] != statMinColumn[0]) {
            fillTriangle(paintGraphics, 106, 47, 106, 55, 102, 51);
        }
        drawText(lookupString(3801105), 39, 58, 2, 1, paintGraphics);
        drawText(lookupString(3801106), 90, 58, 2, 1, paintGraphics);
        drawText(lookupString(3735613), 137, 47, 2, 1, paintGraphics);

        String names = "";
        String values = "";
        String extras = "";

        // sortOrder entries are group × divisor + index, with 9 per group when confirmed and 20
        // otherwise. For example, 47 with divisor 20 is group 2, index 7.
        int divisor = 20;
        int offset = 0;
        if (confirmed) {
            divisor = 9;
            offset = 11;
        }

        for (int i = 0; i < 10; i++) {
            names = new StringBuffer().append(names).append(i + statRowScroll[0] + 1).append(".|").toString();

            int base = 3866654;
            int group;
            if (playoffs) {
                group = playoffTeams[sortOrder[i + statRowScroll[0]] / divisor];
            } else {
                group = sortOrder[i + statRowScroll[0]] / divisor;
            }
            int extra = base + group;

            // The string id carries group + 78 in its upper 16 bits and offset plus the index in
            // its lower bits.
            values = new StringBuffer().append(values).append(lookupString(offset + sortOrder[i + statRowScroll[0]] % divisor % 20 + (group + 78 << 16))).append("|")
                    .toString();

            extras = new StringBuffer().append(extras).append(lookupString(extra)).append("|").toString();
        }

        drawText(names, 3, 69, 2, 0, paintGraphics);
        drawText(values, 22, 69, 2, 0, paintGraphics);
        drawText(extras, 81, 69, 2, 0, paintGraphics);

        drawStatColumns(105, 58);
    }

    /**
     * Draws three columns at a 24-pixel pitch, starting from statFirstColumn[0]. The highlighted
     * column gets "^" before its title.
     */
    public static final void drawStatColumns(int x, int y) {
        int row = statFirstColumn[0];

        for (int r = 0; r < 3; r++) {
            int id = statBaseColumn + row;
            String marker;
            if (row == statFirstColumn[0] + actionQueue[0]) {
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
            drawText(title, x + r * 24 + 12 - 2, y, 2, 1, paintGraphics);
            String line = "";

            for (int c = 0; c < 10; c++) {
                String cell;
                if (row == -1) {
                    if (confirmed) {
                        // A 9-per-group entry maps to seasonBattingStats row 20 × group + 11 + index. For
                        // example, 12 → group 1, index 3 → row 34.
                        int index = 20 * (sortOrder[c + statRowScroll[0]] / 9);
                        int sub = 11 + sortOrder[c + statRowScroll[0]] % 9;
                        cell = new StringBuffer().append(line).append(seasonBattingStats[index + sub][0]).toString();
                    } else {
                        cell = new StringBuffer().append(line).append(formatAverage(sortOrder[c + statRowScroll[0]])).toString();
                    }
                } else if (confirmed) {
                    if (id == 15) {
                        cell = new StringBuffer().append(line).append(formatStat(seasonPitchingStats[sortOrder[c + statRowScroll[0]]][row], true)).toString();
                    } else {
                        cell = new StringBuffer().append(line).append(seasonPitchingStats[sortOrder[c + statRowScroll[0]]][row]).toString();
                    }
                } else {
                    cell = new StringBuffer().append(line).append(seasonBattingStats[sortOrder[c + statRowScroll[0]]][row]).toString();
                }
                line = new StringBuffer().append(cell).append("|").toString();
            }

            drawText(line, x + r * 24, y + 11, 2, 0, paintGraphics);
            row++;
        }
    }



    /**
     * Side effect: when all 15 pairings of the round are flagged, currentDay advances before
     * true is returned.
     */
    public static final boolean advanceSeasonDay()
    {
        for (byte b = 0; b < 15; b++)
            if (seasonSchedule[currentDay][b][2] != 1)
                return false;

        currentDay++;
        return true;
    }

    /**
     * False means some table still has an unplayed game at seriesGame. True means the round
     * was consumed, whether or not the stage also ended.
     */
    public static final boolean advancePlayoffDay()
    {
        for (byte b = 0; b < playoffBracket[playoffRound].length; b++)
            if (playoffBracket[playoffRound][b][seriesGame][2] != 1)
                return false;

        currentDay++;
        seriesGame++;
        // Only when every table of the current stage has a side at the win threshold are the
        // winners carried forward; otherwise the round counters still advance and true is
        // returned.
        if (allSeriesDecided())
        {
            seriesGame = 0;
            byte winThreshold;
            if (playoffRound > 0)
                winThreshold = 4;
            else
                winThreshold = 3;
            byte seriesWinners[] = new byte[2];
            // Winners of each pair of tables meet at one table of the next stage
            for (byte series = 0; series < playoffBracket[playoffRound].length; series += 2)
            {
                // A table whose first side reaches the threshold sends the participant stored at
                // [0][0] forward; any other table sends [0][1].
                for (byte inPair = 0; inPair < 2; inPair++)
                    if (seriesWins(playoffBracket[playoffRound][series + inPair], 0) >= winThreshold)
                        seriesWinners[inPair] = playoffBracket[playoffRound][series + inPair][0][0];
                    else
                        seriesWinners[inPair] = playoffBracket[playoffRound][series + inPair][0][1];

                byte nextSeries = (byte)(series >> 1);
                // Next-stage table series >> 1 receives the winners of tables series and series + 1. Its 7
                // games alternate sides as 0,0,1,1,1,0,0, so games 2 to 4 swap columns.
                for (byte game = 0; game < playoffBracket[playoffRound + 1][nextSeries].length; game = (byte)(game + 1))
                    if (game >= 2 && game <= 4)
                    {
                        playoffBracket[playoffRound + 1][nextSeries][game][0] = seriesWinners[1];
                        playoffBracket[playoffRound + 1][nextSeries][game][1] = seriesWinners[0];
                    } else
                    {
                        playoffBracket[playoffRound + 1][nextSeries][game][0] = seriesWinners[0];
                        playoffBracket[playoffRound + 1][nextSeries][game][1] = seriesWinners[1];
                    }

            }

            playoffRound++;
            saveBracket();
            return true;
        }
        return true;
    }

    /**
     * The match is exact: a count above the threshold does not qualify here, while advancePlayoffDay
     * uses >=.
     */
    public static final boolean isSeriesDecided(byte warTable[][])
    {
        byte winThreshold;
        if (playoffRound > 0)
            winThreshold = 4;
        else
            winThreshold = 3;
        if (seriesWins(warTable, 0) == winThreshold || seriesWins(warTable, 1) == winThreshold)
            return true;
        return false;
    }

    public static final boolean allSeriesDecided()
    {
        for (byte b = 0; b < playoffBracket[playoffRound].length; b++)
            if (!isSeriesDecided(playoffBracket[playoffRound][b]))
                return false;

        // Side effect: once the final stage (index 2) is decided, the index moves to 3 and false
        // is returned. advancePlayoffDay then never builds playoffBracket[3], which does not exist, and an
        // index above 2 is what marks the tournament as finished.
        if (playoffRound == 2)
        {
            playoffRound++;
            return false;
        } else
        {
            return true;
        }
    }

    public static final void recordGameResult()
    {
        // Modes 2 and up record into the tournament tables and lower modes into the league
        // schedule; each is allocated on first use.
        if (gameMode >= 2)
        {
            if (playoffBracket == null)
                loadPlayoffBracket();
            // Column [3] receives the value for the column-[0] participant and column [4] the
            // value for column [1]. The byte casts wrap any value above 127.
            playoffBracket[playoffRound][matchSeries][seriesGame][3] = (byte)teamRuns[awaySide];
            playoffBracket[playoffRound][matchSeries][seriesGame][4] = (byte)teamRuns[homeSide];
            // Flag [2] = 1 marks the pairing as played; advanceSeasonDay, advancePlayoffDay and hasPlayedToday
            // test exactly this value.
            playoffBracket[playoffRound][matchSeries][seriesGame][2] = 1;
        } else
        {
            if (seasonSchedule == null)
                loadSeasonSchedule();
            seasonSchedule[currentDay][matchSlot][3] = (byte)teamRuns[awaySide];
            seasonSchedule[currentDay][matchSlot][4] = (byte)teamRuns[homeSide];
            seasonSchedule[currentDay][matchSlot][2] = 1;
        }
    }

    public static final void openSeasonOptions()
    {
        byte rosterSize = 3;
        if (gameMode == 3)
        {
            rosterSize = 2;
            statusText = lookupString(3735608);
        } else
        {
            statusText = lookupString(3735553);
        }
        menuRowLabels = new String[rosterSize];
        optionLabels = new String[rosterSize][];
        menuSelections = new byte[rosterSize];
        loadMenuLabels(0, 3080193, 3080194, 3080197);
        loadMenuLabels(1, 3342344, 3342345, 3342348);
        if (gameMode != 3)
        {
            loadMenuLabels(2, 3735557, 3735558, 3735559);
            // 58 is the two-round schedule length, so it preselects the second option.
            if (seasonDays == 58)
                menuSelections[2] = 1;
        }
        menuSelections[0] = (byte)difficultyLevel;
        presetInningsOption(1);
        menuCursor[0] = 0;
        animTick = 0;
        screenDrawn = false;
        screenState = 18;
    }

    public static final void tickSeasonOptions()
    {
        beginScreen(0x10001, 27);
        drawChoiceMenu(18, 104, 140, 12, true, true, null);
        adjustOptionValue();
        if ((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            playSound(5, false);
            if (gameMode != 3)
                seasonDays = Integer.parseInt(optionLabels[2][menuSelections[2]]);
            difficultyLevel = menuSelections[0];
            // Values outside 0 to 3 leave fieldingAssist unchanged.
            switch (difficultyLevel)
            {
            case 0: // '\0'
                fieldingAssist = 1;
                break;

            case 1: // '\001'
            case 2: // '\002'
                fieldingAssist = 0;
                break;

            case 3: // '\003'
                fieldingAssist = 2;
                break;
            }
            // Only the first character is parsed, so the roster label must start with a single
            // digit.
            inningsPerGame = Integer.parseInt(optionLabels[1][menuSelections[1]].substring(0, 1));
            screenDrawn = false;
            screenState = 19;
        } else
        if ((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            releaseSeasonData(true);
            setScreen(2, 1, -1);
        }
    }

    public static final void openSingleTeamSelect()
    {
        initTeamSelect();
        screenState = 20;
    }

    public static final void tickSeasonTeamPicker()
    {
        updateTeamSelect();
    }

    public static final void startSeasonSetup()
    {
        animTick = -2;
        screenState = 22;
    }

    // Shuffles the first len entries in place
    public static final void shuffleBytes(byte buf[], int len)
    {
        for (int i = 0; i < len; i++)
        {
            // nextInt() % (i + 1) lies in -i..i; Math.abs folds it to 0..i, so each entry swaps
            // with itself or an earlier one. len must not exceed buf.length.
            int idx = Math.abs(random.nextInt() % (i + 1));
            byte temp = buf[i];
            buf[i] = buf[idx];
            buf[idx] = temp;
        }

    }

    public static final void shuffleShorts(short buf[], int len)
    {
        for (int i = 0; i < len; i++)
        {
            int idx = Math.abs(random.nextInt() % (i + 1));
            short temp = buf[i];
            buf[i] = buf[idx];
            buf[idx] = temp;
        }

    }

    public static final void tickSeasonSetup()
    {
        paintGraphics.setClip(0, 0, 176, 208);
        paintDirectGraphics.drawPixels(menuBackdropPixels, false, 0, 176, 0, 0, 176, 208, 0, 4444);
        showMeter(104, 35, lookupString(3342363));
        if (animTick == -1)
        {
            pitchingRotation = (new byte[] {
                0, 1, 2, 3, 4
            });
            rotationSlots = new byte[30];
            // 18060 = 30 × 602 bytes, one block per team, filled at ticks 0 to 29.
            statBlockBuffer = new byte[18060];
        } else
        if (animTick >= 0)
            if (animTick < 30)
            {
                storeFullStamina(statBlockBuffer, animTick, animTick);
            } else
            {
                // Tick 31 does nothing, and tick 35 ends the sequence by moving to state 23. Each
                // step runs in its own frame, so the meter is redrawn between them.
                switch (animTick)
                {
                case 30: // '\036'
                    writeRecord(10, statBlockBuffer, statBlockBuffer.length);
                    break;

                case 32: // ' '
                    initStandingsRecord();
                    break;

                case 33: // '!'
                    // Rows are written for round * 29 + pick, so seasonDays must cover rounds
                    // × 29. The value 58 is 2 × 29, the two-round schedule.
                    seasonSchedule = new byte[seasonDays][15][5];
                    byte deck1[] = new byte[30];
                    byte deck2[] = new byte[15];
                    for (byte i = 0; i < 30; i++)
                        deck1[i] = i;

                    for (byte i = 0; i < 15; i++)
                        deck2[i] = i;

                    byte rounds = 1;
                    if (seasonDays == 58)
                        rounds = 2;
                    // Round-robin pairing: entry 0 stays fixed, the other 29 rotate each round
                    for (byte round = 0; round < rounds; round++)
                    {
                        shuffleBytes(deck1, 30);
                        shuffleBytes(deck2, 15);
                        for (byte pick = 0; pick < 29; pick++)
                        {
                            for (byte slot = 0; slot < 15; slot++)
                            {
                                // Worked example for pick 0: slot 0 pairs deck1[0] with deck1[29],
                                // slot 1 pairs deck1[1] with deck1[28], and slot 14 pairs
                                // deck1[14] with deck1[15], so all 30 entries appear once in the
                                // 15 slots. Over 29 picks every one of the 435 possible pairs
                                // occurs exactly once, and deck2 scatters those pairs across the
                                // 15 slot positions.
                                seasonSchedule[round * 29 + pick][deck2[slot]][0] = deck1[slot != 0 ? ((pick + slot) - 1) % 29 + 1 : 0];
                                seasonSchedule[round * 29 + pick][deck2[slot]][1] = deck1[(28 - slot + pick) % 29 + 1];
                            }

                        }

                    }

                    break;

                case 34: // '"'
                    resetSeasonProgress();
                    playerInPlayoffs = 0;
                    bestPitcher = -1;
                    bestBatter = -1;
                    saveHeader();
                    break;

                case 35: // '#'
                    saveSchedule();
                    statBlockBuffer = null;
                    screenState = 23;
                    break;
                }
            }
        animTick++;
    }

    private static void storeFullStamina(byte dst[], int dstSlot, int idx)
    {
        loadTeamRoster(false, idx, 0, false);
        int row = 0;
        // Each slot is a 602-byte block. For slot 0 the nine shorts go at offsets 280, 320, … 600,
        // so the last one ends exactly at byte 602, the block boundary.
        int pos = dstSlot * 602 + 242;
        for (int i = 0; i < 9; i++)
        {
            pos += 38;
            writeShort(dst, pos, pitcherRecords[row++][6] * 5);
            pos += 2;
        }

    }

    public static final void buildDefaultLineup()
    {
        lineupCard = new byte[18];
        for (byte i = 0; i < 9; i++)
        {
            lineupCard[i] = i;
            lineupCard[i + 9] = (byte)playerStats[i][10];
        }

        // Entries 8 and 17 are overwritten after the loop. In modes 1 and up, pitchingRotation and
        // rotationSlots must already be set.
        lineupCard[8] = 11;
        lineupCard[17] = 1;
        if (gameMode >= 1)
            lineupCard[8] += pitchingRotation[rotationSlots[userTeam]];
    }

    public static final void seedPlayoffBracket()
    {
        byte divisionLeaders[] = {
            -1, -1, -1, -1, -1, -1
        };
        clearPlayoffStats();
        if (gameMode == 3)
        {
            initSortOrder(30);
            shuffleShorts(sortOrder, 30);
        } else
        {
            sortStandings(2);
        }
        byte seeds[][] = {
            {
                -1, -1, -1, -1
            }, {
                -1, -1, -1, -1
            }
        };
        byte seedCounts[] = {
            0, 0
        };
        // Types 0 to 2 feed group 0 and types 3 to 5 feed group 1. Positions 0 to 2 take the first
        // entry seen of each type, and position 3 takes the first repeat. Any position with no
        // match stays -1.
        for (byte rank = 0; rank < 30; rank++)
            if (divisionLeaders[teamDivisions[sortOrder[rank]]] == -1)
            {
                divisionLeaders[teamDivisions[sortOrder[rank]]] = (byte)sortOrder[rank];
                if (teamDivisions[sortOrder[rank]] < 3)
                {
                    if (seeds[0][seedCounts[0]] == -1)
                    {
                        seeds[0][seedCounts[0]] = (byte)sortOrder[rank];
                        seedCounts[0]++;
                        // The cap keeps the index in range; position 3 is filled only by the
                        // repeat branch.
                        if (seedCounts[0] > 2)
                            seedCounts[0] = 2;
                    }
                } else
                if (seeds[1][seedCounts[1]] == -1)
                {
                    seeds[1][seedCounts[1]] = (byte)sortOrder[rank];
                    seedCounts[1]++;
                    if (seedCounts[1] > 2)
                        seedCounts[1] = 2;
                }
            } else
            if (teamDivisions[sortOrder[rank]] < 3)
            {
                if (seeds[0][3] == -1)
                    seeds[0][3] = (byte)sortOrder[rank];
            } else
            if (seeds[1][3] == -1)
                seeds[1][3] = (byte)sortOrder[rank];

        if (gameMode == 3)
            if (teamDivisions[userTeam] < 3)
                ensurePlayerSeeded(seeds[0]);
            else
                ensurePlayerSeeded(seeds[1]);
        createPlayoffBracket();
        for (int table = 0; table < playoffBracket[0].length; table++)
        {
            // Tables 0 and 1 draw from group 0 and tables 2 and 3 from group 1. Table 0 pairs
            // entries 0 and 3, and table 1 pairs entries 1 and 2.
            byte highSeed = seeds[table >> 1][table & 1];
            byte lowSeed = seeds[table >> 1][3 - (table & 1)];
            if (highSeed == userTeam || lowSeed == userTeam)
                playerInPlayoffs = 1;
            // Stage-0 games alternate columns as lowSeed,lowSeed,highSeed,highSeed,lowSeed.
            for (byte game = 0; game < playoffBracket[0][table].length; game = (byte)(game + 1))
                if (game < 2 || game == 4)
                {
                    playoffBracket[0][table][game][0] = lowSeed;
                    playoffBracket[0][table][game][1] = highSeed;
                } else
                {
                    playoffBracket[0][table][game][0] = highSeed;
                    playoffBracket[0][table][game][1] = lowSeed;
                }

        }

        saveBracket();
        loadPlayoffBracket();
        // playoffBracket is kept only when the screen state is 72; otherwise it is rebuilt later
        // through loadPlayoffBracket.
        if (screenState != 72)
            playoffBracket = null;
        itemLayout = null;
        sortOrder = null;
        columnValues = null;
    }

    public static final void ensurePlayerSeeded(byte seeds[])
    {
        boolean seeded = false;
        for (int i = 0; i < seeds.length; i++)
            if (seeds[i] == userTeam)
            {
                seeded = true;
                break;
            }

        if (!seeded)
            seeds[Math.abs(random.nextInt() & 3)] = (byte)userTeam;
    }

    public static final void createPlayoffBracket()
    {
        // Each stage holds tables × games × 5 bytes: two participants, a played flag and two
        // values. Stage 0 plays 5 games per table (win threshold 3); stages 1 and 2 play 7
        // (threshold 4).
        playoffBracket = new byte[3][][][];
        playoffBracket[0] = new byte[4][5][5];
        playoffBracket[1] = new byte[2][7][5];
        playoffBracket[2] = new byte[1][7][5];
    }

    public static final void openSeasonHub()
    {
        loadHeader();
        sideTeams[1] = 0;
        if (gameMode != 3)
        {
            statusText = lookupString(3735564);
            loadSeasonSchedule();
        } else
        {
            statusText = lookupString(3735607);
        }
        byte i = 0;
        byte menuIdx = 0;
        if (currentDay < seasonDays)
        {
            byte offset = 0;
            // After the player's pairing for this round has been played, the first action is
            // dropped and labels shift by one. tickSeasonHub adds the same one back.
            if (hasPlayedToday())
            {
                menuRowLabels = new String[5];
                offset = 1;
            } else
            {
                menuRowLabels = new String[6];
                if (hasSaveSlot(9))
                {
                    menuRowLabels[0] = lookupString(3735565);
                    i = 1;
                }
            }
            for (; i < menuRowLabels.length; i++)
                menuRowLabels[i] = lookupString(3735566 + i + offset);

        } else
        {
            menuIdx = 0;
            byte totalCount;
            if (gameMode == 3)
                totalCount = 6;
            else
                totalCount = 9;
            playoffGamePlayed = 0;
            if (gameMode >= 2)
            {
                playerInPlayoffs = 0;
                loadPlayoffBracket();
                if (playoffRound <= 2)
                {
                    collectPendingSeries();
                    for (byte pending = 0; pending < batterCount; pending++)
                    {
                        if (playoffBracket[playoffRound][pendingSeries[pending]][0][0] != userTeam && playoffBracket[playoffRound][pendingSeries[pending]][0][1] != userTeam)
                            continue;
                        if (playoffBracket[playoffRound][pendingSeries[pending]][seriesGame][2] == 1)
                            playoffGamePlayed = 1;
                        playerInPlayoffs = 1;
                        break;
                    }

                }
            }
            // Past the final, the first three actions are hidden from the menu.
            if (playoffRound > 2)
            {
                menuRowLabels = new String[totalCount - 3];
            } else
            {
                byte offset = 0;
                int maxIdx = 3;
                if (playerInPlayoffs != 0)
                {
                    if (gameMode >= 2 && playoffGamePlayed == 1)
                    {
                        menuRowLabels = new String[totalCount - 1];
                        offset = 1;
                        maxIdx = 2;
                    } else
                    {
                        menuRowLabels = new String[totalCount];
                        byte sizeKey = 9;
                        if (gameMode == 3)
                            sizeKey = 15;
                        if (hasSaveSlot(sizeKey))
                        {
                            menuRowLabels[menuIdx++] = lookupString(3735565);
                            i = 1;
                        }
                    }
                    for (; i < maxIdx; i++)
                        menuRowLabels[menuIdx++] = lookupString(3735566 + i + offset);

                } else
                {
                    menuRowLabels = new String[totalCount - 2];
                    menuRowLabels[menuIdx++] = lookupString(3735567);
                }
            }
            menuRowLabels[menuIdx++] = (new StringBuffer()).append(lookupString(3735593)).append(" ").append(lookupString(3735594)).toString();
            menuRowLabels[menuIdx++] = lookupString(3735597);
            menuRowLabels[menuIdx++] = lookupString(3735571);
            if (gameMode != 3)
            {
                menuRowLabels[menuIdx++] = lookupString(3735595);
                menuRowLabels[menuIdx++] = (new StringBuffer()).append(lookupString(3735592)).append(" ").append(lookupString(3735570)).toString();
                menuRowLabels[menuIdx] = lookupString(3735596);
                if (gameMode != 2)
                {
                    // In modes below 2, the end of the league deals the tournament tables and
                    // leaves this menu for state 60.
                    seedPlayoffBracket();
                    playoffBracket = null;
                    screenDrawn = false;
                    animTick = -2;
                    screenState = 60;
                    return;
                }
                loadPlayoffBracket();
            }
        }
        if (gameMode >= 2 && playoffBracket == null)
            loadPlayoffBracket();
        menuCursor[0] = 0;
        screenDrawn = false;
        screenState = 24;
    }

    public static final void tickPlayoffStatsSetup()
    {
        paintGraphics.setClip(0, 0, 176, 208);
        paintDirectGraphics.drawPixels(menuBackdropPixels, false, 0, 176, 0, 0, 176, 208, 0, 4444);
        showMeter(104, 8, lookupString(3342363));
        System.gc();
        if (animTick >= 0)
        {
            // Tick 0 reads record 11 and also stores team 0's full stamina. Ticks 1 to 7 store the teams in
            // playoffTeams, tick 8 writes the record back, and tick 9 frees the buffer.
            if (animTick == 0)
                statBlockBuffer = readRecord(11);
            else
            if (animTick == 8)
            {
                writeRecord(11, statBlockBuffer, statBlockBuffer.length);
                // The early return skips the shared increment below, so this keeps the tick
                // sequence moving.
                animTick++;
                return;
            } else
            if (animTick == 9)
            {
                statBlockBuffer = null;
                screenState = 44;
                return;
            }
            storeFullStamina(statBlockBuffer, animTick, playoffTeams[animTick]);
        }
        animTick++;
    }

    /**
     * True only if userTeam's pairing in the current round is already flagged as played.
     */
    public static final boolean hasPlayedToday()
    {
        for (byte i = 0; i < 15; i++)
            if (seasonSchedule[currentDay][i][2] == 1 && (seasonSchedule[currentDay][i][0] == userTeam || seasonSchedule[currentDay][i][1] == userTeam))
                return true;

        return false;
    }

    public static final void tickSeasonHub()
    {
        beginScreen(0x10001, 27);
        drawChoiceMenu(18, 104, 140, 12, false, true, null);
        moveMenuCursor(786472, 3146368);
        if ((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            playSound(5, false);
            if (gameMode == 1)
            {
                int choice = menuCursor[0];
                if (hasPlayedToday())
                    choice++;
                switch (choice)
                {
                case 0: // '\0'
                    screenState = 34;
                    break;

                case 1: // '\001'
                    screenState = 42;
                    break;

                case 2: // '\002'
                    screenState = 62;
                    break;

                case 3: // '\003'
                    screenState = 36;
                    break;

                case 4: // '\004'
                    screenState = 38;
                    break;

                case 5: // '\005'
                    screenState = 40;
                    break;
                }
            } else
            {
                // Map the visible entry back to its action, skipping hidden entries
                int choice = menuCursor[0];
                if (gameMode >= 2)
                    if (playoffRound > 2)
                        choice += 3;
                    else
                    if (playerInPlayoffs == 0)
                    {
                        // Worked example: with playerInPlayoffs 0 only the entry for action 1 is visible
                        // before the shared tail. Cursor 0 maps to action 1, and cursor 1 maps to
                        // 2, then to 3, skipping the hidden action 2.
                        choice++;
                        if (choice >= 2)
                            choice++;
                    } else
                    if (playoffGamePlayed == 1)
                        choice++;
                switch (choice)
                {
                case 0: // '\0'
                    screenState = 34;
                    break;

                case 1: // '\001'
                    screenState = 42;
                    break;

                case 2: // '\002'
                    screenState = 62;
                    break;

                case 3: // '\003'
                    screenState = 50;
                    break;

                case 4: // '\004'
                    screenState = 52;
                    break;

                case 5: // '\005'
                    screenState = 40;
                    break;

                case 6: // '\006'
                    screenState = 46;
                    break;

                case 7: // '\007'
                    screenState = 38;
                    break;

                case 8: // '\b'
                    screenState = 36;
                    break;
                }
            }
        } else
        if ((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            releaseSeasonData(true);
            setScreen(2, 1, -1);
        }
    }

    public static final void preparePlayerGame()
    {
        statusText = lookupString(3735591);
        sideTeams[0] = (byte)userTeam;
        byte b = 0;
        if (gameMode == 1)
        {
            do
            {
                // If userTeam has no pairing, b stops at 15 and sideTeams[1] keeps its previous value.
                if (b >= 15)
                    break;
                if (seasonSchedule[currentDay][b][0] == userTeam)
                {
                    sideTeams[1] = seasonSchedule[currentDay][b][1];
                    isOffense = true;
                    homeSide = 1;
                    break;
                }
                if (seasonSchedule[currentDay][b][1] == userTeam)
                {
                    sideTeams[1] = seasonSchedule[currentDay][b][0];
                    isOffense = false;
                    homeSide = 0;
                    break;
                }
                b++;
            } while (true);
        } else
        {
            collectPendingSeries();
            finalClinchMask = 0;
            // Set only in the final stage; earlier stages leave it 0.
            if (playoffRound == 2)
                finalClinchMask = finalClinchFlags(playoffBracket[2][0]);
            for (b = 0; b < batterCount; b++)
            {
                if (playoffBracket[playoffRound][pendingSeries[b]][seriesGame][0] == userTeam)
                {
                    sideTeams[1] = playoffBracket[playoffRound][pendingSeries[b]][seriesGame][1];
                    isOffense = true;
                    homeSide = 1;
                    break;
                }
                if (playoffBracket[playoffRound][pendingSeries[b]][seriesGame][1] == userTeam)
                {
                    sideTeams[1] = playoffBracket[playoffRound][pendingSeries[b]][seriesGame][0];
                    isOffense = false;
                    homeSide = 0;
                    break;
                }
            }

            matchSeries = pendingSeries[b];
        }
        sideUniforms[0] = teamUniforms[userTeam];
        sideUniforms[1] = teamUniforms[sideTeams[1]];
        // Whichever participant sits in column [1] of the pairing gets one added to its offset.
        // When homeSide is 0, that participant is userTeam.
        if (homeSide == 0)
            sideUniforms[0]++;
        else
            sideUniforms[1]++;
        matchSlot = b;
        // awaySide is always the opposite of homeSide. Together with preparePlayerGame's sideTeams setup,
        // sideTeams[awaySide] is always the participant in column [0] of the pairing, and
        // sideTeams[homeSide] is the one in column [1].
        awaySide = homeSide != 1 ? 1 : 0;
        fieldingSide = homeSide;
        battingSide = awaySide;
        screenDrawn = false;
        screenState = 35;
    }

    /**
     * Bit 1 is set when the count for userTeam's column is 3, and bit 2 when the other column's
     * count is 3, one below the final-stage threshold of 4. Example: both at 3 gives 3.
     */
    public static final int finalClinchFlags(byte finalSeries[][])
    {
        int clinched = 0;
        if (finalSeries[0][1] == userTeam)
        {
            if (seriesWins(finalSeries, 1) == 3)
                clinched = 1;
            if (seriesWins(finalSeries, 0) == 3)
                clinched |= 2;
        } else
        {
            if (seriesWins(finalSeries, 0) == 3)
                clinched = 1;
            if (seriesWins(finalSeries, 1) == 3)
                clinched |= 2;
        }
        return clinched;
    }

    public static final void tickMatchupScreen()
    {
        if (!screenDrawn)
        {
            beginScreen(0x10001, 27);
            drawWrappedText((new StringBuffer()).append(lookupString(3866624 + sideTeams[awaySide])).append("|VS|").append(lookupString(3866624 + sideTeams[homeSide])).toString(), 88, 104, 2, 1, true);
            screenDrawn = true;
        }
        if ((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            releaseSeasonData(false);
            animTick = 0;
            setSkyColors(-1);
            // Modes 1 and 2 check save slot 9 and mode 3 checks slot 15; a match picks state 13,
            // otherwise 12.
            if ((gameMode != 1 && gameMode != 2 || !hasSaveSlot(9)) && (gameMode != 3 || !hasSaveSlot(15)))
                screenState = 12;
            else
                screenState = 13;
        } else
        if ((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            screenDrawn = false;
            menuCursor[0] = 0;
            screenState = 23;
        }
    }

    public static final void openTeamMenu()
    {
        menuRowLabels = new String[2];
        statusText = lookupString(3735576);
        for (byte b = 0; b < menuRowLabels.length; b++)
            menuRowLabels[b] = lookupString(3735577 + b);

        menuCursor[0] = 0;
        screenDrawn = false;
        screenState = 63;
    }

    public static final void tickTeamMenu()
    {
        beginScreen(0x10001, 27);
        drawChoiceMenu(18, 104, 140, 12, false, true, null);
        moveMenuCursor(786472, 3146368);
        if ((pressedKeys & ~prevKeys & 0x410040) != 0)
        {
            playSound(5, false);
            sideTeams[0] = (byte)userTeam;
            if (menuCursor[0] == 0)
                screenState = 64;
            else
                screenState = 66;
        } else
        if ((pressedKeys & ~prevKeys & 0x8000) != 0)
        {
            playSound(6, false);
            screenDrawn = false;
            menuCursor[0] = 0;
            screenState = 23;
        }
    }

    public static final void openLineupEditor(boolean editRotation)
    {
        // True is passed only when neither benchOrder nor bullpen is loaded yet.
        loadMatchRosters(benchOrder == null && bullpen == null);
        if (lineupCard == null)
            buildDefaultLineup();
        statusText = lookupString(3735576);
        resetInputState();
        // The rotation editor lists 5 and 4 with state 67; the lineup editor lists 9 and 3 with state 65.
        if (editRotation)
        {
            listItemCount[0] = 5;
            listItemCount[1] = 4;
            screenState = 67;
        } else
        {
            listItemCount[0] = 9;
            listItemCount[1] = 3;
            screenState = 65;
        }
    }
    public static byte playoffGamePlayed;
    public static byte pendingSeries[] = new byte[4];
    public static int animTiming;
    public static byte batterFlags2[];



	public static final void handleLineupInput(boolean rotationMode) {
		if (!screenDrawn) {
			if (gameMode != 0) {
				beginScreen(1, 0x1b);
			} else {
				beginScreen(131073, 0x1b);
			}

			if (rotationMode) {
				drawPlayerCard(17, 93, 140, Math.max(
						drawPlayerList(4, 53, 80, pitchingRotation, "ROTATION", true),
						drawSubstituteList(92, 53, 80, getUnassignedPlayers(), 11)), true);
			} else {
				drawPlayerCard(28, 106, 120, Math.max(
						drawPlayerList(4, 58, 80, lineupCard, "LINEUP", false),
						drawSubstituteList(92, 58, 80, benchOrder[0], 0)), false);
			}

			drawActionLabel(0xb3);
			screenDrawn = true;
		}

		handleCursorMove(rotationMode);
		// Only keys newly pressed this frame count (down now, not down last frame), so holding a
		// key fires once.
		if ((pressedKeys & ~prevKeys & 4259904) != 0) {
			byte[] unassigned = null;
			if (rotationMode) {
				unassigned = getUnassignedPlayers();
			}

			if (activeColumn == 1) {
				if (rotationMode) {
					// Rotation swap: the chosen unassigned player takes the marked rotation slot;
					// the slot's former occupant is written into the freshly built array only.
					byte incoming = unassigned[menuCursor[1]];
					unassigned[menuCursor[1]] = pitchingRotation[markedRow];
					pitchingRotation[markedRow] = incoming;
					int slot;
					// If the active side has a lineup entry for this role, it is pointed at the
					// incoming pitcher; pitcher ids are offset by 11 into the shared name table.
					if ((slot = findLineupSlotByPosition(1, fieldingSide)) >= 0) {
						lineupOrder[0][slot] = (byte) (11 + incoming);
						lineupCard[slot] = lineupOrder[0][slot];
					}
				} else {
					// lineupCard[9 + slot] holds the position of batting slot slot. If the
					// outgoing player's stat 10 is 0 and either player's is 1, the position
					// becomes 1; if the outgoing one's is not 0 and either is 1, it becomes 0;
					// otherwise it is kept.
					boolean status2 = false;
					boolean status = false;
					if (playerStats[lineupCard[markedRow]][10] == 1) {
						status2 = true;
					} else if (playerStats[lineupCard[markedRow]][10] == 0) {
						status = true;
					}

					byte incoming = benchOrder[0][menuCursor[1]];
					if (playerStats[incoming][10] == 1) {
						status2 = true;
					}

					benchOrder[0][menuCursor[1]] = lineupCard[markedRow];
					lineupCard[markedRow] = incoming;
					if (status) {
						if (status2) {
							lineupCard[9 + markedRow] = 1;
						}
					} else if (status2) {
						lineupCard[markedRow + 9] = 0;
					}
				}

				// After a substitution the substitute column returns to its top and the lineup
				// cursor jumps to the marked slot. The scroll moves only if that slot lies outside
				// the three visible rows: slot 7 of 9 with scroll 0 gives scroll min(7, 6) = 6 and
				// window row 1.
				menuScores[1] = 0;
				actionQueue[1] = 0;
				menuCursor[1] = 0;
				menuCursor[0] = markedRow;
				if (markedRow < menuScores[0] || markedRow >= menuScores[0]
						+ Math.min(listItemCount[0], 3)) {
					menuScores[0] = (short) Math.min(markedRow,
							listItemCount[0] - 3);
				}

				actionQueue[0] = (byte) (menuCursor[0] - menuScores[0]);
				markedRow = -1;
				activeColumn = 0;
			} else {
				// The first press marks the cursor row; a second press in the same column swaps
				// the marked row with the cursor row. Swapping a row with itself just clears the
				// mark.
				if (markedRow != -1) {
					if (rotationMode) {
						byte swapped = pitchingRotation[markedRow];
						pitchingRotation[markedRow] = pitchingRotation[menuCursor[0]];
						pitchingRotation[menuCursor[0]] = swapped;
					} else {
						byte swapped = lineupCard[markedRow];
						lineupCard[markedRow] = lineupCard[menuCursor[0]];
						lineupCard[menuCursor[0]] = swapped;
						// Positions at offset 9 swap along with the players, so each player keeps
						// his position.
						byte swappedPosition = lineupCard[markedRow + 9];
						lineupCard[markedRow + 9] = lineupCard[menuCursor[0] + 9];
						lineupCard[menuCursor[0] + 9] = swappedPosition;
					}

					markedRow = -1;
				} else {
					markedRow = menuCursor[0];
				}
			}

			screenDrawn = false;
		} else if (gameMode != 0
				&& (pressedKeys & ~prevKeys & 32768) != 0) {
			playSound(6, false);
			saveHeader();
			screenDrawn = false;
			menuCursor[0] = 0;
			screenState = 62;
		} else {
			if ((pressedKeys & ~prevKeys & 32768) != 0) {
				playSound(6, false);
				setScreen(screenGroup, 69, -1);
			}

		}
	}

	// Collects the indices 0-8 that are not among the first five rotation slots.
	public static final byte[] getUnassignedPlayers() {
		// Assumes the first five rotation entries are distinct values 0-8. Then exactly four
		// indices remain; duplicates or out-of-range values leave more than four and overflow this
		// array.
		byte[] unassigned = new byte[4];
		int count = 0;

		for (int player = 0; player < 9; ++player) {
			int slot;
			for (slot = 0; slot < 5 && pitchingRotation[slot] != player; ++slot) {
			}

			if (slot >= 5) {
				unassigned[count++] = (byte) player;
			}
		}

		return unassigned;
	}

	public static final void handleCursorMove(boolean rotationMode) {
		// Per column, actionQueue is the row inside the three-row window, menuScores the window's
		// first entry and menuCursor the absolute entry. The window scrolls only when the row
		// would leave it, and never above entry 0.
		if ((pressedKeys & ~prevKeys & 262152) != 0) {
			if (--actionQueue[activeColumn] < 0) {
				if (menuCursor[activeColumn] > 0) {
					--menuScores[activeColumn];
				}

				actionQueue[activeColumn] = 0;
			}

			if (--menuCursor[activeColumn] < 0) {
				menuCursor[activeColumn] = 0;
			}

			screenDrawn = false;
		} else if ((pressedKeys & ~prevKeys & 2097664) != 0) {
			// Example with 9 entries: at window row 2 and scroll 0, moving down gives scroll 1,
			// row 2 and cursor 3. With fewer than 3 entries the window never scrolls.
			int visible = Math.min(listItemCount[activeColumn], 3);
			if (++actionQueue[activeColumn] >= visible) {
				if (menuScores[activeColumn] < listItemCount[activeColumn] - visible) {
					++menuScores[activeColumn];
				}

				--actionQueue[activeColumn];
			}

			if (++menuCursor[activeColumn] >= listItemCount[activeColumn]) {
				--menuCursor[activeColumn];
			}

			screenDrawn = false;
		} else if ((pressedKeys & ~prevKeys & 1573024) != 0 && markedRow != -1) {
			boolean canSwitch = true;
			if (!rotationMode) {
				canSwitch = playerStats[lineupCard[markedRow]][10] != 1;
			}

			if (canSwitch) {
				if (activeColumn == 0) {
					activeColumn = 1;
				} else {activeColumn = 0;}

				screenDrawn = false;
			}

		}
	}

	public static final int drawPlayerList(int x,
			int y,
			int width,
			byte[] playerLookup,
			String title,
			boolean showNames) {
		String nameText = "";
		String markText = "";
		String numberText = "";
		int selectedId = -1;
		int count = 1;
		if (playerLookup != null) {
			if ((count = playerLookup.length) > 3) {
				count = 3;
			}

			// Shows at most three rows from the scroll offset. Row texts are joined with '|' so
			// each becomes its own line.
			for (int row = menuScores[0]; row < menuScores[0] + count; ++row) {
				numberText = numberText + (row + 1) + ".|";
				if (showNames) {
					if (gameState != 32
							|| currentPitchers[0] != -1) {
						String playerName = playerNames[11 + playerLookup[row]];
						nameText = nameText + playerName;
						markText = markText + "P" + '|';
						if (menuCursor[0] == row) {
							selectedId = 11 + playerLookup[row];
						}
					}
				} else {
					String stat;
					if (gameState == 31) {
						stat = markText + positionName(lineupCard[battingOrderPos[0] + 9]);
					} else if (gameState == 33) {
						stat = markText + '(' + findRunnerForPlayer(playerLookup[row]).lastBase + 'B' + ')';
					} else {
						stat = markText + positionName(playerLookup[row + 9]);
					}

					markText = stat + '|';
					String playerName = playerNames[playerLookup[row]];
					nameText = nameText + playerName;
					if (menuCursor[0] == row) {
						selectedId = playerLookup[row];
					}
				}

				nameText = nameText + '|';
			}
		} else {
			nameText = lookupString(3407876);
		}

		// Rows are 11 px high; a null list still gets one row for its message.
		drawDialogBox(x, y, width, 11 * count + 3, 13466, 0, false, 0, true, null);
		if (activeColumn == 0) {
			drawSelectionBar(x + 1, y + 11 * actionQueue[0], width - 1, 11);
		}

		int cursorRow;
		if (markedRow >= 0 && (cursorRow = markedRow - menuScores[0]) >= 0 && cursorRow < count) {
			paintGraphics.setColor(15777792);
			paintGraphics.fillRect(x + 2, y + 2 + 11 * cursorRow, width - 3, 11);
		}

		setFontMetrics(0, 2, 11);

		if (gameState == 33) {
			drawText(nameText, x + 2, y + 3, 2, 0, paintGraphics);
		} else {
			drawText(numberText, 6, y + 3, 2, 0, paintGraphics);
			drawText(nameText, 15, y + 3, 2, 0, paintGraphics);
		}

		drawText(markText, x + width - 2, y + 3, 2, 2, paintGraphics);
		drawText(title, x + width / 2, y - 9 - 1, 2, 1, paintGraphics);
		drawScrollArrows(x + width - 4, y - 3, y + count * 11 + 7, 0, 3, false);
		// Returns the highlighted id only while this column is active, so the caller's Math.max
		// picks the id from the active list. That call evaluates this list first, and the
		// substitute list may then reset activeColumn.
		if (activeColumn == 0) {
			return selectedId;
		} else {
			return -1;
		}
	}

	public static final int drawSubstituteList(int x,
			int y,
			int width,
			byte[] lookupIndices,
			int nameOffset) {
		String text = lookupString(3407877);
		int count = 1;
		int selectedId = -1;
		if (lookupIndices != null) {
			text = "";
			if ((count = lookupIndices.length) > 3) {
				count = 3;
			}
			int row = menuScores[1];
			while (row < menuScores[1] + count) {
				String name = playerNames[nameOffset + lookupIndices[row]];
				text = text + name + "|";
				row++;
			}
		}

		drawDialogBox(x, y, width, 11 * count + 3,
				13466, 0, false, 0, true, null);
		if (lookupIndices != null && activeColumn == 1) {
			selectedId = nameOffset + lookupIndices[menuCursor[1]];
			drawSelectionBar(x + 1, y + 11 * actionQueue[1], width - 1, 11);
		} else {
			// An empty or inactive substitute list forces focus back to the left column.
			activeColumn = 0;
		}

		drawText(text, x + 3, y + 3, 2, 0, paintGraphics);
		drawText(lookupString(3407878), x + width / 2, y - 9 - 1, 2, 1, paintGraphics);
		drawScrollArrows(x + width - 5, y - 3, y + count * 11 + 7, 1, 3, false);
		return selectedId;
	}

	public static final void drawScrollArrows(int x,
			int top,
			int bottom,
			int index,
			int visible,
			boolean forceDraw) {
		// Resets the clip, since earlier drawing may have narrowed it. An up arrow appears when
		// entries are hidden above, a down arrow when more than visible entries lie below.
		paintGraphics.setClip(0, 0, 176, 208);
		paintGraphics.setColor(16777215);
		if (forceDraw || menuScores[index] > 0) {
			fillTriangle(paintGraphics, x, top - 4, x + 4, top, x - 4, top);
		}

		if (forceDraw || menuScores[index] < listItemCount[index] - visible) {
			fillTriangle(paintGraphics, x, bottom + 4, x + 4, bottom, x - 4, bottom);
		}

	}

	public static final void drawPlayerCard(int x,
			int y,
			int width,
			int playerIndex,
			boolean isPitcher) {

		if (isPitcher) {
			String playerName = playerNames[playerIndex];
			// Pitcher ids start at 11 in the name table, but pitcherRecords is indexed from 0, hence
			// the subtraction.
			short hand = pitcherRecords[playerIndex - 11][11];
			drawDialogBox(x, y, width, 82, 10066329, 0, true, 11, true, playerName + " ("
					+ (hand == 0 ? "RH" : "LH") + ")");
			y += 16;
			playerIndex -= 11;
			int value;
			if (gameState == 32
					&& currentPitchers[0] == playerIndex) {
				value = pitcherRecords[pitcherRow][21];
			} else if (gameMode == 0) {
				value = 5 * pitcherRecords[playerIndex][6];
			} else {
				value = seasonPitchingStats[playerIndex][8];
			}

			// Row 0's value is already on the 5x display scale, so value * 2 / 5 gives the same
			// pixel width as stat << 1: value 100 draws 40 px in the 41 px box.
			int barWidth = (value << 1) / 5;
			drawPitcherLine(playerIndex, 88, y);
			y += 11;

			int barX = x + 54;
			int row = 0;

			for (; row < 5; row++) {
				drawText(lookupString(3407881 + row), x + 3, y, 2, 0, paintGraphics);
				if (row == 0) {
					drawRatingBar(barX, y, 41, 8, barWidth);
					String valueText = "" + value + " / ";
					drawText(valueText + 5 * pitcherRecords[playerIndex][6 + row], barX + 41 + 3, y, 2, 0, paintGraphics);
				} else {
					int stat = pitcherRecords[playerIndex][6 + row];
					// Other rows show stat * 5 as text and stat * 2 as bar width: stat 20 shows
					// 100 and fills 40 px.
					drawRatingBar(barX, y, 41, 8, stat << 1);
					drawText(5 * stat + "", barX + 41 + 3, y, 2, 0, paintGraphics);
				}

				y += 11;
			}

		} else {
			String playerName = playerNames[playerIndex];
			short hand = playerStats[playerIndex][15];
			drawDialogBox(x, y, width, 60, 10066329, 0, true, 12, true, playerName + " ("
					+ (hand == 0 ? "RH" : "LH") + ")");
			y += 15;

			int row = 0;

			for (; row < 4; row++) {
				drawRatingBar(x + 54, y, 41, 8, playerStats[playerIndex][11 + row] << 1);
				drawText(lookupString(3080219 + row), x + 3, y, 2, 0, paintGraphics);
				drawText(5 * playerStats[playerIndex][11 + row] + "", x + 54 + 41 + 3, y, 2, 0, paintGraphics);
				y += 11;
			}
		}
	}

	public static final void drawActionLabel(int y) {
		if (activeColumn == 0) {
			if (screenState != 65
					&& screenState != 67 || markedRow < 0) {
				drawText(lookupString(3080208), 88, y, 2, 1, paintGraphics);
			} else {
				drawText(lookupString(3080209), 88, y, 2, 1, paintGraphics);
			}
		} else {
			drawText(lookupString(3080210), 88, y, 2, 1, paintGraphics);
		}
	}

	public static final void openScheduleScreen() {
		statusText = lookupString(3735554);
		menuScores[0] = 0;
		// Once every round has been played, the cursor starts at the first entry.
		if (currentDay >= seasonDays) {
			menuCursor[0] = 0;
		} else {
			menuCursor[0] = currentDay;
		}

		listItemCount[0] = 15;
		screenDrawn = false;
		screenState = 37;
	}

	public static final void tickScheduleScreen() {
		if (!screenDrawn) {
			beginScreen(1, 27);
			drawScheduleDay();
			screenDrawn = true;
		}

		drawDateTitle(88, 48, menuCursor[0] + 1, true);
		if ((pressedKeys & ~prevKeys & 524320) != 0) {
			if (--menuCursor[0] < 0) {
				menuCursor[0] = seasonDays - 1;
			} else {
				menuScores[0] = 0;
			}

			screenDrawn = false;
		} else if ((pressedKeys & ~prevKeys & 1048704) != 0) {
			if (++menuCursor[0] >= seasonDays) {
				menuCursor[0] = 0;
			} else {
				menuScores[0] = 0;
			}

			screenDrawn = false;
		} else if ((pressedKeys & ~prevKeys & 2097664) != 0) {
			// The scroll stops at 5 because the panel shows 10 rows. seasonSchedule[cursor] must
			// therefore hold at least 15 entries.
			if (++menuScores[0] > 5) {
				--menuScores[0];
			}

			screenDrawn = false;
		} else if ((pressedKeys & ~prevKeys & 262152) != 0) {
			if (--menuScores[0] < 0) {
				menuScores[0] = 0;
			}

			screenDrawn = false;
		} else if ((pressedKeys & ~prevKeys & 32768) != 0) {
			playSound(6, false);
			screenDrawn = false;
			menuCursor[0] = 0;
			screenState = 23;
		}

	}

	public static final void drawDateTitle(int x,
			int y,
			int index,
			boolean drawShadow) {
		String text = dateText(index);
		// Redrawn every frame. The 9 px strip is cleared by repainting the saved background
		// (DirectGraphics 4444 ARGB pixels) before the text is drawn, so the text never piles up.
		paintGraphics.setClip(0, y, 176, 9);
		paintDirectGraphics.drawPixels(menuBackdropPixels, false, 0, 176, 0, 0, 176, 208, 0, 4444);
		drawText(text, x, y, 2, 1, paintGraphics);
		if (drawShadow) {
			drawSelectorArrows(text, x, y + 1, 4, 4, 16777215, -1, true, false, true);
		}
	}

	public static final void drawScheduleDay() {
		String[] lines = {"", "", ""};
		for (int i = menuScores[0]; i < menuScores[0] + 10; i++) {
			byte[] formation = seasonSchedule[menuCursor[0]][i];
			lines = appendGameLine(formation, lines);
		}

		paintGraphics.setClip(0, 0, 176, 208);
		drawPanel(18, 70, 140, 112);
		resetFontMetrics();
		// The middle column is centred at 88. The left column is right-aligned and the right
		// column left-aligned, each half the middle width plus 4 px away. A 20 px middle gives
		// offset 14, with edges at 74 and 102.
		int offset = measureText(lines[1]) >> 1;
		offset += 4;
		drawWrappedText(lines[1], 88, 72, 2, 1, false);
		drawWrappedText(lines[0], 88 - offset, 72, 2, 2, false);
		drawWrappedText(lines[2], 88 + offset, 72, 2, 0, false);
		drawScrollArrows(88, 67, 183, 0, 10, false);
	}

	public static final void openSeriesScreen() {
		statusText = lookupString(3735597);
		menuRowLabels = new String[3];
		menuRowLabels[0] = lookupString(3735560);
		menuRowLabels[1] = lookupString(3735561);
		menuRowLabels[2] = lookupString(3735562);
		menuCursor[0] = 0;
		screenDrawn = false;
		screenState = 53;
	}

	public static final void drawGridBox(int x,
			int y,
			int width,
			int height,
			int columns) {
		paintGraphics.setColor(16777215);
		paintGraphics.setClip(0, 0, 176, 208);
		paintGraphics.drawRect(x, y, width, height);
		// Integer division: any remainder is left inside the last cell. Width 84 with 7 columns
		// gives 12 px cells.
		int cellWidth = width / columns;
		int halfHeight = height >> 1;
		int offset = 0;

		for (int col = 1; col < columns; col++) {
			offset += cellWidth;
			paintGraphics.drawLine(x + offset, y, x + offset, y + height);
		}

		paintGraphics.drawLine(x, y + halfHeight, x + width, y + halfHeight);
	}

	public static final void tickSeriesScreen() {
		int length;
		int group;
		if (!screenDrawn) {
			beginScreen(1, 27);
			drawText(menuRowLabels[menuCursor[0]], 88, 54, 2, 1,
					paintGraphics);
			drawSelectorArrows(menuRowLabels[menuCursor[0]], 88, 55, 4, 4,
					16777215, -1, true, false, true);
			setFontMetrics(0, 2, 12);
			int colStep = 0;
			int rowStep = 0;
			int gridX = 25;
			int columnCount = 7;
			if (menuCursor[0] == 0) {
				colStep = 87;
				rowStep = 60;
				gridX = 5;
				columnCount = 5;
			} else if (menuCursor[0] == 1) {
				colStep = 88;
				rowStep = 60;
			}

			if (menuCursor[0] < 2) {
				drawText(lookupString(3276804) + " " + lookupString(3276806), 88, 72,
						2, 1, paintGraphics);
				drawText(lookupString(3276805) + " " + lookupString(3276806), 88, 72 + rowStep,
						2, 1, paintGraphics);
			}

			if (menuCursor[0] == 2) {
				drawText(lookupString(3735562), 88, 72, 2, 1, paintGraphics);
			}

			length = playoffBracket[menuCursor[0]].length;

			for (group = 0; group < length; ++group) {
				int offsetX = 0;
				// Menu 0 lays groups out two per row (bit 0 picks the column, the rest the row).
				// Other menus stack odd groups one rowStep lower.
				int offsetY = (group & 1) * rowStep;
				if (menuCursor[0] == 0) {
					offsetX = (group & 1) * colStep;
					offsetY = (group >> 1) * rowStep;
				}

				drawGridBox(gridX + 20 + offsetX, 84 + offsetY, columnCount * 12, 24, columnCount);
				byte first = playoffBracket[menuCursor[0]][group][0][0];
				byte second = playoffBracket[menuCursor[0]][group][0][1];
				int textX = offsetX;

				for (int sub = 0; sub < playoffBracket[menuCursor[0]][group].length; ++sub) {
					// Only entries with flag 1 and a nonzero score are printed, one 12 px cell
					// each. The two scores are ordered so the group's first side is always on top.
					if (playoffBracket[menuCursor[0]][group][sub][2] == 1
							&& (playoffBracket[menuCursor[0]][group][sub][3] != 0 || playoffBracket[menuCursor[0]][group][sub][4] != 0)) {
						if (first == playoffBracket[menuCursor[0]][group][sub][0]) {
							drawWrappedText(playoffBracket[menuCursor[0]][group][sub][3] + "|"
									+ playoffBracket[menuCursor[0]][group][sub][4], gridX + 26 + offsetX, 86 + offsetY, 2, 1, false);
						} else {
							drawWrappedText(playoffBracket[menuCursor[0]][group][sub][4] + "|"
									+ playoffBracket[menuCursor[0]][group][sub][3], gridX + 26 + offsetX, 86 + offsetY, 2, 1, false);
						}

						offsetX += 12;
					}
				}

				String label;
				// A group whose first entry has both ids 0 gets a "?|?" label. A '^' marks the
				// side equal to userTeam.
				if (playoffBracket[menuCursor[0]][group][0][0] == 0
						&& playoffBracket[menuCursor[0]][group][0][1] == 0) {
					label = "?|?";
				} else {
					String prefix = "";
					if (first == userTeam) {
						prefix = "^";
					}

					label = prefix + lookupString(3866654 + first) + '|';
					if (second == userTeam) {
						label = label + '^';
					}

					label = label + lookupString(3866654 + second);
				}

				drawWrappedText(label, gridX + 18 + textX, 86 + offsetY, 2, 2, false);
			}

			resetFontMetrics();
			screenDrawn = true;
		}

		moveMenuCursor(786472, 3146368);
		// Any navigation key that moveMenuCursor may have acted on forces a full redraw.
		if ((pressedKeys & ~prevKeys & 3932840) != 0) {
			screenDrawn = false;
		}

		if ((pressedKeys & ~prevKeys & 32768) != 0) {
			playSound(6, false);
			menuCursor[0] = 0;
			screenDrawn = false;
			screenState = 23;
		}

	}

	public static final String[] appendGameLine(byte[] formation,
			String[] lines) {
		byte first = formation[0];
		byte second = formation[1];
		// Each call appends one line to all three columns, so the columns stay row-aligned. The
		// prefix is '^' when either side is userTeam.
		if (first != userTeam && second != userTeam) {
			lines[0] = lines[0] + '~';
			lines[1] = lines[1] + '~';
			lines[2] = lines[2] + '~';
		} else {
			lines[0] = lines[0] + '^';
			lines[1] = lines[1] + '^';
			lines[2] = lines[2] + '^';
		}

		lines[0] = lines[0] + lookupString(3866654 + first);
		if (formation[2] == 1) {
			lines[0] = lines[0] + " (" + formation[3] + ")";
		}

		lines[1] = lines[1] + lookupString(3407880);
		lines[2] = lines[2] + lookupString(3866654 + second);
		if (formation[2] == 1) {
			lines[2] = lines[2] + " (" + formation[4] + ")";
		}

		lines[0] = lines[0] + '|';
		lines[1] = lines[1] + '|';
		lines[2] = lines[2] + '|';
		return lines;
	}

	public static final void openStandings() {
		statusText = lookupString(3735570);
		if (gameMode == 2) {
			statusText = lookupString(3735592) + ' ' + statusText;
		}

		menuSelections = new byte[2];
		optionLabels = new String[2][];
		optionLabels[0] = new String[2];
		optionLabels[1] = new String[3];
		optionLabels[0][0] = lookupString(3276804) + ' ' + lookupString(3276806);
		optionLabels[0][1] = lookupString(3276805) + ' ' + lookupString(3276806);

		for (int labelId = 3276801; labelId < 3276804; ++labelId) {
			optionLabels[1][labelId - 3276801] = lookupString(labelId) + ' '
					+ lookupString(3276800);
		}

		// finishedFlag is true only for the duration of sortStandings.
		finishedFlag = true;
		sortStandings(3);
		finishedFlag = false;
		menuCursor[0] = 0;
		screenDrawn = false;
		screenState = 39;
	}

    private static int repeatTimer;
    private static int repeatDelay;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int viewMode;
    public static int pageCount = 0;
    public static int cursorCol;
    private static int holdCount;
    public static int posX;
    public static int posY;
    public static boolean pausedFlag;
    public static boolean playConfirmed;
    public static byte[][] lineups;
    // [0] home team, [1] away team, [2] played flag, [3] home score, [4] away score
    public static byte[] currentGame;
    public static int simulationStep;
    public static byte[] lineupSlots;
    public static Image overlayImage;
    public static int gameIndex;
    public static byte[] teamStatus;
    public static int currentSeries;
    public static boolean dialogActive;
    public static byte[] teamFlags;
    public static int listTop;
    public static int listSize;
    public static int scrollPosition;
    public static int labelWidth;
    public static int labelHeight;

    public static final void tickStandings() {
        if (!screenDrawn) {
            beginScreen(1, 27);
            drawStandings();
            screenDrawn = true;
        }
        // The selector is drawn every frame, at the same 14-pixel row pitch as the rows in
        // drawStandings.
        drawSelectorArrows(optionLabels[menuCursor[0]][menuSelections[menuCursor[0]]], 88, 55 + menuCursor[0] * 14, 4, 4, 16777215, 10486273, true, false, true);
        // keys pressed since the previous frame
        if ((pressedKeys & ~prevKeys & 0x80020) != 0) {
            // Option choices wrap in both directions.
            if (--menuSelections[menuCursor[0]] < 0) {
                menuSelections[menuCursor[0]] = (byte) (optionLabels[menuCursor[0]].length - 1);
            }
            // A change forces a full redraw on the next frame.
            screenDrawn = false;
            return;
        }
        if ((pressedKeys & ~prevKeys & 0x100080) != 0) {
            if (++menuSelections[menuCursor[0]] >= optionLabels[menuCursor[0]].length) {
                menuSelections[menuCursor[0]] = 0;
            }
            screenDrawn = false;
            return;
        }
        if ((pressedKeys & ~prevKeys & 0x40008) != 0) {
            // The cursor moves between filter rows with wraparound.
            if (--menuCursor[0] < 0) {
                menuCursor[0] = optionLabels.length - 1;
            }
            screenDrawn = false;
            return;
        }
        if ((pressedKeys & ~prevKeys & 0x200200) != 0) {
            if (++menuCursor[0] >= optionLabels.length) {
                menuCursor[0] = 0;
            }
            screenDrawn = false;
            return;
        }
        if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
            // These arrays are dropped before System.gc so that it can reclaim them. The standings
            // screen must rebuild them before it is shown again, because drawStandings reads all
            // of them.
            menuSelections = null;
            optionLabels = null;
            teamStandings = null;
            sortOrder = null;
            columnValues = null;
            System.gc();
            try {
                Thread.sleep(50L);
            } catch (Exception e) {}
            playSound(6, false);
            menuCursor[0] = 0;
            screenDrawn = false;
            screenState = 23;
        }
    }

    public static final void drawStandings() {
        drawPanel(18, 49, 140, 33);
        for (int row = 0; row < optionLabels.length; row++) {
            if (row == menuCursor[0]) {
                drawSelectionBar(18, 51 + row * 14, 140, 11);
            }
            drawText(optionLabels[row][menuSelections[row]], 88, 54 + row * 14 + 0, 2, 1, paintGraphics);
        }
        String ranks = "|~";
        String names = "|";
        String wins = new StringBuffer().append(" ").append(lookupString(3735609)).append("|").toString();
        String losses = new StringBuffer().append(" ").append(lookupString(3735610)).append("|").toString();
        String pcts = new StringBuffer().append(" ").append(lookupString(3735611)).append("|").toString();
        String gamesBehind = new StringBuffer().append(" ").append(lookupString(3735612)).append("|").toString();
        int count = 0;
        for (int i = 0; i < 30; i++) {
            // only teams of the chosen league and division
            if (menuSelections[0] * 3 + menuSelections[1] == teamDivisions[sortOrder[i]]) {
                String behindText;
                if (teamStandings[sortOrder[i]][3] == 0) {
                    behindText = new StringBuffer().append(gamesBehind).append("-").toString();
                } else {
                    // Games behind is packed as whole games in the bits above bit 6, and any
                    // nonzero low 7 bits add a half game. For example 385 (3·128 + 1) prints as
                    // "3.5" and 384 as "3.0"; zero prints "-".
                    behindText = new StringBuffer().append(gamesBehind).append(teamStandings[sortOrder[i]][3] >> 7).append(".")
                            .append((teamStandings[sortOrder[i]][3] & 0x7f) != 0 ? 5 : 0).toString();
                }
                gamesBehind = new StringBuffer().append(behindText).append("|").toString();
                String marked;
                // "^" marks the player's team, and "~" marks every other team.
                if (sortOrder[i] == userTeam) {
                    marked = new StringBuffer().append(names).append("^").toString();
                } else {
                    marked = new StringBuffer().append(names).append("~").toString();
                }
                // Ranks restart at 1 for each division, and count also sets the number of row
                // lines.
                ranks = new StringBuffer().append(ranks).append(++count).append(".|").toString();
                names = new StringBuffer().append(marked).append(lookupString(3866654 + sortOrder[i])).append("|").toString();
                wins = new StringBuffer().append(wins).append(teamStandings[sortOrder[i]][0]).append("|").toString();
                losses = new StringBuffer().append(losses).append(teamStandings[sortOrder[i]][1]).append("|").toString();
                pcts = new StringBuffer().append(pcts).append(".").append(teamStandings[sortOrder[i]][2]).append("|").toString();
            }
        }
        drawListBackground(18, 96, 140, 11, count);
        drawText(ranks, 22, 87, 2, 0, paintGraphics);
        drawText(names, 36, 87, 2, 0, paintGraphics);
        drawWrappedText(wins, 67, 87, 2, 1, false);
        drawWrappedText(losses, 85, 87, 2, 1, false);
        drawText(pcts, 100, 87, 2, 0, paintGraphics);
        drawText(gamesBehind, 130, 87, 2, 0, paintGraphics);
    }

    public static final void openStatsMenu() {
        // Mode 2 lists four strings from 3735572, mode 3 lists two from 3735574, and other modes
        // list two from 3735572.
        int firstItem = 3735572;
        if (gameMode == 2) {
            menuRowLabels = new String[4];
        } else {
            menuRowLabels = new String[2];
            if (gameMode == 3) {
                firstItem = 3735574;
            }
        }
        statusText = lookupString(3735571);
        for (int i = 0; i < menuRowLabels.length; i++) {
            menuRowLabels[i] = lookupString(firstItem + i);
        }
        menuCursor[0] = 0;
        screenDrawn = false;
        screenState = 41;
    }

    public static final void tickStatsMenu() {
        beginScreen(65537, 27);
        drawChoiceMenu(18, 104, 140, 12, false, true, null);
        moveMenuCursor(786472, 3146368);
        if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
            playSound(5, false);
            int choice = menuCursor[0];
            if (gameMode == 3) {
                // In mode 3 the two items are the third and fourth strings, so the choice shifts
                // by 2 to reach the same cases.
                choice += 2;
            }
            switch (choice) {
                case 0:
                    screenState = 25;
                    break;
                case 1:
                    screenState = 28;
                    break;
                case 2:
                    screenState = 32;
                    break;
                case 3:
                    screenState = 30;
                    break;
                default:
                    break;
            }
            screenDrawn = false;
            animTick = 1;
            return;
        }
        if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
            playSound(6, false);
            screenDrawn = false;
            menuCursor[0] = 0;
            screenState = 23;
        }
    }

    public static final void prepareDay() {
        // In playoff modes rounds run 0..2, and past the final the day does nothing. In the
        // regular season every day holds 15 games.
        if (gameMode >= 2) {
            if (playoffRound > 2) {
                screenDrawn = false;
                screenState = 23;
                return;
            }
            collectPendingSeries();
        } else {
            batterCount = 15;
        }
        gameIndex = 0;
        currentSeries = 0;
        screenDrawn = false;
        // This is cleared so the player's game on this day prompts again.
        playConfirmed = false;
        screenState = 43;
    }

    public static final void drawDaySchedule() {
        beginScreen(0, 27);
        drawDateTitle(88, 53, currentDay + 1, false);
        String[] columns = {"", "", ""};
        int line = 0;
        // only the last 8 finished games fit on screen
        if (gameIndex > 8) {
            // For example, with gameIndex 11 the list shows games 3..10.
            line = gameIndex - 8;
        }
        for (; line < gameIndex; line++) {
            if (gameMode >= 2) {
                columns = appendGameLine(playoffBracket[playoffRound][pendingSeries[line]][seriesGame], columns);
            } else {
                columns = appendGameLine(seasonSchedule[currentDay][line], columns);
            }
        }
        // At most 8 game rows are drawn, plus one row for the footer.
        drawListBackground(18, 68, 140, 11, (batterCount < 8 ? batterCount : 8) + 1);
        // The side columns sit 4 pixels beyond half the width of the centre column.
        int halfWidth = (measureText(columns[1]) >> 1) + 4;
        drawWrappedText(columns[1], 88, 70, 2, 1, false);
        drawWrappedText(columns[0], 88 - halfWidth, 70, 2, 2, false);
        drawWrappedText(columns[2], 88 + halfWidth, 70, 2, 0, false);
        int footer = 3735590;
        // After the loop, line equals gameIndex, so the finished footer shows only once every game
        // of the day is done.
        if (line == batterCount) {
            footer = 3735589;
        }
        drawWrappedText(lookupString(footer), 88, 70 + Math.min(8, line) * 11, 2, 1, false);
        screenDrawn = true;
    }

    public static final void tickDaySchedule() {
        boolean alreadyDrawn = true;
        if (!screenDrawn) {
            drawDaySchedule();
            alreadyDrawn = false;
        }
        // A game is handled only on a frame after the list was already drawn, so each result
        // appears before the next game starts. Only one game is handled per frame.
        if (alreadyDrawn && gameIndex < batterCount) {
            if (gameMode >= 2) {
                currentSeries = pendingSeries[gameIndex];
                currentGame = playoffBracket[playoffRound][pendingSeries[gameIndex]][seriesGame];
            } else {
                currentGame = seasonSchedule[currentDay][gameIndex];
            }
            sideTeams[0] = currentGame[0];
            sideTeams[1] = currentGame[1];
            // The player's own game stops for the yes/no prompt unless it was already confirmed. A
            // game already flagged as played is just skipped.
            if (!playConfirmed && (sideTeams[0] == userTeam || sideTeams[1] == userTeam)) {
                if (currentGame[2] != 1) {
                    confirmTimer = 0;
                    screenState = 57;
                } else {
                    gameIndex++;
                }
            } else {
                // This is cleared so the player's next game prompts again.
                playConfirmed = false;
                if (currentGame[2] == 0) {
                    startSimulatedGame(false);
                    screenState = 58;
                } else {
                    gameIndex++;
                }
            }
            screenDrawn = false;
            return;
        }
        // Once all games are done, any newly pressed key saves and returns. The phase advances
        // only when the season or playoffs are complete.
        if (gameIndex >= batterCount && (pressedKeys & ~prevKeys) != 0) {
            compactSaveStore(true);
            playSound(5, false);
            if (gameMode >= 2) {
                if (advancePlayoffDay()) {
                    saveHeader();
                }
            } else if (advanceSeasonDay()) {
                saveHeader();
            }
            screenDrawn = false;
            screenState = 23;
        }
    }

    public static final void tickPlayPrompt() {
        beginScreen(0, 27);
        dialogActive = true;
        String question;
        // State 57 is entered only when the flag is not 1, so this longer question covers any flag
        // other than 0 and 1.
        if (currentGame[2] == 0) {
            question = lookupString(3735580);
        } else {
            question = new StringBuffer().append(lookupString(3735580)).append(lookupString(3735581)).toString();
        }
        String prompt = new StringBuffer().append(question).append("?").toString();
        int answer;
        // The dialog returns a positive value for yes, a negative one for no, and 0 while it is
        // still open. On 0 nothing changes and the prompt repeats next frame.
        if ((answer = showDialog(lookupString(3735567), prompt, 104, false, true)) > 0) {
            if (gameMode == 3) {
                clearSaveRange(15, 15);
            } else {
                clearSaveRange(9, 9);
            }
            playConfirmed = true;
            screenDrawn = false;
            // This draws the list now, which sets screenDrawn. The next state-43 frame then treats
            // the list as drawn and, with playConfirmed set, starts this game at once.
            drawDaySchedule();
            screenState = 43;
            return;
        }
        if (answer < 0) {
            gameIndex++;
            screenDrawn = false;
            screenState = 43;
        }
    }

    public static final void tickSimulation(boolean instant) {
        beginScreen(0, 27);
        drawInningBar(30, 96);
        if (instant) {
            // The first instant call, with animTick 0, only shows the message. The next call
            // simulates the game and returns to the schedule. State 59 is entered with animTick
            // reset to 0 for this.
            if (animTick++ != 0) {
                recordSimulatedGame();
                gameIndex++;
                screenState = 43;
            } else {
                drawText(lookupString(3407872), 88, 156, 2, 1, paintGraphics);
            }
        } else if (simulateHalfInning()) {
            animTick = 0;
            screenState = 59;
        }
        screenDrawn = false;
    }

    /**
     * Series that are already decided get their current game flagged as played, so they are
     * skipped. Undecided series indexes are gathered in bracket order, and their count becomes
     * batterCount.
     */
    public static final void collectPendingSeries() {
        batterCount = 0;
        for (byte series = 0; series < playoffBracket[playoffRound].length; series++) {
            if (isSeriesDecided(playoffBracket[playoffRound][series])) {
                playoffBracket[playoffRound][series][seriesGame][2] = 1;
            } else {
                pendingSeries[batterCount++] = series;
            }
        }
    }

    public static final void openSeasonSummary() {
        screenDrawn = false;
        statusText = lookupString(3735598);
        screenState = 45;
    }

    /**
     * This gives the player's 1-based rank among teams of the same division, after sorting
     * standings with mode 2.
     */
    public static final int divisionRank() {
        int rank = 0;
        sortStandings(2);
        for (int i = 0; i < 30; i++) {
            if (teamDivisions[sortOrder[i]] == teamDivisions[userTeam]) {
                rank++;
                if (sortOrder[i] == userTeam) {
                    return rank;
                }
            }
        }
        return rank;
    }

    public static final void tickSeasonSummary() {
        if (!screenDrawn) {
            beginScreen(65536, 27);
            if (playerInPlayoffs == 1) {
                drawText(lookupString(3735599), 88, 54, 2, 1, paintGraphics);
                drawWrappedText(lookupString(3735604), 88, 131, 2, 1, false);
            } else {
                drawText(lookupString(3735600), 88, 54, 2, 1, paintGraphics);
                drawText(lookupString(3735603), 88, 131, 2, 1, paintGraphics);
            }
            int rank = divisionRank();
            drawWrappedText(new StringBuffer().append(lookupString(3735601)).append(" ").append(rank).append(ordinalSuffix(rank)).append("|")
                    .append(lookupString(3735602)).toString(), 88, 87, 2, 1, false);
            screenDrawn = true;
            return;
        }
        // Awards are computed on the frame after the summary is drawn. A bestPitcher of -1 means
        // they are not yet computed.
        if (bestPitcher == -1) {
            computeAwards();
        }
        if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
            screenState = 46;
        }
    }

    public static final void computeAwards() {
        loadLeagueStats(false);
        int bestScore = -9999;
        bestBatter = 0;
        for (int i = 0; i < 600; i++) {
            int score;
            // qualifying batters with a high enough average
            if (seasonBattingStats[i][0] >= seasonDays >> 1 && (seasonBattingStats[i][1] << 7) / seasonBattingStats[i][0] >= 45
                    && (score = battingAverages[i] / 10 + (seasonBattingStats[i][6] << 2) + seasonBattingStats[i][7]) > bestScore) {
                bestScore = score;
                bestBatter = i;
            }
        }
        // The innings threshold is a per-setting multiple of seasonDays/29. With seasonDays 58
        // the unit is 2, so setting 9 needs 52 innings. Any other setting lets no pitcher qualify.
        int inningUnit = seasonDays / 29;
        int bestPitchScore = -9999;
        // If nobody qualifies, the result stays at index 0, never -1. The -1 checks on the award
        // screen therefore only catch the reset sentinel.
        bestPitcher = 0;
        for (int i = 0; i < 270; i++) {
            short innings = seasonPitchingStats[i][3];
            int score;
            if ((inningsPerGame == 1 && innings >= 9 * inningUnit || inningsPerGame == 3 && innings >= 14 * inningUnit
                    || inningsPerGame == 6 && innings >= 18 * inningUnit
                    || inningsPerGame == 9 && innings >= 26 * inningUnit)
                    && (score = seasonPitchingStats[i][3] + seasonPitchingStats[i][6] + (seasonPitchingStats[i][0] - seasonPitchingStats[i][1]) * 15 - (seasonPitchingStats[i][4] << 1)) > bestPitchScore) {
                bestPitchScore = score;
                bestPitcher = i;
            }
        }
        // The stats are freed right after use. openAwardScreen loads them again, because the award
        // screens read seasonBattingStats and seasonPitchingStats.
        battingAverages = null;
        seasonBattingStats = null;
        seasonPitchingStats = null;
    }

    public static final void openAwardScreen(boolean batterAward) {
        if (batterAward) {
            screenState = 49;
        } else {
            screenState = 47;
        }
        loadLeagueStats(false);
        statusText = lookupString(3735595);
        screenDrawn = false;
    }

    public static final void tickAwardScreen(boolean batterAward) {
        if (!screenDrawn) {
            if (gameMode == 2) {
                beginScreen(65537, 27);
            } else {
                beginScreen(65536, 27);
            }
            paintGraphics.setClip(0, 0, 176, 208);
            if (batterAward) {
                paintGraphics.drawImage((Image) resources[163], 88, 112, 3);
                drawText(new StringBuffer().append("^").append(lookupString(3735606)).toString(), 88, 54, 2, 1, paintGraphics);
                if (bestBatter != -1) {
                    // Each team holds 20 batter slots, and name strings use id ((team + 78) << 16)
                    // + slot. For example, batter 45 is team 2, slot 5.
                    int team = bestBatter / 20;
                    drawWrappedText(new StringBuffer().append(lookupString(bestBatter % 20 + (team + 78 << 16))).append(", ").append(lookupString(3866624 + team))
                            .append("|").append(formatAverage(bestBatter)).append(" ").append(seasonBattingStats[bestBatter][6]).append(" HR ")
                            .append(seasonBattingStats[bestBatter][7]).append(" RBI").toString(), 88, 164, 2, 1, false);
                }
            } else {
                paintGraphics.drawImage((Image) resources[164], 88, 104, 3);
                drawText(new StringBuffer().append("^").append(lookupString(3735605)).toString(), 88, 54, 2, 1, paintGraphics);
                if (bestPitcher != -1) {
                    // pitchers occupy roster slots 11..19 of each 20-player team
                    int rosterSlot;
                    // For example, pitcher 20 is team 2, index 2, which is roster slot 53 and
                    // in-team slot 13.
                    int team = (rosterSlot = 20 * (bestPitcher / 9) + 11 + bestPitcher % 9) / 20;
                    drawWrappedText(new StringBuffer().append(lookupString(rosterSlot % 20 + (team + 78 << 16))).append(", ").append(lookupString(3866624 + team))
                            .append("|").append(seasonPitchingStats[bestPitcher][0]).append("-").append(seasonPitchingStats[bestPitcher][1]).append(" ")
                            .append(formatStat(seasonPitchingStats[bestPitcher][2], true)).append(" ERA|").append(seasonPitchingStats[bestPitcher][3]).append(" IP ")
                            .append(seasonPitchingStats[bestPitcher][6]).append(" K").toString(), 88, 144, 2, 1, false);
                }
            }
            screenDrawn = true;
        }
        if (gameMode == 2) {
            // In mode 2, back on the pitcher screen or confirm on the batter screen leaves.
            // Confirm on the pitcher screen pages forward, and back on the batter screen pages
            // back.
            if (!batterAward && (pressedKeys & ~prevKeys & 0x8000) != 0 || batterAward && (pressedKeys & ~prevKeys & 0x410040) != 0) {
                freeAwardData();
                screenState = 23;
                return;
            }
            if (batterAward && (pressedKeys & ~prevKeys & 0x8000) != 0) {
                playSound(6, false);
                screenState = 46;
                return;
            }
            if (!batterAward && (pressedKeys & ~prevKeys & 0x410040) != 0) {
                playSound(5, false);
                screenState = 48;
                return;
            }
        } else if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
            freeAwardData();
            // Outside mode 2, confirming the batter award switches to mode 2 and advances the
            // phase.
            if (batterAward) {
                gameMode = 2;
                saveHeader();
                screenState = 23;
                return;
            }
            screenState = 48;
        }
    }

    public static final void freeAwardData() {
        playSound(5, false);
        battingAverages = null;
        seasonBattingStats = null;
        seasonPitchingStats = null;
    }

    public static final void openBracket() {
        screenDrawn = false;
        screenState = 51;
    }

    public static final void tickBracket() {
        if (!screenDrawn) {
            beginScreen(1, 27);
            drawBracketLines(10, 55, 30, 18, 8);
            drawBracket();
            screenDrawn = true;
        }
        if ((pressedKeys & ~prevKeys & 0x8000) != 0) {
            playSound(6, false);
            screenState = 23;
        }
    }

    public static final void drawBracket() {
        int top = 44;
        int spacing = 18;
        // top grows by round*9, giving 44, 53, 71 and 98. Spacing doubles before each round's
        // rows, so rounds 0..2 use 36, 72 and 144.
        for (int round = 0; round <= 3; round++) {
            top += round * 9;
            int x = 14 + round * 30;
            if (round != 3) {
                setFontMetrics(0, 2, spacing);
                spacing += spacing;
                for (int series = 0; series < playoffBracket[round].length; series++) {
                    // Rounds later than playoffRound are left empty, and the champion row appears
                    // only when playoffRound is 3.
                    if (round <= playoffRound) {
                        String homeMark = "";
                        if (playoffBracket[round][series][0][0] == userTeam) {
                            homeMark = "^";
                        }
                        String homeName = new StringBuffer().append(lookupString(3866654 + playoffBracket[round][series][0][0])).append("|")
                                .toString();
                        String homeWins = new StringBuffer().append(homeMark).append(seriesWins(playoffBracket[round][series], 0)).append("|").toString();
                        String awayMarked;
                        if (playoffBracket[round][series][0][1] == userTeam) {
                            awayMarked = new StringBuffer().append(homeWins).append("^").toString();
                        } else {
                            awayMarked = new StringBuffer().append(homeWins).append("~").toString();
                        }
                        String names = new StringBuffer().append(homeName).append(lookupString(3866654 + playoffBracket[round][series][0][1])).toString();
                        String wins = new StringBuffer().append(awayMarked).append(seriesWins(playoffBracket[round][series], 1)).toString();
                        drawText(names, x, top + spacing * series, 2, 0, paintGraphics);
                        drawText(wins, x + 24, top + spacing * series, 2, 2, paintGraphics);
                    }
                }
            } else if (round == playoffRound) {
                // the side that won 4 games of the final is the champion
                byte champion;
                // The home side of the final's first game is checked. Any other count credits the
                // away side.
                if (seriesWins(playoffBracket[2][0], 0) == 4) {
                    champion = playoffBracket[2][0][0][0];
                } else {
                    champion = playoffBracket[2][0][0][1];
                }
                String mark = "";
                if (champion == userTeam) {
                    mark = "^";
                }
                drawText(new StringBuffer().append(mark).append(lookupString(3866654 + champion)).toString(), x, top + 9, 2, 0, paintGraphics);
                paintGraphics.setClip(0, 0, 176, 208);
                // Anchor 10 is RIGHT|VCENTER, so the image's right edge sits at x 172.
                paintGraphics.drawImage((Image) resources[162], 172, top + 9 + 11, 10);
            }
        }
        resetFontMetrics();
    }

    /**
     * Each call draws count rows and joins each pair with a vertical line at the right edge. It
     * then recurses with the pairs, so 8 rows give 8, 4, 2, 1 and stop at 0. With an odd count,
     * the last row gets no connector.
     */
    public static final void drawBracketLines(int x, int y, int width, int rowHeight, int count) {
        paintGraphics.setClip(0, 0, 176, 208);
        paintGraphics.setColor(16777215);
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                paintGraphics.drawLine(x, y + i * rowHeight, x + width, y + i * rowHeight);
            }
            int pairs = count >> 1;
            for (int i = 0; i < pairs; i++) {
                paintGraphics.drawLine(x + width, y + (i << 1) * rowHeight, x + width, y + ((i << 1) + 1) * rowHeight);
            }
            // next round: half as many rows, twice as far apart
            drawBracketLines(x + width, y + (rowHeight >> 1), width, rowHeight + rowHeight, pairs);
        }
    }

    public static final int seriesWins(byte[][] games, int side) {
        int wins = 0;
        byte team = games[0][side];
        // Only the leading run of played games is counted, stopping at the first unplayed one. The
        // team is taken from game 0, and a tied game counts for neither side.
        for (int i = 0; i < games.length && games[i][2] == 1; i++) {
            if (games[i][0] == team) {
                if (games[i][3] > games[i][4]) {
                    wins++;
                }
            } else if (games[i][1] == team && games[i][4] > games[i][3]) {
                wins++;
            }
        }
        return wins;
    }

    public static final String dateText(int day) {
        String date;
        // The day bands have lengths 31, 30, 31, 31 and 30, then the rest. For example, day 40
        // gives the second prefix with 9, and day 154 gives the last prefix with 1.
        if (day < 32) {
            date = new StringBuffer().append(lookupString(3735582)).append(day).toString();
        } else if (day < 62) {
            date = new StringBuffer().append(lookupString(3735583)).append(day - 31).toString();
        } else if (day < 93) {
            date = new StringBuffer().append(lookupString(3735584)).append(day - 61).toString();
        } else if (day < 124) {
            date = new StringBuffer().append(lookupString(3735585)).append(day - 92).toString();
        } else if (day < 154) {
            date = new StringBuffer().append(lookupString(3735586)).append(day - 123).toString();
        } else {
            date = new StringBuffer().append(lookupString(3735587)).append(day - 153).toString();
        }
        return new StringBuffer().append(date).append(lookupString(3735588)).toString();
    }

    public static final void releaseSeasonData(boolean releaseAll) {
        if (releaseAll) {
            rotationSlots = null;
            teamFlags = null;
            rosterData = null;
            teamStatus = null;
        }
        // schedule and playoffBracket are always dropped before the reset and save. releaseAll
        // also drops the per-team arrays.
        seasonSchedule = null;
        playoffBracket = null;
        releaseStandings();
        compactSaveStore(true);
    }

    public static final void advanceRotation() {
        for (int i = 0; i < 2; i++) {
            // Each team in the match steps through rotation slots 0..4.
            if (++rotationSlots[sideTeams[i]] > 4) {
                rotationSlots[sideTeams[i]] = 0;
            }
        }
    }

    public static final void updatePitchersOfRecord(int team, int opponent) {
        // While a team leads, the first pitcher who held the lead keeps the win and the loss is
        // cleared. While it trails, the first pitcher who fell behind keeps the loss. A tie sets
        // both to the pitcher in the game at that moment.
        if (teamRuns[team] > teamRuns[opponent]) {
            if (winningPitcher[team] == -1) {
                winningPitcher[team] = currentPitchers[team];
            }
            losingPitcher[team] = -1;
            return;
        }
        if (teamRuns[team] < teamRuns[opponent]) {
            if (losingPitcher[team] == -1) {
                losingPitcher[team] = currentPitchers[team];
            }
            winningPitcher[team] = -1;
            return;
        }
        winningPitcher[team] = currentPitchers[team];
        losingPitcher[team] = currentPitchers[team];
    }

    /**
     * Rows are team*9 + pitcher. Column 13 counts wins and column 14 counts losses. When a win
     * pitcher is recorded, the pitcher still in at the end also gets column 20.
     */
    public static final void creditPitchers(int winner, int loser) {
        if (winningPitcher[winner] == -1) {
            if (currentPitchers[winner] != -1) {
                pitcherRecords[winner * 9 + currentPitchers[winner]][13]++;
            }
        } else {
            pitcherRecords[winner * 9 + winningPitcher[winner]][13]++;
            if (currentPitchers[winner] != -1) {
                pitcherRecords[winner * 9 + currentPitchers[winner]][20]++;
            }
        }
        if (losingPitcher[loser] == -1) {
            if (currentPitchers[loser] != -1) {
                pitcherRecords[loser * 9 + currentPitchers[loser]][14]++;
            }
        } else {
            pitcherRecords[loser * 9 + losingPitcher[loser]][14]++;
        }
    }

	public static int selectedSlot = -1;
	public static int textOffset = 0;
	public static int textLine = 0;
	public static int inningNumber = 0;
	public static int outsCount = 0;
	public static int ballSpeedX;
	public static int ballSpeedY;
	public static int ballSpeedZ;
	public static int ballHeight;
	public static byte[] saveBuffer;
	public static int swingPower;
	public static int batAngle;
	public static int runnerIndex;
	public static int inningScore;
	public static short[][] rosterStats;
	public static int lineupIndex;
	public static int uniformIndex;
	public static int textColor;
	public static int recordSize;
	public static int[] enemyY;
	public static int teamIndex;
	public static int opponentIndex;
	public static int selectedPlayer;
	public static int runCount;
	public static byte[] rankOrder = new byte[3];
	public static byte[] pitchMixPercents = new byte[4];
	public static boolean appStarted;
	public static boolean soundOnChosen;
	public volatile boolean painting;
	public long previousFrameTime;

	// Runs one step of the loading sequence per frame; animTick selects the step.
	public static final void tickPlayoffSetup() {
		paintGraphics.setClip(0, 0, 176, 208);
		paintDirectGraphics.drawPixels(menuBackdropPixels, false, 0, 176, 0, 0, 176, 208, 0, 4444);
		showMeter(104, 14, lookupString(3342363));
		switch (animTick) {
		case 0:
			pitchingRotation = new byte[] { 0, 1, 2, 3, 4 };
			rotationSlots = new byte[30];
			break;
		case 1:
			resetSeasonProgress();
			seasonDays = 0;
			playerInPlayoffs = 1;
			saveHeader();
			break;
		case 2:
			seedPlayoffBracket();
			collectPendingSeries();
			statBlockBuffer = new byte[4816];
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			// Steps 4–11 map to slots 0–7, so playoffTeams needs at least 8 entries.
			int slot = animTick - 4;
			storeFullStamina(statBlockBuffer, slot, playoffTeams[slot]);
			break;
		case 12:
			writeRecord(14, statBlockBuffer, statBlockBuffer.length);
			rebuildSaveStore();
			break;
		case 13:
			saveHeader();
			break;
		case 14:
			statBlockBuffer = null;
			screenState = 23;
			break;
		default:
		}
		animTick++;
	}

	public static final void resetSeasonProgress() {
		currentDay = 0;
		matchSlot = 0;
		playoffRound = 0;
		seriesGame = 0;
		matchSeries = 0;
	}

	/**
	 * Insertion sort on values that moves sortOrder entries in step, so sortOrder must be at
	 * least as long as values. finishedFlag true sorts ascending, false sorts descending. The
	 * strict comparison keeps equal keys in their original order.
	 */
	public static final void sortPairs(short[] values) {
		if (isSorted(values))
			return;
		for (int pass = 1; pass < values.length; pass++) {
			short key = values[pass];
			short keyTag = sortOrder[pass];

			int pos = pass;
			while (pos > 0 && (finishedFlag ? key - values[pos - 1] : values[pos - 1] - key) < 0) {
				values[pos] = values[pos - 1];
				sortOrder[pos] = sortOrder[pos - 1];
				pos--;
			}

			values[pos] = key;
			sortOrder[pos] = keyTag;
		}
	}

	/**
	 * Uses the same comparison as sortPairs. Equal neighbours count as ordered.
	 */
	private static boolean isSorted(short[] values) {
		for (int idx = 1; idx < values.length; idx++) {
			if ((finishedFlag ? values[idx] - values[idx - 1] : values[idx - 1] - values[idx]) < 0)
				return false;
		}
		return true;
	}

	public static final void updatePlayerStats() {
		pitcherHand = pitcherRecords[pitcherRow][11];
		pitcherRecords[pitcherRow][16]++;
		pitchWeights[0] = (byte) pitcherRecords[pitcherRow][7];
		pitchWeights[1] = (byte) pitcherRecords[pitcherRow][8];
		pitchWeights[2] = (byte) pitcherRecords[pitcherRow][9];
		pitchWeights[3] = (byte) pitcherRecords[pitcherRow][10];
		// The four weights at indices 7–10 must not sum to zero, or the divisions throw
		// ArithmeticException. Percentages truncate: weights 3, 3, 3, 1 give 30, 30, 30, 10.
		// Weights 1, 1, 1 and 0 give 33, 33, 33 and 0, which total 99.
		int stat = pitchWeights[0] + pitchWeights[1] + pitchWeights[2] + pitchWeights[3];
		pitchMixPercents[0] = (byte) (pitchWeights[0] * 100 / stat);
		pitchMixPercents[1] = (byte) (pitchWeights[1] * 100 / stat);
		pitchMixPercents[2] = (byte) (pitchWeights[2] * 100 / stat);
		pitchMixPercents[3] = (byte) (pitchWeights[3] * 100 / stat);
		rankWeights();
		pitchMixLoaded[fieldingSide] = 1;
	}

	/**
	 * Ranks only weights 1–3, and weight 0 is left out. Because of >=, ties go to the lower index.
	 */
	public static final void rankWeights() {
		if (pitchWeights[1] >= pitchWeights[2] && pitchWeights[1] >= pitchWeights[3]) {
			rankOrder[0] = 1;
			orderPair(2, 3);
		} else if (pitchWeights[2] >= pitchWeights[1] && pitchWeights[2] >= pitchWeights[3]) {
			rankOrder[0] = 2;
			orderPair(1, 3);
		} else {
			rankOrder[0] = 3;
			orderPair(1, 2);
		}
	}

	public static final void orderPair(int first, int second) {
		if (pitchWeights[first] >= pitchWeights[second]) {
			rankOrder[1] = (byte) first;
			rankOrder[2] = (byte) second;
		} else {
			rankOrder[1] = (byte) second;
			rankOrder[2] = (byte) first;
		}
	}

	/**
	 * Stamina drops by one per call and stops at zero. The result is stamina * 128 / (5 * field
	 * 6). Stamina 50 with field 6 at 20 gives 6400 / 100 = 64. Field 6 must be nonzero.
	 */
	public static final int getStaminaRatio() {
		if (--pitcherRecords[pitcherRow][21] < 0)
			pitcherRecords[pitcherRow][21] = 0;
		return (pitcherRecords[pitcherRow][21] << 7) / (5 * pitcherRecords[pitcherRow][6]);
	}

	public BaseballCanvas() {
		// The thread starts last, so run sees resources and state already set.
		random = new Random(System.currentTimeMillis());
		initResources();
		setScreen(1, 0, -1);
		Display.getDisplay(GameloftBaseball2005.instance).setCurrent(this);
		gameLoopRunning = true;
		new Thread(this).start();
	}

	public final void resumeGame() {
		// The constructor has made the canvas current, so the first start sets it again only if
		// it is not shown: MicroEmulator answers setCurrent on the current canvas with a late
		// hideNotify that would leave the game paused.
		if (GameloftBaseball2005.paused && appStarted && !isShown())
			Display.getDisplay(GameloftBaseball2005.instance).setCurrent(this);
		GameloftBaseball2005.paused = false;
		appStarted = true;
		repaint();
	}

	/**
	 * Only requests a repaint while no frame is in progress and the game is not paused. Forces a
	 * GC when free heap drops below 51200 bytes. When the loop ends, the MIDlet is destroyed.
	 */
	public final void run() {
		initCrcTable();
		while (gameLoopRunning && GameloftBaseball2005.instance != null) {
			if (!painting) {
				if (!GameloftBaseball2005.paused) {
					repaint();
					serviceRepaints();
				}
				if (Runtime.getRuntime().freeMemory() < 51200L)
					System.gc();
			}
		}
		if (GameloftBaseball2005.instance != null)
			GameloftBaseball2005.instance.destroyApp(true);
	}

	public final void paint(Graphics graphics1) {
		// The painting flag blocks re-entry while a frame is still being built.
		if (painting)
			return;
		if (GameloftBaseball2005.paused)
			return;
		paintGraphics = graphics1;
		paintDirectGraphics = DirectUtils.getDirectGraphics(paintGraphics);
		painting = true;
		try {
			previousFrameTime = lastFrameTime;
			lastFrameTime = System.currentTimeMillis();
			// Elapsed milliseconds since the previous frame.
			frameMillis = (int) (lastFrameTime - previousFrameTime);
			updateFrame();
			// Holds each frame to at least 40 ms, about 25 fps, unless skipFrameWait is set.
			// Exceptions, including interrupts, are swallowed so that painting is always cleared
			// afterwards.
			while (System.currentTimeMillis() - lastFrameTime < 40L && !skipFrameWait) {
				Thread.sleep(2L);
			}
		} catch (Exception ex) {
		}
		painting = false;
	}

	public final void updateFrame() {
		// Input is processed before state dispatch, so every handler sees this frame's keys.
		spriteCount = 0;
		processInputQueue(true);
		switch (screenGroup) {
		case 1:
			runStartupState();
			return;
		case 2:
			runFrontMenuState();
			return;
		case 3:
			runGameState();
			return;
		}
	}

	/**
	 * saveSlot is ignored.
	 */
	public static final void setScreen(int mode, int state, int saveSlot) {
		screenGroup = (byte) mode;
		screenState = (byte) state;
	}

	/**
	 * Reads a palette image: byte 0 is the palette size n, then n little-endian shorts, then width
	 * and height as shorts, then one palette index byte per pixel. With n = 3 the palette fills
	 * bytes 1–6, width is at 7, height at 9, and pixel indices start at 11.
	 */
	public static final short[] loadPaletteImage(int size, String fileName) {
		byte[] data = new byte[size];
		try {
			// Read failures are swallowed, so any bytes not read stay zero.
			InputStream stream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
			for (int index = 0; index < size; index++)
				data[index] = (byte) stream.read();
			stream.close();
		} catch (Exception ex) {
		}
		int offset = 1 + (data[0] << 1);
		short width = readShort(offset, data);
		offset += 2;
		short height = readShort(offset, data);
		offset += 2;
		short[] result = new short[width * height];
		for (int idx = 0; idx < result.length; idx++)
			result[idx] = readShort(1 + (data[offset + idx] << 1), data);
		return result;
	}

	/**
	 * Little-endian: bytes 0x34, 0x12 give 0x1234. The 255 masks stop sign extension of the low
	 * byte.
	 */
	public static final short readShort(int offset, byte[] array) {
		return (short) (array[offset] & 255 | (array[offset + 1] & 255) << 8);
	}

	public final void loadAssets() {
		// Resources must be marked before loadAllResources, which loads them. Index 41 is then
		// read as MIDI bytes.
		markResourceUsed(42);
		markResourceUsed(1);
		markResourceUsed(8);
		markResourceUsed(45);
		markResourceUsed(41);
		loadAllResources();
		try {
			// The player is realized and prefetched, then released at once, and nothing is played.
			// Failures are ignored.
			byte[] midiData = (byte[]) resources[41];
			Player mediaPlayer;
			(mediaPlayer = Manager.createPlayer(new ByteArrayInputStream(midiData), "audio/midi")).realize();
			mediaPlayer.prefetch();
			mediaPlayer.deallocate();
			mediaPlayer.close();
		} catch (Exception ex) {
		}
		System.gc();
		logoPixels = loadPaletteImage(9716, "98");
		menuBackdropPixels = loadPaletteImage(36685, "97");
		titleBackdropPixels = loadPaletteImage(36727, "96");
		crowdLayer = loadPaletteImage(33001, "95");
		cooldowns = createAnimState(8, 45, true);
		setAnimPosition(cooldowns, 88, 104);
		players = new Actor[16];
		Actor.ball = new Actor(0, 11648, 19072, 512, 512, true, true);
		initDitherMasks();
		loadCommonResources();
	}

	public static final void drawTitleScreen() {
		paintDirectGraphics.drawPixels(titleBackdropPixels, false, 0, 176, 0, 0, 176, 208, 0, 4444);
		paintDirectGraphics.drawPixels(logoPixels, true, 0, 129, 24, 119, 129, 75, 0, 4444);
	}

	public final void runStartupState() {
		switch (screenState) {
		case 0:
			// The post-increment means loadAssets runs only on the first frame of this state.
			if (animTick++ == 0) {
				loadAssets();
				if (!canOpenStore())
					loadMeterTotal = loadStepCount + 15;
			}
			paintGraphics.setClip(0, 0, 176, 208);
			fillScreen(0);
			updateAndDrawSprite(cooldowns, paintGraphics, paintDirectGraphics);
			if (isAnimationAtEnd(cooldowns)) {
				screenState = 1;
				animTick = 0;
				return;
			}

			break;
		case 1:
			drawSpriteState(cooldowns, paintGraphics, paintDirectGraphics);
			showMeter(195, loadMeterTotal, "LOADING");
			// Steps 0–20 load one resource group each. Players are realized on the two steps
			// before loadStepCount.
			if (animTick >= 0 && animTick < 21)
				loadResourceGroup(animTick);
			if (animTick == loadStepCount - 2)
				realizeSoundPlayers();
			if (animTick == loadStepCount - 1)
				realizeSoundPlayers();
			if (animTick == loadStepCount) {
				loadTerrain();
				buildBadges();
				teamUniforms = (byte[]) resources[61];
				enemyY = createRetainedAnimState(11, 156);
			}
			// Leaves without incrementing animTick, so the final step runs once.
			if (animTick == loadStepCount) {
				System.gc();
				screenState = 3;
				return;
			}

			animTick++;
			break;
		case 3:
			screenDrawn = false;
			if (canOpenStore()) {
				screenDrawn = false;
				screenState = 5;
			} else {
				animTick = 0;
				screenState = 74;
			}
			break;
		case 5:
			if (!screenDrawn) {
				fillScreen(0);
				drawSelectionBar(0, 101 + (menuCursor[0] + 1) * 22, 176, 11);
				setFontMetrics(0, 2, 22);
				drawWrappedText(
						new StringBuffer().append("^").append(lookupString(3014672)).append("|~").append(lookupString(3080213)).append("|")
								.append(lookupString(3080214)).toString(),
						88, 104, 2, 1, false);
				drawSoftKeys(0x20000, false);
				screenDrawn = true;
			}
			// pressedKeys & ~prevKeys picks only keys newly pressed this frame. The cursor wraps
			// from 0 to 1 because the menu has two entries.
			if ((pressedKeys & ~prevKeys & 0x3c02a8) != 0) {
				if (--menuCursor[0] < 0)
					menuCursor[0] = 1;
				screenDrawn = false;
				return;
			}

			if ((pressedKeys & ~prevKeys & 0x410040) != 0) {
				if (menuCursor[0] == 0)
					soundOnChosen = true;
				screenDrawn = false;
				screenState = 6;
				return;
			}

			break;
		case 6:
			if (hasSaveSlot(3)) {
				byte[] data;
				// Record 3 holds effects volume, music volume, hintsEnabled, fieldingAssist and ballTrailEnabled
				// in bytes 0–4. The first two are read only when the sound is turned on.
				if ((data = readRecord(3)) != null) {
					if (soundOnChosen) {
						effectsVolume = data[0];
						musicVolume = data[1];
					}
					if (effectsVolume == 0)
						effectsVolume = 30;
					if (musicVolume == 0)
						musicVolume = 30;
					hintsEnabled = data[2] == 1;
					fieldingAssist = data[3];
					ballTrailEnabled = data[4] == 1;
				}
			} else {
				if (soundOnChosen) {
					effectsVolume = 30;
					musicVolume = 30;
				}
				hintsEnabled = true;
			}
			// With the sound turned off both values end at zero, overriding the defaults of 30 above.
			if (!soundOnChosen) {
				effectsVolume = 0;
				musicVolume = 0;
			}
			playRandomSound(7, 9);
			setSkyColors(-1);
			drawTitleScreen();
			animTick = 0;
			gridWidth = 0;
			setScreen(2, 0, -1);
			break;
		case 74:
			fillScreen(0);
			drawSpriteState(cooldowns, paintGraphics, paintDirectGraphics);
			drawMeter(195, loadMeterTotal, lookupString(3407872), animTick + loadStepCount);
			stepCreateSaveStore(false);
			break;
		default:
		}
	}

	public final void runFrontMenuState() {
		switch (screenState) {
		case 0:
			updateTitleScreen();
			break;
		case 1:
			initMainMenu();
			break;
		case 2:
			updateMainMenu(4);
			break;
		case 3:
			initOptionsMenu();
			break;
		case 4:
			updateOptionsMenu();
			break;
		case 5:
		case 7:
		case 54:
			initConfirmMenu();
			break;
		case 6:
		case 8:
		case 55:
			isQuickGame = false;
			updateMainMenu(2);
			break;
		case 10:
			isQuickGame = true;
			startQuickGame(12);
			break;
		case 12:
		case 14:
		case 56:
		case 61:
			confirmOverwriteSave();
			break;
		case 15:
			openAboutPages();
			break;
		case 16:
			updateAboutPages();
			break;
		case 17:
			openHelpPages();
			break;
		case 18:
			updateHelpPages();
			break;
		case 19:
			showBatteryFailureWarning();
			break;
		case 68:
			confirmExit();
			break;
		}
	}

	public final void runGameState() {
		switch (screenState) {
		case 7:
			initExhibitionSetup();
			break;
		case 8:
			updateExhibitionSetup();
			break;
		case 9:
			initTeamSelect();
			break;
		case 10:
			updateTeamSelect();
			break;
		case 12:
		case 13:
			playIntro();
			break;
		case 16:
			tick();
			break;
		case 17:
			openSeasonOptions();
			break;
		case 18:
			tickSeasonOptions();
			break;
		case 19:
			openSingleTeamSelect();
			break;
		case 20:
			tickSeasonTeamPicker();
			break;
		case 21:
			startSeasonSetup();
			break;
		case 22:
			tickSeasonSetup();
			break;
		case 23:
			openSeasonHub();
			break;
		case 24:
			tickSeasonHub();
			break;
		case 25:
			prepareStatsScreen(false, false);
			break;
		case 26:
			tickStatsScreen(false);
			break;
		case 27:
			tickStatsScreen(true);
			break;
		case 28:
			prepareStatsScreen(true, false);
			break;
		case 30:
			prepareStatsScreen(true, true);
			break;
		case 32:
			prepareStatsScreen(false, true);
			break;
		case 34:
			preparePlayerGame();
			break;
		case 35:
			tickMatchupScreen();
			break;
		case 36:
			openScheduleScreen();
			break;
		case 37:
			tickScheduleScreen();
			break;
		case 38:
			openStandings();
			break;
		case 39:
			tickStandings();
			break;
		case 40:
			openStatsMenu();
			break;
		case 41:
			tickStatsMenu();
			break;
		case 42:
			prepareDay();
			break;
		case 43:
			tickDaySchedule();
			break;
		case 44:
			openSeasonSummary();
			break;
		case 45:
			tickSeasonSummary();
			break;
		case 46:
			openAwardScreen(false);
			break;
		case 47:
			tickAwardScreen(false);
			break;
		case 48:
			openAwardScreen(true);
			break;
		case 49:
			tickAwardScreen(true);
			break;
		case 50:
			openBracket();
			break;
		case 51:
			tickBracket();
			break;
		case 52:
			openSeriesScreen();
			break;
		case 53:
			tickSeriesScreen();
			break;
		case 57:
			tickPlayPrompt();
			break;
		case 58:
			tickSimulation(false);
			break;
		case 59:
			tickSimulation(true);
			break;
		case 60:
			tickPlayoffStatsSetup();
			break;
		case 62:
			openTeamMenu();
			break;
		case 63:
			tickTeamMenu();
			break;
		case 64:
			openLineupEditor(false);
			break;
		case 65:
			handleLineupInput(false);
			break;
		case 66:
			openLineupEditor(true);
			break;
		case 67:
			handleLineupInput(true);
			break;
		case 69:
			openPregameMenu();
			break;
		case 70:
			tickPregameMenu();
			break;
		case 71:
			tickSubstitutionScreen(-1);
			break;
		case 72:
			tickPlayoffSetup();
			break;
		case 73:
			updateChangeUniform();
			break;
		}
	}

	public final void hideNotify() {
		markBaseBadgesDirty();
		stopSound();
		screenDrawn = false;
		skyAndScoreboardDirty = true;
		if (screenGroup == 2 && screenState == 68 || screenGroup == 2 && screenState == 13 || screenGroup == 2 && screenState == 14 || screenGroup == 2 && screenState == 12
				|| screenGroup == 2 && screenState == 56 || screenGroup == 3 && screenState == 16 && gameState == 30 && menuCursor[0] >= menuRowLabels.length - 2)
			confirmTimer = 0;
		if (gameState < 29 || gameState > 35)
			if (gameState != 16 && gameState != 17 && gameState != 18 && gameState != 19)
				setState(29);
		GameloftBaseball2005.paused = true;
		System.gc();
	}

	public final void showNotify() {
		if (appStarted) {
			System.gc();
			Thread.yield();
			try {
				Thread.sleep(200L);
			} catch (Exception ex) {
			}
			inputReadIndex = inputWriteIndex;
			// Clearing both masks stops keys held across the pause from reading as new presses.
			// Resetting lastFrameTime keeps the paused time out of frameMillis.
			pressedKeys = prevKeys = 0;
			GameloftBaseball2005.paused = false;
			lastFrameTime = System.currentTimeMillis();
		}
		screenDrawn = false;
		skyAndScoreboardDirty = true;
		// In these game states the game resumes with skyAndScoreboardDirty cleared.
		if (screenGroup == 3 && screenState == 16 && (gameState == 31 || gameState == 33 || gameState == 32))
			skyAndScoreboardDirty = false;
	}

	public final void keyPressed(int keyCode1) {
		// Keys are queued as 1 for press and 0 for release, then applied at the start of the next
		// updateFrame.
		queueKeyEvent(keyToMask(keyCode1), 1);
	}

	public final void keyReleased(int keyCode) {
		queueKeyEvent(keyToMask(keyCode), 0);
	}

    /**
     * Sets up a CPU game of the day between sideTeams[0] and sideTeams[1]. As in recordGameResult, side 0 is
     * the pairing's column 0 and bats first. The starters' games are counted as in playIntro.
     */
    public static final void startSimulatedGame(boolean needsTree) {
        releaseMatchData();
        awaySide = 0;
        homeSide = 1;
        initState();
        loadMatchRosters(needsTree);
        countGamesPlayed();
    }

    /**
     * Plays one half-inning of the CPU game from the rosters and returns true once the game is
     * decided, by the same rules as the match: the home side does not bat when it leads after the
     * top half, it wins as soon as it leads in the bottom half, and a tie goes on. A batter walks
     * 8 times in 100. Otherwise he hits with his roster average (battingAverages), raised by the
     * pitcher's ERA and tiredness, and the hit's length follows his own hit counts. A quarter of
     * the outs are strikeouts. Each batter tires the pitcher through getStaminaRatio.
     */
    public static final boolean simulateHalfInning() {
        int bat = inning - 1 & 1;
        pitcherRow = (bat ^ 1) * 9 + currentPitchers[bat ^ 1];
        runnerOn = new byte[3];
        for (outCount = 0; outCount < 3 && !(bat == 1 && inning >= inningsPerGame << 1 && teamRuns[1] > teamRuns[0]);) {
            int b = bat * 20 + lineupOrder[bat][battingOrderPos[bat]];
            if (++battingOrderPos[bat] > 8) battingOrderPos[bat] = 0;
            int chance = battingAverages[b] * (pitcherRecords[pitcherRow][4] + 40) * (384 - getStaminaRatio()) / 20480;
            if (Math.abs(random.nextInt() % 100) < 8) {
                playerStats[b][26]++;
                pitcherRecords[pitcherRow][18]++;
                // Runners move up only as far as they are forced. runnerOn holds row + 1, 0 = empty.
                int r = b + 1;
                for (int i = 0; r != 0 && i < 3; i++) {
                    int t = runnerOn[i];
                    runnerOn[i] = (byte) r;
                    r = t;
                }
                if (r != 0) scoreSimRun(r - 1, b);
                continue;
            }
            playerStats[b][19]++;
            if (Math.abs(random.nextInt() % 1000) < chance) {
                // The hit counts are HR [0], triples [9], doubles [8], and singles for the rest of [6].
                int n = Math.abs(random.nextInt() % playerStats[b][6]);
                int h = (n -= playerStats[b][0]) < 0 ? 4 : (n -= playerStats[b][9]) < 0 ? 3 : n - playerStats[b][8] < 0 ? 2 : 1;
                playerStats[b][20 + h]++;
                // every runner moves up as many bases as the batter
                for (int i = 2; i >= 0; i--) {
                    if (runnerOn[i] != 0) {
                        if (i + h > 2) scoreSimRun(runnerOn[i] - 1, b);
                        else runnerOn[i + h] = runnerOn[i];
                        runnerOn[i] = 0;
                    }
                }
                if (h == 4) scoreSimRun(b, b);
                else runnerOn[h - 1] = (byte) (b + 1);
            } else {
                outCount++;
                if (Math.abs(random.nextInt() % 4) == 0) {
                    playerStats[b][27]++;
                    pitcherRecords[pitcherRow][19]++;
                }
            }
        }
        pitcherRecords[pitcherRow][16]++;
        inning++;
        return inning >= inningsPerGame << 1 && ((inning & 1) == 0 ? teamRuns[1] > teamRuns[0] : teamRuns[0] != teamRuns[1]);
    }

    // A run in the CPU game, counted as recordRunScored and recordAtBatResult count it.
    private static void scoreSimRun(int runner, int batter) {
        playerStats[runner][20]++;
        playerStats[batter][25]++;
        pitcherRecords[pitcherRow][17]++;
        teamRuns[inning - 1 & 1]++;
        lineScore[currentHalfInningIndex()]++;
    }

    /**
     * Records the finished CPU game as finishMatch records the player's game. Its pairing is
     * gameIndex of the day, or series currentSeries in the playoffs.
     */
    public static final void recordSimulatedGame() {
        if (teamRuns[0] > teamRuns[1]) {
            creditPitchers(0, 1);
        } else {
            creditPitchers(1, 0);
        }
        recoverPitcherStamina();
        advanceRotation();
        matchSlot = gameIndex;
        matchSeries = currentSeries;
        saveHeader();
        recordGameResult();
        if (gameMode >= 2) {
            saveBracket();
            savePlayoffStats();
        } else {
            saveSchedule();
            saveSeasonStats();
            recordWinLoss();
        }
    }

    // Drops the keys held now, as showNotify does, so a key still down after a choice does not
    // drive the next state.
    public static final void clearKeys() {
        pressedKeys = prevKeys = 0;
    }

    // Passes unchecked throwables on as they are and wraps any other.
    public static final RuntimeException rethrow(Throwable t) {
        if (t instanceof Error) throw (Error) t;
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t.toString());
    }

    // A new play or changeover drops the state code checkHomeTeamWin parked, so renderFrame does
    // not apply it again once the end-of-game scene has started.
    public static final void clearParkedStateCode() {
        pendingGameEndState = 0;
    }

    // Restarts the frame clock, as showNotify does, so loading time is not counted as play time.
    public final void resetTimers() {
        lastFrameTime = System.currentTimeMillis();
    }

    // Drops the standings tables too before compactSaveStore compacts the store; the standings
    // screen rebuilds them (sortStandings) when it is opened again.
    public static final void releaseStandings() {
        teamStandings = null;
        sortOrder = null;
        columnValues = null;
    }
}
