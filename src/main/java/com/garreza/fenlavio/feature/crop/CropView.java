/*
 * Lets the user trace a freehand outline over a bitmap and cut the bitmap to it, drawing through
 * the static CutActivity.displayMatrix shared with the host. In translate mode touches pan and
 * pinch-zoom that matrix; otherwise they are mapped through its inverse into bitmap pixels to
 * build a Path. A drag of more than 20 px ends in applyPath, which fills the path into a fresh
 * mask, keeps source pixels only inside it and hands the result to the hosting CutActivity. Blur
 * mode consumes touches without acting on them, and the context must be a CutActivity, since
 * applyPath casts it.
 */
package com.garreza.fenlavio.feature.crop;

import app.util.BitmapUtils2;
import app.util.DashPaintUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.garreza.fenlavio.feature.cut.CutActivity;

public class CropView extends View implements View.OnTouchListener {
    boolean applied;
    /**
     * Besides disabling touch handling, this makes applyPath report through setCurrentBitmap
     * instead of setInitialBitmap and setMaskPath.
     */
    boolean blurMode;
    /**
     * Maps screen touches back to bitmap pixels; refreshed from displayMatrix in the constructor,
     * onDraw and onScale.
     */
    Matrix inverseMatrix;
    private Path path;
    /**
     * True between gestures so each ACTION_DOWN starts the new Path with moveTo; cleared on down
     * and set again on up.
     */
    boolean newStroke;

    Bitmap maskBitmap;
    private Bitmap displayBitmap;
    private Paint strokePaint;

    ScaleGestureDetector scaleDetector;

    private PointF lastPoint;

    private float scaleFactor;
    private boolean scaling;

    private Region pathRegion;
    private Region pathBounds;

    private boolean translateMode;
    Bitmap sourceBitmap;
    Canvas maskCanvas;
    /**
     * Stays bound to the bitmap made in initBitmaps, even after displayBitmap is replaced.
     */
    Canvas bitmapCanvas;
    Context context;

    float[] matrixValues;
    float[] centerPoint;

    float downX;
    float downY;

