/*
 * Binds folder entries to RecyclerView cells, showing each folder's name, its formatted count and
 * a thumbnail loaded off the main thread. bindItem calls loadThumbnail, which puts an
 * AsyncDrawable holding the placeholder into the ImageView and starts a ThumbnailTask. That
 * drawable is how later binds of the same view find the task tied to it. When the task ends,
 * showImage sets the bitmap only if the view still holds that same task, so a reused cell does not
 * show another folder's image. Taps go to the listener with the position captured at bind time.
 */
package app.folder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.GridViewItem;
import com.bramerel.frame.async.MyAsyncTask2;

import java.lang.ref.WeakReference;
import java.util.List;

public class FolderGridAdapter extends RecyclerView.Adapter<FolderGridAdapter.ItemHolder> {
	public interface ItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Raw list whose elements are cast to GridViewItem on each read; the caller's list is kept as
	 * is, so changes to it appear on the next bind.
	 */
	List items;
	GridView gridView;
	Bitmap placeholder;
    String countFormat = null;
    Context context;
    ItemClickListener listener;

    public FolderGridAdapter(Context context, List list, GridView gv, ItemClickListener listener) {
        items = list;
        gridView = gv;
        // Decoded once and shared by every AsyncDrawable, so all cells show the same placeholder
        // until their own bitmap arrives.
        placeholder = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.img_folder_placeholder);
        this.context = context;
        // Read once; bindItem passes the item's count as the only format argument.
        countFormat = context.getString(R.string.folder_photo_count);
        this.listener = listener;
    }

	static ThumbnailTask getTask(ImageView imageView) {
        return findTask(imageView);
	}

	// Returns false if the view is already loading this id; otherwise cancels any older task.
	public static boolean cancelPotentialWork(long id, ImageView imageView) {
	    ThumbnailTask task = findTask(imageView);
	    if(task == null) return true;

		long taskId = task.getLoadedId();
        // A task keeps loadedId at -1 until its background step runs, so a queued task never counts
        // as a match and is replaced.
        if(taskId != -1 && taskId == id) return false;
        task.cancel(true);
        return true;
	}

    /**
     * Yields null when the view is null, when its drawable is not an AsyncDrawable (as after
     * showImage set the real bitmap), or when the weakly held task has been collected; in each
     * case a new load is allowed.
     */
    private static ThumbnailTask findTask(ImageView imageView) {
        if(imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if(drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable)drawable).getTask();
            }
        }
        return null;
    }

    private void onGridItemClick(int position, View itemView) {
		listener.onItemClick(position);
	}

	/**
	 * A new task starts when the view has no task, when its task has not begun or is on another
	 * id, or when it was made for another item object; the item test compares references. The
	 * AsyncDrawable must be on the view before execute2 so the new task's showImage finds itself
	 * there.
	 */
	public void loadThumbnail(long id, ImageView imageView, GridViewItem item) {
		ThumbnailTask running = getTask(imageView);
		boolean itemChanged = running != null && running.item != item;
		if(itemChanged) running.cancel(true);
		if(cancelPotentialWork(id, imageView) || itemChanged) {
			ThumbnailTask task = new ThumbnailTask(imageView, item);
			imageView.setImageDrawable(
					new AsyncDrawable(context.getResources(), placeholder, task));
			// The long id is boxed to Long here, which is the type doInBackground2 casts its
			// argument to.
			task.execute2(id);
		}
	}

    public void bindItem(ItemHolder holder, int position) {
        // The adapter position is the load id, so a rebind at the same position keeps its running
        // load unless the item at that position has changed.
        loadThumbnail(position, holder.thumbnail, (GridViewItem)items.get(position));
	    holder.countText.setText(String.format(countFormat, ((GridViewItem) items.get(position)).getCount()));
	    holder.nameText.setText(((GridViewItem)items.get(position)).getFolderName());
	    // The lambda captures this bind's position; the next bind of the holder replaces the
	    // listener.
	    holder.itemView.setOnClickListener(v -> {
            onGridItemClick(position, v);
        });
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
		        R.layout.item_folder_grid,parent,false);
		ItemHolder holder = new ItemHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(ItemHolder holder, int position) {
		bindItem(holder, position);
	}

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView countText;
        ImageView thumbnail;

        public ItemHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvGridFolderName);
            countText = itemView.findViewById(R.id.tvGridFolderCount);
            thumbnail = itemView.findViewById(R.id.ivGridFolderThumb);
        }
    }

	/**
	 * Holds the ImageView weakly so a pending load does not keep a discarded cell alive.
	 */
	class ThumbnailTask extends MyAsyncTask2 {

		private final WeakReference imageRef;
		private GridViewItem item;
		private long loadedId = -1;

		public ThumbnailTask(ImageView imageView, GridViewItem item) {
			imageRef = new WeakReference(imageView);
			this.item = item;
		}

		@Override
		public Object doInBackground2(Object... ids) {
			return loadImage((Long) ids[0]);
		}

		@Override
		public void onPostExecute(Object bitmap) {
			showImage((Bitmap) bitmap);
		}

		public Bitmap loadImage(Long... ids) {
			// Set before the image is fetched, so cancelPotentialWork sees the id while the fetch
			// is still running.
			loadedId = ids[0];
			return item.getImage();
		}

		// Only sets the bitmap if this task is still the one bound to the view.
		public void showImage(Bitmap bitmap) {
			// When isTaskInvoked() reports true the result is dropped and the view keeps its
			// current drawable.
			if(isTaskInvoked()) bitmap = null;

			if(imageRef != null && bitmap != null) {
				// A recycled bitmap cannot be drawn, so the placeholder stays.
				if(bitmap.isRecycled()) return;
				ImageView imageView = (ImageView)imageRef.get();
				ThumbnailTask task = getTask(imageView);
				if(this == task && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		public long getLoadedId() {
			return loadedId;
		}
	}

	/**
	 * Placeholder that also points back to the task loading this view; the weak reference means
	 * the drawable alone does not keep that task alive.
	 */
	static class AsyncDrawable extends BitmapDrawable {

		private final WeakReference taskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailTask task) {
			super(res, bitmap);
			taskRef = new WeakReference(task);
		}

		public ThumbnailTask getTask() {
			return (ThumbnailTask) taskRef.get();
		}
	}
}
