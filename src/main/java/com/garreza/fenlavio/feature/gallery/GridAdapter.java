/*
 * Binds a list of GridViewItem entries to image cells and reports taps to an OnItemClickListener.
 * Each bind passes the adapter position as a load key to ThumbnailLoadTask. The cell shows a
 * shared placeholder wrapped in an AsyncDrawable that points at the running task. The task later
 * fills the ImageView unless a newer bind has replaced it.
 */
package com.garreza.fenlavio.feature.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.GridViewItem;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter {

    private Context context;
    private List items;
    private OnItemClickListener listener;
    /**
     * Decoded once per adapter and reused as the placeholder bitmap for every cell while its load
     * runs.
     */
    private final Bitmap placeholder;
    private int thumbSize;


    public GridAdapter(Context context2, List list) {
        this.items = list;
        this.context = context2;
        this.placeholder = BitmapFactory.decodeResource(context2.getResources(), R.drawable.img_placehoder);
        // Passed as maxSize, but with useOriginal false the task loads item.getImage(), so this
        // value does not affect grid loads.
        this.thumbSize = 400;
    }

    /**
     * The position is the load key. A recycled view rebound to the same position and item keeps its
     * running task.
     */
    public void loadThumbnail(long j, ImageView imageView, GridViewItem gridViewItem) {
        if (ThumbnailLoadTask.shouldStartLoad(j, imageView, gridViewItem)) {
            ThumbnailLoadTask task = new ThumbnailLoadTask(context, imageView, gridViewItem, false, thumbSize);
            // The AsyncDrawable is set before the task starts, so a later bind's shouldStartLoad
            // and showBitmap's identity check can both find this task through the view.
            imageView.setImageDrawable(new ThumbnailLoadTask.AsyncDrawable(context.getResources(), this.placeholder, task));
            // The position travels to the task as its only Long argument, which loadBitmap reads
            // as the key.
            task.execute2(new Long[]{j});
        }
    }

    public void bindItem(GridAdapter.ThumbnailHolder thumbnailHolder, int i) {
        // The list is raw, so each entry is cast to GridViewItem, and an element of another type
        // fails here.
        loadThumbnail((long) i, thumbnailHolder.thumbnail, (GridViewItem) items.get(i));
    }

    @Override
    public GridAdapter.ThumbnailHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ThumbnailHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.img_item, viewGroup, false));
    }

    public void setListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list passed in, which the adapter holds without
        // copying.
        return items.size();
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public ThumbnailHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.ivThumbnail);
            this.thumbnail.setOnClickListener(view1 -> ThumbnailHolder.this.onThumbnailClicked(view1));
        }

        private void onThumbnailClicked(View view) {
            // getAdapterPosition can be -1 during layout changes; such a tap is ignored.
            if (GridAdapter.this.listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                GridAdapter.this.listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ThumbnailHolder) viewHolder, i);
    }


}
