package app.util;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/**
 * Dash-path effect helper.
 */
public abstract class DashPaintUtils {

    // Defaults to red.
    public static int RED_COLOR = Color.RED;

    /**
     * Returns a dash path effect with a 20 px dash followed by a 5 px gap
     * and a phase of 1.
     */
    public static DashPathEffect createDashEffect() {
        // Intervals alternate on and off: 20 drawn, 5 skipped. The phase of 1 starts the pattern 1
        // px into the first dash.
        return new DashPathEffect(new float[]{20, 5}, 1f);
    }
}
