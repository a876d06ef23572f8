/*
 * Previews a motion blur of the whole photo in a BlurCutView and hands the blurred bitmap to the
 * listener on apply. buildPreview creates the view in mode 1, pushes the current bar values into
 * it and sets its fit matrix once, on the frame's next layout. Both bars share one listener that
 * calls applyBars only when a drag ends. setBitmap after the view exists rebuilds the preview.
 * Cancel and apply call the listener directly, so it must be set before either is pressed.
 */
package motion;

import app.effect.ui.EffectCallbacks;
import app.util.MatrixUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.cut.BlurCutView;

/**
 * Motion blur of the whole photo, rendered by BlurCutView's motion mode: the distance bar sets how
 * far the copies spread, the angle bar turns their line from horizontal (0) to vertical (100).
 */
public class MotionFragment extends Fragment {
    private Bitmap bitmap;
    private EffectCallbacks.OnResultListener listener;
    private FrameLayout previewFrame;
    private BlurCutView blurView;
    private SeekBar distanceBar;
    private SeekBar angleBar;

    /**
     * Takes no arguments; the photo and listener are supplied later through the setters.
     */
    public static MotionFragment newInstance() {
        return new MotionFragment();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Without a frame the bitmap is only stored, and onCreateView builds the preview from it.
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
        View root = inflater.inflate(R.layout.fragment_motion, container, false);
        previewFrame = root.findViewById(R.id.motion_preview);
        distanceBar = root.findViewById(R.id.motion_distance);
        angleBar = root.findViewById(R.id.motion_angle);
        // Only onStopTrackingTouch does anything, so the blur is recomputed once when the finger
        // lifts rather than at every step of a drag.
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyBars();
            }
        };
        distanceBar.setOnSeekBarChangeListener(barListener);
        angleBar.setOnSeekBarChangeListener(barListener);
        root.findViewById(R.id.motion_cancel).setOnClickListener(view -> onBack());
        // Hands over whatever getBitmap returns from the current blur view at the moment of the
        // click.
        root.findViewById(R.id.motion_apply).setOnClickListener(view -> listener.onApply(blurView.getBitmap()));
        buildPreview();
        return root;
    }

    /**
     * A new BlurCutView over the photo in motion mode, fitted into the preview area once it is
     * laid out.
     */
    private void buildPreview() {
        previewFrame.removeAllViews();
        // The bitmap's own width and height are passed as the view's size arguments, so it must be
        // non-null here.
        blurView = new BlurCutView(requireContext(), bitmap, bitmap.getWidth(), bitmap.getHeight());
        blurView.setModeView(1);
        previewFrame.addView(blurView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Pushing the bars here gives a rebuilt preview the positions the bars already show, not
        // the view's own defaults.
        applyBars();
        previewFrame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Once, before the first draw, which needs the view's matrix.
                previewFrame.removeOnLayoutChangeListener(this);
                // Reads the blurView field when layout happens, so the newest preview gets the
                // matrix even if buildPreview ran more than once.
                blurView.setMatrixSetup(MatrixUtils.createFitMatrix(bitmap, previewFrame.getWidth(), previewFrame.getHeight()));
            }
        });
    }

    private void applyBars() {
        // Distance is progress / 20, so progress 60 gives 3.0; the second argument is always 20.
        blurView.setMotionParams(distanceBar.getProgress() / 20F, 20);
        // The angle bar is scaled from 0..100 to 0..1 and multiplied by the distance the view
        // reports after the call above; with a reported distance of 3.0, progress 50 gives 1.5.
        blurView.setAngleMotion(angleBar.getProgress() / 100F * blurView.getDistanceMotion());
    }
}
