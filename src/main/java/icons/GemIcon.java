/*
 * Draws a faceted gem from eight straight-edged triangles laid out in a 417 by 417 design box,
 * scaled uniformly to fit the requested size. draw picks the scale, positions the canvas through
 * ArcScaleCalculator and CanvasTranslator, adds the triangles to the shared path, maps them with
 * the scale matrix, and paints them with the fill and stroke paints. applyPaintOps rebuilds both
 * paints from defaults and reads the static scale for the miter limit, so draw assigns scale
 * before calling it. drawStroke reuses draw with the inherited strokeOnly flag raised, so the fill
 * is skipped and the stroke takes the inherited stroke color and width.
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

public class GemIcon extends IconDrawer {
    /**
     * Uniform design-to-pixel factor written by each draw call; being static, it is shared by
     * every GemIcon, and applyPaintOps reads it for the miter limit.
     */
    public static float scale;

    /**
     * Scratch objects reused across draw calls instead of being allocated per frame; they are
     * static, so all instances share one matrix, one paint pair and one path.
     */
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();

    /**
     * Resets both paints to defaults, reapplies the inherited colorFilter when one is set, enables
     * anti-aliasing with fill and stroke styles, then applies each numbered op in order. Unknown
     * codes are ignored, and a null element fails when it is unboxed. A call with no arguments
     * leaves plain anti-aliased paints, which also clears any xfermode, stroke color or stroke
     * width set during drawing.
     */
    public static void applyPaintOps(Integer... paintOps) {
        // Reset and configure paints according to paint operations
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

        for (int op : paintOps) {
            switch (op) {
                case 0:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 1:
                    // Miter limit grows with the scale, e.g. scale 2 gives 8, so sharp joins
                    // behave the same at any size.
                    strokePaint.setStrokeMiter(4 * scale);
                    break;
                case 2:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 3:
                    // Fully transparent stroke color: the stroke pass draws nothing visible unless
                    // stroke-only mode replaces the color.
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float screenWidth, float screenHeight, boolean modifierOn) {

        // Calculate scale factors
        float scaleFactorX = width / 417.0f;
        float scaleFactorY = height / 417.0f;

        // Use the smaller scale factor to maintain aspect ratio
        scale = scaleFactorX < scaleFactorY ? scaleFactorX : scaleFactorY;
        applyPaintOps();
        canvas.save();

        // The offset returned here is passed to CanvasTranslator.translate along with the vertical
        // size, design extent and canvas.
        float x = ArcScaleCalculator.centerOffset(scale, 417.0f, width, 2, screenWidth);
        CanvasTranslator.translate(scale, 417.0f, height, 2, screenHeight, canvas, x);

        matrix.reset();

        // Geometry is scaled by transforming the path with this matrix, not by scaling the canvas.
        matrix.setScale(scale, scale);

        canvas.save();

        // Same settings that ops 3, 2, 0 and 1 produce, applied directly now that scale is known.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4 * scale);

        canvas.scale(1f, 1f);

        canvas.save();

        // Draw the path
        canvas.save();

        // First triangle; each of the other seven contours starts with moveTo and returns to its
        // first point. Top-row facets lie between y 39.55 and about 128, and bottom-row facets run
        // from y 141.54 downward, leaving a 13.6-unit band between the rows.
        PathLineBuilder.moveAndLine(path, 333.23f, 39.55f, 278.31f, 122.56f);
        path.lineTo(221.55f, 39.55f);
        path.lineTo(333.23f, 39.55f);

        path.moveTo(269.59f, 141.54f);
        path.lineTo(147.76f, 141.54f);
        path.lineTo(208.67f, 373.21f);
        path.lineTo(269.59f, 141.54f);

        path.moveTo(151.82f, 127.94f);
        path.lineTo(265.51f, 127.94f);
        path.lineTo(208.66f, 44.79f);
        path.lineTo(151.82f, 127.94f);

        path.moveTo(139.03f, 122.56f);
        path.lineTo(195.79f, 39.55f);
        path.lineTo(84.12f, 39.55f);
        path.lineTo(139.03f, 122.56f);

        path.moveTo(195.76f, 377.58f);
        path.lineTo(133.7f, 141.54f);
        path.lineTo(0f, 141.54f);
        path.lineTo(195.76f, 377.58f);

        path.moveTo(0.19f, 127.94f);
        path.lineTo(126.29f, 127.94f);
        path.lineTo(71.36f, 44.91f);
        path.lineTo(0.19f, 127.94f);

        path.moveTo(345.89f, 45.06f);
        path.lineTo(291.05f, 127.95f);
        path.lineTo(416.94f, 127.95f);
        path.lineTo(345.89f, 45.06f);

        path.moveTo(283.64f, 141.54f);
        path.lineTo(221.58f, 377.56f);
        path.lineTo(417.13f, 141.55f);
        path.lineTo(283.64f, 141.55f);

        // Maps design units to pixels, e.g. x 417.13 becomes about 834 at scale 2.
        path.transform(matrix);

        // Blend mode is set only in modifier mode and lasts until the next applyPaintOps reset.
        if (modifierOn) {
            fillPaint.setXfermode(modifierOn ? xfermode : null);
            strokePaint.setXfermode(xfermode);
        }

        // Stroke-only mode skips the fill and gives the stroke a visible color and width;
        // otherwise only the fill shows, because the stroke stays transparent.
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        } else
            canvas.drawPath(path, fillPaint);

        canvas.drawPath(path, strokePaint);

        canvas.restore();

        // Apply paint operations: 3,2,0,1
        applyPaintOps(3, 2, 0, 1);

        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        canvas.save();


        canvas.restore();


        applyPaintOps(3, 2, 0, 1); // Reset paint
        // These two restores pop the saves made before the stroke setup and before the
        // translation; the bare applyPaintOps call between them leaves both paints plain.
        canvas.restore();
        applyPaintOps();
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float screenWidth, float screenHeight, boolean modifierOn) {
        // draw reads the inherited flag, so it is raised only for the duration of this call and
        // cleared afterwards.
        strokeOnly = true;
        draw(canvas, width, height, screenWidth, screenHeight, modifierOn);
        strokeOnly = false;
    }

}
