package com.oblazo.android.inapp.api.request

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils

/**
 * Class with the methods to send a InApp topic request to the API
 * @param context Application context
 * @property page Page to ask the API
 * @constructor InAppTopicRequest constructor
 */
class InAppTopicRequest(context: Context):BaseRequest(context) {
    // region PRIVATE METHODS

    /**
     * Method to create queryString to API
     */
    private fun createQueryString(): String {
        // For example, a limit of 20 and page 0 give "limit=20&page=0".
        var query: String = ""
        //create queries
        query += "limit=${InAppPreferenceUtils.getInAppTopicsListLimit(
            context
        )}&"
        query += "page=$page"
        return query
    }

    // endregion PRIVATE METHODS

    // region PUBLIC METHODS

    /**
     * Method to create the request and send it to the API
     * @return Request
     */
    fun getTopics(): BaseRequest {
        // The query uses the current page, so set page before calling this.
        this.params =  createQueryString()
        return this
    }

    // endregion PUBLIC METHODS
    // region GETTERS / SETTERS

    /**
     * Page to ask the API
     */
    var page:Int = 0

    // endregion GETTERS / SETTERS
}
