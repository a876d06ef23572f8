/*
 * Downloads the remote configuration, feeds it to RemoteConfig.parseConfig and reports back
 * through two optional listeners; separately, it shows the update dialog from values that
 * parseUpdateConfig stored earlier. fetchConfigAsync checks connectivity and posts to the main
 * looper. There, downloadConfig calls fetchConfig, whose Retrofit callback routes to
 * onDownloadSuccess or onDownloadFailure. The listeners live on the instance and must be set
 * before fetching to receive results. checkForUpdate needs no download; it only reads the stored
 * version code, status and dialog texts.
 */
package app.prefs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.util.AdIds;
import app.util.AppLog;
import app.util.BitmapUtils2;
import app.util.DialogHelper;

import com.bramerel.frame.network.Download;
import com.garreza.fenlavio.R;

import java.util.Collection;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateChecker {

    /**
     * Told of failure when there is no network, on download errors and on unsuccessful responses,
     * and told of success with the raw array.
     */
    public ResultListener resultListener;
    /**
     * Called only after a successful download, after resultListener.
     */
    public CompletionListener completionListener;

    /**
     * Hop used by the posted runnable; it only forwards to fetchConfig.
     */
    private void downloadConfig(Context context, String url, int versionCode, boolean saveConfig) {
        fetchConfig(context, url, versionCode, saveConfig);
    }

    public interface ResultListener {
        void onFailure2();

        void onSuccess(JSONArray jsonArray);
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface CompletionListener {
        void onCompleted();
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * Broadcasts failure with update code 0 before telling the listener. A null throwable is
     * simply not logged. completionListener is not called on this path.
     */
    public static void onDownloadFailure(UpdateChecker updateChecker, Context context, Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
            AppLog.log("onDownloadFailure Caused: " + throwable.getLocalizedMessage());
        }
        RemoteConfig.notifyUpdate(context);
        if (updateChecker.resultListener != null) {
            updateChecker.resultListener.onFailure2();
        }
    }

    public static void onDownloadSuccess(UpdateChecker updateChecker, Context context, JSONArray jsonArray, boolean saveConfig, int versionCode) {
        // With saveConfig false the array is passed on unparsed, so no preferences change and no
        // broadcast is sent.
        if (saveConfig) {
            RemoteConfig.parseConfig(context, jsonArray, context.getPackageName(), versionCode);
        }
        if (updateChecker.resultListener != null) {
            updateChecker.resultListener.onSuccess(jsonArray);
        }
        if (updateChecker.completionListener != null) {
            updateChecker.completionListener.onCompleted();
        }
    }

    /**
     * Compares the stored online version code with versionCode. For example, stored 7 and local 5
     * with status 1 show a cancellable dialog, while stored 5, or status 0, just call the
     * listener.
     */
    public static void checkForUpdate(final Activity activity, int versionCode, UpdateCheckListener listener) {
        int versionCode2 = AdIds.getInt(activity, AdIds.versionCodeKey);
        if (versionCode2 > versionCode) {
            // update exist
            int status = AdIds.getInt(activity, AdIds.updateInfoKey);
            String title = AdIds.getString(activity, AdIds.titleKey);
            String message = AdIds.getString(activity, AdIds.messageKey);
            String url = AdIds.getString(activity, AdIds.urlKey);

            String description = AdIds.getString(activity, AdIds.descriptionKey);
            String icon = AdIds.getString(activity, AdIds.iconKey);
            String positive = AdIds.getString(activity, AdIds.buttonKey);
            /// 1 update 2 force update
            if (status == 1) {
                DialogHelper.showDialog(activity, icon, "Update app", description, title, positive, "Cancel"
                        , false, url,
                        (dialog, which) -> {
                            if (listener != null) {
                                listener.onCheckFinished();
                            }
                            // The value stored under messageKey is what is passed as the store
                            // package id.
                            openStore(activity, message);
                        }, (dialog, which) -> {
                            if (listener != null) {
                                listener.onCheckFinished();
                            }
                        });
            } else if (status == 2) {

                // For a forced update both buttons finish the activity, and the listener is never
                // called.
                DialogHelper.showDialog(activity, icon, "Update app", description, title, positive, "Quit"
                        , false, url,
                        (dialog, which) -> {
                            openStore(activity, message);
                            activity.finish();
                        }, (dialog, which) -> activity.finish());

            } else {
                /// No update
                if (listener != null) {
                    listener.onCheckFinished();
                }
            }
        } else if (listener != null) {
            listener.onCheckFinished();
        }
    }

    /**
     * Tries the market scheme first, then the web store page, and shows a toast when neither can
     * be opened.
     */
    public static void openStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception e1) {
                Toast.makeText(context, context.getString(R.string.no_online_store), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void fetchConfig(Context context, String url, int versionCode, boolean saveConfig) {
        Download.downloadFile(url, new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                UpdateChecker.onDownloadFailure(UpdateChecker.this, context, t);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // The response body is treated as a Collection of entries to build the array.
                    JSONArray jArray = new JSONArray((Collection) response.body());
                    UpdateChecker.onDownloadSuccess(UpdateChecker.this, context, jArray, saveConfig, versionCode);
                } else {
                    // An unsuccessful HTTP response gets a new Throwable so the failure path has
                    // something to log.
                    UpdateChecker.onDownloadFailure(UpdateChecker.this, context, new Throwable("Response -> failure"));
                }
            }
        });
    }

    public void fetchConfigAsync(Context context, String downloadLink, int versionCode, boolean saveConfig) {
        // Without a network only resultListener is told; unlike onDownloadFailure, no failure
        // broadcast is sent.
        if (!BitmapUtils2.isNetworkAvailable(context)) {
            if (resultListener != null) {
                resultListener.onFailure2();
            }
            return;
        }
        // The download is started from the main thread's looper, so this method may be called from
        // any thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = () -> UpdateChecker.this.downloadConfig(context
                , downloadLink, versionCode, saveConfig);
        mainHandler.post(myRunnable);
    }
}
