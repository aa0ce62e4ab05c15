/*
 * Records ringtone interaction events through Flurry and supplies the fixed strings that callers
 * pass as event groups and items. The static block fills in the string constants when the class
 * loads, and each getter returns one of them. initPreferences must run before recordRingtoneEvent.
 * That method reads the "flurry" preferences file to remember which group and item pairs have
 * already been reported once from this install.
 */
package com.elremex.ringtone.utils;

import android.content.SharedPreferences;
import android.os.Build;

import com.elremex.ringtone.RingtoneApp;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsEvents {
   /**
    * Each constant is assigned exactly once in the static block at the bottom, so its value is
    * fixed for the life of the process; for example, save is "Save".
    */
   public static final String save;

   public static final String getSave() {
      return save;
   }

   public static final String ringtoneSet;

   public static final String featuredCategory;
   public static final String featuredHomePage;
   public static final String playPause;
   public static final String setFavorite;
   public static final String unsetFavorite;
   public static final String setButton;
   public static final String setRingtone;
   public static final String setAlarm;
   public static final String setNotification;
   public static final String setContact;
   public static final String myRingtoneCategory;
   public static final String myFavorite;
   public static final String myWork;
   public static final String myRingtoneLocal;
   public static final String delete;
   public static final String editLabel;
   public static final String edit;
   public static final String back;
   public static final String forward;
   public static final String setStart;
   public static final String setEnd;
   public static final String microAdjustStart;
   public static final String microAdjustEnd;
   public static final String adjustLeft;
   public static final String adjustRight;
   public static final String fade;
   /**
    * Null until initPreferences runs; recordRingtoneEvent dereferences it without a check.
    */
   private static SharedPreferences preferences;


   public static final String getUnsetFavorite() {
      return unsetFavorite;
   }

   public static final String getEdit() {
      return edit;
   }

   public static final String getRingtoneSet() {
      return ringtoneSet;
   }

   public static final String getFeaturedCategory() {
      return featuredCategory;
   }

   public static final String getFeaturedHomePage() {
      return featuredHomePage;
   }

   public static final String getMyRingtoneCategory() {
      return myRingtoneCategory;
   }

   public static final String getMyRingtoneLocal() {
      return myRingtoneLocal;
   }

   public static final String getMicroAdjustEnd() {
      return microAdjustEnd;
   }

   public static final String getAdjustLeft() {
      return adjustLeft;
   }

   public static final String getAdjustRight() {
      return adjustRight;
   }

   public static final String getMicroAdjustStart() {
      return microAdjustStart;
   }

   public static final String getBack() {
      return back;
   }

   public static final String getDelete() {
      return delete;
   }

   public static final String getEditLabel() {
      return editLabel;
   }


   public static final String getFade() {
      return fade;
   }


   public static final String getForward() {
      return forward;
   }

   public static final String getMyFavorite() {
      return myFavorite;
   }

   public static final String getMyWork() {
      return myWork;
   }

   public static final String getPlayPause() {
      return playPause;
   }

   public static final String getSetStart() {
      return setStart;
   }

   public static final String getSetButton() {
      return setButton;
   }

   public static final String getSetAlarm() {
      return setAlarm;
   }

   public static final String getSetContact() {
      return setContact;
   }

   public static final String getSetEnd() {
      return setEnd;
   }

   public static final String getSetFavorite() {
      return setFavorite;
   }

   public static final String getSetNotification() {
      return setNotification;
   }

   public static final String getSetRingtone() {
      return setRingtone;
   }

   /**
    * Opens the private preferences file "flurry" (mode 0) from RingtoneApp.appContext, so that
    * context must already be set; calling it again just points the field at the same file.
    */
   public static final void initPreferences() {
      preferences = RingtoneApp.appContext.getSharedPreferences("flurry", 0);
   }

   /**
    * 记录事件
    */
   public static final void recordRingtoneEvent(String group, String item) {
      // On devices below API 10 (GINGERBREAD_MR1) the method does nothing, so neither event is
      // logged.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
         Map param = new HashMap();
         // The group is the parameter name and the item gets a "_Click" suffix; for group
         // "Set_Button" and item "Set_Ringtone" the map is {Set_Button: Set_Ringtone_Click}. This
         // event is sent on every call.
         param.put(group, item + "_Click");
         FlurryAgent.logEvent("Ringtone_Click", param);//参数Ringtone_Click

         // The flag key is the two strings joined with no separator, for example
         // "Set_ButtonSet_Ringtone".
         String key = group + item;
         if (!preferences.getBoolean(key, false)) {
            String value = item + "_User";
            // The flag is written with commit, which saves synchronously, before the one-time
            // event is logged. Later calls with the same key then read true and send no second
            // "Ringtone_User" event.
            preferences.edit().putBoolean(key, true).commit();
            Map<String, String> paramUser = new HashMap<>();
            paramUser.put(group, value);
            FlurryAgent.logEvent("Ringtone_User", paramUser);
         }
      }

   }

   static {
      // Runs once when the class loads, before any getter or field read can complete, so no
      // constant is ever seen as null.
      save = "Save";
      ringtoneSet = "Ringtone_Set";
      featuredCategory = "Featured_Category";
      featuredHomePage = "Featured_HomePage";
      playPause = "Play_Pause";
      setFavorite = "Set_Favorite";
      unsetFavorite = "Unset_Favorite";
      setButton = "Set_Button";
      setRingtone = "Set_Ringtone";
      setAlarm = "Set_Alarm";
      setNotification = "Set_Notification";
      setContact = "Set_Contact";
      myRingtoneCategory = "MyRingtone_Category";
      myFavorite = "My_Favorite";
      myWork = "My_Work";
      myRingtoneLocal = "MyRingtone_Local";
      delete = "Delete";
      editLabel = "Edit";
      edit = "Edit";
      back = "Back";
      forward = "Forward";
      setStart = "Set_Start";
      setEnd = "Set_End";
      microAdjustStart = "Micro_Adjust_Start";
      microAdjustEnd = "Micro_Adjust_End";
      adjustLeft = "Adjust_Left";
      adjustRight = "Adjust_Right";
      fade = "Fade";
   }
}
