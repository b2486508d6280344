package com.tds.tapsupport.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that the page reaches through the JavaScript interface "JavaScriptBridge":
 * <ul>
 * <li>{@code JavaScriptBridge.callHandler(name, jsonData, callbackId)} runs the registered handler on
 * the main thread; a JSON object reaches it as JSONObject, a JSON string as String. Its response
 * goes back as {@code window.onJavaScriptBridgeResult(callbackId, result)}.</li>
 * <li>{@code JavaScriptBridge.closeWindow()} tells the close window listener.</li>
 * </ul>
 * {@link #callHandler} calls {@code window.onJavaScriptBridgeCall(name, data)} in the page.
 */
public class JavaScriptBridgeWebView extends WebView {

    private static final String BRIDGE_NAME = "JavaScriptBridge";

    public interface WebViewJavascriptBridgeHandler {
        void handler(Object data, WebViewJavascriptBridgeResponseCallback callback);
    }

    public interface WebViewJavascriptBridgeResponseCallback {
        void onResult(String result);
    }

    public interface JavascriptCloseWindowListener {
        boolean onClose();
    }

    private final Map<String, WebViewJavascriptBridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private JavascriptCloseWindowListener closeWindowListener;

    public JavaScriptBridgeWebView(Context context) {
        super(context);
        init();
    }

    public JavaScriptBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // keeps the page's own navigation in this view, so back can walk its history
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void registerHandler(String name, WebViewJavascriptBridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name, String data) {
        runScript("onJavaScriptBridgeCall", name, data);
    }

    public void setJavascriptCloseWindowListener(JavascriptCloseWindowListener listener) {
        closeWindowListener = listener;
    }

    private void runScript(String function, String first, String second) {
        final String script = "typeof window." + function + " === 'function' && window." + function
                + "(" + JSONObject.quote(first) + "," + JSONObject.quote(second) + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private static Object parse(String data) {
        if (data == null || data.isEmpty()) return null;
        try {
            Object value = new JSONTokener(data).nextValue();
            return value == JSONObject.NULL ? null : value;
        } catch (JSONException e) {
            return data;
        }
    }

    /** Called by the page on the WebView's bridge thread; the work moves to the main thread. */
    private class Bridge {
        @JavascriptInterface
        public void callHandler(final String name, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJavascriptBridgeHandler handler = handlers.get(name);
                    if (handler == null) return;
                    handler.handler(parse(data), new WebViewJavascriptBridgeResponseCallback() {
                        @Override
                        public void onResult(String result) {
                            if (callbackId != null) runScript("onJavaScriptBridgeResult", callbackId, result);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void closeWindow() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (closeWindowListener != null) closeWindowListener.onClose();
                }
            });
        }
    }
}
