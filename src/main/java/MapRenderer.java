/*
 * Loads one level's three map grids (tiles, second layer, collision) from a packed map resource,
 * places a camera from per-level start data, and draws a backdrop and the visible tiles. loadLevel
 * reads the map and repaints, then resetCamera prepares level data, sets the camera and repaints
 * again. Each frame, render draws the backdrop through drawBackdrop, then the tiles once the grids
 * exist. updateCamera eases the camera toward a target and feeds scrollOffset, which drawBackdrop
 * uses to wrap a scrolling backdrop. The grids, camera and counters are static, so every instance
 * shares them.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
     public static int viewWidth;
     public static int viewHeight;

    /**
     * The view size goes into static fields, so the most recently constructed renderer sets it for
     * all code.
     */
    public MapRenderer( int width, int height){
        viewWidth = width;
        viewHeight = height;
    }
    /**
     * Grids are column-major, with index = column * mapHeight + row. Empty cells hold -1.
     * screenCenter is the target's offset from the camera that tracking aims for.
     */
    public int[] mapSize = new int[2]; public byte level; public static int cameraX, cameraY; public short[] tileIds = { 15, 16, 17, 18, 19, 20 }; public static int screenCenterX = 68, screenCenterY = 102 + 6; public static Image[] images; public static byte[] tiles; public static byte[] tileLayer; public static byte[] collision; public static boolean snapping = false; public static int animFrame; public static short frameCount; public static int scrollOffset; public int mapHeight; public int mapWidth;

    public final void loadLevel( int i){
        this.level = (byte) i;
        // The map is read and a frame drawn before level data is prepared. The second repaint
        // shows the frame at the new camera position.
        loadMap( "/res/mapedit.map", this.level);
        repaintScreen();

        resetCamera( this.level);
        repaintScreen();
    }

    private void renderScene( Graphics graphics, SceneState sceneState) {
        drawBackdrop( graphics, cameraX, cameraY, sceneState);
    }

    private void drawTiles(){
        // Example: with cameraX 40, cameraY 20 and mapHeight 30, the start index is 2 * 30 + 1 =
        // 61. The extra two columns and rows cover tiles only partly on screen.
        int startIndex = (cameraX / 16) * mapHeight + (cameraY / 16);
        int columns = (MapRenderer.viewWidth / 16) + 2;
        int rows = (MapRenderer.viewHeight / 16) + 2;

        for(int column =0; column < columns; column++){
            int columnStart, index =columnStart = startIndex + (column *mapHeight);
            while( index < columnStart +rows) {

                // This skips indexes outside the grid and empty (-1) cells.
                if( tiles.length > index && index >= 0 && tiles[index]>= 0){
                    // tileFrames holds two entries per tile value, and the first of them is the
                    // drawn id.
                    short tileId = GameData.tileFrames[2* tiles[index]];

                    short tileMode = 10;

                    // Ids in tileIds take their mode from tileParams[2]; others keep 10. Ids 21
                    // and 22 are forced to 15 below.
                    for( int t =0; t < tileIds.length; t++){
                        if( tileIds[t] == tileId){
                            tileMode = GameData.tileParams[2];
                        }
                    }

                    int drawX;
                    int drawY;

                    if((tileId == 21 ) || (tileId ==22)){
                        // Positions are map pixels, not screen-relative. Index 61 with mapHeight
                        // 30 gives x 32, y 16.
                        drawX = index /mapHeight * 16;
                        drawY = (index %mapHeight) *16;
                        tileMode = 15;
                        Assets.drawTile( tileId, drawX, drawY, 0, 0, 16, 16, 20, (byte) 0, tileMode, GameCanvas.screenState == 17);
                    }
                    else{
                        drawX = index /mapHeight * 16;
                        drawY = (index %mapHeight) *16;
                        Assets.drawTile( tileId, drawX, drawY, 0, 0, 16, 16, 20, (byte) 0, tileMode,  GameCanvas.screenState == 17);
                    }
                }

                index++;
            }

        }
    }

    public final void render( Graphics graphics, SceneState sceneState) {
        renderScene( graphics, sceneState);
        // tiles stays null until loadMap runs, so only the backdrop is drawn before then.
        if( tiles != null) {
            drawTiles();
        }
    }

    public static void initImages(){
        // The array is allocated once, with one slot per entry in imageNames.
        if( images == null){
            images = new Image[GameData.imageNames.length];
        }
    }

    private void resetCamera( byte levelId){
        Assets.loadLevelData("/res/mapedit.level.bin", levelId);
        Assets.prepareLevel( levelId);

        // The camera starts 35 px left of the start column's pixel x, and the start row sits near
        // the view bottom. Example: row 20 and viewHeight 208 give 320 - 208 + 10 = 122 for level
        // 0; levels 1 and 2 add 60, others 30.
        if( level == 0 ){
            cameraX =(short)( GameData.startPositions[ 2 * level]*16 - 35);

            cameraY=(short)( GameData.startPositions[ 2 * level +1] * 16 - MapRenderer.viewHeight +10);
        } else if( level ==1 || level ==2){
            cameraX =(short)( GameData.startPositions[ 2 * level]*16 - 35);

            cameraY=(short)( GameData.startPositions[ 2 * level +1] * 16 - MapRenderer.viewHeight +60);
        } else{
            cameraX =(short)( GameData.startPositions[ 2 * level]*16 - 35);

            cameraY=(short)( GameData.startPositions[ 2 * level +1] * 16 - MapRenderer.viewHeight +30);
        }
    }

    public static void releaseImages(){
        int i = 0;

        // Needs initImages to have run first. The slots are cleared but the array is kept.
        while( i<images.length) {
            images[i] = null;
            i++;
        }

        System.gc();
    }

    public final void updateCamera( int targetX, int targetY, boolean lockX, boolean lockY, short minX, short maxX, byte moveState, byte actionState){
        int previousX = cameraX;

        // A target more than 5 px right of centre steps the camera 5 right; more than 5 left steps
        // 5 left only while snapping. Otherwise it jumps exactly. Example: centre 68, camera 0,
        // target 80 gives 12 > 5, so the camera moves to 5.
        if( !lockX) {
            if ((targetX - cameraX - screenCenterX) > 5) {
                cameraX += 5;
            } else if ((screenCenterX - (targetX - cameraX)) > 5 && snapping) {
                cameraX -= 5;
            } else if ((targetX - cameraX - screenCenterX) > 0 || snapping) {
                cameraX = targetX - screenCenterX;
            }

            // max is applied before min, so if maxX - viewWidth is below minX the upper bound
            // wins.
            cameraX = (short) Math.max(cameraX, minX);
            cameraX = (short) Math.min(cameraX, (maxX - MapRenderer.viewWidth));
            // Each move adds its distance less 2 toward the move, so a 5 px step right adds net 3.
            // The offset resets to 0 at ±176.
            scrollOffset += (cameraX - previousX);

            if( (cameraX - previousX) != 0) {
                if( (cameraX - previousX) > 0){
                    scrollOffset -=2;
                }else{
                    scrollOffset += 2;
                }
            }

            if( scrollOffset >= 176 || scrollOffset <= -176){
                scrollOffset = 0;
            }
        }

        if( !lockY) {
            // A target more than 6 px below centre steps down 6; above centre steps up 5 (both
            // ternary branches give 5) or jumps. The listed action states freeze vertical
            // tracking, and moveState 3 blocks the downward step.
            if ((targetY - cameraY - screenCenterY > 6) && (moveState != 3 ) && (actionState!= 4)&& (actionState!= 5)
                && (actionState !=18 ) && (actionState!= 14) && (actionState!= 37 ) && (actionState != 30) && (actionState!= 38)){
                cameraY += 6;
            } else if( (screenCenterY - (targetY - cameraY)) > (moveState == 3 ? 4 + 1 : 4 + 1) && (actionState != 4) && (actionState!= 5)
            && (actionState !=18) && (actionState!= 14) && (actionState!= 37) && (actionState != 30) && (actionState!= 38)){
                cameraY -= (moveState == 3 ? 4 + 1 : 4+1);
            } else if( (targetY - cameraY - screenCenterY) < 0 && (actionState != 4) && (actionState!= 5)
            && (actionState !=18) && (actionState!= 14) && (actionState!= 37) && (actionState != 30) && (actionState!= 38)){
                cameraY = targetY - screenCenterY;
            }

            // The range is 0 to mapHeight * 16 - viewHeight, using mapSize from loadMap.
            cameraY = (short)Math.max(cameraY, 0);
            cameraY = (short)Math.min(cameraY, mapSize[1] *16- MapRenderer.viewHeight);
        }
    }

    public static boolean isAvailable(){
        return true;
    }

    public final boolean isPassable( int x, int y){
        if( tiles == null){
            return false;
        }else{
            // Code 1 blocks both queries; 2 blocks only this one and 3 only canFly. Out-of-grid
            // points read -1 and count as open.
            return getTileAt(x, y) != 1 && getTileAt(x, y) != 2;
        }
    }

    public final boolean canFly( int x, int y){
        if( tiles == null){
            return false;
        }else{
            return  getTileAt(x, y) != 1 && getTileAt(x, y) != 3;
        }
    }

    private byte getTileAt( int x, int y){
        int index;
        int column = x / 16;
        // Pixel to column-major cell; any index outside the grid gives -1.
        if( ((index = column * mapSize[1] + y /16) >= 0) && index < collision.length){
            return collision[index];
        }else return -1;
    }

    private static void drawBackdrop( Graphics graphics, int x, int y, SceneState sceneState){
        Image background = null, overlay = null;
        // Phase 4 shows image 12, or image 13 once the fade to black is reached. Phase 3 shows 10
        // with overlay 11. Other phases use 7 + phase.
        if (sceneState.phase == 4) {
            if (GameCanvas.fadeBlackReached) {
                Assets.loadImage((byte) 12);
                background = Assets.getImage((byte) 13);
            } else {
                background = Assets.getImage((byte) 12);
            }
        } else if (sceneState.phase == 3) {
            background = Assets.getImage((byte) (7 + sceneState.phase));
            overlay = Assets.getImage((byte) (7 + sceneState.phase + 1));
        } else {
            background = Assets.getImage((byte) (7 + sceneState.phase));
        }

        // Phases 0 and 1 stay fixed. Phase 3 blinks its overlay, and other phases scroll.
        if ((sceneState.phase == 0)||( sceneState.phase ==1)) {
            graphics.drawImage(background, x, y, 0);
        }else if (sceneState.phase == 3) {
            graphics.drawImage(background, x, y, 0);

            // overlay blinks every other frame
            if (animFrame % 2 == 0) {
                graphics.drawImage(overlay, x + 48, y, 0);
            }
            animFrame++;

            // This resets the counter before it could overflow.
            if (animFrame >= Integer.MAX_VALUE) {
                animFrame = 0;
            }
        } else {
            if (GameCanvas.fadeBlackReached) {
                graphics.drawImage(background, x, y, 0);
            } else {
                // scrolling backdrop wraps around, so draw a second copy to fill the gap
                graphics.drawImage(background, x - scrollOffset, y, 0);
                // A positive offset shifts the image left, and a copy at viewWidth - offset fills
                // the right gap. With offset 30 and x 0, copies land at -30 and viewWidth - 30.
                if (scrollOffset > 0) {
                    graphics.drawImage(background, (x + viewWidth) - scrollOffset, y, 0);
                } else if (scrollOffset < 0) {
                    graphics.drawImage(background, -MapRenderer.viewWidth + x - scrollOffset, y, 0);
                }
            }
        }
    }

    private void loadMap( String path, int level){
        InputStream inputStream = path.getClass().getResourceAsStream(path);

        mapWidth = GameData.mapSizes[2* level];
        mapHeight = GameData.mapSizes[2* level+1];

        mapSize[0] = mapWidth;

        mapSize[1] = mapHeight;
        tiles = new byte[mapSize[0] * mapSize[1]];
        tileLayer = new byte[mapSize[0] * mapSize[1]];
        collision = new byte[mapSize[0] * mapSize[1]];
        // each earlier level stores three layers; the file starts with a header
        long offset = 0;
        // Each earlier level takes three bytes per cell, plus a header of 1 + mapSizes.length
        // bytes. Example: levels of 10x20 and 30x40 give 600 + 3600 = 4200 bytes before level 2's
        // header adjustment.
        for( int previous =1; previous <=level; previous++){
            offset += 3 * GameData.mapSizes[2 * (previous -1)] * GameData.mapSizes[2 *(previous -1) + 1];
        }

        offset += 1 + GameData.mapSizes.length;

        try{
            offset -= inputStream.skip( offset);
            // skip may stop short of the offset; the rest is read a byte at a time
            while( offset > 0 && inputStream.read() >= 0){
                offset--;
            }
        }catch( IOException e){

            System.out.println(new StringBuffer().append("loadMap-1").append(e.toString()).toString());

        }
        // Cells are read in three runs: tiles, then tileLayer, then collision. Bytes below 1
        // become -1; this includes 0, end of stream, and values of 128 or more, which are negative
        // once cast. Tile values shift down by one, so byte 5 gives tile 4 but collision 5.
        for( int pos =0; pos < 3 * tiles.length; pos++){

            try{

                byte value = (byte)inputStream.read();

                if( pos < tiles.length){
                    tiles[pos] =  value < 1 ? (byte) -1: (byte) (value-1);
                }else if( pos < 2*tiles.length){
                    tileLayer[pos - tiles.length] =  value < 1 ? (byte) -1: (byte) (value - 1);
                }else{
                    collision[pos - (2 * tiles.length)] = value < 1 ? (byte) -1  : value;
                }
            }catch( Exception e){
                e.printStackTrace();
            }
        }
        try{
            inputStream.close();
        }catch( IOException e){
        }
    }

    public static final void repaintScreen(){
        // The short cast lets frameCount wrap. serviceRepaints waits for the pending paint, so
        // callers return after the frame is drawn.
        frameCount = (short)(frameCount+1);
        GameMidlet.canvas.repaint();

        GameMidlet.canvas.serviceRepaints();
    }
}
