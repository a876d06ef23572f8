/*
 * Fills GridView rows for folder entries, where each row shows either folder info or a selection
 * badge and always a thumbnail. getView reuses rows through a tag holder. Items with an empty or
 * null folder name hide the info block and show their selected count when it is positive, while
 * named items show name and count and hide the badge. Visibility is set on every call because a
 * reused row carries the state of the item it last showed. The thumbnail path matches the other
 * folder adapters: loadThumbnail installs an AsyncDrawable over the placeholder and starts a
 * ThumbnailTask, whose showImage draws only while it is still the view's task.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.GridViewItem;
import com.bramerel.frame.async.MyAsyncTask2;

import java.lang.ref.WeakReference;
import java.util.List;

public class FolderListAdapter extends BaseAdapter {

	/**
	 * Raw list read with a cast to GridViewItem; public, so other code can replace it, and the
	 * grid then needs refreshing.
	 */
	public List items;
	public Bitmap placeholder;
    public String countFormat = null;

    public Context context;
	public LayoutInflater inflater;
	public GridView listView;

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
     * Returns null for a null view, a non-AsyncDrawable drawable, or a collected task, and any of
     * these lets a new load start.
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

	/**
	 * The running task is replaced when it is made for a different item object, not yet started,
	 * or on another id; a task already on this id for the same object keeps running.
	 */
	public void loadThumbnail(long id, ImageView imageView, GridViewItem item) {
		ThumbnailTask running = findTask(imageView);
		boolean itemChanged = running != null && running.item != item;
		if(itemChanged) running.cancel(true);
		if(cancelPotentialWork(id, imageView) || itemChanged) {
			ThumbnailTask task = new ThumbnailTask(imageView, item);
			imageView.setImageDrawable(
					new AsyncDrawable(context.getResources(), placeholder, task));
			// The long id is boxed to Long, which doInBackground2 casts back.
			task.execute2(id);
		}
	}

	public FolderListAdapter(Context context, List data, GridView gv) {
        items = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = gv;
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_folder_placeholder);
        this.context = context;
        countFormat = context.getString(R.string.folder_photo_count);
    }

	@Override
	public int getCount() {
		return items.size(); 
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ListItemHolder holder = null;
		// Only a newly inflated row builds a holder; reused rows take it from the tag.
		if(convertView == null) {
			v = inflater.inflate(R.layout.item_folder_list,null);
			holder = new ListItemHolder();
			holder.nameText = v.findViewById(R.id.tvFolderName);
			holder.countText = v.findViewById(R.id.tvFolderCount);
			holder.thumbnail = v.findViewById(R.id.ivFolderThumb);
			holder.infoLayout = v.findViewById(R.id.layoutFolderInfo);
			holder.selectedCountText = v.findViewById(R.id.tvSelectedCount);
			holder.badgeView = v.findViewById(R.id.viewSelectedBadge);
			v.setTag(holder);
		}
		else {
			holder = (ListItemHolder) v.getTag();
		}
		String name = ((GridViewItem)items.get(position)).getFolderName();
		// Items without a folder name show their selection count instead of folder info.
		if(name == null || name.length() == 0) {
			// Each visibility change is guarded by the current state, so a row already in the
			// right state is left untouched.
			if(holder.infoLayout.getVisibility() == View.VISIBLE) {
				holder.infoLayout.setVisibility(View.GONE);
			}
			// Example: a reused row that last showed a named folder now shows an unnamed item with
			// 3 selected, so the info block goes, the text becomes "3" and text and badge turn
			// visible together.
			if(((GridViewItem)items.get(position)).getSelectedItemCount() > 0) {
				holder.selectedCountText.setText(
						"" + ((GridViewItem)items.get(position)).getSelectedItemCount());
				if(holder.selectedCountText.getVisibility() == View.INVISIBLE) {
					holder.selectedCountText.setVisibility(View.VISIBLE);
					holder.badgeView.setVisibility(View.VISIBLE);
				}
			}
			else if(holder.selectedCountText.getVisibility() == View.VISIBLE) {
				holder.selectedCountText.setVisibility(View.INVISIBLE);
				holder.badgeView.setVisibility(View.INVISIBLE);
			}
		}
		else {
			// A row reused from an unnamed item had its info block GONE; it is shown again here.
			if(holder.infoLayout.getVisibility() == View.GONE) {
				holder.infoLayout.setVisibility(View.VISIBLE);
			}
			holder.nameText.setText(((GridViewItem)items.get(position)).getFolderName());
			// Falls back to a bare number when no format was read, so the count still appears.
			if(countFormat == null) countFormat = "%d";
			holder.countText.setText(
			        String.format(countFormat,((GridViewItem)items.get(position)).getCount()));
			// The badge from a previous unnamed item is hidden so it does not stay on a named
			// folder row.
			if(holder.selectedCountText.getVisibility() == View.VISIBLE) {
				holder.selectedCountText.setVisibility(View.INVISIBLE);
				holder.badgeView.setVisibility(View.INVISIBLE);
			}
		}
		// Runs for both row kinds after the text is set, with the position as load id.
		loadThumbnail(position, holder.thumbnail, (GridViewItem)items.get(position));
    	return v;
	}

	class ThumbnailTask extends MyAsyncTask2 {

		/**
		 * Weak link to the row's ImageView so a load still pending does not keep a discarded row
		 * alive.
		 */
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
			// Set before getImage so cancelPotentialWork can match this id while the fetch runs.
			loadedId = ids[0];
			return item.getImage();
		}

		// Only sets the bitmap if this task is still the one bound to the view.
		public void showImage(Bitmap bitmap) {
			// A true result from isTaskInvoked() drops the bitmap, leaving the view unchanged.
			if(isTaskInvoked()) bitmap = null;

			if(imageRef != null && bitmap != null) {
				if(bitmap.isRecycled()) return;
				ImageView imageView = (ImageView)imageRef.get();
				// A rebound row carries a newer task in its drawable, so this task's result is
				// ignored.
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
	 * Placeholder drawable with a weak link to its task, so findTask can read the task from the
	 * ImageView.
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

	/**
	 * Views looked up once per inflated row and kept on the row's tag.
	 */
	static class ListItemHolder {
		TextView nameText;
		TextView countText;
		TextView selectedCountText;
		ImageView thumbnail;
		View infoLayout;
		View badgeView;
	}
}
