package com.oblazo.android.commons.models;

import androidx.annotation.Nullable;

/**
 * Numeric ids of the SDK's errors. ErrorMessage lists the same constants in the same order.
 */
public enum ErrorCode {
    GENERAL_ERROR(1600),
    UNKNOWN_ERROR(1601),
    CALL_TIME_OUT(1602),
    APPKEY_BAD_REQUEST(1603),
    DEVICE_NOT_REGISTERED(1604),
    DISABLED_CHANNEL(1605),
    TOPICS_NOT_SUBSCRIBE(1606),
    BAD_REQUEST_SERVER_ERROR(400),
    UNAUTHORIZED(401),
    ;

    @Nullable
    private final Integer errorId;

    ErrorCode(Integer errorId) {
        this.errorId = errorId;
    }

    @Nullable
    public final Integer getErrorId() {
        return this.errorId;
    }
}
