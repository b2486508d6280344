/*
 * Sends TapConnect usage events to a log tracker. `init` builds a tracker configuration whose
 * endpoint depends on region, registers it, and sets the `isInit` flag. `sendEvent` does nothing
 * until that flag is set. After that, it stamps the event's shared `BehaviorModel` with the
 * current player's openId and the screen orientation, then reports it through the same tracker
 * type that `init` registered.
 */
package com.tapsdk.tapconnect.track;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.tapsdk.tapconnect.constants.Constants;
import com.tapsdk.tapconnect.utils.LogUtil;
import com.taptap.sdk.Profile;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.tracker.model.BehaviorModel;
import com.tds.common.widgets.TdsActivityManager;

public class TapConnectTrack {
    /**
     * Set only at the end of `init`, so events sent earlier, or after an `init` that threw, are
     * silently dropped.
     */
    private static boolean isInit = false;
    public static final String TRACKER_ENDPOINT_IO = "openlog.tapapis.com";

    public static final String TRACKER_ENDPOINT_DOMESTIC = "openlog.tapapis.cn";

    public static final String TRACKER_ENDPOINT_RND = "openlog.xdrnd.cn";

    /**
     * Each constant holds one `BehaviorModel` instance for the whole process, and `sendEvent`
     * mutates it in place, so fields set on one send stay on that model for the next send.
     */
    public enum TrackEvent {
        ENTRY_COLLAPSED(new BehaviorModel("TapConnect", "view", "float_button_semi", "show", "done", 1, "")),
        ENTRY_EXPANDED(new BehaviorModel("TapConnect", "view", "float_button_full", "show", "done", 1, "")),
        ENTRY_EXPANDED_CLICK(new BehaviorModel("TapConnect", "user", "float_button_full", "click", "done", 1, "")),
        ENTRY_COLLAPSED_CLICK(new BehaviorModel("TapConnect", "user", "float_button_semi", "click", "done", 1, "")),

        PANEL_SHOW(new BehaviorModel("TapConnect", "view", "game_service", "show", "done", 1, "")),
        PANEL_DISMISS(new BehaviorModel("TapConnect", "view", "game_service", "hide", "done", 1, "")),

        ENTRY_SHOW_DURATION(new BehaviorModel("TapConnect", "view", "game_service", "time", "done", 1, "")),

        PANEL_MOMENT_CLICK(new BehaviorModel("TapConnect", "user", "game_service_moments_button", "click", "done", 1, "")),
        PANEL_REVIEW_CLICK(new BehaviorModel("TapConnect", "user", "game_service_reviews", "click", "done", 1, "")),
        PANEL_SHARE_CLICK(new BehaviorModel("TapConnect", "user", "game_service_share", "click", "done", 1, ""));

        public final BehaviorModel behaviorModel;

        TrackEvent(BehaviorModel behaviorModel){
            this.behaviorModel = behaviorModel;
        }
    }

    /**
     * The region flag picks the domestic or the international log host. The host then goes through
     * `HostReplaceUtil`, so the endpoint actually used may differ from the constant.
     */
    public static void init(final Activity activity, String accessKey, String accessSecret,boolean isDomestic){
        String endpoint = isDomestic ? TRACKER_ENDPOINT_DOMESTIC
                : TRACKER_ENDPOINT_IO;
        final String replacedHost = HostReplaceUtil.getInstance().getReplacedHost(endpoint);
        TdsTrackerConfig tapSdkTrackerConfig = new TdsTrackerConfig.Builder()
                .withTrackerType(4)
                .withAccessKeyId(accessKey)
                .withClientId(accessKey)
                .withAccessKeySecret(accessSecret)
                .withEndPoint(replacedHost)
                .withProjectName("tds")
                .withLogStore("tap-connect")
                .withSdkVersion(32803001)
                .withSdkVersionName(Constants.SDK_INFO.SDK_VERSION)
                .build(activity.getApplicationContext());
        // Tracker type 4 registered here is the same type `sendEvent` reports through; the two
        // must stay equal or events go to no registered tracker.
        TdsTrackerManager.registerTracker(tapSdkTrackerConfig);
        isInit = true;
    }

    public static void sendEvent(TrackEvent trackEvent){
        if(trackEvent == null || !isInit){
            return;
        }
        LogUtil.logd(" send trackEvent :" + trackEvent.behaviorModel.source);
        BehaviorModel behaviorModel = trackEvent.behaviorModel;
        // The openId is only written when a profile exists; with no profile the model keeps
        // whatever openId an earlier send put on it.
        if(Profile.getCurrentProfile() != null ){
            behaviorModel.setOpenId(Profile.getCurrentProfile().getOpenid());
        }

        Activity activity = TdsActivityManager.getInstance().getCurrentActivity();
        if(activity != null){
            //调整屏幕方向
            int orientation = 1;
            int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getRotation();
            // Rotation 0 or 180 gives orientation 0, and 90 or 270 leaves it at 1; for example, a
            // phone turned to ROTATION_90 reports 1.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                orientation = 0;
            }
            behaviorModel.setOrientation(orientation);
        }
        // 调用 sdk 上报方法
        TdsTrackerManager.getInstance()
                .withTrackerType(4)
                .withTrackerEvent(new TdsTrackerManager.TrackerEvent().withBehaviorModel(behaviorModel))
                .track();
    }
}
