/*
 * Holds four string resource IDs as static final int constants, which the compiler inlines
 * wherever they are used.
 */
package app.resources;

/**
 * 【字符串资源 ID】
 */
public abstract class StringIds {

    public static final int firstString = 2131886493;

    public static final int secondString = 2131886494;

    public static final int thirdString = 2131886495;

    public static final int fourthString = 2131886497;
}
