package contour;

import android.graphics.Point;
import android.graphics.PointF;

import geometry.Geometry;

import java.util.ArrayList;

/**
 * A straight line made of one or more segments. vertices, indexPairs, normals and pointIndices
 * grow by two entries per segment and stay index-aligned.
 */
public class Edge {
    public boolean boundary;  // whether an edge touches a corner of the area
    public int maxXIndex, minXIndex, maxYIndex, minYIndex;
    public ArrayList<Point> pointIndices = new ArrayList<>();  // edge points neighbours indices
    public ArrayList<PointF> normals = new ArrayList<>();  // edge points normals coordinates
    public float offsetX = 0, offsetY = 0;  // horizontal and vertical movement offsets
    public float epsilon = 1E-6f;  // precision tolerance
    public float tolerance = 0.001f;
    public float maxDistance = 1.5f;  // max distance from a point to the line
    public PointF direction;
    public ArrayList<Point> indexPairs = new ArrayList<>();  // edge point indices
    public ArrayList<PointF> vertices = new ArrayList<>();  // edge point coordinates
    public ArrayList<Float> offsets = new ArrayList<>();  // slopes of neighbouring edges at each vertex
    public PointF minPoint = new PointF(), midpoint = new PointF(), maxPoint = new PointF();  // coordinates of extreme and middle points
    public float lineA, lineB, lineC, slope;

    public Edge(PointF p1, PointF p2, Point idx1, Point idx2) {
        direction = new PointF();
        setLine(p1, p2);
        vertices.add(p1);
        vertices.add(p2);
        indexPairs.add(idx1);
        indexPairs.add(idx2);
        direction.set(p2.x - p1.x, p2.y - p1.y);
    }

    public float distanceTo(PointF p) {
        float x0 = p.x, y0 = p.y;
        // Distance from p to the line, |Ax+By+C|/sqrt(A²+B²). Example: the line from (0,0) to
        // (2,0) gives A=0, B=2, C=0, so (1,3) lies 6/2 = 3 away. If both defining points coincide,
        // the result is NaN.
        return (float) (Math.abs(lineA * x0 + lineB * y0 + lineC) / Math.sqrt(lineA * lineA + lineB * lineB));
    }

    // finds the nearest positive and negative normal components and their indices
    public void updateExtremes() {
        // A direction with no match keeps its ±1e6 bound and the index from the previous call, 0
        // at first. Zero components count in neither direction.
        float maxNegX = -1e6f, maxPosX = 1e6f, maxNegY = -1e6f, maxPosY = 1e6f;
        for (int i = 0; i < normals.size(); ++i) {
            PointF pt = normals.get(i);
            float x = pt.x, y = pt.y;
            if (x > 0 && x < maxPosX) {
                maxPosX = x;
                maxXIndex = i;
            }
            if (x < 0 && x > maxNegX) {
                maxNegX = x;
                minXIndex = i;
            }
            if (y > 0 && y < maxPosY) {
                maxPosY = y;
                maxYIndex = i;
            }
            if (y < 0 && y > maxNegY) {
                maxNegY = y;
                minYIndex = i;
            }
        }
        maxPoint.set(maxPosX, maxPosY);
        minPoint.set(maxNegX, maxNegY);
    }

    public void addOffsetY(float offset) {
        offsetY += offset;
    }

    public void addOffsetX(float offset) {
        offsetX += offset;
    }

    public void setLine(PointF p1, PointF p2) {
        float x1 = p1.x, y1 = p1.y, x2 = p2.x, y2 = p2.y;
        // Coefficients of Ax+By+C=0 through p1 and p2. A vertical line gives an infinite slope,
        // and equal points give a NaN slope.
        lineA = y1 - y2;
        lineB = x2 - x1;
        lineC = x1 * (y2 - y1) + (x1 - x2) * y1;
        slope = (y2 - y1) / (x2 - x1);
        if (!(Math.abs(lineA) > epsilon)) {
            Math.abs(lineB);
        }
    }

    // sets the midpoint of the first segment, or of the last one when flag is set
    public void updateMidpoint(boolean flag) {
        int idx1 = 0, idx2 = 1;
        if (flag) {
            idx1 = vertices.size() - 2;
            idx2 = vertices.size() - 1;
        }
        PointF p1 = vertices.get(idx1);
        PointF p2 = vertices.get(idx2);

        float mp_x = (p1.x + p2.x) / 2.0f,
                mp_y = (p1.y + p2.y) / 2.0f;

        midpoint.set(mp_x, mp_y);
    }

    // check whether a point belongs to lines of current edge
    public boolean isOnLine(PointF p) {
        // The residual is not divided by sqrt(A²+B²), which is the length of the defining segment.
        // With a segment 10 long, the real distance threshold is 1.5/10 = 0.15.
        return Math.abs(lineA * p.x + lineB * p.y + lineC) <= maxDistance;
    }

    // checks whether p1 lies within th of the line through p2 and p3 and p3 projects onto segment p1-p2
    public boolean intersectsSegment(PointF p1, PointF p2, PointF p3, float th) {
        // Normalised by |p3-p2|, so th is in real distance units. When p2 equals p3, dist is NaN
        // and the th test below does not reject.
        double dist = Math.abs(p3.x * p2.y + ((p3.y - p2.y) * p1.x - (p3.x - p2.x) * p1.y) - p3.y * p2.x) /
                Math.sqrt(Math.pow(p3.x - p2.x, 2) + Math.pow(p3.y - p2.y, 2));
        if ((float) dist > th) return false;
        float proj_1 = Geometry.projection(p2.y, p1.y, p3.y - p1.y, (p3.x - p1.x) * (p2.x - p1.x));
        if (proj_1 < 0) return false;
        float proj_2 = Geometry.projection(p2.y, p1.y, p2.y - p1.y, (p2.x - p1.x) * (p2.x - p1.x));
        return !(proj_1 > proj_2);
    }

    // check whether a point is near an edge
    public boolean isNear(float x, float y, float spacing) {
        // The result is compared with spacing squared, so it is treated as a squared distance.
        return Geometry.projection(y, midpoint.y, y - midpoint.y, (x - midpoint.x) * (x - midpoint.x)) < spacing * spacing;
    }
}
