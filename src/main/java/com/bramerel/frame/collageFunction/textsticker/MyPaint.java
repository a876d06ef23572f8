package com.bramerel.frame.collageFunction.textsticker;

import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A text Paint that survives serialization: colour (with alpha), size, alignment and flags are
 * written and read back. The typeface is not; its owner reloads it from the font path.
 */
public class MyPaint extends Paint implements Serializable {

    public MyPaint() {
        super(Paint.ANTI_ALIAS_FLAG);
    }

    public MyPaint(Paint src) {
        super(src);
    }

    /**
     * 0 for LEFT, 1 for CENTER, 2 for RIGHT.
     */
    public static int alignValue(Paint paint) {
        Paint.Align align = paint.getTextAlign();
        if (align == Paint.Align.CENTER) {
            return 1;
        }
        return align == Paint.Align.RIGHT ? 2 : 0;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(getColor());
        out.writeFloat(getTextSize());
        out.writeInt(alignValue(this));
        out.writeInt(getFlags());
    }

    private void readObject(ObjectInputStream in) throws IOException {
        setColor(in.readInt());
        setTextSize(in.readFloat());
        setTextAlign(Paint.Align.values()[in.readInt()]);
        setFlags(in.readInt());
    }
}
