/*
 * Keeps the game's achievement catalog and the current user's progress in two local stores, syncs
 * them with the achievement API and uploads progress changes. init registers an HTTP client for
 * the configured region with Skynet under this SDK's name and creates both stores; later fetch,
 * list and upload calls look that client up by name. reach, growSteps and makeSteps find or create
 * the user's entry, save it, may show a toast, and upload every entry still marked changed.
 * Results go to the registered AchievementCallback, and every use of it checks it for null first.
 */
package com.tds.achievement;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.tds.achievement.ui.UIManager;
import com.tds.common.entities.TapAccountProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.log.Logger;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.exception.ServerException;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.Subscriber;
import com.tds.common.reactor.functions.Func1;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The singleton behind every TapAchievement call. It keeps the catalog and the user's progress in
 * two encrypted local stores, fetches both from the achievement API and uploads changed progress.
 * Calls other than init are expected on the main thread, after init.
 */
class AchievementImpl {

  private static final String TAG = AchievementImpl.class.getSimpleName();
  private static final String SDK_NAME = "TapAchievement";
  private static final String HOST_CN = "https://tds-tapsdk.cn.tapapis.com";
  private static final String HOST_GLOBAL = "https://tds-tapsdk0.intl.tapapis.com";
  private static final String API_PATH = "/achievement/v1/";
  private static final Logger log = Logger.get("achievement_log");
  /**
   * volatile, so the double-checked getInstance never hands out a partly built instance.
   */
  private static volatile AchievementImpl instance;
  private WeakReference<Activity> weakActivity;
  private TapConfig tapConfig;
  private TapAccountProvider accountProvider;
  private AllAchievementDataStore allStore;
  private UserAchievementDataStore userStore;
  /**
   * The user id the user store was last loaded for; userStore() compares it with the provider's
   * current id.
   */
  private String userStoreUserId;
  /**
   * On by default; setShowToast turns the reach toast off.
   */
  private boolean showToast = true;
  private AchievementCallback callback;

  static AchievementImpl getInstance() {
    if (instance == null) {
      // The lock is taken only while no instance exists; the second null check stops two threads
      // from each creating one.
      synchronized (AchievementImpl.class) {
        if (instance == null) {
          instance = new AchievementImpl();
        }
      }
    }
    return instance;
  }

  /**
   * Registers the API client for the config's region and starts both stores afresh, so the next
   * read comes from the cache files.
   */
  void init(Activity activity, TapConfig tapConfig, TapAccountProvider accountProvider) {
    this.weakActivity = new WeakReference<>(activity);
    this.tapConfig = tapConfig;
    this.accountProvider = accountProvider;
    // regionType picks the host, which passes through HostReplaceUtil before API_PATH is appended,
    // so relative urls resolve under /achievement/v1/.
    String host = HostReplaceUtil.getInstance()
        .getReplacedHost(tapConfig.regionType == TapConfig.REGION_CN ? HOST_CN : HOST_GLOBAL);
    TdsApiClient client = new TdsApiClient.Builder()
        .baseUrl(host + API_PATH)
        .tdsClient(TdsHttp.newClientBuilder().build())
        .build();
    Skynet.getInstance().registerTdsClient(SDK_NAME, client);
    // Fresh stores hold nothing in memory, so the next read loads their cache files.
    allStore = new AllAchievementDataStore();
    userStore = new UserAchievementDataStore();
  }

  Activity getWeakActivity() {
    return weakActivity == null ? null : weakActivity.get();
  }

  String getUserID() {
    return accountProvider == null ? null : accountProvider.getUserId();
  }

  /**
   * The user's store, reset first when the provider now answers another user than the one it was
   * loaded for, so each user reads and writes their own progress and cache file.
   */
  private UserAchievementDataStore userStore() {
    String userId = getUserID();
    // TextUtils.equals treats two nulls as equal, and a change from a null id to a real one, or
    // back, counts as a switch.
    if (!TextUtils.equals(userId, userStoreUserId)) {
      userStore.resetMemory();
      userStoreUserId = userId;
    }
    return userStore;
  }

  String getClientId() {
    return tapConfig.clientId;
  }

  void setShowToast(boolean showToast) {
    this.showToast = showToast;
  }

  void registerCallback(AchievementCallback callback) {
    this.callback = callback;
  }

  /**
   * GETs a list answer, {"data":[...]}, from the achievement API.
   */
  Observable<List<TapAchievementBean>> fetchList(String url) {
    return Observable.from(Skynet.getInstance().getTdsApiClient(SDK_NAME)
        .getAsync(url, Collections.singletonMap("client_id", getClientId()), null)
        .map(new Func1<String, List<TapAchievementBean>>() {
          @Override
          public List<TapAchievementBean> call(String body) {
            try {
              // Expects {"data":[...]}: two objects in data give two beans in the same order, and
              // a body without data throws.
              JSONArray data = new JSONObject(body).getJSONArray("data");
              List<TapAchievementBean> list = new ArrayList<>();
              for (int i = 0; i < data.length(); i++) {
                list.add(new TapAchievementBean(data.getJSONObject(i)));
              }
              return list;
            } catch (JSONException e) {
              // Rethrown unchecked, so the parse error travels down the observable as an error.
              throw new IllegalStateException(e.getMessage(), e);
            }
          }
        }));
  }

