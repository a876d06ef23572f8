/*
 * Shows the images of the first album that AlbumLoader returns in a three-column grid, and opens
 * SaveAndShareActivity for a tapped image. Each onResume reloads the albums, builds a new
 * GridAdapter and toggles the empty view. When the list had been scrolled, it also restores the
 * earlier scroll state after the new adapter is set. Back requests go to an OnBackListener
 * supplied by the hosting activity.
 */
package com.garreza.fenlavio.feature.gallery;

import app.util.AlbumLoader;

import decoration.GridSpacingDecoration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.save.SaveAndShareActivity;
import com.garreza.fenlavio.model.Album;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {
    Activity activity;
    GridAdapter adapter;
    /**
     * Raw list of Album; only the element at index 0 is ever read.
     */
    List albums;
    View.OnClickListener clickListener = new ClickHandler();
    Parcelable layoutState;
    private GridLayoutManager layoutManager;
    private View emptyView;
    com.garreza.fenlavio.feature.gallery.GalleryFragment.OnBackListener callback;
    private RecyclerView recyclerView;

    /**
     * Rounds a dp value to pixels using the current display density; for example, 5 dp at density
     * 2.0 gives 10 px.
     */
    private int dpToPx(int i) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) i, getResources().getDisplayMetrics()));
    }

    /**
     * The grid position indexes the first album's imagePathList, so that list must line up with
     * the gridItems the adapter displays.
     */
    private void openImageAt(int i) {
        openSaveAndShare(((Album) albums.get(0)).imagePathList.get(i));
    }

    /**
     * With no albums the adapter is built over an empty list; in both cases a fresh adapter
     * replaces the previous one on every call.
     */
    private void setupAdapter() {
        if (albums.size() > 0) {
            adapter = new GridAdapter(getActivity(), ((Album) albums.get(0)).gridItems);
        } else {
            adapter = new GridAdapter(getActivity(), new ArrayList());
        }
        adapter.setListener(new ItemSelectAdapter());
        recyclerView.setAdapter(adapter);
    }

    class ClickHandler implements View.OnClickListener {
        ClickHandler() {
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.backLay) {
                handleBack();
            }
        }
    }

    public interface OnBackListener {
        void onBack();
    }

    /**
     * Always reports the back request as handled, whether or not a callback is set.
     */
    boolean handleBack() {
        if (callback != null) {
            callback.onBack();
        }
        return true;
    }

    /**
     * Passes the chosen path under KEY_CHOOSE together with fromAct set to 1.
     */
    public void openSaveAndShare(String str) {
        Intent intent = new Intent(activity, SaveAndShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CHOOSE", str);
        bundle.putInt("fromAct", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void setCallback(com.garreza.fenlavio.feature.gallery.GalleryFragment.OnBackListener onBackListener) {
        callback = onBackListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity for building intents and loading albums later in the lifecycle.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_gallery, viewGroup, false);
        recyclerView = inflate.findViewById(R.id.recyclerView);
        emptyView = inflate.findViewById(R.id.emptyView);
        // Three columns with a 5 dp gap; the column count given to the decoration matches the
        // layout manager's.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, dpToPx(5), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scroll state is captured from the existing layout manager before setupAdapter
        // replaces the adapter. It is reapplied only when the first visible item was past 0.
        int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (layoutManager != null) {
            try {
                layoutState = layoutManager.onSaveInstanceState();
            } catch (Exception unused) {
            }
        }
        albums = AlbumLoader.loadAlbums(activity);
        setupAdapter();
        if (!(albums == null || findFirstVisibleItemPosition <= 0 || recyclerView == null)) {
            // Posting delays the restore until after the RecyclerView has handled the new adapter.
            // Example: if item 9 was first visible when the user left for SaveAndShareActivity,
            // returning reapplies the saved state so the grid reopens near item 9.
            recyclerView.post(new ScrollRestorer());
        }
        // The empty view shows when there are no albums or the first album has no grid items.
        // Otherwise it is made INVISIBLE, which keeps its layout space.
        if (albums == null || albums.size() <= 0 || ((Album) albums.get(0)).gridItems == null || ((Album) albums.get(0)).gridItems.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    class ScrollRestorer implements Runnable {
        ScrollRestorer() {
        }

        @Override
        public void run() {
            if (layoutState != null) {
                layoutManager.onRestoreInstanceState(layoutState);
            }
        }
    }

    /**
     * Maps a grid tap straight to openImageAt with the same position.
     */
    class ItemSelectAdapter implements GridAdapter.OnItemClickListener {
        ItemSelectAdapter() {
        }

    @Override
        public void onItemClick(View view, int position) {
            openImageAt(position);
        }
    }
}
