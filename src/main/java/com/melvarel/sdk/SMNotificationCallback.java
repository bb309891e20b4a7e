package com.melvarel.sdk;

/**
 * Deprecated hook kept for {@link SMManager#setNotificationCallback}.
 */
@Deprecated
public interface SMNotificationCallback {
}
