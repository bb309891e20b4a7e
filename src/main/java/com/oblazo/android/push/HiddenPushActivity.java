package com.oblazo.android.push;

import android.os.Bundle;

import com.oblazo.android.inapp.HiddenInAppActivity;
import com.oblazo.android.push.services.StatisticService;
import com.oblazo.android.push.utils.ServiceUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Trampoline activity of a push notification's tap: hands the tap's statistics extras to
 * StatisticService, starts the intent of the push's action (StatisticService.EXTRA_INTENT_ACTION,
 * the default activity when it has none), and finishes.
 */
public class HiddenPushActivity extends HiddenInAppActivity {

   @Override
   public void onCreate(@Nullable final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ServiceUtils.registerStatistics(this, getIntent());
      onHandleIntentAction(getIntent().getParcelableExtra(StatisticService.EXTRA_INTENT_ACTION));
   }
}
