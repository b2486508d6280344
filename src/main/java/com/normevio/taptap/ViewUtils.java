package com.normevio.taptap;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scales sizes given for a 750 px wide design to this screen's shorter side.
 */
public class ViewUtils {
    private static final float DESIGN_SHORT_SIDE = 750f;

    public static int getScaleSize(int designSize, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return Math.round(designSize * shortSide / DESIGN_SHORT_SIDE);
    }
}
