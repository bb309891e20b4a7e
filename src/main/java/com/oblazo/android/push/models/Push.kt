/*
 * Turns a push payload, given as JSON text or a JSONObject, into the inherited push fields plus a
 * PushAction and a list of PushButton, and can write it back as JSON through toString. Every
 * secondary constructor ends in the (Context?, JSONObject?) constructor, which first runs the
 * empty constructor and then fills fields only when the payload has "appKey". The Context is used
 * only for securedData, which is decrypted with the app's private key when "securedKey" is
 * present. The companion's prepareStatistics copies every payload key outside the known push
 * fields into a caller-supplied JSON object.
 */
package com.oblazo.android.push.models

import android.content.Context
import com.oblazo.android.commons.models.CorePush
import com.oblazo.android.commons.models.Layout
import com.oblazo.android.commons.utils.SecretDataUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Push class.
 */
class Push : CorePush {
    companion object {
        internal const val PUSH_RECEIVED = ".action.PUSH_RECEIVED"
        internal const val PUSH_ACK_RECEIVED = ".PUSH_ACK_RECEIVED"
        internal const val EXTRA_PUSH =
            "com.oblazo.android.EXTRA_PUSH"

        /**
         * Copies the custom keys of a push into [jsonFinal], skipping the known push fields.
         */
        @Throws(JSONException::class)
        fun prepareStatistics(extras: JSONObject?, jsonFinal: JSONObject) : JSONObject {
            // A null extras gives a null iterator, so the loop never runs and jsonFinal comes back
            // unchanged.
            val iterator: Iterator<String>? = extras?.keys()
            while (iterator != null && iterator.hasNext()) {
                // Any key matching one of the names below is skipped, so only custom keys reach
                // jsonFinal: {"title":"Hi","promo":"x"} adds only "promo".
                val key: String? = iterator.next()
                //EXCLUDE REQUEST OR WEIRD INFO
                if (key != null && key != "appKey"
                    && key != "StatisticService.EXTRA_PUSH_ID"
                    && key != "StatisticService.EXTRA_CLICKED_BUTTON"
                    && key != "StatisticService.EXTRA_ACTION_TOPICS"
                    && key != "action" && key != "buttons"
                    && key != "id" && key != "title"
                    && key != "body" && key != "icon"
                    && key != "image" && key != "gif"
                    && key != "layout" && key != "data"
                    && key != "silent" && key != "securedData"
                    && key != "securedKey" && key != "isDisposable"
                    && key != "sendEventAck" && key != "applicationId"
                    && key != "timezone" && key != "monochrome"
                    && key != "requireInteraction" && key != "contentState"
                    && key != "fromExternalUrl"
                ) {
                    // Strings, booleans and ints pass through as they are, and the else branch
                    // copies any other JSON value unchanged, including nested objects and arrays.
                    val value: Any? = when {
                        extras?.get(key) is String -> extras?.get(key) as String?
                        extras?.get(key) is Boolean -> extras?.get(key) as Boolean?
                        extras?.get(key) is Int -> extras?.get(key) as Int?
                        else -> extras?.get(key)
                    }
                    // put replaces an entry with the same key that jsonFinal already holds, so the
                    // value from extras wins.
                    jsonFinal.put(key, value)
                }
            }
            // The same object that was passed in is returned after being changed in place, so the
            // caller can use the result or its own reference.
            return jsonFinal
        }
    }
    /**
     * Push JSON.
     */
    var jsonPush: JSONObject? = JSONObject()

    /**
     * Action of the Push.
     */
    var action: PushAction? = null
    /**
     * List of buttons.
     */
    var buttons: ArrayList<PushButton>? = null

    /**
     * Creates a new Push empty.
     */
    constructor(): super()

    /**
     * Creates a new Push from a jsonPush String.
     *
     * @param jsonPush simple String.
     */
    @Throws(JSONException::class)
    constructor(jsonPush: String?) : this(jsonPush?.let { JSONObject(it) })

    /**
     * Creates a new Push from a jsonPush String.
     *
     * @param context Context to be used.
     * @param jsonPush simple String.
     */
    @Throws(JSONException::class)
    constructor(context: Context, jsonPush: String?) : this(context, jsonPush?.let { JSONObject(it) })

