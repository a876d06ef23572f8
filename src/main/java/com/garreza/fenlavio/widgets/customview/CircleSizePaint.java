package com.garreza.fenlavio.widgets.customview;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of the eraser brush while its size or hardness bar is dragged: a filled circle of the
 * brush size, its edge softened by the hardness the way the eraser softens its stroke.
 */
public class CircleSizePaint extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float size = 50F;
    private float hardness = 50F;

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // BlurMaskFilter is applied only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hardness >= 100F || size <= 0F) {
            paint.setMaskFilter(null);
        } else {
            paint.setMaskFilter(new BlurMaskFilter(size * (100F - Math.max(hardness, 0F)) * 1.8F / 200F,
                    BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawCircle(getWidth() / 2F, getHeight() / 2F, size / 2F, paint);
    }
}
