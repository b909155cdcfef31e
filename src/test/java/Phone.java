/*
 * Starts the game once per JVM in MicroEmulator's headless host with in-memory record stores. It
 * waits for AquaLifeX to show its canvas and boot it to the menu, then stops that canvas's own
 * frame loop. Each Phone makes a further GameCanvas on the same MIDlet and stops its loop too. A
 * test can then tick the canvas by painting onto an offscreen 128-by-128 image, press keys, and
 * read, set or call its private members by reflection. The static helpers read, seed and delete
 * the stores rec_bool and rec_ints and capture what the code prints.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the MIDlet started once per JVM in MicroEmulator's headless host, and a GameCanvas
 * that a test steps tick by tick, as the frame loop would.
 */
final class Phone {
   static final AquaLifeX MIDLET;
   /** The canvas AquaLifeX made and showed; its own frame loop ran the boot. */
   static final GameCanvas SHOWN;

   static {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "AquaLifeX"});
      MIDLET = (AquaLifeX) MIDletBridge.getCurrentMIDlet();
      // Waits up to 300 times 100 ms for the MIDlet to set a current displayable.
      for (int i = 0; i < 300 && Display.getDisplay(MIDLET).getCurrent() == null; ++i) {
         sleep(100);
      }

      SHOWN = (GameCanvas) Display.getDisplay(MIDLET).getCurrent();
      // Then waits the same way for the shown canvas to reach screen 0, the main menu, before its
      // loop is stopped.
      for (int i = 0; i < 300 && (Integer) get(SHOWN, "screen") != 0; ++i) {
         sleep(100);
      }

      stop(SHOWN);
   }

   final GameCanvas canvas;
   /**
    * Every tick paints into this image, and pixel reads it back.
    */
   final Image frame = Image.createImage(128, 128);
   private final Graphics g = this.frame.getGraphics();

   /** A new canvas on empty record stores. */
   Phone() {
      this(true);
   }

   Phone(boolean emptyStores) {
      // Deleting both stores gives the canvas a first boot, with default flags and no save.
      if (emptyStores) {
         delete("rec_bool");
         delete("rec_ints");
      }

      this.canvas = new GameCanvas(MIDLET);
      stop(this.canvas);
      // A fixed seed makes fish spawns and bonus drops repeat from run to run.
      this.set("random", new Random(7));
   }

   /** Ticks through the boot and the menu's fade, up to the sound question. */
   Phone boot() {
      // 17 ticks cover the boot and 10 the menu's fade.
      this.tick(17 + 10);
      return this;
   }

   /** Boots and answers the sound question with no: the main menu. */
   Phone menu() {
      // 35 is '#', which answers no.
      this.boot().key(35);
      return this;
   }

   /** New game from the menu, ticked until the player has dropped in and stopped blinking. */
   Phone play() {
      // 56 and 50 are down and up, and 53 selects. From row 0, where empty stores leave the
      // cursor, they end on row 0, New game. Then up to 200 ticks run until play is on with input
      // and without blinking.
      this.menu().key(56).key(50).key(53);
      for (int i = 0; i < 200 && (this.i("gameState") != 0 || !this.b("inputEnabled") || this.b("blinking")); ++i) {
         this.tick(1);
      }

      this.park();
      return this;
   }

   /** Keeps every fish slot busy sinking far below the screen and stops bonus drops. */
   Phone park() {
      // All ten slots get a fish at y 1000 marked eaten, with target y and life of 1000.
      for (int i = 0; i < 10; ++i) {
         this.fish(i, 0, 1000, 0, true, 2);
         ((boolean[]) this.get("fishEaten"))[i] = true;
         ((int[]) this.get("fishTargetY"))[i] = 1000;
         ((int[]) this.get("fishLife"))[i] = 1000;
      }

      // -1 stops bonus drops; the bonus tests set spawnInterval 1 and spawnTimer 0 to force one
      // instead.
      this.set("spawnInterval", -1);
      return this;
   }

   /** Puts a swimming fish of the given size class into slot i; it holds still unless drifted. */
   Phone fish(int i, int x, int y, int size, boolean fromRight, int speed) {
      // Size classes map to image pairs with the from-right image first. Size 2 uses type 4 from
      // the right and 5 from the left; sizes 2 and 3 share images, as do 4 and 5. Sizes above 6
      // fall outside the table.
      int type = new int[]{0, 2, 4, 4, 6, 6, 8}[size] + (fromRight ? 0 : 1);
      Image image = ((Image[]) this.get("fishImages"))[type];
      ((boolean[]) this.get("fishActive"))[i] = true;
      ((boolean[]) this.get("fishEaten"))[i] = false;
      ((boolean[]) this.get("fishSpecial"))[i] = false;
      ((boolean[]) this.get("fishFromRight"))[i] = fromRight;
      ((int[]) this.get("fishType"))[i] = type;
      ((int[]) this.get("fishSize"))[i] = size;
      ((int[]) this.get("fishSprite"))[i] = 15;
      ((int[]) this.get("fishWidth"))[i] = image.getWidth();
      ((int[]) this.get("fishHeight"))[i] = image.getHeight();
      ((int[]) this.get("fishXs"))[i] = x;
      ((int[]) this.get("fishYs"))[i] = y;
      ((int[]) this.get("fishSpeed"))[i] = speed;
      ((int[]) this.get("fishVelocity"))[i] = 0;
      return this;
   }

   Phone tick(int n) {
      for (int i = 0; i < n; ++i) {
         // paint is the game's frame step, so each call is one tick.
         this.canvas.paint(this.g);
      }

      return this;
   }

   Phone key(int keyCode) {
      this.canvas.keyPressed(keyCode);
      return this;
   }

   /** Ticks until the game field reads the value, at most 300 ticks. */
   Phone until(String field, Object value) {
      for (int i = 0; i < 300 && !value.equals(this.get(field)); ++i) {
         this.tick(1);
      }

      return this;
   }

   int pixel(int x, int y) {
      int[] rgb = new int[1];
      this.frame.getRGB(rgb, 0, 1, x, y, 1, 1);
      // Drops the alpha byte so colours compare as 0xRRGGBB.
      return rgb[0] & 0xFFFFFF;
   }

   Object get(String field) {
      return get(this.canvas, field);
   }

   int i(String field) {
      return (Integer) this.get(field);
   }

   boolean b(String field) {
      return (Boolean) this.get(field);
   }

   Phone set(String field, Object value) {
      try {
         field(field).set(this.canvas, value);
      } catch (Exception e) {
         // Reflection failures become AssertionError, so a mistyped field name fails the test.
         throw new AssertionError(e);
      }

      return this;
   }

   Object call(String method, int arg) {
      try {
         // Only methods taking a single int can be called this way.
         Method m = GameCanvas.class.getDeclaredMethod(method, int.class);
         m.setAccessible(true);
         return m.invoke(this.canvas, arg);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   static Object get(GameCanvas canvas, String field) {
      try {
         return field(field).get(canvas);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   private static Field field(String name) throws NoSuchFieldException {
      Field f = GameCanvas.class.getDeclaredField(name);
      // setAccessible lets private members be read and written.
      f.setAccessible(true);
      return f;
   }

   /** What the code prints on standard output (the Samsung stand-ins report there) while r runs. */
   static String printed(Runnable r) {
      PrintStream out = System.out;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Autoflush is on, so each println reaches the buffer before it is read.
      System.setOut(new PrintStream(bytes, true));
      try {
         r.run();
      } finally {
         System.setOut(out);
      }

      return bytes.toString();
   }

   /** The records of a store, or null when it does not exist. */
   static byte[][] records(String name) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, false);
         byte[][] records = new byte[store.getNumRecords()][];
         // Record ids start at 1, so record id goes to index id - 1.
         for (int id = 1; id <= records.length; ++id) {
            records[id - 1] = store.getRecord(id);
         }

         store.closeRecordStore();
         return records;
      } catch (Exception e) {
         // Any failure, not only a missing store, gives null.
         return null;
      }
   }

   /** The best score as rec_bool's last record holds it. */
   static int storedBest() throws Exception {
      // The fourth record, the blood flag, is read for its best score.
      DataInputStream in = data(records("rec_bool")[3]);
      in.readBoolean();
      return in.readInt();
   }

   static DataInputStream data(byte[] record) {
      return new DataInputStream(new ByteArrayInputStream(record));
   }

   /** Writes rec_bool as the game does: music, sound, vibration, blood, each with the best score. */
   static void seedSettings(boolean[] flags, int best) throws Exception {
      delete("rec_bool");
      RecordStore store = RecordStore.openRecordStore("rec_bool", true);
      for (boolean flag : flags) {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(flag);
         out.writeInt(best);
         store.addRecord(bytes.toByteArray(), 0, bytes.size());
      }

      store.closeRecordStore();
   }

   /** Writes rec_ints as the game does: level, score and three zeros. */
   static void seedSave(int level, int score) throws Exception {
      delete("rec_ints");
      RecordStore store = RecordStore.openRecordStore("rec_ints", true);
      // Each value becomes one 4-byte record, big-endian as DataOutputStream writes it.
      for (int value : new int[]{level, score, 0, 0, 0}) {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         new DataOutputStream(bytes).writeInt(value);
         store.addRecord(bytes.toByteArray(), 0, 4);
      }

      store.closeRecordStore();
   }

   static void delete(String name) {
      try {
         // Deleting a store that does not exist throws, and that is ignored.
         RecordStore.deleteRecordStore(name);
      } catch (Exception e) {
      }
   }

   /** Ends a canvas's own frame loop, so that only the test ticks it. */
   static void stop(GameCanvas canvas) {
      Thread thread = (Thread) get(canvas, "thread");
      // join waits until the canvas's loop has ended after the interrupt.
      thread.interrupt();
      try {
         thread.join();
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }

   private static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
      }
   }
}
