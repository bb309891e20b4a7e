/*
 * Holds the log tag string for the Wi-Fi receiver.
 */
package com.oblazo.android.push.receivers;

import org.jetbrains.annotations.NotNull;

public final class WifiReceiverKt {
    @NotNull
    public static final String TAG = "WifiReceiver";
}
