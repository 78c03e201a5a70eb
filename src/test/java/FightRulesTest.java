import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a fight rests on, played on the fighters of a running arcade fight. */
public class FightRulesTest {

    static BattleCanvas game;
    static Actor player, cpu;
    static final short[] attackBox = new short[4], bodyBox = new short[4];

    @BeforeClass
    public static void fight() throws Exception {
        Phone.toFight(true);
        game = Main.game;
        player = Actor.primaryActor;
        cpu = Actor.secondaryActor;
    }

    /** A new round as the program starts one, with the player's attack frame showing. */
    private static void newRound() {
        Actor.setupBattle();
        cpu.state = 0;
        cpu.setActionBits(Actor.stateActionBits[0]);
        player.currentFrame = 1;
    }

    @Test
    public void hitsCostLifeAndGuardedHitsCostStaminaUntilTheGuardBreaks() {
        newRound();
        int damage = Math.max(1, Actor.pairBonus[0][0] - Actor.pairBonus[1][1] + player.getAttackBonus());
        int life = Actor.statValues[1];
        cpu.takeHit(player, attackBox, bodyBox);
        assertEquals(life - damage, Actor.statValues[1]);
        assertEquals(21, cpu.state);
        assertEquals(1, Actor.statValues[22]);

        // guarding (state 13) keeps the life and drains stamina by the attack's bonus
        cpu.state = 13;
        cpu.setActionBits(Actor.stateActionBits[13]);
        life = Actor.statValues[1];
        int stamina = Actor.statValues[14];
        cpu.takeHit(player, attackBox, bodyBox);
        assertEquals(life, Actor.statValues[1]);
        assertEquals(stamina - player.getAttackBonus(), Actor.statValues[14]);
        for (int i = 0; i < 100 && cpu.state == 13; i++) {
            cpu.takeHit(player, attackBox, bodyBox);
        }
        assertEquals(34, cpu.state);
        assertEquals(Actor.maxValue, Actor.statValues[14]);
    }

    @Test
    public void aFallingProjectileHitsOnceAndItsOwnerGainsTheAttackersCharge() {
        newRound();
        int life = Actor.statValues[1];
        Actor drop = player.spawnChild(player, 4, 7);
        drop.posX = cpu.posX;
        drop.posY = cpu.posY - (20 << 8);
        int damage = Math.max(1, Actor.pairBonus[0][0] - Actor.pairBonus[1][1] + drop.getDefenseBonus());
        drop.update();
        BattleCanvas.freeEntity(drop.entityIndex);
        assertEquals(life - damage, Actor.statValues[1]);
        assertEquals(21, cpu.state);
        assertEquals(Actor.hitReward, Actor.statValues[6]);
        assertEquals(Actor.gainAmount, Actor.statValues[7]);
    }

    @Test
    public void aKnockoutOrTheClockDecidesTheRoundAndEachSideCountsItsWins() {
        int wins = Actor.statValues[15];
        newRound();
        Actor.statValues[1] = 1;
        cpu.takeHit(player, attackBox, bodyBox);
        assertEquals(0, BattleCanvas.resultCode);
        assertEquals(wins + 1, Actor.statValues[15]);
        assertTrue(BattleCanvas.isFrozen);
        // only the first knockout of a round counts
        Actor.statValues[0] = 1;
        player.takeHit(cpu, attackBox, bodyBox);
        assertEquals(0, BattleCanvas.resultCode);
        assertEquals(0, Actor.statValues[16]);

        // time out: equal life is a draw that counts for nobody, else the higher life wins
        BattleCanvas.setGameState(10);
        newRound();
        BattleCanvas.countdown = 1;
        game.updateCountdown();
        assertEquals(2, BattleCanvas.resultCode);
        assertTrue(BattleCanvas.levelCleared);
        assertEquals(wins + 1, Actor.statValues[15]);
        newRound();
        Actor.statValues[1]--;
        BattleCanvas.countdown = 1;
        game.updateCountdown();
        assertEquals(0, BattleCanvas.resultCode);
        assertEquals(wins + 2, Actor.statValues[15]);

        // two wins for the computer end the match: no next round
        assertTrue(game.canAdvance());
        Actor.statValues[16] = 2;
        assertFalse(game.canAdvance());
    }

    @Test
    public void aWonRoundScoresItsTimeLifeAndComboBonuses() {
        newRound();
        BattleCanvas.resetScores();
        // a three-hit combo on the computer adds 1 + 2 + 3
        for (int i = 0; i < 3; i++) {
            BattleCanvas.countHit(cpu);
        }
        game.drawCombo();
        BattleCanvas.endCombo();
        assertEquals(6, BattleCanvas.bonusA);

        // the winner's pose finished: time left and life left are added once
        BattleCanvas.resultCode = 0;
        Actor.statValues[8] = (short) (Actor.roundTime - 120);
        Actor.statValues[0] = 20;
        player.changeFrame(26, true);
        player.animFinished = true;
        Actor.resultPosePending = true;
        game.checkCondition();
        assertEquals(500 - 10 * 5, BattleCanvas.bonusB);
        assertEquals(20, BattleCanvas.bonusC);
        assertFalse(Actor.resultPosePending);
    }
}
