import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the phone starts. It shows the one GameCanvas and ends the MIDlet when the game quits.
 */
public final class GameMidlet extends MIDlet {
   public static GameCanvas canvas;
   private static GameMidlet midlet;

   public GameMidlet() {
      midlet = this;
   }

   protected void startApp() {
      // The phone calls startApp again after a pause, and the canvas is kept then.
      if (canvas == null) {
         canvas = new GameCanvas();
      }

      Display.getDisplay(this).setCurrent(canvas);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   public static void quit() {
      midlet.notifyDestroyed();
   }
}
