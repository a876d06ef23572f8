/*
 * Draws a rounded square with a heart-shaped hole, then a smaller solid heart inside that hole,
 * leaving a thin gap between the two. Both shapes are drawn in a 297-unit box, mapped to pixels by
 * the scale matrix and enlarged 1.72 times by the canvas. The result fills a 512-unit design box
 * fitted to the requested size. When strokeOnly is set, which drawStroke does around its call to
 * draw, fills are skipped and each shape is stroked with strokeColor and strokeWidth. The static
 * paints, path, matrix and scale are shared by all instances and are reset between shapes by
 * applyPaintStyles.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PathLineBuilder;
import app.canvas.PaintColorRestorer;
import app.canvas.PaintColorSaver;
import geometry.ArcScaleCalculator;

public class HeartIcon2 extends IconDrawer {
	/**
	 * Factor from the 512-unit design box to pixels, set at the top of draw and read by flag 2 of
	 * applyPaintStyles for the miter limit.
	 */
	public static float scale;
	
	public static final Matrix matrix = new Matrix();
	
	public static final Paint fillPaint   = new Paint();
	public static final Paint strokePaint = new Paint();
	public static final Path  path        = new Path();
	
	// 0-color,1-miter,2-miterscale,3-cap,4-transparent
	public static void applyPaintStyles(Integer... flags) {
		fillPaint.reset();
		strokePaint.reset();
		if (colorFilter != null) {
			fillPaint.setColorFilter(colorFilter);
			strokePaint.setColorFilter(colorFilter);
		}
		
		fillPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);
		
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
	
		for(int flag : flags) {
			switch(flag) {
			case 0:
				fillPaint.setColor(Color.parseColor("#000000"));
				break;
			case 1:
				strokePaint.setStrokeJoin(Paint.Join.MITER);
				break;
			case 2:
				strokePaint.setStrokeMiter(4 * scale);
				break;
			case 3:
				strokePaint.setStrokeCap(Paint.Cap.BUTT);
				break;
			case 4:
				strokePaint.setColor(Color.argb(0, 0, 0, 0));
				break;
			}
		}
	}
	
	@Override
	public void draw(Canvas  canvas,
	                 float   width,
	                 float   height,
	                 float   fillPosition,
	                 float   strokePosition,
	                 boolean usePorterDuff)
	{
		float w = width / 512.00f;
		float h = height / 512.00f;
		
		// Taking the smaller ratio keeps the square box inside both sides: 1024 by 512 pixels
		// gives w=2 and h=1, so scale is 1.
		scale = w < h ? w : h;
		
		applyPaintStyles();
		
		canvas.save();
		
		float   s   = scale;
		
		CanvasTranslator.translate(s, 512.00f, height, 2.00f, strokePosition, canvas,
		                           ArcScaleCalculator.centerOffset(s, 512.00f, width, 2.00f, fillPosition));
		
		matrix.reset();
		matrix.setScale(scale,
		                scale);
		
		
		canvas.save();
		
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setStrokeMiter(4 * scale);
		// Path coordinates span 0 to 297, and 297 x 1.72 = 510.84, so this canvas scale brings the
		// shape close to the full 512-unit box on top of the matrix scale.
		canvas.scale(1.72f, 1.72f);
		
		
		canvas.save();
		
		
		canvas.save();
		
		
		canvas.save();
		
		fillPaint.setColor(Color.parseColor("#000000"));
		// The first subpath is a 297-unit square with corners rounded by about 33.47 units, traced
		// leftwards from the top edge.
		PathLineBuilder.moveAndLine(path, 263.54f, 0.00f, 33.47f, 0.00f);
		path.cubicTo(15.01f, 0.00f, 0.00f, 15.01f, 0.00f, 33.47f);
		path.lineTo(0.00f, 263.53f);
		path.cubicTo(0.00f, 281.99f, 15.01f, 297.00f, 33.47f, 297.00f);
		path.lineTo(263.53f, 297.00f);
		path.cubicTo(281.99f, 297.00f, 297.00f, 281.99f, 297.00f, 263.54f);
		path.lineTo(297.00f, 33.47f);
		path.cubicTo(297.00f, 15.01f, 281.99f, 0.00f, 263.54f, 0.00f);
		// The heart subpath runs the opposite way round, from the right side down to the tip at
		// 148.50 and back over the lobes, so under the winding fill rule the heart area stays
		// unfilled inside the square.
		path.moveTo(258.38f, 173.36f);
		path.cubicTo(248.82f, 188.37f, 235.58f, 203.16f, 219.03f, 217.33f);
		path.cubicTo(191.09f, 241.26f, 162.85f, 255.66f, 159.73f, 257.22f);
		path.cubicTo(156.26f, 258.96f, 152.38f, 259.87f, 148.50f, 259.87f);
		path.cubicTo(144.62f, 259.87f, 140.74f, 258.96f, 137.28f, 257.23f);
		path.cubicTo(134.15f, 255.66f, 105.91f, 241.26f, 77.97f, 217.33f);
		path.cubicTo(61.42f, 203.16f, 48.18f, 188.37f, 38.62f, 173.36f);
		path.cubicTo(26.18f, 153.85f, 19.87f, 133.88f, 19.87f, 113.99f);
		path.cubicTo(19.87f, 71.61f, 54.35f, 37.13f, 96.73f, 37.13f);
		path.cubicTo(116.13f, 37.13f, 134.49f, 44.41f, 148.50f, 57.20f);
		path.cubicTo(162.50f, 44.41f, 180.87f, 37.13f, 200.26f, 37.13f);
		path.cubicTo(242.65f, 37.13f, 277.13f, 71.61f, 277.13f, 113.99f);
		path.cubicTo(277.13f, 133.88f, 270.82f, 153.85f, 258.38f, 173.36f);
		path.transform(matrix);
		if(usePorterDuff) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		// In stroke-only mode the fill is skipped and the stroke takes strokeColor and
		// strokeWidth; otherwise the stroke keeps the fully transparent color set earlier.
		if(strokeOnly) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
		} else {
			canvas.drawPath(path,
		                    fillPaint);
		}
		canvas.drawPath(path,
		                strokePaint);
		canvas.restore();
		// Resetting here also drops the xfermode and any stroke-only color and width, so the shape
		// below gets them reapplied along with the transparent, butt-capped, miter-joined stroke.
		applyPaintStyles(0x4, 0x3, 0x1, 0x2);
		PaintColorRestorer.applyColorAndRestore("#000000",
		                                        fillPaint,
		                                        canvas);
		applyPaintStyles(0x4, 0x3, 0x1, 0x2);
		
		fillPaint.setColor(Color.parseColor("#000000"));
		
		canvas.save();
		
		
		canvas.save();
		
		path.reset();
		// The inner heart spans x 34.51 to 262.49, about 14.6 units inside the hole's edges at
		// 19.87 and 277.13, which produces the visible gap.
		path.moveTo(200.27f, 51.77f);
		path.cubicTo(178.70f, 51.77f, 159.67f, 62.79f, 148.50f, 79.50f);
		path.cubicTo(137.33f, 62.79f, 118.30f, 51.77f, 96.73f, 51.77f);
		path.cubicTo(62.42f, 51.77f, 34.51f, 79.68f, 34.51f, 113.99f);
		path.cubicTo(34.51f, 188.62f, 139.36f, 241.90f, 143.82f, 244.13f);
		path.cubicTo(145.30f, 244.87f, 146.90f, 245.24f, 148.50f, 245.24f);
		path.cubicTo(150.10f, 245.24f, 151.71f, 244.87f, 153.18f, 244.13f);
		path.cubicTo(157.64f, 241.90f, 262.49f, 188.62f, 262.49f, 113.99f);
		path.cubicTo(262.49f, 79.68f, 234.58f, 51.77f, 200.27f, 51.77f);
		path.transform(matrix);
		if(usePorterDuff) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		if(strokeOnly) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
		} else {
			canvas.drawPath(path,
		                    fillPaint);
		}
		canvas.drawPath(path,
		                strokePaint);
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2);
		PaintColorSaver.applyColorAndSave("#000000",
		                                  fillPaint,
		                                  canvas);
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		// Each save from here is followed directly by its restore with nothing drawn, so the
		// canvas matrix and clip stay as they were; only the paints are rebuilt each time.
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		
		canvas.save();
		
		canvas.restore();
		applyPaintStyles(0x4, 0x3, 0x1, 0x2, 0x0);
		
		canvas.restore();
		
		
		// Leaves both static paints in plain reset state before the final restore, so this draw's
		// stroke settings do not carry into the next use of the paints.
		applyPaintStyles();
		
		canvas.restore();
	}
	@Override
	public void drawStroke(Canvas  canvas,
	                       float   width,
	                       float   height,
	                       float   fillPosition,
	                       float   strokePosition,
	                       boolean usePorterDuff)
	{
		// draw checks this static flag for each shape; it is set only for this call, so a plain
		// draw still fills.
		strokeOnly = true;
		draw(canvas,
		     width,
		     height,
		     fillPosition,
		     strokePosition,
		     usePorterDuff);
		strokeOnly = false;
	}
}
