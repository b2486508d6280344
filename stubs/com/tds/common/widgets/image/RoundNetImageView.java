// Stand-in for the shared library's network image view: rounded corners, a default image, and a picture fetched from a URL (its host through HostReplaceUtil).
package com.tds.common.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;


public class RoundNetImageView extends ImageView {
    private int defaultImageResId;
    private String url;

    public RoundNetImageView(Context context, final int radius) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    /** Shown while there is no URL, while it loads, and when it fails. */
    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
        if (TextUtils.isEmpty(url)) {
            setImageResource(resId);
        }
    }

    /** Loads the URL on a background thread; an answer for an older URL is dropped. */
    public void setImageUrl(final String url) {
        this.url = url;
        setImageResource(defaultImageResId);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(RoundNetImageView.this.url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String url) {
        try {
            return TdsImage.fetch(url);
        } catch (Exception e) {
            return null;
        }
    }
}
