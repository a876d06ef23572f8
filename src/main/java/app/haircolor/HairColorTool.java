package app.haircolor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.bodyshape.WarpTool;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.slimbody.SlimBodyActivity;
import com.garreza.fenlavio.widgets.imageview.ScaleImage;

/**
 * Paints a mask over the hair with a round brush (the eraser rubs it out) and shows the painted
 * part recoloured to the chosen swatch: each pixel keeps its lightness and takes the swatch's
 * colour. applyChanges() hands that recoloured part to the screen as a new step. In the screen's
 * hair mode this tool is the whole screen, so a step or a cancel only clears the mask and the tool
 * stays open; opened from the menu it closes like the body tools.
 */
public class HairColorTool implements SlimBodyActivity.Tool {
    private static final int[] COLORS = {0xFF4A2B1B, 0xFF8B4513, 0xFFD4A017, 0xFFB7410E, 0xFF800020,
            0xFF6A0DAD, 0xFF1E6FD9, 0xFF2E8B57, 0xFFFF69B4, 0xFFC0C0C0};
    /**
     * Brush width in screen dp, whatever the zoom.
     */
    private static final float BRUSH_DP = 28;

    private final SlimBodyActivity host;
    private final ScaleImage view;
    private final View panel;
    private final Painter painter;
    private final Bitmap mask;
    private final Canvas maskCanvas;
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int color = COLORS[0];
    private boolean painted;
    /**
     * The whole photo recoloured to tintColor, rebuilt when the screen's photo or the colour
     * changes; the mask lets it through.
     */
    private Bitmap tinted;
    private Bitmap tintedFrom;
    private int tintColor;

    public HairColorTool(Bitmap bitmap, SlimBodyActivity host, ScaleImage view) {
        this.host = host;
        this.view = view;
        mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(mask);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        painter = new Painter(host);
        panel = LayoutInflater.from(host).inflate(R.layout.panel_hair_color, host.toolPanelFrame, false);
        LinearLayout swatches = panel.findViewById(R.id.hair_colors);
        int size = Math.round(36 * host.getResources().getDisplayMetrics().density);
        for (int c : COLORS) {
            View swatch = new View(host);
            swatch.setBackgroundColor(c);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, 0, size / 8, 0);
            swatches.addView(swatch, params);
            swatch.setOnClickListener(v -> {
                color = c;
                for (int i = 0; i < swatches.getChildCount(); i++) {
                    swatches.getChildAt(i).setAlpha(swatches.getChildAt(i) == v ? 1f : 0.4f);
                }
                painter.invalidate();
            });
            swatch.setAlpha(c == color ? 1f : 0.4f);
        }
        View brushButton = panel.findViewById(R.id.hair_brush);
        View eraserButton = panel.findViewById(R.id.hair_eraser);
        brushButton.setSelected(true);
        brushButton.setOnClickListener(v -> {
            brushButton.setSelected(true);
            eraserButton.setSelected(false);
            brush.setXfermode(null);
        });
        eraserButton.setOnClickListener(v -> {
            brushButton.setSelected(false);
            eraserButton.setSelected(true);
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        });
        panel.findViewById(R.id.tool_cancel).setOnClickListener(v -> setActive(false));
        panel.findViewById(R.id.tool_apply).setOnClickListener(v -> {
            if (painted) {
                applyChanges();
            } else {
                setActive(false);
            }
        });
        host.toolPanelFrame.addView(panel);
        if (!host.hairColorMode) {
            host.bottomPanel.setVisibility(View.GONE);
        }
        ((ViewGroup) view.getParent()).addView(painter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Open: back now closes the tool.
        host.inputLocked = false;
    }

    /**
     * If anything was painted, the recoloured painted part goes to the screen, which draws it over
     * its working bitmap, records the step and then calls setActive(true).
     */
    public void applyChanges() {
        if (!painted) {
            return;
        }
        Bitmap overlay = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(overlay).drawBitmap(mask, 0, 0, tintPaint());
        host.drawOverlay(overlay);
        overlay.recycle();
    }

    /**
     * The paint that draws the mask as the recoloured photo.
     */
    private Paint tintPaint() {
        if (tintedFrom != host.workingBitmap || tintColor != color) {
            if (tinted != null) {
                tinted.recycle();
            }
            tintedFrom = host.workingBitmap;
            tintColor = color;
            tinted = recolor(tintedFrom, color);
            tint.setShader(new BitmapShader(tinted, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        return tint;
    }

    /**
     * Each pixel's lightness L (0..1) lays over the colour C: 2·L·C below the middle grey,
     * 1 − 2·(1 − L)·(1 − C) above it, so the middle grey gives C itself and shading stays.
     */
    static Bitmap recolor(Bitmap photo, int color) {
        int w = photo.getWidth();
        int h = photo.getHeight();
        int[] pixels = new int[w * h];
        photo.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float light = (0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p)) / 255f;
            pixels[i] = Color.argb(Color.alpha(p), blend(light, Color.red(color)), blend(light, Color.green(color)), blend(light, Color.blue(color)));
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int blend(float light, int channel) {
        float c = channel / 255f;
        float out = light < 0.5f ? 2 * light * c : 1 - 2 * (1 - light) * (1 - c);
        return Math.round(out * 255);
    }

    /**
     * true after a step was recorded, false to drop the painting: both clear the mask. Outside hair
     * mode the tool then closes.
     */
    @Override
    public void setActive(boolean applied) {
        mask.eraseColor(Color.TRANSPARENT);
        painted = false;
        // The photo has changed under the mask: recolour it afresh next time.
        tintedFrom = null;
        painter.invalidate();
        if (host.hairColorMode) {
            return;
        }
        host.toolPanelFrame.removeView(panel);
        ((ViewGroup) painter.getParent()).removeView(painter);
        host.bottomPanel.setVisibility(View.VISIBLE);
        host.inputLocked = false;
        host.clearTool();
    }

    /**
     * Lies over the photo: shows the painted part recoloured, paints with one finger and hands
     * two-finger gestures (pinch, pan) to the photo view.
     */
    class Painter extends View {
        private boolean zooming;
        private float lastX, lastY;

        Painter(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (painted) {
                canvas.concat(WarpTool.photoToScreen(view, mask));
                canvas.drawBitmap(mask, 0, 0, tintPaint());
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                zooming = false;
            }
            if (zooming || event.getPointerCount() > 1) {
                zooming = true;
                view.onTouchEvent(event);
                invalidate();
                return true;
            }
            Matrix toPhoto = new Matrix();
            Matrix toScreen = WarpTool.photoToScreen(view, mask);
            toScreen.invert(toPhoto);
            float[] point = {event.getX(), event.getY()};
            toPhoto.mapPoints(point);
            if (action == MotionEvent.ACTION_DOWN) {
                lastX = point[0];
                lastY = point[1];
            }
            brush.setStrokeWidth(BRUSH_DP * getResources().getDisplayMetrics().density / toScreen.mapRadius(1));
            maskCanvas.drawLine(lastX, lastY, point[0], point[1], brush);
            painted = true;
            lastX = point[0];
            lastY = point[1];
            invalidate();
            return true;
        }
    }
}
