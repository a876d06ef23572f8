package picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A gallery pick is copied to a private file, and the caller hears of it on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerHelperTest {

    @Test
    public void pickedImageIsCopiedThenReported() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picked = File.createTempFile("picked", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4};
        Files.write(picked.toPath(), bytes);
        List<String> calls = new ArrayList<>();
        ImagePickerHelper picker = new ImagePickerHelper(activity);
        picker.setListener(new ImagePickerHelper.ImagePickerListener() {
            @Override public void onImageReady() { calls.add("ready " + picker.imagePath); }
            @Override public void onLoadStarted() { calls.add("started"); }
            @Override public void onLoadFinished() { calls.add("finished"); }
        });

        picker.handleResult(new Intent().setData(Uri.fromFile(picked)), 9);
        shadowOf(Looper.getMainLooper()).idle();

        File copy = new File(activity.getCacheDir(), "picked_9");
        assertEquals(List.of("started", "finished", "ready " + copy.getAbsolutePath()), calls);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }
}
