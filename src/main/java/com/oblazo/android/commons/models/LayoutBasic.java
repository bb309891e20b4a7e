package com.oblazo.android.commons.models;

/**
 * Basic notification layout of the app: the native one or the SDK's custom one.
 */
public enum LayoutBasic {
    basic_native(0),
    custom(1);

    private final Integer value;

    LayoutBasic(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
