/*
 * Draws one filled closed outline, drawn in a box 497 units wide and 512 high, scaled uniformly
 * and centred on an Android Canvas. draw computes the fit factor, translates the canvas, builds
 * and scales the shared static path, then hands it with both paints to PathPainter.drawPaths.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.PathPainter;

public class ColorFilteredIcon extends IconDrawer {

    public static final Matrix matrix = new Matrix();

    public static float scale;

    public static final Paint fillPaint = new Paint();

    public static final Paint strokePaint = new Paint();

    public static final Path path = new Path();

    public ColorFilteredIcon() {}

    // Resets both paints, then applies the stroke setting selected by each flag.
    public static void configurePaints(Integer ...flags) {
        fillPaint.reset();
        strokePaint.reset();
        if(colorFilter != null) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        for (Integer flag : flags) {
            switch (flag) {
                case 0: strokePaint.setStrokeJoin(Paint.Join.MITER); break;
                case 1: strokePaint.setStrokeMiter(4f * scale); break;
                case 2: strokePaint.setStrokeCap(Paint.Cap.BUTT); break;
                case 3: strokePaint.setColor(Color.argb(0, 0, 0, 0)); break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float canvasWidth, float canvasHeight, float offsetX, float offsetY, boolean flag) {
        // Each axis has its own extent: a 994 by 512 canvas gives 2 and 1, so the factor is 1.
        float scaleX = canvasWidth / 497f;
        float scaleY = canvasHeight / 512f;
        scale = scaleX < scaleY ? scaleX : scaleY;
        configurePaints();
        canvas.save();
        // Centres the scaled art: in that example the x shift is (994 - 497) / 2 = 248.5 and the y
        // shift is 0, before the offsets are added.
        canvas.translate((canvasWidth - 497f * scale) / 2f + offsetX, (canvasHeight - 512f * scale) / 2f + offsetY);
        matrix.reset();
        matrix.setScale(scale, scale);
        canvas.save();
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);
        // Moves the art down by 0.34 units of the box, converted to pixels by the fit factor.
        canvas.translate(0, 0.34f * scale);
        canvas.scale(1f, 1f);
        canvas.save();
        path.reset();
        // The contour runs from the left edge over the upper curves to a flat base at y 512.16,
        // then returns to the start along two straight lines; one control point at y -40.45 lies
        // above the box.
        path.moveTo(0f, 48.71f);
        path.cubicTo(0f, 48.71f, 232.1f, -40.45f, 307.11f, 22.85f);
        path.cubicTo(317.91f, 34.45f, 327.48f, 47.09f, 327.26f, 71.73f);
        path.cubicTo(327.59f, 78.92f, 331.34f, 88.42f, 336.14f, 93.5f);
        path.cubicTo(356.91f, 114.84f, 391.78f, 106.16f, 407.99f, 99.67f);
        path.cubicTo(426.04f, 92.01f, 442.01f, 80.63f, 453.09f, 63.06f);
        path.cubicTo(470.62f, 64.23f, 515.77f, 134.32f, 489.84f, 164.53f);
        path.cubicTo(473.77f, 181.48f, 462.58f, 167.48f, 434.13f, 190.32f);
        path.cubicTo(415.16f, 208.31f, 404.66f, 232.17f, 399.92f, 269.47f);
        path.cubicTo(399.8f, 299.08f, 398.47f, 323.1f, 399.65f, 366.42f);
        path.cubicTo(401.46f, 414.77f, 403.78f, 512.16f, 403.78f, 512.16f);
        path.lineTo(0f, 512.16f);
        path.lineTo(0f, 48.71f);
        path.transform(matrix);
        // The inherited xfermode is attached only when flag is true, and the next configurePaints
        // call clears it again.
        if (flag) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        PathPainter.drawPaths(canvas, path, fillPaint, path, strokePaint);
        // Resets the paints and applies the stroke settings again after painting, before the
        // canvas levels are popped.
        configurePaints(3, 2, 0, 1);
        canvas.restore();
        configurePaints();
        canvas.restore();
    }
}
