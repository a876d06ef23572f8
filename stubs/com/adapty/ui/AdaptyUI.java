/* Stand-in for the Adapty billing SDK (not served by any registry): called members only. It answers unpaid: no paywall, no purchase. */
package com.adapty.ui;

import android.app.Activity;

import com.adapty.errors.AdaptyError;
import com.adapty.models.AdaptyPaywall;
import com.adapty.models.AdaptyPaywallProduct;
import com.adapty.ui.listeners.AdaptyUiDefaultEventListener;
import com.adapty.utils.AdaptyResult;
import com.adapty.utils.ResultCallback;

import java.util.List;

public final class AdaptyUI {

    private AdaptyUI() {
    }

    /** No paywall designs here: every configuration request fails. */
    public static void getViewConfiguration(AdaptyPaywall paywall, ResultCallback<AdaptyResult<LocalizedViewConfiguration>> callback) {
        callback.onResult(new AdaptyResult.Error<>(new AdaptyError("billing is not available: no view configuration")));
    }

    /** An empty view: nothing to render and nothing to buy. */
    public static AdaptyPaywallView getPaywallView(Activity activity, LocalizedViewConfiguration viewConfiguration,
            List<AdaptyPaywallProduct> products, AdaptyUiDefaultEventListener eventListener) {
        return new AdaptyPaywallView(activity);
    }

    public static final class LocalizedViewConfiguration {
    }

    public abstract static class Action {

        public static final class Close extends Action {
        }

        public static final class OpenUrl extends Action {
            private final String url;

            public OpenUrl(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
