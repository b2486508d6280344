/*
 * Keeps a bottom banner on screen by loading it through Ads.tapAdNative and adding its view,
 * wrapped in a RelativeLayout, straight to the activity's WindowManager as a non-focusable
 * overlay. After a load error, or after the banner closes and dismiss runs, a new BannerAds
 * instance is posted on Ads.HANDLER to start again 20 seconds later. Each instance therefore holds
 * one banner's view, window manager and attach state, and is not reused. Ads.ACT, Ads.HANDLER and
 * Ads.tapAdNative must be set before showBanner is called.
 */
package com.normevio.taptap;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapBannerAd;

public class BannerAds {
    private TapBannerAd bannerAd;
    private RelativeLayout rootView;
    /**
     * True only between wm.addView and removal; dismiss checks it so removeViewImmediate is never
     * called on a view that is not attached.
     */
    private boolean added;
    private WindowManager.LayoutParams params;
    private WindowManager wm;


    public void showBanner(){
        int zoneId = 1007499;
        TapAdNative tapAdNative = Ads.tapAdNative;
        AdRequest adRequest = new AdRequest.Builder()
                .withSpaceId(zoneId) // 广告位 ID
                .build();

        TapAdNative.BannerAdListener listener = new TapAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("TTT","banner error:" + code + ",msg:"+message);
                // Retries with a fresh instance after 20000 ms, so a banner that keeps failing is
                // requested again every 20 seconds.
                Ads.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new BannerAds().showBanner();
                    }
                },20000);
            }

            @Override
            public void onBannerAdLoad(TapBannerAd tapBannerAd) {
                // Stored before showInView, which reads the field to set the listener and take the
                // banner view.
                bannerAd = tapBannerAd;
                showInView();
            }
        };
        tapAdNative.loadBannerAd(adRequest, listener);
    }

    private void showInView(){
        bannerAd.setBannerInteractionListener(new TapBannerAd.BannerInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.e("TTT", "banner onAdShow:");
                    }

                    @Override
                    public void onAdClose() {
                        Log.e("TTT", "banner onAdClose:");
                        dismiss();
                    }

                    @Override
                    public void onAdClick() {
                        Log.e("TTT", "banner onAdClick:");
                    }

                    @Override
                    public void onDownloadClick() {
                    }
                });

        rootView =  new RelativeLayout(Ads.ACT);
        wm = Ads.ACT.getWindowManager();
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // In landscape the width is 650 scaled by ViewUtils.getScaleSize; in portrait it spans the
        // full screen width in pixels. The height is always 120 scaled.
        if (Ads.ACT.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横向
            params.width = ViewUtils.getScaleSize(650, Ads.ACT);
        }else {
            params.width = Ads.ACT.getResources().getDisplayMetrics().widthPixels;
        }
        params.height = ViewUtils.getScaleSize(120, Ads.ACT);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so key input keeps going to the activity window underneath the banner.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        rootView.addView(bannerAd.getBannerView());
        wm.addView(rootView,params);
        // Set only after addView returns, so if addView throws, added stays false and dismiss will
        // not try to remove the view.
        added = true;
    }


    /**
     * Removes the overlay if it is attached and swallows any Throwable from the removal. It then
     * always schedules a new banner in 20 seconds, even when nothing was attached.
     */
    public void dismiss(){
        try {
            Log.e("TTT","close  Banner");
            if (added && wm != null) {
                wm.removeViewImmediate(rootView);
                added = false;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        Ads.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                new BannerAds().showBanner();
            }
        },20000);
    }




}
