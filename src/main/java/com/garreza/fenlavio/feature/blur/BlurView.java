/*
 * Implements a touch-driven editing view that stacks an effect layer (blurred, overlay or plain,
 * chosen by setBlurBitmap) and the sharp image, and lets the user erase or restore the top layer
 * with a soft brush. Mode 1 shows workingBitmap under eraseMask and modeOneMask; mode 2 shows
 * originalBitmap under blurredBitmap and modeTwoMask. Each onDraw resets the editable layer from
 * its saved base, replays the live stroke path, composites into resultBitmap and, once a finger
 * lifts, saves a snapshot to undoHistory or restoreHistory. Touches either pan and pinch
 * transformMatrix or, when zoomEnabled is true, draw in bitmap coordinates through inverseMatrix.
 * Undo and redo run through the UndoListener from getOnUndoClick, and button states go to the
 * UndoStateListener.
 */
package com.garreza.fenlavio.feature.blur;

import app.util.BlurUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.garreza.fenlavio.feature.cut.UndoListener;
import com.garreza.fenlavio.feature.cut.UndoStateListener;

import java.util.ArrayList;
import java.util.List;

/*
Class for Background blurring effect
 */
public class BlurView extends View {

    /**
     * Edge hardness for both brushes on a 0 to 100 scale, read in initBlurPaint and
     * initStrokePaint: higher values give a harder edge, and 100 or more gives no softening; it
     * does not change how strongly the image is blurred.
     */
    private float blurRadius = 70f;
    /**
     * Brush diameter in bitmap pixels; strokes are drawn without the view transform, so the brush
     * looks larger on screen as zoom grows.
     */
    protected float strokeWidth = 30f;

    /**
     * Erase stroke in bitmap coordinates, extended from ACTION_DOWN to ACTION_UP and replayed
     * whole on every frame until onDraw saves it into history.
     */
    private Path strokePath;
    /**
     * Restore stroke in bitmap coordinates, replayed onto the current mode mask each frame in the
     * same way.
     */
    private Path restorePath;
    private Paint restoreStrokePaint;
    private Paint restoreBlendPaint;
    private Paint blurStrokePaint;
    /**
     * Bound to blurredBitmap; mode 2 erase strokes are drawn here.
     */
    private Canvas blurCanvas;
    private Canvas resultCanvas;
    /**
     * Bound to eraseMask; mode 1 erase strokes are drawn here.
     */
    private Canvas eraseMaskCanvas;
    /**
     * Rebound by setBitmapForRestore to modeOneMask or modeTwoMask, so restore drawing always
     * targets the current mode's mask.
     */
    private Canvas modeMaskCanvas;

    /**
     * Mutable ARGB_8888 copy of the input that sizes every other bitmap; in mode 2 it is the base
     * blurredBitmap is redrawn from each frame, and undo and redo replace it.
     */
    Bitmap sourceBitmap;
    /**
     * Mode 2 top layer: filled from sourceBitmap rather than blurred, then erased by strokes to
     * reveal originalBitmap underneath.
     */
    Bitmap blurredBitmap;
    /**
     * Mode 1 base for eraseMask: originalBitmap clipped to where the layer has not been erased;
     * undo and redo replace it.
     */
    Bitmap maskedOriginal;
    Bitmap eraseMask;
    /**
     * Per-frame composite of the current mode mask and the edited layer; getOriginalBitmap,
     * setMode and setRestore read the last frame's contents.
     */
    Bitmap resultBitmap;

    /**
     * Saved mode 1 restore state, drawn into modeOneMask at the start of each frame.
     */
    private Bitmap restoreBitmap;
    /**
     * Saved mode 2 restore state, drawn into modeTwoMask at the start of each frame.
     */
    private Bitmap altRestoreBitmap;

    private Bitmap modeOneMask;
    private Bitmap modeTwoMask;

    /**
     * Untouched copy of the input: the bottom layer in mode 1, the source for setBlurBitmap, and
     * the fill for mode 2 restore strokes.
     */
    private Bitmap workingBitmap;
    /**
     * Effect layer set by setBlurBitmap: a blur of workingBitmap, the overlay, or plain input
     * pixels when blurEnabled is false.
     */
    private Bitmap originalBitmap;

    private Bitmap overlayBitmap ;

    /**
     * Editing mode; the code tests only for 1, so any other value takes the mode 2 branches.
     */
    int mode = 1;

