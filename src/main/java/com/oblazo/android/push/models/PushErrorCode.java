package com.oblazo.android.push.models;

import androidx.annotation.Nullable;

/**
 * Numeric ids of the push errors. PushErrorMessage lists the same constants in the same order.
 */
public enum PushErrorCode {
    PUSH_DEVICE_ERROR(2001),
    PUSH_DISABLED_CHANNEL(2002),
    PUSH_FCM_GET_INSTANCE(2003),
    PUSH_FCM_REGISTRATION(2004),
    PUSH_INITIALIZATION_ERROR(2005),
    PUSH_TOKEN_ERROR(2006),
    PUSH_TOPICS_ERROR(2007),
    ;

    @Nullable
    private final Integer errorId;

    PushErrorCode(Integer errorId) {
        this.errorId = errorId;
    }

    @Nullable
    public final Integer getErrorId() {
        return this.errorId;
    }
}
