/*
 * Shows a palette of ItemColor entries as RecyclerView cards and marks at most one as selected.
 * Position 0 is a fixed "none" card with its own button; every other position fills its card with
 * that entry's parsed color string. Tapping a card reports its position to the ColorPickListener,
 * stores it in selectedPosition and rebinds every row. Tapping the none button calls the
 * OnColorSelectedListener instead, which is only set through setSelectionListener.
 */
package com.garreza.fenlavio.feature.collage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.ItemColor;

import com.garreza.fenlavio.widgets.colorpicker.ColorPickListener;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose entries are cast to ItemColor; their strings must be in a form
     * Color.parseColor accepts, such as "#FF0000". Entry 0 is never read.
     */
    private ArrayList colors;
    private Context context;
    private ColorPickListener clickListener;

    /**
     * Adapter position of the marked card; -1 until the first card tap, so no mark shows at first.
     */
    private int selectedPosition = -1;

    private OnColorSelectedListener selectionListener;
   

    public ColorAdapter(ArrayList colors, Context context, ColorPickListener listener) {
        this.colors = colors;
        this
                .context = context;
        this.clickListener = listener;
    }

    public interface OnColorSelectedListener {
        void onSelectionChanged();
    }

    /**
     * Position 0 always shows the none button on a white card with no mark, even after it was
     * tapped; other positions show the mark only when they equal selectedPosition.
     */
    public void bindColor(ColorViewHolder holder, int postion) {
        // The first item is the "no color" entry
        if (postion == 0) {
            holder.noneButton.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.selectedMark.setVisibility(View.INVISIBLE);
        } else {
            holder.noneButton.setVisibility(View.INVISIBLE);
            holder.cardView.setCardBackgroundColor((Color.parseColor(((ItemColor) colors.get(postion)).getColor())));
            if (selectedPosition == postion) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
        }
    }

    public ColorViewHolder onCreateViewHolder(ViewGroup v, int parent) {
        return new ColorViewHolder(LayoutInflater.from(v.getContext()).inflate(R.layout.item_color_wheel, v, false));
    }

    public void setSelectionListener(OnColorSelectedListener listener) {
        this.selectionListener = listener;
    }

    
    public int getItemCount() {
        return this.colors.size();
    }

   
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int postion) {
        bindColor((ColorViewHolder) holder, postion);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private View selectedMark;
        private ImageButton noneButton;

        public ColorViewHolder(View v) {
            super(v);
            this
                    .cardView = v.findViewById(R.id.colour_color);
            this
                    .selectedMark = v.findViewById(R.id.view_selected_mark);
            this
                    .noneButton = v.findViewById(R.id.btn_none);
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ColorAdapter.this.clickListener.onItemClick(ColorViewHolder.this.getAdapterPosition());
                    // The listener sees the tap before selectedPosition changes; the full rebind
                    // that follows clears the old mark and draws the new one.
                    ColorAdapter.this.selectedPosition = ColorViewHolder.this.getAdapterPosition();
                    ColorAdapter.this.notifyDataSetChanged();
                }
            });
            // A tap on the none button goes to this handler, so it reaches selectionListener
            // rather than the card's click path.
            this
                    .noneButton.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View v) {
            selectionListener.onSelectionChanged();

        }


    }
}
