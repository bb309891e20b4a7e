/*
 * Describes an external app by id, name and androidCode, built either from a JSON object or from
 * explicit values.
 */
package com.oblazo.android.commons.models

import org.json.JSONException
import org.json.JSONObject

/**
 * Application Class
 * The class used to get data from [JSONObject]
 */
class CoreExternalApp {
    var id = 0
    var name: String? = null
    var androidCode: String? = null
    /**
     * A null json leaves the defaults. Only JSONException is caught and printed, so fields
     * assigned before it keep their values.
     */
    constructor(json: JSONObject?) {
        if (json != null) {
            try {
                if (json.has(JSON_ID)) {
                    // The id may arrive as text or as a number: {"id":"42"} becomes 42 via toInt.
                    // A non-numeric string throws NumberFormatException, which is not caught here.
                    val id = if (json.get(JSON_ID) is String) {
                        json.getString(JSON_ID).toInt()
                    } else {
                        json.getInt(JSON_ID)
                    }
                    this.id = id
                }
                if (json.has(JSON_NAME)) {
                    name = json.getString(JSON_NAME)
                }
                if (json.has(JSON_ANDROID_CODE)) {
                    androidCode = json.getString(JSON_ANDROID_CODE)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    constructor(id: Int, name: String?, androidKey: String?) {
        this.id = id
        this.name = name
        androidCode = androidKey
    }

    companion object {
        private const val JSON_ID = "id"
        private const val JSON_NAME = "name"
        private const val JSON_ANDROID_CODE = "androidCode"
    }
}
