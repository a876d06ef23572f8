/*
 * Keeps one shared set of ad unit keys and runs start-up through a chain of init variants. Each
 * longer variant stores its extra keys, may start one ad helper, then calls the next shorter one:
 * initAdsWithBottom → initAdsWithBanner → initAdsWithLinks → initAdsWithKeys → initAdsWithIds →
 * initAds → initAdSdk. The side effects therefore run in this order: NoOpAdHelper, IronSource, the
 * MAX interstitial load, AdPreloader, then the AppState value and the AdManager2 preload. The
 * per-slot getters read the stored keys later, so they return AdIds fallbacks until an init
 * variant has set the matching field. All state lives in public fields of a lazily created
 * singleton.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.config.ConfigHolder;
import app.util.AdIds;
import app.util.AppLog;
import app.util.BitmapUtils2;

/**
 * Singleton holding ad unit keys. Each id field stores a raw key; the getters below resolve it
 * through ConfigHolder when set, otherwise fall back to the ids stored in AdIds.
 */
public class AdManager3 {

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static AdManager3 instance;
    /**
     * Raw keys as handed to the init methods. The getters pass a non-empty key through
     * ConfigHolder.decryptValue, and it is the getter result, not the field, that reaches the ad
     * helpers.
     */
    public String bannerId, hostId, interstitialId, nativeId, rectangleId, appOpenId;
    public String rewardedId, splashId, videoId, menuId, exitId, popupId;
    public String widgetId, footerId, headerId, sidebarId, bottomId, rewardUnitId, nativeAdUnit;
    /**
     * mediationKey is filled from the applovinId argument of initAdSdk. The other four are set
     * together by initAdsWithLinks.
     */
    public String mediationKey, iconId, gridId, listId, tabId;
    /**
     * Raw-typed lists stored by reference by their setters. setAds and setSingleAd fill ads, and
     * hasAds and getAds read it.
     */
    public List adUnits;
    public List ads;
    public List otherAds;
    public List extraAds;

    /**
     * Builds the object with all fields null and runs no init variant, so every getter falls back
     * to AdIds until one of the init methods has been called.
     */
    public static AdManager3 getInstance() {
        if (instance == null) {
            instance = new AdManager3();
        }
        return instance;
    }

    /**
     * Forwards to initAdSdk and always returns 1, so no caller in the chain can tell from the
     * result whether anything loaded.
     */
    public int initAds(Context context, String bannerId, String interstitialId,
                       String rectangleId, String nativeId, String appOpenId,
                       String applovinId, boolean skipInterstitialPreload) {
        initAdSdk(context, bannerId, interstitialId, rectangleId, nativeId, appOpenId, applovinId, skipInterstitialPreload);
        return 1;
    }

    public int initAdsWithIds(Context context, String bannerId, String interstitialId,
                              String rectangleId, String nativeId, String appOpenId,
                              String applovinId, boolean skipInterstitialPreload,
                              String rewardedId, String menuId, String splashId,
                              String videoId, String popupId, String exitId) {
        // These six fields are assigned before delegating so that later getter calls see them.
        // initAdSdk itself reads only nativeId and interstitialId.
        this.rewardedId = rewardedId;
        this.splashId = splashId;
        this.videoId = videoId;
        this.menuId = menuId;
        this.popupId = popupId;
        this.exitId = exitId;
        return initAds(context, bannerId, interstitialId, rectangleId, nativeId, appOpenId, applovinId, skipInterstitialPreload);
    }

    public int initAdsWithKeys(Context context, String bannerId, String interstitialId,
                               String rectangleId, String nativeId, String appOpenId,
                               String applovinId, boolean skipInterstitialPreload,
                               String rewardedId, String menuId, String splashId,
                               String videoId, String popupId, String exitId, String hostId) {
        // hostId must be stored before getHostId runs, because getHostId reads the field. Since
        // getHostId returns "" when no key is set, a null or empty hostId skips all three
        // AdPreloader calls.
        this.hostId = hostId;
        String hostUrl = getHostId(context);
        if (!BitmapUtils2.isNullOrEmpty(hostUrl)) {
            // The three AdPreloader calls run in the order configure, preload, warm up, all with
            // the same resolved host value.
            AdPreloader.configureAds(context, hostUrl);
            AdPreloader.preloadAds(context);
            AdPreloader.warmUpAds(context);
        }
        return initAdsWithIds(context, bannerId, interstitialId, rectangleId, nativeId, appOpenId, applovinId, skipInterstitialPreload, rewardedId, menuId, splashId, videoId, popupId, exitId);
    }

