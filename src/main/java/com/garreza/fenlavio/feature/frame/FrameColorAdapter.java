/*
 * Drives a row of color swatches in which item 0 is a button that opens a color-picker dialog
 * instead of showing a swatch. Binding draws each swatch and shows the selection mark for the
 * position held in selectedPosition. Tapping a swatch moves the mark on the visible holders
 * directly, reports the new and previous positions to the listener, and then stores the new
 * position. A color chosen in the dialog goes to the listener and resets the selection to 0.
 */
package com.garreza.fenlavio.feature.frame;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import adapter.BaseItemAdapter;

public class FrameColorAdapter extends BaseItemAdapter {
    private Context context;
    private ColorSelectListener listener;
    private RecyclerView recyclerView;
    /**
     * Starts at 1, the first real swatch, so that swatch is marked on the first bind; 0 is the
     * picker item's position.
     */
    private int selectedPosition = 1;
    private final int defaultPosition;

    public FrameColorAdapter(Context context2, RecyclerView recyclerView2, int[] iArr) {
        this.defaultPosition = 0;
        this.context = context2;
        this.recyclerView = recyclerView2;
        // The array length is the item count, and colors[0] is also bound to the picker item, so
        // the array needs an entry for that slot.
        this.colors = iArr;
    }

    private int[] colors;

    /**
     * Position 0 shows only the pick button, and every other position shows only the swatch
     * container. The mark is shown wherever i equals selectedPosition, so a later rebind draws it
     * correctly even for holders that were off screen when the selection changed.
     */
    public void bindColorItem(ColorViewHolder holder, int i) {
        holder.colorSwatch.setBackgroundColor(this.colors[i]);
        holder.selectedMark.setVisibility(i == this.selectedPosition ? FrameLayout.VISIBLE : FrameLayout.INVISIBLE);
        // the first item is the custom color picker button
        holder.pickButton.setVisibility(i == 0 ? FrameLayout.VISIBLE : FrameLayout.GONE);
        holder.container.setVisibility(i == 0 ? FrameLayout.GONE : FrameLayout.VISIBLE);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ColorViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_frame_color, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindColorItem((ColorViewHolder) viewHolder, i);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        RoundedImageView colorSwatch;
        public RoundedImageView selectedMark;
        ImageButton pickButton;

        ColorViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.frame_color_container);
            this.pickButton = view.findViewById(R.id.frame_color);
            this.colorSwatch = view.findViewById(R.id.ivIcon);
            this.selectedMark = view.findViewById(R.id.border);
            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the old mark through the holder now laid out at that position.
                    // findViewHolderForAdapterPosition returns null for an off-screen position,
                    // and the next bind handles that case.
                    ColorViewHolder selectedHolder = (ColorViewHolder) FrameColorAdapter.this.recyclerView.findViewHolderForAdapterPosition(FrameColorAdapter.this.selectedPosition);
                    if (selectedHolder != null) {
                        selectedHolder.selectedMark.setVisibility(View.GONE);
                    }
                    ColorViewHolder clickedHolder = (ColorViewHolder) FrameColorAdapter.this.recyclerView.findViewHolderForAdapterPosition(ColorViewHolder.this.getAdapterPosition());
                    if (clickedHolder != null) {
                        clickedHolder.selectedMark.setVisibility(View.VISIBLE);
                    }
                    // The listener is called before setSelectedPosition, so its second argument is
                    // still the previous selection. Example: with 1 selected, tapping position 3
                    // hides the mark at 1, shows it at 3, calls onColorSelected(3, 1) and then
                    // stores 3.
                    if (FrameColorAdapter.this.listener != null) {
                        FrameColorAdapter.this.listener.onColorSelected(ColorViewHolder.this.getAdapterPosition(), FrameColorAdapter.this.selectedPosition);
                    }
                    FrameColorAdapter.this.setSelectedPosition(ColorViewHolder.this.getAdapterPosition());
                }
            });
            this.pickButton.setOnClickListener(view1 -> ColorViewHolder.this.onPickButtonClicked(view1));
        }

        /**
         * i is the color picked in the dialog, and numArr is ignored. The current mark is hidden
         * and the selection moves to 0, so the next swatch tap reports 0 as the previous position.
         */
        private void onCustomColorPicked(DialogInterface dialogInterface, int i, Integer[] numArr) {
            if (FrameColorAdapter.this.listener != null) {
                FrameColorAdapter.this.listener.onCustomColorChosen(i);
            }
            ColorViewHolder selectedHolder = (ColorViewHolder) FrameColorAdapter.this.recyclerView.findViewHolderForAdapterPosition(FrameColorAdapter.this.selectedPosition);
            if (selectedHolder != null) {
                selectedHolder.selectedMark.setVisibility(View.GONE);
            }
            FrameColorAdapter.this.resetSelection();
        }

        /**
         * Cancel changes neither the selection nor the listener.
         */
        private static void onPickCancelled(DialogInterface dialogInterface, int i) {
        }

        /**
         * Opens a dialog that starts at white; only its OK button reaches onCustomColorPicked.
         */
        private void onPickButtonClicked(View view) {
            ColorPickerDialogBuilder.with(FrameColorAdapter.this.context).setTitle("Color Picker").initialColor(Color.WHITE)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                    .setPositiveButton("OK", (dialogInterface, i, numArr) -> ColorViewHolder.this.onCustomColorPicked(dialogInterface, i, numArr))
                    .setNegativeButton("Cancel", (dialogInterface, i) -> ColorViewHolder.onPickCancelled(dialogInterface, i))
                    .build().show();
        }
    }

    public void resetSelection() {
        this.selectedPosition = 0;
    }

    @Override
    public int getItemCount() {
        return this.colors.length;
    }

    public void setListener(ColorSelectListener colorSelectListener) {
        this.listener = colorSelectListener;
    }

    /**
     * Stores the position without notifying the adapter, so visible marks change only through the
     * click handler or a later bind.
     */
    public void setSelectedPosition(int i) {
        this.selectedPosition = i;
    }

    /**
     * Receives the new and previous positions for a swatch tap, and the raw color int for a dialog
     * pick.
     */
    public interface ColorSelectListener {
        void onColorSelected(int i, int i2);

        void onCustomColorChosen(int i);
    }
}
