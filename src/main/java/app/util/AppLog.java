/*
 * Sends debug messages to Logcat under the fixed tag "AppLog".
 */
package app.util;

import android.util.Log;

public abstract class AppLog {
    public static void log(String message) {
        Log.d("AppLog", message);
    }
}
