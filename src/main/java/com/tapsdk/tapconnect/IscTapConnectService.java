/*
 * Bridges a shared TapConfig into TapConnect.init, under the service and method names given in its
 * annotations.
 */
package com.tapsdk.tapconnect;

import android.app.Activity;

import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

@IscService("TapConnect")
@SuppressWarnings("unused")
class IscTapConnectService {
    @IscMethod("init")
    public static void init(Activity activity, TapConfig tapConfig) {
        // A regionType of 0 maps to isCN true. Any other value uses the international endpoints.
        TapConnect.init(activity, tapConfig.clientId, tapConfig.clientToken, tapConfig.regionType == 0);
    }
}
