/* Stand-in for gpuimage's entry class GPUImage, which renders through OpenGL ES and cannot run
 * here. The served library's filter classes stay in use; this class only holds the image and
 * hands it on unrendered. Called members only. */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** The filter is not rendered without OpenGL ES. */
    public void setFilter(GPUImageFilter filter) {
    }

    /** A copy of the image. */
    public Bitmap getBitmapWithFilterApplied() {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
