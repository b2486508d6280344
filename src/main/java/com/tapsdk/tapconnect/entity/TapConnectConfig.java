/*
 * Models the remote TapConnect config and round-trips it through JSON. getFromJson reads the
 * server's data object, saveCache writes the same key layout into SharedPreferences, and
 * getFromCache reads it back through getFromJson. Missing fields fall back to permissive defaults,
 * so a missing or unreadable config still yields an active entry with every function enabled.
 * UIStyle covers the entry and panel themes, FunConfig holds the per-function switches, and
 * checkFunEnabled answers lookups against those switches.
 */
package com.tapsdk.tapconnect.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapConnectConfig {
    /**
     * Defaults to true, so configs built without a config object, including the empty fallback,
     * count as active.
     */
    public boolean isActive = true;
    public String appName;
    public String appIcon;
    public String appId = "";
    public String sharedUrl = "";
    public List<FunConfig> funConfigList;
    public UIStyle entryStyle;
    public UIStyle panelStyle;

    /**
     * All cached state lives in one string under CACHE_KEY in this private preferences file.
     */
    private static final String CACHE_NAME = "tap_connect_config";
    private static final String CACHE_KEY = "tap_connect_config_key";

    public static final String SHARE_TAG = "share";
    public static final String RATING_TAG = "reviews";
    public static final String MOMENT_TAG = "moment";

    public static TapConnectConfig getFromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        TapConnectConfig tapConnectConfig = new TapConnectConfig();
        try {
            // optString yields an empty string for absent keys, so these fields are never null
            // after parsing.
            tapConnectConfig.appName = object.optString("app_name");
            tapConnectConfig.appIcon = object.optString("app_icon");
            tapConnectConfig.appId = object.optString("app_id");
            tapConnectConfig.sharedUrl = object.optString("shared_url");

            JSONObject configObject = object.optJSONObject("config");
            if (configObject != null) {
                tapConnectConfig.isActive = configObject.optBoolean("isActive", true);
                // A UIStyle is created even when the theme object is absent; it then has type
                // default and a null customUrl.
                tapConnectConfig.entryStyle = new UIStyle(configObject.optJSONObject("entryTheme"));
                tapConnectConfig.panelStyle = new UIStyle(configObject.optJSONObject("infoBackgroundTheme"));
                JSONArray funArray = configObject.optJSONArray("functionList");
                if (funArray != null) {
                    tapConnectConfig.funConfigList = new ArrayList<>();
                    int funLen = funArray.length();
                    for (int i = 0; i < funLen; i++) {
                        // An array entry that isn't an object becomes a FunConfig with isActive
                        // true and a null name. checkFunEnabled never matches such an entry.
                        tapConnectConfig.funConfigList.add(new FunConfig(funArray.optJSONObject(i)));
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return tapConnectConfig;
    }

    public static TapConnectConfig getFromCache(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            String cacheData = sp.getString(CACHE_KEY, "");
            if (!TextUtils.isEmpty(cacheData)) {
                try {
                    return getFromJson(new JSONObject(cacheData));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a null context yields null. An empty or unparsable cache returns a default, active
        // config.
        return new TapConnectConfig();
    }

    /**
     * Writes the same keys that getFromJson reads, nesting isActive, the themes and the functions
     * under config.
     */
    public void saveCache(Context context) {
        if (context == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key. A null appName is therefore
            // omitted and reads back as an empty string.
            object.put("app_name", this.appName);
            object.put("app_id", this.appId);
            object.put("app_icon", this.appIcon);
            object.put("shared_url", this.sharedUrl);
            JSONObject configObject = new JSONObject();
            configObject.put("isActive", this.isActive);
            if (entryStyle != null) {
                configObject.put("entryTheme", entryStyle.toJson());
            }
            if (panelStyle != null) {
                configObject.put("infoBackgroundTheme", panelStyle.toJson());
            }
            // An empty list is not written and reads back as a null list; checkFunEnabled treats
            // both the same way.
            if (funConfigList != null && funConfigList.size() > 0) {
                // 保存 fun config
                JSONArray funArray = new JSONArray();
                for (FunConfig funConfig : this.funConfigList) {
                    funArray.put(funConfig.toJson());
                }
                configObject.put("functionList", funArray);
            }
            object.put("config", configObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(CACHE_KEY, object.toString());
            // apply writes to disk asynchronously, but the in-memory preferences see the new value
            // at once.
            editor.apply();
        }
    }

    public static final String STYLE_DEFAULT = "default";
    public static final String STYLE_TAP = "playerIcon";
    public static final String STYLE_CUSTOM = "custom";

    public static class UIStyle {
        public String type = STYLE_DEFAULT;
        public String customUrl;

        UIStyle(JSONObject object) {
            if (object != null) {
                // A missing type falls back to default, and a missing customUrl becomes an empty
                // string.
                type = object.optString("type", STYLE_DEFAULT);
                customUrl = object.optString("customUrl");
            }
        }

        public UIStyle(String type, String customUrl) {
            this.type = type;
            this.customUrl = customUrl;
        }

        JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("type",type);
                object.put("customUrl",customUrl);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    public static class FunConfig {
        public boolean isActive = true;
        public String name;

        FunConfig(JSONObject object) {
            if (object != null) {
                isActive = object.optBoolean("isActive", true);
                name = object.optString("name");
            }
        }

        public FunConfig(String name, boolean isActive) {
            this.name = name;
            this.isActive = isActive;
        }

        JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("isActive",isActive);
                object.put("name",name);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return object;
        }
    }


    /**
     * Returns the isActive of the first entry whose name equals the argument; an empty name or no
     * match yields true. Example: with [share:false, share:true], checkFunEnabled("share") is
     * false and checkFunEnabled("moment") is true.
     */
    public boolean checkFunEnabled(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        if (funConfigList != null && funConfigList.size() > 0) {
            for (FunConfig funConfig : funConfigList) {
                if (funConfig != null && name.equals(funConfig.name)) {
                    return funConfig.isActive;
                }
            }
        }
        return true;
    }
}
