/*
 * Draws a flat-topped regular hexagon into the target box, scaled evenly from a 512 by 512 design
 * space. draw works out the shared scale, hands the offsets to ArcScaleCalculator and
 * CanvasTranslator, and passes m to MatrixScaler. It then builds the six-sided path, maps it
 * through m and paints a fill pass and a stroke pass. drawStroke sets the inherited strokeOnly
 * flag around a call to draw, so only an outline in strokeColor is painted.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.MatrixScaler;
import app.canvas.PathLineBuilder;
import geometry.ArcScaleCalculator;

public class HexagonIcon2 extends IconDrawer {

    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    public static float scale;

    // Resets both paints, then applies each style code in order.
    public static void applyPaintStyles(Integer... styles) {
        // Code numbers match CloudShapeIcon: 2 is butt cap and 3 is the fully transparent stroke.
        // Unknown codes are ignored.
        Paint f = HexagonIcon2.fillPaint;
        f.reset();
        Paint s = HexagonIcon2.strokePaint;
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
        float scaleY = parentHeight / 512f;
        // The smaller ratio wins: a 1024 by 512 box gives scaleX 2 and scaleY 1, so scale is 1.
        HexagonIcon2.scale = (scaleX < scaleY) ? scaleX : scaleY;

        applyPaintStyles();
        canvas.save();
        
        float centeredX = ArcScaleCalculator.centerOffset(scale, 512f, parentWidth, 2f, xOffset);
        
        CanvasTranslator.translate(scale, 512f, parentHeight, 2f, yOffset, canvas, centeredX);

        Matrix m = HexagonIcon2.matrix;
        m.reset();

        // The hexagon is 184.75 units wide, and 2.77 times 184.75 is about 512. With scale 0.5,
        // scaleFactor is 1.385.
        float scaleFactor = 2.77f * HexagonIcon2.scale;
        MatrixScaler.scaleAndSave(HexagonIcon2.scale, 2.77f, m, scaleFactor, canvas);
        
        Paint sPaint = HexagonIcon2.strokePaint;
        sPaint.setColor(Color.argb(0, 0, 0, 0));
        sPaint.setStrokeCap(Paint.Cap.BUTT);
        sPaint.setStrokeJoin(Paint.Join.MITER);
        sPaint.setStrokeMiter(HexagonIcon2.scale * 4f);
        
        canvas.save();
        
        Path p = HexagonIcon2.path;
        // The vertices go clockwise on screen from the left point. Each side is 92.38 long, and
        // the height of 160 is 92.38 times the square root of 3, so the hexagon is regular. The
        // last lineTo returns to the start.
        PathLineBuilder.moveAndLine(p, 0.0f, 92.38f, 46.19f, 12.38f);
        p.lineTo(138.57f, 12.38f);
        p.lineTo(184.75f, 92.38f);
        p.lineTo(138.57f, 172.38f);
        p.lineTo(46.19f, 172.38f);
        p.lineTo(0.0f, 92.38f);
        // Mapped through m only after all six sides are added.
        p.transform(m);

        // Set after the reset on the first line of draw, since a later applyPaintStyles call would
        // clear it.
        if (useXfermode) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        
        // Stroke-only mode skips the fill and gives the stroke the inherited color and width.
        // Otherwise the stroke is transparent and adds nothing visible.
        if (strokeOnly) {
            sPaint.setColor(strokeColor);
            sPaint.setStrokeWidth(strokeWidth);
        } else {
            canvas.drawPath(p, fillPaint);
        }
        
        canvas.drawPath(p, sPaint);
        canvas.restore();

        // No path is drawn from here on. Canvas.restore throws when it pops more states than were
        // saved, so keep saves and restores matched across draw when editing.
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.save();
        canvas.restore();
        applyPaintStyles(3, 2, 0, 1);
        canvas.restore();
        applyPaintStyles();
        canvas.restore();
    }

    @Override
    public void drawStroke(Canvas canvas, float parentWidth, float parentHeight, float xOffset, float yOffset, boolean useXfermode) {
        // draw reads the flag. It goes back to false only when draw returns normally, because no
        // finally block wraps the call.
        strokeOnly = true;
        draw(canvas, parentWidth, parentHeight, xOffset, yOffset, useXfermode);
        strokeOnly = false;
    }
}
