package com.tds.achievement;

/**
 * Why a request failed: the server's error code and message, or the cause's message with code 0.
 */
public class AchievementException extends Exception {

  private int code;

  public AchievementException(AchievementServerError serverError) {
    super(serverError.error);
    this.code = serverError.code;
  }

  public AchievementException(String message, Throwable cause) {
    super(message, cause);
  }

  public AchievementException(String message) {
    super(message);
  }

  public int getCode() {
    return code;
  }
}
