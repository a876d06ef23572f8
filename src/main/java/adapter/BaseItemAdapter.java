package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the selectable item lists. refresh clears the selection and leaves notifying to the
 * caller.
 */
public abstract class BaseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public void clearSelection() {
    }

    public void resetSelection() {
    }

    public void refresh() {
        clearSelection();
    }
}
