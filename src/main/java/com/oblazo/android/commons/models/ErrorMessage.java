/*
 * Error texts for the SDK's errors, each constant holding one fixed string. The getter returns the
 * text given in the constructor, which is never null for the constants listed here.
 */
package com.oblazo.android.commons.models;

import androidx.annotation.Nullable;

/**
 * Texts of the SDK's errors, in the order of ErrorCode.
 */
public enum ErrorMessage {
    GENERAL_ERROR("general error"),
    UNKNOWN_ERROR("unknown error"),
    CALL_TIME_OUT("call time out"),
    APPKEY_BAD_REQUEST("AppKey or deviceId null or bad format"),
    DEVICE_NOT_REGISTERED("device not registered"),
    DISABLED_CHANNEL("disabled channel"),
    TOPICS_NOT_SUBSCRIBE("topics not subscribed"),
    BAD_REQUEST_SERVER_ERROR("bad request"),
    UNAUTHORIZED("unauthorized"),
    ;

    @Nullable
    private final String errorMessage;

    ErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Nullable
    public final String getErrorMessage() {
        return this.errorMessage;
    }
}