    public int initAdsWithLinks(Context context, String bannerId, String interstitialId,
                                String rectangleId, String nativeId, String appOpenId,
                                String applovinId, boolean skipInterstitialPreload,
                                String rewardedId, String menuId, String splashId, String videoId,
                                String popupId, String exitId, String hostId,
                                String iconId, String listId, String gridId,
                                String tabId, String footerId) {
        // Holds the resolved gridId. The tabId argument is stored but not resolved here.
        String tabAdId;
        this.iconId = iconId;
        this.gridId = gridId;
        this.listId = listId;
        this.tabId = tabId;
        this.footerId = footerId;

        // A null or empty gridId yields "" and skips the MAX load below. A null result from
        // decryptValue is caught by the next check.
        if (gridId != null && !gridId.equals("")) {
            tabAdId = ConfigHolder.getInstance().decryptValue(context, this.gridId);
        } else tabAdId = "";

        // MaxAdHelper.loadInterstitial needs an Activity. With an application Context no
        // interstitial is created here, so a later MaxAdHelper.showInterstitial starts the load
        // itself and reports failure for that call.
        if (tabAdId != null && !tabAdId.equals("") && context instanceof Activity) {
            MaxAdHelper.loadInterstitial((Activity) context, tabAdId);
        }

        return initAdsWithKeys(context, bannerId, interstitialId, rectangleId, nativeId, appOpenId, applovinId, skipInterstitialPreload, rewardedId, menuId, splashId, videoId, popupId, exitId, hostId);
    }

    public int initAdsWithBanner(Context context, String bannerId, String interstitialId,
                                 String rectangleId, String nativeId, String appOpenId,
                                 String applovinId, boolean skipInterstitialPreload,
                                 String rewardedId, String menuId, String splashId, String videoId,
                                 String popupId, String exitId, String hostId,
                                 String iconId, String listId, String gridId,
                                 String tabId, String footerId, String widgetId) {
        String widgetAdId;
        // widgetId is the key used to start IronSource. It is resolved before the shorter variants
        // run, so IronSource starts before the MAX interstitial load.
        this.widgetId = widgetId;

        if (widgetId != null && !widgetId.equals("")) {
            widgetAdId = ConfigHolder.getInstance().decryptValue(context, this.widgetId);
        } else widgetAdId = "";

        // IronSourceHelper.initIronSource also needs an Activity. If the resolved key is empty,
        // IronSource is never initialized and savedBanners stays null.
        if (widgetAdId != null && !widgetAdId.equals("") && context instanceof Activity) {
            IronSourceHelper.initIronSource((Activity) context, widgetAdId);
        }

        return initAdsWithLinks(context, bannerId, interstitialId, rectangleId, nativeId, appOpenId, applovinId, skipInterstitialPreload, rewardedId, menuId, splashId, videoId, popupId, exitId, hostId, iconId, listId, gridId, tabId, footerId);
    }

    public int initAdsWithBottom(Context context, String bannerId, String interstitialId,
                                 String rectangleId, String nativeId, String appOpenId,
                                 String applovinId, boolean skipInterstitialPreload,
                                 String rewardedId, String menuId, String splashId, String videoId,
                                 String popupId, String exitId, String hostId,
                                 String iconId, String listId, String gridId, String tabId,
                                 String footerId, String widgetId,
                                 String headerId, String sidebarId, String bottomId,
                                 String nativeAdUnit, String rewardUnitId) {
        String bannerBottomAdId;
        // Of the five keys stored here, only bottomId is resolved immediately. The others wait for
        // their getters.
        this.headerId = headerId;
        this.sidebarId = sidebarId;
        this.bottomId = bottomId;
        this.rewardUnitId = rewardUnitId;
        this.nativeAdUnit = nativeAdUnit;

        if (bottomId != null && !bottomId.equals("")) {
            bannerBottomAdId = ConfigHolder.getInstance().decryptValue(context, this.bottomId);
        } else bannerBottomAdId = "";

        // clearAds runs before showAdStub. The null argument means no InterstitialCallback is
        // attached.
        if (bannerBottomAdId != null && !bannerBottomAdId.equals("") && context instanceof Activity) {
            NoOpAdHelper.clearAds();
            NoOpAdHelper.showAdStub((Activity) context, bannerBottomAdId, null);
        }

        return initAdsWithBanner(context, bannerId, interstitialId, rectangleId, nativeId, appOpenId, applovinId, skipInterstitialPreload, rewardedId, menuId, splashId, videoId, popupId, exitId, hostId, iconId, listId, gridId, tabId, footerId, widgetId);
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list are visible here.
     */
    public void setAdUnits(List adUnits) {
        this.adUnits = adUnits;
    }

    /**
     * Builds a comma-separated log line; for ["a","b","c"] it logs "ListAd: a, b, c". A null list
     * logs "ListAd: " and stores null. Each element is cast to String, so a non-String element
     * throws ClassCastException before the list is stored.
     */
    public void setAds(List ads) {
        String text = "";
        if (ads != null) {
            for (int i = 0; i < ads.size(); i++) {
                text += ((i == ads.size() - 1) ? (String) ads.get(i) : (String) ads.get(i) + ", ");
            }
        }
        AppLog.log("ListAd: " + text);
        this.ads = ads;
    }

    public final int initAdSdk(Context context,
                          String bannerId, String interstitialId,
                          String rectangleId, String nativeId, String appOpenId,
                          String applovinId, boolean skipInterstitialPreload) {

        // Overwrites all six keys on every call, including with null. A later call with null
        // arguments therefore switches those getters back to their AdIds fallbacks.
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
        this.rectangleId = rectangleId;
        this.nativeId = nativeId;
        this.appOpenId = appOpenId;
        this.mediationKey = applovinId;

        // Reads nativeId back through getNativeId right after storing it. AppState receives either
        // the resolved key or, when nativeId is empty, the AdIds fallback. A null or empty result
        // skips the call.
        String adUnitId = getNativeId(context);
        if (adUnitId != null && !adUnitId.equals("")) {
            AppState.getInstance().setValue(adUnitId);
        }

        // The preload depends on the raw interstitialId field being non-empty, not on
        // getInterstitialId, so an AdIds fallback alone never triggers it. Setting
        // skipInterstitialPreload to true suppresses it as well.
        if (!skipInterstitialPreload && !BitmapUtils2.isNullOrEmpty(this.interstitialId)) {
            AdManager2.preloadInterstitial(context);
        }

        return 1;
    }

    /**
     * Wraps the id in a new one-element list and passes it through setAds, so it is logged too. A
     * null id gives the list [null], which logs "ListAd: null".
     */
    public void setSingleAd(String id) {
        List ids = new ArrayList();
        ids.add(id);
        setAds(ids);
    }

    /**
     * Same pattern for every getter below: a non-null, non-empty key is resolved through
     * ConfigHolder; otherwise the id stored in AdIds is returned.
     */
    public String getBannerId(Context context) {
        // A null or empty result from decryptValue is returned as is. The AdIds fallback applies
        // only when the stored key itself is null or empty.
        if (bannerId != null && !bannerId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.bannerId);
        }
        return AdIds.getBannerId(context);
    }

