/*
 * Opens the TapTap Moment dialog in several modes (feed, scene, user page, text/image or video
 * publish) and relays what happens there to one host callback. Init stores the client id, starts
 * TapTapMomentPlatform with the activity, registers an HTTP client with Skynet, hooks application
 * lifecycle callbacks and re-registers a local broadcast receiver that maps internal action
 * strings to CALLBACK_CODE values. The open, publish and close methods reach the dialog through
 * TapTapMomentPlatform, all but close by building a Config plus JSON payloads that openTapMoment
 * packs into a Bundle. The open and publish methods run checkInit, so init must come first.
 * fetchNotification gets a token from TapTapMomentModel and hands it to NoticeHandler.
 */
package com.tapsdk.moment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tapsdk.moment.utils.SimpleLocalBroadcastManager;
import com.tapsdk.moment.view.Alert;
import com.tapsdk.moment.view.BottomSheet;
import com.tapsdk.moment.view.FilePicker;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.net.intercerptor.AddXUAInterceptor;
import com.tds.common.reactor.exceptions.FlowException;
import com.tds.common.utils.GUIDHelper;
import com.tds.common.utils.UIUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the listener, client id, lifecycle hook and default orientation are
 * process-wide and shared by all callers.
 */
@SuppressWarnings("CanBeFinal")
public class TapMoment {
    /**
     * 分享文件类型-普通分享
     */
    static int MOMENT_TYPE_COMMON = MomentComponent.COMMON.type;
    /**
     * 分享文件类型-内容分享(纯文本或图片类型)
     */
    static int MOMENT_TYPE_PUBLISH_CONTENT = MomentComponent.MOMENT.type;
    /**
     * 分享文件类型-视频
     */
    static int MOMENT_TYPE_PUBLISH_VIDEO = MomentComponent.VIDEO.type;
    /**
     * 用户类型
     */
    static int MOMENT_TYPE_USER_DOMAIN = MomentComponent.USER.type;
    /**
     * 话题类型
     */
    static int MOMENT_TYPE_SCENE_ENTRY = MomentComponent.SCENE.type;

    public static final String TAG = "TapTapMomentSdk";

    /**
     * Used both as the key the API client is registered under in Skynet and as the SDK name inside
     * the X-UA header parameters.
     */
    public static final String SDK_NAME = "TdsMoment";
    /**
     * Passed together with SDK_VERSION into XUAParams.getCommonXUAParams when the common headers
     * are built.
     */
    public static final String SDK_VERSION_NAME = "3.28.3";
    public static final int SDK_VERSION = 32803001;

    // TapTapMomentSdk 的回调 code 码
    /**
     * 话题弹窗弹出
     */
    public static final int CALLBACK_CODE_MOMENT_APPEAR = 30000;
    /**
     * 话题弹窗消失
     */
    public static final int CALLBACK_CODE_MOMENT_DISAPPEAR = 30100;
    /**
     * 发布成功
     */
    public static final int CALLBACK_CODE_PUBLISH_SUCCESS = 10000;
    /**
     * 发布失败
     */
    public static final int CALLBACK_CODE_PUBLISH_FAIL = 10100;
    /**
     * 发布取消
     */
    public static final int CALLBACK_CODE_PUBLISH_CANCEL = 10200;
    /**
     * 动态页面关闭确认
     */
    public static final int CALLBACK_CODE_ClOSE_CONFIRM = 50100;
    /**
     * 动态页面关闭取消
     */
    public static final int CALLBACK_CODE_ClOSE_CANCEL = 50000;

    /**
     * 通知数据获取成功回调码
     */
    public static final int CALLBACK_CODE_GET_NOTICE_SUCCESS = 20000;
    /**
     * 通知数据获取失败回调码
     */
    public static final int CALLBACK_CODE_GET_NOTICE_FAIL = 20100;
    /**
     * 初始化成功回调码
     */
    public static final int CALLBACK_CODE_INIT_SUCCESS = 40000;
    /**
     * 初始化失败回调码
     */
    public static final int CALLBACK_CODE_INIT_FAIL = 40100;
    /**
     * 登录成功
     */
    public static final int CALLBACK_CODE_LOGIN_SUCCESS = 60000;
    /**
     * 触发场景事件
     */
    public static final int CALLBACK_CODE_SCENE_EVENT = 70000;


