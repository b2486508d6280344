// Stand-in for the sign-in service's access token: the current one, set by TapLoginHelper.
package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    /**
     * The token lives only in memory here, so it is null after a restart until it is set again,
     * unlike the real sign-in service, which keeps the signed-in token.
     */
    private static volatile AccessToken current;

    public final String kid;
    public final String accessToken;
    public final String tokenType;
    public final String macKey;
    public final String macAlgorithm;

    public AccessToken(String kid, String accessToken, String tokenType, String macKey, String macAlgorithm) {
        this.kid = kid;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("kid", kid).put("access_token", accessToken).put("token_type", tokenType)
                    .put("mac_key", macKey).put("mac_algorithm", macAlgorithm).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
