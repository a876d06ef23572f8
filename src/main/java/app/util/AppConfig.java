/*
 * Static tables of drawable ids for texture and overlay thumbnails, plus a per-texture level
 * table, two mode numbers, a free-memory estimate and a global enable flag read through isEnabled.
 */
package app.util;

import android.content.Context;
import android.os.Debug;

import com.garreza.fenlavio.R;

public abstract class AppConfig {

    /**
     * levels has one entry per texture in thumbIconIds (28), which is how it is indexed.
     */
    public static int[] thumbIconIds = {R.drawable.img_effect_none, R.drawable.img_texture_1, R.drawable.img_texture_2, R.drawable.img_texture_3, R.drawable.img_texture_4, R.drawable.img_texture_5,
            R.drawable.img_texture_6, R.drawable.img_texture_7, R.drawable.img_texture_8, R.drawable.img_texture_9, R.drawable.img_texture_10, R.drawable.img_texture_11, R.drawable.img_texture_12, R.drawable.img_texture_13,
            R.drawable.img_texture_14, R.drawable.img_texture_15, R.drawable.img_texture_16, R.drawable.img_texture_17, R.drawable.img_texture_18, R.drawable.img_texture_19, R.drawable.img_texture_20, R.drawable.img_texture_21,
            R.drawable.img_texture_22, R.drawable.img_texture_23, R.drawable.img_texture_24, R.drawable.img_texture_25, R.drawable.img_texture_26, R.drawable.img_texture_27};

    /**
     * Overlay thumbnails: an "effect none" entry followed by 23 overlays, 24 entries in all, which
     * is not the length of thumbIconIds.
     */
    public static int[] iconIds = {R.drawable.img_effect_none, R.drawable.img_overlay_1, R.drawable.img_overlay_2, R.drawable.img_overlay_3, R.drawable.img_overlay_4, R.drawable.img_overlay_5,
            R.drawable.img_overlay_6, R.drawable.img_overlay_7, R.drawable.img_overlay_8, R.drawable.img_overlay_9, R.drawable.img_overlay_10, R.drawable.img_overlay_11, R.drawable.img_overlay_12, R.drawable.img_overlay_13,
            R.drawable.img_overlay_14, R.drawable.img_overlay_15, R.drawable.img_overlay_16, R.drawable.img_overlay_17, R.drawable.img_overlay_18, R.drawable.img_overlay_19, R.drawable.img_overlay_20, R.drawable.img_overlay_21,
            R.drawable.img_overlay_22, R.drawable.img_overlay_23};

    /**
     * Both are plain mutable statics, not final constants.
     */
    public static int MODE_FIRST = 1, MODE_SECOND = 2;

    public static int[] levels = new int[]{-1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3,
            3, 3, 3, 3, 1, 1,
            // the code gives the last four textures no mode of their own: they take the default, SCREEN
            3, 3, 3, 3};

    /**
     * Estimates free memory in bytes as maxMemory minus the Java heap in use (total minus free)
     * minus the native heap allocated. For example, max 256 MB, total 100, free 40 and native 30
     * give 256 − 60 − 30 = 166 MB. Native allocations are not bounded by maxMemory, so the result
     * can be negative.
     */
    public static double getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        double allocatedMemSize = runtime.totalMemory() - runtime.freeMemory()
                + Debug.getNativeHeapAllocatedSize();
        return runtime.maxMemory() - allocatedMemSize;
    }

    public static boolean disabled = false;

    public static void initialize(Context context) {

    }

    /**
     * Ignores context and returns the inverse of the static disabled flag, which initialize leaves
     * unchanged.
     */
    public static boolean isEnabled(Context context) {
        return !disabled;
    }

}
