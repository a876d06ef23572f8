/*
 * Sets paint's color from a hex string; the save and immediate restore leave the canvas stack
 * depth unchanged.
 */
package app.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public abstract class PaintColorSaver {

    public static void applyColorAndSave(String hex, Paint paint, Canvas canvas) {
        paint.setColor(Color.parseColor(hex));
        canvas.save();
        canvas.restore();
    }
}
