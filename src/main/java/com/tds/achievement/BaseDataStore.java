/*
 * Keeps an in-memory list of achievement beans backed by an AES-encrypted JSON file, and merges it
 * with data fetched from the server. getMergedData runs the subclass's loadRemoteData on an IO
 * thread. Back on the main thread it fills localList from the file via loadLocalData, lets the
 * subclass's mergeRemoteDataToLocal fold the remote list into it, and hands that same list to the
 * callback. saveLocalData writes localList back through the file cached by getLocalFile, and
 * resetMemory drops both the cached file and the list so the next load starts over.
 */
package com.tds.achievement;

import android.text.TextUtils;

import com.tds.common.io.IoUtil;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.log.Logger;
import com.tds.common.net.exception.ServerException;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.Subscriber;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

abstract class BaseDataStore {

  public static final String TAG = BaseDataStore.class.getSimpleName();
  private static final Logger log = Logger.get("achievement_log");
  /**
   * Names the cache directory under the app's files dir and is also the tag passed to encryption
   * and decryption, so both uses must agree for saved files to be read back.
   */
  private static final String TDS_CACHE = "tdscache";
  /**
   * Cached by getLocalFile; it is null until first resolved and again after resetMemory.
   */
  File localFile;
  /**
   * The one working list: it is loaded from disk, merged into, handed to callbacks and saved.
   * Callers holding it see later changes to it.
   */
  List<TapAchievementBean> localList = new ArrayList<>();
  private CryptoUtils cryptoUtils;

  public BaseDataStore() {
    cryptoUtils = CryptoUtils
        .getInstance(AchievementImpl.getInstance().getWeakActivity());
  }

  /**
   * Paths are relative and end in the preferred language; getMyUrl builds the same path under the
   * current user's id.
   */
  public String getAllUrl() {
    return "achievements/languages/" + LocalizeManager.getPreferredLanguageString();
  }

  public String getMyUrl() {
    return "users/" + AchievementImpl.getInstance().getUserID() + "/achievements/languages/"
        + LocalizeManager.getPreferredLanguageString();
  }

  public String getUploadUrl() {
    return "users/" + AchievementImpl.getInstance().getUserID() + "/achievements";
  }

  abstract String getFileName();

  abstract Observable<List<TapAchievementBean>> loadRemoteData();

  abstract void mergeRemoteDataToLocal(List<TapAchievementBean> remoteList,
      List<TapAchievementBean> localList);

