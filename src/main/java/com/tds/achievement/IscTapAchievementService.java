/*
 * Exposes achievement setup to the ISC mechanism under the service name "TapAchievement" and the
 * method "init", passing the arguments unchanged to TapAchievement.init.
 */
package com.tds.achievement;

import android.app.Activity;

import com.tds.common.entities.TapAccountProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

@IscService("TapAchievement")
public class IscTapAchievementService {

  @IscMethod("init")
  public static void init(Activity activity, TapConfig tapConfig, TapAccountProvider accountProvider) {
    TapAchievement.init(activity, tapConfig, accountProvider);
  }
}
