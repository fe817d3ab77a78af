/**
 * The keys held during play. SceneState.handleKey and releaseKey set them and SceneState.step
 * reads them.
 */
public final class InputState {
   public static boolean left;
   public static boolean right;
   public static boolean jump;
   // Set when the pause menu opens.
   public static boolean menuOpen;

   public static void reset() {
      left = false;
      right = false;
      jump = false;
   }
}
