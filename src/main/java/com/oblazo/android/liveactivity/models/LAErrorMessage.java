/*
 * Gives the text "Live activity error" for the one constant LA_ERROR. It has the same name as
 * LAErrorCode.LA_ERROR, so the two can be paired. getErrorMessage returns the text, and getEntries
 * lists the constant as Kotlin EnumEntries.
 */
package com.oblazo.android.liveactivity.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum LAErrorMessage {
    LA_ERROR("Live activity error");

    private static final EnumEntries<LAErrorMessage> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @Nullable
    private final String errorMessage;

    LAErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @NotNull
    public static EnumEntries<LAErrorMessage> getEntries() {
        return $ENTRIES;
    }

    @Nullable
    public final String getErrorMessage() {
        return this.errorMessage;
    }
}
