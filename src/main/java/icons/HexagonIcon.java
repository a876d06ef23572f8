/*
 * Draws a hexagon fitted into a 723 by 625.77 box with a white fill and a black border, or only
 * the border when drawStroke sets the inherited strokeOnly flag. draw sets the static scale before
 * configurePaints is called. The shared static path, matrix and paints hold the drawing state for
 * one call at a time.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PathLineBuilder;
import geometry.ArcScaleCalculator;

public class HexagonIcon extends IconDrawer {

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    public static float scale;


    // Resets both paints and applies the given style options by code.
    public static void configurePaints(Integer... config) {
        // Reset drops any xfermode and colours from the previous call; the inherited colour filter
        // is reapplied when it is non-null.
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
        float targetWidth = 723f;
        float targetHeight = 625.77f;
        {
            // For a 723 by 312.885 area the ratios are 1 and 0.5, so scale is 0.5 and the hexagon
            // is drawn at about 361.5 by 312.9.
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
                canvas.save();
                fillPaint.setColor(Color.parseColor("#FFFFFF"));
                // Unlike the transparent stroke in the other icons, this border is visible. Its
                // width is 4 source units, so it scales with the shape: scale 0.5 gives 2 pixels.
                strokePaint.setColor(Color.parseColor("#000000"));
                strokePaint.setStrokeWidth(4f * scale);
                // The six vertices span x 0 to 723 and y 0 to 625.77, exactly the target box: flat
                // top and bottom edges run from x 183 to 543, with side points at (0, 314) and
                // (723, 314).
                PathLineBuilder.moveAndLine(path, 723f, 314f, 543f, 625.77f);
                path.lineTo(183f, 625.77f);
                path.lineTo(0f, 314f);
                path.lineTo(183f, 0f);
                path.lineTo(543f, 0f);
                path.lineTo(723f, 314f);
                path.lineTo(723f, 314f);
                path.transform(matrix);
                if (includeAlpha) {
                    fillPaint.setXfermode(xfermode);
                    strokePaint.setXfermode(xfermode);
                }
                // In outline mode the inherited colour and width replace the black 4-unit border,
                // and the white fill is skipped.
                if (strokeOnly) {
                    strokePaint.setColor(strokeColor);
                    strokePaint.setStrokeWidth(strokeWidth);
                } else {
                    canvas.drawPath(path, fillPaint);
                }
                canvas.drawPath(path, strokePaint);
                canvas.restore();
            }
            configurePaints(3, 2, 0, 1);
            {
                fillPaint.setColor(Color.parseColor("#FFFFFF"));
                strokePaint.setColor(Color.parseColor("#000000"));
                strokePaint.setStrokeWidth(4f * scale);
            }
            // This restore and the one after the paint reset pair with the two outer saves made at
            // the start of draw.
            mainGroup.restore();
            configurePaints();
            mainGroup.restore();
        }
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float centerX, float scaleX,  boolean includeAlpha) {
        // The flag is set for this call only and cleared after draw returns.
        strokeOnly = true;
        draw(canvas, width, height, centerX, scaleX, includeAlpha);
        strokeOnly = false;
    }
}
