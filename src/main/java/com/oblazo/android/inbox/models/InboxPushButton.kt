/*
 * Builds one push button from either a JSONObject or its JSON text, reading an optional label, an
 * optional action and a list of topics.
 */
package com.oblazo.android.inbox.models

import com.oblazo.android.commons.models.CorePushButton
import org.json.JSONArray
import org.json.JSONObject

/**
 * Entidad de los botones del push de inbox
 */
class InboxPushButton(json: Any?): CorePushButton() {

    var action: InboxPushAction? = null

    companion object {
        const val BUTTONS = "buttons"
    }

    init {

        if (json != null){
            // Any other non-null type fails the cast, and a null json leaves label, action and
            // topics untouched.
            val jsonObject = if (json is String) JSONObject(json) else json as JSONObject
            if (jsonObject.has("label"))
                this.label = jsonObject.getString("label")
            if (jsonObject.has(InboxPushAction.ACTION)) {
                this.action = InboxPushAction(jsonObject.get(InboxPushAction.ACTION))
            }
            if (jsonObject.has("topics")) {
                val topics = jsonObject.get("topics")
                var arrayTopics = JSONArray()
                // As with gif in InboxPush, a "[" prefix means array text and any other string is
                // wrapped as a single topic, so "news" gives ["news"].
                if (topics is String) {
                    if (topics.startsWith("[")) {
                        arrayTopics = JSONArray(topics)
                    } else {
                        arrayTopics = JSONArray("[\"$topics\"]")
                    }
                } else {
                    arrayTopics = topics as JSONArray
                }
                if (arrayTopics.length() > 0) {
                    // The array is sized to match and prefilled with empty strings before each
                    // slot is overwritten; an empty array leaves topics unchanged.
                    this.topics = Array(arrayTopics.length()) { "" }
                    for (i in 0 until arrayTopics.length()) {
                        this.topics?.set(i, arrayTopics.getString(i))
                    }
                }
            }
        }


    }
}
