package app.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.BitmapUtils;
import app.util.BitmapUtils2;

/**
 * The app's storage folder and plain bitmap loads from assets or files. A maxSize of -1 loads at
 * full size; a load that fails gives null.
 */
public abstract class StorageUtils {

    public static String getStoragePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static Bitmap loadAssetBitmap(Context context, String path, int maxSize) {
        Bitmap bitmap = BitmapUtils.loadAssetBitmap(context, path);
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        return BitmapUtils.scaleToFit(bitmap, maxSize, maxSize);
    }

    public static Bitmap loadFileBitmap(String path, int maxSize) {
        return maxSize <= 0 ? BitmapFactory.decodeFile(path) : BitmapUtils2.decodeFile(path, 0, maxSize);
    }
}
