/*
 * Draws a near-black square with two rounded corners, fitted into a 512 by 483 box. draw computes
 * the fit scale into the static scale field, builds the outline in source units, maps it through
 * matrix and hands both paints to PathPainter. This class has no strokeOnly branch and does not
 * override drawStroke.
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

public class RoundedSquareIcon extends IconDrawer {

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    public static float scale;


    // Resets both paints and applies the given style options by code.
    public static void configurePaints(Integer... config) {
        // Reset clears colour, xfermode and stroke settings; the inherited colour filter is
        // reapplied only when it is non-null.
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
        for (int setting : config) {
            switch (setting) {
                case 0:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 1:
                    strokePaint.setStrokeMiter(4 * scale);
                    break;
                case 2:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 3:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float centerX, float scaleX, boolean includeAlpha) {
        float targetWidth = 512f;
        float targetHeight = 483f;
        {
            // The smaller ratio wins: a 256 by 483 area gives ratios 0.5 and 1, so scale is 0.5
            // and the shape comes out 256 by 241.5.
            scale = width / targetWidth < height / targetHeight ? width / targetWidth : height / targetHeight;
            configurePaints();
            Canvas mainGroup = canvas;
            mainGroup.save();
            CanvasTranslator.translate(scale, targetHeight, height, 2f, scaleX, mainGroup,
                    ArcScaleCalculator.centerOffset(scale, targetWidth, width, 2f, centerX));
            {
                matrix.reset();
                matrix.setScale(scale, scale);
                canvas.save();
                strokePaint.setColor(Color.argb(0, 0, 0, 0));
                strokePaint.setStrokeCap(Paint.Cap.BUTT);
                strokePaint.setStrokeJoin(Paint.Join.MITER);
                strokePaint.setStrokeMiter(4f * scale);
                // Canvas offsets are not scaled by matrix, so the 0.05-unit shift is multiplied by
                // scale here; the scale by 1 leaves the canvas unchanged.
                mainGroup.translate(0.05f * scale, 0f);
                mainGroup.scale(1, 1);
                {
                    canvas.save();
                    fillPaint.setColor(Color.parseColor("#010101"));
                    path.reset();
                    // The bottom edge runs straight to x 360.41, and a curve rounds the
                    // bottom-right corner up to (512, 347.82). The right and top edges are
                    // straight because their control points lie on the line. A curve then rounds
                    // the top-left corner down to (0, 142.58), and the left side returns to the
                    // start.
                    path.moveTo(0.68f, 483.06f);
                    path.cubicTo(0.68f, 483.06f, 346.1f, 483.06f, 360.41f, 483.06f);
                    path.cubicTo(391.75f, 484.08f, 499.4f, 456.83f, 512f, 347.82f);
                    path.cubicTo(512f, 326.5f, 512f, 0.01f, 512f, 0.01f);
                    path.cubicTo(512f, 0.01f, 189.06f, 0.01f, 144.1f, 0.01f);
                    path.cubicTo(93.34f, -1.01f, 2.73f, 53.5f, 0f, 142.58f);
                    path.cubicTo(0f, 182.6f, 0.68f, 483.06f, 0.68f, 483.06f);
                    // Mapping by matrix turns source units into pixels, e.g. the 512-unit width
                    // becomes 256 at scale 0.5.
                    path.transform(matrix);
                    if (includeAlpha) {
                        fillPaint.setXfermode(xfermode);
                        strokePaint.setXfermode(xfermode);
                    }
                    PathPainter.drawPaths(canvas, path, fillPaint, path, strokePaint);
                    // This reset drops the xfermode set for this draw before the paints are used
                    // again.
                    configurePaints(3, 2, 0, 1);
                    PaintColorRestorer.applyColorAndRestore("#010101", fillPaint, canvas);
                }
            }
            configurePaints();
            mainGroup.restore();
        }
    }
}
