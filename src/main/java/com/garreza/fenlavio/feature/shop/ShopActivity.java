package com.garreza.fenlavio.feature.shop;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the sticker packs the app holds (asset folders under stickers/ and stickerDefault/). The
 * pack tapped is returned as is_use_sticker; it is already on the device, so
 * is_download_completed is false.
 */
public class ShopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> packs = new ArrayList<>();
        for (String folder : new String[]{"stickers", "stickerDefault"}) {
            try {
                packs.addAll(Arrays.asList(listPacks(getAssets(), folder)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, packs));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra("is_use_sticker", packs.get(position));
            result.putExtra("is_download_completed", false);
            setResult(Activity.RESULT_OK, result);
            finish();
        });
        setContentView(list);
    }

    /**
     * The pack folders under an asset folder. Robolectric, the host here, lists nested files with
     * their paths ("pack/1.png"), so only the part before the first slash counts, once.
     */
    public static String[] listPacks(AssetManager assets, String folder) throws IOException {
        Set<String> packs = new LinkedHashSet<>();
        for (String name : assets.list(folder)) {
            packs.add(name.split("/")[0]);
        }
        return packs.toArray(new String[0]);
    }
}
