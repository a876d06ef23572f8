package com.garreza.fenlavio.feature.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.crop.CropFragment;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerFragmentHelper;
import com.garreza.fenlavio.feature.save.SaveAndShareActivity;
import com.garreza.fenlavio.widgets.textsticker.TextDecorView;
import com.bramerel.frame.async.MyAsyncTask2;
import com.bramerel.frame.collageFunction.helper.Parameter;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import contour.CollageCell;
import contour.ContourSolver;
import contour.CurveSet;
import filter.ImageFilter;
import gesture.ColorFilterHelper;
import panel.PanelController;
import app.util.AdHelper;
import app.util.LoadingDialog;
import app.util.PatternPicker;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity
        implements StickerChangeListener, View.OnClickListener {
    /**
     * Static, so the pen lock is shared by every instance of this activity and outlives any single
     * one; crops pass it on to each cell they update.
     */
    public static boolean IS_PEN_LOCKED = false;
    private static int[][] SUB_MENU_RES_IDS = new int[15][];
    SeekBar seekBarBorder;
    SeekBar alphaSeekBar;
    SeekBar rotationSeekBar;
    private SeekBar opacitySeekBar;
    private ImageView sourceImageView;
    View bottomPanel;
    private LoadingDialog loadingDialog;
    StickerFragmentHelper eraserStickerManager;
    Button[] toolButtons;
    Bitmap[] bitmaps;
    int canvasWidth;
    RecyclerView filterList;
    CollageCanvasView canvasView;
    private PanelController panelController;
    private Bitmap resultBitmap;
    private Bitmap maskBitmap;
    CropFragment cropFragment;
    private ColorAdapter colorAdapter;
    int canvasHeight2;
    private Button backgroundButton;
    private Button buttonColor;
    private Button buttonOk;
    private Button buttonRatio;
    private Button buttonOkGreen;
    private Button buttonOkRed;
    Parameter[] parameters;
    PatternPicker sourceImage;
    private Button buttonRotate90;
    Button[] buttonArray;
    RecyclerView toolRecycler;
    SeekBar hueSeekBar;
    private FrameLayout frameContainer;
    SeekBar contrastSeekBar;
    private final int itemCount;
    private final int gridRows;
    private final int itemCount2;
    private final int maxWidth2;
    private final int maxSize2;
    private final int iconSize;
    private final int maxHeight2;
    private final int minSize2;
    private ArrayList layoutOptions;
    private boolean isBusy;
    Activity hostActivity;
    boolean hasCanvas;
    Bitmap mainBitmap;
    Context appContext;
    CropFragment.CropCallback cropListener;
    boolean isDrawing;
    boolean isAnimating;
    float startX;
    float currentScale;
    int activeIndex;
    boolean adInitialized;
    private long lastClickTime;
    private final long startTime;
    private int pendingFrames;
    private boolean isProcessing;
    private View.OnTouchListener penTouchListener;

    class CollageCanvasView extends View {
        Matrix baseMatrix;
        float touchStartX;
        float touchStartY;
        Bitmap backgroundBitmap;
        ImageFilter imageFilter;
        int touchMode;
        CollageCell selectedCell;
        int defaultCount = 5;
        float minScale = 0.1F;
        RectF bounds = new RectF();
        int padding = 20;
        int columnCount;
        boolean animationRunning;
        int animationFrame;
        int frameDuration;
        int animationFrames;
        private Runnable pendingAction;
        int imageMode;
        Rect clipRect;
        float cornerRadius;
        int selectedIndex;
        float lastX;
        int frameDelay;
        boolean animating;
        ArrayList handleList;
        float scaleFactor;
        int borderWidth;
        boolean flipped;
        Paint borderPaint;
        Rect sourceRect;
        RectF dstRect;
        ColorFilterHelper.Callback rotationCallback;
        int activePiece;
        List layerList;
        Matrix animMatrix;
        ArrayList cellList;
        long lastDragTime;
        float[] matrixValues;
        int mode;
        float widthRatio;
        float heightRatio;
        Paint paint;
        RectF clipBounds;
        RectF pieceBounds;
        Bitmap handleBitmap;

        /**
         * Rebuilds handleList with one ContourSolver per layer, built from a fresh copy of each
         * curve's points. cellList must hold a Float at every layer index, because each entry is
         * cast and unboxed.
         */
        void layoutItems(int i, int i2) {
            if (this.handleList == null) {
                this.handleList = new ArrayList<>();
            }
            this.handleList.clear();
            for (int layer = 0; layer < layerList.size(); layer++) {
                CurveSet curveSet = (CurveSet) layerList.get(layer);
                ArrayList arrayList = new ArrayList<>();
                for (int i3 = 0; i3 < curveSet.curves.length; i3++) {
                    arrayList.add(new ArrayList());
                    for (PointF add : curveSet.curves[i3].points) {
                        ((ArrayList) arrayList.get(i3)).add(add);
                    }
                }
                ContourSolver contourSolver = new ContourSolver(CollageArtActivity.this, arrayList, i, i2, ((CurveSet) layerList.get(layer)).enabled);
                contourSolver.buildEdges();
                // Spacing is half the layer's cellList value; for example, 12.0 gives 6.0.
                contourSolver.spacing = (Float) cellList.get(layer) / 2.0f;
                handleList.add(contourSolver);
            }
        }

        // Crops the bitmap to the given bounds (clamped to its size) and hands it to the selected piece.
        public void cropSelectedBitmap(int left, int top, int right, int bottom, Bitmap bitmap, boolean temporary, boolean updateCells) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (right > width) {
                right = width;
            }
            if (bottom > height) {
                bottom = height;
            }
            int cropWidth = right - left;
            if (cropWidth > 0) {
                int cropHeight = bottom - top;
                if (cropHeight > 0) {
                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
                    // createBitmap may return the source itself when the region covers all of it,
                    // so the source is recycled only when a new bitmap came back. After that,
                    // callers must not use the source.
                    if (bitmap != croppedBitmap) {
                        bitmap.recycle();
                    }
                    if (!temporary) {
                        CollageArtActivity.this.bitmaps[activePiece] = croppedBitmap;
                    }
                    if (updateCells) {
                        // The same piece index is updated in every layer so all layouts show the
                        // new crop. Cells are refreshed only while drawing mode is on.
                        for (int layer = 0; layer < layerList.size(); layer++) {
                            ((CurveSet) layerList.get(layer)).curves[activePiece].setBitmap(croppedBitmap, false, CollageArtActivity.IS_PEN_LOCKED);
                            if (CollageArtActivity.this.isDrawing) {
                                ((CurveSet) layerList.get(layer)).curves[activePiece].refresh();
                            }
                        }
                    }
                }
            }
        }

        // Rotation angle of the matrix in whole degrees.
        float angleOf(Matrix matrix) {
            matrix.getValues(this.matrixValues);
            float[] fArr = this.matrixValues;
            // 57.29577951308232 is 180/π, so the atan2 result in radians becomes degrees. For
            // example, first two values 1 and 1 give 45. Rounding to whole degrees lets callers
            // compare against 0, 90 and 180 exactly.
            return Math.round(Math.atan2(fArr[1], fArr[0]) * 57.29577951308232);
        }

        /**
         * The ratio is currentScale / startX. Outside drawing mode, a ratio above 1.25 caps height
         * at 1.25 and shrinks width by the same factor. For example, 2.5 gives (0.5, 1.25) and 1.1
         * gives (1.0, 1.1). A startX of zero makes the float division infinite or NaN.
         */
        PointF fitScale() {
            heightRatio = 1.0f;
            widthRatio = 1.0f;
            CollageArtActivity activity = CollageArtActivity.this;
            float scale = activity.currentScale / activity.startX;
            this.heightRatio = scale;
            if (!activity.isDrawing && scale > 1.25f) {
                this.widthRatio = 1.25f / scale;
                this.heightRatio = 1.25f;
            }
            return new PointF(this.widthRatio, this.heightRatio);
        }

        public void loadImage(int id, boolean grabcut) {
            // In mode 2 the grabcut path is never taken.
            if (CollageArtActivity.this.canvasView.mode == 2) {
                grabcut = false;
            }
            if (this.imageFilter == null) {
                this.imageFilter = new ImageFilter();
            }
            if (grabcut) {
                imageMode = 2;
                if (!CollageArtActivity.this.isDrawing && this.mode != 2) {
                    alphaSeekBar.setProgress(alphaSeekBar.getMax());
                }
            } else {
                imageMode = 1;
            }

            // Filter id 0 with a live source image uses that image unfiltered and resets the
            // sticker id to 0. Without a usable source image, the first collage bitmap is filtered
            // instead.
            if (sourceImage != null && sourceImage.currentBitmap != null && !sourceImage.currentBitmap.isRecycled() && id == 0) {
                backgroundBitmap = sourceImage.currentBitmap;
                setStickerId(CollageArtActivity.this, 0);
            } else if (sourceImage == null || sourceImage.currentBitmap == null || sourceImage.currentBitmap.isRecycled()) {
                backgroundBitmap = this.imageFilter.applyFilter(CollageArtActivity.this, bitmaps[0], id);
                setStickerId(CollageArtActivity.this, this.imageFilter.getFilterId());
            } else {
                backgroundBitmap = this.imageFilter.applyFilter(CollageArtActivity.this, sourceImage.currentBitmap, id);
                setStickerId(CollageArtActivity.this, this.imageFilter.getFilterId());
            }

            // Fit bounds are recomputed only when the filter produced a bitmap. postInvalidate
            // also works when this runs off the UI thread.
            if (backgroundBitmap != null) {
                computeFitBounds(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            }
            postInvalidate();
        }

        class AnimationRunnable implements Runnable {
            @Override
            public void run() {
                long nanoTime = System.nanoTime();
                CollageCanvasView collageCanvasView = CollageCanvasView.this;
                // Frames to advance are the milliseconds since the last step divided by
                // frameDuration, so a late callback catches up. For example, 50 ms at 16 ms per
                // frame gives 3, and 0 becomes 1. frameDuration must not be zero.
                int step = (int) ((nanoTime - collageCanvasView.lastDragTime) / 1000000.0f) / collageCanvasView.frameDuration;
                if (step <= 0) {
                    step = 1;
                }
                int frame = collageCanvasView.animationFrame;
                // The first step always advances exactly one frame, whatever the elapsed time.
                if (frame == 0) {
                    collageCanvasView.animationFrame = frame + 1;
                } else {
                    collageCanvasView.animationFrame = frame + step;
                }
                CollageCanvasView.applyMatrixScale(collageCanvasView, 0, collageCanvasView.animMatrix, collageCanvasView.computeProgress(collageCanvasView.animationFrame), false);

                // Steps are rescheduled until the last frame. Then animMatrix is restored to
                // baseMatrix so the next animation starts from the base.
                if (collageCanvasView.animationFrame < collageCanvasView.animationFrames) {
                    collageCanvasView.postDelayed(this, collageCanvasView.frameDelay);
                } else {
                    collageCanvasView.animationRunning = false;
                    collageCanvasView.animMatrix.set(collageCanvasView.baseMatrix);
                }
                ((CurveSet) collageCanvasView.layerList.get(collageCanvasView.selectedIndex)).curves[0].drawBounds.roundOut(collageCanvasView.sourceRect);
                collageCanvasView.invalidate(collageCanvasView.sourceRect);
                // The timestamp is taken after drawing, so the next step measures from the end of
                // this one.
                collageCanvasView.lastDragTime = System.nanoTime();
            }
        }

        class RotationListener implements ColorFilterHelper.Callback {
            @Override
            public void OnFilterChanged(ColorFilterHelper colorFilterHelper) {
                if (activePiece >= 0) {
                    float b = colorFilterHelper.getAngle();
                    selectedCell = ((CurveSet) layerList.get(selectedIndex)).curves[activePiece];
                    float angleOf = angleOf(selectedCell.matrix);
                    // Already at a right angle: hold the snap while the gesture stays close
                    if ((angleOf == 0.0f || angleOf == 90.0f || angleOf == 180.0f || angleOf == -180.0f || angleOf == -90.0f)
                            && Math.abs(lastX - b) < 4.0f) {
                        flipped = true;
                        return;
                    }
                    // Snap to the nearest right angle when within 4 degrees
                    if (Math.abs((angleOf - lastX) + b) < 4.0f) {
                        b = lastX - angleOf;
                        flipped = true;
                    }
                    if (Math.abs(90.0f - ((angleOf - lastX) + b)) < 4.0f) {
                        b = (lastX + 90.0f) - angleOf;
                        flipped = true;
                    }
                    if (Math.abs(180.0f - ((angleOf - lastX) + b)) < 4.0f) {
                        b = (lastX + 180.0f) - angleOf;
                        flipped = true;
                    }
                    if (Math.abs(-180.0f - ((angleOf - lastX) + b)) < 4.0f) {
                        b = (lastX - 0.024902344f) - angleOf;
                        flipped = true;
                    }
                    if (Math.abs(-90.0f - ((angleOf - lastX) + b)) < 4.0f) {
                        b = (lastX - 0.049804688f) - angleOf;
                        flipped = true;
                    } else {
                        flipped = false;
                    }
                    // Rotation is incremental, by the change since the last callback. lastX then
                    // carries the gesture angle into the next call.
                    selectedCell.rotate(lastX - b);
                    lastX = b;
                    invalidate();
                    requestLayout();
                }
            }
        }

        class TapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                if (!CollageCanvasView.this.animating) {
                    // A double tap selects the piece under the finger unless an animation is
                    // running, then rotates the selected piece. It reports unhandled when nothing
                    // is selected.
                    CollageCanvasView.handleTap(CollageArtActivity.this.canvasView, motionEvent.getX(), motionEvent.getY(), false);
                }
                CollageCanvasView collageCanvasView = CollageArtActivity.this.canvasView;
                if (collageCanvasView.selectedIndex < 0) {
                    return false;
                }
                CollageCanvasView.rotatePieceOf(collageCanvasView, 1);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                if (!CollageCanvasView.this.animating) {
                    CollageCanvasView.handleTap(CollageArtActivity.this.canvasView, motionEvent.getX(), motionEvent.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return true;
            }
        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                if (activePiece >= 0) {
                    scaleFactor = scaleGestureDetector.getScaleFactor();
                    if (scaleGestureDetector.isInProgress()) {
                        // Each event's factor is clamped to 0.1–5 so one jump cannot collapse or
                        // explode a piece. Both branches do the same thing.
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        selectedCell = ((CurveSet) layerList.get(selectedIndex)).curves[activePiece];
                    } else {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        selectedCell = ((CurveSet) layerList.get(selectedIndex)).curves[activePiece];
                    }
                    if (CollageArtActivity.this.isDrawing) {
                        CollageCell cell = selectedCell;
                        float f = scaleFactor;
                        cell.scale(f, f);
                    } else {
                        CollageCell cell2 = selectedCell;
                        float f2 = scaleFactor;
                        cell2.postScale(f2, f2, cell2.bounds.centerX(), selectedCell.bounds.centerY());
                    }
                    invalidate();
                    requestLayout();
                }
                return true;
            }
        }
    }

    /**
     * Every added child is cast to TextDecorView, so any other view type here throws
     * ClassCastException.
     */
    class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View view, View view2) {
            ((TextDecorView) view2)
                    .setOnDecorateViewTouchUp(new TextDecorView.TextTouchUpListener() {
                        @Override
                        public void onTouchUp(BaseData baseData) {
                            // On touch-up, the text keeps the current image matrix so its saved
                            // position follows the image. It is left unchanged when there is no
                            // matrix.
                            Matrix imageMatrix = CollageArtActivity.this.getCurrentMatrix();
                            if (imageMatrix != null) {
                                baseData.setImageSaveMatrix(imageMatrix);
                            }
                        }
                    });
        }

        @Override
        public void onChildViewRemoved(View view, View view2) {
        }
    }

    private class SaveTask extends MyAsyncTask2 {
        int saveMode = 0;
        Uri savedUri = null;

        /**
         * The share screen opens only when saving produced a URI. Its result returns under request
         * code 1543.
         */
        private void openSaveAndShare() {
            Intent intent = new Intent(CollageArtActivity.this.appContext, SaveAndShareActivity.class);
            Uri uri = this.savedUri;
            if (uri != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_CHOOSE", uri.toString());
                intent.putExtras(bundle);
                CollageArtActivity.this.startActivityForResult(intent, 1543);
            }
        }

        @Override
        public Object doInBackground2(Object... paramss) {
            // The first parameter must be an Integer save mode. Null parameters keep mode 0, and
            // an empty array throws on index 0.
            if (paramss != null) {
                this.saveMode = (Integer) paramss[0];
            }

            CollageArtActivity collageActivity = CollageArtActivity.this;
            // Rendering runs on the background thread at canvasWidth × canvasHeight2.
            this.savedUri = CollageCanvasView.getUriAt(collageActivity.canvasView, collageActivity.canvasWidth, collageActivity.canvasHeight2);
            return null;
        }

        @Override
        public void onPostExecute(Object obj) {
            getLoadingDialog(CollageArtActivity.this).dismiss();
            int num = this.saveMode;
            if (num == 0 || num == 4) {
                super.onPostExecute(obj);
                Toast makeText = Toast.makeText(CollageArtActivity.this.appContext, String.format(CollageArtActivity.this.getString(R.string.saved_to), CollageArtActivity.this.getString(R.string.page_dir)), 1);
                makeText.setGravity(17, makeText.getXOffset() / 2, makeText.getYOffset() / 2);
                makeText.show();
                if (this.saveMode == 4) {
                    CollageArtActivity.this.finish();
                }
            } else if (num != 1) {
                if (num == 3) {
                    Log.d("Tam", "onPostExecute: save mode == 3");
                    AdHelper.showInterstitialThen(CollageArtActivity.this, () -> openSaveAndShare());
                }
            } else {
                super.onPostExecute(obj);
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    // 268435456 is FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(268435456);
                    intent.setType("image/jpeg");
                    if (this.savedUri != null) {
                        intent.putExtra("android.intent.extra.STREAM", this.savedUri);
                        CollageArtActivity.this.startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast makeText2 = Toast.makeText(CollageArtActivity.this.appContext, R.string.save_failed, 1);
                    makeText2.setGravity(17, makeText2.getXOffset() / 2, makeText2.getYOffset() / 2);
                    makeText2.show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            getLoadingDialog(CollageArtActivity.this).show();
        }
    }

    class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CollageCanvasView collageCanvasView = CollageArtActivity.this.canvasView;
            int i = collageCanvasView.activePiece;
            int i2 = CollageArtActivity.this.canvasWidth;
            // canvasWidth is passed for both dimensions, so the region is square.
            CollageCanvasView.applyRegion(collageCanvasView, i, i2, i2);
            CollageArtActivity.getConfirmButton(CollageArtActivity.this).setSelected(false);
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public class DrawPathView extends View {
        public Bitmap bitmap;
        public Canvas canvas;
        public int xLeft;
        private float lastX;
        private float lastY;
        public Context context;
        public Path strokePath;
        public Paint bitmapPaint;
        public Paint strokePaint;
        public Path circlePath;

        public DrawPathView(Context context) {
            super(context);
            this.context = context;
            this.strokePath = new Path();
            // Flag 4 enables bitmap filtering when the backing bitmap is drawn.
            this.bitmapPaint = new Paint(4);
            this.strokePaint = new Paint();
            this.circlePath = new Path();

            this.strokePaint.setAntiAlias(true);

            // -16776961 is opaque blue, used for the cursor circle.
            this.strokePaint.setColor(-16776961);

            this.strokePaint.setStyle(Paint.Style.STROKE);

            this.strokePaint.setStrokeJoin(Paint.Join.MITER);

            this.strokePaint.setStrokeWidth(4.0f);
        }

        private void quadStroke(float x, float y) {
            float dx = Math.abs(x - this.lastX);
            float dy = Math.abs(y - this.lastY);
            // Moves under 4 px on both axes are ignored to filter out jitter. The curve ends at
            // the midpoint between the last and new points, which keeps joins smooth.
            if (dx >= 4.0f || dy >= 4.0f) {
                this.strokePath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
                this.lastX = x;
                this.lastY = y;
                this.circlePath.reset();
                // A 30 px circle follows the finger as a cursor until the stroke ends.
                this.circlePath.addCircle(this.lastX, this.lastY, 30.0f, Path.Direction.CW);
            }
        }

        private void startStroke(float x, float y) {
            this.strokePath.reset();

            this.strokePath.moveTo(x, y);

            this.lastX = x;

            this.lastY = y;
        }

        private void endStroke() {
            this.strokePath.lineTo(this.lastX, this.lastY);

            this.circlePath.reset();

            // The finished stroke is baked into the backing bitmap. Resetting the path keeps
            // onDraw from painting it a second time. It is not baked if no size has been set yet.
            Canvas canvas2 = this.canvas;
            if (canvas2 != null) {
                canvas2.drawPath(this.strokePath, getPaint(CollageArtActivity.this));
            }
            this.strokePath.reset();
        }

        public void touchDown(float x, float y) {
            startStroke(x, y);
            invalidate();
        }

        public void touchMove(float x, float y) {
            quadStroke(x, y);
            invalidate();
        }

        public void touchUp(float x, float y) {
            endStroke();
            invalidate();
        }

        public int getxLeft() {
            return this.xLeft;
        }

        @Override
        protected void onDraw(Canvas canvas2) {
            super.onDraw(canvas2);

            // bitmap exists only after onSizeChanged, so drawing must not happen before the first
            // layout.
            canvas2.drawBitmap(this.bitmap, 0.0f, 0.0f, this.bitmapPaint);

            canvas2.drawPath(this.strokePath, getPaint(CollageArtActivity.this));

            canvas2.drawPath(this.circlePath, this.strokePaint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // Every size change replaces the backing bitmap, so earlier strokes are discarded.
            this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            this.canvas = new Canvas(this.bitmap);
        }

        public void setxLeft(int xLeft2) {
            this.xLeft = xLeft2;
        }
    }
}
