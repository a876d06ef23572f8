/*
 * Shows a source image under a view matrix and overlays a blur built by stacking transformed,
 * fading copies of that image into a separate result bitmap: scaled about a focal point,
 * translated, or rotated about the focal point. The effect setters store a value and call
 * requestRender, which replaces any running RenderTask; the task runs renderEffect and then
 * invalidates, and onDraw composites a copy of the result over the source. Touches are mapped
 * through the inverse of the view matrix, which onDraw refreshes, to move the focal point and the
 * handle icon. setMatrixSetup must run before the first draw or render, since it creates the focal
 * point both of them read.
 */
package com.garreza.fenlavio.feature.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.frame.async.MyAsyncTask;
import com.garreza.fenlavio.R;

public class BlurCutView extends View {
    /**
     * Scratch bitmap the size of source, used by onDraw in mode 0 to limit the effect to the focal
     * circle before it reaches the screen.
     */
    private Bitmap buffer;
    private Canvas canvas;
    private float distance = 0.0f;
    private int steps = 1;
    Handler handler;
    private float[] matrixValues = new float[9];
    private Matrix matrix;
    /**
     * Target of renderEffect, cleared and fully redrawn on every render; onDraw and getBitmap only
     * read it.
     */
    private Bitmap resultBitmap;
    private Matrix scratchMatrix = new Matrix();
    private Bitmap source;
    private Paint brushPaint;
    private Matrix motionMatrix = new Matrix();
    private PorterDuffXfermode xferMode;
    private Matrix inverseMatrix = new Matrix();
    Bitmap handleIcon;
    /**
     * Selects the effect: 0 scales about the focal point, 1 translates, 2 rotates about the focal
     * point; any other value renders and overlays nothing.
     */
    private int mode = 0;
    Paint layerPaint;
    private int blurAlphaSetup = 255;
    private float blurAngle = 0.0f;
    private float blurFocal;
    private float blurRadian = 0.0f;
    private float alphaFocal = 255.0f;
    private float alphaRadian = 0.0f;
    /**
     * Center of scaling, rotation and the mode 0 circle, in source bitmap coordinates; null until
     * setMatrixSetup.
     */
    private float[] focalPoint;
    private float focalSize = 50.0f;
    private float strokeWidth = 50.0f;
    private float hardness = 50.0f;
    private Paint blurPaint;
    /**
     * Where the handle icon is drawn; it follows the finger on down and move but is not updated on
     * up.
     */
    float[] touchPoint = new float[2];
    private RenderTask renderTask;
    private Canvas layerCanvas;
    boolean active = false;
    /**
     * Last touch position mapped into bitmap coordinates; onDraw only draws the effect while
     * focalPoint[0] equals its x.
     */
    private float[] mappedPoint = new float[2];

    /**
     * Static entry that RenderTask uses to reach the private render method.
     */
    static void performRender(BlurCutView blurCutView) {
        blurCutView.renderEffect();
    }

    private void initBuffers() {
        Paint paint = new Paint();
        this.brushPaint = paint;
        paint.setAlpha(255);
        // resultBitmap matches the size and config of source so the stacked copies line up pixel
        // for pixel.
        this.resultBitmap = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
        this.canvas = new Canvas(this.resultBitmap);
        this.layerPaint = new Paint();
    }

    private void initMatrix() {
        this.matrix = new Matrix();
    }

    private void startRender() {
        // Requests cancellation of any task still in progress, then starts a fresh one, so the
        // newest parameters are rendered last; both branches end by installing and executing a new
        // task.
        RenderTask currentTask = this.renderTask;
        if (currentTask != null) {
            currentTask.cancel(true);
            RenderTask newTask = new RenderTask();
            this.renderTask = newTask;
            newTask.execute(new Void[0]);
            return;
        }
        RenderTask newTask = new RenderTask();
        this.renderTask = newTask;
        newTask.execute(new Void[0]);
    }

