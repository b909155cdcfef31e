/*
 * Checks the rules behind the game's jobs on canvases stepped by Phone. It covers who eats whom
 * when a fish touches the player, the eats each growth stage needs, when a level ends, how the
 * score reads as text, and how the screen fade runs. It also covers which bonus drops, how it
 * falls and is picked up, and what the record stores hold. dice fixes the random rolls so that a
 * bonus drop can be forced.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the game's jobs rest on. */
public class GameRulesTest {
   private static final int BLACK = 0;

   /** A Random that answers the given values to nextInt(), then zeros. */
   private static Random dice(final int... values) {
      // Only nextInt() with no argument is scripted; other Random methods keep their own seeded
      // sequence.
      return new Random() {
         private int next;

         @Override
         public int nextInt() {
            return this.next < values.length ? values[this.next++] : 0;
         }
      };
   }

   /** One touch of a fish in front of or behind a stage-1-sized player; returns {eaten, dying}. */
   private static boolean[] touch(int stage, int size, boolean fromRight, int speed, int dash, boolean blinking) {
      Phone p = new Phone().play();
      // dashPower is weighed against the fish's speed when the fish comes from behind.
      p.set("growStage", stage).set("dashPower", dash).set("blinking", blinking);
      p.fish(0, p.i("posX") + 2, p.i("posY") + 1, size, fromRight, speed).tick(1);
      return new boolean[]{((boolean[]) p.get("fishEaten"))[0], p.b("dying")};
   }

   @Test
   public void whoEatsWhomDependsOnSizeSideAndDashPower() {
      // The player faces right: a fish from the right is met head on, one from the left from behind.
      boolean[] eaten = {true, false};
      boolean[] killed = {false, true};
      boolean[] nothing = {false, false};
      // Up to stage 2, a size-1 fish is eaten even from behind, with dash 0 against speed 4.
      assertArrayEquals("up to stage 2 any touch eats", eaten, touch(2, 1, false, 4, 0, false));
      // Head on, a size-2 fish is eaten by a stage-3 player but kills a stage-2 one.
      assertArrayEquals("facing a smaller fish eats it", eaten, touch(3, 2, true, 3, 0, false));
      // From behind, the player eats only when dash beats the fish's speed (4 against 3) and dies
      // only when the fish's speed beats dash (3 against 2); a tie of 3 against 3 does nothing.
      assertArrayEquals("from behind, dash must pass its speed", nothing, touch(3, 2, false, 3, 3, false));
      assertArrayEquals("overtaking eats", eaten, touch(3, 2, false, 3, 4, false));
      assertArrayEquals("an equal fish met head on kills", killed, touch(2, 2, true, 2, 0, false));
      assertArrayEquals("a faster fish from behind kills", killed, touch(1, 2, false, 3, 2, false));
      assertArrayEquals("a slower one from behind does not", nothing, touch(1, 2, false, 3, 3, false));
      // While the player blinks, it neither eats nor dies.
      assertArrayEquals("blinking gives cover", nothing, touch(1, 2, true, 2, 0, true));
   }

   @Test
   public void eachStageNeedsMoreEatsAndGrowsTheFrame() {
      Phone p = new Phone().play();
      int[] eats = {5, 6, 8, 11, 15, 20};
      int width = p.i("playerW");
      for (int stage = 1; stage <= 6; ++stage) {
         // Stage n grows when eatCount reaches 5, 6, 8, 11, 15, 20, thresholds whose gaps rise by
         // one; one eat short leaves the stage as it was.
         p.set("eatCount", eats[stage - 1] - 1).tick(1);
         assertEquals(stage, p.i("growStage"));
         p.set("eatCount", eats[stage - 1]).tick(1);
         assertEquals(stage + 1, p.i("growStage"));
         assertTrue(p.i("playerW") > width);
         width = p.i("playerW");
      }

      // After six growths, stage 7 uses frame 25 and sets finalStage.
      assertEquals(25, p.i("playerFrame"));
      assertTrue(p.b("finalStage"));
   }

   @Test
   public void aLevelEndsWhenItsPointsAreEarnedAfterTheLastGrowth() {
      Phone p = new Phone().play();
      p.call("loadLevel", 2);
      // Level 2 is loaded directly and its fish parked; the next tick sets targetScore to 240.
      p.set("level", 2).set("score", 40).set("scoreTarget", 40).park();
      p.set("inputEnabled", true).set("entering", false).set("growStage", 7).set("finalStage", true).tick(1);
      assertEquals(240, p.i("targetScore"));
      // The level ends only once score reaches targetScore: 239 keeps playing, while 240 shows
      // screen 9.
      p.set("score", 239).set("scoreTarget", 239).tick(1);
      assertEquals(0, p.i("gameState"));
      p.set("score", 240).set("scoreTarget", 240).tick(1);
      assertEquals(9, p.i("screen"));
   }

