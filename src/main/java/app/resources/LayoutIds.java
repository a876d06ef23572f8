/*
 * Holds four layout resource IDs as static final int constants, which the compiler inlines
 * wherever they are used.
 */
package app.resources;

/**
 * 【布局资源 ID】
 */
public abstract class LayoutIds {

    public static final int firstLayout = 2131558573;

    public static final int secondLayout = 2131558574;

    public static final int thirdLayout = 2131558575;

    public static final int fourthLayout = 2131558579;
}
