/**
 * Screen height left below the HUD: 128 minus hudHeight.
 */
public class ScreenMetrics {
    public static final int visibleHeight = 128 - BattleCanvas.hudHeight;
}
