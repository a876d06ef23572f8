package app.util;

import android.app.Activity;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.PatternItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The rows of the collage background panel and the patterns behind them.
 */
public abstract class PatternData {

    /** Bundled pattern drawables, one array per group; a group's first pattern is its icon. */
    static int[][] patternGroups = {
            {R.drawable.pattern_stripes, R.drawable.pattern_dots, R.drawable.pattern_checks}
    };

    /**
     * Rows in the order PatternPicker builds its adapters: the clear row, the colour row, then one
     * row per bundled group (nothing in the app downloads pattern packs, so none has a row).
     */
    static ArrayList<PatternItem> loadPatterns(Activity activity) {
        ArrayList<PatternItem> rows = new ArrayList<>();
        PatternItem none = new PatternItem(R.drawable.pattern_none);
        none.setNoneFrame(true);
        rows.add(none);
        rows.add(new PatternItem(R.drawable.pattern_colors, "Color", true));
        for (int[] group : patternGroups) {
            rows.add(new PatternItem(group[0], "Pattern", true));
        }
        return rows;
    }

    /** The images of a downloaded pack, or null when its folder can't be read. */
    static ArrayList<PatternItem> loadOnlinePatterns(String path, String title) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<PatternItem> list = new ArrayList<>();
        for (File file : files) {
            list.add(new PatternItem(file.getPath(), title, false));
        }
        return list;
    }
}
