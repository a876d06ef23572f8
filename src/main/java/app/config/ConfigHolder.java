package app.config;

import android.content.Context;

/**
 * Holds the key settings for stored values. Values are handed back as they are: this build holds
 * no decoder, so decryptValue passes its input through.
 */
public class ConfigHolder {
    private static ConfigHolder instance;
    private boolean enabled;
    private String key;
    private String iv;

    public static ConfigHolder getInstance() {
        if (instance == null) {
            instance = new ConfigHolder();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public String decryptValue(Context context, String value) {
        return value;
    }
}
