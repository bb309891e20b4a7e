package com.oblazo.android.inbox.Utils

import org.json.JSONObject

/**
 * Implemented by the app's Context in webhook auth mode: the body of the inbox token request.
 */
interface InboxAuthListener {
    fun getAuthConfig(): JSONObject
}
