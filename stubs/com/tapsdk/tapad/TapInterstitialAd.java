// Stand-in for the ad service's interstitial: a placeholder dialog; show, close and a failed show are reported.
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class TapInterstitialAd {
    private InterstitialAdInteractionListener listener;

    public interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdError();
    }

    public void setInteractionListener(InterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * A fixed placeholder dialog replaces the served creative, and onAdShow fires right after
     * dialog.show().
     */
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onAdError();
            }
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(AdPlaceholder.create(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        }));
        dialog.setCancelable(false);
        dialog.show();
        if (listener != null) {
            listener.onAdShow();
        }
    }
}
