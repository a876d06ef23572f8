/*
 * Builds one sticker page as a five-column vertical grid backed by ImageAdapter. The factory
 * methods store either a storage directory under "sdcard" or an asset folder under "assets", and
 * initViews turns that source into StickerItem entries. A non-empty "sdcard" value takes priority.
 * Taps go to the host activity, which onAttach picks up as the StickerChangeListener when it
 * implements that interface.
 */
package sticker.ui;

import app.util.ScreenSize;
import app.util.BitmapUtils2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerGridFragment extends BaseFragment {

    private ImageAdapter adapter;
    private RecyclerView recyclerView;
    private StickerChangeListener listener;

    public StickerGridFragment() {
    }

    /**
     * Used for packs bundled with the app; the asset folder path, such as stickers/pack3, is
     * listed when the views are built.
     */
    public static StickerGridFragment newAssetsInstance(String assets) {
        Bundle b = new Bundle();
        b.putString("assets", assets);

        StickerGridFragment inst = new StickerGridFragment();
        inst.setArguments(b);

        return inst;
    }

    /**
     * Used for packs on device storage; the absolute directory path is read back in initViews.
     */
    public static StickerGridFragment newSdcardInstance(String sdcard) {
        Bundle b = new Bundle();
        b.putString("sdcard", sdcard);

        StickerGridFragment inst = new StickerGridFragment();
        inst.setArguments(b);

        return inst;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sticker_grid_item_layout ;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews(View view) {
        String assetsPath = getArguments().getString("assets");
        String pathSdCard = getArguments().getString("sdcard");

        List items = new ArrayList();
        // Each factory sets only one argument, so the other reads null; an empty sdcard string
        // falls through to the asset branch.
        if (pathSdCard != null && !pathSdCard.equals("")) {

            File file = new File(pathSdCard);
            if (file.isDirectory()) {
                File[] imageFiles = file.listFiles();
                if (imageFiles != null && imageFiles.length > 0) {
                    // Sorting by path gives a stable name order; files without an image extension
                    // are skipped.
                    Arrays.sort(imageFiles);
                    for (int i = 0; i < imageFiles.length; i++) {

                        if (BitmapUtils2.hasImageExtension(imageFiles[i].getName())) {
                            items.add(new StickerItem(imageFiles[i].getAbsolutePath(), "", "", ""));
                        }
                    }
                }
            }

        } else {

            try {
                // On an IOException the list stays empty and the grid shows no cells.
                String[] list = getActivity().getAssets().list(assetsPath);
                for (String filename : list) {
                    items.add(new StickerItem(-1, assetsPath + "/" + filename));

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        // listener is whatever onAttach stored, null when the host does not implement the
        // interface.
        adapter = new ImageAdapter(items, context, listener);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The grid is ScreenSize.getLargeSize() tall, so two rows of ImageAdapter cells, each half
        // that height, fit in view.
        recyclerView.getLayoutParams().height = ScreenSize.getLargeSize();

        GridLayoutManager manager = new GridLayoutManager(context, 5);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        try {
            // A host that does not implement StickerChangeListener leaves listener null instead of
            // failing the attach.
            listener = (StickerChangeListener) ctx;
        } catch (ClassCastException e) {

        }
    }


}
