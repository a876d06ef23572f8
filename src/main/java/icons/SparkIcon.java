/*
 * Draws one closed outline of cubic curves designed within about 385 units and enlarged onto a 512
 * by 512 frame. draw sets the static scale, positions the canvas through ArcScaleCalculator and
 * CanvasTranslator, applies a 1.33 canvas scale, rebuilds the shared path, maps it with the scale
 * matrix and paints it with the fill and stroke paints. applyPaintOps rebuilds both paints from
 * defaults and reads scale for the miter limit, so it has to follow the scale assignment.
 * drawStroke reuses draw with the inherited strokeOnly flag raised.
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

public class SparkIcon extends IconDrawer {
    /**
     * Shared by all instances and rewritten by each draw; applyPaintOps uses it for the miter
     * limit, so a call made before any draw sees the previous value or the initial 0.
     */
    public static float scale;

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    /**
     * Same codes as LinkIcon: 0 opaque black fill, 1 miter join, 2 miter limit 4 × scale, 3 butt
     * cap, 4 transparent stroke. Each call resets both paints first, reapplies colorFilter if one
     * is set, and ignores unknown codes.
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
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float screenWidth, float screenHeight, boolean modifierOn) {

        // Calculate scale factors
        float scaleFactorX = width / 512;
        float scaleFactorY = height / 512;

        // The smaller factor keeps the square design fully inside the target, e.g. 1024 by 600
        // gives 2 and about 1.17, so scale is about 1.17.
        scale = scaleFactorX < scaleFactorY ? scaleFactorX : scaleFactorY;
        applyPaintOps();
        canvas.save();

        float x = ArcScaleCalculator.centerOffset(scale, 512, width, 2, screenWidth);
        CanvasTranslator.translate(scale, 512, height, 2, screenHeight, canvas, x);


        matrix.reset();

        matrix.setScale(scale, scale);

        canvas.save();

        // The stroke starts transparent, so the stroke pass is invisible unless stroke-only mode
        // later sets a color.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4 * scale);

        // Path coordinates reach y 384.13 and x 338.18, and this factor multiplies with the
        // matrix: 384.13 × 1.33 is about 511, filling the 512 height at scale 1.
        canvas.scale(1.33f, 1.33f);

        canvas.save();
        
        // Draw the path
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        // Clearing the path avoids appending to the outline left by the previous draw.
        path.reset();
        // The outline starts and ends at (304.73, 335.24), closed by the final lineTo; its topmost
        // point is (135.64, 0).
        path.moveTo(304.73f, 335.24f);
        path.cubicTo(304.73f, 335.24f, 287.41f, 302f, 281.21f, 274.95f);
        path.cubicTo(273.48f, 236.48f, 338.18f, 183.55f, 301.79f, 141.51f);
        path.cubicTo(295.79f, 136.25f, 313.93f, 107.23f, 309.52f, 99.62f);
        path.cubicTo(306.58f, 108.07f, 296.66f, 121.66f, 296.66f, 121.66f);
        path.cubicTo(296.66f, 121.66f, 296.2f, 80.77f, 288.12f, 71.77f);
        path.cubicTo(290.14f, 87.85f, 288.94f, 104.39f, 288.94f, 104.39f);
        path.cubicTo(288.94f, 104.39f, 276.63f, 69.2f, 264.310f, 63.96f);
        path.cubicTo(277.06f, 76.4f, 276.44f, 95.58f, 276.44f, 95.58f);
        path.cubicTo(276.44f, 95.58f, 255.86f, 56.25f, 227.18f, 56.98f);
        path.cubicTo(248.11f, 68.37f, 253.26f, 84.55f, 253.26f, 84.55f);
        path.cubicTo(253.26f, 84.55f, 117.64f, 66.17f, 142.26f, 13.97f);
        path.cubicTo(123.15f, 18.75f, 123.15f, 71.31f, 123.15f, 71.31f);
        path.cubicTo(123.15f, 71.31f, 104.390f, 39.7f, 135.64f, 0f);
        path.cubicTo(70.580f, 40.8f, 95.570f, 113.96f, 95.570f, 113.96f);
        path.cubicTo(95.570f, 113.96f, 81.6f, 112.85f, 74.240f, 61.39f);
        path.cubicTo(59.920f, 124.62f, 99.98f, 157.69f, 99.98f, 157.69f);
        path.cubicTo(99.98f, 157.69f, 84.17f, 185.63f, 93f, 198.86f);
        path.cubicTo(101.83f, 212.08f, 81.230f, 241.88f, 81.6f, 251.43f);
        path.cubicTo(81.970f, 260.98f, 97.050f, 259.89f, 97.05f, 259.89f);
        path.cubicTo(97.05f, 259.89f, 91.15f, 275.7f, 104.03f, 277.53f);
        path.cubicTo(101.09f, 278.63f, 95.95f, 288.93f, 110.65f, 294.81f);
        path.cubicTo(106.24f, 295.91f, 97.420f, 347.37f, 160.64f, 315.03f);
        path.cubicTo(184.16f, 327.15f, 197.03f, 384.13f, 197.03f, 384.13f);
        path.lineTo(304.73f, 335.24f);

        // Geometry is scaled by the matrix, while the 1.33 factor stays on the canvas and so also
        // scales the stroke width.
        path.transform(matrix);

        // The blend mode is applied to both paints only in modifier mode and is cleared by the
        // next applyPaintOps.
        if(modifierOn) {
            fillPaint.setXfermode(modifierOn ? xfermode : null);
            strokePaint.setXfermode(xfermode);
        }

        // Stroke-only mode skips the fill and makes the stroke visible; otherwise only the black
        // fill shows.
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else
            canvas.drawPath(path, fillPaint);

        canvas.drawPath(path, strokePaint);
        
        canvas.restore();

        // Apply paint operations: 4,3,1,2
        applyPaintOps(4, 3, 1, 2);
        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);
        applyPaintOps(4, 3, 1, 2);
        PaintColorSaver.applyColorAndSave("#000000", fillPaint, canvas);

        // Op 0 brings back the black fill with the stroke defaults; the reset, save and restore
        // steps that follow keep the paints in this state.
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
        canvas.restore();
        // The bare applyPaintOps call leaves plain anti-aliased paints with no blend mode and no
        // stroke-only color.
        applyPaintOps();
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float screenWidth, float screenHeight, boolean modifierOn) {
        // draw reads the inherited flag, so it is set only for this call and cleared afterwards.
        strokeOnly = true;
        draw(canvas, width, height, screenWidth, screenHeight, modifierOn);
        strokeOnly = false;
    }


}
