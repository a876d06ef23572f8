/*
 * Robolectric tests that start SlimBodyActivity with the extras the home screen sends: a generated
 * striped PNG path, an EXIF orientation and an optional HairColor flag. The tests then drive its
 * menu, apply, undo, redo, compare, back and save controls. Each test builds a photo with photo()
 * and launches through start(), which returns only once inputLocked has cleared. Snapshots from
 * row() are compared before and after an action to find which band or half of workingBitmap
 * changed. The shared controller lets a test recreate or destroy the same activity. waitFor polls
 * for results that appear only after asynchronous work, such as step files and the save.
 */
package com.garreza.fenlavio.feature.slimbody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.save.SaveAndShareActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the slim body screen as the home screen does (a photo file, its EXIF orientation, and
 * HairColor for the hair tool) and works it through its buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SlimBodyActivityTest {
    /**
     * Set by start() so that recreate() and destroy() act on the activity that the test just
     * drove.
     */
    private ActivityController<SlimBodyActivity> controller;

    /** Vertical stripes, 8 px wide: any sideways squeeze moves them. */
    private static String photo(int w, int h) throws Exception {
        // Each column's colour comes from x / 8 % 2: columns 0-7 are light, 8-15 dark, 16-23 light
        // and so on, so a horizontal shift of even one pixel changes a row.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, (x / 8) % 2 == 0 ? Color.rgb(200, 180, 150) : Color.rgb(40, 60, 90));
            }
        }
        // The name never changes, so each call overwrites the previous photo in the cache
        // directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the pixels read back later are
            // exactly those set above.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Tries up to 500 rounds of a 10 ms sleep plus a main-looper idle, about five seconds in all.
     * The final assertion makes a timeout fail the test instead of letting it continue on stale
     * state.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs callbacks posted to the main thread, which is how results of background
            // work reach the activity here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private SlimBodyActivity start(String path, int orientation, boolean hair) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlimBodyActivity.class);
        // The same keys that the home screen puts on the editor intent; HairColor is added only
        // when asked for, so its absence is also tested.
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientation);
        if (hair) {
            intent.putExtra("HairColor", true);
        }
        // setup() takes the activity through create, start and resume and makes it visible before
        // the test touches views.
        controller = Robolectric.buildActivity(SlimBodyActivity.class, intent).setup();
        SlimBodyActivity activity = controller.get();
        // Loading runs asynchronously; touching controls while inputLocked is true would act on a
        // screen that has not finished loading.
        waitFor(() -> !activity.inputLocked);
        return activity;
    }

    private static int[] row(Bitmap b, int y) {
        int[] p = new int[b.getWidth()];
        // Copies one full-width row at height y, with the stride equal to the width, so arrays
        // from the same bitmap can be compared element by element.
        b.getPixels(p, 0, b.getWidth(), 0, y, b.getWidth(), 1);
        return p;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and metaState is 0; dispatchTouchEvent
        // sends the event through the view's own touch handling, as a real finger would.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the MotionEvent pool once dispatch is finished.
        event.recycle();
    }

    private static Bitmap shown(SlimBodyActivity activity) {
        // Throws ClassCastException if the image view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
    }

    @Test
    public void loadsThePhotoCappedAndTurned() throws Exception {
        // Orientation 6 turns the picture a quarter, and the longer side is capped: 2000x1000
        // scaled by 0.75 gives 1500x750, and the turn makes it 750x1500.
        SlimBodyActivity activity = start(photo(2000, 1000), 6, false);
        assertEquals(750, activity.workingBitmap.getWidth());
        assertEquals(1500, activity.workingBitmap.getHeight());
        // A mutable bitmap is needed because the tools write their results into workingBitmap
        // itself.
        assertTrue(activity.workingBitmap.isMutable());
        // The menu adapter must report six entries; positions 0 to 4 are used by the tests below.
        assertEquals(6, activity.menuList.getAdapter().getItemCount());
        // The banner slot asked for an ad; the ad stand-in has none, so the slot closes.
        assertEquals(View.GONE, activity.findViewById(R.id.aedchck).getVisibility());
    }

    @Test
    public void slimBodySqueezesTheTorsoAndUndoRedoWalkTheSteps() throws Exception {
        SlimBodyActivity activity = start(photo(300, 400), 0, false);
        int[] torso = row(activity.workingBitmap, 200);
        int[] top = row(activity.workingBitmap, 10);
        // Menu position 0 opens the slim body tool, which hides the bottom panel while the tool
        // panel is open.
        activity.menuList.getChildAt(0).performClick();
        assertEquals(View.GONE, activity.bottomPanel.getVisibility());
        // The apply button lives inside the tool panel that the menu click inflated into
        // toolPanelFrame.
        activity.toolPanelFrame.findViewById(R.id.tool_apply).performClick();
        int[] slim = row(activity.workingBitmap, 200);
        // The band across the middle moved; the top rows did not.
        assertFalse(Arrays.equals(torso, slim));
        assertArrayEquals(top, row(activity.workingBitmap, 10));
        assertEquals(View.VISIBLE, activity.bottomPanel.getVisibility());
        // Applying clears the tool panel and brings the bottom panel back, so a second apply needs
        // a fresh menu click.
        assertEquals(0, activity.toolPanelFrame.getChildCount());
        assertTrue(activity.backButton.isEnabled());

        // The back button undoes the last step, so row 200 must return to its pre-slim pixels.
        activity.backButton.performClick();
        assertArrayEquals(torso, row(activity.workingBitmap, 200));
        File step = new File(activity.getFilesDir(), "main_1.png");
        // Redo is checked only once main_1.png, the saved first step, decodes fully, so a
        // half-written file cannot decide the result.
        waitFor(() -> {
            try (FileInputStream in = new FileInputStream(step)) {
                return BitmapFactory.decodeStream(in) != null;
            } catch (Exception e) {
                return false;
            }
        });
        activity.forwardButton.performClick();
        // mIdCurrent is the index of the step on show; redo brings it back to 1.
        waitFor(() -> activity.mIdCurrent == 1);
        assertArrayEquals(slim, row(activity.workingBitmap, 200));
    }

    @Test
    public void eachLimbToolReshapesItsOwnSide() throws Exception {
        SlimBodyActivity activity = start(photo(300, 400), 0, false);
        // Menu positions 1-4: left arm, right arm, left leg, right leg; a row through each.
        int[] rows = {180, 180, 320, 320};
        for (int tool = 0; tool < 4; tool++) {
            int[] before = row(activity.workingBitmap, rows[tool]);
            activity.menuList.getChildAt(tool + 1).performClick();
            activity.toolPanelFrame.findViewById(R.id.tool_apply).performClick();
            int[] after = row(activity.workingBitmap, rows[tool]);
            // Lets any work posted by the apply finish before the next tool opens.
            shadowOf(Looper.getMainLooper()).idle();
            boolean left = tool % 2 == 0;
            // Even tool indexes are left-side tools. For tool 1, the right arm, columns 150-299
            // must change and columns 0-149 must stay the same.
            assertFalse(Arrays.equals(Arrays.copyOfRange(before, left ? 0 : 150, left ? 150 : 300),
                    Arrays.copyOfRange(after, left ? 0 : 150, left ? 150 : 300)));
            assertArrayEquals(Arrays.copyOfRange(before, left ? 150 : 0, left ? 300 : 150),
                    Arrays.copyOfRange(after, left ? 150 : 0, left ? 300 : 150));
        }
        // Four applies make four steps, so the step index ends at 4.
        assertEquals(4, activity.mIdCurrent);
    }

    @Test
    public void aRestoredScreenShowsItsStepAgainAndTakesInput() throws Exception {
        SlimBodyActivity activity = start(photo(300, 400), 0, false);
        int[] torso = row(activity.workingBitmap, 200);
        activity.menuList.getChildAt(0).performClick();
        activity.toolPanelFrame.findViewById(R.id.tool_apply).performClick();
        int[] slim = row(activity.workingBitmap, 200);
        File step = new File(activity.getFilesDir(), "main_1.png");
        // Waits until the step file has bytes and decodes, so the recreated activity has a
        // complete step on disk to come back to.
        waitFor(() -> step.length() > 0 && BitmapFactory.decodeFile(step.getPath()) != null);

        // Destroys the activity and builds a new one from its saved instance state, as a
        // configuration change would.
        controller.recreate();
        SlimBodyActivity restored = controller.get();
        waitFor(() -> !restored.inputLocked && restored.mIdCurrent == 1);
        assertArrayEquals(slim, row(restored.workingBitmap, 200));
        // The image view must show the restored workingBitmap object itself, not an older copy.
        assertEquals(restored.workingBitmap, shown(restored));
        restored.backButton.performClick();
        assertArrayEquals(torso, row(restored.workingBitmap, 200));
    }

    @Test
    public void aRestoredCameraPhotoKeepsItsSteps() throws Exception {
        // A file in the app's external pictures directory, the place where a camera capture would
        // land.
        File camera = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.png");
        assertTrue(new File(photo(300, 400)).renameTo(camera));
        SlimBodyActivity activity = start(camera.getPath(), 0, false);
        // Starting the editor removes the camera file. The restore below then depends on
        // main_1.png and original.png in the app's files directory, which the wait checks for.
        assertFalse(camera.exists());
        activity.menuList.getChildAt(0).performClick();
        activity.toolPanelFrame.findViewById(R.id.tool_apply).performClick();
        File step = new File(activity.getFilesDir(), "main_1.png");
        File original = new File(activity.getFilesDir(), "original.png");
        waitFor(() -> BitmapFactory.decodeFile(step.getPath()) != null && BitmapFactory.decodeFile(original.getPath()) != null);

        controller.recreate();
        SlimBodyActivity restored = controller.get();
        waitFor(() -> !restored.inputLocked && restored.mIdCurrent == 1);
        // The restored activity keeps running and shows the full 300-pixel width even though the
        // camera file is gone.
        assertFalse(restored.isFinishing());
        assertEquals(300, restored.workingBitmap.getWidth());
    }

    @Test
    public void hairColorPaintsAndSavesToTheShareScreen() throws Exception {
        SlimBodyActivity activity = start(photo(300, 400), 0, true);
        // In hair mode the bmeicki view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.bmeicki).getVisibility());
        int[] before = row(activity.workingBitmap, 200);
        int[] top = row(activity.workingBitmap, 10);
        ViewGroup stage = (ViewGroup) activity.imageView.getParent();
        // The painting view is the last child of the image view's parent, so it sits on top and
        // receives the touches.
        View painter = stage.getChildAt(stage.getChildCount() - 1);
        float[] p = {150, 200};
        // Maps bitmap point (150, 200) through the image matrix into view coordinates, so the
        // stroke lands on that bitmap pixel whatever scaling the view applies.
        activity.imageView.getImageMatrix().mapPoints(p);
        touch(painter, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(painter, MotionEvent.ACTION_MOVE, p[0] + 20, p[1]);
        // A 20-pixel horizontal stroke in view coordinates that starts on the mapped point.
        touch(painter, MotionEvent.ACTION_UP, p[0] + 20, p[1]);
        ((ViewGroup) activity.toolPanelFrame.findViewById(R.id.hair_colors)).getChildAt(6).performClick();
        // Robolectric has no media provider: the saved image lands in this stream.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The share screen is later expected to receive this same URI string under KEY_CHOOSE.
        Uri savedUri = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver()).registerOutputStream(savedUri, saved);

        // cbxevan saves the edited picture and then opens SaveAndShareActivity.
        activity.findViewById(R.id.cbxevan).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(savedUri.toString(), share.getStringExtra("KEY_CHOOSE"));
        int after = row(activity.workingBitmap, 200)[150];
        assertNotEquals(before[150], after);
        // Column 150 lies in stripe 150 / 8 = 18, which is even and therefore the light rgb(200,
        // 180, 150), where red exceeds blue. Blue above red afterwards shows the chosen swatch
        // colour was applied there.
        assertTrue(Color.blue(after) > Color.red(after));
        assertArrayEquals(top, row(activity.workingBitmap, 10));
        Bitmap file = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // The saved PNG carries the same painted pixel at (150, 200) as workingBitmap.
        assertEquals(after, file.getPixel(150, 200));
        // Each save raises the numberOfSavedPhoto counter in the preferences named after the
        // package; one save leaves it at 1.
        assertEquals(1, activity.getSharedPreferences(activity.getPackageName(), 0).getInt("numberOfSavedPhoto", 0));
        assertTrue(activity.snackbar.isShownOrQueued());
        // The snackbar action opens a chooser whose inner intent must stream the saved URI.
        activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(savedUri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        activity.backButton.performClick();
        // Back undoes the painting, restoring the row read before any touch.
        assertArrayEquals(before, row(activity.workingBitmap, 200));
    }

    @Test
    public void compareShowsTheOriginalWhileHeld() throws Exception {
        SlimBodyActivity activity = start(photo(300, 400), 0, false);
        // Menu position 1 is the left arm tool.
        activity.menuList.getChildAt(1).performClick();
        activity.toolPanelFrame.findViewById(R.id.tool_apply).performClick();
        View compare = activity.findViewById(R.id.btn_compare);
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        // The original bitmap is shown only while the compare button is held; lifting the finger
        // puts workingBitmap back.
        assertEquals(activity.originalBitmap, shown(activity));
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(activity.workingBitmap, shown(activity));
    }

    @Test
    public void backClosesTheToolThenAsksBeforeLeaving() throws Exception {
        SlimBodyActivity activity = start(photo(300, 400), 0, false);
        int[] legs = row(activity.workingBitmap, 320);
        // Menu position 4, the right leg tool, is opened but never applied.
        activity.menuList.getChildAt(4).performClick();
        // The first back closes the open tool without applying it, so the leg row stays the same.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.bottomPanel.getVisibility());
        assertEquals(0, activity.toolPanelFrame.getChildCount());
        assertArrayEquals(legs, row(activity.workingBitmap, 320));

        // With no tool open, back asks for confirmation; the positive button lets the activity
        // finish.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        // Destroying the activity flushes the analytics event, which is then looked for in the
        // FirebaseAnalytics log tag with the body feature in it.
        controller.destroy();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("first_core_action_completed") && log.msg.contains("body")));
    }
}
