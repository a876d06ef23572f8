/*
 * Holds one text sticker's state: the message, a MyPaint, the baseline anchor, a background colour
 * and alpha kept apart, a font path and a snap flag. set copies another sticker field by field and
 * gives this one its own new MyPaint. getBackgroundColorFinal joins colour and alpha only when
 * asked, and setTextColor keeps the paint's alpha across colour changes. setTextFont records the
 * path even when no typeface loads, so it can be applied again after a restore.
 */
package com.garreza.fenlavio.widgets.textsticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;
import com.bramerel.frame.collageFunction.textsticker.MyPaint;

import app.font.FontLoader;

/**
 * One text sticker: the message, its paint, the baseline point of its first line (xPos, yPos) and
 * a background box. A background colour of bgColorSentinel means no box.
 */
public class TextData extends BaseData {
    public static int bgColorSentinel = Color.TRANSPARENT;

    public String message = "Preview Text";
    public MyPaint textPaint = new MyPaint();
    public float xPos;
    public float yPos;
    /**
     * Starts at the sentinel, so a new sticker draws no box until a colour is set.
     */
    private int backgroundColor = bgColorSentinel;
    private int backgroundAlpha = 255;
    private String fontPath;
    private boolean snapMode;

    public TextData() {
        textPaint.setColor(Color.WHITE);
    }

    public TextData(float textSize) {
        this();
        textPaint.setTextSize(textSize);
    }

    public void set(TextData other) {
        message = other.message;
        textPaint = new MyPaint(other.textPaint);
        xPos = other.xPos;
        yPos = other.yPos;
        backgroundColor = other.backgroundColor;
        backgroundAlpha = other.backgroundAlpha;
        fontPath = other.fontPath;
        snapMode = other.snapMode;
        canvasMatrix.set(other.canvasMatrix);
        imageSaveMatrix = other.imageSaveMatrix == null ? null : new MyMatrix(other.imageSaveMatrix);
    }

    public boolean getSnapMode() {
        return snapMode;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * The background colour with the background alpha, or transparent when there is none.
     */
    public int getBackgroundColorFinal() {
        if (backgroundColor == bgColorSentinel) {
            return Color.TRANSPARENT;
        }
        // Replaces the colour's own alpha byte with backgroundAlpha: colour 0xFF112233 with alpha
        // 128 gives 0x80112233.
        return (backgroundColor & 0x00FFFFFF) | (backgroundAlpha << 24);
    }

    /**
     * Keeps the text opacity; returns the colour now drawn.
     */
    public int setTextColor(int color) {
        int alpha = textPaint.getAlpha();
        textPaint.setColor(color);
        // setColor also takes the alpha from the new colour, so the saved alpha is put back
        // afterwards; the returned colour carries that alpha.
        textPaint.setAlpha(alpha);
        return textPaint.getColor();
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setTextFont(String path, Context context) {
        fontPath = path;
        Typeface typeface = FontLoader.loadTypeface(context, path);
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
    }
}
