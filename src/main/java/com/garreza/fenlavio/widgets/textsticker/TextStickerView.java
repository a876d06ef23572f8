/*
 * Draws one TextData and gives TextDecorView its content box. The static measure and draw work in
 * text coordinates and are shared with TextStickerHelper.drawText. onDraw applies the canvas
 * matrix around them unless snap mode is on, then draws the selection controls outside that
 * transform, so the handles keep their size.
 */
package com.garreza.fenlavio.widgets.textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bramerel.frame.collageFunction.textsticker.BaseData;

/**
 * A text sticker. A tap on it while it is selected asks its listener to edit it
 * (onDataUpdated).
 */
public class TextStickerView extends TextDecorView {

    public interface OnStickerListener {
        void onTextDecorSelected(TextDecorView view);

        void onDataUpdated(BaseData data);
    }

    private final TextData textData;

    public TextStickerView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
    }

    public TextData getTextData() {
        return textData;
    }

    @Override
    public BaseData getData() {
        return textData;
    }

    @Override
    protected void getContentBounds(RectF out) {
        measure(textData, out);
    }

    @Override
    protected void onSelectedTap() {
        if (stickerListener != null) {
            stickerListener.onDataUpdated(textData);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // In snap mode the text is drawn untransformed, while the hit tests and the frame in
        // TextDecorView still use canvasMatrix.
        if (!textData.getSnapMode()) {
            canvas.concat(textData.canvasMatrix);
        }
        draw(canvas, textData);
        canvas.restore();
        // Controls are drawn after restore, since their corners are already mapped into view
        // coordinates.
        drawControls(canvas);
    }

    /**
     * The box around all lines, with a margin, in text coordinates: the first baseline starts at
     * (xPos, yPos) and the paint's alignment anchors each line there.
     */
    static void measure(TextData data, RectF out) {
        Paint paint = data.textPaint;
        String[] lines = data.message.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        float left = data.xPos;
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            left -= width / 2;
        } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
            left -= width;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The margin is a quarter of the text size: at size 40 the box reaches 10 px past the text
        // on each side.
        float margin = paint.getTextSize() / 4;
        // The top is the first line's ascent above its baseline; the bottom adds one font spacing
        // for each extra line plus the last line's descent, so three lines give two spacings.
        out.set(left - margin, data.yPos + metrics.ascent - margin, left + width + margin,
                data.yPos + metrics.descent + (lines.length - 1) * paint.getFontSpacing() + margin);
    }

    static void draw(Canvas canvas, TextData data) {
        int background = data.getBackgroundColorFinal();
        // A zero colour, which getBackgroundColorFinal returns when there is no box, skips the
        // box.
        if (background != 0) {
            RectF box = new RectF();
            measure(data, box);
            Paint paint = new Paint();
            paint.setColor(background);
            canvas.drawRect(box, paint);
        }
        String[] lines = data.message.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Each line's baseline sits one font spacing below the one before, matching measure.
            canvas.drawText(lines[i], data.xPos, data.yPos + i * data.textPaint.getFontSpacing(), data.textPaint);
        }
    }
}
