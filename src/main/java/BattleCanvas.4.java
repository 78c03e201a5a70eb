import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen canvas that runs the game as one state machine keyed on gameStatus: each paint draws
 * the current screen, reads keys and may set the status for the next frame. Nearly all state is
 * static, so it is shared by every instance. Screen-filling code assumes a 128x128 area.
 */
public class BattleCanvas extends FullCanvas implements Runnable {
    public static DirectGraphics directGraphics;
    /**
     * Counts frames the start banner is held at offset 150, up to 10. Reset to 0 with
     * startTextOffset when status 64 hands over to the fight (10).
     */
    public static int startTextSteps = 0;
    public static int tipIndex;
    /**
     * Grows by 12 per frame in status 64. The banner is drawn at y = 210 - startTextOffset.
     */
    public static int startTextOffset = 0;
    public static int loadDelay = 0;
    public static final byte[] BYTE_DATA;
    public static final int BASE_VALUE;
    public static int loadFrames;
    public static int stepValue;
    public static boolean stateFlag;
    public static int auxValue;
    public static short[] shortBuffer;
    public static int widthValue;
    public Image bigNumberImage;
    public static Image cachedImage;
    public static int selectedCharacter;
    public static int secondCharacter;
    public static final short[] SHORT_TABLE;
    public static int levelValue;
    public static int score;
    public static int firstBonus;
    public static int secondBonus;
    public static int thirdBonus;
    public static int roundResult;
    public static boolean readyFlag;
    public static int endCounter;
    public static boolean skipCheck;
    public static boolean[] playersReady;
    public static int stageIndex;
    public static final short[] SHORT_VALUES;
    public static int loadProgress;
    public static int gameStatus;
    public static int frameCount;
    public static byte lastMenuStatus;
    public static Graphics graphics;
    public static int rowValue;
    public static int queueValue;
    /**
     * Starts at -99, which matches no case in paint, so the first paint always sees a change of
     * status.
     */
    public int lastStatus = -99;
    public int logoTimer = 0;
    public static int resultTimer;
    public static int returnStatus;
    public static Image[] logoImages;
    public static byte typeByte;
    public static int optionValue;
    public static String messageText;
    public static int flags;
    public static String[] configStrings;
    public static byte[] byteBuffer;
    public static int auxCount;
    public static ScoreBoard scoreBoard;
    public static byte optionIndex;
    public static boolean[] optionFlags;
    public static boolean curtainOpening;
    public static int inputDelay;
    public static int pauseIndex;
    public static int progressBarOffset;
    public Image panelImage;
    public Image overlayImage;
    public static Image smallNumberImage;
    public static Image numberImage;
    public byte layoutWidth;
    public byte layoutHeight;
    public static byte lineHeight;
    public static byte menuIndex;
    public byte stateByte;
    public byte modeIndex;
    public static Image chooseUserImage;
    public int userIconWidth;
    public int userIconHeight;
    public int userIconOffsetX;
    public int userIconOffsetY;
    public Image menuChooseImage;
    public Image pauseOptionsImage;
    public Image extraImage;
    public static Image nameBackImage;
    public Image playerNameImage;
    public static Image soundPromptImage;
    public static Image spareImage;
    public boolean newGame;
    public static boolean[] stateFlags;
    public static byte confirmTimer;
    public static byte rollEndTimer;
    public static byte rollCount;
    public static byte characterCursor;
    public static byte opponentIndex;
    public static boolean selectionLocked;
    /**
     * paint shifts the origin for values 1..8 and decrements by one per frame while positive.
     */
    public static int shakeFrames;
    public static int waitCounter;
    public static boolean pageChanged;
    public static int textHeight;
    public static int attrValue;
    public static int mainMenuIndex;
    public static boolean confirmExit;
    public static int pageIndex;
    public static int scrollOffset;
    public static boolean showRetry;
    public static int loadStep;
    public static int configValue;
    /**
     * Decremented once per paint while positive, and restarted from highlightDuration when a menu
     * cursor actually moves.
     */
    public static int highlightTimer;
    public static int highlightDuration;
    /**
     * Shrinks by 15 per frame in status 99 and stops at 0.
     */
    public static int curtainGap;
    public static int startDelay;
    public static Image resultImage;
    /**
     * Kept within 0..scrollRows by the about and help screens, and reset to 0 on a page change.
     */
    public static byte scrollPosition;
    public static Image recordDigitsImage;
    public static Image titleImage;
    public static int titleWidth;
    public static int titleHeight;
    public Image[] menuChooseImages;
    public static Image menuBarImage;
    public Image menuTextImage;
    public static int menuTextWidth;
    public static int menuTextHeight;
    public static int menuBarWidth;
    public static int menuBarHeight;
    public Image splashImage;
    public static int titleTimer;
    /**
     * Cycles 1..7 on the title screen and is reset to 0 after 7.
     */
    public static byte blinkCounter;
    public static Image modeBadgeImage;
    public static int slideOffset;
    public static int softKeySlide;
    public static int softKeyBase;
    public static int slideStep;
    public static int modeValue;
    public static int leftFrameX;
    public static int rightFrameX;
    public static int frameY;
    public static int frameHeight;
    public static int boxX;
    public static int boxY;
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
     * Kept within 0..5 by the volume screens. The sound prompt sets it to 5 or 0.
     */
    public static int volume;

