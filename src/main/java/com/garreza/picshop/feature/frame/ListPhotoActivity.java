/*
 * Shows a three-column photo grid and, on a tap, sends the user to one of two screens depending on
 * the KEY_CHOOSE mode read from the launching intent. initView reads the extras, fills photos from
 * the device albums only in mode 3, and wires the adapter's click callback to onItemClick. In mode
 * 3 a tap hands the tapped photo's path to the save-and-share screen. In any other mode the tapped
 * position goes to the frame editor as the frame index, along with the image from IMAGE_PATH.
 */
package com.garreza.picshop.feature.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;

import com.garreza.fenlavio.base.AbstractActivity;
import com.garreza.fenlavio.feature.frame.FrameEditorActivity;
import com.garreza.fenlavio.feature.gallery.GridAdapter;
import com.garreza.fenlavio.feature.save.SaveAndShareActivity;
import com.garreza.fenlavio.model.Album;
import com.garreza.fenlavio.model.GridViewItem;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import app.util.AdHelper;
import app.util.AdsInitializer;
import app.util.AlbumLoader;
import app.util.BitmapUtils2;

import ui.BaseActivity;

public class ListPhotoActivity extends BaseActivity implements View.OnClickListener {

    private TextView countText;
    private TextView titleText;
    private int maxCount;
    private int chooseMode;
    private String imagePath;
    private ArrayList<GridViewItem> photos = new ArrayList<>();
    private GridAdapter photoAdapter;
    private RecyclerView recyclerView;
    private View backButton;

    @Override
    protected AbstractActivity.ToolbarType getToolbarType() {
        return AbstractActivity.ToolbarType.NONE;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list;
    }

    /**
     * In mode 3, position indexes photos, so the list given to the adapter and photos must stay
     * the same list; in other modes it is only forwarded as selectedFrameRes.
     */
    public void onItemClick(int position) {
        if (chooseMode == 3) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_CHOOSE", photos.get(position).getImagePath());
            startActivity(new Intent(this, SaveAndShareActivity.class).putExtras(bundle));
            // finish removes this grid from the back stack, so backing out of the save screen
            // skips it.
            finish();
        } else {
            int maxWidth = BitmapUtils2.computeSampleSize(this, 1, 1500);
            Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
            intent.putExtra("selectedImagePath", imagePath);
            intent.putExtra("MAX_SIZE", maxWidth);
            intent.putExtra("selectedFrameRes", position);
            intent.putExtra("selectedFrameType", 0);
            BitmapUtils2.releaseContext(this);
            startActivitySafely(this, intent);
        }
    }

    @Override
    protected void initView() {
        AdsInitializer.init(this);
        AdHelper.showBanner(this, findViewById(R.id.fml_list_photo_sponsored), 1);
        // Assumes the launching intent carries extras; if getExtras() returned null, these reads
        // would throw.
        maxCount = getIntent().getExtras().getInt("KEY_MAX_COUNT");
        chooseMode = getIntent().getExtras().getInt("KEY_CHOOSE");
        imagePath = getIntent().getExtras().getString("IMAGE_PATH");
        countText = findViewById(R.id.tv_count);
        titleText = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.btn_back);

        // photos is filled here only in mode 3; in other modes the adapter is built on the
        // still-empty list.
        if (chooseMode == 3) {
            List albums = AlbumLoader.loadAlbums(this, false);
            // The last album only lists the folders.
            for (int i = 0; i < albums.size() - 1; i++) {
                photos.addAll(((Album) albums.get(i)).gridItems);
            }
        }
        photoAdapter = new GridAdapter(this, photos);
        photoAdapter.setListener((v, position) -> onItemClick(position));
        recyclerView = findViewById(R.id.rcv_data);
        // GridLayoutManager is a LinearLayoutManager subclass, so setOrientation applies: three
        // spans per row, scrolling vertically.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(this, 3);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        backButton.setOnClickListener(this);
        countText.setOnClickListener(this);
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void setupToolbarTitle() {
        // Reads the chooseMode stored by initView; if this ran first, chooseMode would still be 0
        // and the choose-photo title would be shown.
        if (chooseMode == 3) {
            titleText.setText(getString(R.string.gallery));
        } else {
            titleText.setText(getString(R.string.choose_photo));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
    }

    /**
     * Logs the call and starts the activity, ignoring a null intent.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        // The log line comes before the null check, so a null intent is still logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
