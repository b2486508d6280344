/*
 * Server endpoints. One of the two base hosts is chosen by region, and INIT_CONFIG is a path
 * template whose %s takes the client id.
 */
package com.tapsdk.tapconnect.constants;

public enum ServerApi {
    /* 服务器 API */
    BASE_URL("https://tds-tapsdk.cn.tapapis.com"),
    BASE_URL_IO("https://tds-tapsdk0.intl.tapapis.com"),
    INIT_CONFIG("/connect/v1/clients/%s/config");

    ServerApi(String url) {
        this.url = url;
    }

    public final String url;
}
