/*
 * Draws a square outline in a 509 by 512 design box, scaled uniformly to fit the given width and
 * height. draw computes the scale, positions the canvas, traces the four corners in design units,
 * scales the path through the matrix and paints it with the shared static paints. resetPaints uses
 * the same codes 0 to 3 as DropIcon2.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PathLineBuilder;
import app.canvas.PathPainter;
import geometry.ArcScaleCalculator;

public class RoundRectIcon extends IconDrawer {

    public static float scale;
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    public static void resetPaints(Integer... paints) {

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

        for (int p : paints) {
            switch (p) {
                case 0:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 1:
                    strokePaint.setStrokeMiter(4 * scale);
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
    public void draw(Canvas canvas,
                     float width,
                     float height,
                     float xOffset,
                     float yOffset,
                     boolean useXfermode) {

        // Width 509 and height 1024 give scaleX 1 and scaleY 2, so scale is 1 and the square, x
        // 72.73 to 434.39 and y 74.72 to 437.59 (361.66 by 362.87 design units), is drawn at that
        // pixel size.
        float scaleX = width / 509, scaleY = height / 512;

        scale = (scaleX < scaleY) ? scaleX : scaleY;

        // STORING
        resetPaints();
        canvas.save();

        CanvasTranslator.translate(scale, 512, height, 2, yOffset,
                canvas,
                ArcScaleCalculator.centerOffset(scale, 509, width, 2, xOffset));

        matrix.reset();
        matrix.setScale(scale, scale);

        // FIRST COMPOSITION
        canvas.save();

        // The xfermode is attached before the stroke setup; those setters change other properties,
        // so it still holds for the draw and is cleared by the reset after it.
        if (useXfermode) {
            fillPaint.setXfermode(IconDrawer.xfermode);
            strokePaint.setXfermode(IconDrawer.xfermode);
        }

        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);

        // FIRST PROJECT
        canvas.translate(0, 0.2f * scale);
        // The 0.2 unit downward shift above is multiplied by scale because the canvas is not
        // scaled; the path carries the scaling through the matrix.
        canvas.scale(1.0f, 1.0f);

        // FIRST COPY
        canvas.save();

        // PATH
        PathLineBuilder.moveAndLine(path, 72.73f, 74.72f, 434.39f, 74.72f);

        path.quadTo(434.39f, 74.72f, 434.39f, 74.72f);

        path.lineTo(434.39f, 437.59f);

        path.quadTo(434.39f, 437.59f, 434.39f, 437.59f);

        path.lineTo(72.73f, 437.59f);

        path.quadTo(72.73f, 437.59f, 72.73f, 437.59f);

        path.lineTo(72.73f, 74.72f);

        path.quadTo(72.73f, 74.72f, 72.73f, 74.72f);

        // FIRST TRANSFORM
        path.transform(matrix);

        // DRAW
        PathPainter.drawPaths(canvas,
                path, fillPaint,
                path, strokePaint);
        // Puts back the transparent stroke, butt cap, miter join and scale-based miter limit after
        // drawing, which also drops the xfermode.
        resetPaints(3, 2, 0, 1);

        // FIRST COMPOSITION
        // RESTORING
        canvas.restore();
        resetPaints();
        canvas.restore();

    }
}
