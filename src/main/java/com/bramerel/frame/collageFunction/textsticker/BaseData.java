package com.bramerel.frame.collageFunction.textsticker;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * What a sticker view shows is placed by canvasMatrix (its own coordinates to the sticker layer).
 * imageSaveMatrix is the same placement taken relative to the photo when the user last let go of
 * the sticker, so a host can move the sticker with the photo: canvas = imageSave, then the photo
 * matrix.
 */
public class BaseData implements Serializable {
    public MyMatrix canvasMatrix = new MyMatrix();
    protected MyMatrix imageSaveMatrix;

    public MyMatrix getCanvasMatrix() {
        return canvasMatrix;
    }

    public MyMatrix getImageSaveMatrix() {
        return imageSaveMatrix;
    }

    /**
     * Stores canvasMatrix followed by the inverse of the photo matrix given. The argument is not
     * kept, so callers may reuse it.
     */
    public void setImageSaveMatrix(Matrix imageMatrix) {
        Matrix inverse = new Matrix();
        if (!imageMatrix.invert(inverse)) {
            return;
        }
        imageSaveMatrix = new MyMatrix(canvasMatrix);
        imageSaveMatrix.postConcat(inverse);
    }
}
