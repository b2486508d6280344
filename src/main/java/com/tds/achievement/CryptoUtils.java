package com.tds.achievement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the cache files. Each key name gets a random 128-bit key on first use, kept in the app's
 * private preferences. The text is encrypted with AES/CBC under a fresh IV, and EncryptData holds
 * Base64 of IV and cipher text.
 */
class CryptoUtils {

  private static final String PREFS = "tds_achievement_crypto";
  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
  private static final int IV_LENGTH = 16;
  private static CryptoUtils instance;
  private final Context app;

  private CryptoUtils(Context app) {
    this.app = app;
  }

  /**
   * One instance per application; a new application (a restart) reads the kept keys again.
   */
  static synchronized CryptoUtils getInstance(Activity activity) {
    Context app = activity.getApplicationContext();
    if (instance == null || instance.app != app) {
      instance = new CryptoUtils(app);
    }
    return instance;
  }

  /**
   * Returns null when encryption fails.
   */
  EncryptData aesEncrypt(String key, String text) {
    try {
      byte[] iv = new byte[IV_LENGTH];
      new SecureRandom().nextBytes(iv);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, getKey(key), new IvParameterSpec(iv));
      byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
      byte[] all = new byte[IV_LENGTH + encrypted.length];
      System.arraycopy(iv, 0, all, 0, IV_LENGTH);
      System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
      return new EncryptData(key, Base64.encodeToString(all, Base64.NO_WRAP));
    } catch (GeneralSecurityException e) {
      return null;
    }
  }

  /**
   * Returns null when the data is not Base64, too short, or not encrypted under this key.
   */
  String aesDecrypt(EncryptData data) {
    try {
      byte[] all = Base64.decode(data.data, Base64.NO_WRAP);
      if (all.length <= IV_LENGTH) {
        return null;
      }
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, getKey(data.key), new IvParameterSpec(all, 0, IV_LENGTH));
      return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH),
          StandardCharsets.UTF_8);
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      return null;
    }
  }

  private synchronized SecretKeySpec getKey(String key) {
    SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String stored = prefs.getString(key, null);
    if (stored == null) {
      byte[] bytes = new byte[16];
      new SecureRandom().nextBytes(bytes);
      stored = Base64.encodeToString(bytes, Base64.NO_WRAP);
      prefs.edit().putString(key, stored).commit();
    }
    return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
  }

  /**
   * The key's name and the encrypted data in Base64, as the cache file holds it.
   */
  static class EncryptData {

    final String key;
    final String data;

    EncryptData(String key, String data) {
      this.key = key;
      this.data = data;
    }

    @Override
    public String toString() {
      return data;
    }
  }
}
