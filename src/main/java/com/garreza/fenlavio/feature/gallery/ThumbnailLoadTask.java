/*
 * Loads one GridViewItem bitmap for an ImageView through MyAsyncTask2 and shows it only if the
 * view still belongs to this task. The link runs both ways through weak references: the task holds
 * the view, and the placeholder AsyncDrawable set on the view holds the task. getTaskFromView
 * follows that link, and shouldStartLoad uses it to skip or cancel loads when views are rebound.
 */
package com.garreza.fenlavio.feature.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.GridViewItem;
import com.bramerel.frame.async.MyAsyncTask2;

import java.lang.ref.WeakReference;

public class ThumbnailLoadTask extends MyAsyncTask2 {

    private final WeakReference imageViewRef;
    private Context context;
    private GridViewItem item;
    /**
     * Stays -1 until loadBitmap runs. shouldStartLoad treats -1 as unknown, so a queued task is
     * always restarted.
     */
    private long loadedKey = -1;
    private int maxSize;
    private boolean useOriginal;

    public ThumbnailLoadTask(Context context, ImageView imageView, GridViewItem item, boolean useOriginal, int maxSize) {
        imageViewRef = new WeakReference(imageView);
        this.item = item;
        this.useOriginal = useOriginal;
        this.context = context;
        this.maxSize = maxSize;
    }

    /**
     * Returns the task behind the view's current drawable. It returns null when the view is null,
     * shows something other than an AsyncDrawable, or the task has been collected.
     */
    private static ThumbnailLoadTask getTaskFromView(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }

    /**
     * Returns false only when the view's task already loads key j for this item; otherwise the old
     * task is cancelled and a new load is needed.
     */
    public static boolean shouldStartLoad(long j, ImageView imageView, GridViewItem item) {
        ThumbnailLoadTask task = getTaskFromView(imageView);
        if (task == null) {
            return true;
        }
        long j2 = task.loadedKey;
        // Example: a view whose task loaded key 5 for item A gives false when rebound to key 5 and
        // item A. Key 8 or another item cancels that task and gives true.
        if (j2 == -1 || j2 != j || task.item != item) {
            task.cancel(true);
            return true;
        }
        return false;
    }

    @Override
    public Object doInBackground2(Object[] objArr) {
        return loadBitmap((Long[]) objArr);
    }

    @Override
    public void onPostExecute(Object obj) {
        showBitmap((Bitmap) obj);
    }

    public Bitmap loadBitmap(Long... lArr) {
        // The key is recorded before loading, so a rebind during the load can match this task.
        loadedKey = lArr[0];
        Bitmap bitmap = null;
        try {
            // The original image at maxSize is used only when useOriginal is set and the item has
            // a path; otherwise getImage() supplies the bitmap.
            if (useOriginal && item.getImagePath() != null) {
                return item.getOriginImageByUri(maxSize);
            }
            bitmap = this.item.getImage();
        } catch (OutOfMemoryError | Exception e) {
            // a failed load returns null and the placeholder stays
        }
        return bitmap;
    }

    public void showBitmap(Bitmap bitmap) {
        // A null result shows the file_not_found toast before any other check, so the toast
        // appears whether or not the view is still bound to this task.
        if (bitmap == null) {
            Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
        }
        // When isTaskInvoked() is true the bitmap is dropped, and the view keeps what it already
        // shows.
        if (isTaskInvoked()) {
            bitmap = null;
        }
        if (!(this.imageViewRef == null || bitmap == null || bitmap.isRecycled())) {
            ImageView imageView = (ImageView) this.imageViewRef.get();
            // Setting the bitmap only while the view's drawable still refers to this task stops an
            // older load from overwriting a cell rebound to another item.
            if (this == getTaskFromView(imageView) && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a finished or cancelled task alive; getTask then
         * returns null.
         */
        private final WeakReference taskRef;

        public AsyncDrawable(Resources resources, Bitmap bitmap, ThumbnailLoadTask task) {
            super(resources, bitmap);
            taskRef = new WeakReference(task);
        }

        public ThumbnailLoadTask getTask() {
            return (ThumbnailLoadTask) taskRef.get();
        }
    }
}
