/*
 * Draws one two-lobed contour from a 512×424 design box, filled in #020202. The lobes meet at a
 * notch at (257.06, 58.4), and the shape ends in a point at (256.06, 424.5). draw sets the static
 * scale, positions the canvas through helpers, rebuilds the static path, paints it, then resets
 * the paints. When useXfermode is true, the CLEAR mode is set on both paints before the shape is
 * drawn.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PathPainter;
import app.canvas.PaintColorRestorer;
import geometry.ArcScaleCalculator;

public class PinIcon extends IconDrawer {

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    public static float scale;

    // Resets both paints, then applies each style command in order.
    public static void configurePaints(Integer... commands) {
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

        float scaleW = width / 512f;
        float scaleH = height / 424f;
        // Width 512 and height 212 give ratios 1 and 0.5. So scale is 0.5, and the shape draws at
        // 256×212, fitting the short side.
        scale = scaleW < scaleH ? scaleW : scaleH;

        configurePaints();

        canvas.save();

        CanvasTranslator.translate(scale, 424f, height, 2f, yOffset, canvas,
                ArcScaleCalculator.centerOffset(scale, 512f, width, 2f, xOffset));

        matrix.reset();
        matrix.setScale(scale, scale);

        {
            canvas.save();
            if (useXfermode) {
                fillPaint.setXfermode(xfermode);
                strokePaint.setXfermode(xfermode);
            }

            Paint stroke = strokePaint;
            // Without the xfermode, the fully transparent stroke adds nothing visible, and the
            // fill alone forms the shape.
            stroke.setColor(Color.argb(0, 0, 0, 0));
            stroke.setStrokeCap(Paint.Cap.BUTT);
            stroke.setStrokeJoin(Paint.Join.MITER);
            stroke.setStrokeMiter(4.0f * scale);

            canvas.scale(1, 1);

            canvas.save();
            {
                Paint fill = fillPaint;
                fill.setColor(Color.parseColor("#020202"));
                // path is static and shared by every call, so it is cleared first. Otherwise each
                // draw would append another copy of the contour.
                path.reset();
                path.moveTo(257.06f, 58.4f);
                // The curve endpoints reach (0.54, 126.22), (512.05, 126.22) and (256.06, 424.5),
                // so the shape touches or just passes the edges of the 512×424 box.
                path.cubicTo(186.36f, -28.51f, -11.65f, -28.14f, 0.54f, 126.22f);
                path.cubicTo(6.14f, 189.84f, 32.1f, 229.04f, 65.18f, 270.78f);
                path.cubicTo(110.62f, 328.09f, 254.03f, 416.35f, 256.06f, 424.5f);
                path.cubicTo(258.1f, 416.35f, 401.98f, 328.09f, 447.41f, 270.78f);
                path.cubicTo(480.49f, 229.04f, 506.45f, 189.84f, 512.05f, 126.22f);
                path.cubicTo(524.24f, -28.14f, 327.75f, -28.51f, 257.06f, 58.4f);

                path.transform(matrix);

                PathPainter.drawPaths(canvas, path, fill, path, stroke);

                // Commands 3, 2, 0, 1 restore the transparent stroke, butt cap, miter join and
                // 4×scale miter limit. The reset inside removes the xfermode before the next draw.
                configurePaints(3, 2, 0, 1);
                PaintColorRestorer.applyColorAndRestore("#020202", fill, canvas);
            }
            // The final no-argument call leaves only anti-aliasing, the two styles and any color
            // filter on the paints.
            configurePaints();
            canvas.restore();
        }
    }

}
