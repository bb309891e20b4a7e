/*
 * Numeric ids for in-app errors, from 4000 upward, one id per constant. The ids from 4009 on
 * belong to pop-ups, while the lower ones cover campaigns, forms, topic pages and in-app limits.
 */
package com.oblazo.android.inapp.models;

import androidx.annotation.Nullable;

/**
 * Numeric ids of the in-app errors. InAppErrorMessage lists their texts in the same order.
 */
public enum InAppErrorCode {
    INAPP_ERROR(4000),
    INAPP_CAMPAIGN_NOT_EXIST(4001),
    INAPP_CONTENT_MESSAGE(4002),
    INAPP_FORM_FIELD_IS_EMPTY(4003),
    INAPP_FORM_TYPE_NOT_CORRECT(4004),
    INAPP_TOPIC_LIST_NO_MORE_PAGES(4005),
    INAPP_WAS_EXPIRED(4006),
    INAPP_WAS_SHOWN_MANY_TIMES(4007),
    INAPP_WAS_CLICKED_MANY_TIMES(4008),
    POPUP_DISMISSED_FOREVER(4009),
    POPUP_WAS_SHOWN_MANY_TIMES(4010),
    POPUP_WAS_CLICKED_MANY_TIMES(4011),
    ;

    /**
     * Nullable by type, but every constant here passes a value.
     */
    @Nullable
    private final Integer errorId;

    InAppErrorCode(Integer errorId) {
        this.errorId = errorId;
    }

    @Nullable
    public final Integer getErrorId() {
        return this.errorId;
    }
}
