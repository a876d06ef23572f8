/*
 * Draws one fixed vector figure, drawn in a 512-by-512 unit box, onto an Android Canvas, fitted to
 * the requested size and positioned with the given offsets. draw computes a uniform scale,
 * positions the canvas, builds a two-contour Path, scales that path by the shared matrix and
 * paints it with fillPaint and then strokePaint. configurePaints resets both paints between steps.
 * drawStroke reruns draw with the inherited strokeOnly switch set, so only the outline is painted.
 * The matrix, scale, paints and path are static, so every instance shares them and two draws must
 * not run interleaved.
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

public class BlackOutlineIcon extends IconDrawer {

    /**
     * Holds only a uniform scale, which is applied to the path coordinates rather than to the
     * canvas, so stroke widths are not multiplied by it.
     */
    public static final Matrix matrix = new Matrix();

    /**
     * Last fit factor computed by draw; flag 2 of configurePaints reads it, so draw must set it
     * before that flag is used.
     */
    public static float scale;

    public static final Paint fillPaint = new Paint();

    public static final Paint strokePaint = new Paint();

    public static final Path path = new Path();

    public BlackOutlineIcon() {}

    // Resets both paints, then applies the fill or stroke setting selected by each flag.
    public static void configurePaints(Integer ...flags) {
        // Paint.reset wipes color, xfermode and stroke settings, so anything set on the paints
        // before a later call here is lost; the color filter and antialiasing are reapplied each
        // time.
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
        // Each flag sets a different property, so their order does not matter, repeats are
        // harmless and values outside 0 to 4 are ignored; a null element throws when it is unboxed
        // for the switch.
        for (Integer flag : flags) {
            switch (flag) {
                case 0: fillPaint.setColor(Color.parseColor("#000000")); break;
                case 1: strokePaint.setStrokeJoin(Paint.Join.MITER); break;
                // The miter limit follows the fit factor: a scale of 0.5 gives a limit of 2.
                case 2: strokePaint.setStrokeMiter(4f * scale); break;
                case 3: strokePaint.setStrokeCap(Paint.Cap.BUTT); break;
                case 4: strokePaint.setColor(Color.argb(0, 0, 0, 0)); break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float canvasWidth, float canvasHeight, float offsetX, float offsetY, boolean flag) {
        // The smaller ratio is used so the square art fits both ways: a 256 by 128 canvas gives
        // 0.5 and 0.25, so 0.25 is used and the art becomes 128 pixels square.
        float scaleX = canvasWidth / 512f;
        float scaleY = canvasHeight / 512f;
        scale = scaleX < scaleY ? scaleX : scaleY;
        configurePaints();
        canvas.save();
        CanvasTranslator.translate(scale, 512f, canvasHeight, 2f, offsetY, canvas, ArcScaleCalculator.centerOffset(scale, 512f, canvasWidth, 2f, offsetX));
        matrix.reset();
        matrix.setScale(scale, scale);
        canvas.save();
        // These four settings repeat flags 4, 3, 1 and 2 of configurePaints; the fully transparent
        // stroke color keeps the outline invisible in normal drawing.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);
        // Shrinks everything drawn afterwards by one percent about the already translated origin.
        canvas.scale(0.99f, 0.99f);
        canvas.save();
        canvas.save();
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        path.reset();
        path.moveTo(458.80f, 297.04f);
        path.cubicTo(458.80f, 263.05f, 431.24f,  235.48f, 397.24f,  235.48f);
        path.cubicTo(383.38f, 235.48f, 370.64f,  240.12f, 360.35f,  247.84f);
        path.cubicTo(352.83f, 240.35f, 344.43f,  233.80f, 335.41f,  228.11f);
        path.cubicTo(355.84f, 208.00f, 368.54f,  180.05f, 368.54f,  149.12f);
        path.cubicTo(368.54f, 138.83f, 367.03f,  128.91f, 364.41f,  119.45f);
        path.cubicTo(392.87f, 114.67f, 414.57f,  89.99f,  414.57f,  60.18f);
        path.cubicTo(414.57f, 26.95f, 387.63f,   0f,      354.39f,  0f);
        path.cubicTo(326.31f, 0f,     302.80f,   19.25f,  296.15f,  45.25f);
        path.cubicTo(284.15f, 40.80f, 271.22f,   38.25f,  257.68f,  38.25f);
        path.cubicTo(244.87f, 38.25f, 232.62f,   40.54f,  221.19f,  44.52f);
        path.cubicTo(214.29f, 18.90f, 190.95f,   0f,      163.14f,  0f);
        path.cubicTo(129.91f, 0f,     102.96f,   26.94f,  102.96f,  60.18f);
        path.cubicTo(102.96f, 89.27f, 123.60f,   113.53f, 151.03f, 119.13f);
        path.cubicTo(148.36f, 128.68f, 146.82f,  138.70f, 146.82f, 149.11f);
        path.cubicTo(146.82f, 180.51f, 159.93f,  208.81f, 180.92f, 228.97f);
        path.cubicTo(172.34f, 234.53f, 164.33f,  240.88f, 157.15f, 248.08f);
        path.cubicTo(146.81f, 240.20f, 133.94f,  235.47f, 119.93f, 235.47f);
        path.cubicTo(85.93f,  235.47f, 58.36f,   263.03f, 58.36f,  297.03f);
        path.cubicTo(58.36f,  329.56f, 83.62f,   356.13f, 115.59f, 358.37f);
        path.cubicTo(115.97f, 364.78f, 116.66f,  371.11f, 117.86f, 377.27f);
        path.cubicTo(89.29f,  397.86f, 85.11f,   442.50f, 108.88f, 478.20f);
        path.cubicTo(133.11f, 514.60f, 177.14f,  527.86f, 207.21f, 507.84f);
        path.cubicTo(214.55f, 502.95f, 220.35f,  496.51f, 224.62f, 489.08f);
        path.cubicTo(235.61f, 491.78f, 247.04f,  493.37f, 258.87f, 493.37f);
        path.cubicTo(270.76f, 493.37f, 282.23f,  491.77f, 293.28f, 489.05f);
        path.cubicTo(297.55f, 496.50f, 303.35f,  502.94f, 310.71f, 507.84f);
        path.cubicTo(340.78f, 527.86f, 384.81f,  514.60f, 409.04f, 478.20f);
        path.cubicTo(432.86f, 442.43f, 428.62f,  397.68f, 399.91f, 377.15f);
        path.cubicTo(401.09f, 371.02f, 401.78f,  364.72f, 402.16f, 358.35f);
        path.cubicTo(433.86f, 355.82f, 458.80f,  329.36f, 458.80f, 297.04f);
        // Starts a second contour inside the first; moveTo keeps it from joining the outer
        // boundary.
        path.moveTo(268.15f, 414.98f);
        path.lineTo(266.70f, 414.75f);
        path.cubicTo(208.03f, 390.65f, 185.41f, 333.27f, 211.25f, 309.18f);
        path.cubicTo(237.10f, 285.08f, 266.71f, 314.37f, 266.71f, 314.37f);
        path.lineTo(266.92f, 314.37f);
        path.cubicTo(266.92f, 314.37f, 296.53f, 285.08f, 322.38f, 309.18f);
        path.cubicTo(348.21f, 333.27f, 326.83f, 390.88f, 268.15f, 414.98f);
        // Converts the 512-unit coordinates to canvas units; the canvas translation and the 0.99
        // shrink still apply on top at draw time.
        path.transform(matrix);
        // The inherited xfermode is attached only when flag is true, and the next configurePaints
        // call clears it again.
        if(flag) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // In outline mode the fill is skipped and the transparent stroke takes the inherited
        // stroke color and width; otherwise the fill is drawn, followed by the invisible stroke.
        if(strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        // Each helper call receives fillPaint freshly reset, with the stroke settings applied
        // again.
        configurePaints(4, 3, 1, 2);
        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);
        configurePaints(4, 3, 1, 2);
        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);
        configurePaints(4, 3, 1, 2);
        PaintColorSaver.applyColorAndSave("#000000", fillPaint, canvas);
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
        // The explicit calls in draw make five saves and three restores, apart from the matched
        // pairs, so the final stack depth also depends on what the color helpers push and pop.
        canvas.restore();
        // Leaves both paints reset with no flags applied, the same state draw starts from.
        configurePaints();
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float canvasWidth, float canvasHeight, float offsetX, float offsetY, boolean flag) {
        // strokeOnly is set only for this call; with no finally block, an exception from draw
        // leaves it true for later draws.
        strokeOnly = true;
        draw(canvas, canvasWidth, canvasHeight, offsetX, offsetY, flag);
        strokeOnly = false;
    }
}
