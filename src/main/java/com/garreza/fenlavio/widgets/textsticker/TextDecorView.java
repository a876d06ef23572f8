/*
 * Turns touches into changes of the sticker's canvas matrix and draws the selection frame. On
 * ACTION_DOWN the touch is classed by where it lands on the mapped content corners: the remove
 * handle, the resize handle, the optional extra handle, or the content itself, which selects and
 * drags. Anything else returns false, so the touch goes to views below. MOVE events translate, or
 * scale and rotate about the content centre or the two-finger midpoint. UP runs the action of a
 * handle still under the finger and reports the data to the touch-up listener. Subclasses supply
 * the data and the untransformed content box.
 */
package com.garreza.fenlavio.widgets.textsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;

/**
 * A sticker laid over the photo in a layer the size of the screen: its content is placed by the
 * data's canvas matrix. Touching the content selects it and drags it, two fingers scale and
 * rotate it, and while selected it shows a frame with a remove handle (top left) and a
 * scale-and-rotate handle (bottom right).
 */
public abstract class TextDecorView extends View {

    public interface OnDecorateViewTouchUp {
        void onTouchUp(BaseData data);
    }

    /**
     * Touch modes are set on ACTION_DOWN or on a second pointer and cleared on UP or CANCEL; NONE
     * means the view did not take the gesture.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int RESIZE = 2;
    private static final int REMOVE = 3;
    private static final int EXTRA = 4;
    private static final int PINCH = 5;

    protected TextStickerView.OnStickerListener stickerListener;
    private OnDecorateViewTouchUp touchUpListener;
    protected Bitmap resizeIcon;
    protected Bitmap removeIcon;
    protected boolean viewSelected;
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final float touchSlop;
    /**
     * The four content corners after the canvas matrix, as x,y pairs in the order top-left,
     * top-right, bottom-right, bottom-left; refreshed by mapCorners and read by drawing and hit
     * tests.
     */
    private final float[] corners = new float[8];
    private final RectF bounds = new RectF();
    private int mode = NONE;
    private boolean moved;
    /**
     * Whether the view was already selected when a drag began, so that only a tap on a sticker
     * that was selected before counts as onSelectedTap.
     */
    private boolean wasSelected;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Length and angle of the previous scale/rotate vector; a lastDistance of 0 makes the next
     * scaleRotate only record a new baseline.
     */
    private float lastDistance;
    private float lastAngle;