    /**
     * Sent from onActivityPaused, not onActivityStopped, and only for the activity held by
     * TapTapMomentPlatform.
     */
    public static final int CALLBACK_CODE_ON_STOP = 500;
    /**
     * Sent from onActivityResumed under the same activity check as CALLBACK_CODE_ON_STOP.
     */
    public static final int CALLBACK_CODE_ON_RESUME = 600;


    // TapTapMomentSDK 内部广播事件
    public static final String TAP_MOMENT_APPEAR_ACTION = "appear.moment.taptap.action";
    /**
     * These action strings are the cases the receiver in initSdk switches on; the close confirm
     * and cancel actions are sent by the Alert built in closeMoment.
     */
    public static final String TAP_MOMENT_DISAPPEAR_ACTION = "disappear.moment.taptap.action";
    public static final String TAP_MOMENT_PUBLISH_SUCCESS_ACTION = "publish_success.moment.taptap.action";
    public static final String TAP_MOMENT_PUBLISH_FAIL_ACTION = "publish_fail.moment.taptap.action";
    public static final String TAP_MOMENT_PUBLISH_CANCEL_ACTION = "publish_cancel.moment.taptap.action";

    public static final String TAP_MOMENT_CLOSE_CONFIRM_ACTION = "close_confirm.moment.taptap.action";
    public static final String TAP_MOMENT_CLOSE_CANCEL_ACTION = "close_cancel.moment.taptap.action";
    public static final String TAP_MOMENT_LOGIN_SUCCESS_ACTION = "login_success.moment.taptap.action";
    public static final String TAP_MOMENT_SCENE_EVENT_ACTION = "scene_event.moment.taptap.action";

    /**
     * Shared token source for getNoticeData; it picks the XD SDK path or the ISC path on each
     * request.
     */
    private static TapTapMomentModel model = new TapTapMomentModel();

    /**
     * The single host listener; it is read at the moment each event fires, so a later setCallback
     * still receives events, and while it is null every event is dropped.
     */
    private static TapMomentCallback tapMomentListener;

    /**
     * The lifecycle callbacks of the last init, removed before the next init adds its own, so
     * resume and pause are reported once.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Null until an init call gets past the activity null check; checkInit throws while it is null
     * and the notice flow reports failure.
     */
    private static String clientId;

    /**
     * These values go unchanged into the Bundle's "orientation" entry; DEFAULT is also what Config
     * starts with.
     */
    public static int ORIENTATION_DEFAULT = -1;
    public static int ORIENTATION_LANDSCAPE = 0;
    public static int ORIENTATION_PORTRAIT = 1;
    public static int ORIENTATION_SENSOR = 2;


    // 预设全局快捷方向, 默认跟随手机方向
    public static int defaultOrientation = ORIENTATION_DEFAULT;

    /**
     * Overwritten by every init call, including the two-argument init, which passes true.
     */
    public static boolean isCN = false;


    /**
     * 初始化 TapMomentSDK
     *
     * @param clientId
     */
    public static void init(Activity activity, String clientId) {
        // The two-argument form goes through initSdk(activity, clientId), which fixes isCn to
        // true.
        initSdk(activity, clientId);
    }

    /**
     * 初始化 TapMomentSDK
     *
     * @param clientId
     */
    public static void init(Activity activity, String clientId, boolean isCn) {
        initSdk(activity, clientId, isCn);
    }

    /**
     * 设置 Moment 事件回调
     *
     * @param tapMomentCallback
     */
    public static void setCallback(TapMomentCallback tapMomentCallback) {
        // Can be set before init, and must be if the caller wants the INIT_SUCCESS or INIT_FAIL
        // code.
        tapMomentListener = tapMomentCallback;
    }

    /**
     * 设置预设全局快捷方向
     *
     * @param orientation
     */
    public static void setDefaultOrientation(int orientation) {
        // Only the overloads without an orientation argument read this, and they read it at call
        // time, so a change affects later calls only.
        defaultOrientation = orientation;
    }

