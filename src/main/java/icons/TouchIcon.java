/*
 * Draws two black filled shapes on a Canvas from small path coordinates: a wide body spanning x
 * 5.26 to 44.75 with a narrow stem near its top, and a smaller pointed shape between about (14, 0)
 * and (25, 11). draw fits a 512 by 512 box into the view with one scale, translates the canvas,
 * and hands matrix and canvas to MatrixScaler along with scale and 10.24 before building the
 * paths. Each path is transformed by matrix, then filled and stroked, or only stroked when
 * drawStroke has set strokeOnly. Matrix, paints, path and scale are static and shared by every
 * instance and call.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.MatrixScaler;
import app.canvas.PaintColorRestorer;
import app.canvas.PaintColorSaver;
import app.canvas.PaintPathStarter;
import geometry.ArcScaleCalculator;

public class TouchIcon extends IconDrawer
{
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();

    public static final Path path = new Path();
    /**
     * Written by each draw; configurePaints code 2 reads it, so such calls reflect the latest
     * draw.
     */
    public static float scale;

    /**
     * Reset clears color filter and xfermode, so the inherited colorFilter and the fixed
     * anti-alias and style settings are put back first. Code 0 alone sets the fill to black;
     * unknown codes are skipped, repeats reapply, and a null element throws on unboxing.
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

        // Each code applies one fill or stroke setting
        for (int config : configs) {
            switch (config) {
                case 0:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
                case 1:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 2:
                    strokePaint.setStrokeMiter(4 * scale);
                    break;
                case 3:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 4:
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
    public void draw(Canvas canvas, float prevWidth, float prevHeight, float width, float height, boolean preserveAlpha) {
        float scalew = prevWidth / 512.0f;
        float scaleh = prevHeight / 512.0f;
        // Takes the smaller ratio so the box fits both ways: an 800 by 400 view gives 1.5625 and
        // 0.78125, so scale is 0.78125.
        scale = scalew < scaleh ? scalew : scaleh;


        configurePaints();
        canvas.save();
        matrix.reset();


        CanvasTranslator.translate(scale, 512.0f, prevHeight, 2.0f, height, canvas, ArcScaleCalculator.centerOffset(scale, 512.0f, prevWidth, 2.0f, width));


        // The fourth argument is the product of the first two: with scale 2 it is 20.48.
        MatrixScaler.scaleAndSave(scale, 10.24f, matrix, scale * 10.24f, canvas);


        strokePaint.setColor(Color.argb(0x00, 0x00, 0x00, 0x00));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4.0f * scale);

        // A 0.01 design-unit horizontal shift, converted to pixels by scale.
        canvas.translate(0.01f * scale, 0.0f);

        canvas.save();

        canvas.save();

        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        // The shared path still holds the previous call's transformed points, so it is emptied
        // first.
        path.reset();
        // The body's outline ends at its start point (26.12, 14.49); the run from (30.92, 2.33) to
        // (23.75, 14.39) forms the stem.
        path.moveTo(26.12f, 14.49f);
        path.cubicTo(27.0f, 13.02f, 28.39f, 10.92f, 30.15f, 8.9f);
        path.lineTo(30.15f, 8.9f);
        path.cubicTo(31.64f, 7.19f, 34.55f, 5.0f, 34.55f, 5.0f);
        path.cubicTo(34.99f, 4.66f, 34.94f, 4.2f, 34.44f, 3.97f);
        path.lineTo(30.92f, 2.33f);
        path.cubicTo(30.42f, 2.09f, 29.75f, 2.26f, 29.42f, 2.7f);
        path.cubicTo(29.42f, 2.7f, 26.81f, 6.44f, 23.75f, 14.39f);
        path.cubicTo(14.27f, 10.11f, 5.26f, 16.11f, 5.26f, 26.56f);
        path.cubicTo(5.26f, 37.46f, 13.65f, 54.04f, 25.0f, 49.03f);
        path.cubicTo(36.95f, 54.21f, 44.75f, 37.47f, 44.75f, 26.56f);
        path.cubicTo(44.75f, 16.02f, 36.65f, 9.85f, 26.12f, 14.49f);
        path.transform(matrix);
        // Set again for each shape because every configurePaints call removes the xfermode.
        if (preserveAlpha) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // In stroke-only mode the fill is skipped and the stroke uses the inherited strokeColor
        // and strokeWidth; otherwise the stroke is drawn with the zero-alpha color set earlier.
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        // Resets the paints and restores the stroke settings before the second shape; code 0 is
        // omitted, so the fill color comes from the helper's black color string.
        configurePaints(4, 3, 1, 2);
PaintPathStarter.startPaintPath("#000000", fillPaint, canvas, path, 24.0f, 10.96f);
        // The last cubic ends at (24.0, 10.96), the same pair given to the helper above, closing
        // the second shape.
        path.cubicTo(24.55f, 10.91f, 25.03f, 10.42f, 25.07f, 9.88f);
        path.cubicTo(25.07f, 9.88f, 25.43f, 5.61f, 22.45f, 2.64f);
        path.cubicTo(19.47f, -0.34f, 15.21f, 0.01f, 15.21f, 0.01f);
        path.cubicTo(14.66f, 0.06f, 14.18f, 0.54f, 14.14f, 1.09f);
        path.cubicTo(14.14f, 1.09f, 13.78f, 5.36f, 16.75f, 8.34f);
        path.cubicTo(19.73f, 11.31f, 24.0f, 10.96f, 24.0f, 10.96f);
        // Applies the same matrix to the second shape.
        path.transform(matrix);
        if (preserveAlpha) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        canvas.restore();

        configurePaints(4, 3, 1, 2, 0);
        canvas.restore();
        configurePaints(4, 3, 1, 2);
PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);
        configurePaints(4, 3, 1, 2);
PaintColorSaver.applyColorAndSave("#000000", fillPaint, canvas);
        // Each save below is immediately matched by a restore, so the pairs leave the canvas as it
        // was; only the paint resets between them change state.
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.restore();
        // Passing no codes leaves both paints at plain reset settings for the next draw.
        configurePaints();
        canvas.restore();
    }

    /**
     * The inherited strokeOnly flag is true only while draw runs, so both shapes are stroked with
     * strokeColor and strokeWidth instead of filled; it is cleared afterwards.
     */
    @Override
    public void drawStroke(Canvas canvas, float prevWidth, float prevHeight, float width, float height, boolean preserveAspectRatio) {
        strokeOnly = true;
        draw(canvas, prevWidth, prevHeight, width, height, preserveAspectRatio);
        strokeOnly = false;
    }
}
