/*
 * Animates a black pill-shaped achievement toast built entirely in code: a rounded background view
 * and a horizontal row holding a round icon and a one-line title, both centred in a frame reserved
 * at expandedWidth by dp40. start() pops a dp40 circle in, fades the title and widens both layers
 * together. showNext() shrinks the current icon and title, swaps in the next achievement and grows
 * them back. dismiss() scales everything away. Every sequence drives the same child fields, which
 * initLayout replaces whenever the width is reset.
 */
package com.tds.achievement.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.achievement.R;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.image.RoundNetImageView;

/**
 * Pill-shaped toast that opens as a dp40 circle and widens to expandedWidth. Each display step
 * (start, showNext) ends in timer(), which reports onAnimEnd. dismiss reports onDismiss once the
 * shrink finishes.
 */
class PopView extends FrameLayout {

    /**
     * Durations in milliseconds. With these values start() reaches timer() after 700 ms (200
     * scale-in, then a 300 ms delay and a 200 ms widening, with the 200 ms title fade inside
     * that). showNext() reaches it after 500 ms (300 out, 200 up), and each then holds for
     * DURATION_INTERVAL_IN_QUEUE more.
     */
    private static final int DURATION_CIRCLE_IN = 200;
    private static final int DURATION_START_WIDTH_UP = 200;
    private static final int DURATION_START_WIDTH_UP_DELAY = 300;
    private static final int DURATION_INTERVAL_IN_QUEUE = 1000;
    private static final int DURATION_START_CIRCLE_UP = 200;
    private static final int DURATION_CIRCLE_OUT = 300;
    private static final int DURATION_DISMISS = 300;

    private PopViewAnimCallback callback;

    private View bgView;
    private RoundNetImageView iconImage;
    private LinearLayout root;
    private TextView titleText;

    int dp40 = UIUtils.dp2pxWithScale(UIManager.SCALE, 40);
    /**
     * Expanded width in pixels: 180dp unless the width constructor or resetWidth sets it.
     */
    int expandedWidth = UIUtils.dp2pxWithScale(UIManager.SCALE, 180);

    public PopView(Context context) {
        super(context);
        initLayout();
    }

    public PopView(Context context, int width) {
        super(context);
        expandedWidth = width;
        initLayout();
    }

    /**
     * Rebuilds every child so the frame's own layout params pick up the new width.
     */
    public void resetWidth(int width) {
        expandedWidth = width;
        initLayout();
    }

    public int getSize() {
        return expandedWidth;
    }

    private void initLayout() {
        // Clearing first keeps a rebuild from stacking a second background and row on top of the
        // old ones.
        removeAllViews();
        Context context = getContext();
        // The frame reserves the full expanded size, and the children start at dp40 and grow
        // inside it.
        setLayoutParams(new FrameLayout.LayoutParams(expandedWidth, dp40));

        bgView = new View(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.BLACK);
        bg.setCornerRadius(dp40);
        bgView.setBackground(bg);

        root = new LinearLayout(context);
        int dp7 = UIUtils.dp2pxWithScale(UIManager.SCALE, 7);
        root.setPadding(dp7, 0, dp7, 0);
        root.setGravity(Gravity.CENTER_VERTICAL);

        int dp26 = UIUtils.dp2pxWithScale(UIManager.SCALE, 26);
        // A 26dp icon plus 7dp padding on each side makes exactly 40dp, so in the collapsed state
        // the icon fills the circle centred.
        iconImage = new RoundNetImageView(context, dp26);
        iconImage.setLayoutParams(new FrameLayout.LayoutParams(dp26, dp26));
        root.addView(iconImage);

        titleText = new TextView(context);
        titleText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2pxWithScale(UIManager.SCALE, 12));
        titleText.setPadding(UIUtils.dp2pxWithScale(UIManager.SCALE, 4), 0, 0, 0);
        // One line with an end ellipsis, so a long title is cut to fit the pill rather than adding
        // height.
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setAlpha(0);
        root.addView(titleText);

