/*
 * Builds MainActivity through its whole start-up under Robolectric and lets the main looper run
 * its pending work. It then prints the activity title and an indented tree of every view that the
 * shadow window manager holds. Each line gives the view's simple class name, its text in quotes
 * when it is a TextView, and its width and height.
 */
package com.normevio.taptap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The start command (README): creates and resumes MainActivity and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted to the main thread during start-up, so views added by posted
        // callbacks are already in the window manager when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MainActivity resumed: " + activity.getTitle());
        System.out.println("Views added to the window manager:");
        // Each root that the window manager holds starts its own tree, printed two spaces in from
        // the header line.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            print(view, "  ");
        }
    }

    private static void print(View view, String indent) {
        // Only TextViews and their subclasses get quoted text, so a label reads like `TextView
        // "Hi" 120x40` while a layout reads like `FrameLayout 320x480`.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of recursion adds two spaces, so the indent shows how deep a view sits.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
