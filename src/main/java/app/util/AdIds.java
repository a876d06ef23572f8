/*
 * Keeps string, int, long and boolean values in one private SharedPreferences file, reached
 * through prefs(context) on every call. Each save goes through apply(), so the new value is
 * visible to reads in the same process at once while the disk write finishes in the background.
 * The per-id savers and getters are one-line wrappers over saveString and getString with fixed
 * storage keys, and the key constants are plain names that callers pass as keys.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad ids and update texts from the remote config, kept in the "ad_ids" preferences under the
 * config's own key names. Unset ids read as "".
 */
public abstract class AdIds {
    // Names of the update object in the config and of the stored update values.
    public static final String versionCodeKey = "version_code";
    public static final String updateInfoKey = "update_info";
    public static final String titleKey = "title";
    public static final String messageKey = "message";
    public static final String urlKey = "url";
    public static final String descriptionKey = "description";
    public static final String iconKey = "icon";
    public static final String buttonKey = "button";
    // The address the home fetches the config from; the update notice's own link stays under urlKey.
    public static final String configUrlKey = "config_url";

    /**
     * Looks the file up by name on each call; Android returns the same SharedPreferences object
     * for the same name within a process, so every method here sees the others' edits.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_ids", Context.MODE_PRIVATE);
    }

    /**
     * Replaces any earlier value at key; a key stored with another type by a different saver makes
     * the typed getter throw ClassCastException.
     */
    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * A key never saved gives 0, so a stored 0 and a missing value look the same; for example
     * getInt(context, versionCodeKey) before any save returns 0.
     */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * Every id and JSON saver below ends here; passing a null value removes the key, so it reads
     * back as the empty default afterwards.
     */
    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The default applies only when the key is absent; a key stored as an int or boolean throws
     * ClassCastException here instead.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Writes enabled exactly as given under "hide_my_ad", with no inversion, so a reader of that
     * key gets true when true was passed.
     */
    public static void setAdEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("hide_my_ad", enabled).apply();
    }

    /**
     * Stored as a long under "interval" with no unit applied, so readers must assume whatever unit
     * the caller used.
     */
    public static void saveInterval(Context context, long interval) {
        prefs(context).edit().putLong("interval", interval).apply();
    }

    public static void saveIsRedirect(Context context, boolean isRedirect) {
        prefs(context).edit().putBoolean("is_redirect", isRedirect).apply();
    }

    /**
     * Each saver fixes one storage key; for example saveAmBannerId(context, "x") stores "x" under
     * "am_ba", and a second call replaces it.
     */
    public static void saveAppId(Context context, String id) { saveString(context, "app_id", id); }
    public static void saveAmBannerId(Context context, String id) { saveString(context, "am_ba", id); }
    public static void saveAmInterstitialId(Context context, String id) { saveString(context, "am_in", id); }
    public static void saveAmHomeInterstitialId(Context context, String id) { saveString(context, "am_home_in", id); }
    public static void saveAmNativeId(Context context, String id) { saveString(context, "am_na", id); }
    public static void saveAmVideoId(Context context, String id) { saveString(context, "am_vi", id); }
    public static void saveAmAppOpenId(Context context, String id) { saveString(context, "am_oa", id); }
    public static void saveFbBannerId(Context context, String id) { saveString(context, "fb_ba", id); }
    public static void saveFbInterstitialId(Context context, String id) { saveString(context, "fb_in", id); }
    public static void saveFbHomeInterstitialId(Context context, String id) { saveString(context, "fb_home_in", id); }
    public static void saveFbNativeId(Context context, String id) { saveString(context, "fb_na", id); }
    public static void saveFbRewardedId(Context context, String id) { saveString(context, "fb_re", id); }
    public static void saveFbVideoId(Context context, String id) { saveString(context, "fb_vi", id); }
    public static void saveSaId(Context context, String id) { saveString(context, "sa_id", id); }
    public static void saveAlBannerId(Context context, String id) { saveString(context, "al_ba", id); }
    public static void saveAlInterstitialId(Context context, String id) { saveString(context, "al_in", id); }
    public static void saveAlRewardedId(Context context, String id) { saveString(context, "al_re", id); }
    public static void saveAlVideoId(Context context, String id) { saveString(context, "al_vi", id); }
    public static void saveAlNativeId(Context context, String id) { saveString(context, "al_na", id); }
    public static void saveIsId(Context context, String id) { saveString(context, "is_id", id); }
    public static void saveMpBannerId(Context context, String id) { saveString(context, "mp_ba", id); }
    public static void saveMpInterstitialId(Context context, String id) { saveString(context, "mp_in", id); }
    public static void saveMpRewardedId(Context context, String id) { saveString(context, "mp_re", id); }
    public static void saveMpVideoId(Context context, String id) { saveString(context, "mp_vi", id); }
    public static void saveMpNativeId(Context context, String id) { saveString(context, "mp_na", id); }
    /**
     * The JSON text is stored untouched, with no parsing or checking; whoever reads "nation_json"
     * or "ads_list" must parse it.
     */
    public static void saveNationJson(Context context, String json) { saveString(context, "nation_json", json); }
    public static void saveAdsJson(Context context, String json) { saveString(context, "ads_list", json); }
    /**
     * The four redirect values live under separate keys and are written one at a time, so nothing
     * here keeps them in step.
     */
    public static void saveRedirectDes(Context context, String value) { saveString(context, "redirect_des", value); }
    public static void saveRedirectPackage(Context context, String value) { saveString(context, "redirect_package", value); }
    public static void saveRedirectIcon(Context context, String value) { saveString(context, "redirect_icon", value); }
    public static void saveRedirectAppName(Context context, String value) { saveString(context, "redirect_app_name", value); }

    // The stored ids that AdManager3 falls back on, by the slot each one fills there.
    public static String getAppId(Context context) { return getString(context, "app_id"); }
    /**
     * Reads "am_ba", the key saveAmBannerId writes; getInterstitialId reads what
     * saveAmInterstitialId writes, and getRectangleId what saveAmHomeInterstitialId writes.
     */
    public static String getBannerId(Context context) { return getString(context, "am_ba"); }
    public static String getInterstitialId(Context context) { return getString(context, "am_in"); }
    public static String getRectangleId(Context context) { return getString(context, "am_home_in"); }
    /**
     * getNativeId reads "am_vi", the key saveAmVideoId writes, and getAppOpenId reads "am_na", the
     * key saveAmNativeId writes; changing a key on either side changes which stored id AdManager3
     * receives.
     */
    public static String getNativeId(Context context) { return getString(context, "am_vi"); }
    public static String getAppOpenId(Context context) { return getString(context, "am_na"); }
    /**
     * getRewardedId reads what saveFbBannerId stored, getMenuId what saveFbRewardedId stored,
     * getSplashId what saveFbInterstitialId stored, and getVideoId what saveFbHomeInterstitialId
     * stored.
     */
    public static String getRewardedId(Context context) { return getString(context, "fb_ba"); }
    public static String getMenuId(Context context) { return getString(context, "fb_re"); }
    public static String getSplashId(Context context) { return getString(context, "fb_in"); }
    public static String getVideoId(Context context) { return getString(context, "fb_home_in"); }
    /**
     * getExitId reads what saveFbNativeId stored, getIconId what saveAlBannerId stored, and
     * getListId what saveAlRewardedId stored.
     */
    public static String getExitId(Context context) { return getString(context, "fb_na"); }
    public static String getIconId(Context context) { return getString(context, "al_ba"); }
    public static String getListId(Context context) { return getString(context, "al_re"); }
    /**
     * getGridId reads what saveAlInterstitialId stored, getFooterId what saveAlNativeId stored,
     * and getWidgetId what saveIsId stored.
     */
    public static String getGridId(Context context) { return getString(context, "al_in"); }
    public static String getFooterId(Context context) { return getString(context, "al_na"); }
    public static String getWidgetId(Context context) { return getString(context, "is_id"); }
    /**
     * getHeaderId reads what saveMpBannerId stored, getSidebarId what saveMpRewardedId stored, and
     * getRewardUnitId what saveMpNativeId stored.
     */
    public static String getHeaderId(Context context) { return getString(context, "mp_ba"); }
    public static String getSidebarId(Context context) { return getString(context, "mp_re"); }
    public static String getRewardUnitId(Context context) { return getString(context, "mp_na"); }
}
