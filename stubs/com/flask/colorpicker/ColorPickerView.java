/*
 * Stand-in for the flask colour picker library (com.github.QuadFlask:colorpicker), which no
 * registry here serves: only what the project calls. A grid of swatches: `density` hues across,
 * in full, light and dark shades, and a row of greys; a tap selects one.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER }

    private static final int ROWS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int colorAt(int column, int row) {
        if (row == ROWS - 1) {
            int grey = 255 * column / (density - 1);
            return Color.rgb(grey, grey, grey);
        }
        float[] hsv = {360f * column / density, row == 1 ? 0.4f : 1f, row == 2 ? 0.55f : 1f};
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * ROWS / density);
    }

    /**
     * Paints a grid of square swatches, whereas the flask library's view draws a colour wheel.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / density;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < density; column++) {
                int color = colorAt(column, row);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawRect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell, paint);
                if (color == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(cell / 8);
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = (float) getWidth() / density;
        int column = (int) (event.getX() / cell);
        int row = (int) (event.getY() / cell);
        if (event.getAction() == MotionEvent.ACTION_UP && column >= 0 && column < density && row >= 0 && row < ROWS) {
            selectedColor = colorAt(column, row);
            invalidate();
        }
        return true;
    }
}
