/*
 * Starts ShopActivity with a request extra and takes the ListView as the content view's first
 * child. It finds the row whose item equals "basic", clicks it, and checks that the activity
 * returns RESULT_OK. The result must carry "basic" under is_use_sticker and is_download_completed
 * false, and three packs stay listed.
 */
package com.garreza.fenlavio.feature.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop lists the packs the app holds and returns the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    @Test
    public void returnsTheChosenPack() {
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("request", 2311))
                .setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Stays -1 if no row matches; the loop keeps the last match if several do.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("basic".equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        shadowOf(list).performItemClick(position);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("basic", result.getStringExtra("is_use_sticker"));
        // The default true means the check passes only if the extra is present and false.
        assertFalse(result.getBooleanExtra("is_download_completed", true));
        // Checked after the click, so the count also shows that choosing a pack leaves the list
        // unchanged.
        assertEquals(3, list.getAdapter().getCount());
    }
}
