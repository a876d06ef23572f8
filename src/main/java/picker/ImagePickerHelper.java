package picker;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picked image (the Uri of a gallery result) to a private file, off the main thread, and
 * then reports on the main thread. The copy keeps the original bytes, EXIF included, so callers
 * rotate as before. imagePath holds the copy's absolute path once onImageReady fires.
 */
public class ImagePickerHelper {
    private final Activity activity;
    private ImagePickerListener listener;
    public String imagePath;

    public interface ImagePickerListener {
        void onImageReady();

        void onLoadStarted();

        void onLoadFinished();
    }

    public ImagePickerHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    /**
     * One file per request code, so a later pick for the same request replaces the earlier copy.
     */
    public void handleResult(Intent data, int requestCode) {
        listener.onLoadStarted();
        File target = new File(activity.getCacheDir(), "picked_" + requestCode);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean copied) {
                listener.onLoadFinished();
                if (copied) {
                    imagePath = target.getAbsolutePath();
                    listener.onImageReady();
                }
            }
        }.execute();
    }
}
