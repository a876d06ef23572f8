/*
 * Places the starting oval over the photo's left arm.
 */
package app.bodyshape;

import android.graphics.Bitmap;

import com.garreza.fenlavio.feature.slimbody.SlimBodyActivity;
import com.garreza.fenlavio.widgets.imageview.ScaleImage;

/**
 * Slims the arm on the photo's left.
 */
public class LeftArmTool extends WarpTool {
    public LeftArmTool(Bitmap bitmap, SlimBodyActivity host, ScaleImage view) {
        // On a 1000×1000 photo the oval spans x 100–340, y 250–650.
        super(bitmap, host, view, 0.22f, 0.45f, 0.12f, 0.2f);
    }
}
