/*
 * Listens to the shared MAX interstitial. It resets the retry count on a successful load and
 * schedules a delayed reload after a failed one. After the ad is hidden or fails to display, it
 * calls the optional callback's onAdClosed and starts loading the next ad. A new instance is
 * attached by each loadInterstitial and showInterstitial call, so closeCallback belongs to the
 * most recent show caller, or is null after a plain load.
 */
package app.ads;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.concurrent.TimeUnit;

import app.util.AppLog;

class MaxInterstitialListener implements MaxAdListener {

    public final InterstitialCallback closeCallback;

    public MaxInterstitialListener(InterstitialCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    @Override
    public void onAdLoaded(final MaxAd maxAd) {
        MaxAdHelper.interstitialRetryCount = 0;
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        AppLog.log("Applovin interstital loadFailed: " + error + " " + adUnitId);
        // The count sets the delay: the 1st failure waits 2 s, the 2nd 4 s, the 5th 32 s, and the
        // 6th and later failures 64 s.
        MaxAdHelper.interstitialRetryCount++;
        // Exponential back-off, capped at 2^6 seconds
        long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, MaxAdHelper.interstitialRetryCount)));
        // The no-argument Handler uses the current thread's Looper and throws if that thread has
        // none. The retry reloads whatever interstitialAd holds when it fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MaxAdHelper.interstitialAd.loadAd();
            }
        }, retryDelay);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        AppLog.log("Applovin onAdDisplayFailed ");
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
        // A display failure is reported as onAdClosed, so the caller continues as if the ad had
        // closed.
        if (closeCallback != null) {
            closeCallback.onAdClosed();
        }
        MaxAdHelper.interstitialAd.loadAd();
        AppLog.log("Applovin onAdDisplayFailed ");
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {
    }

    @Override
    public void onAdHidden(final MaxAd maxAd) {
        // The callback runs before the reload starts.
        if (closeCallback != null) {
            closeCallback.onAdClosed();
        }
        MaxAdHelper.interstitialAd.loadAd();
        AppLog.log("Applovin onAdHidden ");
    }
}
