/*
 * Holds two drawable resource IDs as int constants, inlined into callers at compile time.
 */
package app.resources;

/**
 * 【Drawable 资源 ID】
 */
public abstract class DrawableIds {

    public static final int firstDrawable = 2131231779;

    public static final int secondDrawable = 2131231780;
}
