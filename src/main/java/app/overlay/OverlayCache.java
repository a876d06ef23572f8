package app.overlay;

import android.graphics.Bitmap;

/** The default overlay the frame editor opens with; nothing sets it yet, so it stays null. */
public class OverlayCache {
    public static Bitmap defaultOverlay;
}
