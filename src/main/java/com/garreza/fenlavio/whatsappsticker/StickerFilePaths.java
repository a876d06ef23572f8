/*
 * Joins the app's private files directory and the given name with "/" into a path string.
 */
package com.garreza.fenlavio.whatsappsticker;

import android.content.Context;

public abstract class StickerFilePaths {

    public static String buildFilePath(Context mContext, String file) {
        return mContext.getFilesDir() + "/" + file;
    }
}
