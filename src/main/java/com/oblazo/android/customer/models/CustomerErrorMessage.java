/*
 * Pairs each customer error case with its message text, using the same constant names as
 * CustomerErrorCode. getEntries returns the constants as Kotlin EnumEntries, built once from
 * values().
 */
package com.oblazo.android.customer.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum CustomerErrorMessage {
    CUSTOMER_GENERAL_ERROR("customer general error"),
    CUSTOMER_NO_EXTERNAL_CODE("no external code"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @SuppressWarnings("WeakerAccess")
    @Nullable
    private final String errorMessage;

    CustomerErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @NotNull
    public static EnumEntries<CustomerErrorMessage> getEntries() {
        return $ENTRIES;
    }

    @Nullable
    @SuppressWarnings("WeakerAccess")
    public final String getErrorMessage() {
        return this.errorMessage;
    }

}
