/*
 * Public entry points that forward initialization and the floating entry's visibility switch to
 * the TapConnectCore singleton, which holds all of the state.
 */
package com.tapsdk.tapconnect;

import android.app.Activity;

public class TapConnect {
    /**
     * SDK 初始化
     */
    public static void init(Activity context, String clientId, String clientToken) {
        // Defaults to the CN region.
        init(context, clientId, clientToken, true);
    }

    public static void init(Activity context, String clientId, String clientToken, boolean isCN) {
        TapConnectCore.getInstance().init(context, clientId, clientToken, isCN);
    }

    /**
     * 设置 TapConnect 悬浮入口的可见性
     *
     * TapConnect SDK 在初始化时，会在登录成功后显示悬浮入口。使用此方法，可以对入口进行动态的隐藏或显示。
     *
     */
    public static void setEntryVisible(boolean visible) {
        // Hiding persists: later logins and config loads won't show the entry again until this is
        // called with true.
        TapConnectCore.getInstance().setFloatingWindowEnabled(visible);
    }
}
