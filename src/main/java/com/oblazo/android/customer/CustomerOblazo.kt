/*
 * Exposes static customer operations for Java and Kotlin callers. Each method builds a new
 * CustomerRequest from the given Context, fills only the fields that operation needs, and passes
 * the request and callback to the matching CustomerClient call. Results and failures come back
 * through the optional callback. The only check done before handing off is link's rejection of a
 * disabled channel; if the callback is null, that failure goes unreported.
 */
package com.oblazo.android.customer

import android.content.Context

import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.customer.api.CustomerClient
import com.oblazo.android.customer.api.requests.CustomerRequest
import com.oblazo.android.customer.callbacks.CustomerCallback
import com.oblazo.android.customer.callbacks.CustomerFieldCallback

import java.util.ArrayList

import org.json.JSONObject

class CustomerOblazo {
    companion object {

        /**
         * Obtain customer information
         */
        @JvmStatic
        fun getCustomer(context: Context, callback: CustomerCallback?) {
            // No extra fields are set, so the request carries only what CustomerRequest derives
            // from the Context itself.
            val request = CustomerRequest(context)
            CustomerClient.getCustomer(request, callback)
        }

        /**
         * Register a customer
         */
        @JvmStatic
        fun link(context: Context, channel: Channel, callback: CustomerCallback?) {
            // Channel.NONE is refused here without any network call and reported as
            // DISABLED_CHANNEL; with a null callback the call silently does nothing.
            if (channel == Channel.NONE) {
                callback?.onFail(ErrorUtils.getErrorModel(ErrorCode.DISABLED_CHANNEL, "Disabled channel"))
            } else {
                val request = CustomerRequest(context)
                request.channel = channel
                CustomerClient.postCustomerLink(request, callback)
            }
        }

        /**
         * Unregister a customer
         */
        @JvmStatic
        fun unlink(context: Context, channel: Channel, callback: CustomerCallback?) {
            // There is no channel check here, so Channel.NONE is passed on to the client
            // unchanged.
            val request = CustomerRequest(context)
            request.channel = channel
            CustomerClient.deleteCustomerLink(request, callback)
        }

        /**
         * Obtain customer fields information
         */
        @JvmStatic
        fun getCustomerInformation(context: Context,
                                   fieldNames: ArrayList<String>?, callback:
                                   CustomerFieldCallback?) {
            val request = CustomerRequest(context)
            // When fieldNames is null, the request keeps whatever fieldNames it was constructed
            // with instead of being overwritten.
            fieldNames?.let {
                request.fieldNames = it
            }
            CustomerClient.getCustomerField(request, callback)
        }

        /**
         * Add customer information
         */
        @JvmStatic
        fun updateValueToCustomerFields(context: Context, fields: JSONObject, callback:
        CustomerCallback?) {
            val request = CustomerRequest(context)
            request.fields = fields
            CustomerClient.putCustomerField(request, callback)
        }

        /**
         * Delete the information of the client fields
         */
        @JvmStatic
        fun deleteValuesFromCustomerFields(context: Context, fieldNames: ArrayList<String>,
                                           callback:
                                           CustomerCallback?) {
            val request = CustomerRequest(context)
            // The caller's list is assigned as is, so later changes to it by the caller are
            // visible to the request object.
            request.fieldNames = fieldNames
            CustomerClient.deleteCustomerField(request, callback)
        }

        /**
         * Send client event
         */
        @JvmStatic
        fun sendCustomEvent(context: Context, eventCode: String, customData: JSONObject, callback:
        CustomerCallback?) {
            val request = CustomerRequest(context)
            // The event code is stored as the request's eventType, and customData is the payload
            // that sendCustomEvent later serialises.
            request.eventType = eventCode
            request.customData = customData
            CustomerClient.postCustomJourneyEvent(request, callback)
        }
    }
}
