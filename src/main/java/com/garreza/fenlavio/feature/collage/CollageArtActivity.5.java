package com.garreza.fenlavio.feature.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.crop.CropFragment;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerFragmentHelper;
import com.garreza.fenlavio.widgets.colorpicker.ColorListPicker;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView2;
import com.bramerel.frame.collageFunction.helper.Parameter;
import contour.CollageCell;
import contour.CurveSet;
import app.util.LoadingDialog;
import filter.ImageFilter;
import helper.ColorFilterHelper;
import app.util.PatternPicker;
import sticker.ui.StickerPickerFragment;
import shapes.Contour;
import shapes.ShapeHolder;
import shapes.Vertex;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity
        implements StickerChangeListener, View.OnClickListener {
    /**
     * This field is static, so every activity and canvas view shares one value. It is passed into
     * each cell call.
     */
    public static boolean PENCIL_MODE = false;
    SeekBar saturationSeekBar;
    private View bottomBar;
    SeekBar blurBar;
    private View bottomBar2;
    SeekBar rotationSeekBar;
    private SeekBar opacitySeekBar;
    View cornerView;
    private TextView titleText;
    private ImageView previewImage;
    View bottomPanel;
    PenTouchView penView;
    private Animation fadeAnimation;
    private Animation fadeInAnimation;
    private Animation animSlideOutLeft;
    private StickerPickerFragment bitmapLoader;
    private Animation animSlideInRight;
    StickerFragmentHelper eraserStickerManager;
    Button[] buttonArray;
    FrameLayout stickerContainer;
    Bitmap[] cellBitmaps;
    TextStickerView2 textStickerView;
    float topOffset;
    float bottomOffset;
    ThumbnailAdapter collageAdapter;
    int canvasWidth;
    RecyclerView toolRecycler;
    private LoadingDialog adHelper;
    int activeIndex;
    private Bitmap previewBitmap;
    ViewGroup container;
    private Bitmap overlayBitmap;
    CropFragment cropFragment;
    private TextView titleText2;
    int canvasHeight;
    private Button undoButton;
    ColorListPicker colorPicker;
    private ColorFilterHelper filterHelper;
    NinePatchDrawable frameDrawable;
    Button buttonTool;
    Parameter[] parameters;
    PatternPicker sourceImage;
    Button[] menuButtons;
    SeekBar contrastSeekBar;
    SeekBar brightnessSeekBar;
    private FrameLayout frameContainer;
    SeekBar seekBarBorder;
    private final int minSize;
    private final int maxSize;
    private final int defaultSize;
    private final int gridRows;
    private final int borderWidth;
    private final int cornerSize;
    private final int maxWidth2;
    private final int iconSize;
    private final int borderColor;
    private final int columnWidth;
    private final int itemCount;
    private int maxStickers;
    private final int maxSize2;
    private final int cornerRadius;
    private final int gapHeight;
    private ArrayList cellList;
    private boolean isEditing;
    private Paint pathPaint;
    private boolean isBusy;
    private final int maxWidth;
    private final String cachePath;
    int maxButtons;
    Activity hostActivity;
    FragmentActivity hostFragment;
    boolean hasCanvas;
    Bitmap mainBitmap;
    Bitmap backupBitmap;
    CropFragment.CropListener cropListener;
    DialogInterface.OnClickListener dialogClickListener;
    boolean isDrawing;
    boolean isBlurred;
    Matrix baseMatrix;
    SeekBar.OnSeekBarChangeListener seekBarListener;
    float density;
    float scaleFactor;
    boolean effectPanelShown;
    int maxButtons2;
    boolean isAnimating;
    int activeIndex2;
    private final long startTime;
    private boolean isPainting;

    class CollageCanvasView extends View {
        Bitmap maskBitmap;
        RectF boundsRect;
        int gridSpacing;
        float lastTouchX;
        float lastTouchY;
        float lastDistance;
        int offsetX;
        int offsetY;
        Bitmap backgroundBitmap;
        ImageFilter imageFilter;
        float[] matrixValues;
        int borderWidth = 5;
        float scaleStep = 0.1F;
        RectF bounds2 = new RectF();
        int borderPadding = 20;
        int halfCount;
        int tapCount;
        boolean isMoving;
        int moveCount;
        int lastIndex;
        int dragCell;
        private Runnable pendingAction;
        int viewMode;
        RectF contentRect;
        Rect clipRect;
        Paint selectionPaint;
        RectF dstRect;
        int cellCountInner;
        float baseSize;
        float cellWidth;
        RectF[] cellRects;
        float cornerRadius;
        int selectedIndex;
        RectF bounds3;
        final float cornerRadius2;
        float spacing;
        int columnCount;
        Matrix canvasMatrix;
        boolean flipped;
        boolean locked;
        RectF saveRect;
        Paint borderPaint;
        ArrayList handleList;
        PointF lastTouch;
        private int activePointer;
        float scaleFactor;
        Matrix matrixC;
        float[] matrixBuffer;
        boolean animating;
        int baseProgress;
        boolean animating3;
        float angle;
        Paint fillPaint;
        Paint backgroundPaint;
        Paint handlePaint;
        Paint borderPaint2;
        float angleStep;
        Rect sourceRect;
        RectF contentRect2;
        ColorFilterHelper.Callback callback;
        int activePiece;
        List layerList;
        Matrix scaleMatrix;
        float overlayAlpha;
        ArrayList cellList;
        private float dragDistance;
        Matrix inverseMatrix;
        long lastFrameTime;
        Matrix inverseMatrix2;
        float[] pointsDst;
        float[] matrixBuffer2;
        int layoutMode;
        float widthRatio;
        float heightRatio;
        PointF anchor;
        private int activePointer2;
        private float lastX;
        int canvasRight;
        int canvasBottom;
        Paint gridPaint;
        RectF topLeftRect;
        RectF topRightRect;
        RectF bottomLeftRect;
        RectF bottomRightRect;
        private GestureDetectorCompat gestureDetector;
        private ScaleGestureDetector scaleDetector;
        Bitmap handleBitmap;

        class TapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A locked view ignores taps for selection, but the tap is still consumed.
                if (!locked) {
                    CollageArtActivity.this.canvasView.handleTouch(e.getX(), e.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Selection is skipped when locked, yet a double tap still rotates whatever piece
                // is already selected.
                if (!locked) {
                    CollageArtActivity.this.canvasView.handleTouch(e.getX(), e.getY(), false);
                }
                CollageCanvasView view = CollageArtActivity.this.canvasView;
                // Returning false leaves the double tap unconsumed when nothing is selected.
                if (view.selectedIndex < 0) {
                    return false;
                }
                // rotatePiece does nothing unless activePiece is also set.
                view.rotatePiece(1);
                return true;
            }
        }

        public CollageCanvasView(Context context, int canvasRight, int canvasBottom) {
            super(context);
            // The value of halfCount depends on dragCell at this point in the constructor, so
            // moving the assignment of dragCell changes it.
            halfCount = dragCell / 2 + 1;
            tapCount = 0;
            isMoving = false;
            moveCount = 0;
            lastIndex = 50;
            dragCell = 31;
            pendingAction = new AnimationRunnable();
            viewMode = 0;
            contentRect = new RectF();
            clipRect = new Rect();
            selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dstRect = new RectF();
            cellCountInner = 4;
            baseSize = 120.0F;
            cellWidth = 120.0F;
            cellRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            cornerRadius = 0.0F;
            selectedIndex = 0;
            bounds3 = new RectF();
            cornerRadius2 = 4.0F;
            spacing = 0.0F;
            columnCount = 10;
            canvasMatrix = new Matrix();
            flipped = false;
            locked = false;
            saveRect = new RectF();
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handleList = new ArrayList<>();
            lastTouch = new PointF();
            activePointer = -1;
            scaleFactor = 1.0F;
            matrixC = new Matrix();
            matrixBuffer = new float[9];
            animating = false;
            baseProgress = 0;
            animating3 = false;
            angle = 0.0F;
            fillPaint = new Paint();
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            angleStep = 45.0F;
            sourceRect = new Rect();
            this.contentRect2 = new RectF();
            callback = new RotationListener();
            activePiece = -1;
            layerList = new ArrayList<>();
            scaleMatrix = new Matrix();
            overlayAlpha = 1.0F;
            cellList = new ArrayList<>();
            dragDistance = 0.0F;
            inverseMatrix = new Matrix();
            lastFrameTime = System.nanoTime();
            inverseMatrix2 = new Matrix();
            pointsDst = new float[9];
            matrixBuffer2 = new float[9];
            layoutMode = 0;
            widthRatio = 1.0F;
            heightRatio = 1.0F;
            anchor = new PointF();
            activePointer2 = 0;
            lastX = 0.0F;

            selectionPaint.setColor(ContextCompat.getColor(context, R.color.canvas_border));
            Paint.Style style = Paint.Style.STROKE;
            selectionPaint.setStyle(style);

            this.canvasRight = canvasRight;
            this.canvasBottom = canvasBottom;

            // The stroke width scales with canvas width. For example, 1080 / 144 = 7.5 px.
            selectionPaint.setStrokeWidth(canvasRight / 144.0F);
            // This replaces the initial 45. For example, 1080 / 29 gives about 37.2.
            this.angleStep = this.canvasRight / 29.0F;
            this.gridPaint = new Paint();
            this.gridPaint.setColor(Color.RED);
            this.canvasMatrix.reset();

            this.borderPaint.setStyle(style);
            this.borderPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.activity_bg));
            // For example, 1080 / 240 = 4.5 px.
            this.borderPaint.setStrokeWidth(this.canvasRight / 240.0F);

            // Quarter rectangles of the canvas
            float fullWidth = canvasRight;
            float fullHeight = canvasBottom;
            float halfWidth = fullWidth * 0.5F;
            float halfHeight = 0.5F * fullHeight;
            topLeftRect = new RectF(0, 0, halfWidth, halfHeight);
            topRightRect = new RectF(halfWidth, 0.0F * fullHeight, fullWidth * 1.0F, halfHeight);
            bottomLeftRect = new RectF(0, halfHeight, halfWidth, fullHeight * 1.0F);
            bottomRightRect = new RectF(halfWidth, halfHeight, fullWidth * 1.0F, fullHeight * 1.0F);

            Path topLeftPath = new Path();
            Path topRightPath = new Path();
            Path bottomLeftPath = new Path();
            Path bottomRightPath = new Path();

            topLeftPath.addRect(topLeftRect, Path.Direction.CCW);
            topRightPath.addRect(topRightRect, Path.Direction.CCW);
            bottomLeftPath.addRect(bottomLeftRect, Path.Direction.CCW);
            bottomRightPath.addRect(bottomRightRect, Path.Direction.CCW);

            this.gestureDetector = new GestureDetectorCompat(context, new TapListener());
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            // Each new canvas view replaces the activity's filter helper with one bound to its own
            // callback.
            CollageArtActivity.this.filterHelper = new ColorFilterHelper(this.callback);
            // Offsets must be computed before buildLayout, because every CollageCell is
            // constructed with the current offsetX and offsetY.
            updateOffsets();
            this.borderPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.borderPaint2.setColor(Color.WHITE);
            buildLayout(CollageArtActivity.this.cellBitmaps.length, canvasRight, canvasBottom);
            this.backgroundPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.unselected_button));

            // The image is loaded only when the picker holds a bitmap that is not recycled.
            // hasCanvas is then cleared, so this runs once.
            if (CollageArtActivity.this.hasCanvas) {
                PatternPicker sourceImage = CollageArtActivity.this.sourceImage;
                if (sourceImage != null) {
                    Bitmap currentBitmap = sourceImage.currentBitmap;
                    if (currentBitmap != null && !currentBitmap.isRecycled()) {
                        loadImage(CollageArtActivity.getMaxStickers(CollageArtActivity.this), false);
                        // viewMode 1 is set only after the image has loaded.
                        this.viewMode = 1;
                        invalidate();
                        CollageArtActivity.this.hasCanvas = false;
                    }
                }
            }
            this.handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_icon_white);
        }

        private void setPieceScale(int layerIndex, float scale, boolean resetScroll) {
            // The field angle keeps the last scale passed here. relayout passes it back in to
            // restore the scale after rebuilding points.
            this.angle = scale;
            for (int i = 0; i < ((CurveSet) layerList.get(layerIndex)).curves.length; i++) {
                CollageCell cell = ((CurveSet) layerList.get(layerIndex)).curves[i];
                // The cell scale is the layer's stored value over 500, times scale. For example, a
                // stored 250 with scale 2 gives 1.0.
                cell.setScale((Float) cellList.get(layerIndex) / 500.0F * scale, canvasRight, canvasRight);
                // While drawing, only the scale is set, and paths and matrices are left as they
                // are.
                if (!CollageArtActivity.this.isDrawing) {
                    ((CurveSet) layerList.get(layerIndex)).curves[i].updatePath(resetScroll, PENCIL_MODE);
                    ((CurveSet) layerList.get(layerIndex)).curves[i].updateMatrix(resetScroll, PENCIL_MODE);
                }
            }
            postInvalidate();
        }

        private void updateOffsets() {
            PointF scale = fitScale();
            CollageArtActivity activity = CollageArtActivity.this;
            int width = activity.canvasWidth;
            // This centres the content horizontally. For example, width 1080 and scale.x 0.9 give
            // (1080 - 972)/2 = 54.
            this.offsetX = (int) ((width - scale.x * width) / 2.0F);
            // The content box is width*scale.x wide and width*scale.y tall, centred between
            // topOffset and canvasHeight minus bottomOffset. For example, with canvasHeight 1920,
            // topOffset 100, bottomOffset 200, width 1080 and scale.y 1, offsetY = 100 + (1720 -
            // 1080)/2 = 420.
            this.offsetY = (int) (activity.topOffset + (activity.canvasHeight - activity.bottomOffset - scale.y * width) / 2.0F);
        }

        private int rotatePiece(int direction) {
            // With no active piece, nothing rotates and the result is -1.
            if (this.activePiece < 0) {
                return -1;
            }
            int result = ((CurveSet) layerList.get(selectedIndex)).curves[activePiece].rotate(direction, PENCIL_MODE);
            invalidate();
            Matrix currentMatrix = getCurrentMatrix();
            // Stickers are given the new canvas matrix so they stay in place over the rotated
            // piece.
            applyMatrixToStickers(currentMatrix);
            return result;
        }

        private void exchangePieces(int indexA, int indexB) {
            // Both bitmaps are read from layer 0 before the loop, because the loop overwrites cell
            // indexA before cell indexB gets its new bitmap. Every layer then receives the layer-0
            // bitmaps.
            Bitmap bitmapA = ((CurveSet) layerList.get(0)).curves[indexA].getBitmap();
            Bitmap bitmapB = ((CurveSet) layerList.get(0)).curves[indexB].getBitmap();
            for (int i = 0; i < layerList.size(); i++) {
                ((CurveSet) layerList.get(i)).curves[indexA].setBitmap(bitmapB, false, PENCIL_MODE);
                ((CurveSet) layerList.get(i)).curves[indexA].rotate(1, PENCIL_MODE);

                ((CurveSet) layerList.get(i)).curves[indexB].setBitmap(bitmapA, false, PENCIL_MODE);
                ((CurveSet) layerList.get(i)).curves[indexB].rotate(1, PENCIL_MODE);
            }

            // cellBitmaps and parameters are swapped too, so they stay aligned by index with the
            // cells. buildLayout gives cell j the bitmap cellBitmaps[j], so a rebuild keeps the
            // exchange.
            Bitmap tempBitmap = CollageArtActivity.this.cellBitmaps[indexA];
            CollageArtActivity.this.cellBitmaps[indexA] = CollageArtActivity.this.cellBitmaps[indexB];
            CollageArtActivity.this.cellBitmaps[indexB] = tempBitmap;
            Parameter tempParameter = CollageArtActivity.this.parameters[indexA];
            CollageArtActivity.this.parameters[indexA] = CollageArtActivity.this.parameters[indexB];
            CollageArtActivity.this.parameters[indexB] = tempParameter;
            CollageArtActivity.this.bottomPanel.setVisibility(View.INVISIBLE);
            // The bottom panel is hidden and the selection cleared, because the selected cell now
            // shows a different image.
            clearSelection();
        }

        private void setMode(int mode) {
            this.layoutMode = mode;
            this.applyLayoutMode();
            // After a layout mode change, stickers are moved with the new canvas matrix.
            Matrix currentMatrix = getCurrentMatrix();
            applyMatrixToStickers(currentMatrix);
        }

        private void relayout(int w, int h) {
            // The cell count is read from layer 0. buildLayout sizes every layer's array from the
            // first template.
            int n = ((CurveSet) layerList.get(0)).curves.length;
            PointF scale = fitScale();
            updateOffsets();
            float width = w;
            ShapeHolder holder = ShapeHolder.create(CollageArtActivity.this, n, (int) (scale.x * width), (int) (scale.y * width),
                    CollageArtActivity.this.isDrawing);
            // The list is cleared and then refilled inside the loop, one value per layer.
            cellList.clear();
            for (int m = 0; m < layerList.size(); ++m) {
                // A single-cell layout always takes the first point set, with cell index 0.
                if (n == 1) {
                    ((CurveSet) layerList.get(m)).curves[0].updatePoints(
                            (PointF[]) ((Contour) holder.layerList.get(m)).points.get(0), null, offsetX, offsetY,
                            CollageArtActivity.this.isDrawing, 0, (int) (scale.x * width), (int) (scale.y * width), PENCIL_MODE);
                } else {
                    for (int nn = 0; nn < n; ++nn) {
                        ((CurveSet) layerList.get(m)).curves[nn].updatePoints(
                                (PointF[]) ((Contour) holder.layerList.get(m)).points.get(nn), null, offsetX, offsetY,
                                CollageArtActivity.this.isDrawing, nn, (int) (scale.x * width), (int) (scale.y * width),
                                PENCIL_MODE);
                    }
                }
                // One entry is added per layer, in layer order, before setPieceScale(m) runs.
                // setPieceScale reads cellList.get(m), so this add must come first.
                cellList.add(Float.valueOf(minCellValue(((CurveSet) layerList.get(m)).curves)));
                setPieceScale(m, angle, false);
                if (!CollageArtActivity.this.isDrawing) {
                    for (CollageCell cell : ((CurveSet) layerList.get(m)).curves) {
                        cell.rotate(1, PENCIL_MODE);
                    }
                }
            }
            // This reapplies the stored corner radius to the selected layer after its points are
            // rebuilt.
            setCornerRadius(cornerRadius);

            if (backgroundBitmap != null) {
                computeFitBounds(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            }

            if (!CollageArtActivity.this.isDrawing) {
                layoutItems((int) (scale.x * width), (int) (width * scale.y));
            }
            // Both branches redraw and push the current matrix to the stickers. Mode 2 does it
            // through resetSelection.
            if (layoutMode == 2) {
                resetSelection();
            } else {
                postInvalidate();
                applyMatrixToStickers(getCurrentMatrix());
            }
        }

        private void setCornerRadius(float radius) {
            cornerRadius = radius;
            CornerPathEffect pathEffect = new CornerPathEffect(radius);
            // Only the selected layer receives the corner effect.
            for (CollageCell cell : ((CurveSet) layerList.get(selectedIndex)).curves) {
                cell.setCornerEffect(pathEffect);
            }
            postInvalidate();
        }

        private void resetSelection() {
            ((CurveSet) layerList.get(selectedIndex)).curves[0].rotate(0, PENCIL_MODE);
            invalidate();
            Matrix currentMatrix = getCurrentMatrix();
            applyMatrixToStickers(currentMatrix);
        }

        private void applyToAll() {
            // This pushes the current PENCIL_MODE into every cell of every layer, so call it after
            // PENCIL_MODE changes.
            for (int i = 0; i < layerList.size(); i++) {
                for (CollageCell cell : ((CurveSet) layerList.get(i)).curves) {
                    cell.updateMode(PENCIL_MODE);
                }
            }
        }

        // Builds one CurveSet per layout template, filling its cells with the picked bitmaps.
        private void buildLayout(int count, int width, int height) {
            layerList.clear();
            cellList.clear();
            // Templates are created square, width by width. The height argument is not used for
            // the shape.
            ShapeHolder holder = ShapeHolder.create(CollageArtActivity.this, count, width, width, CollageArtActivity.this.isDrawing);
            // The cell array size comes from the first template and is used for every template.
            int size = ((Contour) holder.layerList.get(0)).points.size();

            for (int i = 0; i < holder.layerList.size(); i++) {
                Contour template = (Contour) holder.layerList.get(i);
                CollageCell[] cells = new CollageCell[size];
                // Cell j takes cellBitmaps[j], so cellBitmaps needs at least count entries. The
                // constructor passes cellBitmaps.length as count.
                for (int j = 0; j < count; j++) {
                    int index = -1;
                    boolean isRotating = false;

                    List links = template.links;
                    if (links != null && !links.isEmpty()) {
                        // When several links name the same cell, the last matching vertex decides
                        // the index.
                        for (Vertex vertex : (List<Vertex>) template.links) {
                            if (j == vertex.index) {
                                index = vertex.type;
                                isRotating = true;
                            }
                        }
                    }

                    // A linked cell is built without edge flags and skips the highlight type
                    // below.
                    if (isRotating) {
                        cells[j] = new CollageCell((PointF[]) template.points.get(j), CollageArtActivity.this.cellBitmaps[j], null,
                                offsetX, offsetY, CollageArtActivity.this.isDrawing, j, false, CollageArtActivity.this.mainBitmap,
                                CollageArtActivity.this.backupBitmap, canvasRight, template.isCurved(), index, width, width,
                                PENCIL_MODE);

                        if (CollageArtActivity.this.isDrawing) {
                            cells[j].setFrameDrawable(CollageArtActivity.this.frameDrawable);
                        }
                        continue;
                    }
                    // The template's highlight cell gets type 4, and every other cell gets type 1.
                    int type = j == template.getHighlightIndex() ? 4 : 1;
                    cells[j] = new CollageCell((PointF[]) template.points.get(j), CollageArtActivity.this.cellBitmaps[j],
                            template.getEdgeFlags(j), offsetX, offsetY, CollageArtActivity.this.isDrawing, j, false,
                            CollageArtActivity.this.mainBitmap, CollageArtActivity.this.backupBitmap, canvasRight, type,
                            template.isCurved(), width, width, PENCIL_MODE);

                    if (CollageArtActivity.this.isDrawing) {
                        cells[j].setFrameDrawable(CollageArtActivity.this.frameDrawable);
                    }
                }

                // cellList receives one entry per layer, in the same order as layerList.
                // setPieceScale and relayout index both lists with the same number.
                cellList.add(Float.valueOf(minCellValue(cells)));
                CurveSet curveSet = new CurveSet(cells);
                curveSet.layoutData = template.layoutData;
                curveSet.setHighlightIndex(template.getHighlightIndex());
                layerList.add(curveSet);
            }
            if (!CollageArtActivity.this.isDrawing) {
                if (count != 1) {
                    for (int i = 0; i < layerList.size(); i++) {
                        setPieceScale(i, getResources().getInteger(R.integer.collage_value), false);
                    }
                    // With several images, every layer is scaled by collage_value and the zoom is
                    // computed with rotating set to true.
                    applyScale(0, scaleMatrix, getResources().getInteger(R.integer.scale_speed), true);
                } else if (CollageArtActivity.this.cellBitmaps.length == 1) {
                    applyScale(0, scaleMatrix, getResources().getInteger(R.integer.scale_speed), false);
                }
            }

            if (!CollageArtActivity.this.isDrawing) {
                float size2 = width;
                layoutItems((int) (widthRatio * size2), (int) (size2 * heightRatio));
            }
        }

        /**
         * gridSpacing keeps the width argument passed to this call.
         */
        private void applyScale(int i, Matrix matrixC2, int width, boolean rotating) {
            gridSpacing = width;
            // The matrix is reset first, so repeated calls replace the zoom instead of multiplying
            // it.
            matrixC2.reset();
            float scale2 = computeZoomScale(i, width, rotating);
            // overlayAlpha holds the zoom factor that was just computed.
            overlayAlpha = scale2;
            int canvasWidth = CollageArtActivity.this.canvasWidth;
            // The pivot is the centre of the content box, offsetX + canvasWidth*widthRatio/2. For
            // example, offsetX 54, canvasWidth 1080 and widthRatio 1 give 594.
            matrixC2.postScale(scale2, scale2, (offsetX + offsetX + canvasWidth * widthRatio) / 2.0F,
                    (offsetY + offsetY + canvasWidth * heightRatio) / 2.0F);
            invalidate();
            Matrix currentMatrix = getCurrentMatrix();
            applyMatrixToStickers(currentMatrix);
        }
    }
}
