package com.tapsdk.moment;

import android.app.Activity;
import android.os.Bundle;

import com.tapsdk.moment.view.BottomSheet;
import com.tds.common.net.util.HostReplaceUtil;

import java.lang.ref.WeakReference;

/**
 * Holds the init activity and the moment page shown over it.
 */
public class TapTapMomentPlatform {
    private static final String BASE_URL = "https://tds-tapsdk.cn.tapapis.com";
    private static final String BASE_URL_IO = "https://tds-tapsdk0.intl.tapapis.com";

    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static BottomSheet momentDialog;
    private static Runnable momentShowCallback;

    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static Activity getActivity() {
        return activityRef.get();
    }

    /**
     * The server for the region chosen at init, through HostReplaceUtil.
     */
    public static String baseUrl() {
        return HostReplaceUtil.getInstance().getReplacedHost(TapMoment.isCN ? BASE_URL : BASE_URL_IO);
    }

    public static void showMomentDialog(Bundle bundle) {
        BottomSheet sheet = new BottomSheet();
        sheet.setArguments(bundle);
        momentDialog = sheet;
        sheet.show(getActivity().getFragmentManager(), BottomSheet.TAG);
    }

    public static boolean isShowing() {
        return momentDialog != null && momentDialog.getDialog() != null && momentDialog.getDialog().isShowing();
    }

    public static void closeMomentDialog() {
        if (momentDialog != null) {
            momentDialog.dismissAllowingStateLoss();
            momentDialog = null;
        }
    }

    /**
     * Runs the callback once, when the moment page next shows.
     */
    public static void setMomentShowCallback(Runnable callback) {
        momentShowCallback = callback;
    }

    /**
     * Called by the moment page when it shows.
     */
    public static void onMomentShow() {
        Runnable callback = momentShowCallback;
        momentShowCallback = null;
        if (callback != null) {
            callback.run();
        }
    }
}
