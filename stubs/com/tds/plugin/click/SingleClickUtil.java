// Stand-in for the shared library's click guard: tells a repeated click on the same view within the frozen time.
package com.tds.plugin.click;

import android.os.SystemClock;
import android.view.View;

import java.lang.ref.WeakReference;

public class SingleClickUtil {
    private static long frozenTimeMillis = 500L;
    private static WeakReference<View> lastView = new WeakReference<>(null);
    private static long lastClickTime;

    public static void setFrozenTimeMillis(long millis) {
        frozenTimeMillis = millis;
    }

    /** True when the same view was let through less than the frozen time ago. */
    public static synchronized boolean isFastDoubleClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (view == lastView.get() && now - lastClickTime < frozenTimeMillis) {
            return true;
        }
        lastView = new WeakReference<>(view);
        lastClickTime = now;
        return false;
    }
}
