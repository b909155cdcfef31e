/*
 * Drives the game from boot to quit through the Phone helper, one test per job. Each test builds a
 * fresh GameCanvas on cleared or seeded record stores, steps it by calling paint as the frame loop
 * would, presses keys with keyPressed, and reads or sets its private fields by name. What the
 * sound and vibration classes print shows what would play. The stores rec_bool and rec_ints show
 * what was saved. Only the first test looks at the canvas AquaLifeX itself showed, after its own
 * loop had run the boot.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job the game does, through the canvas AquaLifeX makes. */
public class GameJobsTest {
   /**
    * Key codes as MIDP's Canvas defines them: the ASCII codes of '#', '*' and the digits 2, 4, 5
    * and 8.
    */
   private static final int POUND = 35;
   private static final int STAR = 42;
   private static final int UP = 50;
   private static final int LEFT = 52;
   private static final int SELECT = 53;
   private static final int DOWN = 56;
   /**
    * Negative codes are keys with no character; the tests below show the game treating -6 like '*'
    * and -7 like '#'.
    */
   private static final int SOFT_LEFT = -6;
   private static final int SOFT_RIGHT = -7;
   private static final int WHITE = 0xFFFFFF;

   /**
    * Element 4 of the canvas's uiImages array, which the boot test sees first as a 128-pixel-wide
    * logo and later as a different, mutable image.
    */
   private static Image backdrop() {
      return ((Image[]) Phone.get(Phone.SHOWN, "uiImages"))[4];
   }

   @Test
   public void bootShowsSplashesReadsTheStoresAndAsksAboutSound() throws Exception {
      // The host started AquaLifeX; the canvas it showed booted on its own frame loop.
      assertEquals(0, Phone.get(Phone.SHOWN, "screen"));
      // Its boot ended on the main menu with the sound question still open.
      assertEquals(true, Phone.get(Phone.SHOWN, "soundPrompt"));

      // The flags come in the order music, sound effects, vibration, blood, and each record also
      // holds the best score 321.
      Phone.seedSettings(new boolean[]{false, true, true, true}, 321);
      Phone.seedSave(2, 40);
      // false keeps the seeded stores; the first tick puts the logo up as the backdrop.
      Phone p = new Phone(false).tick(1);
      Image logo = backdrop();
      assertEquals(128, logo.getWidth());
      // Seven ticks in, the logo has been replaced and the canvas is on screen 7.
      p.tick(6);
      assertNotSame(logo, backdrop());
      assertEquals(7, p.i("screen"));
      // By the ninth tick the stores have been read: the seeded flags, the best score, and a save
      // that starts the menu cursor on row 1, Continue, instead of row 0, New game.
      p.tick(2);
      assertEquals(50L, p.get("frameDelay"));
      assertEquals(321, p.i("bestScore"));
      assertFalse(p.b("musicOn"));
      assertTrue(p.b("bloodOn"));
      assertTrue(p.b("hasSave"));
      assertEquals(1, p.i("menuRow"));
      assertEquals(2, ((int[]) p.get("savedGame"))[0]);
      assertTrue(backdrop().isMutable());
      assertTrue(p.b("levelReady"));
      // Eight more ticks reach the main menu at tick 17, the count Phone.boot starts with.
      p.tick(8);
      assertEquals(0, p.i("screen"));
      // Ten ticks of the menu's fade later, the pixel at (29, 61) is drawn white.
      p.tick(10);
      assertEquals(WHITE, p.pixel(29, 61));
   }

   @Test
   public void soundQuestionTurnsSoundOnOrOff() {
      // '*' and the left soft key answer yes: music and effects go on, and the next tick starts
      // the menu tune /m.mmf.
      for (int yes : new int[]{STAR, SOFT_LEFT}) {
         final Phone p = new Phone().boot().key(yes);
         assertTrue(p.b("musicOn") && p.b("sfxOn"));
         assertFalse(p.b("soundPrompt"));
         assertTrue(Phone.printed(() -> p.tick(1)).contains("play /m.mmf"));
      }

      // '#' and the right soft key answer no: both stay off, and the next tick prints nothing.
      for (int no : new int[]{POUND, SOFT_RIGHT}) {
         final Phone p = new Phone().boot().key(no);
         assertFalse(p.b("musicOn") || p.b("sfxOn"));
         assertFalse(p.b("soundPrompt"));
         assertEquals("", Phone.printed(() -> p.tick(1)));
      }
   }

