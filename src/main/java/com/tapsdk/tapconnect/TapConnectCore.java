/*
 * Keeps the single process-wide TapConnect state and decides when the floating entry is shown.
 * init sets up networking, tracking and the TAP login listener, then fetches the remote config
 * asynchronously. Either the fetched config or the cached fallback lands in tapConnectConfig and
 * triggers showEntry. The entry appears only when a config is present and active, visibility is
 * enabled and the user counts as logged in. For that reason showEntry is re-run from
 * onLoginSuccess and setFloatingWindowEnabled, while logout and disabling dismiss the entry.
 */
package com.tapsdk.tapconnect;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.tapconnect.entity.TapConnectConfig;
import com.tapsdk.tapconnect.net.Callback;
import com.tapsdk.tapconnect.net.ConfigService;
import com.tapsdk.tapconnect.net.NetUtil;
import com.tapsdk.tapconnect.track.TapConnectTrack;
import com.tapsdk.tapconnect.ui.FloatingWindow;
import com.tapsdk.tapconnect.ui.ScreenHelper;
import com.tapsdk.tapconnect.utils.LogUtil;
import com.taptap.sdk.AccessToken;
import com.tds.common.account.AccountUser;
import com.tds.common.account.LoginStatusListener;
import com.tds.common.account.LoginStatusManager;
import com.tds.common.account.TdsAccount;
import com.tds.common.utils.DeviceUtils;
import com.tds.common.widgets.TdsActivityManager;
import com.tds.plugin.click.SingleClickUtil;

public class TapConnectCore implements LoginStatusListener {

    private String clientId;
    private volatile TapConnectConfig tapConnectConfig;
    private volatile boolean isLogged = false;
    private boolean isCN = true;
    private volatile boolean isInit = false;
    private volatile boolean enabled = true;

    enum Single {
        INSTANCE;

        /**
         * The enum holder creates the instance lazily and hands out the same one through
         * getInstance.
         */
        final TapConnectCore tapConnectCore = new TapConnectCore();
    }

    public static TapConnectCore getInstance() {
        return Single.INSTANCE.tapConnectCore;
    }

    public void init(final Activity context, String clientId, String clientToken, boolean isCN) {
        // Validation runs before the isInit check, so even repeated calls with bad arguments
        // throw.
        if (context == null || TextUtils.isEmpty(clientId)) {
            throw new RuntimeException("invalid params : context or clientId is invalid");
        }
        if (isInit) {
            return;
        }
        // In a sandbox the SDK marks itself initialized without any setup. showEntry also returns
        // early there, so the entry never shows.
        if (DeviceUtils.isRunInSandbox()) {
            isInit = true;
            return;
        }
        NetUtil.initSkyNet(context.getApplication());
        this.isCN = isCN;
        this.clientId = clientId;
        SingleClickUtil.setFrozenTimeMillis(1000L);
        ScreenHelper.setDesignSize(context, 375, 812, 500, -1);
        TdsActivityManager.getInstance().setRootActivity(context);
        // Registering for TAP login events lets onLoginSuccess and onLogout drive the entry later.
        LoginStatusManager.registerLoginStatusListener(TdsAccount.AccountType.TAP, this);
        TapConnectTrack.init(context, clientId, clientToken, isCN);
        ConfigService.getInstance().getConfig(clientId, isCN, new Callback<TapConnectConfig>() {
            @Override
            public void onSuccess(TapConnectConfig data) {
                tapConnectConfig = data;
                // ConfigService only calls onSuccess with a config parsed from a present data
                // object, so data is not null here. Caching it gives onFail a fallback on a later
                // launch.
                tapConnectConfig.saveCache(context);
                showEntry();
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.logd("fetch TapConnect fail code = " + code + " msg = " + msg);
                // getFromCache returns a default config (isActive true) when nothing is cached. A
                // first-run fetch failure therefore still lets a logged-in user see the entry.
                tapConnectConfig = TapConnectConfig.getFromCache(context);
                showEntry();
            }
        });
        isInit = true;
    }

    public boolean isCN() {
        return this.isCN;
    }

    public String getClientId() {
        return clientId;
    }

    public TapConnectConfig getTapConnectConfig() {
        return tapConnectConfig;
    }

    private void showEntry() {
        if (DeviceUtils.isRunInSandbox()) {
            return;
        }
        // Either the login flag or an existing TapTap access token counts as logged in. Finding a
        // token sets the flag, so later calls skip the token lookup.
        if (tapConnectConfig != null && tapConnectConfig.isActive && enabled
                && (isLogged || AccessToken.getCurrentAccessToken() != null)) {
            isLogged = true;
            FloatingWindow.getInstance().show(TdsActivityManager.getInstance().getCurrentActivity());
        }
    }

    /* 当在已登录的情况下，调用此方法 隐藏悬浮入口 */
    protected void setFloatingWindowEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            showEntry();
        } else {
            FloatingWindow.getInstance().dismiss();
        }
    }

    @Override
    public void onLoginSuccess(AccountUser user) {
        isLogged = true;
        showEntry();
    }

    @Override
    public void onBindAccount(AccountUser user) {

    }

    @Override
    public void onUnBindAccount(String platform) {

    }

    @Override
    public void onLogout(TdsAccount.AccountType type) {
        // After the flag is cleared, showEntry needs a fresh login or an access token before it
        // shows the entry again.
        isLogged = false;
        FloatingWindow.getInstance().dismiss();
    }
}