    private boolean moved;


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        
        /**
         * Zooms around the center of the path's bounds, or of the bitmap if there is no path,
         * mapped into screen space; e.g. at scale 0.19 a factor of 0.9 becomes 1.0, while a factor
         * of 1.1 still applies.
         */
        public boolean onScale(ScaleGestureDetector detector) {
            scaling = true;
            scaleFactor = detector.getScaleFactor();
            centerPoint[0] = (float) CropView.this.getCenterX();
            centerPoint[1] = (float) CropView.this.getCenterY();
            CutActivity.displayMatrix.mapPoints(centerPoint, centerPoint);
            scaleFactor = detector.getScaleFactor();
            // Stop shrinking once the image is already very small
            if (getScale() < 0.2f && scaleFactor < 1.0f) {
                scaleFactor = 1.0f;
            }
            CutActivity.displayMatrix.postScale(scaleFactor, scaleFactor, centerPoint[0], centerPoint[1]);
            CutActivity.displayMatrix.invert(inverseMatrix);
            invalidate();
            return true;
        }
    }

    public CropView(Context ctx, Bitmap bitmap) {
        super(ctx);
        this.newStroke = true;
        this.applied = false;
        this.blurMode = false;
        this.inverseMatrix = new Matrix();
        this.centerPoint = new float[]{0.0f, 0.0f};
        this.lastPoint = new PointF();
        this.scaling = false;
        this.translateMode = false;
        this.matrixValues = new float[9];
        this.context = ctx;
        this.sourceBitmap = bitmap;
        this.scaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());
        this.pathBounds = new Region();
        setOnTouchListener(this);
        initBitmaps();
        this.path = new Path();
        CutActivity.displayMatrix.invert(this.inverseMatrix);
    }

    private void setupStrokePaint() {
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setPathEffect(DashPaintUtils.createDashEffect());
        this.strokePaint.setStrokeWidth(5.0f);
        this.strokePaint.setColor(DashPaintUtils.RED_COLOR);
    }

    private void initBitmaps() {
        // Same size and config as the source, so later mask and source draws line up at (0, 0).
        this.displayBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
        this.bitmapCanvas = new Canvas(this.displayBitmap);
        this.bitmapCanvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
    }

    /**
     * A new Paint has FILL style and opaque black, so drawing the path fills its interior; SRC_IN
     * then copies source pixels only where that fill has alpha, leaving everything outside
     * transparent.
     */
    private void applyPath() {

        if (blurMode) {
            this.maskBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
            this.maskCanvas = new Canvas(this.maskBitmap);
            Paint maskPaint = new Paint();
            maskPaint.setDither(true);
            maskPaint.setStrokeJoin(Paint.Join.ROUND);
            maskPaint.setStrokeCap(Paint.Cap.ROUND);
            maskPaint.setPathEffect(new CornerPathEffect(10.0f));
            maskPaint.setAntiAlias(true);

            maskCanvas.drawPath(path, maskPaint);


            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, maskPaint);


            // The blur branch hands the cut-out on without invalidating; the normal branch below
            // also stores the path, sets applied and redraws.
            displayBitmap = maskBitmap;
            ((CutActivity) context).setCurrentBitmap(displayBitmap);
        } else {
            this.maskBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
            this.maskCanvas = new Canvas(this.maskBitmap);
            Paint maskPaint = new Paint();
            maskPaint.setDither(true);
            maskPaint.setStrokeJoin(Paint.Join.ROUND);
            maskPaint.setStrokeCap(Paint.Cap.ROUND);
            maskPaint.setPathEffect(new CornerPathEffect(10.0f));
            maskPaint.setAntiAlias(true);

            maskCanvas.drawPath(path, maskPaint);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, maskPaint);

            applied = true;
            ((CutActivity) context).setInitialBitmap(maskBitmap);
            ((CutActivity) context).setMaskPath(path);
            this.displayBitmap = this.maskBitmap;
            invalidate();
        }
    }

    /**
     * A zero distance becomes 0.1 so the result is never zero; e.g. (3, 4) from (0, 0) gives 5.0.
     */
    private double distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        double d = Math.sqrt((double) ((dx * dx) + (dy * dy)));
        if (d == 0.0d) {
            d = 0.1d;
        }
        return d;
    }

    /**
     * Wipes the working bitmap and recopies the source, so each frame's dashed outline lands on a
     * clean copy.
     */
    private void resetDisplay() {
        this.bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.bitmapCanvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
    }

    public void recycleBitmaps() {
        BitmapUtils2.recycleBitmap(this.maskBitmap);
        BitmapUtils2.recycleBitmap(this.displayBitmap);
    }

    /**
     * Runs applyPath first so maskCanvas holds the new cut-out, then strokes the path over it with
     * a zero-alpha, blurred DST_IN paint, which scales mask alpha under the stroke by the paint's
     * alpha. Below 20, n gives width 22 and radius 10; otherwise width n and radius n / 2 in
     * integer math, e.g. n = 25 gives width 25 and radius 12.
     */
    public void applyBlur(int n) {
        applyPath();
        this.strokePaint = new Paint();
        this.strokePaint.setAlpha(0);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(n < 20 ? 22.0f : n);
        this.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (n < 20) {
            strokePaint.setMaskFilter(new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            strokePaint.setMaskFilter(new BlurMaskFilter(n / 2, BlurMaskFilter.Blur.NORMAL));
        }
        this.maskCanvas.drawPath(this.path, this.strokePaint);
        invalidate();
    }

    /**
     * Center of the path's bounds clipped to the bitmap rectangle, halved in int math; e.g. bounds
     * 10 to 115 give 62. With no path it falls back to half the bitmap width.
     */
    public float getCenterX() {
        if (this.path != null) {
            this.pathRegion = new Region(0, 0, this.displayBitmap.getWidth(), this.displayBitmap.getHeight());
            this.pathBounds.setPath(this.path, this.pathRegion);
            Rect r = this.pathBounds.getBounds();
            return (float) ((r.right + r.left) / 2);
        }
        return (float) (this.displayBitmap.getWidth() / 2);
    }

    public float getCenterY() {
        if (this.path != null) {
            this.pathRegion = new Region(0, 0, this.displayBitmap.getWidth(), this.displayBitmap.getHeight());
            this.pathBounds.setPath(this.path, this.pathRegion);
            Rect r = this.pathBounds.getBounds();
            return (float) ((r.bottom + r.top) / 2);
        }
        return (float) (this.displayBitmap.getHeight() / 2);
    }

    public Path getPath() {
        return this.path;
    }

    /**
     * Length of the matrix's first column (scale-x and skew-y entries), so a plain 0.5 zoom
     * returns 0.5 and a rotation alone leaves 1.
     */
    float getScale() {
        CutActivity.displayMatrix.getValues(this.matrixValues);
        return (float) Math.sqrt(
                (this.matrixValues[0] * this.matrixValues[0]) +
                        (this.matrixValues[3] * this.matrixValues[3])
        );
    }

    
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        resetDisplay();
        canvas.setMatrix(CutActivity.displayMatrix);
        // The inverse is refreshed every frame so touch mapping follows pans and zooms made since
        // the last draw.
        CutActivity.displayMatrix.invert(this.inverseMatrix);
        if (this.path != null) {
            setupStrokePaint();
            this.bitmapCanvas.drawPath(this.path, this.strokePaint);
        }
        canvas.drawBitmap(this.displayBitmap, 0.0f, 0.0f, null);
    }

   
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("ada", "onTouch: " + event.getX() + " | " + event.getY());
        if (!blurMode) {

            float touchX = event.getX();
            float touchY = event.getY();
            // Every event feeds the scale detector; one-finger moves pan by the change from the
            // previous point, skipped while a pinch is active until ACTION_UP clears scaling.
            if (translateMode) {
                // Pan and pinch-zoom the image instead of drawing
                scaleDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastPoint.set(touchX, touchY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!scaling) {
                            CutActivity.displayMatrix.postTranslate(touchX - lastPoint.x, touchY - this.lastPoint.y);
                            lastPoint.set(touchX, touchY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        scaling = false;
                        break;

                    
                }

            } else
                // Draw the crop path in bitmap coordinates
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();

                        // Points are stored in bitmap pixels, so the path stays fixed to the image
                        // whatever the current pan and zoom.
                        float pts[] = {event.getX(), event.getY()};
                        inverseMatrix.mapPoints(pts);

                        path = new Path();
                        moved = false;
                        if (newStroke) {

                            this.path.moveTo(pts[0], pts[1]);
                            newStroke = false;
                        } else {
                            path.lineTo(pts[0], pts[1]);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        float pts2[] = {event.getX(), event.getY()};
                        inverseMatrix.mapPoints(pts2);

                        path.lineTo(pts2[0], pts2[1]);

                        // The threshold is in screen pixels; e.g. a move from (100, 100) to (112,
                        // 116) is exactly 20 and does not count.
                        if (distance(event.getX(), event.getY(), downX, downY) > 20) {
                            moved = true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:

                        float pts3[] = {event.getX(), event.getY()};
                        inverseMatrix.mapPoints(pts3);
                        path.lineTo(pts3[0], pts3[1]);

                        newStroke = true;
                        // Only a drag cuts the bitmap. Clearing path afterwards stops onDraw from
                        // outlining it and sends getCenterX and getCenterY to the bitmap center.
                        if (moved) {
                            applyPath();
                        }
                        path = null;
                        break;
                    default:
                        // Other actions return false without a redraw; the handled ones redraw and
                        // are consumed.
                        return false;
                }
            invalidate();
        }

        return true;

    }

    public void setBitmap(Bitmap bitmap) {
        this.displayBitmap = bitmap;
        invalidate();
    }

    public void setPath(Path path2) {
        this.path = path2;
    }

    /**
     * Multiplies the current zoom by n around the path or bitmap center in screen space, e.g. n =
     * 0.5 halves it; the inverse catches up in the next onDraw.
     */
    public void setScaleFit(float n) {
        this.centerPoint[0] = getCenterX();
        this.centerPoint[1] = getCenterY();
        CutActivity.displayMatrix.mapPoints(this.centerPoint, this.centerPoint);
        CutActivity.displayMatrix.postScale(n, n, this.centerPoint[0], this.centerPoint[1]);
        invalidate();
    }

    /**
     * On the next draw, resetDisplay copies this source into the working bitmap; the mask stays as
     * it is until the next applyPath.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        invalidate();
    }

    public void setStateBlur(boolean bln) {
        blurMode = bln;
    }

    public void setTranslate(boolean bln) {
        translateMode = bln;
        invalidate();
    }

}