   @Test
   public void mainMenuCursorStopsAtBothEndsAndContinueNeedsASave() {
      Phone p = new Phone().menu();
      // Four DOWN presses alone would end on row 4, so reaching row 6 needs -2 to move the cursor
      // like DOWN; the last presses show that it stops there.
      for (int i = 0; i < 8; ++i) {
         p.key(i % 2 == 0 ? DOWN : -2);
      }

      assertEquals(6, p.i("menuRow"));
      // Rows are 12 pixels apart: row 6 sits at y 22 + 6 times 12 = 94.
      assertEquals(94, p.i("menuCursorY"));
      // UP and -1 alike bring the cursor back, and it stops at row 0.
      for (int i = 0; i < 8; ++i) {
         p.key(i % 2 == 0 ? UP : -1);
      }

      assertEquals(0, p.i("menuRow"));
      assertEquals(22, p.i("menuCursorY"));
      p.tick(1);
      // After one paint with the cursor on row 0, the pixel at (80, 36) is yellow.
      assertEquals(0xFFDC00, p.pixel(80, 36));
      // Row 1 is Continue; with no save, selecting it starts nothing, and the game stays out of
      // play (gameState 1) on the menu screen.
      p.key(DOWN).key(SELECT).tick(1);
      assertEquals(1, p.i("gameState"));
      assertEquals(0, p.i("screen"));
   }

   @Test
   public void newGameWipesTheSaveAndStartsLevelOne() throws Exception {
      Phone.seedSave(3, 500);
      // With sound answered yes the menu tune plays, and the seeded save put the cursor on row 1,
      // so UP moves it to New game.
      final Phone p = new Phone(false).boot().key(STAR).tick(1).key(UP);
      // Selecting New game stops the tune, deletes rec_ints and shows screen 5 with level 1 and
      // score 0.
      assertTrue(Phone.printed(() -> p.key(SELECT)).contains("stop /m.mmf"));
      assertNull(Phone.records("rec_ints"));
      assertEquals(5, p.i("screen"));
      assertEquals(1, p.i("level"));
      assertEquals(0, p.i("score"));
      assertFalse(p.b("hasSave"));
      // Level 1 is loaded within two ticks.
      p.tick(2);
      assertTrue(p.b("levelReady"));
      assertEquals(1, p.i("loadedLevel"));
      // When play starts, the player is still entering, and keys stay off until inputEnabled turns
      // true; by then posY is at least 64.
      p.until("gameState", 0);
      assertEquals(1, p.i("menuRow"));
      assertTrue(p.b("entering"));
      p.until("inputEnabled", true);
      assertFalse(p.b("entering"));
      assertTrue(p.i("posY") >= 64);
   }

   @Test
   public void keysTurnAndMoveThePlayerAndScrollTheWorld() {
      Phone p = new Phone().play();
      // LEFT turns the player left with frame 0. The key is released before -4 turns it right with
      // frame 2.
      p.key(LEFT);
      assertEquals(0, p.i("playerFrame"));
      assertFalse(p.b("facingRight"));
      p.canvas.keyReleased(LEFT);
      p.key(-4);
      assertEquals(2, p.i("playerFrame"));
      assertTrue(p.b("facingRight"));
      int x = p.i("posX");
      // Speed rises by one each tick the key is held and stops at 4, so over five ticks x grows by
      // 1 + 2 + 3 + 4 + 4 = 14.
      p.tick(5);
      assertEquals(x + 1 + 2 + 3 + 4 + 4, p.i("posX"));
      // Meanwhile the seabed tiles scroll 4 pixels a tick and the background tiles 2, both
      // starting from x -64.
      assertEquals(-64 - 5 * 4, ((int[]) p.get("seabedX"))[0]);
      assertEquals(-64 - 5 * 2, ((int[]) p.get("bgX"))[0]);
      // After 25 ticks the fourth seabed tile is at x 64.
      p.tick(20);
      assertEquals(64, ((int[]) p.get("seabedX"))[3]);
      // Releasing the key stops the player on the very next tick, with no glide.
      p.canvas.keyReleased(-4);
      x = p.i("posX");
      p.tick(1);
      assertEquals(x, p.i("posX"));

      int y = p.i("posY");
      // Vertical speed rises the same way: two ticks of UP move y by 1 + 2 = 3.
      p.key(UP).tick(2);
      assertEquals(y - 3, p.i("posY"));
      p.canvas.keyReleased(UP);
      // After a release the rise starts over, so one tick of -2 moves down by 1, which leaves y 2
      // above where it began.
      p.key(-2).tick(1);
      assertEquals(y - 2, p.i("posY"));
   }

