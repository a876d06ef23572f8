/*
 * Top-level JSON reply whose "adsApp" array Gson turns into a list of Ads; getArrayAds returns
 * null when that key is absent.
 */
package com.garreza.fenlavio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AdsResponse implements Serializable {
    @SerializedName("adsApp")
    private ArrayList<Ads> arrayAds;

    public ArrayList<Ads> getArrayAds() {
        return arrayAds;
    }

    public AdsResponse(ArrayList<Ads> arrayAds) {
        this.arrayAds = arrayAds;
    }

    public AdsResponse() {
    }

}
