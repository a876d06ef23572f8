/*
 * Lets the user erase or restore parts of a sticker bitmap with a finger, and keeps undo and redo
 * history of the results. Touches are mapped through the inverse of a view matrix shared with the
 * editor into bitmap coordinates and gathered into a path. Each onDraw rebuilds a working bitmap
 * from the newest snapshot plus that path, and after a single-finger lift the next draw commits it
 * as a new snapshot. Two lists hold snapshots: the undo stack, whose last entry is the current
 * image, and a mirror that keeps what undo removed, so the gap in their sizes is what redo can
 * bring back. Pinch, and one-finger drags in pan mode, change the shared matrix and an optional
 * picture-in-picture matrix together, and a listener is told after each commit, undo or redo
 * whether undo and redo are possible.
 */
package com.garreza.fenlavio.feature.erasersticker;

import app.util.MatrixUtils;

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
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.garreza.fenlavio.feature.frame.FrameEditorActivity;

import java.util.ArrayList;
import java.util.List;

public class EraserView extends View {

    /**
     * Receives the results of the size checks in updateUndoState and updateRedoState; each history
     * change calls one method of each pair.
     */
    public interface UndoRedoListener {

        void onRedoAvailable();
        void onRedoUnavailable();
        void onUndoAvailable();
        void onUndoUnavailable();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // GestureDetector reports the distance as previous minus current position, so it is
            // negated: a finger moving 10 px right gives distanceX -10 and a translation of +10,
            // and the picture follows the finger.
            applyTranslate(-distanceX, -distanceY);
            return true;
        }
    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The factor is the span ratio since the previous scale event, not since the pinch
            // began, so each call compounds on the matrix: three events of 1.1 give about 1.331 in
            // total.
            scaleFactor = detector.getScaleFactor();

