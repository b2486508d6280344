/*
 * Holds one achievement's definition (ids, visibility, texts, icon, target step count, rarity
 * stats, type) together with the player's progress on it. Converts it to and from the server's
 * JSON shape and an Android Parcel. reach, growSteps and makeSteps advance progress and set
 * isChanged, which is written to JSON too, so the flag round-trips through the cache. replaceBase
 * and replaceUser copy only the definition or only the progress from another bean, and deepCopy
 * clones everything.
 */
package com.tds.achievement;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TapAchievementBean implements Parcelable {

  /**
   * Values of is_hide: 0 means shown and any other value means hidden. A missing key reads as 0.
   */
  public static final int VISIBLE_TRUE = 0; //可见
  public static final int VISIBLE_FALSE = 1; //隐藏
  public static final Creator<TapAchievementBean> CREATOR = new Creator<TapAchievementBean>() {
    @Override
    public TapAchievementBean createFromParcel(Parcel in) {
      return new TapAchievementBean(in);
    }

    @Override
    public TapAchievementBean[] newArray(int size) {
      return new TapAchievementBean[size];
    }
  };
  private String achievementId;
  private String displayId;
  private int visible = VISIBLE_TRUE;
  private String title;
  private String subTitle;
  private String achieveIcon;
  private int step;
  private AchievementStats stats;
  private int type;
  private boolean fullReached;
  private int reachedStep;
  private long reachedTime;
  /**
   * Set by any accepted progress change and by replaceUser; cleared through setNotChanged.
   */
  private boolean isChanged = false;

  public TapAchievementBean() {

  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; booleans travel as ints, with 1
   * meaning true.
   */
  protected TapAchievementBean(Parcel in) {
    achievementId = in.readString();
    displayId = in.readString();
    visible = in.readInt();
    title = in.readString();
    subTitle = in.readString();
    achieveIcon = in.readString();
    step = in.readInt();
    stats = in.readParcelable(AchievementStats.class.getClassLoader());
    type = in.readInt();
    fullReached = in.readInt() == 1;
    reachedStep = in.readInt();
    reachedTime = in.readLong();
    isChanged = in.readInt() == 1;
  }

  public TapAchievementBean(String displayId) {
    this.displayId = displayId;
  }

  /**
   * Missing keys fall back to the optX defaults: empty strings, 0, type 1 and false. Stats are
   * never null here; they are built empty when achievement_rarity is absent.
   */
  public TapAchievementBean(JSONObject json) {
    achievementId = json.optString("achievement_id");
    displayId = json.optString("achievement_open_id");
    visible = json.optInt("is_hide");
    step = json.optInt("count_step");
    type = json.optInt("achievement_type", 1);
    JSONObject dtoJson = json.optJSONObject("achievement_config_out_dto");
    if (dtoJson != null) {
      title = dtoJson.optString("achievement_title");
      subTitle = dtoJson.optString("achievement_sub_title");
      achieveIcon = dtoJson.optString("achievement_icon");
    }
    JSONObject rarityJson = json.optJSONObject("achievement_rarity");
    if (rarityJson != null) {
      stats = new AchievementStats(rarityJson);
    } else {
      stats = new AchievementStats();
    }
    fullReached = json.optBoolean("full_completed", false);
    reachedStep = json.optInt("completed_step");
    reachedTime = json.optLong("complete_time");
    isChanged = json.optBoolean("isChanged", false);
  }

  /**
   * Writes the same keys the JSON constructor reads, so a bean survives a round trip through the
   * cache file. Title, subtitle and icon always go under achievement_config_out_dto, and stats are
   * left out when null.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("achievement_id", achievementId);
    json.put("achievement_open_id", displayId);
    json.put("is_hide", visible);
    json.put("count_step", step);
    json.put("achievement_type", type);
    JSONObject dtoJson = new JSONObject();
    dtoJson.put("achievement_title", title);
    dtoJson.put("achievement_sub_title", subTitle);
    dtoJson.put("achievement_icon", achieveIcon);
    json.put("achievement_config_out_dto", dtoJson);
    if (stats != null) {
      json.put("achievement_rarity", stats.toJson());
    }
    json.put("full_completed", fullReached);
    json.put("completed_step", reachedStep);
    json.put("complete_time", reachedTime);
    json.put("isChanged", isChanged);
    return json;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(achievementId);
    dest.writeString(displayId);
    dest.writeInt(visible);
    dest.writeString(title);
    dest.writeString(subTitle);
    dest.writeString(achieveIcon);
    dest.writeInt(step);
    dest.writeParcelable(stats, flags);
    dest.writeInt(type);
    dest.writeInt(fullReached ? 1 : 0);
    dest.writeInt(reachedStep);
    dest.writeLong(reachedTime);
    dest.writeInt(isChanged ? 1 : 0);
  }

  public String getAchievementId() {
    return achievementId;
  }

  public String getDisplayId() {
    return displayId;
  }

  public boolean isVisible() {
    return visible == VISIBLE_TRUE;
  }

  public String getTitle() {
    return title;
  }

  public String getSubTitle() {
    return subTitle;
  }

  public String getAchieveIcon() {
    return achieveIcon;
  }

  public int getStep() {
    return step;
  }

  /**
   * Never returns null; a missing stats object yields a fresh empty one that is not stored.
   */
  public AchievementStats getStats() {
    return stats == null ? new AchievementStats() : stats;
  }

  public int getType() {
    return type;
  }

  /**
   * Also true when reachedStep equals step without the flag being set, e.g. step 5 with
   * reachedStep 5.
   */
  public boolean isFullReached() {
    return fullReached || reachedStep == step;
  }

  public int getReachedStep() {
    return reachedStep;
  }

  public long getReachedTime() {
    return reachedTime;
  }

  public boolean isFullAchievement() {
    return type == 99;
  }

  boolean isChanged() {
    return isChanged;
  }

  void setNotChanged() {
    isChanged = false;
  }

  void setChanged() {
    isChanged = true;
  }

  /**
   * Jumps straight to completion: reachedStep becomes step and the time is stamped. A bean that is
   * already fully reached is left untouched, including its time.
   */
  void reach() {
    if (fullReached) {
      return;
    }
    fullReached = true;
    reachedStep = step;
    reachedTime = System.currentTimeMillis();
    isChanged = true;
  }

  /**
   * Adds to current progress, e.g. reachedStep 3 grown by 4 calls makeSteps(7).
   */
  void growSteps(int steps) {
    makeSteps(reachedStep + steps);
  }

  /**
   * Progress only moves forward. With step 10 and reachedStep 3, makeSteps(2) or makeSteps(3) does
   * nothing and makeSteps(5) sets 5. makeSteps(12) completes the achievement and clamps
   * reachedStep to 10. Every accepted change stamps reachedTime and sets isChanged.
   */
  void makeSteps(int cumulativeSteps) {
    if (fullReached) {
      return;
    }
    if (cumulativeSteps <= reachedStep) {
      return;
    }
    reachedStep = cumulativeSteps;
    if (cumulativeSteps >= step) {
      fullReached = true;
      reachedStep = step;
    }
    reachedTime = System.currentTimeMillis();
    isChanged = true;
  }

  /**
   * Copies definition fields only, leaving ids and progress alone. The stats object is shared, not
   * copied.
   */
  void replaceBase(TapAchievementBean temp) {
    this.visible = temp.visible;
    this.title = temp.title;
    this.subTitle = temp.subTitle;
    this.achieveIcon = temp.achieveIcon;
    this.step = temp.step;
    this.stats = temp.stats;
    this.type = temp.type;
  }

  /**
   * Copies progress fields only. isChanged is copied as well, so this bean's pending state then
   * follows temp.
   */
  void replaceUser(TapAchievementBean temp) {
    this.fullReached = temp.fullReached;
    this.reachedStep = temp.reachedStep;
    this.reachedTime = temp.reachedTime;
    this.isChanged = temp.isChanged;
  }

  /**
   * Clones every field. Stats are cloned through their own deepCopy, so the copy does not share
   * them.
   */
  TapAchievementBean deepCopy() {
    TapAchievementBean temp = new TapAchievementBean();
    temp.achievementId = this.achievementId;
    temp.displayId = this.displayId;
    temp.visible = this.visible;
    temp.title = this.title;
    temp.subTitle = this.subTitle;
    temp.achieveIcon = this.achieveIcon;
    temp.step = this.step;
    temp.stats = this.stats.deepCopy();
    temp.type = this.type;
    temp.fullReached = this.fullReached;
    temp.reachedStep = this.reachedStep;
    temp.reachedTime = this.reachedTime;
    temp.isChanged = this.isChanged;
    return temp;
  }
}
