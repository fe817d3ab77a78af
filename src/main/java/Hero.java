/**
 * The player's character. Its box is 16 x 32 px with the top-left corner at (x, y) in the map.
 */
public final class Hero {
   public int x;
   public int y;
   public int speedY;
   public boolean onGround;
   // Set while play must stand still: step is not called.
   public boolean frozen;
}
