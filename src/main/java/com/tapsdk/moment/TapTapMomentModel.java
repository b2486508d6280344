/*
 * Obtains the current TapTap access token, first asking the XD SDK to refresh it when that SDK is
 * present and then reading it through the ISC "TapLogin" service.
 */
package com.tapsdk.moment;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.reactor.exceptions.FlowException;

public class TapTapMomentModel {
    public interface GetTapTokenListener {
        void onSuccess(String token);
        void onFail(FlowException e);
    }

    /**
     * The boolean reaches only the XD SDK path; without the XD SDK the token is read straight from
     * ISC.
     */
    public void getAccessToken(boolean useXDCache, GetTapTokenListener listener) {
        if (XDSDKHelper.hasXDSdk()) {
            getTapTokenByXDSDK(useXDCache, listener);
        } else {
            getTapTokenByISCAsync(listener);
        }
    }

    /**
     * The code and message from the XD SDK are ignored; whatever they are, the token is then read
     * through ISC.
     */
    public void getTapTokenByXDSDK(boolean useCache, GetTapTokenListener listener) {
        XDSDKHelper.getCurrentTapToken(useCache, new XDSDKHelper.InvokeHandler() {
            @Override
            public void onResult(int code, String msg) {
                // get token
                getTapTokenByISCAsync(listener);
            }
        });
    }

    public void getTapTokenByISCAsync(GetTapTokenListener listener) {
        try {
            // The ISC call is synchronous, so the listener runs on the calling thread before this
            // method returns.
            final String token = (String) IscServiceManager.service("TapLogin").method("currentAccessToken").call();
            listener.onSuccess(token);
        } catch (IscException e) {
            e.printStackTrace();
            listener.onFail(new FlowException(9999, e.getMessage()));
        }
    }
}
