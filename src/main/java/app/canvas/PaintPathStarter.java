/*
 * Sets paint's color, pushes a canvas save and restarts shapePath at (x, y); the caller must later
 * restore once to balance the save.
 */
package app.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class PaintPathStarter {

    public static void startPaintPath(String color, Paint paint, Canvas canvas, Path shapePath, float x, float y) {
        paint.setColor(Color.parseColor(color));
        canvas.save();
        shapePath.reset();
        shapePath.moveTo(x, y);
    }
}
