/*
 * Draws a single irregular closed outline, authored on a 512 by 512 grid, into a destination box
 * on an Android canvas. draw fits the art with a uniform scale, positions the canvas and enlarges
 * it by a further 34%. It builds one contour into the shared static path, scales it with the
 * shared matrix and paints a black fill and a transparent stroke. drawStroke reruns draw with the
 * inherited strokeOnly flag, so only a coloured outline appears. configurePaints rebuilds both
 * static paints from scratch after scale is set, and every static member is reset or reassigned on
 * each draw.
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

public class LeafIcon extends IconDrawer {

    /**
     * Uniform scale from the latest draw. configurePaints multiplies the miter limit by it, so a
     * miter option applied before any draw uses 0.
     */
    public static float scale;

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    // Resets both paints, then applies each listed option code in order.
    public static void configurePaints(Integer ...checks) {
        // Clearing both paints first keeps settings from earlier calls, including a blend mode,
        // from leaking into this configuration.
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

        // Unknown codes match no case and are ignored. Example: (4, 3, 1, 2) gives a transparent
        // stroke with butt caps, miter joins and a miter limit of 4 times scale; adding 0 also
        // makes the fill opaque black.
        for (int check: checks) {
            switch (check) {
                case 0:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
                case 1:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 2:
                    // Example: with scale 0.5 the limit is 2.0.
                    strokePaint.setStrokeMiter(4.0f * scale);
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
    public void draw(Canvas canvas, float dstX, float dstY, float left, float top, boolean xfermode) {
        float width = 512.0f;
        float height = 512.0f;

        float wScale = dstX / width;
        float hScale = dstY / height;

        // Example: dstX 100 and dstY 200 give about 0.195 and 0.391, so scale is 0.1953125 and the
        // 512-unit art maps to 100 pixels before the 1.34 canvas scale.
        scale = (wScale < hScale) ? wScale : hScale;

        // Runs after scale is assigned, so any miter option would use this draw's value.
        configurePaints();

        canvas.save();
        CanvasTranslator.translate(scale, width, dstY, 2.0F, top, canvas, ArcScaleCalculator.centerOffset(scale, width, dstX, 2.0F, left));
        matrix.reset();
        matrix.setScale(scale, scale);
        canvas.save();
        // With a transparent stroke, the stroke pass in a normal draw shows nothing; only the
        // stroke-only branch gives it a colour.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4.0F * scale);
        // Grows everything drawn afterwards by 34% about the translated origin. Example: at scale
        // 0.25 the art covers about 171.5 pixels instead of 128.
        canvas.scale(1.34F, 1.34F);
        canvas.save();
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        path.reset();
        // One contour that starts and ends at 347.17, 286.09. It includes a control point at y
        // -15.59, above the top of the grid.
        path.moveTo(347.17F, 286.09F);
        path.cubicTo(347.17F, 286.09F, 363.4F, 281.58F, 362.32F, 274.24F);
        path.cubicTo(355.22F, 278.58F, 338.6F, 264.42F, 338.6F, 264.42F);
        path.cubicTo(338.6F, 264.42F, 346.77F, 250.23F, 346.23F, 232.78F);
        path.cubicTo(345.68F, 215.34F, 343.91F, 198.57F, 343.91F, 198.57F);
        path.cubicTo(343.91F, 198.57F, 353.88F, 210.15F, 366.51F, 198.91F);
        path.cubicTo(341.6F, 186.7F, 343.1F, 170.19F, 345.84F, 159.54F);
        path.cubicTo(348.56F, 148.91F, 359.36F, 99.78F, 318.15F, 61.96F);
        path.cubicTo(291.06F, 38.43F, 276.02F, 59.5F, 276.02F, 59.5F);
        path.cubicTo(276.02F, 59.5F, 272.04F, 52.65F, 267.03F, 52.94F);
        path.cubicTo(262.02F, 53.26F, 258.45F, 58.68F, 258.45F, 58.68F);
        path.cubicTo(258.45F, 58.68F, 255.59F, 49.98F, 251.08F, 51.22F);
        path.cubicTo(246.59F, 52.44F, 245.36F, 56.63F, 245.36F, 56.63F);
        path.cubicTo(245.36F, 56.63F, 240.44F, 30.45F, 185.65F, 7.43F);
        path.cubicTo(130.82F, -15.59F, 58.84F, 21.05F, 43.71F, 34.13F);
        path.cubicTo(28.57F, 47.22F, 22.85F, 51.32F, 27.75F, 66.86F);
        path.cubicTo(29.48F, 72.31F, 32.3F, 74.29F, 35.33F, 74.64F);
        path.cubicTo(23.95F, 99.92F, 30.0F, 130.91F, 34.41F, 142.26F);
        path.cubicTo(34.63F, 143.12F, 34.76F, 144.05F, 34.95F, 144.97F);
        path.cubicTo(31.72F, 145.46F, 27.11F, 145.06F, 23.38F, 139.79F);
        path.cubicTo(21.77F, 147.59F, 30.23F, 149.05F, 35.53F, 149.25F);
        path.cubicTo(35.95F, 154.5F, 35.25F, 160.11F, 31.7F, 165.44F);
        path.cubicTo(23.9F, 177.15F, 15.17F, 182.52F, 12.36F, 190.37F);
        path.cubicTo(8.36F, 201.34F, 29.41F, 203.25F, 29.41F, 203.25F);
        path.lineTo(29.46F, 207.42F);
        path.cubicTo(29.46F, 207.42F, 22.72F, 213.96F, 24.15F, 219.08F);
        path.cubicTo(26.06F, 225.89F, 39.62F, 223.47F, 39.62F, 223.47F);
        path.cubicTo(39.62F, 223.47F, 26.6F, 228.27F, 27.2F, 234.62F);
        path.cubicTo(27.82F, 240.96F, 33.26F, 243.71F, 33.26F, 243.71F);
        path.cubicTo(33.26F, 243.71F, 20.66F, 268.49F, 39.21F, 273.96F);
        path.cubicTo(57.75F, 279.4F, 95.38F, 256.77F, 100.28F, 283.22F);
        path.cubicTo(105.02F, 301.46F, 126.14F, 346.26F, 118.82F, 354.67F);
        path.cubicTo(111.5F, 363.05F, 100.28F, 375.92F, 100.28F, 375.92F);
        // Straight bottom edge from 100.28, 375.92 to 292.78, 381.92.
        path.lineTo(292.78F, 381.92F);
        path.cubicTo(292.78F, 381.92F, 233.33F, 305.02F, 227.34F, 296.31F);
        path.cubicTo(224.14F, 291.66F, 231.17F, 287.78F, 241.72F, 281.56F);
        path.cubicTo(245.44F, 300.41F, 256.15F, 340.27F, 282.14F, 356.85F);
        path.cubicTo(316.77F, 378.94F, 334.76F, 359.29F, 333.68F, 351.54F);
        path.cubicTo(315.13F, 363.13F, 311.19F, 340.89F, 311.19F, 340.89F);
        path.cubicTo(311.19F, 340.89F, 342.12F, 350.58F, 343.09F, 331.49F);
        path.cubicTo(317.86F, 339.68F, 312.0F, 292.64F, 312.0F, 292.64F);
        path.cubicTo(312.0F, 292.64F, 360.94F, 343.5F, 370.07F, 290.19F);
        path.cubicTo(354.13F, 308.06F, 347.17F, 286.09F, 347.17F, 286.09F);
        // Scales the coordinates in place. The reset before building keeps the scale from
        // compounding across draws.
        path.transform(matrix);
        // The blend mode is attached after configurePaints, so it applies to both draw calls
        // below.
        if (xfermode) {
            fillPaint.setXfermode(IconDrawer.xfermode);
            strokePaint.setXfermode(IconDrawer.xfermode);
        }
        // Stroke-only mode skips the fill and gives the stroke the inherited colour and width.
        // Otherwise only the fill shows.
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }
        else {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        // Pops the save made just before the path was built.
        canvas.restore();
        // Rebuilds the paints before each helper call so the helper sees a transparent stroke,
        // while the fill colour is left to the black it is given.
        configurePaints(4, 3, 1, 2);
        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);
        configurePaints(4, 3, 1, 2);
        PaintColorSaver.applyColorAndSave("#000000", fillPaint, canvas);
        // Each block resets the paints to a black fill and a transparent stroke, then pushes and
        // pops a canvas state with nothing drawn in between. The canvas matrix and clip end
        // unchanged.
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
        canvas.save();
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.restore();
        // Leaves the shared paints with no options applied for their next use.
        configurePaints();
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float dstX, float dstY, float left, float top, boolean xfermode) {
        // Sets the inherited flag for one draw so draw takes its stroke-only branch, then clears
        // it so later draw calls fill again.
        strokeOnly = true;
        draw(canvas, dstX, dstY, left, top, xfermode);
        strokeOnly = false;
    }
}