    // Draws the source repeatedly into the result bitmap with a growing transform per mode
    private synchronized void renderEffect() {
        // Clears the previous result and resets the accumulated transform so each render starts
        // from the untransformed image.
        this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.motionMatrix.reset();
        int currentMode = this.mode;
        if (currentMode == 0) {
            // Each pass draws with the transform and alpha left by the previous pass and then
            // grows them, so the first copy is the image unchanged at full opacity. The scale
            // factors compound: with blurFocal 0.01, passes 1 and 2 multiply by 1.01 and 1.02,
            // leaving 1.0302 for the copy drawn in pass 3.
            for (int step = 0; step < 15; step++) {
                this.canvas.setMatrix(this.motionMatrix);
                this.canvas.drawBitmap(this.source, 0.0f, 0.0f, this.brushPaint);
                this.motionMatrix.postScale((step * this.blurFocal) + 1.0f, (step * this.blurFocal) + 1.0f, this.focalPoint[0], this.focalPoint[1]);
                int alpha;
                // Integer division: pass 1 gives 255 - 10 = 245, pass 3 gives 224, pass 4 drops to
                // 155 - 41 = 114, and pass 14 gives 11.
                if (step == 0) {
                    alpha = 255;
                } else if (step < 4) {
                    alpha = 255 - ((step * 155) / 15);
                } else {
                    alpha = 155 - ((step * 155) / 15);
                }
                if (alpha < 0) {
                    alpha = 0;
                }
                this.brushPaint.setAlpha(alpha);
            }
            return;
        }
        if (currentMode == 1) {
            for (int step = 0; step < 20; step++) {
                this.canvas.setMatrix(this.motionMatrix);
                this.canvas.drawBitmap(this.source, 0.0f, 0.0f, this.brushPaint);
                // length grows with the pass, dx removes blurAngle per pass, and dy is the other
                // leg of a right triangle with hypotenuse length; with distance 2 and blurAngle 4,
                // pass 1 gives length 10, dx 6, dy 8.
                float progress = step;
                float length = this.distance * progress * 5.0f;
                float dx = length - (this.blurAngle * progress);
                float dy = (float) Math.sqrt((length * length) - (dx * dx));
                // A negative dx skips both the translation and the alpha update for that pass.
                if (dx < 0.0f) {
                    continue;
                }
                // Translations alternate in sign, so later copies land on alternating sides of the
                // start: with the numbers above, the offset is (6, 8) after pass 1, and pass 2
                // adds (-12, -16), giving (-6, -8).
                if (step % 2 == 0) {
                    this.motionMatrix.postTranslate(dx, dy);
                } else {
                    this.motionMatrix.postTranslate(-dx, -dy);
                }
                // Pass 1 gives 255 - 7 = 248; from pass 4 on, alpha is 100 minus 5 per pass, down
                // to 5 at pass 19.
                this.brushPaint.setAlpha(step == 0 ? 255 : step < 4 ? 255 - ((step * 155) / 20) : (int) (100.0f - ((progress * 100.0f) / 20.0f)));
            }
            return;
        }
        if (currentMode == 2) {
            for (int step = 0; step < 15; step++) {
                this.canvas.setMatrix(this.motionMatrix);
                this.canvas.drawBitmap(this.source, 0.0f, 0.0f, this.brushPaint);
                // Rotation angles compound, so the copy drawn in pass 3 is turned by 3 times
                // blurRadian degrees about the focal point.
                this.motionMatrix.postRotate(step * this.blurRadian, this.focalPoint[0], this.focalPoint[1]);
                int alpha;
                if (step == 0) {
                    alpha = 255;
                } else if (step < 4) {
                    // alphaRadian from setFadeRadial is subtracted from every copy after the
                    // first, with the result clamped at 0; with alphaRadian 50, pass 14 gives 100
                    // - 93.3 - 50, which is clamped to 0.
                    alpha = (int) ((255.0f - ((step * 155) / 15.0f)) - this.alphaRadian);
                } else {
                    alpha = (int) ((100 - ((step * 100) / 15.0f)) - this.alphaRadian);
                }
                if (alpha < 0) {
                    alpha = 0;
                }
                this.brushPaint.setAlpha(alpha);
            }
        }
    }

