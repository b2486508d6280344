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

    interface AdListener {
        void onError(int code, String message);
    }

    public interface BannerAdListener extends AdListener {
        void onBannerAdLoad(TapBannerAd bannerAd);
    }

    public interface InterstitialAdListener extends AdListener {
        void onInterstitialAdLoad(TapInterstitialAd interstitialAd);
    }

    public interface RewardVideoAdListener extends AdListener {
        void onRewardVideoAdLoad(TapRewardVideoAd rewardVideoAd);

        void onRewardVideoCached(TapRewardVideoAd rewardVideoAd);
    }

    /**
     * The space id is used only in the error message; every space gets the same placeholder here,
     * unlike the real service, which loads the ad set up for that space.
     */
    public void loadBannerAd(AdRequest request, final BannerAdListener listener) {
        answer(request, listener, new Runnable() {
            @Override
            public void run() {
                listener.onBannerAdLoad(new TapBannerAd(activity));
            }
        });
    }

    public void loadInterstitialAd(AdRequest request, final InterstitialAdListener listener) {
        answer(request, listener, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdLoad(new TapInterstitialAd());
            }
        });
    }

    /** A reward video reports loaded, then cached, with the same ad. */
    public void loadRewardVideoAd(AdRequest request, final RewardVideoAdListener listener) {
        answer(request, listener, new Runnable() {
            @Override
            public void run() {
                TapRewardVideoAd ad = new TapRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
            }
        });
    }

    /** On the main looper: onError while unfilled, else the ad. */
    private void answer(final AdRequest request, final AdListener listener, final Runnable fill) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Fill depends only on the static unfilled flag, which is shared by all instances,
                // and never on network or space.
                if (unfilled) {
                    listener.onError(ERROR_NO_FILL, "no ad for space " + request.spaceId);
                } else {
                    fill.run();
                }
            }
        });
    }
}
