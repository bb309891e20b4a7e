/*
 * Sends customer requests over HTTP through the get, post, put and delete helpers inherited from
 * BaseClient. Each method first validates stored identifiers through CoreValidations. Every method
 * checks the external id, and link, unlink and custom-event calls also check the app key. The
 * method then joins a path to the base URL from getApiURL and dispatches the body that
 * CustomerRequest builds for that operation. A CustomerResponse wraps the callback to deliver the
 * outcome. If validation fails, the callback's onFail is called at once with
 * BAD_REQUEST_SERVER_ERROR and no request is sent.
 */
package com.oblazo.android.customer.api

import android.content.Context

import com.oblazo.android.commons.api.BaseClient
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.customer.api.requests.CustomerRequest
import com.oblazo.android.customer.api.responses.CustomerResponse
import com.oblazo.android.customer.callbacks.CustomerCallback
import com.oblazo.android.customer.callbacks.CustomerFieldCallback

class CustomerClient: BaseClient() {

    companion object {

        private fun getApiURL(context: Context): String {
            // A stored API URL takes priority; only when preferences return null is the local
            // default used. The preference is read twice, once to test it and once to use it.
            var apiUrl = if (CorePreferenceUtils.getApiURL(context) == null) {
                "https://localhost:8443/v2"
            } else {
                CorePreferenceUtils.getApiURL(context)
            }
            val lastChar = apiUrl!!.substring(apiUrl.length - 1)
            if ("/" == lastChar) {
                apiUrl = apiUrl.substring(0, apiUrl!!.length - 1)
            }
            apiUrl = apiUrl.replace("v1", "v2")
            return apiUrl
        }

        /**
         * Obtain customer information
         */
        @JvmStatic
        fun getCustomer(request: CustomerRequest, callback: CustomerCallback?) {
            // Reading the customer needs only a valid external id; the app key is not checked.
            if (CoreValidations.isExternalIdFormat(request.context)) {
                val url = getApiURL(request.context) + "/customer"
                get(url, request.getCustomerRequest(), CustomerResponse(request.context, callback))
            } else {
                // A null message is passed, so the error text comes from whatever ErrorUtils
                // supplies for the code alone.
                callback?.onFail(ErrorUtils.getErrorModel(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
            }
        }

        /**
         * Post customer link
         */
        @JvmStatic
        fun postCustomerLink(request: CustomerRequest, callback: CustomerCallback?) {
            // Linking requires both the external id and the app key to pass format checks; if
            // either fails, the request is not sent.
            if (CoreValidations.isExternalIdFormat(request.context) && CoreValidations
                    .isAppKeyFormat(request.context)) {
                val url = getApiURL(request.context) + "/customer/link"
                // Link and unlink share postAndDeleteCustomerLinkRequest, so they send the same
                // body and differ only in the HTTP method.
                post(url, request.postAndDeleteCustomerLinkRequest(), CustomerResponse(request
                        .context, callback))
            } else {
                callback?.onFail(ErrorUtils.getErrorModel(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
            }
        }

        /**
         * Delete customer link
         */
        @JvmStatic
        fun deleteCustomerLink(request: CustomerRequest, callback: CustomerCallback?) {
            if (CoreValidations.isExternalIdFormat(request.context) && CoreValidations
                    .isAppKeyFormat(request.context)) {
                val url = getApiURL(request.context) + "/customer/link"
                delete(url, request.postAndDeleteCustomerLinkRequest(), CustomerResponse(request
                        .context, callback))
            } else {
                callback?.onFail(ErrorUtils.getErrorModel(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
            }
        }

        /**
         * Obtain customer fields
         */
        @JvmStatic
        fun getCustomerField(request: CustomerRequest, callback: CustomerFieldCallback?) {
            if (CoreValidations.isExternalIdFormat(request.context)) {
                // GET, PUT and DELETE all use the same "/customer/field" path; only the HTTP
                // method and body builder tell the operations apart.
                val url = getApiURL(request.context) + "/customer/field"
                get(url, request.getCustomerFieldRequest(), CustomerResponse(request.context,
                        callback))
            } else {
                callback?.onFail(ErrorUtils.getErrorModel(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
            }
        }

        /**
         * Put customer data
         */
        @JvmStatic
        fun putCustomerField(request: CustomerRequest, callback: CustomerCallback?) {
            if (CoreValidations.isExternalIdFormat(request.context)) {
                val url = getApiURL(request.context) + "/customer/field"
                // putCustomerFieldRequest builds the body from the fields JSON set by the caller.
                put(url, request.putCustomerFieldRequest(), CustomerResponse(request.context,
                        callback))
            } else {
                callback?.onFail(ErrorUtils.getErrorModel(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
            }
        }

        /**
         * Delete client data
         */
        @JvmStatic
        fun deleteCustomerField(request: CustomerRequest, callback: CustomerCallback?) {
            if (CoreValidations.isExternalIdFormat(request.context)) {
                val url = getApiURL(request.context) + "/customer/field"
                // deleteCustomerFieldRequest builds the body from fieldNames, the names of the
                // fields whose values are removed.
                delete(url, request.deleteCustomerFieldRequest(), CustomerResponse(request
                        .context, callback))
            } else {
                callback?.onFail(ErrorUtils.getErrorModel(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
            }
        }

        /**
         * Post custom journey event
         */
        @JvmStatic
        fun postCustomJourneyEvent(request: CustomerRequest, callback: CustomerCallback?) {
            // Custom events need the app key as well as the external id, like link and unlink.
            if (CoreValidations.isExternalIdFormat(request.context) && CoreValidations
                    .isAppKeyFormat(request.context)) {
                val url = getApiURL(request.context) + "/customer/event/custom"
                // The body comes from sendCustomEvent, which uses the eventType and customData set
                // on the request.
                post(url, request.sendCustomEvent(), CustomerResponse(request.context, callback))
            } else {
                callback?.onFail(ErrorUtils.getErrorModel(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
            }
        }
    }
}
