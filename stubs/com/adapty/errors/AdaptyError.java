/* Stand-in for the Adapty billing SDK (not served by any registry): called members only. It answers unpaid: no paywall, no purchase. */
package com.adapty.errors;

public class AdaptyError extends Exception {
    public AdaptyError(String message) {
        super(message);
    }
}
