/*
 * Static public entry point for achievements. Every method forwards to the AchievementImpl
 * singleton, so this class holds no state of its own. init passes in the activity, config and
 * account provider. The other methods request or read achievement lists, report progress, toggle
 * toasts, register a callback or open the achievement page.
 */
package com.tds.achievement;

import android.app.Activity;

import com.tds.common.entities.TapAccountProvider;
import com.tds.common.entities.TapConfig;

import java.util.List;

public class TapAchievement {

  public static void init(Activity activity, TapConfig tapConfig,
      TapAccountProvider accountProvider) {
    AchievementImpl.getInstance()
        .init(activity, tapConfig, accountProvider);
  }

  public static void initData() {
    AchievementImpl.getInstance().requestData();
  }

  public static void setShowToast(boolean isShowToast) {
    AchievementImpl.getInstance().setShowToast(isShowToast);
  }


  public static void registerCallback(AchievementCallback callback) {
    AchievementImpl.getInstance().registerCallback(callback);
  }

  /**
   * Results arrive through the callback rather than as a return value.
   */
  public static void fetchAllAchievementList(GetAchievementListCallBack callback) {
    AchievementImpl.getInstance()
        .getAllAchievementList(callback);
  }

  public static void fetchUserAchievementList(GetAchievementListCallBack callback) {
    AchievementImpl.getInstance().getUserAchievementList(callback);
  }

  public static void reach(String displayId) {
    AchievementImpl.getInstance().reach(displayId);
  }

  /**
   * Zero or negative counts are dropped here with no call and no error; makeSteps below applies
   * the same guard.
   */
  public static void growSteps(String displayId, int steps) {
    if (steps > 0) {
      AchievementImpl.getInstance().growSteps(displayId, steps);
    }
  }

  public static void makeSteps(String displayId, int steps) {
    if (steps > 0) {
      AchievementImpl.getInstance().makeSteps(displayId, steps);
    }
  }

  public static List<TapAchievementBean> getLocalAllAchievementList() {
    return AchievementImpl.getInstance().getLocalAchievementList();
  }

  public static List<TapAchievementBean> getLocalUserAchievementList() {
    return AchievementImpl.getInstance().getLocalUserAchievementList();
  }

  public static void showAchievementPage() {
    AchievementImpl.getInstance().showAchievementPage();
  }

}
