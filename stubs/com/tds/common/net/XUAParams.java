// Replacement for the shared library's X-UA header values: the SDK, the device and the install's id.
package com.tds.common.net;

import android.os.Build;
import android.net.Uri;

import com.tds.common.utils.GUIDHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class XUAParams {
    private final Map<String, String> values = new LinkedHashMap<>();

    public static XUAParams getCommonXUAParams(String sdkName, int versionCode, String versionName) {
        XUAParams params = new XUAParams();
        params.values.put("SDK_NAME", sdkName);
        params.values.put("SDK_VERSION", String.valueOf(versionCode));
        params.values.put("SDK_VERSION_NAME", versionName);
        params.values.put("PLATFORM", "Android");
        params.values.put("OS_VERSION", Build.VERSION.RELEASE);
        params.values.put("DEVICE_ID", GUIDHelper.INSTANCE.getUID());
        return params;
    }

    /** The header value: the values as a query string. */
    public String toHeaderValue() {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().getEncodedQuery();
    }
}
