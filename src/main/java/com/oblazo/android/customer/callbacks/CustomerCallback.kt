/*
 * Turns the base callback's raw JSON and error signals into typed events for subclasses: a
 * Customer on success or an ErrorModel on failure. onFail simply forwards to onError.
 */
package com.oblazo.android.customer.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.customer.models.Customer
import org.json.JSONObject

abstract class CustomerCallback(val context: Context) : BaseCallback() {

    /**
     * A null payload still counts as success and yields a Customer built only from the stored
     * preferences. A present payload is parsed on top of those same stored values.
     */
    override fun onSuccess(json: JSONObject?) {
        val customer = Customer(context)
        json?.let {
            onSuccess(Customer(context, json))
        } ?: onSuccess(customer)
    }

    override fun onFail(model: ErrorModel?) {
        onError(model)
    }

    abstract fun onError(model: ErrorModel?)
    abstract fun onSuccess(customer: Customer)
}
