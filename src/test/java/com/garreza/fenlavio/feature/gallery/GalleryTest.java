/*
 * Robolectric tests for the gallery screens. They run against JPEGs written into the MediaStore
 * through the provider registered in setUp. Most tests insert photos with insertImage, start a
 * screen or the picker fragment, and idle the main looper so posted results reach the views. They
 * then check the grid's contents and the intent started by a click. The thumbnail helper polls a
 * cell until its drawable is no longer the loading AsyncDrawable, and the last test checks that
 * GridViewItem survives a Parcel round trip.
 */
package com.garreza.fenlavio.feature.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.folder.GalleryFragment;
import app.util.GalleryFragments;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.collage.CollageArtActivity;
import com.garreza.fenlavio.feature.save.SaveAndShareActivity;
import com.garreza.fenlavio.model.GridViewItem;
import com.garreza.picshop.feature.frame.ListPhotoActivity;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Fetched again before each test; its content resolver is how insertImage reaches the
     * registered media provider.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before any screen starts, so every MediaStore insert, query and stream in a
        // test goes to this provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Granted before the screen is built, so any permission check in the code under test finds
        // READ_MEDIA_IMAGES already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** A real JPEG in the MediaStore, in the folder relativePath. */
    private long insertImage(String relativePath, String name, int orientation, int bucketId, long modified) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The 60×40 size makes rotation visible: a 90-degree turn shows as 40 wide and 60 tall in
        // the assertions.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return ContentUris.parseId(uri);
    }

    @Test
    public void myPhotosShowsTheSavedPhotosAndOpensTheShareScreen() throws Exception {
        // Two photos go in the Pictures/Fenlavio/ folder with modified times 100 and 200, and one
        // camera photo with 300 goes elsewhere.
        insertImage("Pictures/Fenlavio/", "older.jpg", 0, 7, 100);
        long newer = insertImage("Pictures/Fenlavio/", "newer.jpg", 90, 7, 200);
        insertImage("DCIM/Camera/", "camera.jpg", 0, 9, 300);

        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Three photos were inserted but only the two under Pictures/Fenlavio/ are expected, even
        // though the camera photo is newest.
        assertEquals(2, grid.getAdapter().getItemCount());
        ImageView first = (ImageView) grid.getChildAt(0);
        Bitmap shown = thumbnail(first);
        // the newest photo, turned by its 90 degrees
        assertEquals(40, shown.getWidth());
        assertEquals(60, shown.getHeight());

        // Clicking the first cell must hand the newer photo to the share screen as a content-uri
        // string, with fromAct 1.
        first.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("content://media/external/images/media/" + newer, share.getStringExtra("KEY_CHOOSE"));
        assertEquals(1, share.getIntExtra("fromAct", 0));
    }

    @Test
    public void pickerHandsTheSelectedPhotosToTheCollage() throws Exception {
        // c1 (modified 300, turned 90) and c2 (modified 200, unturned) share a camera bucket;
        // saved.jpg sits in a second folder.
        long camera1 = insertImage("DCIM/Camera/", "c1.jpg", 90, 9, 300);
        long camera2 = insertImage("DCIM/Camera/", "c2.jpg", 0, 9, 200);
        insertImage("Pictures/Fenlavio/", "saved.jpg", 180, 7, 100);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GalleryFragment picker = GalleryFragments.showGallery(host, android.R.id.content, true);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = host.findViewById(R.id.gridPicker);
        // The picker first lists folders. Two buckets give two entries, with the camera folder at
        // position 0.
        assertEquals(2, grid.getAdapter().getCount());
        GridViewItem cameraFolder = (GridViewItem) grid.getAdapter().getItem(0);
        // The folder name is the first segment of the relative path, "DCIM", not "Camera".
        assertEquals("DCIM", cameraFolder.getFolderName());
        assertEquals(2, cameraFolder.getCount());

        // Tapping a folder replaces the folder list with its two photos, so the count stays 2 but
        // the rows change meaning.
        grid.performItemClick(null, 0, 0);
        assertEquals(2, grid.getAdapter().getCount());
        // Positions 1, 0, 1 map to c2, c1, c2 (newest first), so the same photo may be picked
        // twice and picks keep tap order.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // Done sends the picks on; the looper is idled so the start and the fragment hide are
        // applied before checking.
        host.findViewById(R.id.btnPickerDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult collage = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(404, collage.requestCode);
        assertEquals(CollageArtActivity.class.getName(), collage.intent.getComponent().getClassName());
        assertArrayEquals(new long[]{camera2, camera1, camera2}, collage.intent.getLongArrayExtra("photo_id_list"));
        // Orientations follow the picks one for one: c2 is 0, c1 is 90, c2 is 0.
        assertArrayEquals(new int[]{0, 90, 0}, collage.intent.getIntArrayExtra("photo_orientation_list"));
        assertTrue(picker.isHidden());
    }

    @Test
    public void pickerRestoredWithItsActivityStillCloses() {
        ActivityController<AppCompatActivity> home = Robolectric.buildActivity(AppCompatActivity.class).setup();
        GalleryFragments.showGallery(home.get(), android.R.id.content, true);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity, so the picker must be found again via findGallery rather
        // than through the old reference.
        home.recreate();
        GalleryFragment restored = GalleryFragments.findGallery(home.get());
        // close must still hide a fragment restored by the framework, not only one added by
        // showGallery.
        restored.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restored.isHidden());
    }

    @Test
    public void photoListInGalleryModeOpensTheShareScreen() throws Exception {
        long camera = insertImage("DCIM/Camera/", "c1.jpg", 0, 9, 300);
        insertImage("Pictures/Fenlavio/", "saved.jpg", 0, 7, 100);

        // The int 3 under KEY_CHOOSE selects the mode the test name calls gallery mode.
        Intent intent = new Intent(app, ListPhotoActivity.class).putExtra("KEY_CHOOSE", 3);
        ListPhotoActivity activity = Robolectric.buildActivity(ListPhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.rcv_data);
        // Unlike My Photos, this list counts photos from both folders; child 0 is the camera
        // photo, the newest at 300.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("content://media/external/images/media/" + camera, share.getStringExtra("KEY_CHOOSE"));
        // The list screen finishes once it has handed the photo to the share screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cellGivenAnotherItemWhileItsThumbnailLoadsShowsTheNewItem() throws Exception {
        long id = insertImage("DCIM/Camera/", "c1.jpg", 0, 9, 300);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The item starts with orientation 0, so its first load yields an unturned 60×40
        // thumbnail.
        List<GridViewItem> items = new ArrayList<>(Arrays.asList(new GridViewItem(activity, "Camera", 1, false, id, 0)));
        GridAdapter adapter = new GridAdapter(activity, items);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        // the first load has finished and its result waits for the main thread
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Rebinding the same holder with orientation 90 must win over the stale result still
        // queued from the first load.
        items.set(0, new GridViewItem(activity, "Camera", 1, false, id, 90));
        adapter.onBindViewHolder(holder, 0);
        // A height of 60 means the 90-degree item is shown; the stale orientation-0 result would
        // give 40.
        assertEquals(60, thumbnail(holder.itemView.findViewById(R.id.ivThumbnail)).getHeight());
    }

    /** The cell's thumbnail once its load has ended. */
    private static Bitmap thumbnail(ImageView cell) throws InterruptedException {
        // It polls at most 50 times, 50 ms apart, idling the looper each time so a posted result
        // is applied. If loading outlasts this, the cast below throws and the test fails.
        for (int i = 0; i < 50 && cell.getDrawable() instanceof ThumbnailLoadTask.AsyncDrawable; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) cell.getDrawable()).getBitmap();
    }

    @Test
    public void gridItemComesBackWholeFromAParcel() {
        // The seven-argument constructor also carries the image path; no Context is needed for
        // parceling.
        GridViewItem item = new GridViewItem(null, "Camera", 4, true, 42L, 270, "content://media/external/images/media/42");
        item.setSelectedItemCount(2);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The read position must return to 0 before reading, or createFromParcel would start at
        // the end of the written data.
        parcel.setDataPosition(0);
        GridViewItem back = GridViewItem.CREATOR.createFromParcel(parcel);
        assertEquals("Camera", back.getFolderName());
        assertEquals(4, back.getCount());
        assertTrue(back.isDirectory());
        assertEquals(42L, back.getImageIdForThumb());
        assertEquals(270, back.getOrientation());
        assertEquals(2, back.getSelectedItemCount());
        assertEquals("content://media/external/images/media/42", back.getImagePath());
    }
}
