/*
 * Keeps one collage photo's geometry and draws it in one of two modes. In layout mode updatePath
 * turns the points into an inset polygon path and its bounding `cell`, and `matrix` maps bitmap
 * pixels into view space. The piece actions, drags, pinches and outline changes all edit matrix,
 * and cover() runs after them whenever the cell is locked. In scrapbook mode `piece` is the
 * photo's rectangle at the origin and `transform` places it; placed() rebuilds matrix, bounds,
 * outline and drawBounds from those two after each change. Most methods also store the locked flag
 * they are given, so the latest caller decides it.
 */
package contour;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import com.garreza.fenlavio.R;

import icons.IconDrawer;

/**
 * One photo of a collage. In a layout the photo is cut to its cell (the polygon points, moved by
 * the offset and brought in by the inset) or, for a shape cell, to IconDrawer.ICONS[shapeIndex];
 * matrix places the photo in view coordinates. In a scrapbook the photo is a free piece in a
 * frame, placed by transform, with a handle to turn and scale it and one to delete it.
 * While locked, a photo in a cell always covers the whole cell.
 */
public class CollageCell {
    /**
     * The cell's corners in layout coordinates, before the offset and the inset.
     */
    public PointF[] points;
    public Matrix matrix = new Matrix();
    /**
     * Scrapbook only: maps the piece rectangle into view coordinates.
     */
    public Matrix transform = new Matrix();
    /**
     * Running total of turns in degrees; flips and cover() leave it unchanged.
     */
    public float rotation;
    public Rect bounds = new Rect();
    public RectF outline = new RectF();
    /**
     * The cell grown by the stroke width on every side; drawLayered uses it as the bounds of its
     * offscreen layer.
     */
    public RectF drawBounds = new RectF();

    private Bitmap bitmap;
    private int[] borders;
    private int offsetX;
    private int offsetY;
    private boolean scrapbook;
    private Bitmap transformHandle;
    private Bitmap actionHandle;
    private int canvasWidth;
    /**
     * -1 means the cell is cut to its polygon rather than to a shape icon.
     */
    private int shapeIndex = -1;
    private boolean locked;
    private float inset;
    private CornerPathEffect cornerEffect;
    private NinePatchDrawable frameDrawable;
    /**
     * The inset polygon last built by updatePath; containsPoint tests against it.
     */
    private PointF[] polygon = new PointF[0];
    private final Path path = new Path();
    private final RectF cell = new RectF();
    /**
     * The cell as of the last updateMatrix, so the photo can be moved and scaled along with the
     * cell when the cell changes.
     */
    private final RectF lastCell = new RectF();
    /**
     * Scrapbook only: the photo's rectangle in its own coordinates, at the origin with the photo's
     * aspect ratio.
     */
    private final RectF piece = new RectF();
    /**
     * Scratch rectangle: the photo's mapped bounds in layout mode, the piece's mapped bounds in
     * scrapbook mode.
     */
    private final RectF mapped = new RectF();
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // A cell cut to the shape icons.IconDrawer.ICONS[shapeIndex].
    public CollageCell(PointF[] points, Bitmap bitmap, int[] borders, int offsetX, int offsetY, boolean scrapbook, int index,
                       boolean outlined, Bitmap transformHandle, Bitmap actionHandle, int canvasWidth, boolean customShape,
                       int shapeIndex, int width, int height, boolean locked) {
        this(points, bitmap, borders, offsetX, offsetY, scrapbook, index, outlined, transformHandle, actionHandle, canvasWidth,
                1, customShape, width, height, locked);
        this.shapeIndex = shapeIndex;
        rotate(1, locked);
    }

