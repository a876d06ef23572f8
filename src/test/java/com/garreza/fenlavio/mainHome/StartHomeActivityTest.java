package com.garreza.fenlavio.mainHome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.premium.PremiumPrefs;

import com.garreza.fenlavio.adapty.PaywallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartHomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void paywallClosesUnpaid() {
        PaywallActivity paywall = Robolectric.buildActivity(PaywallActivity.class,
                new Intent(context, PaywallActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paywall.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("getPaywall failed"));
        assertFalse(PremiumPrefs.isPremium(context));
    }
}
