/*
 * Shows the moment web page as a full-window dialog fragment over the init activity and turns its
 * lifecycle and page callbacks into TapMoment broadcasts. onCreate switches the activity to the
 * orientation asked for in the arguments and remembers the old one, which onDismiss restores.
 * onShow records this sheet as the showing one, broadcasts appear and runs the one-shot show
 * callback; onDismiss clears that record and broadcasts disappear. The web view loads the URL that
 * pageUrl builds from the same arguments, and JavaScript on the page calls MomentBridge, whose
 * methods broadcast or close the sheet.
 */
package com.tapsdk.moment.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tapsdk.moment.R;
import com.tapsdk.moment.TapMoment;
import com.tapsdk.moment.TapTapMomentPlatform;
import com.tapsdk.moment.utils.SimpleLocalBroadcastManager;

import java.util.Collections;

/**
 * The moment page: a web page over the init activity, loaded for the bundle that TapMoment builds.
 * Its showing and going, and the page's own events through MomentBridge, become TapMoment
 * broadcasts.
 */
public class BottomSheet extends DialogFragment {
    public static final String TAG = "TapMomentBottomSheet";
    /**
     * Name under which the page reaches MomentBridge.
     */
    public static final String BRIDGE_NAME = "TapMomentBridge";
    static final String PAGE_PATH = "/moment/page";

    /**
     * The sheet that has shown and not yet gone.
     */
    private static BottomSheet showingSheet;

    /**
     * Restored on dismiss; it stays unspecified until onCreate reads the activity's current value.
     */
    private int previousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Dismisses the sheet that is showing, if any.
     */
    public static void dismissWhenShow() {
        // Nothing happens when no sheet has shown since the last dismissal.
        if (showingSheet != null) {
            showingSheet.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog);
        Activity activity = getActivity();
        // Saved before any change, so onDismiss can put it back.
        previousOrientation = activity.getRequestedOrientation();
        // A value that matches none of the three branches below, including the default used when
        // the key is missing, leaves the activity's orientation as it is.
        int orientation = getArguments().getInt("orientation", TapMoment.ORIENTATION_DEFAULT);
        if (orientation == TapMoment.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == TapMoment.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == TapMoment.ORIENTATION_SENSOR) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Set only once the dialog really shows, so dismissWhenShow acts on a visible
                // sheet.
                showingSheet = BottomSheet.this;
                SimpleLocalBroadcastManager.getInstance().sendBroadcast(TapMoment.TAP_MOMENT_APPEAR_ACTION);
                // Runs and clears the callback set through TapTapMomentPlatform, so it fires for
                // this showing only.
                TapTapMomentPlatform.onMomentShow();
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.moment_sheet, container, false);
        // JavaScript must be on for the page to reach the bridge added under BRIDGE_NAME.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this view instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new MomentBridge(), BRIDGE_NAME);
        webView.loadUrl(pageUrl(getArguments()));
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart after super has shown the dialog, so the window fills the screen and sits
        // at the bottom; a null window is skipped.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared only if this is still the recorded sheet, so dismissing an older sheet after a
        // newer one showed keeps the newer one reachable.
        if (showingSheet == this) {
            showingSheet = null;
        }
        // The activity may be gone by now, and then no orientation is restored.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(previousOrientation);
        }
        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TapMoment.TAP_MOMENT_DISAPPEAR_ACTION);
    }

    /**
     * The page on the region's server, with the bundle's client id, show type, orientation, data
     * and, when given, params.
     */
    static String pageUrl(Bundle bundle) {
        // Example: client_id abc, show_type 1, orientation 2 and no data or params give base +
        // /moment/page?client_id=abc&show_type=1&orientation=2&data= ; a missing int reads as 0,
        // and Uri.Builder encodes each value.
        Uri.Builder builder = Uri.parse(TapTapMomentPlatform.baseUrl() + PAGE_PATH).buildUpon()
                .appendQueryParameter("client_id", bundle.getString("client_id"))
                .appendQueryParameter("show_type", String.valueOf(bundle.getInt("show_type")))
                .appendQueryParameter("orientation", String.valueOf(bundle.getInt("orientation")))
                .appendQueryParameter("data", bundle.getString("data", ""));
        // params is appended only when present, unlike data, which is always sent.
        if (bundle.getString("params") != null) {
            builder.appendQueryParameter("params", bundle.getString("params"));
        }
        return builder.build().toString();
    }

    /**
     * What the page calls. Calls come on a background thread; the broadcasts reach TapMoment's
     * receiver on the main thread.
     */
    public class MomentBridge {
        /**
         * Each bridge method is called on the web view's JavaScript thread; sendBroadcast posts to
         * the main thread itself.
         */
        @JavascriptInterface
        public void publishSuccess() {
            SimpleLocalBroadcastManager.getInstance().sendBroadcast(TapMoment.TAP_MOMENT_PUBLISH_SUCCESS_ACTION);
        }

        @JavascriptInterface
        public void publishFail() {
            SimpleLocalBroadcastManager.getInstance().sendBroadcast(TapMoment.TAP_MOMENT_PUBLISH_FAIL_ACTION);
        }

        @JavascriptInterface
        public void publishCancel() {
            SimpleLocalBroadcastManager.getInstance().sendBroadcast(TapMoment.TAP_MOMENT_PUBLISH_CANCEL_ACTION);
        }

        @JavascriptInterface
        public void loginSuccess(String token) {
            SimpleLocalBroadcastManager.getInstance().sendBroadcast(TapMoment.TAP_MOMENT_LOGIN_SUCCESS_ACTION,
                    Collections.singletonMap("token", token));
        }

        @JavascriptInterface
        public void sceneEvent(String event) {
            SimpleLocalBroadcastManager.getInstance().sendBroadcast(TapMoment.TAP_MOMENT_SCENE_EVENT_ACTION,
                    Collections.singletonMap("event", event));
        }

        @JavascriptInterface
        public void close() {
            // Dismissing a fragment has to happen on the main thread, so close posts the dismissal
            // there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            });
        }
    }
}
