/*
 * Reports a banner's load outcome: onAdLoaded on success, onAdFailed otherwise.
 */
package app.ads;

public interface BannerCallback {
    void onAdLoaded();

    void onAdFailed();
}
