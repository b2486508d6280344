package com.tds.achievement;

import com.tds.common.reactor.Observable;

import java.util.List;

/**
 * The game's catalog: every achievement's definition, kept as the server sends it.
 */
class AllAchievementDataStore extends BaseDataStore {

  @Override
  String getFileName() {
    return "achievements_" + AchievementImpl.getInstance().getClientId();
  }

  @Override
  Observable<List<TapAchievementBean>> loadRemoteData() {
    return AchievementImpl.getInstance().fetchList(getAllUrl());
  }

  /**
   * Known ids take the server's definitions and keep their own fields; new ids are appended.
   */
  @Override
  void mergeRemoteDataToLocal(List<TapAchievementBean> remoteList,
      List<TapAchievementBean> localList) {
    for (TapAchievementBean remote : remoteList) {
      TapAchievementBean local = getAchievementById(remote.getAchievementId());
      if (local == null) {
        localList.add(remote);
      } else {
        local.replaceBase(remote);
      }
    }
  }
}
