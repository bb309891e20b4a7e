package com.oblazo.android.commons.models;

/**
 * How BaseClient runs its calls; the value is what CorePreferenceUtils stores.
 */
public enum ExecutorType {
    THREAD(1),
    ASYNC_RUNNABLE(2),
    ASYNC_BACKGROUND(3),
    ASYNC_EXECUTOR(4),
    EXECUTOR_RUNNABLE(5),
    EXECUTOR_THREAD(6);

    private final int value;

    ExecutorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
