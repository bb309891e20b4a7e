/*
 * Builds the query for the live-activity list request, sending platform as harmony or android
 * depending on a stored preference.
 */
package com.oblazo.android.liveactivity.api.requests

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils

class LARequest(context: Context) : BaseRequest(context) {

    private fun createQueryString(): String {
        val plaform: String? = if(CorePreferenceUtils.getHarmonyEnabled(context)) "harmony" else "android"
        return "platform=$plaform"
    }

    fun getListLiveActivities(): BaseRequest {
        // Returns itself so the client can pass it straight to get.
        params = createQueryString()
        return this
    }
}
