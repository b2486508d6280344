// Stand-in for the shared library's bottom sheet behaviour: a sheet's size along its axis (peek when collapsed, all when expanded) and the slide callbacks.
package com.tds.common.widgets.behavior;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetBehavior {
    public static final int STATE_COLLAPSED = 0;
    public static final int STATE_EXPANDED = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_HIDDEN = 3;

    private final View sheet;
    private final boolean sideways;
    private final List<BottomSheetCallback> callbacks = new ArrayList<>();
    private int peekHeight;
    private int state = STATE_COLLAPSED;

    /** sideways: the sheet slides along x (its width changes) instead of y. */
    public BottomSheetBehavior(View sheet, boolean sideways) {
        this.sheet = sheet;
        this.sideways = sideways;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
        if (state == STATE_COLLAPSED) {
            setSize(peekHeight);
        }
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        callbacks.add(callback);
    }

    public int getState() {
        return state;
    }

    /** Settles the sheet: all of its parent when expanded, the peek when collapsed, nothing when hidden. */
    public void setState(int state) {
        this.state = state;
        setSize(state == STATE_EXPANDED ? ViewGroup.LayoutParams.MATCH_PARENT : state == STATE_HIDDEN ? 0 : peekHeight);
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(sheet, state);
            callback.onSlide(sheet, state == STATE_EXPANDED ? 1 : state == STATE_HIDDEN ? -1 : 0);
        }
    }

    /** Follows a drag: size in pixels; the offset is 0 at the peek, 1 at full size, -1 at nothing. */
    public void dragTo(int size) {
        int full = fullSize();
        size = Math.max(0, Math.min(size, full));
        state = STATE_DRAGGING;
        setSize(size);
        float offset = size >= peekHeight ? (size - peekHeight) / (float) Math.max(1, full - peekHeight)
                : (size - peekHeight) / (float) Math.max(1, peekHeight);
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onSlide(sheet, offset);
        }
    }

    /** Ends a drag at the nearest of expanded, collapsed and hidden. */
    public void settle(int size) {
        setState(size > (peekHeight + fullSize()) / 2 ? STATE_EXPANDED
                : size < peekHeight / 2 ? STATE_HIDDEN : STATE_COLLAPSED);
    }

    private int fullSize() {
        View parent = (View) sheet.getParent();
        return parent == null ? peekHeight : sideways ? parent.getWidth() : parent.getHeight();
    }

    private void setSize(int size) {
        ViewGroup.LayoutParams lp = sheet.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (sideways) {
            lp.width = size;
        } else {
            lp.height = size;
        }
        sheet.setLayoutParams(lp);
    }

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}
