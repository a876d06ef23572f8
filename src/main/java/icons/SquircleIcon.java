/*
 * Draws one filled near-black shape of cubic curves with a flat right and bottom edge, fitted into
 * a 512 by 506 design box at the largest uniform scale the given size allows. draw centres
 * vertically with its own arithmetic instead of a helper, then builds the path in design units,
 * scales it through the matrix and paints it with the shared static paints.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.PaintColorRestorer;
import app.canvas.PathPainter;
import geometry.ArcScaleCalculator;

public class SquircleIcon extends IconDrawer {

    public static float scale;
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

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
    public void draw(Canvas canvas,
                     float width,
                     float height,
                     float xOffset,
                     float yOffset,
                     boolean useXfermode) {

        // Width 1024 and height 506 give scaleX 2 and scaleY 1, so scale 1 is used and the shape
        // is 512 by 506 pixels, leaving 512 pixels of spare width.
        float scaleX = width / 512, scaleY = height / 506;

        scale = (scaleX < scaleY) ? scaleX : scaleY;

        // STORING
        resetPaints();
        canvas.save();

        // Vertical centring is done inline: (height - 506*scale)/2. With height 600 and scale 1,
        // the icon starts at yOffset + 47.
        canvas.translate(ArcScaleCalculator.centerOffset(scale, 512, width, 2, xOffset),
                yOffset + (height - 506 * scale) / 2);

        matrix.reset();
        matrix.setScale(scale, scale);

        // FIRST COMPOSITION
        canvas.save();
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);

        // FIRST PROJECT
        canvas.scale(1.0f, 1.0f);

        // FIRST COPY

        canvas.save();
        // The fill is #020202; the same string is passed again after drawing, so the fill helper
        // receives the color the shape was drawn with.
        fillPaint.setColor(Color.parseColor("#020202"));

        // PATH
        path.reset();
        // The anchor points span x 2.67 to 513.0 and y 1.48 to 506.0, so the shape fills the
        // design box; control points such as (-3.6, 275.01) and (98.47, -8.21) lie slightly
        // outside it and only bend the curves.
        path.moveTo(55.04f,51.18f);
        path.cubicTo(55.04f, 51.18f,98.47f,-8.21f,140.1f,1.48f);
        path.cubicTo(172.63f,12.08f,180.98f,60.28f,183.07f,63.71f);
        path.cubicTo(195.46f,87.59f,232.91f,99.97f,272.16f,105.79f);
        path.cubicTo(311.11f,110.27f,510.31f,101.76f,513.0f,101.76f);
        path.cubicTo(513.0f,104.0f,513.0f,506.0f,513.0f,506.0f);
        path.lineTo(5.35f,506.0f);
        path.cubicTo(5.35f,506.0f,-3.6f,275.01f,2.67f,247.25f);
        path.cubicTo(5.8f,230.69f,17.44f,170.25f,72.95f,163.99f);
        path.cubicTo(132.49f,152.35f,78.32f,54.76f,55.04f,51.18f);

        // FIRST TRANSFORM
        path.transform(matrix);

        // The xfermode is set after the path is built and cleared by the reset after drawing, so
        // the blend mode covers this single draw.
        if (useXfermode) {
            fillPaint.setXfermode(IconDrawer.xfermode);
            strokePaint.setXfermode(IconDrawer.xfermode);
        }

        // DRAW
        PathPainter.drawPaths(canvas,
                path, fillPaint,
                path, strokePaint);
        resetPaints(3, 2, 0, 1);

        PaintColorRestorer.applyColorAndRestore("#020202", fillPaint, canvas);

        // FIRST COMPOSITION
        // RESTORING
        resetPaints();
        canvas.restore();
    }
}
