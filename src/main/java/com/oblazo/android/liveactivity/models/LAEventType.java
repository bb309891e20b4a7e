/*
 * Names the three live activity event types START, UPDATE and END, each with the lowercase string
 * that getValue returns. getEntries wraps values() in a Kotlin EnumEntries list, created once when
 * the enum class loads.
 */
package com.oblazo.android.liveactivity.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum LAEventType {
    START("start"),
    UPDATE("update"),
    END("end");

    private static final EnumEntries<LAEventType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @Nullable
    private final String value;

    LAEventType(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<LAEventType> getEntries() {
        return $ENTRIES;
    }

    @Nullable
    public final String getValue() {
        return this.value;
    }
}
