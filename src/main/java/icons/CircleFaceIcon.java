/*
 * Draws a figure made of five separately painted closed shapes, drawn in a 390-by-390 unit box,
 * fitted to the requested size on an Android Canvas and positioned with the given offsets. draw
 * computes a uniform scale, then for each shape rebuilds the single shared Path, scales it by the
 * shared matrix and paints it with fillPaint and then strokePaint. After each shape it
 * reconfigures the paints for the next one. drawStroke reruns draw with the inherited strokeOnly
 * switch set, so each shape gets only an outline in the inherited stroke color and width. The
 * static paints, path, matrix and scale are shared by all instances.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasPathStarter;
import app.canvas.CanvasTranslator;
import geometry.ArcScaleCalculator;

public class CircleFaceIcon extends IconDrawer {

    public static final Matrix matrix = new Matrix();

    /**
     * Fit factor set by draw; flag 1 of configurePaints turns it into the miter limit, so 0.5
     * gives a limit of 2.
     */
    public static float scale;

    public static final Paint fillPaint = new Paint();

    public static final Paint strokePaint = new Paint();

    public static final Path path = new Path();

    public CircleFaceIcon() {}

    // Resets both paints, then applies the stroke setting selected by each flag.
    public static void configurePaints(Integer ...flags) {
        // Reset discards the xfermode and any color, which is why draw attaches the xfermode again
        // for each shape after reconfiguring.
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
        // Flags 0 to 3 each set a distinct stroke property, so order is irrelevant and other
        // values are ignored. No flag sets a fill color, so fills use the opaque black that
        // Paint.reset leaves, passed through the color filter when one is set.
        for (Integer flag : flags) {
            switch (flag) {
                case 0: strokePaint.setStrokeJoin(Paint.Join.MITER); break;
                case 1: strokePaint.setStrokeMiter(4f * scale); break;
                case 2: strokePaint.setStrokeCap(Paint.Cap.BUTT); break;
                case 3: strokePaint.setColor(Color.argb(0, 0, 0, 0)); break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float canvasWidth, float canvasHeight, float offsetX, float offsetY, boolean flag) {
        // Both axes use 390, so the factor is the smaller dimension over 390: a 780 by 390 canvas
        // gives 2 and 1, so 1 is used and the art stays 390 pixels square.
        float scaleX = canvasWidth / 390.0f;
        float scaleY = canvasHeight / 390.0f;
        scale = scaleX < scaleY ? scaleX : scaleY;
        configurePaints();
        canvas.save();
        CanvasTranslator.translate(scale, 390.0f, canvasHeight, 2.0f, offsetY, canvas, ArcScaleCalculator.centerOffset(scale, 390.0f, canvasWidth, 2.0f, offsetX));
        matrix.reset();
        matrix.setScale(scale, scale);
        canvas.save();
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);
        // Scaling by 1 in both axes leaves the canvas transform unchanged.
        canvas.scale(1.0f, 1.0f);
        canvas.save();
        canvas.save();
        canvas.save();
        // First shape: a closed oval-like curve spanning x 76 to 189 and y 26 to 178, started with
        // moveTo on the freshly reset path.
        path.reset();
        path.moveTo(132.64f, 177.86f);
        path.cubicTo(163.8f, 177.86f, 189.15f, 143.84f, 189.15f, 102.03f);
        path.cubicTo(189.15f, 60.21f, 163.8f, 26.18f, 132.64f, 26.18f);
        path.cubicTo(101.49f, 26.18f, 76.14f, 60.21f, 76.14f, 102.03f);
        path.cubicTo(76.14f, 143.84f, 101.49f, 177.86f, 132.64f, 177.86f);
        // The path is scaled in place, so its points are now in canvas units; reusing them without
        // a reset would scale them a second time.
        path.transform(matrix);
        if(flag) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // In outline mode only the stroke is drawn, with the inherited color and width; otherwise
        // the black fill is drawn, then the fully transparent stroke, which leaves no visible
        // mark.
        if(strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        // Reapplies the transparent stroke color, butt cap, miter join and scaled miter limit.
        // This reset also cleared the xfermode, which the following block sets again when flag is
        // true.
        configurePaints(3, 2, 0, 1);
        // Second shape, the large lower contour; its last curve ends at (300.25, 251.63), the same
        // point passed here.
        CanvasPathStarter.startCanvasPath(canvas, path, 300.25f, 251.63f);
        path.cubicTo(299.09f, 250.05f, 297.98f, 248.56f, 297.38f, 247.28f);
        path.cubicTo(284.75f, 220.23f, 250.11f, 188.35f, 194.0f, 187.56f);
        path.lineTo(191.84f, 187.54f);
        path.cubicTo(136.59f, 187.54f, 102.21f, 217.74f, 88.46f, 246.01f);
        path.cubicTo(87.99f, 246.98f, 86.94f, 248.23f, 85.83f, 249.56f);
        path.cubicTo(84.52f, 251.12f, 83.23f, 252.71f, 82.12f, 254.44f);
        path.cubicTo(70.5f, 272.51f, 64.58f, 292.86f, 65.45f, 311.74f);
        path.cubicTo(66.37f, 331.77f, 74.76f, 347.87f, 89.03f, 357.05f);
        path.cubicTo(94.8f, 360.75f, 101.02f, 362.62f, 107.55f, 362.62f);
        path.cubicTo(121.02f, 362.62f, 133.35f, 355.04f, 147.63f, 346.25f);
        path.cubicTo(156.72f, 340.65f, 166.1f, 334.88f, 176.52f, 330.56f);
        path.cubicTo(177.69f, 330.17f, 182.47f, 329.58f, 190.3f, 329.58f);
        path.cubicTo(199.61f, 329.58f, 206.29f, 330.41f, 207.72f, 330.9f);
        path.cubicTo(217.89f, 335.39f, 226.83f, 341.29f, 235.47f, 346.97f);
        path.cubicTo(248.71f, 355.7f, 261.22f, 363.94f, 274.79f, 363.94f);
        path.cubicTo(280.62f, 363.94f, 286.26f, 362.4f, 291.59f, 359.38f);
        path.cubicTo(320.97f, 342.69f, 326.57f, 296.89f, 304.07f, 257.29f);
        path.cubicTo(302.94f, 255.3f, 301.6f, 253.45f, 300.25f, 251.63f);
        path.transform(matrix);
        if(flag) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        if(strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        // Third shape repeats the first oval about 120 units to the right, spanning x 196 to 309.
        CanvasPathStarter.startCanvasPath(canvas, path, 252.8f, 177.86f);
        path.cubicTo(283.94f, 177.86f, 309.3f, 143.84f, 309.3f, 102.03f);
        path.cubicTo(309.3f, 60.21f, 283.94f, 26.18f, 252.8f, 26.18f);
        path.cubicTo(221.63f, 26.18f, 196.29f, 60.21f, 196.29f, 102.03f);
        path.cubicTo(196.28f, 143.84f, 221.63f, 177.86f, 252.8f, 177.86f);
        path.transform(matrix);
        if(flag) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        if(strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        // Fourth and fifth shapes are smaller ovals at the right and left edges, spanning x 301 to
        // 390 and 0 to 89 over the same vertical range of 139 to 257.
        CanvasPathStarter.startCanvasPath(canvas, path, 345.6f, 138.92f);
        path.cubicTo(320.62f, 138.92f, 301.07f, 164.82f, 301.07f, 197.88f);
        path.cubicTo(301.07f, 230.94f, 320.63f, 256.84f, 345.6f, 256.84f);
        path.cubicTo(370.56f, 256.84f, 390.13f, 230.94f, 390.13f, 197.88f);
        path.cubicTo(390.13f, 164.82f, 370.57f, 138.92f, 345.6f, 138.92f);
        path.transform(matrix);
        if(flag) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        if(strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        CanvasPathStarter.startCanvasPath(canvas, path, 89.05f, 197.88f);
        path.cubicTo(89.05f, 164.82f, 69.49f, 138.92f, 44.53f, 138.92f);
        path.cubicTo(19.56f, 138.92f, 0.0f, 164.82f, 0.0f, 197.88f);
        path.cubicTo(0.0f, 230.94f, 19.56f, 256.84f, 44.53f, 256.84f);
        path.cubicTo(69.49f, 256.84f, 89.05f, 230.94f, 89.05f, 197.88f);
        path.transform(matrix);
        if(flag) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        if(strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        // Across draw the explicit calls make five saves and nine restores, apart from the matched
        // pairs, so the stack ends balanced only if each of the four startCanvasPath calls pushes
        // one level.
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        configurePaints(3, 2, 0, 1);
        canvas.restore();
        // Leaves both paints in their plain reset state before the outermost level is popped.
        configurePaints();
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float canvasWidth, float canvasHeight, float offsetX, float offsetY, boolean flag) {
        // strokeOnly is set only for this call; with no finally block, an exception from draw
        // leaves it true.
        strokeOnly = true;
        draw(canvas, canvasWidth, canvasHeight, offsetX, offsetY, flag);
        strokeOnly = false;
    }
}
