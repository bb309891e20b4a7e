/*
 * Wraps the counters reply JSON in an InboxCounters model for the abstract onSuccess. ErrorModel
 * or InboxErrorModel failures are mapped onto onError with an integer id.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.models.InboxCounters
import com.oblazo.android.inbox.models.InboxErrorModel
import org.json.JSONObject

abstract class InboxCountersCallback(context: Context) : BaseCallback() {

    override fun onSuccess(json: JSONObject?) {
        // Exceptions thrown while building InboxCounters, or by the subclass, are printed and
        // swallowed.
        try {
            // Null JSON reports nothing, so onSuccess here only ever receives a non-null
            // InboxCounters even though the parameter is nullable.
            json?.let {
                onSuccess(InboxCounters(it))
            }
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

    abstract fun onSuccess(counters: InboxCounters?)
}
