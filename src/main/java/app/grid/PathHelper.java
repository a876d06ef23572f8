package app.grid;

import java.util.List;

import shape.Vertex;

abstract class PathHelper {
    // Cuts the cell to the given shape.
    static void addCell(int cell, int shape, List<Vertex> vertices) {
        vertices.add(new Vertex(cell, shape));
    }
}
