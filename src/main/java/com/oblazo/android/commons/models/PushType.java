package com.oblazo.android.commons.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Enum representing the supported Oblazo notification types.
 *
 * <ul>
 *   <li>{@code PUSH} – Standard push notification.</li>
 *   <li>{@code LIVE_ACTIVITY} – Live Activity push notification.</li>
 * </ul>
 *
 * <p>
 * Each enum value is associated with a raw string value.
 * </p>
 */
public enum PushType {
    PUSH("push"),
    LIVE_ACTIVITY("liveactivity");

    /**
     * Built once from values(); getEntries returns this same list on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    /**
     * Creates a new {@code PushType} instance.
     *
     * @param value raw string value associated with the push type.
     */
    PushType(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<PushType> getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns the raw string value associated with the push type.
     *
     * @return string value of the enum.
     */
    @NotNull
    public final String getValue() {
        // The raw value is not the constant's name. For example, LIVE_ACTIVITY gives
        // "liveactivity".
        return this.value;
    }
}
