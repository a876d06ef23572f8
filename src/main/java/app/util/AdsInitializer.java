/*
 * Static helpers that keep no state, so none depends on another being called first. Screen sizes
 * come from the current display metrics in pixels and follow the orientation.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.ads.AdManager;

/**
 * Screen-start helpers: ad SDK start, screen size, keyboard, toast.
 */
public abstract class AdsInitializer {

    public static void init(Activity activity) {
        AdManager.initAds(activity);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideKeyboard(Activity activity) {
        // A null activity or no focused view leaves the keyboard alone instead of throwing;
        // hideSoftInputFromWindow needs the focused view's window token.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
