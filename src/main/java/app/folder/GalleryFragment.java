package app.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AlbumLoader;
import app.util.GalleryFragments;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.Album;
import com.garreza.fenlavio.model.GridViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker shown over the home screen: the device's albums, then the photos of the tapped
 * album; each tap on a photo adds it to the selection, and done hands the selection to the
 * listener.
 */
public class GalleryFragment extends Fragment {
    public static final int SELECTION_MODE_DEFAULT = 0;
    /** The collage has layouts for at most this many photos. */
    private static final int MAX_PHOTOS = 15;

    public interface GalleryListener {
        void onClose();

        void onPhotosSelected(long[] photoIds, int[] photoOrientations, boolean isScrapBook, boolean isShape, boolean isSquareCollage);
    }

    private GalleryListener listener;
    private boolean showCamera;
    private boolean showStorage;
    private boolean forStickers;
    private boolean persistent;
    private int selectionMode = SELECTION_MODE_DEFAULT;

    private GridView gridView;
    private TextView countText;
    private List albums = new ArrayList();
    /** The album whose photos are shown, or null while the album list is shown. */
    private Album openAlbum;
    private final List<GridViewItem> selected = new ArrayList<>();

    public void setListener(GalleryListener listener) {
        this.listener = listener;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setShowStorage(boolean showStorage) {
        this.showStorage = showStorage;
    }

    public void setForStickers(boolean forStickers) {
        this.forStickers = forStickers;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (listener == null) {
            // restored with its activity: the listener showGallery set is gone
            listener = GalleryFragments.createGalleryListener(requireActivity(), this, true);
        }
        View view = inflater.inflate(R.layout.fragment_photo_picker, container, false);
        gridView = view.findViewById(R.id.gridPicker);
        countText = view.findViewById(R.id.tvPickerCount);
        gridView.setOnItemClickListener(this::onItemClick);
        view.findViewById(R.id.btnPickerClose).setOnClickListener(v -> close());
        view.findViewById(R.id.btnPickerDone).setOnClickListener(v -> done());
        reload();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reload();
        }
    }

    /** Reads the albums again and starts over on the album list with nothing selected. */
    private void reload() {
        albums = AlbumLoader.loadAlbums(getActivity(), false);
        selected.clear();
        showAlbums();
    }

    private void showAlbums() {
        openAlbum = null;
        List folders = albums.isEmpty() ? new ArrayList() : ((Album) albums.get(albums.size() - 1)).gridItems;
        gridView.setAdapter(new FolderListAdapter(getActivity(), folders, gridView));
        showCount();
    }

    private void showCount() {
        countText.setText(selected.isEmpty() ? getString(R.string.choose_a_photo)
                : getString(R.string.folder_photo_count, selected.size()));
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (openAlbum == null) {
            openAlbum = (Album) albums.get(position);
            gridView.setAdapter(new FolderListAdapter(getActivity(), openAlbum.gridItems, gridView));
        } else if (selected.size() < MAX_PHOTOS) {
            GridViewItem item = (GridViewItem) openAlbum.gridItems.get(position);
            item.setSelectedItemCount(item.getSelectedItemCount() + 1);
            selected.add(item);
            ((FolderListAdapter) gridView.getAdapter()).notifyDataSetChanged();
            showCount();
        }
    }

    private void done() {
        if (selected.isEmpty()) {
            return;
        }
        long[] ids = new long[selected.size()];
        int[] orientations = new int[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i).getImageIdForThumb();
            orientations[i] = selected.get(i).getOrientation();
        }
        listener.onPhotosSelected(ids, orientations, false, false, false);
    }

    /** Inside an album this goes back to the album list; on the album list it closes the picker. */
    public void close() {
        if (openAlbum != null) {
            showAlbums();
        } else {
            listener.onClose();
        }
    }
}
