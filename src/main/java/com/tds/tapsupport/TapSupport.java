package com.tds.tapsupport;

/**
 * The support SDK's entry. SupportDialog calls pause() and resume() in turn when it closes, so
 * whatever the SDK holds paused while the page is open starts afresh.
 */
public class TapSupport {

    private static volatile boolean paused = false;

    private TapSupport() {
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }
}
