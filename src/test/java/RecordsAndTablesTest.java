/*
 * Checks Util and the classes built on it against a running headless MIDlet: the top list and
 * settings that survive a restart through RMS, jagged tables parsed from the string table, the
 * opponent draw and box overlap. The tests share the static state of Util, BattleCanvas and Actor,
 * and the record stores, which one class-wide start sets up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The top list and settings kept in RMS, the string-table parsers, the random draws and boxes. */
public class RecordsAndTablesTest {

    @BeforeClass
    public static void start() throws Exception {
        // The emulator's event loop is stopped here, so nothing runs unless a test paints a frame
        // or calls the code itself.
        Phone.start();
        Phone.frame();
    }

    @Test
    public void theTopListKeepsTheTenBestHighestFirstAcrossARestart() {
        ScoreBoard board = BattleCanvas.scoreBoard;
        // Twelve scores from 100 to 1200 go in, but the list holds ten, so 100 and 200 must drop
        // out.
        for (int i = 1; i <= 12; i++) {
            board.addRecord(i * 100, i % 3);
        }
        // a restart reads the list back from RMS
        Util.topList = new String[10];
        ScoreBoard restarted = new ScoreBoard();
        assertTrue(restarted.loadTopList());
        assertEquals(10, restarted.getEntries().size());
        for (int i = 0; i < 10; i++) {
            // Highest first: i = 0 expects 1200 and i = 9 expects 300.
            assertEquals(1200 - 100 * i, ((ScoreEntry) restarted.getEntries().elementAt(i)).getScore());
        }
        assertTrue(Util.topList[0].endsWith(",1200,0"));
        // no score, no record
        board.addRecord(0, 1);
        assertEquals(10, restarted.getEntries().size());
    }

    @Test
    public void settingsComeBackAfterARestart() throws Exception {
        ScoreBoard board = new ScoreBoard();
        board.setLevel(3);
        board.setBonus(5);
        board.submitRecord();
        // Polls for up to 100 × 20 ms until slot 5, the level, reads "3", so the check below does
        // not run before the settings are stored.
        for (int i = 0; i < 100 && !"3".equals(Util.settings[5]); i++) {
            Thread.sleep(20);
        }
        Util.settings = new String[7];
        ScoreBoard restarted = new ScoreBoard();
        assertTrue(restarted.restoreSettings());
        assertEquals(3, restarted.getLevel());
        assertEquals(5, restarted.getBonus());
        // a field that is no number is refused
        Util.sendRecord(new String[]{"", "", "", "", "", "x", ""});
        assertFalse(new ScoreBoard().restoreSettings());
    }

    @Test
    public void stringTableRowsParseIntoJaggedTablesAndAnEmptyRowIsNone() {
        assertEquals(Actor.typeCount, Actor.stageBonusTable.length);
        for (int i = 0; i < Actor.typeCount; i++) {
            assertEquals(4, Actor.stageBonusTable[i].length);
        }
        // the tutorial's jump-attack step has five values, the others three
        assertEquals(5, BattleCanvas.scriptTable[6].length);
        assertEquals(3, BattleCanvas.scriptTable[0].length);
        String row = BattleCanvas.stringTable[183];
        // With the row empty, parseShorts gives null; the row is put back at once so later code
        // sees the real table.
        BattleCanvas.stringTable[183] = "";
        Actor.loadEventTable();
        BattleCanvas.stringTable[183] = row;
        assertNull(Actor.eventTable[0]);
    }

    @Test
    public void theRouletteDrawsEveryOtherOpponentInEitherOrder() {
        boolean[] second = new boolean[3];
        for (int i = 0; i < 60; i++) {
            BattleCanvas.opponentBlinkCount = 1;
            Main.game.drawSlots(Phone.screen, 6, 71, 0, 0, 9);
            second[BattleCanvas.selectedIndices[1]] = true;
            // A sum of 3 from indices 1 and 2 means they hold 1 and 2 in some order, never 0.
            assertEquals(3, BattleCanvas.selectedIndices[1] + BattleCanvas.selectedIndices[2]);
        }
        assertFalse(second[0]);
        assertTrue(second[1] && second[2]);
    }

    @Test
    public void boxesOverlapOnlyWhenTheyShareArea() {
        assertTrue(Util.intersects(new short[]{0, 0, 10, 10}, new short[]{9, 9, 20, 20}));
        // A right edge of 10 against a left edge of 10 fails the strict comparison, so touching
        // boxes do not overlap.
        assertFalse(Util.intersects(new short[]{0, 0, 10, 10}, new short[]{10, 0, 20, 10}));
        assertFalse(Util.intersects(new short[]{0, 0, 0, 0}, new short[]{-5, -5, 5, 5}));
        // an actor's frame box is moved to where the actor stands
        Actor actor = Actor.createActor(0, 0, 50 << 8, 108 << 8, false);
        short[] box = actor.getBox(0, new short[4]);
        // Each frame takes eight values in frameBoxes; a position of 50 << 8 keeps eight fraction
        // bits, so the box lands at pixel 50.
        int frame = actor.currentFrame << 3;
        assertEquals(50 + actor.frameSet.frameBoxes[frame], box[0]);
        assertEquals(108 + actor.frameSet.frameBoxes[frame + 3], box[3]);
    }
}
