/*
 * Shifts the canvas by offsetX horizontally and centres content vertically: scale 0.5, defaultSize
 * 512, maxSize 400 and divisor 2 give (400 - 256) / 2 = 72 plus offsetY.
 */
package app.canvas;

import android.graphics.Canvas;

public abstract class CanvasTranslator {

    public static void translate(float scale, float defaultSize, float maxSize, float divisor, float offsetY, Canvas canvas, float offsetX) {
        canvas.translate(offsetX,
                (maxSize - scale * defaultSize) / divisor +
                        offsetY
        );
    }
}
