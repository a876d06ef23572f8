/*
 * Draws one closed outline of cubic curves designed in a 357 by 512 box, scaled uniformly to fit.
 * draw fixes the static scale first, then positions and offsets the canvas, rebuilds the shared
 * path, maps it through the scale matrix and hands it, together with both paints, to
 * PathPainter.drawPaths. applyPaintOps rebuilds both paints from defaults and reads scale for the
 * miter limit.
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

public class LeafIcon2 extends IconDrawer {

    public static float scale;

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    /**
     * Same reset-then-apply scheme as GemIcon: codes 0 to 3 set miter join, miter limit 4 × scale,
     * butt cap and a transparent stroke color, and any other code is ignored.
     */
    public static void applyPaintOps(Integer... paintOps) {
        // Reset and configure paints according to paint operations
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

        for (int op : paintOps) {
            switch (op) {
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


            }
        }
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float screenWidth, float screenHeight, boolean modifierOn) {
        // Calculate scale factors
        float scaleFactorX = width / 357.0f;
        float scaleFactorY = height / 512.0f;

        // Width and height are divided by different design extents: 512 by 512 gives about 1.43
        // and 1.0, so scale is 1.
        scale = scaleFactorX < scaleFactorY ? scaleFactorX : scaleFactorY;
        applyPaintOps();
        canvas.save();

        float x = ArcScaleCalculator.centerOffset(scale, 357.0f, width, 2, screenWidth);
        CanvasTranslator.translate(scale, 512.0f, height, 2, screenHeight, canvas, x);

        matrix.reset();
        matrix.setScale(scale, scale);

        canvas.save();

        // Apply initial stroke settings: 3,2,0,1
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4 * scale);

        // These translations are applied to the canvas after the path is scaled, so they are
        // multiplied by scale themselves to stay in step with the geometry.
        canvas.translate(0, 0.02f * scale); // Adjusting translation

        canvas.scale(1f, 1f);

        // The outline dips to -7.1 and -7.2 in design units; shifting by 7.1 scaled units moves
        // the corner (-7.17, -7.1) to about (-0.07, 0.02) times scale once the 0.02 offset above
        // is added.
        float shift = 7.1f * scale; // Translation after scaling
        canvas.translate(shift, shift);

        canvas.save();

        // Build the path
        path.reset();
        path.moveTo(349.91f, -7.1f);
        path.cubicTo(314.76f, 2.19f, 241.970f, 33.070f, 250.550f, 144.400f);
        path.cubicTo(213.12f, 47.490f, 112.11f, 95.48f, 94.74f, 130.23f);
        path.cubicTo(59.32f, 178.35f, 79.05f, 221.4f, 136.17f, 287.960f);
        path.cubicTo(176.55f, 328.65f, 251.8f, 388.87f, 244.78f, 410.59f);
        path.cubicTo(240.8f, 449.57f, 221.47f, 482.73f, 152.88f, 505.15f);
        path.cubicTo(75.750f, 505.15f, -7.2f, 505.2f, -7.2f, 505.2f);
        path.lineTo(-7.17f, -7.1f);
        path.cubicTo(-7.17f, -7.1f, 356.47f, -7.07f, 349.91f, -7.1f);
        path.transform(matrix);

        // Blend mode is set only in modifier mode; the applyPaintOps call after drawing clears it.
        if (modifierOn) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }

        PathPainter.drawPaths(canvas, path, fillPaint, path, strokePaint);

        // Restores the transparent stroke settings; the bare call below then leaves plain paints
        // for whatever uses them next.
        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.restore();
        applyPaintOps();
        canvas.restore();
    }
}
