/*
 * Wraps the IronSource SDK in static state. initIronSource starts the interstitial, rewarded and
 * banner units and begins an interstitial load, and showInterstitial shows that ad subject to a
 * minimum interval. The banner entry points destroy the current layout before creating the next,
 * and store the old container and size type in savedBanners under the hash code of the activity
 * that owned it. restoreBanner uses that record to rebuild the banner when the activity asks
 * again. savedBanners is created only by initIronSource, so banners destroyed before init are not
 * remembered.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.bramerel.frame.model.IronModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.util.AppLog;
import app.util.BitmapUtils2;

public abstract class IronSourceHelper {

    /**
     * The one banner layout in use. destroyBannerAndSave sets it back to null.
     */
    public static IronSourceBannerLayout bannerLayout;
    public static boolean initialized;
    /**
     * lastShownMs starts at 0, so the first show passes any realistic interval. With intervalMs at
     * 30000, a show at time t and a call at t+10000 give timeDiff 10000, which is not greater than
     * 30000, so the ad is skipped and onAdClosed fires.
     */
    public static long lastShownMs = 0;
    public static long intervalMs = 0;
    /**
     * Container and size type of the latest banner. destroyBannerAndSave records these two values
     * for later restoring.
     */
    public static ViewGroup bannerContainer;
    public static int bannerAdsType;
    // Banner containers saved per activity hash code
    public static HashMap savedBanners;
    /**
     * Hash code of the activity owning the current banner. It starts at 0, and
     * destroyBannerAndSave saves nothing for key 0, so the first banner replaces nothing that
     * could be restored.
     */
    public static int savedBannerKey;

    public static void initIronSource(Activity activity, String appKey) {
        // An empty key returns before any state changes, leaving savedBanners null and initialized
        // false.
        if (BitmapUtils2.isNullOrEmpty(appKey)) return;
        AppLog.log("IronSource init id: " + appKey);
        // Each call creates a new map, which drops any banners saved by an earlier init.
        savedBanners = new HashMap();
        IronSource.init(activity, appKey, new IronSource.AD_UNIT[]{IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER});
        // Starts an interstitial load right away so that an early showInterstitial call may find
        // one ready.
        loadInterstitialAd();
        initialized = true;
    }

    public static void loadInterstitialAd() {
        IronSource.loadInterstitial();
    }

    public static void setIntervalMs(long ms) {
        intervalMs = ms;
    }

    public static void showBanner(Activity activity, ViewGroup parentView, int adsType, BannerListener listener) {
        // When offline, the container is hidden and the listener fails without touching the
        // current banner.
        if (!BitmapUtils2.isNetworkAvailable(activity)) {
            if (parentView != null) {
                parentView.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        // Saves the outgoing banner under the previous owner's key, not the new activity's, so the
        // previous activity can restore it later.
        destroyBannerAndSave(savedBannerKey);
        loadBannerInto(activity, parentView, adsType, listener);
        // Ownership is recorded after the new layout exists, so the next replacement saves this
        // banner under this activity.
        savedBannerKey = activity.hashCode();
        bannerContainer = parentView;
        bannerAdsType = adsType;
    }

    public static void loadBannerInto(Activity activity, ViewGroup parentView, int adsType, BannerListener listener) {
        ISBannerSize size;
        // Size mapping: 2 gives RECTANGLE, 3 or 4 give SMART, and any other value, such as 0 or 1,
        // gives BANNER.
        if (adsType == 2) {
            size = ISBannerSize.RECTANGLE;
        } else if (adsType == 3 || adsType == 4) {
            size = ISBannerSize.SMART;
        } else {
            size = ISBannerSize.BANNER;
        }
        bannerLayout = IronSource.createBanner(activity, size);
        bannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {
            @Override
            public void onAdLoaded(AdInfo info) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                // A failed load hides the container, so the space collapses instead of staying
                // empty.
                if (parentView != null) {
                    parentView.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onAdLeftApplication(AdInfo adInfo) {

            }

            @Override
            public void onAdScreenPresented(AdInfo adInfo) {

            }

            @Override
            public void onAdScreenDismissed(AdInfo adInfo) {

            }
        });
        // With a null container the layout is created and becomes bannerLayout, but it is neither
        // attached nor loaded.
        if (parentView != null) {
            parentView.addView(bannerLayout);
            IronSource.loadBanner(bannerLayout);
        }
    }

    /**
     * Offline calls fail at once and leave the registered SDK listener unchanged.
     */
    public static void showInterstitial(Context context, InterstitialCallback listener) {
        if (!BitmapUtils2.isNetworkAvailable(context)) {
            if (listener != null) listener.onAdFailed();
            return;
        }
        // The SDK holds one interstitial listener, so each call replaces it and only the latest
        // caller's callback hears close or failure.
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo info) {

            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {

            }

            @Override
            public void onAdOpened(AdInfo info) {

            }

            @Override
            public void onAdShowSucceeded(AdInfo info) {

            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo info) {
                if (listener != null) {
                    listener.onAdFailed();
                }
                // Reloads after a failed show, as onAdClosed does after a close, so that a later
                // call can find an ad ready.
                IronSource.loadInterstitial();
            }

            @Override
            public void onAdClicked(AdInfo info) {

            }

            @Override
            public void onAdClosed(AdInfo info) {
                if (listener != null) {
                    listener.onAdClosed();
                }
                IronSource.loadInterstitial();
            }
        });
        // Gate on elapsed time since the last successful show. lastShownMs is updated only when an
        // ad is actually shown.
        long timeDiff = System.currentTimeMillis() - lastShownMs;
        if (timeDiff > intervalMs) {
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
                lastShownMs = System.currentTimeMillis();
            } else {
                // When no ad is ready, a load starts and this call reports failure instead of
                // waiting.
                IronSource.loadInterstitial();
                if (listener != null) listener.onAdFailed();
            }
        } else {
            if (listener != null) listener.onAdClosed();
        }
    }

    /**
     * Returns true only when a layout existed and was destroyed. The container is saved only for a
     * non-zero key, an existing map and a non-null container, and saving under an existing key
     * overwrites that entry.
     */
    public static boolean destroyBannerAndSave(int key) {
        if (bannerLayout != null) {
            IronSource.destroyBanner(bannerLayout);
            bannerLayout = null;
            if (key != 0 && savedBanners != null && bannerContainer != null) {
                savedBanners.put(key, new IronModel(bannerContainer, bannerAdsType));
            }
            return true;
        }
        return false;
    }

    /**
     * Always uses the RECTANGLE size and does not attach the layout to parentView. The callback
     * receives the layout and places it itself.
     */
    public static void loadNativeBanner(Activity activity, ViewGroup parentView, NativeAdCallback callback) {
        if (!BitmapUtils2.isNetworkAvailable(activity)) {
            if (callback != null) callback.onAdFailed();
            return;
        }
        destroyBannerAndSave(savedBannerKey);

        bannerLayout = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
        bannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {
            @Override
            public void onAdLoaded(AdInfo info) {

            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                if (callback != null) {
                    callback.onAdFailed();
                }
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onAdLeftApplication(AdInfo adInfo) {

            }

            @Override
            public void onAdScreenPresented(AdInfo adInfo) {

            }

            @Override
            public void onAdScreenDismissed(AdInfo adInfo) {

            }
        });
        AppLog.log("IronSource NATIVE loadBanner");
        IronSource.loadBanner(bannerLayout);
        // onAdLoaded fires right after the load is requested, before the SDK reports, so a
        // callback can receive onAdLoaded and then onAdFailed for the same banner.
        if (callback != null) {
            callback.onAdLoaded(bannerLayout);
        }
        savedBannerKey = activity.hashCode();
        bannerContainer = parentView;
        // Type 2 makes a later restoreBanner rebuild it as RECTANGLE, this time attached to the
        // recorded container.
        bannerAdsType = 2;
    }

    public static void restoreBanner(Activity activity) {
        // When offline, only the current container is hidden. Saved banners are kept for a later
        // attempt.
        if (!BitmapUtils2.isNetworkAvailable(activity)) {
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            return;
        }
        int hash = activity.hashCode();
        IronModel ironModel = null;
        if (savedBanners != null) {
            Iterator it = savedBanners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // The matching entry is removed and the loop breaks at once, so the iterator is
                // never advanced after the map has changed.
                if ((int) entry.getKey() == hash) {
                    savedBanners.remove(entry.getKey());
                    ironModel = (IronModel) entry.getValue();
                    break;
                }
            }
        }
        if (ironModel == null) {
            return;
        }
        // Key 0 destroys the current layout without recording it in savedBanners.
        destroyBannerAndSave(0);
        // Rebuilds in the saved container with a null listener, so load results reach no caller. A
        // failure still hides the container.
        loadBannerInto(activity, ironModel.getContainer(), ironModel.getAdsType(), null);
        savedBannerKey = activity.hashCode();
        bannerContainer = ironModel.getContainer();
        bannerAdsType = ironModel.getAdsType();
    }
}
