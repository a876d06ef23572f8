package app.resources;

/**
 * 【raw 资源 ID】
 */
public abstract class RawIds {

    public static final int rawResource = 2131623941;
}
