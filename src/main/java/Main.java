/*
 * Starts, pauses and stops the game as a MIDlet. The first startApp builds one BattleCanvas,
 * starts its thread and shows it, and later startApp calls reuse that canvas. The class shares
 * state through static fields: instance serves the display calls, game holds the canvas, and
 * BattleCanvas's static screen number and flags are read and set by pauseApp and startApp.
 * destroyApp asks the canvas to exit and drops it before notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
  public static long seed = 1834839927L;
  public static Main instance = null;
  /**
   * Null until the first startApp and again after destroyApp; startApp uses this to tell a fresh
   * start from a resume.
   */
  public static BattleCanvas game = null;
  public boolean resumed = false;

  public Main () {
    
    instance = this;
  }

  public void pauseApp () {
    // Only a pause on screen 10 changes state: returnStatus becomes 10 and the canvas moves to
    // state 11.
    if( game != null && BattleCanvas.currentScreen == 10 ) {
      // Resume returns to the fight even when hideNotify did not run first.
      BattleCanvas.returnStatus = 10;
      BattleCanvas.setGameState( 11 );
    }
  }

  public void destroyApp (boolean unconditional) {
    if( game != null ) {
      // The canvas is signalled through its static flag, because game is cleared next and can no
      // longer reach it.
      BattleCanvas.exitRequested = true;
      game = null;
    }
    notifyDestroyed();
  }

  public void startApp () {
    // The display is made on the MIDlet's own thread before the canvas thread asks for it; made
    // there first, the emulator never paints the canvas.
    Display.getDisplay( instance );
    if( game == null ) {
      game = new BattleCanvas();
      game.startThread();
    } else {
      resumed = true;
      // On a resume, screen 52 leaves everything as it is. Each listed screen gets pendingText set
      // to "startApp". Any other screen outside 10 and 11 with none of flags 4, 1 or 32 queries
      // flag 8.
      if( BattleCanvas.currentScreen == 52 ) {
      } else if ( BattleCanvas.currentScreen == 7 
           || BattleCanvas.currentScreen == 18
           || BattleCanvas.currentScreen == 22
           || BattleCanvas.currentScreen == 67
           || BattleCanvas.currentScreen == 6
           || BattleCanvas.currentScreen == 97
           || BattleCanvas.currentScreen == 80
           || BattleCanvas.currentScreen == 70
           || BattleCanvas.currentScreen == 71
           || BattleCanvas.currentScreen == 74
           || BattleCanvas.currentScreen == 75
           || BattleCanvas.currentScreen == 8
           || BattleCanvas.currentScreen == 68
           || BattleCanvas.currentScreen == 69
           || BattleCanvas.currentScreen == 13
           || BattleCanvas.currentScreen == 73
        
           || BattleCanvas.currentScreen == 84
           || BattleCanvas.currentScreen == 86
           || BattleCanvas.currentScreen == 85
           || BattleCanvas.currentScreen == 87
           || BattleCanvas.currentScreen == 79
           || BattleCanvas.currentScreen == 83
        
         ) { 
        BattleCanvas.pendingText = "startApp";
      } else if( BattleCanvas.currentScreen != 10 
           && BattleCanvas.currentScreen != 11
           && !BattleCanvas.hasFlag( 4 )
           && !BattleCanvas.hasFlag( 1 )
           && !BattleCanvas.hasFlag( 32 ) ) {
        BattleCanvas.hasFlag( 8 );
      }
    }
    // Runs on both the fresh and the resume path, so a resumed canvas is shown again.
    Display.getDisplay( instance ).setCurrent( game );
  }
}
