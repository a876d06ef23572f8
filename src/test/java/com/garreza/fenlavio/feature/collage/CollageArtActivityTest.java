/*
 * Drives the collage screen under Robolectric with native graphics, with every picked photo stored
 * as a PNG in a fake media store. addPhoto writes a photo, and open starts the activity with the
 * photo ids and pumps the main looper until the canvas view exists. Tests then act through clicks
 * on view ids, synthetic touches mapped through the canvas view matrix, and dialog buttons. They
 * check the layout's cells, canvas fields, toasts, started intents and the decoded saved image.
 * Photos.FILES is static, so photoStore clears it before each test, and saved relies on ids being
 * handed out as 1, 2, 3 in insertion order.
 */
package com.garreza.fenlavio.feature.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.squareup.picasso.PicassoProvider;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.erasersticker.StickerItem;
import com.garreza.fenlavio.feature.erasersticker.StickerView;
import com.garreza.fenlavio.feature.save.SaveAndShareActivity;
import com.garreza.fenlavio.feature.shop.ShopActivity;
import com.garreza.fenlavio.widgets.colorpicker.ColorListPicker;
import com.garreza.fenlavio.widgets.textsticker.TextData;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.editor.ui.PatternListAdapter;
import contour.CollageCell;
import contour.ContourSolver;
import contour.CurveSet;
import contour.Edge;
import icons.IconDrawer;

