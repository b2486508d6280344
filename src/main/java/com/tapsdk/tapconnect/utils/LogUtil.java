package com.tapsdk.tapconnect.utils;

import android.util.Log;

/**
 * The package's log: debug lines only while debug logging is on (the "TapConnect" tag loggable at
 * DEBUG), errors always.
 */
public class LogUtil {
    private static final String TAG = "TapConnect";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void logd(String msg) {
        if (isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }
}
