package com.oblazo.android.commons.utils;

import android.app.PendingIntent;
import android.os.Build;

public class IntentUtils {

    /**
     * The given PendingIntent flags, immutable from API 23 (required from API 31).
     */
    public static int getPendingIntentFlags(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
