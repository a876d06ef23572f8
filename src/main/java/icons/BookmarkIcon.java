/*
 * Draws one filled contour from a 508×513 design box, scaled uniformly to fit the given width and
 * height, centered, and shifted by the offsets. draw must set the static scale before any
 * configurePaints command that reads it. The static path and matrix are rebuilt on every call.
 * When useXfermode is true, both paints take IconDrawer's shared CLEAR mode for this one draw, and
 * the later configurePaints calls remove it again.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.PathLineBuilder;
import app.canvas.PathPainter;

public class BookmarkIcon extends IconDrawer {

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    /**
     * Command 1 multiplies the miter limit of 4 by this value, so at scale 0.5 the limit is 2.
     */
    public static float scale;

    // Resets both paints, then applies each style command in order.
    public static void configurePaints(Integer... commands) {
        // Reset drops the color, filter, xfermode and stroke settings left by the previous draw,
        // which is why the filter is applied again just below.
        fillPaint.reset();
        strokePaint.reset();

        if (colorFilter != null) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }

        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        for (Integer com : commands) {
            if (com == 0) {
                strokePaint.setStrokeJoin(Paint.Join.MITER);
            } else if (com == 1) {
                strokePaint.setStrokeMiter(4.0f * scale);
            } else if (com == 2) {
                strokePaint.setStrokeCap(Paint.Cap.BUTT);
            } else if (com == 3) {
                strokePaint.setColor(Color.argb(0, 0, 0, 0));
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float xOffset, float yOffset, boolean useXfermode) {

        // The smaller ratio wins so the box fits both sides. Width 1016 and height 513 give ratios
        // 2 and 1, so scale is 1, and the 508-wide icon gets 254 px free on each side.
        float scaleW = width / 508f;
        float scaleH = height / 513f;
        scale = scaleW < scaleH ? scaleW : scaleH;

        configurePaints();

        canvas.save();

        // Centers the scaled box in the free space. A 513×513 area gives scale 1, so x =
        // (513 − 508)/2 = 2.5 and y = 0.
        canvas.translate((width - (508f * scale)) / 2f + xOffset, (height - (513f * scale)) / 2f + yOffset);


        matrix.reset();
        matrix.setScale(scale, scale);

        canvas.save();
        {
            Paint stroke = strokePaint;
            stroke.setColor(Color.argb(0, 0, 0, 0));
            stroke.setStrokeCap(Paint.Cap.BUTT);
            stroke.setStrokeJoin(Paint.Join.MITER);
            stroke.setStrokeMiter(4.0f * scale);

            // This shift scales with the icon: it is 0.33 px at scale 1.
            canvas.translate(0, 0.33f * scale);
            canvas.scale(1, 1);

        }
        canvas.save();

        Path path = this.path;

        // The contour runs along the top to x 508.9, curves down to (0.97, 513.25) and closes at
        // the origin. Both 508.9 and 513.25 lie just past the 508×513 box.
        PathLineBuilder.moveAndLine(path, 0f, 0f, 508.9f, 0f);
        path.cubicTo(508.9f, 0f, 433.43f, 102.55f, 446.98f, 185.27f);
        path.cubicTo(403.92f, 175.6f, 384.57f, 306.21f, 322.17f, 332.81f);
        path.cubicTo(255.42f, 379.25f, 166.41f, 448.91f, 168.34f, 449.4f);
        path.cubicTo(128.77f, 443.95f, 31.44f, 475.03f, 0.97f, 513.25f);
        path.lineTo(0f, 0f);

        path.transform(matrix);

        if (useXfermode) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }

        PathPainter.drawPaths(canvas, path, fillPaint, path, strokePaint);

        // Commands 3, 2, 0, 1 set a transparent stroke, butt cap, miter join and a 4×scale miter
        // limit. The reset inside this call also clears the xfermode.
        configurePaints(3, 2, 0, 1);
        canvas.restore();
        configurePaints();
        canvas.restore();
    }

}
