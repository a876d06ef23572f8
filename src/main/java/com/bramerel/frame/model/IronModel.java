package com.bramerel.frame.model;

import android.view.ViewGroup;

/**
 * A banner container saved for later restoring, with the banner type it held.
 */
public class IronModel {
    private final ViewGroup container;
    private final int adsType;

    public IronModel(ViewGroup container, int adsType) {
        this.container = container;
        this.adsType = adsType;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getAdsType() {
        return adsType;
    }
}
