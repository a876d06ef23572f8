/*
 * Draws a black filled circle fitted into a given width and height, or only its outline when
 * drawStroke raises the inherited strokeOnly flag. draw computes one fit scale and stores it in
 * the static scale field. configurePaints reads that field for the miter limit, so scale must be
 * set before any configurePaints call that passes code 1. The static matrix, paints and path are
 * shared by every call on this class and are rebuilt during each draw.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PaintColorRestorer;

public class CircleIcon2 extends IconDrawer {

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    public static float scale;


    // Resets both paints and applies the given style options by code.
    public static void configurePaints(Integer... config) {
        // Both paints go back to their defaults, so nothing from earlier steps carries over,
        // including an xfermode; the inherited colour filter is reapplied when it is non-null.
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
        // Each code sets a different property, so order and repeats don't matter, and codes
        // outside 0 to 3 are ignored. Code 1 reads scale, e.g. scale 0.5 gives a miter limit of 2.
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
        float targetWidth = 386f;
        float targetHeight = 377f;
        {
            // The smaller ratio makes the 386 by 377 box fit both ways; width 772 and height 377
            // give ratios 2 and 1, so scale is 1.
            scale = width / targetWidth < height / targetHeight ? width / targetWidth : height / targetHeight;
            configurePaints();
            // mainGroup is the same object as canvas, so saves and restores through either name
            // act on one stack.
            Canvas mainGroup = canvas;
            mainGroup.save();
            // The horizontal offset is computed inline. For example, width 400 at scale 1 gives
            // (400 - 386) / 2 + centerX = 7 + centerX.
            CanvasTranslator.translate(scale, targetHeight, height, 2f, scaleX, mainGroup,
                    (width - targetWidth * scale) / 2f + centerX);
            {
                matrix.reset();
                matrix.setScale(scale, scale);
                canvas.save();
                strokePaint.setColor(Color.argb(0, 0, 0, 0));
                strokePaint.setStrokeCap(Paint.Cap.BUTT);
                strokePaint.setStrokeJoin(Paint.Join.MITER);
                strokePaint.setStrokeMiter(4f * scale);
                canvas.save();
                PaintColorRestorer.applyColorAndRestore("#FFFFFF", fillPaint, canvas);
                configurePaints(3, 2, 0, 1);
                canvas.save();
                canvas.restore();
                configurePaints(3, 2, 0, 1);
                {
                    canvas.save();
                    {
                        // Only the path is scaled, not the canvas, so offsets given in source
                        // units are multiplied by scale here. Together with the next translate
                        // this nets (-165.71, -335.22), which moves the circle's box (x 165.71 to
                        // 542.86, y 335.22 to 712.36) to the origin.
                        canvas.translate(-197.14f * scale, -338.08f * scale);
                        canvas.save();
                        {
                            fillPaint.setColor(Color.argb(255, 0, 0, 0));
                            canvas.translate(31.43f * scale, 2.86f * scale);
                            path.reset();
                            // Four cubics approximate a circle with centre (354.29, 523.79) and
                            // radius 188.57; each control point lies 104.15 along the tangent,
                            // about 0.552 of the radius.
                            path.moveTo(542.86f, 523.79f);
                            path.cubicTo(542.86f, 627.94f, 458.43f, 712.36f, 354.29f, 712.36f);
                            path.cubicTo(250.14f, 712.36f, 165.71f, 627.94f, 165.71f, 523.79f);
                            path.cubicTo(165.71f, 419.65f, 250.14f, 335.22f, 354.29f, 335.22f);
                            path.cubicTo(458.43f, 335.22f, 542.86f, 419.65f, 542.86f, 523.79f);
                            path.transform(matrix);
                            if (includeAlpha) {
                                fillPaint.setXfermode(xfermode);
                                strokePaint.setXfermode(xfermode);
                            }
                            // Outline mode skips the fill and gives the stroke the inherited
                            // colour and width; otherwise the stroke pass still runs, but with the
                            // fully transparent colour set above.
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
                            fillPaint.setColor(Color.argb(255, 0, 0, 0));
                        }
                        canvas.restore();
                    }
                    configurePaints(3, 2, 0, 1);
                    {
                        fillPaint.setColor(Color.argb(255, 0, 0, 0));
                    }
                    canvas.restore();
                }
                configurePaints();
                mainGroup.restore();
            }
        }
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float centerX, float scaleX, boolean includeAlpha) {
        // The flag is read inside draw, set only for this call and cleared once draw returns.
        strokeOnly = true;
        draw(canvas, width, height, centerX, scaleX, includeAlpha);
        strokeOnly = false;
    }
}
