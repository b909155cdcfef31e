/*
 * Runs a small fish-eating game on a MIDP Canvas. A background thread requests repaints at a fixed
 * delay, and paint both advances and draws the current state, so each painted frame is one game
 * tick. In play (gameState 0), paint applies movement, growth and level-end checks, then drawScene
 * moves, spawns and collides bubbles, fish, pickups and a critter; otherwise paint shows the
 * screen selected by screen. Key handlers only set fields that the next paint reads. loadLevel
 * swaps in each level's sprites and resets the player, and two record stores, rewritten whole on
 * every save, keep settings, best score and progress.
 */
import com.samsung.util.AudioClip;
import com.samsung.util.Vibration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Per-level sprites refilled by loadLevel: entries 0-3 are the seabed animation frames cycled
    * by bgFrame, 4 is the far tile row, and 5-7 are the scenery pictures that the scenery rows
    * point at.
    */
   private static Image[] mainSprites = new Image[8];
   /**
    * Shared pictures cut once in the constructor and indexed by number elsewhere: 0-2 pickups, 3-5
    * critter frames, 7-10 bubble stages, 12-14 and 21-23 bite effects, 15-17 and 24-26 eaten fish
    * and the dead player, 27 the alternate shield icon, and others such as 6, 11 and 18-20 serve
    * as decorations.
    */
   private static Image[] itemImages = new Image[28];
   /**
    * Per-level fish pictures: index 2k is the fish of size rank k that enters from the right, and
    * 2k+1 is its mirror that enters from the left.
    */
   private static Image[] fishImages = new Image[10];
   /**
    * Per-level tiles: 0-3 are the four fade stages drawn by drawFade, and 4 is the full backdrop
    * that drawScene draws first.
    */
   private static Image[] tileImages = new Image[5];
   /**
    * Player frames come in groups of four per growth stage: in each group the first two face left
    * and the last two face right, and each pair alternates while blinking. Frames 24 and 25 are
    * the single left and right frames of the last stage.
    */
   private static Image[] playerImages = new Image[26];
   /**
    * Glyphs matching fontChars by index; fontChars has a 32nd entry, the space, with no glyph,
    * because the text loops only advance x for it.
    */
   private static Image[] fontImages = new Image[31];
   /**
    * 0 is the menu cursor, 1 and 2 are the on and off marks, and 3 covers the Continue row. 4 is
    * the full-screen backdrop, either a loaded picture or the mutable buffer behind offGraphics.
    */
   private static Image[] uiImages = new Image[5];
   private static Image[] digitImages = new Image[10];
   /**
    * The owning midlet, used only to quit from the main menu.
    */
   private static AquaLifeX midlet;

   /**
    * Milliseconds the thread sleeps between repaints: 200 for the first splash ticks, then 50 from
    * splash tick 8 on.
    */
   private long frameDelay = 200L;
   /**
    * 0 while playing, when paint runs the play tick; 1 for every menu, title and result screen.
    */
   private int gameState = 1;
   /**
    * Screen shown when gameState is 1: 7 splash, 0 main menu, 1 options, 2 controls, 3 help, 4
    * about, 5 level title, 8 game over, 9 level complete, 10 win, 11 best score.
    */
   private int screen = 7;
   private String boolStoreName = "rec_bool";
   private String intStoreName = "rec_ints";
   /**
    * Points to earn after the player's final growth before the level ends: 100, 200 or 300 by
    * level.
    */
   private int levelGap;
   /**
    * Score that ends the level; fixed once, from score plus levelGap, when growStage first passes
    * 6.
    */
   private int targetScore;
   /**
    * Set by drawFade when the tiles fully cover the screen. Screens then draw uiImages[4]
    * underneath and clear the flag once the fade is over.
    */
   private boolean screenCovered = false;
   /**
    * Movement keys are ignored while false: during the entry drop after a level start or respawn,
    * and from death until the next drop completes.
    */
   private boolean inputEnabled = false;
   /**
    * Asks the next main-menu paint to start the music; cleared once the clip is started.
    */
   private boolean musicPending = true;
   /**
    * True until the first key answer to the main menu's sound question.
    */
   private boolean soundPrompt = true;
   /**
    * Scratch copy of the four toggles, in the record order that saveSettings writes.
    */
   private boolean[] boolValues = new boolean[4];
   /**
    * Written into every settings record next to its toggle.
    */
   private int bestScore = 0;
   /**
    * X of four 64-px far tiles. loadLevel resets them to -64, 0, 64 and 128, so one spare tile
    * waits on each side.
    */
   private int[] bgX = new int[4];
   /**
    * Per-tick shift of the far layer: 2 px against the direction of travel while the world
    * scrolls, else 0.
    */
   private int scrollX = 0;
   /**
    * Option that controls only whether the bite effect is drawn; the effect still steps through
    * its frames when it is off.
    */
   private boolean bloodOn = false;
   /**
    * itemImages index of the current bite effect frame.
    */
   private int effectFrame;
   private int effectX;
   private int effectY;
   /**
    * Pickup size taken from its picture at spawn and used by the hit test.
    */
   private int bonusHeight;
   /**
    * True while a pickup is falling or lying on the floor.
    */
   private boolean bonusActive = false;
   /**
    * Set by the shield pickup; the shield icon shows until the blink it starts runs out.
    */
   private boolean invulnerable = false;
   /**
    * Fall speed of a pickup: 4 px per tick, dropped to 0 once it reaches the floor.
    */
   private int dropSpeed = 4;
   /**
    * Ticks since the last spawn roll; counts only while no pickup is out and the player is neither
    * dying nor blinking.
    */
   private int spawnTimer;
   /**
    * Ticks between pickup spawn rolls: 40 on level 1, 20 on levels 2 and 3.
    */
   private int spawnInterval;
   /**
    * Ticks the pickup has lain on the floor; it disappears when this reaches 10.
    */
   private int bonusFrame;
   /**
    * itemImages index of the pickup, which is also its kind.
    */
   private int bonusType;
   private int bonusWidth;
   private int bonusX;
   private int bonusY;
   /**
    * Ticks since each bubble spawned, capped at 15; drives its sprite changes.
    */
   private int[] bubbleAge = new int[]{0, 0, 0};
   /**
    * itemImages index for each bubble, moving from 7 to 10 as it ages.
    */
   private int[] bubbleSprite = new int[]{7, 7, 7};
   private boolean[] bubbleActive = new boolean[]{false, false, false};
   /**
    * Sideways wobble per tick, which changes direction from tick to tick.
    */
   private int[] bubbleDrift = new int[3];
   /**
    * Rise speed of every bubble, in px per tick.
    */
   private int bubbleSpeed = 3;
   private int[] bubbleXs = new int[3];
   private int[] bubbleYs = new int[3];
   /**
    * Y of the options cursor: 34 plus 12 per optionRow.
    */
   private int optionCursorY = 34;
   /**
    * Respawn and entry point; homeX is also where the shield icon is drawn.
    */
   private int homeX = 64;
   private int homeY = 64;
   /**
    * Whether the main menu offers Continue. It is set by a save found on start or by a paused
    * game, and cleared by game over, the win screen and New game.
    */
   private boolean hasSave = false;
   /**
    * Y of the main-menu cursor: 22 plus 12 per menuRow.
    */
   private int menuCursorY = 22;
   private boolean moveDown = false;
   /**
    * True while a bite effect plays; only one effect runs at a time.
    */
   private boolean effectActive;
   /**
    * Tick counter shared by the splash screen, which counts it up from 0, and the level title,
    * which resets it before timing its fade.
    */
   private int levelFrame = 0;
   /**
    * Set at spawn for one in five of the smallest fish; such a fish turns back after passing the
    * player.
    */
   private boolean[] fishSpecial = new boolean[10];
   /**
    * Marks that a special fish has already turned, so it turns only once.
    */
   private boolean[] fishTurned = new boolean[10];
   /**
    * Ticks an eaten fish stays on the floor before its slot frees.
    */
   private int[] fishLife = new int[10];
   /**
    * Side each slot spawns from. loadLevel sets slots 3 and 4 to the left for level 1 and to the
    * right for level 3; level 2 keeps whatever was last set.
    */
   private boolean[] fishFromRight = new boolean[]{true, true, true, true, true, false, false, false, false, false};
   /**
    * Fish size taken from its picture at spawn and used by the hit test.
    */
   private int[] fishHeight = new int[10];
   /**
    * fishImages index: even for right-side fish and odd for left-side ones.
    */
   private int[] fishType = new int[10];
   private boolean[] fishActive = new boolean[10];
   /**
    * True once eaten; the fish then sinks as a dead sprite instead of swimming.
    */
   private boolean[] fishEaten = new boolean[10];
   /**
    * itemImages index drawn after the fish is eaten.
    */
   private int[] fishSprite = new int[10];
   /**
    * Unsigned swim speed of 2-4 px per tick; compared with dashPower to decide who wins a meeting
    * from behind.
    */
   private int[] fishSpeed = new int[10];
   /**
    * Signed speed per tick: negative for right-side spawns and positive for left-side ones.
    */
   private int[] fishVelocity = new int[10];
   /**
    * Size rank 0, 1, 2, 4 or 6; the player can eat a fish only when growStage is larger.
    */
   private int[] fishSize = new int[10];
   /**
    * Floor height an eaten fish sinks to, 108-123.
    */
   private int[] fishTargetY = new int[10];
   /**
    * Consecutive redraws of too-large spawn picks; shared by all slots and reset after three.
    */
   private int fishRerolls = 0;
   private int[] fishWidth = new int[10];
   private int[] fishXs = new int[10];
   private int[] fishYs = new int[10];
   private boolean running = true;
   /**
    * Remaining blink ticks: 40 after a level start or respawn, 100 after the shield pickup.
    */
   private int blinkTimer = 40;
   /**
    * Which frame of the blink pair shows; true means the base frame.
    */
   private boolean blinkPhase;
   /**
    * Seabed frame counter, cycling 0-3 on each drawScene call.
    */
   private int bgFrame = 0;
   /**
    * Per-tick shift of the seabed and the front scenery: 4 px against the direction of travel
    * while scrolling.
    */
   private int nearScroll = 0;
   /**
    * X of four 64-px seabed tiles; seabedX[0] and seabedX[3] bound how far the world can scroll.
    */
   private int[] seabedX = new int[4];
   /**
    * Y of the animated seabed row, 16 px below the far row at baseY.
    */
   private int seabedY = 112;
   /**
    * Graphics of the mutable uiImages[4] buffer, made by loadLevel when rebuildImage is set.
    * Drawing the scene into it leaves a backdrop for menus and fades.
    */
   private Graphics offGraphics;
   private int screenH = 128;
   /**
    * Facing, changed only by left and right key presses; decides which fish count as met head-on
    * and which way the dead sprite faces.
    */
   private boolean facingRight = true;
   /**
    * True while the player drops in from the top to homeY; it cannot eat during the drop.
    */
   private boolean entering;
   /**
    * Player size from the current frame, refreshed on growth and at level load.
    */
   private int playerH;
   /**
    * playerImages index of the player; the layout is described at playerImages.
    */
   private int playerFrame = 2;
   /**
    * True from being eaten until the sunk player respawns or the game ends.
    */
   private boolean dying;
   /**
    * Fish eaten since the last growth.
    */
   private int eatCount = 0;
   /**
    * itemImages index drawn for the sinking dead player.
    */
   private int eatSprite = 15;
   /**
    * Current speed in px per tick, ramping by 1 per tick up to 4 while a direction is held; fish
    * slower than this can be eaten from behind.
    */
   private int dashPower = 0;
   /**
    * Stops the ramp once dashPower has reached 4 and one more tick has passed.
    */
   private boolean speedMaxed = false;
   /**
    * Player displacement applied once per play tick.
    */
   private int moveX = 0;
   private int moveY = 0;
   /**
    * Growth stage, from 1 at level start up to 7; 7 means fully grown and starts the level-end
    * score target.
    */
   private int growStage = 0;
   private int playerW;
   /**
    * Top-left corner of the player.
    */
   private int posX;
   private int posY;
   /**
    * Y of the far tile row.
    */
   private int baseY = 96;
   /**
    * True once a game has started this session; Continue then resumes it in place instead of
    * reloading the saved level.
    */
   private boolean gameStarted = false;
   /**
    * Progress written by saveGame: [0] is the level and [1] the score, and saveGame writes all
    * five entries.
    */
   private int[] savedGame = new int[5];
   /**
    * Flicker flag: while it is set, fish cannot kill the player and no pickup spawn rolls happen.
    */
   private boolean blinking;
   /**
    * Per-tick shift shared by fish, bubbles, pickups, the critter, scenery row 3 and decorations
    * 0-2: 3 px against the direction of travel while scrolling.
    */
   private int currentDrift = 0;
   /**
    * Asks loadLevel to replace uiImages[4] with a fresh mutable buffer; needed whenever a picture
    * has been loaded into it.
    */
   private boolean rebuildImage = false;
   private int gameAction;
   /**
    * Held-direction flags set by keyPressed and cleared together by keyReleased; paint reads them
    * each play tick.
    */
   private boolean moveLeft = false;
   /**
    * Level being played or titled, 1-3.
    */
   private int level;
   /**
    * Level whose sprites and layout loadLevel last set up.
    */
   private int loadedLevel;
   /**
    * Set once loadLevel has finished, so the level title loads the level only once.
    */
   private boolean levelReady = false;
   /**
    * Lives left beyond the current one; dying with 0 ends the game.
    */
   private int lives = 3;
   /**
    * Set after the level title has been drawn once; the next title tick loads the level.
    */
   private boolean levelTitleShown = false;
   /**
    * Characters the font can draw, in glyph order; the text loops skip any other character without
    * advancing x.
    */
   private char[] fontChars = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
         't', 'u', 'v', 'w', 'x', 'y', 'z', ':', '.', '-', '*', '#', ' '};
   /**
    * Characters matched to digitImages by index.
    */
   private char[] digitChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
   /**
    * Rows of {mainSprites index, x, y}: rows 0-2 are drawn over the play layer and move with
    * nearScroll, row 3 moves with currentDrift behind it, and rows 4-6 sit far back and move with
    * scrollX.
    */
   private int[][] scenery = new int[7][3];
   /**
    * Each row is {sprite index into itemImages, x, y}. Rows 0-2 are drawn behind the play layer and
    * move with currentDrift. Rows 3 and 4 are drawn in front and move with nearScroll.
    */
   private int[][] decorations = new int[5][3];
   /**
    * Last level; finishing it shows the win screen instead of level complete.
    */
   private int maxLevel = 3;
   /**
    * Last clip started, either music or a jingle; stopped before a game starts or the app quits.
    */
   private AudioClip music;
   /**
    * Music toggle, saved as record 1 of the settings store.
    */
   private boolean musicOn = true;
   private Random random = new Random();
   /**
    * Selected options row, 0-3.
    */
   private int optionRow = 0;
   /**
    * Selected main-menu row, 0-6.
    */
   private int menuRow = 0;
   /**
    * True while a prize picture slides in or holds; the next picture loads once it clears.
    */
   private boolean slideBusy = false;
   /**
    * Keeps the level from advancing twice on the level-complete screen; cleared by loadLevel.
    */
   private boolean levelAdvanced = false;
   /**
    * Next prize picture to load: 0-3 select /4.png, /1.png, /2.png and /3.png.
    */
   private int slideIndex = 0;
   /**
    * Makes the first slideshow picture appear without sliding.
    */
   private boolean firstSlide = true;
   /**
    * Second phase of the level-complete and win screens, entered after the first # press.
    */
   private boolean showingPrize = false;
   /**
    * Slide step of ±4 px per tick.
    */
   private int slideStep;
   /**
    * Ticks a slid-in picture has held still.
    */
   private int slideWait = 0;
   /**
    * X of the sliding picture; it starts one screen width off either side.
    */
   private int slideX = 0;
   private boolean moveRight = false;
   /**
    * Opened and closed again around each read or write.
    */
   private RecordStore boolStore = null;
   private RecordStore intStore = null;
   /**
    * Level in the saved game; progress is written only while the level being played exceeds it.
    */
   private int savedLevel = 1;
   /**
    * Displayed score, counting up by 1 per play tick towards scoreTarget.
    */
   private int score = 0;
   /**
    * Step of the critter's four-frame swim cycle.
    */
   private int critterState = 0;
   /**
    * Ticks since the last critter roll.
    */
   private int critterTimer = 0;
   /**
    * itemImages index of the critter, cycling 5, 4, 3, 4.
    */
   private int critterFrame = 3;
   private boolean critterActive = false;
   /**
    * Px per tick the critter swims left, on top of currentDrift.
    */
   private int critterSpeed = 3;
   private int critterX;
   private int critterY;
   /**
    * True once targetScore has been fixed for the current level.
    */
   private boolean targetSet;
   /**
    * Sound toggle; gates the result-screen jingles.
    */
   private boolean sfxOn = true;
   /**
    * Limits each result screen's jingle to one play; reset by loadLevel and by turning sound back
    * on.
    */
   private boolean jinglePlayed = false;
   /**
    * Direction of the tile fade: growing while true, shrinking after full cover.
    */
   private boolean fadeIn = true;
   /**
    * Inset of each fade tile within its 16-px cell for steps 0-3: 6, 4, 2 and 0 px.
    */
   private int offsetA = 6;
   private int offsetB = 4;
   private int offsetC = 2;
   private int offsetD = 0;
   /**
    * Current fade step 0-3, selecting the tileImages entry and its inset.
    */
   private int fadeStep = 0;
   /**
    * 8 by 8 cells of 16 px, covering the 128-px square screen.
    */
   private int gridRows = 8;
   private int gridCols = 8;
   /**
    * Score as five characters with leading zeros; the result screens reuse it.
    */
   private String scoreText;
   /**
    * Number of eats the player must exceed to grow; set per level and raised after each growth.
    */
   private int eatsNeeded;
   /**
    * Score that the displayed score counts up to; rewards set it rather than adding to score
    * directly.
    */
   private int scoreTarget;
   /**
    * Thread running the repaint loop.
    */
   private Thread thread;
   private boolean moveUp = false;
   /**
    * True while drawFade runs; set by screens that switch content behind the tiles.
    */
   private boolean fadeActive = true;
   /**
    * Vibration toggle; the phone vibrates on death only when it is on.
    */
   private boolean vibrationOn = true;
   /**
    * Screen size used by all layout code; not read from the canvas.
    */
   private int screenW = 128;
   /**
    * Set at the last growth; stops blinking frame swaps and the shield icon, because the last
    * stage has only one frame per facing.
    */
   private boolean finalStage;

   /**
    * Cuts the shared pictures out of five resources, each read whole into memory, then starts the
    * repaint thread; screen starts at 7, so the first paints run the splash.
    */
   public GameCanvas(AquaLifeX app) {
      midlet = app;

      // Sprites are stored as images packed at fixed offsets inside the .aga resources.
      try {
         // The stream is copied one byte at a time into memory so createImage can decode slices of
         // a single array.
         InputStream inputStream = this.getClass().getResourceAsStream("/num.aga");
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

         int nextByte;
         while((nextByte = inputStream.read()) != -1) {
            byteArrayOutputStream.write(nextByte);
         }
         inputStream.close();

         byte[] bytes = byteArrayOutputStream.toByteArray();
         // Each createImage call decodes one picture from a start offset and a length in the blob;
         // the pairs follow the resource's layout and must change with it.
         digitImages[0] = Image.createImage(bytes, 0, 152);
         digitImages[1] = Image.createImage(bytes, 152, 148);
         digitImages[2] = Image.createImage(bytes, 300, 154);
         digitImages[3] = Image.createImage(bytes, 454, 152);
         digitImages[4] = Image.createImage(bytes, 606, 154);
         digitImages[5] = Image.createImage(bytes, 760, 157);
         digitImages[6] = Image.createImage(bytes, 917, 158);
         digitImages[7] = Image.createImage(bytes, 1075, 154);
         digitImages[8] = Image.createImage(bytes, 1229, 155);
         digitImages[9] = Image.createImage(bytes, 1384, 157);
         // Frees the previous blob's buffers before the next resource is read.
         System.gc();
         inputStream = this.getClass().getResourceAsStream("/m.aga");
         byteArrayOutputStream = new ByteArrayOutputStream();

         while((nextByte = inputStream.read()) != -1) {
            byteArrayOutputStream.write(nextByte);
         }
         inputStream.close();

         bytes = byteArrayOutputStream.toByteArray();
         // uiImages[4] is not cut here; the splash loads it from a picture file.
         uiImages[0] = Image.createImage(bytes, 90, 185);
         uiImages[1] = Image.createImage(bytes, 275, 167);
         uiImages[2] = Image.createImage(bytes, 442, 196);
         uiImages[3] = Image.createImage(bytes, 638, 219);
         System.gc();
         inputStream = this.getClass().getResourceAsStream("/i.aga");
         byteArrayOutputStream = new ByteArrayOutputStream();

         while((nextByte = inputStream.read()) != -1) {
            byteArrayOutputStream.write(nextByte);
         }
         inputStream.close();

         bytes = byteArrayOutputStream.toByteArray();
         itemImages[0] = Image.createImage(bytes, 90, 174);
         itemImages[1] = Image.createImage(bytes, 264, 165);
         itemImages[2] = Image.createImage(bytes, 429, 155);
         itemImages[3] = Image.createImage(bytes, 584, 221);
         itemImages[4] = Image.createImage(bytes, 805, 223);
         itemImages[5] = Image.createImage(bytes, 1028, 222);
         itemImages[6] = Image.createImage(bytes, 1250, 137);
         itemImages[7] = Image.createImage(bytes, 1387, 111);
         itemImages[8] = Image.createImage(bytes, 1498, 113);
         itemImages[9] = Image.createImage(bytes, 1611, 124);
         itemImages[10] = Image.createImage(bytes, 1735, 130);
         itemImages[11] = Image.createImage(bytes, 1865, 504);
         itemImages[12] = Image.createImage(bytes, 2369, 155);
         itemImages[13] = Image.createImage(bytes, 2524, 155);
         itemImages[14] = Image.createImage(bytes, 2679, 143);
         itemImages[15] = Image.createImage(bytes, 2822, 148);
         itemImages[16] = Image.createImage(bytes, 2970, 191);
         itemImages[17] = Image.createImage(bytes, 3161, 237);
         itemImages[18] = Image.createImage(bytes, 3398, 268);
         itemImages[19] = Image.createImage(bytes, 3666, 245);
         itemImages[20] = Image.createImage(bytes, 3911, 205);
         itemImages[21] = Image.createImage(bytes, 4116, 155);
         itemImages[22] = Image.createImage(bytes, 4271, 157);
         itemImages[23] = Image.createImage(bytes, 4428, 143);
         itemImages[24] = Image.createImage(bytes, 4571, 148);
         itemImages[25] = Image.createImage(bytes, 4719, 192);
         itemImages[26] = Image.createImage(bytes, 4911, 235);
         itemImages[27] = Image.createImage(bytes, 5146, 173);
         System.gc();
         inputStream = this.getClass().getResourceAsStream("/h.aga");
         byteArrayOutputStream = new ByteArrayOutputStream();

         while((nextByte = inputStream.read()) != -1) {
            byteArrayOutputStream.write(nextByte);
         }
         inputStream.close();

         bytes = byteArrayOutputStream.toByteArray();
         playerImages[0] = Image.createImage(bytes, 90, 145);
         playerImages[1] = Image.createImage(bytes, 235, 145);
         playerImages[2] = Image.createImage(bytes, 380, 145);
         playerImages[3] = Image.createImage(bytes, 525, 145);
         playerImages[4] = Image.createImage(bytes, 670, 169);
         playerImages[5] = Image.createImage(bytes, 839, 169);
         playerImages[6] = Image.createImage(bytes, 1008, 173);
         playerImages[7] = Image.createImage(bytes, 1181, 173);
         playerImages[8] = Image.createImage(bytes, 1354, 204);
         playerImages[9] = Image.createImage(bytes, 1558, 204);
         playerImages[10] = Image.createImage(bytes, 1762, 205);
         playerImages[11] = Image.createImage(bytes, 1967, 205);
         playerImages[12] = Image.createImage(bytes, 2172, 239);
         playerImages[13] = Image.createImage(bytes, 2411, 238);
         playerImages[14] = Image.createImage(bytes, 2649, 239);
         playerImages[15] = Image.createImage(bytes, 2888, 238);
         playerImages[16] = Image.createImage(bytes, 3126, 258);
         playerImages[17] = Image.createImage(bytes, 3384, 257);
         playerImages[18] = Image.createImage(bytes, 3641, 258);
         playerImages[19] = Image.createImage(bytes, 3899, 257);
         playerImages[20] = Image.createImage(bytes, 4156, 293);
         playerImages[21] = Image.createImage(bytes, 4449, 292);
         playerImages[22] = Image.createImage(bytes, 4741, 292);
         playerImages[23] = Image.createImage(bytes, 5033, 291);
         playerImages[24] = Image.createImage(bytes, 5324, 367);
         playerImages[25] = Image.createImage(bytes, 5691, 373);
         System.gc();
         inputStream = this.getClass().getResourceAsStream("/font.aga");
         byteArrayOutputStream = new ByteArrayOutputStream();

         while((nextByte = inputStream.read()) != -1) {
            byteArrayOutputStream.write(nextByte);
         }
         inputStream.close();

         bytes = byteArrayOutputStream.toByteArray();
         fontImages[0] = Image.createImage(bytes, 0, 150);
         fontImages[1] = Image.createImage(bytes, 150, 159);
         fontImages[2] = Image.createImage(bytes, 309, 145);
         fontImages[3] = Image.createImage(bytes, 454, 160);
         fontImages[4] = Image.createImage(bytes, 614, 156);
         fontImages[5] = Image.createImage(bytes, 770, 150);
         fontImages[6] = Image.createImage(bytes, 920, 157);
         fontImages[7] = Image.createImage(bytes, 1077, 153);
         fontImages[8] = Image.createImage(bytes, 1230, 143);
         fontImages[9] = Image.createImage(bytes, 1373, 154);
         fontImages[10] = Image.createImage(bytes, 1527, 154);
         fontImages[11] = Image.createImage(bytes, 1681, 148);
         fontImages[12] = Image.createImage(bytes, 1829, 149);
         fontImages[13] = Image.createImage(bytes, 1978, 147);
         fontImages[14] = Image.createImage(bytes, 2125, 151);
         fontImages[15] = Image.createImage(bytes, 2276, 157);
         fontImages[16] = Image.createImage(bytes, 2433, 153);
         fontImages[17] = Image.createImage(bytes, 2586, 150);
         fontImages[18] = Image.createImage(bytes, 2736, 150);
         fontImages[19] = Image.createImage(bytes, 2886, 154);
         fontImages[20] = Image.createImage(bytes, 3040, 152);
         fontImages[21] = Image.createImage(bytes, 3192, 153);
         fontImages[22] = Image.createImage(bytes, 3345, 148);
         fontImages[23] = Image.createImage(bytes, 3493, 150);
         fontImages[24] = Image.createImage(bytes, 3643, 155);
         fontImages[25] = Image.createImage(bytes, 3798, 149);
         fontImages[26] = Image.createImage(bytes, 3947, 140);
         fontImages[27] = Image.createImage(bytes, 4087, 129);
         fontImages[28] = Image.createImage(bytes, 4216, 135);
         fontImages[29] = Image.createImage(bytes, 4351, 149);
         fontImages[30] = Image.createImage(bytes, 4500, 151);
         System.gc();
      } catch (Exception e) {
         // A failure skips every sheet after the failing one, leaving those entries null.
         System.out.println("main images");
      }

      try {
         // Repainting starts straight away, so paint can run before the constructor returns.
         this.thread = new Thread(this);
         this.thread.start();
      } catch (Exception e) {
      }
   }

   /**
    * Draws one frame of the play field back to front: far tiles, the animated seabed, rear
    * scenery and decorations, then during play the bubbles, fish, bonus, bite effect, player and
    * critter, and last the foreground scenery and decorations over them. It also moves, spawns
    * and resolves collisions for those objects. Every call is therefore a game tick, including
    * calls that only paint into offGraphics.
    */
   private void drawScene(Graphics g) {
      // The full backdrop tile wipes the previous frame; anchor 20 is Graphics.TOP | LEFT, used
      // for every image here.
      g.drawImage(tileImages[4], 0, 0, 20);
      // Advances the seabed animation one frame per call, so its rate follows the frame delay.
      switch(this.bgFrame) {
      case 0:
         this.bgFrame = 1;
         break;
      case 1:
         this.bgFrame = 2;
         break;
      case 2:
         this.bgFrame = 3;
         break;
      case 3:
         this.bgFrame = 0;
      }

      // Left tiles are tested only against the left edge and right tiles only against the right
      // edge; the scroll limits in paint keep each pair from leaving on the other side. Tiles are
      // taken as 64 px wide. Example: bgX[0] = -64 gives -64 + 64 = 0, not drawn; after one
      // leftward scroll tick it is -62 and is drawn.
      if (this.bgX[0] + 64 > 0) {
         g.drawImage(mainSprites[4], this.bgX[0], this.baseY, 20);
      }

      if (this.bgX[1] + 64 > 0) {
         g.drawImage(mainSprites[4], this.bgX[1], this.baseY, 20);
      }

      if (this.bgX[2] < this.screenW) {
         g.drawImage(mainSprites[4], this.bgX[2], this.baseY, 20);
      }

      if (this.bgX[3] < this.screenW) {
         g.drawImage(mainSprites[4], this.bgX[3], this.baseY, 20);
      }

      // Same layout for the seabed, which moves twice as fast as the far tiles and uses the frame
      // chosen above.
      if (this.seabedX[0] + 64 > 0) {
         g.drawImage(mainSprites[this.bgFrame], this.seabedX[0], this.seabedY, 20);
      }

      if (this.seabedX[1] + 64 > 0) {
         g.drawImage(mainSprites[this.bgFrame], this.seabedX[1], this.seabedY, 20);
      }

      if (this.seabedX[2] < this.screenW) {
         g.drawImage(mainSprites[this.bgFrame], this.seabedX[2], this.seabedY, 20);
      }

      if (this.seabedX[3] < this.screenW) {
         g.drawImage(mainSprites[this.bgFrame], this.seabedX[3], this.seabedY, 20);
      }

      // Scenery and decorations are drawn only while some part of them overlaps the 0..screenW
      // span.
      if (this.scenery[4][1] + mainSprites[this.scenery[4][0]].getWidth() > 0 && this.scenery[4][1] < this.screenW) {
         g.drawImage(mainSprites[this.scenery[4][0]], this.scenery[4][1], this.scenery[4][2], 20);
      }

      if (this.scenery[5][1] + mainSprites[this.scenery[5][0]].getWidth() > 0 && this.scenery[5][1] < this.screenW) {
         g.drawImage(mainSprites[this.scenery[5][0]], this.scenery[5][1], this.scenery[5][2], 20);
      }

      if (this.scenery[6][1] + mainSprites[this.scenery[6][0]].getWidth() > 0 && this.scenery[6][1] < this.screenW) {
         g.drawImage(mainSprites[this.scenery[6][0]], this.scenery[6][1], this.scenery[6][2], 20);
      }

      if (this.scenery[3][1] + mainSprites[this.scenery[3][0]].getWidth() > 0 && this.scenery[3][1] < this.screenW) {
         g.drawImage(mainSprites[this.scenery[3][0]], this.scenery[3][1], this.scenery[3][2], 20);
      }

      // Decoration row 0 sits in the drift layer behind the play field.
      if (this.decorations[0][1] + itemImages[this.decorations[0][0]].getWidth() > 0 && this.decorations[0][1] < this.screenW) {
         g.drawImage(itemImages[this.decorations[0][0]], this.decorations[0][1], this.decorations[0][2], 20);
      }

      // Level 2 zeroes decoration rows 1 and 2 in loadLevel. This skip keeps itemImages[0] from
      // being drawn at 0,0 for them.
      if (this.loadedLevel != 2) {
         if (this.decorations[1][1] + itemImages[this.decorations[1][0]].getWidth() > 0 && this.decorations[1][1] < this.screenW) {
            g.drawImage(itemImages[this.decorations[1][0]], this.decorations[1][1], this.decorations[1][2], 20);
         }

         if (this.decorations[2][1] + itemImages[this.decorations[2][0]].getWidth() > 0 && this.decorations[2][1] < this.screenW) {
            g.drawImage(itemImages[this.decorations[2][0]], this.decorations[2][1], this.decorations[2][2], 20);
         }
      }

      // Moving objects exist only in play; titles and menus that call this get the scenery alone.
      if (this.gameState == 0) {
         // Bubbles go first, so fish and the player are drawn over them.
         this.updateBubble(g, 0);
         this.updateBubble(g, 1);
         this.updateBubble(g, 2);
         // Levels use 5, 6 and 8 fish slots. Level 1 has 3 from the right and 2 from the left,
         // level 2 adds slot 5 from the left, and level 3 has 5 from the right and 3 from the
         // left.
         switch(this.level) {
         case 1:
            this.updateFish(g, 0);
            this.updateFish(g, 1);
            this.updateFish(g, 2);
            this.updateFish(g, 3);
            this.updateFish(g, 4);
            break;
         case 2:
            this.updateFish(g, 0);
            this.updateFish(g, 1);
            this.updateFish(g, 2);
            this.updateFish(g, 3);
            this.updateFish(g, 4);
            this.updateFish(g, 5);
            break;
         case 3:
            this.updateFish(g, 0);
            this.updateFish(g, 1);
            this.updateFish(g, 2);
            this.updateFish(g, 3);
            this.updateFish(g, 4);
            this.updateFish(g, 5);
            this.updateFish(g, 6);
            this.updateFish(g, 7);
         }

         this.updateBonus(g);
         // The effect advances one frame per tick whether or not bloodOn lets it be drawn, and
         // ends after its third frame.
         if (this.effectActive) {
            if (this.bloodOn) {
               g.drawImage(itemImages[this.effectFrame], this.effectX, this.effectY, 20);
            }

            switch(this.effectFrame) {
            case 12:
               this.effectFrame = 13;
               break;
            case 13:
               this.effectFrame = 14;
               break;
            case 14:
               this.effectActive = false;
               break;
            case 21:
               this.effectFrame = 22;
               break;
            case 22:
               this.effectFrame = 23;
               break;
            case 23:
               this.effectActive = false;
            }
         }

         // The live sprite is skipped while dying; the dead picture is drawn further down, after
         // the sink step.
         if (!this.dying) {
            g.drawImage(playerImages[this.playerFrame], this.posX, this.posY, 20);
         } else {
            // Dead picture by size and facing: stages 1-2 share the small one, 3-4 the middle one
            // and 5 the large one, while other stages keep the previous value.
            switch(this.growStage) {
            case 1:
               if (this.facingRight) {
                  this.eatSprite = 15;
               } else {
                  this.eatSprite = 24;
               }
               break;
            case 2:
               if (this.facingRight) {
                  this.eatSprite = 15;
               } else {
                  this.eatSprite = 24;
               }
               break;
            case 3:
               if (this.facingRight) {
                  this.eatSprite = 16;
               } else {
                  this.eatSprite = 25;
               }
               break;
            case 4:
               if (this.facingRight) {
                  this.eatSprite = 16;
               } else {
                  this.eatSprite = 25;
               }
               break;
            case 5:
               if (this.facingRight) {
                  this.eatSprite = 17;
               } else {
                  this.eatSprite = 26;
               }
            }

            // The eaten player sinks; then a life is spent or the game ends.
            if (this.posY < this.screenH - 10) {
               // Sinks 3 px per tick until posY reaches screenH - 10, which is 118.
               this.posY += 3;
            } else if (this.lives > 0) {
               --this.lives;
               this.dying = false;
               this.entering = true;
               this.posX = this.homeX;
               // Re-enters just above the top edge with a 40-tick blink, during which fish cannot
               // kill the player.
               this.posY = -this.playerH;
               this.blinking = true;
               this.blinkTimer = 40;
            } else {
               // Game over leads to screen 8 behind a fade, and the saved progress is deleted so
               // Continue is no longer offered.
               this.gameState = 1;
               this.screen = 8;
               this.hasSave = false;
               if (this.score > this.bestScore) {
                  this.bestScore = this.score;
                  this.saveSettings();
               }

               try {
                  RecordStore.deleteRecordStore(this.intStoreName);
               } catch (Exception e) {
               }

               this.fadeActive = true;
            }

            g.drawImage(itemImages[this.eatSprite], this.posX, this.posY, 20);
         }

         // Every 20 ticks, a 1-in-20 roll starts the critter at the right edge; abs(nextInt() %
         // 20) == 1 matches the remainders 1 and -1. Its y is 128 - 48 minus 0-19, so 61-80.
         if (!this.critterActive) {
            if (this.critterTimer == 20) {
               this.critterTimer = 0;
               if (Math.abs(this.random.nextInt() % 20) == 1) {
                  this.critterActive = true;
                  this.critterY = this.screenH - 48 - Math.abs(this.random.nextInt() % 20);
                  this.critterX = this.screenW;
                  this.critterState = 0;
               }
            }

            ++this.critterTimer;
         } else {
            // Swims left at critterSpeed plus the world drift and leaves past x -10; there is no
            // hit test for it.
            this.critterX -= this.critterSpeed;
            this.critterX += this.currentDrift;
            if (this.critterX < -10) {
               this.critterActive = false;
            }

            // The four-state cycle shows frames 5, 4, 3, 4, so the swim animation runs back and
            // forth.
            switch(this.critterState) {
            case 0:
               this.critterFrame = 5;
               this.critterState = 1;
               break;
            case 1:
               this.critterFrame = 4;
               this.critterState = 2;
               break;
            case 2:
               this.critterFrame = 3;
               this.critterState = 3;
               break;
            case 3:
               this.critterFrame = 4;
               this.critterState = 0;
            }

            g.drawImage(itemImages[this.critterFrame], this.critterX, this.critterY, 20);
         }
      }

      // Front rows are drawn last, over the player and the fish.
      if (this.scenery[0][1] + mainSprites[this.scenery[0][0]].getWidth() > 0 && this.scenery[0][1] < this.screenW) {
         g.drawImage(mainSprites[this.scenery[0][0]], this.scenery[0][1], this.scenery[0][2], 20);
      }

      if (this.scenery[1][1] + mainSprites[this.scenery[1][0]].getWidth() > 0 && this.scenery[1][1] < this.screenW) {
         g.drawImage(mainSprites[this.scenery[1][0]], this.scenery[1][1], this.scenery[1][2], 20);
      }

      if (this.scenery[2][1] + mainSprites[this.scenery[2][0]].getWidth() > 0 && this.scenery[2][1] < this.screenW) {
         g.drawImage(mainSprites[this.scenery[2][0]], this.scenery[2][1], this.scenery[2][2], 20);
      }

      if (this.decorations[3][1] + itemImages[this.decorations[3][0]].getWidth() > 0 && this.decorations[3][1] < this.screenW) {
         g.drawImage(itemImages[this.decorations[3][0]], this.decorations[3][1], this.decorations[3][2], 20);
      }

      if (this.decorations[4][1] + itemImages[this.decorations[4][0]].getWidth() > 0 && this.decorations[4][1] < this.screenW) {
         g.drawImage(itemImages[this.decorations[4][0]], this.decorations[4][1], this.decorations[4][2], 20);
      }
   }

   /**
    * Spawns, moves, collects and expires the single pickup; called once per play tick after the
    * fish, so it draws over them.
    */
   private void updateBonus(Graphics g) {
      if (!this.bonusActive) {
         if (!this.dying && !this.blinking) {
            ++this.spawnTimer;
            // Every spawnInterval counted ticks, a 1-in-10 roll spawns one; abs(nextInt() % 10) is
            // 0 only for a remainder of 0.
            if (this.spawnTimer == this.spawnInterval) {
               this.spawnTimer = 0;
               if (Math.abs(this.random.nextInt() % 10) == 0) {
                  // With screenW 128 this is 20 + 0..87, so the pickup starts at x 20-107.
                  this.bonusX = 20 + Math.abs(this.random.nextInt() % (this.screenW - 40));
                  this.dropSpeed = 4;
                  this.bonusFrame = 0;
                  // Types index itemImages and mean 0 invulnerability, 1 extra life, 2 bonus
                  // points. Level 1 never drops type 0. An extra life is offered only at lives <=
                  // 1, so lives never climbs above its starting 3.
                  int coin = Math.abs(this.random.nextInt() % 2);
                  // Example: on level 2 with 1 life, coin 1 gives a shield and coin 0 an extra
                  // life; with 2 or 3 lives, coin 0 gives points.
                  switch(this.level) {
                  case 1:
                     if (coin == 1) {
                        this.bonusType = 2;
                     } else if (this.lives <= 1) {
                        this.bonusType = 1;
                     } else {
                        this.bonusType = 2;
                     }
                     break;
                  case 2:
                     if (coin == 1) {
                        this.bonusType = 0;
                     } else if (this.lives <= 1) {
                        this.bonusType = 1;
                     } else {
                        this.bonusType = 2;
                     }
                     break;
                  case 3:
                     if (coin == 1) {
                        this.bonusType = 0;
                     } else if (this.lives <= 1) {
                        this.bonusType = 1;
                     } else {
                        this.bonusType = 2;
                     }
                  }

                  // Size comes from the chosen picture, so the hit test matches what is drawn.
                  this.bonusWidth = itemImages[this.bonusType].getWidth();
                  this.bonusHeight = itemImages[this.bonusType].getHeight();
                  // Starts fully above the top edge.
                  this.bonusY = -this.bonusHeight;
                  this.bonusActive = true;
               }
            }
         }
         return;
      }

      // Hit test: horizontally, either pickup edge must lie strictly inside the player's span, and
      // vertically the top or bottom edge likewise. Example: a player at x 64 and 20 px wide with
      // a pickup at x 70 overlaps horizontally, since 70 lies inside 64..84.
      if ((this.bonusX > this.posX && this.bonusX < this.posX + this.playerW || this.bonusX + this.bonusWidth > this.posX && this.bonusX + this.bonusWidth < this.posX + this.playerW)
            && (this.bonusY > this.posY && this.bonusY < this.posY + this.playerH || this.bonusY + this.bonusHeight > this.posY && this.bonusY + this.bonusHeight < this.posY + this.playerH)) {
         this.bonusActive = false;
         // Collecting ends the pickup at once, though it is still drawn once more below this tick.
         switch(this.bonusType) {
         case 0:
            this.blinking = true;
            // Shield: reuses the blink, at 100 ticks instead of 40, during which fish cannot kill
            // the player.
            this.invulnerable = true;
            this.blinkTimer = 100;
            break;
         case 1:
            ++this.lives;
            break;
         case 2:
            // Points: sets the count-up target to 50 per level above the current score, replacing
            // any pending target. Example: on level 3 with score 210, the target becomes 360.
            this.scoreTarget = this.score + 50 * this.level;
         }
      }

      // Landing: past y 112 the pickup stops and bonusFrame counts from 0, so it lies about 11
      // ticks before vanishing.
      if (this.bonusY > this.screenH - 16) {
         this.dropSpeed = 0;
         if (this.bonusFrame == 10) {
            this.bonusActive = false;
         }

         ++this.bonusFrame;
      }

      // Keeps moving with the world scroll even after landing.
      this.bonusY += this.dropSpeed;
      this.bonusX += this.currentDrift;
      g.drawImage(itemImages[this.bonusType], this.bonusX, this.bonusY, 20);
   }

   /**
    * Spawns, lifts and draws one bubble slot; three slots are updated each play tick.
    */
   private void updateBubble(Graphics graphics, int i) {
      if (!this.bubbleActive[i]) {
         // A 1-in-15 chance per tick starts the bubble at the floor, y 112, at a random x of
         // 0-127, with its age reset.
         if (Math.abs(this.random.nextInt() % 15) == 1) {
            this.bubbleActive[i] = true;
            this.bubbleYs[i] = this.screenH - 16;
            this.bubbleXs[i] = Math.abs(this.random.nextInt() % this.screenW);
            this.bubbleDrift[i] = Math.abs(this.random.nextInt() % 3);
            this.bubbleAge[i] = 0;
            this.bubbleSprite[i] = 7;
         }
         return;
      }

      // A rightward drift becomes 0-2 px leftward on the next tick, and anything else becomes 0-2
      // px rightward, so bubbles wobble as they rise.
      if (this.bubbleDrift[i] > 0) {
         this.bubbleDrift[i] = Math.abs(this.random.nextInt() % 3);
         this.bubbleDrift[i] = -this.bubbleDrift[i];
      } else {
         this.bubbleDrift[i] = Math.abs(this.random.nextInt() % 3);
      }

      this.bubbleYs[i] -= this.bubbleSpeed;
      this.bubbleXs[i] += this.bubbleDrift[i];
      this.bubbleXs[i] += this.currentDrift;
      // Freed once above y -10, but still drawn this tick.
      if (this.bubbleYs[i] < -10) {
         this.bubbleActive[i] = false;
      }

      // Sprite 7 for ages 0-9, 8 from 10, 9 from 12 and 10 from 14; the age stops at 15, so the
      // last stage holds.
      if (this.bubbleAge[i] < 15) {
         switch(this.bubbleAge[i]) {
         case 10:
            this.bubbleSprite[i] = 8;
            break;
         case 12:
            this.bubbleSprite[i] = 9;
            break;
         case 14:
            this.bubbleSprite[i] = 10;
         }

         ++this.bubbleAge[i];
      }

      graphics.drawImage(itemImages[this.bubbleSprite[i]], this.bubbleXs[i], this.bubbleYs[i], 20);
   }

   // Tiled screen transition: grows to cover the screen, then shrinks away again.
   private void drawFade(Graphics graphics) {
      // x and y are the top-left corner of each 16-px cell.
      int x = 0;
      int y = 0;

      // The outer loop steps x and the inner loop steps y, so row and col actually name columns
      // and rows; the grid is square, so the result is the same.
      for(int row = 0; row < this.gridRows; ++row) {
         for(int col = 0; col < this.gridCols; ++col) {
            // Steps 0-3 draw tileImages 0-3 with the inset shrinking from 6 to 0 px, so the tiles
            // grow towards full cells.
            switch(this.fadeStep) {
            case 0:
               graphics.drawImage(tileImages[0], x + this.offsetA, y + this.offsetA, 20);
               break;
            case 1:
               graphics.drawImage(tileImages[1], x + this.offsetB, y + this.offsetB, 20);
               break;
            case 2:
               graphics.drawImage(tileImages[2], x + this.offsetC, y + this.offsetC, 20);
               break;
            case 3:
               graphics.drawImage(tileImages[3], x + this.offsetD, y + this.offsetD, 20);
            }

            y += 16;
         }

         x += 16;
         y = 0;
      }

      // With one call per frame, the steps go 0, 1, 2, 3, 3, 2, 1, 0 over eight calls.
      // screenCovered is set on the fourth call, and on the eighth fadeActive clears and fadeIn
      // resets for the next fade.
      if (this.fadeIn) {
         if (this.fadeStep < 3) {
            ++this.fadeStep;
         } else {
            this.fadeIn = false;
            this.screenCovered = true;
         }
         return;
      }

      // Shrinking phase: callers keep drawing their new content under the tiles, since
      // screenCovered stays set until fadeActive clears.
      if (this.fadeStep > 0) {
         --this.fadeStep;
         return;
      }

      this.fadeActive = false;
      this.fadeIn = true;
   }

   /**
    * Runs one fish slot for a tick: spawns it when the slot is free, otherwise swims it and
    * resolves any meeting with the player, or sinks it once eaten. Eating and death, with their
    * score and bite effect, are both decided here.
    */
   private void updateFish(Graphics graphics, int i) {
      if (!this.fishActive[i]) {
         // Picks a size rank; the absolute value of a remainder by 5 is spread evenly over 0-4.
         int roll = Math.abs(this.random.nextInt() % 5);
         this.fishSpecial[i] = false;
         this.fishTurned[i] = false;
         // Picks larger than the player can eat are redrawn from 0-2, up to three times in a row;
         // the fourth such pick stands and the shared counter resets. Example: at growStage 1,
         // every pick above 0 is redrawn.
         if (roll > this.growStage - 1) {
            if (this.fishRerolls < 3) {
               roll = Math.abs(this.random.nextInt() % 3);
               ++this.fishRerolls;
            } else {
               this.fishRerolls = 0;
            }
         }

         // On level 3, slots 3-6 redraw the largest size once, from 0-3.
         if (this.level == 3 && roll == 4 && i > 2 && i < 7) {
            roll = Math.abs(this.random.nextInt() % 4);
         }

         // Right-side fish use the even fishImages entries and left-side fish the odd ones.
         // fishSprite is the itemImages picture shown after the fish has been eaten.
         if (this.fishFromRight[i]) {
            switch(roll) {
            case 0:
               this.fishType[i] = 0;
               this.fishSize[i] = 0;
               this.fishSprite[i] = 24;
               // A second 0-4 draw marks one in five of the smallest fish as special; it
               // overwrites roll, which the speed choice below reads.
               if ((roll = Math.abs(this.random.nextInt() % 5)) == 0) {
                  this.fishSpecial[i] = true;
               }
               break;
            case 1:
               this.fishType[i] = 2;
               this.fishSize[i] = 1;
               this.fishSprite[i] = 24;
               break;
            case 2:
               this.fishType[i] = 4;
               this.fishSize[i] = 2;
               this.fishSprite[i] = 25;
               break;
            case 3:
               this.fishType[i] = 6;
               this.fishSize[i] = 4;
               this.fishSprite[i] = 25;
               break;
            case 4:
               this.fishType[i] = 8;
               this.fishSize[i] = 6;
               this.fishSprite[i] = 26;
            }
         } else {
            switch(roll) {
            case 0:
               this.fishType[i] = 1;
               this.fishSize[i] = 0;
               this.fishSprite[i] = 15;
               if ((roll = Math.abs(this.random.nextInt() % 5)) == 0) {
                  this.fishSpecial[i] = true;
               }
               break;
            case 1:
               this.fishType[i] = 3;
               this.fishSize[i] = 1;
               this.fishSprite[i] = 15;
               break;
            case 2:
               this.fishType[i] = 5;
               this.fishSize[i] = 2;
               this.fishSprite[i] = 16;
               break;
            case 3:
               this.fishType[i] = 7;
               this.fishSize[i] = 4;
               this.fishSprite[i] = 16;
               break;
            case 4:
               this.fishType[i] = 9;
               this.fishSize[i] = 6;
               this.fishSprite[i] = 17;
            }
         }

         // Hit-box size from the chosen picture.
         this.fishWidth[i] = fishImages[this.fishType[i]].getWidth();
         this.fishHeight[i] = fishImages[this.fishType[i]].getHeight();
         // roll below 4 gives a speed of 2-4, otherwise 2-3; after a smallest-fish pick, roll
         // holds the special draw instead of the size. Example: a roll-3 pick gets 2-4, and a
         // roll-4 pick gets 2-3.
         if (roll < 4) {
            this.fishSpeed[i] = Math.abs(this.random.nextInt() % 3) + 2;
         } else {
            this.fishSpeed[i] = Math.abs(this.random.nextInt() % 2) + 2;
         }

         // Right-side fish start 0-39 px past the right edge, at x 128-167; left-side fish start
         // the same distance plus their width before x 0, so they begin fully hidden.
         if (this.fishFromRight[i]) {
            this.fishXs[i] = Math.abs(this.random.nextInt() % 40) + this.screenW;
            this.fishVelocity[i] = -this.fishSpeed[i];
         } else {
            this.fishXs[i] = 0 - (Math.abs(this.random.nextInt() % 40) + this.fishWidth[i]);
            this.fishVelocity[i] = this.fishSpeed[i];
         }

         // y is 2-109, from a remainder by screenH - 20 = 108 plus 2; the sinking target is 123
         // minus 0-15, so 108-123.
         this.fishYs[i] = Math.abs(this.random.nextInt() % (this.screenH - 20)) + 2;
         this.fishTargetY[i] = this.screenH - 5 - Math.abs(this.random.nextInt() % 16);
         this.fishEaten[i] = false;
         this.fishLife[i] = 10;
         this.fishActive[i] = true;
         // Spawning takes the whole call, so the new fish is first moved and drawn on the next
         // tick.
         return;
      }

      if (!this.fishEaten[i]) {
         // Own velocity plus the world drift.
         this.fishXs[i] += this.fishVelocity[i];
         this.fishXs[i] += this.currentDrift;
         // Same edge-inside test as the pickup, except that vertical edges also count when equal.
         if ((this.fishXs[i] > this.posX && this.fishXs[i] < this.posX + this.playerW || this.fishXs[i] + this.fishWidth[i] > this.posX && this.fishXs[i] + this.fishWidth[i] < this.posX + this.playerW)
               && (this.fishYs[i] >= this.posY && this.fishYs[i] <= this.posY + this.playerH || this.fishYs[i] + this.fishHeight[i] >= this.posY && this.fishYs[i] + this.fishHeight[i] <= this.posY + this.playerH)) {
            // Eating needs a player stage above the fish's size and a player neither dying nor
            // dropping in; otherwise the else branch decides whether the fish kills.
            if (this.growStage > this.fishSize[i] && !this.dying && !this.entering) {
               // Stages 1-2 eat from any side. Larger players eat only a fish met head-on, meaning
               // facing right against a right-side fish or facing left against a left-side one, or
               // a fish slower than dashPower. Example: at stage 3, facing left, a right-side fish
               // of speed 3 is eaten from behind at dashPower 4.
               if (this.growStage < 3 || this.facingRight && this.fishFromRight[i] || !this.facingRight && !this.fishFromRight[i] || this.fishSpeed[i] < this.dashPower) {
                  ++this.eatCount;
                  this.fishEaten[i] = true;
                  // Reward: fishSize plus 10 per level above the current score, replacing any
                  // pending target. Example: a size-4 fish on level 2 gives 24.
                  this.scoreTarget = this.score + (this.fishSize[i] + this.level * 10);
                  // Only one bite effect runs at a time; it starts at the player's mouth, just
                  // right of the sprite or 12 px left of it.
                  if (!this.effectActive) {
                     this.effectActive = true;
                     this.effectY = this.posY;
                     if (this.facingRight) {
                        this.effectX = this.posX + this.playerW;
                        this.effectFrame = 12;
                     } else {
                        this.effectX = this.posX - 12;
                        this.effectFrame = 21;
                     }
                  }
               }
            } else if (!this.dying && !this.blinking && (this.facingRight && this.fishFromRight[i] || !this.facingRight && !this.fishFromRight[i] || this.fishSpeed[i] > this.dashPower)) {
               this.dying = true;
               // Death cuts input and every move and scroll value, so paint freezes the world
               // while the player sinks.
               this.inputEnabled = false;
               this.dashPower = 0;
               this.moveY = 0;
               this.moveX = 0;
               this.nearScroll = 0;
               this.scrollX = 0;
               this.currentDrift = 0;
               this.moveRight = false;
               this.moveLeft = false;
               this.moveDown = false;
               this.moveUp = false;
               if (this.vibrationOn) {
                  try {
                     Vibration.start(25, 1);
                  } catch (Exception e) {
                  }
               }

               // The bite effect starts at the fish's front, on the side facing the player.
               if (!this.effectActive) {
                  this.effectY = this.fishYs[i];
                  if (!this.fishFromRight[i]) {
                     this.effectX = this.fishXs[i] + this.fishWidth[i];
                     this.effectFrame = 12;
                  } else {
                     this.effectX = this.fishXs[i] - 12;
                     this.effectFrame = 21;
                  }

                  this.effectActive = true;
               }
            }
         }

         // A special small fish turns around and flees once it has passed the player.
         if (this.fishSpecial[i]) {
            if (this.fishFromRight[i]) {
               // It turns only once (fishTurned). This happens when its x is within 10 px past the
               // player's right edge and at least 30 px from the right screen edge. It then swims
               // back right at 4 px per tick with a left-side image and leaves through the right
               // edge.
               if (this.fishXs[i] > this.posX + this.playerW && this.fishXs[i] < this.posX + this.playerW + 10 && this.fishXs[i] < this.screenW - 30 && !this.fishTurned[i]) {
                  this.fishType[i] = 1;
                  this.fishSize[i] = 0;
                  this.fishSprite[i] = 15;
                  this.fishTurned[i] = true;
                  this.fishVelocity[i] = 4;
               }

               if (this.fishTurned[i] && this.fishXs[i] > this.screenW) {
                  this.fishActive[i] = false;
               }
            } else {
               // Left-side mirror: the fish turns when its right edge is within 10 px left of the
               // player and its x is over 30, then swims left at 4 px per tick with a right-side
               // image. fishFromRight keeps its spawn value, so later eat and death tests still
               // treat it as coming from the left.
               if (this.fishXs[i] + this.fishWidth[i] < this.posX && this.fishXs[i] + this.fishWidth[i] > this.posX - 10 && this.fishXs[i] > 30 && !this.fishTurned[i]) {
                  this.fishType[i] = 0;
                  this.fishSize[i] = 0;
                  this.fishSprite[i] = 24;
                  this.fishTurned[i] = true;
                  this.fishVelocity[i] = -4;
               }

               // Freed once it is fully past the left edge.
               if (this.fishTurned[i] && this.fishXs[i] < -this.fishWidth[i]) {
                  this.fishActive[i] = false;
               }
            }
         } else if (this.fishFromRight[i]) {
            if (this.fishXs[i] < -this.fishWidth[i]) {
               this.fishActive[i] = false;
            }
         } else if (this.fishXs[i] > this.screenW) {
            this.fishActive[i] = false;
         }

         // Drawn even on the tick the slot frees.
         graphics.drawImage(fishImages[this.fishType[i]], this.fishXs[i], this.fishYs[i], 20);
         return;
      }

      // An eaten fish sinks 3 px per tick to its floor target, then counts fishLife down from 10
      // past 0, so it lies there 11 ticks before the slot frees.
      if (this.fishYs[i] < this.fishTargetY[i]) {
         this.fishYs[i] += 3;
      } else {
         --this.fishLife[i];
         if (this.fishLife[i] < 0) {
            this.fishActive[i] = false;
         }
      }

      // Still moves with the world scroll while sinking or lying.
      this.fishXs[i] += this.currentDrift;
      graphics.drawImage(itemImages[this.fishSprite[i]], this.fishXs[i], this.fishYs[i], 20);
   }

   /**
    * Called by the platform when the canvas is hidden. During play it saves the same way as the
    * pause key, then leaves play; screen still holds 0 from the level title, so the main menu
    * returns with Continue. Unlike the pause key, it does not redraw the backdrop buffer.
    */
   public final void hideNotify() {
      if (this.gameState == 0) {
         this.hasSave = true;
         if (this.score > this.bestScore) {
            this.bestScore = this.score;
            this.saveSettings();
         }

         // Progress is written only while level exceeds savedLevel, and only loadGame and New game
         // set savedLevel.
         if (this.level > this.savedLevel) {
            this.savedGame[0] = this.level;
            this.savedGame[1] = this.score;
            this.saveGame(this.savedGame);
         }

         this.gameState = 1;
      }
   }

   /**
    * Only updates state that the next paint tick reads; the pause backdrop is its one drawing. In
    * play it sets direction flags and turns the player sprite, and on screens it moves cursors,
    * toggles options and switches screens.
    */
   public final void keyPressed(int keyCode) {
      // Movement accepts the game actions UP, LEFT, RIGHT and DOWN and also the number keys 2, 4, 6
      // and 8 by key code.
      this.gameAction = this.getGameAction(keyCode);
      switch(this.gameState) {
      case 0:
         if (this.inputEnabled) {
            // Compares the game action with the number-key constant as well as the raw key code.
            if (this.gameAction == RIGHT || this.gameAction == KEY_NUM6 || keyCode == KEY_NUM6) {
               // Turning right moves a left-facing frame to the right-facing one of the same group
               // and blink phase, which is +2; the last stage maps 24 to 25. Frames already facing
               // right stay as they are.
               switch(this.playerFrame) {
               case 0:
                  this.playerFrame = 2;
                  break;
               case 1:
                  this.playerFrame = 3;
                  break;
               case 4:
                  this.playerFrame = 6;
                  break;
               case 5:
                  this.playerFrame = 7;
                  break;
               case 8:
                  this.playerFrame = 10;
                  break;
               case 9:
                  this.playerFrame = 11;
                  break;
               case 12:
                  this.playerFrame = 14;
                  break;
               case 13:
                  this.playerFrame = 15;
                  break;
               case 16:
                  this.playerFrame = 18;
                  break;
               case 17:
                  this.playerFrame = 19;
                  break;
               case 20:
                  this.playerFrame = 22;
                  break;
               case 21:
                  this.playerFrame = 23;
                  break;
               case 24:
                  this.playerFrame = 25;
               }

               // The new facing decides, from the next tick, which fish count as met head-on.
               this.moveRight = true;
               this.facingRight = true;
            }

            // Mirror mapping: -2 within the group, and 25 to 24.
            if (this.gameAction == LEFT || this.gameAction == KEY_NUM4 || keyCode == KEY_NUM4) {
               switch(this.playerFrame) {
               case 2:
                  this.playerFrame = 0;
                  break;
               case 3:
                  this.playerFrame = 1;
                  break;
               case 6:
                  this.playerFrame = 4;
                  break;
               case 7:
                  this.playerFrame = 5;
                  break;
               case 10:
                  this.playerFrame = 8;
                  break;
               case 11:
                  this.playerFrame = 9;
                  break;
               case 14:
                  this.playerFrame = 12;
                  break;
               case 15:
                  this.playerFrame = 13;
                  break;
               case 18:
                  this.playerFrame = 16;
                  break;
               case 19:
                  this.playerFrame = 17;
                  break;
               case 22:
                  this.playerFrame = 20;
                  break;
               case 23:
                  this.playerFrame = 21;
                  break;
               case 25:
                  this.playerFrame = 24;
               }

               this.moveLeft = true;
               this.facingRight = false;
            }

            // Up and down only set flags; paint applies them and stops at the screen edges.
            if (this.gameAction == UP || this.gameAction == KEY_NUM2 || keyCode == KEY_NUM2) {
               this.moveUp = true;
            }

            if (this.gameAction == DOWN || this.gameAction == KEY_NUM8 || keyCode == KEY_NUM8) {
               this.moveDown = true;
            }
         }

         // Only '#' or code -7 pauses; for every other key the break leaves keyPressed here.
         if (keyCode != KEY_POUND && keyCode != -7) {
            break;
         }

         // Pause: mark a game to continue and paint the current scene into offGraphics for the
         // menu backdrop. The drawScene call also advances the game by one tick.
         if (this.gameState == 0) {
            // Pausing marks a game to resume, so the menu enables Continue.
            this.hasSave = true;
            if (this.score > this.bestScore) {
               this.bestScore = this.score;
               this.saveSettings();
            }

            if (this.level > this.savedLevel) {
               this.savedGame[0] = this.level;
               this.savedGame[1] = this.score;
               this.saveGame(this.savedGame);
            }

            this.drawScene(this.offGraphics);
            // screen still holds 0 from the level title, so the main menu shows next.
            this.gameState = 1;
         }
         return;
      case 1:
         // Screens 0, 1 and 8-11 handle their own keys, screens 2-4 react only to the shared back
         // check at the end, and screens 5 and 7 ignore keys.
         switch(this.screen) {
         case 0:
            // The first answer sets music and sound together and is not stored until a later
            // saveSettings call; the break also keeps # from quitting here.
            if (this.soundPrompt) {
               if (keyCode == KEY_STAR || keyCode == -6) {
                  this.musicOn = true;
                  this.sfxOn = true;
                  this.soundPrompt = false;
               }

               if (keyCode == KEY_POUND || keyCode == -7) {
                  this.musicOn = false;
                  this.sfxOn = false;
                  this.soundPrompt = false;
               }
               break;
            }

            // Up and down move the cursor 12 px per row within rows 0-6. The Continue row can be
            // selected without a save, but selecting it then does nothing.
            if (keyCode == KEY_NUM2 || keyCode == -1) {
               if (this.menuRow > 0) {
                  this.menuCursorY -= 12;
                  --this.menuRow;
               }
            } else if (keyCode == KEY_NUM8 || keyCode == -2) {
               if (this.menuRow < 6) {
                  this.menuCursorY += 12;
                  ++this.menuRow;
               }
            } else if (keyCode == KEY_NUM5 || keyCode == KEY_STAR || keyCode == -6 || keyCode == -5) {
               switch(this.menuRow) {
               // New game clears progress and goes to the level 1 title, which loads the level and
               // fades into play.
               case 0:
                  this.screen = 5;
                  this.levelTitleShown = false;
                  this.levelReady = false;
                  this.hasSave = false;
                  this.gameStarted = true;
                  this.eatCount = 0;
                  this.levelFrame = 0;
                  this.level = 1;
                  this.savedLevel = 1;
                  this.score = 0;

                  // The store is closed after every read and write, so closing it again throws;
                  // the delete must not depend on that close.
                  try {
                     this.intStore.closeRecordStore();
                  } catch (Exception e) {
                  }

                  try {
                     RecordStore.deleteRecordStore(this.intStoreName);
                  } catch (Exception e) {
                  }

                  // The fresh savedGame holds level 1 and score 0 until a save replaces it.
                  this.savedGame[0] = this.level;
                  this.savedGame[1] = this.score;
                  if (this.music != null) {
                     try {
                        this.music.stop();
                     } catch (Exception e) {
                     }
                  }
                  break;
               case 1:
                  // Continue: with no game yet this session, it reloads the saved level and score
                  // through the title screen; with a game in progress, it resumes play directly
                  // and keeps all state.
                  if (this.hasSave) {
                     if (!this.gameStarted) {
                        this.level = this.savedGame[0];
                        this.score = this.savedGame[1];
                        this.levelReady = false;
                        this.screen = 5;
                        this.levelTitleShown = false;
                     } else {
                        this.gameState = 0;
                     }

                     this.gameStarted = true;
                     if (this.music != null) {
                        try {
                           this.music.stop();
                        } catch (Exception e) {
                        }
                     }
                  }
                  break;
               // Rows 2-6 open options, best score (11), controls (2), help (3) and about (4).
               case 2:
                  this.screen = 1;
                  break;
               case 3:
                  this.screen = 11;
                  break;
               case 4:
                  this.screen = 2;
                  break;
               case 5:
                  this.screen = 3;
                  break;
               case 6:
                  this.screen = 4;
               }
            }

            // # or code -7 quits from the menu, after stopping music and storing a new best score.
            if (keyCode == KEY_POUND || keyCode == -7) {
               if (this.music != null) {
                  try {
                     this.music.stop();
                  } catch (Exception e) {
                  }
               }

               if (this.score > this.bestScore) {
                  this.bestScore = this.score;
                  this.saveSettings();
               }

               midlet.quit();
            }
            break;
         case 1:
            // Options rows 0-3 are music, sound, vibration and blood, 12 px apart.
            if (keyCode == KEY_NUM2 || keyCode == -1) {
               if (this.optionRow > 0) {
                  this.optionCursorY -= 12;
                  --this.optionRow;
               }
            } else if ((keyCode == KEY_NUM8 || keyCode == -2) && this.optionRow < 3) {
               this.optionCursorY += 12;
               ++this.optionRow;
            }

            if (keyCode == KEY_NUM5 || keyCode == KEY_STAR || keyCode == -6 || keyCode == -5) {
               switch(this.optionRow) {
               case 0:
                  // Turning music off stops the clip; turning it on asks the menu to start it on
                  // its next paint.
                  if (this.musicOn) {
                     this.musicOn = false;
                     if (this.music != null) {
                        try {
                           this.music.stop();
                        } catch (Exception e) {
                        }
                     }
                  } else {
                     this.musicOn = true;
                     this.musicPending = true;
                  }
                  break;
               case 1:
                  if (this.sfxOn) {
                     this.sfxOn = false;
                  } else {
                     // Turning sound on lets the next result screen play its jingle again.
                     this.sfxOn = true;
                     this.jinglePlayed = false;
                  }
                  break;
               case 2:
                  if (this.vibrationOn) {
                     this.vibrationOn = false;
                  } else {
                     this.vibrationOn = true;
                  }
                  break;
               case 3:
                  if (this.bloodOn) {
                     this.bloodOn = false;
                  } else {
                     this.bloodOn = true;
                  }
               }

               // Every toggle rewrites the whole settings store, including the best score.
               this.saveSettings();
            }
            break;
         case 8:
            // Game over: # returns to the menu with the cursor on New game.
            if (keyCode == KEY_POUND || keyCode == -7) {
               this.screen = 0;
               this.menuRow = 0;
               this.menuCursorY = 22;
               this.hasSave = false;
            }
            break;
         case 9:
            if (keyCode == KEY_POUND || keyCode == -7) {
               // Second press: go to the next level's title; the menu cursor is reset here for
               // later.
               if (this.showingPrize) {
                  this.menuRow = 0;
                  this.menuCursorY = 22;
                  this.screen = 5;
                  this.levelTitleShown = false;
                  this.levelReady = false;
                  this.eatCount = 0;
                  this.levelFrame = 0;
               } else {
                  // The first press advances the level once, loads the prize picture for the level
                  // just finished, and starts a fade that reveals it.
                  if (!this.levelAdvanced) {
                     this.levelAdvanced = true;
                     switch(this.level) {
                     case 1:
                        try {
                           uiImages[4] = Image.createImage("/1.png");
                        } catch (Exception e) {
                        }

                        this.level = 2;
                        break;
                     case 2:
                        try {
                           uiImages[4] = Image.createImage("/2.png");
                        } catch (Exception e) {
                        }

                        this.level = 3;
                     }
                  }

                  // A picture loaded from a file is immutable, so loadLevel must make a new buffer
                  // before drawing the next level.
                  this.rebuildImage = true;
                  this.fadeActive = true;
                  this.showingPrize = true;
               }
            }
            break;
         case 10:
            // Win screen: the first press starts the picture slideshow, and the second rebuilds
            // level 1 as the menu backdrop and returns to the menu.
            if (keyCode == KEY_POUND || keyCode == -7) {
               if (this.showingPrize) {
                  // The slideshow sets rebuildImage, so loadLevel(1) also replaces the last
                  // picture with a new buffer.
                  this.loadLevel(1);
                  this.screen = 0;
                  this.menuRow = 0;
                  this.menuCursorY = 22;
                  this.hasSave = false;
                  this.fadeActive = true;
               } else {
                  this.firstSlide = true;
                  this.slideBusy = false;
                  this.slideIndex = 0;
                  this.fadeActive = true;
                  this.showingPrize = true;

                  try {
                     // Loaded here so the fade has the first picture to reveal; the slideshow then
                     // loads it again after freeing uiImages[4].
                     uiImages[4] = Image.createImage("/4.png");
                  } catch (Exception e) {
                  }
               }
            }
            break;
         case 11:
            // Best score: # returns to the menu.
            if (keyCode == KEY_POUND || keyCode == -7) {
               this.screen = 0;
               this.menuRow = 0;
               this.menuCursorY = 22;
            }
         }

         // Back from options, controls, help and about returns to the menu with the cursor on New
         // game.
         if (this.screen > 0 && this.screen < 5 && (keyCode == KEY_POUND || keyCode == -7)) {
            this.screen = 0;
            this.menuRow = 0;
            this.menuCursorY = 22;
         }
      }
   }

   /**
    * Releasing any key stops all movement and scrolling and restarts the speed ramp, even while
    * another direction key is still held.
    */
   public final void keyReleased(int keyCode) {
      this.moveX = 0;
      this.moveY = 0;
      this.nearScroll = 0;
      this.currentDrift = 0;
      this.scrollX = 0;
      this.dashPower = 0;
      this.speedMaxed = false;
      this.moveRight = false;
      this.moveLeft = false;
      this.moveUp = false;
      this.moveDown = false;
   }

   /**
    * Each call both advances and draws the current state; paint runs on the repaint requests from
    * run, so game speed follows frameDelay.
    */
   public final synchronized void paint(Graphics g) {
      switch(this.gameState) {
      // Play tick: movement, growth, scrolling, blinking and the entry drop, then drawScene, the
      // level-end check and the score and lives display.
      case 0: {
         if (!this.dying) {
            // dashPower ramps by 1 per tick up to 4 while any direction is held, and one tick
            // later speedMaxed stops the ramp; all four directions share it.
            if (this.moveRight) {
               if (!this.speedMaxed) {
                  if (this.dashPower < 4) {
                     ++this.dashPower;
                  } else {
                     this.speedMaxed = true;
                  }
               }

               // Scrolls the world while the rightmost seabed tile still reaches past the right
               // edge. From its start x of 128 it takes 16 ticks at 4 px to reach 64, and there
               // the view is at its right end.
               if (this.seabedX[3] + 64 > this.screenW) {
                  this.nearScroll = -4;
                  this.currentDrift = -3;
                  this.scrollX = -2;
                  // This zero is replaced below by dashPower unless the player is at the right
                  // edge, so the player and the world move together.
                  this.moveX = 0;
               } else {
                  this.nearScroll = 0;
                  this.currentDrift = 0;
                  this.scrollX = 0;
               }

               // At the edge the player stops and the speed ramp restarts.
               if (this.posX + this.playerW < this.screenW) {
                  this.moveX = this.dashPower;
               } else {
                  this.moveX = 0;
                  this.dashPower = 0;
                  this.speedMaxed = false;
               }
            }

            if (this.moveLeft) {
               if (!this.speedMaxed) {
                  if (this.dashPower < 4) {
                     ++this.dashPower;
                  } else {
                     this.speedMaxed = true;
                  }
               }

               // Mirror of the right case: scrolls while the leftmost seabed tile is still left of
               // 0, so the view can pan 64 px either way from the level start.
               if (this.seabedX[0] < 0) {
                  this.nearScroll = 4;
                  this.currentDrift = 3;
                  this.scrollX = 2;
                  this.moveX = 0;
               } else {
                  this.nearScroll = 0;
                  this.currentDrift = 0;
                  this.scrollX = 0;
               }

               if (this.posX > 0) {
                  this.moveX = -this.dashPower;
               } else {
                  this.moveX = 0;
                  this.dashPower = 0;
                  this.speedMaxed = false;
               }
            }

            if (this.moveUp) {
               if (!this.speedMaxed) {
                  if (this.dashPower < 4) {
                     ++this.dashPower;
                  } else {
                     this.speedMaxed = true;
                  }
               }

               // Up stops at the top edge and down at the bottom edge, each restarting the ramp.
               if (this.posY > 0) {
                  this.moveY = -this.dashPower;
               } else {
                  this.moveY = 0;
                  this.dashPower = 0;
                  this.speedMaxed = false;
               }
            }

            if (this.moveDown) {
               if (!this.speedMaxed) {
                  if (this.dashPower < 4) {
                     ++this.dashPower;
                  } else {
                     this.speedMaxed = true;
                  }
               }

               if (this.posY + this.playerH < this.screenH) {
                  this.moveY = this.dashPower;
               } else {
                  this.moveY = 0;
                  this.dashPower = 0;
                  this.speedMaxed = false;
               }
            }

            // Enough fish eaten: the player grows to the next size.
            if (this.eatCount > this.eatsNeeded) {
               this.eatCount = 0;
               // Example for level 1, where eatsNeeded starts at 4: growing takes 5 eats, then 6,
               // 8, 11, 15 and 20, because each growth raises the threshold by the stage number
               // and the count restarts.
               switch(this.growStage) {
               case 1:
                  ++this.eatsNeeded;
                  // Frame +4 moves to the next size group while keeping facing and blink phase.
                  switch(this.playerFrame) {
                  case 0:
                     this.playerFrame = 4;
                     break;
                  case 1:
                     this.playerFrame = 5;
                     break;
                  case 2:
                     this.playerFrame = 6;
                     break;
                  case 3:
                     this.playerFrame = 7;
                  }
                  break;
               case 2:
                  this.eatsNeeded += 2;
                  switch(this.playerFrame) {
                  case 4:
                     this.playerFrame = 8;
                     break;
                  case 5:
                     this.playerFrame = 9;
                     break;
                  case 6:
                     this.playerFrame = 10;
                     break;
                  case 7:
                     this.playerFrame = 11;
                  }
                  break;
               case 3:
                  this.eatsNeeded += 3;
                  switch(this.playerFrame) {
                  case 8:
                     this.playerFrame = 12;
                     break;
                  case 9:
                     this.playerFrame = 13;
                     break;
                  case 10:
                     this.playerFrame = 14;
                     break;
                  case 11:
                     this.playerFrame = 15;
                  }
                  break;
               case 4:
                  this.eatsNeeded += 4;
                  switch(this.playerFrame) {
                  case 12:
                     this.playerFrame = 16;
                     break;
                  case 13:
                     this.playerFrame = 17;
                     break;
                  case 14:
                     this.playerFrame = 18;
                     break;
                  case 15:
                     this.playerFrame = 19;
                  }
                  break;
               case 5:
                  this.eatsNeeded += 5;
                  switch(this.playerFrame) {
                  case 16:
                     this.playerFrame = 20;
                     break;
                  case 17:
                     this.playerFrame = 21;
                     break;
                  case 18:
                     this.playerFrame = 22;
                     break;
                  case 19:
                     this.playerFrame = 23;
                  }
                  break;
               case 6:
                  // The last stage has one frame per facing, so both blink frames map to it and
                  // finalStage stops the blinking swaps.
                  this.finalStage = true;
                  switch(this.playerFrame) {
                  case 20:
                     this.playerFrame = 24;
                     break;
                  case 21:
                     this.playerFrame = 24;
                     break;
                  case 22:
                     this.playerFrame = 25;
                     break;
                  case 23:
                     this.playerFrame = 25;
                  }
               }

               // The hit box follows the new picture.
               this.playerW = playerImages[this.playerFrame].getWidth();
               this.playerH = playerImages[this.playerFrame].getHeight();
               // Reaching 7 starts the level-end check below.
               ++this.growStage;
            }
         }

         // Parallax: the seabed and the foreground layer move 4 px per tick. Scenery row 3 and
         // decorations 0-2 move with the 3 px drift that fish, bubbles and pickups also share. The
         // far tiles and scenery rows 4-6 move 2 px.
         this.scenery[0][1] += this.nearScroll;
         this.scenery[1][1] += this.nearScroll;
         this.scenery[2][1] += this.nearScroll;
         this.scenery[3][1] += this.currentDrift;
         this.decorations[0][1] += this.currentDrift;
         this.decorations[1][1] += this.currentDrift;
         this.decorations[2][1] += this.currentDrift;
         this.decorations[3][1] += this.nearScroll;
         this.decorations[4][1] += this.nearScroll;
         this.scenery[4][1] += this.scrollX;
         this.scenery[5][1] += this.scrollX;
         this.scenery[6][1] += this.scrollX;
         this.bgX[0] += this.scrollX;
         this.bgX[1] += this.scrollX;
         this.bgX[2] += this.scrollX;
         this.bgX[3] += this.scrollX;
         this.seabedX[0] += this.nearScroll;
         this.seabedX[1] += this.nearScroll;
         this.seabedX[2] += this.nearScroll;
         this.seabedX[3] += this.nearScroll;
         // Blinking swaps between the two frames of the pair each tick and ends only on a tick
         // that returns to the base frame. Example: starting with blinkPhase true, as loadLevel
         // sets it, a blinkTimer of 40 ends on tick 42, and a shield's 100 ends on tick 102.
         if (this.blinking && !this.finalStage) {
            if (this.blinkPhase) {
               ++this.playerFrame;
               this.blinkPhase = false;
            } else {
               --this.playerFrame;
               this.blinkPhase = true;
               if (this.blinkTimer <= 0) {
                  this.blinking = false;
                  this.invulnerable = false;
                  this.blinkTimer = 40;
               }
            }

            --this.blinkTimer;
         }

         // The entry drop moves 4 px per tick while posY is under homeY 64. From the level start
         // at -5 it takes 18 steps to reach y 67, and input returns on the following tick.
         if (this.entering) {
            if (this.posY < this.homeY) {
               this.moveY = 4;
            } else {
               this.moveY = 0;
               this.entering = false;
               this.inputEnabled = true;
            }
         }

         // Applied before drawScene, so the collisions there use the new position.
         this.posX += this.moveX;
         this.posY += this.moveY;
         this.drawScene(g);
         // The first tick at full size fixes the goal at levelGap above the score at that moment.
         // Example: on level 2 with score 350, the goal is 550.
         if (this.growStage > 6) {
            if (!this.targetSet) {
               this.targetScore = this.score + this.levelGap;
               this.targetSet = true;
            }

            if (this.score >= this.targetScore) {
               // Levels 1 and 2 go to level complete; level 3 goes to the win screen and deletes
               // the saved progress.
               if (this.level < this.maxLevel) {
                  this.gameState = 1;
                  this.screen = 9;
                  if (this.level > this.savedLevel) {
                     this.savedGame[0] = this.level;
                     this.savedGame[1] = this.score;
                     this.saveGame(this.savedGame);
                  }

                  if (this.score > this.bestScore) {
                     this.bestScore = this.score;
                     this.saveSettings();
                  }

                  // Captures the last frame in the buffer that shows under the fade; this also
                  // runs one more tick.
                  this.drawScene(this.offGraphics);
                  this.fadeActive = true;
               } else {
                  this.gameState = 1;
                  this.screen = 10;
                  if (this.score > this.bestScore) {
                     this.bestScore = this.score;
                     this.saveSettings();
                  }

                  try {
                     RecordStore.deleteRecordStore(this.intStoreName);
                  } catch (Exception e) {
                  }

                  this.hasSave = false;
                  this.drawScene(this.offGraphics);
                  this.fadeActive = true;
               }
            }
         }

         // The shield icon shows for the whole protection. In its last 20 ticks it alternates with
         // itemImages[27].
         if (this.invulnerable && !this.finalStage) {
            if (this.blinkTimer > 20) {
               g.drawImage(itemImages[0], this.homeX, 2, 20);
            } else if (this.blinkPhase) {
               g.drawImage(itemImages[0], this.homeX, 2, 20);
            } else {
               g.drawImage(itemImages[27], this.homeX, 2, 20);
            }
         }

         // One icon per spare life, at x 2, 15 and 28.
         switch(this.lives) {
         case 1:
            g.drawImage(itemImages[1], 2, 2, 20);
            break;
         case 2:
            g.drawImage(itemImages[1], 2, 2, 20);
            g.drawImage(itemImages[1], 15, 2, 20);
            break;
         case 3:
            g.drawImage(itemImages[1], 2, 2, 20);
            g.drawImage(itemImages[1], 15, 2, 20);
            g.drawImage(itemImages[1], 28, 2, 20);
         }

         // Rewards count up by one point per tick.
         if (this.scoreTarget > this.score) {
            ++this.score;
         }

         // Pads to five characters; for example, 42 becomes "00042".
         if (this.score < 10) {
            this.scoreText = "0000" + this.score;
         } else if (this.score < 100 && this.score > 9) {
            this.scoreText = "000" + this.score;
         } else if (this.score >= 100 && this.score < 1000) {
            this.scoreText = "00" + this.score;
         } else if (this.score >= 1000 && this.score < 10000) {
            this.scoreText = "0" + this.score;
         } else if (this.score >= 10000) {
            this.scoreText = "" + this.score;
         }

         // Draws right to left from x 118 at 7 px per digit, so "00042" puts the 2 at 118 and the
         // leading zero at 90.
         int x = 118;
         for(int pos = 4; pos >= 0; --pos) {
            char ch = this.scoreText.charAt(pos);

            for(int di = 9; di >= 0; --di) {
               if (ch == this.digitChars[di]) {
                  g.drawImage(digitImages[di], x, 2, 20);
                  x -= 7;
               }
            }
         }
         break;
      }
      case 1:
         switch(this.screen) {
         case 0: {
            // The menu draws only when no fade is running and the screen is not covered; until
            // then the backdrop and tiles below own the screen.
            if (!this.fadeActive && !this.screenCovered) {
               g.drawImage(uiImages[4], 0, 0, 20);
               if (this.soundPrompt) {
                  String text = "enable sound";
                  int x = 28;
                  // Text is drawn by finding each character in fontChars and using the glyph at
                  // that index, 6 px per character; a space advances without drawing, and
                  // characters missing from fontChars, such as digits, are dropped without
                  // advancing.
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 60, 20);
                           }

                           x += 6;
                        }
                     }
                  }

                  text = "yes*";
                  x = 2;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 115, 20);
                           }

                           x += 6;
                        }
                     }
                  }

                  text = "no#";
                  x = 107;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 115, 20);
                           }

                           x += 6;
                        }
                     }
                  }
               } else {
                  int x = 46;
                  int y = 22;
                  // Rows start at y 22, 12 px apart, matching menuCursorY.
                  String[] menuItems = new String[]{"new game", "continue", "options", "top score", "controls", "help", "about"};

                  for(int line = 0; line < menuItems.length; ++line) {
                     for(int ci = 0; ci < menuItems[line].length(); ++ci) {
                        char ch = menuItems[line].charAt(ci);

                        for(int fi = 0; fi < this.fontChars.length; ++fi) {
                           if (ch == this.fontChars[fi]) {
                              if (ch != ' ') {
                                 g.drawImage(fontImages[fi], x, y, 20);
                              }

                              x += 6;
                           }
                        }
                     }

                     y += 12;
                     x = 46;
                  }

                  // Without a save, uiImages[3] covers the Continue row.
                  if (!this.hasSave) {
                     g.drawImage(uiImages[3], 46, 34, 20);
                  }

                  g.drawImage(uiImages[0], 22, this.menuCursorY, 20);
                  String text = "select*";
                  x = 2;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 115, 20);
                           }

                           x += 6;
                        }
                     }
                  }

                  text = "quit#";
                  x = 95;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 115, 20);
                           }

                           x += 6;
                        }
                     }
                  }

                  // Starts the menu music once per musicPending.
                  if (this.musicOn && this.musicPending) {
                     this.musicPending = false;

                     try {
                        this.music = new AudioClip(1, "/m.mmf");
                        this.music.play(1, 5);
                     } catch (Exception e) {
                     }

                     System.gc();
                  }
               }
            }

            // While the tiles cover or uncover the screen, the backdrop is drawn under them; the
            // flag clears once the fade ends, so the menu takes over.
            if (this.screenCovered) {
               g.drawImage(uiImages[4], 0, 0, 20);
               if (!this.fadeActive) {
                  this.screenCovered = false;
               }
            }

            if (this.fadeActive) {
               this.drawFade(g);
            }
            break;
         }
         case 1: {
            // Each option row pairs with a mark at x 80 and y 34-70, in step with optionCursorY.
            g.drawImage(uiImages[4], 0, 0, 20);
            int x = 46;
            int y = 34;
            String[] options = new String[]{"music", "sound", "vibra", "blood"};

            for(int line = 0; line < options.length; ++line) {
               for(int ci = 0; ci < options[line].length(); ++ci) {
                  char ch = options[line].charAt(ci);

                  for(int fi = 0; fi < this.fontChars.length; ++fi) {
                     if (ch == this.fontChars[fi]) {
                        if (ch != ' ') {
                           g.drawImage(fontImages[fi], x, y, 20);
                        }

                        x += 6;
                     }
                  }
               }

               y += 12;
               x = 46;
            }

            if (this.musicOn) {
               g.drawImage(uiImages[1], 80, 34, 20);
            } else {
               g.drawImage(uiImages[2], 80, 34, 20);
            }

            if (this.sfxOn) {
               g.drawImage(uiImages[1], 80, 46, 20);
            } else {
               g.drawImage(uiImages[2], 80, 46, 20);
            }

            if (this.vibrationOn) {
               g.drawImage(uiImages[1], 80, 58, 20);
            } else {
               g.drawImage(uiImages[2], 80, 58, 20);
            }

            if (this.bloodOn) {
               g.drawImage(uiImages[1], 80, 70, 20);
            } else {
               g.drawImage(uiImages[2], 80, 70, 20);
            }

            g.drawImage(uiImages[0], 22, this.optionCursorY, 20);
            String text = "select*";
            x = 2;
            for(int ci = 0; ci < text.length(); ++ci) {
               char ch = text.charAt(ci);

               for(int fi = 0; fi < this.fontChars.length; ++fi) {
                  if (ch == this.fontChars[fi]) {
                     if (ch != ' ') {
                        g.drawImage(fontImages[fi], x, 115, 20);
                     }

                     x += 6;
                  }
               }
            }

            text = "back#";
            x = 95;
            for(int ci = 0; ci < text.length(); ++ci) {
               char ch = text.charAt(ci);

               for(int fi = 0; fi < this.fontChars.length; ++fi) {
                  if (ch == this.fontChars[fi]) {
                     if (ch != ' ') {
                        g.drawImage(fontImages[fi], x, 115, 20);
                     }

                     x += 6;
                  }
               }
            }
            break;
         }
         case 2: {
            g.drawImage(uiImages[4], 0, 0, 20);
            int x = 30;
            int y = 30;
            // The first text line starts at x 30 and the rest at 45; the key digits are drawn at x
            // 30 on the lines below, since the font has no digits.
            String[] lines = new String[]{"joystick or:", "- up", "- down", "- right", "- left"};

            for(int line = 0; line < lines.length; ++line) {
               for(int ci = 0; ci < lines[line].length(); ++ci) {
                  char ch = lines[line].charAt(ci);

                  for(int fi = 0; fi < this.fontChars.length; ++fi) {
                     if (ch == this.fontChars[fi]) {
                        if (ch != ' ') {
                           g.drawImage(fontImages[fi], x, y, 20);
                        }

                        x += 6;
                     }
                  }
               }

               y += 12;
               x = 45;
            }

            // The first entry is a space, which matches no digit and draws nothing.
            String[] keys = new String[]{" ", "2", "8", "6", "4"};
            x = 30;
            y = 30;
            for(int line = 0; line < keys.length; ++line) {
               for(int ci = 0; ci < keys[line].length(); ++ci) {
                  char ch = keys[line].charAt(ci);

                  for(int di = 0; di < this.digitChars.length; ++di) {
                     char digit = this.digitChars[di];
                     if (ch == digit) {
                        if (digit != ' ') {
                           g.drawImage(digitImages[di], x, y, 20);
                        }

                        x += 6;
                     }
                  }
               }

               y += 12;
               x = 30;
            }

            String text = "back#";
            x = 95;
            for(int ci = 0; ci < text.length(); ++ci) {
               char ch = text.charAt(ci);

               for(int fi = 0; fi < this.fontChars.length; ++fi) {
                  if (ch == this.fontChars[fi]) {
                     if (ch != ' ') {
                        g.drawImage(fontImages[fi], x, 115, 20);
                     }

                     x += 6;
                  }
               }
            }
            break;
         }
         case 3: {
            g.drawImage(uiImages[4], 0, 0, 20);
            int x = 20;
            int y = 29;
            String[] lines = new String[]{"keep clear of", "fishes that", "bigger than you.", "eat", "those", "that smaller."};

            for(int line = 0; line < lines.length; ++line) {
               for(int ci = 0; ci < lines[line].length(); ++ci) {
                  char ch = lines[line].charAt(ci);

                  for(int fi = 0; fi < this.fontChars.length; ++fi) {
                     if (ch == this.fontChars[fi]) {
                        if (ch != ' ') {
                           g.drawImage(fontImages[fi], x, y, 20);
                        }

                        x += 6;
                     }
                  }
               }

               y += 12;
               x = 20;
            }

            String text = "back#";
            x = 95;
            for(int ci = 0; ci < text.length(); ++ci) {
               char ch = text.charAt(ci);

               for(int fi = 0; fi < this.fontChars.length; ++fi) {
                  if (ch == this.fontChars[fi]) {
                     if (ch != ' ') {
                        g.drawImage(fontImages[fi], x, 115, 20);
                     }

                     x += 6;
                  }
               }
            }
            break;
         }
         case 4: {
            g.drawImage(uiImages[4], 0, 0, 20);
            int x = 20;
            int y = 17;
            // The digit images drawn below supply numerals that these lines cannot render through
            // fontChars.
            String[] lines = new String[]{"aqualife", "version 1.0", "j.doe", "r.roe", "m.moe", "k.poe", "acme games"};

            for(int line = 0; line < lines.length; ++line) {
               for(int ci = 0; ci < lines[line].length(); ++ci) {
                  char ch = lines[line].charAt(ci);

                  for(int fi = 0; fi < this.fontChars.length; ++fi) {
                     if (ch == this.fontChars[fi]) {
                        if (ch != ' ') {
                           g.drawImage(fontImages[fi], x, y, 20);
                        }

                        x += 6;
                     }
                  }
               }

               y += 12;
               x = 20;
            }

            g.drawImage(digitImages[2], 82, 89, 20);
            g.drawImage(digitImages[0], 89, 89, 20);
            g.drawImage(digitImages[0], 96, 89, 20);
            g.drawImage(digitImages[5], 103, 89, 20);
            g.drawImage(digitImages[1], 63, 29, 20);
            g.drawImage(digitImages[0], 75, 29, 20);
            String text = "back#";
            x = 95;
            for(int ci = 0; ci < text.length(); ++ci) {
               char ch = text.charAt(ci);

               for(int fi = 0; fi < this.fontChars.length; ++fi) {
                  if (ch == this.fontChars[fi]) {
                     if (ch != ' ') {
                        g.drawImage(fontImages[fi], x, 115, 20);
                     }

                     x += 6;
                  }
               }
            }
            break;
         }
         case 5: {
            // The first tick draws the title once; the next tick loads the level into the backdrop
            // buffer.
            if (!this.levelTitleShown) {
               g.drawImage(uiImages[4], 0, 0, 20);
               String text = "level";
               int x = 46;
               for(int ci = 0; ci < text.length(); ++ci) {
                  char ch = text.charAt(ci);

                  for(int fi = 0; fi < this.fontChars.length; ++fi) {
                     if (ch == this.fontChars[fi]) {
                        if (ch != ' ') {
                           g.drawImage(fontImages[fi], x, 60, 20);
                        }

                        x += 6;
                     }
                  }
               }

               switch(this.level) {
               case 1:
                  g.drawImage(digitImages[1], 80, 60, 20);
                  break;
               case 2:
                  g.drawImage(digitImages[2], 80, 60, 20);
                  break;
               case 3:
                  g.drawImage(digitImages[3], 80, 60, 20);
               }

               // Resetting here times the fade from the title's first tick; the fade starts at
               // levelFrame 20.
               this.levelFrame = 0;
               this.levelTitleShown = true;
            } else if (!this.levelReady) {
               this.loadLevel(this.level);
            }

            if (this.levelFrame == 20) {
               this.fadeActive = true;
            }

            ++this.levelFrame;
            // Once the fade has finished uncovering, play begins, and the menu cursor is set to
            // Continue for when the game is paused.
            if (this.screenCovered) {
               g.drawImage(uiImages[4], 0, 0, 20);
               if (!this.fadeActive) {
                  this.screenCovered = false;
                  this.gameState = 0;
                  this.screen = 0;
                  this.menuCursorY = 34;
                  this.menuRow = 1;
               }
            }

            if (this.fadeActive) {
               this.drawFade(g);
            }
            break;
         }
         // Splash sequence by tick: 0 shows the logo and 6 a second picture. At 8 it shortens the
         // frame delay and loads settings, saved progress and level 1 as the menu backdrop, and 16
         // opens the main menu. At 200 ms per tick, the first part lasts about 1.6 s.
         case 7:
            switch(this.levelFrame) {
            case 0:
               try {
                  uiImages[4] = Image.createImage("/logo.png");
                  g.drawImage(uiImages[4], 0, 0, 20);
               } catch (Exception e) {
               }
               break;
            case 6:
               try {
                  uiImages[4] = null;
                  System.gc();
                  uiImages[4] = Image.createImage("/s.png");
                  g.drawImage(uiImages[4], 0, 0, 20);
               } catch (Exception e) {
               }
               break;
            case 8:
               this.frameDelay = 50L;
               this.loadSettings();
               this.loadGame();
               // The menu backdrop always shows level 1; Continue later loads the saved level
               // itself.
               this.level = 1;
               this.rebuildImage = true;
               this.loadLevel(this.level);
               break;
            case 16:
               this.screen = 0;
            }

            ++this.levelFrame;
            break;
         case 8: {
            // Game over keeps levelReady false, so the next title loads its level again.
            this.levelReady = false;
            this.hasSave = false;
            if (!this.fadeActive && !this.screenCovered) {
               g.drawImage(uiImages[4], 0, 0, 20);
               String text = "game over";
               int x = 35;
               for(int ci = 0; ci < text.length(); ++ci) {
                  char ch = text.charAt(ci);

                  for(int fi = 0; fi < this.fontChars.length; ++fi) {
                     if (ch == this.fontChars[fi]) {
                        if (ch != ' ') {
                           g.drawImage(fontImages[fi], x, 60, 20);
                        }

                        x += 6;
                     }
                  }
               }

               text = "menu#";
               x = 95;
               for(int ci = 0; ci < text.length(); ++ci) {
                  char ch = text.charAt(ci);

                  for(int fi = 0; fi < this.fontChars.length; ++fi) {
                     if (ch == this.fontChars[fi]) {
                        if (ch != ' ') {
                           g.drawImage(fontImages[fi], x, 115, 20);
                        }

                        x += 6;
                     }
                  }
               }

               // Plays the result jingle once, after the fade.
               if (this.sfxOn && !this.jinglePlayed) {
                  this.jinglePlayed = true;

                  try {
                     this.music = new AudioClip(1, "/l.mmf");
                     this.music.play(1, 5);
                  } catch (Exception e) {
                  }
               }
            }

            if (this.screenCovered) {
               g.drawImage(uiImages[4], 0, 0, 20);
               if (!this.fadeActive) {
                  this.screenCovered = false;
               }
            }

            if (this.fadeActive) {
               this.drawFade(g);
            }
            break;
         }
         case 9: {
            // Level complete: first the score and a prize prompt, then after # the prize picture
            // with a play prompt; keyPressed starts the fade in between.
            this.levelReady = false;
            if (!this.fadeActive && !this.screenCovered) {
               if (!this.showingPrize) {
                  this.levelReady = false;
                  g.drawImage(uiImages[4], 0, 0, 20);
                  String text = "level completed";
                  int x = 19;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 50, 20);
                           }

                           x += 6;
                        }
                     }
                  }

                  text = "your score:";
                  x = 31;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 62, 20);
                           }

                           x += 6;
                        }
                     }
                  }

                  // Reuses scoreText from the last play tick, drawn right to left from x 73.
                  x = 73;
                  for(int pos = 4; pos >= 0; --pos) {
                     char ch = this.scoreText.charAt(pos);

                     for(int di = 9; di >= 0; --di) {
                        if (ch == this.digitChars[di]) {
                           g.drawImage(digitImages[di], x, 76, 20);
                           x -= 7;
                        }
                     }
                  }

                  text = "prize#";
                  x = 89;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 115, 20);
                           }

                           x += 6;
                        }
                     }
                  }

                  if (this.sfxOn && !this.jinglePlayed) {
                     this.jinglePlayed = true;

                     try {
                        this.music = new AudioClip(1, "/l.mmf");
                        this.music.play(1, 5);
                     } catch (Exception e) {
                     }
                  }
               } else {
                  // After the first #, the prize picture loaded by keyPressed fills the screen.
                  g.drawImage(uiImages[4], 0, 0, 20);
                  String text = "play#";
                  int x = 95;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 115, 20);
                           }

                           x += 6;
                        }
                     }
                  }
               }
            }

            if (this.screenCovered) {
               g.drawImage(uiImages[4], 0, 0, 20);
               if (!this.fadeActive) {
                  this.screenCovered = false;
               }
            }

            if (this.fadeActive) {
               this.drawFade(g);
            }
            break;
         }
         case 10: {
            // Reaching the win screen ends this session's game, so Continue cannot resume it.
            this.gameStarted = false;
            this.hasSave = false;
            if (!this.fadeActive && !this.screenCovered) {
               if (!this.showingPrize) {
                  g.drawImage(uiImages[4], 0, 0, 20);
                  String text = "congratulation";
                  int x = 20;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 50, 20);
                           }

                           x += 6;
                        }
                     }
                  }

                  text = "you win";
                  x = 43;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 62, 20);
                           }

                           x += 6;
                        }
                     }
                  }

                  text = "your score:";
                  x = 31;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 74, 20);
                           }

                           x += 6;
                        }
                     }
                  }

                  x = 73;
                  for(int pos = 4; pos >= 0; --pos) {
                     char ch = this.scoreText.charAt(pos);

                     for(int di = 9; di >= 0; --di) {
                        if (ch == this.digitChars[di]) {
                           g.drawImage(digitImages[di], x, 86, 20);
                           x -= 7;
                        }
                     }
                  }

                  text = "show#";
                  x = 95;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 115, 20);
                           }

                           x += 6;
                        }
                     }
                  }

                  if (this.sfxOn && !this.jinglePlayed) {
                     this.jinglePlayed = true;

                     try {
                        this.music = new AudioClip(1, "/l.mmf");
                        this.music.play(1, 5);
                     } catch (Exception e) {
                     }
                  }
               } else {
                  // Slide show of the prize pictures, alternating slide-in direction.
                  if (!this.slideBusy) {
                     // Frees the old picture before loading the next one, so only one is held at a
                     // time.
                     uiImages[4] = null;
                     System.gc();
                     this.slideBusy = true;
                     // Pictures cycle /4.png, /1.png, /2.png, /3.png; each slides in at 4 px per
                     // tick from alternating sides, then holds still.
                     switch(this.slideIndex) {
                     case 0:
                        try {
                           uiImages[4] = Image.createImage("/4.png");
                        } catch (Exception e) {
                        }

                        this.slideStep = -4;
                        this.slideX = this.screenW;
                        this.slideIndex = 1;
                        break;
                     case 1:
                        try {
                           uiImages[4] = Image.createImage("/1.png");
                        } catch (Exception e) {
                        }

                        this.slideStep = 4;
                        this.slideX = -this.screenW;
                        this.slideIndex = 2;
                        break;
                     case 2:
                        try {
                           uiImages[4] = Image.createImage("/2.png");
                        } catch (Exception e) {
                        }

                        this.slideStep = -4;
                        this.slideX = this.screenW;
                        this.slideIndex = 3;
                        break;
                     case 3:
                        try {
                           uiImages[4] = Image.createImage("/3.png");
                        } catch (Exception e) {
                        }

                        this.slideStep = 4;
                        this.slideX = -this.screenW;
                        this.slideIndex = 0;
                     }

                     this.rebuildImage = true;
                     System.gc();
                     // The first picture appears at x 0 without sliding, and the next one loaded
                     // is /1.png.
                     if (this.firstSlide) {
                        this.firstSlide = false;
                        this.slideIndex = 1;
                        this.slideX = 0;
                     }

                     this.slideWait = 0;
                  } else {
                     // From ±128 at 4 px per tick the picture reaches exactly 0 after 32 ticks; a
                     // step that does not divide screenW would never stop there.
                     if (this.slideX != 0) {
                        this.slideX += this.slideStep;
                     } else {
                        ++this.slideWait;
                        // The hold ends after 11 ticks; the next tick loads a new picture and
                        // draws nothing.
                        if (this.slideWait > 10) {
                           this.slideBusy = false;
                        }
                     }

                     g.drawImage(uiImages[4], this.slideX, 0, 20);
                  }

                  String text = "menu#";
                  int x = 95;
                  for(int ci = 0; ci < text.length(); ++ci) {
                     char ch = text.charAt(ci);

                     for(int fi = 0; fi < this.fontChars.length; ++fi) {
                        if (ch == this.fontChars[fi]) {
                           if (ch != ' ') {
                              g.drawImage(fontImages[fi], x, 115, 20);
                           }

                           x += 6;
                        }
                     }
                  }
               }
            }

            if (this.screenCovered) {
               g.drawImage(uiImages[4], 0, 0, 20);
               if (!this.fadeActive) {
                  this.screenCovered = false;
               }
            }

            if (this.fadeActive) {
               this.drawFade(g);
            }
            break;
         }
         case 11: {
            g.drawImage(uiImages[4], 0, 0, 20);
            String text = "best score:";
            int x = 31;
            for(int ci = 0; ci < text.length(); ++ci) {
               char ch = text.charAt(ci);

               for(int fi = 0; fi < this.fontChars.length; ++fi) {
                  if (ch == this.fontChars[fi]) {
                     if (ch != ' ') {
                        g.drawImage(fontImages[fi], x, 52, 20);
                     }

                     x += 6;
                  }
               }
            }

            // Same five-character padding as scoreText.
            if (this.bestScore < 10) {
               text = "0000" + this.bestScore;
            } else if (this.bestScore < 100 && this.bestScore > 9) {
               text = "000" + this.bestScore;
            } else if (this.bestScore >= 100 && this.bestScore < 1000) {
               text = "00" + this.bestScore;
            } else if (this.bestScore >= 1000 && this.bestScore < 10000) {
               text = "0" + this.bestScore;
            } else if (this.bestScore >= 10000) {
               text = "" + this.bestScore;
            }

            x = 73;
            for(int pos = 4; pos >= 0; --pos) {
               char ch = text.charAt(pos);

               for(int di = 9; di >= 0; --di) {
                  if (ch == this.digitChars[di]) {
                     g.drawImage(digitImages[di], x, 64, 20);
                     x -= 7;
                  }
               }
            }

            String label = "back#";
            x = 95;
            for(int ci = 0; ci < label.length(); ++ci) {
               char ch = label.charAt(ci);

               for(int fi = 0; fi < this.fontChars.length; ++fi) {
                  if (ch == this.fontChars[fi]) {
                     if (ch != ' ') {
                        g.drawImage(fontImages[fi], x, 115, 20);
                     }

                     x += 6;
                  }
               }
            }
            break;
         }
         default:
            break;
         }
         return;
      default:
         break;
      }
   }

   /**
    * Loads a level's sprites and layout and resets the player, pickups, fish and effects, then
    * draws the scene into offGraphics. Callers run it while gameState is 1, so that drawScene call
    * paints only the scenery and skips the play updates.
    */
   private void loadLevel(int level) {
      // A picture loaded from a file cannot give a Graphics, so uiImages[4] is replaced with a
      // mutable screen-sized image before anything draws into offGraphics.
      if (this.rebuildImage) {
         uiImages[4] = null;
         System.gc();
         uiImages[4] = Image.createImage(this.screenW, this.screenH);
         this.offGraphics = uiImages[4].getGraphics();
         this.rebuildImage = false;
      }

      // Drops the old level's sprites first, so two levels' sheets are never held together.
      for(int i = 0; i < mainSprites.length; ++i) {
         mainSprites[i] = null;
      }

      for(int i = 0; i < fishImages.length; ++i) {
         fishImages[i] = null;
      }

      System.gc();
      // Each level reads three resources into mainSprites, fishImages and tileImages by fixed
      // offsets; a failure leaves that level's later entries null.
      switch(level) {
      case 1:
         try {
            InputStream inputStream = this.getClass().getResourceAsStream("/g1.aga");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int nextByte;
            while((nextByte = inputStream.read()) != -1) {
               byteArrayOutputStream.write(nextByte);
            }
            inputStream.close();

            byte[] bytes = byteArrayOutputStream.toByteArray();
            mainSprites[0] = Image.createImage(bytes, 90, 621);
            mainSprites[1] = Image.createImage(bytes, 711, 612);
            mainSprites[2] = Image.createImage(bytes, 1323, 621);
            mainSprites[3] = Image.createImage(bytes, 1944, 606);
            mainSprites[4] = Image.createImage(bytes, 2550, 433);
            mainSprites[5] = Image.createImage(bytes, 2983, 383);
            mainSprites[6] = Image.createImage(bytes, 3366, 305);
            mainSprites[7] = Image.createImage(bytes, 3671, 392);
            System.gc();
            inputStream = this.getClass().getResourceAsStream("/e1.aga");
            byteArrayOutputStream = new ByteArrayOutputStream();

            while((nextByte = inputStream.read()) != -1) {
               byteArrayOutputStream.write(nextByte);
            }
            inputStream.close();

            bytes = byteArrayOutputStream.toByteArray();
            fishImages[0] = Image.createImage(bytes, 90, 139);
            fishImages[1] = Image.createImage(bytes, 229, 142);
            fishImages[2] = Image.createImage(bytes, 371, 167);
            fishImages[3] = Image.createImage(bytes, 538, 170);
            fishImages[4] = Image.createImage(bytes, 708, 198);
            fishImages[5] = Image.createImage(bytes, 906, 200);
            fishImages[6] = Image.createImage(bytes, 1106, 261);
            fishImages[7] = Image.createImage(bytes, 1367, 265);
            fishImages[8] = Image.createImage(bytes, 1632, 352);
            fishImages[9] = Image.createImage(bytes, 1984, 351);
            System.gc();
            inputStream = this.getClass().getResourceAsStream("/t1.aga");
            byteArrayOutputStream = new ByteArrayOutputStream();

            while((nextByte = inputStream.read()) != -1) {
               byteArrayOutputStream.write(nextByte);
            }
            inputStream.close();

            bytes = byteArrayOutputStream.toByteArray();
            tileImages[0] = Image.createImage(bytes, 0, 83);
            tileImages[1] = Image.createImage(bytes, 83, 83);
            tileImages[2] = Image.createImage(bytes, 166, 83);
            tileImages[3] = Image.createImage(bytes, 249, 84);
            tileImages[4] = Image.createImage(bytes, 333, 216);
            System.gc();
         } catch (Exception e) {
         }

         // Level 1: the first growth takes 5 eats, 100 points are needed at full size, and pickups
         // roll every 40 ticks.
         this.eatsNeeded = 4;
         // In every level, scenery rows 0-2 use mainSprites[7], row 3 uses [5] and rows 4-6 use
         // [6].
         this.scenery[0][0] = 7;
         this.scenery[0][1] = -30;
         this.scenery[0][2] = 60;
         this.scenery[1][0] = 7;
         this.scenery[1][1] = 7;
         this.scenery[1][2] = 61;
         this.scenery[2][0] = 7;
         this.scenery[2][1] = 128;
         this.scenery[2][2] = 60;
         this.scenery[3][0] = 5;
         this.scenery[3][1] = 85;
         this.scenery[3][2] = 106;
         this.scenery[4][0] = 6;
         this.scenery[4][1] = -20;
         this.scenery[4][2] = 63;
         this.scenery[5][0] = 6;
         this.scenery[5][1] = 68;
         this.scenery[5][2] = 65;
         this.scenery[6][0] = 6;
         this.scenery[6][1] = 130;
         this.scenery[6][2] = 64;
         this.decorations[0][0] = 20;
         this.decorations[0][1] = 22;
         this.decorations[0][2] = 106;
         this.decorations[1][0] = 20;
         this.decorations[1][1] = 78;
         this.decorations[1][2] = 117;
         this.decorations[2][0] = 19;
         this.decorations[2][1] = 51;
         this.decorations[2][2] = 113;
         // In all three levels, decoration rows 3 and 4 start outside the screen, at x -63 and
         // 186.
         this.decorations[3][0] = 6;
         this.decorations[3][1] = -63;
         this.decorations[3][2] = 0;
         this.decorations[4][0] = 6;
         this.decorations[4][1] = 186;
         this.decorations[4][2] = 0;
         this.levelGap = 100;
         this.spawnInterval = 40;
         this.loadedLevel = 1;
         // Slots 3 and 4 come from the left on level 1.
         this.fishFromRight[3] = false;
         this.fishFromRight[4] = false;
         break;
      case 2:
         try {
            InputStream inputStream = this.getClass().getResourceAsStream("/g2.aga");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int nextByte;
            while((nextByte = inputStream.read()) != -1) {
               byteArrayOutputStream.write(nextByte);
            }
            inputStream.close();

            byte[] bytes = byteArrayOutputStream.toByteArray();
            mainSprites[0] = Image.createImage(bytes, 90, 577);
            mainSprites[1] = Image.createImage(bytes, 667, 570);
            mainSprites[2] = Image.createImage(bytes, 1237, 579);
            mainSprites[3] = Image.createImage(bytes, 1816, 576);
            mainSprites[4] = Image.createImage(bytes, 2392, 409);
            mainSprites[5] = Image.createImage(bytes, 2801, 410);
            mainSprites[6] = Image.createImage(bytes, 3211, 305);
            mainSprites[7] = Image.createImage(bytes, 3516, 392);
            System.gc();
            inputStream = this.getClass().getResourceAsStream("/e2.aga");
            byteArrayOutputStream = new ByteArrayOutputStream();

            while((nextByte = inputStream.read()) != -1) {
               byteArrayOutputStream.write(nextByte);
            }
            inputStream.close();

            bytes = byteArrayOutputStream.toByteArray();
            fishImages[0] = Image.createImage(bytes, 90, 143);
            fishImages[1] = Image.createImage(bytes, 233, 146);
            fishImages[2] = Image.createImage(bytes, 379, 173);
            fishImages[3] = Image.createImage(bytes, 552, 178);
            fishImages[4] = Image.createImage(bytes, 730, 191);
            fishImages[5] = Image.createImage(bytes, 921, 195);
            fishImages[6] = Image.createImage(bytes, 1116, 270);
            fishImages[7] = Image.createImage(bytes, 1386, 274);
            fishImages[8] = Image.createImage(bytes, 1660, 291);
            fishImages[9] = Image.createImage(bytes, 1951, 292);
            System.gc();
            inputStream = this.getClass().getResourceAsStream("/t2.aga");
            byteArrayOutputStream = new ByteArrayOutputStream();

            while((nextByte = inputStream.read()) != -1) {
               byteArrayOutputStream.write(nextByte);
            }
            inputStream.close();

            bytes = byteArrayOutputStream.toByteArray();
            tileImages[0] = Image.createImage(bytes, 0, 83);
            tileImages[1] = Image.createImage(bytes, 83, 83);
            tileImages[2] = Image.createImage(bytes, 166, 83);
            tileImages[3] = Image.createImage(bytes, 249, 84);
            tileImages[4] = Image.createImage(bytes, 333, 213);
            System.gc();
         } catch (Exception e) {
         }

         // Level 2: 8 eats, 200 points, and a roll every 20 ticks. Decoration rows 1 and 2 are
         // unused here.
         this.eatsNeeded = 8;
         this.scenery[0][0] = 7;
         this.scenery[0][1] = -30;
         this.scenery[0][2] = 62;
         this.scenery[1][0] = 7;
         this.scenery[1][1] = 106;
         this.scenery[1][2] = 64;
         this.scenery[2][0] = 7;
         this.scenery[2][1] = 4;
         this.scenery[2][2] = 63;
         this.scenery[3][0] = 5;
         this.scenery[3][1] = 94;
         this.scenery[3][2] = 95;
         this.scenery[4][0] = 6;
         this.scenery[4][1] = -20;
         this.scenery[4][2] = 63;
         this.scenery[5][0] = 6;
         this.scenery[5][1] = 55;
         this.scenery[5][2] = 65;
         this.scenery[6][0] = 6;
         this.scenery[6][1] = 128;
         this.scenery[6][2] = 64;
         this.decorations[0][0] = 11;
         this.decorations[0][1] = -3;
         this.decorations[0][2] = 94;
         this.decorations[1][0] = 0;
         this.decorations[1][1] = 0;
         this.decorations[1][2] = 0;
         this.decorations[2][0] = 0;
         this.decorations[2][1] = 0;
         this.decorations[2][2] = 0;
         this.decorations[3][0] = 6;
         this.decorations[3][1] = -63;
         this.decorations[3][2] = 0;
         this.decorations[4][0] = 6;
         this.decorations[4][1] = 186;
         this.decorations[4][2] = 0;
         this.levelGap = 200;
         this.spawnInterval = 20;
         this.loadedLevel = 2;
         break;
      case 3:
         try {
            InputStream inputStream = this.getClass().getResourceAsStream("/g3.aga");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int nextByte;
            while((nextByte = inputStream.read()) != -1) {
               byteArrayOutputStream.write(nextByte);
            }
            inputStream.close();

            byte[] bytes = byteArrayOutputStream.toByteArray();
            mainSprites[0] = Image.createImage(bytes, 90, 561);
            mainSprites[1] = Image.createImage(bytes, 651, 575);
            mainSprites[2] = Image.createImage(bytes, 1226, 559);
            mainSprites[3] = Image.createImage(bytes, 1785, 553);
            mainSprites[4] = Image.createImage(bytes, 2338, 390);
            mainSprites[5] = Image.createImage(bytes, 2728, 218);
            mainSprites[6] = Image.createImage(bytes, 2946, 324);
            mainSprites[7] = Image.createImage(bytes, 3270, 413);
            System.gc();
            inputStream = this.getClass().getResourceAsStream("/e3.aga");
            byteArrayOutputStream = new ByteArrayOutputStream();

            while((nextByte = inputStream.read()) != -1) {
               byteArrayOutputStream.write(nextByte);
            }
            inputStream.close();

            bytes = byteArrayOutputStream.toByteArray();
            fishImages[0] = Image.createImage(bytes, 90, 145);
            fishImages[1] = Image.createImage(bytes, 235, 145);
            fishImages[2] = Image.createImage(bytes, 380, 173);
            fishImages[3] = Image.createImage(bytes, 553, 178);
            fishImages[4] = Image.createImage(bytes, 731, 227);
            fishImages[5] = Image.createImage(bytes, 958, 226);
            fishImages[6] = Image.createImage(bytes, 1184, 259);
            fishImages[7] = Image.createImage(bytes, 1443, 257);
            fishImages[8] = Image.createImage(bytes, 1700, 374);
            fishImages[9] = Image.createImage(bytes, 2074, 377);
            System.gc();
            inputStream = this.getClass().getResourceAsStream("/t3.aga");
            byteArrayOutputStream = new ByteArrayOutputStream();

            while((nextByte = inputStream.read()) != -1) {
               byteArrayOutputStream.write(nextByte);
            }
            inputStream.close();

            bytes = byteArrayOutputStream.toByteArray();
            tileImages[0] = Image.createImage(bytes, 0, 83);
            tileImages[1] = Image.createImage(bytes, 83, 83);
            tileImages[2] = Image.createImage(bytes, 166, 83);
            tileImages[3] = Image.createImage(bytes, 249, 84);
            tileImages[4] = Image.createImage(bytes, 333, 222);
            System.gc();
         } catch (Exception e) {
         }

         // Level 3: the first growth takes 13 eats, 300 points are needed at full size, and
         // pickups roll every 20 ticks.
         this.eatsNeeded = 12;
         this.scenery[0][0] = 7;
         this.scenery[0][1] = -62;
         this.scenery[0][2] = 62;
         this.scenery[1][0] = 7;
         this.scenery[1][1] = 106;
         this.scenery[1][2] = 64;
         this.scenery[2][0] = 7;
         this.scenery[2][1] = 4;
         this.scenery[2][2] = 63;
         this.scenery[3][0] = 5;
         this.scenery[3][1] = 32;
         this.scenery[3][2] = 105;
         this.scenery[4][0] = 6;
         this.scenery[4][1] = -20;
         this.scenery[4][2] = 63;
         this.scenery[5][0] = 6;
         this.scenery[5][1] = 55;
         this.scenery[5][2] = 65;
         this.scenery[6][0] = 6;
         this.scenery[6][1] = 172;
         this.scenery[6][2] = 64;
         this.decorations[0][0] = 11;
         this.decorations[0][1] = 106;
         this.decorations[0][2] = 94;
         this.decorations[1][0] = 18;
         this.decorations[1][1] = 78;
         this.decorations[1][2] = 109;
         this.decorations[2][0] = 18;
         this.decorations[2][1] = -48;
         this.decorations[2][2] = 103;
         this.decorations[3][0] = 6;
         this.decorations[3][1] = -63;
         this.decorations[3][2] = 0;
         this.decorations[4][0] = 6;
         this.decorations[4][1] = 186;
         this.decorations[4][2] = 0;
         this.levelGap = 300;
         this.spawnInterval = 20;
         this.loadedLevel = 3;
         // Slots 3 and 4 come from the right on level 3.
         this.fishFromRight[3] = true;
         this.fishFromRight[4] = true;
      }

      // Restores the start positions, which also resets how far the world can scroll each way.
      this.seabedX[0] = -64;
      this.seabedX[1] = 0;
      this.seabedX[2] = 64;
      this.seabedX[3] = 128;
      this.bgX[0] = -64;
      this.bgX[1] = 0;
      this.bgX[2] = 64;
      this.bgX[3] = 128;
      // The player drops in from just above the top, blinking and without input.
      this.entering = true;
      this.blinkTimer = 40;
      this.blinkPhase = true;
      this.blinking = true;
      this.inputEnabled = false;
      // All ten slots are freed, so fish spawn afresh from the next play tick.
      this.fishActive[0] = false;
      this.fishActive[1] = false;
      this.fishActive[2] = false;
      this.fishActive[3] = false;
      this.fishActive[4] = false;
      this.fishActive[5] = false;
      this.fishActive[6] = false;
      this.fishActive[7] = false;
      this.fishActive[8] = false;
      this.fishActive[9] = false;
      this.levelAdvanced = false;
      this.showingPrize = false;
      // Each level starts at the smallest right-facing frame, stage 1, with 3 spare lives, however
      // the previous level ended.
      this.playerFrame = 2;
      this.posX = this.homeX;
      this.posY = -5;
      this.growStage = 1;
      this.lives = 3;
      this.playerW = playerImages[this.playerFrame].getWidth();
      this.playerH = playerImages[this.playerFrame].getHeight();
      this.facingRight = true;
      this.dying = false;
      this.effectActive = false;
      this.finalStage = false;
      // Cancels any pending count-up.
      this.scoreTarget = this.score;
      this.bonusActive = false;
      this.targetScore = 0;
      this.targetSet = false;
      this.bonusFrame = 0;
      this.spawnTimer = 0;
      this.invulnerable = false;
      // Lets the next result screen play its jingle.
      this.jinglePlayed = false;
      // Draws the new level's scenery into the backdrop buffer.
      this.drawScene(this.offGraphics);
      this.levelReady = true;
   }

   /**
    * Reads the four toggles and the best score from rec_bool; an empty store leaves the field
    * defaults as they are.
    */
   private void loadSettings() {
      try {
         this.boolStore = RecordStore.openRecordStore(this.boolStoreName, true);
      } catch (Exception e) {
      }

      try {
         // Each record is 5 bytes, a boolean then an int; getRecord copies it to the start of the
         // buffer, and reset rewinds the stream there for the next record.
         byte[] recordData = new byte[50];
         ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordData);
         DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

         // Record ids 1-4 hold music, sound, vibration and blood, the order in which saveSettings
         // adds them.
         for(int index = 1; index <= this.boolStore.getNumRecords(); ++index) {
            this.boolStore.getRecord(index, recordData, 0);
            boolean isOn = dataInputStream.readBoolean();
            // Every record carries the best score, so the last record read sets it.
            this.bestScore = dataInputStream.readInt();
            switch(index) {
            case 1:
               if (isOn) {
                  this.musicOn = true;
               } else {
                  this.musicOn = false;
               }
               break;
            case 2:
               if (isOn) {
                  this.sfxOn = true;
               } else {
                  this.sfxOn = false;
               }
               break;
            case 3:
               if (isOn) {
                  this.vibrationOn = true;
               } else {
                  this.vibrationOn = false;
               }
               break;
            case 4:
               if (isOn) {
                  this.bloodOn = true;
               } else {
                  this.bloodOn = false;
               }
            }

            byteArrayInputStream.reset();
         }

         byteArrayInputStream.close();
         dataInputStream.close();
      } catch (Exception e) {
      }

      try {
         // Closed after reading, so later code reopens the store before use.
         this.boolStore.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Store rec_ints holds the saved game as one int per record, ids 1..5 into savedGame[0..4].
    * No records means no save: the store is removed and the menu cursor starts on New game.
    * Otherwise it starts on Continue.
    */
   private void loadGame() {
      int recordCount = 0;

      try {
         this.intStore = RecordStore.openRecordStore(this.intStoreName, true);
      } catch (Exception e) {
      }

      try {
         recordCount = this.intStore.getNumRecords();
      } catch (Exception e) {
      }

      // The store was opened with create set, so an empty one is deleted again; it must be closed
      // before it can be deleted.
      if (recordCount == 0) {
         try {
            this.intStore.closeRecordStore();
            RecordStore.deleteRecordStore(this.intStoreName);
         } catch (Exception e) {
         }

         this.savedLevel = 1;
         this.hasSave = false;
         this.menuCursorY = 22;
         this.menuRow = 0;
      } else {
         this.hasSave = true;
         // With a save, the cursor starts on Continue at y 34.
         this.menuCursorY = 34;
         this.menuRow = 1;
      }

      try {
         byte[] recordData = new byte[50];
         ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordData);
         DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

         // Each record is one 4-byte int, read into the next savedGame entry.
         for(int index = 1; index <= this.intStore.getNumRecords(); ++index) {
            this.intStore.getRecord(index, recordData, 0);
            this.savedGame[index - 1] = dataInputStream.readInt();
            byteArrayInputStream.reset();
         }

         if (this.hasSave) {
            // Record 1 holds the saved level.
            this.savedLevel = this.savedGame[0];
         }

         byteArrayInputStream.close();
         dataInputStream.close();
      } catch (Exception e) {
      }

      try {
         this.intStore.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Requests a full-screen repaint and then sleeps frameDelay, which is read on each pass, so the
    * splash's change takes effect at once; any exception ends the loop.
    */
   public final void run() {
      try {
         while(this.running) {
            // repaint only queues a paint; the platform then calls paint, which runs the tick.
            this.repaint(0, 0, this.screenW, this.screenH);
            Thread.sleep(this.frameDelay);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Rewrites rec_bool from scratch with four records, in the order loadSettings expects.
    */
   private void saveSettings() {
      this.boolValues[0] = this.musicOn;
      this.boolValues[1] = this.sfxOn;
      this.boolValues[2] = this.vibrationOn;
      this.boolValues[3] = this.bloodOn;

      try {
         // Deleting first makes the new store number its records from 1 again, so the ids keep
         // matching loadSettings' switch.
         RecordStore.deleteRecordStore(this.boolStoreName);
      } catch (Exception e) {
      }

      try {
         this.boolStore = RecordStore.openRecordStore(this.boolStoreName, true);
      } catch (Exception e) {
      }

      try {
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

         for(int index = 0; index < this.boolValues.length; ++index) {
            dataOutputStream.writeBoolean(this.boolValues[index]);
            dataOutputStream.writeInt(this.bestScore);
            // Each pass writes 5 bytes, a toggle and the best score, as one record, then reset
            // empties the buffer for the next one.
            dataOutputStream.flush();
            byte[] buffer = byteArrayOutputStream.toByteArray();
            this.boolStore.addRecord(buffer, 0, buffer.length);
            byteArrayOutputStream.reset();
         }

         byteArrayOutputStream.close();
         dataOutputStream.close();
      } catch (Exception e) {
      }

      try {
         this.boolStore.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Rewrites rec_ints with one record per int in value, with ids from 1 up, the layout that
    * loadGame reads back.
    */
   private void saveGame(int[] value) {
      try {
         // Deleting first restarts the record ids at 1.
         RecordStore.deleteRecordStore(this.intStoreName);
      } catch (Exception e) {
      }

      try {
         this.intStore = RecordStore.openRecordStore(this.intStoreName, true);
      } catch (Exception e) {
      }

      try {
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

         for(int index = 0; index < value.length; ++index) {
            // Each value becomes its own 4-byte record.
            dataOutputStream.writeInt(value[index]);
            byte[] serializedBuffer = byteArrayOutputStream.toByteArray();
            this.intStore.addRecord(serializedBuffer, 0, serializedBuffer.length);
            byteArrayOutputStream.reset();
         }

         byteArrayOutputStream.close();
         dataOutputStream.close();
      } catch (Exception e) {
      }

      try {
         this.intStore.closeRecordStore();
      } catch (Exception e) {
      }
   }
}
