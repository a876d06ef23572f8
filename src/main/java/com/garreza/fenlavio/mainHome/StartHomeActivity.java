/*
 * Runs the home screen. It passes state restore, content refresh, new intents, menu items and
 * every activity result to a HomeScreen presenter, and itself opens the matching photo editor when
 * an image comes back from the camera or a picker. On creation it starts an asynchronous config
 * fetch; when the fetch completes, the callback runs an update check and refreshes the content
 * again. Each resume logs the first-open event and shows the paywall at most once, both guarded by
 * flags stored in SharedPreferences, then refreshes the presenter.
 */
package com.garreza.fenlavio.mainHome;

import app.analytics.AppAnalytics;
import app.fenlavio.base.BaseFeatureActivity;
import app.fenlavio.base.HomeScreen;
import app.util.AdIds;
import app.util.AppLog;
import app.premium.PremiumPrefs;
import app.prefs.UpdateChecker;
import app.util.BitmapUtils2;
import app.util.LoadingDialog;
import app.util.ScreenSize;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.adapty.PaywallActivity;

import java.io.File;
import java.io.IOException;

public class StartHomeActivity extends BaseFeatureActivity implements UpdateChecker.CompletionListener {
    private LoadingDialog navigator;
    private HomeScreen presenter;

    /**
     * Orientation and request code of the last picked image. onActivityResult sets both together
     * just before handlePickedImage reads them.
     */
    private int pickedOrientation = 0;
    private int pendingRequestCode = -1;
    /**
     * Per-instance guard checked before the stored flag; once it is set, later resumes of this
     * activity return at once without reading preferences.
     */
    private boolean paywallShown = false;

    /**
     * Logs the first-open event once while the stored flag survives. The flag is written only
     * after logFirstOpen returns, so if logging throws the flag stays unset and the next resume
     * tries again. Every Throwable is swallowed, so analytics never stop onResume.
     */
    private void trackFirstOpen() {
        try {
            SharedPreferences prefs = getSharedPreferences(
                    getString(R.string.ads_shared_pref),
                    MODE_PRIVATE
            );
            boolean logged = prefs.getBoolean("analytics_first_open_logged", false);
            if (logged) return;

            AppAnalytics.getInstance().logFirstOpen(this, StartHomeActivity.class.getSimpleName());
            prefs.edit().putBoolean("analytics_first_open_logged", true).apply();
        } catch (Throwable ignored) {
        }
    }


    /**
     * Starts the paywall at most once and never for premium users. Both flags are set before
     * startActivity, so coming back from the paywall, which resumes this activity again, does not
     * reopen it.
     */
    private void showPaywallOnce() {
        if (paywallShown) return;

        if (PremiumPrefs.isPremium(this)) return;

        SharedPreferences prefs = getSharedPreferences("adapty_paywall_once", MODE_PRIVATE);
        boolean alreadyShown = prefs.getBoolean("key_main_shown_once", false);
        if (alreadyShown) return;

        paywallShown = true;
        prefs.edit().putBoolean("key_main_shown_once", true).apply();

        startActivity(new Intent(this, PaywallActivity.class));
    }


    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void handleNewIntent(Intent intent) {
    }

    protected boolean handleOptionsItem(MenuItem item) {
        return false;
    }


    // Opens the editor that belongs to the request code used to pick the image
    private void handlePickedImage(String path) {
        // Example: 103 opens the cut editor with -3 and 106 with -6. 101 and 105 open the frame
        // editor with the first or second flag set. 104 and 107 open the slim-body editor with or
        // without hair. Any other code, such as 102, opens the frame editor with all flags false.
        if (pendingRequestCode == 103) {
            openCutEditor(this, path, pickedOrientation, -3);
        } else if (pendingRequestCode == 106) {
            openCutEditor(this, path, pickedOrientation, -6);
        } else if (pendingRequestCode == 101) {
            openFrameEditor(this, path, pickedOrientation, true, false, false);
        } else if (pendingRequestCode == 104) {
            openSlimBodyEditorWithHair(this, path, pickedOrientation);
        } else if (pendingRequestCode == 105) {
            openFrameEditor(this, path, pickedOrientation, false, true, false);
        } else if (pendingRequestCode == 107) {
            openSlimBodyEditor(this, path, pickedOrientation);
        } else {
            openFrameEditor(this, path, pickedOrientation, false, false, false);
        }

    }


    @Override
    public void onCreateScreen(Bundle savedInstanceState) {
        ScreenSize.initScreenSize(this);

        navigator = new LoadingDialog(this);
        presenter = new HomeScreen(this);

        // Saved state is restored before the launch intent is handled and before the content is
        // first refreshed.
        presenter.restoreState(savedInstanceState);
        presenter.handleEditMoreResult(getIntent(), this);

        presenter.refreshContent();

        // The remote config is fetched from the URL stored under AdIds.configUrlKey; onCompleted
        // shows its update notice and refreshes the content once it has been read.
        UpdateChecker updateChecker = new UpdateChecker();
        updateChecker.setCompletionListener(this);
        updateChecker.fetchConfigAsync(this, AdIds.getString(this, AdIds.configUrlKey), installedVersionCode(), true);
    }

    /**
     * Reads this app's own versionCode. NameNotFoundException falls back to 0, which callers
     * receive as an ordinary version number.
     */
    private int installedVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    protected void refreshContent() {
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onCompleted() {
        AppLog.log("reload");
        // The fetch completes asynchronously and may finish after the user has left, so a
        // finishing activity skips the update check and the refresh.
        if (isFinishing()) {
            return;
        }
        UpdateChecker.checkForUpdate(this, installedVersionCode(), null);
        presenter.refreshContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter sees every result, whatever its code or status, before the editor routing
        // below, which acts only on RESULT_OK.
        presenter.handleActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request codes 500-599 leave the captured photo in a temp file
            if (requestCode >= 500 && requestCode < 600) {
                // Every code in this range reads the same fixed file name in the app's directory.
                File mFileTemp = BitmapUtils2.getFileInDir("tmppic141218.jpg", this, "", "");

                // Stays 0 if reading EXIF throws IOException, so the editor then receives
                // orientation 0.
                int orientation = 0;
                try {
                    orientation = BitmapUtils2.readExifOrientation(mFileTemp.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only 509, 510 and 511 open an editor. For example, 509 opens the frame editor
                // with only the third flag set, while other codes in 500-599 stop after reading
                // the orientation.
                if (requestCode == 509) {
                    openFrameEditor(this, mFileTemp.getAbsolutePath(), orientation,
                            false, false, true);
                } else if (requestCode == 510) {
                    openCutEditor(this, mFileTemp.getAbsolutePath(), orientation, -3);
                } else if (requestCode == 511) {
                    openCutEditor(this, mFileTemp.getAbsolutePath(), orientation, -6);
                }
            } else if (requestCode >= 100 && requestCode < 200) {
                // A pick without data or without a Uri is ignored. Otherwise the code and EXIF
                // orientation are stored first, because handlePickedImage reads both fields; for
                // example, 104 with a Uri opens the slim-body editor with hair.
                if (data != null && data.getData() != null) {
                    pickedOrientation = BitmapUtils2.getExifOrientation(this, data.getData());
                    pendingRequestCode = requestCode;
                    handlePickedImage(BitmapUtils2.getUriString(data));
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        presenter.handleNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns the presenter's answer directly, so the superclass is never asked about menu
        // items.
        return presenter.handleOptionsItem(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the paywall; the once-flags inside the
        // two calls keep them from repeating.
        trackFirstOpen();
        showPaywallOnce();
        presenter.refreshContent();
    }
}
