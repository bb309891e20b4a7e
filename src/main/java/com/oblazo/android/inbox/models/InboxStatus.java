/*
 * Lists the inbox statuses SENT, CLICK and DELETED, each paired with the lowercase string that
 * getStatus returns. getEntries gives the constants as a Kotlin EnumEntries list, built once when
 * the class loads.
 */
package com.oblazo.android.inbox.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum InboxStatus {
    SENT("sent"),
    CLICK("click"),
    DELETED("deleted");

    private static final EnumEntries<InboxStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String status;

    InboxStatus(String status) {
        this.status = status;
    }

    @NotNull
    public static EnumEntries<InboxStatus> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getStatus() {
        return this.status;
    }
}
