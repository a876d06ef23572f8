/*
 * Crops a bitmap to the smallest rectangle that holds every pixel whose ARGB value is not 0
 * (Color.TRANSPARENT). It reads the pixels once into an array and runs four scans over it: left,
 * top, right and bottom. A pixel with alpha 0 but non-zero RGB counts as content.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public abstract class BitmapTrimmer {
		public static Bitmap trimTransparentEdges(final Bitmap mutableSource) {
			int width = mutableSource.getWidth();
			int height = mutableSource.getHeight();
			int[] pixels = new int[mutableSource.getWidth() * mutableSource.getHeight()];

			mutableSource.getPixels(pixels, 0, mutableSource.getWidth(), 0, 0, mutableSource.getWidth(), mutableSource.getHeight());
			int leftmostIndex = 0;
			int topmostIndex = 0;

			// Scans column by column. If every pixel is transparent, all four scans find nothing,
			// so left and top stay 0, width and height stay full, and a full-size copy is
			// returned.
			leftMostSearch: for (int x = 0; x < mutableSource.getWidth(); x++) {
				for (int y = 0; y < mutableSource.getHeight(); y++) {
					int pixel = pixels[x + (mutableSource.getWidth() * y)];
					if (pixel != Color.TRANSPARENT) {
						leftmostIndex = x;
						break leftMostSearch;
					}
				}
			}

			topMostSearch: for (int y = 0; y < mutableSource.getHeight(); y++) {
				// Later scans start from leftmostIndex and topmostIndex, because no content lies
				// outside those bounds.
				for (int x = leftmostIndex; x < mutableSource.getWidth(); x++) {
					int pixel = pixels[x + (mutableSource.getWidth() * y)];
					if (pixel != Color.TRANSPARENT) {
						topmostIndex = y;
						break topMostSearch;
					}
				}
			}

			rightToLeftSearch: for (int x = mutableSource.getWidth() - 1; x >= leftmostIndex; x--) {
				for (int y = mutableSource.getHeight() - 1; y >= topmostIndex; y--) {
					int pixel = pixels[x + (mutableSource.getWidth() * y)];
					if (pixel != Color.TRANSPARENT) {
						// width becomes an exclusive right bound, not the crop width. For example,
						// with content in columns 2..6, left is 2 and width becomes 7, so the crop
						// width at the createBitmap call is 7 - 2 = 5.
						width = x + 1;
						break rightToLeftSearch;
					}
				}
			}

			bottomToTopSearch: for (int y = mutableSource.getHeight() - 1; y >= topmostIndex; y--) {
				for (int x = mutableSource.getWidth() - 1; x >= leftmostIndex; x--) {
					int pixel = pixels[x + (mutableSource.getWidth() * y)];
					if (pixel != Color.TRANSPARENT) {
						height = y + 1;
						break bottomToTopSearch;
					}
				}
			}

			Bitmap resultBitmap = Bitmap.createBitmap(mutableSource, leftmostIndex, topmostIndex, width - leftmostIndex, height - topmostIndex);
			return resultBitmap;
		}
}
