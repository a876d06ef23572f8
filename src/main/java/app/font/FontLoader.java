package app.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from assets, loaded once per path.
 */
public class FontLoader {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Null when the asset is missing or is not a font.
     */
    public static Typeface loadTypeface(Context context, String assetPath) {
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return typeface;
        }
    }
}
