/*
 * Each test writes a solid-colour PNG to the cache and starts CutActivity through start with a
 * from value. It then acts through drag, click and draw, each of which ends by idling the looper
 * and drawing the whole window. drag maps photo points to the screen through the static
 * CutActivity.displayMatrix, so the latest screen's matrix applies. Results are read from
 * cut.currentBitmap, button states, the started intent or result code, and the private file that
 * savedCut decodes.
 */
package com.garreza.fenlavio.feature.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.crop.CropView;
import com.garreza.fenlavio.feature.frame.FrameEditorActivity;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The cut screen as the home screen starts it (a 600x400 photo, fitted to the 320 px wide screen
 * as 320x213): a lasso traced on the photo, refined with the brushes, feathered and confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {
    /**
     * The single colour every photo is filled with. PNG is lossless, so an untouched pixel reads
     * back as exactly this value.
     */
    static final int PHOTO = Color.rgb(200, 40, 40);
    /**
     * The activity from the latest start; a second start replaces it.
     */
    CutActivity cut;

    @Before
    public void runTasksInline() {
        // AsyncTask work runs on the calling thread, so results are in place when each action
        // returns and no polling is needed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    CutActivity start(int from) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("from", from).putExtra("path", photo.getAbsolutePath())
                .putExtra("orientationImage", 1);
        if (from != -2) {
            intent.putExtra("shop", false); // the home screen adds it, the frame editor does not
        }
        cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        // One draw before returning, so that layout and drawing have run before any touch is
        // mapped.
        draw();
        return cut;
    }

    /** Lets posted work run and draws the window, as a frame on the device would. */
    void draw() {
        shadowOf(Looper.getMainLooper()).idle();
        View root = cut.getWindow().getDecorView();
        // Drawing the decor view into a throwaway bitmap of the window's size runs each view's
        // onDraw, which idling alone does not do.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    View canvasView() {
        // The first child of layoutChoose is the current tool view: an EraserView after a lasso,
        // and a CropView while tracing or moving, as the tests check.
        return ((ViewGroup) cut.findViewById(R.id.layoutChoose)).getChildAt(0);
    }

    /** Drags a finger through the given image points (mapped to the screen) on the canvas view. */
    void drag(float... imagePoints) {
        View view = canvasView();
        // All events share one timestamp. Points come in x, y pairs: drag(70, 60, 150, 60) sends
        // DOWN at (70, 60), then MOVE and UP at (150, 60), each mapped to the screen first.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < imagePoints.length; i += 2) {
            float[] p = {imagePoints[i], imagePoints[i + 1]};
            CutActivity.displayMatrix.mapPoints(p);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, p[0], p[1], 0));
            if (i == imagePoints.length - 2) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, p[0], p[1], 0));
            }
        }
        draw();
    }

    /** A triangle: its bounding box is x 60..260, y 40..180 of the fitted photo. */
    void lasso() {
        drag(60, 40, 260, 40, 60, 180);
    }

    void click(int id) {
        cut.findViewById(id).performClick();
        draw();
    }

    Bitmap savedCut() throws Exception {
        // Throws if the screen has not yet written the cut to its private file.
        return BitmapFactory.decodeStream(cut.openFileInput("tmp191119"));
    }

    @Test
    public void photoThatCannotBeReadClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("from", -3).putExtra("path", "/missing/photo.png").putExtra("shop", false);
        // With an unreadable path, setup already leaves the screen finishing.
        assertTrue(Robolectric.buildActivity(CutActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void lassoCutFromHomeGoesToFrameEditorThroughPrivateFile() throws Exception {
        start(-3);
        lasso();
        assertTrue(canvasView() instanceof EraserView);
        // (250, 170) lies below the long side, which runs from (260, 40) to (60, 180) and sits at
        // y ≈ 47 at x = 250. The pixel is outside the triangle and is already cleared.
        assertEquals(Color.TRANSPARENT, cut.currentBitmap.getPixel(250, 170));

        click(R.id.tv_save_all);
        Bitmap saved = savedCut();
        // The saved cut is the triangle's box, 199 by 140. Photo point (x, y) maps to (x − 60, y −
        // 40), so (10, 10) lies inside near the top-left, and (190, 130) is photo point (250,
        // 170), which is transparent.
        assertEquals(199, saved.getWidth());
        assertEquals(140, saved.getHeight());
        assertEquals(PHOTO, saved.getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, saved.getPixel(190, 130));
        // The home route (−3) goes on to the frame editor with fromFrame −3, blur and glitch
        // hidden and shop false, and the cut screen finishes.
        Intent next = shadowOf(cut).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-3, next.getIntExtra("fromFrame", 0));
        assertTrue(next.getBooleanExtra("hideBlur", false) && next.getBooleanExtra("hideGlitch", false));
        assertFalse(next.getBooleanExtra("shop", true));
        assertTrue(cut.isFinishing());
    }

    @Test
    public void cutAsBaseFromHomeOpensFrameEditorOnTheCut() throws Exception {
        start(-6);
        lasso();
        click(R.id.tv_save_all);
        // The −6 route writes the same 199-wide cut, and the frame editor gets fromFrame −6.
        assertEquals(199, savedCut().getWidth());
        Intent next = shadowOf(cut).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-6, next.getIntExtra("fromFrame", 0));
        assertFalse(next.getBooleanExtra("shop", true));
    }

    @Test
    public void cutForFrameEditorStickerReturnsResultOk() throws Exception {
        start(-2);
        lasso();
        click(R.id.tv_save_all);
        // The −2 route writes the cut, then ends with RESULT_OK and finishes.
        assertEquals(140, savedCut().getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertTrue(cut.isFinishing());
    }

    @Test
    public void eraseStrokeClearsPixelsUndoBringsThemBackRedoClearsAgain() throws Exception {
        start(-3);
        lasso();
        // A stroke along y = 60 from x = 70 to 150 drops (110, 60) below alpha 32, with undo on
        // and redo off.
        drag(70, 60, 150, 60);
        assertTrue(Color.alpha(cut.currentBitmap.getPixel(110, 60)) < 32);
        assertTrue(cut.findViewById(R.id.undo).isEnabled());
        assertFalse(cut.findViewById(R.id.redo).isEnabled());

        // Undo restores the exact photo colour and hands availability to redo; redo then erases
        // the pixel again.
        click(R.id.undo);
        assertEquals(PHOTO, cut.currentBitmap.getPixel(110, 60));
        assertFalse(cut.findViewById(R.id.undo).isEnabled());
        assertTrue(cut.findViewById(R.id.redo).isEnabled());

        click(R.id.redo);
        assertTrue(Color.alpha(cut.currentBitmap.getPixel(110, 60)) < 32);
        assertTrue(cut.findViewById(R.id.undo).isEnabled());
    }

    @Test
    public void redoLeftFromTheEraserIsOffInTheEmptyRestoreBrush() throws Exception {
        start(-3);
        lasso();
        drag(70, 60, 150, 60);
        click(R.id.undo);
        // Switching to the restore brush after an undo leaves redo off; the eraser's redo step
        // does not carry over.
        click(R.id.second_option);
        assertFalse(cut.findViewById(R.id.redo).isEnabled());
    }

    @Test
    public void restoreBrushBringsBackErasedPixels() throws Exception {
        start(-3);
        lasso();
        drag(70, 60, 150, 60);
        click(R.id.second_option);
        assertTrue(cut.findViewById(R.id.second_button).isSelected());
        drag(70, 60, 150, 60);
        // Restoring along the same stroke brings back the photo's colour, compared with alpha
        // forced to 0xFF, at an alpha above 224. The pixel outside the lasso stays transparent.
        assertEquals(Color.rgb(200, 40, 40), cut.currentBitmap.getPixel(110, 60) | 0xFF000000);
        assertTrue(Color.alpha(cut.currentBitmap.getPixel(110, 60)) > 224);
        assertEquals(Color.TRANSPARENT, cut.currentBitmap.getPixel(250, 170));
    }

    @Test
    public void moveModePansTheImageAndDisablesUndo() throws Exception {
        start(-3);
        lasso();
        drag(70, 60, 150, 60);
        click(R.id.third_option);
        // Move mode shows a CropView and turns undo off.
        assertTrue(canvasView() instanceof CropView);
        assertFalse(cut.findViewById(R.id.undo).isEnabled());
        float[] origin = {0, 0};
        CutActivity.displayMatrix.mapPoints(origin);
        // Dragging from (100, 100) to (130, 110) moves the mapped photo origin by exactly 30 and
        // 10.
        drag(100, 100, 130, 110);
        float[] moved = {0, 0};
        CutActivity.displayMatrix.mapPoints(moved);
        assertEquals(30, moved[0] - origin[0], 0.01);
        assertEquals(10, moved[1] - origin[1], 0.01);
    }

    @Test
    public void brushSizeAndHardnessShapeTheStrokeAndAreKept() throws Exception {
        start(-3);
        lasso();
        ((SeekBar) cut.findViewById(R.id.size_seekbar)).setProgress(20);
        ((SeekBar) cut.findViewById(R.id.hardness_seekbar)).setProgress(100);
        draw();
        drag(70, 60, 150, 60);
        // With size 20 and hardness 100, a stroke along y = 60 fully clears (110, 65) but leaves
        // (110, 75) untouched, so the brush reaches 5 px but not 15 px from the line.
        assertEquals(0, Color.alpha(cut.currentBitmap.getPixel(110, 65)));
        assertEquals(PHOTO, cut.currentBitmap.getPixel(110, 75));

        // A fresh start still shows 20 and 100, so both bar values outlast the activity instance.
        start(-3);
        lasso();
        assertEquals(20, ((SeekBar) cut.findViewById(R.id.size_seekbar)).getProgress());
        assertEquals(100, ((SeekBar) cut.findViewById(R.id.hardness_seekbar)).getProgress());
    }

    @Test
    public void featherTabSoftensTheCutEdge() throws Exception {
        start(-3);
        lasso();
        ((TabLayout) cut.findViewById(R.id.tabs)).getTabAt(1).select();
        draw();
        ((SeekBar) cut.findViewById(R.id.seekBar)).setProgress(20);
        draw();
        click(R.id.tv_save_all);
        Bitmap saved = savedCut();
        int edge = Color.alpha(saved.getPixel(100, 3));
        assertTrue("edge alpha " + edge, edge > 0 && edge < 200);
        assertEquals(255, Color.alpha(saved.getPixel(40, 40)));
    }

    @Test
    public void brushTabAfterFeatherErasesTheFeatheredCutWithTheBarsAsSet() throws Exception {
        start(-3);
        lasso();
        ((SeekBar) cut.findViewById(R.id.size_seekbar)).setProgress(30);
        // The size-release callback is invoked by hand after size 30 is set.
        cut.sliderListener.onSizeReleased();
        TabLayout tabs = cut.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        draw();
        ((SeekBar) cut.findViewById(R.id.seekBar)).setProgress(20);
        // Back on tab 0 the eraser is shown again. (160, 43) keeps a partial alpha, so brushing
        // starts from the feathered cut, the size bar still reads 30 and previewImage is detached.
        tabs.getTabAt(0).select();
        draw();
        assertTrue(canvasView() instanceof EraserView);
        int edge = Color.alpha(cut.currentBitmap.getPixel(160, 43));
        assertTrue("edge alpha " + edge, edge > 0 && edge < 200);
        assertEquals(30, ((SeekBar) cut.findViewById(R.id.size_seekbar)).getProgress());
        assertEquals(null, cut.previewImage.getParent());

        ((SeekBar) cut.findViewById(R.id.size_seekbar)).setProgress(20);
        ((SeekBar) cut.findViewById(R.id.hardness_seekbar)).setProgress(100);
        draw();
        // A hard size-20 stroke along y = 90 clears (110, 95) and leaves (110, 105) as the photo
        // colour.
        drag(70, 90, 150, 90);
        assertEquals(0, Color.alpha(cut.currentBitmap.getPixel(110, 95)));
        assertEquals(PHOTO, cut.currentBitmap.getPixel(110, 105));
    }

    @Test
    public void backLeavesTheEditForTheLassoThenCloses() throws Exception {
        start(-3);
        lasso();
        TabLayout tabs = cut.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Back from the feather tab returns to tracing: a CropView, tabs hidden, the whole photo
        // shown again at (250, 170), and the screen still open.
        cut.onBackPressed();
        draw();
        assertTrue(canvasView() instanceof CropView);
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(PHOTO, cut.currentBitmap.getPixel(250, 170));
        assertFalse(cut.isFinishing());

        // A new lasso starts again on tab 0, and with tab 1 selected the canvas view is a
        // CropView.
        lasso();
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(1).select();
        draw();
        assertTrue(canvasView() instanceof CropView);

        // Two presses of imgBack end with the screen finishing.
        click(R.id.imgBack);
        click(R.id.imgBack);
        assertTrue(cut.isFinishing());
    }
}
