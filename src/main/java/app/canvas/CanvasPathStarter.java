/*
 * Pushes a canvas save and restarts shapePath at (x, y); the caller owes a matching restore later.
 */
package app.canvas;

import android.graphics.Canvas;
import android.graphics.Path;

public abstract class CanvasPathStarter {

    public static void startCanvasPath(Canvas canvas, Path shapePath, float x, float y) {
        canvas.save();
        shapePath.reset();
        shapePath.moveTo(x, y);
    }
}
