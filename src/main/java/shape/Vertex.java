package shape;

/**
 * Links a cell of a layout to a shape: the cell is cut to icons.IconDrawer.ICONS[shapeIndex].
 */
public class Vertex {
    public int cellIndex;
    public int shapeIndex;

    public Vertex(int cellIndex, int shapeIndex) {
        this.cellIndex = cellIndex;
        this.shapeIndex = shapeIndex;
    }
}
