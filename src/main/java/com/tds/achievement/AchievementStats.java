/*
 * Carries one achievement's player share as a double and moves it three ways: to and from a JSON
 * object under "rate", through a Parcel via CREATOR and writeToParcel, and into a separate object
 * through deepCopy.
 */
package com.tds.achievement;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How rare an achievement is: the share of players, in percent, who have reached it.
 */
public class AchievementStats implements Parcelable {

  public static final Creator<AchievementStats> CREATOR = new Creator<AchievementStats>() {
    @Override
    public AchievementStats createFromParcel(Parcel in) {
      return new AchievementStats(in);
    }

    @Override
    public AchievementStats[] newArray(int size) {
      return new AchievementStats[size];
    }
  };
  /**
   * JSON without a numeric "rate" leaves 0. The Parcel holds only this double, so the read in the
   * Parcel constructor and the write in writeToParcel must keep the same order if fields are
   * added.
   */
  private double rate;

  public AchievementStats() {

  }

  protected AchievementStats(Parcel in) {
    rate = in.readDouble();
  }

  public AchievementStats(JSONObject json) {
    rate = json.optDouble("rate", 0);
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("rate", rate);
    return json;
  }

  public double getRate() {
    return rate;
  }

  AchievementStats deepCopy() {
    AchievementStats temp = new AchievementStats();
    temp.rate = this.rate;
    return temp;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(rate);
  }
}
