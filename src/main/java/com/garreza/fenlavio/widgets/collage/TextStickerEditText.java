package com.garreza.fenlavio.widgets.collage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The message field of the text editor.
 */
public class TextStickerEditText extends AppCompatEditText {

    public TextStickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
