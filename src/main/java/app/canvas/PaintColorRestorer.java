/*
 * Sets paint's color from a hex string and pops one canvas save, so it must follow a matching
 * save.
 */
package app.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public abstract class PaintColorRestorer {

    public static void applyColorAndRestore(String hexColor, Paint paint, Canvas canvas) {
        paint.setColor(Color.parseColor(hexColor));
        canvas.restore();
    }
}
