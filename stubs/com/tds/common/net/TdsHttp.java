// Replacement for the shared library's HTTP layer: HttpURLConnection with header interceptors.
package com.tds.common.net;

import com.tds.common.net.exception.ServerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TdsHttp {
    public interface Interceptor {
        void intercept(HttpURLConnection connection);
    }

    public static Client.Builder newClientBuilder() {
        return new Client.Builder();
    }

    public static class Client {
        private final List<Interceptor> interceptors;
        private final boolean trustAllCerts;

        private Client(List<Interceptor> interceptors, boolean trustAllCerts) {
            this.interceptors = interceptors;
            this.trustAllCerts = trustAllCerts;
        }

        public static class Builder {
            private final List<Interceptor> interceptors = new ArrayList<>();
            private boolean trustAllCerts;

            public Builder addInterceptor(Interceptor interceptor) {
                interceptors.add(interceptor);
                return this;
            }

            public Builder trustAllCerts(boolean trustAllCerts) {
                this.trustAllCerts = trustAllCerts;
                return this;
            }

            public Client build() {
                return new Client(interceptors, trustAllCerts);
            }
        }

        /** Answers the body of a 2xx answer; any other status throws ServerException. */
        String execute(String method, String url, Map<String, String> headers, String body) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (trustAllCerts && connection instanceof HttpsURLConnection) {
                    trustAll((HttpsURLConnection) connection);
                }
                connection.setRequestMethod(method);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                for (Interceptor interceptor : interceptors) {
                    interceptor.intercept(connection);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                if (status >= 200 && status < 300) {
                    return read(connection.getInputStream());
                }
                throw new ServerException(status, read(connection.getErrorStream()),
                        connection.getResponseMessage());
            } finally {
                connection.disconnect();
            }
        }

        private static String read(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            try (InputStream input = in) {
                return new String(input.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        private static void trustAll(HttpsURLConnection connection) throws Exception {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
            connection.setHostnameVerifier((hostname, session) -> true);
        }
    }
}
