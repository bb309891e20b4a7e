package com.oblazo.android.inapp.models

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Class that manages the base arguments of the InApp audiences as IDs
 * @constructor
 *
 * @param jsonString String with an audience information
 *
 * @property audiences Array of IDs audiences applied to the InApp
 */
class InAppAudience {
    var audiences: ArrayList<String>? = null
    private val TAG = "[IND]InAppAudience"
    var lastUpdate: String? = null

    @Throws(JSONException::class)
    constructor(jsonString: String) : this(JSONObject(jsonString))

    /**
     * Constructor
     */
    constructor(json: JSONObject?) {
        json?.let {
            if (it.has(JSON_AUDIENCES)) {
                // If the key is present but not an array, this leaves an empty list rather than
                // null. toJson then writes an empty array.
                audiences = ArrayList()
                if (json[JSON_AUDIENCES] is JSONArray) {
                    val jsonAudience = it.getJSONArray(JSON_AUDIENCES)
                    for (i in 0 until jsonAudience.length()) {
                        // Elements are stored as text, so a numeric id 7 becomes "7".
                        audiences?.add(jsonAudience[i].toString())
                    }
                }
            }
            if (it.has(JSON_LAST_UPDATE)) {
                lastUpdate = it.getString(JSON_LAST_UPDATE)
            }
        }
    }

    /**
     * Function that converts the object to JSONObject
     * @return JSONObject
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        // Null audiences omit the key entirely, so a round trip keeps "absent" distinct from
        // "empty".
        audiences?.let {
            val audience = JSONArray()
            for (i in it) {
                audience.put(i)
            }
            json.put(JSON_AUDIENCES, audience)
        }
        lastUpdate?.also {
            json.put(JSON_LAST_UPDATE, it)
        }
        return json
    }

    /**
     * Gets information as a String of the object
     * @return String
     */
    override fun toString(): String {
        return toJson().toString()
    }

    companion object {
        const val JSON_AUDIENCES = "audiences"
        const val JSON_LAST_UPDATE = "lastUpdate"
    }
}