        resetLayoutToDefault();
        addView(bgView);
        addView(root);
    }

    private void resetLayoutToDefault() {
        // One LayoutParams object is shared by background and row, so the width animation in
        // start() resizes both layers identically.
        FrameLayout.LayoutParams bgLP = new FrameLayout.LayoutParams(dp40, dp40);
        bgLP.gravity = Gravity.CENTER;
        bgView.setLayoutParams(bgLP);
        root.setLayoutParams(bgLP);

        // Undoes scales left by an earlier dismiss() or showNext(), so a reused view restarts from
        // a full-size circle.
        bgView.setScaleX(1);
        bgView.setScaleY(1);

        // The default state shows the logo and the localized generic title, and showNext() later
        // replaces both with an achievement's own icon and title.
        iconImage.setDefaultImageResId(R.drawable.ic_achievement_pop_logo);
        iconImage.setImageUrl("");
        iconImage.setScaleX(1);
        iconImage.setScaleY(1);

        titleText.setText(UIUtils.getLocalizedString(getContext(), R.string.achievement_pop_title));
        titleText.setAlpha(0);
    }

    public void setCallback(PopViewAnimCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // Re-collapses to the dp40 circle first, so start() also works on a view that was expanded
        // or dismissed.
        resetLayoutToDefault();
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0, 1).setDuration(DURATION_CIRCLE_IN);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                bgView.setScaleX(scale);
                bgView.setScaleY(scale);
                root.setScaleX(scale);
                root.setScaleY(scale);
            }
        });

        ObjectAnimator titleAlphaAnim = ObjectAnimator.ofFloat(titleText, "alpha", 0, 1).setDuration(DURATION_CIRCLE_IN);

        // Widens from dp40 to expandedWidth in pixels. Because the params are centred, the pill
        // grows equally to both sides.
        ValueAnimator widthChangeAnimator = ValueAnimator.ofInt(dp40, expandedWidth).setDuration(DURATION_START_WIDTH_UP);
        widthChangeAnimator.setStartDelay(DURATION_START_WIDTH_UP_DELAY);
        widthChangeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FrameLayout.LayoutParams rootLp = (LayoutParams) root.getLayoutParams();
                // Writing the shared params back is what makes each frame's new width take effect
                // for both views.
                rootLp.width = (int) animation.getAnimatedValue();
                root.setLayoutParams(rootLp);
                bgView.setLayoutParams(rootLp);
            }
        });

        // The title fade and the widening both begin when the scale-in ends. The widening then
        // waits its own 300 ms start delay, so the title shows inside the circle before the pill
        // opens.
        animatorSet.play(titleAlphaAnim).with(widthChangeAnimator).after(scaleAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                timer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Relies on the pill already being expanded, since it animates only the icon and title and
     * leaves width and background alone.
     */
    public void showNext(TapAchievementBean achievement) {
        ValueAnimator valueAnim = ValueAnimator.ofFloat(1, 0).setDuration(DURATION_CIRCLE_OUT);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float size = (float) animation.getAnimatedValue();
                iconImage.setScaleX(size);
                iconImage.setScaleY(size);
                titleText.setAlpha(size);
            }
        });
        valueAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The new icon and title are set only here, while the old ones are at zero scale
                // and fully transparent, so the swap itself is never visible.
                itemAnimUp(achievement);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnim.start();
    }

    private void itemAnimUp(TapAchievementBean achievement) {
        iconImage.setImageUrl(achievement.getAchieveIcon());
        titleText.setText(achievement.getTitle());

        ValueAnimator valueAnim = ValueAnimator.ofFloat(0, 1).setDuration(DURATION_START_CIRCLE_UP);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float size = (float) animation.getAnimatedValue();
                iconImage.setScaleX(size);
                iconImage.setScaleY(size);
                titleText.setAlpha(size);
            }
        });
        valueAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                timer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnim.start();
    }

    public void dismiss() {
        // An integer run from 100 to 0 lets one value drive three differently timed shrinks
        // through the thresholds below. The row itself is not scaled, only its children.
        ValueAnimator valueAnim = ValueAnimator.ofInt(100, 0).setDuration(DURATION_DISMISS);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int size = (int) animation.getAnimatedValue();
                // the icon vanishes in the first fifth, the title in the first half, the background over the whole run
                bgView.setScaleX(size / 100F);
                bgView.setScaleY(size / 100F);
                // Example: at size 90 the background is at 0.9, the icon at (90-80)/20 = 0.5 and
                // the title at (90-50)/50 = 0.8. From 80 down the icon stays at 0.
                iconImage.setScaleX(Math.max(size - 80, 0) / 20F);
                iconImage.setScaleY(Math.max(size - 80, 0) / 20F);
                titleText.setAlpha(Math.max(size - 50, 0) / 50F);
            }
        });
        valueAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view stays attached at zero scale. Only this callback marks the end of the
                // shrink.
                if (callback != null) {
                    callback.onDismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnim.start();
    }

    // keeps the current item on screen for a while before telling the callback
    private void timer() {
        // The total and the tick interval are the same, so only onFinish does any work, one
        // interval after the animation ended.
        new CountDownTimer(DURATION_INTERVAL_IN_QUEUE, DURATION_INTERVAL_IN_QUEUE) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onAnimEnd();
                }
            }
        }.start();
    }

    /**
     * A caller gets onAnimEnd once for each start() or showNext() and onDismiss once for each
     * dismiss().
     */
    interface PopViewAnimCallback {
        void onAnimEnd();

        void onDismiss();
    }
}
