package com.garreza.fenlavio.feature.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.feature.crop.CropFragment;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerData;
import com.garreza.fenlavio.feature.erasersticker.StickerView;
import com.garreza.fenlavio.widgets.colorpicker.ColorListPicker;
import com.garreza.fenlavio.widgets.textsticker.TextData;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView2;
import com.bramerel.frame.collageFunction.helper.Parameter;
import contour.CollageCell;
import contour.CurveSet;
import shape.Contour;
import shape.ShapeHolder;
import shape.Vertex;
import sticker.ui.StickerPickerFragment;
import storage.BitmapLoader;
import app.util.BitmapUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Collage editor screen. Its inner view lays out photo cells, stickers, text and pen art and
 * exports them as one JPEG.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity
		implements StickerChangeListener, View.OnClickListener {
	private static final int[] UNSELECTED_ICON_RES = {
			2131231287, 2131231578, 2131230880, 2131231311, 2131231720,
			2131230900, 2131230926, 2131231736, 2131231717, 2131231318};
	/**
	 * Static, so the value is shared by every instance and handed to each new CollageCell.
	 */
	public static boolean IS_PEN_LOCKED = false;
	SeekBar borderSeekBar;
	private SeekBar opacitySeekBar;
	private View bottomBar;
	SeekBar cornerSeekBar;
	SeekBar brightnessSeekBar;
	private View bottomBar2;
	private SeekBar rotationSeekBar;
	PenTouchView penView;
	private Animation fadeInAnimation;
	private Animation fadeAnimation;
	Button[] toolButtons;
	FrameLayout stickerContainer;
	Bitmap[] cellBitmaps;
	ThumbnailAdapter collageAdapter;
	RecyclerView toolRecycler;
	CollageCanvasView canvasView;
	private StickerPickerFragment bitmapLoader;
	private Bitmap overlayBitmap;
	ViewGroup container;
	private Bitmap previewBitmap;
	private int activeIndex;
	CropFragment cropFragment;
	private TextView titleText;
	int selectedTool;
	private Button buttonCorner;
	ColorListPicker colorPicker;
	private Button undoButton;
	NinePatchDrawable frameDrawable;
	Parameter[] parameters;
	SeekBar contrastSeekBar;
	SeekBar saturationSeekBar;
	private FrameLayout frameContainer;
	SeekBar blurSeekBar;
	private final int minSize;
	private final int maxSize;
	private final int defaultSize;
	private final int highlightColor;
	private final int borderColor;
	private final int borderWidth;
	private int currentMode;
	private final int maxProgress;
	private final int minProgress;
	private final int defaultProgress;
	private ArrayList itemList;
	private boolean finishOnBack;
	private final int defaultSpacing;
	private final String cachePath;
	Activity hostActivity;
	FragmentActivity fragmentActivity;
	boolean hasCanvas;
	private int currentIndex;
	Bitmap mainBitmap;
	Bitmap backupBitmap;
	Context appContext;
	DialogInterface.OnClickListener clickListener;
	boolean isDrawing;
	Matrix drawMatrix;
	float aspectWidth;
	float aspectHeight;
	boolean isAnimating;
	private final long startTime;

	class CollageCanvasView extends View {
		RectF boundsRect;
		int gridSpacing;
		float dragStartX;
		float dragStartY;
		float dragEndX;
		float dragEndY;
		Bitmap[] photoBitmaps;
		int offsetX;
		int offsetY;
		Bitmap backgroundBitmap;
		int pendingIndex;
		float[] matrixValues;
		int borderSize = 5;
		float minScale = 0.1F;
		RectF contentRect = new RectF();
		int borderPadding = 20;
		int viewWidth;
		int viewHeight;
		boolean dragging;
		private Runnable pendingAction;
		int editMode;
		Rect clipRect2;
		RectF frameRect;
		int cellCountInner;
		float lastX;
		float lastY;
		RectF[] cellRects;
		float cornerRadius;
		int selectedIndex;
		RectF clipRect;
		final float density;
		float startDistance;
		RectF bounds;
		ArrayList handleList;
		PointF lastTouch;
		private int activePointer;
		float fitScale;
		Matrix tempMatrix;
		float[] matrixBuffer;
		int lastAction;
		float angle;
		Paint borderPaint2;
		Paint fillPaint;
		Rect srcRect;
		int hitIndex;
		List layerList;
		Matrix layoutMatrix;
		float zoomFactor;
		ArrayList cellList;
		float[] pointBuffer;
		float widthRatio;
		float heightRatio;
		PointF anchor;
		int canvasRight;
		Paint gridPaint;
		RectF dstRect;
		RectF bottomLeftRect;
		private ScaleGestureDetector scaleDetector;

		private Uri exportImage(int vw, int vh) {
			float vW = vw;
			CollageCanvasView view = canvasView;
			int outW = (int) (view.widthRatio * vW);
			// Both output sides scale from the view width, so heightRatio is relative to width: vw
			// 1000, widthRatio 1, heightRatio 1.5 gives 1000 x 1500 before the size limit.
			int outH = (int) (view.heightRatio * vW);

			// Scales the longer side to the size computeMaxSize returns; if that were 1500, a 1000
			// x 2000 output gives ratio 0.75 and a 750 x 1500 bitmap.
			float ratio = (float) BitmapUtils2.computeMaxSize(appContext, 1500.0F) / Math.max(outW, outH);

			float bW = outW;
			int scaledW = (int) (bW * ratio);
			float bH = outH;
			int scaledH = (int) (bH * ratio);

			// Keeps the unscaled size when scaling truncates to zero, so createBitmap is not given
			// a zero side from scaling alone.
			if (scaledW > 0) outW = scaledW;
			if (scaledH > 0) outH = scaledH;

			Bitmap outBmp = Bitmap.createBitmap(outW, outH,
					Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(outBmp);

			CurveSet selLayer = (CurveSet) layerList.get(selectedIndex);
			Matrix matrix = new Matrix();

			// Scale used for the background
			matrix.reset();
			// Everything below draws in unscaled units (bW, bH); this pre-scale maps them onto the
			// smaller or larger output bitmap.
			matrix.preScale(ratio, ratio);
			canvas2.setMatrix(matrix);

			if (editMode == 0) {
				canvas2.drawRect(0, 0, bW, bH, fillPaint);
			}

			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				if (editMode == 1 || editMode == 2) {
					if (editMode == 2) {
						// Mode 2 nests cellCountInner rects inside the full frame, each inset by
						// one more step of a quarter side divided by (count + 1); bW 800 and 3
						// rects give insets 50, 100 and 150. The deepest inset stays under a
						// quarter side, so no rect turns inside out.
						float baseW = bW / 4f;
						float baseH = bH / 4f;
						for (int i = 0; i < cellCountInner; i++) {
							int idx = i + 1;
							cellRects[i].set(baseW / (float) (cellCountInner + 1) * (float) idx,
									baseH / (float) (cellCountInner + 1) * (float) idx,
									bW - ((baseW / (float) (cellCountInner + 1)) * (float) idx),
									bH - ((baseH / (float) (cellCountInner + 1)) * (float) idx));
						}
					}

					RectF bgDst = new RectF(0, 0, bW, bH);
					if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
						canvas2.drawBitmap(backgroundBitmap, clipRect2, bgDst,
								borderPaint2);
					}

					if (editMode == 2) {
						for (int i = 0; i < cellCountInner; i++) {
							if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
								canvas2.drawBitmap(backgroundBitmap, clipRect2, cellRects[i],
										borderPaint2);
							}
						}
					}
				}
			}

			// Zoom and offset for the photo cells
			matrix.postScale(zoomFactor, zoomFactor, outW / 2f, outH / 2f);
			// Resulting order on a point: shift by the view offset, then scale by ratio, then zoom
			// about the output centre in bitmap pixels.
			matrix.preTranslate(-offsetX, -offsetY);
			canvas2.setMatrix(matrix);

			int saveCount2 = canvas2.saveLayer(-vw / zoomFactor,
					-vh / zoomFactor, (float) offsetX + vW / zoomFactor,
					(float) offsetY + vh / zoomFactor, null, 31);

			// Draw all photo cells
			for (int i = 0; i < selLayer.curves.length; i++) {
				boolean isActive = i == selLayer.getSelectedIndex();
				if (isDrawing) {
					selLayer.curves[i].drawOnFrame(canvas2, outW,
							outH, false, false);
				} else {
					selLayer.curves[i].drawInLayout(canvas2, outW, outH,
							saveCount2, isActive, true, selLayer.curves.length == 1);
				}
			}

			// Stickers, text and pen art
			if (stickerContainer != null) {
				int i = 0;
				while (i < stickerContainer.getChildCount()) {
					Matrix stickerMatrix = new Matrix();
					View child = stickerContainer.getChildAt(i);

					if (child instanceof StickerView) {
						StickerView stickerView = (StickerView) child;
						StickerData stickerData = stickerView.getStickerData();
						stickerMatrix.set(stickerData.getCanvasMatrix());
						stickerMatrix.postTranslate(-offsetX, -offsetY);
						stickerMatrix.postScale(ratio, ratio);
						// setMatrix replaces the cell matrix, so stickers, text and pen art get
						// the offset and ratio but not zoomFactor.
						canvas2.setMatrix(stickerMatrix);
						Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
						if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
							canvas2.drawBitmap(stickerBitmap, stickerData.xPos,
									stickerData.yPos, stickerView.stickerPaint);
						}
					} else if (child instanceof PenTouchView) {
						PenTouchView artView = (PenTouchView) child;
						artView.setDrawingCacheEnabled(true);
						stickerMatrix.postTranslate(-offsetX, -offsetY);
						stickerMatrix.postScale(ratio, ratio);
						canvas2.setMatrix(stickerMatrix);
						canvas2.drawBitmap(artView.getDrawingCache(), artView.getxLeft(), 0.0f,
								artView.drawPaint);
						Log.e("position", "left " + artView.getxLeft() + " top " + artView.getLeft());
					} else if (child instanceof TextStickerView) {
						TextStickerView textView = (TextStickerView) child;
						TextData textData = textView.getTextData();
						// In snap mode the text's own canvas matrix is skipped and only offset and
						// ratio apply.
						if (!textData.getSnapMode()) {
							stickerMatrix.set(textData.getCanvasMatrix());
						}
						stickerMatrix.postTranslate(-offsetX, -offsetY);
						stickerMatrix.postScale(ratio, ratio);
						canvas2.setMatrix(stickerMatrix);
						TextStickerView2.drawText(canvas2, textData, canvasRight);
					}
					i++;
				}
			}
			// Pen art in the canvas frame
			if (getCanvasFrame(CollageArtActivity.this) != null) {
				for (int i = 0; i < getCanvasFrame(CollageArtActivity.this).getChildCount(); i++) {
					Matrix stickerMatrix = new Matrix();
					View child = getCanvasFrame(CollageArtActivity.this).getChildAt(i);
					if (child instanceof PenTouchView) {
						PenTouchView artView = (PenTouchView) child;
						artView.setDrawingCacheEnabled(true);
						stickerMatrix.postTranslate(-offsetX, -offsetY);
						stickerMatrix.postScale(ratio, ratio);
						canvas2.setMatrix(stickerMatrix);
						canvas2.drawBitmap(artView.getDrawingCache(), artView.getxLeft(), 0.0f,
								artView.drawPaint);
						Log.e("position", "left " + artView.getxLeft() + " top " + artView.getLeft());
					}
				}
			}

			// Stickers and pen art are drawn while the layer is still open, so they are composited
			// together with the cells here.
			canvas2.restoreToCount(saveCount2);

			String fileName = System.currentTimeMillis() + ".jpg";
			String folderName = "/" + getString(2131886207);

			Uri savedPath = BitmapLoader.saveImage(CollageArtActivity.this,
					outBmp, fileName, folderName, false);
			// The bitmap is recycled only after saveImage returns; the caller keeps the Uri, not
			// the pixels.
			outBmp.recycle();
			return savedPath;
		}

		public void redrawSelected(int l, int t, int r, int b) {
			// A negative hitIndex means no piece is hit, and nothing is cropped or redrawn.
			if (hitIndex >= 0) {
				Bitmap b2 = cellBitmaps[hitIndex];
				int reset = 0;
				// When the shown bitmap differs from the cell's own, both are cropped and the
				// parameter gets a fresh unique id.
				if (b2 != ((CurveSet) layerList.get(0)).curves[hitIndex].getBitmap()) {
					reset = 1;
				}
				if (reset != 0) {
					cropBitmap(l, t, r, b, b2, false, false);
					cropBitmap(l, t, r, b, ((CurveSet)
							layerList.get(0)).curves[hitIndex].getBitmap(), true, true);
				} else {
					cropBitmap(l, t, r, b, b2, false, true);
				}

				if (reset != 0 && CollageArtActivity.this.parameters != null) {
					Parameter param =
							CollageArtActivity.this.parameters[hitIndex];
					if (param != null) {
						param.setId(Parameter.uniqueId.getAndIncrement());
					}
				}
				invalidate();
			}
		}

		// Fits the background source rect to the collage aspect ratio
		void computeFitBounds(float vw, float vh) {
			// Letterboxes the collage aspect inside the view: aspect 3:4 in a 600 x 1000 view
			// gives 600 x 800 and the rect (0, 100, 600, 900).
			float fitH;
			float fitW;
			if (aspectHeight * vw / aspectWidth < vh) {
				fitH = aspectHeight * vw / aspectWidth;
				fitW = vw;
			} else {
				fitW = aspectWidth * vh / aspectHeight;
				fitH = vh;
			}
			int left = (int) ((vw - fitW) / 2f);
			int top = (int) ((vh - fitH) / 2f);
			int right = (int) (left + fitW);
			int bottom = (int) (top + fitH);
			clipRect2.set(left, top, right, bottom);
		}

		// Selects the topmost piece under the point and moves it to the top of the draw order
		private void selectPieceAt(float tx, float ty, boolean alreadySelected) {
			int originalCount = ((CurveSet) layerList.get(selectedIndex)).curves.length;
			int count = originalCount;
			boolean pieceFound = false;

			// Scans from the end because later pieces are drawn over earlier ones, so the first
			// hit is the topmost.
			for (int i = count - 1; i >= 0; i--) {
				if (((CurveSet) layerList.get(selectedIndex)).curves[i].containsPoint(tx, ty)) {
					hitIndex = i;
					pieceFound = true;
					break;
				}
			}

			// Tapping the already pending piece again with alreadySelected set deselects it
			// instead of reselecting.
			if (pendingIndex == hitIndex && alreadySelected) {
				clearSelection();
			} else if (!pieceFound) {
				clearSelection();
			} else if (hitIndex >= 0 && hitIndex < count) {
				CollageCell savedCell = ((CurveSet) layerList.get(selectedIndex)).curves[hitIndex];
				Bitmap savedBitmap = cellBitmaps[hitIndex];
				Parameter savedParam = parameters[hitIndex];

				// Rotates the hit piece to the end of the array, shifting the later ones down by
				// one; curves, cellBitmaps and parameters move together so their indices stay
				// aligned.
				for (int i = 0; i < originalCount; i++) {
					if (i < hitIndex) {
						continue;
					}

					if (i < count - 1) {
						((CurveSet) layerList.get(selectedIndex)).curves[i] = ((CurveSet) layerList.get(selectedIndex)).curves[i + 1];
						cellBitmaps[i] = cellBitmaps[i + 1];
						parameters[i] = parameters[i + 1];
					} else {
						((CurveSet) layerList.get(selectedIndex)).curves[i] = savedCell;
						cellBitmaps[i] = savedBitmap;
						parameters[i] = savedParam;
					}
				}

				// Moves pendingIndex along with the piece it pointed at, so it still names the
				// same piece after the shift.
				if (pendingIndex == hitIndex) {
					pendingIndex = count - 1;
				} else if (pendingIndex > hitIndex) {
					pendingIndex--;
				}

				hitIndex = count - 1;
				if (count - 1 >= 0 && ((CurveSet) layerList.get(0)).curves.length > 0) {
					CollageArtActivity.this.container.setVisibility(0);
					CollageArtActivity.this.setToolAndColor(10, -1);
				}
			}

			if (hitIndex >= 0) {
				((CurveSet) layerList.get(selectedIndex)).curves[hitIndex].getValues(matrixBuffer);
				fitScale = matrixBuffer[0];
			}

			postInvalidate();
		}

		private void swapPieceAt(float tx, float ty, boolean alreadySelected) {
			int prevHitIndex = hitIndex;

			// No break: the last match wins, which is the topmost piece by draw order. With no
			// hit, hitIndex keeps its previous value.
			for (int i = 0; i < ((CurveSet) layerList.get(selectedIndex)).curves.length; i++) {
				if (((CurveSet) layerList.get(selectedIndex)).curves[i].bounds.contains((int) tx, (int) ty)) {
					hitIndex = i;
				}
			}

			// In swap mode a tap on a different piece exchanges it with the previously hit one and
			// leaves swap mode; a tap on the same piece or with no earlier hit does nothing.
			if (isAnimating) {
				if (prevHitIndex != hitIndex && prevHitIndex > -1 && hitIndex > -1) {
					exchangePieces(hitIndex, prevHitIndex);
					isAnimating = false;
				}
			} else if (pendingIndex == hitIndex && alreadySelected) {
				clearSelection();
			} else if (hitIndex >= 0 && ((CurveSet) layerList.get(0)).curves.length > 0) {
				CollageArtActivity.this.container.setVisibility(0);
				CollageArtActivity.this.setToolAndColor(10, -1);
			}

			if (hitIndex >= 0) {
				((CurveSet) layerList.get(selectedIndex)).curves[hitIndex].getValues(matrixBuffer);
				fitScale = matrixBuffer[0];
			}

			postInvalidate();
		}

		/**
		 * With isDrawing set a tap brings a piece to the front; otherwise it selects it or swaps
		 * two pieces.
		 */
		private void handleTouch(float tx, float ty, boolean alreadySelected) {
			if (isDrawing) {
				selectPieceAt(tx, ty, alreadySelected);
				return;
			}

			swapPieceAt(tx, ty, alreadySelected);
		}

		// Removes the piece at the given index and rebuilds the layouts for the remaining pieces
		private void rebuildPieces(int pieceLimit, int canvasWidth, int canvasHeight) {
			int previousPieceCount = pieceLimit;
			int originalRef = canvasWidth;
			int canvasHeight2 = canvasHeight;
			CollageCell[] previousCurves = ((CurveSet) layerList.get(0)).curves;
			if (previousPieceCount < 0 || previousPieceCount >= ((CurveSet) layerList.get(0)).curves.length) {
				return;
			}

			int oldLength = ((CurveSet) layerList.get(0)).curves.length;
			int newLength = oldLength - 1;
			Bitmap[] keptCurves = new Bitmap[newLength];
			Bitmap[] keptBitmaps = new Bitmap[newLength];
			int nextIndex = 0;

			for (int i = 0; i < oldLength; i++) {
				if (i == previousPieceCount) {
					continue;
				}
				keptCurves[nextIndex] = ((CurveSet) layerList.get(0)).curves[i].getBitmap();
				keptBitmaps[nextIndex] = cellBitmaps[i];
				nextIndex++;
			}

			// The removed piece's bitmaps are recycled here; the kept ones were copied into the
			// new arrays above.
			cellBitmaps[previousPieceCount].recycle();
			((CurveSet) layerList.get(0)).curves[previousPieceCount].getBitmap().recycle();
			layerList.clear();
			cellList.clear();

			// The layout is built square from canvasWidth; canvasHeight is used only by relayout.
			ShapeHolder shapeHolder = ShapeHolder.create(CollageArtActivity.this,
					newLength, originalRef, originalRef, isDrawing);
			int pieceCount = ((Contour) shapeHolder.layouts.get(0)).points.size();
			cellBitmaps = keptBitmaps;

			for (int layerIndex = 0; layerIndex < shapeHolder.layouts.size(); layerIndex++) {
				CollageCell[] newCurves = new CollageCell[pieceCount];

				for (int i = 0; i < newLength; i++) {
					boolean hasVertex = false;
					int bitmapIndex = -1;
					if (((Contour) shapeHolder.layouts.get(layerIndex)).links != null
							&& !((Contour) shapeHolder.layouts.get(layerIndex)).links.isEmpty()) {
						// Cells named in the layout links reuse cellBitmaps and take the vertex
						// shapeIndex; all other cells use the kept cell bitmaps and get borders.
						for (Vertex vertex : (List<Vertex>) ((Contour) shapeHolder.layouts.get(layerIndex)).links) {
							if (i == vertex.cellIndex) {
								hasVertex = true;
								bitmapIndex = vertex.shapeIndex;
							}
						}
					}

					if (hasVertex) {
						PointF[] localContour = (PointF[]) ((Contour) shapeHolder.layouts.get(layerIndex)).points.get(i);
						Bitmap bitmap = CollageArtActivity.this.cellBitmaps[i];
						newCurves[i] = new CollageCell(
								localContour,
								bitmap,
								null,
								offsetX,
								offsetY,
								isDrawing,
								i,
								false,
								mainBitmap,
								backupBitmap,
								canvasRight,
								((Contour) shapeHolder.layouts.get(layerIndex)).isCustomShape(),
								bitmapIndex,
								originalRef,
								originalRef,
								IS_PEN_LOCKED);
						if (CollageArtActivity.this.isDrawing) {
							newCurves[i].setFrameDrawable(frameDrawable);
						}
					} else {
						int cellType = i == ((Contour) shapeHolder.layouts.get(layerIndex))
								.getSelectedIndex() ? 4 : 1;
						PointF[] localContour = (PointF[]) ((Contour) shapeHolder.layouts.get(layerIndex)).points.get(i);
						Bitmap bitmap = keptCurves[i];
						int[] borders = ((Contour) shapeHolder.layouts.get(layerIndex)).getBorders(i);
						newCurves[i] = new CollageCell(
								localContour,
								bitmap,
								borders,
								offsetX,
								offsetY,
								isDrawing,
								i,
								true,
								mainBitmap,
								backupBitmap,
								canvasRight,
								cellType,
								((Contour) shapeHolder.layouts.get(layerIndex)).isCustomShape(),
								originalRef,
								originalRef,
								IS_PEN_LOCKED);
						if (CollageArtActivity.this.isDrawing) {
							newCurves[i].setFrameDrawable(frameDrawable);
						}
					}
				}

				if (CollageArtActivity.this.isDrawing) {
					// Carries each kept piece's transform over, shifting pieces after the removed
					// index down one slot: removing index 1 of 4 maps 0 to 0, 2 to 1 and 3 to 2.
					for (int sourceIndex = 0; sourceIndex < previousCurves.length; sourceIndex++) {
						if (sourceIndex < previousPieceCount) {
							newCurves[sourceIndex].transform.set(previousCurves[sourceIndex].transform);
						}
						if (sourceIndex > previousPieceCount) {
							newCurves[sourceIndex - 1].transform.set(previousCurves[sourceIndex].transform);
						}
					}
				}

				CurveSet layer = new CurveSet(newCurves);
				layer.enabled = ((Contour) shapeHolder.layouts.get(layerIndex)).enabled;
				layer.setSelectedIndex(((Contour) shapeHolder.layouts.get(layerIndex)).getSelectedIndex());
				layerList.add(layer);
				cellList.add(Float.valueOf(minCellValue(newCurves)));
			}

			selectedIndex = 0;
			collageAdapter.selectedPosition = 0;
			// Indexed by oldLength - 2, which is newLength - 1, so the rebuild needs at least two
			// pieces beforehand; going from 3 pieces to 2 uses entry 1.
			collageAdapter.setIcons(getSubMenuResIds()[oldLength - 2]);
			collageAdapter.notifyDataSetChanged();
			if (!isDrawing) {
				relayout(originalRef, canvasHeight2);
			}
			clearSelection();
			invalidate();
			if (newLength == 1) {
				showTools(CollageArtActivity.this);
			}
			// A single remaining piece gets its scale reset and, when not zoomed and not drawing,
			// the default spacing.
			if (newLength == 1) {
				setPieceScale(0, 0.0f, false);
				if (zoomFactor == 1.0f && !isDrawing) {
					applyScale(0, layoutMatrix, getResources().getInteger(
							2131427335), true);
				}
			}
			if (!isDrawing) {
				float size = originalRef;
				layoutItems((int) (widthRatio * size), (int) (size * heightRatio));
			}
		}

		/**
		 * Wraps out-of-range indices: with 5 layouts, 5 becomes 0 and -1 becomes 4.
		 */
		void selectLayout(int value1) {
			selectedIndex = value1;
			if (value1 >= layerList.size()) {
				selectedIndex = 0;
			}
			if (selectedIndex < 0) {
				selectedIndex = layerList.size() - 1;
			}
			setCornerRadius(cornerRadius);
			setPieceScale(selectedIndex, angle, false);
			// The last argument is true only when the spacing equals the default resource value.
			applyScale(selectedIndex, layoutMatrix, gridSpacing,
					gridSpacing == getResources()
							.getInteger(2131427335));
			applyMatrixToStickers(getCurrentMatrix());
		}

		class TapListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				// Double tap passes alreadySelected false, so it never toggles the piece off
				// before rotating it.
				if (!animating) {
					CollageCanvasView.handleTap(CollageArtActivity.this.canvasView, event.getX(),
							event.getY(), false);
				}
				CollageCanvasView view = CollageArtActivity.this.canvasView;
				if (view.selectedIndex < 0) {
					return false;
				}
				CollageCanvasView.rotatePieceOf(view, 1);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				// Passing true lets a second tap on the pending piece deselect it.
				if (!animating) {
					CollageCanvasView.handleTap(CollageArtActivity.this.canvasView, event.getX(),
							event.getY(), true);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				return true;
			}
		}
	}
}
