/**
 * The game's tables. mapSizes comes from the map editor's /res/mapedit.init.bin and each stage's
 * start from /res/mapedit.level.bin; Assets reads both.
 */
public final class GameData {
   public static final byte stageCount = 5;
   // Images under /res by id. 17 is the stage's tiles, 18 the sprites of the briefing and play, 19
   // the sprites of the intro; the other ids are the ones GameCanvas draws and loads.
   public static final String[] imageNames = {"splash.png", "menu.png", "title0.png", "title1.png", "title2.png", "title3.png", "title4.png", "back0.png", "back1.png", "back2.png", "back3.png", "back3b.png", "back4.png", "back4b.png", "clear0.png", "clear1.png", "clear2.png", "tiles.png", "sprites.png", "intro.png", "clear3.png", "clear4.png", "clear5.png", "clear6.png", "corner0.png", "corner1.png", "corner2.png", "corner3.png", "softkey0.png", "softkey1.png", "spark.png", "flyer0.png", "flyer1.png", "texture.png"};
   // Width and height in tiles of each stage's map.
   public static short[] mapSizes;
   // Start column and row of the hero in each stage.
   public static short[] startPositions = new short[2 * stageCount];
   // Pairs per map tile value v: [2v] is the tile drawn (0 ground, 1 platform, 2 wall), [2v + 1]
   // is not used.
   public static final short[] tileFrames = {0, 0, 1, 0, 2, 0};
   // [2] is the depth of tiles 15 to 20, in front of the sprites.
   public static final short[] tileParams = {0, 0, 20};
   // [3] is the depth of the briefing's sprites and of the hero, in front of the tiles (10).
   public static final int[] spriteBase = {0, 0, 0, 12};
   // Frame sequences of the intro's sprite types by set. Type 3 shows frame 1 on its second step,
   // which reveals the next sprite.
   public static final byte[][][] spriteFrames = {{{0}}, {{1}}, {{2}}, {{0, 1, 2}}, {{0, 1}, {2}}};
   // Frame sequences of the briefing's sprites by id and set. Sprite 45 moves in with set 0, and
   // the end of its set 1 starts play.
   public static final byte[][][] layerFrames = new byte[48][][];

   static {
      layerFrames[42] = new byte[][]{{0, 1}};
      layerFrames[45] = new byte[][]{{0, 1}, {2, 2}};
      layerFrames[46] = new byte[][]{{0}};
      layerFrames[47] = new byte[][]{{0}};
   }
}
