// Stand-in for the IronSource SDK (not served): nothing loads or shows, and no callback comes.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
    public static final ISBannerSize RECTANGLE = new ISBannerSize();
    public static final ISBannerSize SMART = new ISBannerSize();
}
