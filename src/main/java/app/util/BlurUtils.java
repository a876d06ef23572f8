/*
 * Blurs a bitmap with a stack blur. Each colour channel of a pixel becomes a triangle-weighted
 * average of its neighbours within the radius. blurBitmap copies the source to ARGB_8888, pulls
 * the pixels into an int array and lets stackBlur rewrite them in place. stackBlur does a
 * horizontal pass from pix into separate red, green and blue arrays, then a vertical pass from
 * those arrays back into pix. Running sums keep the work per pixel constant whatever the radius.
 * Alpha is carried over from the original pixels unblurred, and pixels past an edge repeat the
 * edge pixel.
 */
package app.util;

import android.graphics.Bitmap;

public abstract class BlurUtils {

    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		// Returns the same instance rather than a copy, so callers cannot rely on getting a new
		// bitmap when the radius is below 1.
		if (radius < 1) {
			return (bitmap);
		}
		// Create a mutable copy of the source bitmap in ARGB_8888 format
		Bitmap mutableSource = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = mutableSource.getWidth();
		int h = mutableSource.getHeight();
		int[] pix = new int[w * h];

		mutableSource.getPixels(pix, 0, w, 0, 0, w, h);

		stackBlur(pix, w, h, radius);
		mutableSource.setPixels(pix, 0, w, 0, 0, w, h);

