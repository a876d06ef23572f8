/*
 * Sends a Firebase screen_view event for an activity. It stores the screen name, cut to at most
 * 100 characters, under both the standard key and a legacy_screen_name key, and stores the
 * activity's simple class name as the screen class.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class ScreenAnalyticsHelper {
    
    public static void logScreen(Activity activity, String screenName) {
        if (activity == null) return;
        
        try {
            // Truncate screen name to 100 characters
            String truncatedScreenName = truncateScreenName(screenName);
            
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, truncatedScreenName);
            // The screen class is the runtime class of the activity, so a subclass reports its own
            // name.
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
            params.putString("legacy_screen_name", truncatedScreenName);
            
            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        } catch (Exception e) {
            Log.w("FirebaseAnalyticHelper", "Exception in logScreen analytics", e);
        }
    }
    
    /**
     * A null name becomes an empty string, and longer names keep their first 100 UTF-16 chars.
     */
    private static String truncateScreenName(String screenName) {
        if (screenName == null) return "";
        if (screenName.length() <= 100) return screenName;
        return screenName.substring(0, 100);
    }
}
