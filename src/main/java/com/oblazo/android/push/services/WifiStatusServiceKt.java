package com.oblazo.android.push.services;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the constants that WifiStatusService uses.
 */
public final class WifiStatusServiceKt {
    @NotNull
    public static final String ACTION_WIFI_STATUS = "action.WIFI_STATUS";

    @NotNull
    public static final String TAG = "WifiStatusService";

    /** SSID value reported when the network name is not available. */
    @NotNull
    public static final String UNKNOWNSSID = "<unknown ssid>";
}
