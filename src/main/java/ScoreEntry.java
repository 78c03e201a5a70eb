import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ScoreEntry {

  private int score;
  private int[] dateParts; //Y M D H M
  private int fighterIndex;

  /**
   * values uses the order serialize writes: Y, M, D, H, M, score, fighterIndex. A null values
   * leaves dateParts null, so the entry draws no date and serializes to null.
   */
  public ScoreEntry(int[] values) {
    if( values != null ) {
      dateParts = new int[5];
      dateParts[0] = values[0]; //Y
      dateParts[1] = values[1]; //M
      dateParts[2] = values[2]; //D
      dateParts[3] = values[3]; //H
      dateParts[4] = values[4]; //M
      score = values[5]; //점수
      fighterIndex = values[6]; //레벨
    }
  }
  
  public void draw (Graphics g, Image image, int x, int y, int rank) {
    int endX;
    x += 5;
    if( dateParts != null ) {
      x += 16;
      endX = BattleCanvas.drawNumberAligned(BattleCanvas.numberFont, 
          dateParts[1], 0, BattleCanvas.numberFont.getHeight(), x-10, y, 1, 0, g);
      BattleCanvas.drawRegion( BattleCanvas.propsCommandImage, 0, 0, 5, 5, Sprite.TRANS_NONE, endX, y, 0);
      // Each number starts 6 pixels past the end position returned by the previous call, leaving
      // room for a separator symbol.
      endX = BattleCanvas.drawNumberAligned(BattleCanvas.numberFont, 
          dateParts[2], 0, BattleCanvas.numberFont.getHeight(), endX+6, y, 1, 0, g);
      endX = BattleCanvas.drawNumberAligned(BattleCanvas.numberFont, 
          dateParts[3], 0, BattleCanvas.numberFont.getHeight(), endX+6, y, 1, 0, g);
      BattleCanvas.drawRegion( BattleCanvas.propsCommandImage, 6, 0, 2, 6, Sprite.TRANS_NONE, endX+2, y, 0);
      x = BattleCanvas.drawPaddedNumber(BattleCanvas.numberFont, 
          dateParts[4], 0, BattleCanvas.numberFont.getHeight(), endX+6, y, 1, 0, g);
    }
    // When a date is shown, x is the end of the minute column, so the score follows it.
    x+=10;
    BattleCanvas.drawNumberAligned(BattleCanvas.numberFont, 
                                        score, 0, BattleCanvas.numberFont.getHeight(), x, y, 1, 0, g);
  }
  
  /**
   * The result holds seven comma-separated fields, with fighterIndex last and no trailing comma.
   */
  public String serialize() {
    String record = null;
    if( dateParts != null ) {
      record = "";
      for( byte i = 0; i < dateParts.length; i++ ) {
        record += dateParts[i] + ",";
      }
      record += score + ",";
      record += fighterIndex;
    }
    return record;
  }
  
  public int getScore() {
    return score;
  }
}
