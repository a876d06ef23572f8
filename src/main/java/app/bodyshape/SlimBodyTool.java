package app.bodyshape;

import android.graphics.Bitmap;

import com.garreza.fenlavio.feature.slimbody.SlimBodyActivity;
import com.garreza.fenlavio.widgets.imageview.ScaleImage;

/**
 * Slims the torso, a wide band across the middle of the photo.
 */
public class SlimBodyTool extends WarpTool {
    public SlimBodyTool(Bitmap bitmap, SlimBodyActivity host, ScaleImage view) {
        super(bitmap, host, view, 0.5f, 0.5f, 0.3f, 0.22f);
    }
}
