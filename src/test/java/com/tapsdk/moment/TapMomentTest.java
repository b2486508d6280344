/*
 * Exercises TapMoment's public calls against a resumed Robolectric activity: init and lifecycle
 * reports, opening the BottomSheet web page with its query parameters and screen orientation,
 * publishing, closing with and without a confirm dialog, bridge events, argument checks and
 * FilePicker path filtering. Every callback is recorded as "code:data" in codes. takeCodes idles
 * the main looper before it hands over and clears that list, so callbacks posted to the main
 * thread are included. The page is inspected through the shadow of the sheet's WebView: its last
 * loaded URL, and the JavaScript interface registered under BottomSheet.BRIDGE_NAME. tearDown puts
 * the default orientation back after the tests that change it.
 */
package com.tapsdk.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.tapsdk.moment.view.BottomSheet;
import com.tapsdk.moment.view.FilePicker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TapMomentTest {
    /**
     * Each entry is the code and data joined by a colon, for example "40100:invalid activity";
     * empty data leaves a trailing colon, as in "40000:".
     */
    private final List<String> codes = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        TapMoment.setCallback((code, data) -> codes.add(code + ":" + data));
        TapMoment.init(activity, "moment-client");
        // After this idle, init's own report "40000:" is already in codes. Tests that don't check
        // it drop it with takeCodes.
        idle();
    }

    @After
    public void tearDown() {
        TapMoment.setDefaultOrientation(TapMoment.ORIENTATION_DEFAULT);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BottomSheet sheet() {
        // Returns null while no sheet has been added; pageUrl and bridge then fail with a
        // NullPointerException.
        return (BottomSheet) activity.getFragmentManager().findFragmentByTag(BottomSheet.TAG);
    }

    private Uri pageUrl() {
        // The sheet fragment's root view is the WebView, and its last loaded URL carries the page
        // parameters.
        return Uri.parse(shadowOf((WebView) sheet().getView()).getLastLoadedUrl());
    }

    private BottomSheet.MomentBridge bridge() {
        return (BottomSheet.MomentBridge) shadowOf((WebView) sheet().getView()).getJavascriptInterface(BottomSheet.BRIDGE_NAME);
    }

    private List<String> takeCodes() {
        idle();
        // Copying first matters: the clear below would otherwise empty the list that is returned.
        List<String> taken = new ArrayList<>(codes);
        codes.clear();
        return taken;
    }

    private static void click(int which) {
        // Clicks a button on the most recent dialog, then idles so that the button's callbacks
        // reach codes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    @Test
    public void initReportsResultAndInitActivityLifecycle() {
        assertEquals(Collections.singletonList("40000:"), takeCodes());
        controller.pause();
        controller.resume();
        // A pause followed by a resume reports 500 and then 600, in that order.
        assertEquals(Arrays.asList("500:", "600:"), takeCodes());
        TapMoment.init(null, "moment-client");
        // A null activity is reported through the callback with code 40100 and a message; init
        // does not throw.
        assertEquals(Collections.singletonList("40100:invalid activity"), takeCodes());
    }

    @Test
    public void openShowsPageWithTypeParamsAndOrientation() {
        // Drops init's "40000:" so that only the open result is compared.
        takeCodes();
        TapMoment.setDefaultOrientation(TapMoment.ORIENTATION_PORTRAIT);
        TapMoment.open();
        assertEquals(Collections.singletonList("30000:"), takeCodes());
        Uri url = pageUrl();
        assertEquals("moment-client", url.getQueryParameter("client_id"));
        assertEquals("0", url.getQueryParameter("show_type"));
        // Portrait is sent to the page as orientation "1" and is also requested on the activity.
        assertEquals("1", url.getQueryParameter("orientation"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // The orientation passed here overrides the default set above. The shortcut page maps to
        // show_type "4", and the scene id extra becomes the params JSON {"id":"s1"}.
        TapMoment.directlyOpen(TapMoment.ORIENTATION_LANDSCAPE, TapMoment.Page.PAGE_SHORT_CUT,
                Collections.singletonMap(TapMoment.Page.PAGE_SCENE_ID_EXTRA_PARAM, "s1"));
        idle();
        assertEquals("4", pageUrl().getQueryParameter("show_type"));
        assertEquals("{\"id\":\"s1\"}", pageUrl().getQueryParameter("params"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The user center maps to show_type "3", and its user id is passed in the same {"id":...}
        // form.
        TapMoment.openUserCenter("u7");
        idle();
        assertEquals("3", pageUrl().getQueryParameter("show_type"));
        assertEquals("{\"id\":\"u7\"}", pageUrl().getQueryParameter("params"));
    }

    @Test
    public void publishHandsFilesToPageAndReportsResult() throws Exception {
        // A real temporary file is created so that the path exists on disk.
        String image = File.createTempFile("moment", ".png").getPath();
        TapMoment.publish(new String[]{image}, "hello");
        idle();
        // A publish with images uses show_type "1", and its paths and content travel as JSON in
        // the data parameter.
        assertEquals("1", pageUrl().getQueryParameter("show_type"));
        JSONObject data = new JSONObject(pageUrl().getQueryParameter("data"));
        assertEquals(image, data.getJSONArray("image_paths").getString(0));
        assertEquals("hello", data.getString("content"));

        String video = File.createTempFile("moment", ".mp4").getPath();
        // A video publish uses show_type "2". The empty last argument leaves "desc" out of data
        // entirely, as the assertFalse below checks.
        TapMoment.publishVideo(new String[]{video}, new String[]{image}, "title", "");
        idle();
        assertEquals("2", pageUrl().getQueryParameter("show_type"));
        data = new JSONObject(pageUrl().getQueryParameter("data"));
        assertEquals(video, data.getJSONArray("video_paths").getString(0));
        assertEquals(image, data.getJSONArray("image_paths").getString(0));
        assertEquals("title", data.getString("title"));
        assertFalse(data.has("desc"));
        // Drops the open reports so the bridge result is compared alone.
        takeCodes();
        // The bridge method is called directly, the same way the page's JavaScript would call it.
        bridge().publishSuccess();
        assertEquals(Collections.singletonList("10000:"), takeCodes());
    }

    @Test
    public void closeAtOnceOrAfterConfirm() {
        TapMoment.open();
        idle();
        TapMoment.close();
        // init's "40000:" is still in the list, then 30000 from open and 30100 from close. After
        // close the platform reports that nothing is showing.
        assertEquals(Arrays.asList("40000:", "30000:", "30100:"), takeCodes());
        assertFalse(TapTapMomentPlatform.isShowing());

        TapMoment.open();
        idle();
        TapMoment.closeWithConfirmWindow("Leave?", "Sure?");
        idle();
        // Declining the confirm dialog reports only 50000, and the sheet stays open.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("30000:", "50000:"), takeCodes());
        assertTrue(TapTapMomentPlatform.isShowing());
        TapMoment.closeWithConfirmWindow("Leave?", "Sure?");
        idle();
        click(AlertDialog.BUTTON_POSITIVE);
        // Confirming reports 50100 and then the close code 30100.
        assertEquals(Arrays.asList("50100:", "30100:"), takeCodes());
        assertFalse(TapTapMomentPlatform.isShowing());
    }

    @Test
    public void closeCalledBeforePageShowsActsOnceItShows() {
        // Here there is no idle between open and close, so close is issued before the sheet is
        // shown. It still takes effect, with the same codes as a close made after showing.
        TapMoment.open();
        TapMoment.close();
        assertEquals(Arrays.asList("40000:", "30000:", "30100:"), takeCodes());
        assertFalse(TapTapMomentPlatform.isShowing());

        TapMoment.open();
        // With a null title and message, the dialog's message falls back to the string resource
        // moment_dialog_content, as checked below.
        TapMoment.closeWithConfirmWindow(null, null);
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.moment_dialog_content), shadowOf(alert).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        // The open report comes first, and the confirm and close follow once the positive button
        // is pressed.
        assertEquals(Arrays.asList("30000:", "50100:", "30100:"), takeCodes());
        assertFalse(TapTapMomentPlatform.isShowing());
    }

    @Test
    public void eachPageEventReachesCallbackAsOneCode() {
        TapMoment.open();
        takeCodes();
        BottomSheet.MomentBridge bridge = bridge();
        bridge.publishSuccess();
        bridge.publishFail();
        bridge.publishCancel();
        bridge.loginSuccess("token-1");
        bridge.sceneEvent("event-1");
        bridge.close();
        // Each bridge call produces exactly one code, in call order. loginSuccess and sceneEvent
        // pass their argument as the data, and the bridge's close also takes the sheet down.
        assertEquals(Arrays.asList("10000:", "10100:", "10200:", "60000:token-1", "70000:event-1", "30100:"), takeCodes());
        assertFalse(TapTapMomentPlatform.isShowing());
    }

    @Test
    public void unsupportedPageAndCallsBeforeInitThrow() throws Exception {
        // An unknown page address is rejected with IllegalArgumentException while the client id is
        // still set.
        assertThrows(IllegalArgumentException.class, () -> TapMoment.directlyOpen("tap://moment/other/", Collections.emptyMap()));
        // Setting the private static clientId to null through reflection makes each call below
        // take its "please init first" path.
        Field clientId = TapMoment.class.getDeclaredField("clientId");
        clientId.setAccessible(true);
        clientId.set(null, null);
        String[] none = new String[0];
        for (Runnable call : Arrays.<Runnable>asList(TapMoment::open, () -> TapMoment.openSceneEntry("s1"),
                () -> TapMoment.openUserCenter("u1"), () -> TapMoment.publish(none, "x"),
                () -> TapMoment.publishVideo(none, "t", "d"), () -> TapMoment.publishVideo(none, none, "t", "d"))) {
            // The message must match exactly. assertThrows also accepts subclasses of
            // RuntimeException.
            assertEquals("please init first", assertThrows(RuntimeException.class, call::run).getMessage());
        }
        idle();
        // No fragment was added, so none of the rejected calls attached a sheet.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void filePickerKeepsOnlyExistingReadableFiles() throws Exception {
        File file = File.createTempFile("moment", ".png");
        // Of these four inputs only the existing file should pass. The missing path, the directory
        // and the null entry are all dropped.
        String[] paths = {file.getPath(), file.getPath() + ".missing", file.getParent(), null};
        JSONArray valid = FilePicker.getFileValidPathArray(paths, activity);
        assertEquals(1, valid.length());
        assertEquals(file.getPath(), valid.getString(0));
        // A null array yields an empty JSONArray; the call neither throws nor returns null.
        assertEquals(0, FilePicker.getFileValidPathArray(null, activity).length());
    }
}
