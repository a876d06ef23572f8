/*
 * Drives the home screen of a host StartHomeActivity: restoreState inflates the layout onto the
 * host and wires each tile to a flow, and refreshContent shows or hides the banner ad area.
 * Although it subclasses StartHomeActivity, it acts only through the host field. Inherited helpers
 * such as launchCamera are called on this object but are given the host, so permissions, dialogs
 * and intents belong to the real activity.
 */
package app.fenlavio.base;

import app.ads.AdLoader;
import app.util.AdHelper;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.adapty.PaywallActivity;
import com.garreza.fenlavio.mainHome.StartHomeActivity;

/** Home screen logic that works on the views and helpers of its host activity. */
public class HomeScreen extends StartHomeActivity {
    /**
     * The real activity whose window, views and context every method here uses; set once in the
     * constructor.
     */
    StartHomeActivity host;

    public HomeScreen(StartHomeActivity activity) {
        this.host = activity;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        this.host.setContentView(R.layout.activity_home);

        TextView tvTitle = this.host.findViewById(R.id.tvTitle);
        // The gradient needs the measured width, which is zero before layout, so it is applied
        // from a layout listener that stays registered and reapplies it on each pass.
        tvTitle.getViewTreeObserver().addOnGlobalLayoutListener(() -> applyTitleGradient(tvTitle));

        this.host.findViewById(R.id.llCamera).setOnClickListener(this::onCameraClick);
        this.host.findViewById(R.id.llCamera_Btn2).setOnClickListener(this::onCameraAltClick);
        this.host.findViewById(R.id.llPhoto).setOnClickListener(this::onPhotoClick);
        this.host.findViewById(R.id.llPhotoSecond).setOnClickListener(this::onPhotoAltClick);
        this.host.findViewById(R.id.llGallery).setOnClickListener(this::onGalleryClick);
        this.host.findViewById(R.id.llSdcard).setOnClickListener(this::onStorageClick);
        this.host.findViewById(R.id.btnPaywallAction).setOnClickListener(this::onPaywallClick);
        // The llRateApp tile opens the privacy policy page.
        this.host.findViewById(R.id.llRateApp).setOnClickListener(this::onPrivacyClick);
    }

    @Override
    public void refreshContent() {
        FrameLayout adContainer = this.host.findViewById(R.id.bannerAdsContainer);
        View spaceView = this.host.findViewById(R.id.spaceAds);
        // With ads off, the banner container is emptied and hidden along with its spacer; either
        // view may be absent from the layout and is then skipped.
        if (!AdHelper.shouldShowAds(this.host)) {
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }
            if (spaceView != null) {
                spaceView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        if (spaceView != null) {
            spaceView.setVisibility(View.VISIBLE);
        }
        // Otherwise it loads an ad into bannerAdsContainer using the banner and native-ad layouts
        // and the ads.json config.
        AdLoader.loadInto(AdLoader.createConfig(R.layout.layout_banner_ad, "ads.json", R.layout.layout_native_ads_column), false, 16, R.id.bannerAdsContainer, 0, this.host);
    }

    private void applyTitleGradient(TextView textView) {
        // The gradient runs from x = width to x = 0, so title_gradient_end sits at the right edge,
        // the center color in the middle and title_gradient_start at the left. CLAMP holds the
        // edge colors past both ends.
        LinearGradient gradient = new LinearGradient(textView.getWidth(), 0.0f, 0.0f, 0.0f, new int[]{ContextCompat.getColor(this.host, R.color.title_gradient_end), ContextCompat.getColor(this.host, R.color.title_gradient_center), ContextCompat.getColor(this.host, R.color.title_gradient_start)}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(gradient);
    }

    /**
     * Each click handler passes the host, not this object, so the base-class flows act on the
     * visible activity.
     */
    private void onCameraClick(View view) {
        launchCamera(this.host);
    }

    private void onCameraAltClick(View view) {
        launchCameraAlt(this.host);
    }

    private void onPhotoClick(View view) {
        requestMediaAccessFlow(this.host);
    }

    private void onPhotoAltClick(View view) {
        requestPhotoAccess(this.host);
    }

    private void onGalleryClick(View view) {
        openGalleryWithPermission(this.host);
    }

    private void onStorageClick(View view) {
        requestStorageAccess(this.host);
    }

    private void onPaywallClick(View view) {
        // The paywall opens directly, with no ad or permission step.
        host.startActivity(new Intent(host, PaywallActivity.class));
    }

    private void onPrivacyClick(View view) {
        openPrivacyPolicy(this.host);
    }
}
