package com.garreza.fenlavio.widgets.textsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garreza.fenlavio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Text typed in the editor becomes a text sticker that is drawn into the saved bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerHelperTest {

    @Test
    public void confirmedTextIsDrawnIntoTheSavedBitmap() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout layer = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(2131362472);
        root.addView(layer);
        root.addView(container);
        activity.setContentView(root);

        new TextStickerHelper().addText(activity, layer, 2131362472);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment editor = activity.getSupportFragmentManager().findFragmentById(2131362472);
        ((EditText) editor.getView().findViewById(R.id.edittext_textsticker_message)).setText("Hello");
        editor.getView().findViewById(R.id.button_toolbox_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getSupportFragmentManager().findFragmentById(2131362472));
        TextData data = ((TextStickerView) layer.getChildAt(0)).getTextData();
        assertEquals("Hello", data.message);

        Bitmap saved = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        saved.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(saved);
        canvas.setMatrix(data.getCanvasMatrix());
        TextStickerHelper.drawText(canvas, data, 800);
        RectF box = new RectF();
        TextStickerView.measure(data, box);
        int lit = 0;
        for (int x = (int) box.left; x < box.right; x++) {
            for (int y = (int) box.top; y < box.bottom; y++) {
                if (saved.getPixel(x, y) != Color.BLACK) {
                    lit++;
                }
            }
        }
        assertTrue(lit > 20);
    }
}
