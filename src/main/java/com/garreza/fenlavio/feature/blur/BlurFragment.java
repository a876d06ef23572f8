/*
 * Hosts the blur and colour splash editor. onCreateView inflates the panel, then buildBlurView
 * puts a BlurView over the bitmap into the canvas frame and links a brush panel to it, and
 * fitBlurView sizes it once the frame has been laid out. The bitmap comes through setBitmap,
 * either before or after the view exists; a later bitmap rebuilds the BlurView and its brush
 * panel. The mode buttons, the amount bar and the brush panel all act on whichever blurView is
 * current. Apply and Cancel report through the listener, which must be set before either is
 * tapped.
 */
package com.garreza.fenlavio.feature.blur;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.cut.BrushSettingsFragment;
import com.garreza.fenlavio.feature.cut.UndoStateListener;
import com.garreza.fenlavio.feature.erasersticker.StickerView;

import app.effects.EffectPreviewView;

/**
 * Background blur ("blur") and colour splash ("colorSplash") on a BlurView: the photo lies under a
 * blurred (or grey) layer that the brush erases and restores. Mode 2 swaps the layers and tells
 * the brush panel to swap erase and restore.
 */
public class BlurFragment extends Fragment {

    /**
     * Apply passes whatever blurView.getOriginalBitmap returns at that moment; onCancel is called
     * with true both from the Cancel button and from onBack.
     */
    public interface BlurListener {
        void onApply(Bitmap result);

        void onCancel(boolean cancelled);
    }

    /**
     * Only "colorSplash" selects the grey layer, the splash title and the hidden amount row; any
     * other value, null included, gets the blur layout.
     */
    private String type;
    private Bitmap bitmap;
    private BlurListener listener;
    private BlurView blurView;
    private FrameLayout canvasFrame;

    public static BlurFragment newInstance(String type) {
        BlurFragment fragment = new BlurFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        // Kept in the field as well as in the arguments; after the fragment is recreated the field
        // is null and onCreateView reads it back from the arguments.
        fragment.type = type;
        return fragment;
    }

    public void setListener(BlurListener listener) {
        this.listener = listener;
    }

    /**
     * Null lets the bitmap go. With the view already there, the brush view starts over on the new
     * bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before onCreateView canvasFrame is null, so the bitmap is only stored and onCreateView
        // builds the view from it.
        if (bitmap != null && canvasFrame != null) {
            buildBlurView();
        }
    }

    /**
     * A starting mask, the sticker and its offset would serve the "eraser_sticker" type, which
     * nothing opens, and no caller hands a mask: they are not kept.
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
    }

    public void setSticker(StickerView sticker) {
    }

    public void setOffset(float offsetX, float offsetY) {
    }

    public void onBack() {
        listener.onCancel(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (type == null) {
            type = requireArguments().getString("type");
        }
        View root = inflater.inflate(R.layout.fragment_blur, container, false);
        canvasFrame = root.findViewById(R.id.blur_canvas);
        boolean splash = "colorSplash".equals(type);
        ((TextView) root.findViewById(R.id.blur_title)).setText(splash ? "Colour splash" : "Blur");
        root.findViewById(R.id.blur_amount_row).setVisibility(splash ? View.GONE : View.VISIBLE);
        ((SeekBar) root.findViewById(R.id.blur_amount)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The amount is applied only when the thumb is let go, so setBlurBitmap runs once
                // per drag rather than on every progress step.
                blurView.setBlurBitmap(seekBar.getProgress());
            }
        });
        // The background button starts marked, matching mode 1; setMode then keeps exactly one of
        // the two buttons marked.
        root.findViewById(R.id.blur_mode_background).setSelected(true);
        root.findViewById(R.id.blur_mode_background).setOnClickListener(view -> setMode(1));
        root.findViewById(R.id.blur_mode_subject).setOnClickListener(view -> setMode(2));
        root.findViewById(R.id.blur_cancel).setOnClickListener(view -> listener.onCancel(true));
        root.findViewById(R.id.blur_apply).setOnClickListener(view -> listener.onApply(blurView.getOriginalBitmap()));
        buildBlurView();
        return root;
    }

    private void setMode(int mode) {
        blurView.setMode(mode);
        getView().findViewById(R.id.blur_mode_background).setSelected(mode == 1);
        getView().findViewById(R.id.blur_mode_subject).setSelected(mode == 2);
        // Sent on every tap, including a tap on the mode already chosen: isToggle is true for mode
        // 2 and false for mode 1.
        LocalBroadcastManager.getInstance(requireContext())
                .sendBroadcast(new Intent("toggle-broadcastintent").putExtra("isToggle", mode == 2));
    }

    /**
     * A new BlurView over the bitmap, fitted into the canvas area, with a brush panel driving it.
     */
    private void buildBlurView() {
        // Clears any earlier BlurView so that a rebuild leaves only one in the frame.
        canvasFrame.removeAllViews();
        blurView = "colorSplash".equals(type)
                ? new BlurView(requireContext(), bitmap, EffectPreviewView.toGrayscale(bitmap))
                : new BlurView(requireContext(), bitmap, true);
        canvasFrame.addView(blurView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Deferred until after layout, because before it the frame's width and height may still be
        // 0, which would give a scale of 0.
        canvasFrame.post(() -> fitBlurView());
        BrushSettingsFragment brush = BrushSettingsFragment.newInstance(30, 70);
        // Primary turns restore on and secondary turns it off; the hardness value becomes the blur
        // radius, and the undo state listener handed in by the panel goes to the BlurView.
        brush.setController(new BrushSettingsFragment.BrushController() {
            @Override
            public void applySecondary() {
                blurView.setRestore(false);
            }

            @Override
            public void applyPrimary() {
                blurView.setRestore(true);
            }

            @Override
            public void setActive(boolean active) {
                blurView.setStateZoom(active);
            }

            @Override
            public void setSize(int size) {
                blurView.setStrokeWidth(size);
            }

            @Override
            public void setHardness(int value) {
                blurView.setBlurRadius(value);
            }

            @Override
            public void onSizeReleased() {
            }

            @Override
            public void onHardnessReleased() {
            }

            @Override
            public void attachView(UndoStateListener stateListener) {
                blurView.setOnUndoStateListener(stateListener);
            }
        });
        brush.setListener(blurView.getOnUndoClick());
        // replace rather than add, so a rebuild swaps out the previous brush panel together with
        // its BlurView.
        getChildFragmentManager().beginTransaction().replace(R.id.blur_brush_container, brush).commit();
    }

    /**
     * The bitmap centred in the canvas area at the largest scale that shows all of it.
     */
    private void fitBlurView() {
        // For a 1080x1920 frame and a 2160x1440 bitmap, scale is min(0.5, 1.33) = 0.5. The
        // vertical offset is (1920 - 1440) / 2 = 240 and the horizontal one is (1080 - 2160) / 2 =
        // -540; both offsets are taken from the unscaled sizes.
        float scale = Math.min((float) canvasFrame.getWidth() / bitmap.getWidth(),
                (float) canvasFrame.getHeight() / bitmap.getHeight());
        blurView.setCavasMatrix((canvasFrame.getHeight() - bitmap.getHeight()) / 2F);
        blurView.setScale(scale);
        blurView.setTranslate((canvasFrame.getWidth() - bitmap.getWidth()) / 2F);
    }
}
