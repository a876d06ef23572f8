/*
 * Static hook that receives a context and a named ad event.
 */
package app.ads2;

import android.content.Context;

public abstract class AdEventTracker {
    public static void logAdEvent(Context context, String event) {
    }
}