            // Tâm scale là trung điểm giữa 2 điểm chạm (tính trong onTouchEvent).
            applyScale(scaleFactor, focusX, focusY);
            return true;
        }
    }

     Bitmap sourceBitmap;
    /**
     * canvasMatrix is the editor's own matrix object, so pan and zoom here move the editor's view
     * too; originalMatrix and pipMatrixBackup are copies kept for resetMatrix.
     */
    Matrix canvasMatrix, pipMatrix, pipMatrixBackup, originalMatrix;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;

    // Scale
    private float scaleFactor;
    private float focusX = 0F;
    private float focusY = 0F;

    Paint erasePaint;
    Context context;
    Path erasePath = new Path();
    /**
     * Undo stack of Bitmap snapshots: index 0 is the starting sticker and the last entry is the
     * image the layers are rebuilt from.
     */
    List bitmapHistory = new ArrayList();
    /**
     * Mirrors bitmapHistory entry for entry, but undo does not shrink it, so entries past
     * bitmapHistory's size are the ones redo can restore.
     */
    List redoHistory = new ArrayList();
    Matrix invertedMatrix = new Matrix();
    private boolean panMode;

    private float[] touchPoint;

    /**
     * 2 dp converted to pixels; drawCursor divides it by the zoom so the cursor ring stays this
     * thin on screen.
     */
    float minStrokeWidth;

    /**
     * Working layer the size of the sticker, rebuilt on each draw from the newest snapshot and the
     * current path, then copied into history when a stroke ends.
     */
    private Bitmap resultBitmap;
    private Canvas resultCanvas;

    public boolean multiTouch = false;
    /**
     * updatePaints treats 100 or more as a sharp edge and 0 or less as the widest blur.
     */
    private float hardness = 50F;
    /**
     * Stroke width in bitmap pixels, since the path is drawn on the bitmap-sized layer; on screen
     * it grows and shrinks with the zoom.
     */
    private float eraserSize = 50F;
    /**
     * Set on a single-finger lift; the next onDraw commits the stroke and clears it, so each
     * stroke is committed once.
     */
    private boolean strokeFinished = false;

    private int bitmapAlpha = 255;

    private Paint imagePaint;

    private Paint circlePaint;
    /**
     * True only from the first move until the lift, which keeps the cursor ring hidden until the
     * finger drags.
     */
    private boolean drawing = false;

    public EraserView(Context context, StickerView editor) {
        super(context);
        this.context = context;

        minStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2f, getResources().getDisplayMetrics());

        canvasMatrix =  editor.transform.canvasMatrix;
        sourceBitmap = editor.getSavedStickerBitmap();

        // The starting sticker becomes index 0 of both lists, which undo and the history cap keep.
        saveSnapshot(sourceBitmap);
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        originalMatrix = new Matrix();
        originalMatrix.set(canvasMatrix);

        // Same size and config as the sticker, so layer pixels line up one to one with snapshot
        // pixels.
        resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        resultCanvas = new Canvas(resultBitmap);
    }

    private void saveSnapshot(Bitmap bm) {
        // Lưu lịch sử vẽ; giữ nguyên originalBitmap
        bitmapHistory.add(Bitmap.createBitmap(bm));
        redoHistory.add(Bitmap.createBitmap(bm));
    }

    private void updateRedoState() {
        // Both lists share a prefix; redo is possible only when the mirror holds more, e.g. 5
        // entries against 3 after two undos. undoRedoListener must be set before this runs.
        if (this.bitmapHistory.size() < this.redoHistory.size()){
            undoRedoListener.onRedoAvailable();
        } else {
            undoRedoListener.onRedoUnavailable();
        }

    }

    private void updateUndoState() {

        if (undoRedoListener != null) {
            // One entry means only the starting sticker is left, so there is nothing to undo.
            if (this.bitmapHistory.size() > 1) {
                undoRedoListener.onUndoAvailable();
            } else {
                undoRedoListener.onUndoUnavailable();
            }
        }
    }

    private void drawCursor() {
        // Skipped on the frame that commits a stroke, so the ring drawn into the working layer
        // never ends up in a snapshot.
        if (!strokeFinished && touchPoint != null && !multiTouch) {
            if(drawing){
                // Dividing by the zoom keeps the ring's on-screen width at minStrokeWidth: at a
                // zoom of 2, a 4 px width becomes 2 bitmap px, drawn back out as 4.
                circlePaint.setStrokeWidth(minStrokeWidth/ MatrixUtils.getScale(canvasMatrix));
                resultCanvas.drawCircle(touchPoint[0], touchPoint[1],
                        eraserSize / 2, circlePaint);
            }
        }
    }

    private void drawEraseLayer() {
        if (erasePaint == null) updatePaints();

        // DST_OUT clears destination pixels under the stroke in proportion to its alpha, so the
        // blurred edge gives a soft cut.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Cleared first so the layer holds only the newest snapshot and the current path, not
        // earlier frames.
        resultCanvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        resultCanvas.drawBitmap((Bitmap) bitmapHistory.get(bitmapHistory.size() - 1), 0F, 0F, null);
        // Vẽ đường xóa
        resultCanvas.drawPath(erasePath, erasePaint);
        drawCursor();
    }
    private void applyScale(float factor, float focusX, float focusY) {
        // focusX and focusY are view coordinates and postScale applies after the existing
        // transform, so the point between the fingers stays in place.
        canvasMatrix.postScale(factor, factor, focusX, focusY);

        // The picture-in-picture matrix gets the same change so both views stay in step.
        if(pipMatrix != null) {

            pipMatrix.postScale(factor, factor, focusX, focusY);
        }
        invalidate();

        if(pipView != null) {

            pipView.invalidate();
        }

    }

    private void applyTranslate(float dx, float dy) {
        // Dùng postTranslate để cộng dồn thay vì thay thế
        canvasMatrix.postTranslate(dx, dy);

        if(pipMatrix != null) {

            pipMatrix.postTranslate(dx, dy);
        }

        invalidate();

        if(pipView != null) {

            pipView.invalidate();
        }
    }

    private void drawRestoreLayer() {

        // With no transfer mode, the path is painted as a plain mask shape whose blurred edges
        // fade out.
        erasePaint.setXfermode(null);

        resultCanvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        resultCanvas.drawPath(erasePath, erasePaint);


        // SRC_IN keeps the source sticker only where the mask already has alpha, leaving the
        // untouched original under the stroke.
        resultCanvas.drawBitmap(sourceBitmap, 0, 0, imagePaint);

        // The current snapshot goes on top last: its visible pixels cover the restored ones, and
        // erased gaps under the stroke show the original. Drawing it before the SRC_IN step would
        // have clipped it to the mask.
        resultCanvas.drawBitmap((Bitmap) bitmapHistory.get(bitmapHistory.size() - 1), 0f, 0f, null);
        drawCursor();
    }

    /**
     * History is capped at 12 entries. Index 0, the starting bitmap, is kept. The 13th add drops
     * index 1, so the history holds the start plus the latest 11 strokes. A new stroke first drops
     * the snapshots undo left for redo, so both lists stay in step.
     */
    private void commitStroke() {
        // E.g. after two undos there are 3 entries against 5, so the two redo snapshots are
        // removed before the new one is added.
        while (redoHistory.size() > bitmapHistory.size()) {
            redoHistory.remove(redoHistory.size() - 1);
        }
        bitmapHistory.add(Bitmap.createBitmap(resultBitmap));
        redoHistory.add(Bitmap.createBitmap(resultBitmap));

        if(bitmapHistory.size()>12){
            bitmapHistory.remove(1);
            redoHistory.remove(1);
        }
        // Resetting the path and clearing the layer give the next stroke a clean start; onDraw
        // shows the new snapshot directly for this frame.
        erasePath.reset();
        resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    public int getBitmapAlpha() {
        return this.bitmapAlpha;
    }

    public int getHardness() {
        return (int) hardness;
    }

    public int getSizeEraser() {
        return (int) eraserSize;
    }

    /**
     * Frees the working layer and drops the history. The snapshots are left to the collector,
     * since the newest one may have been handed to the sticker.
     */
    public void release() {
        resultBitmap.recycle();
        bitmapHistory.clear();
        redoHistory.clear();
    }

    public Bitmap getSourceBitmap(){

        // Returns the newest snapshot object held in the list, which later undo or redo do not
        // change.
        return (Bitmap) bitmapHistory.get(bitmapHistory.size()-1);
    }


    // ----- Paint New -----
    public void updatePaints() {
        erasePaint = new Paint();
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setAntiAlias(true);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        erasePaint.setStrokeWidth(eraserSize);

        // A hardness of 100 or more, or a size of zero or less, means no blur, which also keeps
        // the radius in the other branches above zero as BlurMaskFilter expects.
        if (hardness >= 100F || eraserSize <= 0F) {
            erasePaint.setMaskFilter(null);
        } else if(hardness <=0F) {
            // Widest blur: a radius of 0.9 times the size, e.g. 45 for a size of 50, the same
            // value the formula below gives at hardness 0.
            float innerRadius = eraserSize * 1.8F / 2;
            erasePaint.setMaskFilter(new BlurMaskFilter(innerRadius, BlurMaskFilter.Blur.NORMAL));
        } else {
            // The radius falls linearly with hardness: size 50 at hardness 50 gives 50 * 50 * 1.8
            // / 200 = 22.5, and at hardness 90 it gives 4.5.
            float innerRadius = eraserSize * (100F - hardness) * 1.8F / 200;
            erasePaint.setMaskFilter(new BlurMaskFilter(innerRadius, BlurMaskFilter.Blur.NORMAL));
        }

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.RED);

        imagePaint = new Paint();
        // Used by drawRestoreLayer to keep source pixels only inside the painted mask.
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Refreshed every frame so onTouchEvent maps touches into bitmap coordinates through the
        // latest pan and zoom.
        canvasMatrix.invert(invertedMatrix);
         // The layer and snapshots are in bitmap pixels; this matrix places them on screen.
         canvas.setMatrix(canvasMatrix);

        // 2 = xóa, 3 = khôi phục
        if(mode==2) {

            drawEraseLayer();
        } else if(mode==3){

            drawRestoreLayer();
        }

        // Runs after the layer was rebuilt with the finished path, so the committed snapshot holds
        // the whole stroke and no cursor.
        if (strokeFinished) {
            commitStroke();
            updateUndoState();
            updateRedoState();
        }


            Paint paint = new Paint();
            // bitmapAlpha only dims what is shown; snapshots keep their own alpha.
            paint.setAlpha(bitmapAlpha);

        if (strokeFinished) {
            // commitStroke has just cleared the layer, so this frame shows the new snapshot
            // instead.
            strokeFinished = false;

            canvas.drawBitmap((Bitmap) bitmapHistory.get(bitmapHistory.size() - 1), 0F, 0F, paint);
        } else {
            canvas.drawBitmap(resultBitmap, 0F, 0F, paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The scale detector sees every event first, so onScale works with the focus midpoint
        // saved from the previous two-finger event.
        scaleDetector.onTouchEvent(event);

        // Two fingers never extend the path; multiTouch stays set until the lift, so a finger left
        // down after a pinch does not draw either.
        if (event.getPointerCount() == 2) {
            multiTouch = true;
            focusX = (event.getX(0) + event.getX(1)) / 2f;
            focusY = (event.getY(0) + event.getY(1)) / 2f;
            return true;
        }
        // In pan mode, one-finger drags reach only the gesture detector and scroll the view.
        if(panMode){

            gestureDetector.onTouchEvent(event);
            return true;
        }

        touchPoint = new float[]{event.getX(), event.getY()};
        // Maps view pixels to sticker bitmap pixels, using the inverse built in the last onDraw.
        invertedMatrix.mapPoints(touchPoint);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                strokeFinished = false;
                multiTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch) break;
                drawing = true;
                // The path starts at the first move, so a touch that never moves adds no line.
                if(erasePath.isEmpty()){
                    erasePath.moveTo(touchPoint[0], touchPoint[1]);
                }
                erasePath.lineTo(touchPoint[0], touchPoint[1]);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A stroke interrupted by a pinch is dropped instead of committed.
                if (multiTouch) {
                    erasePath.reset();
                } else {
                    strokeFinished = true;
                }
                drawing = false;
                multiTouch = false;
                invalidate();
                break;
        }
        return true;
    }

    public void redo() {

        // Both lists share a prefix, so the undo stack's size is the index of the next redo
        // snapshot: with 3 entries, redoHistory.get(3) is added. Call only while onRedoAvailable
        // holds, or the index runs past the end.
        int currentStage = bitmapHistory.size();

        bitmapHistory.add(redoHistory.get(currentStage));

        updateUndoState();
        updateRedoState();
        invalidate();
    }

    public void resetMatrix() {
        // Puts back the matrix copied in the constructor; since canvasMatrix is shared, the
        // editor's view resets too.
        canvasMatrix.set(originalMatrix);
        invalidate();
        if(pipMatrix != null){

            pipMatrix.set(pipMatrixBackup);
        }
        if(pipView != null){
         pipView.invalidate();
        }
    }


    public void undo() {

        // Only the undo stack shrinks, so the mirror keeps this snapshot for redo. Call only while
        // onUndoAvailable holds, so index 0 stays and the next draw has a snapshot to read.
        bitmapHistory.remove(bitmapHistory.size()-1);

        updateUndoState();
        updateRedoState();
        invalidate();
    }

    public void setBitmapAlpha(int alpha) {
        this.bitmapAlpha = alpha;
        updatePaints();
    }

    public void setHardnessEraser(int progress) {
        this.hardness = progress;
        updatePaints();
    }

    public void setMode(int mode) {
        // 4 = kéo/zoom, không đổi chế độ vẽ
        if(mode == 4){
            panMode =true;
        }else{
            panMode =false;
            // 2 erases and 3 restores, as read in onDraw; any other value makes onDraw leave the
            // layer as it is.
            this.mode = mode;
        }
    }

    /**
     * Starts in erase mode.
     */
    private int mode = 2;

    public void setPipMatrix(Matrix pipMatrix) {
        this.pipMatrix = pipMatrix;
        // A copy of the matrix as first given, kept for resetMatrix, because pan and zoom change
        // the given matrix in place.
        this.pipMatrixBackup = new Matrix();
        this.pipMatrixBackup.set(pipMatrix);
    }

    public void setSizeEraser(int size) {
        this.eraserSize = size;
        updatePaints();
    }

    public void setUndoRedoStageChangeListener(UndoRedoListener undoRedoListener) {

        this.undoRedoListener = undoRedoListener;

        // Both are reported unavailable at once, whatever the history holds at this point.
        undoRedoListener.onUndoUnavailable();
        undoRedoListener.onRedoUnavailable();
    }
    public UndoRedoListener undoRedoListener;
    /**
     * Redrawn after each pan, zoom or reset so it follows pipMatrix.
     */
    private FrameEditorActivity.ImageCanvasView pipView;

    public void setPipView(FrameEditorActivity.ImageCanvasView pipView) {

        this.pipView = pipView;
    }


}
