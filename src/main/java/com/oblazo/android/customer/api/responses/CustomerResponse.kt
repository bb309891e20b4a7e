/*
 * Hands a finished response on to its callback. After the base class has processed the response, a
 * status code from 200 to 299 sends the data to onSuccess. Any other code sends onFail an error
 * model built from that code and the message.
 */
package com.oblazo.android.customer.api.responses

import android.content.Context
import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import org.json.JSONObject

class CustomerResponse(context: Context, callback: BaseCallback?) : BaseResponse(context, callback) {
    override fun processData(code: Int, response: String?, json: JSONObject?) {
        super.processData(code, response, json)
        if (statusCode in 200..299) {
            callback?.onSuccess(data)
        } else {
            callback?.onFail(ErrorUtils.getErrorModel(statusCode, message))
        }
    }
}
