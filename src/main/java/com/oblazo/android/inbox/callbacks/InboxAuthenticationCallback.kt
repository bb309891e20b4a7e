/*
 * Adapts the shared BaseCallback to authentication. Success JSON is reduced to its token string
 * and handed to the abstract onSuccess(token), while failures and InboxErrorModel values are
 * turned into onError arguments.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.models.InboxErrorModel
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException

abstract class InboxAuthenticationCallback(context: Context) : BaseCallback() {

    private val TOKEN = "token"

    override fun onSuccess(json: JSONObject?) {
        // Exceptions thrown by the subclass's onSuccess(token) are also caught here and only
        // printed.
        try {
            // Null JSON reports nothing. A missing token key yields an empty string rather than
            // skipping the callback.
            json?.let {
                val token = if(json.has(TOKEN)) {
                    json.getString(TOKEN)
                } else {
                    ""
                }
                onSuccess(token)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFail(errorModel: ErrorModel) {
        // Errors without an errorId are dropped, so onError is never called for them.
        errorModel.errorCode.errorId?.let {
            onError(
                it.toInt(),
                errorModel.errorMessage.errorMessage,
                errorModel.descriptionMessage
            )
        }
    }

    fun showError(inboxErrorModel: InboxErrorModel) {
        inboxErrorModel.errorCode.errorId?.let {
            onError(
                it.toInt(),
                inboxErrorModel.errorMessage.errorMessage,
                inboxErrorModel.descriptionMessage
            )
        }
    }

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun onSuccess(token: String)
}
