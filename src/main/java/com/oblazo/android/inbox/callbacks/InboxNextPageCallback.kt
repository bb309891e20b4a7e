/*
 * Callback shape for page loads, not tied to BaseCallback. Results arrive through onSuccess with
 * the Inbox and an optional list, and errors arrive only through showError, which maps an
 * InboxErrorModel onto onError.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.models.InboxErrorModel
import com.oblazo.android.inbox.models.InboxNotification

abstract class InboxNextPageCallback(val context: Context) {

    abstract fun onSuccess(inbox: Inbox, notifications: ArrayList<InboxNotification>?)

    fun showError(inboxErrorModel: InboxErrorModel) {
        onError(
            inboxErrorModel.errorCode.errorId,
            inboxErrorModel.errorMessage.errorMessage,
            inboxErrorModel.descriptionMessage)
    }

    abstract fun onError(errorId: Int?, errorMessage: String?, descriptionMessage: String?)
}
