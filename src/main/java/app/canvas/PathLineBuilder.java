/*
 * Replaces path's contents with a single segment from (x0, y0) to (x1, y1).
 */
package app.canvas;

import android.graphics.Path;

public abstract class PathLineBuilder {

    public static void moveAndLine(Path path, float x0, float y0, float x1, float y1) {
        path.reset();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
    }
}
