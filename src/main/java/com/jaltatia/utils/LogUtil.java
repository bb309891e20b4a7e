/*
 * Thin wrappers over android.util.Log at the debug, info, warn and error levels. Overloads that
 * take a tag route it through tag(), and the rest use CDLAPP; visualDebug also mirrors the message
 * into a TextView.
 */
package com.jaltatia.utils;

import android.util.Log;
import android.widget.TextView;

/**
 * Logging helper of the shop screens: every call goes to logcat under the given tag, or "CDLAPP".
 */
public class LogUtil {

    private static final String TAG = "CDLAPP";

    private static String tag(String tag) {
        // A null tag falls back to CDLAPP, so callers may pass null.
        return tag == null ? TAG : tag;
    }

    public static void d(String message) { Log.d(TAG, message); }

    public static void d(String tag, String message) { Log.d(tag(tag), message); }

    public static void i(String message) { Log.i(TAG, message); }

    public static void i(String tag, String message) { Log.i(tag(tag), message); }

    public static void w(String message) { Log.w(TAG, message); }

    public static void w(Throwable throwable) { Log.w(TAG, throwable); }

    public static void w(String message, Throwable throwable) { Log.w(TAG, message, throwable); }

    public static void w(String tag, String message) { Log.w(tag(tag), message); }

    public static void w(String tag, String message, Throwable throwable) { Log.w(tag(tag), message, throwable); }

    /**
     * String.valueOf supplies the message text, which is "null" when the throwable is null.
     */
    public static void e(Throwable throwable) { Log.e(TAG, String.valueOf(throwable), throwable); }

    public static void e(String message, Throwable throwable) { Log.e(TAG, message, throwable); }

    public static void e(String tag, String message, Throwable throwable) { Log.e(tag(tag), message, throwable); }

    /** Shows the message in the debug view, when the layout has one. */
    public static void visualDebug(TextView textView, String message) {
        d(message);
        // The message is logged either way; the view is updated only when one is given.
        if (textView != null) {
            textView.setText(message);
        }
    }
}
