package com.garreza.fenlavio.feature.erasersticker;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garreza.fenlavio.widgets.textsticker.TextDecorView;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView;
import com.bramerel.frame.collageFunction.textsticker.BaseData;

import sticker.ui.StickerPickerFragment;

/**
 * Holds the fragment found by removeStickerFragment. tryDismissFragment can only act after that
 * lookup has found one.
 */
public class StickerFragmentHelper {

    StickerPickerFragment stickerFragment;

    /**
     * Helper: tạo OnStickerListener cơ bản cho TextStickerView.
     * listener này đưa TextDecorView được chọn lên trên cùng.
     */
    public static TextStickerView.OnStickerListener createListener(ViewGroup parentPaymentLayout) {
        // Selecting a decor view raises it above its siblings in its parent.
        return new TextStickerView.OnStickerListener() {

            @Override
            public void onTextDecorSelected(TextDecorView decorView) {

                decorView.bringToFront();

            }
            @Override
            public void onDataUpdated(BaseData view) {
            }
        };
    }

    /**
     * Remove the sticker fragment (if present).
     */
    public void removeStickerFragment(FragmentActivity activity, ViewGroup parentLayout) {
        // Does nothing if either argument is null.
        if (activity == null || parentLayout == null) return;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The lookup is by tag, so the reference is null when no fragment with this tag is
        // attached.
        stickerFragment = (StickerPickerFragment) fragmentManager.findFragmentByTag("myStickerFragmentTag");
        if (stickerFragment != null) {
            fragmentManager.beginTransaction().hide(stickerFragment).commitAllowingStateLoss();

        }
    }

    /**
     * If the fragment is visible, clear its state.
     * Returns true if it handled the event (you should consume the event), false otherwise.
     */
    public boolean tryDismissFragment() {
        // Returns false when no fragment was found or it is not visible.
        if (stickerFragment != null && stickerFragment.isVisible()) {

            stickerFragment.clearState();
            return true;
        }
        return false;
    }
}