    /**
     * Draws one frame and advances whatever screen gameStatus selects. Each case both renders and
     * reads keys, and a status set here takes effect on the next paint. An exception inside the
     * switch is printed and swallowed, and frameCount is not incremented for that frame. A return
     * from inside a case (the confirm dialogs of statuses 7 and 11) also skips frameCount++, the
     * key-release handling after the try and the final setColor.
     */
    public void paint(Graphics screen) {
        try {
            // screen shake: jitter the origin while frames remain
            if (shakeFrames > 0) {
                // Offsets alternate in sign as shakeFrames counts down. From 8 to 5 the step is 2
                // px and from 4 to 1 it is 1 px, so the shake decays. Values above 8 still count
                // down but draw with no offset.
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
            if (highlightTimer > 0) {
                highlightTimer--;
            }
            // graphics and directGraphics are taken from the first paint's Graphics only. Later
            // paints keep drawing through that cached object while it is non-null, and code below
            // mixes it with screen.
            if (graphics == null) {
                graphics = screen;
                if (directGraphics == null) {
                    directGraphics = DirectUtils.getDirectGraphics(screen);
                }
            }
            updateKeys();
            if (lastStatus != gameStatus && (lastStatus == 78 || lastStatus == 77 || lastStatus == 11)) {
                if (lastMenuStatus != 77 && lastStatus != 11) {}
                if (gameStatus != 88 && gameStatus != 89) {}
                if (lastStatus != 88) {}
            }
            // lastStatus is recorded after the comparison above, so that comparison sees the
            // previous frame's status.
            lastStatus = gameStatus;
            System.out.println(new StringBuffer("=======================s_gameStatus:").append(gameStatus).toString());
            switch (gameStatus) {
                case -1000:
                    drawMessageScreen();
                    break;
                case 0:
                    {
                        // Splash sequence: three logos for 30 frames each (frames 0-29, 30-59 and
                        // 60-89). The title screen (98) follows with logoTimer reset. The middle
                        // logo is centred 10 px higher, and anchor 3 is HCENTER | VCENTER.
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, 128, 128);
                        logoTimer++;
                        if (logoTimer < 30) {
                            graphics.drawImage(logoImages[0], 64, 64, 3);
                        } else if (logoTimer < 60) {
                            graphics.drawImage(logoImages[1], 64, 54, 3);
                        } else if (logoTimer < 90) {
                            graphics.drawImage(logoImages[2], 64, 64, 3);
                        } else {
                            setGameStatus(98);
                            initTitle();
                            logoTimer = 0;
                        }
                        // Bit 0x20000 is ORed into flags and saved on every splash frame, not only
                        // once. Because of the OR, repeated saves store the same value.
                        flags |= 0x20000;
                        saveSettings(flags);
                        updateKeys();
                        finishFrame();
                        break;
                    }
                case 1:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.setColor(0);
                    graphics.drawString("\u4efb\u610f\u952e\u5f00\u59cb", 64, 64, 17);
                    if (anyKeyPressed()) {
                        setGameStatus(7);
                    }
                    break;
                case 5:
                    if (isKeyPressed(1048576)) {
                        exitGame();
                    }
                    break;
                case 6:
                    {
                        drawBackground(graphics);
                        drawSideFrame(graphics, leftFrameX, frameY - slideOffset + slideStep, frameHeight);
                        drawSideFrame(graphics, rightFrameX, frameY - slideOffset + slideStep, frameHeight);
                        drawPanel(graphics, boxX, boxY - slideOffset + slideStep, boxWidth, boxHeight, 0);
                        // The text is clipped to the content box, starting 6 px below its top. The
                        // clip is reset to the full 128x128 screen before the scroll bar and bars
                        // are drawn, so those are not cut off.
                        graphics.setClip(contentX, contentY - slideOffset + slideStep + 6, contentWidth, contentHeight + 4);
                        int savedContentY = contentY;
                        // On the frame pageChanged is set, the text is skipped and textHeight is
                        // fixed at 275; the lines appear from the next frame. aboutLines needs at
                        // least 11 entries, and line n is drawn at y = 54 + 20n less the scroll
                        // and slide offsets.
                        if (!pageChanged) {
                            screen.setColor(16777215);
                            for (int line = 0; line < 11; line++) {
                                screen.drawString(aboutLines[line], 66, 54 + 20 * line - scrollOffset - slideOffset + slideStep, 1 | 0x10);
                            }
                        } else {
                            textHeight = 275;
                            pageChanged = false;
                        }
                        graphics.setClip(0, 0, 128, 128);
                        int scrollRows = 0;
                        // The overflow is how far the text reaches past the bottom of the content
                        // box. Example: textHeight 275 with contentY + contentHeight = 100 gives
                        // 175 px. scrollRows is then 175 / 14 + 1 = 12 + 1 = 13 (integer
                        // division). When the text fits, no scroll bar is drawn and scrollRows
                        // stays 0.
                        if (textHeight - contentY - contentHeight > 0) {
                            scrollRows = (textHeight - contentY - contentHeight) / 14 + 1;
                            drawScrollBar(graphics, contentX + contentWidth - 8, contentY - slideOffset + slideStep, contentHeight + 2, scrollPosition, scrollRows + 1);
                        }
                        drawTitleBar(graphics, (byte) 2, -softKeySlide + softKeyBase);
                        drawSoftKeys(graphics, (byte) -1, (byte) 2, softKeySlide - softKeyBase);
                        tickInputDelay(inputDelay);
                        if (canAcceptInput()) {
                            if (isKeyPressed(131072)) {
                                transitionTo(7);
                                break;
                            }
                            // 131072 was handled above. Keys 1 or 64 scroll back by 14 px, keys 2
                            // or 4096 scroll forward, and any other key leaves the offset
                            // unchanged.
                            if (!isKeyPressed(1) && !isKeyPressed(64)) {
                                if (!isKeyPressed(2) && !isKeyPressed(4096)) {
                                    break;
                                }
                                // The offset moves in 14 px steps but is capped at the exact
                                // overflow, so the last step can be shorter. scrollPosition is
                                // capped separately at scrollRows, which was computed from this
                                // frame's textHeight before the input was read.
                                scrollOffset += 14;
                                scrollPosition++;
                                if (textHeight - contentY - contentHeight > 0) {
                                    if (scrollOffset > textHeight - contentY - contentHeight) {
                                        scrollOffset = textHeight - contentY - contentHeight;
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
                        // Clearing loadFrames whenever the main menu shows lets the next loader
                        // pass (81, 92, 93) pick a new tip on its first frame.
                        loadFrames = 0;
                        // These images are also loaded lazily here, not only by the loader, so the
                        // menu can draw them whichever way it was reached.
                        if (nameBackImage == null) {
                            nameBackImage = loadImage("/chooseplaynamebak.img");
                        }
                        if (menuBarImage == null) {
                            menuBarImage = loadImage("/mainmenubar.img");
                        }
                        drawProgressScene(graphics, 100);
                        drawMainMenu(graphics, 30 + slideOffset - slideStep, 75, mainMenuIndex, GameData.menuItems.length);
                        // While the exit confirmation is up, the menu's own keys are ignored.
                        // Every branch returns, so these frames skip frameCount++ and the
                        // key-release handling after the try. 131072 closes the dialog. 1048576,
                        // 512 or 65536 call exitGame.
                        if (confirmExit) {
                            drawPanel(graphics, GameData.panelRects[9][4], GameData.panelRects[9][5], GameData.panelRects[9][6], GameData.panelRects[9][7], 0);
                            screen.setColor(16777215);
                            screen.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f?", 24, 62, 0);
                            drawSoftKeys(graphics, (byte) 0, (byte) 2, 0);
                            if (isKeyPressed(131072)) {
                                confirmExit = false;
                                return;
                            }
                            if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                                return;
                            }
                            exitGame();
                            return;
                        }
                        tickInputDelay(inputDelay);
                        if (canAcceptInput()) {
                            // Keys 4 or 256 move to the previous entry and 8 or 1024 to the next.
                            // The index is clamped to 0..menuItems.length - 1 and does not wrap.
                            if (!isKeyPressed(4) && !isKeyPressed(256)) {
                                if (!isKeyPressed(8) && !isKeyPressed(1024)) {
                                    if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
                                        if (isKeyPressed(131072)) {
                                            confirmExit = true;
                                        }
                                        break;
                                    }
                                    // menuItems holds the status each entry switches to. 800 is
                                    // not a status but a marker: choosing that entry opens the
                                    // exit confirmation instead.
                                    if (GameData.menuItems[mainMenuIndex] != 800) {
                                        transitionTo(GameData.menuItems[mainMenuIndex]);
                                        break;
                                    }
                                    confirmExit = true;
                                    break;
                                }
                                mainMenuIndex++;
                                if (mainMenuIndex > GameData.menuItems.length - 1) {
                                    mainMenuIndex = GameData.menuItems.length - 1;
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
                        // The bar grows by 1 px per frame until loadProgress reaches 68, then by 4
                        // px per frame, so the last part of the load fills quickly.
                        if (loadProgress < 68) {
                            loadStep++;
                        } else {
                            loadStep += 4;
                        }
                        // startStageLoading runs on every frame where loadProgress is still 0,
                        // each time before loadStageStep takes its step.
                        if (loadProgress == 0) {
                            startStageLoading();
                        }
                        loadStageStep();
                        drawBackground(graphics);
                        screen.setColor(15417108);
                        screen.drawRect(20, 45, 83, 10);
                        screen.setColor(0);
                        screen.drawRect(21, 46, 81, 8);
                        screen.setColor(16763904);
                        // The fill width is loadStep - 5. The first steps draw nothing, because a
                        // width of zero or less fills nothing.
                        screen.fillRect(22, 47, loadStep - 5, 7);
                        // Same mapping as the loaders: loadProgress 100 gives 0, 50 gives 148 - 74
                        // = 74, and 1 gives 147 because 1480 / 1000 truncates to 1.
                        progressBarOffset = 148 - 1480 * loadProgress / 1000;
                        // The whole condition is false only when characterCursor is 0..5 and
                        // opponentIndex is -1. The stage heading therefore appears once an
                        // opponent index has been set, or when the cursor lies outside 0..5.
                        // stageIndex 0..5 each pick one glyph; any other value draws only the two
                        // framing glyphs.
                        if ((characterCursor != 0 || opponentIndex != -1) && (characterCursor != 1 || opponentIndex != -1) && (characterCursor != 2 || opponentIndex != -1)
                                && (characterCursor != 3 || opponentIndex != -1) && (characterCursor != 4 || opponentIndex != -1) && (characterCursor != 5 || opponentIndex != -1)) {
                            screen.setColor(16763904);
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
                            // Each pick uses a new Random and returns 0..10, so loadingTips needs
                            // at least 11 entries. The tip chosen is kept for the later frames.
                            tipIndex = new Random().nextInt(11);
                        }
                        drawWrappedText(screen, loadingTips[tipIndex], 123, 64, 60, 20, 17);
                        break;
                    }
                case 10:
                    // The scene is updated every frame. The world is updated only when needsUpdate
                    // allows it, and fighters only while the battle runs. Drawing and finishFrame
                    // still happen every frame, in this order, so the HUD, effects and overlay
                    // land on top of the game.
                    updateScene();
                    if (isBattleRunning()) {
                        if (needsUpdate()) {
                            updateWorld();
                        }
                        Fighter.updateAll();
                    }
                    drawGame(screen);
                    drawHud();
                    drawEffects();
                    drawOverlay();
                    finishFrame();
                    break;
                case 11:
                    {
                        drawBackground(graphics);
                        // targets and labels pair by index. Entry 0 resumes the status saved in
                        // returnStatus, entry 1 opens the help screen in its pause form (89), and
                        // 800 is a marker that opens the return-to-menu confirmation.
                        int[] targets = {returnStatus, 89, 800};
                        byte[] labels = {6, 2, 5};
                        for (byte index = 0; index < labels.length; index++) {
                            // Rows are boxHeight - 2 apart, starting 22 px above boxY. Each label
                            // is centred on its button (anchor 17 is HCENTER | TOP) and raised 9
                            // px.
                            drawMenuButton(graphics, boxX, boxY - 22 + index * (boxHeight - 2) - slideOffset + slideStep, boxWidth, boxHeight, highlightTimer, pauseIndex == index);
                            drawMenuLabel(graphics, labels[index], boxX + (boxWidth >> 1), boxY - 20 + (boxHeight >> 1) - 9 + index * (boxHeight - 2) - slideOffset + slideStep, 17,
                                    pauseIndex == index);
                        }
                        drawSoftKeys(graphics, (byte) 0, (byte) 2, softKeySlide - softKeyBase);
                        // While this confirmation is up, every branch returns, so the pause menu
                        // keys, frameCount++ and the key-release handling after the try are
                        // skipped.
                        if (confirmExit) {
                            drawPanel(graphics, GameData.panelRects[9][4], GameData.panelRects[9][5], GameData.panelRects[9][6], GameData.panelRects[9][7], 0);
                            screen.setColor(16777215);
                            screen.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?", 22, 62, 0);
                            if (isKeyPressed(131072)) {
                                confirmExit = false;
                                return;
                            }
                            if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                                return;
                            }
                            // Leaving the game from pause records the score only in mode 4 and
                            // only when it is positive. It then goes to status 81, the loader that
                            // ends by switching to the main menu (7).
                            confirmExit = false;
                            if (hasMode(4) && score > 0) {
                                scoreBoard.addRecord(score, selectedCharacter);
                            }
                            transitionTo(81);
                            return;
                        }
                        tickInputDelay(inputDelay);
                        if (canAcceptInput()) {
                            // 131072 is read before any cursor key and resumes the saved status
                            // directly, without going through the pause entries.
                            if (isKeyPressed(131072)) {
                                if (!hasMode(4) && !hasMode(1) && !hasMode(32)) {
                                    hasMode(8);
                                }
                                setGameStatus(returnStatus);
                                break;
                            }
                            if (!isKeyPressed(1) && !isKeyPressed(64)) {
                                if (!isKeyPressed(2) && !isKeyPressed(4096)) {
                                    if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
                                        break;
                                    }
                                    if (targets[pauseIndex] != 800) {
                                        if (targets[pauseIndex] == returnStatus && !hasMode(4) && !hasMode(1) && !hasMode(32)) {
                                            hasMode(8);
                                        }
                                        setGameStatus(targets[pauseIndex]);
                                        break;
                                    }
                                    confirmExit = true;
                                    break;
                                }
                                // highlightTimer restarts only when the cursor actually moves. At
                                // either end the clamp breaks out before the reset.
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
                        drawBackground(graphics);
                        drawSideFrame(graphics, leftFrameX, frameY - slideOffset + slideStep, frameHeight);
                        drawSideFrame(graphics, rightFrameX, frameY - slideOffset + slideStep, frameHeight);
                        // The three targets pair with the three buttons drawn below: 9 starts
                        // stage loading, then 74 and 75. This path clears newGame, while status
                        // 71's path sets it.
                        int[] targets = {9, 74, 75};
                        drawMenuButton(graphics, boxX, boxY - slideOffset + slideStep, boxWidth, boxHeight, highlightTimer, menuIndex == 0);
                        drawMenuButton(graphics, contentX, contentY - slideOffset + slideStep, contentWidth, contentHeight, highlightTimer, menuIndex == 1);
                        drawMenuButton(graphics, contentX, contentY + contentHeight + 14 - slideOffset + slideStep, contentWidth, contentHeight + 8, highlightTimer, menuIndex == 2);
                        drawMenuLabel(screen, (byte) 19, boxX + (boxWidth >> 1), boxY + 13 - slideOffset + slideStep, 17, menuIndex == 0);
                        drawImageRegion(pauseOptionsImage, 0, 0, 131, 82, 0, contentX + 16 - 15, contentY + 12 - 19 - slideOffset + slideStep, 0);
                        drawImageRegion(pauseOptionsImage, 0, 82, 131, 102, 0, contentX + 17 - 15, contentY - 21 + contentHeight + 14 + 5 - slideOffset + slideStep, 0);
                        drawTitleBar(graphics, (byte) 2, -softKeySlide + softKeyBase);
                        drawSoftKeys(graphics, (byte) 0, (byte) 2, softKeySlide - softKeyBase);
                        tickInputDelay(inputDelay);
                        if (canAcceptInput()) {
                            if (!isKeyPressed(1) && !isKeyPressed(64)) {
                                if (!isKeyPressed(2) && !isKeyPressed(4096)) {
                                    if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
                                        if (isKeyPressed(131072)) {
                                            transitionTo(69);
                                        }
                                        break;
                                    }
                                    newGame = false;
                                    int target = targets[menuIndex];
                                    transitionTo(targets[menuIndex]);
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
                    drawBackground(graphics);
                    drawVolumeBar(graphics, boxX - slideOffset + slideStep, boxY, volume);
                    drawMenuLabel(graphics, (byte) 4, 64 - slideOffset + slideStep, boxHeight, 17, true);
                    drawMenuLabel(graphics, (byte) 7, contentX - slideOffset + slideStep, contentY, 17, true);
                    drawMenuLabel(graphics, (byte) 8, contentWidth - slideOffset + slideStep, contentHeight, 17, true);
                    drawTitleBar(graphics, (byte) 4, -softKeySlide + softKeyBase);
                    drawSoftKeys(graphics, (byte) -1, (byte) 2, softKeySlide - softKeyBase);
                    tickInputDelay(inputDelay);
                    if (canAcceptInput()) {
                        if (isKeyPressed(131072)) {
                            // Status 88 is the volume screen opened from pause. Back returns to
                            // pause (11), while status 18 goes to the main menu (7).
                            if (gameStatus == 88) {
                                setGameStatus(11);
                                refreshPause();
                            } else {
                                transitionTo(7);
                            }
                        } else if (!isKeyPressed(4) && !isKeyPressed(256)) {
                            if (isKeyPressed(8) || isKeyPressed(1024)) {
                                volume++;
                                if (volume > 5) {
                                    volume = 5;
                                }
                            }
                        } else {
                            // Keys 4 or 256 lower the volume and 8 or 1024 raise it. The value is
                            // clamped to 0..5.
                            volume--;
                            if (volume < 0) {
                                volume = 0;
                            }
                        }
                    }
                    // Only the pause form refreshes the pause state and calls finishFrame on every
                    // frame.
                    if (gameStatus == 88) {
                        refreshPause();
                        finishFrame();
                    }
                    break;
                case 22:
                case 89:
                    {
                        drawBackground(graphics);
                        drawSideFrame(graphics, leftFrameX, frameY - slideOffset + slideStep, frameHeight);
                        drawSideFrame(graphics, rightFrameX, frameY - slideOffset + slideStep, frameHeight);
                        drawPanel(graphics, boxX, boxY - slideOffset + slideStep, boxWidth, boxHeight, 0);
                        // Page titles are helpLines 0, 11 and 16. Bodies are lines 1-10, 12-15 and
                        // 17-20, so helpLines needs at least 21 entries. Body row n (counted from
                        // the page's first body line) sits at y = 63 + 21n, less the scroll and
                        // slide offsets.
                        if (pageIndex == 0) {
                            screen.setColor(16711680);
                            screen.drawString(helpLines[0], 43, boxY + 2 - slideOffset + slideStep, 4 | 0x10);
                        }
                        if (pageIndex == 1) {
                            screen.setColor(16711680);
                            screen.drawString(helpLines[11], 43, boxY + 2 - slideOffset + slideStep, 4 | 0x10);
                        }
                        if (pageIndex == 2) {
                            screen.setColor(16711680);
                            screen.drawString(helpLines[16], 43, boxY + 2 - slideOffset + slideStep, 4 | 0x10);
                        }
                        graphics.setClip(contentX, contentY - slideOffset + slideStep + 14, contentWidth, contentHeight - 8);
                        // textHeight is fixed per page (260, 140, 140) on the frame pageChanged is
                        // set. The body is not drawn on that frame and appears from the next one.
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
                                    screen.drawString(helpLines[line], 28, 63 + 21 * (line - 1) - scrollOffset - slideOffset + slideStep, 4 | 0x10);
                                }
                            }
                            if (pageIndex == 1) {
                                screen.setColor(16777215);
                                for (int line = 12; line < 16; line++) {
                                    screen.drawString(helpLines[line], 18, 63 + 21 * (line - 12) - scrollOffset - slideOffset + slideStep, 4 | 0x10);
                                }
                            }
                            if (pageIndex == 2) {
                                screen.setColor(16777215);
                                for (int line = 17; line < 21; line++) {
                                    screen.drawString(helpLines[line], 17, 63 + 21 * (line - 17) - scrollOffset - slideOffset + slideStep, 4 | 0x10);
                                }
                            }
                        }
                        graphics.setClip(0, 0, 128, 128);
                        int scrollRows = 0;
                        // Same overflow rule as the about screen. With page 1's textHeight of 140
                        // and contentY + contentHeight = 100, the overflow is 40 and scrollRows is
                        // 40 / 14 + 1 = 3.
                        if (textHeight - contentY - contentHeight > 0) {
                            scrollRows = (textHeight - contentY - contentHeight) / 14 + 1;
                            drawScrollBar(graphics, contentX + contentWidth - 8, contentY - slideOffset + slideStep, contentHeight + 2, scrollPosition, scrollRows + 1);
                        }
                        drawPageIndicator(graphics, contentX + (contentWidth >> 1) - (contentWidth - 30 >> 1), contentY + contentHeight + 12 - slideOffset + slideStep, contentWidth - 30, pageIndex, 3, false);
                        drawTitleBar(graphics, (byte) 3, -softKeySlide + softKeyBase);
                        drawSoftKeys(graphics, (byte) -1, (byte) 2, softKeySlide - softKeyBase);
                        tickInputDelay(inputDelay);
                        if (canAcceptInput()) {
                            if (isKeyPressed(131072)) {
                                // Status 89 is the help screen opened from pause. Back returns to
                                // pause (11) and refreshes it, while status 22 returns to the main
                                // menu (7).
                                if (gameStatus == 89) {
                                    setGameStatus(11);
                                    refreshPause();
                                } else {
                                    transitionTo(7);
                                }
                            } else if (!isKeyPressed(1) && !isKeyPressed(64)) {
                                if (!isKeyPressed(2) && !isKeyPressed(4096)) {
                                    if (!isKeyPressed(4) && !isKeyPressed(256)) {
                                        if (isKeyPressed(8) || isKeyPressed(1024)) {
                                            // The page index is clamped to 0..2 without wrapping.
                                            // A real change resets the scroll and flashes the
                                            // arrow for 2. At a limit nothing else changes.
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
                                    if (textHeight - contentY - contentHeight > 0) {
                                        if (scrollOffset > textHeight - contentY - contentHeight) {
                                            scrollOffset = textHeight - contentY - contentHeight;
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
                        if (gameStatus == 89) {
                            refreshPause();
                            finishFrame();
                        }
                        break;
                    }
                case 46:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.setColor(0);
                    graphics.drawString("\u79fb\u52a8LOGO", 64, 64, 17);
                    // frameCount counts paints across all statuses and is not reset in this case.
                    // This screen therefore lasts until more than 40 frames have been painted in
                    // total.
                    if (frameCount > 40) {
                        setGameStatus(0);
                    }
                    break;
                case 61:
                    // resultImage is dropped on entering the intro. startRound is called on every
                    // intro frame while the battle runs.
                    resultImage = null;
                    drawGame(screen);
                    drawEffects();
                    if (isBattleRunning()) {
                        startRound();
                    }
                    updateIntro();
                    Fighter.updateAll();
                    break;
                case 62:
                    updateScene();
                    drawGame(screen);
                    if (isBattleRunning()) {
                        updateWorld();
                    }
                    drawEffects();
                    drawOverlay();
                    // The check waits until both players are ready. Status 63 is taken only when
                    // Fighter.counters[10] is 0 and skipCheck is clear. skipCheck is consumed
                    // here, so it bypasses status 63 once.
                    if (playersReady[0] && playersReady[1]) {
                        if (Fighter.counters[10] == 0 && !skipCheck) {
                            setGameStatus(63);
                        } else {
                            if (skipCheck) {
                                skipCheck = false;
                            }
                            setGameStatus(64);
                        }
                    }
                    Fighter.updateAll();
                    break;
                case 63:
                    drawGame(screen);
                    updateWorld();
                    drawEffects();
                    // Status 63 keeps updating the world without the scene update or fighter
                    // update, until Fighter.ready lets the fight start banner (64) run.
                    if (Fighter.ready) {
                        setGameStatus(64);
                    }
                    break;
                case 64:
                    updateScene();
                    drawGame(screen);
                    if (isBattleRunning()) {
                        updateWorld();
                    }
                    drawEffects();
                    updateCountdown();
                    drawOverlay();
                    if (hasMode(8)) {
                        updateTraining();
                    }
                    Fighter.updateAll();
                    // scroll the start banner up, pause it, then begin the fight
                    startTextOffset += 12;
                    // Worked timing from offset 0: twelve frames reach 144, and frame 13 gives
                    // 156, which is pulled back to 150 (step 1). Frames 14 to 22 are also pulled
                    // back, until the tenth step. Frame 23 reaches 162 and draws the banner at y =
                    // 210 - 162 = 48. Frame 24 reaches 174, which passes the 170 check below and
                    // starts the fight. The clamp runs before that check, so a held 150 never ends
                    // the banner early.
                    if (startTextOffset >= 150 && startTextSteps < 10) {
                        startTextSteps++;
                        startTextOffset = 150;
                    }
                    screen.setColor(16773649);
                    screen.drawString("\u5f00\u59cb", 64, 210 - startTextOffset, 1 | 0x10);
                    if (startTextOffset >= 170) {
                        setGameStatus(10);
                        startTextOffset = 0;
                        startTextSteps = 0;
                    }
                    break;
                case 65:
                    updateScene();
                    if (isBattleRunning()) {
                        updateWorld();
                    }
                    drawGame(screen);
                    drawEffects();
                    if (isBattleRunning()) {
                        // resultTimer gains 2 per frame, and resultTimer / 60 becomes positive at
                        // 60, which is 30 frames from 0. roundResult 0, 1 and 2 each show one
                        // glyph; other values show none.
                        resultTimer += 2;
                        if (roundResult == 0) {
                            graphics.setColor(16773649);
                            graphics.drawString("\u80dc", 64, 64, 1 | 0x10);
                        }
                        if (roundResult == 1) {
                            graphics.setColor(16773649);
                            graphics.drawString("\u8d25", 64, 64, 1 | 0x10);
                        }
                        if (roundResult == 2) {
                            graphics.setColor(16773649);
                            graphics.drawString("\u5e73", 64, 64, 1 | 0x10);
                        }
                        if (Fighter.finished) {
                            onFighterFinished();
                        }
                        if (resultTimer / 60 > 0) {
                            endCounter = 0;
                            // When Fighter.counters[15] is at least 2, the three bonuses are added
                            // to score. Because the status changes in the same frame, they are
                            // added once per entry to this case. Otherwise the next status is 66.
                            if (Fighter.counters[15] >= 2) {
                                score += firstBonus + secondBonus + thirdBonus;
                                setGameStatus(76);
                            } else {
                                setGameStatus(66);
                            }
                        }
                    }
                    Fighter.updateAll();
                    finishFrame();
                    break;
                case 66:
                    updateScene();
                    if (isBattleRunning()) {
                        updateWorld();
                    }
                    drawGame(screen);
                    drawEffects();
                    if (isBattleRunning()) {
                        // hasNextStage is checked on every frame while the battle runs. Once none
                        // remains, showRetry latches true and the retry dialog below takes over.
                        if (hasNextStage()) {
                            nextStage();
                        } else {
                            showRetry = true;
                        }
                    }
                    if (showRetry) {
                        drawPanel(graphics, GameData.panelRects[9][4], GameData.panelRects[9][5], GameData.panelRects[9][6], GameData.panelRects[9][7] + 14, 0);
                        screen.setColor(16777215);
                        screen.drawString("\u6311\u6218\u5931\u8d25\uff01", 64, GameData.panelRects[9][5] + 4, 1 | 0x10);
                        screen.drawString("\u662f\u5426\u8981\u91cd\u65b0\u6b64\u5c40\uff1f", 70, GameData.panelRects[9][5] + 14 + 14,
                                1 | 0x10);
                        drawSoftKeys(graphics, (byte) 0, (byte) 2, 0);
                        // Any of the confirm keys (65536, 1048576, 512) resets battle, fighters,
                        // players, stats and timers, sets score to 0 and restarts at the intro
                        // (61). 131072 instead records a positive mode-4 score and goes to the
                        // loader (81).
                        if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
                            if (isKeyPressed(131072)) {
                                if (hasMode(4) && score > 0) {
                                    scoreBoard.addRecord(score, selectedCharacter);
                                }
                                setGameStatus(81);
                            }
                        } else {
                            resetBattle();
                            Fighter.resetAll();
                            resetPlayers();
                            resetStats();
                            resetTimers();
                            score = 0;
                            setGameStatus(61);
                        }
                    }
                    updateBackground();
                    Fighter.updateAll();
                    finishFrame();
                    break;
                case 67:
                    {
                        drawBackground(graphics);
                        drawSideFrame(graphics, leftFrameX, frameY - slideOffset + slideStep, frameHeight - 35);
                        drawSideFrame(graphics, rightFrameX, frameY - slideOffset + slideStep, frameHeight - 35);
                        if (chooseUserImage == null) {
                            chooseUserImage = loadImage("/chooseuser.img");
                        }
                        // Only labels 3 and 1 are listed, so among the checks below, 3 leads to 80
                        // and 1 leads to 70.
                        byte[] labels = {3, 1};
                        for (byte index = 0; index < labels.length; index++) {
                            if (index == 0) {
                                // The two buttons sit 10 and 25 px below their row positions,
                                // leaving a larger gap before the second one.
                                drawMenuButton(graphics, boxX, boxY + index * boxHeight - slideOffset + slideStep + 10, boxWidth, boxHeight, highlightTimer, menuIndex == index);
                                drawMenuLabel(graphics, labels[index], boxX + (boxWidth >> 1), boxY + (boxHeight >> 1) - 9 + index * boxHeight - slideOffset + slideStep + 12, 17, menuIndex == index);
                            } else {
                                drawMenuButton(graphics, boxX, boxY + index * boxHeight - slideOffset + slideStep + 25, boxWidth, boxHeight, highlightTimer, menuIndex == index);
                                drawMenuLabel(graphics, labels[index], boxX + (boxWidth >> 1), boxY + (boxHeight >> 1) - 9 + index * boxHeight - slideOffset + slideStep + 27, 17, menuIndex == index);
                            }
                        }
                        drawTitleBar(graphics, (byte) 0, -softKeySlide + softKeyBase);
                        drawSoftKeys(graphics, (byte) 0, (byte) 2, softKeySlide - softKeyBase);
                        tickInputDelay(inputDelay);
                        if (canAcceptInput()) {
                            if (!isKeyPressed(1) && !isKeyPressed(64)) {
                                if (!isKeyPressed(2) && !isKeyPressed(4096)) {
                                    if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
                                        if (isKeyPressed(131072)) {
                                            transitionTo(7);
                                        }
                                        break;
                                    }
                                    if (labels[menuIndex] == 5) {
                                        transitionTo(8);
                                        break;
                                    }
                                    if (labels[menuIndex] == 1) {
                                        transitionTo(70);
                                        break;
                                    }
                                    if (labels[menuIndex] == 7) {
                                        transitionTo(73);
                                        break;
                                    }
                                    if (labels[menuIndex] == 3) {
                                        transitionTo(80);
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
                    drawBackground(graphics);
                    opponentIndex = -1;
                    if (characterCursor != -1) {
                        selectedCharacter = characterCursor;
                    }
                    // Status 80 sets mode 1 and copies the player's choice into secondCharacter.
                    // Status 85 takes the cursor itself as the second character. The last argument
                    // to drawCharacterSelect differs per status.
                    if (gameStatus == 80) {
                        setMode(1);
                        secondCharacter = selectedCharacter;
                        drawCharacterSelect(graphics, 6, 71 - slideOffset + slideStep, characterCursor, opponentIndex, 9);
                    } else if (gameStatus == 84) {
                        drawCharacterSelect(graphics, 6, 71 - slideOffset + slideStep, characterCursor, opponentIndex, 86);
                    } else if (gameStatus == 85) {
                        secondCharacter = characterCursor;
                        drawCharacterSelect(graphics, 6, 71 - slideOffset + slideStep, characterCursor, opponentIndex, 87);
                    } else {
                        drawCharacterSelect(graphics, 6, 71 - slideOffset + slideStep, characterCursor, opponentIndex, 13);
                    }
                    // Name plates are placed by hand for cursor values 0, 1, 2, 4 and 5. This
                    // screen's own input keeps characterCursor within 0..2.
                    if (characterCursor == 0) {
                        screen.drawImage(nameBackImage, 7, 123 + slideOffset - slideStep - 46, 0);
                        drawImageRegion(playerNameImage, GameData.nameRects[characterCursor][0], GameData.nameRects[characterCursor][1], GameData.nameRects[characterCursor][2], GameData.nameRects[characterCursor][3], 0, 99 + (nameBackImage.getWidth() >> 1) - 90 - 3,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideStep - 48, 3);
                    }
                    if (characterCursor == 1) {
                        screen.drawImage(nameBackImage, 58, 123 + slideOffset - slideStep - 46 + 8, 0);
                        drawImageRegion(playerNameImage, GameData.nameRects[characterCursor][0], GameData.nameRects[characterCursor][1], GameData.nameRects[characterCursor][2], GameData.nameRects[characterCursor][3], 0, 74 + (nameBackImage.getWidth() >> 1) - 14 - 2,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideStep - 48 + 8, 3);
                    }
                    if (characterCursor == 2) {
                        screen.drawImage(nameBackImage, 107, 123 + slideOffset - slideStep - 46, 0);
                        drawImageRegion(playerNameImage, GameData.nameRects[characterCursor][0], GameData.nameRects[characterCursor][1], GameData.nameRects[characterCursor][2], GameData.nameRects[characterCursor][3], 0, 99 + (nameBackImage.getWidth() >> 1) + 10 - 2,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideStep - 48, 3);
                    }
                    if (characterCursor == 4) {
                        screen.drawImage(nameBackImage, 122, 212 + slideOffset - slideStep - 20, 0);
                        drawImageRegion(playerNameImage, GameData.nameRects[characterCursor][0], GameData.nameRects[characterCursor][1], GameData.nameRects[characterCursor][2], GameData.nameRects[characterCursor][3], 0, 99 + (nameBackImage.getWidth() >> 1) + 23,
                                212 + (nameBackImage.getHeight() >> 1) + slideOffset - slideStep - 20, 3);
                    }
                    if (characterCursor == 5) {
                        screen.drawImage(nameBackImage, 156, 212 + slideOffset - slideStep - 20, 0);
                        drawImageRegion(playerNameImage, GameData.nameRects[characterCursor][0], GameData.nameRects[characterCursor][1], GameData.nameRects[characterCursor][2], GameData.nameRects[characterCursor][3], 0, 99 + (nameBackImage.getWidth() >> 1) + 57,
                                212 + (nameBackImage.getHeight() >> 1) + slideOffset - slideStep - 20, 3);
                    }
                    drawTitleBar(graphics, (byte) 1, -softKeySlide + softKeyBase);
                    drawSoftKeys(graphics, (byte) 0, (byte) 2, softKeySlide - softKeyBase);
                    // roll a random opponent every other frame while the roll lasts
                    if (selectionLocked && rollCount > 0) {
                        if (rollCount % 2 == 0) {
                            opponentIndex = (byte) GameData.randomInt(0, 2);
                        }
                        rollCount--;
                        if (rollCount == 0) {
                            rollEndTimer = 8;
                        }
                    }
                    tickInputDelay(inputDelay);
                    if (canAcceptInput() && !selectionLocked) {
                        if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
                            if (!isKeyPressed(4) && !isKeyPressed(256)) {
                                if (!isKeyPressed(8) && !isKeyPressed(1024)) {
                                    if (isKeyPressed(131072)) {
                                        // The back target depends on the screen: 80 goes to 67, 84
                                        // and 85 go to 73, and the rest (69) go to 68.
                                        if (gameStatus == 80) {
                                            transitionTo(67);
                                            break;
                                        }
                                        if (gameStatus == 84) {
                                            transitionTo(73);
                                            break;
                                        }
                                        if (gameStatus == 85) {
                                            transitionTo(73);
                                            break;
                                        }
                                        transitionTo(68);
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
                        // Any of the confirm keys locks the selection and starts confirmTimer at
                        // 8. After that, the cursor keys and 131072 are ignored on this screen
                        // until selectionLocked is cleared.
                        confirmTimer = 8;
                        selectionLocked = true;
                    }
                    break;
                case 70:
                    drawBackground(graphics);
                    drawCharacterSelect(graphics, 6, 71 - slideOffset + slideStep, characterCursor, opponentIndex, 9);
                    // selectedCharacter follows the cursor except when the cursor is -1.
                    // secondCharacter is taken from opponentIndex only once a roll has set it.
                    if (characterCursor != -1) {
                        selectedCharacter = characterCursor;
                    }
                    if (opponentIndex != -1) {
                        secondCharacter = opponentIndex;
                    }
                    if (characterCursor == 0) {
                        screen.drawImage(nameBackImage, 7, 123 + slideOffset - slideStep - 46, 0);
                        drawImageRegion(playerNameImage, GameData.nameRects[characterCursor][0], GameData.nameRects[characterCursor][1], GameData.nameRects[characterCursor][2], GameData.nameRects[characterCursor][3], 0, 99 + (nameBackImage.getWidth() >> 1) - 90 - 3,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideStep - 48, 3);
                    }
                    if (characterCursor == 1) {
                        screen.drawImage(nameBackImage, 58, 123 + slideOffset - slideStep - 46 + 8, 0);
                        drawImageRegion(playerNameImage, GameData.nameRects[characterCursor][0], GameData.nameRects[characterCursor][1], GameData.nameRects[characterCursor][2], GameData.nameRects[characterCursor][3], 0, 74 + (nameBackImage.getWidth() >> 1) - 14 - 2,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideStep - 48 + 8, 3);
                    }
                    if (characterCursor == 2) {
                        screen.drawImage(nameBackImage, 107, 123 + slideOffset - slideStep - 46, 0);
                        drawImageRegion(playerNameImage, GameData.nameRects[characterCursor][0], GameData.nameRects[characterCursor][1], GameData.nameRects[characterCursor][2], GameData.nameRects[characterCursor][3], 0, 99 + (nameBackImage.getWidth() >> 1) + 10 - 2,
                                123 + (nameBackImage.getHeight() >> 1) + slideOffset - slideStep - 48, 3);
                    }
                    if (characterCursor == 4) {
                        screen.drawImage(nameBackImage, 122, 212 + slideOffset - slideStep - 20, 0);
                        drawImageRegion(playerNameImage, GameData.nameRects[characterCursor][0], GameData.nameRects[characterCursor][1], GameData.nameRects[characterCursor][2], GameData.nameRects[characterCursor][3], 0, 99 + (nameBackImage.getWidth() >> 1) + 23,
                                212 + (nameBackImage.getHeight() >> 1) + slideOffset - slideStep - 20, 3);
                    }
                    if (characterCursor == 5) {
                        screen.drawImage(nameBackImage, 156, 212 + slideOffset - slideStep - 20, 0);
                        drawImageRegion(playerNameImage, GameData.nameRects[characterCursor][0], GameData.nameRects[characterCursor][1], GameData.nameRects[characterCursor][2], GameData.nameRects[characterCursor][3], 0, 99 + (nameBackImage.getWidth() >> 1) + 57,
                                212 + (nameBackImage.getHeight() >> 1) + slideOffset - slideStep - 20, 3);
                    }
                    drawTitleBar(graphics, (byte) 1, -softKeySlide + softKeyBase);
                    drawSoftKeys(graphics, (byte) 0, (byte) 2, softKeySlide - softKeyBase);
                    if (selectionLocked && rollCount > 0) {
                        if (rollCount % 2 == 0) {
                            opponentIndex = (byte) GameData.randomInt(0, 2);
                        }
                        rollCount--;
                        if (rollCount == 0) {
                            rollEndTimer = 8;
                        }
                    }
                    tickInputDelay(inputDelay);
                    if (canAcceptInput() && !selectionLocked) {
                        if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
                            if (!isKeyPressed(4) && !isKeyPressed(256)) {
                                if (!isKeyPressed(8) && !isKeyPressed(1024)) {
                                    if (isKeyPressed(131072)) {
                                        transitionTo(67);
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
                        confirmTimer = 8;
                        // Confirming on this screen also sets mode 4, which the pause and retry
                        // paths check before recording a score.
                        setMode(4);
                        selectionLocked = true;
                    }
                    break;
                case 71:
                    {
                        drawBackground(graphics);
                        drawSideFrame(graphics, leftFrameX, frameY - slideOffset + slideStep, frameHeight - 35);
                        drawSideFrame(graphics, rightFrameX, frameY - slideOffset + slideStep, frameHeight - 35);
                        int[] targets = {9, 74, 75};
                        drawMenuButton(graphics, boxX, boxY - slideOffset + slideStep, boxWidth, boxHeight, highlightTimer, menuIndex == 0);
                        drawMenuLabel(screen, (byte) 19, boxX + (boxWidth >> 1), boxY + 13 - slideOffset + slideStep, 17, menuIndex == 0);
                        drawTitleBar(graphics, (byte) 2, -softKeySlide + softKeyBase);
                        drawSoftKeys(graphics, (byte) 0, (byte) 2, softKeySlide - softKeyBase);
                        tickInputDelay(inputDelay);
                        if (canAcceptInput()) {
                            if (!isKeyPressed(1) && !isKeyPressed(64)) {
                                if (!isKeyPressed(2) && !isKeyPressed(4096)) {
                                    if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
                                        if (isKeyPressed(131072)) {
                                            transitionTo(70);
                                        }
                                        break;
                                    }
                                    // newGame is set on this path. Choosing target 9 also sets
                                    // mode 4 before the transition.
                                    newGame = true;
                                    if (targets[menuIndex] == 9) {
                                        System.out.println("ALL RIGHT");
                                        setMode(4);
                                    }
                                    transitionTo(targets[menuIndex]);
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
                    if (isKeyPressed(512)) {
                        System.out.println("\u5f00\u59cb\u6e38\u620f");
                        setGameStatus(9);
                        break;
                    }
                    if (isKeyPressed(131072)) {
                        setGameStatus(71);
                    }
                    break;
                case 73:
                    {
                        drawBackground(graphics);
                        drawSideFrame(graphics, leftFrameX, frameY - slideOffset + slideStep, frameHeight);
                        drawSideFrame(graphics, rightFrameX, frameY - slideOffset + slideStep, frameHeight);
                        // The mode labels are 0, 1 and 2, and modeIndex picks the target: 0 goes
                        // to 84, 1 to 85 and 2 to 83. Rows are boxHeight + 20 apart.
                        byte[] labels = new byte[3];
                        labels[1] = 1;
                        labels[2] = 2;
                        byte[] modeLabels = labels;
                        for (byte index = 0; index < modeLabels.length; index++) {
                            drawMenuButton(graphics, boxX, boxY + index * (boxHeight + 20) - slideOffset + slideStep, boxWidth, boxHeight, highlightTimer, modeIndex == index);
                            drawMenuLabel(graphics, modeLabels[index], boxX + (boxWidth >> 1), boxY + (boxHeight >> 1) - 9 + index * (boxHeight + 20) - slideOffset + slideStep, 17, modeIndex == index);
                        }
                        drawTitleBar(graphics, (byte) 11, -softKeySlide + softKeyBase);
                        drawSoftKeys(graphics, (byte) 0, (byte) 2, softKeySlide - softKeyBase);
                        tickInputDelay(inputDelay);
                        if (canAcceptInput()) {
                            if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                                if (!isKeyPressed(1) && !isKeyPressed(64)) {
                                    if (!isKeyPressed(2) && !isKeyPressed(4096)) {
                                        if (isKeyPressed(131072)) {
                                            transitionTo(67);
                                        }
                                        break;
                                    }
                                    modeIndex++;
                                    if (modeIndex > modeLabels.length - 1) {
                                        modeIndex = (byte) (modeLabels.length - 1);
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
                            // The confirm keys are read first on this screen, before the cursor
                            // keys, which is the reverse of most menus here.
                            if (modeIndex == 0) {
                                transitionTo(84);
                                break;
                            }
                            if (modeIndex == 1) {
                                transitionTo(85);
                                break;
                            }
                            if (modeIndex == 2) {
                                transitionTo(83);
                            }
                        }
                        break;
                    }
                case 76:
                    paintGameOver();
                    break;
                case 77:
                    drawBackground(graphics);
                    drawPanel(graphics, GameData.panelRects[9][4], GameData.panelRects[9][5], GameData.panelRects[9][6], GameData.panelRects[9][7], 0);
                    finishFrame();
                    break;
                case 78:
                    drawBackground(graphics);
                    drawPanel(graphics, GameData.panelRects[9][4], GameData.panelRects[9][5], GameData.panelRects[9][6], GameData.panelRects[9][7], 0);
                    // This screen reads Fighter.keyState directly through hasKey instead of
                    // isKeyPressed.
                    if (hasKey(Fighter.keyState, 131072)) {
                        setGameStatus(returnStatus);
                    }
                    finishFrame();
                    break;
                case 79:
                    drawBackground(graphics);
                    drawPanel(graphics, boxX, boxY, boxWidth, boxHeight, 0);
                    drawTitleBar(graphics, (byte) 14, 0);
                    drawSoftKeys(graphics, (byte) -1, (byte) -1, 0);
                    break;
                case 81:
                case 92:
                case 93:
                case 96:
                    // Status 96 lets drawProgressScene decide when to leave for the menu; the
                    // other loader statuses draw their own bar. An InterruptedException from the
                    // 10 ms sleep would reach the catch at the end of paint.
                    if (gameStatus == 96) {
                        if (drawProgressScene(graphics, loadStep)) {
                            loadDelay = 10;
                            Thread.sleep(10L);
                            setGameStatus(7);
                        }
                        screen.setColor(16046849);
                        drawLoadingText(graphics, "\u8f7d\u5165\u4e2d", 19, 64);
                    } else {
                        loadDelay = 100;
                        drawBackground(graphics);
                        screen.setColor(15417108);
                        screen.drawRect(20, 45, 83, 10);
                        screen.setColor(0);
                        screen.drawRect(21, 46, 81, 8);
                        screen.setColor(16763904);
                        // The bar width is loadStep - 20, so nothing is filled before step 21;
                        // MIDP draws nothing for a width of zero or less. At step 100 the fill is
                        // 80 px, from x 22 to 101, which stays inside the inner frame drawn from x
                        // 21 to 102.
                        screen.fillRect(22, 47, loadStep - 20, 7);
                        loadFrames++;
                        // The tip is drawn only on the first loader frame, and only when loadStep
                        // is also 0. The range here is 0..8, narrower than the 0..10 used by
                        // status 9.
                        if (loadFrames == 1 && loadStep == 0) {
                            tipIndex = new Random().nextInt(9);
                        }
                        drawWrappedText(screen, loadingTips[tipIndex], 123, 64, 60, 20, 17);
                    }
                    tickInputDelay(inputDelay);
                    if (canAcceptInput()) {
                        // resources are loaded a piece at a time on chosen steps
                        loadStep++;
                        // loadStep 100 gives 148 - 148 = 0, and 50 gives 148 - 74 = 74. Integer
                        // division truncates, so step 1 gives 148 - 1 = 147.
                        progressBarOffset = 148 - 1480 * loadStep / 1000;
                        switch (loadStep) {
                            case 1:
                                stageIndex = 0;
                                score = 0;
                                break;
                            case 2:
                                freeResources();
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
                                menuBarWidth = menuBarImage.getWidth();
                                menuBarHeight = menuBarImage.getHeight();
                                if (menuTextImage == null) {
                                    menuTextImage = loadImage("/mainmenustr.img");
                                }
                                // The strip holds one column per menu item and two rows. For
                                // example, a 240 px wide image with 6 items gives 40 px per item.
                                menuTextWidth = menuTextImage.getWidth() / GameData.menuItems.length;
                                menuTextHeight = menuTextImage.getHeight() >> 1;
                                if (menuChooseImages == null) {
                                    menuChooseImages = new Image[6];
                                }
                                for (byte index = 0; index < 6; index++) {
                                    if (menuChooseImage == null) {
                                        menuChooseImage = loadImage("/mainmenuchoose.img");
                                    }
                                }
                                break;
                            case 6:
                                if (smallNumberImage == null) {
                                    smallNumberImage = loadImage("/Smallnumber.img");
                                }
                                if (numberImage == null) {
                                    numberImage = loadImage("/Num01.img");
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
                                if (chooseUserImage == null) {
                                    chooseUserImage = loadImage("/chooseuser.img");
                                }
                                userIconWidth = 16;
                                userIconHeight = chooseUserImage.getHeight();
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
                                // A failure in loadSection is printed, and loading carries on with
                                // the next step.
                                try {
                                    loadSection(7, true);
                                    break;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            case 41:
                                loadGameData();
                                break;
                            // At step 100 the exit depends on the status: 92 goes to 94, 93 goes
                            // to 95, 81 goes to the menu (7). For 96, drawProgressScene has
                            // already decided.
                            case 100:
                                if (gameStatus == 92) {
                                    transitionTo(94);
                                    break;
                                }
                                if (gameStatus == 93) {
                                    transitionTo(95);
                                    break;
                                }
                                if (gameStatus == 96) {
                                    break;
                                }
                                transitionTo(7);
                                break;
                            default:
                                break;
                        }
                        // slideStep is cleared on every accepted step, so screens reached from the
                        // loader start with no slide.
                        slideStep = 0;
                    }
                    break;
                case 82:
                    if (isBattleRunning()) {
                        updateWorld();
                    }
                    drawGame(screen);
                    drawEffects();
                    screen.setColor(0);
                    drawPanel(graphics, GameData.panelRects[9][4], GameData.panelRects[9][5], GameData.panelRects[9][6], GameData.panelRects[9][7], 0);
                    drawSoftKeys(graphics, (byte) 0, (byte) 2, 0);
                    if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
                        if (isKeyPressed(131072)) {
                            setGameStatus(81);
                        }
                    } else {
                        // This is the same reset sequence as the retry dialog of status 66, but
                        // score is kept.
                        resetBattle();
                        Fighter.resetAll();
                        resetPlayers();
                        resetStats();
                        resetTimers();
                        setGameStatus(61);
                    }
                    Fighter.updateAll();
                    finishFrame();
                    break;
                case 83:
                    {
                        drawBackground(graphics);
                        drawSideFrame(graphics, leftFrameX, frameY - slideOffset + slideStep, frameHeight);
                        drawSideFrame(graphics, rightFrameX, frameY - slideOffset + slideStep, frameHeight);
                        drawPanel(graphics, boxX, boxY - slideOffset + slideStep, boxWidth, boxHeight, 0);
                        int unusedRow = 0;
                        drawPanel(graphics, boxX, boxY + boxHeight + 30 - slideOffset + slideStep, boxWidth, boxHeight, 0);
                        drawPanel(graphics, boxX, boxY + 2 * boxHeight + 60 - slideOffset + slideStep, boxWidth, boxHeight, 0);
                        drawTitleBar(graphics, (byte) 12, -softKeySlide + softKeyBase);
                        drawSoftKeys(graphics, (byte) -1, (byte) 2, softKeySlide - softKeyBase);
                        tickInputDelay(inputDelay);
                        if (canAcceptInput() && isKeyPressed(131072)) {
                            transitionTo(73);
                        }
                        break;
                    }
                case 86:
                    drawBackground(graphics);
                    drawSideFrame(graphics, leftFrameX, frameY - slideOffset + slideStep, frameHeight);
                    drawSideFrame(graphics, rightFrameX, frameY - slideOffset + slideStep, frameHeight);
                    drawTitleBar(graphics, (byte) 13, -softKeySlide + softKeyBase);
                    drawSoftKeys(graphics, (byte) 0, (byte) 2, softKeySlide - softKeyBase);
                    tickInputDelay(inputDelay);
                    if (canAcceptInput()) {
                        if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
                            if (!isKeyPressed(4) && !isKeyPressed(256)) {
                                if (isKeyPressed(8)) {
                                    optionFlags[optionIndex] = false;
                                    break;
                                }
                                if (isKeyPressed(1)) {
                                    optionIndex--;
                                    if (optionIndex < 0) {
                                        optionIndex = 0;
                                        break;
                                    }
                                    highlightTimer = highlightDuration;
                                    break;
                                }
                                if (!isKeyPressed(2) && !isKeyPressed(1024)) {
                                    if (isKeyPressed(131072)) {
                                        transitionTo(84);
                                    }
                                    break;
                                }
                                optionIndex++;
                                break;
                            }
                            optionFlags[optionIndex] = true;
                            break;
                        }
                        // On confirm, mode 16 is set, and each checked option enables one bit:
                        // optionFlags[0] gives 128, [1] gives 256 and [2] gives 64.
                        setMode(16);
                        if (optionFlags[0]) {
                            enableOption(128);
                        }
                        if (optionFlags[1]) {
                            enableOption(256);
                        }
                        if (optionFlags[2]) {
                            enableOption(64);
                        }
                    }
                    break;
                case 87:
                    setMode(16);
                    break;
                case 90:
                    drawBackground(graphics);
                    screen.setColor(15417108);
                    screen.drawRect(20, 45, 81, 0);
                    screen.setColor(0);
                    screen.drawRect(21, 46, 81, 8);
                    screen.setColor(16763904);
                    screen.fillRect(22, 47, loadStep, 7);
                    System.out.println();
                    tickInputDelay(inputDelay);
                    if (canAcceptInput()) {
                        loadStep++;
                        progressBarOffset = 148 - 1480 * loadStep / 1000;
                        // Step 5 reads the config. Step 90 loads the title image and jumps to 99,
                        // so the next accepted frame lands on 100 and steps 91-99 are never seen.
                        switch (loadStep) {
                            case 5:
                                loadConfig();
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
                                // configStrings needs at least 281 entries, and entry 280 must
                                // parse as a decimal int. Otherwise the exception reaches the
                                // catch at the end of paint after loadStep is already 100. The
                                // next accepted frame then moves to 101, so case 100 is not run
                                // again.
                                configValue = Integer.parseInt(configStrings[280]);
                                transitionTo(98);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 91:
                    drawBackground(graphics);
                    if (selectedCharacter != 0 && selectedCharacter != 2 && selectedCharacter != 5 && selectedCharacter != 1 && selectedCharacter != 4) {}
                    drawTitleBar(graphics, (byte) -1, 0);
                    drawNumber(bigNumberImage, score, 64, 14, 0, 2, graphics);
                    screen.setColor(16763904);
                    screen.drawString("\u540d\u5782\u5343\u53e4", 40, 50, 0);
                    screen.drawString("\u6d41\u82b3\u767e\u4e16", 40, 66, 0);
                    drawSoftKeys(graphics, (byte) 0, (byte) -1, 0);
                    if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
                        break;
                    }
                    setGameStatus(81);
                    break;
                case 94:
                    drawBackground(graphics);
                    drawPanel(graphics, boxX, boxY, boxWidth, boxHeight, 0);
                    drawPortrait(graphics, contentX + 4 + 91, contentY + 29 + 18, 34, 34);
                    drawTitleBar(graphics, (byte) 18, 0);
                    drawSoftKeys(graphics, (byte) 0, (byte) -1, 0);
                    if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
                        break;
                    }
                    setGameStatus(8);
                    break;
                case 95:
                    drawBackground(graphics);
                    drawPanel(graphics, GameData.panelRects[9][4], GameData.panelRects[9][5], GameData.panelRects[9][6], GameData.panelRects[9][7], 0);
                    drawTitleBar(graphics, (byte) 19, 0);
                    drawSoftKeys(graphics, (byte) -1, (byte) 2, 0);
                    if (!isKeyPressed(1048576) && !isKeyPressed(131072) && !isKeyPressed(512)) {
                        break;
                    }
                    setGameStatus(8);
                    break;
                case 97:
                    drawBackground(graphics);
                    drawSideFrame(graphics, leftFrameX, frameY - slideOffset + slideStep, frameHeight);
                    drawSideFrame(graphics, rightFrameX, frameY - slideOffset + slideStep, frameHeight);
                    drawPanel(graphics, boxX, boxY - slideOffset + slideStep, boxWidth, boxHeight, 0);
                    graphics.setColor(16776193);
                    graphics.drawString("\u65f6\u95f4", boxX + 39 - 17, boxY + 1 - slideOffset + slideStep, 0);
                    graphics.drawString("\u5f97\u5206", boxX + 50 + 15 - 9, boxY + 1 - slideOffset + slideStep, 0);
                    // textHeight is fixed per page (310, 320, 300) on the frame pageChanged is
                    // set, and the table is skipped on that frame.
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
                            // Page 0 draws up to four records, ranks 1-4, at 12 px per row. The
                            // rank numbers 1-4 are drawn even when fewer records exist. Pages 1
                            // and 2 do the same for ranks 5-8 and 9-10.
                            if (scoreBoard.records().size() < 4) {
                                for (byte index = 0; index < scoreBoard.records().size(); index++) {
                                    ((ScoreEntry) scoreBoard.records().elementAt(index)).draw(graphics, recordDigitsImage, boxX, boxY + 16 + index * 12 - slideOffset + slideStep, index + 1);
                                }
                            } else {
                                for (byte index = 0; index < 4; index++) {
                                    ((ScoreEntry) scoreBoard.records().elementAt(index)).draw(graphics, recordDigitsImage, boxX, boxY + 16 + index * 12 - slideOffset + slideStep, index + 1);
                                }
                            }
                            for (byte index = 0; index < 4; index++) {
                                drawDigits(smallNumberImage, index + 1, smallNumberImage.getHeight() / 2, smallNumberImage.getHeight() / 2, boxX + 4, boxY + 15 + index * 12 - slideOffset + slideStep,
                                        1, 0, graphics);
                            }
                        }
                        if (pageIndex == 1) {
                            if (scoreBoard.records().size() > 3 && scoreBoard.records().size() < 8) {
                                for (byte index = 4; index < scoreBoard.records().size(); index++) {
                                    ((ScoreEntry) scoreBoard.records().elementAt(index)).draw(graphics, recordDigitsImage, boxX, boxY + 16 + (index - 4) * 12 - slideOffset + slideStep, index + 1);
                                }
                            } else if (scoreBoard.records().size() >= 8) {
                                for (byte index = 4; index < 8; index++) {
                                    ((ScoreEntry) scoreBoard.records().elementAt(index)).draw(graphics, recordDigitsImage, boxX, boxY + 16 + (index - 4) * 15 - slideOffset + slideStep, index + 1);
                                }
                            }
                            for (byte index = 4; index < 8; index++) {
                                drawDigits(smallNumberImage, index + 1, smallNumberImage.getHeight() / 2, smallNumberImage.getHeight() / 2, boxX + 4,
                                        boxY + 3 + (index - 3) * 12 - slideOffset + slideStep, 1, 0, graphics);
                            }
                        }
                        if (pageIndex == 2) {
                            if (scoreBoard.records().size() > 7) {
                                for (byte index = 8; index < scoreBoard.records().size(); index++) {
                                    ((ScoreEntry) scoreBoard.records().elementAt(index)).draw(graphics, recordDigitsImage, boxX + 2, boxY + 6 + (index - 7) * 12 - slideOffset + slideStep, index + 1);
                                }
                            }
                            for (byte index = 8; index < 10; index++) {
                                drawDigits(smallNumberImage, index + 1, smallNumberImage.getHeight() / 2, smallNumberImage.getHeight() / 2, boxX + 3,
                                        boxY + 6 + (index - 7) * 12 - slideOffset + slideStep, 1, 0, graphics);
                            }
                        }
                    }
                    drawPageIndicator(graphics, contentX + (contentWidth >> 1) - (contentWidth - 30 >> 1), contentY + contentHeight + 26 - slideOffset + slideStep - 14, contentWidth - 30, pageIndex, 3, false);
                    drawTitleBar(graphics, (byte) 5, -softKeySlide + softKeyBase);
                    drawSoftKeys(graphics, (byte) -1, (byte) 2, softKeySlide - softKeyBase);
                    tickInputDelay(inputDelay);
                    if (canAcceptInput()) {
                        if (isKeyPressed(131072)) {
                            transitionTo(7);
                            break;
                        }
                        // This screen only pages, with keys 4 or 256 and 8 or 1024, clamped to
                        // 0..2. scrollOffset is only reset on a page change.
                        if (!isKeyPressed(4) && !isKeyPressed(256)) {
                            if (!isKeyPressed(8) && !isKeyPressed(1024)) {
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
                    graphics.drawImage(titleImage, 64, 64, 3);
                    // Keys are ignored and no prompt is drawn for the first six title frames
                    // (titleTimer 0..5). titleTimer is capped at 100, so it never grows past that
                    // while the title waits.
                    if (titleTimer > 5) {
                        // After the increment, blinkCounter runs 1..7 and is reset at 7. The
                        // prompt shows on 4, 5, 6 and 7, which is 4 of every 7 frames.
                        blinkCounter++;
                        screen.setColor(16046849);
                        if (blinkCounter > 3) {
                            screen.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 64, 96, 17);
                        }
                        if (blinkCounter > 6) {
                            blinkCounter = 0;
                        }
                        if (anyKeyPressed()) {
                            splashImage = null;
                            setGameStatus(96);
                        }
                    }
                    titleTimer++;
                    if (titleTimer > 100) {
                        titleTimer = 100;
                    }
                    break;
                case 99:
                    drawBackground(graphics);
                    if (hasMode(4)) {
                        drawImageRegion(modeBadgeImage, 0, 0, 27, 37, 0, 73, 45, 0);
                    }
                    if (curtainOpening) {
                        // two black bars sliding apart from the middle
                        screen.setColor(0);
                        // The gap shrinks by 15 per frame and stops at 0. At gap 60 the top bar is
                        // 4 px tall and the bottom bar starts at y 124. Four frames later the gap
                        // is 0 and the two 64 px bars meet at y 64, covering the 128 px screen.
                        curtainGap -= 15;
                        if (curtainGap < 0) {
                            curtainGap = 0;
                        }
                        screen.fillRect(0, 0, 128, 64 - curtainGap);
                        screen.fillRect(0, 64 + curtainGap, 128, 64);
                    }
                    tickInputDelay(inputDelay);
                    // startDelay counts down only on frames where input is accepted and
                    // waitCounter is 0. It is clamped to 0, and the switch to status 61 is
                    // requested on every frame once it gets there.
                    if (canAcceptInput() && waitCounter == 0) {
                        startDelay--;
                        if (startDelay <= 0) {
                            startDelay = 0;
                            transitionTo(61);
                        }
                    }
                    break;
                case 100:
                    screen.setColor(0);
                    screen.fillRect(0, 0, 128, 128);
                    screen.setColor(16755968);
                    screen.drawString("\u662f\u5426\u5f00\u542f\u97f3\u6548\uff1f", 64, 64, 1 | 0x10);
                    screen.drawString("\u662f", 0, 113, 0);
                    screen.drawString("\u5426", 115, 113, 0);
                    // 65536 is checked first. It sets volume to 5, the top of the 0..5 range,
                    // while 131072 sets it to 0. Both go to the title screen and drop the prompt
                    // image.
                    if (isKeyPressed(65536)) {
                        volume = 5;
                        setGameStatus(98);
                        soundPromptImage = null;
                        break;
                    }
                    if (isKeyPressed(131072)) {
                        volume = 0;
                        setGameStatus(98);
                        soundPromptImage = null;
                    }
                    break;
                case 101:
                    drawBackground(graphics);
                    screen.setColor(15417108);
                    screen.drawRect(20, 45, 83, 10);
                    screen.setColor(0);
                    screen.drawRect(21, 46, 81, 8);
                    screen.setColor(16763904);
                    screen.fillRect(22, 47, loadStep - 20, 7);
                    graphics.setColor(16711680);
                    graphics.drawString("\u606d\u559c\u901a\u5173", 64, 64, 17);
                    loadStep++;
                    progressBarOffset = 148 - 1480 * loadStep / 1000;
                    // No canAcceptInput gate here: loadStep rises on every frame. The jumps 6 to
                    // 30, 31 to 60 and 61 to 90 mean that from 0 it takes 6 + 1 + 1 + 10 = 18
                    // frames to reach 100 and switch to status 91. Step 2 frees resources and asks
                    // for a collection before step 3 allocates the large number image.
                    switch (loadStep) {
                        case 2:
                            freeResources();
                            System.gc();
                            break;
                        case 3:
                            bigNumberImage = loadImage("/Num03.img");
                            break;
                        case 4:
                            {
                                String[] imagePaths = {"/bsx1.img", "/bsx2.img", "/bsx3.img", "/bsx4.img", "/bsx6.img",
                                        "/bsx5.img"};
                                break;
                            }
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
                            setGameStatus(91);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Reached only when the switch neither threw nor returned.
            frameCount++;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after every frame, including one whose switch threw, but not after a return inside
        // a case. When 65536 still reads as pressed, keyReleased(-6) is called; otherwise, when
        // 131072 reads as pressed, keyReleased(-7). At most one of the two is issued per frame,
        // and 65536 wins if both are set.
        if (isKeyPressed(65536)) {
            keyReleased(-6);
        } else if (isKeyPressed(131072)) {
            keyReleased(-7);
        }
        screen.setColor(16777215);
    }
}
