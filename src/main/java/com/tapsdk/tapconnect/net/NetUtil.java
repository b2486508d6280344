/*
 * Builds the HTTP client that JsonWithHeadRequest later looks up. An AddXUAInterceptor attaches
 * the XUAParams from makeCommonHeaders, and the trust-all-certificates option follows
 * LogUtil.isDebug(). The client is then registered with Skynet under the SDK name.
 */
package com.tapsdk.tapconnect.net;

import android.app.Application;

import com.tapsdk.tapconnect.constants.Constants;
import com.tapsdk.tapconnect.utils.LogUtil;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.net.intercerptor.AddXUAInterceptor;
import com.tds.common.utils.GUIDHelper;

public class NetUtil {
    public static void initSkyNet(Application app) {
        TdsHttp.Client client = TdsHttp.newClientBuilder()
                .trustAllCerts(LogUtil.isDebug())
                .addInterceptor(new AddXUAInterceptor(makeCommonHeaders(app)))
                .build();
        // The base URL is left empty; ConfigService builds full URLs itself.
        TdsApiClient tdsApiClient = new TdsApiClient.Builder()
                .baseUrl("")
                .tdsClient(client)
                .build();
        Skynet.getInstance().registerTdsClient(Constants.SDK_INFO.SDK_NAME, tdsApiClient);
    }

    public static XUAParams makeCommonHeaders(Application app) {
        // GUIDHelper is initialized with the application before the XUAParams are built from the
        // SDK name and version.
        GUIDHelper.INSTANCE.init(app);
        return XUAParams.getCommonXUAParams(Constants.SDK_INFO.SDK_NAME,
                32803001,
                Constants.SDK_INFO.SDK_VERSION);
    }
}
