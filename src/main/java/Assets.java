import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The images by id (GameData.imageNames under /res), the map editor's data and the draw queue.
 * Sprites and tiles are queued with a depth; GameCanvas sorts the queue and draws it.
 */
public final class Assets {
   public static Image[] images = new Image[GameData.imageNames.length];
   public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   public static int totalFrames;
   public static int spriteCount;
   // 13 x 15 tile cells are on screen at most, plus the sprites.
   public static int[] depths = new int[256];
   public static int[] order = new int[256];
   private static Image[] sources = new Image[256];
   // Per entry: source x, y, width, height, transform, then x, y and anchor on screen.
   private static int[][] regions = new int[256][8];

   public static Image loadImage(byte id) {
      try {
         return Image.createImage("/res/" + GameData.imageNames[id]);
      } catch (IOException e) {
         System.out.println(new StringBuffer().append("loadImage ").append(id).append(e.toString()).toString());
         return null;
      }
   }

   public static Image getImage(byte id) {
      return images[id];
   }

   public static void loadGroup(byte group) {
      images[group] = loadImage(group);
   }

   public static void unloadGroup(byte group) {
      images[group] = null;
   }

   public static void clearCache() {
      for (int i = 0; i < images.length; i++) {
         images[i] = null;
      }
   }

   public static void flush() {
      clearCache();
      spriteCount = 0;
      System.gc();
   }

   public static void loadSprites(boolean all) {
      loadGroup((byte)18);
   }

   /**
    * Loads what a stage draws: its backdrops, the same groups GameCanvas unloads after it, and its
    * tiles.
    */
   public static void prepareLevel(byte level) {
      if (level <= 2) {
         loadGroup((byte)(7 + level));
      } else if (level == 3) {
         loadGroup((byte)10);
         loadGroup((byte)11);
      } else if (level == 4) {
         loadGroup((byte)12);
         loadGroup((byte)13);
      }

      MapRenderer.images[17] = loadImage((byte)17);
   }

   /**
    * The map editor's tables: a count, then that many bytes of GameData.mapSizes.
    */
   public static void loadData(String path) {
      try {
         DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
         GameData.mapSizes = new short[in.readUnsignedByte()];
         for (int i = 0; i < GameData.mapSizes.length; i++) {
            GameData.mapSizes[i] = (short) in.readUnsignedByte();
         }
         in.close();
      } catch (IOException e) {
         System.out.println(new StringBuffer().append("loadData").append(e.toString()).toString());
      }
   }

   /**
    * Each stage's record is two bytes: the hero's start column and row.
    */
   public static void loadLevelData(String path, byte level) {
      try {
         DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
         in.readFully(new byte[2 * level]);
         GameData.startPositions[2 * level] = (short) in.readUnsignedByte();
         GameData.startPositions[2 * level + 1] = (short) in.readUnsignedByte();
         in.close();
      } catch (IOException e) {
         System.out.println(new StringBuffer().append("loadLevelData").append(e.toString()).toString());
      }
   }

   /**
    * Queues frame `frame` of a briefing or play sprite: sprite id's frames are the 16 x 32 cells
    * of column id in image 18. The set and the flag do not change the drawing.
    */
   public static void drawSprite(int id, int set, int x, int y, int frame, boolean flag, int depth) {
      queue(images[18], id * 16, frame * 32, 16, 32, 0, x, y, 20, depth);
   }

   /**
    * The same for the intro's sprite types, from image 19.
    */
   public static void drawSpriteAlt(int type, int set, int x, int y, int frame, boolean flag, int depth) {
      queue(images[19], type * 16, frame * 32, 16, 32, 0, x, y, 20, depth);
   }

   /**
    * Queues part of tile tileId, the 16 x 16 cell at column tileId of the stage's tiles.
    */
   public static void drawTile(int tileId, int x, int y, int srcX, int srcY, int width, int height, int anchor, byte transform, int depth, boolean flag) {
      queue(MapRenderer.images[17], tileId * 16 + srcX, srcY, width, height, transform, x, y, anchor, depth);
   }

   private static void queue(Image source, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor, int depth) {
      int[] region = regions[spriteCount];
      region[0] = srcX;
      region[1] = srcY;
      region[2] = width;
      region[3] = height;
      region[4] = transform;
      region[5] = x;
      region[6] = y;
      region[7] = anchor;
      sources[spriteCount] = source;
      depths[spriteCount] = depth;
      order[spriteCount] = spriteCount;
      spriteCount++;
   }

   public static void drawSpriteAt(Graphics graphics, int entry) {
      int[] region = regions[entry];
      graphics.drawRegion(sources[entry], region[0], region[1], region[2], region[3], region[4], region[5], region[6], region[7]);
   }

   public static void drawText(Graphics graphics, String text, int x, int y, int anchor, int rgb) {
      graphics.setColor(rgb);
      graphics.drawString(text, x, y, anchor);
   }
}