/**
 * Native graphics mode makes bitmaps really draw, compress and decode, so pixel colours can be
 * checked. The qualifiers fix a 360x640 dp screen at xhdpi, so layout sizes are the same on every
 * run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CollageArtActivityTest {

    // The device's photo store for the test: each row is a file, opened for reading or writing.
    public static class Photos extends ContentProvider {
        /**
         * Maps row id to its backing file. It is static so the provider instance Robolectric
         * creates, addPhoto and saved all see one map, and it keeps its entries across tests until
         * photoStore clears it.
         */
        static final Map<Long, File> FILES = new HashMap<>();

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; there is nothing to prepare.
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // The last path segment is the row id, so a URI ending in /2 reads the file
                // photo2.jpg. Any exception on the way, such as a non-numeric segment, ends in the
                // catch, and the caller gets null instead of a descriptor.
                File file = FILES.get(Long.parseLong(uri.getLastPathSegment()));
                // MODE_CREATE is OR-ed into whatever mode was asked for, so opening a freshly
                // inserted row for writing creates its file.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids follow the map size, and nothing is removed except by clear, so after photoStore
            // the first insert gets 1 and the second gets 2. This keeps the newest row at id ==
            // FILES.size(), which saved depends on.
            long id = FILES.size() + 1;
            // Only the path is recorded here; the file itself appears when something writes to it.
            FILES.put(id, new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + id + ".jpg"));
            // Returns the given URI with the id appended, the form that openFile and addPhoto
            // parse back.
            return Uri.withAppendedPath(uri, Long.toString(id));
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // No rows are ever listed; any query gets a null cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every row reports JPEG, whatever bytes its file holds.
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            // Updates and deletes change nothing and report zero rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void photoStore() {
        // Runs before each test. Emptying the shared map restarts ids at 1. Photos is then
        // registered under the media store authority so MediaStore image URIs resolve to it, and
        // PicassoProvider is registered so Picasso can obtain its context.
        Photos.FILES.clear();
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.garreza.fenlavio.com.squareup.picasso");
    }

    /**
     * Inserts a row, fills a width x height bitmap with one colour, writes it to that row's file
     * and returns the id. For example, the first call after photoStore returns 1 and writes
     * photo1.jpg. PNG is lossless, so pixels read back exactly, and the quality value 100 has no
     * effect for PNG.
     */
    static long addPhoto(int width, int height, int color) throws Exception {
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file is taken from the map directly, using the same id parsed from the returned URI.
        try (FileOutputStream out = new FileOutputStream(Photos.FILES.get(Long.parseLong(uri.getLastPathSegment())))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Long.parseLong(uri.getLastPathSegment());
    }

    // Starts the screen as the photo picker does and waits until the photos are laid out.
    static CollageArtActivity open(long[] ids, boolean scrapBook, boolean shape) {
        // The orientation array holds one zero per id, so its length always matches the id list.
        // The scrapbook and shape flags come from the caller, and the square-collage flag is
        // always off.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("photo_id_list", ids)
                .putExtra("photo_orientation_list", new int[ids.length])
                .putExtra("is_scrap_book", scrapBook)
                .putExtra("is_shape", shape)
                .putExtra("is_square_collage", false);
        // setup() runs the activity through create, start and resume and makes it visible; the
        // photos are laid out later, which is what the loop below waits for.
        CollageArtActivity activity = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        // Tries up to 500 rounds of about 10 ms each, roughly 5 s, running queued main-thread work
        // each round. It stops early once the canvas view exists or the activity is finishing, as
        // it does when no photo loads. The sleep gives work on other threads time to post its
        // results.
        for (int i = 0; i < 500 && activity.canvasView == null && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        // One more idle runs whatever the round that created the canvas posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static CurveSet layout(CollageArtActivity activity) {
        // The curve set of the currently selected layout; its curves array holds one cell per
        // displayed piece.
        return activity.canvasView.layerList.get(activity.canvasView.selectedIndex);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(CollageArtActivity activity, int id) {
        // performClick returns true only when a click listener ran, so this also asserts that the
        // id is wired. idle then runs any work the click posted.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time 0 and meta state 0. The event is recycled after dispatch because obtain takes
        // it from a shared pool. The idle after each event lets a gesture see the effects of its
        // earlier steps.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    // Taps the middle of a cell where it is drawn: it becomes the piece the actions work on.
    static CollageCell select(CollageArtActivity activity, int cell) {
        Rect bounds = layout(activity).curves[cell].bounds;
        float[] center = {bounds.exactCenterX(), bounds.exactCenterY()};
        // Cell bounds are in layout coordinates; mapPoints rewrites the array in place with view
        // pixels.
        activity.canvasView.viewMatrix.mapPoints(center);
        touch(activity.canvasView, MotionEvent.ACTION_DOWN, center[0], center[1]);
        touch(activity.canvasView, MotionEvent.ACTION_UP, center[0], center[1]);
        // Returns the cell the canvas marked active, which tests compare with the cell they meant
        // to hit.
        return layout(activity).curves[activity.canvasView.activePiece];
    }

    static void answer(int button) {
        // Presses a button, such as DialogInterface.BUTTON_POSITIVE, on the most recently shown
        // AlertDialog. If no dialog is showing, the null dialog makes this throw.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    static Bitmap saved() throws Exception {
        // With ids handed out 1..n in order, id n == FILES.size() is the last row inserted, which
        // after a save is the written collage. decodeFile returns null if the bytes cannot be
        // decoded.
        File file = Photos.FILES.get((long) Photos.FILES.size());
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void opensWithEachPickedPhotoInACellAndLeavesWhenNoneLoads() throws Exception {
        // Photos of three sizes and colours give exactly one cell each, and cell 1 shows the
        // second photo's green.
        long[] ids = {addPhoto(400, 300, Color.RED), addPhoto(300, 400, Color.GREEN), addPhoto(200, 200, Color.BLUE)};
        CollageArtActivity activity = open(ids, false, false);
        assertEquals(3, layout(activity).curves.length);
        assertEquals(Color.GREEN, layout(activity).curves[1].getBitmap().getPixel(5, 5));
        assertEquals(54, activity.collageAdapter.getItemCount());

        // Id 404 was never inserted, so openFile returns null and no photo loads. The screen then
        // finishes, and its last toast matches the string with that resource id.
        CollageArtActivity empty = open(new long[]{404L}, false, false);
        assertTrue(empty.isFinishing());
        assertEquals(empty.getString(2131886179), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layoutTabsRatiosAndModes() throws Exception {
        CollageArtActivity activity = open(new long[]{addPhoto(300, 300, Color.RED), addPhoto(300, 300, Color.BLUE)}, false, false);
        // The bounds are copied because the layout switch below replaces the cells' bounds.
        Rect before = new Rect(layout(activity).curves[0].bounds);
        click(activity, 2131362036);
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        RecyclerView thumbnails = activity.findViewById(2131362493);
        // The list is measured and laid out by hand at 1000x200 so that its child views exist and
        // can be clicked.
        thumbnails.measure(1000, 200);
        thumbnails.layout(0, 0, 1000, 200);
        // Picking the second thumbnail selects layout index 1, where cell 0 is wider than it was
        // in the first layout.
        thumbnails.getChildAt(1).performClick();
        idle();
        assertEquals(1, activity.canvasView.selectedIndex);
        assertTrue(layout(activity).curves[0].bounds.width() > before.width());
        // The same control pressed again moves the flipper from child 0 to child 9, so it switches
        // the panel back and forth.
        click(activity, 2131362036);
        assertEquals(9, activity.viewFlipper.getDisplayedChild());

        click(activity, 2131361989);
        // One control sets the canvas height ratio to 9/16, checked to within 0.001.
        assertEquals(9F / 16F, activity.canvasView.heightRatio, 0.001F);
        // Each press of this button advances the canvas mode, from 1 to 2, and after the second
        // press its label becomes that string resource.
        click(activity, 2131362040);
        assertEquals(1, activity.canvasView.mode);
        click(activity, 2131362040);
        assertEquals(2, activity.canvasView.mode);
        assertEquals(activity.getString(2131886466), ((Button) activity.findViewById(2131362040)).getText().toString());
    }

    @Test
    public void pieceActionsSwapAndDelete() throws Exception {
        long[] ids = {addPhoto(300, 200, Color.RED), addPhoto(300, 200, Color.GREEN), addPhoto(300, 200, Color.BLUE)};
        CollageArtActivity activity = open(ids, false, false);
        CollageCell cell = select(activity, 0);
        assertEquals(View.VISIBLE, activity.container.getVisibility());
        float[] values = new float[9];
        // This control mirrors the selected cell, which shows as a negative x scale in its matrix.
        click(activity, 2131362021);
        cell.getValues(values);
        assertTrue(values[Matrix.MSCALE_X] < 0);
        // Thirty presses run without idling; the check needs only the latest toast to be the
        // piece-limit message, not the press on which it appeared.
        for (int i = 0; i < 30; i++) {
            activity.findViewById(2131362032).performClick();
        }
        assertEquals(activity.getString(R.string.collage_piece_limit), ShadowToast.getTextOfLatestToast());

        // Cell 1's bitmap is kept so the swap can be traced. Cell 1 is selected, a control opens
        // the bottom panel, and selecting cell 2 ends with cell 2 holding that bitmap.
        Bitmap second = layout(activity).curves[1].getBitmap();
        select(activity, 1);
        click(activity, 2131362031);
        assertEquals(View.VISIBLE, activity.bottomPanel.getVisibility());
        select(activity, 2);
        assertEquals(second, layout(activity).curves[2].getBitmap());

        select(activity, 0);
        // Deleting asks first; confirming leaves two of the three cells.
        click(activity, 2131362019);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, layout(activity).curves.length);
    }

    @Test
    public void withTheWidestMarginATapOnACellSelectsIt() throws Exception {
        long[] ids = {addPhoto(300, 200, Color.RED), addPhoto(300, 200, Color.GREEN), addPhoto(300, 200, Color.BLUE)};
        CollageArtActivity activity = open(ids, false, false);
        // This control pushes the spacing bar to its maximum. Even with that widest margin, a tap
        // at cell 0's mapped centre still makes cell 0 the active piece.
        click(activity, 2131362016);
        assertEquals(activity.spacingSeekBar.getMax(), activity.spacingSeekBar.getProgress());
        assertEquals(layout(activity).curves[0], select(activity, 0));
    }

    @Test
    public void cropReplacesThePiecePhoto() throws Exception {
        CollageArtActivity activity = open(new long[]{addPhoto(400, 300, Color.RED), addPhoto(400, 300, Color.BLUE)}, false, false);
        select(activity, 1);
        // The close button and then the redo button pick the square ratio and confirm, as in
        // CropFragmentTest. A 400x300 photo therefore becomes 300x300 in both the cell and
        // activity.bitmaps, and the crop fragment is removed afterwards.
        click(activity, 2131362018);
        View crop = activity.getSupportFragmentManager().findFragmentById(2131362621).getView();
        crop.findViewById(R.id.closeButton).performClick();
        crop.findViewById(R.id.bt_redo).performClick();
        idle();
        assertEquals(300, layout(activity).curves[1].getBitmap().getWidth());
        assertEquals(300, activity.bitmaps[1].getHeight());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(2131362621));
    }

    @Test
    public void gridLockKeepsPhotosCoveringAndIsRemembered() throws Exception {
        // IS_PEN_LOCKED is static and outlives each activity and test, so it is reset first.
        CollageArtActivity.IS_PEN_LOCKED = false;
        CollageArtActivity activity = open(new long[]{addPhoto(300, 300, Color.RED), addPhoto(300, 300, Color.BLUE)}, false, false);
        CollageCell cell = select(activity, 0);
        click(activity, 2131362020);
        click(activity, 2131362035);
        assertTrue(CollageArtActivity.IS_PEN_LOCKED);
        float[] center = cell.getCenter();
        // A 400 px drag from the cell's centre with the lock on still leaves the photo, mapped
        // through the cell matrix, containing the whole cell bounds.
        touch(activity.canvasView, MotionEvent.ACTION_DOWN, center[0], center[1]);
        touch(activity.canvasView, MotionEvent.ACTION_MOVE, center[0] + 400, center[1]);
        touch(activity.canvasView, MotionEvent.ACTION_UP, center[0] + 400, center[1]);
        RectF photo = new RectF(0, 0, cell.getBitmap().getWidth(), cell.getBitmap().getHeight());
        cell.matrix.mapRect(photo);
        assertTrue(photo.contains(new RectF(cell.bounds)));
        // onPause stores the lock under is_grid_locked2 in the default preferences.
        activity.onPause();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_grid_locked2", false));
        // Pressing the lock control while it is on asks first, and confirming turns it off.
        click(activity, 2131362035);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(CollageArtActivity.IS_PEN_LOCKED);
    }

    @Test
    public void draggingAnInnerBorderResizesBothCells() throws Exception {
        CollageArtActivity activity = open(new long[]{addPhoto(300, 300, Color.RED), addPhoto(300, 300, Color.BLUE)}, false, false);
        int left = layout(activity).curves[0].bounds.width();
        ContourSolver solver = activity.canvasView.solvers.get(activity.canvasView.selectedIndex);
        Edge border = null;
        // Keeps the last edge not on the outer boundary; with two cells that edge is the border
        // between them.
        for (Edge edge : solver.edges) {
            if (!edge.boundary) border = edge;
        }
        // The midpoint is in layout space, so the canvas offsets are added before viewMatrix maps
        // it to view pixels.
        float[] handle = {border.midpoint.x + activity.canvasView.offsetX, border.midpoint.y + activity.canvasView.offsetY};
        activity.canvasView.viewMatrix.mapPoints(handle);
        touch(activity.canvasView, MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        // A 60 px drag to the right must make cell 0 more than 40 wider and cell 1 more than 40
        // narrower than cell 0's original width.
        touch(activity.canvasView, MotionEvent.ACTION_MOVE, handle[0] + 60, handle[1]);
        touch(activity.canvasView, MotionEvent.ACTION_UP, handle[0] + 60, handle[1]);
        assertTrue(layout(activity).curves[0].bounds.width() > left + 40);
        assertTrue(layout(activity).curves[1].bounds.width() < left - 40);
    }

    @Test
    public void backgroundsSlidersAndBorderColour() throws Exception {
        CollageArtActivity activity = open(new long[]{addPhoto(300, 300, Color.RED), addPhoto(300, 300, Color.BLUE)}, false, false);
        RecyclerView swatches = activity.findViewById(2131362492);
        // The swatch list is laid out by hand so that position 3 has a view holder to click; that
        // sets the border fill to PatternListAdapter.COLOR_IDS[3].
        swatches.measure(0, 0);
        swatches.layout(0, 0, 1000, 100);
        swatches.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(PatternListAdapter.COLOR_IDS[3], activity.canvasView.borderFillPaint.getColor());
        // This control switches the canvas to background mode 1 and gives it a background bitmap.
        click(activity, 2131362014);
        assertEquals(1, activity.canvasView.backgroundMode);
        assertNotNull(activity.canvasView.backgroundBitmap);
        click(activity, 2131362038);
        // The image pick is started for result with request code 244. The answer below is
        // delivered with result -1 (Activity.RESULT_OK).
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(244, pick.requestCode);
        // the photo picked there becomes the background
        Uri green = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(addPhoto(80, 60, Color.GREEN)));
        shadowOf(activity).receiveResult(pick.intent, -1, new Intent().setData(green));
        // (40, 30) is the middle of the 80x60 green photo, read back through the fake provider.
        assertEquals(Color.GREEN, activity.canvasView.backgroundBitmap.getPixel(40, 30));

        int width = layout(activity).curves[0].bounds.width();
        ((SeekBar) activity.findViewById(2131362558)).setProgress(60);
        assertTrue(layout(activity).curves[0].bounds.width() < width);
        ((SeekBar) activity.findViewById(2131362561)).setProgress(30);
        assertEquals(30F, activity.canvasView.cornerRadius, 0F);
        ((SeekBar) activity.findViewById(2131362565)).setProgress(21);
        // Progress 21 on this bar is expected to give a stroke width of 20 × density × 0.4, which
        // is 16 px if density is 2.0.
        assertEquals(20 * activity.density * 0.4F, IconDrawer.strokeWidth, 0.01F);
        ColorListPicker picker = activity.findViewById(R.id.color_picker_view);
        // The picker gets a single green colour and a hand-made 400x40 layout, so a tap at (10,
        // 10) lands on that colour and sets the static IconDrawer.strokeColor.
        picker.setColors(new int[]{Color.GREEN});
        picker.measure(400, 40);
        picker.layout(0, 0, 400, 40);
        touch(picker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(picker, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(Color.GREEN, IconDrawer.strokeColor);
    }

    @Test
    public void stickerIsAddedAndErased() throws Exception {
        CollageArtActivity activity = open(new long[]{addPhoto(300, 300, Color.RED)}, false, false);
        // The sticker is added through the item callback; the new StickerView is the container's
        // last child.
        activity.onItemChanged(new StickerItem(0, "stickerDefault/basic/1.png"), 0);
        idle();
        StickerView sticker = (StickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
        // Tapping the sticker at the canvas centre shows the panel with that id. One control then
        // adds one child to the group, and another removes it.
        touch(sticker, MotionEvent.ACTION_DOWN, activity.canvasWidth / 2F, activity.canvasHeight2 / 2F);
        touch(sticker, MotionEvent.ACTION_UP, activity.canvasWidth / 2F, activity.canvasHeight2 / 2F);
        assertEquals(View.VISIBLE, activity.findViewById(2131362214).getVisibility());
        click(activity, 2131361974);
        assertEquals(1, ((ViewGroup) activity.findViewById(2131362213)).getChildCount());
        click(activity, 2131361956);
        assertEquals(0, ((ViewGroup) activity.findViewById(2131362213)).getChildCount());
    }

    @Test
    public void shopPackComesBackToTheStickerPanel() throws Exception {
        CollageArtActivity activity = open(new long[]{addPhoto(300, 300, Color.RED)}, false, false);
        // The first control opens the sticker panel, and the second starts ShopActivity for result
        // with code 2311, which is also passed in the request extra.
        click(activity, 2131362015);
        click(activity, 2131361977);
        ShadowActivity.IntentForResult shop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        assertEquals(2311, shop.requestCode);
        assertEquals(2311, shop.intent.getIntExtra("request", 0));
        ViewPager pager = activity.findViewById(R.id.viewPage);
        assertEquals(0, pager.getCurrentItem());
        // Returning with is_use_sticker set to basic moves the pager from page 0 to the page
        // titled basic.
        shadowOf(activity).receiveResult(shop.intent, -1, new Intent().putExtra("is_use_sticker", "basic"));
        idle();
        assertEquals("basic", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void textEditorOpensAndTextsSurviveRecreation() throws Exception {
        long[] ids = {addPhoto(300, 300, Color.RED)};
        // Started without open(), so the scrapbook, shape and square flags are left out, and the
        // controller is kept so it can call recreate.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("photo_id_list", ids).putExtra("photo_orientation_list", new int[1]);
        ActivityController<CollageArtActivity> controller = Robolectric.buildActivity(CollageArtActivity.class, intent).setup();
        CollageArtActivity activity = controller.get();
        click(activity, 2131362050);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(2131362097));
        // A text sticker added to the layer by hand is still the layer's last child after
        // recreate, so texts carry over to the new activity instance.
        TextData text = new TextData(40F);
        text.message = "kept";
        ((ViewGroup) activity.findViewById(2131362622)).addView(new TextStickerView(activity, text));
        controller.recreate();
        ViewGroup layer = controller.get().findViewById(2131362622);
        assertEquals("kept", ((TextStickerView) layer.getChildAt(layer.getChildCount() - 1)).getTextData().message);
    }

    @Test
    public void penDrawsUndoesAndRedoes() throws Exception {
        CollageArtActivity activity = open(new long[]{addPhoto(300, 300, Color.RED)}, false, false);
        // In pen mode, one drag on the canvas frame adds one child to it; undo removes that child
        // and redo puts it back.
        click(activity, 2131362048);
        FrameLayout frame = CollageArtActivity.getCanvasFrame(activity);
        touch(frame, MotionEvent.ACTION_DOWN, 100, 500);
        touch(frame, MotionEvent.ACTION_MOVE, 200, 520);
        touch(frame, MotionEvent.ACTION_UP, 200, 520);
        assertEquals(1, frame.getChildCount());
        click(activity, 2131361968);
        assertEquals(0, frame.getChildCount());
        click(activity, 2131361969);
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void saveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        CollageArtActivity activity = open(new long[]{addPhoto(300, 300, Color.RED), addPhoto(300, 300, Color.BLUE)}, false, false);
        click(activity, 2131362071);
        // Saving finishes asynchronously, so this polls for up to 200 rounds of about 10 ms. peek
        // leaves the intent in place for getNextStartedActivity.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap image = saved();
        // The red channel is above 200 at a quarter of the width and the blue channel is above 200
        // at three quarters, so the two cells appear left and right in the saved image.
        assertTrue(Color.red(image.getPixel(image.getWidth() / 4, image.getHeight() / 2)) > 200);
        assertTrue(Color.blue(image.getPixel(image.getWidth() * 3 / 4, image.getHeight() / 2)) > 200);
    }

    @Test
    public void exitAsksBeforeLeaving() throws Exception {
        CollageArtActivity activity = open(new long[]{addPhoto(300, 300, Color.RED)}, false, false);
        // Leaving asks first; confirming finishes the screen.
        click(activity, 2131362011);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneShapedPhotoIsCutToItsShape() throws Exception {
        CollageArtActivity activity = open(new long[]{addPhoto(300, 300, Color.RED)}, false, true);
        // Shape mode opens on flipper child 0. Layout 8 is chosen and a plain white background is
        // set before saving, so the centre shows the red photo while pixel (2, 2) outside the
        // shape is white.
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        activity.canvasView.selectLayout(8);
        activity.canvasView.backgroundMode = 0;
        activity.canvasView.fillBackgroundColor(Color.WHITE);
        click(activity, 2131362071);
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        Bitmap image = saved();
        assertTrue(Color.red(image.getPixel(image.getWidth() / 2, image.getHeight() / 2)) > 200);
        assertEquals(Color.WHITE, image.getPixel(2, 2));
    }

    @Test
    public void scrapbookPiecesMoveScaleAndAskBeforeDeleting() throws Exception {
        CollageArtActivity activity = open(new long[]{addPhoto(300, 200, Color.RED), addPhoto(300, 200, Color.BLUE)}, true, false);
        CollageCell piece = select(activity, 1);
        // Dragging the piece's centre 50 px left moves its centre by 50 px, to within 1 px.
        float[] center = piece.getCenter();
        touch(activity.canvasView, MotionEvent.ACTION_DOWN, center[0], center[1]);
        touch(activity.canvasView, MotionEvent.ACTION_MOVE, center[0] - 50, center[1] - 30);
        touch(activity.canvasView, MotionEvent.ACTION_UP, center[0] - 50, center[1] - 30);
        assertEquals(center[0] - 50, piece.getCenter()[0], 1F);
        float scale = piece.getScale();
        RectF box = new RectF(piece.outline);
        // Dragging the bottom-right corner of the outline outwards by 80, 80 enlarges the piece.
        touch(activity.canvasView, MotionEvent.ACTION_DOWN, box.right, box.bottom);
        touch(activity.canvasView, MotionEvent.ACTION_MOVE, box.right + 80, box.bottom + 80);
        touch(activity.canvasView, MotionEvent.ACTION_UP, box.right + 80, box.bottom + 80);
        assertTrue(piece.getScale() > scale);
        // The outline is re-read after scaling; tapping its top-left corner asks to delete, and
        // confirming leaves one piece.
        box.set(piece.outline);
        touch(activity.canvasView, MotionEvent.ACTION_DOWN, box.left, box.top);
        touch(activity.canvasView, MotionEvent.ACTION_UP, box.left, box.top);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, layout(activity).curves.length);
    }
}
