/*
 * Handles the reply to an authentication request. On a 2xx status it saves the token from the
 * parsed data and then reports success; any other status becomes an error model passed to onFail.
 */
package com.oblazo.android.inbox.api.response

import android.content.Context
import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import org.json.JSONObject

class InboxAuthenticationResponse(context: Context, callback: BaseCallback?) : BaseResponse(context, callback) {

    private val TOKEN = "token"

    override fun processData(code: Int, text: String?, json: JSONObject?) {
        super.processData(code, text, json)
        if (statusCode >= 200 && statusCode < 300) {
            // optString with a null fallback passes null when the token key is missing. The token
            // is saved before onSuccess, so the callback can already read it.
            CorePreferenceUtils.setAuthToken(context, data?.optString(TOKEN, null))
            callback?.onSuccess(data)
        } else {
            callback?.onFail(ErrorUtils.getErrorModel(statusCode, message))
        }
    }
}
