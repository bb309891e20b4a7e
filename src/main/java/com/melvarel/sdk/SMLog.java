package com.melvarel.sdk;

import android.util.Log;

/**
 * Logging of the SDK: information and debug lines only when {@link SMManager#DEBUG} is set, errors
 * always.
 */
class SMLog {
    static void i(String tag, String msg) {
        if (SMManager.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    static void d(String tag, String msg) {
        if (SMManager.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
