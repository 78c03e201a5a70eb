/*
 * Runs a two-fighter battle game on a 128x128 Nokia full-screen canvas, from splash and menus
 * through loading, rounds and score screens. run() requeues itself with Display.callSerially and
 * requests a repaint at most every 80 ms (5 ms on status 9), while setGameState does each screen's
 * one-time setup and paint runs its per-frame work. Key callbacks push mask snapshots into a
 * six-slot ring that updateKeyState drains once per frame into currentKeys, newKeys and
 * repeatKeys. A battle is built by runLoadingStep in thirty steps, then lives in a 60-slot actor
 * pool whose free and used slots form two linked lists; updateActors ticks it and spawns actors
 * from the level's trigger records, and renderFrame draws them by depth. Menu screens slide in and
 * out through updateTransition and read keys only while it is idle.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Full-screen canvas that runs the game as one state machine keyed on currentScreen: each paint
 * draws the current screen, reads keys and may set the status for the next frame. Nearly all state
 * is static, so it is shared by every instance. Screen-filling code assumes a 128x128 area.
 */
public class BattleCanvas extends FullCanvas implements Runnable {

    public static int fadeCount = 0;

    public static int randomIndex;

    public static int fadeTimer = 0;

    /**
     * Each mask equals keyCodeToMask's result for key 1, 3, 7 or 9, in that order.
     */
    public final int[] flagMasks = {32, 128, 2048, 8192};

    /**
     * Loading tips. Status 9 picks one with nextInt(helpTexts.length) and the other loader
     * statuses with nextInt(9), so the array needs at least nine entries for the second pick to
     * stay in range.
     */
    public static String[] helpTexts = {"\u6218\u6597\u4e2d\u683c\u6321\u8017\u8d39\u4f53\u529b\uff0c\u4f53\u529b\u8017\u5c3d\u51fa\u73b0\u7834\u9632\u3002",
            "\u754c\u9762\u4e0a\u65b9\u7eff\u8272\u6761\u4e3a\u4f53\u529b\u6761\u3002",
            "\u79ef\u6ee1\u4e00\u4e2a\u6012\u6c14\u540e\uff0c\u5c31\u53ef\u4ee5\u91ca\u653e\u5fc5\u6740\u6280\u80fd\u3002",
            "\u5c4f\u5e55\u4e0b\u65b9\u7684\u84dd\u8272\u6c14\u6761\u8868\u793a\u5f53\u524d\u6012\u6c14\u7684\u72b6\u6001\u548c\u4e2a\u6570\uff01",
            "\u89d2\u8272\u5728\u91ca\u653e\u5fc5\u6740\u7684\u77ac\u95f4\u6709\u65e0\u654c\u6548\u679c\uff0c\u8fd9\u4e00\u77ac\u95f4\u53d7\u5230\u654c\u4eba\u7684\u653b\u51fb\u65e0\u6548\uff01",
            "\u5411\u540e\u79fb\u52a8\u53ef\u9632\u5fa1\u654c\u4eba\u653b\u51fb\u3002",
            "\u9ad8\u8d85\u7684\u9632\u5fa1\u6280\u5de7\uff0c\u8ba9\u654c\u4eba\u5bf9\u4f60\u675f\u624b\u65e0\u7b56\uff01",
            "\u53f3\u8f6f\u952e\u8fdb\u5165\u6682\u505c\u754c\u9762",
            "\u3010*\u3011\u952e\u89e6\u53d1\u5fc5\u6740\u6280"};
    /**
     * Lines of the status 6 scroll page, drawn top to bottom in array order, 20 px apart.
     */
    public static String[] creditTexts = {" \u53d1\u884c\u5546\uff1a", "\u793a\u4f8b\u53d1\u884c",
            "\u96c6\u56e2", " \u5f00\u53d1\u5546\uff1a", "\u793a\u4f8b\u5f00\u53d1",
            "\u5de5\u4f5c\u5ba4", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000",
            "\u5ba2\u670d\u90ae\u7bb1\uff1a", "support@", "studio.example"};

    /**
     * Text of the three help pages shown by statuses 22 and 89; each page draws its own index
     * range of this array.
     */
    public static String[] menuTexts = {"\u57fa\u672c\u64cd\u4f5c", "\u30102\u3011:\u8df3\u8dc3",
            "\u30101\u3011:\u5de6\u8df3\u8dc3", "\u30103\u3011:\u53f3\u8df3\u8dc3", "\u30104\u3011:\u524d/\u540e",
            "\u30106\u3011:\u524d/\u540e", "\u30105\u3011:\u653b\u51fb", "\u3010*\u3011:\u5fc5\u6740",
            "\u5de6\u8f6f\u952e: \u786e\u5b9a", "\u53f3\u8f6f\u952e: \u83dc\u5355/", "\u8fd4\u56de",
            "\u6012\u6c14\u4ecb\u7ecd", "\u5c4f\u5e55\u4e0b\u65b9\u84dd\u8272\u6c14\u6761",
            "\u4e3a\u6012\u6c14\u6761\uff0c\u79ef\u6ee1\u4e00", "\u4e2a\u6012\u6c14\u540e\uff0c\u5c31\u53ef\u4ee5",
            "\u91ca\u653e\u5fc5\u6740\u6280\u80fd\u3002", "\u4f53\u529b\u4ecb\u7ecd",
            "\u6218\u6597\u4e2d\u683c\u6321\u4f1a\u8017\u8d39", "\u4f53\u529b\uff0c\u4f53\u529b\u8017\u5c3d\u5c06",
            "\u7834\u9632\uff0c\u7eff\u8272\u5251\u5f62\u6c14", "\u6761\u4e3a\u4f53\u529b\u6761\u3002"};

    /**
     * Tutorial prompts, one per script step. drawScriptText reads tutorialTexts[actionIndex] even
     * after the last step, when actionIndex has reached scriptStride, so the array needs
     * scriptStride + 1 entries; the last one is the text left on screen.
     */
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

    /**
     * Together with isLoaded, enables the group-script branches of updateActors; releaseCurrent
     * clears it.
     */
    public static boolean loopRunning;

    public int pendingSlot = 0;

    public static final String[] levelAssets = {"/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1",
            "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2",
            "/b1_1", "/b1_2"};

    public static final byte[] byteTable = new byte[]{0, 0, 0, 2, 1, 1, 1, 2, 0, 2};

    /**
     * Sprite image files under the resource root, loaded by loadSpriteImage into spriteImages at
     * the same index. initHpBars hands spriteImages[7] to HUD sheet 7, and initScript hands
     * spriteImages[5] to sheet 5 for the tutorial.
     */
    public static final String[] imageFiles = {"hero01.img", "hero04.img", "hero05.img", "hero01_skill.img",
            "hero05_skill.img", "anniu.img", "light.img", "Ui01.img"};

    /**
     * Each inner array lists the imageFiles indices one character needs. isCharacterImage searches
     * them.
     */
    public static final byte[][] characterImageIds = {{3, 6}, {6}, {4, 6}};

    /**
     * spriteImages gets one entry per name in imageFiles, so the two arrays must grow together.
     */
    public static final int bufferSize = imageFiles.length;

    /**
     * Images loaded for the current battle, one per imageFiles entry; runLoadingStep fills one
     * entry per call and unloadLevel(true) nulls them all.
     */
    public static Image[] spriteImages = new Image[bufferSize];

    /**
     * Extra copy of the selected character's image, created only when both fighters use the same
     * character index; unloadLevel(true) drops it.
     */
    public static Image mirrorMatchImage;

    /**
     * Sprite sheets read by loadAnimData, one per sprite; entries whose spriteFlags byte has the
     * high bit set share the sheet object of an earlier entry.
     */
    public static SpriteSheet[] spriteFrames;

    /**
     * Bytes of one level entry of c.bin, read by loadLevelData and parsed by parseLevelTables;
     * unloadLevel(true) drops it.
     */
    public static byte[] levelData;

    /**
     * Offset of each trigger record inside levelData, filled by parseLevelTables.
     */
    public static int[] levelOffsets;

    /**
     * Trigger rectangles, four shorts per record, read back through readQuad.
     */
    public static short[] levelRects;

    public static int spriteCount;

    public static int loadTick = 0;

    /**
     * Fixed pool of 60 actors created once by initPool; slots are reused rather than replaced.
     */
    public static Actor[] actors;

    /**
     * Successor of each slot in whichever list it is on, the free list or the used list; -1 ends a
     * list. Slots move between the lists only in allocEntity, freeEntity and resetPool.
     */
    public static short[] nextIndex;

    /**
     * Predecessor in the same list, -1 at the head, so a slot can be unlinked from the middle
     * without a search.
     */
    public static short[] prevIndex;

    /**
     * First slot of the used list, -1 when no actor is live; allocEntity pushes new actors here,
     * so the newest actor is updated first.
     */
    public static int headIndex;

    /**
     * First slot of the free list, -1 once all 60 slots are live.
     */
    public static int freeIndex;

    /**
     * Per-frame chain that renderFrame builds to order drawing by drawDepth; its contents only
     * mean something during that frame.
     */
    public static short[] drawListNext;

    public static int entityCount;

    /**
     * Current id of the anonymous actor each slot can hold. resetPool sets slot i to -i - 64 and
     * freeEntity subtracts 64 on each release, so the low six bits of -id still name the slot
     * while older ids stop matching. Slot 5 starts at -69 (69 & 63 = 5) and becomes -133 after one
     * release.
     */
    public static int[] entityIds;

    /**
     * Number of slots on the used list; allocEntity adds one and freeEntity removes one.
     */
    public static int liveCount;

    public static int counter2 = 2;

    public static boolean isPaused = true;

    public static boolean levelDirty;

    public static int spawnCounter = 0;

    /**
     * Number of groups parsed from the end of levelData; 0 leaves the group arrays unallocated.
     */
    public static int groupCount;

    /**
     * Ticks each group runs before updateActors hands it to loadEntityStates.
     */
    public static short[] groupDurations;

    /**
     * Members per group; updateEntities, loadEntityStates and updateActors loop to this count.
     */
    public static byte[] groupSizes;

    /**
     * Record index of each group member; getEntity turns it into a live actor.
     */
    public static short[][] groupItemIds;

    /**
     * Per member, blockCount blocks of eight bytes; loadEntityStates applies only the last block.
     */
    public static byte[][][] groupItemData;

    /**
     * Group currently running, -1 for none.
     */
    public static int activeGroup;

    /**
     * Ticks since the active group started; -1 while the group is selected but not yet started.
     */
    public static int groupTick;

    /**
     * Grows by 3 per tick while a group runs; 0 while the members' first scripts run and 3 right
     * after.
     */
    public static int groupTime;

    /**
     * Record whose actor releaseCurrent frees, -1 after release. releaseCurrent indexes slotMap
     * with it, so it must name a record whenever a group is released.
     */
    public static int prevStateC;

    /**
     * Actor queried by updateEntities through getAux(8); cleared whenever a group is released or
     * the level is reset.
     */
    public static Actor activeScene;

    /**
     * Set once the active group's members have run their first script pass; cleared on release and
     * reset.
     */
    public static boolean isLoaded;

    public static int pendingCount;

    public static int lastSlot;

    public static int frameFlags;

    public static int hpLeft;

    public static int spawnDelay;

    public static int jumpTimer;

    public static int regenTimer;

    public static int comboLevel;

    /**
     * World x of the view's left edge; drawBackground draws the backdrop at -baseX, and initLevel
     * centres it on the doubled backdrop.
     */
    public static int baseX;

    public static int flashCount;

    /**
     * Rectangle updateActors tests each record's rectangle against; resetLevel and unloadLevel
     * zero it.
     */
    public static short[] triggerBox = new short[4];

    public static boolean firstLoad = false;

    public static boolean needsRedraw = false;

    public static boolean blockInput = false;

    /**
     * Number of trigger records in the loaded level, and the size of slotMap and levelEntryFlags.
     */
    public static int levelCount;

    /**
     * Flag bits per record. updateActors reads 0x10, 4 and 0x400 to decide spawning;
     * releaseCurrent sets 0x40 and loadEntityStates sets 0x400.
     */
    public static int[] levelEntryFlags;

    public static short[] levelFlags;

    public static String[] textLines;

    public static int counter;

    public static int levelMax = 31;

    /**
     * Live slot of each record, -1 while the record has no actor; allocEntity and freeEntity keep
     * it in step with the pool.
     */
    public static short[] slotMap;

    public static long[] timers;

    public static short[] tileIndexA;

    public static short[] tileIndexB;

    public static int scrollOffset;

    /**
     * Record index forced to spawn by updateActors, -1 for none; releaseCurrent resets it.
     */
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

    /**
     * Backdrop image loaded by loadBackground and drawn by drawBackground; unloadGame drops it.
     */
    public Image backBuffer;

    /**
     * Width of the scrollable backdrop: the image width plus 128 for the mirrored strip
     * drawBackground adds.
     */
    public static int backgroundWidth;

    public static int backgroundHeight;

    public static boolean soundOn = true;

    /**
     * When set, the next run() pass calls quitApp instead of requeueing itself.
     */
    public static boolean exitRequested;

    public static long currentTime;

    /**
     * Time of the last repaint request; run() compares it with currentTime to pace frames at 80
     * ms.
     */
    public static long lastPaintTime;

    public static boolean musicOn = true;

    /**
     * Nokia DirectGraphics wrapper for the first paint's Graphics, used by drawRegionTransformed
     * for flipped and rotated regions.
     */
    public static DirectGraphics directGraphics;

    public String hideEventName = "";

    public boolean redrawAll = true;

    /**
     * HUD images loaded by prepareStage and released by unloadImages: the filled bar, the bar
     * backdrop, and a width reference below which a bar blinks.
     */
    public Image hpFull;

    public Image hpBar;

    public Image hpBarLow;

    /**
     * Width of hpBar; both HP bars scale their fill to this many pixels.
     */
    public int hpBarWidth;

    public Image spImage;

    public int spWidth;

    public Image tpImage;

    public int tpWidth;

    /**
     * Digit strips: [0] is the normal one and [1] the alternate used for flashes and for targets
     * not yet met.
     */
    public static Image[] numImages = new Image[2];

    public Image numBig;

    public static Image backgroundImage;

    public static Image menuImageB;

    public static Image menuImage;

    public static Image gangImage;

    public static boolean drawing;

    public static int selectedSlot = 0;

    /**
     * Character index of the second fighter; runLoadingStep, initLevel and isCharacterImage read
     * it.
     */
    public static int opponentCharacter = 1;

    /**
     * Animated clip of the two HP bars: [0] is the left bar's clip left edge, sliding right one
     * pixel per frame toward the true value; [1] is the right bar's clip width, shrinking one
     * pixel per frame.
     */
    public static short[] hpClip = new short[2];

    public static int hpTick = 0;

    public static int spTick = 0;

    /**
     * Set to show a fighter's counter with numImages[1]; drawHud clears both after one frame.
     */
    public static boolean[] flashFlags = new boolean[2];

    /**
     * Round timer decremented by updateCountdown once per fight frame; reaching 0 decides
     * resultCode.
     */
    public static int countdown;

    public static int frameRate = 60;

    public static final short[] winMarkerX = new short[]{6, 15, 107, 115};

    public static int comboOwner;

    /**
     * Frame of HUD sheet 7 drawn beside the combo count.
     */
    public static int comboAnim;

    /**
     * Combo count as drawn on the previous frame; endCombo turns it into bonusA before clearing
     * it.
     */
    public static int lastCombo;

    /**
     * Highest combo reached by the secondary actor, shown on the result screen.
     */
    public static int bestCombo;

    /**
     * Running total across stages; status 65 adds bonusA, bonusB and bonusC when statValues[15]
     * reaches 2.
     */
    public static int score;

    /**
     * Combo bonus, summed by endCombo.
     */
    public static int bonusA;

    /**
     * Time bonus added by checkCondition when its case 0 completes.
     */
    public static int bonusB;

    /**
     * HP bonus added by checkCondition when its case 0 completes.
     */
    public static int bonusC;

    /**
     * Stops updateCountdown; set when the timer runs out or startFade runs.
     */
    public static boolean isFrozen;

    /**
     * Round outcome set by updateCountdown: 0 when statValues[0] is higher, 1 when lower, 2 when
     * equal. checkCondition also accepts 3 and 4.
     */
    public static int resultCode;

    /**
     * Both true, with no fade running, ends the round on status 10.
     */
    public static boolean[] readyFlags = new boolean[2];

    public static int bgRed;

    public static int bgGreen;

    public static int bgBlue;

    /**
     * Set by stepFade when a new colour is due; drawFlash fills once and clears it.
     */
    public static boolean bgDirty;

    /**
     * A fade is running; stepFade advances it and isFadeDone then gates world updates.
     */
    public static boolean fadeActive = false;

    public static short[][] bossRects = new short[0][];

    /**
     * RGB triple per fade step, indexed like fadeSteps; stepFade reads
     * fadeColors[fadeIndex][0..2].
     */
    public static short[][] fadeColors = new short[0][];

    public static int fadeIndex;

    public static int fadeSub;

    public static int fadeFrame;

    /**
     * True on the call where a sub-step run completes; isFadeDone returns it while a fade runs.
     */
    public static boolean fadeDone = false;

    /**
     * Pen x where the last number-drawing call stopped, letting callers place a label right after
     * a number.
     */
    public static int cursorX;

    /**
     * Height of each black bar: the top bar grows down from y 0 and the bottom one up from y 128,
     * so 64 covers the screen and 0 or less shows all of it.
     */
    public static int curtainHeight;

    /**
     * Set on a tied round; while set, isPressedInScene, isDownInScene and isDoubleTappedInScene
     * return false.
     */
    public static boolean levelCleared = false;

    /**
     * Both true lets statuses 62 and 63 move on; initCurtain replaces the array with two false
     * entries.
     */
    public static boolean[] curtainFlags = new boolean[2];

    /**
     * Campaign stage, 0 to 2; selectedIndices[stageIndex] is the opponent for that stage.
     */
    public static int stageIndex = 0;

    /**
     * Opponent indices for the three stages, chosen by drawSlots when the opponent blink ends.
     */
    public static int[] selectedIndices = new int[3];

    public static boolean actionsDone;

    public static int actionIndex;

    /**
     * Tutorial prompt actor created by initScript; runScript and drawScriptText follow its frame
     * and position.
     */
    public static Actor actor;

    /**
     * Mode bits read by hasFlag and replaced by setFlagOnly; for example 16 after confirming
     * status 86 and 4 after confirming status 70.
     */
    public static int flagBits;

    /**
     * Tutorial steps, scriptStride rows per character; a row's [0] picks a key prompt (0) or a
     * move prompt.
     */
    public static short[][] scriptTable;

    public static int scriptStride;

    /**
     * x anchors of drawScores' four counters: the first two are left edges, the last two right
     * edges.
     */
    public static final short[] menuLayout = new short[]{20, 74, 166, 222};

    public static final short[] fcValues = new short[]{60, 180};

    /**
     * Step cursor of runLoadingStep, 0 to 100; status 9 calls startStageLoading while it is 0.
     */
    public static int loadPercent = 0;

    public static int currentScreen;

    /**
     * Paints since the last setGameState; screens use it for timing and odd/even blinking.
     */
    public static int frame = 0;

    /**
     * Status before the last setGameState, narrowed to a byte.
     */
    public static byte previousScreen;

    public static Graphics screenGraphics;

    public static int drawRow;

    public static int drawCol;

    public int prevStatus = -99;

    public int stepLeft = 0;

    public static String pendingText = "";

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

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final Font scoreFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public static short[] enemyHp = new short[300];

    public static boolean[] hitFlags = new boolean[300];

    public static boolean initialized = true;

    public static byte[] menuBytes = new byte[6];

    public static String[] hudLabels = new String[5];

    public static String[] popupLines = new String[10];

    public static String blankText = "           ";

    public static String defaultName = "1";

    /**
     * Pressed-key mask that isPressedInScene reports for every actor but the primary one;
     * orAiPressedKeys adds bits and resetKeyStates clears it with the other two such masks.
     */
    public static int aiPressedKeys;

    public static int aiDoubleTapKeys;

    public static int aiDownKeys;

    /**
     * Keys held as of this frame's snapshot.
     */
    public static int currentKeys;

    /**
     * Keys down now that were up in the previous snapshot.
     */
    public static int newKeys;

    public static int menuIndex;

    /**
     * Mask pressed again within four frames of its first press; it holds for one frame.
     */
    public static int repeatKeys;

    /**
     * Mask of the last new press, waiting to become a double tap.
     */
    public static int repeatCandidate;

    /**
     * Frames since the last press that did not complete a double tap.
     */
    public static int holdCounter;

    /**
     * Live held-key mask kept by the input callbacks; dequeueKey returns it when no snapshot is
     * queued.
     */
    public static int lastKeyMask;

    /**
     * Ring of key-mask snapshots from the input callbacks; one slot stays empty, so at most five
     * are held.
     */
    private static int[] keyMaskQueue = new int[6];

    /**
     * Next slot to write.
     */
    private static int queueTail;

    /**
     * Next slot to read; equal to queueTail when the ring is empty.
     */
    private static int queueHead;

    public static byte[] glyphWidths = new byte[]{4, 3, 4, 8, 4, 4, 4, 4, 3, 3};

    /**
     * Index table of c.bin: one 4-byte end offset per level entry, counted from just after the
     * table.
     */
    public static byte[] levelIndexBytes;

    public static int levelIndexCount;

    /**
     * Strings from s.bin; entry 280 is parsed by status 90, and entries 281 and 282 onward by
     * loadScript.
     */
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

    /**
     * Three toggles of status 86, cleared whenever status 73 or 86 is entered.
     */
    public static boolean[] optionChecked = new boolean[3];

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

    /**
     * Size of the corner image that drawFramedBox puts at all four corners.
     */
    public int cornerWidth;

    public int cornerHeight;

    /**
     * Size of one chain tile, narrowed to bytes.
     */
    public byte chainsWidth;

    public byte chainsHeight;

    public Image boardBackImage;

    /**
     * Tile size fillTiled steps by.
     */
    public int boardBackWidth;

    public int boardBackHeight;

    public Image grayBoxImage;

    /**
     * Tile size drawBeveledTiles steps by.
     */
    public int edgeTileWidth;

    public int edgeTileHeight;

    public static Image propsCommandImage;

    public Image itemImage;

    public static Image digitSheet;

    public static Image numberFont;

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

    public int selectorWidth;

    public int selectorHeight;

    public int menuTop;

    public int menuLeft;

    public Image menuCursorImage;

    public Image bannerImage;

    public Image iconImage;

    public static Image pauseImage;

    public Image playerNameImage;

    public static Image soundDialogImage;

    public static Image logoImage;

    public static int tickOffset;

    public static int pointCount;

    public boolean cutsceneDone;

    public static byte[] cellStates = new byte[3];

    /**
     * Visibility flag of each selector slot, toggled by the confirm blink; drawSlots draws a slot
     * only while both this and cellEnabled are set.
     */
    public static boolean[] cellShown = new boolean[3];

    /**
     * Second visibility flag of each slot, toggled by the opponent blink.
     */
    public static boolean[] cellEnabled = new boolean[3];

    public static boolean[] cellLocked = new boolean[3];

    public static boolean[] cellBlocked = new boolean[3];

    /**
     * Frames left in the cursor slot's confirm blink; at 0 drawSlots locks the slot and either
     * moves on or starts a roll.
     */
    public static byte confirmBlinkCount = 0;

    /**
     * Frames left in the opponent slot's blink; at 0 drawSlots picks the stage opponents and
     * requests the next status.
     */
    public static byte opponentBlinkCount = 0;

    public static byte penaltyTimer = 0;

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

    public static int wobbleTimer = 0;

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

    /**
     * Frame counter of the loader statuses; it also sets the width of their progress bar.
     */
    public static int loadStep = 0;

    /**
     * Number of loading texts to pick from; setGameState picks loadingTextIndex only when limit is
     * above 1.
     */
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

    /**
     * Width of one label in mainmenustr.img: the image width divided by the number of menu
     * entries.
     */
    public static int menuStrW;

    /**
     * Height of one label row; the image holds two rows, the selected one first.
     */
    public static int menuStrH;

    /**
     * Size of one bar of mainmenubar.img, set by loader step 3.
     */
    public static int menuBarW;

    public static int menuBarH;

    public Image extraImage;

    public static int introTimer = 0;

    /**
     * Blink phase of the title screen prompt.
     */
    public static byte blinkCounter = 0;

    public static Image messageImage;

    public int groupCursor;

    /**
     * Six one-frame markers that drawTitle sets at steps 1, 16, 32, 48, 64 and 80.
     */
    public static int[] keyTimers = new int[6];

    public static int ticks = 1;

    public byte mode;

    public byte cardIndex;

    public static int rowStart;

    /**
     * How far screen content slides in during fade-in; also the clamp for slideOffset.
     */
    public static int slideLimit;

    /**
     * Current slide-in offset; content is drawn at y - slideOffset + slideLimit, so it rests in
     * place once slideOffset equals slideLimit.
     */
    public static int slideOffset;

    /**
     * Slide of the top panel and the soft-key bar: drawPanel gets -slideValueMax + slideValue and
     * drawSymbolPanel slideValueMax - slideValue, so both reach their places when slideValue
     * equals slideValueMax.
     */
    public static int slideValue;

    /**
     * Seed added on each fade-out frame; see updateTransition.
     */
    public static int slideValueStep;

    /**
     * Chain and box geometry of the current menu, copied from one Util.layouts row by
     * setGameState.
     */
    public static int leftChainX;

    public static int rightChainX;

    public static int chainY;

    public static int chainLength;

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

    public static int pauseFlag = -1;

    /**
     * The one music player; playMusic closes it before creating the next.
     */
    private static Player bgmPlayer = null;

    /**
     * Base names of the music resources; playMusic appends .mid.
     */
    public static String[] musicPaths = {"/game_menu", "/game_win", "/game_lost", "/game_02"};

    public static int sliderValue = 2;

    public static boolean soundReady = false;

    /**
     * Reports whether imageIndex belongs to a characterImageIds group used by one of the two
     * fighters. With selectedSlot 0 and opponentCharacter 2, groups {3, 6} and {4, 6} are
     * searched, so indices 3, 4 and 6 return true and 5 returns false.
     */
    public boolean isCharacterImage(int imageIndex) {
        for (int group = 0; group < characterImageIds.length; group++) {
            // Only the groups whose index equals selectedSlot or opponentCharacter are searched.
            // When both name the same group, it is still scanned once.
            if (selectedSlot == group || opponentCharacter == group) {
                for (int member = 0; member < characterImageIds[group].length; member++) {
                    if (characterImageIds[group][member] == imageIndex) {
                        return true;
                    }
                }
            }
        }
        // Returns false when neither selected group holds the index, including when both indices
        // fall outside characterImageIds.
        return false;
    }

    /**
     * Creates the 60 actors and the link arrays, then chains every slot into the free list. It
     * must run before allocEntity or updateActors, since the pool arrays are null until then;
     * initPoolAndSaveRecord calls it at start-up.
     */
    public static void initPool() {
        actors = new Actor[60];
        nextIndex = new short[60];
        prevIndex = new short[60];
        drawListNext = new short[60];
        entityIds = new int[60];
        for (int i = 0; i < 60; i++) {
            actors[i] = new Actor();
        }
        resetPool();
    }

    // Chains all 60 slots into the free list and empties the used list.
    private static void resetPool() {
        // Rebuilds both lists from scratch. All live actors are dropped without calling deactivate,
        // so slotMap entries are left as they were.
        liveCount = 0;
        for (int i = 0; i < 60; i++) {
            // Slot i points forward to i + 1 and back to i - 1; the two ends are set to -1 below,
            // so the free list runs 0 to 59 and allocation hands out slot 0 first.
            nextIndex[i] = (short) (i + 1);
            prevIndex[i] = (short) (i - 1);
            actors[i].entityIndex = -1;
            if (actors[i].frameSet != null && actors[i].frameSet.image != null) {
                actors[i].frameSet.image = null;
            }
            actors[i].reset();
            // Gives each slot a fresh anonymous id; entityIds explains how the slot is recovered
            // from it.
            entityIds[i] = -i - 64;
        }
        prevIndex[0] = -1;
        nextIndex[59] = -1;
        headIndex = -1;
        freeIndex = 0;
    }

    /**
     * Moves the first free slot to the front of the used list and returns its actor, or null. A
     * non-negative id is a record index stored in slotMap; a negative id asks for an anonymous
     * actor whose id becomes entityIds[slot]. force skips the occupancy test, and getEntity uses
     * it only for records that have no slot.
     */
    public static Actor allocEntity(int id, boolean force) {
        short slot = (short) freeIndex;
        // The free list is empty: all 60 slots are live.
        if (slot < 0) {
            return null;
        }
        // Allocation goes ahead when the id is negative, or force is set, or the id has no slot
        // yet and isBlocked(id, 8) is false. It also needs activate to accept the slot. Otherwise
        // nothing is unlinked and null is returned.
        if ((id >= 0 && !force && (slotMap[id] >= 0 || isBlocked(id, 8)) ? 0 : 1) != 0 &&
                actors[slot].activate(slot, id)) {
            if (id >= 0) {
                slotMap[id] = slot;
            } else {
                // The caller's negative id is replaced, so the returned actor carries the slot's
                // current anonymous id.
                id = actors[slot].levelId = entityIds[slot];
            }
            // Pop from the free list and push on the used list; head insertion puts the newest
            // actor first in updateActors' walk.
            freeIndex = nextIndex[slot];
            if (freeIndex >= 0) {
                prevIndex[freeIndex] = -1;
            }
            nextIndex[slot] = (short) headIndex;
            if (headIndex >= 0) {
                prevIndex[headIndex] = slot;
            }
            headIndex = slot;
            liveCount++;
            // Only record-backed actors are refreshed from their record.
            if (id >= 0) {
                actors[slot].refresh(id);
            }
            return actors[slot];
        }
        return null;
    }

