/*
 * Lets the user erase parts of a sticker bitmap with soft strokes and paint parts back in a
 * restore mode that takes pixels from CutActivity.cachedBitmap. Touch points are mapped through
 * the inverse of CutActivity.displayMatrix into bitmap space and built into a path. On finger-up
 * the path is added to a history list and an active list, together with its paint. Each onDraw
 * rebuilds the result from workingBitmap and reports it to the EraserChangeListener, so that
 * listener and the UndoStateListener must be set before the first draw. Undo drops the last active
 * path, and redo takes the next one back from history by index.
 */
package com.garreza.fenlavio.feature.cut;

import app.util.BitmapUtils2;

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
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.garreza.fenlavio.feature.erasersticker.StickerView;

import java.util.ArrayList;
import java.util.List;

public class EraserView extends View {
    /**
     * Restore stroke being drawn. It is null outside a gesture.
     */
    private Path restorePath;
    private Paint eraserPaint;
    /**
     * Composited result, the same size as workingBitmap, rebuilt on every draw.
     */
    private Bitmap cropBitmap;
    Canvas cropCanvas;
    private EraserChangeListener eraserChangeListener;
    public float touchX;
    public float touchY;
    private UndoStateListener undoStateListener;
    UndoListener undoClickListener;
    private Paint strokePaint;
    private Paint maskPaint;
    float[] tmpPoint = new float[2];
    public Matrix inverseMatrix = new Matrix();
    /**
     * Every committed erase path, including undone ones that can still be redone.
     */
    List pathHistory = new ArrayList<>();
    /**
     * The erase paths currently applied. They always form a prefix of pathHistory in the same
     * order.
     */
    List activePaths = new ArrayList<>();
    /**
     * Paint used for each erase path, at the same index as the path.
     */
    List activePaints = new ArrayList<>();
    /**
     * Restore-mode counterparts of the three erase lists above.
     */
    List restorePathHistory = new ArrayList<>();
    List restoreActivePaths = new ArrayList<>();
    List restoreActivePaints = new ArrayList<>();
    private boolean restoreMode = false;
    private float strokeWidth = 50;
    /**
     * Higher values give a sharper stroke. At 100 or more the stroke has no blur at all.
     */
    private float blurRadius = 50;
    private Path erasePath = new Path();
    protected Paint bitmapPaint = new Paint();
    Context context;
    Bitmap stickerBitmap;
    /**
     * Base image each draw starts from.
     */
    private Bitmap workingBitmap;
    Region pathRegion;
    Region clipRegion;
    float centerX;
    float centerY;
    /**
     * Layer that collects restored pixels before they are laid over cropBitmap.
     */
    Bitmap overlayBitmap;
    private final Canvas overlayCanvas;
    /**
     * When set, getCenterX and getCenterY use the centre of this path's bounds.
     */
    private Path clipPath;

    public interface EraserChangeListener {
        void onBitmapChanged(Bitmap bitmap);
    }

    /**
     * Must run after workingBitmap is set. The identity matrix makes the copy pixel-for-pixel at
     * the origin.
     */
    private void initBitmaps() {
        Bitmap b = workingBitmap;
        if (b != null) {
            cropBitmap = Bitmap.createBitmap(b.getWidth(), workingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        this.cropCanvas = new Canvas();
        this.cropCanvas.setBitmap(cropBitmap);
        this.cropCanvas.setMatrix(null);
        this.cropCanvas.drawBitmap(workingBitmap, 0, 0, null);
    }

    private void initStrokePaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        // With the default width 50 and blur 50, the blur radius is 50*50*1.8/200 = 22.5. At blur
        // 0 or below it is 50*1.8/2 = 45.
        if (blurRadius >= 100 || strokeWidth <= 0) {
            strokePaint.setMaskFilter(null);
        } else if (blurRadius <= 0) {
            strokePaint.setMaskFilter(new
                    BlurMaskFilter(strokeWidth * 1.8f / 2, BlurMaskFilter.Blur.NORMAL));
        } else {
            strokePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * (100 - blurRadius) * 1.8f / 200,
                    BlurMaskFilter.Blur.NORMAL));
        }
        // SRC_IN keeps the source only where the destination has alpha, so cachedBitmap shows
        // through in the shape of the stroke.
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Undo is enabled only if both lists are non-empty. Redo is enabled only if some history is
     * undone: with 3 history entries and 1 active, both are enabled.
     */
    private void updateUndoState(List paths, List activePaths, List activePaints) {
        if (paths.size() > 0) {
            if (activePaths.size() < paths.size()) {
                this.undoStateListener.setRedoEnabled(true);
            } else {
                this.undoStateListener.setRedoEnabled(false);
            }
            this.undoStateListener.setUndoEnabled(true);
        } else {
            this.undoStateListener.setUndoEnabled(false);
            this.undoStateListener.setRedoEnabled(false);
        }
        if (activePaths.size() == 0) {
            this.undoStateListener.setUndoEnabled(false);
        }
    }

