package com.tapsdk.tapconnect.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tapsdk.tapconnect.R;
import com.tapsdk.tapconnect.TapConnectCore;
import com.tapsdk.tapconnect.entity.TapConnectConfig;
import com.tapsdk.tapconnect.track.TapConnectTrack;
import com.tapsdk.tapconnect.utils.LogUtil;
import com.taptap.sdk.Profile;
import com.tds.common.notch.NotchTools;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.TdsActivityManager;
import com.tds.common.widgets.image.TdsImage;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class FloatingWindow implements DraggableHelper.TouchEventContainer, TapConnectDialog.ShowStateListener {
    /**
     * The values are ordered so that "> ATTACH_STATE_DETACHED" means attaching or attached and "<
     * ATTACH_STATE_ATTACHING" means detached; the guards below depend on that order.
     */
    private final int ATTACH_STATE_DETACHED = -1;
    private final int ATTACH_STATE_ATTACHING = 0;
    private final int ATTACH_STATE_ATTACHED = 1;

    /**
     * Bottom margins in dp for the default position, scaled by ScreenHelper.getScaleY in
     * setInitPosition; the landscape value is used for rotations 90 and 270.
     */
    private final int ORIGIN_LANDSCAPE_BOTTOM_MARGIN = 40;
    private final int ORIGIN_PORTRAIT_BOTTOM_MARGIN = 90;

    /**
     * Ball window size in dp, multiplied by ScreenHelper.getMinScale and turned into pixels once,
     * when the layout params are first built.
     */
    private final int FLOAT_BALL_WINDOW_HEIGHT = 64;
    private final int FLOAT_BALL_WINDOW_WIDTH = 62;

    /**
     * Gap in dp that getAdsorptionPosition keeps between a snapped ball and the top and bottom
     * screen edges.
     */
    private final int EDGE_DISTANCE = 15;

    private final int FLOAT_BALL_STATE_COLLAPSED = 1;//悬浮球收起
    private final int FLOAT_BALL_STATE_ANIMATING = 2;//悬浮球动画中
    private final int FLOAT_BALL_STATE_EXPANDED = 3;//悬浮球展开
    /**
     * Read and written from drag callbacks, animator callbacks and posted runnables; onDragEnd and
     * doCollapsedAnimation branch on it.
     */
    private volatile int floatBallState = FLOAT_BALL_STATE_COLLAPSED;//悬浮球状态
    /**
     * Moves DETACHED -> ATTACHING in attach(), ATTACHING -> ATTACHED in the attach runnable, and
     * back to DETACHED in detachWindow or when the target activity is already finishing.
     */
    private volatile int attachState = ATTACH_STATE_DETACHED;

    /**
     * Display rotation recorded at attach; the orientation listener compares against it to find
     * real rotations, and setInitPosition reads it before it is updated for the new attach.
     */
    private int currentAngle = 0;

    /**
     * Inflated in the attach runnable and set to null on detach, so each attach after a detach
     * inflates a fresh view and loads the icon again.
     */
    private View floatingBall;
    private ImageView floatingBallIcon;

    /**
     * Built once and kept across attaches so the ball keeps its place over pause and resume; y set
     * to -1 makes setInitPosition compute the default position again.
     */
    private WindowManager.LayoutParams windowLayoutParams;
    /**
     * Set only after addView succeeds; most methods return early while it is empty, because they
     * need this activity's window and decor view.
     */
    private WeakReference<Activity> currentActivityReference;// 当前挂载的 Activity
    /**
     * Target of the attach runnable still pending; cleared when the view is added or the attach is
     * cancelled, and used by detachWindow to cancel it.
     */
    private WeakReference<Activity> destActivityReference;// 目标 Activity
    /**
     * Delayed collapse posted on the decor view 2 s after a snap; cancelCollapsedRunnable removes
     * it.
     */
    private Runnable collapsedRunnable;
    /**
     * While true, setInitPosition plays the snap animation at full alpha; after the first collapse
     * it is false and the ball is placed half-hidden with no animation.
     */
    private volatile boolean isFirstShow = true;//是否是首次展示
    /**
     * Kept so detachWindow can remove the runnable from the decor view before it runs.
     */
    private Runnable attachRunnable;
    /**
     * Panel opened from the ball; replaced on each open and set to null in onDismiss.
     */
    TapConnectDialog tapConnectDialog;
    DraggableHelper draggableHelper = new DraggableHelper();
    /**
     * Whole seconds since the epoch when the panel was last opened; sendPanelDurationEvent
     * subtracts it from the close time.
     */
    private volatile long connectDialogShowTimestamp = 0;//有效点击时间戳
    /**
     * Last collapse animator, kept so a snap that starts while it is running can cancel it.
     */
    private ValueAnimator collapsedAnimator = null;

    /**
     * Created once in initOrientationListener; enabled by show and attach, disabled by
     * detachWindow.
     */
    private OrientationEventListener orientationEventListener;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    /**
     * The application the callbacks are registered on, so dismiss can remove them with no activity.
     */
    private Application application;

    /**
     * Taken from the decor view when the ball is first inflated; setAlpha uses it to choose
     * between view alpha and drawable alpha with visibility.
     */
    private boolean isHardwareAccelerated = true;//is hw acc

    /**
     * 获取 TapConnect 入口悬浮球实例
     */
    public static FloatingWindow getInstance() {
        // The instance lives in the Single enum, so it is created once, when Single is first used.
        return Single.INSTANCE.floatingWindow;
    }


    /**
     * TapConnect 入口和面板的展示入口
     */
    public void show(Activity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // A second show while attaching or attached neither resets isFirstShow nor registers the
        // callbacks again.
        if (attachState > ATTACH_STATE_DETACHED) {
            return;
        }

        // Makes the coming attach play the snap animation at full alpha instead of placing the
        // ball half-hidden.
        isFirstShow = true;//是否为首次展示
        // Attaches to the given activity before the callbacks exist; a later resume of that same
        // activity returns early in attach, because the state is no longer DETACHED.
        attach(activity);
        // The callbacks object is made once and reused, so the unregister call below can find the
        // exact instance registered earlier.
        if (activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    //no need
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    //no need
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // attach only proceeds from DETACHED, so this works because the previous
                    // activity's pause has already detached the ball.
                    attach(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Removes the view, or cancels the pending attach, only when the paused
                    // activity is the current or target one; for any other activity nothing
                    // changes.
                    detachWindow(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    //no need
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    //no need
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    //no need
                }
            };
        }

        // Stored so dismiss can unregister the callbacks without needing an activity.
        application = activity.getApplication();
        // Unregistering first keeps repeated show calls, for example after a dismiss, from
        // registering the same callbacks twice.
        activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        //Listen to changes in screen orientation to adjust the position of the pop-up window
        initOrientationListener(activity);
    }

    /**
     * 主动调用dismiss 时，移除悬浮入口
     */
    public void dismiss() {
        // Removed first: with no activity left to detach from, they would still attach the entry
        // to the next resumed activity.
        if (activityLifecycleCallbacks != null && application != null) {
            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        // While only attaching, the pending attach of the destination activity is cancelled.
        Activity activity = currentActivityReference != null ? currentActivityReference.get() : null;
        if (activity == null && destActivityReference != null) {
            activity = destActivityReference.get();
        }
        if (activity == null) {
            // While paused nothing is attached: the panel and the position are still reset
            // through the activity that was last resumed.
            activity = TdsActivityManager.getInstance().getCurrentActivity();
        }
        if (activity == null) {
            return;
        }

        // Does nothing when the state is already DETACHED or when the activity is neither the
        // current nor the target one.
        detachWindow(activity);

        if (tapConnectDialog != null && tapConnectDialog.getDialog() != null
                && tapConnectDialog.getDialog().isShowing()) {
            tapConnectDialog.dismiss();
        }
        floatBallState = FLOAT_BALL_STATE_COLLAPSED;// 悬浮球状态重置为收起状态
        if (windowLayoutParams != null) {
            windowLayoutParams.y = -1;// 重置 y，下次 attach 时重新计算初始位置
        }
    }


    /**
     * DraggableHelper reads this view to listen to touches; it is null while detached.
     */
    @Override
    public View getContentView() {
        return floatingBall;
    }

    /**
     * 窗口attach操作
     */
    private void attach(Activity activity) {
        // Only a detached ball can start an attach; an attach that is pending or done blocks
        // further calls.
        if (activity == null || attachState > ATTACH_STATE_DETACHED) {
            return;
        }
        // Already showing in this very activity.
        if (currentActivityReference != null && currentActivityReference.get() != null && currentActivityReference.get() == activity) {
            return;
        }
        if (attachState > ATTACH_STATE_DETACHED) {
            return;
        }
        // Set before posting, so any other attach or show is turned away while the runnable waits.
        attachState = ATTACH_STATE_ATTACHING;
        destActivityReference = new WeakReference<>(activity);

        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }

        // Runs later on the activity's main thread and checks again, because a pause, a dismiss or
        // a rotation may have changed the state in the meantime.
        attachRunnable = new Runnable() {
            @Override
            public void run() {
                // A detachWindow in between moved the state back to DETACHED.
                if (attachState != ATTACH_STATE_ATTACHING) {
                    return;
                }
                if (currentActivityReference != null && currentActivityReference.get() != null && currentActivityReference.get() == activity) {
                    return;
                }

                // The pending target is some other activity, so this runnable no longer applies.
                if (destActivityReference != null && destActivityReference.get() != null && destActivityReference.get() != activity) {
                    return;
                }
                // The activity went away before the runnable ran: going back to DETACHED lets the
                // next resumed activity attach.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    attachState = ATTACH_STATE_DETACHED;
                    destActivityReference = null;
                    attachRunnable = null;
                    return;
                }
                // Example: 62 dp times a min scale of 1 on a density-3 screen gives a width of
                // about 186 px.
                if (windowLayoutParams == null) {
                    int winHeight = UIUtils.dp2px(activity, FLOAT_BALL_WINDOW_HEIGHT * ScreenHelper.getMinScale());
                    int winWidth = UIUtils.dp2px(activity, FLOAT_BALL_WINDOW_WIDTH * ScreenHelper.getMinScale());

                    windowLayoutParams = new WindowManager.LayoutParams();
                    // Not focusable keeps key and input focus with the activity; not touch modal
                    // lets touches outside the ball reach the windows behind; no layout limits
                    // lets x go negative so the ball can hang half off-screen; dim behind with
                    // dimAmount 0 dims nothing.
                    windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    // x and y are measured from the top-left corner of the screen.
                    windowLayoutParams.gravity = Gravity.START | Gravity.TOP;
                    windowLayoutParams.dimAmount = 0;
                    // Starts one full width off the left edge; with y at -1, setInitPosition then
                    // moves x to 0.
                    windowLayoutParams.x = -winWidth;
                    windowLayoutParams.y = -1;
                    windowLayoutParams.width = winWidth;
                    windowLayoutParams.height = winHeight;
                    windowLayoutParams.format = PixelFormat.TRANSPARENT;
                    // A panel window must carry the token of an app window, which is set from the
                    // decor view just below.
                    windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                }
                // Taken on every attach, because each activity window has its own token.
                windowLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();

                if (floatingBall == null) {
                    // Inflated with no parent; addView supplies the window layout params.
                    floatingBall = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.tapconnect_float_ball, null);
                    isHardwareAccelerated = activity.getWindow().getDecorView().isHardwareAccelerated();
                    floatingBallIcon = floatingBall.findViewById(R.id.iv_floatBall);
                    // The tap style shows the player's avatar when the current profile has one;
                    // the custom style loads the configured URL; otherwise the layout's own image
                    // stays.
                    TapConnectConfig config = TapConnectCore.getInstance().getTapConnectConfig();
                    TapConnectConfig.UIStyle uiStyle = config.entryStyle;
                    if (uiStyle != null && !TextUtils.isEmpty(uiStyle.type)) {
                        if (uiStyle.type.equals(TapConnectConfig.STYLE_TAP)) {
                            Profile profile = Profile.getCurrentProfile();
                            if (profile != null && !TextUtils.isEmpty(profile.getAvatar())) {
                                TdsImage.get(activity).load(profile.getAvatar()).roundCornerDp(100).into(floatingBallIcon);
                            }
                        } else if (uiStyle.type.equals(TapConnectConfig.STYLE_CUSTOM)
                                && !TextUtils.isEmpty(uiStyle.customUrl)) {
                            TdsImage.get(activity).load(uiStyle.customUrl).roundCornerDp(100).into(floatingBallIcon);
                        }
                    }
                } else {
                    TapConnectConfig config = TapConnectCore.getInstance().getTapConnectConfig();
                    TapConnectConfig.UIStyle uiStyle = config.entryStyle;
                    if (uiStyle != null && !TextUtils.isEmpty(uiStyle.type)) {
                        if (uiStyle.type.equals(TapConnectConfig.STYLE_TAP)) {
                            Profile profile = Profile.getCurrentProfile();
                            if (profile != null && !TextUtils.isEmpty(profile.getAvatar())) {
                                TdsImage.get(activity).load(profile.getAvatar()).roundCornerDp(100).into(floatingBallIcon);
                            }
                        }
                    }
                }

                // Must be set before setInitPosition, because that method and the helpers it calls
                // return early without a current activity.
                currentActivityReference = new WeakReference<>(activity);

                floatBallState = FLOAT_BALL_STATE_COLLAPSED;// 悬浮球状态重置为收起状态
                setInitPosition();//初始化位置和展示动画
                // 记录 attach 时的方向
                currentAngle = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                // setInitPosition may already have started the snap animator; any of its updates
                // that fire before the state changes below are skipped by updatePositionTo's state
                // check.
                activity.getWindowManager().addView(floatingBall, windowLayoutParams);
                destActivityReference = null;
                attachState = ATTACH_STATE_ATTACHED;
                // The helper reads the ball view through getContentView and reports drags and taps
                // back to this object.
                draggableHelper.bindWindow(FloatingWindow.this);

            }
        };
        // A zero delay still defers the work to a later pass of the main looper, after the caller
        // (show or a lifecycle callback) has returned.
        activity.getWindow().getDecorView().postDelayed(attachRunnable, 0);
    }

    /**
     * 窗口detach操作
     */
    private void detachWindow(Activity activity) {
        LogUtil.logd("detachWindow activity = " + activity + " attachState = " + attachState
                + " activityState is destroy = " + (activity != null ? activity.isDestroyed() : null));
        // Nothing to remove while detached, and a destroyed activity is left untouched.
        if (activity == null || attachState < ATTACH_STATE_ATTACHING || activity.isDestroyed()) {
            LogUtil.logd("not detach correct");
            return;
        }

        // Case one: the ball is already in this activity's window.
        if (currentActivityReference != null && currentActivityReference.get() != null
                && currentActivityReference.get() == activity) {
            LogUtil.logd("do remove attached window");
            // Runs while currentActivityReference is still set, because cancelCollapsedRunnable
            // needs its decor view to remove the callback.
            cancelCollapsedRunnable();
            if (floatingBall != null) {
                // Removed at once rather than on a later frame, so the view is gone before the
                // activity's pause finishes.
                activity.getWindowManager().removeViewImmediate(floatingBall);
            }
            currentActivityReference = null;
            attachState = ATTACH_STATE_DETACHED;

            // No orientation checks while nothing is attached; attach enables the listener again.
            if (orientationEventListener != null) {
                orientationEventListener.disable();
            }
            attachRunnable = null;

            // Dropping the views makes the next attach inflate and style the ball again.
            floatingBall = null;
            floatingBallIcon = null;

        } else if (destActivityReference != null && destActivityReference.get() != null
                && destActivityReference.get() == activity) {
            LogUtil.logd("do remove attaching window");
            if (attachRunnable != null) {
                activity.getWindow().getDecorView().removeCallbacks(attachRunnable);
            }
            destActivityReference = null;
            attachState = ATTACH_STATE_DETACHED;
            attachRunnable = null;
        }
    }


    /**
     * 根据屏幕方向初始化监听
     * 切换重新计算位置
     */
    private void initOrientationListener(Context activity) {
        if (orientationEventListener == null) {
            // Built with the application context, so the listener does not hold a particular
            // activity.
            orientationEventListener = new OrientationEventListener(activity.getApplicationContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Sensor readings are ignored unless the ball is fully attached.
                    if (attachState != ATTACH_STATE_ATTACHED) {
                        return;
                    }

                    // Lets through readings near 0, 90 or 270 degrees, or above 320; for example
                    // 200 is ignored. The actual decision below uses the display rotation, not
                    // this reading.
                    if (Math.abs(orientation - 270) < 30 || Math.abs(orientation - 90) < 30 || orientation > 320 || Math.abs(orientation) < 30) {
                        if (currentActivityReference != null && currentActivityReference.get() != null) {
                            Activity activity = currentActivityReference.get();
                            WindowManager mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                            int angle = mWindowManager.getDefaultDisplay().getRotation();
                            // The display really rotated since the attach: the ball is removed and
                            // attached again so its position suits the new screen size.
                            if (angle != currentAngle) {
                                LogUtil.logd("reattach");
                                windowLayoutParams.y = -1;//方向变化，销毁并重新展示，从初始位置启动动画。
                                detachWindow(activity);
                                // The re-attach plays the snap animation from the new default
                                // position.
                                isFirstShow = true;
                                // detachWindow has just set the state to DETACHED, so this attach
                                // goes ahead and posts a new runnable.
                                attach(activity);
                            }
                        }
                    }
                }
            };
        }
        // Enabled on every show, including a repeated one.
        orientationEventListener.enable();
    }

    public void onUpdatePosition(int dx, int dy) {
        if (windowLayoutParams == null) {
            return;
        }

        // The deltas are added to the params first, so the clamped result written back by
        // updatePositionTo becomes the new base for the next drag step.
        windowLayoutParams.x += dx;
        windowLayoutParams.y += dy;
        updatePositionTo(windowLayoutParams.x, windowLayoutParams.y);
    }

    /**
     * UI 线程执行
     *
     * @param x window x
     * @param y window y
     */
    private void updatePositionTo(int x, int y) {
        if (currentActivityReference == null || currentActivityReference.get() == null) {
            return;
        }

        if (attachState != ATTACH_STATE_ATTACHED) {
            return;
        }
        // Failures while measuring the screen or updating the layout are printed and ignored; the
        // ball keeps its last laid-out position.
        try {
            Point size = UIUtils.getRealScreenSize(currentActivityReference.get());
            int realWindowHeight = size.y;
            int realWindowWidth = size.x;

            if (windowLayoutParams != null) {
                windowLayoutParams.x = x;
                windowLayoutParams.y = y;
                // x is kept between -width/2 and screenWidth - width/2, so at least half of the
                // ball stays on screen; for a width of 186 on a 1080 px screen, x ranges from -93
                // to 987.
                if (windowLayoutParams.x < -windowLayoutParams.width / 2) {
                    windowLayoutParams.x = -windowLayoutParams.width / 2;
                }
                if (windowLayoutParams.x > realWindowWidth - windowLayoutParams.width / 2) {
                    windowLayoutParams.x = realWindowWidth - windowLayoutParams.width / 2;
                }
                // y is kept between 0 and the screen height itself, not the height minus the ball,
                // so the lower limit alone does not keep the whole ball visible.
                if (windowLayoutParams.y < 0) {
                    windowLayoutParams.y = 0;
                }
                if (windowLayoutParams.y > realWindowHeight) {
                    windowLayoutParams.y = realWindowHeight;
                }
                // The window manager is only updated while the activity is alive and the view
                // exists.
                if (currentActivityReference != null && currentActivityReference.get() != null
                        && !currentActivityReference.get().isDestroyed() && getContentView() != null) {
                    currentActivityReference.get().getWindowManager().updateViewLayout(getContentView(), windowLayoutParams);
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

    }

    @Override
    public void onDragStart() {
        // 点击悬浮球或拖动悬浮球，悬浮球设置为不透明
        setAlpha(1f);
        // 取消自动收起任务，在 ActionUp 中再启动
        cancelCollapsedRunnable();
    }

    /**
     * 处理拖动事件
     *
     * @param dx 水平像素偏移
     * @param dy 垂直像素偏移
     */
    @Override
    public void onDragging(int dx, int dy) {
        // 拖动过程中悬浮球状态为 ANIMATING
        floatBallState = FLOAT_BALL_STATE_ANIMATING;
        // The deltas come from DraggableHelper in pixels and are clamped in updatePositionTo.
        onUpdatePosition(dx, dy);
    }

    /**
     * 处理拖动结束，点击事件
     *
     * @param isClick 是否为点击事件
     */
    @Override
    public void onDragEnd(boolean isClick) {
        // A tap on a collapsed ball sets half alpha and a tap in any other state first snaps the
        // ball to its edge; both then open the panel, which hides the ball while it is visible.
        if (isClick) {
            if (floatBallState == FLOAT_BALL_STATE_COLLAPSED) {
                setAlpha(0.5f);
                TapConnectTrack.sendEvent(TapConnectTrack.TrackEvent.ENTRY_COLLAPSED_CLICK);
            } else {
                TapConnectTrack.sendEvent(TapConnectTrack.TrackEvent.ENTRY_EXPANDED_CLICK);
                doAdsorptionAnimation(getAdsorptionPosition());// 重置悬浮窗位置
            }
            showConnectDialog();
        } else {
            // A drag release snaps the ball to the nearer side edge, which also schedules the
            // collapse.
            doAdsorptionAnimation(getAdsorptionPosition());
        }
    }

    /**
     * Returns the snap target: x at the left or right edge, depending on which half holds the
     * ball's centre, and y starting from the current y, moved clear of a notch and kept away from
     * the top and bottom edges. Returns null without a current activity.
     */
    private PointF getAdsorptionPosition() {
        if (currentActivityReference == null || currentActivityReference.get() == null) {
            return null;
        }
        // The params always exist here, because both they and currentActivityReference are set in
        // the attach runnable and the params are never cleared.
        PointF adsorbPointF = new PointF(0, windowLayoutParams.y);// default

        int windowCenterX = windowLayoutParams.x + windowLayoutParams.width / 2;//悬浮球中心坐标
        int windowCenterY = windowLayoutParams.y + windowLayoutParams.height / 2;

        Point point = UIUtils.getRealScreenSize(currentActivityReference.get());
        int realWindowWidth = point.x;
        int realWindowHeight = point.y;
        // Example: screen 1080, ball width 186, centre x 700 > 540, so x = 1080 - 186 = 894, the
        // right edge; a centre at or left of 540 keeps x at 0.
        int cutWidth = realWindowWidth / 2;
        WindowManager windowManager = (WindowManager) currentActivityReference.get().getSystemService(Context.WINDOW_SERVICE);
        int angle = windowManager.getDefaultDisplay().getRotation();
        if (windowCenterX > cutWidth) {
            adsorbPointF.x = cutWidth * 2 - windowLayoutParams.width;// 右贴边
        }

        // EDGE_DISTANCE converted to pixels, kept above and below the ball.
        int padding = UIUtils.dp2px(currentActivityReference.get(), EDGE_DISTANCE);

        int height = realWindowHeight;

        // Notch bounds in the coordinates of the current rotation, or null when there is no notch.
        Rect notchRect = getNotchRect();
        if (notchRect != null) {
            LogUtil.logd(" find notch = " + notchRect.toString());

            // In rotation 90 the notch sits on the left edge and in rotation 270 on the right
            // edge; a conflict means the snapped ball overlaps the notch both across and along
            // that edge.
            if ((angle == Surface.ROTATION_90 && adsorbPointF.x <= notchRect.right
                    && adsorbPointF.y + windowLayoutParams.height >= notchRect.top
                    && adsorbPointF.y <= notchRect.bottom)
                    || (angle == Surface.ROTATION_270 && adsorbPointF.x + windowLayoutParams.width >= notchRect.left
                    && adsorbPointF.y + windowLayoutParams.height >= notchRect.top
                    && adsorbPointF.y <= notchRect.bottom)) {
                LogUtil.logd(" find conflict in landscape");
                // Ball centre nearer the notch bottom: place it just below the notch if it fits
                // with padding, else just above; nearer the top: above if it fits, else below.
                // Example: notch 400..700, centre 650, height 186 gives y = 700 when 700 + 186 +
                // padding is less than the screen height.
                if (Math.abs(windowCenterY - notchRect.top) > Math.abs(windowCenterY - notchRect.bottom)) {
                    if (notchRect.bottom + windowLayoutParams.height + padding < height) {
                        adsorbPointF.y = notchRect.bottom;
                    } else {
                        adsorbPointF.y = notchRect.top - windowLayoutParams.height;
                    }
                } else {
                    if (notchRect.top - windowLayoutParams.height - padding > 0) {
                        adsorbPointF.y = notchRect.top - windowLayoutParams.height;
                    } else {
                        adsorbPointF.y = notchRect.bottom;
                    }
                }
                // In rotation 270 the x is set so the ball ends at the notch's right side.
                if (angle == Surface.ROTATION_270) {
                    adsorbPointF.x = notchRect.right - windowLayoutParams.width;
                }
            } else if (angle == Surface.ROTATION_0
                    && adsorbPointF.y < notchRect.bottom
                    && adsorbPointF.x + windowLayoutParams.width >= notchRect.left
                    && adsorbPointF.x < notchRect.right) {
                adsorbPointF.y = notchRect.bottom;
            } else {
                if (adsorbPointF.y < padding) {
                    adsorbPointF.y = padding;
                }
                if (adsorbPointF.y + windowLayoutParams.height + padding > height) {
                    adsorbPointF.y = height - padding - windowLayoutParams.height;
                }
            }
        } else {
            // Example: screen height 2340, ball height 192, padding 45, so y is held between 45
            // and 2340 - 45 - 192 = 2103.
            if (adsorbPointF.y < padding) {
                adsorbPointF.y = padding;
            }
            if (adsorbPointF.y + windowLayoutParams.height + padding > height) {
                adsorbPointF.y = height - padding - windowLayoutParams.height;
            }
        }

        return adsorbPointF;
    }

    /**
     * @param dest 默认以y轴为基准进行动画
     *             贴边吸附动画
     */
    private void doAdsorptionAnimation(PointF dest) {
        // getAdsorptionPosition returns null without a current activity, and nothing is animated
        // then.
        if (dest == null) {
            return;
        }
        if (currentActivityReference == null || currentActivityReference.get() == null) {
            return;
        }
        // Stops a collapse still running, so that two animators do not drive x at once.
        if (collapsedAnimator != null && collapsedAnimator.isRunning()) {
            collapsedAnimator.cancel();
            LogUtil.logd("doAdsorptionAnimation cancel collapsed");
        }

        // 防止当前位置即为贴边位置，重置 状态 和倒计时
        // The entry is in place only when it already stands at both the snap's x and y.
        if (windowLayoutParams.x == dest.x && windowLayoutParams.y == (int) dest.y) {
            // Already at the snap point: no animation, the ball becomes expanded at once and the
            // collapse is scheduled exactly as at the end of the animation below.
            floatBallState = FLOAT_BALL_STATE_EXPANDED;
            TapConnectTrack.sendEvent(TapConnectTrack.TrackEvent.ENTRY_EXPANDED);
            // 动画结束后，延迟回缩
            collapsedRunnable = new Runnable() {
                @Override
                public void run() {
                    doCollapsedAnimation();
                }
            };
            currentActivityReference.get().getWindow().getDecorView().postDelayed(collapsedRunnable, 2000);

            return;
        }

        // x moves from its current value to the target over 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(windowLayoutParams.x * 1.0f, dest.x);
        valueAnimator.setDuration(300);
        // Captured before the animation starts, because updatePositionTo rewrites
        // windowLayoutParams.y on every frame and the interpolation needs the fixed starting
        // value.
        int originY = windowLayoutParams.y;

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curX = (float) animation.getAnimatedValue();
                // Y follows the animation's progress, also when x stays. Example: at fraction 0.5,
                // y is halfway between originY and dest.y.
                float fraction = animation.getAnimatedFraction();

                float curY = originY + (dest.y - originY) * fraction;

                // Modify position.
                updatePositionTo((int) curX, (int) curY);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Expanded means fully on screen and waiting for the delayed collapse.
                floatBallState = FLOAT_BALL_STATE_EXPANDED;
                TapConnectTrack.sendEvent(TapConnectTrack.TrackEvent.ENTRY_EXPANDED);
                // 动画结束后，延迟回缩
                collapsedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        doCollapsedAnimation();
                    }
                };
                // The activity may have gone while the animation ran, and then no collapse is
                // posted.
                if (currentActivityReference != null && currentActivityReference.get() != null) {
                    currentActivityReference.get().getWindow().getDecorView().postDelayed(collapsedRunnable, 2000);
                }
            }
        });
        valueAnimator.start();
        // Marks the ball as moving until onAnimationEnd sets it expanded.
        floatBallState = FLOAT_BALL_STATE_ANIMATING;
    }

    /**
     * 折叠悬浮球动画
     */
    private void doCollapsedAnimation() {
        LogUtil.logd("doCollapsedAnimation");
        if (currentActivityReference == null || currentActivityReference.get() == null) {
            return;
        }

        // Only an expanded ball collapses; a ball being dragged or already collapsed is left as it
        // is.
        if (floatBallState != FLOAT_BALL_STATE_EXPANDED) {
            return;
        }

        isFirstShow = false;// show once at least

        int originX = windowLayoutParams.x;
        int endX;
        // An x of 0 means snapped left, so the ball slides half its width further left; otherwise
        // it slides half its width right. Example: width 186 at x 894 ends at 987.
        if (windowLayoutParams.x == 0) {
            endX = -windowLayoutParams.width / 2;
        } else {
            endX = windowLayoutParams.x + windowLayoutParams.width / 2;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(windowLayoutParams.x * 1.0f, endX);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curX = (float) animation.getAnimatedValue();
                // Progress is taken from the position, and alpha falls from 1 to 0.5 along it;
                // halfway through the slide the alpha is 0.75.
                float fraction = (curX - originX) / (endX - originX);
                float curAlpha = 1.0f - 0.5f * fraction;

                // 设置 alpha
                if (floatingBall != null && floatingBall.getAlpha() > 0) {
                    setAlpha(curAlpha);
                }

                // Only x moves; y stays where the snap left it.
                updatePositionTo((int) curX, windowLayoutParams.y);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Collapsed means half off-screen at half alpha; a tap now goes the collapsed path
                // in onDragEnd.
                floatBallState = FLOAT_BALL_STATE_COLLAPSED;
                TapConnectTrack.sendEvent(TapConnectTrack.TrackEvent.ENTRY_COLLAPSED);
            }
        });
        valueAnimator.start();
        floatBallState = FLOAT_BALL_STATE_ANIMATING;
        // Kept so doAdsorptionAnimation can cancel the collapse if a snap starts while it runs.
        collapsedAnimator = valueAnimator;
    }

    /**
     * cancel collapsed action
     */
    private void cancelCollapsedRunnable() {
        // The callback is removed only while its activity is alive; the field is cleared in every
        // case.
        if (collapsedRunnable != null) {
            if (currentActivityReference != null
                    && currentActivityReference.get() != null
                    && !currentActivityReference.get().isDestroyed()) {
                currentActivityReference.get().getWindow().getDecorView().removeCallbacks(collapsedRunnable);
            }
        }
        collapsedRunnable = null;
    }

    /**
     * 展示 TapConnectDialog
     */
    private void showConnectDialog() {
        if (currentActivityReference == null || currentActivityReference.get() == null) {
            return;
        }

        if (tapConnectDialog != null && tapConnectDialog.getDialog() != null
                && tapConnectDialog.getDialog().isShowing()) { // 兼容快速点击
            return;
        }

        // A new dialog for each opening; registering this object as listener brings the ball back
        // in onDismiss.
        tapConnectDialog = new TapConnectDialog();
        tapConnectDialog.setShowStateListener(this);
        tapConnectDialog.show(currentActivityReference.get().getFragmentManager(), "TapConnectDialog");
        TapConnectTrack.sendEvent(TapConnectTrack.TrackEvent.PANEL_SHOW);

        connectDialogShowTimestamp = System.currentTimeMillis() / 1000;//记录打开面板时的时间戳，单位：s
        // 已展示 Dialog，停止自动回缩，悬浮球置为透明
        if (floatingBall != null && floatingBall.getVisibility() == View.VISIBLE) {
            if (floatBallState == FLOAT_BALL_STATE_EXPANDED) {
                cancelCollapsedRunnable();
            }
            setAlpha(0f);
        }
    }


    /**
     * Returns the first cutout rectangle in the coordinates of the current rotation, or, when none
     * is listed, a rectangle centred on the notched edge and built from the notch width and
     * height, or null when the screen has no notch.
     */
    private Rect getNotchRect() {
        if (currentActivityReference == null || currentActivityReference.get() == null) {
            return null;
        }
        WindowManager windowManager = (WindowManager) currentActivityReference.get().getSystemService(Context.WINDOW_SERVICE);
        int angle = windowManager.getDefaultDisplay().getRotation();

        Point point = UIUtils.getRealScreenSize(currentActivityReference.get());

        Window window = currentActivityReference.get().getWindow();
        List<Rect> list = NotchTools.getFullScreenTools().getNotchRectList(window);
        if (list != null && list.size() > 0) {
            // The rectangle is rewritten in place before it is returned.
            Rect firstRect = list.get(0);

            // Rotation 0 with the rectangle lying along a side edge: it is turned onto the top
            // edge using the short screen side W. Example: W 1080, rect (0, 400, 80, 680) becomes
            // (400, 0, 680, 80).
            if (angle == Surface.ROTATION_0 && firstRect.top > firstRect.left) {
                int copyRight = firstRect.right;
                firstRect.right = Math.min(point.x, point.y) - firstRect.top;
                firstRect.left = Math.min(point.x, point.y) - firstRect.bottom;
                firstRect.bottom = copyRight;

                firstRect.top = 0;
            } else {
                // Rotation 90 with the rectangle on the top edge: it is moved onto the left edge.
                // Example: W 1080, rect (400, 0, 680, 80) becomes (0, 400, 80, 680).
                if (angle == Surface.ROTATION_90 && firstRect.left >= firstRect.top) {
                    int copyLeft = firstRect.left;
                    firstRect.left = firstRect.top;
                    firstRect.top = Math.min(point.x, point.y) - firstRect.right;
                    firstRect.right = firstRect.bottom;
                    firstRect.bottom = Math.min(point.x, point.y) - copyLeft;
                } else if (angle == Surface.ROTATION_270 && firstRect.left >= firstRect.top) {
                    int copyLeft = firstRect.left;
                    firstRect.top = Math.min(point.x, point.y) - firstRect.right;
                    firstRect.right = Math.max(point.x, point.y);
                    firstRect.left = firstRect.right - firstRect.bottom;
                    firstRect.bottom = Math.min(point.x, point.y) - copyLeft;
                }
            }
            return firstRect;
        } else {
            // Fallback notch centred on the top edge in portrait, on the left edge in rotation 90
            // and on the right edge in rotation 270. Example: width 1080, notch width 300 and
            // height 80 give (390, 0, 690, 80).
            int notchWidth = NotchTools.getFullScreenTools().getNotchWidth(window);
            int notchHeight = NotchTools.getFullScreenTools().getNotchHeight(window);
            if (NotchTools.getFullScreenTools().isNotchScreen(window)) {
                int left = (point.x - notchWidth) / 2;
                int top = 0;
                int right = left + notchWidth;
                int bottom = notchHeight;
                if (angle == Surface.ROTATION_90) {
                    left = 0;
                    right = notchHeight;
                    top = (point.y - notchWidth) / 2;
                    bottom = top + notchWidth;
                } else if (angle == Surface.ROTATION_270) {
                    top = (point.y - notchWidth) / 2;
                    bottom = top + notchWidth;
                    left = point.x - notchHeight;
                    right = point.x;
                }
                return new Rect(left, top, right, bottom);
            } else {
                return null;
            }

        }
    }


    /**
     * Called in the attach runnable before addView; it sets the starting y and then either starts
     * the snap animation or places the ball half-hidden at once.
     */
    private void setInitPosition() {
        if (windowLayoutParams == null || floatingBall == null) {
            return;
        }
        if (currentActivityReference == null || currentActivityReference.get() == null) {
            return;
        }
        Point point = UIUtils.getRealScreenSize(currentActivityReference.get());
        int realHeight = point.y;

        WindowManager windowManager = (WindowManager) currentActivityReference.get().getSystemService(Context.WINDOW_SERVICE);
        int angle = windowManager.getDefaultDisplay().getRotation();

        LogUtil.logd("setInitPosition y = " + windowLayoutParams.y + " isFirstShow = " + isFirstShow);

        //窗口初始化时默认y值为-1，parmas.x为初始x，default setInitPosition
        if (windowLayoutParams.y < 0 || angle != currentAngle) {
            // The default position starts at the left edge.
            windowLayoutParams.x = 0;

            int originBottomMargin = ORIGIN_PORTRAIT_BOTTOM_MARGIN;
            if (angle == Surface.ROTATION_270 || angle == Surface.ROTATION_90) {
                originBottomMargin = ORIGIN_LANDSCAPE_BOTTOM_MARGIN;
            }
            //坐标系从左上角(0,0)开始
            windowLayoutParams.y = realHeight - windowLayoutParams.height - UIUtils.dp2px(currentActivityReference.get(), originBottomMargin * ScreenHelper.getScaleY());
        }

        // 计算吸附位置
        PointF pointF = getAdsorptionPosition();
        if (pointF != null) {
            windowLayoutParams.y = (int) pointF.y;
        }

        boolean isConnectDialogShowing = tapConnectDialog != null && tapConnectDialog.getDialog() != null
                && tapConnectDialog.getDialog().isShowing();
        // First show with no panel open: full alpha, and the snap animation moves the ball from
        // its current x to the edge.
        if (isFirstShow && !isConnectDialogShowing) {
            if (floatingBall != null) {
                setAlpha(1f);
            }
            doAdsorptionAnimation(pointF);
        } else {
            // Otherwise the ball goes straight to the half-hidden spot on its side. Example:
            // screen 1080, width 186, x > 540 gives 1080 - 93 = 987, else -93. It stays COLLAPSED
            // and is hidden with alpha 0 while the panel is open.
            int cutWidth = point.x / 2;
            if (windowLayoutParams.x > cutWidth) {
                windowLayoutParams.x = cutWidth * 2 - windowLayoutParams.width / 2;// 右贴边
            } else {
                windowLayoutParams.x = -windowLayoutParams.width / 2;
            }
            setAlpha(isConnectDialogShowing ? 0f : 0.5f);
        }
    }

    /**
     * 设置悬浮球透明度
     */
    private void setAlpha(float alpha) {
        if (floatingBall == null || currentActivityReference == null || currentActivityReference.get() == null) {
            return;
        }
        // With hardware acceleration the whole view's alpha is set; otherwise 0 hides the view and
        // other values scale the icon's background and image alpha, for example 0.5 gives 127 of
        // 255.
        if (isHardwareAccelerated) {
            floatingBall.setAlpha(alpha);
        } else {
            if (alpha == 0) {
                floatingBall.setVisibility(View.INVISIBLE);
            } else {
                if (floatingBall.getVisibility() == View.INVISIBLE) {
                    floatingBall.setVisibility(View.VISIBLE);
                }
                if (alpha < 1) {
                    floatingBallIcon.getBackground().setAlpha((int) (alpha * 255));
                    floatingBallIcon.getDrawable().setAlpha((int) (alpha * 255));
                } else {
                    floatingBallIcon.getBackground().setAlpha(255);
                    floatingBallIcon.getDrawable().setAlpha(255);
                }
            }
        }
    }

    private void log(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Log.i("FloatingWindow", msg);
    }

    /**
     * Reports the panel closing and its duration, then shows the ball again and snaps it, which
     * also restarts the 2 s collapse; the snap is skipped when the ball is not attached.
     */
    @Override
    public void onDismiss() {
        // TapConnectDialog dismiss, restore alpha of floating ball
        TapConnectTrack.sendEvent(TapConnectTrack.TrackEvent.PANEL_DISMISS);
        sendPanelDurationEvent();//埋点 记录展示退出面板视图的用户时长
        if (floatingBall != null && attachState == ATTACH_STATE_ATTACHED) {
            setAlpha(1f);
            doAdsorptionAnimation(getAdsorptionPosition());
        }
        // Cleared so the next tap creates a new panel.
        tapConnectDialog = null;
    }

    private void sendPanelDurationEvent() {
        try {
            TapConnectTrack.TrackEvent trackEvent = TapConnectTrack.TrackEvent.ENTRY_SHOW_DURATION;
            // Both timestamps are truncated to whole seconds; opened at 100.9 s and closed at
            // 103.2 s gives 103 - 100 = 3.
            long durationStamp = ((System.currentTimeMillis() / 1000) - connectDialogShowTimestamp);
            int time = (int) durationStamp;
            JSONObject extra = new JSONObject();
            // The extra is sent as a JSON string such as {"time":3}.
            extra.put("time", time);
            LogUtil.logd("panel show : " + time);
            trackEvent.behaviorModel.setEventExtra(extra.toString());
            TapConnectTrack.sendEvent(trackEvent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Also true while an attach is only pending, not just when the view has been added.
     */
    public boolean isShowing() {
        return attachState > ATTACH_STATE_DETACHED;
    }

    /**
     * Holds the single instance; the JVM initialises the enum once, on first use.
     */
    enum Single {
        INSTANCE;
        private final FloatingWindow floatingWindow = new FloatingWindow();
    }

    /**
     * Private, so getInstance is the only way to reach the ball.
     */
    private FloatingWindow() {
    }

}
