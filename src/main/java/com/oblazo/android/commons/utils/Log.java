/*
 * Collects log text for one tag and emits it as a single Android debug entry. Each e, w, i or d
 * call adds its text only when the instance's level is at or below that method's threshold, and
 * returns the instance so calls can be chained. writeLog then prints everything gathered and
 * empties the buffer. The threshold comes from the level stored through CorePreferenceUtils when a
 * Context is given, otherwise it is DEBUG.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.models.LogLevel;

public class Log {

    public final static int DEBUG = 1;
    public final static int INFO = 2;
    public final static int WARNING = 3;
    public final static int ERROR = 4;

    private int level = 1;
    private String log = "";
    private String tag = "";

    public Log(String tag) {
        this(tag, null);
    }

    /**
     * With a context, a stored INFO or WARNING is raised to WARNING: for a stored 2, only w() and
     * e() keep their text, while ERROR stays 4. Without a context the level is DEBUG and every
     * call adds its text.
     */
    public Log(String aTag, Context context) {
        tag = aTag;
        Integer logLevel = null;
        LogLevel level = null;

        if (context != null) {
            level = CorePreferenceUtils.getLogLevel(context);
        }

        if (level != null) {
            logLevel = level.getLevel();
        } else {
            logLevel = Log.DEBUG;
        }

        if (tag.length() > 23) {
            tag = tag.substring(0, 23);
        }

        if (logLevel >= Log.DEBUG && logLevel <= Log.ERROR) {
            this.level = logLevel;
        }

        if (context != null && logLevel >= Log.INFO && logLevel < Log.ERROR) {
            this.level = Log.WARNING;
        }
    }

    /**
     * Any number other than 2, 3 or 4, including 0 from an unset preference, maps to DEBUG.
     */
    public static LogLevel getLogLevel(int level) {
        if (level == Log.INFO) {
            return LogLevel.INFO;
        } else if (level == Log.WARNING) {
            return LogLevel.WARNING;
        } else if (level == Log.ERROR) {
            return LogLevel.ERROR;
        }

        return LogLevel.DEBUG;
    }

    public final Log e(String value) {
        if (this.level <= Log.ERROR) {
            this.log += value;
            android.os.Process.myTid();
        }

        return this;
    }

    public final Log e(ErrorModel errorModel) {
        if (this.level <= Log.ERROR) {
            this.log += errorModel.getErrorCode() + " " + errorModel.getErrorCode().getErrorId() + ": " + errorModel.getErrorMessage();
            android.os.Process.myTid();
        }

        return this;
    }

    public final Log d(String value) {
        if (this.level <= Log.DEBUG) {
            this.log += value;
            android.os.Process.myTid();
        }

        return this;
    }

    public final Log i(String value) {
        if (this.level <= Log.INFO) {
            this.log += value;
            android.os.Process.myTid();
        }

        return this;
    }

    public final Log w(String value) {
        if (this.level <= Log.WARNING) {
            this.log += value;
            android.os.Process.myTid();
        }
        return this;
    }

    public final void writeLog() {
        if (this.log.length() > 0) {
            // All gathered text is emitted at debug priority, whichever method added it, and the
            // buffer is reset even when nothing was printed.
            android.util.Log.d(tag, this.log);
        }
        this.log = "";
    }
}
