/*
 * Exercises TapAchievement end to end under Robolectric, against a StubServer that is started
 * before each test and stopped after it. Each test first calls init with a client id and an
 * account provider, then usually initData, which fetches both the full list and the signed-in
 * user's list. The registered callback turns each outcome into a string in events, and tests poll
 * for those strings with await because results arrive on the main looper. reach, growSteps and
 * makeSteps change the local lists at once and upload afterwards, so tests check local state first
 * and the matching "sent" or "failed" event later.
 */
package com.tds.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tds.common.entities.TapConfig;
import com.tds.common.io.IoUtil;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.widgets.slidesheet.SlideSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TapAchievementTest {

  /**
   * Each callback appends one string: "ready", "failure " plus the error code, or the display id,
   * the reached step and "sent" or "failed" for an upload; for example, a failed upload of win_10
   * at 6 steps gives "win_10 6 failed".
   */
  private final List<String> events = new ArrayList<>();
  private StubServer server;
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    server = StubServer.start();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Toasts start off, so reach and the step calls add no view to the activity unless a test
    // turns them back on.
    TapAchievement.setShowToast(false);
    TapAchievement.registerCallback(new AchievementCallback() {
      @Override
      public void onDataReady() {
        events.add("ready");
      }

      @Override
      public void onFailure(AchievementException exception) {
        events.add("failure " + exception.getCode());
      }

      @Override
      public void onStatusUpdate(TapAchievementBean item, AchievementException exception) {
        events.add(item.getDisplayId() + " " + item.getReachedStep() + " "
            + (exception == null ? "sent" : "failed"));
      }
    });
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static TapConfig config(String clientId) {
    return new TapConfig.Builder().withClientId(clientId).withRegionType(TapConfig.REGION_CN)
        .build();
  }

  /**
   * The provider returns the same user id on every call; the sign-in test uses a mutable array
   * instead so it can switch users.
   */
  private void init(String clientId, String userId) {
    TapAchievement.init(activity, config(clientId), () -> userId);
  }

  private void initData() {
    // Cleared first so that a "ready" left over from an earlier initData cannot satisfy the wait.
    events.clear();
    TapAchievement.initData();
    await(() -> events.contains("ready"));
  }

  /**
   * Polls up to 500 times, each time idling the main looper so posted callbacks run and then
   * sleeping 10 ms, which gives a condition roughly five seconds; the final assert fails the test
   * if the condition is still false.
   */
  private static void await(BooleanSupplier done) {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue(done.getAsBoolean());
  }

  /**
   * Returns the first bean with that display id, or null; a caller that chains a getter onto the
   * result throws a NullPointerException when the bean is absent.
   */
  private static TapAchievementBean find(List<TapAchievementBean> list, String displayId) {
    for (TapAchievementBean bean : list) {
      if (bean.getDisplayId().equals(displayId)) {
        return bean;
      }
    }
    return null;
  }

  /** Fetches the user's list; returns [list, exception]. */
  private static Object[] fetchUser() {
    // On success result[1] holds the string "none" rather than the exception, so it is non-null
    // either way and await can stop; result[0] holds whatever list the callback gave.
    Object[] result = new Object[2];
    TapAchievement.fetchUserAchievementList((list, e) -> {
      result[0] = list;
      result[1] = e == null ? "none" : e;
    });
    await(() -> result[1] != null);
    return result;
  }

  @Test
  public void initThroughIscFetchesAndMergesBothLists() throws Exception {
    // Goes through the ISC service registry by service and method name instead of calling
    // TapAchievement.init directly; the cast makes TapAccountProvider the lambda's type. The
    // server has four achievements, and user-1 holds first_login completed and win_10 at 2 steps.
    IscServiceManager.service("TapAchievement").method("init")
        .call(activity, config("demo-client"), (com.tds.common.entities.TapAccountProvider) () -> "user-1");
    initData();

    assertEquals(4, TapAchievement.getLocalAllAchievementList().size());
    List<TapAchievementBean> mine = TapAchievement.getLocalUserAchievementList();
    assertEquals(2, mine.size());
    assertTrue(find(mine, "first_login").isFullReached());
    assertEquals(2, find(mine, "win_10").getReachedStep());
  }

  @Test
  public void fetchesListsOrParsesTheServerError() {
    init("demo-client", "user-1");
    List<?>[] all = new List<?>[1];
    TapAchievement.fetchAllAchievementList((list, e) -> all[0] = list);
    await(() -> all[0] != null);
    assertEquals(4, all[0].size());
    assertEquals(2, ((List<?>) fetchUser()[0]).size());

    // A user the server does not know gives a null list and error 40402 with the message "unknown
    // user". An unknown client id instead fails initData itself, reported through onFailure with
    // 40401.
    init("demo-client", "nobody");
    Object[] result = fetchUser();
    assertNull(result[0]);
    AchievementException error = (AchievementException) result[1];
    assertEquals(40402, error.getCode());
    assertEquals("unknown user", error.getMessage());

    init("no-such-client", "user-1");
    TapAchievement.initData();
    await(() -> events.contains("failure 40401"));
  }

  @Test
  public void reachSavesUploadsAndShowsTheToast() {
    init("demo-client", "user-2");
    initData();
    TapAchievement.setShowToast(true);
    TapAchievement.reach("first_login");

    // Checked before any wait because reach updates the local list at once; the upload follows as
    // the "first_login 1 sent" event. user-2 starts with no progress.
    assertTrue(find(TapAchievement.getLocalUserAchievementList(), "first_login").isFullReached());
    ViewGroup content = activity.findViewById(android.R.id.content);
    // With toasts on, the popup is added as the last child of the activity's content view.
    assertEquals("PopView", content.getChildAt(content.getChildCount() - 1).getClass().getSimpleName());
    await(() -> events.contains("first_login 1 sent"));
    assertTrue(find((List<TapAchievementBean>) fetchUser()[0], "first_login").isFullReached());

    // the toast goes once its queue is empty; with toasts off none comes
    int withoutToast = content.getChildCount() - 1;
    // Ten seconds of main-looper time lets the toast's timers run out. withoutToast was counted
    // while the toast was still the last child, so the child count must fall back to it.
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    assertEquals(withoutToast, content.getChildCount());
    TapAchievement.setShowToast(false);
    TapAchievement.reach("secret_room");
    assertEquals(withoutToast, content.getChildCount());
    await(() -> events.contains("secret_room 1 sent"));
  }

  @Test
  public void stepsNeverFallAreCappedAndDropNonPositiveCounts() {
    init("demo-client", "user-2");
    initData();
    // user-2 has no win_10 progress, so growSteps by 3 gives 3. Counts of 0 or below are dropped.
    // makeSteps raises the step only to a higher value, so -1 and 2 leave it at 3, and 5 raises it
    // to 5.
    TapAchievement.growSteps("win_10", 3);
    TapAchievement.growSteps("win_10", 0);
    TapAchievement.growSteps("win_10", -2);
    TapAchievement.makeSteps("win_10", -1);
    TapAchievement.makeSteps("win_10", 2);
    assertEquals(3, find(TapAchievement.getLocalUserAchievementList(), "win_10").getReachedStep());
    TapAchievement.makeSteps("win_10", 5);
    assertEquals(5, find(TapAchievement.getLocalUserAchievementList(), "win_10").getReachedStep());

    // 5 plus 20 would be 25, but the step is capped at the total of 10, which also marks the
    // achievement fully reached. Reaching an unknown display id adds nothing, so the list keeps
    // one entry.
    TapAchievement.growSteps("win_10", 20);
    TapAchievement.reach("no_such_achievement");
    List<TapAchievementBean> mine = TapAchievement.getLocalUserAchievementList();
    assertEquals(1, mine.size());
    assertEquals(10, mine.get(0).getReachedStep());
    assertTrue(mine.get(0).isFullReached());
    await(() -> events.contains("win_10 10 sent"));
  }

  @Test
  public void mergeKeepsLocalProgressNotYetSent() throws Exception {
    init("demo-client", "user-1");
    initData();
    // With the server down, the upload of 2 plus 4 steps fails, giving "win_10 6 failed", but the
    // local list keeps 6.
    server.stop();
    TapAchievement.growSteps("win_10", 4);
    await(() -> events.contains("win_10 6 failed"));

    // the server still holds 2 steps; the unsent 6 survive the restart and the merge, then go up
    server = StubServer.start();
    init("demo-client", "user-1");
    initData();
    // The merge keeps the local 6 over the server's 2 and then uploads it, so a later fetch from
    // the server returns 6.
    assertEquals(6, find(TapAchievement.getLocalUserAchievementList(), "win_10").getReachedStep());
    await(() -> events.contains("win_10 6 sent"));
    assertEquals(6, find((List<TapAchievementBean>) fetchUser()[0], "win_10").getReachedStep());
  }

  @Test
  public void aSignInChangeGivesEachUserTheirOwnProgressAndCache() {
    // The provider reads user[0] on each call, so changing the element switches the signed-in user
    // without a new init.
    String[] user = {"user-1"};
    TapAchievement.init(activity, config("demo-client"), () -> user[0]);
    initData();

    user[0] = "user-2";
    initData();
    assertTrue(((List<?>) fetchUser()[0]).isEmpty());
    TapAchievement.reach("secret_room");
    await(() -> events.contains("secret_room 1 sent"));
    assertEquals(1, TapAchievement.getLocalUserAchievementList().size());
    assertTrue(find((List<TapAchievementBean>) fetchUser()[0], "secret_room").isFullReached());

    user[0] = "user-1";
    // No initData runs after switching back, yet the local list is user-1's, with its two entries
    // and no secret_room, so the local lists are kept per user.
    List<TapAchievementBean> first = TapAchievement.getLocalUserAchievementList();
    assertEquals(2, first.size());
    assertNull(find(first, "secret_room"));
    user[0] = "user-2";
    assertTrue(find(TapAchievement.getLocalUserAchievementList(), "secret_room").isFullReached());
  }

  @Test
  public void encryptedCacheReadsBackAfterARestart() {
    init("demo-client", "user-1");
    initData();
    // The cache file sits under tdscache in the app's files directory and is named after the
    // client id. Its text must not contain a JSON field name or a title in plain form.
    File cache = new File(activity.getFilesDir(), "tdscache/achievements_demo-client");
    String text = IoUtil.readString(cache);
    assertFalse(text.isEmpty());
    assertFalse(text.contains("achievement_id") || text.contains("First steps"));

    // A stopped server and a fresh activity act as a restart: init alone, without initData, must
    // bring back all four achievements and user-1's progress.
    server.stop();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    init("demo-client", "user-1");
    assertEquals(4, TapAchievement.getLocalAllAchievementList().size());
    assertTrue(find(TapAchievement.getLocalUserAchievementList(), "first_login").isFullReached());

    // a cache that does not decrypt, such as plain JSON, reads as empty
    IoUtil.writeString(cache, "[{\"achievement_id\":\"a1\"}]");
    init("demo-client", "user-1");
    assertTrue(TapAchievement.getLocalAllAchievementList().isEmpty());
  }

  @Test
  public void pageGroupsReachedAndNotReachedUnderTheHeaderCounts() {
    init("demo-client", "user-1");
    initData();
    // The page is posted to the main looper, so the looper is idled before the latest dialog is
    // looked up.
    TapAchievement.showAchievementPage();
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof SlideSheetDialog && dialog.isShowing());
    // Texts are gathered depth-first in layout order, so indexOf positions show where each label
    // sits. The title comes first, then the "1/4 reached" header. First steps falls between the
    // "Reached" and "Not reached" headers. Ten wins with "2/10", the hidden achievement under a
    // placeholder title without its real name, and Completionist all follow "Not reached".
    List<String> texts = new ArrayList<>();
    collectTexts(dialog.getWindow().getDecorView(), texts);
    assertEquals(0, texts.indexOf("Achievements"));
    assertTrue(texts.contains("1/4 reached"));
    int reached = texts.indexOf("Reached");
    int notReached = texts.indexOf("Not reached");
    assertTrue(reached < texts.indexOf("First steps") && texts.indexOf("First steps") < notReached);
    assertTrue(notReached < texts.indexOf("Ten wins") && texts.contains("2/10"));
    assertTrue(notReached < texts.indexOf("Hidden achievement") && !texts.contains("Secret room"));
    assertTrue(notReached < texts.indexOf("Completionist"));
  }

  /**
   * Any TextView, including subclasses such as Button, adds its text. Other views are searched
   * only when they are ViewGroups, child by child in index order.
   */
  private static void collectTexts(View view, List<String> texts) {
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
