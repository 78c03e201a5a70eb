import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleCanvas extends FullCanvas implements Runnable {
    public static boolean scriptActive;
    public static final byte[] byteTable;
    public static int[] levelOffsets;
    public static short[] levelRects;
    public static int spriteCount;
    public static Actor[] actors;
    public static short[] nextActor;
    public static int firstActor;
    public static short[] drawOrderNext;
    public static int cursorActor;
    public static boolean isPaused;
    public static boolean levelDirty;
    public static short[] groupIds;
    public static byte[] groupSizes;
    public static short[][] groupItemIds;
    public static int prevStateA;
    public static int prevStateB;
    public static int groupProgress;
    public static int prevStateC;
    public static Actor activeScene;
    public static boolean isLoaded;
    public static int targetA;
    public static int targetB;
    public static int frameFlags;
    public static int counterB;
    public static int rangeLowA;
    public static int rangeHighA;
    public static int rangeLowB;
    public static int rangeHighB;
    public static int baseX;
    public static int baseY;
    public static short[] flagArray;
    public static boolean needsRedraw;
    public static int triggerCount;
    public static int[] triggerFlags;
    public static short[] triggerActors;
    public static int tickCount;
    public static int forcedTrigger;
    public static boolean stageEnded;
    public static int leftStartX;
    public int leftStartY;
    public static int rightStartX;
    public int rightStartY;
    public static int menuSelection;
    public Image backBuffer;
    public static int backgroundWidth;
    public static int backgroundHeight;
    public static boolean exitRequested;
    public static long currentTime;
    public static long lastPaintTime;
    public String hideEventName = "";
    public Image hpFull;
    public Image spImage;
    public static Image menuImageB;
    public static boolean drawing;
    public static int selectedSlot;
    public static int clientCount;
    public static final short[] comboPos;
    public static int frameCounter;
    public static boolean levelCleared;
    public static int loadPercent;
    public static int currentScreen;

    // Frame counter for current screen
    public static int frame;

    // Remember last screen id
    public static byte lastAction;

    public static Graphics screenGraphics;
    public static int nextState;
    public static int flagMask;
    public static String pendingText;
    public final int lowBitsMask;
    public static int defaultItem;
    public static Image[] splashImages;
    public static int currentKeys;
    public static RankList rankBoard;
    public static boolean[] playerEnabled;
    public static int listOffset;
    public static int levelBase;
    public Image bufferImage;
    public static byte menuIndex2;
    public byte initialMenuIndex;
    public byte subMenuIndex;
    public static Image selectorImage;
    public Image iconImage;
    public static Image frameImageB;
    public static Image logoImage;
    public static int introX;
    public static int introY;
    public static byte eventCode;
    public final byte initialState;
    public static byte stageSelect;
    public static byte bonusSlot;
    public static boolean turnDone;
    public static int animTick;
    public static int pageIndex;
    public static int rowIndex;
    public static int colIndex;
    public static boolean failed;
    public static int loadStep;
    public static int limit;
    public static int loadingTextIndex;
    public static int bannerOffset;
    public static int fadeOffset;
    public static int menuCount;
    public static Image titleImage;
    public Image[] hudImages;
    public static Image menuBarImage;
    public static int menuBarW;
    public static int introTimer;
    public int bonusIndex;
    public byte mode;
    public byte displayState;
    public static int gameMode;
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
    public byte lastKeyCode;
    public byte heldKeyCode;
    public byte leftSymbol;
    public byte rightSymbol;
    public int offsetX;
    private final int stepSize;

    /**
     * Ranges 0 to Integer.MAX_VALUE leave both axes unbounded, and -1 marks both targets as unset.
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
     * Marking the level dirty, clearing triggerActors to -1 and zeroing flagArray lets every
     * trigger spawn again from tick 0. Actors are cleared before Actor.clearPool, and the gc call
     * comes last, after activeScene and the pools have been released.
     */
    public static void resetLevel() {
        levelDirty = true;
        clearActors();
        tickCount = 0;
        for (int i = 0; i < triggerCount; i++) {
            triggerActors[i] = -1;
        }
        prevStateA = -1;
        prevStateB = -1;
        prevStateC = -1;
        activeScene = null;
        isLoaded = false;
        Actor.clearPool();
        resetView();
        stageEnded = false;
        flagArray[0] = 0;
        flagArray[1] = 0;
        flagArray[2] = 0;
        flagArray[3] = 0;
        System.gc();
    }

    /**
     * The script step and script update run before any actor moves, so actors see this tick's
     * script state.
     */
    public static void updateActors() {
        if (scriptActive && isLoaded) {
            if (hasScriptFlag(65536)) {
                runScriptStep();
            }
            updateScript();
        }
        int idx = firstActor;
        if (hasFlag(1)) {
            updateScriptText();
            advanceScript();
        }
        // the next index is read first so an actor may unlink itself while updating
        for (; idx >= 0; idx = cursorActor) {
            cursorActor = nextActor[idx];
            Actor actor = actors[idx];
            if (scriptActive && actor.scriptIndex >= 0 && isLoaded) {
                boolean inGroup = false;
                // This indexes groupSizes and groupItemIds with prevStateA, so prevStateA must be
                // non-negative whenever a scripted actor is updated while the script is active and
                // loaded. An actor whose typeId appears more than once in the group list gets
                // updateInGroup once per match. Actors that match nothing fall back to the plain
                // update.
                for (int j = 0; j < groupSizes[prevStateA]; j++) {
                    if (groupItemIds[prevStateA][j] == actor.typeId) {
                        actor.updateInGroup();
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
        // A negative prevStateA means no group is running. Once a group is selected, the first
        // tick with prevStateB < 0 starts it. After that, prevStateB counts ticks and
        // groupProgress grows by 3 each tick until prevStateB reaches groupIds[prevStateA], which
        // ends it.
        if (prevStateA >= 0) {
            if (prevStateB < 0) {
                startGroup();
            } else {
                groupProgress += 3;
                prevStateB++;
                if (prevStateB >= groupIds[prevStateA]) {
                    endGroup();
                }
            }
        }
        for (int i = 0; i < triggerCount; i++) {
            int flags = triggerFlags[i];
            // A trigger spawns only while it has no live actor (triggerActors[i] < 0). With that
            // met, it fires when bit 0x10 is set or its rectangle overlaps flagArray, provided
            // bits 4 and 0x400 are both clear. It also fires when it is the forcedTrigger and bit
            // 0x400 is clear. So bit 0x400 blocks every path, while bit 4 blocks only the area and
            // 0x10 path.
            if (triggerActors[i] < 0
                    && (((flags & 0x10) != 0 || Util.intersects(flagArray, readQuad(i, Actor.scratchRect)))
                            && (flags & 4) == 0 && (flags & 0x400) == 0
                    || forcedTrigger == i && (flags & 0x400) == 0)) {
                allocEntity(i, false);
            }
        }
        // The count rises after triggers are checked, so the first update after resetLevel runs
        // with tickCount 0.
        tickCount++;
    }

    public void initLevel() {
        // Subtraction binds before the shift, so this centres a 128-pixel view. For example, an
        // image 200 wide gives backgroundWidth 328 and baseX (328 - 128) / 2 = 100.
        baseX = backgroundWidth - 128 >> 1;
        baseY = 0;
        leftStartY = 108;
        rightStartY = 108;
        // The two fighters start 32 pixels in from each edge of the 128-pixel view. Below,
        // positions are passed shifted left by 8, as 8-bit fixed point: x = 132 becomes 33792.
        leftStartX = baseX + 32;
        rightStartX = baseX + 128 - 32;

        Actor.setupBattle();
        Actor hdu = Actor.createActor(0 + selectedSlot, 0, leftStartX << 8, leftStartY << 8, false);
        Actor kun;
        // With flag 8 or 32 no opponent is created and kun stays null. becomeSecondary is guarded
        // by the same test, so it is never called on null.
        if (!hasFlag(8) && !hasFlag(32)) {
            kun = Actor.createActor(0 + clientCount, 0, rightStartX << 8, rightStartY << 8, true);
            refreshState();
        } else {
            kun = null;
        }

        // Flag 16 skips assigning primary and secondary roles to both actors.
        if (!hasFlag(16)) {
            hdu.becomePrimary();
            if (!hasFlag(8) && !hasFlag(32)) {
                kun.becomeSecondary();
            }
        }
        Actor.drawEnabled = true;
    }

    public void refreshState() {
        hasFlag(16);
    }

    public void loadBackground() {
        try {
            backBuffer = Image.createImage("/bg_5.img");
        } catch (IOException ex) {
        }
        // The stored background width is the image width plus 128, one view width; initLevel
        // derives baseX from this sum.
        backgroundWidth = backBuffer.getWidth() + 128;
        backgroundHeight = backBuffer.getHeight();
    }

    public void drawBackground() {
        screenGraphics.drawImage(backBuffer, -baseX, 0, 0);
        drawRegion(backBuffer, 0, 0, 128, 128, 2, -baseX + 128, 0, 0);
    }

    public void renderFrame(Graphics g) {
        g.setClip(0, 0, 128, 128);
        drawBackground();
        // build the draw list sorted by ascending depth
        int sortedHead = -1;
        // Insertion sort through drawOrderNext. An actor stops at the first entry whose actionCode
        // is greater or equal, so among equal codes the actor later in the actor list is drawn
        // first. Actors with a negative actionCode are left out of the draw list entirely.
        for (int idx = firstActor; idx >= 0; idx = nextActor[idx]) {
            // Frame 5 pins the actor's actionCode to 40, which places it after every actor with a
            // lower code.
            if (actors[idx].frameIndex == 5) {
                actors[idx].actionCode = 40;
            }
            int score = actors[idx].actionCode;
            if (score >= 0) {
                int cur = sortedHead;
                int prev = -1;
                while (cur >= 0 && actors[cur].actionCode < score) {
                    prev = cur;
                    cur = drawOrderNext[cur];
                }
                if (prev < 0) {
                    sortedHead = idx;
                } else {
                    drawOrderNext[prev] = (short) idx;
                }
                drawOrderNext[idx] = (short) cur;
            }
        }
        // cursorActor is the same static cursor updateActors uses, here reused to walk the draw
        // list.
        cursorActor = sortedHead;

        boolean drawnOverlay = false;
        while (cursorActor >= 0) {
            // The clip is restored before each actor because render may narrow it.
            screenGraphics.setClip(0, 0, 128, 128);
            // drawBackground2 runs once, just before the first actor whose actionCode exceeds 10.
            // Actors at 10 or below end up behind it, and if no actor exceeds 10 it is not drawn
            // at all.
            if (!drawnOverlay && actors[cursorActor].actionCode > 10) {
                drawnOverlay = true;
                drawBackground2();
            }

            // Type 7 actors and the screens 11, 77 and 78 skip render but are still walked, so
            // cursorActor advances normally.
            if (actors[cursorActor].type != 7
                    && currentScreen != 11
                    && currentScreen != 78
                    && currentScreen != 77) {
                actors[cursorActor].render(g);
            }
            cursorActor = drawOrderNext[cursorActor];
        }

        if (hasFlag(1)) {
            drawScriptText();
        }

        resetClip();
    }

    // Copies the four values of rectangle "index" into dest.
    public static short[] readQuad(int index, short[] dest) {
        // levelRects holds four shorts per rectangle, so rectangle i occupies entries 4i to 4i+3;
        // index 2 reads entries 8 to 11. dest needs room for four values and is returned so the
        // call can be nested.
        dest[0] = levelRects[index * 4];
        dest[1] = levelRects[index * 4 + 1];
        dest[2] = levelRects[index * 4 + 2];
        dest[3] = levelRects[index * 4 + 3];
        return dest;
    }

    public static boolean isBlocked(int x, int y) {
        return false;
    }

    /**
     * -99 marks the key fields and mode as holding no value yet. initialMenuIndex takes menuIndex2
     * as it stands at construction; later changes to menuIndex2 are not reflected.
     */
    public BattleCanvas() {
        // Equals 0x0FFFFFFF, the low 28 bits.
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
        // setGameState(0) stores into splashImages, so that array must already exist before the
        // call.
        initResources();
        setGameState(0);
        setFullScreenMode(true);
    }

    public void startThread() {
        loadPercent = 0;
        new Thread(this).start();
    }

    public void quitApp() {
        Main.instance.destroyApp(true);
    }

    /**
     * Runs once per callSerially pass and reschedules itself, so the whole frame loop lives on the
     * display event thread after the first call from startThread. A repaint is issued only when at
     * least 80 ms have passed since lastPaintTime, or when the clock reads earlier than
     * lastPaintTime, so a clock moved backwards cannot stall painting.
     */
    public void run() {
        currentTime = System.currentTimeMillis();
        if (!exitRequested) {
            if (currentTime >= lastPaintTime + 80L || currentTime < lastPaintTime) {
                if (currentScreen == 9) {
                    // On screen 9 the stamp is set 75 ms in the past, so the next repaint is due
                    // about 5 ms later instead of 80. For example, now = 1000 gives lastPaintTime
                    // = 925, and the next paint happens once currentTime reaches 1005.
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
            // Queues this same Runnable again; the loop continues until exitRequested is set, and
            // then the else branch calls quitApp instead of requeueing.
            Display.getDisplay(Main.instance).callSerially(this);
        } else {
            quitApp();
        }
    }

    public void hideNotify() {
        this.hideEventName = "hideNotify";
        // On these screens, losing visibility either calls onStart when flag 16 is set, or stores
        // the screen in defaultItem and switches to screen 11.
        if ((currentScreen == 10) || (currentScreen == 62) || (currentScreen == 63) || (currentScreen == 64)
                || (currentScreen == 65) || (currentScreen == 66) || (currentScreen == 82)) {
            if (hasFlag(16)) {
                this.onStart();
            } else {
                defaultItem = currentScreen;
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
     * The previous screen id is kept in a byte, which holds the ids used here (up to 101). frame
     * and levelBase are reset before the switch, so cases 9 and 81/90/92/93/96 set levelBase 148
     * after the reset.
     */
    public static void setGameState(int screenId) {
        lastAction = (byte) currentScreen;
        currentScreen = screenId;
        frame = 0;
        levelBase = 0;

        switch (currentScreen) {
            case 0:
                // A logo that fails to load is printed and its slot is left unchanged; the
                // remaining logos are still tried.
                for (int i = 0; i < 3; i++) {
                    try {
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
                // Each layouts row supplies twelve values in the same order, from panelTop through
                // innerH.
                panelTop = Util.layouts[8][0];
                panelBottom = Util.layouts[8][1];
                bannerY = Util.layouts[8][2];
                deltaCounter = Util.layouts[8][3];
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
                gameMode = 290;
                slideValue = 0;
                cursorMax = 5;
                slideLimit = 43;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                break;

            case 7:
                menuSelection = 0;
                logoImage = null;

                panelTop = Util.layouts[6][0];
                panelBottom = Util.layouts[6][1];
                bannerY = Util.layouts[6][2];
                deltaCounter = Util.layouts[6][3];
                // Leaves one pixel before each menu bar and one more on the left. For example, 3
                // entries with menuBarW 20 give 128 - (1 + 3 * 21) = 64, and gameMode below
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
                gameMode = 128 - boxX + 30 + 12;
                slideValue = 0;
                cursorMax = 1;
                slideLimit = 0;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                break;

            case 8:
                panelTop = Util.layouts[4][0];
                panelBottom = Util.layouts[4][1];
                bannerY = Util.layouts[4][2];
                deltaCounter = Util.layouts[4][3];
                boxX = Util.layouts[4][4];
                boxY = Util.layouts[4][5];
                boxW = Util.layouts[4][6];
                boxH = Util.layouts[4][7];
                innerX = Util.layouts[4][8];
                innerY = Util.layouts[4][9];
                innerW = Util.layouts[4][10];
                innerH = Util.layouts[4][11];
                gameMode = 275;
                slideValue = 0;
                cursorMax = 8;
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
                System.out.println("cleni_animation_id=" + clientCount);
                // A random text is picked only when limit is at least 2; otherwise
                // loadingTextIndex keeps its previous value.
                if (limit - 1 > 0) {
                    loadingTextIndex = Util.randomInt(0, limit - 1);
                }
                System.out.println("LODING_STR=" + loadingTextIndex);
                break;

            case 11:
                listOffset = 0;
                logoImage = null;

                panelTop = Util.layouts[10][0];
                panelBottom = Util.layouts[10][1];
                bannerY = Util.layouts[10][2];
                deltaCounter = Util.layouts[10][3];
                boxX = Util.layouts[10][4];
                boxY = Util.layouts[10][5];
                boxW = Util.layouts[10][6];
                boxH = Util.layouts[10][7];
                innerX = Util.layouts[10][8];
                innerY = Util.layouts[10][9];
                innerW = Util.layouts[10][10];
                innerH = Util.layouts[10][11];
                bonusSlot = 0;
                stageSelect = 0;
                gameMode = 267;
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                cursorMax = 1;
                beginFadeIn();
                resetState();
                pageIndex = 0;
                rowIndex = 0;
                colIndex = 0;
                break;

            case 13:
            case 71:
                panelTop = Util.layouts[7][0];
                panelBottom = Util.layouts[7][1];
                bannerY = Util.layouts[7][2];
                deltaCounter = Util.layouts[7][3];
                boxX = Util.layouts[7][4];
                boxY = Util.layouts[7][5];
                boxW = Util.layouts[7][6];
                boxH = Util.layouts[7][7];
                innerX = Util.layouts[7][8];
                innerY = Util.layouts[7][9];
                innerW = Util.layouts[7][10];
                innerH = Util.layouts[7][11];
                gameMode = 285;
                slideValue = 0;
                cursorMax = 5;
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

                panelTop = Util.layouts[2][0];
                panelBottom = Util.layouts[2][1];
                bannerY = Util.layouts[2][2];
                deltaCounter = Util.layouts[2][3];
                boxX = Util.layouts[2][4];
                boxY = Util.layouts[2][5];
                boxW = Util.layouts[2][6];
                boxH = Util.layouts[2][7];
                innerX = Util.layouts[2][8];
                innerY = Util.layouts[2][9];
                innerW = Util.layouts[2][10];
                innerH = Util.layouts[2][11];
                gameMode = 285;
                slideValue = 0;
                slideLimit = 43;
                cursorMax = 4;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                break;

            case 66:
                failed = false;
                break;

            case 67:
                titleImage = null;
                menuSelection = 0;

                panelTop = Util.layouts[10][0];
                panelBottom = Util.layouts[10][1];
                bannerY = Util.layouts[10][2];
                deltaCounter = Util.layouts[10][3];
                boxX = Util.layouts[10][4];
                boxY = Util.layouts[10][5];
                boxW = Util.layouts[10][6];
                boxH = Util.layouts[10][7];
                innerX = Util.layouts[10][8];
                innerY = Util.layouts[10][9];
                innerW = Util.layouts[10][10];
                innerH = Util.layouts[10][11];
                bonusSlot = 0;
                stageSelect = 0;
                gameMode = 267;
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                cursorMax = 1;
                beginFadeIn();
                resetState();
                pageIndex = 0;
                rowIndex = 0;
                colIndex = 0;
                break;

            case 68:
                panelTop = Util.layouts[5][0];
                panelBottom = Util.layouts[5][1];
                bannerY = Util.layouts[5][2];
                deltaCounter = Util.layouts[5][3];
                boxX = Util.layouts[5][4];
                boxY = Util.layouts[5][5];
                boxW = Util.layouts[5][6];
                boxH = Util.layouts[5][7];
                innerX = Util.layouts[5][8];
                innerY = Util.layouts[5][9];
                innerW = Util.layouts[5][10];
                innerH = Util.layouts[5][11];
                gameMode = 280;
                slideValue = 0;
                cursorMax = 4;
                slideLimit = 43;
                slideOffset = 0;
                beginFadeIn();
                // animTick starts one inner width to the left, so it begins that far below zero.
                animTick = -innerW;
                resetState();
                break;

            // Falls through on purpose: screen 70 clears bonusSlot to -1, then shares the setup of
            // 69, 80, 84 and 85.
            case 70:
                bonusSlot = -1;
            case 69:
            case 80:
            case 84:
            case 85:
                gameMode = 200;
                slideValue = 0;
                cursorMax = 4;
                slideLimit = 43;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                menuIndex2 = 0;
                break;

            case 73:
            case 86:
                panelTop = Util.layouts[3][0];
                panelBottom = Util.layouts[3][1];
                bannerY = Util.layouts[3][2];
                deltaCounter = Util.layouts[3][3];
                boxX = Util.layouts[3][4];
                boxY = Util.layouts[3][5];
                boxW = Util.layouts[3][6];
                boxH = Util.layouts[3][7];
                innerX = Util.layouts[3][8];
                innerY = Util.layouts[3][9];
                innerW = Util.layouts[3][10];
                innerH = Util.layouts[3][11];
                menuSelection = 0;
                gameMode = 260;
                slideValue = 0;
                slideLimit = 43;
                cursorMax = 1;
                slideOffset = 0;
                // Every player is switched off on entering screens 73 and 86.
                for (int i = 0; i < playerEnabled.length; i++) {
                    playerEnabled[i] = false;
                }
                beginFadeIn();
                resetState();
                break;

            case 74:
                panelTop = Util.layouts[0][0];
                panelBottom = Util.layouts[0][1];
                bannerY = Util.layouts[0][2];
                deltaCounter = Util.layouts[0][3];
                boxX = Util.layouts[0][4];
                boxY = Util.layouts[0][5];
                boxW = Util.layouts[0][6];
                boxH = Util.layouts[0][7];
                innerX = Util.layouts[0][8];
                innerY = Util.layouts[0][9];
                innerW = Util.layouts[0][10];
                innerH = Util.layouts[0][11];

                System.gc();

                gameMode = 285;
                slideValue = 0;
                slideLimit = 43;
                cursorMax = 4;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                break;

            case 75:
                panelTop = Util.layouts[1][0];
                panelBottom = Util.layouts[1][1];
                bannerY = Util.layouts[1][2];
                deltaCounter = Util.layouts[1][3];
                boxX = Util.layouts[1][4];
                boxY = Util.layouts[1][5];
                boxW = Util.layouts[1][6];
                boxH = Util.layouts[1][7];
                innerX = Util.layouts[1][8];
                innerY = Util.layouts[1][9];
                innerW = Util.layouts[1][10];
                innerH = Util.layouts[1][11];
                gameMode = 285;
                slideValue = 0;
                slideLimit = 43;
                cursorMax = 4;
                slideOffset = 0;
                beginFadeIn();
                resetState();
                break;

            case 77:
            case 78:
                listOffset = 0;
                logoImage = null;

                panelTop = Util.layouts[10][0];
                panelBottom = Util.layouts[10][1];
                bannerY = Util.layouts[10][2];
                deltaCounter = Util.layouts[10][3];
                boxX = Util.layouts[10][4];
                boxY = Util.layouts[10][5];
                boxW = Util.layouts[10][6];
                boxH = Util.layouts[10][7];
                innerX = Util.layouts[10][8];
                innerY = Util.layouts[10][9];
                innerW = Util.layouts[10][10];
                innerH = Util.layouts[10][11];
                if (currentScreen == 77) {
                    gameMode = 43;
                }
                if (currentScreen == 78) {
                    gameMode = 43;
                }
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                cursorMax = 1;
                beginFadeIn();
                resetState();
                pageIndex = 0;
                rowIndex = 0;
                colIndex = 0;
                break;

            case 79:
                panelTop = Util.layouts[9][0];
                panelBottom = Util.layouts[9][1];
                bannerY = Util.layouts[9][2];
                deltaCounter = Util.layouts[9][3];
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
                // Only screen 81 unloads actor images before the shared loading setup.
                if (currentScreen == 81) {
                    Actor.unloadImages();
                }
                loadStep = 0;
                levelBase = 148;
                gameMode = 43;
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                cursorMax = 1;
                if (limit - 1 > 0) {
                    loadingTextIndex = Util.randomInt(0, limit - 1);
                }
                beginFadeIn();
                resetState();
                break;

            case 83:
                panelTop = Util.layouts[11][0];
                panelBottom = Util.layouts[11][1];
                bannerY = Util.layouts[11][2];
                deltaCounter = Util.layouts[11][3];
                boxX = Util.layouts[11][4];
                boxY = Util.layouts[11][5];
                boxW = Util.layouts[11][6];
                boxH = Util.layouts[11][7];
                innerX = Util.layouts[11][8];
                innerY = Util.layouts[11][9];
                innerW = Util.layouts[11][10];
                innerH = Util.layouts[11][11];
                gameMode = 280;
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                cursorMax = 5;
                beginFadeIn();
                resetState();
                break;

            case 91:
                panelTop = Util.layouts[13][0];
                panelBottom = Util.layouts[13][1];
                bannerY = Util.layouts[13][2];
                deltaCounter = Util.layouts[13][3];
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
                panelTop = Util.layouts[12][0];
                panelBottom = Util.layouts[12][1];
                bannerY = Util.layouts[12][2];
                deltaCounter = Util.layouts[12][3];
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

                panelTop = Util.layouts[14][0];
                panelBottom = Util.layouts[14][1];
                bannerY = Util.layouts[14][2];
                deltaCounter = Util.layouts[14][3];
                boxX = Util.layouts[14][4];
                boxY = Util.layouts[14][5];
                boxW = Util.layouts[14][6];
                boxH = Util.layouts[14][7];
                innerX = Util.layouts[14][8];
                innerY = Util.layouts[14][9];
                innerW = Util.layouts[14][10];
                innerH = Util.layouts[14][11];
                rankBoard.loadTopList();
                gameMode = 280;
                slideValue = 0;
                slideLimit = 43;
                slideOffset = 0;
                cursorMax = 5;
                beginFadeIn();
                resetState();
                break;

            case 98:
                introTimer = 0;
                break;

            case 99: {
                int w_ = 139;
                int h_ = 139;
                // The larger of the two sizes, here 139, becomes slideLimit.
                int m_ = w_ > h_ ? w_ : h_;
                slideLimit = m_;
                fadeOffset = 64;
                menuCount = 10;

                gameMode = 280;
                slideValue = 0;
                slideOffset = 0;
                cursorMax = 5;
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
        // Runs after the cases have dropped image references such as titleImage and logoImage, so
        // the memory they held can be reclaimed.
        System.gc();
    }
}
