package app.crop;

import app.util.DashPaintUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The trace crop's canvas: shows the fitted source bitmap at its own pixel size, so touches are
 * source pixels. A finger traces a freehand line that lifting closes back to its start; the
 * cut-out is the source inside the line, cut to the line's bounding box.
 */
public class CropView extends View {

    public interface CropListener {
        void showControls();
    }

    private final Bitmap sourceBitmap;
    private final CropListener listener;
    private final ArrayList<Point> points = new ArrayList<>();
    private final Path path = new Path();
    private final Rect bounds = new Rect();
    private final Paint strokePaint = new Paint();
    private Bitmap croppedBitmap;
    private int imageCount = 1;

    public CropView(Context context, Bitmap source, CropListener listener) {
        super(context);
        this.sourceBitmap = source;
        this.listener = listener;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5.0f);
        strokePaint.setPathEffect(DashPaintUtils.createDashEffect());
        strokePaint.setColor(DashPaintUtils.RED_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // A new press starts a new trace.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            reset();
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
        points.add(new Point(x, y));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            RectF box = new RectF();
            path.computeBounds(box, true);
            box.roundOut(bounds);
            // A line with no width or no height encloses nothing.
            if (!bounds.isEmpty()) {
                path.close();
                cut();
                listener.showControls();
            }
        }
        invalidate();
        return true;
    }

    /**
     * The source inside the closed line, on a bitmap the size of its bounding box; the outside
     * stays transparent.
     */
    private void cut() {
        croppedBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);
        canvas.translate(-bounds.left, -bounds.top);
        Paint paint = new Paint();
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
    }

    public void reset() {
        points.clear();
        path.reset();
        croppedBitmap = null;
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    /** The cut-out refined in the cut editor, which replaces the traced one. */
    public void setCroppedBitmap(Bitmap bitmap) {
        croppedBitmap = bitmap;
    }

    public boolean isCropValid() {
        return croppedBitmap != null;
    }

    /** imageCount copies of the cut-out, spread side by side in a row. */
    public Bitmap getFinalBitmap() {
        int width = croppedBitmap.getWidth();
        Bitmap result = Bitmap.createBitmap(width * imageCount, croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < imageCount; i++) {
            canvas.drawBitmap(croppedBitmap, i * width, 0, null);
        }
        return result;
    }

    public void setImageCount(int count) {
        imageCount = count;
    }

    public List<Point> getPointsList() {
        return points;
    }

    public ArrayList<Point> getListPoint() {
        return points;
    }

    public int getBoundLeft() {
        return bounds.left;
    }

    public int getBoundTop() {
        return bounds.top;
    }
}
