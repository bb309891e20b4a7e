package com.oblazo.android.commons.models;

/**
 * Log levels, with the levels of {@link com.oblazo.android.commons.utils.Log}.
 */
public enum LogLevel {
    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4);

    private final int level;

    LogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
