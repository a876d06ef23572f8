/*
 * Draws colors as circles in equal cells from the left, rings the one at index selected in grey,
 * and maps a lifted touch back to a cell index. The cell width, shared by drawing and touch, is
 * the larger of the view's height and its width divided among the colours. setColors remeasures
 * because the wanted width grows with the number of colours.
 */
package com.garreza.fenlavio.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of round colour swatches, one square cell each (as tall as the view). A tap selects a
 * swatch, rings it and reports its colour.
 */
public class ColorListPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    /**
     * -1 means no swatch is ringed; it is also the value left when setSelectedColor finds no
     * match.
     */
    private int selected = -1;
    private OnColorChangedListener listener;

    public ColorListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        requestLayout();
        invalidate();
    }

    /**
     * Rings the first swatch of this colour, or none.
     */
    public void setSelectedColor(int color) {
        selected = -1;
        for (int i = 0; i < colors.length && selected < 0; i++) {
            if (colors[i] == color) {
                selected = i;
            }
        }
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private float cellWidth() {
        // Returns 1 for an empty list so nothing divides by zero. With width 600, height 40 and 5
        // colours it gives max(40, 120) = 120.
        return colors.length == 0 ? 1 : Math.max(getHeight(), (float) getWidth() / colors.length);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40 dp of height and one square cell per colour: at density 2 with 6 colours
        // that is 80 px by 480 px, within the parent's specs.
        int height = resolveSize((int) (40 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(resolveSize(height * colors.length, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellWidth();
        // A radius of 0.4 of the height leaves a gap between neighbouring circles, since cells are
        // at least as wide as they are tall. The ring is a fifth of the radius wide, 6.4 px at 80
        // px high.
        float radius = getHeight() * 0.4f;
        for (int i = 0; i < colors.length; i++) {
            float cx = cell * i + cell / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, getHeight() / 2f, radius, paint);
            if (i == selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius / 5);
                paint.setColor(Color.GRAY);
                canvas.drawCircle(cx, getHeight() / 2f, radius, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // With 120 px cells, a touch lifted at x = 250 selects index 2; a touch past the last
            // cell falls outside the range and changes nothing.
            int index = (int) (event.getX() / cellWidth());
            if (index >= 0 && index < colors.length) {
                selected = index;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(colors[index]);
                }
            }
        }
        // Always true, so the view keeps receiving the gesture that began with ACTION_DOWN and
        // gets its ACTION_UP.
        return true;
    }
}
