/*
 * Draws a filled circle, authored on a 511-unit square grid spanning 0 to 511.99, into a
 * destination box on an Android canvas. draw computes a uniform fit scale, positions the canvas
 * and builds the circle into the shared static path. It scales the path with the shared matrix and
 * passes it with both paints to PathPainter.drawPaths. configurePaints rebuilds the paints and
 * must follow the scale assignment, because one option reads scale.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PathPainter;
import geometry.ArcScaleCalculator;

public class CircleIcon extends IconDrawer {

    public static float scale;

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    // Resets both paints, then applies each listed option code in order.
    public static void configurePaints(Integer ...checks) {
        fillPaint.reset();
        strokePaint.reset();

        if (colorFilter != null) {
            fillPaint.setColorFilter(IconDrawer.colorFilter);
            strokePaint.setColorFilter(IconDrawer.colorFilter);
        }

        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        // The codes here differ from the other icon classes: 0 is join, 1 miter, 2 cap and 3
        // transparent stroke. There is no fill-colour code, so the fill keeps its reset value.
        for (int check: checks) {
            switch (check) {
                case 0:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 1:
                    strokePaint.setStrokeMiter(4.0f * scale);
                    break;
                case 2:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 3:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float dstX, float dstY, float left, float top, boolean xfermode) {
        float width = 511.0f;
        float height = 511.0f;

        float wScale = dstX / width;
        float hScale = dstY / height;

        // Example: dstX 511 and dstY 1022 give 1.0 and 2.0, so scale is 1.0 and the circle spans
        // 511 pixels.
        scale = (wScale < hScale) ? wScale : hScale;

        configurePaints();

        canvas.save();
        CanvasTranslator.translate(scale, width, dstY, 2.0F, top, canvas, ArcScaleCalculator.centerOffset(scale, width, dstX, 2.0F, left));
        matrix.reset();
        matrix.setScale(scale, scale);
        canvas.save();
        // The blend mode is set before the stroke settings. None of those setters touch the
        // xfermode, so it stays until configurePaints runs again.
        if (xfermode) {
            fillPaint.setXfermode(IconDrawer.xfermode);
            strokePaint.setXfermode(IconDrawer.xfermode);
        }
        // A fully transparent stroke adds nothing visible. This class reads no stroke-only flag
        // itself.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4.0F * scale);
        canvas.scale(1.0F, 1.0F);
        canvas.save();
        path.reset();
        // A closed circle of radius about 256 centred at 256, 256. It is built from eight cubic
        // segments that start and end at the rightmost point.
        path.moveTo(511.99F, 256.0F);
        path.cubicTo(511.99F, 133.64F, 426.15F, 31.36F, 311.41F, 6.03F);
        path.cubicTo(293.56F, 2.09F, 275.03F, 0.0F, 256.0F, 0.0F);
        path.cubicTo(116.25F, 0.0F, 2.67F, 111.98F, 0.06F, 251.11F);
        path.cubicTo(0.03F, 252.74F, 0.0F, 254.36F, 0.0F, 256.0F);
        path.cubicTo(0.0F, 397.38F, 114.61F, 511.99F, 256.0F, 511.99F);
        path.cubicTo(292.7F, 511.99F, 327.6F, 504.25F, 359.16F, 490.33F);
        path.cubicTo(447.54F, 451.37F, 509.71F, 363.88F, 511.92F, 261.62F);
        path.cubicTo(511.96F, 259.75F, 511.99F, 257.88F, 511.99F, 256.0F);
        path.transform(matrix);
        PathPainter.drawPaths(canvas, path, fillPaint, path, strokePaint);
        // Applies the transparent-stroke options before restoring, and the next call clears them
        // again.
        configurePaints(3, 2, 0, 1);
        canvas.restore();
        configurePaints();
        canvas.restore();
    }
}
