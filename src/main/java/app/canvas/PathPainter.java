/*
 * Draws path with p1, then shapePath with p2 over it, then pops one canvas save the caller must
 * have pushed.
 */
package app.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class PathPainter {

    public static void drawPaths(Canvas canvas, Path path, Paint p1, Path shapePath, Paint p2) {
        canvas.drawPath(path, p1);
        canvas.drawPath(shapePath, p2);
        canvas.restore();
    }
}
