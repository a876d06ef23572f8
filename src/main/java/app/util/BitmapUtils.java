/*
 * Bitmap helpers that decode an asset, scale an image to fit inside a box while keeping its aspect
 * ratio, and crop to fill a box from the centre.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapUtils {
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        // try-with-resources closes the asset stream after decoding. The method returns null on
        // IOException, and decodeStream itself can also return null for data it cannot decode.
        try (InputStream in = assetManager.open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap scaleToFit(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (targetHeight > 0 && targetWidth > 0) {
            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            int newWidth, newHeight;

            // A box relatively wider than the image fixes the height, otherwise the width. For
            // 400x200 (ratio 2) into 300x300, 1 > 2 is false, so the result is 300x150. If either
            // target is 0 or less, the same bitmap comes back unscaled.
            if ((float) targetWidth / targetHeight > aspectRatio) {
                newHeight = targetHeight;
                newWidth = (int) (targetHeight * aspectRatio);
            } else {
                newWidth = targetWidth;
                newHeight = (int) (targetWidth / aspectRatio);
            }
            return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        return bitmap;
    }

    /**
     * Note the argument order: height comes before width.
     */
    public static Bitmap cropCenter(Bitmap bitmap, int targetHeight, int targetWidth) {
        if (bitmap == null) return null;
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        float scaleX = targetWidth / (float) srcWidth;
        float scaleY = targetHeight / (float) srcHeight;
        // The larger scale makes the image cover the whole target, and the canvas clips the
        // overflow. For 200x100 into 100x100, scale is max(0.5, 1) = 1, so the image is drawn 200
        // wide at left −50 and the centre 100 columns remain.
        float scale = Math.max(scaleX, scaleY);

        float scaledWidth = scale * srcWidth;
        float scaledHeight = scale * srcHeight;

        float left = (targetWidth - scaledWidth) / 2;
        float top = (targetHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap dest = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bitmap, null, targetRect, null);
        return dest;
    }
}
