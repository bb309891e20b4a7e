/*
 * Models a customer record. The context-only constructor seeds customerId and applicationId from
 * stored preferences. The JSON constructor runs that constructor first and then overwrites only
 * the keys present in the payload. Any applicationId it receives is written back to preferences.
 * toString serializes the fields back under the same keys.
 */
package com.oblazo.android.customer.models

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils
import org.json.JSONObject

class Customer {
    private val CUSTOMER_ID = "customerId"

    private val APPLICATION_ID = "applicationId"

    private val ID = "id"

    private val CREATED_AT = "createdAt"

    private val UPDATED_AT = "updatedAt"

    var customerId: String?
    var applicationId: String?
    var id: String? = null
    var createdAt: String? = null
    var updatedAt: String? = null

    /**
     * Delegating to this(context) first makes the stored values act as defaults. A payload without
     * customerId keeps the stored external id.
     */
    constructor(context: Context, json: JSONObject?) : this(context) {
        json?.let {
            if (json.has(CUSTOMER_ID)) customerId = json.getString(CUSTOMER_ID)
            if (json.has(APPLICATION_ID)) {
                applicationId = json.getString(APPLICATION_ID)
                // Persisting it here means a later Customer(context) picks up this application id.
                CorePreferenceUtils.setApplicationId(context, applicationId)
            }

            if (json.has(ID)) id = json.getString(ID)
            if (json.has(CREATED_AT)) createdAt = json.getString(CREATED_AT)
            if (json.has(UPDATED_AT)) updatedAt = json.getString(UPDATED_AT)
        }
    }

    constructor(context: Context) {
        customerId = CorePreferenceUtils.getExternalId(context)
        applicationId = CorePreferenceUtils.getApplicationId(context)
    }

    /**
     * org.json's put removes the key for a null value. As a result, unset fields are left out of
     * the output instead of being written as null.
     */
    override fun toString(): String {
        val json = JSONObject()
        json.put(ID, id)
        json.put(CREATED_AT, createdAt)
        json.put(UPDATED_AT, updatedAt)
        json.put(CUSTOMER_ID, customerId)
        json.put(APPLICATION_ID, applicationId)
        return json.toString()
    }
}
