/*
 * Defines the single live activity error code, LA_ERROR, whose id of 5000 getErrorId returns as an
 * Integer. getEntries exposes this one constant through a Kotlin EnumEntries list built when the
 * class loads.
 */
package com.oblazo.android.liveactivity.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum LAErrorCode {
    LA_ERROR(5000);

    private static final EnumEntries<LAErrorCode> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @Nullable
    private final Integer errorId;

    LAErrorCode(Integer errorId) {
        this.errorId = errorId;
    }

    @NotNull
    public static EnumEntries<LAErrorCode> getEntries() {
        return $ENTRIES;
    }

    @Nullable
    public final Integer getErrorId() {
        return this.errorId;
    }
}