   @Test
   public void eatingASmallerFishScoresAndEnoughEatsGrowThePlayer() {
      Phone p = new Phone().play();
      // This is one eat short of the five that stage 1 needs.
      p.set("eatCount", 4);
      // A size-0 fish inside the player's box is eaten on the next tick: the count reaches 5, 10
      // points go onto scoreTarget and an effect starts.
      p.fish(0, p.i("posX") + 2, p.i("posY") + 1, 0, true, 2).tick(1);
      assertTrue(((boolean[]) p.get("fishEaten"))[0]);
      assertEquals(5, p.i("eatCount"));
      assertEquals(10, p.i("scoreTarget"));
      assertTrue(p.b("effectActive"));
      // The growth follows one tick later: stage 2, frame 6, width 14.
      p.tick(1);
      assertEquals(2, p.i("growStage"));
      assertEquals(6, p.i("playerFrame"));
      assertEquals(14, p.i("playerW"));
      // score climbs toward scoreTarget over later ticks instead of jumping, and reaches 10 within
      // ten ticks.
      p.tick(9);
      assertEquals(10, p.i("score"));
   }

   @Test
   public void aBiggerFishEatsThePlayerWhoDropsInAgain() {
      final Phone p = new Phone().play();
      // A size-2 fish met head on beats the stage-1 player, so on that tick the player dies, the
      // phone vibrates and input stops.
      p.fish(0, p.i("posX") + 6, p.i("posY") - 4, 2, true, 2);
      assertTrue(Phone.printed(() -> p.tick(1)).contains("Vibration"));
      assertTrue(p.b("dying"));
      assertFalse(p.b("inputEnabled"));
      // Once dying ends, the player has lost a life, going from 3 to 2, and drops in again
      // blinking from x 64.
      p.until("dying", false);
      assertEquals(2, p.i("lives"));
      assertTrue(p.b("entering") && p.b("blinking"));
      assertEquals(64, p.i("posX"));

      // With vibrationOn false, the same touch prints nothing once input is back.
      p.set("vibrationOn", false).until("inputEnabled", true).park();
      p.fish(0, p.i("posX") + 6, p.i("posY") - 4, 2, true, 2);
      assertEquals("", Phone.printed(() -> p.tick(1)));
   }

   @Test
   public void gameOverSavesTheBestScoreDropsTheSaveAndPlaysTheJingle() throws Exception {
      final Phone p = new Phone().play();
      // play cleared the stores, so a save is seeded here to show that game over deletes it.
      Phone.seedSave(2, 40);
      // With no lives left, the next death ends the game on screen 8. scoreTarget equals score, so
      // score stays at 50.
      p.set("sfxOn", true).set("lives", 0).set("score", 50).set("scoreTarget", 50);
      p.fish(0, p.i("posX") + 6, p.i("posY") - 4, 2, true, 2).until("screen", 8);
      assertEquals(1, p.i("gameState"));
      // The best score 50 is kept both in the field and in rec_bool, and rec_ints is gone.
      assertEquals(50, p.i("bestScore"));
      assertEquals(50, Phone.storedBest());
      assertNull(Phone.records("rec_ints"));
      // Ten ticks later the jingle /l.mmf plays. '#' returns to the menu with the cursor on row 0,
      // since no save remains.
      assertTrue(Phone.printed(() -> p.tick(10)).contains("play /l.mmf"));
      p.key(POUND);
      assertEquals(0, p.i("screen"));
      assertEquals(0, p.i("menuRow"));
   }

   /**
    * Puts a 10-by-10 bonus 2 pixels inside the player's top-left corner and checks that one tick
    * collects it.
    */
   private static void pickUp(Phone p, int type) {
      p.set("bonusActive", true).set("bonusType", type).set("bonusWidth", 10).set("bonusHeight", 10);
      p.set("bonusX", p.i("posX") + 2).set("bonusY", p.i("posY") + 2).tick(1);
      assertFalse(p.b("bonusActive"));
   }

