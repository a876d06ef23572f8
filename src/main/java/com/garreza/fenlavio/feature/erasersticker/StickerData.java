package com.garreza.fenlavio.feature.erasersticker;

import com.bramerel.frame.collageFunction.textsticker.BaseData;

/**
 * Placement of an image sticker: its bitmap is drawn at (xPos, yPos) through the canvas matrix.
 */
public class StickerData extends BaseData {
    public float xPos;
    public float yPos;
}
