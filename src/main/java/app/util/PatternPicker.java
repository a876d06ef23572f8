/*
 * Drives a pattern picker on one RecyclerView, made of a tab list and per-tab adapters that report
 * picks through PickerListener. setup builds patternAdapter first, then buildAdapters fills
 * adapters in a fixed order: a colour list, one adapter for each online pack that loads patterns,
 * then one for each bundled group in PatternData. showAdapter maps tab position 0 to clearing the
 * pattern and position p to adapters[p-1]. An image Uri handed to onActivityResult has its EXIF
 * rotation read, is decoded and stays in currentBitmap until the next one replaces and recycles
 * it.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseItemAdapter;

import app.editor.ui.PatternAdapter;
import app.editor.ui.PatternListAdapter;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.frame.FrameColorAdapter;
import com.garreza.fenlavio.model.PatternItem;

import java.util.ArrayList;

public class PatternPicker {

    /**
     * Index 0 is the colour list, then online pack adapters, then bundled group adapters;
     * showAdapter relies on this order.
     */
    ArrayList<RecyclerView.Adapter> adapters;
    PickerListener listener;
    LinearLayout listContainer, placeholderView;
    RecyclerView recyclerView;
    public PatternAdapter patternAdapter;
    Activity activity;
    /**
     * EXIF orientation code of the last picked image, set in onActivityResult before decoding.
     */
    private int imageRotation;
    public Bitmap currentBitmap;

    public PatternPicker(FragmentActivity activity, PickerListener listener, LinearLayout placeholderView, LinearLayout listContainer,RecyclerView recyclerView,int width,int height) {
        this.listener = listener;
        this.adapters = new ArrayList<>();
        this.listContainer = listContainer;
        this.placeholderView = placeholderView;
        this.recyclerView = recyclerView;
        // patternCache is static, so each new picker replaces it with an empty list shared by all
        // instances.
        patternCache = new ArrayList();
        this.activity = activity;
    }

    public static ArrayList patternCache = new ArrayList<>();

    private void loadImage(String response) {
        // computeSampleSize with 1 and 800 gives at most 800 and decodeImage halves it, so images
        // decode for a side of about 400; a null decode does not reach the listener.
        Bitmap bitmap = decodeImage(response, this.activity != null ? BitmapUtils2.computeSampleSize(this.activity, 1, 800.0f) : 800);

        if (bitmap != null) {
            this.listener.onImagePicked(bitmap);
        }
    }

    private void buildAdapters(final Activity activity, final int width, final int itemsize) {
        int length = PatternData.patternGroups.length;
        // Clearing first keeps repeated calls from appending duplicate adapters.
        this.adapters.clear();
        // With clipping off, items can draw into the padding that showAdapter may set.
        this.recyclerView.setClipChildren(false);
        this.recyclerView.setClipToPadding(false);



        FrameColorAdapter colorListAdapter = new FrameColorAdapter(this.activity, recyclerView,PatternListAdapter.COLOR_IDS);
        colorListAdapter.setListener(new FrameColorAdapter.ColorSelectListener() {

            @Override
            public void onColorSelected(int iPosition,int iSelected) {

                // The position indexes PatternListAdapter.COLOR_IDS, and the colour value found
                // there, not the position, is sent as the selection.
                int i = PatternListAdapter.COLOR_IDS[iPosition];
                if (PatternPicker.this.listener != null) {
                    PatternPicker.this.listener.onPatternSelected ( i);
                }





            }
            @Override
            public void onCustomColorChosen (int iSelected)
            {
                if (PatternPicker.this.listener != null) {
                    PatternPicker.this.listener.onPatternSelected(iSelected);
                }
            }

        });
        adapters.add(colorListAdapter);

        // adapters for downloaded pattern packs
        int onlinePatternCount = patternAdapter.items.size();
        for(int i = 0; i < onlinePatternCount;i++){
            PatternItem patternItem = (PatternItem) patternAdapter.items.get(i);
            // Only items marked as online get an adapter, and only when their pack loads at least
            // one pattern.
            if(patternItem.isFromOnline){
                ArrayList<PatternItem> list = PatternData.loadOnlinePatterns(patternItem.path,patternItem.getTitle());
                if(list != null && !list.isEmpty()){
                    PatternAdapter adapter = new PatternAdapter(activity,list, new PatternAdapter.PatternListener() {
                        @Override
                        public void onPositionClicked(int i) {
                        }

                        @Override
                        public void onItemClicked(PatternItem patternItem, int i) {
                            if (listener != null) {
                                Bitmap bitmap ;
                                if(patternItem.isFromOnline){
                                    bitmap = BitmapFactory.decodeFile(patternItem.path);
                                }else {
                                    bitmap = BitmapFactory.decodeResource(activity.getResources(), patternItem.resId);
                                }
                                // Online items decode from their file path, bundled ones from
                                // their resource id; the result goes out with index 0, and a
                                // failed decode sends null.
                                listener.onBitmapLoaded(0, bitmap);
                            }
                        }
                    },width, itemsize, true, true,R.layout.item_pattern);
                    adapters.add(adapter);
                }
            }
        }

        // adapters for the bundled pattern groups
        for (int index = 0; index < length; index++) {
            ArrayList arrayList = new ArrayList();
            for (int num : PatternData.patternGroups[index]) {
                arrayList.add(new PatternItem(num));
            }
            PatternAdapter adapter = new PatternAdapter(activity, arrayList, new PatternAdapter.PatternListener() {
                @Override
                public void onPositionClicked(int i) {
                }

                @Override
                public void onItemClicked(PatternItem patternItem, int i) {
                    Bitmap bitmap ;
                    if(patternItem.isFromOnline){
                        bitmap = BitmapFactory.decodeFile(patternItem.path);
                    }else {
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), patternItem.resId);
                    }

                    listener.onBitmapLoaded(0, bitmap);
                }
            },width, itemsize, true, true,R.layout.item_pattern);
            adapters.add(adapter);
        }

        // The tab list should hold one entry more than adapters, the extra one being position 0
        // which clears; on a mismatch the tabs are reloaded, but the adapters are not rebuilt.
        if(patternAdapter.items.size() != adapters.size() + 1){
            patternAdapter.setItems(PatternData.loadPatterns(activity));
        }
    }

    public static boolean isSupported(FragmentActivity fragmentActivity) {
        return false;
    }


    /**
     * The previous bitmap is recycled once a new one loads, so a bitmap handed out earlier through
     * onImagePicked must not be used after this call.
     */
    private Bitmap decodeImage(String uriPath, int inSampleSize) {
        Uri uri = Uri.parse(uriPath);
        // The inSampleSize argument is the target side, halved before decoding, so 800 becomes
        // 400.
        Bitmap loadBitmap = BitmapUtils2.decodeUri(this.activity, uri, this.imageRotation, inSampleSize / 2);
        if (loadBitmap == null) {
            return null;
        }
        if (this.currentBitmap != null && this.currentBitmap != loadBitmap) {
            this.currentBitmap.recycle();
        }
        this.currentBitmap = loadBitmap;
        return this.currentBitmap;
    }

    public void onActivityResult(int resultCode, Intent data) {
        // Only a successful result carrying a Uri is handled; the request code is not checked
        // here.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Rotation is read first because decodeImage passes it to BitmapUtils2.decodeUri.
            this.imageRotation = BitmapUtils2.getExifOrientation(this.activity, data.getData());
            loadImage(BitmapUtils2.getUriString(data));
        }
    }

    public void setup(final FragmentActivity activity, final int width, final int itemSize) {


        // patternAdapter must exist before buildAdapters runs, since that method reads its items.
        ArrayList<PatternItem> list = PatternData.loadPatterns(activity);
        patternAdapter = new PatternAdapter(activity, list, new PatternAdapter.PatternListener() {
            @Override
            public void onPositionClicked(int i) {
                // Tab clicks choose which adapter the RecyclerView shows.
                showAdapter(i);
            }

            @Override
            public void onItemClicked(PatternItem patternItem, int i) {

            }
        }, width, itemSize, false, false,R.layout.item_pattern);
        patternAdapter.refresh();

        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView starts with PatternListAdapter, whose position clicks go straight to
        // onPatternSelected.
        recyclerView.setAdapter(new PatternListAdapter(new PatternAdapter.PatternListener() {
            @Override
            public void onPositionClicked(int i) {
                if (listener != null) {
                    listener.onPatternSelected(i);
                }
            }

            @Override
            public void onItemClicked(PatternItem patternItem, int i) {

            }
        }, width, itemSize));
        buildAdapters(activity, width, itemSize);
    }

    public void showAdapter(int position) {
        if (this.listener != null) {
            // onPickerClosed fires first on every call, even when position 0 only clears.
            this.listener.onPickerClosed();
            // position 0 clears the pattern, the others map to adapters shifted by one
            if (position == 0) {
                this.listener.onBitmapLoaded(-1, null);
            } else if (this.adapters != null && !this.adapters.isEmpty()) {
                // position must not exceed adapters.size(), or get throws
                // IndexOutOfBoundsException.
                int i = position - 1;

                // A different adapter is swapped in; the colour list at index 0 gets vertical
                // padding of the _10sdp dimension, and every other adapter gets none.
                if (this.adapters.get(i) != recyclerView.getAdapter()) {
                    recyclerView.setAdapter(this.adapters.get(i));

                    if (i == 0) {
                          int dimension = (int) this.activity.getResources().getDimension(R.dimen._10sdp);
                        this.recyclerView.setPadding(0, dimension, 0, dimension);
                    }
                     else {
                        this.recyclerView.setPadding(0, 0, 0, 0);
                    }
                    ((BaseItemAdapter) this.adapters.get(i)).refresh();
                } else {
                    ((BaseItemAdapter) this.adapters.get(i)).refresh();
                    ((BaseItemAdapter) this.adapters.get(i)).notifyDataSetChanged();
                }
                // Once an adapter is shown the list becomes visible and the placeholder is hidden;
                // either view may be null.
                if (listContainer != null) {
                    this.listContainer.setVisibility(View.VISIBLE);
                }
                if (placeholderView != null) {
                    this.placeholderView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * onBitmapLoaded gets (-1, null) when the pattern is cleared and (0, bitmap) for a picked
     * pattern image; onPatternSelected gets a colour value or a list position.
     */
    public interface PickerListener {
        void onBitmapLoaded(int i, Bitmap bitmap);

        void onImagePicked(Bitmap bitmap);

        void onPatternSelected(int i);

        void onPickerClosed();
    }
}
