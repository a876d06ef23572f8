/*
 * Draws a tall shape with square top-left and bottom-right corners and rounded top-right and
 * bottom-left corners. The shape is drawn in a 375 by 511 unit box and scaled uniformly to the
 * requested size. draw sets the shared scale and positions the canvas with CanvasTranslator and
 * ArcScaleCalculator. It then builds the outline in design units, maps it to pixels through the
 * matrix and passes it with both paints to PathPainter. The paints, path, matrix and scale are
 * static and are rebuilt on each call.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.canvas.CanvasTranslator;
import app.canvas.PathPainter;
import geometry.ArcScaleCalculator;

public class BookmarkIcon2 extends IconDrawer {
	/**
	 * Design-to-pixel factor set at the top of draw; applyPaintStyles flag 1 reads it, so it must
	 * be assigned before any flagged call.
	 */
	public static float scale;
	
	public static final Matrix matrix = new Matrix();
	
	public static final Paint fillPaint   = new Paint();
	public static final Paint strokePaint = new Paint();
	public static final Path  path        = new Path();
	
	// 0-miter join, 1-miter limit, 2-butt cap, 3-transparent stroke
	public static void applyPaintStyles(Integer... flags) {
		// Each call starts from freshly reset paints, so an xfermode or color set while drawing is
		// dropped and the flags only add to the defaults.
		fillPaint.reset();
		strokePaint.reset();
		
		if(colorFilter != null) {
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
				strokePaint.setStrokeJoin(Paint.Join.MITER);
				break;
			case 1:
				strokePaint.setStrokeMiter(4 * scale);
				break;
			case 2:
				strokePaint.setStrokeCap(Paint.Cap.BUTT);
				break;
			case 3:
				strokePaint.setColor(Color.argb(0, 0, 0, 0));
				break;
			}
		}
	}
	
	@Override
	public void draw(Canvas canvas,
	                 float   width,
	                 float   height,
	                 float   fillPosition,
	                 float   strokePosition,
	                 boolean usePorterDuff)
	{
		float w = width / 375.00f;
		float h = height / 511.00f;
		
		// Taking the smaller ratio keeps the whole box inside both sides: 750 by 511 pixels gives
		// w=2 and h=1, so scale is 1.
		scale = w < h ? w : h;
		
		applyPaintStyles();
		
		canvas.save();
		
		float   s   = scale;
		
		CanvasTranslator.translate(s, 511.00f, height, 2.00f, strokePosition, canvas,
		                           ArcScaleCalculator.centerOffset(s, 375.00f, width, 2.00f, fillPosition));
		
		matrix.reset();
		matrix.setScale(scale,
		                scale);
		
		
		canvas.save();
		
		// The stroke gets a fully transparent color and a miter limit of 4 x scale, which is 8 at
		// scale 2.
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setStrokeMiter(4 * scale);
		canvas.translate(0, 0.54f * scale);
		canvas.scale(1.00f, 1.00f);
		
		
		canvas.save();
		
		path.reset();
		// Points are in design units; path.transform(matrix) later multiplies each one by scale.
		path.moveTo(375.79f, 511.00f);
		path.cubicTo(375.79f, 511.00f, 375.79f, 147.70f, 375.79f, 107.80f);
		path.cubicTo(374.83f, 84.34f, 360.70f, 3.84f, 269.09f, 0.00f);
		path.lineTo(0.01f, 0.00f);
		path.cubicTo(0.01f, 0.00f, 0.43f, 375.23f, 0.01f, 387.16f);
		path.cubicTo(-0.40f, 404.85f, 7.42f, 502.36f, 110.69f, 510.18f);
		path.cubicTo(111.51f, 510.59f, 375.79f, 511.00f, 375.79f, 511.00f);
		path.transform(matrix);
		if(usePorterDuff) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		PathPainter.drawPaths(canvas, path, fillPaint, path, strokePaint);
		applyPaintStyles(0x3, 0x2, 0x0, 0x1);
		
		canvas.restore();
		
		
		applyPaintStyles();
		
		canvas.restore();
	}

}
