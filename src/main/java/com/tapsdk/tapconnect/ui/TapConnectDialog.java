/*
 * Shows the TapConnect panel as an unframed floating dialog. It displays the player's avatar and
 * name, the game icon and name, and buttons for moments, reviews and sharing. Views are filled
 * from the current profile and `TapConnectConfig`, falling back to the app's own icon and label.
 * Buttons hidden by the config keep their space, and reviews move to the top when moments are off.
 * On first start the window is sized from dp constants scaled by `ScreenHelper`, placed at the
 * left in landscape or the bottom in portrait, and made immersive. Later orientation changes only
 * move it.
 */
package com.tapsdk.tapconnect.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.moment.TapMoment;
import com.tapsdk.tapconnect.R;
import com.tapsdk.tapconnect.TapConnectCore;
import com.tapsdk.tapconnect.entity.TapConnectConfig;
import com.tapsdk.tapconnect.track.TapConnectTrack;
import com.taptap.sdk.Profile;
import com.tds.common.utils.NavigationBarUtil;
import com.tds.common.utils.TapGameUtil;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.image.TdsImage;
import com.tds.common.widgets.image.TdsRoundImageView;
import com.tds.plugin.click.SingleClickUtil;

import tds.androidx.core.view.WindowCompat;
import tds.androidx.core.view.WindowInsetsCompat;
import tds.androidx.core.view.WindowInsetsControllerCompat;

public class TapConnectDialog extends DialogFragment {
    protected static final String TAG = "TapConnectDialog";
    private ShowStateListener showStateListener;

    /**
     * Sizes in dp; each is multiplied by `ScreenHelper.getMinScale()` before use.
     */
    private final int DEFAULT_WINDOW_WIDTH = 320;
    private final int DEFAULT_WINDOW_HEIGHT = 334;
    private final int DEFAULT_MARGIN_BORDER = 40;

    /**
     * `onStart` runs on every start, but window sizing and avatar squaring happen only the first
     * time.
     */
    private boolean hasResizeWindow = false;

    /**
     * Stays -1 until the window has been placed; `checkOrientation` ignores configuration changes
     * before then.
     */
    private int currentOrientation = -1;

