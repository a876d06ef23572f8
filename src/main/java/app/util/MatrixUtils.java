/*
 * Matrix helpers that build a uniform scale-and-centre transform fitting a bitmap inside a target
 * area, and read the scale back out of a matrix.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public abstract class MatrixUtils {
    /**
     * Every branch picks the smaller fitting scale, so the whole bitmap fits inside the target,
     * and then centres it. A portrait view with a landscape bitmap fits by width. A landscape or
     * square view with a portrait or square bitmap fits by height. The mixed cases compare
     * viewRatio with bitmapRatio.
     */
    public static Matrix createFitMatrix(Bitmap bitmap, int targetWidth, int targetHeight) {
        Matrix matrix = new Matrix();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float viewRatio = (float) targetWidth / targetHeight;
        float bitmapRatio = (float) bitmapWidth / bitmapHeight;

        if (viewRatio < 1) {
            if (bitmapWidth > bitmapHeight) {
                float scale = (float) targetWidth / bitmapWidth;
                matrix.postScale(scale, scale);

                // The int cast truncates the leftover space before the halving. For 400x200 into
                // 300x600, scale is 0.75, giving 300x150, with deltaX 0 and deltaY (600 − 150) / 2
                // = 225.
                int deltaX = (int) (targetWidth - (bitmapWidth * scale)) / 2;
                int deltaY = (int) (targetHeight - (bitmapHeight * scale)) / 2;
                matrix.postTranslate(deltaX, deltaY);
            } else {
                if (viewRatio > bitmapRatio) {
                    float fitScale = (float) targetHeight / bitmapHeight;
                    matrix.postScale(fitScale, fitScale);

                    int deltaX = (int) (targetWidth - (bitmapWidth * fitScale)) / 2;
                    int deltaY = (int) (targetHeight - (bitmapHeight * fitScale)) / 2;
                    matrix.postTranslate(deltaX, deltaY);
                } else {
                    float fitScale = (float) targetWidth / bitmapWidth;
                    matrix.postScale(fitScale, fitScale);

                    int deltaX = (int) (targetWidth - (bitmapWidth * fitScale)) / 2;
                    int deltaY = (int) (targetHeight - (bitmapHeight * fitScale)) / 2;
                    matrix.postTranslate(deltaX, deltaY);
                }
            }
        } else {
            if (bitmapWidth > bitmapHeight) {
                if (viewRatio > bitmapRatio) {
                    float fitScale = (float) targetHeight / bitmapHeight;
                    matrix.postScale(fitScale, fitScale);

                    int deltaX = (int) (targetWidth - (bitmapWidth * fitScale)) / 2;
                    int deltaY = (int) (targetHeight - (bitmapHeight * fitScale)) / 2;
                    matrix.postTranslate(deltaX, deltaY);
                } else {
                    float fitScale = (float) targetWidth / bitmapWidth;
                    matrix.postScale(fitScale, fitScale);

                    int deltaX = (int) (targetWidth - (bitmapWidth * fitScale)) / 2;
                    int deltaY = (int) (targetHeight - (bitmapHeight * fitScale)) / 2;
                    matrix.postTranslate(deltaX, deltaY);
                }
            } else {
                float fitScale = (float) targetHeight / bitmapHeight;
                matrix.postScale(fitScale, fitScale);

                int deltaX = (int) (targetWidth - (bitmapWidth * fitScale)) / 2;
                int deltaY = (int) (targetHeight - (bitmapHeight * fitScale)) / 2;
                matrix.postTranslate(deltaX, deltaY);
            }
        }
        return matrix;
    }

    /**
     * Takes the length of the transformed x axis, sqrt(scaleX² + skewY²), so rotation does not
     * change the result. A 90° rotation at scale 2 has scaleX 0 and skewY 2, which gives 2.
     */
    public static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY = values[Matrix.MSKEW_Y];
        float rScale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
        return rScale;
    }
}
