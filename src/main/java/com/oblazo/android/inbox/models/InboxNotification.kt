/*
 * Builds one inbox notification from a JSON object and keeps the defaults for a null json or
 * missing keys. The nested message object is stamped with the stored app key and passed to
 * InboxPush, and the category object is passed to InboxCategory. The read flag comes from
 * comparing sentAt with the lastaccess passed in.
 */
package com.oblazo.android.inbox.models

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils
import org.json.JSONObject

/**
 * Entidad de la notificación de inbox
 */
class InboxNotification(context: Context, json: Any?, lastaccess: String?) {
    private val ID: String = "id"
    private val EXTERNALID: String = "externalId"
    private val SENTAT: String = "sentAt"
    private val STATUS: String = "status"
    private val SENDINGID: String = "sendingId"
    private val CAMPAIGNID: String = "campaignId"
    private val MESSAGE: String = "message"
    private val REPLACEMENTS: String = "replacements"
    private val CATEGORY: String = "category"

    var id: String = ""
    private var externalId: String = ""
    var sentAt: String? = null
    var status: String? = null
    var sendingId: Int = 0
    var campaignId: Int = 0
    var message: InboxPush? = null
    var category: InboxCategory? = null
    var read: Boolean = false

    init {
        // A null json leaves id empty, both ids zero, status, message and category null, and read
        // false.
        if(json != null) {
            val json = json as JSONObject
            if(json.has(ID)) {
                id = json.getString(ID)
            }
            if(json.has(EXTERNALID)){
                externalId = json.getString(EXTERNALID)
            }
            if(json.has(SENTAT)){
                sentAt = json.getString(SENTAT)
            }
            if(json.has(STATUS)){
                // Only the three recognised InboxStatus values are kept; any other string leaves
                // status null.
                val status = json.getString(STATUS)
                if(status == InboxStatus.SENT.status){
                    this.status = InboxStatus.SENT.status
                } else if(status == InboxStatus.CLICK.status){
                    this.status = InboxStatus.CLICK.status
                } else if(status == InboxStatus.DELETED.status){
                    this.status = InboxStatus.DELETED.status
                }
            }
            if(json.has(SENDINGID)){
                sendingId = json.getInt(SENDINGID)
            }
            if(json.has(CAMPAIGNID)){
                campaignId = json.getInt(CAMPAIGNID)
            }
            if(json.has(MESSAGE)){
                val message = json.getJSONObject(MESSAGE)
                // InboxPush reads nothing unless the object carries an appKey, so this put is what
                // lets the message fields load.
                message.put("appKey", CorePreferenceUtils.getAppKey(context))
                this.message = InboxPush(context, message)
            }
            // A category that is present but is not an object is skipped instead of throwing.
            if (json.has(CATEGORY) && json.get(CATEGORY) is JSONObject) {
                category = InboxCategory(json.getJSONObject(CATEGORY))
            }
            // Notifications sent before the last inbox access count as read
            if (sentAt != null && lastaccess != null) {
                // This is plain string ordering, character by character. A sentAt of "09" sorts
                // before a lastaccess of "10" and counts as read, while equal strings stay unread.
                if(sentAt!!.compareTo(lastaccess) < 0){
                    this.read = true
                }
            }
        }
    }

    companion object {
        val NOTIFICATIONS: String = "notifications"
    }
}
