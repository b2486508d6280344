package com.tds.achievement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's error body, {"code":..,"error":..}. A body that is not JSON keeps code 0 and the
 * body itself as the error.
 */
public class AchievementServerError {

  public int code;
  public String error;

  public static AchievementServerError parserFromJson(String json) {
    AchievementServerError serverError = new AchievementServerError();
    try {
      JSONObject jsonObject = new JSONObject(json == null ? "" : json);
      serverError.code = jsonObject.optInt("code");
      serverError.error = jsonObject.optString("error");
    } catch (JSONException e) {
      serverError.error = json;
    }
    return serverError;
  }
}
