/*
 * Appends a new Vertex at the integer point (x, y) to the given list, then calls markVisited on
 * the given contour with positionHolder.
 */
package app.grid;

import java.util.List;

import shape.Contour;
import shape.Vertex;

public abstract class VertexHelper {
    public static void addVertex(int x, int y, List<Vertex> vertices, Contour cellGridCenterRightVariable, int positionHolder) {
        vertices.add(new Vertex(x, y));
        cellGridCenterRightVariable.markVisited(positionHolder);
    }
}
