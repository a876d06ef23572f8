/*
 * Tests StickerView under Robolectric with native graphics. The first test places a red 20x20
 * sticker, drags it with single-finger touch events sent to the view, and checks that the
 * edit-mode listener received the sticker. It then draws the sticker onto a white photo from its
 * StickerData and saved bitmap, the way a save would. The second test gives a sticker a
 * destination quad, builds a QuadCropView over it, and checks which part of the source bitmap
 * stays painted after one draw.
 */
package com.garreza.fenlavio.feature.erasersticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A sticker is added to the layer, dragged by touch and rendered into the photo as the editors save it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    @Test
    public void stickerAddedMovedAndRenderedIntoPhoto() {
        // A set-up activity gives the view a real context and window, so touch dispatch and layout
        // inside the FrameLayout behave as on a screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layer = new FrameLayout(activity);
        activity.setContentView(layer);
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // A one-element array lets the anonymous listener record which sticker entered edit mode;
        // leaving edit mode clears it back to null, so the later assertSame also shows that the
        // drag did not end edit mode.
        StickerView[] entered = new StickerView[1];
        StickerView sticker = sticker(activity, picture);
        sticker.setStickerViewEditModeListener(new StickerView.StickerActionListener() {
            public void onEditModeEntered(StickerView s) { entered[0] = s; }
            public void onEditModeExited(StickerView s) { entered[0] = null; }
            public void onDuplicate(Bitmap bitmap, Matrix matrix) {}
        });
        layer.addView(sticker);
        Matrix place = new Matrix();
        place.setTranslate(50, 50);
        // Translating by (50,50) puts the 20x20 picture over 50..70 on both axes, so the down at
        // (60,60) lands inside the sticker.
        sticker.setMatix(place);

        // The finger moves from (60,60) to (160,110), a shift of (100,50) split over two moves. If
        // the sticker follows the finger, its top-left goes from (50,50) to (150,100).
        touch(sticker, MotionEvent.ACTION_DOWN, 60, 60);
        touch(sticker, MotionEvent.ACTION_MOVE, 110, 80);
        touch(sticker, MotionEvent.ACTION_MOVE, 160, 110);
        touch(sticker, MotionEvent.ACTION_UP, 160, 110);
        assertSame(sticker, entered[0]);

        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(photo);
        // The canvas matrix together with xPos and yPos places the saved bitmap in photo
        // coordinates; the sticker's own paint carries its drawing settings into the photo.
        StickerData data = sticker.getStickerData();
        canvas.setMatrix(data.getCanvasMatrix());
        canvas.drawBitmap(sticker.getSavedStickerBitmap(), data.xPos, data.yPos, sticker.stickerPaint);

        // (160,110) lies inside the moved square 150..170 × 100..120, while (55,55) lies inside
        // the square it left behind, which must now show the white photo.
        assertEquals(Color.RED, photo.getPixel(160, 110));
        assertEquals(Color.WHITE, photo.getPixel(55, 55));
    }

    @Test
    public void quadCornersComeBackAsTheUserLeftThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        StickerView sticker = sticker(activity, picture);
        // The eight values are x,y pairs running clockwise from the top-left corner: (0,0),
        // (10,0), (10,20), (0,20).
        sticker.setDstQuad(new float[] {0, 0, 10, 0, 10, 20, 0, 20}); // squeezed into the left half
        QuadCropView quad = new QuadCropView(activity, sticker, picture);
        quad.restoreCorners();
        quad.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // (5,10) falls inside the 10-wide quad and keeps the picture's red; (15,10) lies right of
        // x = 10, outside the quad, so nothing is painted there.
        assertEquals(Color.RED, quad.getSourceBitmap().getPixel(5, 10));
        assertEquals(Color.TRANSPARENT, quad.getSourceBitmap().getPixel(15, 10));
    }

    /** A sticker with the resize and remove handles, as the editors make it. */
    private static StickerView sticker(Activity activity, Bitmap picture) {
        return new StickerView(activity, picture, null,
                BitmapFactory.decodeResource(activity.getResources(), 2131231460),
                BitmapFactory.decodeResource(activity.getResources(), 2131231570), null, null);
    }

    /**
     * Builds a one-pointer event whose down time and event time are both now, with meta state 0.
     * The event is recycled after dispatch because obtain takes it from a shared pool.
     */
    private static void touch(StickerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
