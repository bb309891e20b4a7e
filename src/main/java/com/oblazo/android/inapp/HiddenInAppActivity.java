/*
 * onCreate checks the launching intent for both the in-app id and the wrapped action intent,
 * passes the wrapped intent to onHandleIntentAction, and finishes in every case.
 * onHandleIntentAction starts that intent when an installed activity can handle it. Otherwise it
 * falls back to the package's launch intent with the launcher category added.
 */
package com.oblazo.android.inapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oblazo.android.commons.utils.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Trampoline activity: starts the intent passed in its extras, or the app's launcher activity, and finishes.
 */
public class HiddenInAppActivity extends AppCompatActivity {

   @NotNull
   private final String TAG =  HiddenInAppActivity.class.getSimpleName();
   @Nullable
   private Log log;

   @Override
   public void onCreate(@Nullable final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.log = new Log(TAG, this);
      final Intent intentReceiver = this.getIntent();
      // Both extras must be present. With only the id, the activity finishes without starting
      // anything and without the launcher fallback.
      if (intentReceiver != null
                  && intentReceiver.hasExtra("StatisticInAppService.EXTRA_INAPP_ID") &&
                  intentReceiver.hasExtra("StatisticInAppService.EXTRA_INTENT_ACTION")) {
         final Intent intent = intentReceiver.getParcelableExtra("StatisticInAppService.EXTRA_INTENT_ACTION");
         onHandleIntentAction(intent);
      }
      finish();
   }

   public void onHandleIntentAction(@Nullable final Intent intent) {
      try {
         if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }
         // resolveActivity returns null when no installed activity matches, and a null intent also
         // takes the launcher fallback.
         if (intent !=null && intent.resolveActivity(getPackageManager())!=null) {
            startActivity(intent);
         } else {
            final Context context = getApplicationContext();
            final Intent result = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (result != null) {
               result.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            context.startActivity(result);
         }
      } catch (final Exception e) {
         e.printStackTrace();
      }
   }
}
