import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The stage in play: loads it on the load screen, steps the hero each frame of play and draws the
 * map and the hero. GameCanvas keeps its state in static fields, so the canvas is not kept here.
 */
public final class SceneState {
   public static Random random = new Random();
   public static Hero hero = new Hero();
   public int phase;
   private MapRenderer map;
   private int lives;

   public SceneState(GameCanvas canvas) {
   }

   /**
    * Loads the stage: the first one for a new game, else the one advance() saved.
    */
   public final void update() {
      phase = GameCanvas.newGame ? 0 : GameCanvas.saveData[0] - 1;
      // loadLevel repaints the load screen twice.
      Assets.totalFrames = 2;
      if (map == null) {
         map = new MapRenderer(176, 208);
      }

      map.loadLevel(phase);
      // 3 lives on normal, one more on easy (-1) and one fewer on hard (1).
      lives = GameCanvas.saveData[6] - GameCanvas.saveData[8];
      restart();
      InputState.reset();
      hero.frozen = false;
      GameCanvas.stageClear = false;
      GameCanvas.fadeBlackReached = false;
      GameCanvas.screenFaded = false;
      GameCanvas.fadePhase = 0;
      if (phase == 3) {
         GameCanvas.initFlyers(true);
      }
   }

   private void restart() {
      hero.x = GameData.startPositions[2 * phase] * 16;
      hero.y = GameData.startPositions[2 * phase + 1] * 16;
      hero.speedY = 0;
   }

   /**
    * One frame of play. Collision codes: moving sideways checks isPassable at the leading edge,
    * moving up or down checks canFly at the head or below the feet.
    */
   public final void step() {
      int width = map.mapWidth * 16;
      int dx = InputState.left ? -1 : (InputState.right ? 1 : 0);
      for (int i = 0; i < 6 && dx != 0; i++) {
         int edge = dx < 0 ? hero.x - 1 : hero.x + 16;
         // The camera does not scroll back, so the hero stops at its left edge.
         if (hero.x + dx < MapRenderer.cameraX || !map.isPassable(edge, hero.y) || !map.isPassable(edge, hero.y + 16) || !map.isPassable(edge, hero.y + 31)) {
            break;
         }

         hero.x += dx;
      }

      if ((InputState.jump || InputState.jumpPressed) && hero.onGround) {
         hero.speedY = -16;
      }

      InputState.jumpPressed = false;

      hero.speedY = Math.min(hero.speedY + 2, 12);
      hero.onGround = false;
      int dy = hero.speedY < 0 ? -1 : 1;
      for (int i = Math.abs(hero.speedY); i > 0; i--) {
         int edge = dy < 0 ? hero.y - 1 : hero.y + 32;
         if (!map.canFly(hero.x, edge) || !map.canFly(hero.x + 15, edge)) {
            hero.onGround = dy > 0;
            hero.speedY = 0;
            break;
         }

         hero.y += dy;
      }

      if (hero.y > map.mapHeight * 16) {
         // Below the map: a life is lost, and with none left the game is over.
         if (--lives <= 0) {
            GameCanvas.screenState = 10;
         } else {
            restart();
            MapRenderer.cameraX = hero.x - MapRenderer.screenCenterX;
         }
      } else if (hero.x + 16 >= width) {
         // The last stage first fades to black and back; draw goes on once it has.
         if (phase == 4) {
            GameCanvas.stageClear = true;
            hero.frozen = true;
         } else {
            GameCanvas.screenState = 21;
         }
      }

      map.updateCamera(hero.x, hero.y, false, false, (short)0, (short)width, (byte)(hero.onGround ? 0 : 3), (byte)0);
   }

   /**
    * Leaves the graphics translated to the camera; GameCanvas translates back after drawing the
    * queue.
    */
   public final void draw(Graphics graphics, boolean full) {
      if (GameCanvas.screenFaded) {
         GameCanvas.screenState = 21;
      }

      graphics.translate(-MapRenderer.cameraX, -MapRenderer.cameraY);
      map.render(graphics, this);
      Assets.drawSprite(0, 0, hero.x, hero.y, 0, false, GameData.spriteBase[3]);
   }

   /**
    * Puts the stage into the save: saveData[0] counts stages from 1, like its default.
    */
   public final void advance() {
      GameCanvas.saveData[0] = (byte)(phase + 1);
   }

   /**
    * After the last stage the run is over, and Continue starts again at the first stage.
    */
   public final void setReady(boolean finished) {
      if (finished) {
         GameCanvas.saveData[0] = 1;
      }
   }

   public static void handleKey(int keyCode) {
      setKey(keyCode, true);
   }

   public static void releaseKey(int keyCode) {
      setKey(keyCode, false);
   }

   private static void setKey(int keyCode, boolean down) {
      switch(keyCode) {
      case -3:
      case Canvas.KEY_NUM4:
         InputState.left = down;
         break;
      case -4:
      case Canvas.KEY_NUM6:
         InputState.right = down;
         break;
      case -5:
      case Canvas.KEY_NUM5:
         InputState.jump = down;
         InputState.jumpPressed |= down;
      }
   }
}
