package app.effect.ui;

import android.graphics.Bitmap;

/**
 * What a tool fragment hands back to its host.
 */
public interface EffectCallbacks {
    interface OnResultListener {
        void onApply(Bitmap bitmap);

        void onCancel(boolean cancelled);
    }

    interface OnStateListener {
        void onPanelChanged(int panel);
    }
}
