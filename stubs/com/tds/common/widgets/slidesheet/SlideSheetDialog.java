// Stand-in for the shared library's slide sheet dialog: a sheet from the bottom (from the end in landscape) over a dimmed screen, dragged between peek and full size.
package com.tds.common.widgets.slidesheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.tds.common.widgets.behavior.BottomSheetBehavior;

public class SlideSheetDialog extends Dialog {
    private final boolean isLandscape;
    private final FrameLayout sheet;
    private final BottomSheetBehavior behavior;

    public SlideSheetDialog(Context context, boolean isLandscape) {
        super(context);
        this.isLandscape = isLandscape;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sheet = new SheetLayout(context);
        sheet.setClickable(true);
        behavior = new BottomSheetBehavior(sheet, isLandscape);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    cancel();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0x80000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, isLandscape ? Gravity.END : Gravity.BOTTOM));
        super.setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The view goes into the sheet. */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        sheet.removeAllViews();
        sheet.addView(view, params);
    }

    public BottomSheetBehavior getBehavior() {
        return behavior;
    }

    /** Takes over a drag along the sheet's axis, unless the sheet is expanded and its content can scroll that way. */
    private class SheetLayout extends FrameLayout {
        private final int touchSlop;
        private float downPos;
        private int downSize;
        private boolean dragging;

        SheetLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            float pos = isLandscape ? ev.getRawX() : ev.getRawY();
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downPos = pos;
                downSize = isLandscape ? getWidth() : getHeight();
                dragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(downPos - pos) > touchSlop) {
                // positive: toward a bigger sheet
                float delta = downPos - pos;
                dragging = behavior.getState() != BottomSheetBehavior.STATE_EXPANDED
                        || (delta < 0 && !canScrollBack(this));
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int size = downSize + (int) (downPos - (isLandscape ? ev.getRawX() : ev.getRawY()));
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE && dragging) {
                behavior.dragTo(size);
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
                dragging = false;
                behavior.settle(size);
            }
            return true;
        }

        private boolean canScrollBack(View view) {
            if (isLandscape ? view.canScrollHorizontally(-1) : view.canScrollVertically(-1)) {
                return true;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    if (canScrollBack(((ViewGroup) view).getChildAt(i))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
