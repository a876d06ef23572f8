/*
 * Draws a logo made of two filled outlines into a parentWidth by parentHeight box, scaled evenly
 * from a 512 by 512 design space. draw works out the shared scale, hands the offsets to
 * ArcScaleCalculator and CanvasTranslator, and passes matrix m to MatrixScaler. It then builds
 * each outline in the shared path, maps it through m and paints it with a fill pass and then a
 * stroke pass. Calls to applyPaintStyles reset both paints between shapes, so settings such as the
 * xfermode are set again after each reset. drawStroke runs draw with the inherited strokeOnly flag
 * set.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.MatrixScaler;
import app.canvas.PaintColorSaver;
import app.canvas.PaintPathStarter;
import geometry.ArcScaleCalculator;

public class BrandLogoIcon extends IconDrawer {

    /**
     * Matrix, paints, path and scale are static, so every instance and every call shares them. One
     * draw must finish before another starts, or each would overwrite the other's path and paint
     * state.
     */
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    /**
     * Written at the top of draw and read by applyPaintStyles code 1, so that code always uses the
     * scale from the latest draw.
     */
    public static float scale;

    // Resets both paints, then applies each style code in order.
    public static void applyPaintStyles(Integer... styles) {
        // Codes belong to this class only: 0 miter join, 1 miter limit of four times scale, 2
        // fully transparent stroke, 3 butt cap, 4 fill color #010002. Codes outside 0 to 4 match
        // no case and are ignored, and a call with no codes applies only the reset and the base
        // setup.
        Paint f = BrandLogoIcon.fillPaint;
        f.reset();
        Paint s = BrandLogoIcon.strokePaint;
        s.reset();
        // Paint.reset clears any color filter, so the inherited colorFilter is set again after
        // every reset; when it is null, both paints have no filter.
        if (colorFilter != null) {
            f.setColorFilter(colorFilter);
            s.setColorFilter(colorFilter);
        }
        
        f.setAntiAlias(true);
        s.setAntiAlias(true);
        f.setStyle(Paint.Style.FILL);
        s.setStyle(Paint.Style.STROKE);
        
        // Codes run in argument order, so a later code wins over an earlier one for the same
        // property. Leaving out 4 leaves the fill color at the default from the reset.
        for (int style : styles) {
            switch (style) {
                case 0: s.setStrokeJoin(Paint.Join.MITER); break;
                case 1: s.setStrokeMiter(scale * 4f); break;
                case 2: s.setColor(Color.argb(0, 0, 0, 0)); break;
                case 3: s.setStrokeCap(Paint.Cap.BUTT); break;
                case 4: f.setColor(Color.parseColor("#010002")); break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float parentWidth, float parentHeight, float xOffset, float yOffset, boolean useXfermode) {
        // The smaller ratio keeps the aspect ratio. A 256 by 1024 box gives scaleX 0.5 and scaleY
        // 2, so scale is 0.5 and the 512-unit design fills 256 by 256.
        float scaleX = parentWidth / 512f;
        float scaleY = parentHeight / 512f;
        BrandLogoIcon.scale = (scaleX < scaleY) ? scaleX : scaleY;

        applyPaintStyles();
        canvas.save();
        
        float centeredX = ArcScaleCalculator.centerOffset(scale, 512f, parentWidth, 2f, xOffset);
        
        CanvasTranslator.translate(scale, 512f, parentHeight, 2f, yOffset, canvas, centeredX);

        Matrix m = BrandLogoIcon.matrix;
        // Cleared so no mapping from the previous draw carries over before MatrixScaler receives
        // m.
        m.reset();

        // scaleFactor is scale times 4.56, so scale 0.5 gives 2.28. The outlines below reach about
        // 112.30 in y, and 112.30 times 4.56 is about 512, the height of the design space.
        float scaleFactor = 4.56f * BrandLogoIcon.scale;
        MatrixScaler.scaleAndSave(BrandLogoIcon.scale, 4.56f, m, scaleFactor, canvas);
        
        // These are the same settings that codes 2, 3, 0 and 1 give. The stroke color has alpha 0,
        // so outside stroke-only mode the stroke pass adds nothing visible.
        Paint sPaint = BrandLogoIcon.strokePaint;
        sPaint.setColor(Color.argb(0, 0, 0, 0));
        sPaint.setStrokeCap(Paint.Cap.BUTT);
        sPaint.setStrokeJoin(Paint.Join.MITER);
        sPaint.setStrokeMiter(BrandLogoIcon.scale * 4f);
        
        canvas.save();
        canvas.save();
        
        Paint fPaint = BrandLogoIcon.fillPaint;
        fPaint.setColor(Color.parseColor("#010002"));
        
        Path p = BrandLogoIcon.path;
        // First outline: a main contour that ends back at its start point (107.44, 31.47), then
        // five small closed sub-contours, each begun with moveTo.
        p.reset();
        p.moveTo(107.44f, 31.47f);
        p.cubicTo(108.39f, 30.16f, 109.03f, 28.50f, 109.17f, 26.64f);
        p.cubicTo(109.29f, 24.84f, 108.95f, 23.10f, 108.18f, 21.62f);
        p.cubicTo(107.43f, 20.20f, 106.29f, 19.15f, 104.97f, 18.50f);
        p.cubicTo(104.16f, 15.06f, 101.69f, 12.52f, 98.50f, 12.16f);
        p.cubicTo(96.98f, 9.03f, 94.25f, 6.96f, 91.06f, 6.96f);
        p.lineTo(90.66f, 6.97f);
        p.cubicTo(89.89f, 7.02f, 89.18f, 7.21f, 88.49f, 7.47f);
        p.cubicTo(86.76f, 4.94f, 84.22f, 3.33f, 81.33f, 3.33f);
        p.lineTo(80.90f, 3.34f);
        p.cubicTo(79.33f, 3.42f, 77.92f, 4.00f, 76.70f, 4.87f);
        p.cubicTo(74.17f, 1.43f, 70.53f, -0.49f, 66.73f, 0.11f);
        p.cubicTo(60.56f, 1.10f, 56.89f, 7.97f, 58.19f, 16.08f);
        p.cubicTo(58.86f, 20.21f, 60.74f, 23.65f, 63.24f, 25.90f);
        p.cubicTo(62.34f, 27.22f, 61.68f, 28.66f, 61.40f, 30.26f);
        p.cubicTo(59.84f, 39.25f, 66.40f, 44.79f, 70.74f, 48.46f);
        p.cubicTo(71.71f, 49.29f, 72.64f, 50.06f, 73.39f, 50.83f);
        p.cubicTo(76.05f, 53.57f, 76.51f, 58.14f, 74.43f, 61.01f);
        p.cubicTo(74.28f, 61.21f, 74.04f, 61.50f, 73.74f, 61.86f);
        p.cubicTo(70.67f, 65.57f, 62.51f, 75.42f, 65.70f, 86.14f);
        p.cubicTo(67.51f, 92.25f, 71.75f, 96.05f, 78.29f, 97.41f);
        p.cubicTo(80.12f, 97.79f, 81.87f, 97.98f, 83.51f, 97.98f);
        p.cubicTo(93.39f, 97.98f, 99.48f, 91.13f, 99.81f, 79.65f);
        p.cubicTo(99.93f, 75.26f, 100.62f, 71.82f, 101.98f, 68.78f);
        p.cubicTo(106.45f, 58.65f, 113.68f, 42.17f, 107.44f, 31.47f);
        p.moveTo(70.45f, 23.28f);
        p.cubicTo(67.40f, 23.77f, 64.28f, 20.17f, 63.49f, 15.24f);
        p.cubicTo(62.70f, 10.30f, 64.53f, 5.91f, 67.58f, 5.42f);
        p.cubicTo(70.63f, 4.93f, 73.74f, 8.53f, 74.53f, 13.46f);
        p.cubicTo(75.32f, 18.39f, 73.50f, 22.79f, 70.45f, 23.28f);
        p.moveTo(81.88f, 21.20f);
        p.cubicTo(79.74f, 21.32f, 77.86f, 18.62f, 77.67f, 15.16f);
        p.cubicTo(77.48f, 11.71f, 79.06f, 8.82f, 81.19f, 8.70f);
        p.cubicTo(83.33f, 8.58f, 85.21f, 11.29f, 85.40f, 14.74f);
        p.cubicTo(85.59f, 18.19f, 84.01f, 21.09f, 81.88f, 21.20f);
        p.moveTo(91.50f, 22.48f);
        p.cubicTo(89.78f, 22.57f, 88.25f, 20.38f, 88.09f, 17.57f);
        p.cubicTo(87.94f, 14.77f, 89.22f, 12.42f, 90.95f, 12.33f);
        p.cubicTo(92.69f, 12.23f, 94.22f, 14.43f, 94.37f, 17.23f);
        p.cubicTo(94.52f, 20.04f, 93.24f, 22.39f, 91.50f, 22.48f);
        p.moveTo(97.30f, 24.96f);
        p.cubicTo(96.02f, 24.87f, 95.10f, 23.11f, 95.25f, 21.05f);
        p.cubicTo(95.40f, 18.97f, 96.55f, 17.37f, 97.83f, 17.46f);
        p.cubicTo(99.11f, 17.55f, 100.03f, 19.30f, 99.89f, 21.37f);
        p.cubicTo(99.74f, 23.45f, 98.58f, 25.05f, 97.30f, 24.96f);
        p.moveTo(101.75f, 29.13f);
        p.cubicTo(100.73f, 29.06f, 99.99f, 27.66f, 100.11f, 26.00f);
        p.cubicTo(100.23f, 24.35f, 101.15f, 23.07f, 102.17f, 23.14f);
        p.cubicTo(103.20f, 23.21f, 103.93f, 24.61f, 103.81f, 26.27f);
        p.cubicTo(103.69f, 27.92f, 102.77f, 29.20f, 101.75f, 29.13f);
        // All segments are in the outline's own units; transform(m) maps them once the outline is
        // complete, so any segment added after this line would stay unmapped.
        p.transform(m);

        // The xfermode is set after the last reset before drawing, because applyPaintStyles clears
        // it along with every other paint setting.
        if (useXfermode) { fPaint.setXfermode(xfermode); sPaint.setXfermode(xfermode); }
        // In stroke-only mode the fill pass is skipped and the stroke takes the inherited
        // strokeColor and strokeWidth. Otherwise the fill is drawn first, so the stroke lies over
        // it.
        if (strokeOnly) { sPaint.setColor(strokeColor); sPaint.setStrokeWidth(strokeWidth); } 
        else { canvas.drawPath(p, fPaint); }
        canvas.drawPath(p, sPaint);
        canvas.restore();

        // The reset drops the fill color, so the color string goes to PaintPathStarter together
        // with the fill paint, canvas, path and the second outline's first point (53.16, 20.91).
        applyPaintStyles(2, 3, 0, 1);
        PaintPathStarter.startPaintPath("#010002", fPaint, canvas, p, 53.16f, 20.91f);
        p.cubicTo(51.67f, 17.33f, 48.91f, 14.97f, 45.57f, 14.43f);
        p.cubicTo(41.78f, 13.82f, 38.14f, 15.75f, 35.61f, 19.19f);
        p.cubicTo(34.38f, 18.31f, 32.97f, 17.74f, 31.39f, 17.65f);
        p.lineTo(30.97f, 17.64f);
        p.cubicTo(28.08f, 17.64f, 25.54f, 19.25f, 23.81f, 21.79f);
        p.cubicTo(23.12f, 21.53f, 22.40f, 21.33f, 21.63f, 21.28f);
        p.lineTo(21.24f, 21.27f);
        p.cubicTo(18.05f, 21.27f, 15.32f, 23.34f, 13.81f, 26.47f);
        p.cubicTo(10.63f, 26.83f, 8.18f, 29.34f, 7.35f, 32.75f);
        p.cubicTo(6.52f, 33.15f, 5.76f, 33.72f, 5.13f, 34.45f);
        p.cubicTo(3.68f, 36.12f, 2.96f, 38.49f, 3.13f, 40.97f);
        p.cubicTo(3.26f, 42.82f, 3.90f, 44.47f, 4.86f, 45.79f);
        p.cubicTo(-1.38f, 56.48f, 5.85f, 72.97f, 10.33f, 83.15f);
        p.cubicTo(11.68f, 86.14f, 12.37f, 89.58f, 12.50f, 93.97f);
        p.cubicTo(12.83f, 105.45f, 18.93f, 112.30f, 28.80f, 112.30f);
        p.cubicTo(30.43f, 112.30f, 32.19f, 112.11f, 34.02f, 111.72f);
        p.cubicTo(40.55f, 110.36f, 44.78f, 106.58f, 46.61f, 100.46f);
        p.cubicTo(49.79f, 89.75f, 41.64f, 79.90f, 38.57f, 76.19f);
        p.cubicTo(38.27f, 75.82f, 38.02f, 75.54f, 37.87f, 75.33f);
        p.cubicTo(35.79f, 72.46f, 36.26f, 67.89f, 38.92f, 65.15f);
        p.cubicTo(39.66f, 64.38f, 40.60f, 63.60f, 41.57f, 62.78f);
        p.cubicTo(45.91f, 59.11f, 52.46f, 53.56f, 50.90f, 44.58f);
        p.cubicTo(50.62f, 42.99f, 49.97f, 41.54f, 49.06f, 40.23f);
        p.cubicTo(51.56f, 37.97f, 53.45f, 34.53f, 54.10f, 30.41f);
        p.cubicTo(54.65f, 27.05f, 54.31f, 23.68f, 53.16f, 20.91f);
        p.moveTo(10.55f, 43.45f);
        p.cubicTo(9.53f, 43.52f, 8.61f, 42.24f, 8.49f, 40.58f);
        p.cubicTo(8.37f, 38.93f, 9.10f, 37.52f, 10.13f, 37.45f);
        p.cubicTo(11.15f, 37.38f, 12.07f, 38.66f, 12.19f, 40.32f);
        p.cubicTo(12.30f, 41.98f, 11.57f, 43.38f, 10.55f, 43.45f);
        p.moveTo(15.00f, 39.28f);
        p.cubicTo(13.72f, 39.37f, 12.56f, 37.76f, 12.41f, 35.69f);
        p.cubicTo(12.27f, 33.61f, 13.19f, 31.86f, 14.46f, 31.77f);
        p.cubicTo(15.74f, 31.68f, 16.90f, 33.29f, 17.05f, 35.36f);
        p.cubicTo(17.19f, 37.43f, 16.27f, 39.19f, 15.00f, 39.28f);
        p.moveTo(20.79f, 36.80f);
        p.cubicTo(19.05f, 36.71f, 17.77f, 34.36f, 17.93f, 31.55f);
        p.cubicTo(18.08f, 28.75f, 19.61f, 26.55f, 21.34f, 26.65f);
        p.cubicTo(23.07f, 26.74f, 24.36f, 29.09f, 24.20f, 31.89f);
        p.cubicTo(24.05f, 34.70f, 22.52f, 36.89f, 20.79f, 36.80f);
        p.moveTo(30.42f, 35.52f);
        p.cubicTo(28.28f, 35.40f, 26.71f, 32.51f, 26.90f, 29.05f);
        p.cubicTo(27.09f, 25.60f, 28.97f, 22.89f, 31.10f, 23.01f);
        p.cubicTo(33.24f, 23.13f, 34.82f, 26.02f, 34.63f, 29.48f);
        p.cubicTo(34.44f, 32.94f, 32.55f, 35.64f, 30.42f, 35.52f);
        p.moveTo(48.80f, 29.55f);
        p.cubicTo(48.01f, 34.48f, 44.89f, 38.09f, 41.85f, 37.59f);
        p.cubicTo(38.80f, 37.10f, 36.97f, 32.71f, 37.77f, 27.77f);
        p.cubicTo(38.56f, 22.84f, 41.67f, 19.24f, 44.72f, 19.73f);
        p.cubicTo(47.77f, 20.22f, 49.60f, 24.62f, 48.80f, 29.55f);
        // The second outline spans x from about -1.38 to 54.65 and the first from about 58 to 113,
        // so under the same mapping the two sit side by side.
        p.transform(m);

        if (useXfermode) { fPaint.setXfermode(xfermode); sPaint.setXfermode(xfermode); }
        if (strokeOnly) { sPaint.setColor(strokeColor); sPaint.setStrokeWidth(strokeWidth); } 
        else { canvas.drawPath(p, fPaint); }
        canvas.drawPath(p, sPaint);
        canvas.restore();

        // No drawPath call follows. Canvas.restore throws when it pops more states than were
        // saved, so a save added or removed anywhere in draw needs a matching change in this
        // sequence.
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1);
        PaintColorSaver.applyColorAndSave("#010002", fPaint, canvas);
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.save();
        canvas.restore();
        applyPaintStyles(2, 3, 0, 1, 4);
        canvas.restore();
        // Leaves both shared paints plain for the next draw before the last restore.
        applyPaintStyles();
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float parentWidth, float parentHeight, float xOffset, float yOffset, boolean useXfermode) {
        // draw reads the inherited flag. It returns to false only when draw returns normally,
        // because no finally block wraps the call.
        strokeOnly = true;
        draw(canvas, parentWidth, parentHeight, xOffset, yOffset, useXfermode);
        strokeOnly = false;
    }
}
