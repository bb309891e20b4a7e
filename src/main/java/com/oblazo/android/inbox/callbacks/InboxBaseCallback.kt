/*
 * Standalone callback base that does not derive from BaseCallback. Subclasses implement onSuccess
 * and onError, and both onFail and showError map an error model straight into onError.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.models.InboxErrorModel

abstract class InboxBaseCallback(val context: Context) {

    abstract fun onSuccess()

    fun onFail(errorModel: ErrorModel) {
        // The errorId is passed even when it is null, so onError must accept a missing id.
        onError(errorModel.errorCode.errorId,
            errorModel.errorMessage.errorMessage,
            errorModel.descriptionMessage)
    }

    fun showError(inboxErrorModel: InboxErrorModel) {
        onError(
            inboxErrorModel.errorCode.errorId,
            inboxErrorModel.errorMessage.errorMessage,
            inboxErrorModel.descriptionMessage)
    }

    abstract fun onError(errorId: Int?, errorMessage: String?, descriptionMessage: String?)
}
