package com.oblazo.android.commons.models;

/**
 * The channel a topic or a customer link belongs to.
 */
public enum Channel {
    PUSH, INAPP, NONE
}
