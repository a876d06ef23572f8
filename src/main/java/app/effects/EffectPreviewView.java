/*
 * Renders one image effect of a source bitmap as a custom View, chosen by an integer mode and
 * tuned by translateValue. The constructor builds three single-channel copies of the source, a
 * GPUImage holding the source and a soft blur paint. renderMode dispatches on mode: modes 0 to 3
 * recombine the colour copies in warpFrames, most modes from 4 to 12 run a GPUImage filter, and 13
 * to 19 composite with Canvas calls. Any mode without a case, such as 7 or 8, yields the source
 * itself. Each setter stores its value and invalidates, so onDraw renders afresh through
 * renderMode.
 */
package app.effects;


import app.util.BitmapUtils2;

import com.garreza.fenlavio.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.SweepGradient;
import android.graphics.Xfermode;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;

public class EffectPreviewView extends View {
   /**
    * Every working bitmap takes its width, height and config from this bitmap, so it must be set
    * before initResources runs.
    */
   Bitmap source;

   Context context;
   /**
    * Selects the effect in renderMode and again inside warpFrames; drawGridBlur sets it to 0 for a
    * moment and then back to 16.
    */
   int mode;
   RectF bounds;

   Matrix mainMatrix;
   Matrix spareMatrix;
   /**
    * LightingColorFilter multiplies each channel by the given colour and adds 0, so each filter
    * keeps one channel: red keeps only red, and so on.
    */
   LightingColorFilter redFilter;
   LightingColorFilter greenFilter;
   LightingColorFilter blueFilter;

   /**
    * Built on the first colorBand call and kept, so a later change to the source size does not
    * move it.
    */
   RectF bandRect;

   /**
    * Applied to the view canvas in onDraw; setSetUpMatrix copies values into this instance.
    */
   Matrix setupMatrix;
   /**
    * One number with two uses: mapPercent treats it as a percent (0 gives the minimum, 100 the
    * maximum), while warpFrames shifts mesh columns and canvases by it in pixels.
    */
   private int translateValue = 0;
   /**
    * LIGHTEN keeps the larger value of each channel, so stacking the single-channel layers with it
    * rebuilds a full-colour image.
    */
   Paint lightenPaint;

   Path gridPath;
   Path meshPath;
   Paint gridStrokePaint;

   Paint bluePaint;
   Paint greenPaint;
   Paint redPaint;
   /**
    * Filled once in initResources, each holding one channel of the source.
    */
   Bitmap redLayer;
   Bitmap greenLayer;
   Bitmap blueLayer;
   Canvas redCanvas;
   Canvas greenCanvas;
   Canvas blueCanvas;

   /**
    * Holds the source from initResources; each GPU mode swaps in a new filter and reads back a
    * filtered bitmap.
    */
   private GPUImage gpuImage;


   /**
    * Incremented per zoomBlur level and reset to 0 by zoomLight before the first level.
    */
   int zoomDepth;
   /**
    * Cell size shared by warpFrames (10 by 5 grid) and meshWarp (gridCols by gridRows); each
    * method writes it before reading it.
    */
   float cellWidth;
   float cellHeight;

   Paint meshPaint;

   Matrix rotateMatrix;
   SweepGradient sweepShader;
   RadialGradient radialShader;
   Paint sweepPaint;
   /**
    * Sweep colours start and end on red, so the seam of the sweep gradient has no jump.
    */
   int[] sweepColors;

   /**
    * These five hold the last render of modes 19, 16, 18, 15 and 13 for getResultBitmap.
    */
   private Bitmap meshBitmap;
   private Bitmap gridBitmap;
   private Bitmap sweepBitmap;
   private Bitmap lightBitmap;
   private Bitmap glitchBitmap;

   /**
    * Half the width of the colorBand stripe; 0 means it has not been computed yet.
    */
   int bandWidth;
   Paint bandPaint;

   private Paint blurPaint;

   /**
    * Parallel arrays of colour strings for Color.parseColor; gradientOverlay reads both at the
    * same index.
    */
   String[] endColors;
   String[] startColors;

   int gridCols;
   int gridRows;
   /**
    * x,y pairs for a (gridCols+1) by (gridRows+1) vertex grid, as drawBitmapMesh expects.
    */
   float[] meshVerts;
   /**
    * True until meshWarp builds its paint and path on its first call.
    */
   boolean initialized;

   /**
    * Line spacing written by drawGridBlur (height/100) and by meshWarp (height/200).
    */
   float gridSpacing;
   private float strokeWidth;
   private float maskPercent;
   float blurPercent;
   /**
    * Amount subtracted from the zoom factor per zoomBlur level and the stop threshold for that
    * recursion.
    */
   float zoomStep;

   private float centerX;
   private float centerY;

