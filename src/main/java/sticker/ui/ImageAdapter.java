/*
 * Shows the stickers of one pack as grid cells and reports a tapped cell to a
 * StickerChangeListener. The RecyclerView creates cells in onCreateViewHolder, and every cell
 * shares the one size fixed in the constructor. It then fills each cell through onBindViewHolder
 * and bindItem, which load the image with Picasso from either the asset folder or a file path. The
 * item list is held by reference, so changes to it only show after the caller notifies the
 * adapter.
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

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {

    private List items;
    private LinearLayout.LayoutParams layoutParams;
    private StickerChangeListener listener;
    private Context context;

    class ImageViewHolder extends RecyclerView.ViewHolder {


        private ImageView image;

        private LinearLayout container;


        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            container = itemView.findViewById(R.id.container);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is null when the host does not implement StickerChangeListener,
                    // and taps are then ignored.
                    if (listener != null) {
                        int index = getAdapterPosition();
                        // NO_POSITION comes back while the item is being removed or before a
                        // pending layout places it, and items.get(-1) would throw.
                        if (index == RecyclerView.NO_POSITION) {
                            return;
                        }
                        listener.onItemChanged((StickerItem) items.get(index), index);
                    }


                }
            });


        }
    }

    public ImageAdapter(List items, Context contxt, StickerChangeListener listener) {
        this.items = items;
        context = contxt;
        this.listener = listener;
        // Height is half of ScreenSize.getLargeSize() and width is 1.3 times that; for a large
        // size of 300 the cell is 195 by 150 pixels.
        layoutParams = new LinearLayout.LayoutParams((int) (ScreenSize.getLargeSize() / 2 * 1.3), ScreenSize.getLargeSize() / 2);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_item_layout, parent, false);

        v.setLayoutParams(layoutParams);

        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((ImageViewHolder) holder, position);

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(ImageViewHolder holder, int position) {

        StickerItem item = (StickerItem) items.get(position);
        // type 0: bundled asset, type 2: file on storage
        if (item.getType() == 0) {
            // resize(400, 0) with onlyScaleDown shrinks wide images to 400 pixels wide, keeping
            // the aspect ratio, and leaves narrower ones as they are; tagging with the context
            // groups these requests in Picasso.
            Picasso.get()
                    .load("file:///android_asset/" + ((StickerItem) items.get(position)).pathAssets)
                    .resize(400, 0)
                    .onlyScaleDown().tag(context).placeholder(R.color.loading_icon)
                    .into(holder.image);
        } else if (item.getType() == 2) {
            File file = new File(item.getPath());

            // A missing file loads nothing, as does any type other than 0 or 2.
            if (file.exists()) {
                Picasso.get().load(Uri.fromFile(file))
                        .resize(400, 0)
                        .onlyScaleDown().tag(context).placeholder(R.color.loading_icon)
                        .into(holder.image);
            }

        }

    }
}
