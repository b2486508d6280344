package com.tds.achievement.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tds.achievement.TapAchievementBean;
import com.tds.common.utils.UIUtils;

import java.util.LinkedList;

/**
 * Queues reached achievements and shows them in one PopView at the top of the activity: start,
 * then showNext for each queued one, then dismiss once the queue is empty. An achievement queued
 * while the view shrinks away gets a new view.
 */
public class PopToastManager {

    private static PopToastManager instance;
    private final LinkedList<TapAchievementBean> queue = new LinkedList<>();
    private PopView popView;

    public static PopToastManager getInstance() {
        if (instance == null) {
            synchronized (PopToastManager.class) {
                if (instance == null) {
                    instance = new PopToastManager();
                }
            }
        }
        return instance;
    }

    public void show(Activity activity, TapAchievementBean achievement) {
        queue.add(achievement);
        if (popView != null) {
            return;
        }
        final PopView view = new PopView(activity);
        popView = view;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = UIUtils.dp2pxWithScale(UIManager.SCALE, 20);
        view.setCallback(new PopView.PopViewAnimCallback() {
            @Override
            public void onAnimEnd() {
                TapAchievementBean next = queue.poll();
                if (next != null) {
                    view.showNext(next);
                } else {
                    popView = null;
                    view.dismiss();
                }
            }

            @Override
            public void onDismiss() {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, lp);
        view.start();
    }
}
