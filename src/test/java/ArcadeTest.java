import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Arcade: fighter select, a fight to its round results and a won match's score in the top list. */
public class ArcadeTest {

    private static int held;

    /** Keeps one key down (0 for none) until another is held. */
    private static void hold(int key) {
        if (held != key) {
            if (held != 0) {
                Main.game.keyReleased(held);
            }
            if (key != 0) {
                Main.game.keyPressed(key);
            }
            held = key;
        }
    }

    /**
     * The player walks up to the opponent and attacks until the status is reached; a lost match
     * is retried.
     */
    static void fightUntil(int status) {
        for (int i = 0; i < 8000 && BattleCanvas.currentScreen != status; i++) {
            if (BattleCanvas.currentScreen == 10 && BattleCanvas.resultCode == -1) {
                boolean right = Actor.primaryActor.posX < Actor.secondaryActor.posX;
                if (Math.abs(Actor.primaryActor.posX - Actor.secondaryActor.posX) >> 8 > 34) {
                    hold(right ? Phone.RIGHT : Phone.LEFT);
                } else {
                    hold(0);
                    Phone.press('5');
                    continue;
                }
            } else {
                hold(0);
            }
            Phone.frame();
            if (BattleCanvas.showRetry && BattleCanvas.currentScreen == 66) {
                Phone.press(Phone.FIRE);
            }
        }
        hold(0);
        assertEquals(status, BattleCanvas.currentScreen);
    }

    @Test
    public void aFightEndsItsRoundsAndAWonMatchScoresInTheTopList() throws Exception {
        Phone.toFight(true);
        assertTrue(BattleCanvas.hasFlag(4));
        // the three opponents come from the other groups than the first one drawn
        assertTrue(BattleCanvas.selectedIndices[1] != BattleCanvas.selectedIndices[0]);
        assertTrue(BattleCanvas.selectedIndices[2] != BattleCanvas.selectedIndices[0]);
        assertTrue(BattleCanvas.selectedIndices[1] != BattleCanvas.selectedIndices[2]);
        assertEquals(BattleCanvas.selectedIndices[0], Actor.secondaryActor.type);
        assertTrue(Actor.primaryActor.posX < Actor.secondaryActor.posX);

        fightUntil(65);
        assertTrue(BattleCanvas.resultCode >= 0 && BattleCanvas.resultCode <= 2);
        Phone.frames(30);
        assertTrue(BattleCanvas.currentScreen != 65);

        // three won matches: after each the score table, then the next opponent or the ending
        for (int stage = 0; stage < 3; stage++) {
            fightUntil(76);
            assertTrue(BattleCanvas.score > 0);
            assertEquals(stage, BattleCanvas.stageIndex);
            if (stage < 2) {
                Phone.go(Phone.FIRE, 9);
                assertEquals(BattleCanvas.selectedIndices[stage + 1], BattleCanvas.opponentCharacter);
                Phone.until(10, 2000);
            }
        }
        int score = BattleCanvas.score;
        Phone.go(Phone.FIRE, 101);
        Phone.until(91, 100);
        Phone.go(Phone.FIRE, 81);
        Phone.until(7, 400);
        assertEquals(score, ((ScoreEntry) BattleCanvas.scoreBoard.getEntries().elementAt(0)).getScore());
        assertTrue(Util.topList[0].endsWith("," + score + ",0"));
    }
}