    /**
     * 打开话题主页面
     *
     * @param orientation 自定义屏幕方位优先级高于全局
     */
    public static void open(int orientation) {
        // The init check is not done here but inside openTapMoment(Config) before the dialog is
        // requested.
        Config mConfig = new Config();
        mConfig.setOrientation(orientation);
        openTapMoment(mConfig);
    }

    /**
     * 打开话题主页面 使用默认全局方位
     */
    public static void open() {
        open(defaultOrientation);
    }

    /**
     * 使用 TapTap 应用内协议打开页面
     * {@link Page.PAGE_SHORT_CUT }
     * {@link Page.PAGE_USER }
     * 并配置对应的参数
     * {@link Page.PAGE_SCENE_ID_EXTRA_PARAM }
     * {@link Page.PAGE_USER_ID_EXTRA_PARAM }
     *
     * @param orientation
     * @param page
     * @param extraParams key-value
     */
    public static void directlyOpen(int orientation, String page, Map<String, String> extraParams) {
        // The page is matched by exact equality, so a null page throws NullPointerException and a
        // missing map entry passes a null id on.
        if (page.equals(Page.PAGE_SHORT_CUT)) {
            openSceneEntry(orientation, extraParams.get(Page.PAGE_SCENE_ID_EXTRA_PARAM));
        } else if (page.equals(Page.PAGE_USER)) {

            openUserCenter(orientation, extraParams.get(Page.PAGE_USER_ID_EXTRA_PARAM));
        } else {
            throw new IllegalArgumentException("unsupported page type");
        }
    }

    /**
     * 使用 TapTap 应用内协议打开页面
     * {@link Page.PAGE_SHORT_CUT }
     * {@link Page.PAGE_USER }
     * 并配置对应的参数
     * {@link Page.PAGE_SCENE_ID_EXTRA_PARAM }
     * {@link Page.PAGE_USER_ID_EXTRA_PARAM }
     *
     * @param page        对应页面
     * @param extrasParam 页身参数
     */
    public static void directlyOpen(String page, Map<String, String> extrasParam) {
        directlyOpen(defaultOrientation, page, extrasParam);
    }


    /**
     * 打开对应话题页面
     *
     * @param orientation 自定义屏幕方位优先级高于全局
     * @param id
     */
    public static void openSceneEntry(int orientation, String id) {
        Config mConfig = new Config();
        mConfig.setOrientation(orientation);
        // Throws if init has not run, before any JSON is built.
        checkInit();
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id travels as "params" while mediaData is null, so the Bundle's "data" entry becomes
        // an empty string.
        openTapMoment(mConfig, MOMENT_TYPE_SCENE_ENTRY, null, param);
    }

    /**
     * 打开对应话题页面 使用默认全局方位
     *
     * @param id
     */
    public static void openSceneEntry(String id) {
        openSceneEntry(defaultOrientation, id);
    }

    /**
     * 打开对应的用户页面
     *
     * @param orientation
     * @param id
     */
    public static void openUserCenter(int orientation, String id) {
        checkInit();
        Config mConfig = new Config();
        mConfig.setOrientation(orientation);
        Log.d("moment", "openUserMoment id = " + id);
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same shape as openSceneEntry except the show type; compare openUserMomentById, which
        // sends the id under "tap_id" instead of "id".
        openTapMoment(mConfig, MOMENT_TYPE_USER_DOMAIN, null, param);
    }

    /**
     * 打开对应的用户页面 使用默认全局方位
     *
     * @param id
     */
    public static void openUserCenter(String id) {
        openUserCenter(defaultOrientation, id);
    }

