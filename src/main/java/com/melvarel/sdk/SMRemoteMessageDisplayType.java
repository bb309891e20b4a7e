package com.melvarel.sdk;

/**
 * How a push received while the app is in the foreground is shown: Automatic displays it at once,
 * Notification posts a system notification, None only caches it for
 * {@link SMManager#displayLastReceivedRemotePushNotification}.
 */
public enum SMRemoteMessageDisplayType {
    Automatic,
    Notification,
    None
}