    /**
     * Returns a live slot to the front of the free list and gives back its actor, or null when the
     * actor refuses to deactivate or the index is invalid.
     */
    public static Actor freeEntity(int index) {
        try {
            // If deactivate refuses, the slot stays linked and live and nothing is changed.
            if (!actors[index].deactivate()) {
                return null;
            }
            // A record-backed actor frees its slotMap entry; an anonymous one gets a new id, so
            // any id still held for it no longer resolves.
            int dataIndex = actors[index].levelId;
            if (dataIndex >= 0) {
                slotMap[dataIndex] = -1;
            } else {
                entityIds[index] -= 64;
            }
            // Unlink from the used list, moving headIndex when the slot was first.
            if (prevIndex[index] >= 0) {
                nextIndex[prevIndex[index]] = nextIndex[index];
            } else {
                headIndex = nextIndex[index];
            }
            if (nextIndex[index] >= 0) {
                prevIndex[nextIndex[index]] = prevIndex[index];
            }
            prevIndex[index] = -1;
            // Push on the free list, so the slot just freed is the next one allocated.
            nextIndex[index] = (short) freeIndex;
            if (freeIndex >= 0) {
                prevIndex[freeIndex] = (short) index;
            }
            freeIndex = index;
            liveCount--;
            return actors[index];
        } catch (Exception ex) {
            // An index of -1, as resetPool leaves in entityIndex, raises
            // ArrayIndexOutOfBoundsException above and lands here.
            return null;
        }
    }

    // Negative ids carry their slot in the low six bits.
    public static int findEntityIndex(int id) {
        if (id >= 0) {
            // Record ids map straight through slotMap; -1 means the record has no live actor.
            return slotMap[id];
        }
        // Example: id -69 gives 69 & 63 = 5, and slot 5 matches only while entityIds[5] is still
        // -69.
        int slot = -id & 0x3f;
        if (id == entityIds[slot]) {
            return slot;
        }
        return -1;
    }

    /**
     * Returns the live actor for an id, creating one for a record that has none.
     */
    public static Actor getEntity(int id) {
        int index = findEntityIndex(id);
        if (index < 0) {
            // A non-negative id with no slot is allocated on demand, bypassing the occupancy
            // check. This can still yield null when the pool is full or activate fails.
            if (id >= 0) {
                return allocEntity(id, true);
            }
            return null;
        }
        return actors[index];
    }

    /**
     * Starts the active group on its first tick: every live actor is marked as outside the group,
     * then each member is fetched or created, set to the start of its script and run once.
     */
    public static void updateEntities() {
        for (int index = headIndex; index >= 0; index = nextIndex[index]) {
            // scriptIndex -1 marks an actor as outside the group; updateActors uses scriptIndex >=
            // 0 to choose runScript over update.
            actors[index].scriptIndex = -1;
        }
        // groupTick and groupTime are set before the loop, so each script runs under these
        // values. They are switched again once all members have run.
        groupTick = 0;
        groupTime = 0;
        for (int i = 0; i < groupSizes[activeGroup]; i++) {
            // getEntity allocates missing non-negative ids, so every group member gets a slot if
            // one is free. A null here means the pool is exhausted, and the member is skipped.
            Actor member = getEntity(groupItemIds[activeGroup][i]);
            if (member == null)
                continue;
            member.scriptIndex = i;
            member.scriptCursor = 0;
            // The member's status flags from the last tick are copied to reserved and cleared
            // before its script runs.
            member.reserved = member.statusFlags;
            member.statusFlags = 0;
            member.runScript();
        }
        groupTick = 1;
        groupTime = 3;
        if ((activeScene.getAux(8) & 8) == 0) {
            isLoaded = true;
        }
        isLoaded = true;
    }

    /**
     * Ends the running group. The actor of record prevStateC is freed if present and the record is
     * marked with 0x40; activeGroup, groupTick, loopRunning and activeIndex are cleared, so
     * updateActors stops scripting and forced spawning.
     */
    public static void releaseCurrent() {
        activeGroup = -1;
        groupTick = -1;
        short slot = slotMap[prevStateC];
        if (slot >= 0) {
            levelEntryFlags[prevStateC] |= 0x40;
            freeEntity(actors[slot].entityIndex);
        }
        prevStateC = -1;
        activeScene = null;
        isLoaded = false;
        loopRunning = false;
        activeIndex = -1;
    }

    /**
     * Ends the active group after its duration: each member takes the state in its last data block
     * or is removed, and then releaseCurrent closes the group.
     */
    public static void loadEntityStates() {
        for (int i = 0; i < groupSizes[activeGroup]; i++) {
            Actor member = getEntity(groupItemIds[activeGroup][i]);
            // A member left without a slot (the pool is exhausted) has no state to restore.
            if (member == null)
                continue;
            byte[] bytes = groupItemData[activeGroup][i];
            // Start of the last eight-byte block: with 24 bytes, (3 - 1) * 8 = 16. The block holds
            // the frame at +1, x at +3..4, y at +5..6 and flags at +7.
            int offset = (bytes.length / 8 - 1) * 8;
            byte flags = bytes[offset + 7];
            // Flag bit 4 removes the entity and records the removal with bit 0x400 in its
            // levelEntryFlags entry. Only the other branch reads the frame and position bytes.
            if ((flags & 4) != 0) {
                freeEntity(member.entityIndex);
                levelEntryFlags[member.levelId] |= 1024; // 0x400
            } else {
                int frameIndex = bytes[offset + 1] & 0xff;
                member.flipX = (flags & 1) == 1;
                member.startFrame(frameIndex);
                // Coordinates are stored as signed 16-bit pixels and shifted into the actors'
                // 8-bit fixed point: bytes 0x01, 0x2C give 300 px, stored as 76800.
                member.posX = combineShort(bytes[offset + 3], bytes[offset + 3 + 1]) << 8;
                member.posY = combineShort(bytes[offset + 5], bytes[offset + 5 + 1]) << 8;
            }
        }
        releaseCurrent();
    }
    public static boolean scriptActive;
    public static short[] nextActor;
    public static int firstActor;
    public static short[] drawOrderNext;
    /**
     * Next actor of the walk in progress: updateActors reads it from nextIndex before each update,
     * renderFrame from drawListNext.
     */
    public static int cursorActor;
    public static int groupProgress;
    public static int targetA;
    public static int targetB;
    public static int counterB;
    public static int rangeLowA;
    public static int rangeHighA;
    public static int rangeLowB;
    public static int rangeHighB;
    public static int baseY;
    public static int triggerCount;
    public static int[] triggerFlags;
    public static short[] triggerActors;
    /**
     * World ticks since the level started; updateActors adds one per call, and resetLevel and
     * unloadLevel zero it.
     */
    public static int tickCount;
    public static int forcedTrigger;
    public static boolean stageEnded;
    /**
     * Fighter start positions in world pixels, set by initLevel.
     */
    public static int leftStartX;
    public int leftStartY;
    public static int rightStartX;
    public int rightStartY;
    public static int menuSelection;
    public static int nextState;
    public static int flagMask;
    public final int lowBitsMask;
    public static boolean[] playerEnabled;
    public static int listOffset;
    public byte initialMenuIndex;
    public static Image frameImageB;
    public static int introX;
    public static int introY;
    public final byte initialState;
    public static int pageIndex;
    public static int rowIndex;
    public static int colIndex;
    public static boolean failed;
    public static int loadingTextIndex;
    public static int bannerOffset;
    public static int fadeOffset;
    public Image[] hudImages;
    public int bonusIndex;
    public byte displayState;
    public static int slideValueMax;
    public byte lastKeyCode;
    public byte heldKeyCode;
    public int offsetX;
    private final int stepSize;

    /**
     * Restores the view defaults: open ranges, no targets, zeroed counters and the scroll origin.
     */
    public static void resetView() {
        rangeLowA = 0;
        rangeHighA = Integer.MAX_VALUE;
        rangeLowB = 0;
        rangeHighB = Integer.MAX_VALUE;
        frameFlags = 0;
        counterB = 0;
        targetA = -1;
        targetB = -1;
        resetScroll();
    }

    public static void resetScroll() {
        needsRedraw = false;
        baseX = 0;
        baseY = 0;
    }

    /**
     * Marking the level dirty, clearing slotMap to -1 and zeroing triggerBox lets every
     * trigger spawn again from tick 0. Actors are cleared before Actor.doNothing, and the gc call
     * comes last, after activeScene and the pools have been released.
     */
    public static void resetLevel() {
        levelDirty = true;
        resetPool();
        tickCount = 0;
        for (int i = 0; i < levelCount; i++) {
            slotMap[i] = -1;
        }
        activeGroup = -1;
        groupTick = -1;
        prevStateC = -1;
        activeScene = null;
        isLoaded = false;
        Actor.doNothing();
        resetView();
        stageEnded = false;
        triggerBox[0] = 0;
        triggerBox[1] = 0;
        triggerBox[2] = 0;
        triggerBox[3] = 0;
        System.gc();
    }

    /**
     * One world tick: the scene script when enabled, the tutorial script under flag 1, every live
     * actor, the active group's timing, then trigger spawning and tickCount. Actors spawned by the
     * last loop get their first update on the next tick.
     */
    public static void updateActors() {
        if (loopRunning && isLoaded) {
            if (hasScriptFlag(65536)) {
                runScriptStep();
            }
            updateScript();
        }
        int idx = headIndex;
        if (hasFlag(1)) {
            runScript();
        }
        // the next index is read first so an actor may unlink itself while updating
        for (; idx >= 0; idx = cursorActor) {
            cursorActor = nextIndex[idx];
            Actor actor = actors[idx];
            if (loopRunning && actor.scriptIndex >= 0 && isLoaded) {
                boolean inGroup = false;
                // This indexes groupSizes and groupItemIds with activeGroup, so activeGroup must be
                // non-negative whenever a scripted actor is updated while the script is active and
                // loaded. An actor whose levelId appears more than once in the group list gets
                // runScript once per match. Actors that match nothing fall back to the plain
                // update.
                for (int j = 0; j < groupSizes[activeGroup]; j++) {
                    if (groupItemIds[activeGroup][j] == actor.levelId) {
                        actor.runScript();
                        inGroup = true;
                    }
                }
                if (!inGroup) {
                    actor.update();
                }
            } else {
                actor.update();
            }
        }
        // A negative activeGroup means no group is running. Once a group is selected, the first
        // tick with groupTick < 0 starts it. After that, groupTick counts ticks and groupTime
        // grows by 3 each tick until groupTick reaches groupDurations[activeGroup], which ends it.
        if (activeGroup >= 0) {
            if (groupTick < 0) {
                updateEntities();
            } else {
                groupTime += 3;
                groupTick++;
                if (groupTick >= groupDurations[activeGroup]) {
                    loadEntityStates();
                }
            }
        }
        // Every record is checked on every tick, so the cost grows with levelCount.
        for (int i = 0; i < levelCount; i++) {
            int flags = levelEntryFlags[i];
            // A trigger spawns only while it has no live actor (slotMap[i] < 0). With that
            // met, it fires when bit 0x10 is set or its rectangle overlaps triggerBox, provided
            // bits 4 and 0x400 are both clear. It also fires when it is the activeIndex and bit
            // 0x400 is clear. So bit 0x400 blocks every path, while bit 4 blocks only the area and
            // 0x10 path.
            if (slotMap[i] < 0
                    && (((flags & 0x10) != 0 || Util.intersects(triggerBox, readQuad(i, Actor.scratchRect)))
                            && (flags & 4) == 0 && (flags & 0x400) == 0
                    || activeIndex == i && (flags & 0x400) == 0)) {
                allocEntity(i, false);
            }
        }
        tickCount++;
    }

    /**
     * Sets up a round: the view is centred on the doubled backdrop and the fighters start 64 px
     * apart on y 108. With a 200 px image, backgroundWidth is 328, baseX is (328 - 128) >> 1 =
     * 100, and the fighters start at x 132 and 196.
     */
    public void initLevel() {
        baseX = backgroundWidth - 128 >> 1;
        baseY = 0;
        leftStartY = 108;
        rightStartY = 108;
        leftStartX = baseX + 32;
        rightStartX = baseX + 128 - 32;

        Actor.setupBattle();
        // Character indices are used directly as actor types, and positions are shifted into 8-bit
        // fixed point.
        Actor leftFighter = Actor.createActor(0 + selectedSlot, 0, leftStartX << 8, leftStartY << 8, false);
        Actor rightFighter;
        // With flag 8 or 32 no opponent is created and rightFighter stays null. becomeSecondary is
        // guarded by the same test, so it is never called on null.
        if (!hasFlag(8) && !hasFlag(32)) {
            rightFighter = Actor.createActor(0 + opponentCharacter, 0, rightStartX << 8, rightStartY << 8, true);
            refreshState();
        } else {
            rightFighter = null;
        }

        if (!hasFlag(16)) {
            leftFighter.becomePrimary();
            if (!hasFlag(8) && !hasFlag(32)) {
                rightFighter.becomeSecondary();
            }
        }
        // Status 65 calls checkCondition while this stays set, which lets it add the round's
        // bonuses once.
        Actor.resultPosePending = true;
    }

    public void refreshState() {
        hasFlag(16);
    }

    /**
     * Loads the backdrop. An IOException is swallowed, and the size lines below then throw on the
     * null image; runLoadingStep's handler logs that and the step is retried.
     */
    public void loadBackground() {
        try {
            backBuffer = Image.createImage("/bg_5.img");
        } catch (IOException ex) {
        }
        // The extra 128 leaves room for the mirrored strip drawBackground appends.
        backgroundWidth = backBuffer.getWidth() + 128;
        backgroundHeight = backBuffer.getHeight();
    }

    /**
     * Draws the backdrop at -baseX and a mirrored copy of its left 128x128 with its left edge at
     * 128 - baseX.
     */
    public void drawBackground() {
        graphics.drawImage(backBuffer, -baseX, 0, 0);
        drawRegion(backBuffer, 0, 0, 128, 128, Sprite.TRANS_MIRROR, -baseX + 128, 0, 0);
    }

    public void renderFrame(Graphics g) {
        g.setClip(0, 0, 128, 128);
        drawBackground();
        // build the draw list sorted by ascending depth
        int sortedHead = -1;
        // Insertion sort through drawListNext. An actor stops at the first entry whose drawDepth
        // is greater or equal, so among equal codes the actor later in the actor list is drawn
        // first. Actors with a negative drawDepth are left out of the draw list entirely.
        for (int idx = headIndex; idx >= 0; idx = nextIndex[idx]) {
            // Frame 5 pins the actor's drawDepth to 40, which places it after every actor with a
            // lower code.
            if (actors[idx].frameIndex == 5) {
                actors[idx].drawDepth = 40;
            }
            int depth = actors[idx].drawDepth;
            if (depth >= 0) {
                int cur = sortedHead;
                int prev = -1;
                while (cur >= 0 && actors[cur].drawDepth < depth) {
                    prev = cur;
                    cur = drawListNext[cur];
                }
                if (prev < 0) {
                    sortedHead = idx;
                } else {
                    drawListNext[prev] = (short) idx;
                }
                drawListNext[idx] = (short) cur;
            }
        }
        // The draw pass walks the sorted chain through cursorActor.
        cursorActor = sortedHead;

        boolean drawnOverlay = false;
        while (cursorActor >= 0) {
            graphics.setClip(0, 0, 128, 128);
            // drawFlash runs once, just before the first actor whose drawDepth exceeds 10.
            // Actors at 10 or below end up behind it, and if no actor exceeds 10 it is not drawn
            // at all.
            if (!drawnOverlay && actors[cursorActor].drawDepth > 10) {
                drawnOverlay = true;
                drawFlash();
            }

            // Type 7 actors and statuses 11, 77 and 78 skip rendering, but the chain is still
            // walked, so drawFlash can still fire.
            if (actors[cursorActor].type != 7
                    && currentScreen != 11
                    && currentScreen != 78
                    && currentScreen != 77) {
                actors[cursorActor].render(g);
            }
            cursorActor = drawListNext[cursorActor];
        }

        // Tutorial text goes over every actor.
        if (hasFlag(1)) {
            drawScriptText();
        }

        resetClip();
    }

    // Copies the four values of rectangle "index" into dest.
    public static short[] readQuad(int index, short[] dest) {
        dest[0] = levelRects[index * 4];
        dest[1] = levelRects[index * 4 + 1];
        dest[2] = levelRects[index * 4 + 2];
        dest[3] = levelRects[index * 4 + 3];
        return dest;
    }

    /**
     * Returns false for every argument, so allocEntity's test reduces to whether the record
     * already has a slot.
     */
    public static boolean isBlocked(int x, int y) {
        return false;
    }

    /**
     * Sets the per-instance defaults, loads the shared UI sheets, actor pool, saved records and
     * animation data through initResources, enters status 0 (which loads the splash logos) and
     * switches to full-screen mode.
     */
    public BattleCanvas() {
        lowBitsMask = 268435455;
        initialMenuIndex = menuIndex2;
        subMenuIndex = 0;
        initialState = 0;
        bonusIndex = 0;
        mode = -99;
        displayState = 0;
        lastKeyCode = -99;
        heldKeyCode = -99;
        leftSymbol = 0;
        rightSymbol = 0;
        offsetX = 0;
        stepSize = 5;
        initResources();
        setGameState(0);
        setFullScreenMode(true);
    }

    /**
     * Starts the frame loop: run executes once on the new thread and then keeps requeueing itself
     * on the display thread.
     */
    public void startThread() {
        loadPercent = 0;
        new Thread(this).start();
    }

    public void quitApp() {
        Main.instance.destroyApp(true);
    }