   @Test
   public void bonusesShieldAddALifeOrPoints() {
      Phone p = new Phone().play().set("lives", 1);
      // Type 0 shields: the player becomes invulnerable and blinks for 100 ticks, and (66, 4) is
      // painted red.
      pickUp(p, 0);
      assertTrue(p.b("invulnerable") && p.b("blinking"));
      assertEquals(100, p.i("blinkTimer"));
      assertEquals(0xDC1E1E, p.pixel(66, 4));
      // Type 1 adds a life, from 1 to 2, and type 2 adds 50 to scoreTarget.
      pickUp(p, 1);
      assertEquals(2, p.i("lives"));
      pickUp(p, 2);
      assertEquals(50, p.i("scoreTarget"));
   }

   @Test
   public void pauseReturnsToTheMenuAndWritesProgress() throws Exception {
      // The pause key '#', the right soft key and hideNotify, which the platform calls when the
      // canvas is hidden, all pause the same way.
      for (int pause = 0; pause < 3; ++pause) {
         Phone p = new Phone().play();
         p.set("level", 2).set("score", 30).set("scoreTarget", 30);
         if (pause == 2) {
            p.canvas.hideNotify();
         } else {
            p.key(pause == 0 ? POUND : SOFT_RIGHT);
         }

         // Pausing leaves play for the menu with the cursor on Continue and writes both stores.
         assertEquals(1, p.i("gameState"));
         assertEquals(0, p.i("screen"));
         assertEquals(1, p.i("menuRow"));
         assertTrue(p.b("hasSave"));
         assertEquals(30, p.i("bestScore"));
         assertEquals(30, Phone.storedBest());
         byte[][] save = Phone.records("rec_ints");
         assertEquals(5, save.length);
         // Each rec_ints record is one 4-byte big-endian int, so its last byte is the low one:
         // level 2 reads as 0, 0, 0, 2.
         assertEquals(2, save[0][3]);
         assertEquals(30, save[1][3]);
      }
   }

   @Test
   public void continueResumesAPausedGameOrLoadsTheSavedOne() throws Exception {
      final Phone p = new Phone().play();
      // '#' pauses. The clip placed in music makes the stop that resuming does show up in the
      // output.
      p.key(POUND).set("music", new com.samsung.util.AudioClip(1, "/m.mmf"));
      assertTrue(Phone.printed(() -> p.key(SELECT)).contains("stop /m.mmf"));
      assertEquals(0, p.i("gameState"));

      // A new canvas on a seeded save starts its cursor on Continue; selecting it shows screen 5
      // and then plays level 2 with score 40.
      Phone.seedSave(2, 40);
      Phone q = new Phone(false).menu().key(SELECT);
      assertEquals(5, q.i("screen"));
      q.until("gameState", 0);
      assertEquals(2, q.i("level"));
      assertEquals(2, q.i("loadedLevel"));
      assertEquals(40, q.i("score"));
   }

   @Test
   public void levelCompleteShowsTheScoreThenThePrizeThenTheNextLevel() {
      final Phone p = new Phone().play();
      // After the final growth, reaching 100 points ends level 1 on screen 9, with the score shown
      // as five digits.
      p.set("growStage", 7).set("finalStage", true).tick(1);
      p.set("score", 100).set("scoreTarget", 100).set("sfxOn", true).tick(1);
      assertEquals(9, p.i("screen"));
      assertEquals("00100", p.get("scoreText"));
      assertTrue(Phone.printed(() -> p.tick(10)).contains("play /l.mmf"));
      // The first '#' moves to level 2 and puts an immutable prize image in place of the backdrop.
      // A second '#' loads level 2, which needs 8 eats.
      p.key(POUND);
      assertEquals(2, p.i("level"));
      assertTrue(p.b("showingPrize"));
      assertFalse(backdrop().isMutable());
      p.key(POUND).tick(10);
      assertEquals(2, p.i("loadedLevel"));
      p.until("gameState", 0);
      assertEquals(8, p.i("eatsNeeded"));
      assertTrue(backdrop().isMutable());
   }

   @Test
   public void winningLevelThreeShowsTheWinScreenAndTheSlideShow() throws Exception {
      Phone p = new Phone().play();
      // loadLevel is called directly, so level 3 is in place without playing through it.
      p.call("loadLevel", 3);
      p.set("level", 3).set("growStage", 7).set("finalStage", true).park().tick(1);
      // Winning deletes the save seeded here and shows screen 10.
      Phone.seedSave(3, 10);
      p.set("score", 300).set("scoreTarget", 300).tick(1);
      assertEquals(10, p.i("screen"));
      assertNull(Phone.records("rec_ints"));
      // '#' starts a slide show. Ten ticks later it is on slide 1, and thirteen after that on
      // slide 2, which starts at x -128 and has already moved 4.
      p.key(POUND).tick(10);
      assertEquals(1, p.i("slideIndex"));
      p.tick(13);
      assertEquals(2, p.i("slideIndex"));
      assertEquals(-128 + 4, p.i("slideX"));
      // '#' ends the slide show on the menu, with level 1 loaded again and the mutable backdrop
      // back.
      p.key(POUND);
      assertEquals(0, p.i("screen"));
      assertEquals(1, p.i("loadedLevel"));
      assertTrue(backdrop().isMutable());
   }

