package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.ads.AdManager2;
import app.premium.PremiumPrefs;

public abstract class AdHelper {
    // ---- Banner ad ---------------------------------------------------------

    /**
     * Loads (or hides) a banner ad inside the given container.
     * If ads should not be shown, the container is emptied and hidden.
     */
    public static void showBanner(Activity activity, FrameLayout container, int adSourceVariant) {
        // A null container returns at once, so nothing is shown or hidden.
        if (container == null) return;
        if (shouldShowAds(activity)) {
            container.setVisibility(View.VISIBLE);
            AdManager2.showBannerAd(activity, container, adSourceVariant);
        } else {
            // Views are removed before hiding so a banner added on an earlier call does not stay
            // attached once ads are turned off.
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    private static void runSafely(Runnable r) {
        if (r != null) r.run();
    }

    /**
     * Shows an interstitial ad then runs the given action.
     * If ads should not be shown, the action runs immediately.
     */
    public static void showInterstitialThen(Activity activity, Runnable onComplete) {
        if (shouldShowAds(activity)) {
            // The wrapper lets a null onComplete be skipped after the ad, as the other branch
            // does.
            AdManager2.showInterstitialAd(activity, () -> runSafely(onComplete));
        } else {
            if (onComplete != null) onComplete.run();
        }
    }

      /**
     * Returns true when ads should be displayed to this user.
     */
    public static boolean shouldShowAds(Context context) {
        // Ads show only when both checks are false.
        return !PremiumPrefs.isPremium(context) && !AppPrefs.isDeviceAllowed(context);
    }
}
