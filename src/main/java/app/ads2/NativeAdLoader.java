/*
 * Loads one native ad per call and hands it to the callback only if it has loaded, is this call's
 * instance and is not invalidated; every other outcome goes to onAdFailed. Nothing is kept in
 * fields, so the callback holds the only reference to the ad.
 */
package app.ads2;

import android.content.Context;

import app.ads.NativeAdCallback;

import utils.AppLog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public abstract class NativeAdLoader {
    public static void loadNativeAd(Context context, String id_fb, NativeAdCallback nativeAdCallback) {
        AppLog.log("FB native id: " + id_fb);
        // A null or empty id fails synchronously and no ad object is created.
        if (id_fb == null || id_fb.equals("")) {
            AppLog.log("FB NativeAds failed adsId = null");
            if (nativeAdCallback != null) {
                nativeAdCallback.onAdFailed();
            }
            return;
        }

        NativeAd nativeAd = new NativeAd(context, id_fb);
        NativeAdListener mAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                AppLog.log("FB NativeAds failed: " + adError.getErrorMessage());
                if (nativeAdCallback != null) {
                    nativeAdCallback.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad reported here must be the instance created by this call; any other
                // instance counts as a failure.
                if (nativeAd == null || nativeAd != ad) {
                    AppLog.log("FB NativeAds failed: null");
                    if (nativeAdCallback != null) {
                        nativeAdCallback.onAdFailed();
                    }
                } else {
                    if (!nativeAd.isAdLoaded()) {
                        AppLog.log("FB NativeAds failed: not loaded");
                        if (nativeAdCallback != null) {
                            nativeAdCallback.onAdFailed();
                        }
                    } else if (nativeAd.isAdInvalidated()) {
                        AppLog.log("FB NativeAds failed: isAdInvalidated");
                        if (nativeAdCallback != null) {
                            nativeAdCallback.onAdFailed();
                        }
                    } else {
                        // Clears any earlier view registration before the caller binds the ad to
                        // its own views.
                        nativeAd.unregisterView();
                        if (nativeAdCallback != null) {
                            nativeAdCallback.onAdLoaded(nativeAd);
                        }
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        };

        // Loading is asynchronous; results arrive through the listener given in the load config.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(mAdListener).build());
    }
}
