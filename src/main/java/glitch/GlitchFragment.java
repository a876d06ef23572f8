/*
 * Shows a live preview of the photo's glitch effects and hands the chosen result to the listener.
 * The preview is an EffectPreviewView rebuilt inside previewFrame whenever the view is created or
 * a new bitmap arrives after that. Numbered mode buttons, a strength bar and the apply button all
 * act on whichever preview previewView holds at the time. Every layout change of the frame refits
 * the photo to the frame's size. Cancel and apply call the listener directly, so it must be set
 * before either button is pressed.
 */
package glitch;

import app.effect.ui.EffectCallbacks;
import app.effects.EffectPreviewView;
import app.util.MatrixUtils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.garreza.fenlavio.R;

/**
 * Glitch and colour effects of EffectPreviewView: a row of modes and a strength bar over the
 * fitted preview. Apply hands on the preview's result.
 */
public class GlitchFragment extends Fragment {
    /** EffectPreviewView's modes; 7 and 8 are left out, they show the photo unchanged. */
    static final int[] MODES = {0, 1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};

    /**
     * The photo the preview is built from; fitPreview also reads it, so it must be the same photo
     * the current preview shows.
     */
    private Bitmap bitmap;
    private EffectCallbacks.OnResultListener listener;
    private FrameLayout previewFrame;
    /**
     * Replaced by each buildPreview; every control reaches the newest preview through this field
     * rather than holding its own reference.
     */
    private EffectPreviewView previewView;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before onCreateView there is no frame yet, so the bitmap is only stored and onCreateView
        // builds the preview from it.
        if (bitmap != null && previewFrame != null) {
            buildPreview();
        }
    }

    public void setListener(EffectCallbacks.OnResultListener listener) {
        this.listener = listener;
    }

    public void onBack() {
        listener.onCancel(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_glitch, container, false);
        previewFrame = root.findViewById(R.id.glitch_preview);
        // The fit matrix depends on the frame's current width and height, so it is recomputed on
        // every layout change, not once.
        previewFrame.addOnLayoutChangeListener((view, left, top, right, bottom, l, t, r, b) -> fitPreview());
        LinearLayout modeRow = root.findViewById(R.id.glitch_modes);
        // Buttons are labelled by position, not by mode: the eighth button reads "8" but sets mode
        // 9, because MODES skips 7 and 8.
        for (int i = 0; i < MODES.length; i++) {
            int mode = MODES[i];
            Button button = new Button(requireContext());
            button.setText(String.valueOf(i + 1));
            button.setBackgroundResource(R.drawable.tool_toggle);
            button.setTextColor(Color.WHITE);
            button.setSelected(i == 0);
            button.setOnClickListener(view -> {
                previewView.setMode(mode);
                // Each child is compared with the clicked view, so after any click exactly one
                // button in the row is selected.
                for (int j = 0; j < modeRow.getChildCount(); j++) {
                    modeRow.getChildAt(j).setSelected(modeRow.getChildAt(j) == view);
                }
            });
            modeRow.addView(button);
        }
        ((SeekBar) root.findViewById(R.id.glitch_strength)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for every progress step while dragging, so the preview follows the bar as
                // it moves.
                previewView.setTranslateValues(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.findViewById(R.id.glitch_cancel).setOnClickListener(view -> onBack());
        // Reads the result at the moment of the click from the current preview, so a rebuilt
        // preview's output is what gets applied.
        root.findViewById(R.id.glitch_apply).setOnClickListener(view -> listener.onApply(previewView.getResultBitmap()));
        buildPreview();
        return root;
    }

    private void buildPreview() {
        // Drops the previous preview so the frame never holds two previews at once.
        previewFrame.removeAllViews();
        previewView = new EffectPreviewView(requireContext(), bitmap);
        previewFrame.addView(previewView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The photo centred in the preview area at the largest scale that shows all of it.
     */
    private void fitPreview() {
        // Runs from the layout listener, which can only fire after onCreateView has called
        // buildPreview, so previewView is set by then.
        previewView.setSetUpMatrix(MatrixUtils.createFitMatrix(bitmap, previewFrame.getWidth(), previewFrame.getHeight()));
    }
}
