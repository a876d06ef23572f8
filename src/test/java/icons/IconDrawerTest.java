/*
 * Draws shapes from the shared IconDrawer.ICONS table onto ARGB bitmaps under Robolectric's native
 * graphics, then checks pixels. The tests cover where a shape lands in its cell, that it fits,
 * that the canvas save count is restored, that the static colorFilter tints every icon, and that a
 * final draw argument of true erases the shape from what is under it.
 */
package icons;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import app.canvas.LandscapeFrameDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The collage's cell shapes: drawn centred in their cell, or cut out of what is under them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconDrawerTest {

    @Test
    public void shapeIsDrawnCentredInAWideCell() {
        Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The class check makes a reordering of ICONS fail here instead of quietly testing another
        // shape.
        IconDrawer landscape = IconDrawer.ICONS[7];
        assertEquals(LandscapeFrameDrawable.class, landscape.getClass());
        landscape.draw(new Canvas(bmp), 200, 100, 0, 0, false);
        // In the 200 by 100 cell the centre at (100, 50) is black but x 20 and x 180 stay
        // transparent, so the shape is not stretched to the full width.
        assertEquals(Color.BLACK, bmp.getPixel(100, 50));
        assertEquals(0, Color.alpha(bmp.getPixel(20, 50)));
        assertEquals(0, Color.alpha(bmp.getPixel(180, 50)));
    }

    @Test
    public void circleFitsInsideItsCell() {
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        IconDrawer circle = IconDrawer.ICONS[1];
        assertEquals(CircleIcon2.class, circle.getClass());
        circle.draw(new Canvas(bmp), 300, 300, 0, 0, false);
        // On the middle row of a 300 square, x 8 must be painted and x 298 left transparent.
        assertEquals(Color.BLACK, bmp.getPixel(8, 150));
        assertEquals(0, Color.alpha(bmp.getPixel(298, 150)));
    }

    @Test
    public void shapeLeavesTheCanvasAsItFoundIt() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        IconDrawer link = IconDrawer.ICONS[13];
        assertEquals(LinkIcon.class, link.getClass());
        int saves = canvas.getSaveCount();
        link.draw(canvas, 100, 100, 0, 0, false);
        // Each save made inside draw must be restored; otherwise later draws on the same canvas
        // would inherit its clip or transform.
        assertEquals(saves, canvas.getSaveCount());
    }

    @Test
    public void everyShapeTakesTheSharedColourFilter() {
        // colorFilter is static and shared by all icons, so the finally block resets it to null to
        // keep other tests unaffected.
        IconDrawer.colorFilter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        try {
            for (IconDrawer icon : IconDrawer.ICONS) {
                Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                icon.draw(new Canvas(bmp), 100, 100, 0, 0, false);
                int[] pixels = new int[100 * 100];
                bmp.getPixels(pixels, 0, 100, 0, 0, 100, 100);
                for (int pixel : pixels) {
                    // Only fully opaque pixels are checked, because anti-aliased edges carry
                    // partial alpha; SRC_IN with red turns each opaque pixel into pure red.
                    if (Color.alpha(pixel) == 255) {
                        // The message is the icon's class name, so a failure tells which shape
                        // ignored the filter.
                        assertEquals(icon.getClass().getSimpleName(), Color.RED, pixel);
                    }
                }
            }
        } finally {
            IconDrawer.colorFilter = null;
        }
    }

    @Test
    public void xfermodeCutsTheShapeOutOfThePicture() {
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        // With the last argument true, the centre at (50, 50) becomes transparent while the corner
        // at (1, 1) stays red, so the shape clears pixels instead of painting them.
        new CircleIcon().draw(new Canvas(bmp), 100, 100, 0, 0, true);
        assertEquals(0, Color.alpha(bmp.getPixel(50, 50)));
        assertEquals(Color.RED, bmp.getPixel(1, 1));
    }
}
