// Stand-in for the shared library's rounded image view: an ImageView clipped to rounded corners or a circle, with a border.
package com.tds.common.widgets.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Corner radius and border width are in dp. */
public class TdsRoundImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius;
    private boolean circle;

    public TdsRoundImageView(Context context) {
        this(context, null);
    }

    public TdsRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
    }

    public void setCornerRadius(int dp) {
        cornerRadius = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setBorderWidth(int dp) {
        border.setStrokeWidth(dp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void isCircle(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        float radius = circle ? Math.min(getWidth(), getHeight()) / 2f : cornerRadius;
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (border.getStrokeWidth() > 0) {
            float inset = border.getStrokeWidth() / 2;
            bounds.inset(inset, inset);
            canvas.drawRoundRect(bounds, radius, radius, border);
        }
    }
}
