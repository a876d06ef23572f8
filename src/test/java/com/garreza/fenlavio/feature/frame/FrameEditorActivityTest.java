/*
 * Drives FrameEditorActivity through its own UI under Robolectric, on a 360x640 dp xhdpi screen
 * with native graphics. Each test writes a PNG whose left half is LEFT and right half RIGHT, then
 * starts the editor with start() using an intent like the one homeIntent builds. From there it
 * taps views by id, finds fragments by tag, sends touch events, and checks baseBitmap,
 * filteredBitmap, the sticker layer or the bytes handed to the share screen. idle() runs work
 * posted to the main looper. waitFor and rendered() poll with sleeps for results that arrive
 * later. start() has to come first, because click, fragment, saved and pickSticker all read the
 * editor field it sets.
 */
package com.garreza.fenlavio.feature.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.cut.CutActivity;
import com.garreza.fenlavio.feature.erasersticker.StickerView;
import com.garreza.fenlavio.feature.save.SaveAndShareActivity;
import com.garreza.fenlavio.feature.shop.ShopActivity;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.effect.ui.EffectFragment;
import app.util.ScreenSize;
import com.bramerel.frame.async.MyAsyncTask;
import sticker.ui.StickerPickerFragment;

/** The frame editor started as the app starts it, with a real photo file; one test per job group. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameEditorActivityTest {
    /**
     * The two colours sit far apart in red and blue, so a pixel can be told to come from the left
     * half, the right half, or a blend of both, which is what assertMixed checks.
     */
    static final int LEFT = Color.rgb(200, 60, 60), RIGHT = Color.rgb(60, 60, 200);
    /**
     * Both fields are replaced on each start(), so in a test that starts twice, the helpers act on
     * the latest editor.
     */
    ActivityController<FrameEditorActivity> controller;
    FrameEditorActivity editor;

    @Test
    public void opensThePhotoFittedOnTheStickerPageWithoutAnEmptyBanner() throws Exception {
        start(homeIntent(photo(300, 200)));
        // The 300x200 file opens 500 wide, a factor of 5/3, which makes it 333 high; those are the
        // numbers used for the shown rectangle below.
        assertEquals(500, editor.baseBitmap.getWidth());
        ViewGroup host = editor.findViewById(R.id.canvas_container);
        assertTrue(host.getChildAt(0) instanceof FrameEditorActivity.ImageCanvasView);
        RectF shown = new RectF(0, 0, 500, 333);
        // Mapping the whole photo rectangle through imageMatrix gives its on-screen size. A width
        // within 1 px of screenWidth means the photo is fitted to the screen width.
        editor.imageMatrix.mapRect(shown);
        assertEquals(editor.screenWidth, shown.width(), 1);
        assertEquals(3, editor.editFlipper.getDisplayedChild());
        assertEquals(View.GONE, editor.findViewById(R.id.banner_container).getVisibility());

        // As the save screen's "edit again" reopens it: a file Uri, turned by its EXIF code.
        start(homeIntent(Uri.fromFile(new File(photo(300, 200))).toString()).putExtra("orientationImage", 6));
        // EXIF orientation 6 is a quarter turn clockwise, so the 300x200 file becomes 200x300;
        // opened 500 wide, it is 750 high.
        assertEquals(750, editor.baseBitmap.getHeight());
    }

    @Test
    public void menuButtonsPageTheToolsAndHighlightTheirSlot() throws Exception {
        start(homeIntent(photo(300, 200)));
        click(R.id.menu_tool);
        // The first tap on the tool label shows child 2 and highlights the label; a second tap on
        // the same label shows child 10 instead.
        assertEquals(2, editor.editFlipper.getDisplayedChild());
        assertEquals(editor.getColor(R.color.menu_label_selected), ((TextView) editor.findViewById(R.id.menu_tool)).getCurrentTextColor());
        click(R.id.menu_tool);
        assertEquals(10, editor.editFlipper.getDisplayedChild());
        click(R.id.menu_edit);
        assertEquals(0, editor.editFlipper.getDisplayedChild());
        click(R.id.menu_frame);
        assertEquals(1, editor.editFlipper.getDisplayedChild());
        // Once the frame slot is chosen, the edit label is back to the plain colour.
        assertEquals(editor.getColor(R.color.menu_label), ((TextView) editor.findViewById(R.id.menu_edit)).getCurrentTextColor());
    }

    @Test
    public void rotateAndMirrorAreBakedIntoThePhoto() throws Exception {
        start(homeIntent(photo(300, 200)));
        click(R.id.tool_rotate_right);
        // Turning right makes the 500x333 photo 333x500. The top rows came from the left columns,
        // so (160,10) still shows LEFT.
        assertEquals(333, editor.baseBitmap.getWidth());
        assertEquals(LEFT, editor.baseBitmap.getPixel(160, 10));
        click(R.id.tool_mirror_v);
        // mirror_v swaps top and bottom, so the same pixel now holds a colour from the bottom
        // rows, which came from the right half.
        assertEquals(RIGHT, editor.baseBitmap.getPixel(160, 10));
    }

    @Test
    public void cropCutsThePhotoToTheChosenSquare() throws Exception {
        start(homeIntent(photo(300, 200)));
        click(R.id.tool_crop);
        Fragment crop = fragment("crop_fragment");
        crop.getView().findViewById(R.id.closeButton).performClick();
        crop.getView().findViewById(R.id.bt_redo).performClick();
        idle();
        // A square cut: width and height are within 1 px of each other, and narrower than the
        // 500-wide photo.
        assertEquals(editor.baseBitmap.getHeight(), editor.baseBitmap.getWidth(), 1);
        assertTrue(editor.baseBitmap.getWidth() < 500);
    }

    @Test
    public void blurAndColourSplashReplaceThePhoto() throws Exception {
        start(homeIntent(photo(300, 200)));
        click(R.id.menu_blur);
        draw(fragment("blur_fragment").getView());
        fragment("blur_fragment").getView().findViewById(R.id.blur_apply).performClick();
        idle();
        // The 500-wide photo changes colour at x = 250, so (250,160) sits on the seam, where a
        // blur blends the two halves.
        assertMixed(editor.baseBitmap.getPixel(250, 160));
        // Applying the blur also removes the blur fragment from the fragment manager.
        assertTrue(fragment("blur_fragment") == null);

        start(homeIntent(photo(300, 200)));
        click(R.id.menu_edit);
        // isShown also checks the parents, so the splash tool must be visible on the edit page
        // before it is tapped.
        assertTrue(editor.findViewById(R.id.tool_splash).isShown());
        click(R.id.tool_splash);
        draw(fragment("blur_fragment").getView());
        fragment("blur_fragment").getView().findViewById(R.id.blur_apply).performClick();
        // (50,50) is in the reddish left half. After the colour splash, equal red, green and blue
        // there means the pixel was turned grey. No idle() runs between the apply and this read.
        int grey = editor.baseBitmap.getPixel(50, 50);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
    }

    @Test
    public void adjustedTextureAndFilterStayOverARotatedPhoto() throws Exception {
        start(homeIntent(photo(300, 200)));
        Fragment adjust = openAdjustment();
        adjust.getView().findViewById(R.id.button_effect_texture).performClick();
        row(adjust, R.id.recycler_texture_view, 1).performClick();
        // waitFor polls with sleeps until the textured result replaces filteredBitmap and (50,50)
        // no longer holds plain LEFT.
        waitFor(() -> editor.filteredBitmap != null && editor.filteredBitmap.getPixel(50, 50) != LEFT);
        finish(adjust);
        assertFalse(adjust.isVisible());
        click(R.id.tool_rotate_right);
        // After the turn, the filtered bitmap is 333 wide, and (160,10), a LEFT pixel before the
        // turn, is still textured. The rotation is applied to the adjusted result, not only to the
        // base photo.
        waitFor(() -> editor.filteredBitmap != null && editor.filteredBitmap.getWidth() == 333
                && editor.filteredBitmap.getPixel(160, 10) != LEFT);

        start(homeIntent(photo(300, 200)));
        adjust = openAdjustment();
        row(adjust, R.id.lvFilter, 1).findViewById(R.id.thumbnail_view).performClick();
        finish(adjust);
        click(R.id.tool_rotate_right);
        assertEquals(333, editor.filteredBitmap.getWidth());
        // Filter row 1 lifts LEFT (200,60,60) to (240,100,100), which is +40 on each channel, and
        // the lifted colour survives the rotation.
        assertEquals(Color.rgb(240, 100, 100), editor.filteredBitmap.getPixel(160, 10));
    }

    @Test
    public void textureTappedWhileTheLastOneRendersIsShown() throws Exception {
        start(homeIntent(photo(300, 200)));
        Fragment adjust = openAdjustment();
        adjust.getView().findViewById(R.id.button_effect_texture).performClick();
        View first = row(adjust, R.id.recycler_texture_view, 1);
        View second = row(adjust, R.id.recycler_texture_view, 2);
        first.performClick();
        // Waits until the first texture's result is queued on the main thread, so the second tap
        // lands before that result has been shown.
        rendered();
        second.performClick();
        idle();
        rendered();
        idle();
        // shown is what the second pick produced. Processing again with the same selection must
        // give the same pixel, so the late first result did not replace the second pick.
        int shown = editor.filteredBitmap.getPixel(50, 50);
        ((EffectFragment) adjust).startProcessing();
        rendered();
        idle();
        assertEquals(editor.filteredBitmap.getPixel(50, 50), shown);
    }

    /** Waits until a render's result is posted to the main thread, which has not run it yet. */
    private static void rendered() throws InterruptedException {
        // Polls up to 200 times at 10 ms, about 2 s. It returns without failing if no message
        // arrives, so the assertions that follow are what catch a render that never finishes.
        for (int i = 0; i < 200 && !MyAsyncTask.getHandler().hasMessages(1); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void cancelledAdjustmentKeepsTheOneDoneBefore() throws Exception {
        start(homeIntent(photo(300, 200)));
        Fragment adjust = openAdjustment();
        row(adjust, R.id.lvFilter, 2).findViewById(R.id.thumbnail_view).performClick();
        finish(adjust);
        Bitmap contrast = editor.filteredBitmap;
        // Filter row 2 changes the photo, and contrast keeps that result to compare against after
        // the cancel.
        assertNotEquals(LEFT, contrast.getPixel(50, 50));
        click(R.id.tool_adjust);
        waitFor(() -> editor.filteredBitmap != contrast); // the panel's own preview
        // Soft, not Bright: the filter list's selection is static and the rotate test taps Bright.
        row(adjust, R.id.lvFilter, 3).findViewById(R.id.thumbnail_view).performClick();
        // Cancel drops the Soft pick, so the save below must carry the row 2 filter chosen before
        // the panel was reopened.
        adjust.getView().findViewById(R.id.button_effect_cancel).performClick();
        click(R.id.save_button);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        byte[] saved = saved(shadowOf(editor).getNextStartedActivity());
        int pixel = android.graphics.BitmapFactory.decodeByteArray(saved, 0, saved.length).getPixel(50, 50);
        // The saved file's red channel must match the kept result within 3 levels.
        assertEquals(Color.red(contrast.getPixel(50, 50)), Color.red(pixel), 3);
        // Besides the saved file, the editor's own filtered bitmap goes back to exactly the result
        // from before the panel was reopened.
        assertEquals(contrast.getPixel(50, 50), editor.filteredBitmap.getPixel(50, 50));
    }

    @Test
    public void effectBakesTheChosenImageIntoThePhoto() throws Exception {
        start(homeIntent(photo(300, 200)));
        Bitmap before = editor.baseBitmap;
        click(R.id.menu_edit);
        click(R.id.tool_effect);
        Fragment effect = fragment("effect_fragment");
        effect.getView().findViewById(R.id.button_effect_image).performClick();
        row(effect, R.id.recycler_overlay_view, 1).performClick();
        Bitmap shown = editor.filteredBitmap;
        // The overlay renders later, so the test waits until filteredBitmap is no longer the
        // bitmap that was shown before the tap.
        waitFor(() -> editor.filteredBitmap != shown);
        finish(effect);
        // Finishing the effect bakes the overlay into baseBitmap, which no longer matches the
        // opened photo, and the effect fragment is removed.
        assertFalse(before.sameAs(editor.baseBitmap));
        assertTrue(fragment("effect_fragment") == null);
    }

    @Test
    public void motionBlursAndGlitchShiftsThePhoto() throws Exception {
        start(homeIntent(photo(300, 200)));
        click(R.id.menu_edit);
        click(R.id.tool_motion);
        fragment("motion_fragment").getView().findViewById(R.id.motion_apply).performClick();
        idle();
        // The same seam pixel as in the blur test; a motion blur also blends the halves there.
        assertMixed(editor.baseBitmap.getPixel(250, 160));

        start(homeIntent(photo(300, 200)));
        Bitmap before = editor.baseBitmap;
        click(R.id.menu_edit);
        assertTrue(editor.findViewById(R.id.tool_glitch).isShown());
        click(R.id.tool_glitch);
        View glitch = fragment("glitch_fragment").getView();
        ((ViewGroup) glitch.findViewById(R.id.glitch_modes)).getChildAt(3).performClick();
        ((SeekBar) glitch.findViewById(R.id.glitch_strength)).setProgress(40);
        glitch.findViewById(R.id.glitch_apply).performClick();
        idle();
        assertFalse(before.sameAs(editor.baseBitmap));
    }

    @Test
    public void glitchBarsShiftAShortPhoto() throws Exception {
        // Only 100 px tall, the photo opens 500 wide and about 167 high; mode 11 at strength 41
        // must still change it.
        start(homeIntent(photo(300, 100)));
        Bitmap before = editor.baseBitmap;
        click(R.id.menu_edit);
        click(R.id.tool_glitch);
        View glitch = fragment("glitch_fragment").getView();
        ((ViewGroup) glitch.findViewById(R.id.glitch_modes)).getChildAt(11).performClick();
        ((SeekBar) glitch.findViewById(R.id.glitch_strength)).setProgress(41);
        draw(glitch);
        glitch.findViewById(R.id.glitch_apply).performClick();
        idle();
        assertFalse(before.sameAs(editor.baseBitmap));
    }

    @Test
    public void effectStrengthBarPreviewsTheReopenedPhoto() throws Exception {
        start(homeIntent(photo(300, 200)));
        click(R.id.menu_edit);
        click(R.id.tool_effect);
        Fragment effect = fragment("effect_fragment");
        effect.getView().findViewById(R.id.button_effect_filter).performClick();
        row(effect, R.id.lvFilter, 1).findViewById(R.id.thumbnail_view).performClick();
        finish(effect);
        click(R.id.tool_effect);
        effect = fragment("effect_fragment");
        effect.getView().findViewById(R.id.button_effect_filter).performClick();
        ((SeekBar) effect.getView().findViewById(R.id.alphaSeekBar)).setProgress(100);
        // Progress 100 on the reopened panel's alpha bar shows up as a pixel alpha of 100 out of
        // 255 in the preview, within 1.
        assertEquals(100, Color.alpha(editor.filteredBitmap.getPixel(50, 50)), 1);
    }

    @Test
    public void textIsDrawnIntoTheSavedPhoto() throws Exception {
        // A portrait 200x300 photo.
        start(homeIntent(photo(200, 300)));
        click(R.id.menu_edit);
        click(R.id.tool_text);
        View text = editor.findViewById(R.id.text_editor_container);
        ((EditText) text.findViewById(R.id.edittext_textsticker_message)).setText("Hello");
        text.findViewById(R.id.button_toolbox_confirm).performClick();
        idle();
        ViewGroup layer = editor.findViewById(R.id.fragment_container_sticker);
        assertTrue(layer.getChildAt(layer.getChildCount() - 1) instanceof TextStickerView);
        click(R.id.save_button);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        byte[] saved = saved(shadowOf(editor).getNextStartedActivity());
        Bitmap image = android.graphics.BitmapFactory.decodeByteArray(saved, 0, saved.length);
        int white = 0; // the text's colour; the photo's halves are red and blue
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // LEFT has blue 60 and RIGHT has red 60, so neither half passes both thresholds;
                // only pixels near white, the text, are counted.
                if (Color.red(image.getPixel(x, y)) > 230 && Color.blue(image.getPixel(x, y)) > 230) white++;
            }
        }
        // More than 20 such pixels means the text was drawn into the saved file and not only onto
        // the screen.
        assertTrue(white > 20);
    }

    @Test
    public void pickedStickerIsEditedThenAppliedOrCancelled() throws Exception {
        start(homeIntent(photo(300, 200)));
        Bitmap before = editor.baseBitmap;
        StickerView sticker = pickSticker();
        // Picking a sticker switches the title to "Sticker" and shows the sticker menu panel.
        assertEquals("Sticker", ((TextView) editor.findViewById(R.id.editor_title)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.sticker_menu_panel).getVisibility());

        click(R.id.sticker_opacity);
        ((SeekBar) editor.findViewById(R.id.sticker_opacity_bar)).setProgress(128);
        assertEquals(128, sticker.getBitmapAlpha());
        click(R.id.opacity_close);
        click(R.id.sticker_color);
        RecyclerView colours = editor.findViewById(R.id.sticker_color_list);
        colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.frame_color_container).performClick();
        // Tapping the colour row at adapter position 2 stores index 2 on the sticker.
        assertEquals(2, sticker.getColorStickerIndex());
        click(R.id.color_close);

        click(R.id.sticker_blur);
        ((SeekBar) editor.findViewById(R.id.sticker_blur_bar)).setProgress(40);
        assertTrue(sticker.getBlurSticker() > 0);
        click(R.id.blur_close);

        click(R.id.sticker_quad);
        View quad = ((ViewGroup) editor.findViewById(R.id.sticker_edit_layer)).getChildAt(0);
        float[] corner = {0, 0};
        // The sticker bitmap's top-left corner (0,0), mapped through the canvas matrix, gives the
        // on-screen point where the quad handle sits.
        sticker.getStickerData().getCanvasMatrix().mapPoints(corner);
        // Dragging that corner 60 px right and 60 px down pulls the top-left corner of the quad
        // in.
        drag(quad, corner[0], corner[1], corner[0] + 60, corner[1] + 60);
        Bitmap unwarped = sticker.getSavedStickerBitmap();
        click(R.id.quad_apply);
        // With the corner pulled inward, pixel (2,2) of the warped sticker is left transparent,
        // and the bitmap differs from the unwarped one.
        assertEquals(0, Color.alpha(sticker.getSavedStickerBitmap().getPixel(2, 2)));
        assertFalse(unwarped.sameAs(sticker.getSavedStickerBitmap()));

        click(R.id.sticker_motion);
        SeekBar angle = editor.findViewById(R.id.motion_angle_bar);
        ((SeekBar) editor.findViewById(R.id.motion_distance_bar)).setProgress(20);
        angle.setProgress(50);
        // setProgress alone never calls onStopTrackingTouch, so the test calls it to commit the
        // value as a finger release would.
        shadowOf(angle).getOnSeekBarChangeListener().onStopTrackingTouch(angle);
        click(R.id.motion_close);
        click(R.id.sticker_motion);
        // Reopening the motion panel shows the angle still at 50, so the value outlives closing
        // the panel.
        assertEquals(50, angle.getProgress());
        click(R.id.motion_close);

        Bitmap picture = sticker.getSavedStickerBitmap();
        click(R.id.sticker_eraser);
        View eraser = ((ViewGroup) editor.findViewById(R.id.sticker_edit_layer)).getChildAt(0);
        // Undo starts disabled; one stroke enables it; undo enables redo; a new stroke disables
        // redo again, dropping the redo history.
        assertFalse(editor.findViewById(R.id.eraser_undo).isEnabled());
        stroke(eraser);
        assertTrue(editor.findViewById(R.id.eraser_undo).isEnabled());
        click(R.id.eraser_undo);
        assertTrue(editor.findViewById(R.id.eraser_redo).isEnabled());
        stroke(eraser);
        assertFalse(editor.findViewById(R.id.eraser_redo).isEnabled());
        click(R.id.eraser_apply);
        // Applying the eraser replaces the sticker's saved bitmap with one that differs from the
        // picture taken before erasing.
        assertFalse(picture.sameAs(sticker.getSavedStickerBitmap()));

        click(R.id.save_button);
        // Saving while a sticker is open merges it into a new baseBitmap and empties the sticker
        // layer.
        waitFor(() -> editor.baseBitmap != before && editor.stickerLayer.getChildCount() == 0);

        Bitmap applied = editor.baseBitmap;
        pickSticker();
        click(R.id.back_button);
        assertEquals(0, editor.stickerLayer.getChildCount());
        // Going back after picking a second sticker removes it, and baseBitmap is still the same
        // Bitmap object from the earlier apply.
        assertEquals(applied, editor.baseBitmap);
    }

    @Test
    public void stickerTappedWhileItsGridUpdatesIsSkipped() throws Exception {
        start(homeIntent(photo(300, 200)));
        StickerPickerFragment picker = (StickerPickerFragment) fragment("ShopFragmentTab");
        ViewPager pager = picker.getView().findViewById(R.id.viewPage);
        RecyclerView grid = ((Fragment) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem())).getView().findViewById(R.id.recyclerView);
        // A measure spec of 0 is UNSPECIFIED. Laying the grid out at 1000x1000 creates the view
        // holders that findViewHolderForAdapterPosition needs.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        // notifyDataSetChanged leaves the held item view with a stale position, so the tap that
        // follows must add no sticker.
        grid.getAdapter().notifyDataSetChanged();
        first.performClick();
        idle();
        assertEquals(0, editor.stickerLayer.getChildCount());
    }

    @Test
    public void stickerFocalZoomPickedColourAndDuplicate() throws Exception {
        start(homeIntent(photo(300, 200)));
        StickerView sticker = pickSticker();
        Bitmap plain = sticker.getSavedStickerBitmap();
        click(R.id.sticker_focal);
        SeekBar focal = editor.findViewById(R.id.focal_horizontal_bar);
        focal.setProgress(30);
        // The focal bar is committed as a release would commit it; the sticker's saved bitmap must
        // then differ from the plain one.
        shadowOf(focal).getOnSeekBarChangeListener().onStopTrackingTouch(focal);
        assertFalse(plain.sameAs(sticker.getSavedStickerBitmap()));
        click(R.id.focal_close);

        Bitmap zoomed = sticker.getSavedStickerBitmap();
        click(R.id.sticker_color);
        RecyclerView colours = editor.findViewById(R.id.sticker_color_list);
        colours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frame_color).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(zoomed.sameAs(sticker.getSavedStickerBitmap()));
        click(R.id.color_close);

        // The sticker bitmap's top-right corner (width, 0), mapped to the screen, is where this
        // test taps. A drag that starts and ends at the same point acts as a tap, and it adds a
        // second sticker.
        float[] duplicateHandle = {sticker.getSavedStickerBitmap().getWidth(), 0};
        sticker.getStickerData().getCanvasMatrix().mapPoints(duplicateHandle);
        drag(sticker, duplicateHandle[0], duplicateHandle[1], duplicateHandle[0], duplicateHandle[1]);
        assertEquals(2, editor.stickerLayer.getChildCount());
    }

    @Test
    public void cutOutPhotoComesBackAsASticker() throws Exception {
        start(homeIntent(photo(300, 200)));
        click(R.id.sticker_add_photo);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // The editor starts a chooser that wraps a GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo(80, 80)))));
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent cut = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        // After a file Uri comes back, the editor starts CutActivity for a result, with a path
        // extra naming a file that exists.
        assertTrue(new File(cut.getStringExtra("path")).exists());

        // The cut result is written into the app's files directory before RESULT_OK is returned
        // with an empty intent. The editor then turns that file into a sticker.
        try (FileOutputStream out = editor.openFileOutput("tmp191119", 0)) {
            BitmapFactoryHalves.halves(60, 60).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(cut, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(editor.stickerLayer.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void photoPickedAsAMediaDocumentOfAnotherTypeLeavesTheEditorOpen() throws Exception {
        start(homeIntent(photo(300, 200)));
        ProviderInfo media = new ProviderInfo();
        media.authority = "com.android.providers.media.documents";
        media.packageName = "com.android.providers.media";
        media.name = "MediaDocumentsProvider";
        // Registering a documents provider under the media authority makes the document Uri below
        // resolve like one from the system picker.
        shadowOf(editor.getPackageManager()).addOrUpdateProvider(media);
        shadowOf(editor.getPackageManager()).addIntentFilterForProvider(new ComponentName(media.packageName, media.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        click(R.id.sticker_add_photo);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(media.authority, "document:12")));
        idle();
        // The editor must stay open when the picked document is not one it can use.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void cutOutFromTheCutScreenGoesOnTheBundledBackgroundOrIsThePhoto() throws Exception {
        // The cut-out is written before start() so it exists when the editor opens with these
        // extras.
        try (FileOutputStream out = org.robolectric.RuntimeEnvironment.getApplication().openFileOutput("tmp191119", 0)) {
            BitmapFactoryHalves.halves(60, 40).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent fromCut = new Intent().putExtra("selectedImagePath", "tmp").putExtra("fromFrame", -3)
                .putExtra("selectedFrameRes", 0).putExtra("selectedFrameType", 0).putExtra("hideBlur", true)
                .putExtra("hideEffect", true).putExtra("hideGlitch", true).putExtra("shop", false);
        start(fromCut);
        // Runs 100 ms of main-looper time so delayed posts after opening have run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With fromFrame -3, the photo is 600 wide and the 60x40 cut-out is placed as a sticker.
        // The hide extras remove blur and glitch, and the flipper opens on child 1.
        assertEquals(600, editor.baseBitmap.getWidth());
        assertTrue(editor.stickerLayer.getChildAt(0) instanceof StickerView);
        assertEquals(View.GONE, editor.findViewById(R.id.menu_blur).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.tool_glitch).getVisibility());
        assertEquals(1, editor.editFlipper.getDisplayedChild());

        start(fromCut.putExtra("fromFrame", -6));
        // With fromFrame -6, the cut-out itself becomes the photo, so it is 60 wide.
        assertEquals(60, editor.baseBitmap.getWidth());
        click(R.id.save_button);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        // Bytes 1..3 of a PNG file's signature read "PNG", so the editor saved a PNG for the
        // cut-out.
        assertEquals("PNG", new String(saved(shadowOf(editor).getNextStartedActivity()), 1, 3));
    }

    @Test
    public void cutOutOpenedAsThePhotoIsWhatIsSaved() throws Exception {
        try (FileOutputStream out = org.robolectric.RuntimeEnvironment.getApplication().openFileOutput("tmp191119", 0)) {
            BitmapFactoryHalves.halves(60, 40).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start(new Intent().putExtra("selectedImagePath", "tmp").putExtra("fromFrame", -6)
                .putExtra("selectedFrameRes", 0).putExtra("selectedFrameType", 0).putExtra("shop", false));
        click(R.id.save_button);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        byte[] saved = saved(shadowOf(editor).getNextStartedActivity());
        Bitmap image = android.graphics.BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // x at one quarter and three quarters of the width samples the middle of each half of the
        // saved cut-out.
        assertEquals(LEFT, image.getPixel(image.getWidth() / 4, image.getHeight() / 2));
        assertEquals(RIGHT, image.getPixel(image.getWidth() * 3 / 4, image.getHeight() / 2));
    }

    @Test
    public void twoFingerTurnGoesOnWhenTheFirstFingerIsLiftedAndAnotherPut() throws Exception {
        start(homeIntent(photo(300, 200)));
        View canvas = editor.canvasView;
        // Puts pointer index 1 into the index bits of the action, marking the second finger as the
        // one going down.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(canvas, MotionEvent.ACTION_DOWN, new int[]{0}, 100, 300);
        fingers(canvas, MotionEvent.ACTION_POINTER_DOWN | second, new int[]{0, 1}, 100, 300, 300, 300);
        // POINTER_UP with no index bits lifts index 0, finger 0, leaving finger 1 at (300,300).
        fingers(canvas, MotionEvent.ACTION_POINTER_UP, new int[]{0, 1}, 100, 300, 300, 300);
        // The new pair runs from (300,300) to (300,500), a vector of (0,200).
        fingers(canvas, MotionEvent.ACTION_POINTER_DOWN | second, new int[]{1, 2}, 300, 300, 300, 500);
        fingers(canvas, MotionEvent.ACTION_MOVE, new int[]{1, 2}, 300, 300, 200, 500);
        // The move turns the vector to (-100,200), a turn of atan(100/200) ≈ 26.6°, which the
        // editor reports as -27 within 1. The turn continues even though the first finger of the
        // gesture is gone.
        assertEquals(-27, editor.canvasView.getMatrixAngle(editor.imageMatrix), 1);
    }

    @Test
    public void shopPackComesBackToThePicker() throws Exception {
        start(homeIntent(photo(300, 200)));
        click(R.id.sticker_shop);
        Intent shop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop is started for a result with request code 2311.
        assertEquals(2311, shop.getIntExtra("request", 0));
        shadowOf(editor).receiveResult(shop, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "basic"));
        idle();
        ViewPager pager = fragment("ShopFragmentTab").getView().findViewById(R.id.viewPage);
        // The pack named in the result becomes the picker's current page.
        assertEquals("basic", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void framesAreListedAndChosenByTheIntent() throws Exception {
        start(homeIntent(photo(300, 200)));
        click(R.id.menu_frame);
        ViewGroup frames = editor.findViewById(R.id.frame_list);
        // Four entries are listed. Entry 2 selects frame index 2 with an overlay; entry 0 resets
        // the index to -1.
        assertEquals(4, frames.getChildCount());
        frames.getChildAt(2).performClick();
        assertEquals(2, editor.frameIndex);
        assertNotNull(editor.overlayBitmap);
        // The photo is centred in the frame's window.
        float[] photo = {editor.baseBitmap.getWidth() / 2F, editor.baseBitmap.getHeight() / 2F};
        float[] window = {editor.maskBitmap.getWidth() / 2F, editor.maskBitmap.getHeight() / 2F};
        editor.imageMatrix.mapPoints(photo);
        editor.maskMatrix.mapPoints(window);
        // The photo's centre, mapped by imageMatrix, lands within 1 px of the centre of the frame
        // window mapped by maskMatrix.
        assertEquals(window[0], photo[0], 1);
        assertEquals(window[1], photo[1], 1);
        frames.getChildAt(0).performClick();
        assertEquals(-1, editor.frameIndex);

        Intent overlay = homeIntent(photo(300, 200)).putExtra("selectedFrameRes", 1).putExtra("openOverlay", true);
        // Without selectedSticker, the openOverlay extra opens frame 1 on flipper child 1.
        overlay.removeExtra("selectedSticker");
        start(overlay);
        assertEquals(1, editor.frameIndex);
        assertEquals(1, editor.editFlipper.getDisplayedChild());

        start(new Intent().putExtra("selectedImagePath", photo(60, 60)).putExtra("background", photo(600, 400))
                .putExtra("selectedFrameRes", 0).putExtra("selectedFrameType", 0).putExtra("fromFrame", -2));
        // With fromFrame -2, the 600x400 background becomes the photo and the 60x60 image becomes
        // a sticker.
        assertEquals(600, editor.baseBitmap.getWidth());
        assertTrue(editor.stickerLayer.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void photoOpacitySavesAPngAndOpensTheShareScreen() throws Exception {
        start(homeIntent(photo(300, 200)));
        ((SeekBar) editor.findViewById(R.id.image_opacity_bar)).setProgress(100);
        // Each opacity bar's progress becomes the alpha of its paint on the canvas view.
        assertEquals(100, editor.canvasView.imagePaint.getAlpha());
        ((SeekBar) editor.findViewById(R.id.mask_opacity_bar)).setProgress(90);
        assertEquals(90, editor.canvasView.maskPaint.getAlpha());
        click(R.id.save_button);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        byte[] saved = saved(share);
        assertEquals("PNG", new String(saved, 1, 3));
        Bitmap image = android.graphics.BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // The saved PNG keeps the photo's alpha of 100, within 2.
        assertEquals(100, Color.alpha(image.getPixel(image.getWidth() / 4, image.getHeight() / 2)), 2);
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp-xhdpi")
    public void backAsksBeforeLeavingAndTheFinishIsLogged() throws Exception {
        start(homeIntent(photo(300, 200)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 600 ms after opening, the menu row has scrolled; after another 1500 ms and one drawn
        // frame, it is back at 0.
        assertTrue(editor.findViewById(R.id.menu_scroll).getScrollX() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        draw(editor.getWindow().getDecorView());
        assertEquals(0, editor.findViewById(R.id.menu_scroll).getScrollX());
        editor.onBackPressed();
        // The first back press pages the flipper to child 10; the second asks before leaving.
        assertEquals(10, editor.editFlipper.getDisplayedChild());
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        // Destroying the activity leaves a true flag in the preferences file named after app_name.
        controller.destroy();
        assertTrue(editor.getSharedPreferences(editor.getString(R.string.app_name), 0)
                .getBoolean("analytics_first_core_action_logged", false));
    }

    // ---- the editor started as the home starts it, with a real image file

    /** The bytes of the image the share screen is given. */
    private byte[] saved(Intent share) throws Exception {
        // The share intent's KEY_CHOOSE extra holds the saved image's Uri as a string; the bytes
        // are read through the content resolver.
        try (java.io.InputStream in = editor.getContentResolver().openInputStream(Uri.parse(share.getStringExtra("KEY_CHOOSE")))) {
            return in.readAllBytes();
        }
    }

    private StickerView pickSticker() {
        StickerPickerFragment picker = (StickerPickerFragment) fragment("ShopFragmentTab");
        ViewPager pager = picker.getView().findViewById(R.id.viewPage);
        // Takes the current page's fragment from the pager adapter, and lays out its grid so the
        // holder at position 0 exists. The tapped sticker is added as the layer's last child.
        RecyclerView grid = ((Fragment) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem())).getView().findViewById(R.id.recyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        return (StickerView) editor.stickerLayer.getChildAt(editor.stickerLayer.getChildCount() - 1);
    }

    private Fragment openAdjustment() {
        click(R.id.menu_edit);
        click(R.id.tool_adjust);
        Fragment adjust = fragment("FULL_FRAGMENT");
        // Checking visibility here fails the test early if the adjustment panel did not open.
        assertTrue(adjust.isVisible());
        return adjust;
    }

    /** Done closes the open panel, a second Done hands the result back. */
    private void finish(Fragment fragment) {
        fragment.getView().findViewById(R.id.button_effect_done).performClick();
        fragment.getView().findViewById(R.id.button_effect_done).performClick();
        idle();
    }

    private View row(Fragment fragment, int list, int position) {
        RecyclerView recycler = fragment.getView().findViewById(list);
        // Runs pending posts before measuring, so adapter updates have landed before layout at
        // 1000x200 builds the rows.
        idle();
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 200);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void eraserPinchLeavingOneFingerErasesNothing() throws Exception {
        start(homeIntent(photo(300, 200)));
        pickSticker();
        click(R.id.sticker_eraser);
        View eraser = ((ViewGroup) editor.findViewById(R.id.sticker_edit_layer)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Finger 0 keeps id 0; the second finger gets id 1.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 300; at[0].y = 700; at[1].x = 400; at[1].y = 740;
        eraser.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 700, 0));
        // A second finger goes down, moves and lifts with index 1, and its x moves 40 px per
        // event, while finger 0 stays at (300,700).
        int[] pinch = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int action : pinch) {
            eraser.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            at[1].x += 40;
        }
        // The one-finger move and up after the pinch must leave no erase, so undo stays disabled.
        eraser.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 350, 720, 0));
        eraser.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 350, 720, 0));
        draw(eraser);
        assertFalse(editor.findViewById(R.id.eraser_undo).isEnabled());
    }

    private void stroke(View view) {
        drag(view, 300, 700, 400, 740);
    }

    /** Down, two moves and up, with a frame drawn after each. */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // The middle point is the halfway mark; for example, the stroke from (300,700) to
        // (400,740) passes through (350,720). The end point is repeated so the up lands where the
        // last move ended.
        float[][] points = {{fromX, fromY}, {(fromX + toX) / 2, (fromY + toY) / 2}, {toX, toY}, {toX, toY}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            draw(view);
        }
    }

    /** One event of the fingers with the given ids, at the given x, y pairs. */
    private static void fingers(View view, int action, int[] ids, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // One pointer per id; meta state, button state, device, edge flags, source and flags are
        // 0, with precision 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Neither half's colour: the two have run together. */
    private static void assertMixed(int pixel) {
        // Red above RIGHT's 60 and blue above LEFT's 60 means both halves contributed to the
        // pixel.
        assertTrue(pixel != LEFT && pixel != RIGHT && Color.red(pixel) > Color.red(RIGHT) && Color.blue(pixel) > Color.blue(LEFT));
    }

    /** A frame drawn, as the screen would between two taps. */
    private static void draw(View view) {
        // 720x1280 is the 360x640 dp screen at xhdpi, twice in each direction.
        view.draw(new android.graphics.Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
    }

    private Fragment fragment(String tag) {
        return editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        // Running posted work after each tap lets its effects show before the next step.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String photo(int w, int h) throws Exception {
        // A fresh temp file per call, so each start opens its own copy.
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            BitmapFactoryHalves.halves(w, h).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static Intent homeIntent(String path) {
        // The extras used for a photo opened from home: largest size 1500, orientation 1 (no
        // turn), and the named sticker pack.
        return new Intent().putExtra("selectedImagePath", path).putExtra("MAX_SIZE", 1500)
                .putExtra("fromFile", false).putExtra("orientationImage", 1)
                .putExtra("selectedSticker", "sticker").putExtra("shop", false)
                .putExtra("selectedFrameType", -2);
    }

    void start(Intent intent) {
        // What the app's start does before the editor opens: Picasso's provider, the screen sizes.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.garreza.fenlavio.com.squareup.picasso");
        ScreenSize.initScreenSize(Robolectric.buildActivity(Activity.class).setup().get());
        // setup() takes the editor through create, start and resume with the given intent.
        controller = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        editor = controller.get();
        idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of idle and 25 ms of sleep, about 5 s. The final assert fails the test
        // if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    static class BitmapFactoryHalves {
        /** Left half LEFT, right half RIGHT. */
        static Bitmap halves(int w, int h) {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            b.eraseColor(LEFT);
            // The right half starts at w / 2, so for an odd width it gets the extra column; for
            // example, w = 5 makes columns 2..4 RIGHT.
            for (int x = w / 2; x < w; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, RIGHT);
            return b;
        }
    }
}
