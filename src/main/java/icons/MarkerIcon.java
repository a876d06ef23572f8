/*
 * Paints a fixed two-contour vector shape onto a Canvas, sized to fit the requested area. draw
 * takes the smaller of width/512 and height/512 as its scale and positions the canvas through
 * CanvasTranslator and ArcScaleCalculator. It then shrinks by a fixed 0.57 canvas factor and
 * rebuilds the shared static Path, scaling it by that factor with the shared Matrix. The fill
 * Paint colors the shape, and the stroke Paint stays transparent unless strokeOnly is set.
 * configurePaints resets both paints between passes, and drawStroke wraps draw with the strokeOnly
 * flag.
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

public class MarkerIcon extends IconDrawer {
    /**
     * These are static, so all instances use the same matrix, paints, path and scale, and each
     * draw call rewrites them.
     */
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    public static float scale;

    // Resets both paints, then applies each code: 0 black fill, 1 miter join,
    // 2 miter limit, 3 butt cap, 4 transparent stroke.
    public static void configurePaints(Integer... configurations) {
        // Reset clears the filter and xfermode as well; the filter is reapplied just below, and
        // the xfermode is reapplied only inside draw.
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

        // Nulls in the varargs fail when unboxed, and values other than 0-4 are skipped silently.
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

        // For example, width 512 and height 1024 give ratios 1.0 and 2.0, so scale is 1.0 and the
        // shape fills the width.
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
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(scale * 4.0F);

        // This factor brings the larger coordinates into the square: y 896 becomes 896 × 0.57 =
        // 510.72 at scale 1.
        canvas.scale(
                0.57f,
                0.57f
        );

        canvas.save();
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        // The path is cleared first because it is shared, and appending without a reset would
        // duplicate the contours on every draw.
        path.reset();
        // Two contours follow, the first ending back at (850.32, 663.51) and the second at
        // (614.34, 318.94), so each closes on its start point without close().
        path.moveTo(850.32f, 663.51f);
        path.cubicTo(774.05f, 802.06f, 626.63f, 896.0f, 457.17f, 896.0f);
        path.cubicTo(209.48f, 896.0f, 8.69f, 695.43f, 8.69f, 448.0f);
        path.cubicTo(8.69f, 200.58f, 209.48f, 0.0f, 457.17f, 0.0f);
        path.cubicTo(660.97f, 0.0f, 832.75f, 135.92f, 887.31f, 321.88f);
        path.lineTo(428.37f, 478.82f);
        path.lineTo(850.32f, 663.51f);
        path.moveTo(614.34f, 318.94f);
        path.cubicTo(657.97f, 318.94f, 693.34f, 283.25f, 693.34f, 239.21f);
        path.cubicTo(693.34f, 195.17f, 657.97f, 159.47f, 614.34f, 159.47f);
        path.cubicTo(570.71f, 159.47f, 535.34f, 195.17f, 535.34f, 239.21f);
        path.cubicTo(535.34f, 283.25f, 570.71f, 318.94f, 614.34f, 318.94f);
        // Only the coordinates scale: at scale 0.5, (850.32, 663.51) becomes (425.16, 331.755),
        // while the stroke width stays as set.
        path.transform(matrix);

        if (drawSVGAndroid) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }

        // strokeOnly, strokeColor and strokeWidth are inherited fields; in this mode the fill pass
        // is skipped.
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        // This reset discards the xfermode and the strokeOnly width and color, returning to
        // transparent stroke settings.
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

        canvas.restore();
        configurePaints();

        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float panningOffsetX,
                           float panningOffsetY, boolean useXfermode) {
        // strokeOnly makes draw produce only the colored stroke; resetting it afterwards lets
        // later draw calls fill again.
        strokeOnly = true;
        draw(canvas, width, height, panningOffsetX, panningOffsetY, useXfermode);
        strokeOnly = false;
    }
}
