/*
 * Lets the user browse sticker packs: a ViewPager holds one StickerGridFragment page per pack and
 * a horizontal strip driven by StickerListAdapter holds one thumbnail per pack. loadStickers
 * rebuilds both lists. It takes packs from folders in the app's storage subdirectory first, then
 * from the "stickers" and "stickerDefault" asset folders. The two views are kept in step by index:
 * a page change highlights the strip item at that index, and a strip tap, through onItemClick,
 * opens that page. Other classes can select a pack by page title or index and call refresh to
 * rebuild the lists.
 */
package sticker.ui;

import app.util.ScreenSize;
import app.util.BitmapUtils2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.FilterPagerAdapter;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.erasersticker.StickerItem;
import com.garreza.fenlavio.feature.shop.ShopActivity;

import com.garreza.fenlavio.widgets.colorpicker.ColorPickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Use the {@link StickerPickerFragment} factory method to
 * create an instance of this fragment.
 */
public class StickerPickerFragment extends Fragment implements ColorPickListener {


    private RecyclerView stickerList;
    private StickerListAdapter stickerAdapter;
    /**
     * Strip items in page order, recreated on each loadStickers call; null until the first one.
     */
    private List stickers;

    private ViewPager viewPager;
    private FilterPagerAdapter pagerAdapter;

    private boolean loadDefault;
    /**
     * Pack names under the stickers asset folder, read once in initViews and sorted numerically.
     */
    private String[] stickerNames;


    public StickerPickerFragment() {
        // Required empty public constructor
    }

    public void clearState() {

    }

    /**
     * Adds one strip thumbnail and one asset page per pack name. With thumbnails the image is
     * stickerThumb/<name>.png; otherwise the first entry listed in the pack folder is used. A pack
     * whose listing throws IOException gets neither a thumbnail nor a page.
     */
    private void addStickerItems(String[] stickerNames, String stickerPack, boolean loadThumbnails) {
        if (stickerNames != null && stickerNames.length > 0) {

            if (loadThumbnails) {

                for (int i = 0; i < stickerNames.length; i++) {


                    StickerItem item = new StickerItem(-1, "stickerThumb/" + stickerNames[i] + ".png");
                    stickers.add(item);

                    // For stickerPack "stickers/" and name "pack3", the page lists asset folder
                    // stickers/pack3 and is titled pack3.
                    pagerAdapter.addFragmentWithTitle(StickerGridFragment.newAssetsInstance(stickerPack + stickerNames[i]), stickerNames[i]);
                }

            } else {

                String[] subStickerNames;
                for (int i = 0; i < stickerNames.length; i++) {

                    try {
                        subStickerNames = getActivity().getAssets().list(stickerPack + stickerNames[i]);


                        StickerItem item = new StickerItem(-1, stickerPack + stickerNames[i] + "/" + subStickerNames[0]);
                        stickers.add(item);

                        pagerAdapter.addFragmentWithTitle(StickerGridFragment.newAssetsInstance(stickerPack + stickerNames[i]), stickerNames[i]);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            }
        }
    }

    private void initViews(View v) {

        try {
            stickerNames = ShopActivity.listPacks(getActivity().getAssets(), "stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stickerNames != null && stickerNames.length > 0) {
            sortStickerNames(stickerNames);
        }

        String itemSelected = null;
        Bundle args = getArguments();
        if (args != null) {
            // selectedSticker names the pack whose page opens first; loadDefault limits the packs
            // to stickerDefault.
            itemSelected = getArguments().getString("selectedSticker", null);
            loadDefault = getArguments().getBoolean("loadDefault", false);
        }

        int pageIndex;

        viewPager = v.findViewById(R.id.viewPage);
        viewPager.getLayoutParams().height = ScreenSize.getLargeSize();

        LinearLayout titleBar = v.findViewById(R.id.titleBar);
        titleBar.getLayoutParams().height = ScreenSize.getSmallSize();


        // Both adapters must exist before loadStickers, which clears and refills them; the strip
        // adapter starts with a null list that loadStickers replaces through setItems.
        stickerAdapter = new StickerListAdapter(stickers, getActivity(), this);
        pagerAdapter = new FilterPagerAdapter(getChildFragmentManager());

        pageIndex = loadStickers(itemSelected);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int offsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                stickerAdapter.setSelectedPosition(i);

            }
        });


        stickerList = v.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(manager);
        stickerList.setHasFixedSize(true);
        stickerList.setAdapter(stickerAdapter);

        // Runs after the strip has its adapter so the highlight and scroll position apply to it.
        setCurrentPage(pageIndex);
    }

    private boolean isSelectedSticker(String itemSelected, String folder) {
        // Folder names may carry %20 for spaces; "My%20Pack" matches a selection of "My Pack".
        folder = folder.replaceAll("%20", " ");
        return itemSelected != null && itemSelected.equals(folder);
    }


    /**
     * Compares the digits of each name as one integer, so "pack3" sorts before "pack12". A name
     * without digits, or with too many to fit an int, throws, and the pair falls back to plain
     * string comparison.
     */
    private static int compareNumeric(String left, String right) {
        try {
            final Integer num1 = Integer.valueOf(left.replaceAll("\\D+", ""));
            final Integer num2 = Integer.valueOf(right.replaceAll("\\D+", ""));

            return num1.compareTo(num2);
        } catch (Exception e) {
            return left.compareTo(right);
        }

    }

    private void sortStickerNames(final String[] names) {
        Arrays.sort(names, (o1, o2) -> compareNumeric(o1, o2));

    }

