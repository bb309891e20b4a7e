/*
 * Forwards the reply to a counters request unchanged. For a 2xx status the parsed data goes to
 * onSuccess; otherwise an error model built from the status and message goes to onFail.
 */
package com.oblazo.android.inbox.api.response

import android.content.Context
import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import org.json.JSONObject

class InboxCountersResponse(context: Context, callback: BaseCallback?) : BaseResponse(context, callback) {

    override fun processData(code: Int, text: String?, json: JSONObject?) {
        super.processData(code, text, json)
        // The range is half-open, so 299 succeeds and 300 fails.
        if (statusCode >= 200 && statusCode < 300) {
            callback?.onSuccess(data)
        } else {
            callback?.onFail(ErrorUtils.getErrorModel(statusCode, message))
        }
    }
}
