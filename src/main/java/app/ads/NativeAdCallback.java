/*
 * onAdLoaded receives a MaxNativeAdView, an MREC MaxAdView or an IronSourceBannerLayout, typed as
 * Object.
 */
package app.ads;

public interface NativeAdCallback {
    void onAdFailed();

    void onAdLoaded(Object adView);
}
