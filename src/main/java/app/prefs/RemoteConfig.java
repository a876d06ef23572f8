/*
 * Turns a downloaded JSON array of per-app and shared settings into stored preferences and live ad
 * state, then broadcasts the outcome. parseConfig drives the flow. For each array object it
 * handles the key equal to the package name and the key "common", calling parseUpdateConfig,
 * parseStringList, parseAdConfig and parseRedirect, and keeps tri-state flags (1 true, 0 false, -1
 * unset) for each source. After the loop it merges the two sources, letting a set app-specific
 * value win over the common one, and hands the results to AdManager3, AdManager2, AdSwitch and
 * AdIds storage. Every exit of parseConfig after its null check sends one broadcast through
 * sendUpdateBroadcast.
 */
package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.ads.AdManager2;
import app.ads.AdManager3;
import app.config.ConfigHolder;
import app.util.AdIds;
import app.util.AppLog;
import app.util.BitmapUtils2;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteConfig {

    /**
     * Reads the ad unit ids under keyConfig, stores them and returns the result of
     * AdManager3.initAdsWithBottom. A missing keyConfig object throws JSONException, which is logged and
     * yields 0. A missing id key becomes an empty string through optString.
     */
    public static int parseAdConfig(Context context, JSONObject jObject, String keyConfig) {
        try {
            JSONObject jObjectMap = jObject.getJSONObject(keyConfig);

            String adMobBannerIds = jObjectMap.optString("am_ba");
            String adMobInterstitialIds = jObjectMap.optString("am_in");
            String adMobHomeInterstitialIds = jObjectMap.optString("am_home_in");
            String adMobVideoIds = jObjectMap.optString("am_vi");
            String adMobNativeIds = jObjectMap.optString("am_na");
            String adMobAppOpenIds = jObjectMap.optString("am_oa");

            String fbBannerIds = jObjectMap.optString("fb_ba");
            String fbInterstitialIds = jObjectMap.optString("fb_in");
            String fbHomeInterstitialIds = jObjectMap.optString("fb_home_in");
            String fbRewardedIds = jObjectMap.optString("fb_re");
            String fbNativeIds = jObjectMap.optString("fb_na");
            String fbVideoIds = jObjectMap.optString("fb_vi");


            String saIds = jObjectMap.optString("sa_id");

            String alBannerIds = jObjectMap.optString("al_ba");
            String alInterstitialIds = jObjectMap.optString("al_in");
            String alRewardedIds = jObjectMap.optString("al_re");
            String alVideoIds = jObjectMap.optString("al_vi");
            String alNativeIds = jObjectMap.optString("al_na");

            String isIds = jObjectMap.optString("is_id");

            String mpBannerIds = jObjectMap.optString("mp_ba");
            String mpRewardedIds = jObjectMap.optString("mp_re");
            String mpInterstitialIds = jObjectMap.optString("mp_in");
            String mpNativeIds = jObjectMap.optString("mp_na");
            String mpVideoIds = jObjectMap.optString("mp_vi");

            // isSameInterstitial stays false unless an interstitial id is already stored. It tells
            // initAdsWithBottom whether the online id matches the stored one.
            boolean isSameInterstitial = false;
            if (AdManager3.getInstance().getInterstitialId(context) != null && adMobInterstitialIds != null) {
                String localId = AdManager3.getInstance().getInterstitialId(context);
                // Only the online id goes through decryptValue before equals, so a match means the
                // stored id equals the decrypted remote value.
                String onlineId = ConfigHolder.getInstance().decryptValue(context, adMobInterstitialIds);
                isSameInterstitial = onlineId.equals(localId);
            }
            AppLog.log("is Same Interstitial: " + isSameInterstitial
                    + " pref: " + AdManager3.getInstance().getInterstitialId(context)
                    + " onl: " + ConfigHolder.getInstance().decryptValue(context, adMobInterstitialIds));

            String appId = jObjectMap.optString("app_id");

            // The Bundle returned by updateAppId is ignored here; only its effect on the meta-data
            // is used.
            RemoteConfig.updateAppId(context, appId);
            // All ids are Strings passed by position, so swapping two of them still compiles. The
            // order must match the saveAdIds and initAdsWithBottom parameter lists.
            saveAdIds(context, appId, adMobBannerIds, adMobInterstitialIds, adMobHomeInterstitialIds
                    , adMobVideoIds, adMobNativeIds, adMobAppOpenIds, fbBannerIds, fbRewardedIds
                    , fbInterstitialIds, fbHomeInterstitialIds, fbVideoIds, fbNativeIds, saIds
                    , alBannerIds, alRewardedIds, alInterstitialIds, alVideoIds, alNativeIds, isIds
                    , mpBannerIds, mpRewardedIds, mpInterstitialIds, mpVideoIds, mpNativeIds);

            return AdManager3.getInstance().initAdsWithBottom(context
                    , adMobBannerIds, adMobInterstitialIds
                    , adMobHomeInterstitialIds
                    , adMobVideoIds, adMobNativeIds, adMobAppOpenIds
                    , isSameInterstitial
                    , fbBannerIds, fbRewardedIds, fbInterstitialIds
                    , fbHomeInterstitialIds, fbVideoIds, fbNativeIds
                    , saIds
                    , alBannerIds, alRewardedIds, alInterstitialIds
                    , alVideoIds, alNativeIds, isIds
                    , mpBannerIds, mpRewardedIds, mpInterstitialIds
                    , mpVideoIds, mpNativeIds);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, mainly when the keyConfig object is absent; other
        // exception types propagate to the caller.
        return 0;
    }

    /**
     * Returns 2 for a forced update, 1 for an optional one and 0 otherwise. A missing or
     * non-integer status or version_code throws, is logged, and ends in the no-update path, which
     * stores 0.
     */
    public static int parseUpdateConfig(Context context, JSONObject jObject, String keyConfig, int versionCode) {
        try {
            JSONObject jObjectMap = jObject.getJSONObject(keyConfig);

            int updateInfo = jObjectMap.getInt("status");
            int versionCodeOnline = jObjectMap.getInt("version_code");

            // Stored before the comparison, so the latest online version code is kept even when it
            // is not newer; checkForUpdate later compares the app's version against this stored
            // value.
            AdIds.saveInt(context, AdIds.versionCodeKey, versionCodeOnline);

            // Example: versionCode 5 and version_code 7 with status 2 return 2; version_code 5
            // skips this block and stores 0 below.
            if (versionCodeOnline > versionCode) {
                /// check Update info

                JSONObject updateObj = jObjectMap.optJSONObject(AdIds.updateInfoKey);
                // Without an update_info object the dialog texts are not rewritten, so earlier
                // stored texts remain while the status below is still saved.
                if (updateObj != null) {
                    String title = updateObj.optString(AdIds.titleKey);
                    String message = updateObj.optString(AdIds.messageKey);
                    String url = updateObj.optString(AdIds.urlKey);

                    String description = updateObj.optString(AdIds.descriptionKey);
                    String icon = updateObj.optString(AdIds.iconKey);
                    String positive = updateObj.optString(AdIds.buttonKey);

                    AdIds.saveString(context, AdIds.titleKey, title);
                    AdIds.saveString(context, AdIds.messageKey, message);
                    AdIds.saveString(context, AdIds.urlKey, url);

                    AdIds.saveString(context, AdIds.descriptionKey, description);
                    AdIds.saveString(context, AdIds.iconKey, icon);
                    AdIds.saveString(context, AdIds.buttonKey, positive);
                }
                // The same key names the JSON object read above and the stored status int.
                AdIds.saveInt(context, AdIds.updateInfoKey, updateInfo);
                // Status values other than 1 and 2 fall through and are overwritten with 0 below.
                if (updateInfo == 1) {
                    return 1;
                }
                if (updateInfo == 2) {
                    return 2;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        /// no update
        AdIds.saveInt(context, AdIds.updateInfoKey, 0);
        return 0;
    }

    /**
     * Returns a new list of the array's entries as strings, or null when either the keyConfig
     * object or the keyName array is missing or of another type; callers treat null and empty
     * alike through their size checks.
     */
    public static List parseStringList(JSONObject jObject, String keyConfig, String keyName) {
        try {
            JSONObject jObjectMap = jObject.getJSONObject(keyConfig);
            JSONArray jArray = jObjectMap.getJSONArray(keyName);

            List<String> list = new ArrayList<>();
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    // optString converts numbers and booleans to their text, so mixed arrays still
                    // produce a list.
                    list.add(jArray.optString(i));
                }
            }

            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first value wins whenever it is 0 or 1, and the second is used only when the first is
     * neither; when both are -1 AdSwitch keeps its previous flag. Example: (-1, 1) skips the first
     * two branches and sets the flag to 1.
     */
    public static void applyAdFlag(int flag, int commonFlag) {
        if (flag == 1) {
            AdSwitch.getInstance().setFlag(true);
        } else if (flag == 0) {
            AdSwitch.getInstance().setFlag(false);
        } else if (commonFlag == 1) {
            AdSwitch.getInstance().setFlag(true);
        } else if (commonFlag == 0) {
            AdSwitch.getInstance().setFlag(false);
        }
    }

    /**
     * Same precedence as applyAdFlag. A resolved 1 drops the "sa" entry from AdManager3's ads list
     * if there is one, a resolved 0 clears AdManager2's cache, and -1 for both does nothing.
     */
    public static void resetAdState(Context context, int flag, int commonFlag) {
        if (flag == 1) {
            // hasAds is checked first because the list from getAds is modified in place.
            if (AdManager3.getInstance().hasAds()) {
                AdManager3.getInstance().getAds().remove("sa");
            }
        } else if (flag == 0) {
            AdManager2.clearCache(context);
        } else if (commonFlag == 1) {
            if (AdManager3.getInstance().hasAds()) {
                AdManager3.getInstance().getAds().remove("sa");
            }
        } else if (commonFlag == 0) {
            AdManager2.clearCache(context);
        }
    }

    /**
     * Writes each id to its own AdIds slot in one pass. The parameter order differs from the save
     * order in the body, so callers must follow the signature.
     */
    public static void saveAdIds(Context context, String appId, String adMobBannerIds, String adMobInterstitialIds, String adMobHomeInterstitialIds,
                                  String adMobVideoIds, String adMobNativeIds, String adMobAppOpenIds, String fbBannerIds, String fbRewardedIds,
                                  String fbInterstitialIds, String fbHomeInterstitialIds, String fbVideoIds,
                                  String fbNativeIds, String saIds, String alBannerIds, String alRewardedIds, String alInterstitialIds,
                                  String alVideoIds, String alNativeIds, String isIds,
                                  String mpBannerIds, String mpRewardedIds, String mpInterstitialIds, String mpVideoIds, String mpNativeIds) {
        AdIds.saveAppId(context, appId);
        AdIds.saveAmBannerId(context, adMobBannerIds);
        AdIds.saveAmInterstitialId(context, adMobInterstitialIds);
        AdIds.saveAmHomeInterstitialId(context, adMobHomeInterstitialIds);
        AdIds.saveAmNativeId(context, adMobNativeIds);
        AdIds.saveAmVideoId(context, adMobVideoIds);
        AdIds.saveAmAppOpenId(context, adMobAppOpenIds);

        AdIds.saveFbBannerId(context, fbBannerIds);
        AdIds.saveFbInterstitialId(context, fbInterstitialIds);
        AdIds.saveFbHomeInterstitialId(context, fbHomeInterstitialIds);
        AdIds.saveFbNativeId(context, fbNativeIds);
        AdIds.saveFbRewardedId(context, fbRewardedIds);
        AdIds.saveFbVideoId(context, fbVideoIds);

        AdIds.saveSaId(context, saIds);

        AdIds.saveAlBannerId(context, alBannerIds);
        AdIds.saveAlInterstitialId(context, alInterstitialIds);
        AdIds.saveAlRewardedId(context, alRewardedIds);
        AdIds.saveAlVideoId(context, alVideoIds);
        AdIds.saveAlNativeId(context, alNativeIds);

        AdIds.saveIsId(context, isIds);

        AdIds.saveMpBannerId(context, mpBannerIds);
        AdIds.saveMpInterstitialId(context, mpInterstitialIds);
        AdIds.saveMpRewardedId(context, mpRewardedIds);
        AdIds.saveMpVideoId(context, mpVideoIds);
        AdIds.saveMpNativeId(context, mpNativeIds);

    }

    /**
     * An empty list writes nothing and keeps the previously stored JSON. nationIds must not be
     * null, because size is called on it directly.
     */
    public static void saveNationList(Context context, List nationIds) {
        if (nationIds.size() > 0) {
            String nationIForamt = new Gson().toJson(nationIds);
            AdIds.saveNationJson(context, nationIForamt);
        }
    }

    /**
     * Unlike saveNationList, a null or empty list overwrites keyName with an empty string, so a
     * list removed on the server is also cleared locally.
     */
    public static void saveListAs(Context context, List list, String keyName) {
        if (list != null && list.size() > 0) {
            String json = new Gson().toJson(list);
            AdIds.saveString(context, keyName, json);
        } else {
            AdIds.saveString(context, keyName, "");
        }
    }

    /**
     * Picks the first non-empty of three lists. For example, an empty reward list for the app and
     * a two-item common one give the common list. The chosen list goes to AdManager3 and to
     * storage. When all three are empty, nothing changes.
     */
    public static void storeNationLists(Context context, List nationIds, List commonReward, List ads) {

        if (nationIds != null && nationIds.size() > 0) {
            AdManager3.getInstance().setAdUnits(nationIds);
            RemoteConfig.saveNationList(context, nationIds);
        } else if (commonReward != null && commonReward.size() > 0) {
            AdManager3.getInstance().setAdUnits(commonReward);
            RemoteConfig.saveNationList(context, commonReward);
        } else if (ads != null && ads.size() > 0) {
            AdManager3.getInstance().setAdUnits(ads);
            RemoteConfig.saveNationList(context, ads);
        }
    }

    /**
     * Sends an implicit broadcast with a fixed action and the default category. status is 1 when
     * data was received and applied and 2 otherwise; update_app carries the 0, 1 or 2 update code.
     */
    public static void sendUpdateBroadcast(Context context, boolean receiveData, int updateInfo) {
        Intent i = new Intent();
        i.setAction("com.bramerel.frame.PROCESS_RESPONSE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (receiveData) {
            i.putExtra("status", 1);
        } else {
            i.putExtra("status", 2);
        }
        i.putExtra("update_app", updateInfo);
        context.sendBroadcast(i);
    }

    /**
     * Same precedence as applyAdFlag, but the resolved value is persisted through
     * AdSwitch.applyFlag into AdIds instead of only the in-memory flag.
     */
    public static void applyCachedFlag(Context context, int flag, int commonFlag) {
        if (flag == 1) {
            AdSwitch.getInstance().applyFlag(context, true);
        } else if (flag == 0) {
            AdSwitch.getInstance().applyFlag(context, false);
        } else if (commonFlag == 1) {
            AdSwitch.getInstance().applyFlag(context, true);
        } else if (commonFlag == 0) {
            AdSwitch.getInstance().applyFlag(context, false);
        }
    }

    /**
     * is_redirect is required; without it the exception is logged and nothing is saved. Its value
     * is stored before the redirect object is read. So is_redirect true with no redirect object
     * saves the flag as true and leaves the older redirect details in place.
     */
    public static void parseRedirect(Context context, JSONObject jObject, String keyConfig) {
        try {
            JSONObject jObjectMap = jObject.getJSONObject(keyConfig);
            boolean isRedirect = jObjectMap.getBoolean("is_redirect");
            AdIds.saveIsRedirect(context, isRedirect);
            if (isRedirect) {
                JSONObject subObj = jObjectMap.getJSONObject("redirect");
                String des = subObj.optString("des");
                String pack = subObj.optString("package");
                String icon = subObj.optString("icon");
                String appName = subObj.optString("appName");

                AdIds.saveRedirectDes(context, des);
                AdIds.saveRedirectPackage(context, pack);
                AdIds.saveRedirectIcon(context, icon);
                AdIds.saveRedirectAppName(context, appName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the update code 0, 1 or 2. A null array returns 0 without any broadcast.
     */
    public static int parseConfig(Context context, JSONArray jArray, String packageName, int versionCode) {
        if (jArray == null) {
            return 0;
        }
        /// If no update in common and specific
        /// status = 0
        int updateStatus = 0;

        List customAdUnits = null;
        List commonAds = null;

        List customRewardUnits = null;
        List commonRewards = null;

        // Tri-state flags: -1 means unset, and 1 or 0 come from a JSON boolean. After the loop the
        // app-specific value takes precedence over the common one.
        int customDisableSa = -1;
        int commonDisableSa = -1;

        int specificHideAdHome = -1;
        int commonHideAdHome = -1;

        int hideMyAd = -1;
        int commonHideMyAd = -1;

        // An interval stays 0 when its key never appears and becomes -1 when its key is present
        // but its interval is unreadable; only positive values are applied after the loop.
        long interval = 0;
        long commonInterval = 0;

        for (int i = 0; i < jArray.length(); i++) {
            try {
                // An element that is not an object throws here and ends the whole parse through
                // the catch below.
                JSONObject jObject = jArray.getJSONObject(i);

                JSONObject jObjectMap;
                Iterator<String> keys = jObject.keys();

                // One object may carry both the app key and "common". When both set updateStatus,
                // the one iterated later overwrites the other.
                while (keys.hasNext()) {
                    String callsign = keys.next();
                    if (callsign.equals(packageName)) {
                        /// current app configuration
                        int status2 = RemoteConfig.parseUpdateConfig(context, jObject, callsign, versionCode);
                        // A forced update stops parsing at once. Nothing after this key is
                        // applied, including later array elements, and the broadcast reports
                        // success with update code 2.
                        if (status2 == 2) {
                            /// force update
                            updateStatus = 2;
                            RemoteConfig.sendUpdateBroadcast(context, true, updateStatus);
                            return updateStatus;
                        } else {
                            /// store update status (0 or 1)
                            updateStatus = status2;
                        }
                        /// parses ads_list and stores it
                        customAdUnits = parseStringList(jObject, callsign, "ads_list");
                        // Only a non-empty app list replaces the ads here; otherwise the common
                        // list may be used after the loop.
                        if (customAdUnits != null && customAdUnits.size() > 0) {
                            AdManager3.getInstance().setAds(customAdUnits);
                            RemoteConfig.saveAdsList(context, customAdUnits);
                        }
                        // Its return value is not used here; the ids are stored and applied inside
                        // it.
                        RemoteConfig.parseAdConfig(context, jObject, callsign);
                        try {
                            jObjectMap = jObject.getJSONObject(callsign);
                            // getBoolean throws when the key is absent or not a boolean, which
                            // resets the flag to -1 so the common value can apply instead.
                            customDisableSa = jObjectMap.getBoolean("disable_sa") ? 1 : 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            customDisableSa = -1;
                        }
                        customRewardUnits = parseStringList(jObject, callsign, "ads_reward_list");
                        try {
                            jObjectMap = jObject.getJSONObject(callsign);
                            specificHideAdHome = jObjectMap.getBoolean("hide_ad_home") ? 1 : 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            specificHideAdHome = -1;
                        }
                        try {
                            jObjectMap = jObject.getJSONObject(callsign);
                            hideMyAd = jObjectMap.getBoolean("hide_my_ad") ? 1 : 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideMyAd = -1;
                        }

                        // Redirect settings are saved immediately, so whichever of the app and
                        // common keys is processed later decides what stays stored.
                        parseRedirect(context, jObject, callsign);

                        try {
                            jObjectMap = jObject.getJSONObject(callsign);
                            interval = jObjectMap.getLong("interval");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            interval = -1;
                        }
                    } else if (callsign.equals("common")) {
                        /// Common Ad configuration
                        int commonUpdate = RemoteConfig.parseUpdateConfig(context, jObject, callsign, versionCode);
                        // Unlike the app branch, the common result always replaces updateStatus,
                        // so a common 0 processed later can hide an earlier app 1.
                        updateStatus = commonUpdate;
                        if (updateStatus == 2) {
                            RemoteConfig.sendUpdateBroadcast(context, true, updateStatus);
                            return updateStatus;
                        }
                        // Missing arrays come back as null; saveListAs then clears the stored
                        // value, and AdManager3 receives null.
                        List ids = parseStringList(jObject, "common", "nation_allow");
                        List otherIds = parseStringList(jObject, "common", "nation_forbid");
                        /// save nation lists
                        AdManager3.getInstance().setExtraAds(ids);
                        RemoteConfig.saveListAs(context, ids, "nation_allow");

                        AdManager3.getInstance().setOtherAds(otherIds);
                        RemoteConfig.saveListAs(context, otherIds, "nation_forbid");

                        // Common lists are only kept in locals here and are applied after the
                        // loop, where app-specific values take priority.
                        commonAds = parseStringList(jObject, "common", "ads_list");
                        commonRewards = parseStringList(jObject, "common", "ads_reward_list");
                        try {
                            jObjectMap = jObject.getJSONObject("common");
                            commonDisableSa = jObjectMap.getBoolean("disable_sa") ? 1 : 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            commonDisableSa = -1;
                        }
                        try {
                            jObjectMap = jObject.getJSONObject("common");
                            commonHideAdHome = jObjectMap.getBoolean("hide_ad_home") ? 1 : 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            commonHideAdHome = -1;
                        }
                        try {
                            jObjectMap = jObject.getJSONObject("common");
                            commonHideMyAd = jObjectMap.getBoolean("hide_my_ad") ? 1 : 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            commonHideMyAd = -1;
                        }

                        parseRedirect(context, jObject, callsign);

                        try {
                            jObjectMap = jObject.getJSONObject(callsign);
                            commonInterval = jObjectMap.getLong("interval");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            commonInterval = -1;
                        }
                    }
                }
            } catch (JSONException e) {
                // Any exception escaping an element aborts the rest of the array and reports
                // failure with the update code reached so far.
                RemoteConfig.sendUpdateBroadcast(context, false, updateStatus);
                return updateStatus;
            } catch (Exception e) {
                RemoteConfig.sendUpdateBroadcast(context, false, updateStatus);
                return updateStatus;
            }
        }

        try {
            // Common ads apply only when the app gave none. For example, an empty app ads_list and
            // three common entries store the common three.
            if ((customAdUnits == null || customAdUnits.size() <= 0) && commonAds != null && commonAds.size() > 0) {

                AdManager3.getInstance().setAds(commonAds);
                RemoteConfig.saveAdsList(context, commonAds);
            }
            // The third fallback is the current ads list, which by now may be the app list, the
            // common list or whatever was set before this call.
            RemoteConfig.storeNationLists(context, customRewardUnits, commonRewards, AdManager3.getInstance().getAds());
            // Each of the next three calls resolves its pair the same way: the app value wins when
            // it is 0 or 1, and the common value is used only when the app value is -1.
            RemoteConfig.resetAdState(context, customDisableSa, commonDisableSa);
            RemoteConfig.applyAdFlag(specificHideAdHome, commonHideAdHome);
            RemoteConfig.applyCachedFlag(context, hideMyAd, commonHideMyAd);
            // Example: an app interval of -1 (unreadable) and a common interval of 300 save 300.
            // An app value of 0 or below never wins.
            if (interval > 0) {
                AdIds.saveInterval(context, interval);
                AdManager2.saveUpdateTime(interval);
            } else if (commonInterval > 0) {
                AdIds.saveInterval(context, commonInterval);
                AdManager2.saveUpdateTime(commonInterval);
            }
            if (updateStatus == -1) {
                updateStatus = 0;
            }
            RemoteConfig.sendUpdateBroadcast(context, true, updateStatus);
            return updateStatus;
        } catch (Exception e) {
            RemoteConfig.sendUpdateBroadcast(context, false, updateStatus);
            return updateStatus;
        }
    }

    /**
     * Puts appId into the application-id entry of the meta-data bundle obtained from
     * PackageManager and returns that bundle. Returns null when BitmapUtils2 rejects appId, when
     * the package is not found, or when a null is hit.
     */
    public static Bundle updateAppId(Context context, String appId) {
        if (BitmapUtils2.isNullOrEmpty(appId)) {
            return null;
        }
        try {

            final ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);

            // metaData is null when the manifest declares no meta-data; the resulting
            // NullPointerException is caught below.
            String oldID = appInfo.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            if (!appId.equals(oldID)) {
                appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", appId);
            }

            String id = appInfo.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            AppLog.log("OldAppId: " + oldID + " NewAppId: " + (id));

            return appInfo.metaData;

        } catch (PackageManager.NameNotFoundException e) {

            AppLog.log(("Failed to changeAppID, NameNotFound: " + e.getMessage()));

        } catch (NullPointerException e) {

            AppLog.log(("Failed to changeAppID, NullPointer: " + e.getMessage()));
        }
        return null;
    }

    /**
     * Null or empty lists write nothing, so the last stored ads JSON stays.
     */
    public static void saveAdsList(Context context, List adsList) {
        if (adsList != null && adsList.size() > 0) {
            String json = new Gson().toJson(adsList);
            AdIds.saveAdsJson(context, json);
        }
    }

    /**
     * Broadcasts that the update check failed, with no update.
     *
     * @param context context used to send the broadcast
     * @return always 0
     */
    public static int notifyUpdate(Context context) {
        return notifyUpdateIf(context, true);
    }

    /**
     * With flag false nothing is sent; the result is 0 either way, matching the no-update code.
     */
    public static int notifyUpdateIf(Context context, boolean flag) {
        if (flag) {
            RemoteConfig.sendUpdateBroadcast(context, false, 0);
        }
        return 0;
    }
}
