/*
 * Draws a filled black portrait rectangle from a 512-unit square design space, scaled uniformly to
 * fit the given width and height and placed using x and y. draw computes scale, resets the paints
 * with configurePaints, builds and transforms the path, fills and strokes it, and then unwinds all
 * the canvas saves it pushed. drawStroke runs draw with IconDrawer's static strokeOnly flag
 * raised, so the fill is skipped and only the outline appears, in IconDrawer's stroke color and
 * width.
 */
package app.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import geometry.ArcScaleCalculator;
import icons.IconDrawer;

public class PortraitFrameDrawable extends IconDrawer {

    // Setting codes understood by configurePaints
    private static final int BUTT = 0;
    private static final int TRANSPARENT = 1;
    private static final int SCALE_MITER = 2;
    private static final int FILL_BLACK = 3;
    private static final int MITER = 4;

    /**
     * Set at the start of every draw; SCALE_MITER in configurePaints reads it, so the paints must
     * be configured after it is assigned.
     */
    public float scale;
    public final Paint fillPaint = new Paint();
    public final Paint strokePaint = new Paint();
    public final Path shapePath = new Path();
    public final Matrix transform = new Matrix();

    @Override
    public void draw(Canvas canvas, float width, float height, float x, float y,
                     boolean addShadow) {
        float widthRatio = width / 512.0f;
        float heightRatio = height / 512.0f;
        // Taking the smaller ratio preserves proportions: width 512 and height 1024 give ratios 1
        // and 2, so scale 1 and the design fits the width exactly.
        scale = (widthRatio < heightRatio) ? widthRatio : heightRatio;

        configurePaints();
        canvas.save();
        // Vertical shift is (height - 512 * scale) / 2 + y; width 512, height 1024 and scale 1
        // give 256 + y.
        CanvasTranslator.translate(scale, 512.0f, height, 2.0f, y, canvas,
                ArcScaleCalculator.centerOffset(scale, 512.0f, width, 2.0f, x));

        transform.reset();
        // The scale lives in the path's coordinates via this matrix rather than on the canvas, so
        // strokePaint's widths are not scaled.
        transform.setScale(scale, scale);

        canvas.save();
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);

        strokePaint.setStrokeMiter(scale * 4.0f);
        canvas.scale(1.0f, 1.0f);

        // Together with the two saves above, six levels are open; six restores below, lone or
        // within helpers, bring the canvas back to its entry depth, so the counts must stay
        // matched.
        canvas.save();
        canvas.save();
        canvas.save();
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        shapePath.reset();
        // In design units the rectangle covers x 100 to 416 and y 0 to 512; at scale 0.5 it
        // becomes x 50 to 208, y 0 to 256.
        shapePath.moveTo(416.0f,0.0f);
        shapePath.lineTo(100.0f,0.0f);
        shapePath.lineTo(100.0f,512.0f);
        shapePath.lineTo(416.0f,512.0f);
        shapePath.lineTo(416.0f,0.0f);
        shapePath.transform(transform);

        if (addShadow) {
            // Set after the last configurePaints reset, which would otherwise clear it, and before
            // the paths are drawn.
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }

        // With strokeOnly the fill is skipped and the stroke uses IconDrawer's color and width;
        // otherwise the stroke keeps the fully transparent color set earlier.
        if (IconDrawer.strokeOnly) {
            strokePaint.setColor(IconDrawer.strokeColor);
            strokePaint.setStrokeWidth(IconDrawer.strokeWidth);
        } else {
            canvas.drawPath(shapePath, fillPaint);
        }
        canvas.drawPath(shapePath, strokePaint);

        canvas.restore();

        // Five saves are still open; the helper restores and the lone restores that follow pop
        // them.
        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER);
        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER);
        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER);
        PaintColorSaver.applyColorAndSave("#000000", fillPaint, canvas);

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.save();
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER, FILL_BLACK);
        canvas.restore();

        configurePaints(TRANSPARENT, BUTT, MITER, SCALE_MITER);
        PaintColorRestorer.applyColorAndRestore("#000000", fillPaint, canvas);

        configurePaints();

        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float x, float y,
                           boolean addShadow) {
        // strokeOnly is a static of IconDrawer, visible to every instance while set, and is
        // cleared once draw returns.
        IconDrawer.strokeOnly = true;
        draw(canvas, width, height, x, y, addShadow);
        IconDrawer.strokeOnly = false;
    }

    /**
     * Both paints are fully reset first, so earlier settings never leak in; IconDrawer's
     * colorFilter is reapplied when non-null. Codes take effect in order, unknown codes are
     * skipped, and an empty call leaves anti-aliased fill and stroke paints with just their
     * styles.
     */
    public final void configurePaints(Integer... paintSettings) {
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
        for (int setting : paintSettings) {
            switch (setting) {
                case BUTT:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case TRANSPARENT:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
                case MITER:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case SCALE_MITER:
                    strokePaint.setStrokeMiter(scale * 4.0f);
                    break;
                case FILL_BLACK:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
            }
        }
    }

}