  /**
   * Callback methods run on the main thread. A null callback still loads and merges but reports
   * nothing.
   */
  void getMergedData(final mergeFinishCallback callback) {
    Observable<List<TapAchievementBean>> observable = loadRemoteData();
    observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Subscriber<List<TapAchievementBean>>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {
                log.e(TAG, e);
                if (callback != null) {
                  // A server error carries a response body, which is parsed into a structured
                  // AchievementServerError. Any other failure is wrapped with its message, or with
                  // "Empty reason" when no throwable is given.
                  if (e instanceof ServerException) {
                    String responseBody = ((ServerException) e).responseBody;
                    AchievementServerError serverError = AchievementServerError
                        .parserFromJson(responseBody);
                    AchievementException exception = new AchievementException(
                        serverError);
                    callback.onError(exception);
                  } else {
                    AchievementException exception;
                    if (e != null) {
                      exception = new AchievementException(e.getMessage(),e);
                    } else {
                      exception = new AchievementException("Empty reason");
                    }
                    callback.onError(exception);
                  }
                }
              }

              @Override
              public void onNext(List<TapAchievementBean> list) {
                // The cache must be loaded before merging so the merge sees the stored state.
                // loadLocalData does nothing when the list already has entries.
                loadLocalData();
                mergeRemoteDataToLocal(list, localList);
                if (callback != null) {
                  callback.onMergeFinished(localList);
                }
              }
            });
  }

  /**
   * Reads only when localList is empty, so repeated calls never append duplicates. The file text
   * is decrypted and parsed as a JSON array. An empty file or an empty decryption leaves the list
   * empty, and a malformed entry stops parsing while the items read before it are kept.
   */
  void loadLocalData() {
    if (localList == null) {
      localList = new ArrayList<>();
    }
    if (localList.size() == 0) {
      File file = getLocalFile();
      if (file != null) {
        String strLine = IoUtil.readString(file);
        if (!TextUtils.isEmpty(strLine)) {
          CryptoUtils.EncryptData data = new CryptoUtils.EncryptData(TDS_CACHE,
              strLine);
          String cacheStr = cryptoUtils.aesDecrypt(data);
          if (!TextUtils.isEmpty(cacheStr)) {
            try {
              JSONArray jArr = new JSONArray(cacheStr);
              for (int i = 0; i < jArr.length(); i++) {
                TapAchievementBean item = new TapAchievementBean(jArr.getJSONObject(i));
                localList.add(item);
              }
            } catch (JSONException e) {
              log.e(TAG, e);
            }
          }
        }
      }
    }
  }

  /**
   * On first use it creates the cache directory and an empty file, then caches the File. Returns
   * null when the files dir is unavailable; a failed create still leaves localFile set.
   */
  File getLocalFile() {
    if (localFile == null) {
      File fileDir = AchievementImpl.getInstance().getWeakActivity().getFilesDir();
      if (fileDir != null) {
        File tds = new File(fileDir, TDS_CACHE);
        if (!tds.exists()) {
          IoUtil.mkdirs(tds);
        }
        File game = new File(tds, getFileName());
        localFile = game;
        if (!game.exists()) {
          try {
            game.createNewFile();
          } catch (IOException e) {
            log.e(TAG, e);
          }
        }
      } else {
        log.e(TAG, "fileDir = null");
      }
    }
    return localFile;
  }

  void saveLocalData() {
    String str = parseListToJsonString(localList);
    // An empty list is serialised as an empty string before encryption. When encryption yields
    // null nothing is written, so the previous file content stays.
    CryptoUtils.EncryptData data = cryptoUtils.aesEncrypt(TDS_CACHE, str);
    if (data == null) {
      return;
    }
    if (!localFile.exists()) {
      getLocalFile();
    }
    str = data.toString();
    IoUtil.writeString(localFile, str);
  }

  /**
   * Linear scan returning the first bean whose achievementId matches. TextUtils.equals treats two
   * nulls as equal, so a null id matches a bean without one.
   */
  public TapAchievementBean getAchievementById(String achievementId) {
    if (localList != null) {
      for (TapAchievementBean item : localList) {
        if (TextUtils.equals(item.getAchievementId(), achievementId)) {
          return item;
        }
      }
    }
    return null;
  }

  public TapAchievementBean getAchievementByDisplayId(String displayId) {
    if (localList != null) {
      for (TapAchievementBean item : localList) {
        if (TextUtils.equals(item.getDisplayId(), displayId)) {
          return item;
        }
      }
    }
    return null;
  }

  private String parseListToJsonString(List<TapAchievementBean> list) {
    if (list == null || list.size() == 0) {
      return "";
    }

    JSONArray jArr = new JSONArray();
    for (TapAchievementBean bean : list) {
      try {
        jArr.put(bean.toJson());
      } catch (JSONException e) {
        log.e(TAG, e);
      }
    }
    return jArr.toString();
  }

  /**
   * Clears the cached file and the list, so the next getLocalFile recomputes the path and the next
   * loadLocalData re-reads the file.
   */
  public void resetMemory() {
    localFile = null;
    localList = new ArrayList<>();
  }

  /**
   * Receives either the store's own localList after merging or a wrapped error, both from
   * getMergedData on the main thread.
   */
  interface mergeFinishCallback {

    void onMergeFinished(List<TapAchievementBean> list);

    void onError(AchievementException exception);
  }
}