		return mutableSource;
	}


	private static void stackBlur(int[] pix, int w, int h, int radius) {

		int wm = w - 1;
		int hm = h - 1;
		int wh = w * h;
		// div is the window width: radius 2 gives 5 pixels.
		int div = radius + radius + 1;
		int[] red = new int[wh];
		int[] green = new int[wh];
		int[] blue = new int[wh];
		// Caches the clamped index of the pixel entering the window. It is filled on the first row
		// (or column) and reused for all later ones.
		int vmin[] = new int[Math.max(w, h)];
		// divsum = (radius+1)^2, the total of the triangle weights. For radius 2 the weights are
		// 1,2,3,2,1, which sum to 9, and (6>>1)^2 = 9. dv then maps any weighted sum from 0 to
		// 255*9 to its average, e.g. dv[18] = 2.
		int divsum = (div + 1) >> 1;
		divsum *= divsum;
		int[] dv = new int[256 * divsum];

		for (int i = 0; i < 256 * divsum; i++) {
			dv[i] = (i / divsum);
		}

		// Circular buffer holding the RGB values of the div pixels in the current window;
		// stackpointer marks the centre.
		int[][] stack = new int[div][3];
		int stackpointer;
		int stackstart;
		int[] sir = null;
		int rbs;
		int r1 = radius + 1;
		int routsum, goutsum, boutsum;
		int rinsum, ginsum, binsum;

		int rsum = 0;
		int gsum = 0;
		int bsum = 0;
		int yi = 0;
		int yw = 0;

		// Horizontal pass: blur each row into the per-channel buffers
		for (int y = 0; y < h; y++) {
			rinsum = ginsum = binsum = 0;
			routsum = goutsum = boutsum = 0;
			rsum = gsum = bsum = 0;
			// Seeds the window for the row, clamping the left edge so pixel 0 repeats. Pixels
			// right of centre go into the in-sums, and the centre and left pixels go into the
			// out-sums.
			for (int i = -radius; i <= radius; i++) {
				int p = pix[yi + Math.min(wm, Math.max(i, 0))];
				stack[i + radius][0] = (p & 0x00ff0000) >> 16;
				stack[i + radius][1] = (p & 0x0000ff00) >> 8;
				stack[i + radius][2] = (p & 0x000000ff);

				rbs = r1 - Math.abs(i);
				rsum += stack[i + radius][0] * rbs;
				gsum += stack[i + radius][1] * rbs;
				bsum += stack[i + radius][2] * rbs;
				if (i > 0) {
					rinsum += stack[i + radius][0];
					ginsum += stack[i + radius][1];
					binsum += stack[i + radius][2];
				} else {
					routsum += stack[i + radius][0];
					goutsum += stack[i + radius][1];
					boutsum += stack[i + radius][2];
				}
			}
			stackpointer = radius;
			// Each step emits the current average, then slides the window one pixel. Subtracting
			// the out-sum lowers every left weight by one. The oldest entry is replaced by the
			// incoming pixel, adding the in-sum raises every right weight, and the new centre
			// moves from the in-sum to the out-sum.
			for (int x = 0; x < w; x++) {

				red[yi] = dv[rsum];
				green[yi] = dv[gsum];
				blue[yi] = dv[bsum];

				rsum -= routsum;
				gsum -= goutsum;
				bsum -= boutsum;
				stackstart = stackpointer - radius + div;
				sir = stack[stackstart % div];
				routsum -= sir[0];
				goutsum -= sir[1];
				boutsum -= sir[2];

				if (y == 0) {
					vmin[x] = Math.min(x + radius + 1, wm);
				}
				int p = pix[yw + vmin[x]];
				sir[0] = (p & 0x00ff0000) >> 16;
				sir[1] = (p & 0x0000ff00) >> 8;
				sir[2] = (p & 0x000000ff);

				rinsum += sir[0];
				ginsum += sir[1];
				binsum += sir[2];

				rsum += rinsum;
				gsum += ginsum;
				bsum += binsum;
				stackpointer = (stackpointer + 1) % div;
				sir = stack[stackpointer];

				routsum += sir[0];
				goutsum += sir[1];
				boutsum += sir[2];

				rinsum -= sir[0];
				ginsum -= sir[1];
				binsum -= sir[2];
				yi++;
			}
			yw += w;
		}
		// Vertical pass: blur each column and write the result back into pix
		for (int x = 0; x < w; x++) {
			rinsum = ginsum = binsum = 0;
			routsum = goutsum = boutsum = 0;
			rsum = gsum = bsum = 0;
			// Starts radius rows above the top; Math.max(0, p) clamps those reads to row 0.
			int p = (-radius) * w;
			for (int i = -radius; i <= radius; i++) {
				int pixPos = Math.max(0, p) + x;
				sir = stack[i + radius];

				sir[0] = red[pixPos];
				sir[1] = green[pixPos];
				sir[2] = blue[pixPos];

				rbs = r1 - Math.abs(i);

				rsum += red[pixPos] * rbs;
				gsum += green[pixPos] * rbs;
				bsum += blue[pixPos] * rbs;

				if (i > 0) {
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
				} else {
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
				}

				if (i < hm) {
					p += w;
				}
			}
			yi = x;
			stackpointer = radius;
			for (int y = 0; y < h; y++) {
				// Preserve alpha channel: ( 0xff000000 & pix[yi] )
				pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

				rsum -= routsum;
				gsum -= goutsum;
				bsum -= boutsum;

				stackstart = stackpointer - radius + div;
				sir = stack[stackstart % div];

				routsum -= sir[0];
				goutsum -= sir[1];
				boutsum -= sir[2];

				if (x == 0) {
					// Unlike the horizontal pass, vmin stores a row offset here (already
					// multiplied by w).
					vmin[y] = Math.min(y + r1, hm) * w;
				}
				int pixPos = x + vmin[y];

				sir[0] = red[pixPos];
				sir[1] = green[pixPos];
				sir[2] = blue[pixPos];

				rinsum += sir[0];
				ginsum += sir[1];
				binsum += sir[2];

				rsum += rinsum;
				gsum += ginsum;
				bsum += binsum;

				stackpointer = (stackpointer + 1) % div;
				sir = stack[stackpointer];

				routsum += sir[0];
				goutsum += sir[1];
				boutsum += sir[2];

				rinsum -= sir[0];
				ginsum -= sir[1];
				binsum -= sir[2];

				yi += w;
			}
		}
	}

}
