package com.oblazo.android.inapp.api.request

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.inapp.models.InAppDevice

import org.json.JSONObject

/**
 * Class with all requests in InApp to create or update app devices
 * @param context Application context
 */
class InAppDeviceRequest (context: Context): BaseRequest(context) {
    // region PRIVATE METHODS

    private fun createDeviceJson(): JSONObject {
        // If device serialization throws, an empty JSON object is sent instead, so the body is
        // never null.
        val requestJson = JSONObject()
        try {
            return device.toJson()
        }catch (e:Exception){
            e.printStackTrace()
        }
        return requestJson
    }

    // endregion PRIVATE METHODS

    // region PUBLIC METHODS

    /**
     * Method to create the request and send it to the API
     * @return Request
     */
    fun postDeviceRequest(): BaseRequest {
        // The body is built when this method is called, so set device before calling it.
        this.body = createDeviceJson()
        return this
    }

    // endregion PUBLIC METHODS
    // region GETTERS / SETTERS

    /**
     * Device to update or create in the API
     */
    var device : InAppDevice = InAppDevice(context)

    // endregion GETTERS / SETTERS

}
