// Stand-in for the shared library's image loader: fetches a URL off the main thread and sets it on an ImageView.
package com.tds.common.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.tds.common.net.util.HostReplaceUtil;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** TdsImage.get(context).load(url).roundCornerDp(dp).into(view); a failed load leaves the view as it was. */
public class TdsImage {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private final float density;
    private String url;
    private int cornerDp;

    private TdsImage(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static TdsImage get(Context context) {
        return new TdsImage(context);
    }

    public TdsImage load(String url) {
        this.url = url;
        return this;
    }

    public TdsImage roundCornerDp(int dp) {
        this.cornerDp = dp;
        return this;
    }

    public void into(final ImageView view) {
        final String source = url;
        final float radius = cornerDp * density;
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = fetch(source);
                    if (bitmap == null) {
                        throw new IllegalArgumentException("not an image");
                    }
                    final Bitmap shown = radius > 0 ? round(bitmap, radius) : bitmap;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(shown);
                        }
                    });
                } catch (Exception e) {
                    Log.w("TdsImage", "image not loaded: " + source, e);
                }
            }
        });
    }

    /** The picture at the URL, its host passed through the replacement table like every other request; null when it is no image. */
    static Bitmap fetch(String url) throws Exception {
        URI uri = URI.create(url);
        String base = uri.getScheme() + "://" + uri.getRawAuthority();
        String address = HostReplaceUtil.getInstance().getReplacedHost(base) + url.substring(base.length());
        try (InputStream in = new URL(address).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap round(Bitmap bitmap, float radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }
}
