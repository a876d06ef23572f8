package app.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import app.premium.PremiumPrefs;

/**
 * The ad calls the screens reach (through AdHelper) and the remote settings, joined onto the
 * AdMob helpers in AdManager and the ids in AdManager3.
 */
public abstract class AdManager2 {

    public static void showBannerAd(Activity activity, FrameLayout container, int bannerType) {
        AdManager.loadBanner(activity, container, bannerType, AdManager3.getInstance().getBannerId(activity), null, PremiumPrefs.isPremium(activity));
    }

    /**
     * done runs once, whether the ad closes, fails or is skipped.
     */
    public static void showInterstitialAd(Activity activity, Runnable done) {
        AdManager.showInterstitialAd(activity, new InterstitialCallback() {
            @Override
            public void onAdClosed() {
                done.run();
            }

            @Override
            public void onAdFailed() {
                done.run();
            }
        }, PremiumPrefs.isPremium(activity));
    }

    public static void preloadInterstitial(Context context) {
        AdManager.loadInterstitialAd(context, AdManager3.getInstance().getInterstitialId(context), null);
    }

    public static void clearCache(Context context) {
        AdManager.interstitialAdFree = null;
        AdManager.interstitialAdPaid = null;
    }

    /**
     * The least time between two interstitials, for every network helper.
     */
    public static void saveUpdateTime(long interval) {
        AdManager.setShowInterval(interval);
        MaxAdHelper.setMinIntervalMs(interval);
        IronSourceHelper.setIntervalMs(interval);
        NoOpAdHelper.setAdInterval(interval);
    }
}
