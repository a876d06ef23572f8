/*
 * Holds an array of selectable CollageCell curves with a selection index, -1 initially, that
 * ignores out-of-range values, plus dirty and enabled flags.
 */
package contour;

public class CurveSet {
    public boolean dirty = false;
    public int selectedIndex = -1;
    public boolean enabled = true;

    public CollageCell[] curves;  // curves that can be selected

    public CurveSet(CollageCell[] curves) {
        this.curves = curves;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int idx) {
        if (idx<0 || idx >= curves.length) return;
        selectedIndex = idx;
    }
}
