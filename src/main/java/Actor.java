/*
 * Holds the state and per-tick behaviour of battle-screen entities, told apart by type: fighters
 * (0 to 2), projectiles (3 and 4), effects (6) and a few helper kinds. Each instance occupies a
 * BattleCanvas slot, filled either by activate from level data or by createActor; update runs the
 * type's logic, and render draws the current frame and then advances its timing. Fighters run a
 * state machine in updateBrain that is driven by keys, with the secondary fighter's keys written
 * by updateAiInput. Hits pass through takeHit, applyDamage and defeatTarget into the shared
 * statValues array. The static tables are parsed from BattleCanvas.stringTable by loadLevelData,
 * which must run before initLevel, and initLevel must run before setupBattle. All actors share the
 * static scratch rectangles and centerPoint, so the results one call leaves there are read by the
 * next.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
   /**
    * The fighter on side 0, set by becomePrimary. Its values live in statValues 0 (life), 4 (skill
    * charges), 6 (charge meter), 13 (guard meter) and 15 (wins). Many methods compare against this
    * reference to decide which side they act for.
    */
   public static Actor primaryActor;
   
   /**
    * The fighter on side 1, set by becomeSecondary. Its keys come from updateAiInput unless game
    * flag 16 is set. It uses statValues 1, 5, 7, 14 and 16, which mirror primaryActor's slots.
    */
   public static Actor secondaryActor;
   
   /**
    * Set to 50 by reset and raised by one per update outside cutscenes.
    */
   public int counter = 50;
   
   public static int speedLimit = 15;
   
   /**
    * This actor's slot in BattleCanvas.actors, or -1 when the actor is free. activate refuses an
    * actor that already has a slot, update does nothing at -1, and child projectiles store their
    * owner's value in ownerSlot.
    */
   public int entityIndex;
   
   /**
    * Index of the level record this actor came from. It is used with levelOffsets, levelRects
    * (getBox kind 2) and levelEntryFlags. A negative value passed to activate loads nothing and
    * sets type to -1.
    */
   public int levelId;
   
   /**
    * While this is above zero, deactivate keeps the actor alive; reset clears it.
    */
   public int waitTimer;
   
   /**
    * Sprite sheet taken from BattleCanvas.spriteFrames[type]. Every actor of the same type holds
    * the same sheet, so render sets its image before drawing. The sheet supplies the tags,
    * motions, cycles, sizes and frameBoxes used for timing, motion and boxes.
    */
   public SpriteSheet frameSet;
   
   /**
    * The animation being played, used as an index into the sheet's per-animation tables. It is not
    * the drawn picture, which is currentFrame. Fighter states and effects test it to tell which
    * move is running.
    */
   public int frameIndex;
   
   /**
    * A saved frameIndex. It is the animation to return to after a frameSequences run, and, after
    * an attack in state 28, the last combo frame, so the next press plays lastFrameIndex + 1.
    */
   public int lastFrameIndex;
   
   /**
    * True during the combo window that opens after an attack frame other than 31 lands a hit, and
    * it lasts waitDuration updates counted in tickCount. While it holds, the attack key continues
    * the combo instead of restarting at frame 28, and an opponent's shouldFlee check against this
    * actor returns true.
    */
   public boolean waiting;
   
   /**
    * Updates spent in the combo window, compared with waitDuration and reset to 0 whenever an
    * attack that landed a hit finishes.
    */
   public int tickCount;
   
   /**
    * Extra shorts read from the level record by loadFromBytes; reset sets this to null.
    */
   public short[] extraData;
   
   /**
    * Mirrors drawing and boxes vertically. It is set from bit 1 of the level record flags and
    * cleared by deactivate.
    */
   public boolean flipY;
   
   /**
    * Mirrors drawing, boxes and frame motion horizontally. For fighters in versus mode,
    * updateBrain recomputes it every update from the opponent's side, false when this fighter is
    * to the left, unless action bit 32 is set.
    */
   public boolean flipX;
   
   public short[] boxBuffer = new short[4];
   
   public short[] boxBuffer2 = new short[4];
   
   /**
    * State of the fighter state machine in updateBrain's switch. It also indexes stateActionBits,
    * so a state change is normally followed by setActionBits(stateActionBits[state]). Type 4
    * projectiles use their own states 0 to 2.
    */
   public int state;
   
   // Positions and velocities are 8.8 fixed point; 27648 (108 << 8) is the ground line.
   public int posX;
   
   public int posY;
   
   /**
    * Horizontal speed in 8.8 fixed point, added to posX each update and then changed by accelX.
    * updateFrameData reloads it from the frame's motion entry on every changeFrame, so motion
    * belongs to the animation.
    */
   public int velX;
   
   /**
    * Vertical speed in 8.8 fixed point. A negative value moves up, since the ground line is the
    * largest allowed posY.
    */
   public int velY;
   
   /**
    * Per-update change of velX, loaded together with it by updateFrameData.
    */
   public int accelX;
   
   /**
    * Per-update change of velY. A positive value brings an airborne fighter back down to the
    * ground line.
    */
   public int accelY;
   
   /**
    * posY as it was at the end of the previous updateBrain call.
    */
   public int lastPosY;
   
   /**
    * Layer value. Tutorial actors and frame-11 effects use 11, fighters 12, and effects and
    * projectiles 15. A fighter in an attack or a frameSequences run goes to 14 while its opponent
    * drops to 13. reset sets -1 and createActor sets 10 before the type setup.
    */
   public int drawDepth;
   
   /**
    * Selects behaviour in enterState, updateByType and render. Types 0 to 2 are fighters, 3 and 4
    * projectiles, 5 a tutorial actor, 6 effects, 7 the focus actor and 8 an actor that is never
    * drawn. -1 marks an actor with no level record.
    */
   public int type;
   
   /**
    * Start frame passed to createActor; it is left unchanged when that frame is -1.
    */
   public int variant;
   
   /**
    * Bit 0x4000 stops per-type updates. With that bit set, the exact values 16386 and 16387 remove
    * the actor, and the second also marks its level entry. Bit 32 keeps deactivate from freeing
    * the slot.
    */
   public int statusFlags;
   
   /**
    * Bit 0x10 makes a finished animation hold its last entry instead of looping. Bit 0x4000 frees
    * the actor from render once its animation finishes. Bit 0x400 marks the level entry in
    * levelEntryFlags on deactivate.
    */
   public int extraFlags;
   
   public short[] pointBuffer = new short[2];
   
   /**
    * Updates spent on the current cycle entry, reset to 0 on each advance. A negative value is
    * never incremented.
    */
   public int animTimer;
   
   /**
    * Number of updates to show the current entry, 0 to 31, taken from the low five bits of the
    * packed cycle entry.
    */
   public int frameDuration;
   
   /**
    * The picture drawn this frame and the index into the sheet's frameBoxes. Body and attack boxes
    * therefore follow the picture, not the animation.
    */
   public int currentFrame;
   
   /**
    * Position within cycles[frameIndex]. After the last entry it becomes -1, so the next advance
    * wraps to entry 0; with extraFlags bit 0x10 it is held on the last entry instead.
    */
   public int cycleCount;
   
   /**
    * Set when the animation runs past its last entry and cleared by changeFrame, so it stays true
    * while a looping animation keeps playing. startCutscene also sets it.
    */
   public boolean animFinished;
   
   /**
    * Passed to drawFrame and reset to 0 by reset.
    */
   public int subFrame;
   
   /**
    * Which entry of groupItemData[activeGroup] holds this actor's movement keys for runScript.
    */
   public int scriptIndex;
   
   /**
    * The key runScript currently interpolates from. It is kept between calls, so each call walks
    * only a few keys from where the last one stopped.
    */
   public int scriptCursor = 0;
   
   public int reserved;
   
   /**
    * Static, so once any script reaches its end key, runScript returns at once for every actor.
    */
   public static boolean scriptDone = false;
   
   public static int margin = 40;
   
   /**
    * Shared working rectangles, each holding left, top, right and bottom in pixels. getBox
    * callers, the overlap tests and scrollCamera overwrite them, so a value is valid only until
    * the next such call. The hit code relies on overlapsAttackBox leaving this actor's attack box
    * in scratchRect2.
    */
   public static short[] scratchRect = new short[4];
   
   /**
    * overlapsBodyBox and overlapsAttackBox fill this with the calling actor's box. computeCenter,
    * alignLeft and alignRight read it afterwards.
    */
   public static short[] scratchRect2 = new short[4];
   
   public static short[] scratchRect3 = new short[4];
   
   /**
    * Updates since the last changeFrame, counted outside cutscenes. The event, hit-effect and
    * flash tables match it exactly, so each of their entries fires once per run of its frame.
    */
   private int stepCounter;
   
   /**
    * createActor sets this to -1.
    */
   public int targetIndex;
   
   public short[] lastBox = new short[4];
   
   /**
    * Spawn position from the level record, kept in fixed point like posX.
    */
   private int startX;
   
   private int startY;
   
   public static boolean enabled = true;
   
   public static boolean resultPosePending = true;
   
   /**
    * Shared battle numbers, 25 entries created by initLevel: 0 and 1 life, 2 and 3 starting life,
    * 4 and 5 skill charges, 6 and 7 charge meters, 8 countdown, 9 screen, 11 and 12 camera, 13 and
    * 14 guard meters, 15 and 16 wins, 19 to 21 background colour or -1, 23 curtain height and 24
    * the cutscene flag. In each pair the first belongs to the primary side.
    */
   public static short[] statValues;
   
   /**
    * Starting life for both sides, parsed from stringTable[1].
    */
   public static int baseLife;
   
   /**
    * The most skill charges a side can hold in statValues 4 or 5.
    */
   public static int maxCount;
   
   /**
    * Cap for the guard meters 13 and 14, and their value after setupBattle or a guard break.
    */
   public static int maxValue;
   
   public static int extraLimit;
   
   /**
    * Charge meter level at which accumulate grants one skill charge and empties the meter.
    */
   public static int threshold;
   
   /**
    * Round countdown: the stringTable[14] value times 12, so a value of 60 gives 720.
    */
   public static int roundTime;
   
   /**
    * Charge meter gain for the fighter that was hit.
    */
   public static int gainAmount;
   
   public static int dataCount;
   
   /**
    * Charge meter gain for the attacking side.
    */
   public static int hitReward;
   
   public static short[][] pairBonus;
   
   /**
    * typeCount rows read from stringTable row 2. The row for activeSlot becomes row 1 of
    * pairBonus.
    */
   public static short[][] stageBonusTable;
   
   /**
    * Number of fighter types. Most per-type tables are sized by it, so it is parsed before them.
    */
   public static int typeCount;
   
   /**
    * Two values: the update period and the charge amount used by regenerate.
    */
   public static short[] regenTable;
   
   /**
    * Two values: the update period and the guard meter refill used by updateRecovery.
    */
   public static short[] powerTable;
   
   /**
    * For each type, rows of [frameIndex, then groups of step, red, green, blue]. These rows are
    * applied once after a landed hit.
    */
   public static short[][][] combatTables;
   
   /**
    * Same layout as combatTables, but checked on every update.
    */
   public static short[][][] passiveTables;
   
   /**
    * Pixels an attacker on the ground slides back after its attack connects.
    */
   public static int pushStrength;
   
   /**
    * Length, in updates, of the combo window that follows a landed attack.
    */
   public static int waitDuration;
   
   /**
    * For each type, the frameIndex values whose hits on a grounded target also set the target's
    * bit 64, so takeHit knocks it down as if it were airborne.
    */
   public static short[][] passableIds;
   
   /**
    * For each type, triples of (frameIndex, step, effect frame) used by checkEvents.
    */
   public static short[][] eventTable;
   
   public static String[] fileNames;
   
   public static short[][] imageList;
   
   public static Image[] thumbnails;
   
   public static int imgListIndex = 0;
   
   /**
    * Two rows per character, each a [min, max) band of pixel distances.
    */
   public static short[][] aiRanges;
   
   /**
    * Indexed by character, then by block (situation + range * 3, so 0 to 5), then by row. Each row
    * holds a weight, an action code and that action's arguments.
    */
   public static short[][][][] aiPatterns;
   
   /**
    * Pixel distance within which a foreign projectile counts for detectNearbyProjectile.
    */
   public static int threatDistance;
   
   /**
    * The [min, max] range of updates for the AI's idle action, code 50.
    */
   public static short[] aiIdleRange;
   
   /**
    * Difficulty band, 0 to 2. It selects one third of each pattern block and one entry of
    * aiEvadeChance.
    */
   public static int aiLevel = 0;
   
   /**
    * For each aiLevel, the percent chance to step aside at close range when shouldFlee sees a
    * threat.
    */
   public static short[] aiEvadeChance;
   
   public static short[][] spawnCounts;
   
   /**
    * Two rows per type of (currentFrame, bonus) pairs. The even row covers the fighter's own
    * frames and the odd row covers frames of the projectiles it owns.
    */
   public static short[][] frameBonusTable;
   
   /**
    * For each type, triples of (frameIndex, step, effect frame) that choose the hit spark in
    * applyAttackTable.
    */
   public static short[][] hitEffectTable;
   
   /**
    * Set by a landed fighter hit, so the next applyFlashTables also applies combatTables once.
    */
   public static boolean needsRefresh = false;
   
   /**
    * 0 for primaryActor, 1 for secondaryActor, and 2 for other actors as set by enterState. render
    * uses it to choose the sheet image in a mirror match.
    */
   public int role;
   
   /**
    * Capability bits, normally set from stateActionBits. In this class: 1 and 2 freeze x and y
    * movement, 4 mirrors frame motion, 8 marks an attacking fighter, 16 means guarding, 32 keeps
    * the facing, 64 means airborne, 128 turns fighter hits into a spark, 256 means it cannot be
    * hit, 512 turns off body pushing, 1024 records a landed combo hit, 4096 stops its own hit
    * test, 16384 and 32768 mark a running or spent frameSequences run, 65536 makes it clash,
    * 131072 marks a projectile threat, and 262144 blocks that run and clears AI plans.
    */
   public int actionBits;
   
   /**
    * Indexed by state, not by frame. Each entry is the action-bit set that setActionBits applies;
    * for example 262240 is 262144 | 64 | 32.
    */
   public static final int[] stateActionBits = new int[] { 
      0, 0, 0, 33, 32, 36, 32, 32, 32, 32, 
      32, 32, 32, 16, 128, 128, 800, 800, 262240, 262240, 
      288, 262144, 262144, 262144, 0, 0, 4352, 256, 40, 40, 
      40, 32, 32, 48, 8192, 262240, 256, 262240, 32, 0, 
      4128, 40, 4136, 4136, 4128, 104, 4128, 4136, 4136, 4136, 
      40, 40, 4136, 4136, 4200, 104, 40, 4136, 4136, 4136, 
      40, 40, 40, 40, 4128, 40, 4128, 4128, 4128, 4128 };
   
   /**
    * For each type, a list of drawn frame numbers, played one per update while action bit 16384 is
    * set.
    */
   public static short[][] frameSequences;
   
   /**
    * The next entry of frameSequences to show.
    */
   public int sequenceIndex;
   
   public boolean canRestart = true;
   
   /**
    * Static AI timer shared by all actors: the updates counted so far, compared with the limit
    * drawn by startRandomDuration.
    */
   public static int pendingTicks;
   
   public static int pendingTickLimit;
   
   /**
    * Static AI plan bits: 1 holds lastDirFlag, 2 stays idle, 4 plays a follow-up script, 8 attacks
    * once in range, and 16 presses 2048 in state 7.
    */
   public static int pendingFlags;
   
   /**
    * Direction key, 4 or 8, written again on every update while plan 1 runs.
    */
   public static int lastDirFlag;
   
   /**
    * Next step of script. It is static, so every actor shares it.
    */
   public static int stepIndex;
   
   /**
    * Copy of the chosen AI pattern row. From index 2 on, pairs of a percent chance and a key code
    * are follow-up steps.
    */
   public short[] script;
   
   /**
    * Result of the most recent detectNearbyProjectile call.
    */
   public static boolean targetFound;
   
   /**
    * Pixel point where hit sparks appear. computeCenter writes it and the effect-spawning code
    * reads it right after.
    */
   public static short[] centerPoint = new short[2];
   
   /**
    * One flag per side. setupBattle and releaseLock set it true, and spawnChild sets it false
    * while that side has a projectile out.
    */
   public static boolean[] lockFlags;
   
   /**
    * entityIndex of the fighter that spawned this projectile. It is used to skip hitting the
    * owner, to pick frame bonuses and rewards, and to decide which way a knocked-down target
    * faces.
    */
   public int ownerSlot;
   
   /**
    * Frame this projectile switches to when it meets another clashing actor, one with action bit
    * 65536.
    */
   public int clashFrame;
   
   /**
    * While true, fighters, projectiles and the focus actor skip their updates, and stepCounter and
    * counter stop. render animates only type 6 frames 8 and 11.
    */
   public static boolean cutscene = false;
   
   /**
    * The last type 7 actor to enter its state.
    */
   public static Actor focusActor;
   
   /**
    * enemyCount * 5 rows read from row 333 by loadLevelConfig.
    */
   public static short[][] enemyTable;
   
   public static int maxSlots = 4;
   
   public static short[] levelBonus = new short[] { 10, 20, 30, 40, 50 };
   
   public static short[] levelCosts = new short[] { 10, 20 };
   
   public static int selectedZone = 0;
   
   public static short[] shieldTable = new short[] { 5, 5, 5, 5 };
   
   // The four counts and targets that drawScores shows in the training modes (flags 8 and 32),
   // which no path of this build sets.
   public static short[] currentCounts = new short[4];
   
   public static short[] extraTable = new short[4];
   
   /**
    * Overwritten by loadLevelConfig from stringTable[331].
    */
   public static int maxSpawnDelay = 100;
   
   /**
    * Overwritten by loadLevelConfig from stringTable[332].
    */
   public static int spawnSpacing = 40;
   
   public static int spawnStart = 0;
   
   public static short[] extraShorts;
   
   /**
    * portalCount rows read from row 190 by loadPortals.
    */
   public static short[][] portalTable;
   
   public static int portalCount;
   
   public Actor() {
      // A new actor starts free.
      this.entityIndex = -1;
   }
   
   /**
    * Claims a free actor for a level entry. reset runs first because it clears frameSet and the
    * flags that loadFromBytes then fills, and entityIndex is set last. When the actor already
    * holds a slot, it returns false and changes nothing.
    */
   public boolean activate(int entityIndex, int levelId) {
      if (this.entityIndex >= 0)
         return false; 
      this.levelId = levelId;
      reset();
      if (levelId >= 0) {
         loadFromBytes(BattleCanvas.levelData, BattleCanvas.levelOffsets[levelId]);
      } else {
         this.type = -1;
      } 
      this.entityIndex = entityIndex;
      return true;
   }
   
   /**
    * Tries to free the actor's slot. The flips and frameSet are cleared before any check, so even
    * a refused call leaves them cleared. It refuses a free actor, one with waitTimer above zero,
    * and one with status flag 32. An actor with extraFlags 0x400 marks its level entry even when
    * flag 32 then refuses the call.
    */
   public boolean deactivate() {
      this.flipX = false;
      this.flipY = false;
      if (this.frameSet != null)
         this.frameSet = null; 
      if (this.entityIndex < 0)
         return false; 
      if (this.waitTimer > 0)
         return false; 
      if ((this.extraFlags & 0x400) != 0)
         BattleCanvas.levelEntryFlags[this.levelId] |= 0x400; 
      if (hasStatusFlag(32))
         return false; 
      this.entityIndex = -1;
      return true;
   }
   
   public boolean hasStatusFlag(int bits) {
      // The top two bits of bits are ignored and every remaining bit must be set. 0x40000020 tests
      // only 0x20, and 0 always passes.
      int mask = bits & 0x3FFFFFFF;
      if ((this.statusFlags & mask) == mask)
         return true; 
      return false;
   }
   
   /**
    * Takes a slot from BattleCanvas.allocEntity and places the actor at fixed-point (x, y).
    * startFrame has to run before refresh, because enterProjectile and enterEffect read
    * frameIndex. A frame of -1 skips both variant and startFrame, and enterState replaces depth 10
    * for the types that set their own.
    */
   public static Actor createActor(int type, int frame, int x, int y, boolean flipX) {
      Actor actor = BattleCanvas.allocEntity(-1, true);
      actor.posX = x;
      actor.posY = y;
      if (frame != -1)
         actor.variant = frame; 
      actor.type = type;
      actor.frameSet = BattleCanvas.spriteFrames[type];
      actor.flipX = flipX;
      actor.drawDepth = 10;
      actor.targetIndex = -1;
      if (frame != -1)
         actor.startFrame(frame); 
      actor.refresh(-1);
      return actor;
   }
   
   public void remove(boolean markCleared) {
      // Frees the slot without any of the checks that deactivate makes.
      BattleCanvas.freeEntity(this.entityIndex);
      // 0x400 in levelEntryFlags is the same mark set by deactivate and runScript.
      if (markCleared)
         BattleCanvas.levelEntryFlags[this.levelId] |= 0x400; 
   }
   
   public boolean reset() {
      // Clears motion, flags and data but keeps position, type and animation, and it returns true.
      this.velX = 0;
      this.velY = 0;
      this.accelX = 0;
      this.accelY = 0;
      this.drawDepth = -1;
      this.subFrame = 0;
      this.waitTimer = 0;
      this.statusFlags = 0;
      this.extraFlags = 0;
      this.counter = 50;
      this.extraData = null;
      this.frameSet = null;
      return true;
   }
   
   // kind 0 = body box, 1 = attack box, 2 = level rectangle
   public short[] getBox(int kind, short[] box) {
      // Each frame owns eight shorts in frameBoxes: the body box at offset 0 and the attack box at
      // offset 4. Frame 3 starts at 24, so its attack box is shorts 28 to 31.
      int offset = this.currentFrame << 3;
      // A failure, such as a null frameSet or a frame past the end of the table, is ignored, and
      // the box keeps its previous contents.
      try {
         if (kind != 2) {
            // Flipping mirrors the edges around the anchor: a body box from -10 to 20 becomes -20
            // to 10 before it is shifted to the pixel position.
            System.arraycopy(this.frameSet.frameBoxes, offset + ((kind == 0) ? 0 : 4), box, 0, 4);
            if (this.flipX) {
               short oldLeft = box[0];
               box[0] = (short)-box[2];
               box[2] = (short)-oldLeft;
            } 
            if (this.flipY) {
               short oldTop = box[1];
               box[1] = (short)-box[3];
               box[3] = (short)-oldTop;
            } 
            Util.shiftBox(box, this.posX >> 8, this.posY >> 8);
         } else {
            // Level rectangles are four shorts per level entry, already in world pixels.
            System.arraycopy(BattleCanvas.levelRects, this.levelId << 2, box, 0, 4);
         } 
      } catch (Exception ex) {}
      return box;
   }
   
   public short getAux(int value) {
      return 0;
   }
   
   public void startFrame(int frame) {
      // Restarts the animation even when frame is already playing.
      changeFrame(frame, true);
   }
   
   public void changeFrame(int frame, boolean force) {
      // Without force, a request for the animation already playing is ignored, so a walk requested
      // on every update keeps its timing.
      if (frame == this.frameIndex && !force)
         return; 
      this.animFinished = false;
      this.frameIndex = frame;
      this.cycleCount = 0;
      this.animTimer = 0;
      // This must follow the reset of cycleCount, since it reads entry cycleCount of the new
      // animation.
      loadFrameTiming();
      updateFrameData();
      // Event and table steps count from this point.
      this.stepCounter = 0;
      // This must come after updateFrameData, which rewrites velX and accelX from the frame table
      // and would undo an earlier negation. Bit 4 comes from setActionBits, so callers set the new
      // state's bits before changing frame.
      if (hasActionBit(4)) {
         this.velX = -this.velX;
         this.accelX = -this.accelX;
      } 
   }
   
   public void updateFrameData() {
      // Each tag selects four shorts in motions: x speed, y speed, x acceleration, y acceleration.
      // Tag 2 reads motions[8..11]. The horizontal values are negated when flipX is set.
      byte tag = this.frameSet.tags[this.frameIndex];
      this.accelY = 0;
      this.velY = 0;
      this.velY = this.frameSet.motions[(tag << 2) + 1];
      this.accelY = this.frameSet.motions[(tag << 2) + 3];
      this.velX = 0;
      this.accelX = 0;
      this.velX = this.frameSet.motions[tag << 2];
      if (this.flipX)
         this.velX = -this.velX; 
      this.accelX = this.frameSet.motions[(tag << 2) + 2];
      if (this.flipX)
         this.accelX = -this.accelX; 
   }
   
   /**
    * Advances one update and returns the drawn frame. With a duration of 3, an entry is shown for
    * three calls: animTimer goes 1, 2, 3 and the third call moves on. A duration of 0 advances on
    * every call.
    */
   public int stepAnimation() {
      if (this.animTimer >= 0)
         this.animTimer++; 
      if (this.animTimer < this.frameDuration)
         return this.currentFrame; 
      this.cycleCount++;
      try {
         // Past the last entry, a looping animation wraps through -1 to 0 and a held one steps
         // back onto its last entry. Returning here skips resetting animTimer, so the next call
         // advances straight away and either starts the loop again or holds once more.
         if (this.cycleCount >= this.frameSet.sizes[this.frameIndex]) {
            if ((this.extraFlags & 0x10) == 0) {
               this.cycleCount = -1;
            } else {
               this.cycleCount--;
            } 
            this.animFinished = true;
            return 0;
         } 
      } catch (Exception ex) {}
      this.animTimer = 0;
      loadFrameTiming();
      return this.currentFrame;
   }
   
   // Each entry packs the frame number in the upper bits and its duration in the low 5 bits.
   private void loadFrameTiming() {
      // Each entry is two bytes, high byte first, so bytes 1 and 67 pack to 323: frame 10 with a
      // duration of 3. Only the low byte is masked, so the high byte is used as a signed value.
      int packed = (this.frameSet.cycles[this.frameIndex][this.cycleCount << 1] << 8) + (this.frameSet.cycles[this.frameIndex][(this.cycleCount << 1) + 1] & 0xFF);
      this.currentFrame = packed >> 5;
      this.frameDuration = packed & 0x1F;
   }
   
   /**
    * Draws the actor at its pixel position and then advances its animation, so the picture drawn
    * is the one chosen before this call.
    */
   public void render(Graphics graphics) {
      if (this.type == 5)
         this.posX = BattleCanvas.baseX + 64 << 8; 
      try {
         // An actor marked to vanish is freed once its animation has ended, and it is not drawn.
         if (this.animFinished && (this.extraFlags & 0x4000) != 0) {
            BattleCanvas.freeEntity(this.entityIndex);
            return;
         } 
         // Both fighters of one type hold the same sheet, so its image is set before each draw. In
         // a mirror match the primary fighter restores the normal image and the secondary draws
         // with mirrorMatchImage.
         if (this.role == 0) {
            if (BattleCanvas.selectedSlot == BattleCanvas.opponentCharacter)
               this.frameSet.image = BattleCanvas.spriteImages[this.type]; 
         } else if (this.role == 1 && BattleCanvas.selectedSlot == BattleCanvas.opponentCharacter) {
            this.frameSet.image = BattleCanvas.mirrorMatchImage;
         } 
         // Type 8 actors are neither drawn nor animated.
         if (this.type != 8) {
            // Fighters get a ground shadow drawn under the sprite.
            if (isPlayerType(this.type))
               drawShadow(); 
            int frame = this.currentFrame;
            // Screens 11, 77 and 78 draw in raw pixel coordinates. All other screens subtract the
            // camera (baseX, baseY) and add offsetY.
            if (BattleCanvas.currentScreen != 11 && BattleCanvas.currentScreen != 78 && BattleCanvas.currentScreen != 77) {
               this.frameSet.drawFrame(this.subFrame, frame, (this.posX >> 8) - BattleCanvas.baseX, (this.posY >> 8) - BattleCanvas.baseY + BattleCanvas.offsetY, this.flipX, this.flipY);
            } else {
               this.frameSet.drawFrame(this.subFrame, frame, this.posX >> 8, this.posY >> 8, this.flipX, this.flipY);
            } 
            // Resets the clip to the full 240-pixel-wide visible area after drawing.
            graphics.setClip(0, 0, 240, ScreenMetrics.visibleHeight);
            // During a cutscene only the two cutscene effect frames advance, so everything else
            // holds still on screen. Otherwise animation waits until the fade has finished.
            if (cutscene) {
               if ((this.type == 6 && this.frameIndex == 8) || (this.type == 6 && this.frameIndex == 11))
                  stepAnimation(); 
            } else if (BattleCanvas.isFadeDone()) {
               stepAnimation();
            }  
         } 
      } catch (Exception ex) {
         ex.printStackTrace();
      } 
   }
   
   // Scripted movement: keys of 8 bytes (time, frame, end marker, x, y, flags) interpolated over time.
   public void runScript() {
      // Moves the actor along its scripted keys. Once any script has ended, scripted movement
      // stops for every actor.
      if (scriptDone)
         return; 
      byte[] keys = BattleCanvas.groupItemData[BattleCanvas.activeGroup][this.scriptIndex];
      // Eight bytes per key; a trailing partial key is not counted.
      int keyCount = keys.length / 8;
      int offset;
      while (true) {
         // Moves the cursor back or forward until groupTick falls on a key time or between this
         // key and the next. Key times are single unsigned bytes.
         offset = this.scriptCursor * 8;
         byte flags = keys[offset + 7];
         // On an exact key time the key fires only when groupTime is a multiple of 3. This is
         // the same 3-ticks-per-unit scale used by the interpolation below.
         if (BattleCanvas.groupTick == (keys[offset + 0] & 0xFF)) {
            if (BattleCanvas.groupTime % 3 == 0) {
               if ((flags & 0x4) != 0) {
                  BattleCanvas.freeEntity(this.entityIndex);
                  BattleCanvas.levelEntryFlags[this.levelId] |= 0x400;
                  return;
               } 
               // Byte 2 is signed. Any value of 0 or more ends all scripts and moves the game to
               // state 16 with resultCode 0, so continuing keys must hold a negative value there.
               if (keys[offset + 2] >= 0) {
                  scriptDone = true;
                  BattleCanvas.setGameState(16);
                  BattleCanvas.resultCode = 0;
                  return;
               } 
               int frame = keys[offset + 1] & 0xFF;
               this.flipX = ((flags & 0x1) == 1);
               startFrame(frame);
            } 
            break;
         } 
         // The search stops when the tick is after the final key time or strictly between the
         // current key and the next.
         if (BattleCanvas.groupTick > (keys[keys.length - 8 + 0] & 0xFF) || BattleCanvas.groupTick > (keys[offset + 0] & 0xFF) && BattleCanvas.groupTick < (keys[offset + 0 + 8] & 0xFF))
            break; 
         // When the tick is before the current key, the cursor steps back. At key 0 the actor
         // stays where it is for this call.
         if (BattleCanvas.groupTick < (keys[offset + 0] & 0xFF)) {
            this.scriptCursor--;
            if (this.scriptCursor < 0) {
               this.scriptCursor = 0;
               return;
            } 
            continue;
         } 
         // When the tick is at or past the next key time, the cursor steps forward and the search
         // looks again.
         if (BattleCanvas.groupTick >= (keys[offset + 0 + 8] & 0xFF))
            this.scriptCursor++; 
      } 
      // The last key has no successor, so the actor keeps its position once the cursor reaches it.
      if (this.scriptCursor < keyCount - 1) {
         short fromX = BattleCanvas.combineShort(keys[offset + 3], keys[offset + 3 + 1]);
         short fromY = BattleCanvas.combineShort(keys[offset + 5], keys[offset + 5 + 1]);
         short toX = BattleCanvas.combineShort(keys[offset + 3 + 8], keys[offset + 3 + 8 + 1]);
         short toY = BattleCanvas.combineShort(keys[offset + 5 + 8], keys[offset + 5 + 8 + 1]);
         // Worked example: keys at times 2 and 4 with x 10 and 40. At groupTime 9 the span is 6
         // ticks and elapsed is 3, so x is 10 + 30 * 3 / 6 = 25, stored as 25 << 8. + binds
         // tighter than <<, so the whole sum is shifted.
         int span = ((keys[offset + 0 + 8] & 0xFF) - (keys[offset + 0] & 0xFF)) * 3;
         int elapsed = BattleCanvas.groupTime - (keys[offset + 0] & 0xFF) * 3;
         this.posX = fromX + (toX - fromX) * elapsed / span << 8;
         this.posY = fromY + (toY - fromY) * elapsed / span << 8;
      } 
   }
   
   /**
    * Per-tick entry point for an occupied slot. A suspended actor (status 0x4000) skips its type
    * logic but still applies its flash tables.
    */
   public void update() {
      if (this.entityIndex == -1)
         return; 
      if ((this.statusFlags & 0x4000) == 0) {
         if (!cutscene) {
            this.stepCounter++;
            this.counter++;
         } 
         updateByType();
      } else if (this.statusFlags == 16386) {
         remove(false);
      } else if (this.statusFlags == 16387) {
         remove(true);
      } 
      applyFlashTables();
   }
   
   /**
    * Reapplies the sheet image and the type setup. The argument is ignored, and type -1 does
    * nothing.
    */
   public void refresh(int value) {
      if (this.type != -1) {
         applyImage();
         enterState();
      } 
   }
   
   public static void doNothing() {}
   
   /**
    * Types at or past bufferSize keep whatever image their sheet already has.
    */
   public void applyImage() {
      if (this.type < BattleCanvas.bufferSize)
         this.frameSet.image = BattleCanvas.spriteImages[this.type]; 
   }
   
   /**
    * Sets role to 2 and clears the action bits before the type-specific setup; becomePrimary and
    * becomeSecondary change the role afterwards.
    */
   private void enterState() {
      this.role = 2;
      clearActionBits();
      switch (this.type) {
         case 0:
         case 1:
         case 2:
            enterFighter();
            break;
         case 3:
         case 4:
            enterProjectile();
            break;
         case 5:
            enterTutorialActor();
            break;
         case 6:
            enterEffect();
            break;
         case 7:
            setFocus();
            break;
         default:
            break;
      } 
   }
   
   /**
    * Fighters, projectiles and the focus actor freeze during a cutscene. Tutorial, effect and type
    * 8 actors keep updating, and an effect is what ends a cutscene.
    */
   private void updateByType() {
      switch (this.type) {
         case 0:
         case 1:
         case 2:
            if (!cutscene)
               updateBrain(); 
            break;
         case 3:
         case 4:
            if (!cutscene)
               updateProjectile(); 
            break;
         case 5:
            updateTutorialActor();
            break;
         case 6:
            updateEffect();
            break;
         case 7:
            if (!cutscene)
               idle(); 
            break;
         case 8:
            updateWait();
            break;
         default:
            break;
      } 
   }
   
   public void enterTutorialActor() {
      this.drawDepth = 11;
   }
   
   public void updateTutorialActor() {
      switch (this.frameIndex) {
         case 17:
            // After frame 17 ends, the actor moves to frame 18 once actions are done. Otherwise it
            // takes the frame in column 2 of scriptTable row actionIndex + selectedSlot *
            // scriptStride.
            if (this.animFinished) {
               if (BattleCanvas.actionsDone) {
                  changeFrame(18, true);
                  break;
               } 
               changeFrame(BattleCanvas.scriptTable[BattleCanvas.actionIndex + BattleCanvas.selectedSlot * BattleCanvas.scriptStride][2], true);
            } 
            break;
         default:
            break;
      } 
   }
   
   /**
    * Starts a round. Both lives and both starting-life slots get baseLife, charges and meters are
    * cleared, guard meters are filled, the background colour is turned off, locks and flags are
    * reset, and the result becomes undecided (-1). statValues must already exist, so initLevel
    * runs first.
    */
   public static void setupBattle() {
      baseLife = Integer.parseInt(BattleCanvas.stringTable[1]);
      statValues[0] = (short)baseLife;
      statValues[1] = (short)baseLife;
      statValues[2] = (short)baseLife;
      statValues[3] = (short)baseLife;
      statValues[4] = 0;
      statValues[5] = 0;
      statValues[6] = 0;
      statValues[7] = 0;
      statValues[8] = (short)roundTime;
      statValues[9] = 10;
      statValues[11] = (short)BattleCanvas.baseX;
      statValues[12] = (short)BattleCanvas.baseY;
      statValues[13] = (short)maxValue;
      statValues[14] = (short)maxValue;
      statValues[19] = -1;
      statValues[20] = -1;
      statValues[21] = -1;
      BattleCanvas.countdown = roundTime;
      BattleCanvas.bgDirty = false;
      needsRefresh = false;
      lockFlags = new boolean[2];
      cutscene = false;
      lockFlags[0] = true;
      lockFlags[1] = true;
      BattleCanvas.endCombo();
      BattleCanvas.flashFlags = new boolean[2];
      BattleCanvas.isFrozen = false;
      BattleCanvas.readyFlags = new boolean[2];
      BattleCanvas.resultCode = -1;
   }
   
   public static void loadStageBonusTable() {
      stageBonusTable = Util.readShortTable(2, typeCount);
   }
   
   public static void initPairBonus() {
      pairBonus = new short[2][4];
      // Row 0 (primary) stays all zero. Row 1 (secondary) takes stageBonusTable[activeSlot] unless
      // flag 16 or 1 is set. Column 0 is added and column 1 subtracted in applyDamage; columns 2
      // and 3 are the regenerate period and amount.
      if (!BattleCanvas.hasFlag(16) && !BattleCanvas.hasFlag(1)) {
         pairBonus[1][0] = stageBonusTable[BattleCanvas.activeSlot][0];
         pairBonus[1][1] = stageBonusTable[BattleCanvas.activeSlot][1];
         pairBonus[1][2] = stageBonusTable[BattleCanvas.activeSlot][2];
         pairBonus[1][3] = stageBonusTable[BattleCanvas.activeSlot][3];
      } 
   }
   
   public static void initLevel() {
      // initPairBonus reads stageBonusTable, so loadLevelData must run first.
      initPairBonus();
      // This is a fresh array, so every entry starts at 0 until setupBattle fills in lives and
      // time.
      statValues = new short[25];
      BattleCanvas.levelCleared = false;
      statValues[10] = 0;
      statValues[15] = 0;
      statValues[16] = 0;
      BattleCanvas.bestCombo = 0;
      BattleCanvas.resetScores();
   }
   
   /**
    * Copies camera, countdown, screen, curtain and cutscene state into statValues. The background
    * colour is written as -1 when bgDirty is false.
    */
   public static void syncStats() {
      statValues[11] = (short)BattleCanvas.baseX;
      statValues[12] = (short)BattleCanvas.baseY;
      statValues[8] = (short)BattleCanvas.countdown;
      statValues[9] = (short)BattleCanvas.currentScreen;
      statValues[23] = (short)BattleCanvas.curtainHeight;
      if (cutscene) {
         statValues[24] = 1;
      } else {
         statValues[24] = 0;
      } 
      if (BattleCanvas.bgDirty) {
         statValues[19] = (short)BattleCanvas.bgRed;
         statValues[20] = (short)BattleCanvas.bgGreen;
         statValues[21] = (short)BattleCanvas.bgBlue;
      } else {
         statValues[19] = -1;
         statValues[20] = -1;
         statValues[21] = -1;
      } 
   }
   
   /**
    * Parses the battle tables from stringTable rows. typeCount comes first because nearly every
    * table is sized by it. Combat blocks start at row 85 and follow one another: with block sizes
    * 10 and 12, type 0 reads rows 85 to 94 and type 1 reads rows 95 to 106. Passive blocks are
    * laid out the same way from row 133.
    */
   public static void loadLevelData() throws Exception {
      typeCount = Integer.parseInt(BattleCanvas.stringTable[0]);
      baseLife = Integer.parseInt(BattleCanvas.stringTable[1]);
      maxCount = Integer.parseInt(BattleCanvas.stringTable[8]);
      maxValue = Integer.parseInt(BattleCanvas.stringTable[9]);
      extraLimit = Integer.parseInt(BattleCanvas.stringTable[10]);
      regenTable = Util.parseShorts(BattleCanvas.stringTable[11]);
      powerTable = Util.parseShorts(BattleCanvas.stringTable[12]);
      threshold = Integer.parseInt(BattleCanvas.stringTable[13]);
      roundTime = Integer.parseInt(BattleCanvas.stringTable[14]) * 12;
      gainAmount = Integer.parseInt(BattleCanvas.stringTable[15]);
      dataCount = Integer.parseInt(BattleCanvas.stringTable[16]);
      hitReward = Integer.parseInt(BattleCanvas.stringTable[17]);
      combatTables = new short[typeCount][][];
      passiveTables = new short[typeCount][][];
      short[][] combatSizes = Util.readShortTable(73, typeCount);
      short[][] passiveSizes = Util.readShortTable(79, typeCount);
      int combatRow = 85;
      for (int i = 0; i < typeCount; i++) {
         combatTables[i] = Util.readShortTable(combatRow, combatSizes[i][0]);
         combatRow += combatSizes[i][0];
      } 
      int passiveRow = 133;
      for (int i = 0; i < typeCount; i++) {
         passiveTables[i] = Util.readShortTable(passiveRow, passiveSizes[i][0]);
         passiveRow += passiveSizes[i][0];
      } 
      frameSequences = Util.readShortTable(61, typeCount);
      pushStrength = Integer.parseInt(BattleCanvas.stringTable[18]);
      waitDuration = Integer.parseInt(BattleCanvas.stringTable[19]);
      passableIds = Util.readShortTable(67, typeCount);
      loadPortals();
      hitEffectTable = Util.readShortTable(165, typeCount);
      frameBonusTable = Util.readShortTable(171, typeCount * 2);
      // Number of fade rows for fadeSteps and fadeColors.
      int comboCount = Integer.parseInt(BattleCanvas.stringTable[32]);
      BattleCanvas.fadeSteps = Util.readShortTable(33, comboCount);
      BattleCanvas.fadeColors = Util.readShortTable(47, comboCount);
      spawnCounts = Util.readShortTable(20, typeCount * 2);
      loadAiTables();
      BattleCanvas.loadScript();
      loadLevelConfig();
      parseImageNames();
      loadImages();
      loadEventTable();
      // Must run before initLevel, which reads stageBonusTable through initPairBonus.
      loadStageBonusTable();
   }
   
   public static void loadEventTable() {
      eventTable = Util.readShortTable(183, typeCount);
   }
   
   /**
    * Spawns an effect at the actor for the first event whose frame and step match this update.
    * Because stepCounter rises between frame changes, an event fires once per run of its frame.
    */
   public void checkEvents() {
      int typeIndex = this.type - 0;
      short[] events = eventTable[typeIndex];
      if (events == null)
         return; 
      for (int i = 0; i < events.length / 3; i++) {
         if (events[i * 3 + 0] == this.frameIndex && this.stepCounter == events[i * 3 + 1]) {
            createActor(6, events[i * 3 + 2], this.posX, this.posY, this.flipX);
            return;
         } 
      } 
   }
   
   /**
    * Splits the comma list in row 415 into fileNames, sized by the count in row 414, so "a,b,c"
    * gives three names. That count must be at least the number of pieces, and the source string is
    * released afterwards.
    */
   public static void parseImageNames() {
      fileNames = new String[Integer.parseInt(BattleCanvas.stringTable[414])];
      String names = BattleCanvas.stringTable[415];
      int start = 0;
      int count = 0;
      int comma;
      while ((comma = names.indexOf(",", start)) != -1) {
         fileNames[count] = names.substring(start, comma);
         start = comma + 1;
         count++;
      } 
      fileNames[count] = names.substring(start, names.length());
      BattleCanvas.stringTable[415] = null;
   }
   
   public static void loadImages() throws Exception {
      thumbnails = new Image[fileNames.length];
      for (int i = 0; i < fileNames.length; i++) {
         String name = fileNames[i];
      } 
      // fileNames is released here, so parseImageNames must run again before a second call.
      fileNames = null;
   }
   
   /**
    * Drops the thumbnail images and imageList and asks the VM to collect garbage.
    */
   public static void unloadImages() {
      for (int i = 0; i < thumbnails.length; i++)
         thumbnails[i] = null; 
      imageList = null;
      System.gc();
   }
   
   /**
    * Rows 418 to 422 hold the idle range, the threat distance and the evade chances, and aiRanges
    * takes two rows per type from row 423. Then each type has six blocks, each a count row
    * followed by count * 3 pattern rows, one third per aiLevel. With typeCount 3, the first count
    * is at row 429; a count of 2 reads rows 430 to 435, and the next block starts at 436.
    */
   public static void loadAiTables() {
      aiIdleRange = Util.parseShorts(BattleCanvas.stringTable[418]);
      threatDistance = Integer.parseInt(BattleCanvas.stringTable[419]);
      aiRanges = Util.readShortTable(423, typeCount * 2);
      aiEvadeChance = new short[3];
      // Rows 420 to 422 hold one value per aiLevel band.
      for (int i = 0; i < 3; i++)
         aiEvadeChance[i] = (short)Integer.parseInt(BattleCanvas.stringTable[420 + i]); 
      int row = 423 + typeCount * 2;
      aiPatterns = new short[typeCount][6][][];
      for (int t = 0; t < typeCount; t++) {
         for (int p = 0; p < 6; p++) {
            int size = Integer.parseInt(BattleCanvas.stringTable[row]) * 3;
            aiPatterns[t][p] = Util.readShortTable(row + 1, size);
            row += size + 1;
         } 
      } 
   }
   
   /**
    * Extra damage for the drawn frame, taken from the type's even row of frameBonusTable. It is 0
    * when no pair matches or the round is frozen. With pairs (12, 5, 14, 8), frame 14 gives 8.
    */
   public int getAttackBonus() {
      if (BattleCanvas.isFrozen)
         return 0; 
      int typeIndex = this.type - 0;
      for (int i = 0; i < frameBonusTable[typeIndex * 2].length; i += 2) {
         if (this.currentFrame == frameBonusTable[typeIndex * 2][i])
            return frameBonusTable[typeIndex * 2][i + 1]; 
      } 
      return 0;
   }
   
   /**
    * Same lookup for a projectile, using the odd row of its owner's type.
    */
   public int getDefenseBonus() {
      if (BattleCanvas.isFrozen)
         return 0; 
      int typeIndex = BattleCanvas.actors[this.ownerSlot].type - 0;
      for (int i = 0; i < frameBonusTable[typeIndex * 2 + 1].length; i += 2) {
         if (this.currentFrame == frameBonusTable[typeIndex * 2 + 1][i])
            return frameBonusTable[typeIndex * 2 + 1][i + 1]; 
      } 
      return 0;
   }
   
   /**
    * Needs centerPoint from computeCenter. A matching (frameIndex, step) entry spawns its own
    * effect plus effect 4; otherwise effect 3 is spawned.
    */
   public void applyAttackTable() {
      int typeIndex = this.type - 0;
      for (int i = 0; i < hitEffectTable[typeIndex].length / 3; i++) {
         short frame = hitEffectTable[typeIndex][i * 3];
         short step = hitEffectTable[typeIndex][i * 3 + 1];
         short effect = hitEffectTable[typeIndex][i * 3 + 2];
         if (this.frameIndex == frame && this.stepCounter == step) {
            createActor(6, effect, centerPoint[0] << 8, centerPoint[1] << 8, this.flipX);
            createActor(6, 4, centerPoint[0] << 8, centerPoint[1] << 8, this.flipX);
            return;
         } 
      } 
      createActor(6, 3, centerPoint[0] << 8, centerPoint[1] << 8, this.flipX);
   }
   
   /**
    * Combat flashes apply once after a landed hit and passive flashes apply on every update. The
    * passive call comes second, so its colour wins when both match.
    */
   public void applyFlashTables() {
      if (isPlayerType(this.type)) {
         if (needsRefresh) {
            applyFlash(combatTables);
            needsRefresh = false;
         } 
         applyFlash(passiveTables);
      } 
   }
   
   /**
    * Each row is [frameIndex, step, red, green, blue, step, red, ...], so a row of length 9 holds
    * two groups. The first step equal to stepCounter sets the background colour and ends the
    * search.
    */
   public void applyFlash(short[][][] tables) {
      int typeIndex = this.type - 0;
      for (int i = 0; i < tables[typeIndex].length; i++) {
         if (tables[typeIndex][i][0] == this.frameIndex)
            for (int j = 0; j < (tables[typeIndex][i].length - 1) / 4; j++) {
               if (this.stepCounter == tables[typeIndex][i][1 + j * 4]) {
                  BattleCanvas.bgDirty = true;
                  BattleCanvas.bgRed = tables[typeIndex][i][2 + j * 4];
                  BattleCanvas.bgGreen = tables[typeIndex][i][3 + j * 4];
                  BattleCanvas.bgBlue = tables[typeIndex][i][4 + j * 4];
                  return;
               } 
            }  
      } 
   }
   
   public static boolean isInWinPose(Actor actor) {
      if (actor.frameIndex == 26)
         return true; 
      return false;
   }
   
   public static boolean isInLosePose(Actor actor) {
      if (actor.frameIndex == 27)
         return true; 
      return false;
   }
   
   public static void stun(Actor actor) {
      // Forces frame 33 without changing the state or the action bits.
      actor.changeFrame(33, true);
   }
   
   /**
    * Starts the fighter type's special move: state 42 from frame 43 for type 0, state 57 from
    * frame 41 for type 1, and state 64 from frame 56 for type 2. Action bits are set before
    * changeFrame so that bit 4 takes effect, and one charge is spent.
    */
   public void beginSkill() {
      switch (this.type) {
         case 0:
            this.state = 42;
            setActionBits(stateActionBits[this.state]);
            changeFrame(43, true);
            consumeItem();
            break;
         case 1:
            this.state = 57;
            setActionBits(stateActionBits[this.state]);
            changeFrame(41, true);
            consumeItem();
            break;
         case 2:
            this.state = 64;
            setActionBits(stateActionBits[this.state]);
            changeFrame(56, true);
            consumeItem();
            break;
         default:
            break;
      } 
   }
   
   /**
    * Fighter defaults: depth 12, no action bits, and a frameSequences run ready to start.
    */
   public void enterFighter() {
      this.drawDepth = 12;
      this.actionBits = 0;
      this.sequenceIndex = 0;
      this.waiting = false;
      this.canRestart = true;
   }
   
   public void becomePrimary() {
      primaryActor = this;
      this.role = 0;
      // Unless flag 1, 8 or 32 is set, taking the role runs initPlayerOne or initPlayerTwo; otherwise
      // only the state is reset.
      if (!BattleCanvas.hasFlag(1) && !BattleCanvas.hasFlag(8) && !BattleCanvas.hasFlag(32)) {
         BattleCanvas.initPlayerOne();
      } else {
         this.state = 0;
      } 
   }
   
   public void becomeSecondary() {
      secondaryActor = this;
      this.role = 1;
      if (!BattleCanvas.hasFlag(1) && !BattleCanvas.hasFlag(8) && !BattleCanvas.hasFlag(32)) {
         BattleCanvas.initPlayerTwo();
      } else {
         this.state = 0;
      } 
      // Also clears the AI plan, which is static and shared.
      clearPendingFlags();
   }
   
   public void setActionBits(int bits) {
      // Replaces the whole set, whereas addActionBits adds to it.
      clearActionBits();
      addActionBits(bits);
   }
   
   public void addActionBits(int bits) {
      this.actionBits |= bits;
   }
   
   public boolean hasActionBit(int bits) {
      if ((this.actionBits & bits) != 0)
         return true; 
      return false;
   }
   
   public void clearActionBit(int bits) {
      this.actionBits &= ~bits;
   }
   
   public void clearActionBits() {
      this.actionBits = 0;
   }
   
   /**
    * Every regenTable[0] frames, the side gains regenTable[1] of charge meter. It also gains its
    * pairBonus amount every pairBonus period when both of those are non-zero. Any actor other than
    * primaryActor uses row 1, and regenTable[0] must not be 0.
    */
   public void regenerate() {
      if (BattleCanvas.frame % regenTable[0] == 0)
         accumulate(regenTable[1]); 
      if (this == primaryActor) {
         if (pairBonus[0][2] != 0 && pairBonus[0][3] != 0 && 
            BattleCanvas.frame % pairBonus[0][2] == 0)
            accumulate(pairBonus[0][3]); 
      } else if (pairBonus[1][2] != 0 && pairBonus[1][3] != 0 && 
         BattleCanvas.frame % pairBonus[1][2] == 0) {
         accumulate(pairBonus[1][3]);
      } 
   }
   
   /**
    * Refills the side's guard meter by powerTable[1] every powerTable[0] frames, capped at
    * maxValue. With maxValue 100, a meter of 95 and an amount of 10, the result is 100.
    */
   public void updateRecovery() {
      if (BattleCanvas.frame % powerTable[0] == 0) {
         int index;
         if (this == primaryActor) {
            index = 13;
         } else {
            index = 14;
         } 
         statValues[index] += powerTable[1];
         if (statValues[index] > maxValue)
            statValues[index] = (short)maxValue; 
      } 
   }
   
   /**
    * Game flag 2 lets every skill through. Otherwise the side needs at least one charge, and an
    * actor that is neither fighter gets false.
    */
   public boolean canAct() {
      if (BattleCanvas.hasFlag(2))
         return true; 
      if (this == primaryActor) {
         if (statValues[4] > 0)
            return true; 
      } else if (this == secondaryActor && statValues[5] > 0) {
         return true;
      } 
      return false;
   }
   
   /**
    * Spends one charge unless flag 1 or 128 is set, signals the side's charge display through
    * flashFlags, and keeps the count at 0 or more.
    */
   public void consumeItem() {
      if (!BattleCanvas.hasFlag(1) && !BattleCanvas.hasFlag(128)) {
         if (this == primaryActor) {
            statValues[4]--;
            BattleCanvas.flashFlags[0] = true;
            if (statValues[4] < 0)
               statValues[4] = 0; 
         } else if (this == secondaryActor) {
            statValues[5]--;
            BattleCanvas.flashFlags[1] = true;
            if (statValues[5] < 0)
               statValues[5] = 0; 
         } 
         return;
      } 
   }
   
   /**
    * Fills the side's charge meter. Reaching threshold grants a charge when the side is below
    * maxCount, then empties the meter and drops any excess. With threshold 100, a meter of 90 and
    * an amount of 15, the meter reaches 105, a charge is added and the meter goes back to 0. At
    * maxCount the meter stops growing.
    */
   public void accumulate(int amount) {
      if (this == primaryActor) {
         if (statValues[6] < threshold && statValues[4] < maxCount)
            statValues[6] += amount; 
         if (statValues[6] >= threshold) {
            if (statValues[4] < maxCount) {
               statValues[4]++;
               BattleCanvas.flashFlags[0] = true;
            } 
            statValues[6] = 0;
         } 
      } else {
         if (statValues[7] < threshold && statValues[5] < maxCount)
            statValues[7] += amount; 
         if (statValues[7] >= threshold) {
            if (statValues[5] < maxCount) {
               statValues[5]++;
               BattleCanvas.flashFlags[1] = true;
            } 
            statValues[7] = 0;
         } 
      } 
   }
   
   public void rewardBoth(Actor other) {
      // This is called on the side that was hit: it gains gainAmount and the attacker gains
      // hitReward. A child's reward goes to its owner.
      accumulate(gainAmount);
      (isPlayerType(other.type) ? other : BattleCanvas.actors[other.ownerSlot]).accumulate(hitReward);
   }
   
   /**
    * Per-update fighter logic. End-of-round poses are handled first, then the walk-back in state
    * 39. The rest runs only on screen 10: meters, AI input, the state switch, the frameSequences
    * run, hit testing, movement, collision, facing and events.
    */
   public void updateBrain() {
      Actor opponent;
      if (this == primaryActor) {
         // Result 3 plays the primary's win pose (frame 26) and result 4 its lose pose (frame 27),
         // each held at the end by extraFlags bit 0x10. When the pose finishes, both sides are
         // marked ready.
         if (BattleCanvas.isFrozen && BattleCanvas.resultCode == 3) {
            if (this.state == 0) {
               this.state = 26;
               setActionBits(stateActionBits[primaryActor.state]);
               changeFrame(26, true);
               this.extraFlags |= 0x10;
            } 
            if (this.animFinished && this.state == 26) {
               BattleCanvas.readyFlags[0] = true;
               BattleCanvas.readyFlags[1] = true;
               return;
            } 
         } else if (BattleCanvas.isFrozen && BattleCanvas.resultCode == 4) {
            if (this.state == 0) {
               this.state = 27;
               setActionBits(stateActionBits[this.state]);
               changeFrame(27, true);
               this.extraFlags |= 0x10;
            } 
            if (this.animFinished && this.state == 27) {
               BattleCanvas.readyFlags[0] = true;
               BattleCanvas.readyFlags[1] = true;
               return;
            } 
         } 
         // After a knockout, result 0 means the primary won and result 1 the secondary, as set by
         // defeatTarget. A winner in state 26 is marked ready. The winner's win pose starts once
         // the loser has finished falling into state 23, the winner is idle and no fade is
         // running; if both are idle, it starts at once along with the loser's lose pose. Result 2
         // marks a fighter ready once its lose pose ends.
         if (BattleCanvas.isFrozen && BattleCanvas.currentScreen == 10) {
            if (BattleCanvas.resultCode == 0) {
               if (this.state == 26)
                  BattleCanvas.readyFlags[0] = true; 
            } else if (BattleCanvas.resultCode == 1) {
               if (this.state == 23 && this.animFinished && 
                  secondaryActor.state == 0 && 
                  !BattleCanvas.fadeActive) {
                  BattleCanvas.readyFlags[0] = true;
                  secondaryActor.state = 26;
                  secondaryActor.setActionBits(stateActionBits[secondaryActor.state]);
                  secondaryActor.changeFrame(26, true);
                  secondaryActor.extraFlags |= 0x10;
               } else if (secondaryActor.state == 0 && this.state == 0) {
                  BattleCanvas.readyFlags[0] = true;
                  secondaryActor.state = 26;
                  secondaryActor.setActionBits(stateActionBits[secondaryActor.state]);
                  secondaryActor.changeFrame(26, true);
                  secondaryActor.extraFlags |= 0x10;
                  this.state = 27;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(27, true);
               } 
            } else if (BattleCanvas.resultCode == 2 && 
               this.state == 27 && this.animFinished) {
               BattleCanvas.readyFlags[0] = true;
            } 
         } 
         opponent = secondaryActor;
         // State 39 walks the actor back. Type 0 stops at leftStartX and turns; types 1 and 2 stop
         // when their non-idle animation ends. Only velocity is applied, without the collision and
         // camera steps below.
         if (this.state == 39) {
            switch (this.type) {
               case 0:
                  if (this.posX < BattleCanvas.leftStartX << 8) {
                     this.posX = BattleCanvas.leftStartX << 8;
                     this.state = 0;
                     setActionBits(stateActionBits[this.state]);
                     this.flipX = !this.flipX;
                     primaryActor.changeFrame(0, true);
                     BattleCanvas.curtainFlags[0] = true;
                  } 
                  break;
               case 1:
                  if (this.animFinished && this.frameIndex != 0) {
                     primaryActor.changeFrame(0, true);
                     BattleCanvas.curtainFlags[0] = true;
                     this.state = 0;
                     setActionBits(stateActionBits[this.state]);
                  } 
                  break;
               case 2:
                  if (this.animFinished && this.frameIndex != 0) {
                     primaryActor.changeFrame(0, true);
                     BattleCanvas.curtainFlags[0] = true;
                     this.state = 0;
                     setActionBits(stateActionBits[this.state]);
                  } 
                  break;
               default:
                  break;
            } 
            this.posX += this.velX;
            this.posY += this.velY;
            return;
         } 
      } else {
         // Mirror of the primary's knockout handling with the sides swapped.
         if (BattleCanvas.isFrozen && BattleCanvas.currentScreen == 10) {
            if (BattleCanvas.resultCode == 1) {
               if (this.state == 26)
                  BattleCanvas.readyFlags[1] = true; 
            } else if (BattleCanvas.resultCode == 0) {
               if (this.state == 23 && this.animFinished && 
                  primaryActor.state == 0 && 
                  !BattleCanvas.fadeActive) {
                  BattleCanvas.readyFlags[1] = true;
                  primaryActor.state = 26;
                  primaryActor.setActionBits(stateActionBits[primaryActor.state]);
                  primaryActor.changeFrame(26, true);
                  primaryActor.extraFlags |= 0x10;
               } else if (primaryActor.state == 0 && this.state == 0) {
                  BattleCanvas.readyFlags[1] = true;
                  primaryActor.state = 26;
                  primaryActor.setActionBits(stateActionBits[primaryActor.state]);
                  primaryActor.changeFrame(26, true);
                  primaryActor.extraFlags |= 0x10;
                  this.state = 27;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(27, true);
               } 
            } else if (BattleCanvas.resultCode == 2 && 
               this.state == 27 && this.animFinished) {
               BattleCanvas.readyFlags[1] = true;
            } 
         } 
         opponent = primaryActor;
         // Mirror of the primary branch, bounded by rightStartX.
         if (this.state == 39) {
            switch (this.type) {
               case 0:
                  if (this.posX > BattleCanvas.rightStartX << 8) {
                     this.posX = BattleCanvas.rightStartX << 8;
                     this.state = 0;
                     setActionBits(stateActionBits[this.state]);
                     this.flipX = !this.flipX;
                     secondaryActor.changeFrame(0, true);
                     BattleCanvas.curtainFlags[1] = true;
                  } 
                  break;
               case 1:
                  if (this.animFinished && this.frameIndex != 0) {
                     secondaryActor.changeFrame(0, true);
                     BattleCanvas.curtainFlags[1] = true;
                     this.state = 0;
                     setActionBits(stateActionBits[this.state]);
                  } 
                  break;
               case 2:
                  if (this.animFinished && this.frameIndex != 0) {
                     secondaryActor.changeFrame(0, true);
                     BattleCanvas.curtainFlags[1] = true;
                     this.state = 0;
                     setActionBits(stateActionBits[this.state]);
                  } 
                  break;
               default:
                  break;
            } 
            this.posX += this.velX;
            this.posY += this.velY;
            return;
         } 
      } 
      // Everything below runs only in battle.
      if (BattleCanvas.currentScreen != 10)
         return; 
      regenerate();
      updateRecovery();
      // The AI writes its keys before the state switch reads them.
      if (!BattleCanvas.hasFlag(1))
         updateAiInput(); 
      // Counts down the combo window opened by state 28.
      if (this.waiting) {
         this.tickCount++;
         if (this.tickCount >= waitDuration)
            this.waiting = false; 
      } 
      // Each case reads this update's keys and picks the next state, normally setting its action
      // bits before changing frame.
      switch (this.state) {
         case 0:
         case 13:
         case 36:
            // Result 2 puts an idle fighter into the lose pose, and the input checks below still
            // run during this update.
            if (BattleCanvas.resultCode == 2) {
               this.state = 27;
               setActionBits(stateActionBits[this.state]);
               changeFrame(27, true);
            } 
            // A double tap of a direction uses up the update without a move.
            if (BattleCanvas.isDoubleTappedInScene(this, 8) || BattleCanvas.isDoubleTappedInScene(this, 1024) || BattleCanvas.isDoubleTappedInScene(this, 4) || BattleCanvas.isDoubleTappedInScene(this, 256))
               break; 
            // Key 4 or 256 with flipX false, or key 8 or 1024 with flipX true, gives state 2
            // (frame 2). It gives the guarding state 13 (frame 9, bit 16) instead when shouldFlee
            // sees a threat. The same keys with the opposite facing give state 1 (frame 1).
            if (BattleCanvas.isPressedInScene(this, 4) || BattleCanvas.isDownInScene(this, 4) || BattleCanvas.isPressedInScene(this, 256) || BattleCanvas.isDownInScene(this, 256)) {
               if (!this.flipX) {
                  if (shouldFlee(opponent)) {
                     this.state = 13;
                     setActionBits(stateActionBits[this.state]);
                     changeFrame(9, false);
                     break;
                  } 
                  this.state = 2;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(2, true);
                  break;
               } 
               this.state = 1;
               setActionBits(stateActionBits[this.state]);
               changeFrame(1, true);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 8) || BattleCanvas.isDownInScene(this, 8) || BattleCanvas.isPressedInScene(this, 1024) || BattleCanvas.isDownInScene(this, 1024)) {
               if (this.flipX) {
                  if (shouldFlee(opponent)) {
                     this.state = 13;
                     setActionBits(stateActionBits[this.state]);
                     changeFrame(9, false);
                     break;
                  } 
                  this.state = 2;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(2, true);
                  break;
               } 
               this.state = 1;
               setActionBits(stateActionBits[this.state]);
               changeFrame(1, true);
               break;
            } 
            // Keys 1 and 64 start the straight jump, state 3.
            if (BattleCanvas.isPressedInScene(this, 1) || BattleCanvas.isPressedInScene(this, 64) || BattleCanvas.isDownInScene(this, 1) || BattleCanvas.isDownInScene(this, 64)) {
               this.state = 3;
               setActionBits(stateActionBits[this.state]);
               changeFrame(3, true);
               break;
            } 
            // Keys 128 and 32 start the angled jumps, states 4 and 5, chosen by facing; both use
            // jump-start frame 3.
            if (BattleCanvas.isPressedInScene(this, 128) || BattleCanvas.isDownInScene(this, 128)) {
               if (this.flipX) {
                  this.state = 5;
               } else {
                  this.state = 4;
               } 
               setActionBits(stateActionBits[this.state]);
               changeFrame(3, true);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 32) || BattleCanvas.isDownInScene(this, 32)) {
               if (!this.flipX) {
                  this.state = 5;
               } else {
                  this.state = 4;
               } 
               setActionBits(stateActionBits[this.state]);
               changeFrame(3, true);
               break;
            } 
            // Attack. Outside the combo window it starts at frame 28; inside the window it
            // continues from lastFrameIndex + 1, and after frame 31 the frame is left as it is.
            // Here the state is set after the frame, so changeFrame still sees the old bits.
            if (BattleCanvas.isPressedInScene(this, 512) || BattleCanvas.isPressedInScene(this, 1048576)) {
               if (!this.waiting) {
                  changeFrame(28, true);
               } else if (this.lastFrameIndex != 31) {
                  changeFrame(this.lastFrameIndex + 1, true);
               } 
               this.state = 28;
               setActionBits(stateActionBits[this.state]);
               break;
            } 
            // Keys 2048 and 8192 end input handling for this update without a move.
            if (BattleCanvas.isPressedInScene(this, 2048) || BattleCanvas.isPressedInScene(this, 8192))
               break; 
            // Key 16384 starts the type's special move when a charge is available.
            if (BattleCanvas.isPressedInScene(this, 16384)) {
               if (!canAct())
                  break; 
               beginSkill();
               break;
            } 
            // Keys 16 and 32768 are read but start nothing.
            if (BattleCanvas.isPressedInScene(this, 16)) {
               if (!canAct()) {}
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 32768)) {
               if (!canAct()) {}
               break;
            } 
            // With no input, guarding (13) and getting up (36) fall back to idle, and idle stays
            // as it is.
            if (this.state != 13 && this.state != 36)
               break; 
            this.state = 0;
            setActionBits(stateActionBits[this.state]);
            changeFrame(0, false);
            break;
         // Walking. Here jumps and attacks are checked before directions, and with nothing held
         // the fighter returns to idle. Walk frames are changed without force so the walk cycle
         // keeps running.
         case 1:
            if (BattleCanvas.isPressedInScene(this, 1) || BattleCanvas.isPressedInScene(this, 64)) {
               this.state = 3;
               setActionBits(stateActionBits[this.state]);
               changeFrame(3, true);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 128)) {
               if (this.flipX) {
                  this.state = 5;
               } else {
                  this.state = 4;
               } 
               setActionBits(stateActionBits[this.state]);
               changeFrame(3, true);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 32)) {
               if (!this.flipX) {
                  this.state = 5;
               } else {
                  this.state = 4;
               } 
               setActionBits(stateActionBits[this.state]);
               changeFrame(3, true);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 512) || BattleCanvas.isPressedInScene(this, 1048576)) {
               if (!this.waiting) {
                  changeFrame(28, true);
               } else if (this.lastFrameIndex != 31) {
                  changeFrame(this.lastFrameIndex + 1, true);
               } 
               this.state = 28;
               setActionBits(stateActionBits[this.state]);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 2048) || BattleCanvas.isPressedInScene(this, 8192))
               break; 
            if (BattleCanvas.isPressedInScene(this, 16384)) {
               if (!canAct())
                  break; 
               beginSkill();
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 16)) {
               if (!canAct()) {}
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 32768)) {
               if (!canAct()) {}
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 4) || BattleCanvas.isDownInScene(this, 4) || BattleCanvas.isPressedInScene(this, 256) || BattleCanvas.isDownInScene(this, 256)) {
               if (!this.flipX) {
                  if (shouldFlee(opponent)) {
                     this.state = 13;
                     setActionBits(stateActionBits[this.state]);
                     changeFrame(9, false);
                     break;
                  } 
                  this.state = 2;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(2, false);
                  break;
               } 
               this.state = 1;
               setActionBits(stateActionBits[this.state]);
               changeFrame(1, false);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 8) || BattleCanvas.isDownInScene(this, 8) || BattleCanvas.isPressedInScene(this, 1024) || BattleCanvas.isDownInScene(this, 1024)) {
               if (this.flipX) {
                  if (shouldFlee(opponent)) {
                     this.state = 13;
                     setActionBits(stateActionBits[this.state]);
                     changeFrame(9, false);
                     break;
                  } 
                  this.state = 2;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(2, false);
                  break;
               } 
               this.state = 1;
               setActionBits(stateActionBits[this.state]);
               changeFrame(1, false);
               break;
            } 
            this.state = 0;
            setActionBits(stateActionBits[this.state]);
            changeFrame(0, true);
            break;
         // Same handling as state 1, for the other walk.
         case 2:
            if (BattleCanvas.isPressedInScene(this, 1) || BattleCanvas.isPressedInScene(this, 64)) {
               this.state = 3;
               setActionBits(stateActionBits[this.state]);
               changeFrame(3, true);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 128)) {
               if (this.flipX) {
                  this.state = 5;
               } else {
                  this.state = 4;
               } 
               setActionBits(stateActionBits[this.state]);
               changeFrame(3, true);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 32)) {
               if (!this.flipX) {
                  this.state = 5;
               } else {
                  this.state = 4;
               } 
               setActionBits(stateActionBits[this.state]);
               changeFrame(3, true);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 512) || BattleCanvas.isPressedInScene(this, 1048576)) {
               if (!this.waiting) {
                  changeFrame(28, true);
               } else if (this.lastFrameIndex != 31) {
                  changeFrame(this.lastFrameIndex + 1, true);
               } 
               this.state = 28;
               setActionBits(stateActionBits[this.state]);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 2048) || BattleCanvas.isPressedInScene(this, 8192))
               break; 
            if (BattleCanvas.isPressedInScene(this, 16384)) {
               if (!canAct())
                  break; 
               beginSkill();
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 16)) {
               if (!canAct()) {}
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 32768)) {
               if (!canAct()) {}
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 4) || BattleCanvas.isDownInScene(this, 4) || BattleCanvas.isPressedInScene(this, 256) || BattleCanvas.isDownInScene(this, 256)) {
               if (!this.flipX) {
                  if (shouldFlee(opponent)) {
                     this.state = 13;
                     setActionBits(stateActionBits[this.state]);
                     changeFrame(9, false);
                     break;
                  } 
                  this.state = 2;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(2, false);
                  break;
               } 
               this.state = 1;
               setActionBits(stateActionBits[this.state]);
               changeFrame(1, false);
               break;
            } 
            if (BattleCanvas.isPressedInScene(this, 8) || BattleCanvas.isDownInScene(this, 8) || BattleCanvas.isPressedInScene(this, 1024) || BattleCanvas.isDownInScene(this, 1024)) {
               if (this.flipX) {
                  if (shouldFlee(opponent)) {
                     this.state = 13;
                     setActionBits(stateActionBits[this.state]);
                     changeFrame(9, false);
                     break;
                  } 
                  this.state = 2;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(2, false);
                  break;
               } 
               this.state = 1;
               setActionBits(stateActionBits[this.state]);
               changeFrame(1, false);
               break;
            } 
            this.state = 0;
            setActionBits(stateActionBits[this.state]);
            changeFrame(0, true);
            break;
         // Jump starts (states 3 to 5) take off when their frame ends: the fighter enters state 6
         // with bit 64 and spawns effect 10, which faces the other way for state 5.
         case 3:
            if (this.animFinished) {
               this.state = 6;
               addActionBits(64);
               changeFrame(4, true);
               createActor(6, 10, this.posX, this.posY, this.flipX);
            } 
            break;
         case 4:
            if (this.animFinished) {
               this.state = 6;
               addActionBits(64);
               changeFrame(4, true);
               createActor(6, 10, this.posX, this.posY, this.flipX);
            } 
            break;
         case 5:
            if (this.animFinished) {
               this.state = 6;
               addActionBits(64);
               changeFrame(4, true);
               createActor(6, 10, this.posX, this.posY, !this.flipX);
            } 
            break;
         // Frames 4 to 7 follow one another in states 6 to 9. State 9 lands when posY reaches the
         // ground line, and the clamp further down makes that an exact match.
         case 6:
            if (this.animFinished) {
               this.state = 7;
               changeFrame(5, true);
            } 
            break;
         case 7:
            if (this.animFinished) {
               this.state = 8;
               changeFrame(6, true);
            } 
            break;
         case 8:
            if (this.animFinished) {
               this.state = 9;
               changeFrame(7, true);
            } 
            break;
         case 9:
            if (this.posY == 27648) {
               this.state = 10;
               clearActionBit(64);
               changeFrame(8, true);
            } 
            break;
         // Landing frame 8, then idle with effect 9.
         case 10:
            if (this.animFinished) {
               this.state = 0;
               setActionBits(stateActionBits[this.state]);
               changeFrame(0, true);
               createActor(6, 9, this.posX, this.posY, this.flipX);
            } 
            break;
         // State 12 continues into state 32 with frame 58.
         case 12:
            if (this.animFinished) {
               this.state = 32;
               changeFrame(58, true);
            } 
            break;
         // State 14 goes to state 15 (frame 11), which lands into state 10.
         case 14:
            if (this.animFinished) {
               this.state = 15;
               setActionBits(stateActionBits[this.state]);
               changeFrame(11, true);
            } 
            break;
         case 15:
            if (this.posY == 27648) {
               this.state = 10;
               setActionBits(stateActionBits[this.state]);
               changeFrame(8, true);
            } 
            break;
         // States 16 and 17 can be cancelled into an attack, and they return to idle when their
         // frame ends.
         case 16:
         case 17:
            if (BattleCanvas.isPressedInScene(this, 512) || BattleCanvas.isPressedInScene(this, 1048576)) {
               if (!this.waiting) {
                  changeFrame(28, true);
               } else if (this.lastFrameIndex != 31) {
                  changeFrame(this.lastFrameIndex + 1, true);
               } 
               this.state = 28;
               setActionBits(stateActionBits[this.state]);
            } 
            if (this.animFinished) {
               this.state = 0;
               setActionBits(stateActionBits[this.state]);
               changeFrame(0, true);
            } 
            break;
         // Knockdown chain: 18 (frame 17), then 35 (frame 18), then 37 (frame 20), then 19 while
         // falling (frame 19), and finally landing into 20 (frame 21) with effect 9.
         case 18:
            if (this.animFinished) {
               this.state = 35;
               setActionBits(stateActionBits[this.state]);
               changeFrame(18, true);
            } 
            break;
         case 19:
            if (this.posY == 27648) {
               this.state = 20;
               setActionBits(stateActionBits[this.state]);
               changeFrame(21, true);
               createActor(6, 9, this.posX, this.posY, this.flipX);
            } 
            break;
         case 20:
            if (this.animFinished) {
               int slot;
               if (this == primaryActor) {
                  slot = 0;
               } else {
                  slot = 1;
               } 
               // A knocked-down actor with no life in a frozen round stays down (state 23).
               // Otherwise it gets up and endCombo is called.
               if (BattleCanvas.isFrozen && statValues[slot] <= 0) {
                  this.state = 23;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(22, true);
                  break;
               } 
               this.state = 36;
               setActionBits(stateActionBits[this.state]);
               changeFrame(23, true);
               BattleCanvas.endCombo();
            } 
            break;
         // Hit reactions from takeHit end in idle and close the combo count.
         case 21:
         case 22:
            if (this.animFinished) {
               this.state = 0;
               setActionBits(stateActionBits[this.state]);
               changeFrame(0, true);
               BattleCanvas.endCombo();
            } 
            break;
         // Stays in this state while key 512 is held, unless 1048576 is pressed.
         case 24:
            if (BattleCanvas.isDownInScene(this, 512) && !BattleCanvas.isPressedInScene(this, 1048576))
               break; 
            this.state = 0;
            setActionBits(stateActionBits[this.state]);
            changeFrame(0, true);
            break;
         // When an attack frame ends after landing a hit (bit 1024), the combo window opens,
         // except after frame 31, and directions are handled as in idle. Otherwise the fighter
         // returns to idle and the window closes.
         case 28:
            if (this.animFinished) {
               if (hasActionBit(1024)) {
                  this.tickCount = 0;
                  if (this.frameIndex == 31) {
                     this.waiting = false;
                  } else {
                     this.waiting = true;
                  } 
                  this.lastFrameIndex = this.frameIndex;
                  if (BattleCanvas.isPressedInScene(this, 4) || BattleCanvas.isDownInScene(this, 4) || BattleCanvas.isPressedInScene(this, 256) || BattleCanvas.isDownInScene(this, 256)) {
                     if (!this.flipX) {
                        if (shouldFlee(opponent)) {
                           this.state = 13;
                           setActionBits(stateActionBits[this.state]);
                           changeFrame(9, false);
                           break;
                        } 
                        this.state = 2;
                        setActionBits(stateActionBits[this.state]);
                        changeFrame(2, true);
                        break;
                     } 
                     this.state = 1;
                     setActionBits(stateActionBits[this.state]);
                     changeFrame(1, true);
                     break;
                  } 
                  if (BattleCanvas.isPressedInScene(this, 8) || BattleCanvas.isDownInScene(this, 8) || BattleCanvas.isPressedInScene(this, 1024) || BattleCanvas.isDownInScene(this, 1024)) {
                     if (this.flipX) {
                        if (shouldFlee(opponent)) {
                           this.state = 13;
                           setActionBits(stateActionBits[this.state]);
                           changeFrame(9, false);
                           break;
                        } 
                        this.state = 2;
                        setActionBits(stateActionBits[this.state]);
                        changeFrame(2, true);
                        break;
                     } 
                     this.state = 1;
                     setActionBits(stateActionBits[this.state]);
                     changeFrame(1, true);
                     break;
                  } 
                  this.state = 0;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(0, true);
                  break;
               } 
               this.state = 0;
               setActionBits(stateActionBits[this.state]);
               changeFrame(0, true);
               this.waiting = false;
            } 
            break;
         // State 31 falls and lands like state 9.
         case 31:
            if (this.posY == 27648) {
               this.state = 10;
               clearActionBit(64);
               changeFrame(8, true);
            } 
            break;
         // After state 32, type 0 goes to frame 57 and type 2 to frame 64, both falling in state
         // 31; other types stay where they are.
         case 32:
            if (this.animFinished)
               switch (this.type) {
                  case 0:
                     this.state = 31;
                     changeFrame(57, true);
                     break;
                  case 2:
                     this.state = 31;
                     changeFrame(64, true);
                     break;
                  default:
                     break;
               }  
            break;
         case 33:
            if (this.animFinished) {
               this.state = 0;
               setActionBits(stateActionBits[this.state]);
               changeFrame(0, true);
            } 
            break;
         case 34:
            if (this.animFinished) {
               this.state = 0;
               setActionBits(stateActionBits[this.state]);
               changeFrame(0, true);
            } 
            break;
         case 35:
            if (this.animFinished) {
               this.state = 37;
               setActionBits(stateActionBits[this.state]);
               changeFrame(20, true);
            } 
            break;
         case 37:
            if (this.animFinished) {
               this.state = 19;
               setActionBits(stateActionBits[this.state]);
               changeFrame(19, true);
            } 
            break;
         // Frame 35 spawns a type 3 projectile at its attack box's top-left on every update in
         // which that frame has a non-empty attack box.
         case 40:
            switch (this.frameIndex) {
               case 35:
                  if (this.animFinished) {
                     this.state = 0;
                     setActionBits(stateActionBits[this.state]);
                     changeFrame(0, true);
                  } 
                  getBox(1, scratchRect);
                  if (scratchRect[0] != scratchRect[2])
                     spawnChild(this, 3, 0); 
                  break;
               default:
                  break;
            } 
            break;
         // Type 0's special runs frames 43 to 45 in turn, then falls if airborne or goes idle.
         // Each finished frame clears bit 4096, so the later frames can hit. On frame 43
         // startCutscene is tried every update; the animFinished it sets makes the move continue
         // once the cutscene ends.
         case 42:
            if (this.animFinished) {
               clearActionBit(4096);
               if (this.frameIndex < 45) {
                  changeFrame(this.frameIndex + 1, true);
               } else if (hasActionBit(64)) {
                  this.state = 8;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(6, true);
               } else {
                  this.state = 0;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(0, true);
               } 
            } 
            if (this.frameIndex == 43)
               startCutscene(); 
            break;
         // State 55 runs frames up to 38, then places the fighter on the ground line and goes
         // idle.
         case 55:
            if (this.animFinished) {
               if (this.frameIndex < 38) {
                  changeFrame(this.frameIndex + 1, true);
                  break;
               } 
               if (this.posY < 27648)
                  this.posY = 27648; 
               this.state = 0;
               setActionBits(stateActionBits[this.state]);
               changeFrame(0, true);
            } 
            break;
         // Type 1's special runs frames 41 to 45, with a cutscene tried from frame 41.
         case 57:
            if (this.animFinished) {
               clearActionBit(4096);
               if (this.frameIndex < 45) {
                  changeFrame(this.frameIndex + 1, true);
                  break;
               } 
               this.state = 0;
               setActionBits(stateActionBits[this.state]);
               changeFrame(0, true);
               break;
            } 
            if (this.frameIndex == 41)
               startCutscene(); 
            break;
         // State 59 runs frames up to 57, with a cutscene tried from frame 51.
         case 59:
            if (this.animFinished) {
               clearActionBit(4096);
               if (this.frameIndex < 57) {
                  changeFrame(this.frameIndex + 1, true);
                  break;
               } 
               this.state = 0;
               setActionBits(stateActionBits[this.state]);
               changeFrame(0, true);
               break;
            } 
            if (this.frameIndex == 51)
               startCutscene(); 
            break;
         // State 60 runs frames up to 37. On frame 36 it sets bit 4096 and spawns a type 4
         // projectile (frame 8) on each update with a non-empty attack box.
         case 60:
            if (this.animFinished)
               if (this.frameIndex < 37) {
                  changeFrame(this.frameIndex + 1, true);
               } else {
                  this.state = 0;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(0, true);
               }  
            if (this.frameIndex == 36) {
               addActionBits(4096);
               getBox(1, scratchRect);
               if (scratchRect[0] != scratchRect[2])
                  spawnChild(this, 4, 8); 
            } 
            break;
         // Type 2's special runs frames 56 to 63. Frame 56 tries the cutscene, and later frames
         // spawn a type 4 projectile (frame 7) on each update with a non-empty attack box.
         case 64:
            if (this.animFinished)
               if (this.frameIndex < 63) {
                  changeFrame(this.frameIndex + 1, true);
               } else {
                  this.state = 0;
                  setActionBits(stateActionBits[this.state]);
                  changeFrame(0, true);
               }  
            if (this.frameIndex == 56) {
               startCutscene();
               break;
            } 
            getBox(1, scratchRect);
            if (scratchRect[0] != scratchRect[2])
               spawnChild(this, 4, 7); 
            break;
         default:
            break;
      } 
      // In states 6 to 9 or 31, airborne and without bit 262144, the attack key starts the
      // frameSequences run once per jump. canRestart stays false until landing, and bit 32768
      // blocks a second run until setActionBits clears it.
      if (hasActionBit(64) && 
         !hasActionBit(262144) && (this.state == 6 || this.state == 7 || this.state == 8 || this.state == 9 || this.state == 31))
         if (!BattleCanvas.isPressedInScene(this, 512) && !BattleCanvas.isPressedInScene(this, 1048576) || !this.canRestart) {
            if (BattleCanvas.isPressedInScene(this, 2048) && this.canRestart || BattleCanvas.isPressedInScene(this, 16384)) {}
         } else if (!hasActionBit(32768)) {
            addActionBits(16384);
            addActionBits(8);
            this.canRestart = false;
            this.sequenceIndex = 0;
            this.lastFrameIndex = this.frameIndex;
            this.frameIndex = 34;
         }  
      // The run replaces currentFrame with one entry per update. frameIndex was set directly
      // rather than through changeFrame, so timing and motion stay those of the previous animation
      // until the run hands frameIndex back.
      if (hasActionBit(16384)) {
         this.currentFrame = frameSequences[getTypeIndex()][this.sequenceIndex];
         this.sequenceIndex++;
         if (this.sequenceIndex >= (frameSequences[getTypeIndex()]).length) {
            this.frameIndex = this.lastFrameIndex;
            this.sequenceIndex = 0;
            addActionBits(32768);
            clearActionBit(16384);
         } 
      } 
      // Versus mode only (flags 8 and 32 are the training modes). When this fighter's attack box
      // meets the opponent's body, an opponent with bit 256 is skipped and one with bit 128 only
      // shows a spark. A guarding opponent (bit 16) takes a guarded hit; otherwise the hit spark,
      // the launch check and takeHit follow.
      if (!BattleCanvas.hasFlag(8) && !BattleCanvas.hasFlag(32)) {
         opponent.getBox(0, scratchRect);
         // overlapsAttackBox leaves this fighter's attack box in scratchRect2, which computeCenter
         // and takeHit then read.
         if (overlapsAttackBox(scratchRect) && 
            !hasActionBit(4096)) {
            computeCenter(scratchRect2, scratchRect);
            if (!opponent.hasActionBit(256)) {
               if (opponent.hasActionBit(128)) {
                  createActor(6, 5, centerPoint[0] << 8, centerPoint[1] << 8, this.flipX);
               } else if (opponent.hasActionBit(16)) {
                  opponent.takeHit(this, scratchRect2, scratchRect);
               } else if (!opponent.hasActionBit(64)) {
                  applyAttackTable();
                  for (int i = 0; i < passableIds[this.type].length; i++) {
                     if (passableIds[this.type][i] == this.frameIndex) {
                        opponent.addActionBits(64);
                        break;
                     } 
                  } 
                  opponent.takeHit(this, scratchRect2, scratchRect);
                  needsRefresh = true;
               } else {
                  applyAttackTable();
                  opponent.takeHit(this, scratchRect2, scratchRect);
                  needsRefresh = true;
               } 
               // Records the hit for the combo window.
               if (this.state == 28)
                  addActionBits(1024); 
               // The attacker, not the target, slides back.
               pushBack(this);
            } 
         } 
         // A guarding fighter moves horizontally only while the opponent's attack box touches its
         // body, and the camera follows only then.
         int followCamera = 1;
         if (!hasActionBit(1)) {
            if (hasActionBit(16)) {
               getBox(0, scratchRect);
               if (opponent.overlapsAttackBox(scratchRect)) {
                  this.posX += this.velX;
               } else {
                  followCamera = 0;
               } 
            } else {
               this.posX += this.velX;
            } 
         } 
         if (!hasActionBit(2))
            this.posY += this.velY; 
         // Velocity changes after position, so with velY -1024 and accelY 128 the fighter rises 4
         // pixels this update and velY becomes -896.
         this.velX += this.accelX;
         this.velY += this.accelY;
         // Being above the ground line means airborne. Landing clears bit 64, except in state 19,
         // whose landing the state switch handles.
         if (this.posY < 27648) {
            addActionBits(64);
         } else if (this.state != 19) {
            clearActionBit(64);
            this.canRestart = true;
         } 
         if (this.posY > 27648)
            this.posY = 27648; 
         if (followCamera != 0)
            scrollCamera(opponent); 
      } else {
         // Training modes have no automatic facing, so state 2 and state 17 turn the fighter round
         // into states 1 and 16. Velocity changes only on axes that are not frozen.
         if (this.state == 2) {
            this.flipX = !this.flipX;
            this.state = 1;
            setActionBits(stateActionBits[this.state]);
            changeFrame(1, true);
         } else if (this.state == 17) {
            this.flipX = !this.flipX;
            this.state = 16;
            setActionBits(stateActionBits[this.state]);
            changeFrame(13, true);
         } 
         if (!hasActionBit(1)) {
            this.posX += this.velX;
            this.velX += this.accelX;
         } 
         if (!hasActionBit(2)) {
            this.posY += this.velY;
            this.velY += this.accelY;
         } 
         if (this.posY < 27648) {
            addActionBits(64);
         } else if (this.state != 19) {
            clearActionBit(64);
            this.canRestart = true;
         } 
         if (this.posY > 27648)
            this.posY = 27648; 
         scrollCamera(opponent);
      } 
      // Body pushing and the screen clamp run after movement in both modes.
      resolveCollision(opponent);
      // Faces the opponent in versus mode unless bit 32 keeps the current facing.
      if (!BattleCanvas.hasFlag(8) && !BattleCanvas.hasFlag(32) && 
         !hasActionBit(32))
         if (this.posX < opponent.posX) {
            this.flipX = false;
         } else {
            this.flipX = true;
         }  
      this.lastPosY = this.posY;
      // An attacking fighter, or one in a frameSequences run, is drawn in front of its opponent.
      if ((hasActionBit(8) || hasActionBit(16384)) && 
         !BattleCanvas.hasFlag(8) && !BattleCanvas.hasFlag(32)) {
         this.drawDepth = 14;
         if (this == primaryActor) {
            secondaryActor.drawDepth = 13;
         } else {
            primaryActor.drawDepth = 13;
         } 
      } 
      // Events use this update's stepCounter.
      checkEvents();
   }
   
   public void replacePendingFlags(int flag) {
      // Starts a single plan and drops any other.
      clearPendingFlags();
      setPendingFlag(flag);
   }
   
   public void setPendingFlag(int flag) {
      pendingFlags |= flag;
   }
   
   public boolean hasPendingFlag(int flag) {
      if ((pendingFlags & flag) != 0)
         return true; 
      return false;
   }
   
   public void clearPendingFlag(int flag) {
      pendingFlags &= ~flag;
   }
   
   public void clearPendingFlags() {
      pendingFlags = 0;
   }
   
   // Computer-controlled opponent: picks inputs from weighted pattern tables.
   public void updateAiInput() {
      // Writes this update's keys for the secondary fighter unless game flag 16 is set. A fresh
      // action is chosen only from idle; plans in pendingFlags carry moves across updates.
      if (this == secondaryActor && !BattleCanvas.hasFlag(16)) {
         // Key state is rebuilt on every update, so a held direction has to be written again each
         // time by plan 1.
         BattleCanvas.resetKeyStates();
         int character = BattleCanvas.opponentCharacter;
         // Gap between the fighters in whole pixels.
         int distance = Math.abs(primaryActor.posX - this.posX) >> 8;
         int range = 0;
         // Range is the first aiRanges row (0 or 1) whose [min, max) pixel distance contains
         // the gap; with no match it stays 0.
         for (int i = 0; i < 2; i++) {
            if (aiRanges[character * 2 + i][0] <= distance && aiRanges[character * 2 + i][1] > distance) {
               range = i;
               break;
            } 
         } 
         int situation;
         // Situation 1 means a foreign projectile is within threatDistance, 0 means the opponent
         // has bit 8, and 2 covers everything else. The pattern block is situation + range * 3, so
         // 0 to 5.
         if (detectNearbyProjectile()) {
            situation = 1;
         } else if (primaryActor.hasActionBit(8)) {
            situation = 0;
         } else {
            situation = 2;
         } 
         short[][] patterns = aiPatterns[character][situation + range * 3];
         int chosen = 0;
         // Patterns are split into three equal bands, chosen by aiLevel. Within a band,
         // weights are added until the total reaches the roll: weights 30, 50, 20 with roll 60
         // pick the second entry. chosen stays 0 if no total reaches the roll.
         int roll = Util.randomInt(0, 99);
         int perLevel = patterns.length / 3;
         int total = 0;
         for (int i = aiLevel * perLevel; i < aiLevel * perLevel + perLevel; i++) {
            total += patterns[i][0];
            if (total >= roll) {
               chosen = i;
               break;
            } 
         } 
         // Index of the chosen row within its band.
         int pick = chosen - aiLevel * perLevel;
         // At close range while a threat approaches, there is an aiEvadeChance[aiLevel]
         // percent chance of a move in the lastDirFlag direction lasting 10 to 25 updates.
         if (shouldFlee(primaryActor) && range == 0 && (this.state == 0 || this.state == 1 || this.state == 2) && 
            Util.randomInt(0, 100) <= aiEvadeChance[aiLevel]) {
            if (this.posX < primaryActor.posX) {
               BattleCanvas.orAiDownKeys(4);
               lastDirFlag = 4;
            } else {
               BattleCanvas.orAiDownKeys(8);
               lastDirFlag = 8;
            } 
            startRandomDuration(10, 25);
            replacePendingFlags(1);
            return;
         } 
         // While down in state 20, the fighter holds key 4 when it is left of the opponent and key
         // 8 otherwise, for 10 updates.
         if (this.state == 20) {
            if (this.posX < primaryActor.posX) {
               BattleCanvas.orAiDownKeys(4);
               lastDirFlag = 4;
            } else {
               BattleCanvas.orAiDownKeys(8);
               lastDirFlag = 8;
            } 
            startRandomDuration(10, 10);
            replacePendingFlags(1);
            return;
         } 
         // Bit 262144 drops the current plan.
         if (hasActionBit(262144))
            clearPendingFlags(); 
         // Plan 8 presses attack once within 10 pixels (2560 in fixed point); landing in state 10
         // ends the plan.
         if (hasPendingFlag(8)) {
            if (Math.abs(primaryActor.posX - this.posX) <= 2560) {
               BattleCanvas.orAiPressedKeys(512);
               clearPendingFlags();
            } 
            if (this.state == 10)
               clearPendingFlags(); 
            return;
         } 
         // Plan 16 presses 2048 once the jump reaches state 7; landing ends the plan.
         if (hasPendingFlag(16)) {
            if (this.state == 7) {
               BattleCanvas.orAiPressedKeys(2048);
               clearPendingFlags();
            } 
            if (this.state == 10)
               clearPendingFlags(); 
            return;
         } 
         // Plan 4 plays the follow-up steps of the copied row while the opponent has bit 16 or
         // 262144 and this fighter is idle. Each step fires with its percent chance, and a failed
         // roll ends the plan.
         if (hasPendingFlag(4)) {
            if (!primaryActor.hasActionBit(262144) && !primaryActor.hasActionBit(16)) {
               clearPendingFlag(4);
               return;
            } 
            // The step count is (length - 2) / 2, so a row of length 6 holds two steps.
            if (stepIndex < (this.script.length - 2) / 2 && this.state == 0) {
               if (Util.randomInt(0, 100) <= this.script[1 + stepIndex * 2 + 1]) {
                  short key = this.script[1 + (stepIndex * 2 + 2)];
                  if (key < 10) {
                     // + binds tighter than <<, so key 5 gives 1 << 9, which is 512, the attack
                     // key.
                     BattleCanvas.orAiPressedKeys(1 << 4 + key);
                  } else {
                     switch (key) {
                        case 30:
                           BattleCanvas.orAiPressedKeys(16384);
                           break;
                        default:
                           break;
                     } 
                  } 
                  stepIndex++;
                  return;
               } 
               clearPendingFlag(4);
            } 
            return;
         } 
         // Pending 2 waits pendingTickLimit updates without input; pending 1 repeats lastDirFlag
         // for pendingTickLimit updates.
         if (hasPendingFlag(2)) {
            if (pendingTicks >= pendingTickLimit) {
               clearPendingFlag(2);
               return;
            } 
            pendingTicks++;
            return;
         } 
         if (hasPendingFlag(1)) {
            if (pendingTicks >= pendingTickLimit) {
               clearPendingFlag(1);
               return;
            } 
            BattleCanvas.orAiDownKeys(lastDirFlag);
            pendingTicks++;
            return;
         } 
         // A new action is picked only when idle; other states wait for their own transitions.
         if (this.state == 0) {
            try {
               // Codes below 10 press key 1 << (4 + code) and start the row as a follow-up script.
               if (patterns[pick][1] < 10) {
                  BattleCanvas.orAiPressedKeys(1 << 4 + patterns[pick][1]);
                  if (patterns[pick].length > 1) {
                     this.script = new short[patterns[pick].length];
                     System.arraycopy(patterns[pick], 0, this.script, 0, patterns[pick].length);
                     stepIndex = 0;
                     this.waiting = false;
                     replacePendingFlags(4);
                  } 
                  return;
               } 
               // Codes 10 to 14 and 20 to 24 are mirror pairs keyed to the opponent's side: walk
               // with a timer, double tap, angled jump, jump then attack in range, and jump then
               // press 2048. Codes 30 and 40 press the skill keys, and 50 idles for an aiIdleRange
               // duration.
               switch (patterns[pick][1]) {
                  case 10:
                     if (this.posX < primaryActor.posX) {
                        BattleCanvas.orAiDownKeys(8);
                        lastDirFlag = 8;
                     } else {
                        BattleCanvas.orAiDownKeys(4);
                        lastDirFlag = 4;
                     } 
                     startRandomDuration(patterns[pick][2], patterns[pick][3]);
                     replacePendingFlags(1);
                     return;
                  case 11:
                     if (this.posX < primaryActor.posX) {
                        BattleCanvas.orAiDoubleTapKeys(8);
                        return;
                     } 
                     BattleCanvas.orAiDoubleTapKeys(4);
                     return;
                  case 12:
                     if (this.posX < primaryActor.posX) {
                        BattleCanvas.orAiPressedKeys(128);
                        return;
                     } 
                     BattleCanvas.orAiPressedKeys(32);
                     return;
                  case 13:
                     if (this.posX < primaryActor.posX) {
                        BattleCanvas.orAiPressedKeys(128);
                     } else {
                        BattleCanvas.orAiPressedKeys(32);
                     } 
                     replacePendingFlags(8);
                     return;
                  case 14:
                     if (this.posX < primaryActor.posX) {
                        BattleCanvas.orAiPressedKeys(128);
                     } else {
                        BattleCanvas.orAiPressedKeys(32);
                     } 
                     replacePendingFlags(16);
                     return;
                  case 20:
                     if (this.posX < primaryActor.posX) {
                        BattleCanvas.orAiDownKeys(4);
                        lastDirFlag = 4;
                     } else {
                        BattleCanvas.orAiDownKeys(8);
                        lastDirFlag = 8;
                     } 
                     startRandomDuration(patterns[pick][2], patterns[pick][3]);
                     replacePendingFlags(1);
                     return;
                  case 21:
                     if (this.posX < primaryActor.posX) {
                        BattleCanvas.orAiDoubleTapKeys(4);
                        return;
                     } 
                     BattleCanvas.orAiDoubleTapKeys(8);
                     return;
                  case 22:
                     if (this.posX < primaryActor.posX) {
                        BattleCanvas.orAiPressedKeys(32);
                        return;
                     } 
                     BattleCanvas.orAiPressedKeys(128);
                     return;
                  case 23:
                     if (this.posX < primaryActor.posX) {
                        BattleCanvas.orAiPressedKeys(32);
                     } else {
                        BattleCanvas.orAiPressedKeys(128);
                     } 
                     replacePendingFlags(8);
                     return;
                  case 24:
                     if (this.posX < primaryActor.posX) {
                        BattleCanvas.orAiPressedKeys(32);
                     } else {
                        BattleCanvas.orAiPressedKeys(128);
                     } 
                     replacePendingFlags(16);
                     return;
                  case 30:
                     BattleCanvas.orAiPressedKeys(16384);
                     return;
                  case 40:
                     BattleCanvas.orAiPressedKeys(32768);
                     return;
                  case 50:
                     startRandomDuration(aiIdleRange[0], aiIdleRange[1]);
                     replacePendingFlags(2);
                     return;
                  default:
                     return;
               } 
            } catch (Exception ex) {
               return;
            } 
         } 
         return;
      } 
   }
   
   public void startRandomDuration(int min, int max) {
      // Starts the shared plan timer with a limit from Util.randomInt(min, max).
      pendingTicks = 0;
      pendingTickLimit = Util.randomInt(min, max);
   }
   
   public boolean detectNearbyProjectile() {
      // Walks the live actor list from headIndex through nextIndex, looking for a projectile (bit
      // 131072) that this actor does not own and that is within threatDistance pixels.
      targetFound = false;
      short next;
      for (int slot = BattleCanvas.headIndex; slot >= 0; slot = next) {
         next = BattleCanvas.nextIndex[slot];
         Actor actor = BattleCanvas.actors[slot];
         if (actor.hasActionBit(131072) && actor.ownerSlot != this.entityIndex && Math.abs(actor.posX - this.posX) >> 8 <= threatDistance) {
            targetFound = true;
            return true;
         } 
      } 
      return false;
   }
   
   public boolean shouldFlee(Actor other) {
      // In versus mode, true when other is attacking (bit 8) or in its combo window, or when any
      // foreign projectile flies toward this actor, judged from its owner's side and the sign of
      // its velX. It is always false in the training modes.
      if (!BattleCanvas.hasFlag(8) && !BattleCanvas.hasFlag(32)) {
         if (!other.hasActionBit(8) && !other.waiting) {
            short next;
            for (int slot = BattleCanvas.headIndex; slot >= 0; slot = next) {
               next = BattleCanvas.nextIndex[slot];
               Actor projectile = BattleCanvas.actors[slot];
               if (projectile.hasActionBit(131072) && this.entityIndex != projectile.ownerSlot) {
                  if (BattleCanvas.actors[projectile.ownerSlot].posX > this.posX && projectile.velX < 0)
                     return true; 
                  if (BattleCanvas.actors[projectile.ownerSlot].posX < this.posX && projectile.velX > 0)
                     return true; 
               } 
            } 
            return false;
         } 
         return true;
      } 
      return false;
   }
   
   public void startCutscene() {
      // Rejects attack boxes with an edge on the anchor. An all-zero box becomes (x, y, x, y)
      // after getBox, so frames without an attack box never start a cutscene. Otherwise it spawns
      // effect 8, which keeps cutscene on until it ends, and effect 11 at the camera's centre, 64
      // pixels down.
      getBox(1, scratchRect);
      if (scratchRect[0] == this.posX >> 8 || scratchRect[1] == this.posY >> 8 || scratchRect[2] == this.posX >> 8 || scratchRect[3] == this.posY >> 8)
         return; 
      createActor(6, 8, scratchRect[0] << 8, scratchRect[1] << 8, this.flipX);
      createActor(6, 11, BattleCanvas.baseX + 64 << 8, 16384, this.flipX);
      cutscene = true;
      // Marks the move's frame as finished, so the move advances once the cutscene is over.
      this.animFinished = true;
   }
   
   /**
    * Applies a hit. Unguarded, with neither bit 16 nor 128, an airborne target is knocked down
    * facing the attacker or its owner. A grounded one alternates between reactions 21 and 22, so
    * each new hit restarts the reaction; the hit is counted and damage applied. Guarded, only a
    * fighter's guard meter drops, breaking into state 34 with a refill and effect 6 at 0 or below
    * while guarding; otherwise a spark shows.
    */
   public void takeHit(Actor attacker, short[] attackBox, short[] bodyBox) {
      if (!hasActionBit(16) && !hasActionBit(128)) {
         if (hasActionBit(64)) {
            this.state = 18;
            setActionBits(stateActionBits[this.state]);
            if (isPlayerType(attacker.type)) {
               if (attacker.posX < this.posX) {
                  this.flipX = true;
               } else {
                  this.flipX = false;
               } 
            } else if (BattleCanvas.actors[attacker.ownerSlot].posX < this.posX) {
               this.flipX = true;
            } else {
               this.flipX = false;
            } 
            changeFrame(17, true);
         } else if (this.state == 21) {
            this.state = 22;
            setActionBits(stateActionBits[this.state]);
            changeFrame(16, true);
         } else if (this.state == 22) {
            this.state = 21;
            setActionBits(stateActionBits[this.state]);
            changeFrame(15, true);
         } else {
            this.state = 21;
            setActionBits(stateActionBits[this.state]);
            changeFrame(15, true);
         } 
         BattleCanvas.countHit(this);
         applyDamage(attacker);
         return;
      } 
      // The spark is placed using the attacker's facing.
      attacker.computeCenter(attackBox, bodyBox);
      int index;
      if (this == primaryActor) {
         index = 13;
      } else {
         if (this != secondaryActor)
            return; 
         index = 14;
      } 
      if (isPlayerType(attacker.type)) {
         statValues[index] -= attacker.getAttackBonus();
      } else {
         statValues[index] -= attacker.getDefenseBonus();
      } 
      if (statValues[index] <= 0 && hasActionBit(16)) {
         this.state = 34;
         setActionBits(stateActionBits[this.state]);
         changeFrame(12, true);
         createActor(6, 6, centerPoint[0] << 8, centerPoint[1] << 8, this.flipX);
         statValues[index] = (short)maxValue;
      } else {
         createActor(6, 5, centerPoint[0] << 8, centerPoint[1] << 8, this.flipX);
      } 
   }
   
   /**
    * Hit point: x lies halfway between the attacker's front attack edge and the target's near body
    * edge, and y is the middle of the attack box. Not flipped, an attack right edge of 120 and a
    * body left edge of 110 give x 115. The sum is shifted as a whole.
    */
   public void computeCenter(short[] attackBox, short[] bodyBox) {
      if (this.flipX) {
         centerPoint[0] = (short)(attackBox[0] + bodyBox[2] >> 1);
      } else {
         centerPoint[0] = (short)(attackBox[2] + bodyBox[0] >> 1);
      } 
      centerPoint[1] = (short)(attackBox[1] + attackBox[3] >> 1);
   }
   
   /**
    * Slides the given fighter pushStrength pixels opposite its facing, unless it is airborne, and
    * keeps its predicted body box between 0 and backgroundWidth. With pushStrength 6 and the
    * body's left edge at 3, the fighter moves 6 left and then 3 back, ending at 0.
    */
   public void pushBack(Actor actor) {
      if (actor.hasActionBit(64))
         return; 
      actor.getBox(0, scratchRect);
      if (!actor.flipX) {
         actor.posX -= pushStrength << 8;
         scratchRect[0] -= pushStrength;
         if (scratchRect[0] < 0)
            actor.posX += 0 - scratchRect[0] << 8; 
      } else {
         actor.posX += pushStrength << 8;
         scratchRect[2] += pushStrength;
         if (scratchRect[2] > BattleCanvas.backgroundWidth)
            actor.posX -= scratchRect[2] - BattleCanvas.backgroundWidth << 8; 
      } 
   }
   
   /**
    * Damage is the other side's pairBonus column 0, minus this side's column 1, plus the
    * attacker's frame bonus, and it is at least 1. Row 0 is all zero, so when the primary is hit
    * by a bonus-12 frame while the secondary's column 0 is 3, it loses 15. Flags 2 and 256 skip
    * both damage and rewards, and meters are rewarded after a knockout too.
    */
   public void applyDamage(Actor attacker) {
      if (!BattleCanvas.hasFlag(2) && !BattleCanvas.hasFlag(256)) {
         if (this == primaryActor) {
            int base = pairBonus[1][0] - pairBonus[0][1];
            int damage;
            if (isPlayerType(attacker.type)) {
               damage = base + attacker.getAttackBonus();
            } else {
               damage = base + attacker.getDefenseBonus();
            } 
            if (damage <= 0)
               damage = 1; 
            statValues[0] -= damage;
            if (statValues[0] <= 0)
               defeatTarget(attacker); 
         } else if (this == secondaryActor) {
            int base = pairBonus[0][0] - pairBonus[1][1];
            int damage;
            if (isPlayerType(attacker.type)) {
               damage = base + attacker.getAttackBonus();
            } else {
               damage = base + attacker.getDefenseBonus();
            } 
            if (damage <= 0)
               damage = 1; 
            statValues[1] -= damage;
            if (statValues[1] <= 0)
               defeatTarget(attacker); 
         } 
         rewardBoth(attacker);
         return;
      } 
   }
   
   /**
    * Knocks the loser down facing the attacker. The first knockout in an unfrozen round records
    * the winner in resultCode (0 primary, 1 secondary), counts the win and starts the fade.
    */
   public void defeatTarget(Actor attacker) {
      this.state = 18;
      setActionBits(stateActionBits[this.state]);
      if (isPlayerType(attacker.type)) {
         if (attacker.posX < this.posX) {
            this.flipX = true;
         } else {
            this.flipX = false;
         } 
      } else if (BattleCanvas.actors[attacker.ownerSlot].posX < this.posX) {
         this.flipX = true;
      } else {
         this.flipX = false;
      } 
      changeFrame(17, true);
      if (!BattleCanvas.isFrozen) {
         if (isPlayerType(attacker.type)) {
            if (attacker == primaryActor) {
               BattleCanvas.resultCode = 0;
               statValues[15]++;
            } else {
               BattleCanvas.resultCode = 1;
               statValues[16]++;
            } 
         } else if (BattleCanvas.actors[attacker.ownerSlot] == primaryActor) {
            BattleCanvas.resultCode = 0;
            statValues[15]++;
         } else {
            BattleCanvas.resultCode = 1;
            statValues[16]++;
         } 
         BattleCanvas.startFade();
      } 
   }
   
   public int getTypeIndex() {
      return this.type - 0;
   }
   
   // Draws an elliptical ground shadow that shrinks as the actor rises.
   public void drawShadow() {
      getBox(0, scratchRect);
      int width = Math.abs(scratchRect[2] - scratchRect[0]) - (106 - (this.posY >> 8) >> 3);
      if (this.posY >= 27648) {
         if (width < 40)
            width = 40; 
      } else if (width < 8) {
         width = 8;
      } 
      int height = 8 - (106 - (this.posY >> 8) >> 3);
      if (height < 6)
         height = 6; 
      BattleCanvas.graphics.setColor(0);
      BattleCanvas.graphics.fillArc(scratchRect[0] - BattleCanvas.baseX + (Math.abs(scratchRect[2] - scratchRect[0]) - width) / 2, 106 - height / 2, width, height, 0, 360);
   }
   
   public static boolean isPlayerType(int type) {
      if (type >= 0 && type <= 2)
         return true; 
      return false;
   }
   
   /**
    * The screen is 128 pixels wide from baseX. A fighter moving within 42 pixels of the edge it
    * heads for scrolls the camera by its speed, clamped to the background. In versus mode the
    * camera then shifts back to keep the opponent's body on screen, and it moves this fighter in
    * too if this fighter would fall off the far edge.
    */
   public void scrollCamera(Actor other) {
      if (this.velX < 0) {
         getBox(0, scratchRect);
         if ((this.posX >> 8) - BattleCanvas.baseX < 42) {
            BattleCanvas.baseX += this.velX >> 8;
            if (scratchRect[0] < 0) {
               // Pushes the fighter back inside the background's left edge.
               this.posX += 0 - scratchRect[0] << 8;
               BattleCanvas.baseX = 0;
            } else if (BattleCanvas.baseX < 0) {
               BattleCanvas.baseX = 0;
            } 
            if (!BattleCanvas.hasFlag(8) && !BattleCanvas.hasFlag(32)) {
               other.getBox(0, scratchRect2);
               if (scratchRect2[2] > BattleCanvas.baseX + 128) {
                  int shift = scratchRect2[2] - (BattleCanvas.baseX + 128);
                  BattleCanvas.baseX += shift;
                  if (scratchRect[0] < BattleCanvas.baseX)
                     this.posX += BattleCanvas.baseX - scratchRect[0] << 8; 
               } 
            } 
         } 
      } else if (this.velX > 0) {
         getBox(0, scratchRect);
         if ((this.posX >> 8) - (BattleCanvas.baseX + 128) > -42) {
            BattleCanvas.baseX += this.velX >> 8;
            if (scratchRect[2] > BattleCanvas.backgroundWidth) {
               this.posX -= scratchRect[2] - BattleCanvas.backgroundWidth << 8;
               BattleCanvas.baseX = BattleCanvas.backgroundWidth - 128;
            } else if (BattleCanvas.baseX + 128 > BattleCanvas.backgroundWidth) {
               BattleCanvas.baseX = BattleCanvas.backgroundWidth - 128;
            } 
            if (!BattleCanvas.hasFlag(8) && !BattleCanvas.hasFlag(32)) {
               other.getBox(0, scratchRect2);
               if (scratchRect2[0] < BattleCanvas.baseX) {
                  int shift = BattleCanvas.baseX - scratchRect2[0];
                  BattleCanvas.baseX -= shift;
                  if (scratchRect[2] > BattleCanvas.baseX + 128)
                     this.posX -= shift << 8; 
               } 
            } 
         } 
      } 
   }
   
   /**
    * Pushes other right by how far this body (scratchRect2) reaches past other's left edge
    * (scratchRect), both filled by resolveCollision. If that would cross backgroundWidth, other
    * stops at the edge and this fighter moves back by the excess. With a width of 512, other's
    * right edge at 508 and an overlap of 6, other moves 4 and this fighter moves back 2.
    */
   public void alignRight(Actor other) {
      int overlap = scratchRect2[2] - scratchRect[0];
      if (scratchRect[2] + overlap > BattleCanvas.backgroundWidth) {
         other.posX += BattleCanvas.backgroundWidth - scratchRect[2] << 8;
         this.posX -= scratchRect[2] + overlap - BattleCanvas.backgroundWidth << 8;
      } else {
         other.posX += overlap << 8;
      } 
   }
   
   /**
    * Mirror of alignRight: pushes other left by the overlap. At the left edge, other stops at 0
    * and this fighter moves right by the rest.
    */
   public void alignLeft(Actor other) {
      int overlap = scratchRect[2] - scratchRect2[0];
      if (scratchRect[0] - overlap < 0) {
         other.posX -= scratchRect[0] << 8;
         this.posX += Math.abs(scratchRect[0] - overlap << 8);
      } else {
         other.posX -= overlap << 8;
      } 
   }
   
   public void resolveCollision(Actor other) {
      // In the training modes no pushing between fighters takes place. A fighter with bit 256 in a
      // frozen round skips even the screen clamp below.
      if (BattleCanvas.hasFlag(8) || BattleCanvas.hasFlag(32)) {
         if (hasActionBit(256) && BattleCanvas.isFrozen)
            return; 
         int slot = BattleCanvas.headIndex;
         getBox(0, scratchRect);
         short next;
         for (; slot >= 0; slot = next) {
            next = BattleCanvas.nextIndex[slot];
            Actor actor = BattleCanvas.actors[slot];
         } 
      } else {
         // In versus mode, bit 512 on either fighter turns off pushing.
         if (hasActionBit(512) || other.hasActionBit(512))
            return; 
         other.getBox(0, scratchRect);
         // overlapsBodyBox fills scratchRect2 with this body, and the next statement fills it
         // again.
         if (overlapsBodyBox(scratchRect)) {
            getBox(0, scratchRect2);
            // A moving fighter pushes the other one ahead of it.
            if (this.velX < 0) {
               if (this.posX > other.posX) {
                  alignLeft(other);
               } else {
                  alignRight(other);
               } 
            } else if (this.velX > 0) {
               if (this.posX < other.posX) {
                  alignRight(other);
               } else {
                  alignLeft(other);
               } 
            } else if (centerX(scratchRect2) < centerX(scratchRect)) {
               // When standing still, this fighter steps away from the other's centre by the
               // overlap. The other fighter moves only when this one would pass the left edge.
               int overlap = scratchRect2[2] - scratchRect[0];
               if (scratchRect2[0] - overlap < 0) {
                  other.posX -= scratchRect2[0] - overlap << 8;
                  this.posX -= scratchRect2[0] << 8;
               } else {
                  this.posX -= overlap << 8;
               } 
            } else if (centerX(scratchRect2) > centerX(scratchRect)) {
               // Mirror case, bounded by backgroundWidth.
               int overlap = scratchRect[2] - scratchRect2[0];
               if (scratchRect2[2] + overlap > BattleCanvas.backgroundWidth) {
                  this.posX += BattleCanvas.backgroundWidth - scratchRect2[2] << 8;
                  other.posX -= scratchRect2[2] + overlap - BattleCanvas.backgroundWidth << 8;
               } else {
                  this.posX += overlap << 8;
               } 
            } else {
               // When the centres are equal, one fighter is nudged 2 pixels (512) and the test
               // runs again.
               if (scratchRect2[0] == 0) {
                  other.posX += 512;
               } else if (scratchRect[0] == 0) {
                  this.posX += 512;
               } else if (scratchRect2[2] == BattleCanvas.backgroundWidth) {
                  other.posX -= 512;
               } else if (scratchRect[2] == 0) {
                  this.posX -= 512;
               } else {
                  this.posX -= 512;
               } 
               resolveCollision(other);
            } 
         } 
      } 
      // Keeps this fighter's body within the visible 128-pixel window.
      getBox(0, scratchRect);
      if (scratchRect[0] < BattleCanvas.baseX)
         this.posX += BattleCanvas.baseX - scratchRect[0] << 8; 
      if (scratchRect[2] > BattleCanvas.baseX + 128)
         this.posX -= scratchRect[2] - (BattleCanvas.baseX + 128) << 8; 
   }
   
   public int centerX(short[] box) {
      // Left 10 and right 21 give 15.
      return (box[2] - box[0] >> 1) + box[0];
   }
   
   /**
    * Places a projectile at the top-left of scratchRect, which callers fill with this fighter's
    * attack box just before, and marks the owner's side as having one out.
    */
   public Actor spawnChild(Actor owner, int type, int frame) {
      Actor child = createActor(type, frame, scratchRect[0] << 8, scratchRect[1] << 8, this.flipX);
      child.ownerSlot = owner.entityIndex;
      if (owner == primaryActor) {
         lockFlags[0] = false;
      } else {
         lockFlags[1] = false;
      } 
      return child;
   }
   
   public void releaseLock(Actor child) {
      // Side 0 when the owner is primaryActor; side 1 for any other owner.
      if (BattleCanvas.actors[child.ownerSlot] == primaryActor) {
         lockFlags[0] = true;
      } else {
         lockFlags[1] = true;
      } 
   }
   
   /**
    * Type 3 at frame 0 clashes into frame 2. Type 4 at frames 7 to 9 starts in state 1 and clashes
    * into frame 11.
    */
   public void enterProjectile() {
      this.drawDepth = 15;
      switch (this.type) {
         case 3:
            switch (this.frameIndex) {
               case 0:
                  this.clashFrame = 2;
                  // 196608 is 65536 | 131072. Bit 65536 lets these actors clash with each other,
                  // and 131072 marks them for detectNearbyProjectile and shouldFlee.
                  setActionBits(196608);
                  return;
               default:
                  return;
            } 
         case 4:
            setActionBits(196608);
            switch (this.frameIndex) {
               case 7:
               case 8:
               case 9:
                  this.clashFrame = 11;
                  this.state = 1;
                  return;
               default:
                  return;
            } 
         default:
            break;
      } 
   }
   
   public void updateProjectileA() {
      // Type 3 projectile. Frame 0 launches into flight frame 1. Frames 1 and 4 test every live
      // actor, and at frame 1 the projectile is removed once its attack box leaves the screen
      // ahead of it. Frame 2 is the impact and removes the projectile when it ends. The projectile
      // moves by its velocity on every update.
      switch (this.frameIndex) {
         case 0:
            if (this.animFinished)
               changeFrame(1, false); 
            break;
         case 1:
         // Hits any player actor except the owner and those with bit 256, then switches to frame
         // 2. Meeting another actor with bit 65536 sends both to their clashFrame frame.
         case 4: {
            short next;
            for (int slot = BattleCanvas.headIndex; slot >= 0; slot = next) {
               next = BattleCanvas.nextIndex[slot];
               Actor actor = BattleCanvas.actors[slot];
               if (isPlayerType(actor.type)) {
                  if (actor.entityIndex != this.ownerSlot && !actor.hasActionBit(256)) {
                     actor.getBox(0, scratchRect);
                     if (overlapsAttackBox(scratchRect)) {
                        computeCenter(scratchRect2, scratchRect);
                        createActor(6, 3, centerPoint[0] << 8, centerPoint[1] << 8, this.flipX);
                        actor.takeHit(this, scratchRect2, scratchRect);
                        changeFrame(2, true);
                        // A guarded hit also forces the target into guard recoil (state 33, frame
                        // 32).
                        if (actor.hasActionBit(16)) {
                           actor.state = 33;
                           actor.setActionBits(stateActionBits[actor.state]);
                           actor.changeFrame(32, false);
                        } 
                     } 
                  } 
               } else if (actor.hasActionBit(65536) && actor != this) {
                  actor.getBox(0, scratchRect);
                  if (overlapsAttackBox(scratchRect)) {
                     changeFrame(this.clashFrame, true);
                     actor.changeFrame(actor.clashFrame, true);
                  } 
               } 
            } 
            if (this.frameIndex == 1) {
               getBox(1, scratchRect);
               // Flying left, the projectile is gone once its right edge is left of the screen;
               // flying right, once its left edge passes the screen's right edge.
               if (this.flipX) {
                  if (scratchRect[2] < BattleCanvas.baseX) {
                     releaseLock(this);
                     BattleCanvas.freeEntity(this.entityIndex);
                  } 
                  break;
               } 
               if (scratchRect[0] > BattleCanvas.baseX + 128) {
                  releaseLock(this);
                  BattleCanvas.freeEntity(this.entityIndex);
               } 
            } 
            break;
         }
         case 2:
            if (this.animFinished) {
               releaseLock(this);
               BattleCanvas.freeEntity(this.entityIndex);
            } 
            break;
         default:
            break;
      } 
      this.posX += this.velX;
      this.posY += this.velY;
   }
   
   public void updateProjectileB() {
      // Type 4 projectile, by state. State 0 hits on each update it overlaps a target. State 1
      // falls and then bursts. State 2 hits and launches targets and sends the other side's
      // projectiles to their clash frames. The projectile is freed once it is outside the camera
      // window, and it never goes below the ground line.
      switch (this.state) {
         case 0:
            switch (this.frameIndex) {
               default:
                  if (this.frameIndex != this.clashFrame) {
                     short next;
                     for (int slot = BattleCanvas.headIndex; slot >= 0; slot = next) {
                        next = BattleCanvas.nextIndex[slot];
                        Actor actor = BattleCanvas.actors[slot];
                        if (isPlayerType(actor.type)) {
                           if (actor.entityIndex != this.ownerSlot && !actor.hasActionBit(256)) {
                              actor.getBox(0, scratchRect);
                              if (overlapsAttackBox(scratchRect)) {
                                 computeCenter(scratchRect2, scratchRect);
                                 createActor(6, 3, centerPoint[0] << 8, centerPoint[1] << 8, this.flipX);
                                 actor.takeHit(this, scratchRect2, scratchRect);
                                 if (actor.hasActionBit(16)) {
                                    actor.state = 33;
                                    actor.setActionBits(stateActionBits[actor.state]);
                                    actor.changeFrame(32, false);
                                 } 
                              } 
                           } 
                        } else if (actor.hasActionBit(65536) && actor != this) {
                           // other projectiles are left alone in this state
                        } 
                     } 
                  } 
                  break;
            } 
            break;
         case 1:
            switch (this.frameIndex) {
               case 10:
               case 11:
                  if (this.animFinished) {
                     BattleCanvas.freeEntity(this.entityIndex);
                     return;
                  } 
                  break;
               default:
                  break;
            } 
            // Reaching the ground switches to the burst, frame 10.
            if (this.posY >= 27648 && this.frameIndex != 10)
               changeFrame(10, true); 
            // On the clashFrame frame it no longer hits.
            if (this.frameIndex != this.clashFrame) {
               short next;
               for (int slot = BattleCanvas.headIndex; slot >= 0; slot = next) {
                  next = BattleCanvas.nextIndex[slot];
                  Actor actor = BattleCanvas.actors[slot];
                  if (isPlayerType(actor.type)) {
                     if (actor.entityIndex != this.ownerSlot && !actor.hasActionBit(256)) {
                        actor.getBox(0, scratchRect);
                        if (overlapsAttackBox(scratchRect)) {
                           computeCenter(scratchRect2, scratchRect);
                           createActor(6, 3, centerPoint[0] << 8, centerPoint[1] << 8, this.flipX);
                           actor.takeHit(this, scratchRect2, scratchRect);
                           // Whether it had already landed is read before the switch to frame 10.
                           boolean landed = this.frameIndex == 10;
                           changeFrame(10, false);
                           if (actor.hasActionBit(16)) {
                              actor.state = 33;
                              actor.setActionBits(stateActionBits[actor.state]);
                              actor.changeFrame(32, false);
                           } else if (landed) {
                              actor.addActionBits(64);
                              actor.takeHit(this, scratchRect2, scratchRect);
                           } 
                        } 
                     } 
                  } else if (actor.hasActionBit(65536) && actor != this) {
                     // other projectiles are left alone in this state
                  } 
               } 
            } 
            break;
         case 2: {
            if (this.animFinished) {
               BattleCanvas.freeEntity(this.entityIndex);
               return;
            } 
            short next;
            for (int slot = BattleCanvas.headIndex; slot >= 0; slot = next) {
               next = BattleCanvas.nextIndex[slot];
               Actor actor = BattleCanvas.actors[slot];
               if (isPlayerType(actor.type)) {
                  if (actor.entityIndex != this.ownerSlot && !actor.hasActionBit(256)) {
                     actor.getBox(0, scratchRect);
                     if (overlapsAttackBox(scratchRect)) {
                        // Unguarded targets are made airborne before the hit, so they are knocked
                        // down.
                        if (!actor.hasActionBit(16)) {
                           actor.addActionBits(64);
                           actor.takeHit(this, scratchRect2, scratchRect);
                        } 
                        if (actor.hasActionBit(16)) {
                           actor.state = 33;
                           actor.setActionBits(stateActionBits[actor.state]);
                           actor.changeFrame(32, false);
                        } 
                     } 
                  } 
               } else if (actor.hasActionBit(65536) && actor != this && actor.ownerSlot != this.ownerSlot) {
                  actor.getBox(0, scratchRect);
                  if (overlapsAttackBox(scratchRect))
                     actor.changeFrame(actor.clashFrame, true); 
               } 
            } 
            break;
         }
         default:
            break;
      } 
      this.posX += this.velX;
      this.posY += this.velY;
      // posX is fixed point, so the camera bounds are shifted to match; + binds tighter than <<.
      if (this.posX < BattleCanvas.baseX << 8 || 
         this.posX > BattleCanvas.baseX + 128 << 8)
         BattleCanvas.freeEntity(this.entityIndex); 
      if (this.posY >= 27648)
         this.posY = 27648; 
   }
   
   public void updateProjectile() {
      switch (this.type) {
         case 3:
            updateProjectileA();
            break;
         case 4:
            updateProjectileB();
            break;
         default:
            break;
      } 
   }
   
   public void enterEffect() {
      this.drawDepth = 15;
      switch (this.frameIndex) {
         case 8:
            // Frame 8 starts a cutscene that updateEffect ends when the frame finishes. Other type
            // 6 actors free themselves after one run.
            cutscene = true;
            break;
         // Frame 11 is drawn at depth 11, behind the fighters.
         case 11:
            this.drawDepth = 11;
            break;
         default:
            break;
      } 
   }
   
   public void updateEffect() {
      // Effects free themselves when their animation ends, and frame 8 also ends the cutscene.
      switch (this.frameIndex) {
         case 8:
            if (this.animFinished) {
               BattleCanvas.freeEntity(this.entityIndex);
               cutscene = false;
            } 
            break;
         default:
            if (this.animFinished)
               BattleCanvas.freeEntity(this.entityIndex); 
            break;
      } 
   }
   
   public void setFocus() {
      focusActor = this;
   }
   
   public void idle() {}
   
   public static void loadLevelConfig() {
      // enemyCount comes from row 330, and the table has five rows per enemy.
      int enemyCount = Integer.parseInt(BattleCanvas.stringTable[330]);
      maxSpawnDelay = Integer.parseInt(BattleCanvas.stringTable[331]);
      spawnSpacing = Integer.parseInt(BattleCanvas.stringTable[332]);
      enemyTable = Util.readShortTable(333, enemyCount * 5);
   }
   
   public void updateWait() {
      if (!BattleCanvas.isFrozen && BattleCanvas.currentScreen == 10)
         return; 
   }
   
   public void loadFromBytes(byte[] data, int offset) {
      // Record layout: 2 skipped bytes, type, frame, 4-byte flags (bit 0 flipX, bit 1 flipY),
      // drawDepth, extra length in bytes, x and y in pixels, 8 skipped bytes, then the extra
      // shorts. A length byte of 6 gives 3 shorts.
      offset += 2;
      this.type = data[offset++];
      this.frameIndex = data[offset++];
      int flags = BattleCanvas.readBigEndianInt(data, offset, 4, true);
      offset += 4;
      this.flipX = ((flags & 0x1) != 0);
      this.flipY = ((flags & 0x2) != 0);
      this.drawDepth = data[offset++];
      // The length is in bytes, so an odd length drops its last byte.
      int extraCount = data[offset++] >> 1;
      this.extraData = new short[extraCount];
      // Pixel coordinates become fixed point here.
      this.posX = BattleCanvas.readBigEndianInt(data, offset, 2, true) << 8;
      this.startX = this.posX;
      offset += 2;
      this.posY = BattleCanvas.readBigEndianInt(data, offset, 2, true) << 8;
      this.startY = this.posY;
      offset += 2;
      offset += 8;
      if (extraCount > 0)
         for (int i = 0; i < extraCount; i++) {
            this.extraData[i] = (short)BattleCanvas.readBigEndianInt(data, offset, 2, true);
            offset += 2;
         }  
      // frameSet must be set before changeFrame, which reads its tags and cycles.
      this.frameSet = BattleCanvas.spriteFrames[this.type];
      changeFrame(this.frameIndex, true);
   }
   
   // Tests the given box against this actor's body box.
   private boolean overlapsBodyBox(short[] box) {
      // A box with zero size in both directions never overlaps. Edges are compared strictly, so
      // boxes from 0 to 10 and from 10 to 20 do not touch. This actor's body box is left in
      // scratchRect2.
      if (box[0] == box[2] && 
         box[1] == box[3])
         return false; 
      getBox(0, scratchRect2);
      if (scratchRect2[0] == scratchRect2[2] && 
         scratchRect2[1] == scratchRect2[3])
         return false; 
      if (scratchRect2[0] < box[2] && scratchRect2[1] < box[3] && 
         scratchRect2[2] > box[0] && scratchRect2[3] > box[1])
         return true; 
      return false;
   }
   
   // Tests the given box against this actor's attack box.
   private boolean overlapsAttackBox(short[] box) {
      // Same test against this actor's attack box, which stays in scratchRect2 for the caller.
      if (box[0] == box[2] && 
         box[1] == box[3])
         return false; 
      getBox(1, scratchRect2);
      if (scratchRect2[0] == scratchRect2[2] && 
         scratchRect2[1] == scratchRect2[3])
         return false; 
      if (scratchRect2[0] < box[2] && scratchRect2[1] < box[3] && 
         scratchRect2[2] > box[0] && scratchRect2[3] > box[1])
         return true; 
      return false;
   }
   
   public static void loadPortals() {
      // portalCount comes from row 189, followed by that many rows from row 190.
      portalCount = Integer.parseInt(BattleCanvas.stringTable[189]);
      portalTable = Util.readShortTable(190, portalCount);
   }
}
