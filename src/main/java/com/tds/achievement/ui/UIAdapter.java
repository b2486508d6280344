/*
 * Scales design sizes down on screens whose short side is narrower than a 375dp reference, and
 * leaves them unchanged otherwise. The ratio is computed on the first call and cached statically
 * from then on.
 */
package com.tds.achievement.ui;

import android.app.Activity;

import com.tds.common.utils.UIUtils;

public class UIAdapter {

    /**
     * -1 marks "not computed". A computed value lies in (0, 1].
     */
    static double screenWeight = -1;

    public static int getValidSize(Activity context, int size) {
        if (context == null) {
            return 0;
        }
        initScreenWeight(context);
        return UIUtils.dp2px(context, (float) (size * screenWeight));
    }

    public static boolean isSmallScreen(Activity activity) {
        if (activity == null) {
            return false;
        }

        initScreenWeight(activity);
        return screenWeight < 1;
    }

    private static void initScreenWeight(Activity context) {
        if (screenWeight < 0) {
            int currentSize = UIUtils.getWindowShortLength(context);
            int designSize = UIUtils.dp2pxWithScale(UIManager.SCALE, 375);
            if (currentSize < designSize) {
                // Example: a short side at 90% of the reference gives 0.9, so
                // getValidSize(activity, 100) converts 90dp.
                screenWeight = currentSize * 1.0 / designSize;
            } else {
                screenWeight = 1;
            }
        }
    }
}
