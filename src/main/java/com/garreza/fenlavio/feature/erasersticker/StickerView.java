package com.garreza.fenlavio.feature.erasersticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.garreza.fenlavio.widgets.textsticker.TextDecorView;

import app.util.BlurUtils;
import app.util.MatrixUtils;

/**
 * An image sticker. originalBitmap is its picture; the colour bitmap, when set, stands in for it,
 * then blur, motion blur and focal zoom are applied in that order to give the saved sticker
 * bitmap, the one drawn on screen and into the photo (same size as the picture). Opacity lives in
 * stickerPaint. Selecting the sticker enters its edit mode, deselecting or removing it leaves it;
 * the top-right handle duplicates it.
 */
public class StickerView extends TextDecorView {

    public interface StickerActionListener {
        void onEditModeEntered(StickerView sticker);

        void onEditModeExited(StickerView sticker);

        void onDuplicate(Bitmap bitmap, Matrix matrix);
    }

    private static final int STEPS = 8;

    public Bitmap originalBitmap;
    public Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public StickerData transform = new StickerData();
    private Bitmap colorBitmap;
    private Bitmap savedBitmap;
    private StickerActionListener actionListener;
    private int blurRadius;
    private float motionDistance;
    private float motionAngle;
    private int focalHorizontal;
    private int focalVertical;
    private int colorStickerIndex;
    private float[] srcQuad;
    private float[] dstQuad;

    public StickerView(Context context, Bitmap bitmap, StickerData saved, Bitmap resizeIcon, Bitmap removeIcon,
                       String resId, String path) {
        super(context);
        originalBitmap = bitmap;
        savedBitmap = bitmap;
        this.resizeIcon = resizeIcon;
        this.removeIcon = removeIcon;
        if (saved != null) {
            transform.canvasMatrix.set(saved.canvasMatrix);
        }
    }

    @Override
    public BaseData getData() {
        return transform;
    }

    public StickerData getStickerData() {
        return transform;
    }

