import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu of a fight, opened by the right soft key or by the phone. */
public class PauseTest {

    private static void pauseAndWait() {
        Phone.go(Phone.RIGHT_SOFT, 11);
        Phone.frames(20);
    }

    @Test
    public void pauseResumesTheSameFightOpensHelpAndLeavesToTheMenu() throws Exception {
        Phone.toFight(true);
        Actor player = Actor.primaryActor;
        Phone.frames(30);
        pauseAndWait();
        assertEquals(10, BattleCanvas.returnStatus);
        int clock = BattleCanvas.countdown;
        int life = Actor.statValues[1];
        Phone.frames(30);
        assertEquals(clock, BattleCanvas.countdown);

        // resume: OK on the first entry, back to the fight where it stood
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        assertEquals(0, BattleCanvas.pauseIndex);
        Phone.press(Phone.FIRE);
        assertEquals(10, BattleCanvas.currentScreen);
        assertSame(player, Actor.primaryActor);
        assertEquals(life, Actor.statValues[1]);
        // one fight frame has run since
        assertEquals(clock - 1, BattleCanvas.countdown);

        // help in its pause form, and back to the pause menu, not the main menu
        pauseAndWait();
        Phone.press(Phone.DOWN);
        Phone.go(Phone.FIRE, 89);
        Phone.frames(20);
        Phone.press(Phone.RIGHT);
        Phone.frames(2);
        Phone.press(Phone.DOWN);
        assertTrue(BattleCanvas.scrollOffset > 0);
        Phone.go(Phone.RIGHT_SOFT, 11);
        Phone.frames(20);

        // the phone pauses the MIDlet without hideNotify: resume still leads back to the fight
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(10, BattleCanvas.currentScreen);
        BattleCanvas.returnStatus = 0;
        Main.instance.pauseApp();
        assertEquals(11, BattleCanvas.currentScreen);
        BattleCanvas canvas = Main.game;
        Main.instance.startApp();
        assertSame(canvas, Main.game);
        Phone.go(Phone.RIGHT_SOFT, 10);
        // hiding the canvas on a fight screen pauses it too
        Main.game.hideNotify();
        assertEquals(11, BattleCanvas.currentScreen);
        assertEquals(10, BattleCanvas.returnStatus);

        // main menu: the dialog closes on the right soft key, and OK leaves through the loader
        Phone.frames(20);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(BattleCanvas.confirmExit);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(BattleCanvas.confirmExit);
        assertEquals(11, BattleCanvas.currentScreen);
        // a positive arcade score is kept in the top list on the way out
        BattleCanvas.score = 250;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.until(81, 100);
        Phone.until(7, 400);
        assertTrue(Util.topList[0].endsWith(",250,0"));
    }
}
