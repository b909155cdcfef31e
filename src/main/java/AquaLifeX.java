/*
 * Shows a single GameCanvas, which runs the whole game, and ends the MIDlet when quit is called.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone's runtime starts. It makes the one GameCanvas, which runs the whole game,
 * and ends the program when the main menu quits.
 */
public final class AquaLifeX extends MIDlet {
   private GameCanvas canvas;

   public void startApp() {
      // The runtime calls startApp again after a pause, so the canvas is made only once and the
      // game in progress is kept.
      if (this.canvas == null) {
         this.canvas = new GameCanvas(this);
      }

      Display.getDisplay(this).setCurrent(this.canvas);
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   public void quit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