   public EffectPreviewView(Context context, Bitmap src) {
      super(context);
      mode = 0;
      this.translateValue = 0;
      this.maskPercent = 10.0F;
      bandWidth = 0;
      this.blurPercent = 20.0F;
      this.zoomStep = 0.1F;
      this.zoomDepth = 0;
      this.gridCols = 100;
      this.gridRows = 100;
      // 101 by 101 vertices times 2 coordinates gives 20402 floats.
      this.meshVerts = new float[(this.gridCols + 1) * (this.gridRows + 1) * 2];
      this.initialized = true;
      this.rotateMatrix = new Matrix();
      this.sweepColors = new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
      this.context = context;
      this.source = src;
      this.setupMatrix = new Matrix();
      // Must run after source and context are set, because it reads both, and while translateValue
      // is still 0.
      this.initResources();
      this.startColors = this.getResources().getStringArray(R.array.start_color_array);
      this.endColors = this.getResources().getStringArray(R.array.end_color_array);
      // Integer division before the cast: a width of 1001 gives a centre of 500.
      this.centerX = (float)(src.getWidth() / 2);
      this.centerY = (float)(src.getHeight() / 2);
   }

   private Bitmap renderMode() {
      // Builds a new bitmap on every call, except that unknown modes return the source object
      // itself.
      switch(this.mode) {
      // Modes 0 to 3 share warpFrames, which switches on mode again to pick which layer is
      // shifted.
      case 0:
         return this.warpFrames(this.redLayer, this.greenLayer, this.blueLayer);
      case 1:
         return this.warpFrames(this.redLayer, this.greenLayer, this.blueLayer);
      case 2:
         return this.warpFrames(this.redLayer, this.greenLayer, this.blueLayer);
      case 3:
         return this.warpFrames(this.redLayer, this.greenLayer, this.blueLayer);
      case 4:
         // Each GPU case makes a new filter, sets it on the shared gpuImage, and returns a new
         // filtered bitmap.
         GPUImageColorInvertFilter invertFilter = new GPUImageColorInvertFilter();
         this.gpuImage.setFilter(invertFilter);
         return this.gpuImage.getBitmapWithFilterApplied();
      case 5:
         GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
         // Maps 0..100 to -2..2; at 50 the contrast passed is 0.
         contrastFilter.setContrast(this.mapPercent(this.translateValue, -2.0F, 2.0F));
         this.gpuImage.setFilter(contrastFilter);
         return this.gpuImage.getBitmapWithFilterApplied();
      case 6:
         GPUImagePixelationFilter rangeFilter = new GPUImagePixelationFilter();
         // Pixel size runs from 1 at 0 to 100 at 100; at 50 it is 50.5.
         rangeFilter.setPixel(this.mapPercent(this.translateValue, 1.0F, 100.0F));
         this.gpuImage.setFilter(rangeFilter);
         return this.gpuImage.getBitmapWithFilterApplied();
      case 9:
         GPUImageEmbossFilter adjustFilter = new GPUImageEmbossFilter();
         adjustFilter.setIntensity(this.mapPercent(this.translateValue, 0.0F, 4.0F));
         this.gpuImage.setFilter(adjustFilter);
         return this.gpuImage.getBitmapWithFilterApplied();
      case 10:
         GPUImageSobelEdgeDetectionFilter serialNumberPaintFilter = new GPUImageSobelEdgeDetectionFilter();
         serialNumberPaintFilter.setLineSize(this.mapPercent(this.translateValue, 0.0F, 2.0F));
         this.gpuImage.setFilter(serialNumberPaintFilter);
         return this.gpuImage.getBitmapWithFilterApplied();
      case 11:
         GPUImageSwirlFilter swirlFilter = new GPUImageSwirlFilter();
         // Angle and radius take the same mapped value, so both grow together.
         swirlFilter.setAngle(this.mapPercent(this.translateValue, 0.0F, 2.0F));
         swirlFilter.setRadius(this.mapPercent(this.translateValue, 0.0F, 2.0F));
         this.gpuImage.setFilter(swirlFilter);
         return this.gpuImage.getBitmapWithFilterApplied();
      case 12:
         GPUImageCrosshatchFilter vignetteFilter = new GPUImageCrosshatchFilter();
         // At 100 the spacing is 0.06 and the line width 0.006; at 0 both are 0.
         vignetteFilter.setCrossHatchSpacing(this.mapPercent(this.translateValue, 0.0F, 0.06F));
         vignetteFilter.setLineWidth(this.mapPercent(this.translateValue, 0.0F, 0.006F));
         this.gpuImage.setFilter(vignetteFilter);
         return this.gpuImage.getBitmapWithFilterApplied();
      case 13:
         // Modes 13 to 19 draw with Canvas and, except 14 and 17, also store their result in a
         // field.
         return this.glitchBars();
      case 14:
         return this.gradientOverlay();
      case 15:
         return this.zoomLight();
      case 16:
         return this.drawGridBlur();
      case 17:
         return this.colorBand();
      case 18:
         return this.rotateBlur();
      case 19:
         return this.meshWarp();
      }
      return this.source;
   }

   // Draws the source scaled down and recursively stacks smaller copies on top.
   private Bitmap zoomBlur(float from, float to) {
      ++this.zoomDepth;
      Matrix matrix = new Matrix();
      // Each level's scale is from/to. From zoomLight at translateValue 0, the first call gets
      // (0.15, 0.9) giving 0.167, and the next gets (0.067, about 1.011) giving about 0.066.
      float factor = from / to;
      matrix.setScale(factor, factor, (float)(this.source.getWidth() / 2), (float)(this.source.getHeight() / 2));
      Bitmap layer = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      Canvas canvas = new Canvas(layer);
      canvas.drawColor(0);
      canvas.setMatrix(matrix);
      canvas.drawBitmap(this.source, 0.0F, 0.0F, (Paint)null);
      // Recursion stops once the factor falls below zoomStep; in the example above the second
      // level has 0.066, so it adds no third.
      if(factor >= this.zoomStep) {
         Bitmap next = this.zoomBlur(factor - this.zoomStep, 1.0F / to - this.zoomStep);
         // The canvas still carries this level's scale, so the deeper layer is shrunk again about
         // the centre.
         canvas.drawBitmap(next, 0.0F, 0.0F, (Paint)null);
      }

      return layer;
   }

