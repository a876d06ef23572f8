package com.garreza.fenlavio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.core.content.ContextCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** aapt's resources.apk reaches Robolectric, and a numeric id the code uses keeps its value. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void pinnedNumericIdResolvesToItsResource() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(0x7f060098, R.color.title_gradient_end);
        assertEquals(0xFFFF5C8A, ContextCompat.getColor(ctx, 2131099800));
    }
}
