// Replacement for the shared library's API client: GET and POST with query parameters, answered as an Observable of the body.
package com.tds.common.net;

import android.net.Uri;

import com.tds.common.reactor.Observable;

import org.json.JSONObject;

import java.util.Map;

import rx.Subscriber;

public class TdsApiClient {
    private final String baseUrl;
    private final TdsHttp.Client client;

    private TdsApiClient(String baseUrl, TdsHttp.Client client) {
        this.baseUrl = baseUrl;
        this.client = client;
    }

    public static class Builder {
        private String baseUrl = "";
        private TdsHttp.Client client;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder tdsClient(TdsHttp.Client client) {
            this.client = client;
            return this;
        }

        public TdsApiClient build() {
            return new TdsApiClient(baseUrl, client != null ? client : TdsHttp.newClientBuilder().build());
        }
    }

    /** A non-2xx answer fails with ServerException. */
    public Observable<String> getAsync(String url, Map<String, String> params, Map<String, String> headers) {
        return call("GET", url, params, headers, null);
    }

    public Observable<String> postAsync(String url, Map<String, String> params, Map<String, String> headers,
                                        JSONObject body) {
        return call("POST", url, params, headers, body == null ? null : body.toString());
    }

    private Observable<String> call(final String method, final String url, final Map<String, String> params,
                                    final Map<String, String> headers, final String body) {
        return Observable.create(new rx.Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String result;
                try {
                    result = client.execute(method, resolve(url, params), headers, body);
                } catch (Throwable e) {
                    subscriber.onError(e);
                    return;
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    private String resolve(String url, Map<String, String> params) {
        String full = url.startsWith("http://") || url.startsWith("https://") ? url : baseUrl + url;
        if (params == null || params.isEmpty()) {
            return full;
        }
        Uri.Builder builder = Uri.parse(full).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
