/*
 * Shared base for feature screens that starts the editor, camera, gallery, share and viewer
 * intents, and puts an interstitial ad and a permission check in front of each photo source. Each
 * protected entry point, such as launchCamera or requestPhotoAccess, shows the ad through
 * AdHelper. Its callback then picks a PermissionRequests routine by SDK level. Permission results
 * come back through onRequestPermissionsResult into PermissionRequests.handlePermissionResult. The
 * gallery picker is a GalleryFragment placed in R.id.content, and onBackPressed closes it before
 * the double-press exit logic. The only mutable state is the exitPending flag, shared by
 * onBackPressed and its delayed reset.
 */
package app.fenlavio.base;

import app.core.BaseActivity;
import app.folder.GalleryFragment;
import app.overlay.OverlayCache;
import app.util.AdHelper;
import app.util.BitmapUtils2;
import app.util.GalleryFragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.cut.CutActivity;
import com.garreza.fenlavio.feature.frame.FrameEditorActivity;
import com.garreza.fenlavio.feature.gallery.GalleryActivity;
import com.garreza.fenlavio.feature.slimbody.SlimBodyActivity;
import com.garreza.fenlavio.mainHome.StartHomeActivity;

public abstract class BaseFeatureActivity extends BaseActivity {
    /**
     * Set by the first back press and cleared two seconds later by resetExitPending; while it is
     * true, a back press falls through to the normal finish.
     */
    private boolean exitPending = false;

    public void noOp() {
    }

    @Override
    public String getScreenTitle() {
        return "";
    }

    @Override
    public int getActivityId() {
        return 33;
    }

    /**
     * Checks connectivity first; without a network it shows only the no-internet toast and starts
     * no viewer.
     */
    public static void openPrivacyPolicy(Activity activity) {
        if (BitmapUtils2.isNetworkAvailable(activity)) {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.appdeveloper.example/privacy")));
        } else {
            Toast.makeText(activity, activity.getString(R.string.home_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    public void shareApp(View view) {
        // The shared text is a store-page link ending in this app's package name, so the link
        // follows whatever package the app is installed under.
        String str = "Link app: https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", "");
        intent.putExtra("android.intent.extra.TEXT", str);
        // Wrapping the intent in a chooser lets the system list every app that accepts plain text,
        // under the localized share title.
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.home_share_app_via)));
    }

    protected void launchCamera(StartHomeActivity activity) {
        // Request code 100 here and 107 in launchCameraAlt are carried through the permission
        // step, so the two entry points stay distinguishable afterwards.
        launchCameraWithCode(100, activity);
    }

    protected void launchCameraAlt(StartHomeActivity activity) {
        launchCameraWithCode(107, activity);
    }

    protected void launchCameraWithCode(int requestCode, BaseFeatureActivity activity) {
        // The permission routine runs from the AdHelper callback rather than directly, so nothing
        // is requested until AdHelper invokes it.
        AdHelper.showInterstitialThen(activity, () -> requestCameraPermission(activity, requestCode));
    }

    protected void openGalleryWithPermission(Activity activity) {
        AdHelper.showInterstitialThen(activity, () -> openGallery(activity));
    }

    protected void requestPhotoAccess(BaseFeatureActivity activity) {
        AdHelper.showInterstitialThen(activity, () -> requestPhotoPermission(activity));
    }

    protected void requestMediaAccessFlow(BaseFeatureActivity activity) {
        AdHelper.showInterstitialThen(activity, () -> requestMediaAccess(activity));
    }

    protected void requestStorageAccess(BaseFeatureActivity activity) {
        // The storage flow uses request code 509 through the same ad-then-permission path.
        AdHelper.showInterstitialThen(activity, () -> requestStoragePermission(activity, 509));
    }

    public void showOptionsDialog(BaseFeatureActivity activity, boolean showCamera, boolean showStorage, boolean forStickers) {
        showConfiguredDialog(activity, showCamera, showStorage, forStickers);
    }

    public void showOptionsDialogAlt(BaseFeatureActivity activity, boolean showCamera, boolean showStorage, boolean forStickers) {
        showConfiguredDialog(activity, showCamera, showStorage, forStickers);
    }

    public void showOptionsDialogSecond(BaseFeatureActivity activity, boolean showCamera, boolean showStorage, boolean forStickers) {
        showConfiguredDialog(activity, showCamera, showStorage, forStickers);
    }

    /**
     * Shared body of the three showOptionsDialog variants: it opens the gallery picker over
     * R.id.content and sets which sources it offers. When storage is hidden the selection mode is
     * forced to the default. With storage shown, the fragment keeps whatever mode it already has.
     */
    private void showConfiguredDialog(BaseFeatureActivity activity, boolean showCamera, boolean showStorage, boolean forStickers) {
        GalleryFragment dialog = GalleryFragments.showGallery(activity, R.id.content, true);
        dialog.setShowCamera(showCamera);
        dialog.setShowStorage(showStorage);
        dialog.setForStickers(forStickers);
        if (!showStorage) {
            dialog.setSelectionMode(GalleryFragment.SELECTION_MODE_DEFAULT);
        }
    }

