/*
 * Tells whether a package is installed and enabled by asking PackageManager for its
 * ApplicationInfo; the two messenger package names it is used with are held here.
 */
package com.garreza.fenlavio.whatsappsticker;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public abstract class WhatsAppPackageChecker {
    public static String WHATSAPP_PACKAGE = "com.whatsapp";
    public static String BUSINESS_PACKAGE = "com.whatsapp.w4b";

    /**
     * Returns appInfo.enabled, which is false for an installed but disabled app; a missing package
     * throws NameNotFoundException and also yields false.
     */
    public static boolean isPackageEnabled(String packageName, PackageManager pm) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                return appInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

}
