/*
 * Loads and shows TapAd interstitial and reward video ads for the activity and handler held in the
 * static fields, which MainActivity fills in onCreate before any ad call. A reward request sets
 * callShow, and RewardAdListener hands the loaded ad to realShowReward once. That method resets
 * SUCCESS, attaches an interaction listener and shows the ad. A verified reward sets SUCCESS, and
 * closing the ad turns it into exactly one onSuccess or onError call.
 */
package com.normevio.taptap;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;

public class Ads {

    private static final String TAG = "TTT";

    /**
     * Activity that every ad is shown on and that BannerAds uses to build its overlay; it must be
     * set before any show call.
     */
    public static Activity ACT;
    public static Handler HANDLER;
    /**
     * Set by showRewardVideo and cleared by the first load, cache or error callback in
     * RewardAdListener, so only that first callback acts on a request.
     */
    public static boolean callShow = false;
    public static TapAdNative tapAdNative;
    /**
     * True from showRewardVideo until close, video error, skip or load error; package-private so
     * RewardAdListener can clear it.
     */
    static boolean showing = false;

    /**
     * Nothing is shown here; InterAdListener shows the ad as soon as it loads and forwards its
     * events to the callback.
     */
    public static void showInter(final InterCallback callback) {
        AdRequest adRequest = new AdRequest.Builder().withSpaceId(1007500).build();
        tapAdNative.loadInterstitialAd(adRequest, new InterAdListener(callback));
    }

    public static void showRewardVideo(final RewardCallback callback) {
        callShow = true;
        showing = true;
        AdRequest adRequest = new AdRequest.Builder().withSpaceId(1007501).build();
        tapAdNative.loadRewardVideoAd(adRequest, new RewardAdListener(callback));
    }

    static void realShowReward(final TapRewardVideoAd rewardAd ,final RewardCallback callback){
        // Reset before the listener is attached, so a reward verified in an earlier show cannot
        // turn this close into a success.
        SUCCESS = false;
        rewardAd.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.e(TAG, "rewardAd showView");
            }

            @Override
            public void onAdClose() {
                showing = false;
                Log.e(TAG, "rewardAd onAdClose");
                // Success depends only on whether a verified reward came during this show.
                if (SUCCESS) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
                showing = false;
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                // Only a verified reward marks success.
                if (rewardVerify) {
                    SUCCESS = true;
                }
                Log.e(TAG, "rewardAd onRewardVerify");
            }

            @Override
            public void onSkippedVideo() {
                showing = false;
            }

            @Override
            public void onAdClick() {

            }
        });
        rewardAd.showRewardVideoAd(ACT);
    }


    /**
     * One static flag shared by every reward show: it is written by onRewardVerify and read in
     * onAdClose.
     */
    private static boolean SUCCESS = false;


    public interface RewardCallback{
        void onSuccess();
        void onError();
    }

    public interface InterCallback{
        void onAdShow();
        void onClose();
        void onError();
    }
}
