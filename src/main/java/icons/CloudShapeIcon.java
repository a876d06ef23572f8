/*
 * Draws one closed outline of curves into the target box, scaled evenly from a 512 by 487 design
 * space. draw takes the smaller axis ratio as the shared scale, hands the offsets to
 * ArcScaleCalculator and CanvasTranslator, and sets m to that scale. It then builds the contour in
 * the shared path and passes it with both paints to PathPainter.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PaintColorRestorer;
import app.canvas.PathPainter;
import geometry.ArcScaleCalculator;

public class CloudShapeIcon extends IconDrawer {

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    public static float scale;

    // Resets both paints, then applies each style code in order.
    public static void applyPaintStyles(Integer... styles) {
        // The code numbers differ from BrandLogoIcon: here 2 is butt cap and 3 is the transparent
        // stroke, and no code sets the fill color. Unknown codes are ignored.
        Paint f = CloudShapeIcon.fillPaint;
        f.reset();
        Paint s = CloudShapeIcon.strokePaint;
        s.reset();
        
        if (colorFilter != null) {
            f.setColorFilter(colorFilter);
            s.setColorFilter(colorFilter);
        }
        
        f.setAntiAlias(true);
        s.setAntiAlias(true);
        f.setStyle(Paint.Style.FILL);
        s.setStyle(Paint.Style.STROKE);
        
        for (int style : styles) {
            switch (style) {
                case 0: s.setStrokeJoin(Paint.Join.MITER); break;
                case 1: s.setStrokeMiter(scale * 4f); break;
                case 2: s.setStrokeCap(Paint.Cap.BUTT); break;
                case 3: s.setColor(Color.argb(0, 0, 0, 0)); break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float parentWidth, float parentHeight, float xOffset, float yOffset, boolean useXfermode) {
        float scaleX = parentWidth / 512f;
        // The height divides by 487 rather than 512. A 512 by 243.5 box gives scaleX 1 and scaleY
        // 0.5, so scale is 0.5.
        float scaleY = parentHeight / 487.0f;
        CloudShapeIcon.scale = (scaleX < scaleY) ? scaleX : scaleY;

        applyPaintStyles();
        canvas.save();
        
        float centeredX = ArcScaleCalculator.centerOffset(scale, 512f, parentWidth, 2f, xOffset);
        
        CanvasTranslator.translate(scale, 487.0f, parentHeight, 2f, yOffset, canvas, centeredX);

        Matrix m = CloudShapeIcon.matrix;
        m.reset();
        // Here m is set directly to the even scale, so with scale 0.5 the point at x 500.72 maps
        // to 250.36.
        m.setScale(CloudShapeIcon.scale, CloudShapeIcon.scale);
        canvas.save();
        
        // Set after the reset on the first line of draw and before the next reset, which would
        // clear it.
        if (useXfermode) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        
        Paint sPaint = CloudShapeIcon.strokePaint;
        sPaint.setColor(Color.argb(0, 0, 0, 0));
        sPaint.setStrokeCap(Paint.Cap.BUTT);
        sPaint.setStrokeJoin(Paint.Join.MITER);
        sPaint.setStrokeMiter(CloudShapeIcon.scale * 4f);
        
        // A vertical shift of 0.19 design units, turned into pixels by scale, made after the save
        // above.
        canvas.translate(0.0f, CloudShapeIcon.scale * 0.19f);
        canvas.scale(1.0f, 1.0f);
        canvas.save();
        
        Paint fPaint = CloudShapeIcon.fillPaint;
        fPaint.setColor(Color.parseColor("#030303"));
        
        Path p = CloudShapeIcon.path;
        p.reset();
        p.moveTo(417.68f, 16.27f);
        p.cubicTo(368.92f, -1.32f, 309.60f, 16.00f, 266.85f, 89.28f);
        p.cubicTo(244.57f, 21.31f, 180.90f, -17.31f, 107.53f, 8.63f);
        p.cubicTo(56.81f, 26.09f, 32.75f, 47.89f, 7.36f, 104.92f);
        p.cubicTo(-19.62f, 174.50f, 36.35f, 242.91f, 96.86f, 313.95f);
        p.cubicTo(159.10f, 374.84f, 245.35f, 444.43f, 258.34f, 485.93f);
        p.cubicTo(264.86f, 452.11f, 313.98f, 409.83f, 367.87f, 359.52f);
        p.cubicTo(423.52f, 311.60f, 487.02f, 264.52f, 500.72f, 215.06f);
        p.cubicTo(534.37f, 119.91f, 491.80f, 38.07f, 417.68f, 16.27f);
        // Mapped through m only after the contour has closed back at (417.68, 16.27).
        p.transform(m);
        
        PathPainter.drawPaths(canvas, p, fPaint, p, sPaint);
        
        // After drawing, the paints are reset to the transparent butt-cap miter stroke before the
        // helper receives the fill color and the canvas.
        applyPaintStyles(3, 2, 0, 1);
        PaintColorRestorer.applyColorAndRestore("#030303", fPaint, canvas);
        applyPaintStyles();
        canvas.restore();
    }
}
