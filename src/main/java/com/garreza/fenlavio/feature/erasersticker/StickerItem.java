package com.garreza.fenlavio.feature.erasersticker;

import android.graphics.Bitmap;

/**
 * One entry of the sticker picker. Type 0 is a bundled asset (pathAssets), 2 a file on storage
 * (path), 3 a bitmap handed over directly.
 */
public class StickerItem {
    public String resId;
    public String path;
    public String pathAssets;
    private Bitmap bitmap;
    private int type;

    public StickerItem() {
    }

    public StickerItem(int resourceId, String pathAssets) {
        this.pathAssets = pathAssets;
        this.type = 0;
    }

    public StickerItem(String path, String resId, String pathAssets, String unused) {
        this.path = path;
        this.resId = resId;
        this.pathAssets = pathAssets;
        this.type = 2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public String getPathAssets() {
        return pathAssets;
    }
}
