/*
 * Wraps the Audience Network SDK to load a banner into a container and to load and show two
 * interstitials. All of these are held in static fields, so every caller shares one banner, one
 * main interstitial and one backup interstitial. loadBanner maps an integer size code to a banner
 * size, replaces the previous banner and reports the outcome to a BannerListener. loadInterstitial
 * creates an ad, starts loading it and reports through a BannerCallback; the main and backup
 * loaders store its result in their slots. showInterstitial shows a loaded ad, or else reloads it
 * and reports failure; for an empty slot it starts loading that same slot again.
 */
package app.ads2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.ads.AdManager3;
import app.ads.BannerCallback;
import ads.BannerListener;
import app.ads.InterstitialCallback;

import utils.AppLog;
import utils.NetworkUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public abstract class FacebookAds {
    /**
     * Holds the banner from the latest loadBanner call that passed the id and network check; the
     * next such call destroys and replaces it.
     */
    public static AdView bannerAd;

    /**
     * Filled by loadMainInterstitial; null when the id given was null or empty.
     */
    public static InterstitialAd mainInterstitial;
    /**
     * Filled by loadBackupInterstitial with no callback; null for a null or empty id.
     */
    public static InterstitialAd backupInterstitial;

    /**
     * Initializes the SDK only when it is not yet initialized; the result message is logged later,
     * from the init listener.
     */
    public static void initAudienceNetwork(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context).withInitListener(initResult -> {
                AppLog.log("init fan: " + initResult.getMessage());
            }).initialize();
        }
    }

    public static void loadBanner(Context context,
                                  ViewGroup bannerContainer,
                                  int ad_size,
                                  String id_fb,
                                  BannerListener bannerListener) {

        // A null or empty id, or no network, hides the container and fails synchronously; no
        // AdView is created and the existing bannerAd is left in place.
        if (id_fb == null || id_fb.equals("") || !NetworkUtils.isNetworkAvailable(context)) {
            bannerContainer.setVisibility(View.GONE);
            if (bannerListener != null) {
                bannerListener.onAdFailed();
            }
        } else {
            AppLog.log("FB banner id: " + id_fb);
            AdSize adsSize;
            // Size codes map as follows: 2 gives the 250-high rectangle, 3 or 4 give the 90-high
            // banner, and any other value, such as 0, 1 or 5, gives the 50-high banner.
            if (ad_size == 2) {
                adsSize = AdSize.RECTANGLE_HEIGHT_250;
            } else if (ad_size == 3 || ad_size == 4) {
                adsSize = AdSize.BANNER_HEIGHT_90;
            } else {
                adsSize = AdSize.BANNER_HEIGHT_50;
            }

            // Each call destroys the previous banner and overwrites the shared static reference.
            if (bannerAd != null) {
                bannerAd.destroy();
            }
            bannerAd = new AdView(context, id_fb, adsSize);
            // With a null container the banner still loads but is never attached to a view.
            if (bannerContainer != null) {
                bannerContainer.addView(bannerAd);
            }

            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    AppLog.log("FB banner error: " + adError.getErrorMessage());
                    // onAdLoaded does not make the container visible again, so after an error the
                    // caller has to restore visibility before a later success can be seen here.
                    bannerContainer.setVisibility(View.GONE);
                    if (bannerListener != null) {
                        bannerListener.onAdFailed();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (bannerListener != null) {
                        bannerListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            // Loading is asynchronous; the listener attached through the load config receives the
            // result.
            bannerAd.loadAd(bannerAd.buildLoadAdConfig().withAdListener(adListener).build());
        }
    }

    /**
     * Returns the ad at once, before loading completes, and the callback fires later. Only a null
     * or empty id fails synchronously, returning null; unlike loadBanner, no network check is
     * made.
     */
    public static InterstitialAd loadInterstitial(Context context, String idFb, BannerCallback bannerCallback) {
        if (idFb == null || idFb.equals("")) {
            if (bannerCallback != null) {
                bannerCallback.onAdFailed();
            }
            return null;
        }

        AppLog.log("FB innit interstitial id: " + idFb);
        InterstitialAd interstitialFb = new InterstitialAd(context, idFb);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                AppLog.log("FB Interstitial Init error: " + adError.getErrorMessage());
                if (bannerCallback != null) {
                    bannerCallback.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AppLog.log("FB Interstitial init success");
                if (bannerCallback != null) {
                    bannerCallback.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        };
        interstitialFb.loadAd(interstitialFb.buildLoadAdConfig().withAdListener(listener).build());

        return interstitialFb;
    }

    /**
     * Fills the main slot with no callback; showInterstitial calls it with the splash id to refill
     * an empty main slot.
     */
    public static void loadDefaultInterstitial(Context context, String idFb) {
        loadMainInterstitial(context, idFb, null);
    }

    public static void loadMainInterstitial(Context context, String idFb, BannerCallback bannerCallback) {
        mainInterstitial = loadInterstitial(context, idFb, bannerCallback);
    }

    public static void loadBackupInterstitial(Context context, String idFb) {
        backupInterstitial = loadInterstitial(context, idFb, null);
    }

    /**
     * loadMainFirst only chooses which slot is refilled when the ad passed in is null.
     */
    public static void showInterstitial(Context context,
                                        InterstitialAd interstitial,
                                        boolean loadMainFirst,
                                        InterstitialCallback interstitialCallback) {
        if (interstitial != null) {
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    AppLog.log("FB Interstitial error: " + adError.getErrorMessage());
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdFailed();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // After a shown ad is dismissed the caller gets onAdClosed, and then the same
                    // object reloads so its slot is ready for the next show.
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdClosed();
                    }
                    interstitial.loadAd();
                }
            };

            interstitial.buildLoadAdConfig().withAdListener(listener).build();
            // There are three cases. An invalidated ad reloads, reports failure and logs an event.
            // A loaded ad is shown. An ad that is still loading or has failed reloads and reports
            // failure. Only the shown case can lead to onAdClosed.
            if (interstitial.isAdInvalidated()) {
                AppLog.log("FB Interstitial invalidated");
                interstitial.buildLoadAdConfig().withAdListener(null).build();
                interstitial.loadAd();
                if (interstitialCallback != null) {
                    interstitialCallback.onAdFailed();
                }
                AdEventTracker.logAdEvent(context, "InterstitialInvalidated");
            } else if (interstitial.isAdLoaded()) {
                interstitial.show();
            } else {
                interstitial.buildLoadAdConfig().withAdListener(null).build();
                interstitial.loadAd();
                if (interstitialCallback != null) {
                    interstitialCallback.onAdFailed();
                }
            }
        } else {
            AppLog.log("FB Interstitial mInterstitialFb = null");
            // true (the backup path) reloads the backup slot with the video id; false (the main
            // path) reloads the main slot with the splash id. The callback still gets onAdFailed
            // because nothing is shown this time.
            if (loadMainFirst) {
                loadBackupInterstitial(context, AdManager3.getInstance().getVideoId(context));
            } else {
                loadDefaultInterstitial(context, AdManager3.getInstance().getSplashId(context));
            }
            if (interstitialCallback != null) {
                interstitialCallback.onAdFailed();
            }
        }
    }

    /**
     * Passes false, so a null main slot is refilled through loadDefaultInterstitial.
     */
    public static void showMainInterstitial(Context context, InterstitialCallback interstitialCallback) {
        showInterstitial(context, mainInterstitial, false, interstitialCallback);
    }

    /**
     * Passes true, so a null backup slot is refilled through loadBackupInterstitial.
     */
    public static void showBackupInterstitial(Context context, InterstitialCallback interstitialCallback) {
        showInterstitial(context, backupInterstitial, true, interstitialCallback);
    }
}