    /**
     * When false, touches pan and pinch-zoom; when true, touches draw strokes.
     */
    private boolean zoomEnabled = false;

    /**
     * Kept as the inverse of transformMatrix by onDraw so that touches can be mapped into bitmap
     * coordinates.
     */
    private Matrix inverseMatrix;
    private Matrix transformMatrix;

    private ScaleGestureDetector scaleDetector;
    /**
     * Bitmap centre, mapped through the current transform by setScale to find the pivot.
     */
    private float[] centerPoint = new float[2];
    /**
     * Zoom level below which further pinch zoom-out is refused.
     */
    private float minScale = 0.2f;
    private float[] lastTouch = {0, 0};
    /**
     * True from the first onScale until ACTION_UP; it blocks panning so a pinch does not also drag
     * the image.
     */
    private boolean scaling = false;

    /**
     * Brush centre in bitmap coordinates; ACTION_UP sets both to 0, which hides the cursor circle.
     */
    private float touchX, touchY;
    private float scaleFactor;

    private boolean restoreMode = false;

    /**
     * Scratch array filled by getScale.
     */
    float[] matrixValues = new float[9];

    UndoListener undoListener;
    private UndoStateListener undoStateListener;

    /**
     * Raw list of Bitmap snapshots: mode 1 keeps maskedOriginal states and mode 2 keeps
     * sourceBitmap states; index 0 is the base, which the size cap never removes.
     */
    List undoHistory = new ArrayList();
    List restoreHistory = new ArrayList();

    int undoIndex = 0;
    /**
     * Set on ACTION_UP so the next onDraw saves the finished stroke after applying it.
     */
    private boolean historyPending = false;
    private int restoreIndex = 0;
    /**
     * Midpoint of two pointers in view coordinates, used by ScaleListener as the pinch pivot.
     */
    float pinchX = 0f;
    float pinchY = 0f;
    /**
     * Skips the undo button update on the very first draw only.
     */
    private boolean firstDraw = true;

    /**
     * When false, setBlurBitmap does nothing and the effect layer keeps the plain input.
     */
    boolean blurEnabled;

    // Method: constructor
    public BlurView(Context context, Bitmap bitmap, Boolean background) {
        super(context);
        // Must be set before initBitmaps, which calls setBlurBitmap.
        blurEnabled = background;
        initMatrices();
        setFocusable(true);
        setDrawingCacheEnabled(true);
        setFocusableInTouchMode(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // A mutable ARGB_8888 copy lets canvases draw into it; all later bitmaps take its size and
        // config.
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        originalBitmap = Bitmap.createBitmap(sourceBitmap);
        workingBitmap = Bitmap.createBitmap(sourceBitmap);

        // The matrix is still identity here, so its inverse is identity too; onDraw refreshes the
        // inverse every frame.
        transformMatrix.invert(inverseMatrix);

        initBlurPaint();
        // Needs workingBitmap, blurEnabled and overlayBitmap already set, because setBlurBitmap
        // inside it reads them.
        initBitmaps();
        initUndoListener();
        // Centre in bitmap pixels, e.g. 540 by 960 for a 1080 by 1920 image.
        centerPoint[0] = sourceBitmap.getWidth() / 2.0f;
        centerPoint[1] = sourceBitmap.getHeight() / 2.0f;
    }

    // Method: constructor with Background Support
    public BlurView(Context context, Bitmap bitmap, Bitmap overlayBg) {
        super(context);
        // Forced true so setBlurBitmap takes the overlay branch and uses overlayBg as the effect
        // layer.
        blurEnabled = true;
        overlayBitmap = overlayBg;
        initMatrices();
        setFocusable(true);
        setDrawingCacheEnabled(true);
        setFocusableInTouchMode(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        originalBitmap = Bitmap.createBitmap(sourceBitmap);
        workingBitmap = Bitmap.createBitmap(sourceBitmap);

        transformMatrix.invert(inverseMatrix);

        initBlurPaint();
        initBitmaps();
        initUndoListener();
        centerPoint[0] = sourceBitmap.getWidth() / 2.0f;
        centerPoint[1] = sourceBitmap.getHeight() / 2.0f;
    }


    // Method: initialize undo history bitmaps
    private void initHistory() {
        // Seeds index 0 of both histories. Mode 1 stores maskedOriginal itself, not a copy; the
        // restore history starts from an empty bitmap.
        if (mode == 1) {
            undoHistory.add(maskedOriginal);
            restoreHistory.add(Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig()));
        } else {
            undoHistory.add(sourceBitmap);
            restoreHistory.add(Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig()));
        }
    }

