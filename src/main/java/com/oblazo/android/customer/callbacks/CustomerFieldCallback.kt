/*
 * Turns the base callback's JSON into a list of CustomerField objects for subclasses, and forwards
 * failures to onError. Only the keys of the fields are known at this point, so each field is
 * created with a null value.
 */
package com.oblazo.android.customer.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.customer.models.CustomerField
import org.json.JSONObject

abstract class CustomerFieldCallback(val context: Context) : BaseCallback() {

    override fun onSuccess(json: JSONObject?) {
        val customerFieldList = ArrayList<CustomerField>()
        json?.let {
            // org.json throws JSONException here if the payload lacks this key or the value is not
            // an array. The exception is not caught.
            val customerFieldJsonArray = json.getJSONArray(CustomerField.CUSTOMER_FIELD_TAG)
            val length = customerFieldJsonArray.length()
            for (i in 0 until length) {
                val customer = customerFieldJsonArray.getString(i)
                customerFieldList.add(CustomerField(customer, null))
            }
        }
        // A null payload reaches subclasses as an empty list rather than as an error.
        onSuccess(customerFieldList)
    }

    override fun onFail(model: ErrorModel?) {
        onError(model)
    }

    abstract fun onError(model: ErrorModel?)
    abstract fun onSuccess(customerFieldList: ArrayList<CustomerField>)
}
