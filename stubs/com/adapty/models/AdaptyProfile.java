/* Stand-in for the Adapty billing SDK (not served by any registry): called members only. It answers unpaid: no paywall, no purchase. */
package com.adapty.models;

import java.util.Collections;
import java.util.Map;

public class AdaptyProfile {

    public Map<String, AccessLevel> getAccessLevels() {
        return Collections.emptyMap();
    }

    public static class AccessLevel {
        public boolean isActive() {
            return false;
        }
    }
}
