/*
 * Fetches the TapConnect config for a client id with a GET request and turns the response into
 * either a TapConnectConfig or a failure on the given callback. The endpoint depends on the region
 * and passes through HostReplaceUtil, which may replace the host. Replies come through
 * JsonWithHeadRequest, so the callbacks run on the Android main thread. One shared instance is
 * reached through getInstance.
 */
package com.tapsdk.tapconnect.net;

import com.tapsdk.tapconnect.constants.Constants;
import com.tapsdk.tapconnect.constants.ServerApi;
import com.tapsdk.tapconnect.entity.TapConnectConfig;
import com.tds.common.net.util.HostReplaceUtil;

import org.json.JSONObject;

public class ConfigService {
    public void getConfig(String clientId, boolean isCN, final Callback<TapConnectConfig> callback) {
        String baseUrl = (isCN ? ServerApi.BASE_URL : ServerApi.BASE_URL_IO).url;
        baseUrl = HostReplaceUtil.getInstance().getReplacedHost(baseUrl);
        final String path = String.format(ServerApi.INIT_CONFIG.url, clientId);
        // The URL-only constructor makes this a GET with no body.
        JsonWithHeadRequest request = new JsonWithHeadRequest(baseUrl + path, new JsonWithHeadRequest.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                // A response without success true, including one where the flag is missing, is
                // reported as OTHER with the whole body in the message.
                if (object != null && object.optBoolean("success")) {
                    try {
                        // getJSONObject throws when data is absent or not an object; that case
                        // lands in the catch as an OTHER failure.
                        JSONObject data = object.getJSONObject("data");
                        if (callback != null) {
                            callback.onSuccess(TapConnectConfig.getFromJson(data));
                        }
                    } catch (Throwable throwable) {
                        if (callback != null) {
                            callback.onFail(Constants.ERROR_CODE.OTHER, throwable.getMessage());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(Constants.ERROR_CODE.OTHER, "data = " + object);
                    }
                }
            }
        }, new JsonWithHeadRequest.ErrorListener() {
            @Override
            public void onErrorResponse(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
        request.execute();
    }

    public static ConfigService getInstance() {
        return Single.INSTANCE.service;
    }

    enum Single {
        INSTANCE;
        ConfigService service = new ConfigService();
    }
}
