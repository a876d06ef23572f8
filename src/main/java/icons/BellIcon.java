/*
 * Draws one fixed vector outline onto an Android Canvas, scaled to fit the requested width and
 * height. draw computes a single scale factor from a 512-unit square and positions the canvas
 * through CanvasTranslator and ArcScaleCalculator. It then rebuilds the outline in the shared
 * static Path, scales it with the shared Matrix and paints it with the shared fill and stroke
 * Paints. configurePaints resets those paints between steps so that settings from one pass do not
 * carry into the next. drawStroke runs the same drawing with the inherited strokeOnly flag set,
 * which replaces the fill pass with a visible outline.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PaintColorSaver;
import geometry.ArcScaleCalculator;

public class BellIcon extends IconDrawer {
    /**
     * These fields are static, so every instance of this class shares one matrix, paint pair, path
     * and scale, and each draw call overwrites them.
     */
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    /**
     * draw sets this before any use; configurePaints code 2 reads whatever value the latest draw
     * stored.
     */
    public static float scale;

    // Resets both paints, then applies each code: 0 black fill, 1 miter join,
    // 2 miter limit, 3 butt cap, 4 transparent stroke.
    public static void configurePaints(Integer... configurations) {
        // Paint.reset also clears the color filter and any xfermode, which is why the filter is
        // reapplied just below and draw sets the xfermode again after it builds the path.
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

        // Each element is unboxed to int, so a null element throws NullPointerException. Codes
        // outside 0-4 match no case and are ignored, and because each code sets a different
        // property, their order does not matter.
        for (int config : configurations) {
            switch (config) {
                case 0:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;

                case 1:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;

                case 2:
                    strokePaint.setStrokeMiter(4.0F * scale);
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
    public void draw(Canvas canvas, float width, float height, float widthOffset, float heightOffset, boolean drawSVGAndroid) {
        float widthRatio = width / 512.0F;
        float heightRatio = height / 512.0F;

        // The smaller ratio wins so the 512-unit square fits on both sides: width 1024 and height
        // 768 give ratios 2.0 and 1.5, so scale is 1.5.
        scale = (widthRatio < heightRatio) ? widthRatio : heightRatio;

        configurePaints();
        canvas.save();

        CanvasTranslator.translate(
                scale,
                512.0F,
                height,
                2.0f,
                heightOffset,
                canvas,
                ArcScaleCalculator.centerOffset(
                        scale,
                        512.0F,
                        width,
                        2.0f,
                        widthOffset
                )
        );

        matrix.reset();
        matrix.setScale(scale, scale);

        canvas.save();
        // With alpha zero, the stroke pass at the end draws nothing visible in fill mode; only
        // strokeOnly replaces this color.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        // The miter limit grows with scale, so a scale of 1.5 gives 6.0.
        strokePaint.setStrokeMiter(scale * 4.0F);

        // This multiplies on top of the matrix scale: the largest y used, 222.27, reaches 222.27 ×
        // 2.3 = 511.221, just inside the square at scale 1.
        canvas.scale(
                2.3f,
                2.3f
        );

        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        // The path is shared, so it must be cleared first; otherwise each draw would append
        // another copy of the contours.
        path.reset();
        // Three contours follow, and each ends on its own starting point, so the outline is
        // geometrically closed without close().
        path.moveTo(209.13f, 109.1f);
        path.cubicTo(208.4f, 94.01f, 202.5f, 79.82f, 192.8f, 69.14f);
        path.cubicTo(186.55f, 62.27f, 178.84f, 57.32f, 170.84f, 54.59f);
        path.lineTo(170.84f, 0.0f);
        path.lineTo(49.84f, 0.0f);
        path.lineTo(49.84f, 54.96f);
        path.cubicTo(42.84f, 57.75f, 35.21f, 62.55f, 29.22f, 69.14f);

        path.cubicTo(19.52f, 79.82f, 13.87f, 94.01f, 13.14f, 109.1f);
        path.cubicTo(12.42f, 124.12f, 15.9f, 137.18f, 24.33f, 151.47f);
        path.cubicTo(37.9f, 174.46f, 105.64f, 218.63f, 108.52f, 220.5f);
        path.lineTo(111.25f, 222.27f);
        path.lineTo(113.98f, 220.5f);
        path.cubicTo(116.84f, 218.64f, 184.33f, 174.65f, 197.98f, 151.46f);
        path.cubicTo(206.41f, 137.15f, 209.84f, 124.08f, 209.13f, 109.1f);
        path.moveTo(100.77f, 132.88f);
        path.cubicTo(98.27f, 130.04f, 96.98f, 126.53f, 96.98f, 123.0f);
        path.cubicTo(96.98f, 115.28f, 103.35f, 109.0f, 111.13f, 109.0f);
        path.cubicTo(118.76f, 109.0f, 124.99f, 115.28f, 124.99f, 123.0f);
        path.cubicTo(124.99f, 127.12f, 123.45f, 130.4f, 120.74f, 132.74f);
        path.lineTo(118.84f, 134.24f);
        path.lineTo(118.84f, 162.0f);
        path.lineTo(101.84f, 162.0f);
        path.lineTo(101.84f, 134.3f);
        path.lineTo(100.77f, 132.88f);
        path.moveTo(145.84f, 25.0f);
        path.lineTo(145.84f, 53.09f);
        path.cubicTo(129.84f, 56.17f, 116.94f, 65.85f, 110.92f, 71.16f);
        path.cubicTo(104.92f, 65.66f, 91.84f, 55.65f, 74.84f, 52.86f);

        path.lineTo(74.84f, 25.0f);
        path.lineTo(145.84f, 25.0f);

        // This scales the coordinates rather than the canvas, so the stroke width is not
        // multiplied by scale. With scale 1.5, the point (209.13, 109.1) becomes (313.695,
        // 163.65).
        path.transform(matrix);

        // The mode is set after configurePaints, because the reset there would otherwise clear it.
        if (drawSVGAndroid) {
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
        // Resetting here drops the xfermode and the strokeOnly color and width, so later steps
        // start again from the base stroke settings.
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

        canvas.restore();
        configurePaints();

        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float panningOffsetX,
                           float panningOffsetY, boolean useXfermode) {
        // The flag makes draw skip the fill pass and stroke with strokeColor and strokeWidth; it
        // is cleared afterwards so that later draw calls fill again.
        strokeOnly = true;
        draw(canvas, width, height, panningOffsetX, panningOffsetY, useXfermode);
        strokeOnly = false;
    }
}
