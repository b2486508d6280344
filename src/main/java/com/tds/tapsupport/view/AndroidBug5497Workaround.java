package com.tds.tapsupport.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen window, adjustResize does not shrink the content while the soft keyboard shows.
 * This keeps the root's height to the window's visible area instead.
 */
public class AndroidBug5497Workaround {

    private final View child;
    private int usableHeightPrevious;

    public static void assistActivity(View root) {
        new AndroidBug5497Workaround(root);
    }

    private AndroidBug5497Workaround(View root) {
        child = root;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom;
        if (usableHeightNow == usableHeightPrevious || usableHeightNow <= 0) return;
        int fullHeight = child.getRootView().getHeight();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // a difference of more than a quarter of the screen is taken as the keyboard
        params.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
        child.setLayoutParams(params);
        usableHeightPrevious = usableHeightNow;
    }
}
