/*
 * Draws two black filled shapes on a Canvas: a five-pointed outline, and a larger shape with two
 * rounded upper lobes meeting at a lower point, whose lower-right edge runs just outside the
 * five-pointed one. draw fits a 512 by 512 design box into the view with one uniform scale,
 * translates the canvas, then scales it a further 1.72 times before painting each shape through
 * the shared matrix and paints. drawStroke reuses draw with strokeOnly set, so outlines are
 * stroked with the inherited color and width instead of filled. All drawing state is static and
 * shared by every instance and call.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PaintColorRestorer;
import app.canvas.PaintColorSaver;
import geometry.ArcScaleCalculator;

public class StarPinIcon extends IconDrawer
{
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();

    public static final Path path = new Path();
    /**
     * Set at the start of each draw; configurePaints code 2 reads it, so codes that use it must
     * run after draw has set it.
     */
    public static float scale;

    /**
     * After the reset the inherited colorFilter, anti-aliasing and styles are applied again; then
     * each code sets one thing. Code 0 is the only one that touches fillPaint, so calls without it
     * leave the fill at the reset color. Unknown codes are skipped; a null element throws on
     * unboxing.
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
        // Uniform fit: a 300 by 600 view gives scalew of about 0.59 and scaleh of about 1.17, so
        // scale is about 0.59 and the width limits the size.
        scale = scalew < scaleh ? scalew : scaleh;


        configurePaints();
        canvas.save();
        matrix.reset();


        CanvasTranslator.translate(scale, 512.0f, prevHeight, 2.0f, height, canvas, ArcScaleCalculator.centerOffset(scale, 512.0f, prevWidth, 2.0f, width));


        // The path points are scaled into pixels here; the canvas scale below multiplies on top of
        // this.
        matrix.setScale(scale, scale);


        canvas.save();
        strokePaint.setColor(Color.argb(0x00, 0x00, 0x00, 0x00));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4.0f * scale);

        // Enlarges everything drawn after it, already scaled points included, so the effective
        // factor is 1.72 times scale. The second shape's widest x, 297, becomes about 511 design
        // units.
        canvas.scale(1.72f, 1.72f);

        canvas.save();

        canvas.save();


        // First shape: each point is joined to the next by short rounded curves, and the path ends
        // at its start point (171.77, 242.26).
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        // The shared path holds last call's transformed points, so it is cleared before
        // rebuilding.
        path.reset();
        path.moveTo(171.77f, 242.26f);
        path.cubicTo(171.45f, 244.31f, 172.28f, 245.52f, 173.73f, 245.52f);
        path.cubicTo(174.26f, 245.52f, 174.88f, 245.36f, 175.55f, 245.01f);
        path.lineTo(209.66f, 227.73f);
        path.cubicTo(210.92f, 227.09f, 212.58f, 226.77f, 214.23f, 226.77f);
        path.cubicTo(215.89f, 226.77f, 217.55f, 227.09f, 218.81f, 227.73f);
        path.lineTo(252.91f, 245.01f);
        path.cubicTo(253.59f, 245.36f, 254.2f, 245.52f, 254.74f, 245.52f);
        path.cubicTo(256.19f, 245.52f, 257.02f, 244.31f, 256.7f, 242.26f);
        path.lineTo(250.8f, 204.49f);
        path.cubicTo(250.37f, 201.7f, 251.64f, 197.78f, 253.63f, 195.78f);
        path.lineTo(280.61f, 168.69f);
        path.cubicTo(282.6f, 166.69f, 281.95f, 164.69f, 279.16f, 164.24f);
        path.lineTo(241.41f, 158.18f);
        path.cubicTo(238.62f, 157.73f, 235.29f, 155.31f, 234.0f, 152.8f);
        path.lineTo(216.57f, 118.77f);
        path.cubicTo(215.93f, 117.51f, 215.08f, 116.88f, 214.23f, 116.88f);
        path.cubicTo(213.39f, 116.88f, 212.54f, 117.51f, 211.9f, 118.77f);
        path.lineTo(194.46f, 152.8f);
        path.cubicTo(193.18f, 155.31f, 189.85f, 157.73f, 187.06f, 158.18f);
        path.lineTo(149.31f, 164.24f);
        path.cubicTo(146.52f, 164.69f, 145.87f, 166.69f, 147.86f, 168.69f);
        path.lineTo(174.84f, 195.78f);
        path.cubicTo(176.83f, 197.78f, 178.1f, 201.7f, 177.67f, 204.49f);
        path.lineTo(171.77f, 242.26f);
        path.transform(matrix);
        // Reapplied for each shape because every configurePaints call removes the xfermode.
        if (preserveAlpha) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // In stroke-only mode the fill is skipped and the stroke takes the inherited strokeColor
        // and strokeWidth; otherwise the stroke still draws, with the zero-alpha color set above.
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        canvas.restore();

        // The paints are reset and their stroke settings restored before the shared color helper
        // runs with the same black color string.
        configurePaints(4, 3, 1, 2);
PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);
        configurePaints(4, 3, 1, 2);

        // Set directly because the configurePaints call before it omits code 0, leaving the fill
        // at its reset color.
        fillPaint.setColor(Color.parseColor("#000000"));


        canvas.save();

        canvas.save();
        path.reset();
        // Second shape: starting at (285.54, 151.19), it runs over two upper lobes whose curves
        // meet at (148.5, 63.41) down to a lowest point near (148.5, 273.96). It then returns past
        // the first shape's lower-left and upper points to the same start.
        path.moveTo(285.54f, 151.19f);
        path.cubicTo(293.14f, 134.89f, 297.0f, 118.56f, 297.0f, 102.42f);
        path.cubicTo(297.0f, 58.65f, 261.39f, 23.04f, 217.62f, 23.04f);
        path.cubicTo(188.01f, 23.04f, 162.14f, 39.33f, 148.5f, 63.41f);
        path.cubicTo(134.85f, 39.33f, 108.98f, 23.04f, 79.38f, 23.04f);
        path.cubicTo(35.61f, 23.04f, 0.0f, 58.65f, 0.0f, 102.42f);
        path.cubicTo(0.0f, 125.5f, 7.85f, 148.98f, 23.32f, 172.19f);
        path.cubicTo(35.34f, 190.21f, 51.99f, 208.15f, 72.81f, 225.5f);
        path.cubicTo(107.88f, 254.73f, 142.46f, 272.15f, 143.91f, 272.88f);
        path.cubicTo(145.35f, 273.6f, 146.93f, 273.96f, 148.5f, 273.96f);
        path.cubicTo(150.07f, 273.96f, 151.64f, 273.6f, 153.09f, 272.88f);
        path.cubicTo(153.82f, 272.51f, 162.97f, 267.9f, 176.35f, 259.68f);
        path.cubicTo(175.48f, 259.81f, 174.61f, 259.89f, 173.73f, 259.89f);
        path.cubicTo(168.93f, 259.89f, 164.41f, 257.82f, 161.34f, 254.23f);
        path.cubicTo(158.08f, 250.42f, 156.74f, 245.38f, 157.57f, 240.05f);
        path.lineTo(163.14f, 204.4f);
        path.lineTo(137.68f, 178.83f);
        path.cubicTo(132.87f, 173.99f, 131.16f, 167.5f, 133.13f, 161.45f);
        path.cubicTo(135.09f, 155.4f, 140.29f, 151.14f, 147.03f, 150.05f);
        path.lineTo(182.66f, 144.33f);
        path.lineTo(199.11f, 112.22f);
        path.cubicTo(202.22f, 106.14f, 207.87f, 102.52f, 214.23f, 102.52f);
        path.cubicTo(220.59f, 102.52f, 226.25f, 106.14f, 229.36f, 112.22f);
        path.lineTo(245.81f, 144.33f);
        path.lineTo(285.54f, 151.19f);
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

        // From here on code 0 is included, so each reset leaves the fill black along with the
        // stroke settings.
        configurePaints(4, 3, 1, 2, 0);
        canvas.restore();

        configurePaints(4, 3, 1, 2, 0);
        canvas.restore();
        configurePaints(4, 3, 1, 2);
PaintColorSaver.applyColorAndSave("#000000", fillPaint, canvas);

        // Each save here is followed at once by its restore, so these pairs leave the canvas
        // matrix and clip as they were; only the paint resets between them change state.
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
        // The final call passes no codes, leaving both paints at plain reset settings for the next
        // draw.
        configurePaints();
        canvas.restore();
    }

    /**
     * Sets the inherited strokeOnly flag only for the duration of draw, so the shapes are stroked
     * with strokeColor and strokeWidth instead of filled; the flag is cleared afterwards for later
     * plain draws.
     */
    @Override
    public void drawStroke(Canvas canvas, float prevWidth, float prevHeight, float width, float height, boolean preserveAspectRatio) {
        strokeOnly = true;
        draw(canvas, prevWidth, prevHeight, width, height, preserveAspectRatio);
        strokeOnly = false;
    }
}
