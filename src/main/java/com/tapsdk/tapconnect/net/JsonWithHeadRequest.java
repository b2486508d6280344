/*
 * Wraps one asynchronous HTTP call made through the TdsApiClient registered under the SDK name,
 * parsing the reply as JSON and reporting through Listener or ErrorListener. The client and the
 * common parameters are static and are filled by the first constructor call. NetUtil.initSkyNet
 * must therefore have registered the client before any request is built. execute picks getAsync or
 * postAsync by method, runs the call on the io scheduler and delivers results on the Android main
 * thread. Server errors are reduced to a code and a message, preferring the code and error fields
 * of a JSON error body.
 */
package com.tapsdk.tapconnect.net;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tapsdk.tapconnect.constants.Constants;
import com.tapsdk.tapconnect.utils.LogUtil;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.exception.ServerException;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;
import com.tds.common.widgets.TdsActivityManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWithHeadRequest {
    public static final int METHOD_GET = 0;

    public static final int METHOD_POST = 1;
    private final String url;
    private final JSONObject params;
    private final Listener<JSONObject> listener;
    private final ErrorListener errorListener;
    private int method = METHOD_POST;
    /**
     * Shared by all requests. If the client wasn't registered yet, it stays null and is looked up
     * again on the next construction.
     */
    private static TdsApiClient tdsApiClient = null;
    /**
     * Built once per process and sent with every request; later constructions don't refresh it.
     */
    private static HashMap<String, String> commonParams = null;

    /**
     * Constructor for requests with a body; a null jsonRequest still ends up as a GET.
     */
    public JsonWithHeadRequest(String url, JSONObject jsonRequest, Listener<JSONObject> listener, ErrorListener errorListener) {
        this(METHOD_POST, url, jsonRequest, listener, errorListener);
    }

    public JsonWithHeadRequest(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        this(METHOD_GET, url, null, listener, errorListener);
    }

    public JsonWithHeadRequest(int method, String url, JSONObject jsonRequest, Listener<JSONObject> listener,
                               ErrorListener errorListener) {
        initApiClient();
        initCommonParams();
        this.url = url;
        this.method = method;
        this.params = jsonRequest;
        // A null body forces GET even when METHOD_POST is passed, so this(METHOD_POST, url, null,
        // ...) sends a GET.
        if (jsonRequest == null) {
            this.method = METHOD_GET;
        }
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public void execute() {
        LogUtil.logd("send request  url = " + url
                + " params = " + params
                + "\n" +
                "commonParams" + commonParams
                + " \nheaders = " + getHeaders());
        // Both branches handle results the same way, except for the code used when a non-server
        // error occurs: GET reports -1 and POST reports ERROR_CODE.OTHER.
        if (method == METHOD_GET) {
            // The call runs on the io scheduler and its results are observed on the main thread,
            // so listeners may touch the UI.
            tdsApiClient.getAsync(url, commonParams, getHeaders())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            LogUtil.logd("request " + url + " response = " + s);
                            try {
                                // A body that isn't a JSON object is reported as -1 with the
                                // message invalid json and never reaches listener.
                                JSONObject object = new JSONObject(s);
                                if (listener != null) {
                                    listener.onResponse(object);
                                }
                            } catch (JSONException e) {
                                if (errorListener != null) {
                                    errorListener.onErrorResponse(-1, "invalid json");
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A ServerException carries the HTTP status and the raw body used
                            // below; any other throwable only has a message.
                            if (throwable instanceof ServerException) {
                                ServerException serverException = (ServerException) throwable;
                                LogUtil.logd("request  " + url + " error statusCode= " + serverException.statusCode + " msg = " + serverException.responseBody);
                                if (errorListener != null) {
                                    String errorMsg = serverException.message;
                                    int code = serverException.statusCode;
                                    // An empty body keeps the HTTP status code and the exception
                                    // message.
                                    if (!TextUtils.isEmpty(serverException.responseBody)) {
                                        try {
                                            JSONObject object = new JSONObject(serverException.responseBody);
                                            // code is replaced before error is read. A body like
                                            // {"code":403} without an error field yields code 403
                                            // with the raw body as the message, while a body that
                                            // isn't JSON keeps the HTTP status.
                                            code = object.getInt("code");
                                            errorMsg = object.getString("error");
                                        } catch (JSONException e) {
                                            errorMsg = serverException.responseBody;
                                        }
                                    }
                                    errorListener.onErrorResponse(code, errorMsg);
                                }
                            } else {
                                LogUtil.logd("request  " + url + " error " + throwable.getMessage());
                                if (errorListener != null) {
                                    // A null message becomes an empty string, so listeners never
                                    // receive null.
                                    errorListener.onErrorResponse(-1, throwable.getMessage() == null ? "" : throwable.getMessage());
                                }
                            }

                        }
                    });
        } else {
            // POST passes params together with the same common parameters and headers.
            tdsApiClient.postAsync(url, commonParams, getHeaders(), params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            LogUtil.logd("request " + url + " response = " + s);
                            try {
                                JSONObject object = new JSONObject(s);
                                if (listener != null) {
                                    listener.onResponse(object);
                                }
                            } catch (JSONException e) {
                                if (errorListener != null) {
                                    errorListener.onErrorResponse(-1, "invalid json");
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (throwable instanceof ServerException) {
                                ServerException serverException = (ServerException) throwable;
                                LogUtil.logd("request  " + url + " error statusCode= " + serverException.statusCode + " msg = " + serverException.responseBody);
                                if (errorListener != null) {
                                    String errorMsg = serverException.message;
                                    int code = serverException.statusCode;
                                    if (!TextUtils.isEmpty(serverException.responseBody)) {
                                        try {
                                            JSONObject object = new JSONObject(serverException.responseBody);
                                            code = object.getInt("code");
                                            errorMsg = object.getString("error");
                                        } catch (JSONException e) {
                                            errorMsg = serverException.responseBody;
                                        }
                                    }
                                    errorListener.onErrorResponse(code, errorMsg);
                                }
                            } else {
                                LogUtil.logd("request  " + url + " error = " + throwable.getMessage());
                                if (errorListener != null) {
                                    errorListener.onErrorResponse(Constants.ERROR_CODE.OTHER, throwable.getMessage() == null ? "" : throwable.getMessage());
                                }
                            }

                        }
                    });
        }

    }

    /**
     * Called on the main thread with the parsed JSON object of a successful response.
     */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * Receives -1 or OTHER for local failures; otherwise it gets the server's code or the HTTP
     * status.
     */
    public interface ErrorListener {
        void onErrorResponse(int code, String msg);
    }

    private void initApiClient() {
        if (tdsApiClient == null) {
            // Looks up the client that NetUtil.initSkyNet registered under the same SDK name.
            // Without that call this stays null and only an error is logged.
            tdsApiClient = Skynet.getInstance().getTdsApiClient(Constants.SDK_INFO.SDK_NAME);
            if (tdsApiClient == null) {
                LogUtil.loge("sdk not init before send request");
            }
        }
    }

    /**
     * A new map is built on each call. Connection: close asks the server to close the connection
     * after the response rather than keep it alive.
     */
    private Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("Connection", "close");
        return params;
    }


    private void initCommonParams() {
        // The early return makes this run once per process. The package fields are only added if
        // an activity was current at that first call.
        if (commonParams == null) {
            commonParams = new HashMap<>();
        } else {
            return;
        }

        String sdk_ver = Constants.SDK_INFO.SDK_VERSION;
        String pt = "Android";
        // os is the Android API level sent as a string, so 33 becomes "33".
        int os = Build.VERSION.SDK_INT;
        String brand = Build.BRAND;
        String mod = Build.MODEL;
        commonParams.put("sdk_ver", sdk_ver);
        commonParams.put("pt", pt);
        commonParams.put("os", os + "");
        commonParams.put("brand", brand);
        commonParams.put("mod", mod);


        try {
            // Any failure reading package info is logged, and the device fields already added stay
            // in place.
            Activity activity = TdsActivityManager.getInstance().getCurrentActivity();
            if (activity != null) {
                String pkg_name = activity.getPackageName();
                PackageManager pm = activity.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                String app_ver = packageInfo.versionName;
                int app_ver_code = packageInfo.versionCode;

                // versionCode is sent as a decimal string next to versionName.
                commonParams.put("pkg_name", pkg_name);
                commonParams.put("app_ver", app_ver);
                commonParams.put("app_ver_code", app_ver_code + "");
            }
        } catch (Throwable throwable) {
            LogUtil.loge("init common params fail error = " + throwable.getMessage());
        }
    }
}
