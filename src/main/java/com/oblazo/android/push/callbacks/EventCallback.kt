/*
 * Adapts the generic callback for event reporting. JSON success and generic failure are forwarded
 * to the parameterless onSuccess and to onError, which subclasses implement.
 */
package com.oblazo.android.push.callbacks

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.push.models.PushErrorModel

import org.json.JSONObject

abstract class EventCallback (val context: Context): BaseCallback() {
    /**
     * The JSON payload is discarded, so subclasses learn only that the call succeeded.
     */
    override fun onSuccess(json: JSONObject?) {
        onSuccess()
    }

    abstract fun onSuccess()
    abstract fun onError(errorModel: ErrorModel)
    override fun onFail(errorModel: ErrorModel) {
        onError(errorModel)
    }

    fun showError(pushErrorModel: PushErrorModel) {
        // The !! throws if errorId is null, so only models carrying an error id may be passed.
        val errorCode = pushErrorModel.errorCode.errorId!!
        val errorMessage = pushErrorModel.errorMessage.errorMessage
        val description = pushErrorModel.descriptionMessage
        onError(errorCode, errorMessage, description)
    }
}