   @Test
   public void scoreIsShownAsFiveDigits() {
      Phone p = new Phone().play();
      int[] scores = {7, 42, 100, 1234, 12345};
      String[] texts = {"00007", "00042", "00100", "01234", "12345"};
      for (int i = 0; i < scores.length; ++i) {
         // Scores are zero-padded to five digits, and scoreText follows score after one tick.
         p.set("score", scores[i]).set("scoreTarget", scores[i]).tick(1);
         assertEquals(texts[i], p.get("scoreText"));
      }
   }

   @Test
   public void fadeGrowsTilesToCoverTheScreenThenShrinksThem() {
      // After the 17 boot ticks the menu's fade begins. Its step rises 1, 2, 3, holds at 3 while
      // the screen counts as covered, then falls back to 0.
      Phone p = new Phone().tick(17);
      int[] steps = {1, 2, 3, 3, 2, 1, 0, 0};
      for (int i = 0; i < steps.length; ++i) {
         p.tick(1);
         assertEquals(steps[i], p.i("fadeStep"));
         assertEquals(i >= 3, p.b("screenCovered"));
         // At step 1 the black has reached (7, 7) but not (1, 1); on the second tick at step 3 it
         // covers (1, 1) too.
         if (i == 0) {
            assertEquals(BLACK, p.pixel(7, 7));
            assertTrue(p.pixel(1, 1) != BLACK);
         } else if (i == 3) {
            assertEquals(BLACK, p.pixel(1, 1));
         }
      }

      // screenCovered stays set for one tick after the fade ends.
      assertFalse(p.b("fadeActive"));
      p.tick(1);
      assertFalse(p.b("screenCovered"));
   }

   @Test
   public void bonusTypeDependsOnLevelAndLives() {
      // Per tick: three bubble rolls, then the drop roll, the x roll and the coin.
      int[][] cases = {{1, 1, 3, 2}, {1, 0, 1, 1}, {1, 0, 3, 2}, {2, 1, 3, 0}};
      // Each case is {level, coin, lives, expected type}. On level 1 with 3 lives, points (2) drop
      // with either coin; with 1 life, coin 0 gives a life (1). On level 2, coin 1 gives the
      // shield (0). An x roll of 10 places the bonus at x 30, and it falls 4 a tick from y -10.
      for (int[] c : cases) {
         Phone p = new Phone().play();
         p.set("level", c[0]).set("lives", c[2]).set("spawnInterval", 1).set("spawnTimer", 0);
         p.set("random", dice(0, 0, 0, 0, 10, c[1])).tick(1);
         assertTrue(p.b("bonusActive"));
         assertEquals(c[3], p.i("bonusType"));
         assertEquals(30, p.i("bonusX"));
         assertEquals(-10, p.i("bonusY"));
         p.tick(1);
         assertEquals(-6, p.i("bonusY"));
      }
   }

   @Test
   public void bonusRestsOnTheBottomAndIsPickedUpOnlyInsideThePlayer() {
      Phone p = new Phone().play();
      p.set("bonusActive", true).set("bonusType", 2).set("bonusWidth", 10).set("bonusHeight", 10);
      // A bonus at y 113 stays there for ten ticks and is gone on the eleventh.
      p.set("bonusX", 0).set("bonusY", 113).set("bonusFrame", 0).set("dropSpeed", 4).tick(10);
      assertTrue(p.b("bonusActive"));
      assertEquals(113, p.i("bonusY"));
      p.tick(1);
      assertFalse(p.b("bonusActive"));

      // Pickup needs an overlap, not a shared edge. At x - 10 the 10-wide bonus ends exactly on
      // the player's left edge and stays; at x - 9 it overlaps by 1 and is collected.
      int x = p.i("posX");
      p.set("bonusActive", true).set("bonusX", x - 10).set("bonusY", p.i("posY") + 2).tick(1);
      assertTrue("an edge on the player's edge is outside", p.b("bonusActive"));
      p.set("bonusX", x - 9).set("bonusY", p.i("posY") + 2).tick(1);
      assertFalse(p.b("bonusActive"));
   }

   @Test
   public void storesHoldFourFlagRecordsAndAnEmptySaveIsDropped() throws Exception {
      // Toggling blood on option row 3 writes rec_bool: four records of 5 bytes each, a boolean
      // and then the 4-byte best score 9, in the order music, effects, vibration, blood.
      Phone p = new Phone().menu().set("bestScore", 9).set("menuRow", 2).key(53);
      p.set("optionRow", 3).key(53);
      byte[][] flags = Phone.records("rec_bool");
      boolean[] expected = {false, false, true, true};
      assertEquals(4, flags.length);
      for (int i = 0; i < 4; ++i) {
         assertEquals(5, flags[i].length);
         DataInputStream in = Phone.data(flags[i]);
         assertEquals(expected[i], in.readBoolean());
         assertEquals(9, in.readInt());
      }

      // An empty rec_ints store is deleted at boot and counts as no save, which leaves the cursor
      // on row 0.
      RecordStore.openRecordStore("rec_ints", true).closeRecordStore();
      Phone q = new Phone(false).boot();
      assertNull(Phone.records("rec_ints"));
      assertFalse(q.b("hasSave"));
      assertEquals(0, q.i("menuRow"));
   }
}
