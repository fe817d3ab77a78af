import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game in MicroEmulator, started headless as the emulator starts it (record stores in memory).
 * The game's classes live in the emulator's MIDlet class loader, so their state is read by name.
 */
final class Phone {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
   MIDlet midlet;
   volatile int paints;
   /** Runs after each paint of the screen, on the phone's event thread. */
   volatile Runnable onPaint = () -> { };

   Phone() {
      Headless.main(new String[]{"GameMidlet"});
      midlet = MIDletBridge.getCurrentMIDlet();
      DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(image -> {
         paints++;
         onPaint.run();
      });
   }

   /** Ends this run of the program and starts it again on the same phone (its record stores stay). */
   void restart() {
      stop();
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      midlet = MIDletBridge.getCurrentMIDlet();
   }

   /** Ends the game's loop, then the MIDlet if it is still running. */
   void stop() {
      try {
         Object canvas = get("GameMidlet", "canvas");
         java.lang.reflect.Field running = type("GameCanvas").getDeclaredField("running");
         java.lang.reflect.Field thread = type("GameCanvas").getDeclaredField("thread");
         running.setAccessible(true);
         thread.setAccessible(true);
         running.set(canvas, false);
         ((Thread) thread.get(canvas)).join(2000);
         if (MIDletBridge.getCurrentMIDlet() == midlet) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
         }
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   Class<?> type(String name) {
      try {
         return midlet.getClass().getClassLoader().loadClass(name);
      } catch (ClassNotFoundException e) {
         throw new RuntimeException(e);
      }
   }

   /** A static field, or a field of the object that a static field holds: "SceneState.hero.x". */
   Object get(String owner, String path) {
      try {
         Object value = null;
         Class<?> type = type(owner);
         for (String name : path.split("\\.")) {
            java.lang.reflect.Field field = type.getField(name);
            value = field.get(value);
            type = value == null ? null : value.getClass();
         }
         return value;
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
   }

   void set(String owner, String path, Object value) {
      int dot = path.lastIndexOf('.');
      Object target = dot < 0 ? null : get(owner, path.substring(0, dot));
      try {
         (target == null ? type(owner) : target.getClass()).getField(path.substring(dot + 1)).set(target, value);
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
   }

   int number(String owner, String path) {
      return ((Number) get(owner, path)).intValue();
   }

   boolean flag(String owner, String path) {
      return (Boolean) get(owner, path);
   }

   int screen() {
      return number("GameCanvas", "screenState");
   }

   int selection() {
      return number("GameCanvas", "selection");
   }

   byte[] saveData() {
      return (byte[]) get("GameCanvas", "saveData");
   }

   int heroX() {
      return number("SceneState", "hero.x");
   }

   int heroY() {
      return number("SceneState", "hero.y");
   }

   /** The stage that game.phase holds. */
   int phase() {
      return number("GameCanvas", "game.phase");
   }

   int playerState() {
      Player player = (Player) get("GameCanvas", "player");
      return player == null ? 0 : player.getState();
   }

   DisplayAccess display() {
      return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
   }

   /** Waits until the phone's event queue has handled what was queued before. */
   void sync() {
      CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(midlet).callSerially(done::countDown);
      try {
         done.await();
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   void down(int key) {
      display().keyPressed(key);
      sync();
   }

   void up(int key) {
      display().keyReleased(key);
      sync();
   }

   void press(int... keys) {
      for (int key : keys) {
         down(key);
         up(key);
      }
   }

   /** Shows another screen; the one it replaces is hidden after it is shown. */
   void show(Displayable other) {
      display().setCurrent(other);
      sync();
      sync();
   }

   void await(String what, int seconds, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + seconds * 1000L;
      while (!condition.getAsBoolean()) {
         assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
            throw new RuntimeException(e);
         }
      }
   }

   void awaitMusic() {
      await("music", 5, () -> playerState() == 400);
   }

   void awaitScreen(int state, int seconds) {
      await("screen " + state + ", at " + screen(), seconds, () -> screen() == state);
   }

   void frames(int count) {
      int end = paints + count;
      await(count + " frames", 10, () -> paints >= end);
   }

   /** Answers the music prompt and waits for the main menu to take keys. */
   void toMenu(boolean music) {
      awaitScreen(18, 10);
      press(music ? LEFT_SOFT : RIGHT_SOFT);
      awaitScreen(3, 20);
      await("banners", 10, () -> flag("GameCanvas", "cutsceneDone"));
   }

   /** Moves the menu's highlight down to the item and selects it. */
   void select(int item) {
      for (int i = 0; i < 8 && selection() != item; i++) {
         press(DOWN);
      }
      assertEquals(item, selection());
      press(FIRE);
   }

   /** A new game from the main menu, with the briefing skipped. */
   void toPlay() {
      select(0);
      if (screen() == 19) {
         press(LEFT_SOFT);
      }
      awaitScreen(17, 10);
      press(RIGHT_SOFT);
      awaitPlay();
   }

   /** Waits for play, with the hero standing and the closing wipe done. */
   void awaitPlay() {
      awaitScreen(9, 10);
      await("landing", 5, () -> flag("SceneState", "hero.onGround") && !flag("GameCanvas", "wipeRunning"));
   }

   /** Saves saveData with the game's own saveGame before the splash loads the save. */
   void seedSave(int stage) {
      byte[] data = saveData();
      data[0] = (byte) stage;
      data[6] = 3;
      try {
         type("GameCanvas").getMethod("saveGame").invoke(null);
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
   }

   byte[] record() throws RecordStoreException {
      RecordStore store = RecordStore.openRecordStore("game", false);
      try {
         return store.getRecord(1);
      } finally {
         store.closeRecordStore();
      }
   }

   /** Continue from the main menu, over a save at that stage (counted from 1). */
   void continueFrom(int stage) {
      seedSave(stage);
      toMenu(false);
      press(DOWN, FIRE);
      awaitPlay();
   }

   /** A pixel of the phone's screen as 0xRRGGBB. */
   int pixel(int x, int y) {
      J2SEMutableImage screen = (J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
      return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
   }

}
