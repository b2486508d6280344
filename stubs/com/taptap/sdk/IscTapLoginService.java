// Stand-in for the sign-in service's inter-SDK calls: "TapLogin" / "currentAccessToken" answers the token as JSON, or null.
package com.taptap.sdk;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

@IscService("TapLogin")
class IscTapLoginService {
    @IscMethod("currentAccessToken")
    static String currentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : token.toJsonString();
    }
}
