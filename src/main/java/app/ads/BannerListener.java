/*
 * Passed to MaxAdHelper.loadBanner and IronSourceHelper.showBanner. onAdFailed also fires early
 * when the device is offline or the unit id is empty.
 */
package app.ads;

public interface BannerListener {
    void onAdLoaded();

    void onAdFailed();
}
