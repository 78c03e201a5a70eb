package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
 * game calls, drawing an image flipped and/or rotated.
 */
public interface DirectGraphics {

    /**
     * manipulation is a rotation in degrees (0, 90, 180, 270, counter-clockwise), plus 8192 to
     * mirror horizontally first, as BattleCanvas.drawRegionTransformed passes it.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
