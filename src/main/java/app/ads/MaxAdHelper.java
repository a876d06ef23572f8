/*
 * Drives AppLovin MAX ads through static state. initSdk sets the mediation provider and starts the
 * SDK, loadInterstitial creates the single shared interstitial that showInterstitial later shows
 * behind a minimum interval, and loadBanner attaches a banner or MREC view to a container.
 * loadNativeAd loads a templated native ad and falls back to an MREC built from AdManager3's list
 * id when the native unit id is empty or the load fails. MaxInterstitialListener reads and writes
 * interstitialRetryCount and interstitialAd here to handle reloads and retry delays.
 */
package app.ads;

import com.garreza.fenlavio.R;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import app.util.AppLog;
import app.util.BitmapUtils2;

public abstract class MaxAdHelper {

    /**
     * Reset to 0 on each successful interstitial load and raised by one on each failed one.
     */
    public static int interstitialRetryCount = 0;
    /**
     * Replaced by every loadInterstitial call. Retries and reloads always act on whatever object
     * is stored here at that moment.
     */
    public static MaxInterstitialAd interstitialAd;
    public static long minIntervalMs = 0;
    public static long lastShownMs = 0;
    /**
     * Created once and reused, so it stays bound to the unit id of the first loadNativeAd call
     * that had a non-empty id.
     */
    public static MaxNativeAdLoader nativeAdLoader;
    /**
     * The last loaded native ad. It is destroyed when a newer one arrives, so at most one is held.
     */
    public static MaxAd nativeAd;

    public static void initSdk(Context context) {
        // The provider is set before initializeSdk runs. The completion callback only logs.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, configuration -> AppLog.log("Applovin initialized done"));
    }

    public static void loadInterstitial(Activity context, String adUnitId) {
        // A null activity or an empty id returns without creating anything.
        if (context == null) return;
        if (BitmapUtils2.isNullOrEmpty(adUnitId)) return;
        AppLog.log("Applovin init interstitial id: " + adUnitId);
        interstitialAd = new MaxInterstitialAd(adUnitId, context);
        // The load-time listener carries no callback, so a close before any showInterstitial call
        // notifies nobody.
        interstitialAd.setListener(new MaxInterstitialListener(null));
        interstitialAd.loadAd();
    }

    public static void setMinIntervalMs(long ms) {
        minIntervalMs = ms;
    }

