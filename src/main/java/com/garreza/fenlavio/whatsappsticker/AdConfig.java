package com.garreza.fenlavio.whatsappsticker;

import java.util.ArrayList;

/**
 * The sticker book held in memory; clearStickerData empties it with the saved one.
 */
abstract class AdConfig {
    static ArrayList<Object> entries = new ArrayList<>();
}
