/*
 * Callback reporting a changed sticker item together with an integer modification type.
 */
package com.garreza.fenlavio.feature.erasersticker;

public interface StickerChangeListener {
  void onItemChanged(StickerItem selectedItem, int modificationType);
}
