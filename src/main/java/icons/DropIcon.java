/*
 * Draws one filled closed outline designed in a 512 by 512 box, scaled uniformly and positioned on
 * a Canvas. draw works out the scale, resets the shared paints through configurePaints, moves the
 * canvas with the translation helpers, and scales the path points through matrix before painting
 * fill and stroke. All drawing state is static, so every instance and every call shares and
 * overwrites the same matrix, paints, path and scale.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PaintColorRestorer;
import app.canvas.PathLineBuilder;
import app.canvas.PathPainter;
import geometry.ArcScaleCalculator;

public class DropIcon extends IconDrawer
{
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();

    public static final Path path = new Path();
    /**
     * Written by each draw before any configurePaints code 1 reads it; between draws it keeps the
     * last call's value.
     */
    public static float scale;

    /**
     * Resets both paints first, which also drops any xfermode and color filter, then puts back the
     * inherited colorFilter, anti-aliasing and styles before the codes run. Codes other than 0 to
     * 3 are ignored, a repeated code just reapplies its setting, and a null element throws when it
     * is unboxed.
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
        // Uniform fit: for a 1024 by 512 view, scalew is 2 and scaleh is 1, so scale is 1 and the
        // 512 box fills the view's height.
        float scalew = prevWidth / 512.0f;
        float scaleh = prevHeight / 512.0f;
        scale = scalew < scaleh ? scalew : scaleh;

        configurePaints();


        canvas.save();
        matrix.reset();


        CanvasTranslator.translate(scale, 512.0f, prevHeight, 2.0f, height, canvas, ArcScaleCalculator.centerOffset(scale, 512.0f, prevWidth, 2.0f, width));


        float scale2 = scale;
        matrix.setScale(scale2, scale2);


        canvas.save();
        strokePaint.setColor(Color.argb(0x00, 0x00, 0x00, 0x00));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4.0f * scale);

        canvas.scale(1.0f, 1.0f);
        // The offsets are multiplied by scale because the canvas is not scaled by this factor;
        // only the path points are, through matrix.
        canvas.translate(1.8f * scale, 0.5f * scale);

        canvas.save();
        fillPaint.setColor(Color.parseColor("#020202"));
// The last cubic ends at (509.4, 264.18), the first pair given here, which closes the outline; the
// first cubic's opening control point repeats the second pair.
PathLineBuilder.moveAndLine(path, 509.4f, 264.18f, 260.89f, 511.5f);
path.cubicTo(260.89f, 511.5f, -35.89f, 356.04f, 1.79f, 232.38f);
path.cubicTo(39.48f, 108.71f, 231.75f, 1.54f, 251.47f, -0.82f);
path.cubicTo(262.06f, -2.08f, 509.4f, 264.18f, 509.4f, 264.18f);
        // Maps the design coordinates in place to view pixels using the scale set above.
        path.transform(matrix);
        // Set again before each paint because every configurePaints call clears the xfermode.
        if (preserveAspectRatio) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
PathPainter.drawPaths(canvas, path, fillPaint, path, strokePaint);
        // Codes 3, 2, 0, 1 restore the zero-alpha stroke color, butt cap, miter join and scaled
        // miter limit used for the shape.
        configurePaints(3, 2, 0, 1);

PaintColorRestorer.applyColorAndRestore("#020202", fillPaint, canvas);
        configurePaints();
        canvas.restore();
    }

}
