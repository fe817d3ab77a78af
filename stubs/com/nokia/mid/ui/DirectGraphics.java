// Stand-in for the phone maker's UI API (com.nokia.mid.ui), which no package registry serves: only
// the member the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
   private final Graphics graphics;

   DirectGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   /**
    * Blends the colour, with its alpha byte, over the pixels whose centres lie inside the polygon.
    * The polygon is drawn as an image with alpha, so the Graphics' translation and clip apply.
    */
   public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
      int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
      for (int i = 0; i < nPoints; i++) {
         left = Math.min(left, xPoints[i] + xOffset);
         right = Math.max(right, xPoints[i] + xOffset);
         top = Math.min(top, yPoints[i] + yOffset);
         bottom = Math.max(bottom, yPoints[i] + yOffset);
      }

      if (right <= left || bottom <= top) {
         return;
      }

      int width = right - left;
      int height = bottom - top;
      int[] argb = new int[width * height];
      for (int y = 0; y < height; y++) {
         double centreY = top + y + 0.5;
         for (int x = 0; x < width; x++) {
            double centreX = left + x + 0.5;
            // Even-odd rule: the centre is inside when a ray to its right crosses an odd number of edges.
            boolean inside = false;
            for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
               double yi = yPoints[i] + yOffset, yj = yPoints[j] + yOffset;
               if ((yi > centreY) != (yj > centreY)) {
                  double crossX = xPoints[i] + xOffset + (centreY - yi) * (xPoints[j] - xPoints[i]) / (yj - yi);
                  if (centreX < crossX) {
                     inside = !inside;
                  }
               }
            }

            if (inside) {
               argb[y * width + x] = argbColor;
            }
         }
      }

      graphics.drawImage(Image.createRGBImage(argb, width, height, true), left, top, Graphics.TOP | Graphics.LEFT);
   }
}