    TextView tv_userNickName;
    TextView tv_moment;
    TextView tv_review;
    TextView tv_share;
    TdsRoundImageView iv_userAvatar;
    TdsRoundImageView iv_userContainer_bg;
    TdsRoundImageView iv_gameIcon;
    TextView tv_gameName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.tapconnect_dialog_connect, container, false);

        initView(contentView);
        return contentView;
    }

    /**
     * Set before showing; `onDismiss` forwards to it when present.
     */
    protected void setShowStateListener(ShowStateListener showStateListener) {
        this.showStateListener = showStateListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!hasResizeWindow) {
            setWindowPositionAndStyle();
            resetAvatarSize();
            hasResizeWindow = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host activity it has focus again while the dialog shows, skipped if the
        // activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()){
            getActivity().onWindowFocusChanged(true);
        }
    }

    private void initView(View contentView){
        iv_userAvatar = contentView.findViewById(R.id.iv_user_avatar);
        tv_userNickName = contentView.findViewById(R.id.tv_user_nickname);
        tv_share = contentView.findViewById(R.id.tv_connect_share);
        iv_userContainer_bg = contentView.findViewById(R.id.iv_user_container_bg);
        iv_userContainer_bg.setCornerRadius(6);
        iv_gameIcon = contentView.findViewById(R.id.iv_game_icon);
        tv_gameName = contentView.findViewById(R.id.tv_game_name);

        iv_userAvatar.setBorderWidth(1);
        iv_userAvatar.isCircle(true);
        // Avatar and nickname are only set when non-empty; otherwise the layout defaults remain.
        Profile user = Profile.getCurrentProfile();
        if(user != null){
            if(!TextUtils.isEmpty(user.getAvatar())){
                TdsImage.get(getActivity()).load(user.getAvatar()).into(iv_userAvatar);
            }
            if(!TextUtils.isEmpty(user.getName())){
                tv_userNickName.setText(user.getName());
            }
        }

        iv_gameIcon.setBorderWidth(1);
        // Corner radius 4 is scaled and truncated, so a min scale of 0.8 gives 3.
        iv_gameIcon.setCornerRadius((int) (4f * ScreenHelper.getMinScale()));
        // Any Throwable while reading config or app info is only printed, and the panel is still
        // built with whatever was set so far.
        try {
            TapConnectConfig tapConnectConfig = TapConnectCore.getInstance().getTapConnectConfig();
            if (tapConnectConfig != null &&!TextUtils.isEmpty(tapConnectConfig.appIcon)){
                TdsImage.get(getActivity()).load(tapConnectConfig.appIcon).into(iv_gameIcon);
            } else {
                // 使用应用自身的图标
                int iconRes = getActivity().getApplicationInfo().icon;
                // An icon resource id of 0 means the app has none, so the layout default is kept.
                if (iconRes > 0) {
                    iv_gameIcon.setImageResource(iconRes);
                }
            }

            if (tapConnectConfig != null &&!TextUtils.isEmpty(tapConnectConfig.appName)){
                tv_gameName.setText(tapConnectConfig.appName);
            } else {
                // 使用应用自身的名称
                int labelRes = getActivity().getApplicationInfo().labelRes;
                if (labelRes > 0) {
                    tv_gameName.setText(labelRes);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        TapConnectConfig tapConnectConfig = TapConnectCore.getInstance().getTapConnectConfig();
        // The custom background is loaded only when the style type is custom and a URL is given.
        if (tapConnectConfig != null && tapConnectConfig.panelStyle != null &&TapConnectConfig.STYLE_CUSTOM.equals(tapConnectConfig.panelStyle.type) &&
                !TextUtils.isEmpty(tapConnectConfig.panelStyle.customUrl)) {
            TdsImage.get(getActivity()).load(tapConnectConfig.panelStyle.customUrl).into(iv_userContainer_bg);
        }

        RelativeLayout moment = contentView.findViewById(R.id.rl_moment_container);
        RelativeLayout reviews = contentView.findViewById(R.id.rl_reviews_container);
        LinearLayout llShare = contentView.findViewById(R.id.ll_share_container);

        tv_moment = contentView.findViewById(R.id.tv_moment);
        tv_moment.setText(UIUtils.getLocalizedString(getActivity(), R.string.connect_fun_moment));
        moment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored, and the click is tracked before the action runs.
                if (SingleClickUtil.isFastDoubleClick(v)){
                    return;
                }
                TapConnectTrack.sendEvent(TapConnectTrack.TrackEvent.PANEL_MOMENT_CLICK);
                TapMoment.open();
            }
        });

        tv_review = contentView.findViewById(R.id.tv_reviews);
        tv_review.setText(UIUtils.getLocalizedString(getActivity(), R.string.connect_fun_review));
        reviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SingleClickUtil.isFastDoubleClick(v)){
                    return;
                }
                TapConnectTrack.sendEvent(TapConnectTrack.TrackEvent.PANEL_REVIEW_CLICK);
                TapConnectConfig config = TapConnectCore.getInstance().getTapConnectConfig();
                // Without a config the appId is empty, as in the default config.
                String appId = config != null ? config.appId : "";
                // In China the TapTap app is tried with appId, falling back to the web page when
                // the call returns false. Elsewhere the global app and its web fallback do the same.
                if(TapConnectCore.getInstance().isCN()){
                    //调用TapTap进行评论
                    boolean result = TapGameUtil.openReviewInTapTap(getActivity(),appId,null);
                    //无法调用TapTap时，使用浏览器展示TapTap商店落地页
                    if(!result){
                        TapGameUtil.openWebDownloadUrlOfTapTap(getActivity(), appId, null);
                    }
                }else{
                    //调用TapTap国际版进行评论
                    boolean result = TapGameUtil.openReviewInTapGlobal(getActivity(),appId,null);
                    //无法调用TapTap国际版时，使用浏览器展示商店落地页
                    if(!result){
                        TapGameUtil.openWebDownloadUrlOfTapGlobal(getActivity(), appId, null);
                    }
                }

            }
        });

        tv_share.setText(UIUtils.getLocalizedString(getActivity(), R.string.connect_fun_share));
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SingleClickUtil.isFastDoubleClick(v)){
                    return;
                }
                TapConnectTrack.sendEvent(TapConnectTrack.TrackEvent.PANEL_SHARE_CLICK);
                // 分享功能
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                TapConnectConfig config = TapConnectCore.getInstance().getTapConnectConfig();
                // With no config the shared text is empty.
                shareIntent.putExtra(Intent.EXTRA_TEXT,  config != null ? config.sharedUrl : "");//分享内容
                shareIntent.setType("text/plain");
                //设置分享列表的标题，并且每次都显示分享列表
                startActivity(Intent.createChooser(shareIntent, "分享链接"));
            }
        });
        LinearLayout llFunContainer = contentView.findViewById(R.id.ll_fun_container);

        // Each feature counts as enabled when there is no config, so all three show by default.
        final boolean isMoment = checkFunEnabled(TapConnectConfig.MOMENT_TAG);
        final boolean isShare = checkFunEnabled(TapConnectConfig.SHARE_TAG);
        final boolean isReview = checkFunEnabled(TapConnectConfig.RATING_TAG);

        if (!isShare) {
            // INVISIBLE rather than GONE keeps the space, so the other buttons do not shift.
            llShare.setVisibility(View.INVISIBLE);
        }

        if (!isReview) {
            reviews.setVisibility(View.INVISIBLE);
        }

        if (!isMoment) {
            moment.setVisibility(View.INVISIBLE);
        }

        // 动态不可用时，将评价移到首位
        if (isReview && !isMoment) {
            // The top margin is cleared because reviews become the first child, then the view is
            // removed and re-added at index 0.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) reviews.getLayoutParams();
            layoutParams.topMargin = 0;
            reviews.setLayoutParams(layoutParams);
            llFunContainer.removeView(reviews);
            llFunContainer.addView(reviews,0);
        }
    }

    private void resetAvatarSize(){
        if(iv_userAvatar != null){
            // Posted so it runs after layout, when `getHeight()` is measured; width is set equal
            // to height so the circular avatar is square.
            iv_userAvatar.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_userAvatar.getLayoutParams();
                    layoutParams.width = iv_userAvatar.getHeight();
                    layoutParams.height = iv_userAvatar.getHeight();
                    iv_userAvatar.setLayoutParams(layoutParams);
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(showStateListener != null){
            showStateListener.onDismiss();
        }
    }

    /**
     * Landscape offsets the window from the start edge and centres it vertically; portrait offsets
     * it from the bottom and centres it horizontally. At density 3 with min scale 0.9, the window
     * is 864 px wide and 901 px tall, and the 40 dp margin becomes 36 dp.
     */
    private void setWindowPositionAndStyle(){
        if(getDialog() == null){
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            //隐藏状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams params = window.getAttributes();
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                params.x = UIUtils.dp2px(getActivity(), DEFAULT_MARGIN_BORDER*ScreenHelper.getMinScale());
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                params.y = UIUtils.dp2px(getActivity(), DEFAULT_MARGIN_BORDER*ScreenHelper.getMinScale());
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                currentOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
            params.height = (int) (UIUtils.dp2px(getActivity(), DEFAULT_WINDOW_HEIGHT)*ScreenHelper.getMinScale());
            params.width = (int) (UIUtils.dp2px(getActivity(), DEFAULT_WINDOW_WIDTH)*ScreenHelper.getMinScale());
            // From Android P the window may extend into short-edge display cutouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            // Position and size are applied before the flags and insets below are set on the same
            // window.
            window.setAttributes(params);

            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE;

            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getDecorView().setSystemUiVisibility(flag);
            // No dimming and a transparent background, so only the panel's own drawing is visible.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowCompat.setDecorFitsSystemWindows(window,false);
            View decorView = window.getDecorView();
            if(decorView != null){
                WindowInsetsControllerCompat windowInsetsControllerCompat = WindowCompat.getInsetsController(window,decorView);
                if (windowInsetsControllerCompat != null) {
                    // Hiding navigation bars with swipe-to-show keeps the panel immersive while
                    // bars can still be revealed briefly.
                    windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.navigationBars());//隐藏导航栏
                    windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
                    windowInsetsControllerCompat.setAppearanceLightNavigationBars(true);
                    windowInsetsControllerCompat.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            }
            NavigationBarUtil.hideNavigationBar(window);
        }
    }

    /**
     * Collapses the configuration orientation to landscape or portrait and repositions only when
     * it differs from the orientation used at the last placement.
     */
    public void checkOrientation(){
        if (getResources() == null) return;
        if(currentOrientation > -1){
            int orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
            if(orientation != currentOrientation){
                updateWindowPosition();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation();
    }

    /**
     * Moves the window without resizing it. The offset on the other axis is reset to 0 because
     * `params` still carries the previous orientation's offset.
     */
    public void updateWindowPosition(){
        if(getDialog() == null){
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                params.y = 0;
                params.x = UIUtils.dp2px(getActivity(), DEFAULT_MARGIN_BORDER*ScreenHelper.getMinScale());
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                params.x = 0;
                params.y = UIUtils.dp2px(getActivity(), DEFAULT_MARGIN_BORDER*ScreenHelper.getMinScale());
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                currentOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
            window.setAttributes(params);
        }
    }

    interface ShowStateListener{
        void onDismiss();
    }

    /**
     * Missing config means every feature is enabled.
     */
    private boolean checkFunEnabled(String funName) {
        TapConnectConfig config = TapConnectCore.getInstance().getTapConnectConfig();
        if (config != null) {
            return config.checkFunEnabled(funName);
        } else {
            return true;
        }
    }
}
