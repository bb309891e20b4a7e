/*
 * Models one input field of an in-app form, built from a JSON object and written back out as a
 * JSON string by toString. The JSON constructor starts from empty values and false flags and
 * overwrites only the keys that are present, so missing keys keep those defaults and a null object
 * yields them all.
 */
package com.oblazo.android.inapp.models

import org.json.JSONObject

class InAppFormInput(
    var id: String? = null,
    var name: String? = null,
    var type: InAppFormType? = null,
    var required: Boolean,
    var sendToCustomer: Boolean
) {

    constructor(json: JSONObject?) : this(null, null, null, false, false) {
        json?.let {
            if (json.has(ID)) {
                this.id = json.getString(ID)
            }
            if (json.has(NAME)) {
                this.name = json.getString(NAME)
            }
            if (json.has(TYPE)) {
                // InAppFormType.from throws NoSuchElementException when the string matches no
                // constant, which aborts this constructor.
                this.type = InAppFormType.from(json.getString(TYPE))
            }
            if (json.has(REQUIRED)) {
                this.required = json.getBoolean(REQUIRED)
            }
            if (json.has(SEND_TO_CUSTOMER)) {
                this.sendToCustomer = json.getBoolean(SEND_TO_CUSTOMER)
            }
        }
    }

    override fun toString(): String {
        val json = JSONObject()
        id?.let {
            json.put(ID, id)
        }
        name?.let {
            json.put(NAME, name)
        }
        type?.let {
            // Stores the value string that InAppFormType.from reads back.
            json.put(TYPE, it.value)
        }
        // The two flags are written even when false, while null fields are left out.
        json.put(REQUIRED, required)
        json.put(SEND_TO_CUSTOMER, sendToCustomer)
        return json.toString()
    }

    companion object {
        private var ID = "id"
        private var NAME = "name"
        private var TYPE = "type"
        private var REQUIRED = "required"
        private var SEND_TO_CUSTOMER = "sendToCustomer"
    }

}
