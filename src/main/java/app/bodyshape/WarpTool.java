package app.bodyshape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.slimbody.SlimBodyActivity;
import com.garreza.fenlavio.widgets.imageview.ScaleImage;

/**
 * The body tools: an oval over the photo, moved by dragging it, whose pixels are pulled toward its
 * vertical centre line, most in the middle and fading to nothing at its rim, so whatever it covers
 * comes out slimmer. The strength bar sets how far. Apply hands the reshaped photo to the screen as
 * a new step; Cancel (or back) closes the tool and leaves the photo as it was. The tools differ
 * only in where the oval starts.
 */
public abstract class WarpTool implements SlimBodyActivity.Tool {
    /**
     * At full strength the middle of the oval shows what lay 40% further out (below 1.25 no two
     * pixels of a row swap places).
     */
    static final float MAX_SQUEEZE = 0.4f;

    final SlimBodyActivity host;
    final ScaleImage view;
    /**
     * The oval's bounds, in photo pixels.
     */
    final RectF region;
    final View panel;
    final SeekBar strength;
    final Guide guide;
    /**
     * The warped pixels of the oval's bounds (clipped to the photo), drawn over the photo as a
     * preview and written into it on apply.
     */
    int[] warped;
    int left, top, boxWidth, boxHeight;
    Bitmap preview;

    /**
     * The oval's centre and radii are fractions of the photo's width and height.
     */
    WarpTool(Bitmap bitmap, SlimBodyActivity host, ScaleImage view, float centerX, float centerY, float radiusX, float radiusY) {
        this.host = host;
        this.view = view;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        region = new RectF((centerX - radiusX) * w, (centerY - radiusY) * h, (centerX + radiusX) * w, (centerY + radiusY) * h);
        panel = LayoutInflater.from(host).inflate(R.layout.panel_warp_tool, host.toolPanelFrame, false);
        strength = panel.findViewById(R.id.tool_strength);
        strength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        panel.findViewById(R.id.tool_cancel).setOnClickListener(v -> setActive(false));
        panel.findViewById(R.id.tool_apply).setOnClickListener(v -> apply());
        host.toolPanelFrame.addView(panel);
        host.bottomPanel.setVisibility(View.GONE);
        guide = new Guide(host);
        ((ViewGroup) view.getParent()).addView(guide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        updatePreview();
        // Open: back now closes the tool.
        host.inputLocked = false;
    }

    /**
     * Maps photo pixels to the view: its image matrix after the drawable's own density scaling.
     */
    public static Matrix photoToScreen(ScaleImage view, Bitmap photo) {
        Matrix matrix = new Matrix(view.getImageMatrix());
        matrix.preScale((float) view.getDrawable().getIntrinsicWidth() / photo.getWidth(),
                (float) view.getDrawable().getIntrinsicHeight() / photo.getHeight());
        return matrix;
    }

    void updatePreview() {
        warp();
        if (preview != null) {
            preview.recycle();
        }
        preview = boxWidth > 0 && boxHeight > 0 ? Bitmap.createBitmap(warped, boxWidth, boxHeight, Bitmap.Config.ARGB_8888) : null;
        guide.invalidate();
    }

    /**
     * Fills warped: inside the oval each pixel takes the colour found further out along its row,
     * cx + (x - cx) * (1 + a * (1 - r²)²), where r is the distance from the centre in radii and a
     * the strength. Outside the oval nothing moves.
     */
    void warp() {
        // Undo and redo swap the screen's bitmap, so it is read afresh each time.
        Bitmap source = host.workingBitmap;
        left = Math.max(0, (int) Math.floor(region.left));
        top = Math.max(0, (int) Math.floor(region.top));
        boxWidth = Math.min(source.getWidth(), (int) Math.ceil(region.right)) - left;
        boxHeight = Math.min(source.getHeight(), (int) Math.ceil(region.bottom)) - top;
        if (boxWidth <= 0 || boxHeight <= 0) {
            return;
        }
        int[] pixels = new int[boxWidth * boxHeight];
        source.getPixels(pixels, 0, boxWidth, left, top, boxWidth, boxHeight);
        warped = pixels.clone();
        float amount = MAX_SQUEEZE * strength.getProgress() / strength.getMax();
        float cx = region.centerX();
        float cy = region.centerY();
        float rx = region.width() / 2;
        float ry = region.height() / 2;
        for (int y = 0; y < boxHeight; y++) {
            float dy = (top + y + 0.5f - cy) / ry;
            int row = y * boxWidth;
            for (int x = 0; x < boxWidth; x++) {
                float dx = (left + x + 0.5f - cx) / rx;
                float r2 = dx * dx + dy * dy;
                if (r2 >= 1) {
                    continue;
                }
                float fall = (1 - r2) * (1 - r2);
                float from = cx + (left + x + 0.5f - cx) * (1 + amount * fall) - left - 0.5f;
                int x0 = Math.max(0, Math.min(boxWidth - 1, (int) Math.floor(from)));
                int x1 = Math.min(boxWidth - 1, x0 + 1);
                warped[row + x] = mix(pixels[row + x0], pixels[row + x1], Math.max(0, Math.min(1, from - x0)));
            }
        }
    }

    static int mix(int a, int b, float t) {
        return Color.argb(
                Math.round(Color.alpha(a) + (Color.alpha(b) - Color.alpha(a)) * t),
                Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    /**
     * The whole photo with the oval reshaped goes to the screen, which draws it over its working
     * bitmap, records the step and then calls setActive(true).
     */
    void apply() {
        Bitmap result = host.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (preview != null) {
            result.setPixels(warped, 0, boxWidth, left, top, boxWidth, boxHeight);
        }
        host.drawOverlay(result);
        result.recycle();
    }

    /**
     * Closes the tool, whether its result was applied (true) or dropped (false).
     */
    @Override
    public void setActive(boolean applied) {
        host.toolPanelFrame.removeView(panel);
        ((ViewGroup) guide.getParent()).removeView(guide);
        if (preview != null) {
            preview.recycle();
        }
        host.bottomPanel.setVisibility(View.VISIBLE);
        host.inputLocked = false;
        host.clearTool();
    }

    /**
     * Lies over the photo: draws the preview and the oval's outline, moves the oval when a drag
     * starts inside it, and hands any other touch (pan, pinch) to the photo view.
     */
    class Guide extends View {
        private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean dragging;
        private float lastX, lastY;

        Guide(Context context) {
            super(context);
            outline.setStyle(Paint.Style.STROKE);
            outline.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            outline.setColor(0xFFFF5C8A);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Matrix matrix = photoToScreen(view, host.workingBitmap);
            if (preview != null) {
                RectF box = new RectF(left, top, left + boxWidth, top + boxHeight);
                matrix.mapRect(box);
                canvas.drawBitmap(preview, null, box, null);
            }
            RectF oval = new RectF(region);
            matrix.mapRect(oval);
            canvas.drawOval(oval, outline);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Matrix inverse = new Matrix();
            photoToScreen(view, host.workingBitmap).invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragging = region.contains(point[0], point[1]);
            }
            if (!dragging || event.getPointerCount() > 1) {
                dragging = false;
                view.onTouchEvent(event);
                invalidate();
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                region.offset(point[0] - lastX, point[1] - lastY);
                updatePreview();
            }
            lastX = point[0];
            lastY = point[1];
            return true;
        }
    }
}
