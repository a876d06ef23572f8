/*
 * Describes one frame or pattern choice, either bundled as a resource id or downloaded and found
 * by path, with isFromOnline telling which. The two three-argument constructors also set a title
 * and a pack flag.
 */
package com.garreza.fenlavio.model;

public class PatternItem {

    private boolean mIsNoneFrame;
    public String path;
    public boolean isFromOnline;
    public int resId;
    private String mTitle;
    private boolean mIsPack = false;

    /**
     * Sets no title; getTitle checks the none-frame flag before it reads the title.
     */
    public PatternItem(int resId) {
        super();
        this.resId = resId;
        isFromOnline = false;
    }

    public String getRawTitle() {
        return mTitle;
    }

    public String getTitle() {
        if (mIsNoneFrame)
            return "None";
        // The reserved raw title _default_frame is shown as "Default", while getRawTitle still
        // returns the raw value.
        if (mTitle.equals("_default_frame"))
            return "Default";
        return mTitle;
    }

    public String getTitlePath() {
        return path;
    }

    public boolean isPack() {
        return mIsPack;
    }

    public void setNoneFrame(boolean isNoneFrame) {
        mIsNoneFrame = isNoneFrame;
    }

    public PatternItem(int resId, String title, boolean isPack) {
        super();
        this.resId = resId;
        isFromOnline = false;
        mTitle = title;
        mIsPack = isPack;
    }

    public PatternItem(String path, String title, boolean isPack) {
        super();
        this.path = path;
        isFromOnline = true;
        mTitle = title;
        mIsPack = isPack;
    }
}
