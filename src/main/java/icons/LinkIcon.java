/*
 * Draws two closed cubic outlines designed on a grid of roughly 920 units and shrunk onto a 512 by
 * 512 frame. draw assigns the static scale, positions the canvas, applies a 0.58 canvas scale,
 * then builds each outline in the shared path, maps it with the scale matrix and paints it with
 * the fill and stroke paints. Between the two outlines applyPaintOps rebuilds both paints, so the
 * blend mode and stroke-only settings are applied again for the second outline. drawStroke runs
 * draw with the inherited strokeOnly flag raised, so only strokes in the stroke color appear.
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
import app.canvas.PaintPathStarter;
import geometry.ArcScaleCalculator;

public class LinkIcon extends IconDrawer {
    public static float scale;

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    /**
     * Op codes differ from GemIcon's: 0 makes the fill opaque black, and 1 to 4 set miter join,
     * miter limit 4 × scale, butt cap and a transparent stroke. Every call first resets both
     * paints, so earlier xfermode and stroke-only settings are lost.
     */
    public static void applyPaintOps(Integer... paintOps) {
        // Reset and configure paints according to paint operations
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

        for (int op : paintOps) {
            switch (op) {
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
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float screenWidth, float screenHeight, boolean modifierOn) {
        // Calculate scale factors
        float scaleFactorX = width / 512;
        float scaleFactorY = height / 512;

        // Use the smaller scale factor to maintain aspect ratio
        scale = scaleFactorX < scaleFactorY ? scaleFactorX : scaleFactorY;
        applyPaintOps();
        canvas.save();

        float x = ArcScaleCalculator.centerOffset(scale, 512, width, 2, screenWidth);
        CanvasTranslator.translate(scale, 512, height, 2, screenHeight, canvas, x);

        matrix.reset();

        matrix.setScale(scale, scale);

        canvas.save();

        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4 * scale);

        // This factor multiplies with the matrix scale: the rightmost point, 878.43, ends at
        // 878.43 × scale × 0.58, about 509 × scale, which lies inside the 512 frame. The scaling
        // is applied after the translation, so it works about the translated origin.
        canvas.scale(0.58f, 0.58f);

        canvas.save();

        // Draw the path
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        // Clearing the shared path keeps contours from an earlier call from being drawn again.
        path.reset();
        // First outline: it starts at (447.02, 0), and its last cubic returns to the same point,
        // closing the shape.
        path.moveTo(447.02f, 0.0f);
        path.cubicTo(447.52f, 6.5f, 447.72f, 13.0f, 447.72f, 19.5f);
        path.cubicTo(447.72f, 88.9f, 420.72f, 154.1f, 371.63f, 203.2f);
        path.lineTo(293.52f, 281.3f);
        path.cubicTo(252.92f, 321.9f, 230.62f, 375.8f, 230.62f, 433.2f);
        path.cubicTo(230.62f, 490.6f, 252.92f, 544.5f, 293.52f, 585.1f);
        path.cubicTo(334.13f, 625.7f, 388.020f, 648.0f, 445.43f, 648.0f);
        path.cubicTo(502.820f, 648.0f, 556.730f, 625.7f, 597.32f, 585.1f);
        path.lineTo(675.43f, 507.0f);
        path.cubicTo(724.53f, 457.9f, 789.73f, 430.9f, 859.13f, 430.9f);
        path.cubicTo(865.63f, 430.9f, 872.02f, 431.1f, 878.43f, 431.6f);
        path.cubicTo(876.53f, 321.7f, 833.73f, 212.5f, 749.82f, 128.6f);
        path.cubicTo(666.02f, 44.8f, 556.83f, 2.0f, 447.02f, 0.0f);
        path.transform(matrix);

        // The xfermode lasts only until the next applyPaintOps call.
        if(modifierOn) {
            fillPaint.setXfermode(modifierOn ? xfermode : null);
            strokePaint.setXfermode(xfermode);
        }

        // Stroke-only mode skips the fill and gives the stroke a visible color and width;
        // otherwise the transparent stroke leaves only the black fill visible.
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else
            canvas.drawPath(path, fillPaint);

        canvas.drawPath(path, strokePaint);

        canvas.restore();

        // Apply paint operations: 4,3,1,2
        applyPaintOps(4, 3, 1, 2);
        // The second contour continues from (707.23, 538.8), and its final cubic ends at that same
        // point; it spans roughly -42.9 to 877 across and reaches about 921 down.
        PaintPathStarter.startPaintPath("#000000", fillPaint, canvas, path, 707.23f, 538.8f);
        path.lineTo(629.13f, 616.9f);
        path.cubicTo(580.02f, 666.0f, 514.83f, 693.0f, 445.43f, 693.0f);
        path.cubicTo(376.02f, 693.0f, 310.82f, 666.0f, 261.73f, 616.9f);
        path.cubicTo(212.63f, 567.8f, 185.63f, 502.6f, 185.63f, 433.2f);
        path.cubicTo(185.63f, 363.8f, 212.63f, 298.6f, 261.73f, 249.5f);
        path.lineTo(339.83f, 171.4f);
        path.cubicTo(380.43f, 130.8f, 402.73f, 76.9f, 402.73f, 19.5f);
        path.cubicTo(402.73f, 13.5f, 402.43f, 7.5f, 401.93f, 1.5f);
        path.cubicTo(302.230f, 9.9f, 204.830f, 52.3f, 128.63f, 128.6f);
        path.cubicTo(-42.880f, 300.1f, -42.880f, 578.2f, 128.63f, 749.8f);
        path.cubicTo(300.130f, 921.3f, 578.23f, 921.3f, 749.83f, 749.8f);
        path.cubicTo(826.03f, 673.6f, 868.43f, 576.3f, 876.93f, 476.6f);
        path.cubicTo(871.03f, 476.1f, 865.130f, 475.9f, 859.130f, 475.9f);
        path.cubicTo(801.730f, 475.9f, 747.73f, 498.2f, 707.23f, 538.8f);

        // Maps the second outline with the same matrix; the 0.58 canvas scale, applied before the
        // later saves, is still in effect.
        path.transform(matrix);

        if(modifierOn) {
            fillPaint.setXfermode(modifierOn ? xfermode : null);
            strokePaint.setXfermode(xfermode);
        }

        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else
            canvas.drawPath(path, fillPaint);

        canvas.drawPath(path, strokePaint);

        canvas.restore();

        // Including op 0 brings back the black fill along with the stroke defaults.
        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        applyPaintOps(4, 3, 1, 2);
        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);
        applyPaintOps(4, 3, 1, 2);
        PaintColorSaver.applyColorAndSave("#000000", fillPaint, canvas);

        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(4, 3, 1, 2, 0); // Reset paint
        // Last paint resets: the call before this restore reapplies the black fill and stroke
        // defaults, and the bare call after it leaves plain anti-aliased paints.
        canvas.restore();
        applyPaintOps();
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float screenWidth, float screenHeight, boolean modifierOn) {
        // The flag is raised only for the draw call, so the next plain draw fills again.
        strokeOnly = true;
        draw(canvas, width, height, screenWidth, screenHeight, modifierOn);
        strokeOnly = false;
    }

}
