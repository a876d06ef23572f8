/*
 * Draws a filled badge shape with eight rounded bars, authored on a 512 by 512 grid, into a
 * destination box on an Android canvas. draw picks a uniform scale and positions the canvas. It
 * then builds the shape into the shared static path, scales it with the shared matrix and paints
 * it. drawStroke reruns draw with the inherited strokeOnly flag set, so only a coloured outline is
 * painted. configurePaints rebuilds both static paints from scratch and must run after scale is
 * set, because its miter option reads scale. Every static member is shared by all instances and is
 * reset or reassigned on each draw.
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

public class BadgeIconBars extends IconDrawer {

    /**
     * Uniform scale chosen by the latest draw call. configurePaints multiplies the miter limit by
     * it, so a miter option applied before any draw uses 0.
     */
    public static float scale;

    /**
     * Reused scale matrix that maps the 512-unit path coordinates to pixels; draw resets it every
     * time.
     */
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    // Resets both paints, then applies each listed option code in order.
    public static void configurePaints(Integer ...checks) {
        // Resetting first means options from an earlier call never carry over. A call with no
        // codes leaves both paints at Paint defaults apart from the colour filter, anti-alias and
        // style set below.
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

        // Codes outside 0 to 4 match no case and are ignored, and repeated codes set the same
        // value again. Example: (4, 3, 1, 2, 0) gives a fully transparent stroke with butt caps,
        // miter joins and a miter limit of 4 times scale, plus an opaque black fill.
        for (int check: checks) {
            switch (check) {
                case 0:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
                case 1:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 2:
                    // Depends on the static scale. Example: with scale 0.25 the limit becomes 1.0.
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
        // The artwork spans 512 by 512 units; these sizes set the fit ratios below.
        float width = 512.0f;
        float height = 512.0f;

        float wScale = dstX / width;
        float hScale = dstY / height;

        // Takes the smaller ratio so the whole square fits. Example: dstX 256 and dstY 128 give
        // 0.5 and 0.25, so scale is 0.25 and the art maps to 128 by 128 pixels before the extra 3%
        // canvas scale.
        scale = (wScale < hScale) ? wScale : hScale;

        // Runs after scale is assigned, so any miter option would use this draw's value.
        configurePaints();

        canvas.save();
        // Moves the canvas origin from the scale, artwork width, destination sizes, a divisor of 2
        // and the left and top offsets. The x offset comes from ArcScaleCalculator.centerOffset.
        CanvasTranslator.translate(scale, width, dstY, 2.0F, top, canvas, ArcScaleCalculator.centerOffset(scale, width, dstX, 2.0F, left));
        matrix.reset();
        matrix.setScale(scale, scale);
        canvas.save();
        // A fully transparent stroke means that in a normal draw the stroke pass paints nothing
        // visible. Only the stroke-only branch below replaces this colour.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4.0F * scale);
        // Enlarges everything drawn after this by 3% around the translated origin, on top of the
        // matrix scale.
        canvas.scale(1.03F, 1.03F);
        canvas.save();
        canvas.save();
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        path.reset();
        // Outer outline: a closed contour that returns to this starting point at its last cubic.
        path.moveTo(303.96F, 129.45F);
        path.cubicTo(318.19F, 110.7F, 334.86F, 93.62F, 351.19F, 78.84F);
        path.cubicTo(361.92F, 69.13F, 353.66F, 55.17F, 342.61F, 52.79F);
        path.cubicTo(341.04F, 52.32F, 339.36F, 51.99F, 337.43F, 52.03F);
        path.cubicTo(312.5F, 52.55F, 292.66F, 60.35F, 276.11F, 73.31F);
        path.cubicTo(279.75F, 56.24F, 284.81F, 39.5F, 291.97F, 23.31F);
        path.cubicTo(297.82F, 10.07F, 288.43F, -1.88F, 274.18F, 0.25F);
        path.cubicTo(260.57F, 2.29F, 247.05F, 1.21F, 233.49F, 4.18F);
        path.cubicTo(225.96F, 5.82F, 222.52F, 11.22F, 222.21F, 17.03F);
        path.cubicTo(221.9F, 18.52F, 221.74F, 20.12F, 221.93F, 21.94F);
        path.cubicTo(223.95F, 40.8F, 224.76F, 59.69F, 224.33F, 78.56F);
        path.cubicTo(207.24F, 64.31F, 184.69F, 56.37F, 161.55F, 54.66F);
        path.cubicTo(145.13F, 53.45F, 141.16F, 76.12F, 153.61F, 83.92F);

        path.cubicTo(174.25F, 96.87F, 191.71F, 113.31F, 201.21F, 133.82F);
        path.cubicTo(168.14F, 115.26F, 122.37F, 104.93F, 79.91F, 148.29F);
        path.cubicTo(1.54F, 228.34F, 70.12F, 416.14F, 248.09F, 496.2F);
        path.lineTo(250.95F, 497.25F);
        path.cubicTo(428.92F, 417.19F, 495.3F, 228.33F, 416.92F, 148.29F);
        path.cubicTo(377.94F, 108.47F, 336.14F, 113.92F, 303.96F, 129.45F);
        // Each of the eight subpaths from here is a vertical bar 19.13 units wide and 57.37 tall
        // with half-round ends of radius about 9.57. Example: x 91.5 to 110.63 and y 239.99 to
        // 297.36. They are drawn in the same drawPath call as the outline.
        path.moveTo(110.63F, 287.8F);
        path.cubicTo(110.63F, 293.09F, 106.35F, 297.36F, 101.06F, 297.36F);
        path.cubicTo(95.78F, 297.36F, 91.5F, 293.09F, 91.5F, 287.8F);
        path.lineTo(91.5F, 249.55F);
        path.cubicTo(91.5F, 244.26F, 95.78F, 239.99F, 101.06F, 239.99F);
        path.cubicTo(106.35F, 239.99F, 110.63F, 244.26F, 110.63F, 249.55F);
        path.lineTo(110.63F, 287.8F);
        path.moveTo(177.56F, 364.3F);
        path.cubicTo(177.56F, 369.59F, 173.29F, 373.86F, 168.0F, 373.86F);
        path.cubicTo(162.71F, 373.86F, 158.44F, 369.59F, 158.44F, 364.3F);
        path.lineTo(158.44F, 326.05F);
        path.cubicTo(158.44F, 320.76F, 162.71F, 316.49F, 168.0F, 316.49F);
        path.cubicTo(173.29F, 316.49F, 177.56F, 320.76F, 177.56F, 326.05F);
        path.lineTo(177.56F, 364.3F);
        path.moveTo(177.56F, 201.74F);
        path.cubicTo(177.56F, 207.03F, 173.29F, 211.3F, 168.0F, 211.3F);
        path.cubicTo(162.71F, 211.3F, 158.44F, 207.03F, 158.44F, 201.74F);
        path.lineTo(158.44F, 163.49F);
        path.cubicTo(158.44F, 158.2F, 162.71F, 153.93F, 168.0F, 153.93F);
        path.cubicTo(173.29F, 153.93F, 177.56F, 158.2F, 177.56F, 163.49F);
        path.lineTo(177.56F, 201.74F);
        path.moveTo(254.06F, 459.93F);
        path.cubicTo(254.06F, 465.22F, 249.79F, 469.49F, 244.5F, 469.49F);
        path.cubicTo(239.21F, 469.49F, 234.94F, 465.22F, 234.94F, 459.93F);
        path.lineTo(234.94F, 421.68F);
        path.cubicTo(234.94F, 416.39F, 239.21F, 412.12F, 244.5F, 412.12F);
        path.cubicTo(249.79F, 412.12F, 254.06F, 416.39F, 254.06F, 421.68F);
        path.lineTo(254.06F, 459.93F);
        path.moveTo(254.06F, 287.8F);
        path.cubicTo(254.06F, 293.09F, 249.79F, 297.36F, 244.5F, 297.36F);
        path.cubicTo(239.21F, 297.36F, 234.94F, 293.09F, 234.94F, 287.8F);
        path.lineTo(234.94F, 249.55F);
        path.cubicTo(234.94F, 244.26F, 239.21F, 239.99F, 244.5F, 239.99F);
        path.cubicTo(249.79F, 239.99F, 254.06F, 244.26F, 254.06F, 249.55F);
        path.lineTo(254.06F, 287.8F);
        path.moveTo(340.13F, 364.3F);
        path.cubicTo(340.13F, 369.59F, 335.85F, 373.86F, 330.56F, 373.86F);
        path.cubicTo(325.27F, 373.86F, 321.0F, 369.59F, 321.0F, 364.3F);
        path.lineTo(321.0F, 326.05F);
        path.cubicTo(321.0F, 320.76F, 325.27F, 316.49F, 330.56F, 316.49F);
        path.cubicTo(335.85F, 316.49F, 340.12F, 320.76F, 340.12F, 326.05F);
        path.lineTo(340.12F, 364.3F);
        path.moveTo(340.13F, 201.74F);
        path.cubicTo(340.13F, 207.03F, 335.85F, 211.3F, 330.56F, 211.3F);
        path.cubicTo(325.27F, 211.3F, 321.0F, 207.03F, 321.0F, 201.74F);
        path.lineTo(321.0F, 163.49F);
        path.cubicTo(321.0F, 158.2F, 325.27F, 153.93F, 330.56F, 153.93F);
        path.cubicTo(335.85F, 153.93F, 340.12F, 158.2F, 340.12F, 163.49F);
        path.lineTo(340.12F, 201.74F);
        path.moveTo(407.06F, 287.8F);
        path.cubicTo(407.06F, 293.09F, 402.79F, 297.36F, 397.5F, 297.36F);
        path.cubicTo(392.21F, 297.36F, 387.94F, 293.09F, 387.94F, 287.8F);
        path.lineTo(387.94F, 249.55F);
        path.cubicTo(387.94F, 244.26F, 392.21F, 239.99F, 397.5F, 239.99F);
        path.cubicTo(402.79F, 239.99F, 407.06F, 244.26F, 407.06F, 249.55F);
        path.lineTo(407.06F, 287.8F);
        // Scales the coordinates in place. Because path is reset before it is built, the scale is
        // never applied twice.
        path.transform(matrix);
        // The inherited blend mode is attached after configurePaints has run, so that reset cannot
        // clear it during this pass.
        if (xfermode) {
            fillPaint.setXfermode(IconDrawer.xfermode);
            strokePaint.setXfermode(IconDrawer.xfermode);
        }
        // Stroke-only mode skips the fill and gives the stroke the inherited colour and width.
        // Otherwise the fill is painted and the stroke stays transparent.
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }
        else {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        // Pops only the latest save, the one made just before the path was built.
        canvas.restore();
        // Each helper call starts from the same transparent-stroke paints. Option 0 is absent
        // here, so the fill colour is left at its reset value and the helper is given black.
        configurePaints(4, 3, 1, 2);
        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);
        configurePaints(4, 3, 1, 2);
        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);
        configurePaints(4, 3, 1, 2);
        PaintColorSaver.applyColorAndSave("#000000", fillPaint, canvas);
        // Each of these blocks rebuilds the paints to a black fill and a transparent stroke, then
        // pushes and pops a canvas state with nothing drawn in between. The canvas matrix and clip
        // therefore end as they began.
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
        // Leaves both paints reset with no options, so the shared static paints carry no stroke
        // settings into their next use.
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
