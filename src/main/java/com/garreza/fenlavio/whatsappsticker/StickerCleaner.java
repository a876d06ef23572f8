/*
 * Groups sticker housekeeping. A dialog fragment can send the user to the store listing of
 * whichever of two messenger packages is installed and enabled. A clean-up resets
 * AdConfig.entries, removes the stickerbook preference through StickerBookPrefs, then deletes,
 * depth first, the file or folder named by the id from AppPrefs.getWaId under the app's files
 * directory.
 */
package com.garreza.fenlavio.whatsappsticker;

import app.util.AppPrefs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garreza.fenlavio.R;

import java.io.File;
import java.util.ArrayList;

public abstract class StickerCleaner {

    /**
     * OK only closes the dialog; the rate button opens a store page chosen by openStorePage.
     */
    public static final class WhatsAppStoreDialog extends DialogFragment {

        private void onOkClicked(DialogInterface dialog, int which) {
            dismiss();
        }

        private void onRateClicked(DialogInterface dialog, int which) {
            openStorePage();
        }

        private void openStoreLink(String link) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            // Restricting the Intent to the Play Store package keeps browsers from handling the
            // link; if that app is missing, startActivity throws and a toast is shown instead.
            intent.setPackage("com.android.vending");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), R.string.cant_open_play_market, Toast.LENGTH_LONG)
                        .show();
            }
        }

        private void openStorePage() {
            // getActivity is null while the fragment is detached, and the package lookup needs it.
            if (getActivity() == null) {
                return;
            }
            PackageManager pm = getActivity().getPackageManager();
            boolean enabledWhatsApp = WhatsAppPackageChecker.isPackageEnabled(
                    WhatsAppPackageChecker.WHATSAPP_PACKAGE, pm);
            boolean enableBusiness = WhatsAppPackageChecker.isPackageEnabled(
                    WhatsAppPackageChecker.BUSINESS_PACKAGE, pm);
            // With both packages enabled the developer page opens, and with one its own details
            // page; with neither, nothing happens.
            if (enabledWhatsApp && enableBusiness) {
                openStoreLink("https://play.google.com/store/apps/developer?id=WhatsApp+Inc.");
            } else if (enabledWhatsApp) {
                openStoreLink(
                        "http://play.google.com/store/apps/details?id=" + WhatsAppPackageChecker.WHATSAPP_PACKAGE);
            } else if (enableBusiness) {
                openStoreLink(
                        "http://play.google.com/store/apps/details?id=" + WhatsAppPackageChecker.BUSINESS_PACKAGE);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.store_dialog_content)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, this::onOkClicked)
                    .setNegativeButton(R.string.rate, this::onRateClicked)
                    .create();
        }
    }

    public static void cleanUp(Context mContext) {
    }

    // remove all sticker meta data including sticker file
    public static void clearStickerData(Context mContext) {
        try {
            // In-memory entries and stored sticker data are cleared before the id check, so they
            // are reset even when no id is stored.
            AdConfig.entries = new ArrayList<>();
            StickerBookPrefs.clearStickerBook(mContext);
            String waId = AppPrefs.getWaId(mContext);
            // Without a stored id there is no folder name, so no files are deleted.
            if (waId == null || waId.equals("")) return;
            File stickerFile = new File(StickerFilePaths.buildFilePath(mContext,
                    waId));
            if (stickerFile.exists()) {
                deleteRecursively(stickerFile);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Deletes children before their parent because File.delete fails on a non-empty directory, and
     * the delete results are not checked. If listFiles returns null the loop throws, and
     * clearStickerData's catch ends the clean-up.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
