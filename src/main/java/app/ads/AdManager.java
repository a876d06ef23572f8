/*
 * Loads, caches and shows Google Mobile Ads interstitials, and places banner and native ads. Two
 * static slots hold one free and one paid interstitial. The load methods fill a slot only when it
 * is empty. After each dismissal or failed show, showInterstitial clears that slot and starts a
 * reload, so a new ad is waiting for the next call. Shows are throttled by comparing the time
 * since lastShownTimeMs with the gap set through setShowInterval, and every outcome goes to a
 * callback argument that may be null.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Locale;

import app.prefs.RemoteConfig;
import app.util.AdIds;
import app.util.AppLog;
import app.util.BitmapUtils2;

/**
 * Holds only static members, and being abstract it cannot be instantiated directly.
 */
public abstract class AdManager {
    /**
     * Cached free interstitial, filled by loadInterstitialAd and set back to null when it is
     * dismissed, fails to show or fails to load; a non-null value means an ad is ready.
     */
    public static InterstitialAd interstitialAdFree;
    /**
     * Cached paid interstitial, kept like the free slot but reloaded with the rectangle id from
     * AdManager3.
     */
    public static InterstitialAd interstitialAdPaid;
    // Minimum time in ms between two interstitial shows
    public static long lastShownTime;
    /**
     * Wall-clock time in ms of the last interstitial show, 0 until the first show, so the first
     * call passes the gap check whenever the current time exceeds the gap.
     */
    public static long lastShownTimeMs;


    /**
     * Hands the app id from AdIds to RemoteConfig on the calling thread, then runs MobileAds
     * initialization on a new thread that only logs when it finishes; nothing here makes load
     * calls wait for it.
     */
    public static void initAds(final Context context) {
        RemoteConfig.updateAppId(context, AdIds.getAppId(context));
        new Thread(() -> MobileAds.initialize(context, initializationStatus -> {
            AppLog.log("MobileAds.initialize done " + (initializationStatus != null));
        })).start();
    }

    public static void loadInterstitialAd(final Context context, String adUnitId, final BannerCallback listener) {
        // An empty or missing id reports onAdFailed at once, without a request.
        if (BitmapUtils2.isNullOrEmpty(adUnitId)) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        AppLog.log("Admob init interstitial id: " + adUnitId);
        // A null context or an already filled slot skips the request and reports onAdLoaded, so a
        // cached ad is never replaced; this is why the show path nulls the slot before reloading.
        if (context == null || interstitialAdFree != null) {
            if (listener != null) {
                listener.onAdLoaded();
                return;
            }
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AppLog.log("Admob init interstitial success");
                AdManager.interstitialAdFree = interstitialAd;
                BannerCallback bannerCallback = listener;
                if (bannerCallback != null) {
                    bannerCallback.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError LoadAdError) {
                // The error is formatted with Locale.US, so the digits of the code in the log do
                // not depend on the device locale.
                String format = String.format(Locale.US, "domain: %s, code: %d, message: %s", LoadAdError.getDomain(), Integer.valueOf(LoadAdError.getCode()), LoadAdError.getMessage());
                AppLog.log("Admob init interstitial failed: " + format);
                AdManager.interstitialAdFree = null;
                BannerCallback bannerCallback = listener;
                if (bannerCallback != null) {
                    bannerCallback.onAdFailed();
                }
            }
        };
        InterstitialAd.load(context, adUnitId, adRequest, loadCallback);
    }

    /**
     * Same flow as loadInterstitialAd but for the paid slot; its failure log leaves out the error
     * domain.
     */
    public static void loadPaidInterstitialAd(final Context context, String adUnitId, final BannerCallback listener) {
        if (BitmapUtils2.isNullOrEmpty(adUnitId)) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        if (context == null || interstitialAdPaid != null) {
            if (listener != null) {
                listener.onAdLoaded();
                return;
            }
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AdManager.interstitialAdPaid = interstitialAd;
                BannerCallback bannerCallback = listener;
                if (bannerCallback != null) {
                    bannerCallback.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError LoadAdError) {
                AppLog.log("Admob init interstitial failed: " + LoadAdError.getCode() + " " + LoadAdError.getMessage());
                AdManager.interstitialAdPaid = null;
                BannerCallback bannerCallback = listener;
                if (bannerCallback != null) {
                    bannerCallback.onAdFailed();
                }
            }
        };
        InterstitialAd.load(context, adUnitId, adRequest, loadCallback);
    }