    // Method: create Masked image
    private void buildMaskedOriginal() {
        // eraseMask is still null during initBitmaps' first call, so the whole layer is used then.
        if(eraseMask != null) {
            Bitmap masked = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas bgMaskCanvas = new Canvas(masked);
            Paint paint = new Paint();
            bgMaskCanvas.drawBitmap(originalBitmap, 0, 0, paint);
            // DST_IN scales each pixel already drawn by eraseMask's alpha: an erased pixel at
            // alpha 0 stays cleared after a new blur level, and one at alpha 128 keeps half its
            // alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            bgMaskCanvas.drawBitmap(eraseMask, 0, 0, paint);
            maskedOriginal = Bitmap.createBitmap(masked);
        } else {
            maskedOriginal = Bitmap.createBitmap(originalBitmap);
        }
    }

    // Method: create Blur image
    private Bitmap blurBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        // Maps the UI radius into 1 to 25: 40 gives 10, 3 gives 1, 200 gives 25.
        int radiusBitmap = Math.max(1, Math.min(25, radius / 4));
        try {
            Bitmap blurredBitmap = BlurUtils.blurBitmap(bitmap, radiusBitmap);
            return blurredBitmap;
        } catch (Exception e) {
            // On any exception the input comes back unchanged, so the layer simply stays
            // unblurred.
            return bitmap;
        }
    }

    // Method: clear Undo history when back at an earlier position in history
    private void trimHistory() {
        // Runs on ACTION_DOWN; after undos, a new stroke drops the redo entries past the index of
        // the active history, e.g. size 5 and index 2 keep entries 0 to 2.
        if (!restoreMode) {
            if (undoIndex < undoHistory.size() - 1) {
                List temp = new ArrayList();
                for (int i = 0; i <= undoIndex; i++) {
                    temp.add(undoHistory.get(i));
                }
                undoHistory.clear();
                for (int i = 0; i < temp.size(); i++) {
                    undoHistory.add(temp.get(i));
                }
            }
        } else {
            if (restoreIndex < restoreHistory.size() - 1) {
                List temp = new ArrayList();
                for (int i = 0; i <= restoreIndex; i++) {
                    temp.add(restoreHistory.get(i));
                }
                restoreHistory.clear();
                for (int i = 0; i < temp.size(); i++) {
                    restoreHistory.add(temp.get(i));
                }
            }
        }
    }

    // Method: initialize bitmaps and canvases
    private void initBitmaps() {
        // Blurred image bitmap
        blurredBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        // Fills originalBitmap and, when blurEnabled, maskedOriginal.
        setBlurBitmap(40);
        // Null only when blurEnabled is false, because setBlurBitmap then returns before building
        // it.
        if (maskedOriginal == null) {
            buildMaskedOriginal();
        }

        // Mask bitmap drawn by user
        eraseMask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        // Combined blur image and mask
        resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        // Background Mask bitmap drawn by user
        modeOneMask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        // Blur Mask bitmap drawn by user
        modeTwoMask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        // Background Restore Bitmap
        restoreBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        // Blur Restore Bitmap
        altRestoreBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        blurCanvas = new Canvas(blurredBitmap);
        blurCanvas.drawBitmap(sourceBitmap, 0, 0, null);

        eraseMaskCanvas = new Canvas(eraseMask);
        // Mode 1 starts with eraseMask equal to maskedOriginal.
        eraseMaskCanvas.drawBitmap(maskedOriginal, 0, 0, null);
        resultCanvas = new Canvas(resultBitmap);
        // Created unbound; setBitmapForRestore must bind it before any draw.
        modeMaskCanvas = new Canvas();

        // mode is still 1 during construction, so this binds modeOneMask and seeds both histories
        // without rebuilding maskedOriginal.
        setBitmapForRestore(true);

        initHistory();
    }

    // Method: create the paint for the brush cursor circle
    private Paint createStrokePaint() {
        // Outline only, so the cursor circle leaves the image under it visible.
        Paint pnt = new Paint();
        pnt.setStyle(Paint.Style.STROKE);
        pnt.setColor(Color.RED);
        return pnt;
    }


    // Method: Initialize blur paint
    private void initBlurPaint() {
        blurStrokePaint = new Paint();
        // With alpha 0 and DST_IN, every pixel under the stroke gets its alpha multiplied by 0, so
        // the stroke clears the target instead of painting on it.
        blurStrokePaint.setAlpha(0);
        blurStrokePaint.setAntiAlias(true);
        blurStrokePaint.setStyle(Paint.Style.STROKE);
        blurStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        blurStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        blurStrokePaint.setStrokeWidth(strokeWidth);
        blurStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The soft-edge radius is strokeWidth*(100-blurRadius)*1.8/200: width 30 with blurRadius
        // 70 gives 8.1, and blurRadius 0 gives 27; a radius of 100 or more, or a width of 0 or
        // less, skips BlurMaskFilter, which needs a radius above 0.
        if (blurRadius >= 100.0f || strokeWidth <= 0) {
            blurStrokePaint.setMaskFilter(null);
        } else if (blurRadius <= 0.0f) {
            blurStrokePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 1.8f / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            blurStrokePaint.setMaskFilter(new BlurMaskFilter((strokeWidth * (100.0f - blurRadius)) * 1.8f / 200.0f, BlurMaskFilter.Blur.NORMAL));
        }
    }

    // Method: initialize restore paints
    private void initStrokePaint() {
        restoreStrokePaint = new Paint();
        restoreStrokePaint.setAntiAlias(true);
        // Opaque black marks where restore applies; only its alpha counts, because the SRC_IN
        // blend that follows replaces the colour.
        restoreStrokePaint.setColor(Color.BLACK);
        restoreStrokePaint.setStyle(Paint.Style.STROKE);
        restoreStrokePaint.setStrokeJoin(Paint.Join.BEVEL);
        restoreStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        restoreStrokePaint.setStrokeWidth(strokeWidth);
        // Same edge-softness rule as initBlurPaint.
        if (blurRadius >= 100.0f || strokeWidth <= 0) {
            restoreStrokePaint.setMaskFilter(null);
        } else if (blurRadius <= 0.0f) {
            restoreStrokePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 1.8f / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            restoreStrokePaint.setMaskFilter(new BlurMaskFilter((strokeWidth * (100.0f - blurRadius)) * 1.8f / 200.0f, BlurMaskFilter.Blur.NORMAL));
        }

        restoreBlendPaint = new Paint();
        // SRC_IN draws the source image only where the mode mask already has alpha, which turns
        // the black restore stroke and earlier restored areas into image pixels.
        restoreBlendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    // Method: reset masks and history for the current mode
    private void setBitmapForRestore(boolean initialSetup) {
        // When setMode calls this, mode is already the new value while resultBitmap still holds
        // the last frame of the previous mode.
        if (mode == 1) {
            modeMaskCanvas.setBitmap(modeOneMask);
            // Mode 1 base becomes originalBitmap kept only where that last composite had alpha.
            if (!initialSetup) {
                Bitmap tmp = Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap.getHeight(), workingBitmap.getConfig());
                Canvas maskCanvas = new Canvas(tmp);
                Paint paint = new Paint();

                maskCanvas.drawBitmap(originalBitmap, 0, 0, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                maskCanvas.drawBitmap(resultBitmap, 0, 0, paint);
                maskedOriginal = Bitmap.createBitmap(tmp);
            }
        } else {
            // Mode 2 base becomes the sharp workingBitmap kept only where that last composite had
            // alpha.
            modeMaskCanvas.setBitmap(modeTwoMask);
            Bitmap tmp = Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap.getHeight(), workingBitmap.getConfig());
            Canvas maskCanvas = new Canvas(tmp);
            Paint paint = new Paint();

            maskCanvas.drawBitmap(workingBitmap, 0, 0, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            maskCanvas.drawBitmap(resultBitmap, 0, 0, paint);
            sourceBitmap = Bitmap.createBitmap(tmp);
        }
        // Both histories restart from the new base, so undo cannot step back across this reset.
        restoreHistory.clear();
        undoHistory.clear();
        restoreIndex = 0;
        undoIndex = 0;
        initHistory();
    }

    // Method: enable or disable undo buttons
    private void updateUndoState(List history, int index) {
        // Redo is enabled while the index is before the last entry.
        if (history.size() > 0) {
            if (index < history.size() - 1) {
                undoStateListener.setRedoEnabled(true);
            } else {
                undoStateListener.setRedoEnabled(false);
            }
            undoStateListener.setUndoEnabled(true);
        } else {
            undoStateListener.setUndoEnabled(false);
        }
        // Index 0 is the base state, so undo is disabled there; undoStateListener must already be
        // set, because it is called without a null check.
        if (index == 0) {
            undoStateListener.setUndoEnabled(false);
        }
    }

    // Method: undo/redo listener implementation
    private void initUndoListener() {
        undoListener = new UndoListener() {
            @Override
            public void onRedo() {
                // Outside restore mode, steps forward clamped to the last entry and makes that
                // snapshot the base, which drawMaskedLayer redraws from on the next frame.
                if (!restoreMode) {
                    if (undoHistory.size() > 0) {
                        undoIndex++;
                        if (undoIndex == undoHistory.size()) {
                            undoIndex = undoHistory.size() - 1;
                        }
                        if (mode == 1) {
                            maskedOriginal = Bitmap.createBitmap((Bitmap) undoHistory.get(undoIndex));
                        } else {
                            sourceBitmap = Bitmap.createBitmap((Bitmap) (undoHistory.get(undoIndex)));
                        }
                        // Drops unsaved paths so they are not replayed onto the recalled state.
                        strokePath = null;
                        restorePath = null;
                        invalidate();
                    }
                } else if (restoreHistory.size() > 0) {
                    // In restore mode the snapshot becomes the bitmap that onDraw paints into the
                    // current mode mask.
                    restoreIndex++;
                    if (restoreIndex == restoreHistory.size()) {
                        restoreIndex = restoreHistory.size() - 1;
                    }
                    if (mode == 1) {
                        restoreBitmap = Bitmap.createBitmap((Bitmap) (restoreHistory.get(restoreIndex)));
                    } else {
                        altRestoreBitmap = Bitmap.createBitmap((Bitmap) (restoreHistory.get(restoreIndex)));
                    }
                    strokePath = null;
                    restorePath = null;
                    invalidate();
                }
            }

            @Override
            public void onUndo() {
                if (!restoreMode) {
                    if (undoHistory.size() > 0) {
                        // Clamped at 0, the base entry.
                        undoIndex--;
                        if (undoIndex < 0) {
                            undoIndex = 0;
                        }
                        if (mode == 1) {
                            maskedOriginal = Bitmap.createBitmap((Bitmap) undoHistory.get(undoIndex));
                        } else {
                            sourceBitmap = Bitmap.createBitmap((Bitmap) (undoHistory.get(undoIndex)));
                        }
                        strokePath = null;
                        restorePath = null;
                        invalidate();
                    }
                } else if (restoreHistory.size() > 0) {
                    restoreIndex--;
                    if (restoreIndex < 0) {
                        restoreIndex = 0;
                    }
                    if (mode == 1) {
                        restoreBitmap = Bitmap.createBitmap((Bitmap) (restoreHistory.get(restoreIndex)));
                    } else {
                        altRestoreBitmap = Bitmap.createBitmap((Bitmap) (restoreHistory.get(restoreIndex)));
                    }
                    strokePath = null;
                    restorePath = null;
                    invalidate();
                }
            }
        };
    }

    // Method: initialize matrices
    private void initMatrices() {
        transformMatrix = new Matrix();
        inverseMatrix = new Matrix();
    }

    /*
    Return final mask bitmap
    */
    public Bitmap getMaskBitmap() {
        // Layers restored strokes under the erase layer, the same stack as the mode 1 result,
        // whatever the current mode.
        Bitmap tmpMask = Bitmap.createBitmap(eraseMask.getWidth(), eraseMask.getHeight(), eraseMask.getConfig());
        Canvas canvas = new Canvas(tmpMask);
        canvas.drawBitmap(modeOneMask, 0, 0, null);
        canvas.drawBitmap(eraseMask, 0, 0, null);
        return tmpMask;
    }

    /*
    Return editing mode
    */
    public int getMode() {
        return this.mode;
    }

    /*
    Undo onClick listener
    */
    public UndoListener getOnUndoClick() {
        return undoListener;
    }

    /*
    Return result bitmap
    */
    public Bitmap getOriginalBitmap() {
        // Rebuilds the shown image without the view transform: the mode's bottom layer from onDraw
        // with the last resultBitmap on top, so it reflects the most recent frame.
        Bitmap original = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(original);
        if (this.mode == 1) {
            canvas.drawBitmap(workingBitmap, 0, 0, null);
        } else {
            canvas.drawBitmap(originalBitmap, 0, 0, null);
        }
        canvas.drawBitmap(resultBitmap, 0, 0, null);
        return original;
    }

    float getScale() {
        // sqrt(scaleX² + skewY²) is the length of the transformed x axis, which gives the zoom
        // even if the matrix also rotates.
        transformMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    public void reset() {}

    /*
    onDraw Override main drawing loop
    */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Resets the editable layer from its saved base each frame, so the full stroke path
        // replayed below is applied once instead of piling up over frames.
        drawMaskedLayer();
        // Rebuilt every frame so that setStrokeWidth and setBlurRadius take effect on the next
        // draw.
        initBlurPaint();
        initStrokePaint();

        canvas.setMatrix(transformMatrix);
        // Refreshed here for onTouchEvent to map touches into bitmap coordinates.
        transformMatrix.invert(inverseMatrix);

        if (this.mode == 1) {
            // The mode mask is rebuilt each frame from the saved restore state plus the live
            // restore path.
            modeMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            modeMaskCanvas.drawBitmap(restoreBitmap, 0, 0, null);
            if (restorePath != null) {
                modeMaskCanvas.setMatrix(null);
                modeMaskCanvas.drawPath(restorePath, restoreStrokePaint);
                // Fills the restored area with effect-layer pixels.
                modeMaskCanvas.drawBitmap(originalBitmap, 0, 0, restoreBlendPaint);
            }
            if (strokePath != null) {
                eraseMaskCanvas.setMatrix(null);
                eraseMaskCanvas.drawPath(strokePath, blurStrokePaint);
            }
            // Mode 1 stack: the sharp workingBitmap at the bottom, with restored pixels and the
            // erased eraseMask combined in resultBitmap on top.
            canvas.drawBitmap(workingBitmap, 0, 0, null);
            resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            resultCanvas.drawBitmap(modeOneMask, 0, 0, null);
            resultCanvas.drawBitmap(eraseMask, 0, 0, null);
            canvas.drawBitmap(resultBitmap, 0, 0, null);

            // The snapshot is taken here because the stroke was applied to the bitmaps earlier in
            // this same frame.
            if (historyPending) {
                if (restoreMode) {
                    Bitmap newRestoreBmp = Bitmap.createBitmap(modeOneMask);
                    restoreBitmap = Bitmap.createBitmap(newRestoreBmp);
                    restoreHistory.add(newRestoreBmp);
                    this.restoreIndex = restoreHistory.size() - 1;
                    restorePath = null;
                    // The cap keeps at most 14 entries: when the 15th arrives, entry 1 is removed
                    // and entry 0 stays, and the index follows, e.g. size 15 at index 14 becomes
                    // size 14 at index 13.
                    if (restoreHistory.size() == 15) {
                        restoreHistory.remove(1);
                        restoreIndex--;
                    }
                } else {
                    Bitmap newEraseBitmap = Bitmap.createBitmap(eraseMask);
                    // The saved eraseMask becomes the new base, so the next frame's reset keeps
                    // the stroke.
                    maskedOriginal = Bitmap.createBitmap(newEraseBitmap);
                    undoHistory.add(newEraseBitmap);
                    undoIndex = undoHistory.size() - 1;
                    strokePath = null;
                    if (undoHistory.size() == 15) {
                        undoHistory.remove(1);
                        undoIndex--;
                    }
                }
                historyPending = false;
            }
        } else {
            // Mode 2 uses the same steps with modeTwoMask and altRestoreBitmap.
            modeMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            modeMaskCanvas.drawBitmap(altRestoreBitmap, 0, 0, null);
            if (restorePath != null) {
                modeMaskCanvas.setMatrix(null);
                modeMaskCanvas.drawPath(restorePath, restoreStrokePaint);
                // Mode 2 restore fills with sharp workingBitmap pixels.
                modeMaskCanvas.drawBitmap(workingBitmap, 0, 0, restoreBlendPaint);
            }
            if (strokePath != null) {
                blurCanvas.setMatrix(null);
                blurCanvas.drawPath(strokePath, blurStrokePaint);
            }
            // Mode 2 stack: originalBitmap at the bottom, with restored pixels and the erased
            // blurredBitmap in resultBitmap on top.
            canvas.drawBitmap(originalBitmap, 0, 0, null);
            resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            resultCanvas.drawBitmap(modeTwoMask, 0, 0, null);
            resultCanvas.drawBitmap(blurredBitmap, 0, 0, null);
            canvas.drawBitmap(resultBitmap, 0, 0, null);
            if (historyPending) {
                if (restoreMode) {
                    Bitmap newRestoreBmp = Bitmap.createBitmap(modeTwoMask);
                    altRestoreBitmap = Bitmap.createBitmap(newRestoreBmp);
                    restoreHistory.add(newRestoreBmp);
                    restoreIndex = restoreHistory.size() - 1;
                    restorePath = null;
                    if (restoreHistory.size() == 15) {
                        restoreHistory.remove(1);
                        restoreIndex--;
                    }
                } else {
                    Bitmap newBlurBitmap = Bitmap.createBitmap(blurredBitmap);
                    // blurredBitmap with the stroke applied becomes the new sourceBitmap base.
                    sourceBitmap = Bitmap.createBitmap(newBlurBitmap);
                    undoHistory.add(newBlurBitmap);
                    undoIndex = undoHistory.size() - 1;
                    strokePath = null;
                    if (undoHistory.size() == 15) {
                        undoHistory.remove(1);
                        undoIndex--;
                    }
                }
                historyPending = false;
            }
        }

        // The cursor shows only while both coordinates are non-zero, so it disappears after
        // ACTION_UP; its radius is half strokeWidth in bitmap units.
        if (touchX != 0 && touchY != 0) {
            Paint c = createStrokePaint();
            canvas.drawCircle(touchX, touchY, strokeWidth / 2, c);
        }

        // Reports whichever history is active, restore or erase.
        if (!firstDraw) {
            if (restoreMode) {
                updateUndoState(restoreHistory, restoreIndex);
            } else {
                updateUndoState(undoHistory, undoIndex);
            }
        } else {
            firstDraw = false;
        }
    }

    /*
    onTouchEvent override
    */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        // The midpoint is recorded before the detector runs, so onScale scales about it.
        if (event.getPointerCount() == 2) {
            pinchX = (event.getX(0) + event.getX(1)) / 2.0f;
            pinchY = (event.getY(0) + event.getY(1)) / 2.0f;
        }
        if (!zoomEnabled) {
            // The detector runs first so that onScale can set scaling before this move is handled.
            scaleDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch[0] = eventX;
                    lastTouch[1] = eventY;
                    break;
                case MotionEvent.ACTION_UP:
                    scaling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!scaling) {
                        // Pans by the finger movement since the last event, in screen pixels.
                        transformMatrix.postTranslate(eventX - lastTouch[0], eventY - lastTouch[1]);
                        lastTouch[0] = eventX;
                        lastTouch[1] = eventY;
                    }
                    break;
            }
        } else {
            float[] touchPoint = new float[]{eventX, eventY};
            // Maps the view point into bitmap coordinates through the inverse of the view
            // transform.
            inverseMatrix.mapPoints(touchPoint);
            touchX = touchPoint[0];
            touchY = touchPoint[1];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new stroke discards redo entries past the current index.
                    trimHistory();
                    if (restoreMode) {
                        if (restorePath == null) {
                            restorePath = new Path();
                        }
                        restorePath.moveTo(touchX, touchY);
                    } else {
                        if (strokePath == null) {
                            strokePath = new Path();
                        }
                        strokePath.moveTo(touchX, touchY);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    touchX = 0.0f;
                    touchY = 0.0f;
                    // onDraw saves the finished stroke to history on the next frame.
                    historyPending = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (restoreMode) {
                        if (restorePath != null) {
                            restorePath.lineTo(touchX, touchY);
                        }
                    } else if (strokePath != null) {
                        strokePath.lineTo(touchX, touchY);
                    }
                    break;
                // getAction is not masked, so pointer-down or pointer-up from a second finger
                // lands here and the event is not consumed.
                default:
                    return false;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Pinch handler that applies each scale step to transformMatrix.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            BlurView.this.scaling = true;
            BlurView.this.scaleFactor = detector.getScaleFactor();
            BlurView.this.scaleFactor = detector.getScaleFactor();
            // Stops zoom-out once the scale is below minScale but still allows zoom-in; the check
            // runs before the step, so the scale can end slightly under 0.2.
            if (BlurView.this.getScale() < BlurView.this.minScale && BlurView.this.scaleFactor < 1.0f) {
                BlurView.this.scaleFactor = 1.0f;
            }
            // Pivots on the two-finger midpoint stored by onTouchEvent.
            BlurView.this.transformMatrix.postScale(BlurView.this.scaleFactor, BlurView.this.scaleFactor, pinchX, pinchY);
            invalidate();
            return true;
        }
    }

    /*
     * Setting blur image
     * Param : blur radius, below 1 keeps the unblurred image
     * */
    public void setBlurBitmap(int radius) {
        // Without blurEnabled the effect layer is left unchanged.
        if (blurEnabled) {
            if(overlayBitmap == null) {
                // A radius below 1 shows the unblurred image and rebuilds maskedOriginal from it.
                if (radius < 1) {
                    originalBitmap = Bitmap.createBitmap(workingBitmap);
                    buildMaskedOriginal();
                    invalidate();
                    return;
                }
                // Always blurs the untouched workingBitmap, so repeated calls replace the blur
                // instead of blurring again; buildMaskedOriginal then clips the new layer to the
                // areas not yet erased.
                Bitmap processedBlurBitmap = blurBitmap(workingBitmap, radius);
                originalBitmap = processedBlurBitmap;
                buildMaskedOriginal();
            } else {
                // With an overlay the radius is ignored and the overlay becomes the effect layer.
                originalBitmap = Bitmap.createBitmap(overlayBitmap);
                buildMaskedOriginal();
            }
            invalidate();
        }
    }

    public void setBlurRadius(float radius) {
        // Changes only the brush edge softness, picked up when onDraw rebuilds the paints.
        blurRadius = radius;
        invalidate();
    }

    public void setCavasMatrix(float translate) {
        // Replaces the whole view transform with a vertical shift, discarding any zoom or pan.
        transformMatrix = null;
        transformMatrix = new Matrix();
        transformMatrix.postTranslate(0, translate);
        invalidate();
    }

    // Method: changes editing mode
    public void setMode(int mode) {
        this.mode = mode;
        // mode is set first, so the last composite is baked into the new mode's base and both
        // histories reset.
        setBitmapForRestore(false);
        invalidate();
    }

    public void setOnUndoStateListener(UndoStateListener undoStateListener) {
        // Must be set before any draw after the first, because updateUndoState calls it directly.
        this.undoStateListener = undoStateListener;
    }

    // Method: Restore mode select or deselect
    public void setRestore(boolean restoreChecked) {
        // Either way, the current composite is baked into the layer, the restore mask starts
        // empty, and both histories start again from there.
        restoreMode = restoreChecked;
        if (restoreMode) {
            if (this.mode == 1) {
                maskedOriginal = Bitmap.createBitmap(resultBitmap);
                restoreBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            } else {
                sourceBitmap = Bitmap.createBitmap(resultBitmap);
                altRestoreBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            }
        } else if (this.mode == 1) {
            maskedOriginal = Bitmap.createBitmap(resultBitmap);
            restoreBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        } else {
            sourceBitmap = Bitmap.createBitmap(resultBitmap);
            altRestoreBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        }
        restoreHistory.clear();
        undoHistory.clear();
        undoIndex = 0;
        restoreIndex = 0;
        // Both histories restart from the state just baked, which undo goes back to.
        undoHistory.add(this.mode == 1 ? maskedOriginal : sourceBitmap);
        restoreHistory.add(this.mode == 1 ? restoreBitmap : altRestoreBitmap);
        invalidate();
    }

    public void setScale(float sc) {
        // Scales about the image centre where it is shown now.
        float[] center = {centerPoint[0], centerPoint[1]};
        transformMatrix.mapPoints(center);
        transformMatrix.postScale(sc, sc, center[0], center[1]);
        invalidate();
    }

    public void setStateZoom(boolean enabled) {
        // true makes touches draw; false makes them pan and zoom.
        zoomEnabled = enabled;
    }

    public void setStrokeWidth(float width) {
        // Used by the paints and the cursor circle on the next draw.
        strokeWidth = width;
        invalidate();
    }

    public void setTranslate(float translateX) {
        // A post-translation moves by screen pixels, whatever the current zoom.
        transformMatrix.postTranslate(translateX, 0);
        invalidate();
    }

    // Method: draw Mask Layer
    protected void drawMaskedLayer() {
        if (this.mode == 1) {
            // Mode 1 resets eraseMask to maskedOriginal.
            eraseMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // An identity matrix keeps the base aligned with the untransformed stroke replay.
            eraseMaskCanvas.setMatrix(null);
            eraseMaskCanvas.drawBitmap(maskedOriginal, 0, 0, null);
            return;
        }
        // Mode 2 resets blurredBitmap to sourceBitmap in the same way.
        blurCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        blurCanvas.setMatrix(null);
        blurCanvas.drawBitmap(sourceBitmap, 0, 0, null);
    }
}
