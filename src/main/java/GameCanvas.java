/*
 * A full-screen MIDP canvas that runs the game shell as a byte-coded screen state machine. A
 * background thread calls updateScreen and then repaints about every 120 ms. keyPressed sends each
 * key to the handler for the current screenState. paint draws that screen and also advances its
 * animations: fades, wipes, the intro stage and gameplay steps. Handlers switch screens through
 * setScreen, which records prevScreenState and resets the selection cursor that every menu shares.
 * Phase art is loaded and unloaded as Assets groups around each transition. Progress is kept as
 * nine bytes in the "game" record store, and one static Player plays music.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Decides whether playTrack actually starts playback; while it is false the player is only
    * realized and prefetched. The sound prompt and the music menu set it.
    */
   public static boolean soundOn;
   /**
    * While true, the stage-clear screen (16) is painted with a fade-in. updateFade clears it when
    * a fade-in ends, and the paths that enter screen 21 or leave screen 16 set it again.
    */
   public static boolean fadeInPending = true;
   /**
    * Loop flag for run; clearing it ends the thread after the current iteration.
    */
   private boolean running = true;
   private Thread thread;
   /**
    * True while keyPressed runs, so the run loop skips its update and repaint for that tick
    * instead of stepping state that a handler is changing.
    */
   private boolean keyBusy = false;
   /**
    * Current screen code. It is changed through setScreen everywhere except hideNotify.
    */
   public static byte screenState = 0;
   /**
    * The screen showing before the last setScreen call. The help, music-menu, stage-advance and
    * showNotify paths use it to choose where to return or which track to play.
    */
   public static byte prevScreenState = 0;
   /**
    * One cursor shared by every menu and by the help pages, and also used as the tick counter on
    * screen 0. setScreen zeroes it on most switches.
    */
   public static int selection = 0;
   /**
    * Shared fade step. Its absolute value times 10 is the alpha of the black overlay, so 18 steps
    * reach alpha 180.
    */
   public static byte fadeCounter = 0;
   /**
    * Half of a mode-0 fade: 0 while darkening, 1 while lightening.
    */
   public static byte fadePhase = 0;
   public String[] menuItems;
   public String[] pauseItems;
   public static SceneState game;
   public static boolean newGame;
   public Font font;
   public static boolean firstRun;
   public static boolean cutsceneDone;
   /**
    * Nine persisted bytes. Index 8 holds the difficulty as -1, 0 or 1, and loadGame fills in
    * defaults when no store exists.
    */
   public static byte[] saveData = new byte[9];
   public static Player player;
   public String[] musicNames;
   /**
    * Difficulty picked this session; the continue path writes it back over the loaded saveData[8].
    */
   public static byte savedChoice;
   public static boolean stageClear;
   /**
    * Set by the mode-0 fade when it reaches full black, and by its end respectively.
    */
   public static boolean fadeBlackReached;
   public static boolean screenFaded;
   public static byte stageTimer;
   /**
    * Intro animation stage 0 to 2 on screen 15. Stage 0 advances on a timer; later stages advance
    * on frame events in updateFrames.
    */
   public static byte stage;
   /**
    * The following arrays are indexed [stage][sprite]: types picks the GameData sprite,
    * stageFrames its frame set, and the rest hold the current frame, tick, position and
    * visibility.
    */
   public static byte[][] types;
   public static byte[][] stageFrames;
   public static byte[][] frameIndex;
   public static byte[][] frameCounter;
   public static short[][] spriteX;
   public static short[][] spriteY;
   public static boolean[][] spriteVisible;
   /**
    * Set when the last stage-2 sprite finishes a loop; drawStage then opens the main menu.
    */
   public static boolean stageComplete;
   /**
    * Briefing text, typed two lines per group. The trailing empty line is the end marker that
    * moves the briefing on to scene 1.
    */
   public String[] storyLines;
   /**
    * Typewriter cursor: the group of two lines, the row within it, the characters revealed so far,
    * and a paint counter.
    */
   public byte textGroup;
   public byte textRow;
   public byte textChar;
   public int textTick;
   /**
    * Briefing scene: 0 for the typed story, 1 for the animated one. It indexes the spriteIds
    * family of arrays below.
    */
   public int scene;
   public short flashTick;
   /**
    * Briefing sprites indexed [scene][i]: GameData id, frame set, tick, current image, left and
    * top.
    */
   public byte[][] spriteIds;
   public byte[][] frameSets;
   public byte[][] frameTicks;
   public byte[][] frameImages;
   public short[][] spriteLeft;
   public short[][] spriteTop;
   public int scrollTick;
   /**
    * Seven x,y pairs drawn as 1-pixel stars behind the briefing.
    */
   public short[] starPoints;
   /**
    * Main-menu banner animation. bannerPos holds an x,y pair per banner, bannerOn marks which are
    * drawn, bannerMove which still slide, and bannerImageIds their Assets images.
    */
   public static short[] bannerPos;
   public static boolean[] bannerOn;
   public static boolean[] bannerMove;
   public static byte[] bannerImageIds;
   public byte logoFrame;
   public short logoTick;
   /**
    * Scroll offsets of the three logo-screen layers, kept in 0 to 175.
    */
   public int[] layerOffsets;
   private static final String[] aboutLines;
   public static final String[] helpLines;
   /**
    * Page count. drawHelp recomputes it on every paint, and handleHelpKey uses it to wrap.
    */
   private int helpPages;
   /**
    * 20 rows of seven ints (slots described at resetParticle); null until initImages runs.
    */
   public int[][] particles;
   public Image[] particleImages;
   public static short[][] flyers;
   /**
    * Screen wipe state. There are 13 rows of 16 px each; wipeRows holds the black height in each
    * row, wipeIndex the leading row, wipeMode 0 for close or 1 for open, and wipeRunning blocks
    * restarts.
    */
   public static int cellHeight;
   public static int cellCount;
   public static int wipeIndex;
   public static int wipeMode;
   public static int[] wipeRows;
   public static boolean wipeRunning;

   /**
    * Builds the menu, music and briefing tables and enters screen 0, which loads the group-0
    * splash. It then starts the update thread and scatters the hidden stage-2 intro sprites.
    */
   public GameCanvas() {
      this.menuItems = new String[]{"新游戏", "继续游戏", "难度设置", "音乐设置", "帮助", "关于", "退出游戏"};
      this.pauseItems = new String[]{"返回游戏", "帮助菜单", "音乐设置", "回主菜单"};
      this.musicNames = new String[]{"menu", "briefing", "M1", "M2", "M3", "M4", "M5", "over", "clear"};
      this.storyLines = new String[]{"公元2066年，地球遭到不知名", "生物的大举入侵，人类防线一", "溃千里。危在旦夕之刻，一艘", "神秘的飞船驶近地球……", ""};
      this.spriteIds = new byte[][]{{42, 47}, {46, 45}};
      this.frameSets = new byte[][]{{0, 0}, {0, 0}};
      this.frameTicks = new byte[][]{{0, 0}, {0, 0}};
      this.frameImages = new byte[][]{{0, 0}, {0, 0}};
      this.spriteLeft = new short[][]{{65, 0}, {38, 160}};
      this.spriteTop = new short[][]{{35, 75}, {40, 20}};
      this.starPoints = new short[]{10, 10, 20, 30, 15, 120, 100, 15, 120, 60, 150, 20, 130, 135};
      this.logoFrame = 0;
      this.logoTick = 0;
      this.layerOffsets = new int[]{0, 0, 0};
      this.particles = null;
      this.particleImages = null;
      this.setScreen((byte)0);
      super.setFullScreenMode(true);
      this.thread = new Thread(this);
      this.thread.start();
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      this.font.charWidth('宽');
      randomizeStageSprites();
   }

   /**
    * Fixed-step loop. serviceRepaints waits for paint to finish, then the thread sleeps for the
    * rest of 120 ms: 35 ms of work gives an 85 ms sleep, and work over 120 ms gets no sleep.
    */
   public final void run() {
      while(this.running) {
         long start = System.currentTimeMillis();
         if (!this.keyBusy) {
            this.updateScreen();
            super.repaint();
            super.serviceRepaints();
         }

         long now;
         if ((now = System.currentTimeMillis()) - start < 120L) {
            try {
               Thread.sleep(120L - (now - start));
            } catch (InterruptedException e) {
            }
         }
      }

   }

   /**
    * Enters a screen. It loads what screens 0 and 3 need and primes MapRenderer.frameCount for
    * screens 7 and 10. It then sets selection (1 for the pause menu, unchanged for 4 and 20, 0
    * otherwise) and moves the old screenState into prevScreenState.
    */
   private void setScreen(byte state) {
      switch(state) {
      case 0:
         Assets.loadGroup((byte)0);
         break;
      case 3:
         Assets.unloadGroup((byte)0);
         Assets.loadSprites(true);
         Assets.loadGroup((byte)1);
         Assets.loadGroup((byte)19);
         Assets.loadGroup((byte)2);
         Assets.loadGroup((byte)3);
         Assets.loadGroup((byte)4);
         break;
      case 7:
         MapRenderer.frameCount = 1;
         break;
      case 10:
         MapRenderer.frameCount = 0;
      }

      // Screens 4 and 20 keep selection because their callers place the cursor on the current
      // difficulty or sound setting just before the call.
      if (state == 11) {
         selection = 1;
      } else if (state != 4 && state != 20) {
         selection = 0;
      }

      // prevScreenState becomes whatever was showing, which is the same code when a screen
      // re-enters itself.
      prevScreenState = screenState;
      screenState = state;
   }

   /**
    * Per-tick logic, run from the thread before each repaint. Most screens need none here and are
    * moved on only by paint or key handlers.
    */
   private void updateScreen() {
      switch(screenState) {
      // On screen 0, selection counts ticks. On the 11th tick, about 1.3 s in, the base data and
      // menu groups are loaded, the menu track is prepared and the sound prompt (18) appears, and
      // only then is the save read.
      case 0:
         ++selection;
         if (selection > 10) {
            Assets.loadData("/res/mapedit.init.bin");
            MapRenderer.initImages();
            Assets.clearCache();
            Assets.loadGroup((byte)1);
            Assets.loadGroup((byte)19);
            Assets.loadGroup((byte)2);
            Assets.loadGroup((byte)3);
            Assets.loadGroup((byte)4);
            Assets.loadGroup((byte)5);
            Assets.loadGroup((byte)6);
            Assets.loadGroup((byte)33);
            Assets.loadGroup((byte)24);
            Assets.loadGroup((byte)25);
            Assets.loadGroup((byte)26);
            Assets.loadGroup((byte)27);
            Assets.loadGroup((byte)28);
            Assets.loadGroup((byte)29);
            // soundOn is still false at launch, so playTrack only prefetches here; answering yes
            // on screen 18 starts the track through resumeMusic.
            this.playTrack(0, -1);
            setScreen((byte)18);
            this.loadGame();
            this.initImages();
         }
         break;
      case 5:
      case 6:
      default:
         break;
      // Stepped here, between paints: after 230 steps updateLogo leaves the screen and unloads its
      // images.
      case 16:
         this.updateLogo();
         break;
      // Loading screen. SceneState is built once and reused for later phases, and update runs
      // within this tick before the screen moves on to the briefing or to play.
      case 7:
         super.repaint();
         if (game == null) {
            game = new SceneState(this);
         }

         game.update();
         // newGame is set only by the new-game paths. Those go to the briefing (17) with
         // track 1 played once. Continue goes straight to play (9) with track 2 + phase.
         if (newGame) {
            setScreen((byte)17);
            this.playTrack(1, 1);
            Assets.totalFrames = 0;
         } else {
            startWipeClose();
            setScreen((byte)9);
            this.playTrack(2 + game.phase, -1);
            Assets.totalFrames = 0;
         }
         break;
      // Screen 10 frees the phase's own groups (7+phase for phases 0 to 2, 10 and 11 for phase 3,
      // 12 and 13 for phase 4), always frees groups 7 and 8, and saves. paint's fade-out then
      // opens the main menu.
      case 10:
         if (game.phase == 3) {
            unloadFlyerImages();
         }

         game.advance();
         MapRenderer.releaseImages();
         if (game.phase <= 2) {
            Assets.unloadGroup((byte)(7 + game.phase));
         } else if (game.phase == 3) {
            Assets.unloadGroup((byte)10);
            Assets.unloadGroup((byte)11);
         } else if (game.phase == 4) {
            Assets.unloadGroup((byte)12);
            Assets.unloadGroup((byte)13);
         }

         Assets.unloadGroup((byte)7);
         Assets.unloadGroup((byte)8);
         saveGame();
         this.stopMusic();
         break;
      // Pause screen. Nothing happens until the open wipe started by the return-to-menu item has
      // filled all 13 rows. The phase is then torn down as on screen 10, progress is saved, and
      // the main menu opens on item 1.
      case 11:
         if (wipeIndex >= cellCount) {
            game.advance();
            if (game.phase == 3) {
               unloadFlyerImages();
            }

            if (game.phase <= 2) {
               Assets.unloadGroup((byte)(7 + game.phase));
            } else if (game.phase == 3) {
               Assets.unloadGroup((byte)10);
               Assets.unloadGroup((byte)11);
            } else if (game.phase == 4) {
               Assets.unloadGroup((byte)12);
               Assets.unloadGroup((byte)13);
            }

            MapRenderer.releaseImages();
            saveGame();
            firstRun = false;
            this.stopMusic();
            if (soundOn) {
               this.playTrack(0, -1);
            }

            setScreen((byte)3);
            selection = 1;
         }
         break;
      // Phase complete: the finished phase's groups are freed and the phase advances. Past the
      // last stage, setReady(true) is passed, the game is saved, and the menu opens with the phase
      // reset to 0. Otherwise screen 7 reloads; clearing phase 0 loads phase 1 and plays track 3,
      // since newGame is false.
      case 14:
         newGame = false;
         // Arriving from screen 16, the stage-clear key handler has already started the menu track,
         // so the music is left playing.
         if (prevScreenState != 16) {
            this.stopMusic();
         }

         if (game.phase == 3) {
            unloadFlyerImages();
         }

         if (game.phase <= 2) {
            Assets.unloadGroup((byte)(7 + game.phase));
         } else if (game.phase == 3) {
            Assets.unloadGroup((byte)10);
            Assets.unloadGroup((byte)11);
         } else if (game.phase == 4) {
            Assets.unloadGroup((byte)12);
            Assets.unloadGroup((byte)13);
         }

         game.phase++;
         if (game.phase >= GameData.stageCount) {
            game.advance();
            game.setReady(true);
            saveGame();
            MapRenderer.releaseImages();
            setScreen((byte)3);
            selection = 1;
            game.phase = 0;
         } else {
            game.advance();
            game.setReady(false);
            saveGame();
            MapRenderer.releaseImages();
            setScreen((byte)7);
         }
         break;
      // Briefing: scrolling and frame animation advance per tick, while the text itself is typed
      // in paint.
      case 17:
         this.updateScrolling();
         this.updateSceneFrames();
      case 8:
      case 9:
      }

   }

   /**
    * keyBusy brackets the handler so the run loop skips its update while a key changes screen
    * state.
    */
   public final void keyPressed(int keyCode) {
      this.keyBusy = true;
      switch(screenState) {
      case 3:
         // The main menu ignores keys until the banner animation sets cutsceneDone.
         if (cutsceneDone) {
            this.handleMainMenuKey(keyCode);
         }
         break;
      case 4:
         this.handleDifficultyKey(keyCode);
         break;
      case 5:
         this.handleHelpKey(keyCode);
         break;
      case 6:
         this.handleAboutKey(keyCode);
         break;
      case 9:
         this.handlePlayKey(keyCode);
         break;
      case 11:
         this.handlePauseKey(keyCode);
         break;
      case 16:
         this.handleStageClearKey(keyCode);
         break;
      case 17:
         this.handleBriefingKey(keyCode);
         break;
      case 18:
         this.handleSoundConfirmKey(keyCode);
         break;
      case 19:
         this.handleSaveConfirmKey(keyCode);
         break;
      case 20:
         this.handleMusicMenuKey(keyCode);
      }

      this.keyBusy = false;
   }

   /**
    * Key -6 ends the stage-clear screen early. It frees the logo and layer groups that the
    * screen-21 fade loaded and leaves the phase advance to screen 14 on the next tick.
    */
   private void handleStageClearKey(int keyCode) {
      if (keyCode == -6) {
         this.logoFrame = 0;
         this.stopMusic();
         fadeInPending = true;
         this.logoTick = 0;
         if (soundOn) {
            this.playTrack(0, -1);
         }

         setScreen((byte)14);
         Assets.unloadGroup((byte)14);
         Assets.unloadGroup((byte)20);
         Assets.unloadGroup((byte)21);
         Assets.unloadGroup((byte)22);
         Assets.unloadGroup((byte)23);
         Assets.unloadGroup((byte)15);
         Assets.unloadGroup((byte)16);
         System.gc();
      }

   }

   /**
    * Key -7 skips the briefing exactly as the end of scene 1 in updateSceneFrames does: close
    * wipe, play screen, track 2 looping, and briefing state reset for the next visit.
    */
   private void handleBriefingKey(int keyCode) {
      if (keyCode == -7) {
         startWipeClose();
         setScreen((byte)9);
         this.stopMusic();
         this.playTrack(2, -1);
         this.resetStoryState();
      }

   }

   /**
    * Two items (0 off, 1 on) that wrap both ways. Both -7 and a selection return to whichever of
    * the main menu (3) or pause menu (11) opened this screen; -7 changes nothing.
    */
   private void handleMusicMenuKey(int keyCode) {
      switch(keyCode) {
      case -1:
         selection = selection <= 0 ? 1 : selection - 1;
         return;
      case -2:
         selection = selection >= 1 ? 0 : selection + 1;
         return;
      case -7:
         if (prevScreenState == 3) {
            setScreen((byte)3);
         } else if (prevScreenState == 11) {
            setScreen((byte)11);
         }

         // Back on the main menu the cursor lands on continue, or on new game when there is no
         // save, because firstRun hides continue.
         if (!firstRun) {
            selection = 1;
         } else {
            selection = 0;
         }
         break;
      case KEY_NUM5:
      case -6:
      case -5:
         // From the main menu the change takes effect at once. From pause, turning music on only
         // sets the flag, since resuming play restarts the phase track when soundOn is true.
         soundOn = selection != 0;
         if (selection == 0) {
            if (prevScreenState == 3) {
               this.stopMusic();
            } else if (prevScreenState == 11) {
               this.stopMusic();
            }
         } else if (selection == 1) {
            if (prevScreenState == 3) {
               this.playTrack(0, -1);
            } else if (prevScreenState == 11) {
               soundOn = true;
            }
         }

         if (prevScreenState == 3) {
            setScreen((byte)3);
         } else if (prevScreenState == 11) {
            setScreen((byte)11);
         }

         if (!firstRun) {
            selection = 1;
         } else {
            selection = 0;
         }
      }

   }

   /**
    * Shown when starting a new game over an existing save. -6 confirms and starts the game as a
    * first-run new game does; -7 returns to the menu.
    */
   private void handleSaveConfirmKey(int keyCode) {
      switch(keyCode) {
      case -7:
         setScreen((byte)3);
         break;
      case -6:
         newGame = true;
         Assets.unloadGroup((byte)1);
         Assets.unloadGroup((byte)19);
         Assets.unloadGroup((byte)2);
         Assets.unloadGroup((byte)3);
         Assets.unloadGroup((byte)4);
         Assets.unloadGroup((byte)5);
         Assets.unloadGroup((byte)6);
         setScreen((byte)7);
         this.stopMusic();
      }
   }

   /**
    * Launch sound prompt. Either answer moves on to the intro stage animation (15), and yes starts
    * the menu track prefetched on screen 0.
    */
   private void handleSoundConfirmKey(int keyCode) {
      switch(keyCode) {
      case -7:
         soundOn = false;
         this.stopMusic();
         setScreen((byte)15);
         break;
      case -6:
         soundOn = true;
         resumeMusic();
         setScreen((byte)15);
      }
   }

   /**
    * Seven items that wrap at both ends. On first run, item 1 (continue) is skipped in both
    * directions: down from 0 gives 2, and up from 2 gives 0.
    */
   private void handleMainMenuKey(int keyCode) {
      switch(keyCode) {
      case -2:
      case KEY_NUM8:
         selection = selection >= this.menuItems.length - 1 ? 0 : selection + 1;
         if (firstRun && selection == 1) {
            selection = 2;
            return;
         }
         break;
      case -1:
      case KEY_NUM2:
         selection = selection <= 0 ? this.menuItems.length - 1 : selection - 1;
         if (firstRun && selection == 1) {
            selection = 0;
            return;
         }
         break;
      case KEY_NUM5:
      case -6:
      case -5:
         switch(selection) {
         case 0:
            // With no save, a new game starts at once; otherwise screen 19 asks before
            // overwriting.
            if (firstRun) {
               newGame = true;
               Assets.unloadGroup((byte)1);
               Assets.unloadGroup((byte)19);
               Assets.unloadGroup((byte)2);
               Assets.unloadGroup((byte)3);
               Assets.unloadGroup((byte)4);
               Assets.unloadGroup((byte)5);
               Assets.unloadGroup((byte)6);
               setScreen((byte)7);
               this.stopMusic();
               return;
            }

            setScreen((byte)19);
            return;
         case 1:
            newGame = false;
            Assets.unloadGroup((byte)1);
            Assets.unloadGroup((byte)19);
            Assets.unloadGroup((byte)2);
            Assets.unloadGroup((byte)3);
            Assets.unloadGroup((byte)4);
            Assets.unloadGroup((byte)5);
            Assets.unloadGroup((byte)6);
            // loadGame overwrites all of saveData, so the difficulty chosen this session is copied
            // back afterwards.
            this.loadGame();
            saveData[8] = savedChoice;
            setScreen((byte)7);
            this.stopMusic();
            return;
         case 2:
            // Maps the stored difficulty -1, 0 or anything else to cursor 0, 1 or 2, the inverse
            // of the mapping in handleDifficultyKey.
            selection = saveData[8] == -1 ? 0 : (saveData[8] == 0 ? 1 : 2);
            setScreen((byte)4);
            return;
         case 3:
            selection = soundOn ? 1 : 0;
            setScreen((byte)20);
            return;
         case 4:
            setScreen((byte)5);
            return;
         case 5:
            setScreen((byte)6);
            return;
         case 6:
            // Quit: flushes Assets, stops music and clears running so the update loop ends.
            Assets.flush();
            this.stopMusic();
            setScreen((byte)-1);
            this.running = false;
            GameMidlet.quit();
            return;
         default:
            return;
         }
      default:
      }
   }

   /**
    * Three items that wrap. Selecting maps cursor 0, 1, 2 to -1, 0, 1 and stores the value in both
    * saveData[8] and savedChoice, so a later continue keeps it.
    */
   private void handleDifficultyKey(int keyCode) {
      switch(keyCode) {
      case -7:
         setScreen((byte)3);
         if (!firstRun) {
            selection = 1;
         } else {
            selection = 0;
         }
         break;
      case -1:
         selection = selection <= 0 ? 2 : selection - 1;
         break;
      case KEY_NUM5:
      case -6:
      case -5:
         saveData[8] = (byte)(selection == 0 ? -1 : (selection == 1 ? 0 : 1));
         savedChoice = saveData[8];
         setScreen((byte)3);
         if (!firstRun) {
            selection = 1;
         } else {
            selection = 0;
         }
         break;
      case -2:
         selection = selection >= 2 ? 0 : selection + 1;
      }

   }

   /**
    * Pages wrap using helpPages from the last paint. -7 returns to the pause menu if help was
    * opened from it, otherwise to the main menu.
    */
   private void handleHelpKey(int keyCode) {
      switch(keyCode) {
      case -7:
         setScreen(prevScreenState == 11 ? (byte)11 : (byte)3);
         if (!firstRun) {
            selection = 1;
         } else {
            selection = 0;
         }
         break;
      case KEY_NUM4:
      case -3:
         selection = selection > 0 ? selection - 1 : this.helpPages - 1;
         break;
      case KEY_NUM6:
      case -4:
         selection = selection < this.helpPages - 1 ? selection + 1 : 0;
      }

   }

   private void handleAboutKey(int keyCode) {
      switch(keyCode) {
      case -7:
         setScreen((byte)3);
         if (!firstRun) {
            selection = 1;
         } else {
            selection = 0;
         }
      default:
      }
   }

   /**
    * Every key reaches SceneState first. -6 also pauses, stopping music and resetting InputState
    * so no key stays held while the menu is up.
    */
   private void handlePlayKey(int keyCode) {
      SceneState.handleKey(keyCode);
      switch(keyCode) {
      case -6:
         setScreen((byte)11);
         this.stopMusic();
         InputState.menuOpen = true;
         InputState.reset();
      default:
      }
   }

   /**
    * Four items that wrap. Resume replays the phase track because pausing closed the player.
    * Return-to-menu only starts the open wipe; updateScreen finishes the exit once the wipe is
    * full.
    */
   private void handlePauseKey(int keyCode) {
      switch(keyCode) {
      case -2:
      case KEY_NUM8:
         selection = selection >= this.pauseItems.length - 1 ? 0 : selection + 1;
         break;
      case -1:
      case KEY_NUM2:
         selection = selection <= 0 ? this.pauseItems.length - 1 : selection - 1;
         break;
      case KEY_NUM5:
      case -6:
      case -5:
         switch(selection) {
         case 0:
            setScreen((byte)9);
            if (soundOn) {
               this.playTrack(2 + game.phase, -1);
            }

            return;
         case 1:
            setScreen((byte)5);
            return;
         case 2:
            selection = soundOn ? 1 : 0;
            setScreen((byte)20);
            return;
         case 3:
            startWipeOpen();
            return;
         default:
         }
      }
   }

   /**
    * Releases matter only in play, where SceneState tracks held keys.
    */
   public final void keyReleased(int keyCode) {
      if (screenState == 9) {
         SceneState.releaseKey(keyCode);
      }

   }

   /**
    * Each frame starts from the full 176x208 clip because drawFrame, typeText and the wipes narrow
    * it. Several screens step their animation here, so their speed follows the paint rate.
    */
   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, 176, 208);
      switch(screenState) {
      case 0:
         graphics.drawImage(Assets.images[0], 0, 0, 0);
         break;
      case 3:
         this.drawMainMenu(graphics);
         break;
      case 4:
         this.drawDifficultyMenu(graphics);
         break;
      case 5:
         this.drawHelp(graphics);
         break;
      case 6:
         this.drawAbout(graphics);
         break;
      case 7:
         this.drawLoading(graphics);
         break;
      case 8:
         clearScreen(graphics, 0xFFFFFF);
         if (newGame) {
            updateFade(graphics, 1, (byte)9);
         } else {
            updateFade(graphics, 1, (byte)9);
         }
         break;
      case 9:
         // game.step advances the world in paint unless the hero is frozen; sprites are then
         // sorted by depth and drawn.
         if (!SceneState.hero.frozen) {
            game.step();
         }

         game.draw(graphics, true);
         this.drawSprites(graphics, false);
         // Phase 1 shifts the origin by the camera for the particles, so the wipe is told not to
         // shift it a second time; other phases let the wipe do the shift.
         if (game.phase == 1) {
            graphics.translate(MapRenderer.cameraX, MapRenderer.cameraY);
            this.updateParticles();
            this.drawParticles(graphics);
         } else if (game.phase == 3) {
            drawFlyers(graphics);
         }

         if (wipeMode == 0) {
            drawWipeClose(graphics, game.phase != 1);
         } else if (wipeMode == 1) {
            drawWipeOpen(graphics, game.phase != 1);
         }

         // In phase 4 after stageClear, a mode-0 fade darkens the screen and lightens it once,
         // setting fadeBlackReached and then screenFaded without changing screen.
         if (game.phase == 4 && stageClear && !screenFaded) {
            graphics.translate(MapRenderer.cameraX, MapRenderer.cameraY);
            updateFade(graphics, 0, (byte)-1);
         }
         break;
      case 10:
         // Fades to black, then updateFade starts the menu track if sound is on and opens screen
         // 3. The cursor is held at 1 during the fade.
         updateFade(graphics, -1, (byte)3);
         selection = 1;
         break;
      case 11:
         this.drawPauseMenu(graphics);
         break;
      case 14:
         clearScreen(graphics, 0);
         break;
      case 15:
         // Intro stage animation after the sound prompt. Timers, frames and drawing all advance
         // per paint, and drawStage opens the menu once stageComplete is set.
         updateStageTimers();
         updateFrames();
         this.drawStage(graphics);
         this.drawSprites(graphics, true);
         break;
      case 16:
         this.drawLogoScreen(graphics);
         if (fadeInPending) {
            updateFade(graphics, 1, (byte)-1);
            System.out.println("cccccccccccccccccccccccccccccccccc");
         }
         break;
      case 17:
         this.drawStory(graphics, this.storyLines);
         this.drawSprites(graphics, true);
         break;
      case 18:
         this.drawSoundConfirm(graphics);
         break;
      case 19:
         this.drawSaveConfirm(graphics);
         break;
      case 20:
         this.drawMusicMenu(graphics);
         break;
      case 21:
         // Fades to black into screen 16. The fade loads the stage-clear images and track, and
         // fadeInPending makes screen 16 fade in.
         updateFade(graphics, -1, (byte)16);
         fadeInPending = true;
      }

   }

   /**
    * Also selects Assets.font for the text drawn after it.
    */
   private static void clearScreen(Graphics graphics, int color) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setFont(Assets.font);
   }

   /**
    * The main menu under a translucent black layer. DirectGraphics takes ARGB, so 0x78 is alpha
    * 120 of 255 across the whole screen. Text anchor 36 is BOTTOM|LEFT.
    */
   private void drawSaveConfirm(Graphics graphics) {
      this.drawMainMenu(graphics);
      int shadeColor = 0x78000000;
      int[] xs = new int[]{0, 176, 176, 0};
      int[] ys = new int[]{0, 0, 208, 208};
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      directGraphics.fillPolygon(xs, 0, ys, 0, 4, shadeColor);
      drawFrame(graphics, 30, 38, 100, 100, true, true);
      graphics.setColor(0, 101, 159);
      graphics.drawString("是否覆盖", 65, 94, 36);
      graphics.drawString("原来的存档？", 58, 120, 36);
   }

   private void drawMusicMenu(Graphics graphics) {
      clearScreen(graphics, 0);
      drawFrame(graphics, 30, 38, 100, 120, true, true);
      graphics.setColor(0, 101, 159);
      graphics.drawString("音乐关", 88, 96, 33);
      graphics.drawString("音乐开", 88, 136, 33);
      graphics.setColor(0, 255, 222);
      if (selection == 0) {
         graphics.drawString("音乐关", 87, 95, 33);
      } else if (selection == 1) {
         graphics.drawString("音乐开", 87, 135, 33);
      }

   }

   /**
    * Draws a panel: a fill offset by 8 px, a tiled texture, four corner images and optional
    * soft-key labels. For (30, 38, 100, 100) the fill covers x 38 to 137 and y 46 to 145, and the
    * texture clip covers x 40 to 135 and y 48 to 143.
    */
   private static void drawFrame(Graphics graphics, int x, int y, int width, int height, boolean leftSoftKey, boolean rightSoftKey) {
      graphics.setColor(0, 145, 201);
      graphics.fillRect(x + 8, y + 8, width, height);
      graphics.setClip(x + 10, y + 10, width - 4, height - 4);

      int offset;
      // Image 33 is drawn at y 0 once per pixel column from x+10 to x+10+width, and the clip keeps
      // only the part inside the panel.
      for(offset = 0; offset <= width; ++offset) {
         graphics.drawImage(Assets.images[33], x + 10 + offset, 0, 0);
      }

      graphics.setClip(0, 0, 176, 208);
      graphics.drawImage(Assets.images[24], x, y, 0);
      graphics.drawImage(Assets.images[25], x, y + height, 0);
      graphics.drawImage(Assets.images[26], x + width, y, 0);
      graphics.drawImage(Assets.images[27], x + width, y + height, 0);
      // The labels anchor to the bottom corners: 36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT.
      if (leftSoftKey) {
         graphics.drawImage(Assets.images[28], 0, 208, 36);
      }

      if (rightSoftKey) {
         graphics.drawImage(Assets.images[29], 176, 208, 40);
      }

   }

   private void drawSoundConfirm(Graphics graphics) {
      clearScreen(graphics, 0);
      drawFrame(graphics, 30, 38, 100, 100, true, true);
      graphics.setColor(0, 101, 159);
      graphics.drawString("是否开启音乐？", 50, 104, 36);
   }

   private static void updateStageTimers() {
      int i;
      // In stage 0, sprites with a non-zero type (indices 1 and 2) jump 35 px right per paint and
      // wrap back to x 60 or 40 once past 176.
      if (stage == 0) {
         for(i = 0; i < types[stage].length; ++i) {
            if (types[stage][i] != 0) {
               spriteX[stage][i] = (short)(spriteX[stage][i] + 35);
               if (spriteX[stage][i] > 176) {
                  spriteX[stage][i] = (short)(i == 1 ? 60 : 40);
               }
            }
         }
      }

      // The post-increment makes the test pass when stageTimer reaches 13, on the 14th paint. The
      // stage then becomes 1 and its first sprite appears.
      if (stage == 0 && stageTimer++ > 12) {
         stageTimer = 0;
         ++stage;
         spriteVisible[1][0] = true;
      }

   }

   /**
    * Stage-2 sprites from index 6 on get random positions, x 20 to 155 and y 40 to 167, because
    * abs(nextInt() % n) lies in 0 to n-1.
    */
   private static void randomizeStageSprites() {
      for(int i = 6; i < types[2].length; ++i) {
         spriteX[2][i] = (short)(20 + Math.abs(SceneState.random.nextInt() % 136));
         spriteY[2][i] = (short)(40 + Math.abs(SceneState.random.nextInt() % 128));
      }

   }

   /**
    * Steps each visible sprite through its GameData.spriteFrames list. When the counter passes the
    * end, it wraps to frame 0 and fires the stage's chain event.
    */
   private static void updateFrames() {
      for(int i = 0; i < types[stage].length; ++i) {
         if (spriteVisible[stage][i]) {
            if (frameCounter[stage][i] >= GameData.spriteFrames[types[stage][i]][stageFrames[stage][i]].length) {
               frameCounter[stage][i] = 0;
               frameIndex[stage][i] = GameData.spriteFrames[types[stage][i]][stageFrames[stage][i]][frameCounter[stage][i]];
               // Stage 1: each sprite switches to frame set 1 after its first loop and reveals the
               // next sprite. The last one moves the animation to stage 2 and reveals sprite 6.
               if (stage == 1) {
                  if (stageFrames[1][i] == 0 && i < types[1].length - 1) {
                     stageFrames[1][i] = 1;
                     spriteVisible[1][i + 1] = true;
                  } else if (stageFrames[1][i] == 0 && i == types[1].length - 1) {
                     stageFrames[1][i] = 1;
                     stage = 2;
                     spriteVisible[2][6] = true;
                  }
               } else if (stage == 2) {
                  if (i >= 6 && i < types[2].length - 1) {
                     spriteVisible[2][i] = false;
                  } else if (i == types[2].length - 1) {
                     stageComplete = true;
                  }
               }
            } else {
               frameIndex[stage][i] = GameData.spriteFrames[types[stage][i]][stageFrames[stage][i]][frameCounter[stage][i]];
            }

            // A stage-2 sprite that reaches frame image 1 reveals the next one, so sprites 6 to 12
            // appear in a cascade.
            if (stage == 2 && i >= 6 && i < types[2].length - 1 && frameIndex[2][i] == 1) {
               spriteVisible[2][i + 1] = true;
            }

            ++frameCounter[stage][i];
         }
      }

   }

   /**
    * Steps the briefing sprites through GameData.layerFrames with the same wrap-around counting as
    * updateFrames. In scene 1, a sprite in frame set 1 that finishes its loop starts play, as the
    * skip key does.
    */
   private void updateSceneFrames() {
      for(int i = 0; i < this.spriteIds[this.scene].length; ++i) {
         if (this.frameTicks[this.scene][i] >= GameData.layerFrames[this.spriteIds[this.scene][i]][this.frameSets[this.scene][i]].length) {
            this.frameTicks[this.scene][i] = 0;
            this.frameImages[this.scene][i] = GameData.layerFrames[this.spriteIds[this.scene][i]][this.frameSets[this.scene][i]][this.frameTicks[this.scene][i]];
            if (this.scene == 1 && this.frameSets[1][i] == 1) {
               startWipeClose();
               setScreen((byte)9);
               this.stopMusic();
               this.playTrack(2, -1);
               this.resetStoryState();
            }
         } else {
            this.frameImages[this.scene][i] = GameData.layerFrames[this.spriteIds[this.scene][i]][this.frameSets[this.scene][i]][this.frameTicks[this.scene][i]];
         }

         ++this.frameTicks[this.scene][i];
      }

   }

   /**
    * Puts the scene-1 sprite back at (160, 20) in frame set 0 and rewinds the text, so the next
    * briefing plays from the start.
    */
   private void resetStoryState() {
      this.spriteLeft[1][1] = 160;
      this.spriteTop[1][1] = 20;
      this.frameSets[1][1] = 0;
      this.textChar = 0;
      this.textRow = 0;
      this.textGroup = 0;
      this.textTick = 0;
      this.scene = 0;
   }

   /**
    * In scene 0, sprite 1 scrolls left 1 px every other tick and wraps from -176 to 0; drawStory
    * covers the gap. In scene 1, sprite 1 moves 3 px left and 3 px down per tick. From top 20 it
    * reaches 101 after 27 ticks (left 79) and switches to frame set 1.
    */
   private void updateScrolling() {
      if (this.scene == 0) {
         if (this.scrollTick++ % 2 == 0) {
            this.spriteLeft[0][1]--;
         }

         if (this.scrollTick >= Integer.MAX_VALUE) {
            this.scrollTick = 0;
         }

         if (this.spriteLeft[0][1] <= -176) {
            this.spriteLeft[0][1] = 0;
         }
      } else if (this.scene == 1 && this.frameSets[1][1] == 0) {
         this.spriteLeft[1][1] = (short)(this.spriteLeft[1][1] - 3);
         this.spriteTop[1][1] = (short)(this.spriteTop[1][1] + 3);
         if (this.spriteTop[1][1] >= 100) {
            this.frameSets[1][1] = 1;
            this.frameImages[1][1] = 0;
         }
      }

   }

   /**
    * Draws the scene's sprites, the stars, the typed text in scene 0 and the skip label. The clip
    * is restored to the full screen last because typeText narrows it.
    */
   private void drawStory(Graphics graphics, String[] lines) {
      clearScreen(graphics, 0);

      int i;
      for(i = 0; i < this.spriteIds[this.scene].length; ++i) {
         Assets.drawSprite(this.spriteIds[this.scene][i], this.frameSets[this.scene][i], this.spriteLeft[this.scene][i], this.spriteTop[this.scene][i], this.frameImages[this.scene][i], true, GameData.spriteBase[3]);
         // sprite 47 scrolls horizontally, so a second copy fills the wrap-around gap
         if (this.spriteIds[this.scene][i] == 47) {
            Assets.drawSprite(47, 0, 176 + this.spriteLeft[this.scene][i], this.spriteTop[this.scene][i], 0, true, GameData.spriteBase[3]);
         }
      }

      graphics.setColor(255, 255, 255);

      for(i = 0; i < this.starPoints.length; i += 2) {
         graphics.fillRect(this.starPoints[i], this.starPoints[i + 1], 1, 1);
      }

      if (this.scene == 0) {
         this.typeText(graphics, lines);
      }

      graphics.setColor(255, 255, 255);
      graphics.setClip(0, 0, 176, 208);
      graphics.drawString("跳过", 176, 208, 40);
   }

   // Typewriter effect: two rows per group, the current row revealed by widening the clip
   private void typeText(Graphics graphics, String[] lines) {
      graphics.setColor(0x888888);

      int row;
      // Rows already finished in this group are drawn whole. The current row is drawn under a clip
      // that widens by charWidth('靠') - 4 per revealed character, and textChar grows every second
      // paint.
      for(row = 0; row < this.textRow; ++row) {
         graphics.drawString(lines[this.textGroup * 2 + row], 3, 136 + (row + 1) * (this.font.getHeight() + 2), 36);
      }

      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int restoreHeight = graphics.getClipHeight();
      // The clip spans exactly the current row, with its top at 136 + row*(h+2), while the
      // bottom-anchored text sits at 136 + (row+1)*(h+2).
      graphics.setClip(3, 136 + this.textRow * (this.font.getHeight() + 2), this.textChar * (this.font.charWidth('靠') - 4), this.font.getHeight() + 2);
      graphics.drawString(lines[this.textGroup * 2 + this.textRow], 3, 136 + (this.textRow + 1) * (this.font.getHeight() + 2), 36);
      if (++this.textTick % 2 == 0) {
         this.textChar++;
      }

      if (this.textChar > lines[this.textGroup * 2 + this.textRow].length()) {
         if (this.textGroup * 2 + this.textRow >= lines.length - 1) {
            this.textChar = 0;
            this.textRow = 0;
            this.textGroup = 0;
            ++this.scene;
         } else {
            this.textRow++;
            this.textChar = 0;
            if (this.textRow > 1) {
               this.textRow = 0;
               this.textGroup++;
            }
         }
      }

      graphics.setClip(clipX, clipY, clipWidth, restoreHeight);
   }

   private void drawStage(Graphics graphics) {
      clearScreen(graphics, 0);
      if (stage == 0) {
         graphics.setColor(32, 42, 85);
         graphics.fillRect(0, 60, 176, 100);
      }

      // In stage 2, every even flashTick paints a white frame instead of the sprites, which
      // produces a flash.
      if (stage == 2 && this.flashTick++ % 2 == 0) {
         graphics.setColor(255, 255, 255);
         graphics.fillRect(0, 0, 176, 208);
      } else {
         for(int i = 0; i < types[stage].length; ++i) {
            if (spriteVisible[stage][i]) {
               Assets.drawSpriteAlt(types[stage][i], stageFrames[stage][i], spriteX[stage][i], spriteY[stage][i], frameIndex[stage][i], true, GameData.spriteBase[3] + 1);
            }
         }
      }

      // Ends the intro on the main menu once updateFrames sets stageComplete.
      if (stageComplete) {
         setScreen((byte)3);
      }

   }

   /**
    * Banners 0 and 1 slide up and down 15 px per paint. Once banner 1 passes y 208 (eight steps
    * from 94), both are swapped for banners 2 and 3. These slide 20 px per paint toward x 7 and
    * arrive in nine steps. Banner 4 then slides 30 px per paint from -80 to 10 in three steps and
    * sets cutsceneDone.
    */
   private static void drawBanner(Graphics graphics) {
      for(int i = 0; i < bannerOn.length; ++i) {
         if (bannerOn[i]) {
            if (bannerMove[i]) {
               if (i == 0) {
                  bannerPos[1] = (short)(bannerPos[1] - 15);
               } else if (i == 1) {
                  bannerPos[3] = (short)(bannerPos[3] + 15);
                  if (bannerPos[3] >= 208) {
                     bannerOn[1] = false;
                     bannerOn[0] = false;
                     bannerOn[3] = true;
                     bannerOn[2] = true;
                  }
               } else if (i == 2) {
                  bannerPos[4] = (short)(bannerPos[4] + 20);
               } else if (i == 3) {
                  bannerPos[6] = (short)(bannerPos[6] - 20);
                  // The equality stops depend on the step sizes: 187 - 9*20 = 7 and -80 + 3*30 =
                  // 10.
                  if (bannerPos[6] == 7) {
                     bannerMove[3] = false;
                     bannerMove[2] = false;
                     bannerOn[4] = true;
                  }
               } else if (i == 4) {
                  bannerPos[8] = (short)(bannerPos[8] + 30);
                  if (bannerPos[8] == 10) {
                     bannerMove[4] = false;
                     cutsceneDone = true;
                  }
               }
            }

            graphics.drawImage(Assets.images[bannerImageIds[i]], bannerPos[2 * i], bannerPos[2 * i + 1], 0);
         }
      }

   }

   /**
    * Shows the items before and after the cursor, wrapping at the ends. The current item is drawn
    * twice, 1 px apart, as a shadowed highlight.
    */
   private void drawMainMenu(Graphics graphics) {
      clearScreen(graphics, 0);
      graphics.drawImage(Assets.images[1], 0, 0, 20);
      drawBanner(graphics);
      graphics.setColor(2, 36, 91);
      graphics.drawString(this.menuItems[selection - 1 < 0 ? this.menuItems.length - 1 : selection - 1], 44, 153, 33);
      graphics.setColor(2, 36, 91);
      graphics.drawString(this.menuItems[selection + 1 > this.menuItems.length - 1 ? 0 : selection + 1], 44, 201, 33);
      graphics.setColor(53, 53, 45);
      graphics.drawString(this.menuItems[selection], 43, 176, 33);
      graphics.setColor(255, 242, 0);
      graphics.drawString(this.menuItems[selection], 44, 177, 33);
   }

   private void drawDifficultyMenu(Graphics graphics) {
      clearScreen(graphics, 0);
      drawFrame(graphics, 30, 38, 100, 120, true, true);
      graphics.setColor(0, 101, 159);
      graphics.drawString("简单", 88, 96, 33);
      graphics.drawString("普通", 88, 116, 33);
      graphics.drawString("困难", 88, 136, 33);
      graphics.setColor(0, 255, 222);
      if (selection == 0) {
         graphics.drawString("简单", 87, 95, 33);
      } else if (selection == 1) {
         graphics.drawString("普通", 87, 115, 33);
      } else if (selection == 2) {
         graphics.drawString("困难", 87, 135, 33);
      }

   }

   /**
    * Progress is MapRenderer.frameCount against Assets.totalFrames, capped at 100. The 20x5 grid
    * has 100 cells at an 8 px pitch and is filled up to and including cell percent, so 0% shows
    * one lit cell.
    */
   private void drawLoading(Graphics graphics) {
      clearScreen(graphics, 0);
      int percent = 0;
      if (Assets.totalFrames > 0) {
         percent = MapRenderer.frameCount * 100 / Assets.totalFrames;
      }

      if (percent > 100) {
         percent = 100;
      }

      int markX = 0;
      int markY = 0;

      for(int row = 0; row < 5; ++row) {
         for(int col = 0; col < 20; ++col) {
            graphics.setColor(0, 188, 245);
            graphics.drawRect(8 + col * 6 + col * 2, 60 + row * 6 + row * 2, 6, 6);
            if (row * 20 + col <= percent) {
               graphics.fillRect(8 + col * 6 + col * 2 + 1, 60 + row * 6 + row * 2 + 1, 4, 4);
            }

            // The current cell gets a cross whose arms grow with its column. At 45%, row 2 column
            // 5, the cell is at (48, 76) and the arms reach 10 px from (55, 83), with the percent
            // label beside it. At 100% no cell matches, so markX stays 0 and the ready text is
            // shown instead.
            if (row * 20 + col == percent) {
               markX = 8 + col * 6 + col * 2;
               markY = 60 + row * 6 + row * 2;
               graphics.setColor(0, 255, 222);
               graphics.drawLine(markX + 1 + 6 - col * 2, markY + 1 + 6, markX + 1 + 6 + col * 2, markY + 1 + 6);
               graphics.drawLine(markX + 1 + 6, markY + 1 + 6 - col * 2, markX + 1 + 6, markY + 1 + 6 + col * 2);
            }
         }
      }

      graphics.setColor(0, 255, 222);
      if (percent == 100) {
         graphics.drawString("100%  准备完毕", 88, 104, 17);
      } else {
         graphics.drawString(String.valueOf((new StringBuffer()).append(percent).append("%")), markX + 5 + 6, markY + 5 + 6, 0);
         graphics.drawString("读取中", 88, 104, 17);
      }

   }

   // mode > 0 fades in from black, mode < 0 fades out to black, mode 0 fades to black and back
   private void updateFade(Graphics graphics, int mode, byte nextScreen) {
      // A fadeCounter of 0 starts a new fade. A fade-in begins at 18 and counts down, so the
      // overlay thins from alpha 170; fade-out and mode 0 begin at 1 and count up.
      if (fadeCounter == 0) {
         if (mode > 0) {
            fadeCounter = 18;
         } else if (mode < 0 || mode == 0) {
            fadeCounter = 1;
         }
      }

      if (mode > 0) {
         if (--fadeCounter <= 0) {
            if (nextScreen != -1) {
               setScreen(nextScreen);
            }

            fadeCounter = 0;
            fadeInPending = false;
            return;
         }
      } else if (mode < 0) {
         // A fade-out ends on its 18th step with a solid black frame. Entering screen 16 also
         // swaps the phase art for the logo groups and plays the clear track once; entering screen
         // 3 restarts the menu track.
         if (++fadeCounter >= 18) {
            fadeCounter = 0;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            if (nextScreen == 16) {
               MapRenderer.releaseImages();
               if (game.phase <= 2) {
                  Assets.unloadGroup((byte)(7 + game.phase));
               } else if (game.phase == 3) {
                  Assets.unloadGroup((byte)10);
                  Assets.unloadGroup((byte)11);
               } else if (game.phase == 4) {
                  Assets.unloadGroup((byte)12);
                  Assets.unloadGroup((byte)13);
               }

               this.stopMusic();
               Assets.loadGroup((byte)20);
               Assets.loadGroup((byte)21);
               Assets.loadGroup((byte)22);
               Assets.loadGroup((byte)23);
               Assets.loadGroup((byte)14);
               Assets.loadGroup((byte)15);
               Assets.loadGroup((byte)16);
               this.playTrack(8, 1);
               wipeIndex = 0;
            } else if (nextScreen == 3 && soundOn) {
               this.playTrack(0, -1);
            }

            if (nextScreen != -1) {
               setScreen(nextScreen);
            }

            return;
         }
      } else if (mode == 0) {
         // Mode 0 darkens up to 20 (alpha 200), paints one solid black frame, then lightens back
         // to 0.
         if (fadePhase == 0) {
            if (++fadeCounter >= 20) {
               fadeCounter = 20;
               fadePhase = 1;
               fadeBlackReached = true;
               graphics.setColor(0);
               graphics.fillRect(0, 0, 176, 208);
            }
         } else if (fadePhase == 1 && --fadeCounter <= 0) {
            fadeCounter = 0;
            screenFaded = true;
            if (nextScreen != -1) {
               setScreen(nextScreen);
            }

            return;
         }
      }

      // Overlay for the current step: a counter of 9 gives 90 << 24, which is black at alpha 90.
      int shadeColor = Math.abs(fadeCounter) * 10 << 24;
      int[] xs = new int[]{0, 176, 176, 0};
      int[] ys = new int[]{0, 0, 208, 208};
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      directGraphics.fillPolygon(xs, 0, ys, 0, 4, shadeColor);
   }

   /**
    * logoFrame cycles 0 to 5. After 230 calls on one screen the stage-clear key path runs the same
    * way. Layers scroll 2, 4 and 8 px per call and wrap at 176, with each layer drawn a second time
    * 176 px to the left.
    */
   private void updateLogo() {
      this.logoFrame = (byte)(this.logoFrame + 1);
      ++this.logoTick;
      if (this.logoFrame >= 6) {
         this.logoFrame = 0;
      }

      if (this.logoTick >= 230) {
         this.logoFrame = 0;
         this.stopMusic();
         fadeInPending = true;
         this.logoTick = 0;
         if (soundOn) {
            this.playTrack(0, -1);
         }

         setScreen((byte)14);
         Assets.unloadGroup((byte)14);
         Assets.unloadGroup((byte)20);
         Assets.unloadGroup((byte)21);
         Assets.unloadGroup((byte)22);
         Assets.unloadGroup((byte)23);
         Assets.unloadGroup((byte)15);
         Assets.unloadGroup((byte)16);
         System.gc();
      }

      // Resetting to 0 instead of subtracting 176 gives the same position, because 2, 4 and 8 each
      // divide 176.
      this.layerOffsets[0] += 2;
      this.layerOffsets[1] += 4;
      this.layerOffsets[2] += 8;
      if (this.layerOffsets[0] >= 176) {
         this.layerOffsets[0] = 0;
      }

      if (this.layerOffsets[1] >= 176) {
         this.layerOffsets[1] = 0;
      }

      if (this.layerOffsets[2] >= 176) {
         this.layerOffsets[2] = 0;
      }

   }

   /**
    * Each layer is drawn at its offset and again at offset - 176, so offset 40 gives copies at 40
    * and -136 and the 176-px width stays covered. The logo drops 1 px for frames 3 to 5, and its
    * right part alternates between images 15 and 16 each frame.
    */
   private void drawLogoScreen(Graphics graphics) {
      clearScreen(graphics, 0);
      graphics.drawImage(Assets.images[20], 0, 0, 0);
      graphics.drawImage(Assets.images[21], this.layerOffsets[0], 128, 0);
      graphics.drawImage(Assets.images[21], -(176 - this.layerOffsets[0]), 128, 0);
      graphics.drawImage(Assets.images[22], this.layerOffsets[1], 144, 0);
      graphics.drawImage(Assets.images[22], -(176 - this.layerOffsets[1]), 144, 0);
      graphics.drawImage(Assets.images[23], this.layerOffsets[2], 176, 0);
      graphics.drawImage(Assets.images[23], -(176 - this.layerOffsets[2]), 176, 0);
      int logoY = this.logoFrame <= 2 ? 98 : 99;
      graphics.drawImage(Assets.images[14], 53, logoY, 0);
      if (this.logoFrame % 2 == 0) {
         graphics.drawImage(Assets.images[15], 120, logoY, 0);
      } else {
         graphics.drawImage(Assets.images[16], 120, logoY, 0);
      }

      graphics.setColor(255, 255, 255);
      graphics.drawString("跳过", 0, 208, 36);
   }

   // Insertion sort of the draw order by depth
   private static void sortSprites() {
      for(int i = 1; i < Assets.spriteCount; ++i) {
         int j;
         // Lower depth is drawn first. An element only shifts past strictly greater depths, so
         // equal depths keep their order, and elements already in order are skipped.
         if (Assets.depths[Assets.order[i]] < Assets.depths[Assets.order[i - 1]]) {
            int current = Assets.order[i];
            j = i - 1;

            do {
               Assets.order[j + 1] = Assets.order[j];
               --j;
            } while(j >= 0 && Assets.depths[current] < Assets.depths[Assets.order[j]]);

            Assets.order[j + 1] = current;
         }
      }

   }

   /**
    * The draw list is emptied after drawing, so it must be filled again before the next call.
    * Passing true skips the depth sort.
    */
   private void drawSprites(Graphics graphics, boolean unsorted) {
      if (!unsorted) {
         sortSprites();
      }

      for(int i = 0; i < Assets.spriteCount; ++i) {
         Assets.drawSpriteAt(graphics, Assets.order[i]);
      }

      Assets.spriteCount = 0;
   }

   private void drawAbout(Graphics graphics) {
      int frameX = 2;
      int frameY = 6;
      int frameWidth = 155;
      int frameHeight = 180;
      clearScreen(graphics, 0);
      drawFrame(graphics, frameX, frameY, frameWidth, frameHeight, false, true);
      // The title and the about lines are centred on x 88, 20 px apart, inside a frame with only
      // the right soft-key label.
      Assets.drawText(graphics, "关        于", 88, 20, 17, 0xFFFFFF);

      for(int i = 0; i < aboutLines.length; ++i) {
         Assets.drawText(graphics, aboutLines[i], 88, 45 + i * 20, 17, 0xFFFFFF);
      }

   }

   /**
    * Eight lines of 17 px per page, with helpPages rounding up: the 57 help lines make (57-1)/8+1
    * = 8 pages, and page 8 holds only the last line.
    */
   private void drawHelp(Graphics graphics) {
      byte linesPerPage = 8;
      byte lineSpacing = 17;
      byte frameX = 2;
      byte frameY = 6;
      int frameWidth = 155;
      int frameHeight = 180;
      clearScreen(graphics, 0);
      drawFrame(graphics, frameX, frameY, frameWidth, frameHeight, false, true);
      this.helpPages = (helpLines.length - 1) / linesPerPage + 1;
      // An out-of-range cursor is wrapped back into range: -1 with 8 pages becomes 7.
      if (selection >= this.helpPages || selection < 0) {
         selection = (selection + this.helpPages) % this.helpPages;
      }

      int first = selection * linesPerPage;

      for(int i = 0; i < linesPerPage && first + i < helpLines.length; ++i) {
         Assets.drawText(graphics, helpLines[first + i], 88, 28 + i * lineSpacing, 17, 0xFFFFFF);
      }

      graphics.drawString(String.valueOf((new StringBuffer()).append(selection + 1).append("/").append(this.helpPages)), 153, 180, 17);
      graphics.drawString("<<", 78, 180, 17);
      graphics.drawString(">>", 98, 180, 17);
   }

   /**
    * Redraws the current game frame without stepping it, shades it at alpha 120, and lists the
    * four items 20 px apart starting at y 70. The origin is already shifted when the open wipe is
    * drawn on top.
    */
   private void drawPauseMenu(Graphics graphics) {
      game.draw(graphics, true);
      this.drawSprites(graphics, false);
      graphics.translate(MapRenderer.cameraX, MapRenderer.cameraY);
      int shadeColor = 0x78000000;
      int[] xs = new int[]{0, 176, 176, 0};
      int[] ys = new int[]{0, 0, 208, 208};
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      directGraphics.fillPolygon(xs, 0, ys, 0, 4, shadeColor);
      drawFrame(graphics, 30, 38, 100, 120, false, false);

      for(int i = 0; i < this.pauseItems.length; ++i) {
         graphics.setColor(0, 101, 159);
         graphics.drawString(this.pauseItems[i], 88, 20 * (i + 1) + 50, 17);
      }

      graphics.setColor(0, 255, 222);
      graphics.drawString(this.pauseItems[selection], 87, 20 * (selection + 1) + 50 - 1, 17);
      if (wipeMode == 1) {
         drawWipeOpen(graphics, false);
      }

   }

   public final void showNotify() {
      if (soundOn) {
         try {
            // Because && binds tighter than ||, help and the music menu count only when they were
            // reached from the main menu; from pause, the stopped game music stays off.
            if (screenState == 3 || screenState == 4 || screenState == 5 && prevScreenState == 3 || screenState == 6 || screenState == 15 || screenState == 19 || screenState == 20 && prevScreenState == 3) {
               this.playTrack(0, -1);
               return;
            }

            if (screenState == 17) {
               // The briefing track loops here, although it plays only once on first entry.
               this.playTrack(1, -1);
            } else if (screenState == 16) {
               this.playTrack(8, -1);
               return;
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Switches play to the pause screen directly, keeping prevScreenState and selection as they
    * were, and clears any held keys.
    */
   public final void hideNotify() {
      InputState.reset();
      if (screenState == 9) {
         screenState = 11;
      }

      // The player is released and dropped, and showNotify creates a new one when the app
      // returns.
      if (player != null && player.getState() == Player.STARTED) {
         try {
            player.stop();
            player.deallocate();
            player.close();
            player = null;
            System.gc();
         } catch (Exception e) {
         }
      }

   }

   /**
    * Writes the nine bytes as one record. A new store gets addRecord, whose first record ID is 1,
    * and later saves overwrite record 1. If the store cannot be opened nothing is written, and an
    * open store is always closed.
    */
   public static void saveGame() {
      RecordStore store = null;

      try {
         try {
            store = RecordStore.openRecordStore("game", true);
         } catch (Exception e) {
         }

         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         for(int i = 0; i < saveData.length; ++i) {
            out.writeByte(saveData[i]);
         }

         byte[] record = bytes.toByteArray();
         if (store != null) {
            if (store.getNumRecords() <= 0) {
               store.addRecord(record, 0, record.length);
            } else {
               System.out.println((new StringBuffer()).append("save OKKKKKK22222 the ID is ").append(store.getNextRecordID()).toString());
               store.setRecord(1, record, 0, record.length);
            }
         }
      } catch (Exception e) {
         System.err.println(e);
      } finally {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }

      }

      System.gc();
   }

   /**
    * With no store, firstRun is set and saveData gets defaults: 1 at index 0, 5 at index 5, 3 at
    * index 6 and zero elsewhere. Otherwise record 1 is copied byte by byte; extra bytes are
    * skipped, and a short record leaves the remaining entries unchanged.
    */
   private void loadGame() {
      RecordStore store = null;
      int count = 0;

      try {
         store = RecordStore.openRecordStore("game", false);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
      }

      try {
         if (store == null) {
            firstRun = true;

            for(int i = 0; i < saveData.length; ++i) {
               if (i == 5) {
                  saveData[i] = 5;
               } else if (i == 6) {
                  saveData[i] = 3;
               } else if (i == 0) {
                  saveData[i] = 1;
               } else {
                  saveData[i] = 0;
               }
            }

            return;
         }

         firstRun = false;
         byte[] record = store.getRecord(1);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));

         while(in.available() != 0) {
            if (count < saveData.length) {
               saveData[count++] = in.readByte();
            } else {
               System.out.println("There are too many bytes");
               in.skipBytes(1);
            }
         }
      } catch (Exception e) {
      } finally {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }
      }

   }

   /**
    * Builds a MIDI player for /res/<name>.mid, so "M1" gives /res/M1.mid. On a media or I/O error,
    * player keeps its previous value.
    */
   private static void playMusic(String name) {
      InputStream stream = "a".getClass().getResourceAsStream((new StringBuffer()).append("/res/").append(name).append(".mid").toString());

      try {
         player = Manager.createPlayer(stream, "audio/midi");
      } catch (MediaException e) {
      } catch (IOException e) {
      }

   }

   private static void resumeMusic() {
      if (player != null) {
         try {
            player.start();
         } catch (MediaException e) {
            System.out.println((new StringBuffer()).append("start :").append(e).toString());
         }
      }

   }

   /**
    * The track number is used only when no player exists; otherwise the existing player is reused,
    * so most paths that change track call stopMusic first. A loop count of -1 repeats without end,
    * and 1 plays once.
    */
   private void playTrack(int track, int loopCount) {
      if (player == null) {
         playMusic(this.musicNames[track]);
      }

      try {
         // A playing track is left alone. With sound off the player is only prefetched, and
         // resumeMusic can start it later.
         if (player.getState() != Player.STARTED) {
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
            if (soundOn) {
               player.start();
            }
         }
      } catch (MediaException e) {
      }

   }

   /**
    * Fully releases and drops the player, so the next playTrack builds a new one.
    */
   private static void stopMusic() {
      if (player != null) {
         try {
            player.stop();
            player.deallocate();
            player.close();
            player = null;
         } catch (MediaException e) {
         }

         System.gc();
      }

   }

   /**
    * Image 30 is cut into the three particle sizes: [1] is the 3x3 at (0,0), [2] the 4x3 at (3,0),
    * and [0] the 1x1 at (4,0). [0] is assigned last because the other cuts need the full image.
    */
   private void initImages() {
      if (this.particleImages == null) {
         this.particleImages = new Image[3];
      }

      this.particleImages[0] = Assets.loadImage((byte)30);
      this.particleImages[1] = Image.createImage(this.particleImages[0], 0, 0, 3, 3, 0);
      this.particleImages[2] = Image.createImage(this.particleImages[0], 3, 0, 4, 3, 0);
      this.particleImages[0] = Image.createImage(this.particleImages[0], 4, 0, 1, 1, 0);
      this.particles = new int[20][7];

      for(int i = 0; i < this.particles.length; ++i) {
         this.resetParticle(i);
      }

   }

   // Particle slots: 0 x, 1 y, 2 dx, 3 dy, 4 initial size, 5 tick, 6 current size
   private void resetParticle(int index) {
      this.particles[index][0] = Math.abs(SceneState.random.nextInt() % 150);
      this.particles[index][1] = -Math.abs(SceneState.random.nextInt() % 40);
      this.particles[index][2] = SceneState.random.nextInt() % 6;
      if (this.particles[index][2] == 0) {
         this.particles[index][2]++;
      }

      this.particles[index][3] = Math.abs(SceneState.random.nextInt() % 6) + 1;
      this.particles[index][4] = Math.abs(SceneState.random.nextInt() % 2) + 1;
      this.particles[index][5] = 0;
      this.particles[index][6] = this.particles[index][4];
   }

   /**
    * Every 10 ticks a particle respawns with chance 1/4; otherwise it shrinks one size with chance
    * 1/3, never below 0. Either way it takes a new velocity. Leaving x -10 to 186, or passing y
    * 186, also respawns it.
    */
   private void updateParticles() {
      if (this.particles != null) {
         for(int i = 0; i < this.particles.length; ++i) {
            this.particles[i][0] += this.particles[i][2];
            this.particles[i][1] += this.particles[i][3];
            ++this.particles[i][5];
            if (this.particles[i][5] >= 10) {
               if (Math.abs(SceneState.random.nextInt() % 4) == 0) {
                  this.resetParticle(i);
               } else if (Math.abs(SceneState.random.nextInt() % 3) == 0 && this.particles[i][6] >= 1) {
                  --this.particles[i][6];
               }

               this.particles[i][5] = 0;
               this.particles[i][2] = SceneState.random.nextInt() % 6;
               if (this.particles[i][2] == 0) {
                  this.particles[i][2]++;
               }

               this.particles[i][3] = Math.abs(SceneState.random.nextInt() % 6) + 1;
            }

            if (this.particles[i][0] < -10 || this.particles[i][0] > 186 || this.particles[i][1] > 186) {
               this.resetParticle(i);
            }
         }

      }
   }

   /**
    * Each particle is skipped with chance 1/20 per frame, which makes the particles flicker.
    */
   private void drawParticles(Graphics graphics) {
      for(int i = 0; i < this.particles.length; ++i) {
         if (Math.abs(SceneState.random.nextInt() % 20) > 0) {
            graphics.drawImage(this.particleImages[this.particles[i][6]], this.particles[i][0], this.particles[i][1], 0);
         }
      }

   }

   // Flyer slots: 0 image side, 1 x, 2 y, 3 dx, 4 active flag
   public static void initFlyers(boolean loadImages) {
      // Images are loaded only when asked for; the respawns triggered by updateFlyers reuse them.
      if (loadImages) {
         Assets.images[31] = Assets.loadImage((byte)31);
         Assets.images[32] = Assets.loadImage((byte)32);
      }

      // Two flyers start left of the view moving right and two start right of it moving left, all
      // placed relative to the camera, and all start active.
      for(int i = 0; i < flyers.length; ++i) {
         if (i == 0) {
            flyers[i][0] = 1;
            flyers[i][1] = (short)(MapRenderer.cameraX - 61);
            flyers[i][2] = (short)(MapRenderer.cameraY + 30);
            flyers[i][3] = 1;
         } else if (i == 1) {
            flyers[i][0] = 1;
            flyers[i][1] = (short)(MapRenderer.cameraX - 81);
            flyers[i][2] = (short)(MapRenderer.cameraY + 40);
            flyers[i][3] = 1;
         } else if (i == 2) {
            flyers[i][0] = -1;
            flyers[i][1] = (short)(MapRenderer.cameraX + 176);
            flyers[i][2] = (short)(MapRenderer.cameraY + 100);
            flyers[i][3] = -1;
         } else if (i == 3) {
            flyers[i][0] = -1;
            flyers[i][1] = (short)(MapRenderer.cameraX + 176 + 25);
            flyers[i][2] = (short)(MapRenderer.cameraY + 125);
            flyers[i][3] = -1;
         }

         flyers[i][4] = 1;
      }

   }

   /**
    * A flyer moves by dx while it is between cameraX - 100 and cameraX + 206 and above cameraY +
    * 168. Outside that area it turns inactive and stays inactive. Once all four are inactive, the
    * wave restarts.
    */
   private static void updateFlyers() {
      for(int i = 0; i < flyers.length; ++i) {
         if (flyers[i][1] < MapRenderer.cameraX + 176 + 30 && flyers[i][1] > MapRenderer.cameraX - 100 && flyers[i][2] < MapRenderer.cameraY + 176 - 8) {
            flyers[i][1] += flyers[i][3];
         } else {
            flyers[i][4] = -1;
         }
      }

      if (flyers[0][4] == -1 && flyers[1][4] == -1 && flyers[2][4] == -1 && flyers[3][4] == -1) {
         initFlyers(false);
      }

   }

   private void drawFlyers(Graphics graphics) {
      // Movement happens inside this draw call, so flyer speed follows the paint rate.
      updateFlyers();

      for(int i = 0; i < flyers.length; ++i) {
         if (flyers[i][4] == 1) {
            int imageIndex = flyers[i][0] == 1 ? 31 : 32;
            graphics.drawImage(Assets.images[imageIndex], flyers[i][1], flyers[i][2], 0);
         }
      }

   }

   private static void unloadFlyerImages() {
      Assets.unloadGroup((byte)31);
      Assets.unloadGroup((byte)32);
   }

   /**
    * A running wipe is never restarted. An open wipe starts with every row empty and the leading
    * row at 0.
    */
   public static void startWipeOpen() {
      if (!wipeRunning) {
         wipeRunning = true;
         wipeIndex = 0;
         wipeMode = 1;

         for(int i = 0; i < wipeRows.length; ++i) {
            wipeRows[i] = 0;
         }

      }
   }

   /**
    * Each paint, the leading row and the five below it grow by 6, 5 and so on down to 1 px. The
    * leading row moves on when its row reaches 16; row 0 grows 6, 12, 18 and moves on after three
    * paints. The screen fills black from top to bottom.
    */
   private static void drawWipeOpen(Graphics graphics, boolean translate) {
      if (wipeIndex <= cellCount) {
         if (translate) {
            graphics.translate(MapRenderer.cameraX, MapRenderer.cameraY);
         }

         int row;
         for(row = 0; row < cellCount; ++row) {
            if (row - wipeIndex < 6 && row - wipeIndex >= 0) {
               wipeRows[row] = wipeRows[row] + 6 - (row - wipeIndex);
               if (wipeRows[row] >= cellHeight && row == wipeIndex) {
                  ++wipeIndex;
               }
            }
         }

         for(row = 0; row < cellCount; ++row) {
            graphics.setColor(0);
            graphics.setClip(0, row * cellHeight, 176, wipeRows[row]);
            graphics.fillRect(0, row * cellHeight, 176, wipeRows[row]);
         }
      }

      // The wipe ends once all 13 rows are passed, which the pause case in updateScreen waits for.
      if (wipeIndex == cellCount) {
         wipeRunning = false;
      }

   }

   /**
    * A close wipe starts with every row full (16 px) and the leading row at the bottom, row 12.
    */
   private static void startWipeClose() {
      if (!wipeRunning) {
         wipeRunning = true;
         wipeIndex = cellCount - 1;
         wipeMode = 0;

         for(int i = 0; i < wipeRows.length; ++i) {
            wipeRows[i] = 16;
         }

      }
   }

   /**
    * The mirror of the open wipe. The leading row and the five above it shrink by 6 down to 1 px
    * per paint, and the leading row moves up once its row is empty. The screen is uncovered from
    * bottom to top, and the wipe ends at row 0.
    */
   private static void drawWipeClose(Graphics graphics, boolean translate) {
      if (wipeIndex >= 0) {
         if (translate) {
            graphics.translate(MapRenderer.cameraX, MapRenderer.cameraY);
         }

         int row;
         for(row = cellCount - 1; row >= 0; --row) {
            if (wipeIndex - row < 6 && wipeIndex - row >= 0) {
               wipeRows[row] = wipeRows[row] - 6 + (wipeIndex - row);
               if (wipeRows[row] <= 0 && row == wipeIndex) {
                  --wipeIndex;
               }
            }
         }

         for(row = 0; row < cellCount; ++row) {
            graphics.setColor(0);
            graphics.setClip(0, row * cellHeight, 176, wipeRows[row]);
            graphics.fillRect(0, row * cellHeight, 176, wipeRows[row]);
         }
      }

      if (wipeIndex == 0) {
         wipeRunning = false;
      }

   }

   static {
      // Intro stage tables with 3, 6 and 13 sprites per stage. Stage 2 repeats stage 1's six
      // sprites (frame set 1, visible) before seven hidden ones that randomizeStageSprites places.
      types = new byte[][]{{0, 1, 2}, {4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3}};
      stageFrames = new byte[][]{{0, 0, 0}, {0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0}};
      frameIndex = new byte[][]{{0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
      frameCounter = new byte[][]{{0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
      spriteX = new short[][]{{5, 60, 40}, {88, 56, 136, 128, 32, 48}, {88, 56, 136, 128, 32, 48, 0, 0, 0, 0, 0, 0, 0}};
      spriteY = new short[][]{{104, 104, 104}, {72, 160, 48, 128, 96, 32}, {72, 160, 48, 128, 96, 32, 0, 0, 0, 0, 0, 0, 0}};
      spriteVisible = new boolean[][]{{true, true, true}, {false, false, false, false, false, false}, {true, true, true, true, true, true, false, false, false, false, false, false, false}};
      // One x,y pair per banner: 0 at (0,10), 1 at (0,94), 2 at (-173,6), 3 at (187,7), 4 at
      // (-80,62). Only 0 and 1 are shown at first.
      bannerPos = new short[]{0, 10, 0, 94, -173, 6, 187, 7, -80, 62};
      bannerOn = new boolean[]{true, true, false, false, false};
      bannerMove = new boolean[]{true, true, true, true, true};
      bannerImageIds = new byte[]{5, 6, 2, 3, 4};
      aboutLines = new String[]{"示例-中国地区发行商", "网址：", "www.publisher.example", "客服电话：", "000-00000000-000", "客服邮箱：", "support@publisher.example"};
      helpLines = new String[]{"帮助", "游戏背景", "外星人大举进攻，未来战士", "-魂斗罗穿越时间前来拯救", "人类！使用4种超强武器对", "抗外星人突击队，生化军，", "变异昆虫，机器军团等超过", "20种的敌人！", "操作说明", "左右方向键或4,6：", "左右运动", "中间确认键或5：", "跳跃", "下方向键或8：", "卧倒", "上方向键或2：", "向上射击", "卧倒时按确认键或5：", "下跳", "1：向左上方射击", "3：向右上方射击", "7：向左下方射击", "9：向右下方射击", "*键和#键：", "切换武器", "左软键：调出菜单", "攻略要点", "关底1 巨龙有2种攻击方式：", "3连直线弹和单发追踪弹。", "因为只有攻击龙口才能对其", "造成伤害，普通机枪的站立", "攻击只在它攻击的瞬间可以", "命中，多使用跳跃攻击是破", "关的良方。", "关底2 机器螳螂有3种攻击", "方式：镰刀刀光，流星导弹", "，口部机枪。它放流星导弹", "时破绽非常大，为攻击的最", "好时机。", "关底3 变形守卫有2种攻击", "方式：格林机枪，飞行撞击。", "耐心趴下躲避格林机枪，在", "它飞行时边跳跃躲避边给予", "重创。", "关底4 山顶巨人的攻击方式", "有3种：眼睛激光，扔石头，", "拳攻击。后期会进入暴走状", "态一边发激光一边扔石头。", "细心躲避，抓住发激光的空", "隙对它的眼睛进攻吧。", "最终关底 外星首脑，躲避它", "的连续追踪攻击要不停移动", "，而碰到3方向火焰又要停", "在安全的地区不动才行。抓", "住它放爆破的时机反击。后", "期的落石雨靠极高的反应力", "可躲过。胜利就在眼前了！"};
      flyers = new short[4][5];
      cellHeight = 16;
      // 208 / 16 gives 13 wipe rows covering the screen height.
      cellCount = 208 / cellHeight;
      wipeIndex = 0;
      wipeMode = 0;
      wipeRows = new int[cellCount];
      wipeRunning = false;
   }
}