    private void clearOverlay() {
        overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        overlayCanvas.setMatrix(null);
    }

    /**
     * Undo removes only the path and leaves its paint in place, so redo finds the matching paint
     * at the same index.
     */
    private void initUndoListener() {
        undoClickListener = new UndoListener() {
            @Override
            public void onUndo() {
                if (restoreMode) {
                    if (restoreActivePaths.size() > 0) {
                        List list = restoreActivePaths;
                        list.remove(list.size() - 1);
                    }
                } else if (activePaths.size() > 0) {
                    List list2 = activePaths;
                    list2.remove(list2.size() - 1);
                }
                invalidate();
            }

            @Override
            public void onRedo() {
                if (restoreMode) {
                    List list = restoreActivePaths;
                    // Relies on active being shorter than history, which updateUndoState signals
                    // by enabling redo.
                    list.add(restorePathHistory.get(list.size()));
                } else {
                    List list2 = activePaths;
                    list2.add(pathHistory.get(list2.size()));
                }
                invalidate();
            }
        };
    }

    /**
     * Call only once the view is no longer drawn, since onDraw uses both bitmaps.
     */
    public void recycleBitmaps() {
        BitmapUtils2.recycleBitmap(overlayBitmap);
        BitmapUtils2.recycleBitmap(workingBitmap);
    }

