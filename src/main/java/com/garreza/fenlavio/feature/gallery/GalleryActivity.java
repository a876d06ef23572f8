/*
 * Hosts a GalleryFragment in contentFrame under a custom title bar, with a banner ad and a close
 * button. BaseActivity calls the overridden hooks. setupToolbarTitle adds or reuses the fragment
 * and gives it a callback that removes that same fragment through showFragment. The close button
 * finishes the activity.
 */
package com.garreza.fenlavio.feature.gallery;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.base.AbstractActivity;

import ui.BaseActivity;
import app.util.AdHelper;
import app.util.AdsInitializer;

public class GalleryActivity extends BaseActivity {

    @Override
    protected AbstractActivity.ToolbarType getToolbarType() {
        return AbstractActivity.ToolbarType.NONE;
    }

    @Override
    protected void initContent() {

    }

    /**
     * Removes the given fragment in a new transaction. The fragment's back callback is the only
     * caller.
     */
    private void showFragment(GalleryFragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void initView() {
        // Ads are initialized before the banner is requested into layoutTop.
        Log.d("Alex","initView: show banner");
        AdsInitializer.init(this);
        FrameLayout layoutTop = findViewById(R.id.layoutTop);
        AdHelper.showBanner(this, layoutTop, 3);
    }

    /**
     * Adds a GalleryFragment unless one was restored with the activity. commit() only schedules
     * the transaction, so the callback is set before the fragment is created.
     */
    @Override
    protected void setupToolbarTitle() {
        TextView textView = findViewById(R.id.tvTitle);
        textView.setText(R.string.choose_a_photo);
        FragmentManager fm = getSupportFragmentManager();

        // A restored GalleryFragment is a new instance whose plain callback field is empty, so the
        // else branch sets it again. Any other fragment found in contentFrame gets no callback.
        if (fm.findFragmentById(R.id.contentFrame) == null) {
            GalleryFragment fragment = new GalleryFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.contentFrame, fragment);
            transaction.commit();
            fragment.setCallback(() -> showFragment(fragment));
        } else if (fm.findFragmentById(R.id.contentFrame) instanceof GalleryFragment) {
            GalleryFragment restored = (GalleryFragment) fm.findFragmentById(R.id.contentFrame);
            restored.setCallback(() -> showFragment(restored));
        }

        // Closing finishes the activity directly, without removing the fragment first.
        findViewById(R.id.btnClose).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
