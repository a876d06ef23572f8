package shape;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import app.grid.ImageExtensions;

/**
 * The layouts offered for a number of photos, one per thumbnail of the collage screen's list.
 * One photo gets the shape layouts of ImageExtensions; two or more get rectangles that tile the
 * area, made by a rule from the layout index; a scrapbook gets free squares in a cascade.
 */
public class ShapeHolder {
    // Thumbnails per photo count (1 to 15) in the collage screen's layout list.
    private static final int[] LAYOUT_COUNTS = {71, 31, 54, 37, 37, 17, 12, 17, 14, 10, 13, 9, 10, 13, 10};
    // Weight of the first row (or of the first cell of a single row), cycling with the index.
    private static final float[] FIRST_WEIGHTS = {1F, 2F, 0.5F, 3F};

    public List<Contour> contours;

    public static ShapeHolder create(Context context, int count, int width, int height, boolean scrapbook) {
        if (!scrapbook && count == 1) {
            return new ImageExtensions(width, height);
        }
        ShapeHolder holder = new ShapeHolder();
        holder.contours = new ArrayList<>();
        if (scrapbook) {
            ArrayList<PointF[]> squares = new ArrayList<>();
            float side = width / 2F;
            for (int i = 0; i < count; i++) {
                float offset = count > 1 ? side * i / (count - 1) : side / 2F;
                squares.add(rect(offset, offset, offset + side, offset + side));
            }
            holder.contours.add(new Contour(squares));
            return holder;
        }
        int layouts = LAYOUT_COUNTS[Math.min(count, LAYOUT_COUNTS.length) - 1];
        for (int k = 0; k < layouts; k++) {
            holder.contours.add(new Contour(grid(count, k, width, height)));
        }
        return holder;
    }

    /**
     * Layout k of count cells: variant k % (2 count) picks the number of rows (1 to count), the
     * second half of the variants turns rows into columns; the cells are spread over the rows as
     * evenly as possible. Each further cycle of variants changes the weight of the first row and,
     * every fourth cycle, puts the fuller rows first.
     */
    static ArrayList<PointF[]> grid(int count, int k, int width, int height) {
        int variant = k % (2 * count);
        int cycle = k / (2 * count);
        int rows = 1 + variant % count;
        boolean columns = variant >= count;
        boolean fullerFirst = (cycle / FIRST_WEIGHTS.length) % 2 == 1;
        float first = FIRST_WEIGHTS[cycle % FIRST_WEIGHTS.length];
        float along = columns ? height : width;
        float across = columns ? width : height;
        float[] rowEdges = edges(rows, rows > 1 ? first : 1F, across);
        ArrayList<PointF[]> cells = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            int index = fullerFirst ? r : rows - 1 - r;
            int inRow = count / rows + (index < count % rows ? 1 : 0);
            float[] cellEdges = edges(inRow, rows == 1 ? first : 1F, along);
            for (int c = 0; c < inRow; c++) {
                if (columns) {
                    cells.add(rect(rowEdges[r], cellEdges[c], rowEdges[r + 1], cellEdges[c + 1]));
                } else {
                    cells.add(rect(cellEdges[c], rowEdges[r], cellEdges[c + 1], rowEdges[r + 1]));
                }
            }
        }
        return cells;
    }

    // parts + 1 positions from 0 to size, the first part weighted firstWeight, the others 1.
    private static float[] edges(int parts, float firstWeight, float size) {
        float total = firstWeight + parts - 1;
        float[] edges = new float[parts + 1];
        for (int i = 1; i < parts; i++) {
            edges[i] = size * (firstWeight + i - 1) / total;
        }
        edges[parts] = size;
        return edges;
    }

    // Corners in the order of ImageExtensions: top-left, bottom-left, bottom-right, top-right.
    private static PointF[] rect(float left, float top, float right, float bottom) {
        return new PointF[]{new PointF(left, top), new PointF(left, bottom), new PointF(right, bottom), new PointF(right, top)};
    }
}
