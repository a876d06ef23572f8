/*
 * manifest reads the manifest as text, and launcher and createProviders pull activity and provider
 * names out of it with regular expressions. The test first creates every matched provider, then
 * sets up the launcher activity. If a screen is requested, start builds that activity with extras
 * parsed from a system property. The test idles the main looper in rounds and draws the last
 * controller's decor view into a bitmap. That bitmap is compressed to a PNG file.
 */
package com.garreza.fenlavio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the manifest's content providers are created and its launcher
 * activity is started under Robolectric; with -Dscreen another activity is then started, with
 * -Dextras=key=value,key:i=1,key:b=true as its intent's string, int and boolean extras. The last
 * screen is laid out, drawn, and written to target/screenshots/[Activity].png.
 * Not in the default test run: mvn test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    /**
     * The path is relative to the working directory, so the test has to run from the module root;
     * the bytes are decoded with the platform's default charset.
     */
    static String manifest() throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
    }

    static String launcher() throws Exception {
        // The tempered (?:(?!</activity>).)* stops a match from running into a following activity,
        // so the name comes from the first activity whose own body contains the LAUNCHER category;
        // DOTALL lets the body span lines.
        Matcher m = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"[^>]*>(?:(?!</activity>).)*"
                + "android.intent.category.LAUNCHER", Pattern.DOTALL).matcher(manifest());
        assertTrue("no launcher activity in the manifest", m.find());
        String name = m.group(1);
        // A name with a leading dot is relative to the package, for example ".Main" becomes
        // "com.garreza.fenlavio.Main".
        return name.startsWith(".") ? "com.garreza.fenlavio" + name : name;
    }

    /** Android creates the app's providers before its first activity; Robolectric does not. */
    static void createProviders() throws Exception {
        // The name attribute has to come before authorities in the tag; the trailing [^>]* carries
        // the match to the end of the opening tag, so the grantUriPermissions check below sees
        // every attribute of it.
        Matcher m = Pattern.compile("<provider[^>]*android:name=\"([^\"]+)\"[^>]*android:authorities=\"([^\"]+)\"[^>]*")
                .matcher(manifest());
        while (m.find()) {
            ProviderInfo info = new ProviderInfo();
            info.authority = m.group(2);
            info.grantUriPermissions = m.group().contains("grantUriPermissions=\"true\"");
            // Each provider class must exist on the test classpath and extend ContentProvider, or
            // Class.forName or asSubclass throws.
            Robolectric.buildContentProvider(Class.forName(m.group(1)).asSubclass(ContentProvider.class)).create(info);
        }
    }

    @Test
    public void screenRendersToPng() throws Exception {
        createProviders();
        Class<? extends Activity> home = Class.forName(launcher()).asSubclass(Activity.class);
        // The launcher activity is set up even when another screen is requested, so that screen
        // starts after the app's first activity, as on a device.
        ActivityController<? extends Activity> started = Robolectric.buildActivity(home).setup();
        if (System.getProperty("screen") != null) {
            started = start(Class.forName(System.getProperty("screen")).asSubclass(Activity.class));
        }
        try (ActivityController<? extends Activity> c = started) {
            // Let background loads (photos, thumbnails) finish and post their results.
            for (int i = 0; i < 20; i++) {
                // Twenty rounds of 100 ms of looper time plus 50 ms of real sleep, about 2 s
                // simulated and 1 s real, give background threads time to post their results.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View root = c.get().getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            // Named after the activity's simple class name, so a later run of the same screen
            // overwrites the earlier file.
            File out = new File("target/screenshots/" + c.get().getClass().getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                // compress returns false when encoding fails, which fails the test here.
                assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        }
    }

    static ActivityController<? extends Activity> start(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // An unset property gives "", whose single empty piece has no '=' and is skipped. Example:
        // "title=Hi,n:i=3,dark:b=true" gives string title "Hi", int n 3 and boolean dark true.
        for (String pair : System.getProperty("extras", "").split(",")) {
            // The limit of 2 keeps any later '=' inside the value.
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) continue;
            // A ":i" value that is not a number throws NumberFormatException; a ":b" value other
            // than "true" in any case becomes false.
            if (kv[0].endsWith(":i")) intent.putExtra(kv[0].substring(0, kv[0].length() - 2), Integer.parseInt(kv[1]));
            else if (kv[0].endsWith(":b")) intent.putExtra(kv[0].substring(0, kv[0].length() - 2), Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
