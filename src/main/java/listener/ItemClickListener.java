package listener;

import com.garreza.fenlavio.model.ThumbnailItem;

import filter.ImageFilter;

/**
 * A filter thumbnail was chosen: its item, its filter and its list position.
 */
public interface ItemClickListener {
    void onFilterSelected(ThumbnailItem item, ImageFilter filter, int position);
}
