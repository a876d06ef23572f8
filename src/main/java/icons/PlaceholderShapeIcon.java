package icons;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Placeholder for the shape icons whose artwork is missing: one plain solid shape each, chosen by
 * the icon's index (circle, rounded square, diamond, hexagon), so that neighbours differ. Drawn into
 * the largest centred square of width × height.
 */
public class PlaceholderShapeIcon extends IconDrawer {

    /**
     * Only index % 4 matters; a negative index leaves a negative remainder, which falls through to
     * the hexagon case.
     */
    private final int index;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PlaceholderShapeIcon(int index) {
        this.index = index;
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float xOffset, float yOffset, boolean useXfermode) {
        // Example: width 100 and height 60 give size 60, left = xOffset + 20 and top = yOffset.
        float size = Math.min(width, height);
        float left = xOffset + (width - size) / 2f;
        float top = yOffset + (height - size) / 2f;
        float half = size / 2f;
        // reset also clears an xfermode set on an earlier call, which is why anti-aliasing has to
        // be switched on again right after it.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColorFilter(colorFilter);
        if (useXfermode) {
            paint.setXfermode(xfermode);
        }
        if (strokeOnly) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
        } else {
            paint.setStyle(Paint.Style.FILL);
            // The fill is opaque black; the colour filter set above can still change what is
            // finally drawn.
            paint.setColor(0xFF000000);
        }
        path.reset();
        switch (index % 4) {
            case 0:
                path.addCircle(left + half, top + half, half, Path.Direction.CW);
                break;
            case 1:
                // Corner radius is a fifth of the side, for example 12 for a 60 px square.
                path.addRoundRect(left, top, left + size, top + size, size / 5f, size / 5f, Path.Direction.CW);
                break;
            case 2:
                // The diamond's corners sit at the midpoints of the square's four sides.
                path.moveTo(left + half, top);
                path.lineTo(left + size, top + half);
                path.lineTo(left + half, top + size);
                path.lineTo(left, top + half);
                path.close();
                break;
            default:
                // Corners every 60 degrees starting at angle 0, the right midpoint; the top and
                // bottom corners reach only half × sin 60°, about 0.87 of half, so the hexagon
                // does not touch the square's top and bottom edges.
                for (int i = 0; i < 6; i++) {
                    double a = Math.PI / 3 * i;
                    float px = left + half + (float) (half * Math.cos(a));
                    float py = top + half + (float) (half * Math.sin(a));
                    if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
                }
                path.close();
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float xOffset, float yOffset, boolean useXfermode) {
        // The previous flag is restored afterwards, so a stroke draw does not turn later plain
        // draw calls into outlines.
        boolean was = strokeOnly;
        strokeOnly = true;
        draw(canvas, width, height, xOffset, yOffset, useXfermode);
        strokeOnly = was;
    }
}
