package com.tds.achievement;

/**
 * What AchievementImpl reports to the game: both lists fetched and merged (initData), a failure
 * of that fetch, and each changed achievement once its upload ends (exception null on success).
 */
public interface AchievementCallback {

  void onDataReady();

  void onFailure(AchievementException exception);

  void onStatusUpdate(TapAchievementBean achievement, AchievementException exception);
}
