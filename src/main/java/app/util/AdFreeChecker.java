/*
 * Reports whether the app is ad-free; isAdFree returns false for every context.
 */
package app.util;

import android.content.Context;

public abstract class AdFreeChecker {
    public static boolean isAdFree(Context context) {
        return false;
    }
}
