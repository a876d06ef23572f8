/*
 * Groups the sides of a set of polygons into edges and lets one selected edge be dragged while it
 * keeps a minimum distance from neighbouring points. buildEdges walks each polygon's consecutive
 * vertex pairs. A side joins an existing edge when it lies on that edge's line and touches one of
 * its segments. buildEdges then records neighbouring-edge slopes, merges parallel edges that share
 * a vertex, and sets boundary flags, extremes and midpoints. Edges hold the same PointF objects as
 * points, so the polygon vertices that applyMove shifts within the clampDx/clampDy limits are seen
 * through the edges, and syncPoints then recomputes each edge's line. buildEdges must run, and
 * selectedIndex must name a valid edge, before clamping or moving.
 */
package contour;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import app.util.AppLog;

import java.util.ArrayList;

public class ContourSolver {
    public boolean wrapAround;
    /**
     * Polygons as ordered vertex lists, where the last vertex is adjacent to the first; the
     * constructor replaces this initial list.
     */
    public ArrayList<ArrayList<PointF>> points = new ArrayList<>();
    public ArrayList<Edge> edges;
    public float width, height;
    /**
     * Minimum distance kept between the selected edge's line and its neighbouring points when a
     * drag is clamped.
     */
    public float spacing = 175.0f;
    /**
     * Index into edges; -1 means none, and clampDx, clampDy and applyMove index with it directly.
     */
    public int selectedIndex = -1;
    /**
     * Serves both as the vertex-coincidence threshold in mergeEdges and as the smallest clamped
     * move that applyMove acts on.
     */
    public float tolerance = 0.001f;

    public ContourSolver(Context context, ArrayList<ArrayList<PointF>> points, float width, float height, boolean wrapAround) {
        edges = new ArrayList<>();
        this.points = points;
        this.width = width;
        this.height = height;
        this.wrapAround = wrapAround;
    }

    /**
     * Limits a horizontal drag so the edge's line stays at least spacing away from the neighbours
     * whose normals have the nearest positive and negative x components. Example: posDist 300,
     * spacing 175 gives a limit of 125, so delta 200 returns 125 and delta 50 returns 50. A NaN
     * delta fails every test and yields 0.
     */
    public float clampDx(float delta) {
        Edge edge = edges.get(selectedIndex);
        // maxXIndex and minXIndex come from updateExtremes, and pointIndices maps them to the
        // polygon and vertex indices of the neighbour points.
        Point point1 = edge.pointIndices.get(edge.maxXIndex);
        Point point2 = edge.pointIndices.get(edge.minXIndex);
        float posDist = edge.distanceTo(points.get(point1.x).get(point1.y));
        float negDist = edge.distanceTo(points.get(point2.x).get(point2.y));
        if (delta >= 0.0f && delta < posDist - spacing) return delta;
        if (delta < 0.0f && -delta < negDist - spacing) return delta;
        if (delta >= 0.0f) return posDist - spacing;
        return delta < 0.0f ? -negDist + spacing : 0.0f;
    }

