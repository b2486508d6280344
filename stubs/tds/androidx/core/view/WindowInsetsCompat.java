// Stand-in for the shared library's copy of the AndroidX window insets, on the platform's inset types.
package tds.androidx.core.view;

import android.view.WindowInsets;

public class WindowInsetsCompat {
    public static final class Type {
        public static int navigationBars() {
            return WindowInsets.Type.navigationBars();
        }
    }
}