    /**
     * One pass of the frame loop. Each pass checks the clock, requests a repaint once 80 ms have
     * passed or the clock has gone backwards, and queues itself again with callSerially, so the
     * loop runs until exitRequested is set.
     */
    public void run() {
        currentTime = System.currentTimeMillis();
        if (!exitRequested) {
            if (currentTime >= lastPaintTime + 80L || currentTime < lastPaintTime) {
                if (currentScreen == 9) {
                    // On status 9 the stamp is set 75 ms in the past, so the next repaint is due
                    // after 5 ms instead of 80.
                    lastPaintTime = System.currentTimeMillis() + 5L - 80L;
                } else {
                    lastPaintTime = System.currentTimeMillis();
                }
                repaint();
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            Display.getDisplay(Main.instance).callSerially(this);
        } else {
            quitApp();
        }
    }

    public void hideNotify() {
        this.hideEventName = "hideNotify";
        // On these screens, losing visibility either calls onStart when flag 16 is set, or stores
        // the screen in returnStatus and switches to screen 11.
        if ((currentScreen == 10) || (currentScreen == 62) || (currentScreen == 63) || (currentScreen == 64)
                || (currentScreen == 65) || (currentScreen == 66) || (currentScreen == 82)) {
            if (hasFlag(16)) {
                this.onStart();
            } else {
                returnStatus = currentScreen;
                setGameState(11);
            }
        }
    }

    public void showNotify() {
        pendingText = "showNotify";
        if (currentScreen != 7 && currentScreen != 18 && currentScreen != 22 && currentScreen != 67
                && currentScreen != 6 && currentScreen != 97 && currentScreen != 80 && currentScreen != 70
                && currentScreen != 71 && currentScreen != 74 && currentScreen != 75 && currentScreen != 8
                && currentScreen != 68 && currentScreen != 69 && currentScreen != 13 && currentScreen != 73
                && currentScreen != 84 && currentScreen != 86 && currentScreen != 85 && currentScreen != 87
                && currentScreen != 79 && currentScreen != 83 && currentScreen != 10 && currentScreen != 11
                && !hasFlag(4) && !hasFlag(1) && !hasFlag(32)) {
            hasFlag(8);
        }
    }

    /**
     * Switches to screenId: remembers the old status, restarts frame and levelBase, and runs the
     * new status's one-time setup. Menu statuses copy a Util.layouts row into the chain and box
     * geometry, set the slide values and start a fade-in; nothing is drawn here. A System.gc()
     * ends every switch.
     */
    public static void setGameState(int screenId) {
        previousScreen = (byte) currentScreen;
        currentScreen = screenId;
        frame = 0;
        levelBase = 0;

        switch (currentScreen) {
            case 0:
                for (int i = 0; i < 3; i++) {
                    try {
                        // Logos are /logo0.img to /logo2.img; a missing one only prints a trace
                        // and leaves its slot null.
                        splashImages[i] = Image.createImage("/logo" + i + ".img");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            case 6:
            case 22:
            case 89:
                titleImage = null;
                // Each layouts row supplies twelve values in the same order, from leftChainX
                // through innerH.
                leftChainX = Util.layouts[8][0];
                rightChainX = Util.layouts[8][1];
                chainY = Util.layouts[8][2];
                chainLength = Util.layouts[8][3];
                boxX = Util.layouts[8][4];
                boxY = Util.layouts[8][5];
                boxW = Util.layouts[8][6];
                boxH = Util.layouts[8][7];
                innerX = Util.layouts[8][8];
                innerY = Util.layouts[8][9];
                innerW = Util.layouts[8][10];
                innerH = Util.layouts[8][11];
                if (currentScreen == 22 || currentScreen == 89) {
                    introX = 160;
                    introY = 83;
                }
                // slideValueMax is where the panel and soft-key bar stop, slideLimit how far the
                // content drops in, and slideValueStep the seed of the fade-out growth.
                slideValueMax = 290;
                slideValue = 0;
                slideValueStep = 5;
                slideLimit = 43;
                slideOffset = 0;
                // Most menu setups start a fade-in and then clear the per-screen selection state
                // through resetState.
                beginFadeIn();
                resetState();
                break;

            case 7:
                menuSelection = 0;
                // Entering the main menu starts the looping menu music.
                playMusic(0);
                logoImage = null;

                leftChainX = Util.layouts[6][0];
                rightChainX = Util.layouts[6][1];
                chainY = Util.layouts[6][2];
                chainLength = Util.layouts[6][3];
                // Leaves one pixel before each menu bar and one more on the left. For example, 3
                // entries with menuBarW 20 give 128 - (1 + 3 * 21) = 64, and slideValueMax below
                // becomes 128 - 64 + 42 = 106.
                boxX = 128 - (1 + Util.menuEntries.length * (menuBarW + 1));
                System.out.println("MenuBox1_x=" + boxX);
                boxY = Util.layouts[6][5];
                boxW = Util.layouts[6][6];
                boxH = Util.layouts[6][7];
                innerX = Util.layouts[6][8];
                innerY = Util.layouts[6][9];
                innerW = Util.layouts[6][10];
                innerH = Util.layouts[6][11];
                slideValueMax = 128 - boxX + 30 + 12;
                slideValue = 0;
                slideValueStep = 1;
                slideLimit = 0;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                break;

            case 8:
                leftChainX = Util.layouts[4][0];
                rightChainX = Util.layouts[4][1];
                chainY = Util.layouts[4][2];
                chainLength = Util.layouts[4][3];
                boxX = Util.layouts[4][4];
                boxY = Util.layouts[4][5];
                boxW = Util.layouts[4][6];
                boxH = Util.layouts[4][7];
                innerX = Util.layouts[4][8];
                innerY = Util.layouts[4][9];
                innerW = Util.layouts[4][10];
                innerH = Util.layouts[4][11];
                slideValueMax = 275;
                slideValue = 0;
                slideValueStep = 8;
                slideLimit = 43;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                break;

            case 9:
                loadPercent = 0;
                levelBase = 148;
                loadStep = 0;
                System.out.println("server_animation_id=" + selectedSlot);
                System.out.println("cleni_animation_id=" + opponentCharacter);
                // A loading text is picked only when there are at least two to pick from.
                if (limit - 1 > 0) {
                    loadingTextIndex = Util.randomInt(0, limit - 1);
                }
                System.out.println("LODING_STR=" + loadingTextIndex);
                break;

            case 11:
                pauseIndex = 0;
                logoImage = null;

                leftChainX = Util.layouts[10][0];
                rightChainX = Util.layouts[10][1];
                chainY = Util.layouts[10][2];
                chainLength = Util.layouts[10][3];
                boxX = Util.layouts[10][4];
                boxY = Util.layouts[10][5];
                boxW = Util.layouts[10][6];
                boxH = Util.layouts[10][7];
                innerX = Util.layouts[10][8];
                innerY = Util.layouts[10][9];
                innerW = Util.layouts[10][10];
                innerH = Util.layouts[10][11];
                // The character cursor and opponent are reset, so the next selection screen starts
                // at the first slot.
                opponentIndex = 0;
                characterCursor = 0;
                slideValueMax = 267;
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                slideValueStep = 1;
                beginFadeIn();
                resetState();
                pageIndex = 0;
                rowIndex = 0;
                colIndex = 0;
                break;

            case 13:
            case 71:
                leftChainX = Util.layouts[7][0];
                rightChainX = Util.layouts[7][1];
                chainY = Util.layouts[7][2];
                chainLength = Util.layouts[7][3];
                boxX = Util.layouts[7][4];
                boxY = Util.layouts[7][5];
                boxW = Util.layouts[7][6];
                boxH = Util.layouts[7][7];
                innerX = Util.layouts[7][8];
                innerY = Util.layouts[7][9];
                innerW = Util.layouts[7][10];
                innerH = Util.layouts[7][11];
                slideValueMax = 285;
                slideValue = 0;
                slideValueStep = 5;
                slideLimit = 43;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                break;

            case 18:
            case 88:
                titleImage = null;
                frameImageB = null;
                menuBarImage = null;
                selectorImage = null;

                leftChainX = Util.layouts[2][0];
                rightChainX = Util.layouts[2][1];
                chainY = Util.layouts[2][2];
                chainLength = Util.layouts[2][3];
                boxX = Util.layouts[2][4];
                boxY = Util.layouts[2][5];
                boxW = Util.layouts[2][6];
                boxH = Util.layouts[2][7];
                innerX = Util.layouts[2][8];
                innerY = Util.layouts[2][9];
                innerW = Util.layouts[2][10];
                innerH = Util.layouts[2][11];
                slideValueMax = 285;
                slideValue = 0;
                slideLimit = 43;
                slideValueStep = 4;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                break;

            case 66:
                showRetry = false;
                break;

            case 76:
                playMusic(1);
                break;

            case 67:
                titleImage = null;
                menuSelection = 0;

                leftChainX = Util.layouts[10][0];
                rightChainX = Util.layouts[10][1];
                chainY = Util.layouts[10][2];
                chainLength = Util.layouts[10][3];
                boxX = Util.layouts[10][4];
                boxY = Util.layouts[10][5];
                boxW = Util.layouts[10][6];
                boxH = Util.layouts[10][7];
                innerX = Util.layouts[10][8];
                innerY = Util.layouts[10][9];
                innerW = Util.layouts[10][10];
                innerH = Util.layouts[10][11];
                opponentIndex = 0;
                characterCursor = 0;
                slideValueMax = 267;
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                slideValueStep = 1;
                beginFadeIn();
                resetState();
                pageIndex = 0;
                rowIndex = 0;
                colIndex = 0;
                break;

            case 68:
                leftChainX = Util.layouts[5][0];
                rightChainX = Util.layouts[5][1];
                chainY = Util.layouts[5][2];
                chainLength = Util.layouts[5][3];
                boxX = Util.layouts[5][4];
                boxY = Util.layouts[5][5];
                boxW = Util.layouts[5][6];
                boxH = Util.layouts[5][7];
                innerX = Util.layouts[5][8];
                innerY = Util.layouts[5][9];
                innerW = Util.layouts[5][10];
                innerH = Util.layouts[5][11];
                slideValueMax = 280;
                slideValue = 0;
                slideValueStep = 4;
                slideLimit = 43;
                slideOffset = 0;
                beginFadeIn();
                animTick = -innerW;
                resetState();
                break;

            // Falls through on purpose: screen 70 clears opponentIndex to -1, then shares the setup
            // of 69, 80, 84 and 85.
            case 70:
                opponentIndex = -1;
            case 69:
            case 80:
            case 84:
            case 85:
                slideValueMax = 200;
                slideValue = 0;
                slideValueStep = 4;
                slideLimit = 43;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                menuIndex2 = 0;
                break;

            case 73:
            case 86:
                leftChainX = Util.layouts[3][0];
                rightChainX = Util.layouts[3][1];
                chainY = Util.layouts[3][2];
                chainLength = Util.layouts[3][3];
                boxX = Util.layouts[3][4];
                boxY = Util.layouts[3][5];
                boxW = Util.layouts[3][6];
                boxH = Util.layouts[3][7];
                innerX = Util.layouts[3][8];
                innerY = Util.layouts[3][9];
                innerW = Util.layouts[3][10];
                innerH = Util.layouts[3][11];
                menuSelection = 0;
                slideValueMax = 260;
                slideValue = 0;
                slideLimit = 43;
                slideValueStep = 1;
                slideOffset = 0;
                // All three options of status 86 start unchecked.
                for (int i = 0; i < optionChecked.length; i++) {
                    optionChecked[i] = false;
                }
                beginFadeIn();
                resetState();
                break;

            case 74:
                leftChainX = Util.layouts[0][0];
                rightChainX = Util.layouts[0][1];
                chainY = Util.layouts[0][2];
                chainLength = Util.layouts[0][3];
                boxX = Util.layouts[0][4];
                boxY = Util.layouts[0][5];
                boxW = Util.layouts[0][6];
                boxH = Util.layouts[0][7];
                innerX = Util.layouts[0][8];
                innerY = Util.layouts[0][9];
                innerW = Util.layouts[0][10];
                innerH = Util.layouts[0][11];

                System.gc();

                slideValueMax = 285;
                slideValue = 0;
                slideLimit = 43;
                slideValueStep = 4;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                break;

            case 75:
                leftChainX = Util.layouts[1][0];
                rightChainX = Util.layouts[1][1];
                chainY = Util.layouts[1][2];
                chainLength = Util.layouts[1][3];
                boxX = Util.layouts[1][4];
                boxY = Util.layouts[1][5];
                boxW = Util.layouts[1][6];
                boxH = Util.layouts[1][7];
                innerX = Util.layouts[1][8];
                innerY = Util.layouts[1][9];
                innerW = Util.layouts[1][10];
                innerH = Util.layouts[1][11];
                slideValueMax = 285;
                slideValue = 0;
                slideLimit = 43;
                slideValueStep = 4;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                break;

            case 77:
            case 78:
                pauseIndex = 0;
                logoImage = null;

                leftChainX = Util.layouts[10][0];
                rightChainX = Util.layouts[10][1];
                chainY = Util.layouts[10][2];
                chainLength = Util.layouts[10][3];
                boxX = Util.layouts[10][4];
                boxY = Util.layouts[10][5];
                boxW = Util.layouts[10][6];
                boxH = Util.layouts[10][7];
                innerX = Util.layouts[10][8];
                innerY = Util.layouts[10][9];
                innerW = Util.layouts[10][10];
                innerH = Util.layouts[10][11];
                if (currentScreen == 77) {
                    slideValueMax = 43;
                }
                if (currentScreen == 78) {
                    slideValueMax = 43;
                }
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                slideValueStep = 1;
                beginFadeIn();
                resetState();
                pageIndex = 0;
                rowIndex = 0;
                colIndex = 0;
                break;

            case 79:
                leftChainX = Util.layouts[9][0];
                rightChainX = Util.layouts[9][1];
                chainY = Util.layouts[9][2];
                chainLength = Util.layouts[9][3];
                boxX = Util.layouts[9][4];
                boxY = Util.layouts[9][5];
                boxW = Util.layouts[9][6];
                boxH = Util.layouts[9][7];
                innerX = Util.layouts[9][8];
                innerY = Util.layouts[9][9];
                innerW = Util.layouts[9][10];
                innerH = Util.layouts[9][11];
                resetState();
                break;

            case 81:
            case 90:
            case 92:
            case 93:
            case 96:
                if (currentScreen == 81) {
                    // Leaving a battle for the menu also releases the actor images.
                    Actor.unloadImages();
                }
                loadStep = 0;
                levelBase = 148;
                slideValueMax = 43;
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                slideValueStep = 1;
                if (limit - 1 > 0) {
                    loadingTextIndex = Util.randomInt(0, limit - 1);
                }
                beginFadeIn();
                resetState();
                break;

            case 83:
                leftChainX = Util.layouts[11][0];
                rightChainX = Util.layouts[11][1];
                chainY = Util.layouts[11][2];
                chainLength = Util.layouts[11][3];
                boxX = Util.layouts[11][4];
                boxY = Util.layouts[11][5];
                boxW = Util.layouts[11][6];
                boxH = Util.layouts[11][7];
                innerX = Util.layouts[11][8];
                innerY = Util.layouts[11][9];
                innerW = Util.layouts[11][10];
                innerH = Util.layouts[11][11];
                slideValueMax = 280;
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                slideValueStep = 5;
                beginFadeIn();
                resetState();
                break;

            case 91:
                leftChainX = Util.layouts[13][0];
                rightChainX = Util.layouts[13][1];
                chainY = Util.layouts[13][2];
                chainLength = Util.layouts[13][3];
                boxX = Util.layouts[13][4];
                boxY = Util.layouts[13][5];
                boxW = Util.layouts[13][6];
                boxH = Util.layouts[13][7];
                innerX = Util.layouts[13][8];
                innerY = Util.layouts[13][9];
                innerW = Util.layouts[13][10];
                innerH = Util.layouts[13][11];
                bannerOffset = -174;
                resetState();
                break;

            case 94:
                leftChainX = Util.layouts[12][0];
                rightChainX = Util.layouts[12][1];
                chainY = Util.layouts[12][2];
                chainLength = Util.layouts[12][3];
                boxX = Util.layouts[12][4];
                boxY = Util.layouts[12][5];
                boxW = Util.layouts[12][6];
                boxH = Util.layouts[12][7];
                innerX = Util.layouts[12][8];
                innerY = Util.layouts[12][9];
                innerW = Util.layouts[12][10];
                innerH = Util.layouts[12][11];
                resetState();
                break;

            case 97:
                titleImage = null;

                leftChainX = Util.layouts[14][0];
                rightChainX = Util.layouts[14][1];
                chainY = Util.layouts[14][2];
                chainLength = Util.layouts[14][3];
                boxX = Util.layouts[14][4];
                boxY = Util.layouts[14][5];
                boxW = Util.layouts[14][6];
                boxH = Util.layouts[14][7];
                innerX = Util.layouts[14][8];
                innerY = Util.layouts[14][9];
                innerW = Util.layouts[14][10];
                innerH = Util.layouts[14][11];
                // The top list is reloaded so status 97 shows records added since the last visit.
                scoreBoard.loadTopList();
                slideValueMax = 280;
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                slideValueStep = 5;
                beginFadeIn();
                resetState();
                break;

            case 98:
                titleTimer = 0;
                break;

            case 99: {
                int width = 139;
                int height = 139;
                // The larger of the two sizes, 139, becomes slideLimit.
                slideLimit = width > height ? width : height;
                // curtainGap 64 is half the screen height, the point status 99 closes its two bars
                // from; startDelay is the number of settled frames before status 61.
                curtainGap = 64;
                startDelay = 10;

                slideValueMax = 280;
                slideValue = 0;
                slideOffset = 0;
                slideValueStep = 5;
                beginFadeIn();
                resetState();
                break;
            }

            case 101:
                loadStep = 0;
                if (limit - 1 > 0) {
                    loadingTextIndex = Util.randomInt(0, limit - 1);
                }
                resetState();
                break;

            default:
                break;
        }
        System.gc();
    }
	public static long[] levelStamps;
	/**
	 * Row picked in drawSelectScreen: true edits selectedSlot, false opponentCharacter.
	 */
	public boolean serverSelected = true;

	// per step: {frames per sub-step, sub-steps}
	public static short[][] fadeSteps;
	public static byte subState;
	public static byte dir;
	public static int dwell;

	public static String tmp;
	public static byte[] keyMap;
	public static int scrollX;
	public static boolean isTransitionPending;

	public static int p1;
	public static byte dx;
	public static int lastKeyTick;

	/**
	 * Clears the per-screen state shared by the menus. setGameState calls it on most menu entries,
	 * so each such screen starts with unlocked, visible selector slots, no roll, no confirm blink,
	 * and pageChanged set.
	 */
	public static void resetState() {
		roundIndex = 0;
		turnDone = false;
		turnPending = false;
		startSide = 0;
		turnSide = 0;
		turnPhase = 0;
		turnCount = 1;
		inputLocked = false;
		inputMode = 0;
		hitChecked = false;
		endChecked = false;
		endMode = 0;
		Util.cache = null;
		hasTarget = false;
		hitMap = null;
		targetId = 0;
		slideOffsetBase = -1;
		wobbleTimer = 0;
		isTransitionPending = false;
		moveCount = 0;
		// pageChanged makes the first frame of a text page skip drawing and set textHeight
		// instead.
		pageChanged = true;
		moveCooldown = 0;

		for (byte i = 0; i < cellStates.length; i++) {
			cellStates[i] = 0;
			cellShown[i] = true;
			cellEnabled[i] = true;
			cellLocked[i] = false;
			cellBlocked[i] = false;
		}

		rollCount = 0;
		confirmBlinkCount = 0;
		dx = 0;
		dotPhase = 0;
		selectionLocked = false;
		dropX = 0;
		dropY = 0;
		clickLock = false;
		lastKeyTick = defaultValue;
		rowLimit = 0;
	}



	/**
	 * Minimal character picker: keys 1 and 2 pick the row, 4 and 8 move its value within 0 to 2,
	 * and 1048576 replaces the mode bits with 4.
	 */
	public void drawSelectScreen() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 128);
		graphics.setColor(0xFFFFFF);
		graphics.drawString("选择人物", 0, 0, 0);
		graphics.drawString("server: " + selectedSlot, 20, 100, 0);
		graphics.drawString("client: " + opponentCharacter, 20, 140, 0);

		if (serverSelected)
			graphics.drawString("*", 0, 100, 0);
		else
			graphics.drawString("*", 0, 140, 0);

		if (isNewKey(1)) {
			serverSelected = true;
		} else if (isNewKey(2)) {
			serverSelected = false;
		} else if (isNewKey(4)) {
			if (serverSelected) {
				selectedSlot--;
				if (selectedSlot < 0)
					selectedSlot = 0;
			} else {
				opponentCharacter--;
				if (opponentCharacter < 0)
					opponentCharacter = 0;
			}

		} else if (isNewKey(8)) {
			if (serverSelected) {
				selectedSlot++;
				if (selectedSlot >= 2)
					selectedSlot = 2;
			} else {
				opponentCharacter++;
				if (opponentCharacter >= 2)
					opponentCharacter = 2;
			}

		} else if (isNewKey(1048576)) {
			setFlagOnly(4);

		}

	}

	/**
	 * Drops the battle's level state, sprite images, HUD images, map data and backdrop; used
	 * before the next stage loads through status 9.
	 */
	public void unloadGame() {
		unloadLevel(true);
		unloadImages();
		mapData = null;
		backBuffer = null;
	}

	/**
	 * Loads the HUD images for a battle. An IOException stops at the failing image and is ignored,
	 * leaving it and every later image null; gang.img is loaded only in modes 8 and 32.
	 */
	public void prepareStage() {
		try {

			hpFull = Image.createImage("/Hp01.img");
			hpBar = Image.createImage("/Hp02.img");
			hpBarLow = Image.createImage("/Hp03.img");
			hpBarWidth = hpBar.getWidth();
			spImage = Image.createImage("/Sp.img");
			spWidth = spImage.getWidth();
			tpImage = Image.createImage("/Tp.img");
			tpWidth = tpImage.getWidth();
			numImages[0] = Image.createImage("/Num01.img");
			numImages[1] = Image.createImage("/Num02.img");
			numBig = Image.createImage("/Num03.img");
			if (hasFlag(8) || hasFlag(32))
				gangImage = Image.createImage("/gang.img");

			menuImage = Image.createImage("/menu.img");
		} catch (IOException ioe) {
		}
	}

	public void unloadImages() {

		hpFull = null;
		hpBar = null;
		hpBarLow = null;
		spImage = null;
		tpImage = null;
		numImages[0] = null;
		numImages[1] = null;
		numBig = null;
		backgroundImage = null;
		menuImageB = null;
		menuImage = null;
	}

	/**
	 * Draws the menu icon 1 px in from the bottom-right corner, bobbing: 1 px higher on even
	 * frames, 2 px on odd ones. The image is reloaded if it was released.
	 */
	public void drawMenuIcon() {
		int dy = 1;
		if (frame % 2 == 0)
			dy = 1;
		else
			dy = 2;
		if (menuImage == null) {

			try {

				menuImage = Image.createImage("/menu.img");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		graphics.drawImage(menuImage,128 - menuImage.getWidth() -1, 128 - menuImage.getHeight() - 1-dy, 0);

	}

	/**
	 * Gives HUD sheet 7 its image and resets both HP bar clips to full: the left clip starts at
	 * the bar's x of 8 and the right one at the full bar width.
	 */
	public void initHpBars() {

		spriteFrames[7].image = spriteImages[7];
		hpClip[0] = 8;
		hpClip[1] = (short) hpBarWidth;

	}

	/**
	 * Draws the battle HUD: two HP bars that drain toward the middle with a trailing strip showing
	 * recent damage, the SP bars, the timer, and, when Actor.enabled, the lower bars, win markers
	 * and counters, then the combo.
	 */
	public void drawHud() {
		drawing = true;
		spriteFrames[7].drawFrame(0, 0, 64, 38, false, false);
		graphics.setClip(hpClip[0], 12, this.hpBarWidth, this.hpBar.getHeight());
		graphics.drawImage(this.hpBar, 8, 12, 0);

		// Fill length scales HP to the bar: HP 50 of baseLife 100 on a 48 px bar gives 24 px, and
		// drawOffset 8 + 24 = 32 keeps the fill against the bar's right end.
		int drawlen = Actor.statValues[0] * hpBarWidth / Actor.baseLife;
		int drawOffset = 8 + (this.hpBarWidth - drawlen);
		graphics.setClip(drawOffset, 12, drawlen, this.hpFull.getHeight());

		// A fill shorter than hpBarLow's width blinks, shown on odd frames only.
		if (drawlen < this.hpBarLow.getWidth()) {
			if (frame % 2 != 0)
				graphics.drawImage(this.hpFull, 8, 12, 0);
		} else {
			graphics.drawImage(this.hpFull, 8, 12, 0);
		}

		// hpClip[0] trails drawOffset by one pixel per frame, so the strip of hpBar between them
		// marks the damage just taken; it jumps straight to drawOffset when HP rises.
		if (hpClip[0] < drawOffset) {
			hpTick++;
			if (hpTick >= 1) {
				hpClip[0] += 1;
				hpTick = 0;
			}

		} else {
			hpClip[0] = (short) drawOffset;
			hpTick = 0;
		}
		// The right bar uses the same images mirrored at x 77; its clip width hpClip[1] shrinks a
		// pixel per frame toward the fill length.
		graphics.setClip(77, 12, hpClip[1], this.hpBar.getHeight());
		drawRegion(this.hpBar, 0, 0, this.hpBar.getWidth(), this.hpBar
				.getHeight(), Sprite.TRANS_MIRROR, 77, 12, 0);

		drawlen = Actor.statValues[1] * hpBarWidth / Actor.baseLife;

		graphics.setClip(77, 12, drawlen, this.hpFull.getHeight());
		if (drawlen < this.hpBarLow.getWidth()) {
			if (frame % 2 != 0) {
				drawRegion(this.hpFull, 0, 0, this.hpFull.getWidth(),
						this.hpFull.getHeight(), Sprite.TRANS_MIRROR, 77, 12, 0);
			}
		} else {
			drawRegion(this.hpFull, 0, 0, this.hpFull.getWidth(), this.hpFull
					.getHeight(), Sprite.TRANS_MIRROR, 77, 12, 0);
		}

		if (hpClip[1] > drawlen) {
			spTick++;
			if (spTick >= 1) {
				hpClip[1] -= 1;
				spTick = 0;
			}

		} else {
			hpClip[1] = (short) drawlen;
		}
		// SP bars scale statValues[13] and [14] against Actor.maxValue; the left one is anchored
		// at its right end, the right one at its left end from x 76.
		int dw = Actor.statValues[13] * this.spWidth / Actor.maxValue;
		graphics.setClip(13 + (this.spWidth - dw), 21, dw, this.spImage.getHeight());
		graphics.drawImage(this.spImage, 13, 21, 0);

		dw = Actor.statValues[14] * this.spWidth / Actor.maxValue;
		graphics.setClip(76, 21, dw, this.spImage.getHeight());
		drawRegion(this.spImage, 0, 0, this.spImage.getWidth(), this.spImage
				.getHeight(), Sprite.TRANS_MIRROR, 76, 21, 0);

		// The timer shows statValues[8] / 12 centred at x 64, so 600 shows 50.
		drawNumber(this.numBig, Actor.statValues[8] / 12, 64, 5, 0, 2, graphics);
		if (Actor.enabled) {
			spriteFrames[7].drawFrame(0, 1, 64, 126, false, false);
			// The lower bars scale statValues[6] and [7] against Actor.threshold, mirrored the
			// same way.
			dw = Actor.statValues[6] * this.tpWidth / Actor.threshold;
			graphics.setClip(20 + (this.tpWidth - dw), 117, dw, this.tpImage
					.getHeight());
			graphics.drawImage(this.tpImage, 20, 117, 0);

			dw = Actor.statValues[7] * this.tpWidth / Actor.threshold;
			graphics.setClip(73, 117, dw, this.tpImage.getHeight());
			drawRegion(this.tpImage, 0, 0, this.tpImage.getWidth(),
					this.tpImage.getHeight(), Sprite.TRANS_MIRROR, 73, 117, 0);

			graphics.setClip(0, 0, 128, 128);

			short i;

			i = 0;

			// Each side uses two winMarkerX entries (0-1 left, 2-3 right), so the win counts in
			// statValues[15] and [16] must stay at most 2.
			while (i < Actor.statValues[15]) {

				spriteFrames[7].drawFrame(0, 3, winMarkerX[i], 8, false,
						false);
				i = (short) (i + 1);
			}

			i = 0;
			while (i < Actor.statValues[16]) {
				spriteFrames[7].drawFrame(0, 3,
						winMarkerX[i + 2], 8, false, false);
				i = (short) (i + 1);
			}

			drawNumber(flashFlags[0] ? numImages[1] : numImages[0],
					Actor.statValues[4], 11, 116, 0, 0, graphics);
			flashFlags[0] = false;

			drawNumber(flashFlags[1] ? numImages[1] : numImages[0],
					Actor.statValues[5], 114, 116, 0, 0, graphics);
			flashFlags[1] = false;

		}

		drawCombo();

		drawing = false;

	}


	/**
	 * Closes the running combo: the count is cleared, and only a combo owned by the other actor
	 * (owner 2) pays bonusA the triangular number of its length, 5 hits giving 15.
	 */
	public static void endCombo() {
		Actor.statValues[22] = 0;
		comboAnim = 4;

		if (comboOwner == 2)
			bonusA += (lastCombo + 1) * lastCombo / 2;

		lastCombo = 0;
		comboOwner = 0;
	}

	public static void countHit(Actor actor) {

		// statValues[22] is the running combo; comboOwner records who owns it (1 primary, 2
		// other). A hit by the other actor takes ownership without changing the count.
		if (comboOwner == 0) {
			Actor.statValues[22]++;
			if (actor == Actor.primaryActor)
				comboOwner = 1;
			else
				comboOwner = 2;
		} else if (((comboOwner == 1) && (actor == Actor.primaryActor))
				|| ((comboOwner == 2) && (actor == Actor.secondaryActor))) {
			Actor.statValues[22]++;
		} else if (actor == Actor.primaryActor)
			comboOwner = 1;
		else {
			comboOwner = 2;
		}

		// Only the secondary actor's combos count toward bestCombo.
		if ((actor == Actor.secondaryActor)
				&& (Actor.statValues[22] > bestCombo)) {
			bestCombo = Actor.statValues[22];
		}
	}

	public void drawCombo() {
		// Combos show from 2 hits; the label is placed from cursorX, which drawNumber leaves just
		// past the last digit.
		if (Actor.statValues[22] > 1) {

			drawNumber(numBig, Actor.statValues[22], 10, 35, 0, 0, graphics);
			spriteFrames[7].drawFrame(0, comboAnim, cursorX + 5, 30, false,
					false);

			if (lastCombo != Actor.statValues[22]) {
				if (comboAnim == 4) {
					comboAnim = 4;
				} else
					comboAnim = 4;
			} else {
				comboAnim = 4;
			}

			lastCombo = Actor.statValues[22];
		}

	}

	public static void resetScores() {
		bonusA = 0;
		bonusB = 0;
		bonusC = 0;
	}

	/**
	 * Result screen: the frozen fight and HUD are drawn underneath, then the four scores
	 * right-aligned at x 84. A confirm key ends the campaign after stage 2, saving a positive
	 * score in mode 4, or loads the next stage and its opponent.
	 */
	public void drawResult() {
		renderFrame(graphics);
		drawHud();

		graphics.setColor(673326);
		graphics.fillRect(14, 45, 100, 70);
		graphics.setColor(16711680);

		graphics.drawString("血量得分：", 16, 55, 0);
		graphics.drawString("最高连击：", 16, 70, 0);
		graphics.drawString("时间得分：", 16, 85, 0);
		graphics.drawString("总分：", 16, 100, 0);
		drawNumber(numImages[0], bonusC, 84, 60, 1, 0, graphics);
		drawNumber(numImages[0], bestCombo, 84, 75, 1, 0, graphics);
		drawNumber(numImages[0], bonusB, 84, 90, 1, 0, graphics);
		drawNumber(numImages[0], score, 84, 105, 1, 0, graphics);

		drawSymbolRow(graphics, (byte) 0, (byte) -1, 0);

		if ((isNewKey(65536)) || (isNewKey(1048576)) || (isNewKey(512))) {

			if (stageIndex == 2) {
				if (hasFlag(4) && score > 0)
					scoreBoard.addRecord(score,selectedSlot);
				setGameState(101);
			} else {
				// Leaves the battle data and reloads through status 9 with the next opponent.
				stageIndex++;
				unloadGame();
				opponentCharacter = selectedIndices[stageIndex];
				setGameState(9);
			}
		}

	}

	public void updateRound() {

		updateCountdown();

		// The round ends only on the fight screen, once both sides are ready and no fade is
		// running; the result screens that follow keep calling this.
		if ((readyFlags[0]) && (readyFlags[1]) && (!fadeActive) && currentScreen == 10) {
			endCombo();
			setGameState(65);
			holdTimer = 0;
		}

		if (fadeActive) {
			stepFade();
		}

	}

	/**
	 * Waits for the fighters' result poses to finish and then clears Actor.resultPosePending.
	 * Status 65 stops calling this once it is clear, so case 0's bonuses are added once per round.
	 */
	public void checkCondition() {

		switch (resultCode) {
			case 0:

				if (Actor.isInWinPose(Actor.primaryActor)) {
					if (Actor.primaryActor.animFinished) {
						Actor.resultPosePending = false;
						// Time bonus: with roundTime 1200 and statValues[8] 600, (1200-600)/12*5
						// = 250, giving 250; bonusC adds the remaining HP.
						bonusB += 500 - (Actor.roundTime - Actor.statValues[8])
								/ 12 * 5;
						bonusC += Actor.statValues[0];
					}
				}

				break;
			case 1:

				if (Actor.isInWinPose(Actor.secondaryActor)) {
					if (Actor.secondaryActor.animFinished)
						Actor.resultPosePending = false;
				}

				break;
			case 2:

				if ((Actor.isInLosePose(Actor.secondaryActor))
						&& (Actor.secondaryActor.animFinished)) {
					if ((Actor.isInLosePose(Actor.primaryActor))
							&& (Actor.primaryActor.animFinished)) {
						Actor.resultPosePending = false;
					}

				}

				break;
			case 3:
				if (Actor.isInWinPose(Actor.primaryActor)) {
					if (Actor.primaryActor.animFinished)
						Actor.resultPosePending = false;
				}
				break;
			case 4:
				if ((Actor.isInLosePose(Actor.primaryActor))
						&& (Actor.primaryActor.animFinished)) {
					Actor.resultPosePending = false;
				}
		}

	}



	/**
	 * Counts the round timer down once per status 10 frame unless flag 2, flag 64 or isFrozen
	 * holds. At 0 it compares statValues[0] with statValues[1], records resultCode, adds a win to
	 * statValues[15] for 0 or [16] for 1 (a tie adds neither), and freezes the timer.
	 */
	public void updateCountdown() {
		if (hasFlag(2) || isFrozen || hasFlag(64)
				|| currentScreen != 10) {

			return;
		}
		countdown--;
		if (countdown <= 0) {
			countdown = 0;


			// A tie sets levelCleared, which blocks fighter input from then on.
			if (Actor.statValues[0] == Actor.statValues[1]) {
				levelCleared = true;
				resultCode = 2;
			} else if (Actor.statValues[0] >= Actor.statValues[1]) {
				resultCode = 0;
				Actor.statValues[15] += 1;
			} else if (Actor.statValues[0] < Actor.statValues[1]) {
				resultCode = 1;
				Actor.statValues[16] = (short) (Actor.statValues[16] + 1);
			}

			fadeActive = false;
			isFrozen = true;
		}
	}

	/**
	 * Freezes the timer and restarts the fade sequence from its first step.
	 */
	public static void startFade() {
		isFrozen = true;
		fadeActive = true;
		resetFade();

	}

	/**
	 * Fills the screen with the fade colour once each time stepFade sets a new one; statValues[19]
	 * of -1 suppresses it.
	 */
	public void drawFlash() {
		if (Actor.statValues[19] == -1)
			return;

		if (bgDirty) {
			graphics.setColor(bgRed, bgGreen, bgBlue);
			graphics.fillRect(0, 0, 128, 128);
			bgDirty = false;
		}

	}

	/**
	 * Rewinds the fade to step 0 with fadeDone set, so isFadeDone allows updates until stepFade
	 * starts a sub-step.
	 */
	public static void resetFade() {
		fadeIndex = 0;
		fadeSub = 0;
		fadeFrame = 0;
		fadeDone = true;


	}

	/**
	 * World updates on status 10 wait on this: true without a fade, otherwise only on frames where
	 * a sub-step run completes.
	 */
	public static boolean isFadeDone() {
		if (!fadeActive)
			return true;
		return fadeDone;
	}

	/**
	 * Advances the fade by one call. A step with row {2, 3} counts fadeSub up to 2 three times:
	 * each run takes three calls and ends with fadeDone true, and a tenth call moves to the next
	 * step. After the last step fadeActive is cleared.
	 */
	public static void stepFade() {


		if (fadeIndex < fadeSteps.length) {
			if (fadeFrame < fadeSteps[fadeIndex][1]) {
				if (fadeSub < fadeSteps[fadeIndex][0]) {
					fadeSub++;
					fadeDone = false;
				} else {
					fadeDone = true;
					fadeSub = 0;
					fadeFrame++;
				}

			} else {

				fadeIndex++;
				fadeSub = 0;
				fadeFrame = 0;

				if (fadeIndex >= fadeSteps.length) {
					fadeActive = false;
					fadeDone = true;


				}

			}

		}


		// While the fade runs, the step's colour is loaded and bgDirty set for drawFlash;
		// fadeColors needs a row for every fadeSteps row.
		if (fadeActive) {
			bgDirty = true;
			bgRed = fadeColors[fadeIndex][0];
			bgGreen = fadeColors[fadeIndex][1];
			bgBlue = fadeColors[fadeIndex][2];

		}


	}

	// Draws a number from a strip of ten digit glyphs; align 0 = left, 1 = right, 2 = centred
	public static void drawNumber(Image image, int value, int x,
															 int y, int spacing, int align, Graphics g) {

		// The glyph width is a tenth of the strip; clipping to one cell and shifting the strip
		// left by digit*width shows only that digit. With a 50-pixel strip, digit 3 is drawn at
		// x-15.
		int digitWidth = image.getWidth() / 10;
		int digitHeight = image.getHeight();
		String digits = Integer.toString(value);


		if (align == 0) {

			for (int i = 0; i < digits.length(); i++) {
				int digit = digits.charAt(i) - 48;
				g.setClip(x, y, digitWidth, digitHeight);
				g.drawImage(image, x + -digit * digitWidth, y, 0);
				x += digitWidth + spacing;
			}
		} else if (align == 1) {

			// Right-aligned: x is the right edge and digits are laid out from the last one,
			// so cursorX ends at the left edge.
			for (int i = digits.length() - 1; i >= 0; i--) {
				x -= digitWidth;
				int digit = digits.charAt(i) - 48;
				g.setClip(x, y, digitWidth, digitHeight);
				g.drawImage(image, x + -digit * digitWidth, y, 0);
				x -= spacing;
			}
		} else if (align == 2) {
			// Centring subtracts half the digits' width: three 5 px digits move x left by 7.
			x -= digits.length() * digitWidth / 2;

			for (int i = 0; i < digits.length(); i++) {
				int digit = digits.charAt(i) - 48;
				g.setClip(x, y, digitWidth, digitHeight);
				g.drawImage(image, x + -digit * digitWidth, y, 0);
				x += digitWidth + spacing;
			}
		}

		cursorX = x;
		g.setClip(0, 0, 128, 128);
	}


	/**
	 * Closes the curtain: two 64 px bars cover the 128 px screen.
	 */
	public void initCurtain() {
		curtainHeight = 64;
		curtainFlags = new boolean[2];
	}

	/**
	 * Opens the curtain by 15 + 2 * frame per call. Entered from a paint, frame starts at 1, so
	 * from 64 it reads 47, 28, 7, -16, and the next call enters status 62.
	 */
	public void updateCurtain() {
		if (curtainHeight <= 0) {
			setGameState(62);
		} else {
			curtainHeight -= (15 + frame * 2);
		}

	}

	public void drawCurtain() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, curtainHeight);
		graphics.fillRect(0, 128 - curtainHeight, 128, curtainHeight);
	}

	/**
	 * False only in the normal mode (none of flags 8, 32 and 16) once the secondary side has two
	 * wins; status 66 then offers a retry.
	 */
	public boolean canAdvance() {
		if (!hasFlag(8) && !hasFlag(32)
				&& ((Actor.statValues[15] >= 2)
				|| (Actor.statValues[16] >= 2))
				&& !hasFlag(16)) {
			if (Actor.statValues[16] >= 2) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Closes the curtain 15 px per frame until both bars reach 128, then scores the round. With
	 * fewer than two wins on both sides the next round starts at status 61; in mode 16 the
	 * ScoreBoard level or bonus count rises and a record is submitted; otherwise two primary wins
	 * lead to the next stage, or to status 101 after stage 2.
	 */
	public void finishCurtain() {
		if (curtainHeight >= 128) {
			if (!levelCleared) {
				// Only untied rounds add to statValues[10]; status 62 goes to status 63 only while
				// it is 0.
				Actor.statValues[10] += 1;
			}

			if ((Actor.statValues[15] < 2)
					&& (Actor.statValues[16] < 2)) {
				idleTick();
				resetLevel();
				initLevel();
				initHpBars();
				initCurtain();
				setGameState(61);
			} else if(hasFlag(16)){
				if(Actor.statValues[15] >= 2){
					scoreBoard.setLevel( scoreBoard.getLevel()+1);
				}else if(Actor.statValues[16] >= 2){
					scoreBoard.setBonus( scoreBoard.getBonus()+1);
				}
				scoreBoard.submitRecord();
			} else {
				if (Actor.statValues[15] >= 2) {
					if (stageIndex == 2) {
						setGameState(101);
						System.out.println("通关");
					} else {
						stageIndex++;
						unloadGame();
						opponentCharacter = selectedIndices[stageIndex];
						setGameState(9);
					}
				}
			}


		} else {
			curtainHeight += 15;
		}




	}

	public void drawCurtainEdges() {

		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, curtainHeight);
		graphics.fillRect(0, 128 - curtainHeight, 128, curtainHeight);
	}

	/**
	 * Puts the primary actor into state 39 and sets its facing by type; type 0 is also moved 110
	 * px past the view's right edge.
	 */
	public static void initPlayerOne() {
		Actor.primaryActor.state = 39;
		switch (Actor.primaryActor.type) {
			case 0 :
				Actor.primaryActor.posX = (baseX + 128 + 110 << 8);
				Actor.primaryActor.flipX = true;
				break;
			case 1 :
				Actor.primaryActor.flipX = false;
				break;
			case 2 :
				Actor.primaryActor.flipX = false;
		}
		Actor.stun(Actor.primaryActor);
	}

	/**
	 * Same for the secondary actor; type 0 is moved 110 px left of the view's left edge.
	 */
	public static void initPlayerTwo() {
		Actor.secondaryActor.state = 39;
		switch (Actor.secondaryActor.type) {
			case 0 :
				Actor.secondaryActor.posX = (baseX - 110 << 8);
				Actor.secondaryActor.flipX = false;
				break;
			case 1 :
				Actor.secondaryActor.flipX = true;
				break;
			case 2 :
				Actor.secondaryActor.flipX = true;
		}
		Actor.stun(Actor.secondaryActor);
	}

	/**
	 * Replaces every mode bit with flag.
	 */
	public static void setFlagOnly(int flag) {
		clearFlags();
		addFlag(flag);
	}

	public static void addFlag(int flag) {
		flagBits |= flag;
	}

	/**
	 * True when any bit of flag is set.
	 */
	public static boolean hasFlag(int flag) {
		return ((flagBits & flag) != 0);
	}

	public static void clearFlags() {
		flagBits = 0;
	}


	/**
	 * Prepares the tutorial: HUD sheet 5 gets its image, the step cursor restarts, flag 2 stops
	 * the round timer, and the prompt actor is created at y 100 (25600 in 8-bit fixed point).
	 * statValues[4] and [5] are set to Actor.maxCount.
	 */
	public static void initScript() {
		spriteFrames[5].image = spriteImages[5];

		actionIndex = 0;
		addFlag(2);


		actionsDone = false;

		short[] step = scriptTable[actionIndex
				+ selectedSlot * scriptStride];

		if (step[0] == 0) {
			actor = Actor.createActor(5, step[2], 0, 25600, false);
		} else
			actor = Actor.createActor(5, step[2], 0, 25600, false);

		Actor.statValues[4] = (short) Actor.maxCount;
		Actor.statValues[5] = (short) Actor.maxCount;
	}

	/**
	 * Reads the tutorial table: entry 281 is the step count per character, and the rows start at
	 * entry 282, scriptStride per character type.
	 */
	public static void loadScript() {
		scriptStride = Integer.parseInt(stringTable[281]);
		scriptTable = Util.readShortTable(282, scriptStride * Actor.typeCount);
	}


	/**
	 * Checks the current tutorial step once per tick. While the prompt actor shows frame 17, set
	 * by advanceScript, nothing is checked. A key step (step[0] 0) waits for the primary actor in
	 * state 0 to press its key; other steps wait for its frame to reach step[1], or step[3] when
	 * it stands right of the opponent and the row has more than three entries.
	 */
	public static void runScript() {
		if (!actionsDone) {
			short[] step = scriptTable[actionIndex
					+ selectedSlot * scriptStride];

			if (actor.frameIndex == 17) {
				return;
			}

			if (step[0] == 0) {
				if (Actor.primaryActor.state != 0)
					return;

				// Step 30 waits for the star key (16384), 40 for the pound key (32768), and any
				// other value n for mask 1 << (4 + n): n = 5 gives 512, the 5 key's mask.
				if (step[1] == 30) {
					if ((isPressedInScene(Actor.primaryActor, 16384))) {
						advanceScript();
					}

				} else if (step[1] == 40) {
					if ((isPressedInScene(Actor.primaryActor, 32768))) {
						advanceScript();
					}

				} else if ((isPressedInScene(Actor.primaryActor,
						1 << 4 + step[1]))) {
					advanceScript();
				}

			} else {

				if (Actor.primaryActor.posX < Actor.secondaryActor.posX) {
					actor.changeFrame(step[2], false);
					if (Actor.primaryActor.frameIndex == step[1]) {
						advanceScript();
					}

				} else {
					// Rows that use step[4] need at least five entries.
					if (step.length > 3) {
						actor.changeFrame(step[4], false);
						if (Actor.primaryActor.frameIndex == step[3]) {
							advanceScript();
						}

					} else {
						if (Actor.primaryActor.frameIndex == step[1]) {
							advanceScript();
						}

					}

				}

			}

		}

	}

	/**
	 * Moves to the next step and sets the prompt to frame 17, which holds runScript until the
	 * prompt actor leaves it; reaching scriptStride ends the tutorial.
	 */
	public static void advanceScript() {
		actionIndex++;
		actor.changeFrame(17, true);
		if (actionIndex >= scriptStride)
			actionsDone = true;
	}

	/**
	 * Text sits 12 px above half the prompt's pixel y: posY 25600 is 100 px, and 25600 >> 9 = 50
	 * gives y 38.
	 */
	public static void drawScriptText() {
		if (!actionsDone) {
			drawWrappedTextAlt(graphics, tutorialTexts[actionIndex], 132,
					64, (actor.posY >> 9) - 12, 15, Graphics.TOP | Graphics.HCENTER);
		} else
			drawWrappedTextAlt(graphics, tutorialTexts[actionIndex], 132,
					64, (actor.posY >> 9) - 12, 15, Graphics.TOP | Graphics.HCENTER);

	}

	/**
	 * Counter row of mode 8. The left pair reads count, separator, target from its anchor; the
	 * right pair is built leftward from its anchor as target, separator, count. A target uses
	 * numImages[0] once its count is met and numImages[1] before.
	 */
	public void drawScores() {

		for (int i = 0; i < 2; i++) {
			int x = menuLayout[i];
			drawNumber(numImages[0], Actor.currentCounts[i], x, 31, 0, 0, graphics);
			x = cursorX;

			graphics.drawImage(gangImage, x, 31, 0);
			x += gangImage.getWidth();

			if (Actor.currentCounts[i] >= Actor.extraTable[i]) {
				drawNumber(numImages[0], Actor.extraTable[i], x, 31, 0, 0, graphics);

			} else {

				drawNumber(numImages[1], Actor.extraTable[i], x, 31, 0, 0, graphics);
			}
		}

		for (int i = 2; i < 4; i++) {
			int x = menuLayout[i];

			if (Actor.currentCounts[i] >= Actor.extraTable[i])

				drawNumber(numImages[0], Actor.extraTable[i], x, 31, 0, 1, graphics);
			else {
				drawNumber(numImages[1], Actor.extraTable[i], x, 31, 0, 1, graphics);
			}

			x = cursorX - gangImage.getWidth();
			graphics.drawImage(gangImage, x, 31, 0);
			drawNumber(numImages[0], Actor.currentCounts[i], x, 31, 0, 1, graphics);

		}

	}
    /**
     * Frames the status 64 banner has been held at 150.
     */
    public static int startTextSteps = 0;
    /**
     * Index into helpTexts of the tip shown while loading, chosen once per loading screen.
     */
    public static int tipIndex;
    /**
     * Rise of the status 64 banner, drawn at y 210 - startTextOffset.
     */
    public static int startTextOffset = 0;
    public static int loadDelay = 0;
    /**
     * Frames spent on the current loader status; the tip is chosen on the first.
     */
    public static int loadFrames;
    public static int stepValue;
    public static int auxValue;
    public static short[] shortBuffer;
    public static int widthValue;
    public Image bigNumberImage;
    public static Image cachedImage;
    public static int selectedCharacter;
    public static int secondCharacter;
    public static int levelValue;
    public static int firstBonus;
    public static int secondBonus;
    public static int thirdBonus;
    public static int roundResult;
    public static boolean readyFlag;
    public static int endCounter;
    public static boolean skipCheck;
    public static boolean[] playersReady;
    public static int loadProgress;
    public static int gameStatus;
    public static int frameCount;
    public static byte lastMenuStatus;
    /**
     * Graphics of the first paint; every static drawing helper draws through it.
     */
    public static Graphics graphics;
    public static int rowValue;
    public static int queueValue;
    /**
     * Status seen by the previous paint.
     */
    public int lastStatus = -99;
    /**
     * Splash frame counter of status 0.
     */
    public int logoTimer = 0;
    public static int resultTimer;
    /**
     * Status the pause menu returns to; hideNotify and handlePauseKey store the interrupted one.
     */
    public static int returnStatus;
    public static Image[] logoImages;
    public static byte typeByte;
    public static int optionValue;
    public static String messageText;
    /**
     * Settings bits stored by saveSettings.
     */
    public static int flags;
    public static String[] configStrings;
    public static byte[] byteBuffer;
    public static int auxCount;
    /**
     * Saved records and the top list, created once by loadSaveRecord.
     */
    public static ScoreBoard scoreBoard;
    /**
     * Cursor of status 86's option list.
     */
    public static byte optionIndex;
    public static boolean[] optionFlags;
    /**
     * When set, status 99 draws its two bars and narrows the gap between them.
     */
    public static boolean curtainOpening;
    /**
     * Status updateTransition enters once the slide-out finishes.
     */
    public static int transitionTarget;
    /**
     * Cursor of the pause menu, status 11.
     */
    public static int pauseIndex;
    /**
     * 148 less 1.48 per unit of loadStep or loadPercent: 0 at 100 and 74 at 50.
     */
    public static int progressBarOffset;
    public Image overlayImage;
    public static Image smallNumberImage;
    public static Image numberImage;
    public byte layoutWidth;
    public byte layoutHeight;
    public static byte lineHeight;
    public byte stateByte;
    public byte modeIndex;
    public static Image chooseUserImage;
    public int userIconWidth;
    public int userIconHeight;
    public int userIconOffsetX;
    public int userIconOffsetY;
    public Image menuChooseImage;
    public Image pauseOptionsImage;
    public static Image nameBackImage;
    public static Image soundPromptImage;
    public static Image spareImage;
    public boolean newGame;
    public static boolean[] stateFlags;
    public static byte confirmTimer;
    public static byte rollEndTimer;
    /**
     * Frames left in the random opponent roll.
     */
    public static byte rollCount;
    /**
     * Selector cursor of the character screens; selectedSlot follows it.
     */
    public static byte characterCursor;
    /**
     * Rolled opponent slot, -1 while none.
     */
    public static byte opponentIndex;
    /**
     * Freezes the character screens' keys from confirm until the blinks finish.
     */
    public static boolean selectionLocked;
    /**
     * Frames of screen shake left; paint jitters the origin by up to 2 px while it is positive.
     */
    public static int shakeFrames;
    /**
     * Must be 0 for status 99's countdown to run.
     */
    public static int waitCounter;
    public static boolean pageChanged;
    /**
     * Total height of the current text page; its excess over the inner box sets the scroll range.
     */
    public static int textHeight;
    public static int attrValue;
    /**
     * Cursor of the main menu, clamped to Util.menuEntries.
     */
    public static int mainMenuIndex;
    /**
     * Shows the exit or return-to-menu confirmation on statuses 7 and 11.
     */
    public static boolean confirmExit;
    /**
     * Latched by status 66 once canAdvance fails; cleared when status 66 is entered.
     */
    public static boolean showRetry;
    public static int configValue;
    public static int highlightTimer;
    public static int highlightDuration;
    /**
     * Half-gap between status 99's bars.
     */
    public static int curtainGap;
    public static int startDelay;
    public static Image resultImage;
    /**
     * Scroll-bar step of the current text page, clamped to 0..scrollRows.
     */
    public static byte scrollPosition;
    public static Image recordDigitsImage;
    public static int titleWidth;
    public static int titleHeight;
    public Image[] menuChooseImages;
    public Image menuTextImage;
    public static int menuTextWidth;
    public static int menuTextHeight;
    public static int menuBarWidth;
    public static int menuBarHeight;
    public Image splashImage;
    /**
     * Frames on the title screen, capped at 100.
     */
    public static int titleTimer;
    public static Image modeBadgeImage;
    public static int softKeySlide;
    public static int softKeyBase;
    public static int slideStep;
    public static int modeValue;
    public static int leftFrameX;
    public static int rightFrameX;
    public static int frameY;
    public static int frameHeight;
    public static int boxWidth;
    public static int boxHeight;
    public static int contentX;
    public static int contentY;
    public static int contentWidth;
    public static int contentHeight;
    public byte leftArrowFlash;
    public byte rightArrowFlash;
    private static Player player;
    /**
     * Music volume, 0 to 5; playMusic scales it by 20.
     */
    public static int volume;

    /**
     * Draws one frame and advances whatever screen currentScreen selects. Each case both renders
     * and reads keys, and a status set here takes effect on the next paint. An exception inside the
     * switch is printed and swallowed, and frame is not incremented for that frame. A return from
     * inside a case (the confirm dialogs of statuses 7 and 11) also skips frame++, the key-release
     * handling after the try and the final setColor.
     */
    public void paint(Graphics screen) {
        try {
            // screen shake: jitter the origin while frames remain
            if (shakeFrames > 0) {
                switch (shakeFrames) {
                    case 1:
                        screen.translate(-1, 1);
                        break;
                    case 2:
                        screen.translate(1, -1);
                        break;
                    case 3:
                        screen.translate(-1, 1);
                        break;
                    case 4:
                        screen.translate(1, -1);
                        break;
                    case 5:
                        screen.translate(2, 2);
                        break;
                    case 6:
                        screen.translate(-2, -2);
                        break;
                    case 7:
                        screen.translate(2, 2);
                        break;
                    case 8:
                        screen.translate(-2, -2);
                        break;
                    default:
                        break;
                }
                shakeFrames--;
            } else {
                screen.translate(0, 0);
            }
            // highlightTimer counts down one per paint; menus restart it at highlightDuration when
            // their cursor moves.
            if (highlightTimer > 0) {
                highlightTimer--;
            }
            // The first paint's Graphics is kept and reused by the static helpers on later frames.
            if (graphics == null) {
                graphics = screen;
                if (directGraphics == null) {
                    directGraphics = DirectUtils.getDirectGraphics(screen);
                }
            }
            // Keys are sampled once before the screen runs, so the whole case sees one newKeys.
            updateKeyState();
            if (lastStatus != currentScreen && (lastStatus == 78 || lastStatus == 77 || lastStatus == 11)) {
                if (previousScreen != 77 && lastStatus != 11) {}
                if (currentScreen != 88 && currentScreen != 89) {}
                if (lastStatus != 88) {}
            }
            lastStatus = currentScreen;
            System.out.println(new StringBuffer("=======================s_gameStatus:").append(currentScreen).toString());
            switch (currentScreen) {
                case -1000:
                    drawMessageScreen();
                    break;
                case 0:
                    {
                        // Splash sequence: three logos for 30 frames each (frames 0-29, 30-59 and
                        // 60-89). The title screen (98) follows with logoTimer reset. The middle
                        // logo is centred 10 px higher.
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, 128, 128);
                        logoTimer++;
                        if (logoTimer < 30) {
                            graphics.drawImage(splashImages[0], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (logoTimer < 60) {
                            graphics.drawImage(splashImages[1], 64, 54, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (logoTimer < 90) {
                            graphics.drawImage(splashImages[2], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            setGameState(98);
                            releaseSplashImages();
                            logoTimer = 0;
                        }
                        // Each splash frame sets bit 0x20000 in flags and stores the settings.
                        flags |= 0x20000;
                        saveSettings(flags);
                        updateKeyState();
                        finishFrame();
                        break;
                    }
                case 1:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.setColor(0);
                    graphics.drawString("\u4efb\u610f\u952e\u5f00\u59cb", 64, 64, Graphics.TOP | Graphics.HCENTER);
                    // Any new key leaves the prompt for the main menu.
                    if (anyKeyPressed()) {
                        setGameState(7);
                    }
                    break;
                case 5:
                    // Status 5 only waits for mask 1048576 (key codes -5 and 20) to quit.
                    if (isNewKey(1048576)) {
                        quitApp();
                    }
                    break;
                case 6:
                    {
                        clearScreen(graphics);
                        // Chains hang from chainY and move with the slide like the box.
                        fillTilesVertical(graphics, leftChainX, chainY - slideOffset + slideLimit, chainLength);
                        fillTilesVertical(graphics, rightChainX, chainY - slideOffset + slideLimit, chainLength);
                        drawFramedBox(graphics, boxX, boxY - slideOffset + slideLimit, boxW, boxH, 0);
                        // The text clip starts 6 px into the inner area and is 4 px taller than
                        // it.
                        graphics.setClip(innerX, innerY - slideOffset + slideLimit + 6, innerW, innerH + 4);
                        // On the frame pageChanged is set, the text is skipped and textHeight is
                        // fixed at 275; the lines appear from the next frame. creditTexts needs at
                        // least 11 entries, and line n is drawn at y = 54 + 20n less the scroll
                        // and slide offsets.
                        if (!pageChanged) {
                            screen.setColor(16777215);
                            for (int line = 0; line < 11; line++) {
                                screen.drawString(creditTexts[line], 66, 54 + 20 * line - scrollOffset - slideOffset + slideLimit, Graphics.TOP | Graphics.HCENTER);
                            }
                        } else {
                            textHeight = 275;
                            pageChanged = false;
                        }
                        graphics.setClip(0, 0, 128, 128);
                        int scrollRows = 0;
                        // The overflow is how far the text reaches past the bottom of the content
                        // box. Example: textHeight 275 with innerY + innerH = 100 gives
                        // 175 px. scrollRows is then 175 / 14 + 1 = 12 + 1 = 13 (integer
                        // division). When the text fits, no scroll bar is drawn and scrollRows
                        // stays 0.
                        if (textHeight - innerY - innerH > 0) {
                            scrollRows = (textHeight - innerY - innerH) / 14 + 1;
                            drawScrollBar(graphics, innerX + innerW - 8, innerY - slideOffset + slideLimit, innerH + 2, scrollPosition, scrollRows + 1);
                        }
                        // Panel and soft-key bar slide with slideValue.
                        drawPanel(graphics, (byte) 2, -slideValueMax + slideValue);
                        drawSymbolPanel(graphics, (byte) -1, (byte) 2, slideValueMax - slideValue);
                        // Keys are read only once the slide has settled.
                        updateTransition(transitionTarget);
                        if (isIdle()) {
                            // 131072 is the right soft key (codes -7, -22 and 22).
                            if (isNewKey(131072)) {
                                requestTransition(7);
                                break;
                            }
                            // Up (mask 1, or 64 for the 2 key) scrolls back 14 px and down (2, or
                            // 4096 for the 8 key) forward, one scroll-bar step each.
                            if (!isNewKey(1) && !isNewKey(64)) {
                                if (!isNewKey(2) && !isNewKey(4096)) {
                                    break;
                                }
                                scrollOffset += 14;
                                scrollPosition++;
                                if (textHeight - innerY - innerH > 0) {
                                    if (scrollOffset > textHeight - innerY - innerH) {
                                        scrollOffset = textHeight - innerY - innerH;
                                    }
                                } else {
                                    scrollOffset = 0;
                                }
                                if (scrollPosition > scrollRows + 0) {
                                    scrollPosition = (byte) (scrollRows + 0);
                                }
                                break;
                            }
                            scrollOffset -= 14;
                            scrollPosition--;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                            if (scrollPosition < 0) {
                                scrollPosition = 0;
                            }
                        }
                        break;
                    }
                case 7:
                    {
                        // Clearing loadFrames makes the next loader status pick a new tip on its
                        // first frame.
                        loadFrames = 0;
                        if (nameBackImage == null) {
                            nameBackImage = loadImage("/chooseplaynamebak.img");
                        }
                        if (menuBarImage == null) {
                            menuBarImage = loadImage("/mainmenubar.img");
                        }
                        drawTitle(graphics, 100);
                        // The option row follows the slide: it rests at x 30 once slideOffset
                        // equals slideLimit.
                        drawOptionList(graphics, 30 + slideOffset - slideLimit, 75, mainMenuIndex, Util.menuEntries.length);
                        // While the exit confirmation is up, the menu's own keys are ignored.
                        // Every branch returns, so these frames skip frame++ and the
                        // key-release handling after the try. 131072 closes the dialog. 1048576,
                        // 512 or 65536 call quitApp.
                        if (confirmExit) {
                            // The confirmation box uses layout row 9, which the other dialogs
                            // share.
                            drawFramedBox(graphics, Util.layouts[9][4], Util.layouts[9][5], Util.layouts[9][6], Util.layouts[9][7], 0);
                            screen.setColor(16777215);
                            screen.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f?", 24, 62, 0);
                            drawSymbolPanel(graphics, (byte) 0, (byte) 2, 0);
                            if (isNewKey(131072)) {
                                confirmExit = false;
                                return;
                            }
                            if (!isNewKey(1048576) && !isNewKey(512) && !isNewKey(65536)) {
                                return;
                            }
                            quitApp();
                            return;
                        }
                        updateTransition(transitionTarget);
                        if (isIdle()) {
                            // Keys 4 or 256 move to the previous entry and 8 or 1024 to the next.
                            // The index is clamped to 0..Util.menuEntries.length - 1 and does not
                            // wrap.
                            if (!isNewKey(4) && !isNewKey(256)) {
                                if (!isNewKey(8) && !isNewKey(1024)) {
                                    if (!isNewKey(1048576) && !isNewKey(65536) && !isNewKey(512)) {
                                        if (isNewKey(131072)) {
                                            confirmExit = true;
                                        }
                                        break;
                                    }
                                    // Util.menuEntries holds the status each entry switches to. 800
                                    // is not a status but a marker: choosing that entry opens the
                                    // exit confirmation instead.
                                    if (Util.menuEntries[mainMenuIndex] != 800) {
                                        requestTransition(Util.menuEntries[mainMenuIndex]);
                                        break;
                                    }
                                    confirmExit = true;
                                    break;
                                }
                                mainMenuIndex++;
                                if (mainMenuIndex > Util.menuEntries.length - 1) {
                                    mainMenuIndex = Util.menuEntries.length - 1;
                                }
                                break;
                            }
                            mainMenuIndex--;
                            if (mainMenuIndex < 0) {
                                mainMenuIndex = 0;
                            }
                        }
                        break;
                    }
                case 9:
                    {
                        // The bar grows by 1 px per frame until loadPercent reaches 68, then by 4
                        // px per frame, so the last part of the load fills quickly.
                        if (loadPercent < 68) {
                            loadStep++;
                        } else {
                            loadStep += 4;
                        }
                        // startStageLoading runs on every frame where loadPercent is still 0,
                        // each time before runLoadingStep takes its step.
                        if (loadPercent == 0) {
                            startStageLoading();
                        }
                        runLoadingStep();
                        clearScreen(graphics);
                        screen.setColor(15417108);
                        screen.drawRect(20, 45, 83, 10);
                        screen.setColor(0);
                        screen.drawRect(21, 46, 81, 8);
                        screen.setColor(16763904);
                        // The fill is 5 px shorter than loadStep.
                        screen.fillRect(22, 47, loadStep - 5, 7);
                        // Same mapping as the loaders: loadPercent 100 gives 0, 50 gives 148 - 74
                        // = 74, and 1 gives 147 because 1480 / 1000 truncates to 1.
                        progressBarOffset = 148 - 1480 * loadPercent / 1000;
                        // The stage caption is drawn only when opponentIndex is not -1, or when
                        // characterCursor lies outside 0..5.
                        if ((characterCursor != 0 || opponentIndex != -1) && (characterCursor != 1 || opponentIndex != -1) && (characterCursor != 2 || opponentIndex != -1)
                                && (characterCursor != 3 || opponentIndex != -1) && (characterCursor != 4 || opponentIndex != -1) && (characterCursor != 5 || opponentIndex != -1)) {
                            screen.setColor(16763904);
                            // One glyph per stage index 0 to 5, placed between the fixed glyphs at
                            // x 21 and 85.
                            if (stageIndex == 0) {
                                screen.drawString("\u4e00", 53, 25, 0);
                            }
                            if (stageIndex == 1) {
                                screen.drawString("\u4e8c", 53, 25, 0);
                            }
                            if (stageIndex == 2) {
                                screen.drawString("\u4e09", 53, 25, 0);
                            }
                            if (stageIndex == 3) {
                                screen.drawString("\u56db", 53, 25, 0);
                            }
                            if (stageIndex == 4) {
                                screen.drawString("\u4e94", 53, 25, 0);
                            }
                            if (stageIndex == 5) {
                                screen.drawString("\u516d", 53, 25, 0);
                            }
                            screen.drawString("\u7b2c", 21, 25, 0);
                            screen.drawString("\u5173", 85, 25, 0);
                        }
                        if (loadStep == 0) {
                            // Each pick uses a new Random and returns one of the tips. The tip
                            // chosen is kept for the later frames.
                            tipIndex = new Random().nextInt(helpTexts.length);
                        }
                        drawWrappedText(screen, helpTexts[tipIndex], 123, 64, 60, 20, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                case 10:
                    // The scene is updated every frame. The world is updated only when isFadeDone
                    // allows it, and fighters only while the battle runs. Drawing and finishFrame
                    // still happen every frame, in this order, so the HUD, effects and overlay
                    // land on top of the game.
                    updateRound();
                    if (isBattleRunning()) {
                        if (isFadeDone()) {
                            updateActors();
                        }
                        Actor.syncStats();
                    }
                    renderFrame(screen);
                    drawHud();
                    drawCurtain();
                    drawMenuIcon();
                    handlePauseKey();
                    finishFrame();
                    break;
                case 11:
                    {
                        clearScreen(graphics);
                        // Pause targets: back to returnStatus, the help screen (89), or 800, which
                        // opens the return-to-menu confirmation.
                        int[] targets = {returnStatus, 89, 800};
                        byte[] labels = {6, 2, 5};
                        for (byte index = 0; index < labels.length; index++) {
                            // Rows are boxH - 2 apart, starting 22 px above boxY. Each label
                            // is centred on its button and raised 9 px.
                            drawCard(graphics, boxX, boxY - 22 + index * (boxH - 2) - slideOffset + slideLimit, boxW, boxH, highlightTimer, pauseIndex == index);
                            drawCard(graphics, labels[index], boxX + (boxW >> 1), boxY - 20 + (boxH >> 1) - 9 + index * (boxH - 2) - slideOffset + slideLimit, Graphics.TOP | Graphics.HCENTER,
                                    pauseIndex == index);
                        }
                        drawSymbolPanel(graphics, (byte) 0, (byte) 2, slideValueMax - slideValue);
                        // While this confirmation is up, every branch returns, so the pause menu
                        // keys, frame++ and the key-release handling after the try are
                        // skipped.
                        if (confirmExit) {
                            drawFramedBox(graphics, Util.layouts[9][4], Util.layouts[9][5], Util.layouts[9][6], Util.layouts[9][7], 0);
                            screen.setColor(16777215);
                            screen.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?", 22, 62, 0);
                            if (isNewKey(131072)) {
                                confirmExit = false;
                                return;
                            }
                            if (!isNewKey(1048576) && !isNewKey(512) && !isNewKey(65536)) {
                                return;
                            }
                            confirmExit = false;
                            if (hasFlag(4) && score > 0) {
                                scoreBoard.addRecord(score, selectedSlot);
                            }
                            requestTransition(81);
                            return;
                        }
                        updateTransition(transitionTarget);
                        if (isIdle()) {
                            if (isNewKey(131072)) {
                                if (!hasFlag(4) && !hasFlag(1) && !hasFlag(32)) {
                                    hasFlag(8);
                                }
                                setGameState(returnStatus);
                                break;
                            }
                            if (!isNewKey(1) && !isNewKey(64)) {
                                if (!isNewKey(2) && !isNewKey(4096)) {
                                    if (!isNewKey(1048576) && !isNewKey(65536) && !isNewKey(512)) {
                                        break;
                                    }
                                    if (targets[pauseIndex] != 800) {
                                        if (targets[pauseIndex] == returnStatus && !hasFlag(4) && !hasFlag(1) && !hasFlag(32)) {
                                            hasFlag(8);
                                        }
                                        setGameState(targets[pauseIndex]);
                                        break;
                                    }
                                    confirmExit = true;
                                    break;
                                }
                                // Cursor moves clamp without wrapping, and the highlight restarts
                                // only when the cursor actually moved.
                                pauseIndex++;
                                if (pauseIndex > targets.length - 1) {
                                    pauseIndex = targets.length - 1;
                                    break;
                                }
                                highlightTimer = highlightDuration;
                                break;
                            }
                            pauseIndex--;
                            if (pauseIndex < 0) {
                                pauseIndex = 0;
                                break;
                            }
                            highlightTimer = highlightDuration;
                        }
                        break;
                    }
                case 13:
                    {
                        clearScreen(graphics);
                        fillTilesVertical(graphics, leftChainX, chainY - slideOffset + slideLimit, chainLength);
                        fillTilesVertical(graphics, rightChainX, chainY - slideOffset + slideLimit, chainLength);
                        // Entries start a stage (9) or open statuses 74 and 75.
                        int[] targets = {9, 74, 75};
                        // Three cards: a large top one and two stacked below, the lowest 8 px
                        // taller.
                        drawCard(graphics, boxX, boxY - slideOffset + slideLimit, boxW, boxH, highlightTimer, menuIndex == 0);
                        drawCard(graphics, innerX, innerY - slideOffset + slideLimit, innerW, innerH, highlightTimer, menuIndex == 1);
                        drawCard(graphics, innerX, innerY + innerH + 14 - slideOffset + slideLimit, innerW, innerH + 8, highlightTimer, menuIndex == 2);
                        drawCard(screen, (byte) 19, boxX + (boxW >> 1), boxY + 13 - slideOffset + slideLimit, Graphics.TOP | Graphics.HCENTER, menuIndex == 0);
                        // Both option pictures come from one sheet: rows 0 to 81 and rows 82 to
                        // 183.
                        drawRegion(pauseOptionsImage, 0, 0, 131, 82, Sprite.TRANS_NONE, innerX + 16 - 15, innerY + 12 - 19 - slideOffset + slideLimit, 0);
                        drawRegion(pauseOptionsImage, 0, 82, 131, 102, Sprite.TRANS_NONE, innerX + 17 - 15, innerY - 21 + innerH + 14 + 5 - slideOffset + slideLimit, 0);
                        drawPanel(graphics, (byte) 2, -slideValueMax + slideValue);
                        drawSymbolPanel(graphics, (byte) 0, (byte) 2, slideValueMax - slideValue);
                        updateTransition(transitionTarget);
                        if (isIdle()) {
                            if (!isNewKey(1) && !isNewKey(64)) {
                                if (!isNewKey(2) && !isNewKey(4096)) {
                                    if (!isNewKey(65536) && !isNewKey(1048576) && !isNewKey(512)) {
                                        if (isNewKey(131072)) {
                                            requestTransition(69);
                                        }
                                        break;
                                    }
                                    // newGame is false for entries chosen here and true for those
                                    // chosen on status 71.
                                    newGame = false;
                                    requestTransition(targets[menuIndex]);
                                    break;
                                }
                                menuIndex++;
                                if (menuIndex > targets.length - 1) {
                                    menuIndex = (byte) (targets.length - 1);
                                    break;
                                }
                                highlightTimer = highlightDuration;
                                break;
                            }
                            menuIndex--;
                            if (menuIndex < 0) {
                                menuIndex = 0;
                                break;
                            }
                            highlightTimer = highlightDuration;
                        }
                        break;
                    }
                case 18:
                case 88:
                    clearScreen(graphics);
                    // Volume 0 to 5 as rising bars that slide in with the content.
                    drawVolumeBar(graphics, boxX - slideOffset + slideLimit, boxY, volume);
                    drawCard(graphics, (byte) 4, 64 - slideOffset + slideLimit, boxH, Graphics.TOP | Graphics.HCENTER, true);
                    drawCard(graphics, (byte) 7, innerX - slideOffset + slideLimit, innerY, Graphics.TOP | Graphics.HCENTER, true);
                    drawCard(graphics, (byte) 8, innerW - slideOffset + slideLimit, innerH, Graphics.TOP | Graphics.HCENTER, true);
                    drawPanel(graphics, (byte) 4, -slideValueMax + slideValue);
                    drawSymbolPanel(graphics, (byte) -1, (byte) 2, slideValueMax - slideValue);
                    updateTransition(transitionTarget);
                    if (isIdle()) {
                        // From the pause path (88) the back key returns at once; from the menu
                        // path (18) it slides back to status 7.
                        if (isNewKey(131072)) {
                            if (currentScreen == 88) {
                                setGameState(11);
                                refreshPause();
                            } else {
                                requestTransition(7);
                            }
                        } else if (!isNewKey(4) && !isNewKey(256)) {
                            if (isNewKey(8) || isNewKey(1024)) {
                                volume++;
                                if (volume > 5) {
                                    volume = 5;
                                }
                            }
                        } else {
                            volume--;
                            if (volume < 0) {
                                volume = 0;
                            }
                        }
                        // The current track takes the new volume on each settled frame.
                        playMusic(musicTrack);
                    }
                    if (currentScreen == 88) {
                        refreshPause();
                        finishFrame();
                    }
                    break;
                case 22:
                case 89:
                    {
                        clearScreen(graphics);
                        fillTilesVertical(graphics, leftChainX, chainY - slideOffset + slideLimit, chainLength);
                        fillTilesVertical(graphics, rightChainX, chainY - slideOffset + slideLimit, chainLength);
                        drawFramedBox(graphics, boxX, boxY - slideOffset + slideLimit, boxW, boxH, 0);
                        // Page titles are menuTexts 0, 11 and 16. Bodies are lines 1-10, 12-15 and
                        // 17-20, so menuTexts needs at least 21 entries. Body row n (counted from
                        // the page's first body line) sits at y = 63 + 21n, less the scroll and
                        // slide offsets.
                        if (pageIndex == 0) {
                            screen.setColor(16711680);
                            screen.drawString(menuTexts[0], 43, boxY + 2 - slideOffset + slideLimit, Graphics.TOP | Graphics.LEFT);
                        }
                        if (pageIndex == 1) {
                            screen.setColor(16711680);
                            screen.drawString(menuTexts[11], 43, boxY + 2 - slideOffset + slideLimit, Graphics.TOP | Graphics.LEFT);
                        }
                        if (pageIndex == 2) {
                            screen.setColor(16711680);
                            screen.drawString(menuTexts[16], 43, boxY + 2 - slideOffset + slideLimit, Graphics.TOP | Graphics.LEFT);
                        }
                        // The text clip starts 14 px into the inner area, below the page title,
                        // and is 8 px shorter than it.
                        graphics.setClip(innerX, innerY - slideOffset + slideLimit + 14, innerW, innerH - 8);
                        if (pageChanged) {
                            if (pageIndex == 0) {
                                textHeight = 260;
                            }
                            if (pageIndex == 1) {
                                textHeight = 140;
                            }
                            if (pageIndex == 2) {
                                textHeight = 140;
                            }
                            pageChanged = false;
                        } else {
                            if (pageIndex == 0) {
                                screen.setColor(16777215);
                                for (int line = 1; line < 11; line++) {
                                    screen.drawString(menuTexts[line], 28, 63 + 21 * (line - 1) - scrollOffset - slideOffset + slideLimit, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            if (pageIndex == 1) {
                                screen.setColor(16777215);
                                for (int line = 12; line < 16; line++) {
                                    screen.drawString(menuTexts[line], 18, 63 + 21 * (line - 12) - scrollOffset - slideOffset + slideLimit, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            if (pageIndex == 2) {
                                screen.setColor(16777215);
                                for (int line = 17; line < 21; line++) {
                                    screen.drawString(menuTexts[line], 17, 63 + 21 * (line - 17) - scrollOffset - slideOffset + slideLimit, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                        graphics.setClip(0, 0, 128, 128);
                        int scrollRows = 0;
                        // Same overflow rule as the about screen. With page 1's textHeight of 140
                        // and innerY + innerH = 100, the overflow is 40 and scrollRows is
                        // 40 / 14 + 1 = 3.
                        if (textHeight - innerY - innerH > 0) {
                            scrollRows = (textHeight - innerY - innerH) / 14 + 1;
                            drawScrollBar(graphics, innerX + innerW - 8, innerY - slideOffset + slideLimit, innerH + 2, scrollPosition, scrollRows + 1);
                        }
                        // Page indicator centred under the text box, showing pageIndex + 1 of 3.
                        drawPageIndicator(graphics, innerX + (innerW >> 1) - (innerW - 30 >> 1), innerY + innerH + 12 - slideOffset + slideLimit, innerW - 30, pageIndex, 3, false);
                        drawPanel(graphics, (byte) 3, -slideValueMax + slideValue);
                        drawSymbolPanel(graphics, (byte) -1, (byte) 2, slideValueMax - slideValue);
                        updateTransition(transitionTarget);
                        if (isIdle()) {
                            if (isNewKey(131072)) {
                                // Status 89 returns to the pause menu at once; status 22 slides
                                // back to the main menu.
                                if (currentScreen == 89) {
                                    setGameState(11);
                                    refreshPause();
                                } else {
                                    requestTransition(7);
                                }
                            } else if (!isNewKey(1) && !isNewKey(64)) {
                                if (!isNewKey(2) && !isNewKey(4096)) {
                                    // Left (4 or 256) and right (8 or 1024) turn pages within
                                    // 0..2; a real page change resets scrolling and flashes the
                                    // matching arrow.
                                    if (!isNewKey(4) && !isNewKey(256)) {
                                        if (isNewKey(8) || isNewKey(1024)) {
                                            pageIndex++;
                                            if (pageIndex > 2) {
                                                pageIndex = 2;
                                            } else {
                                                pageChanged = true;
                                                scrollOffset = 0;
                                                scrollPosition = 0;
                                                rightArrowFlash = 2;
                                            }
                                        }
                                    } else {
                                        pageIndex--;
                                        if (pageIndex < 0) {
                                            pageIndex = 0;
                                        } else {
                                            pageChanged = true;
                                            scrollOffset = 0;
                                            scrollPosition = 0;
                                            leftArrowFlash = 2;
                                        }
                                    }
                                } else {
                                    scrollOffset += 14;
                                    scrollPosition++;
                                    if (textHeight - innerY - innerH > 0) {
                                        if (scrollOffset > textHeight - innerY - innerH) {
                                            scrollOffset = textHeight - innerY - innerH;
                                        }
                                    } else {
                                        scrollOffset = 0;
                                    }
                                    if (scrollPosition > scrollRows + 0) {
                                        scrollPosition = (byte) (scrollRows + 0);
                                    }
                                }
                            } else {
                                scrollOffset -= 14;
                                scrollPosition--;
                                if (scrollOffset < 0) {
                                    scrollOffset = 0;
                                }
                                if (scrollPosition < 0) {
                                    scrollPosition = 0;
                                }
                            }
                        }
                        if (currentScreen == 89) {
                            refreshPause();
                            finishFrame();
                        }
                        break;
                    }
                case 46:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.setColor(0);
                    graphics.drawString("\u79fb\u52a8LOGO", 64, 64, Graphics.TOP | Graphics.HCENTER);
                    // frame counts paints and only setGameState resets it, so this screen lasts
                    // until more than 40 frames have been painted since it was entered.
                    if (frame > 40) {
                        setGameState(0);
                    }
                    break;
                case 61:
                    resultImage = null;
                    renderFrame(screen);
                    drawCurtain();
                    if (isBattleRunning()) {
                        // startRound re-requests the fight music each frame; once it plays,
                        // playMusic only re-applies the volume.
                        startRound();
                    }
                    updateCurtain();
                    Actor.syncStats();
                    break;
                case 62:
                    updateRound();
                    renderFrame(screen);
                    if (isBattleRunning()) {
                        updateActors();
                    }
                    drawCurtain();
                    drawMenuIcon();
                    // The check waits until both players are ready. Status 63 is taken only when
                    // Actor.statValues[10] is 0 and skipCheck is clear. skipCheck is consumed
                    // here, so it bypasses status 63 once.
                    if (curtainFlags[0] && curtainFlags[1]) {
                        if (Actor.statValues[10] == 0 && !skipCheck) {
                            setGameState(63);
                        } else {
                            if (skipCheck) {
                                skipCheck = false;
                            }
                            setGameState(64);
                        }
                    }
                    Actor.syncStats();
                    break;
                case 63:
                    renderFrame(screen);
                    updateActors();
                    drawCurtain();
                    // Status 63 keeps updating the world without the scene update or fighter
                    // update, until both fighters stand ready and the fight start banner (64) runs.
                    if (curtainFlags[0] && curtainFlags[1]) {
                        setGameState(64);
                    }
                    break;
                case 64:
                    updateRound();
                    renderFrame(screen);
                    if (isBattleRunning()) {
                        updateActors();
                    }
                    drawCurtain();
                    updateCountdown();
                    drawMenuIcon();
                    // Mode 8 shows its counters during the banner.
                    if (hasFlag(8)) {
                        drawScores();
                    }
                    Actor.syncStats();
                    // scroll the start banner up, pause it, then begin the fight
                    startTextOffset += 12;
                    // Worked timeline: 12 px per frame reaches 156 on frame 13 and is held at 150
                    // (text at y 60) through frame 22; frame 23 reaches 162 and frame 24 reaches
                    // 174, which starts status 10.
                    if (startTextOffset >= 150 && startTextSteps < 10) {
                        startTextSteps++;
                        startTextOffset = 150;
                    }
                    screen.setColor(16773649);
                    screen.drawString("\u5f00\u59cb", 64, 210 - startTextOffset, Graphics.TOP | Graphics.HCENTER);
                    if (startTextOffset >= 170) {
                        setGameState(10);
                        startTextOffset = 0;
                        startTextSteps = 0;
                    }
                    break;
                case 65:
                    updateRound();
                    if (isBattleRunning()) {
                        updateActors();
                    }
                    renderFrame(screen);
                    drawCurtain();
                    if (isBattleRunning()) {
                        // holdTimer gains 2 per frame, and holdTimer / 60 becomes positive at
                        // 60, which is 30 frames from 0. resultCode 0, 1 and 2 each show one
                        // glyph; other values show none.
                        holdTimer += 2;
                        if (resultCode == 0) {
                            graphics.setColor(16773649);
                            graphics.drawString("\u80dc", 64, 64, Graphics.TOP | Graphics.HCENTER);
                        }
                        if (resultCode == 1) {
                            graphics.setColor(16773649);
                            graphics.drawString("\u8d25", 64, 64, Graphics.TOP | Graphics.HCENTER);
                        }
                        if (resultCode == 2) {
                            graphics.setColor(16773649);
                            graphics.drawString("\u5e73", 64, 64, Graphics.TOP | Graphics.HCENTER);
                        }
                        if (Actor.resultPosePending) {
                            checkCondition();
                        }
                        if (holdTimer / 60 > 0) {
                            endCounter = 0;
                            // When Actor.statValues[15] is at least 2, the three bonuses are added
                            // to score. Because the status changes in the same frame, they are
                            // added once per entry to this case. Otherwise the next status is 66.
                            if (Actor.statValues[15] >= 2) {
                                score += bonusA + bonusB + bonusC;
                                setGameState(76);
                            } else {
                                setGameState(66);
                            }
                        }
                    }
                    Actor.syncStats();
                    finishFrame();
                    break;
                case 66:
                    updateRound();
                    if (isBattleRunning()) {
                        updateActors();
                    }
                    renderFrame(screen);
                    drawCurtain();
                    if (isBattleRunning()) {
                        // canAdvance is checked on every frame while the battle runs. Once it fails,
                        // remains, showRetry latches true and the retry dialog below takes over.
                        if (canAdvance()) {
                            finishCurtain();
                        } else {
                            showRetry = true;
                            playMusic(2);
                        }
                    }
                    // The retry dialog stays up on later frames because showRetry stays latched.
                    if (showRetry) {
                        drawFramedBox(graphics, Util.layouts[9][4], Util.layouts[9][5], Util.layouts[9][6], Util.layouts[9][7] + 14, 0);
                        screen.setColor(16777215);
                        screen.drawString("\u6311\u6218\u5931\u8d25\uff01", 64, Util.layouts[9][5] + 4, Graphics.TOP | Graphics.HCENTER);
                        screen.drawString("\u662f\u5426\u8981\u91cd\u65b0\u6b64\u5c40\uff1f", 70, Util.layouts[9][5] + 14 + 14,
                                Graphics.TOP | Graphics.HCENTER);
                        drawSymbolPanel(graphics, (byte) 0, (byte) 2, 0);
                        if (!isNewKey(65536) && !isNewKey(1048576) && !isNewKey(512)) {
                            if (isNewKey(131072)) {
                                if (hasFlag(4) && score > 0) {
                                    scoreBoard.addRecord(score, selectedSlot);
                                }
                                // Declining keeps a positive score in mode 4 and goes back through
                                // the loader (81) to the menu.
                                setGameState(81);
                            }
                        } else {
                            // Retry rebuilds the level from its loaded data and replays the intro
                            // with the score cleared.
                            resetLevel();
                            Actor.initLevel();
                            initLevel();
                            initHpBars();
                            initCurtain();
                            score = 0;
                            setGameState(61);
                        }
                    }
                    updateBackground();
                    Actor.syncStats();
                    finishFrame();
                    break;
                case 67:
                    {
                        clearScreen(graphics);
                        fillTilesVertical(graphics, leftChainX, chainY - slideOffset + slideLimit, chainLength - 35);
                        fillTilesVertical(graphics, rightChainX, chainY - slideOffset + slideLimit, chainLength - 35);
                        if (selectorImage == null) {
                            selectorImage = loadImage("/chooseuser.img");
                        }
                        // Card ids 3 and 1; confirming id 3 leads to status 80 and id 1 to status
                        // 70.
                        byte[] labels = {3, 1};
                        for (byte index = 0; index < labels.length; index++) {
                            if (index == 0) {
                                // The rows use different offsets, so the second sits boxH + 15
                                // below the first.
                                drawCard(graphics, boxX, boxY + index * boxH - slideOffset + slideLimit + 10, boxW, boxH, highlightTimer, menuIndex == index);
                                drawCard(graphics, labels[index], boxX + (boxW >> 1), boxY + (boxH >> 1) - 9 + index * boxH - slideOffset + slideLimit + 12, Graphics.TOP | Graphics.HCENTER, menuIndex == index);
                            } else {
                                drawCard(graphics, boxX, boxY + index * boxH - slideOffset + slideLimit + 25, boxW, boxH, highlightTimer, menuIndex == index);
                                drawCard(graphics, labels[index], boxX + (boxW >> 1), boxY + (boxH >> 1) - 9 + index * boxH - slideOffset + slideLimit + 27, Graphics.TOP | Graphics.HCENTER, menuIndex == index);
                            }
                        }
                        drawPanel(graphics, (byte) 0, -slideValueMax + slideValue);
                        drawSymbolPanel(graphics, (byte) 0, (byte) 2, slideValueMax - slideValue);
                        updateTransition(transitionTarget);
                        if (isIdle()) {
                            if (!isNewKey(1) && !isNewKey(64)) {
                                if (!isNewKey(2) && !isNewKey(4096)) {
                                    if (!isNewKey(1048576) && !isNewKey(65536) && !isNewKey(512)) {
                                        if (isNewKey(131072)) {
                                            requestTransition(7);
                                        }
                                        break;
                                    }
                                    if (labels[menuIndex] == 5) {
                                        requestTransition(8);
                                        break;
                                    }
                                    if (labels[menuIndex] == 1) {
                                        requestTransition(70);
                                        break;
                                    }
                                    if (labels[menuIndex] == 7) {
                                        requestTransition(73);
                                        break;
                                    }
                                    if (labels[menuIndex] == 3) {
                                        requestTransition(80);
                                    }
                                    break;
                                }
                                menuIndex++;
                                if (menuIndex > labels.length - 1) {
                                    menuIndex = (byte) (labels.length - 1);
                                    break;
                                }
                                highlightTimer = highlightDuration;
                                break;
                            }
                            menuIndex--;
                            if (menuIndex < 0) {
                                menuIndex = 0;
                                break;
                            }
                            highlightTimer = highlightDuration;
                        }
                        break;
                    }
                case 69:
                case 80:
                case 84:
                case 85:
                    clearScreen(graphics);
                    // opponentIndex is cleared at the start of every frame here, before drawSlots
                    // reads it.
                    opponentIndex = -1;
                    if (characterCursor != -1) {
                        selectedSlot = characterCursor;
                    }
                    // Status 80 sets mode 1 and copies the player's choice into opponentCharacter.
                    // Status 85 takes the cursor itself as the second character. The last argument
                    // to drawSlots differs per status.
                    if (currentScreen == 80) {
                        setFlagOnly(1);
                        opponentCharacter = selectedSlot;
                        drawSlots(graphics, 6, 71 - slideOffset + slideLimit, characterCursor, opponentIndex, 9);
                    } else if (currentScreen == 84) {
                        drawSlots(graphics, 6, 71 - slideOffset + slideLimit, characterCursor, opponentIndex, 86);
                    } else if (currentScreen == 85) {
                        opponentCharacter = characterCursor;
                        drawSlots(graphics, 6, 71 - slideOffset + slideLimit, characterCursor, opponentIndex, 87);
                    } else {
                        drawSlots(graphics, 6, 71 - slideOffset + slideLimit, characterCursor, opponentIndex, 13);
                    }
                    // Name plates exist for cursor values 0, 1, 2, 4 and 5, each with its own
                    // position.
                    if (characterCursor == 0) {
                        screen.drawImage(nameBackImage, 7, 123 + slideOffset - slideLimit - 46, 0);
                        drawRegion(playerNameImage, Util.nameRects[characterCursor][0], Util.nameRects[characterCursor][1], Util.nameRects[characterCursor][2], Util.nameRects[characterCursor][3], Sprite.TRANS_NONE, 99 + (nameBackImage.getWidth() >> 1) - 90 - 3,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideLimit - 48, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    if (characterCursor == 1) {
                        screen.drawImage(nameBackImage, 58, 123 + slideOffset - slideLimit - 46 + 8, 0);
                        drawRegion(playerNameImage, Util.nameRects[characterCursor][0], Util.nameRects[characterCursor][1], Util.nameRects[characterCursor][2], Util.nameRects[characterCursor][3], Sprite.TRANS_NONE, 74 + (nameBackImage.getWidth() >> 1) - 14 - 2,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideLimit - 48 + 8, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    if (characterCursor == 2) {
                        screen.drawImage(nameBackImage, 107, 123 + slideOffset - slideLimit - 46, 0);
                        drawRegion(playerNameImage, Util.nameRects[characterCursor][0], Util.nameRects[characterCursor][1], Util.nameRects[characterCursor][2], Util.nameRects[characterCursor][3], Sprite.TRANS_NONE, 99 + (nameBackImage.getWidth() >> 1) + 10 - 2,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideLimit - 48, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    if (characterCursor == 4) {
                        screen.drawImage(nameBackImage, 122, 212 + slideOffset - slideLimit - 20, 0);
                        drawRegion(playerNameImage, Util.nameRects[characterCursor][0], Util.nameRects[characterCursor][1], Util.nameRects[characterCursor][2], Util.nameRects[characterCursor][3], Sprite.TRANS_NONE, 99 + (nameBackImage.getWidth() >> 1) + 23,
                                212 + (nameBackImage.getHeight() >> 1) + slideOffset - slideLimit - 20, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    if (characterCursor == 5) {
                        screen.drawImage(nameBackImage, 156, 212 + slideOffset - slideLimit - 20, 0);
                        drawRegion(playerNameImage, Util.nameRects[characterCursor][0], Util.nameRects[characterCursor][1], Util.nameRects[characterCursor][2], Util.nameRects[characterCursor][3], Sprite.TRANS_NONE, 99 + (nameBackImage.getWidth() >> 1) + 57,
                                212 + (nameBackImage.getHeight() >> 1) + slideOffset - slideLimit - 20, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    drawPanel(graphics, (byte) 1, -slideValueMax + slideValue);
                    drawSymbolPanel(graphics, (byte) 0, (byte) 2, slideValueMax - slideValue);
                    // roll a random opponent every other frame while the roll lasts
                    if (selectionLocked && rollCount > 0) {
                        if (rollCount % 2 == 0) {
                            opponentIndex = (byte) Util.randomInt(0, 2);
                        }
                        // Picks happen on even counts, so a 20-frame roll draws ten candidates;
                        // when it reaches 0 the opponent blink starts.
                        rollCount--;
                        if (rollCount == 0) {
                            opponentBlinkCount = 8;
                        }
                    }
                    updateTransition(transitionTarget);
                    if (isIdle() && !selectionLocked) {
                        if (!isNewKey(1048576) && !isNewKey(65536) && !isNewKey(512)) {
                            if (!isNewKey(4) && !isNewKey(256)) {
                                if (!isNewKey(8) && !isNewKey(1024)) {
                                    if (isNewKey(131072)) {
                                        if (currentScreen == 80) {
                                            requestTransition(67);
                                            break;
                                        }
                                        if (currentScreen == 84) {
                                            requestTransition(73);
                                            break;
                                        }
                                        if (currentScreen == 85) {
                                            requestTransition(73);
                                            break;
                                        }
                                        requestTransition(68);
                                    }
                                    break;
                                }
                                characterCursor++;
                                if (characterCursor > 2) {
                                    characterCursor = 2;
                                }
                                break;
                            }
                            characterCursor--;
                            if (characterCursor < 0) {
                                characterCursor = 0;
                            }
                            break;
                        }
                        // Any of the confirm keys locks the selection and starts confirmBlinkCount
                        // at 8. After that, the cursor keys and 131072 are ignored on this screen
                        // until selectionLocked is cleared.
                        confirmBlinkCount = 8;
                        selectionLocked = true;
                    }
                    break;
                case 70:
                    clearScreen(graphics);
                    drawSlots(graphics, 6, 71 - slideOffset + slideLimit, characterCursor, opponentIndex, 9);
                    // selectedSlot follows the cursor except when the cursor is -1.
                    // opponentCharacter is taken from opponentIndex only once a roll has set it.
                    if (characterCursor != -1) {
                        selectedSlot = characterCursor;
                    }
                    if (opponentIndex != -1) {
                        opponentCharacter = opponentIndex;
                    }
                    if (characterCursor == 0) {
                        screen.drawImage(nameBackImage, 7, 123 + slideOffset - slideLimit - 46, 0);
                        drawRegion(playerNameImage, Util.nameRects[characterCursor][0], Util.nameRects[characterCursor][1], Util.nameRects[characterCursor][2], Util.nameRects[characterCursor][3], Sprite.TRANS_NONE, 99 + (nameBackImage.getWidth() >> 1) - 90 - 3,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideLimit - 48, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    if (characterCursor == 1) {
                        screen.drawImage(nameBackImage, 58, 123 + slideOffset - slideLimit - 46 + 8, 0);
                        drawRegion(playerNameImage, Util.nameRects[characterCursor][0], Util.nameRects[characterCursor][1], Util.nameRects[characterCursor][2], Util.nameRects[characterCursor][3], Sprite.TRANS_NONE, 74 + (nameBackImage.getWidth() >> 1) - 14 - 2,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideLimit - 48 + 8, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    if (characterCursor == 2) {
                        screen.drawImage(nameBackImage, 107, 123 + slideOffset - slideLimit - 46, 0);
                        drawRegion(playerNameImage, Util.nameRects[characterCursor][0], Util.nameRects[characterCursor][1], Util.nameRects[characterCursor][2], Util.nameRects[characterCursor][3], Sprite.TRANS_NONE, 99 + (nameBackImage.getWidth() >> 1) + 10 - 2,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideLimit - 48, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    if (characterCursor == 4) {
                        screen.drawImage(nameBackImage, 122, 212 + slideOffset - slideLimit - 20, 0);
                        drawRegion(playerNameImage, Util.nameRects[characterCursor][0], Util.nameRects[characterCursor][1], Util.nameRects[characterCursor][2], Util.nameRects[characterCursor][3], Sprite.TRANS_NONE, 99 + (nameBackImage.getWidth() >> 1) + 23,
                                212 + (nameBackImage.getHeight() >> 1) + slideOffset - slideLimit - 20, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    if (characterCursor == 5) {
                        screen.drawImage(nameBackImage, 156, 212 + slideOffset - slideLimit - 20, 0);
                        drawRegion(playerNameImage, Util.nameRects[characterCursor][0], Util.nameRects[characterCursor][1], Util.nameRects[characterCursor][2], Util.nameRects[characterCursor][3], Sprite.TRANS_NONE, 99 + (nameBackImage.getWidth() >> 1) + 57,
                                212 + (nameBackImage.getHeight() >> 1) + slideOffset - slideLimit - 20, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    drawPanel(graphics, (byte) 1, -slideValueMax + slideValue);
                    drawSymbolPanel(graphics, (byte) 0, (byte) 2, slideValueMax - slideValue);
                    if (selectionLocked && rollCount > 0) {
                        if (rollCount % 2 == 0) {
                            opponentIndex = (byte) Util.randomInt(0, 2);
                        }
                        rollCount--;
                        if (rollCount == 0) {
                            opponentBlinkCount = 8;
                        }
                    }
                    updateTransition(transitionTarget);
                    if (isIdle() && !selectionLocked) {
                        if (!isNewKey(65536) && !isNewKey(1048576) && !isNewKey(512)) {
                            if (!isNewKey(4) && !isNewKey(256)) {
                                if (!isNewKey(8) && !isNewKey(1024)) {
                                    if (isNewKey(131072)) {
                                        requestTransition(67);
                                    }
                                    break;
                                }
                                characterCursor++;
                                if (characterCursor > 2) {
                                    characterCursor = 2;
                                }
                                break;
                            }
                            characterCursor--;
                            if (characterCursor < 0) {
                                characterCursor = 0;
                            }
                            break;
                        }
                        confirmBlinkCount = 8;
                        // Confirming here selects mode 4 before the blink starts.
                        setFlagOnly(4);
                        selectionLocked = true;
                    }
                    break;
                case 71:
                    {
                        clearScreen(graphics);
                        fillTilesVertical(graphics, leftChainX, chainY - slideOffset + slideLimit, chainLength - 35);
                        fillTilesVertical(graphics, rightChainX, chainY - slideOffset + slideLimit, chainLength - 35);
                        int[] targets = {9, 74, 75};
                        drawCard(graphics, boxX, boxY - slideOffset + slideLimit, boxW, boxH, highlightTimer, menuIndex == 0);
                        drawCard(screen, (byte) 19, boxX + (boxW >> 1), boxY + 13 - slideOffset + slideLimit, Graphics.TOP | Graphics.HCENTER, menuIndex == 0);
                        drawPanel(graphics, (byte) 2, -slideValueMax + slideValue);
                        drawSymbolPanel(graphics, (byte) 0, (byte) 2, slideValueMax - slideValue);
                        updateTransition(transitionTarget);
                        if (isIdle()) {
                            if (!isNewKey(1) && !isNewKey(64)) {
                                if (!isNewKey(2) && !isNewKey(4096)) {
                                    if (!isNewKey(65536) && !isNewKey(1048576) && !isNewKey(512)) {
                                        if (isNewKey(131072)) {
                                            requestTransition(70);
                                        }
                                        break;
                                    }
                                    newGame = true;
                                    // Starting a stage from this screen also selects mode 4.
                                    if (targets[menuIndex] == 9) {
                                        System.out.println("ALL RIGHT");
                                        setFlagOnly(4);
                                    }
                                    requestTransition(targets[menuIndex]);
                                    break;
                                }
                                menuIndex++;
                                if (menuIndex > targets.length - 1) {
                                    menuIndex = (byte) (targets.length - 1);
                                    break;
                                }
                                highlightTimer = highlightDuration;
                                break;
                            }
                            menuIndex--;
                            if (menuIndex < 0) {
                                menuIndex = 0;
                                break;
                            }
                            highlightTimer = highlightDuration;
                        }
                        break;
                    }
                case 72:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.setColor(16777215);
                    graphics.drawString("\u683c\u6597\u6a21\u5f0f", 0, 0, 0);
                    graphics.drawString("\u5730\u56fe\u5267\u60c5", 0, 20, 0);
                    graphics.drawString("5\u952e\u5f00\u59cb", 0, 40, 0);
                    // Key 5 (mask 512) starts loading; the right soft key goes to status 71.
                    if (isNewKey(512)) {
                        System.out.println("\u5f00\u59cb\u6e38\u620f");
                        setGameState(9);
                        break;
                    }
                    if (isNewKey(131072)) {
                        setGameState(71);
                    }
                    break;
                case 73:
                    {
                        clearScreen(graphics);
                        fillTilesVertical(graphics, leftChainX, chainY - slideOffset + slideLimit, chainLength);
                        fillTilesVertical(graphics, rightChainX, chainY - slideOffset + slideLimit, chainLength);
                        // The mode labels are 0, 1 and 2, and modeIndex picks the target: 0 goes
                        // to 84, 1 to 85 and 2 to 83. Rows are boxH + 20 apart.
                        byte[] labels = new byte[3];
                        labels[1] = 1;
                        labels[2] = 2;
                        for (byte index = 0; index < labels.length; index++) {
                            drawCard(graphics, boxX, boxY + index * (boxH + 20) - slideOffset + slideLimit, boxW, boxH, highlightTimer, modeIndex == index);
                            drawCard(graphics, labels[index], boxX + (boxW >> 1), boxY + (boxH >> 1) - 9 + index * (boxH + 20) - slideOffset + slideLimit, Graphics.TOP | Graphics.HCENTER, modeIndex == index);
                        }
                        drawPanel(graphics, (byte) 11, -slideValueMax + slideValue);
                        drawSymbolPanel(graphics, (byte) 0, (byte) 2, slideValueMax - slideValue);
                        updateTransition(transitionTarget);
                        if (isIdle()) {
                            if (!isNewKey(1048576) && !isNewKey(512) && !isNewKey(65536)) {
                                if (!isNewKey(1) && !isNewKey(64)) {
                                    if (!isNewKey(2) && !isNewKey(4096)) {
                                        if (isNewKey(131072)) {
                                            requestTransition(67);
                                        }
                                        break;
                                    }
                                    modeIndex++;
                                    if (modeIndex > labels.length - 1) {
                                        modeIndex = (byte) (labels.length - 1);
                                        break;
                                    }
                                    highlightTimer = highlightDuration;
                                    break;
                                }
                                modeIndex--;
                                if (modeIndex < 0) {
                                    modeIndex = 0;
                                    break;
                                }
                                highlightTimer = highlightDuration;
                                break;
                            }
                            if (modeIndex == 0) {
                                requestTransition(84);
                                break;
                            }
                            if (modeIndex == 1) {
                                requestTransition(85);
                                break;
                            }
                            if (modeIndex == 2) {
                                requestTransition(83);
                            }
                        }
                        break;
                    }
                case 76:
                    drawResult();
                    break;
                case 77:
                    clearScreen(graphics);
                    drawFramedBox(graphics, Util.layouts[9][4], Util.layouts[9][5], Util.layouts[9][6], Util.layouts[9][7], 0);
                    finishFrame();
                    break;
                case 78:
                    clearScreen(graphics);
                    drawFramedBox(graphics, Util.layouts[9][4], Util.layouts[9][5], Util.layouts[9][6], Util.layouts[9][7], 0);
                    // This screen reads this frame's new keys directly through hasKey instead of
                    // isNewKey.
                    if (hasKey(newKeys, 131072)) {
                        setGameState(returnStatus);
                    }
                    finishFrame();
                    break;
                case 79:
                    clearScreen(graphics);
                    drawFramedBox(graphics, boxX, boxY, boxW, boxH, 0);
                    drawPanel(graphics, (byte) 14, 0);
                    drawSymbolPanel(graphics, (byte) -1, (byte) -1, 0);
                    break;
                case 81:
                case 92:
                case 93:
                case 96:
                    // Status 96 lets drawTitle decide when to leave for the menu; the
                    // other loader statuses draw their own bar. An InterruptedException from the
                    // 10 ms sleep would reach the catch at the end of paint.
                    if (currentScreen == 96) {
                        if (drawTitle(graphics, loadStep)) {
                            loadDelay = 10;
                            Thread.sleep(10L);
                            setGameState(7);
                        }
                        screen.setColor(16046849);
                        drawLoadingText(graphics, "\u8f7d\u5165\u4e2d", 19, 64);
                    } else {
                        loadDelay = 100;
                        clearScreen(graphics);
                        screen.setColor(15417108);
                        screen.drawRect(20, 45, 83, 10);
                        screen.setColor(0);
                        screen.drawRect(21, 46, 81, 8);
                        screen.setColor(16763904);
                        // The fill is 20 px shorter than loadStep, so it appears once loadStep
                        // passes 20.
                        screen.fillRect(22, 47, loadStep - 20, 7);
                        loadFrames++;
                        // The tip is drawn only on the first loader frame, and only when loadStep
                        // is also 0. The range here is 0..8, as in status 9.
                        if (loadFrames == 1 && loadStep == 0) {
                            tipIndex = new Random().nextInt(9);
                        }
                        drawWrappedText(screen, helpTexts[tipIndex], 123, 64, 60, 20, Graphics.TOP | Graphics.HCENTER);
                    }
                    updateTransition(transitionTarget);
                    if (isIdle()) {
                        // resources are loaded a piece at a time on chosen steps
                        loadStep++;
                        progressBarOffset = 148 - 1480 * loadStep / 1000;
                        switch (loadStep) {
                            case 1:
                                // Step 1 starts the campaign from stage 0 with no score.
                                stageIndex = 0;
                                score = 0;
                                break;
                            case 2:
                                // Step 2 frees the menu actors and images.
                                releaseMenuImages();
                                if (cachedImage != null) {
                                    cachedImage = null;
                                }
                                break;
                            case 3:
                                if (titleImage == null) {
                                    titleImage = loadImage("/title.img");
                                }
                                titleWidth = titleImage.getWidth();
                                titleHeight = titleImage.getHeight();
                                if (menuBarImage == null) {
                                    menuBarImage = loadImage("/mainmenubar.img");
                                }
                                menuBarW = menuBarImage.getWidth();
                                menuBarH = menuBarImage.getHeight();
                                if (menuStrImage == null) {
                                    menuStrImage = loadImage("/mainmenustr.img");
                                }
                                menuStrW = menuStrImage.getWidth() / Util.menuEntries.length;
                                menuStrH = menuStrImage.getHeight() >> 1;
                                if (menuChooseImages == null) {
                                    menuChooseImages = new Image[6];
                                }
                                for (byte index = 0; index < 6; index++) {
                                    if (menuCursorImage == null) {
                                        menuCursorImage = loadImage("/mainmenuchoose.img");
                                    }
                                }
                                break;
                            case 6:
                                if (digitSheet == null) {
                                    digitSheet = loadImage("/Smallnumber.img");
                                }
                                if (numberFont == null) {
                                    numberFont = loadImage("/Num01.img");
                                }
                                break;
                            case 12:
                                layoutWidth = 50;
                                layoutHeight = 61;
                                break;
                            case 16:
                                lineHeight = 14;
                                break;
                            case 21:
                                if (selectorImage == null) {
                                    selectorImage = loadImage("/chooseuser.img");
                                }
                                // Each selector slot is one 16 px column of chooseuser.img.
                                selectorWidth = 16;
                                selectorHeight = selectorImage.getHeight();
                                userIconOffsetX = 21;
                                userIconOffsetY = 23;
                                if (nameBackImage == null) {
                                    nameBackImage = loadImage("/chooseplaynamebak.img");
                                }
                                if (playerNameImage == null) {
                                    playerNameImage = loadImage("/chooseplayname.img");
                                }
                                break;
                            case 31:
                                // A failure in loadSpriteImage is printed, and loading carries on
                                // with the next step.
                                try {
                                    loadSpriteImage(7, true);
                                    break;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            case 41:
                                // Step 41 makes slotMap hold -1 for every record of the current
                                // levelCount.
                                initSlotMap();
                                break;
                            // At step 100 the exit depends on the status: 92 goes to 94, 93 goes
                            // to 95, 81 goes to the menu (7). For 96, drawTitle has
                            // already decided.
                            case 100:
                                if (currentScreen == 92) {
                                    requestTransition(94);
                                    break;
                                }
                                if (currentScreen == 93) {
                                    requestTransition(95);
                                    break;
                                }
                                if (currentScreen == 96) {
                                    break;
                                }
                                requestTransition(7);
                                break;
                            default:
                                break;
                        }
                        // slideLimit is cleared on every accepted step, so screens reached from the
                        // loader start with no slide.
                        slideLimit = 0;
                    }
                    break;
                case 82:
                    if (isBattleRunning()) {
                        updateActors();
                    }
                    renderFrame(screen);
                    drawCurtain();
                    screen.setColor(0);
                    drawFramedBox(graphics, Util.layouts[9][4], Util.layouts[9][5], Util.layouts[9][6], Util.layouts[9][7], 0);
                    drawSymbolPanel(graphics, (byte) 0, (byte) 2, 0);
                    // Same retry choice as status 66, over the running fight: confirm rebuilds the
                    // level and returns to the intro, the right soft key leaves through 81.
                    if (!isNewKey(65536) && !isNewKey(1048576) && !isNewKey(512)) {
                        if (isNewKey(131072)) {
                            setGameState(81);
                        }
                    } else {
                        resetLevel();
                        Actor.initLevel();
                        initLevel();
                        initHpBars();
                        initCurtain();
                        setGameState(61);
                    }
                    Actor.syncStats();
                    finishFrame();
                    break;
                case 83:
                    {
                        clearScreen(graphics);
                        fillTilesVertical(graphics, leftChainX, chainY - slideOffset + slideLimit, chainLength);
                        fillTilesVertical(graphics, rightChainX, chainY - slideOffset + slideLimit, chainLength);
                        drawFramedBox(graphics, boxX, boxY - slideOffset + slideLimit, boxW, boxH, 0);
                        // Three boxes stacked boxH + 30 apart.
                        drawFramedBox(graphics, boxX, boxY + boxH + 30 - slideOffset + slideLimit, boxW, boxH, 0);
                        drawFramedBox(graphics, boxX, boxY + 2 * boxH + 60 - slideOffset + slideLimit, boxW, boxH, 0);
                        drawPanel(graphics, (byte) 12, -slideValueMax + slideValue);
                        drawSymbolPanel(graphics, (byte) -1, (byte) 2, slideValueMax - slideValue);
                        updateTransition(transitionTarget);
                        if (isIdle() && isNewKey(131072)) {
                            requestTransition(73);
                        }
                        break;
                    }
                case 86:
                    clearScreen(graphics);
                    fillTilesVertical(graphics, leftChainX, chainY - slideOffset + slideLimit, chainLength);
                    fillTilesVertical(graphics, rightChainX, chainY - slideOffset + slideLimit, chainLength);
                    drawPanel(graphics, (byte) 13, -slideValueMax + slideValue);
                    drawSymbolPanel(graphics, (byte) 0, (byte) 2, slideValueMax - slideValue);
                    updateTransition(transitionTarget);
                    if (isIdle()) {
                        // Right (8) unchecks, left (4 or 256) checks, up (1) moves up and down (2
                        // or 1024) moves down; a confirm key applies the options.
                        if (!isNewKey(1048576) && !isNewKey(65536) && !isNewKey(512)) {
                            if (!isNewKey(4) && !isNewKey(256)) {
                                if (isNewKey(8)) {
                                    optionChecked[optionIndex] = false;
                                    break;
                                }
                                if (isNewKey(1)) {
                                    optionIndex--;
                                    if (optionIndex < 0) {
                                        optionIndex = 0;
                                        break;
                                    }
                                    highlightTimer = highlightDuration;
                                    break;
                                }
                                if (!isNewKey(2) && !isNewKey(1024)) {
                                    if (isNewKey(131072)) {
                                        requestTransition(84);
                                    }
                                    break;
                                }
                                optionIndex++;
                                break;
                            }
                            optionChecked[optionIndex] = true;
                            break;
                        }
                        // On confirm, mode 16 is set, and each checked option enables one bit:
                        // optionChecked[0] gives 128, [1] gives 256 and [2] gives 64.
                        setFlagOnly(16);
                        if (optionChecked[0]) {
                            addFlag(128);
                        }
                        if (optionChecked[1]) {
                            addFlag(256);
                        }
                        if (optionChecked[2]) {
                            addFlag(64);
                        }
                    }
                    break;
                case 87:
                    // Status 87 only sets mode 16.
                    setFlagOnly(16);
                    break;
                case 90:
                    // Boot loader: step 5 restores the saved records and step 90 loads the title
                    // image and jumps to 99, so step 100 comes on the 91st settled frame.
                    clearScreen(graphics);
                    screen.setColor(15417108);
                    screen.drawRect(20, 45, 81, 0);
                    screen.setColor(0);
                    screen.drawRect(21, 46, 81, 8);
                    screen.setColor(16763904);
                    screen.fillRect(22, 47, loadStep, 7);
                    System.out.println();
                    updateTransition(transitionTarget);
                    if (isIdle()) {
                        loadStep++;
                        progressBarOffset = 148 - 1480 * loadStep / 1000;
                        switch (loadStep) {
                            case 5:
                                loadSaveRecord();
                                break;
                            case 90:
                                if (titleImage == null) {
                                    titleImage = loadImage("/title.img");
                                }
                                titleWidth = titleImage.getWidth();
                                titleHeight = titleImage.getHeight();
                                loadStep = 99;
                                break;
                            case 100:
                                // stringTable needs at least 281 entries, and entry 280 must
                                // parse as a decimal int. Otherwise the exception reaches the
                                // catch at the end of paint after loadStep is already 100. The
                                // next accepted frame then moves to 101, so case 100 is not run
                                // again.
                                configValue = Integer.parseInt(stringTable[280]);
                                requestTransition(98);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 91:
                    clearScreen(graphics);
                    if (selectedSlot != 0 && selectedSlot != 2 && selectedSlot != 5 && selectedSlot != 1 && selectedSlot != 4) {}
                    drawPanel(graphics, (byte) -1, 0);
                    // Final score padded to seven digits, centred at x 64.
                    drawScore(bigNumberImage, score, 64, 14, 0, 2, graphics);
                    screen.setColor(16763904);
                    screen.drawString("\u540d\u5782\u5343\u53e4", 40, 50, 0);
                    screen.drawString("\u6d41\u82b3\u767e\u4e16", 40, 66, 0);
                    drawSymbolPanel(graphics, (byte) 0, (byte) -1, 0);
                    if (!isNewKey(65536) && !isNewKey(1048576) && !isNewKey(512)) {
                        break;
                    }
                    setGameState(81);
                    break;
                case 94:
                    clearScreen(graphics);
                    drawFramedBox(graphics, boxX, boxY, boxW, boxH, 0);
                    drawBeveledTiles(graphics, innerX + 4 + 91, innerY + 29 + 18, 34, 34);
                    drawPanel(graphics, (byte) 18, 0);
                    drawSymbolPanel(graphics, (byte) 0, (byte) -1, 0);
                    if (!isNewKey(1048576) && !isNewKey(65536) && !isNewKey(512)) {
                        break;
                    }
                    setGameState(8);
                    break;
                case 95:
                    clearScreen(graphics);
                    drawFramedBox(graphics, Util.layouts[9][4], Util.layouts[9][5], Util.layouts[9][6], Util.layouts[9][7], 0);
                    drawPanel(graphics, (byte) 19, 0);
                    drawSymbolPanel(graphics, (byte) -1, (byte) 2, 0);
                    // The select key, the right soft key or key 5 returns to status 8.
                    if (!isNewKey(1048576) && !isNewKey(131072) && !isNewKey(512)) {
                        break;
                    }
                    setGameState(8);
                    break;
                case 97:
                    clearScreen(graphics);
                    fillTilesVertical(graphics, leftChainX, chainY - slideOffset + slideLimit, chainLength);
                    fillTilesVertical(graphics, rightChainX, chainY - slideOffset + slideLimit, chainLength);
                    drawFramedBox(graphics, boxX, boxY - slideOffset + slideLimit, boxW, boxH, 0);
                    graphics.setColor(16776193);
                    graphics.drawString("\u65f6\u95f4", boxX + 39 - 17, boxY + 1 - slideOffset + slideLimit, 0);
                    graphics.drawString("\u5f97\u5206", boxX + 50 + 15 - 9, boxY + 1 - slideOffset + slideLimit, 0);
                    if (pageChanged) {
                        if (pageIndex == 0) {
                            textHeight = 310;
                        }
                        if (pageIndex == 1) {
                            textHeight = 320;
                        }
                        if (pageIndex == 2) {
                            textHeight = 300;
                        }
                        pageChanged = false;
                    } else {
                        // high score table: ranks 1-4, 5-8 and 9-10 on three pages
                        if (pageIndex == 0) {
                            // Page 0 shows up to four records; the rank numbers 1 to 4 are drawn
                            // even without records.
                            if (scoreBoard.getEntries().size() < 4) {
                                for (byte index = 0; index < scoreBoard.getEntries().size(); index++) {
                                    ((ScoreEntry) scoreBoard.getEntries().elementAt(index)).draw(graphics, recordDigitsImage, boxX, boxY + 16 + index * 12 - slideOffset + slideLimit, index + 1);
                                }
                            } else {
                                for (byte index = 0; index < 4; index++) {
                                    ((ScoreEntry) scoreBoard.getEntries().elementAt(index)).draw(graphics, recordDigitsImage, boxX, boxY + 16 + index * 12 - slideOffset + slideLimit, index + 1);
                                }
                            }
                            for (byte index = 0; index < 4; index++) {
                                // Rank numbers use the lower half of digitSheet, left-aligned from
                                // boxX + 4.
                                drawNumberAligned(digitSheet, index + 1, digitSheet.getHeight() / 2, digitSheet.getHeight() / 2, boxX + 4, boxY + 15 + index * 12 - slideOffset + slideLimit,
                                        1, 0, graphics);
                            }
                        }
                        // Page 1 shows ranks 5 to 8 and page 2 ranks 9 and 10, each only as far as
                        // records exist.
                        if (pageIndex == 1) {
                            if (scoreBoard.getEntries().size() > 3 && scoreBoard.getEntries().size() < 8) {
                                for (byte index = 4; index < scoreBoard.getEntries().size(); index++) {
                                    ((ScoreEntry) scoreBoard.getEntries().elementAt(index)).draw(graphics, recordDigitsImage, boxX, boxY + 16 + (index - 4) * 12 - slideOffset + slideLimit, index + 1);
                                }
                            } else if (scoreBoard.getEntries().size() >= 8) {
                                for (byte index = 4; index < 8; index++) {
                                    ((ScoreEntry) scoreBoard.getEntries().elementAt(index)).draw(graphics, recordDigitsImage, boxX, boxY + 16 + (index - 4) * 15 - slideOffset + slideLimit, index + 1);
                                }
                            }
                            for (byte index = 4; index < 8; index++) {
                                drawNumberAligned(digitSheet, index + 1, digitSheet.getHeight() / 2, digitSheet.getHeight() / 2, boxX + 4,
                                        boxY + 3 + (index - 3) * 12 - slideOffset + slideLimit, 1, 0, graphics);
                            }
                        }
                        if (pageIndex == 2) {
                            if (scoreBoard.getEntries().size() > 7) {
                                for (byte index = 8; index < scoreBoard.getEntries().size(); index++) {
                                    ((ScoreEntry) scoreBoard.getEntries().elementAt(index)).draw(graphics, recordDigitsImage, boxX + 2, boxY + 6 + (index - 7) * 12 - slideOffset + slideLimit, index + 1);
                                }
                            }
                            for (byte index = 8; index < 10; index++) {
                                drawNumberAligned(digitSheet, index + 1, digitSheet.getHeight() / 2, digitSheet.getHeight() / 2, boxX + 3,
                                        boxY + 6 + (index - 7) * 12 - slideOffset + slideLimit, 1, 0, graphics);
                            }
                        }
                    }
                    drawPageIndicator(graphics, innerX + (innerW >> 1) - (innerW - 30 >> 1), innerY + innerH + 26 - slideOffset + slideLimit - 14, innerW - 30, pageIndex, 3, false);
                    drawPanel(graphics, (byte) 5, -slideValueMax + slideValue);
                    drawSymbolPanel(graphics, (byte) -1, (byte) 2, slideValueMax - slideValue);
                    updateTransition(transitionTarget);
                    if (isIdle()) {
                        if (isNewKey(131072)) {
                            requestTransition(7);
                            break;
                        }
                        if (!isNewKey(4) && !isNewKey(256)) {
                            if (!isNewKey(8) && !isNewKey(1024)) {
                                break;
                            }
                            pageIndex++;
                            if (pageIndex > 2) {
                                pageIndex = 2;
                                break;
                            }
                            pageChanged = true;
                            scrollOffset = 0;
                            scrollPosition = 0;
                            rightArrowFlash = 2;
                            break;
                        }
                        pageIndex--;
                        if (pageIndex < 0) {
                            pageIndex = 0;
                            break;
                        }
                        pageChanged = true;
                        scrollOffset = 0;
                        scrollPosition = 0;
                        leftArrowFlash = 2;
                    }
                    break;
                case 98:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 128);
                    if (titleImage == null) {
                        titleImage = loadImage("/title.img");
                    }
                    titleWidth = titleImage.getWidth();
                    titleHeight = titleImage.getHeight();
                    graphics.drawImage(titleImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                    // The prompt appears after five frames; titleTimer stops at 100.
                    if (titleTimer > 5) {
                        // The prompt blinks on a seven-frame cycle, visible while blinkCounter is
                        // 4 to 7.
                        blinkCounter++;
                        screen.setColor(16046849);
                        if (blinkCounter > 3) {
                            screen.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 64, 96, Graphics.TOP | Graphics.HCENTER);
                        }
                        if (blinkCounter > 6) {
                            blinkCounter = 0;
                        }
                        // Any key goes to status 96, which shows the title while the menu
                        // resources load.
                        if (anyKeyPressed()) {
                            splashImage = null;
                            setGameState(96);
                        }
                    }
                    titleTimer++;
                    if (titleTimer > 100) {
                        titleTimer = 100;
                    }
                    break;
                case 99:
                    clearScreen(graphics);
                    if (hasFlag(4)) {
                        drawRegion(modeBadgeImage, 0, 0, 27, 37, Sprite.TRANS_NONE, 73, 45, 0);
                    }
                    if (curtainOpening) {
                        // two black bars sliding apart from the middle
                        screen.setColor(0);
                        // The gap closes 15 px per frame, 64, 49, 34, 19, 4, then 0, so the bars
                        // meet on the fifth frame.
                        curtainGap -= 15;
                        if (curtainGap < 0) {
                            curtainGap = 0;
                        }
                        // The top bar covers down to 64 - gap and the bottom bar starts at 64 +
                        // gap.
                        screen.fillRect(0, 0, 128, 64 - curtainGap);
                        screen.fillRect(0, 64 + curtainGap, 128, 64);
                    }
                    updateTransition(transitionTarget);
                    // Once settled, startDelay counts 10 frames down to the intro, provided
                    // waitCounter is 0.
                    if (isIdle() && waitCounter == 0) {
                        startDelay--;
                        if (startDelay <= 0) {
                            startDelay = 0;
                            requestTransition(61);
                        }
                    }
                    break;
                case 100:
                    screen.setColor(0);
                    screen.fillRect(0, 0, 128, 128);
                    screen.setColor(16755968);
                    screen.drawString("\u662f\u5426\u5f00\u542f\u97f3\u6548\uff1f", 64, 64, Graphics.TOP | Graphics.HCENTER);
                    screen.drawString("\u662f", 0, 113, 0);
                    screen.drawString("\u5426", 115, 113, 0);
                    // The left soft key turns sound on at full volume, the right soft key off.
                    if (isNewKey(65536)) {
                        volume = 5;
                        setGameState(98);
                        soundPromptImage = null;
                        break;
                    }
                    if (isNewKey(131072)) {
                        volume = 0;
                        setGameState(98);
                        soundPromptImage = null;
                    }
                    break;
                case 101:
                    clearScreen(graphics);
                    screen.setColor(15417108);
                    screen.drawRect(20, 45, 83, 10);
                    screen.setColor(0);
                    screen.drawRect(21, 46, 81, 8);
                    screen.setColor(16763904);
                    screen.fillRect(22, 47, loadStep - 20, 7);
                    graphics.setColor(16711680);
                    graphics.drawString("\u606d\u559c\u901a\u5173", 64, 64, Graphics.TOP | Graphics.HCENTER);
                    loadStep++;
                    progressBarOffset = 148 - 1480 * loadStep / 1000;
                    // No isIdle gate here: loadStep rises on every frame. The jumps 6 to
                    // 30, 31 to 60 and 61 to 90 mean that from 0 it takes 6 + 1 + 1 + 10 = 18
                    // frames to reach 100 and switch to status 91. Step 2 frees resources and asks
                    // for a collection before step 3 allocates the large number image.
                    switch (loadStep) {
                        case 2:
                            releaseMenuImages();
                            System.gc();
                            break;
                        case 3:
                            bigNumberImage = loadImage("/Num03.img");
                            break;
                        case 4:
                            break;
                        case 6:
                            loadStep = 30;
                            break;
                        case 31:
                            loadStep = 60;
                            break;
                        case 61:
                            loadStep = 90;
                            break;
                        case 100:
                            setGameState(91);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            frame++;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A newly pressed soft key is released at once by a synthetic keyReleased, so holding a
        // soft key acts as a single press.
        if (isNewKey(65536)) {
            keyReleased(-6);
        } else if (isNewKey(131072)) {
            keyReleased(-7);
        }
        screen.setColor(16777215);
    }

    public static int memoryUnits;
    public static boolean optionFlag;
    public static int stateValue;
    public static boolean levelBusy;
    public static short[] levelProgress;
    public static int bonusValue;
    public static boolean holdFlag;
    public static boolean menuActive;
    public static int frameIndex;
    public static int frameTimer;
    public static int lastReleasedKeys;

    // Unused: the input callbacks queue key masks in keyMaskQueue.
    private static int[] keyQueue;
    public static byte[] spriteFlags;
    public static byte lastSaveSlot;
    public static boolean isFadingIn;
    public Image chainsImage;
    public byte menuPosition;
    public int drawOffset;

    public boolean isPauseHeld()
    {
        if ((!BattleCanvas.hasFlag(16)) && (BattleCanvas.hasFlag(16)))
            return false;
        return true;
    }

    public void onStart()
    {
    }

    public void handlePauseKey()
    {
        // Mask 131072 comes from key codes -7, -22 or 22. The current screen is saved in
        // returnStatus before switching to state 11.
        if ((isNewKey(131072)) && (!BattleCanvas.hasFlag(16)))
        {
            returnStatus = currentScreen;
            setGameState(11);
        }
    }

    /**
     * Reads a.bin: a sprite count, then per sprite a flag byte and a long for
     * SpriteSheet.tmpLongs, then each sprite's sheet. A flag with the high bit reuses the sheet of
     * entry flag & 0x7F and reads only an int kind; other entries skip an unsigned short and load
     * their own sheet. The string table is loaded last.
     */
    public void loadAnimData()
    {
        try
        {
            assetStream = new DataInputStream(BattleCanvas.class.getResourceAsStream("/a.bin"));
            spriteCount = assetStream.readUnsignedShort();
            spriteFlags = new byte[spriteCount];
            SpriteSheet.tmpLongs = new long[spriteCount];
            for (int i = 0; i < spriteCount; i++)
            {
                spriteFlags[i] = assetStream.readByte();
                SpriteSheet.tmpLongs[i] = assetStream.readLong();
            }
            spriteFrames = new SpriteSheet[spriteCount];
            SpriteSheet.spriteKinds = new int[spriteCount];
            for (int i = 0; i < spriteCount; i++)
                if ((spriteFlags[i] & 0x80) != 0)
                {
                    // high bit marks a sprite that shares another entry's sheet
                    spriteFrames[i] = spriteFrames[(spriteFlags[i] & 0x7F)];
                    // The referenced index must come before i, or a null sheet is copied.
                    SpriteSheet.spriteKinds[i] = assetStream.readInt();
                }
                else
                {
                    assetStream.readUnsignedShort();
                    SpriteSheet sheet = new SpriteSheet();
                    spriteFrames[i] = sheet;
                    sheet.load(assetStream, i);
                    SpriteSheet.spriteKinds[i] = sheet.kind;
                }
            assetStream.close();
            assetStream = null;
            loadStringTable();
        }
        catch (Exception e)
        {
            logException("CGame LoadingLogoRes", e);
        }
    }

    /**
     * Drops the splash logos; status 0 calls it when it hands over to the title.
     */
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
        aiDoubleTapKeys = 0;
        aiPressedKeys = 0;
        aiDownKeys = 0;
    }

    public static void orAiDoubleTapKeys(int keyMask)
    {
        aiDoubleTapKeys |= keyMask;
    }

    public static void orAiPressedKeys(int keyMask)
    {
        aiPressedKeys |= keyMask;
    }

    public static void orAiDownKeys(int keyMask)
    {
        aiDownKeys |= keyMask;
    }

    /**
     * For the primary actor this reads repeatKeys; every other actor reads aiDoubleTapKeys. Any
     * check returns false once levelCleared is set.
     */
    public static boolean isDoubleTappedInScene(Actor fighter, int keyMask)
    {
        if (levelCleared)
            return false;
        if (fighter == Actor.primaryActor)
        {
            if ((repeatKeys & keyMask) != 0)
                return true;
            return false;
        }
        if ((aiDoubleTapKeys & keyMask) != 0)
            return true;
        return false;
    }

    /**
     * For the primary actor this reads newKeys; every other actor reads aiPressedKeys.
     */
    public static boolean isPressedInScene(Actor fighter, int keyMask)
    {
        if (levelCleared)
            return false;
        if (fighter == Actor.primaryActor)
        {
            if ((newKeys & keyMask) != 0)
                return true;
            return false;
        }
        if ((aiPressedKeys & keyMask) != 0)
            return true;
        return false;
    }

    /**
     * For the primary actor this reads currentKeys; every other actor reads aiDownKeys.
     */
    public static boolean isDownInScene(Actor fighter, int keyMask)
    {
        if (levelCleared)
            return false;
        if (fighter == Actor.primaryActor)
        {
            if ((currentKeys & keyMask) != 0)
                return true;
            return false;
        }
        if ((aiDownKeys & keyMask) != 0)
            return true;
        return false;
    }

    public static void idleTick()
    {
    }

    /**
     * Appends a snapshot unless the ring is full; with six slots and one kept empty, a sixth
     * pending snapshot is dropped and false returned.
     */
    public static boolean enqueueKey(int keyMask)
    {
        if ((queueTail + 1) % 6 == queueHead)
            return false;
        keyMaskQueue[queueTail] = keyMask;
        queueTail = ((queueTail + 1) % 6);
        return true;
    }

    /**
     * Returns the oldest snapshot, or the live mask when none is queued, so a press and release
     * arriving within one frame still give one frame with the key down.
     */
    public static int dequeueKey()
    {
        if (queueTail == queueHead)
            return lastKeyMask;
        int keyMask = keyMaskQueue[queueHead];
        queueHead = ((queueHead + 1) % 6);
        return keyMask;
    }

    /**
     * Builds this frame's key state from one snapshot.
     */
    public static void updateKeyState()
    {
        int keyMask = dequeueKey();
        // Example: held 0b01 and snapshot 0b11 give newKeys 0b10 and no released keys.
        newKeys = ~currentKeys & keyMask;
        lastReleasedKeys = currentKeys & ~keyMask;
        currentKeys = keyMask;
        holdCounter += 1;
        if (newKeys != 0)
        {
            // The same mask pressed again with holdCounter below 4 counts as a double tap: press,
            // release and press on three consecutive frames gives holdCounter 2 on the second
            // press.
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
            // repeatKeys lasts only for the frame of the second press.
            repeatKeys = 0;
        }
    }

    public static boolean anyKeyPressed()
    {
        if (newKeys != 0)
            return true;
        return false;
    }

    public static boolean isNewKey(int keyMask)
    {
        if ((newKeys & keyMask) != 0)
            return true;
        return false;
    }

    /**
     * Adds the key's mask to the live mask and queues the whole mask; unmapped codes add nothing
     * but still queue a snapshot.
     */
    public void keyPressed(int keyCode)
    {
        lastKeyMask |= keyCodeToMask(keyCode);
        enqueueKey(lastKeyMask);
        pendingText = "";
        hideEventName = "";
    }

    /**
     * XOR with 0xFFFFFFFF inverts the mask, so only the released key's bit is cleared.
     */
    public void keyReleased(int keyCode)
    {
        lastKeyMask &= (keyCodeToMask(keyCode) ^ 0xFFFFFFFF);
        enqueueKey(lastKeyMask);
    }

    /**
     * Touch input: on statuses 1 and 9 any tap acts as the right soft key; elsewhere only rows 109
     * to 127 react, x 1 to 39 as the left soft key and 89 to 127 as the right.
     */
    public void pointerPressed(int pointerX, int pointerY)
    {
        idleTick();
        if ((currentScreen == 1) || (currentScreen == 9))
            keyPressed(-7);
        else if ((pointerX > 0) && (pointerX < 40))
        {
            if ((pointerY > 108) && (pointerY < 128))
                keyPressed(-6);
        }
        else if ((pointerX > 88) && (pointerX < 128))
            if ((pointerY > 108) && (pointerY < 128))
                keyPressed(-7);
    }

    public void pointerReleased(int pointerX, int pointerY)
    {
        // A tap presses only a soft key (-6 or -7), so lifting the pointer releases both.
        lastKeyMask &= ((keyCodeToMask(-6) | keyCodeToMask(-7)) ^ 0xFFFFFFFF);
        enqueueKey(lastKeyMask);
    }

    /**
     * Maps device key codes to one bit each; several codes share a bit, e.g. -6, -21 and 21 all
     * give 65536, and unknown codes give 0.
     */
    public static int keyCodeToMask(int keyCode)
    {
        switch (keyCode)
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
        case KEY_NUM6:
            return 1024;
        case KEY_NUM0:
            return 16;
        case KEY_NUM1:
            return 32;
        case KEY_NUM2:
            return 64;
        case KEY_NUM3:
            return 128;
        case KEY_NUM4:
            return 256;
        case KEY_NUM5:
            return 512;
        case KEY_NUM7:
            return 2048;
        case KEY_NUM8:
            return 4096;
        case KEY_NUM9:
            return 8192;
        case KEY_STAR:
            return 16384;
        case KEY_POUND:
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
     * Reads level entry index of c.bin into levelData.
     */
    private static void loadLevelData(int index)
        throws Exception
    {
        DataInputStream stream = openLevelStream("/c.bin", index);
        int size = levelDataSize(index);
        levelData = new byte[size];
        stream.readFully(levelData, 0, size);
        stream.close();
        stream = null;
        System.gc();
    }

    /**
     * Requires levelData to be loaded. Each record starts with a 16-bit length and takes 6 +
     * length bytes. For example, a first record at offset 2 with length 20 puts the next one at
     * 28. The entry flags are read as 4 bytes and keep only their low 16 bits. Rect k fills
     * levelRects[4k] to [4k+3] from the shorts at record offsets 14, 16, 18 and 20. The group
     * table follows the last record.
     */
    public static void parseLevelTables()
    {
        int recordCount = readBigEndianInt(levelData, 0, 2, true);
        levelCount = recordCount;
        levelOffsets = new int[recordCount];
        int offset = 2;
        levelRects = new short[recordCount << 2];
        levelEntryFlags = new int[recordCount];
        for (int k = 0; k < recordCount; k++)
        {
            levelOffsets[k] = offset;
            levelEntryFlags[k] = ((short)readBigEndianInt(levelData, offset + 4, 4, true));
            levelRects[(k << 2)] = ((short)readBigEndianInt(levelData, offset + 10 + 3 + 1, 2, true));
            levelRects[(1 + (k << 2))] = ((short)readBigEndianInt(levelData, offset + 12 + 3 + 1, 2, true));
            levelRects[(2 + (k << 2))] = ((short)readBigEndianInt(levelData, offset + 14 + 3 + 1, 2, true));
            levelRects[(3 + (k << 2))] = ((short)readBigEndianInt(levelData, offset + 16 + 3 + 1, 2, true));
            offset += 6 + readBigEndianInt(levelData, offset, 2, true);
        }
        parseGroupTable(offset);
    }

    public static byte readByteAt(byte[] bytes, int offset)
    {
        return bytes[offset];
    }

    /**
     * Copies exactly target.length bytes from source at offset.
     */
    public static byte[] copyBytes(byte[] source, int offset, byte[] target)
    {
        System.arraycopy(source, offset, target, 0, target.length);
        return target;
    }

    /**
     * Big-endian signed short: 0x01, 0xF4 give 500, and 0xFF, 0xFF give -1.
     */
    public static short readShortAt(byte[] bytes, int offset)
    {
        int value = bytes[offset];
        value <<= 8;
        int lowByte = bytes[(offset + 1)];
        lowByte &= 255;
        value += lowByte;
        return (short)value;
    }

    /**
     * Parses the group table after the records: a group count byte, then per group a duration
     * short and a member count byte, then per member an id short, a block count byte and
     * blockCount * 8 bytes. Counts are read as signed bytes, so they must stay below 128.
     */
    public static void parseGroupTable(int offset)
    {
        short groupTotal = readByteAt(levelData, offset);
        groupCount = groupTotal;
        if (groupTotal == 0)
            return;
        offset++;
        groupDurations = new short[groupTotal];
        groupSizes = new byte[groupTotal];
        groupItemIds = new short[groupTotal][];
        groupItemData = new byte[groupTotal][][];
        for (int j = 0; j < groupTotal; j++)
        {
            groupDurations[j] = readShortAt(levelData, offset);
            offset += 2;
            short itemCount = readByteAt(levelData, offset);
            offset++;
            groupSizes[j] = (byte)itemCount;
            groupItemIds[j] = new short[itemCount];
            groupItemData[j] = new byte[itemCount][];
            for (int m = 0; m < itemCount; m++)
            {
                groupItemIds[j][m] = readShortAt(levelData, offset);
                offset += 2;
                short blockCount = readByteAt(levelData, offset);
                offset++;
                groupItemData[j][m] = new byte[blockCount << 3];
                copyBytes(levelData, offset, groupItemData[j][m]);
                // A member with blockCount 2 consumes 16 data bytes.
                offset += groupItemData[j][m].length;
            }
        }
    }

    /**
     * Opens path and positions it at entry index: the header count and its 4-byte offsets are
     * read, then the end offset of entry index - 1 is skipped. Offsets count from just past the
     * table.
     */
    public static DataInputStream openLevelStream(String path, int index)
        throws Exception
    {
        int startOffset = 0;
        DataInputStream dataInputStream = new DataInputStream(BattleCanvas.class.getResourceAsStream(path));
        levelIndexCount = dataInputStream.readUnsignedShort();
        levelIndexBytes = new byte[levelIndexCount * 4];
        dataInputStream.readFully(levelIndexBytes, 0, levelIndexCount * 4);
        if (index > 0)
            startOffset = readBigEndianInt(levelIndexBytes, (index - 1) * 4, 4, true);
        dataInputStream.skip(startOffset);
        return dataInputStream;
    }

    /**
     * Reads s.bin: a count, then that many modified-UTF-8 strings; Actor.loadLevelData follows.
     * Failures only print a trace.
     */
    public static void loadStringTable()
    {
        try
        {
            DataInputStream stream = new DataInputStream(BattleCanvas.class.getResourceAsStream("/s.bin"));
            int count = stream.readUnsignedShort();
            stringTable = new String[count];
            for (int k = 0; k < count; k++)
                stringTable[k] = stream.readUTF();
            stream.close();
            Actor.loadLevelData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a battle one step per call and returns the new loadPercent. From 0 the path takes
     * thirty calls: setup (0 to 2), one sprite image per call (3 to 10), the mirror image (to 68),
     * HUD images (68), level bytes (71), filler steps to 99, table parsing (99) and level start
     * (100). An exception is logged and its step runs again on the next call.
     */
    public int runLoadingStep()
    {
        try
        {
            if (loadPercent < 1)
            {
                // Modes 8 and 32 take counter from the player's character, the others from the
                // opponent's.
                if ((BattleCanvas.hasFlag(8)) || (BattleCanvas.hasFlag(32)))
                    BattleCanvas.counter = selectedSlot;
                else
                    BattleCanvas.counter = opponentCharacter;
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
            else if (loadPercent < 3 + spriteImages.length)
            {
                int imageIndex = loadPercent - 3;
                if (Actor.isPlayerType(imageIndex))
                    BattleCanvas.loadSpriteImage(imageIndex, true);
                else if (isCharacterImage(imageIndex))
                    BattleCanvas.loadSpriteImage(imageIndex, true);
                else if (imageIndex == 7)
                    BattleCanvas.loadSpriteImage(imageIndex, true);
                else if ((imageIndex == 5) && (BattleCanvas.hasFlag(1)))
                    BattleCanvas.loadSpriteImage(imageIndex, true);
                else if (BattleCanvas.hasFlag(8))
                    BattleCanvas.loadSpriteImage(imageIndex, true);
                else if (BattleCanvas.hasFlag(32))
                    BattleCanvas.loadSpriteImage(imageIndex, true);
                else if ((!BattleCanvas.hasFlag(8)) && (!BattleCanvas.hasFlag(32)))
                    BattleCanvas.loadSpriteImage(imageIndex, false);
                loadPercent += 1;
            }
            else if (loadPercent < 68)
            {
                if (selectedSlot == opponentCharacter)
                    mirrorMatchImage = Image.createImage(new StringBuffer().append("/").append(imageFiles[selectedSlot]).toString());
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
                // Level entry 0 of c.bin is used for every stage.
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
                // Needs levelData from step 71. slotMap is sized only after parseLevelTables
                // has set levelCount.
                parseLevelTables();
                slotMap = new short[levelCount];
                initSlotMap();
                loadPercent += 1;
            }
            else if (loadPercent == 100)
            {
                Actor.initLevel();
                initLevel();
                initHpBars();
                initCurtain();
                if (BattleCanvas.hasFlag(1))
                    initScript();
                // The stage index sets activeSlot and Actor.aiLevel: 2 for stages 0 and 1, 1 for
                // stages 2 and 3, 0 for stages 4 and 5.
                switch (stageIndex)
                {
                case 0:
                    activeSlot = 0;
                    Actor.aiLevel = 2;
                    break;
                case 1:
                    activeSlot = 0;
                    Actor.aiLevel = 2;
                    break;
                case 2:
                    activeSlot = 1;
                    Actor.aiLevel = 1;
                    break;
                case 3:
                    activeSlot = 2;
                    Actor.aiLevel = 1;
                    break;
                case 4:
                    activeSlot = 3;
                    Actor.aiLevel = 0;
                    break;
                case 5:
                    activeSlot = 4;
                    Actor.aiLevel = 0;
                }
                // Flag 128, status 86's first option, sets statValues[4] and [5] to
                // Actor.maxCount.
                if (BattleCanvas.hasFlag(128))
                {
                    System.out.println(" problem1");
                    Actor.statValues[4] = (short)Actor.maxCount;
                    Actor.statValues[5] = (short)Actor.maxCount;
                }
                // One world tick before the first frame, so trigger actors already exist when the
                // fight is drawn.
                updateActors();
                if (BattleCanvas.hasFlag(1))
                {
                    System.out.println(" problem11");
                    // The tutorial skips the intro (61) that opens the curtain: it starts open.
                    curtainHeight = 0;
                    setGameState(10);
                }
                else if (BattleCanvas.hasFlag(8))
                {
                    // Modes 8 and 32 add an actor of type 8 (second argument 0 or 1) and start at
                    // the banner (64) instead of the intro.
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
                    // The normal mode opens with the curtain intro, status 61.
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
     * Assumes triggerBox has at least four entries. With true it also drops spriteImages, the
     * sprite sheets' images, mirrorMatchImage and levelData, so it needs spriteImages and
     * spriteFrames to be allocated. Shared sprite entries point to one sheet, so the same image
     * field is cleared more than once.
     */
    public static void unloadLevel(boolean fullUnload)
    {
        int i;
        levelEntryFlags = null;
        slotMap = null;
        levelProgress = null;
        levelStamps = null;
        tileIndexA = null;
        tileIndexB = null;
        groupDurations = null;
        groupSizes = null;
        groupItemIds = null;
        groupItemData = null;
        groupTick = -1;
        activeGroup = -1;
        prevStateC = -1;
        isLoaded = false;
        textLines = null;
        Actor.primaryActor = null;
        Actor.secondaryActor = null;
        idleTick();
        resetKeyStates();
        needsRedraw = true;
        resetPool();
        tickCount = 0;
        activeGroup = -1;
        groupTick = -1;
        prevStateC = -1;
        activeScene = null;
        isLoaded = false;
        Actor.doNothing();
        resetView();
        isWaiting = false;
        triggerBox[0] = 0;
        triggerBox[1] = 0;
        triggerBox[2] = 0;
        triggerBox[3] = 0;
        System.gc();
        if (fullUnload)
        {
            onUnload();
            for (i = 0; i < spriteImages.length; i++)
                spriteImages[i] = null;
            for (i = 0; i < spriteFrames.length; i++)
                spriteFrames[i].image = null;
            mirrorMatchImage = null;
            levelData = null;
        }
        levelBusy = false;
        System.gc();
    }

    /**
     * Loads imageFiles[index] into spriteImages[index]; a missing file leaves the entry as it was.
     */
    public static void loadSpriteImage(int index, boolean paramBoolean)
        throws Exception
    {
        try
        {
            String path = new StringBuffer().append("/").append(imageFiles[index]).toString();
            Image image = Image.createImage(path);
            spriteImages[index] = image;
        }
        catch (IOException e)
        {
        }
    }

    // Reads len bytes as an unsigned big-endian value; the boolean is not used.
    public static int readBigEndianInt(byte[] bytes, int offset, int len, boolean isLittleEndian)
    {
        // Example: bytes 0x01, 0x02 with len 2 give 258.
        int result = 0;
        for (int i = 0; i < len; i++)
        {
            result = result << 8 | (bytes[(offset + i)] & 0xFF);
        }
        return result;
    }

    /**
     * The low byte is masked so its sign cannot spill into the high byte: 0x01, 0xF4 give 500.
     */
    public static short combineShort(byte msb, byte lsb)
    {
        return (short)(msb << 8 | lsb & 0xFF);
    }

    /**
     * Entry sizes are differences of consecutive end offsets: offsets 100 and 250 make entry 1 150
     * bytes long, and entry 0 spans up to its own end offset.
     */
    public static int levelDataSize(int index)
    {
        return readBigEndianInt(levelIndexBytes, index << 2, 4, true) - (index > 0 ? readBigEndianInt(levelIndexBytes, (index - 1) << 2, 4, true) : 0);
    }

    /**
     * Loads the menu sheets and their sizes, then the actor pool and saved records, and finally
     * the animation data; the constructor runs it before entering status 0.
     */
    private void initResources()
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
        if (this.grayBoxImage == null)
        {
            this.grayBoxImage = loadImage("/MenuGrayBox.img");
        }
        this.edgeTileWidth = this.grayBoxImage.getWidth();
        this.edgeTileHeight = this.grayBoxImage.getHeight();
        if (this.borderImage == null)
        {
            this.borderImage = loadImage("/choosebox.img");
        }
        this.chooseBoxWidth = ((byte)this.borderImage.getWidth());
        this.chooseBoxHeight = ((byte)this.borderImage.getHeight());
        digitSheet = loadImage("/Smallnumber.img");
        initPoolAndSaveRecord();
        loadAnimData();
    }

    /**
     * Creates the ScoreBoard once; a failed restore is only reported, and the top list is loaded
     * either way.
     */
    public void loadSaveRecord()
    {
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

    /**
     * Frees the menu scene actors and drops the menu images before a battle loads.
     */
    public void releaseMenuImages()
    {
        if (primaryScene != null)
        {
            freeEntity(primaryScene.entityIndex);
        }
        primaryScene = null;
        if (secondaryScene != null)
        {
            freeEntity(secondaryScene.entityIndex);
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
            for (i = 0; i < 6; i++)
            {
                this.hudImages[i] = null;
            }
        }
        this.hudImages = null;
        if (this.tertiaryScene != null)
        {
            freeEntity(this.tertiaryScene.entityIndex);
        }
        this.tertiaryScene = null;
        this.menuCursorImage = null;
        numberFont = null;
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
        isTransitionPending = false;
    }

    public static void requestTransition(int targetState)
    {
        transitionTarget = targetState;
        isTransitionPending = true;
    }

    private boolean isIdle()
    {
        return !isFadingIn && !isFadingOut && !isTransitionPending;
    }

    /**
     * Runs once per frame. wobbleTimer counts down from 8, nudging slideValue up and down by one
     * each frame. The state switch happens only at the end of the slide of a pending transition.
     */
    private void updateTransition(int targetState)
    {
        if (wobbleTimer > 0)
        {
            slideValue += (wobbleTimer % 2 == 0 ? 1 : -1);
            wobbleTimer -= 1;
        }
        if (isFadingOut)
        {
            // Each frame sets slideValue to twice itself plus slideValueStep; from 0 with
            // slideValueStep 2 it runs 2, 6, 14, 30. It is capped at slideValueMax.
            slideValue += (slideValue + slideValueStep);
            if (slideValue > slideValueMax)
            {
                slideValue = slideValueMax;
                wobbleTimer = 8;
                clearTransition();
            }
        }
        else if (isFadingIn)
        {
            // Grows as 2, 6, 14, 30, 62 from 0 until it passes slideLimit. Fade-out then begins
            // with its cap, slideValueMax, lowered by 20.
            slideOffset += (slideOffset + 2);
            if (slideOffset > slideLimit)
            {
                slideOffset = slideLimit;
                beginFadeOut();
                slideValueMax -= 20;
            }
        }
        else if (isTransitionPending)
        {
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
                    System.out.println(new StringBuffer().append("gotomode=").append(targetState).toString());
                    setGameState(targetState);
                }
            }
        }
    }

    /**
     * Option b is drawn at left + 3 + b * menuBarW, 20 pixels above y. Its label comes from column
     * b of menuStrImage: row 0 when selected, row menuStrH otherwise. The label is centred on the
     * bar.
     */
    private void drawOptionList(Graphics g, int left, int y, int selectedIndex, int itemCount)
    {
        left++;
        for (byte b = 0; b < itemCount; b += 1)
        {
            drawRegion(menuBarImage, 0, 0, menuBarW, menuBarH, Sprite.TRANS_NONE, left + 2 + b * menuBarW, y - 20, 0);
            if (selectedIndex == b)
            {
                drawRegion(menuStrImage, b * menuStrW, 0, menuStrW, menuStrH, Sprite.TRANS_NONE, left + 2 + b * menuBarW + (menuBarW >> 1), y + (menuBarH >> 1) - 20, Graphics.VCENTER | Graphics.HCENTER);
            }
            else
            {
                drawRegion(menuStrImage, b * menuStrW, menuStrH, menuStrW, menuStrH, Sprite.TRANS_NONE, left + 2 + b * menuBarW + (menuBarW >> 1), y + (menuBarH >> 1) - 20, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        for (byte b = 0; b < itemCount; b += 1)
        {
            if (selectedIndex == b)
            {
                g.drawImage(this.menuCursorImage, left + 8 + b * menuBarW - 15, y - 22, 0);
            }
        }
    }

    private void drawSelectorBox(Graphics g, int left, int top, int column, boolean isCursorSlot, boolean isOpponentSlot, boolean isLockedSlot, boolean isBlockedSlot)
    {
        drawRegionTransformed(g, selectorImage, 0 + column * this.selectorWidth, 0, this.selectorWidth, this.selectorHeight, Sprite.TRANS_NONE, left, top, 0);
    }
    public static int gameState;
    public Image tileImage;
    
    
    
    private void clearScreen(Graphics graphics)
    {
        graphics.setColor(0x681e01);
        graphics.fillRect(0, 0, 128, 128);
    }
    
    // 数字左侧补零到七位后绘制
    public static void drawScore(Image image, int value, int penX, int y, int spacing, int align, Graphics graphics)
    {
        // Digits 0–9 sit in ten equal cells. Each digit is drawn by clipping one cell and shifting
        // the sheet left by digit × cell width. For example, 42 becomes 0000042; with a 60-px
        // sheet, cells are 6 px and digit 4 is drawn at penX-24. Values over seven digits are not
        // padded.
        int digitWidth = image.getWidth() / 10;
        int digitHeight = image.getHeight();
        String digits = Integer.toString(value);
        int padCount = 7 - digits.length();
        String padding = "";
        for(byte i = 0; i < padCount; i++)
            padding = (new StringBuffer(String.valueOf(padding))).append("0").toString();
        
        String paddedDigits = (new StringBuffer(String.valueOf(padding))).append(digits).toString();
        // Align 0 draws rightward from penX, 1 ends at penX, and 2 centres on penX. The spacing
        // is not counted in the centring offset. cursorX receives the pen x after the last digit.
        if(align == 0)
        {
            for(int i = 0; i < paddedDigits.length(); i++)
            {
                int digit = paddedDigits.charAt(i) - 48;
                graphics.setClip(penX, y, digitWidth, digitHeight);
                graphics.drawImage(image, penX + -digit * digitWidth, y, 0);
                penX += digitWidth + spacing;
            }
            
        } else
        if(align == 1)
        {
            for(int i = paddedDigits.length() - 1; i >= 0; i--)
            {
                int cellX = penX - digitWidth;
                int digit = paddedDigits.charAt(i) - 48;
                graphics.setClip(cellX, y, digitWidth, digitHeight);
                graphics.drawImage(image, cellX + -digit * digitWidth, y, 0);
                penX = cellX - spacing;
            }
            
        } else
        if(align == 2)
        {
            penX -= (paddedDigits.length() * digitWidth) / 2;
            for(int i = 0; i < paddedDigits.length(); i++)
            {
                int digit = paddedDigits.charAt(i) - 48;
                graphics.setClip(penX, y, digitWidth, digitHeight);
                graphics.drawImage(image, penX + -digit * digitWidth, y, 0);
                penX += digitWidth + spacing;
            }
            
        }
        cursorX = penX;
        graphics.setClip(0, 0, 128, 128);
    }
    
    public void drawScrollBar(Graphics graphics, int left, int top, int height, int position, int positionCount)
    {
        // Two-pixel vertical track of the given height with a marker for step position out of
        // positionCount. Step length is height/positionCount in hundredths: 50 and 10 give 500, so
        // step 3 starts at top+15 and runs 5 px. A positionCount of zero throws
        // ArithmeticException.
        graphics.setColor(2359296);
        graphics.drawLine(left, top, left, top + height - 1);
        graphics.setColor(0);
        graphics.drawLine(left + 1, top, left + 1, top + height - 1);
        graphics.setColor(0xff5200);
        graphics.drawLine(left, top + ((position * ((height * 100) / positionCount)) / 100), left, top + ((position * ((height * 100) / positionCount)) / 100) + (((height * 100) / positionCount) / 100));
        graphics.setColor(0xf14a0b);
        graphics.drawLine(left + 1, top + ((position * ((height * 100) / positionCount)) / 100), left + 1, top + ((position * ((height * 100) / positionCount)) / 100) + (((height * 100) / positionCount) / 100));
    }
    
    public void fillTilesVertical(Graphics graphics, int left, int top, int height)
    {
        for (byte i = 0; i < height / chainsHeight + 1; i++)
            graphics.drawImage(chainsImage, left, top + i * chainsHeight, Graphics.TOP | Graphics.LEFT);
    }
    
    public void drawFramedBox(Graphics graphics, int left, int top, int width, int height, int openSide)
    {
        fillTiled(graphics, left, top, width, height);
        graphics.setColor(0xffff00);
        graphics.drawRect(left, top, width - 1, height - 1);
        graphics.setColor(0xfff000);
        graphics.drawRect(left + 1, top + 1, width - 3, height - 3);
        graphics.setColor(0x925300);
        graphics.drawLine(left, top + 1, left + width, top + 1);
        graphics.drawLine(left, top + height - 2, left + width, top + height - 2);
        graphics.setColor(0);
        graphics.drawRect(left + 2, top + 2, width - 5, height - 5);
        // One corner image serves all four corners through the transforms none, mirror, rotate 180
        // and mirror-rotate 180.
        graphics.drawRegion(frameImage, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_NONE, left, top, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(frameImage, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_MIRROR, (left + width) - cornerWidth, top, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(frameImage, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_ROT180, (left + width) - cornerWidth, (top + height) - cornerHeight, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(frameImage, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_MIRROR_ROT180, left, (top + height) - cornerHeight, Graphics.TOP | Graphics.LEFT);
        // An openSide of 1 omits the black line above the box and 2 the one below. These outer
        // lines sit one pixel outside the box.
        if(openSide != 1)
            graphics.drawLine(left - 1, top - 1, left + width, top - 1);
        graphics.drawLine(left - 1, top, left - 1, (top + height) - 1);
        graphics.drawLine(left + width, top, left + width, (top + height) - 1);
        if(openSide != 2)
            graphics.drawLine(left - 1, top + height, left + width, top + height);
    }
    
    /**
     * Fills width×height with whole tiles first, then strips cut from the tile's top-left for the
     * remainder. For example, width 50 with 16-px tiles gives tiles at left, left+16 and left+32,
     * then a 2-px strip at left+48. Tile counts above 127 would overflow the byte loop counters.
     */
    public void fillTiled(Graphics graphics, int left, int top, int width, int height)
    {
        if(width <= boardBackWidth && height <= boardBackHeight)
        {
            drawRegion(boardBackImage, 0, 0, width, height, Sprite.TRANS_NONE, left, top, 0);
            return;
        }
        if(width <= boardBackWidth && height > boardBackHeight)
        {
            byte row = 0;
            for(row = 0; row < height / boardBackHeight; row++)
                drawRegion(boardBackImage, 0, 0, width, boardBackHeight, Sprite.TRANS_NONE, left, top + row * boardBackHeight, 0);
            
            if(height % boardBackHeight > 0)
                drawRegion(boardBackImage, 0, 0, width, height % boardBackHeight, Sprite.TRANS_NONE, left, top + row * boardBackHeight, 0);
            return;
        }
        if(width > boardBackWidth && height <= boardBackHeight)
        {
            byte column = 0;
            for(column = 0; column < width / boardBackWidth; column++)
                drawRegion(boardBackImage, 0, 0, boardBackWidth, height, Sprite.TRANS_NONE, left + column * boardBackWidth, top, 0);
            
            if(width % boardBackWidth > 0)
                drawRegion(boardBackImage, 0, 0, width % boardBackWidth, height, Sprite.TRANS_NONE, left + column * boardBackWidth, top, 0);
            return;
        }
        if(width > boardBackWidth && height > boardBackHeight)
        {
            byte row = 0;
            byte column = 0;
            for(column = 0; column < width / boardBackWidth; column++)
            {
                for(row = 0; row < height / boardBackHeight; row++)
                    drawRegion(boardBackImage, 0, 0, boardBackWidth, boardBackHeight, Sprite.TRANS_NONE, left + column * boardBackWidth, top + row * boardBackHeight, 0);
                
            }
            
            // After the nested loops, column equals width/boardBackWidth and row equals
            // height/boardBackHeight. These place the remainder column and row just past the full
            // tiles.
            if(width % boardBackWidth > 0)
            {
                for(row = 0; row < height / boardBackHeight; row++)
                    drawRegion(boardBackImage, 0, 0, width % boardBackWidth, boardBackHeight, Sprite.TRANS_NONE, left + column * boardBackWidth, top + row * boardBackHeight, 0);
                
                drawRegion(boardBackImage, 0, 0, width % boardBackWidth, height % boardBackHeight, Sprite.TRANS_NONE, left + column * boardBackWidth, top + row * boardBackHeight, 0);
            }
            if(height % boardBackHeight > 0)
            {
                for(column = 0; column < width / boardBackWidth; column++)
                    drawRegion(boardBackImage, 0, 0, boardBackWidth, height % boardBackHeight, Sprite.TRANS_NONE, left + column * boardBackWidth, top + row * boardBackHeight, 0);
                
                drawRegion(boardBackImage, 0, 0, width % boardBackWidth, height % boardBackHeight, Sprite.TRANS_NONE, left + column * boardBackWidth, top + row * boardBackHeight, 0);
            }
            return;
        }
    }
    
    /**
     * Same tiling with grayBoxImage. The bevel is drawn last so the tiles cannot cover it.
     */
    public void drawBeveledTiles(Graphics graphics, int left, int top, int width, int height)
    {
        if(width <= edgeTileWidth && height <= edgeTileHeight)
            drawRegion(grayBoxImage, 0, 0, width, height, Sprite.TRANS_NONE, left, top, 0);
        else
        if(width <= edgeTileWidth && height > edgeTileHeight)
        {
            byte row = 0;
            for(row = 0; row < height / edgeTileHeight; row++)
                drawRegion(grayBoxImage, 0, 0, width, edgeTileHeight, Sprite.TRANS_NONE, left, top + row * edgeTileHeight, 0);
            
            if(height % edgeTileHeight > 0)
                drawRegion(grayBoxImage, 0, 0, width, height % edgeTileHeight, Sprite.TRANS_NONE, left, top + row * edgeTileHeight, 0);
        } else
        if(width > edgeTileWidth && height <= edgeTileHeight)
        {
            byte column = 0;
            for(column = 0; column < width / edgeTileWidth; column++)
                drawRegion(grayBoxImage, 0, 0, edgeTileWidth, height, Sprite.TRANS_NONE, left + column * edgeTileWidth, top, 0);
            
            if(width % edgeTileWidth > 0)
                drawRegion(grayBoxImage, 0, 0, width % edgeTileWidth, height, Sprite.TRANS_NONE, left + column * edgeTileWidth, top, 0);
        } else
        if(width > edgeTileWidth && height > edgeTileHeight)
        {
            byte row = 0;
            byte column = 0;
            for(column = 0; column < width / edgeTileWidth; column++)
            {
                for(row = 0; row < height / edgeTileHeight; row++)
                    drawRegion(grayBoxImage, 0, 0, edgeTileWidth, edgeTileHeight, Sprite.TRANS_NONE, left + column * edgeTileWidth, top + row * edgeTileHeight, 0);
                
            }
            if(width % edgeTileWidth > 0)
            {
                for(row = 0; row < height / edgeTileHeight; row++)
                    drawRegion(grayBoxImage, 0, 0, width % edgeTileWidth, edgeTileHeight, Sprite.TRANS_NONE, left + column * edgeTileWidth, top + row * edgeTileHeight, 0);
                
                drawRegion(grayBoxImage, 0, 0, width % edgeTileWidth, height % edgeTileHeight, Sprite.TRANS_NONE, left + column * edgeTileWidth, top + row * edgeTileHeight, 0);
            }
            if(height % edgeTileHeight > 0)
            {
                for(column = 0; column < width / edgeTileWidth; column++)
                    drawRegion(grayBoxImage, 0, 0, edgeTileWidth, height % edgeTileHeight, Sprite.TRANS_NONE, left + column * edgeTileWidth, top + row * edgeTileHeight, 0);
                
                drawRegion(grayBoxImage, 0, 0, width % edgeTileWidth, height % edgeTileHeight, Sprite.TRANS_NONE, left + column * edgeTileWidth, top + row * edgeTileHeight, 0);
            }
        }
        drawBevel(graphics, left, top, width, height);
    }
    
    public void drawBevel(Graphics graphics, int left, int top, int width, int height)
    {
        graphics.setColor(0);
        graphics.drawLine(left, top, (left + width) - 1, top);
        graphics.setColor(1313801);
        graphics.drawLine(left, top, left, (top + height) - 1);
        graphics.setColor(2826011);
        graphics.drawLine((left + width) - 1, top, (left + width) - 1, (top + height) - 1);
        graphics.drawLine(left, (top + height) - 1, (left + width) - 1, (top + height) - 1);
        graphics.setColor(2036494);
        graphics.drawLine(left + 1, top + 1, ((left + width) - 1) - 2, top + 1);
        graphics.setColor(2036494);
        graphics.drawLine(left + 1, top + 1, left + 1, ((top + height) - 1) - 1);
        graphics.setColor(4206892);
        graphics.drawLine(((left + width) - 1) - 1, top + 1, ((left + width) - 1) - 1, ((top + height) - 1) - 1);
        graphics.drawLine(left + 1, ((top + height) - 1) - 1, ((left + width) - 1) - 2, ((top + height) - 1) - 1);
    }
    
    public void drawPageIndicator(Graphics graphics, int left, int top, int width, int page, int pageCount, boolean flag)
    {
        // Draws page+1 right-aligned ending 3 px left of the quarter-width point, then a 5×5
        // separator, then pageCount from 6 px right of that point. Both numbers use the lower half
        // of digitSheet. For example, left 0 and width 40 put the point at x 10.
        drawNumberAligned(digitSheet, page + 1, digitSheet.getHeight() / 2, digitSheet.getHeight() / 2, (left + (width >> 2)) - 3, top + 10, 1, 1, graphics);
        drawRegion(propsCommandImage, 0, 0, 5, 5, Sprite.TRANS_NONE, (left + (width >> 2)) - 2, top + 10, 0);
        drawNumberAligned(digitSheet, pageCount, digitSheet.getHeight() / 2, digitSheet.getHeight() / 2, left + (width >> 2) + 6, top + 10, 1, 0, graphics);
    }
    
    public static int drawNumberAligned(Image image, int value, int srcY, int rowHeight, int penX, int y, int spacing, int align, Graphics graphics)
    {
        // Same cell drawing without padding. srcY is the row offset within the sheet and rowHeight
        // the row height, so one sheet can hold several digit rows. The final pen x is both
        // returned and stored in cursorX.
        int digitWidth = image.getWidth() / 10;
        String digits = Integer.toString(value);
        if(align == 0)
        {
            for(int i = 0; i < digits.length(); i++)
            {
                int digit = digits.charAt(i) - 48;
                graphics.setClip(penX, y, digitWidth, rowHeight);
                graphics.drawImage(image, penX + -digit * digitWidth, y - srcY, 0);
                penX += digitWidth + spacing;
            }
            
        } else
        if(align == 1)
        {
            for(int i = digits.length() - 1; i >= 0; i--)
            {
                int cellX = penX - digitWidth;
                int digit = digits.charAt(i) - 48;
                graphics.setClip(cellX, y, digitWidth, rowHeight);
                graphics.drawImage(image, cellX + -digit * digitWidth, y - srcY, 0);
                penX = cellX - spacing;
            }
            
        } else
        if(align == 2)
        {
            penX -= (digits.length() * digitWidth) / 2;
            for(int i = 0; i < digits.length(); i++)
            {
                int digit = digits.charAt(i) - 48;
                graphics.setClip(penX, y, digitWidth, rowHeight);
                graphics.drawImage(image, penX + -digit * digitWidth, y - srcY, 0);
                penX += digitWidth + spacing;
            }
            
        }
        cursorX = penX;
        graphics.setClip(0, 0, 128, 128);
        return penX;
    }
    
    public static int drawPaddedNumber(Image image, int value, int srcY, int rowHeight, int penX, int y, int spacing, int align, Graphics graphics)
    {
        int digitWidth = image.getWidth() / 10;
        String digits = Integer.toString(value);
        String padding = "";
        byte padCount = (byte)(2 - digits.length());
        for(byte i = 0; i < padCount; i++)
            padding = (new StringBuffer(String.valueOf(padding))).append("0").toString();
        
        String paddedDigits = (new StringBuffer(String.valueOf(padding))).append(digits).toString();
        if(align == 0)
        {
            for(int i = 0; i < paddedDigits.length(); i++)
            {
                int digit = paddedDigits.charAt(i) - 48;
                graphics.setClip(penX, y, digitWidth, rowHeight);
                graphics.drawImage(image, penX + -digit * digitWidth, y - srcY, 0);
                penX += digitWidth + spacing;
            }
            
        } else
        if(align == 1)
        {
            for(int i = paddedDigits.length() - 1; i >= 0; i--)
            {
                int cellX = penX - digitWidth;
                int digit = paddedDigits.charAt(i) - 48;
                graphics.setClip(cellX, y, digitWidth, rowHeight);
                graphics.drawImage(image, cellX + -digit * digitWidth, y - srcY, 0);
                penX = cellX - spacing;
            }
            
        } else
        if(align == 2)
        {
            penX -= (paddedDigits.length() * digitWidth) / 2;
            for(int i = 0; i < paddedDigits.length(); i++)
            {
                int digit = paddedDigits.charAt(i) - 48;
                graphics.setClip(penX, y, digitWidth, rowHeight);
                graphics.drawImage(image, penX + -digit * digitWidth, y - srcY, 0);
                penX += digitWidth + spacing;
            }
            
        }
        cursorX = penX;
        graphics.setClip(0, 0, 128, 128);
        return penX;
    }
    
    private boolean drawTitle(Graphics graphics, int step)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if(titleImage == null)
            titleImage = loadImage("/title.img");
        graphics.drawImage(titleImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
        if(step == 1)
            keyTimers[0] = 1;
        else
        if(step == 16)
            keyTimers[1] = 1;
        else
        if(step == 32)
            keyTimers[2] = 1;
        else
        if(step == 48)
            keyTimers[3] = 1;
        else
        if(step == 64)
            keyTimers[4] = 1;
        else
        if(step == 80)
            keyTimers[5] = 1;
        // If step rises by one per call, each entry is 1 only on the call where step equals its
        // threshold. keyTimers[5] is never cleared here, and the array needs six entries.
        if(step > 1 && keyTimers[0] > 0)
            keyTimers[0]--;
        if(step > 16 && keyTimers[1] > 0)
            keyTimers[1]--;
        if(step > 32 && keyTimers[2] > 0)
            keyTimers[2]--;
        if(step > 48 && keyTimers[3] > 0)
            keyTimers[3]--;
        if(step > 64 && keyTimers[4] > 0)
            keyTimers[4]--;
        if(step > 80)
        {
            ticks += ticks;
            return true;
        }
        return false;
    }
    
    private void drawPanel(Graphics graphics, byte iconId, int top)
    {
        // Anchored by its right edge at x 64, the centre of the 128-px area. The mirrored copy
        // from x 64 completes the panel.
        graphics.drawImage(panelImage, 64, 0 + top, Graphics.TOP | Graphics.RIGHT);
        drawRegion(panelImage, 0, 0, panelWidth, panelHeight, Sprite.TRANS_MIRROR, 64, 0 + top, Graphics.TOP | Graphics.LEFT);
        if(iconId == -1)
        {
            return;
        } else
        {
            displayState = iconId;
            drawIcon(graphics, displayState, 64, 11 + top, Graphics.TOP | Graphics.HCENTER);
            return;
        }
    }
    
    public void drawVolumeBar(Graphics g, int x, int y, int level)
    {
        // Five rising 14-px steps from x; the first level of them (the volume, 0..5) are filled.
        for (int step = 0; step < 5; step++)
        {
            g.setColor(step < level ? 0xffcc00 : 0x402000);
            g.fillRect(x + step * 16, y + 8 - step * 2, 14, 4 + step * 2);
        }
    }



    public void drawSlots(Graphics g, int slotX, int slotY, int cursorSlot, int opponentSlot, int targetState)
    {
        for (byte slotIdx = 0; slotIdx < cellStates.length; slotIdx += 1)
        {
            if (cursorSlot != slotIdx && opponentSlot != slotIdx)
            {
                cellStates[slotIdx] -= 3;

                if (cellStates[slotIdx] <= 0)
                {
                    cellStates[slotIdx] = 0;
                }
            }
            else
            {
                cellStates[slotIdx] += 3;

                if (cellStates[slotIdx] >= 0)
                {
                    cellStates[slotIdx] = 0; //设置精灵显示位置
                }
            }
        }

        if (confirmBlinkCount > 0)
        {

            cellShown[cursorSlot] = ((confirmBlinkCount % 2) != 0);

            confirmBlinkCount -= 1;

            // When the blink ends the slot is locked. On screen 80, target states 13, 9, 86 and 87
            // move on; on screen 70 only 13, 86 and 87 do. Any other target sets a 20-count
            // penalty.
            if (confirmBlinkCount == 0)
            {
                cellLocked[cursorSlot]= true;
                
                if ((currentScreen == 80)) 
                { 
                	if (targetState == 13 || targetState == 9|| targetState == 86|| targetState == 87)
                            {
                                requestTransition(targetState);
                                selectionLocked = false;
                            }
                	else
                		rollCount = 20;
                	
                }
                if ((currentScreen == 70)) 
                { 
                	if (targetState == 13|| targetState == 86|| targetState == 87)
                            {
                                requestTransition(targetState);
                                selectionLocked = false;
                            }
                	else
                		rollCount = 20;
                	
                }

               
            }
        }

        if (opponentBlinkCount > 0)
        {
            // Same blink for opponentSlot's enabled flag, also ending visible. At zero the extra
            // indices are chosen and the slot is blocked.
            cellEnabled[opponentSlot] = ((opponentBlinkCount % 2) != 0);

            opponentBlinkCount -= 1;

            if (opponentBlinkCount == 0)
            {
            	
            	selectedIndices[0] = opponentSlot;
            	

            	// Picks two more indices for selectedIndices[1] and [2], each from a group other
            	// than opponentSlot's. At least two such indices must exist, or elementAt on the
            	// emptied Vector throws.
            	byte[] section=Util.groupIds;
            	int candidateIdx = 0;

            	Vector itemList = new Vector();

            	for (int  k = 0; k < section.length; k++)
            	{
            		// candidateIdx stays 0, so every entry is compared against the group of
            		// selectedIndices[0], which is opponentSlot.
            		if (section[k]!=Util.groupIds[selectedIndices[candidateIdx]])
            		{
            			itemList.addElement(new StringBuffer().append(k).toString());
            		}
            	}
            	
            	for (int  j = 1; j < 3; j++)
            	{
            		byte index = (byte) Util.randomInt(0, itemList.size() - 1);

            		String value = (String)itemList.elementAt(index);

            		selectedIndices[j] = Integer.parseInt(value);

            		itemList.removeElementAt(index);
            	}
                
                requestTransition(targetState);
                selectionLocked = false;
                cellBlocked[opponentSlot] = true;
            }
        }

        // A slot is drawn only while both its shown and enabled flags are set, so either blink
        // hides it. Slot 1 sits at slotX+50, 8 px lower. Slot 2 sits at slotX+83+selectorWidth,
        // e.g. slotX+103 for a height of 20.
        if (cellShown[0] && cellEnabled[0])
        {
            drawSelectorBox(g, slotX + 0 * (selectorWidth + 8), (slotY - 36) + cellStates[0], 0, (cursorSlot == 0), (opponentSlot == 0), cellLocked[0], cellBlocked[0]);
        }
        if (cellShown[1] && cellEnabled[1])
        {
            drawSelectorBox(g, (slotX + 75 + 0 * (selectorWidth + 8)) - 25, ((slotY - 36) + cellStates[1]) + 8, 1, (cursorSlot == 1), (opponentSlot == 1), cellLocked[1], cellBlocked[1]);
        }
        if (cellShown[2] && cellEnabled[2])
        {
            drawSelectorBox(g, slotX + 75 + 1 * (selectorWidth + 8), (slotY - 36) + cellStates[2], 2, (cursorSlot == 2), (opponentSlot == 2), cellLocked[2], cellBlocked[2]);
        }
    }
    public static void drawLoadingText(Graphics g, String text, int x, int y)
    {
        g.drawString(text, x, y, 0);

        if (dotPhase == 0)
        {
            g.drawString("。", x + 35, y, 0);
        }
        else if (dotPhase == 1)
        {
            g.drawString("。。", x + 35, y, 0);
        }
        else if (dotPhase == 2)
        {
            g.drawString("。。。", x + 35, y, 0);
        }
        else if (dotPhase == 3)
        {
            g.drawString("。。。。" , x + 35, y, 0);
        }
        else if (dotPhase == 4)
        {
            g.drawString("。。。。。", x + 35, y, 0);
        }
        else if (dotPhase == 5)
        {
            g.drawString("。。。。。", x + 35, y, 0);
        }
        else if (dotPhase == 6)
        {
            g.drawString("。。。。。", x + 35, y, 0);
        }

        dotPhase++;

        if (dotPhase > 6)
        {
            dotPhase = 0;
        }
    }


    public void drawCard(Graphics g, byte id, int sx, int sy, int anchor, boolean pressed)
    {
        drawRegion(cardSheet, Util.cardRects[id][0], Util.cardRects[id][1], Util.cardRects[id][2], Util.cardRects[id][3], Sprite.TRANS_NONE, sx, sy + (pressed ? 1 : 0), anchor);
    }

    public void drawIcon(Graphics g, byte id, int sx, int sy, int anchor)
    {
        drawRegion(headerStrip, Util.iconRects[id][0], Util.iconRects[id][1], Util.iconRects[id][2], Util.iconRects[id][3], Sprite.TRANS_NONE, sx, sy, anchor);
        return;
    }

    private void drawSymbolRow(Graphics g,  byte leftIndex, byte rightIndex, int y)
    {
        drawSymbolPanel(g, leftIndex, rightIndex, y);
    }

    private void drawSymbolPanel(Graphics g, byte leftIndex, byte rightIndex, int offsetY)
    {
        if (currentScreen != 11)
        {
            for (byte j = 0; j < 7; j += 1)
            {
                drawRegion(barSheet, 0, 9, 33, 6, Sprite.TRANS_NONE, 0 + (j * 21), 122 + offsetY, 0);
            }
        }
        drawRegion(barSheet, 33, 0, 30, 15, Sprite.TRANS_NONE, 98, 113 + offsetY, 0);
        drawRegion(barSheet, 33, 0, 30, 15, Sprite.TRANS_MIRROR, 0, 113 + offsetY, 0);

        if (leftIndex != -1)
        {
            leftSymbol = leftIndex;
            drawRegion(buttonSheet, Util.buttonRects[leftSymbol][0], Util.buttonRects[leftSymbol][1], Util.buttonRects[leftSymbol][2], Util.buttonRects[leftSymbol][3], Sprite.TRANS_NONE, 10 + 3, 113 + 8 + offsetY, Graphics.TOP | Graphics.LEFT);
        }

        if (rightIndex != -1)
        {
            rightSymbol = rightIndex;
            drawRegion(buttonSheet, Util.buttonRects[rightSymbol][0], Util.buttonRects[rightSymbol][1], Util.buttonRects[rightSymbol][2], Util.buttonRects[rightSymbol][3], Sprite.TRANS_NONE, 108, 113 + 9 + offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

	private void drawCard(Graphics g, int x, int y, int w, int h, int pos,
			boolean isSelected) {

		fillTiled(g, x + 2, y + 2, w - 3, h - 5);
		drawBevel(g, x + 4, y + 3, w - 7, h - 7);

		if (isSelected) {

			g.setColor(0);
			g.drawRect(x, y, w, h);
			g.setColor(11045423);
			g.drawRect(x + 1, y + 1, w - 2, h - 2);
			g.setColor(0);
			g.drawLine(x, y + h - 2, x + w, y + h - 2);

			// Tile the top border in 20 pixel pieces, then the remainder
			byte tile;
			for (tile = 0; tile < w / 20; tile++) {
				drawRegion(borderImage, 12, 0, 20, 6, Sprite.TRANS_NONE, x + tile * 20, y, 0);
			}

			if (w % 20 > 0)
				drawRegion(borderImage, 12, 0, w % 20, 6, Sprite.TRANS_NONE, x + tile * 20, y, 0);

			drawRegion(borderImage, 0, 0, 12, 21, Sprite.TRANS_NONE, x - 5, y - 9, 0);
			drawRegion(borderImage, 0, 0, 12, 21, Sprite.TRANS_MIRROR, x + w - 6, y - 9, 0);
		}
	}

	public static byte readSignedByte(DataInputStream data) throws Exception {
		return data.readByte();
	}

	public static int readUnsignedByte(DataInputStream dataInputStream) throws Exception {
		return dataInputStream.readByte() & 255;
	}

	public static int readUnsignedShort(DataInputStream stream) throws Exception {
		return (stream.readByte() & 255) << 8 | stream.readByte() & 255;
	}

	public static short readShort(DataInputStream stream) throws Exception {
		return (short) (stream.readByte() << 8 | stream.readByte() & 255);
	}

	public static int readInt(DataInputStream stream) throws Exception {
		return (stream.readByte() & 255) << 24 | (stream.readByte() & 255) << 16
				| (stream.readByte() & 255) << 8 | stream.readByte() & 255;
	}

	public static int readBytes(DataInputStream stream, byte[] buffer, int offset, int length)
			throws Exception {
		if (buffer == null) {
			return -1;
		}

		if (offset + length > buffer.length) {
			return -1;
		}

		int count = 0;
		while (count < length) {
			try {
				buffer[offset + count] = stream.readByte();
				++count;
			} catch (Exception e) {
				return -1;
			}
		}

		return count;
	}

	public static void drawRegion(Image image, int srcX, int srcY, int w,
			int h, int trans, int dstX, int dstY, int anchor) {
		try {
			drawRegionTransformed(graphics, image, srcX, srcY, w, h,
					trans, dstX, dstY, anchor);
		} catch (Exception e) {
			// A failed draw (a null image) would leave the region's clip set.
			resetClip();
		}
	}

	/***
	 * Draws an image region with a transform (rotation and/or mirroring)
	 * to the graphics object. Handles anchor point positioning.
	 * @param g Graphics object to render to
	 * @param image Source image
	 * @param srcX Source X coordinate in image
	 * @param srcY Source Y coordinate in image
	 * @param w Width of region to draw
	 * @param h Height of region to draw
	 * @param transform Transform mode 0-7; bit 4 swaps width and height
	 * @param dstX Destination X coordinate
	 * @param dstY Destination Y coordinate
	 * @param anchor Anchor flags (0x20 bottom, 8 right, 1 horizontal center, 2 vertical center)
	 */
	public static void drawRegionTransformed(Graphics g, Image image, int srcX, int srcY,
			int w, int h, int transform, int dstX, int dstY, int anchor) {

		if ((4 & transform) != 0) {
			if (anchor != 0) {

				if ((anchor & Graphics.BOTTOM) != 0)
					dstY -= w;
				if ((anchor & Graphics.RIGHT) != 0)
					dstX -= h;
				if ((anchor & Graphics.HCENTER) != 0)
					dstX -= h >> 1;
				if ((anchor & Graphics.VCENTER) != 0)
					dstY -= w >> 1;
			}
			g.clipRect(dstX, dstY, h, w);
		} else {
			if (anchor != 0) {

				if ((anchor & Graphics.BOTTOM) != 0)
					dstY -= h;
				if ((anchor & Graphics.RIGHT) != 0)
					dstX -= w;
				if ((anchor & Graphics.HCENTER) != 0)
					dstX -= w >> 1;
				if ((anchor & Graphics.VCENTER) != 0)
					dstY -= h >> 1;
			}
			g.clipRect(dstX, dstY, w, h);
		}

		// Determine mirror mode and transformed coordinates based on transform type
		int mirrorMode = 0;
		int offsetX = 0;
		int offsetY = 0;
		switch (transform) {
			case Sprite.TRANS_NONE:
				g.drawImage(image, dstX - srcX, dstY - srcY, 0);
				g.setClip(0, 0, 128, 128);
				return;
			case Sprite.TRANS_MIRROR_ROT180:
				mirrorMode = 8372;
				offsetX = srcX;
				offsetY = image.getHeight() - (srcY + h);
				break;
			case Sprite.TRANS_MIRROR:
				mirrorMode = 8192;
				offsetX = image.getWidth() - (srcX + w);
				offsetY = srcY;
				break;
			case Sprite.TRANS_ROT180:
				mirrorMode = 180;
				offsetX = image.getWidth() - (srcX + w);
				offsetY = image.getHeight() - (srcY + h);
				break;
			case Sprite.TRANS_MIRROR_ROT270:
				mirrorMode = 8462;
				offsetX = srcY;
				offsetY = srcX;
				break;
			case Sprite.TRANS_ROT90:
				mirrorMode = 270;
				offsetX = image.getHeight() - (srcY + h);
				offsetY = srcX;
				break;
			case Sprite.TRANS_ROT270:
				mirrorMode = 90;
				offsetX = srcY;
				offsetY = image.getWidth() - (srcX + w);
				break;
			case Sprite.TRANS_MIRROR_ROT90:
				mirrorMode = 8282;
				offsetX = image.getHeight() - (srcY + h);
				offsetY = image.getWidth() - (srcX + w);
				break;
			default:
				break;
		}
		directGraphics.drawImage(image, dstX - offsetX, dstY - offsetY, 0, mirrorMode);
		g.setClip(0, 0, 128, 128);

	}

	/**
	 * Measures the number of characters that fit on one line before wrapping.
	 * Returns the index after the last character that fits, or 0 if all fit.
	 */
	public static int measureLineLength(String text, Font font, int maxWidth) {
		int currentWidth = 0;
		for (int i = 0; i < text.length(); ++i) {
			char currentChar = text.charAt(i);
			if (currentChar == 10) {
				return i + 1;
			}
			currentWidth += font.charWidth(currentChar);
			if (currentWidth > maxWidth) {
				return i;
			}
		}
		return 0;
	}

	public static int drawWrappedText(Graphics graphics, String text, int maxWidth,
			int startX, int startY, int lineHeight, int anchor) {
		int lineLength;
		while ((lineLength = measureLineLength(text, graphics.getFont(), maxWidth)) != 0) {
			String lineText;
			graphics.setColor(0xffcc00);
			boolean isNewlineChar = text.charAt(lineLength - 1) == 10;
			if (isNewlineChar) {
				lineText = text.substring(0, lineLength - 1);
			} else {
				lineText = text.substring(0, lineLength);
			}
			graphics.drawString(lineText, startX, startY, anchor);
			text = text.substring(lineLength, text.length());
			startY += lineHeight;
		}
		graphics.setColor(0xffcc00);
		graphics.drawString(text, startX, startY, anchor);
		return startY + lineHeight;
	}

	public static int drawWrappedTextAlt(Graphics graphics, String text, int maxWidth,
			int startX, int startY, int lineHeight, int anchor) {
		int lineLength;
		while ((lineLength = measureLineLength(text, graphics.getFont(), maxWidth)) != 0) {
			String lineText;
			graphics.setColor(0xfff211);
			boolean isNewlineChar = text.charAt(lineLength - 1) == 10;
			if (isNewlineChar) {
				lineText = text.substring(0, lineLength - 1);
			} else {
				lineText = text.substring(0, lineLength);
			}
			graphics.drawString(lineText, startX, startY, anchor);
			text = text.substring(lineLength, text.length());
			startY += lineHeight;
		}
		graphics.setColor(0xfff211);
		graphics.drawString(text, startX, startY, anchor);
		return startY + lineHeight;
	}

	public static void logException(String message, Exception exception) {

		graphics.setColor(0xff0000);

		graphics.drawString(message, 10, 10, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(exception.toString(), 0, 50, Graphics.TOP | Graphics.LEFT);

		System.out.println(new StringBuffer("Catch Exception in: ").append(message).toString());

		exception.printStackTrace();

	}

	public static Image loadImage(String path) {
		Image loadedImage = null;
		try {
			loadedImage = Image.createImage(path);

		} catch (Exception e) {
			logException(
					new StringBuffer("CGame createImage=").append(path).toString(),
					e);
		}
		return loadedImage;
	}

	public static void resetClip() {
		graphics.setClip(0, 0, 128, 128);
	}

    /**
     * Height of a top HUD band that hides world sprites. This 128x128 build has none: every clip
     * covers the whole screen.
     */
    public static final int hudHeight = 0;

    // Vertical screen offset of the arena; the backdrop is drawn at y 0, so the sprites are too.
    public static int offsetY = 0;

    // The musicPaths entry that bgmPlayer holds, -1 for none.
    public static int musicTrack = -1;

    // Set once the device could not make a music player; the game then stays silent.
    public static boolean noMusic;

    /**
     * Plays musicPaths[track] (0 menu, 1 win, 2 lost, 3 fight) at the chosen volume, 0..5. The
     * track already playing only takes the volume again. A player the device cannot create leaves
     * the game silent.
     */
    public static void playMusic(int track) {
        if (noMusic) {
            return;
        }
        try {
            if (track != musicTrack) {
                musicTrack = track;
                if (bgmPlayer != null) {
                    bgmPlayer.close();
                }
                bgmPlayer = Manager.createPlayer(BattleCanvas.class.getResourceAsStream(musicPaths[track] + ".mid"), "audio/midi");
                bgmPlayer.realize();
                // The menu and fight pieces loop; win and lost play once.
                bgmPlayer.setLoopCount(track == 0 || track == 3 ? -1 : 1);
                bgmPlayer.start();
            }
            ((VolumeControl) bgmPlayer.getControl("VolumeControl")).setLevel(volume * 20);
        } catch (Exception ex) {
            System.out.println("no music: " + ex);
            if (bgmPlayer != null) {
                bgmPlayer.close();
            }
            bgmPlayer = null;
            noMusic = true;
        }
    }

    /**
     * Scene scripts run only for a level whose data holds groups, and none does in this build, so
     * no scene waits for a key.
     */
    public static boolean hasScriptFlag(int key) {
        return false;
    }

    // Steps a running scene script; no level of this build starts one (see hasScriptFlag).
    public static void runScriptStep() {
    }

    // Starts or steps a level's scene script; no level of this build has one (see hasScriptFlag).
    public static void updateScript() {
    }

    // runLoadingStep does every loading step itself, from its first call on.
    public void startStageLoading() {
    }

    /**
     * Gives every record of the loaded level its trigger slot, with no live actor yet (-1), so
     * allocEntity can place each one.
     */
    public static void initSlotMap() {
        slotMap = new short[levelCount];
        for (int i = 0; i < levelCount; i++) {
            slotMap[i] = -1;
        }
    }

    /** Keeps flags with the settings record in RMS, where ScoreBoard.restoreSettings finds it. */
    public static void saveSettings(int flags) {
        Util.settingsFlags = flags;
        Util.writeSettings();
    }

    // Status -1000: messageText alone on a cleared screen.
    public void drawMessageScreen() {
        clearScreen(graphics);
        graphics.setColor(16777215);
        drawWrappedText(graphics, messageText, 120, 64, 40, 16, Graphics.TOP | Graphics.HCENTER);
    }

    // Ends the frame of the fight, overlay and pause screens; they need nothing more here.
    public void finishFrame() {
    }

    // The paused fight keeps its state as it stands, so the pause screens have nothing to renew.
    public void refreshPause() {
    }

    // Every intro frame: the fight piece starts with the first round and keeps playing.
    public void startRound() {
        playMusic(3);
    }

    // The backdrop of status 66 is drawn by renderFrame with the rest of the fight.
    public void updateBackground() {
    }

    // Nothing in this build suspends a battle, so the fight screens always update their world.
    public boolean isBattleRunning() {
        return true;
    }

    public static boolean hasKey(int keys, int key) {
        return (keys & key) != 0;
    }

    /**
     * Boot-time setup after the UI sheets: the actor pool that every createActor draws from, and
     * the saved settings and top list.
     */
    public void initPoolAndSaveRecord() {
        initPool();
        loadSaveRecord();
    }
}
