/*
 * Fills a container with one promoted app read from a JSON asset, in either the banner or the
 * native layout. loadInto does the work: it finds the container, empties it, asks readAd for the
 * entry at index, then inflates, fills and wires the view, with openAd behind both the card and
 * its action button. Config only carries the two layout ids and the asset path from createConfig
 * to loadInto.
 */
package app.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.Ads;
import com.garreza.fenlavio.model.AdsResponse;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.InputStreamReader;
import java.io.Reader;

import app.prefs.AdSwitch;
import app.util.AdHelper;

/**
 * The app's own ad slot: shows one promoted app from a JSON asset ({"adsApp": [...]}) in the
 * banner or the native layout. With ads off, the remote "hide_ad_home" flag, or no entry to show,
 * the container is emptied and hidden.
 */
public abstract class AdLoader {

    public static class Config {
        final int bannerLayout;
        final String adsAsset;
        final int nativeLayout;

        Config(int bannerLayout, String adsAsset, int nativeLayout) {
            this.bannerLayout = bannerLayout;
            this.adsAsset = adsAsset;
            this.nativeLayout = nativeLayout;
        }
    }

    public static Config createConfig(int bannerLayout, String adsAsset, int nativeLayout) {
        return new Config(bannerLayout, adsAsset, nativeLayout);
    }

    /**
     * size is the caller's slot size hint; the layouts set their own size.
     */
    public static void loadInto(Config config, boolean nativeStyle, int size, int containerId, int index, Activity activity) {
        ViewGroup container = activity.findViewById(containerId);
        if (container == null) {
            return;
        }
        // Emptied first so a repeated load never stacks a second ad view, even when the slot ends
        // up hidden.
        container.removeAllViews();
        // Short-circuits: a flag of 1 or shouldShowAds returning false skips reading the asset at
        // all.
        Ads ad = AdSwitch.getInstance().flag == 1 || !AdHelper.shouldShowAds(activity) ? null : readAd(activity, config.adsAsset, index);
        if (ad == null) {
            container.setVisibility(View.GONE);
            return;
        }
        // Not attached here; the view is added by hand below, once its texts and listeners are
        // set.
        View view = LayoutInflater.from(activity).inflate(nativeStyle ? config.nativeLayout : config.bannerLayout, container, false);
        ((TextView) view.findViewById(R.id.native_title)).setText(ad.getAppName());
        ((TextView) view.findViewById(R.id.native_desc)).setText(ad.getDescription());
        TextView action = view.findViewById(R.id.native_call_to_action);
        // An empty action text keeps whatever label the layout already has.
        if (!TextUtils.isEmpty(ad.getActionText())) {
            action.setText(ad.getActionText());
        }
        if (!TextUtils.isEmpty(ad.getIconLink())) {
            Picasso.get().load(ad.getIconLink()).into((ImageView) view.findViewById(R.id.native_icon));
        }
        View.OnClickListener open = v -> openAd(activity, ad);
        view.setOnClickListener(open);
        action.setOnClickListener(open);
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    private static Ads readAd(Activity activity, String asset, int index) {
        try (Reader reader = new InputStreamReader(activity.getAssets().open(asset))) {
            AdsResponse response = new Gson().fromJson(reader, AdsResponse.class);
            // An index past the end gives null, e.g. index 2 with two entries; a negative index
            // throws and lands in the catch.
            if (response == null || response.getArrayAds() == null || index >= response.getArrayAds().size()) {
                return null;
            }
            return response.getArrayAds().get(index);
        } catch (Exception e) {
            return null;
        }
    }

    private static void openAd(Activity activity, Ads ad) {
        // With no link, a store details URI is built from the package name instead.
        String link = TextUtils.isEmpty(ad.getLink()) ? "market://details?id=" + ad.getPackageName() : ad.getLink();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            // No app opens the link: the click does nothing.
        }
    }
}
