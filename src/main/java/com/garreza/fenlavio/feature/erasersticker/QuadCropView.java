/*
 * Lets the user drag the four corners of a picture to warp it in perspective, and keeps the
 * editor's source and destination quads in step with the drag. The picture's own rectangle is the
 * fixed source quad, and the corner array, held in bitmap coordinates, builds the destination quad
 * as eight floats in TL, TR, BR, BL order. Touches are mapped into bitmap coordinates with the
 * inverse of the editor's canvas matrix, which each draw refreshes. onDraw warps the source into
 * an off-screen bitmap of the same size with a polygon-to-polygon matrix, shows it through the
 * editor's matrix, and draws the outline and handles in screen pixels.
 */
package com.garreza.fenlavio.feature.erasersticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class QuadCropView extends View {

    StickerView editor;
    /**
     * Set on touch-down from the corner hit tests; a move changes the first set corner in TL, TR,
     * BR, BL order, and the flags stay until the next touch-down.
     */
    private boolean dragTopLeft, dragTopRight, dragBottomRight, dragBottomLeft;
    float left, top, right, bottom;
    private RectF cropRect;
    /**
     * Editor scale read once at construction, used to turn a fixed hit radius into bitmap units.
     */
    float scale;
    private float[] touchPoint = new float[2];
    /**
     * Maps view pixels to bitmap coordinates; rebuilt in each onDraw from the editor's matrix as
     * it is then.
     */
    private Matrix inverseMatrix = new Matrix();

    Bitmap sourceImage, resultBitmap;
    Paint handlePaint, outlinePaint;
    private float[][] cornerPoints = new float[4][2]; // TL, TR, BR, BL
    /**
     * The picture's rectangle corners, kept as the target of resetPoints.
     */
    float [][] originalCorners = new float[4][2];
    private Matrix polyMatrix = new Matrix();
    /**
     * Fixed source quad: x,y pairs of the rectangle corners in TL, TR, BR, BL order.
     */
    private float[] initialQuad;
    /**
     * Destination quad in the same order; while it is null, onDraw draws nothing.
     */
    private float[] currentQuad;

    // Canvas
    Canvas resultCanvas;

    public QuadCropView(Context context, StickerView editor, Bitmap bitmap) {
        super(context);

        this.editor = editor;
        this.sourceImage = bitmap;

        // Gives touch mapping an inverse before the first draw.
        editor.transform.canvasMatrix.invert(inverseMatrix);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG); handlePaint.setColor(Color.WHITE);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG); outlinePaint.setColor(Color.RED); outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f);

        scale = editor.getScale();
        initRect();
        resetCorners();

        // Warp target the size of the source, so warped pixels outside the original bounds are
        // clipped.
        resultBitmap = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), sourceImage.getConfig());
        resultCanvas = new Canvas(resultBitmap);

        cornerPoints[0][0] = originalCorners[0][0]; cornerPoints[0][1] = originalCorners[0][1];
        cornerPoints[1][0] = originalCorners[1][0];   cornerPoints[1][1] = originalCorners[1][1];
        cornerPoints[2][0] = originalCorners[2][0];   cornerPoints[2][1] = originalCorners[2][1];
        cornerPoints[3][0] = originalCorners[3][0];   cornerPoints[3][1] = originalCorners[3][1];

        // Khởi tạo src hình chữ nhật
        initialQuad = new float[] {
                originalCorners[0][0],originalCorners[0][1],
                originalCorners[1][0],originalCorners[1][1],
                originalCorners[2][0],originalCorners[2][1],
                originalCorners[3][0],originalCorners[3][1]
        };

        // dst ban đầu giống src
        currentQuad = new float[] {
                originalCorners[0][0],originalCorners[0][1],
                originalCorners[1][0],originalCorners[1][1],
                originalCorners[2][0],originalCorners[2][1],
                originalCorners[3][0],originalCorners[3][1]
        };
    }

    private void resetCorners() {
        // The TL, TR, BR, BL order here is what the index-based hit tests and both quads rely on.
        originalCorners[0][0] = cropRect.left; originalCorners[0][1] = cropRect.top;
        originalCorners[1][0] = cropRect.right; originalCorners[1][1] = cropRect.top;
        originalCorners[2][0] = cropRect.right; originalCorners[2][1] = cropRect.bottom;
        originalCorners[3][0] = cropRect.left; originalCorners[3][1] = cropRect.bottom;
    }

    private void updateRect() {
        cropRect = new RectF(left, top, right, bottom);
    }

    private void initRect() {
        left = 0;
        top = 0;
        right = sourceImage.getWidth();
        bottom = sourceImage.getHeight();
        updateRect();
    }


    public boolean isNearTopLeft(float x, float y) {
        // A squared distance below 900/scale² means within 30/scale bitmap units; with scale 2
        // that is 15, so a touch at offset (9, 12), exactly 15 away, misses because the test is
        // strict.
        return !((x-cornerPoints[0][0])*(x-cornerPoints[0][0]) + (y-cornerPoints[0][1])*(y-cornerPoints[0][1]) >= 900.0F/(scale*scale));
    }
    public boolean isNearTopRight(float x, float y) {
        return !((x-cornerPoints[1][0])*(x-cornerPoints[1][0]) + (y-cornerPoints[1][1])*(y-cornerPoints[1][1]) >= 900.0F/(scale*scale));
    }
    public boolean isNearBottomRight(float x, float y) {
        return !((x-cornerPoints[2][0])*(x-cornerPoints[2][0]) + (y-cornerPoints[2][1])*(y-cornerPoints[2][1]) >= 900.0F/(scale*scale));
    }
    public boolean isNearBottomLeft(float x, float y) {
        return !((x-cornerPoints[3][0])*(x-cornerPoints[3][0]) + (y-cornerPoints[3][1])*(y-cornerPoints[3][1]) >= 900.0F/(scale*scale));
    }


    /**
     * Corners back to the picture's own rectangle, and the warp with them.
     */
    public void resetPoints() {
        for (int i = 0; i < 4; i++) {
            cornerPoints[i][0] = originalCorners[i][0];
            cornerPoints[i][1] = originalCorners[i][1];
        }
        // A copy, so the destination array is not the source array itself.
        currentQuad = initialQuad.clone();
        editor.setSrcQuad(initialQuad);
        editor.setDstQuad(currentQuad);
        invalidate();
    }

    public Bitmap getSourceBitmap() {
        return resultBitmap;
    }

    public void restoreCorners() {

        currentQuad = null;
        // The editor's destination quad is used as is; if it has none, currentQuad stays null and
        // onDraw draws nothing until a drag rebuilds it.
        currentQuad = editor.getDstQuad();

        if(currentQuad != null) {

            cornerPoints[0][0] = currentQuad[0];
            cornerPoints[0][1] = currentQuad[1];
            cornerPoints[1][0] = currentQuad[2];
            cornerPoints[1][1] = currentQuad[3];
            cornerPoints[2][0] = currentQuad[4];
            cornerPoints[2][1] = currentQuad[5];
            cornerPoints[3][0] = currentQuad[6];
            cornerPoints[3][1] = currentQuad[7];

            // Cập nhật src và dst
            editor.setSrcQuad(initialQuad);
            editor.setDstQuad(currentQuad);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn, not even the handles, while there is no destination quad.
        if(currentQuad == null){
            return;
        }

        // Ma trận từ initialQuad (gốc) tới currentQuad (resize bằng cornerPoints)
        polyMatrix.setPolyToPoly(initialQuad, 0, currentQuad, 0, initialQuad.length >> 1);

        // --- Vẽ lên view: cộng canvasMatrix ---
        canvas.setMatrix(editor.transform.canvasMatrix);

        // Recomputed here so the next touches map through the editor's matrix as it is now.
        editor.transform.canvasMatrix.invert(inverseMatrix);

        // --- Vẽ debug / preview ---
        canvas.setMatrix(null); // reset
        // Map currentQuad -> view
        float[] p0 = {currentQuad[0], currentQuad[1]};
        float[] p1 = {currentQuad[2], currentQuad[3]};
        float[] p2 = {currentQuad[4], currentQuad[5]};
        float[] p3 ={currentQuad[6], currentQuad[7]};

        // Corners are taken to screen pixels so the outline stays 2 px wide and the handles 10 px
        // in radius at any zoom.
        editor.transform.canvasMatrix.mapPoints(p0);
        editor.transform.canvasMatrix.mapPoints(p1);
        editor.transform.canvasMatrix.mapPoints(p2);
        editor.transform.canvasMatrix.mapPoints(p3);

        // Cleared first so no earlier warp shows where the new quad no longer reaches.
        resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // polyMatrix, set above from 4 point pairs (8 floats >> 1), maps the rectangle onto the
        // dragged quad in perspective.
        resultCanvas.drawBitmap(sourceImage, polyMatrix, null);

        // The warped bitmap is in bitmap coordinates, so it is drawn through the editor's matrix,
        // and the matrix is then cleared for the screen-space outline.
        canvas.setMatrix(editor.transform.canvasMatrix);
        canvas.drawBitmap(resultBitmap, 0F, 0F, null);
        canvas.setMatrix(null);

        // Outline
        Path path = new Path();
        // The outline returns to the first corner to close the quad.
        path.moveTo(p0[0], p0[1]);
        path.lineTo(p1[0], p1[1]);
        path.lineTo(p2[0], p2[1]);
        path.lineTo(p3[0], p3[1]);
        path.lineTo(p0[0], p0[1]);
        canvas.drawPath(path, outlinePaint);

        // Handle circles
        canvas.drawCircle(p0[0], p0[1], 10, handlePaint);
        canvas.drawCircle(p1[0], p1[1], 10, handlePaint);
        canvas.drawCircle(p2[0], p2[1], 10, handlePaint);
        canvas.drawCircle(p3[0], p3[1], 10, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX(), y = event.getY();

            touchPoint[0] = x; touchPoint[1] = y;
            // Corner positions are in bitmap coordinates, so the touch is mapped the same way
            // before any hit test or move.
            inverseMatrix.mapPoints(touchPoint, touchPoint);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // All four tests run; when corners lie within the hit radius of each other,
                    // more than one can be true.
                    dragTopLeft = isNearTopLeft(touchPoint[0], touchPoint[1]);
                    dragTopRight = isNearTopRight(touchPoint[0], touchPoint[1]);
                    dragBottomRight = isNearBottomRight(touchPoint[0], touchPoint[1]);
                    dragBottomLeft = isNearBottomLeft(touchPoint[0], touchPoint[1]);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Cập nhật toạ độ của góc đang chọn
                    if (dragTopLeft) {cornerPoints[0][0] = touchPoint[0]; cornerPoints[0][1] = touchPoint[1];}
                    else if (dragTopRight) {cornerPoints[1][0] = touchPoint[0]; cornerPoints[1][1] = touchPoint[1];}
                    else if (dragBottomRight) {cornerPoints[2][0] = touchPoint[0]; cornerPoints[2][1] = touchPoint[1];}
                    else if (dragBottomLeft) {cornerPoints[3][0] = touchPoint[0]; cornerPoints[3][1] = touchPoint[1];}

                    // A new array on every move means arrays already handed to editor.setDstQuad are
                    // not changed afterwards by this class.
                    currentQuad = new float[]{
                            cornerPoints[0][0], cornerPoints[0][1],
                            cornerPoints[1][0], cornerPoints[1][1],
                            cornerPoints[2][0], cornerPoints[2][1],
                            cornerPoints[3][0], cornerPoints[3][1]
                    };

                    // Both quads go to the editor on every move, including moves that grabbed no
                    // corner, where the quad is unchanged.
                    editor.setSrcQuad(initialQuad);
                    editor.setDstQuad(currentQuad);

                    break;
            }
            // Redraws on every event, including down and up, which move no corner.
            invalidate();


        return true;
    }


}
