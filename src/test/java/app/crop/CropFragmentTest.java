/*
 * Hosts CropFragment in a bare FragmentActivity and drives it with touch events, as a caller
 * would. The test checks the bitmap handed back on confirm, then the intent that opens CutActivity
 * for refining. It then runs CutActivity's save with the refine intent and routes its result back
 * to the host activity. Finally it checks that the crop view's bitmap was replaced by the file the
 * cut screen saved. Native graphics mode is used so that pixels read back from bitmaps are real.
 */
package app.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.cut.CutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The trace crop hosted as a caller would: a 160x80 photo fitted to the 320 px wide screen as
 * 320x160, a triangle traced on it, confirmed, then refined in the cut screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropFragmentTest {

    @Test
    public void closedTraceCropsToItsBoxAndComesBackRefinedFromTheCutScreen() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // Id 1 is the container the fragment transaction below adds into.
        container.setId(1);
        activity.setContentView(container);
        Bitmap photo = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        // A solid red photo lets pixels inside the cut-out be told apart from the transparent ones
        // outside it.
        photo.eraseColor(Color.RED);
        // A one-slot array so the anonymous callback can store the bitmap it receives.
        Bitmap[] cropped = new Bitmap[1];
        CropFragment fragment = CropFragment.newInstance();
        fragment.setSourceBitmap(photo);
        fragment.setCallback(new CropFragment.CropCallback() {
            public void onCropped(Bitmap bitmap) { cropped[0] = bitmap; }
            public void onClosed(boolean isFromCloseButton) {}
        });
        // commitNow creates the fragment's view at once, so getView below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();
        View root = fragment.getView();
        CropView cropView = (CropView) ((ViewGroup) root.findViewById(R.id.cropContainer)).getChildAt(0);

        long now = SystemClock.uptimeMillis();
        // x,y pairs: down at (20,20), moves to (220,20) and (20,120), up at (20,120); the
        // triangle's bounding box is 200 wide and 100 high.
        int[] trace = {20, 20, 220, 20, 20, 120, 20, 120};
        for (int i = 0; i < trace.length; i += 2) {
            // The first pair is sent as the down event, the pair at i = 6 as the up event, and all
            // others as moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, trace[i], trace[i + 1], 0));
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.cropBottomPanel).getVisibility());

        // Five copies of the 200x100 cut-out, the bar's start.
        root.findViewById(R.id.cropConfirmButton).performClick();
        // Five copies of the 200-wide cut-out side by side give a width of 1000.
        assertEquals(1000, cropped[0].getWidth());
        assertEquals(100, cropped[0].getHeight());
        // Inside the triangle x/200 + y/100 < 1: (20,10) gives 0.15, (820,10) is (20,10) in the
        // fifth copy, and (190,90) gives 1.85, so it lies outside and is transparent.
        assertEquals(Color.RED, cropped[0].getPixel(20, 10));
        assertEquals(Color.RED, cropped[0].getPixel(820, 10));
        assertEquals(Color.TRANSPARENT, cropped[0].getPixel(190, 90));

        root.findViewById(R.id.cropBottomPanelSwipe).performClick();
        // The swipe panel's click starts CutActivity, which shadowOf records as the next started
        // activity.
        Intent refine = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), refine.getComponent().getClassName());
        assertEquals(999, refine.getIntExtra("from", 0));
        // The traced points are passed in view coordinates, so the second point is still (220,20)
        // and the left bound is 20.
        assertEquals(new Point(220, 20), refine.<Point>getParcelableArrayListExtra("points").get(1));
        assertEquals(20, refine.getIntExtra("boundLeft", 0));

        // Async tasks then run inline on the calling thread, so the cut screen's save work
        // finishes inside the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, refine).setup().get();
        cut.findViewById(R.id.tv_save_all).performClick();
        // Runs whatever the save posted to the main looper, including the code that sets the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        // Kept to prove below that the returned result replaces this bitmap instead of leaving it
        // in place.
        Bitmap traced = cropView.getCroppedBitmap();
        // Delivers the cut screen's result intent to the host activity as the answer to the refine
        // request.
        shadowOf(activity).receiveResult(refine, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        assertNotSame(traced, cropView.getCroppedBitmap());
        // The new crop must match, pixel for pixel, the image the cut screen wrote to its private
        // file.
        assertTrue(cropView.getCroppedBitmap().sameAs(BitmapFactory.decodeStream(cut.openFileInput("tmp191119"))));
    }
}
