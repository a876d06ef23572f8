/*
 * Decodes an image file from the app's internal files directory on a background thread and hands
 * the result to a callback on the activity's UI thread. loadBitmapAsync only builds a LoadTask and
 * starts a new Thread for it. LoadTask opens and decodes the file, makes sure the bitmap is
 * mutable, then posts one of three small Runnables through runOnUiThread. The width and height are
 * never used for decoding; they are passed unchanged to the callback so the caller can match the
 * result to its request. A null decode and a missing file both reach the callback as a null
 * bitmap.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Asynchronously loads a bitmap from internal storage on a background thread
 * and delivers it back on the main thread via {@link BitmapCallback}.
 *
 */
public abstract class BitmapLoader {

    // ----------------------------------------------------------------------
    // Public API
    // ----------------------------------------------------------------------

    public static void loadBitmapAsync(final int width,
                                       final int height,
                                       final String filePath,
                                       final BitmapCallback callback,
                                       final Activity activity) {
        // Each call starts its own thread, with no pooling and no way to cancel a load once it has
        // started.
        new Thread(new LoadTask(callback, width, height, activity, filePath)).start();
    }

    // ----------------------------------------------------------------------
    // Inner classes
    // ----------------------------------------------------------------------

    /** Callback invoked on the main thread with the loaded bitmap, or null on failure. */
    public interface BitmapCallback {
        /**
         * width and height are the values given to loadBitmapAsync, not the decoded bitmap's real
         * dimensions.
         */
        void onBitmapLoaded(Bitmap bitmap, int width, int height);
    }

    static class LoadTask implements Runnable {

        final BitmapCallback callback;
        final int width;
        final int height;
        final Activity activity;
        final String fileName;

        LoadTask(BitmapCallback callback,
                 int width,
                 int height,
                 Activity activity,
                 String fileName) {
            this.callback = callback;
            this.width = width;
            this.height = height;
            this.activity = activity;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            try {
                // fileName is resolved against getFilesDir(), so it names a file inside the app's
                // internal storage.
                File imageFile = new File(activity.getFilesDir(), fileName);
                FileInputStream inputStream = new FileInputStream(imageFile);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Requests a mutable bitmap from the decoder; the isMutable check below still
                // handles the case where the result is immutable.
                options.inMutable = true;
                Bitmap decoded;
                try {
                    decoded = BitmapFactory.decodeStream(inputStream, null, options);
                } finally {
                    // Runs whether decoding succeeds or throws, so the stream is always closed; a
                    // failed close is ignored because the decode has already finished.
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }

                if (decoded != null) {
                    // Copying to ARGB_8888 guarantees the callback receives a bitmap it can draw
                    // into. Recycling the original right after frees its pixel memory so two
                    // copies are not held.
                    if (!decoded.isMutable()) {
                        Bitmap mutableCopy = decoded.copy(Bitmap.Config.ARGB_8888, true);
                        decoded.recycle();
                        decoded = mutableCopy;
                    }
                    // Delivery is posted to the UI thread so the callback can safely touch views.
                    activity.runOnUiThread(new DeliverBitmap(this, decoded));
                } else {
                    activity.runOnUiThread(new NullBitmapNotifier());
                }
            } catch (FileNotFoundException e) {
                // Only an unopenable file reaches this point; the callback still gets null so a
                // caller waiting for a result is not left without one.
                activity.runOnUiThread(new FileMissingNotifier());
                e.printStackTrace();
            }
        }

        /** Delivers the decoded bitmap to the callback on the UI thread. */
        class DeliverBitmap implements Runnable {

            final LoadTask loadTask;
            final Bitmap bitmap;

            DeliverBitmap(LoadTask loadTask, Bitmap bitmap) {
                this.loadTask = loadTask;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                LoadTask task = loadTask;
                task.callback.onBitmapLoaded(bitmap, task.width, task.height);
            }
        }

        /** Called when decoding returns null. */
        class NullBitmapNotifier implements Runnable {
            @Override
            public void run() {
                // Behaves exactly like FileMissingNotifier: both send null along with the
                // requested size.
                LoadTask task = LoadTask.this;
                task.callback.onBitmapLoaded(null, task.width, task.height);
            }
        }

        /** Called when the file does not exist. */
        class FileMissingNotifier implements Runnable {
            @Override
            public void run() {
                LoadTask task = LoadTask.this;
                task.callback.onBitmapLoaded(null, task.width, task.height);
            }
        }
    }
}
