package filter;

import app.util.BlurUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Photo adjustments. The with* calls chain brightness (added to each channel), contrast (scale
 * about mid grey) and softness (0..1, the share of a blurred copy mixed in); apply runs them.
 * applyFilter gives a blurred copy at a blur level of 0..25 and remembers the level.
 */
public class ImageFilter {
    private float brightness;
    private float contrast = 1F;
    private float softness;
    private int filterId;

    public ImageFilter withBrightness(float brightness) {
        this.brightness = brightness;
        return this;
    }

    public ImageFilter withContrast(float contrast) {
        this.contrast = contrast;
        return this;
    }

    public ImageFilter withSoftness(float softness) {
        this.softness = softness;
        return this;
    }

    public Bitmap apply(Bitmap bitmap) {
        float offset = brightness + 128F * (1F - contrast);
        ColorMatrix matrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0});
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0F, 0F, paint);
        if (softness > 0F) {
            Paint mix = new Paint();
            mix.setAlpha((int) (Math.min(softness, 1F) * 255));
            canvas.drawBitmap(BlurUtils.blurBitmap(result, 8), 0F, 0F, mix);
        }
        return result;
    }

    public Bitmap applyFilter(Context context, Bitmap source, int level) {
        filterId = level;
        if (source == null) {
            return null;
        }
        if (level <= 0) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The blur runs on a copy at most 500 px wide, then goes back to the source size.
        float scale = Math.min(1F, 500F / source.getWidth());
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * scale)),
                Math.max(1, (int) (source.getHeight() * scale)), true);
        Bitmap blurred = BlurUtils.blurBitmap(small, Math.min(level, 25));
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    public int getFilterId() {
        return filterId;
    }

    public void release() {
        filterId = 0;
    }
}
