/*
 * Maps each customer error case to a numeric id, 4600 for a general error and 4601 for a missing
 * external code. getEntries returns the constants as Kotlin EnumEntries, built once from values().
 */
package com.oblazo.android.customer.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum CustomerErrorCode {
    CUSTOMER_GENERAL_ERROR(4600),
    CUSTOMER_NO_EXTERNAL_CODE(4601),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @SuppressWarnings("WeakerAccess")
    @Nullable
    private final Integer errorId;

    CustomerErrorCode(Integer errorId) {
        this.errorId = errorId;
    }

    @NotNull
    public static EnumEntries<CustomerErrorCode> getEntries() {
        return $ENTRIES;
    }

    @Nullable
    @SuppressWarnings("WeakerAccess")
    public final Integer getErrorId() {
        return this.errorId;
    }

}
