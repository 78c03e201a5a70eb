import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class BattleCanvas extends FullCanvas implements Runnable {

    public static int fadeCount = 0;

    public static int randomIndex;

    public static int fadeTimer = 0;

    public final int[] flagMasks = {32, 128, 2048, 8192};

    public static String[] helpTexts = {"\u6218\u6597\u4e2d\u683c\u6321\u8017\u8d39\u4f53\u529b\uff0c\u4f53\u529b\u8017\u5c3d\u51fa\u73b0\u7834\u9632\u3002",
            "\u754c\u9762\u4e0a\u65b9\u7eff\u8272\u6761\u4e3a\u4f53\u529b\u6761\u3002",
            "\u79ef\u6ee1\u4e00\u4e2a\u6012\u6c14\u540e\uff0c\u5c31\u53ef\u4ee5\u91ca\u653e\u5fc5\u6740\u6280\u80fd\u3002",
            "\u5c4f\u5e55\u4e0b\u65b9\u7684\u84dd\u8272\u6c14\u6761\u8868\u793a\u5f53\u524d\u6012\u6c14\u7684\u72b6\u6001\u548c\u4e2a\u6570\uff01",
            "\u89d2\u8272\u5728\u91ca\u653e\u5fc5\u6740\u7684\u77ac\u95f4\u6709\u65e0\u654c\u6548\u679c\uff0c\u8fd9\u4e00\u77ac\u95f4\u53d7\u5230\u654c\u4eba\u7684\u653b\u51fb\u65e0\u6548\uff01",
            "\u5411\u540e\u79fb\u52a8\u53ef\u9632\u5fa1\u654c\u4eba\u653b\u51fb\u3002",
            "\u9ad8\u8d85\u7684\u9632\u5fa1\u6280\u5de7\uff0c\u8ba9\u654c\u4eba\u5bf9\u4f60\u675f\u624b\u65e0\u7b56\uff01",
            "\u53f3\u8f6f\u952e\u8fdb\u5165\u6682\u505c\u754c\u9762",
            "\u3010*\u3011\u952e\u89e6\u53d1\u5fc5\u6740\u6280"};
    public static String[] creditTexts = {" \u53d1\u884c\u5546\uff1a", "\u793a\u4f8b\u53d1\u884c",
            "\u96c6\u56e2", " \u5f00\u53d1\u5546\uff1a", "\u793a\u4f8b\u5f00\u53d1",
            "\u5de5\u4f5c\u5ba4", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000",
            "\u5ba2\u670d\u90ae\u7bb1\uff1a", "support@", "studio.example"};

    public static String[] menuTexts = {"\u57fa\u672c\u64cd\u4f5c", "\u30102\u3011:\u8df3\u8dc3",
            "\u30101\u3011:\u5de6\u8df3\u8dc3", "\u30103\u3011:\u53f3\u8df3\u8dc3", "\u30104\u3011:\u524d/\u540e",
            "\u30106\u3011:\u524d/\u540e", "\u30105\u3011:\u653b\u51fb", "\u3010*\u3011:\u5fc5\u6740",
            "\u5de6\u8f6f\u952e: \u786e\u5b9a", "\u53f3\u8f6f\u952e: \u83dc\u5355/", "\u8fd4\u56de",
            "\u6012\u6c14\u4ecb\u7ecd", "\u5c4f\u5e55\u4e0b\u65b9\u84dd\u8272\u6c14\u6761",
            "\u4e3a\u6012\u6c14\u6761\uff0c\u79ef\u6ee1\u4e00", "\u4e2a\u6012\u6c14\u540e\uff0c\u5c31\u53ef\u4ee5",
            "\u91ca\u653e\u5fc5\u6740\u6280\u80fd\u3002", "\u4f53\u529b\u4ecb\u7ecd",
            "\u6218\u6597\u4e2d\u683c\u6321\u4f1a\u8017\u8d39", "\u4f53\u529b\uff0c\u4f53\u529b\u8017\u5c3d\u5c06",
            "\u7834\u9632\uff0c\u7eff\u8272\u5251\u5f62\u6c14", "\u6761\u4e3a\u4f53\u529b\u6761\u3002"};

    public static String[] tutorialTexts = {"\u6309\u30104\u3011\u952e\u5411\u540e\u79fb\u52a8\u9632\u5fa1\u654c\u4eba\u653b\u51fb\u3002",
            "\u6309\u30106\u3011\u952e\u5411\u524d\u79fb\u52a8\u3002",
            "\u6309\u30102\u3011\u952e\u5411\u4e0a\u8df3\u8dc3\u3002",
            "\u6309\u30101\u3011\u952e\u659c\u5411\u8df3\u8dc3\u3002",
            "\u6309\u30103\u3011\u952e\u659c\u5411\u8df3\u8dc3\u3002",
            "\u6309\u30105\u3011\u952e\u666e\u901a\u653b\u51fb\u3002",
            "\u8df3\u8d77\u72b6\u6001\u4e0b\u6309\u30105\u3011\u952e\uff0c\u8df3\u8dc3\u653b\u51fb\u3002",
            "\u6309\u3010*\u3011\u952e\u4f7f\u7528\u65e0\u53cc\u5fc5\u6740\u6280",
            "\u606d\u559c\u60a8\u5b8c\u6210\u6559\u5b66\uff01\u60a8\u53ef\u6309\u53f3\u8f6f\u952e\u9000\u51fa\u3002"};

    public static byte[][] levelBytes = new byte[1][];

    public static int loadTarget = 0;

    public static boolean loopRunning;

    public int pendingSlot = 0;

    public static final String[] levelAssets = {"/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1",
            "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2",
            "/b1_1", "/b1_2"};

    public static final byte[] byteTable = new byte[]{0, 0, 0, 2, 1, 1, 1, 2, 0, 2};

    public static final String[] imageFiles = {"hero01.img", "hero04.img", "hero05.img", "hero01_skill.img",
            "hero05_skill.img", "anniu.img", "light.img", "Ui01.img"};

    /**
     * Each inner array lists the key codes belonging to one group. isKeyInGroup searches them.
     */
    public static final byte[][] keyGroups = {{3, 6}, {6}, {4, 6}};

    /**
     * menuImages gets one entry per name in imageFiles, so the two arrays must grow together.
     */
    public static final int bufferSize = imageFiles.length;

    public static Image[] menuImages = new Image[bufferSize];

    public static Image loadingImage;

    public static SpriteSheet[] spriteFrames;

    public static byte[] levelData;

    public static int[] levelOffsets;

    public static short[] levelRects;

    public static int spriteCount;

    public static int loadTick = 0;

    public static Actor[] actors;

    public static short[] nextIndex;

    public static short[] prevIndex;

    public static int headIndex;

    public static int freeIndex;

    public static short[] slotStamps;

    public static int entityCount;

    public static int[] entityIds;

    public static int liveCount;

    public static int counter2 = 2;

    public static boolean isPaused = true;

    public static boolean levelDirty;

    public static int spawnCounter = 0;

    public static int groupCount;

    public static short[] groupIds;

    public static byte[] groupSizes;

    public static short[][] groupItemIds;

    public static byte[][][] groupItemData;

    public static int prevStateA;

    public static int prevStateB;

    public static int phaseCode;

    public static int prevStateC;

    public static Actor activeScene;

    public static boolean isLoaded;

    public static int pendingCount;

    public static int lastSlot;

    public static int frameFlags;

    public static int hpLeft;

    public static int spawnDelay;

    public static int jumpTimer;

    public static int regenTimer;

    public static int comboLevel;

    public static int baseX;

    public static int flashCount;

    public static short[] flagArray = new short[4];

    public static boolean firstLoad = false;

    public static boolean needsRedraw = false;

    public static boolean blockInput = false;

    public static int levelCount;

    public static int[] levelIds;

    public static short[] levelFlags;

    public static String[] textLines;

    public static int counter;

    public static int levelMax = 31;

    public static short[] slotMap;

    public static long[] timers;

    public static short[] tileIndexA;

    public static short[] tileIndexB;

    public static int scrollOffset;

    public static int activeIndex = -1;

    public static boolean isWaiting = false;

    public static int pressTicks = 0;

    public static int maxCombo = 4;

    public static int stepCount;

    public int tapCount;

    public static int scanPos;

    public int tickDelay;

    public static int stepRate = 1;

    public static int activeSlot = 0;

    public Image backBuffer;

    public static int backgroundWidth;

    public static int backgroundHeight;

    public static boolean soundOn = true;

    public static boolean exitRequested;

    public static long currentTime;

    public static long lastPaintTime;

    public static boolean musicOn = true;

    public static DirectGraphics directGraphics;

    public String hideEventName = "";

    public boolean redrawAll = true;

    public Image hpFull;

    public Image hpBar;

    public Image hpBarLow;

    public int hpBarWidth;

    public Image spImage;

    public int spWidth;

    public Image tpImage;

    public int tpWidth;

    public static Image[] numImages = new Image[2];

    public Image numBig;

    public static Image backgroundImage;

    public static Image menuImageB;

    public static Image menuImage;

    public static Image gangImage;

    public static boolean drawing;

    public static int selectedSlot = 0;

    public static int clientCount = 1;

    public static short[] hpClip = new short[2];

    public static int hpTick = 0;

    public static int spTick = 0;

    public static boolean[] flashFlags = new boolean[2];

    public static int countdown;

    public static int frameRate = 60;

    public static final short[] iconIds = new short[]{6, 15, 107, 115};

    public static int frameCounter;

    public static int comboAnim;

    public static int lastCombo;

    public static int bestCombo;

    public static int score;

    public static int bonusA;

    public static int bonusB;

    public static int bonusC;

    public static boolean isFrozen;

    public static int resultCode;

    public static boolean[] readyFlags = new boolean[2];

    public static int bgRed;

    public static int bgGreen;

    public static int bgBlue;

    public static boolean bgDirty;

    public static boolean fadeActive = false;

    public static short[][] bossRects = new short[0][];

    public static short[][] fadeColors = new short[0][];

    public static int fadeIndex;

    public static int fadeSub;

    public static int fadeFrame;

    public static boolean fadeDone = false;

    public static int cursorX;

    public static int curtainHeight;

    public static boolean levelCleared = false;

    public static boolean[] curtainFlags = new boolean[2];

    public static int stageIndex = 0;

    public static int[] selectedIndices = new int[3];

    public static boolean actionsDone;

    public static int actionIndex;

    public static Actor actor;

    public static int flagBits;

    public static short[][] scriptTable;

    public static int scriptStride;

    public static final short[] hpThresholds = new short[]{20, 74, 166, 222};

    public static final short[] fcValues = new short[]{60, 180};

    public static int loadPercent = 0;

    public static int currentScreen;

    public static int frame = 0;

    public static byte lastAction;

    public static Graphics screenGraphics;

    public static int drawRow;

    public static int drawCol;

    public int prevStatus = -99;

    public int stepLeft = 0;

    public static String pendingText = "";

    public final int screenId;

    public static int holdTimer;

    public static int defaultItem;

    public static Image[] splashImages = new Image[3];

    public static byte codeNone = 0;

    public static byte codeOne = 1;

    public static byte moveDir = 2;

    public static byte codeThree = 3;

    public static byte codeFour = 4;

    public static byte codeFive = 5;

    public static int levelIndex = 6;

    public static int codeSeven = 7;

    public static int codeEight = 8;

    public static int codeNine = 9;

    public static int focusIndex = 10;

    public static int codeEleven = 11;

    public static boolean hudVisible = false;

    public static Image[] shieldImages = new Image[6];

    public static int playerSlot;

    public static String statusText = "";

    public static final Font smallFont = Font.getFont(0, 0, 8);

    public static final Font scoreFont = Font.getFont(0, 1, 16);

    public static short[] enemyHp = new short[300];

    public static boolean[] hitFlags = new boolean[300];

    public static boolean initialized = true;

    public static byte[] menuBytes = new byte[6];

    public static String[] hudLabels = new String[5];

    public static String[] popupLines = new String[10];

    public static String blankText = "           ";

    public static String defaultName = "1";

    public static int pressedKeys;

    public static int heldKeys;

    public static int releasedKeys;

    public static int currentKeys;

    public static int newKeys;

    public static int menuIndex;

    public static int repeatKeys;

    public static int repeatCandidate;

    public static int holdCounter;

    public static int lastKeyMask;

    private static int[] keyHoldTimes = new int[6];

    private static int queueTail;

    private static int queueHead;

    public static byte[] glyphWidths = new byte[]{4, 3, 4, 8, 4, 4, 4, 4, 3, 3};

    public static byte[] levelIndexBytes;

    public static int levelIndexCount;

    public static String[] stringTable;

    public static byte[] rawBytes;

    public static byte[][][] mapData;

    public static int lastHitSlot = -1;

    public static int lastStage = -1;

    public static DataInputStream assetStream;

    public static ScoreBoard rankBoard;

    public Actor secondaryScene;

    public static Actor primaryScene;

    public Actor tertiaryScene;

    public static byte moveState;

    public static boolean[] pressed = new boolean[3];

    public static boolean inTransition = false;

    public static boolean isFadingOut = false;

    public static boolean scrolling = false;

    public static int inputMask;

    public static int attackPhase = 0;

    public Image panelImage;

    public static int levelBase = 0;

    public int panelWidth;

    public int panelHeight;

    public Image cardSheet;

    public Image headerStrip;

    public Image buttonSheet;

    public Image barSheet;

    public Image selectBackImage;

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

    public byte buttonY;

    public byte buttonH;

    public static byte levelBadge;

    public byte selectorOffsetX;

    public byte selectorOffsetY;

    public Image borderImage;

    public byte chooseBoxWidth;

    public byte chooseBoxHeight;

    public static byte menuIndex2 = 0;

    public byte listOffsetA;

    public byte subMenuIndex;

    public Image portraitImage;

    public static Image fxImage;

    public Image frameImageA;

    public static Image selectorImage;

    public int menuItemHeight;

    public int selectorHeight;

    public int menuTop;

    public int menuLeft;

    public Image arrowImage2;

    public Image bannerImage;

    public Image iconImage;

    public static Image pauseImage;

    public Image playerNameImage;

    public static Image soundDialogImage;

    public static Image logoImage;

    public static int tickOffset;

    public static int pointCount;

    public boolean cutsceneDone;

    public static byte[] bufferBytes = new byte[3];

    public static boolean[] cellShown = new boolean[3];

    public static boolean[] cellEnabled = new boolean[3];

    public static boolean[] cellLocked = new boolean[3];

    public static boolean[] cellBlocked = new boolean[3];

    public static byte eventCode = 0;

    public static byte pendingAnim = 0;

    public static byte penaltyTimer = 0;

    public final byte maxLayers;

    public static byte stageSelect = 0;

    public static byte bonusSlot = -1;

    public static boolean endingPlayed = false;

    public static byte dotPhase = 0;

    public static int roundIndex = 0;

    public static byte turnSide = 0;

    public static byte turnPhase = 0;

    public static boolean turnDone = false;

    public static boolean turnPending = false;

    public static byte turnCount = 1;

    public static boolean inputLocked = false;

    public static byte inputMode = 0;

    public static boolean hitChecked = false;

    public static boolean endChecked = false;

    public static byte endMode = 0;

    public static boolean hasTarget = false;

    public static int targetId;

    public static int slideOffsetBase = -1;

    public static byte startSide = 0;

    public static int[][] hitMap = null;

    public static int shakeAmount = 0;

    public static int helperState = 0;

    public static int moveCount = 0;

    public static boolean moveAllowed = true;

    public static int moveCooldown = 0;

    public static int animTick = -50;

    public static int pendingDelay = 0;

    public static int lastMoveTick = 0;

    public static int animStep = 0;

    public static int mainMenuCursor = 0;

    public static boolean clickLock = false;

    public static int dropX = 0;

    public static int dropY = 0;

    public static boolean stateFlag;

    public static int loadStep = 0;

    public static int limit = 0;

    public static int queuedTurns = 0;

    public static int wallSpeed = 0;

    public static int defaultValue = 5;

    public static int restartCount = 0;

    public static int pauseTicks = 0;

    public static int menuCount = 0;

    public static byte rowLimit = 0;

    public static Image bgFrame;

    public static Image rankIcon;

    public static Image titleImage;

    public static int moveSpeed;

    public static int titleH;

    public Image[] slotImages;

    public Image cursorImage;

    public static Image menuBarImage;

    public Image menuStrImage;

    public static int menuStrW;

    public static int menuStrH;

    public static int menuBarW;

    public static int menuBarH;

    public Image extraImage;

    public static int introTimer = 0;

    public static byte blinkCounter = 0;

    public static Image messageImage;

    public int groupCursor;

    public static int[] keyTimers = new int[6];

    public static int ticks = 1;

    public byte mode;

    public byte cardIndex;

    public static int rowStart;

    public static int slideLimit;

    public static int slideOffset;

    public static int slideValue;

    public static int cursorMax;

    public static int panelTop;

    public static int panelBottom;

    public static int bannerY;

    public static int deltaCounter;

    public static int boxX;

    public static int boxY;

    public static int boxW;

    public static int boxH;

    public static int innerX;

    public static int innerY;

    public static int innerW;

    public static int innerH;

    public byte slideDir;

    public byte lastStateMode;

    public byte cardSlot;

    public byte menuCol;

    public byte leftSymbol;

    public byte rightSymbol;

    public int x;

    private final int frameWidth;

    public static int pauseFlag = -1;

    private static Player bgmPlayer = null;

    public static String[] stagePaths = {"/game_menu", "/game_win", "/game_lost", "/game_02"};

    public static int sliderValue = 2;

    public static boolean soundReady = false;

    public boolean isKeyInGroup(int key) {
        for (int group = 0; group < keyGroups.length; group++) {
            // Only the groups whose index equals selectedSlot or clientCount are searched. When
            // both name the same group, it is still scanned once.
            if (selectedSlot == group || clientCount == group) {
                for (int member = 0; member < keyGroups[group].length; member++) {
                    if (keyGroups[group][member] == key) {
                        return true;
                    }
                }
            }
        }
        // Returns false when neither selected group holds the key, including when both indices
        // fall outside keyGroups.
        return false;
    }

    public static void initPool() {
        // The pool has a fixed 60 slots. It must stay below 64 so the slot fits in the six bits
        // used by findEntityIndex.
        actors = new Actor[60];
        nextIndex = new short[60];
        prevIndex = new short[60];
        slotStamps = new short[60];
        entityIds = new int[60];
        // Actors are created once and reused. resetPool only resets them and never reallocates
        // them.
        for (int i = 0; i < 60; i++) {
            actors[i] = new Actor();
        }
        resetPool();
    }

    // Chains all 60 slots into the free list and empties the used list.
    private static void resetPool() {
        // Rebuilds both lists from scratch. All live actors are dropped without calling release,
        // so slotMap entries are left as they were.
        liveCount = 0;
        for (int i = 0; i < 60; i++) {
            // Links slot i to i+1 and i-1. The ends are cut to -1 after the loop.
            nextIndex[i] = (short) (i + 1);
            prevIndex[i] = (short) (i - 1);
            actors[i].slotIndex = -1;
            // Drops the frame image reference so it can be collected before the actor is reset.
            if (actors[i].frameSet != null && actors[i].frameSet.image != null) {
                actors[i].frameSet.image = null;
            }
            actors[i].reset();
            // Seeds each slot's generated id as -(slot + 64). This keeps every seed negative and
            // below -63, and leaves the slot number in the low six bits.
            entityIds[i] = -i - 64;
        }
        prevIndex[0] = -1;
        nextIndex[59] = -1;
        // An empty used list plus slot 0 at the head of the free list means slots are handed out
        // in order 0, 1, 2, and so on after a reset.
        headIndex = -1;
        freeIndex = 0;
    }

    public static Actor allocEntity(int id, boolean force) {
        short slot = (short) freeIndex;
        if (slot < 0) {
            return null;
        }
        // Allocation goes ahead when the id is negative, or force is set, or the id has no slot
        // yet and checkStub(id, 8) is false. It also needs spawn to accept the slot. Otherwise
        // nothing is unlinked and null is returned.
        if ((id >= 0 && !force && (slotMap[id] >= 0 || checkStub(id, 8)) ? 0 : 1) != 0 &&
                actors[slot].spawn(slot, id)) {
            if (id >= 0) {
                slotMap[id] = slot;
            } else {
                // A generated entity takes its slot's current stamp as its id. Because that id is
                // negative, the refresh below is skipped for it.
                id = actors[slot].dataIndex = entityIds[slot];
            }
            // Pops the slot off the head of the free list. Both lists are doubly linked through
            // nextIndex and prevIndex, with -1 as the end marker.
            freeIndex = nextIndex[slot];
            if (freeIndex >= 0) {
                prevIndex[freeIndex] = -1;
            }
            // Pushes the slot onto the head of the used list. New entities are therefore visited
            // first when walking from headIndex.
            nextIndex[slot] = (short) headIndex;
            if (headIndex >= 0) {
                prevIndex[headIndex] = slot;
            }
            headIndex = slot;
            liveCount++;
            if (id >= 0) {
                actors[slot].refresh(id);
            }
            return actors[slot];
        }
        return null;
    }

    public static Actor freeEntity(int index) {
        try {
            // If release refuses, the slot stays linked and live and nothing is changed.
            if (!actors[index].release()) {
                return null;
            }
            int dataIndex = actors[index].dataIndex;
            if (dataIndex >= 0) {
                slotMap[dataIndex] = -1;
            } else {
                // Each free of a generated id moves the slot's stamp down by 64. The low six bits
                // still name the same slot (-69 becomes -133, and 133 & 0x3f is 5), but stale
                // handles stop matching in findEntityIndex.
                entityIds[index] -= 64;
            }
            // Unlinks the slot from the used list. When the slot was the head, headIndex moves to
            // its successor.
            if (prevIndex[index] >= 0) {
                nextIndex[prevIndex[index]] = nextIndex[index];
            } else {
                headIndex = nextIndex[index];
            }
            if (nextIndex[index] >= 0) {
                prevIndex[nextIndex[index]] = prevIndex[index];
            }
            prevIndex[index] = -1;
            // Pushes the freed slot onto the free list head, so the next allocEntity reuses it
            // first.
            nextIndex[index] = (short) freeIndex;
            if (freeIndex >= 0) {
                prevIndex[freeIndex] = (short) index;
            }
            freeIndex = index;
            liveCount--;
            return actors[index];
        } catch (Exception ex) {
            int id = 0;
            return null;
        }
    }

    // Negative ids carry their slot in the low six bits.
    public static int findEntityIndex(int id) {
        if (id >= 0) {
            return slotMap[id];
        }
        // A negative id is the slot plus a multiple of 64, negated, so the low six bits of its
        // magnitude give the slot back. Slot 5 starts with id -69, and 69 & 0x3f is 5. This works
        // only while the pool has fewer than 64 slots.
        int slot = -id & 0x3f;
        // The slot is accepted only if the id matches that slot's current stamp. Ids handed out
        // before the slot was last freed no longer match, so they return -1.
        if (id == entityIds[slot]) {
            return slot;
        }
        return -1;
    }

    public static Actor getEntity(int id) {
        int index = findEntityIndex(id);
        if (index < 0) {
            // A non-negative id with no slot is allocated on demand, bypassing the occupancy
            // check. This can still yield null when the pool is full or spawn fails.
            if (id >= 0) {
                return allocEntity(id, true);
            }
            return null;
        }
        return actors[index];
    }

    public static void updateEntities() {
        // Clears scriptIndex on every live actor first, so only members of the current group end
        // up with a valid index below.
        for (int index = headIndex; index >= 0; index = nextIndex[index]) {
            actors[index].scriptIndex = -1;
        }
        // prevStateB and phaseCode are set before the loop, so each script runs under these
        // values. They are switched again once all members have run.
        prevStateB = 0;
        phaseCode = 0;
        for (int i = 0; i < groupSizes[prevStateA]; i++) {
            // getEntity allocates missing non-negative ids, so every group member gets a slot if
            // one is free. A null here means the pool is exhausted.
            Actor member = getEntity(groupItemIds[prevStateA][i]);
            member.scriptIndex = i;
            member.scriptPos = 0;
            // The previous statusFlags are kept in reserved before being cleared, so the script
            // can still see last pass's flags.
            member.reserved = member.statusFlags;
            member.statusFlags = 0;
            member.runScript();
        }
        prevStateB = 1;
        phaseCode = 3;
        if ((activeScene.getAux(8) & 8) == 0) {
            isLoaded = true;
        }
        isLoaded = true;
    }

    public static void releaseCurrent() {
        prevStateA = -1;
        prevStateB = -1;
        // prevStateC must index a valid level entry here. When it has a slot, that entry is marked
        // with 0x40 before the actor is freed.
        short slot = slotMap[prevStateC];
        if (slot >= 0) {
            levelIds[prevStateC] |= 0x40;
            freeEntity(actors[slot].slotIndex);
        }
        // Every scene field is cleared after the free, so nothing keeps pointing at the released
        // slot.
        prevStateC = -1;
        activeScene = null;
        isLoaded = false;
        loopRunning = false;
        activeIndex = -1;
    }

    public static void loadEntityStates() {
        for (int i = 0; i < groupSizes[prevStateA]; i++) {
            Actor member = getEntity(groupItemIds[prevStateA][i]);
            byte[] bytes = groupItemData[prevStateA][i];
            // Each group item holds 8-byte records, and only the last whole record is read. For 20
            // bytes, 20 / 8 = 2, so the offset is 8 and bytes 8 to 15 are used. The array must
            // hold at least 8 bytes, or the offset goes negative.
            int offset = (bytes.length / 8 - 1) * 8;
            byte flags = bytes[offset + 7];
            // Flag bit 4 removes the entity and records the removal with bit 0x400 in its levelIds
            // entry. Only the other branch reads the frame and position bytes.
            if ((flags & 4) != 0) {
                freeEntity(member.slotIndex);
                levelIds[member.dataIndex] |= 1024; // 0x400
            } else {
                int frameIndex = bytes[offset + 1] & 0xff;
                // Flag bit 1 sets horizontal flip.
                member.flipX = (flags & 1) == 1;
                member.startFrame(frameIndex);
                // Position comes from the byte pair at 3 and 4, and 5 and 6 for Y. It is shifted
                // left 8 so posX and posY carry 8 fractional bits. A combined value of 10 becomes
                // 2560.
                member.posX = combineShort(bytes[offset + 3], bytes[offset + 3 + 1]) << 8;
                member.posY = combineShort(bytes[offset + 5], bytes[offset + 5 + 1]) << 8;
            }
        }
        // After restoring the states, the current scene is torn down, so this is the last step for
        // this group.
        releaseCurrent();
    }

}
