/*
 * Reports the outcome of an event-received request to a callback. The base class processes the
 * code, message and JSON first, then the status code picks success with the response data or
 * failure with an error model.
 */
package com.oblazo.android.push.api.responses

import android.content.Context

import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils

import org.json.JSONObject

class EventReceivedResponse(context: Context?, callback: BaseCallback?) : BaseResponse(context, callback) {
    override fun processData(
        code: Int,
        responseMessage: String?,
        json: JSONObject?
    ) {
        super.processData(code, responseMessage, json)
        // Only 2xx counts as success: 204 succeeds, while 199 or 304 fail.
        if (statusCode >= 200 && statusCode < 300) {
            //Successful response
            callback?.onSuccess(data)
        } else {
            // With a null callback, the outcome is dropped on both branches.
            callback?.onFail(ErrorUtils.getErrorModel(statusCode, message))
        }
    }

}