    public void showPersistentDialogA(BaseFeatureActivity activity) {
        showPersistentDialog(activity);
    }

    public void showPersistentDialogB(BaseFeatureActivity activity) {
        showPersistentDialog(activity);
    }

    public void showPersistentDialogC(BaseFeatureActivity activity) {
        showPersistentDialog(activity);
    }

    /**
     * Shared body of the showPersistentDialog entries: camera on, storage and sticker mode off,
     * the picker marked persistent, and the default selection mode.
     */
    private void showPersistentDialog(BaseFeatureActivity activity) {
        GalleryFragment dialog = GalleryFragments.showGallery(activity, R.id.content, true);
        dialog.setShowCamera(true);
        dialog.setShowStorage(false);
        dialog.setForStickers(false);
        dialog.setPersistent(true);
        dialog.setSelectionMode(GalleryFragment.SELECTION_MODE_DEFAULT);
    }

    public void startCameraIntentA(int requestCode, Activity activity) {
        startCameraIntent(requestCode, activity);
    }

    public void startCameraIntentB(int requestCode, Activity activity) {
        startCameraIntent(requestCode, activity);
    }

    public void startCameraIntentC(int requestCode, Activity activity) {
        startCameraIntent(requestCode, activity);
    }

    /**
     * Asks any camera app to write its photo to a fixed temp file exposed through a shareable Uri;
     * the result comes back to onActivityResult under requestCode. Because the file name is fixed,
     * each capture overwrites the previous one.
     */
    private void startCameraIntent(int requestCode, Activity activity) {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The read-grant flag lets the receiving camera app access the Uri passed in the
            // output extra.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("output", BitmapUtils2.getShareUri(activity, BitmapUtils2.getFileInDir("tmppic141218.jpg", activity, "", ""), false));
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No camera", Toast.LENGTH_LONG).show();
        }
    }

    public void openStoreListing(int requestCode, Activity activity) {
        // The third argument is a fixed prefix joined with the localized picker title; the three
        // openStoreListing methods are identical.
        BitmapUtils2.launchForResult(activity, requestCode, "beauty.fenlavio.sweet.live.filter.cat.face.camera" + activity.getString(R.string.home_picker_title));
    }

    public void openStoreListingAlt(int requestCode, Activity activity) {
        BitmapUtils2.launchForResult(activity, requestCode, "beauty.fenlavio.sweet.live.filter.cat.face.camera" + activity.getString(R.string.home_picker_title));
    }

    public void openStoreListingSecond(int requestCode, Activity activity) {
        BitmapUtils2.launchForResult(activity, requestCode, "beauty.fenlavio.sweet.live.filter.cat.face.camera" + activity.getString(R.string.home_picker_title));
    }

    protected void openFrameEditor(Activity activity, String imagePath, int orientation, boolean openShop, boolean openOverlay, boolean fromFile) {
        // MAX_SIZE is computed with this activity's context, not the passed activity, and with a
        // 1500 limit handed to computeSampleSize.
        int computeSampleSize = BitmapUtils2.computeSampleSize(this, 1, 1500.0f);
        Intent intent = new Intent(activity, FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", imagePath);
        intent.putExtra("MAX_SIZE", computeSampleSize);
        intent.putExtra("fromFile", fromFile);
        intent.putExtra("orientationImage", orientation);
        // Sticker choice, in priority order: openOverlay sends only the openOverlay flag and no
        // selectedSticker; otherwise a cached OverlayCache.defaultOverlay selects
        // "_default_overlay"; otherwise the generic "sticker" is used. For example, openOverlay
        // false with a cached overlay gives selectedSticker="_default_overlay".
        if (openOverlay) {
            intent.putExtra("openOverlay", true);
        } else if (OverlayCache.defaultOverlay != null) {
            intent.putExtra("selectedSticker", "_default_overlay");
        } else {
            intent.putExtra("selectedSticker", "sticker");
        }
        // shop is always written as true or false, and typeItem is added only when it is true.
        if (openShop) {
            intent.putExtra("shop", true);
            intent.putExtra("typeItem", "sticker");
        } else {
            intent.putExtra("shop", false);
        }
        // This entry point always sends frame type -2.
        intent.putExtra("selectedFrameType", -2);
        activity.startActivity(intent);
    }

    protected void openCutEditor(Activity activity, String path, int orientation, int from) {
        Intent intent = new Intent(activity, CutActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientation);
        intent.putExtra("shop", false);
        activity.startActivity(intent);
    }

    protected void openSlimBodyEditor(Activity activity, String path, int orientation) {
        Intent intent = new Intent(activity, SlimBodyActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientation);
        activity.startActivity(intent);
    }

    /**
     * Same as openSlimBodyEditor plus a HairColor flag, so SlimBodyActivity is opened in a second
     * mode.
     */
    protected void openSlimBodyEditorWithHair(Activity activity, String path, int orientation) {
        Intent intent = new Intent(activity, SlimBodyActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientation);
        intent.putExtra("HairColor", true);
        activity.startActivity(intent);
    }

    /**
     * Acts only on a result intent carrying editMore=true. It reopens the frame editor on the
     * returned imagePath, reads the orientation from EXIF, and turns shop, overlay and fromFile
     * off. A null intent or a missing flag does nothing.
     */
    protected void handleEditMoreResult(Intent intent, Activity activity) {
        if (intent != null && intent.getBooleanExtra("editMore", false)) {
            String stringExtra = intent.getStringExtra("imagePath");
            openFrameEditor(activity, stringExtra, BitmapUtils2.getExifOrientation(activity, Uri.parse(stringExtra)), false, false, false);
        }
    }

    @Override
    public void onBackPressed() {
        // A visible gallery picker takes the back press first, so closing it never counts toward
        // the exit sequence.
        GalleryFragment findGallery = GalleryFragments.findGallery(this);
        if (findGallery != null && findGallery.isVisible()) {
            findGallery.close();
        } else if (this.exitPending) {
            super.onBackPressed();
        } else {
            // A second back press within two seconds leaves the screen.
            this.exitPending = true;
            Toast.makeText(this, getResources().getString(R.string.home_press_back_again), Toast.LENGTH_SHORT).show();
            // The no-argument Handler binds to the calling thread's looper, here the main thread,
            // and clears the flag after 2000 ms.
            new Handler().postDelayed(this::resetExitPending, 2000L);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first, then PermissionRequests receives the request code and grant results
        // for the flows the request helpers below started.
        PermissionRequests.handlePermissionResult(this, requestCode, grantResults);
    }

    private void resetExitPending() {
        this.exitPending = false;
    }

    /**
     * Three SDK tiers: API 33 (TIRAMISU) and up checks the media-images permission, API 29 (Q) to
     * 32 checks read storage, and older versions check read and write storage. Each helper's name
     * pairs the permission with the follow-up action it leads to.
     */
    private static void requestStoragePermission(BaseFeatureActivity activity, int requestCode) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            PermissionRequests.ensureMediaImagesForStartCameraIntentB(activity, requestCode, activity);
        } else if (sdkInt >= Build.VERSION_CODES.Q) {
            PermissionRequests.ensureReadStorageForStartCameraIntentC(activity, requestCode, activity);
        } else {
            PermissionRequests.ensureReadWriteStorageForStartCameraIntentA(activity, requestCode, activity);
        }
    }

    /**
     * Same tiering as requestStoragePermission; the options-dialog follow-ups receive false for
     * camera, storage and sticker mode.
     */
    private static void requestMediaAccess(BaseFeatureActivity activity) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            PermissionRequests.ensureMediaImagesForShowOptionsDialogAlt(activity, activity, false, false, false);
        } else if (sdkInt >= Build.VERSION_CODES.Q) {
            PermissionRequests.ensureReadStorageForShowOptionsDialogSecond(activity, activity, false, false, false);
        } else {
            PermissionRequests.ensureReadWriteStorageForShowOptionsDialog(activity, activity, false, false, false);
        }
    }

    /**
     * Same tiering again, leading to the persistent-dialog variants.
     */
    private static void requestPhotoPermission(BaseFeatureActivity baseFeatureActivity) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            PermissionRequests.ensureMediaImagesForShowPersistentDialogB(baseFeatureActivity, baseFeatureActivity);
        } else if (sdkInt >= Build.VERSION_CODES.Q) {
            PermissionRequests.ensureReadStorageForShowPersistentDialogC(baseFeatureActivity, baseFeatureActivity);
        } else {
            PermissionRequests.ensureReadWriteStorageForShowPersistentDialogA(baseFeatureActivity, baseFeatureActivity);
        }
    }

    /**
     * Same tiering again; the request code from launchCameraWithCode is passed through unchanged.
     */
    private static void requestCameraPermission(BaseFeatureActivity activity, int requestCode) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            PermissionRequests.ensureMediaImagesForOpenStoreListingAlt(activity, requestCode, activity);
        }else if (sdkInt >= Build.VERSION_CODES.Q) {
            PermissionRequests.ensureReadStorageForOpenStoreListingSecond(activity, requestCode, activity);
        } else {
            PermissionRequests.ensureReadWriteStorageForOpenStoreListing(activity, requestCode, activity);
        }
    }

    private static void openGallery(Activity activity) {
        activity.startActivity(new Intent(activity, GalleryActivity.class));
    }
}
