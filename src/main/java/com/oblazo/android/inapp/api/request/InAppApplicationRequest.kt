package com.oblazo.android.inapp.api.request

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseApplicationRequest

/**
 * Class with the methods to send an application request to the InApp API
 * @param context Application context
 */
class InAppApplicationRequest(context: Context) :
    BaseApplicationRequest(context, listOf("inapp"))
