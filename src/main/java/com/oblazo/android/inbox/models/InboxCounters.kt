/*
 * Reads inbox counter totals from a JSON object in which every key is optional. click, sent and
 * deleted default to 0 when absent, and an unread object becomes a nested Unread that holds its
 * own count and lastAccess.
 */
package com.oblazo.android.inbox.models

import org.json.JSONObject

/**
 * Entidad de los counters de inbox
 */
class InboxCounters constructor(json: JSONObject) {
    private val CLICK: String = "click"
    private val SENT: String = "sent"
    private val DELETED: String = "deleted"
    private val UNREAD: String = "unread"

    var click: Int = 0
    var sent: Int = 0
    var deleted: Int = 0
    var unread: Unread? = null
        private set

    init {
        // has() guards each read, but a value that is present and can't be converted by getInt
        // throws JSONException out of the constructor.
        if(json.has(CLICK)){
            this.click = json.getInt(CLICK)
        }
        if(json.has(SENT)){
            this.sent = json.getInt(SENT)
        }
        if(json.has(DELETED)){
            this.deleted = json.getInt(DELETED)
        }
        if(json.has(UNREAD)){
            val json = json.getJSONObject(UNREAD)
            unread = Unread(json)
        }

    }

    inner class Unread(obj: Any) {
        private val COUNT: String = "count"
        private val LAST_ACCESS: String = "lastAccess"

        var count: Int? = null
            private set
        var lastAccess: String? = null

        init {
            // The cast throws ClassCastException unless obj is a JSONObject; count and lastAccess
            // stay null when their keys are missing.
            val json = obj as JSONObject
            if (json.has(COUNT)) {
                this.count = json.getInt(COUNT)
            }
            if (json.has(LAST_ACCESS)) {
                this.lastAccess = json.getString(LAST_ACCESS)
            }

        }
    }
}
