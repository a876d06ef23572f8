/*
 * Mutable holder pairing a filter and its name with a preview bitmap; all fields start null or
 * empty.
 */
package com.garreza.fenlavio.model;

import filter.ImageFilter;

import android.graphics.Bitmap;

public class ThumbnailItem {
    public Bitmap image = null;
    public ImageFilter filter = null;
    public String filterName = "";
}
