package app.util;

import android.content.Context;
import android.os.Debug;

public abstract class AppConfig {

    /**
     * levels has one entry per texture in thumbIconIds (28), which is how it is indexed.
     */
    public static int[] thumbIconIds = {2131231772, 2131231608, 2131231607, 2131231610, 2131231620, 2131231621,
            2131231611, 2131231622, 2131231613, 2131231628, 2131231614, 2131231615, 2131231616, 2131231632,
            2131231617, 2131231619, 2131231630, 2131231623, 2131231624, 2131231612, 2131231625, 2131231626,
            2131231606, 2131231618, 2131231629, 2131231609, 2131231627, 2131231631};

    public static int[] iconIds = {2131231772, 2131231758, 2131231754, 2131231759, 2131231738, 2131231741,
            2131231757, 2131231744, 2131231745, 2131231746, 2131231747, 2131231760, 2131231748, 2131231749,
            2131231750, 2131231751, 2131231752, 2131231753, 2131231739, 2131231740, 2131231742, 2131231743,
            2131231755, 2131231756};

    public static int MODE_FIRST = 1, MODE_SECOND = 2;

    public static int[] levels = new int[]{-1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3,
            3, 3, 3, 3, 1, 1,
            // the code gives the last four textures no mode of their own: they take the default, SCREEN
            3, 3, 3, 3};

    /**
     * Result is in bytes: max heap minus the used Java heap and native allocations. It goes
     * negative when native use exceeds the remaining headroom.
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
     * The context is not used. The result depends only on disabled.
     */
    public static boolean isEnabled(Context context) {
        return !disabled;
    }

}
