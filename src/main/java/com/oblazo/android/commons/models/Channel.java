package com.oblazo.android.commons.models;

/**
 * The channel a topic or a customer link belongs to; the type is its name in the API.
 */
public enum Channel {
    PUSH("push"), INAPP("inapp"), NONE("none");

    private final String type;

    Channel(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
