/*
 * Requests one native ad through the Google Mobile Ads AdLoader and passes it to the callback. An
 * ad that arrives after its activity is destroyed or finishing is destroyed instead of delivered.
 * A failed load is logged with its domain, code and message, then onAdFailed is sent.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.util.Locale;

import app.util.AppLog;

public abstract class NativeAdLoader {
    public static void loadNativeView(final Activity activity, String adUnitId, final NativeAdCallback listener) {
        new AdLoader.Builder(activity, adUnitId).forNativeAd(nativeAd -> {
            // In this case the listener gets no call at all, neither onAdLoaded nor onAdFailed.
            if (activity.isDestroyed() || activity.isFinishing()) {
                nativeAd.destroy();
            } else if (listener != null) {
                listener.onAdLoaded(nativeAd);
            }
        }).withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError LoadAdError) {
                // The error is formatted with the device's default locale.
                String format = String.format(Locale.getDefault(), "domain: %s, code: %d, message: %s", LoadAdError.getDomain(), LoadAdError.getCode(), LoadAdError.getMessage());
                AppLog.log("Admob Native View failed: " + format);
                NativeAdCallback nativeAdCallback = listener;
                if (nativeAdCallback != null) {
                    nativeAdCallback.onAdFailed();
                }
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }
}
