/*
 * Turns a successful JSON reply into an Inbox object built with the stored context and passes it
 * to the abstract onSuccess(inbox). Error models from either onFail or showError reach onError
 * only when they carry an errorId.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.models.InboxErrorModel
import org.json.JSONObject

abstract class InboxCallback(val context: Context) : BaseCallback() {

    override fun onSuccess(json: JSONObject?) {
        try {
            // A null json throws at !!, and the catch below turns that into a printed stack trace
            // with no callback.
            onSuccess(Inbox(context, json!!))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFail(errorModel: ErrorModel) {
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

    abstract fun onSuccess(inbox: Inbox)
}
