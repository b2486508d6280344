/*
 * Singleton that opens the achievements sheet and forwards pop toasts to PopToastManager.
 * showSheet builds the sheet in code, with a close strip and a RecyclerView stacked vertically in
 * portrait and side by side in landscape. It installs a fresh ListAdapter, and prepareData fills
 * it from the locally stored achievement lists before the dialog is shown. SCALE holds the system
 * display density, read once at class load and passed to the dp conversions in these files.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tds.achievement.R;
import com.tds.achievement.TapAchievement;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.utils.NavigationBarUtil;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.behavior.BottomSheetBehavior;
import com.tds.common.widgets.slidesheet.SlideSheetDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import tds.androidx.recyclerview.widget.LinearLayoutManager;
import tds.androidx.recyclerview.widget.RecyclerView;

public class UIManager {

    private static UIManager instance;
    public static final float SCALE = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Public and mutable, and overwritten by each showSheet. Example: a short side 2.5 times the
     * 180dp width gives 2, 4.2 times gives 4, and anything under 2 times falls back to the floor
     * of 2.
     */
    public int SPAN_SIZE = 2;

    private SlideSheetDialog dialog;

    private ListAdapter adapter;

    /**
     * Lazily creates the shared instance, which holds the dialog and adapter, so all callers share
     * one sheet.
     */
    public static UIManager getInstance() {
        if (instance == null) {
            synchronized (UIManager.class) {
                if (instance == null) {
                    instance = new UIManager();
                }
            }
        }
        return instance;
    }

    public void showPopToast(Activity activity, TapAchievementBean achievement){
        PopToastManager.getInstance().show(activity, achievement);
    }

    public void showSheet(Activity context, boolean isLandscape) {
        // A call while the sheet is showing is ignored, so the open dialog and its adapter stay in
        // use.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        int windowShortLength = UIUtils.getWindowShortLength(context);
        SPAN_SIZE = Math.max(2, windowShortLength / UIUtils.dp2pxWithScale(SCALE, 180));

        dialog = new SlideSheetDialog(context, isLandscape);

        LinearLayout viewRoot = new LinearLayout(context);
        viewRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewRoot.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        GradientDrawable closeBG = new GradientDrawable();
        closeBG.setColor(Color.WHITE);
        int dp16 = UIUtils.dp2pxWithScale(SCALE, 16);
        if (isLandscape) {
            // Radii pairs run top-left, top-right, bottom-right, bottom-left. Landscape rounds the
            // two left corners of the side strip, and portrait rounds the two top corners of the
            // header strip.
            closeBG.setCornerRadii(new float[]{dp16, dp16, 0, 0, 0, 0, dp16, dp16});
        } else {
            closeBG.setCornerRadii(new float[]{dp16, dp16, dp16, dp16, 0, 0, 0, 0});
        }

        FrameLayout closeRoot = new FrameLayout(context);
        LinearLayout.LayoutParams closeRootLP = isLandscape ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeRoot.setLayoutParams(closeRootLP);
        closeRoot.setBackground(closeBG);
        ImageView imageView = new ImageView(context);
        int dp44 = UIUtils.dp2pxWithScale(SCALE, 44);
        int dp12 = UIUtils.dp2pxWithScale(SCALE, 12);
        // A 44dp touch area with 12dp padding on every side leaves a 20dp drawn icon, pinned to
        // the end edge.
        FrameLayout.LayoutParams imageViewLP = new FrameLayout.LayoutParams(dp44, dp44);
        imageViewLP.gravity = Gravity.END;
        imageView.setLayoutParams(imageViewLP);
        imageView.setPadding(dp12, dp12, dp12, dp12);
        imageView.setImageResource(R.drawable.ic_achievement_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so this closes whichever dialog the latest
                // showSheet created.
                dialog.dismiss();
            }
        });
        closeRoot.addView(imageView);
        viewRoot.addView(closeRoot);

        RecyclerView sheetRV = new RecyclerView(context);
        sheetRV.setBackgroundColor(Color.WHITE);
        sheetRV.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        int dp10 = UIUtils.dp2pxWithScale(SCALE, 10);
        // Landscape drops the start padding where the list meets the close strip, and portrait
        // drops the top padding under it. With clipToPadding off, items scroll through the padding
        // instead of being cut at its edge.
        if (isLandscape) {
            sheetRV.setPadding(0, dp10, dp10, dp10);
            dialog.dismiss();
        } else {
            sheetRV.setPadding(dp10, 0, dp10, dp10);
        }
        sheetRV.setClipToPadding(false);
        sheetRV.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL, false);
        sheetRV.setLayoutManager(layoutManager);
        // The field is assigned here because prepareData writes into it, so prepareData must run
        // after this line.
        sheetRV.setAdapter(adapter = new ListAdapter(isLandscape));
        viewRoot.addView(sheetRV);

        dialog.setContentView(viewRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Peek height is the window's long side minus 140dp when more than two columns fit,
        // otherwise minus 80dp.
        dialog.getBehavior().setPeekHeight(UIUtils.getWindowLongLength(context) - UIUtils.dp2pxWithScale(SCALE, SPAN_SIZE > 2 ? 140 : 80));
        dialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // fully expanded: square corners
                if (slideOffset == 1) {
                    closeRoot.setBackgroundColor(Color.WHITE);
                } else {
                    // Any position short of fully expanded restores the rounded drawable.
                    closeRoot.setBackground(closeBG);
                }
            }
        });
        // Data is filled before show(), so the list is populated when the dialog first appears.
        prepareData();
        NavigationBarUtil.focusNotAle(dialog.getWindow());
        dialog.show();
        NavigationBarUtil.hideNavigationBar(dialog.getWindow());
        NavigationBarUtil.clearFocusNotAle(dialog.getWindow());
    }

    private void prepareData() {
        List<TapAchievementBean> allAchievementList = TapAchievement.getLocalAllAchievementList();
        List<TapAchievementBean> userAchievementList = TapAchievement.getLocalUserAchievementList();

        List<TapAchievementBean> reachedList = new ArrayList<>();
        // Keyed by achievement id in catalogue order. A user entry for a known id replaces the
        // value without moving it, an unknown id is appended at the end, and a fully reached entry
        // is removed and collected in user-list order. Example: catalogue A, B, C with user
        // entries B reached and C partial gives reached [B] and not reached [A, C], where C is the
        // user's version.
        LinkedHashMap<String, TapAchievementBean> notReachHashMap = new LinkedHashMap<>();
        for (TapAchievementBean item : allAchievementList) {
            notReachHashMap.put(item.getAchievementId(), item);
        }
        for (TapAchievementBean item : userAchievementList) {
            if (item.isFullReached()) {
                reachedList.add(item);
                notReachHashMap.remove(item.getAchievementId());
            } else {
                notReachHashMap.put(item.getAchievementId(), item);
            }
        }
        List<TapAchievementBean> notReachList = new ArrayList<>(notReachHashMap.values());

        List<ListItemWrapper> beanList = new ArrayList<>();
        // The header always comes first, counting reached items against the catalogue size. Each
        // group is added only when non-empty, and the divider only precedes the not-reached group.
        beanList.add(ListItemWrapper.getHeadInstance(reachedList.size(), allAchievementList.size(), reachedList.size() > 0));
        if (reachedList.size() > 0) {
            beanList.add(ListItemWrapper.getAchievementGroupInstance(reachedList));
        }
        if (notReachList.size() > 0) {
            beanList.add(ListItemWrapper.getNotReachDividerInstance());
            beanList.add(ListItemWrapper.getAchievementGroupInstance(notReachList));
        }
        adapter.setData(beanList, new Pair<>("" + (reachedList.size()), "" + (allAchievementList.size())));
    }

}
