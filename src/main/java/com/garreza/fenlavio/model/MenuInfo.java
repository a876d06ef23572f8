package com.garreza.fenlavio.model;

/**
 * One entry of the slim body tool menu: its icon (a selector that shows the selected state), the
 * arrow shown under the selected entry, and its title.
 */
public class MenuInfo {
    private final int selectorIcon;
    private final int arrowIcon;
    private final String title;

    public MenuInfo(int selectorIcon, int arrowIcon, String title) {
        this.selectorIcon = selectorIcon;
        this.arrowIcon = arrowIcon;
        this.title = title;
    }

    public int getSelectorIcon() {
        return selectorIcon;
    }

    public int getArrowIcon() {
        return arrowIcon;
    }

    public String getTitle() {
        return title;
    }
}
