/*
 * Binds MenuInfo entries to tool rows and keeps one selected position that all holders share. A
 * click stores the holder's position, then rebinds every row with notifyDataSetChanged so the
 * previous entry loses its marked icon and arrow, and then tells the listener. clearSelection
 * resets the position to -1 and rebinds.
 */
package com.garreza.fenlavio.feature.slimbody;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.MenuInfo;

import java.util.List;

/**
 * The slim body tool strip. A tap marks the entry as selected (its icon switches state and its
 * arrow shows) and reports the position; clearSelection unmarks it when the tool closes.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
    /**
     * A raw list; each element is cast to MenuInfo when bound, so any other element type fails
     * there.
     */
    private final List items;
    private final Context context;
    private Listener listener;
    /**
     * -1 means no entry is selected.
     */
    private int selectedPosition = -1;

    public interface Listener {
        void onToolSelected(int position);
    }

    public MenuAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuHolder(LayoutInflater.from(context).inflate(R.layout.item_menu_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        MenuInfo info = (MenuInfo) items.get(position);
        boolean selected = position == selectedPosition;
        holder.icon.setImageResource(info.getSelectorIcon());
        holder.icon.setSelected(selected);
        holder.title.setText(info.getTitle());
        holder.arrow.setImageResource(info.getArrowIcon());
        // INVISIBLE rather than GONE keeps the arrow's space, so a row keeps the same size whether
        // it is selected or not.
        holder.arrow.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MenuHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final ImageView arrow;

        MenuHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.menu_icon);
            title = view.findViewById(R.id.menu_title);
            arrow = view.findViewById(R.id.menu_arrow);
            view.setOnClickListener(v -> {
                // getAdapterPosition can be -1 (NO_POSITION) while the list is changing, which
                // selects nothing and passes -1 to the listener. The listener must be set before
                // the first tap.
                selectedPosition = getAdapterPosition();
                notifyDataSetChanged();
                listener.onToolSelected(selectedPosition);
            });
        }
    }
}
