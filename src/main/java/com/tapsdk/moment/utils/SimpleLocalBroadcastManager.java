/*
 * Hands actions to one registered receiver by posting them to the main looper, so senders on any
 * thread reach the receiver on the main thread.
 */
package com.tapsdk.moment.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;

/**
 * Passes TapMoment's actions, with their data, to one receiver on the main thread.
 */
public class SimpleLocalBroadcastManager {
    private static final SimpleLocalBroadcastManager INSTANCE = new SimpleLocalBroadcastManager();

    private BroadcastReceiver receiver;

    public interface BroadcastReceiver {
        void onReceive(String action, Map<String, String> data);
    }

    public static SimpleLocalBroadcastManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only one receiver is kept; registering another replaces the first.
     */
    public void registerReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void unRegisterReceiver() {
        receiver = null;
    }

    public void sendBroadcast(String action) {
        sendBroadcast(action, Collections.<String, String>emptyMap());
    }

    /**
     * Delivered later on the main thread, to the receiver registered then.
     */
    public void sendBroadcast(final String action, final Map<String, String> data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The receiver is read when the post runs, not when the action is sent, so
                // unregistering before delivery drops the action.
                if (receiver != null) {
                    receiver.onReceive(action, data);
                }
            }
        });
    }
}
