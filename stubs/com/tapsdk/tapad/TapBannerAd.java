// Stand-in for the ad service's banner: a placeholder view that reports show when attached and close from its control.
package com.tapsdk.tapad;

import android.content.Context;
import android.view.View;

public class TapBannerAd {
    private final View bannerView;
    private BannerInteractionListener listener;

    TapBannerAd(Context context) {
        bannerView = AdPlaceholder.create(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * This stub never calls onAdClick or onDownloadClick; the real banner reports taps on the ad
     * through them.
     */
    public interface BannerInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();

        void onDownloadClick();
    }

    public void setBannerInteractionListener(BannerInteractionListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }
}
