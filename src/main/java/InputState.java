/**
 * The keys held during play. SceneState.handleKey and releaseKey set them and SceneState.step
 * reads them.
 */
public final class InputState {
   public static boolean left;
   public static boolean right;
   public static boolean jump;
   // Set by a press of jump and kept until the next step has seen it, however short the tap.
   public static boolean jumpPressed;
   // Set when the pause menu opens.
   public static boolean menuOpen;

   public static void reset() {
      left = false;
      right = false;
      jump = false;
      jumpPressed = false;
   }
}
