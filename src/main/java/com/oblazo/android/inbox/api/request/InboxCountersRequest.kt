/*
 * Prepares the query for the inbox counters call. At construction it reads the stored external id
 * and, in webhook auth mode, a bearer header; reading inboxCounters then writes the externalId
 * query string into params.
 */
package com.oblazo.android.inbox.api.request

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inbox.models.InboxAuthMode

class InboxCountersRequest(context: Context?) : BaseRequest(context) {

    private var externalId: String? = CorePreferenceUtils.getExternalId(context)

    init {
        this.context = context
        val externalIdTmp = CorePreferenceUtils.getExternalId(context)
        if (externalIdTmp != null) this.externalId = externalIdTmp
        // The Authorization header is added only when the stored mode equals the webhook mode and
        // a token is stored.
        val auth = CorePreferenceUtils.getInboxAuthMode(context)
        if (auth == InboxAuthMode.WEBHOOK.mode) {
            val bearer: String? = CorePreferenceUtils.getAuthToken(context)
            bearer?.let { headers.put("Authorization", "Bearer $bearer") }
        }
    }


    private fun createQueryStringExternalId(): String {
        return "externalId=$externalId"
    }

    /**
     * Each read overwrites params; with externalId "u1", params becomes "externalId=u1".
     */
    val inboxCounters: BaseRequest
        get() {
            this.params = createQueryStringExternalId()
            return this
        }

    fun setExternalId(externalId: String) {
        this.externalId = externalId
    }
}
