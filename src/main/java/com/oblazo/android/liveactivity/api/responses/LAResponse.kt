/*
 * Routes a parsed endpoint reply to its callback: the base class parses first, then the status
 * code picks onSuccess or onFail.
 */
package com.oblazo.android.liveactivity.api.responses

import android.content.Context
import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import org.json.JSONObject

/**
 * Class LAResponse: Wrapper class to return data from LA endpoints.
 */
internal class LAResponse(context: Context, callback: BaseCallback?) : BaseResponse(context, callback) {

    override fun processData(code: Int, body: String?, json: JSONObject?) {
        super.processData(code, body, json)
        // Any 2xx code, e.g. 204, counts as success; 199 or 300 goes to onFail.
        if (statusCode in 200..299) {
            callback?.onSuccess(data)
        } else {
            callback?.onFail(ErrorUtils.getErrorModel(statusCode, message))
        }
    }

}
