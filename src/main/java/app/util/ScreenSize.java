/*
 * Derives UI sizes from the static screen width, which initScreenSize must fill before the getters
 * return non-zero sizes.
 */
package app.util;

import android.app.Activity;

public abstract class ScreenSize {
    public static int screenWidth;
    public static int screenHeight;

    public static int getLargeSize() {
        // For a width of 1080: base 490, large 122 * 3 = 366, small 490 - 366 = 124, margin 72,
        // stroke 54, inner width 936.
        return (getBaseSize() / 4) * 3;
    }

    public static int getBaseSize(){
        return (int)(screenWidth / 2.2);
    }

    public static int getSmallSize() {
        return getBaseSize() - getBaseSize() / 4 * 3;
    }

    public static int getMarginUnit() {
        return screenWidth / 15;
    }

    public static int getStrokeWidth() {
        int width = screenWidth / 20;
        // Widths under 20 still give a stroke of 1.
        if (width <= 0) {
            width = 1;
        }
        return width;
    }

    public static int getInnerWidth(){
        return screenWidth - getMarginUnit() * 2;

    }

    public static void initScreenSize(Activity activity) {
        screenHeight = AdsInitializer.getScreenHeight(activity);
        screenWidth = AdsInitializer.getScreenWidth(activity);
    }
}
