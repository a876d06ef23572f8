package com.garreza.fenlavio.widgets.colorpicker;

/**
 * A row of a colour or sticker strip was tapped.
 */
public interface ColorPickListener {
    void onItemClick(int position);
}
