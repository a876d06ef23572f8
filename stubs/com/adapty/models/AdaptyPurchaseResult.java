/* Stand-in for the Adapty billing SDK (not served by any registry): called members only. It answers unpaid: no paywall, no purchase. */
package com.adapty.models;

public abstract class AdaptyPurchaseResult {

    public static final class Success extends AdaptyPurchaseResult {
        private final AdaptyProfile profile;

        public Success(AdaptyProfile profile) {
            this.profile = profile;
        }

        public AdaptyProfile getProfile() {
            return profile;
        }
    }

    public static final class Pending extends AdaptyPurchaseResult {
    }

    public static final class UserCanceled extends AdaptyPurchaseResult {
    }
}
