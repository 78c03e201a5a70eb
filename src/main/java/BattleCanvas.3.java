import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleCanvas extends FullCanvas implements Runnable {
	public static int loadTarget = 0;
	public static final byte[] byteTable;
	public static final int bufferSize;
	public static Image[] menuImages;
	public static SpriteSheet[] spriteFrames;
	public static int counter2;
	public static int frameFlags;
	public static int baseX;
	public static short[] flagArray;
	public static int counter;
	public static long[] levelStamps;
	public static boolean isWaiting;
	public Image backBuffer;
	public static int backgroundWidth;
	public boolean serverSelected = true;

	public Image hpFull;
	public Image hpBar;
	public Image hpBarLow;
	public int hpBarWidth;
	public Image spImage;
	public int spWidth;
	public Image tpImage;
	public int tpWidth;
	public static Image[] numImages;
	public Image numBig;
	public static Image backgroundImage;
	public static Image menuImageB;
	public static Image menuImage;
	public static Image gangImage;

	public static boolean drawing;
	public static int selectedSlot;
	public static int clientCount;
	public static short[] hpClip;
	public static int hpTick;
	public static int spTick;
	public static boolean[] flashFlags;
	public static int countdown;
	public static final short[] comboPos;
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

	public static boolean[] readyFlags;
	public static int bgRed;
	public static int bgGreen;
	public static int bgBlue;
	public static boolean bgDirty;
	public static boolean fadeActive;

	// per step: {frames per sub-step, sub-steps}
	public static short[][] fadeSteps;

	// RGB colour for each fade step
	public static short[][] fadeColors;
	public static int fadeIndex;
	public static int fadeSub;
	public static int fadeFrame;
	public static boolean fadeDone;

	public static int cursorX;
	public static int curtainHeight;
	public static boolean levelCleared;
	public static boolean[] curtainFlags;

	public static int stageIndex;
	public static int[] selectedIndices;
	public static boolean actionsDone;
	public static int actionIndex;
	public static Actor actor;
	public static int flagBits;
	public static short[][] scriptTable;

	public static int scriptStride;
	public static final short[] menuLayout;
	public static int currentScreen;
	public static int frame;
	public static byte subState;
	public static Graphics screenGraphics;
	public static int nextState;
	public static int flagMask;
	public static int holdTimer;
	public static byte dir;
	public static int dwell;
	public static int tickCount;

	public static String tmp;
	public static final Font scoreFont;
	public static int menuIndex;
	public static String[] stringTable;
	public static byte[] keyMap;
	public static byte[][][] mapData;
	public static int scrollX;
	public static ScoreBoard rankBoard;
	public static boolean dirtyFlag;

	public static int p1;
	public Image bufferImage;
	public static Image logoImage;
	public static byte[] cellStates;

	public static boolean[] cellShown;
	public static boolean[] cellEnabled;
	public static boolean[] cellLocked;
	public static boolean[] cellBlocked;
	public static byte eventCode;
	public static byte dx;
	public static byte penaltyTimer;
	public static boolean endingPlayed;
	public static byte dotPhase;
	public static int roundIndex;
	public static byte turnSide;
	public static byte turnPhase;
	public static boolean turnDone;
	public static boolean turnPending;
	public static byte turnCount;
	public static boolean inputLocked;
	public static byte inputMode;
	public static boolean hitChecked;
	public static boolean endChecked;
	public static byte endMode;
	public static boolean hasTarget;
	public static int targetId;
	public static int slideOffsetBase;
	public static byte startSide;
	public static int[][] hitMap;
	public static int helperState;
	public static int moveCount;
	public static boolean moveAllowed;
	public static int moveCooldown;
	public static int animTick;
	public static boolean clickLock;
	public static int dropX;
	public static int dropY;
	public static int lastKeyTick;
	public static int defaultValue;
	public static int menuCount;
	public static byte rowLimit;
	public static int moveSpeed;

	public Image[] hudImages;
	public static int gameMode;
	public static int bannerY;
	public static int pauseFlag;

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
		helperState = 0;
		dirtyFlag = false;
		moveCount = 0;
		moveAllowed = true;
		moveCooldown = 0;

		// The index is a byte, so cellStates and the four cell arrays must stay under 128 entries
		// and all be at least as long as cellStates.
		for (byte i = 0; i < cellStates.length; i++) {
			cellStates[i] = 0;
			cellShown[i] = true;
			cellEnabled[i] = true;
			cellLocked[i] = false;
			cellBlocked[i] = false;
		}

		penaltyTimer = 0;
		eventCode = 0;
		dx = 0;
		dotPhase = 0;
		endingPlayed = false;
		dropX = 0;
		dropY = 0;
		clickLock = false;
		// lastKeyTick restarts from defaultValue rather than zero.
		lastKeyTick = defaultValue;
		rowLimit = 0;
	}



	public void drawSelectScreen() {
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, 128, 128);
		screenGraphics.setColor(0xFFFFFF);
		screenGraphics.drawString("选择人物", 0, 0, 0);
		screenGraphics.drawString("server: " + selectedSlot, 20, 100, 0);
		screenGraphics.drawString("client: " + clientCount, 20, 140, 0);

		if (serverSelected)
			screenGraphics.drawString("*", 0, 100, 0);
		else
			screenGraphics.drawString("*", 0, 140, 0);

		if (isNewKey(1)) {
			serverSelected = true;
		} else if (isNewKey(2)) {
			serverSelected = false;
		} else if (isNewKey(4)) {
			// Both counters are clamped to 0..2 on each press.
			if (serverSelected) {
				selectedSlot--;
				if (selectedSlot < 0)
					selectedSlot = 0;
			} else {
				clientCount--;
				if (clientCount < 0)
					clientCount = 0;
			}

		} else if (isNewKey(8)) {
			if (serverSelected) {
				selectedSlot++;
				if (selectedSlot >= 2)
					selectedSlot = 2;
			} else {
				clientCount++;
				if (clientCount >= 2)
					clientCount = 2;
			}

		} else if (isNewKey(1048576)) {
			// setFlagOnly clears every other mode bit before setting 4.
			setFlagOnly(4);

		}

	}

	public void unloadGame() {
		unloadLevel(true);
		unloadImages();
		mapData = null;
		backBuffer = null;
	}

	public void loadImages() {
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
			// Any IOException ends the try, so every image after the failing one stays null;
			// gangImage is loaded only in the flag 8 or 32 modes, which drawScores depends on.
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

	public void drawMenu() {
		int dy = 1;
		// The menu icon bobs between 1 and 2 pixels above the bottom-right corner on alternate
		// frames.
		if (frame % 2 == 0)
			dy = 1;
		else
			dy = 2;
		// Reloaded lazily because unloadImages clears it; if the reload fails, menuImage stays
		// null and the next line dereferences it.
		if (menuImage == null) {

			try {

				menuImage = Image.createImage("/menu.img");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		screenGraphics.drawImage(menuImage,128 - menuImage.getWidth() -1, 128 - menuImage.getHeight() - 1-dy, 0);

	}

	public void initHpBars() {

		spriteFrames[7].image = menuImages[7];
		// Both trailing clips start at a full bar: the left bar's clip edge at its x of 8, the
		// right bar's clip at full width.
		hpClip[0] = 8;
		hpClip[1] = (short) hpBarWidth;

	}

	public void drawBattle() {
		drawing = true;
		spriteFrames[7].drawFrame(0, 0, 64, 38, false, false);
		screenGraphics.setClip(hpClip[0], 12, this.hpBarWidth, this.hpBar.getHeight());
		screenGraphics.drawImage(this.hpBar, 8, 12, 0);

		// The left bar empties toward the right. With hpBarWidth 50, statValues[0] 30 and baseLife
		// 100, drawlen is 15 and drawOffset is 43. baseLife must be non-zero.
		int drawlen = Actor.statValues[0] * hpBarWidth / Actor.baseLife;
		int drawOffset = 8 + (this.hpBarWidth - drawlen);
		screenGraphics.setClip(drawOffset, 12, drawlen, this.hpFull.getHeight());

		// Below the width of hpBarLow the full bar is drawn only on odd frames, so a low bar
		// blinks.
		if (drawlen < this.hpBarLow.getWidth()) {
			if (frame % 2 != 0)
				screenGraphics.drawImage(this.hpFull, 8, 12, 0);
		} else {
			screenGraphics.drawImage(this.hpFull, 8, 12, 0);
		}

		// The hpBar underlay's clip edge creeps toward the new value by one pixel per frame, so
		// recent damage stays visible briefly; on healing it snaps.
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
		// The right bar is anchored at x 77 and grows rightward, so its trailing clip shrinks its
		// width instead of moving its edge.
		screenGraphics.setClip(77, 12, hpClip[1], this.hpBar.getHeight());
		drawRegion(this.hpBar, 0, 0, this.hpBar.getWidth(), this.hpBar
				.getHeight(), 2, 77, 12, 0);

		drawlen = Actor.statValues[1] * hpBarWidth / Actor.baseLife;

		screenGraphics.setClip(77, 12, drawlen, this.hpFull.getHeight());
		if (drawlen < this.hpBarLow.getWidth()) {
			if (frame % 2 != 0) {
				drawRegion(this.hpFull, 0, 0, this.hpFull.getWidth(),
						this.hpFull.getHeight(), 2, 77, 12, 0);
			}
		} else {
			drawRegion(this.hpFull, 0, 0, this.hpFull.getWidth(), this.hpFull
					.getHeight(), 2, 77, 12, 0);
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
		int dw = Actor.statValues[13] * this.spWidth / Actor.maxValue;
		screenGraphics.setClip(13 + (this.spWidth - dw), 21, dw, this.spImage.getHeight());
		screenGraphics.drawImage(this.spImage, 13, 21, 0);

		dw = Actor.statValues[14] * this.spWidth / Actor.maxValue;
		screenGraphics.setClip(76, 21, dw, this.spImage.getHeight());
		drawRegion(this.spImage, 0, 0, this.spImage.getWidth(), this.spImage
				.getHeight(), 2, 76, 21, 0);

		// The timer shows statValues[8] in units of 12.
		drawNumber2(this.numBig, Actor.statValues[8] / 12, 64, 5, 0, 2, screenGraphics);
		if (Actor.enabled) {
			spriteFrames[7].drawFrame(0, 1, 64, 126, false, false);
			dw = Actor.statValues[6] * this.tpWidth / Actor.threshold;
			screenGraphics.setClip(20 + (this.tpWidth - dw), 117, dw, this.tpImage
					.getHeight());
			screenGraphics.drawImage(this.tpImage, 20, 117, 0);

			dw = Actor.statValues[7] * this.tpWidth / Actor.threshold;
			screenGraphics.setClip(73, 117, dw, this.tpImage.getHeight());
			drawRegion(this.tpImage, 0, 0, this.tpImage.getWidth(),
					this.tpImage.getHeight(), 2, 73, 117, 0);

			screenGraphics.setClip(0, 0, 128, 128);

			short esinit1, esinit2, i;

			esinit1 = Actor.statValues[4];
			esinit2 = Actor.statValues[5];
			i = 0;

			// Each side uses two comboPos entries (0-1 left, 2-3 right), so the win counts in
			// statValues[15] and [16] must stay at most 2.
			while (i < Actor.statValues[15]) {

				spriteFrames[7].drawFrame(0, 3, comboPos[i], 8, false,
						false);
				i = (short) (i + 1);
			}

			i = 0;
			while (i < Actor.statValues[16]) {
				spriteFrames[7].drawFrame(0, 3,
						comboPos[i + 2], 8, false, false);
				i = (short) (i + 1);
			}

			drawNumber2(flashFlags[0] ? numImages[1] : numImages[0],
					Actor.statValues[4], 11, 116, 0, 0, screenGraphics);
			// A digit flash lasts one frame unless the flag is set again.
			flashFlags[0] = false;

			drawNumber2(flashFlags[1] ? numImages[1] : numImages[0],
					Actor.statValues[5], 114, 116, 0, 0, screenGraphics);
			flashFlags[1] = false;

		}

		drawCombo();

		drawing = false;

	}


	public static void endRound() {
		Actor.statValues[22] = 0;
		comboAnim = 4;

		// Only a streak owned by the non-primary actor scores, as a triangular number: a 4-hit
		// streak adds 4*5/2 = 10.
		if (frameCounter == 2)
			bonusA += (lastCombo + 1) * lastCombo / 2;

		lastCombo = 0;
		frameCounter = 0;
	}

	public static void countHit(Actor actor) {

		// statValues[22] is the running combo; frameCounter records who owns it (1 primary, 2
		// other). A hit by the other actor takes ownership without changing the count.
		if (frameCounter == 0) {
			Actor.statValues[22]++;
			if (actor == Actor.primaryActor)
				frameCounter = 1;
			else
				frameCounter = 2;
		} else if (((frameCounter == 1) && (actor == Actor.primaryActor))
				|| ((frameCounter == 2) && (actor == Actor.secondaryActor))) {
			Actor.statValues[22]++;
		} else if (actor == Actor.primaryActor)
			frameCounter = 1;
		else {
			frameCounter = 2;
		}

		// bestCombo tracks only the secondary actor's streak.
		if ((actor == Actor.secondaryActor)
				&& (Actor.statValues[22] > bestCombo)) {
			bestCombo = Actor.statValues[22];
		}
	}

	public void drawCombo() {
		// Combos show from 2 hits; the label is placed from cursorX, which drawNumber2 leaves just
		// past the last digit.
		if (Actor.statValues[22] > 1) {

			drawNumber2(numBig, Actor.statValues[22], 10, 35, 0, 0, screenGraphics);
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

	public void drawResult() {
		renderFrame(screenGraphics);
		drawBattle();

		screenGraphics.setColor(673326);
		screenGraphics.fillRect(14, 45, 100, 70);
		screenGraphics.setColor(16711680);

		screenGraphics.drawString("血量得分：", 16, 55, 0);
		screenGraphics.drawString("最高连击：", 16, 70, 0);
		screenGraphics.drawString("时间得分：", 16, 85, 0);
		screenGraphics.drawString("总分：", 16, 100, 0);
		drawNumber2(numImages[0], bestCombo, 84, 60, 1, 0, screenGraphics);
		drawNumber2(numImages[0], bonusB, 84, 75, 1, 0, screenGraphics);
		drawNumber2(numImages[0], bonusC, 84, 90, 1, 0, screenGraphics);
		drawNumber2(numImages[0], score, 84, 105, 1, 0, screenGraphics);

		drawSymbolRow(screenGraphics, (byte) 0, (byte) -1, 0);

		if ((isNewKey(65536)) || (isNewKey(1048576)) || (isNewKey(512))) {

			// Stage 2 is the last; otherwise the next opponent comes from selectedIndices.
			if (stageIndex == 2) {
				if (hasFlag(4) && score > 0)
					rankBoard.addRecord(score,selectedSlot);
				setGameState(101);
			} else {
				stageIndex++;
				unloadGame();
				clientCount = selectedIndices[stageIndex];
				setGameState(9);
			}
		}

	}

	public void updateRound() {

		updateCountdown();

		// The round ends only when both sides are ready and no fade is running.
		if ((readyFlags[0]) && (readyFlags[1]) && (!fadeActive)) {
			endRound();
			setGameState(65);
			holdTimer = 0;
		}

		if (fadeActive) {
			stepFade();
		}

	}

	public void checkCondition() {

		switch (resultCode) {
			case 0:

				if (Actor.isCharging(Actor.primaryActor)) {
					if (Actor.primaryActor.animFinished) {
						Actor.drawEnabled = false;
						// Time bonus: with speedScale 1200 and statValues[8] 600, (1200-600)/12*5
						// = 250, giving 250; bonusC adds the remaining HP.
						bonusB += 500 - (Actor.speedScale - Actor.statValues[8])
								/ 12 * 5;
						bonusC += Actor.statValues[0];
					}
				}

				break;
			case 1:

				if (Actor.isCharging(Actor.secondaryActor)) {
					if (Actor.secondaryActor.animFinished)
						Actor.drawEnabled = false;
				}

				break;
			case 2:

				if ((Actor.isGuarding(Actor.secondaryActor))
						&& (Actor.secondaryActor.animFinished)) {
					if ((Actor.isGuarding(Actor.primaryActor))
							&& (Actor.primaryActor.animFinished)) {
						Actor.drawEnabled = false;
					}

				}

				break;
			case 3:
				if (Actor.isCharging(Actor.primaryActor)) {
					if (Actor.primaryActor.animFinished)
						Actor.drawEnabled = false;
				}
				break;
			case 4:
				if ((Actor.isGuarding(Actor.primaryActor))
						&& (Actor.primaryActor.animFinished)) {
					Actor.drawEnabled = false;
				}
		}

	}



	public void updateCountdown() {
		// Flag 2, which initScript sets, and flag 64 stop the clock, as does any screen other than
		// 10.
		if (hasFlag(2) || isFrozen || hasFlag(64)
				|| currentScreen != 10) {

			return;
		}
		countdown--;
		if (countdown <= 0) {
			countdown = 0;


			// Equal HP is a draw (result 2); levelCleared then keeps finishCurtain from counting
			// it in statValues[10].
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
			// Freezing makes the timeout run only once.
			isFrozen = true;
		}
	}

	public static void startFade() {
		isFrozen = true;
		fadeActive = true;
		resetFade();

	}

	public void drawBackground2() {
		if (Actor.statValues[19] == -1)
			return;

		if (bgDirty) {
			screenGraphics.setColor(bgRed, bgGreen, bgBlue);
			screenGraphics.fillRect(0, 0, 128, 128);
			bgDirty = false;
		}

	}

	public static void resetFade() {
		fadeIndex = 0;
		fadeSub = 0;
		fadeFrame = 0;
		fadeDone = true;


	}

	public static boolean isFadeDone() {
		if (!fadeActive)
			return true;
		return fadeDone;
	}

	public static void stepFade() {


		// Each sub-step lasts fadeSteps[i][0] + 1 calls: {3,2} takes 8 calls, then one more to
		// move to the next step. fadeDone is true only on sub-step boundaries.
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


		// After the last step fadeActive is already false, so fadeColors is never read at
		// fadeIndex == fadeSteps.length; it needs one row per step.
		if (fadeActive) {
			bgDirty = true;
			bgRed = fadeColors[fadeIndex][0];
			bgGreen = fadeColors[fadeIndex][1];
			bgBlue = fadeColors[fadeIndex][2];

		}


	}

	// Draws a number from a strip of ten digit glyphs; align 0 = left, 1 = right, 2 = centred
	public static void drawNumber2(Image image2, int x, int offsetX,
															 int offsetY, int flags, int txtAlign, Graphics g) {

		// The glyph width is a tenth of the strip; clipping to one cell and shifting the strip
		// left by digit*width shows only that digit. With a 50-pixel strip, digit 3 is drawn at
		// offsetX-15.
		int p6 = image2.getWidth() / 10;
		int p5 = image2.getHeight();
		String str = Integer.toString(x);


		if (txtAlign == 0) {

			for (int i = 0; i < str.length(); i++) {
				int nt = str.charAt(i) - 48;
				g.setClip(offsetX, offsetY, p6, p5);
				g.drawImage(image2, offsetX + -nt * p6, offsetY, 0);
				offsetX += p6 + flags;
			}
		} else if (txtAlign == 1) {

			// Right-aligned: offsetX is the right edge and digits are laid out from the last one,
			// so cursorX ends at the left edge.
			for (int i = str.length() - 1; i >= 0; i--) {
				offsetX -= p6;
				int nt = str.charAt(i) - 48;
				g.setClip(offsetX, offsetY, p6, p5);
				g.drawImage(image2, offsetX + -nt * p6, offsetY, 0);
				offsetX -= flags;
			}
		} else if (txtAlign == 2) {
			// Centred with integer halving: three 5-pixel digits shift left by 7.
			offsetX -= str.length() * p6 / 2;

			for (int i = 0; i < str.length(); i++) {
				int nt = str.charAt(i) - 48;
				g.setClip(offsetX, offsetY, p6, p5);
				g.drawImage(image2, offsetX + -nt * p6, offsetY, 0);
				offsetX += p6 + flags;
			}
		}

		cursorX = offsetX;
		// Restores the full 128x128 clip for later drawing.
		g.setClip(0, 0, 128, 128);
	}


	public void initCurtain() {
		// Two 64-pixel bands cover the whole 128-pixel screen.
		curtainHeight = 64;
		curtainFlags = new boolean[2];
	}

	public void updateCurtain() {
		if (curtainHeight <= 0) {
			setGameState(62);
		} else {
			// The opening speeds up with frame and may pass below zero; the state changes on the
			// next call.
			curtainHeight -= (15 + frame * 2);
		}

	}

	public void drawCurtain() {
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, 128, curtainHeight);
		screenGraphics.fillRect(0, 128 - curtainHeight, 128, curtainHeight);
	}

	public boolean canAdvance() {
		// Returns false only in the normal mode (flags 8, 32 and 16 clear) once the secondary side
		// has 2 wins.
		if (!hasFlag(8) && !hasFlag(32)
				&& ((Actor.statValues[15] >= 2)
				|| (Actor.statValues[16] >= 2))
				&& !hasFlag(16)) {
			short wins = Actor.statValues[15];
			if (Actor.statValues[16] >= 2) {
				return false;
			}
		}

		return true;
	}

	public void finishCurtain() {
		// Closing by 15 per call; at 128 each band alone covers the screen.
		if (curtainHeight >= 128) {
			if (!levelCleared) {
				Actor.statValues[10] += 1;
			}

			// With neither side at 2 wins, the next round is rebuilt in this order and opens with
			// the curtain.
			if ((Actor.statValues[15] < 2)
					&& (Actor.statValues[16] < 2)) {
				idleTick();
				resetGame();
				initLevel();
				initHpBars();
				initCurtain();
				setGameState(61);
			} else if(hasFlag(16)){
				if(Actor.statValues[15] >= 2){
					rankBoard.setLevel( rankBoard.getLevel()+1);
				}else if(Actor.statValues[16] >= 2){
					rankBoard.setBonus( rankBoard.getBonus()+1);
				}
				rankBoard.submitRecord();
			} else {
				if (Actor.statValues[15] >= 2) {
					if (stageIndex == 2) {
						setGameState(101);
						System.out.println("通关");
					} else {
						stageIndex++;
						unloadGame();
						clientCount = selectedIndices[stageIndex];
						setGameState(9);
					}
				}
				short losses = Actor.statValues[16];
			}


		} else {
			curtainHeight += 15;
		}




	}

	public void drawCurtainEdges() {

		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, 128, curtainHeight);
		screenGraphics.fillRect(0, 128 - curtainHeight, 128, curtainHeight);
	}

	public static void initPlayerOne() {
		Actor.primaryActor.state = 39;
		switch (Actor.primaryActor.type) {
			case 0 :
				// + binds tighter than <<, so this is (baseX + 238) << 8; only type 0 is
				// repositioned.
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

	public static void initPlayerTwo() {
		Actor.secondaryActor.state = 39;
		switch (Actor.secondaryActor.type) {
			case 0 :
				// Parsed as (baseX - 110) << 8.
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

	public static void setFlagOnly(int flag) {
		clearFlags();
		addFlag(flag);
	}

	public static void addFlag(int flag) {
		flagBits |= flag;
	}

	public static boolean hasFlag(int flag) {
		return ((flagBits & flag) != 0);
	}

	public static void clearFlags() {
		flagBits = 0;
	}


	public static void initScript() {
		spriteFrames[5].image = menuImages[5];

		actionIndex = 0;
		addFlag(2);


		actionsDone = false;

		// Rows are grouped per character: with a stride of 6, slot 2 and action 1, row 13 is read.
		short[] step = scriptTable[actionIndex
				+ selectedSlot * scriptStride];

		if (step[0] == 0) {
			actor = Actor.createActor(5, step[2], 0, 25600, false);
		} else
			actor = Actor.createActor(5, step[2], 0, 25600, false);

		Actor.statValues[4] = (short) Actor.maxCount;
		Actor.statValues[5] = (short) Actor.maxCount;
	}

	public static void loadScript() {
		// The table holds scriptStride rows for each of Actor.typeCount types.
		scriptStride = Integer.parseInt(stringTable[281]);
		scriptTable = Util.loadTable(282, scriptStride * Actor.typeCount);
	}


	public static void runScript() {
		if (!actionsDone) {
			short[] step = scriptTable[actionIndex
					+ selectedSlot * scriptStride];

			// Frame 17 is the one advanceScript sets; input waits while it plays.
			if (actor.frameIndex == 17) {
				return;
			}

			if (step[0] == 0) {
				if (Actor.primaryActor.state != 0)
					return;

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

				// The expected frame depends on facing; rows with a variant for the other side
				// need at least 5 entries, since step[4] is read.
				if (Actor.primaryActor.posX < Actor.secondaryActor.posX) {
					actor.changeFrame(step[2], false);
					if (Actor.primaryActor.frameIndex == step[1]) {
						advanceScript();
					}

				} else {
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

	public static void advanceScript() {
		actionIndex++;
		actor.changeFrame(17, true);
		// Each character's script is exactly scriptStride steps.
		if (actionIndex >= scriptStride)
			actionsDone = true;
	}

	public static void drawScriptText() {
		if (!actionsDone) {
			// tutorialTexts is read at actionIndex even after the last step, so it needs an entry
			// at index scriptStride.
			drawWrappedTextAlt(screenGraphics, tutorialTexts[actionIndex], 132,
					64, (actor.posY >> 9) - 12, 15, 1 | 0x10);
		} else
			drawWrappedTextAlt(screenGraphics, tutorialTexts[actionIndex], 132,
					64, (actor.posY >> 9) - 12, 15, 1 | 0x10);

	}

	public void drawScores() {

		for (int i = 0; i < 2; i++) {
			// Entries 0-1 read left to right (current, separator, target), chained through
			// cursorX.
			int x = menuLayout[i];
			drawNumber2(numImages[0], Actor.currentCounts[i], x, 31, 0, 0, screenGraphics);
			x = cursorX;

			screenGraphics.drawImage(gangImage, x, 31, 0);
			x += gangImage.getWidth();

			// Targets are drawn in numImages[1] until the count reaches them.
			if (Actor.currentCounts[i] >= Actor.extraTable[i]) {
				drawNumber2(numImages[0], Actor.extraTable[i], x, 31, 0, 0, screenGraphics);

			} else {

				drawNumber2(numImages[1], Actor.extraTable[i], x, 31, 0, 0, screenGraphics);
			}
		}

		// Entries 2-3 are right-aligned and built right to left: target, then separator, then
		// current ending at the separator's left edge.
		for (int i = 2; i < 4; i++) {
			int x = menuLayout[i];

			if (Actor.currentCounts[i] >= Actor.extraTable[i])

				drawNumber2(numImages[0], Actor.extraTable[i], x, 31, 0, 1, screenGraphics);
			else {
				drawNumber2(numImages[1], Actor.extraTable[i], x, 31, 0, 1, screenGraphics);
			}

			x = cursorX - gangImage.getWidth();
			screenGraphics.drawImage(gangImage, x, 31, 0);
			drawNumber2(numImages[0], Actor.currentCounts[i], x, 31, 0, 1, screenGraphics);

		}

	}

}