    // A cell cut to the layout's polygon (type 4 would mark a highlighted cell; none is drawn apart).
    public CollageCell(PointF[] points, Bitmap bitmap, int[] borders, int offsetX, int offsetY, boolean scrapbook, int index,
                       boolean outlined, Bitmap transformHandle, Bitmap actionHandle, int canvasWidth, int type,
                       boolean customShape, int width, int height, boolean locked) {
        this.points = points;
        this.bitmap = bitmap;
        this.borders = borders;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scrapbook = scrapbook;
        this.transformHandle = transformHandle;
        this.actionHandle = actionHandle;
        this.canvasWidth = canvasWidth;
        this.locked = locked;
        maskPaint.setColor(Color.BLACK);
        // SRC_IN keeps the photo only where the mask drawn just before it is opaque, which is how
        // the cut to the cell shape works.
        photoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        linePaint.setStyle(Paint.Style.STROKE);
        if (scrapbook) {
            placePiece();
        } else {
            // Builds the path and the cell first, since lastCell and the first fill both read
            // cell.
            updatePath(true, locked);
            lastCell.set(cell);
            // Action 1 scales the photo to cover the cell and centres it.
            rotate(1, locked);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap, boolean keepPlace, boolean locked) {
        this.bitmap = bitmap;
        this.locked = locked;
        // keepPlace keeps the old matrix, so a new bitmap takes the same transform.
        if (!keepPlace && !scrapbook) {
            rotate(1, locked);
        }
    }

    /**
     * Piece actions: 0 fit the whole photo, 1 fill the cell, 2/3 turn right/left, 4/5 flip
     * horizontally/vertically, 6/7 turn a little left/right, 8/9 zoom in/out, 10-13 move left,
     * right, up, down. Returns 0, or the id of a message when the photo can go no further.
     */
    public int rotate(int action, boolean locked) {
        this.locked = locked;
        if (bitmap == null || scrapbook) {
            return 0;
        }
        // The pivot for turns, flips and zooms is the cell centre, not the photo centre.
        float cx = cell.centerX();
        float cy = cell.centerY();
        photoBounds();
        switch (action) {
            case 0:
            case 1:
                // Action 0 fits the whole photo unless locked, when it fills as action 1 does.
                // With a 200×100 cell and a photo mapped to 400×400, fit gives min(0.5, 0.25) =
                // 0.25, a 100×100 photo, and fill gives 0.5, a 200×200 photo; either is then
                // centred on the cell.
                float factor = action == 0 && !locked ? Math.min(cell.width() / mapped.width(), cell.height() / mapped.height())
                        : Math.max(cell.width() / mapped.width(), cell.height() / mapped.height());
                matrix.postScale(factor, factor, mapped.centerX(), mapped.centerY());
                matrix.postTranslate(cx - mapped.centerX(), cy - mapped.centerY());
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                // 2 and 3 turn by a quarter turn, 6 and 7 by 10 degrees left or right.
                float degrees = action == 2 ? 90F : action == 3 ? -90F : action == 6 ? -10F : 10F;
                matrix.postRotate(degrees, cx, cy);
                rotation += degrees;
                break;
            case 4:
                matrix.postScale(-1F, 1F, cx, cy);
                break;
            case 5:
                matrix.postScale(1F, -1F, cx, cy);
                break;
            case 8:
            case 9:
                float zoom = action == 8 ? 1.1F : 1F / 1.1F;
                // cover and fit are the factors that would make the zoomed photo just cover or
                // just fit the cell. Zoom in stops once the photo would be more than four times
                // the size that covers; zoom out stops, when locked, once it would no longer
                // cover, and otherwise once it would be under half the size that fits.
                float cover = Math.max(cell.width() / mapped.width(), cell.height() / mapped.height()) / zoom;
                float fit = Math.min(cell.width() / mapped.width(), cell.height() / mapped.height()) / zoom;
                if (action == 8 ? cover < 0.25F : locked ? cover > 1.0001F : fit > 2F) {
                    return R.string.collage_piece_limit;
                }
                matrix.postScale(zoom, zoom, cx, cy);
                break;
            default:
                // Each step moves a twentieth of the cell's width or height, so 10 px for a cell
                // 200 px wide.
                float dx = action == 10 ? -cell.width() / 20F : action == 11 ? cell.width() / 20F : 0F;
                float dy = action == 12 ? -cell.height() / 20F : action == 13 ? cell.height() / 20F : 0F;
                mapped.offset(dx, dy);
                // The move is tested on a shifted copy first: when locked the photo must still
                // contain the whole cell, otherwise its centre must stay inside the cell.
                boolean inside = locked ? mapped.contains(cell) : cell.contains(mapped.centerX(), mapped.centerY());
                if (!inside) {
                    return R.string.collage_piece_limit;
                }
                matrix.postTranslate(dx, dy);
                break;
        }
        // This also corrects turns, flips and fits, so a locked photo leaves no gap.
        if (locked) {
            cover();
        }
        return 0;
    }

    // Scrapbook: turns the piece about its centre.
    public void rotate(float degrees) {
        // In layout mode the pivot is the cell's centre; rotation is counted in both modes.
        float[] center = getCenter();
        if (scrapbook) {
            transform.postRotate(degrees, center[0], center[1]);
            placed();
        } else {
            matrix.postRotate(degrees, center[0], center[1]);
            if (locked) {
                cover();
            }
        }
        rotation += degrees;
    }

    // Scrapbook: scales the piece about its centre.
    public void scale(float sx, float sy) {
        float[] center = getCenter();
        if (scrapbook) {
            transform.postScale(sx, sy, center[0], center[1]);
            placed();
        } else {
            postScale(sx, sy, center[0], center[1]);
        }
    }

    // Pinch zoom of the photo inside its cell.
    public void postScale(float sx, float sy, float px, float py) {
        matrix.postScale(sx, sy, px, py);
        if (locked) {
            cover();
        }
    }

    public void translate(float dx, float dy, boolean locked) {
        this.locked = locked;
        if (scrapbook) {
            transform.postTranslate(dx, dy);
            placed();
            return;
        }
        matrix.postTranslate(dx, dy);
        if (locked) {
            cover();
        }
    }

    public float[] getCenter() {
        if (scrapbook) {
            float[] center = {piece.centerX(), piece.centerY()};
            // The scrapbook centre is the piece centre mapped through transform, so it follows
            // moves.
            transform.mapPoints(center);
            return center;
        }
        return new float[]{cell.centerX(), cell.centerY()};
    }

    // Scrapbook: the piece's scale.
    public float getScale() {
        float[] values = new float[9];
        transform.getValues(values);
        // The length of the matrix's first column is the scale whatever the turn: scale 2 turned
        // by 30 degrees gives hypot(2cos30, 2sin30) = 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    // The shorter side of the cell as the layout gives it.
    public float getValue() {
        // The box starts at the first point, so union grows it from there.
        RectF box = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
        for (PointF point : points) {
            box.union(point.x, point.y);
        }
        return Math.min(box.width(), box.height());
    }

    public void getValues(float[] values) {
        matrix.getValues(values);
    }

    // inset: how far each inner side of the cell is brought in.
    public void setScale(float inset, int width, int height) {
        // The new inset takes effect only at the next updatePath.
        this.inset = inset;
    }

    public void setCornerEffect(CornerPathEffect effect) {
        cornerEffect = effect;
    }

    public void setFrameDrawable(NinePatchDrawable drawable) {
        frameDrawable = drawable;
    }

    // Rebuilds the cell's outline from the points, offset and inset.
    public void updatePath(boolean reset, boolean locked) {
        this.locked = locked;
        if (scrapbook) {
            return;
        }
        polygon = insetPolygon();
        path.reset();
        // The path joins the inset corners in order and closes back to the first.
        for (int i = 0; i < polygon.length; i++) {
            if (i == 0) {
                path.moveTo(polygon[i].x, polygon[i].y);
            } else {
                path.lineTo(polygon[i].x, polygon[i].y);
            }
        }
        path.close();
        // cell, bounds, outline and drawBounds all come from the new path here; updateMatrix must
        // follow for the photo to move with the cell.
        path.computeBounds(cell, true);
        cell.round(bounds);
        outline.set(cell);
        drawBounds.set(cell);
        drawBounds.inset(-IconDrawer.strokeWidth, -IconDrawer.strokeWidth);
    }

    // Carries the photo over to the cell's new outline; reset or the lock makes it cover the cell.
    public void updateMatrix(boolean reset, boolean locked) {
        this.locked = locked;
        if (scrapbook) {
            return;
        }
        if (!lastCell.isEmpty() && !cell.isEmpty()) {
            // The larger ratio is used so a photo that covered the old cell still covers the new
            // one: a cell going from 100×100 to 150×120 gives factor 1.5.
            float factor = Math.max(cell.width() / lastCell.width(), cell.height() / lastCell.height());
            // Moves the old centre to the origin, scales, then puts it on the new centre, so the
            // photo keeps its place relative to the cell.
            matrix.postTranslate(-lastCell.centerX(), -lastCell.centerY());
            matrix.postScale(factor, factor);
            matrix.postTranslate(cell.centerX(), cell.centerY());
        }
        lastCell.set(cell);
        if (reset || locked) {
            cover();
        }
    }

    public void updatePoints(PointF[] points, int[] borders, int offsetX, int offsetY, boolean scrapbook, int index, int width,
                             int height, boolean locked) {
        this.points = points;
        // A null borders keeps the previous ones.
        if (borders != null) {
            this.borders = borders;
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.locked = locked;
        // Path before matrix, because updateMatrix compares the new cell with lastCell.
        updatePath(false, locked);
        updateMatrix(false, locked);
    }

    public void updateMode(boolean locked) {
        this.locked = locked;
        if (locked && !scrapbook) {
            cover();
        }
    }

    // After the borders moved: the outline follows the points and the photo keeps its turn.
    public void applyRotation(float rotation, boolean locked) {
        // Only the stored angle is replaced; matrix is not turned here, so the photo keeps the
        // turn it has.
        this.rotation = rotation;
        updatePath(false, locked);
        updateMatrix(false, locked);
    }

    public boolean containsPoint(float x, float y) {
        if (scrapbook) {
            float[] point = {x, y};
            Matrix inverse = new Matrix();
            transform.invert(inverse);
            inverse.mapPoints(point);
            // Maps the touch into piece coordinates, so turned pieces are hit exactly.
            return piece.contains(point[0], point[1]);
        }
        boolean inside = false;
        // Even-odd ray casting: each edge crossed by the horizontal line through y, to the right
        // of x, flips inside. The test (yi > y) != (yj > y) skips horizontal edges, so the
        // division never has a zero denominator.
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            if ((polygon[i].y > y) != (polygon[j].y > y)
                    && x < (polygon[j].x - polygon[i].x) * (y - polygon[i].y) / (polygon[j].y - polygon[i].y) + polygon[i].x) {
                inside = !inside;
            }
        }
        return inside;
    }

    // Scrapbook: the turn/scale handle sits on the piece's bottom-right corner.
    public boolean hitsTransformHandle(float x, float y) {
        return scrapbook && near(piece.right, piece.bottom, x, y, transformHandle);
    }

    // Scrapbook: the delete handle sits on the piece's top-left corner.
    public boolean hitsActionHandle(float x, float y) {
        return scrapbook && near(piece.left, piece.top, x, y, actionHandle);
    }

    // Scrapbook: fits the piece to a new photo (after a crop), keeping its place and size.
    public void refresh() {
        if (!scrapbook || bitmap == null) {
            return;
        }
        // The new photo gets the old piece's longer side: a 300×200 piece and a 1000×2000 bitmap
        // give factor 0.15 and a 150×300 piece on the same centre.
        float side = Math.max(piece.width(), piece.height());
        float factor = side / Math.max(bitmap.getWidth(), bitmap.getHeight());
        float cx = piece.centerX();
        float cy = piece.centerY();
        piece.set(cx - bitmap.getWidth() * factor / 2F, cy - bitmap.getHeight() * factor / 2F,
                cx + bitmap.getWidth() * factor / 2F, cy + bitmap.getHeight() * factor / 2F);
        placed();
    }

    public void release() {
        // Drops the references only; nothing is recycled here, and the draw methods return early
        // on a null bitmap afterwards.
        bitmap = null;
        transformHandle = null;
        actionHandle = null;
    }

    // Scrapbook piece: frame, photo and, while active, its outline and handles.
    public void drawInPlace(Canvas canvas, int width, int height, boolean active, boolean snapped) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(transform);
        if (frameDrawable != null) {
            Rect padding = new Rect();
            frameDrawable.getPadding(padding);
            // The nine-patch padding is added outside the piece, so the frame surrounds the photo
            // rather than covering it.
            frameDrawable.setBounds((int) piece.left - padding.left, (int) piece.top - padding.top,
                    (int) piece.right + padding.right, (int) piece.bottom + padding.bottom);
            frameDrawable.draw(canvas);
        }
        Matrix local = new Matrix();
        local.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), piece, Matrix.ScaleToFit.FILL);
        canvas.drawBitmap(bitmap, local, piecePaint);
        if (active) {
            linePaint.setColor(snapped ? Color.YELLOW : Color.WHITE);
            // The stroke is drawn inside transform, so dividing by the scale keeps it about 2 px
            // wide on screen.
            linePaint.setStrokeWidth(2F / getScale());
            canvas.drawRect(piece, linePaint);
        }
        canvas.restore();
        // Handles are drawn after restore at the corners mapped through transform, so they keep
        // their bitmap size at any scale or turn.
        if (active) {
            drawHandle(canvas, actionHandle, piece.left, piece.top);
            drawHandle(canvas, transformHandle, piece.right, piece.bottom);
        }
    }

    // Cell of a layout: the photo cut to the cell or shape, then its outline.
    public void drawLayered(Canvas canvas, int width, int height, int saveCount, boolean selected, boolean export, boolean single) {
        if (bitmap == null || bitmap.isRecycled() || cell.isEmpty()) {
            return;
        }
        // In an offscreen layer the mask (shape icon or path) is drawn first and the photo then
        // with SRC_IN, so only the masked area remains when the layer is merged back.
        int layer = canvas.saveLayer(drawBounds, null);
        maskPaint.setPathEffect(cornerEffect);
        if (shapeIndex >= 0) {
            IconDrawer.ICONS[shapeIndex].draw(canvas, cell.width(), cell.height(), cell.left, cell.top, false);
        } else {
            canvas.drawPath(path, maskPaint);
        }
        canvas.drawBitmap(bitmap, matrix, photoPaint);
        canvas.restoreToCount(layer);
        // The outline is drawn outside the layer, on top of the merged photo.
        if (IconDrawer.strokeWidth > 0) {
            if (shapeIndex >= 0) {
                IconDrawer.ICONS[shapeIndex].drawStroke(canvas, cell.width(), cell.height(), cell.left, cell.top, false);
            } else {
                linePaint.setColor(IconDrawer.strokeColor);
                linePaint.setStrokeWidth(IconDrawer.strokeWidth);
                linePaint.setPathEffect(cornerEffect);
                canvas.drawPath(path, linePaint);
                // Clears the path effect so the rectangle strokes in drawInPlace are not rounded.
                linePaint.setPathEffect(null);
            }
        }
    }

    // The photo's bounding box in view coordinates, into mapped.
    private void photoBounds() {
        mapped.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(mapped);
    }

    // Scales the photo up until it covers the cell, then moves it so no gap shows.
    private void cover() {
        if (bitmap == null || cell.isEmpty()) {
            return;
        }
        photoBounds();
        // A factor above 1 means the photo is too small in some direction; the larger ratio covers
        // both. A 200×100 cell and a 150×150 photo give max(1.33, 0.67) = 1.33, which makes the
        // photo 200×200.
        float factor = Math.max(cell.width() / mapped.width(), cell.height() / mapped.height());
        if (factor > 1F) {
            matrix.postScale(factor, factor, mapped.centerX(), mapped.centerY());
            photoBounds();
        }
        // Once the photo covers the cell, at most one side per axis can leave a gap, so the photo
        // moves just enough to close it; a photo that already covers gets a shift of zero.
        float dx = mapped.left > cell.left ? cell.left - mapped.left : mapped.right < cell.right ? cell.right - mapped.right : 0F;
        float dy = mapped.top > cell.top ? cell.top - mapped.top : mapped.bottom < cell.bottom ? cell.bottom - mapped.bottom : 0F;
        matrix.postTranslate(dx, dy);
    }

    // The polygon in view coordinates with each inner side brought in by inset.
    private PointF[] insetPolygon() {
        int n = points.length;
        // The shoelace sum is twice the signed area; its sign gives the winding, so each normal
        // can be chosen to point into the polygon.
        float area = 0F;
        for (int i = 0; i < n; i++) {
            PointF a = points[i];
            PointF b = points[(i + 1) % n];
            area += a.x * b.y - b.x * a.y;
        }
        float[][] lines = new float[n][4];
        for (int i = 0; i < n; i++) {
            PointF a = points[i];
            PointF b = points[(i + 1) % n];
            float ex = b.x - a.x;
            float ey = b.y - a.y;
            float length = (float) Math.hypot(ex, ey);
            // Sides marked 1 in borders stay where they are; the others move in by inset.
            float d = borders != null && i < borders.length && borders[i] == 1 ? 0F : inset;
            float nx = (area > 0 ? -ey : ey) / Math.max(length, 1e-6F) * d;
            float ny = (area > 0 ? ex : -ex) / Math.max(length, 1e-6F) * d;
            // Each side is stored as its start point, offset and pushed along the normal, followed
            // by its direction.
            lines[i] = new float[]{a.x + offsetX + nx, a.y + offsetY + ny, ex, ey};
        }
        PointF[] result = new PointF[n];
        for (int i = 0; i < n; i++) {
            // Each new corner is where the moved side before it meets the moved side after it;
            // parallel sides, with a cross product near 0, just take the start of the current
            // side.
            float[] p = lines[(i + n - 1) % n];
            float[] q = lines[i];
            float cross = p[2] * q[3] - p[3] * q[2];
            if (Math.abs(cross) < 1e-6F) {
                result[i] = new PointF(q[0], q[1]);
            } else {
                // Solves p + t·pd = q + s·qd for t with 2D cross products: t = ((q − p) × qd) /
                // (pd × qd).
                float t = ((q[0] - p[0]) * q[3] - (q[1] - p[1]) * q[2]) / cross;
                result[i] = new PointF(p[0] + t * p[2], p[1] + t * p[3]);
            }
        }
        return result;
    }

    // Scrapbook: the photo fitted into its square of the layout.
    private void placePiece() {
        RectF square = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
        for (PointF point : points) {
            square.union(point.x, point.y);
        }
        square.offset(offsetX, offsetY);
        // The photo's longer side is fitted to the shorter side of the layout box and centred in
        // the square of that side at the box's top-left: a 300×200 box and a 400×200 photo give a
        // 200×100 piece placed 50 px down.
        float side = Math.min(square.width(), square.height());
        float factor = bitmap == null ? 1F : side / Math.max(bitmap.getWidth(), bitmap.getHeight());
        float pieceWidth = bitmap == null ? side : bitmap.getWidth() * factor;
        float pieceHeight = bitmap == null ? side : bitmap.getHeight() * factor;
        piece.set(0, 0, pieceWidth, pieceHeight);
        transform.setTranslate(square.left + (side - pieceWidth) / 2F, square.top + (side - pieceHeight) / 2F);
        placed();
    }

    // Scrapbook: matrix and the bounds follow the piece's transform.
    private void placed() {
        if (bitmap != null) {
            // The bitmap is stretched to piece and then transform is applied, so matrix maps
            // bitmap pixels to view pixels as in layout mode.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), piece, Matrix.ScaleToFit.FILL);
            matrix.postConcat(transform);
        }
        mapped.set(piece);
        // mapRect gives the axis-aligned box around the turned piece.
        transform.mapRect(mapped);
        mapped.round(bounds);
        outline.set(mapped);
        drawBounds.set(mapped);
    }

    private boolean near(float px, float py, float x, float y, Bitmap handle) {
        float[] point = {px, py};
        transform.mapPoints(point);
        // The hit radius is the handle's larger side, or a fifteenth of the canvas width when
        // there is no handle, so 72 px for a canvas 1080 px wide.
        float radius = handle != null ? Math.max(handle.getWidth(), handle.getHeight()) : canvasWidth / 15F;
        return Math.hypot(point[0] - x, point[1] - y) <= radius;
    }

    private void drawHandle(Canvas canvas, Bitmap handle, float px, float py) {
        if (handle == null || handle.isRecycled()) {
            return;
        }
        float[] point = {px, py};
        transform.mapPoints(point);
        // The handle bitmap is centred on the mapped corner.
        canvas.drawBitmap(handle, point[0] - handle.getWidth() / 2F, point[1] - handle.getHeight() / 2F, null);
    }
}