   private Bitmap rotateBlur() {
      // Shaders and paint are built once, on the first call, around centerX and centerY.
      if(this.sweepShader == null && this.radialShader == null && this.sweepPaint == null && this.bounds == null) {
         this.sweepShader = new SweepGradient(this.centerX, this.centerY, this.sweepColors, (float[])null);
         this.radialShader = new RadialGradient(this.centerX, this.centerY, (float)Math.sqrt(Math.pow((double)this.source.getWidth(), 2.0D) + Math.pow((double)this.source.getHeight(), 2.0D)), -1, 16777215, TileMode.CLAMP);
         this.sweepPaint = new Paint();
         this.sweepPaint.setStyle(Style.FILL);
         // Partial alpha with DARKEN lets the sweep colours darken the grey image without hiding
         // it.
         this.sweepPaint.setAlpha(150);
         this.sweepPaint.setXfermode(new PorterDuffXfermode(Mode.DARKEN));
      }

      this.sweepBitmap = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      Canvas canvas = new Canvas(this.sweepBitmap);
      // The base is a grey copy; toGrayscale builds a new bitmap on each call.
      canvas.drawBitmap(toGrayscale(this.source), 0.0F, 0.0F, (Paint)null);
      this.sweepPaint.setShader(this.sweepShader);
      // setRotate replaces the previous rotation, so each redraw turns the sweep by the angle for
      // the current translateValue.
      this.rotateMatrix.setRotate(this.mapPercent(this.translateValue, 0.0F, 360.0F), this.centerX, this.centerY);
      canvas.setMatrix(this.rotateMatrix);
      // The radius equals the bitmap's diagonal, so the circle covers every pixel at any rotation.
      canvas.drawCircle(this.centerX, this.centerY, (float)Math.sqrt(Math.pow((double)this.source.getWidth(), 2.0D) + Math.pow((double)this.source.getHeight(), 2.0D)), this.sweepPaint);
      Bitmap bitmap2 = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      Canvas canvas2 = new Canvas(bitmap2);
      this.blurPaint.setXfermode((Xfermode)null);
      // blurPaint carries a blur mask, so this disc of radius width/8 has a soft edge.
      canvas2.drawCircle(this.centerX, this.centerY, (float)(this.source.getWidth() / 8), this.blurPaint);
      this.blurPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
      // With SRC_IN the grey image survives only inside the soft disc, giving a centre that the
      // sweep does not tint.
      canvas2.drawBitmap(toGrayscale(this.source), 0.0F, 0.0F, this.blurPaint);
      // Resets to identity so the centre disc is placed without the sweep rotation.
      canvas.setMatrix((Matrix)null);
      canvas.drawBitmap(bitmap2, 0.0F, 0.0F, (Paint)null);
      return this.sweepBitmap;
   }

   private Bitmap zoomLight() {
      this.lightBitmap = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      Canvas canvas = new Canvas(this.lightBitmap);
      canvas.drawColor(0);
      canvas.drawBitmap(this.source, 0.0F, 0.0F, (Paint)null);
      // Level runs from -3 at 0 to -32 at 100; scale = (2+level)/(level-1) then gives 0.25 at 0,
      // about 0.838 at 50 and about 0.909 at 100.
      float level = this.mapPercent(this.translateValue, -3, -32);
      float numerator = 2.0F + level;
      float denominator = level - 1.0F;
      float scale = numerator / denominator;
      Matrix matrix = new Matrix();
      matrix.setScale(scale, scale, (float)(this.source.getWidth() / 2), (float)(this.source.getHeight() / 2));
      // Set after the unscaled source is drawn, so only the zoom stack is scaled.
      canvas.setMatrix(matrix);
      // For translateValue 0 to 100 the scale is at least 0.25, so the stack is drawn.
      if(scale >= this.zoomStep) {
         this.zoomDepth = 0;
         Bitmap next = this.zoomBlur(scale - this.zoomStep, 1.0F - this.zoomStep);
         canvas.drawBitmap(next, 0.0F, 0.0F, (Paint)null);
      }

      return this.lightBitmap;
   }

