/*
 * Reads the device identifier and country from the Android system through the given Context.
 */
package com.melvarel.sdk;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's identifier and country.
 */
class DeviceManager {
    private final Context context;

    DeviceManager(Context context) {
        this.context = context;
    }

    String getDeviceID() {
        // ANDROID_ID from secure settings, a per-device hex string.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    String getLocal() {
        // Country code of the first locale in the user's list; it is empty when that locale has no
        // country.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
