/*
 * Drives the floating TapConnect entry and its panel through touch events and looper time. Tapping
 * the ball opens a TapConnectDialog that shows the user and the game. Its rows start Moment,
 * review and share activities and leave TdsTracker log lines. Dragging snaps the ball to a screen
 * edge and keeps it clear of a display cutout. Every test starts from a new ConnectHarness with a
 * user already logged in, so init alone makes the entry appear. ShadowNotchTools supplies a cutout
 * to the tests that opt in through @Config, and tearDown clears its static sizeOnly flag. advance
 * moves the main looper's clock forward, which runs delayed work such as snapping and collapsing
 * the ball.
 */
package com.tapsdk.tapconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tapsdk.moment.TapMoment;
import com.tapsdk.moment.view.BottomSheet;
import com.tapsdk.tapconnect.ConnectHarness;
import com.tapsdk.tapconnect.R;
import com.tapsdk.tapconnect.TapConnect;
import com.tapsdk.tapconnect.entity.TapConnectConfig;
import com.tds.common.notch.NotchTools;
import com.tds.common.utils.UIUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private ConnectHarness h;

    @Before
    public void setUp() throws Exception {
        h = new ConnectHarness();
        ConnectHarness.login();
    }

    @After
    public void tearDown() throws Exception {
        ShadowNotchTools.sizeOnly = false;
        h.close();
    }

    private static void touch(View view, int action, float x, float y) {
        // The event has a down time, event time and meta state of 0. It goes through the view's
        // normal touch dispatch, as a finger press would.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View openPanel() {
        View ball = h.entry();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // A 1 px move between down and up still counts as a tap. draggableHelperTellsClickFromDrag
        // shows that even 3 px does.
        touch(ball, MotionEvent.ACTION_UP, 11, 10);
        // 100 ms lets the dialog fragment commit and lay out before its view is looked up by the
        // "TapConnectDialog" tag.
        advance(100);
        return h.activity.getFragmentManager().findFragmentByTag("TapConnectDialog").getView();
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static String tracked() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TdsTracker")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void tapOpensPanelWithUserAndGameAndClosingRestoresEntry() throws Exception {
        h.init("demo-client");
        View ball = h.entry();
        View panel = openPanel();
        assertEquals("Player", text(panel, R.id.tv_user_nickname));
        assertEquals("Normevio", text(panel, R.id.tv_game_name));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_moment_container).getVisibility());
        // While the panel is open the ball is fully transparent.
        assertEquals(0f, ball.getAlpha(), 0f);
        ((android.app.DialogFragment) h.activity.getFragmentManager().findFragmentByTag("TapConnectDialog")).dismiss();
        advance(100);
        // Dismissing the panel brings the ball back to full opacity and logs a hide action to
        // TdsTracker.
        assertEquals(1f, ball.getAlpha(), 0f);
        assertTrue(tracked().contains("\"source\":\"game_service\",\"action\":\"hide\""));
    }

    @Test
    public void panelActionsOpenMomentReviewWebPageAndShareTracked() throws Exception {
        h.init("demo-client");
        // Moment has to be initialised as well for the moment row to open its BottomSheet.
        TapMoment.init(h.activity, "moment-client");
        View panel = openPanel();
        panel.findViewById(R.id.rl_moment_container).performClick();
        advance(100);
        assertNotNull(h.activity.getFragmentManager().findFragmentByTag(BottomSheet.TAG));
        panel.findViewById(R.id.rl_reviews_container).performClick();
        // The reviews row opens a web page that ends with the appId from the fetched config.
        assertEquals("https://www.taptap.cn/app/100200", shadowOf(h.activity).getNextStartedActivity().getDataString());
        panel.findViewById(R.id.tv_connect_share).performClick();
        // Sharing goes through a chooser that wraps a text intent carrying the game's link.
        Intent chooser = shadowOf(h.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.example.com/games/normevio", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(tracked().contains("game_service_moments_button"));
        assertTrue(tracked().contains("game_service_reviews"));
        assertTrue(tracked().contains("game_service_share"));
    }

    @Test
    public void globalReviewsOpenStoreAppWithAppId() throws Exception {
        // With false as the last argument, the reviews row targets the store app's review intent
        // built below, not the web page seen in the other tests.
        TapConnect.init(h.activity, "demo-client", "token", false);
        ConnectHarness.waitFor(() -> h.entry() != null);
        Intent review = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taptap.io/app/100200/review"))
                .setPackage("com.taptap.global");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.taptap.global";
        store.activityInfo.name = "Store";
        // Registering a resolver for this exact intent makes the package manager report the store
        // app as able to handle it.
        shadowOf(h.activity.getPackageManager()).addResolveInfoForIntent(review, store);
        openPanel().findViewById(R.id.rl_reviews_container).performClick();
        // filterEquals compares action, data, type, package, component and categories, not extras.
        assertTrue(review.filterEquals(shadowOf(h.activity).getNextStartedActivity()));
    }

    @Test
    public void panelWithoutConfigStillOpensReviewAndShare() {
        // The dialog is shown directly without init, so there is no config; the reviews address
        // then ends with an empty app id.
        TapConnectDialog dialog = new TapConnectDialog();
        dialog.show(h.activity.getFragmentManager(), "TapConnectDialog");
        advance(100);
        dialog.getView().findViewById(R.id.rl_reviews_container).performClick();
        assertEquals("https://www.taptap.cn/app/", shadowOf(h.activity).getNextStartedActivity().getDataString());
        dialog.getView().findViewById(R.id.tv_connect_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(h.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cachedConfigDecidesPanelEntries() throws Exception {
        // The cached config turns off the moment and share functions. The failed fetch for the
        // unknown client makes init fall back to this cache.
        TapConnectConfig.getFromJson(new JSONObject("{\"app_name\":\"Cached\",\"config\":{\"functionList\":"
                + "[{\"name\":\"moment\",\"isActive\":false},{\"name\":\"share\",\"isActive\":false}]}}"))
                .saveCache(h.activity);
        h.init("unknown-client");
        View panel = openPanel();
        assertEquals("Cached", text(panel, R.id.tv_game_name));
        // Turned-off rows are made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.rl_moment_container).getVisibility());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.ll_share_container).getVisibility());
        View reviews = panel.findViewById(R.id.rl_reviews_container);
        assertEquals(View.VISIBLE, reviews.getVisibility());
        // Reviews becomes the first child of the function container, ahead of the turned-off
        // moment row.
        assertEquals(reviews, ((ViewGroup) panel.findViewById(R.id.ll_fun_container)).getChildAt(0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void eachFunctionRowShowsWholeInsideThePanelOnAPhone() throws Exception {
        h.init("demo-client");
        View panel = openPanel();
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        int panelTop = at[1];
        for (int id : new int[]{R.id.rl_moment_container, R.id.rl_reviews_container, R.id.tv_connect_share}) {
            View row = panel.findViewById(id);
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false for a fully clipped view, and an equal height
            // means the row is not cut off.
            assertTrue(row.getGlobalVisibleRect(shown));
            assertEquals(row.getHeight(), shown.height());
            row.getLocationInWindow(at);
            // The row's bottom, measured from the panel's top, must fit inside the panel's height.
            assertTrue(row.getHeight() > 0 && at[1] - panelTop + row.getHeight() <= panel.getHeight());
        }
    }

    @Test
    public void draggableHelperTellsClickFromDrag() {
        List<String> calls = new ArrayList<>();
        View view = new View(h.activity);
        new DraggableHelper().bindWindow(new DraggableHelper.TouchEventContainer() {
            public View getContentView() {
                return view;
            }

            public void onDragStart() {
                calls.add("start");
            }

            public void onDragging(int dx, int dy) {
                calls.add(dx + "," + dy);
            }

            public void onDragEnd(boolean isClick) {
                calls.add("click " + isClick);
            }
        });
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // A 3 px move followed by up gives only "start" and then "click true"; a move this small
        // reports no dragging.
        touch(view, MotionEvent.ACTION_MOVE, 103, 100);
        touch(view, MotionEvent.ACTION_UP, 103, 100);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 103, 100);
        // The move to 106 reports "6,0", measured from the down point and not from the previous
        // move. The 1 px vertical change on up reports no dragging, and the gesture ends as no
        // click.
        touch(view, MotionEvent.ACTION_MOVE, 106, 100);
        touch(view, MotionEvent.ACTION_UP, 106, 101);
        // a cancelled gesture ends as no click, and the next one is followed
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_CANCEL, 100, 100);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(List.of("start", "click true", "start", "6,0", "click false",
                "start", "click false", "start", "click true"), calls);
    }

    @Test
    public void dragAlongTheEdgeSnapsBackInsideTheScreen() throws Exception {
        h.init("demo-client");
        View ball = h.entry();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        // 400 ms after it appears the ball rests at x 0 on the left edge.
        advance(400);
        assertEquals(0, lp.x);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 300);
        // Dragging far above the screen snaps y back to 15 dp from the top, and x stays at 0.
        touch(ball, MotionEvent.ACTION_MOVE, 10, -3000);
        touch(ball, MotionEvent.ACTION_UP, 10, -3000);
        advance(400);
        assertEquals(0, lp.x);
        assertEquals(UIUtils.dp2px(h.activity, 15), lp.y);
    }

    /**
     * A display cutout, which Robolectric's windows never report: at the top left, or with
     * sizeOnly a 100x30 notch with no cutout list.
     */
    @Implements(NotchTools.class)
    public static class ShadowNotchTools {
        /**
         * This flag is static because Robolectric creates the shadow instance itself. Tests set it
         * before init, and tearDown clears it.
         */
        static boolean sizeOnly;

        @Implementation
        protected List<Rect> getNotchRectList(Window window) {
            // By default the cutout is the rect from (10,0) to (50,40) at the top left. With
            // sizeOnly the list is empty, so only the width and height getters describe the notch.
            return sizeOnly ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(new Rect(10, 0, 50, 40)));
        }

        @Implementation
        protected boolean isNotchScreen(Window window) {
            return true;
        }

        @Implementation
        protected int getNotchWidth(Window window) {
            return 100;
        }

        @Implementation
        protected int getNotchHeight(Window window) {
            return 30;
        }
    }

    @Test
    @Config(shadows = ShadowNotchTools.class, instrumentedPackages = "com.tds.common.notch")
    public void entryCollapsesAndSnapsToNearerEdgeAwayFromNotch() throws Exception {
        h.init("demo-client");
        View ball = h.entry();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        int screenWidth = h.activity.getResources().getDisplayMetrics().widthPixels;
        advance(2600);
        // After 2600 ms the ball collapses half past the left edge: x is minus half its width.
        assertEquals(-lp.width / 2, lp.x);
        int y = lp.y;
        touch(ball, MotionEvent.ACTION_DOWN, 10, 300);
        // After a 190 px drag to the right and release, the ball snaps to the nearer right edge at
        // screenWidth - width, and y is unchanged.
        touch(ball, MotionEvent.ACTION_MOVE, 200, 300);
        touch(ball, MotionEvent.ACTION_UP, 200, 300);
        advance(400);
        assertEquals(screenWidth - lp.width, lp.x);
        assertEquals(y, lp.y);
        touch(ball, MotionEvent.ACTION_DOWN, 200, 450);
        touch(ball, MotionEvent.ACTION_MOVE, 10, 0);
        touch(ball, MotionEvent.ACTION_UP, 10, 0);
        advance(400);
        assertEquals(0, lp.x);
        // Dragged to the top left corner, the ball lands at y 40, the bottom of the cutout rect
        // (10,0,50,40), instead of the 15 dp top margin used without a notch.
        assertEquals(40, lp.y);
    }

    @Test
    @Config(qualifiers = "land", shadows = ShadowNotchTools.class, instrumentedPackages = "com.tds.common.notch")
    public void atRotation270OnlyTheRightEdgeMeetsTheNotch() throws Exception {
        ShadowNotchTools.sizeOnly = true;
        shadowOf(h.activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        h.init("demo-client");
        View ball = h.entry();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        // Uses the real screen size for the right-edge position, because the snap is checked
        // against it.
        int screenWidth = UIUtils.getRealScreenSize(h.activity).x;
        advance(400);
        // a 100x30 notch on the right edge of 470x320 spans y 110 to 210 from x 440: the ball
        // snapped there level with it moves above it
        touch(ball, MotionEvent.ACTION_DOWN, 10, 300);
        // The finger moves by 140 - lp.y vertically, so the ball's y would become 140 and overlap
        // the 110 to 210 notch band on the right edge.
        touch(ball, MotionEvent.ACTION_MOVE, 460, 300 + 140 - lp.y);
        touch(ball, MotionEvent.ACTION_UP, 460, 300 + 140 - lp.y);
        advance(400);
        assertEquals(screenWidth - lp.width, lp.x);
        // The ball is moved up until its bottom meets the notch's top at 110.
        assertEquals(110 - lp.height, lp.y);
        // on the left edge at the same height: no conflict
        touch(ball, MotionEvent.ACTION_DOWN, 460, 300);
        // The same vertical move on the left edge leaves y at 140, because the notch is only on
        // the right at this rotation.
        touch(ball, MotionEvent.ACTION_MOVE, 10, 300 + 140 - lp.y);
        touch(ball, MotionEvent.ACTION_UP, 10, 300 + 140 - lp.y);
        advance(400);
        assertEquals(0, lp.x);
        assertEquals(140, lp.y);
    }
}
