/*
 * Holds one summary row of five parts, a total and a row index, all read from a 7-entry array.
 * draw renders a 14-pixel strip of the texture chosen by row, then parts 1 to 4 as font numbers
 * with small icons between them, then the total. describe writes the same seven values back as a
 * comma-separated string. A null array leaves parts null, so only the total is drawn and describe
 * returns null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Panel {
    private int total;
    private int[] parts;
    private int row;

    public Panel(int array[])
    {
        // With a null array, parts stays null, and total and row keep their default of 0.
        if (array!= null)
        {
            parts = new int[5];
            parts[0] = array[0];
            parts[1] = array[1];
            parts[2] = array[2];
            parts[3] = array[3];
            parts[4] = array[4];
            total = array[5];
            row = array[6];
        }
    }

    public void draw(Graphics gc, Image texture, int x, int y, int width)
    {
        int pos = x;
        pos += 5;
        if (parts != null)
        {
            // row picks a band 14 pixels high from the texture. The numbers begin 36 pixels after
            // it, and parts[0] is never drawn.
            Draw.drawRegion(texture, 0, row * 14, texture.getWidth(), 14, 0, pos, y - 2, 0);
            pos += 36;

            // drawFontNumber returns the x just past the number it drew, which chains the next
            // item after it.
            pos = Draw.drawFontNumber(Draw.numberFont, parts[1], 0, Draw.numberFont.getHeight(), pos, y, 1, 0, gc);
            Draw.drawRegion(Draw.icons, 19, 2, 5, 5, 0, pos, y + 2, 0);
            pos += 6;

            pos = Draw.drawFontNumber(Draw.numberFont, parts[2], 0, Draw.numberFont.getHeight(), pos, y, 1, 0, gc);
            pos += 6;

            pos = Draw.drawFontNumber(Draw.numberFont, parts[3], 0, Draw.numberFont.getHeight(), pos, y, 1, 0, gc);
            Draw.drawRegion(Draw.icons, 25, 2, 2, 6, 0, pos + 2, y + 2, 0);
            pos += 6;

            pos = Draw.drawPaddedFontNumber(Draw.numberFont, parts[4], 0, Draw.numberFont.getHeight(), pos, y, 1, 0, gc);
        }
        // The total goes 10 pixels after the last part, or at x + 15 when there are no parts.
        pos += 10;
        Draw.drawFontNumber(Draw.numberFont, total, 0, Draw.numberFont.getHeight(), pos, y, 1, 0, gc);
    }

    public String describe()
    {
        if (parts != null)
        {
            String s = "";
            // Produces values in the order the constructor reads them; for example, parts
            // 1,2,3,4,5 with total 9 and row 2 give "1,2,3,4,5,9,2".
            for (byte i = 0; i < parts.length; i++)
            {
                s = s + parts[i] + ",";
            }
            s = s + total + ",";
            s = s + row;

            return s;
        }
        else
        {
            return null;
        }
    }
    
    public int  getTotal()
    {
        return total;
    }
}
