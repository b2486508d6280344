/*
 * Static helpers for device facts: the network state as a number or a label, the hardware name,
 * the real screen size, and dp-to-pixel conversion. Both network methods go through activeNetwork.
 * It returns null for a null context, a missing service, no active network, or a network that is
 * not connected, so each of those counts as no network.
 */
package com.tds.tapsupport;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class Utils {

    /** Network states: above 0 when connected. */
    private static final int NETWORK_NONE = 0;
    /**
     * NETWORK_WIFI, NETWORK_MOBILE and NETWORK_OTHER are the connected states getNetworkState
     * returns.
     */
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;
    private static final int NETWORK_OTHER = 3;

    private Utils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static int getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) return NETWORK_NONE;
        // Wi-Fi is tested before mobile; any other connected type, such as Ethernet, counts as
        // other.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NETWORK_WIFI;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return NETWORK_MOBILE;
        return NETWORK_OTHER;
    }

    /** "NONE", "WIFI", the mobile network's subtype (such as "LTE") or the network's type name. */
    public static String getNetworkStateString(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // An empty or missing subtype name falls back to "MOBILE".
            return TextUtils.isEmpty(info.getSubtypeName()) ? "MOBILE" : info.getSubtypeName();
        }
        return info.getTypeName();
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    /** The display's full size in pixels, as "width*height". */
    public static String getScreenResolution(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the areas behind the system bars too, so the result is the panel's
        // full size.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
