/*
 * Holds one lazily created shared AdSwitch whose flag records a boolean as 1 or 0, staying -1
 * until set, and passes another boolean straight to AdIds storage.
 */
package app.prefs;

import android.content.Context;

import app.util.AdIds;

public class AdSwitch {

    public static AdSwitch instance;
    public int flag = -1;

    public AdSwitch() {
    }

    public static AdSwitch getInstance() {
        if (instance == null) {
            instance = new AdSwitch();
        }
        return instance;
    }

    public void setFlag(boolean flag) {
        this.flag = flag ? 1 : 0;
    }

    public void applyFlag(Context context, boolean flag) {
        AdIds.setAdEnabled(context, flag);
    }

}
