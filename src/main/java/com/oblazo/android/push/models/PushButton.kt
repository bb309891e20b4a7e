/*
 * Parses one push button from a JSONObject or JSON text into the inherited label and topics and
 * its own PushAction, and toString writes these back as JSON text, which Push.toString puts into
 * its buttons array. Parsing never throws: errors are printed, and the fields set before the
 * failure stay set.
 */
package com.oblazo.android.push.models

import com.oblazo.android.commons.models.CorePushButton
import org.json.JSONArray
import org.json.JSONObject

/**
 * Button of Push class.
 */
class PushButton(value: Any?) : CorePushButton() {
    companion object {
        const val BUTTONS = "buttons"
    }
    /**
     * Action.
     */
    var action: PushAction? = null


    /**
     * Creates a new PushButton.
     */
    init {
        value?.let { valueL ->
            try {
                var pushJson = JSONObject()
                // Any other non-null type fails the cast with ClassCastException, which the catch
                // below takes.
                pushJson = if(valueL is String) {
                    JSONObject(valueL)
                } else {
                    valueL as JSONObject
                }

                if(pushJson.has("label")) {
                    label = pushJson.getString("label")
                }
                if(pushJson.has(PushAction.ACTION)) {
                    action = PushAction(pushJson.get(PushAction.ACTION))
                }
                if(pushJson.has("topics")) {
                    val obj = pushJson.get("topics")
                    var array = JSONArray()
                    // topics follows the same rule as gif in Push: "news" becomes ["news"].
                    array = if(obj is String) {
                        if(obj.startsWith("[")) {
                            JSONArray(obj)
                        } else {
                            JSONArray("[\"$obj\"]")
                        }
                    } else {
                        obj as JSONArray
                    }
                    if(array.length() > 0) {
                        // The array is sized first and then filled by index, and an empty JSON
                        // array leaves topics null.
                        topics = Array(array.length()) { "" }
                        for (i in 0 until array.length()) {
                            topics?.set(i, array.getString(i))
                        }
                    }
                }
            } catch (err: Exception) {
                err.printStackTrace()
            }
        }
    }

    /**
     * Returns the PushButton object in String format.
     *
     * @return JSON with the PushButton object.
     */
    override fun toString(): String {
        val json = JSONObject()
        json.put("label", label)
        // A null action becomes the text "null" through Kotlin's nullable toString, so the key is
        // always present.
        json.put(PushAction.ACTION, action.toString())
        // Null topics puts a null value, and org.json removes the key for that.
        json.put("topics", topics?.let { JSONArray(it.toList()) })
        return json.toString()
    }
}
