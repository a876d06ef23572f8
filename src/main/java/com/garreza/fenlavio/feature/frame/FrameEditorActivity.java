/*
 * Runs a full-screen photo editor: it decodes one image into baseBitmap, draws it on the inner
 * ImageCanvasView, optionally masked by a frame and covered by its overlay, and lets the user
 * stack bitmap and text stickers on stickerLayer. Effect, blur, crop, motion and glitch fragments
 * get filteredBitmap or baseBitmap and return a result that setBlurEraserBitmap installs as the
 * new baseBitmap; preview callbacks only swap filteredBitmap. ApplyStickersTask flattens sticker
 * edits into baseBitmap through renderBitmap, and SaveTask writes the whole composition through
 * saveImage. onCreate must load baseBitmap before building the canvas, which reads the bitmap's
 * size when it is constructed.
 */
package com.garreza.fenlavio.feature.frame;

import app.analytics.AppAnalytics;
import app.effect.ui.EffectCallbacks;
import app.effect.ui.EffectFragment;
import gesture.RotationGestureDetector;
import glitch.GlitchFragment;
import motion.MotionFragment;
import picker.ImagePickerHelper;
import sticker.ui.StickerPickerFragment;
import app.util.AdFreeChecker;
import app.util.AdHelper;
import app.util.AppPrefs;
import app.util.BitmapTrimmer;
import app.util.BitmapUtils2;
import app.util.BlurUtils;
import app.util.ColorPalettes;
import app.util.DialogHelper;
import app.util.FilePathResolver;
import app.util.LoadingDialog;
import app.util.MatrixUtils;
import app.util.ScreenAnalyticsHelper;
import app.util.ScreenSize;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.feature.blur.BlurFragment;
import com.garreza.fenlavio.feature.crop.CropFragment;
import com.garreza.fenlavio.feature.cut.CutActivity;
import com.garreza.fenlavio.feature.erasersticker.EraserView;
import com.garreza.fenlavio.feature.erasersticker.QuadCropView;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerData;
import com.garreza.fenlavio.feature.erasersticker.StickerFragmentHelper;
import com.garreza.fenlavio.feature.erasersticker.StickerItem;
import com.garreza.fenlavio.feature.erasersticker.StickerView;
import com.garreza.fenlavio.feature.save.SaveAndShareActivity;
import com.garreza.fenlavio.feature.shop.ShopActivity;
import com.garreza.fenlavio.widgets.customview.CircleSizePaint;
import com.garreza.fenlavio.widgets.textsticker.TextData;
import com.garreza.fenlavio.widgets.textsticker.TextDecorView;
import com.garreza.fenlavio.widgets.textsticker.TextStickerHelper;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView;
import com.google.android.gms.ads.AdSize;
import com.bramerel.frame.async.MyAsyncTask;
import com.bramerel.frame.collageFunction.helper.Parameter;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;
import com.garreza.fenlavio.R;
import com.garreza.picshop.widgets.textview.TextViewProxima;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.storage.StorageUtils;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Implements StickerChangeListener so that sticker pickers can push a chosen item into
 * onItemChanged, which builds a StickerView from it and adds it to stickerLayer.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity
        implements StickerChangeListener {
    /**
     * Unselected menu icons, indexed by tool number 0 to 9; this order must match selectedIcons
     * and the buttons that initEditButtons puts into editButtons.
     */
    private static final int[] normalIcons = {R.drawable.ic_menu_edit, R.drawable.ic_menu_frame, R.drawable.ic_menu_tool, R.drawable.ic_menu_sticker, R.drawable.ic_menu_brush, R.drawable.ic_menu_blur,
            R.drawable.ic_menu_effect, R.drawable.ic_menu_glitch, R.drawable.ic_menu_crop, R.drawable.ic_menu_adjust};
    /**
     * Highlighted icons in the same order as normalIcons; highlightToolButton uses an index only
     * when it is below this array's length of 10.
     */
    private static final int[] selectedIcons = {R.drawable.ic_menu_edit_selected, R.drawable.ic_menu_frame_selected, R.drawable.ic_menu_tool_selected, R.drawable.ic_menu_sticker_selected, R.drawable.ic_menu_brush_selected, R.drawable.ic_menu_blur_selected,
            R.drawable.ic_menu_effect_selected, R.drawable.ic_menu_glitch_selected, R.drawable.ic_menu_crop_selected, R.drawable.ic_menu_adjust_selected};
    /**
     * Effect settings shared with the texture and full-frame fragments; setParameter in the canvas
     * stores a copy of what the adjustment returns, so later changes the fragment makes do not
     * leak in.
     */
    private Parameter parameter;
    private boolean isRtl;
    private LinearLayout bottomPanel;
    /**
     * Set by checkCutAssets in loadSourceImage; true when assets/cut lists at least one entry,
     * which switches the -3 and -6 flows to a bundled base image and makes addBitmapSticker leave
     * all stickers unselected.
     */
    private boolean hasCutAssets;
    private TextView labelText;
    private boolean hideFrame;
    private FrameLayout overlayContainer;
    /**
     * Container for the temporary EraserView or QuadCropView that is laid over the sticker being
     * edited; each is removed again when its panel closes.
     */
    private FrameLayout editLayer;
    /**
     * Read only by onItemChanged for type-2 items: the values -1 and -2 add the new sticker
     * without selecting it; the field starts at 0.
     */
    int stickerMode;
    private LinearLayout stickerMenuPanel;
    private LinearLayout cropPanel;
    /**
     * Frame mask: the photo shows only where this bitmap is opaque. applyFrame and onDestroy
     * recycle it, so no other code may keep drawing an old reference.
     */
    Bitmap maskBitmap;
    private RelativeLayout eraserPanel;
    /**
     * Frame artwork drawn over the masked photo with overlayMatrix; recycled on replacement like
     * maskBitmap.
     */
    Bitmap overlayBitmap;
    private LinearLayout opacityPanel;
    /**
     * Working image that every tool reads and replaces. ImageCanvasView reads its size in its
     * constructor and in resetLayout, so it must be non-null before setupCanvas runs.
     */
    public Bitmap baseBitmap;
    private LinearLayout colorPanel;
    private FrameColorAdapter colorAdapter;
    private SeekBar alphaSeekBar;
    /**
     * Created in setupColorList and reused by createColorBitmap for every sticker recolour.
     */
    GPUImage gpuImage;
    /**
     * Preview output from the effect fragments. The canvas draws it instead of baseBitmap when it
     * is non-null, not recycled and previewMode is 0 or 2; setting it to null makes every view
     * fall back to baseBitmap.
     */
    Bitmap filteredBitmap;
    private EraserView eraserView;
    /**
     * Id of the menu button whose tool page is open, or -1; myClickHandler closes the page when
     * the same id arrives again.
     */
    private int activeMenuId;
    /**
     * Sticker in edit mode, set by onEditModeEntered and cleared by onEditModeExited. The colour,
     * opacity, blur, eraser and quad panels dereference it without a null check, so they may only
     * open while a sticker is being edited.
     */
    private StickerView currentSticker;
    private GlitchFragment glitchFragment;
    private RelativeLayout motionBlurPanel;
    private EffectFragment effectFragment;
    private LinearLayout blurPanel;
    private MotionFragment motionFragment;
    RelativeLayout rootContainer;
    private RelativeLayout focalZoomPanel;
    /**
     * Maps baseBitmap pixels to canvas pixels. resetLayout creates and rebuilds it; pans, pinches
     * and rotations post onto it; saveMatrix and restoreMatrix copy it.
     */
    public Matrix imageMatrix;
    private SeekBar motionDistanceBar;
    /**
     * Maps overlayBitmap to the canvas; resetLayout replaces it with a new Matrix each time.
     */
    Matrix overlayMatrix;
    private SeekBar motionAngleBar;
    private BlurFragment blurFragment;
    /**
     * Maps maskBitmap to the canvas; rebuilt by resetLayout together with overlayMatrix and
     * sharing its scale and offset.
     */
    Matrix maskMatrix;
    private SeekBar blurStickerBar;
    private SeekBar focalHorizontalBar;
    private SeekBar focalVerticalBar;
    private ImagePickerHelper imagePicker;
    /**
     * Current canvas; replaceBaseBitmap swaps in a new instance, so code should read this field
     * each time rather than keep a reference.
     */
    ImageCanvasView canvasView;
    /**
     * Last solid-colour layer made by createColorBitmap; recycled in onDestroy.
     */
    private Bitmap colorFilterBitmap;
    private Animation forwardInAnim;
    /**
     * Most recently created sticker. Rotate and mirror in setScaleMatrix also turn or flip it, and
     * ApplyStickersTask clears it once stickers are flattened.
     */
    private StickerView newSticker;
    private Animation backwardOutAnim;
    private Animation backwardInAnim;
    private QuadCropView quadCropView;
    private Animation forwardOutAnim;
    private HorizontalScrollView menuScrollView;
    StickerFragmentHelper stickerHelper;
    /**
     * Created lazily by highlightToolButton through initEditButtons, in the same index order as
     * the icon arrays.
     */
    Button[] editButtons;
    private String selectedImagePath;
    /**
     * Holds StickerView and text sticker children. saveImage draws both kinds from it;
     * renderBitmap draws only the StickerView children.
     */
    FrameLayout stickerLayer;
    FrameLayout textLayer;
    TextStickerHelper textStickerHelper;
    /**
     * 140 dp in pixels; availableHeight is the screen height minus this, e.g. 140 dp at density 3
     * is 420 px.
     */
    float bottomBarHeight;
    ViewFlipper editFlipper;
    /**
     * Launch mode from the intent, 0 when absent. -3 and -6 load the image from the private temp
     * file; -6 also makes it the base image, saves as PNG and pads and trims the output in
     * renderBitmap.
     */
    private int fromFrame;
    private StickerPickerFragment stickerShopFragment;
    private EffectFragment fullFrameFragment;
    private SeekBar eraserSizeBar;
    private EffectFragment textureFragment;
    private SeekBar eraserHardnessBar;
    private TextView eraserSizeText;
    private LoadingDialog loadingDialog;
    private TextView eraserHardnessText;
    private boolean analyticsLogged;
    private CircleSizePaint brushSizePreview;
    ImageButton eraserBackButton;
    private CropFragment cropFragment;
    LinearLayout eraseModeLayout;
    LinearLayout restoreModeLayout;
    LinearLayout autoModeLayout;
    private TextView adjustValueText;
    ImageButton eraseModeButton;
    /**
     * Banner height in pixels when ads are shown, else 0; it is added to the screen height before
     * halving, so vertical centring shifts down by half the banner.
     */
    private float adHeight;
    ImageButton restoreModeButton;
    /**
     * Height of the menu scroll view, measured once on the first layout pass; resetLayout uses the
     * menu dimension while it is still 0.
     */
    private int scrollHeight;
    ImageButton autoModeButton;
    Bitmap stickerBorderBitmap;
    private int imageOrientation;
    Bitmap stickerCloseBitmap;
    /**
     * Launch extras, kept by readIntentExtras and read again by loadSourceImage and
     * handleIntentActions.
     */
    private Bundle intentExtras;
    /**
     * Child indices of editFlipper; showToolPage and its callers use the same numbers as literals,
     * with 10 as the empty page that closes any tool.
     */
    private final int pageDefault = 0;
    private final int pageFrame = 1;
    private final int pageTool = 2;
    private final int pageSticker = 3;
    private final int pageBrush = 4;
    private final int pageEffect = 5;
    private final int pageBlur = 6;
    private final int pageGlitch = 7;
    private final int pageCrop = 8;
    private final int pageAdjust = 9;
    private final int pageNone = 10;
    public final int noPage = -1;
    public final int thumbnailSize = 216;
    private final int pageShortcut = 5;
    private final String shopFragmentTag = "ShopFragmentTab";
    private String editorTitle = "Editor";
    /**
     * readIntentExtras overwrites this with MAX_SIZE from the intent, which is 0 when the extra is
     * missing.
     */
    int maxSize = 600;
    private final int initialSize = 357;
    /**
     * Save actions handed to SaveTask: onPostExecute finishes the activity for 4, sends a share
     * intent for 5 and opens the save screen for 3.
     */
    int saveQuitAction = 4;
    int shareAction = 5;
    int saveNormalAction = 3;
    FragmentActivity hostActivity = this;
    Context context = this;
    /**
     * Every bitmap choice tests for 0 or 2; with this starting value of 2, filteredBitmap is drawn
     * and passed on whenever it is usable.
     */
    int previewMode = 2;
    final int unitScale = 1;
    /**
     * Reused by getCombinedMatrix: each call overwrites it and returns the same instance, so
     * callers must copy it before calling again if they need the old value.
     */
    Matrix renderMatrix = new Matrix();
    Matrix offsetMatrix = new Matrix();
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * -1 means no frame; drawImage, saveImage, renderBitmap, resetLayout and onTouchEvent branch
     * on it. applyFrame sets it to the frame index when both frame bitmaps are present and back to
     * -1 otherwise.
     */
    int frameIndex = -1;
    int textContainerId = R.id.text_editor_container;
    /**
     * Index of the highlighted menu button, or -1 for none.
     */
    private int selectedToolIndex = -1;
    /**
     * Frame file names from assets/frames/overlay; list item i (i ≥ 1) and selectFrame(i) use
     * frameNames[i - 1], and the mask is read under the same name.
     */
    private String[] frameNames;
    private int savedFrameIndex = -1;
    /**
     * Last image opacity, 0 to 255; reapplied to the paint when replaceBaseBitmap builds a new
     * canvas and after a crop.
     */
    private int opacityValue = 255;
    /**
     * Result of the crop fragment. onCrop crops baseBitmap through canvasView.crop, drops the
     * fragment's bitmap reference, then removes the fragment.
     */
    CropFragment.CropCallback cropCallback = new CropFragment.CropCallback() {
        @Override
        public void onCancel() {
            // Cancel only removes the fragment; baseBitmap is untouched.
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        @Override
        public void onCrop(int left, int top, int right, int bottom) {
            canvasView.crop(left, top, right, bottom);
            // Release the fragment's reference first, since crop has already replaced, and
            // possibly recycled, the bitmap it held.
            cropFragment.setBitmap(null);
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
            refreshFrame();
        }
    };
    /**
     * One listener shared by several bars, dispatched on the bar id. Sticker opacity, sticker blur
     * and image and mask alpha apply while dragging; motion and focal bars apply only on release.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (bar.getId() == R.id.sticker_opacity_bar) {
                if (currentSticker != null) {
                    currentSticker.setBitmapAlpha(progress);
                }
            } else if (bar.getId() == R.id.sticker_blur_bar) {
                if (currentSticker != null) {
                    // Converts the bar's progress to a blur radius through BitmapUtils2 and
                    // truncates it to an int before passing it to the sticker.
                    int radius = (int) BitmapUtils2.toBlurRadius(progress);
                    currentSticker.setBlurSticker(radius);
                }
            } else if (bar.getId() == R.id.image_opacity_bar) {
                opacityValue = progress;
                // imagePaint draws the unframed photo and the frame overlay, so this bar fades the
                // overlay too; the masked photo uses maskedPaint.
                canvasView.imagePaint.setAlpha(progress);
                canvasView.postInvalidate();
            } else if (bar.getId() == R.id.mask_opacity_bar) {
                // maskPaint draws the frame mask inside the saved layer, so lowering it fades the
                // masked photo as well.
                canvasView.maskPaint.setAlpha(progress);
                canvasView.postInvalidate();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            int id = bar.getId();
            // The adjust bar needs nothing on release; only the motion and focal bars are handled
            // here.
            if (id != R.id.adjust_bar) {
                if (id != R.id.motion_distance_bar && id != R.id.motion_angle_bar) {
                    if ((id == R.id.focal_vertical_bar || id == R.id.focal_horizontal_bar) && currentSticker != null) {
                        currentSticker.setFocalZoom(focalHorizontalBar.getProgress(), focalVerticalBar.getProgress());
                    }
                } else if (currentSticker != null) {
                    // Progress is used as the distance as it is, 0 to 100 once the motion panel
                    // has set the maximum.
                    float distance = motionDistanceBar.getProgress() / 1.0F;
                    // Maps the 0 to 100 bar to 0 to 360 degrees, e.g. progress 25 gives 90.
                    float angle = motionAngleBar.getProgress() * 3.6F;
                    currentSticker.setMotionBlur(distance, angle);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}
    };
    private boolean eraserReady = true;
    /**
     * True while sticker edits are pending. The save button then flattens stickers instead of
     * saving, back cancels them, and the canvas routes pinches to the sticker pivot.
     */
    private boolean hasChanges = false;
    /**
     * Mode flags for the sticker sub-panels; onBackPressed closes whichever one is set before
     * doing anything else.
     */
    private boolean quadCropMode = false;
    private boolean eraserMode = false;
    private boolean colorMode = false;
    private boolean opacityMode = false;
    private boolean blurMode = false;
    /**
     * False in the cut-asset flows. Save and back then treat hasChanges as false, the save button
     * never flattens, and sticker mode keeps the normal title and icon.
     */
    private boolean applyStickersEnabled = true;
    /**
     * Filter chosen in the full-frame fragment; reapplied to the texture fragment when the base
     * image is cropped or replaced.
     */
    private int selectedFilterIndex = -1;
    // What the canvas showed and the filter chosen when the adjustment opened; Cancel goes back to them.
    private Bitmap bitmapBeforeAdjustment;
    private int filterBeforeAdjustment = -1;
    private boolean openStickerShop = false;
    private boolean openInitialFrame = false;
    private boolean openStickerPanelOnStart = false;
    /**
     * Text stickers taken off stickerLayer while stickers are flattened; ApplyStickersTask clears
     * the layer and then adds them back in their old order.
     */
    private ArrayList<View> textStickerViews = new ArrayList<>();
    /**
     * Makes BitmapUtils2.saveImage keep alpha; set for the -6 flow and by saveImage when either
     * paint is not fully opaque.
     */
    private boolean saveAsPng = false;
    /**
     * Scale applied around the sticker's centre after it is fitted to the screen, so a new sticker
     * starts at 40% of the fitted size.
     */
    private float initialStickerScale = 0.4F;
    /**
     * Enables and disables the eraser undo and redo buttons as the EraserView's history changes.
     */
    private EraserView.UndoRedoListener eraserUndoListener = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoUnavailable() {
            FrameEditorActivity.this.findViewById(R.id.eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoAvailable() {
            FrameEditorActivity.this.findViewById(R.id.eraser_redo).setEnabled(true);
        }

        @Override
        public void onUndoAvailable() {
            FrameEditorActivity.this.findViewById(R.id.eraser_undo).setEnabled(true);
        }

        @Override
        public void onRedoUnavailable() {
            FrameEditorActivity.this.findViewById(R.id.eraser_redo).setEnabled(false);
        }
    };
    /**
     * Reacts to stickers entering and leaving edit mode and duplicates them.
     */
    private StickerView.StickerActionListener stickerListener = new StickerView.StickerActionListener() {
        @Override
        public void onEditModeEntered(StickerView sticker) {
            hasChanges = true;
            // Close any tool page first so the sticker menu is not covered by a flipper page.
            showToolPage(10);
            activeMenuId = -1;
            currentSticker = sticker;
            overlayContainer.setVisibility(View.VISIBLE);
            stickerMenuPanel.setVisibility(View.VISIBLE);
            eraserPanel.setVisibility(View.GONE);
            opacityPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            // Raise the overlay above the sticker layer so its panels take the touches.
            overlayContainer.bringToFront();
            motionBlurPanel.setVisibility(View.GONE);
            blurPanel.setVisibility(View.GONE);
            focalZoomPanel.setVisibility(View.GONE);
            syncColorSelection();
        }

        @Override
        public void onEditModeExited(StickerView sticker) {
            currentSticker = null;
            overlayContainer.setVisibility(View.GONE);
            stickerMenuPanel.setVisibility(View.GONE);
            // When the last bitmap sticker is gone, sticker mode ends without flattening and
            // pending changes are dropped.
            if (!hasStickers()) {
                hasChanges = false;
                finishStickerMode(false);
            }
            onStickerAdded();
        }

        @Override
        public void onDuplicate(Bitmap bitmap, Matrix matrix) {
            // A duplicate copies the source sticker's bitmap and matrix.
            FrameEditorActivity activity = FrameEditorActivity.this;
            // A duplicate reuses the shared frame and close bitmaps that onItemChanged decoded.
            newSticker = new StickerView(activity, bitmap, null, activity.stickerBorderBitmap,
                    activity.stickerCloseBitmap, "", "");
            newSticker.setTextAndStickerSelectedListner(StickerFragmentHelper.createListener(stickerLayer));
            newSticker.setStickerViewEditModeListener(activity.stickerListener);
            // Shifts the given matrix 100 px right so the copy does not sit exactly on the
            // original.
            matrix.postTranslate(100.0F, 0.0F);
            newSticker.setMatix(matrix);
            // Selecting first deselects every existing sticker, so only the copy is selected once
            // it is added.
            selectSticker(newSticker);
            stickerLayer.addView(newSticker);
        }
    };
    /**
     * Motion result: the blurred image replaces baseBitmap and the fragment is removed.
     */
    EffectCallbacks.OnResultListener motionCallback = new EffectCallbacks.OnResultListener() {
        @Override
        public void onApply(Bitmap bitmap) {
            // Clears filteredBitmap, swaps baseBitmap and resets the canvas layout.
            canvasView.setBlurEraserBitmap(bitmap);
            motionFragment.setBitmap(null);
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(motionFragment).commit();
            refreshFrame();
        }

        @Override
        public void onCancel(boolean cancelled) {
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(motionFragment).commit();
        }
    };
    /**
     * Effect result, handled like the motion result.
     */
    EffectCallbacks.OnResultListener effectCallback = new EffectCallbacks.OnResultListener() {
        @Override
        public void onApply(Bitmap bitmap) {
            canvasView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(effectFragment).commit();
            refreshFrame();
        }

        @Override
        public void onCancel(boolean cancelled) {
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(effectFragment).commit();
        }
    };
    /**
     * Blur result. Unlike the others it does not call refreshFrame, and it also removes the effect
     * fragment when one is held.
     */
    BlurFragment.BlurListener blurListener = new BlurFragment.BlurListener() {
        @Override
        public void onApply(Bitmap bitmap) {
            canvasView.setBlurEraserBitmap(bitmap);
            blurFragment.setBitmap(null);
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
            if (effectFragment != null) {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(effectFragment).commit();
            }
        }

        @Override
        public void onCancel(boolean cancelled) {
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
        }
    };

    /**
     * Swaps the sticker menu for the colour list; hideColorPanel swaps back.
     */
    private void showColorPanel() {
        colorMode = true;
        stickerMenuPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new EraserView over currentSticker, copies its opacity, and links it to the canvas
     * and imageMatrix. Sticker controls are hidden while erasing, and closeEraser restores them.
     */
    private void showEraserPanel() {
        eraserMode = true;
        eraserReady = true;
        eraserView = null;
        (eraserView = new EraserView(this, currentSticker)).setBitmapAlpha(currentSticker.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(eraserUndoListener);
        eraserView.setPipMatrix(imageMatrix);
        eraserView.setPipView(canvasView);
        // Applies the saved size and hardness 50 ms later; restoreEraserSettings reads
        // currentSticker's width, so the sticker must still be set when it runs.
        eraserView.postDelayed(() -> restoreEraserSettings(), 50L);
        editLayer.addView(eraserView);
        hideStickerControls();
        eraserPanel.setVisibility(View.VISIBLE);
        eraserPanel.bringToFront();
        stickerMenuPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Collects every text sticker, then removes each from stickerLayer in a second pass, because
     * removing children while walking them by index would skip the one after each removal.
     */
    private void detachTextStickers() {
        textStickerViews.clear();
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof TextStickerView) {
                textStickerViews.add(child);
            }
        }
        for (int i = 0; i < textStickerViews.size(); i++) {
            View view = textStickerViews.get(i);
            for (int j = 0; j < stickerLayer.getChildCount(); j++) {
                if (view == stickerLayer.getChildAt(j)) {
                    stickerLayer.removeView(view);
                }
            }
        }
    }

    /**
     * Opens the four-corner crop over currentSticker. The sticker is made fully transparent so
     * only the crop view shows; closeQuadCrop sets it back to 255.
     */
    private void showQuadCropPanel() {
        quadCropMode = true;
        StickerView sticker;
        quadCropView = new QuadCropView(this, sticker = currentSticker, sticker.getSavedStickerBitmap());
        currentSticker.setBitmapAlpha(0);
        editLayer.addView(quadCropView);
        cropPanel.setVisibility(View.VISIBLE);
        stickerMenuPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens tool page 0, the edit page, and marks menu_edit as active so a second tap closes it.
     */
    private void openFirstTool() {
        activeMenuId = R.id.menu_edit;
        showToolPage(0);
    }

    /**
     * Opens the opacity panel with its bar set from the sticker's current alpha.
     */
    private void showOpacityPanel() {
        opacityMode = true;
        stickerMenuPanel.setVisibility(View.GONE);
        opacityPanel.setVisibility(View.VISIBLE);
        alphaSeekBar.setProgress(currentSticker.getBitmapAlpha());
    }

    /**
     * Closes tool pages, clears the active menu and opens the motion fragment.
     */
    private void openMotion() {
        showToolPage(10);
        activeMenuId = -1;
        openMotionFragment();
    }

    /**
     * Decodes with the file decoder when fromFile is set or the string has no Uri scheme, e.g.
     * /storage/img.jpg; strings with a scheme go through the Uri decoder. Both pass the
     * orientation for rotation.
     */
    private Bitmap loadBitmap(String path, int orientation, boolean fromFile) {
        // Callers that leave out fromFile pass plain file paths too.
        if (fromFile || Uri.parse(path).getScheme() == null) {
            return BitmapUtils2.decodeFile(path, orientation, 1500);
        }
        return BitmapUtils2.decodeUri(this, Uri.parse(path), orientation, 1500);
    }

    /**
     * Reads the app-private temp file that the -3 and -6 flows and the cut screen result use. It
     * returns null when the data does not decode and throws when the file is missing; the stream
     * is closed either way.
     */
    private Bitmap decodeTempFile() throws FileNotFoundException {
        FileInputStream in = openFileInput("tmp191119");
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves imageMatrix first so restoreMatrix can undo photo moves made while stickers are
     * edited.
     */
    private void openStickerPanel() {
        canvasView.saveMatrix();
        showToolPage(3);
        activeMenuId = R.id.menu_sticker;
    }

    /**
     * Chooses the base image for the launch mode: a normal decode for most modes, or the temp file
     * for -3 and -6. It ends with checkBitmapLoaded, which finishes the activity when nothing
     * loaded.
     */
    private void loadSourceImage() {
        hasCutAssets = checkCutAssets();
        // getString("typeItem") must be non-null whenever the shop flag is true, since equals is
        // called on it.
        boolean fromFile = getIntent().getExtras().getBoolean("fromFile");
        boolean shopBackground = intentExtras.getBoolean("shop", false)
                && intentExtras.getString("typeItem").equals("background");
        int fromFrame = this.fromFrame;
        // A background picked in the cut screen becomes the photo, with the cut-out on it as a
        // sticker, as the -3 flow does with the bundled background.
        String background = intentExtras.getString("background");
        // Normal flow: decode the picked background if there is one, else the selected image.
        if (fromFrame != -3 && fromFrame != -6) {
            try {
                new BitmapFactory.Options().inMutable = true;
                // Images narrower than 500 px go through scaleThumbnail; any decode failure is
                // caught below and leaves baseBitmap null.
                if ((baseBitmap = loadBitmap(background != null ? background : selectedImagePath, imageOrientation, fromFile)).getWidth() < 500) {
                    baseBitmap = BitmapUtils2.scaleThumbnail(baseBitmap);
                }
                // With a background, the originally selected image is decoded as a file with
                // orientation 0 and added as a sticker.
                if (background != null) {
                    Bitmap cutOut = loadBitmap(selectedImagePath, 0, true);
                    // Posted because stickerLayer is only found in setupStickerLayer, later in
                    // onCreate; the post runs after onCreate returns.
                    new Handler().post(() -> addCutSticker(cutOut));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // -3 and -6 flows: with cut assets the base is the first bundled cut image, or a blank
            // 500 x 500 ARGB canvas for a shop background, and the save button never flattens
            // stickers.
            if (hasCutAssets) {
                setBaseBitmap(shopBackground ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : loadFirstCutAsset());
                applyStickersEnabled = false;
                findViewById(R.id.menu_frame).setVisibility(View.VISIBLE);
            } else {
                // Without cut assets the frame menu is hidden and baseBitmap is only set by the -6
                // branch below.
                findViewById(R.id.menu_frame).setVisibility(View.GONE);
            }
            hideFrame = true;
            try {
                Bitmap bitmap = decodeTempFile();
                // -6 makes the temp image the base and saves as PNG; -3 adds it as a cut-out
                // sticker once onCreate is done.
                if (this.fromFrame == -6) {
                    baseBitmap = bitmap;
                    // Null so the canvas draws the new baseBitmap rather than the copy that
                    // setBaseBitmap may have made.
                    filteredBitmap = null;
                    saveAsPng = true;
                } else {
                    new Handler().post(() -> addCutSticker(bitmap));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        checkBitmapLoaded();
    }

    /**
     * Opens the glitch fragment, or re-points an existing one found by tag, on the preview bitmap
     * or the base image. Its result replaces baseBitmap like the other effects.
     */
    private void openGlitch() {
        EffectCallbacks.OnResultListener glitchCallback = new EffectCallbacks.OnResultListener() {
            @Override
            public void onApply(Bitmap bitmap) {
                canvasView.setBlurEraserBitmap(bitmap);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(glitchFragment).commit();
                refreshFrame();
            }

            @Override
            public void onCancel(boolean cancelled) {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(glitchFragment).commit();
            }
        };
        ((FrameLayout) findViewById(R.id.effect_container)).bringToFront();
        // A fragment restored by the fragment manager is reused; it gets a fresh listener because
        // the old one belonged to an earlier call.
        GlitchFragment fragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        glitchFragment = fragment;
        if (fragment == null) {
            glitchFragment = new GlitchFragment();
            Bitmap filtered = filteredBitmap;
            if (filtered != null && !filtered.isRecycled()) {
                int mode = previewMode;
                if (mode == 0 || mode == 2) {
                    glitchFragment.setBitmap(filteredBitmap);
                } else {
                    glitchFragment.setBitmap(baseBitmap);
                }
            } else {
                glitchFragment.setBitmap(baseBitmap);
            }
            glitchFragment.setListener(glitchCallback);
            glitchFragment.setArguments(getIntent().getExtras());
            // commitAllowingStateLoss lets this run even after the state has been saved, accepting
            // that the transaction may be lost.
            getSupportFragmentManager().beginTransaction().add(R.id.effect_container, glitchFragment, "glitch_fragment").commitAllowingStateLoss();
            return;
        }
        fragment.setListener(glitchCallback);
        Bitmap filtered = filteredBitmap;
        if (filtered != null && !filtered.isRecycled()) {
            int mode = previewMode;
            if (mode == 0 || mode == 2) {
                glitchFragment.setBitmap(filteredBitmap);
                return;
            }
        }
        glitchFragment.setBitmap(baseBitmap);
    }

    /**
     * Marks the sticker's colour index in the colour list; does nothing when no sticker is being
     * edited or the adapter is not built.
     */
    private void syncColorSelection() {
        StickerView sticker = currentSticker;
        if (sticker != null) {
            FrameColorAdapter adapter = colorAdapter;
            if (adapter != null) {
                adapter.setSelectedPosition(sticker.getColorStickerIndex());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads the first file of the first cut pack listed by ShopActivity.listPacks; returns null
     * when listing assets throws.
     */
    private Bitmap loadFirstCutAsset() {
        try {
            String[] folders = ShopActivity.listPacks(getAssets(), "cut");
            String[] files = getAssets().list("cut/" + folders[0]);
            return StorageUtils.loadAssetBitmap(this, "cut/" + folders[0] + "/" + files[0], -1);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies the same margins to the five sticker sub-panels.
     */
    private void setPanelMargins(int left, int top, int right, int bottom) {
        setMargins(cropPanel, left, top, right, bottom);
        setMargins(stickerMenuPanel, left, top, right, bottom);
        setMargins(opacityPanel, left, top, right, bottom);
        setMargins(blurPanel, left, top, right, bottom);
        setMargins(colorPanel, left, top, right, bottom);
    }

    /**
     * Reads the launch extras; getInt and getBoolean return 0 or false for missing keys, so
     * fromFrame defaults to 0 and maxSize to 0.
     */
    private void readIntentExtras() {
        fromFrame = (intentExtras = getIntent().getExtras()).getInt("fromFrame", 0);
        selectedImagePath = intentExtras.getString("selectedImagePath");
        maxSize = intentExtras.getInt("MAX_SIZE");
        imageOrientation = intentExtras.getInt("orientationImage");
        hideFrame = intentExtras.getBoolean("hideFrame", false);
        applyStickersEnabled = true;
    }

    /**
     * Skips views whose layout params carry no margins.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Returns 0 for a null Uri, one that resolves to no path, or when EXIF reading fails.
     */
    private int getOrientation(Uri uri) {
        if (uri != null) {
            String path = FilePathResolver.getPath(this, uri);
            if (path == null) {
                return 0;
            }
            try {
                return BitmapUtils2.readExifOrientation(path);
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Only StickerView children count; text stickers alone do not keep sticker mode open.
     */
    private boolean hasStickers() {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            if (stickerLayer.getChildAt(i) instanceof StickerView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restores the previously highlighted button to its normal icon and colour, then highlights
     * index; -1 only clears. E.g. 3 then 5 resets button 3 and lights button 5.
     */
    private void highlightToolButton(int index) {
        // editButtons is built on first use, so this works before any other setup touches the
        // menu.
        if (editButtons == null) {
            initEditButtons();
        }
        int previous = this.selectedToolIndex;
        if (previous >= 0) {
            TextView view = editButtons[previous];
            view.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, normalIcons[previous]),
                    null, null);
            view.setTextColor(ContextCompat.getColor(this, R.color.menu_label));
        }
        if (index >= 0) {
            int[] icons = selectedIcons;
            if (index < icons.length) {
                TextView view = editButtons[index];
                view.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, icons[index]),
                        null, null);
                view.setTextColor(ContextCompat.getColor(this, R.color.menu_label_selected));
            }
        }
        // Saved even for -1 so the next call knows nothing is lit.
        this.selectedToolIndex = index;
    }

    /**
     * Hides the resize and close controls of every bitmap sticker, e.g. while the eraser covers
     * one.
     */
    private void hideStickerControls() {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).hideControls();
            }
        }
    }

    private void onStickerModeEntered() {}

    private void showStickerControls() {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).showControls();
            }
        }
    }

    /**
     * Slides the menu and the tool flipper down by the menu's height over 200 ms.
     */
    private void hideMenu() {
        menuScrollView.animate().translationY(menuScrollView.getHeight()).setDuration(200L).start();
        editFlipper.animate().translationY(menuScrollView.getHeight()).setDuration(200L).start();
    }

    /**
     * Jumps the menu to its hidden offset and then slides it and the flipper back to 0 over 200
     * ms.
     */
    private void showMenu() {
        menuScrollView.animate().translationY(menuScrollView.getHeight()).setDuration(0L).start();
        menuScrollView.animate().translationY(0.0F).setDuration(200L).start();
        editFlipper.animate().translationY(0.0F).setDuration(200L).start();
    }

    /**
     * Adds the saved text stickers back in their saved order, above any views already present.
     */
    private void reattachTextStickers() {
        for (int i = 0; i < textStickerViews.size(); i++) {
            stickerLayer.addView(textStickerViews.get(i));
        }
    }

    /**
     * Builds the horizontal colour list. A pick recolours currentSticker from its original bitmap,
     * so repeated picks do not stack tints.
     */
    private void setupColorList() {
        gpuImage = new GPUImage(this);
        RecyclerView recyclerView = findViewById(R.id.sticker_color_list);
        (colorAdapter = new FrameColorAdapter(this, recyclerView, ColorPalettes.COLOR_PALETTE_MAIN))
                .setListener(new FrameColorAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int index, int position) {
                currentSticker.setColorStickerIndex(index);
                // Row index shows COLOR_PALETTE_MAIN[index]; row 0 is the picker button.
                int color = ColorPalettes.COLOR_PALETTE_MAIN[index];
                currentSticker.setColorBitmap(createColorBitmap(currentSticker.originalBitmap, color));
            }

            @Override
            public void onCustomColorChosen(int color) {
                currentSticker.setColorBitmap(createColorBitmap(currentSticker.originalBitmap, color));
            }
        });
        // Lets the list draw items into its padding and past child bounds.
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(colorAdapter);
    }

    private void onStickerModeExited() {}

    private void onStickerAdded() {}

    /**
     * Adds a new canvas centred in rootContainer and loads the flipper animations: slide-up and
     * fade-out as the forward pair, fade-in and slide-down as the backward pair.
     */
    private void setupCanvas() {
        canvasView = new ImageCanvasView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootContainer.addView(canvasView, params);
        editFlipper = findViewById(R.id.tool_flipper);
        forwardInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
        backwardOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
        backwardInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        forwardOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    }

    /**
     * Clears the selection of every bitmap sticker; text stickers are skipped.
     */
    private void deselectStickers() {
        ViewGroup layer = this.stickerLayer;
        if (layer != null && layer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerLayer.getChildCount(); i++) {
                View child = this.stickerLayer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
    }

    /**
     * Installs a rotated or mirrored image: copies it into baseBitmap and filteredBitmap,
     * reapplies the current filter and parameters to the texture fragment, and replaces the canvas
     * with a new one laid out for the new size.
     */
    private void replaceBaseBitmap(Bitmap bitmap) {
        setBaseBitmap(bitmap);
        EffectFragment fragment = this.textureFragment;
        if (fragment != null) {
            fragment.setSourceBitmap(baseBitmap);
            Parameter current = parameter;
            // Parameters are passed on only when a texture or overlay is chosen; applyFilterAt
            // always receives them.
            if (current.selectedTextureIndex != 0 || current.selectedOverlayIndex != 0) {
                this.textureFragment.setParameter(current);
            }
            this.textureFragment.applyFilterAt(selectedFilterIndex, parameter);
        }
        rootContainer.removeView(canvasView);
        canvasView = new ImageCanvasView(hostActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The new canvas has fresh paints, so the stored opacity is applied before it is shown.
        canvasView.imagePaint.setAlpha(opacityValue);
        // Index 0 keeps the canvas below every other child of rootContainer, as the stickers and
        // panels were raised above it.
        rootContainer.addView(canvasView, 0, params);
        refreshFrame();
    }

    /**
     * Finds the motion and focal panels and routes their four bars to the shared listener.
     */
    private void setupEffectSeekBars() {
        motionBlurPanel = findViewById(R.id.sticker_motion_panel);
        focalZoomPanel = findViewById(R.id.sticker_focal_panel);
        (motionDistanceBar = findViewById(R.id.motion_distance_bar)).setOnSeekBarChangeListener(seekBarListener);
        (motionAngleBar = findViewById(R.id.motion_angle_bar)).setOnSeekBarChangeListener(seekBarListener);
        (focalHorizontalBar = findViewById(R.id.focal_horizontal_bar)).setOnSeekBarChangeListener(seekBarListener);
        (focalVerticalBar = findViewById(R.id.focal_vertical_bar)).setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Starts baseBitmap and filteredBitmap from the same image through Bitmap.createBitmap.
     */
    private void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = Bitmap.createBitmap(bitmap);
        filteredBitmap = Bitmap.createBitmap(bitmap);
    }

    /**
     * Sizes the sticker picker, orders the panels by raising them one after another, restores text
     * stickers after recreation, and wires the opacity bars. Fragments are attached on a posted
     * task so they are added after onCreate.
     */
    private void setupLayout(Bundle bundle) {
        View shopContainer = (FrameLayout) findViewById(R.id.sticker_picker_container);
        ViewGroup.LayoutParams layoutParams = shopContainer.getLayoutParams();
        // Height from ScreenSize.getBaseSize; width -1 is MATCH_PARENT.
        layoutParams.height = ScreenSize.getBaseSize();
        layoutParams.width = -1;
        shopContainer.setLayoutParams(layoutParams);
        // Each bringToFront moves a view to the top, so views raised later end up above those
        // raised earlier.
        editFlipper.bringToFront();
        findViewById(R.id.top_bar).bringToFront();
        (menuScrollView = findViewById(R.id.menu_scroll)).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the height is recorded once, on the first layout
                // pass.
                menuScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollHeight = menuScrollView.getHeight();
            }
        });
        menuScrollView.bringToFront();
        findViewById(R.id.menu_divider).bringToFront();
        findViewById(R.id.fl_color_picker_container).bringToFront();
        findViewById(textContainerId).bringToFront();
        this.textStickerHelper = new TextStickerHelper();
        this.stickerHelper = new StickerFragmentHelper();
        // A non-null bundle means the activity is being recreated, so text stickers are rebuilt
        // and the old sticker fragment removed.
        if (bundle != null) {
            TextStickerHelper textHelper = this.textStickerHelper;
            if (textHelper != null) {
                textHelper.restoreTexts(hostActivity, stickerLayer, textContainerId);
            }
            StickerFragmentHelper helper = this.stickerHelper;
            if (helper != null) {
                helper.removeStickerFragment(hostActivity, stickerLayer);
            }
        }
        bottomPanel = findViewById(R.id.bottom_panel);
        labelText = findViewById(R.id.editor_label);
        SeekBar imageAlphaBar = findViewById(R.id.image_opacity_bar);
        imageAlphaBar.setOnSeekBarChangeListener(seekBarListener);
        BitmapUtils2.configureSeekBar(this, imageAlphaBar);
        SeekBar maskAlphaBar = findViewById(R.id.mask_opacity_bar);
        maskAlphaBar.setOnSeekBarChangeListener(seekBarListener);
        BitmapUtils2.configureSeekBar(this, maskAlphaBar);
        SeekBar adjustBar = findViewById(R.id.adjust_bar);
        adjustBar.setOnSeekBarChangeListener(seekBarListener);
        BitmapUtils2.configureSeekBar(this, adjustBar);
        adjustValueText = findViewById(R.id.adjust_value);
        // Fresh parameters; setupFullFrameFragment passes them to an existing fragment.
        parameter = new Parameter();
        // Posted to the main looper so the fragments are added after onCreate returns;
        // handleIntentActions relies on this with its 50 ms delay.
        new Handler(Looper.getMainLooper()).post(() -> attachFragments());
        setupColorList();
        setupFrameList();
        updateStickerButtonVisibility();
    }

    /**
     * Installs a frame when both bitmaps are given, recycling the old ones, or clears the frame
     * otherwise. resetLayout then recomputes every matrix for the new shape.
     */
    private void applyFrame(int index, Bitmap overlay, Bitmap mask) {
        // Keeps an installed frame's index at 0 or more, since -1 means no frame.
        if (index < 0) {
            index = 0;
        }
        if (overlay != null && mask != null) {
            frameIndex = index;
            Bitmap oldOverlay = overlayBitmap;
            // The old frame bitmaps are recycled here, so no other code may still draw them.
            if (oldOverlay != null) {
                oldOverlay.recycle();
            }
            overlayBitmap = overlay;
            Bitmap oldMask = maskBitmap;
            if (oldMask != null) {
                oldMask.recycle();
            }
            maskBitmap = mask;
            ImageCanvasView view = canvasView;
            if (view != null) {
                view.resetLayout();
                canvasView.invalidate();
            }
            return;
        }
        // Missing overlay or mask means no frame, e.g. selectFrame(0).
        overlayBitmap = null;
        maskBitmap = null;
        frameIndex = -1;
        ImageCanvasView view = canvasView;
        if (view != null) {
            view.resetLayout();
            canvasView.invalidate();
        }
    }

    /**
     * Page 1 lists "None" and then the frames in assets/frames/overlay; tapping one applies it.
     */
    private void setupFrameList() {
        // Item 0 is a None button; items 1 and up show 200-size thumbnails of the overlay files.
        LinearLayout list = findViewById(R.id.frame_list);
        try {
            frameNames = getAssets().list("frames/overlay");
        } catch (IOException e) {
            // When listing fails only the None button is shown.
            frameNames = new String[0];
        }
        // Runs to length inclusive because item 0 is added in front of the frames.
        for (int i = 0; i <= frameNames.length; i++) {
            int index = i;
            View item;
            if (i == 0) {
                item = new Button(this);
                ((Button) item).setText("None");
            } else {
                item = new ImageView(this);
                ((ImageView) item).setImageBitmap(
                        StorageUtils.loadAssetBitmap(this, "frames/overlay/" + frameNames[i - 1], 200));
            }
            // index is a per-iteration copy, so each click handler keeps its own value.
            item.setOnClickListener(view -> selectFrame(index));
            // Each item is 64 dp wide, e.g. 128 px at density 2, and fills the list's height.
            list.addView(item, new LinearLayout.LayoutParams((int) (64 * getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Index 0 is no frame; index i is the i-th frame: its file in assets/frames/overlay is drawn
     * over the photo, the same name in assets/frames/mask shows the photo only where it is opaque.
     */
    void selectFrame(int index) {
        // 0, negatives and indices past the last frame all clear the frame; e.g. with 3 frames, 4
        // clears it.
        if (index <= 0 || index > frameNames.length) {
            applyFrame(0, null, null);
            return;
        }
        applyFrame(index, StorageUtils.loadAssetBitmap(this, "frames/overlay/" + frameNames[index - 1], -1),
                StorageUtils.loadAssetBitmap(this, "frames/mask/" + frameNames[index - 1], -1));
    }

    /**
     * Finds the sticker sub-panels and eraser controls. The bars start at 25 and 75 until
     * restoreEraserSettings loads the saved values, which default to 50.
     */
    private void setupStickerPanels() {
        overlayContainer = findViewById(R.id.sticker_edit_overlay);
        editLayer = findViewById(R.id.sticker_edit_layer);
        stickerMenuPanel = findViewById(R.id.sticker_menu_panel);
        eraserPanel = findViewById(R.id.sticker_eraser_panel);
        opacityPanel = findViewById(R.id.sticker_opacity_panel);
        cropPanel = findViewById(R.id.sticker_quad_panel);
        blurPanel = findViewById(R.id.sticker_blur_panel);
        colorPanel = findViewById(R.id.sticker_color_panel);
        eraserSizeText = findViewById(R.id.eraser_size_value);
        eraserHardnessText = findViewById(R.id.eraser_hardness_value);
        eraserSizeBar = findViewById(R.id.eraser_size_bar);
        eraserHardnessBar = findViewById(R.id.eraser_hardness_bar);
        eraserSizeBar.setProgress(25);
        eraserHardnessBar.setProgress(75);
        alphaSeekBar = findViewById(R.id.sticker_opacity_bar);
        blurStickerBar = findViewById(R.id.sticker_blur_bar);
        (brushSizePreview = findViewById(R.id.brush_size_preview)).setShow(false);
        eraserBackButton = findViewById(R.id.eraser_back);
        eraseModeLayout = findViewById(R.id.eraser_row_erase);
        restoreModeLayout = findViewById(R.id.eraser_row_restore);
        autoModeLayout = findViewById(R.id.eraser_row_pan);
        autoModeButton = findViewById(R.id.eraser_mode_pan);
        (eraseModeButton = findViewById(R.id.eraser_mode_erase)).setSelected(true);
        restoreModeButton = findViewById(R.id.eraser_mode_restore);
        // Listeners are attached after the bars get their first values, so the setProgress calls
        // above do not reach them.
        setupEraserSeekBars();
        setupEraserModeButtons();
        BitmapUtils2.configureSeekBar(this, alphaSeekBar);
    }

    /**
     * Raises the full-frame container above the other views.
     */
    private void bringFullFrameToFront() {
        findViewById(R.id.full_frame_container).bringToFront();
    }

    /**
     * Releases the context held by BitmapUtils2 and finishes.
     */
    private void exitEditor() {
        BitmapUtils2.releaseContext(this);
        finish();
    }

    /**
     * Shows an interstitial, then leaves; exitEditor runs after it.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        AdHelper.showInterstitialThen(this, () -> exitEditor());
    }

    /**
     * Resets the mode buttons to erase and loads the saved size and hardness. Size maps 0 to 100
     * onto 0 to a fifth of the sticker width, e.g. width 400 gives a maximum of 80 and size 50
     * gives 40 px.
     */
    private void restoreEraserSettings() {
        eraseModeButton.setSelected(true);
        autoModeButton.setSelected(false);
        restoreModeButton.setSelected(false);
        int size = AppPrefs.getInt(this, "sizeEraserSticker", 50);
        int hardness = AppPrefs.getInt(this, "hardnessEraser", 50);
        // setProgress can fire the bar listeners as well, which repeat the eraser calls and store
        // the values again.
        eraserSizeBar.setProgress(size);
        eraserHardnessBar.setProgress(hardness);
        eraserView.setSizeEraser((int) mapProgress(size, 0.0F, currentSticker.originalBitmap.getWidth() / 5));
        eraserView.setHardnessEraser(hardness);
    }

    /**
     * Cut-outs are stretched to the sticker layer.
     */
    private void addCutSticker(Bitmap bitmap) {
        addBitmapSticker(bitmap, true);
    }

    /**
     * Opens the effect fragment, or re-points an existing one, on the preview or base image; its
     * previews reach the canvas through previewCallback.
     */
    private void openEffect() {
        ((FrameLayout) findViewById(R.id.effect_container)).bringToFront();
        EffectFragment fragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("effect_fragment");
        effectFragment = fragment;
        if (fragment == null) {
            (effectFragment = EffectFragment.newInstance()).setResultListener(effectCallback);
            // Previews go straight to filteredBitmap so the canvas shows them before Apply.
            effectFragment.setImageCallback(previewCallback);
            Bitmap filtered = filteredBitmap;
            if (filtered != null && !filtered.isRecycled()) {
                int mode = previewMode;
                if (mode == 0 || mode == 2) {
                    effectFragment.setSourceBitmap(filteredBitmap);
                } else {
                    effectFragment.setSourceBitmap(baseBitmap);
                }
            } else {
                effectFragment.setSourceBitmap(baseBitmap);
            }
            // The fragment gets the launch extras as its arguments.
            effectFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.effect_container, effectFragment, "effect_fragment").commitAllowingStateLoss();
            return;
        }
        fragment.setResultListener(effectCallback);
        Bitmap filtered = filteredBitmap;
        if (filtered != null && !filtered.isRecycled()) {
            int mode = previewMode;
            if (mode == 0 || mode == 2) {
                effectFragment.setSourceBitmap(filteredBitmap);
                return;
            }
        }
        effectFragment.setSourceBitmap(baseBitmap);
    }

    /**
     * Adds the sticker picker and the full-frame adjustment fragment.
     */
    private void attachFragments() {
        setupShopFragment();
        setupFullFrameFragment();
    }

    /**
     * What the texture, adjustment and effect fragments render is shown on the canvas.
     */
    EffectFragment.ImageCallback previewCallback = new EffectFragment.ImageCallback() {
        @Override
        public void onImageReady(Bitmap bitmap) {
            // Both callbacks do the same thing: store the image as the preview and redraw.
            FrameEditorActivity activity = FrameEditorActivity.this;
            activity.filteredBitmap = bitmap;
            activity.canvasView.postInvalidate();
        }

        @Override
        public void onPreviewReady(Bitmap bitmap) {
            FrameEditorActivity activity = FrameEditorActivity.this;
            activity.filteredBitmap = bitmap;
            activity.canvasView.postInvalidate();
        }
    };

    /**
     * Creates the texture fragment once; it is kept alive and given the base image and the preview
     * callback. Crop and base-image changes reuse it.
     */
    private void setupTextureFragment() {
        if (textureFragment == null) {
            (textureFragment = EffectFragment.newInstance()).setSourceBitmap(baseBitmap);
            textureFragment.setKeepAlive(true);
            textureFragment.setActivity(this);
            textureFragment.setImageCallback(previewCallback);
        }
    }

    /**
     * Selects the pan row and passes mode 4 to the eraser, the value this file pairs with that
     * row; erase uses 2 and restore 3.
     */
    private void onAutoModeClick(View view) {
        eraseModeButton.setSelected(false);
        autoModeButton.setSelected(true);
        restoreModeButton.setSelected(false);
        EraserView eraser = eraserView;
        if (eraser != null) {
            eraser.setMode(4);
        }
    }

    /**
     * The eraser back button acts like the system back key, which closes the eraser.
     */
    private void onEraserBackClick(View view) {
        onBackPressed();
    }

    /**
     * Opens the motion fragment, or re-points an existing one, on the preview or base image;
     * results arrive through motionCallback.
     */
    private void openMotionFragment() {
        ((FrameLayout) findViewById(R.id.effect_container)).bringToFront();
        MotionFragment fragment = (MotionFragment) getSupportFragmentManager().findFragmentByTag("motion_fragment");
        motionFragment = fragment;
        if (fragment == null) {
            (motionFragment = MotionFragment.newInstance()).setListener(motionCallback);
            Bitmap filtered = filteredBitmap;
            if (filtered != null && !filtered.isRecycled()) {
                int mode = previewMode;
                if (mode == 0 || mode == 2) {
                    motionFragment.setBitmap(filteredBitmap);
                } else {
                    motionFragment.setBitmap(baseBitmap);
                }
            } else {
                motionFragment.setBitmap(baseBitmap);
            }
            motionFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.effect_container, motionFragment, "motion_fragment").commitAllowingStateLoss();
            return;
        }
        fragment.setListener(motionCallback);
        Bitmap filtered = filteredBitmap;
        if (filtered != null && !filtered.isRecycled()) {
            int mode = previewMode;
            if (mode == 0 || mode == 2) {
                motionFragment.setBitmap(filteredBitmap);
                return;
            }
        }
        motionFragment.setBitmap(baseBitmap);
    }

    /**
     * Mode 2 is the value this file pairs with the erase row.
     */
    private void onEraseModeClick(View view) {
        EraserView eraser = eraserView;
        if (eraser != null) {
            eraser.setMode(2);
        }
        eraseModeButton.setSelected(true);
        restoreModeButton.setSelected(false);
        autoModeButton.setSelected(false);
    }

    /**
     * Type 3 reaches the final branch of onItemChanged, which uses the bitmap as given.
     * fitSticker stretches the new sticker to its parent. With cut assets present, every sticker
     * is then left unselected.
     */
    private void addBitmapSticker(Bitmap bitmap, boolean fitSticker) {
        // Wraps the bitmap as a type-3 item; position 0 is passed to onItemChanged as is.
        StickerItem item = new StickerItem();
        item.setBitmap(bitmap);
        item.setType(3);
        onItemChanged(item, 0);
        if (fitSticker) {
            // fitToParent acts on newSticker as set by onItemChanged.
            newSticker.fitToParent();
            onStickerAdded();
        }
        if (hasCutAssets) {
            deselectStickers();
        }
    }

    /**
     * Mode 3 is the value this file pairs with the restore row.
     */
    private void onRestoreModeClick(View view) {
        EraserView eraser = eraserView;
        if (eraser != null) {
            eraser.setMode(3);
        }
        eraseModeButton.setSelected(false);
        autoModeButton.setSelected(false);
        restoreModeButton.setSelected(true);
    }

    /**
     * Opens the sticker pack named in the launch extras.
     */
    private void openShopPackage() {
        openStickerPackage(intentExtras.getString("package"));
    }

    private void setFlipperAnimations(Animation inAnimation, Animation outAnimation) {
        editFlipper.setInAnimation(inAnimation);
        editFlipper.setOutAnimation(outAnimation);
    }

    /**
     * Shows the frame list and marks the frame button active.
     */
    private void openFramePanel() {
        showToolPage(1);
        activeMenuId = R.id.menu_frame;
    }

    /**
     * Scrolls the menu by the width of the second child, or the first in right-to-left layouts, to
     * hint that more tools lie off screen.
     */
    private void scrollMenuHint(LinearLayout layout) {
        menuScrollView.scrollTo(layout.getChildAt(!isRtl ? 1 : 0).getMeasuredWidth(), 0);
    }

    /**
     * Scrolls back to the start after the hint.
     */
    private void scrollMenuStart() {
        menuScrollView.fullScroll(View.FOCUS_LEFT);
    }

    /**
     * Removes every bitmap sticker, ends sticker mode without flattening, and closes any tool
     * page. Text stickers stay.
     */
    private void cancelStickerEdit() {
        removeStickers();
        finishStickerMode(false);
        hasChanges = false;
        // Child 10 is the empty page, so the flipper is switched only when a tool page is showing.
        if (editFlipper.getDisplayedChild() != 10) {
            showToolPage(10);
            activeMenuId = -1;
        }
        if (stickerMenuPanel.isShown()) {
            StickerView sticker = currentSticker;
            if (sticker != null) {
                sticker.setViewSelected(false);
            }
        }
    }

    /**
     * Starts the save-and-share screen with the Uri as a string under KEY_CHOOSE; a null Uri does
     * nothing.
     */
    private void openSaveScreen(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(context, SaveAndShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_CHOOSE", uri.toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Logs a completed feature, and a first completion once per install, keyed by a flag in the
     * preferences named after the app. Every Throwable is swallowed so logging cannot break
     * onDestroy.
     */
    private void logAnalytics() {
        try {
            AppAnalytics logger = AppAnalytics.getInstance();
            logger.logFeatureCompleted(this, "FrameEditorActivity", "editor");
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
            if (!sharedPreferences.getBoolean("analytics_first_core_action_logged", false)) {
                logger.logFirstFeatureCompleted(this, "FrameEditorActivity", "editor");
                sharedPreferences.edit().putBoolean("analytics_first_core_action_logged", true).apply();
            }
        } catch (Throwable e) {}
    }

    /**
     * Raises the sticker layer, hooks text stickers as they are added, and raises the text layer
     * above it.
     */
    private void setupStickerLayer() {
        (stickerLayer = findViewById(R.id.fragment_container_sticker)).bringToFront();
        stickerLayer.setOnHierarchyChangeListener(new StickerHierarchyListener());
        (textLayer = findViewById(R.id.text_layer)).bringToFront();
    }

    /**
     * Wires the eraser back button and the three mode rows.
     */
    private void setupEraserModeButtons() {
        eraserBackButton.setOnClickListener(view -> onEraserBackClick(view));
        eraseModeLayout.setOnClickListener(view -> onEraseModeClick(view));
        restoreModeLayout.setOnClickListener(view -> onRestoreModeClick(view));
        autoModeLayout.setOnClickListener(view -> onAutoModeClick(view));
    }

    /**
     * In the normal flow, hides the menu and switches the save button to an apply icon and the
     * title to "Sticker".
     */
    private void enterStickerMode() {
        if (applyStickersEnabled) {
            hideMenu();
            ((ImageButton) findViewById(R.id.save_button)).setImageDrawable(getResources().getDrawable(R.drawable.ic_editor_apply));
            ((TextViewProxima) findViewById(R.id.editor_title)).setText("Sticker");
            onStickerModeEntered();
        }
    }

    /**
     * Size maps progress to pixels against the current sticker's width and is stored under
     * sizeEraserSticker; hardness passes through and is stored under hardnessEraser. A preview
     * circle shows while either bar is dragged.
     */
    private void setupEraserSeekBars() {
        eraserSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (eraserView != null) {
                    eraserView.setSizeEraser((int) mapProgress(progress, 0.0F,
                            currentSticker.originalBitmap.getWidth() / 5));
                    // The label shows raw progress, not the mapped pixel size.
                    eraserSizeText.setText("" + progress);
                    brushSizePreview.setSize(progress);
                    AppPrefs.putInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (eraserView != null) {
                    brushSizePreview.setShow(true);
                    brushSizePreview.setHardness(eraserView.getHardness());
                    brushSizePreview.setSize(eraserView.getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Hides the brush preview once the drag ends.
                brushSizePreview.setShow(false);
            }
        });
        eraserHardnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (eraserView != null) {
                    eraserView.setHardnessEraser(progress);
                    eraserHardnessText.setText("" + progress);
                    brushSizePreview.setHardness(progress);
                    AppPrefs.putInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (eraserView != null) {
                    brushSizePreview.setShow(true);
                    brushSizePreview.setHardness(eraserView.getHardness());
                    brushSizePreview.setSize(eraserView.getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                brushSizePreview.setShow(false);
            }
        });
        // Opacity and blur bars for stickers share seekBarListener.
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blurStickerBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Restores the save icon and editor title in the normal flow.
     */
    private void exitStickerMode() {
        if (applyStickersEnabled) {
            ((ImageButton) findViewById(R.id.save_button))
                    .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_editor_save));
            ((TextViewProxima) findViewById(R.id.editor_title)).setText(editorTitle);
            onStickerModeExited();
        }
    }

    /**
     * Closes tool pages and opens the blur fragment in plain blur mode on the preview or base
     * image.
     */
    private void openBlur() {
        showToolPage(10);
        Bitmap filtered = filteredBitmap;
        if (filtered != null && !filtered.isRecycled()) {
            int mode = previewMode;
            if (mode == 0 || mode == 2) {
                openBlurFragment("blur", filteredBitmap, null);
            } else {
                openBlurFragment("blur", baseBitmap, null);
            }
        } else {
            openBlurFragment("blur", baseBitmap, null);
        }
        activeMenuId = -1;
    }

    /**
     * Finishes with a toast when no base image loaded; onCreate checks baseBitmap next and returns
     * early.
     */
    private void checkBitmapLoaded() {
        if (baseBitmap == null) {
            Toast toast = Toast.makeText(context, getString(R.string.image_load_failed), Toast.LENGTH_LONG);
            // Halves the toast's default offsets so it sits at the centre.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
    }

    /**
     * Opens the blur fragment in colour splash mode on the preview or base image.
     */
    private void openColorSplash() {
        Bitmap filtered = filteredBitmap;
        if (filtered != null && !filtered.isRecycled()) {
            int mode = previewMode;
            if (mode == 0 || mode == 2) {
                openBlurFragment("colorSplash", filteredBitmap, null);
                return;
            }
        }
        openBlurFragment("colorSplash", baseBitmap, null);
    }

    /**
     * Applies launch options in a fixed order: a shop sticker pack, the frame list for -3, then at
     * most one of the open requests, chosen by the if-else order below; the hide flags, margins
     * and menu scroll hint come after.
     */
    private void handleIntentActions() {
        if (this.intentExtras.getBoolean("shop", false)) {
            String typeItem = this.intentExtras.getString("typeItem");
            // Comes down to typeItem being "sticker".
            if (!typeItem.equals("background") && typeItem.equals("sticker")) {
                openStickerShop = true;
                // Delayed 50 ms so the picker fragment added by the posted attachFragments exists
                // first.
                new Handler().postDelayed(() -> openShopPackage(), 50L);
            }
        }
        // The -3 flow opens the frame list 100 ms after start.
        if (fromFrame == -3) {
            new Handler().postDelayed(() -> openFramePanel(), 100L);
        }
        if (openStickerPanelOnStart) {
            openStickerPanel();
        }
        boolean motionRequested = this.intentExtras.getBoolean("openMotion", false);
        boolean pipRequested = this.intentExtras.getBoolean("openPIP", false);
        boolean glitchRequested = this.intentExtras.getBoolean("openGlitch", false);
        boolean splashRequested = this.intentExtras.getBoolean("openSplash", false);
        boolean brushRequested = this.intentExtras.getBoolean("openBrush", false);
        boolean cropRequested = this.intentExtras.getBoolean("openCrop", false);
        boolean blurRequested = this.intentExtras.getBoolean("openBlur", false);
        String selectedSticker = this.intentExtras.getString("selectedSticker", null);
        // Missing selectedFrameRes gives 0, which clears the frame; values past the frame count
        // clear it too.
        selectFrame(this.intentExtras.getInt("selectedFrameRes", 0));
        // Only the first true flag acts, in this order: motion, PIP, glitch, splash, brush, crop,
        // blur, overlay, then a preselected sticker or the frame type.
        if (motionRequested) {
            openMotion();
        } else if (pipRequested) {
            findViewById(R.id.tool_pip).setVisibility(View.VISIBLE);
        } else if (glitchRequested) {
            findViewById(R.id.tool_glitch).setVisibility(View.VISIBLE);
            openGlitch();
        } else if (splashRequested) {
            findViewById(R.id.tool_splash).setVisibility(View.VISIBLE);
            openColorSplash();
        } else if (brushRequested) {
            findViewById(R.id.tool_brush).setVisibility(View.VISIBLE);
        } else if (cropRequested) {
            // Crop opens and the sticker panel is opened with it, which saves the image matrix.
            openCrop();
            openStickerPanel();
        } else if (blurRequested) {
            openBlur();
        } else if (this.intentExtras.getBoolean("openOverlay", false)) {
            openFramePanel();
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
            // "_default_overlay" leaves the sticker panel closed.
            if (!selectedSticker.equals("_default_overlay")) {
                openStickerPanel();
            }
        } else {
            // Frame type 2 opens the edit page, -2 shows the empty page, and -1 or any other value
            // changes nothing.
            int frameType = this.intentExtras.getInt("selectedFrameType", -1);
            if (frameType != 0) {
                if (frameType == 2) {
                    openFirstTool();
                } else if (frameType == -2) {
                    showToolPage(10);
                }
            }
        }
        // Hide flags run after the open requests, so a tool opened above can lose its button.
        boolean hideEffect = this.intentExtras.getBoolean("hideEffect", false);
        boolean hideBlur = this.intentExtras.getBoolean("hideBlur", false);
        boolean hideGlitch = this.intentExtras.getBoolean("hideGlitch", false);
        if (hideEffect) {
            findViewById(R.id.tool_effect).setVisibility(View.GONE);
        }
        if (hideBlur) {
            findViewById(R.id.menu_blur).setVisibility(View.GONE);
        }
        if (hideGlitch) {
            findViewById(R.id.tool_glitch).setVisibility(View.GONE);
        }
        if (applyStickersEnabled) {
            setPanelMargins(0, 0, 0, 0);
        }
        // When AppPrefs allows it, the menu scrolls right at 500 ms and back at 1500 ms.
        if (AppPrefs.canOpenEditor(this)) {
            LinearLayout layout = (LinearLayout) findViewById(2131362610);
            menuScrollView.postDelayed(() -> scrollMenuHint(layout), 500L);
            menuScrollView.postDelayed(() -> scrollMenuStart(), 1500L);
        }
    }

    /**
     * True when assets/cut has at least one entry; false when listing throws.
     */
    private boolean checkCutAssets() {
        try {
            return getAssets().list("cut").length > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the sticker button when bundled or default stickers exist, or when a downloaded folder
     * under /s/ passes isAllowedPath and holds more than one file; otherwise hides it.
     */
    private void updateStickerButtonVisibility() {
        try {
            String[] stickers = getAssets().list("stickers");
            String[] defaultStickers = getAssets().list("stickerDefault");
            File[] files = BitmapUtils2.getFilesSubDir(this, "/s/", "").listFiles();
            if (stickers != null && stickers.length > 0) {
                findViewById(R.id.menu_sticker).setVisibility(View.VISIBLE);
            } else if (defaultStickers != null && defaultStickers.length > 0) {
                findViewById(R.id.menu_sticker).setVisibility(View.VISIBLE);
            } else {
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        // A folder needs more than one file to count.
                        if (files[i].isDirectory() && BitmapUtils2.isAllowedPath(files[i].getName())
                                && files[i].listFiles().length > 1) {
                            findViewById(R.id.menu_sticker).setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    findViewById(R.id.menu_sticker).setVisibility(View.GONE);
                    return;
                }
                findViewById(R.id.menu_sticker).setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the screen size, creates the loading dialog, and reserves or hides the banner area.
     */
    private void setupScreen() {
        applyStickersEnabled = true;
        (loadingDialog = new LoadingDialog(this)).setCancelable(false);
        // 140 dp in pixels, e.g. 420 px at density 3.
        bottomBarHeight = getResources().getDisplayMetrics().density * 140.0F;
        WindowManager windowManager = getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        rootContainer = findViewById(R.id.canvas_container);
        // Without ads the banner container collapses to height 0 and adHeight stays 0.
        if (AdHelper.shouldShowAds(this)) {
            adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            adHeight = 0.0F;
            findViewById(2131362219).getLayoutParams().height = 0;
        }
        // An ad-free user gets the container set to 8, which is View.GONE.
        if (AdFreeChecker.isAdFree(context)) {
            ((FrameLayout) findViewById(2131362219)).setVisibility(8);
        } else if (AdHelper.shouldShowAds(this)) {
            AdHelper.showBanner(this, (FrameLayout) findViewById(2131362219), 1);
        }
        // The title from resources replaces the "Editor" default and is restored by
        // exitStickerMode.
        editorTitle = getString(R.string.editor_title);
        ((TextViewProxima) findViewById(R.id.editor_title)).setText(editorTitle);
    }

    /**
     * Refreshes the picker and selects the pack's tab when the name is non-empty, then selects the
     * pack and opens the sticker page.
     */
    private void openStickerPackage(String packageName) {
        if (this.stickerShopFragment != null && !BitmapUtils2.isNullOrEmpty(packageName)) {
            this.stickerShopFragment.refresh();
            int index = this.stickerShopFragment.indexOf(packageName);
            this.stickerShopFragment.selectTab(index);
        }
        StickerPickerFragment fragment = this.stickerShopFragment;
        if (fragment != null) {
            fragment.selectPackage(packageName);
        }
        showToolPage(3);
        activeMenuId = R.id.menu_sticker;
        ScreenAnalyticsHelper.logScreen(this, "Frame-Sticker");
    }

    /**
     * Brings the menu back; when applying, flattens the stickers into the image off the main
     * thread.
     */
    private void finishStickerMode(boolean applyStickers) {
        showMenu();
        if (applyStickers) {
            new ApplyStickersTask().execute();
        }
        exitStickerMode();
    }

    /**
     * Button order matches the icon arrays, so index i uses normalIcons[i] and selectedIcons[i].
     */
    private void initEditButtons() {
        (editButtons = new Button[10])[0] = findViewById(R.id.menu_edit);
        editButtons[1] = findViewById(R.id.menu_frame);
        editButtons[2] = findViewById(R.id.menu_tool);
        editButtons[3] = findViewById(R.id.menu_sticker);
        editButtons[4] = findViewById(R.id.menu_extra_4);
        editButtons[5] = findViewById(R.id.menu_blur);
        editButtons[6] = findViewById(R.id.menu_extra_6);
        editButtons[7] = findViewById(R.id.menu_extra_7);
        editButtons[8] = findViewById(R.id.menu_extra_8);
        editButtons[9] = findViewById(R.id.menu_extra_9);
    }

    /**
     * Returns from the blur panel to the sticker menu.
     */
    private void hideBlurPanel() {
        blurMode = false;
        stickerMenuPanel.setVisibility(View.VISIBLE);
        blurPanel.setVisibility(View.GONE);
    }

    /**
     * Collects bitmap stickers first, then removes them, so removals do not shift the indices
     * being walked.
     */
    private void removeStickers() {
        int childCount = stickerLayer.getChildCount();
        List<View> stickers = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof StickerView) {
                stickers.add(child);
            }
        }
        for (int i = 0; i < stickers.size(); i++) {
            View view = stickers.get(i);
            stickerLayer.removeView(view);
        }
    }

    /**
     * Returns from the colour panel to the sticker menu.
     */
    private void hideColorPanel() {
        colorMode = false;
        stickerMenuPanel.setVisibility(View.VISIBLE);
        colorPanel.setVisibility(View.GONE);
    }

    /**
     * Forwards to onFrameRefresh only when no frame is applied.
     */
    private void refreshFrame() {
        if (frameIndex == -1) {
            onFrameRefresh(baseBitmap);
        }
    }

    /**
     * Closes the eraser; with apply the erased bitmap replaces the sticker's and its effects are
     * reset to zero. Returns at once when no eraser is open, which lets myClickHandler call it on
     * every tap.
     */
    private void closeEraser(boolean apply) {
        EraserView eraser = eraserView;
        if (eraser == null) {
            return;
        }
        if (apply) {
            currentSticker.setBitmapSticker(eraser.getSourceBitmap());
            currentSticker.resetEffects(0.0F, 0.0F, 0, 0, 0);
        }
        eraserView.release();
        showStickerControls();
        // The eraser's opacity is copied back before the view is released from the layout.
        currentSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        editLayer.removeView(eraserView);
        eraserView = null;
        eraserPanel.setVisibility(View.GONE);
        stickerMenuPanel.setVisibility(View.VISIBLE);
    }

    private void onFrameRefresh(Bitmap bitmap) {}

    /**
     * Closes the quad crop; with apply the cropped bitmap becomes the sticker source and its
     * effects are reset.
     */
    private void closeQuadCrop(boolean apply) {
        QuadCropView cropView = this.quadCropView;
        if (cropView == null) {
            return;
        }
        if (apply) {
            currentSticker.setStickerSource(cropView.getSourceBitmap());
            currentSticker.resetEffects(0.0F, 0.0F, 0, 0, 0);
        }
        // Undoes the transparency set by showQuadCropPanel.
        currentSticker.setBitmapAlpha(255);
        editLayer.removeView(this.quadCropView);
        this.quadCropView = null;
        cropPanel.setVisibility(View.GONE);
        stickerMenuPanel.setVisibility(View.VISIBLE);
        quadCropMode = false;
    }

    /**
     * Places a sticker at the default starting scale.
     */
    private void placeSticker(StickerView sticker) {
        placeSticker(sticker, initialStickerScale);
    }

    /**
     * Returns from the opacity panel to the sticker menu.
     */
    private void hideOpacityPanel() {
        opacityMode = false;
        stickerMenuPanel.setVisibility(View.VISIBLE);
        opacityPanel.setVisibility(View.GONE);
    }

    /**
     * Fits the sticker bitmap to the display with MatrixUtils.createFitMatrix, then scales it
     * around its mapped centre, e.g. a 400 x 200 bitmap scales around where its point (200, 100)
     * lands.
     */
    private void placeSticker(StickerView sticker, float scale) {
        Matrix matrix = MatrixUtils.createFitMatrix(sticker.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        float[] center = {sticker.getSavedStickerBitmap().getWidth() / 2.0F,
                sticker.getSavedStickerBitmap().getHeight() / 2.0F};
        matrix.mapPoints(center);
        matrix.postScale(scale, scale, center[0], center[1]);
        sticker.setMatix(matrix);
    }

    /**
     * Opens the blur panel with its bar set from the sticker's current blur through
     * toOpacityPercent.
     */
    private void showBlurPanel() {
        blurMode = true;
        stickerMenuPanel.setVisibility(View.GONE);
        blurPanel.setVisibility(View.VISIBLE);
        blurStickerBar.setProgress(BitmapUtils2.toOpacityPercent(currentSticker.getBlurSticker()));
    }

    /**
     * Shows an interstitial, then opens the save screen for the Uri.
     */
    void saveNormal(Uri uri) {
        Log.d("FrameEditor", "saveNormal: ");
        AdHelper.showInterstitialThen(this, () -> openSaveScreen(uri));
    }

    /**
     * Returns imageMatrix post-concatenated with offsetMatrix, which is reset just before; the
     * result lives in the shared renderMatrix.
     */
    Matrix getCombinedMatrix() {
        renderMatrix.reset();
        offsetMatrix.reset();
        renderMatrix.set(imageMatrix);
        renderMatrix.postConcat(offsetMatrix);
        return renderMatrix;
    }

    /**
     * Shows flipper page 0 to 10 and highlights its button. Pages 0, 8 and 9 use the forward pair;
     * page 1 uses backward only when coming from 0; pages 2 to 7 use forward from page 10 and
     * backward otherwise; page 10 clears the highlight and uses backward.
     */
    void showToolPage(int page) {
        ViewAnimator flipper = this.editFlipper;
        if (flipper != null) {
            int displayedChild = flipper.getDisplayedChild();
            // Each branch returns early when its page is already shown, after still refreshing the
            // highlight.
            if (page == 0) {
                highlightToolButton(0);
                if (displayedChild == 0) {
                    return;
                }
                setFlipperAnimations(forwardInAnim, forwardOutAnim);
                this.editFlipper.setDisplayedChild(0);
            } else if (page == 1) {
                highlightToolButton(1);
                if (displayedChild == 1) {
                    return;
                }
                if (displayedChild == 0) {
                    setFlipperAnimations(backwardInAnim, backwardOutAnim);
                } else {
                    setFlipperAnimations(forwardInAnim, forwardOutAnim);
                }
                this.editFlipper.setDisplayedChild(1);
            } else if (page == 2) {
                highlightToolButton(2);
                if (displayedChild == 2) {
                    return;
                }
                if (displayedChild == 10) {
                    setFlipperAnimations(forwardInAnim, forwardOutAnim);
                } else {
                    setFlipperAnimations(backwardInAnim, backwardOutAnim);
                }
                this.editFlipper.setDisplayedChild(2);
            } else if (page == 3) {
                highlightToolButton(3);
                if (displayedChild == 3) {
                    return;
                }
                if (displayedChild == 10) {
                    setFlipperAnimations(forwardInAnim, forwardOutAnim);
                } else {
                    setFlipperAnimations(backwardInAnim, backwardOutAnim);
                }
                this.editFlipper.setDisplayedChild(3);
            } else if (page == 4) {
                highlightToolButton(4);
                if (displayedChild == 4) {
                    return;
                }
                if (displayedChild == 10) {
                    setFlipperAnimations(forwardInAnim, forwardOutAnim);
                } else {
                    setFlipperAnimations(backwardInAnim, backwardOutAnim);
                }
                this.editFlipper.setDisplayedChild(4);
            } else if (page == 5) {
                highlightToolButton(5);
                if (displayedChild == 5) {
                    return;
                }
                if (displayedChild == 10) {
                    setFlipperAnimations(forwardInAnim, forwardOutAnim);
                } else {
                    setFlipperAnimations(backwardInAnim, backwardOutAnim);
                }
                this.editFlipper.setDisplayedChild(5);
            } else if (page == 6) {
                highlightToolButton(6);
                if (displayedChild == 6) {
                    return;
                }
                if (displayedChild == 10) {
                    setFlipperAnimations(forwardInAnim, forwardOutAnim);
                } else {
                    setFlipperAnimations(backwardInAnim, backwardOutAnim);
                }
                this.editFlipper.setDisplayedChild(6);
            } else if (page == 7) {
                highlightToolButton(7);
                if (displayedChild == 7) {
                    return;
                }
                if (displayedChild == 10) {
                    setFlipperAnimations(forwardInAnim, forwardOutAnim);
                } else {
                    setFlipperAnimations(backwardInAnim, backwardOutAnim);
                }
                this.editFlipper.setDisplayedChild(7);
            } else if (page == 8) {
                highlightToolButton(8);
                if (displayedChild == 8) {
                    return;
                }
                setFlipperAnimations(forwardInAnim, forwardOutAnim);
                this.editFlipper.setDisplayedChild(8);
            } else if (page == 9) {
                highlightToolButton(9);
                if (displayedChild == 9) {
                    return;
                }
                setFlipperAnimations(forwardInAnim, forwardOutAnim);
                this.editFlipper.setDisplayedChild(9);
            } else if (page == 10) {
                highlightToolButton(-1);
                if (displayedChild != 10) {
                    setFlipperAnimations(backwardInAnim, backwardOutAnim);
                    this.editFlipper.setDisplayedChild(10);
                }
            }
        }
    }

    /**
     * Shows or hides the adjustment fragment only when its state differs, then raises its
     * container.
     */
    void setFullFrameVisible(boolean visible) {
        if (visible && fullFrameFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(fullFrameFragment).commitAllowingStateLoss();
        }
        if (!visible && fullFrameFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(fullFrameFragment).commitAllowingStateLoss();
        }
        findViewById(R.id.full_frame_container).bringToFront();
    }

    /**
     * The "eraser_sticker" type gets its own listener, which writes the result into the sticker
     * it was given.
     * When the fragment already exists, type, bitmap and mask are ignored and it gets the
     * preview-mode bitmap.
     */
    public void openBlurFragment(String type, Bitmap bitmap, Bitmap mask) {
        ((FrameLayout) findViewById(R.id.blur_container)).bringToFront();
        // Reuses a blur fragment found by tag; see the rules above for what it gets in that case.
        BlurFragment fragment = (BlurFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        blurFragment = fragment;
        if (fragment == null) {
            (blurFragment = BlurFragment.newInstance(type)).setListener(blurListener);
            // The sticker eraser blur works on currentSticker and needs the canvas frame offsets
            // to line the sticker up with the image.
            if (type.equalsIgnoreCase("eraser_sticker")) {
                blurFragment.setSticker(currentSticker);
                blurFragment.setOffset(canvasView.getOffsetX(), canvasView.getOffsetY());
                blurFragment.setListener(new BlurFragment.BlurListener() {
                    @Override
                    public void onApply(Bitmap result) {
                        eraserMode = false;
                        currentSticker.setBitmapSticker(result);
                        blurFragment.setBitmap(null);
                        FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
                    }

                    @Override
                    public void onCancel(boolean cancelled) {
                        blurFragment.setBitmap(null);
                        FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
                    }
                });
            }
            // Mask is optional; every caller here passes null.
            if (mask != null) {
                blurFragment.setMaskBitmap(mask);
            }
            blurFragment.setBitmap(bitmap);
            getSupportFragmentManager().beginTransaction().add(R.id.blur_container, blurFragment, "blur_fragment").commitAllowingStateLoss();
            return;
        }
        // Existing fragment: the shared blur listener replaces any sticker-specific one.
        fragment.setListener(blurListener);
        Bitmap filtered = filteredBitmap;
        if (filtered != null && !filtered.isRecycled()) {
            int mode = previewMode;
            if (mode == 0 || mode == 2) {
                blurFragment.setBitmap(filteredBitmap);
                return;
            }
        }
        blurFragment.setBitmap(baseBitmap);
    }

    /**
     * Opens the crop fragment, or re-points an existing one, on the preview or base image;
     * cropCallback applies the rectangle to baseBitmap.
     */
    void openCrop() {
        ((FrameLayout) findViewById(R.id.crop_container)).bringToFront();
        CropFragment fragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        cropFragment = fragment;
        if (fragment == null) {
            (cropFragment = new CropFragment()).setCallback(cropCallback);
            Bitmap filtered = filteredBitmap;
            if (filtered != null && !filtered.isRecycled()) {
                int mode = previewMode;
                if (mode == 0 || mode == 2) {
                    cropFragment.setBitmap(filteredBitmap);
                } else {
                    cropFragment.setBitmap(baseBitmap);
                }
            } else {
                cropFragment.setBitmap(baseBitmap);
            }
            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.crop_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
            return;
        }
        fragment.setCallback(cropCallback);
        Bitmap filtered = filteredBitmap;
        if (filtered != null && !filtered.isRecycled()) {
            int mode = previewMode;
            if (mode == 0 || mode == 2) {
                cropFragment.setBitmap(filteredBitmap);
                return;
            }
        }
        cropFragment.setBitmap(baseBitmap);
    }

    /**
     * Sets up the adjustment fragment once: reuse or add it, hide it, and wire previews and
     * results. onApply keeps the image and a copy of the parameters; onCancel restores what
     * openAdjustment recorded.
     */
    void setupFullFrameFragment() {
        if (fullFrameFragment == null) {
            EffectFragment fragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            fullFrameFragment = fragment;
            // A new fragment gets the base image; a restored one is given the current image and
            // parameters.
            if (fragment == null) {
                (fullFrameFragment = EffectFragment.newInstance()).setArguments(getIntent().getExtras());
                fullFrameFragment.setSourceBitmap(baseBitmap);
                try {
                    getSupportFragmentManager().beginTransaction().add(R.id.full_frame_container, fullFrameFragment, "FULL_FRAGMENT").commitAllowingStateLoss();
                } catch (Exception e) {}
            } else {
                fragment.updateBitmap(baseBitmap, parameter);
            }
            // the fragment starts hidden until an adjustment is opened
            try {
                getSupportFragmentManager().beginTransaction().hide(fullFrameFragment).commitAllowingStateLoss();
            } catch (Exception e) {}
            // Adjustment previews reach the canvas through the shared preview callback.
            fullFrameFragment.setImageCallback(previewCallback);
            fullFrameFragment.setListener(new EffectFragment.Listener() {
                @Override
                public void onFilterSelected(int index) {
                    selectedFilterIndex = index;
                }

                @Override
                public void onApply(Bitmap bitmap, Parameter newParameter) {
                    // The result becomes the preview image; the parameters are copied into the
                    // activity by setParameter.
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.filteredBitmap = bitmap;
                    activity.canvasView.setParameter(newParameter);
                    FrameEditorActivity.this.canvasView.postInvalidate();
                    FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().hide(fullFrameFragment).commitAllowingStateLoss();
                }

                @Override
                public void onCancel() {
                    // Restores the image and filter recorded by openAdjustment, then hides the
                    // fragment.
                    filteredBitmap = bitmapBeforeAdjustment;
                    selectedFilterIndex = filterBeforeAdjustment;
                    FrameEditorActivity.this.setFullFrameVisible(false);
                    FrameEditorActivity.this.canvasView.postInvalidate();
                }
            });
            runOnUiThread(() -> bringFullFrameToFront());
        }
    }

    /**
     * Builds a StickerView for a picked item. Type 0 loads from assets, type 2 from a file path,
     * and any other type uses the bitmap it carries. Sticker mode is entered even when loading
     * fails.
     */
    @Override
    public void onItemChanged(StickerItem item, int position) {
        // The resize and close control bitmaps are decoded once and shared by all stickers,
        // duplicates included.
        if (stickerBorderBitmap == null) {
            stickerBorderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_resize_sticker);
        }
        if (stickerCloseBitmap == null) {
            stickerCloseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_remove_sticker);
        }
        if (item.getType() == 0) {
            Bitmap bitmap = StorageUtils.loadAssetBitmap(this, item.pathAssets, -1);
            if (bitmap != null) {
                (newSticker = new StickerView(this, bitmap, null, stickerBorderBitmap, stickerCloseBitmap, item.resId, null))
                        .setTextAndStickerSelectedListner(StickerFragmentHelper.createListener(stickerLayer));
                newSticker.setStickerViewEditModeListener(stickerListener);
                selectSticker(newSticker);
                stickerLayer.addView(newSticker);
                // Placed after adding, unlike the last branch, which places first.
                placeSticker(newSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_load_failed), Toast.LENGTH_LONG).show();
            }
        } else if (item.getType() == 2) {
            Bitmap bitmap = StorageUtils.loadFileBitmap(item.path, -1);
            if (bitmap != null) {
                (newSticker = new StickerView(this, bitmap, null, stickerBorderBitmap, stickerCloseBitmap, item.resId, item.path))
                        .setTextAndStickerSelectedListner(StickerFragmentHelper.createListener(stickerLayer));
                newSticker.setStickerViewEditModeListener(stickerListener);
                // stickerMode -1 or -2 adds the sticker without selecting it.
                int mode = stickerMode;
                if (mode != -1 && mode != -2) {
                    selectSticker(newSticker);
                }
                stickerLayer.addView(newSticker);
                placeSticker(newSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_load_failed), Toast.LENGTH_LONG).show();
            }
        } else {
            // Bitmap-carrying items, such as cut-outs from addBitmapSticker.
            Bitmap bitmap = item.getBitmap();
            if (bitmap != null) {
                (newSticker = new StickerView(this, bitmap, null, stickerBorderBitmap, stickerCloseBitmap, item.resId, null))
                        .setTextAndStickerSelectedListner(StickerFragmentHelper.createListener(stickerLayer));
                newSticker.setStickerViewEditModeListener(stickerListener);
                // In the -3 flow the cut-out is added unselected.
                if (fromFrame != -3) {
                    selectSticker(newSticker);
                }
                placeSticker(newSticker);
                stickerLayer.addView(newSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_load_failed), Toast.LENGTH_LONG).show();
            }
        }
        // Marks pending changes even when the sticker failed to load.
        hasChanges = true;
        enterStickerMode();
    }

    /**
     * Reuses a picker already known or found by its tag; otherwise creates one with the launch
     * extras and adds it.
     */
    void setupShopFragment() {
        if (stickerShopFragment == null
                && (stickerShopFragment = (StickerPickerFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab")) == null) {
            stickerShopFragment = StickerPickerFragment.newInstance(getIntent().getExtras(), false);
            getSupportFragmentManager().beginTransaction().add(R.id.sticker_picker_container, stickerShopFragment, "ShopFragmentTab").commitAllowingStateLoss();
        }
    }

    /**
     * Recolours a sticker: fills a same-size bitmap with the colour, uses it as the second input
     * of a colour blend filter over the source, then blurs the result with radius 50.
     */
    public Bitmap createColorBitmap(Bitmap bitmap, int color) {
        // GPUImage is shared, so each call replaces its image and filter.
        gpuImage.setImage(bitmap);
        colorFilterBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(colorFilterBitmap);
        GPUImageTwoInputFilter filter = new GPUImageColorBlendFilter();
        filter.setBitmap(colorFilterBitmap);
        gpuImage.setFilter(filter);
        canvas.drawColor(color);
        Bitmap filtered = gpuImage.getBitmapWithFilterApplied();
        return BlurUtils.blurBitmap(filtered, 50);
    }

    /**
     * Asks before leaving; confirming goes through onExitConfirmed.
     */
    public void showExitDialog() {
        DialogHelper.showAlertDialog(this, null, getString(R.string.exit_question), getString(R.string.exit_ok), true, true,
                (dialog, which) -> onExitConfirmed(dialog, which));
    }

    /**
     * Deselects every bitmap sticker, then selects the given one, so only one is ever selected.
     */
    void selectSticker(StickerView sticker) {
        ViewGroup layer = this.stickerLayer;
        if (layer != null && layer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerLayer.getChildCount(); i++) {
                View child = this.stickerLayer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
        sticker.setViewSelected(true);
    }

    /**
     * Shared click handler for the menu, tool and top-bar buttons. Every tap first closes an open
     * eraser without applying it and deselects the current sticker; tapping the active menu button
     * again closes its page.
     */
    public void myClickHandler(View view) {
        closeEraser(false);
        StickerView sticker = currentSticker;
        if (sticker != null) {
            sticker.setViewSelected(false);
        }
        int id = view.getId();
        if (activeMenuId == id) {
            showToolPage(10);
            activeMenuId = -1;
        } else if (id == R.id.menu_edit) {
            openFirstTool();
        } else {
            if (id == R.id.menu_extra_8) {
                showToolPage(8);
                activeMenuId = id;
            } else if (id == R.id.menu_sticker) {
                // Remembers the frame; in the normal flow the frame is removed while stickers are
                // placed.
                savedFrameIndex = frameIndex;
                if (applyStickersEnabled) {
                    applyFrame(0, null, null);
                }
                showToolPage(3);
                activeMenuId = id;
                ScreenAnalyticsHelper.logScreen(this, "Frame-Sticker");
                // Saves imageMatrix so save or back can restore it after sticker editing.
                canvasView.saveMatrix();
            } else if (id == R.id.tool_text) {
                showToolPage(10);
                TextStickerHelper textHelper = this.textStickerHelper;
                if (textHelper != null) {
                    textHelper.addText(hostActivity, stickerLayer, textContainerId);
                }
                activeMenuId = -1;
                ScreenAnalyticsHelper.logScreen(this, "Frame-Text");
            } else if (id == R.id.tool_adjust) {
                showToolPage(10);
                openAdjustment();
                activeMenuId = -1;
                ScreenAnalyticsHelper.logScreen(this, "Frame-Adjustment");
            } else if (id == R.id.menu_frame) {
                showToolPage(1);
                activeMenuId = id;
                ScreenAnalyticsHelper.logScreen(this, "Frame-FrameBtn");
            } else if (id == R.id.save_button) {
                // Cut-asset flows never flatten, so save goes straight to saving.
                if (!applyStickersEnabled) {
                    hasChanges = false;
                }
                // With pending stickers the photo matrix is restored, text stickers are set aside
                // and the bitmap stickers are flattened into the image.
                if (hasChanges) {
                    canvasView.restoreMatrix();
                    hasChanges = false;
                    detachTextStickers();
                    finishStickerMode(true);
                } else {
                    save(saveNormalAction);
                }
            } else if (id == R.id.back_button) {
                if (!applyStickersEnabled) {
                    hasChanges = false;
                }
                // With pending stickers, back drops them; otherwise it asks before leaving.
                if (hasChanges) {
                    canvasView.restoreMatrix();
                    cancelStickerEdit();
                } else {
                    showExitDialog();
                }
            } else if (id == R.id.menu_tool) {
                showToolPage(2);
                activeMenuId = id;
                ScreenAnalyticsHelper.logScreen(this, "Frame-Tool");
            } else if (id == R.id.tool_rotate_left) {
                // Types passed to setScaleMatrix: 3 rotates left, 2 rotates right, 5 flips
                // vertically and 4 horizontally.
                canvasView.setScaleMatrix(3);
            } else if (id == R.id.tool_rotate_right) {
                canvasView.setScaleMatrix(2);
            } else if (id == R.id.tool_mirror_v) {
                canvasView.setScaleMatrix(5);
            } else if (id == R.id.tool_mirror_h) {
                canvasView.setScaleMatrix(4);
            } else if (id == R.id.tool_crop) {
                showToolPage(10);
                openCrop();
                activeMenuId = -1;
                ScreenAnalyticsHelper.logScreen(this, "Frame-Crop");
            } else if (id == R.id.menu_blur) {
                openBlur();
            } else if (id != R.id.tool_brush) {
                if (id == R.id.menu_extra_4) {
                    showToolPage(4);
                    activeMenuId = id;
                } else if (id == R.id.sticker_shop) {
                    openShop(2311);
                } else if (id == R.id.sticker_add_photo) {
                    showToolPage(10);
                    activeMenuId = -1;
                    // Request code 9 starts the pick-then-cut flow in onActivityResult.
                    pickImage(9);
                } else if (id == R.id.sticker_none) {
                    showToolPage(10);
                    activeMenuId = -1;
                } else if (id == R.id.tool_motion) {
                    openMotion();
                } else if (id == R.id.menu_extra_6) {
                    showToolPage(6);
                    activeMenuId = id;
                } else if (id != R.id.tool_pip) {
                    if (id == R.id.tool_glitch) {
                        openGlitch();
                    } else if (id == R.id.tool_splash) {
                        openColorSplash();
                    } else if (id == R.id.tool_effect) {
                        openEffect();
                    } else {
                        // Any other id goes to the adjustment fragment's own handler while it is
                        // visible.
                        Fragment fragment = this.fullFrameFragment;
                        if (fragment != null && fragment.isVisible()) {
                            this.fullFrameFragment.myClickHandler(view);
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-applies each child's saved image matrix and then its canvas matrix combined with
     * renderMatrix. Callers pass getCombinedMatrix(), which is renderMatrix itself, so the
     * argument only gates the null check.
     */
    void updateTextMatrices(Matrix matrix) {
        if (matrix != null) {
            ViewGroup layer = this.stickerLayer;
            if (layer != null && layer.getChildCount() > 0) {
                int childCount = this.stickerLayer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // Every child of stickerLayer is cast to TextDecorView here.
                    TextDecorView child = (TextDecorView) this.stickerLayer.getChildAt(i);
                    BaseData data = child.getData();
                    MyMatrix imageSaveMatrix = data.getImageSaveMatrix();
                    if (imageSaveMatrix != null) {
                        child.setMatrix(imageSaveMatrix);
                        // Copies the child's canvas matrix before combining it, so the stored one
                        // is left as it was.
                        MyMatrix canvasMatrix = new MyMatrix(data.getCanvasMatrix());
                        canvasMatrix.postConcat(renderMatrix);
                        child.setMatrix(canvasMatrix);
                        child.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Records the current preview and filter so Cancel can return to them, then opens the
     * adjustment fragment on the base image.
     */
    public void openAdjustment() {
        bitmapBeforeAdjustment = filteredBitmap;
        filterBeforeAdjustment = selectedFilterIndex;
        fullFrameFragment.updateBitmap(baseBitmap, parameter);
        setFullFrameVisible(true);
    }

    /**
     * Handles four requests: 2311 from the shop, 9 from the image picker, 10 from the cut screen,
     * 1 forwarded to imagePicker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2311 && resultCode == RESULT_OK) {
            if (intent != null) {
                String packageName = intent.getStringExtra("is_use_sticker");
                // After a download the picker is refreshed and the new pack's tab selected;
                // otherwise a named pack is selected.
                if (intent.getBooleanExtra("is_download_completed", false)) {
                    StickerPickerFragment fragment = this.stickerShopFragment;
                    if (fragment != null) {
                        fragment.refresh();
                        int index = fragment.indexOf(packageName);
                        this.stickerShopFragment.selectTab(index);
                    }
                } else if (packageName != null && !packageName.equals("")) {
                    StickerPickerFragment fragment = this.stickerShopFragment;
                    if (fragment != null) {
                        fragment.selectPackage(packageName);
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // Orientation is read from the picked image before it is handed to the cut screen.
            int orientation = getOrientation(intent.getData());
            ImagePickerHelper picker = new ImagePickerHelper(this);
            picker.setListener(new ImagePickerHelper.ImagePickerListener() {
                @Override
                public void onImageReady() {
                    Intent cutIntent = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
                    cutIntent.putExtra("path", picker.imagePath);
                    cutIntent.putExtra("orientationImage", orientation);
                    // from -2 is passed to the cut screen, whose result returns as request 10.
                    cutIntent.putExtra("from", -2);
                    FrameEditorActivity.this.startActivityForResult(cutIntent, 10);
                }

                @Override
                public void onLoadFinished() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onLoadStarted() {
                    loadingDialog.show();
                }
            });
            picker.handleResult(intent, 9);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                // The cut screen leaves its result in the temp file; it is added as a sticker
                // stretched to the layer.
                addBitmapSticker(decodeTempFile(), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            ImagePickerHelper picker = imagePicker;
            if (picker != null) {
                picker.handleResult(intent, 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In cut-asset flows back first closes an open sub-panel, checked in the order quad crop,
        // eraser, colour, opacity, blur, and returns.
        if (!applyStickersEnabled) {
            hasChanges = false;
            if (quadCropMode) {
                if (quadCropView != null) {
                    closeQuadCrop(false);
                }
                return;
            }
            if (eraserMode) {
                eraserMode = false;
                if (eraserView != null) {
                    closeEraser(false);
                }
                return;
            }
            if (colorMode) {
                colorMode = false;
                hideColorPanel();
                return;
            }
            if (opacityMode) {
                opacityMode = false;
                hideOpacityPanel();
                return;
            }
            if (blurMode) {
                blurMode = false;
                hideBlurPanel();
                return;
            }
        }
        // With pending stickers the photo matrix is restored and the innermost sub-panel closes,
        // or the sticker edit is cancelled.
        if (hasChanges) {
            canvasView.restoreMatrix();
            if (eraserMode) {
                eraserMode = false;
                closeEraser(false);
            } else if (quadCropMode) {
                closeQuadCrop(false);
            } else if (colorMode) {
                colorMode = false;
                hideColorPanel();
            } else if (opacityMode) {
                opacityMode = false;
                hideOpacityPanel();
            } else if (blurMode) {
                blurMode = false;
                hideBlurPanel();
            } else {
                cancelStickerEdit();
            }
        } else {
            if (this.stickerHelper == null) {
                this.stickerHelper = new StickerFragmentHelper();
            }
            if (this.textStickerHelper == null) {
                this.textStickerHelper = new TextStickerHelper();
            }
            // Otherwise the first visible tool gets the back press, checked in this order: crop,
            // motion, glitch, blur, text editor, effect, adjustment, then the tool page.
            Fragment crop = this.cropFragment;
            if (crop != null && crop.isVisible()) {
                this.cropFragment.onBack();
            } else {
                Fragment motion = motionFragment;
                if (motion != null && motion.isVisible()) {
                    motionFragment.onBack();
                } else {
                    Fragment glitch = glitchFragment;
                    if (glitch != null && glitch.isVisible()) {
                        glitchFragment.onBack();
                    } else {
                        Fragment blur = blurFragment;
                        if (blur != null && blur.isVisible()) {
                            blurFragment.onBack();
                        } else {
                            TextStickerHelper textHelper = this.textStickerHelper;
                            if (textHelper == null || !textHelper.closeEditor(hostActivity)) {
                                Fragment effect = effectFragment;
                                if (effect != null && effect.isVisible()) {
                                    effectFragment.onBack();
                                } else {
                                    Fragment fullFrame = this.fullFrameFragment;
                                    if (fullFrame != null && fullFrame.isVisible()) {
                                        // The adjustment fragment hides only when not in its own
                                        // editing state; otherwise it leaves that state.
                                        if (!this.fullFrameFragment.isEditing()) {
                                            setFullFrameVisible(false);
                                        } else {
                                            Fragment fullFrameAgain = this.fullFrameFragment;
                                            if (fullFrameAgain != null && fullFrameAgain.isVisible()) {
                                                this.fullFrameFragment.exitEditing();
                                            }
                                        }
                                    } else if (editFlipper.getDisplayedChild() != 10) {
                                        // An open tool page closes before the exit dialog can
                                        // appear.
                                        showToolPage(10);
                                        activeMenuId = -1;
                                    } else {
                                        if (this.textStickerHelper != null && this.textStickerHelper.handleBack(hostActivity)) {
                                            return;
                                        }
                                        StickerFragmentHelper helper = this.stickerHelper;
                                        if (helper != null && helper.tryDismissFragment()) {
                                            return;
                                        }
                                        if (this.textStickerHelper != null) {
                                            FrameLayout layer = this.stickerLayer;
                                            // Clearing a text sticker selection takes the back
                                            // press and hides the sticker menu.
                                            if (layer != null && TextStickerHelper.clearSelection(layer)) {
                                                if (stickerMenuPanel.getVisibility() == View.VISIBLE) {
                                                    stickerMenuPanel.setVisibility(View.GONE);
                                                }
                                                return;
                                            }
                                        }
                                        // Nothing else is open, so ask before leaving.
                                        showExitDialog();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_frame_editor);
        setupScreen();
        setupStickerPanels();
        readIntentExtras();
        setupEffectSeekBars();
        // The steps above only find views and read extras; the steps below need the loaded image.
        loadSourceImage();
        // checkBitmapLoaded has already called finish, so setup stops here.
        if (baseBitmap == null) {
            return;
        }
        setupCanvas();
        setupTextureFragment();
        setupStickerLayer();
        // setupLayout runs after setupStickerLayer because restoring text stickers needs the
        // layer.
        setupLayout(bundle);
        handleIntentActions();
    }

    @Override
    public void onDestroy() {
        // Logs once, only when the activity is really finishing rather than being recreated.
        if (isFinishing() && !analyticsLogged) {
            analyticsLogged = true;
            logAnalytics();
        }
        // Recycles the bitmaps this activity owns and clears the fields so the canvas skips them
        // if it draws again.
        Bitmap mask = maskBitmap;
        if (mask != null) {
            mask.recycle();
        }
        maskBitmap = null;
        Bitmap overlay = overlayBitmap;
        if (overlay != null) {
            overlay.recycle();
        }
        overlayBitmap = null;
        Bitmap base = baseBitmap;
        if (base != null) {
            base.recycle();
        }
        baseBitmap = null;
        Bitmap colorBitmap = colorFilterBitmap;
        if (colorBitmap != null) {
            colorBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Shared click handler for the sticker sub-panel buttons; each case assumes its panel, and so
     * currentSticker or the eraser or crop view, is present.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.quad_apply:
                closeQuadCrop(true);
                break;
            case R.id.blur_close:
                hideBlurPanel();
                break;
            case R.id.eraser_undo:
                eraserView.undo();
                break;
            case R.id.eraser_apply:
                closeEraser(true);
                break;
            case R.id.eraser_redo:
                eraserView.redo();
                break;
            case R.id.focal_close:
                stickerMenuPanel.setVisibility(View.VISIBLE);
                focalZoomPanel.setVisibility(View.GONE);
                break;
            case R.id.sticker_color:
                showColorPanel();
                break;
            case R.id.color_close:
                hideColorPanel();
                break;
            case R.id.color_reset:
                {
                    // Reset draws the sticker's original bitmap again, dropping any colour.
                    StickerView sticker = currentSticker;
                    sticker.setColorBitmap(sticker.originalBitmap);
                    break;
                }
            case R.id.motion_close:
                stickerMenuPanel.setVisibility(View.VISIBLE);
                motionBlurPanel.setVisibility(View.GONE);
                break;
            case R.id.sticker_blur:
                showBlurPanel();
                break;
            case R.id.sticker_eraser:
                showEraserPanel();
                break;
            case R.id.sticker_focal:
                stickerMenuPanel.setVisibility(View.GONE);
                focalZoomPanel.setVisibility(View.VISIBLE);
                // The focal panel opens with the sticker's stored zoom values.
                focalHorizontalBar.setProgress(currentSticker.getFocalZoomHorizontal());
                focalVerticalBar.setProgress(currentSticker.getFocalZoomVertical());
                break;
            case R.id.sticker_motion:
                {
                    stickerMenuPanel.setVisibility(View.GONE);
                    motionBlurPanel.setVisibility(View.VISIBLE);
                    // The stored distance becomes the progress as it is, before the maximum is
                    // set.
                    int distance = (int) (currentSticker.getMotionBlurDistance() * 1.0F);
                    motionDistanceBar.setProgress(distance);
                    // Both motion bars run from 0 to 100, and onStopTrackingTouch scales the angle
                    // by 3.6, so the stored angle is divided by 3.6 here.
                    motionDistanceBar.setMax(100);
                    int angle = (int) (currentSticker.getMotionBlurAngle() / 3.6F);
                    motionAngleBar.setProgress(angle);
                    motionAngleBar.setMax(100);
                    break;
                }
            case R.id.sticker_quad:
                showQuadCropPanel();
                break;
            case R.id.sticker_opacity:
                showOpacityPanel();
                break;
            case R.id.opacity_close:
                hideOpacityPanel();
                break;
            case R.id.quad_reset:
                // Puts the quad corners back to their starting points.
                quadCropView.resetPoints();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // Restores the fragment state first, then makes sure the helpers and layers exist before
        // text stickers are rebuilt.
        super.onRestoreInstanceState(bundle);
        if (this.textStickerHelper == null) {
            this.textStickerHelper = new TextStickerHelper();
        }
        if (stickerHelper == null) {
            stickerHelper = new StickerFragmentHelper();
        }
        // Re-finds and raises the layers when onCreate stopped before setting them.
        if (stickerLayer == null) {
            (stickerLayer = findViewById(R.id.fragment_container_sticker)).bringToFront();
        }
        if (textLayer == null) {
            (textLayer = findViewById(R.id.text_layer)).bringToFront();
        }
        TextStickerHelper textHelper = this.textStickerHelper;
        if (textHelper != null) {
            textHelper.onRestoreInstanceState(hostActivity, bundle, stickerLayer, textContainerId, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Text stickers are written to the bundle before the superclass saves the rest.
        TextStickerHelper textHelper = this.textStickerHelper;
        if (textHelper != null) {
            textHelper.onSaveInstanceState(bundle, stickerLayer, null);
        }
        super.onSaveInstanceState(bundle);
    }

    public void pickImage(int requestCode) {
        // Asks for any image through a chooser; without a picker app a short toast is shown.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.no_picker_app), Toast.LENGTH_SHORT).show();
        }
    }

    public void openShop(int requestCode) {
        // The request code also travels as an extra so the shop knows which flow started it.
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", requestCode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Linear map of 0 to 100 onto min to max, e.g. 25 with min 0 and max 80 gives 20.
     */
    public float mapProgress(int progress, float min, float max) {
        return (max - min) * progress / 100.0F + min;
    }

    public void save(int action) {
        // Saving runs in SaveTask; the screen name is logged at once for normal and save-and-quit
        // saves.
        new SaveTask().execute(action);
        if (action == saveNormalAction) {
            ScreenAnalyticsHelper.logScreen(this, "Frame-SaveNormal");
        } else if (action == saveQuitAction) {
            ScreenAnalyticsHelper.logScreen(this, "Frame-SaveQuit");
        }
    }

    /**
     * Draws the photo, frame mask and overlay, handles pan, pinch and rotate gestures on
     * imageMatrix, and renders the composition for saving. It reads and writes the activity's
     * bitmaps and matrices directly, so the activity's fields and this view must stay in step.
     */
    public class ImageCanvasView extends View {
        /**
         * Height available to the image: the screen minus the top bar, ad and menu, set in
         * resetLayout.
         */
        private float fitHeight;
        private float baseScale;
        private float baseOffsetY;
        private float baseOffsetX;
        float lastTouchX;
        float lastTouchY;
        /**
         * Screen position of the top-left corner of the fitted frame or image; saving translates
         * by minus these.
         */
        float frameOffsetX;
        float frameOffsetY;
        /**
         * Screen size minus the bottom bar height, set by updateAvailableSize.
         */
        float availableHeight;
        float availableWidth;
        /**
         * Screen pixels per overlay pixel, or per image pixel when there is no frame.
         */
        float frameScale;
        /**
         * Upper bound handed to BitmapUtils2.computeMaxSize when sizing the saved output.
         */
        int maxSaveSize = 1280;
        /**
         * Image bounds on screen, kept by updateRects.
         */
        RectF imageRect = new RectF();
        RectF sourceRect = new RectF();
        private int activePointerId = -1;
        RectF maskRect = new RectF();
        float minScale = 0.05F;
        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * SRC_IN paint: the photo keeps only the pixels where the mask already drew.
         */
        Paint maskedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] maskCenter = new float[2];
        RectF layerRect = new RectF();
        /**
         * Set on ACTION_DOWN; a drag that starts outside the mask rectangle does not move the
         * photo.
         */
        boolean touchOutsideMask = true;
        float[] matrixValues = new float[9];
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] centerPoint = new float[2];
        PointF center = new PointF();
        Path verticalGuideTransformed = new Path();
        Path horizontalGuideTransformed = new Path();
        /**
         * Dashed centre lines shown while a rotation is near a right angle; cleared when fingers
         * lift.
         */
        boolean showGuides = false;
        private RectF bounds = new RectF();
        /**
         * Gesture angle at the previous rotation event; reset to 0 when a finger lifts.
         */
        float lastAngle = 0.0F;
        /**
         * Degrees within which a rotation counts as near 0, ±90 or ±180.
         */
        float snapThreshold = 4.0F;
        /**
         * Applies each rotation step, lastAngle minus angle, around the image centre and shows the
         * guides when the result is within the threshold of a right angle.
         */
        RotationGestureDetector.OnRotationGestureListener rotationListener =
                new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public void onRotation(RotationGestureDetector detector) {
                float angle = detector.getAngle();
                float current = getMatrixAngle(FrameEditorActivity.this.imageMatrix);
                // When the matrix is exactly at a right angle and the step is under 4 degrees, the
                // event is dropped, so small wobbles keep it square; e.g. current 90, lastAngle
                // 10, angle 12 gives 2 and holds.
                if (current == 0.0F || current == 90.0F || current == 180.0F || current == -180.0F || current == -90.0F) {
                    float diff = Math.abs(lastAngle - angle);
                    if (diff < snapThreshold) {
                        showGuides = true;
                        return;
                    }
                }
                // show the guides when the rotation is close to a multiple of 90 degrees
                float diff0 = Math.abs(current - lastAngle + angle);
                if (diff0 < snapThreshold) {
                    showGuides = true;
                }
                // Each check compares the angle after this step with one right angle, e.g. current
                // 88 plus a 1 degree step gives |90 - 89| = 1.
                float diff90 = Math.abs(90.0F - (current - lastAngle + angle));
                if (diff90 < snapThreshold) {
                    showGuides = true;
                }
                float diff180 = Math.abs(180.0F - (current - lastAngle + angle));
                if (diff180 < snapThreshold) {
                    showGuides = true;
                }
                float diffMinus180 = Math.abs(-180.0F - (current - lastAngle + angle));
                if (diffMinus180 < snapThreshold) {
                    showGuides = true;
                }
                float diffMinus90 = Math.abs(-90.0F - (current - lastAngle + angle));
                if (diffMinus90 < snapThreshold) {
                    showGuides = true;
                } else if (diff0 >= snapThreshold && diff90 >= snapThreshold && diff180 >= snapThreshold
                        && diffMinus180 >= snapThreshold) {
                    // Guides turn off only when no right angle is within the threshold.
                    showGuides = false;
                }
                PointF centerOfImage = getCenterOfImage();
                FrameEditorActivity.this.imageMatrix.postRotate(lastAngle - angle, centerOfImage.x, centerOfImage.y);
                // lastAngle is updated only after rotating, so the next step is relative to this
                // event.
                lastAngle = angle;
                invalidate();
            }
        };
        Paint guidePaint = new Paint();
        public int mode = 0;
        /**
         * Net quarter turns from the rotate buttons, used when resetting to turn newSticker back;
         * resetLayout sets it to 0.
         */
        private int rotationDegrees = 0;
        /**
         * Two-finger midpoint, used as the pinch pivot while stickers are edited.
         */
        private float pivotX = 0.0F;
        private float pivotY = 0.0F;
        /**
         * Copy of imageMatrix made by saveMatrix and restored by restoreMatrix.
         */
        private Matrix savedMatrix = new Matrix();
        Path verticalGuide = new Path();
        Path horizontalGuide = new Path();
        /**
         * Width available to the image, set to the screen width.
         */
        float fitWidth;
        private ScaleGestureDetector scaleDetector;
        private GestureDetector gestureDetector;
        float imageWidth;
        float imageHeight;
        private RotationGestureDetector rotationDetector;

        /**
         * Lays out the image for the current screen and builds the gesture detectors. baseBitmap
         * must be loaded, as its size is read here.
         */
        public ImageCanvasView(Context context) {
            super(context);
            maskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            fitWidth = FrameEditorActivity.this.screenWidth;
            // Available size must be known before resetLayout, which reads it.
            updateAvailableSize();
            resetLayout();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            gestureDetector = new GestureDetector(context, new GestureListener());
            imageWidth = FrameEditorActivity.this.baseBitmap.getWidth();
            imageHeight = FrameEditorActivity.this.baseBitmap.getHeight();
            rotationDetector = new RotationGestureDetector(rotationListener);
            bounds.set(0.0F, 0.0F, imageWidth, imageHeight);
            // Dash length is 1/40 of the screen width and the stroke 1/6 of that, e.g. 1080 px
            // gives 27 px dashes and a 4.5 px stroke; 5 is used when either comes out as 0 or
            // less.
            float dashLength = FrameEditorActivity.this.screenWidth / 40.0F;
            float fallbackWidth = 5.0F;
            if (dashLength <= 0.0F) {
                dashLength = 5.0F;
            }
            float strokeWidth = dashLength / 6.0F;
            float width = !(strokeWidth <= 0.0F) ? strokeWidth : fallbackWidth;
            guidePaint.setStrokeWidth(width);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0F));
            guidePaint.setStyle(Paint.Style.STROKE);
            resetGuides();
        }

        /**
         * Maps the image bounds to the screen and moves text stickers with the image.
         */
        private void updateRects() {
            imageRect.set(0.0F, 0.0F, FrameEditorActivity.this.baseBitmap.getWidth(),
                    FrameEditorActivity.this.baseBitmap.getHeight());
            FrameEditorActivity.this.imageMatrix.mapRect(imageRect);
            sourceRect.set(0.0F, 0.0F, FrameEditorActivity.this.baseBitmap.getWidth(),
                    FrameEditorActivity.this.baseBitmap.getHeight());
            // Text stickers follow every pan or pinch of the photo.
            updateTextMatrices(getCombinedMatrix());
        }

        /**
         * Draws the photo, masked and with the overlay when a frame is set, then the guides.
         * saveImage and renderBitmap use it too, with a scaled canvas.
         */
        private void drawImage(Canvas canvas) {
            FrameEditorActivity activity = FrameEditorActivity.this;
            if (activity.frameIndex != -1) {
                layerRect.set(0.0F, 0.0F, activity.screenWidth, activity.screenHeight);
                Bitmap mask = activity.maskBitmap;
                if (mask != null && !mask.isRecycled()) {
                    // The flags value 31 equals Canvas.ALL_SAVE_FLAG; the layer isolates the mask
                    // so SRC_IN only clips the photo against it.
                    int saveLayer = canvas.saveLayer(layerRect, null, 31);
                    canvas.drawBitmap(activity.maskBitmap, activity.maskMatrix, maskPaint);
                    Bitmap base = activity.baseBitmap;
                    if (base != null && !base.isRecycled()) {
                        Bitmap filtered = activity.filteredBitmap;
                        if (filtered != null && !filtered.isRecycled()) {
                            int preview = activity.previewMode;
                            if (preview == 0 || preview == 2) {
                                // Preview or base image, chosen by the same rule as the fragments
                                // use.
                                canvas.drawBitmap(activity.filteredBitmap, activity.imageMatrix, maskedPaint);
                            } else {
                                canvas.drawBitmap(activity.baseBitmap, activity.imageMatrix, maskedPaint);
                            }
                        } else {
                            canvas.drawBitmap(activity.baseBitmap, activity.imageMatrix, maskedPaint);
                        }
                    }
                    // Merging the layer back leaves only the masked photo.
                    canvas.restoreToCount(saveLayer);
                }
                Bitmap overlay = activity.overlayBitmap;
                if (overlay != null && !overlay.isRecycled()) {
                    // The overlay is drawn outside the layer, so it sits on top and is not
                    // clipped.
                    canvas.drawBitmap(activity.overlayBitmap, activity.overlayMatrix, imagePaint);
                }
            } else {
                Bitmap base = activity.baseBitmap;
                if (base != null && !base.isRecycled()) {
                    Bitmap filtered = activity.filteredBitmap;
                    if (filtered != null && !filtered.isRecycled()) {
                        int preview = activity.previewMode;
                        if (preview == 0 || preview == 2) {
                            canvas.drawBitmap(activity.filteredBitmap, activity.imageMatrix, imagePaint);
                        } else {
                            canvas.drawBitmap(activity.baseBitmap, activity.imageMatrix, imagePaint);
                        }
                    } else {
                        canvas.drawBitmap(activity.baseBitmap, activity.imageMatrix, imagePaint);
                    }
                }
            }
            // Guides are defined in image coordinates and moved with imageMatrix each time they
            // are drawn.
            if (showGuides) {
                verticalGuide.transform(FrameEditorActivity.this.imageMatrix, verticalGuideTransformed);
                horizontalGuide.transform(FrameEditorActivity.this.imageMatrix, horizontalGuideTransformed);
                canvas.drawPath(verticalGuideTransformed, guidePaint);
                canvas.drawPath(horizontalGuideTransformed, guidePaint);
            }
        }

        /**
         * Writes the current composition (image, frame, bitmap and text stickers) to a file at the
         * size BitmapUtils2.computeMaxSize gives, and returns its Uri. It runs on SaveTask's
         * background thread.
         */
        private Uri saveImage() {
            // Target pixel size for the longer side of the output.
            int targetSize = BitmapUtils2.computeMaxSize(FrameEditorActivity.this.context, maxSaveSize);
            FrameEditorActivity activity = FrameEditorActivity.this;
            float offsetX;
            float offsetY;
            float scale;
            Bitmap bitmap;
            Canvas canvas;
            // Without a frame the fit is recomputed as resetLayout does it for the image.
            if (activity.frameIndex == -1) {
                float width = activity.baseBitmap.getWidth();
                float height = activity.baseBitmap.getHeight();
                float fitScale;
                // Fit to width, centred horizontally in the available width; otherwise fit to
                // height and centre on the screen width.
                if (fitsWidth(activity.baseBitmap)) {
                    fitScale = fitWidth / activity.baseBitmap.getWidth();
                    offsetX = (int) ((activity.screenWidth - availableWidth) / 2.0F);
                } else {
                    fitScale = fitHeight / activity.baseBitmap.getHeight();
                    offsetX = activity.screenWidth / 2.0F - activity.baseBitmap.getWidth() * fitScale / 2.0F;
                }
                // Vertical centre of the screen plus the ad height, less half the fitted image.
                offsetY = (activity.screenHeight + activity.adHeight) / 2.0F
                        - activity.baseBitmap.getHeight() * fitScale / 2.0F;
                int scaledWidth = (int) (width * fitScale);
                int scaledHeight = (int) (height * fitScale);
                // Scales the fitted size so its longer side equals targetSize, e.g. 1080 x 720 on
                // screen with targetSize 2000 gives scale about 1.85 and output 2000 x 1333.
                scale = (float) targetSize / Math.max(scaledHeight, scaledWidth);
                int outputWidth = (int) (scaledWidth * scale);
                int outputHeight = (int) (scaledHeight * scale);
                // A zero result falls back to the on-screen size so createBitmap gets positive
                // sizes.
                bitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : scaledWidth,
                        outputHeight > 0 ? outputHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                Matrix matrix = new Matrix();
                matrix.reset();
                // Translating by minus the offset and then scaling maps the fitted image's
                // top-left corner on screen to output pixel (0, 0).
                matrix.postTranslate(-offsetX, -offsetY);
                matrix.postScale(scale, scale);
                canvas.setMatrix(matrix);
            } else {
                // With a frame, the output covers the overlay at its on-screen position.
                offsetX = frameOffsetX;
                offsetY = frameOffsetY;
                float width = activity.overlayBitmap.getWidth();
                float height = activity.overlayBitmap.getHeight();
                float fitScale;
                if (fitsWidth(activity.overlayBitmap)) {
                    // Width-fitted overlays use the smaller of the width and height fits; others
                    // reuse frameScale from resetLayout.
                    fitScale = Math.min(availableWidth / width, availableHeight / height);
                } else {
                    fitScale = frameScale;
                }
                int scaledWidth = (int) (width * fitScale);
                int scaledHeight = (int) (height * fitScale);
                scale = (float) targetSize / Math.max(scaledHeight, scaledWidth);
                int outputWidth = (int) (scaledWidth * scale);
                int outputHeight = (int) (scaledHeight * scale);
                bitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : scaledWidth,
                        outputHeight > 0 ? outputHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-offsetX, -offsetY);
                matrix.postScale(scale, scale);
                canvas.setMatrix(matrix);
            }
            // The photo is drawn first, then each sticker in child order with its own matrix.
            drawImage(canvas);
            canvas.save();
            for (int i = 0; i < FrameEditorActivity.this.stickerLayer.getChildCount(); i++) {
                Matrix matrix = new Matrix();
                View child = FrameEditorActivity.this.stickerLayer.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView sticker = (StickerView) child;
                    StickerData stickerData = sticker.getStickerData();
                    // Each sticker's canvas matrix gets the same translate and scale, so it lands
                    // where it was on screen.
                    matrix.set(stickerData.getCanvasMatrix());
                    matrix.postTranslate(-offsetX, -offsetY);
                    matrix.postScale(scale, scale);
                    canvas.setMatrix(matrix);
                    Bitmap savedStickerBitmap = sticker.getSavedStickerBitmap();
                    if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                        canvas.drawBitmap(savedStickerBitmap, stickerData.xPos, stickerData.yPos, sticker.stickerPaint);
                    }
                } else if (child instanceof TextStickerView) {
                    TextData textData = ((TextStickerView) child).getTextData();
                    // In snap mode the text keeps the identity matrix and gets only the output
                    // translate and scale.
                    if (!textData.getSnapMode()) {
                        matrix.set(textData.getCanvasMatrix());
                    }
                    matrix.postTranslate(-offsetX, -offsetY);
                    matrix.postScale(scale, scale);
                    canvas.setMatrix(matrix);
                    TextStickerHelper.drawText(canvas, textData, FrameEditorActivity.this.screenWidth);
                }
            }
            canvas.restore();
            // The file name is the current time in milliseconds.
            String baseName = String.valueOf(System.currentTimeMillis());
            String fileName;
            // JPEG is written only when both paints are fully opaque; otherwise the file is PNG.
            if (FrameEditorActivity.this.canvasView.imagePaint.getAlpha() >= 255
                    && FrameEditorActivity.this.canvasView.maskPaint.getAlpha() >= 255) {
                fileName = baseName + ".jpg";
            } else {
                // The field stays true after this save, so later saves of this activity also keep
                // alpha.
                FrameEditorActivity.this.saveAsPng = true;
                fileName = baseName + ".png";
            }
            Uri uri = BitmapUtils2.saveImage(FrameEditorActivity.this, bitmap, fileName,
                    "/" + FrameEditorActivity.this.getString(R.string.save_folder),
                    FrameEditorActivity.this.saveAsPng);
            // The output bitmap belongs to this method and is recycled once saveImage has
            // returned the Uri.
            bitmap.recycle();
            return uri;
        }

        /**
         * Centre lines that reach a fifth past each edge, e.g. a 1000 x 500 image gives a vertical
         * line at x = 500 from -100 to 600.
         */
        private void resetGuides() {
            verticalGuide.reset();
            horizontalGuide.reset();
            verticalGuide.moveTo(imageWidth / 2.0F, -imageHeight / 5.0F);
            verticalGuide.lineTo(imageWidth / 2.0F, imageHeight * 6.0F / 5.0F);
            horizontalGuide.moveTo(-imageWidth / 5.0F, imageHeight / 2.0F);
            horizontalGuide.lineTo(imageWidth * 6.0F / 5.0F, imageHeight / 2.0F);
        }

        /**
         * Angle read from the matrix's first row through atan2, converted from radians to degrees
         * and rounded to a whole degree; the identity gives 0.
         */
        float getMatrixAngle(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232);
        }

        /**
         * Maps the image centre through imageMatrix; the returned PointF is shared and is
         * overwritten on the next call.
         */
        PointF getCenterOfImage() {
            if (this.center == null) {
                this.center = new PointF();
            }
            if (this.centerPoint == null) {
                this.centerPoint = new float[2];
            }
            float halfHeight = imageHeight / 2.0F;
            float[] points = this.centerPoint;
            points[0] = imageWidth / 2.0F;
            points[1] = halfHeight;
            FrameEditorActivity.this.imageMatrix.mapPoints(points);
            PointF result = this.center;
            float[] mapped = this.centerPoint;
            result.set(mapped[0], mapped[1]);
            return this.center;
        }

        /**
         * Maps the mask centre through maskMatrix into a shared array; it needs maskBitmap, so
         * only framed gestures use it.
         */
        float[] getCenterOfMask() {
            maskCenter[0] = FrameEditorActivity.this.maskBitmap.getWidth() / 2.0F;
            maskCenter[1] = FrameEditorActivity.this.maskBitmap.getHeight() / 2.0F;
            FrameEditorActivity.this.maskMatrix.mapPoints(maskCenter);
            return maskCenter;
        }

        public float getOffsetX() {
            return frameOffsetX;
        }

        public float getOffsetY() {
            return frameOffsetY;
        }

        /**
         * True when scaling the bitmap to fitWidth keeps it within fitHeight, e.g. fitWidth 1080,
         * fitHeight 1500: 2000 x 1000 gives 540 and fits, 1000 x 3000 gives 3240 and does not.
         */
        public boolean fitsWidth(Bitmap bitmap) {
            float scale = fitWidth / bitmap.getWidth();
            return fitHeight >= bitmap.getHeight() * scale;
        }

        /**
         * Restores imageMatrix from saveMatrix and refreshes the bounds and text stickers.
         */
        public void restoreMatrix() {
            FrameEditorActivity.this.imageMatrix.set(savedMatrix);
            updateRects();
            invalidate();
        }

        /**
         * Bakes a rotation or mirror into a new bitmap with filtering; replaceBaseBitmap then
         * swaps this view for a new canvas.
         */
        void transformBaseBitmap(Matrix matrix) {
            Bitmap source = FrameEditorActivity.this.baseBitmap;
            Bitmap transformed = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    FrameEditorActivity.this.baseBitmap.getHeight(), matrix, true);
            replaceBaseBitmap(transformed);
        }

        /**
         * Renders the image, frame and bitmap stickers at the saved output size, the same way
         * saveImage does. It draws only StickerView children and returns the bitmap instead of
         * writing a file. When fromFrame is -6 the canvas is padded and the result goes through
         * BitmapTrimmer.trimTransparentEdges.
         */
        public Bitmap renderBitmap() {
            // Same geometry as saveImage; only the -6 padding and the sticker loop differ.
            int targetSize = BitmapUtils2.computeMaxSize(FrameEditorActivity.this.context, maxSaveSize);
            FrameEditorActivity activity = FrameEditorActivity.this;
            float offsetX;
            float offsetY;
            float scale;
            Bitmap bitmap;
            Canvas canvas;
            if (activity.frameIndex == -1) {
                float width = activity.baseBitmap.getWidth();
                float height = activity.baseBitmap.getHeight();
                float fitScale;
                if (fitsWidth(activity.baseBitmap)) {
                    fitScale = fitWidth / activity.baseBitmap.getWidth();
                    offsetX = (int) ((activity.screenWidth - availableWidth) / 2.0F);
                } else {
                    fitScale = fitHeight / activity.baseBitmap.getHeight();
                    offsetX = activity.screenWidth / 2.0F - activity.baseBitmap.getWidth() * fitScale / 2.0F;
                }
                offsetY = (activity.screenHeight + activity.adHeight) / 2.0F
                        - activity.baseBitmap.getHeight() * fitScale / 2.0F;
                int outputWidth = (int) (width * fitScale);
                int outputHeight = (int) (height * fitScale);
                scale = (float) targetSize / Math.max(outputHeight, outputWidth);
                int scaledWidth = (int) (outputWidth * scale);
                int scaledHeight = (int) (outputHeight * scale);
                if (scaledWidth > 0) {
                    outputWidth = scaledWidth;
                }
                if (scaledHeight > 0) {
                    outputHeight = scaledHeight;
                }
                if (activity.fromFrame == -6) {
                    // leave room around the cut-out so it can be trimmed afterwards
                    outputWidth += 1700;
                    // 1700 extra output pixels split over two sides give 850 on each side.
                    outputHeight += 1700;
                    bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                    // The padding in screen units, e.g. scale 2 gives 425.
                    float padding = 850 / scale;
                    // Shifts the offset so the image's left edge lands at output pixel 850, e.g.
                    // offsetX 100 becomes -325 and (100 + 325) × 2 = 850.
                    offsetX = -(padding - offsetX);
                    offsetY = -(padding - offsetY);
                } else {
                    bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(bitmap);
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-offsetX, -offsetY);
                matrix.postScale(scale, scale);
                canvas.setMatrix(matrix);
            } else {
                offsetX = frameOffsetX;
                offsetY = frameOffsetY;
                float width = activity.overlayBitmap.getWidth();
                float height = activity.overlayBitmap.getHeight();
                float fitScale;
                if (fitsWidth(activity.overlayBitmap)) {
                    fitScale = Math.min(availableWidth / width, availableHeight / height);
                } else {
                    fitScale = frameScale;
                }
                int outputWidth = (int) (width * fitScale);
                int outputHeight = (int) (height * fitScale);
                scale = (float) targetSize / Math.max(outputHeight, outputWidth);
                int scaledWidth = (int) (outputWidth * scale);
                int scaledHeight = (int) (outputHeight * scale);
                if (scaledWidth > 0) {
                    outputWidth = scaledWidth;
                }
                if (scaledHeight > 0) {
                    outputHeight = scaledHeight;
                }
                if (activity.fromFrame == -6) {
                    outputWidth += 1700;
                    outputHeight += 1700;
                    bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                    float padding = 850 / scale;
                    offsetX = -(padding - offsetX);
                    offsetY = -(padding - offsetY);
                } else {
                    bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(bitmap);
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-offsetX, -offsetY);
                matrix.postScale(scale, scale);
                canvas.setMatrix(matrix);
            }
            drawImage(canvas);
            canvas.save();
            for (int i = 0; i < FrameEditorActivity.this.stickerLayer.getChildCount(); i++) {
                Matrix matrix = new Matrix();
                View child = FrameEditorActivity.this.stickerLayer.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView sticker = (StickerView) child;
                    StickerData stickerData = sticker.getStickerData();
                    matrix.set(stickerData.getCanvasMatrix());
                    matrix.postTranslate(-offsetX, -offsetY);
                    matrix.postScale(scale, scale);
                    canvas.setMatrix(matrix);
                    Bitmap savedStickerBitmap = sticker.getSavedStickerBitmap();
                    if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                        canvas.drawBitmap(savedStickerBitmap, stickerData.xPos, stickerData.yPos, sticker.stickerPaint);
                    }
                }
            }
            canvas.restore();
            // In the -6 flow the padded result is trimmed to its non-transparent content.
            if (FrameEditorActivity.this.fromFrame == -6) {
                return BitmapTrimmer.trimTransparentEdges(bitmap);
            }
            return bitmap;
        }

        /**
         * Crops baseBitmap to the rectangle in image pixels and lays the image out again. Right
         * and bottom are clamped to the image size, and an empty or inverted rectangle leaves
         * everything as it was.
         */
        public void crop(int left, int top, int right, int bottom) {
            FrameEditorActivity activity = FrameEditorActivity.this;
            Bitmap source = activity.baseBitmap;
            float width = this.imageWidth;
            // E.g. a 1000 x 800 image with crop(100, 50, 1200, 700) clamps right to 1000 and gives
            // 900 x 650.
            if (right > width) {
                right = (int) width;
            }
            float bottomEdge = bottom;
            float height = this.imageHeight;
            if (bottomEdge > height) {
                bottom = (int) height;
            }
            int cropWidth = right - left;
            if (cropWidth > 0) {
                int cropHeight = bottom - top;
                if (cropHeight > 0) {
                    // The crop is both base and preview, so any earlier filter preview is dropped.
                    activity.baseBitmap = Bitmap.createBitmap(source, left, top, cropWidth, cropHeight);
                    activity.filteredBitmap = activity.baseBitmap;
                    // The texture fragment gets the new image and its filter is reapplied.
                    if (activity.textureFragment != null) {
                        activity.textureFragment.setSourceBitmap(activity.baseBitmap);
                        if (activity.parameter.selectedTextureIndex != 0
                                || activity.parameter.selectedOverlayIndex != 0) {
                            activity.textureFragment.setParameter(activity.parameter);
                        }
                        activity.textureFragment.applyFilterAt(activity.selectedFilterIndex, activity.parameter);
                    }
                    activity.canvasView.imagePaint.setAlpha(activity.opacityValue);
                    // createBitmap can return the source itself for a full-size crop, so recycling
                    // only happens when a new bitmap was made.
                    if (source != activity.baseBitmap) {
                        source.recycle();
                    }
                    this.imageHeight = activity.baseBitmap.getHeight();
                    float newWidth = this.imageWidth = activity.baseBitmap.getWidth();
                    bounds.set(0.0F, 0.0F, newWidth, this.imageHeight);
                    updateAvailableSize();
                    resetGuides();
                    // Type 0 resets the layout for the new size.
                    setScaleMatrix(0);
                }
            }
        }

        /**
         * Recomputes the fit of the frame or image to the screen and rebuilds imageMatrix,
         * overlayMatrix and maskMatrix. With a frame, the photo is cover-scaled to the mask and
         * centred in it; without one it is fitted to the screen.
         */
        public void resetLayout() {
            FrameEditorActivity activity = FrameEditorActivity.this;
            if (activity.baseBitmap != null) {
                updateAvailableSize();
                // The rotate count resets because the layout starts again from the current bitmap.
                rotationDegrees = 0;
                fitWidth = activity.screenWidth;
                Bitmap mask = activity.maskBitmap;
                float maskWidth;
                int maskHeightValue;
                // Without a mask the base image itself stands in, giving maxScale 1.
                if (mask == null) {
                    maskWidth = activity.baseBitmap.getWidth();
                    maskHeightValue = activity.baseBitmap.getHeight();
                } else {
                    maskWidth = mask.getWidth();
                    maskHeightValue = activity.maskBitmap.getHeight();
                }
                float maskHeight = maskHeightValue;
                float baseWidth = activity.baseBitmap.getWidth();
                float baseHeight = activity.baseBitmap.getHeight();
                // Cover scale: the larger ratio makes the base fill the mask on both axes.
                float maxScale = Math.max(maskWidth / baseWidth, maskHeight / baseHeight);
                // Measured menu height once known, else the menu dimension.
                float menuHeight = activity.scrollHeight == 0
                        ? getResources().getDimension(R.dimen.editor_menu_height) : activity.scrollHeight;
                // Height left for the image after the top bar, ad, the menu dimension and
                // menuHeight.
                fitHeight = activity.screenHeight - getResources().getDimension(R.dimen.editor_top_bar_height)
                        - activity.adHeight - getResources().getDimension(R.dimen.editor_menu_height)
                        - menuHeight;
                Bitmap overlay = activity.overlayBitmap;
                boolean fits;
                int width;
                int height;
                // The frame overlay decides the fit when there is one; otherwise the base image
                // does.
                if (overlay == null) {
                    fits = fitsWidth(activity.baseBitmap);
                    width = activity.baseBitmap.getWidth();
                    height = activity.baseBitmap.getHeight();
                } else {
                    fits = fitsWidth(overlay);
                    width = activity.overlayBitmap.getWidth();
                    height = activity.overlayBitmap.getHeight();
                }
                // Width fit: frameScale maps the bitmap width to fitWidth; height fit: it maps the
                // height to fitHeight and centres horizontally.
                if (fits) {
                    this.frameScale = fitWidth / width;
                    frameOffsetX = (int) ((activity.screenWidth - availableWidth) / 2.0F);
                } else {
                    float heightScale = this.frameScale = fitHeight / height;
                    frameOffsetX = activity.screenWidth / 2.0F - width * heightScale / 2.0F;
                }
                // Vertically centred on half of the screen height plus the ad height.
                frameOffsetY = (activity.screenHeight + activity.adHeight) / 2.0F - height * this.frameScale / 2.0F;
                // No frame: imageMatrix is rebuilt from scratch as a fit of baseBitmap, the same
                // result that saveImage recomputes.
                if (activity.frameIndex == -1) {
                    if (activity.imageMatrix == null) {
                        activity.imageMatrix = new Matrix();
                    }
                    activity.imageMatrix.reset();
                    if (fitsWidth(activity.baseBitmap)) {
                        baseScale = fitWidth / activity.baseBitmap.getWidth();
                        baseOffsetX = (int) ((activity.screenWidth - availableWidth) / 2.0F);
                    } else {
                        baseScale = fitHeight / activity.baseBitmap.getHeight();
                        baseOffsetX = activity.screenWidth / 2.0F - activity.baseBitmap.getWidth() * baseScale / 2.0F;
                    }
                    float centerY = (activity.screenHeight + activity.adHeight) / 2.0F;
                    float bitmapHeight = activity.baseBitmap.getHeight();
                    float scale = baseScale;
                    baseOffsetY = centerY - bitmapHeight * scale / 2.0F;
                    activity.imageMatrix.postScale(scale, scale);
                    activity.imageMatrix.postTranslate(baseOffsetX, baseOffsetY);
                } else {
                    // Frame: first cover-scale to mask pixels; frameScale and the offsets are
                    // added below.
                    if (activity.imageMatrix == null) {
                        activity.imageMatrix = new Matrix();
                    }
                    baseScale = this.frameScale;
                    activity.imageMatrix.reset();
                    activity.imageMatrix.postScale(maxScale, maxScale);
                }
                // dx and dy are half the overshoot of the cover-scaled base over the mask. A
                // 1200x800 base and a 600x600 mask give 900x600, so dx = -150 and dy = 0. They
                // are in mask pixels, so they take frameScale with the mask.
                float dx = -(baseWidth * maxScale - maskWidth) / 2.0F;
                float dy = -(maxScale * baseHeight - maskHeight) / 2.0F;
                // Overlay and mask share frameScale and the frame offsets, which come from the
                // overlay's size.
                activity.overlayMatrix = new Matrix();
                activity.overlayMatrix.reset();
                activity.overlayMatrix.postScale(this.frameScale, this.frameScale);
                activity.overlayMatrix.postTranslate(frameOffsetX, frameOffsetY);
                activity.maskMatrix = new Matrix();
                activity.maskMatrix.reset();
                activity.maskMatrix.postScale(this.frameScale, this.frameScale);
                // The photo takes frameScale after the cover scale, so it stays in mask pixels
                // scaled to the screen.
                if (activity.frameIndex != -1) {
                    activity.imageMatrix.postScale(this.frameScale, this.frameScale);
                }
                float offsetX = frameOffsetX;
                float offsetY = frameOffsetY;
                activity.maskMatrix.postTranslate(offsetX, offsetY);
                if (activity.frameIndex != -1) {
                    // The centring offsets are in mask pixels, so they take frameScale before
                    // being added to the screen offset.
                    activity.imageMatrix.postTranslate(offsetX + dx * frameScale, offsetY + dy * frameScale);
                    maskRect.set(0.0F, 0.0F, activity.maskBitmap.getWidth(), activity.maskBitmap.getHeight());
                    activity.maskMatrix.mapRect(maskRect);
                }
                // Text stickers follow the new image placement.
                activity.updateTextMatrices(activity.getCombinedMatrix());
            }
        }

        /**
         * Cover-fits a width x height source into the available area at the frame offset, centring
         * the overflow, e.g. 600 x 600 into 1080 x 1500 gives scale 2.5 and left offset plus (1080
         * - 1500) / 2 = -210.
         */
        void centerCrop(Matrix matrix, float width, float height) {
            matrix.reset();
            float max = Math.max(availableWidth / width, availableHeight / height);
            float left = frameOffsetX + (availableWidth - width * max) / 2.0F;
            float top = frameOffsetY + (availableHeight - height * max) / 2.0F;
            matrix.postScale(max, max);
            matrix.postTranslate(left, top);
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawImage(canvas);
        }

        /**
         * The scale and gesture detectors see every event. In sticker mode the view only records
         * the pinch pivot; without a frame it declines the event; with a frame a drag that starts
         * inside the mask moves the photo.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            boolean editingStickers = FrameEditorActivity.this.hasChanges;
            int pointerIndex = 0;
            // The midpoint of two fingers becomes the pivot for ScaleListener.
            if (editingStickers && FrameEditorActivity.this.applyStickersEnabled) {
                if (event.getPointerCount() == 2) {
                    pivotX = (event.getX(0) + event.getX(1)) / 2.0F;
                    pivotY = (event.getY(0) + event.getY(1)) / 2.0F;
                }
                return true;
            }
            // The rotation detector is fed only outside sticker mode.
            rotationDetector.onTouchEvent(event);
            int action = event.getAction();
            // A view that declines ACTION_DOWN is not sent the rest of that gesture.
            if (FrameEditorActivity.this.frameIndex == -1) {
                return false;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    float x = event.getX();
                    float y = event.getY();
                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = event.getPointerId(0);
                    RectF rect = maskRect;
                    // Hit test against the mask's screen rectangle, set by resetLayout.
                    if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
                        touchOutsideMask = false;
                    } else {
                        touchOutsideMask = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    showGuides = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // Drags that started outside the mask are declined.
                    if (touchOutsideMask) {
                        return false;
                    }
                    // The tracked pointer may not be at index 0 after another finger lifted.
                    int index = event.findPointerIndex(activePointerId);
                    float x = event.getX(index);
                    float y = event.getY(index);
                    // Moves the photo by the finger's movement since the last event.
                    FrameEditorActivity.this.imageMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                    updateRects();
                    lastTouchX = x;
                    lastTouchY = y;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    showGuides = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    lastAngle = 0.0F;
                    showGuides = false;
                    // Index of the finger that lifted, taken from the action bits.
                    int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(index) == activePointerId) {
                        // When the tracked finger lifts, tracking moves to the other of the first
                        // two pointers.
                        if (index == 0) {
                            pointerIndex = 1;
                        }
                        lastTouchX = event.getX(pointerIndex);
                        lastTouchY = event.getY(pointerIndex);
                        activePointerId = event.getPointerId(pointerIndex);
                    }
                    break;
                }
                default:
                    break;
            }
            // Text stickers follow each handled event.
            FrameEditorActivity.this.updateTextMatrices(FrameEditorActivity.this.getCombinedMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Copies imageMatrix so restoreMatrix can return to it.
         */
        public void saveMatrix() {
            savedMatrix.set(FrameEditorActivity.this.imageMatrix);
        }

        /**
         * Available area is the full screen width and the screen height minus the bottom bar; the
         * guides are rebuilt for it.
         */
        void updateAvailableSize() {
            FrameEditorActivity activity = FrameEditorActivity.this;
            availableWidth = activity.screenWidth;
            availableHeight = activity.screenHeight - activity.bottomBarHeight;
            resetGuides();
        }

        /**
         * Stores a copy so the fragment's later changes do not alter the activity's parameters.
         */
        void setParameter(Parameter newParameter) {
            FrameEditorActivity.this.parameter = new Parameter(newParameter);
        }

        /**
         * Installs an effect result as the new base: the preview is dropped, the texture fragment
         * gets the image, and the layout is reset for its size.
         */
        public void setBlurEraserBitmap(Bitmap bitmap) {
            FrameEditorActivity activity = FrameEditorActivity.this;
            // With no preview the canvas draws baseBitmap.
            activity.filteredBitmap = null;
            activity.baseBitmap = bitmap;
            // textureFragment must exist, which setupTextureFragment ensures in onCreate.
            activity.textureFragment.setSourceBitmap(activity.baseBitmap);
            imageHeight = activity.baseBitmap.getHeight();
            imageWidth = activity.baseBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Like setBlurEraserBitmap, but the preview is kept and the texture fragment refreshes all
         * of its output.
         */
        public void setBrushesBitmap(Bitmap bitmap) {
            FrameEditorActivity activity = FrameEditorActivity.this;
            activity.baseBitmap = bitmap;
            activity.textureFragment.setSourceBitmap(activity.baseBitmap);
            activity.textureFragment.refreshAll();
            imageHeight = activity.baseBitmap.getHeight();
            imageWidth = activity.baseBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Type 0 resets the layout, 1 cover-fits the photo to the mask, 2 and 3 rotate the base
         * image right and left by 90 degrees, 4 and 5 mirror it; text stickers follow afterwards.
         */
        public void setScaleMatrix(int type) {
            getCenterOfImage();
            Matrix matrix = new Matrix();
            FrameEditorActivity activity = FrameEditorActivity.this;
            if (type == 0) {
                // Turns newSticker back by the net button rotation before resetLayout clears the
                // count.
                if (activity.newSticker != null) {
                    activity.newSticker.rotateBy(-rotationDegrees);
                }
                resetLayout();
            } else if (type == 1) {
                // Needs a mask, so type 1 only works with a frame.
                centerCrop(activity.imageMatrix, activity.maskBitmap.getWidth(), activity.maskBitmap.getHeight());
            } else if (type == 3) {
                rotationDegrees -= 90;
                // Rotation is about the bitmap's centre; createBitmap then shifts the result to
                // fit the new bounds.
                matrix.postRotate(-90.0F, activity.baseBitmap.getWidth() / 2.0F,
                        activity.baseBitmap.getHeight() / 2.0F);
                transformBaseBitmap(matrix);
                if (activity.newSticker != null) {
                    // newSticker is turned the opposite way from the image.
                    activity.newSticker.rotateBy(90.0F);
                }
            } else if (type == 2) {
                rotationDegrees += 90;
                matrix.postRotate(90.0F, activity.baseBitmap.getWidth() / 2.0F,
                        activity.baseBitmap.getHeight() / 2.0F);
                transformBaseBitmap(matrix);
                if (activity.newSticker != null) {
                    activity.newSticker.rotateBy(-90.0F);
                }
            } else if (type == 4) {
                // Scale -1 on x about the centre mirrors left and right; type 5 does the same on
                // y.
                matrix.postScale(-1.0F, 1.0F, activity.baseBitmap.getWidth() / 2.0F,
                        activity.baseBitmap.getHeight() / 2.0F);
                transformBaseBitmap(matrix);
                if (activity.newSticker != null) {
                    activity.newSticker.flip();
                }
            } else if (type == 5) {
                matrix.postScale(1.0F, -1.0F, activity.baseBitmap.getWidth() / 2.0F,
                        activity.baseBitmap.getHeight() / 2.0F);
                transformBaseBitmap(matrix);
                if (activity.newSticker != null) {
                    activity.newSticker.flip();
                }
            }
            // After types 2 to 5 this runs on the old view, since transformBaseBitmap has already
            // installed a new canvas.
            activity.updateTextMatrices(activity.getCombinedMatrix());
            postInvalidate();
        }

        public void setBlurBitmap(int radius) {}

        /**
         * In sticker mode the photo scales freely about the two-finger pivot; otherwise each step
         * is clamped and applied about the mask centre.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Sticker mode steps are not clamped.
                if (FrameEditorActivity.this.hasChanges && FrameEditorActivity.this.applyStickersEnabled) {
                    FrameEditorActivity.this.imageMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
                    updateRects();
                    ImageCanvasView.this.invalidate();
                    return true;
                }
                if (detector.isInProgress()) {
                    float[] centerOfMask = ImageCanvasView.this.getCenterOfMask();
                    // Clamps each step to 0.1 to 5, e.g. a factor of 6 becomes 5; both branches do
                    // the same.
                    float clamped = Math.max(0.1F, Math.min(scaleFactor, 5.0F));
                    FrameEditorActivity.this.imageMatrix.postScale(clamped, clamped, centerOfMask[0], centerOfMask[1]);
                } else {
                    float[] centerOfMask = ImageCanvasView.this.getCenterOfMask();
                    float clamped = Math.max(0.1F, Math.min(scaleFactor, 5.0F));
                    FrameEditorActivity.this.imageMatrix.postScale(clamped, clamped, centerOfMask[0], centerOfMask[1]);
                }
                updateRects();
                ImageCanvasView.this.invalidate();
                return true;
            }
        }

        /**
         * Scrolling pans the photo; the double tap keeps the default behaviour.
         */
        private class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
                // The scroll distance is the reverse of the finger movement, so it is negated.
                FrameEditorActivity.this.imageMatrix.postTranslate(-distanceX, -distanceY);
                updateRects();
                ImageCanvasView.this.invalidate();
                return true;
            }
        }
    }

    /**
     * Hooks each added text sticker so that lifting a finger on it records the current image
     * matrix.
     */
    class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof TextDecorView) {
                ((TextDecorView) child).setOnDecorateViewTouchUp(new TextDecorView.OnDecorateViewTouchUp() {
                    @Override
                    public void onTouchUp(BaseData data) {
                        // updateTextMatrices later re-applies this saved matrix when the image
                        // moves.
                        data.setImageSaveMatrix(FrameEditorActivity.this.getCombinedMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    /**
     * Writes the composition off the main thread, then performs the requested action on the main
     * thread.
     */
    private class SaveTask extends MyAsyncTask {
        long startTime;
        int action = 0;
        Uri savedUri = null;

        /**
         * Restores the save button unless the activity is finishing; failures are ignored.
         */
        private void hideProgress() {
            if (!FrameEditorActivity.this.isFinishing()) {
                try {
                    FrameEditorActivity.this.findViewById(R.id.save_progress).setVisibility(View.GONE);
                    FrameEditorActivity.this.findViewById(R.id.save_button).setVisibility(View.VISIBLE);
                } catch (Exception e) {}
            }
        }

        @Override
        public Object doInBackground(Object... params) {
            // The first parameter is the action as an Integer.
            if (params != null) {
                action = (Integer) params[0];
            }
            // Runs saveImage on this task's background thread.
            savedUri = FrameEditorActivity.this.canvasView.saveImage();
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // keep the progress visible for at least a second
            if (System.currentTimeMillis() - startTime < 1000L) {
                // When the save took under a second, hiding is delayed by a full 1000 ms, not the
                // remainder.
                new Handler(Looper.getMainLooper()).postDelayed(() -> hideProgress(), 1000L);
            } else {
                FrameEditorActivity.this.findViewById(R.id.save_progress).setVisibility(View.GONE);
                FrameEditorActivity.this.findViewById(R.id.save_button).setVisibility(View.VISIBLE);
            }
            int currentAction = action;
            FrameEditorActivity activity = FrameEditorActivity.this;
            // Save-and-quit shows where the file went and finishes.
            if (currentAction == activity.saveQuitAction) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(activity.context,
                        String.format(activity.getString(R.string.saved_to), activity.getString(R.string.save_folder)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                activity.finish();
            } else if (currentAction == activity.shareAction) {
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("image/*");
                    // Grants the receiver read access to the Uri.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", savedUri);
                    intent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.share_text) + " ");
                    intent.setPackage("com.instagram.android");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(activity.context, activity.getString(R.string.instagram_missing), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    activity.saveNormal(savedUri);
                }
            } else if (currentAction == activity.saveNormalAction) {
                // Normal save opens the save screen after an interstitial.
                activity.saveNormal(savedUri);
            }
        }

        @Override
        public void onPreExecute() {
            FrameEditorActivity.this.findViewById(R.id.save_progress).setVisibility(View.VISIBLE);
            FrameEditorActivity.this.findViewById(R.id.save_button).setVisibility(View.GONE);
            // Start time for the minimum progress display in onPostExecute.
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Flattens the bitmap stickers into the base image behind a loading dialog.
     */
    public class ApplyStickersTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            // renderBitmap draws only the StickerView children; text stickers were set aside
            // before this task started.
            return FrameEditorActivity.this.canvasView.renderBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            loadingDialog.dismiss();
            // Drops the flattened stickers, then adds the text stickers back.
            FrameEditorActivity.this.stickerLayer.removeAllViews();
            if (!textStickerViews.isEmpty()) {
                reattachTextStickers();
            }
            newSticker = null;
            // The rendered image becomes the new base and the layout resets to its size.
            FrameEditorActivity.this.canvasView.setBlurEraserBitmap(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }
    }
}
