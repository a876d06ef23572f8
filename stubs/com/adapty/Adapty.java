/* Stand-in for the Adapty billing SDK (not served by any registry): called members only. It answers unpaid: no paywall, no purchase. */
package com.adapty;

import com.adapty.errors.AdaptyError;
import com.adapty.models.AdaptyPaywall;
import com.adapty.utils.AdaptyResult;
import com.adapty.utils.ResultCallback;

public final class Adapty {

    private Adapty() {
    }

    /** No billing service here: every paywall request fails. */
    public static void getPaywall(String placementId, ResultCallback<AdaptyResult<AdaptyPaywall>> callback) {
        callback.onResult(new AdaptyResult.Error<>(new AdaptyError("billing is not available: no paywall for " + placementId)));
    }
}
