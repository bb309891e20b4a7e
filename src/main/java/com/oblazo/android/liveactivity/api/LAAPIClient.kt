package com.oblazo.android.liveactivity.api

import android.content.Context
import com.oblazo.android.commons.api.BaseClient
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.liveactivity.api.requests.LARequest
import com.oblazo.android.liveactivity.api.requests.LARequestDevice
import com.oblazo.android.liveactivity.api.responses.LAResponse
import com.oblazo.android.liveactivity.callbacks.LACallback
import com.oblazo.android.liveactivity.callbacks.LADeviceCallback

/**
 * API client for the different actions allowed by the components.
 *
 */
class LAAPIClient : BaseClient() {
    companion object {
        const val URL_DEVICE_API = "https://localhost:8443/v2"
        const val ENDPOINT_LIVE_ACTIVITY = "/pushlive/activity"
        const val ENDPOINT_PUSH_LIVE = "/pushlive"
        /**
         * The {deviceId} placeholder stays in the URL. putDeviceRequest maps it to the stored
         * device id in the request path.
         */
        const val ENDPOINT_PUSH_LIVE_DEVICE = "/pushlive/device/{deviceId}"
    }

    private fun getApiURL(context: Context): String {
        // A stored API URL takes precedence over the built-in default.
        var apiURL =
            if (CorePreferenceUtils.getApiURL(context) != null) CorePreferenceUtils.getApiURL(context) else URL_DEVICE_API
        // Drops one trailing slash, so appending an endpoint that starts with "/" does not produce
        // a double slash.
        if ("/" == apiURL!!.substring(apiURL.length - 1)) {
            apiURL = apiURL.substring(0, apiURL.length - 1)
        }
        return apiURL.replace("v1", "v2")
    }

    /**
     * Service call to get the list of live activities.
     *
     * @param request - Request with the context where the method is called.
     */
    fun getListOfLiveActivitiesWithRequest(request: LARequest, callback: LACallback?) {
        // Listing is a GET whose query string comes from LARequest.getListLiveActivities.
        val wsURL = "${getApiURL(request.context)}$ENDPOINT_LIVE_ACTIVITY"
        val listOfLiveActivitiesReq = request.getListLiveActivities()
        val response = LAResponse(request.context, callback)

        get(
            wsURL,
            listOfLiveActivitiesReq,
            response
        )
    }

    /**
     * Service call to update the device with the object enviado.
     *
     * @param request - Request with the context where the method is called.
     */
    fun updateDevicePushLiveService(request: LARequestDevice, callback: LADeviceCallback?) {
        val wsURL = "${getApiURL(request.context)}$ENDPOINT_PUSH_LIVE_DEVICE"
        val updateDeviceReq = request.putDeviceRequest()
        val response = LAResponse(request.context, callback)

        put(
            wsURL,
            updateDeviceReq,
            response
        )
    }
}
