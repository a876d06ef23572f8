package com.garreza.fenlavio.feature.collage;

import app.util.BitmapUtils2;
import app.util.LoadingDialog;
import app.util.PatternPicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import com.garreza.fenlavio.feature.erasersticker.EraserStickerManager;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.widgets.colorpicker.ColorListPicker;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView2;
import contour.CollageCell;
import contour.ContourSolver;
import contour.CurveSet;
import contour.Edge;
import filters.ColorFilterHelper;
import helpers.EditorHelper;
import icons.IconDrawer;
import imaging.ImageFilter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity
        implements StickerChangeListener, View.OnClickListener {

    /**
     * This value is static, so it is shared by every instance and is read on each translate and
     * rotation.
     */
    public static boolean IS_PEN_LOCKED = false;
    SeekBar rotationSeekBar;
    SeekBar alphaSeekBar;
    private View bottomBar;
    SeekBar saturationSeekBar;
    private SeekBar opacitySeekBar;
    View cornerView;
    private TextView titleText;
    PenTouchView penTouchView;
    private LoadingDialog loadingDialog;
    private Animation panelAnimation;
    EraserStickerManager eraserStickerManager;
    Button[] toolButtons;
    FrameLayout stickerContainer;
    Bitmap[] bitmaps;
    TextStickerView2 textStickerView;
    float scaleFactor;
    ThumbnailAdapter thumbnailAdapter;
    int canvasWidth;
    private EditorHelper editorHelper;
    int selectedOption;
    private Bitmap previewBitmap;
    ViewGroup actionContainer;
    private ColorAdapter colorAdapter;
    int canvasHeight;
    private Button applyButton;
    ColorListPicker colorPicker;
    private ColorFilterHelper colorFilterHelper;
    private Button undoButton;
    private Button resetButton;
    RelativeLayout canvasContainer;
    NinePatchDrawable frameDrawable;
    Button toolButton;
    PatternPicker patternPicker;
    private Button doneButton;
    SeekBar borderSeekBar;
    private LinearLayout bottomBarLayout;
    SeekBar contrastSeekBar;
    private RelativeLayout overlayPanel;
    private FrameLayout frameContainer;
    SeekBar brightnessSeekBar;
    private final int minSize;
    private final int maxSize;
    private final int defaultSize;
    private final int gridRows;
    private final int maxWidth;
    private final int cornerSize;
    private final int borderColor;
    private final int borderWidth;
    private final int presetCount;
    private final int cornerRadius;
    private final int itemCount;
    private int activeIndex;
    private final int columnWidth;
    private final int gapHeight;
    private final int iconSize;
    private ArrayList cellList;
    private boolean finishOnBack;
    private Paint brushPaint;
    private boolean isEditing;
    private final int maxCount;
    private final String cachePath;
    int position;
    Activity activity;
    FragmentActivity fragmentActivity;
    boolean loaded;
    private int currentIndex;
    Bitmap originalBitmap;
    Bitmap resultBitmap;
    Context appContext;
    DialogInterface.OnClickListener dialogClickListener;
    boolean isDrawing;
    boolean isModified;
    Matrix savedMatrix;
    SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    float aspectWidth;
    float aspectHeight;
    float minWidth;
    boolean layoutChanged;
    int backgroundColor;
    private long lastClickTime;
    private final long clickInterval;
    private boolean exitRequested;

    class CollageCanvasView extends View {
        Matrix baseMatrix;
        Bitmap frameBitmap;
        RectF frameRect;
        int layoutIndex;
        float lastTouchX;
        float handleOffsetX;
        float lastTouchY;
        float handleOffsetY;
        Bitmap[] photoBitmaps;
        int offsetX;
        int offsetY;
        Bitmap backgroundBitmap;
        ImageFilter imageFilter;
        Bitmap patternBitmap;
        int pendingIndex;
        float[] pieceCenter;
        int drawState = 5;
        float minScale = 0.1F;
        RectF topRect = new RectF();
        int borderPadding = 20;
        int halfCount;
        int baseProgress;
        boolean isAnimating;
        int animationTick;
        int frameCount;
        int stepCount;
        private Runnable animationRunnable;
        int backgroundMode;
        RectF backgroundRect;
        Rect bitmapSrcRect;
        Paint selectionPaint;
        RectF bottomRect;
        int innerCount;
        float cellWidth;
        float cellHeight;
        RectF[] innerRects;
        float baseRotation;
        int selectedIndex;
        RectF contentRect;
        float pinchDistance;
        Matrix screenMatrix;
        boolean transformHandleHit;
        boolean actionHandleHit;
        RectF leftRect;
        Paint handleStrokePaint;
        ArrayList<ContourSolver> solvers;
        PointF touchPoint;
        private int activePointerId;
        Matrix handleMatrix;
        int savedProgress;
        boolean snapped;
        float currentValue;
        Paint bitmapPaint;
        Paint backgroundPaint;
        Paint handlePaint;
        Paint borderFillPaint;
        float handleRadius;
        RectF rightRect;
        int activePiece;
        List<CurveSet> layouts;
        Matrix viewMatrix;
        ArrayList<Float> zoomLimits;
        private float startAngle;
        float[] matrixValues;
        int mode;
        float widthRatio;
        float heightRatio;
        PointF anchor;
        private int savedLayout;
        private float savedStrokeWidth;
        int canvasRight;
        int canvasBottom;
        Paint linePaint;
        RectF sourceRect;
        RectF targetRect;
        private GestureDetectorCompat gestureDetector;
        private ScaleGestureDetector scaleDetector;
        Bitmap handleBitmap;

        void fillBackgroundImage(int index, Bitmap bitmap) {
            // The paint is created lazily because either fill method may be called first.
            if (borderFillPaint == null) {
                borderFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderFillPaint.setColor(Color.WHITE);
            }

            // An index of -1 clears any pattern back to plain white. A null or recycled bitmap
            // leaves the paint unchanged and triggers no redraw.
            if (index == -1) {
                borderFillPaint.setShader(null);
                borderFillPaint.setColor(Color.WHITE);
                postInvalidate();
            } else if (bitmap != null && !bitmap.isRecycled()) {
                patternBitmap = bitmap;
                // REPEAT on both axes tiles the pattern across the filled rect.
                borderFillPaint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                postInvalidate();
            }
        }

        void fillBackgroundColor(int color) {
            if (borderFillPaint == null)
                borderFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderFillPaint.setShader(null);
            borderFillPaint.setColor(color);
            postInvalidate();
        }

        public void applyLayoutMode() {
            int currentMode = mode;
            if (currentMode == 0) {
                IconDrawer.strokeWidth = savedStrokeWidth;
                CollageArtActivity activity = CollageArtActivity.this;
                activity.aspectWidth = 1.0F;
                activity.aspectHeight = 1.0F;
                relayout(activity.canvasWidth, activity.canvasHeight);
                selectLayout(savedLayout);
                // The saved progress is only restored if the seek bar is still at 0.
                if (CollageArtActivity.this.alphaSeekBar.getProgress() == 0) {
                    applyScale(0, viewMatrix, savedProgress, true);
                    CollageArtActivity.this.alphaSeekBar.setProgress(savedProgress);
                }
            } else if (currentMode == 1) {
                CollageArtActivity activity = CollageArtActivity.this;
                // The aspect comes from the first bitmap. For example, 4000x3000 gives 1.333.
                activity.aspectWidth = (float) activity.bitmaps[0].getWidth() / activity.bitmaps[0].getHeight();
                activity.aspectHeight = 1.0F;
                // Mode 1 saves the stroke width, layout and alpha progress before changing them,
                // so that mode 0 can restore them.
                savedStrokeWidth = IconDrawer.strokeWidth;
                savedLayout = selectedIndex;
                relayout(activity.canvasWidth, activity.canvasHeight);
                savedProgress = CollageArtActivity.this.alphaSeekBar.getProgress();
                applyScale(0, viewMatrix, getResources().getInteger(2131427335), true);
                CollageArtActivity.this.alphaSeekBar.setProgress(0);
            } else if (currentMode == 2) {
                // A stroke width of 0 removes the borders between pieces in mode 2.
                IconDrawer.strokeWidth = 0.0F;
                loadImage(CollageArtActivity.getMaxStickers(CollageArtActivity.this), false);
                CollageArtActivity activity = CollageArtActivity.this;
                activity.aspectWidth = 1.0F;
                activity.aspectHeight = 1.0F;
                relayout(activity.canvasWidth, activity.canvasHeight);
                applyScale(0, viewMatrix, getResources().getInteger(2131427335), true);
                CollageArtActivity.this.alphaSeekBar.setProgress(0);
                selectLayout(0);
            }
            invalidate();
        }

        public float minCellValue(CollageCell[] cells) {
            // cells must not be empty; cells[0] throws ArrayIndexOutOfBoundsException otherwise.
            float minValue = cells[0].getValue();

            for (CollageCell cell : cells) {
                float value = cell.getValue();
                if (value < minValue) {
                    minValue = value;
                }
            }

            return minValue;
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Nothing is drawn unless drawState is 5, which is also its initial value.
            if (drawState == 5) {
                int width = this.getWidth();
                int height = this.getHeight();
                float viewWidth = width;

                // Both sizes are derived from the view width, so heightRatio is measured in
                // widths. For example, width 1080 with ratios 1 and 1.25 gives a 1080x1350 collage
                // and cells of 270 by 337.5.
                this.cellWidth = widthRatio * viewWidth / 4.0F;
                cellHeight = heightRatio * viewWidth / 4.0F;
                canvas.save();

                if (backgroundMode == 2) {
                    // Dividing by innerCount + 1 keeps the deepest frame less than one cell in.
                    // For example, 3 frames and a cell width of 270 give insets of 67.5, 135 and
                    // 202.5.
                    float innerStepX = this.cellWidth / (this.innerCount + 1);
                    float innerStepY = this.cellHeight / (this.innerCount + 1);
                    int idx = 0;

                    // Each inner frame is inset one more step than the previous one
                    while (idx < this.innerCount) {
                        // idx is incremented before use, so the first frame is already inset one
                        // step.
                        RectF rect = this.innerRects[idx++];
                        rect.set(this.offsetX + innerStepX * idx, this.offsetY + innerStepY * idx, this.offsetX + widthRatio * viewWidth - innerStepX * idx, this.offsetY + heightRatio * viewWidth - innerStepY * idx);
                    }
                }

                contentRect.set(this.offsetX, this.offsetY, this.offsetX + widthRatio * viewWidth, this.offsetY + heightRatio * viewWidth);

                canvas.drawPaint(backgroundPaint);
                // Mode 0 fills with the colour or pattern paint. Modes 1 and 2 draw the background
                // bitmap instead.
                if (backgroundMode == 0) {
                    canvas.drawRect(contentRect, borderFillPaint);
                }

                if (backgroundBitmap != null && !backgroundBitmap.isRecycled() && (backgroundMode == 1 || backgroundMode == 2)) {
                    backgroundRect.set(contentRect);
                    canvas.drawBitmap(backgroundBitmap, bitmapSrcRect, backgroundRect, bitmapPaint);
                    if (backgroundMode == 2) {
                        int cellIndex = 0;

                        while (cellIndex < this.innerCount) {
                            canvas.drawBitmap(backgroundBitmap, bitmapSrcRect, innerRects[cellIndex++], bitmapPaint);
                        }
                    }
                }

                if (!CollageArtActivity.this.isDrawing)
                    canvas.setMatrix(viewMatrix);
                int saveCount;
                if (!CollageArtActivity.this.isDrawing) {
                    float padding = IconDrawer.strokeWidth;
                    // The layer is widened by the stroke width on the left and right so strokes on
                    // the outer edges are not clipped. Its save count is handed to each curve.
                    saveCount = canvas.saveLayer(-padding, 0.0F, padding + viewWidth, height, null, Canvas.ALL_SAVE_FLAG);
                } else {
                    saveCount = 0;
                }
                for (int i = 0; i < layouts.get(selectedIndex).curves.length; ++i) {
                    boolean selectedPiece = (i == layouts.get(selectedIndex).getSelectedIndex());
                    if (CollageArtActivity.this.isDrawing)
                        layouts.get(selectedIndex).curves[i].drawInPlace(canvas, width, height, (i == activePiece), snapped);
                    else
                        layouts.get(selectedIndex).curves[i].drawLayered(canvas, width, height, saveCount, selectedPiece, false, layouts.get(selectedIndex).curves.length == 1);
                }

                if (!CollageArtActivity.this.isDrawing && activePiece >= 0 && layouts.get(0).curves.length > 1)
                    canvas.drawRect(layouts.get(selectedIndex).curves[activePiece].outline, selectionPaint);

                if (frameBitmap != null && !frameBitmap.isRecycled())
                    canvas.drawBitmap(frameBitmap, null, this.frameRect, this.bitmapPaint);

                if (CollageArtActivity.this.isDrawing) {
                    // Cover everything outside the collage area
                    canvas.restore();
                    topRect.set(0.0F, 0.0F, canvas.getWidth(), contentRect.top);
                    leftRect.set(0.0F, contentRect.top, contentRect.left, contentRect.bottom);
                    rightRect.set(contentRect.right, contentRect.top, canvas.getWidth(), contentRect.bottom);
                    bottomRect.set(0.0F, contentRect.bottom, canvas.getWidth(), canvas.getHeight());
                    canvas.drawRect(topRect, backgroundPaint);
                    canvas.drawRect(leftRect, backgroundPaint);
                    canvas.drawRect(rightRect, backgroundPaint);
                    canvas.drawRect(bottomRect, backgroundPaint);
                } else if (this.offsetX == 0) {
                    canvas.restore();
                    canvas.setMatrix(screenMatrix);
                    canvas.drawRect(0.0F, 0.0F, this.canvasRight, this.offsetY, backgroundPaint);
                    float top = this.offsetY + viewWidth * heightRatio;
                    canvas.drawRect(this.offsetX, top, this.canvasRight, this.canvasBottom, backgroundPaint);
                } else if (this.offsetY == 0) {
                    canvas.restore();
                    canvas.setMatrix(screenMatrix);
                    canvas.drawRect(0.0F, 0.0F, this.offsetX, this.canvasBottom, backgroundPaint);
                    float left = this.offsetX + viewWidth * this.widthRatio;
                    canvas.drawRect(left, this.offsetY, this.canvasRight, this.canvasBottom, backgroundPaint);
                } else {
                    canvas.restore();
                }

                if (!CollageArtActivity.this.isDrawing) {
                    if (this.solvers != null && solvers.get(selectedIndex).wrapAround) {
                        // The handles use collage-local coordinates, matching the hit test in
                        // onTouchEvent.
                        canvas.setMatrix(this.viewMatrix);
                        canvas.translate(this.offsetX, this.offsetY);
                        ArrayList edges = this.solvers.get(selectedIndex).edges;
                        if (edges != null && !edges.isEmpty()) {
                            for (int i = 0; i < edges.size(); ++i) {
                                // Boundary edges get no handle and cannot be grabbed.
                                if (!((Edge) edges.get(i)).boundary) {
                                    this.handlePaint.setColor(Color.WHITE);
                                    if (solvers.get(selectedIndex).selectedIndex == i) {
                                        this.handlePaint.setColor(ContextCompat.getColor(CollageArtActivity.this.appContext, 2131099728));
                                    }

                                    canvas.drawCircle(((Edge) edges.get(i)).midpoint.x, ((Edge) edges.get(i)).midpoint.y, this.handleRadius, this.handlePaint);
                                    canvas.drawCircle(((Edge) edges.get(i)).midpoint.x, ((Edge) edges.get(i)).midpoint.y, this.handleRadius, this.handleStrokePaint);
                                    // Reset, then translate, then rotate about the midpoint: this
                                    // order keeps the icon centred on the edge midpoint while it
                                    // turns.
                                    this.handleMatrix.reset();
                                    this.handleMatrix.postTranslate(((Edge) edges.get(i)).midpoint.x - this.handleBitmap.getWidth() / 2, ((Edge) edges.get(i)).midpoint.y - this.handleBitmap.getHeight() / 2);
                                    // Turn the handle icon to follow the edge direction
                                    this.handleMatrix.postRotate(-(float) (Math.atan(1.0F / ((Edge) edges.get(i)).slope) * 57.29577951308232), ((Edge) edges.get(i)).midpoint.x, ((Edge) edges.get(i)).midpoint.y);
                                    canvas.drawBitmap(this.handleBitmap, this.handleMatrix, this.handlePaint);
                                }
                            }
                        }
                    }
                }
            }
        }

        public void cycleMode() {
            // The order is 0 → 1 → 2 → 0, and any other value goes to 0. The selection is reset
            // only on entering mode 2.
            int currentMode = mode;
            if (currentMode == 0) {
                setMode(1);
            } else if (currentMode == 1) {
                setMode(2);
                resetSelection();
            } else {
                setMode(0);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event before the switch, so taps and pinches are recognised
            // whichever branch returns.
            this.scaleDetector.onTouchEvent(event);
            this.gestureDetector.onTouchEvent(event);
            CollageArtActivity activity = CollageArtActivity.this;
            if (activity.isDrawing) {
                CollageArtActivity.getColorFilter(activity).handleTouch(event);
            }

            int action = event.getAction();
            switch (action & 0xff) {
                // 0 = ACTION_DOWN, 1 = ACTION_UP, 2 = ACTION_MOVE, 3 = ACTION_CANCEL, 6 =
                // ACTION_POINTER_UP.
                case 0: {
                    pendingIndex = activePiece;
                    float sx = event.getX();
                    float sy = event.getY();
                    lastTouchX = sx;
                    lastTouchY = sy;
                    snapped = false;
                    this.activePointerId = event.getPointerId(0);
                    // In drawing mode with a piece active, the anchor and start angle are recorded
                    // here for rotate and scale drags. Otherwise handleTouch picks the piece under
                    // the finger.
                    if (CollageArtActivity.this.isDrawing && activePiece >= 0) {
                        anchor.set(sx, sy);
                        float[] center = layouts.get(selectedIndex).curves[activePiece].getCenter();
                        pieceCenter = center;
                        // getCenter may return null, in which case startAngle keeps its earlier
                        // value.
                        if (center != null)
                            startAngle = -BitmapUtils2.getAngle(sx, sy, center[0], center[1]);
                        transformHandleHit = layouts.get(selectedIndex).curves[activePiece].hitsTransformHandle(sx, sy);
                        actionHandleHit = layouts.get(selectedIndex).curves[activePiece].hitsActionHandle(sx, sy);
                    } else {
                        handleTouch(sx, sy, false);
                    }
                    if (!CollageArtActivity.this.isDrawing && this.solvers != null && !this.solvers.isEmpty()
                            && solvers.get(selectedIndex).wrapAround) {
                        viewMatrix.getValues(this.matrixValues);
                        float scale = this.matrixValues[Matrix.MSCALE_X];
                        float transX = this.matrixValues[Matrix.MTRANS_X];
                        float transY = this.matrixValues[Matrix.MTRANS_Y];

                        // These offsets let the move case recover the screen-space finger delta
                        // since the last event.
                        this.handleOffsetX = sx - this.offsetX;
                        this.handleOffsetY = sy - this.offsetY;
                        // Touch point in the collage's own coordinates
                        float localX = (sx - transX) / scale - this.offsetX;
                        float localY = (sy - transY) / scale - this.offsetY;
                        this.solvers.get(selectedIndex).selectedIndex = -1;

                        for (int i = 0; i < this.solvers.get(selectedIndex).edges.size(); ++i) {
                            Edge edge = (Edge) this.solvers.get(selectedIndex).edges.get(i);
                            // The hit radius is divided by scale so the tolerance stays 2 *
                            // handleRadius in screen pixels at any zoom. There is no break, so
                            // when handles overlap the last matching edge wins.
                            if (edge.isNear(localX, localY, this.handleRadius * 2.0F / scale) && !edge.boundary) {
                                this.solvers.get(selectedIndex).selectedIndex = i;
                            }
                        }
                        // Grabbing an edge handle drops any piece selection, so the drag moves the
                        // edge instead of a piece.
                        if (solvers.get(selectedIndex).selectedIndex >= 0) {
                            clearSelection();
                        }
                        // The early return skips the sticker matrix update at the end of this
                        // method.
                        return true;
                    }
                    break;
                }

                case 1:
                    if (!CollageArtActivity.this.isDrawing && this.solvers != null && !this.solvers.isEmpty()
                            && solvers.get(selectedIndex).wrapAround && solvers.get(selectedIndex).selectedIndex >= 0) {
                        // After an edge drag, points are synced and every curve gets its rotation
                        // and scale reapplied so the pieces fit the moved edges.
                        this.solvers.get(selectedIndex).syncPoints();
                        for (int k = 0; k < this.layouts.get(selectedIndex).curves.length; ++k) {
                            this.layouts.get(selectedIndex).curves[k].applyRotation(this.layouts.get(selectedIndex).curves[k].rotation, CollageArtActivity.IS_PEN_LOCKED);
                            setPieceScale(selectedIndex, currentValue, true);
                        }
                        this.solvers.get(selectedIndex).selectedIndex = -1;
                    }
                    snapped = false;
                    this.activePointerId = -1;
                    if (actionHandleHit) {
                        CollageArtActivity.this.showConfirmDialog();
                    }
                    transformHandleHit = false;
                    actionHandleHit = false;
                    invalidate();
                    break;

                case 2:
                    // While the action handle is held, moves do nothing; the confirm dialog opens
                    // on release.
                    if (!actionHandleHit) {
                        int pointerIndex = event.findPointerIndex(this.activePointerId);
                        float sx = event.getX(pointerIndex);
                        float sy = event.getY(pointerIndex);
                        if (!CollageArtActivity.this.isDrawing && this.solvers != null && !this.solvers.isEmpty()
                                && solvers.get(selectedIndex).wrapAround && solvers.get(selectedIndex).selectedIndex >= 0) {
                            viewMatrix.getValues(this.matrixValues);
                            // The argument works out to sx minus the previous sx. For example, 200
                            // then 215 passes 15.
                            this.solvers.get(selectedIndex).applyMove(sx - this.handleOffsetX - offsetX, sy - this.handleOffsetY - offsetY);
                            this.handleOffsetX = sx - this.offsetX;
                            this.handleOffsetY = sy - this.offsetY;
                            this.solvers.get(selectedIndex).syncPoints();

                            for (int k = 0; k < this.layouts.get(selectedIndex).curves.length; ++k) {
                                this.layouts.get(selectedIndex).curves[k].applyRotation(this.layouts.get(selectedIndex).curves[k].rotation, CollageArtActivity.IS_PEN_LOCKED);
                                setPieceScale(selectedIndex, currentValue, true);
                            }
                            this.invalidate();
                            return true;
                        }
                        // A drag that starts on empty space picks up the first piece it passes
                        // over.
                        if (this.activePiece < 0) {
                            this.handleTouch(sx, sy, false);
                        }
                        if (this.activePiece >= 0) {
                            if (CollageArtActivity.this.isDrawing && transformHandleHit) {
                                float[] center = this.layouts.get(selectedIndex).curves[this.activePiece].getCenter();
                                this.pieceCenter = center;
                                float targetAngle = -BitmapUtils2.getAngle(sx, sy, center[0], center[1]);
                                float currAngle = angleOf(this.layouts.get(selectedIndex).curves[this.activePiece].matrix);
                                // Snap to a right angle when the piece gets within 4 degrees of one
                                if (currAngle != 0.0F && currAngle != 90.0F && currAngle != 180.0F && currAngle != -180.0F && currAngle != -90.0F
                                        || !(Math.abs(this.startAngle - targetAngle) < 4.0F)) {
                                    // The sum currAngle - startAngle + targetAngle is checked
                                    // against each right angle. For example, curr 30, start 10 and
                                    // target 68 give 88, which is within 4 of 90. Target then
                                    // becomes 10 + 90 - 30 = 70, and the rotate call below turns
                                    // the piece by 10 - 70 = -60.
                                    if (Math.abs(currAngle - this.startAngle + targetAngle) < 4.0F) {
                                        targetAngle = this.startAngle - currAngle;
                                        snapped = true;
                                    } else if (Math.abs(90.0F - (currAngle - this.startAngle + targetAngle)) < 4.0F) {
                                        targetAngle = this.startAngle + 90.0F - currAngle;
                                        snapped = true;
                                    } else if (Math.abs(180.0F - (currAngle - this.startAngle + targetAngle)) < 4.0F) {
                                        targetAngle = this.startAngle + 180.0F - currAngle;
                                        snapped = true;
                                    } else if (Math.abs(-180.0F - (currAngle - this.startAngle + targetAngle)) < 4.0F) {
                                        targetAngle = this.startAngle + -180.0F - currAngle;
                                        snapped = true;
                                    } else if (Math.abs(-90.0F - (currAngle - this.startAngle + targetAngle)) < 4.0F) {
                                        targetAngle = this.startAngle + -90.0F - currAngle;
                                        snapped = true;
                                    } else {
                                        snapped = false;
                                    }
                                    this.layouts.get(selectedIndex).curves[this.activePiece].rotate(this.startAngle - targetAngle);
                                    this.startAngle = targetAngle;
                                } else {
                                    snapped = true;
                                }
                                float centerX = this.pieceCenter[0];
                                float centerY = this.pieceCenter[1];
                                float targetDist = (float) Math.sqrt((sx - centerX) * (sx - centerX) + (sy - centerY) * (sy - centerY));
                                float currDist = (float) Math.sqrt((this.anchor.x - centerX) * (this.anchor.x - centerX) + (this.anchor.y - centerY) * (this.anchor.y - centerY));
                                // The scale step is relative to the previous anchor, not to the
                                // original touch. For example, an anchor 100 px from the center
                                // and a finger at 110 px give 1.1.
                                float scale = targetDist / currDist;
                                float pieceScale = this.layouts.get(selectedIndex).curves[this.activePiece].getScale();
                                float limit = this.minScale;
                                // Below minScale (0.1) only growing steps are applied. When a step
                                // is refused the anchor stays put, so the next step is measured
                                // from the same point.
                                if (pieceScale >= limit || pieceScale < limit && scale > 1.0F) {
                                    this.layouts.get(selectedIndex).curves[this.activePiece].scale(scale, scale);
                                    this.anchor.set(sx, sy);
                                }
                                invalidate();
                                activity.applyMatrixToStickers(activity.getCurrentMatrix());
                                return true;
                            }
                            // Movement is the delta since the last event, and the last position is
                            // then advanced.
                            this.layouts.get(selectedIndex).curves[this.activePiece].translate(sx - this.lastTouchX, sy - this.lastTouchY, CollageArtActivity.IS_PEN_LOCKED);
                            this.lastTouchX = sx;
                            this.lastTouchY = sy;
                            invalidate();
                        }
                    }
                    break;

                case 3:
                    this.activePointerId = -1;
                    transformHandleHit = false;
                    actionHandleHit = false;
                    break;

                case 6:
                    // Clearing this makes the next pinch start from a fresh distance.
                    this.pinchDistance = 0.0F;
                    // The index of the pointer that went up sits in bits 8-15 of the action.
                    int idx = (action & 0xff00) >> 8;
                    if (event.getPointerId(idx) == this.activePointerId) {
                        // The tracked pointer went up, so follow the other one
                        int newIndex = (idx == 0) ? 1 : 0;
                        // Only index 0 or 1 can take over, so with three or more fingers down the
                        // tracking moves to one of the first two.
                        this.lastTouchX = event.getX(newIndex);
                        this.lastTouchY = event.getY(newIndex);
                        this.activePointerId = event.getPointerId(newIndex);
                    }
                    break;
            }
            // Every event that reaches this point pushes the current matrix to the stickers.
            activity.applyMatrixToStickers(activity.getCurrentMatrix());
            return true;
        }

        class TapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                CollageCanvasView view = CollageCanvasView.this;
                if (!view.actionHandleHit) {
                    CollageCanvasView.handleTap(view.outer().canvasView, e.getX(), e.getY(), false);
                }

                CollageCanvasView canvasView = CollageArtActivity.this.canvasView;
                // A double tap rotates the piece only when handleTap left a selection; with none,
                // false is returned.
                if (canvasView.selectedIndex < 0) {
                    return false;
                }
                CollageCanvasView.rotatePieceOf(canvasView, 1);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                CollageCanvasView view = CollageCanvasView.this;
                if (!view.actionHandleHit) {
                    CollageCanvasView.handleTap(view.outer().canvasView, e.getX(), e.getY(), true);
                }

                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }
        }

        void clearSelection() {
            // Hiding the action container together with clearing activePiece keeps the UI and the
            // selection in step.
            CollageArtActivity.this.actionContainer.setVisibility(View.INVISIBLE);
            this.activePiece = -1;
            this.postInvalidate();
        }

        int computeProgress(int index) {
            // Indices at or past halfCount count down from stepCount, so progress rises and then
            // falls. For example, stepCount 10, halfCount 5 and base 20 give 26 for both index 3
            // and index 7, and 30 at index 5.
            int adjusted = index >= this.halfCount ? this.stepCount - index : index;
            return this.baseProgress + Math.round((float) adjusted * 2.0F);
        }

        float computeZoomScale(int cell, float scale, boolean highScale) {
            if (!highScale) {
                // For example, a scale of 50 gives 0.75.
                return 1.0F - scale / 200.0F;
            } else {
                scale = 2.0F * scale * (this.zoomLimits.get(cell) / 500.0F);
                int width = CollageArtActivity.this.canvasWidth;
                // This reduces to width / (width + s). For example, width 1000 with s = 100 gives
                // about 0.909.
                return (width - width * scale / (width + scale)) / width;
            }
        }

        public void startProgressAnimation() {
            SeekBar seekBar = CollageArtActivity.this.alphaSeekBar;
            this.baseProgress = seekBar != null ? seekBar.getProgress() : 0;
            // The matrix is copied so later changes to viewMatrix leave the animation's starting
            // point intact.
            this.baseMatrix = new Matrix(this.viewMatrix);
            this.animationTick = 0;
            this.isAnimating = true;
            // Pending callbacks are removed first so repeated calls never stack more than one
            // runnable.
            this.removeCallbacks(this.animationRunnable);
            this.postDelayed(this.animationRunnable, 150L);
        }
    }
}
