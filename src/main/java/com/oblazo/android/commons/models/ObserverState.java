package com.oblazo.android.commons.models;

/**
 * Lifecycle state of the app process as OblazoLifeObserver records it.
 */
public enum ObserverState {
    NONE, CREATE, FOREGROUND, BACKGROUND, DESTROY
}
