/*
 * Static hooks that initAdsWithKeys calls in order (configureAds, preloadAds, warmUpAds). All
 * three bodies are empty.
 */
package app.ads;

import android.content.Context;

public abstract class AdPreloader {
    public static void configureAds(Context context, String hostIds) {
    }
    public static void preloadAds(Context context) {
    }
    public static void warmUpAds(Context context) {
    }
}