  /**
   * Fetches both lists and merges each into its cache, which is saved. The callback hears once,
   * after both: data ready, or the first failure. Then unsent local progress is uploaded.
   */
  void requestData() {
    BaseDataStore.mergeFinishCallback both = new BaseDataStore.mergeFinishCallback() {
      // Counts the two merges still outstanding; both stores report into this one callback.
      int pending = 2;
      AchievementException failure;

      @Override
      public void onMergeFinished(List<TapAchievementBean> list) {
        finish(null);
      }

      @Override
      public void onError(AchievementException exception) {
        finish(exception);
      }

      private void finish(AchievementException exception) {
        // Keeps only the first error; a later success passes null and does not clear it.
        if (failure == null) {
          failure = exception;
        }
        // Example: the catalog fails first, which sets failure and leaves pending at 1; the user
        // list then succeeds and pending reaches 0, so onFailure gets the catalog error and no
        // upload runs.
        if (--pending > 0) {
          return;
        }
        if (failure != null) {
          if (callback != null) {
            callback.onFailure(failure);
          }
          return;
        }
        if (callback != null) {
          callback.onDataReady();
        }
        // Reached only when both merges succeeded; it then sends any entries still marked changed.
        uploadChanges();
      }
    };
    allStore.getMergedData(saving(allStore, both));
    userStore().getMergedData(saving(userStore, both));
  }

  private BaseDataStore.mergeFinishCallback saving(final BaseDataStore store,
      final BaseDataStore.mergeFinishCallback next) {
    return new BaseDataStore.mergeFinishCallback() {
      @Override
      public void onMergeFinished(List<TapAchievementBean> list) {
        // Saved before forwarding, so whatever runs next, including the upload, finds the merged
        // data already saved.
        store.saveLocalData();
        next.onMergeFinished(list);
      }

      @Override
      public void onError(AchievementException exception) {
        next.onError(exception);
      }
    };
  }

  void getAllAchievementList(GetAchievementListCallBack callback) {
    // Same path as requestData, but the result goes only to this caller, not to the registered
    // callback.
    allStore.getMergedData(saving(allStore, listing(callback)));
  }

  void getUserAchievementList(GetAchievementListCallBack callback) {
    userStore().getMergedData(saving(userStore, listing(callback)));
  }

  private BaseDataStore.mergeFinishCallback listing(final GetAchievementListCallBack callback) {
    return new BaseDataStore.mergeFinishCallback() {
      @Override
      public void onMergeFinished(List<TapAchievementBean> list) {
        if (callback != null) {
          // Callers get deep copies, so changing them does not touch the store.
          callback.onGetAchievementList(copyOf(list), null);
        }
      }

      @Override
      public void onError(AchievementException exception) {
        if (callback != null) {
          callback.onGetAchievementList(null, exception);
        }
      }
    };
  }

  List<TapAchievementBean> getLocalAchievementList() {
    // Reads the cached catalog without a network call.
    allStore.loadLocalData();
    return copyOf(allStore.localList);
  }

  List<TapAchievementBean> getLocalUserAchievementList() {
    userStore().loadLocalData();
    return copyOf(userStore.localList);
  }

  private static List<TapAchievementBean> copyOf(List<TapAchievementBean> list) {
    // The list must be non-null; an empty list gives an empty copy.
    List<TapAchievementBean> copy = new ArrayList<>();
    for (TapAchievementBean bean : list) {
      copy.add(bean.deepCopy());
    }
    return copy;
  }

  void reach(String displayId) {
    TapAchievementBean bean = userBean(displayId);
    if (bean != null) {
      // The step count and reached state are taken before the change, so changed() can tell
      // whether anything moved.
      int stepsBefore = bean.getReachedStep();
      boolean wasReached = bean.isFullReached();
      bean.reach();
      changed(bean, stepsBefore, wasReached);
    }
  }

  void growSteps(String displayId, int steps) {
    TapAchievementBean bean = userBean(displayId);
    if (bean != null) {
      int stepsBefore = bean.getReachedStep();
      boolean wasReached = bean.isFullReached();
      bean.growSteps(steps);
      changed(bean, stepsBefore, wasReached);
    }
  }

  void makeSteps(String displayId, int steps) {
    TapAchievementBean bean = userBean(displayId);
    if (bean != null) {
      int stepsBefore = bean.getReachedStep();
      boolean wasReached = bean.isFullReached();
      bean.makeSteps(steps);
      changed(bean, stepsBefore, wasReached);
    }
  }

