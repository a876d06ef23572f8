/*
 * Keeps small app settings in one SharedPreferences file named by the static prefsName, which must
 * be set before any call. Reads use fixed keys, writes go through apply, and the device check
 * decrypts its stored value with the shared ConfigHolder.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.config.ConfigHolder;

public abstract class AppPrefs {
    public static String prefsName;


    private static int getIntPref(Context context, String str) {
        return context.getSharedPreferences(prefsName, 0).getInt(str, 0);
    }

    private static String getStringPref(Context context, String str) {
        return context.getSharedPreferences(prefsName, 0).getString(str, null);
    }

    public static int getInt(Context context, String str, int def) {
        return context.getSharedPreferences(prefsName, 0).getInt(str, def);
    }

    public static void putInt(Context context, String str, int i) {
        SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, 0).edit();
        edit.putInt(str, i);
        edit.apply();
    }


    public static String getWaId(Context context) {
        return getStringPref(context, "s_wa_id");
    }


    public static boolean isDeviceAllowed(Context context) {
        // True only when a non-empty stored value decrypts to text that Boolean.parseBoolean reads
        // as true, such as "true" in any case; a missing value gives false.
        String stringPref = getStringPref(context, "DeviceId");
        if (!TextUtils.isEmpty(stringPref)) {
            String decryptValue = ConfigHolder.getInstance().decryptValue(context, stringPref);
            try {
                return Boolean.parseBoolean(decryptValue);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    // true for the first five calls, counted in the preferences
    public static boolean canOpenEditor(Context context) {
        // A missing key reads as 0, so the sixth and later calls return false and the counter
        // stays at 5; nothing here resets it.
        int i = AppPrefs.getIntPref(context, "OpenEditor");
        if (i < 5) {
            putInt(context, "OpenEditor", i + 1);
            return true;
        }
        return false;
    }


    /**
     * Turns on the shared ConfigHolder and hands it fixed key and IV strings.
     */
    public static void initLicense() {
        ConfigHolder.getInstance().setEnabled(true);
        ConfigHolder.getInstance().setKey("Oz5DthZWUgcdTzna");
        ConfigHolder.getInstance().setIv("Oz5DthZWUgcdTznaTfL7lXH+7vY=");
    }


}
