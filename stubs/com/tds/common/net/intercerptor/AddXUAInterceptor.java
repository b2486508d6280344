// Replacement for the shared library's interceptor that adds the X-UA header to each request.
package com.tds.common.net.intercerptor;

import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;

import java.net.HttpURLConnection;

public class AddXUAInterceptor implements TdsHttp.Interceptor {
    private final XUAParams params;

    public AddXUAInterceptor(XUAParams params) {
        this.params = params;
    }

    @Override
    public void intercept(HttpURLConnection connection) {
        connection.setRequestProperty("X-UA", params.toHeaderValue());
    }
}
