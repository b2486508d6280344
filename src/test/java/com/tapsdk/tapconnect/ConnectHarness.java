/*
 * Gives each TapConnect test a clean setup: the TapConnectCore and FloatingWindow singletons get
 * the field values of freshly constructed instances, a StubServer is started, and a resumed
 * Robolectric activity is built. The constructor resets first, and close logs out, stops the
 * server and resets again. init and waitFor block while they pump the main looper, so results
 * posted back from background requests get to run. entry reports the floating ball only while the
 * window manager holds its view.
 */
package com.tapsdk.tapconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapconnect.ui.FloatingWindow;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/** A fresh core and entry (the singletons outlive a test), the server stand-in and a resumed activity. */
public class ConnectHarness {
    public final StubServer server;
    public final ActivityController<Activity> controller;
    public final Activity activity;

    public ConnectHarness() throws Exception {
        reset();
        server = StubServer.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /** Also resets, so that later tests' logins in this process show no entry. */
    public void close() throws Exception {
        TapLoginHelper.logout();
        server.stop();
        reset();
    }

    public static void login() {
        TapLoginHelper.login(new AccessToken("kid", "at", "mac", "key", "hmac-sha-1"), new Profile("open-1", "Player", ""));
    }

    public void init(String clientId) throws InterruptedException {
        TapConnect.init(activity, clientId, "token");
        // Returns once a config is set, or after waitFor gives up; a failed fetch still ends with
        // a config.
        waitFor(() -> TapConnectCore.getInstance().getTapConnectConfig() != null);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep, about five seconds. Running out of time does not
        // fail; the caller's assertions decide.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs any work posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public View entry() {
        View ball = FloatingWindow.getInstance().getContentView();
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        // A content view that exists but is not attached to the window counts as no entry.
        return ball != null && wm.getViews().contains(ball) ? ball : null;
    }

    private static void reset() throws Exception {
        reset(TapConnectCore.getInstance());
        reset(FloatingWindow.getInstance());
    }

    /**
     * Builds a new instance with the class's no-argument constructor, which may be private, and
     * copies each of its non-static declared fields onto target. Static fields and fields declared
     * in superclasses are left as they are.
     */
    private static void reset(Object target) throws Exception {
        Constructor<?> constructor = target.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : target.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(target, field.get(fresh));
            }
        }
    }
}
