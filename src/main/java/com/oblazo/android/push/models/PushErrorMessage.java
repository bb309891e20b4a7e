package com.oblazo.android.push.models;

/**
 * Texts of the push errors, in the order of PushErrorCode.
 */
public enum PushErrorMessage {
    PUSH_DEVICE_ERROR("device error"),
    PUSH_DISABLED_CHANNEL("push channel disabled"),
    PUSH_FCM_GET_INSTANCE("FCM instance error"),
    PUSH_FCM_REGISTRATION("FCM registration error"),
    PUSH_INITIALIZATION_ERROR("initialization error"),
    PUSH_TOKEN_ERROR("push token error"),
    PUSH_TOPICS_ERROR("topics error"),
    ;

    private final String errorMessage;

    PushErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }
}
