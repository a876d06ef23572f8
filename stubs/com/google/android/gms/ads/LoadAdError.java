// Stand-in for the Google Mobile Ads SDK (AdMob, not served): nothing is ever shown; every load
// answers "no fill" at once on the main thread.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
