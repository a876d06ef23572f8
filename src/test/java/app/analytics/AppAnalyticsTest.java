package app.analytics;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app start registers the analytics instance, so a screen's event reaches Firebase. */
@RunWith(RobolectricTestRunner.class)
public class AppAnalyticsTest {

    @Test
    public void screenEventReachesTheInstanceRegisteredAtStart() {
        Context context = RuntimeEnvironment.getApplication();
        AppAnalytics.getInstance().logFeatureCompleted(context, "SlimBodyActivity", "body");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("core_action_completed") && log.msg.contains("body")));
    }
}
