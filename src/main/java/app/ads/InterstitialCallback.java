/*
 * The helpers call onAdClosed both after a shown ad closes and when a show is skipped inside the
 * minimum interval, and onAdFailed when nothing could be shown.
 */
package app.ads;

public interface InterstitialCallback {
    void onAdClosed();

    void onAdFailed();
}