   @Test
   public void optionsToggleAndWriteEachSetting() throws Exception {
      // Row 2 opens the options on screen 1.
      Phone p = new Phone().menu().key(DOWN).key(DOWN).key(SELECT);
      assertEquals(1, p.i("screen"));
      // SELECT, '*', -5 and the left soft key each toggle the row under the cursor. Music and
      // effects go on from the menu's no, vibration goes off and blood goes on, as the four
      // rec_bool records show.
      p.key(SELECT).key(DOWN).key(STAR).key(-2).key(-5).key(DOWN).key(SOFT_LEFT).key(DOWN);
      assertEquals(3, p.i("optionRow"));
      // Option rows end at row 3, at y 70.
      assertEquals(70, p.i("optionCursorY"));
      assertTrue(p.b("musicPending"));
      byte[][] flags = Phone.records("rec_bool");
      boolean[] read = new boolean[4];
      for (int i = 0; i < 4; ++i) {
         read[i] = Phone.data(flags[i]).readBoolean();
      }

      assertArrayEquals(new boolean[]{true, true, false, true}, read);
      p.tick(1).key(POUND);
      assertEquals(0, p.i("screen"));
   }

   @Test
   public void topScoreShowsTheStoredBest() throws Exception {
      Phone.seedSettings(new boolean[4], 1234);
      // Row 3 opens screen 11, which shows the best score 1234 read from the seeded store.
      Phone p = new Phone(false).menu().set("menuRow", 3).key(SELECT).tick(1);
      assertEquals(11, p.i("screen"));
      assertEquals(1234, p.i("bestScore"));
      assertEquals(0x00E6E6, p.pixel(74, 65));
      p.key(POUND);
      assertEquals(0, p.i("screen"));
   }

   @Test
   public void controlsHelpAndAboutOpenFromTheMenuAndGoBack() {
      Phone p = new Phone().menu();
      // Rows 4 to 6 open screens 2 to 4, and '#' returns from each one.
      for (int row = 4; row <= 6; ++row) {
         p.set("menuRow", row).key(SELECT).tick(1);
         assertEquals(row - 2, p.i("screen"));
         assertEquals(WHITE, p.pixel(96, 116));
         p.key(POUND);
         assertEquals(0, p.i("screen"));
      }
   }

   @Test
   public void quitStopsTheTuneSavesTheBestAndEndsTheMidlet() throws Exception {
      // '*' answers the sound question yes, so the menu tune plays; '#' on the main menu then
      // quits.
      final Phone p = new Phone().boot().key(STAR).tick(1);
      p.set("score", 99);
      assertTrue(Phone.printed(() -> p.key(POUND)).contains("stop /m.mmf"));
      // Quitting stops the tune, saves score 99 as the best and ends the MIDlet, so the emulator
      // no longer reports it as current.
      assertEquals(99, p.i("bestScore"));
      assertEquals(99, Phone.storedBest());
      assertNotSame(Phone.MIDLET, MIDletBridge.getCurrentMIDlet());
   }

   @Test
   public void settingsBestScoreAndSaveAreReadBackByANewCanvas() {
      Phone p = new Phone().play();
      p.set("musicOn", false).set("sfxOn", true).set("vibrationOn", false).set("bloodOn", true);
      // '#' pauses, which writes the flags, the best score and the save; a new canvas on the same
      // stores reads them all back.
      p.set("level", 3).set("score", 77).set("scoreTarget", 77).key(POUND);

      Phone q = new Phone(false).boot();
      assertFalse(q.b("musicOn"));
      assertTrue(q.b("sfxOn"));
      assertFalse(q.b("vibrationOn"));
      assertTrue(q.b("bloodOn"));
      assertEquals(77, q.i("bestScore"));
      assertTrue(q.b("hasSave"));
      assertEquals(3, ((int[]) q.get("savedGame"))[0]);
      assertEquals(77, ((int[]) q.get("savedGame"))[1]);
   }
}
