/*
 * Places the starting oval over the photo's left leg.
 */
package app.bodyshape;

import android.graphics.Bitmap;

import com.garreza.fenlavio.feature.slimbody.SlimBodyActivity;
import com.garreza.fenlavio.widgets.imageview.ScaleImage;

/**
 * Slims the leg on the photo's left.
 */
public class LeftLegTool extends WarpTool {
    public LeftLegTool(Bitmap bitmap, SlimBodyActivity host, ScaleImage view) {
        // On a 1000×1000 photo the oval spans x 300–500, y 620–980.
        super(bitmap, host, view, 0.4f, 0.8f, 0.1f, 0.18f);
    }
}