    @Override
    protected void getContentBounds(RectF out) {
        out.set(transform.xPos, transform.yPos, transform.xPos + savedBitmap.getWidth(),
                transform.yPos + savedBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(transform.canvasMatrix);
        canvas.drawBitmap(savedBitmap, transform.xPos, transform.yPos, stickerPaint);
        canvas.restore();
        drawControls(canvas);
    }

    public void setStickerViewEditModeListener(StickerActionListener listener) {
        actionListener = listener;
    }

    @Override
    protected void onSelectionChanged(boolean selected) {
        if (actionListener == null) {
            return;
        }
        if (selected) {
            actionListener.onEditModeEntered(this);
        } else {
            actionListener.onEditModeExited(this);
        }
    }

    @Override
    protected boolean hasExtraHandle() {
        return true;
    }

    @Override
    protected void onExtraHandle() {
        if (actionListener != null) {
            actionListener.onDuplicate(savedBitmap, new Matrix(transform.canvasMatrix));
        }
    }

    public void setMatix(Matrix matrix) {
        transform.canvasMatrix.set(matrix);
        invalidate();
    }

    /**
     * While hidden (an eraser draws the sticker in its place) the sticker neither draws nor takes
     * touches.
     */
    public void hideControls() {
        setVisibility(View.INVISIBLE);
    }

    public void showControls() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Fits the sticker into its layer, or into the screen before the layer has a size.
     */
    public void fitToParent() {
        View parent = (View) getParent();
        int width = parent != null ? parent.getWidth() : 0;
        int height = parent != null ? parent.getHeight() : 0;
        if (width <= 0 || height <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        }
        setMatix(MatrixUtils.createFitMatrix(savedBitmap, width, height));
    }

    public void rotateBy(float degrees) {
        float[] center = {savedBitmap.getWidth() / 2f, savedBitmap.getHeight() / 2f};
        transform.canvasMatrix.mapPoints(center);
        transform.canvasMatrix.postRotate(degrees, center[0], center[1]);
        invalidate();
    }

    /**
     * Mirrors the sticker left to right about its own centre.
     */
    public void flip() {
        transform.canvasMatrix.preScale(-1f, 1f, savedBitmap.getWidth() / 2f, savedBitmap.getHeight() / 2f);
        invalidate();
    }

    public float getScale() {
        return MatrixUtils.getScale(transform.canvasMatrix);
    }

    public Bitmap getSavedStickerBitmap() {
        return savedBitmap;
    }

    /**
     * The new picture replaces the old one and its colour.
     */
    public void setBitmapSticker(Bitmap bitmap) {
        originalBitmap = bitmap;
        colorBitmap = null;
        applyEffects();
    }

    /**
     * Same as setBitmapSticker, for the result of a warp: the warp corners are dropped.
     */
    public void setStickerSource(Bitmap bitmap) {
        srcQuad = null;
        dstQuad = null;
        setBitmapSticker(bitmap);
    }

    public void resetEffects(float motionDistance, float motionAngle, int blurRadius, int focalHorizontal,
                             int focalVertical) {
        this.motionDistance = motionDistance;
        this.motionAngle = motionAngle;
        this.blurRadius = blurRadius;
        this.focalHorizontal = focalHorizontal;
        this.focalVertical = focalVertical;
        applyEffects();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBlurSticker() {
        return blurRadius;
    }

    public void setBlurSticker(int radius) {
        blurRadius = radius;
        applyEffects();
    }

    /**
     * Copies spread over distance percent of half the sticker's longer side, along angle degrees.
     */
    public void setMotionBlur(float distance, float angle) {
        motionDistance = distance;
        motionAngle = angle;
        applyEffects();
    }

    public float getMotionBlurDistance() {
        return motionDistance;
    }

    public float getMotionBlurAngle() {
        return motionAngle;
    }

    /**
     * Copies zoomed from the centre by up to horizontal and vertical percent of a fifth.
     */
    public void setFocalZoom(int horizontal, int vertical) {
        focalHorizontal = horizontal;
        focalVertical = vertical;
        applyEffects();
    }

    public int getFocalZoomHorizontal() {
        return focalHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalVertical;
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    public void setColorStickerIndex(int index) {
        colorStickerIndex = index;
    }

    /**
     * A tinted copy of the picture; the picture itself brings the plain colours back.
     */
    public void setColorBitmap(Bitmap bitmap) {
        colorBitmap = bitmap == originalBitmap ? null : bitmap;
        applyEffects();
    }

    public float[] getSrcQuad() {
        return srcQuad;
    }

    public void setSrcQuad(float[] src) {
        srcQuad = src;
    }

    public float[] getDstQuad() {
        return dstQuad;
    }

    public void setDstQuad(float[] dst) {
        dstQuad = dst;
    }

    private void applyEffects() {
        Bitmap result = colorBitmap != null ? colorBitmap : originalBitmap;
        if (blurRadius > 0) {
            result = BlurUtils.blurBitmap(result, blurRadius);
        }
        int width = result.getWidth();
        int height = result.getHeight();
        if (motionDistance > 0) {
            float reach = motionDistance / 100f * Math.max(width, height) / 2f;
            double radians = Math.toRadians(motionAngle);
            Matrix[] steps = new Matrix[STEPS];
            for (int i = 0; i < STEPS; i++) {
                float t = reach * ((float) i / (STEPS - 1) - 0.5f);
                steps[i] = new Matrix();
                steps[i].setTranslate((float) Math.cos(radians) * t, (float) Math.sin(radians) * t);
            }
            result = average(result, steps);
        }
        if (focalHorizontal > 0 || focalVertical > 0) {
            Matrix[] steps = new Matrix[STEPS];
            for (int i = 0; i < STEPS; i++) {
                float t = (float) i / (STEPS - 1) / 5f;
                steps[i] = new Matrix();
                steps[i].setScale(1 + t * focalHorizontal / 100f, 1 + t * focalVertical / 100f, width / 2f, height / 2f);
            }
            result = average(result, steps);
        }
        savedBitmap = result;
        invalidate();
    }

    /**
     * The mean of the bitmap drawn through each matrix: copy i is laid over the others with
     * weight 1 / (i + 1).
     */
    private static Bitmap average(Bitmap source, Matrix[] steps) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < steps.length; i++) {
            paint.setAlpha(255 / (i + 1));
            canvas.drawBitmap(source, steps[i], paint);
        }
        return out;
    }
}
