/*
 * Holds one advertised app entry read by Gson from remote JSON, with each field filled from the
 * JSON key named in its SerializedName. Being Serializable, a whole entry can be put into an
 * Intent or Bundle.
 */
package com.garreza.fenlavio.model;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import java.io.Serializable;

public class Ads implements Serializable {
    @SerializedName("icon")
    private String iconLink;

    @SerializedName("cover")
    private String coverLink;

    @SerializedName("appName")
    private String appName;

    @SerializedName("description")
    private String description;

    @SerializedName("package")
    private String packageName;

    @SerializedName("link")
    private String link;

    @SerializedName("actionText")
    private String actionText;

    @SerializedName("type")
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
        // TextUtils.isEmpty is true for both null and "", so a missing or blank icon falls back to
        // the cover link; if both are absent the result is null.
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
     * Gson uses this no-argument constructor and then sets the fields from the JSON.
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
