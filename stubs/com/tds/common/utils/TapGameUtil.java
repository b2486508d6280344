// Stand-in for the shared library's store helper: opens a game's review page in the store app, or its web page, by intents.
package com.tds.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * The app calls hand the game's web review page to the store app's package and answer false when
 * that app is not installed; the web calls answer false when no browser takes the page.
 */
public class TapGameUtil {
    static final String STORE_PACKAGE = "com.taptap";
    static final String STORE_PACKAGE_GLOBAL = "com.taptap.global";
    static final String STORE_WEB = "https://www.taptap.cn/app/";
    static final String STORE_WEB_GLOBAL = "https://www.taptap.io/app/";

    public static boolean openReviewInTapTap(Activity activity, String appId, String source) {
        return openInApp(activity, STORE_PACKAGE, STORE_WEB + appId + "/review");
    }

    public static boolean openReviewInTapGlobal(Activity activity, String appId, String source) {
        return openInApp(activity, STORE_PACKAGE_GLOBAL, STORE_WEB_GLOBAL + appId + "/review");
    }

    public static boolean openWebDownloadUrlOfTapTap(Activity activity, String appId, String source) {
        return openWeb(activity, STORE_WEB + appId);
    }

    public static boolean openWebDownloadUrlOfTapGlobal(Activity activity, String appId, String source) {
        return openWeb(activity, STORE_WEB_GLOBAL + appId);
    }

    private static boolean openInApp(Activity activity, String pkg, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(pkg);
        if (activity == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    private static boolean openWeb(Activity activity, String url) {
        if (activity == null) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
