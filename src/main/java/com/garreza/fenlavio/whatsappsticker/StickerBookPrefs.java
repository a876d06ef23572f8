package com.garreza.fenlavio.whatsappsticker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Use to clear sticker data from app SharedPreferences
 */
public abstract class StickerBookPrefs {

    /**
     * Clear sticker data from app SharedPreferences
     *
     * @param ctx Android context
     */
    public static void clearStickerBook(Context ctx) {
        // Mode 0 is MODE_PRIVATE. Only the "stickerbook" key is removed, and apply writes to disk
        // asynchronously.
        SharedPreferences prefs = ctx
                .getSharedPreferences("StickerMaker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("stickerbook");
        editor.apply();
    }
}
