package com.garreza.fenlavio.feature.collage;

import helper.BackgroundPanel;
import helper.BitmapUtils;
import helper.LayoutMetrics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.crop.CropFragment;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerFragmentHelper;
import com.garreza.fenlavio.widgets.colorpicker.ColorListPicker;
import com.garreza.fenlavio.widgets.textsticker.TextDecorView;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView2;
import com.bramerel.frame.async.MyAsyncTask2;
import com.bramerel.frame.collageFunction.helper.Parameter;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import contour.CollageCell;
import filter.ImageFilter;
import grid.GridController;
import listener.OnColorChangedListener;
import palette.ColorPalette;
import sticker.ui.StickerPickerFragment;
import style.CollageStyle;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity
        implements StickerChangeListener, View.OnClickListener {
    /**
     * This flag is static, so it is shared by every instance of this activity. It is reloaded from
     * preferences only for non-scrapbook collages.
     */
    public static boolean IS_PEN_LOCKED = false;
    SeekBar seekBarBorder;
    SeekBar seekBarCorner;
    SeekBar seekBarInnerBorder;
    SeekBar seekBarScale;
    private SeekBar eraserSizeSeekBar;
    View cornerView;
    private ImageView previewImage;
    View bottomPanel;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private Animation panelAnimation;
    StickerFragmentHelper eraserStickerManager;
    FrameLayout stickerContainer;
    Bitmap[] sourceBitmaps;
    TextStickerView2 textStickerView;
    ViewFlipper viewFlipper;
    ThumbnailAdapter collageAdapter;
    int canvasWidth;
    CollageCanvasView canvasView;
    private StickerPickerFragment stickerPicker;
    ViewGroup container;
    private Bitmap overlayBitmap;
    CropFragment cropFragment;
    private ColorAdapter bottomPanel2;
    int canvasHeight2;
    private Button undoButton;
    ColorListPicker colorPicker;
    private Button backgroundButton;
    RelativeLayout canvasContainer;
    private Button buttonColor;
    private Button borderButton;
    NinePatchDrawable frameDrawable;
    Parameter[] parameters;
    Button[] buttonArray;
    RecyclerView filterList;
    private LinearLayout bottomBar3;
    SeekBar thicknessSeekBar;
    private FrameLayout canvasFrame;
    private SeekBar sizeSeekBar;
    private final int maxSize;
    private final int defaultSize;
    private final int gridRows;
    private final int cornerSize;
    private final int itemCount;
    private final int maxSize2;
    private final int borderColor;
    private int currentIndex;
    private final int gapHeight;
    private ArrayList cellList;
    private boolean isBusy;
    private Paint brushPaint;
    private boolean isEditing;
    Activity hostActivity;
    FragmentActivity hostFragment;
    boolean hasCanvas;
    private int activeCell;
    Bitmap mainBitmap;
    Bitmap backupBitmap;
    Context appContext;
    boolean isScrapBook;
    boolean isShape;
    Matrix drawMatrix;
    float density;
    int activeIndex;
    int closeViewId;
    private final long startTime;
    private boolean finishOnBack;

    class BitmapLoadCallback implements BackgroundPanel.Callback {

        @Override
        public void onPatternSelected(int index) {
            canvasView.fillBackgroundColor(index);
        }

        @Override
        public void onPickerClosed() {
            canvasView.backgroundMode = 0;
        }

        @Override
        public void onBitmapLoaded(int type, Bitmap bitmap) {
            canvasView.fillBackgroundImage(type, bitmap);
        }

        @Override
        public void onImagePicked(Bitmap bitmap) {
            if (bitmap != null) {
                // hasCanvas records that an image arrived before the collage canvas existed.
                if (canvasView == null) {
                    hasCanvas = true;
                } else {
                    hasCanvas = false;
                }

                // The previous background bitmap is recycled before loading a new one. Any other
                // holder of that bitmap must not draw it afterwards.
                if (canvasView != null && canvasView.backgroundBitmap != null) {
                    Bitmap oldBg = canvasView.backgroundBitmap;
                    oldBg.recycle();
                }

                if (canvasView != null) {
                    canvasView.loadImage(getMaxStickers(CollageArtActivity.this), false);
                    // Mode 1 marks an image background. onPickerClosed resets the mode to 0.
                    canvasView.backgroundMode = 1;
                    canvasView.invalidate();
                }

            }
        }
    }

    class PhotoLoadTask extends MyAsyncTask2 {

        private View.OnClickListener clickListener;
        int photoCount;
        Bundle options;
        Bundle savedState;

        @Override
        public Object doInBackground2(Object[] paramVarArgs) {
            return loadPhotos((Bundle[]) paramVarArgs);
        }

        @Override
        public void onPostExecute(Object result) {
            onLoadFinished((Void) result);
        }

        @Override
        public void onPreExecute() {
            getLoadingDialog(CollageArtActivity.this).show();
        }

        /**
         * Expects exactly two bundles: the options first, then the saved state, which may be null.
         * Fewer than two throws before anything is loaded.
         */
        public Void loadPhotos(Bundle... paramarr) {
            options = paramarr[0];
            savedState = paramarr[1];

            isScrapBook = options.getBoolean("is_scrap_book", false);
            isShape = options.getBoolean("is_shape", false);
            setInEraserMode(CollageArtActivity.this, options.getBoolean("is_square_collage", false));

            long[] ids = this.options.getLongArray("photo_id_list");
            int[] rotations = this.options.getIntArray("photo_orientation_list");
            this.photoCount = 0;

            if (ids != null) {
                this.photoCount = ids.length;
                sourceBitmaps = new Bitmap[this.photoCount];
                // The size query never gets fewer than three photos, so one or two photos get the
                // same cap as three. For example, 2 ids pass 3 and 5 ids pass 5.
                int auto = this.photoCount >= 3 ? this.photoCount : 3;

                int size = BitmapUtils.getMaxImageSize(appContext, auto, 1500.0F);

                // Counts the photos that failed to load, not a position. Failed slots stay null in
                // sourceBitmaps until the compaction below.
                int index = 0;
                for (int index2 = 0; index2 < this.photoCount; index2++) {
                    // rotations must be non-null and at least as long as ids, because it is
                    // indexed in step with them.
                    Bitmap loadAndRotate = BitmapUtils.loadBitmap(appContext, ids[index2], rotations[index2], size, isScrapBook);
                    if (loadAndRotate != null) {
                        sourceBitmaps[index2] = loadAndRotate;
                    } else {
                        index++;
                    }
                }

                // Keep only the photos that could be decoded
                if (index > 0) {
                    // Keeps the surviving bitmaps in their original order and shrinks photoCount
                    // to match. For example, 5 ids with 2 failures give 3 bitmaps. If every load
                    // fails, the array is empty and photoCount is 0, which makes onLoadFinished
                    // close the activity.
                    int tmpSize = photoCount - index;
                    Bitmap[] collageBitmaps = new Bitmap[tmpSize];

                    index = 0;
                    for (int i = 0; i < this.photoCount; i++) {
                        Bitmap bitmap = sourceBitmaps[i];
                        if (bitmap != null) {
                            collageBitmaps[index] = bitmap;
                            index++;
                        }
                    }

                    photoCount = tmpSize;
                    sourceBitmaps = collageBitmaps;
                }

            } else {
                // Falls back to a single image path. If the path is also absent, photoCount stays
                // 0 and sourceBitmaps is left untouched.
                String path = this.options.getString("selected_image_path");
                if (path != null) {
                    photoCount = 1;
                    sourceBitmaps = new Bitmap[1];
                    sourceBitmaps[0] = BitmapUtils.decodeFile(path,
                            BitmapUtils.getMaxImageSize(appContext, 3, 1500.0F),
                            isScrapBook);

                    // Only the first rotation entry applies, because this branch never holds more
                    // than one bitmap.
                    if (rotations != null) {
                        sourceBitmaps[0] = BitmapUtils.rotateBitmap(sourceBitmaps[0], path, rotations[0]);
                    }
                }

            }

            // Allocates one Parameter per surviving photo, index-aligned with sourceBitmaps. The
            // array is empty when nothing loaded.
            parameters = new Parameter[this.photoCount];

            for (int i = 0; i < parameters.length; i++) {
                parameters[i] = new Parameter();
            }

            return null;
        }

        public void onLoadFinished(Void paramVoid) {
            getLoadingDialog(CollageArtActivity.this).dismiss();

            // This check must stay ahead of every use of sourceBitmaps below. With no photos, the
            // length - 1 index would be -1, or the array may never have been created.
            if (photoCount <= 0) {
                Toast toast = Toast.makeText(appContext, 2131886179, Toast.LENGTH_LONG);

                toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                CollageArtActivity.this.finish();

                return;
            }

            if (!isScrapBook) {
                // The saved lock flag is read only for non-scrapbook collages. The current static
                // value is the default, so it carries over when the preference is absent.
                IS_PEN_LOCKED = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("is_grid_locked2", IS_PEN_LOCKED);
                updateGridLockIcon();
            }

            // Picks the layout row by photo count, so 1 photo uses row 0 and 3 photos use row 2.
            // This assumes the table has a row for every count that can load. The reference
            // comparison skips the adapter refresh when the row is already shown.
            int[] collageTypeList = getSubMenuResIds()[sourceBitmaps.length - 1];
            if (collageTypeList != collageAdapter.imageResIds) {
                collageAdapter.setImageResIds(getSubMenuResIds()[sourceBitmaps.length - 1]);
                collageAdapter.notifyDataSetChanged();
            }

            if (isScrapBook) {
                mainBitmap = BitmapFactory.decodeResource(getResources(), 2131231460);
                backupBitmap = BitmapFactory.decodeResource(getResources(), 2131231570);
            }

            if (isScrapBook) {
                frameDrawable = (NinePatchDrawable) ContextCompat.getDrawable(appContext, 2131231730);
            }

            // The canvas is sized from canvasWidth and canvasHeight2, which must already be set
            // when the load finishes.
            canvasView = new CollageCanvasView(appContext, canvasWidth, canvasHeight2);

            canvasContainer = findViewById(R.id.rl_container);

            setCanvasFrame(CollageArtActivity.this, new FrameLayout(appContext));
            getCanvasFrame(CollageArtActivity.this).setLayoutParams(new FrameLayout.LayoutParams(canvasWidth, canvasHeight2));
            getCanvasFrame(CollageArtActivity.this).setDrawingCacheEnabled(true);
            getCanvasFrame(CollageArtActivity.this).bringToFront();
            // The frame is added after canvasView, so it sits above the collage in rl_container.
            canvasContainer.addView(canvasView);
            canvasContainer.addView(getCanvasFrame(CollageArtActivity.this));

            setInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, 2130772007));
            setOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, 2130772006));
            setFadeInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, 2130772001));
            setFadeOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, 2130772000));

            canvasView.setOnClickListener(clickListener);

            // With a single photo the tools are shown at once. The scrapbook check below runs
            // afterwards and hides them again, so it wins.
            if (photoCount == 1) {
                showTools(CollageArtActivity.this);
            } else {
                setStickerId(CollageArtActivity.this, 0);
            }

            if (isScrapBook) {
                hideTools(CollageArtActivity.this);
            }

            if (isInEraserMode(CollageArtActivity.this)) {
                // Eraser mode draws with no gap between cells and forces layout 1. gapSize is
                // static, so this affects every reader of CollageStyle.
                CollageStyle.gapSize = 0.0F;
                canvasView.selectLayout(1);
            }

            FrameLayout shopStickerContainer = findViewById(R.id.frame_collage_shop_sticker_and_grid);
            ViewGroup.LayoutParams layoutParams = shopStickerContainer.getLayoutParams();
            layoutParams.height = LayoutMetrics.getPanelHeight();
            // -1 is MATCH_PARENT, so the panel spans the full width at the height LayoutMetrics
            // gives.
            layoutParams.width = -1;
            shopStickerContainer.setLayoutParams(layoutParams);

            showShopFragment();

            stickerContainer = findViewById(R.id.fragment_container_sticker);
            stickerContainer.bringToFront();

            findViewById(R.id.fragment_grid_menu).bringToFront();

            // A ViewFlipper looked up earlier is reused rather than fetched again.
            if (viewFlipper == null) {
                viewFlipper = findViewById(R.id.vf_grid_editor_container);
            }

            // Each bringToFront puts its view above its siblings. The later calls in this sequence
            // therefore end up on top, and reordering them changes which panel covers which.
            viewFlipper.bringToFront();
            findViewById(R.id.tab_grid_menu).bringToFront();
            findViewById(R.id.fl_color_picker_container).bringToFront();

            container = findViewById(R.id.cl_adjust_panel_container);
            container.bringToFront();

            bottomPanel = findViewById(R.id.ll_shape_bottom);
            bottomPanel.bringToFront();
            bottomPanel.setVisibility(View.INVISIBLE);

            cornerView = findViewById(R.id.ll_corner_panel_container);
            cornerView.bringToFront();
            cornerView.setVisibility(View.INVISIBLE);

            stickerContainer.setOnHierarchyChangeListener(new ChildHierarchyListener());

            colorPicker = findViewById(R.id.color_picker_view);
            colorPicker.setColors(ColorPalette.colors);
            colorPicker.setSelectedColor(-1);
            colorPicker.setOnColorChangedListener(new ColorChangeListener());

            findViewById(closeViewId).bringToFront();
            textStickerView = new TextStickerView2();

            findViewById(activeIndex).bringToFront();
            eraserStickerManager = new StickerFragmentHelper();
            // Sticker fragments are only reattached when the activity is being restored from saved
            // state.
            if (savedState != null) {
                textStickerView.attach(hostFragment, stickerContainer, closeViewId);
                eraserStickerManager.removeStickerFragment(hostFragment, stickerContainer);
            }

            CollageCanvasView canvas = canvasView;
        }

        public PhotoLoadTask setClickListener(View.OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        // Gives every text sticker added to the container the current save matrix when touched up
        class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof TextDecorView) {
                    ((TextDecorView) child).setOnDecorateViewTouchUp(new TextDecorView.TextTouchUpListener() {
                        @Override
                        public void onTouchUp(BaseData data) {
                            Matrix matrix = CollageArtActivity.this.getCurrentMatrix();
                            // A null matrix leaves the sticker's save matrix as it was.
                            if (matrix != null) {
                                data.setImageSaveMatrix(matrix);
                            }

                        }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        }

        class ColorChangeListener implements OnColorChangedListener {

            @Override
            public void onColorChanged(int color) {
                // The colour is static in CollageStyle, so it is shared beyond this canvas. The
                // canvas may still be null if the load has not finished.
                CollageStyle.color = color;

                CollageCanvasView v = canvasView;
                if (v != null) {
                    v.invalidate();
                }
            }
        }
    }

    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar sk, int progress, boolean fromUser) {
            int id = sk.getId();
            if (id == R.id.seek_corner) {
                if (canvasView != null) {
                    CollageCanvasView.setCorner(canvasView, progress);
                }
            } else if (id == R.id.seek_scale) {
                if (canvasView != null) {
                    CollageCanvasView.scalePiece(canvasView, canvasView.selectedIndex, progress, false);
                }
            } else if (id == R.id.seek_rotate) {
                if (canvasView != null) {
                    CollageCanvasView.applyMatrixScale(canvasView, canvasView.selectedIndex, canvasView.rotateMatrix, progress, false);
                }
            } else if (id != R.id.seek_border) {
                if (id == R.id.seekbar_rotation) {
                    if (getStickerEditor(CollageArtActivity.this) != null) {
                        getStickerEditor(CollageArtActivity.this).setBitmapAlpha(progress);
                    }
                } else if (sk.getId() == R.id.seekbar_scale) {
                    if (getStickerEditor(CollageArtActivity.this) != null) {
                        int radius = (int) BitmapUtils.toBlurRadius(progress);
                        getStickerEditor(CollageArtActivity.this).setBlurSticker(radius);
                    }
                } else if (id == R.id.seek_thickness) {
                    if (canvasView != null) {
                        // Adding one keeps the stroke at least 1 when the bar is at 0.
                        canvasView.strokeWidth = progress + 1;
                        canvasView.invalidate();
                    }
                } else if (id == R.id.seekbar_contrast) {
                    // Guards against density not being set yet, which would make every gap 0.
                    if (density <= 0.0F) {
                        density = 1.0F;
                    }
                    // Progress 1 gives no gap and progress 0 gives a small negative one. For
                    // example, progress 11 at density 2 gives 10 * 2 * 0.4 = 8.
                    CollageStyle.gapSize = (progress - 1) * density * 0.4F;

                    if (canvasView != null) {
                        canvasView.invalidate();
                    }
                }
            }

            // Border changes are applied at most once every 350 ms while dragging
            if (id == R.id.seek_border || id == R.id.seekbar_border) {
                // onStartTrackingTouch stamps the time, so changes within 350 ms of touch-down are
                // dropped as well. The final value is always applied in onStopTrackingTouch.
                if (System.currentTimeMillis() - getLastClickTime(CollageArtActivity.this) <= 350L) {
                    return;
                }

                // The time is stamped before the other bar is mirrored. If that bar shares this
                // listener, its echoed callback falls inside the window and returns, so the two
                // bars do not bounce updates back and forth.
                setLastClickTime(CollageArtActivity.this, System.currentTimeMillis());

                // Maps progress onto a 0..25 border width. For example, progress 60 gives 15, and
                // progress 120 is capped at 25. The cast below drops the fraction, so 61 also
                // gives 15.
                float pd = progress / 4.0F;
                if (pd > 25.0F) {
                    pd = 25.0F;
                }

                if (pd < 0.0F) {
                    pd = 0.0F;
                }

                boolean thic = false;
                if (id == R.id.seekbar_border) {
                    thic = true;
                }

                // The outer border bar mirrors its value onto seekBarBorder, and the inner border
                // bar mirrors onto seekBarInnerBorder. thic tells loadImage which border changed.
                if (thic) {
                    if (seekBarBorder != null) {
                        seekBarBorder.setProgress(progress);
                    }
                } else if (seekBarInnerBorder != null) {
                    seekBarInnerBorder.setProgress(progress);
                }

                if (canvasView != null) {
                    canvasView.loadImage((int) pd, thic);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar sk) {
            // Starting a drag stamps the throttle time used by the border bars.
            setLastClickTime(CollageArtActivity.this, System.currentTimeMillis());
        }

        @Override
        public void onStopTrackingTouch(SeekBar sk) {
            int id = sk.getId();
            if (id != R.id.seek_border && id != R.id.seekbar_border) {
                if (id == R.id.seekbar_blur || id == R.id.seekbar_scale2) {
                    if (getStickerEditor(CollageArtActivity.this) != null) {
                        // Shadow and position are applied only on release, not while dragging. For
                        // example, blur progress 25 gives 2.5, and strength progress 20 gives 9.0.
                        float blur = (float) getBlurBar(CollageArtActivity.this).getProgress() / 10.0F;
                        float contrast = getStrengthBar(CollageArtActivity.this).getProgress() * 0.45F;
                        getStickerEditor(CollageArtActivity.this).updateShadow(blur, contrast);
                    }
                } else {
                    if (id == R.id.seekbar_alpha || id == R.id.seekbar_rotation2) {
                        if (getStickerEditor(CollageArtActivity.this) != null) {
                            getStickerEditor(CollageArtActivity.this).updatePosition(
                                    getRotationSeekBar(CollageArtActivity.this).getProgress(),
                                    getAlphaSeekBar(CollageArtActivity.this).getProgress());
                        }
                    }

                }
            } else {
                // Applies the border value unthrottled on release, with the same 0..25 mapping and
                // mirroring as during the drag, so the last position is never lost.
                int progress = sk.getProgress();
                float pd = (float) progress / 4.0F;
                if (pd > 25.0F) {
                    pd = 25.0F;
                }

                if (pd < 0.0F) {
                    pd = 0.0F;
                }

                boolean thic = id == R.id.seekbar_border;
                if (thic) {
                    if (seekBarBorder != null) {
                        seekBarBorder.setProgress(progress);
                    }
                } else if (seekBarInnerBorder != null) {
                    seekBarInnerBorder.setProgress(progress);
                }

                if (canvasView != null) {
                    canvasView.loadImage((int) pd, thic);
                }
            }

        }
    }

    class CollageCanvasView extends View {
        Matrix saveMatrix;
        Bitmap maskBitmap;
        RectF maskRect;
        int layoutIndex;
        float downX;
        float downY;
        float moveX;
        float moveY;
        Bitmap[] cellBitmaps;
        int viewWidth;
        int viewHeight;
        Bitmap backgroundBitmap;
        ImageFilter imageFilter;
        Bitmap patternBitmap;
        int patternIndex;
        float[] matrixValues;
        CollageCell cellModel;
        /**
         * touchSlop, minScale and edgeMargin are fixed at construction. They are not scaled by
         * displayDensity here.
         */
        int touchSlop = 5;
        float minScale = 0.1F;
        RectF tempRect = new RectF();
        int edgeMargin = 20;
        int offsetLeft;
        int offsetTop;
        boolean flipped;
        int shapeIndex;
        int frameIndex;
        int patternMode;
        private Runnable pendingAction;
        int backgroundMode;
        RectF drawRect;
        Rect srcRect;
        Paint bitmapPaint;
        RectF frameRect;
        int strokeWidth;
        float widthFactor;
        float heightFactor;
        RectF[] cellRects;
        float cornerRadius;
        int selectedIndex;
        RectF selectedRect;
        final float displayDensity;
        float borderSize;
        int fillColor;
        Matrix drawMatrix;
        boolean isSwapping;
        boolean isDragging;
        RectF swapRect;
        Paint swapPaint;
        ArrayList shapeList;
        PointF midPoint;
        private int activePointerId;
        float oldDistance;
        Matrix startMatrix;
        float[] startValues;
        boolean isScaling;
        int swapIndex;
        boolean showBorder;
        float rotationAngle;
        Paint borderPaint;
        Paint selectPaint;
        Paint shadowPaint;
        Paint maskPaint;
        float shadowRadius;
        Rect clipRect;
        RectF clipBounds;
        GridController.Listener gridCallback;
        int shapeMode;
        List placementList;
        Matrix rotateMatrix;
        float lastAngle;
        ArrayList cellList;
        private float startAngle;
        Matrix inverseMatrix;
        long lastTouchTime;
        Matrix animMatrix;
        float[] fromValues;
        float[] toValues;
        int animStep;
        float focusX;
        float focusY;
        PointF startPoint;
        private int secondPointerId;
        private float startDistance;
        int frameWidth;
        int frameHeight;
        Paint linePaint;
        RectF sourceBounds;
        RectF targetBounds;
        RectF innerRect;
        RectF outerRect;
        private androidx.core.view.j_2 gestureDetector;
        private ScaleGestureDetector scaleDetector;
        Bitmap cacheBitmap;
    }
}