    /**
     * Creates a new Push from a jsonPush JSONObject.
     *
     * @param jsonPush JSONObject.
     */
    @Throws(JSONException::class)
    constructor(jsonPush: JSONObject?) : this(null, jsonPush)

    /**
     * Creates a new Push from a jsonPush JSONObject.
     *
     * @param context Context to be used.
     * @param jsonPush JSONObject.
     */
    @Throws(JSONException::class)
    constructor(context: Context?, jsonPush: JSONObject?) : this() {
        // A null payload leaves the empty constructor's state: jsonPush stays an empty JSONObject,
        // and action and buttons stay null.
        jsonPush?.let {
            // The raw payload is kept even when it has no "appKey" and nothing else gets parsed.
            this.jsonPush = it
            if (it.has("appKey")) {
                appKey = it.getString("appKey")
                if(it.has("id")) {
                    // "id" sets both id and pushId, but a later "pushId" key overrides pushId, so
                    // {"id":5,"pushId":9} gives id 5 and pushId 9.
                    id = it.getInt("id")
                    pushId = it.getInt("id")
                }
                if(it.has("title")) {
                    title = it.getString("title")
                }
                if(it.has("body")) {
                    body = it.getString("body")
                }
                if(it.has("icon")) {
                    icon = it.getString("icon")
                }
                if(it.has("image")) {
                    image = it.getString("image")
                }
                if (it.has("isDisposable")) {
                    isDisposable = it.getBoolean("isDisposable")
                }

                if(it.has("gif")) {
                    val obj = it.get("gif")
                    var array = JSONArray()
                    // gif can be a JSON array, text holding an array, or one bare string that gets
                    // wrapped: "a.gif" becomes ["a.gif"].
                    array = if(obj is String) {
                        if(obj.startsWith("[")) {
                            JSONArray(obj)
                        } else {
                            JSONArray("[\"$obj\"]")
                        }
                    } else {
                        obj as JSONArray
                    }
                    // An empty array leaves gif null rather than an empty list.
                    if(array.length() > 0) {
                        gif = ArrayList()
                        for (i in 0 until array.length()) {
                            gif?.add(array.getString(i))
                        }
                    }
                }

                // Once "appKey" is present, action is never null; a PushAction built from null
                // stands in when the key is absent.
                action = if(it.has("action")) {
                    PushAction(it.get("action"))
                } else {
                    PushAction(null)
                }

                if(it.has("buttons")) {
                    val obj = it.get("buttons")
                    var array = JSONArray()
                    // Unlike gif, a string here must itself be JSON array text; a bare value is
                    // not wrapped, so JSONArray throws JSONException.
                    array = if(obj is String) {
                        JSONArray(obj)
                    } else {
                        obj as JSONArray
                    }
                    if(array.length() > 0) {
                        buttons = ArrayList()
                        for (i in 0 until array.length()) {
                            // Each element is passed as it is, and PushButton accepts either a
                            // JSON object or JSON text.
                            buttons?.add(PushButton(array.get(i)))
                        }
                    }
                }

                // The native layout is the default, and parseLayout also falls back to it for
                // unknown names.
                layout = Layout.layout_native
                if(it.has("layout")) {
                    layout = parseLayout(it.getString("layout"))
                }

                if(it.has("data")) {
                    data = it.getString("data")
                }

                // silent is true only for boolean true, a string that String.toBoolean reads as
                // true ("TRUE" counts, "1" does not), or a nonzero Int; a missing key or any other
                // type gives false.
                silent = it.has("silent") && (it.get("silent") is Boolean && it.getBoolean("silent") || it.get("silent") is String && it.getString("silent").toBoolean() || it.get("silent") is Int && it.getInt("silent") != 0)

                if(it.has("securedData")) {
                    // With no Context, securedData is not set at all, even when it arrives as
                    // plain text without "securedKey".
                    if (context != null) {
                        securedData = if(it.has("securedKey")) {
                            // securedKey and securedData are passed to decryptPush together with
                            // the private key read through the Context.
                            SecretDataUtils().decryptPush(SecretDataUtils().getPrivateKey(context), it.getString("securedKey"), it.getString("securedData"))
                        } else {
                            it.getString("securedData")
                        }
                    }
                }

                if(it.has("sendingId")) {
                    sendingId = it.getString("sendingId")
                }

                if(it.has("campaignId")) {
                    campaignId = it.getString("campaignId")
                }

                if(it.has("pushId")) {
                    pushId = it.getInt("pushId")
                }

                if(it.has("journeyStateId")) {
                    // Accepts an Int or numeric text; text such as "abc" throws
                    // NumberFormatException out of the constructor, and other value types leave
                    // the field unchanged.
                    if(it.get("journeyStateId") is Int) {
                        journeyStateId = it.getInt("journeyStateId")
                    } else if(it.get("journeyStateId") is String) {
                        journeyStateId = it.getString("journeyStateId").toInt()
                    }
                }

                // Follows the same Int-or-text rule as journeyStateId.
                if(it.has("cjCurrentStateId")) {
                    if(it.get("cjCurrentStateId") is Int) {
                        cjCurrentStateId = it.getInt("cjCurrentStateId")
                    } else if(it.get("cjCurrentStateId") is String) {
                        cjCurrentStateId = it.getString("cjCurrentStateId").toInt()
                    }
                }

                // Follows the same Int-or-text rule as journeyStateId.
                if(it.has("journeyExecution")) {
                    if(it.get("journeyExecution") is Int) {
                        journeyExecution = it.getInt("journeyExecution")
                    } else if(it.get("journeyExecution") is String) {
                        journeyExecution = it.getString("journeyExecution").toInt()
                    }
                }

                if (it.has("sendEventAck")) {
                    // getBoolean also accepts "true"/"false" text; any other value throws
                    // JSONException out of the constructor.
                    sendEventAck = it.getBoolean("sendEventAck")
                }

                // Follows the same Int-or-text rule as journeyStateId.
                if (it.has("applicationId")) {
                    if(it.get("applicationId") is Int) {
                        applicationId = it.getInt("applicationId")
                    } else if(it.get("applicationId") is String) {
                        applicationId = it.getString("applicationId").toInt()
                    }
                }
            }
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Custom" or "" yields layout_native, and a non-null
     * Layout is always returned.
     */
    fun parseLayout(str: String): Layout? {
        return when(str) {
            "half_width" -> {
                Layout.half_width
            }
            "full_width" -> {
                Layout.full_width
            }
            "custom" -> {
                Layout.custom
            }
            else -> {
                Layout.layout_native
            }
        }
    }

    /**
     * Returns the Push object in String format.
     *
     * @return JSON with the Push object.
     */
    override fun toString(): String {
        val json = JSONObject()
        try {
            // org.json's put removes the key when the value is null, so nullable fields that are
            // null, such as appKey or title, are left out of the output.
            json.put("appKey", appKey)
            json.put("id", id)
            json.put("title", title)
            json.put("body", body)
            json.put("isDisposable", isDisposable)
            if(icon != null) {
                json.put("icon", icon)
            }
            if(image != null) {
                json.put("image", image)
            }
            gif?.let { gifs ->
                var array = JSONArray()
                gifs.forEach { gif ->
                    array = array.put(gif)
                }
                json.put("gif", array)
            }
            action?.let { pushAction ->
                json.put("action", pushAction.toString())
            }
            buttons?.let { pushList ->
                val array = JSONArray()
                pushList.forEach { pushButton ->
                    array.put(pushButton.toString())
                }
                json.put("buttons", array)
            }
            // layout is put as the Layout value itself, not as the name that parseLayout reads.
            json.put("layout", layout)
            if(data != null) {
                json.put("data", data)
            }
            json.put("silent", silent)
            json.put("securedData", securedData)
            json.put("sendingId", sendingId)
            json.put("campaignId", campaignId)
            json.put("pushId", pushId)
            json.put("journeyStateId", journeyStateId)
            json.put("journeyExecution", journeyExecution)
            json.put("cjCurrentStateId", cjCurrentStateId)
            json.put("sendEventAck", sendEventAck)
            json.put("applicationId", applicationId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }
}
