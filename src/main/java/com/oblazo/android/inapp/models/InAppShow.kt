/*
 * Counts how often an in-app message was shown and clicked and whether it was dismissed, and
 * converts those values to and from JSON.
 */
package com.oblazo.android.inapp.models

import org.json.JSONObject

class InAppShow(
    var timesShowed: Int = 0,
    var timesClicked: Int = 0,
    var wasDismissed: Boolean = false
) {

    companion object {
        const val INAPP_SHOW = "inAppShow"
        const val TIMES_SHOWED = "timesShowed"
        const val TIMES_CLICKED = "timesClicked"
        const val WAS_DISMISSED = "wasDismissed"
    }

    constructor(jsonString: String) : this() {
        // An empty string keeps the zero counts and false flag; any other text must be valid JSON
        // or the JSONObject constructor throws JSONException.
        if (jsonString != "") {
            val json = JSONObject(jsonString)
            if (json.has(TIMES_SHOWED)) {
                timesShowed = json.getInt(TIMES_SHOWED)
            }
            if (json.has(TIMES_CLICKED)) {
                timesClicked = json.getInt(TIMES_CLICKED)
            }
            if (json.has(WAS_DISMISSED)) {
                wasDismissed = json.getBoolean(WAS_DISMISSED)
            }
        }
    }

    /**
     * All three fields are always written, so the output can be read back by the string
     * constructor.
     */
    fun toJson() : JSONObject {
        val json = JSONObject()
        json.put(TIMES_SHOWED, timesShowed)
        json.put(TIMES_CLICKED, timesClicked)
        json.put(WAS_DISMISSED, wasDismissed)
        return json
    }

    override fun toString(): String {
        return toJson().toString()
    }
}
