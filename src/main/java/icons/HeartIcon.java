/*
 * Draws a two-lobed figure from a 512×512 design box as two black-filled contours. The upper
 * contour's bottom edge zigzags between y 48.1 and 104.66. The lower contour's top edge zigzags
 * between y 80.65 and 131.55, and it ends in a point at y 180.56. draw sets the static scale,
 * positions the canvas through helpers, enlarges it by 2.62 more and fills each contour.
 * drawStroke reruns draw with the shared strokeOnly flag set, so each contour is outlined in
 * strokeColor and strokeWidth instead of filled. Paints, path, matrix and scale are static and
 * rebuilt on every call.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PathLineBuilder;
import app.canvas.PaintPathStarter;
import app.canvas.PaintColorSaver;
import geometry.ArcScaleCalculator;

public class HeartIcon extends IconDrawer {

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

        // Command numbers differ from the sibling icons here: 0 makes the fill opaque black, and 1
        // to 4 match their 0 to 3. So (4, 3, 1, 2) here does what (3, 2, 0, 1) does in
        // BookmarkIcon and PinIcon.
        for (Integer com : commands) {
            if (com == 0) {
                fillPaint.setColor(Color.parseColor("#000000"));
            } else if (com == 1) {
                strokePaint.setStrokeJoin(Paint.Join.MITER);
            } else if (com == 2) {
                strokePaint.setStrokeMiter(4.0f * scale);
            } else if (com == 3) {
                strokePaint.setStrokeCap(Paint.Cap.BUTT);
            } else if (com == 4) {
                strokePaint.setColor(Color.argb(0, 0, 0, 0));
            }
        }
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float xOffset, float yOffset, boolean useXfermode) {
        // strokeOnly is static in IconDrawer, so it is cleared as soon as this one draw returns,
        // before any other icon reads it.
        strokeOnly = true;
        draw(canvas, width, height, xOffset, yOffset, useXfermode);
        strokeOnly = false;
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float xOffset, float yOffset, boolean useXfermode) {

        // Width 256 and height 1024 give ratios 0.5 and 2. The smaller, 0.5, is kept, so the 512
        // box fits the narrow side.
        float scaleW = width / 512f;
        float scaleH = height / 512f;
        scale = scaleW < scaleH ? scaleW : scaleH;

        configurePaints();

        canvas.save();

        CanvasTranslator.translate(scale, 512f, height, 2f, yOffset, canvas,
                ArcScaleCalculator.centerOffset(scale, 512f, width, 2f, xOffset));

        matrix.reset();
        matrix.setScale(scale, scale);

        canvas.save();

        Paint stroke = strokePaint;
        stroke.setColor(Color.argb(0, 0, 0, 0));
        stroke.setStrokeCap(Paint.Cap.BUTT);
        stroke.setStrokeJoin(Paint.Join.MITER);
        stroke.setStrokeMiter(4.0f * scale);

        // This enlargement stacks on top of the matrix scale. A point at y 180.56 becomes 180.56 ×
        // 2.62 ≈ 473 design units, inside the 512 box. Stroke widths are multiplied too, so the
        // shared strokeWidth of 9 becomes about 23.6 px.
        canvas.scale(2.62f, 2.62f);

        canvas.save();
        canvas.save();

        Paint fill = fillPaint;
        fill.setColor(Color.parseColor("#000000"));
        {
            PathLineBuilder.moveAndLine(path, 6.17f, 98.51f, 68.88f, 98.51f);
            path.lineTo(78.74f, 52.06f);
            path.cubicTo(79.24f, 49.7f, 81.34f, 48.02f, 83.77f, 48.1f);
            path.cubicTo(86.18f, 48.16f, 88.2f, 49.94f, 88.57f, 52.32f);
            path.lineTo(96.79f, 104.66f);
            path.lineTo(101.91f, 88.33f);
            path.cubicTo(102.51f, 86.42f, 104.18f, 85.06f, 106.16f, 84.85f);
            path.cubicTo(108.14f, 84.64f, 110.06f, 85.63f, 111.04f, 87.37f);
            path.lineTo(118.23f, 100.13f);
            path.lineTo(188.58f, 99.59f);
            path.cubicTo(191.39f, 94.11f, 193.46f, 88.12f, 194.48f, 81.49f);
            path.cubicTo(197.34f, 63.05f, 192.57f, 44.49f, 181.74f, 31.85f);
            path.cubicTo(172.14f, 20.66f, 158.49f, 14.74f, 142.28f, 14.74f);
            path.cubicTo(117.11f, 14.74f, 102.82f, 31.64f, 97.65f, 39.26f);
            path.cubicTo(92.48f, 31.64f, 78.18f, 14.74f, 53.02f, 14.74f);
            path.cubicTo(36.8f, 14.74f, 23.16f, 20.66f, 13.56f, 31.85f);
            path.cubicTo(2.73f, 44.49f, -2.04f, 63.05f, 0.81f, 81.49f);
            path.cubicTo(1.77f, 87.68f, 3.63f, 93.33f, 6.17f, 98.51f);

            path.transform(matrix);

            if (useXfermode) {
                fill.setXfermode(xfermode);
                stroke.setXfermode(xfermode);
            }

            // In stroke-only mode the fill is skipped, and the stroke, otherwise fully transparent
            // from the setup above, takes the shared color and width. In normal mode only the fill
            // shows.
            if (strokeOnly) {
                stroke.setColor(strokeColor);
                stroke.setStrokeWidth(strokeWidth);
            } else {
                canvas.drawPath(path, fill);
            }

            canvas.drawPath(path, stroke);
        }
        // This pops the innermost save, so the second contour still draws under the same
        // translation and 2.62 enlargement.
        canvas.restore();
        // Resetting between the two contours clears the xfermode, which is why the second block
        // sets it again before drawing.
        configurePaints(4, 3, 1, 2);
        {
            PaintPathStarter.startPaintPath("#000000", fill, canvas, path, 115.36f, 110.16f);
            path.cubicTo(113.57f, 110.13f, 111.86f, 109.2f, 110.97f, 107.61f);
            path.lineTo(108.0f, 102.34f);
            path.lineTo(99.93f, 128.05f);
            path.cubicTo(99.27f, 130.15f, 97.33f, 131.55f, 95.16f, 131.55f);
            path.cubicTo(95.04f, 131.55f, 94.91f, 131.55f, 94.79f, 131.54f);
            path.cubicTo(92.47f, 131.37f, 90.58f, 129.62f, 90.22f, 127.33f);
            path.lineTo(82.89f, 80.65f);
            path.lineTo(77.82f, 104.55f);
            path.cubicTo(77.33f, 106.86f, 75.29f, 108.51f, 72.93f, 108.51f);
            path.lineTo(12.25f, 108.51f);
            path.cubicTo(24.14f, 124.72f, 42.53f, 135.64f, 57.25f, 144.37f);
            path.cubicTo(64.46f, 148.64f, 71.28f, 152.68f, 76.01f, 156.55f);
            path.cubicTo(93.51f, 170.82f, 95.11f, 178.02f, 95.17f, 178.32f);
            path.cubicTo(95.32f, 179.57f, 96.38f, 180.56f, 97.64f, 180.56f);
            path.cubicTo(98.94f, 180.56f, 100.01f, 179.62f, 100.13f, 178.33f);
            path.cubicTo(100.14f, 178.26f, 101.5f, 171.06f, 119.28f, 156.55f);
            path.cubicTo(124.02f, 152.68f, 130.84f, 148.64f, 138.05f, 144.37f);
            path.cubicTo(152.42f, 135.84f, 170.3f, 125.23f, 182.2f, 109.64f);
            path.lineTo(115.36f, 110.16f);

            path.transform(matrix);

            if (useXfermode) {
                fill.setXfermode(xfermode);
                stroke.setXfermode(xfermode);
            }

            if (strokeOnly) {
                stroke.setColor(strokeColor);
                stroke.setStrokeWidth(strokeWidth);
            } else {
                canvas.drawPath(path, fill);
            }

            canvas.drawPath(path, stroke);
        }
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        // This pops the save taken just before canvas.scale(2.62), so nothing after this point is
        // enlarged.
        canvas.restore();
        configurePaints(4, 3, 1, 2);
        PaintColorSaver.applyColorAndSave("#000000", fill, canvas);
        configurePaints(4, 3, 1, 2, 0);
        // Each save followed at once by restore leaves the matrix and clip unchanged. Each
        // configurePaints call rebuilds the paints from reset, so only the last call before
        // returning decides their final state.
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
        // The no-argument form leaves both paints with only anti-aliasing, their two styles and
        // any color filter, ready for the next draw.
        configurePaints();
        canvas.restore();
    }
}
