package com.oblazo.android.push.api.requests

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseApplicationRequest

/**
 * Class with the methods to send an application request for the push channel
 * @param context Application context
 */
class ApplicationRequest(context: Context) :
    BaseApplicationRequest(context, listOf("push"))
