/*
 * Fetches the signed-in user's notices once per call and hands the reply to a listener on the main
 * thread. getInstance stores the listener on the single shared instance, so a caller sets it just
 * before startObserverNotice. The request runs on an io thread, and both outcomes are delivered on
 * the main looper. A server error yields its response body; any other failure yields the
 * throwable's message.
 */
package com.tapsdk.moment;

import com.tds.common.net.Skynet;
import com.tds.common.net.exception.ServerException;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the notice API for the signed-in user's notices, through the client that TapMoment
 * registers with Skynet, and tells the listener on the main thread.
 */
public class NoticeHandler {
    static final String NOTICE_PATH = "/moment/v1/notice";

    private static final NoticeHandler INSTANCE = new NoticeHandler();

    private NoticeListener listener;

    public interface NoticeListener {
        void onGetNoticeSuccess(String msg);

        void onGetNoticeFail(String msg);
    }

    /**
     * Replaces the listener of the one shared instance, so the last caller's listener is the one
     * later requests use.
     */
    public static NoticeHandler getInstance(NoticeListener listener) {
        INSTANCE.listener = listener;
        return INSTANCE;
    }

    /**
     * Success passes the server's notice data on; a server error passes its body (code and error).
     */
    public void startObserverNotice(String clientId, AccessToken accessToken) {
        // Captured now, so a later getInstance with another listener does not redirect the reply
        // to this request.
        final NoticeListener noticeListener = listener;
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        Map<String, String> headers = new HashMap<>();
        // The token's kid is sent as the bearer value.
        headers.put("Authorization", "Bearer " + accessToken.kid);
        // The HTTP client is looked up under TapMoment's SDK name.
        Skynet.getInstance().getTdsApiClient(TapMoment.SDK_NAME)
                .getAsync(TapTapMomentPlatform.baseUrl() + NOTICE_PATH, params, headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String body) {
                        noticeListener.onGetNoticeSuccess(body);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        noticeListener.onGetNoticeFail(throwable instanceof ServerException
                                ? ((ServerException) throwable).responseBody : throwable.getMessage());
                    }
                });
    }
}
