/*
 * Forwards location-update broadcasts to LocationUtils.actionLocationUpdate. It does so only when
 * the intent is non-null, the stored app key passes validation and a device id is stored;
 * otherwise the broadcast is dropped silently.
 */
package com.oblazo.android.push.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.utils.LocationUtils;

public class LocationReceiver extends BroadcastReceiver {

    /**
     * Only intents with exactly this action are forwarded; other actions pass the checks above but
     * do nothing.
     */
    public static final String ACTION_LOCATION_UPDATE = "[IND]LocationReceiver.Action.LOCATION_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log log = new Log("[IND]LocationReceiver", context);
        // The null check comes first, so intent is never dereferenced when it is null.
        if (intent != null &&
                CoreValidations.isValidated(CorePreferenceUtils.getAppKey(context)) &&
                CorePreferenceUtils.getDeviceId(context) != null) {
            String action =  intent.getAction();
            if (LocationReceiver.ACTION_LOCATION_UPDATE.equals(action)) {
                LocationUtils.actionLocationUpdate(context, intent);
                CorePreferenceUtils.getLocationEnabled(context);
            }
        }
    }

}
