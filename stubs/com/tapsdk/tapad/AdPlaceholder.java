// Stand-in for the ad service's creative: a solid panel with the word "Ad" and a close control.
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A tap on the panel itself does nothing; only the Close label reports, so this placeholder never
 * produces an ad click.
 */
class AdPlaceholder {
    static FrameLayout create(Context context, View.OnClickListener onClose) {
        FrameLayout panel = new FrameLayout(context);
        panel.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        panel.setBackgroundColor(Color.rgb(0xff, 0xc1, 0x07));
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.BLACK);
        label.setTextSize(24);
        panel.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(16, 8, 16, 8);
        close.setOnClickListener(onClose);
        panel.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return panel;
    }
}
