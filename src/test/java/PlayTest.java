/*
 * Plays stages on the emulated phone: the loading bar, walking and jumping against the map, stage
 * effects, and lives running out. Some tests freeze the hero and call SceneState.step through
 * stepper, so a frame of movement happens only on each call. Other tests hold keys and watch the
 * hero's fields across paints.
 */
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PlayTest {
   private Phone phone = new Phone();

   @After
   public void stop() {
      phone.stop();
   }

   /** Counts the hero's restarts at the stage's start while the right key is held, until the game is over. */
   private int restartsUntilGameOver() {
      // [0] counts restarts and [1] holds the last x. A drop in x between paints means the hero
      // was put back at the start.
      int[] restarts = {0, phone.heroX()};
      phone.onPaint = () -> {
         if (phone.heroX() < restarts[1]) {
            restarts[0]++;
         }
         restarts[1] = phone.heroX();
      };
      // Holding RIGHT walks the hero into the pit again after each restart, until game over
      // (screen 10).
      phone.down(Phone.RIGHT);
      phone.awaitScreen(10, 30);
      return restarts[0];
   }

   @Test
   public void loadingFillsTheBarThenANewGameGoesToTheBriefingWithItsMusic() {
      boolean[] full = {false};
      // The last of the bar's 100 cells, filled.
      phone.onPaint = () -> full[0] |= phone.screen() == 7 && phone.pixel(162, 94) == 0x00BCF5;
      phone.toMenu(true);
      // Without a save the new game starts at once.
      phone.press(Phone.FIRE);
      assertEquals(7, phone.screen());
      phone.awaitScreen(17, 10);
      assertTrue(full[0]);
      phone.awaitMusic();
   }

   @Test
   public void heroWalksJumpsAndStopsAtTheWallWhileTheCameraFollows() {
      phone.toMenu(false);
      phone.toPlay();
      // This is stage 0's start, column 2 and row 9, each times 16.
      assertEquals(32, phone.heroX());
      assertEquals(144, phone.heroY());
      phone.down(Phone.RIGHT);
      phone.down(Phone.FIRE);
      phone.await("a jump", 5, () -> phone.heroY() < 144);
      phone.up(Phone.FIRE);
      phone.await("over the pit", 10, () -> phone.heroX() > 112 && phone.heroY() == 144);
      // The wall at 192 stops the hero's right edge, which leaves x at 176.
      phone.await("at the wall", 10, () -> phone.heroX() == 176);
      phone.await("the camera", 5, () -> phone.number("MapRenderer", "cameraX") == 176 - 68);
      assertEquals(176, phone.heroX());
      assertNotEquals(0, phone.number("MapRenderer", "scrollOffset"));
      phone.down(Phone.FIRE);
      phone.await("over the wall", 10, () -> phone.heroX() > 192);
   }

   /** Stops the game's own stepping of the hero and gives a call that steps it one frame. */
   private MethodHandle stepper() throws ReflectiveOperationException {
      phone.set("SceneState", "hero.frozen", true);
      Object game = phone.get("GameCanvas", "game");
      return MethodHandles.publicLookup().unreflect(game.getClass().getMethod("step")).bindTo(game);
   }

   @Test
   public void aTapOfFireBetweenTwoFramesStillJumps() throws Throwable {
      phone.toMenu(false);
      phone.toPlay();
      MethodHandle step = stepper();
      phone.press(Phone.FIRE);
      // The key is both pressed and released before this step, and jumpPressed alone makes the
      // jump: -16 + 2 gives speedY -14.
      step.invoke();
      assertTrue(phone.heroY() < 144);
   }

   @Test
   public void wallsStopWalkingButAreNoFloorAndPlatformsAreFloorsButNoWalls() throws Throwable {
      phone.toMenu(false);
      phone.toPlay();
      MethodHandle step = stepper();
      phone.set("SceneState", "hero.x", 170);
      phone.down(Phone.RIGHT);
      step.invoke();
      step.invoke();
      // The first step moves 6 px, from 170 to 176. The second is blocked at the wall's edge, 192.
      assertEquals(176, phone.heroX());
      phone.up(Phone.RIGHT);
      // Dropped onto the wall, the hero falls through it to the ground.
      phone.set("SceneState", "hero.x", 192);
      phone.set("SceneState", "hero.y", 60);
      // Falling speeds of 2, 4, ... up to 12 per frame carry y from 60 past 144 within 12 steps.
      for (int i = 0; i < 12; i++) {
         step.invoke();
      }
      assertEquals(144, phone.heroY());
      // Dropped onto the platform, it lands on it.
      phone.set("SceneState", "hero.x", 300);
      phone.set("SceneState", "hero.y", 40);
      for (int i = 0; i < 12; i++) {
         step.invoke();
      }
      // The feet are then at 96 + 32 = 128, the platform's top.
      assertEquals(96, phone.heroY());
      // At the platform's height it walks into it from the side.
      phone.set("SceneState", "hero.x", 270);
      phone.set("SceneState", "hero.y", 112);
      phone.down(Phone.RIGHT);
      step.invoke();
      // This is one frame's 6 px, because isPassable lets the hero into the platform from the
      // side.
      assertEquals(276, phone.heroX());
      phone.up(Phone.RIGHT);
      // Under it, a jump does not rise.
      phone.set("SceneState", "hero.y", 144);
      // Setting y does not set onGround, so this step lands the hero before the jump.
      step.invoke();
      phone.down(Phone.FIRE);
      step.invoke();
      // The head edge, 143, lies inside the platform, so canFly stops the rise at once.
      assertEquals(144, phone.heroY());
   }

   @Test
   public void stageTwoShowsTheParticles() {
      phone.continueFrom(2);
      // saveData[0] counts stages from 1, so stage 2 is phase 1.
      assertEquals(1, phone.phase());
      int[][] particles = (int[][]) phone.get("GameMidlet", "canvas.particles");
      int before = particles[0][1];
      phone.frames(2);
      assertNotEquals(before, particles[0][1]);
   }

   @Test
   public void stageFourShowsTheFlyersAndTheBlinkingOverlay() {
      phone.continueFrom(4);
      assertEquals(3, phone.phase());
      assertNotNull(((Object[]) phone.get("Assets", "images"))[31]);
      short[][] flyers = (short[][]) phone.get("GameCanvas", "flyers");
      int before = flyers[0][1];
      Set<Integer> overlay = new HashSet<>();
      phone.onPaint = () -> overlay.add(phone.pixel(100, 50));
      phone.frames(4);
      // Over four paints, the overlay pixel takes exactly two colours.
      assertEquals(2, overlay.size());
      assertTrue(flyers[0][1] > before);
      assertEquals(1, flyers[0][4]);
   }

   @Test
   public void theLastLifeLostInThePitEndsTheGameAndSavesTheStage() throws Exception {
      phone.toMenu(false);
      phone.toPlay();
      // Normal gives 3 - 0 = 3 lives: two restarts, and the third fall ends the game.
      assertEquals(2, restartsUntilGameOver());
      phone.awaitScreen(3, 10);
      // The menu then highlights Continue, and the saved record holds stage 1.
      assertEquals(1, phone.selection());
      assertEquals(1, phone.record()[0]);
   }

   @Test
   public void hardLeavesTwoLives() {
      phone.toMenu(false);
      phone.select(2);
      phone.press(Phone.DOWN, Phone.FIRE);
      phone.toPlay();
      // Hard gives 3 - 1 = 2 lives, so there is one restart.
      assertEquals(1, restartsUntilGameOver());
   }
}
