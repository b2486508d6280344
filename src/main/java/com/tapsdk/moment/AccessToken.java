package com.tapsdk.moment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The access token that the TapLogin service answers as JSON (kid, access_token, token_type,
 * mac_key, mac_algorithm).
 */
public class AccessToken {
    /**
     * The token's id, which the notice request carries.
     */
    public final String kid;

    public AccessToken(String json) throws JSONException {
        kid = new JSONObject(json).getString("kid");
    }
}
