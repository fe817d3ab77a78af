/*
 * Tests for the stage-clear screen, the pause menu, continuing a saved game and leaving the app,
 * run through the Phone harness. Each test gets a fresh Phone from its field initialiser, and the
 * @After method stops it so no run leaks into the next. Tests press keys, wait for screen numbers,
 * and read or overwrite game fields by class name and field path to skip slow waits or place the
 * hero.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StageTest {
   private Phone phone = new Phone();

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void theStageEndShowsTheClearScreenWithItsMusicThenTheNextStage() {
      phone.toMenu(true);
      phone.toPlay();
      phone.down(Phone.RIGHT);
      phone.down(Phone.FIRE);
      // A player state of 400 is the media Player's STARTED state, so the clear screen's music is
      // playing.
      phone.awaitScreen(16, 30);
      assertEquals(400, phone.playerState());
      // The screen goes on by itself after 230 frames.
      phone.set("GameMidlet", "canvas.logoTick", (short) 225);
      phone.awaitScreen(9, 10);
      assertEquals(1, phone.phase());
      assertEquals(32, phone.heroX());
   }

   /** Walks the hero in from near the stage's end to its stage-clear screen. */
   private void toClearScreen() {
      // RIGHT is released before it is pressed, so the walk starts from a new key press whatever
      // state the key was left in. At x 440 the hero is near the stage's end and reaches it within
      // the wait.
      phone.awaitPlay();
      phone.set("SceneState", "hero.x", 440);
      phone.up(Phone.RIGHT);
      phone.down(Phone.RIGHT);
      phone.awaitScreen(16, 10);
   }

   @Test
   public void everyClearScreenRunsItsFullTimeAfterOneTimedOutOrWasSkipped() {
      phone.toMenu(false);
      phone.toPlay();
      toClearScreen();
      phone.set("GameMidlet", "canvas.logoTick", (short) 225);
      phone.awaitScreen(9, 10);
      toClearScreen();
      // Twenty frames on, the second clear screen is still showing, so it did not inherit the
      // counter pushed to 225 for the first.
      phone.frames(20);
      assertEquals(16, phone.screen());
      phone.press(Phone.LEFT_SOFT);
      toClearScreen();
      // After the second screen was skipped with the soft key, the third starts its counter again
      // from near zero.
      assertTrue(phone.number("GameMidlet", "canvas.logoTick") < 10);
   }

   @Test
   public void afterTheLastStageFadesToBlackAndBackTheClearScreenLeadsToTheMenu() throws Exception {
      phone.continueFrom(5);
      assertEquals(4, phone.phase());
      phone.down(Phone.RIGHT);
      phone.down(Phone.FIRE);
      phone.await("the end", 30, () -> phone.flag("GameCanvas", "stageClear"));
      assertTrue(phone.flag("SceneState", "hero.frozen"));
      phone.await("black", 5, () -> phone.flag("GameCanvas", "fadeBlackReached"));
      phone.awaitScreen(16, 10);
      phone.press(Phone.LEFT_SOFT);
      phone.awaitScreen(3, 5);
      assertEquals(0, phone.phase());
      assertEquals(1, phone.record()[0]);
   }

   @Test
   public void pauseMenuShadesPlayResumesShowsHelpSwitchesMusicAndGoesToTheMenu() throws Exception {
      phone.toMenu(true);
      phone.toPlay();
      int lit = phone.pixel(2, 2);
      phone.press(Phone.LEFT_SOFT);
      assertEquals(11, phone.screen());
      assertEquals(0, phone.playerState());
      phone.frames(2);
      // Black at alpha 120 over the stage.
      assertEquals((lit >> 16) * 135 / 255, phone.pixel(2, 2) >> 16, 1);
      phone.press(Phone.UP, Phone.FIRE);
      assertEquals(9, phone.screen());
      assertEquals(400, phone.playerState());
      phone.press(Phone.LEFT_SOFT, Phone.FIRE);
      assertEquals(5, phone.screen());
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(11, phone.screen());
      phone.select(2);
      phone.press(Phone.UP, Phone.FIRE);
      assertFalse(phone.flag("GameCanvas", "soundOn"));
      assertEquals(11, phone.screen());
      phone.select(3);
      phone.awaitScreen(3, 10);
      assertEquals(1, phone.selection());
      assertEquals(1, phone.record()[0]);
   }

   @Test
   public void continueResumesTheSavedStageWithTheChosenDifficultyAlsoAfterARestart() {
      phone.seedSave(3);
      phone.toMenu(true);
      phone.select(2);
      // Selecting the third menu item, then DOWN and two FIREs, picks the non-default choice
      // before continuing.
      phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE);
      assertEquals(7, phone.screen());
      phone.awaitScreen(9, 10);
      assertEquals(0, phone.number("GameCanvas", "wipeMode"));
      phone.awaitMusic();
      phone.awaitPlay();
      assertEquals(2, phone.phase());
      // Byte 8 of the save records the chosen difficulty; after the restart below, one FIRE fewer
      // leaves it at 0.
      assertEquals(1, phone.saveData()[8]);
      phone.press(Phone.LEFT_SOFT);
      phone.select(3);
      phone.awaitScreen(3, 10);
      phone.restart();
      phone.toMenu(false);
      phone.press(Phone.DOWN, Phone.FIRE);
      phone.awaitScreen(9, 10);
      assertEquals(2, phone.phase());
      assertEquals(0, phone.saveData()[8]);
   }

   @Test
   public void leavingStopsTheMusicAndPausesPlayAndComingBackToTheMenuPlaysItAgain() {
      phone.toMenu(true);
      // The canvas is kept so it can be shown again after a Form covers it, as another app taking
      // the display would.
      Displayable canvas = (Displayable) phone.get("GameMidlet", "canvas");
      phone.show(new Form("call"));
      assertEquals(0, phone.playerState());
      phone.show(canvas);
      assertEquals(400, phone.playerState());
      phone.toPlay();
      phone.show(new Form("call"));
      assertEquals(11, phone.screen());
      assertEquals(0, phone.playerState());
   }
}
