/*
 * Draws a single black shape fitted into a 512 by 512 design box: one outer contour of curves and
 * straight edges plus two smaller contours started later with moveTo. draw picks a uniform scale,
 * positions and enlarges the canvas, builds the path in design units, scales it through the matrix
 * and paints it. drawStroke reuses draw with the inherited strokeOnly flag set, so only an outline
 * in the inherited stroke color and width is drawn. The paints, path, matrix and scale are static
 * and shared by every instance, and resetPaints code 2 uses the scale from the latest draw.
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
import app.canvas.PathLineBuilder;
import geometry.ArcScaleCalculator;

public class PowerIcon extends IconDrawer {

    public static float scale;
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    /**
     * These codes differ from the sibling icons: 0 black fill, 1 miter join, 2 miter limit
     * 4*scale, 3 butt cap, 4 transparent stroke. The shared color filter is set again after the
     * reset.
     */
    public static void resetPaints(Integer... paints) {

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

        for (int p : paints) {
            switch (p) {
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
    public void draw(Canvas canvas,
                     float width,
                     float height,
                     float xOffset,
                     float yOffset,
                     boolean useXfermode) {

        // The design box is square, so the smaller ratio decides: width 300 and height 600 give
        // scale 300/512, about 0.586, and the icon spans the full width.
        float scaleX = width / 512, scaleY = height / 512;

        scale = (scaleX < scaleY) ? scaleX : scaleY;

        // STORING
        resetPaints();
        canvas.save();

        CanvasTranslator.translate(scale, 512, height, 2, yOffset,
                canvas,
                ArcScaleCalculator.centerOffset(scale, 512, width, 2, xOffset));

        matrix.reset();
        matrix.setScale(scale, scale);

        // FIRST COMPOSITION
        canvas.save();
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);

        // FIRST PROJECT
        canvas.scale(1.14f, 1.14f);

        // FIRST COPY
        canvas.save();

        // The 1.14 canvas scale above enlarges everything drawn after it around the translated
        // origin; in design units the outline's extent of x 78.64 to 368.89 and y 0 to 447.53
        // becomes about 89.6 to 420.5 and 0 to 510.2, still inside the 512 box.
        canvas.save();

        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));

        // PATH
        PathLineBuilder.moveAndLine(path, 267.86f, 164.11f, 267.86f, 140.07f);
        // The outer contour starts at (267.86, 164.11), reaches y 0 along the narrow strip between
        // x 218.02 and 229.51, and closes round the large rounded body whose lowest point is y
        // 447.53; the later moveTo calls begin the two inner contours, whose effect on the fill
        // follows the path's fill type and winding.
        path.lineTo(261.39f, 140.07f);
        path.cubicTo(261.44f, 139.25f, 261.48f, 138.43f, 261.48f, 137.59f);
        path.cubicTo(261.48f, 118.75f, 247.59f, 103.09f, 229.51f, 100.32f);
        path.lineTo(229.51f, 90.38f);
        path.lineTo(234.64f, 90.38f);
        path.cubicTo(238.72f, 94.47f, 243.41f, 98.3f, 248.59f, 101.68f);
        path.cubicTo(259.59f, 108.88f, 282.14f, 114.78f, 291.92f, 99.46f);
        path.cubicTo(290.59f, 96.91f, 288.09f, 92.97f, 285.86f, 90.42f);
        path.cubicTo(284.84f, 93.6f, 266.82f, 107.57f, 236.56f, 75.4f);
        path.cubicTo(236.56f, 75.4f, 282.9f, 65.26f, 293.86f, 95.38f);
        path.cubicTo(294.93f, 90.95f, 296.69f, 86.04f, 298.42f, 81.22f);
        path.cubicTo(301.03f, 73.94f, 303.73f, 66.4f, 304.37f, 59.61f);
        path.cubicTo(305.48f, 47.86f, 299.86f, 42.07f, 294.95f, 39.27f);
        path.cubicTo(291.42f, 37.27f, 287.29f, 36.25f, 282.66f, 36.25f);
        path.cubicTo(272.4f, 36.25f, 259.33f, 41.29f, 243.81f, 51.23f);
        path.cubicTo(238.04f, 54.93f, 233.04f, 58.6f, 229.51f, 61.32f);
        path.lineTo(229.51f, 0.0f);
        path.lineTo(218.02f, 0.0f);
        path.lineTo(218.02f, 61.32f);
        path.cubicTo(214.49f, 58.6f, 209.49f, 54.93f, 203.72f, 51.23f);
        path.cubicTo(188.2f, 41.3f, 175.13f, 36.26f, 164.87f, 36.26f);
        path.cubicTo(160.24f, 36.26f, 156.11f, 37.27f, 152.58f, 39.28f);
        path.cubicTo(147.67f, 42.07f, 142.05f, 47.87f, 143.16f, 59.61f);
        path.cubicTo(143.8f, 66.4f, 146.5f, 73.94f, 149.11f, 81.23f);
        path.cubicTo(150.84f, 86.04f, 152.6f, 90.95f, 153.67f, 95.38f);
        path.cubicTo(164.63f, 65.26f, 210.97f, 75.4f, 210.97f, 75.4f);
        path.cubicTo(180.71f, 107.57f, 162.68f, 93.6f, 161.67f, 90.42f);
        path.cubicTo(159.43f, 92.97f, 156.94f, 96.91f, 155.61f, 99.46f);
        path.cubicTo(165.39f, 114.78f, 187.94f, 108.88f, 198.94f, 101.68f);
        path.cubicTo(204.11f, 98.3f, 208.81f, 94.47f, 212.89f, 90.38f);
        path.lineTo(218.02f, 90.38f);
        path.lineTo(218.02f, 100.32f);
        path.cubicTo(199.94f, 103.09f, 186.05f, 118.75f, 186.05f, 137.59f);
        path.cubicTo(186.05f, 138.43f, 186.09f, 139.25f, 186.14f, 140.07f);
        path.lineTo(179.67f, 140.07f);
        path.lineTo(179.67f, 164.11f);
        path.cubicTo(121.08f, 182.78f, 78.64f, 237.63f, 78.64f, 302.41f);
        path.cubicTo(78.64f, 382.56f, 143.62f, 447.53f, 223.77f, 447.53f);
        path.cubicTo(303.92f, 447.53f, 368.89f, 382.56f, 368.89f, 302.41f);
        path.cubicTo(368.89f, 237.63f, 326.45f, 182.78f, 267.86f, 164.11f);
        path.moveTo(130.92f, 314.31f);
        path.lineTo(115.95f, 315.24f);
        path.cubicTo(115.89f, 314.42f, 114.77f, 295.13f, 120.41f, 273.0f);
        path.cubicTo(128.12f, 242.76f, 144.82f, 221.82f, 168.69f, 212.45f);
        path.lineTo(174.17f, 226.42f);
        path.cubicTo(127.28f, 244.81f, 130.88f, 313.61f, 130.92f, 314.31f);
        path.moveTo(238.74f, 140.07f);
        path.lineTo(208.78f, 140.07f);
        path.cubicTo(208.65f, 139.26f, 208.56f, 138.44f, 208.56f, 137.59f);
        path.cubicTo(208.56f, 129.22f, 215.38f, 122.4f, 223.76f, 122.4f);
        path.cubicTo(232.14f, 122.4f, 238.96f, 129.22f, 238.96f, 137.59f);
        path.cubicTo(238.96f, 138.44f, 238.88f, 139.26f, 238.74f, 140.07f);

        // FIRST TRANSFORM
        path.transform(matrix);

        // DRAW
        if (useXfermode) {
            // The xfermode is attached after the path is scaled and before either draw call, and
            // the reset after drawing removes it, so it covers this path only.
            fillPaint.setXfermode(IconDrawer.xfermode);
            strokePaint.setXfermode(IconDrawer.xfermode);
        }
        // In stroke-only mode the fill is skipped and the stroke takes the inherited color and
        // width; otherwise the stroke is still drawn, but with the fully transparent color set
        // during setup.
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        canvas.restore();

        // This reset drops the xfermode and any stroke-only color and width from both paints, then
        // puts back the transparent stroke, butt cap, miter join and scale-based miter limit used
        // during setup.
        resetPaints(4, 3, 1, 2);

        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);

        resetPaints(4, 3, 1, 2);

        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);

        resetPaints(4, 3, 1, 2);

        PaintColorSaver.applyColorAndSave("#000000", fillPaint, canvas);

        // From here on code 0 is included, so every reset also sets the fill back to #000000; each
        // save in this run is matched by a restore before the next reset.
        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.save();

        canvas.restore();

        resetPaints(4, 3, 1, 2,0);
        canvas.restore();
        // FIRST COMPOSITION
        // RESTORING
        resetPaints();
        canvas.restore();
    }

    /**
     * Runs the ordinary draw with strokeOnly set, which draw reads at its DRAW step to skip the
     * fill and give the stroke the inherited color and width.
     */
    @Override
    public void drawStroke(Canvas canvas,
                           float width,
                           float height,
                           float xOffset,
                           float yOffset,
                           boolean useXfermode) {
        strokeOnly = true;
        draw(canvas, width, height, xOffset, yOffset, useXfermode);
        // The flag is inherited state, so it is cleared afterwards; left set, later draw calls
        // would also skip the fill.
        strokeOnly = false;
    }
}
