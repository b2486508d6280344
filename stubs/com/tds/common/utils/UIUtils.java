// Replacement for the shared library's UI helpers: sizes, screen and window lengths, localized strings.
package com.tds.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class UIUtils {
    public static int dp2px(Context context, float dp) {
        return dp2pxWithScale(context.getResources().getDisplayMetrics().density, dp);
    }

    public static int dp2pxWithScale(float scale, float dp) {
        return (int) (dp * scale + 0.5f);
    }

    /** The whole display's size in pixels, system bars included. */
    public static Point getRealScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getWindowShortLength(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getWindowLongLength(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /** The string in the context's own locale. */
    public static String getLocalizedString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
