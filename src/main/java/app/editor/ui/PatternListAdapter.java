/*
 * Shows one swatch per colour of the main palette and keeps a single selected position. A tap
 * records the position, rebinds every row so only that row gets selectedColor as its background,
 * then hands the colour value, not the position, to the listener. refresh from the base class
 * clears the selection but leaves redrawing to the caller.
 */
package app.editor.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseItemAdapter;

import app.util.ColorPalettes;

import com.garreza.fenlavio.R;

/**
 * Colour swatches of the collage background panel; a tap hands the tapped colour to the listener.
 */
public class PatternListAdapter extends BaseItemAdapter {
    public static final int[] COLOR_IDS = ColorPalettes.COLOR_PALETTE_MAIN;

    private final PatternAdapter.PatternListener listener;
    private final int normalColor;
    private final int selectedColor;
    /**
     * -1 matches no row, so nothing is highlighted until the first tap.
     */
    private int selectedPosition = -1;

    public PatternListAdapter(PatternAdapter.PatternListener listener, int normalColor, int selectedColor) {
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public void clearSelection() {
        selectedPosition = -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
        ((ImageView) holder.itemView.findViewById(R.id.img_thumbnail)).setImageDrawable(new ColorDrawable(COLOR_IDS[position]));
        holder.itemView.setOnClickListener(v -> {
            // A tap while the row is being removed or laid out has no position; indexing COLOR_IDS
            // with it would throw.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = holder.getAdapterPosition();
            // A full rebind, so the previously selected row also loses its highlight.
            notifyDataSetChanged();
            listener.onPositionClicked(COLOR_IDS[selectedPosition]);
        });
    }

    @Override
    public int getItemCount() {
        return COLOR_IDS.length;
    }
}
