package com.tds.achievement;

import com.tds.common.reactor.Observable;

import java.util.List;

/**
 * The signed-in user's progress, one cache file per user.
 */
class UserAchievementDataStore extends BaseDataStore {

  @Override
  String getFileName() {
    return "user_achievements_" + AchievementImpl.getInstance().getClientId() + "_"
        + AchievementImpl.getInstance().getUserID();
  }

  @Override
  Observable<List<TapAchievementBean>> loadRemoteData() {
    return AchievementImpl.getInstance().fetchList(getMyUrl());
  }

  /**
   * The server's progress replaces the local one, except where the local copy has changes not
   * yet sent; those stay and go up with the next upload. New ids are appended.
   */
  @Override
  void mergeRemoteDataToLocal(List<TapAchievementBean> remoteList,
      List<TapAchievementBean> localList) {
    for (TapAchievementBean remote : remoteList) {
      TapAchievementBean local = getAchievementById(remote.getAchievementId());
      if (local == null) {
        localList.add(remote);
      } else if (!local.isChanged()) {
        local.replaceUser(remote);
      }
    }
  }
}
