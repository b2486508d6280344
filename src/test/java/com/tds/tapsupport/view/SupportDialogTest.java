/*
 * Drives SupportDialog under Robolectric: a fragment shown through the activity's platform
 * fragment manager, whose JavaScriptBridgeWebView loads the url argument. Tests act as the page by
 * calling, through reflection, the object the dialog registers as "JavaScriptBridge". They then
 * idle the main looper and check view visibility, started intents, the JavaScript reply, back-key
 * handling, the offline panel and the file chooser. Each test calls show first, which sets the
 * dialog and web fields that the helpers read.
 */
package com.tds.tapsupport.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tds.common.utils.GUIDHelper;
import com.tds.tapsupport.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SupportDialogTest {
    private static final String URL = "https://support.example.com/help";

    private Activity activity;
    private SupportDialog dialog;
    private JavaScriptBridgeWebView web;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the pending transaction and idles the looper so that the dialog's view exists before
     * findViewById; the WebView is kept for the shadow checks.
     */
    private void show() {
        dialog = new SupportDialog();
        Bundle args = new Bundle();
        args.putString("url", URL);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "support");
        activity.getFragmentManager().executePendingTransactions();
        idle();
        web = view(R.id.webview_support);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return dialog.getView().findViewById(id);
    }

    /** What the page does: a call through the WebView's JavaScript interface. */
    private void page(String name, String data, String callbackId) throws Exception {
        send(name, data, callbackId);
        idle();
    }

    /**
     * Sends without idling, so several calls can be queued and then run together. The bridge is
     * held as Object, so callHandler(name, data, callbackId) is looked up by reflection;
     * setAccessible lets the invoke work even if the bridge's class is not public.
     */
    private void send(String name, String data, String callbackId) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("JavaScriptBridge");
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, name, data, callbackId);
    }

    /**
     * Online means a connected Wi-Fi network; offline leaves no active network at all.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void showsThePageAndClosesOnTheButtonOrThePage() throws Exception {
        show();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // The spinner shows while loading, and the network panel stays hidden while online.
        // loadComplete makes the spinner INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, view(R.id.gv_support_loading).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_support_network_container).getVisibility());

        page("loadComplete", null, null);
        assertEquals(View.INVISIBLE, view(R.id.gv_support_loading).getVisibility());
        String link = "https://example.com/ticket?id=1";
        // openBrowser takes a JSON string whose content is the link in URL-safe Base64 without
        // line breaks. The dialog decodes it and starts an ACTION_VIEW intent carrying the same
        // link.
        page("openBrowser", JSONObject.quote(Base64.encodeToString(link.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)), null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());

        // The close button and the page's closeWindow each remove the fragment, so
        // findFragmentByTag finds nothing; show runs again to test the second path.
        view(R.id.ib_support_loading_close).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("support"));

        show();
        Object bridge = shadowOf(web).getJavascriptInterface("JavaScriptBridge");
        Method close = bridge.getClass().getMethod("closeWindow");
        close.setAccessible(true);
        close.invoke(bridge);
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("support"));
    }

    @Test
    public void hideCloseButtonShowsItAgainOnlyAfterAGivenDurationAndKeepsLoadComplete() throws Exception {
        show();
        View close = view(R.id.ib_support_loading_close);
        // a page that has loaded sends both at once
        send("hideCloseButton", "{\"duration\":1000}", null);
        send("loadComplete", null, null);
        idle();
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.gv_support_loading).getVisibility());
        // At 800 ms the button is still hidden; 300 ms more passes the 1000 ms mark and it shows
        // again.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, close.getVisibility());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());

        // Data without a duration, or a JSON string in place of an object, leaves the button
        // visible.
        page("hideCloseButton", "{}", null);
        page("hideCloseButton", "\"1000\"", null);
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void openBrowserWithBadBase64OpensNothing() throws Exception {
        show();
        // Neither text that is not Base64 nor an object in place of a string opens anything, so no
        // activity was started.
        page("openBrowser", "\"%%not*base64\"", null);
        page("openBrowser", "{\"url\":\"aHR0cHM6Ly9leGFtcGxlLmNvbQ\"}", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void getDeviceInfoAnswersTheDeviceKeysToTheCall() throws Exception {
        // a game that has set up no other part: the install id is not there yet
        Field uid = GUIDHelper.class.getDeclaredField("uid");
        uid.setAccessible(true);
        uid.set(GUIDHelper.INSTANCE, null);
        show();
        page("getDeviceInfo", null, "cb7");
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The reply is a call to onJavaScriptBridgeResult. The text between its opening
        // parenthesis and the last ')' is wrapped in brackets to parse as a JSON array: the
        // callback id first, then a string that holds the device info as JSON.
        String args = script.substring(script.indexOf("onJavaScriptBridgeResult(") + "onJavaScriptBridgeResult(".length(),
                script.lastIndexOf(')'));
        JSONArray call = new JSONArray("[" + args + "]");
        assertEquals("cb7", call.getString(0));
        JSONObject info = new JSONObject(call.getString(1));
        // All sixteen keys must be present; only PLT, UUID and NETWORK_TYPE are also checked for
        // their values.
        for (String key : new String[]{"SV", "UUID", "MOBILE_TYPE", "HARDWARE", "RAM", "ROM", "SR", "PLT", "MANUFACTURER",
                "MODEL", "VERSION_RELEASE", "ORIENTATION", "NOTCH", "VERSION_CODE", "NETWORK_TYPE", "SDK_LANG"}) {
            assertTrue(key, info.has(key));
        }
        assertEquals("Android", info.getString("PLT"));
        assertFalse(info.getString("UUID").isEmpty());
        assertTrue(info.getInt("NETWORK_TYPE") > 0);
    }

    @Test
    public void backGoesThroughThePageHistoryBeforeClosing() {
        show();
        // With no history, back returns false. Two pushed entries let the first back key go back
        // in the page and keep the dialog open. The second finds no history left, so goBack is not
        // called again and the dialog closes.
        assertFalse(dialog.back());
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory(URL + "/faq");
        pressBack();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(dialog.getDialog().isShowing());

        pressBack();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(activity.getFragmentManager().findFragmentByTag("support"));
    }

    /**
     * Dispatches both key down and key up, as a real press delivers them, then idles.
     */
    private void pressBack() {
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void offlinePanelShowsAndRetryReloadsOnceOnline() {
        // The network is set offline before show, so the network panel is visible from the start.
        setOnline(false);
        show();
        View panel = view(R.id.rl_support_network_container);
        View retry = view(R.id.bt_support_network_retry);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Retry while still offline hides the button and shows a loading image. After 3000 ms the
        // button is back, the panel stays, and the page has not been reloaded.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_support_show_loading).getVisibility());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, shadowOf(web).getReloadInvocations());

        // Once online, retry hides the panel and reloads the page once.
        setOnline(true);
        retry.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void fileChooserHandsThePagePickedUrisOrNull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With both media permissions granted, the chooser opens straight away; with them denied,
        // a permission request is started instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        show();
        Uri a = Uri.parse("content://media/1");
        Uri b = Uri.parse("content://media/2");

        Intent clips = new Intent();
        ClipData clip = ClipData.newRawUri("files", a);
        clip.addItem(new ClipData.Item(b));
        clips.setClipData(clip);
        // Several picks arrive as ClipData and come back in clip order, and a single pick in the
        // intent's data gives a one-element array; a cancel gives null.
        assertArrayEquals(new Uri[]{a, b}, choose(Activity.RESULT_OK, clips));
        assertArrayEquals(new Uri[]{b}, choose(Activity.RESULT_OK, new Intent().setData(b)));
        assertNull(choose(Activity.RESULT_CANCELED, null));

        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        List<Uri[]> got = openChooser();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the platform answers the permission request with a denial
        // (the helper fragment hears it through the activity's result dispatch)
        denyRequest(request);
        // A denial still answers the page exactly once, with null.
        assertEquals(1, got.size());
        assertNull(got.get(0));
    }

    /**
     * Records every value the dialog delivers, so a caller can check that exactly one answer came.
     */
    private List<Uri[]> openChooser() {
        final List<Uri[]> got = new ArrayList<>();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got.add(value);
            }
        }, new Params());
        idle();
        return got;
    }

    private Uri[] choose(int resultCode, Intent data) {
        List<Uri[]> got = openChooser();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", get.getType());
        assertArrayEquals(new String[]{"image/*", "video/*"}, get.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        idle();
        assertEquals(1, got.size());
        return got.get(0);
    }

    private void denyRequest(Intent request) {
        // Builds the reply the platform's permission request returns: the same permission names,
        // each marked denied, under RESULT_OK.
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        idle();
    }

    /**
     * Asks for multiple images. createIntent gives null, so any intent the test sees was built by
     * the dialog itself.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }
}