  /**
   * The user's entry for displayId; an achievement the user has no progress on yet is copied from
   * the catalog. Null for an id that the catalog lacks.
   */
  private TapAchievementBean userBean(String displayId) {
    // Loads the user's cached entries before looking the id up.
    userStore().loadLocalData();
    TapAchievementBean bean = userStore.getAchievementByDisplayId(displayId);
    if (bean == null) {
      allStore.loadLocalData();
      TapAchievementBean base = allStore.getAchievementByDisplayId(displayId);
      if (base == null) {
        log.e(TAG, "unknown achievement " + displayId);
        return null;
      }
      // The copy starts from the catalog entry's state and joins the user's list, so it is saved
      // and uploaded with the rest.
      bean = base.deepCopy();
      userStore.localList.add(bean);
    }
    return bean;
  }

  /**
   * Saves and uploads a changed entry, with the pop toast when it has just been reached.
   */
  private void changed(TapAchievementBean bean, int stepsBefore, boolean wasReached) {
    // No save, toast or upload happens when the call left both the step count and the reached
    // state as they were, for example when reaching an entry that is already reached.
    if (bean.getReachedStep() == stepsBefore && bean.isFullReached() == wasReached) {
      return;
    }
    userStore.saveLocalData();
    Activity activity = getWeakActivity();
    // The toast shows only on the change from not reached to reached, with toasts on and the
    // activity still alive; it gets a copy of the entry.
    if (showToast && !wasReached && bean.isFullReached() && activity != null) {
      UIManager.getInstance().showPopToast(activity, bean.deepCopy());
    }
    uploadChanges();
  }

  /**
   * POSTs every entry that has changes not yet sent. Once the server has them, each entry that
   * has not changed again since is marked sent and saved; the callback hears of each entry.
   */
  private void uploadChanges() {
    final List<TapAchievementBean> sent = new ArrayList<>();
    JSONArray achievements = new JSONArray();
    try {
      for (TapAchievementBean bean : userStore.localList) {
        if (bean.isChanged()) {
          // Snapshots are sent and kept, so the reply can be matched against entries that may
          // change while the request is in flight.
          sent.add(bean.deepCopy());
          achievements.put(bean.toJson());
        }
      }
      // Nothing is sent when no entry has unsent changes.
      if (sent.isEmpty()) {
        return;
      }
      JSONObject body = new JSONObject().put("achievements", achievements);
      Skynet.getInstance().getTdsApiClient(SDK_NAME)
          .postAsync(userStore.getUploadUrl(),
              Collections.singletonMap("client_id", getClientId()), null, body)
          .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
              log.e(TAG, e);
              AchievementException exception = toException(e);
              // Every entry in the batch gets the same exception; the local entries stay marked
              // changed and go out again with the next upload.
              for (TapAchievementBean bean : sent) {
                if (callback != null) {
                  callback.onStatusUpdate(bean, exception);
                }
              }
            }

            @Override
            public void onNext(String s) {
              for (TapAchievementBean bean : sent) {
                TapAchievementBean local = userStore.getAchievementById(bean.getAchievementId());
                // Example: step 3 was sent, then growSteps moved the entry to 5 before the reply;
                // the entry stays changed, so step 5 goes out next time.
                if (local != null && local.getReachedStep() == bean.getReachedStep()
                    && local.isFullReached() == bean.isFullReached()) {
                  local.setNotChanged();
                }
              }
              userStore.saveLocalData();
              for (TapAchievementBean bean : sent) {
                // The snapshots given to the callback are all marked sent, though only the
                // matching local entries were.
                bean.setNotChanged();
                if (callback != null) {
                  callback.onStatusUpdate(bean, null);
                }
              }
            }
          });
    } catch (JSONException e) {
      // A JSON error while building the body is only logged; nothing is sent and no callback hears
      // of it.
      log.e(TAG, e);
    }
  }

  private static AchievementException toException(Throwable e) {
    if (e instanceof ServerException) {
      // A server error carries the code and message parsed from its response body.
      return new AchievementException(
          AchievementServerError.parserFromJson(((ServerException) e).responseBody));
    }
    // Other failures keep code 0, with the cause's message, or "Empty reason" when it has none.
    return new AchievementException(e.getMessage() == null ? "Empty reason" : e.getMessage(), e);
  }

  /**
   * The sheet from the bottom in portrait, from the side in landscape.
   */
  void showAchievementPage() {
    Activity activity = getWeakActivity();
    // No sheet is shown without a live activity; the landscape flag is read from the current
    // configuration.
    if (activity != null) {
      UIManager.getInstance().showSheet(activity,
          activity.getResources().getConfiguration().orientation
              == Configuration.ORIENTATION_LANDSCAPE);
    }
  }
}
