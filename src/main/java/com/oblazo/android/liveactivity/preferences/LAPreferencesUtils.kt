/*
 * Reads and writes the subscribed-topics string under one fixed preference key, using the
 * getString and setString helpers of CorePreferenceUtils.
 */
package com.oblazo.android.liveactivity.preferences

import android.content.Context

import com.oblazo.android.commons.utils.CorePreferenceUtils

/**
 * This class contains util functions for manipulating live activity preferences.
 */
class LAPreferencesUtils : CorePreferenceUtils() {
    companion object {
        fun getTopicsSubscribe(context: Context?): String {
            // A null stored value is returned as an empty string, so callers never receive null.
            return getString(context, "com.oblazo.live-activity.prefs.topics").orEmpty()
        }

        fun setTopicsSubscribe(
            context: Context?,
            topics: String?
        ): Boolean {
            // Returns the Boolean from setString unchanged; a null topics value is passed straight
            // through.
            return setString(context, "com.oblazo.live-activity.prefs.topics", topics)
        }
    }
}
