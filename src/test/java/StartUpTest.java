import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up, the main menu and leaving the game. */
public class StartUpTest {

    @Test
    public void startsThroughLogosAndTitleToTheMenuAndLeavesFromIt() throws Exception {
        Phone.start();
        Phone.frame();
        assertEquals(0, BattleCanvas.currentScreen);
        Phone.until(98, 120);
        // the splash stored its settings flag, and a restart reads the same settings back
        assertEquals(0x20000, Util.settingsFlags & 0x20000);
        Util.settingsFlags = 0;
        assertTrue(new ScoreBoard().restoreSettings());
        assertEquals(0x20000, Util.settingsFlags);

        Phone.frames(8);
        Phone.go(Phone.FIRE, 7);
        Phone.frames(20);
        // Right moves over the six entries and stops at the last one (exit)
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(5, BattleCanvas.mainMenuIndex);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        assertEquals(4, BattleCanvas.mainMenuIndex);

        // exit entry: the dialog opens, the right soft key closes it and the menu stays
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue(BattleCanvas.confirmExit);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(BattleCanvas.confirmExit);
        assertEquals(7, BattleCanvas.currentScreen);

        // a tap on the right end of the bottom band is the right soft key: the dialog again
        Main.game.pointerPressed(120, 120);
        Phone.frame();
        Main.game.pointerReleased(120, 120);
        Phone.frame();
        assertTrue(BattleCanvas.confirmExit);
        // lifting the pointer releases the key, so the next tap presses it again and closes it
        Phone.frame();
        Main.game.pointerPressed(120, 120);
        Phone.frame();
        Main.game.pointerReleased(120, 120);
        Phone.frame();
        assertFalse(BattleCanvas.confirmExit);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(BattleCanvas.confirmExit);

        // OK leaves: destroyApp ends the MIDlet
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(BattleCanvas.exitRequested);
        assertSame(null, Main.game);
    }
}
