package com.oblazo.android.commons.models;

/**
 * The remote configuration's backgroundRequestsDisabled: not given, or given as ENABLED/DISABLED.
 */
public enum BackgroundRequestsState {
    NO_ASSIGN, ENABLED, DISABLED
}
