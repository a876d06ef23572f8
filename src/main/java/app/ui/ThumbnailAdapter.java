/*
 * Shows a strip of filter thumbnails, each drawn as a filter overlay over a cropped copy of the
 * base image using one shared Paint. bindThumbnail picks the overlay loader by filterType (10 for
 * AppConfig.thumbIconIds, 20 for AppConfig.iconIds). The loader decodes the overlay, scales it to
 * the crop's size and sets the Paint's transfer mode; blendBitmaps then draws it. The selected row
 * is tracked in selectedPosition and shown by its background. selectItem and onClick change the
 * selection and report it to the SelectionListener, and onClick also tells the ClickListener.
 */
package app.ui;

import app.util.AppConfig;
import app.util.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;

public class ThumbnailAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Rows with a position above this get the animate flag in bindThumbnail, but only when animate
     * is true.
     */
    public int animateAfterPosition;
    public int[] iconIds;

    private Context context;
    /**
     * The crop every thumbnail is drawn on; overlays are scaled to its size.
     */
    private Bitmap   baseBitmap;
    ClickListener       clickListener;
    boolean            animate = false;
    int                normalBackgroundRes;
    /**
     * The row view that last got the selected background, so selectItem can reset it.
     */
    View         selectedView;
    int         selectedBackgroundRes;
    RecyclerView recyclerView;
    SelectionListener selectionListener;
    private int filterType;

    /**
     * Starts at 0, the int default, so row 0 counts as selected until changed.
     */
    private int selectedPosition;


    /**
     * The row of that adapter position is highlighted if it is on screen. If no row is there, only
     * the selected position changes.
     */
    public void selectItem(final int position) {

        View prevSelectView = selectedView;
        if (prevSelectView != null) {

            prevSelectView.setBackgroundResource(normalBackgroundRes);
        }
        // Returns null when that row is not laid out, leaving no row highlighted.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        selectedView = holder == null ? null : holder.itemView;
        if (selectedView != null) {

            selectedView.setBackgroundResource(selectedBackgroundRes);
        }
        // Also calls selectionListener, so it must be set before this runs.
        setSelectedPosition(position);
    }

    public interface SelectionListener {
        void onSelected(int i);

    }

    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        ClickListener clickListener;

        public ImageView thumbnailView;

        public ThumbnailHolder(View view) {
            super(view);

            this.thumbnailView = view.findViewById(R.id.filter_image);

        }

        public void bindBitmap(Bitmap bitmap, boolean animate, Context context) {
            this.thumbnailView.setImageBitmap(bitmap);

        }

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    public interface ClickListener {
        void onItemClick(int i);
    }

    /**
     * Installed at construction; each loader replaces the Paint's mode before blending.
     */
    private PorterDuffXfermode screenXfermode;
    /**
     * The shorter side of the base image given to the constructor, or 100 without one.
     */
    private int thumbnailSize;


    private Paint paint;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView2) {
        // recyclerView is set only here, so selectItem and onClick need the adapter attached
        // first.
        this.recyclerView = recyclerView2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindThumbnail((ThumbnailHolder) viewHolder, position);
    }

    public ThumbnailAdapter(Bitmap baseImage, int[] iconIds2, ClickListener clickListener2, int normalBackground, int selectedBackground, int animateAfterPosition2, boolean animate2, Context context2, int filterType) {

        this.iconIds = iconIds2;
        this.clickListener = clickListener2;
        this.normalBackgroundRes = normalBackground;
        this.selectedBackgroundRes = selectedBackground;
        this.animateAfterPosition = animateAfterPosition2;
        this.animate = animate2;

        if (baseImage != null) {
            // The thumbnails use a cropCenter(…, 100, 100) result rather than the full image.
            this.baseBitmap = BitmapUtils.cropCenter(baseImage, 100, 100);
        } else {
            this.baseBitmap = null;
        }

        this.context = context2;
        this.filterType = filterType;


        paint = new Paint();
        screenXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        // Filtering smooths the overlay when it is scaled onto the base.
        paint.setFilterBitmap(true);
        paint.setXfermode(screenXfermode);

        if (baseImage != null) {
            thumbnailSize = Math.min(baseImage.getWidth(), baseImage.getHeight());
        } else {
            thumbnailSize = 100;
        }
    }

    private int getBlendMode(int position) {
        // Position 2 gives 2, which clears the Paint's mode so the overlay draws normally. Every
        // other position gives 1, which keeps SCREEN.
        if (position != 2) {
            return 1;
        }
        return 2;
    }

    public Bitmap blendBitmaps(Bitmap blendImage, Bitmap baseImage) {

        // The result has the base's size and config.
        Bitmap result = Bitmap.createBitmap(baseImage.getWidth(), baseImage.getHeight(), baseImage.getConfig());

        Matrix matrix = new Matrix();
        float scale = (float) baseImage.getWidth() / (float) blendImage.getWidth();
        float scale2 = (float) baseImage.getHeight() / (float) blendImage.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(result);

        // The larger ratio makes the overlay cover the whole base. For example, a 100x100 base and
        // a 50x80 overlay give ratios 2 and 1.25; the scale is 2, so the overlay is drawn at
        // 100x160 and its lower part falls outside. The loaders already scale overlays to the base
        // size, which makes this 1.
        float scale3 = Math.max(scale, scale2);

        matrix.postScale(scale3, scale3);
        // The base is drawn plain; the overlay then goes over it with the Paint's current mode and
        // alpha.
        canvas.drawBitmap(baseImage, 0.0f, 0.0f, (Paint) null);
        canvas.drawBitmap(blendImage,matrix,paint);

        return result;
    }

    public Bitmap loadScaledBlendBitmap(int itemPosition, Context context2, int [] iconIds2) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // With more available memory than 10.0*1024000, as AppConfig.getAvailableMemory reports
        // it, the overlay decodes at full size; otherwise each side is halved.
        if (AppConfig.getAvailableMemory() > 10.0d*1024000.0d) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }
        // A position outside iconIds2 gives no bitmap.
        if (itemPosition <= -1 || itemPosition >= iconIds2.length) {
            bitmap = null;
        } else {
            Bitmap bitmap3 = BitmapFactory.decodeResource(context2.getResources(), iconIds2[itemPosition], options);

            // The overlay is turned 90 degrees when one image is taller than wide and the other
            // wider than tall. A square on either side never triggers the turn.
            if ((baseBitmap.getHeight() > baseBitmap.getWidth() && bitmap3.getHeight() < bitmap3.getWidth()) || (baseBitmap.getHeight() < baseBitmap.getWidth() && bitmap3.getHeight() > bitmap3.getWidth())) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90.0f);
                bitmap3 = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(), bitmap3.getHeight(), matrix, true);
            }
            // A non-ARGB_8888 decode is converted first, then scaled to the base crop's size.
            if (bitmap3.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap bitmap4 = bitmap3.copy(Bitmap.Config.ARGB_8888, false);

                bitmap = Bitmap.createScaledBitmap(bitmap4, this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), true);
                if (bitmap != bitmap3) {
                    bitmap3.recycle();
                }
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap3, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
            }
        }
        // The mode depends only on the position; see getBlendMode.
        int blendMode = getBlendMode(itemPosition);
        PorterDuff.Mode level = PorterDuff.Mode.SCREEN;
        if (blendMode == 0) {
            level = PorterDuff.Mode.OVERLAY;
        }


        PorterDuffXfermode xfermode = new PorterDuffXfermode(level);

        if (blendMode == 2) {
            xfermode = null;
        }
        paint.setXfermode(xfermode);

        return bitmap;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Decodes and scales the overlay the same way as loadScaledBlendBitmap but never rotates it.
     * The Paint's mode comes from AppConfig.levels: MODE_FIRST gives MULTIPLY, MODE_SECOND gives
     * OVERLAY, anything else gives SCREEN.
     */
    public Bitmap loadScaledBitmap(int itemPosition, Context context2,int [] iconIds2) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if (AppConfig.getAvailableMemory() > 10.0d*1024000.0d) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }
        if (itemPosition <= -1 || itemPosition >= iconIds2.length) {
            bitmap = null;
        } else {
            Bitmap bitmap3 = BitmapFactory.decodeResource(context2.getResources(), iconIds2[itemPosition], options);
            if (bitmap3.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap bitmap4 = bitmap3.copy(Bitmap.Config.ARGB_8888, false);
                bitmap = Bitmap.createScaledBitmap(bitmap4, this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), true);
                if (bitmap != bitmap3) {
                    bitmap3.recycle();
                }
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap3, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
            }
        }
        PorterDuff.Mode level = PorterDuff.Mode.SCREEN;




        if (AppConfig.levels[itemPosition] == AppConfig.MODE_FIRST) {
            level = PorterDuff.Mode.MULTIPLY;

        } else if (AppConfig.levels[itemPosition] == AppConfig.MODE_SECOND) {
            level = PorterDuff.Mode.OVERLAY;
        }
        PorterDuffXfermode xfermode = new PorterDuffXfermode(level);
        paint.setXfermode(xfermode);
        return bitmap;
    }

    public void bindThumbnail(ThumbnailHolder holder, int itemPosition) {
        Bitmap bitmap;
        // Passed to bindBitmap, which receives it alongside the bitmap.
        boolean animate2 = this.animate && itemPosition > this.animateAfterPosition;
        Bitmap bitmap2 = null;





        // Only filterType 10 and 20 load an overlay; any other value leaves the bitmap null.
        if (filterType == 10) {
            bitmap2 = loadScaledBitmap(itemPosition, context, AppConfig.thumbIconIds);
        }

        if (filterType == 20) {
            bitmap = loadScaledBlendBitmap(itemPosition, context, AppConfig.iconIds);


        } else {
            bitmap = bitmap2;
        }
        if(itemPosition==0){
            // Alpha 0 makes the overlay invisible, so row 0 shows the plain base crop.
            paint.setAlpha(0);
        }else{
            paint.setAlpha(255);
        }

        // Must follow the loader call, because the loader sets the shared Paint's mode that
        // blendBitmaps uses.
        holder.bindBitmap(blendBitmaps(bitmap, baseBitmap), animate2, context);
        // Unselected rows get transparent rather than normalBackgroundRes.
        if (selectedPosition == itemPosition) {
            holder.itemView.setBackgroundResource(selectedBackgroundRes);


        } else {
            holder.itemView.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_thumbnail, null);
        ThumbnailHolder vh = new ThumbnailHolder(view);
        vh.setClickListener(this.clickListener);
        // The adapter handles every row's clicks itself; the holder only stores the ClickListener.
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the iconIds array given to the constructor, while bindThumbnail
        // decodes from AppConfig arrays at the same position.
        return iconIds.length;
    }

    public void setBaseBitmap(Bitmap baseImage) {
        // The new image is cropped the same way as in the constructor, and every row is rebound
        // onto it.
        this.baseBitmap = BitmapUtils.cropCenter(baseImage, 100, 100);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition2) {
        this.selectedPosition = selectedPosition2;
        this.selectionListener.onSelected(selectedPosition);
    }

    public void setSelectionListener(SelectionListener selectionListener2) {
        this.selectionListener = selectionListener2;
    }

    @Override
    public void onClick(View view) {
        // NO_POSITION means the tapped view is not bound; the tap is ignored.
        final int pos = recyclerView.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }

        // Tapping the row that is already selected does nothing.
        if (pos == selectedPosition) {

            return;
        }

        // The old row is cleared if it is on screen, and notifyItemChanged rebinds it so it is
        // also correct when it scrolls back into view.
        final RecyclerView.ViewHolder prevSelectedVH = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (prevSelectedVH != null && prevSelectedVH.itemView != null) {

            prevSelectedVH.itemView.setBackgroundResource(R.color.transparent);
        }
        notifyItemChanged(selectedPosition);
        if (selectedView != null) {
            // The new position is stored and reported before clickListener runs, so
            // getSelectedPosition already returns it inside that callback.
            selectedPosition = pos;
            selectionListener.onSelected(selectedPosition);
            view.setBackgroundResource(selectedBackgroundRes);
            selectedView = view;
            clickListener.onItemClick(pos);
        } else {
            selectedPosition = pos;
            selectionListener.onSelected(selectedPosition);
            view.setBackgroundResource(selectedBackgroundRes);
            selectedView = view;
            clickListener.onItemClick(pos);
        }

    }
}
