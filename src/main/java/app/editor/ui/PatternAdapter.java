/*
 * Shows PatternItem thumbnails in a RecyclerView, highlights one selected position and reports
 * clicks. Each created row uses the adapter as its click listener. onClick turns the view back
 * into a position through the RecyclerView saved in onAttachedToRecyclerView. onItemClicked then
 * calls the listener with either the item or the position, and may move the selection. The
 * selection lives in selectedPosition and bindItem draws it as a background color.
 */
package app.editor.ui;

import app.util.BitmapUtils2;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.PatternItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import adapter.BaseItemAdapter;

public class PatternAdapter extends BaseItemAdapter implements View.OnClickListener {
    private Context context;
    private int itemLayoutId;
    public ArrayList items;
    int normalColor;
    int selectedColor;
    /**
     * Starts at 0, so the first item shows as selected until clearSelection sets -1 or another
     * position is chosen.
     */
    int selectedPosition;
    /**
     * Also passed to each view holder, where false makes thumbnails center-cropped.
     */
    boolean passItemToListener;
    boolean selectOnClick;
    PatternListener listener;
    int imageSize;
    RecyclerView recyclerView;

    public PatternAdapter(Context context, ArrayList arr, PatternListener l, int normal, int selected, boolean passItem, boolean selectOnclick, int itemLayoutId) {
        this.items = arr;
        this.listener = l;
        this.normalColor = normal;
        this.selectedColor = selected;
        this.passItemToListener = passItem;
        this.selectOnClick = selectOnclick;
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        imageSize = BitmapUtils2.computeSampleSize(context, 1, 500.0F);
    }

    @Override
    public void clearSelection() {
        // Only changes the field; rows already on screen keep their highlight until they are
        // rebound.
        selectedPosition = -1;
    }

    public void bindItem(PatternViewHolder holder, int pos) {
        PatternItem item = (PatternItem) this.items.get(pos);
        loadThumbnail(holder, item, pos);
        // The background color is the only selection mark: selectedColor for the one matching row,
        // normalColor for all others.
        if (this.selectedPosition == pos) {
            holder.getItemLayout(holder).setBackgroundColor(this.selectedColor);
        } else {
            holder.getItemLayout(holder).setBackgroundColor(this.normalColor);
        }
    }

    public void onItemClicked(int pos) {
        // Exactly one listener method runs per click, chosen by passItemToListener.
        if (this.passItemToListener) {
            PatternItem item = (PatternItem) this.items.get(pos);
            this.listener.onItemClicked(item, pos);
        } else {
            this.listener.onPositionClicked(pos);
        }
        // The selection moves only after the listener has been called.
        if (this.selectOnClick) {
            setSelectedPosition(pos);
        }
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(this.itemLayoutId, null);
        PatternViewHolder result = new PatternViewHolder(itemView, this.passItemToListener);
        // One listener serves all rows, and the position is looked up at click time, so it stays
        // correct after rows move.
        itemView.setOnClickListener(this);
        return result;
    }

    public void setItems(ArrayList arr) {
        this.items = arr;
        // Redraws every row; selectedPosition is not reset for the new list.
        notifyDataSetChanged();
    }

    public void loadThumbnail(PatternViewHolder holder, PatternItem item, int pos) {
        // Online items come only from the local file at getTitlePath(). If that file is absent,
        // nothing is loaded and the view shows the placeholder.
        if (item.isFromOnline) {
            File imgFile = new File(item.getTitlePath());
            if (imgFile.exists()) {
                // resize(400, 0) scales to 400 pixels wide and keeps the aspect ratio;
                // onlyScaleDown leaves images that are already narrower at their own size.
                Picasso.get().load(Uri.fromFile(imgFile)).resize(400, 0).onlyScaleDown().placeholder(R.color.loading_icon).into(holder.thumbnail);
                return;
            }
            // Cancelling first stops an earlier load for this recycled view from replacing the
            // placeholder when it finishes.
            Picasso.get().cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageResource(R.color.loading_icon);
            return;
        }
        Picasso.get().load(item.resId).resize(400, 0).onlyScaleDown().placeholder(R.color.loading_icon).into(holder.thumbnail);
    }

    public void setSelectedPosition(int pos) {
        // Both the old and the new row are notified, so the old one loses its highlight and the
        // new one gains it.
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = pos;
        notifyItemChanged(pos);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView r) {
        // onClick uses this field to turn a clicked view into an adapter position.
        this.recyclerView = r;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((PatternViewHolder) holder, pos);
    }

    @Override
    public void onClick(View v) {
        int pos = this.recyclerView.getChildAdapterPosition(v);
        // NO_POSITION comes back for views being removed or not yet laid out, and such clicks are
        // dropped.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        onItemClicked(pos);
    }

    public interface PatternListener {
        void onPositionClicked(int i);

        void onItemClicked(PatternItem patternItem, int i);
    }

    public static class PatternViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        public ImageView thumbnail;

        static RelativeLayout getItemLayout(PatternViewHolder holder) {
            return holder.itemLayout;
        }

        public PatternViewHolder(View view, boolean keepAspectRatio) {
            super(view);
            this.thumbnail = view.findViewById(R.id.img_thumbnail);
            this.itemLayout = view.findViewById(R.id.item_root_layout);
            // The flag is the adapter's passItemToListener.
            if (!keepAspectRatio) {
                this.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }
}
