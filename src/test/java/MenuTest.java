/*
 * Drives the main menu and its screens on the emulated phone with key presses, checking
 * screenState and the highlighted item after each one. Every test starts the game in a new Phone
 * and stops it afterwards. Screen 18 is the music prompt, 3 is the main menu, 17 is the briefing
 * and 9 is play.
 */
import org.junit.After;
import org.microemu.MIDletBridge;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest {
   private Phone phone = new Phone();

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void menuTakesKeysOnceTheBannersStopAndSkipsContinueWithoutSave() {
      phone.awaitScreen(18, 10);
      phone.press(Phone.RIGHT_SOFT);
      phone.awaitScreen(3, 20);
      // The banners are still moving, so the menu ignores the DOWN that follows and the highlight
      // stays on 0.
      assertFalse(phone.flag("GameCanvas", "cutsceneDone"));
      phone.press(Phone.DOWN);
      assertEquals(0, phone.selection());
      phone.await("banners", 10, () -> phone.flag("GameCanvas", "cutsceneDone"));
      assertEquals(10, ((short[]) phone.get("GameCanvas", "bannerPos"))[8]);
      phone.press(Phone.DOWN);
      // With no save, Continue (item 1) is skipped: DOWN goes from 0 to 2, and UP goes back to 0.
      assertEquals(2, phone.selection());
      phone.press(Phone.UP);
      assertEquals(0, phone.selection());
      phone.press(Phone.UP);
      // UP on the first item wraps to the last, 6. Keypad 2 then moves up to 5, and 8 followed by
      // DOWN goes from 5 to 6 and wraps to 0.
      assertEquals(6, phone.selection());
      phone.press('2');
      assertEquals(5, phone.selection());
      phone.press('8', Phone.DOWN);
      assertEquals(0, phone.selection());
   }

   @Test
   public void newGameOverASaveAsksFirst() {
      // The save is written before the splash reads it, so DOWN can reach Continue.
      phone.seedSave(2);
      phone.toMenu(false);
      phone.press(Phone.DOWN);
      assertEquals(1, phone.selection());
      // New Game over a save opens screen 19. The right soft key backs out of it, and the left
      // soft key confirms into loading.
      phone.press(Phone.UP, Phone.FIRE);
      assertEquals(19, phone.screen());
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(3, phone.screen());
      phone.press(Phone.FIRE, Phone.LEFT_SOFT);
      assertEquals(7, phone.screen());
      phone.awaitScreen(17, 10);
      // The new game starts at the first stage even though the save holds stage 2.
      assertEquals(0, phone.phase());
   }

   @Test
   public void difficultyStoresTheChoiceAndBackKeepsIt() {
      phone.toMenu(false);
      phone.select(2);
      assertEquals(4, phone.screen());
      // The screen opens on item 1. UP goes to 0 and then wraps to 2, and FIRE stores 1, so the
      // item index minus one is what gets stored.
      assertEquals(1, phone.selection());
      phone.press(Phone.UP, Phone.UP);
      assertEquals(2, phone.selection());
      phone.press(Phone.FIRE);
      assertEquals(3, phone.screen());
      assertEquals(1, phone.saveData()[8]);
      phone.select(2);
      // The screen reopens on item 2. DOWN wraps to 0, but the right soft key leaves without
      // storing. Keypad 5 then confirms item 0 as -1.
      phone.press(Phone.DOWN, Phone.RIGHT_SOFT);
      assertEquals(3, phone.screen());
      assertEquals(1, phone.saveData()[8]);
      phone.select(2);
      phone.press(Phone.DOWN, '5');
      assertEquals(-1, phone.saveData()[8]);
   }

   @Test
   public void musicItemTurnsTheMenuMusicOnAndOff() {
      phone.toMenu(false);
      phone.select(3);
      assertEquals(20, phone.screen());
      assertEquals(0, phone.selection());
      phone.press(Phone.DOWN, Phone.FIRE);
      assertEquals(3, phone.screen());
      assertTrue(phone.flag("GameCanvas", "soundOn"));
      // 400 is the MMAPI STARTED state.
      assertEquals(400, phone.playerState());
      phone.select(3);
      phone.press(Phone.UP, Phone.FIRE);
      assertFalse(phone.flag("GameCanvas", "soundOn"));
      // 0 is what playerState gives when there is no player.
      assertEquals(0, phone.playerState());
   }

   @Test
   public void helpPagesWrapBothWays() {
      phone.toMenu(false);
      phone.select(4);
      assertEquals(5, phone.screen());
      phone.frames(2);
      phone.press(Phone.LEFT);
      // The 8 help pages wrap both ways: LEFT on page 0 shows 7, RIGHT shows 0 again, and 6, 6, 4
      // nets one page forward.
      assertEquals(7, phone.selection());
      phone.press(Phone.RIGHT);
      assertEquals(0, phone.selection());
      phone.press('6', '6', '4');
      assertEquals(1, phone.selection());
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(3, phone.screen());
   }

   @Test
   public void aboutGoesBack() {
      phone.toMenu(false);
      phone.select(5);
      assertEquals(6, phone.screen());
      phone.frames(2);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(3, phone.screen());
   }

   @Test
   public void exitEndsTheMidlet() {
      phone.toMenu(false);
      phone.press(Phone.UP);
      assertEquals(6, phone.selection());
      // The key goes to the display without sync. The test then waits until the emulator's current
      // MIDlet is another one.
      phone.display().keyPressed(Phone.FIRE);
      phone.await("the end", 5, () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
   }

   @Test
   public void briefingTypesTheStoryThenStartsPlayByItself() {
      phone.toMenu(false);
      phone.press(Phone.FIRE);
      phone.awaitScreen(17, 10);
      // The briefing runs until canvas.scene reaches 1, then switches to play on its own.
      phone.await("scene 1", 30, () -> phone.number("GameMidlet", "canvas.scene") == 1);
      phone.awaitScreen(9, 10);
   }

   @Test
   public void rightSoftKeySkipsTheBriefing() {
      phone.toMenu(false);
      phone.press(Phone.FIRE);
      phone.awaitScreen(17, 10);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(9, phone.screen());
      assertEquals(0, phone.number("GameCanvas", "wipeMode"));
   }
}