   private Bitmap glitchBars() {
      this.glitchBitmap = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      Bitmap layer = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      Canvas canvas = new Canvas(this.glitchBitmap);
      // A new Random per call, so each render places the bars differently; glitchBitmap keeps the
      // last result.
      Random rand = new Random();
      Paint paint;
      Canvas layerCanvas;
      // Even values draw two bars, odd values three.
      if(this.translateValue % 2 == 0) {
         int topA = rand.nextInt(this.source.getHeight());
         int hA = rand.nextInt(this.source.getHeight() / 2);
         // hA + hB is always half the height, so the two bars together span half the image when
         // they do not overlap.
         int hB = this.source.getHeight() / 2 - hA;
         // topB is drawn below half the height, retrying while pickRandomOutside rejects it.
         int topB = this.pickRandomOutside(topA, hA, rand, this.source.getHeight() / 2);
         paint = new Paint();
         paint.setStyle(Style.FILL);
         paint.setColor(Color.RED);
         canvas.drawColor(0);
         canvas.drawRect(0.0F, (float)topA, (float)this.source.getWidth(), (float)(topA + hA), paint);
         canvas.drawRect(0.0F, (float)topB, (float)this.source.getWidth(), (float)(topB + hB), paint);
         layerCanvas = new Canvas(layer);
         layerCanvas.drawColor(0);
         layerCanvas.drawBitmap(this.glitchBitmap, 0.0F, 0.0F, (Paint)null);
         paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
         // SRC_IN keeps source pixels only where the red bars are, giving strips of the image.
         layerCanvas.drawBitmap(this.source, 0.0F, 0.0F, paint);
         canvas.drawColor(0);
         canvas.drawBitmap(this.source, 0.0F, 0.0F, (Paint)null);
         // The strips are laid over a fresh copy of the source 40 pixels to the right, producing
         // the torn look.
         canvas.drawBitmap(layer, 40.0F, 0.0F, (Paint)null);
      } else {
         // Random.nextInt throws when its bound is not positive, so each bound is kept at least 1
         // for short sources.
         int h1 = rand.nextInt(Math.max(1, this.source.getHeight() / 3 - 100));
         int t1 = rand.nextInt(Math.max(1, this.source.getHeight() / 3 - h1)) + h1;
         int t2 = this.source.getHeight() / 3;
         // For a height of 900: h1 falls in 0..199, h2 in 300..499 and h4 in 600..799, one bar top
         // in each third.
         int h2 = rand.nextInt(Math.max(1, this.source.getHeight() * 2 / 3 - 100 - t2)) + t2;
         int h3 = rand.nextInt(Math.max(1, this.source.getHeight() * 2 / 3 - h2)) + h2;
         int t3 = this.source.getHeight() * 2 / 3;
         int h4 = rand.nextInt(Math.max(1, this.source.getHeight() - 100 - t3)) + t3;
         // t5 = height - h2, and h5 is drawn from t5 up to the height.
         int t5 = this.source.getHeight() - h2;
         int h5 = rand.nextInt(Math.max(1, this.source.getHeight() - t5)) + t5;
         paint = new Paint();
         paint.setStyle(Style.FILL);
         paint.setColor(Color.RED);
         // The second argument pair is a top and a height, so each bar spans from the top down by
         // the other value.
         canvas.drawRect(0.0F, (float)h1, (float)this.source.getWidth(), (float)(h1 + t1), paint);
         canvas.drawRect(0.0F, (float)h2, (float)this.source.getWidth(), (float)(h2 + h3), paint);
         canvas.drawRect(0.0F, (float)h4, (float)this.source.getWidth(), (float)(h4 + h5), paint);
         layerCanvas = new Canvas(layer);
         layerCanvas.drawColor(0);
         layerCanvas.drawBitmap(this.glitchBitmap, 0.0F, 0.0F, (Paint)null);
         paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
         layerCanvas.drawBitmap(this.source, 0.0F, 0.0F, paint);
         canvas.drawColor(0);
         canvas.drawBitmap(this.source, 0.0F, 0.0F, (Paint)null);
         canvas.drawBitmap(layer, 40.0F, 0.0F, (Paint)null);
      }

      return this.glitchBitmap;
   }

   private Bitmap gradientOverlay() {
      Bitmap layer = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      Canvas canvas = new Canvas(layer);
      RectF bounds = new RectF(0.0F, 0.0F, (float)this.source.getWidth(), (float)this.source.getHeight());
      Paint paint = new Paint();
      // With 10 end colours and translateValue 50, mapPercent gives 4.5, truncated to index 4;
      // startColors must be at least as long as endColors.
      int index = (int)this.mapPercent(this.translateValue, 0.0F, (float)(this.endColors.length - 1));
      // The gradient ends come from the bitmap's size.
      paint.setShader(new LinearGradient(0.0F, (float)(this.source.getHeight() / 2), (float)this.source.getWidth(), (float)(this.source.getHeight() / 2), Color.parseColor(this.startColors[index]), Color.parseColor(this.endColors[index]), TileMode.MIRROR));
      canvas.drawBitmap(this.source, 0.0F, 0.0F, (Paint)null);
      // Set after the shader, so the gradient is drawn at alpha 110 over the source.
      paint.setAlpha(110);
      canvas.drawRect(bounds, paint);
      return layer;
   }

