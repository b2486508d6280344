/*
 * Holds the SDK name used to register and look up the HTTP client, the SDK version sent with
 * requests, and the error codes reported to callbacks.
 */
package com.tapsdk.tapconnect.constants;

public class Constants {
    public static class SDK_INFO {
        public static final String SDK_NAME = "TapConnect";
        public static final String SDK_VERSION = "3.28.3";
    }

    public static class ERROR_CODE {

        public static final int UNINITIALIZED = 9303;
        public static final int INVALID_PARAM = 9304;
        public static final int OTHER = 999;
    }
}
