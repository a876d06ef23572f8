/*
 * Creates a ShapeHolder for each photo count on a 600 by 600 area and checks every Contour it
 * returns, covering both how many contours each count gives and how each layout's cells fit
 * together.
 */
package shape;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShapeHolderTest {

    // Every layout for 2 to 15 photos has one cell per photo, and the cells tile the area.
    @Test
    public void layoutsTileTheAreaWithOneCellPerPhoto() {
        // The expected contour counts, indexed by photo count minus 2: 31 layouts for two photos,
        // 54 for three, and so on to 10 for fifteen.
        int[] thumbnails = {31, 54, 37, 37, 17, 12, 17, 14, 10, 13, 9, 10, 13, 10};
        for (int count = 2; count <= 15; count++) {
            ShapeHolder holder = ShapeHolder.create(RuntimeEnvironment.getApplication(), count, 600, 600, false);
            assertEquals(thumbnails[count - 2], holder.contours.size());
            for (Contour contour : holder.contours) {
                assertEquals(count, contour.points.size());
                float area = 0;
                for (PointF[] cell : contour.points) {
                    // Each cell is read as a box from corner 0 to corner 2, so those two must be
                    // opposite corners.
                    RectF box = new RectF(cell[0].x, cell[0].y, cell[2].x, cell[2].y);
                    for (PointF[] other : contour.points) {
                        RectF b = new RectF(other[0].x, other[0].y, other[2].x, other[2].y);
                        // RectF.intersects compares strictly, so cells that only share a side are
                        // skipped; any real overlap must have an area under 0.01.
                        if (other != cell && RectF.intersects(box, b)) {
                            RectF overlap = new RectF();
                            overlap.setIntersect(box, b);
                            assertEquals(0F, overlap.width() * overlap.height(), 0.01F);
                        }
                    }
                    area += box.width() * box.height();
                }
                // With no overlaps, a total of 360000 within 1 means the cells leave no gaps.
                assertEquals(600F * 600F, area, 1F);
            }
        }
    }
}
