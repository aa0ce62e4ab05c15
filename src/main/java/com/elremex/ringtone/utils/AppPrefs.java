/*
 * Persists per-ringtone favorite and work flags, plus rating, interstitial and local-version
 * values, in the private "ringtone" preferences file. Every accessor copies the static preferences
 * field into a local and checks it for null. Before init runs, getters therefore return their
 * defaults (0, false, or 6 for the local version) and setters do nothing. Writes go through apply,
 * which updates the in-memory values at once and saves to disk in the background.
 */
package com.elremex.ringtone.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPrefs {
   private static final String rateTimeKey;

   private static SharedPreferences preferences;
   private static final String showRateKey;
   private static final String showCountKey;
   private static final String nextInterstitialTimeKey;
   private static final String localVersionKey;
   /**
    * Returned by getLocalVersion when no version has been stored or before init.
    */
   private static final int defaultLocalVersion = 6;


   public static final int getDefaultLocalVersion() {
      return defaultLocalVersion;
   }

   /**
    * 获取收藏
    */
   public static final long getFavoriteTimestamp(int id) {
      SharedPreferences shared = preferences;
      // The timestamp is the System.currentTimeMillis value written by setFavorite, or 0 if the id
      // was never changed; for id 42 the key is "favorite_42_timestamp".
      return shared != null ? shared.getLong("favorite_" + id + "_timestamp", 0L) : 0L;
   }

   public static final void setFavorite(int id, boolean isFavorite) {
      SharedPreferences shared = preferences;
      if (shared != null) {
         // The timestamp is refreshed whether the flag is set or cleared, so it records the last
         // change. Both keys go through one editor, so they are applied together.
         shared.edit().putBoolean("favorite_" + id, isFavorite)
                 .putLong("favorite_" + id + "_timestamp", System.currentTimeMillis()).apply();
      }

   }

   public static final void setWork(long workId, boolean iswork) {
      SharedPreferences shared = preferences;
      if (shared != null) {
         // Keys are "work_" plus the id, for example "work_7"; isWork reads the same key, and the
         // id is a long to match LocalSong.getSongId.
         shared.edit().putBoolean("work_" + workId, iswork).apply();
      }

   }

   public static final void init(Context context) {
      // Must run before any other method here has an effect; mode 0 is Context.MODE_PRIVATE.
      preferences = context.getSharedPreferences("ringtone", 0);
   }


   public static final void setRateShown(boolean shown) {
      SharedPreferences shared = preferences;
      if (shared != null) {
         shared.edit().putBoolean(showRateKey, shown).apply();
      }

   }

   public static final boolean isWork(long songId) {
      SharedPreferences shared = preferences;
      return shared != null ? shared.getBoolean("work_" + songId, false) : false;
   }

   public static final int getLocalVersion() {
      SharedPreferences shared = preferences;
      return shared != null ? shared.getInt(localVersionKey, defaultLocalVersion) : defaultLocalVersion;
   }

   public static final void setNextInterstitialTime(long time) {
      SharedPreferences shared = preferences;
      if (shared != null) {
         shared.edit().putLong(nextInterstitialTimeKey, time).apply();
      }

   }

   public static final boolean isFavorite(int id) {
      SharedPreferences shared = preferences;
      return shared != null ? shared.getBoolean("favorite_" + id, false) : false;
   }

   public static final long getNextInterstitialTime() {
      SharedPreferences shared = preferences;
      return shared != null ? shared.getLong(nextInterstitialTimeKey, 0L) : 0L;
   }

   public static final void setLocalVersion(int version) {
      SharedPreferences shared = preferences;
      if (shared != null) {
         shared.edit().putInt(localVersionKey, version).apply();
      }

   }

   public static final void setRateTime(long rateTime) {
      SharedPreferences shared = preferences;
      if (shared != null) {
         shared.edit().putLong(rateTimeKey, rateTime).apply();
      }

   }

   public static final long getRateTime() {
      SharedPreferences shared = preferences;
      return shared != null ? shared.getLong(rateTimeKey, 0L) : 0L;
   }

   public static final void setShowCount(int showCount) {
      SharedPreferences shared = preferences;
      if (shared != null) {
         shared.edit().putInt(showCountKey, showCount).apply();
      }
   }

   public static final int getShowCount() {
      SharedPreferences shared = preferences;
      return shared != null ? shared.getInt(showCountKey, 0) : 0;
   }

   public static final boolean isRateShown() {
      SharedPreferences shared = preferences;
      return shared != null ? shared.getBoolean(showRateKey, false) : false;
   }

   static {
      rateTimeKey = "RATETIME";
      showRateKey = "ISSHOWRATE";
      showCountKey = "SHOWCOUNT";
      nextInterstitialTimeKey = "NEXT_INTERSTITIAL_TIME";
      localVersionKey = "LOCAL_VERSION";
   }
}
