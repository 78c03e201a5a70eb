/*
 * Holds one item's display data and draws its two detail screens with the Draw helpers. The data
 * is text ids, a region of an image sheet, and small stats stored as bytes, where -1 means the
 * stat is absent. Both constructors fill the same fields, then derive frameId from grade and, when
 * side is set, tint from kind and frame from side. drawInfo and drawCompare lay their rows out top
 * to bottom by adding to a running y offset. drawCompare also checks other cards, picked through
 * compareBox, against this card's slots.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Card {
    private byte kind;
    private int level;
    private int count;
    /**
     * Three slot ids; both constructors set all three to -1 when level is -1, otherwise copy them
     * from the source.
     */
    private int[] slots = new int[3];
    /**
     * -1 marks a missing stat; drawInfo skips the rows for tier, mode, bonus, extra and speed
     * while they hold -1.
     */
    private byte rank = -1;
    private byte tier = -1;
    private byte mode = -1;
    private byte bonus = -1;
    private byte power = -1;
    private byte extra = -1;
    private byte speed = -1;
    private byte stage = -1;
    private int nameId;
    private int offsetId;
    private int baseId;
    /**
     * Source region inside the sheet image as x, y, width, height; drawInfo and drawCompare also
     * size their background rectangles from entries 2 and 3.
     */
    private int[] bounds = new int[4];
    private byte tint = -1;
    private byte grade = -1;
    /**
     * Text id of the grade name, 225 to 230 for grades 0 to 5, otherwise -1.
     */
    private int frameId = -1;

    /**
     * side is -1 when unset, which leaves frame and tint at -1 and stops drawIcon from drawing the
     * overlay.
     */
    private int side = -1;
    private int frame = -1;
    /**
     * Set only for cards of kind 0; every other kind keeps -1.
     */
    private int value = -1;

    /**
     * Draws the full detail view and returns what the last drawText call returns for the wrapped
     * explanation text. Rows sit at y + 53 + startY, and each text row adds 16. skinLevel2 is
     * compared with grade to pick white or grey for the grade block.
     */
    public int drawInfo(Graphics gc, Image textBackground, int x, int y, int width, int skinLevel2)
    {
        int startX;
        int startY, yStart;

        // DRAW THE BASIC BACKGROUND
        gc.setColor(0x136745);
        // Two stacked rectangles make a 2-pixel outer and a 1-pixel inner border around the frame
        // image. The frame is drawn at offset (22, 13), so each rectangle starts 2 or 1 pixels
        // before it and is 4 or 2 pixels larger.
        gc.fillRect(x - 2 + 19 + 3, y - 2 + 7 + 6, bounds[2] + 4, bounds[3] + 4);
        gc.setColor(0x0a462e);
        gc.fillRect(x - 1 + 19 + 3, y - 1 + 7 + 6, bounds[2] + 2, bounds[3] + 2);
        drawFrame(textBackground, x + 19 + 3, y + 7 + 6, 0);

        // DRAW THE NAME & COUNT
        Draw.drawText(Draw.texts[nameId], gc, x + 59, y + 14, 240, 0, 0x00e271);
        Draw.drawText(Draw.texts[241], gc, x + 59, y + 28, 240, 0, 0xffd158);
        // The number is placed after its label by assuming 12 pixels per element of texts[241],
        // less 2 pixels.
        Draw.drawNumber(count, gc, x - 2 + 59 + 12 * Draw.texts[241].length, y + 28, 0xffd158);

        gc.drawImage(Draw.divider, x + (width >> 1) - 14, y + 53, Graphics.TOP | Graphics.HCENTER);

        // startY counts from the first divider at y + 53; the section header takes the first row
        // at 11.
        startY = 11;
        startX = 0;

        Draw.drawText(Draw.texts[242], gc, x + 8 + startX, y + startY + 53, 240, 0, 0x1766f5);
        startY += 16;

        // Each optional stat row is a red label, the separator texts[249] 12 pixels per label
        // element later, and then the value one 12-pixel cell further on.
        if (tier != -1)
        {
            Draw.drawText(Draw.texts[231], gc, x + 8 + startX, y + startY + 53, 240, 0, 0xff0000);
            Draw.drawText(Draw.texts[249], gc, x + 8 + startX + 12 * Draw.texts[231].length, y + startY + 53, 240, 0, 0xff0000);
            Draw.drawNumber(tier, gc, x + 8 + startX + 12 * Draw.texts[231].length + 12, y + startY + 53, 0xff0000);
            startY += 16;
        }
        if (mode != -1)
        {
            Draw.drawText(Draw.texts[232], gc, x + 8 + startX, y + startY + 53, 240, 0, 0xff0000);
            Draw.drawText(Draw.texts[249], gc, x + 8 + startX + 12 * Draw.texts[232].length, y + startY + 53, 240, 0, 0xff0000);
            Draw.drawNumber(mode, gc, x + 8 + startX + 12 * Draw.texts[232].length + 12, y + startY + 53, 0xff0000);
            startY += 16;
        }
        if (bonus != -1)
        {
            Draw.drawText(Draw.texts[233], gc, x + 8 + startX, y + startY + 53, 240, 0, 0xff0000);
            Draw.drawText(Draw.texts[250], gc, x + 8 + startX + 12 * Draw.texts[233].length, y + startY + 53, 240, 0, 0xff0000);

            // power is stored in twelfths and shown with one decimal place
            int posx = Draw.drawNumber(getPower()/12, gc, x + 8 + startX + 12 * Draw.texts[233].length + 12, y + startY + 53, 0xff0000);
            // The cursor moves back 6 pixels before and after the texts[252] separator, which
            // keeps the fraction digit close to the whole part.
            posx = posx-6;
            Draw.drawText(Draw.texts[252], gc, posx, y + startY + 53, 240, 0, 0xff0000);
            posx = posx -6;
            // Fraction digit: for power 30 the whole part is 30/12 = 2 and this digit is 300/12 =
            // 25, 25 % 10 = 5.
            posx = Draw.drawNumber(getPower()*10/12%10, gc, posx + 12*Draw.texts[252].length, y + startY + 53, 0xff0000);
            Draw.drawText(Draw.texts[251], gc, posx, y + startY + 53, 240, 0, 0xff0000);
            Draw.drawText(Draw.texts[249], gc, posx + 12*Draw.texts[251].length, y + startY + 53, 240, 0, 0xff0000);
            // The bonus value goes after both texts[251] and texts[249], so its x skips the length
            // of both labels.
            Draw.drawNumber(bonus, gc, posx + 12*(Draw.texts[249].length + Draw.texts[251].length), y + startY + 53, 0xff0000);

            startY += 16;

            // A bonus adds a second, grey-blue note row below the power line.
            Draw.drawText(Draw.texts[253], gc, x + 8 + startX, y + startY + 53, 240, 0, 0x55577f);
            startY += 16;
        }
        if (extra != -1)
        {
            Draw.drawText(Draw.texts[234], gc, x + 8 + startX, y + startY + 53, 240, 0, 0xff0000);
            Draw.drawText(Draw.texts[249], gc, x + 8 + startX + 12 * Draw.texts[234].length, y + startY + 53, 240, 0, 0xff0000);
            Draw.drawNumber(extra, gc, x + 8 + startX + 12 * Draw.texts[234].length + 12, y + startY + 53, 0xff0000);
            startY += 16;
        }
        if (speed != -1)
        {
            Draw.drawText(Draw.texts[235], gc, x + 8 + startX, y + startY + 53, 240, 0, 0xff0000);
            Draw.drawText(Draw.texts[249], gc, x + 8 + startX + 12 * Draw.texts[235].length, y + startY + 53, 240, 0, 0xff0000);
            Draw.drawNumber(speed, gc, x + 8 + startX + 12 * Draw.texts[235].length + 12, y + startY + 53, 0xff0000);
            startY += 16;
        }

        // Divider after the stat rows, followed by a 10-pixel gap.
        gc.drawImage(Draw.divider, x + (width >> 1) - 14, y + startY + 53, Graphics.TOP | Graphics.HCENTER);

        startY += 10;

        Draw.drawText(Draw.texts[243], gc, x + 8 + startX, y + startY + 53, 240, 0, 0x1766f5);
        startY += 16;
        yStart = 0;
        // yStart collects the rows of the grade block and is added to startY once the block is
        // done. A grade of -1 shows only texts[245] in white. A grade equal to skinLevel2 shows
        // the grade name and texts[245] in white. Any other grade shows the name and texts[244] in
        // grey.
        if (grade != -1)
        {
            if (grade == skinLevel2)
            {
                // Only grades 0 to 5 give frameId a text id, so this branch relies on grade being
                // in that range.
                Draw.drawText(Draw.texts[frameId], gc, x + 8 + startX, y + startY + 53 + yStart, 240, 0, 0xffffff);
                Draw.drawText(Draw.texts[237], gc, x + 8 + startX + 12 * Draw.texts[frameId].length, y + startY + 53 + yStart, 240, 0, 0xffffff);
                yStart += 16;

                Draw.drawText(Draw.texts[245], gc, x + 8 + startX, y + startY + 53 + yStart, 240, 0, 0xffffff);
                yStart += 16;
            }
            else
            {
                Draw.drawText(Draw.texts[frameId], gc, x + 8 + startX, y + startY + 53 + yStart, 240, 0, 0x767575);
                Draw.drawText(Draw.texts[237], gc, x + 8 + startX + 12 * Draw.texts[frameId].length, y + startY + 53 + yStart, 240, 0, 0x767575);
                yStart += 16;

                Draw.drawText(Draw.texts[244], gc, x + 8 + startX, y + startY + 53 + yStart, 240, 0, 0x767575);
                yStart += 16;
            }
        }
        else
        {
           Draw.drawText(Draw.texts[245], gc, x + 8 + startX, y + startY + 53 + yStart, 240, 0, 0xffffff);
           yStart += 16;
        }
        startY += yStart;

        gc.drawImage(Draw.divider, x + (width >> 1) - 14, y + startY + 53, Graphics.TOP | Graphics.HCENTER);
        startY += 10;

        // DRAW THE EXPLANATION
        Draw.drawText(Draw.texts[239], gc, x + 8 + startX, y + startY + 53, width - 25, 0, 0x1766f5);
        startY += 16;

        startY += 0;

        // drawCompare uses this same return value as an absolute y, so the next caller content can
        // continue below the wrapped text.
        return Draw.drawText(Draw.texts[offsetId], gc, x + startX, y + startY + 53, width - 25, 0, 0xffd158);
    }

    /**
     * Draws the comparison view: name, then count when isShown or level when not, then the
     * explanation and three requirement rows. Rows 1 and 2 of compareBox hold an index into
     * unitList (-1 when empty) and a number that selects a placeholder text.
     */
    public int drawCompare(Graphics gc, Image textBackground, int[][] compareBox, Card[] unitList, int x, int y, int width, boolean isShown)
    {
        int startX;
        int startY;

        // DRAW THE BASIC BACKGROUND
        gc.setColor(0x136745);
        gc.fillRect(x - 2 + 19 + 3, y - 2 + 7 + 6, bounds[2] + 4, bounds[3] + 4);
        gc.setColor(0x0a462e);
        gc.fillRect(x - 1 + 19 + 3, y - 1 + 7 + 6, bounds[2] + 2, bounds[3] + 2);
        drawFrame(textBackground, x + 19 + 3, y + 7 + 6, 0);

        // DRAW THE NAME & LEVEL
        Draw.drawText(Draw.texts[nameId], gc, x + 59, y + 14, 240, 0, 0x00e271);
        
        if (isShown)
        {
            Draw.drawText(Draw.texts[241], gc, x + 59, y + 28, 240, 0, 0xffd158);
            Draw.drawNumber(count, gc, x - 2 + 59 + 12 * Draw.texts[241].length, y + 28, 0xffd158);
        }
        else
        {
            Draw.drawText(Draw.texts[240], gc, x + 59, y + 28, 240, 0, 0xffd158);
            Draw.drawNumber(level, gc, x - 2 + 59 + 12 * Draw.texts[240].length, y + 28, 0xffd158);
        }
        gc.drawImage(Draw.divider, x + (width >> 1) - 14, y + 53, Graphics.TOP | Graphics.HCENTER);
        startX = 0;
        startY = 11;

        // DRAW THE EXPLANATION
        Draw.drawText(Draw.texts[239], gc, x + 8 + startX, y + startY + 53, width - 25, 0, 0x1766f5);
        startY += 16;

        startY += 0;

        // from here on startY is an absolute position
        startY = Draw.drawText(Draw.texts[offsetId], gc, x + startX, y + startY + 53, width - 25, 0, 0xffd158);
        // Leaves a 16-pixel gap between the wrapped explanation and the divider.
        startY += 16;
        gc.drawImage(Draw.divider, x + (width >> 1) - 14, startY, Graphics.TOP | Graphics.HCENTER);

        startX = 5;

        // From here rows are drawn at absolute y and indented 5 pixels.
        startY += 13;
        // DRAW THE REQUIRED SLOTS
        Draw.drawText(Draw.texts[238], gc, x + startX, startY, 240, 0, 0x1766f5);
        startY += 16;
        
        // A slot counts as filled only when the chosen unit's baseId equals slots[1]. The -1 test
        // comes first, so unitList is never indexed with -1. Otherwise the row shows placeholder
        // text texts[(compareBox[1][1] - 1) * 2] in grey; for example, 3 selects texts[4].
        if (compareBox[1][0] != -1 && unitList[compareBox[1][0]].getBaseId() == getSlots()[1])
        {
            Draw.drawText(Draw.texts[unitList[compareBox[1][0]].getNameId()], gc, x + startX, startY, 240, 0, 0xffffff);
            // The status text sits in a right-hand column at x + width - 42.
            Draw.drawText(Draw.texts[246], gc, x + width - 20 - 12 - 10, startY, 240, 0, 0xffffff);
        }
        else
        {
            Draw.drawText(Draw.texts[0 + (compareBox[1][1] - 1) * 2], gc, x + startX, startY, 240, 0, 0x666666);
            Draw.drawText(Draw.texts[247], gc, x + width - 20 - 12 - 10, startY, 240, 0, 0x666666);
        }
        startY += 16;

        if (compareBox[2][0] != -1 && unitList[compareBox[2][0]].getBaseId() == getSlots()[2])
        {
            Draw.drawText(Draw.texts[unitList[compareBox[2][0]].getNameId()], gc, x + startX, startY, 240, 0, 0xffffff);
            Draw.drawText(Draw.texts[246], gc, x + width - 20 - 12 - 10, startY, 240, 0, 0xffffff);
        }
        else
        {
            Draw.drawText(Draw.texts[0 + (compareBox[2][1] - 1) * 2], gc, x + startX, startY, 240, 0, 0x666666);
            Draw.drawText(Draw.texts[247], gc, x + width - 20 - 12 - 10, startY, 240, 0, 0x666666);
        }
        startY += 16;

        // The last row is this card itself and is always drawn white with the texts[246] status.
        Draw.drawText(Draw.texts[nameId], gc, x + startX, startY, 240, 0, 0xffffff);
        return Draw.drawText(Draw.texts[246], gc, x + width - 20 - 12 - 10, startY, 240, 0, 0xffffff);
    }

    /**
     * Copy constructor. It reads the source through its getters, and the same rules as the array
     * constructor apply: count is clamped to 0, slots are cleared when level is -1, and frameId,
     * tint and frame are derived again rather than copied. value is taken only for kind 0.
     */
    public Card(Card card)
    {
        this.baseId = card.getBaseId();
        this.nameId = card.getNameId();
        this.offsetId = card.getOffsetId();
        this.kind = card.getKind();
        this.level = card.getLevel();
        this.count = card.getCount();
        // A negative count is stored as 0.
        if (this.count < 0)
        {
            this.count = 0;
        }
        // Level -1 means the card has no slots, whatever the source holds.
        if (this.level == -1)
        {
            slots[0] = -1;
            slots[1] = -1;
            slots[2] = -1;
        }
        else
        {
            slots[0] = card.getSlots()[0];
            slots[1] = card.getSlots()[1];
            slots[2] = card.getSlots()[2];
        }
        this.rank = card.getRank();
        this.tier = card.getTier();
        this.mode = card.getMode();
        this.bonus = card.getBonus();
        this.power = card.getPower();
        this.extra = card.getExtra();
        this.speed = card.getSpeed();
        // getStage turns a stage of -1 into 0 on the source card too, so copying can change the
        // source.
        this.stage = (byte)card.getStage();
        this.side = card.getSide();
        // Copied entry by entry, so the new card gets its own bounds array.
        this.bounds[0] = card.bounds[0];
        this.bounds[1] = card.bounds[1];
        this.bounds[2] = card.bounds[2];
        this.bounds[3] = card.bounds[3];
        this.grade = card.getGrade();
        // text id of the grade name
        if(this.grade == 0)
        {
            frameId = 225;
        }
        else if(this.grade == 1)
        {
            frameId = 226;
        }
        else if(this.grade == 2)
        {
            frameId = 227;
        }
        else if(this.grade == 3)
        {
            frameId = 228;
        }
        else if(this.grade == 4)
        {
            frameId = 229;
        }
        else if(this.grade == 5)
        {
            frameId = 230;
        }
        else
        {
            frameId = -1;
        }
        // Tint and frame are only derived when side is set; otherwise both stay -1. Kinds 3, 1 and
        // 0 each take their constant from Tints, and any other kind gets -1.
        if(side != -1)
        {
            if(grade != side)
            {
            }
            if(kind == 3)
            {
                tint = Tints.forKindThree;
            }
            else 
                if(kind == 1)
                {
                    tint = Tints.forKindOne;
                }
                else if(kind == 0)
                {
                    tint = Tints.forKindZero;
                }
                else
                {
                    tint = -1;
                }
            // Same mapping as frameId: side 0 to 5 gives text ids 225 to 230, and anything else
            // gives -1.
            if(side == 0)
            {
                frame = 225;
            }
            else if(side == 1)
            {
               frame = 226;
            }
            else if(side == 2)
            {
               frame = 227;
            }
            else if(side == 3)
            {
               frame = 228;
            }
            else if(side == 4)
            {
               frame = 229;
            }
            else if(side == 5)
            {
               frame = 230;
            }
            else
            {
                frame = -1;
            }
        }
        if(kind == 0)
        {
            value = card.getValue();
        }
    }

    /**
     * Builds a card from a record of at least 19 shorts. The argument called nameId becomes
     * baseId, level becomes nameId, and count becomes offsetId. Record entries are: 0 kind, 1
     * level, 2 count, 3 to 5 slots, 6 to 13 rank through stage, 14 to 17 bounds, 18 grade. numbers
     * becomes side, and string becomes value for kind 0 only. Byte fields keep only the low 8 bits
     * of their entry.
     */
    public Card(int nameId, int level, int count, short slots[], int numbers, int string)
    {
        this.baseId = nameId;
        this.nameId = level;
        this.offsetId = count;
        kind = (byte)slots[0];
        this.level = slots[1];
        this.count = slots[2];
        if (this.count < 0)
        {
            this.count = 0;
        }
        if (this.level == -1)
        {
            this.slots[0] = -1;
            this.slots[1] = -1;
            this.slots[2] = -1;
        }
        else
        {
            this.slots[0] = slots[3];
            this.slots[1] = slots[4];
            this.slots[2] = slots[5];
        }
        this.rank = (byte)slots[6];
        this.tier = (byte)slots[7];
        this.mode = (byte)slots[8];
        this.bonus = (byte)slots[9];
        this.power = (byte)slots[10];
        this.extra = (byte)slots[11];
        this.speed = (byte)slots[12];
        this.stage = (byte)slots[13];
        this.side = numbers;
        this.bounds[0] = slots[14];
        this.bounds[1] = slots[15];
        this.bounds[2] = slots[16];
        this.bounds[3] = slots[17];
        this.grade = (byte)slots[18];
        // text id of the grade name
        if(this.grade == 0)
        {
            frameId = 225;
        }
        else if(this.grade == 1)
        {
            frameId = 226;
        }
        else if(this.grade == 2)
        {
            frameId = 227;
        }
        else if(this.grade == 3)
        {
            frameId = 228;
        }
        else if(this.grade == 4)
        {
            frameId = 229;
        }
        else if(this.grade == 5)
        {
            frameId = 230;
        }
        else
        {
            frameId = -1;
        }
        if (side != -1)
        {
            if(grade != side)
            {
            }
            if(kind == 3)
            {
                tint = Tints.forKindThree;
            }
            else 
                if(kind == 1)
                {
                    tint = Tints.forKindOne;
                }
                else if(kind == 0)
                {
                    tint = Tints.forKindZero;
                }
                else
                {
                    tint = -1;
                }
            if(side == 0)
            {
                frame = 225;
            }
            else if(side == 1)
            {
               frame = 226;
            }
            else if(side == 2)
            {
               frame = 227;
            }
            else if(side == 3)
            {
               frame = 228;
            }
            else if(side == 4)
            {
               frame = 229;
            }
            else if(side == 5)
            {
               frame = 230;
            }
            else
            {
                frame = -1;
            }
        }
        if(kind == 0)
        {
            value = string;
        }
    }

    /**
     * Draws the bounds region of image at (x, y). When side is set, it then draws the side image
     * one pixel up and to the left over it.
     */
    public void drawIcon(Graphics gc, Image image, Image side, int x, int y, int anchor, byte tint, boolean draw)
    {
        // BACKGROUND
        Draw.drawRegion(image, bounds[0], bounds[1], bounds[2], bounds[3], 0, x, y, anchor);
        if(this.side != -1)
        {
            gc.drawImage(side, x-1, y-1, 0);
        }
    }

    public void drawFrame(Image image, int x, int y, int anchor)
    {
        // BACKGROUND
        Draw.drawRegion(image, bounds[0], bounds[1], bounds[2], bounds[3], 0, x, y, anchor);
    }
    
    public byte getRank()
    {
        return rank;
    }
    
    public byte getBonus()
    {
        return bonus;
    }
    
    public byte getSpeed()
    {
        return speed;
    }
    
    public byte getTier()
    {
        return tier;
    }
    
    public byte getKind()
    {
        return kind;
    }
    
    public byte getExtra()
    {
        return extra;
    }
    
    public int getLevel()
    {
        return level;
    }
    
    public byte getMode()
    {
        return mode;
    }
    
    public int getCount()
    {
        return count;
    }
    
    public byte getPower()
    {
        return power;
    }
    
    public int getOffsetId()
    {
        return offsetId;
    }
    
    public int getNameId()
    {
        return nameId;
    }
    
    public int getBaseId()
    {
        return baseId;
    }
    
    public int getSide()
    {
        return side;
    }
    
    /**
     * Recomputes frame for the new side with the same 0 to 5 mapping; tint is left as it was.
     */
    public void setSide(int side)
    {
        this.side = side;
        if(this.side == 0)
        {
            frame = 225;
        }
        else if(this.side == 1)
        {
           frame = 226;
        }
        else if(this.side == 2)
        {
           frame = 227;
        }
        else if(this.side == 3)
        {
           frame = 228;
        }
        else if(this.side == 4)
        {
           frame = 229;
        }
        else if(this.side == 5)
        {
           frame = 230;
        }
        else
        {
            frame = -1;
        }
    }
    
    public byte getTint()
    {
        return tint;
    }
    
    public void setTint(byte tint)
    {
        this.tint = tint;
    }
    
    public byte getGrade()
    {
        return grade;
    }
    
    public int getValue()
    {
        return value;
    }
    
    public void setValue(int set)
    {
        value = set;
    }
    
    public int getFrame()
    {
        return frame;
    }
    
    /**
     * Returns the card's own array, so writes to it change this card.
     */
    public int[] getSlots()
    {
        return slots;
    }
    
    /**
     * Replaces a stage of -1 with 0 on first read and stores it, so callers never receive -1.
     */
    public int getStage()
    {
        if(stage == -1)
        {
            stage = 0;
        }
        return stage;
    }
}
