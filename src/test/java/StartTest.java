/*
 * Tests for the splash screen, whose soft keys decide whether music plays during the intro and
 * after. Each test starts a fresh Phone and stops it afterwards.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest {
   private Phone phone = new Phone();

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void splashAsksForMusicAndLeftSoftKeyPlaysTheIntroWithMusicToTheMenu() {
      // Screen 0 is checked before any frame is waited on, so it is the screen showing at launch.
      assertEquals(0, phone.screen());
      phone.awaitScreen(18, 10);
      phone.press(Phone.LEFT_SOFT);
      assertEquals(15, phone.screen());
      assertTrue(phone.flag("GameCanvas", "soundOn"));
      assertEquals(400, phone.playerState());
      // The intro's three stages: the moving sprites, the sprites revealed one by one, the flashes.
      phone.await("intro stage 1", 5, () -> phone.number("GameCanvas", "stage") == 1);
      phone.await("intro stage 2", 10, () -> phone.number("GameCanvas", "stage") == 2);
      phone.awaitScreen(3, 10);
      // The music started by the left soft key is still playing when the menu appears.
      assertEquals(400, phone.playerState());
   }

   @Test
   public void rightSoftKeyPlaysTheIntroWithMusicOff() {
      phone.awaitScreen(18, 10);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(15, phone.screen());
      assertFalse(phone.flag("GameCanvas", "soundOn"));
      // State 0 means no Player has started, matching the sound flag being off.
      assertEquals(0, phone.playerState());
   }
}
