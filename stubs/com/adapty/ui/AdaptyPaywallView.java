/* Stand-in for the Adapty billing SDK (not served by any registry): called members only. It answers unpaid: no paywall, no purchase. */
package com.adapty.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class AdaptyPaywallView extends FrameLayout {
    public AdaptyPaywallView(Context context) {
        super(context);
    }
}