    public BlurCutView(Context context, Bitmap bitmap, int width, int height) {
        super(context);
        // Images wider than 1200 pixels are first scaled to 1200 wide with their aspect ratio
        // kept; every image is then scaled to the requested width and height.
        this.source = Bitmap.createScaledBitmap(bitmap.getWidth() > 1200 ? scaleBitmap(bitmap) : bitmap, width, height, false);
        this.buffer = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
        this.handleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_handle);
        // Sized to 40 dp here; setMatrixSetup divides it by the view scale so the matrix in onDraw
        // brings it back to about that size on screen.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, context.getResources().getDisplayMetrics());
        this.handleIcon = Bitmap.createScaledBitmap(this.handleIcon, iconSize, iconSize, false);
        // initBuffers reads source, so it must follow the scaling above; initBrushPaint uses the
        // default strokeWidth and hardness.
        initBuffers();
        initBrushPaint();
        initMatrix();
        this.handler = new Handler();
        this.xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        this.layerCanvas = new Canvas();
    }

    public void initBrushPaint() {
        Paint paint = new Paint();
        this.blurPaint = paint;
        paint.setAlpha(255);
        this.blurPaint.setAntiAlias(true);
        this.blurPaint.setStyle(Paint.Style.FILL);
        this.blurPaint.setStrokeJoin(Paint.Join.ROUND);
        this.blurPaint.setStrokeCap(Paint.Cap.ROUND);
        this.blurPaint.setStrokeWidth(this.strokeWidth);
        this.blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        float currentHardness = this.hardness;
        // The mask blur radius is strokeWidth * (100 - hardness) * 1.8 / 200: width 50 with
        // hardness 50 gives 22.5, and hardness 0 gives 45. Hardness 100 or more, or a non-positive
        // width, gives a hard edge.
        if (currentHardness >= 100.0f || this.strokeWidth <= 0.0f) {
            this.blurPaint.setMaskFilter(null);
        } else if (currentHardness <= 0.0f) {
            this.blurPaint.setMaskFilter(new BlurMaskFilter((this.strokeWidth * 1.8f) / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.blurPaint.setMaskFilter(new BlurMaskFilter(((this.strokeWidth * (100.0f - this.hardness)) * 1.8f) / 200.0f, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public void requestRender() {
        startRender();
    }

    public Bitmap scaleBitmap(Bitmap bmp) {
        float ratio = 1200.0f / bmp.getWidth();
        return Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * ratio), (int) (bmp.getHeight() * ratio), false);
    }

    /**
     * Renders on the calling thread. This method and renderEffect lock the same view, so a
     * background render cannot write resultBitmap while it is rendered and copied here, and the
     * caller gets a new bitmap.
     */
    public synchronized Bitmap getBitmap() {
        renderEffect();
        Bitmap copy = Bitmap.createBitmap(this.resultBitmap.getWidth(), this.resultBitmap.getHeight(), this.resultBitmap.getConfig());
        new Canvas(copy).drawBitmap(this.resultBitmap, 0.0f, 0.0f, null);
        return copy;
    }

    public float getDistanceMotion() {
        // Reports the distance with the same factor of 5 that renderEffect applies per pass.
        return this.distance * 5.0f;
    }

    float getScale() {
        // Length of the matrix's first column, which equals the uniform scale of a
        // scale-and-rotate matrix.
        this.matrix.getValues(this.matrixValues);
        float[] values = this.matrixValues;
        float scaleX = values[0];
        return (float) Math.sqrt((scaleX * scaleX) + (values[3] * values[3]));
    }

    float getXScale() {
        this.matrix.getValues(this.matrixValues);
        return this.matrixValues[0];
    }

    float getYScale() {
        this.matrix.getValues(this.matrixValues);
        return this.matrixValues[3];
    }

    public void updateBlurMask() {
        // Same radius rule as initBrushPaint, applied to the existing paint so its other settings
        // stay.
        float currentHardness = this.hardness;
        if (currentHardness >= 100.0f || this.strokeWidth <= 0.0f) {
            this.blurPaint.setMaskFilter(null);
        } else if (currentHardness <= 0.0f) {
            this.blurPaint.setMaskFilter(new BlurMaskFilter((this.strokeWidth * 1.8f) / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.blurPaint.setMaskFilter(new BlurMaskFilter(((this.strokeWidth * (100.0f - this.hardness)) * 1.8f) / 200.0f, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public void setMotionParams(float distance, int steps) {
        this.distance = distance;
        this.steps = steps;
        requestRender();
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        canvas.setMatrix(this.matrix);
        // The inverse is refreshed on every draw because onTouchEvent maps touches with it; before
        // the first draw it is still the identity.
        this.matrix.invert(this.inverseMatrix);
        canvas.drawBitmap(this.source, 0.0f, 0.0f, null);
        // A copy is drawn instead of the live bitmap because a render task may write
        // resultBitmap at any time; the copy is recycled at the end.
        Bitmap effectCopy = Bitmap.createBitmap(this.resultBitmap);
        // The effect is drawn only while the focal x equals the last mapped touch x; touch
        // handling and setMatrixSetup set both together.
        if (this.focalPoint[0] == this.mappedPoint[0]) {
            int currentMode = this.mode;
            if (currentMode == 0) {
                this.layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                this.layerCanvas.setBitmap(this.buffer);
                this.layerCanvas.drawBitmap(this.source, 0.0f, 0.0f, null);
                // Where the source is opaque, drawing the circle with SRC_OUT leaves a transparent
                // hole feathered by the mask filter. Drawing the effect with SRC_OUT next keeps it
                // only inside that hole and clears the rest, so the screen shows the effect within
                // the circle.
                this.layerCanvas.drawCircle(this.focalPoint[0], this.focalPoint[1], this.focalSize, this.blurPaint);
                this.layerPaint.setXfermode(this.xferMode);
                this.layerCanvas.drawBitmap(effectCopy, 0.0f, 0.0f, this.layerPaint);
                // Cleared so the screen draw below blends normally, with layerPaint contributing
                // only its alpha.
                this.layerPaint.setXfermode(null);
                // The screen gets the buffer as this draw left it.
                canvas.drawBitmap(this.buffer, 0.0f, 0.0f, this.layerPaint);
            } else if (currentMode == 2) {
                // Modes 1 and 2 overlay the whole effect, faded by the layerPaint alpha set in
                // setFadeFocal or setFadeMotion.
                canvas.drawBitmap(effectCopy, 0.0f, 0.0f, this.layerPaint);
            } else if (currentMode == 1) {
                canvas.drawBitmap(effectCopy, 0.0f, 0.0f, this.layerPaint);
            }
        }
        // The handle is hidden in mode 1, whose render does not use the focal point.
        if (this.mode != 1) {
            canvas.drawBitmap(this.handleIcon, this.touchPoint[0] - (this.handleIcon.getWidth() / 2.0f), this.touchPoint[1] - (this.handleIcon.getHeight() / 2.0f), (Paint) null);
        }
        effectCopy.recycle();
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        float[] point = this.mappedPoint;
        point[0] = x;
        point[1] = y;
        // Converts the screen position into bitmap coordinates with the inverse computed in the
        // last onDraw.
        this.inverseMatrix.mapPoints(point);
        int action = motionEvent.getAction();
        // Down and move only move the handle and focal point and redraw, so during a drag the mode
        // 0 circle follows the finger over the last rendered effect; up sets the focal point and
        // renders again.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    this.touchPoint[0] = this.mappedPoint[0];
                    this.touchPoint[1] = this.mappedPoint[1];
                    this.focalPoint[0] = this.mappedPoint[0];
                    this.focalPoint[1] = this.mappedPoint[1];
                    invalidate();
                }
            } else {
                this.focalPoint[0] = this.mappedPoint[0];
                this.focalPoint[1] = this.mappedPoint[1];
                requestRender();
            }
        } else {
            this.touchPoint[0] = this.mappedPoint[0];
            this.touchPoint[1] = this.mappedPoint[1];
            this.focalPoint[0] = this.mappedPoint[0];
            this.focalPoint[1] = this.mappedPoint[1];
            invalidate();
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public void setAngleMotion(float angle) {
        this.blurAngle = angle;
        requestRender();
    }

    public void setBlurFocal(float value) {
        this.blurFocal = value;
        requestRender();
    }

    public void setFadeFocal(float alpha) {
        this.alphaFocal = alpha;
        // setFadeMotion writes the same layerPaint alpha, so whichever fade setter runs last
        // decides the overlay opacity.
        this.layerPaint.setAlpha((int) alpha);
        requestRender();
    }

    public void setFadeMotion(int alpha) {
        this.blurAlphaSetup = alpha;
        this.layerPaint.setAlpha(alpha);
        requestRender();
    }

    public void setFadeRadial(float alpha) {
        this.alphaRadian = alpha;
        requestRender();
    }

    public void setHardness(float value) {
        this.hardness = value;
        // The mask is rebuilt before rendering so the next mode 0 draw uses the new edge.
        updateBlurMask();
        requestRender();
    }

    public void setMatrixSetup(Matrix matrix) {
        this.matrix.set(matrix);
        // Resets the focal point, mapped point and handle to the source center with integer
        // division, so an odd width rounds down. Making mappedPoint equal focalPoint lets onDraw
        // show the effect at once.
        float[] center = {this.source.getWidth() / 2, this.source.getHeight() / 2};
        this.focalPoint = center;
        this.mappedPoint = new float[]{center[0], center[1]};
        this.touchPoint = new float[]{this.focalPoint[0], this.focalPoint[1]};
        Bitmap icon = this.handleIcon;
        // Each call divides the icon's current size by the view scale; with scale 2, an 80 px icon
        // becomes 40 px.
        this.handleIcon = Bitmap.createScaledBitmap(icon, (int) (icon.getWidth() / getScale()), (int) (this.handleIcon.getHeight() / getScale()), false);
        invalidate();
    }

    public void setModeView(int mode) {
        this.mode = mode;
        // Mode 0 rebuilds blurPaint from the current strokeWidth and hardness.
        if (mode == 0) {
            initBrushPaint();
        }
        requestRender();
    }

    public void setSizeFocal(float size) {
        // One value serves as both the focal circle radius and the stroke width from which the
        // mask radius is derived.
        this.focalSize = size;
        this.strokeWidth = size;
        updateBlurMask();
        requestRender();
    }

    public void setValueBlurRadius(float value) {
        this.blurRadian = value;
        requestRender();
    }

    /**
     * Runs renderEffect in doInBackground and invalidates in onPostExecute, so each finished
     * render triggers onDraw with the new result.
     */
    class RenderTask extends MyAsyncTask<Void, Void, Void> {
        RenderTask() {
        }

        @Override // com.bramerel.frame.async.MyAsyncTask
        public Void doInBackground(Void... params) {
            BlurCutView.performRender(BlurCutView.this);
            return null;
        }

        @Override // com.bramerel.frame.async.MyAsyncTask
        public void onPostExecute(Void result) {
            refreshView(result);
        }

        public void refreshView(Void result) {
            BlurCutView.this.invalidate();
        }
    }
}
