/*
 * Shows one thumbnail per sticker pack in a strip, highlights the selected one and forwards taps
 * to a ColorPickListener as positions. The owner sets the list through the constructor or setItems
 * and moves the highlight through setSelectedPosition. That method asks RecyclerView to rebind
 * just the old and new cells. bindItem then paints the selected cell's background differently from
 * the rest.
 */
package sticker.ui;

import app.util.ScreenSize;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.erasersticker.StickerItem;
import com.squareup.picasso.Picasso;

import com.garreza.fenlavio.widgets.colorpicker.ColorPickListener;

import java.io.File;
import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter {

    private List items;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * -1 means nothing is highlighted; bindItem compares each position against it.
     */
    private int selectedPosition = -1;
    private ColorPickListener listener;
    private Context context;

    class StickerViewHolder extends RecyclerView.ViewHolder {


        private ImageView image;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is passed as is; the listener maps it to the page at the same
                    // index.
                    listener.onItemClick(getAdapterPosition());
                }
            });


        }
    }

    public StickerListAdapter(List items, Context contxt, ColorPickListener listener) {
        this.items = items;
        context = contxt;
        this.listener = listener;
        // Cells are ScreenSize.getSmallSize() tall and 1.3 times as wide; a small size of 100
        // gives 130 by 100 pixels.
        layoutParams = new LinearLayout.LayoutParams((int) (ScreenSize.getSmallSize() * 1.3), ScreenSize.getSmallSize());
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_item_layout, parent, false);

        v.setLayoutParams(layoutParams);
        v.setPadding(0, 0, 0, 0);

        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((StickerViewHolder) holder, position);

    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the strip to redraw.
     */
    public void setItems(List items) {
        this.items = items;
    }


    /**
     * The old cell is rebound first so its highlight is cleared, and an out-of-range position
     * keeps the previous selection. With selection 2 on four items, setSelectedPosition(5) redraws
     * item 2 and leaves it selected.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            notifyItemChanged(selectedPosition);
        }
        if (position >= 0 && position < items.size()) {
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(StickerViewHolder holder, int position) {

        StickerItem item = (StickerItem) items.get(position);
        // type 0: bundled asset, type 2: file on storage
        if (item.getType() == 0) {
            Picasso.get()
                    .load("file:///android_asset/" + ((StickerItem) items.get(position)).pathAssets)
                    .tag(context).placeholder(R.color.loading_icon)
                    .into(holder.image);
        } else if (item.getType() == 2) {
            File file = new File(item.getPath());

            if (file.exists()) {
                Picasso.get().load(Uri.fromFile(file))
                        .tag(context).placeholder(R.color.loading_icon)
                        .into(holder.image);
            }

        } else {
            // Any type other than 0 or 2 is also read from assets, through getPathAssets().
            Picasso.get()
                    .load("file:///android_asset/" + ((StickerItem) item).getPathAssets())
                    .tag(context).placeholder(R.color.loading_icon)
                    .into(holder.image);
        }
        // Both branches set a colour because cells are recycled; setting it only for the selected
        // cell would leave stale highlights on reused views.
        if (position == selectedPosition) {
            holder.image.setBackgroundColor(ContextCompat.getColor(context, R.color.color_item_selected));
        } else {
            holder.image.setBackgroundColor(ContextCompat.getColor(context, R.color.color_background));
        }

    }
}
