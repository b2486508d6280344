// Replacement for the shared library's notch helper: the window's display cutout.
package com.tds.common.notch;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import java.util.Collections;
import java.util.List;

public class NotchTools {
    private static final NotchTools INSTANCE = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return INSTANCE;
    }

    public List<Rect> getNotchRectList(Window window) {
        DisplayCutout cutout = cutout(window);
        return cutout == null ? Collections.<Rect>emptyList() : cutout.getBoundingRects();
    }

    /** The widest cutout's width, 0 without one. */
    public int getNotchWidth(Window window) {
        int width = 0;
        for (Rect rect : getNotchRectList(window)) {
            width = Math.max(width, rect.width());
        }
        return width;
    }

    public int getNotchHeight(Window window) {
        int height = 0;
        for (Rect rect : getNotchRectList(window)) {
            height = Math.max(height, rect.height());
        }
        return height;
    }

    public boolean isNotchScreen(Window window) {
        return !getNotchRectList(window).isEmpty();
    }

    private static DisplayCutout cutout(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
