import java.util.Calendar;
import java.util.Vector;

public class ScoreBoard {

	public String code = "";
	public String detail = "";
	public String memo = "";
	public String name = "";
	public String tag = "";
	public static byte STATE_ACTIVE = 1;

	/** 상태-원래값 */
	public static byte STATE_NONE = -1;
	public static byte STATE_IDLE = 0;	/** 상태-대기 */
	public static byte STATE_DONE = 2;	/** 상태-완료 */
	private int bonus;
	private int level;
	private Vector entries = new Vector();

	
	/**
	 * Returns false when settings don't load or a non-empty field isn't a number. Empty fields
	 * keep the current value, and a level already set stays set if the bonus field then fails.
	 */
	public boolean restoreSettings() {
	  if( Util.loadSettings() != null ) {
	    try {
	      if( !"".equals(Util.settings[5]) )
	        setLevel( Integer.parseInt(Util.settings[5]) );
	      if( !"".equals(Util.settings[6]) )
	        setBonus( Integer.parseInt(Util.settings[6]) );
	      return true;
	    } catch (Exception e) {
	      return false;
	    }
	  }
	  return false;
	}

	/**
	 * 베스트 점수를 읽어들인다. 
	 */
	public boolean loadTopList() {
		// The list is rebuilt from scratch each time. Slots holding "-1" are empty and are
		// skipped.
		entries = new Vector();
		if( Util.readTopList() ) {
			for( byte i = 0; i < Util.topList.length; i++ ) {
				if( !"-1".equals(Util.topList[i]) ) {
				  System.out.println("Common.TDRESTOPLIST[i]=" + Util.topList[i]);
					int[] values = Util.parseRecord(Util.topList[i]);
					entries.addElement(new ScoreEntry(values));
				}
			}
			return true;
		} else {
		  return false;
		}
	}

	/**
	 * 최고 기록 명단을 저장한다. 
	 * 최고 점수가 높은 순서대로 정렬
	 *
	 */
	public void saveTopList() {
	  Vector sortedEntries;
		if( entries != null ) {
			int[] scores = new int[entries.size()];
			for( byte j = 0; j < entries.size(); j++ )
				scores[j] = ((ScoreEntry)entries.elementAt(j)).getScore();
			int[] sortedScores = Util.sortScores(scores, 2);
			sortedEntries = new Vector();
			// Entries are moved from entries into sortedEntries in the order of sortedScores, so
			// matched entries leave entries.
			for( byte j = 0; j < sortedScores.length; j++ ) {
				for( byte k = 0; k < entries.size(); k++ ) {
					ScoreEntry entry = (ScoreEntry)entries.elementAt(k);
					if( entry.getScore() == sortedScores[j] ) {
						sortedEntries.addElement(entry);
						entries.removeElementAt(k);
					}
				}
			}
			// The sorted list is the board from now on, so a later record joins the earlier ones.
			entries = sortedEntries;
			for( byte j = 0; j < sortedEntries.size(); j++ ) {
				ScoreEntry entry = (ScoreEntry)sortedEntries.elementAt(j);
				// Only the first 10 sorted entries are written. Slots past the end of sortedEntries
				// keep their previous contents.
				if( entry.serialize() != null && j < 10 )
					Util.topList[j] = entry.serialize();
			}
		}
		Util.writeTopList();
	}

	/**
	 * 점수를 추가
	 * @param score the score
	 * @param fighterIndex the chosen fighter
	 */
	public void addRecord(int score, int fighterIndex) {

		if( score <= 0 )
			return;

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so adding 1 gives 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1;
		int date = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		// This is the layout ScoreEntry reads: five date parts, then the values it stores as score
		// and fighterIndex.
		ScoreEntry entry = new ScoreEntry(new int[] {year, month, date, hour, minute, score, fighterIndex});
		entries.addElement(entry);

		saveTopList();
	}

	/**
	 * 별도 스레드에서 점수를 기록한다. 
	 *
	 */
	public void submitRecord() {
	  // The text fields are cleared before the thread starts. getLevel and getBonus are read when
	  // the thread runs, not when this is called.
	  tag = "";
	  code = "";
	  detail = "";
	  memo = "";
	  
		new Thread() {
			  public void run() {
			    ScoreBoard.sendRecord( new String[]{ name, tag, code, detail, memo
			    , "" + getLevel(), "" + getBonus() } );
			  }
		}.start();
	}
	
	public static void sendRecord( String[] info ) {
	  Util.sendRecord(info);
	}
	
	public int getBonus() {
		return bonus;
	}
	public void setBonus(int _bonus) {
		bonus = _bonus;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int _level) {
		level = _level;
	}
	public Vector getEntries() {
		return entries;
	}
}
