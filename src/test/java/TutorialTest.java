import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tutorial steps through its lessons as the player does each move. */
public class TutorialTest {

    @Test
    public void eachLessonAdvancesWhenItsMoveIsDoneUntilTheTutorialIsComplete() throws Exception {
        Phone.toFight(false);
        assertTrue(BattleCanvas.hasFlag(1));
        // the fight screen starts uncovered: no curtain over the backdrop, fighters and HUD
        assertTrue(BattleCanvas.curtainHeight <= 0);
        int clock = BattleCanvas.countdown;
        int life = Actor.statValues[0];
        // back, forward, jump, the two diagonal jumps, attack, a jump attack, the special
        int[] keys = {'4', '6', '2', '1', '3', '5', 0, Phone.STAR};
        for (int step = 0; step < keys.length; step++) {
            assertEquals(step, BattleCanvas.actionIndex);
            assertFalse(BattleCanvas.actionsDone);
            for (int i = 0; i < 100 && (BattleCanvas.actor.frameIndex == 17 || Actor.primaryActor.state != 0); i++) {
                Phone.frame();
            }
            if (keys[step] == 0) {
                Phone.press('2');
                Phone.frames(3);
                Phone.press('5');
            } else {
                Phone.press(keys[step]);
            }
            Phone.frames(40);
        }
        // the caption after the last lesson is the congratulation
        assertTrue(BattleCanvas.actionsDone);
        assertEquals(BattleCanvas.tutorialTexts.length - 1, BattleCanvas.actionIndex);
        assertEquals(clock, BattleCanvas.countdown);
        assertEquals(life, Actor.statValues[0]);

        // the right soft key opens pause, from which the player returns to the menu
        Phone.go(Phone.RIGHT_SOFT, 11);
        Phone.frames(20);
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.until(7, 400);
    }
}
