package com.oblazo.android.commons.api.requests

import android.content.Context

import com.oblazo.android.commons.utils.CorePreferenceUtils

open class BaseApplicationRequest(context: Context, private val channels: List<String>) : BaseRequest(context) {

    /**
     * Create the query params for request
     */
    private fun createQueryString(): String? {
        // The platform is reported as "harmony" only when the Harmony preference is on. Otherwise
        // it is "android".
        var queryStringBuilder: String = "platform=${ if (CorePreferenceUtils.getHarmonyEnabled(context)) "harmony" else "android" }"
        if (!channels.isNullOrEmpty()) {
            // Each channel adds its own repeated key. For example, ["a","b"] gives
            // "platform=android&channel=a&channel=b".
            channels.forEach { channel ->
                queryStringBuilder += "&channel=$channel"
            }
        }
        return queryStringBuilder
    }

    /**
     * Create a [BaseRequest] instance filled with:
     * params.- query params an default values
     * @see BaseRequest
     * @see createQueryString
     */
    fun getApplicationRequest(): BaseRequest {
        // The query is written into this instance's params, so the returned request is this same
        // object.
        params = createQueryString()
        return this
    }
}