   private Bitmap colorBand() {
      Bitmap layer = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      Canvas canvas = new Canvas(layer);
      canvas.drawBitmap(this.source, 0.0F, 0.0F, (Paint)null);
      if(this.bandWidth == 0) {
         // A width of 600 gives 100, so the band runs from 200 to 400, a third of the width,
         // centred.
         this.bandWidth = (int)((float)layer.getWidth() / 6.0F);
      }

      if(this.bandRect == null) {
         this.bandRect = new RectF((float)(layer.getWidth() / 2 - this.bandWidth), 0.0F, (float)(layer.getWidth() / 2 + this.bandWidth), (float)layer.getHeight());
      }

      if(this.bandPaint == null) {
         this.bandPaint = new Paint();
         this.bandPaint.setStyle(Style.FILL);
         this.bandPaint.setColor(Color.RED);
         // DARKEN with pure red keeps each pixel's red and takes the green and blue down, tinting
         // the band red.
         this.bandPaint.setXfermode(new PorterDuffXfermode(Mode.DARKEN));
      }

      // Alpha runs from 0 (no band) at 0 to 255 at 100.
      this.bandPaint.setAlpha((int)this.mapPercent(this.translateValue, 0.0F, 255.0F));
      canvas.drawRect(this.bandRect, this.bandPaint);
      return layer;
   }

   private Bitmap drawGridBlur() {
      this.gridBitmap = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      Canvas canvas = new Canvas(this.gridBitmap);
      int i;
      // The path is built once. meshWarp keeps its own denser path in a separate field.
      if(this.gridPath == null) {
         this.gridPath = new Path();
         // A height of 800 gives spacing 8 and 100 lines at y = 0, 8, ..., 792.
         this.gridSpacing = this.source.getHeight() / 100.0F;

         for(i = 0; i < 100; ++i) {
            this.gridPath.moveTo(0.0F, this.gridSpacing * (float)i);
            this.gridPath.lineTo((float)this.source.getWidth(), this.gridSpacing * (float)i);
         }
      }

      if(this.gridStrokePaint == null) {
         this.gridStrokePaint = new Paint();
         this.gridStrokePaint.setStyle(Style.STROKE);
         this.gridStrokePaint.setColor(Color.BLACK);
         // The paint is built once with the spacing of that first call; for spacing 8 the stroke
         // is 2 px.
         this.gridStrokePaint.setStrokeWidth(this.gridSpacing / 4.0F);
         this.gridStrokePaint.setStyle(Style.STROKE);
         this.gridStrokePaint.setStrokeJoin(Join.BEVEL);
         this.gridStrokePaint.setStrokeCap(Cap.ROUND);
         this.gridStrokePaint.setStrokeWidth(this.gridSpacing / 4.0F);
         // Blur radius = stroke × (100 - blurPercent) × 1.8 / 200; with stroke 2 and blurPercent
         // 20 that is 1.44.
         if(this.blurPercent >= 100.0F || this.gridSpacing / 4.0F <= 0.0F) {
            this.gridStrokePaint.setMaskFilter((MaskFilter)null);
         } else if(this.blurPercent <= 0.0F) {
            this.gridStrokePaint.setMaskFilter(new BlurMaskFilter(this.gridSpacing / 4.0F * 1.8F / 2.0F, Blur.NORMAL));
         } else {
            this.gridStrokePaint.setMaskFilter(new BlurMaskFilter(this.gridSpacing / 4.0F * (100.0F - this.blurPercent) * 1.8F / 200.0F, Blur.NORMAL));
         }

         this.gridStrokePaint.setAlpha(50);
      }

      // Render the base warp effect underneath the line overlay.
      this.mode = 0;
      // renderMode with mode 0 returns the warpFrames RGB split. Mode must be restored to 16, or
      // later draws and getResultBitmap would use mode 0.
      canvas.drawBitmap(this.renderMode(), 0.0F, 0.0F, (Paint)null);
      this.mode = 16;
      canvas.drawPath(this.gridPath, this.gridStrokePaint);
      return this.gridBitmap;
   }

   private Bitmap meshWarp() {
      // Integer division before the cast: a width of 1050 gives cells of 10, so the mesh spans
      // 1000 columns.
      this.cellWidth = (float)(this.source.getWidth() / this.gridCols);
      this.cellHeight = (float)(this.source.getHeight() / this.gridRows);
      // Runs once per view. The cell size above is set on every call because warpFrames
      // overwrites the shared cellWidth and cellHeight fields.
      if(this.initialized) {
         this.initialized = false;
         this.meshPaint = new Paint();
         this.meshPaint.setStyle(Style.STROKE);
         // 1.5 dp converted to pixels for the current screen density.
         this.meshPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5F, this.getResources().getDisplayMetrics()));
         this.meshPath = new Path();
         // Half the drawGridBlur spacing: 200 lines, e.g. every 4 px for a height of 800.
         this.gridSpacing = this.source.getHeight() / 200.0F;

