/*
 * Shows filter thumbnails and their names in a RecyclerView and tracks which row is highlighted. A
 * tap on a thumbnail at a new position redraws the old highlighted row, reports the pick to the
 * listener and redraws the new row. Binding shows a copy of the item's bitmap and picks the row
 * background by comparing the position with highlightedPosition.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.ThumbnailItem;

import listener.ItemClickListener;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ItemClickListener listener;
    private final  int   selectedBackgroundRes;
    private final  int   normalBackgroundRes;
    private final  List  items;

    public static class FilterHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnailView;
        public final TextView  nameView;

        public FilterHolder(View view) {
            super(view);
            this.thumbnailView = view.findViewById(R.id.thumbnail_view);

            this.nameView = view.findViewById(R.id.filter_name_label);
        }
    }

    public FilterAdapter(List filterItems, Context context2, ItemClickListener itemClickListener) {
        this.selectedBackgroundRes = R.color.selected;
        this.normalBackgroundRes = R.color.unselected;
        this.items = filterItems;
        this.context = context2;
        this.listener = itemClickListener;
    }

    private void onItemClicked(FilterHolder holder, View view) {

        // -1 means the holder has no adapter position at the moment; the tap is ignored.
        int position = holder.getAdapterPosition();
        if (position == -1) {
            return;
        }

        ThumbnailItem itemInfo = (ThumbnailItem) items.get(position);

        // Tapping the row that is already selected does nothing.
        if (selectedPosition != position) {
            if (highlightedPosition != -1) {
                // The old row is redrawn while highlightedPosition still holds its position; the
                // new row is redrawn after the field moves.
                notifyItemChanged(highlightedPosition);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            highlightedPosition = position;
            ItemClickListener itemClickListener = listener;
            if (itemClickListener != null) {
                // The listener receives the item, its filter and the position.
                itemClickListener.onFilterSelected(itemInfo, itemInfo.filter, position);
            }
            selectedPosition = position;
            notifyItemChanged(highlightedPosition);

        }


    }

    public ThumbnailItem getItem(int position)
    {
        return (ThumbnailItem) items.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Static, so its value is shared by every FilterAdapter instance and outlives any single
     * adapter.
     */
    private static int selectedPosition =-1;


    public void bindFilterItem(FilterHolder viewHolder, int position) {
        // The holder's current adapter position is used rather than the position argument; -1
        // skips binding.
        int pos = viewHolder.getAdapterPosition();
        if (pos == -1) {
            return;
        }
        ThumbnailItem item = (ThumbnailItem) items.get(pos);

        // A null or recycled bitmap leaves the thumbnail empty. Otherwise a mutable ARGB_8888 copy
        // is shown, not the item's own bitmap.
        if (item.image == null || item.image.isRecycled()) {
            viewHolder.thumbnailView.setImageDrawable(null);
        } else {
            Bitmap copy = item.image.copy(Bitmap.Config.ARGB_8888, true);
            viewHolder.thumbnailView.setImageBitmap(copy);
            viewHolder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // A null name shows as empty text.
        String name = item.filterName == null ? "" : item.filterName;
        viewHolder.nameView.setText(name);
        // The click handler is set again on every bind, so it always refers to this holder.
        viewHolder.thumbnailView.setOnClickListener(view -> this.onItemClicked(viewHolder, view));

        // The chosen background depends only on highlightedPosition, not on selectedPosition.
        if (highlightedPosition == pos) {
            viewHolder.itemView.setBackgroundResource(selectedBackgroundRes);
        } else {
            viewHolder.itemView.setBackgroundResource(normalBackgroundRes);
        }

    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_thumbnail, parent, false);
        return new FilterHolder(view);
    }

    /**
     * Only stores the value and requests no redraw, so rows show the change when they are next
     * bound.
     */
    public void setHighlightedPosition(int position)
    {
        highlightedPosition=position;
    }
    private int highlightedPosition=-1;

    @Override
    public int getItemCount() {
        // A null item list counts as empty.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        bindFilterItem((FilterHolder) viewHolder, position);
    }
}
