// Stand-in for the Google Mobile Ads SDK (AdMob, not served): nothing is ever shown; every load
// answers "no fill" at once on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    /** A smart banner's height: 32, 50 or 90 dp by the screen's height. */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        return (int) ((heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90) * metrics.density);
    }

    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
