import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleCanvas extends FullCanvas implements Runnable
{

    public static final byte[] byteTable;
    public static int frameFlags;
    public static int gameState;
    public static int cursorX;
    public static int[] selectedIndices;
    public static int currentScreen;
    public Image panelImage;
    public int panelWidth;
    public int panelHeight;
    public Image cardSheet;
    public Image headerStrip;
    public Image buttonSheet;
    public Image barSheet;
    public Image tileImage;
    public Image frameImage;
    public int cornerWidth;
    public int cornerHeight;
    public byte chainsWidth;
    public byte chainsHeight;
    public Image boardBackImage;
    public int boardBackWidth;
    public int boardBackHeight;
    public Image arrowImage;
    public int edgeTileWidth;
    public int edgeTileHeight;
    public static Image propsCommandImage;
    public static Image digitSheet;
    public int menuItemHeight;
    public static byte[] cellStates; //精灵框的Y轴坐标
    public static boolean[] cellShown;
    public static boolean[] cellEnabled;
    public static boolean[] cellLocked;
    public static boolean[] cellBlocked;
    public static byte eventCode;
    public static byte pendingAnim;
    public static byte penaltyTimer;
    public static boolean endingPlayed;
    public static byte dotPhase;
    public static Image titleImage;
    public static int[] keyTimers;
    public static int ticks;
    public byte displayState;
    public static int subState;
    public byte leftSymbol;
    public byte rightSymbol;
    
    
    
    private void clearScreen(Graphics graphics)
    {
        // Covers only 128×128, the same area every clip reset in this class restores.
        graphics.setColor(0x681e01);
        graphics.fillRect(0, 0, 128, 128);
    }
    
    // 数字左侧补零到七位后绘制
    public static void drawScore(Image image, int i, int j, int k, int l, int i1, Graphics graphics)
    {
        // Digits 0–9 sit in ten equal cells. Each digit is drawn by clipping one cell and shifting
        // the sheet left by digit × cell width. For example, 42 becomes 0000042; with a 60-px
        // sheet, cells are 6 px and digit 4 is drawn at j-24. Values over seven digits are not
        // padded.
        int j1 = image.getWidth() / 10;
        int k1 = image.getHeight();
        String s = Integer.toString(i);
        int l1 = 7 - s.length();
        String s2 = "";
        for(byte byte0 = 0; byte0 < l1; byte0++)
            s2 = (new StringBuffer(String.valueOf(s2))).append("0").toString();
        
        String s1 = (new StringBuffer(String.valueOf(s2))).append(s).toString();
        // Mode 0 draws rightward from j, mode 1 ends at j, and mode 2 centres on j. The spacing l
        // is not counted in the centring offset. cursorX receives the pen x after the last digit.
        if(i1 == 0)
        {
            for(int i2 = 0; i2 < s1.length(); i2++)
            {
                int j2 = s1.charAt(i2) - 48;
                graphics.setClip(j, k, j1, k1);
                graphics.drawImage(image, j + -j2 * j1, k, 0);
                j += j1 + l;
            }
            
        } else
        if(i1 == 1)
        {
            for(int i2 = s1.length() - 1; i2 >= 0; i2--)
            {
                int j2 = j - j1;
                int k2 = s1.charAt(i2) - 48;
                graphics.setClip(j2, k, j1, k1);
                graphics.drawImage(image, j2 + -k2 * j1, k, 0);
                j = j2 - l;
            }
            
        } else
        if(i1 == 2)
        {
            j -= (s1.length() * j1) / 2;
            for(int i2 = 0; i2 < s1.length(); i2++)
            {
                int j2 = s1.charAt(i2) - 48;
                graphics.setClip(j, k, j1, k1);
                graphics.drawImage(image, j + -j2 * j1, k, 0);
                j += j1 + l;
            }
            
        }
        cursorX = j;
        // The clip goes back to the full 128×128 area.
        graphics.setClip(0, 0, 128, 128);
    }
    
    public void drawProgressBar(Graphics graphics, int i, int j, int k, int l, int i1)
    {
        // Two-pixel vertical track of height k with a marker for step l out of i1. Step length is
        // k/i1 in hundredths: k=50 and i1=10 give 500, so step 3 starts at j+15 and runs 5 px. An
        // i1 of zero throws ArithmeticException.
        graphics.setColor(2359296);
        graphics.drawLine(i, j, i, j + k - 1);
        graphics.setColor(0);
        graphics.drawLine(i + 1, j, i + 1, j + k - 1);
        graphics.setColor(0xff5200);
        graphics.drawLine(i, j + ((l * ((k * 100) / i1)) / 100), i, j + ((l * ((k * 100) / i1)) / 100) + (((k * 100) / i1) / 100));
        graphics.setColor(0xf14a0b);
        graphics.drawLine(i + 1, j + ((l * ((k * 100) / i1)) / 100), i + 1, j + ((l * ((k * 100) / i1)) / 100) + (((k * 100) / i1) / 100));
    }
    
    public void fillTilesVertical(Graphics graphics, int i, int j, int k)
    {
        for (byte byte1 = 0; byte1 < k / chainsWidth + 1; byte1++)
            graphics.drawImage(tileImage, i, j + byte1 * chainsHeight, 20);
    }
    
    public void drawFramedBox(Graphics graphics, int i, int j, int k, int l, int i1)
    {
        // The background goes first so the border lines draw over it.
        fillTiled(graphics, i, j, k, l);
        graphics.setColor(0xffff00);
        graphics.drawRect(i, j, k - 1, l - 1);
        graphics.setColor(0xfff000);
        graphics.drawRect(i + 1, j + 1, k - 3, l - 3);
        graphics.setColor(0x925300);
        graphics.drawLine(i, j + 1, i + k, j + 1);
        graphics.drawLine(i, j + l - 2, i + k, j + l - 2);
        graphics.setColor(0);
        graphics.drawRect(i + 2, j + 2, k - 5, l - 5);
        // One corner image serves all four corners through transforms 0, 2, 3 and 1: none, mirror,
        // rotate 180 and mirror-rotate 180.
        graphics.drawRegion(frameImage, 0, 0, cornerWidth, cornerHeight, 0, i, j, 20);
        graphics.drawRegion(frameImage, 0, 0, cornerWidth, cornerHeight, 2, (i + k) - cornerWidth, j, 20);
        graphics.drawRegion(frameImage, 0, 0, cornerWidth, cornerHeight, 3, (i + k) - cornerWidth, (j + l) - cornerHeight, 20);
        graphics.drawRegion(frameImage, 0, 0, cornerWidth, cornerHeight, 1, i, (j + l) - cornerHeight, 20);
        // An i1 of 1 omits the black line above the box and 2 the one below. These outer lines sit
        // one pixel outside the box.
        if(i1 != 1)
            graphics.drawLine(i - 1, j - 1, i + k, j - 1);
        graphics.drawLine(i - 1, j, i - 1, (j + l) - 1);
        graphics.drawLine(i + k, j, i + k, (j + l) - 1);
        if(i1 != 2)
            graphics.drawLine(i - 1, j + l, i + k, j + l);
    }
    
    /**
     * Fills k×l with whole tiles first, then strips cut from the tile's top-left for the
     * remainder. For example, k=50 with 16-px tiles gives tiles at i, i+16 and i+32, then a 2-px
     * strip at i+48. Tile counts above 127 would overflow the byte loop counters.
     */
    public void fillTiled(Graphics graphics, int i, int j, int k, int l)
    {
        if(k <= boardBackWidth && l <= boardBackHeight)
        {
            drawRegion(boardBackImage, 0, 0, k, l, 0, i, j, 0);
            return;
        }
        if(k <= boardBackWidth && l > boardBackHeight)
        {
            int i1 = 0;
            byte byte0 = 0;
            for(byte0 = 0; byte0 < l / boardBackHeight; byte0++)
                drawRegion(boardBackImage, 0, 0, k, boardBackHeight, 0, i, j + byte0 * boardBackHeight, 0);
            
            if(l % boardBackHeight > 0)
                drawRegion(boardBackImage, 0, 0, k, l % boardBackHeight, 0, i, j + byte0 * boardBackHeight, 0);
            return;
        }
        if(k > boardBackWidth && l <= boardBackHeight)
        {
            int j1 = 0;
            byte byte1 = 0;
            for(byte1 = 0; byte1 < k / boardBackWidth; byte1++)
                drawRegion(boardBackImage, 0, 0, boardBackWidth, l, 0, i + byte1 * boardBackWidth, j, 0);
            
            if(k % boardBackWidth > 0)
                drawRegion(boardBackImage, 0, 0, k % boardBackWidth, l, 0, i + byte1 * boardBackWidth, j, 0);
            return;
        }
        if(k > boardBackWidth && l > boardBackHeight)
        {
            int k1 = 0;
            byte byte2 = 0;
            byte byte3 = 0;
            for(byte3 = 0; byte3 < k / boardBackWidth; byte3++)
            {
                for(byte2 = 0; byte2 < l / boardBackHeight; byte2++)
                    drawRegion(boardBackImage, 0, 0, boardBackWidth, boardBackHeight, 0, i + byte3 * boardBackWidth, j + byte2 * boardBackHeight, 0);
                
            }
            
            // After the nested loops, byte3 equals k/boardBackWidth and byte2 equals
            // l/boardBackHeight. These place the remainder column and row just past the full
            // tiles.
            if(k % boardBackWidth > 0)
            {
                for(byte2 = 0; byte2 < l / boardBackHeight; byte2++)
                    drawRegion(boardBackImage, 0, 0, k % boardBackWidth, boardBackHeight, 0, i + byte3 * boardBackWidth, j + byte2 * boardBackHeight, 0);
                
                drawRegion(boardBackImage, 0, 0, k % boardBackWidth, l % boardBackHeight, 0, i + byte3 * boardBackWidth, j + byte2 * boardBackHeight, 0);
            }
            if(l % boardBackHeight > 0)
            {
                for(byte3 = 0; byte3 < k / boardBackWidth; byte3++)
                    drawRegion(boardBackImage, 0, 0, boardBackWidth, l % boardBackHeight, 0, i + byte3 * boardBackWidth, j + byte2 * boardBackHeight, 0);
                
                drawRegion(boardBackImage, 0, 0, k % boardBackWidth, l % boardBackHeight, 0, i + byte3 * boardBackWidth, j + byte2 * boardBackHeight, 0);
            }
            return;
        }
    }
    
    /**
     * Same tiling with arrowImage. The bevel is drawn last so the tiles cannot cover it.
     */
    public void drawBeveledTiles(Graphics graphics, int i, int j, int k, int l)
    {
        if(k <= edgeTileWidth && l <= edgeTileHeight)
            drawRegion(arrowImage, 0, 0, k, l, 0, i, j, 0);
        else
        if(k <= edgeTileWidth && l > edgeTileHeight)
        {
            int i1 = 0;
            byte byte0 = 0;
            for(byte0 = 0; byte0 < l / edgeTileHeight; byte0++)
                drawRegion(arrowImage, 0, 0, k, edgeTileHeight, 0, i, j + byte0 * edgeTileHeight, 0);
            
            if(l % edgeTileHeight > 0)
                drawRegion(arrowImage, 0, 0, k, l % edgeTileHeight, 0, i, j + byte0 * edgeTileHeight, 0);
        } else
        if(k > edgeTileWidth && l <= edgeTileHeight)
        {
            int j1 = 0;
            byte byte1 = 0;
            for(byte1 = 0; byte1 < k / edgeTileWidth; byte1++)
                drawRegion(arrowImage, 0, 0, edgeTileWidth, l, 0, i + byte1 * edgeTileWidth, j, 0);
            
            if(k % edgeTileWidth > 0)
                drawRegion(arrowImage, 0, 0, k % edgeTileWidth, l, 0, i + byte1 * edgeTileWidth, j, 0);
        } else
        if(k > edgeTileWidth && l > edgeTileHeight)
        {
            int k1 = 0;
            byte byte2 = 0;
            byte byte3 = 0;
            for(byte3 = 0; byte3 < k / edgeTileWidth; byte3++)
            {
                for(byte2 = 0; byte2 < l / edgeTileHeight; byte2++)
                    drawRegion(arrowImage, 0, 0, edgeTileWidth, edgeTileHeight, 0, i + byte3 * edgeTileWidth, j + byte2 * edgeTileHeight, 0);
                
            }
            if(k % edgeTileWidth > 0)
            {
                for(byte2 = 0; byte2 < l / edgeTileHeight; byte2++)
                    drawRegion(arrowImage, 0, 0, k % edgeTileWidth, edgeTileHeight, 0, i + byte3 * edgeTileWidth, j + byte2 * edgeTileHeight, 0);
                
                drawRegion(arrowImage, 0, 0, k % edgeTileWidth, l % edgeTileHeight, 0, i + byte3 * edgeTileWidth, j + byte2 * edgeTileHeight, 0);
            }
            if(l % edgeTileHeight > 0)
            {
                for(byte3 = 0; byte3 < k / edgeTileWidth; byte3++)
                    drawRegion(arrowImage, 0, 0, edgeTileWidth, l % edgeTileHeight, 0, i + byte3 * edgeTileWidth, j + byte2 * edgeTileHeight, 0);
                
                drawRegion(arrowImage, 0, 0, k % edgeTileWidth, l % edgeTileHeight, 0, i + byte3 * edgeTileWidth, j + byte2 * edgeTileHeight, 0);
            }
        }
        drawBevel(graphics, i, j, k, l);
    }
    
    public void drawBevel(Graphics graphics, int i, int j, int k, int l)
    {
        // Two-pixel bevel with darker top and left edges and lighter right and bottom edges,
        // giving an inset look.
        graphics.setColor(0);
        graphics.drawLine(i, j, (i + k) - 1, j);
        graphics.setColor(1313801);
        graphics.drawLine(i, j, i, (j + l) - 1);
        graphics.setColor(2826011);
        graphics.drawLine((i + k) - 1, j, (i + k) - 1, (j + l) - 1);
        graphics.drawLine(i, (j + l) - 1, (i + k) - 1, (j + l) - 1);
        graphics.setColor(2036494);
        graphics.drawLine(i + 1, j + 1, ((i + k) - 1) - 2, j + 1);
        graphics.setColor(2036494);
        graphics.drawLine(i + 1, j + 1, i + 1, ((j + l) - 1) - 1);
        graphics.setColor(4206892);
        graphics.drawLine(((i + k) - 1) - 1, j + 1, ((i + k) - 1) - 1, ((j + l) - 1) - 1);
        graphics.drawLine(i + 1, ((j + l) - 1) - 1, ((i + k) - 1) - 2, ((j + l) - 1) - 1);
    }
    
    public void drawTimerDisplay(Graphics graphics, int i, int j, int k, int l, int i1, boolean flag)
    {
        // Draws l+1 right-aligned ending 3 px left of the quarter-width point, then a 5×5
        // separator, then i1 from 6 px right of that point. Both numbers use the lower half of
        // digitSheet. For example, i=0 and k=40 put the point at x 10.
        drawNumberAligned(digitSheet, l + 1, digitSheet.getHeight() / 2, digitSheet.getHeight() / 2, (i + (k >> 2)) - 3, j + 10, 1, 1, graphics);
        drawRegion(propsCommandImage, 0, 0, 5, 5, 0, (i + (k >> 2)) - 2, j + 10, 0);
        drawNumberAligned(digitSheet, i1, digitSheet.getHeight() / 2, digitSheet.getHeight() / 2, i + (k >> 2) + 6, j + 10, 1, 0, graphics);
    }
    
    public static int drawNumberAligned(Image image, int i, int j, int k, int l, int i1, int j1, int k1, Graphics graphics)
    {
        // Same cell drawing without padding. j is the row offset within the sheet and k the row
        // height, so one sheet can hold several digit rows. The final pen x is both returned and
        // stored in cursorX.
        int l1 = image.getWidth() / 10;
        int i2 = k;
        String s = Integer.toString(i);
        if(k1 == 0)
        {
            for(int j2 = 0; j2 < s.length(); j2++)
            {
                int l2 = s.charAt(j2) - 48;
                graphics.setClip(l, i1, l1, i2);
                graphics.drawImage(image, l + -l2 * l1, i1 - j, 0);
                l += l1 + j1;
            }
            
        } else
        if(k1 == 1)
        {
            for(int k2 = s.length() - 1; k2 >= 0; k2--)
            {
                int i3 = l - l1;
                int j3 = s.charAt(k2) - 48;
                graphics.setClip(i3, i1, l1, i2);
                graphics.drawImage(image, i3 + -j3 * l1, i1 - j, 0);
                l = i3 - j1;
            }
            
        } else
        if(k1 == 2)
        {
            l -= (s.length() * l1) / 2;
            for(int l2 = 0; l2 < s.length(); l2++)
            {
                int k3 = s.charAt(l2) - 48;
                graphics.setClip(l, i1, l1, i2);
                graphics.drawImage(image, l + -k3 * l1, i1 - j, 0);
                l += l1 + j1;
            }
            
        }
        cursorX = l;
        graphics.setClip(0, 0, 128, 128);
        return l;
    }
    
    public static int drawPaddedNumber(Image image, int i, int j, int k, int l, int i1, int j1, int k1, Graphics graphics)
    {
        int l1 = image.getWidth() / 10;
        int i2 = k;
        String s = Integer.toString(i);
        String s2 = "";
        // Pads to at least two digits: 7 becomes 07, while 123 stays 123.
        byte byte0 = (byte)(2 - s.length());
        for(byte byte1 = 0; byte1 < byte0; byte1++)
            s2 = (new StringBuffer(String.valueOf(s2))).append("0").toString();
        
        String s1 = (new StringBuffer(String.valueOf(s2))).append(s).toString();
        if(k1 == 0)
        {
            for(int j2 = 0; j2 < s1.length(); j2++)
            {
                int l2 = s1.charAt(j2) - 48;
                graphics.setClip(l, i1, l1, i2);
                graphics.drawImage(image, l + -l2 * l1, i1 - j, 0);
                l += l1 + j1;
            }
            
        } else
        if(k1 == 1)
        {
            for(int k2 = s1.length() - 1; k2 >= 0; k2--)
            {
                int i3 = l - l1;
                int j3 = s1.charAt(k2) - 48;
                graphics.setClip(i3, i1, l1, i2);
                graphics.drawImage(image, i3 + -j3 * l1, i1 - j, 0);
                l = i3 - j1;
            }
            
        } else
        if(k1 == 2)
        {
            l -= (s1.length() * l1) / 2;
            for(int l2 = 0; l2 < s1.length(); l2++)
            {
                int k3 = s1.charAt(l2) - 48;
                graphics.setClip(l, i1, l1, i2);
                graphics.drawImage(image, l + -k3 * l1, i1 - j, 0);
                l += l1 + j1;
            }
            
        }
        cursorX = l;
        graphics.setClip(0, 0, 128, 128);
        return l;
    }
    
    private boolean drawTitle(Graphics graphics, int i)
    {
        graphics.setColor(0);
        // This fill covers 240×320, more than the 128×128 used elsewhere.
        graphics.fillRect(0, 0, 240, 320);
        // Loaded on the first call and then kept in the static field.
        if(titleImage == null)
            titleImage = loadImage("/title.img");
        graphics.drawImage(titleImage, 64, 64, 3);
        if(i == 1)
            keyTimers[0] = 1;
        else
        if(i == 16)
            keyTimers[1] = 1;
        else
        if(i == 32)
            keyTimers[2] = 1;
        else
        if(i == 48)
            keyTimers[3] = 1;
        else
        if(i == 64)
            keyTimers[4] = 1;
        else
        if(i == 80)
            keyTimers[5] = 1;
        // If i rises by one per call, each entry is 1 only on the call where i equals its
        // threshold. keyTimers[5] is never cleared here, and the array needs six entries.
        if(i > 1 && keyTimers[0] > 0)
            keyTimers[0]--;
        if(i > 16 && keyTimers[1] > 0)
            keyTimers[1]--;
        if(i > 32 && keyTimers[2] > 0)
            keyTimers[2]--;
        if(i > 48 && keyTimers[3] > 0)
            keyTimers[3]--;
        if(i > 64 && keyTimers[4] > 0)
            keyTimers[4]--;
        // Past 80, every call doubles ticks (zero stays zero) and returns true.
        if(i > 80)
        {
            ticks += ticks;
            return true;
        }
        return false;
    }
    
    private void drawPanel(Graphics graphics, byte byte0, int i)
    {
        // Anchored by its right edge at x 64, the centre of the 128-px area. The transform-2 copy
        // from x 64 completes the panel.
        graphics.drawImage(panelImage, 64, 0 + i, 24);
        drawRegion(panelImage, 0, 0, panelWidth, panelHeight, 2, 64, 0 + i, 20);
        // -1 draws no icon and keeps the previous displayState.
        if(byte0 == -1)
        {
            return;
        } else
        {
            displayState = byte0;
            drawIcon(graphics, displayState, 64, 11 + i, 17);
            return;
        }
    }
    
    public void drawPlaceholder(Graphics g, int screenPos, int stateIdx, int showMode)
    {
        
    }



    public void drawSlots(Graphics g, int slotX, int slotY, int prevCmd, int curCmd, int keyCode)
    {
        // Both branches settle offsets at 0. Unselected slots fall by 3 from positive values;
        // selected ones rise by 3 from negative values. Values must stay in byte range.
        for (byte slotIdx = 0; slotIdx < cellStates.length; slotIdx += 1)
        {
            if (prevCmd != slotIdx && curCmd != slotIdx)
            {
                cellStates[slotIdx] -= 3;

                if (cellStates[slotIdx] <= 0)
                {
                    cellStates[slotIdx] = 0;
                }
            }
            else
            {
                cellStates[slotIdx] += 3;

                if (cellStates[slotIdx] >= 0)
                {
                    cellStates[slotIdx] = 0; //设置精灵显示位置
                }
            }
        }

        if (eventCode > 0)
        {

            // Visibility follows the counter's parity, so the slot blinks. The last step runs at
            // count 1, so the slot is always left shown.
            cellShown[prevCmd] = ((eventCode % 2) != 0);

            eventCode -= 1;

            // When the blink ends the slot is locked. On screen 80, key codes 13, 9, 86 and 87
            // move on; on screen 70 only 13, 86 and 87 do. Any other key sets a 20-count penalty.
            if (eventCode == 0)
            {
                cellLocked[prevCmd]= true;
                
                if ((currentScreen == 80)) 
                { 
                	if (keyCode == 13 || keyCode == 9|| keyCode == 86|| keyCode == 87)
                            {
                                requestTransition(keyCode);
                                endingPlayed = false;
                            }
                	else
                		penaltyTimer = 20;
                	
                }
                if ((currentScreen == 70)) 
                { 
                	if (keyCode == 13|| keyCode == 86|| keyCode == 87)
                            {
                                requestTransition(keyCode);
                                endingPlayed = false;
                            }
                	else
                		penaltyTimer = 20;
                	
                }

               
            }
        }

        if (pendingAnim > 0)
        {
            // Same blink for curCmd's enabled flag, also ending visible. At zero the extra indices
            // are chosen and the slot is blocked.
            cellEnabled[curCmd] = ((pendingAnim % 2) != 0);

            pendingAnim -= 1;

            if (pendingAnim == 0)
            {
            	
            	selectedIndices[0] = curCmd;
            	

            	// Picks two more indices for selectedIndices[1] and [2], each from a group other
            	// than curCmd's. At least two such indices must exist, or elementAt on the emptied
            	// Vector throws.
            	byte[] section=Util.groupIds;
            	int candidateIdx = 0;

            	Vector itemList = new Vector();

            	for (int  k = 0; k < section.length; k++)
            	{
            		// candidateIdx stays 0, so every entry is compared against the group of
            		// selectedIndices[0], which is curCmd.
            		if (section[k]!=Util.groupIds[selectedIndices[candidateIdx]])
            		{
            			itemList.addElement(new StringBuffer().append(k).toString());
            		}
            	}
            	
            	for (int  j = 1; j < 3; j++)
            	{
            		// Removing each pick keeps the two indices distinct. The byte cast needs the
            		// list to hold at most 128 entries.
            		byte index = (byte) Util.randomInt(0, itemList.size() - 1);

            		String value = (String)itemList.elementAt(index);

            		selectedIndices[j] = Integer.parseInt(value);

            		itemList.removeElementAt(index);
            	}
                
                requestTransition(keyCode);
                endingPlayed = false;
                cellBlocked[curCmd] = true;
            }
        }

        // A slot is drawn only while both its shown and enabled flags are set, so either blink
        // hides it. Slot 1 sits at slotX+50, 8 px lower. Slot 2 sits at slotX+83+menuItemHeight,
        // e.g. slotX+103 for a height of 20.
        if (cellShown[0] && cellEnabled[0])
        {
            drawSelectorBox(g, slotX + 0 * (menuItemHeight + 8), (slotY - 36) + cellStates[0], 0, (prevCmd == 0), (curCmd == 0), cellLocked[0], cellBlocked[0]);
        }
        if (cellShown[1] && cellEnabled[1])
        {
            drawSelectorBox(g, (slotX + 75 + 0 * (menuItemHeight + 8)) - 25, ((slotY - 36) + cellStates[1]) + 8, 1, (prevCmd == 1), (curCmd == 2), cellLocked[1], cellBlocked[1]);
        }
        if (cellShown[2] && cellEnabled[2])
        {
            drawSelectorBox(g, slotX + 75 + 1 * (menuItemHeight + 8), (slotY - 36) + cellStates[2], 2, (prevCmd == 2), (curCmd == 3), cellLocked[2], cellBlocked[2]);
        }
    }
    public static void drawLoadingText(Graphics g, String dis, int x, int y)
    {
        g.drawString(dis, x, y, 0);

        // Phases 4 to 6 all show five dots, so the full row holds for three calls before the cycle
        // restarts.
        if (dotPhase == 0)
        {
            g.drawString("。", x + 35, y, 0);
        }
        else if (dotPhase == 1)
        {
            g.drawString("。。", x + 35, y, 0);
        }
        else if (dotPhase == 2)
        {
            g.drawString("。。。", x + 35, y, 0);
        }
        else if (dotPhase == 3)
        {
            g.drawString("。。。。" , x + 35, y, 0);
        }
        else if (dotPhase == 4)
        {
            g.drawString("。。。。。", x + 35, y, 0);
        }
        else if (dotPhase == 5)
        {
            g.drawString("。。。。。", x + 35, y, 0);
        }
        else if (dotPhase == 6)
        {
            g.drawString("。。。。。", x + 35, y, 0);
        }

        // Advances once per call, wrapping from 6 back to 0.
        dotPhase++;

        if (dotPhase > 6)
        {
            dotPhase = 0;
        }
    }


    public void drawCard(Graphics g, byte id, int sx, int sy, int rotation, boolean pressed)
    {
        // Each Util.cardRects row is x, y, width, height within cardSheet. A pressed card draws 1
        // px lower.
        drawRegion(cardSheet, Util.cardRects[id][0], Util.cardRects[id][1], Util.cardRects[id][2], Util.cardRects[id][3], 0, sx, sy + (pressed ? 1 : 0), rotation);
    }

    public void drawIcon(Graphics g, byte id, int sx, int sy, int rotation)
    {
        drawRegion(headerStrip, Util.iconRects[id][0], Util.iconRects[id][1], Util.iconRects[id][2], Util.iconRects[id][3], 0, sx, sy, rotation);
        return;
    }

    private void drawSymbolRow(Graphics g,  byte line, byte frame, int y)
    {
        drawSymbolPanel(g, line, frame, y);
    }

    private void drawSymbolPanel(Graphics canvas, byte leftIndex, byte rightIndex, int offsetY)
    {
        // Except on screen 11, seven 33-px strips placed 21 px apart overlap to span the bottom
        // edge.
        if (currentScreen != 11)
        {
            for (byte j = 0; j < 7; j += 1)
            {
                drawRegion(barSheet, 0, 9, 33, 6, 0, 0 + (j * 21), 122 + offsetY, 0);
            }
        }
        // The cap at x 98 and its mirrored copy at x 0 frame both soft-key corners.
        drawRegion(barSheet, 33, 0, 30, 15, 0, 98, 113 + offsetY, 0);
        drawRegion(barSheet, 33, 0, 30, 15, 2, 0, 113 + offsetY, 0);

        // -1 draws nothing on that side and leaves the stored symbol unchanged.
        if (leftIndex != -1)
        {
            leftSymbol = leftIndex;
            drawRegion(buttonSheet, Util.buttonRects[leftSymbol][0], Util.buttonRects[leftSymbol][1], Util.buttonRects[leftSymbol][2], Util.buttonRects[leftSymbol][3], 0, 10 + 3, 113 + 8 + offsetY, 20);
        }

        if (rightIndex != -1)
        {
            rightSymbol = rightIndex;
            drawRegion(buttonSheet, Util.buttonRects[rightSymbol][0], Util.buttonRects[rightSymbol][1], Util.buttonRects[rightSymbol][2], Util.buttonRects[rightSymbol][3], 0, 108, 113 + 9 + offsetY, 20);
        }
    }

}
