/*
 * Static ad entry points whose method bodies are all empty. The clearAds and showAdStub calls made
 * by initAdsWithBottom have no effect, and no listener passed to any of these methods is ever
 * called.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public abstract class NoOpAdHelper {

    public static void loadAdStub(Context context, String unitId, int type, boolean isHost, NativeAdCallback listener) {
    }

    public static void clearAds() {
    }

    public static void showAdStub(Activity activity, String unitId, InterstitialCallback listener) {
    }

    public static void setAdInterval(long ms) {
    }

    public static void showBannerStub(Context context, ViewGroup parentView, int adsType, String unitId, BannerListener listener) {
    }

    public static void showInterstitialStub(Activity context, InterstitialCallback listener) {
    }
}
