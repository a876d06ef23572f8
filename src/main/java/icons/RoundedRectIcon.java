/*
 * Draws one filled outline bounded by 0 to 512 across and 0 to 485.43 down: straight top, right,
 * bottom and left edges, with a curve at the top-right and bottom-left corners. draw fits a 512 by
 * 485 design box into the view with one uniform scale, translates the canvas, scales the path
 * points through matrix, and paints fill then stroke. The matrix, paints, path and scale are
 * static, so all instances and calls share and overwrite them, and each draw resets the paints
 * through configurePaints.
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

public class RoundedRectIcon extends IconDrawer
{
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();

    public static final Path path = new Path();
    /**
     * Set by draw before configurePaints code 1 uses it, and kept from the most recent draw.
     */
    public static float scale;

    /**
     * Paint.reset clears color filter and xfermode, so the inherited colorFilter and the fixed
     * anti-alias and style settings are applied again here. Codes outside 0 to 3 do nothing; a
     * null element throws on unboxing.
     */
    public static void configurePaints(Integer... configs) {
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

        // Each code applies one stroke setting
        for (int config : configs) {
            switch (config) {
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
                    int alpha = 0x00;
                    int r = 0x00;
                    int g = 0x00;
                    int b = 0x00;
                    strokePaint.setColor(Color.argb(alpha, r, g, b));
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float prevWidth, float prevHeight, float width, float height, boolean preserveAspectRatio) {
        float scalew = prevWidth / 512.0f;
        // The height divides by 485 rather than 512: a 512 by 970 view gives scalew 1 and scaleh
        // 2, so scale is 1 and the outline is drawn at 512 by about 485 pixels.
        float scaleh = prevHeight / 485.0f;
        scale = scalew < scaleh ? scalew : scaleh;

        configurePaints();
        canvas.save();
        matrix.reset();


        // Each axis gets its own design extent: 485 with the view height for the translation, 512
        // with the view width for centerOffset.
        CanvasTranslator.translate(scale, 485.0f, prevHeight, 2.0f, height, canvas, ArcScaleCalculator.centerOffset(scale, 512.0f, prevWidth, 2.0f, width));


        float scale2 = scale;
        matrix.setScale(scale2, scale2);


        canvas.save();
        strokePaint.setColor(Color.argb(0x00, 0x00, 0x00, 0x00));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4.0f * scale);

        // A 0.23 design-unit horizontal shift, turned into pixels by scale since the canvas has no
        // matching scale.
        canvas.translate(0.23f * scale, 0.0f);
        canvas.scale(1.0f, 1.0f);

        canvas.save();
        // The shared path still holds the previous call's already transformed points, so it is
        // cleared before being rebuilt.
        path.reset();
        path.moveTo(1.02f, 0.0f);
        // The first control point repeats the start point and the rest lie on y 0, so the top edge
        // is a straight run.
        path.cubicTo(1.02f, 0.0f, 293.3f, 0.0f, 371.99f, 0.0f);
        path.cubicTo(450.17f, 4.09f, 508.42f, 77.67f, 512.0f, 144.1f);
        // Start, control points and end all sit on x 512, so the right edge is straight and meets
        // the bottom edge with no rounding.
        path.cubicTo(512.0f, 207.46f, 512.0f, 485.43f, 512.0f, 485.43f);
        path.cubicTo(512.0f, 485.43f, 241.18f, 485.43f, 143.07f, 485.43f);
        path.cubicTo(50.59f, 478.79f, 2.04f, 395.5f, 0.0f, 343.38f);
        // Ends back at (1.02, 0), closing the outline along the left side.
        path.cubicTo(0.0f, 314.76f, 1.02f, 0.0f, 1.02f, 0.0f);
        path.transform(matrix);
        // Reapplied for each shape because configurePaints resets remove the xfermode.
        if (preserveAspectRatio) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
PathPainter.drawPaths(canvas, path, fillPaint, path, strokePaint);
        // Codes 3, 2, 0, 1 restore the zero-alpha stroke color, butt cap, miter join and scaled
        // miter limit.
        configurePaints(3, 2, 0, 1);
        canvas.restore();
        configurePaints();
        canvas.restore();
    }
}
