/*
 * Adapts BaseCallback's JSON success and ErrorModel failure hooks to simpler ones: onSuccess drops
 * the JSON body, null or not, and onFail hands the error to onError unchanged.
 */
package com.oblazo.android.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.push.models.PushErrorModel
import org.json.JSONObject

abstract class EventCallback(context: Context): BaseCallback() {

    val context: Context = context

    override fun onSuccess(json: JSONObject?) {
        onSuccess()
    }

    override fun onFail(errorModel: ErrorModel) {
        onError(errorModel)
    }

    abstract fun onSuccess()

    abstract fun onError(errorModel: ErrorModel)

    open fun showError(pushErrorModel: PushErrorModel) {
        // The !! on errorId throws NullPointerException when the push error carries no id.
        onError(pushErrorModel.errorCode.errorId!!, pushErrorModel.errorMessage.errorMessage, pushErrorModel.descriptionMessage)
    }
}
