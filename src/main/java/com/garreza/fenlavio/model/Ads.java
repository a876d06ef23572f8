package com.garreza.fenlavio.model;

import json.JsonName;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One promoted app entry, filled from the JSON keys named in the annotations. Being Serializable
 * lets it be put into an Intent or a Bundle.
 */
public class Ads implements Serializable {
    @JsonName("icon")
    private String iconLink;

    @JsonName("cover")
    private String coverLink;

    @JsonName("appName")
    private String appName;

    @JsonName("description")
    private String description;

    @JsonName("package")
    private String packageName;

    @JsonName("link")
    private String link;

    @JsonName("actionText")
    private String actionText;

    @JsonName("type")
    private String type;

    public String getActionText() {
        return actionText;
    }

    public String getAppName() {
        return appName;
    }

    public String getCoverLink() {
        return coverLink;
    }

    public String getDescription() {
        return description;
    }

    public String getIconLink() {
        // Falls back to the cover when the icon is null or empty. The result can still be null if
        // both are missing.
        if(TextUtils.isEmpty(iconLink)) return coverLink;
        return iconLink;
    }

    public String getLink() {
        return link;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getType() {
        return type;
    }

    /**
     * Leaves every field null.
     */
    public Ads() {
    }

    public Ads(String iconLink, String coverLink, String appName, String description, String packageName,
               String link, String actionText, String type) {
        this.iconLink = iconLink;
        this.coverLink = coverLink;
        this.appName = appName;
        this.description = description;
        this.packageName = packageName;
        this.link = link;
        this.actionText = actionText;
        this.type = type;
    }
}
