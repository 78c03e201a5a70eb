import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.rms.RecordStore;

/**
 * Shared tables and helpers: the screen layouts and label regions, parsers over the string table
 * (/s.bin), random numbers and boxes, and the records kept in RMS (the top list and the
 * settings).
 */
public class Util {

    /**
     * One row per screen group, twelve values each: left chain x, right chain x, chain y, chain
     * length, first box x, y, w, h, second box x, y, w, h. setGameState copies a row into the
     * layout fields. Row 2 (volume) keeps plain label coordinates in columns 7 to 11, and row 9
     * columns 4 to 7 are also the box of every confirm dialog.
     */
    public static final int[][] layouts = {
            {4, 118, 24, 88, 16, 30, 96, 70, 20, 40, 88, 20},   // 74
            {4, 118, 24, 88, 16, 30, 96, 70, 20, 40, 88, 20},   // 75
            {4, 118, 24, 88, 24, 56, 80, 30, 14, 58, 114, 58},  // 18, 88 volume
            {4, 118, 24, 88, 24, 28, 80, 20, 20, 40, 88, 20},   // 73, 86
            {4, 118, 24, 88, 16, 30, 96, 70, 20, 40, 88, 20},   // 8
            {4, 118, 24, 88, 16, 30, 96, 70, 20, 40, 88, 20},   // 68
            {4, 118, 24, 88, 0, 30, 96, 70, 20, 40, 88, 20},    // 7 main menu
            {4, 118, 24, 124, 24, 28, 80, 20, 24, 54, 80, 20},  // 13, 71
            {2, 120, 24, 86, 8, 24, 112, 86, 10, 26, 108, 60},  // 6 about, 22 and 89 help
            {14, 114, 50, 30, 14, 50, 100, 30, 14, 50, 100, 30}, // 79, confirm dialogs
            {4, 118, 24, 124, 24, 34, 80, 24, 24, 60, 80, 24},  // 11 pause, 67 mode, 77, 78
            {4, 118, 24, 88, 16, 24, 96, 10, 20, 40, 88, 20},   // 83
            {4, 118, 24, 88, 8, 26, 112, 84, 0, 0, 112, 84},    // 94
            {4, 118, 24, 88, 8, 26, 112, 84, 0, 0, 112, 84},    // 91
            {1, 121, 24, 90, 6, 26, 116, 84, 34, 60, 60, 26}};  // 97 records

    /** The status each main-menu entry opens: play, records, volume, help, about; 800 asks to exit. */
    public static final int[] menuEntries = {67, 97, 18, 22, 6, 800};

    /** x, y, w, h of the soft-key labels in /CommdStr.img: 0 confirm, 1, 2 back. */
    public static final short[][] buttonRects = {{0, 0, 18, 7}, {0, 7, 18, 7}, {0, 14, 18, 7}};

    /** x, y, w, h of the button labels in /BackgTOPStr.img, one 12-px row per id. */
    public static final short[][] cardRects = new short[20][];

    /** x, y, w, h of the title-bar captions in /BackgHeadStr.img, one 10-px row per id. */
    public static final short[][] iconRects = new short[20][];

    /** x, y, w, h of each fighter's name in /chooseplayname.img. */
    public static final short[][] nameRects = {{0, 0, 20, 10}, {0, 10, 20, 10}, {0, 20, 20, 10}};

    /** The group of each selectable fighter; the arcade draws its opponents from the other groups. */
    public static final byte[] groupIds = {0, 1, 2};

    public static Object cache;

    /** Ten slots of the top list: "-1" when empty, else ScoreEntry.serialize's seven fields. */
    public static String[] topList = {"-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1"};

    /** name, tag, code, detail, memo, level, bonus */
    public static String[] settings = {"", "", "", "", "", "", ""};

    /** The flags BattleCanvas.saveSettings stores with the settings. */
    public static int settingsFlags;

    private static final Random random = new Random();

    static {
        for (short i = 0; i < 20; i++) {
            cardRects[i] = new short[]{0, (short) (i * 12), 48, 12};
            iconRects[i] = new short[]{0, (short) (i * 10), 48, 10};
        }
    }