         for(int x = 0; x < 200; ++x) {
            this.meshPath.moveTo(0.0F, this.gridSpacing * (float)x);
            this.meshPath.lineTo((float)this.source.getWidth(), this.gridSpacing * (float)x);
         }
      }

      int pos;
      // Lays out the vertices row by row: pos 204 is vertex 102, which is column 1, row 1.
      for(this.meshBitmap = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig()), pos = 0; pos < this.meshVerts.length; pos += 2) {
         int i = pos / 2;
         int col = i % (this.gridCols + 1);
         int row = i / (this.gridCols + 1);
         this.meshVerts[pos] = this.cellWidth * (float)col;
         this.meshVerts[pos + 1] = this.cellHeight * (float)row;
      }

      // A random line on each call, so each render bends a different band.
      int waveTop = (new Random()).nextInt(this.source.getHeight());

      // Shift the vertices of the rows just below a random line to the left.
      for(int vertex = 0; vertex < this.meshVerts.length; vertex += 2) {
         // Only vertices strictly below the line and left of width-100 move, so the right edge
         // stays in place.
         if(this.meshVerts[vertex + 1] > (float)waveTop && this.meshVerts[vertex] < (float)(this.meshBitmap.getWidth() - 100)) {
            int rowsBelow = (int)((this.meshVerts[vertex + 1] - (float)waveTop) / this.cellHeight);
            int step = rowsBelow - 1;
            if(step < 11) {
               // The offset rises and falls over the first rows: step 0 gives 2, step 5 about
               // 6.73, step 10 about 2.18, each times 2 dp in pixels; step 11 and beyond is not
               // moved.
               float gaussianOffset = (-0.1857F * (float)step * (float)step + 1.875F * (float)step + 2.0F) * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, this.getResources().getDisplayMetrics());
               this.meshVerts[vertex] -= gaussianOffset;
            }
         }
      }

      Canvas canvas1 = new Canvas(this.meshBitmap);
      canvas1.drawBitmap(this.source, 0.0F, 0.0F, (Paint)null);
      this.meshPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
      // SRC_OUT over opaque pixels leaves them transparent under the stroke, cutting see-through
      // horizontal lines into the copy.
      canvas1.drawPath(this.meshPath, this.meshPaint);
      Bitmap baseBitmap = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      Canvas canvas2 = new Canvas(baseBitmap);
      canvas2.drawBitmap(this.source, 0.0F, 0.0F, (Paint)null);
      // The cut copy sits 7 px right of the source, so the source shows through the lines.
      canvas2.drawBitmap(this.meshBitmap, 7.0F, 0.0F, (Paint)null);
      // Cleared so that only the warped mesh and transparent gaps remain after the next draw.
      canvas1.drawColor(0, Mode.CLEAR);
      canvas1.drawBitmapMesh(baseBitmap, this.gridCols, this.gridRows, this.meshVerts, 0, (int[])null, 0, (Paint)null);

      // Find the first black pixel along the top edge, or the last column if there is none.
      int cropX = 0;
      int lastX = 0;
      while(true) {
         if(cropX >= this.meshBitmap.getWidth()) {
            cropX = lastX;
            break;
         }

         int pixel = this.meshBitmap.getPixel(cropX, 0);
         if(Color.red(pixel) == 0 && Color.green(pixel) == 0 && Color.blue(pixel) == 0) {
            break;
         }

         lastX = cropX;
         ++cropX;
      }

      // Same along the left edge.
      int cropY = 0;
      int lastY = 0;
      while(true) {
         if(cropY >= this.meshBitmap.getHeight()) {
            cropY = lastY;
            break;
         }

         int pixel = this.meshBitmap.getPixel(0, cropY);
         if(Color.red(pixel) == 0 && Color.green(pixel) == 0 && Color.blue(pixel) == 0) {
            break;
         }

         lastY = cropY;
         ++cropY;
      }

      if(cropX > 0 && cropY > 0) {
         // Crops to the covered area and scales it back to the source size, so the output matches
         // the other modes.
         this.meshBitmap = Bitmap.createBitmap(this.meshBitmap, 0, 0, cropX, cropY);
         this.meshBitmap = Bitmap.createScaledBitmap(this.meshBitmap, this.source.getWidth(), this.source.getHeight(), false);
      }

      return this.meshBitmap;
   }

   // Combines the three colour layers on a 10x5 mesh whose right column is stretched by the translate value.
   private Bitmap warpFrames(Bitmap off0, Bitmap off1, Bitmap off2) {
      // 132 floats are 66 vertices: 11 columns by 6 rows for the 10 by 5 mesh.
      float[] verts0 = new float[132];
      float[] verts1 = new float[132];
      float[] verts2 = new float[132];
      Matrix matrix = new Matrix();
      // These writes replace the cell size in fields that meshWarp also sets on each call.
      this.cellWidth = (float)(this.source.getWidth() / 10);
      this.cellHeight = (float)(this.source.getHeight() / 5);
      Bitmap layerA = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      Bitmap layerB = Bitmap.createBitmap(layerA);
      Canvas canvasA = new Canvas(layerA);
      Canvas canvasB = new Canvas(layerB);
      int point;
      int vertex;
      int col;
      int row;
      switch(this.mode) {
      // Mode 0 stretches the red right edge and the blue left edge, then shifts each canvas so red
      // moves left and blue right.
      case 0:
         for(point = 0; point < verts0.length; point += 2) {
            vertex = point / 2;
            col = vertex % 11;
            row = vertex / 11;
            verts0[point] = this.cellWidth * (float)col;
            verts0[point + 1] = this.cellHeight * (float)row;
            verts1[point] = verts0[point];
            verts1[point + 1] = verts0[point + 1];
            verts2[point] = verts0[point];
            verts2[point + 1] = verts0[point + 1];
            if(col == 0) {
               verts2[point] -= (float)this.translateValue;
            } else if(col == 10) {
               verts1[point] += (float)this.translateValue;
            }
         }

         canvasA.drawBitmapMesh(off1, 10, 5, verts0, 0, (int[])null, 0, this.lightenPaint);
         matrix.postTranslate((float)(-this.translateValue), 0.0F);
         canvasA.setMatrix(matrix);
         // With translateValue 20 and width 1000, red's right vertices sit at 1020; the -20 shift
         // places the layer from -20 to 1000.
         canvasA.drawBitmapMesh(off0, 10, 5, verts1, 0, (int[])null, 0, this.lightenPaint);
         canvasB.drawBitmap(layerA, 0.0F, 0.0F, this.lightenPaint);
         matrix.reset();
         matrix.postTranslate((float)this.translateValue, 0.0F);
         canvasB.setMatrix(matrix);
         // Blue's left vertices sit at -20; the +20 shift places it from 0 to 1020, opposite to
         // red.
         canvasB.drawBitmapMesh(off2, 10, 5, verts2, 0, (int[])null, 0, this.lightenPaint);
         return layerB;
      // Modes 1 to 3 move one layer left, which is green for 1, red for 2 and blue for 3; the
      // other two stay in place.
      case 1:
         for(point = 0; point < verts0.length; point += 2) {
            vertex = point / 2;
            col = vertex % 11;
            row = vertex / 11;
            verts0[point] = this.cellWidth * (float)col;
            verts0[point + 1] = this.cellHeight * (float)row;
            verts1[point] = verts0[point];
            verts1[point + 1] = verts0[point + 1];
            if(col == 10) {
               verts1[point] += (float)this.translateValue;
            }
         }

         canvasA.drawBitmapMesh(off0, 10, 5, verts0, 0, (int[])null, 0, this.lightenPaint);
         matrix.postTranslate((float)(-this.translateValue), 0.0F);
         canvasA.setMatrix(matrix);
         canvasA.drawBitmapMesh(off1, 10, 5, verts1, 0, (int[])null, 0, this.lightenPaint);
         canvasB.drawBitmap(layerA, 0.0F, 0.0F, this.lightenPaint);
         canvasB.drawBitmapMesh(off2, 10, 5, verts0, 0, (int[])null, 0, this.lightenPaint);
         return layerB;
      case 2:
         for(point = 0; point < verts0.length; point += 2) {
            vertex = point / 2;
            col = vertex % 11;
            row = vertex / 11;
            verts0[point] = this.cellWidth * (float)col;
            verts0[point + 1] = this.cellHeight * (float)row;
            verts1[point] = verts0[point];
            verts1[point + 1] = verts0[point + 1];
            if(col == 10) {
               verts1[point] += (float)this.translateValue;
            }
         }

         canvasA.drawBitmapMesh(off2, 10, 5, verts0, 0, (int[])null, 0, this.lightenPaint);
         matrix.postTranslate((float)(-this.translateValue), 0.0F);
         canvasA.setMatrix(matrix);
         canvasA.drawBitmapMesh(off0, 10, 5, verts1, 0, (int[])null, 0, this.lightenPaint);
         canvasB.drawBitmap(layerA, 0.0F, 0.0F, this.lightenPaint);
         canvasB.drawBitmapMesh(off1, 10, 5, verts0, 0, (int[])null, 0, this.lightenPaint);
         return layerB;
      case 3:
         for(point = 0; point < verts0.length; point += 2) {
            vertex = point / 2;
            col = vertex % 11;
            row = vertex / 11;
            verts0[point] = this.cellWidth * (float)col;
            verts0[point + 1] = this.cellHeight * (float)row;
            verts1[point] = verts0[point];
            verts1[point + 1] = verts0[point + 1];
            if(col == 10) {
               verts1[point] += (float)this.translateValue;
            }
         }

         canvasA.drawBitmapMesh(off0, 10, 5, verts0, 0, (int[])null, 0, this.lightenPaint);
         matrix.postTranslate((float)(-this.translateValue), 0.0F);
         canvasA.setMatrix(matrix);
         canvasA.drawBitmapMesh(off2, 10, 5, verts1, 0, (int[])null, 0, this.lightenPaint);
         canvasB.drawBitmap(layerA, 0.0F, 0.0F, this.lightenPaint);
         canvasB.drawBitmapMesh(off1, 10, 5, verts0, 0, (int[])null, 0, this.lightenPaint);
         return layerB;
      default:
         // renderMode calls this only for modes 0 to 3, but drawGridBlur reaches it with mode 0.
         return this.source;
      }
   }

   // Picks a random value below maxValue, retrying while it and its shifted twin both fall in the given range.
   private int pickRandomOutside(int invalidStart, int invalidEnd, Random rand, int maxValue) {
      int shifted = maxValue - invalidEnd;
      int r = rand.nextInt(maxValue);
      // Retries only when both r and r + shifted lie strictly inside the range. With start 100,
      // end 300 and max 450, shifted is 150, so r = 200 is kept (350) while r = 120 is retried
      // (270).
      if(r > invalidStart && r < invalidEnd) {
         if(r + shifted > invalidStart && r + shifted < invalidEnd) {
            r = this.pickRandomOutside(invalidStart, invalidEnd, rand, maxValue);
         }
      }

      return r;
   }

   private void initResources() {
      this.redLayer = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      this.greenLayer = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      this.blueLayer = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), this.source.getConfig());
      this.redCanvas = new Canvas(this.redLayer);
      this.blueCanvas = new Canvas(this.blueLayer);
      this.greenCanvas = new Canvas(this.greenLayer);
      this.mainMatrix = new Matrix();
      this.spareMatrix = new Matrix();
      this.redFilter = new LightingColorFilter(Color.RED, 0);
      this.greenFilter = new LightingColorFilter(Color.GREEN, 0);
      this.blueFilter = new LightingColorFilter(Color.BLUE, 0);
      this.bluePaint = new Paint();
      this.greenPaint = new Paint();
      this.redPaint = new Paint();
      this.redPaint.setColorFilter(this.redFilter);
      this.greenPaint.setColorFilter(this.greenFilter);
      this.bluePaint.setColorFilter(this.blueFilter);
      this.lightenPaint = new Paint();
      this.lightenPaint.setXfermode(new PorterDuffXfermode(Mode.LIGHTEN));
      // translateValue is still 0 here, so all three layers align with the source.
      this.redCanvas.drawBitmap(this.source, (float)(-this.translateValue), 0.0F, this.redPaint);
      this.blueCanvas.drawBitmap(this.source, (float)this.translateValue, 0.0F, this.bluePaint);
      this.greenCanvas.drawBitmap(this.source, 0.0F, 0.0F, this.greenPaint);
      // Needs the context field, which the constructor assigns before this call.
      this.gpuImage = new GPUImage(this.context);
      this.gpuImage.setImage(this.source);
      this.strokeWidth = (float)(this.source.getWidth() / 8);
      this.blurPaint = new Paint();
      this.blurPaint.setAlpha(255);
      this.blurPaint.setAntiAlias(true);
      this.blurPaint.setStyle(Style.FILL);
      this.blurPaint.setStrokeJoin(Join.ROUND);
      this.blurPaint.setStrokeCap(Cap.ROUND);
      this.blurPaint.setStrokeWidth(this.strokeWidth);
      if(this.maskPercent >= 100.0F || this.strokeWidth <= 0.0F) {
         this.blurPaint.setMaskFilter((MaskFilter)null);
      } else if(this.maskPercent <= 0.0F) {
         this.blurPaint.setMaskFilter(new BlurMaskFilter(this.strokeWidth * 1.8F / 2.0F, Blur.NORMAL));
      } else {
         // With maskPercent 10 and width 800: stroke 100, blur radius 100 × 90 × 1.8 / 200 = 81.
         this.blurPaint.setMaskFilter(new BlurMaskFilter(this.strokeWidth * (100.0F - this.maskPercent) * 1.8F / 200.0F, Blur.NORMAL));
      }

   }

   public static Bitmap toGrayscale(Bitmap bmpOriginal) {
      int width = bmpOriginal.getWidth();
      int height = bmpOriginal.getHeight();
      // Always ARGB_8888, whatever the source's config.
      Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Config.ARGB_8888);
      Canvas c = new Canvas(bmpGrayscale);
      Paint paint = new Paint();
      ColorMatrix cm = new ColorMatrix();
      // Saturation 0 maps every pixel to its grey luminance.
      cm.setSaturation(0.0F);
      ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
      paint.setColorFilter(f);
      c.drawBitmap(bmpOriginal, 0.0F, 0.0F, paint);
      return bmpGrayscale;
   }

   public void releaseBitmaps() {
      // Modes 0 to 3 and 16 draw from these three layers.
      BitmapUtils2.recycleBitmap(this.redLayer);
      BitmapUtils2.recycleBitmap(this.blueLayer);
      BitmapUtils2.recycleBitmap(this.greenLayer);
   }

   public Bitmap getPreview() {
      // Renders afresh, so random modes differ from what onDraw last showed.
      return this.renderMode();
   }

   /**
    * Modes 13, 15, 16, 18 and 19 return the bitmap kept from the last render instead of rendering
    * again. Bars and wave lines are random, so a fresh render would differ from what was shown.
    * The field is null if that mode was never drawn.
    */
   public Bitmap getResultBitmap() {
      return this.mode == 19?this.meshBitmap:(this.mode == 16?this.gridBitmap:(this.mode == 18?this.sweepBitmap:(this.mode == 15?this.lightBitmap:(this.mode == 13?this.glitchBitmap:this.renderMode()))));
   }

   public float mapPercent(int percent, float min, float max) {
      // Linear, without clamping: mapPercent(25, -2, 2) gives -1, and values beyond 0..100
      // extrapolate.
      return (max - min) * (float)percent / 100.0F + min;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // The matrix set here places the rendered bitmap within the view.
      canvas.setMatrix(this.setupMatrix);
      // Every draw renders the effect again, so random modes change on each invalidate.
      canvas.drawBitmap(this.renderMode(), 0.0F, 0.0F, (Paint)null);
   }

   public void setMode(int mode) {
      // Not range-checked; a mode with no case draws the source unchanged.
      this.mode = mode;
      this.invalidate();
   }

   public void setSetUpMatrix(Matrix setUpMatrix) {
      this.setupMatrix.reset();
      // Matrix.set copies the values, so later changes to the argument do not reach this view.
      this.setupMatrix.set(setUpMatrix);
      this.invalidate();
   }

   public void setTranslateValues(int translateValue) {
      // The colour layers keep their construction offsets; only later offsets and mapped strengths
      // change.
      this.translateValue = translateValue;
      this.invalidate();
   }
}