    // merges lines into one if needed
    public void mergeEdges() {
        // After each merge the method recurses and returns, so the scan restarts and indices
        // shifted by remove(j) are never reused; recursion depth grows with the number of merges.
        for (int i = 0; i < edges.size(); ++i) {
            for (int j = 0; j < edges.size(); ++j) {
                if (i == j) continue;
                // Pairs that are not parallel are skipped. Two vertical edges (infinite slopes,
                // whose difference would be NaN) count as parallel. One vertical and one finite
                // slope give an infinite difference and are skipped.
                if (!(Float.isInfinite(edges.get(j).slope) && Float.isInfinite(edges.get(i).slope))
                        && Math.abs(edges.get(i).slope - edges.get(j).slope) >= edges.get(i).tolerance)
                    continue;
                for (int n = 0; n < edges.get(i).vertices.size(); ++n) {
                    for (int m = 0; m < edges.get(j).vertices.size(); ++m) {
                        PointF p1 = edges.get(i).vertices.get(n);
                        PointF p2 = edges.get(j).vertices.get(m);
                        if (Math.abs(p1.x - p2.x) >= tolerance
                                || Math.abs(p1.y - p2.y) >= tolerance) continue;

                        AppLog.log("merge line");

                        Edge edge = edges.get(i);
                        Edge edge2 = edges.get(j);
                        // Appends edge j's parallel lists entry by entry, which needs offsets to
                        // hold one value per vertex; buildEdges fills offsets before it calls this
                        // method.
                        for (int k = 0; k < edge2.vertices.size(); ++k) {
                            edge.vertices.add(edge2.vertices.get(k));
                            edge.indexPairs.add(edge2.indexPairs.get(k));
                            edge.normals.add(edge2.normals.get(k));
                            edge.pointIndices.add(edge2.pointIndices.get(k));
                            edge.offsets.add(edge2.offsets.get(k));
                        }
                        edges.remove(j);
                        mergeEdges();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same clamp as clampDx, for vertical drags, using the neighbours with the nearest positive
     * and negative y normal components.
     */
    public float clampDy(float delta) {
        Edge edge = edges.get(selectedIndex);
        Point point1 = edge.pointIndices.get(edge.maxYIndex);
        Point point2 = edge.pointIndices.get(edge.minYIndex);
        float posDist = edge.distanceTo(points.get(point1.x).get(point1.y));
        float negDist = edge.distanceTo(points.get(point2.x).get(point2.y));
        if (delta >= 0.0f && delta < posDist - spacing) return delta;
        if (delta < 0.0f && -delta < negDist - spacing) return delta;
        if (delta >= 0.0f) return posDist - spacing;
        return delta < 0.0f ? -negDist + spacing : 0.0f;
    }

    /**
     * Rebuilds all edges from points, so derived data such as offsets and normals is recomputed
     * from scratch on each call.
     */
    public void buildEdges() {
        if (edges == null) {
            edges = new ArrayList<>();
        } else {
            edges.clear();
        }

        for (int i = 0; i < points.size(); ++i) {
            corners:
            for (int j = 0; j < points.get(i).size(); ++j) {
                int afterNext;
                // Neighbour indices wrap around the polygon: for size 4 and j = 3, prev = 2, next
                // = 0, and afterNext = 5 becomes 1; for j = 0, prev becomes 3.
                int prev = j - 1;
                afterNext = j + 2;
                if (prev < 0) {
                    prev = points.get(i).size() - 1;
                }
                if (afterNext == points.get(i).size()) {
                    afterNext = 0;
                }
                if (afterNext == points.get(i).size() + 1) {
                    afterNext = 1;
                }
                PointF prevPoint = points.get(i).get(prev);
                PointF afterNextPoint = points.get(i).get(afterNext);
                int next = j + 1;
                if (next > points.get(i).size() - 1) {
                    next = 0;
                }

                // The side runs from vertex j to next, and these are the PointF objects from
                // points themselves, not copies.
                PointF cornerNW = points.get(i).get(j);
                PointF cornerSW = points.get(i).get(next);

                // point3 and point4 index the vertices just before and after the side; they become
                // the neighbours used for normals and clamping.
                Point point1 = new Point(i, j);
                Point point2 = new Point(i, next);
                Point point3 = new Point(i, prev);
                Point point4 = new Point(i, afterNext);
                // Every side of the first polygon starts its own edge; sides of later polygons
                // first try to join an existing edge.
                if (i == 0) {
                    Edge edge = new Edge(cornerNW, cornerSW, point1, point2);
                    // The normal at each end points from the corner to the adjacent vertex outside
                    // the side: prev for the start, afterNext for the end.
                    edge.normals.add(new PointF(-cornerNW.x + prevPoint.x, -cornerNW.y + prevPoint.y));
                    edge.normals.add(new PointF(-cornerSW.x + afterNextPoint.x, -cornerSW.y + afterNextPoint.y));
                    edge.pointIndices.add(point3);
                    edge.pointIndices.add(point4);
                    edges.add(edge);
                    continue;
                }
                int k = 0;
                while (k < edges.size()) {
                    Edge edge = edges.get(k);
                    // isOnLine compares the unnormalised |Ax+By+C| with maxDistance, and (A,B) has
                    // the length of the edge's first segment, so the allowed gap shrinks as that
                    // segment grows.
                    if (!edge.isOnLine(cornerNW) || !edge.isOnLine(cornerSW)) {
                        ++k;
                        continue;
                    }
                    int seg = 0;
                    // Vertices are stored as start/end pairs, so seg steps by 2 and seg + 1 is
                    // that segment's end.
                    while (seg < edge.vertices.size()) {
                        PointF segStart = edge.vertices.get(seg);
                        PointF segEnd = edge.vertices.get(seg + 1);
                        // The side joins only if one of its corners passes intersectsSegment with
                        // threshold 0.1 against an existing segment of this edge.
                        if (!edge.intersectsSegment(segStart, segEnd, cornerNW, 0.1f) &&
                                !edge.intersectsSegment(segStart, segEnd, cornerSW, 0.1f)) {
                            seg += 2;
                            continue;
                        }
                        Edge edge2 = edges.get(k);
                        edge2.vertices.add(cornerNW);
                        edge2.vertices.add(cornerSW);
                        edge2.indexPairs.add(point1);
                        edge2.indexPairs.add(point2);
                        edges.get(k).normals.add(new PointF(-cornerNW.x + prevPoint.x, -cornerNW.y + prevPoint.y));
                        edges.get(k).normals.add(new PointF(-cornerSW.x + afterNextPoint.x, -cornerSW.y + afterNextPoint.y));
                        edges.get(k).pointIndices.add(point3);
                        edges.get(k).pointIndices.add(point4);
                        // Jumps to the next side, so a side joins at most one edge.
                        continue corners;
                    }
                    ++k;
                }
                Edge edge = new Edge(cornerNW, cornerSW, point1, point2);
                edge.normals.add(new PointF(-cornerNW.x + prevPoint.x, -cornerNW.y + prevPoint.y));
                edge.normals.add(new PointF(-cornerSW.x + afterNextPoint.x, -cornerSW.y + afterNextPoint.y));
                edge.pointIndices.add(point3);
                edge.pointIndices.add(point4);
                edges.add(edge);
            }
        }

        // For each edge vertex, stores the slope of the first other edge whose indexPairs list the
        // same polygon vertex, or 0 if none does; applyMove slides the vertex along this slope.
        for (int i = 0; i < edges.size(); ++i) {
            Edge edge = edges.get(i);
            for (int j = 0; j < edge.indexPairs.size(); ++j) {
                ArrayList<Float> neighbourSlopes = edge.offsets;
                Point point = edge.indexPairs.get(j);
                float _v = 0;
                search:
                for (int k = 0; k < edges.size(); ++k) {
                    if (k == i) continue;
                    Edge edge2 = edges.get(k);
                    for (int n = 0; n < edge2.indexPairs.size(); ++n) {
                        if (edge2.indexPairs.get(n).x != point.x || edge2.indexPairs.get(n).y != point.y) continue;
                        _v = edge2.slope;
                        break search;
                    }
                }
                neighbourSlopes.add(_v);
            }
        }
        // Runs after offsets are filled, so merged edges keep all parallel lists the same length.
        mergeEdges();

        // calculating min and max abscissas, ordinates, midpoints of edges
        float width = this.width;
        float height = this.height;
        for (int i = 0; i < edges.size(); ++i) {
            Edge edge = edges.get(i);
            for (int j = 0; j < edge.vertices.size(); ++j) {
                PointF point = edge.vertices.get(j);
                float x = point.x, y = point.y;

                // Uses exact float equality against the four corners of the width by height area.
                if (x == 0.0f && y == 0.0f ||
                        x == 0.0f && y == height ||
                        x == width && y == 0.0f ||
                        x == width && y == height) {
                    edge.boundary = true;
                }
            }
            edges.get(i).updateExtremes();
            // Odd-indexed edges take the midpoint of their last segment, and even-indexed edges
            // that of their first.
            edges.get(i).updateMidpoint(i % 2 == 1);
        }
    }

    /**
     * Steep edges (|slope| > 1) move along x, and the rest move along y. Each vertex slides along
     * its neighbouring edge's slope so that it stays on that edge's line. A move whose clamped
     * size is within tolerance changes nothing.
     */
    public void applyMove(float dx, float dy) {
        if (edges == null) return;
        if (edges.get(selectedIndex) == null || edges.get(selectedIndex).indexPairs == null) return;
        for (int i = 0; i < edges.get(selectedIndex).indexPairs.size(); ++i) {
            Point point = edges.get(selectedIndex).indexPairs.get(i);
            // A merged edge can list one polygon vertex more than once, and only its first
            // occurrence moves it, so it is not shifted twice.
            if (edges.get(selectedIndex).indexPairs.indexOf(point) < i) continue;
            boolean steep = edges.get(selectedIndex).slope > 1.0f || edges.get(selectedIndex).slope < -1.0f;
            float clampedDx = clampDx(dx);
            float clampedDy = clampDy(dy);
            if (steep && Math.abs(clampedDx) > tolerance) {
                float neighbourSlope = edges.get(selectedIndex).offsets.get(i);
                points.get(point.x).get(point.y).x += clampedDx;
                if (!Float.isInfinite(neighbourSlope)) {
                    // Example: neighbour slope 2 and clampedDx 10 raise y by 20.
                    points.get(point.x).get(point.y).y += neighbourSlope * clampedDx;
                }
                // offsetX and offsetY accumulate the edge's total shift, and only the first vertex
                // adds to them, so each call counts once.
                if (i == 0) {
                    edges.get(selectedIndex).addOffsetX(clampedDx);
                    if (!Float.isInfinite(neighbourSlope)) {
                        edges.get(selectedIndex).addOffsetY(clampedDx * neighbourSlope);
                    }
                }
            } else if (!steep && Math.abs(clampedDy) > tolerance) {
                float neighbourSlope = edges.get(selectedIndex).offsets.get(i);
                points.get(point.x).get(point.y).y += clampedDy;
                if (Math.abs(neighbourSlope) > tolerance) {
                    // Example: neighbour slope 2 and clampedDy 10 move x by 5; for a slope within
                    // tolerance of zero the division is skipped and x stays put.
                    points.get(point.x).get(point.y).x += clampedDy / neighbourSlope;
                }
                if (i == 0) {
                    edges.get(selectedIndex).addOffsetY(clampedDy);
                    if (Math.abs(neighbourSlope) > tolerance) {
                        edges.get(selectedIndex).addOffsetX(clampedDy / neighbourSlope);
                    }
                }
            }
        }
        // Recomputes every edge's normals from current positions, because any vertex or neighbour
        // may have moved. Extremes and midpoints follow so the next clamp uses them. The line
        // coefficients and slope are not touched here.
        for (int i = 0; i < edges.size(); ++i) {
            Edge edge = edges.get(i);
            edge.normals.clear();
            // pointIndices[j] holds the neighbour of vertices[j], so each normal is that neighbour
            // minus the vertex.
            for (int j = 0; j < edge.pointIndices.size(); j += 2) {
                PointF p1 = points.get(edge.pointIndices.get(j).x).get(edge.pointIndices.get(j).y);
                PointF p2 = points.get(edge.pointIndices.get(j + 1).x).get(edge.pointIndices.get(j + 1).y);
                PointF pt_p1 = edge.vertices.get(j);
                PointF pt_p2 = edge.vertices.get(j + 1);
                edge.normals.add(new PointF(-pt_p1.x + p1.x, -pt_p1.y + p1.y));
                edge.normals.add(new PointF(-pt_p2.x + p2.x, -pt_p2.y + p2.y));
            }
            edges.get(i).updateExtremes();
            edges.get(i).updateMidpoint(i % 2 == 1);
        }
    }

    /**
     * Copies each polygon vertex into its matching edge vertex, then rebuilds the line from the
     * first segment only. Besides buildEdges, this is the only place where lineA to lineC and
     * slope change, and they drive both distanceTo in the clamps and steepness in applyMove.
     */
    public void syncPoints() {
        for (int i = 0; i < edges.size(); ++i) {
            Edge edge = edges.get(i);
            for (int j = 0; j < edge.indexPairs.size(); ++j) {
                Point point = edge.indexPairs.get(j);
                PointF source = points.get(point.x).get(point.y);
                edge.vertices.get(j).set(source.x, source.y);
            }
            edge.setLine(edge.vertices.get(0), edge.vertices.get(1));
        }
    }
}
