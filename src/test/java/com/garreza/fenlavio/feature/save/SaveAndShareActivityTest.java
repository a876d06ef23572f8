/*
 * Writes an 8×8 PNG to the app's files directory and starts SaveAndShareActivity with its absolute
 * path under KEY_CHOOSE. Share must start a chooser around an ACTION_SEND whose stream uri is
 * served by the app's provider and decodes to a bitmap. Edit again must start the home screen with
 * editMore set and the file as a file uri, then finish.
 */
package com.garreza.fenlavio.feature.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.util.BitmapUtils2;
import com.garreza.fenlavio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** The saved image is shared through a chooser, and "edit again" sends it to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndShareActivityTest {

    @Test
    public void sharesTheSavedImageAndEditAgainReachesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Here KEY_CHOOSE holds a plain file path, whereas the gallery screens pass a content-uri
        // string under the same key.
        Intent start = new Intent(app, SaveAndShareActivity.class).putExtra("KEY_CHOOSE", file.getAbsolutePath());
        SaveAndShareActivity activity = Robolectric.buildActivity(SaveAndShareActivity.class, start).setup().get();

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, so the stream has to be read from EXTRA_INTENT
        // rather than from the chooser.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared uri is expected under a fixed file name, not under the saved file's name
        // "saved.png".
        assertEquals("content://com.garreza.fenlavio.provider/files/tmppic1412.png", stream.toString());
        // Opening it through the resolver checks that the provider serves decodable image bytes,
        // not just a well-formed uri.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }

        activity.findViewById(R.id.btn_edit_again).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        // Compared by class name string rather than a class reference.
        assertEquals("com.garreza.fenlavio.mainHome.StartHomeActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("editMore", false));
        // The editor opens imagePath as a Uri.
        assertEquals(Uri.fromFile(file).toString(), home.getStringExtra("imagePath"));
        // The string must survive Uri.parse and decode back into a bitmap, not just match
        // textually.
        assertNotNull(BitmapUtils2.decodeUri(app, Uri.parse(home.getStringExtra("imagePath")), 0, 100));
        assertTrue(activity.isFinishing());
    }
}
