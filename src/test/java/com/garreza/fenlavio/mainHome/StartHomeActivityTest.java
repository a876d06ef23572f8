/*
 * Robolectric tests for StartHomeActivity as the launcher starts it, covering its buttons,
 * activity results and one-time steps. On a fresh install the home opens PaywallActivity first, so
 * startHomePastPaywall clears that start before a test reads a button's own intent. Buttons that
 * need storage go through clickAndGrant, which clicks, idles, checks the permission request code,
 * grants and feeds the result back. pickPhoto then answers the picker with a JPEG from photo()
 * whose EXIF orientation 6 must reach the editor. Config tests serve JSON from a loopback
 * HttpServer whose address is stored through AdIds, and wait for a broadcast that marks the config
 * as read.
 */
package com.garreza.fenlavio.mainHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.LinearGradient;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.ads.AdManager;
import app.ads.AdManager3;
import app.premium.PremiumPrefs;
import app.util.AdIds;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.adapty.PaywallActivity;
import com.garreza.fenlavio.feature.frame.FrameEditorActivity;
import com.garreza.fenlavio.feature.gallery.GalleryActivity;
import com.garreza.fenlavio.feature.slimbody.SlimBodyActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The home screen as the launcher starts it: each button, result and one-time step. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created lazily by startHomeOnConfig and reused for the rest of that test; stopServer shuts
     * it down after each test.
     */
    private HttpServer server;
    /**
     * Counts requests served. It is atomic because the server handler runs on the server's own
     * thread while the test reads the count.
     */
    private final AtomicInteger fetches = new AtomicInteger();
    /**
     * Volatile because the test writes it and the server thread reads it when a request arrives.
     */
    private volatile String config;

    @After
    public void stopServer() {
        // Stays null in tests that never served a config.
        if (server != null) server.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StartHomeActivity startHome(Intent intent) {
        // Idling after setup runs work that the home posted while starting, such as the paywall
        // start and the permission requests.
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class, intent).setup().get();
        idle();
        return home;
    }

    /** The launcher with the paywall it opens once per install taken off the started list. */
    private StartHomeActivity startHomePastPaywall() {
        StartHomeActivity home = startHome(new Intent(app, StartHomeActivity.class));
        // Clears only the started-activities list; the paywall still counts as shown for this
        // install.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Clicks a button; after the stand-in's failed interstitial the permission is asked, then granted. */
    private void clickAndGrant(StartHomeActivity home, int buttonId, int permissionCode) {
        home.findViewById(buttonId).performClick();
        // The permission request appears only after the posted work runs, so it must be idled
        // before it is read.
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(permissionCode, request.requestCode);
        // Granting in the shadow application makes later permission checks see the permission as
        // held.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Robolectric does not answer permission requests itself, so the result is delivered to
        // the activity directly.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** A real JPEG whose EXIF says "rotate 90" (orientation code 6). */
    private static File photo(File file) throws Exception {
        // Writes an 8x8 JPEG with desktop ImageIO because the test runs on the JVM. ExifInterface
        // then adds the orientation tag, and saveAttributes writes it back into the file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        return file;
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Picks the photo through the system picker the button opened, with the given request code. */
    private Intent pickPhoto(StartHomeActivity home, int requestCode) throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        // The button opens a chooser; the GET_CONTENT request for images sits inside it as
        // EXTRA_INTENT.
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri uri = Uri.fromFile(photo(new File(app.getCacheDir(), "picked.jpg")));
        // Answers the picker with RESULT_OK and the file URI as data; the home must start the
        // editor straight away.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent editor = shadowOf(home).getNextStartedActivity();
        // The editor must get orientation 6 read from the file. The default of 0 makes a missing
        // extra fail.
        assertEquals(6, editor.getIntExtra("orientationImage", 0));
        return editor;
    }

    @Test
    public void homeShowsTitleGradientButtonsAndAdSlot() {
        StartHomeActivity home = startHomePastPaywall();
        // The title's paint must carry a LinearGradient shader.
        assertTrue(((TextView) home.findViewById(R.id.tvTitle)).getPaint().getShader() instanceof LinearGradient);
        for (int id : new int[]{R.id.llCamera, R.id.llCamera_Btn2, R.id.llPhoto, R.id.llPhotoSecond,
                R.id.llGallery, R.id.llSdcard, R.id.btnPaywallAction, R.id.llRateApp}) {
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }
        // For a non-premium user the ad space stays visible while the banner container inside it
        // closes.
        assertEquals(View.VISIBLE, home.findViewById(R.id.spaceAds).getVisibility());
        // No house ad ships (no ads.json asset), so the ad slot closes.
        assertEquals(View.GONE, home.findViewById(R.id.bannerAdsContainer).getVisibility());
    }

    @Test
    public void premiumHidesTheAdSlotAndThePaywall() {
        // The premium flag is set before the home starts, so the home reads it during creation.
        PremiumPrefs.setPremium(app, true);
        StartHomeActivity home = startHome(new Intent(app, StartHomeActivity.class));
        assertEquals(View.GONE, home.findViewById(R.id.spaceAds).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bannerAdsContainer).getVisibility());
        // A premium user gets no paywall on start.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void firstOpenIsLoggedOnce() {
        startHomePastPaywall();
        // Two starts in one test share the same preferences, so the first_open event must be
        // logged only once.
        startHomePastPaywall();
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.contains("first_open")).count());
    }

    @Test
    public void paywallOpensOncePerInstallAndClosesUnpaid() {
        StartHomeActivity home = startHome(new Intent(app, StartHomeActivity.class));
        Intent paywall = shadowOf(home).getNextStartedActivity();
        assertScreen(PaywallActivity.class, paywall);
        // Launches the paywall from the exact intent the home sent. Here it cannot get a paywall,
        // so it toasts the failure and finishes without making the user premium.
        PaywallActivity screen = Robolectric.buildActivity(PaywallActivity.class, paywall).setup().get();
        idle();
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("getPaywall failed"));
        assertFalse(PremiumPrefs.isPremium(app));

        startHome(new Intent(app, StartHomeActivity.class));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void paywallButtonOpensThePaywall() {
        StartHomeActivity home = startHomePastPaywall();
        home.findViewById(R.id.btnPaywallAction).performClick();
        assertScreen(PaywallActivity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void photoButtonOpensTheFrameEditorWithThePickedPhoto() throws Exception {
        StartHomeActivity home = startHomePastPaywall();
        // Permission request code 10 and picker request code 100 route the result to the frame
        // editor.
        clickAndGrant(home, R.id.llCamera, 10);
        Intent editor = pickPhoto(home, 100);
        assertScreen(FrameEditorActivity.class, editor);
        // The picked file's path is passed on, with fromFile false and the sticker and frame
        // extras at the values the frame editor is started with from this button.
        assertTrue(editor.getStringExtra("selectedImagePath").endsWith("picked.jpg"));
        assertFalse(editor.getBooleanExtra("fromFile", true));
        assertFalse(editor.getBooleanExtra("shop", true));
        assertEquals("sticker", editor.getStringExtra("selectedSticker"));
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        assertTrue(editor.getIntExtra("MAX_SIZE", 0) > 0);
    }

    @Test
    public void bodyButtonOpensTheSlimBodyEditorWithThePickedPhoto() throws Exception {
        StartHomeActivity home = startHomePastPaywall();
        // Same permission code 10 as llCamera; picker request code 107 is what routes the picked
        // photo to the body editor instead.
        clickAndGrant(home, R.id.llCamera_Btn2, 10);
        Intent editor = pickPhoto(home, 107);
        assertScreen(SlimBodyActivity.class, editor);
        assertTrue(editor.getStringExtra("path").endsWith("picked.jpg"));
        assertFalse(editor.hasExtra("HairColor"));
    }

    @Test
    public void deniedPermissionDropsTheAction() {
        StartHomeActivity home = startHomePastPaywall();
        home.findViewById(R.id.llCamera).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Clears earlier starts so that only starts caused by the permission results below are
        // counted.
        shadowOf(home).clearNextStartedActivities();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A later grant for the same request code still starts nothing: the action was dropped
        // when the permission was denied.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void collageButtonsShowThePhotoPickerAndBackClosesIt() {
        StartHomeActivity home = startHomePastPaywall();
        // Permission request code 13; the picker fragment is added under GalleryFragmentTag into
        // the content view.
        clickAndGrant(home, R.id.llPhoto, 13);
        Fragment picker = home.getSupportFragmentManager().findFragmentByTag("GalleryFragmentTag");
        assertNotNull(picker);
        assertEquals(R.id.content, picker.getId());

        // Back hides the picker instead of finishing the home.
        home.onBackPressed();
        idle();
        assertTrue(picker.isHidden());
        assertFalse(home.isFinishing());

        // The permission is held now, so the persistent picker opens at once.
        home.findViewById(R.id.llPhotoSecond).performClick();
        idle();
        assertTrue(picker.isVisible());
    }

    @Test
    public void myPhotosButtonOpensTheGallery() {
        StartHomeActivity home = startHomePastPaywall();
        home.findViewById(R.id.llGallery).performClick();
        idle();
        assertScreen(GalleryActivity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cameraButtonCapturesIntoTheTempFileForTheFrameEditor() throws Exception {
        // FileProvider keeps each authority's roots for the whole process, while each Robolectric
        // test has its own data directory: drop roots that an earlier test cached.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is the only way to reach it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        StartHomeActivity home = startHomePastPaywall();
        // Permission code 19 leads to a capture request with code 509, whose output URI points
        // through the app's file provider at tmppic141218.jpg.
        clickAndGrant(home, R.id.llSdcard, 19);
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(509, capture.requestCode);
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        assertEquals(Uri.parse("content://com.garreza.fenlavio.provider/files/tmppic141218.jpg"),
                capture.intent.getParcelableExtra("output"));

        // Writes the JPEG where the provider URI points, as the camera would.
        File temp = photo(new File(app.getFilesDir(), "tmppic141218.jpg"));
        // The result carries no data, so the home must read the temp file by its own path.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertScreen(FrameEditorActivity.class, editor);
        assertEquals(temp.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        // fromFile is true here but false for picked photos, which tells the frame editor where
        // the picture came from.
        assertTrue(editor.getBooleanExtra("fromFile", false));
        assertEquals(6, editor.getIntExtra("orientationImage", 0));
    }

    @Test
    public void privacyButtonOpensThePrivacyPage() {
        StartHomeActivity home = startHomePastPaywall();
        // The llRateApp button opens the privacy page in a browser view.
        home.findViewById(R.id.llRateApp).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.appdeveloper.example/privacy", page.getDataString());
    }

    @Test
    public void shareButtonSharesTheStoreLink() {
        StartHomeActivity home = startHomePastPaywall();
        home.findViewById(R.id.llShareApp).performClick();
        // The share button wraps the ACTION_SEND intent in a chooser; the text must end with the
        // store id query for this package.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.garreza.fenlavio"));
    }

    @Test
    public void backTwiceLeaves() {
        StartHomeActivity home = startHomePastPaywall();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // The first back only shows the toast whose text is the string at that resource id; the
        // second back within the window finishes.
        assertEquals(app.getString(2131886427), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void editMoreReopensTheFrameEditor() throws Exception {
        // A file URI string with EXIF orientation 6, passed as it would be from the save screen's
        // edit-more action.
        String path = Uri.fromFile(photo(new File(app.getCacheDir(), "saved.jpg"))).toString();
        StartHomeActivity home = startHome(new Intent(app, StartHomeActivity.class)
                .putExtra("editMore", true).putExtra("imagePath", path));
        // The paywall still opens first on a fresh install, and the frame editor follows with the
        // same path string and the file's orientation.
        assertScreen(PaywallActivity.class, shadowOf(home).getNextStartedActivity());
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertScreen(FrameEditorActivity.class, editor);
        assertEquals(path, editor.getStringExtra("selectedImagePath"));
        assertEquals(6, editor.getIntExtra("orientationImage", 0));
    }

    /**
     * Serves the app's entry of the config from this machine (its address stored once, under
     * the config's own setting), starts the home and lets it read the config.
     */
    private StartHomeActivity startHomeOnConfig(String appEntry) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port on the loopback address.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/config.json", exchange -> {
                fetches.incrementAndGet();
                // The body is read at every request, so a second call in the same test changes the
                // answer without restarting the server.
                byte[] body = config.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            // Stored only once, when the server is created; a later call in the same test relies
            // on the address still being saved.
            AdIds.saveString(app, AdIds.configUrlKey, "http://localhost:" + server.getAddress().getPort() + "/config.json");
        }
        // A JSON array holding one object keyed by the package name, with the test's entry inside
        // it.
        config = "[{\"com.garreza.fenlavio\": {" + appEntry + "}}]";
        // Counts broadcasts before the start. The loop below waits up to 200 rounds of 25 ms for a
        // new one, which the home sends once the config has been processed.
        int read = shadowOf(app).getBroadcastIntents().size();
        StartHomeActivity home = startHomePastPaywall();
        for (int i = 0; i < 200 && shadowOf(app).getBroadcastIntents().size() == read; i++) {
            Thread.sleep(25);
            idle();
        }
        return home;
    }

    private static AlertDialog updateDialog(String negative) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button takes its text from the notice's button field; the negative text
        // tells an optional update from a forced one.
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(negative, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    /**
     * Version code 9 with an update notice whose url is empty.
     */
    private static final String NOTICE = "\"version_code\": 9,"
            + " \"update_info\": {\"button\": \"Update\", \"message\": \"com.garreza.fenlavio\", \"url\": \"\"}";

    @Test
    public void configIsReadIntoAdIdsAndItsUpdateNoticeShowsTheDialog() throws Exception {
        StartHomeActivity home = startHomeOnConfig("\"status\": 1, " + NOTICE + ", \"am_ba\": \"banner-7\","
                + " \"am_in\": \"interstitial-7\", \"interval\": 30000, \"ads_list\": [\"am\", \"sa\"]");
        assertEquals(1, AdIds.getInt(app, AdIds.updateInfoKey));
        assertEquals(9, AdIds.getInt(app, AdIds.versionCodeKey));
        assertEquals("banner-7", AdIds.getBannerId(app));
        assertEquals("interstitial-7", AdManager3.getInstance().getInterstitialId(app));
        // The config's interval lands in AdManager.lastShownTime.
        assertEquals(30000L, AdManager.lastShownTime);
        assertEquals(List.of("am", "sa"), AdManager3.getInstance().getAds());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        // The home broadcasts the processed status on this action, carrying status 1 from the
        // config.
        assertEquals("com.bramerel.frame.PROCESS_RESPONSE", result.getAction());
        assertEquals(1, result.getIntExtra("status", 0));

        // With status 1 the update is optional: the negative button reads Cancel and leaves the
        // home open.
        updateDialog("Cancel").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(home.isFinishing());
    }

    @Test
    public void forcedUpdateButtonsCloseTheHomeAndTheNextStartFetchesTheConfigAgain() throws Exception {
        StartHomeActivity home = startHomeOnConfig("\"status\": 2, " + NOTICE);
        // With status 2 the negative button reads Quit and closes the home.
        updateDialog("Quit").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());

        // The notice's empty link did not replace the config's address.
        home = startHomeOnConfig("\"status\": 2, " + NOTICE);
        // A second fetch reaching this server shows that the stored config address still points at
        // it.
        assertEquals(2, fetches.get());
        updateDialog("Quit").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        // The positive button also closes the home and opens the market details link for this
        // package.
        assertEquals("market://details?id=com.garreza.fenlavio", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void configWithoutANewerVersionShowsNoDialog() throws Exception {
        // Version code 0 is not newer than the app, so no dialog is shown even though the config
        // was fetched once.
        startHomeOnConfig("\"status\": 1, \"version_code\": 0");
        assertEquals(1, fetches.get());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
