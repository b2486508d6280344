// Stand-in for the ad service: every load answers on the main looper with a placeholder ad, or with onError while unfilled.
package com.tapsdk.tapad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TapAdNative {
    public static final int ERROR_NO_FILL = 20001;

    private static boolean unfilled;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TapAdNative(Activity activity) {
        this.activity = activity;
    }

    /** For tests: while unfilled, every load answers onError. */
    public static void setUnfilled(boolean value) {
        unfilled = value;
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TapBannerAd bannerAd);
    }

    public interface InterstitialAdListener {
        void onError(int code, String message);

        void onInterstitialAdLoad(TapInterstitialAd interstitialAd);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd rewardVideoAd);

        void onRewardVideoCached(TapRewardVideoAd rewardVideoAd);
    }

    public void loadBannerAd(final AdRequest request, final BannerAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (unfilled) {
                    listener.onError(ERROR_NO_FILL, "no ad for space " + request.spaceId);
                } else {
                    listener.onBannerAdLoad(new TapBannerAd(activity));
                }
            }
        });
    }

    public void loadInterstitialAd(final AdRequest request, final InterstitialAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (unfilled) {
                    listener.onError(ERROR_NO_FILL, "no ad for space " + request.spaceId);
                } else {
                    listener.onInterstitialAdLoad(new TapInterstitialAd());
                }
            }
        });
    }

    /** A reward video reports loaded, then cached, with the same ad. */
    public void loadRewardVideoAd(final AdRequest request, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (unfilled) {
                    listener.onError(ERROR_NO_FILL, "no ad for space " + request.spaceId);
                    return;
                }
                TapRewardVideoAd ad = new TapRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
            }
        });
    }
}