    /** Rows row .. row + count - 1 of the string table, each parsed by parseShorts. */
    public static short[][] readShortTable(int row, int count) {
        short[][] table = new short[count][];
        for (int i = 0; i < count; i++) {
            table[i] = parseShorts(BattleCanvas.stringTable[row + i]);
        }
        return table;
    }

    /** Comma-separated shorts; an empty row gives null. */
    public static short[] parseShorts(String row) {
        if (row == null || row.length() == 0) {
            return null;
        }
        int[] ints = parseInts(row);
        short[] values = new short[ints.length];
        for (int i = 0; i < ints.length; i++) {
            values[i] = (short) ints[i];
        }
        return values;
    }

    /** The comma-separated ints of a row. */
    private static int[] parseInts(String row) {
        int count = 1;
        for (int i = row.indexOf(','); i >= 0; i = row.indexOf(',', i + 1)) {
            count++;
        }
        int[] values = new int[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = row.indexOf(',', start);
            if (end < 0) {
                end = row.length();
            }
            values[i] = Integer.parseInt(row.substring(start, end).trim());
            start = end + 1;
        }
        return values;
    }

    /** A number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + (random.nextInt() >>> 1) % (max - min + 1);
    }

    /** Whether two (left, top, right, bottom) boxes overlap; an empty box overlaps nothing. */
    public static boolean intersects(short[] a, short[] b) {
        if (a[0] == a[2] && a[1] == a[3] || b[0] == b[2] && b[1] == b[3]) {
            return false;
        }
        return a[0] < b[2] && a[1] < b[3] && a[2] > b[0] && a[3] > b[1];
    }

    /** Moves a (left, top, right, bottom) box by dx, dy. */
    public static void shiftBox(short[] box, int dx, int dy) {
        box[0] += dx;
        box[1] += dy;
        box[2] += dx;
        box[3] += dy;
    }

    /** The seven ints of a top-list slot, the reverse of ScoreEntry.serialize. */
    public static int[] parseRecord(String record) {
        return parseInts(record);
    }

    /** A sorted copy of scores; order 2 puts the highest first, any other the lowest. */
    public static int[] sortScores(int[] scores, int order) {
        int[] sorted = new int[scores.length];
        System.arraycopy(scores, 0, sorted, 0, scores.length);
        for (int i = 1; i < sorted.length; i++) {
            int value = sorted[i];
            int j = i - 1;
            while (j >= 0 && (order == 2 ? sorted[j] < value : sorted[j] > value)) {
                sorted[j + 1] = sorted[j];
                j--;
            }
            sorted[j + 1] = value;
        }
        return sorted;
    }

    /** Fills topList from RMS; false when no list was saved. */
    public static boolean readTopList() {
        DataInputStream in = read("toplist");
        if (in == null) {
            return false;
        }
        try {
            for (int i = 0; i < topList.length; i++) {
                topList[i] = in.readUTF();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void writeTopList() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < topList.length; i++) {
                out.writeUTF(topList[i]);
            }
        } catch (Exception e) {
            return;
        }
        write("toplist", bytes.toByteArray());
    }

    /** Fills settings and settingsFlags from RMS; null when none were saved or they are broken. */
    public static String[] loadSettings() {
        DataInputStream in = read("settings");
        if (in == null) {
            return null;
        }
        try {
            int flags = in.readInt();
            String[] fields = new String[7];
            for (int i = 0; i < 7; i++) {
                fields[i] = in.readUTF();
            }
            settingsFlags = flags;
            settings = fields;
            return settings;
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps the seven fields as the settings that loadSettings reads back. */
    public static void sendRecord(String[] info) {
        settings = info;
        writeSettings();
    }

    public static void writeSettings() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(settingsFlags);
            for (int i = 0; i < 7; i++) {
                out.writeUTF(settings[i] == null ? "" : settings[i]);
            }
        } catch (Exception e) {
            return;
        }
        write("settings", bytes.toByteArray());
    }

    /** Record 1 of the named store, or null when it does not exist. */
    private static DataInputStream read(String store) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, false);
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        } catch (Exception e) {
            return null;
        } finally {
            close(rs);
        }
    }

    /** Stores data as record 1 of the named store. */
    private static void write(String store, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
