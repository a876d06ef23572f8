/*
 * Wraps an AlertDialog that shows a Lottie loading animation from the asset loading2.json. The
 * dialog is created once in the constructor and is not cancelable by default. show starts the
 * animation and displays the dialog, and dismiss cancels both.
 */
package app.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.garreza.fenlavio.R;

public class LoadingDialog {

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private LottieAnimationView animationView;

    public LoadingDialog(Activity context) {
        builder = new AlertDialog.Builder(context);
        LayoutInflater li = context.getLayoutInflater();
        View view = li.inflate(R.layout.dialog_loading, null);
        builder.setView(view);
        animationView = view.findViewById(R.id.aniLoading);
        animationView.setVisibility(View.VISIBLE);
        animationView.setAnimation("loading2.json");
        builder.setCancelable(false);
        dialog = builder.create();
    }

    /**
     * The dialog already exists, so it must be updated directly; a change to the builder alone
     * would not reach it.
     */
    public void setCancelable(boolean value) {
        builder.setCancelable(value);
        dialog.setCancelable(value);
    }

    public void show() {
        if (dialog != null) {
            animationView.playAnimation();
            dialog.show();
            // Clears the window background after show so only the inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawable(null);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            // cancel() also notifies any cancel listener before dismissing, unlike a plain
            // dismiss().
            dialog.cancel();
            animationView.cancelAnimation();
        }
    }
}
