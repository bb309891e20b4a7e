/*
 * Builds inbox endpoint URLs and passes each request to the inherited get, post or put, along with
 * a response handler that wraps the caller's callback. Every public method first resolves the base
 * URL with getApiURL and appends a fixed endpoint path. It then asks the request object for a
 * BaseRequest through a getter or builder, which fills in the query string, path entries or body
 * as a side effect. Notification endpoints use InboxResponse and the authentication endpoint uses
 * InboxAuthenticationResponse. Callers must use the request's setters before passing it in, since
 * the query and body are built from its state when the call is made.
 */
package com.oblazo.android.inbox.api

import android.content.Context
import com.oblazo.android.commons.api.BaseClient
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inbox.api.request.InboxAuthenticationRequest
import com.oblazo.android.inbox.api.request.InboxCountersRequest
import com.oblazo.android.inbox.api.request.InboxPushRequest
import com.oblazo.android.inbox.api.response.InboxAuthenticationResponse
import com.oblazo.android.inbox.api.response.InboxResponse
import java.io.UnsupportedEncodingException
import org.json.JSONException

class InboxClient : BaseClient() {

    /**
     * TAG to determinate the module
     */
    private val TAG = "[IND]InAppApi.Client"

    private val URL_INBOX_BASE = "https://localhost:8443/inbox/v1"

    private val ENDPOINT_INBOX_NOTIFICATIONS = "/notification"

    /**
     * The {sendingId} token here is the same key InboxPushRequest writes into its path map, so the
     * two strings must stay identical.
     */
    private val ENDPOINT_INBOX_NOTIFICATIONS_WITH_SENDINGID = ENDPOINT_INBOX_NOTIFICATIONS + "/{sendingId}"

    private val ENDPOINT_INBOX_COUNTER = "/counters"
    private val ENDPOINT_INBOX_AUTH = "/auth/webhook"


    private fun getApiURL(context: Context) : String {
        var url = when (val inboxUrl = CorePreferenceUtils.getInBoxApiURL(context)) {
            null -> URL_INBOX_BASE
            else -> inboxUrl
        }

        //Avoid possible / in the end of the url
        val lastChar = url.substring(url.length - 1)
        if ("/" == lastChar) {
            url = url.substring(0, url.length - 1)
        }
        return url
    }

    @Throws(UnsupportedEncodingException::class)
    fun getInbox(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        get(
            getApiURL(pushRequest.context) + ENDPOINT_INBOX_NOTIFICATIONS,
            pushRequest.inboxPushRequest, InboxResponse(pushRequest.context, callback)
        )
    }


    fun getInboxCounter(request: InboxCountersRequest, callback: BaseCallback?) {
        get(
            getApiURL(request.context) + ENDPOINT_INBOX_COUNTER,
            request.inboxCounters, InboxResponse(request.context, callback)
        )
    }

    /**
     * Reading inboxPushRequestWithSendingId sets the path entry for the sending id, so
     * setSendingId must be called on the request beforehand.
     */
    fun getInboxPushWithSendingId(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        get(
            getApiURL(pushRequest.context)
                    + ENDPOINT_INBOX_NOTIFICATIONS_WITH_SENDINGID,
            pushRequest.inboxPushRequestWithSendingId, InboxResponse(pushRequest.context, callback)
        )
    }

    fun postInboxAuth(request: InboxAuthenticationRequest, callback: BaseCallback?) {
        post(
            getApiURL(request.context) + ENDPOINT_INBOX_AUTH,
            request.postInboxAuth(), InboxAuthenticationResponse(request.context, callback)
        )
    }

    fun putInboxPush(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        put(
            getApiURL(pushRequest.context) + ENDPOINT_INBOX_NOTIFICATIONS,
            pushRequest.putInboxPushRequest(), InboxResponse(pushRequest.context, callback)
        )
    }

    @Throws(JSONException::class)
    fun putInboxPushWithSendingId(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        put(
            getApiURL(pushRequest.context) + ENDPOINT_INBOX_NOTIFICATIONS_WITH_SENDINGID,
            pushRequest.putInboxPushRequestWithSendingId(), InboxResponse(pushRequest.context, callback)
        )
    }
}
