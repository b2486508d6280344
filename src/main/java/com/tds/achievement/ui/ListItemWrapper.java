/*
 * Tags each row with a fixed type and carries only the fields that type uses: the header's counts
 * and flag, or a group's achievements. The divider carries nothing. The three factories are the
 * only way to build one, since the constructor is private.
 */
package com.tds.achievement.ui;

import com.tds.achievement.TapAchievementBean;

import java.util.List;

/**
 * One row of the achievement sheet: the header with its counts, a group of achievements, or the
 * divider before the not-reached group.
 */
class ListItemWrapper {

    /**
     * getItemViewType returns these values, so ListAdapter chooses layout and binding by them.
     */
    static final int TYPE_HEAD = 0;
    static final int TYPE_GROUP = 1;
    static final int TYPE_NOT_REACH_DIVIDER = 2;

    final int type;
    int reachedCount;
    int totalCount;
    boolean hasReached;
    List<TapAchievementBean> achievements;

    private ListItemWrapper(int type) {
        this.type = type;
    }

    static ListItemWrapper getHeadInstance(int reachedCount, int totalCount, boolean hasReached) {
        ListItemWrapper item = new ListItemWrapper(TYPE_HEAD);
        item.reachedCount = reachedCount;
        item.totalCount = totalCount;
        item.hasReached = hasReached;
        return item;
    }

    static ListItemWrapper getAchievementGroupInstance(List<TapAchievementBean> achievements) {
        ListItemWrapper item = new ListItemWrapper(TYPE_GROUP);
        item.achievements = achievements;
        return item;
    }

    static ListItemWrapper getNotReachDividerInstance() {
        return new ListItemWrapper(TYPE_NOT_REACH_DIVIDER);
    }
}
