import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Starts the MIDlet in a MicroEmulator without a window, then plays it one frame at a time: the
 * emulator's own event loop is stopped, so the test paints each frame and presses each key.
 */
class Phone {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            STAR = 42;

    static Graphics screen;

    /** Main.startApp as MicroEmulator calls it, RMS in memory. */
    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--appclassloader", "system", "Main"});
        Field dispatcher = Display.class.getDeclaredField("eventDispatcher");
        dispatcher.setAccessible(true);
        ((EventDispatcher) dispatcher.get(Display.getDisplay(Main.instance))).cancel();
        screen = Image.createImage(128, 128).getGraphics();
    }

    static void frame() {
        Main.game.paint(screen);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Paints frames until the status is reached, at most max of them. */
    static void until(int status, int max) {
        for (int i = 0; i < max && BattleCanvas.currentScreen != status; i++) {
            frame();
        }
        assertTrue("status " + BattleCanvas.currentScreen + " instead of " + status, BattleCanvas.currentScreen == status);
    }

    /** One key pressed for one frame, then released. */
    static void press(int keyCode) {
        Main.game.keyPressed(keyCode);
        frame();
        Main.game.keyReleased(keyCode);
        frame();
    }

    /** Presses a key once the screen takes input, then waits for the status it leads to. */
    static void go(int keyCode, int status) {
        frames(20);
        press(keyCode);
        until(status, 300);
    }

    /**
     * From the start through the main menu's play entry and the mode select (67) to the fighter
     * select of arcade (70) or the tutorial (80), then the first fighter is chosen and the stage
     * loads; returns once the fight screen (10) is up.
     */
    static void toFight(boolean arcade) throws Exception {
        toMenu();
        go(FIRE, 67);
        frames(20);
        if (arcade) {
            press(DOWN);
        }
        go(FIRE, arcade ? 70 : 80);
        frames(20);
        go(FIRE, 9);
        until(10, 2000);
    }

    /** From the start to the main menu (7). */
    static void toMenu() throws Exception {
        start();
        until(98, 200);
        frames(8);
        go(FIRE, 7);
        frames(30);
    }
}
