/*
 * Draws a black shape made of two closed outlines, fitted into a 512 by 512 box, either filled or,
 * through drawStroke, as an outline only. draw stores the fit scale in the static scale field
 * before configurePaints runs, because code 2 there derives the miter limit from it. All painting
 * happens in one block: the path is built in source coordinates, mapped by matrix and drawn. The
 * many configurePaints calls after that block only reset the shared static paints, and the final
 * empty call leaves them in the base state.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.MatrixScaler;
import app.canvas.PaintColorRestorer;
import app.canvas.PaintColorSaver;
import geometry.ArcScaleCalculator;

public class FlowerIcon extends IconDrawer {

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    public static float scale;


    // Resets both paints and applies the given style options by code.
    public static void configurePaints(Integer... config) {
        // Reset clears everything, including any xfermode set during the last draw; the inherited
        // colour filter is put back when it is non-null.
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
        // Code numbers are local to this class: 0 here sets a black fill, while in the other icon
        // classes 0 selects the miter join. Codes outside 0 to 4 do nothing, and each code touches
        // one property, so order doesn't matter.
        for (int setting : config) {
            switch (setting) {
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
    public void draw(Canvas canvas, float width, float height, float centerX, float scaleX, boolean includeAlpha) {
        float targetWidth = 512f;
        float targetHeight = 512f;
        {
            // Both target sides are 512, so the shorter side decides; a 300 by 600 area gives
            // ratios 0.586 and 1.17, so scale is about 0.586.
            scale = width / targetWidth < height / targetHeight ? width / targetWidth : height / targetHeight;
            configurePaints();
            Canvas mainGroup = canvas;
            mainGroup.save();
            // ArcScaleCalculator receives the same inputs that CircleIcon2 combines inline for its
            // horizontal offset: scale, target width, available width, the divisor 2 and centerX.
            CanvasTranslator.translate(scale, targetHeight, height, 2f, scaleX, mainGroup,
                    ArcScaleCalculator.centerOffset(scale, targetWidth, width, 2f, centerX));
            {
                // Cleared first so that no scale from the previous draw survives before the matrix
                // is passed to MatrixScaler.
                matrix.reset();
                MatrixScaler.scaleAndSave(scale, 5.69f, matrix, 5.69f * scale, canvas);
                {
                    // The stroke is made fully transparent, so in fill mode only the fill gives
                    // the shape its colour.
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    strokePaint.setStrokeMiter(4f * scale);
                    canvas.save();
                    canvas.save();
                    fillPaint.setColor(Color.parseColor("#000000"));
                    path.reset();
                    // First sub-path: a small closed shape spanning y 0 to about 21, which starts
                    // and ends at (49.65, 6.82).
                    path.moveTo(49.65f, 6.82f);
                    path.cubicTo(52.88f, 3.02f, 58.34f, 0.19f, 62.85f, 0f);
                    path.cubicTo(63.42f, 5.28f, 61.31f, 10.56f, 58.18f, 14.37f);
                    path.cubicTo(55.05f, 18.18f, 49.92f, 21.14f, 44.89f, 20.74f);
                    path.cubicTo(44.2f, 15.58f, 46.74f, 10.19f, 49.65f, 6.82f);
                    // moveTo starts a second, separate contour, the larger body spanning y from
                    // about 21 to 90; it also ends where it began, at (75.29, 78.83).
                    path.moveTo(75.29f, 78.83f);
                    path.cubicTo(71.55f, 84.31f, 67.68f, 89.77f, 61.57f, 89.88f);
                    path.cubicTo(55.56f, 89.99f, 53.63f, 86.31f, 46.77f, 86.31f);
                    path.cubicTo(39.91f, 86.31f, 37.76f, 89.77f, 32.08f, 90f);
                    path.cubicTo(26.19f, 90.22f, 21.7f, 84.07f, 17.93f, 78.61f);
                    path.cubicTo(10.23f, 67.44f, 4.35f, 47.03f, 12.25f, 33.26f);
                    path.cubicTo(16.17f, 26.42f, 23.19f, 22.09f, 30.79f, 21.98f);
                    path.cubicTo(36.58f, 21.87f, 42.05f, 25.89f, 45.59f, 25.89f);
                    path.cubicTo(49.13f, 25.89f, 55.78f, 21.06f, 62.76f, 21.77f);
                    path.cubicTo(65.68f, 21.89f, 73.88f, 22.95f, 79.15f, 30.68f);
                    path.cubicTo(78.73f, 30.96f, 69.36f, 36.43f, 69.47f, 47.82f);
                    path.cubicTo(69.58f, 61.44f, 81.36f, 65.96f, 81.5f, 66.02f);
                    path.cubicTo(81.39f, 66.34f, 79.62f, 72.48f, 75.29f, 78.83f);
                    // Points are mapped by matrix only after the path is complete, so every
                    // coordinate above stays in source units.
                    path.transform(matrix);
                    // The inherited xfermode lasts only until the next configurePaints call resets
                    // the paints.
                    if (includeAlpha) {
                        fillPaint.setXfermode(xfermode);
                        strokePaint.setXfermode(xfermode);
                    }
                    // Outline mode swaps in the inherited stroke colour and width and skips the
                    // fill; the stroke pass runs in both modes.
                    if (strokeOnly) {
                        strokePaint.setColor(strokeColor);
                        strokePaint.setStrokeWidth(strokeWidth);
                    } else {
                        canvas.drawPath(path, fillPaint);
                    }
                    canvas.drawPath(path, strokePaint);
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2);
                PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);
                configurePaints(4, 3, 1, 2);
                PaintColorSaver.applyColorAndSave("#000000", fillPaint, canvas);
                // From here to the end of the block no path is drawn. Each step resets the paints
                // to a transparent, butt-capped miter stroke and a black fill, and each adjacent
                // save and restore leaves the canvas state as it was.
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                {
                    canvas.save();
                    canvas.restore();
                }
                configurePaints(4, 3, 1, 2, 0);
                canvas.restore();
            }
            // An empty code list leaves both paints with only the base settings once draw
            // finishes.
            configurePaints();
            mainGroup.restore();
        }
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float centerX, float scaleX, boolean includeAlpha) {
        // strokeOnly is inherited and read inside draw; it is true only for the length of this
        // call.
        strokeOnly = true;
        draw(canvas, width, height, centerX, scaleX, includeAlpha);
        strokeOnly = false;
    }
}