    public static void loadBanner(Activity context, ViewGroup parentView, int adsType, String adUnitId, BannerListener listener) {
        AppLog.log("Applovin banner id: " + adUnitId);
        // parentView must not be null, because every path, including this empty-id path, uses it
        // without a check.
        if (BitmapUtils2.isNullOrEmpty(adUnitId)) {
            parentView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        MaxAdView adView;
        // Type 2 builds a 300x250 dp MREC centred in the container; at density 2.0 that is 600x500
        // px. Any other type builds a full-width banner whose height comes from
        // R.dimen.banner_height.
        if (adsType == 2) {
            adView = new MaxAdView(adUnitId, MaxAdFormat.MREC, context);
            int width = AppLovinSdkUtils.dpToPx(context, 300);
            int height = AppLovinSdkUtils.dpToPx(context, 250);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            adView.setLayoutParams(params);
        } else {
            adView = new MaxAdView(adUnitId, context);
            int heightPx = context.getResources().getDimensionPixelSize(R.dimen.banner_height);
            adView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        }
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdLoadFailed(String errorCode, MaxError errorMessage) {
                AppLog.log("Applovin banner failed: " + errorMessage + " " + errorCode);
                // A failed load hides the container so the empty ad space collapses.
                parentView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError errorMessage) {
            }
        });
        // The view is added before loading, so it sits in the container while the request runs.
        parentView.addView(adView);
        adView.loadAd();
    }

    public static void showInterstitial(Activity context, String adUnitId, InterstitialCallback listener) {
        AppLog.log("Applovin show interstitial id: " + adUnitId);
        if (BitmapUtils2.isNullOrEmpty(adUnitId)) {
            if (listener != null) listener.onAdFailed();
            return;
        }
        // An existing interstitial is shown no matter which unit id it was created with. adUnitId
        // is only checked for emptiness and used when no interstitial exists yet.
        if (interstitialAd != null) {
            // Attaching a new listener passes this caller's callback to the close and
            // display-failure events.
            interstitialAd.setListener(new MaxInterstitialListener(listener));
            long timeDiff = System.currentTimeMillis() - lastShownMs;
            if (timeDiff > minIntervalMs) {
                if (interstitialAd.isReady()) {
                    interstitialAd.showAd();
                    lastShownMs = System.currentTimeMillis();
                } else {
                    if (listener != null) listener.onAdFailed();
                }
            } else {
                if (listener != null) listener.onAdClosed();
            }
        } else {
            // With no interstitial yet, a load starts and this call fails, so the first show after
            // start-up without a preload never shows an ad.
            loadInterstitial(context, adUnitId);
            if (listener != null) listener.onAdFailed();
        }
    }

    public static void loadNativeAd(Activity context, String adUnitId, int layoutId, NativeAdCallback callback) {
        // An empty native unit id goes straight to the MREC fallback using AdManager3's list id.
        if (BitmapUtils2.isNullOrEmpty(adUnitId)) {
            loadRectangleAd(context, AdManager3.getInstance().getListId(context), callback);
            return;
        }
        AppLog.log("Applovin getNativeView id: " + adUnitId);
        if (nativeAdLoader == null) {
            nativeAdLoader = new MaxNativeAdLoader(adUnitId, context);
            nativeAdLoader.setRevenueListener(ad -> {
            });
        }
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd ad) {
                if (nativeAd != null) {
                    // The previous native ad is destroyed before the new one is kept.
                    nativeAdLoader.destroy(nativeAd);
                }
                nativeAd = ad;
                if (callback != null) {
                    callback.onAdLoaded(maxNativeAdView);
                }
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, MaxError error) {
                AppLog.log("Applovin native failed: " + error.getMessage() + " - " + error.getCode());
                // A failed native load tries an MREC with the list id. If that id is empty too,
                // the callback receives onAdFailed.
                loadRectangleAd(context, AdManager3.getInstance().getListId(context), callback);
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
            }
        });
        // Create the native ad view and load the ad
        MaxNativeAdViewBinder builder = new MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.native_title)
                .setBodyTextViewId(R.id.native_desc)
                .setAdvertiserTextViewId(R.id.native_advertiser)
                .setIconImageViewId(R.id.native_icon)
                .setMediaContentViewGroupId(R.id.native_media)
                .setOptionsContentViewGroupId(R.id.native_options)
                .setCallToActionButtonId(R.id.native_call_to_action)
                .build();
        // The native view is built from layoutId, with its parts matched by the R.id values set in
        // the binder above.
        nativeAdLoader.loadAd(new MaxNativeAdView(builder, context));
    }

    public static void loadRectangleAd(Activity activity, String adUnitId, NativeAdCallback callback) {
        AppLog.log("Applovin getRectangleView id: " + adUnitId);
        // With an empty id only onAdFailed fires and no view is created.
        if (BitmapUtils2.isNullOrEmpty(adUnitId)) {
            if (callback != null) callback.onAdFailed();
            return;
        }
        MaxAdView adView = new MaxAdView(adUnitId, MaxAdFormat.MREC, activity);
        int width = AppLovinSdkUtils.dpToPx(activity, 300);
        int height = AppLovinSdkUtils.dpToPx(activity, 250);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        adView.setLayoutParams(params);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                AppLog.log("Applovin native view MREC failed: " + error + " " + adUnitId);
                if (callback != null) callback.onAdFailed();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError errorMessage) {
            }
        });
        // The view is handed over before loadAd, so the caller can place it at once. A later load
        // failure still calls onAdFailed, so a caller can receive both.
        if (callback != null) {
            callback.onAdLoaded(adView);
        }
        adView.loadAd();
    }
}
