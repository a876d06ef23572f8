// Stand-in for the AppLovin MAX SDK (not served): nothing loads or shows, and no callback comes.
package com.applovin.mediation;

public interface MaxAd {
}
