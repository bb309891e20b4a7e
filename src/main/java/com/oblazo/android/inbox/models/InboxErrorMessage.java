/*
 * Holds the readable text for each inbox failure case, under the same constant names as
 * InboxErrorCode, so a code and its message can be paired by name. The INBOX_BAD_REQUEST text
 * gives the cause as a null or empty app key or device id. The INBOX_GET_PAGE_ERROR text reports
 * that no more messages remain.
 */
package com.oblazo.android.inbox.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum InboxErrorMessage {
    INBOX_GET_ERROR("get Inbox error"),
    INBOX_EXTERNAL_ID_NO_REGISTERED("External Id not registered"),
    INBOX_IS_REQUESTING_PAGE("Wait. Is Requesting new page"),
    INBOX_GET_PAGE_ERROR("There are no more messages on Inbox"),
    INBOX_GENERAL_ERROR("inbox general error"),
    INBOX_BAD_REQUEST("AppKey or deviceId null or empty");

    private static final EnumEntries<InboxErrorMessage> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @Nullable
    private final String errorMessage;

    InboxErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @NotNull
    public static EnumEntries<InboxErrorMessage> getEntries() {
        return $ENTRIES;
    }

    @Nullable
    public final String getErrorMessage() {
        return this.errorMessage;
    }
}
