package com.oblazo.android.inapp.api.request

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils

import java.net.URLEncoder

/**
 * Class with the methods to send an app audiences request to the API
 * @param context Application context
 * @property PARAM_LAST_SYNC Param to send when we want sync with the API
 */
class InAppAudiencesRequest (context: Context): BaseRequest(context) {
    // region PRIVATE METHODS

    private fun createQueryString(): String {
        // Each optional part is added only when its value is non-null, and only lastSync is
        // URL-encoded. For example, "deviceId=a&lastSync=x&externalCode=b". If externalCode is
        // missing, a trailing '&' is left, and with nothing stored the query is empty.
        var query: String = ""
        //get deviceId
        val deviceId = CorePreferenceUtils.getDeviceId(context)
        deviceId?.let {
            query += "deviceId=$deviceId&"
        }
        //get lastAudience sync
        val lastSync = InAppPreferenceUtils.getAudienceLastUpdate(context)
        lastSync?.let {lastSyncValue->
            query +=  "${PARAM_LAST_SYNC}=${URLEncoder.encode(lastSyncValue, "UTF-8")}&"
        }
        //get externalCode
        val externalId = CorePreferenceUtils.getExternalId(context)
        externalId?.let {extCode ->
            query +=  "externalCode=$extCode"
        }

        return query
    }

    // endregion PRIVATE METHODS

    // region PUBLIC METHODS

    /**
     * Method to create the request and send it to the API
     * @return Request
     */
    fun getAudiences(): BaseRequest {
        // Params are rebuilt from preferences on every call, so they reflect the values stored at
        // that moment.
        this.params =  createQueryString()
        return this
    }

    // endregion PUBLIC METHODS
    companion object {

        // region VARIABLES

        /**
         * Param to send when we want sync with the API
         */
        const val PARAM_LAST_SYNC = "lastSync"

        // endregion VARIABLES
    }
}
