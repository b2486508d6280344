/*
 * Robolectric tests of Ads and BannerAds on top of TapAdNative, with the main looper run by hand.
 * Each test builds a fresh MainActivity and records callbacks as words in events, so each
 * assertion checks the exact order. fill makes TapAdNative filled again after each test, since
 * setUnfilled is static state. overlays, dialogPanel and clickClose find an ad's views in the
 * window manager or the latest dialog and press its Close control.
 */
package com.normevio.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity activity;
    private final StringBuilder events = new StringBuilder();

    @Before
    public void start() {
        // setup takes the activity through resume, so its start-up work has run before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void fill() {
        TapAdNative.setUnfilled(false);
    }

    /** The banners' overlays, without the activity's own window. */
    private List<View> overlays() {
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // Banner overlays are told from other window views by their RelativeLayout root.
            if (view instanceof RelativeLayout) {
                views.add(view);
            }
        }
        return views;
    }

    private static void idle() {
        // Runs only the tasks already due; later also moves the clock forward, for delayed tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The ad placeholder's close control, the second child of its panel. */
    private static void clickClose(ViewGroup panel) {
        TextView close = (TextView) panel.getChildAt(1);
        assertEquals("Close", close.getText().toString());
        close.performClick();
    }

    private static ViewGroup dialogPanel() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The ad's panel is the first child of the dialog's content frame.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private final Ads.InterCallback inter = new Ads.InterCallback() {
        public void onAdShow() { events.append("show "); }
        public void onClose() { events.append("close "); }
        public void onError() { events.append("error "); }
    };

    private final Ads.RewardCallback reward = new Ads.RewardCallback() {
        public void onSuccess() { events.append("success "); }
        public void onError() { events.append("error "); }
    };

    @Test
    public void startWiresAdsAndShowsBanner() {
        assertSame(activity, Ads.ACT);
        assertNotNull(Ads.HANDLER);
        assertNotNull(Ads.tapAdNative);
        // The banner appears only after posted work runs, so the looper idles before counting.
        idle();
        assertEquals(1, overlays().size());
    }

    @Test
    public void interstitialReportsShowCloseAndLoadError() {
        Ads.showInter(inter);
        idle();
        clickClose(dialogPanel());
        // events is never cleared within a test, so the second assertion includes the first pair.
        assertEquals("show close ", events.toString());
        TapAdNative.setUnfilled(true);
        Ads.showInter(inter);
        idle();
        // With no fill the second request reports only an error, with no show.
        assertEquals("show close error ", events.toString());
    }

    @Test
    public void rewardOnlyWhenVerifiedDuringShow() {
        Ads.showRewardVideo(reward);
        idle();
        // loaded and cached both arrive: one show
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        clickClose(dialogPanel());
        // Closing before REWARD_DELAY_MS has passed gives an error, even once that delay has run
        // out afterwards.
        later(TapRewardVideoAd.REWARD_DELAY_MS);
        assertEquals("error ", events.toString());

        Ads.showRewardVideo(reward);
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Waiting the delay while the ad is showing, then closing, gives success.
        later(TapRewardVideoAd.REWARD_DELAY_MS);
        clickClose(dialogPanel());
        assertEquals("error success ", events.toString());
        // The first reward dialog has closed and is not counted as still showing.
        assertEquals(false, first.isShowing());
    }

    @Test
    public void rewardFailedVerificationIsNoSuccess() {
        final List<TapRewardVideoAd.RewardAdInteractionListener> shown = new ArrayList<>();
        Ads.realShowReward(new TapRewardVideoAd() {
            @Override
            public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
                shown.add(listener);
            }

            @Override
            public void showRewardVideoAd(android.app.Activity activity) {
            }
        }, reward);
        // A failed verification followed by a close still gives error, not success.
        shown.get(0).onRewardVerify(false, 0, "", 1, "not verified");
        shown.get(0).onAdClose();
        assertEquals("error ", events.toString());
    }

    @Test
    public void rewardLoadErrorOnlyWhilePending() {
        TapAdNative.setUnfilled(true);
        Ads.showRewardVideo(reward);
        idle();
        assertEquals("error ", events.toString());
        // A second error arriving after the failure was already reported adds nothing.
        new RewardAdListener(reward).onError(1, "late");
        assertEquals("error ", events.toString());
    }

    @Test
    public void bannerCloseRemovesOnceAndComesBack() {
        idle();
        ViewGroup root = (ViewGroup) overlays().get(0);
        clickClose((ViewGroup) root.getChildAt(0));
        assertEquals(0, overlays().size());
        later(19000);
        // A closed banner stays away at 19 s and comes back at 20 s.
        assertEquals(0, overlays().size());
        later(1000);
        assertEquals(1, overlays().size());
    }

    @Test
    public void bannerDismissTwiceRemovesOnce() {
        idle();
        BannerAds banner = new BannerAds();
        banner.showBanner();
        idle();
        // Two overlays: the one shown at start-up and this one.
        assertEquals(2, overlays().size());
        banner.dismiss();
        banner.dismiss();
        // The second dismiss removes nothing more, leaving the start-up banner.
        assertEquals(1, overlays().size());
    }

    @Test
    public void bannerLoadErrorRetriesIn20s() {
        idle();
        TapAdNative.setUnfilled(true);
        new BannerAds().showBanner();
        idle();
        assertEquals(1, overlays().size());
        TapAdNative.setUnfilled(false);
        later(20000);
        // After a failed load the banner tries again 20 s later and shows once fill returns.
        assertEquals(2, overlays().size());
    }
}
