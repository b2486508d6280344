package com.normevio.taptap;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.TapAdNative;

/**
 * Inflates activity_main, sets the Ads statics for this activity and starts the banner.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Ads.ACT = this;
        Ads.HANDLER = new Handler(Looper.getMainLooper());
        Ads.tapAdNative = new TapAdNative(this);
        new BannerAds().showBanner();
    }
}
