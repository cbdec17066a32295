/*
 * Static and per-context helpers used across the app: fee arithmetic on amounts, the signed-in
 * user's id and the users node in Firebase Realtime Database, a teacher flag and a launcher badge
 * count kept in private SharedPreferences, and registration of the device's messaging token under
 * the current user. Instance methods rely on the Context given to the constructor; the static ones
 * need none.
 */
package com.galmenex.education.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Libs {

  /**
   * Percentage kept by the app. Because it is a float, APP_PERCENT / 100 is float division, so 15
   * gives 0.15 rather than integer 0.
   */
  public static float APP_PERCENT = 15;
  /**
   * Parses the field's text as an integer, so empty or non-numeric text throws
   * NumberFormatException, then applies the fee cut below.
   */
  public static int getPercent(EditText editText) {
       return getPercent(Integer.parseInt(editText.getText().toString()));
 }
    // Amount left after the app's percentage is taken off
    public static int getPercent(float amount){
       // With 15 percent, amount 200 gives 200 - 30 = 170; amount 10 gives 10 - 1.5 = 8.5, which
       // Math.round lifts to 9.
       return  Math.round(amount- (APP_PERCENT /100 * amount));

   }



    /**
     * Used to open preferences and to update the launcher badge.
     */
    private Context context;

    public Libs(Context context) {
        this.context = context;
    }



    /**
     * Preferences file for account settings; the badge count lives in a different file named data.
     */
    public SharedPreferences getData() {
        return context.getSharedPreferences("saved_data", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    public boolean isTeacher(){
        return getData().getBoolean("teacher",false);
    }
    public void setTeacher(boolean teacher){
          getData().edit().putBoolean("teacher",teacher).apply();
    }

    /**
     * Returns an empty string instead of null when nobody is signed in; setNotifyToken tests for
     * that.
     */
    public static String getUid(){
        FirebaseUser user =   FirebaseAuth.getInstance().getCurrentUser();
        if (user != null)   return user.getUid();
        else return "";
    }
    public static DatabaseReference getUserRef() {
        return FirebaseDatabase.getInstance().getReference("users");

    }


    public int getBadgeCount() {
        return context.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("badge", 0);

    }
        /**
         * Stores the count, then mirrors it on the launcher icon: zero clears the badge and any
         * other value is shown.
         */
        public void setBadge(int badge) {
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("badge", badge).apply();
        if (badge == 0)
            ShortcutBadger.removeCount(context);
        else ShortcutBadger.applyCount(context, badge);
    }


    /**
     * Skips the lookup when nobody is signed in. The success listener is tied to the activity, so
     * it is not called after that activity stops.
     */
    public void updateToken(Activity activity) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String mToken = instanceIdResult.getToken();
                    setNotifyToken(mToken);

                }
            });
        }
    }

    /**
     * Writes the token as both key and value under users/<uid>/tokens, so each device token
     * appears once and sending the same token again overwrites it.
     */
    public void setNotifyToken(String newToken) {
        if (!getUid().isEmpty())
            FirebaseDatabase.getInstance().getReference("users").child(getUid())
                    .child("tokens").child(newToken).setValue(newToken);
    }



}
