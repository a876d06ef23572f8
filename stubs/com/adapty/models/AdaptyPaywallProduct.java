/* Stand-in for the Adapty billing SDK (not served by any registry): called members only. It answers unpaid: no paywall, no purchase. */
package com.adapty.models;

public class AdaptyPaywallProduct {
}