    public void initEraserPaint() {
        eraserPaint = new Paint();
        // With alpha 0 and SRC_OUT, the result has zero alpha where the stroke covers, so the
        // stroke clears pixels. The blur feathers the edge.
        eraserPaint.setAlpha(0);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(strokeWidth);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        if (blurRadius >= 100 || strokeWidth <= 0) {
            eraserPaint.setMaskFilter(null);
        } else if (blurRadius <= 0) {
            eraserPaint.setMaskFilter(new
                    BlurMaskFilter(strokeWidth * 1.8f / 2, BlurMaskFilter.Blur.NORMAL));
        } else {
            eraserPaint.setMaskFilter(new BlurMaskFilter(strokeWidth *
                    (100 - blurRadius) * 1.8f / 200, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    /**
     * Region.setPath clips the path to the sticker bounds first. The sum is halved in integers, so
     * left 10 and right 25 give 17.
     */
    public float getCenterX() {
        if (clipPath != null) {
            pathRegion.setPath(clipPath, clipRegion);
            Rect clipRect = pathRegion.getBounds();
            return (clipRect.right + clipRect.left) / 2;
        }
        return stickerBitmap.getWidth() / 2;
    }

    public float getCenterY() {
        if (clipPath != null) {
            pathRegion.setPath(clipPath, clipRegion);
            Rect clipRect = pathRegion.getBounds();
            return (clipRect.bottom + clipRect.top) / 2;
        }
        return stickerBitmap.getHeight() / 2;
    }

    public Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public UndoListener getOnUndoClickListener() {
        return undoClickListener;
    }

    public float getSize() {
        return strokeWidth;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Clearing first is needed because cropCanvas draws onto the same bitmap every frame.
     */
    protected void redrawBase() {
        this.cropCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.cropCanvas.setMatrix(null);
        this.cropCanvas.drawBitmap(workingBitmap, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints are rebuilt on each draw so that width and blur changes apply to the next stroke.
        // Committed strokes keep the paint object they were stored with.
        initEraserPaint();
        initStrokePaint();
        // The bitmap is drawn at 0,0 in bitmap space, and the display matrix places it on screen.
        // The inverse is refreshed so that touch mapping follows the current matrix.
        canvas.setMatrix(CutActivity.displayMatrix);
        CutActivity.displayMatrix.invert(inverseMatrix);
        clearOverlay();
        redrawBase();

        // Each restore path is drawn as a mask, then cachedBitmap is drawn with SRC_IN to fill it.
        for (int i = 0; i < restoreActivePaths.size(); i++) {
            overlayCanvas.setMatrix(null);
            overlayCanvas.drawPath((Path) restoreActivePaths.get(i), (Paint) restoreActivePaints.get(i));
            overlayCanvas.drawBitmap(CutActivity.cachedBitmap, 0.0f, 0.0f, maskPaint);
        }
        if (restorePath != null) {
            overlayCanvas.setMatrix(null);
            overlayCanvas.drawPath(restorePath, strokePaint);
            overlayCanvas.drawBitmap(CutActivity.cachedBitmap, 0.0f, 0.0f, maskPaint);
        }
        // Draws the first activePaths.size() entries of pathHistory, which match activePaths after
        // any trimming.
        for (int i = 0; i < activePaths.size(); i++) {
            this.cropCanvas.setMatrix(null);
            this.cropCanvas.drawPath((Path) pathHistory.get(i), (Paint) activePaints.get(i));
        }
        if (erasePath != null) {
            this.cropCanvas.setMatrix(null);
            this.cropCanvas.drawPath(erasePath, eraserPaint);
        }

        if (this.restoreMode) {
            updateUndoState(restorePathHistory, restoreActivePaths, restoreActivePaints);
        } else {
            updateUndoState(pathHistory, activePaths, activePaints);
        }
        // The overlay is laid on after erasing, so restored pixels also show over areas that were
        // erased.
        cropCanvas.drawBitmap(overlayBitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(cropBitmap, 0, 0, bitmapPaint);
        eraserChangeListener.onBitmapChanged(cropBitmap);
        // The brush circle is drawn in bitmap space. ACTION_UP resets both coordinates to 0 to
        // hide it.
        if (touchX != 0 && touchY != 0) {
            // Draw the eraser size circle
            Paint eraserSizePaint = new Paint();
            eraserSizePaint.setStyle(Paint.Style.STROKE);
            eraserSizePaint.setColor(Color.RED);
            eraserSizePaint.setStrokeWidth(5);
            canvas.drawCircle(touchX, touchY, strokeWidth / 2, eraserSizePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float tx = event.getX();
        float ty = event.getY();

        // After an undo, a new touch discards the redo entries. With 5 in history and 3 active,
        // history is cut to those 3 and the paints to the first 3.
        if (activePaths.size() < pathHistory.size()) {
            pathHistory.clear();

            for (Object path : activePaths) {
                pathHistory.add(path);
            }

            List list = new ArrayList();

            for (int i = 0; i < activePaths.size(); i++) {
                list.add((Paint) activePaints.get(i));
            }

            activePaints.clear();
            activePaints = list;
        }
        float[] tmp = new float[]{tx, ty};
        // Turns screen coordinates into bitmap coordinates, matching how onDraw positions the
        // bitmap.
        inverseMatrix.mapPoints(tmp);
        touchX = tmp[0];
        touchY = tmp[1];
        if (restoreMode) {
            if (restoreActivePaths.size() < restorePathHistory.size()) {
                restorePathHistory.clear();

                for (Object path : restoreActivePaths) {
                    restorePathHistory.add(path);
                }

                List list = new ArrayList();

                for (int i = 0; i < restoreActivePaths.size(); i++) {
                    list.add((Paint) restoreActivePaints.get(i));
                }

                restoreActivePaints.clear();
                restoreActivePaints = list;
            }
        } else {
            if (activePaths.size() < pathHistory.size()) {
                pathHistory.clear();

                for (Object path : activePaths) {
                    pathHistory.add(path);
                }

                List list = new ArrayList();

                for (int i = 0; i < activePaths.size(); i++) {
                    list.add((Paint) activePaints.get(i));
                }

                activePaints.clear();

                activePaints = list;
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (restoreMode) {
                    restorePath = new Path();
                    restorePath.moveTo(touchX, touchY);
                } else {
                    erasePath = new Path();
                    erasePath.moveTo(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (restoreMode) {
                    restorePath.lineTo(touchX, touchY);
                } else {
                    erasePath.lineTo(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (restoreMode) {
                    // The path goes into both history and active, so redo stays disabled until the
                    // next undo.
                    restorePathHistory.add(restorePath);
                    restoreActivePaths.add(restorePath);
                    restoreActivePaints.add(strokePaint);
                } else {
                    pathHistory.add(erasePath);
                    activePaths.add(erasePath);
                    activePaints.add(eraserPaint);
                }
                erasePath = null;
                restorePath = null;
                touchX = 0;
                touchY = 0;
                break;
            // Any other action, such as a cancel, returns false without redrawing and keeps the
            // path that is in progress.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public void setBlurRadius(float f) {
        blurRadius = f;
        invalidate();
    }

    public void setOnEraserChange(EraserChangeListener eraserChangeListener) {
        this.eraserChangeListener = eraserChangeListener;
        invalidate();
    }

    public void setOnUndoStateListener(UndoStateListener undoStateListener) {
        // A null listener is ignored. A new one starts with both buttons disabled.
        if (undoStateListener != null) {
            this.undoStateListener = undoStateListener;
            undoStateListener.setUndoEnabled(false);
            this.undoStateListener.setRedoEnabled(false);
        }
    }

    public void setPath(Path path) {
        this.clipPath = path;
    }

    /**
     * Makes the current result the new base, so edits made so far stay fixed. The other mode's
     * history is then cleared and can no longer be undone.
     */
    public void setRestore(boolean z) {
        this.restoreMode = z;
        if (z) {
            Bitmap bitmap = this.cropBitmap;
            this.workingBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), cropBitmap.getHeight(), false);
            pathHistory.clear();
            activePaths.clear();
            activePaints.clear();
        } else {
            Bitmap bitmap2 = this.cropBitmap;
            this.workingBitmap = Bitmap.createScaledBitmap(bitmap2, bitmap2.getWidth(), cropBitmap.getHeight(), false);
            restorePathHistory.clear();
            restoreActivePaths.clear();
            restoreActivePaints.clear();
        }
        invalidate();
    }

    /**
     * Also sets the radius of the brush circle. Committed strokes keep their old width.
     */
    public void setStrokeWidth(float f) {
        strokeWidth = f;
        invalidate();
    }

    /**
     * pathRegion and clipRegion must exist before getCenterX and getCenterY run. workingBitmap
     * must exist before the overlay and initBitmaps use it.
     */
    public EraserView(Context context, StickerView stickerView, Path path) {
        super(context);
        this.context = context;
        this.clipPath = path;
        this.stickerBitmap = stickerView.getSavedStickerBitmap();
        this.workingBitmap = Bitmap.createBitmap(stickerView.getSavedStickerBitmap());
        this.pathRegion = new Region();
        this.clipRegion = new Region(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
        CutActivity.displayMatrix.invert(this.inverseMatrix);
        this.centerX = getCenterX();
        this.centerY = getCenterY();
        initUndoListener();
        this.overlayBitmap = Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap.getHeight(),
                workingBitmap.getConfig());
        this.overlayCanvas = new Canvas(this.overlayBitmap);
        initStrokePaint();
        initBitmaps();
    }

    /**
     * Same as the constructor above but without a clip path, so the centre falls at the middle of
     * the sticker.
     */
    public EraserView(Context context, StickerView stickerView) {
        super(context);
        this.context = context;
        this.stickerBitmap = stickerView.getSavedStickerBitmap();
        this.workingBitmap = Bitmap.createBitmap(stickerView.getSavedStickerBitmap());
        this.pathRegion = new Region();
        this.clipRegion = new Region(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
        CutActivity.displayMatrix.invert(this.inverseMatrix);
        this.centerX = getCenterX();
        this.centerY = getCenterY();
        initUndoListener();
        this.overlayBitmap = Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap.getHeight(),
                workingBitmap.getConfig());
        this.overlayCanvas = new Canvas(this.overlayBitmap);
        initStrokePaint();
        initBitmaps();
    }


}
