import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class BattleCanvas extends FullCanvas implements Runnable {

    public static final byte[] constantBytes;
    public static final String[] imageFiles;
    public static Image[] menuImages;
    public static Image loadingImage;
    public static SpriteSheet[] spriteFrames;
    public static byte[] levelData;
    public static int[] levelOffsets;
    public static short[] levelRects;
    public static int spriteCount;
    public static int memoryUnits;
    public static boolean optionFlag;
    public static boolean needsRedraw;
    public static int groupCount;
    public static short[] groupIds;
    public static byte[] groupSizes;
    public static short[][] groupItemIds;
    public static byte[][][] groupItemData;
    public static int prevStateA;
    public static int prevStateB;
    public static int prevStateC;
    public static Actor activeScene;
    public static boolean isLoaded;
    public static int stateValue;
    public static short[] flagArray;
    public static boolean levelBusy;
    public static int levelCount;
    public static int[] levelIds;
    public static short[] levelProgress;
    public static String[] textLines;
    public static int counter;
    public static short[] levelFlags;
    public static long[] levelStamps;
    public static short[] tileIndexA;
    public static short[] tileIndexB;
    public static int scrollOffset;
    public static boolean isWaiting;
    public static int activeSlot;
    public static int bonusValue;
    public static boolean holdFlag;
    public String hideEventName = "";
    public static int selectedSlot;
    public static int clientCount;
    public static final short[] comboPos;
    public static int stepValue;
    public static boolean levelCleared;
    public static boolean menuActive;
    public static int stageIndex;
    public static int loadPercent;
    public static int currentScreen;
    public static int modeValue;
    public static String pendingText;
    public static int defaultItem;
    public static Image[] splashImages;
    public static int frameIndex;
    public static int frameTimer;
    public static int pressedKeys;
    public static int heldKeys;
    public static int releasedKeys;
    public static int currentKeys;
    public static int newKeys;
    public static int lastReleasedKeys;
    public static int repeatKeys;
    public static int repeatCandidate;
    public static int holdCounter;
    public static int lastKeyMask;

    // Ring buffer of six key masks filled by the input callbacks.
    private static int[] keyQueue;
    private static int queueTail;
    private static int queueHead;

    public static byte[] levelIndexBytes;
    public static int levelIndexCount;
    public static String[] stringTable;
    public static byte[] spriteFlags;
    public static DataInputStream assetStream;
    public static ScoreBoard scoreBoard;
    public Actor secondaryScene;
    public static Actor primaryScene;
    public Actor tertiaryScene;
    public static byte lastSaveSlot;
    public static boolean isFadingIn;
    public static boolean isFadingOut;
    public static boolean dirtyFlag;
    public static int inputMask;

    public Image panelImage;
    public int panelWidth;
    public int panelHeight;
    public Image cardSheet;
    public Image headerStrip;
    public Image buttonSheet;
    public Image barSheet;
    public Image chainsImage;
    public Image frameImage;
    public int cornerWidth;
    public int cornerHeight;
    public byte chainsWidth;
    public byte chainsHeight;
    public Image boardBackImage;
    public int boardBackWidth;
    public int boardBackHeight;
    public Image arrowImage;
    public int edgeTileWidth;
    public int edgeTileHeight;
    public static Image propsCommandImage;
    public Image itemImage;
    public static Image digitSheet;
    public static Image num01Image;
    public Image bufferImage;
    public byte buttonH;
    public byte selectorOffsetX;
    public byte selectorOffsetY;
    public Image borderImage;
    public byte chooseBoxWidth;
    public byte chooseBoxHeight;
    public byte listOffsetA;
    public Image portraitImage;
    public static Image fxImage;
    public Image frameImageA;
    public static Image selectorImage;
    public int menuItemHeight;
    public int selectorHeight;
    public Image arrowImage2;
    public Image bannerImage;
    public Image iconImage;
    public static Image frameImageB;
    public Image playerNameImage;
    public static boolean cellBlocked[];
    public static byte eventCode;
    public static int roundIndex;
    public static int slideOffsetBase;
    public static int helperState;
    public static int animTick;
    public static boolean clickLock;
    public static int lastKeyTick;
    public static int defaultValue;
    public static int menuCount;
    public static Image titleImage;
    public Image[] hudImages;
    public Image cursorImage;
    public static Image menuBarImage;
    public Image menuStrImage;
    public static int menuStrW;
    public static int menuStrH;
    public static int menuBarW;
    public static int menuBarH;
    public static int gameMode;
    public static int slideLimit;
    public static int slideOffset;
    public static int slideValue;
    public static int cursorMax;
    public static int bannerY;
    public static int deltaCounter;
    public byte menuPosition;
    public int drawOffset;
    private static Player player;

    /**
     * The test requires flag 16 to be both clear and set, which can never hold, so this always
     * returns true.
     */
    public boolean isPauseHeld()
    {
        if ((!BattleCanvas.hasFlag(16)) && (BattleCanvas.hasFlag(16)))
            return false;
        return true;
    }

    public void onStart()
    {
    }

    public void handleFireInput()
    {
        // Mask 131072 comes from key codes -7, -22 or 22. The current screen is saved in
        // defaultItem before switching to state 11.
        if ((isNewKey(131072)) && (!BattleCanvas.hasFlag(16)))
        {
            defaultItem = currentScreen;
            setGameState(11);
        }
    }

    /**
     * Layout of /a.bin: an unsigned 16-bit count, then one flag byte and one long per sprite, then
     * one record per sprite. A flag with the high bit set refers to a sheet that must already be
     * built, so the index in its low seven bits must be lower than its own. A failure is only
     * logged and can leave the tables partly filled.
     */
    public void loadAnimData()
    {
        try
        {
            String path = "/a.bin";
            assetStream = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
            spriteCount = assetStream.readUnsignedShort();
            spriteFlags = new byte[spriteCount];
            SpriteSheet.tmpLongs = new long[spriteCount];
            for (int i = 0; i < spriteCount; i++)
            {
                spriteFlags[i] = assetStream.readByte();
                SpriteSheet.tmpLongs[i] = assetStream.readLong();
            }
            spriteFrames = new SpriteSheet[spriteCount];
            SpriteSheet.tmpInts = new int[spriteCount];
            for (int i = 0; i < spriteCount; i++)
                if ((spriteFlags[i] & 0x80) != 0)
                {
                    // high bit marks a sprite that shares another entry's sheet
                    spriteFrames[i] = spriteFrames[(spriteFlags[i] & 0x7F)];
                    SpriteSheet.tmpInts[i] = assetStream.readInt();
                }
                else
                {
                    // A 16-bit value comes before each owned sheet; it is read only to move past
                    // it.
                    assetStream.readUnsignedShort();
                    SpriteSheet localSpriteSheet = new SpriteSheet();
                    spriteFrames[i] = localSpriteSheet;
                    localSpriteSheet.load(assetStream, i);
                    SpriteSheet.tmpInts[i] = localSpriteSheet.kind;
                }
            assetStream.close();
            assetStream = null;
            // The string table is read only after the sprite data has loaded without an exception.
            loadStringTable();
        }
        catch (Exception localException)
        {
            logException("CGame LoadingLogoRes", localException);
        }
    }

    public static void releaseSplashImages()
    {
        if (splashImages != null)
        {
            for (int i = 0; i < 2; i++)
                splashImages[i] = null;
            splashImages = null;
        }
    }

    public static void resetKeyStates()
    {
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    public static void orHeldBits(int paramInt)
    {
        heldKeys |= paramInt;
    }

    public static void orPressedBits(int paramInt)
    {
        pressedKeys |= paramInt;
    }

    public static void orReleasedBits(int paramInt)
    {
        releasedKeys |= paramInt;
    }

    /**
     * For the primary actor this reads repeatKeys; every other actor reads heldKeys. Any check
     * returns false once levelCleared is set.
     */
    public static boolean isHeldInScene(Actor paramActor, int paramInt)
    {
        if (levelCleared)
            return false;
        if (paramActor == Actor.primaryActor)
        {
            if ((repeatKeys & paramInt) != 0)
                return true;
            return false;
        }
        if ((heldKeys & paramInt) != 0)
            return true;
        return false;
    }

    /**
     * For the primary actor this reads newKeys; every other actor reads pressedKeys.
     */
    public static boolean isPressedInScene(Actor paramActor, int paramInt)
    {
        if (levelCleared)
            return false;
        if (paramActor == Actor.primaryActor)
        {
            if ((newKeys & paramInt) != 0)
                return true;
            return false;
        }
        if ((pressedKeys & paramInt) != 0)
            return true;
        return false;
    }

    /**
     * For the primary actor this reads currentKeys; every other actor reads releasedKeys.
     */
    public static boolean isReleasedInScene(Actor paramActor, int paramInt)
    {
        if (levelCleared)
            return false;
        if (paramActor == Actor.primaryActor)
        {
            if ((currentKeys & paramInt) != 0)
                return true;
            return false;
        }
        if ((releasedKeys & paramInt) != 0)
            return true;
        return false;
    }

    public static void idleTick()
    {
    }

    /**
     * The queue counts as full when one slot is still free, so it holds at most five masks. A mask
     * that arrives while it is full is dropped and false is returned.
     */
    public static boolean enqueueKey(int paramInt)
    {
        if ((queueTail + 1) % 6 == queueHead)
            return false;
        keyQueue[queueTail] = paramInt;
        queueTail = ((queueTail + 1) % 6);
        return true;
    }

    public static int dequeueKey()
    {
        // An empty queue yields the live mask, so a held key stays set on frames with no new
        // event.
        if (queueTail == queueHead)
            return lastKeyMask;
        int i = keyQueue[queueHead];
        queueHead = ((queueHead + 1) % 6);
        return i;
    }

    /**
     * Call once per frame. newKeys holds bits set now but not last frame, and lastReleasedKeys
     * holds the reverse. The same new mask seen again while holdCounter is below 4 becomes
     * repeatKeys for that frame. For example, a press at frame 0 resets holdCounter to 0; a second
     * press of the same key at frame 2 finds holdCounter at 2 and sets repeatKeys.
     */
    public static void updateKeyState()
    {
        int i = dequeueKey();
        newKeys = ~currentKeys & i;
        lastReleasedKeys = currentKeys & ~i;
        currentKeys = i;
        holdCounter += 1;
        if (newKeys != 0)
        {
            if ((repeatCandidate != 0) && (holdCounter < 4) && (repeatCandidate == newKeys))
            {
                repeatKeys = newKeys;
                repeatCandidate = 0;
            }
            else
            {
                holdCounter = 0;
                repeatKeys = 0;
                repeatCandidate = newKeys;
            }
        }
        else if (repeatKeys != 0)
        {
            repeatKeys = 0;
        }
    }

    public static boolean anyKeyPressed()
    {
        if (newKeys != 0)
            return true;
        return false;
    }

    public static boolean isNewKey(int paramInt)
    {
        if ((newKeys & paramInt) != 0)
            return true;
        return false;
    }

    public void keyPressed(int paramInt)
    {
        // lastKeyMask keeps every key still down, so the queue receives the whole chord rather
        // than one key.
        int i = keyCodeToMask(paramInt);
        lastKeyMask |= i;
        enqueueKey(lastKeyMask);
        pendingText = "";
        hideEventName = "";
    }

    public void keyReleased(int paramInt)
    {
        // XOR with 0xFFFFFFFF is a bitwise NOT, so only this key's bit is cleared.
        lastKeyMask &= (keyCodeToMask(paramInt) ^ 0xFFFFFFFF);
        enqueueKey(lastKeyMask);
    }

    public void pointerPressed(int paramInt1, int paramInt2)
    {
        idleTick();
        // On screens 1 and 9 a tap anywhere acts as key -7. Elsewhere only the bottom band (y 109
        // to 127) counts: x 1 to 39 acts as -6 and x 89 to 127 as -7.
        if ((currentScreen == 1) || (currentScreen == 9))
            keyPressed(-7);
        else if ((paramInt1 > 0) && (paramInt1 < 40))
        {
            if ((paramInt2 > 108) && (paramInt2 < 128))
                keyPressed(-6);
        }
        else if ((paramInt1 > 88) && (paramInt1 < 128))
            if ((paramInt2 > 108) && (paramInt2 < 128))
                keyPressed(-7);
    }

    public void pointerReleased(int paramInt1, int paramInt2)
    {
        // Code 0 maps to mask 0, so this clears no bit and only queues the current mask again.
        keyReleased(0);
    }

    /**
     * Digit keys '0' to '9' (codes 48 to 57) map to 16 shifted left by the digit, so '6' (54)
     * gives 16 << 6 = 1024. '*' and '#' take the next two bits. Codes -6 and -21 share a mask, as
     * do -7 and -22. Small positive codes share masks with the negative ones: 1 with -1, 6 with
     * -2, 2 with -3, 5 with -4, 20 with -5, and 21 and 22 with -21 and -22. Any other code gives
     * 0.
     */
    public static int keyCodeToMask(int paramInt)
    {
        switch (paramInt)
        {
        case -1:
            return 1;
        case -2:
            return 2;
        case -3:
            return 4;
        case -4:
            return 8;
        case -21:
            return 65536;
        case -22:
            return 131072;
        case -5:
            return 1048576;
        case -6:
            return 65536;
        case -7:
            return 131072;
        case 54:
            return 1024;
        case 48:
            return 16;
        case 49:
            return 32;
        case 50:
            return 64;
        case 51:
            return 128;
        case 52:
            return 256;
        case 53:
            return 512;
        case 55:
            return 2048;
        case 56:
            return 4096;
        case 57:
            return 8192;
        case 42:
            return 16384;
        case 35:
            return 32768;
        case 6:
            return 2;
        case 5:
            return 8;
        case 21:
            return 65536;
        case 22:
            return 131072;
        case 2:
            return 4;
        case 1:
            return 1;
        case 20:
            return 1048576;
        }
        return 0;
    }

    /**
     * Replaces both levelIndexBytes and levelData. Entry 0 covers bytes 0 up to the first stored
     * end offset.
     */
    private static void loadLevelData(int paramInt)
        throws Exception
    {
        DataInputStream localDataInputStream = openLevelStream("/c.bin", paramInt);
        int i = levelDataSize(paramInt);
        levelData = new byte[i];
        localDataInputStream.readFully(levelData, 0, i);
        localDataInputStream.close();
        localDataInputStream = null;
        System.gc();
    }

    /**
     * Requires levelData to be loaded. Each record starts with a 16-bit length and takes 6 +
     * length bytes. For example, a first record at offset 2 with length 20 puts the next one at
     * 28. The id is read as 4 bytes and keeps only its low 16 bits. Rect k fills levelRects[4k] to
     * [4k+3] from the shorts at record offsets 14, 16, 18 and 20. The group table follows the last
     * record.
     */
    public static void parseLevelTables()
    {
        int i = readBigEndianInt(levelData, 0, 2, true);
        levelCount = i;
        levelOffsets = new int[i];
        int j = 2;
        levelRects = new short[i << 2];
        levelIds = new int[i];
        for (int k = 0; k < i; k++)
        {
            levelOffsets[k] = j;
            levelIds[k] = ((short)readBigEndianInt(levelData, j + 4, 4, true));
            levelRects[(k << 2)] = ((short)readBigEndianInt(levelData, j + 10 + 3 + 1, 2, true));
            levelRects[(1 + (k << 2))] = ((short)readBigEndianInt(levelData, j + 12 + 3 + 1, 2, true));
            levelRects[(2 + (k << 2))] = ((short)readBigEndianInt(levelData, j + 14 + 3 + 1, 2, true));
            levelRects[(3 + (k << 2))] = ((short)readBigEndianInt(levelData, j + 16 + 3 + 1, 2, true));
            j += 6 + readBigEndianInt(levelData, j, 2, true);
        }
        parseGroupTable(j);
    }

    public static byte readByteAt(byte[] paramArrayOfByte, int paramInt)
    {
        return paramArrayOfByte[paramInt];
    }

    public static byte[] copyBytes(byte[] paramArrayOfByte1, int paramInt, byte[] paramArrayOfByte2)
    {
        System.arraycopy(paramArrayOfByte1, paramInt, paramArrayOfByte2, 0, paramArrayOfByte2.length);
        return paramArrayOfByte2;
    }

    /**
     * The high byte keeps its sign and the low byte is masked, so bytes 0xFF and 0x10 give -240.
     */
    public static short readShortAt(byte[] paramArrayOfByte, int paramInt)
    {
        int i = paramArrayOfByte[paramInt];
        i <<= 8;
        int j = paramArrayOfByte[(paramInt + 1)];
        j &= 255;
        i += j;
        return (short)i;
    }

    /**
     * Counts are signed bytes, so each count fits only values 0 to 127. A zero group count returns
     * before the group arrays are replaced. Each item is a 16-bit id, a byte n, and n * 8 data
     * bytes; n = 3 takes 24 bytes.
     */
    public static void parseGroupTable(int paramInt)
    {
        short i = readByteAt(levelData, paramInt);
        groupCount = i;
        if (i == 0)
            return;
        paramInt++;
        groupIds = new short[i];
        groupSizes = new byte[i];
        groupItemIds = new short[i][];
        groupItemData = new byte[i][][];
        for (int j = 0; j < i; j++)
        {
            groupIds[j] = readShortAt(levelData, paramInt);
            paramInt += 2;
            short k = readByteAt(levelData, paramInt);
            paramInt++;
            groupSizes[j] = (byte)k;
            groupItemIds[j] = new short[k];
            groupItemData[j] = new byte[k][];
            for (int m = 0; m < k; m++)
            {
                groupItemIds[j][m] = readShortAt(levelData, paramInt);
                paramInt += 2;
                short n = readByteAt(levelData, paramInt);
                paramInt++;
                groupItemData[j][m] = new byte[n << 3];
                copyBytes(levelData, paramInt, groupItemData[j][m]);
                paramInt += groupItemData[j][m].length;
            }
        }
    }

    /**
     * The stream starts with a 16-bit entry count and one 4-byte cumulative end offset per entry.
     * Entry p begins at the end offset of entry p - 1, measured from just after the index, and
     * entry 0 needs no skip.
     */
    public static DataInputStream openLevelStream(String paramString, int paramInt)
        throws Exception
    {
        int i = 0;
        DataInputStream dataInputStream = new DataInputStream(paramString.getClass().getResourceAsStream(paramString));
        levelIndexCount = dataInputStream.readUnsignedShort();
        levelIndexBytes = new byte[levelIndexCount * 4];
        dataInputStream.readFully(levelIndexBytes, 0, levelIndexCount * 4);
        if (paramInt > 0)
            i = readBigEndianInt(levelIndexBytes, (paramInt - 1) * 4, 4, true);
        dataInputStream.skip(i);
        return dataInputStream;
    }

    public static void loadStringTable()
    {
        try
        {
            String path = "/s.bin";
            // Holds an unsigned 16-bit count followed by that many modified-UTF-8 strings. An
            // exception is only printed.
            DataInputStream localDataInputStream = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));
            int i = localDataInputStream.readUnsignedShort();
            stringTable = new String[i];
            for (int k = 0; k < i; k++)
                stringTable[k] = localDataInputStream.readUTF();
            localDataInputStream.close();
            Actor.loadLevelData();
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    }

    /**
     * Runs one step per call and returns the progress value. An exception leaves loadPercent
     * unchanged, so the same step runs again on the next call.
     */
    public int runLoadingStep()
    {
        try
        {
            if (loadPercent < 1)
            {
                if ((BattleCanvas.hasFlag(8)) || (BattleCanvas.hasFlag(32)))
                    BattleCanvas.counter = selectedSlot;
                else
                    BattleCanvas.counter = clientCount;
                loadPercent = 1;
            }
            else if (loadPercent < 2)
            {
                BattleCanvas.unloadLevel(true);
                loadPercent = 2;
            }
            else if (loadPercent < 3)
            {
                loadBackground();
                loadPercent = 3;
            }
            else if (loadPercent < 3 + menuImages.length)
            {
                int i = loadPercent - 3;
                if (Actor.isPlayerType(i))
                    BattleCanvas.loadMenuImage(i, true);
                else if (isKeyInGroup(i))
                    BattleCanvas.loadMenuImage(i, true);
                else if (i == 7)
                    BattleCanvas.loadMenuImage(i, true);
                else if ((i == 5) && (BattleCanvas.hasFlag(1)))
                    BattleCanvas.loadMenuImage(i, true);
                else if (BattleCanvas.hasFlag(8))
                    BattleCanvas.loadMenuImage(i, true);
                else if (BattleCanvas.hasFlag(32))
                    BattleCanvas.loadMenuImage(i, true);
                else if ((!BattleCanvas.hasFlag(8)) && (!BattleCanvas.hasFlag(32)))
                    BattleCanvas.loadMenuImage(i, false);
                loadPercent += 1;
            }
            else if (loadPercent < 68)
            {
                if (selectedSlot == clientCount)
                    loadingImage = Image.createImage(new StringBuffer().append("/").append(imageFiles[selectedSlot]).toString());
                loadPercent = 68;
            }
            else if (loadPercent == 68)
            {
                prepareStage();
                loadPercent = 69;
            }
            else if (loadPercent == 69)
            {
                loadPercent = 70;
            }
            else if (loadPercent == 70)
            {
                loadPercent = 71;
            }
            else if (loadPercent == 71)
            {
                loadLevelData(0);
                loadPercent = 72;
            }
            else if (loadPercent == 72)
            {
                loadPercent = 73;
            }
            else if (loadPercent == 73)
            {
                loadPercent = 80;
            }
            else if (loadPercent == 80)
            {
                loadPercent = 90;
            }
            else if (loadPercent == 90)
            {
                loadPercent += 1;
            }
            else if (loadPercent < 99)
            {
                loadPercent += 1;
            }
            else if (loadPercent == 99)
            {
                // Needs levelData from step 71. levelFlags is sized only after parseLevelTables
                // has set levelCount.
                parseLevelTables();
                levelFlags = new short[levelCount];
                loadGameData();
                loadPercent += 1;
            }
            else if (loadPercent == 100)
            {
                // This step does not advance loadPercent past 100.
                Actor.initLevel();
                initLevel();
                initHpBars();
                initCurtain();
                if (BattleCanvas.hasFlag(1))
                    initScript();
                // Stages 0 and 1 share slot 0. A stage outside 0 to 5 keeps the previous
                // activeSlot and difficulty.
                switch (stageIndex)
                {
                case 0:
                    activeSlot = 0;
                    Actor.difficulty = 2;
                    break;
                case 1:
                    activeSlot = 0;
                    Actor.difficulty = 2;
                    break;
                case 2:
                    activeSlot = 1;
                    Actor.difficulty = 1;
                    break;
                case 3:
                    activeSlot = 2;
                    Actor.difficulty = 1;
                    break;
                case 4:
                    activeSlot = 3;
                    Actor.difficulty = 0;
                    break;
                case 5:
                    activeSlot = 4;
                    Actor.difficulty = 0;
                }
                if (BattleCanvas.hasFlag(128))
                {
                    System.out.println(" problem1");
                    Actor.statValues[4] = (short)Actor.maxCount;
                    Actor.statValues[5] = (short)Actor.maxCount;
                }
                updateWorld();
                if (BattleCanvas.hasFlag(1))
                {
                    System.out.println(" problem11");
                    setGameState(10);
                }
                else if (BattleCanvas.hasFlag(8))
                {
                    Actor.createActor(8, 0, 0, 0, false);
                    setGameState(64);
                }
                else if (BattleCanvas.hasFlag(32))
                {
                    Actor.createActor(8, 1, 0, 0, false);
                    setGameState(64);
                }
                else
                {
                    System.out.println("Ok no problem");
                    setGameState(61);
                }
            }
            System.gc();
        }
        catch (Exception e)
        {
            logException("CGame LoadLevel", e);
        }
        return loadPercent;
    }

    public static void onUnload()
    {
    }

    /**
     * Assumes flagArray has at least four entries. With true it also drops menu images, sprite
     * images, loadingImage and levelData, so it needs menuImages and spriteFrames to be allocated.
     * Shared sprite entries point to one sheet, so the same image field is cleared more than once.
     */
    public static void unloadLevel(boolean paramBoolean)
    {
        int i;
        levelIds = null;
        levelFlags = null;
        levelProgress = null;
        levelStamps = null;
        tileIndexA = null;
        tileIndexB = null;
        groupIds = null;
        groupSizes = null;
        groupItemIds = null;
        groupItemData = null;
        prevStateB = -1;
        prevStateA = -1;
        prevStateC = -1;
        isLoaded = false;
        textLines = null;
        Actor.primaryActor = null;
        Actor.secondaryActor = null;
        idleTick();
        resetKeyStates();
        needsRedraw = true;
        resetTimers();
        scrollOffset = 0;
        prevStateA = -1;
        prevStateB = -1;
        prevStateC = -1;
        activeScene = null;
        isLoaded = false;
        Actor.releaseAll();
        resetGame();
        isWaiting = false;
        flagArray[0] = 0;
        flagArray[1] = 0;
        flagArray[2] = 0;
        flagArray[3] = 0;
        System.gc();
        if (paramBoolean)
        {
            onUnload();
            for (i = 0; i < menuImages.length; i++)
                menuImages[i] = null;
            for (i = 0; i < spriteFrames.length; i++)
                spriteFrames[i].image = null;
            loadingImage = null;
            levelData = null;
        }
        levelBusy = false;
        System.gc();
    }

    /**
     * An IOException leaves the slot's previous value in place. The boolean is not used.
     */
    public static void loadMenuImage(int paramInt, boolean paramBoolean)
        throws Exception
    {
        try
        {
            String path = new StringBuffer().append("/").append(imageFiles[paramInt]).toString();
            Image image = Image.createImage(path);
            menuImages[paramInt] = image;
        }
        catch (IOException localIOException)
        {
        }
    }

    // Reads len bytes as an unsigned big-endian value; the boolean is not used.
    public static int readBigEndianInt(byte[] bytes, int offset, int len, boolean isLittleEndian)
    {
        int result = 0;
        for (int i = 0; i < len; i++)
        {
            result = result << 8 | ((int)bytes[(offset + i)] & 0xFF);
        }
        return result;
    }

    /**
     * Masking lsb stops its sign bits spreading into the high byte, so 0x12 and 0x34 give 0x1234.
     */
    public static short combineShort(byte msb, byte lsb)
    {
        return (short)(msb << 8 | lsb & 0xFF);
    }

    /**
     * Stored values are cumulative end offsets. With ends of 100 and 250, entry 1 is 150 bytes
     * long.
     */
    public static int levelDataSize(int index)
    {
        return readBigEndianInt(levelIndexBytes, index << 2, 4, true) - (index > 0 ? readBigEndianInt(levelIndexBytes, (index - 1) << 2, 4, true) : 0);
    }

    private void loadImages()
    {
        this.panelImage = loadImage("/BackgTOP.img");
        this.panelWidth = this.panelImage.getWidth();
        this.panelHeight = this.panelImage.getHeight();
        this.cardSheet = loadImage("/BackgTOPStr.img");
        this.headerStrip = loadImage("/BackgHeadStr.img");
        this.buttonSheet = loadImage("/CommdStr.img");
        this.barSheet = loadImage("/CommdBack.img");
        propsCommandImage = loadImage("/PropsCommd.img");
        this.selectorOffsetX = 28;
        this.selectorOffsetY = 29;
        // Images already loaded are kept. Sizes stored as bytes go negative above 127.
        if (this.chainsImage == null)
        {
            this.chainsImage = loadImage("/Chains.img");
        }
        this.chainsWidth = ((byte)this.chainsImage.getWidth());
        this.chainsHeight = ((byte)this.chainsImage.getHeight());
        if (this.frameImage == null)
        {
            this.frameImage = loadImage("/BOX_Gold_brink.img");
        }
        this.cornerWidth = this.frameImage.getWidth();
        this.cornerHeight = this.frameImage.getHeight();
        this.boardBackImage = loadImage("/BOX_back_Board.img");
        this.boardBackWidth = this.boardBackImage.getWidth();
        this.boardBackHeight = this.boardBackImage.getHeight();
        if (this.arrowImage == null)
        {
            this.arrowImage = loadImage("/MenuGrayBox.img");
        }
        this.edgeTileWidth = this.arrowImage.getWidth();
        this.edgeTileHeight = this.arrowImage.getHeight();
        if (this.borderImage == null)
        {
            this.borderImage = loadImage("/choosebox.img");
        }
        this.chooseBoxWidth = ((byte)this.borderImage.getWidth());
        this.chooseBoxHeight = ((byte)this.borderImage.getHeight());
        digitSheet = loadImage("/Smallnumber.img");
        initStaticImages();
        // Comes last because it also loads the string table and level data.
        loadAnimData();
    }

    public void loadSaveRecord()
    {
        // Runs only once. The printed message appears when the saved settings cannot be restored.
        if (scoreBoard == null)
        {
            scoreBoard = new ScoreBoard();
            if (!scoreBoard.restoreSettings())
            {
                System.out.println("\u8bb0\u5f55\u635f\u574f\u6216\u7a7a\u8bb0\u5f55");
            }
            scoreBoard.loadTopList();
        }
    }

    public void releaseLevelImages()
    {
        // Entity slots are freed while the scene references are still available.
        if (primaryScene != null)
        {
            freeEntity(primaryScene.slotIndex);
        }
        primaryScene = null;
        if (secondaryScene != null)
        {
            freeEntity(secondaryScene.slotIndex);
        }
        secondaryScene = null;
        this.bannerImage = null;
        selectorImage = null;
        frameImageB = null;
        this.playerNameImage = null;
        this.portraitImage = null;
        this.iconImage = null;
        this.bufferImage = null;
        this.frameImageA = null;
        fxImage = null;
        this.itemImage = null;
        titleImage = null;
        this.cursorImage = null;
        menuBarImage = null;
        this.menuStrImage = null;
        byte i;
        if (this.hudImages != null)
        {
            // Assumes hudImages has at least six entries.
            for (i = 0; i < 6; i++)
            {
                this.hudImages[i] = null;
            }
        }
        this.hudImages = null;
        if (this.tertiaryScene != null)
        {
            freeEntity(this.tertiaryScene.slotIndex);
        }
        this.tertiaryScene = null;
        this.arrowImage2 = null;
        num01Image = null;
        System.gc();
    }

    public static void beginFadeIn()
    {
        isFadingIn = true;
        isFadingOut = false;
    }

    public static void beginFadeOut()
    {
        isFadingIn = false;
        isFadingOut = true;
    }

    public static void clearTransition()
    {
        isFadingIn = false;
        isFadingOut = false;
        dirtyFlag = false;
    }

    public static void wakeUpAndTransition(int paramInt)
    {
        inputMask = paramInt;
        dirtyFlag = true;
    }

    private boolean isIdle()
    {
        return !isFadingIn && !isFadingOut && !dirtyFlag;
    }

    /**
     * Runs once per frame. helperState counts down from 8, nudging slideValue up and down by one
     * each frame. The state switch happens only at the end of a dirtyFlag slide.
     */
    private void updateTransition(int paramInt)
    {
        if (helperState > 0)
        {
            slideValue += (helperState % 2 == 0 ? 1 : -1);
            helperState -= 1;
        }
        if (isFadingOut)
        {
            // Each frame sets slideValue to twice itself plus cursorMax; from 0 with cursorMax 2
            // it runs 2, 6, 14, 30. It is capped at gameMode.
            slideValue += (slideValue + cursorMax);
            if (slideValue > gameMode)
            {
                slideValue = gameMode;
                helperState = 8;
                clearTransition();
            }
        }
        else if (isFadingIn)
        {
            // Grows as 2, 6, 14, 30, 62 from 0 until it passes slideLimit. Fade-out then begins
            // with its cap, gameMode, lowered by 20.
            slideOffset += (slideOffset + 2);
            if (slideOffset > slideLimit)
            {
                slideOffset = slideLimit;
                beginFadeOut();
                gameMode -= 20;
            }
        }
        else if (dirtyFlag)
        {
            // slideValue falls 40 per frame to a floor of -20. Only after that does slideOffset
            // fall 20 per frame, and reaching 0 switches to the given state.
            slideValue -= 40;
            if (slideValue <= -20)
            {
                slideValue = -20;
            }
            if (slideValue == -20)
            {
                slideOffset -= 20;
                if (slideOffset <= 0)
                {
                    slideOffset = 0;
                    System.out.println(new StringBuffer().append("gotomode=").append(paramInt).toString());
                    setGameState(paramInt);
                }
            }
        }
    }

    /**
     * Option b is drawn at x + 3 + b * menuBarW, 20 pixels above y. Its label comes from column b
     * of menuStrImage: row 0 when selected, row menuStrH otherwise. Anchor 3 centres the label on
     * the bar.
     */
    private void drawOptionList(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        paramInt1++;
        int i = 0;
        for (byte b = 0; b < paramInt4; b += 1)
        {
            drawRegion(menuBarImage, 0, 0, menuBarW, menuBarH, 0, paramInt1 + 2 + b * menuBarW, paramInt2 - 20, 0);
            if (paramInt3 == b)
            {
                drawRegion(menuStrImage, b * menuStrW, 0, menuStrW, menuStrH, 0, paramInt1 + 2 + b * menuBarW + (menuBarW >> 1), paramInt2 + (menuBarH >> 1) - 20, 3);
            }
            else
            {
                drawRegion(menuStrImage, b * menuStrW, menuStrH, menuStrW, menuStrH, 0, paramInt1 + 2 + b * menuBarW + (menuBarW >> 1), paramInt2 + (menuBarH >> 1) - 20, 3);
            }
        }
        for (byte b = 0; b < paramInt4; b += 1)
        {
            if (paramInt3 == b)
            {
                paramGraphics.drawImage(this.arrowImage2, paramInt1 + 8 + b * menuBarW - 15, paramInt2 - 22, 0);
            }
        }
    }

    /**
     * Only the column index and position are used; the four booleans are ignored.
     */
    private void drawSelectorBox(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4)
    {
        drawRegionTransformed(paramGraphics, selectorImage, 0 + paramInt3 * this.menuItemHeight, 0, this.menuItemHeight, this.selectorHeight, 0, paramInt1, paramInt2, 0);
    }
}
