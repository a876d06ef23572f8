/* Stand-in for the Adapty billing SDK (not served by any registry): called members only. It answers unpaid: no paywall, no purchase. */
package com.adapty.ui.listeners;

import android.content.Context;

import com.adapty.errors.AdaptyError;
import com.adapty.models.AdaptyPaywallProduct;
import com.adapty.models.AdaptyProfile;
import com.adapty.models.AdaptyPurchaseResult;
import com.adapty.ui.AdaptyUI;

public class AdaptyUiDefaultEventListener {

    public void onActionPerformed(AdaptyUI.Action action, Context context) {
    }

    public boolean onLoadingProductsFailure(AdaptyError error, Context context) {
        return false;
    }

    public void onPurchaseFailure(AdaptyError error, AdaptyPaywallProduct product, Context context) {
    }

    public void onPurchaseFinished(AdaptyPurchaseResult purchaseResult, AdaptyPaywallProduct product, Context context) {
    }

    public void onRenderingError(AdaptyError error, Context context) {
    }

    public void onRestoreFailure(AdaptyError error, Context context) {
    }

    public void onRestoreSuccess(AdaptyProfile profile, Context context) {
    }
}
