/*
 * Builds two- and three-cell layouts on a 1000 by 1000 area, lets ContourSolver turn them into
 * edges with buildEdges, picks a vertical edge by its infinite slope, drags it with applyMove and
 * then reads corner positions from the cells' own PointF lists after syncPoints. The second test
 * shows that a straight side made of two segments of one cell still moves as one border.
 */
package contour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.PointF;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dragging the inner border of two cells keeps it at least `spacing` from the cells' far sides. */
@RunWith(RobolectricTestRunner.class)
public class ContourSolverTest {

    /**
     * Corners go top-left, top-right, bottom-right, bottom-left with y pointing down, so indices 1
     * and 2 lie on the right side and 0 and 3 on the left.
     */
    private static ArrayList<PointF> cell(float l, float t, float r, float b) {
        return new ArrayList<>(Arrays.asList(new PointF(l, t), new PointF(r, t), new PointF(r, b), new PointF(l, b)));
    }

    @Test
    public void innerBorderMovesButKeepsMinimumSpacing() {
        ArrayList<ArrayList<PointF>> cells = new ArrayList<>(Arrays.asList(cell(0, 0, 500, 1000), cell(500, 0, 1000, 1000)));
        ContourSolver solver = new ContourSolver(RuntimeEnvironment.getApplication(), cells, 1000, 1000, false);
        solver.buildEdges();
        // The edge picked is the vertical one with four index pairs; if several edges match, the
        // last one wins.
        for (int i = 0; i < solver.edges.size(); i++) {
            Edge edge = solver.edges.get(i);
            if (edge.indexPairs.size() == 4 && Float.isInfinite(edge.slope)) solver.selectedIndex = i;
        }
        assertTrue("the shared vertical border is one edge", solver.selectedIndex >= 0);

        // A move of 100 to the right takes the border from x 500 to 600, and both the left cell's
        // top-right corner (index 1) and the right cell's top-left corner (index 0) must follow.
        solver.applyMove(100, 0);
        solver.syncPoints();
        assertEquals(600, cells.get(0).get(1).x, 0.01);
        assertEquals(600, cells.get(1).get(0).x, 0.01);

        // A further 1000 would put the border at 1600, past the right side at 1000, so it is
        // expected to stop at 1000 minus spacing, checked here on the right cell's bottom-left
        // corner (index 3).
        solver.applyMove(1000, 0);
        solver.syncPoints();
        assertEquals(1000 - solver.spacing, cells.get(0).get(1).x, 0.01);
        assertEquals(1000 - solver.spacing, cells.get(1).get(3).x, 0.01);
    }

    @Test
    public void aBorderOfTwoStraightSegmentsOfOneCellMovesAsOneLine() {
        // The left cell's right side runs through a corner of the two cells beside it.
        ArrayList<PointF> left = new ArrayList<>(Arrays.asList(new PointF(0, 0), new PointF(500, 0), new PointF(500, 500),
                new PointF(500, 1000), new PointF(0, 1000)));
        // The left cell's right side runs in two segments, 500,0 to 500,500 and 500,500 to
        // 500,1000, while the right column is split into two cells that meet at y 500.
        ArrayList<ArrayList<PointF>> cells = new ArrayList<>(Arrays.asList(left, cell(500, 0, 1000, 500), cell(500, 500, 1000, 1000)));
        ContourSolver solver = new ContourSolver(RuntimeEnvironment.getApplication(), cells, 1000, 1000, false);
        solver.buildEdges();
        for (int i = 0; i < solver.edges.size(); i++) {
            Edge edge = solver.edges.get(i);
            // Picks the vertical edge whose index pairs include Point(0, 1).
            if (Float.isInfinite(edge.slope) && edge.indexPairs.contains(new Point(0, 1))) solver.selectedIndex = i;
        }

        // All three right-hand corners of the left cell (indices 1, 2 and 3) and the lower right
        // cell's top-left corner must reach 600 together.
        solver.applyMove(100, 0);
        solver.syncPoints();
        assertEquals(600, left.get(1).x, 0.01);
        assertEquals(600, left.get(2).x, 0.01);
        assertEquals(600, left.get(3).x, 0.01);
        assertEquals(600, cells.get(2).get(0).x, 0.01);
    }
}
