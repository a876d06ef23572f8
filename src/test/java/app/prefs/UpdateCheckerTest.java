package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AdManager;
import app.ads.AdManager3;
import app.util.AdIds;

/** The remote config chain: a served JSON array ends as stored ad ids and a result broadcast. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve(String json) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config.json", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/config.json";
    }

    @Test
    public void servedConfigIsStoredAndBroadcast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = serve("[{\"" + context.getPackageName() + "\": {\"status\": 0, \"version_code\": 1,"
                + " \"am_ba\": \"banner-7\", \"am_in\": \"interstitial-7\", \"interval\": 30000}},"
                + " {\"common\": {\"status\": 0, \"version_code\": 1, \"ads_list\": [\"am\", \"sa\"]}}]");
        boolean[] done = new boolean[1];
        UpdateChecker checker = new UpdateChecker();
        checker.setCompletionListener(() -> done[0] = true);

        checker.fetchConfigAsync(context, url, 1, true);
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertTrue(done[0]);
        assertEquals("banner-7", AdIds.getBannerId(context));
        assertEquals("interstitial-7", AdManager3.getInstance().getInterstitialId(context));
        assertEquals(30000L, AdManager.lastShownTime);
        assertEquals(List.of("am", "sa"), AdManager3.getInstance().getAds());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("com.bramerel.frame.PROCESS_RESPONSE", result.getAction());
        assertEquals(1, result.getIntExtra("status", 0));
    }
}
