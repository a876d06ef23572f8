package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.util.BitmapUtils2;

public abstract class BitmapUtils {
    /**
     * Decodes a content Uri, or a plain file path parsed as a Uri (no scheme), to a mutable bitmap
     * sampled down toward maxSize a side; null when it cannot be read. The orientation is not
     * applied: the slim body screen turns the photo itself.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, int orientation, int maxSize) {
        if (uri.getScheme() == null) {
            return BitmapUtils2.decodeFile(uri.getPath(), 0, maxSize);
        }
        return BitmapUtils2.decodeUri(context, uri, 0, maxSize);
    }
}
