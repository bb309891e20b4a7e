/*
 * Holds one key/value pair of a customer field, which can be serialized as a single-entry JSON
 * object.
 */
package com.oblazo.android.customer.models

import org.json.JSONException
import org.json.JSONObject

class CustomerField {

    var customerFieldKey: String? = null
    var customerFieldValue: String? = null

    constructor(key: String, customerFieldValue: String?) {
        this.customerFieldKey = key
        this.customerFieldValue = customerFieldValue
    }

    companion object {
        const val CUSTOMER_FIELD_TAG = "customerField"
    }

    /**
     * The property is copied to a local so that the null check applies. A null value makes put
     * remove the key, which leaves the object empty.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()
        val customerFieldKey = this.customerFieldKey
        if (customerFieldKey != null) {
            json.put(customerFieldKey, customerFieldValue)
        }
        return json
    }
}
