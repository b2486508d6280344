/*
 * Handles the load results for one Ads.showRewardVideo request. Each path checks Ads.callShow and
 * clears it before acting, so whichever of load, cached or error arrives first shows the ad or
 * reports failure, and later callbacks for that request do nothing.
 */
package com.normevio.taptap;

import android.util.Log;

import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;

class RewardAdListener implements TapAdNative.RewardVideoAdListener {
    final Ads.RewardCallback callback;

    RewardAdListener(Ads.RewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int code, String message) {
        // Cleared on every load error, even when callShow is already false and the callback is
        // skipped.
        Ads.showing = false;
        Log.e("TTT", "rewardAd onError:" + code + ",msg："+message);
        if(Ads.callShow){
            Ads.callShow = false;
            callback.onError();
        }
    }

    @Override
    public void onRewardVideoAdLoad(TapRewardVideoAd rewardVideoAd) {
        Log.e("TTT", "rewardAd onRewardVideoAdLoad:");
        // The load and cached callbacks can both arrive; the first one to see callShow true shows
        // the ad.
        if(Ads.callShow){
            Ads.callShow = false;
            Ads.realShowReward(rewardVideoAd,callback);
        }
    }

    @Override
    public void onRewardVideoCached(TapRewardVideoAd rewardVideoAd) {
        Log.e("TTT", "rewardAd onRewardVideoCached:");
        if(Ads.callShow){
            Ads.callShow = false;
            Ads.realShowReward(rewardVideoAd,callback);
        }
    }
}
