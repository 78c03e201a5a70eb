import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The records, volume, help and about screens of the main menu. */
public class MenuScreensTest {

    /** From the main menu, the entry at index opens status and draws it for a while. */
    private static void open(int index, int status) {
        Phone.frames(20);
        while (BattleCanvas.mainMenuIndex < index) {
            Phone.press(Phone.RIGHT);
        }
        while (BattleCanvas.mainMenuIndex > index) {
            Phone.press(Phone.LEFT);
        }
        Phone.go(Phone.FIRE, status);
        Phone.frames(20);
    }

    private static void back() {
        Phone.go(Phone.RIGHT_SOFT, 7);
    }

    @Test
    public void recordsVolumeHelpAndAboutOpenWorkAndGoBack() throws Exception {
        Phone.toMenu();
        // records: a saved list comes back highest first, and the pages turn within 0..2
        BattleCanvas.scoreBoard.addRecord(120, 0);
        BattleCanvas.scoreBoard.addRecord(900, 2);
        open(1, 97);
        assertEquals(900, ((ScoreEntry) BattleCanvas.scoreBoard.getEntries().elementAt(0)).getScore());
        assertEquals(2, BattleCanvas.scoreBoard.getEntries().size());
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
            Phone.frames(2);
        }
        assertEquals(2, BattleCanvas.pageIndex);
        back();

        // volume: 0..5, and the menu music takes it
        open(2, 18);
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(5, BattleCanvas.volume);
        Phone.press(Phone.LEFT);
        assertEquals(4, BattleCanvas.volume);
        assertEquals(0, BattleCanvas.musicTrack);
        back();

        // help: three pages that scroll; the bar and the page move
        open(3, 22);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertTrue(BattleCanvas.scrollOffset > 0);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.LEFT);
            Phone.frames(2);
        }
        assertEquals(0, BattleCanvas.pageIndex);
        assertEquals(0, BattleCanvas.scrollOffset);
        Phone.press(Phone.RIGHT);
        Phone.frames(2);
        assertEquals(1, BattleCanvas.pageIndex);
        back();

        // about: the credits scroll down and back up
        open(4, 6);
        Phone.press(Phone.DOWN);
        assertEquals(14, BattleCanvas.scrollOffset);
        Phone.press(Phone.UP);
        assertEquals(0, BattleCanvas.scrollOffset);
        back();
    }
}