    public TextDecorView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Handles are 14 dp in radius, so they keep the same size on screens of any density.
        handleRadius = 14 * density;
        controlPaint.setStrokeWidth(density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract BaseData getData();

    /**
     * The content rectangle in the view's own coordinates, before the canvas matrix.
     */
    protected abstract void getContentBounds(RectF out);

    /**
     * A tap on content that was already selected.
     */
    protected void onSelectedTap() {
    }

    /**
     * Whether a third handle shows at the top right.
     */
    protected boolean hasExtraHandle() {
        return false;
    }

    protected void onExtraHandle() {
    }

    protected void onSelectionChanged(boolean selected) {
    }

    public void setMatrix(MyMatrix matrix) {
        getData().canvasMatrix.set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(OnDecorateViewTouchUp listener) {
        touchUpListener = listener;
    }

    public void setTextAndStickerSelectedListner(TextStickerView.OnStickerListener listener) {
        stickerListener = listener;
    }

    public void setViewSelected(boolean selected) {
        if (viewSelected == selected) {
            return;
        }
        viewSelected = selected;
        // The listener hears only of selection, not of deselection; onSelectionChanged gets both.
        if (selected && stickerListener != null) {
            stickerListener.onTextDecorSelected(this);
        }
        invalidate();
        onSelectionChanged(selected);
    }

    /**
     * Takes the view out of its layer; a selected view is deselected after it has gone.
     */
    protected void removeSelf() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setViewSelected(false);
    }

    private void select() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            // Deselects every other TextDecorView in the same parent first, so a touch leaves only
            // this sticker selected among its siblings.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != this && child instanceof TextDecorView) {
                    ((TextDecorView) child).setViewSelected(false);
                }
            }
        }
        setViewSelected(true);
    }

    private void mapCorners() {
        getContentBounds(bounds);
        corners[0] = bounds.left;
        corners[1] = bounds.top;
        corners[2] = bounds.right;
        corners[3] = bounds.top;
        corners[4] = bounds.right;
        corners[5] = bounds.bottom;
        corners[6] = bounds.left;
        corners[7] = bounds.bottom;
        // Maps the points in place through the data's canvas matrix, so the corners end up in view
        // coordinates.
        getData().canvasMatrix.mapPoints(corners);
    }

    protected void drawControls(Canvas canvas) {
        if (!viewSelected) {
            return;
        }
        mapCorners();
        controlPaint.setStyle(Paint.Style.STROKE);
        controlPaint.setColor(Color.WHITE);
        for (int i = 0; i < 8; i += 2) {
            // (i + 2) % 8 wraps the last edge back to the first corner, which closes the frame.
            canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], controlPaint);
        }
        drawHandle(canvas, removeIcon, corners[0], corners[1], Color.RED);
        drawHandle(canvas, resizeIcon, corners[4], corners[5], Color.BLUE);
        if (hasExtraHandle()) {
            // No icon is passed, so a filled circle is drawn with a plus on it; the paint's colour
            // is set back to white after drawHandle changed it.
            drawHandle(canvas, null, corners[2], corners[3], 0xFF2E7D32);
            controlPaint.setColor(Color.WHITE);
            controlPaint.setTextAlign(Paint.Align.CENTER);
            controlPaint.setTextSize(handleRadius * 1.6f);
            canvas.drawText("+", corners[2], corners[3] + handleRadius * 0.55f, controlPaint);
        }
    }

    private void drawHandle(Canvas canvas, Bitmap icon, float x, float y, int color) {
        if (icon != null) {
            canvas.drawBitmap(icon, null,
                    new RectF(x - handleRadius, y - handleRadius, x + handleRadius, y + handleRadius), null);
        } else {
            controlPaint.setStyle(Paint.Style.FILL);
            controlPaint.setColor(color);
            canvas.drawCircle(x, y, handleRadius, controlPaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        // The hit radius is 1.5 × handleRadius: 21 px at density 1, 42 px at density 2.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one with scale 0, leaves no area to hit, so
        // the touch counts as outside.
        if (!getData().canvasMatrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        getContentBounds(bounds);
        // The touch is mapped back into content coordinates, so the test follows rotation and
        // scale exactly instead of using a bounding box.
        return bounds.contains(point[0], point[1]);
    }

    private float[] center() {
        getContentBounds(bounds);
        float[] point = {bounds.centerX(), bounds.centerY()};
        getData().canvasMatrix.mapPoints(point);
        return point;
    }

    /**
     * Scales and rotates about (px, py) by the change of the vector (dx, dy) since the last event.
     */
    private void scaleRotate(float dx, float dy, float px, float py) {
        float distance = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        Matrix matrix = getData().canvasMatrix;
        // Only the ratio and the angle difference matter: lastDistance 100, distance 150,
        // lastAngle 30 and angle 45 scale by 1.5 and rotate by 15 degrees about (px, py). A
        // zero-length vector skips the change and so avoids dividing by zero.
        if (lastDistance > 0 && distance > 0) {
            matrix.postScale(distance / lastDistance, distance / lastDistance, px, py);
            matrix.postRotate(angle - lastAngle, px, py);
        }
        lastDistance = distance;
        lastAngle = angle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapCorners();
                moved = false;
                lastDistance = 0;
                // Handles are tested only while selected and in this order, so where handles
                // overlap on a tiny sticker the remove handle wins.
                if (viewSelected && near(x, y, corners[0], corners[1])) {
                    mode = REMOVE;
                } else if (viewSelected && near(x, y, corners[4], corners[5])) {
                    mode = RESIZE;
                    float[] c = center();
                    // lastDistance was just reset to 0, so this call only seeds the
                    // centre-to-finger baseline and leaves the matrix as it is.
                    scaleRotate(x - c[0], y - c[1], c[0], c[1]);
                } else if (viewSelected && hasExtraHandle() && near(x, y, corners[2], corners[3])) {
                    mode = EXTRA;
                } else if (contains(x, y)) {
                    mode = DRAG;
                    wasSelected = viewSelected;
                    select();
                } else {
                    mode = NONE;
                    return false;
                }
                lastX = downX = x;
                lastY = downY = y;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns a drag into a pinch; the handle modes ignore extra
                // fingers. lastDistance is 0 here, so this call only records the vector between
                // the two fingers.
                if ((mode == DRAG || mode == PINCH) && event.getPointerCount() == 2) {
                    mode = PINCH;
                    lastDistance = 0;
                    scaleRotate(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0), x, y);
                }
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves by the change since the last event; moved becomes true once the finger
                    // has gone more than the touch slop from where it went down, and then stays
                    // true.
                    getData().canvasMatrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                } else if (mode == RESIZE) {
                    float[] c = center();
                    scaleRotate(x - c[0], y - c[1], c[0], c[1]);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    scaleRotate(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0),
                            (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_UP:
                // REMOVE and EXTRA act only if the finger lifts near the same corner; these modes
                // never change the matrix, so the corners found on DOWN still hold, and sliding
                // off drops the action.
                if (mode == REMOVE && near(x, y, corners[0], corners[1])) {
                    removeSelf();
                } else if (mode == EXTRA && near(x, y, corners[2], corners[3])) {
                    onExtraHandle();
                } else if (mode == DRAG && wasSelected && !moved) {
                    onSelectedTap();
                }
                // Reported for every gesture the view took, a removal included.
                if (mode != NONE && touchUpListener != null) {
                    touchUpListener.onTouchUp(getData());
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the gesture with no action and no listener call.
                mode = NONE;
                return true;
            default:
                return mode != NONE;
        }
    }
}