    /**
     * The given bundle is reused and may already carry selectedSticker; loadDefault is added to
     * it.
     */
    public static StickerPickerFragment newInstance(Bundle b, boolean loadDefault) {
        if (b == null) {
            b = new Bundle();
        }
        b.putBoolean("loadDefault", loadDefault);

        StickerPickerFragment f = new StickerPickerFragment();
        f.setArguments(b);

        return f;
    }

    /**
     * Returns the page of the pack named itemSelected, or 0 when none matches; with several
     * matches the last one wins.
     */
    public int loadStickers(String itemSelected) {
        String[] currentSticker = null;
        int pageIndex = 0;
        this.stickers = new ArrayList();
        pagerAdapter.clearFragments();
        // The pager is detached while the page list is rebuilt and reattached at the end so it
        // reads the finished list.
        viewPager.setAdapter(null);

        //sdcard
        File folder = BitmapUtils2.getFilesSubDir(getActivity(), "/s" + "/", "");
        File[] listFiles = folder.listFiles();

        for (int i = 0; i < listFiles.length; i++) {
            // A storage folder counts as a pack only if it is a directory, passes isAllowedPath
            // and has more than one entry.
            if (listFiles[i].isDirectory() && BitmapUtils2.isAllowedPath(listFiles[i].getName()) && listFiles[i].listFiles().length > 1) {

                // When hasNoImages returns true the folder becomes a page titled with its raw
                // name; otherwise the folder and its sibling .dat file are deleted.
                if (BitmapUtils2.hasNoImages(listFiles[i])) {
                    pagerAdapter.addFragmentWithTitle(StickerGridFragment.newSdcardInstance(listFiles[i].getAbsolutePath()), listFiles[i].getName());

                    if (isSelectedSticker(itemSelected, listFiles[i].getName())) {
                        pageIndex = pagerAdapter.getCount() - 1;
                    }


                    if (listFiles[i].getAbsolutePath() != null && !listFiles[i].getAbsolutePath().equals("") && listFiles[i].isDirectory()) {
                        File[] imageFiles = listFiles[i].listFiles();

                        if (imageFiles != null && imageFiles.length > 0) {
                            // The first file with an image extension, in listing order, becomes
                            // the strip thumbnail; a folder with none gets a page but no
                            // thumbnail.
                            for (int index = 0; index < imageFiles.length; index++) {

                                if (BitmapUtils2.hasImageExtension(imageFiles[index].getName())) {

                                    stickers.add(new StickerItem(imageFiles[index].getAbsolutePath(), "", "", ""));
                                    break;
                                }
                            }
                        }
                    }
                } else {


                    BitmapUtils2.deleteRecursively(listFiles[i].getAbsolutePath());

                    //remove the folder's .dat file
                    File contentFile = new File(listFiles[i].getAbsolutePath() + ".dat");

                    if (contentFile.exists()) {
                        contentFile.delete();
                    }

                }


            }
        }

        //asset folder
        try {
            currentSticker = ShopActivity.listPacks(getActivity().getAssets(), "stickerDefault");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (currentSticker != null && currentSticker.length > 0) {
            sortStickerNames(currentSticker);
        }

        boolean hasThumbnails = false;
        try {

            // Thumbnails are used only when the asset root has a stickerThumb entry.
            hasThumbnails = Arrays.asList(getResources().getAssets().list("")).contains("stickerThumb");
        } catch (IOException e) {
            e.printStackTrace();

        }
        // Page order is storage packs, then stickers packs unless loadDefault is set, then
        // stickerDefault packs.
        if (loadDefault) {
            addStickerItems(currentSticker, "stickerDefault/", false);
        } else {
            if (hasThumbnails) {
                addStickerItems(stickerNames, "stickers/", true);
            } else {

                addStickerItems(stickerNames, "stickers/", false);
            }
            addStickerItems(currentSticker, "stickerDefault/", false);
        }
        stickerAdapter.setItems(stickers);
        viewPager.setAdapter(pagerAdapter);


        return pageIndex;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sticker_picker, container, false);

        initViews(v);

        return v;
    }

    @Override
    public void onItemClick(int i) {
        stickerAdapter.setSelectedPosition(i);
        // onPageSelected sets the highlight again for the same index.
        viewPager.setCurrentItem(i);

    }

    public void notifyAdapters() {

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Each step is null-checked, so this may be called before the views exist, in which case it
     * does nothing.
     */
    public void setCurrentPage(int pageIndex) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pageIndex);
        }

        if (stickerAdapter != null) {
            stickerAdapter.setSelectedPosition(pageIndex);

        }

        if (stickerList != null) {
            stickerList.scrollToPosition(pageIndex);
        }

    }

    /**
     * The page of the pack with this name, or -1.
     */
    public int indexOf(String packageName) {
        return pagerAdapter != null ? pagerAdapter.indexOfTitle(packageName) : -1;
    }

    /**
     * Lists the packs again (a pack may have been added), once the views exist.
     */
    public void refresh() {
        // Before onCreateView the pager is null and nothing is rebuilt; the selection passed is
        // null, so no pack is looked up.
        if (viewPager != null) {
            loadStickers(null);
            notifyAdapters();
        }
    }

    public void selectTab(int pageIndex) {
        setCurrentPage(pageIndex);
    }

    public void selectPackage(String packageName) {
        selectSticker(packageName);
    }

    public void selectSticker(String selectedStickerName) {

        if (pagerAdapter != null) {
            // Titles are pack names, and a storage pack's title keeps any %20 in its folder name.
            // An unknown title leaves the page unchanged.
            int pageNumber = pagerAdapter.indexOfTitle(selectedStickerName);
            if (pageNumber >= 0) {
                setCurrentPage(pageNumber);
            }
        }
    }
}
