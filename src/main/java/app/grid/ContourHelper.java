package app.grid;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import shape.Contour;

abstract class ContourHelper {
    // Hands on the finished contour and gives the list for the next one.
    static ArrayList<PointF[]> append(List<Contour> contours, Contour contour) {
        contours.add(contour);
        return new ArrayList<>();
    }
}
