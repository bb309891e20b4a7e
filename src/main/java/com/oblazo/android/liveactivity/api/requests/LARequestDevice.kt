/*
 * Prepares the device update request: the path's {deviceId} placeholder is filled from the stored
 * device id, and the body is a JSON object built from the device model, the start token, the live
 * activities and the stored external code. Set tokenStart and liveActivities before calling
 * putDeviceRequest, because the body is built from their values at that moment.
 */
package com.oblazo.android.liveactivity.api.requests

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.liveactivity.models.LADevice
import com.oblazo.android.liveactivity.models.LiveActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Rest client for sending devices to the server.
 *
 */
class LARequestDevice(context: Context) : BaseRequest(context) {
    var device: LADevice = LADevice(context)
    var tokenStart: String? = null
    var liveActivities: ArrayList<LiveActivity>? = null

    companion object {
        // JSON param name
        const val PARAM_EXTERNAL_CODE = "externalCode"
        const val PARAM_LIVE_ACTIVITIES = "liveActivities"
        const val PARAM_PLATFORM = "platform"
        const val PARAM_PUSH_TOKEN_START = "pushTokenStart"
        const val PARAM_OS_VERSION = "osVersion"
        const val PARAM_ALLOW_BROADCAST = "allowBroadcast"
    }

    /**
     * Method to create the body to perform the user to device association operation.
     */
    private fun createDeviceJson(): JSONObject {
        val deviceJson = JSONObject()
        try {
            // If tokenStart is null, org.json's put removes the key instead of storing a null
            // value.
            deviceJson.put(PARAM_PUSH_TOKEN_START, tokenStart)
            deviceJson.put(PARAM_OS_VERSION, device.osVersion)
            deviceJson.put(PARAM_ALLOW_BROADCAST, true)

            val arrayLiveActivities = JSONArray()
            // Only external ids are sent; activities without one are skipped, and a null list
            // gives an empty array.
            this.liveActivities?.forEach { liveActivity ->
                liveActivity.liveActivityExternalId?.let { liveActivityExternalId ->
                    arrayLiveActivities.put(liveActivityExternalId)
                }
            }
            deviceJson.put(PARAM_LIVE_ACTIVITIES, arrayLiveActivities)

            //Add the external code if available.
            deviceJson.put(
                PARAM_EXTERNAL_CODE,
                CorePreferenceUtils.getExternalId(context)
            )
            deviceJson.put(PARAM_PLATFORM, device.platform)
        } catch (e: Exception) {
            // A failure is only logged, so the object filled up to that point is still returned.
            e.printStackTrace()
        }
        return deviceJson
    }

    /**
     * Method to prepare the path and body of the device update request.
     */
    fun putDeviceRequest(): BaseRequest {
        val pathParams = this.path
        // Matches the {deviceId} placeholder in the client's device endpoint.
        pathParams["{deviceId}"] = CorePreferenceUtils.getLADeviceId(context)
        this.body = createDeviceJson()
        return this
    }
}
