// Stand-in for the ad service's reward video: a placeholder dialog that completes and verifies the reward REWARD_DELAY_MS after it shows.
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TapRewardVideoAd {
    public static final long REWARD_DELAY_MS = 5000;

    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        /**
         * This stub never calls onSkippedVideo or onAdClick.
         */
        void onSkippedVideo();

        void onAdClick();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            listener.onVideoError();
            return;
        }
        final Dialog dialog = new Dialog(activity);
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                // The reward is always verified with amount 1, the name "reward" and code 0,
                // whatever the space, unlike the real service, which reports the space's own
                // reward.
                listener.onRewardVerify(true, 1, "reward", 0, "");
            }
        };
        dialog.setContentView(AdPlaceholder.create(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a close before the video completes earns nothing
                handler.removeCallbacks(complete);
                dialog.dismiss();
                listener.onAdClose();
            }
        }));
        dialog.setCancelable(false);
        dialog.show();
        listener.onAdShow();
        handler.postDelayed(complete, REWARD_DELAY_MS);
    }
}