    /**
     * 发布视频到用户动态
     *
     * @param orientation 自定义屏幕方位优先级高于全局
     * @param localPath   本地视频地址
     */
    public static void publishVideo(int orientation, String[] localPath, String title, String desc) {
        checkInit();
        Config mConfig = new Config();
        mConfig.setOrientation(orientation);
        // Paths are filtered through FilePicker against the platform activity; a null or empty
        // result leaves "video_paths" out of the payload.
        JSONArray videoPath = FilePicker.getFileValidPathArray(localPath, TapTapMomentPlatform.getActivity());
        JSONObject mediaData = new JSONObject();
        try {
            // Each field is added only when non-empty, so a call with no valid paths, title or
            // description sends "{}" as the data.
            if (videoPath != null && videoPath.length() > 0) {
                mediaData.put("video_paths", videoPath);
            }
            if (title != null && title.length() > 0) {
                mediaData.put("title", title);
            }
            if (desc != null && desc.length() > 0) {
                mediaData.put("desc", desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(mConfig, MOMENT_TYPE_PUBLISH_VIDEO, mediaData);
    }

    /**
     * 发布视频到用户动态
     * 使用预置全局方位
     *
     * @param localPath 本地视频地址
     */
    public static void publishVideo(String[] localPath, String title, String desc) {
        publishVideo(defaultOrientation, localPath, title, desc);
    }

    /**
     * 发布视频和封面到用户动态
     *
     * @param orientation 自定义屏幕方位优先级高于全局
     * @param localPath   本地视频地址
     * @param coverPath   封面地址
     */
    public static void publishVideo(int orientation, String[] localPath, String[] coverPath, String title, String desc) {
        checkInit();
        Config mConfig = new Config();
        mConfig.setOrientation(orientation);
        JSONArray videoPath = FilePicker.getFileValidPathArray(localPath, TapTapMomentPlatform.getActivity());
        // Cover images are filtered the same way and sent under "image_paths", the key
        // publishMoment also uses for images.
        JSONArray imagePath = FilePicker.getFileValidPathArray(coverPath, TapTapMomentPlatform.getActivity());
        JSONObject mediaData = new JSONObject();
        try {
            if (videoPath != null && videoPath.length() > 0) {
                mediaData.put("video_paths", videoPath);
            }
            if (imagePath != null && imagePath.length() > 0) {
                mediaData.put("image_paths", imagePath);
            }
            if (title != null && title.length() > 0) {
                mediaData.put("title", title);
            }
            if (desc != null && desc.length() > 0) {
                mediaData.put("desc", desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(mConfig, MOMENT_TYPE_PUBLISH_VIDEO, mediaData);
    }

    /**
     * 发布视频和封面到用户动态
     * 使用预置全局方位
     *
     * @param localPath 本地视频地址
     * @param coverPath 封面地址
     */
    public static void publishVideo(String[] localPath, String[] coverPath, String title, String desc) {
        publishVideo(defaultOrientation, localPath, coverPath, title, desc);
    }


    /**
     * 发布包含图文混排到用户动态
     *
     * @param orientation 自定义屏幕方位优先级高于全局
     * @param localPath   本地图片地址
     * @param body        文字内容
     */
    public static void publish(int orientation, String[] localPath, String body) {
        // The init check happens inside publishMoment, not here.
        Config mConfig = new Config();
        mConfig.setOrientation(orientation);
        publishMoment(mConfig, localPath, body);
    }

    /**
     * 发布包含图文混排到用户动态
     * 使用预置全局方位
     *
     * @param localPath 本地图片地址
     * @param body      文字内容
     */
    public static void publish(String[] localPath, String body) {
        publish(defaultOrientation, localPath, body);
    }

    /**
     * 关闭动态页面
     */
    public static void close() {
        closeMoment();
    }

    /**
     * 关闭动态页面
     * 弹出二次确认窗口，点击确认按钮关闭动态页面
     * 点击取消按钮继续停留在动态页面
     *
     * @param title
     * @param content
     */
    public static void closeWithConfirmWindow(String title, String content) {
        closeMoment(title, content);
    }

    /**
     * 显式向云端拉取新消息状态，消息数据通过回调告知调用者
     * <ul>
     * <li>{@link TapMoment#CALLBACK_CODE_GET_NOTICE_SUCCESS}
     * <li>{@link TapMoment#CALLBACK_CODE_GET_NOTICE_FAIL}
     */
    public static void fetchNotification() {
        getNoticeData();
    }

    private static void initSdk(Activity activity, String clientId) {
        // Defaults the region flag to true when the caller did not give one.
        initSdk(activity, clientId, true);
    }

    private static void initSdk(Activity activity, String clientId, boolean isCn) {
        // Set before the activity check, so even a failed init changes the region flag.
        isCN = isCn;
        // With a null activity, nothing else is set up: the client id and any earlier
        // registrations stay as they were.
        if (activity == null) {
            if (tapMomentListener != null) {
                tapMomentListener.onCallback(CALLBACK_CODE_INIT_FAIL, "invalid activity");
            }
            return;
        }

        // Must come before initSkynet, because makeCommonHeaders reads
        // TapTapMomentPlatform.getActivity() to set up GUIDHelper.
        TapTapMomentPlatform.init(activity);
        initSkynet();
        // Assigned only after the platform and HTTP client are ready; from here on checkInit
        // passes as long as the platform holds an activity.
        TapMoment.clientId = clientId;

        // Removes the hook from a previous init so each resume or pause is reported once even
        // after repeated init calls.
        if (lifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Compared by identity with the activity the platform currently holds; resumes of
                // other activities are ignored.
                if (activity == TapTapMomentPlatform.getActivity()) {
                    if (tapMomentListener != null) {
                        tapMomentListener.onCallback(CALLBACK_CODE_ON_RESUME, "");
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // A pause of the platform activity is reported as CALLBACK_CODE_ON_STOP.
                if (activity == TapTapMomentPlatform.getActivity()) {
                    if (tapMomentListener != null) {
                        tapMomentListener.onCallback(CALLBACK_CODE_ON_STOP, "");
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        SimpleLocalBroadcastManager mSimpleLocalBroadcastManager = SimpleLocalBroadcastManager.getInstance();
        // Unregisters before registering the new receiver, mirroring the lifecycle hook handling
        // for repeated init.
        mSimpleLocalBroadcastManager.unRegisterReceiver();
        mSimpleLocalBroadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(String action, Map<String, String> data) {
                // A null action or a missing listener drops the event; the listener is looked up
                // at delivery time.
                if (action != null && tapMomentListener != null) {
                    switch (action) {
                        case TAP_MOMENT_APPEAR_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_MOMENT_APPEAR, "");
                            break;
                        case TAP_MOMENT_DISAPPEAR_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_MOMENT_DISAPPEAR, "");
                            break;
                        case TAP_MOMENT_PUBLISH_SUCCESS_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_SUCCESS, "");
                            break;
                        case TAP_MOMENT_PUBLISH_FAIL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_FAIL, "");
                            break;
                        case TAP_MOMENT_PUBLISH_CANCEL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_CANCEL, "");
                            break;
                        case TAP_MOMENT_CLOSE_CANCEL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_ClOSE_CANCEL, "");
                            break;
                        case TAP_MOMENT_CLOSE_CONFIRM_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_ClOSE_CONFIRM, "");
                            break;
                        case TAP_MOMENT_LOGIN_SUCCESS_ACTION:
                            // Login success passes the "token" value from the broadcast data as
                            // the callback data; scene events pass "event" the same way.
                            tapMomentListener.onCallback(CALLBACK_CODE_LOGIN_SUCCESS, data.get("token"));
                            break;
                        case TAP_MOMENT_SCENE_EVENT_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_SCENE_EVENT, data.get("event"));
                            break;
                        // Unknown actions are ignored without a callback.
                        default:
                            break;
                    }
                }
            }
        });
        // Reported only if setCallback ran before init.
        if (tapMomentListener != null) {
            tapMomentListener.onCallback(CALLBACK_CODE_INIT_SUCCESS, "");
        }
    }

    private static void initSkynet() {
        // Every request from this client goes through an interceptor that adds the X-UA header
        // built by makeCommonHeaders.
        TdsHttp.Client tdsClient = TdsHttp.newClientBuilder().addInterceptor(new AddXUAInterceptor(makeCommonHeaders())).build();
        TdsApiClient.Builder builder = new TdsApiClient.Builder();
        TdsApiClient tdsApiClient = builder
                .baseUrl("")
                .tdsClient(tdsClient)
                .build();
        Skynet.getInstance().registerTdsClient(SDK_NAME, tdsApiClient);
    }

    private static XUAParams makeCommonHeaders() {
        // GUIDHelper is set up with the platform activity before the common header parameters are
        // built.
        GUIDHelper.INSTANCE.init(TapTapMomentPlatform.getActivity());
        return XUAParams.getCommonXUAParams(SDK_NAME, SDK_VERSION, SDK_VERSION_NAME);
    }

    private static void getNoticeData() {
        // Passes true for useXDCache, so the XD SDK path may use its cached token before the ISC
        // lookup.
        model.getAccessToken(true, new TapTapMomentModel.GetTapTokenListener() {
            @Override
            public void onSuccess(String accessTokenStr) {
                // A null client id here means init never completed, so the request is not made.
                if (accessTokenStr == null || clientId == null) {
                    if (tapMomentListener != null) {
                        tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, "invalid token or clientId");
                    }
                    return;
                }
                AccessToken accessToken;
                try {
                    accessToken = new AccessToken(accessTokenStr);
                } catch (JSONException e) {
                    if (tapMomentListener != null) {
                        tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, "invalid token");
                    }
                    // After the failure callback, the JSONException is rethrown unchecked to
                    // whoever invoked onSuccess.
                    throw new RuntimeException(e);
                }
                //发起数据请求
                sendNoticeRequest(accessToken);
            }

            @Override
            public void onFail(FlowException e) {
                if (tapMomentListener != null) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, e.getMessage());
                }
            }
        });
    }

    private static void sendNoticeRequest(AccessToken currentAccessToken) {
        // The listener maps NoticeHandler results onto GET_NOTICE_SUCCESS or GET_NOTICE_FAIL,
        // passing its message through as the callback data.
        NoticeHandler.getInstance(new NoticeHandler.NoticeListener() {
            @Override
            public void onGetNoticeSuccess(String msg) {
                if (tapMomentListener != null) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_SUCCESS, msg);
                }

            }

            @Override
            public void onGetNoticeFail(String msg) {
                if (tapMomentListener != null) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, msg);

                }
            }
        }).startObserverNotice(clientId, currentAccessToken);
    }

    private static void openTapMoment(Config config) {
        // The plain feed open is the only route that checks init here; the other openTapMoment
        // overloads leave it to their callers.
        checkInit();
        openTapMoment(config, MOMENT_TYPE_COMMON, null);
    }


    /**
     * Images go under "image_paths" and the text under "content"; either is omitted when empty,
     * and checkInit runs first.
     */
    public static void publishMoment(Config config, String[] localPath, String body) {
        checkInit();
        JSONArray imagePath = FilePicker.getFileValidPathArray(localPath, TapTapMomentPlatform.getActivity());
        JSONObject mediaData = new JSONObject();
        try {
            if (imagePath != null && imagePath.length() > 0) {
                mediaData.put("image_paths", imagePath);
            }
            if (body != null && body.length() > 0) {
                mediaData.put("content", body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_PUBLISH_CONTENT, mediaData);

    }


    /**
     * Unlike openUserCenter, this sends the id under "tap_id".
     */
    static void openUserMomentById(Config config, String id) {
        Log.d("moment", "openUserMomentById id = " + id);
        checkInit();
        JSONObject param = new JSONObject();
        try {
            param.put("tap_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_USER_DOMAIN, null, param);
    }

    /**
     * Sends no "params" entry, since param is null.
     */
    private static void openTapMoment(Config config, int type, JSONObject mediaData) {
        openTapMoment(config, type, mediaData, null);
    }

    /**
     * Example: openSceneEntry(1, "42") yields type "moment", the client id, orientation 1,
     * show_type of the scene type, data "" and params {"id":"42"}.
     */
    private static void openTapMoment(Config config, int type, JSONObject mediaData, JSONObject param) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "moment");
        bundle.putString("client_id", clientId);
        bundle.putInt("orientation", config.orientation);
        bundle.putInt("show_type", type);
        bundle.putString("data", mediaData == null ? "" : mediaData.toString());
        if (param != null) {
            bundle.putString("params", param.toString());
        }
        TapTapMomentPlatform.showMomentDialog(bundle);
    }

    private static void closeMoment() {
        // If the dialog is up it closes now; otherwise the close is queued through
        // setMomentShowCallback to run when the dialog shows.
        if (TapTapMomentPlatform.isShowing()) {
            BottomSheet.dismissWhenShow();
            TapTapMomentPlatform.closeMomentDialog();
        } else {
            TapTapMomentPlatform.setMomentShowCallback(new Runnable() {
                @Override
                public void run() {
                    BottomSheet.dismissWhenShow();
                    TapTapMomentPlatform.closeMomentDialog();
                }
            });
        }
    }

    private static void closeMoment(String title, String content) {
        // 二次确认弹窗
        if (TextUtils.isEmpty(title)) {
            title = UIUtils.getLocalizedString(TapTapMomentPlatform.getActivity(), R.string.moment_dialog_title);
        }
        if (TextUtils.isEmpty(content)) {
            content = UIUtils.getLocalizedString(TapTapMomentPlatform.getActivity(), R.string.moment_dialog_content);
        }
        Alert alert = Alert.newInstance(title,
                content,
                UIUtils.getLocalizedString(TapTapMomentPlatform.getActivity(), R.string.moment_dialog_confirm),
                UIUtils.getLocalizedString(TapTapMomentPlatform.getActivity(), R.string.moment_dialog_cancel),
                false, new Alert.ClickStub() {
                    @Override
                    public void onPositive() {
                        super.onPositive();
                        // The broadcast reaches the receiver from initSdk, which reports
                        // CALLBACK_CODE_ClOSE_CONFIRM, and then the dialog is closed.
                        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TAP_MOMENT_CLOSE_CONFIRM_ACTION);
                        closeMoment();
                    }

                    @Override
                    public void onNegative() {
                        super.onNegative();
                        // Cancel only reports CALLBACK_CODE_ClOSE_CANCEL through the receiver; the
                        // dialog stays open.
                        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TAP_MOMENT_CLOSE_CANCEL_ACTION);
                    }
                });
        // As in closeMoment, the alert is shown now if the dialog is up, or queued to show once it
        // appears.
        if (TapTapMomentPlatform.isShowing()) {
            alert.show(TapTapMomentPlatform.getActivity().getFragmentManager(), Alert.TAG);
        } else {
            TapTapMomentPlatform.setMomentShowCallback(new Runnable() {
                @Override
                public void run() {
                    alert.show(TapTapMomentPlatform.getActivity().getFragmentManager(), Alert.TAG);
                }
            });
        }
    }

    private static void checkInit() {
        // The client id is checked first, so a never-initialized SDK always gets "please init
        // first" even if no activity is held either.
        if (clientId == null) {
            throw new RuntimeException("please init first");
        }
        if (TapTapMomentPlatform.getActivity() == null) {
            throw new RuntimeException("invalid activity setting");
        }
    }

    public static String getSdkVersion() {
        return "1.3.0";
    }

    /**
     * Carries only the orientation; each public open or publish method creates a fresh one and
     * overwrites the default.
     */
    public static class Config {
        public int orientation = ORIENTATION_DEFAULT;

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }
    }

    /**
     * Data is an empty string for most codes; it carries the token, scene event, notice message or
     * error text for the codes that have one.
     */
    public interface TapMomentCallback {
        /**
         * @param code 回调码，见 CALLBACK_CODE_* 常量
         * @param data 回调附带的数据或错误信息
         */
        void onCallback(int code, String data);
    }

    /**
     * Page values are compared by exact string equality in directlyOpen.
     */
    public static class Page {
        /**
         * 配置话题页面页面,需在params中配置参数 {@link Page.PAGE_SCENE_ID_EXTRA_PARAM}
         */
        public static final String PAGE_SHORT_CUT = "tap://moment/scene/";
        public static final String PAGE_SCENE_ID_EXTRA_PARAM = "scene_id";

        /**
         * 配置用户页面,需在params中配置参数 {@link Page.PAGE_USER_ID_EXTRA_PARAM}
         */
        public static final String PAGE_USER = "tap://moment/user/";
        public static final String PAGE_USER_ID_EXTRA_PARAM = "user_id";

    }
}
