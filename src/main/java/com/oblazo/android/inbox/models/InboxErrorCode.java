/*
 * Maps each inbox failure case to a numeric error id, from 3001 for a failed inbox fetch to 3604
 * for a bad request. The constant names are the same as those in InboxErrorMessage, which holds
 * the text for each case.
 */
package com.oblazo.android.inbox.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum InboxErrorCode {
    INBOX_GET_ERROR(3001),
    INBOX_EXTERNAL_ID_NO_REGISTERED(3003),
    INBOX_IS_REQUESTING_PAGE(3006),
    INBOX_GET_PAGE_ERROR(3011),
    INBOX_GENERAL_ERROR(3600),
    INBOX_BAD_REQUEST(3604);

    private static final EnumEntries<InboxErrorCode> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @Nullable
    private final Integer errorId;

    InboxErrorCode(Integer errorId) {
        this.errorId = errorId;
    }

    @NotNull
    public static EnumEntries<InboxErrorCode> getEntries() {
        return $ENTRIES;
    }

    @Nullable
    public final Integer getErrorId() {
        return this.errorId;
    }
}
