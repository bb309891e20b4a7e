/*
 * Runs in the background to turn an incoming intent into a click event. It rebuilds an InApp from
 * the JSON string extra, optionally replaces its action with one parsed from another extra, then
 * passes it to EventUtils.sendEventClick. IntentService calls onHandleIntent off the main thread,
 * one intent at a time.
 */
package com.oblazo.android.inapp.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.oblazo.android.inapp.Utils.EventUtils;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;

import org.json.JSONException;

public class StatisticInAppService extends IntentService {

    public static final String EXTRA_INAPP_ID = "StatisticInAppService.EXTRA_INAPP_ID";
    public static final String EXTRA_INAPP_VERSION = "StatisticInAppService.EXTRA_INTENT_VERSION";
    public static final String EXTRA_ACTION = "StatisticInAppService.EXTRA_ACTION";
    public static final String EXTRA_INTENT_ACTION = "StatisticInAppService.EXTRA_INTENT_ACTION";

    public StatisticInAppService() {
        super("StatisticInAppService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // Both the id extra and the JSON extra must be present, and the id is only checked, never
        // read. A null intent or a missing extra makes the call do nothing.
        if (intent != null && intent.hasExtra(EXTRA_INAPP_ID) && intent.hasExtra("com.oblazo.android.EXTRA_INAPP")) {
            try {
                InApp inapp = new InApp(this, intent.getStringExtra("com.oblazo.android.EXTRA_INAPP"));

                if (intent.hasExtra(EXTRA_ACTION)) {
                    InAppAction action = new InAppAction(intent.getStringExtra(EXTRA_ACTION));
                    inapp.getProperties().setAction(action);
                }

                EventUtils.sendEventClick(getApplicationContext(), inapp);

            } catch (JSONException e) {
                // Malformed JSON in either extra stops the method before any event is sent.
                e.printStackTrace();
            }
        }
    }
}
