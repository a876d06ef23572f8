/*
 * Runs a photo editor in which body-shaping tools and a hair color tool paint onto one mutable
 * working bitmap, with a linear undo/redo history kept as main_N.png files in the app's private
 * files directory. onCreate starts ImageLoadTask on a background thread. That task decodes, caps
 * and turns the photo, keeps it as step 0, and posts initViews to the main thread, which wires the
 * views and unlocks input. drawOverlay paints a bitmap onto the working bitmap and calls
 * saveCurrentStep to write the next step file, while back and forward load step files through
 * BitmapLoader, whose results arrive in onBitmapLoaded. Saving runs SaveTask, which exports the
 * working bitmap and then opens SaveAndShareActivity.
 */
package com.garreza.fenlavio.feature.slimbody;

import app.bodyshape.LeftArmTool;
import app.bodyshape.LeftLegTool;
import app.bodyshape.RightLegTool;
import app.bodyshape.SlimBodyTool;
import app.haircolor.HairColorTool;
import app.image.BitmapUtils;
import app.bodyshape.RightArmTool;
import app.util.AdHelper;
import app.util.AdsInitializer;
import app.util.AppPrefs;
import app.util.BitmapLoader;
import app.util.BitmapUtils2;
import app.util.DialogHelper;
import app.util.GalleryFragments;
import app.util.LoadingDialog;
import app.premium.PremiumPrefs;
import app.analytics.AppAnalytics;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.save.SaveAndShareActivity;
import com.garreza.fenlavio.model.MenuInfo;
import com.garreza.fenlavio.widgets.imageview.ScaleImage;
import com.google.android.material.snackbar.Snackbar;
import com.bramerel.frame.async.MyAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SlimBodyActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, BitmapLoader.BitmapCallback {
    public ImageButton backButton;
    public ConstraintLayout bottomPanel;
    Canvas canvas;
    public ImageButton forwardButton;
    ScaleImage imageView;
    public View imgShare;
    private boolean firstActionLogged = false;
    public LoadingDialog loader;
    public View mClose;
    /**
     * Step now shown in workingBitmap: 0 is the unedited photo held in originalBitmap, and each
     * step N of 1 or more lives in main_N.png.
     */
    public int mIdCurrent;
    /**
     * Highest step with a file, so forward stops here; saveCurrentStep lowers it to the new step,
     * which drops any redo steps.
     */
    public int mIdLast;
    /**
     * Step asked for by back or forward. It moves at the tap, before the file is read, while
     * mIdCurrent moves only when onBitmapLoaded applies the bitmap; a failed load sets it back.
     */
    public int mStep;
    List menuItems;
    public MenuAdapter menuAdapter;
    public RecyclerView menuList;
    /**
     * Step 0 after capping and rotation; compare shows it and stepping back to 0 copies it, so it
     * is never drawn on.
     */
    Bitmap originalBitmap;
    String path;
    Snackbar snackbar;
    Handler handler = new Handler();
    public FrameLayout toolPanelFrame;
    /**
     * Starts true so clicks and back presses are ignored until initViews has the views and the
     * bitmap ready; opening a tool sets it again.
     */
    public boolean inputLocked = true;
    public boolean hairColorMode;
    /**
     * Where exportImage wrote the last export; if it is null, openSavedScreen shows an error toast
     * instead of opening the next screen.
     */
    Uri shareUri;
    /**
     * Open tool, or null after clearTool; back deactivates it and saveCurrentStep activates it
     * again after each step.
     */
    Tool currentTool;

    /**
     * Shows the loader in onPreExecute, exports in doInBackground, then in onPostExecute dismisses
     * the loader and lets the interstitial helper run openSavedScreen.
     */
    private class SaveTask extends MyAsyncTask {
        private void showSaveError(){
            AppCompatActivity activity = SlimBodyActivity.this;
            Toast.makeText(activity, activity.getResources().getString(R.string.unable_to_export_image_at_this_moment), Toast.LENGTH_LONG).show();
        }

        private void openSavedScreen() {
            Uri uri = SlimBodyActivity.this.shareUri;
            if (uri == null) {
                // The toast goes through runOnUiThread, so it is shown on the main thread
                // whichever thread runs this callback.
                runOnUiThread(() -> SaveTask.this.showSaveError());
                return;
            }
            if (uri != null) {
                Intent intent = new Intent(SlimBodyActivity.this, SaveAndShareActivity.class);
                Bundle bundle = new Bundle();
                Uri savedUri = SlimBodyActivity.this.shareUri;
                // The saved URI reaches SaveAndShareActivity as a string under KEY_CHOOSE.
                bundle.putString("KEY_CHOOSE", savedUri.toString());
                intent.putExtras(bundle);
                SlimBodyActivity.this.snackbar.show();
                SlimBodyActivity.this.startActivity(intent);
            }
        }

        @Override
        public Object doInBackground(Object... objArr) {
            // exportImage fills shareUri, which openSavedScreen reads after onPostExecute.
            SlimBodyActivity.this.exportImage();
            return null;
        }

        @Override
        public void onPostExecute(Object obj) {
            SlimBodyActivity.this.loader.dismiss();
            AdHelper.showInterstitialThen(SlimBodyActivity.this, () -> SaveTask.this.openSavedScreen());
        }

        @Override
        public void onPreExecute() {
            SlimBodyActivity.this.loader.show();
        }
    }

    public interface Tool {
        void setActive(boolean active);
    }

    /**
     * Given to MenuAdapter in initViews; the menu position it receives picks the tool.
     */
    private MenuAdapter.Listener toolSelectListener = new ToolSelectListener();
    public Bitmap workingBitmap;

    /**
     * Orientation code from the "orientationImage" extra: 3, 6 and 8 turn the image by 180, 90 and
     * 270 degrees, and any other value leaves it as is. It is reset to 0 when a restore reloads
     * original.png.
     */
    private int orientation = 0;

    /**
     * Lets ImageLoadTask read the private orientation code.
     */
    static int getOrientation(SlimBodyActivity slimActivity) {
        return slimActivity.orientation;
    }

    /**
     * Yes goes through onExitConfirmed, which shows an interstitial and only then finishes.
     */
    private void showExitDialog() {
        DialogHelper.showAlertDialog(this, null, getString(R.string.are_you_sure_you_want_to_exit), getString(R.string.yes), true, true,
                (dialog, which) -> onExitConfirmed(dialog, which));
    }

    private void finishActivity() {
        finish();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        AdHelper.showInterstitialThen(this, () -> finishActivity());
    }

    /**
     * Logs a completion each time the screen finishes. The first-completion event is logged only
     * while the flag in the preferences named after app_name is unset, and then the flag is set.
     * Any Throwable is swallowed, so analytics cannot break onDestroy.
     */
    private void logFirstAction() {
        try {
            AppAnalytics analytics = AppAnalytics.getInstance();
            analytics.logFeatureCompleted(this, "SlimBodyActivity", "body");
            SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
            if (!prefs.getBoolean("analytics_first_core_action_logged", false)) {
                analytics.logFirstFeatureCompleted(this, "SlimBodyActivity", "body");
                prefs.edit().putBoolean("analytics_first_core_action_logged", true).apply();
            }
        } catch (Throwable throwable) {
        }
    }

    private void startSaveTask() {
        new SaveTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsInitializer.init(this);
        setContentView(R.layout.m_activity_workbench);
        this.menuItems = new ArrayList();
        // The order of these six items must match the positions 0 to 5 in ToolSelectListener, from
        // slim body at 0 to hair color at 5.
        this.menuItems.add(new MenuInfo(R.drawable.selector_shape, R.drawable.ic_arrow_shape, getString(R.string.slim_body)));
        this.menuItems.add(new MenuInfo(R.drawable.selector_arm_left, R.drawable.ic_arrow_arm_left, getString(R.string.left_arm)));
        this.menuItems.add(new MenuInfo(R.drawable.selector_arm_right, R.drawable.ic_arrow_arm_right, getString(R.string.right_arm)));
        this.menuItems.add(new MenuInfo(R.drawable.selector_leg_left, R.drawable.ic_arrow_leg_left, getString(R.string.left_leg)));
        this.menuItems.add(new MenuInfo(R.drawable.selector_leg_right, R.drawable.ic_arrow_leg_right, getString(R.string.right_leg)));
        this.menuItems.add(new MenuInfo(R.drawable.selector_bright, R.drawable.ic_arrow_bright, getString(R.string.hair_color)));
        Intent intent = getIntent();
        // Read later by initViews, which opens the hair color tool at once, and by save, which
        // applies that tool before exporting.
        this.hairColorMode = intent.getBooleanExtra("HairColor", false);
        this.loader = new LoadingDialog(this);
        FrameLayout frameLayout = findViewById(R.id.aedchck);
        AdHelper.showBanner(this, frameLayout, 1);
        // A fresh start clears .jpg and .png files left in the files directory by earlier
        // sessions, then loads the image passed in the intent. A restore brings back the step
        // counters and loads the image again; initViews then shows the step that was on screen.
        this.orientation = getIntent().getExtras().getInt("orientationImage");
        this.path = getIntent().getStringExtra("path");
        if (savedInstanceState == null) {
            String[] fileList = getFilesDir().list();
            int length = fileList.length;
            for (int i = 0; i < length; i++) {
                String str = fileList[i];
                if (str.endsWith(".jpg") || str.endsWith(".png")) {
                    deleteFile(str);
                }
            }
            // The load runs off the main thread and returns at once; views are touched only later,
            // when ImageLoadTask posts initViews.
            new Thread(new ImageLoadTask()).start();
            return;
        }
        // The saved step is read under the "mIdCurrent" key into both mStep and mIdCurrent;
        // initViews sets mIdCurrent back to 0 before it reloads that step.
        this.mIdLast = savedInstanceState.getInt("mIdLast");
        this.mStep = savedInstanceState.getInt("mIdCurrent");
        this.mIdCurrent = this.mStep;
        // The camera's photo is deleted once loaded, so a restore reloads step 0 from
        // original.png, which is already capped and turned.
        if (Uri.parse(this.path).getScheme() == null && !new File(this.path).exists()) {
            this.path = getFileStreamPath("original.png").getPath();
            this.orientation = 0;
        }
        // Both threads run at the same time; the cleanup touches only tool_N files and the load
        // touches only the photo and original.png.
        new Thread(new TempCleanupTask()).start();
        new Thread(new ImageLoadTask()).start();
    }

    /**
     * Decodes path with a 1500 pixel limit, scales so the longer side is at most 1500, and turns
     * by the orientation code. For example, 3000×2000 gives a multiplier of 0.5, so 1500×1000;
     * with code 6 it ends as 1000×1500. A null decode or any Throwable finishes the activity.
     */
    class ImageLoadTask implements Runnable {
        @Override
        public void run() {
            new BitmapFactory.Options().inMutable = true;
            try {
                int orientationImage = SlimBodyActivity.getOrientation(SlimBodyActivity.this);
                int orientation = 0;
                if (orientationImage == 3) {
                    orientation = 180;
                } else if (orientationImage == 6) {
                    orientation = 90;
                } else if (orientationImage == 8) {
                    orientation = 270;
                }
                Uri path = Uri.parse(SlimBodyActivity.this.path);
                Bitmap bitmap = BitmapUtils.decodeBitmap(SlimBodyActivity.this, path, SlimBodyActivity.getOrientation(SlimBodyActivity.this), 1500);
                if (bitmap == null) {
                    SlimBodyActivity.this.finish();
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Only the longer side is compared; a 1200×900 image is used as decoded.
                int pixel = Math.max(width, height);
                if (((float) pixel) > 1500.0f) {
                    float multiplier = 1500.0f / ((float) pixel);
                    width = (int) (((float) width) * multiplier);
                    height = (int) (((float) height) * multiplier);
                    SlimBodyActivity.this.originalBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    bitmap.recycle();
                } else {
                    SlimBodyActivity.this.originalBitmap = bitmap;
                }
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float) orientation);
                    // The width and height used here are those of originalBitmap after any
                    // scaling, so the whole bitmap is rotated.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(SlimBodyActivity.this.originalBitmap, 0, 0, width, height, matrix, true);
                    SlimBodyActivity.this.originalBitmap.recycle();
                    SlimBodyActivity.this.originalBitmap = rotatedBitmap;
                }
                if (SlimBodyActivity.this.originalBitmap == null) {
                    SlimBodyActivity.this.finish();
                    return;
                }
                // Makes sure the kept step 0 is a mutable ARGB_8888 bitmap.
                if (!SlimBodyActivity.this.originalBitmap.isMutable()) {
                    Bitmap mutableBitmap = SlimBodyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    SlimBodyActivity.this.originalBitmap.recycle();
                    SlimBodyActivity.this.originalBitmap = mutableBitmap;
                }
                File savedImageFile = new File(SlimBodyActivity.this.path);
                // Only a file whose parent is the app's external Pictures directory is removed;
                // other sources are left in place.
                if (savedImageFile.getParentFile().equals(SlimBodyActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
                        && savedImageFile.delete()) {
                    SlimBodyActivity.this.trackEvent("Camera - Tap");
                }
                // A separate copy, so tool edits never reach originalBitmap.
                SlimBodyActivity.this.workingBitmap = SlimBodyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                new Thread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            // Written on its own thread; it is the file a restore reloads when the
                            // source photo is gone.
                            OutputStream outputStream = SlimBodyActivity.this.openFileOutput("original.png", MODE_PRIVATE);
                            SlimBodyActivity.this.originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.close();
                        } catch (Exception exception) {
                            Log.d("My", "Error (save Original): " + exception.getMessage());
                        }
                    }
                }).start();
                // handler was created with the activity, so initViews runs on the main thread, as
                // its view calls need.
                SlimBodyActivity.this.handler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        SlimBodyActivity.this.initViews();
                    }
                });
            } catch (Throwable throwable) {
                SlimBodyActivity.this.finish();
            }
        }
    }

    /**
     * Deletes tool_1, tool_2 and so on in order. If tool_1 and tool_2 exist but tool_3 does not,
     * tool_4 is left. A thrown exception finishes the activity through the main thread.
     */
    class TempCleanupTask implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            int i = 0;
            while (true) {
                try {
                    i++;
                    // The first number with neither file ends the cleanup.
                    if (!deleteFile("tool_" + i + ".jpg") && !deleteFile("tool_" + i + ".png")) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SlimBodyActivity.this.handler.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            SlimBodyActivity.this.finish();
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * Runs once workingBitmap is set, binds the views and listeners, builds the save snackbar and
     * unlocks input.
     */
    void initViews() {
        this.imageView = findViewById(R.id.bmtynir);
        this.bottomPanel = findViewById(R.id.cmaeinw);
        this.imgShare = findViewById(R.id.cbxevan);
        this.mClose = findViewById(R.id.almwkik);
        this.toolPanelFrame = findViewById(R.id.al_kmicw);
        this.menuList = findViewById(R.id.sondacw);
        this.backButton = findViewById(R.id.wdspoas);
        this.forwardButton = findViewById(R.id.mxsndec);
        this.imageView.setImageBitmap(this.workingBitmap);
        this.inputLocked = false;
        // The folder named in the snackbar text is the public Pictures folder plus save_path, the
        // same save_path that exportImage uses.
        String str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.save_path);
        View rootLayout = findViewById(R.id.root_layout_editor);
        // Its Share action sends shareUri.
        this.snackbar = Snackbar.make(rootLayout, "Saved Successfully in Folder: /" + str + "/", Snackbar.LENGTH_LONG).setAction("Share", new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                SlimBodyActivity.this.shareImage();
            }
        }).setActionTextColor(Color.parseColor("#fa326b"));
        this.snackbar.getView().setBackgroundColor(Color.parseColor("#262626"));
        // Menu items scroll horizontally; clicks on them reach toolSelectListener through the
        // adapter.
        this.menuList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.menuAdapter = new MenuAdapter(this.menuItems, this);
        this.menuAdapter.setListener(this.toolSelectListener);
        this.menuList.setAdapter(this.menuAdapter);
        this.imgShare.setOnClickListener(this);
        this.mClose.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.forwardButton.setOnClickListener(this);
        // Holding the compare button shows the photo as it was before any step.
        findViewById(R.id.btn_compare).setOnTouchListener(this);
        TextView mTextToolbar = findViewById(R.id.bortaiw);
        trackEvent("Page - Edit zone");
        View slimBodyIcon = findViewById(R.id.btnvsdo);
        View hairColorIcon = findViewById(R.id.hDshkul);
        View slimBodyHint = findViewById(R.id.abrlioe);
        View hairColorHint = findViewById(R.id.dhsjwe);
        View headerLeft = findViewById(R.id.eFoldl);
        View headerRight = findViewById(R.id.daxmido);
        // Hair color mode opens its tool at once and switches the header views.
        if (this.hairColorMode) {
            this.currentTool = new HairColorTool(this.workingBitmap, this, this.imageView);
            findViewById(R.id.bmeicki).setVisibility(View.GONE);
            slimBodyIcon.setVisibility(View.GONE);
            hairColorIcon.setVisibility(View.VISIBLE);
            slimBodyHint.setVisibility(View.GONE);
            hairColorHint.setVisibility(View.VISIBLE);
            headerLeft.setBackgroundColor(ContextCompat.getColor(this, R.color.haircolleft));
            headerRight.setBackgroundColor(ContextCompat.getColor(this, R.color.haircolright));
            mTextToolbar.setText("Hair Color");
        } else {
            slimBodyIcon.setVisibility(View.VISIBLE);
            hairColorIcon.setVisibility(View.GONE);
            slimBodyHint.setVisibility(View.VISIBLE);
            hairColorHint.setVisibility(View.GONE);
        }
        // After a restore the step that was on screen is loaded back over the photo (step 0).
        this.backButton.setEnabled(this.mIdCurrent > 0);
        this.forwardButton.setEnabled(this.mIdCurrent < this.mIdLast);
        if (this.mIdCurrent > 0) {
            int step = this.mIdCurrent;
            // mIdCurrent is set to 0 so onBitmapLoaded sees a forward load from 0 and applies it.
            // With step 3 the call loads main_3.png, and onBitmapLoaded then sets mIdCurrent and
            // mStep to 3.
            this.mIdCurrent = 0;
            BitmapLoader.loadBitmapAsync(0, step, "main_" + step + ".png", this, this);
        }
    }

    /**
     * Draws overlay at the origin with no Paint, so transparent parts of it keep the working
     * pixels, then records the result as a new step.
     */
    public void drawOverlay(Bitmap overlay) {
        this.canvas = new Canvas(this.workingBitmap);
        this.canvas.drawBitmap(overlay, 0.0f, 0.0f, null);
        saveCurrentStep();
    }

    /**
     * Runs on SaveTask's background thread. The file is named from the current time in
     * milliseconds plus ".png" in the save_path folder.
     */
    void exportImage() {
        long currentTimeMillis = System.currentTimeMillis();
        this.shareUri = BitmapUtils2.saveImage(this, this.workingBitmap, currentTimeMillis + ".png", "/" + getString(R.string.save_path), true);
    }

    @Override 
    public void onBackPressed() {
        GalleryFragments.getPremiumDialog(this);
        if (!this.inputLocked) {
            // With the bottom panel shown, back asks before exiting.
            // Otherwise it only deactivates the current tool, if any.
            if (this.bottomPanel.getVisibility() != View.VISIBLE) {
                if (this.currentTool != null) {
                    this.currentTool.setActive(false);
                    return;
                }
                return;
            }
            showExitDialog();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.inputLocked) {
            return;
        }
        int itemId = view.getId();
        if (itemId != R.id.almwkik) {
            if (itemId == R.id.mxsndec) {
                // From mStep 2 with mIdLast 3, mStep becomes 3, forward is disabled and main_3.png
                // is loaded.
                int i = this.mStep;
                if (i < this.mIdLast) {
                    this.mStep = i + 1;
                    this.backButton.setEnabled(true);
                    if (this.mStep >= this.mIdLast) {
                        this.forwardButton.setEnabled(false);
                    }
                    BitmapLoader.loadBitmapAsync(i, this.mStep, "main_" + this.mStep + ".png", this, this);
                    trackEvent("Tool - Forward");
                    return;
                }
                return;
            }
            if (itemId != R.id.cbxevan) {
                if (itemId != R.id.wdspoas) {
                    return;
                }
                int i2 = this.mStep;
                // Steps start at 1 and main_0 is never written, so going back to 0 copies
                // originalBitmap; at step 0 back does nothing.
                if (i2 <= 1) {
                    if (i2 == 1) {
                        this.forwardButton.setEnabled(true);
                        this.backButton.setEnabled(false);
                        this.mStep = 0;
                        this.mIdCurrent = 0;
                        this.workingBitmap.recycle();
                        this.workingBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        this.imageView.setImageBitmap(this.workingBitmap);
                        trackEvent("Tool - Back");
                        this.imageView.resetZoom();
                        return;
                    }
                    return;
                }
                // From mStep 4, mStep becomes 3 and main_3.png is loaded; back stays enabled
                // because step 1 is still ahead of it.
                int index = i2 - 1;
                this.mStep = index;
                BitmapLoader.loadBitmapAsync(i2, index, "main_" + this.mStep + ".png", this, this);
                this.forwardButton.setEnabled(true);
                trackEvent("Tool - Back");
                return;
            }
            if (!AppPrefs.isDeviceAllowed(this)) {
                PremiumPrefs.isPremium(this);
            }
            // In hair color mode the tool's applyChanges runs before the export starts.
            if (this.hairColorMode) {
                Tool currentTool = this.currentTool;
                if (currentTool instanceof HairColorTool) {
                    HairColorTool hairColorTool = (HairColorTool) currentTool;
                    hairColorTool.applyChanges();
                }
            }
            trackEvent("Photo saved");
            // Counts saves in the preferences named after the package.
            SharedPreferences SH = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = SH.edit();
            startSaveTask();
            editor.putInt("numberOfSavedPhoto", SH.getInt("numberOfSavedPhoto", 0) + 1);
            editor.apply();
            return;
        }
        if (!this.inputLocked) {
            showExitDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // firstActionLogged keeps this instance from logging twice.
        if (isFinishing() && !firstActionLogged) {
            firstActionLogged = true;
            logFirstAction();
        }
        super.onDestroy();
        // Every step file from main_0 to main_mIdLast is removed, along with the saved original,
        // so nothing carries over to the next session. A screen that is only recreated keeps them
        // for its restore.
        if (isFinishing()) {
            for (int i = 0; i <= this.mIdLast; i++) {
                deleteFile("main_" + i + ".png");
            }
            deleteFile("original.png");
        }
        // Bitmaps are recycled on every destroy, including recreation, since a restore reloads
        // them from files.
        Bitmap bitmap = this.originalBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        Bitmap workingBitmap = this.workingBitmap;
        if (workingBitmap != null) {
            workingBitmap.recycle();
        }
    }

    /**
     * Starts a new step after the current one. For example, with mIdCurrent 2 and mIdLast 5 the
     * new step is 3, main_3 to main_5 are deleted, mIdLast becomes 3 and main_3.png is written
     * again. A copy is compressed on its own thread so later drawing cannot change the saved
     * pixels; the copy is recycled after writing. currentTool must be set, since it is activated
     * again here.
     */
    public void saveCurrentStep() {
        trackEvent("Tool - V");
        int i = this.mIdCurrent + 1;
        this.mIdCurrent = i;
        // Drop the redo steps from the new current step on
        if (i <= this.mIdLast) {
            for (; i <= this.mIdLast; i++) {
                deleteFile("main_" + i + ".png");
            }
        }
        this.mIdLast = this.mIdCurrent;
        this.mStep = this.mIdCurrent;
        this.backButton.setEnabled(true);
        this.forwardButton.setEnabled(false);
        final Bitmap self = this.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.currentTool.setActive(true);
        final String filename = "main_" + this.mIdCurrent + ".png";
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    OutputStream outputStream = SlimBodyActivity.this.openFileOutput(filename, MODE_PRIVATE);
                    self.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    self.recycle();
                } catch (Exception e) {
                    Log.d("My", "Error (save Bitmap): " + e.getMessage());
                }
            }
        }).start();
    }

    public void clearTool() {
        // After this, back with the bottom panel hidden has no tool to deactivate.
        this.menuAdapter.clearSelection();
        this.currentTool = null;
    }

    public void trackEvent(String str) {
    }

    @Override
    public void onBitmapLoaded(Bitmap self, int j, int k) {
        if (self == null) {
            this.mStep = j;
        } else if ((k <= j || this.mIdCurrent >= k) && (k >= j || k >= this.mIdCurrent)) {
        } else {
            this.workingBitmap.recycle();
            // drawOverlay wraps workingBitmap in a Canvas, which needs a mutable bitmap, so an
            // immutable result is copied.
            if (!self.isMutable()) {
                this.workingBitmap = self.copy(Bitmap.Config.ARGB_8888, true);
                self.recycle();
            } else {
                this.workingBitmap = self;
            }
            this.imageView.setImageBitmap(this.workingBitmap);
            this.mIdCurrent = k;
            this.mStep = k;
            this.imageView.resetZoom();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops input callbacks still pending on the root layout when the screen comes back.
        findViewById(R.id.root_layout_editor).onCancelPendingInputEvents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the two step counters are kept; the bitmaps are rebuilt from original.png and the
        // step files.
        super.onSaveInstanceState(outState);
        outState.putInt("mIdCurrent", this.mIdCurrent);
        outState.putInt("mIdLast", this.mIdLast);
    }

    /**
     * Sends shareUri, the file from the last export, through the system chooser.
     */
    void shareImage() {
        trackEvent("Share buttons - tap");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
        startActivity(Intent.createChooser(intent, "Share to"));
    }

    @Override 
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true on ACTION_DOWN keeps the gesture, so the UP or CANCEL that puts the
        // working bitmap back reaches this listener.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.imageView.setImageBitmap(this.originalBitmap);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                return true;
        }
        this.imageView.setImageBitmap(this.workingBitmap);
        return true;
    }

    class ToolSelectListener implements MenuAdapter.Listener {
        @Override
        public void onToolSelected(int i) {
            // Input stays locked while a tool opens; the tool unlocks it once it is open. The
            // previous tool is deactivated before it is replaced.
            SlimBodyActivity.this.inputLocked = true;
            SlimBodyActivity.this.trackEvent("Tool - open");
            if (SlimBodyActivity.this.currentTool != null) {
                SlimBodyActivity.this.currentTool.setActive(false);
            }
            switch (i) {
                case 0:
                    SlimBodyActivity.this.currentTool = new SlimBodyTool(SlimBodyActivity.this.workingBitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
                    return;
                case 1:
                    SlimBodyActivity.this.currentTool = new LeftArmTool(SlimBodyActivity.this.workingBitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
                    return;
                case 2:
                    SlimBodyActivity.this.currentTool = new RightArmTool(SlimBodyActivity.this.workingBitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
                    return;
                case 3:
                    SlimBodyActivity.this.currentTool = new LeftLegTool(SlimBodyActivity.this.workingBitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
                    return;
                case 4:
                    SlimBodyActivity.this.currentTool = new RightLegTool(SlimBodyActivity.this.workingBitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
                    return;
                case 5:
                    SlimBodyActivity.this.currentTool = new HairColorTool(SlimBodyActivity.this.workingBitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
                    return;
                default:
                    return;
            }
        }
    }
}
