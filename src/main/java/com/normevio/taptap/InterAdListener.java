/*
 * Connects one interstitial load to an Ads.InterCallback: when the ad loads it attaches a listener
 * that forwards show, close and error, then shows the ad on Ads.ACT.
 */
package com.normevio.taptap;

import android.util.Log;

import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapInterstitialAd;

class InterAdListener implements TapAdNative.InterstitialAdListener {
    final Ads.InterCallback callback;

    InterAdListener(Ads.InterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onInterstitialAdLoad(TapInterstitialAd interstitialAd) {
        // The listener is attached before show(), so the first onAdShow reaches the callback.
        interstitialAd.setInteractionListener(new TapInterstitialAd.InterstitialAdInteractionListener() {
            @Override
            public void onAdShow() {
                callback.onAdShow();
                Log.e("TTT", "interstitialAd onShow");
            }

            @Override
            public void onAdClose() {
                callback.onClose();
                Log.e("TTT", "interstitialAd onAdClose");
            }

            @Override
            public void onAdError() {
                callback.onError();
                Log.e("TTT", "interstitialAd onAdError");
            }
        });
        interstitialAd.show(Ads.ACT);
    }

    @Override
    public void onError(int code, String message) {
        Log.e("TTT", "interstitialAd onError:" + code + ",msg："+message);
        // A load failure and a display error reach the same callback.onError; the code and message
        // are only logged.
        callback.onError();
    }
}
