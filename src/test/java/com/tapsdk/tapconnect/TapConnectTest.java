/*
 * Tests TapConnect start-up and its floating entry through ConnectHarness. It covers the config
 * fetched from the StubServer and cached, and shows that the entry appears only with a logged-in
 * user, an active config and visibility left on. It also covers entry state across pause, resume
 * and activity destruction, init through the ISC service for the global region, and how
 * JsonWithHeadRequest maps failures to a code and message. Each test builds a new harness in setUp
 * and closes it in tearDown, so singletons and logins start clean.
 */
package com.tapsdk.tapconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tapsdk.tapconnect.entity.TapConnectConfig;
import com.tapsdk.tapconnect.net.JsonWithHeadRequest;
import com.tapsdk.tapconnect.net.NetUtil;
import com.tapsdk.tapconnect.ui.FloatingWindow;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapConnectTest {
    private ConnectHarness h;

    @Before
    public void setUp() throws Exception {
        h = new ConnectHarness();
    }

    @After
    public void tearDown() throws Exception {
        h.close();
    }

    @Test
    public void initFetchesAndCachesConfigAndShowsEntryOnceLoggedIn() throws Exception {
        h.init("demo-client");
        assertEquals("Normevio", TapConnectCore.getInstance().getTapConnectConfig().appName);
        // Reading the cache back with the server's appId shows that the fetched config was also
        // saved.
        assertEquals("100200", TapConnectConfig.getFromCache(h.activity).appId);
        // Nobody is logged in yet, so there is no entry even though a config is set.
        assertNull(h.entry());
        ConnectHarness.login();
        // A login after init shows the entry asynchronously, hence the wait.
        ConnectHarness.waitFor(() -> h.entry() != null);
        assertNotNull(h.entry());
    }

    @Test
    public void setEntryVisibleHidesThroughLoginsAndLogoutRemovesEntry() throws Exception {
        ConnectHarness.login();
        h.init("demo-client");
        assertNotNull(h.entry());
        TapConnect.setEntryVisible(false);
        assertNull(h.entry());
        ConnectHarness.login();
        // The condition is never true, so this pumps the looper for the full wait. That gives a
        // posted attach every chance to run, and the entry must still stay hidden after the new
        // login.
        ConnectHarness.waitFor(() -> false);
        assertNull(h.entry());
        TapConnect.setEntryVisible(true);
        ConnectHarness.waitFor(() -> h.entry() != null);
        assertNotNull(h.entry());
        com.taptap.sdk.TapLoginHelper.logout();
        // Logout removes the entry at once; no looper idling is needed before this check.
        assertNull(h.entry());
    }

    @Test
    public void setEntryVisibleFalseWhileAttachingCancelsTheEntry() throws Exception {
        h.init("demo-client");
        ConnectHarness.login();
        // Hiding right after login, before the posted attach has run, cancels it. The wait below
        // therefore runs out and the entry stays absent.
        TapConnect.setEntryVisible(false);
        ConnectHarness.waitFor(() -> h.entry() != null);
        assertNull(h.entry());
    }

    @Test
    public void dismissWhilePausedStaysDismissedAfterTheResume() throws Exception {
        ConnectHarness.login();
        h.init("demo-client");
        h.controller.pause();
        // A hide made while paused must still hold after the resume.
        TapConnect.setEntryVisible(false);
        h.controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(h.entry());

        TapConnect.setEntryVisible(true);
        ConnectHarness.waitFor(() -> h.entry() != null);
        h.controller.pause();
        // A logout while paused likewise leaves no entry after the resume.
        com.taptap.sdk.TapLoginHelper.logout();
        h.controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(h.entry());

        // hidden once no activity is left: the next one gets no entry
        ConnectHarness.login();
        ConnectHarness.waitFor(() -> h.entry() != null);
        // The only activity is destroyed before the hide. The new activity's setup must then not
        // even create a content view.
        h.controller.pause().stop().destroy();
        TapConnect.setEntryVisible(false);
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FloatingWindow.getInstance().getContentView());
    }

    @Test
    public void iscInitReachesTheGlobalRegion() throws Exception {
        TapConfig config = new TapConfig.Builder().withClientId("demo-client").withClientToken("token")
                .withRegionType(TapConfig.REGION_GLOBAL).build();
        // Init here goes through the ISC service with a TapConfig. The global region makes isCN
        // false, and the config is still fetched from the server.
        IscServiceManager.service("TapConnect").method("init").call(h.activity, config);
        ConnectHarness.waitFor(() -> TapConnectCore.getInstance().getTapConnectConfig() != null);
        assertFalse(TapConnectCore.getInstance().isCN());
        assertEquals("Normevio", TapConnectCore.getInstance().getTapConnectConfig().appName);
    }

    @Test
    public void failedFetchWithoutCacheUsesActiveDefault() throws Exception {
        ConnectHarness.login();
        h.init("unknown-client");
        // For an unknown client the fetch fails and nothing is cached. The default config is
        // active with a null app name, so the entry still shows.
        assertTrue(TapConnectCore.getInstance().getTapConnectConfig().isActive);
        assertNull(TapConnectCore.getInstance().getTapConnectConfig().appName);
        assertNotNull(h.entry());
    }

    @Test
    public void failedFetchUsesCacheAndInactiveConfigShowsNoEntry() throws Exception {
        // Primes the cache with an inactive config. The failed fetch then falls back to it: its
        // name is used and no entry is shown.
        TapConnectConfig.getFromJson(new JSONObject("{\"app_name\":\"Cached\",\"config\":{\"isActive\":false}}"))
                .saveCache(h.activity);
        ConnectHarness.login();
        h.init("unknown-client");
        assertEquals("Cached", TapConnectCore.getInstance().getTapConnectConfig().appName);
        assertNull(h.entry());
    }

    @Test
    public void requestErrorsMapToCodeAndMessage() throws Exception {
        // Sets up the network layer directly, because these requests do not go through
        // TapConnect.init.
        NetUtil.initSkyNet(h.activity.getApplication());
        String base = h.server.baseUrl();
        // The server's error body becomes code 400404 and its message.
        assertEquals("400404 client not found: nobody", send(false, base + "/connect/v1/clients/nobody/config"));
        // no such path: the stand-in answers 404 with an HTML body, which becomes the message
        assertTrue(send(false, base + "/nothing").startsWith("404 <h1>404"));
        h.server.stop();
        // Once the server is stopped, a GET reports -1 and a POST reports 999. Only the code
        // prefix is checked.
        assertTrue(send(false, base + "/nothing").startsWith("-1 "));
        assertTrue(send(true, base + "/nothing").startsWith("999 "));
    }

    /**
     * Returns the first listener outcome, as "code message" or "ok " plus the JSON. If nothing
     * arrives within waitFor's limit, got.get(0) throws.
     */
    private static String send(boolean post, String url) throws InterruptedException {
        List<String> got = new ArrayList<>();
        JsonWithHeadRequest.ErrorListener onError = (code, msg) -> got.add(code + " " + msg);
        JsonWithHeadRequest.Listener<JSONObject> onOk = r -> got.add("ok " + r);
        (post ? new JsonWithHeadRequest(url, new JSONObject(), onOk, onError)
                : new JsonWithHeadRequest(url, onOk, onError)).execute();
        ConnectHarness.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }
}