    /**
     * Stores the minimum gap in ms that showInterstitial needs between shows. For example 30000
     * allows at most one show every 30 s, and 0 lets a call show once at least 1 ms has passed
     * since the last show.
     */
    public static void setShowInterval(long interval) {
        lastShownTime = interval;
    }

    /**
     * A non-empty native id goes to NativeAdLoader, which calls back with a NativeAd; an empty one
     * takes the banner fallback below, which calls back with an AdView.
     */
    public static void loadNativeAd(final Activity activity, String adUnitId, NativeAdCallback listener) {
        if (BitmapUtils2.isNullOrEmpty(adUnitId)) {
            // With no native id, it falls back to a medium-rectangle AdView built from the banner
            // id, handed over before it loads.
            String adUnitId2 = AdManager3.getInstance().getBannerId(activity);
            if (BitmapUtils2.isNullOrEmpty(adUnitId2)) {
                if (listener != null) {
                    listener.onAdFailed();
                }
            } else {
                AppLog.log("Admob native rectangle id: " + adUnitId2);
                AdView adView = new AdView(activity);
                adView.setAdUnitId(adUnitId2);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                if (listener != null) {
                    listener.onAdLoaded(adView);
                }
                adView.loadAd(new AdRequest.Builder().build());
            }
        } else {
            AppLog.log("Admob native id: " + adUnitId);
            NativeAdLoader.loadNativeView(activity, adUnitId, listener);
        }
    }

