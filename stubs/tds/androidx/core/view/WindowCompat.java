// Stand-in for the shared library's copy of the AndroidX window helper, on the platform's window APIs.
package tds.androidx.core.view;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class WindowCompat {
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
        } else {
            View decor = window.getDecorView();
            int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(decorFitsSystemWindows ? flags & ~layoutFlags : flags | layoutFlags);
        }
    }

    /** Null before Android 11, which has no insets controller, or while the window has none. */
    public static WindowInsetsControllerCompat getInsetsController(Window window, View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || window.getInsetsController() == null) {
            return null;
        }
        return new WindowInsetsControllerCompat(window.getInsetsController());
    }
}
