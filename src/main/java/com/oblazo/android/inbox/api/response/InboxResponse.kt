/*
 * Handles the main inbox reply. On a 2xx status it reads an optional external code from the parsed
 * data, stores it in preferences when present, and then reports the data as success. Other
 * statuses go to onFail as an error model.
 */
package com.oblazo.android.inbox.api.response

import android.content.Context
import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import org.json.JSONException
import org.json.JSONObject

class InboxResponse(context: Context, callback: BaseCallback?) : BaseResponse(context, callback) {
    private val JSON_EXTERNAL_CODE = "externalCode"

    /**
     * Returns null when the key is missing. getString can still throw JSONException, which is left
     * to the caller.
     */
    @Throws(JSONException::class)
    fun getExternalIdFromJson(json: JSONObject): String? {
        var externalId: String? = null
        if(json.has(JSON_EXTERNAL_CODE)) {
            externalId = json.getString(JSON_EXTERNAL_CODE)
        }
        return externalId
    }

    override fun processData(code: Int, text: String?, json: JSONObject?) {
        super.processData(code, text, json)
        if(statusCode >= 200 && statusCode < 300) {
            try {
                val externalId: String? = getExternalIdFromJson(data!!)
                if(externalId != null) {
                    CorePreferenceUtils.setExternalId(context, externalId)
                }
            } catch(e: JSONException) {
                e.printStackTrace()
            }

            callback?.onSuccess(data)
        } else {
            callback?.onFail(ErrorUtils.getErrorModel(statusCode, message))
        }
    }
}
