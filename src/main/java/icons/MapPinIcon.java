/*
 * Renders a single-contour vector shape onto a Canvas, fitted into a square whose side is the
 * smaller of the requested width and height. draw derives the scale, positions the canvas through
 * CanvasTranslator with an offset from ArcScaleCalculator and layers a fixed 1.73 canvas scale on
 * top. It then rebuilds the shared Path, applies the shared Matrix to it and paints it with the
 * static fill and stroke Paints. Between passes, configurePaints resets both paints and reapplies
 * numbered settings. drawStroke sets strokeOnly around a draw call, which turns the invisible
 * stroke into the visible result and skips the fill.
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

public class MapPinIcon extends IconDrawer {
    /**
     * Because these are static, all instances share them, and each draw replaces their contents.
     */
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    public static float scale;

    // Resets both paints, then applies each code: 0 black fill, 1 miter join,
    // 2 miter limit, 3 butt cap, 4 transparent stroke.
    public static void configurePaints(Integer... configurations) {
        // The reset wipes the color filter and xfermode along with everything else; the filter is
        // restored just below, and draw re-adds the xfermode later when requested.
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

        // An empty argument list leaves only the base state of anti-aliasing, fill or stroke style
        // and the filter. Unknown codes fall through the switch with no effect.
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

        // For example, width 300 and height 600 give ratios 0.5859375 and 1.171875, so scale is
        // 0.5859375 and the square fits within the width.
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
        // The stroke becomes fully transparent, so drawing it at the end in fill mode leaves no
        // visible mark.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        // The limit scales with the drawing: scale 0.5 gives a miter limit of 2.0.
        strokePaint.setStrokeMiter(scale * 4.0F);

        // This compounds with the matrix scale: the lowest on-curve y, 284.43, maps to 284.43 ×
        // 1.73 = 492.06 at scale 1, within the 512 square.
        canvas.scale(
                1.73f,
                1.73f
        );

        canvas.save();
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        // The shared path must be emptied before rebuilding, or repeated draws would stack
        // duplicate contours.
        path.reset();
        // One contour runs from here and returns to (244.5, 16.72), so it is closed in shape even
        // though close() is never called.
        path.moveTo(244.5f, 16.72f);
        path.cubicTo(234.71f, 13.59f, 225.51f, 12.15f, 216.94f, 12.15f);
        path.cubicTo(190.94f, 12.15f, 170.73f, 25.43f, 157.17f, 45.2f);
        path.cubicTo(174.62f, 71.74f, 183.09f, 90.06f, 183.48f, 90.91f);
        path.cubicTo(185.06f, 94.36f, 184.01f, 98.44f, 180.96f, 100.69f);
        path.lineTo(139.84f, 130.99f);
        path.lineTo(176.36f, 161.97f);
        path.cubicTo(178.02f, 163.38f, 179.04f, 165.41f, 179.17f, 167.58f);
        path.cubicTo(179.31f, 169.75f, 178.55f, 171.88f, 177.08f, 173.49f);
        path.lineTo(146.28f, 206.98f);

        path.lineTo(155.75f, 231.6f);
        path.cubicTo(157.34f, 235.73f, 155.28f, 240.36f,
                151.16f, 241.94f);
        path.cubicTo(150.22f, 242.31f, 149.24f, 242.48f, 148.29f, 242.48f);
        path.cubicTo(145.07f, 242.48f, 142.04f, 240.53f, 140.82f, 237.35f);
        path.lineTo(129.57f, 208.09f);
        path.cubicTo(128.48f, 205.26f, 129.09f, 202.05f, 131.15f, 199.81f);
        path.lineTo(159.66f, 168.79f);

        path.lineTo(121.78f, 136.65f);
        path.cubicTo(119.92f, 135.06f, 118.88f, 132.72f, 118.96f, 130.27f);
        path.cubicTo(119.05f, 127.83f, 120.24f, 125.56f, 122.21f, 124.11f);
        path.lineTo(166.07f, 91.78f);

        path.cubicTo(162.86f, 85.55f, 145.35f, 56.37f, 145.18f, 56.11f);
        path.cubicTo(129.74f, 32.46f, 108.06f, 12.51f, 77.45f, 12.51f);
        path.cubicTo(69.6f, 12.51f, 61.17f, 13.82f, 52.09f, 16.72f);
        // Control points such as (-59.27, 148.75) and (355.79, 148.66) only bend the curve toward
        // them; the drawn outline need not reach them.
        path.cubicTo(-2.34f, 34.13f, -59.27f, 148.75f, 134.78f, 279.2f);
        path.cubicTo(139.15f, 282.14f, 143.12f, 284.43f, 148.29f, 284.43f);
        path.cubicTo(153.46f, 284.43f, 158.46f, 281.43f, 162.06f, 279.02f);
        path.cubicTo(355.79f, 148.66f, 298.89f, 34.13f, 244.5f, 16.72f);

        // With scale 2, the start point (244.5, 16.72) becomes (489.0, 33.44); stroke widths are
        // unaffected because only the coordinates change.
        path.transform(matrix);

        // xfermode is an inherited field; it is applied after the reset in configurePaints so that
        // it survives into both drawPath calls.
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
        // This runs in both modes: it is transparent in fill mode, and uses strokeColor and
        // strokeWidth when strokeOnly is set.
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        // The reset removes the xfermode and any strokeOnly color or width before the following
        // steps.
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
    public void drawStroke(Canvas canvas, float width, float height, float panningOffsetX, float panningOffsetY, boolean useXfermode) {
        // strokeOnly is set before draw so the fill pass is skipped and the stroke is drawn
        // visibly, then cleared so that later plain draw calls fill again.
        strokeOnly = true;
        draw(canvas, width, height, panningOffsetX, panningOffsetY, useXfermode);
        strokeOnly = false;
    }
}
