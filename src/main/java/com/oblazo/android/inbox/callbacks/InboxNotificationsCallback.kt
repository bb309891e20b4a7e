/*
 * Builds an InboxNotification from successful reply JSON, using the stored context and a null
 * third argument, and hands it to the abstract onSuccess. Failures reach onError only when their
 * error model has an errorId.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.models.InboxErrorModel
import com.oblazo.android.inbox.models.InboxNotification
import org.json.JSONObject

abstract class InboxNotificationsCallback(val context: Context) : BaseCallback() {

    override fun onSuccess(json: JSONObject?) {
        try {
            // A null json throws at !! and, like any exception from the constructor, is caught and
            // printed, so onSuccess is skipped.
            onSuccess(InboxNotification(context, json!!,null))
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

    abstract fun onSuccess(notification: InboxNotification?)
}
