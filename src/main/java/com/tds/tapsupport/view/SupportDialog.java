/*
 * Shows a full-screen dialog whose web view loads the page URL passed in the fragment's "url"
 * argument. The page drives native behaviour through named bridge handlers: it can hide the
 * loading animation, hide or show the close button, open links in an external app and read a JSON
 * description of the device. Visibility changes are sent as messages to a handler bound to the
 * creating thread, and that handler reaches the fragment only through a weak reference. A
 * connectivity receiver and a retry button manage an error panel. File uploads request storage or
 * media permissions first, then route the chooser result back to the page's pending callback.
 */
package com.tds.tapsupport.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tds.common.localize.LocalizeManager;
import com.tds.common.notch.NotchTools;
import com.tds.common.permission.PermissionConfig;
import com.tds.common.permission.RequestPermissionCallback;
import com.tds.common.permission.TdsPermission;
import com.tds.common.utils.DeviceUtils;
import com.tds.common.utils.GUIDHelper;
import com.tds.common.utils.UIUtils;
import com.tds.tapsupport.R;
import com.tds.tapsupport.TapSupport;
import com.tds.tapsupport.Utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on both the close button and the retry button, and tells them apart by view
 * id in onClick.
 */
public class SupportDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Request code for the file chooser started in openImageChooserActivity; onActivityResult only
     * forwards results carrying this code to the page.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * The four message codes below are the only ones SupportHandler acts on; any other code is
     * ignored.
     */
    private static final int HIDE_CLOSE = 0x10;
    private static final int SHOW_CLOSE = 0x11;
    private static final int HIDE_LOADING = 0x14;
    private static final int SHOW_LOADING = 0x15;

    private JavaScriptBridgeWebView mWebView;
    private FrameLayout root;
    /**
     * Pending upload callback from the web view; it is set in onShowFileChooser and set back to
     * null after each delivery, so the page gets one answer per request.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ImageButton closeButton;
    private TTMGifView loadingView;
    private String originUrl;
    private RelativeLayout networkErrorContainer;
    private TextView tv_network_tip;
    private ImageView iv_network_state;
    private ImageView iv_show_loading;
    private Button retryButton;
    private NetworkReceiver networkReceiver;
    /**
     * True when the dialog window reports a screen notch; it moves the close button down in
     * portrait and is sent to the page as "NOTCH".
     */
    private boolean isNotch;
    /**
     * True from the moment the file chooser starts until its result arrives. While it is set,
     * isShowing reports false and setAfterResultCallBack accepts a callback.
     */
    private boolean isRequestFile = false;
    /**
     * Holds the fragment weakly, so queued or delayed messages do not keep a dismissed fragment
     * alive; once it is collected, any message still arriving is dropped.
     */
    private static class SupportHandler extends Handler {
        private final WeakReference<SupportDialog> mFragmentWeRef;
        SupportHandler(SupportDialog fragment) {
            mFragmentWeRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            SupportDialog fragment = mFragmentWeRef.get();
            switch (msg.what) {
                case HIDE_CLOSE:
                    if (fragment != null) {
                        fragment.closeButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SHOW_CLOSE:
                    if (fragment != null) {
                        fragment.closeButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case HIDE_LOADING:
                    if (fragment != null) {
                        fragment.loadingView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SHOW_LOADING:
                    if (fragment != null) {
                        fragment.loadingView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Created in onViewCreated without an explicit Looper, so it runs messages on that thread's
     * looper; bridge callbacks post here to change views there.
     */
    private SupportHandler handler;
    /**
     * One-shot listener run on the next activity result and then cleared; it is only stored while
     * a file request is pending.
     */
    private AfterResultCallBack afterResultCallBack;

    public interface AfterResultCallBack {
        void onBack();
    }
    /**
     * Reads the target URL and registers the connectivity receiver before inflating the layout;
     * onDestroyView unregisters it, so these two calls stay paired per view. Without an activity,
     * no receiver is registered and no view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) originUrl = bundle.getString("url");
        if (getActivity() != null) {
            if (networkReceiver == null) networkReceiver = new NetworkReceiver();
            getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_support, container, false);
        }
        // Returning null leaves the fragment without a view, so onViewCreated is not called.
        return null;
    }
    /**
     * Applies the full-screen window setup before super.onStart shows the dialog, then sends the
     * Back key to the web view's history.
     */
    @Override
    public void onStart() {
        setFullScreen();
        super.onStart();
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the key release is acted on. A false return from back() leaves the key
                    // to the dialog's own handling.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        return back();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Steps back one page in the web view's history and returns true if there was a page to go
     * back to, otherwise false.
     */
    public boolean back() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
    /**
     * Looks up the views, configures the web view and defers the first page load until the decor
     * view has been laid out.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Get the context of the activity when the view is initialized
        final Activity activity = getActivity();
        if (activity == null) return;
        // Must run before deviceInfo2Json, which reads the UID from this helper.
        GUIDHelper.INSTANCE.init(activity);
        // Created before the bridge handlers are registered, so their null checks pass once the
        // page starts calling them.
        handler = new SupportHandler(this);
        mWebView = view.findViewById(R.id.webview_support);
        root = view.findViewById(R.id.fl_support_root);
        closeButton = view.findViewById(R.id.ib_support_loading_close);
        loadingView = view.findViewById(R.id.gv_support_loading);
        closeButton.setOnClickListener(this);
        networkErrorContainer = view.findViewById(R.id.rl_support_network_container);
        tv_network_tip = view.findViewById(R.id.tv_support_network_tip);
        iv_network_state = view.findViewById(R.id.iv_support_network_error);
        iv_show_loading = view.findViewById(R.id.iv_support_show_loading);
        retryButton = view.findViewById(R.id.bt_support_network_retry);
        retryButton.setOnClickListener(this);
        tv_network_tip.setText(UIUtils.getLocalizedString(getActivity(), R.string.support_network_error_retry));
        retryButton.setText(UIUtils.getLocalizedString(getActivity(), R.string.support_retry));
        AndroidBug5497Workaround.assistActivity(root);
        initWebView();
        final View contentView = activity.getWindow().getDecorView();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Run once the decor view has been laid out
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {  // Check if the Fragment is added to the Activity
                    // Defaults to true when the dialog window is not available, so in that case
                    // the button keeps its portrait top margin.
                    isNotch = true;
                    if (getDialog() != null && getDialog().getWindow() != null) {
                        isNotch = NotchTools.getFullScreenTools().isNotchScreen(getDialog().getWindow());
                    }
                    int orientation = getResources().getConfiguration().orientation;
                    handleCloseButtonPosition(orientation);
                    // The page is loaded even with no connection; the error panel below is then
                    // laid over it until loadComplete or the receiver hides it.
                    mWebView.loadUrl(originUrl);
                    // A state above zero counts as connected throughout this class.
                    if (Utils.getNetworkState(activity) > 0) {
                        networkErrorContainer.setVisibility(View.GONE);
                    } else {
                        networkErrorContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        loadingView.setMovieResource(R.drawable.tds_support_loading);
        // close the dialog when the page closes its window
        mWebView.setJavascriptCloseWindowListener(new JavaScriptBridgeWebView.JavascriptCloseWindowListener() {
            @Override
            public boolean onClose() {
                // Returning false from onClose means the close button and a page close both end
                // the same way: the dialog is dismissed and TapSupport is paused and then resumed.
                SupportDialog.this.dismiss();
                TapSupport.pause();
                TapSupport.resume();
                return false;
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Reports false while a file chooser is open or while a full-screen custom view has hidden the
     * web view, even if the dialog itself is still showing.
     */
    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && getDialog().isShowing() && !isRequestFile && mWebView != null && mWebView.getVisibility() == View.VISIBLE;
    }
    /**
     * Enables JavaScript and unmuted autoplay, registers the bridge handlers the page calls by
     * name, and sets a chrome client for pop-up windows, file uploads and full-screen video.
     */
    private void initWebView() {
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Called by the page when it has finished loading; it hides the loading animation and any
        // error panel still shown.
        mWebView.registerHandler("loadComplete", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(HIDE_LOADING));
                }
                if (networkErrorContainer.getVisibility() == View.VISIBLE) {
                    networkErrorContainer.setVisibility(View.GONE);
                }
            }
        });

        mWebView.registerHandler("showCloseButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(SHOW_CLOSE));
                }
            }
        });

        /**
         * Hides the close button, then shows it again after "duration" milliseconds
         */
        mWebView.registerHandler("hideCloseButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(final Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                // Expects a JSON object with an integer "duration" in milliseconds. For example,
                // duration 3000 hides the button now and shows it 3 s later; a second call at 1 s
                // clears the pending show, so the button reappears at 4 s.
                if ((data instanceof JSONObject) && handler != null) {
                    try {
                        final int duration = ((JSONObject) data).getInt("duration");
                            // A zero delay moves the work onto the handler's thread, so removing
                            // and queuing messages happens in the same order as the calls.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing a SHOW_CLOSE still queued from an earlier call
                                    // first lets the latest duration win. Queued loading-view
                                    // messages stay.
                                    handler.removeMessages(SHOW_CLOSE);
                                    handler.sendMessage(handler.obtainMessage(HIDE_CLOSE));
                                    handler.sendMessageDelayed(handler.obtainMessage(SHOW_CLOSE), duration);
                                }
                            }, 0);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mWebView.registerHandler("openBrowser", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                try {
                    // The page must pass a String; anything else throws ClassCastException, which
                    // the catch below logs.
                    String symbol = (String) data;
                    // Decodes the page's URL-safe Base64 text into the URL to open. If it decodes
                    // to an empty string, nothing is started.
                    String clickUrl = new String(Base64.decode(symbol, Base64.URL_SAFE));
                    if (clickUrl.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With component and selector cleared, the intent is resolved only by its
                        // action, browsable category and data, so it opens in whichever app
                        // handles that link.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mWebView.registerHandler("getDeviceInfo", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                // Answers the page with the same JSON that is pushed through deviceStatusDidChange
                // on rotation.
                callback.onResult(deviceInfo2Json());
            }
        });

        // Always returns false, so the web view's own key handling is left unchanged.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            private View mCustomView;
            private CustomViewCallback mCustomViewCallback;

            // Gives each pop-up a web view that is never added to the screen. The first URL it is
            // asked to load is sent to an external app instead, so pop-up links leave the dialog.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                final WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView v, String url) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        browserIntent.setComponent(null);
                        browserIntent.setSelector(null);
                        startActivity(browserIntent);
                        return true;
                    }

                });

                // Hands the new view back through the transport message, as the pop-up request
                // requires; returning true confirms that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            // Returning true takes ownership of the callback. Each path afterwards (a denied
            // permission or a chooser result) calls onReceiveValue and then clears it.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity(fileChooserParams.getAcceptTypes());
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Only one custom view is shown at a time; a second request is refused at once
                // through its own callback.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                // The custom view, usually full-screen video, is laid over the root while the web
                // view is hidden; this is why isShowing then reports false.
                root.addView(mCustomView);
                mWebView.setVisibility(View.GONE);
                mCustomView.setVisibility(View.VISIBLE);
                mCustomView.bringToFront();
                mCustomViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // Ignores a hide request when no custom view is showing; otherwise it undoes
                // onShowCustomView and tells the web view the view is gone.
                if (mCustomView == null) return;
                root.removeView(mCustomView);
                mWebView.setVisibility(View.VISIBLE);
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                super.onHideCustomView();
            }
        });
    }

    /**
     * On rotation, moves the close button and pushes fresh device info to the page, whose
     * "ORIENTATION" value has now changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleCloseButtonPosition(newConfig.orientation);
        mWebView.callHandler("deviceStatusDidChange", deviceInfo2Json());
    }

    /**
     * Landscape moves the button 40 dp in from the end edge; portrait clears that margin and drops
     * the button 40 dp only on notched screens. Any other orientation value leaves the margins
     * unchanged.
     */
    private void handleCloseButtonPosition(int orientation) {
        if (getActivity() == null) return;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)closeButton.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            marginLayoutParams.setMarginEnd(Utils.dip2px(this.getActivity(), 40));
            marginLayoutParams.topMargin = 0;
            closeButton.setLayoutParams(marginLayoutParams);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isNotch) {
                marginLayoutParams.topMargin = Utils.dip2px(this.getActivity(), 40);
            } else {
                marginLayoutParams.topMargin = 0;
            }
            marginLayoutParams.setMarginEnd(0);
            closeButton.setLayoutParams(marginLayoutParams);
        }
    }
    /**
     * Makes the dialog window fill the screen with a transparent background and hides the status
     * bar and navigation bar.
     */
    private void setFullScreen() {
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // 完全透明背景
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 on, content may draw into a cutout on the short screen edges, which
                // is why the close button needs a notch offset in portrait.
                layoutParams.layoutInDisplayCutoutMode =  WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(layoutParams);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            window.setAttributes(layoutParams);
            // setSystemUiVisibility replaces the flags instead of adding to them, so this
            // immersive set is the one in effect after this method, also on API 28 and above.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Requests read access first, then opens a chooser for images and videos, and marks a file
     * request as pending.
     */
    private void openImageChooserActivity(String[] types) {
        // Storage read permission is used unless both the app's target SDK and the device are at
        // API 33 or higher; in that case, image and video media permissions are requested.
        String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // if both targetSdkVersion and the device are at API 33 or higher
        if (getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        TdsPermission.with(this)
                .forwardSetting(new PermissionConfig(
                        UIUtils.getLocalizedString(getActivity(), R.string.support_permission_intent_title),
                        UIUtils.getLocalizedString(getActivity(), R.string.support_permission_intent_reason),
                        UIUtils.getLocalizedString(getActivity(), R.string.support_permission_intent_confirm),
                        UIUtils.getLocalizedString(getActivity(), R.string.support_permission_tip_title),
                        UIUtils.getLocalizedString(getActivity(), R.string.support_permission_tip_reason),
                        UIUtils.getLocalizedString(getActivity(), R.string.support_dialog_cancel),
                        UIUtils.getLocalizedString(getActivity(), R.string.support_permission_tip_confirm)
                ))
                .permission(permission)
                .request(new RequestPermissionCallback() {
                    @Override
                    public void onResult(boolean isAllGranted, List<String> grantedList, List<String> deniedList) {
                        // If any permission is denied, the page's pending upload gets null, so the
                        // web view is not left waiting for an answer.
                        if (!isAllGranted) {
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                                uploadMessageAboveL = null;
                            }
                            return;
                        }
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("*/*");
                        // The MIME extra narrows the wildcard type to images and videos.
                        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                        startActivityForResult(
                                Intent.createChooser(i, "Image Chooser"),
                                FILE_CHOOSER_RESULT_CODE);
                        // Set after the chooser has been launched; onActivityResult clears it.
                        isRequestFile = true;
                    }
                });
    }
     /**
      * Stores the callback only while a file request is pending; at any other time it is dropped
      * and never called.
      */
     public void setAfterResultCallBack(SupportDialog.AfterResultCallBack callBack) {
         if (isRequestFile) {
             this.afterResultCallBack = callBack;
         }
     }


     /**
      * Unregisters the receiver registered in onCreateView for this view.
      */
     @Override
     public void onDestroyView() {
         super.onDestroyView();
         if (getActivity() != null && networkReceiver != null) {
             getActivity().unregisterReceiver(networkReceiver);
         }
     }

    /**
     * Runs for any request code. It clears the pending flag and fires the one-shot callback before
     * forwarding chooser results to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         isRequestFile = false;
         if (afterResultCallBack != null) {
             afterResultCallBack.onBack();
             afterResultCallBack = null;
         }
         if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessageAboveL != null) {
             onActivityResultAboveL(requestCode, resultCode, data);
         }
    }

    /**
     * Builds the URI array for the page. A cancelled or empty result sends null, which the web
     * view reads as no file chosen.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Clip data carries the picks when several items come back; for example, three
                // picked images give an array of three URIs.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data URI replaces any clip-data array, so when both are present, only
                // this one URI reaches the page.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared after delivery so that no later result can answer the same request a second
        // time.
        uploadMessageAboveL = null;
    }

    /**
     * Close dismisses the dialog the same way a page close does; retry shows the loading state and
     * either reloads or falls back to the retry state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_support_loading_close) {
            this.dismiss();
            TapSupport.pause();
            TapSupport.resume();
        } else if (id == R.id.bt_support_network_retry) {
            switchLoadingState(true);
            // The connection state is read through the dialog's owner activity, not getActivity().
            int networkState = Utils.getNetworkState(getDialog().getOwnerActivity());
            if (networkState > 0) {
                networkErrorContainer.setVisibility(View.GONE);
                mWebView.reload();
            } else {
                // With no connection, the loading state shows for 3 seconds and then reverts so
                // the user can retry again.
                networkErrorContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchLoadingState(false);
                    }
                }, 3000);
            }
        }
    }

    /**
     * true shows the spinner and loading text and hides the retry button; false restores the error
     * image, the retry text and the button.
     */
    private void switchLoadingState(boolean show) {
        if (getActivity() == null) return;
        if (!show) {
            iv_show_loading.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            tv_network_tip.setText(UIUtils.getLocalizedString(getActivity(), R.string.support_network_error_retry));
            iv_network_state.setImageResource(R.drawable.support_network_error_retry);
        } else {
            iv_show_loading.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            tv_network_tip.setText(UIUtils.getLocalizedString(getActivity(), R.string.support_loading));
            iv_network_state.setImageResource(R.drawable.support_network_loading);
        }
    }

    /**
     * Collects OS, device, screen, network, language and notch details into a JSON string for the
     * page. If any step throws, "{}" is returned instead.
     */
    private String deviceInfo2Json() {
        String json = "{}";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("SV", Build.VERSION.RELEASE);
            jsonObject.put("UUID", GUIDHelper.INSTANCE.getUID());
            jsonObject.put("MOBILE_TYPE" , Utils.getNetworkStateString(getActivity()));
            jsonObject.put("HARDWARE", Utils.getHardware());
            jsonObject.put("RAM", DeviceUtils.getDeviceTotalRam(getActivity()));
            jsonObject.put("ROM", DeviceUtils.getDeviceTotalRom(getActivity()));
            jsonObject.put("SR", Utils.getScreenResolution(getActivity()));
            jsonObject.put("PLT", "Android");
            jsonObject.put("MANUFACTURER", Build.MANUFACTURER);
            jsonObject.put("MODEL", Build.MODEL);
            // Sends the numeric API level as a string, for example 33 becomes "33", while "SV"
            // carries the release name.
            jsonObject.put("VERSION_RELEASE", String.format(Locale.getDefault(),"%d", Build.VERSION.SDK_INT));
            jsonObject.put("ORIENTATION", getResources().getConfiguration().orientation);
            jsonObject.put("NOTCH", isNotch);
            jsonObject.put("VERSION_CODE", 32803001);
            int networkState = Utils.getNetworkState(getActivity());
            jsonObject.put("NETWORK_TYPE", networkState);
            jsonObject.put("SDK_LANG", LocalizeManager.getPreferredLanguageString());
            json = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
       return json;
    }

    /**
     * Reloads the page and hides the error panel when connectivity returns. A lost connection
     * changes nothing here.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int networkState = Utils.getNetworkState(context);
            // Only a connected state (above zero) triggers the reload.
            if (networkState > 0) {
                if (mWebView != null) {
                    mWebView.reload();
                }
                if (networkErrorContainer.getVisibility() == View.VISIBLE) {
                    networkErrorContainer.setVisibility(View.GONE);
                }
            }
        }
    }
}
