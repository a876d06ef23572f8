package shape;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One layout: a polygon per cell, in layout coordinates. A closed layout lets the user drag the
 * borders its cells share; vertices tie cells to shapes.
 */
public class Contour {
    public List<PointF[]> points;
    public List<Vertex> vertices = new ArrayList<>();
    public boolean closed = true;
    private int selectedIndex = -1;

    public Contour(ArrayList<PointF[]> points) {
        this.points = points;
    }

    public boolean isCustomShape() {
        return !vertices.isEmpty();
    }

    // The cell drawn highlighted; -1, none, until markVisited names one.
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void markVisited(int cell) {
        selectedIndex = cell;
    }

    /**
     * One flag per side of the cell (side i runs from point i to point i + 1): 1 where the side
     * lies on the layout's outer border.
     */
    public int[] getBorders(int cell) {
        PointF[] polygon = points.get(cell);
        float right = 0;
        float bottom = 0;
        for (PointF[] p : points) {
            for (PointF point : p) {
                right = Math.max(right, point.x);
                bottom = Math.max(bottom, point.y);
            }
        }
        int[] borders = new int[polygon.length];
        for (int i = 0; i < polygon.length; i++) {
            PointF a = polygon[i];
            PointF b = polygon[(i + 1) % polygon.length];
            if (a.x == b.x && (a.x == 0 || a.x == right) || a.y == b.y && (a.y == 0 || a.y == bottom)) {
                borders[i] = 1;
            }
        }
        return borders;
    }
}
