/*
 * Fits the bitmap into the given bounds by one uniform scale and keeps a crop rectangle in view
 * coordinates over it. The rectangle is mapped back to bitmap pixels by dividing by that scale.
 * ACTION_DOWN picks the drag state, either a corner index or a move flag, and each ACTION_MOVE
 * then uses it to shift or resize the rectangle inside the fitted image. setMode resets the
 * rectangle and fixes the width-to-height ratio that later resizes keep, and onDraw dims
 * everything outside the rectangle.
 */
package cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the bitmap fitted into maxWidth × maxHeight with a crop rectangle over it. Dragging inside
 * the rectangle moves it, dragging a corner resizes it. Mode 0 is free; modes 1 to 10 keep the
 * aspect ratios in RATIOS. The get*Pos methods give the rectangle in bitmap pixels.
 */
public class CropOverlayView extends View {
    /**
     * Each pair is width then height, so {16, 9} gives a ratio of about 1.78 and {1, 2} gives 0.5.
     */
    static final float[][] RATIOS = {{1, 1}, {2, 1}, {1, 2}, {3, 2}, {2, 3}, {4, 3}, {3, 4}, {4, 5}, {5, 7}, {16, 9}};

    private final Bitmap bitmap;
    /**
     * View pixels per bitmap pixel, the smaller of the two fit factors so the whole bitmap fits; a
     * 2000 × 1000 bitmap in 1000 × 1000 gives 0.5.
     */
    private final float scale;
    /**
     * The fitted bitmap in view coordinates, anchored at the origin; moves, resizes and setMode
     * keep crop inside it.
     */
    private final RectF image;
    private final RectF crop = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touch radius around a corner, 24 dp in pixels; twice that is the smallest side a resize asks
     * for.
     */
    private final float handle;
    private final float minSize;
    /**
     * Width over height of the crop, with 0 meaning free.
     */
    private float ratio;
    /**
     * 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1 when no corner is held.
     */
    private int dragCorner = -1;
    private boolean moving;
    private float lastX;
    private float lastY;

    public CropOverlayView(Context context, String sourcePath, int maxWidth, int maxHeight, Bitmap bitmap, int unused) {
        super(context);
        this.bitmap = bitmap;
        scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        image = new RectF(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        handle = 24 * getResources().getDisplayMetrics().density;
        minSize = handle * 2;
        crop.set(image);
    }

    public void setMode(int mode) {
        // Mode 0, negatives and anything past the table give free mode; mode 4 reads {3, 2} and
        // gives 1.5.
        ratio = mode <= 0 || mode > RATIOS.length ? 0 : RATIOS[mode - 1][0] / RATIOS[mode - 1][1];
        crop.set(image);
        if (ratio > 0) {
            // Largest box of this ratio that fits: for a 600 × 400 image and ratio 1, width is
            // min(600, 400) = 400, so the crop is 400 × 400 spanning x 100 to 500.
            float width = Math.min(image.width(), image.height() * ratio);
            float height = width / ratio;
            crop.set(image.centerX() - width / 2, image.centerY() - height / 2,
                    image.centerX() + width / 2, image.centerY() + height / 2);
        }
        invalidate();
    }

    public int getLeftPos() {
        return toBitmap(crop.left, bitmap.getWidth());
    }

    public int getTopPos() {
        return toBitmap(crop.top, bitmap.getHeight());
    }

    public int getRightPos() {
        return toBitmap(crop.right, bitmap.getWidth());
    }

    public int getBottomPos() {
        return toBitmap(crop.bottom, bitmap.getHeight());
    }

    private int toBitmap(float viewPos, int size) {
        // Divides by scale and clamps to 0..size, so with scale 0.5 a view x of 150 becomes 300.
        return Math.max(0, Math.min(size, Math.round(viewPos / scale)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes the view to the fitted image whatever the parent's constraints, so touch and draw
        // coordinates match image coordinates.
        setMeasuredDimension(Math.round(image.width()), Math.round(image.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, image, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // The top and bottom strips span the full width and the side strips only the crop's
        // height, so the four dimmed areas do not overlap.
        canvas.drawRect(image.left, image.top, image.right, crop.top, paint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, paint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        // Two lines each way split the crop into thirds.
        for (int i = 1; i < 3; i++) {
            float x = crop.left + crop.width() * i / 3;
            float y = crop.top + crop.height() * i / 3;
            canvas.drawLine(x, crop.top, x, crop.bottom, paint);
            canvas.drawLine(crop.left, y, crop.right, y, paint);
        }
        paint.setStrokeWidth(4);
        canvas.drawRect(crop, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = -1;
                float[] corners = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
                for (int i = 0; i < 4; i++) {
                    // The loop has no break, so when several corners lie within handle, as on a
                    // small crop, the highest index wins.
                    if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) < handle) {
                        dragCorner = i;
                    }
                }
                // A touch near a corner resizes, one elsewhere inside moves, and one outside does
                // nothing until the next ACTION_DOWN.
                moving = dragCorner < 0 && crop.contains(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    // The step is clamped so the crop stops at the image edge without changing
                    // size: with crop.right 580, image.right 600 and a step of 50, dx becomes 20.
                    float dx = Math.max(image.left - crop.left, Math.min(image.right - crop.right, x - lastX));
                    float dy = Math.max(image.top - crop.top, Math.min(image.bottom - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    // The finger position is clamped to the image first, so dragging past the edge
                    // pins the corner there.
                    resizeTo(Math.max(image.left, Math.min(image.right, x)), Math.max(image.top, Math.min(image.bottom, y)));
                }
                // Updated on every move, so each step is relative to the previous event rather
                // than to the ACTION_DOWN point.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the dragged corner to (x, y) with the opposite corner fixed, inside the image; a fixed
     * ratio takes the width and derives the height, shrinking both if the height would not fit.
     */
    private void resizeTo(float x, float y) {
        // Uses the corner numbering from onTouchEvent: 1 and 2 are on the right, 2 and 3 on the
        // bottom.
        boolean right = dragCorner == 1 || dragCorner == 2;
        boolean bottom = dragCorner >= 2;
        float fixedX = right ? crop.left : crop.right;
        float fixedY = bottom ? crop.top : crop.bottom;
        float roomX = right ? image.right - fixedX : fixedX - image.left;
        float roomY = bottom ? image.bottom - fixedY : fixedY - image.top;
        // Each side is at least minSize but never more than the room between the fixed corner and
        // the image edge, and the room wins if the two conflict.
        float width = Math.min(roomX, Math.max(minSize, Math.abs(x - fixedX)));
        float height = Math.min(roomY, Math.max(minSize, Math.abs(y - fixedY)));
        if (ratio > 0) {
            // Height follows width, then width is recomputed in case height hit its room: ratio 2,
            // width 300 and roomY 100 give height 100 and width 200.
            height = Math.min(width / ratio, roomY);
            width = height * ratio;
        }
        crop.set(right ? fixedX : fixedX - width, bottom ? fixedY : fixedY - height,
                right ? fixedX + width : fixedX, bottom ? fixedY + height : fixedY);
    }
}
