// Replacement for the shared library's install id: a random UUID kept in the app's preferences.
package com.tds.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public enum GUIDHelper {
    INSTANCE;

    private String uid;

    public synchronized void init(Context context) {
        if (uid != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("tds_guid", Context.MODE_PRIVATE);
        uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
    }

    /** Empty until init has run. */
    public synchronized String getUID() {
        return uid == null ? "" : uid;
    }
}
