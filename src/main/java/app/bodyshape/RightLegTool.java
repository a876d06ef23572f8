/*
 * Places the starting oval over the photo's right leg.
 */
package app.bodyshape;

import android.graphics.Bitmap;

import com.garreza.fenlavio.feature.slimbody.SlimBodyActivity;
import com.garreza.fenlavio.widgets.imageview.ScaleImage;

/**
 * Slims the leg on the photo's right.
 */
public class RightLegTool extends WarpTool {
    public RightLegTool(Bitmap bitmap, SlimBodyActivity host, ScaleImage view) {
        // On a 1000×1000 photo the oval spans x 500–700, y 620–980.
        super(bitmap, host, view, 0.6f, 0.8f, 0.1f, 0.18f);
    }
}
