/*
 * Checks that AdHelper runs the action passed to showInterstitialThen exactly once and manages the
 * banner container under Robolectric. With the premium flag set, the action runs at once and the
 * container is hidden and left empty. For a free user with saved unit ids, the action also runs at
 * once and the container stays visible until the main looper is idled. After that, the action has
 * still run only once, interstitialAdFree is null and the container is gone.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads.AdManager;
import app.premium.PremiumPrefs;

/** The ad gate: the action after an interstitial always runs, once, and premium sees no ad. */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    @Test
    public void premiumUserGetsNoAdAndTheActionRunsAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any AdHelper call, since both calls are expected to read it.
        PremiumPrefs.setPremium(activity, true);
        AdIds.saveAmBannerId(activity, "banner-unit");
        AtomicInteger runs = new AtomicInteger();
        FrameLayout container = new FrameLayout(activity);

        AdHelper.showInterstitialThen(activity, runs::incrementAndGet);
        AdHelper.showBanner(activity, container, 1);

        // The action ran synchronously inside showInterstitialThen, before this line.
        assertEquals(1, runs.get());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void freeUserGoesOnAfterTheAdNetworkFailsToLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdIds.saveAmInterstitialId(activity, "interstitial-unit");
        AdIds.saveAmBannerId(activity, "banner-unit");
        AtomicInteger runs = new AtomicInteger();
        FrameLayout container = new FrameLayout(activity);

        AdHelper.showInterstitialThen(activity, runs::incrementAndGet);
        AdHelper.showBanner(activity, container, 1);
        // The action has already run even though no ad result has arrived; the banner container is
        // still visible while its load is pending.
        assertEquals(1, runs.get());
        assertEquals(View.VISIBLE, container.getVisibility());

        // Idling runs the ad loads' posted callbacks; the action count staying at 1 shows the
        // failure path does not run it a second time.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        assertNull(AdManager.interstitialAdFree);
        assertEquals(View.GONE, container.getVisibility());
    }
}
