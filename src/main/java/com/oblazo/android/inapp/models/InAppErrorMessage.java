/*
 * Human-readable texts for in-app failures, one fixed string per constant, covering campaigns,
 * content loading, form checks, topic paging, expiry, and the show and click limits of in-apps and
 * pop-ups. Each text is set in the constructor and returned unchanged by the getter.
 */
package com.oblazo.android.inapp.models;

import androidx.annotation.Nullable;

/**
 * Texts of the in-app errors, in the order of InAppErrorCode.
 */
public enum InAppErrorMessage {
    INAPP_ERROR("in-app error"),
    INAPP_CAMPAIGN_NOT_EXIST("campaign does not exist"),
    INAPP_CONTENT_MESSAGE("in-app content could not be loaded"),
    INAPP_FORM_FIELD_IS_EMPTY("form field is empty"),
    INAPP_FORM_TYPE_NOT_CORRECT("form field type is not correct"),
    INAPP_TOPIC_NO_MORE_PAGES("there are no more topic pages"),
    INAPP_WAS_EXPIRED("in-app expired"),
    INAPP_WAS_SHOWN_MANY_TIMES("in-app was shown the maximum number of times"),
    INAPP_WAS_CLICKED_MANY_TIMES("in-app was clicked the maximum number of times"),
    POPUP_DISMISSED_FOREVER("pop-up dismissed forever"),
    POPUP_WAS_SHOWN_MANY_TIMES("pop-up was shown the maximum number of times"),
    POPUP_WAS_CLICKED_MANY_TIMES("pop-up was clicked the maximum number of times"),
    ;

    /**
     * Never null for the listed constants, since each passes a literal.
     */
    @Nullable
    private final String errorMessage;

    InAppErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Nullable
    public final String getErrorMessage() {
        return this.errorMessage;
    }
}
