/*
 * Replaces matrix with an x scale of maxSize and a y scale of scale * defaultSize, then pushes a
 * canvas save the caller must restore.
 */
package app.canvas;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class MatrixScaler {

    public static void scaleAndSave(float scale, float defaultSize, Matrix matrix, float maxSize, Canvas canvas) {
        matrix.setScale(
                maxSize,
                scale * defaultSize
        );
        canvas.save();
    }
}
