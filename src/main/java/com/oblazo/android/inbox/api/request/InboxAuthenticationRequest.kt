/*
 * Wraps a caller-filled JSON object as the body of the inbox authentication POST.
 */
package com.oblazo.android.inbox.api.request

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import org.json.JSONObject

class InboxAuthenticationRequest(context: Context) : BaseRequest(context) {

    /**
     * The caller fills this before postInboxAuth copies it into the body.
     */
    var json = JSONObject()

    fun postInboxAuth(): BaseRequest {
        this.body = json
        return this
    }

}
