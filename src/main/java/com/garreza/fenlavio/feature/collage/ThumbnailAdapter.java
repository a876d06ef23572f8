/*
 * Shows an array of drawable resource ids as thumbnails and marks one as selected by its
 * background color. The adapter itself is the click listener for every row, so onClick needs the
 * RecyclerView kept by onAttachedToRecyclerView to turn the tapped view into a position. It then
 * rebinds the old and new rows and reports the choice to OnThumbnailSelectedListener. One
 * constructor flag both switches thumbnails to center-crop and makes the listener receive the
 * resource id instead of the position.
 */
package com.garreza.fenlavio.feature.collage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;

import adapter.BaseItemAdapter;

public class ThumbnailAdapter extends BaseItemAdapter implements View.OnClickListener {

    OnThumbnailSelectedListener listener;
    /**
     * An int field starts at 0, so the first thumbnail is highlighted until resetSelection sets
     * -1.
     */
    public int selectedPosition;

    RecyclerView recyclerView;
    int defaultBgColor;
    int selectedBgColor;
    View selectedView;
    public int[] imageResIds;
    /**
     * Set from the constructor's useCenterCrop argument; besides the scale type, it chooses what
     * onThumbnailSelected receives.
     */
    boolean passesValue = false;
    boolean autoSelect = false;

    public ThumbnailAdapter(int[] imageResIds, OnThumbnailSelectedListener listener, int defaultBgColor, int selectedBgColor, boolean useCenterCrop, boolean autoSelect) {
        this.imageResIds = imageResIds;
        this.listener = listener;
        this.defaultBgColor = defaultBgColor;
        this.selectedBgColor = selectedBgColor;
        this.passesValue = useCenterCrop;
        this.autoSelect = autoSelect;
    }

    @Override
    public void resetSelection() {
        this.selectedPosition = -1;
        this.selectedView = null;
    }

    /**
     * Background color is the only selection cue, and it is set on every bind because holders are
     * recycled between rows.
     */
    public void bindThumbnail(ThumbnailAdapter.ThumbnailViewHolder holder, int index) {
        holder.bindImage(imageResIds[index]);
        if (selectedPosition == index) {
            holder.container.setBackgroundColor(selectedBgColor);
        } else {
            holder.container.setBackgroundColor(defaultBgColor);
        }
    }

    @Override
    public ThumbnailAdapter.ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int parent) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_thumb, null);

        ThumbnailAdapter.ThumbnailViewHolder holder = new ThumbnailAdapter.ThumbnailViewHolder(v, passesValue);

        // One listener serves all rows, so onClick has to work out which row was tapped.
        v.setOnClickListener(this);

        return holder;
    }

    /**
     * Only swaps the array; getItemCount and later binds read the new one, but rows already shown
     * are not rebound here.
     */
    public void setImageResIds(int[] imageResIds) {
        this.imageResIds = imageResIds;
    }

    @Override
    public int getItemCount() {
        return imageResIds.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbnail((ThumbnailAdapter.ThumbnailViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        // The returned value, when valid, is used as an index into imageResIds.
        int position = recyclerView.getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Notifying the old row before the new one moves the highlight; e.g. with row 2 selected,
        // a tap on row 5 rebinds only rows 2 and 5.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        // Reports the resource id itself or only its position, depending on the mode
        if (passesValue) {
            // For example, with ids {a, b, c} a tap on the second thumbnail passes b here, or 1 in
            // the other branch.
            listener.onThumbnailSelected(imageResIds[position]);
        } else {
            listener.onThumbnailSelected(position);
        }

    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;

        private int resId;
        public RelativeLayout container;

        public ThumbnailViewHolder(View itemView, boolean useCenterCrop) {
            super(itemView);

            thumbImage = itemView.findViewById(R.id.thumbImage);

            container = itemView.findViewById(R.id.card);
            if (useCenterCrop) {
                thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        public void bindImage(int resId) {
            this.resId = resId;
            thumbImage.setImageResource(resId);

        }

    }

    public interface OnThumbnailSelectedListener {
        void onThumbnailSelected(int index);
    }
}
