/*
 * Draws a four-cell timer centred on the screen and filled by progress. When the clamped pointer
 * is off centre, it also draws a dashed, outlined stroke from the centre to a small outlined
 * pointer square. cursorX and cursorY are offsets from the centre in GUI pixels, and all drawing
 * runs inside the block passed to method_51741.
 */
package dev.galbedex.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Draws the drag pointer, its dashed stroke and the draw timer.
 */
@Environment(EnvType.CLIENT)
final class DragStrikeHud {
   /**
    * Colors are ARGB, all fully opaque.
    */
   private static final int OUTLINE = 0xFF191520;
   private static final int INK = 0xFFFFE4A0;
   private static final int EMPTY = 0xFF61574F;
   private static final int DASH_LENGTH = 5;
   private static final int GAP_LENGTH = 4;
   private static final int POINTER_RADIUS = 2;
   private static final int TIMER_STEPS = 4;

   private DragStrikeHud() {
   }

   static void render(class_332 context, int cursorX, int cursorY, float progress) {
      int width = context.method_51421();
      int height = context.method_51443();
      if (width <= 0 || height <= 0) {
         return;
      }
      int centerX = (width - 1) / 2;
      int centerY = (height - 1) / 2;

      int endX = clampPointer(cursorX, centerX, width);
      int endY = clampPointer(cursorY, centerY, height);
      context.method_51741(() -> {
         DragStrikeHud.drawTimer(context, centerX, centerY, progress);
         if (!(endX == centerX && endY == centerY)) {
            // Each stroke is drawn twice, a 3-pixel-wide outline and then a 1-pixel ink line on
            // top, so the ink keeps a dark border.
            drawStroke(context, centerX, centerY, endX, endY, 1, OUTLINE);
            drawStroke(context, centerX, centerY, endX, endY, 0, INK);
            context.method_25294(endX - POINTER_RADIUS, endY - POINTER_RADIUS,
                  endX + POINTER_RADIUS + 1, endY + POINTER_RADIUS + 1, OUTLINE);
            context.method_25294(endX - POINTER_RADIUS + 1, endY - POINTER_RADIUS + 1,
                  endX + POINTER_RADIUS, endY + POINTER_RADIUS, INK);
            // A single outline pixel marks the exact pointer end inside the ink square.
            context.method_25294(endX, endY, endX + 1, endY + 1, OUTLINE);
         }
      });
   }

   /**
    * Keeps the pointer square on screen by clamping the offset to [margin - center, size - margin
    * - 1 - center]. Example: size 11, center 5 and margin 2 allow offsets -3 to 3, so the end
    * lands on 2 to 8 and the 5-pixel square fits within 0 to 10.
    */
   private static int clampPointer(int offset, int center, int size) {
      int margin = Math.min(POINTER_RADIUS, center);
      return center + Math.max(margin - center, Math.min(size - margin - 1 - center, offset));
   }

   /**
    * Integer Bresenham line that visits every pixel from start to end inclusive; the step index
    * drives a 5-on, 4-off dash pattern.
    */
   private static void drawStroke(class_332 context, int startX, int startY, int endX, int endY, int radius, int color) {
      int x = startX;
      int y = startY;
      int dx = Math.abs(endX - startX);
      int dy = -Math.abs(endY - startY);
      int stepX = Integer.compare(endX, startX);
      int stepY = Integer.compare(endY, startY);
      int error = dx + dy;
      int index = 0;
      while (true) {
         if (index % (DASH_LENGTH + GAP_LENGTH) < DASH_LENGTH) {
            context.method_25294(x - radius, y - radius, x + radius + 1, y + radius + 1, color);
         }
         if (x == endX && y == endY) {
            return;
         }
         int doubledError = error * 2;
         if (doubledError >= dy) {
            error += dy;
            x += stepX;
         }
         if (doubledError <= dx) {
            error += dx;
            y += stepY;
         }
         index++;
      }
   }

   private static void drawTimer(class_332 context, int centerX, int centerY, float progress) {
      int x = centerX - 5;
      int y = centerY - 14;
      // Progress is clamped to [0, 1] and floored into lit cells; for example, 0.6 lights 2 of the
      // 4.
      int elapsed = (int) (Math.max(0.0F, Math.min(1.0F, progress)) * TIMER_STEPS);
      // The backing box covers the four 2-pixel cells spaced 3 apart, x to x + 11, plus a 1-pixel
      // border.
      context.method_25294(x - 1, y - 1, x + 12, y + 3, OUTLINE);
      for (int index = 0; index < TIMER_STEPS; index++) {
         int left = x + index * 3;
         context.method_25294(left, y, left + 2, y + 2, index < elapsed ? INK : EMPTY);
      }
   }
}
