package com.oblazo.android.inapp.api.request

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inapp.models.InApp

import org.json.JSONException
import org.json.JSONObject

/**
 * Class with the methods to send an app form request to the InApp API
 * @param context Application context
 * @param inApp Object with basic inApp data
 * @param jsonForm JSON with user responses
 * @constructor InAppFormRequest constructor
 * @see InApp
 */
class InAppFormRequest(context: Context, val inApp: InApp, private val jsonForm: JSONObject?): BaseRequest(context) {
    // region PRIVATE METHODS
    private fun createBody(): JSONObject {
        // Null deviceId, form and externalCode are omitted. After a JSONException, the partly
        // filled object is still returned.
        val request = JSONObject()
        try {
            CorePreferenceUtils.getDeviceId(context)?.let { deviceId ->
                request.put("deviceId", deviceId)
            }
            jsonForm?.let { request.put("form", it) }
            CorePreferenceUtils.getExternalId(context)?.let {
                request.put("externalCode", it)
            }
            request.put("inAppId", inApp.inAppId)
            request.put("version", inApp.version)
            // The platform follows the stored Harmony preference, not whether Play services are
            // available.
            val platform = if (CorePreferenceUtils.getHarmonyEnabled(context)) "harmony" else "android"
            request.put("platform", platform)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return request
    }

    // endregion PRIVATE METHODS

    // region PUBLIC METHODS

    /**
     * Method to create the request and send it to the API
     * @return Request
     */
    fun postForm(): BaseRequest {
        // The body is captured now, so later preference changes do not alter this request.
        this.body = createBody()
        return this
    }

    // endregion PUBLIC METHODS

    companion object
}
