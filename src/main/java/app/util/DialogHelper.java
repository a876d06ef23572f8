package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.garreza.fenlavio.R;

/**
 * Static helpers for showing common dialogs.
 *
 */
public abstract class DialogHelper {

    // ==========================================================================
    // Public API
    // ==========================================================================

    /**
     * Shows a simple alert dialog with a positive button and an optional
     * negative button that only dismisses the dialog.
     *
     * @param activity context (used to create the dialog UI)
     * @param title     dialog title (null or empty = no title)
     * @param message   dialog body text
     * @param okLabel   text for the positive button
     * @param cancelable whether the dialog can be dismissed
     * @param showCancel true if a negative button should also be shown
     * @param listener  called when the positive button is clicked
     */
    public static void showAlertDialog(Activity activity,
                                       String title, String message,
                                       String okLabel, boolean cancelable,
                                       boolean showCancel,
                                       DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // A null or empty title leaves the dialog with no title.
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(cancelable);
        dialogBuilder.setPositiveButton(okLabel, listener);
        if (showCancel) {
            // The label is a raw string resource id rather than text. The empty handler is enough
            // to close the dialog, because an AlertDialog button dismisses the dialog after its
            // listener runs.
            dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> doNothing(dialog, which));
        }
        dialogBuilder.show();
    }

    /**
     * The update dialog: title (header when title is empty), description, and two labelled
     * buttons. icon and url have no view in this dialog.
     */
    public static void showDialog(Activity activity, String icon, String header, String description,
                                  String title, String positive, String negative, boolean cancelable,
                                  String url, DialogInterface.OnClickListener onPositive,
                                  DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? header : title)
                .setMessage(description)
                .setCancelable(cancelable)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .show();
    }

    // ==========================================================================
    // Private helpers
    // ==========================================================================

    private static void doNothing(DialogInterface dialog, int which) {}
}
