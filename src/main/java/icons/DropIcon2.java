/*
 * Draws one filled outline of cubic curves and straight edges, fitted into a 351 by 512 design box
 * at the largest uniform scale the given size allows. draw computes that scale, moves the canvas,
 * builds the outline in design units, scales it to pixels through the matrix and paints it. The
 * paints, path, matrix and scale are static, so every instance and call reuses the same objects,
 * and resetPaints code 1 reads the scale from the latest draw.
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

public class DropIcon2 extends IconDrawer {

    public static float scale;
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    /**
     * Returns both paints to defaults, reapplies the inherited color filter if one is set, then
     * applies each code: 0 miter join, 1 miter limit of 4 times scale, 2 butt cap, 3 fully
     * transparent stroke. Unknown codes are ignored, and each code sets a different property, so
     * their order does not matter.
     */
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

        float scaleX = width / 351, scaleY = height / 512;

        // Width 702 and height 512 give scaleX 2 and scaleY 1; the smaller wins, so the icon is
        // 351 by 512 pixels and keeps its proportions.
        scale = (scaleX < scaleY) ? scaleX : scaleY;

        // STORING
        resetPaints();
        canvas.save();

        CanvasTranslator.translate(scale, 512, height, 2, yOffset,
                canvas,
                ArcScaleCalculator.centerOffset(scale, 351, width, 2, xOffset));

        matrix.reset();
        matrix.setScale(scale, scale);

        // FIRST COMPOSITION
        canvas.save();
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);

        // FIRST PROJECT
        canvas.translate(0, 0.67f * scale);
        canvas.scale(1.0f, 1.0f);
        // Shifting left by 153.84 brings the outline's smallest x to the origin, and the 0.67 plus
        // 5.84 downward shift moves its y range of -6.84 to 505.16 onto -0.33 to 511.67, nearly
        // the full 512 height; offsets are multiplied by scale because the path, not the canvas,
        // carries the scaling.
        canvas.translate(-153.84f * scale, 5.84f * scale);

        // FIRST COPY
        canvas.save();

        // PATH
        path.reset();
        path.moveTo(251.51f,144.89f);
        path.cubicTo(251.51f,144.89f,231.11f,24.6f,350.86f,-6.84f);
        path.cubicTo(381.5f,-6.84f,505.75f,-6.84f,505.75f,-6.84f);
        path.lineTo(505.75f,505.16f);
        path.lineTo(153.84f,505.16f);
        path.cubicTo(230.1f,482.07f,244.15f,438.58f,246.16f,403.8f);
        path.cubicTo(248.03f,371.49f,369.25f,281.91f,381.97f,262.97f);
        path.cubicTo(425.5f,221.91f,430.81f,106.09f,331.12f,93.37f);
        path.cubicTo(281.62f,89.36f,251.51f,144.89f,251.51f,144.89f);

        // FIRST TRANSFORM
        path.transform(matrix);

        if (useXfermode) {
            fillPaint.setXfermode(IconDrawer.xfermode);
            strokePaint.setXfermode(IconDrawer.xfermode);
        }

        // DRAW
        PathPainter.drawPaths(canvas,
                path, fillPaint,
                path, strokePaint);
        // Paint.reset inside resetPaints also drops the xfermode set above, so the blend mode
        // lasts for this one draw only.
        resetPaints(3, 2, 0, 1);

        // FIRST COMPOSITION
        // RESTORING
        canvas.restore();
        resetPaints();
        canvas.restore();
    }
}
