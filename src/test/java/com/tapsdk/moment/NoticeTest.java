/*
 * Checks that TapMoment.fetchNotification reports its result through the callback set in setUp:
 * success with the notice JSON for a known login, and failure with no user or with an unknown
 * token. Each test runs against its own StubServer, and setUp clears what init reported so that
 * only fetch results are counted. fetch then polls until the first callback arrives. tearDown logs
 * out before it stops the server, so no login carries into the next test.
 */
package com.tapsdk.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * codes and data are filled in step, so the same index in both lists belongs to the same
     * callback.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> data = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TapMoment.setCallback((code, message) -> {
            codes.add(code);
            data.add(message);
        });
        TapMoment.init(Robolectric.buildActivity(Activity.class).setup().get(), "moment-client");
        // init may report through the callback too; clearing here makes index 0 the first fetch
        // result.
        codes.clear();
        data.clear();
    }

    @After
    public void tearDown() {
        TapLoginHelper.logout();
        server.stop();
    }

    private void fetch() throws InterruptedException {
        TapMoment.fetchNotification();
        // The loop polls up to 500 times with a 10 ms sleep, about five seconds, and idles the
        // main looper each round so callbacks posted there can run. It stops as soon as any code
        // arrives. If none arrives, the test fails later at codes.get(0).
        for (int i = 0; i < 500 && codes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void login(String kid) {
        // The kid is written into both the token id and the access token ("at-moment-kid-1"). The
        // tests expect the server to accept "moment-kid-1" and to answer 401 for "unknown-kid".
        TapLoginHelper.login(new AccessToken(kid, "at-" + kid, "mac", "key", "hmac-sha-1"), new Profile("open-1", "Player", ""));
    }

    @Test
    public void fetchNotificationAnswersServerNoticeData() throws Exception {
        login("moment-kid-1");
        fetch();
        assertEquals(TapMoment.CALLBACK_CODE_GET_NOTICE_SUCCESS, (int) codes.get(0));
        assertEquals(3, new JSONObject(data.get(0)).getInt("unread_count"));
    }

    @Test
    public void fetchNotificationFailsWithoutUserOrForUnknownToken() throws Exception {
        // With nobody logged in, the fetch must still answer, with the fail code.
        fetch();
        assertEquals(TapMoment.CALLBACK_CODE_GET_NOTICE_FAIL, (int) codes.get(0));
        // Both lists are cleared so that index 0 below is the second fetch's result.
        codes.clear();
        data.clear();
        login("unknown-kid");
        fetch();
        assertEquals(TapMoment.CALLBACK_CODE_GET_NOTICE_FAIL, (int) codes.get(0));
        JSONObject error = new JSONObject(data.get(0));
        assertEquals(401, error.getInt("code"));
        assertTrue(error.has("error"));
        // The failing fetch must report exactly once.
        assertEquals(1, codes.size());
    }
}
