package motion;

import app.effect.ui.EffectCallbacks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.garreza.fenlavio.R;

/**
 * Motion blur of the whole photo: copies of it shifted along a line and averaged. The distance
 * bar (0..100) sets the line's length as a share of the photo's longer side (100 = a tenth), the
 * angle bar (0..100) its direction (0..360 degrees).
 */
public class MotionFragment extends Fragment {
    private static final int COPIES = 12;

    private Bitmap bitmap;
    private EffectCallbacks.OnResultListener listener;
    private ImageView preview;
    private SeekBar distanceBar;
    private SeekBar angleBar;

    public static MotionFragment newInstance() {
        return new MotionFragment();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null && preview != null) {
            showPreview();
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
        preview = root.findViewById(R.id.motion_preview);
        distanceBar = root.findViewById(R.id.motion_distance);
        angleBar = root.findViewById(R.id.motion_angle);
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showPreview();
            }
        };
        distanceBar.setOnSeekBarChangeListener(barListener);
        angleBar.setOnSeekBarChangeListener(barListener);
        root.findViewById(R.id.motion_cancel).setOnClickListener(view -> onBack());
        root.findViewById(R.id.motion_apply).setOnClickListener(view -> listener.onApply(render()));
        showPreview();
        return root;
    }

    private void showPreview() {
        preview.setImageBitmap(render());
    }

    private Bitmap render() {
        float length = Math.max(bitmap.getWidth(), bitmap.getHeight()) * distanceBar.getProgress() / 1000F;
        return motionBlur(bitmap, length, angleBar.getProgress() * 3.6F);
    }

    /**
     * COPIES copies spread evenly along a line of the given length through the photo's place,
     * each drawn at 1/(i+1) opacity so that together they are their average.
     */
    static Bitmap motionBlur(Bitmap source, float length, float angleDegrees) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        double angle = Math.toRadians(angleDegrees);
        for (int i = 0; i < COPIES; i++) {
            float t = length * ((float) i / (COPIES - 1) - 0.5F);
            paint.setAlpha(255 / (i + 1));
            canvas.drawBitmap(source, (float) (t * Math.cos(angle)), (float) (t * Math.sin(angle)), paint);
        }
        return result;
    }
}
