/*
 * Hosts CropFragment in a bare FragmentActivity whose content is a FrameLayout carrying the id the
 * fragment is added to, and gives it a 320x100 bitmap. The tests check the rectangle passed to
 * onCrop and the overlay left after a background round trip. Touches go straight to the fragment's
 * cropOverlay.
 */
package com.garreza.fenlavio.feature.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.garreza.fenlavio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A ratio mode, then a corner drag, give the crop rectangle in bitmap pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class CropFragmentTest {

    @Test
    public void squareModeCropsToTheDraggedRectangle() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container id must match the one passed to add, or commitNow has no view to place the
        // fragment in.
        container.setId(2131362122);
        activity.setContentView(container);
        int[] cropped = new int[4];
        CropFragment fragment = new CropFragment();
        fragment.setCallback(new CropFragment.CropCallback() {
            public void onCancel() {}
            public void onCrop(int l, int t, int r, int b) { cropped[0] = l; cropped[1] = t; cropped[2] = r; cropped[3] = b; }
        });
        // The bitmap is handed over before the fragment is added, so it is there when the view is
        // created.
        fragment.setBitmap(Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888));
        activity.getSupportFragmentManager().beginTransaction().add(2131362122, fragment, "crop_fragment").commitNow();

        // The close button and then the redo button confirm a square crop centred on the bitmap:
        // the side is the height, 100, so left = (320 − 100) / 2 = 110 and right = 210.
        fragment.getView().findViewById(R.id.closeButton).performClick();
        fragment.getView().findViewById(R.id.bt_redo).performClick();
        assertArrayEquals(new int[]{110, 0, 210, 100}, cropped);

        // The corner touched is the reported bottom-right, (210, 100). Moving it to (170, 95)
        // gives a width of 60, and the square ratio then wins over y = 95, so the bottom lands at
        // 60. btn_undo reports this rectangle.
        touch(fragment, MotionEvent.ACTION_DOWN, 210, 100);
        touch(fragment, MotionEvent.ACTION_MOVE, 170, 95);
        touch(fragment, MotionEvent.ACTION_UP, 170, 95);
        fragment.getView().findViewById(R.id.btn_undo).performClick();
        assertArrayEquals(new int[]{110, 0, 170, 60}, cropped);
    }

    @Test
    public void backFromTheBackgroundTheScreenHoldsOneOverlay() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FrameLayout container = new FrameLayout(controller.get());
        container.setId(2131362122);
        controller.get().setContentView(container);
        CropFragment fragment = new CropFragment();
        fragment.setBitmap(Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888));
        controller.get().getSupportFragmentManager().beginTransaction().add(2131362122, fragment, "crop_fragment").commitNow();

        // After a full pause, stop, restart, start and resume, the overlay frame holds exactly one
        // child, the fragment's own cropOverlay.
        controller.pause().stop().restart().start().resume();
        ViewGroup overlayFrame = fragment.getView().findViewById(R.id.cropOverlay);
        assertEquals(1, overlayFrame.getChildCount());
        assertSame(fragment.cropOverlay, overlayFrame.getChildAt(0));
    }

    private static void touch(CropFragment fragment, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Both times are set to now, and dispatch goes to cropOverlay directly rather than through
        // the window.
        fragment.cropOverlay.dispatchTouchEvent(event);
        event.recycle();
    }
}
