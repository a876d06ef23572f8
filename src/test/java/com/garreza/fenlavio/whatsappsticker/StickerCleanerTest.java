/*
 * Installs the messenger package named by WhatsAppPackageChecker in Robolectric's package manager
 * and shows StickerCleaner.WhatsAppStoreDialog on a bare FragmentActivity. It then clicks the
 * dialog's negative button and checks that the started intent opens that package's store page in
 * the store app.
 */
package com.garreza.fenlavio.whatsappsticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The store dialog's rate button opens the store page of the messenger installed. */
@RunWith(RobolectricTestRunner.class)
public class StickerCleanerTest {

    @Test
    public void rateOpensTheInstalledMessengersStorePage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = WhatsAppPackageChecker.WHATSAPP_PACKAGE;
        // With the package installed, the dialog picks that messenger's store page.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        StickerCleaner.WhatsAppStoreDialog dialog = new StickerCleaner.WhatsAppStoreDialog();
        dialog.show(activity.getSupportFragmentManager(), "store");
        // Runs the show transaction at once so that getDialog() returns the built dialog.
        activity.getSupportFragmentManager().executePendingTransactions();

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click's posted work before the started intent is read.
        ShadowLooper.idleMainLooper();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.whatsapp", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }
}
