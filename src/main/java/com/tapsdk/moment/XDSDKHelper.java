package com.tapsdk.moment;

/**
 * Reaches the XD SDK by reflection when a game ships it; this project does not.
 */
public class XDSDKHelper {
    private static final String XD_SDK_CLASS = "com.xd.xdsdk.XDSDK";

    public interface InvokeHandler {
        void onResult(int code, String msg);
    }

    public static boolean hasXDSdk() {
        try {
            Class.forName(XD_SDK_CLASS);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the XD SDK to refresh the current token and reports 0 with its answer, or -1 with the
     * reason it could not be asked.
     */
    public static void getCurrentTapToken(boolean useCache, InvokeHandler handler) {
        try {
            Object result = Class.forName(XD_SDK_CLASS).getMethod("getCurrentTapToken", boolean.class).invoke(null, useCache);
            handler.onResult(0, String.valueOf(result));
        } catch (ReflectiveOperationException e) {
            handler.onResult(-1, e.toString());
        }
    }
}
