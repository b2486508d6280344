package com.normevio.taptap;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only inflates activity_main and sets none of the Ads statics.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
