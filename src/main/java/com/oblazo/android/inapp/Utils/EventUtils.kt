/*
 * Builds event requests from an InApp and hands them to InAppClient for click, print and form
 * events, and forwards form field JSON to a customer-fields method found by reflection. Each
 * sender creates its request with the given Context, copies the InApp's id and version and posts
 * it in one call, keeping no state between calls.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context

import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.inapp.api.InAppClient
import com.oblazo.android.inapp.api.request.EventInAppRequest
import com.oblazo.android.inapp.api.request.InAppFormRequest
import com.oblazo.android.inapp.models.InApp

import java.util.UUID

import org.json.JSONObject

/**
 * Event utilities reference.
 */
class EventUtils {

    companion object {

        /**
         * Generate a new id
         * @return new id random
         */
        @JvmStatic
        fun generateId(): String {
            // Random version-4 UUID in its 36-character string form, so each call yields a
            // different id.
            return UUID.randomUUID().toString()
        }

        @JvmStatic
        fun sendEventClick(context: Context, inApp: InApp?){
            // A null inApp is ignored and no request is posted.
            if (inApp != null) {
                val eventInAppRequest = EventInAppRequest(context)
                eventInAppRequest.setInAppId(inApp.inAppId)
                // The action id is set only when properties, action and id are all present and the
                // id is zero or more; a negative id such as -1 leaves it unset.
                if (inApp.properties?.action?.actionId != null) {
                    if (inApp.properties!!.action!!.actionId >= 0) {
                        eventInAppRequest.setActionId(inApp.properties!!.action!!.actionId)
                    }
                }
                eventInAppRequest.setVersion(inApp.version)
                InAppClient.postEventClickRequest(eventInAppRequest)
            }
        }

        @JvmStatic
        fun sendEventForm(context: Context, inApp:InApp?, fields: JSONObject?){
            // A null inApp sends nothing; fields may be null and are passed on as is.
            inApp?.let {
                val inAppFormRequest = InAppFormRequest(context, inApp, fields)
                InAppClient.postEventForm(inAppFormRequest)
            }
        }

        @JvmStatic
        fun sendEventFormToCustomer(context: Context, json: JSONObject) {
            // Resolved by reflection so the customer module stays optional
            val classOblazo = Utils.isImplementedClass("com.oblazo.android.Oblazo")
            val classCustomerCallback = Utils.isImplementedClass("com.oblazo.android.customer.callbacks.CustomerCallback")
            // If either class cannot be found, the form data is not forwarded and no error is
            // raised.
            if(classOblazo != null && classCustomerCallback != null){
                try {
                    // objectInstance is null unless Oblazo is a Kotlin object declaration.
                    val methodInstance = classOblazo.kotlin.objectInstance
                    val assignMethod = classOblazo.getDeclaredMethod("assignOrUpdateValueToCustomerFields", Context::class.java, JSONObject::class.java, classCustomerCallback)
                    // The callback argument is null; any reflection or invocation failure is
                    // caught and only printed, so the caller never sees it.
                    assignMethod.invoke(methodInstance, context, json, null)
                }catch (ex: Exception){
                    ex.printStackTrace()
                }
            }
        }

        /**
         * Unlike the click sender, this takes a non-null InApp and never sets an action id.
         */
        @JvmStatic
        fun sendEventPrint(context: Context, inApp: InApp){
            val eventInAppRequest = EventInAppRequest(context)
            eventInAppRequest.setInAppId(inApp.inAppId)
            eventInAppRequest.setVersion(inApp.version)
            InAppClient.postEventPrintRequest(eventInAppRequest)
        }
    }
}
