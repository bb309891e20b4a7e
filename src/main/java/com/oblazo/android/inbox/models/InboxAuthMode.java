/*
 * Enumerates the inbox auth modes, each carrying the lowercase string that getMode returns.
 * getEntries exposes the constants as a Kotlin EnumEntries list, built once from values() when the
 * enum class loads.
 */
package com.oblazo.android.inbox.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum InboxAuthMode {
    NONE("none"),
    WEBHOOK("webhook"),
    DEFAULT("default");

    private static final EnumEntries<InboxAuthMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String mode;

    InboxAuthMode(String mode) {
        this.mode = mode;
    }

    @NotNull
    public static EnumEntries<InboxAuthMode> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getMode() {
        return this.mode;
    }
}