    public String getRectangleId(Context context) {
        if (rectangleId != null && !rectangleId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.rectangleId);
        }
        return AdIds.getRectangleId(context);
    }

    public String getInterstitialId(Context context) {
        if (interstitialId != null && !interstitialId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.interstitialId);
        }
        return AdIds.getInterstitialId(context);
    }

    public String getAppOpenId(Context context) {
        if (appOpenId != null && !appOpenId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.appOpenId);
        }
        return AdIds.getAppOpenId(context);
    }

    public String getNativeId(Context context) {
        if (nativeId != null && !nativeId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.nativeId);
        }
        return AdIds.getNativeId(context);
    }

    public String getIconId(Context context) {
        if (iconId != null && !iconId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.iconId);
        }
        return AdIds.getIconId(context);
    }

    public String getGridId(Context context) {
        if (gridId != null && !gridId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.gridId);
        }
        return AdIds.getGridId(context);
    }

    public String getFooterId(Context context) {
        if (footerId != null && !footerId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.footerId);
        }
        return AdIds.getFooterId(context);
    }

    public String getListId(Context context) {
        if (listId != null && !listId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.listId);
        }
        return AdIds.getListId(context);
    }

    public String getRewardedId(Context context) {
        if (rewardedId != null && !rewardedId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.rewardedId);
        }
        return AdIds.getRewardedId(context);
    }

    public String getVideoId(Context context) {
        if (videoId != null && !videoId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.videoId);
        }
        return AdIds.getVideoId(context);
    }

    public String getSplashId(Context context) {
        if (splashId != null && !splashId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.splashId);
        }
        return AdIds.getSplashId(context);
    }

    public String getExitId(Context context) {
        if (exitId != null && !exitId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.exitId);
        }
        return AdIds.getExitId(context);
    }

    public String getMenuId(Context context) {
        if (menuId != null && !menuId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.menuId);
        }
        return AdIds.getMenuId(context);
    }

    public String getWidgetId(Context context) {
        if (widgetId != null && !widgetId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.widgetId);
        }
        return AdIds.getWidgetId(context);
    }

    public String getHeaderId(Context context) {
        if (headerId != null && !headerId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.headerId);
        }
        return AdIds.getHeaderId(context);
    }

    public String getRewardUnitId(Context context) {
        if (rewardUnitId != null && !rewardUnitId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.rewardUnitId);
        }
        return AdIds.getRewardUnitId(context);
    }

    public String getSidebarId(Context context) {
        if (sidebarId != null && !sidebarId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.sidebarId);
        }
        return AdIds.getSidebarId(context);
    }

    /**
     * Unlike the other getters, there is no AdIds fallback here. The "" result is what makes
     * initAdsWithKeys skip AdPreloader.
     */
    public String getHostId(Context context) {
        if (hostId != null && !hostId.equals("")) {
            return ConfigHolder.getInstance().decryptValue(context, this.hostId);
        }
        return "";
    }

    /**
     * Returns the stored list itself, which is null until setAds or setSingleAd has run.
     */
    public List getAds() {
        return ads;
    }

    /**
     * False for a null or empty list. After setSingleAd(null) the list holds one null element, so
     * this returns true.
     */
    public boolean hasAds() {
        return ads != null && ads.size() > 0;
    }

    public void setExtraAds(List extraAds) {
        this.extraAds = extraAds;
    }

    public void setOtherAds(List otherAds) {
        this.otherAds = otherAds;
    }
}