    /**
     * For premium users the container is hidden and onAdLoaded is sent. With no id or no network
     * the container is hidden and onAdFailed is sent. Otherwise a new AdView replaces the
     * container's contents and starts loading.
     */
    public static void loadBanner(final Activity activity, final ViewGroup container, int bannerType, String adUnitId, final BannerListener listener, boolean isPremium) {
        if (isPremium) {
            container.setVisibility(View.GONE);
            if (listener != null) {
                listener.onAdLoaded();
            }
    
        } else if (BitmapUtils2.isNullOrEmpty(adUnitId) || !BitmapUtils2.isNetworkAvailable(activity)) {
            container.setVisibility(View.GONE);
            if (listener != null) {
                listener.onAdFailed();
            }
        } else {
            AppLog.log("Admob banner id: " + adUnitId);
            AdView adView = new AdView(activity);
            adView.setAdUnitId(adUnitId);
            // bannerType picks the size: 1 BANNER, 2 MEDIUM_RECTANGLE, 3 SMART_BANNER, 4 inline
            // adaptive at the screen width. Any other value leaves the size unset.
            if (bannerType == 2) {
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            }
            if (bannerType == 3) {
                adView.setAdSize(AdSize.SMART_BANNER);
            }
            if (bannerType == 4) {
                // The adaptive size needs the width in dp, which is pixels divided by density and
                // truncated; for example 1080 px at density 2.75 gives 392.7, cast to 392.
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                // From API 30 the width comes from the current window bounds, which follow the
                // window rather than the whole display; older versions keep
                // displayMetrics.widthPixels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    android.graphics.Rect bounds = activity.getWindowManager()
                            .getCurrentWindowMetrics()
                            .getBounds();
                    screenWidth = bounds.width();
                }

                AdSize adSize =
                        AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(
                                activity, (int) (screenWidth / displayMetrics.density));
                adView.setAdSize(adSize);
            }
            if (bannerType == 1) {
                adView.setAdSize(AdSize.BANNER);
            }
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    BannerListener bannerListener = listener;
                    if (bannerListener != null) {
                        bannerListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError LoadAdError) {
                    String format = String.format(Locale.US, "domain: %s, code: %d, message: %s", LoadAdError.getDomain(), Integer.valueOf(LoadAdError.getCode()), LoadAdError.getMessage());
                    AppLog.log("Admob banner failed - " + format);
                    // A failed load hides the container so no empty space is left, while a
                    // successful load leaves its visibility as the caller set it.
                    container.setVisibility(View.GONE);
                    BannerListener bannerListener = listener;
                    if (bannerListener != null) {
                        bannerListener.onAdFailed();
                    }
                }
            });
            // Removing the old views first keeps a single AdView in the container when loadBanner
            // runs again on the same container.
            container.removeAllViews();
            container.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Reads the free slot at call time, so an ad that finishes loading later is not used by this
     * call.
     */
    public static void showInterstitialAd(Activity activity, final InterstitialCallback callback, boolean isPremium) {
        showInterstitial(activity, callback, isPremium, interstitialAdFree, false);
    }

    public static void showPaidInterstitialAd(Activity activity, final InterstitialCallback callback, boolean isPremium) {
        showInterstitial(activity, callback, isPremium, interstitialAdPaid, true);
    }

    /**
     * Checks run in order. Premium ends with onAdClosed and no network with onAdFailed. A cached
     * ad is shown or skipped by the gap check, and an empty slot starts a load and reports
     * onAdFailed. The paid flag picks which slot, and which id from AdManager3, is refilled.
     */
    public static void showInterstitial(final Activity activity, final InterstitialCallback callback, boolean isPremium, final InterstitialAd interstitialAd, final boolean paid) {
        if (isPremium) {
            if (callback != null) {
                callback.onAdClosed();
            }
        } else if (!BitmapUtils2.isNetworkAvailable(activity)) {
            if (callback != null) {
                callback.onAdFailed();
            }
        } else if (interstitialAd != null) {
            // The callback is set before the gap check, so it is already attached when this call
            // skips the show and the ad stays cached for a later call.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    // The slot is nulled before the reload because the load methods skip loading
                    // while their slot is filled; the reload passes no listener, and onAdClosed
                    // comes after it is requested.
                    if (paid) {
                        AdManager.interstitialAdPaid = null;
                        AdManager.loadPaidInterstitialAd(activity, AdManager3.getInstance().getRectangleId(activity), null);
                    } else {
                        AdManager.interstitialAdFree = null;
                        AdManager.loadInterstitialAd(activity, AdManager3.getInstance().getInterstitialId(activity), null);
                    }
                    InterstitialCallback interstitialCallback = callback;
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdClosed();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError AdError) {
                    // A failed show is handled like a dismissal: the slot is refilled and the
                    // caller still gets onAdClosed, not onAdFailed.
                    if (paid) {
                        AdManager.interstitialAdPaid = null;
                        AdManager.loadPaidInterstitialAd(activity, AdManager3.getInstance().getRectangleId(activity), null);
                    } else {
                        AdManager.interstitialAdFree = null;
                        AdManager.loadInterstitialAd(activity, AdManager3.getInstance().getInterstitialId(activity), null);
                    }
                    InterstitialCallback interstitialCallback = callback;
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdClosed();
                    }
                }
            });
            // Shows only when more than lastShownTime ms have passed. With a gap of 30000 and a
            // show at 100000, a call at 120000 gives 20000, which is not greater, so there is no
            // show and onAdClosed is sent at once.
            if (System.currentTimeMillis() - lastShownTimeMs > lastShownTime) {
                AppLog.log("Inter Admob show");
                interstitialAd.show(activity);
                // The time is stored right after show is called; the callback above clears and
                // reloads the slot once the ad closes.
                lastShownTimeMs = System.currentTimeMillis();
                return;
            }
            if (callback != null) {
                callback.onAdClosed();
            }
        } else {
            // No ad is ready, so a load starts for the next call while this call reports failure
            // at once.
            if (paid) {
                loadPaidInterstitialAd(activity, AdManager3.getInstance().getRectangleId(activity), null);
            } else {
                loadInterstitialAd(activity, AdManager3.getInstance().getInterstitialId(activity), null);
            }
            if (callback != null) {
                callback.onAdFailed();
            }
        }
    }
}
