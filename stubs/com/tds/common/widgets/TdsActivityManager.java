// Replacement for the shared library's activity tracker: the root activity and the resumed one, followed through lifecycle callbacks.
package com.tds.common.widgets;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class TdsActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final TdsActivityManager INSTANCE = new TdsActivityManager();

    private WeakReference<Activity> root = new WeakReference<>(null);
    private WeakReference<Activity> current = new WeakReference<>(null);
    private Application registeredOn;

    public static TdsActivityManager getInstance() {
        return INSTANCE;
    }

    public void setRootActivity(Activity activity) {
        root = new WeakReference<>(activity);
        current = new WeakReference<>(activity);
        Application app = activity.getApplication();
        if (app != registeredOn) {
            app.registerActivityLifecycleCallbacks(this);
            registeredOn = app;
        }
    }

    /** The activity resumed last, else the root activity. */
    public Activity getCurrentActivity() {
        Activity activity = current.get();
        return activity != null ? activity : root.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
        if (root.get() == activity) {
            root = new WeakReference<>(null);
        }
    }
}
