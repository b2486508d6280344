/*
 * Delivers either an achievement list or an AchievementException through one method.
 */
package com.tds.achievement;

import java.util.List;

public interface GetAchievementListCallBack {

  void onGetAchievementList(List<TapAchievementBean> achievements, AchievementException exception);
}
